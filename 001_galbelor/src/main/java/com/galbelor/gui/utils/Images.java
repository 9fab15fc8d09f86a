/*
 * Loads each GUI icon once as a shared javax.swing.ImageIcon constant, reading it from a file
 * under an images directory relative to the process's working directory, and maps task-type key
 * strings to the icons whose names end in 16. All constants are static final and are created in
 * declaration order when the class is first initialized, so the first reference to any field or to
 * getImageIcon loads the whole set at once. getImageIcon reads only these constants: it starts
 * from FILE16 as the fallback, compares the given string against literal "TaskTypes." keys and
 * returns whichever constant the last matching test assigned. Callers get the same ImageIcon
 * instances, not copies, so a component that changes one, for example through setImage or
 * setDescription, changes it for every other user.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;

import java.io.File;

import javax.swing.ImageIcon;

public class Images 
{
	/**
	 * Each path is built from the literal directory "images", then File.separator, then the file
	 * name, so AUTOMIZE32 reads images\automize32.png on Windows and images/automize32.png on
	 * Unix-like systems. The String constructor of ImageIcon treats this as a file name resolved
	 * against the working directory, not as a classpath resource, so starting the program from
	 * another directory leaves icons without image data. ImageIcon reports that through its load
	 * status and a width and height of -1 rather than by throwing, so class initialization still
	 * completes and every field is non-null.
	 */
	public static final ImageIcon AUTOMIZE32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("automize32.png").toString());
	public static final ImageIcon ABLEFTP32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("ableftp32.png").toString());
	public static final ImageIcon JASFTP32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("jasftp32.png").toString());
	public static final ImageIcon AUTOKRYPT32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("autokrypt32.png").toString());
	public static final ImageIcon JABACK32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("jaback32.png").toString());
	/**
	 * The four engine state icons follow one file pattern, engine_<state>32.png; this class builds
	 * no file name from a state value, so a new state needs both its own file and its own constant
	 * here.
	 */
	public static final ImageIcon ENGINE_RUNNING32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("engine_running32.png").toString());
	public static final ImageIcon ENGINE_STOPPED32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("engine_stopped32.png").toString());
	public static final ImageIcon ENGINE_SCHEDULED32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("engine_scheduled32.png").toString());
	public static final ImageIcon ENGINE_SUSPENDED32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("engine_suspended32.png").toString());
	public static final ImageIcon CHAIN32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("chain32.png").toString());
	public static final ImageIcon HELP_INT32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("help_int32.png").toString());
	/**
	 * The 32-suffixed log icons have 24-suffixed counterparts further down (LOG_ACT24 to
	 * LOG_DEBUG24) loaded from separate files, so replacing one file changes only the icon of that
	 * suffix.
	 */
	public static final ImageIcon LOG_OUT32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_out32.png").toString());
	public static final ImageIcon LOG_ACT32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_act32.png").toString());
	public static final ImageIcon LOG_TASK32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_task32.png").toString());
	public static final ImageIcon LOG_DEBUG32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_debug32.png").toString());	
	/**
	 * SPEAKER32 and SPEAKER24, like HELP32 and HELP24 below, each read their own file; nothing in
	 * this class scales one icon into another.
	 */
	public static final ImageIcon SPEAKER32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("speaker32.png").toString());
	public static final ImageIcon SPEAKER24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("speaker24.png").toString());
	public static final ImageIcon HELP32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("help32.png").toString());
	public static final ImageIcon HELP24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("help24.png").toString());
	public static final ImageIcon DEMO32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("demo32.png").toString());
	/**
	 * The language flags break the usual naming: each field is <code>_FLAG while its file is
	 * <code>32_20.png, so renaming a file means editing the string literal, and a search by field
	 * name will not find the file.
	 */
	public static final ImageIcon ZH_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("zh32_20.png").toString());
	public static final ImageIcon DE_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("de32_20.png").toString());
	public static final ImageIcon EN_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("en32_20.png").toString());
	public static final ImageIcon FR_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("fr32_20.png").toString());
	public static final ImageIcon IT_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("it32_20.png").toString());
	public static final ImageIcon JA_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("ja32_20.png").toString());
	public static final ImageIcon KO_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("ko32_20.png").toString());
	public static final ImageIcon NL_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("nl32_20.png").toString());
	public static final ImageIcon PT_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("pt32_20.png").toString());
	public static final ImageIcon RU_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("ru32_20.png").toString());
	public static final ImageIcon SV_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("sv32_20.png").toString());
	public static final ImageIcon ES_FLAG = new ImageIcon(new StringBuffer("images").append(File.separator).append("es32_20.png").toString());
	/**
	 * RUN24_2 and RUN24 further down read different files, run24_2.png and run24.png, and are
	 * separate instances that can differ.
	 */
	public static final ImageIcon RUN24_2 = new ImageIcon(new StringBuffer("images").append(File.separator).append("run24_2.png").toString());
	/**
	 * This run of 16-suffixed constants is the pool getImageIcon assigns from; a constant it names
	 * has to be declared in this class, because the method returns only these fields.
	 */
	public static final ImageIcon RED16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("red16.png").toString());
	public static final ImageIcon ACCESS16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("access16.png").toString());
	public static final ImageIcon ALARM16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("alarm16.png").toString());
	public static final ImageIcon CHAIN16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("chain16.png").toString());
	public static final ImageIcon COMMAND16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("command16.png").toString());
	public static final ImageIcon COMPUTER16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("computer16.png").toString());
	public static final ImageIcon COPY16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("copy16.png").toString());
	public static final ImageIcon CUT16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("cut16.png").toString());
	public static final ImageIcon DATABASE16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("database16.png").toString());
	public static final ImageIcon DECRYPT16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("decrypt16.png").toString());
	public static final ImageIcon DIR16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("dir16.png").toString());
	public static final ImageIcon EMAIL16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("email16.png").toString());
	public static final ImageIcon ENCRYPT16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt16.png").toString());
	/**
	 * FILE16 doubles as the fallback in getImageIcon: it is returned for any key with no matching
	 * test, for differently cased or unprefixed keys, and for a null argument.
	 */
	public static final ImageIcon FILE16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("file16.png").toString());
	public static final ImageIcon FTP16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("ftp16.png").toString());
	public static final ImageIcon MESSAGE16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("message16.png").toString());
	public static final ImageIcon PING16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("ping16.png").toString());
	public static final ImageIcon PRINT16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("print16.png").toString());
	public static final ImageIcon TELNET16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("telnet16.png").toString());
	public static final ImageIcon URLMONITOR16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("urlmonitor16.png").toString());
	public static final ImageIcon VARIABLE16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("variable16.png").toString());
	public static final ImageIcon WEB16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("web16.png").toString());
	public static final ImageIcon GREEN16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("green16.png").toString());
	public static final ImageIcon ZIP16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("zip16.png").toString());
	/**
	 * getImageIcon returns TRASH16 for "TaskTypes.RESTART", while "TaskTypes.DELETE_FILE" gets
	 * CUT16, so the trash image does not mark file deletion in task lists.
	 */
	public static final ImageIcon TRASH16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("trash16.png").toString());
	public static final ImageIcon SYNC16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("sync16.png").toString());
	public static final ImageIcon RESUME16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("resume16.png").toString());
	public static final ImageIcon SUSPEND16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("suspend16.png").toString());
	public static final ImageIcon EDIT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("edit24.png").toString());
	public static final ImageIcon REFRESH24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("refresh24.png").toString());
	public static final ImageIcon RUN24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("run24.png").toString());
	public static final ImageIcon SAVE24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("save24.png").toString());
	public static final ImageIcon SCHEDULE24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("schedule24.png").toString());
	public static final ImageIcon RESUME24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("resume24.png").toString());
	public static final ImageIcon SUSPEND24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("suspend24.png").toString());
	public static final ImageIcon RESUME_ALL24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("resume_all24.png").toString());
	public static final ImageIcon SUSPEND_ALL24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("suspend_all24.png").toString());
	public static final ImageIcon ABORT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("abort24.png").toString());
	/**
	 * DATA_TRANSFER80 is the one constant here read from a GIF rather than a PNG, and its file
	 * name ends in 80_24 while the field name ends in 80, so the usual field-to-file pattern does
	 * not hold for it.
	 */
	public static final ImageIcon DATA_TRANSFER80 = new ImageIcon(new StringBuffer("images").append(File.separator).append("data_transfer80_24.gif").toString());
	public static final ImageIcon HOUSE24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("house24.png").toString());
	public static final ImageIcon ASCII24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("ascii24.png").toString());
	public static final ImageIcon BINARY24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("binary24.png").toString());
	public static final ImageIcon COL_WIDTH24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("col_width24.png").toString());
	public static final ImageIcon BACK24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("back24.png").toString());
	public static final ImageIcon FORWARD24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("forward24.png").toString());
	public static final ImageIcon CONNECT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("connect24.png").toString());
	public static final ImageIcon EXIT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("exit24.png").toString());
	public static final ImageIcon VIEW24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("view24.png").toString());
	public static final ImageIcon NEW24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("new24.png").toString());
	public static final ImageIcon NEWDIR24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("newdir24.png").toString());
	public static final ImageIcon TOOLS24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("tools24.png").toString());
	public static final ImageIcon DIR24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("dir24.png").toString());
	public static final ImageIcon GOUP16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("goup16.png").toString());
	public static final ImageIcon HIDDEN16 = new ImageIcon(new StringBuffer("images").append(File.separator).append("hidden16.png").toString());
	public static final ImageIcon DECRYPT_TASK24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("decrypt_task24.png").toString());
	public static final ImageIcon ENCRYPT_TASK24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_task24.png").toString());
	public static final ImageIcon ENCRYPT_KEYGEN24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_keygen24.png").toString());
	public static final ImageIcon ENCRYPT_KEYMAN24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_keyman24.png").toString());
	public static final ImageIcon WIZARD24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("wizard24.png").toString());
	public static final ImageIcon FAVORITES24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("favorites24.png").toString());
	public static final ImageIcon ENCRYPT_PROFILE24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_profile24.png").toString());
	/**
	 * The path icons and the encryption wizard icons after them all read 32-suffixed files; the
	 * wizard files follow encrypt_wiz_<step>32.png, so a new step needs both a file of that form
	 * and a constant.
	 */
	public static final ImageIcon ADD_PATH32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("add_path32.png").toString());
	public static final ImageIcon HIDE_PATH32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("hide_path32.png").toString());
	public static final ImageIcon MANAGE_PATH32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("manage_path32.png").toString());
	public static final ImageIcon ENCRYPT_KEYGEN32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_keygen32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_KEY32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_key32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_PASS32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_pass32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_TASK_KEY32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_task_key32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_TASK_PASS32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_task_pass32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_TUT_KEY32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_tut_key32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_TUT_PASS32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_tut_pass32.png").toString());
	public static final ImageIcon ENCRYPT_WIZ_START32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_wiz_start32.png").toString());
	/**
	 * DECRYPT32 and ENCRYPT32 read different files from DECRYPT16 and ENCRYPT16, the latter being
	 * the ones getImageIcon returns for the ENCRYPT and DECRYPT task keys.
	 */
	public static final ImageIcon DECRYPT32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("decrypt32.png").toString());
	public static final ImageIcon DECRYPT_TASK32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("decrypt_task32.png").toString());
	public static final ImageIcon ENCRYPT32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt32.png").toString());
	public static final ImageIcon ENCRYPT_TASK32 = new ImageIcon(new StringBuffer("images").append(File.separator).append("encrypt_task32.png").toString());
	public static final ImageIcon LOG_ACT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_act24.png").toString());
	public static final ImageIcon LOG_OUT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_out24.png").toString());
	public static final ImageIcon LOG_TASK24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_task24.png").toString());
	public static final ImageIcon LOG_DEBUG24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("log_debug24.png").toString());
	/**
	 * COPY24 and CUT24 read separate files from COPY16 and CUT16; getImageIcon uses only the
	 * 16-suffixed versions.
	 */
	public static final ImageIcon COPY24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("copy24.png").toString());
	public static final ImageIcon CUT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("cut24.png").toString());
	public static final ImageIcon DOLLAR24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("dollar24.png").toString());
	public static final ImageIcon BUG24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("bug24.png").toString());
	public static final ImageIcon MESSAGE24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("message24.png").toString());
	public static final ImageIcon MOVEUP24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("moveup24.png").toString());
	public static final ImageIcon MOVEDOWN24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("movedown24.png").toString());
	public static final ImageIcon SORT24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("sort24.png").toString());
	/**
	 * SORTDOWN24 and SORTUP24 drop the underscore that their files keep (sort_down24.png,
	 * sort_up24.png), so searching for the file name will not find the field.
	 */
	public static final ImageIcon SORTDOWN24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("sort_down24.png").toString());
	public static final ImageIcon SORTUP24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("sort_up24.png").toString());
	/**
	 * A new icon needs only another static final constant like these; if a task type is to show
	 * it, getImageIcon also needs a test for that key, since no file name is tied to a task type
	 * automatically.
	 */
	public static final ImageIcon PASTE24 = new ImageIcon(new StringBuffer("images").append(File.separator).append("paste24.png").toString());
	
	/**
	 * Matching is exact and case-sensitive on the whole key, prefix included: "TaskTypes.FTP"
	 * yields FTP16, but "FTP" or "tasktypes.ftp" falls through to FILE16. Several keys share one
	 * icon, for instance COMMAND, WINCOMMAND, MACLAUNCH, SCRIPT and EXCEL all give COMMAND16, so a
	 * caller cannot tell from the returned icon which task type it came from.
	 */
	public static ImageIcon getImageIcon(String taskType)
	{
		// Assigning FILE16 before the try keeps it as the result both when no test matches and
		// when an exception occurs: with taskType null, the first equals call throws
		// NullPointerException, the catch hands it to Log.debug, and FILE16 is returned.
		ImageIcon icon = Images.FILE16;
		// The tests are independent ifs, not an else-if chain, so each call runs all of them even
		// after a hit and the result is the icon from the last test that matched. Because each
		// test compares against a literal key with equals, an input can only match tests carrying
		// that same key, and tests repeating a key assign the same icon, so order does not change
		// the result.
		try
		{
			// Maintenance keys reuse general icons: AUTO_BACKUP shares FTP16 with the FTP tasks
			// and ARCHIVE_LOGS shares COPY16 with COPY and BACKUP, while EMAIL_LOGS shares EMAIL16
			// with the mail tasks.
			if (taskType.equals("TaskTypes.RESTART")) icon = Images.TRASH16;
			if (taskType.equals("TaskTypes.EMAIL_LOGS")) icon = Images.EMAIL16;
			if (taskType.equals("TaskTypes.AUTO_BACKUP")) icon = Images.FTP16;
			if (taskType.equals("TaskTypes.ARCHIVE_LOGS")) icon = Images.COPY16;
			// The three command-launch keys here, together with SCRIPT and EXCEL further down, all
			// resolve to COMMAND16.
			if (taskType.equals("TaskTypes.COMMAND")) icon = Images.COMMAND16;
			if (taskType.equals("TaskTypes.WINCOMMAND")) icon = Images.COMMAND16;
			if (taskType.equals("TaskTypes.MACLAUNCH")) icon = Images.COMMAND16;
			if (taskType.equals("TaskTypes.ALARM")) icon = Images.ALARM16;
			// MESSAGE16 serves as a general icon for keys with no image of their own, here MESSAGE
			// and TEXT_SEARCH and further down FILE_MONITOR, VARIABLES_OUTPUT, WORD, POWERPOINT
			// and OPEN_DOCUMENTS.
			if (taskType.equals("TaskTypes.MESSAGE")) icon = Images.MESSAGE16;
			if (taskType.equals("TaskTypes.TEXT_SEARCH")) icon = Images.MESSAGE16;
			if (taskType.equals("TaskTypes.EMAIL")) icon = Images.EMAIL16;
			if (taskType.equals("TaskTypes.EMAIL_BULK")) icon = Images.EMAIL16;
			if (taskType.equals("TaskTypes.EMAIL_CHECK")) icon = Images.EMAIL16;
			// WEB and URL_MONITOR get different icons, WEB16 and URLMONITOR16, unlike the FTP and
			// directory keys, where the monitor variant shares the base task's icon.
			if (taskType.equals("TaskTypes.WEB")) icon = Images.WEB16;
			if (taskType.equals("TaskTypes.URL_MONITOR")) icon = Images.URLMONITOR16;
			// All plain FTP keys and, further down, SFTP and SFTP_MONITOR give FTP16; only
			// SFTP_SYNCHRONIZE differs, taking SYNC16 like SYNCHRONIZE.
			if (taskType.equals("TaskTypes.FTP")) icon = Images.FTP16;
			if (taskType.equals("TaskTypes.FTP_COMMAND")) icon = Images.FTP16;
			if (taskType.equals("TaskTypes.FTP_MONITOR")) icon = Images.FTP16;
			if (taskType.equals("TaskTypes.CHAIN")) icon = Images.CHAIN16;
			if (taskType.equals("TaskTypes.SCRIPT")) icon = Images.COMMAND16;
			// COPY and BACKUP both return COPY16, so backups and plain copies look alike in any
			// list built from these icons.
			if (taskType.equals("TaskTypes.COPY")) icon = Images.COPY16;
			if (taskType.equals("TaskTypes.SYNCHRONIZE")) icon = Images.SYNC16;
			if (taskType.equals("TaskTypes.BACKUP")) icon = Images.COPY16;
			// ZIP and UNZIP share ZIP16; the icon does not show the direction of the operation.
			if (taskType.equals("TaskTypes.ZIP")) icon = Images.ZIP16;
			if (taskType.equals("TaskTypes.UNZIP")) icon = Images.ZIP16;
			// DELETE_FILE takes CUT16, the same image family as the cut action, not TRASH16.
			if (taskType.equals("TaskTypes.DELETE_FILE")) icon = Images.CUT16;
			if (taskType.equals("TaskTypes.PRINT")) icon = Images.PRINT16;
			// Both directory keys return DIR16, while FILE_MONITOR uses MESSAGE16 and not a file
			// icon.
			if (taskType.equals("TaskTypes.DIRECTORY_CHANGE")) icon = Images.DIR16;
			if (taskType.equals("TaskTypes.DIRECTORY_MONITOR")) icon = Images.DIR16;
			if (taskType.equals("TaskTypes.FILE_MONITOR")) icon = Images.MESSAGE16;
			// PING has its own icon; the remote-session keys TELNET, TELNET_ADVANCED, REMOTE_TASK
			// and SSH2 all fall back on TELNET16.
			if (taskType.equals("TaskTypes.PING")) icon = Images.PING16;
			if (taskType.equals("TaskTypes.TELNET")) icon = Images.TELNET16;
			if (taskType.equals("TaskTypes.TELNET_ADVANCED")) icon = Images.TELNET16;
			if (taskType.equals("TaskTypes.REMOTE_TASK")) icon = Images.TELNET16;
			if (taskType.equals("TaskTypes.DATABASE_SELECT")) icon = Images.DATABASE16;
			// The field name is singular, VARIABLE16, while the key is VARIABLES; VARIABLES_OUTPUT
			// just below gets MESSAGE16 instead.
			if (taskType.equals("TaskTypes.VARIABLES")) icon = Images.VARIABLE16;
			if (taskType.equals("TaskTypes.VARIABLES_OUTPUT")) icon = Images.MESSAGE16;
			if (taskType.equals("TaskTypes.ACCESS")) icon = Images.ACCESS16;
			// Office keys do not share one icon: EXCEL maps to COMMAND16, while WORD, POWERPOINT
			// and OPEN_DOCUMENTS map to MESSAGE16.
			if (taskType.equals("TaskTypes.EXCEL")) icon = Images.COMMAND16;
			if (taskType.equals("TaskTypes.WORD")) icon = Images.MESSAGE16;
			if (taskType.equals("TaskTypes.POWERPOINT")) icon = Images.MESSAGE16;
			if (taskType.equals("TaskTypes.OPEN_DOCUMENTS")) icon = Images.MESSAGE16;
			// WAKE_UP and SHUTDOWN both return COMPUTER16, so the icon alone does not show which
			// power action a task performs.
			if (taskType.equals("TaskTypes.WAKE_UP")) icon = Images.COMPUTER16;
			if (taskType.equals("TaskTypes.SHUTDOWN")) icon = Images.COMPUTER16;
			// SSH2 joins the TELNET16 group rather than having an icon of its own.
			if (taskType.equals("TaskTypes.SSH2")) icon = Images.TELNET16;
			if (taskType.equals("TaskTypes.SFTP")) icon = Images.FTP16;
			if (taskType.equals("TaskTypes.SFTP_MONITOR")) icon = Images.FTP16;
			if (taskType.equals("TaskTypes.SFTP_MONITOR")) icon = Images.FTP16;
			// SFTP_SYNCHRONIZE takes SYNC16, matching SYNCHRONIZE, even though the other SFTP keys
			// use FTP16.
			if (taskType.equals("TaskTypes.SFTP_SYNCHRONIZE")) icon = Images.SYNC16;
			// ENCRYPT and DECRYPT get the 16-suffixed icons; the 24 and 32 encryption icons
			// declared above are not returned by this method.
			if (taskType.equals("TaskTypes.ENCRYPT")) icon = Images.ENCRYPT16;
			if (taskType.equals("TaskTypes.DECRYPT")) icon = Images.DECRYPT16;
		}
		catch (Exception e) {Log.debug(e);}
		// The result is the shared constant itself and is never null, because icon starts as
		// FILE16 and each assignment in the try uses a static final field that class
		// initialization has already set.
		return icon;
	}
	
}
