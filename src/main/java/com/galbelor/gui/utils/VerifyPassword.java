/*
 * A modal prompt that asks for a password and hands it back to the caller. Because the dialog is
 * modal, the setVisible call at the end of the constructor blocks until OK stores the typed text
 * and disposes the window; the caller then reads the result through getPassword.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Programs;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

class VerifyPassword extends JDialog
{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds "" until OK is pressed, so closing the window any other way leaves the empty string.
	 */
	public String password="";
	public VerifyPassword()
	{
		this.setTitle(Programs.getProgramDisplayString());
		//Size and Position window.
		setBounds(new Rectangle(0,0,450,350));
		getContentPane().setLayout(new BorderLayout(10,10));
	    // Modality is set before setVisible, so the constructor does not return until the dialog
	    // is disposed.
	    this.setModal(true);

	    final JPasswordField passText = new JPasswordField(20);
	    final JButton passButton      = new JButton("OK");
	    JPanel passPanel              = new JPanel();
	    passPanel.add(passButton);

	    this.getContentPane().add(new JLabel(MessagesGui.getString("AdminPassword.entPwdMsg")),BorderLayout.NORTH);
	    this.getContentPane().add(passText,BorderLayout.CENTER);
	    this.getContentPane().add(passPanel,BorderLayout.SOUTH);

	    passButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e)
	    		{
	    			// The text is read from the password field only when OK is clicked and turned
	    			// into a String for storage.
	    			if((e.getSource()==passButton))
	    				setPassword(new String(passText.getPassword()));
	    		}
	    	});

		//Show Form
		pack();
		GuiUtils.centerMe(this);//Center gui.
		setVisible(true);
	}
	public void setPassword(String text)
	{
		// The value is stored before dispose, so it is already in place when the blocked
		// constructor returns to its caller.
		password=text;
		this.dispose();
	}
	public String getPassword()
	{
		return password;
	}
}
