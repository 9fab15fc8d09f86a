package com.galbelor.engine.core;

import com.galbelor.engine.Engine;

import java.io.File;

/**
 * Loading this class creates folders on disk. The static blocks run once, in textual order, the
 * first time Paths is used, and each one creates its folder, with any missing parents, if it does
 * not exist. DATA_FOLDER is read from Engine once at that point. It is not final, but every
 * derived path is built from the value it had during initialisation, so assigning it later changes
 * none of them. Only folders are created here; the settings files named below are never created by
 * this class.
 */
public class Paths {
  /**
   * Path info for the main engine folder
   */
  public static final String MAIN_FOLDER = System.getProperty("user.dir");

  /**
   * Name of folder containing images
   */
  public static final String IMAGES_FOLDER = "images"; //$NON-NLS-1$

  /**
   * Name of folder containing help
   */
  public static final String HELP_FOLDER = "help"; //$NON-NLS-1$

  /**
   * Name of main file which contains engine settings
   */
  public static final String ENGINE_SETTINGS_FILEPATH = "engineSettings.jsd"; //$NON-NLS-1$

  /**
   * Name of file containing registrations settings
   */
  public static final String REGISTRATION_SETTINGS_FILEPATH = "userSettings.jsd"; //$NON-NLS-1$

  /**
   * Name of file containing encrypted passwords
   */
  public static final String ENCRYPT_PASSWORDS_SETTINGS_FILEPATH = "encPwd.jsd"; //$NON-NLS-1$

  /**
   * Path info for the data folders
   */
  public static String DATA_FOLDER = Engine.getDataFolder();

  /**
   * Used to store representation of the folder
   */
  static File temp = new File(DATA_FOLDER);

  static {
    // Only the folder is created, never a file. The result of mkdirs is ignored, so a folder that
    // cannot be created is not noticed until something tries to use it.
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }

