/*
 * Shows a modal license dialog whose text comes from a license file, and records acceptance in the
 * static acceptedEULA flag. The constructor creates the buttons, lays out the panels, and then
 * blocks in setVisible until close disposes the dialog, so callers can read acceptedEULA right
 * after construction. One actionPerformed handles all four controls: the radio pair toggles
 * whether Agree is enabled, and Agree sets the flag and registers acceptance only when the accept
 * option is selected.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RegisterToWebsite;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AcceptEULA extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	private JRadioButton acceptButton;
	private JRadioButton doNotAcceptButton;
	private JButton agreeButton;
	private JButton cancelButton;
	/**
	 * Static, so the value outlives the disposed dialog. It stays false unless Agree is pressed
	 * while the accept option is selected; Cancel and closing the window leave it unchanged.
	 */
	public static boolean acceptedEULA=false; 
	public AcceptEULA(boolean usingJaback){
		setModal(true);
		setTitle("End User License Agreement");
		((Frame) getOwner()).setIconImage(MainToolbar.getApplicationImage());
		setBounds(new Rectangle(0, 0, 700, 600));
		getContentPane().setLayout(new BorderLayout(10, 0));
		// Must run before createPanels and the addActionListener calls, which read these button
		// fields and would otherwise find them null.
		createButtons();
		JPanel southPanel=createPanels();
		JTextArea ta=createTextArea(usingJaback);
		JScrollPane sp=new JScrollPane(ta);
		agreeButton.addActionListener(this);
		cancelButton.addActionListener(this);
		acceptButton.addActionListener(this);
		doNotAcceptButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {
	            close();
	        }
	    });
		getContentPane().add(new JLabel("Use of " + Programs.getProgram() + " Requires Acceptance of the Following License Agreement"), BorderLayout.NORTH);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(sp, BorderLayout.CENTER);
		
		GuiUtils.centerMe(this);	
		pack();
		// The dialog is modal, so this call blocks until close disposes it, and the constructor
		// returns only after the user has decided.
		setVisible(true);
		toFront();
	}
	private JTextArea createTextArea(boolean usingJaback){
		JTextArea ta=new JTextArea(30, 50);
		ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setMargin(new Insets(10, 10, 10, 10));
        
        try{
        	String licenseFile = "license.txt";
        	// FileReader resolves this relative name against the process working directory; the
        	// flag picks the alternate license text.
        	if (usingJaback) licenseFile = "license_jaback.txt";
            BufferedReader input =  new BufferedReader(new FileReader(licenseFile));
	        try {
	            String line = null; 
	            while (( line = input.readLine()) != null){
	              // readLine strips line terminators, so each line gets a newline again before the
	              // area wraps it.
	              ta.append(line+"\n");
	            }
	          }
	        finally {
	            input.close();
	        }
        }catch(IOException ex){
          // A missing or unreadable file is only logged; the dialog still opens, showing whatever
          // lines were read before the failure, possibly none.
          Log.debug(ex);
        }
	    ta.setEditable(false);
	    return ta;
	}
	private JPanel createPanels(){
		JPanel radioPanel=new JPanel(new GridLayout(2, 1));
		JPanel acceptPanel=new JPanel();
		acceptPanel.add(acceptButton);
		JPanel doNotAcceptPanel=new JPanel();
		doNotAcceptPanel.add(doNotAcceptButton);
		radioPanel.add(acceptPanel);
		radioPanel.add(doNotAcceptPanel);
		JPanel buttonPanel=new JPanel(new GridLayout(2, 1));
		buttonPanel.add(agreeButton);
		buttonPanel.add(cancelButton);
		JPanel southPanel=new JPanel(new BorderLayout());
		southPanel.add(radioPanel, BorderLayout.CENTER);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		return southPanel;
	}
	private void createButtons(){
		acceptButton=new JRadioButton("I accept the terms of the License Agreement");
		acceptButton.setSelected(false);
		doNotAcceptButton=new JRadioButton("I do NOT accept the terms of the License Agreement");
		doNotAcceptButton.setSelected(true);
		ButtonGroup group=new ButtonGroup();
		group.add(acceptButton);
		group.add(doNotAcceptButton);
		
		agreeButton=new JButton("Agree");
		// Starts disabled because doNotAcceptButton is selected by default; actionPerformed
		// enables it only when acceptButton is chosen.
		agreeButton.setEnabled(false);
		cancelButton=new JButton("Cancel");
	}
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == agreeButton){
			if(acceptButton.isSelected()){
				acceptedEULA=true;
				// Records acceptance against the current engine version, then passes the EULA
				// constant to info; both happen only on this accept path.
				new Registration().setEULA_ACCEPTED_ON_FIRST_USE(Engine.getVersion());
				new Registration().info(RegisterToWebsite.EULA);
			}
			close();	
		}
		else if(e.getSource() == cancelButton)
			close();
		else if(e.getSource() == acceptButton)
			agreeButton.setEnabled(true);
		else if(e.getSource() == doNotAcceptButton)
			agreeButton.setEnabled(false);
	}
	void close(){
		dispose();
	}
}
