package com.galbelor.engine;

import com.galbelor.engine.core.EngineServer;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Engine process entry point and the store for engine settings (port, time zone, language,
 * instance count, admin password), each read from or written to a properties file on every call.
 */
public class Engine {
	private static final String version = "11.08";

	public static final int EOLyear = 2019;
	public static final int EOVyear = 2017;
	
	private static int ENGINE_PORT = -1;
	private static final String ENGINE_PORT_KEY = "ENGINE_PORT";
	private static String TIME_ZONE = "default";
	private static final String TIME_ZONE_KEY = "TIME_ZONE"; // TIME_ZONE
	private static String LANGUAGE = "english";
	private static final String LANGUAGE_KEY = "LANGUAGE";

	private static final String INSTANCE_KEY = "INSTANCE"; // INSTANCE
	private static final String propFileHeader = "ENGINE_SETTINGS";

	public static String ADMIN_PASSWORD_KEY = "ADMIN_PASSWORD";
	public static String propFileHeaderPass = "PASSWORD_SETTINGS";
	
	
	// Languages
	public static final String EN = "english";
	public static final String DE = "german";
	public static final String JA = "japanese";
	public static final String FR = "french";
	public static final String IT = "italian";
	public static final String NL = "dutch";
	public static final String ES = "spanish";
	public static final String SV = "swedish";
	public static final String RU = "russian";
	public static final String ZH = "chinese";
	public static final String KO = "korean";
	public static final String PT = "portuguese";

	public static final Object[] LANGUAGES = { EN, DE, JA, FR, IT, NL, ES, SV, RU, ZH, KO, PT };

	public static String startupTasksKey = "STARTUP_TASKS"; // String
	

