/*
 * Sets process-wide HTTPS defaults for HttpsURLConnection. It can set the JVM's HTTPS proxy
 * properties, registers the Bouncy Castle provider, builds an SSL socket factory, and installs
 * that factory with a hostname verifier, keeping the factory for getSF.
 */
package com.galbelor.engine.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;

import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SetSecurity {

	String enableproxy;
	String server; 
	String port;
	SSLSocketFactory sslSF;
	
	SetSecurity (String enableproxy, String server, String port) {
		try {
			this.enableproxy = enableproxy;
			this.server = server;
			this.port = port;
			
		// Only the exact string "true" sets the proxy. A null enableproxy throws here and is
		// caught, leaving sslSF null and no defaults installed.
		if (enableproxy.equals("true")) {
			System.getProperties().put("https.proxyHost", server); 
			System.getProperties().put("https.proxyPort", port); 
		}

		// prepare the socket factory used for https servers
		Security.addProvider(new BouncyCastleProvider());
		
		sslSF = null;
		TrustManager tm[] = { new RelaxedX509TrustManager() };
		SSLContext sslContext = SSLContext.getInstance("SSL");
		// Null key and trust manager arguments make the context fall back to the JVM defaults.
		sslContext.init(null, null, new SecureRandom ());
		sslSF = sslContext.getSocketFactory();
		
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostName, SSLSession session) {
				Log.log(Log.out,
						Messages.getString("SetSecurity.warnLabel") + urlHostName + Messages.getString("SetSecurity.vsLabel") + session.getPeerHost());
				// Logs both host names, then returns false, which rejects the connection whenever
				// this verifier is consulted.
				return false;
			}
		};

		HttpsURLConnection.setDefaultSSLSocketFactory (sslSF); 
		HttpsURLConnection.setDefaultHostnameVerifier (hv);
		} catch (Exception ex) {
			Log.debug(ex);
		}
	}
	
	/**
	 * Null if construction failed before the factory was built.
	 */
	SSLSocketFactory getSF () {
		return sslSF;
	}

}
