package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs GnuPG (gpg) commands as external processes and collects what they print. The settings
 * (shell command, passphrase method, command time) are those of the key store settings file.
 */
public class GnuPGBroker {

	/** Lines that the last command wrote to standard out and standard error. */
	public Vector<String> replies = new Vector<String>();
	public Vector<String> errors = new Vector<String>();

	/** The same output as one text each, lines joined with the line separator. */
	public String output = "";
	public String error = "";

	/**
	 * Runs the command and waits for it to end, at most the given number of seconds. The command
	 * is split at spaces; text in double quotes stays one argument. Returns the exit code of the
	 * process, or 1 when it could not be run or did not end in time (it is then stopped).
	 */
	public int command(String command, int seconds) {
		replies = new Vector<String>();
		errors = new Vector<String>();
		try {
			Process p = new ProcessBuilder(splitCommand(command)).start();
			p.getOutputStream().close();
			Thread outReader = reader(p.getInputStream(), replies);
			Thread errReader = reader(p.getErrorStream(), errors);
			int exitCode;
			if (p.waitFor(seconds, TimeUnit.SECONDS)) {
				exitCode = p.exitValue();
			} else {
				p.destroyForcibly();
				errors.add("Command did not end within " + seconds + " seconds: " + command);
				exitCode = 1;
			}
			outReader.join(5000);
			errReader.join(5000);
			output = join(replies);
			error = join(errors);
			return exitCode;
		} catch (Exception e) {
			Log.debug(e);
			errors.add(e.toString());
			output = join(replies);
			error = join(errors);
			return 1;
		}
	}

	private static Thread reader(final InputStream in, final Vector<String> lines) {
		Thread t = new Thread() {
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = br.readLine()) != null)
						lines.add(line);
					br.close();
				} catch (Exception e) {
					Log.debug(e);
				}
			}
		};
		t.start();
		return t;
	}

	private static String join(Vector<String> lines) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0)
				sb.append(Paths.line);
			sb.append(lines.get(i));
		}
		return sb.toString();
	}

	private static Vector<String> splitCommand(String command) {
		Vector<String> args = new Vector<String>();
		StringBuffer current = new StringBuffer();
		boolean quoted = false;
		boolean inToken = false;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				inToken = true;
			} else if (c == ' ' && !quoted) {
				if (inToken)
					args.add(current.toString());
				current = new StringBuffer();
				inToken = false;
			} else {
				current.append(c);
				inToken = true;
			}
		}
		if (inToken)
			args.add(current.toString());
		return args;
	}

	private static Properties getSettings() {
		Properties props = UtilityMethods.loadProperties(Paths.KEYSTORE_SETTINGS_FILEPATH, null);
		if (props == null)
			props = new Properties();
		return props;
	}

	/** PASSPHRASE_FILE (default) or PASSPHRASE_SYSTEM_IN. */
	public static String getPasswordMethod() {
		return getSettings().getProperty("PASSPHRASE_METHOD", "PASSPHRASE_FILE");
	}

	/** The stored shell command, else the one of this system (cmd /c, bash or sh -c). */
	public static String getShellCommand() {
		String os = System.getProperty("os.name").toLowerCase();
		String shellCommand = "sh -c";
		if (os.equals("windows 95") || os.equals("windows 98") || os.equals("windows me"))
			shellCommand = "command.com /c";
		else if (os.startsWith("windows"))
			shellCommand = "cmd /c";
		else if (os.startsWith("lin"))
			shellCommand = "bash";
		String stored = getSettings().getProperty("SHELL_COMMAND", "");
		return stored.length() > 0 ? stored : shellCommand;
	}

	/** The time in seconds that a gpg command may take, 300 unless set. */
	public static int getCommandTime() {
		try {
			return Integer.parseInt(getSettings().getProperty("COMMAND_TIME", "300").trim());
		} catch (Exception e) {
			return 300;
		}
	}

	/** The gpg program in the program's gnupg folder when it is there, else gpg on the path. */
	public static String getGpgPath() {
		File gpg = new File(Paths.GNUPG_FOLDER, "gpg");
		File gpgExe = new File(Paths.GNUPG_FOLDER, "gpg.exe");
		if (gpgExe.isFile())
			return gpgExe.getAbsolutePath();
		if (gpg.isFile())
			return gpg.getAbsolutePath();
		return "gpg";
	}

	/** A path (or identity) in double quotes, as one argument of a command line. */
	public static String processPath(String path) {
		if (path.startsWith("\"") && path.endsWith("\"") && path.length() > 1)
			return path;
		return "\"" + path + "\"";
	}
}