  /**
   * Name of folder containing settings files
   */
  public static final String SETTINGS_FOLDER = DATA_FOLDER + File.separator + "settings"; //$NON-NLS-1$
  static {
    // Each block reuses the shared temp field and must stay below the declaration of the constant
    // it reads. Java rejects a simple-name read of a static field in an initialiser that comes
    // before the field's declaration.
    temp = new File(SETTINGS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder containing task settings files
   */
  public static final String TASKS_FOLDER = DATA_FOLDER + File.separator + "tasks"; //$NON-NLS-1$
  static {
    temp = new File(TASKS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder containing schedule files
   */
  public static final String SCHEDULES_FOLDER = DATA_FOLDER + File.separator + "schedules"; //$NON-NLS-1$
  static {
    temp = new File(SCHEDULES_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder containing main logs
   */
  public static final String LOGS_FOLDER = DATA_FOLDER + File.separator + "logs"; //$NON-NLS-1$
  static {
    temp = new File(LOGS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of folder where task logs are written
   */
  public static final String TASKLOGS_FOLDER = DATA_FOLDER + File.separator + "tasklogs"; //$NON-NLS-1$
  static {
    temp = new File(TASKLOGS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of folder where user defined variables are written
   */
  public static final String VARIABLES_FOLDER = DATA_FOLDER + File.separator + "variables"; //$NON-NLS-1$
  static {
    temp = new File(VARIABLES_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder where FTP logs are written
   */
  public static final String FTPLOGS_FOLDER = DATA_FOLDER + File.separator + "ftplogs"; //$NON-NLS-1$
  static {
    temp = new File(FTPLOGS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder where encryption logs are written
   */
  public static final String ENCRYPTLOGS_FOLDER = DATA_FOLDER + File.separator + "encryptlogs"; //$NON-NLS-1$
  static {
    temp = new File(ENCRYPTLOGS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder where scripts are stored
   */
  public static final String SCRIPTS_FOLDER = DATA_FOLDER + File.separator + "scripts"; //$NON-NLS-1$
  static {
    temp = new File(SCRIPTS_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Name of the folder where temporary files will be written during execution of the program
   */
  public static final String TEMP_FOLDER = MAIN_FOLDER + File.separator + "temp"; //$NON-NLS-1$
  static {
    // The temp folder lives under the working folder (MAIN_FOLDER), not under DATA_FOLDER, unlike
    // the folders created above.
    temp = new File(TEMP_FOLDER);
    if(!temp.exists()) {
      temp.mkdirs();
    }
  }
  /**
   * Full path to scheduler setting filepath
   */
  public static final String SCHEDULER_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "schedulerSettings.jsd"; //$NON-NLS-1$
  /**
   * Full path to task setting filepath
   */
  public static final String TASK_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "taskSettings.jsd"; //$NON-NLS-1$
  /**
   * Full path to external process filepath
   */
  public static final String EXTERNAL_PROCESS_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "externalProcessSettings.jsd"; //$NON-NLS-1$
  /**
   * Full path to Front Panel setting filepath
   */
  public static final String FRONT_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "frontPanel.jsd"; //$NON-NLS-1$
  /**
   * Full path to Log settings file
   */
  public static final String LOG_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "logSettings.jsd"; //$NON-NLS-1$
  /**
   * Full path to User variables file
   */
  public static final String USER_VARIABLES_FILEPATH = VARIABLES_FOLDER + File.separator + "userVariables.jsd"; //$NON-NLS-1$
  /**
   * Path to schedule pane settings
   */
  public static final String SCHEDULE_PANE_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "schedulePane.jsd"; //$NON-NLS-1$
  /**
   * Path to task pane settings
   */
  public static final String TASK_PANE_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "taskPane.jsd"; //$NON-NLS-1$
  /**
   * Path to synchronize profiles.
   */
  public static final String SYNCHRONIZE_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "synchronizeProfiles.jsd"; //$NON-NLS-1$
  /**
   * Path to email server profile.
   */
  public static final String EMAIL_SERVER_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "emailServerProfiles.jsd"; //$NON-NLS-1$
  /**
   * Path to email notify profiles.
   */
  public static final String EMAIL_NOTIFY_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "emailNotifyProfiles.jsd"; //$NON-NLS-1$
  /**
   * Path to ftp profiles.
   */
  public static final String FTP_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "ftpProfiles.jsd"; //$NON-NLS-1$
  /**
   * Path to ftp firewall profiles.
   */
  public static final String FTP_FIREWALL_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "ftpFirewallProfiles.jsd"; //$NON-NLS-1$
  /**
   * path to FTP panel settings file.
   */
  public static final String FTP_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "ftpPanel.jsd"; //$NON-NLS-1$
  /**
   * path to SFTP panel settings file.
   */
  public static final String SFTP_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "sftpPanel.jsd"; //$NON-NLS-1$
  /**
   * Path to ssh profiles.
   */
  public static final String SSH_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "sshProfiles.jsd"; //$NON-NLS-1$
  /**
   * Path to ssh firewall profiles.
   */
  public static final String SSH_FIREWALL_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "sshFirewallProfiles.jsd"; //$NON-NLS-1$
  /**
   * Path to GnuPG installation.
   */
  public static final String GNUPG_FOLDER = MAIN_FOLDER + File.separator + "gnupg"; //$NON-NLS-1$
  /**
   * Path to encryption profiles.
   */
  public static final String ENCRYPTION_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "encryptionProfiles.jsd"; //$NON-NLS-1$
  /**
   * Encrypt panel settings.
   */
  public static final String ENCRYPT_PANEL_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "encryptPanel.jsd"; //$NON-NLS-1$
  /**
   * Keystore settings.
   */
  public static final String KEYSTORE_SETTINGS_FILEPATH =  SETTINGS_FOLDER + File.separator + "keyStore.jsd"; //$NON-NLS-1$
  /**
   * HTTP proxy settings.
   */
  public static final String HTTP_PROXY_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "httpProxy.jsd"; //$NON-NLS-1$
  /**
   * Database profiles.
   */
  public static final String DATABASE_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "database.jsd"; //$NON-NLS-1$
  /**
   * Backup settings.
   */
  public static final String BACKUP_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "backup.jsd"; //$NON-NLS-1$
  /**
   * Password manager
   */
  public static final String PASSWORDS_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "passManager.jsd"; //$NON-NLS-1$
  /**
   * Append filename settings
   */
  public static final String APPEND_FILENAME_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "appendFilename.jsd"; //$NON-NLS-1$
  /**
   * FileInUseChecker settings
   */
  public static final String FILE_IN_USE_SETTINGS_FILEPATH = SETTINGS_FOLDER + File.separator + "fileInUseSettings.jsd"; //$NON-NLS-1$
  /**
   * addon data file
   */
  public static final String addonsDataFile = SETTINGS_FOLDER + File.separator + "addons.jsd"; //$NON-NLS-1$

  /**
   * Path separator
   */
  public static final String path_sep = System.getProperty("path.separator"); //$NON-NLS-1$
  /**
   * Line separator
   */
  public static final String line = System.getProperty("line.separator"); //$NON-NLS-1$

  /** No instancing of this constructor */
  private Paths() {
  }
}
