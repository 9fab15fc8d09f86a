/*
 * Sets up process-wide HTTPS behaviour for the http tasks when constructed. It sets JVM system
 * properties for the protocol handler and, if asked, the HTTPS proxy, then registers a security
 * provider. It builds an SSL context from the default trust managers and installs its socket
 * factory and a hostname verifier as defaults for every later HttpsURLConnection. Any failure is
 * logged and swallowed, so the factory returned by getSF may still be null.
 */
package com.galbelor.engine.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * 
 * SetSecurity installs the ssl trust settings used by the http tasks.
 */
//=============================================================================
// CLASS: SetSecurity 
//=============================================================================
public class SetSecurity {
    SSLSocketFactory sslSF;
    String server, port, enableproxy;

    //-------------------------------------------------------------------------
    // METHOD: SetSecurity
    //-------------------------------------------------------------------------
    /** 
     * Constructor to instantiate the class with proxy information
     * @param enableproxy (true or false).
     * @param server The server name.
     * @param port The port number.
     */
    SetSecurity(String enableproxy, String server, String port) {
	try {
	    this.enableproxy = enableproxy;
	    this.server = server;
	    this.port = port;
	    System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	    // Only the exact lowercase string "true" sets the proxy; a null value throws here and
	    // skips every later step.
	    if (enableproxy.equals("true")) {
		System.getProperties().put("https.proxyHost", server);
		System.getProperties().put("https.proxyPort", port);
	    }
	    Security.addProvider(new Provider());
	    sslSF = null;
	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(
						TrustManagerFactory.getDefaultAlgorithm());
	    // A null key store makes the factory fall back to the JVM's default trust store.
	    tmf.init((KeyStore) null);
	    TrustManager tm[] = tmf.getTrustManagers();
	    SSLContext sslContext = SSLContext.getInstance("SSL");
	    sslContext.init(null, tm, new SecureRandom() );
	    sslSF = sslContext.getSocketFactory();
	    HostnameVerifier hv = new HostnameVerifier() {
		public boolean verify(String urlHostName, SSLSession session) {
		    Log.log(Log.out, Messages.getString("SetSecurity.warnLabel") + 
				urlHostName + Messages.getString("SetSecurity.vsLabel") + 
				session.getPeerHost());
		    // The JDK consults this verifier only when the URL host and the certificate host
		    // differ, so returning false rejects those connections after logging both names.
		    return false;
		}
	    };
	    HttpsURLConnection.setDefaultSSLSocketFactory(sslSF);
	    HttpsURLConnection.setDefaultHostnameVerifier(hv);
	    
	} catch (Exception e) {
	    Log.debug(e);
	}
    }

    SSLSocketFactory getSF() {
	return sslSF;
    }
}
