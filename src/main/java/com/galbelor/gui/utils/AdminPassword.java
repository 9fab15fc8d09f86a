/*
 * Dialog for setting or clearing the administrator password held by Engine, plus a static startup
 * check that demands it. The dialog is not modal, so the constructor returns right after showing
 * it. setPwd validates the two fields and stores the encrypted password, while clearPwd stores an
 * empty string. checkAdminPassword reads that stored value: empty means no check; otherwise the
 * user is prompted until the entry matches, and the process exits after three wrong entries or any
 * exception.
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

public class AdminPassword extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, setPwdButton, clearPwdButton, helpButton;
	JLabel enterLabel, confirmLabel, warnLabel;
	JPasswordField enterText, confirmText;
	
	public AdminPassword(Frame f){
		super(f, MessagesGui.getString("Automize.adminPassword"), false);
		setBounds(new Rectangle(0, 0, 450, 350));
		getContentPane().setLayout(new BorderLayout(10, 10));
		//create buttons
		cancelButton=new JButton(MessagesGui.getString("All.cancel"));
		helpButton=new JButton(MessagesGui.getString("All.help"));
		setPwdButton=new JButton(MessagesGui.getString("AdminPassword.setPwd"));
		clearPwdButton=new JButton(MessagesGui.getString("AdminPassword.clearPwd"));
		
		//create labels & textfields
		enterLabel=new JLabel(MessagesGui.getString("AdminPassword.enterPwdLabel"), JLabel.LEFT);
		enterText=new JPasswordField(10);
		confirmLabel=new JLabel(MessagesGui.getString("AdminPassword.confirmPwdLabel"), JLabel.LEFT);
		confirmText=new JPasswordField(10);
		warnLabel=new JLabel(MessagesGui.getString("AdminPassword.adminWarnLabel"), JLabel.LEFT);
		
		//add buttons and fields panels
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(setPwdButton);
		buttonPanel.add(clearPwdButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		
		int strut=5;
		int biggestLabelSize=Math.max(enterLabel.getPreferredSize().width, confirmLabel.getPreferredSize().width);
		
		JPanel enterPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		enterPanel.add(enterLabel);
		// Each strut pads its label to the widest label plus 5 pixels so both fields line up. With
		// labels of 80 and 110 pixels, the enter strut is 5-80+110=35 and the confirm strut is 5.
		enterPanel.add(Box.createHorizontalStrut(strut-enterLabel.getPreferredSize().width+biggestLabelSize));
		enterPanel.add(enterText);
		
		JPanel confirmPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		confirmPanel.add(confirmLabel);
		confirmPanel.add(Box.createHorizontalStrut(strut-confirmLabel.getPreferredSize().width+biggestLabelSize));
		confirmPanel.add(confirmText);
		
		JPanel fieldsPanel=new JPanel(new GridLayout(2, 1, 5, 5));
		fieldsPanel.add(enterPanel);
		fieldsPanel.add(confirmPanel);
		
		getContentPane().add(fieldsPanel, BorderLayout.CENTER);
		getContentPane().add(warnLabel, BorderLayout.SOUTH);
		
		//add listeners and show dialog
		setPwdButton.addActionListener(this);
		clearPwdButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		// Runs as soon as setVisible returns, which is at once because the dialog is non-modal.
		new HelpFile(this);
	}
	private void loadData(){
		// Both fields get the stored encrypted value, so they match when the dialog opens; an
		// empty stored value leaves them blank.
		enterText.setText(Engine.getEncryptedAdminPassword());
		confirmText.setText(Engine.getEncryptedAdminPassword());
	}
	public void actionPerformed(ActionEvent ae){
		String cmd=ae.getActionCommand();
		if(cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if(cmd.equals(MessagesGui.getString("AdminPassword.setPwd")))
			setPwd();
		else if(cmd.equals(MessagesGui.getString("AdminPassword.clearPwd")))
			clearPwd();
		else if(cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile(MessagesGui.getString("Automize.adminPassword"));
	}
	private void cancel(){
		dispose();
	}
	private void setPwd(){
		try{
			// Both entries are trimmed before checking, so " abc " and "abc" count as the same
			// password, and an all-blank entry counts as empty.
			String pwd=new String(enterText.getPassword()).trim();
			String confirmPwd=new String(confirmText.getPassword()).trim();
			if(pwd.equals("")){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.pwdReqMsg"),
				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(!pwd.equals(confirmPwd)){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.notMatchMsg"),
				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Only a non-empty, confirmed password reaches this point; the encrypted form is
			// stored, not the typed text.
			pwd=PasswordEncDec.encryptPassword(pwd);
			Engine.setEncryptedAdminPassword(pwd);
			JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.pwdSetMsg"),
			MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			Log.debug(e);
		}
	}
	private void clearPwd(){
		try{
			enterText.setText("");
			confirmText.setText("");
			// An empty stored password is what makes checkAdminPassword skip the prompt entirely.
			Engine.setEncryptedAdminPassword("");
			JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.pwdClrMsg"),
			MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			Log.debug(e);
		}
	}
	public static void checkAdminPassword(){
		try{
			if(!Engine.getEncryptedAdminPassword().equals("")){
				int tries=0;
				String storedPassword=Engine.getEncryptedAdminPassword();
				// Stored values that start with three asterisks are decoded before comparing; all
				// others are compared as stored.
				if(storedPassword.startsWith("***"))
					storedPassword=PasswordEncDec.decodePassword(storedPassword);
				
				VerifyPassword vp;
				// Each pass builds a new VerifyPassword and compares its getPassword result
				// case-insensitively; the loop ends only on a match.
				for(vp=new VerifyPassword(); !storedPassword.equalsIgnoreCase(vp.getPassword()); vp=new VerifyPassword()){
					tries++;
					// Trace: wrong entries raise tries to 1 and then 2, with a retry message each
					// time. The third makes it 3, which exceeds 2 and exits, so three attempts are
					// allowed in all.
					if(tries>2){
						String msg=MessagesGui.getString("AdminPassword.invPwdMsg")+Paths.line
						+MessagesGui.getString("AdminPassword.conGalbelorMsg");
						JOptionPane.showMessageDialog(null, msg,
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
						System.exit(0);
					}
					JOptionPane.showMessageDialog(null, MessagesGui.getString("AdminPassword.invPwd3TryMsg"),
					MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}catch(Exception e){
			Log.debug(e);
			// Any failure during the check, including one from decoding, ends the process instead
			// of letting the program continue.
			System.exit(0);
		}	
	}
}
