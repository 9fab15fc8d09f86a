/*
 * Defines the string identifier for each task type the engine knows, plus an array listing most of
 * them. Each value is the class name, a dot and the constant's own name, so no two values are
 * equal. manualRunTask reads such a value from a task's Task.TASK_TYPE parameter. It passes the
 * value to Task.launchTask and also uses it as a Messages.getString key for the log header.
 * ValidTaskTypes matches against these constants with equals, so changing a value would stop
 * stored task types from matching it.
 */
package com.galbelor.engine.core;

public class TaskTypes
{
	/**
	 * Each value repeats its field name after the TaskTypes prefix, for example CHAIN holds
	 * TaskTypes.CHAIN; a new constant should follow the same pattern so it stays distinct from all
	 * others.
	 */
	public final static String CHAIN				= "TaskTypes.CHAIN";
	public final static String BACKUP				= "TaskTypes.BACKUP";
	public final static String COPY					= "TaskTypes.COPY";
	public final static String SYNCHRONIZE			= "TaskTypes.SYNCHRONIZE";
	public final static String ZIP					= "TaskTypes.ZIP";
	public final static String UNZIP				= "TaskTypes.UNZIP";
	public final static String ENCRYPT				= "TaskTypes.ENCRYPT";
	public final static String DECRYPT				= "TaskTypes.DECRYPT";
	public final static String TEXT_SEARCH			= "TaskTypes.TEXT_SEARCH";

	/**
	 * REMOTE_TASK, declared in this block, is not listed in all_tasks, so code that walks that
	 * array never meets it.
	 */
	public final static String PING					= "TaskTypes.PING";
	public final static String TELNET				= "TaskTypes.TELNET";
	public final static String TELNET_ADVANCED      = "TaskTypes.TELNET_ADVANCED";
	public final static String REMOTE_TASK			= "TaskTypes.REMOTE_TASK";
	public final static String PRINT				= "TaskTypes.PRINT";
	public final static String DELETE_FILE			= "TaskTypes.DELETE_FILE";

	public final static String COMMAND				= "TaskTypes.COMMAND";
	public final static String MACLAUNCH			= "TaskTypes.MACLAUNCH";
	public final static String WINCOMMAND			= "TaskTypes.WINCOMMAND";
	public final static String OPEN_DOCUMENTS		= "TaskTypes.OPEN_DOCUMENTS";
	public final static String MACRO				= "TaskTypes.MACRO";
	public final static String SHUTDOWN				= "TaskTypes.SHUTDOWN";
	public final static String ACCESS				= "TaskTypes.ACCESS";
	public final static String EXCEL				= "TaskTypes.EXCEL";
	public final static String POWERPOINT			= "TaskTypes.POWERPOINT";
	public final static String WORD					= "TaskTypes.WORD";

	public final static String FTP					= "TaskTypes.FTP";
	public final static String FTP_COMMAND			= "TaskTypes.FTP_COMMAND";
	public final static String FTP_SYNCHRONIZE		= "TaskTypes.FTP_SYNCHRONIZE";
	public final static String FTP_MONITOR			= "TaskTypes.FTP_MONITOR";

	public final static String EMAIL				= "TaskTypes.EMAIL";
	public final static String EMAIL_CHECK			= "TaskTypes.EMAIL_CHECK";
	public final static String EMAIL_BULK			= "TaskTypes.EMAIL_BULK";
	public final static String WEB					= "TaskTypes.WEB";
	public final static String URL_MONITOR			= "TaskTypes.URL_MONITOR";
	public final static String ALARM				= "TaskTypes.ALARM";
	public final static String MESSAGE				= "TaskTypes.MESSAGE";
	public final static String ECHO					= "TaskTypes.ECHO";
	public final static String DELAY				= "TaskTypes.DELAY";
	public final static String KEY_STROKES			= "TaskTypes.KEY_STROKES";
	public final static String WAKE_UP				= "TaskTypes.WAKE_UP";

	public final static String DIRECTORY_CHANGE		= "TaskTypes.DIRECTORY_CHANGE";
	public final static String DIRECTORY_MONITOR	= "TaskTypes.DIRECTORY_MONITOR";
	public final static String FILE_MONITOR			= "TaskTypes.FILE_MONITOR";
	public final static String LOG_MONITOR			= "TaskTypes.LOG_MONITOR";
	public final static String DIRECTORY_LOOP		= "TaskTypes.DIRECTORY_LOOP";

	/**
	 * VARIABLES_MANIPULATE and VARIABLES_MATH are likewise left out of all_tasks, while VARIABLES,
	 * VARIABLES_OUTPUT and DATABASE_SELECT are included.
	 */
	public final static String VARIABLES			= "TaskTypes.VARIABLES";
	public final static String VARIABLES_OUTPUT		= "TaskTypes.VARIABLES_OUTPUT";
	public final static String VARIABLES_MANIPULATE	= "TaskTypes.VARIABLES_MANIPULATE";
	public final static String VARIABLES_MATH		= "TaskTypes.VARIABLES_MATH";
	public final static String DATABASE_SELECT		= "TaskTypes.DATABASE_SELECT";

	public final static String SSH2					= "TaskTypes.SSH2";
	public final static String SFTP					= "TaskTypes.SFTP";
	public final static String SFTP_MONITOR			= "TaskTypes.SFTP_MONITOR";
	public final static String SFTP_SYNCHRONIZE		= "TaskTypes.SFTP_SYNCHRONIZE";

	public final static String RESTART				= "TaskTypes.RESTART";
	public final static String AUTO_BACKUP			= "TaskTypes.AUTO_BACKUP";
	public final static String ARCHIVE_LOGS			= "TaskTypes.ARCHIVE_LOGS";
	public final static String EMAIL_LOGS			= "TaskTypes.EMAIL_LOGS";

	/**
	 * A new type needs a constant here and, if it should be listed, an entry in all_tasks;
	 * ValidTaskTypes allows a type found in none of its arrays under every program.
	 */
	public final static String SCRIPT				= "TaskTypes.SCRIPT";;
	
	
	
	/**
	 * Holds 56 of the 59 declared types; the order follows the declarations except that
	 * TEXT_SEARCH comes before ENCRYPT and DECRYPT, FTP_MONITOR before FTP_SYNCHRONIZE, and
	 * DATABASE_SELECT directly follows VARIABLES_OUTPUT.
	 */
	public final static String []all_tasks=
		{CHAIN, BACKUP, COPY, SYNCHRONIZE, ZIP, UNZIP, TEXT_SEARCH,
		ENCRYPT, DECRYPT, PING, TELNET, TELNET_ADVANCED,
		PRINT, DELETE_FILE, COMMAND, MACLAUNCH, WINCOMMAND, OPEN_DOCUMENTS, MACRO, SHUTDOWN,
		ACCESS, EXCEL, POWERPOINT, WORD, FTP, FTP_COMMAND, FTP_MONITOR,
		FTP_SYNCHRONIZE, EMAIL, EMAIL_CHECK, EMAIL_BULK, WEB, URL_MONITOR, 
		ALARM, MESSAGE, ECHO, DELAY, KEY_STROKES, WAKE_UP, 
		DIRECTORY_CHANGE, DIRECTORY_MONITOR, FILE_MONITOR, LOG_MONITOR,
		DIRECTORY_LOOP, VARIABLES, VARIABLES_OUTPUT, DATABASE_SELECT, 
		SSH2, SFTP, SFTP_MONITOR, SFTP_SYNCHRONIZE,
		RESTART, AUTO_BACKUP, ARCHIVE_LOGS, EMAIL_LOGS, SCRIPT};
}
