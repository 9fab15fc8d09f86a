package com.galbelor.engine.core;

/**
 * Each constant is both a task type identifier and the Messages key for its display name. Task
 * files store these strings, so changing a value orphans existing tasks.
 */
public class TaskTypes {

	/** Tasks and task groups */
	public static final String TASK_SEQUENCE = "TaskTypes.TASK_SEQUENCE"; // task sequence is a collection of tasks
	public static final String VISUAL_SCRIPT = "TaskTypes.VISUAL_SCRIPT"; // visual script is a collection of steps
	public static final String CHAIN       = "TaskTypes.CHAIN";       // chain is a collection of tasks
	public static final String BACKUP      = "TaskTypes.BACKUP";
	public static final String COPY        = "TaskTypes.COPY";
	public static final String SYNCHRONIZE = "TaskTypes.SYNCHRONIZE";
	public static final String ZIP         = "TaskTypes.ZIP";
	public static final String UNZIP       = "TaskTypes.UNZIP";
	public static final String ENCRYPT     = "TaskTypes.ENCRYPT";
	public static final String DECRYPT     = "TaskTypes.DECRYPT";
	public static final String TEXT_SEARCH = "TaskTypes.TEXT_SEARCH";
	public static final String PING        = "TaskTypes.PING";
	public static final String TELNET          = "TaskTypes.TELNET";
	public static final String TELNET_ADVANCED = "TaskTypes.TELNET_ADVANCED";
	public static final String REMOTE_TASK = "TaskTypes.REMOTE_TASK";
	public static final String PRINT       = "TaskTypes.PRINT";
	public static final String DELETE_FILE = "TaskTypes.DELETE_FILE";
	// commands
	public static final String COMMAND     = "TaskTypes.COMMAND"; //system
	public static final String MACLAUNCH   = "TaskTypes.MACLAUNCH"; //system
	public static final String WINCOMMAND  = "TaskTypes.WINCOMMAND"; //win system
	public static final String OPEN_DOCUMENTS   = "TaskTypes.OPEN_DOCUMENTS";
	public static final String MACRO       = "TaskTypes.MACRO"; //macro
	public static final String SHUTDOWN    = "TaskTypes.SHUTDOWN"; //shutdown
	public static final String ACCESS      = "TaskTypes.ACCESS"; //access query
	public static final String EXCEL       = "TaskTypes.EXCEL"; //excel sheet manipulation
	public static final String POWERPOINT  = "TaskTypes.POWERPOINT"; // powerpoint
	public static final String WORD        = "TaskTypes.WORD"; //word document manipulation
	// ftp
	public static final String FTP                = "TaskTypes.FTP";                //ftp
	public static final String FTP_COMMAND        = "TaskTypes.FTP_COMMAND";        //ftp command line request
	public static final String FTP_SYNCHRONIZE    = "TaskTypes.FTP_SYNCHRONIZE";    //ftp synchronize
	public static final String FTP_MONITOR        = "TaskTypes.FTP_MONITOR";        //ftp monitor task
	// ftp JSCAPE
	public static final String FTP_JSCAPE          = "TaskTypes.FTP-J";                //ftp
	public static final String FTP_COMMAND_JSCAPE  = "TaskTypes.FTP_COMMAND-J";        //ftp command line request
	public static final String FTP_SYNCHRONIZE_JSCAPE = "TaskTypes.FTP_SYNCHRONIZE-J";    //ftp synchronize
	public static final String FTP_MONITOR_JSCAPE  = "TaskTypes.FTP_MONITOR-J";        //ftp monitor task
	//email/web
	public static final String EMAIL       = "TaskTypes.EMAIL";       // send email
	public static final String EMAIL_CHECK = "TaskTypes.EMAIL_CHECK"; // check email
	public static final String EMAIL_BULK  = "TaskTypes.EMAIL_BULK"; // to email large numbers of recipients
	public static final String WEB        = "TaskTypes.WEB"; // to download web pages
	public static final String URL_MONITOR   = "TaskTypes.URL_MONITOR"; // to monitor web pages
	// audible alarms and messages
	public static final String ALARM   = "TaskTypes.ALARM";   // audible warnings and alarms
	public static final String MESSAGE = "TaskTypes.MESSAGE"; // gui popup dialog boxes
	public static final String ECHO    = "TaskTypes.ECHO"; // to console window
	// delay
	public static final String DELAY        = "TaskTypes.DELAY"; // delay
	public static final String KEY_STROKES  = "TaskTypes.KEY_STROKES";
	public static final String WAKE_UP      = "TaskTypes.WAKE_UP";
	//directory and file monitoring
	public static final String DIRECTORY_CHANGE    = "TaskTypes.DIRECTORY_CHANGE"; // change directory
	public static final String DIRECTORY_MONITOR   = "TaskTypes.DIRECTORY_MONITOR"; // directory monitor
	public static final String SUBDIRECTORY_MONITOR   = "TaskTypes.SUBDIRECTORY_MONITOR"; // subdirectory monitor
	public static final String FILE_MONITOR        = "TaskTypes.FILE_MONITOR"; // file monitor
	public static final String LOG_MONITOR         = "TaskTypes.LOG_MONITOR";       // monitoring for entries into a log file
	public static final String DIRECTORY_LOOP      = "TaskTypes.DIRECTORY_LOOP";
	public static final String SUBDIRECTORY_LOOP   = "TaskTypes.SUBDIRECTORY_LOOP";
	//variables
	public static final String VARIABLES   = "TaskTypes.VARIABLES";
	public static final String VARIABLES_OUTPUT   = "TaskTypes.VARIABLES_OUTPUT";
	public static final String VARIABLES_MANIPULATE   = "TaskTypes.VARIABLES_MANIPULATE";
	public static final String VARIABLES_EXTRACT   = "TaskTypes.VARIABLES_EXTRACT";
	public static final String VARIABLES_MATH   = "TaskTypes.VARIABLES_MATH";
	public static final String VARIABLES_SET   = "TaskTypes.VARIABLES_SET";
	public static final String VARIABLES_DATE   = "TaskTypes.VARIABLES_DATE";
	public static final String SET_TASK_PARAMETER   = "TaskTypes.SET_TASK_PARAMETER"; // set task parameter

