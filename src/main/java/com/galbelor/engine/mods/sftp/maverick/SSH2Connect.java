/*
 * Opens an SSH session through the Maverick SshConnector using settings read from a
 * properties-based profile, optionally through an HTTP, SOCKS4 or SOCKS5 proxy described in a
 * separate firewall profile file. The profile overload of connect first fills the instance fields
 * through loadProfileData and then passes them to the explicit-argument connect. That overload
 * builds the transport, installs a host-key verifier and runs public-key or password
 * authentication, with a second round when the server reports partial success. Progress and errors
 * go to the task log (or the general log) and to the messages buffer that callers read afterwards.
 * The verifier also records, through two fields with getters, whether a key was accepted without a
 * fingerprint to compare.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh1.Ssh1Context;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.HttpProxyTransport;
import com.sshtools.net.SocketTransport;
import com.sshtools.net.SocksProxyTransport;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SSH2Connect {
	/**
	 * Connection settings filled by loadProfileData; all are kept as strings, and port is parsed
	 * only when the transport is created.
	 */
	String host;
	String port;
	String username;
	String password;
	String usingPvtKey;
	String pvtKeyFile;
	String pvtKeyPassword;
	String firewall;
	String secondAuthentication;
	String hostFingerprint;

	/**
	 * Proxy settings, read from the firewall profile file only when the profile names a firewall
	 * other than "All.none"; otherwise fireType is set to empty.
	 */
	String fireHost;
	String fireUser;
	String firePassword;
	String fireType;
	String firePort;

	/**
	 * sshContext picks which protocol context receives the host key verifier; the algorithm fields
	 * are read only when the profile has an _sshDefaults entry.
	 */
	String defaults;
	String sshContext;
	String cipher;
	String mac;
	String compression;
	String keyExchange;
	String publicKey;
	String channelLimit;
	String packetLength;

	public static final String SOCKS5 = "SOCKS5";
	public static final String SOCKS4 = "SOCKS4";
	public static final String HTTP = "HTTP";
	public static final String PRIVATE_KEY = "PRIVATE_KEY";
	public static final String PASSWORD_BASED = "PASSWORD_BASED";
	public static final String NO_SECOND_AUTHENTICATION = "NO_SECOND_AUTHENTICATION";

	/**
	 * Suffixes appended to a profile name to form property keys, e.g. profile "prod" with hostKey
	 * gives the key "prod_host".
	 */
	public static final String usePvtKeyKey = "_usePvtKey";

	public static final String CIPHER_TRIPLEDES_CBC = "3des-cbc";
	public static final String CIPHER_BLOWFISH_CBC = "blowfish-cbc";
	public static final String KEX_DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 = "diffie-hellman-group-exchange-sha1";
	public static final String KEX_DIFFIE_HELLMAN_GROUP1_SHA1 = "diffie-hellman-group1-sha1";
	public static final String PUBLIC_KEY_SSHRSA = "ssh-rsa";
	public static final String PUBLIC_KEY_SSHDSS = "ssh-dss";
	public static final String HMAC_SHA1 = "hmac-sha1";
	public static final String HMAC_MD5 = "hmac-md5";
	public static final String COMPRESSION_ZLIB = "zlib";
	public static final String COMPRESSION_NONE = "none";
	public static final String SSH2 = "SSH2";
	public static final String SSH1 = "SSH1";

	public static final String firewallTypeKey = "_type";
	public static final String keyExchangeKey = "_keyExchange";
	public static final String publicKeyKey = "_publicKey";
	public static final String macKey = "_mac";
	public static final String compressionKey = "_compression";
	public static final String cipherKey = "_cipher";
	public static final String packetLengthKey = "_packetLength";
	public static final String channelLimitKey = "_channelLimit";
	public static final String sshContextKey = "_sshContext";
	public static final String encodingKey = "_encoding";
	public static final String defaultsKey = "_sshDefaults";
	public static final String firewallKey = "_firewall";
	public static final String remDirKey = "_remDir";
	public static final String locDirKey = "_locDir";
	public static final String secondAuthenticationKey = "_secondAuthentication";
	public static final String hostFingerprintKey = "_hostFingerprint";

	public static final String pvtFilePasswordKey = "_pvtKeyPassword";
	public static final String pvtFileKey = "_pvtKeyFile";
	public static final String passwordKey = "_password";
	public static final String usernameKey = "_username";
	public static final String portKey = "_port";
	public static final String hostKey = "_host";
	public static final String profileKey = "profile_";
	public static final String lastProfileKey = "last_profile";

	/**
	 * Where logResponseData writes; null sends output to Log.out instead.
	 */
	private File taskLogFile;
	/**
	 * Collects user-facing messages and errors, each followed by Paths.line; nothing in this class
	 * clears it, so repeated connects append to the same buffer.
	 */
	StringBuffer messages;

	/**
	 * When true, connect registers a J2SSHLoggingListener on SshConnector before connecting.
	 */
	boolean debug = false;

	/**
	 * Set to true by the verifier when the profile has no fingerprint and a key was accepted
	 * without comparison; nothing in this class sets it back to false.
	 */
	private boolean hostKeyVerificationNeeded = false;
	private String hostKeySentByServer = "";
	

	public SSH2Connect() {
		messages = new StringBuffer();
	}

	/**
	 * Uses the task log file when connect(profile, tasklog) supplied one, otherwise Log.out.
	 */
	void logResponseData(String message) {
		if (taskLogFile != null)
			Log.log(taskLogFile, message);
		else {
			Log.log(Log.out, message);
		}

	}

	/**
	 * Method to initiate ssh2 connection.
	 */
	public SshClient connect(String profile, File tasklog) {
		// Any exception is recorded in messages and logged, and the caller gets null instead of an
		// exception.
		try {
			this.taskLogFile = tasklog;

			logResponseData("Connecting to SSH2/SFTP Profile : " + profile);
			// Must run first, because the next overload reads sshContext, fireType, the proxy
			// fields, secondAuthentication, pvtKeyPassword and hostFingerprint from fields rather
			// than parameters; loadProfileData catches its own errors, so fields it did not reach
			// stay null or keep earlier values.
			loadProfileData(profile);
			SshClient sshClient = connect(host, port, username, password,
					usingPvtKey, pvtKeyFile);
			return sshClient;
		} catch (Exception e) {
			messages.append(e.getMessage() + Paths.line);
			Log.debug(e);
			Log.log(Log.out, e.getMessage());
			return null;
		}
	}

	/**
	 * Takes explicit host, port, user, password and key settings, but still relies on the profile
	 * fields listed above having been loaded; any exception is appended to messages, logged, and
	 * turned into a null return.
	 */
	public SshClient connect(String host, String port, String user,
			String password, String usePvtKey, String pvtKeyFile) {
		try {
			SshClient sshClient = null;

			// Create an instance of the SshConnector interface
			SshConnector sshConnector = SshConnector.createInstance();

			// Print out debug information
			if (debug)
				SshConnector.addEventListener(new J2SSHLoggingListener());

			// Get the SSH2 context
			Ssh2Context context2 = (Ssh2Context) sshConnector
					.getContext(2);

			// Get the SSH1 context
			Ssh1Context context1 = (Ssh1Context) sshConnector
					.getContext(1);

			// Set the host key verification

			HostKeyVerification hkv = setHostKeyVerifier();

			// Assign context to use
			defaults = "true";

			// Only the context matching sshContext gets the verifier; a value other than SSH2 or
			// SSH1 installs no verifier from this class.
			if (sshContext.equals(SSH2)) {
				context2.setHostKeyVerification(hkv);
			}
			if (sshContext.equals(SSH1)){
				context1.setHostKeyVerification(hkv);
				logResponseData(Messages.getString("SSH2Connect.maxChanMsg") + " = "
						+ Integer.toString(context1.getChannelLimit()));
			}
			logResponseData(Messages.getString("SSH2Connect.fireProfMsg") + " = "+ firewall);
			logResponseData(Messages.getString("SSH2Connect.fireTypeMsg") + " = "+ fireType);
			// Connect to the host
			if (fireType.equals("") || fireType.equals("All.none")) {
				// A direct socket is used when fireType is empty, which loadProfileData sets when
				// no firewall applies or the firewall profile has no type; a port that does not
				// parse as an integer throws NumberFormatException, which ends the attempt with
				// null.
				sshClient = sshConnector.connect(new SocketTransport(host,
						Integer.parseInt(port)), user);
			} else {
				// Proxy types are matched exactly against HTTP, SOCKS5 and SOCKS4; any other value
				// attempts no connection and leaves sshClient null for the check below.
				if (fireType.equals(HTTP)) {
					logResponseData(Messages.getString("SSH2Connect.connHttpPrxMsg")
							+ fireHost + "-" + firePort);
					// firePort is parsed with Integer.parseInt, so an empty proxy port from the
					// firewall profile ends the attempt through the catch block.
					sshClient = sshConnector.connect(HttpProxyTransport
							.connectViaProxy(host, Integer.parseInt(port),
									fireHost, Integer.parseInt(firePort),
									fireUser, firePassword, "J2SSH Maverick"),
							username);
				} else if (fireType.equals(SOCKS5)) {
					logResponseData(Messages.getString("SSH2Connect.soc5PrxMsg")
							+ fireHost + "-" + firePort);
					sshClient = sshConnector
							.connect(SocksProxyTransport
									.connectViaSocks5Proxy(host, Integer
											.parseInt(port), fireHost, Integer
											.parseInt(firePort), fireUser,
											firePassword), username);
				} else if (fireType.equals(SOCKS4)) {
					logResponseData( Messages.getString("SSH2Connect.soc4PrxMsg")
							+ fireHost + "-" + firePort);
					// The SOCKS4 path passes the proxy user only; firePassword is not used here.
					sshClient = sshConnector.connect(SocksProxyTransport
							.connectViaSocks4Proxy(host, Integer
									.parseInt(port), fireHost, Integer
									.parseInt(firePort), fireUser), username);
				}
			}

			// Catches the case where no transport branch produced a client, such as an
			// unrecognised fireType.
			if (sshClient == null){
				messages.append(Messages.getString("SSH2Connect.failConnMsg") + Paths.line);
				logResponseData(Messages.getString("SSH2Connect.failConnMsg"));
				return null;
			}
			logResponseData(Messages.getString("SSH2Connect.remIdMsg") + " = "
					+ sshClient.getRemoteIdentification());
			logResponseData(Messages.getString("SSH2Connect.autUsrMsg") + user);
			int result = 0;

			// Authenticate the user using PublicKey
			if (usePvtKey.equals("true"))
				result = performPublicKeyAuthentication(pvtKeyPassword,
						pvtKeyFile, sshClient);
			else
				// Authenticate the user using password authentication
				result = performPasswordAuthentication(user, password,
						sshClient);
			// 2 = failed, 3 = further authentication required, 1 = complete
			if (result == 2)
				logResponseData(Messages.getString("SSH2Connect.autFailMsg"));
			else if (result == 3) {
				logResponseData(Messages.getString("SSH2Connect.AutPartMsg"));
				// secondAuthentication is compared with literal strings equal to PASSWORD_BASED
				// and PRIVATE_KEY; the result of this second round is not logged here.
				if (secondAuthentication.equals("PASSWORD_BASED"))
					result = performPasswordAuthentication(user, password,
							sshClient);
				else if (secondAuthentication.equals("PRIVATE_KEY"))
					result = performPublicKeyAuthentication(pvtKeyPassword,
							pvtKeyFile, sshClient);
				else {
					logResponseData("No second authentication method selected");
				}

			} else if (result == 1)
				logResponseData(Messages.getString("SSH2Connect.autComMsg"));
			else

			{
				String resultCode = Integer.toString(result);
				logResponseData(Messages.getString("SSH2Connect.autFail2Msg")
						+" = "+ resultCode);
			}

			// The client is returned whatever the authentication result, so a non-null return does
			// not by itself mean the user is authenticated.
			return sshClient;

		} catch (Exception e) {
			messages.append(e.getMessage() + Paths.line);
			Log.debug(e);
			logResponseData(e.getMessage());
			return null;
		}
	}

	/**
	 * The library calls this verifier with the server's host key during the handshake; it reads
	 * hostFingerprint at that moment, not when built, so loadProfileData must already have run.
	 */
	private HostKeyVerification setHostKeyVerifier(){
		HostKeyVerification hkv = new HostKeyVerification() {
			public boolean verifyHost(String hostname, SshPublicKey key) {
				try {
					String mess = "The connected host's key (" + key.getAlgorithm() + ") fingerprint is: "
					+ key.getFingerprint();
					messages.append(mess + Paths.line);
					logResponseData(mess);
					// An empty fingerprint, including one of only spaces because loadProfileData
					// trims it, accepts any key and stores its fingerprint in hostKeySentByServer
					// for the caller to show or save.
					if (hostFingerprint.length()==0){
						messages.append("WARNING: Host fingerprint not entered in profile.  Bypassing fingerprint verification." + Paths.line);
						logResponseData("WARNING: Host fingerprint not entered in profile.  Bypassing fingerprint verification.");
						hostKeyVerificationNeeded = true;
						hostKeySentByServer = key.getFingerprint();
						return true;
					}
					
					// Exact, case-sensitive comparison with the string getFingerprint returns, so
					// the profile value must be written in that same format.
					if (key.getFingerprint().equals(hostFingerprint)) {
						messages.append("Verified host fingerprint" + Paths.line);
						logResponseData("Verified host fingerprint");
						return true;
					} else {
						logResponseData("ERROR:  Host fingerprint does not match fingerprint entered in profile.");
						messages.append("ERROR:  Host fingerprint does not match fingerprint entered in profile." + Paths.line);
						return false;
					}
					} catch (SshException e) {
						Log.debug(e);
						// Failure while reading the key's fingerprint;
						// the host is rejected.
						messages.append(e.getMessage() + Paths.line);
						logResponseData(e.getMessage());
						return false;
					}
				}
			};
			return hkv;
	}
	/**
	 * Reads the whole key file into memory one byte at a time, parses it, and authenticates with
	 * the resulting key pair; any exception inside, such as a missing file or a wrong passphrase,
	 * is caught and reported as 2.
	 */
	private int performPublicKeyAuthentication(String pvtKeyPassword,
			String pvtKeyFile, SshClient sshClient)
			throws FileNotFoundException, IOException,
			InvalidPassphraseException, SshException {
		int result = 0;
		try {
			logResponseData(Messages.getString("SSH2Connect.pvtPubKeyMsg") +" = "
					+ pvtKeyFile);
			FileInputStream in = new FileInputStream(pvtKeyFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read;

			// Read in the private key file and copy the contents to a
			// ByteArrayOutputStream
			while ((read = in.read()) > -1)
				out.write(read);

			// Close the files
			in.close();

			// Parse the private key.
			SshPrivateKeyFile pkf = SshPrivateKeyFileFactory.parse(out
					.toByteArray());
			out.close();

			// If the private key is passphrase protected then use the
			// passphrase from the profile,
			// otherwise just try to load the key
			SshKeyPair pair;

			if (pkf.isPassphraseProtected()) {
				pair = pkf.toKeyPair(pvtKeyPassword);
			} else {
				pair = pkf.toKeyPair(null);
			}

			PublicKeyAuthentication pk = new PublicKeyAuthentication();
			pk.setPrivateKey(pair.getPrivateKey());
			pk.setPublicKey(pair.getPublicKey());
			// The library's return code is passed to connect unchanged, and connect interprets it.
			result = sshClient.authenticate(pk);

			return result;
		}

		catch (Exception e) {
			// 2 = failed
			result = 2;
			Log.debug(e);
		}

		return result;
	}

	/**
	 * user is only logged here; the name actually sent is the one given to sshConnector.connect.
	 * An SshException propagates to connect, whose catch turns it into a null return.
	 */
	private int performPasswordAuthentication(String user, String password,
			SshClient sshClient) throws SshException {
		logResponseData(Messages.getString("SSH2Connect.pwdAutMsg") +" = "+user);
		PasswordAuthentication pwd = new PasswordAuthentication();
		pwd.setPassword(password);
		return sshClient.authenticate(pwd);
	}

	/**
	 * Reads connection fields from the SSH profile file using keys made of profile name plus
	 * suffix. Host, port, username, password, key file and passphrase go through
	 * GetVariables.parseVariables. Errors are caught and appended to messages, so loading stops at
	 * the failing step and later fields keep earlier values.
	 */
	private void loadProfileData(String profile) {
		try {

			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);

			// Defaults to SSH2 when the profile has no _sshContext entry.
			sshContext = props.getProperty(profile + sshContextKey, SSH2);
			



			host = props.getProperty(profile + hostKey, "");
			host = GetVariables.parseVariables(host);//Look For aXXX variables
			// Defaults to the string "22" and stays a string until connect parses it.
			port = props.getProperty(profile + portKey, "22");
			port = GetVariables.parseVariables(port);//Look For aXXX variables
			username = props.getProperty(profile + usernameKey, "");
			username = GetVariables.parseVariables(username);//Look For aXXX variables

			
			password = props.getProperty(profile + passwordKey, "");
			password = GetVariables.parseVariables(password);//Look For aXXX variables
			// Decoding comes after variable substitution, so a variable that expands to a value
			// starting with "***" is decoded too.
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}

			// connect compares this with equals("true"), so any other value, including "TRUE",
			// selects password authentication.
			usingPvtKey = props.getProperty(profile + usePvtKeyKey, "false");
			pvtKeyFile = props.getProperty(profile + pvtFileKey, "");
			pvtKeyFile = GetVariables.parseVariables(pvtKeyFile);//Look For aXXX variables
			
			pvtKeyPassword = props.getProperty(profile + pvtFilePasswordKey, "");
			pvtKeyPassword = GetVariables.parseVariables(pvtKeyPassword);//Look For aXXX variables
			if (pvtKeyPassword.startsWith("***")) {
				pvtKeyPassword = PasswordEncDec.decodePassword(pvtKeyPassword);
			}
			
			secondAuthentication = props.getProperty(profile
					+ secondAuthenticationKey, "NO_SECOND_AUTHENTICATION");

			hostFingerprint = props.getProperty(profile
					+ hostFingerprintKey, "").trim();

			// The algorithm fields are read only when this key exists; otherwise they stay null or
			// keep values from an earlier load.
			defaults = props.getProperty(profile + defaultsKey);
			if (defaults != null) {
									
				sshContext = props.getProperty(profile + sshContextKey, SSH2);
				cipher =  props.getProperty(profile + cipherKey);
				compression = props.getProperty(profile + compressionKey);
				mac = props.getProperty(profile + macKey);
				publicKey = props.getProperty(profile + publicKeyKey);
				keyExchange = props.getProperty(profile + keyExchangeKey);
				channelLimit = props.getProperty(profile + channelLimitKey);
				packetLength = props.getProperty(profile + packetLengthKey);
			}

			firewall = props.getProperty(profile + firewallKey);
			// A missing entry, or the text "null" or "none", all mean a direct connection,
			// normalised to "All.none".
			if (firewall == null || firewall.equals("null")
					|| firewall.equals("none")) {
				firewall = "All.none";
			}

			if (!firewall.equals("All.none"))// Only load firewall info. if it is
			// required
			{
				Properties fireProps = UtilityMethods.loadProperties(
						Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);

				// Each suffix is taken from the shared key constants;
				// hostKey.substring(lastIndexOf("_")) gives "_host", so a firewall named "fw1" is
				// looked up as "fw1_host".
				fireHost = fireProps.getProperty(
						firewall + hostKey.substring(hostKey.lastIndexOf("_")),
						"");

				fireUser = fireProps.getProperty(
						firewall + usernameKey.substring(usernameKey.lastIndexOf("_")),
						"");
				firePassword = fireProps.getProperty(firewall
						+ passwordKey.substring(passwordKey.lastIndexOf("_")), "");
				// Same decoding rule as the profile password, but the proxy password is not passed
				// through variable substitution first.
				if (firePassword.startsWith("***")) {
					firePassword = PasswordEncDec.decodePassword(firePassword);
				}

				fireType = fireProps.getProperty(firewall
						+ firewallTypeKey.substring(firewallTypeKey.lastIndexOf("_")),
						"");

				firePort = fireProps.getProperty(firewall
						+ portKey.substring(portKey.lastIndexOf("_")),
						"");
				// The text "null" counts as no type; with an empty type, connect uses a direct
				// socket even though a firewall profile was named.
				if (fireType == null || fireType.equals("null"))
					fireType = "";
				
			} else
				fireType = "";

		} catch (Exception e) {
			messages.append("Error in profile settings.  Error Message is: "
					+ e.getMessage() + Paths.line);
			Log.debug(e);
		}

	}

	

	public String getHost() {
		return host;
	}

	/**
	 * Sends library events to Log.debug while debug is on: each event's LOG_MESSAGE attribute is
	 * logged, and a THROWABLE attribute, when present, has its stack trace printed and its message
	 * logged.
	 */
	private class J2SSHLoggingListener implements EventListener {
		// Constructor
		public J2SSHLoggingListener() {

		}

		// Called when an event occurs
		public void processEvent(Event evt) {
			Log.log(Log.debug, evt.getAttribute("LOG_MESSAGE").toString());

			try {
				// The cast is inside the try, so an attribute of another type is logged through
				// Log.debug and does not propagate to the caller of processEvent.
				Throwable t = (Throwable) evt.getAttribute("THROWABLE");

				if (t != null) {
					t.printStackTrace();

					Log.log(Log.debug, t.getMessage());
				}
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Takes effect only for connect calls made afterwards, since connect checks it when deciding
	 * whether to register the listener.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Returns the same buffer the class keeps appending to, so callers see messages added by later
	 * calls.
	 */
	public StringBuffer getMessages() {
		return messages;
	}


	public boolean isHostKeyVerificationNeeded() {
		return hostKeyVerificationNeeded;
	}

	/**
	 * Empty until the verifier accepts a key with no fingerprint in the profile; after that it
	 * holds that key's fingerprint string.
	 */
	public String getHostKeySentByServer() {
		return hostKeySentByServer;
	}


}
