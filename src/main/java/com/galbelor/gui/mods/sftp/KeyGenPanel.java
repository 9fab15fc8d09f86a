/*
 * Builds the input form KeyGen reads. The form has eight left-aligned rows: action, input file,
 * output file, old passphrase, new passphrase, bits, key type and key format. The rows are stacked
 * in a titled one-column grid. KeyGen pulls every value through the public getters when its button
 * is pressed. Changing the action combo calls setAvailableActions, which enables only the fields
 * that action uses and moves focus; the two browse buttons fill their text fields from a file
 * chooser.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class KeyGenPanel
        extends JPanel
        implements ActionListener {

    private static final long serialVersionUID = 1L;

    // Available actions
    public static final int GENERATE_KEY_PAIR = 0;

    /**
     * Compared with action.getSelectedIndex(), so each constant must equal the position of its
     * entry in the action combo; that combo lists two entries, matching 0 and 1.
     */
    public static final int CHANGE_PASSPHRASE = 1;
    public static final int CONVERT_IETF_SECSH_TO_OPENSSH = 2;
    public static final int CONVERT_OPENSSH_TO_IETF_SECSH = 3;

    private JButton browseInput, browseOutput;
    /**
     * Raw combo fields; getType and getFormat cast the selected item to String, which holds
     * because each combo is filled only with Strings.
     */
    private JComboBox action, type, format;
    private JLabel bitsLabel, inputFileLabel, newPassphraseLabel,
            oldPassphraseLabel,
            outputFileLabel, typeLabel, formatLabel;
    private JPasswordField newPassphrase, oldPassphrase;
    private JTextField inputFile, outputFile, bits;

    public KeyGenPanel() {
        super();

        // One row per FlowLayout panel p1 to p8; GridLayout gives every row the same height.
        JPanel keyPanel = new JPanel(new GridLayout(8, 1, 0, 0));
        keyPanel
                .setBorder(BorderFactory.createTitledBorder("Key")); //$NON-NLS-1$

        final JLabel actionLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.actionLab")); //$NON-NLS-1$
        inputFileLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.inpFileLab")); //$NON-NLS-1$
        outputFileLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.outFileLab")); //$NON-NLS-1$
        oldPassphraseLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.oldPwdLab")); //$NON-NLS-1$
        newPassphraseLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.newPwdLab")); //$NON-NLS-1$
        bitsLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.bitsLab")); //$NON-NLS-1$
        typeLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.typeLab")); //$NON-NLS-1$
        formatLabel = new JLabel(
                MessagesGui.getString("KeyGenPanel.formatLab")); //$NON-NLS-1$

        final int strut = 5;
        // Each row puts a horizontal strut between label and field sized strut minus the label
        // width plus the widest label, so the fields line up. For example, with a widest label of
        // 90 and a label of 60 the strut is 5 - 60 + 90 = 35 and the field starts at 95. The
        // format label is not part of this maximum.
        int biggestLabelSize = Math.max(actionLabel.getPreferredSize().width,
                inputFileLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(oldPassphraseLabel.getPreferredSize().width,
                biggestLabelSize);
        biggestLabelSize = Math.max(outputFileLabel.getPreferredSize().width,
                biggestLabelSize);
        biggestLabelSize = Math.max(newPassphraseLabel.getPreferredSize().width,
                biggestLabelSize);
        biggestLabelSize = Math.max(bitsLabel.getPreferredSize().width,
                biggestLabelSize);
        biggestLabelSize = Math.max(typeLabel.getPreferredSize().width,
                biggestLabelSize);

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // With only these two entries, getAction can return GENERATE_KEY_PAIR or
        // CHANGE_PASSPHRASE; registering this panel as listener makes each selection change reach
        // setAvailableActions.
        action = new JComboBox<>(new String[]{
                MessagesGui.getString("KeyGenPanel.genKeyOpt"), //$NON-NLS-1$
                MessagesGui.getString(
                        "KeyGenPanel.chgPwdOpt") //$NON-NLS-1$
        });
        action.addActionListener(this);
        p1.add(actionLabel);
        p1.add(
                Box.createHorizontalStrut(
                        strut - actionLabel.getPreferredSize().width
                                + biggestLabelSize));
        p1.add(action);

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inputFile = new JTextField(20);
        inputFile.addMouseListener(new CopyPasteClipboard(inputFile));
        inputFileLabel.setLabelFor(inputFile);
        browseInput = new JButton(
                MessagesGui.getString("KeyGenPanel.brwseButton")); //$NON-NLS-1$
        browseInput.setMnemonic('b');
        browseInput.addActionListener(this);
        p2.add(inputFileLabel);
        p2.add(Box.createHorizontalStrut(
                strut - inputFileLabel.getPreferredSize().width
                        + biggestLabelSize));
        p2.add(inputFile);
        p2.add(browseInput);

        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        outputFile = new JTextField(20);
        outputFile.addMouseListener(new CopyPasteClipboard(outputFile));
        outputFileLabel.setLabelFor(outputFile);
        browseOutput = new JButton(
                MessagesGui.getString("KeyGenPanel.brwseButton")); //$NON-NLS-1$
        browseOutput.setMnemonic('r');
        browseOutput.addActionListener(this);
        p3.add(outputFileLabel);
        p3.add(Box.createHorizontalStrut(
                strut - outputFileLabel.getPreferredSize().width
                        + biggestLabelSize));
        p3.add(outputFile);
        p3.add(browseOutput);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        oldPassphrase = new JPasswordField(20);
        oldPassphrase.setBackground(Color.white);
        oldPassphraseLabel.setLabelFor(oldPassphrase);
        p4.add(oldPassphraseLabel);
        p4.add(Box.createHorizontalStrut(
                strut - oldPassphraseLabel.getPreferredSize().width
                        + biggestLabelSize));
        p4.add(oldPassphrase);

        JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        newPassphrase = new JPasswordField(20);
        newPassphrase.setBackground(Color.white);
        newPassphraseLabel.setLabelFor(newPassphrase);
        p5.add(newPassphraseLabel);
        p5.add(Box.createHorizontalStrut(
                strut - newPassphraseLabel.getPreferredSize().width
                        + biggestLabelSize));
        p5.add(newPassphrase);

        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bits = new JTextField(10);
        // The document is installed before setText, so the default '1024' passes through it;
        // getBits later parses whatever text remains.
        bits.setDocument(new IntegerDocument());
        bits.setText("1024"); //$NON-NLS-1$
        bitsLabel.setLabelFor(bits);
        p6.add(bitsLabel);
        p6.add(
                Box.createHorizontalStrut(
                        strut - bitsLabel.getPreferredSize().width
                                + biggestLabelSize));
        p6.add(bits);

        JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // getType returns these exact Strings; KeyGen.generateKeyPair maps 'DSA' to ssh-dss and
        // anything else to ssh-rsa.
        type = new JComboBox<>(new String[]{"RSA", "DSA"}); //$NON-NLS-1$ //$NON-NLS-2$
        type.setFont(inputFile.getFont());
        p7.add(typeLabel);
        p7.add(
                Box.createHorizontalStrut(
                        strut - typeLabel.getPreferredSize().width
                                + biggestLabelSize));
        p7.add(type);

        JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // These exact Strings are matched in KeyGen.generateKeyPair, where OPENSSH falls to the
        // default code 0.
        format = new JComboBox<>(new String[]{"OPENSSH", "SECSH", "SSH1"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        format.setFont(inputFile.getFont());
        p8.add(formatLabel);
        p8.add(
                Box.createHorizontalStrut(
                        strut - formatLabel.getPreferredSize().width
                                + biggestLabelSize));
        p8.add(format);

        keyPanel.add(p1);
        keyPanel.add(p2);
        keyPanel.add(p3);
        keyPanel.add(p4);
        keyPanel.add(p5);
        keyPanel.add(p6);
        keyPanel.add(p7);
        keyPanel.add(p8);

        setLayout(new BorderLayout());
        add(keyPanel, BorderLayout.CENTER);

        // Must run last: it reads and enables every field, label and button created above.
        setAvailableActions();
    }

    public int getAction() {
        // The combo index is the action code, since the constants are defined to match entry
        // positions.
        return action.getSelectedIndex();
    }

    public int getBits() {
        // Throws NumberFormatException on empty or non-numeric text; KeyGen calls this only inside
        // its worker's try block, so the error ends in a dialog.
        return Integer.parseInt(bits.getText());
    }

    public String getInputFilename() {
        return inputFile.getText();
    }

    public char[] getNewPassphrase() {
        // JPasswordField hands out a new char array on each call, so the caller holds its own
        // copy.
        return newPassphrase.getPassword();
    }

    public char[] getOldPassphrase() {
        return oldPassphrase.getPassword();
    }

    public String getOutputFilename() {
        return outputFile.getText();
    }

    public String getType() {
        return (String) type.getSelectedItem();
    }

    public String getFormat() {
        return (String) format.getSelectedItem();
    }

    public void actionPerformed(final ActionEvent evt) {
        if (evt.getSource() == browseOutput) {
            File f = new File(outputFile.getText());

            // The chooser opens at the current text as both start location and selected file; only
            // an approved choice replaces the text, so cancelling keeps what was typed.
            final JFileChooser chooser = new JFileChooser(f);
            chooser.setSelectedFile(f);
            chooser.setDialogTitle(
                    MessagesGui.getString("KeyGenPanel.chooseOutFileTit")); //$NON-NLS-1$
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                outputFile.setText(chooser.getSelectedFile().getPath());
            }

        }
        else {
            if (evt.getSource() == browseInput) {

                File f = new File(inputFile.getText());

                final JFileChooser chooser = new JFileChooser(f);
                chooser.setSelectedFile(f);
                chooser.setDialogTitle(
                        MessagesGui.getString("KeyGenPanel.chooseInpFileTit")); //$NON-NLS-1$
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                if (chooser
                        .showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    inputFile.setText(chooser.getSelectedFile().getPath());
                }

            }
            else {
                // Any other source is the action combo, the only other component this panel
                // listens to.
                setAvailableActions();
            }
        }
    }

    /** Gray out not necessary options. */
    private void setAvailableActions() {
        // Generate uses output, bits, new passphrase and type; change passphrase uses input, bits,
        // both passphrases and type. The format combo is never disabled, and each label and browse
        // button copies its field's state.
        inputFile.setEnabled(getAction() == CONVERT_IETF_SECSH_TO_OPENSSH
                || getAction() == CONVERT_OPENSSH_TO_IETF_SECSH
                || getAction() == CHANGE_PASSPHRASE);
        inputFileLabel.setEnabled(inputFile.isEnabled());
        browseInput.setEnabled(inputFile.isEnabled());

        bits.setEnabled(getAction() == GENERATE_KEY_PAIR
                || getAction() == CHANGE_PASSPHRASE);
        bitsLabel.setEnabled(bits.isEnabled());

        outputFile.setEnabled(getAction() == CONVERT_IETF_SECSH_TO_OPENSSH
                || getAction() == CONVERT_OPENSSH_TO_IETF_SECSH
                || getAction() == GENERATE_KEY_PAIR);
        outputFileLabel.setEnabled(outputFile.isEnabled());
        browseOutput.setEnabled(outputFile.isEnabled());

        newPassphrase.setEnabled(getAction() == GENERATE_KEY_PAIR
                || getAction() == CHANGE_PASSPHRASE);
        newPassphraseLabel.setEnabled(newPassphrase.isEnabled());

        oldPassphrase.setEnabled(getAction() == CHANGE_PASSPHRASE);
        oldPassphraseLabel.setEnabled(oldPassphrase.isEnabled());

        type.setEnabled(getAction() == GENERATE_KEY_PAIR
                || getAction() == CHANGE_PASSPHRASE);
        typeLabel.setEnabled(type.isEnabled());

        // After switching to generate, the input field is disabled, so the cursor lands on the
        // output path.
        if (inputFile.isEnabled()) {
            inputFile.requestFocus();
        }
        else {
            outputFile.requestFocus();
        }
    }

}
