/*
 * Builds an authenticated SSH client from a named profile. connect(profile) first has
 * loadProfileData read the profile, and any firewall profile it names, into instance fields. It
 * then calls the six-argument connect, which configures the library's SSH2 and SSH1 contexts and
 * installs a host-key check against the stored fingerprint. That method opens a direct, HTTP-proxy
 * or SOCKS transport and authenticates by password or private key, trying a second method when the
 * server asks for more. Progress goes through logResponseData, which keeps the last line in
 * message, and caught exceptions are stored through setErrorMessage and turn into a null return.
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

/**
 * Sets up SFTP connection in J2SSH Maverick using profile data
 */
public class SSH2Connect 
{
	
	/**
	 * Connection settings filled by loadProfileData; all are kept as text, so the numeric ones are
	 * parsed only when connect uses them.
	 */
	String host;
	
	String port;
	
	String username;
	
	String password;
	
	/**
	 * Compared with "true" to choose key authentication over password; the profile default is
	 * "false".
	 */
	String usingPvtKey;
	
	String pvtKeyFile;
	
	String pvtKeyPassword;
	
	String firewall;
	
	String secondAuthentication;
	
	/**
	 * Trimmed on load; an empty value turns off the host-key comparison in connect.
	 */
	String hostFingerprint;
	
	/**
	 * Proxy settings from the firewall profile file, read only when the profile names a firewall.
	 */
	String fireHost;
	
	String fireUser;
	
	String firePassword;
	
	/**
	 * Empty means a direct socket; otherwise HTTP, SOCKS5 or SOCKS4 selects the proxy transport.
	 */
	String fireType;
	
	String firePort;
	
	
	// Advanced
	String defaults;
	
	/**
	 * SSH2 or SSH1; decides which context receives custom settings and which settings are logged.
	 */
	String sshContext;

	String cipher;
	
	String mac;
	  
	String compression;
	  
	String keyExchange;
	  
	String publicKey;
	  
	/**
	 * Parsed as integers only when defaults is "false".
	 */
	String channelLimit;
	  
	String packetLength;

	
	
	
	// Ssh firewall constants
	public static final String SOCKS5 = "SOCKS5";
	
	/**
	 * Matched against fireType in connect to choose the proxy transport.
	 */
	public static final String SOCKS4 = "SOCKS4";
	
	public static final String HTTP = "HTTP";
	
	
	// Secondary authentication methods
	public static final String PRIVATE_KEY = "PRIVATE_KEY";
	
	/**
	 * Values of secondAuthentication; any other value means no second step is tried.
	 */
	public static final String PASSWORD_BASED = "PASSWORD_BASED";
	
	public static final String NO_SECOND_AUTHENTICATION = "NO_SECOND_AUTHENTICATION";
	
	
	
	// PROFILE SETTINGS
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
	
	/**
	 * Suffixes appended to a profile or firewall name to form property keys, e.g. profile "prod"
	 * with "_host" reads key "prod_host".
	 */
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
 * Second log destination, written only when non-null.
 */
private File taskLogFile;
	
	/**
	 * Last line passed to logResponseData, returned by getMessage.
	 */
	String message;
	
	/**
	 * Set on a caught exception or failed connection; a later error overwrites an earlier one.
	 */
	String errorMessage;
	
	
	
	/**
	 * When true, connect registers a listener that writes the library's events to the debug log.
	 */
	boolean debug = false;
	
	/**
	 * Default Constructor
	 */
	public SSH2Connect()
	{
	}
	
	/**
	 * Logging method
	 * @param message
	 */
	void logResponseData(String message)
	{
		// Stored so getMessage returns the most recent progress line.
		this.message = message;
		
		Log.log(Log.out, message);
		
		if (taskLogFile != null)
		{
			Log.log(taskLogFile, message);
		}
	}
	
	/**
	 * Connect to an SSH2 connection profile
	 * @param profile
	 * @return SshClient
	 */
	public SshClient connect(String profile) 
	{
		try 
		{
			logResponseData("Connecting to SSH2/SFTP Profile : " + profile);
			
			// Errors while reading the profile are caught inside loadProfileData, so the attempt
			// still runs with whatever fields were set before the error.
			loadProfileData(profile);
			
			// Only some values are passed; pvtKeyPassword, sshContext, fireType,
			// secondAuthentication and the advanced settings are read from fields inside that
			// method.
			SshClient sshClient = connect(host, port, username, password, usingPvtKey, pvtKeyFile);
			
			return sshClient;
		}
		catch (Exception e)
		{
			setErrorMessage(e.getMessage());
			
			Log.debug(e);
			
			Log.log(Log.out, e.getMessage());
			
			// Null signals failure; the reason is available from getErrorMessage.
			return null;
		}
	}

