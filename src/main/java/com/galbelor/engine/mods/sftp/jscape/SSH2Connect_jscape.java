package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkSFtp;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferListener;
import com.jscape.filetransfer.SftpTransfer;
import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.File;
import java.util.Properties;

/**
 * This class connects to an SSH server using a stored connection profile.
 */
public class SSH2Connect_jscape
{
	// connection profile variables
	String host;
	String port;
	String username;
	String password;
	/**
	 * usePvtKey and secondAuthentication are compared with the literal "true", not with the named
	 * constants.
	 */
	String usePvtKey;
	String pvtKeyFile;
	String pvtKeyPassword;
	String firewall;
	String secondAuthentication;

	// firewall profile variables
	String fireHost;
	String fireUser;
	String firePassword;
	String fireType;
	String firePort;

	public static final String SOCKS5 = "SOCKS5";
	public static final String SOCKS4 = "SOCKS4";
	public static final String HTTP = "HTTP";
	public static final String PRIVATE_KEY = "PRIVATE_KEY";
	public static final String PASSWORD_BASED = "PASSWORD_BASED";
	public static final String NO_SECOND_AUTHENTICATION = "NO_SECOND_AUTHENTICATION";
	public static final String timeoutKey = "_timeout";
	public static final String encodingKey = "_encoding";
	public static final String DEFAULT_ENCODING = "DEFAULT_ENCODING";
	public static final String SSH2 = "SSH2";
	public static final String SSH1 = "SSH1";
	public static final String firewallTypeKey = "_type";
	public static final String sendBufferSizeKey = "_sendBufferSize";
	public static final String recieveBufferSizeKey = "_receiveBufferSize";

	public static final String defaultsKey = "_sshDefaults";

	public static final String firewallKey = "_firewall";

	public static final String remDirKey = "_remDir";
	public static final String locDirKey = "_locDir";

	public static final String secondAuthenticationKey = "_secondAuthentication";
	public static final String pvtFilePasswordKey = "_pvtKeyPassword";
	public static final String pvtFileKey = "_pvtKeyFile";
	public static final String usePvtKeyKey = "_usePvtKey";
	public static final String passwordKey = "_password";
	public static final String usernameKey = "_username";
	public static final String portKey = "_port";
	public static final String hostKey = "_host";
	public static final String profileKey = "profile_";
	public static final String lastProfileKey = "last_profile";

	private int timeout;

	private int sendBufferSize;

	private int recieveBufferSize;

	String encoding;
	SshListener listener;
	private FileTransfer fileTransfer;

	/**
	 * This is set on each connect or connectSsh call, so later logging goes to the most recent
	 * task's log.
	 */
	private File taskLogFile; // if logging to a file
	String message; // last logged message
	String errorMessage; // error message if encountered
	StringBuffer messages = new StringBuffer(); // all logged messages

	/**
	 * log to stdout and also to the task logfile if set
	 * 
	 * @param message message
	 */
	void logResponseData(String message)
	{
		this.message = message;
		messages.append(message + Paths.line);
		Log.log(Log.out, message);
		if (taskLogFile != null)
			Log.log(taskLogFile, message);
	}

