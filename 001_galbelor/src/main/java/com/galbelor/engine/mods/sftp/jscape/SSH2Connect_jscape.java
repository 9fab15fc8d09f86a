/*
 * Reads an SSH connection profile from a properties file, turns it into jscape SshParameters and
 * opens either a connected SFTP file transfer or an unconnected Ssh session for remote commands.
 * Both public entry points first call loadProfileData, which fills the instance fields, and then
 * getSshParameters, which reads them, so an instance holds the settings of the last profile
 * loaded. Errors in any step are logged to the global log and, when one was given, to the task log
 * file, and the entry point returns null instead of throwing.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferListener;
import com.jscape.filetransfer.SftpTransfer;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.File;
import java.util.Properties;

public class SSH2Connect_jscape {
	
	/**
	 * Connection settings, filled by loadProfileData from "<profile>_" keys and read by
	 * getSshParameters; if a later load fails part way, they keep their earlier values.
	 */
	String host;
	String port;
		
	String username;
	String password;
	String usePvtKey;
	String pvtKeyFile;
	String pvtKeyPassword;
	
	String firewall;
	String secondAuthentication;
	
	String fireHost;
	String fireUser;
	String firePassword;
	String fireType;
	String firePort;
		
	String defaults;
	String sshContext;
	String cipher;
	String mac;
	String compression;
	String keyExchange;
	String publicKey;
	String channelLimit;
	String packetLength;
	
	public static final String SOCKS5 				= "SOCKS5";
	public static final String SOCKS4 				= "SOCKS4";
	public static final String HTTP 				= "HTTP";
	
	public static final String PRIVATE_KEY 			= "PRIVATE_KEY";
	public static final String PASSWORD_BASED 		= "PASSWORD_BASED";
	public static final String NO_SECOND_AUTHENTICATION  = "NO_SECOND_AUTHENTICATION";
	
	SshListener 		listener;
	private FileTransfer fileTransfer;
	private File taskLogFile;
	
	/**
	 * Writes to the global output log and also to the task log only when connect or connectSsh was
	 * given one.
	 */
	void logResponseData(String message)	{
		Log.log(Log.out, message);
		if ( taskLogFile != null)
			Log.log(taskLogFile, message);
	}
	//----------------------------------------------------------------------------------------
	public FileTransfer connect(String profile, File taskLogFile, String header, FileTransferListener ftl, boolean debug) 	{
		
		// The task log is set before the profile loads so that load errors reach it too.
		this.taskLogFile = taskLogFile;
		loadProfileData(profile);

		logResponseData("Connecting to SSH2/SFTP-j Profile : " + profile);
		
		try {
			SshParameters sshParams = getSshParameters();
			if ( sshParams == null)
				return null;
						
			// The listener is attached before connect so that it also receives the connection
			// events.
			fileTransfer = new SftpTransfer(sshParams);
			if ( ftl != null)
				fileTransfer.addFileTransferListener(ftl);
			
			fileTransfer.setDebug(debug);
			
			// The connected transfer is also kept in the fileTransfer field; any exception from
			// building or connecting is logged and ends in the null return below.
			fileTransfer.connect();
						
			return fileTransfer;
		}	catch(Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
		}
		return null;
	}
	
	//---------------------------------------------------------------------------------------
	// for executing remote commands on host
	
	public Ssh connectSsh(String profile, File taskLogFile, String header) {
		Ssh ssh = null;
		try {
			this.taskLogFile = taskLogFile;
			loadProfileData(profile);

			logResponseData("Connecting to SSH2/SFTP-j Profile : " + profile);
			
				
			SshParameters sshParams = getSshParameters();
			if ( sshParams == null)
				return null;
			
			ssh = new Ssh(sshParams);			
			
			return ssh;
		}	catch(Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
		}
		
		return null;
	}
	//----------------------------------------------------------------------------------------
	private SshParameters getSshParameters()	{
		try {
			SshParameters sshParams = null;
			
			if ( usePvtKey.equals("true")) {
				if ( secondAuthentication.equals("true")) {
					if ( pvtKeyPassword.length() == 0)
						sshParams = new SshParameters( host, Integer.parseInt(port), username, password, new File(pvtKeyFile));
					else
						sshParams = new SshParameters( host, Integer.parseInt(port), username, password, new File(pvtKeyFile), pvtKeyPassword);
					
				}	else {
					if ( pvtKeyPassword.length() == 0)
						sshParams = new SshParameters( host, Integer.parseInt(port), username, new File(pvtKeyFile));
					else
						sshParams = new SshParameters( host, Integer.parseInt(port), username, null, new File(pvtKeyFile), pvtKeyPassword);					
				}
				
			}	else {
				sshParams = new SshParameters( host, Integer.parseInt(port), username, password );
			}
			
			return sshParams;
		}	catch(Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
		}
		
		return null;
	}
	//------------------------------------------------------------------------------------------
	private void loadProfileData(String profile)	{
		 
		try {
			// Every profile key has the form "<profile>_<name>"; absent keys fall back to the
			// defaults given in each call.
			Properties props  = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			
			sshContext 	= props.getProperty( profile + "_sshContext", "SSH2");
			
			host 		= props.getProperty( profile + "_host", "");
			host 		= GetVariables.parseVariables(host);
			
			port 		= props.getProperty( profile + "_port", "22");	
			port 		= GetVariables.parseVariables(port);
			
			username 	= props.getProperty( profile + "_username", "");
			username 	= GetVariables.parseVariables(username);
			
			password 	= props.getProperty( profile + "_password", "");		
			password 	= GetVariables.parseVariables(password);
			// The "***" prefix is checked after variable resolution, so a variable may itself hold
			// an encoded password.
			if ( password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			
			
			usePvtKey   = props.getProperty( profile + "_usePvtKey", "false");
			
			pvtKeyFile  = props.getProperty( profile + "_pvtKeyFile", "");	
			pvtKeyFile  = GetVariables.parseVariables(pvtKeyFile);
			
			pvtKeyPassword = props.getProperty( profile + "_pvtKeyPassword", "");
			pvtKeyPassword = GetVariables.parseVariables(pvtKeyPassword);
			if ( pvtKeyPassword.startsWith("***"))
				pvtKeyPassword = PasswordEncDec.decodePassword(pvtKeyPassword);
			
			
			secondAuthentication = props.getProperty( profile + "_secondAuthentication", NO_SECOND_AUTHENTICATION);
			
			// When "_sshDefaults" is present, the algorithm settings are read with no fallback, so
			// sshContext is overwritten and becomes null if its key is absent.
			defaults = props.getProperty( profile + "_sshDefaults");
			if ( defaults != null ) {		
				sshContext = props.getProperty( profile + "_sshContext");
				cipher = props.getProperty( profile + "_cipher");
				compression = props.getProperty( profile + "_compression");
				mac = props.getProperty( profile + "_mac");
				publicKey = props.getProperty( profile + "_publicKey");
				keyExchange = props.getProperty( profile + "_keyExchange");
				channelLimit = props.getProperty( profile + "_channelLimit");
				packetLength = props.getProperty( profile + "_packetLength");				
			}
			
			// check for firewall
			firewall = props.getProperty(profile + "_firewall");
			// null, the literal "null" and "none" all mean no firewall and are normalized to
			// "All.none", the one value tested below.
			if (  firewall == null || firewall.equals("null") || firewall.equals("none")) 
				firewall = "All.none";
			
			if ( !firewall.equals( "All.none")) {
				// Firewall settings come from a separate properties file, keyed
				// "<firewall>_<name>" by the firewall name from the profile.
				Properties fireProps = UtilityMethods.loadProperties(Paths.SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH, null);
				
				fireHost = fireProps.getProperty( firewall + "_host", "");
				fireUser = fireProps.getProperty( firewall + "_username", "");	
				firePassword = fireProps.getProperty( firewall + "_password", "");				
				
				if ( firePassword.startsWith("***"))
					firePassword = PasswordEncDec.decodePassword(firePassword);
				
				fireType = fireProps.getProperty( firewall + "_type", "");
				
				firePort = fireProps.getProperty( firewall + "_port", "");	
				// getProperty with a default never returns null here, so this check only catches
				// the literal string "null".
				if ( fireType == null || fireType.equals("null"))
					fireType = "";	
				
			}	else 
				fireType = "";	
		}	catch(Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
		}		
	}
	//------------------------------------------------------------------------------------------
	public String getHost() {
		return host;
	}
}
