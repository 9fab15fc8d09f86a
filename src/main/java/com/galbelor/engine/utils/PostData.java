/*
 * Sends a parameter string to a fixed CGI address and keeps the reply body as text in dataLine.
 * Each call returns 0 on success, or 1 on failure with the exception message stored in status.
 * GetMethod first applies JVM-wide proxy and authenticator settings, then sends the parameters as
 * a query string. PostMethod sends them as a form-encoded request body.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.mods.http.WebTask;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;

public class PostData {

	public String status = "OK";
	public String dataLine = "";
	String postCgi = "http://www.vendor.example/cgi-bin/tracker.pl";

	public int GetMethod(String parString) {
		try {

			// Both the default Authenticator and the system properties apply to the whole process,
			// so they affect other connections too.
			Authenticator.setDefault(new PostAuthenticator());
			if (WebTask.isHttpProxyEnabled()) {
				System.getProperties().put("proxySet", "true");
				System.getProperties().put("proxyHost",
						WebTask.getHttpProxyHost());
				System.getProperties().put("proxyPort",
						Integer.toString(WebTask.getHttpProxyPort()));

			} else
				System.getProperties().put("proxySet", "false");

			postCgi += "?" + parString;

			URL url = new URL(postCgi);
			URLConnection urlConn = url.openConnection();
			InputStream in = urlConn.getInputStream();
			// Reads until the stream ends or the buffer is full; past 1,000,000 bytes a
			// zero-length read returns 0 and the loop stops, so longer replies are cut off.
			byte[] buffer = new byte[1000000];
			int total = 0;
			int n;

			while ((n = in.read(buffer, total, buffer.length - total)) > 0)
				total += n;
			in.close();

			// The bytes are decoded with the platform's default charset.
			dataLine = new String(buffer, 0, total);

			status = "OK";
			return 0;
		} catch (Exception exp) {
			status = exp.getMessage();
			return 1;
		}
	}

	public int PostMethod(String parString) {
		try {

			URL url = new URL(postCgi);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			urlConn.setDoOutput(true);
			DataOutputStream printout = new DataOutputStream(urlConn
					.getOutputStream());

			// writeBytes keeps only the low byte of each char, so non-ASCII characters in
			// parString are not sent intact.
			printout.writeBytes(parString);
			printout.flush();
			printout.close();

			InputStream in = urlConn.getInputStream();
			byte[] buffer = new byte[1000000];
			int total = 0;
			int n;

			while ((n = in.read(buffer, total, buffer.length - total)) > 0)
				total += n;
			in.close();

			dataLine = new String(buffer, 0, total);

			return 0;
		} catch (Exception exp) {
			status = exp.getMessage();
			return 1;
		}
	}
}
