/*
 * Supplies credentials to java.net when a server or proxy asks for them, reading username and
 * password from the monitor task on each request rather than copying them when constructed.
 */
package com.galbelor.engine.mods.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * @description UrlMonitorTaskAuth is needed by the UrlMonitorTask 
 */
//=============================================================================
// CLASS: UrlMonitorTaskAuth
//=============================================================================
class UrlMonitorTaskAuth extends Authenticator {
    UrlMonitorTask urlMonitorTaskInstance;

    //=========================================================================
    // METHOD: UrlMonitorTaskAuth
    //=========================================================================
    /**
     * CONSTRUCTOR
     */
    UrlMonitorTaskAuth(UrlMonitorTask urlMonitorTaskInstance) {
       this.urlMonitorTaskInstance = urlMonitorTaskInstance;
    }
    
    //=========================================================================
    // METHOD: getPasswordAuthentication
    //=========================================================================
    /**
     * Method to return data.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
    	// Reads the fields at request time, so the values set by readData are used; a null
    	// password throws here.
    	return new PasswordAuthentication(urlMonitorTaskInstance.username, urlMonitorTaskInstance.password.toCharArray());
	}
}
