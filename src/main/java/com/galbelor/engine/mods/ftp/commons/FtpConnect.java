/*
 * Opens an FTP or FTPS control connection from a named profile. connect(profile) reads the
 * profile's settings from the FTP profiles properties file and expands variables in the host,
 * user, password and port. It looks up the referenced firewall entry in the firewall profiles
 * file, builds the client, and logs in either directly or through one of four firewall command
 * styles. It then sets the data timeout and passive mode and returns the client. Each call leaves
 * the public fields code, message, listStyle, host and serverType set, so callers can read the
 * stage reached, the last reply and the listing style afterwards.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpConnect {
	/**
	 * Stage reached by the last connect: 2 while opening the socket and 3 while logging in. When
	 * an exception makes connect return null, it keeps the stage that was set when the failure
	 * happened.
	 */
	public int code;
	/**
	 * Last reply or status text set by connect, which is also what the taskLogFile overload writes
	 * out.
	 */
	public String message;
	public String listStyle;
	/**
	 * Client built by the most recent connect call and replaced on each call.
	 */
	FTPClient ftp;
	public String host;
	public String serverType;
	public static final String lastProfileKey = "last_profile";
	public static final String profileKey =	"profile_";

	/**
	 * Suffixes appended to a profile or firewall name to form property keys, e.g. profile "work"
	 * plus hostKey gives "work_host".
	 */
	public static final String hostKey =	"_host";
	public static final String portKey =	"_port";
	public static final String usernameKey =	"_username";
	public static final String passwordKey =	"_password";
	public static final String serverTypeKey =	"_serverType";
	public static final String languageKey =	"_language";
	public static final String timezoneKey =	"_timezone";
	public static final String dateFormatKey =	"_dateFormat";
	public static final String accountKey =	"_account";
	public static final String listStyleKey =	"_listStyle";
	public static final String locDirKey =	"_locDir";
	public static final String remDirKey =	"_remDir";
	public static final String passiveKey =	"_passive";
	public static final String timeoutKey =	"_timeout";
	public static final String encodingKey =	"_encoding";
	public static final String asciiExtKey =	"_asciiExtensions";
	public static final String binaryExtKey =	"_binaryExtensions";
	public static final String DEFAULT_ENCODING =	"DEFAULT_ENCODING";
	public static Object[] fireTypeItems =	{"USER", "OPEN", "SITE","CUSTOM"};
	public static final String firewallTypeKey	= "_type";
	public static final String customCommandsKey	= "_customCommands";
	public static final String firewallKey	= "_firewall";

	/**
	 * Runs connect(profile), then appends its final message to the task log when a file is given.
	 * It returns null on failure, just as the single-argument form does.
	 */
	public FTPClient connect(String profile, File taskLogFile)
	{
		FTPClient client = connect(profile);
		if (taskLogFile != null)
		{
			Log.log(taskLogFile, message);
		}
		return client;
	}

	public String getMessages()
	{
		return message;
	}

	public int getCode()
	{
		return code;
	}

	public String getListStyle()
	{
		return listStyle;
	}

	public String getHost()
	{
		return host;
	}

	public FTPClient connect(String profile) 
	{

		// An exception later on leaves message untouched, so a failure before any reply still
		// leaves this notice readable.
		message	= Messages.getString("FtpConnect.connFtpProfMsg") + profile;
		Log.log(Log.out,message);
		try 
		{		
			Properties props= UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH,null);

			this.host	= props.getProperty(profile+hostKey,"");
			this.host	= GetVariables.parseVariables(this.host);
			String user	= props.getProperty(profile+usernameKey,"");
			user	= GetVariables.parseVariables(user);
			String password	= props.getProperty(profile+passwordKey,"");
			password	= GetVariables.parseVariables(password);
			//Decode the enc/dec password
			if(password.startsWith("***"))
			{
				// Only values prefixed with *** are treated as encoded; any other value is used as
				// typed.
				password=PasswordEncDec.decodePassword(password);
			}
			// Passive mode defaults to true when the key is absent; the accepted values are
			// checked after login.
			String passive	= props.getProperty(profile+passiveKey,"true");

			// A missing firewall key, or the literal strings null or none, all become All.none,
			// which later selects a direct connection.
			String firewall  = props.getProperty(profile+firewallKey, "All.none");
			if (firewall==null || firewall.equals("null") || firewall.equals("none"))
			{
				firewall	= "All.none";
			}


			// The port defaults to 21 and is parsed with Integer.parseInt, so a non-numeric value
			// throws and connect returns null.
			String port	= props.getProperty(profile+portKey,"21");
			port	= GetVariables.parseVariables(port);

			String account	= props.getProperty(profile+accountKey,"");


			// Trimmed so callers comparing it through getListStyle are not tripped by stray
			// spaces.
			this.listStyle	= props.getProperty(profile+listStyleKey,"");
			this.listStyle	= this.listStyle.trim();

			this.serverType	= props.getProperty(profile+serverTypeKey,"");

			// Timeout is in seconds, with 65 as the default.
			String timeout	= props.getProperty(profile+timeoutKey,"65");

			// Either the DEFAULT_ENCODING sentinel or a blank value leaves the client's control
			// encoding unchanged.
			String encoding	= props.getProperty(profile+encodingKey,DEFAULT_ENCODING);

			// Firewall keys use the firewall name as prefix; a name with no entries gets empty
			// strings.
			Properties fireProps		= UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH,null);
			String fireHost	= fireProps.getProperty(firewall+hostKey,"");
			String firePassword	= fireProps.getProperty(firewall+passwordKey,"");
			if(firePassword.startsWith("***"))
			{
				firePassword=PasswordEncDec.decodePassword(firePassword);
			}
			String fireType	= fireProps.getProperty(firewall+firewallTypeKey,"");
			fireType	= fireType.toUpperCase();
			String firePort	= fireProps.getProperty(firewall+portKey,"");
			String customCommands	= fireProps.getProperty(firewall+customCommandsKey,"");
			if(fireType==null)
			{
				fireType="";
			}
			// FTPS as the profile window stores it: _useSsl, _sslType EXPLICIT_/IMPLICIT_ TLS/SSL
			String sslType	= props.getProperty(profile+"_sslType","EXPLICIT_TLS");
			// _useSsl must be exactly "true". sslType picks the protocol by suffix and implicit
			// mode by prefix, e.g. IMPLICIT_SSL gives FTPSClient("SSL", true) and EXPLICIT_TLS
			// gives ("TLS", false).
			if(props.getProperty(profile+"_useSsl","false").equals("true"))
			{
				ftp=new FTPSClient(sslType.endsWith("SSL") ? "SSL" : "TLS", sslType.startsWith("IMPLICIT"));
			}
			else
			{
				ftp=new FTPClient();
			}
			if(!(encoding.equals(DEFAULT_ENCODING) || encoding.equals("")))
			{
				Log.log(Log.out,"Setting Encoding = "+encoding);
				ftp.setControlEncoding(encoding);
			}

			// serverType is passed as the FTPClientConfig system key, which governs how directory
			// listings are parsed.
			FTPClientConfig conf = new FTPClientConfig(this.serverType);
			ftp.configure(conf);

			// Connect using Firewall or No Firewall
			if (firewall.equalsIgnoreCase("All.none") || firewall.equalsIgnoreCase(Messages.getString("All.none")) || firewall.equalsIgnoreCase("none"))
			{
				// The direct path is also taken when the firewall name equals the localized
				// All.none text. code is raised before each step so getCode tells whether
				// connecting (2) or logging in (3) was under way.
				code=2;
				ftp.connect(this.host,Integer.parseInt(port));
				message = ftp.getReplyString();
				Log.log(Log.out,message);

				code=3;
				// A false result is recorded in message but does not return null; the client is
				// still returned, connected but not logged in.
				boolean connected=ftp.login(user,password,account);
				if(!connected)
				{
					message = Messages.getString("FtpConnect.logFailErrMsg")+ ftp.getReplyString();
					Log.log(Log.out,message);
				}
				else
				{
					message = ftp.getReplyString();
					Log.log(Log.out,message);
					// FTPS data channel protection as stored (_execProt: P, C, E or S)
					if(ftp instanceof FTPSClient)
					{
						((FTPSClient) ftp).execPBSZ(0);
						((FTPSClient) ftp).execPROT(props.getProperty(profile+"_execProt","P"));
					}
				}
			}
			else
			{
			// On firewall paths the socket goes to the firewall host and port, and the real host
			// is named inside the login commands. Replies are not checked, so message ends as the
			// last reply. With any type other than these four, no branch runs and the client is
			// returned unconnected.
			if(fireType.equalsIgnoreCase("USER"))
				{
					code=2;
					ftp.connect(fireHost,Integer.parseInt(firePort));
					message = ftp.getReplyString();
					Log.log(Log.out,ftp.getReplyString());

					code=3;
					// The proxy login form: user u and host h give "USER u@h", followed by the
					// password.
					String command="USER "+user + "@"+this.host;
					Log.log(Log.out,command);
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
					command="PASS "+password;
					//hide Password
					Log.log(Log.out,"PASS "+Messages.getString("FtpCommandTask.hiddenMsg"));
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);

				}
			else //Open
				if(fireType.equalsIgnoreCase("OPEN"))
				{
					code=2;
					ftp.connect(fireHost,Integer.parseInt(firePort));
					message = ftp.getReplyString();
					Log.log(Log.out,message);
					
					code=3;
					// OPEN names the target host first, and then USER and PASS are sent
					// separately.
					String command="OPEN "+this.host;
					Log.log(Log.out,command);
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
					command="USER "+user;
					Log.log(Log.out,command);
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
					command="PASS "+password;
					//hide password in Logs
					Log.log(Log.out,"PASS "+Messages.getString("FtpCommandTask.hiddenMsg"));
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
					
				}
				else //SITE
					if( fireType.equalsIgnoreCase("SITE"))
				{
					code=2;
					ftp.connect(fireHost,Integer.parseInt(firePort));
					message = ftp.getReplyString();
					Log.log(Log.out,message);
					
					code=3;
					// Same sequence as OPEN, but the target host is named with a SITE command.
					String command="SITE "+this.host;
					Log.log(Log.out,command);
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
					command="USER "+user;
					Log.log(Log.out,command);
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
					command="PASS "+password;
					Log.log(Log.out,"PASS "+Messages.getString("FtpCommandTask.hiddenMsg"));
					ftp.sendCommand(command);
					message = ftp.getReplyString();
					Log.log(Log.out, message);
				
				}
					else
						if(fireType.equalsIgnoreCase("CUSTOM"))
						{
							code=2;
							ftp.connect(fireHost,Integer.parseInt(firePort));
							message = ftp.getReplyString();
							Log.log(Log.out,message);
							
							code=3;
							// Each newline-separated line of the firewall's custom commands is
							// trimmed, variable-expanded and has $PASSWORD$ and $FIREPASSWORD$
							// replaced before sending. The log gets the line before substitution.
							ArrayList<?> al=UtilityMethods.getTokens(customCommands,"\n");
							String command="";
							for(int i=0;i<al.size();i++)
							{
								command=al.get(i).toString().trim();
								Log.log(Log.out,command);
								command	= GetVariables.parseVariables(command);
								command=UtilityMethods.replaceString(command,"$PASSWORD$",password);
								command=UtilityMethods.replaceString(command,"$FIREPASSWORD$",firePassword);
								ftp.sendCommand(command);
								message = ftp.getReplyString();
								Log.log(Log.out, message);
							}
						}
			}

			// now set data transfer timeout
			if (timeout.equals(""))
			{
				// A blank or zero timeout both fall back to 65 seconds; the value is seconds times
				// 1000, e.g. 30 becomes 30000 ms.
				timeout = "65";
			}
			int dataTimeout = Integer.parseInt(timeout) * 1000;
			if (dataTimeout == 0)
			{
				dataTimeout = 65 * 1000;
			}
			ftp.setDataTimeout(dataTimeout);

			// Passive mode is on for "true" (older profiles) and for PASSIVE or EPSV, as the profile
			// window stores it.
			if (passive.equals("true") || passive.equals("PASSIVE") || passive.equals("EPSV"))
			{
				// This runs after connect because FTPClient resets the data connection mode to
				// active when it connects.
				ftp.enterLocalPassiveMode();
			}
			
		}
		catch (Exception e)
		{
			// Any failure, such as a bad port number or a refused connection, logs the exception
			// text and returns null.
			Log.log(Log.out,e.getMessage());
			Log.debug(e);
			return null;
		}
		// Returned even when login failed, so callers must check the reply rather than only
		// testing for null.
		return ftp;
	}

}