	/**
	 * Make new connection.
	 * 
	 * @param profile the profile
	 * @param taskLogFile the taskLogFile
	 * @param header the header
	 * @param ftl the ftl
	 * @param debug the debug
	 * @return fileTransfer if good connection or null if not
	 */
	public FileTransfer connect(String profile, File taskLogFile,
			String header, FileTransferListener ftl, boolean debug)
	{
		this.taskLogFile = taskLogFile; // if logging to a file
		loadProfileData(profile);
		// Profile data is loaded before this log line. If loading fails, the fields keep the
		// values from the previous load or stay null, and getSshParameters then fails.
		logResponseData("Connecting to SSH2/SFTP-j Profile : " + profile);

		try
		{
			SshParameters sshParams = getSshParameters();
			if (sshParams == null)
			{
				return null;
			}

			fileTransfer = new SftpTransfer(sshParams);
			if (ftl != null)
				fileTransfer.addFileTransferListener(ftl);
			fileTransfer.setDebug(debug);
			logResponseData("Setting Timeout (ms) = "
					+ Integer.toString(timeout));
			fileTransfer.setTimeout(timeout);
			// encoding must be non-null here. loadProfileData gives it a default unless loading
			// fails before that point.
			if ((!encoding.equals("DEFAULT_ENCODING"))
					&& (!encoding.equals("")))
			{
				logResponseData("Setting Encoding = " + encoding);
				fileTransfer.setWireEncoding(encoding);
			}

			// set sendBufferSize
			if (sendBufferSize > 0)
			{
				try
				{
					Sftp sftp = (Sftp) fileTransfer.getImplementation();
					sftp.setSendBufferSize(sendBufferSize);
				} catch (Exception e)
				{
					logResponseData("Error: Failed to set SendBufferSize");
					Log.debug(e);
				}
			}

			if (recieveBufferSize > 0)
			{
				try
				{
					Sftp sftp = (Sftp) fileTransfer.getImplementation();
					sftp.setReceiveBufferSize(recieveBufferSize);
				} catch (Exception e)
				{
					logResponseData("Error: Failed to set recieveBufferSize");
					Log.debug(e);
				}
			}

			// All settings are applied before connect() because they configure the session it
			// opens.
			fileTransfer.connect();

			return fileTransfer;
		} catch (Exception e)
		{
			Log.debug(e);
			// errorMessage keeps the value from the last failure that had a message. A later
			// successful connect does not clear it.
			if (e.getMessage() != null)
			{
				errorMessage = e.getMessage();
				logResponseData(e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Make new connection with the Chilkat SFTP client: connect, log in with the profile's
	 * password and start the SFTP subsystem.
	 * 
	 * @return the client if good connection or null if not
	 */
	public CkSFtp connect(String profile, File taskLogFile, String header, boolean debug)
	{
		this.taskLogFile = taskLogFile; // if logging to a file
		loadProfileData(profile);
		logResponseData("Connecting to SSH2/SFTP-j Profile : " + profile);
		try
		{
			CkSFtp sftp = new CkSFtp();
			if (debug)
				sftp.put_DebugLogFilePath(Log.chilkatSftpDebugLog.getAbsolutePath());
			if (!sftp.Connect(host, Integer.parseInt(port)) || !sftp.AuthenticatePw(username, password)
					|| !sftp.InitializeSftp())
			{
				errorMessage = sftp.lastErrorText();
				logResponseData(errorMessage);
				sftp.Disconnect();
				return null;
			}
			if (debug)
				Log.log(Log.debug, "SFTP connected to " + host + ":" + port + " as " + username);
			return sftp;
		} catch (Exception e)
		{
			Log.debug(e);
			errorMessage = e.getMessage();
			logResponseData(errorMessage);
			return null;
		}
	}

	public StringBuffer getMessages()
	{
		return messages;
	}

	/**
	 * make a connection and return a ssh object
	 *
	 * @param profile String containing the name of the profile
	 * @param taskLogFile File to write log msgs to if logging to a file instead of sysout
	 * @param header String containing header
	 * @return the ssh object or null on error
	 */
	public Ssh connectSsh(String profile, File taskLogFile, String header)
	{
		try
		{
			this.taskLogFile = taskLogFile; // if logging to a file
			loadProfileData(profile);
			logResponseData("Connecting to SSH2/SFTP-j Profile : " + profile);

			SshParameters sshParams = getSshParameters();
			if (sshParams == null)
			{
				return null;
			}

			// The object is only constructed here, not connected. The caller opens the connection.
			return new Ssh(sshParams);
		} catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getMessage());
		}

		return null;
	}

	/**
	 * get parameters to make SSH connection
	 * 
	 * @return the ssh parameters
	 */
	private SshParameters getSshParameters()
	{
		try
		{

			SshParameters sshParams;

			// With a private key and second authentication, both password and key are passed.
			// Without second authentication, a non-empty key password is passed in the slot this
			// class otherwise fills with the account password.
			if (usePvtKey.equals("true"))
			{
				if (secondAuthentication.equals("true"))
				{
					if (pvtKeyPassword.length() == 0)
					{
						sshParams = new SshParameters(host,
								Integer.parseInt(port), username, password,
								new File(pvtKeyFile));
					} else
					{
						sshParams = new SshParameters(host,
								Integer.parseInt(port), username, password,
								new File(pvtKeyFile), pvtKeyPassword);
					}
				} else
				{ // no second authentication

					if (pvtKeyPassword.length() == 0)
					{
						sshParams = new SshParameters(host,
								Integer.parseInt(port), username, new File(
										pvtKeyFile));
					} else
					{
						sshParams = new SshParameters(host,
								Integer.parseInt(port), username, pvtKeyPassword,
								new File(pvtKeyFile));
					}
				}
			} else
			{
				// A port that is not a number throws here, and the method returns null.
				sshParams = new SshParameters(host, Integer.parseInt(port),
						username, password);
			}
			return sshParams;
		} catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getMessage());
			return null;
		}
	}

