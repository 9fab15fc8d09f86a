/*
 * Builds the input form used by KeyGen. The form has an action choice, input and output paths with
 * browse buttons, old and new passphrases, a bit count, a key type and a format. These sit in
 * eight left-aligned rows whose fields line up because each label is padded to a shared width.
 * Choosing an action calls setAvailableActions, which enables only the fields that action reads.
 * The getters return raw field contents, and the owning window reads them when a button is
 * pressed.
 */
package com.galbelor.gui.mods.sftp.maverick;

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

/**
 * Displays components for key generation.
 *
 */
public class KeyGenPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Action codes are compared with getAction, which returns the combo's selected index. Each
	 * constant therefore has to match the position of its entry in the action combo.
	 */
	public final static int GENERATE_KEY_PAIR = 0;
	public final static int CHANGE_PASSPHRASE = 1;
	public final static int CONVERT_IETF_SECSH_TO_OPENSSH = 2;
	public final static int CONVERT_OPENSSH_TO_IETF_SECSH = 3;

	private JButton browseInput;
	private JButton browseOutput;
	private JComboBox action;
	private JComboBox type;
	private JComboBox format;
	private JLabel bitsLabel;
	private JLabel inputFileLabel;
	private JLabel newPassphraseLabel;
	private JLabel oldPassphraseLabel;
	private JLabel outputFileLabel;
	private JLabel typeLabel;
	private JLabel formatLabel;
	private JPasswordField newPassphrase;
	private JPasswordField oldPassphrase;
	private JTextField inputFile;
	private JTextField outputFile;
	private JTextField bits;
				
	public KeyGenPanel() {        
		// Eight rows, one per row panel p1 to p8, added in that order below.
		JPanel keyPanel = new JPanel(new GridLayout(8,1,0,0));
		keyPanel.setBorder(BorderFactory.createTitledBorder("Key"));
		
		// Labels
		JLabel actionLabel = new JLabel(MessagesGui.getString("KeyGenPanel.actionLab")); 
		inputFileLabel = new JLabel(MessagesGui.getString("KeyGenPanel.inpFileLab")); 
		outputFileLabel = new JLabel(MessagesGui.getString("KeyGenPanel.outFileLab")); 
		oldPassphraseLabel = new JLabel(MessagesGui.getString("KeyGenPanel.oldPwdLab")); 
		newPassphraseLabel = new JLabel(MessagesGui.getString("KeyGenPanel.newPwdLab")); 
		bitsLabel = new JLabel(MessagesGui.getString("KeyGenPanel.bitsLab")); 
		typeLabel = new JLabel(MessagesGui.getString("KeyGenPanel.typeLab")); 
		formatLabel = new JLabel(MessagesGui.getString("KeyGenPanel.formatLab")); 

		// Get biggest label
		final int strut = 5;
		// Finds the widest of the action, input, old passphrase, output, new passphrase, bits and
		// type labels, which sets the column where every field starts.
		int biggestLabelSize = Math.max(actionLabel.getPreferredSize().width, inputFileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(oldPassphraseLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(outputFileLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(newPassphraseLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(bitsLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(typeLabel.getPreferredSize().width, biggestLabelSize);

		// The action panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Only two entries are listed, so the selected index is 0 for generate or 1 for change
		// passphrase.
		action = new JComboBox(new String[] {MessagesGui.getString("KeyGenPanel.genKeyOpt") , MessagesGui.getString("KeyGenPanel.chgPwdOpt") });
		action.addActionListener(this);
		p1.add(actionLabel);
		// The gap is strut minus this label's width plus the widest width. For example, a 40-pixel
		// label with a widest of 90 gets a 55-pixel gap, so every row's label and gap total 95
		// pixels.
		p1.add(Box.createHorizontalStrut(strut - actionLabel.getPreferredSize().width + biggestLabelSize));
		p1.add(action);

		// The input file and browse button
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		inputFile = new JTextField(20);
		inputFile.addMouseListener(new CopyPasteClipboard(inputFile));
		inputFileLabel.setLabelFor(inputFile);
		browseInput = new JButton(MessagesGui.getString("KeyGenPanel.brwseButton"));
		browseInput.setMnemonic('b');
		browseInput.addActionListener(this);
		p2.add(inputFileLabel);
		p2.add(Box.createHorizontalStrut(strut - inputFileLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(inputFile);
		p2.add(browseInput);

		// The output file and browse button
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		outputFile = new JTextField(20);
		outputFile.addMouseListener(new CopyPasteClipboard(outputFile));
		outputFileLabel.setLabelFor(outputFile);
		browseOutput = new JButton(MessagesGui.getString("KeyGenPanel.brwseButton"));
		browseOutput.setMnemonic('r');
		browseOutput.addActionListener(this);
		p3.add(outputFileLabel);
		p3.add(Box.createHorizontalStrut(strut - outputFileLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(outputFile);
		p3.add(browseOutput);

		// The old passphrase
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		oldPassphrase = new JPasswordField(20);
		oldPassphrase.setBackground(Color.white);
		oldPassphraseLabel.setLabelFor(oldPassphrase);
		p4.add(oldPassphraseLabel);
		p4.add(Box.createHorizontalStrut(strut - oldPassphraseLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(oldPassphrase);

		// The new passphrase
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		newPassphrase = new JPasswordField(20);
		newPassphrase.setBackground(Color.white);
		newPassphraseLabel.setLabelFor(newPassphrase);
		p5.add(newPassphraseLabel);
		p5.add(Box.createHorizontalStrut(strut - newPassphraseLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(newPassphrase);
		
		// Bits panel
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bits = new JTextField(10);
		// The document is replaced before the default text is set, because swapping the document
		// discards any text already in the field.
		bits.setDocument(new IntegerDocument());
		bits.setText("1024");
		bitsLabel.setLabelFor(bits);
		p6.add(bitsLabel);
		p6.add(Box.createHorizontalStrut(strut - bitsLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(bits);

		// Type panel
		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		type = new JComboBox(new String[] {"RSA" , "DSA"});
		// The combo uses the text field's font so the rows look alike.
		type.setFont(inputFile.getFont());
		p7.add(typeLabel);
		p7.add(Box.createHorizontalStrut(strut - typeLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(type);

		// Format panel
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		format = new JComboBox(new String[] {"OPENSSH" , "SECSH", "SSH1"});
		format.setFont(inputFile.getFont());
		p8.add(formatLabel);
		p8.add(Box.createHorizontalStrut(strut - formatLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(format);

		// Assemble GUI
		keyPanel.add(p1);
		keyPanel.add(p2);
		keyPanel.add(p3);
		keyPanel.add(p4);
		keyPanel.add(p5);
		keyPanel.add(p6);
		keyPanel.add(p7);
		keyPanel.add(p8);
		this.setLayout(new BorderLayout());
		this.add(keyPanel, BorderLayout.CENTER);

		// Reflect the current action
		setAvailableActions();
	}
			
	/**
	 * Returns -1 if nothing is selected, which matches none of the action constants.
	 */
	public int getAction() {
		return action.getSelectedIndex();
	}
	
	public int getBits() {
		// Throws NumberFormatException when the field is empty. KeyGen calls this inside its
		// worker's try block, so an empty field ends in the error dialog.
		return Integer.parseInt(this.bits.getText());
	}
	
	public String getInputFilename() {
		return inputFile.getText();
	}
	
	/**
	 * JPasswordField returns a new char array on each call; KeyGen turns it into a trimmed String.
	 */
	public char[] getNewPassphrase() {
		return newPassphrase.getPassword();
	}
	
	public char[] getOldPassphrase() {
		return oldPassphrase.getPassword();
	}
	
	public String getOutputFilename() {
		return outputFile.getText();
	}
	
	public String getType() {
		return (String)type.getSelectedItem();
	}

	public String getFormat() {
		return (String)format.getSelectedItem();
	}

	/**
	 * Only the two browse buttons and the action combo register this listener, so any other source
	 * is the combo and triggers the enable refresh.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == browseOutput) {
			// The chooser opens at the path already typed; cancelling leaves the field unchanged.
			File f = new File(outputFile.getText());
			JFileChooser chooser = new JFileChooser(f);
			chooser.setSelectedFile(f);
			chooser.setDialogTitle(MessagesGui.getString("KeyGenPanel.chooseOutFileTit"));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// An open dialog is used even for the output file, so the chosen name is taken as
			// typed without a save confirmation.
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				outputFile.setText(chooser.getSelectedFile().getPath());
			}
		} else if (evt.getSource() == browseInput) {
			File f = new File(inputFile.getText());
			JFileChooser chooser = new JFileChooser(f);
			chooser.setSelectedFile(f);
			chooser.setDialogTitle(MessagesGui.getString("KeyGenPanel.chooseInpFileTit"));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				inputFile.setText(chooser.getSelectedFile().getPath());
			}
		} else {
			setAvailableActions();
		}
	}

	/**
	 * Sets all the different available actions for the current action selected by the user.
	 *
	 */
	private void setAvailableActions() {
		// Enable or disable inputFile component
		this.inputFile.setEnabled(getAction() == CONVERT_IETF_SECSH_TO_OPENSSH || getAction() == CONVERT_OPENSSH_TO_IETF_SECSH || getAction() == CHANGE_PASSPHRASE);
		this.inputFileLabel.setEnabled(this.inputFile.isEnabled());
		this.browseInput.setEnabled(this.inputFile.isEnabled());
		
		// Enable or disable bits component
		this.bits.setEnabled(getAction() == GENERATE_KEY_PAIR || getAction() == CHANGE_PASSPHRASE);
		this.bitsLabel.setEnabled(this.bits.isEnabled());
		
		// Enable or disable outputFile component
		this.outputFile.setEnabled(getAction() == CONVERT_IETF_SECSH_TO_OPENSSH || getAction() == CONVERT_OPENSSH_TO_IETF_SECSH || getAction() == GENERATE_KEY_PAIR);
		this.outputFileLabel.setEnabled(this.outputFile.isEnabled());
		this.browseOutput.setEnabled(this.outputFile.isEnabled());
		
		// Enable or disable new passphrase component
		this.newPassphrase.setEnabled(getAction() == GENERATE_KEY_PAIR || getAction() == CHANGE_PASSPHRASE);
		this.newPassphraseLabel.setEnabled(this.newPassphrase.isEnabled());
		
		// Enable or disable old passphrase component
		this.oldPassphrase.setEnabled(getAction() == CHANGE_PASSPHRASE);
		this.oldPassphraseLabel.setEnabled(this.oldPassphrase.isEnabled());

		// Enable or disable the type component
		this.type.setEnabled(getAction() == GENERATE_KEY_PAIR || getAction() == CHANGE_PASSPHRASE);
		// The format combo is never touched here, so it stays enabled for every action.
		this.typeLabel.setEnabled(this.type.isEnabled());

		// Request focus for the user
		if (this.inputFile.isEnabled())
			this.inputFile.requestFocus();
		else
			this.outputFile.requestFocus();
	}

}