	public static void main(String[] args) {
		try {
			Log.initialize();
			// The instance counter is read, incremented and written back before anything else, so
			// the startup message below reports this run's number (0 stored gives 1).
			int instance = getInstance();
			instance++;
			setInstance(instance);
			// A stored port outside 1100..3000 is replaced by the per-program default for this run
			// only; the out-of-range value stays in the settings file.
			ENGINE_PORT = getStoredEnginePort();
			if (ENGINE_PORT > 3000 || ENGINE_PORT < 1100) {
				ENGINE_PORT = getDefaultEnginePort();
			}
			// Locale and time zone are set before scheduling and before the server starts, so
			// everything created afterwards sees the configured defaults.
			resetApplicationLocale();
			resetApplicationTimeZone();
			String s = Messages.getString("Engine.engineStartedMsg") + " = "
					+ Integer.toString(getInstance()) + " , Engine program = " + Programs.getProgram();
			Log.log(Log.act, s);
			// Schedules are registered before the server starts listening, and startup tasks run
			// only after the server has started.
			Schedule.scheduleAll();
			new com.galbelor.engine.core.ScheduleValidator().startTimer();
			EngineServer es = new EngineServer();
			es.start();
			runStartupTasks();
			// The hook is added last, so a failure anywhere above skips it and no shutdown line is
			// logged.
			addShutdownHook();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Logs memory figures in whole megabytes (1048576 bytes) at JVM shutdown; used memory is total
	 * minus free, both already rounded down.
	 */
	private static void addShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				int mb = 1048576;

				Runtime runtime = Runtime.getRuntime();
				Long freeMemory = runtime.freeMemory() / mb;
				Long availableMemory = runtime.totalMemory() / mb;
				String mem = "Free Memory: " + Long.toString(freeMemory);
				mem += "MB, Total Available Memory:" + Long.toString(availableMemory);
				mem += "MB, Used Memory:" + Long.toString((availableMemory - freeMemory));
				mem += "MB, Max Available Memory:" + Long.toString(runtime.maxMemory() / mb) + "MB";
				
				Log.log(Log.act, "Engine Shutdownhook: Engine shut down.  Memory Usage statistics : " + mem);
			}
		});

	}

	/**
	 * Runs each comma-separated task title under STARTUP_TASKS without waiting for it; an empty
	 * value runs nothing.
	 */
	private static void runStartupTasks() {
		try {
			Properties props = UtilityMethods
					.loadProperties(Paths.STARTUP_TASKS_SETTINGS_FILEPATH, null);
			// When the settings cannot be loaded, an empty file is created and no tasks run on
			// this start.
			if (props == null) {
				File f = new File(Paths.STARTUP_TASKS_SETTINGS_FILEPATH);
				if (!f.exists()) {
					f.createNewFile();
				}
				return;
			}

			String tasks = props.getProperty(startupTasksKey, "");
			StringTokenizer st = new StringTokenizer(tasks, ",");
			while (st.hasMoreTokens()) {
				String taskTitle = st.nextToken();
				Log.log(Log.act, "Running Startup Task: " + taskTitle);
				new RunTask().runTaskNoWait(taskTitle);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Maps the configured language name to a two-letter locale and makes it the JVM default; an
	 * unknown name falls back to "en".
	 */
	public static void resetApplicationLocale() {
		try {
			Locale currentLocale = Locale.getDefault();
			Log.log(Log.act, "System default LANGUAGE = " + currentLocale.getDisplayLanguage());
			currentLocale = new Locale(getLocaleFromLanguage(Engine.getLanguage()));
			Log.log(Log.act, "Setting Engine LANGUAGE = " + currentLocale.getDisplayLanguage());
			Locale.setDefault(currentLocale);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * "default" keeps the JVM time zone; any other value replaces it.
	 */
	public static void resetApplicationTimeZone() {
		try {
			TimeZone tz = TimeZone.getDefault();
			Log.log(Log.act, Messages.getString("Engine.defTimeZoneMsg") + " = "
					+ tz.getDisplayName(true, TimeZone.LONG) + " - " + tz.getID());
			TIME_ZONE = Engine.getTimeZone();
			if (!TIME_ZONE.equals("default")) {
				// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a mistyped
				// ID silently selects GMT.
				TimeZone tz1 = TimeZone.getTimeZone(TIME_ZONE);
				TimeZone.setDefault(tz1);
				Log.log(Log.act, Messages.getString("Engine.settAppTimeZoneMsg") + " = "
						+ tz1.getDisplayName(true, TimeZone.LONG) + " - " + tz1.getID());
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * The -1 sentinel means no port has been read yet; getStoredEnginePort sets ENGINE_PORT
	 * itself, so its return value is not needed here.
	 */
	public static int getEnginePort() {
		if (ENGINE_PORT == -1) {
			getStoredEnginePort();
		}
		return ENGINE_PORT;
	}

	/**
	 * A missing key writes the per-program default back to the file, so later reads find it; a
	 * non-numeric value throws NumberFormatException.
	 */
	private static int getStoredEnginePort() {
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
		String temp = props.getProperty(ENGINE_PORT_KEY);
		if (temp != null) {
			ENGINE_PORT = Integer.parseInt(temp);
		} else {
			ENGINE_PORT = getDefaultEnginePort();
			setEnginePort(ENGINE_PORT);
		}
		return ENGINE_PORT;
	}

	public static void setEnginePort(int enginePort) {
		ENGINE_PORT = enginePort;
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
		props.put(ENGINE_PORT_KEY, Integer.toString(ENGINE_PORT));
		UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
	}

	/**
	 * Rereads the file on every call and caches the result in TIME_ZONE.
	 */
	public static String getTimeZone() {
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
		TIME_ZONE = props.getProperty(TIME_ZONE_KEY, "default");
		return TIME_ZONE;
	}

	public static void setTimeZone(String timeZone) {
		TIME_ZONE = timeZone;
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
		props.put(TIME_ZONE_KEY, TIME_ZONE); // TIME_ZONE
		UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
	}

	/**
	 * A missing file, unreadable properties or a missing key all persist and return English; any
	 * exception returns English without saving.
	 */
	public static String getLanguage() {
		try {
			File f = new File(Paths.ENGINE_SETTINGS_FILEPATH);
			if (!f.exists()) {
				setLanguage(EN);
				return EN;
			}
			Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
			if (props == null) {
				setLanguage(EN);
				return EN;
			}
			LANGUAGE = props.getProperty(LANGUAGE_KEY);
			if (LANGUAGE == null) {
				LANGUAGE = EN;
				setLanguage(EN);
			}

			return LANGUAGE;
		} catch (Exception e) {
			return EN;
		}
	}

	public static void setLanguage(String language) {
		LANGUAGE = language;
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
		if (props == null) {
			props = new Properties();
		}
		props.put(LANGUAGE_KEY, LANGUAGE);
		UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
	}

	/**
	 * Language names must match the constants exactly (case-sensitive); "english" and anything
	 * unlisted give "en".
	 */
	public static String getLocaleFromLanguage(String language) {
		String locale = "en";
		if (language.equals(FR)) {
			locale = "fr";
		} else if (language.equals(DE)) {
			locale = "de";
		} else if (language.equals(ES)) {
			locale = "es";
		} else if (language.equals(JA)) {
			locale = "ja";
		} else if (language.equals(KO)) {
			locale = "ko";
		} else if (language.equals(NL)) {
			locale = "nl";
		} else if (language.equals(IT)) {
			locale = "it";
		} else if (language.equals(PT)) {
			locale = "pt";
		} else if (language.equals(ZH)) {
			locale = "zh";
		} else if (language.equals(RU)) {
			locale = "ru";
		} else if (language.equals(SV)) {
			locale = "sv";
		} else {
			locale = "en";
		}
		return locale;
	}

	/**
	 * A missing key counts as 0; a non-numeric value throws.
	 */
	public static int getInstance() {
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_INSTANCE_FILEPATH);
		String temp = props.getProperty(INSTANCE_KEY, "0"); // INSTANCE
		return Integer.parseInt(temp);
	}

	public static void setInstance(int instance) {
		Properties props = UtilityMethods.loadProperties(Paths.ENGINE_INSTANCE_FILEPATH);
		props.put(INSTANCE_KEY, Integer.toString(instance));
		UtilityMethods.saveProperties(props, Paths.ENGINE_INSTANCE_FILEPATH, "Engine Instance");
	}

	public final static String getVersion() {
		return version;
	}

	public static String getEncryptedAdminPassword() {
		Properties props = UtilityMethods.loadProperties(Paths.PASSWORDS_SETTINGS_FILEPATH);
		return props.getProperty(ADMIN_PASSWORD_KEY, "");
	}

	public static void setEncryptedAdminPassword(String password) {
		Properties props = UtilityMethods.loadProperties(Paths.PASSWORDS_SETTINGS_FILEPATH);
		props.put(ADMIN_PASSWORD_KEY, password);
		UtilityMethods.saveProperties(props, Paths.PASSWORDS_SETTINGS_FILEPATH, propFileHeaderPass);
	}

	/**
	 * Ports 2002..2009 per program name; an unknown program gets 2007, and 2002 is the initial
	 * value as well as Automize's.
	 */
	private static int getDefaultEnginePort() {
		String program = Programs.getProgram();
		int port = 2002;
		if (program.equals("Automize")) {
			port = 2002;
		} else if (program.equals("AbleFtp")) {
			port = 2003;
		} else if (program.equals("JaSFtp")) {
			port = 2004;
		} else if (program.equals("AutoKrypt")) {
			port = 2005;
		} else if (program.equals("JaBack")) {
			port = 2006;
		} else if (program.equals("ZipKrypt")) {
			port = 2009;
		} else {
			port = 2007;
		}

		return port;
	}
	
	/**
	 * Calendar.MONTH is zero-based, so month > 5 means July or later.
	 */
	public static void checkEOLandEOV() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		
		if(year >= Engine.EOVyear && month > 5) {
			Log.log(Log.act, "New version scheduled release: " + Integer.toString(Engine.EOVyear) + ".  Please check our website and upgrade to the latest version if available.");
		}
		if(year == Engine.EOLyear) {
			Log.log(Log.act, "This versions End of Life is approaching.  Please upgrade to the latest version");
		} else if (year > Engine.EOLyear) {
			Log.log(Log.act, "This versions End of Life has been reached.  Please upgrade to the latest version");
		}
	}
}
