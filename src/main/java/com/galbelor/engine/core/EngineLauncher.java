package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Starts the engine process if it is not answering on its port, then polls once a second until it
 * answers or the wait limit passes.
 */
public class EngineLauncher extends Thread {
	public String status;
	public static String MAX_LAUNCH_WAIT_TIME_KEY = "MAX_LAUNCH_WAIT_TIME_KEY";

	private boolean started;
	public static boolean overideUnixLaunchCode = false;
	public static String unixLaunchCode;
	private static String propFileHeader = "SCHEDULER_SETTINGS";

	@Override
	public void run() {
		try {
			if (!isEngineRunning()) {
				launchEngine();
				int n = 0;
				// With the default 120 the loop exits once n exceeds 121, so the wait is roughly
				// two minutes plus connection attempts.
				while (!isEngineRunning()) {
					Thread.sleep(1000);
					if (n > getMaxLaunchWaitTime() + 1) {
						break;
					}
					n++;
				}
				if (!isEngineRunning()) {
					status = Messages.getString("EngineLauncher.faiStaEngErrMsg");
					Log.log(Log.act, status);
					this.setStarted(false);
					return;
				} else {
					status = Messages.getString("EngineLauncher.engStaMsg");
					Log.log(Log.act, status);
					this.setStarted(true);
					return;
				}
			} else {
				status = Messages.getString("EngineLauncher.engRunMsg");
				Log.log(Log.act, status);
				this.setStarted(true);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Sends one line as "password^message", using "***" when no stored password is longer than 3
	 * characters; true only means the connection and write succeeded.
	 */
	public static boolean sendEngineServerMsg(String msg) {
		try {
			String encryptedPwd = Engine.getEncryptedAdminPassword();
			if (encryptedPwd.length() > 3) {
				msg = PasswordEncDec.decodePassword(encryptedPwd) + "^" + msg;
			} else {
				msg = "***^" + msg;
			}
			Socket s = new Socket("localhost", Engine.getEnginePort());
			PrintStream ps = new PrintStream(s.getOutputStream());
			ps.println(msg);
			ps.flush();
			s.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the first reply line, or the shutdown message when the engine cannot be reached; a
	 * null from readLine is returned as is.
	 */
	public static String getEngineReply(String msg) {
		Socket s = null;
		PrintStream ps = null;
		InputStream is = null;
		BufferedReader br = null;
		try {
			String encryptedPwd = Engine.getEncryptedAdminPassword();
			if (encryptedPwd.length() > 3) {
				msg = PasswordEncDec.decodePassword(encryptedPwd) + "^" + msg;
			} else {
				msg = "***^" + msg;
			}
			s = new Socket("localhost", Engine.getEnginePort());

			ps = new PrintStream(s.getOutputStream());

			is = s.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));

			ps.println(msg);
			ps.flush();
			String reply = br.readLine();
			// These streams are closed again in finally; the second close of an already-closed
			// stream has no effect.
			is.close();
			br.close();
			ps.close();
			s.close();

			return reply;
		} catch (Exception e) {
			Log.debug(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// ignore
				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					// ignore
				}
			}
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return Messages.getString("EngineLauncher.engShutdownMsg");
	}

	public static String getEngineCommandline() {
		String command = "";
		try {
			String java_home = System.getProperty("java.home");
			String file_sep = File.separator;
			String java_exec = "java";
			// -Xrs keeps the JVM from handling OS signals such as logoff, so closing the user
			// session does not stop the engine.
			String startup_options = "-Xrs"; 
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("win") > -1) {
				java_exec = "javaw.exe";
			}
			if (os.indexOf("mac") > -1) {
				startup_options = "-Xrs -Dcom.apple.backgroundOnly=true";
			}
			String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;
			// Paths containing spaces are quoted so getArgumentArray keeps them as one argument.
			if (java_exe.indexOf(" ") > -1) {
				java_exe = "\"" + java_exe + "\"";
			}
			String main_class = "com.galbelor.engine.Engine";
			String classpath = getEngineClasspath();
			command = java_exe + " " + startup_options + " " + classpath + " " + main_class;
		} catch (Exception e) {
			Log.debug(e);
		}
		return command;
	}

	/**
	 * Builds "-cp" from ".", "bin", "help", every .jar file in the working directory and the
	 * running class path; if listing fails, a fixed jar list is used instead.
	 */
	public static String getEngineClasspath() {
		String path_sep = Paths.path_sep;
		try {
			String classpath = " -cp .";
			classpath += path_sep + "bin";
			classpath += path_sep + "help";
			File dir = new File(System.getProperty("user.dir"));
			File[] fileList = dir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isFile()) {
					if (fileList[i].getName().endsWith(".jar")) {
						classpath += path_sep + fileList[i].getName();
					}
				}
			}
			// The running program's own class path entries not listed yet, so that a start from a
			// build folder (classes and libraries outside the program folder) finds the same classes.
			String[] own = System.getProperty("java.class.path").split(path_sep);
			for (int i = 0; i < own.length; i++) {
				if (own[i].length() > 0 && (path_sep + classpath.substring(5) + path_sep).indexOf(path_sep + own[i] + path_sep) == -1) {
					classpath += path_sep + own[i];
				}
			}
			// A class path containing spaces is quoted so getArgumentArray keeps it as one argument.
			if (classpath.substring(5).indexOf(" ") > -1) {
				classpath = " -cp \"" + classpath.substring(5) + "\"";
			}
			return classpath;
		} catch (Exception e) {
			String classpath = " -cp .";
			classpath += path_sep + "help";
			classpath += path_sep + "jh.jar";
			classpath += path_sep + "mail.jar";
			classpath += path_sep + "net.jar";
			classpath += path_sep + "galbelor10.jar";
			Log.debug(e);
			return classpath;
		}
	}

