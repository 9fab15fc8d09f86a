package com.galbelor.gui.utils;

import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.email.EmailSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * FeedBack class
 * - Feedback button letting users send suggestions, report translation errors or email support
 * 
 */
public class FeedBack implements ActionListener {

	/**
	 * Every instance has a button, even if the constructor's condition below does not match.
	 */
	private JButton feedBackButton = new JButton(Images.SPEAKER24); // feedback button
	
	// class name that called this method
	private String classname; 
	
	public FeedBack(String classname) {
		// For these two callers the button is replaced by a new one with the same icon.
		if ((classname.indexOf("MainToolbar") > -1) || 
				(classname.indexOf("EncryptFavorites") > -1)) {
			feedBackButton = new JButton(Images.SPEAKER24);
		}

		feedBackButton.setToolTipText(MessagesGui.getString("FeedBack.feedTit")); // feedback button
		feedBackButton.setBorderPainted(false);
		feedBackButton.addActionListener(this);
		
		// strip package name from classname
		int len = classname.lastIndexOf('.');
		if (len > 0){
			classname=classname.substring(len + 1);
		}
		this.classname = classname;

	} // public feedBack()
	
	public JButton getButton() {
		return feedBackButton;
		
	}
	
	/* Whenever an action is performed (i.e. button click) by a user, this method is called
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// selection feedback from main interface
		if(e.getSource() == feedBackButton) {
			FeedBackOption fb = new FeedBackOption();
			// An option value of 0 means the user cancelled. Values 1 to 3 open suggestions,
			// translation-error reporting or support email.
			if (fb.option==0) {
				return; // do nothing
			}
			if (fb.option==1) {
				new Suggestions(classname);
			} else if (fb.option==2) {
				new ReportTranslationErrors(classname);
			} else if (fb.option==3) {
				new EmailSupport(null);
			}
		}
	}
	
} // class FeedBack implements ActionListener
