/*
 * Gives JavaMail login credentials taken from the username and password fields of an
 * EmailBulkTask.
 */
package com.galbelor.engine.mods.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class emailBulkAuthenticator extends Authenticator {
	EmailBulkTask emailBulkInstance;
	
	emailBulkAuthenticator(EmailBulkTask emailBulkInstance) {
		this.emailBulkInstance = emailBulkInstance;
	}
	
    /**
     * Reads the task's fields on each call, so credential changes made after construction take
     * effect.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(emailBulkInstance.username, emailBulkInstance.password);
    }
}