	/**
	 * get profile data from SSH_PROFILES_JSCAPE_FILEPATH.
	 * 
	 * @param profile profile
	 * 
	 */
	private void loadProfileData(String profile)
	{
		try
		{

			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			host = props.getProperty(profile + hostKey, "");
			host = GetVariables.parseVariables(host);
			port = props.getProperty(profile + portKey, "22");
			port = GetVariables.parseVariables(port);
			username = props.getProperty(profile + usernameKey, "");
			username = GetVariables.parseVariables(username);
			password = props.getProperty(profile + passwordKey, "");
			password = GetVariables.parseVariables(password);
			// Values that start with "***" are stored encoded and are decoded after variable
			// substitution. Other values are used as given.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);

			usePvtKey = props.getProperty(profile + usePvtKeyKey, "false");
			pvtKeyFile = props.getProperty(profile + pvtFileKey, "");
			pvtKeyFile = GetVariables.parseVariables(pvtKeyFile);
			pvtKeyPassword = props.getProperty(profile + pvtFilePasswordKey, "");
			pvtKeyPassword = GetVariables.parseVariables(pvtKeyPassword);
			if (pvtKeyPassword.startsWith("***"))
				pvtKeyPassword = PasswordEncDec.decodePassword(pvtKeyPassword);
			// This default is not "true", so a missing entry means key-only authentication.
			secondAuthentication = props.getProperty(profile
					+ secondAuthenticationKey, NO_SECOND_AUTHENTICATION);

			try
			{
				// The profile stores seconds. For example, the default 65 gives 65000 ms. A value
				// that cannot be parsed also falls back to 65000.
				timeout = Integer.parseInt(props.getProperty(profile
						+ timeoutKey, "65")) * 1000; // profile value is in seconds,
				// timeout is in ms
			} catch (Exception e)
			{
				timeout = 65000;
			}

			encoding = props.getProperty(profile + encodingKey, DEFAULT_ENCODING);

			// sendBufferSize
			try
			{
				sendBufferSize = Integer.parseInt(props.getProperty(profile
						+ sendBufferSizeKey, "0"));
			} catch (Exception e)
			{
				sendBufferSize = 0;
			}

			// recieveBufferSize
			try
			{
				recieveBufferSize = Integer
						.parseInt(props.getProperty(profile
								+ recieveBufferSizeKey, "0"));
			} catch (Exception e)
			{
				recieveBufferSize = 0;
			}

			firewall = props.getProperty(profile + firewallKey);
			// A missing entry, "null" and "none" all mean no firewall. Firewall fields are loaded
			// only for a real profile name.
			if ((firewall == null) || (firewall.equals("null"))
					|| (firewall.equals("none")))
			{
				firewall = "All.none";
			}

			if (!firewall.equals("All.none"))
			{
				Properties fireProps = UtilityMethods.loadProperties(
						Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
				fireHost = fireProps.getProperty(firewall + hostKey, "");
				fireUser = fireProps.getProperty(firewall + usernameKey, "");
				firePassword = fireProps.getProperty(firewall + passwordKey, "");
				if (firePassword.startsWith("***"))
					firePassword = PasswordEncDec.decodePassword(firePassword);

				fireType = fireProps.getProperty(firewall + firewallTypeKey, "");
				firePort = fireProps.getProperty(firewall + portKey, "");
				if ((fireType == null) || (fireType.equals("null")))
					fireType = "";
			} else
			{
				fireType = "";
			}

		} catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getMessage());
		}
	}

	/**
	 * Gets Host
	 * 
	 * @return host
	 */
	public String getHost()
	{
		return (host);
	}

	/**
	 * Gets the last logged message
	 * 
	 * @return message 
	 */
	public String getMessage()
	{
		return (message);
	}

	/**
	 * Gets the error message from the last failed connection
	 * 
	 * @return error message
	 */
	public String getErrorMessage()
	{
		return (errorMessage);
	}
}
