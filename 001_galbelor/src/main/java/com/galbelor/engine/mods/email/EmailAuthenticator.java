package com.galbelor.engine.mods.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Used as an extension to the Authenticator class to supply the user name
 * and password held by <code>EmailCode</code>.
 * 
 *
 */
class EmailAuthenticator extends Authenticator {
	
	/* (non-Javadoc)
	 * @see javax.mail.Authenticator#getPasswordAuthentication()
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		// Reads the static username and password from EmailCode each time the session asks, so it
		// returns whatever was last stored there, not a per-task copy.
		return new PasswordAuthentication(EmailCode.username, EmailCode.password);
	}
	
}