	public static String getCommandline(String main_class, String args) {
		String command = "";
		try {
			String java_home = System.getProperty("java.home");
			String file_sep = File.separator;
			String java_exec = "java";
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("win") > -1) {
				java_exec = "javaw.exe";
			}
			String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;
			if (java_exe.indexOf(" ") > -1) {
				java_exe = "\"" + java_exe + "\"";
			}
			String classpath = getEngineClasspath();
			command = java_exe + " " + classpath + " " + main_class + " " + args;
		} catch (Exception e) {
			Log.debug(e);
		}
		return command;
	}

	/**
	 * Splits a command line into arguments: quoted segments become one argument with the quotes
	 * removed, and other text splits on single spaces, skipping empty pieces.
	 */
	public static String[] getArgumentArray(String command) {
		ArrayList<String> args = new ArrayList<String>();
		ArrayList<String> tokens = getParametersIncludingQuotes(command);
		try {
			for (int j = 0; j < tokens.size(); j++) {
				String token = tokens.get(j);
				if (token.startsWith("\"")) {
					String arg = token.substring(1, token.length() - 1);
					args.add(arg);
				} else {
					if (token.length() > 0) {
						String[] args2 = token.split(" ");
						for (int k = 0; k < args2.length; k++) {
							if (args2[k].length() > 0) {
								args.add(args2[k]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		String[] argArray = new String[args.size()];
		argArray = args.toArray(argArray);
		return argArray;
	}

	/**
	 * Returns text between quotes alternating with quoted tokens that still include their quotes,
	 * e.g. a "b c" d gives ["a ", "\"b c\"", " d"].
	 */
	public static ArrayList<String> getParametersIncludingQuotes(String rowString) {
		ArrayList<String> dataRow = new ArrayList<String>();
		String sep = "\"";
		try {
			String token = "";
			int pos = 0;
			int pos2 = 0;
			while ((pos = rowString.indexOf(sep, 0)) > -1) {
				token = rowString.substring(0, pos);
				dataRow.add(token);
				// With an unmatched quote, pos2 is -1 and substring throws; the pieces collected
				// so far are returned.
				pos2 = rowString.indexOf(sep, pos + 1);
				token = rowString.substring(pos, pos2 + 1);
				dataRow.add(token);
				rowString = rowString.substring(pos2 + 1);
			}
			dataRow.add(rowString);
			return dataRow;
		} catch (RuntimeException e) {
			Log.debug(e);
		}
		return dataRow;
	}

	/**
	 * Counts as running when a connection to the engine port succeeds; the reply is not read.
	 */
	public static boolean isEngineRunning() {
		return sendEngineServerMsg("CONFIRM_RUNNING");
	}

	public static void launchEngine() {

		try {
			String command = " ";
			String user_dir = System.getProperty("user.dir");
			String os = System.getProperty("os.name").toLowerCase();
			// On Unix-like systems a configured launch command can replace the generated java
			// command line.
			if (os.startsWith("win") || os.startsWith("mac")) {
				command = getEngineCommandline();
			} else {
				if (overideUnixLaunchCode && !unixLaunchCode.equals("")) {
					command = unixLaunchCode;
				} else {
					command = getEngineCommandline();
				}
			}
			Log.log(Log.act, Messages.getString("EngineLauncher.lauEngMsg") + command);
			File workingDir = new File(user_dir);
			String[] commandArray = getArgumentArray(command);
			Runtime.getRuntime().exec(commandArray, null, workingDir);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public static int getMaxLaunchWaitTime() {
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		String temp = props.getProperty(MAX_LAUNCH_WAIT_TIME_KEY, "120");
		return Integer.parseInt(temp);
	}

	public static void setMaxLaunchWaitTime(int waitTime) {
		Properties props = UtilityMethods.loadProperties(Paths.SCHEDULER_SETTINGS_FILEPATH);
		// Negative values are stored as their absolute value.
		props.put(MAX_LAUNCH_WAIT_TIME_KEY, Integer.toString(Math.abs(waitTime)));
		UtilityMethods.saveProperties(props, Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader);
	}

	public boolean isStarted() {
		return started;
	}

	private void setStarted(boolean started) {
		this.started = started;
	}
}
