// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.net;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;

import java.io.IOException;

/** A connection through a SOCKS 4 or 5 proxy, by JSch's ProxySOCKS4 / ProxySOCKS5. */
public class SocksProxyTransport extends SocketTransport {
	private SocksProxyTransport(String host, int port, Proxy proxy) throws IOException {
		super(host, port, proxy);
	}

	public static SocksProxyTransport connectViaSocks5Proxy(String host, int port, String proxyHost, int proxyPort,
			String username, String password) throws IOException {
		ProxySOCKS5 proxy = new ProxySOCKS5(proxyHost, proxyPort);
		if (username != null && username.length() > 0)
			proxy.setUserPasswd(username, password);
		return new SocksProxyTransport(host, port, proxy);
	}

	public static SocksProxyTransport connectViaSocks4Proxy(String host, int port, String proxyHost, int proxyPort,
			String username) throws IOException {
		ProxySOCKS4 proxy = new ProxySOCKS4(proxyHost, proxyPort);
		if (username != null && username.length() > 0)
			proxy.setUserPasswd(username, null);
		return new SocksProxyTransport(host, port, proxy);
	}
}