	// SQL
	public static final String DATABASE_SELECT           = "TaskTypes.DATABASE_SELECT";
	public static final String DATABASE_STORED_PROCEDURE = "TaskTypes.DATABASE_STORED_PROCEDURE";

	// Secure Shell and SFTP
	public static final String SSH2                      = "TaskTypes.SSH2";                 //ssh2 remote command
	public static final String SFTP                      = "TaskTypes.SFTP";                 //sftp
	public static final String SFTP_MONITOR              = "TaskTypes.SFTP_MONITOR";         //sftp monitor task
	public static final String SFTP_SYNCHRONIZE          = "TaskTypes.SFTP_SYNCHRONIZE";         //sftp synchronize
	// Secure Shell and SFTP SSH2 JSCAPE lib
	public static final String SSH2_JSCAPE               = "TaskTypes.SSH2-J";                 //ssh2 remote command
	public static final String SFTP_JSCAPE               = "TaskTypes.SFTP-J";                 //sftp
	public static final String SFTP_MONITOR_JSCAPE       = "TaskTypes.SFTP_MONITOR-J";         //sftp monitor task
	public static final String SFTP_SYNCHRONIZE_JSCAPE   = "TaskTypes.SFTP_SYNCHRONIZE-J";         //sftp synchronize

	// re-start, backup
	public static final String RESTART     = "TaskTypes.RESTART"; //re-start
	public static final String AUTO_BACKUP = "TaskTypes.AUTO_BACKUP"; //auto-backup
	// logs
	public static final String ARCHIVE_LOGS   = "TaskTypes.ARCHIVE_LOGS";
	public static final String EMAIL_LOGS     = "TaskTypes.EMAIL_LOGS";
	// invokers
	public static final String SCRIPT      = "TaskTypes.SCRIPT";
	// generic key/value getters/setters
	public static final String SET_KEY_VALUE  = "TaskTypes.SET_KEY_VALUE";
	public static final String GET_KEY_VALUE = "TaskTypes.GET_KEY_VALUE";

	// schedule
	public static final String SCHEDULE    = "TaskTypes.SCHEDULE"; //put a task on schedule
	// task account
	public static final String TASK_ACCOUNT = "TaskTypes.TASK_ACCOUNT"; //allocate tasks to task accounts
	// logic tasks
	public static final String LOGIC_IF    = "TaskTypes.LOGIC_IF";
	public static final String LOGIC_IF_AND_OR = "TaskTypes.LOGIC_IF_AND_OR";
	public static final String LOGIC_FOR    = "TaskTypes.LOGIC_FOR";
	public static final String LOGIC_WHILE    = "TaskTypes.LOGIC_WHILE";

	public static final String FILE_DIRECTORY_PROPERTIES    = "TaskTypes.FILE_DIRECTORY_PROPERTIES";
	public static final String FILE_DIRECTORY_SET_PERMISSIONS    = "TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS";
	public static final String FILE_DIRECTORY_SET_TIMESTAMP    = "TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP";

	// Directory tasks
	public static final String DIRECTORY_LISTING    = "TaskTypes.DIRECTORY_LISTING";
	public static final String DIRECTORY_MAKE    = "TaskTypes.DIRECTORY_MAKE";
	

	// CSV and Array
	public static final String CSV_READ    = "TaskTypes.CSV_READ";
	public static final String CSV_WRITE    = "TaskTypes.CSV_WRITE";
	public static final String CSV_LOOP    = "TaskTypes.CSV_LOOP";
	public static final String ARRAY_LOOP    = "TaskTypes.ARRAY_LOOP";
	public static final String ARRAY_READ    = "TaskTypes.ARRAY_READ";
	public static final String ARRAY_TO_FILENAMES    = "TaskTypes.ARRAY_TO_FILENAMES";
	public static final String FILENAMES_TO_ARRAY    = "TaskTypes.FILENAMES_TO_ARRAY";
	// XML
	public static final String XML_MONITOR    = "TaskTypes.XML_MONITOR";
	public static final String XML_VALIDATE    = "TaskTypes.XML_VALIDATE";
	public static final String XML_LOOP    = "TaskTypes.XML_LOOP";
	public static final String XSL_TRANSFORM    = "TaskTypes.XSL_TRANSFORM";
	public static final String XML_XPATH    = "TaskTypes.XML_XPATH";
	public static final String XML_XPATH_LOOP    = "TaskTypes.XML_XPATH_LOOP";
	public static final String XML_SUBSET    = "TaskTypes.XML_SUBSET";
	public static final String XML_TO_CSV    = "TaskTypes.XML_TO_CSV";
	public static final String XML_FROM_CSV    = "TaskTypes.XML_FROM_CSV";
	// zip encryption
	public static final String ZIP_ENCRYPT    = "TaskTypes.ZIP_ENCRYPT";
	public static final String ZIP_DECRYPT    = "TaskTypes.ZIP_DECRYPT";
	// web robot
	public static final String WEB_ROBOT  = "TaskTypes.WEB_ROBOT";

} // end class TaskTypes
