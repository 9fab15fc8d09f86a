/*
 * Appends timestamped messages and exception stack traces to log files in the logs folder, and
 * stores the log settings as key-value pairs in a properties file. initialize should run first: it
 * rebuilds the file paths, creates the main files, applies the combine settings by pointing the
 * activity and debug File references at other files, and caches the line-format flags and size
 * limits. Each write through log or debug appends to the chosen file. Once that file exceeds the
 * maximum size, trimAndRotateLog cuts its oldest lines into a chain of numbered rotation files.
 * Every setting getter rereads the properties file on each call, and every setter rewrites it.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

public class Log {

	/**
	 * These paths are built once, when the class loads, from the logs folder value at that moment;
	 * initialize builds the first four again, so a folder path set later takes effect only after
	 * it runs.
	 */
	public static File sum = new File(Paths.LOGS_FOLDER
			+ File.separator + "summaryLog.jsd");
	public static File out = new File(Paths.LOGS_FOLDER
			+ File.separator + "outputLog.jsd");
	public static File act = new File(Paths.LOGS_FOLDER
			+ File.separator + "activityLog.jsd");
	public static File debug = new File(Paths.LOGS_FOLDER
			+ File.separator + "debugLog.jsd");
	public static File chilkatSftpDebugLog = new File(Paths.LOGS_FOLDER
			+ File.separator + "chilkatSftpDebugLog.jsd");
	public static File chilkatFtpDebugLog = new File(Paths.LOGS_FOLDER
			+ File.separator + "chilkatFtpDebugLog.jsd");
	private static String FONT_KEY = "Log.FONT";
	private static String MAX_LOG_SIZE_KEY = "Log.MAX_LOG_SIZE";
	private static String TRIM_LOG_SIZE_KEY = "Log.TRIM_LOG_SIZE";
	private static String FONT_SIZE_KEY = "Log.FONT_SIZE";
	private static String REFRESH_LOG_TIME_KEY = "Log.REFRESH_LOG_TIME";
	private static String INSERT_LINE_KEY = "Log.INSERT_LINE";
	private static String SAME_LINE_KEY = "Log.SAME_LINE";
	private static String COMBINE_OUT_ACT_KEY = "Log.COMBINE_OUT_ACT";
	private static String COMBINE_OUT_ERR_KEY = "Log.COMBINE_OUT_ERR";
	private static String COMBINE_ACT_ERR_KEY = "Log.COMBINE_ACT_ERR";
	private static String COMBINE_ALL_KEY = "Log.COMBINE_ALL";
	private static String DEL_TASK_LOG_KEY = "Log.DEL_TASK_LOG";
	private static String EMAIL_DEBUG_KEY = "Log.EMAIL_DEBUG";
	private static String DIR_LIST_DEBUG_KEY = "Log.DIR_LIST_DEBUG";
	private static String SYNC_DEBUG_KEY = "Log.SYNC_DEBUG";
	private static String VAR_DEBUG_KEY = "Log.VAR_DEBUG";
	private static String SCHED_DEBUG_KEY = "Log.SCHED_DEBUG";
	private static String ENABLE_STATS_KEY = "Log.ENABLE_STATS";
	private static String DATE_FORMAT_KEY = "Log.DATE_FORMAT";
	
	/**
	 * Cached by initialize from the settings file; when true, log writes an extra line separator
	 * before each entry.
	 */
	private static boolean insertLine = false;
	/**
	 * When false, the date and the message go on separate lines instead of being joined by five
	 * spaces.
	 */
	private static boolean sameLine = true;
	/**
	 * Percentage of lines cut from a log when it overflows; -1 means not yet read, so
	 * getTrimLogSize loads it on first use.
	 */
	private static int trimLogSize = -1;
	/**
	 * Last message written to the output or activity log, compared with each new message so that
	 * consecutive duplicates are dropped while logs are combined.
	 */
	private static String lastMessage = "";
	/**
	 * Set by initialize when any combine setting is on; it turns on the duplicate check in log.
	 */
	private static boolean consolidate = false;
	private static String propFileHeader = "LOG_SETTINGS";
	/**
	 * Size in bytes above which a log is trimmed; -1 means not yet read.
	 */
	private static int maxLogSize = -1;

	public static void initialize() {
		try {
			sum = new File(Paths.LOGS_FOLDER
					+ File.separator + "summaryLog.jsd");
			out = new File(Paths.LOGS_FOLDER
					+ File.separator + "outputLog.jsd");
			act = new File(Paths.LOGS_FOLDER
					+ File.separator + "activityLog.jsd");
			debug = new File(Paths.LOGS_FOLDER
					+ File.separator + "debugLog.jsd");
			
			// Creates the missing main log files; the debug file is created on its first write by
			// debug or log.
			if(!sum.exists()) sum.createNewFile();
			if(!out.exists()) out.createNewFile();
			if(!act.exists()) act.createNewFile();
			if(!out.exists()) act.createNewFile();
			
			// The combine settings are applied in this order, so later ones win: with both out-err
			// and act-err on, debug ends up sharing act's File, and combine-all overrides the
			// others by pointing both activity and debug at the output file.
			if(Log.isCombineOutAct()) {
				act = out;
				consolidate = true;
			}
			if(Log.isCombineOutErr()) {
				debug = out;
				consolidate = true;
			}
			if(Log.isCombineActErr()) {
				debug = act;
				consolidate = true;
			}
			if(Log.isCombineAll()) {
				act = out;
				debug = out;
				consolidate = true;
			}
			
			// Caching the format flags here means log does not reread the settings file on every
			// call; setter changes take effect only on the next initialize.
			insertLine = Log.isInsertLine();
			sameLine = Log.isSameLine();
			
			// Read directly rather than through the lazy getters, so a second initialize picks up
			// changed limits.
			maxLogSize = getStoredMaxLogSize();
			trimLogSize = getStoredTrimLogSize();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one formatted entry to the given file, then trims the file if it has grown too
	 * large. Synchronized on the class, so entries written through the synchronized methods here
	 * do not interleave.
	 */
	public synchronized static void log(File log, String s) {
		if(s ==  null) {
			// The recursive call passes a non-null message, so it ends after one level.
			Log.log(debug, "Error: null string");
			return;
		}
		if(s.trim().equals("")) return;
		if(s.trim().equals(Paths.line)) return;
		try {
			// Skip repeated messages to the output/activity logs when they are combined
			if(consolidate 
					&& lastMessage.equals(s)
					&& (log == out || log == act) ) {
				return;
			}
			// Only output and activity messages update the remembered message, so a debug entry
			// between two identical activity messages does not stop the second one from being
			// dropped.
			if(log == out || log == act) lastMessage = s;

			String line = Paths.line;
			String insertNewLine = "";
			String spacing = "     ";
			// Example with both defaults (insertLine false, sameLine true): the message "Copy
			// done" becomes the date string, five spaces, "Copy done", then the line separator.
			if(Log.insertLine) insertNewLine = line;
			if(!Log.sameLine) spacing = line;
			
			if(!log.exists()) log.createNewFile();
			s = insertNewLine + getDateString() + spacing + s + line;

			BufferedWriter bw = new BufferedWriter(new FileWriter(log.toString(), true));
			bw.write(s);
			bw.close();
			
			// Example: with the default maximum of 200000, a file that grows to 200010 bytes is
			// trimmed by getTrimLogSize percent of its lines, 50 by default.
			long len = log.length();
			long len1 = getMaxLogSize();
			if (len > len1) {
				Log.trimAndRotateLog(log, getTrimLogSize());
			}
		} catch (Exception e) {
			// On any failure, waits 200 ms and tries once more through log2, which writes without
			// the duplicate check or the size check; if that also fails, the entry is dropped
			// silently.
			try {
				Thread.sleep(200);
			} catch (Exception e1) {}
			log2(log, s);
		}
	}
	
	/**
	 * Fallback writer for log; every exception is swallowed, so it never throws back into log.
	 */
	private synchronized static void log2(File log, String s) {
		try {
			String line = Paths.line;
			String insertNewLine = "";
			String spacing = "     ";
			if(Log.insertLine) insertNewLine = line;
			if(!Log.sameLine) spacing = line;
			
			if(!log.exists()) log.createNewFile();
			s = insertNewLine + getDateString() + spacing + s + line;

			BufferedWriter bw = new BufferedWriter(new FileWriter(log.toString(), true));
			bw.write(s);
			bw.close();
		} catch (Exception e) {}
	}
	
	/**
	 * Writes the full stack trace of e to the current debug file, which may be the output or
	 * activity file when logs are combined, and trims that file the same way log does.
	 */
	public synchronized static void debug(Exception e) {
		try {
			String line = Paths.line;
			// This local StringWriter shadows the static out field inside this method, so code
			// added here that means the output log must use Log.out.
			StringWriter out = new StringWriter();
			e.printStackTrace(new PrintWriter(out));
			String error = getDateString()
					+ "     " 
					+ out.toString()
					+ line;
			String filePath = debug.getPath();
			File debugLogFile = new File(filePath);
			if (!debugLogFile.exists()) {
				debugLogFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, true));
			bw.write(error);
			bw.close();

			long len = debugLogFile.length();
			if (len > getMaxLogSize()) {
				Log.trimAndRotateLog(debugLogFile, getTrimLogSize());
			}
		} catch (Exception ioe) {
			try {
				Thread.sleep(200);
			} catch (Exception e1) {}
			// Retries once after 200 ms; debugLog2 puts the trace on the line after the date
			// instead of after five spaces, and skips the size check.
			debugLog2(e);
		}
	}
	
	private synchronized static void debugLog2(Exception e) {
		try {
			String line = Paths.line;
			StringWriter out = new StringWriter();
			e.printStackTrace(new PrintWriter(out));
			String error = getDateString()
					+ line 
					+ out.toString()
					+ line;
			String filePath = debug.getPath();
			File debugLogFile = new File(filePath);
			if (!debugLogFile.exists()) {
				debugLogFile.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, true));
			bw.write(error);
			bw.close();
		} catch (Exception e1) {}
	}

	/**
	 * Keeps the newest lines of the log and passes the oldest percentage of them to rotateLogs. It
	 * reads the file twice, first to count lines and then to split them, and rewrites every line
	 * ending as Paths.line. Any exception is swallowed, leaving the files as far as the steps got.
	 */
	public static void trimAndRotateLog(File log, int percentage) {
		try {
			if (percentage == 0)
				percentage = 5;
			String lineRead = "";
			StringBuffer sb = new StringBuffer();
			StringBuffer sb_old = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader(log));
			int n = 0;

			while ((lineRead = br.readLine()) != null) {
				n++;
			}
			br.close();
			br = new BufferedReader(new FileReader(log));

			// The first percentage of lines is moved to the rotated log, the rest is kept
			int mid = (n * percentage) / 100;
			n = 0;
			while ((lineRead = br.readLine()) != null) {
				n++;
				if (n > mid) {
					sb.append(lineRead);
					sb.append(Paths.line);
				} else {
					sb_old.append(lineRead);
					sb_old.append(Paths.line);				
				}
			}
			br.close();
			String s = new String(sb);
			String s_old = new String(sb_old);
			// The file is deleted, recreated and written without append, so afterwards it holds
			// only the kept lines.
			log.delete();
			log.createNewFile();
			BufferedWriter bw = new BufferedWriter(new FileWriter(log
					.toString()));
			bw.write(s);
			bw.close();
			rotateLogs(log, s_old);
		} catch (Exception e) {
		}
	}

	/**
	 * Shifts the numbered copies down one step, name_3 to name_4, name_2 to name_3 and name_1 to
	 * name_2, then writes the cut lines into a fresh name_1. Copying starts at the oldest end, so
	 * no file is overwritten before its content has moved on. Example: outputLog.jsd rotates into
	 * outputLog_1.jsd through outputLog_4.jsd in the same folder.
	 */
	private synchronized static void rotateLogs(File log, String s) {
		try {
			String ext = ".jsd";
			
			String logName = log.getName();
			// Files without the .jsd extension are not rotated, and the cut lines passed in are
			// not written anywhere.
			if (!logName.endsWith(ext)) {
				return;
			}
			String name = logName.substring(0, logName.length() - ext.length());

			File log4 = new File(log.getParent() + File.separator + name + "_4" + ext);
			// Clearing name_4 first discards the oldest rotated lines; missing intermediate files
			// are created empty so each copy has a source.
			log4.delete();
			log4.createNewFile();
			File log3 = new File(log.getParent() + File.separator + name + "_3" + ext);
			if (!log3.exists())
				log3.createNewFile();
			CopyOption[] options = new CopyOption[] { StandardCopyOption.REPLACE_EXISTING };
			Files.copy(log3.toPath(), log4.toPath(), options);
			log3.delete();

			File log2 = new File(log.getParent() + File.separator + name + "_2" + ext);
			if (!log2.exists())
				log2.createNewFile();
			Files.copy(log2.toPath(), log3.toPath(), options);
			log2.delete();

			File log1 = new File(log.getParent() + File.separator + name + "_1" + ext);
			if (!log1.exists())
				log1.createNewFile();
			Files.copy(log1.toPath(), log2.toPath(), options);
			log1.delete();

			log1.createNewFile();
			BufferedWriter bw = new BufferedWriter(new FileWriter(log1
					.toString()));
			bw.write(s);
			bw.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the timestamp for each entry. An empty or "default" format uses the platform's
	 * default date-time format; any other format is passed to GetVariables as a DATE:: variable,
	 * and a RuntimeException there falls back to the default format. getDateFormat rereads the
	 * settings file up to three times per entry.
	 */
	private static String getDateString() {
		try {
			String dateString = "";
			if(getDateFormat().equals("") || getDateFormat().equals("default")) {
				DateFormat df = DateFormat.getDateTimeInstance();
				Date date = new Date();
				dateString = df.format(date);
			} else {
				dateString = GetVariables.getValue("DATE::" + getDateFormat());
			}
			return dateString;
		} catch(RuntimeException e) {
			DateFormat df = DateFormat.getDateTimeInstance();
			Date date = new Date();
			return df.format(date);
		}
	}

	public static File getAct() {
		return act;
	}

	/**
	 * Replaces the activity target without changing consolidate, so the duplicate check keeps the
	 * state set by initialize.
	 */
	public static void setAct(File activityLogFile) {
		act = activityLogFile;
	}

	public static File getDebug() {
		return debug;
	}

	public static void setDebug(File debugLogFile) {
		debug = debugLogFile;
	}

	public static File getOut() {
		return out;
	}

	public static void setOut(File outputLogFile) {
		out = outputLogFile;
	}

	/**
	 * Each boolean getter reads the settings file again and parses it with the Boolean
	 * constructor, so only the text true, in any letter case, gives true; a missing key gives the
	 * default shown.
	 */
	public static boolean isCombineActErr() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(COMBINE_ACT_ERR_KEY, "false"));
	}

	/**
	 * Each setter loads the current settings, changes one key and passes the whole set back to
	 * saveProperties, so the other keys are written back as loaded.
	 */
	public static void setCombineActErr(boolean combineActErr) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(COMBINE_ACT_ERR_KEY, (new Boolean(combineActErr)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isCombineAll() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(COMBINE_ALL_KEY, "false"));
	}

	public static void setCombineAll(boolean combineAll) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(COMBINE_ALL_KEY, (new Boolean(combineAll)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isCombineOutAct() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(COMBINE_OUT_ACT_KEY, "false"));
	}

	public static void setCombineOutAct(boolean combineOutAct) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(COMBINE_OUT_ACT_KEY, (new Boolean(combineOutAct)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isCombineOutErr() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(COMBINE_OUT_ERR_KEY, "false"));
	}

	public static void setCombineOutErr(boolean combineOutErr) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(COMBINE_OUT_ERR_KEY, (new Boolean(combineOutErr)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isDelTaskLog() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(DEL_TASK_LOG_KEY, "false"));
	}

	public static void setDelTaskLog(boolean delTaskLog) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(DEL_TASK_LOG_KEY, (new Boolean(delTaskLog)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isDirListingDebug() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(DIR_LIST_DEBUG_KEY, "false"));
	}

	public static void setDirListingDebug(boolean dirListingDebug) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(DIR_LIST_DEBUG_KEY, (new Boolean(dirListingDebug)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isEmailDebug() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(EMAIL_DEBUG_KEY, "false"));
	}

	public static void setEmailDebug(boolean emailDebug) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(EMAIL_DEBUG_KEY, (new Boolean(emailDebug)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the stored value is not a whole number; the
	 * default is 11.
	 */
	public static int getFontSize() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		String temp = props.getProperty(FONT_SIZE_KEY, "11");
		return Integer.parseInt(temp);
	}

	public static void setFontSize(int fontSize) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(FONT_SIZE_KEY, Integer.toString(fontSize));
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	/**
	 * Returns the cached limit, reading the stored value only while the cache holds -1.
	 * setMaxLogSize writes only to the file, so the cache keeps the old limit until initialize
	 * runs again.
	 */
	public static final int getMaxLogSize() {
		if(maxLogSize == -1) {
			maxLogSize = getStoredMaxLogSize();
		}
		return maxLogSize;
	}
	
	public static int getStoredMaxLogSize() {
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// A missing key gives 200000 bytes; a non-numeric value makes Integer.parseInt throw.
		String temp = props.getProperty(MAX_LOG_SIZE_KEY, "200000");
		return Integer.parseInt(temp);
	}
	
	public static void setMaxLogSize(int maxLogSize) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(MAX_LOG_SIZE_KEY, Integer.toString(maxLogSize));
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}
	
	/**
	 * Same lazy caching as getMaxLogSize; setTrimLogSize does not refresh this cache either.
	 */
	public static final int getTrimLogSize() {
		if(trimLogSize == -1) {
			trimLogSize = getStoredTrimLogSize();
		}
		return trimLogSize;
	}

	public static int getStoredTrimLogSize() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// A missing key gives 50 percent; trimAndRotateLog turns a stored 0 into 5.
		String temp = props.getProperty(TRIM_LOG_SIZE_KEY, "50");
		return Integer.parseInt(temp);
	}

	public static void setTrimLogSize(int trimLogSize) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(TRIM_LOG_SIZE_KEY, Integer.toString(trimLogSize));
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static int getRefreshLogTime() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		String temp = props.getProperty(REFRESH_LOG_TIME_KEY, "60");
		return Integer.parseInt(temp);
	}

	public static void setRefreshLogTime(int refreshLogTime) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(REFRESH_LOG_TIME_KEY, Integer.toString(refreshLogTime));
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static String getFontType() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return props.getProperty(FONT_KEY, "Arial");
	}

	public static void setFontType(String fontType) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(FONT_KEY, fontType);
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isInsertLine() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(INSERT_LINE_KEY, "false"));
	}

	public static void setInsertLine(boolean insertLine) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(INSERT_LINE_KEY, (new Boolean(insertLine)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	/**
	 * Defaults to true, as only ENABLE_STATS does among the other flags, so entries stay on one
	 * line when the key is absent.
	 */
	public static boolean isSameLine() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(SAME_LINE_KEY, "true"));
	}

	public static void setSameLine(boolean sameLine) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(SAME_LINE_KEY, (new Boolean(sameLine)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isSchedDebug() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(SCHED_DEBUG_KEY, "false"));
	}

	public static void setSchedDebug(boolean schedDebug) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(SCHED_DEBUG_KEY, (new Boolean(schedDebug)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isSyncDebug() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(SYNC_DEBUG_KEY, "false"));
	}

	public static void setSyncDebug(boolean syncDebug) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(SYNC_DEBUG_KEY, (new Boolean(syncDebug)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isVarDebug() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return new Boolean(props.getProperty(VAR_DEBUG_KEY, "false"));
	}

	public static void setVarDebug(boolean varDebug) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(VAR_DEBUG_KEY, (new Boolean(varDebug)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	/**
	 * The default "default" is treated by getDateString the same as an empty value.
	 */
	public static String getDateFormat() {
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		return props.getProperty(DATE_FORMAT_KEY, "default");
	}

	/**
	 * The text is stored as is; getDateString rereads it for each entry, so the new format applies
	 * from the next entry without initialize.
	 */
	public static void setDateFormat(String text) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(DATE_FORMAT_KEY, text);
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

	public static boolean isStatsEnabled() {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// Defaults to true when the key is absent.
		return new Boolean(props.getProperty(ENABLE_STATS_KEY, "true"));
	}

	public static void setStatsEnabled(boolean selected) {
		Properties props = UtilityMethods
				.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(ENABLE_STATS_KEY, (new Boolean(selected)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH,
				propFileHeader);
	}

}
