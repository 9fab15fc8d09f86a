// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.maverick.ssh2;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.components.ComponentFactory;

/** Settings for SSH2 connections, put into the JSch session's configuration by apply(). */
public class Ssh2Context {
	private HostKeyVerification hostKeyVerification;
	private int channelLimit = 100;
	private int maximumPacketLength = 32768;
	private final ComponentFactory ciphers = new ComponentFactory();
	private String cipherCS, cipherSC, compressionCS, compressionSC, macCS, macSC, publicKey, keyExchange;

	public void setHostKeyVerification(HostKeyVerification hkv) {
		hostKeyVerification = hkv;
	}

	public HostKeyVerification getHostKeyVerification() {
		return hostKeyVerification;
	}

	public void setChannelLimit(int limit) {
		channelLimit = limit;
	}

	public int getChannelLimit() {
		return channelLimit;
	}

	/** Kept only: JSch sizes its packets itself. */
	public void setMaximumPacketLength(int length) {
		maximumPacketLength = length;
	}

	public int getMaximumPacketLength() {
		return maximumPacketLength;
	}

	public ComponentFactory supportedCiphers() {
		return ciphers;
	}

	public void setPreferredCipherCS(String name) { cipherCS = name; }
	public void setPreferredCipherSC(String name) { cipherSC = name; }
	public void setPreferredCompressionCS(String name) { compressionCS = name; }
	public void setPreferredCompressionSC(String name) { compressionSC = name; }
	public void setPreferredMacCS(String name) { macCS = name; }
	public void setPreferredMacSC(String name) { macSC = name; }
	public void setPreferredPublicKey(String name) { publicKey = name; }
	public void setPreferredKeyExchange(String name) { keyExchange = name; }

	public String getPreferredCipherSC() { return first(cipherSC, "cipher.s2c"); }
	public String getPreferredCompressionSC() { return first(compressionSC, "compression.s2c"); }
	public String getPreferredMacSC() { return first(macSC, "mac.s2c"); }
	public String getPreferredPublicKey() { return first(publicKey, "server_host_key"); }
	public String getPreferredKeyExchange() { return first(keyExchange, "kex"); }

	private static String first(String preferred, String key) {
		return preferred != null ? preferred : JSch.getConfig(key).split(",")[0];
	}

	/** Puts the preferred algorithms first in the session's lists (added ciphers JSch knows go last). */
	public void apply(Session session) {
		String c2s = JSch.getConfig("cipher.c2s"), s2c = JSch.getConfig("cipher.s2c");
		for (String n : ciphers.names())
			if (JSch.getConfig(n) != null) {
				c2s = append(c2s, n);
				s2c = append(s2c, n);
			}
		session.setConfig("cipher.c2s", prefer(cipherCS, c2s));
		session.setConfig("cipher.s2c", prefer(cipherSC, s2c));
		session.setConfig("compression.c2s", prefer(compressionCS, JSch.getConfig("compression.c2s")));
		session.setConfig("compression.s2c", prefer(compressionSC, JSch.getConfig("compression.s2c")));
		session.setConfig("mac.c2s", prefer(macCS, JSch.getConfig("mac.c2s")));
		session.setConfig("mac.s2c", prefer(macSC, JSch.getConfig("mac.s2c")));
		session.setConfig("server_host_key", prefer(publicKey, JSch.getConfig("server_host_key")));
		session.setConfig("kex", prefer(keyExchange, JSch.getConfig("kex")));
	}

	private static String append(String list, String name) {
		return ("," + list + ",").contains("," + name + ",") ? list : list + "," + name;
	}

	private static String prefer(String name, String list) {
		if (name == null || name.length() == 0)
			return list;
		if (name.equals("zlib"))
			name = "zlib@openssh.com,zlib";
		StringBuilder sb = new StringBuilder(name);
		for (String n : list.split(","))
			if (!("," + name + ",").contains("," + n + ","))
				sb.append(',').append(n);
		return sb.toString();
	}
}
