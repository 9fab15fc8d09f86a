/*
 * Lets an administrator store, replace or clear an encrypted admin password held by Engine, and
 * gates startup on that password through checkAdminPassword. The dialog preloads both fields with
 * the stored encrypted string, so setPwd only encrypts input that differs from it.
 * checkAdminPassword decodes the stored value when it starts with "***", prompts through
 * VerifyPassword and compares the entry. It exits the process after three wrong entries, or on any
 * exception while a password is set. Engine's stored password is the only state the dialog and the
 * check share.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

/**
 * Dialog to set or clear the admin password, plus the check that asks for it
 * when one is set.
 */
public class AdminPassword extends JDialog implements ActionListener {

	   private static final long serialVersionUID = 1L;
	   JButton cancelButton;
	   JButton setPwdButton;
	   JButton clearPwdButton;
	   JButton helpButton;	   
	   JLabel enterLabel;
	   JLabel confirmLabel;
	   JLabel warnLabel;   
	   JPasswordField enterText;
	   JPasswordField confirmText;
	   
	   public AdminPassword(Frame f){
			// The final false makes the dialog non-modal, so setVisible further down does not wait
			// for the user.
			super(f, MessagesGui.getString("Automize.adminPassword"), false);
			setBounds(new Rectangle(0, 0, 450, 350));
			
			getContentPane().setLayout(new BorderLayout(10, 10));
			cancelButton = new JButton(MessagesGui.getString("All.cancel"));
			helpButton = new JButton(MessagesGui.getString("All.help"));
			setPwdButton = new JButton(MessagesGui.getString("AdminPassword.setPwd"));
			clearPwdButton = new JButton(MessagesGui.getString("AdminPassword.clearPwd"));
			enterLabel = new JLabel(MessagesGui.getString("AdminPassword.enterPwdLabel"), SwingConstants.LEFT);
			enterText = new JPasswordField(10);
			confirmLabel = new JLabel(MessagesGui.getString("AdminPassword.confirmPwdLabel"), SwingConstants.LEFT);   
			confirmText = new JPasswordField(10);
			warnLabel = new JLabel(MessagesGui.getString("AdminPassword.adminWarnLabel"), SwingConstants.LEFT);
			JPanel pb = new JPanel(new FlowLayout(FlowLayout.CENTER));
			pb.add(setPwdButton);
			pb.add(clearPwdButton);
			pb.add(cancelButton);
			pb.add(helpButton);	   
			getContentPane().add(pb, BorderLayout.NORTH);
			
			/*
			 * Pads after each label so the two password fields line up.
			 */
			int strut = 5;
			
			// Each strut pads its label out to the widest label plus 5 pixels: with label widths
			// 80 and 120, the enter strut is 5-80+120=45 and the confirm strut is 5, so both
			// fields start 125 pixels after their label's left edge.
			int biggestLabelSize = Math.max(enterLabel.getPreferredSize().width, confirmLabel.getPreferredSize().width);
			
			JPanel enterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			enterPanel.add(enterLabel);
			enterPanel.add(Box.createHorizontalStrut(strut - enterLabel.getPreferredSize().width  + biggestLabelSize));			
			enterPanel.add(enterText);
	
			JPanel confirmPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			confirmPanel.add(confirmLabel);
			confirmPanel.add(Box.createHorizontalStrut(strut - confirmLabel.getPreferredSize().width  + biggestLabelSize));
			confirmPanel.add(confirmText);

			JPanel fieldsPanel = new JPanel(new GridLayout(2,1,5,5));
			fieldsPanel.add(enterPanel);
			fieldsPanel.add(confirmPanel);
			
			getContentPane().add(fieldsPanel, BorderLayout.CENTER);
	      
			getContentPane().add(warnLabel, BorderLayout.SOUTH);
			
			setPwdButton.addActionListener(this);
			clearPwdButton.addActionListener(this);
			cancelButton.addActionListener(this);
			helpButton.addActionListener(this);
			loadData();
			pack();
			GuiUtils.centerMe(this);
			setVisible(true);
			new HelpFile(this);
	   }
	   
