package com.galbelor.engine.mods.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Used as an extension to the Authenticator class to supply the user name
 * and password that it was given.
 * 
 *
 */
class EmailAuthenticator extends Authenticator {
	private String username;
	private String password;

	EmailAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	/* (non-Javadoc)
	 * @see javax.mail.Authenticator#getPasswordAuthentication()
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
	
}
