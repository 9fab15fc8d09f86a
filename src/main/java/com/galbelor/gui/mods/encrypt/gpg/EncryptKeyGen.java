/*
 * Shows a window where the user picks a key type, size, name, comment, email, expiry and
 * passphrase, then creates a GnuPG key pair from them. The constructor lays out one labeled row
 * per field and wires the generate and help buttons to actionPerformed, which dispatches to
 * generate(). generate() validates the input, writes a GnuPG unattended key-generation parameter
 * file into the temp folder, and hands its path to a background thread that runs gpg in batch mode
 * through GnuPGBroker. That thread reports the outcome in dialogs and in the bottom status label,
 * then deletes the parameter file and reloads the key store data.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.GnuPGBroker;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A top-level window that is also the action listener for its own buttons; the text fields and
 * combo boxes are kept as fields so generate() can read them after construction.
 */
class EncryptKeyGen extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    private JButton generate, helpButton;
    private JLabel bitsLabel, keyTypeLabel, expireLabel;
    private JComboBox bitsBox, keyTypeBox, expireBox;
    private JLabel emailLabel, nameLabel, commentLabel;
    private JTextField nameText, emailText, commentText, expireText;
    private JLabel passphraseLabel, confirmPassphraseLabel;
    private JPasswordField passphraseText, confirmPassphraseText;
    private JLabel infoLabel;
    private JPanel mainPanel, keyPanel;
    /**
     * These three labels are both the entries shown in the key type box and the values generate()
     * compares the selected item against to choose the GnuPG key and subkey types.
     */
    private String DSA_ELGAMAL = "DSA and Elgamal (default)";
    private String DSA_SIGN = "DSA (sign only)";
    private String RSA_SIGN = "RSA (sign only)";
    /**
     * Localized period names; generate() compares the selected period only to WEEKS, MONTHS and
     * YEARS, so any other choice, including DAYS, adds no unit suffix to the number.
     */
    private String DAYS = MessagesGui.getString("EncryptKeyGen.days");
    private String WEEKS = MessagesGui.getString("EncryptKeyGen.weeks");
    private String MONTHS = MessagesGui.getString("EncryptKeyGen.months");
    private String YEARS = MessagesGui.getString("EncryptKeyGen.years");
    /**
     * Array order is the combo box order, so the first element of each array is the initial
     * selection, for example 1024 bits and days.
     */
    private Object types[] = {DSA_ELGAMAL, DSA_SIGN, RSA_SIGN};
    private Object bits[] = {"1024", "2048", "3072", "4096"};
    private Object periods[] = {DAYS, WEEKS, MONTHS, YEARS};
    /**
     * Read once when the class is loaded, so all instances share the store folder found at that
     * moment.
     */
    static String keyStoreFolder = EncryptKeyStore.getStore();

    public EncryptKeyGen() {
        try {
            JPanel buttonPanel = new JPanel(new FlowLayout());
            generate = new JButton(MessagesGui.getString("EncryptKeyGen.genBut"));
            generate.addActionListener(this);
            generate.setMnemonic('g');
            helpButton = new JButton(Images.HELP24);
            helpButton.addActionListener(this);
            helpButton.setBorderPainted(false);
            buttonPanel.add(generate);
            buttonPanel.add(helpButton);
            buttonPanel.add(new FeedBack(getClass().getName()).getButton());
            JPanel northPanel = new JPanel(new FlowLayout());
            northPanel.add(buttonPanel);

            emailLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.emailLabel"));
            nameLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.nameLabel"));
            passphraseLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.pwdLabel"));
            confirmPassphraseLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.confirmPwdLabel"));
            commentLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.commentLabel"));
            expireLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.expireLabel"));
            keyTypeLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.keyTypeLabel"));
            bitsLabel = new JLabel(MessagesGui.getString("EncryptKeyGen.bitsLabel"));

            emailText = new JTextField(25);
            nameText = new JTextField(25);
            passphraseText = new JPasswordField(25);
            confirmPassphraseText = new JPasswordField(25);
            commentText = new JTextField(25);
            // Starts at 0 and uses IntegerDocument for its content; generate() also treats an
            // empty field as 0.
            expireText = new JTextField("0", 10);
            expireText.setDocument(new IntegerDocument());

            keyTypeBox = new JComboBox(types);
            bitsBox = new JComboBox(bits);
            expireBox = new JComboBox(periods);

            // Each row puts a strut after its label sized so every control starts at the same x:
            // strut plus widest label width minus this label's width. With a widest label of 120
            // and a label of 80 the strut is 45, so label plus strut is 125 in every row.
            int strut = 5;

            int biggestLabelSize = Math.max(nameLabel.getPreferredSize().width, emailLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(commentLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(passphraseLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(confirmPassphraseLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(bitsLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(expireLabel.getPreferredSize().width, biggestLabelSize);
            biggestLabelSize = Math.max(keyTypeLabel.getPreferredSize().width, biggestLabelSize);

            JPanel keyTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            keyTypePanel.add(keyTypeLabel);
            keyTypePanel.add(Box.createHorizontalStrut(strut - keyTypeLabel.getPreferredSize().width + biggestLabelSize));
            keyTypePanel.add(keyTypeBox);

            JPanel bitsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            bitsPanel.add(bitsLabel);
            bitsPanel.add(Box.createHorizontalStrut(strut - bitsLabel.getPreferredSize().width + biggestLabelSize));
            bitsPanel.add(bitsBox);

            JPanel emailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            emailPanel.add(emailLabel);
            emailPanel.add(Box.createHorizontalStrut(strut - emailLabel.getPreferredSize().width + biggestLabelSize));
            emailPanel.add(emailText);

            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            namePanel.add(nameLabel);
            namePanel.add(Box.createHorizontalStrut(strut - nameLabel.getPreferredSize().width + biggestLabelSize));
            namePanel.add(nameText);

            JPanel commentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            commentPanel.add(commentLabel);
            commentPanel.add(Box.createHorizontalStrut(strut - commentLabel.getPreferredSize().width + biggestLabelSize));
            commentPanel.add(commentText);

            JPanel expirePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            expirePanel.add(expireLabel);
            expirePanel.add(Box.createHorizontalStrut(strut - expireLabel.getPreferredSize().width + biggestLabelSize));
            expirePanel.add(expireText);
            // The count field and the period box together form the expiry, and the tip label
            // follows on the same row.
            expirePanel.add(expireBox);
            JLabel foreverMsg = new JLabel(MessagesGui.getString("EncryptKeyGen.expireTip"));
            expirePanel.add(foreverMsg);

            JPanel passphrasePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            passphrasePanel.add(passphraseLabel);
            passphrasePanel.add(Box.createHorizontalStrut(strut - passphraseLabel.getPreferredSize().width + biggestLabelSize));
            passphrasePanel.add(passphraseText);

            JPanel confirmPassphrasePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            confirmPassphrasePanel.add(confirmPassphraseLabel);
            confirmPassphrasePanel.add(Box.createHorizontalStrut(strut - confirmPassphraseLabel.getPreferredSize().width + biggestLabelSize));
            confirmPassphrasePanel.add(confirmPassphraseText);

            infoLabel = new JLabel("");
            // The grid has two rows but holds only infoLabel, which generate() and its worker
            // thread update with progress and result text.
            JPanel southPanel = new JPanel(new GridLayout(2, 1, 0, 0));
            southPanel.add(infoLabel);

            // Eight rows, one per field panel added below, shown top to bottom in the order they
            // are added.
            keyPanel = new JPanel(new GridLayout(8, 1, 0, 0));
            keyPanel.setBorder(BorderFactory.createTitledBorder(""));
            keyPanel.add(keyTypePanel);
            keyPanel.add(bitsPanel);
            keyPanel.add(namePanel);
            keyPanel.add(commentPanel);
            keyPanel.add(emailPanel);
            keyPanel.add(expirePanel);
            keyPanel.add(passphrasePanel);
            keyPanel.add(confirmPassphrasePanel);

            mainPanel = new JPanel(new BorderLayout());
            mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            mainPanel.add(keyPanel, BorderLayout.CENTER);
            mainPanel.add(northPanel, BorderLayout.NORTH);
            mainPanel.add(southPanel, BorderLayout.SOUTH);

            setTitle(MessagesGui.getString("EncryptKeyGen.encryptionKeyGen"));
            setBounds(new Rectangle(0, 0, 600, 400));
            getContentPane().setLayout(new BorderLayout(10, 10));
            getContentPane().add(mainPanel);
            GuiUtils.centerMe(this);
            setVisible(true);
            setIconImage(GlobalsGui.getApplicationImage());
            new HelpFile(this);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Compares the event source by identity with the two buttons, so events from any other source
     * are ignored. The help button opens help by the window title text, while the constructor
     * registers help with the frame itself.
     */
    public void actionPerformed(ActionEvent ae) {
        try {
            if (ae.getSource() == helpButton) {
                new HelpFile(MessagesGui.getString("EncryptKeyGen.encryptionKeyGen"));
            } else if (ae.getSource() == generate) {
                generate();
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Checks run in order: name length, passphrase present, passphrase matches confirmation. Each
     * failure shows an error dialog and returns before any file is written or process started. On
     * success the method returns as soon as the worker thread starts, so gpg runs without blocking
     * the event that triggered it.
     */
    void generate() {
        try {
            String name = nameText.getText();
            // Names shorter than five characters are rejected: a four-character name fails, a
            // five-character one passes.
            if (name.length() < 5) {
                String msg = MessagesGui.getString("EncryptKeyGen.nameTip");
                JOptionPane.showMessageDialog(this, msg, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // getPassword returns a char array; both arrays become Strings so they can be compared
            // with equals and written into the parameter file.
            String pass = new String(passphraseText.getPassword());
            String confirm = new String(confirmPassphraseText.getPassword());
            if (pass.length() == 0) {
                String msg = MessagesGui.getString("EncryptKeyGen.passTip");
                JOptionPane.showMessageDialog(this, msg, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!pass.equals(confirm)) {
                String msg = MessagesGui.getString("EncryptKeyGen.passErr");
                JOptionPane.showMessageDialog(this, msg, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            String email = emailText.getText();
            String comment = commentText.getText();
            String expireNum = expireText.getText();
            // An empty count becomes 0; in GnuPG's batch format an Expire-Date of 0 means the key
            // does not expire.
            if (expireNum.equals("")) {
                expireNum = "0";
            }
            String expirePeriod = expireBox.getSelectedItem().toString();
            String expire = "";
            if (expirePeriod.equals(WEEKS)) {
                expire = "w";
            }
            if (expirePeriod.equals(MONTHS)) {
                expire = "m";
            }
            if (expirePeriod.equals(YEARS)) {
                expire = "y";
            }
            // The count followed by the unit letter: 2 with weeks gives "2w", 3 with years gives
            // "3y", and 10 with days gives "10", since days have no suffix.
            expire = new StringBuffer().append(expireNum).append(expire).toString();

            // If the selected type matched none of the three labels, keyType would keep the label
            // text and keySize would stay 1024 with no subkey.
            String keySize = "1024";
            String subkeySize = "";
            String keyType = keyTypeBox.getSelectedItem().toString();
            String subkeyType = "";
            String size = bitsBox.getSelectedItem().toString();

            // Only the DSA and Elgamal choice gets a subkey; the selected size goes to the Elgamal
            // subkey while the DSA primary key stays at 1024. For example, DSA and Elgamal with
            // 4096 yields Key-Length 1024 and Subkey-Length 4096. RSA uses the selected size for
            // its single key, and DSA sign-only ignores the size box.
            if (keyType.equals(DSA_ELGAMAL)) {
                keyType = "DSA";
                keySize = "1024";
                subkeyType = "ELG-E";
                subkeySize = size;
            } else if (keyType.equals(RSA_SIGN)) {
                keyType = "RSA";
                keySize = size;
            } else if (keyType.equals(DSA_SIGN)) {
                keyType = "DSA";
                keySize = "1024";
            }

            // The parameter file gets a unique name in Paths.TEMP_FOLDER; its path is kept in a
            // final variable so the worker thread can pass it to gpg and delete it afterwards.
            final File keyFile = File.createTempFile("keygen", ".txt", new File(String.valueOf(Paths.TEMP_FOLDER)));
            // Clears read and write permission for everyone, then grants both back to the owner
            // only, because the file will hold the passphrase in plain text.
            keyFile.setReadable(false, false);
            keyFile.setReadable(true, true);
            keyFile.setWritable(false, false);
            keyFile.setWritable(true, true);
            final String path = keyFile.getPath();
            // Writes one "Name: value" line per parameter in GnuPG's unattended key generation
            // format, ending with %commit, which tells gpg to create the key from the lines above
            // it.
            final BufferedWriter bw = new BufferedWriter(new FileWriter(path));
            bw.write(new StringBuffer().append("Key-Type: ").append(keyType).toString());
            bw.newLine();
            bw.write(new StringBuffer().append("Key-Length: ").append(keySize).toString());
            bw.newLine();
            // Subkey lines are written only when a subkey type was set, which happens only in the
            // DSA and Elgamal case.
            if (!subkeyType.equals("")) {
                bw.write(new StringBuffer().append("Subkey-Type: ").append(subkeyType).toString());
                bw.newLine();
                bw.write(new StringBuffer().append("Subkey-Length: ").append(subkeySize).toString());
                bw.newLine();
            }
            bw.write(new StringBuffer().append("Name-Real: ").append(name).toString());
            bw.newLine();
            bw.write(new StringBuffer().append("Name-Email: ").append(email).toString());
            bw.newLine();
            bw.write(new StringBuffer().append("Name-Comment: ").append(comment).toString());
            bw.newLine();
            bw.write(new StringBuffer().append("Expire-Date: ").append(expire).toString());
            bw.newLine();
            bw.write(new StringBuffer().append("Passphrase: ").append(pass).toString());
            bw.newLine();
            bw.write("%commit");
            bw.close();
            // Runs off the calling thread; from here on it is responsible for the parameter file
            // and removes it in its finally block.
            Runnable r = new Runnable() {

                public void run() {
                    try {
                        infoLabel.setText(MessagesGui.getString("EncryptKeyGen.genKeyMsg"));
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        String gpg = GnuPGBroker.processPath(GnuPGBroker.getGpgPath());
                        // Builds "gpg --batch --gen-key" with the parameter file path in double
                        // quotes, so a path containing spaces stays one argument.
                        String command =
                                new StringBuffer().append(gpg).append(" --batch --gen-key ").append("\"").append(path).append("\"").toString();
                        GnuPGBroker broker = new GnuPGBroker();
                        int exitCode = broker.command(command, 300);
                        String reply = broker.output;
                        // Every '+' character is stripped from both output streams before either
                        // is shown.
                        reply = reply.replaceAll("\\+", "");
                        String error = broker.error;
                        error = error.replaceAll("\\+", "");
                        // A success dialog shows stdout if there is any, otherwise stderr,
                        // otherwise a fixed text. A nonzero exit code shows an error dialog and
                        // skips the completion message below.
                        if (exitCode == 0 && reply.length() > 0) {
                            JOptionPane.showMessageDialog(null, reply, "Keys created", JOptionPane.INFORMATION_MESSAGE);
                        } else if (exitCode == 0 && error.length() > 0) {
                            JOptionPane.showMessageDialog(null, error, "Keys created", JOptionPane.INFORMATION_MESSAGE);
                        } else if (exitCode == 0 && error.length() == 0 && reply.length() == 0) {
                            JOptionPane.showMessageDialog(null, "Keys created", "Keys created", JOptionPane.INFORMATION_MESSAGE);
                        } else if (exitCode != 0 && error.length() > 0) {
                            JOptionPane.showMessageDialog(null, error, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                        } else if (exitCode != 0 && error.length() == 0) {
                            JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptKeyGen.failGenKeyMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                        }
                        // Only a zero exit code reaches the key-added message below; the finally
                        // block still runs after this return.
                        if (exitCode != 0) {
                            infoLabel.setText(MessagesGui.getString("EncryptKeyGen.failGenKeyMsg"));
                            return;
                        }
                        String msg = MessagesGui.getString("EncryptKeyGen.keyAddMsg");
                        infoLabel.setText(msg);
                        JOptionPane.showMessageDialog(EncryptKeyGen.this, msg, MessagesGui.getString("EncryptKeyGen.comMsg"), JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception e) {
                        Log.debug(e);
                        infoLabel.setText(MessagesGui.getString("EncryptKeyGen.failGenKeyMsg"));
                    } finally {
                        // Runs on success, failure and exception alike: the parameter file is
                        // deleted, the key store data is reloaded so it reflects any new key, and
                        // the wait cursor set at the start is cleared.
                        File f = new File(path);
                        f.delete();
                        EncryptKeyStore.loadStoreData();
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            };
            // A new thread is started on each click, so a second click while gpg is still running
            // starts another thread with its own parameter file.
            Thread t = new Thread(r);
            t.start();
        } catch (Exception e) {
            // Reached if creating or writing the parameter file, or starting the thread, fails;
            // the cursor is reset and the status label shows the generation failure.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            Log.debug(e);
            infoLabel.setText(MessagesGui.getString("EncryptKeyGen.failGenKeyMsg"));
        }
    }

    /**
     * Opens a file chooser starting at the path typed in the name field and, if the user approves
     * a file, writes the chosen file's path back into the name field.
     */
    void browseOutput() {
        try {
            File f = new File(nameText.getText());
            JFileChooser chooser = new JFileChooser(f);
            chooser.setSelectedFile(f);
            chooser.setDialogTitle(MessagesGui.getString("EncryptKeyGen.outFilMsg"));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                nameText.setText(chooser.getSelectedFile().getPath());
            }
        } catch (Exception e) {
            Log.debug(e);
        }
    }
}