	   /**
	    * Load current admin password into text box
	    */
	   private void loadData(){
		   // Both fields get the stored encrypted string rather than a plain password, which is
		   // why setPwd compares against it before encrypting.
		   enterText.setText(Engine.getEncryptedAdminPassword());
		   confirmText.setText(Engine.getEncryptedAdminPassword());
	   }
	   
	   
	   /**
	    * Take action based on the last action performed by the user.
	    */
	   public void actionPerformed(ActionEvent ae) {
	      // Buttons are told apart by action command, which for a JButton defaults to its text, so
	      // these keys must match the ones used for the button labels.
	      String cmd = ae.getActionCommand();
	      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
	         cancel();
	      } else if (cmd.equals(MessagesGui.getString("AdminPassword.setPwd"))) {
	         setPwd(); 		   
		  } else if (cmd.equals(MessagesGui.getString("AdminPassword.clearPwd"))) {
	         clearPwd(); 		   
	      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
				  new HelpFile(MessagesGui.getString("Automize.adminPassword"));
	      }
	   }
	   
	   /**
	    * Close the admin password dialog
	    */
	   private void cancel(){
		   dispose();
	   }
	   
	   /**
	    * Set the admin password
	    */	   
	   private void setPwd(){
	    	try{
			   // Surrounding whitespace is dropped from both entries before they are checked and
			   // stored.
			   String pwd = new String(enterText.getPassword()).trim();
			   String pwd1 = new String(confirmText.getPassword()).trim();		   
			   if (pwd.equals("")){
		    	  JOptionPane.showMessageDialog(null,MessagesGui.getString("AdminPassword.pwdReqMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);		    	
		    	  return;
			   }		   
			   if (!pwd.equals(pwd1)){
		    	  JOptionPane.showMessageDialog(null,MessagesGui.getString("AdminPassword.notMatchMsg"),MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);		    	
		   		  return;
			   }
			   
			   // If the fields still hold the preloaded encrypted value, storing it unchanged
			   // avoids encrypting an already encrypted string.
			   if (!pwd.equals(Engine.getEncryptedAdminPassword())) {
				   pwd = PasswordEncDec.encryptPassword(pwd);
			   }
			   Engine.setEncryptedAdminPassword(pwd);
			   
			   JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.pwdSetMsg"), MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
	    	}catch(Exception e){
	    		Log.debug(e);
	    	}
	   }
	   
	   /**
	    * Clear the admin password
	    */	   	   
	   private void clearPwd(){
		   try{
			   enterText.setText("");
			   confirmText.setText("");
			   // An empty stored password is what checkAdminPassword treats as no password
			   // required.
			   Engine.setEncryptedAdminPassword("");
			   JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.pwdClrMsg"), MessagesGui.getString("All.info"),JOptionPane.INFORMATION_MESSAGE);
		   }catch(Exception e){
			   Log.debug(e);
		   }
	   }
	   
		/**
		 * Check the admin password
		 */	   	   
	   public static void checkAdminPassword(){
		   // Records whether a password is set, so a failure before that is known lets startup
		   // continue while a failure after it exits.
		   boolean passwordRequired = false;
		   try{
			   if (!Engine.getEncryptedAdminPassword().equals("")) {
					passwordRequired = true;
					int tries = 0;
					String storedPassword = Engine.getEncryptedAdminPassword(); 
					// Only stored values starting with "***" are decoded, and any other value is
					// compared against the entry as it stands.
					if (storedPassword.startsWith("***")) {
						storedPassword = PasswordEncDec.decodePassword(storedPassword);
					}
					new VerifyPassword();
					// A null entry becomes empty so the equals call in the loop cannot throw.
					if (VerifyPassword.getPassword() == null) {
						VerifyPassword.password = "";
					}
					while (!VerifyPassword.password.equals(storedPassword)) {
						tries = tries + 1;
						// tries counts wrong entries: the first wrong entry gives 1 and a retry,
						// the second gives 2 and a retry, and the third gives 3 and exits, so
						// three attempts are allowed in total.
						if (tries > 2) {
							String msg = MessagesGui.getString("AdminPassword.invPwdMsg")+Paths.line+
								  MessagesGui.getString("AdminPassword.conGalbelorMsg");
							JOptionPane.showMessageDialog(null, msg,
									MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
							System.exit(0);
						}
						JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.invPwd3TryMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
						new VerifyPassword();
						if (VerifyPassword.password == null) {
							VerifyPassword.password = "";
						}
					}
				}
		   }catch(Exception e){
			   Log.debug(e);
			   // Any exception while a password is set ends the process rather than continuing
			   // without a verified entry.
			   if (passwordRequired) {
				   System.exit(0);
			   }
		   }
	   }	   	   	   
}
