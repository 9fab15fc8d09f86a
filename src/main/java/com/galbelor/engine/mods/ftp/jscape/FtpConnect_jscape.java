package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkFtp2Progress;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

/**
 * Connects and logs in a CkFtp2 client with a named profile of the FTP profiles file. The code
 * and message of the last step reached are kept for callers to report after a failure.
 */
public class FtpConnect_jscape {

	public static Object[] fireTypeItems = { "HTTP", "SOCKS5", "FTP" };

	private int code;
	private String message = "";
	private String listStyle = "";
	private String host = "";

	public CkFtp2 connect(String profile, File taskLogFile, String header, CkFtp2Progress listener, boolean debug) {
		if (header == null) {
			header = "";
		}
		log(header + Messages.getString("FtpConnect.connFtpProfMsg") + profile, taskLogFile);
		code = 1;
		try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);

			host = GetVariables.parseVariables(props.getProperty(profile + "_host", ""));
			String port = GetVariables.parseVariables(props.getProperty(profile + "_port", "21"));
			String user = GetVariables.parseVariables(props.getProperty(profile + "_username", ""));
			String password = GetVariables.parseVariables(props.getProperty(profile + "_password", ""));
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}
			// Older profiles store passive as true/false, newer ones as PASSIVE/ACTIVE
			String passive = props.getProperty(profile + "_passive", "PASSIVE");
			listStyle = props.getProperty(profile + "_listStyle", FtpDirectoryListParser_jscape.FULL_LISTING).trim();
			boolean useSsl = props.getProperty(profile + "_useSsl", "false").equals("true");
			String sslType = props.getProperty(profile + "_sslType", "EXPLICIT_TLS");
			String startupCommand = props.getProperty(profile + "_startupCommand", "");

			CkFtp2 ftp = new CkFtp2();
			ftp.put_Hostname(host);
			ftp.put_Port(Integer.parseInt(port.trim()));
			ftp.put_Username(user);
			ftp.put_Password(password);
			if (useSsl) {
				if (sslType.startsWith("IMPLICIT")) {
					ftp.put_Ssl(true);
				} else {
					ftp.put_AuthTls(true);
				}
			}
			ftp.put_Passive(!(passive.equalsIgnoreCase("ACTIVE") || passive.equalsIgnoreCase("false")));
			if (listener != null) {
				ftp.put_EventCallbackObject(listener);
			}
			if (debug) {
				Log.log(Log.debug, header + host + ":" + port + " user=" + user + " ssl=" + (useSsl ? sslType : "none") + " passive=" + passive);
			}

			code = 2;
			if (!ftp.Connect()) {
				message = Messages.getString("FtpConnect.logFailErrMsg") + ftp.lastErrorText();
				log(header + message, taskLogFile);
				return null;
			}
			code = 3;
			message = Messages.getString("FtpTask.defDirMsg") + ftp.getCurrentRemoteDir();
			log(header + message, taskLogFile);

			if (startupCommand.trim().length() > 0) {
				log(header + startupCommand, taskLogFile);
				String reply = ftp.sendCommand(GetVariables.parseVariables(startupCommand.trim()));
				message = reply == null ? ftp.lastErrorText() : reply.trim();
				log(header + message, taskLogFile);
			}
			code = 0;
			return ftp;
		} catch (Exception e) {
			Log.debug(e);
			message = e.getMessage();
			log(header + message, taskLogFile);
			return null;
		}
	}

	private void log(String msg, File taskLogFile) {
		Log.log(Log.out, msg);
		if (taskLogFile != null) {
			Log.log(taskLogFile, msg);
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getListStyle() {
		return listStyle;
	}

	public String getHost() {
		return host;
	}
}
