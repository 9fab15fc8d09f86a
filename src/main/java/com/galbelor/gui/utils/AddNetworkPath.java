/*
 * Modal dialog that lets the user type or browse for a folder path and hands it back through the
 * public path field. Because the dialog is modal, the constructor blocks inside setVisible until
 * the dialog is disposed, so the caller can read path right after construction. The field holds
 * the text only if Save was pressed and stays empty on Cancel. actionPerformed dispatches on
 * action commands, comparing them with the same localized strings used as button labels.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AddNetworkPath extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, directoryButton;
	JLabel networkLabel;
	JTextField networkText;
	JTextArea helpArea;
	/**
	 * Empty until updateRow copies the text field; an empty value after construction means the
	 * user cancelled or saved a blank field.
	 */
	public String path="";
	
	public AddNetworkPath(JFrame f){
		super(f, MessagesGui.getString("AddNetworkPath.addPathMsg"), true);
		createDialog();
	}
	
	public AddNetworkPath(JDialog f){
		super(f, MessagesGui.getString("AddNetworkPath.addPathMsg"), true);
		createDialog();
	}
	
	private void createDialog(){
		//get the screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		
		// Sizes relative to the screen: a 1920 by 1080 screen gives 1056 by 540, before pack
		// recomputes the size from the components.
		int frameWidth = scrnSize.width * 11 / 20;
		int frameHeight = scrnSize.height * 5 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		
		//create buttons
		applyButton=new JButton(MessagesGui.getString("All.save"));
		cancelButton=new JButton(MessagesGui.getString("All.cancel"));
		helpButton=new JButton(MessagesGui.getString("All.help"));
		directoryButton = new JButton(Images.DIR24);
		// This icon-only button has no text, so it gets an explicit command that actionPerformed
		// matches as browse.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		JPanel buttonPanel=new JPanel(new FlowLayout());
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		//create Network Label
		networkLabel = new JLabel("Add favorite folder", JLabel.RIGHT);
		
		//create text fields
		networkText=new JTextField(30);
		networkText.addMouseListener(new CopyPasteClipboard(networkText));
		JPanel networkPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		networkPanel.add(networkLabel);
		networkPanel.add(Box.createHorizontalStrut(10));
		networkPanel.add(networkText);
		networkPanel.add(directoryButton);
		getContentPane().add(networkPanel, BorderLayout.CENTER);
		
		String msg=Paths.line+"Example: c:\\test "+Paths.line+"Example: \\\\xg002\\data\\subfolder ";		
		helpArea=new JTextArea(msg);
		helpArea.setEditable(false);
		getContentPane().add(helpArea, BorderLayout.SOUTH);
	
		//add listeners
		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
		directoryButton.addActionListener(this);
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               cancel();
            }
        });
	}
	public void actionPerformed(ActionEvent ae){
		try{
			String cmd=ae.getActionCommand();
			// A JButton's action command defaults to its label, so the cancel and save buttons are
			// recognised by their localized text.
			if(cmd.equals(MessagesGui.getString("All.cancel")))
				dispose();
			else if(cmd.equals(MessagesGui.getString("All.save")))
				updateRow();
			else if(cmd.equals("browse"))
				browse();
			else if(cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("uncFormat");
		}catch(Exception e){
			Log.debug(e);
		}
	}
	private void cancel(){
		dispose();
	}
	private void updateRow(){
		try{
			path=networkText.getText();
			dispose();
		}catch(Exception e){
			Log.debug(e);
		}
	}
	void browse() {
		JFileChooser chooser = new JFileChooser();
		// Files are allowed as well as folders, so the chosen path may name a file.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int returnVal = chooser.showOpenDialog(this);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	       // Only an approved choice overwrites the text field; cancelling the chooser keeps what
	       // was typed.
	       String dir=chooser.getSelectedFile().getPath();
	       networkText.setText(dir);
	    }
	}
}
