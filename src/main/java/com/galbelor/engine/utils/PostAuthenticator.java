/*
 * Supplies the HTTP proxy user name and password configured in WebTask whenever Java's networking
 * asks for credentials.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.mods.http.WebTask;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class PostAuthenticator extends Authenticator {
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(WebTask.getHttpProxyUsername(), WebTask.getHttpProxyPassword().toCharArray());
	}
}
