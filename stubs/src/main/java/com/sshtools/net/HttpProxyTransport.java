// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.net;

import com.jcraft.jsch.ProxyHTTP;

import java.io.IOException;

/** A connection through an HTTP proxy (CONNECT), by JSch's ProxyHTTP. */
public class HttpProxyTransport extends SocketTransport {
	private HttpProxyTransport(String host, int port, ProxyHTTP proxy) throws IOException {
		super(host, port, proxy);
	}

	/** userAgent is not sent: JSch's ProxyHTTP sends no User-Agent header. */
	public static HttpProxyTransport connectViaProxy(String host, int port, String proxyHost, int proxyPort,
			String username, String password, String userAgent) throws IOException {
		ProxyHTTP proxy = new ProxyHTTP(proxyHost, proxyPort);
		if (username != null && username.length() > 0)
			proxy.setUserPasswd(username, password);
		return new HttpProxyTransport(host, port, proxy);
	}
}
