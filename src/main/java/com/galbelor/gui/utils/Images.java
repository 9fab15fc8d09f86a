/*
 * Loads a fixed set of Swing icons from one image folder into shared static constants, and maps
 * task-type strings to a small 16-pixel icon. The JVM builds all the constants in declaration
 * order the first time the class is used, including the first call to getImageIcon. Each path
 * joins Paths.IMAGES_FOLDER, the platform separator and a file name. The folder value read at that
 * moment is kept in every icon for the rest of the run. Callers get the shared instances back, so
 * one icon object is used wherever that constant or mapping appears.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * Holds only static state and one static lookup, so it is never instantiated in the shown code.
 * Any access to a field or the method triggers loading of every image below.
 */
public class Images {

	/**
	 * The ImageIcon(String) constructor reads the file as it is built, so this and every following
	 * field cost disk I/O during class initialization. A missing file does not throw here; the
	 * icon ends up with no usable image and reports a width and height of -1.
	 */
	static public final ImageIcon AUTOMIZE32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "automize32.png");
	static public final ImageIcon ABLEFTP32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ableftp32.png");	
	static public final ImageIcon JASFTP32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "jasftp32.png");
	static public final ImageIcon AUTOKRYPT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "autokrypt32.png");
	static public final ImageIcon JABACK32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "jaback32.png");
	static public final ImageIcon XMLMOTOR32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "xmlmotor32.png");
	static public final ImageIcon ZIPKRYPT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "zipkrypt32.png");
	static public final ImageIcon WEBXBOT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "webxbot32.png");
	
	/**
	 * The same eight names as the block above, now from the files ending in 16 instead of 32. A
	 * pair such as ZIPKRYPT32 and ZIPKRYPT16 therefore loads two separate files, not one image
	 * scaled twice.
	 */
	static public final ImageIcon AUTOMIZE16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "automize16.png");
	static public final ImageIcon ABLEFTP16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ableftp16.png");	
	static public final ImageIcon JASFTP16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "jasftp16.png");
	static public final ImageIcon AUTOKRYPT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "autokrypt16.png");
	static public final ImageIcon JABACK16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "jaback16.png");
	static public final ImageIcon XMLMOTOR16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "xmlmotor16.png");
	static public final ImageIcon ZIPKRYPT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "zipkrypt16.png");
	static public final ImageIcon WEBXBOT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "webxbot16.png");
	
	/**
	 * Engine-state icons in the 24 suffix. The same four states appear again further down with the
	 * 32 suffix (ENGINE_RUNNING32 and the others), each from its own file.
	 */
	static public final ImageIcon ENGINE_RUNNING24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_running24.png");
	static public final ImageIcon ENGINE_STOPPED24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_stopped24.png");
	static public final ImageIcon ENGINE_SCHEDULED24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_scheduled24.png");
	static public final ImageIcon ENGINE_SUSPENDED24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_suspended24.png");
	static public final ImageIcon SCRIPT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "script24.png");
	static public final ImageIcon ABORT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "abort24.png");
	static public final ImageIcon LOG_ACT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_act24.png");
	static public final ImageIcon LOG_OUT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_out24.png");
	static public final ImageIcon LOG_TASK24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_task24.png");
	static public final ImageIcon LOG_DEBUG24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_debug24.png");
	static public final ImageIcon SPEAKER24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "speaker24.png");
	static public final ImageIcon HELP24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "help24.png");
	static public final ImageIcon HELP32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "help32.png");
	static public final ImageIcon DEMO32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "demo32.png");
	static public final ImageIcon DEMO24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "demo24.png");
	/**
	 * The field name carries a "_2" suffix, taken straight from the file name run24_2.png. It is a
	 * separate image from RUN24, which loads run24.png.
	 */
	static public final ImageIcon RUN24_2 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "run24_2.png");
	// 32-pixel toolbar icons and help language flags of the GlobalsGui toolbar
	static public final ImageIcon EN_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "en32_20.png");
	/**
	 * The flag files share the "32_20" ending, so only the two-letter prefix differs between them.
	 * Adding a language means adding a file with that same ending to the image folder.
	 */
	static public final ImageIcon DE_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "de32_20.png");
	static public final ImageIcon JA_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ja32_20.png");
	static public final ImageIcon FR_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "fr32_20.png");
	static public final ImageIcon IT_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "it32_20.png");
	static public final ImageIcon NL_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "nl32_20.png");
	static public final ImageIcon KO_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ko32_20.png");
	static public final ImageIcon SV_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "sv32_20.png");
	static public final ImageIcon ZH_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "zh32_20.png");
	static public final ImageIcon PT_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "pt32_20.png");
	static public final ImageIcon RU_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ru32_20.png");
	static public final ImageIcon ES_FLAG = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "es32_20.png");
	/**
	 * These 32-suffix engine-state icons pair with the 24-suffix ones above. Switching a caller
	 * between them changes the file that is shown, not the state it stands for.
	 */
	static public final ImageIcon ENGINE_RUNNING32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_running32.png");
	static public final ImageIcon ENGINE_STOPPED32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_stopped32.png");
	static public final ImageIcon ENGINE_SCHEDULED32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_scheduled32.png");
	static public final ImageIcon ENGINE_SUSPENDED32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "engine_suspended32.png");
	static public final ImageIcon CHAIN32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "chain32.png");
	static public final ImageIcon LOG_OUT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_out32.png");
	static public final ImageIcon LOG_ACT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_act32.png");
	static public final ImageIcon LOG_DEBUG32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "log_debug32.png");
	static public final ImageIcon HELP_INT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "help_int32.png");
	
	/**
	 * Every constant in this block is one of the possible results of getImageIcon, except RED16,
	 * GREEN16, RESUME16 and SUSPEND16. Renaming or removing any of them also changes that lookup.
	 */
	static public final ImageIcon RED16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "red16.png");
	static public final ImageIcon ACCESS16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "access16.png");
	static public final ImageIcon ALARM16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "alarm16.png");
	static public final ImageIcon CHAIN16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "chain16.png");
	static public final ImageIcon COMMAND16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "command16.png");
	static public final ImageIcon COMPUTER16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "computer16.png");
	static public final ImageIcon COPY16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "copy16.png");
	static public final ImageIcon CUT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "cut16.png");
	static public final ImageIcon DATABASE16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "database16.png");
	static public final ImageIcon DECRYPT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "decrypt16.png");
	static public final ImageIcon DIR16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "dir16.png");
	static public final ImageIcon EMAIL16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "email16.png");
	static public final ImageIcon ENCRYPT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt16.png");
	static public final ImageIcon FILE16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "file16.png");
	static public final ImageIcon FTP16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ftp16.png");
	static public final ImageIcon MESSAGE16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "message16.png");
	static public final ImageIcon PING16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ping16.png");
	static public final ImageIcon PRINT16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "print16.png");
	static public final ImageIcon TELNET16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "telnet16.png");
	static public final ImageIcon URLMONITOR16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "urlmonitor16.png");
	static public final ImageIcon VARIABLE16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "variable16.png");
	static public final ImageIcon WEB16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "web16.png");
	static public final ImageIcon GREEN16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "green16.png");
	static public final ImageIcon ZIP16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "zip16.png");
	static public final ImageIcon TRASH16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "trash16.png");
	static public final ImageIcon SYNC16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "sync16.png");
	static public final ImageIcon RESUME16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "resume16.png");
	static public final ImageIcon SUSPEND16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "suspend16.png");
	
	/**
	 * The constant name and the file name do not always match, as with DATA_TRANSFER80 and
	 * ADD_FAVORITE32. When searching for the image behind a field, go by the quoted file name.
	 */
	static public final ImageIcon EDIT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "edit24.png");
	static public final ImageIcon REFRESH24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "refresh24.png");
	static public final ImageIcon RUN24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "run24.png");
	static public final ImageIcon SAVE24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "save24.png");
	static public final ImageIcon SCHEDULE24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "schedule24.png");
	static public final ImageIcon RESUME24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "resume24.png");
	static public final ImageIcon SUSPEND24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "suspend24.png");
	static public final ImageIcon RESUME_ALL24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "resume_all24.png");
	static public final ImageIcon SUSPEND_ALL24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "suspend_all24.png");
	/**
	 * This is the only entry in the list that loads a .gif rather than a .png. Its file name ends
	 * in 80_24 while the field name keeps only the 80.
	 */
	static public final ImageIcon DATA_TRANSFER80 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "data_transfer80_24.gif");
	static public final ImageIcon HOUSE24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "house24.png");
	static public final ImageIcon ASCII24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "ascii24.png");
	static public final ImageIcon BINARY24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "binary24.png");
	static public final ImageIcon COL_WIDTH24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "col_width24.png");
	static public final ImageIcon BACK24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "back24.png");
	static public final ImageIcon FORWARD24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "forward24.png");
	
	static public final ImageIcon CONNECT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "connect24.png");
	static public final ImageIcon EXIT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "exit24.png");
	static public final ImageIcon VIEW24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "view24.png");
	static public final ImageIcon NEW24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "new24.png");
	static public final ImageIcon NEWDIR24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "newdir24.png");
	static public final ImageIcon TOOLS24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "tools24.png");
	static public final ImageIcon DIR24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "dir24.png");
	static public final ImageIcon GOUP16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "goup16.png");
	static public final ImageIcon HIDDEN16 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "hidden16.png");
	
	static public final ImageIcon DECRYPT_TASK24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "decrypt_task24.png");
	static public final ImageIcon ENCRYPT_TASK24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_task24.png");
	static public final ImageIcon ENCRYPT_KEYGEN24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_keygen24.png");
	static public final ImageIcon ENCRYPT_KEYMAN24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_keyman24.png");
	static public final ImageIcon WIZARD24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "wizard24.png");
	static public final ImageIcon FAVORITES24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "favorites24.png");
	static public final ImageIcon ENCRYPT_PROFILE24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_profile24.png");
	/**
	 * The field name puts the verb first (ADD_FAVORITE), but the file name puts it last
	 * (favorites_add32.png). REMOVE_FAVORITE32 follows the same pattern.
	 */
	static public final ImageIcon ADD_FAVORITE32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "favorites_add32.png");
	static public final ImageIcon REMOVE_FAVORITE32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "favorites_remove32.png");
	static public final ImageIcon MANAGE_PATH32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "manage_path32.png");
	static public final ImageIcon REFRESH32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "refresh32.png");
	
	
	/**
	 * The wizard icons differ only by the middle part of the file name, such as key, pass,
	 * task_key or tut_pass. Each one is loaded as its own 32-suffix file.
	 */
	static public final ImageIcon ENCRYPT_KEYGEN32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_keygen32.png");
	static public final ImageIcon ENCRYPT_WIZ_KEY32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_key32.png");
	static public final ImageIcon ENCRYPT_WIZ_PASS32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_pass32.png");
	static public final ImageIcon ENCRYPT_WIZ_TASK_KEY32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_task_key32.png");
	static public final ImageIcon ENCRYPT_WIZ_TASK_PASS32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_task_pass32.png");
	static public final ImageIcon ENCRYPT_WIZ_TUT_KEY32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_tut_key32.png");
	static public final ImageIcon ENCRYPT_WIZ_TUT_PASS32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_tut_pass32.png");
	static public final ImageIcon ENCRYPT_WIZ_START32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_wiz_start32.png");
	
	static public final ImageIcon DECRYPT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "decrypt32.png");
	static public final ImageIcon DECRYPT_TASK32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "decrypt_task32.png");
	static public final ImageIcon ENCRYPT32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt32.png");
	static public final ImageIcon ENCRYPT_TASK32 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "encrypt_task32.png");
	static public final ImageIcon COPY24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "copy24.png");
	static public final ImageIcon CUT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "cut24.png");
	
	static public final ImageIcon DOLLAR24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "dollar24.png");
	static public final ImageIcon BUG24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "bug24.png");
	static public final ImageIcon MESSAGE24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "message24.png");
	static public final ImageIcon MOVEUP24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "moveup24.png");
	static public final ImageIcon MOVEDOWN24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "movedown24.png");
	static public final ImageIcon SORT24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "sort24.png");
	/**
	 * The file names use an underscore (sort_down24, sort_up24), while the field names do not
	 * (SORTDOWN24, SORTUP24).
	 */
	static public final ImageIcon SORTDOWN24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "sort_down24.png");
	static public final ImageIcon SORTUP24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "sort_up24.png");
	static public final ImageIcon PASTE24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "paste24.png");
	static public final ImageIcon INFO24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "info24.png");
	static public final ImageIcon SEARCH24 = new ImageIcon(Paths.IMAGES_FOLDER + File.separator + "search24.png");
	
	/**
	 * Compares taskType, case-sensitively and as a whole string, against literal names that
	 * include the "TaskTypes." prefix. For example, "TaskTypes.ZIP" gives ZIP16, while "ZIP" or
	 * "taskTypes.ZIP" matches nothing and gives FILE16. The checks are independent ifs with no
	 * else, so a later match would overwrite an earlier one. Every literal here maps to a single
	 * icon, so the order does not change the result. The returned object is the shared static
	 * instance, not a copy.
	 */
	public static ImageIcon getImageIcon(String taskType) {
		// FILE16 is the fallback. It is returned for any string that no branch matches, and also
		// when the comparisons throw.
		ImageIcon icon = Images.FILE16;
		// The try only matters when taskType is null. The first equals call then throws a
		// NullPointerException, which is caught below, and the method returns the FILE16 set just
		// above.
		try {

			// RESTART is shown with the trash icon, not a computer or command icon.
			if (taskType.equals("TaskTypes.RESTART")) {
				icon = Images.TRASH16;
			}
			// The e-mail icon is reached from four strings: EMAIL_LOGS here, and EMAIL, EMAIL_BULK
			// and EMAIL_CHECK further down.
			if (taskType.equals("TaskTypes.EMAIL_LOGS")) {
				icon = Images.EMAIL16;
			}
			if (taskType.equals("TaskTypes.AUTO_BACKUP")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.ARCHIVE_LOGS")) {
				icon = Images.COPY16;
			}
			// COMMAND, WINCOMMAND and MACLAUNCH all map to COMMAND16, and so do SCRIPT and EXCEL
			// further down. So the icon alone cannot tell these task types apart.
			if (taskType.equals("TaskTypes.COMMAND")) {
				icon = Images.COMMAND16;
			}
			if (taskType.equals("TaskTypes.WINCOMMAND")) {
				icon = Images.COMMAND16;
			}
			if (taskType.equals("TaskTypes.MACLAUNCH")) {
				icon = Images.COMMAND16;
			}
			if (taskType.equals("TaskTypes.ALARM")) {
				icon = Images.ALARM16;
			}
			if (taskType.equals("TaskTypes.MESSAGE")) {
				icon = Images.MESSAGE16;
			}
			// TEXT_SEARCH shares MESSAGE16 with MESSAGE, FILE_MONITOR, VARIABLES_OUTPUT, WORD,
			// POWERPOINT and OPEN_DOCUMENTS.
			if (taskType.equals("TaskTypes.TEXT_SEARCH")) {
				icon = Images.MESSAGE16;
			}
			if (taskType.equals("TaskTypes.EMAIL")) {
				icon = Images.EMAIL16;
			}
			if (taskType.equals("TaskTypes.EMAIL_BULK")) {
				icon = Images.EMAIL16;
			}
			if (taskType.equals("TaskTypes.EMAIL_CHECK")) {
				icon = Images.EMAIL16;
			}
			if (taskType.equals("TaskTypes.WEB")) {
				icon = Images.WEB16;
			}
			if (taskType.equals("TaskTypes.URL_MONITOR")) {
				icon = Images.URLMONITOR16;
			}
			if (taskType.equals("TaskTypes.FTP")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.FTP_COMMAND")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.FTP_MONITOR")) {
				icon = Images.FTP16;
			}

			// The "-J" variants are separate strings that need their own exact checks.
			// "TaskTypes.FTP-J" does not match the "TaskTypes.FTP" test above, but it still ends
			// up with the same FTP16.
			if (taskType.equals("TaskTypes.FTP-J")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.FTP_COMMAND-J")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.FTP_MONITOR-J")) {
				icon = Images.FTP16;
			}

			// One icon covers two strings: "TaskTypes.CHAIN" and "TaskTypes.TASK_SEQUENCE" both
			// give CHAIN16.
			if (taskType.equals("TaskTypes.CHAIN") || taskType.equals("TaskTypes.TASK_SEQUENCE")) {
				icon = Images.CHAIN16;
			}
			if (taskType.equals("TaskTypes.SCRIPT")) {
				icon = Images.COMMAND16;
			}
			if (taskType.equals("TaskTypes.COPY")) {
				icon = Images.COPY16;
			}
			if (taskType.equals("TaskTypes.SYNCHRONIZE")) {
				icon = Images.SYNC16;
			}
			// BACKUP uses COPY16 like COPY and ARCHIVE_LOGS, while AUTO_BACKUP above uses FTP16.
			if (taskType.equals("TaskTypes.BACKUP")) {
				icon = Images.COPY16;
			}
			if (taskType.equals("TaskTypes.ZIP")) {
				icon = Images.ZIP16;
			}
			if (taskType.equals("TaskTypes.UNZIP")) {
				icon = Images.ZIP16;
			}
			// DELETE_FILE is shown with the cut icon. TRASH16 is used only for RESTART.
			if (taskType.equals("TaskTypes.DELETE_FILE")) {
				icon = Images.CUT16;
			}
			if (taskType.equals("TaskTypes.PRINT")) {
				icon = Images.PRINT16;
			}
			if (taskType.equals("TaskTypes.DIRECTORY_CHANGE")) {
				icon = Images.DIR16;
			}
			// Any of these three strings sets the directory icon, the same one DIRECTORY_CHANGE
			// gets just above.
			if (taskType.equals("TaskTypes.DIRECTORY_MONITOR") || 
					taskType.equals("TaskTypes.DIRECTORY_LOOP") || 
					taskType.equals("TaskTypes.SUBDIRECTORY_LOOP")) {
				// DIR16 is written here without the class name, but it is the same static field as
				// Images.DIR16.
				icon = DIR16;
			}
			if (taskType.equals("TaskTypes.FILE_MONITOR")) {
				icon = Images.MESSAGE16;
			}
			if (taskType.equals("TaskTypes.PING")) {
				icon = Images.PING16;
			}
			if (taskType.equals("TaskTypes.TELNET")) {
				icon = Images.TELNET16;
			}
			if (taskType.equals("TaskTypes.TELNET_ADVANCED")) {
				icon = Images.TELNET16;
			}
			// REMOTE_TASK shares TELNET16 with TELNET, TELNET_ADVANCED and SSH2.
			if (taskType.equals("TaskTypes.REMOTE_TASK")) {
				icon = Images.TELNET16;
			}
			if (taskType.equals("TaskTypes.DATABASE_SELECT")) {
				icon = Images.DATABASE16;
			}
			if (taskType.equals("TaskTypes.VARIABLES")) {
				icon = Images.VARIABLE16;
			}
			if (taskType.equals("TaskTypes.VARIABLES_OUTPUT")) {
				icon = Images.MESSAGE16;
			}
			if (taskType.equals("TaskTypes.ACCESS")) {
				icon = Images.ACCESS16;
			}
			if (taskType.equals("TaskTypes.EXCEL")) {
				icon = Images.COMMAND16;
			}
			if (taskType.equals("TaskTypes.WORD")) {
				icon = Images.MESSAGE16;
			}
			if (taskType.equals("TaskTypes.POWERPOINT")) {
				icon = Images.MESSAGE16;
			}
			if (taskType.equals("TaskTypes.OPEN_DOCUMENTS")) {
				icon = Images.MESSAGE16;
			}

			// WAKE_UP and SHUTDOWN both give COMPUTER16, the only use of that icon in the lookup.
			if (taskType.equals("TaskTypes.WAKE_UP")) {
				icon = Images.COMPUTER16;
			}
			if (taskType.equals("TaskTypes.SHUTDOWN")) {
				icon = Images.COMPUTER16;
			}

			if (taskType.equals("TaskTypes.SSH2")) {
				icon = Images.TELNET16;
			}
			if (taskType.equals("TaskTypes.SFTP")) {
				icon = Images.FTP16;
			}

			// This check and the next both compare against "TaskTypes.SFTP_MONITOR" and set the
			// same FTP16, so the result for that string is FTP16.
			if (taskType.equals("TaskTypes.SFTP_MONITOR")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.SFTP_MONITOR")) {
				icon = Images.FTP16;
			}

			// SFTP_SYNCHRONIZE shares SYNC16 with SYNCHRONIZE.
			if (taskType.equals("TaskTypes.SFTP_SYNCHRONIZE")) {
				icon = Images.SYNC16;
			}

			if (taskType.equals("TaskTypes.SFTP-J")) {
				icon = Images.FTP16;
			}
			if (taskType.equals("TaskTypes.SFTP_MONITOR-J")) {
				icon = Images.FTP16;
			}
			// "TaskTypes.SSH2-J" yields FTP16, whereas "TaskTypes.SSH2" above yields TELNET16. The
			// two strings are matched independently.
			if (taskType.equals("TaskTypes.SSH2-J")) {
				icon = Images.FTP16;
			}

			if (taskType.equals("TaskTypes.ENCRYPT")) {
				icon = Images.ENCRYPT16;
			}
			if (taskType.equals("TaskTypes.DECRYPT")) {
				icon = Images.DECRYPT16;
			}
			// The combined types follow their crypto direction, not the zip part: ZIP_ENCRYPT
			// gives ENCRYPT16 and ZIP_DECRYPT gives DECRYPT16, never ZIP16.
			if (taskType.equals("TaskTypes.ZIP_ENCRYPT")) {
				icon = Images.ENCRYPT16;
			}
			if (taskType.equals("TaskTypes.ZIP_DECRYPT")) {
				icon = Images.DECRYPT16;
			}

		} catch (Exception e) {
			// The exception is only logged at debug level and never rethrown, so a null argument
			// fails silently as the FILE16 fallback.
			Log.debug(e);
		}
		// The result is never null. It is either a matched constant or FILE16, whichever was set
		// last before any exception.
		return icon;
	}

}
