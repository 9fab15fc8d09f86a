/*
 * Computes, once at class load, the folder and file locations the engine reads, and creates the
 * data folders on disk. Static initializers run top to bottom. The Android block first rewrites
 * the base folders, each folder constant is then built from them, and the static block after it
 * creates that folder with mkdirs. The file-path constants are joined last. Relative values such
 * as the default data folder resolve against the process working directory. One path asks Programs
 * for the program name, so loading this class also reads the engine settings file.
 */
package com.galbelor.engine.core;

import java.io.File;

public class Paths{
	public static final String JAVA_RUNTIME_NAME = System.getProperty("java.runtime.name");
	public static final String JAVA_VENDOR = System.getProperty("java.vendor");
	/**
	 * Not final, because the Android branch below replaces it and the three folders after it;
	 * every later initializer reads whichever value is in place when it runs.
	 */
	public static String MAIN_FOLDER = System.getProperty("user.dir");
	public static String USER_HOME_DIR = System.getProperty("user.home");
	public static String DATA_FOLDER = "data";
	public static String IMAGES_FOLDER = "images";
	public static String HELP_FOLDER = "help";
	/**
	 * Scratch handle reused by each static block to test and create one folder; it holds no
	 * meaningful value once loading ends.
	 */
	static File temp;
	static {
		// Android is detected by a case-insensitive match on either the runtime name or the vendor
		// property.
		if (JAVA_RUNTIME_NAME.toLowerCase().contains("android") || JAVA_VENDOR.toLowerCase().contains("android")){
			// on Android the app folder is the parent of the temp folder
			String tempFolder = System.getProperty("java.io.tmpdir");
			// Example: a temp folder of /app/cache gives a main folder of /app, data in
			// /app/files/data and images in /app/images.
			MAIN_FOLDER = new File(tempFolder).getParent();
			USER_HOME_DIR = MAIN_FOLDER;
			// Unlike images and help, the data folder gets an extra files level beneath the main
			// folder.
			DATA_FOLDER = MAIN_FOLDER+"/files/data";
			IMAGES_FOLDER = MAIN_FOLDER+"/"+IMAGES_FOLDER;
			HELP_FOLDER = MAIN_FOLDER+"/"+HELP_FOLDER;
		}
		// mkdirs also creates any missing parent folders; the exists check skips the call when the
		// folder is already there.
		temp = new File(DATA_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	/**
	 * Each folder constant is initialized before the static block that follows it, which is why
	 * that block can read it, so a block must stay below its field.
	 */
	public static final String SETTINGS_FOLDER = DATA_FOLDER+File.separator+"settings";
	static {
		temp = new File(SETTINGS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String TASKS_FOLDER = DATA_FOLDER+File.separator+"tasks";
	static {
		temp = new File(TASKS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String SCHEDULES_FOLDER = DATA_FOLDER+File.separator+"schedules";
	static {
		temp = new File(SCHEDULES_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String LOGS_FOLDER = DATA_FOLDER+File.separator+"logs";
	static {
		temp = new File(LOGS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String TASKLOGS_FOLDER = DATA_FOLDER+File.separator+"tasklogs";
	static {
		temp = new File(TASKLOGS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String VARIABLES_FOLDER = DATA_FOLDER+File.separator+"variables";
	static {
		temp = new File(VARIABLES_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String FTPLOGS_FOLDER = DATA_FOLDER+File.separator+"ftplogs";
	static {
		temp = new File(FTPLOGS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String ENCRYPTLOGS_FOLDER = DATA_FOLDER+File.separator+"encryptlogs";
	static {
		temp = new File(ENCRYPTLOGS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	public static final String SCRIPTS_FOLDER = DATA_FOLDER+File.separator+"scripts";
	static {
		temp = new File(SCRIPTS_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	/**
	 * Unlike the folders above, the temp folder sits directly under the main folder rather than
	 * under data.
	 */
	public static final String TEMP_FOLDER = MAIN_FOLDER+File.separator+"temp";
	static {
		temp = new File(TEMP_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}
	/**
	 * From here on the constants are only composed paths; no file is created for them.
	 */
	public static final String ENGINE_SETTINGS_FILEPATH = MAIN_FOLDER+File.separator+"engineSettings.jsd";
	public static final String ENGINE_INSTANCE_FILEPATH = MAIN_FOLDER+File.separator+"engineInstance.jsd";
	/**
	 * Must stay below ENGINE_SETTINGS_FILEPATH and MAIN_FOLDER, because Programs.getProgram reads
	 * both while this class is still initializing and would otherwise see null. The program name
	 * needs at least three characters or substring throws during class loading; for Automize the
	 * suffix is Aut, giving .userCfgIni11Aut in the user home folder.
	 */
	public static final String EXPIRY_SETTINGS_FILEPATH = USER_HOME_DIR+File.separator+".userCfgIni11"+Programs.getProgram().substring(0,3);
	public static final String REGISTRATION_SETTINGS_FILEPATH = MAIN_FOLDER+File.separator+"userSettings.jsd";
	public static final String ENCRYPT_PASSWORDS_SETTINGS_FILEPATH = MAIN_FOLDER+File.separator+"encPwd.jsd";
	/**
	 * Settings files live in the settings subfolder created above, so their parent folder already
	 * exists when they are written.
	 */
	public static final String SCHEDULER_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"schedulerSettings.jsd";
	public static final String TASK_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"taskSettings.jsd";
	public static final String EXTERNAL_PROCESS_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"externalProcessSettings.jsd";
	public static final String FRONT_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"frontPanel.jsd";
	public static final String LOG_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"logSettings.jsd";;
	public static final String USER_VARIABLES_FILEPATH = VARIABLES_FOLDER+File.separator+"userVariables.jsd";;
	public static final String SCHEDULE_PANE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"schedulePane.jsd";
	public static final String TASK_PANE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"taskPane.jsd";
	public static final String TASK_SEQUENCE_PANE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"taskSequencePane.jsd";
	public static final String SYNCHRONIZE_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"synchronizeProfiles.jsd";
	public static final String EMAIL_SERVER_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"emailServerProfiles.jsd";
	public static final String EMAIL_NOTIFY_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"emailNotifyProfiles.jsd";
	public static final String FTP_PROFILES_JSCAPE_FILEPATH = SETTINGS_FOLDER+File.separator+"ftpProfiles-j.jsd";
	public static final String FTP_FIREWALL_PROFILES_JSCAPE_FILEPATH = SETTINGS_FOLDER+File.separator+"ftpFirewallProfiles-j.jsd";
	public static final String FTP_PANEL_SETTINGS_JSCAPE_FILEPATH = SETTINGS_FOLDER+File.separator+"ftpPanel-j.jsd";
	public static final String FTP_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"ftpProfiles.jsd";
	public static final String FTP_FIREWALL_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"ftpFirewallProfiles.jsd";
	public static final String FTP_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"ftpPanel.jsd";
	public static final String SFTP_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"sftpPanel.jsd";
	public static final String SSH_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"sshProfiles.jsd";
	public static final String SSH_FIREWALL_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"sshFirewallProfiles.jsd";
	public static final String SSH_PROFILES_JSCAPE_FILEPATH = SETTINGS_FOLDER+File.separator+"sshProfiles-j.jsd";
	public static final String SSH_FIREWALL_PROFILES_JSCAPE_FILEPATH = SETTINGS_FOLDER+File.separator+"sshFirewallProfiles-j.jsd";
	/**
	 * Only a path; no static block creates this folder.
	 */
	public static final String GNUPG_FOLDER = MAIN_FOLDER+File.separator+"gnupg";
	public static final String ENCRYPTION_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"encryptionProfiles.jsd";
	public static final String ENCRYPT_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"encryptPanel.jsd";
	public static final String KEYSTORE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"keyStore.jsd";
	public static final String SERVICE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"serviceSettings.jsd";
	public static final String HTTP_PROXY_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"httpProxy.jsd";
	public static final String DATABASE_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"database.jsd";
	public static final String CLOUD_PROFILES_FILEPATH = SETTINGS_FOLDER+File.separator+"cloudProfiles.jsd";
	public static final String BACKUP_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"backup.jsd";
	public static final String PASSWORDS_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"passManager.jsd";
	public static final String APPEND_FILENAME_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"appendFilename.jsd";
	public static final String STARTUP_TASKS_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"startupTasks.jsd";
	public static final String FILE_IN_USE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"fileInUseSettings.jsd";
	public static final String FILE_PATH_SELECTOR_FILEPATH = SETTINGS_FOLDER+File.separator+"filePathSelectorSettings.jsd";
	public static final String WEB_INTERFACE_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"webInterfaceSettings.jsd";
	public static final String REPORTS_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"reports.jsd";
	public static final String CONFIRM_MESSAGES_SETTINGS_FILEPATH = SETTINGS_FOLDER+File.separator+"confirmMessages.jsd";
	public static final String addonsDataFile = SETTINGS_FOLDER+File.separator+"addons.jsd";
	/**
	 * Platform separator between entries of a path list, as reported by the JVM.
	 */
	public static final String path_sep = System.getProperty("path.separator");
	/**
	 * Platform line ending, as reported by the JVM.
	 */
	public static final String line = System.getProperty("line.separator");

	/**
	 * Every member is static; the private constructor keeps the class from being instantiated.
	 */
	private Paths() {
	}

}