	/**
	 * Connect to an SSH2 with the specified properties
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @param usePvtKey
	 * @param pvtKeyFile
	 * 
	 * @return SshClient
	 */
	public SshClient connect(String host,
			String port,
			String user, 
			String password, 
			String usePvtKey, 
			String pvtKeyFile) 
	{
		try 
		{
			// Stays null if fireType matches no known transport, which is handled after the
			// transport branches.
			SshClient sshClient = null;
			  
			// Create a configuration instance
			SshConnector sshConnector = SshConnector.createInstance();
			
			if (debug)
			{
				// Register a listener that logs all of J2SSHs events
				SshConnector.addEventListener(new J2SSHLoggingListener());
			}
			
			// Protocol contexts: 2 = SSH2, 1 = SSH1
			Ssh2Context context2 = (Ssh2Context) sshConnector.getContext(2);
			Ssh1Context context1 = (Ssh1Context) sshConnector.getContext(1);
			
			// Check the server's host key against the fingerprint stored in the profile
			HostKeyVerification hkv = new HostKeyVerification()
			{
				// Called by the library during key exchange; returning false rejects the server.
				public boolean verifyHost(String hostname, SshPublicKey key) throws SshException
				{
					if ((hostFingerprint == null) || (hostFingerprint.length() == 0))
					{
						logResponseData("WARNING: Host fingerprint not entered in profile.  Bypassing fingerprint verification. Host fingerprint = " + key.getFingerprint());
						
						return true;
					}
					
					// Exact string comparison: the stored, trimmed fingerprint must equal
					// key.getFingerprint() character for character.
					return key.getFingerprint().equals(hostFingerprint);
				}
			};
			
			// Set on both contexts so the check applies whichever protocol version is used.
			context2.setHostKeyVerification(hkv);
			context1.setHostKeyVerification(hkv);
			
			// Custom settings apply only when the flag is exactly "false"; null or any other value
			// keeps the library's defaults.
			if ((defaults != null) && (defaults.equals("false")))
			{
				// sshContext must be non-null here and below; a null throws NullPointerException,
				// which the outer catch turns into a null return.
				if (sshContext.equals(SSH2))
				{
					// new Integer throws NumberFormatException for a null or non-numeric value,
					// also ending in a null return.
					context2.setChannelLimit(new Integer(channelLimit).intValue());
					context2.setMaximumPacketLength(new Integer(packetLength).intValue());
					context2.setPreferredCipherCS(cipher);
					context2.setPreferredCompressionCS(compression);
					context2.setPreferredMacCS(mac);
					context2.setPreferredPublicKey(publicKey);
					context2.setPreferredKeyExchange(keyExchange);
				}
				
				if (sshContext.equals(SSH1))
				{
					context1.setChannelLimit(new Integer(channelLimit).intValue());
				}
			}
			
			// Logs the effective settings, whether custom or the library's defaults.
			if (sshContext.equals(SSH2))
			{
				logResponseData(Messages.getString("SSH2Connect.maxChanMsg") + " = " + Integer.toString(context2.getChannelLimit()));
				
				logResponseData(Messages.getString("SSH2Connect.maxPacLenMsg") + " = " + Integer.toString(context2.getMaximumPacketLength()));
				
				logResponseData(Messages.getString("SSH2Connect.prefCipMsg") + " = " + context2.getPreferredCipherSC());
				
				logResponseData(Messages.getString("SSH2Connect.prefComMsg") + " = " + context2.getPreferredCompressionSC());
				
				logResponseData(Messages.getString("SSH2Connect.prefMessAutMsg") + " = " + context2.getPreferredMacSC());
				
				logResponseData(Messages.getString("SSH2Connect.prefPubKeyAlgMsg") + " = " + context2.getPreferredPublicKey());
				
				logResponseData(Messages.getString("SSH2Connect.prefKeyExcMsg") + " = " + context2.getPreferredKeyExchange());
			}
			
			if (sshContext.equals(SSH1))
			{
				logResponseData(Messages.getString("SSH2Connect.maxChanMsg") + " = " + Integer.toString(context1.getChannelLimit()));
			}
			
			logResponseData(Messages.getString("SSH2Connect.fireProfMsg") + " = " + firewall);
			
			logResponseData(Messages.getString("SSH2Connect.fireTypeMsg") + " = " + fireType);
			
			// loadProfileData sets fireType to empty when no firewall is named; "All.none" is also
			// treated as a direct connection.
			if ((fireType.equals("")) || (fireType.equals("All.none")))
			{
				// Connect to the host
				sshClient =
					sshConnector.connect(new SocketTransport(host, new Integer(port).intValue()), user);
			}
			else 
			{
				// The proxy port is parsed from firePort, whose firewall-profile default is empty;
				// an empty value throws NumberFormatException.
				if (fireType.equals(HTTP))
				{
					logResponseData(Messages.getString("SSH2Connect.connHttpPrxMsg") + fireHost + "-" + firePort);
					
					// Connect to the host via an HTTP proxy
					sshClient = 
						sshConnector.connect(HttpProxyTransport.connectViaProxy(
									host, 
									new Integer(port).intValue(), 
									fireHost, 
									new Integer(firePort).intValue(), 
									fireUser, 
									firePassword, 
									"J2SSH Maverick"), username);
				}
				else if (fireType.equals(SOCKS5))
				{
					logResponseData(Messages.getString("SSH2Connect.soc5PrxMsg") + fireHost + "-" + firePort);
					
					// Connect to the host via a SOCKS 5
					sshClient = 
						sshConnector.connect(SocksProxyTransport.connectViaSocks5Proxy(
								host, 
								new Integer(port).intValue(), 
								fireHost, 
								new Integer(firePort).intValue(), 
								fireUser, 
								firePassword), username);
				}
				else if (fireType.equals(SOCKS4))
				{
					// SOCKS4 is given the proxy user but no password.
					logResponseData(Messages.getString("SSH2Connect.soc4PrxMsg") + fireHost + "-" + firePort);
					
					// Connect to the host via a SOCKS 4
					sshClient = 
						sshConnector.connect(SocksProxyTransport.connectViaSocks4Proxy(
								host, 
								new Integer(port).intValue(), 
								fireHost, 
								new Integer(firePort).intValue(), 
								fireUser), username);
				}
			}

			// Reached when fireType is set but matches none of the three proxy names, e.g.
			// "SOCKS", since no branch then assigns sshClient.
			if (sshClient == null)
			{
				setErrorMessage(Messages.getString("SSH2Connect.failConnMsg"));
				
				logResponseData(Messages.getString("SSH2Connect.failConnMsg"));
				
				return null;
			}
			
			logResponseData(Messages.getString("SSH2Connect.remIdMsg") + " = " + sshClient.getRemoteIdentification());
			
			logResponseData(Messages.getString("SSH2Connect.autUsrMsg") + user);
			
			int result = 0;
			
			// Only the exact text "true" selects key authentication; the passphrase comes from the
			// pvtKeyPassword field.
			if (usePvtKey.equals("true"))
			{
				result = performPublicKeyAuthentication(pvtKeyPassword, pvtKeyFile, sshClient);
			}
			else 
			{
				// Try the authentication
				result = performPasswordAuthentication(user, password, sshClient);
			}
			
			// Authentication results: 1 = complete, 2 = failed, 3 = further authentication required
			if (result == 2)
			{
				logResponseData(Messages.getString("SSH2Connect.autFailMsg"));
			}
			else if (result == 3)
			{			
				logResponseData(Messages.getString("SSH2Connect.AutPartMsg"));
				
				// On partial success, the profile chooses the second method, which reuses the same
				// credentials as the first attempt.
				if (secondAuthentication.equals(PASSWORD_BASED))
				{
					result = performPasswordAuthentication(user, password, sshClient);
				}
				else if (secondAuthentication.equals(PRIVATE_KEY))
				{
					result = performPublicKeyAuthentication(pvtKeyPassword, pvtKeyFile, sshClient);
				}
				else
				{
					logResponseData("No second authentication method selected");
				}
			}
			else if (result == 1)
			{
				logResponseData(Messages.getString("SSH2Connect.autComMsg"));
			}
			else 
			{
				// Any other code is logged as a bare number.
				String resultCode = Integer.toString(result); 
				
				logResponseData(Messages.getString("SSH2Connect.autFail2Msg") + " = " + resultCode);
			}
			
			// The client is returned whatever the authentication result, so a non-null return does
			// not by itself mean the user is logged in.
			return sshClient;
		}
		catch (Exception e)
		{
			// e.getMessage() can be null, e.g. for a NullPointerException, leaving errorMessage
			// null.
			setErrorMessage(e.getMessage());
			
			Log.debug(e);
			
			Log.log(Log.out, e.getMessage());
			
			return null;
		}
	}
	
