package com.galbelor.engine.mods.http;

import com.galbelor.engine.utils.Log;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 
 * RelaxedX509TrustManager trust the certificate sent by the server.
 * To do this implement the X509TrustManager interface.
 */
//=============================================================================
// CLASS: RelaxedX509TrustManager
//=============================================================================
class RelaxedX509TrustManager implements X509TrustManager {

    //-------------------------------------------------------------------------
    // METHOD: isClientTrusted
    //-------------------------------------------------------------------------
    /** 
     * Test is the user can be trusted
     * @param chain The client certificate chain
     * @return The value of the user trust.
     */
    public boolean isClientTrusted(X509Certificate[] chain) {
	// toString on an array prints its type and hash, not the certificates. A null chain throws
	// here.
	Log.log(Log.debug, "--->isClientTrusted: " + chain.toString());
	return true;
    }

    //-------------------------------------------------------------------------
    // METHOD: isServerTrusted
    //-------------------------------------------------------------------------
    /** 
     * Test is the server can be trusted 
     * @param chain The server certificate chain
     * @return The value of the server trust.
     */
    public boolean isServerTrusted(X509Certificate[] chain) {
	Log.log(Log.debug, "--->isServerTrusted: " + chain.toString());
	return true;
    }

    //-------------------------------------------------------------------------
    // METHOD: getAcceptedIssuers
    //-------------------------------------------------------------------------
    /** 
     * List of accepted issuers
     * @return null
     */
    public X509Certificate[] getAcceptedIssuers() {
	// Returns null, not an empty array.
	Log.log(Log.debug, "--->getAcceptedIssuers");
	return null;
    }

    //-------------------------------------------------------------------------
    // METHOD: checkServerTrusted
    //-------------------------------------------------------------------------
    /**
     * check certificate for the server
     */
    public void checkServerTrusted(X509Certificate[] chain, String server) {
        // A check method that returns without throwing counts as acceptance under
        // X509TrustManager.
        Log.log(Log.debug, "--->checkServerTrusted: " + 
	    chain.toString());
    }

    //-------------------------------------------------------------------------
    // METHOD: checkClientTrusted
    //-------------------------------------------------------------------------
    /** 
     * check certificate for the client
     */
    public void checkClientTrusted(X509Certificate[] chain, String client) {
        Log.log(Log.debug, "--->checkClientTrusted: " + 
			   chain.toString());
    }

    //-------------------------------------------------------------------------
    // METHOD: checkServerTrusted
    //-------------------------------------------------------------------------
    /** 
     * check certificate for the server 
     */
    public void checkServerTrusted(X509Certificate[] chain) {
        // These one-argument overloads are not part of javax.net.ssl.X509TrustManager. They are
        // reached only through direct calls.
        Log.log(Log.debug, "--->checkServerTrusted: " + chain.toString());
    }

    //-------------------------------------------------------------------------
    // METHOD: checkClientTrusted
    //-------------------------------------------------------------------------
    /** 
     * check certificate for the client
     */
    public void checkClientTrusted(X509Certificate[] chain) {
        Log.log(Log.debug, "--->checkClientTrusted: " + chain.toString());
    }

}