	/**
	 * Authenticate the public key authentication method
	 * @param pvtKeyPassword
	 * @param pvtKeyFile
	 * @param sshClient
	 * 
	 * @return int - the result result of the authentication
	 */
	private int performPublicKeyAuthentication(String pvtKeyPassword, String pvtKeyFile, SshClient sshClient) 
			throws FileNotFoundException, IOException, InvalidPassphraseException, SshException 
	{
		logResponseData(Messages.getString("SSH2Connect.pvtPubKeyMsg") + " = " + pvtKeyFile);
		
		// A missing or empty path throws FileNotFoundException, which propagates to connect's
		// catch.
		FileInputStream in = new FileInputStream(pvtKeyFile);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		int read = 0;
		
		// Read the private key file
		while ((read = in.read()) > -1)
		{
			out.write(read);
		}
		in.close();
		
		// Parsed from the byte array, so the file is already closed by this point.
		SshPrivateKeyFile pkf = SshPrivateKeyFileFactory.parse(out.toByteArray());
		out.close();
		
		// Decrypt and import the key pair using the passphrase
		SshKeyPair pair = pkf.toKeyPair(pvtKeyPassword);
		
		// Build up the publickey authentication
		PublicKeyAuthentication pk = new PublicKeyAuthentication();
		// Both halves of the decrypted pair go into the request; a wrong passphrase has already
		// thrown at toKeyPair.
		pk.setPrivateKey(pair.getPrivateKey());
		pk.setPublicKey(pair.getPublicKey());
		
		// Try the authentication
		int result = sshClient.authenticate(pk);
		
		return result;
	}
	
	/**
	 * Authenticate the password authentication method
	 * @param user
	 * @param password
	 * @param sshClient
	 * 
	 * @return int - The result of the authentication
	 */
	private int performPasswordAuthentication(String user, String password, SshClient sshClient) 
			throws SshException 
	{
		logResponseData(Messages.getString("SSH2Connect.pwdAutMsg") + " = " + user);
		
		// No user name is set on the request; the client carries the user given when the transport
		// was connected.
		PasswordAuthentication pwd = new PasswordAuthentication();
		
		pwd.setPassword(password);
		
		// Try the authentication
		int result = sshClient.authenticate(pwd);
		
		return result;
	}
	
	/**
	 * Load the profile data into global properties
	 * @param profile
	 */
	private void loadProfileData(String profile)
	{
		try
		{
			// Every profile shares one properties file, with keys formed from the profile name
			// plus a suffix.
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			
			// Defaults to SSH2 when the key is absent.
			sshContext = props.getProperty(profile + sshContextKey, SSH2);
			
			host = props.getProperty(profile + hostKey, "");
			// Each text value goes through variable substitution before use.
			host = GetVariables.parseVariables(host);
			
			// Defaults to "22" and stays text until connect parses it.
			port = props.getProperty(profile + portKey, "22");
			port = GetVariables.parseVariables(port);
			
			username = props.getProperty(profile + usernameKey, "");
			username = GetVariables.parseVariables(username);
			
			password = props.getProperty(profile + passwordKey, "");
			password = GetVariables.parseVariables(password);
			
			// Values starting with "***" are passed through decodePassword; any other value is
			// used as written.
			if (password.startsWith("***"))
            {
				password = PasswordEncDec.decodePassword(password);
            }

			// Unlike the surrounding values, not passed through variable substitution.
			usingPvtKey = props.getProperty(profile + usePvtKeyKey, "false");
			
			pvtKeyFile = props.getProperty(profile + pvtFileKey, "");
			pvtKeyFile = GetVariables.parseVariables(pvtKeyFile);
			
			pvtKeyPassword = props.getProperty(profile + pvtFilePasswordKey, "");
			pvtKeyPassword = GetVariables.parseVariables(pvtKeyPassword);
			
			if (pvtKeyPassword.startsWith("***"))
            {
				pvtKeyPassword = PasswordEncDec.decodePassword(pvtKeyPassword);
            }
			
			// The default NO_SECOND_AUTHENTICATION makes connect skip a second step.
			secondAuthentication = props.getProperty(profile + secondAuthenticationKey, NO_SECOND_AUTHENTICATION);
			
			hostFingerprint = props.getProperty(profile + hostFingerprintKey, "").trim();
			
			//	 Advanced
			defaults = props.getProperty(profile + defaultsKey);
			
			// The advanced block runs whenever the defaults key exists, even with the value
			// "true"; connect then decides by that value.
			if (defaults != null)
			{
				// Read again without a fallback, so a profile with a defaults key but no context
				// key leaves sshContext null.
				sshContext = props.getProperty(profile + sshContextKey);
			
				cipher = props.getProperty(profile + cipherKey);
				 
				compression = props.getProperty(profile + compressionKey);
				  
				mac = props.getProperty(profile + macKey);
				  
				publicKey = props.getProperty(profile + publicKeyKey);
				 
				keyExchange = props.getProperty(profile + keyExchangeKey);
				  
				channelLimit = props.getProperty(profile + channelLimitKey);
				  
				packetLength = props.getProperty(profile + packetLengthKey);
			}
			
			// Names a profile in the separate firewall file; absent, "null" and "none" all map to
			// "All.none".
			firewall = props.getProperty(profile + firewallKey);
			
			if ((firewall == null) || (firewall.equals("null")) || (firewall.equals("none")))
            {
				firewall = "All.none";
            }
			
			// Without a named firewall the proxy fields keep their earlier values, but fireType is
			// cleared, so connect goes direct.
			if (!firewall.equals("All.none"))
			{
				Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_FILEPATH, null);
				
				// Uses the same suffixes as profile keys, e.g. firewall "office" reads
				// "office_host".
				fireHost = fireProps.getProperty(firewall + hostKey, "");
				
				fireUser = fireProps.getProperty(firewall  + usernameKey, "");
				
				firePassword = fireProps.getProperty(firewall + passwordKey, "");
				
				if (firePassword.startsWith("***"))
	            {
					firePassword = PasswordEncDec.decodePassword(firePassword);
	            }
				
				fireType = fireProps.getProperty(firewall + firewallTypeKey, "");
				
				firePort = fireProps.getProperty(firewall  + portKey, "");
				
				// getProperty with a default does not return null when given a non-null default,
				// so in practice only the literal text "null" is mapped to empty.
				if ((fireType == null) || ("null".equals(fireType)))
				{
					fireType = "";
				}
			}		
			else
			{
				fireType = "";
			}
			
		}
		catch (Exception e)
		{
			// The exception is swallowed after its message is stored; connect(profile) carries on
			// and may overwrite that message.
			setErrorMessage("Error in profile settings.  Error Message is: " + e.getMessage());
			
			Log.debug(e);
		}
	}
	
	/**
	 * Get the host
	 * @return String
	 */
	public String getHost() 
	{
		return host;
	}
	
	/**
	 * Register a listener that logs all of J2SSHs events
	 */
	private class J2SSHLoggingListener implements EventListener 
	{

		/**
		 * Constructor
		 */
		public J2SSHLoggingListener() 
		{
		}
		
		/**
		 * @see com.maverick.events.EventListener#processEvent(com.maverick.events.Event)
		 */
		public void processEvent(Event evt) 
		{	
			// This read sits outside the try, so only the throwable handling below is guarded.
			Log.log(Log.debug, evt.getAttribute("LOG_MESSAGE").toString());
			
			try
			{
				// Events without a throwable give null and are skipped; a value that is not a
				// Throwable raises ClassCastException, which is caught and logged.
				Throwable t = (Throwable) evt.getAttribute("THROWABLE");
				
				if (t != null)
				{
					t.printStackTrace();
					
					Log.log(Log.debug, t.getMessage());
				}
			}
			catch (Exception e)
			{
				Log.debug(e);
			}
		}
	}

	/**
	 * Set the debug indicator
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		// Must be set before connect to take effect, since the listener is registered there.
		this.debug = debug;
	}
	
	public String getErrorMessage()
	{
		// Null until a failure is recorded; a later successful connect does not clear it.
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
	
	public String getMessage()
	{
		return message;
	}
}
