/*
 * Picks the class that handles a task's type and constructs it with a parent window and a task
 * file. editTask compares the type string with literals of the form "TaskTypes.NAME" and
 * constructs at most one object, for the literal that matches. The object is not stored, so
 * whatever it does happens inside its constructor. Nothing is kept between calls, and a type
 * string that matches no literal returns without any effect or error. Several kinds of task come
 * in two forms: a plain name and the same name ending in "-J", and these pick classes from
 * different packages.
 */
package com.galbelor.gui.core;

import com.galbelor.gui.mods.admin.ArchiveLogs;
import com.galbelor.gui.mods.admin.AutoBackup;
import com.galbelor.gui.mods.admin.EmailLogs;
import com.galbelor.gui.mods.admin.Maintanance;
import com.galbelor.gui.mods.archive.Backup;
import com.galbelor.gui.mods.archive.Copy;
import com.galbelor.gui.mods.archive.Delete;
import com.galbelor.gui.mods.archive.Print;
import com.galbelor.gui.mods.archive.Synchronize;
import com.galbelor.gui.mods.archive.Unzip;
import com.galbelor.gui.mods.archive.Zip;
import com.galbelor.gui.mods.array.ArrayLoop;
import com.galbelor.gui.mods.array.ArrayRead;
import com.galbelor.gui.mods.array.ArrayToFilenames;
import com.galbelor.gui.mods.array.FilenamesToArray;
import com.galbelor.gui.mods.csv.CSVLoop;
import com.galbelor.gui.mods.csv.CSVRead;
import com.galbelor.gui.mods.csv.CSVWrite;
import com.galbelor.gui.mods.database.DBSelect;
import com.galbelor.gui.mods.database.DBStoredProcedure;
import com.galbelor.gui.mods.email.Email;
import com.galbelor.gui.mods.email.EmailBulk;
import com.galbelor.gui.mods.email.EmailCheck;
import com.galbelor.gui.mods.encrypt.gpg.Decrypt;
import com.galbelor.gui.mods.encrypt.gpg.Encrypt;
import com.galbelor.gui.mods.file.DirectoryListing;
import com.galbelor.gui.mods.file.FileDirProperties;
import com.galbelor.gui.mods.file.FileDirSetPermissions;
import com.galbelor.gui.mods.file.FileDirSetTimestamp;
import com.galbelor.gui.mods.file.MakeDirectory;
import com.galbelor.gui.mods.ftp.commons.Ftp;
import com.galbelor.gui.mods.ftp.commons.FtpCommand;
import com.galbelor.gui.mods.ftp.commons.FtpMonitor;
import com.galbelor.gui.mods.ftp.jscape.FtpCommand_jscape;
import com.galbelor.gui.mods.ftp.jscape.FtpMonitor_jscape;
import com.galbelor.gui.mods.ftp.jscape.Ftp_jscape;
import com.galbelor.gui.mods.http.UrlMonitor;
import com.galbelor.gui.mods.http.Web;
import com.galbelor.gui.mods.json.JsonArrayChange;
import com.galbelor.gui.mods.json.JsonFieldChange;
import com.galbelor.gui.mods.json.JsonLoop;
import com.galbelor.gui.mods.json.JsonMonitor;
import com.galbelor.gui.mods.json.JsonObjectChange;
import com.galbelor.gui.mods.logic.LogicFor;
import com.galbelor.gui.mods.logic.LogicIf;
import com.galbelor.gui.mods.logic.LogicIfAndOr;
import com.galbelor.gui.mods.logic.LogicWhile;
import com.galbelor.gui.mods.mac.MacLaunch;
import com.galbelor.gui.mods.misc.Alarm;
import com.galbelor.gui.mods.misc.Delay;
import com.galbelor.gui.mods.misc.Echo;
import com.galbelor.gui.mods.misc.KeyStrokes;
import com.galbelor.gui.mods.misc.Message;
import com.galbelor.gui.mods.misc.Wakeup;
import com.galbelor.gui.mods.monitor.DirChange;
import com.galbelor.gui.mods.monitor.DirMonitor;
import com.galbelor.gui.mods.monitor.DirectoryLoop;
import com.galbelor.gui.mods.monitor.FileMonitor;
import com.galbelor.gui.mods.monitor.LogMonitor;
import com.galbelor.gui.mods.monitor.SubdirMonitor;
import com.galbelor.gui.mods.monitor.SubdirectoryLoop;
import com.galbelor.gui.mods.net.Ping;
import com.galbelor.gui.mods.net.Remote;
import com.galbelor.gui.mods.net.Telnet;
import com.galbelor.gui.mods.net.TelnetAdv;
import com.galbelor.gui.mods.sched.Sched;
import com.galbelor.gui.mods.script.Chain;
import com.galbelor.gui.mods.script.Command;
import com.galbelor.gui.mods.script.Scripts;
import com.galbelor.gui.mods.sftp.jscape.SFtpMonitor_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtpSynchronize_jscape;
import com.galbelor.gui.mods.sftp.jscape.SFtp_jscape;
import com.galbelor.gui.mods.sftp.jscape.SSH2_jscape;
import com.galbelor.gui.mods.sftp.maverick.SFtp;
import com.galbelor.gui.mods.sftp.maverick.SFtpMonitor;
import com.galbelor.gui.mods.sftp.maverick.SFtpSynchronize;
import com.galbelor.gui.mods.sftp.maverick.SSH2;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.mods.text.GetKeyValue;
import com.galbelor.gui.mods.text.SetKeyValue;
import com.galbelor.gui.mods.text.TextSearch;
import com.galbelor.gui.mods.var.SetTaskParametersDialog;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesDate;
import com.galbelor.gui.mods.var.VariablesExtract;
import com.galbelor.gui.mods.var.VariablesManipulate;
import com.galbelor.gui.mods.var.VariablesMath;
import com.galbelor.gui.mods.var.VariablesOutput;
import com.galbelor.gui.mods.var.VariablesSet;
import com.galbelor.gui.mods.var.VariablesString;
import com.galbelor.gui.mods.webrobot.WebRobotFrame;
import com.galbelor.gui.mods.windows.MSAccess;
import com.galbelor.gui.mods.windows.MSExcel;
import com.galbelor.gui.mods.windows.MSPowerpoint;
import com.galbelor.gui.mods.windows.MSWord;
import com.galbelor.gui.mods.windows.Macro;
import com.galbelor.gui.mods.windows.OpenDocument;
import com.galbelor.gui.mods.windows.Shutdown;
import com.galbelor.gui.mods.windows.TaskAccount;
import com.galbelor.gui.mods.windows.WinCommand;
import com.galbelor.gui.mods.windows.WinProcess;
import com.galbelor.gui.mods.xml.XmlLoop;
import com.galbelor.gui.mods.xml.XmlMonitor;
import com.galbelor.gui.mods.xml.XmlValidate;
import com.galbelor.gui.mods.xml.XmlXPath;
import com.galbelor.gui.mods.xml.XmlXPathLoop;
import com.galbelor.gui.mods.xml.XslTransform;
import com.galbelor.gui.mods.zipkrypt.UnzipDecrypt;
import com.galbelor.gui.mods.zipkrypt.ZipEncrypt;

import javax.swing.JFrame;

/**
 * Has no fields and keeps no state, so one instance can serve any number of calls in any order.
 */
public class EditTask {

	/**
	 * taskType must not be null, because the first test calls taskType.equals and would throw
	 * NullPointerException. jf and taskFile are not checked here and go unchanged to the chosen
	 * constructor. Matching uses String.equals, so it is exact and case-sensitive with no
	 * trimming. For example, "TaskTypes.echo" or "TaskTypes.ECHO " matches nothing, and the method
	 * quietly returns. It returns void, so the caller cannot tell whether the type was recognised.
	 */
	public void editTask(String taskType, String taskFile, JFrame jf) {

		// This test is a standalone if and is not part of the else-if chain that follows. After it
		// runs, the chain below is still tested. No later literal equals "TaskTypes.MESSAGE", so
		// for that type only the Message object is built.
		if(taskType.equals("TaskTypes.MESSAGE")) {
			// The new object is not assigned to anything. jf is handed over as the parent window
			// and taskFile as given, and whatever the class does happens in its constructor.
			new Message(jf, taskFile);
		}

		// The else-if chain starts here. The first literal equal to taskType wins and every later
		// test is skipped. Each miss costs one string comparison, so the types near the end of the
		// chain need the most comparisons before they match.
		if(taskType.equals("TaskTypes.ECHO")) {
			new Echo(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ALARM")) {
			new Alarm(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.WAKE_UP")) {
			new Wakeup(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.KEY_STROKES")) {
			new KeyStrokes(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ECHO")) {
			new Echo(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DELAY")) {
			new Delay(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.COMMAND")) {
			// Matching is by whole-string equality, not by substring. "TaskTypes.COMMAND" matches
			// only here and never the WINCOMMAND branch, even though one name contains the other.
			new Command(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.WINCOMMAND")) {
			new WinCommand(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.WINPROCESS")) {
			new WinProcess(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.OPEN_DOCUMENTS")) {
			// The literal ends in the plural OPEN_DOCUMENTS while the class is OpenDocument. A
			// caller has to send the plural form exactly, or nothing opens.
			new OpenDocument(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SHUTDOWN")) {
			new Shutdown(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.MACRO")) {
			new Macro(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ACCESS")) {
			// ACCESS, EXCEL, WORD and POWERPOINT each map one-to-one to the MS-prefixed classes.
			// The type literals do not carry that prefix.
			new MSAccess(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.EXCEL")) {
			new MSExcel(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.WORD")) {
			new MSWord(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.POWERPOINT")) {
			new MSPowerpoint(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.MACLAUNCH")) {
			new MacLaunch(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.WEB")) {
			new Web(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.PING")) {
			new Ping(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.TELNET")) {
			new Telnet(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.TELNET_ADVANCED")) {
			new TelnetAdv(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.REMOTE_TASK")) {
			new Remote(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.URL_MONITOR")) {
			// URL_MONITOR lives among the network types in this chain, but its class is imported
			// from the http package alongside Web.
			new UrlMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.EMAIL")) {
			new Email(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.EMAIL_BULK")) {
			new EmailBulk(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.EMAIL_CHECK")) {
			new EmailCheck(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FTP")) {
			// The FTP types without a suffix go to Ftp, FtpCommand and FtpMonitor. Their "-J"
			// forms below go to the _jscape classes. Because equals is exact, "TaskTypes.FTP-J"
			// fails this test and falls through to its own branch instead of matching as a prefix.
			new Ftp(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FTP_COMMAND")) {
			new FtpCommand(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FTP_MONITOR")) {
			new FtpMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FTP-J")) {
			// The "-J" suffix is part of the literal, hyphen included. Writing "FTP_J" with an
			// underscore matches neither FTP branch.
			new Ftp_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FTP_COMMAND-J")) {
			new FtpCommand_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FTP_MONITOR-J")) {
			new FtpMonitor_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.CHAIN")) {
			new Chain(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SCRIPT")) {
			new Scripts(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VISUAL_SCRIPT") || taskType.equals("TaskTypes.TASK_SEQUENCE")) {
			// VISUAL_SCRIPT and TASK_SEQUENCE are the only case where two literals share one
			// branch. Either string builds the same TaskSequence with the same arguments.
			new TaskSequence(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SYNCHRONIZE")) {
			new Synchronize(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.BACKUP")) {
			new Backup(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.COPY")) {
			new Copy(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.TEXT_SEARCH")) {
			new TextSearch(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SET_KEY_VALUE")) {
			new SetKeyValue(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.GET_KEY_VALUE")) {
			new GetKeyValue(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ZIP")) {
			new Zip(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.UNZIP")) {
			new Unzip(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DELETE_FILE")) {
			// The literal is DELETE_FILE while the class is Delete. Any rename has to change the
			// literal text and the class reference separately.
			new Delete(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.PRINT")) {
			new Print(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ENCRYPT")) {
			// Encrypt takes four arguments rather than two. The extra two are passed as empty
			// strings here, and Decrypt, ZipEncrypt and UnzipDecrypt below are called the same
			// way.
			new Encrypt(jf, taskFile, "", "");
		}

		else if(taskType.equals("TaskTypes.DECRYPT")) {
			new Decrypt(jf, taskFile, "", "");
		}

		else if(taskType.equals("TaskTypes.DIRECTORY_CHANGE")) {
			new DirChange(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FILE_MONITOR")) {
			new FileMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DIRECTORY_LOOP")) {
			new DirectoryLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SUBDIRECTORY_LOOP")) {
			new SubdirectoryLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.LOG_MONITOR")) {
			new LogMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DIRECTORY_MONITOR")) {
			// DIRECTORY_MONITOR opens DirMonitor, while DIRECTORY_CHANGE above opens DirChange.
			// The abbreviated class names line up with the full type names only through these
			// branches.
			new DirMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SUBDIRECTORY_MONITOR")) {
			new SubdirMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SCHEDULE")) {
			new Sched(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES")) {
			// Each VARIABLES_* literal has its own class. The bare "TaskTypes.VARIABLES" matches
			// only this branch and acts as no fallback for the suffixed forms.
			new Variables(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_OUTPUT")) {
			new VariablesOutput(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_MANIPULATE")) {
			new VariablesManipulate(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_EXTRACT")) {
			new VariablesExtract(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_MATH")) {
			new VariablesMath(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_SET")) {
			new VariablesSet(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_DATE")) {
			new VariablesDate(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.VARIABLES_STRING")) {
			new VariablesString(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SET_TASK_PARAMETER")) {
			// The literal is singular (SET_TASK_PARAMETER) while the class name is plural and ends
			// in Dialog. Both spellings have to stay as they are for this type to resolve.
			new SetTaskParametersDialog(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DATABASE_SELECT")) {
			new DBSelect(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DATABASE_STORED_PROCEDURE")) {
			new DBStoredProcedure(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SSH2")) {
			// SSH2, SFTP, SFTP_MONITOR and SFTP_SYNCHRONIZE select the unsuffixed classes. The
			// same names ending in "-J" select the _jscape-suffixed classes in the next four
			// branches.
			new SSH2(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SFTP")) {
			new SFtp(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SFTP_MONITOR")) {
			new SFtpMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SFTP_SYNCHRONIZE")) {
			new SFtpSynchronize(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SSH2-J")) {
			new SSH2_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SFTP-J")) {
			new SFtp_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SFTP_MONITOR-J")) {
			new SFtpMonitor_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.SFTP_SYNCHRONIZE-J")) {
			new SFtpSynchronize_jscape(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.RESTART")) {
			// The type name RESTART maps to the class Maintanance. A search for one name will not
			// find the other.
			new Maintanance(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ARCHIVE_LOGS")) {
			new ArchiveLogs(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.AUTO_BACKUP")) {
			new AutoBackup(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.EMAIL_LOGS")) {
			new EmailLogs(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.TASK_ACCOUNT")) {
			new TaskAccount(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.LOGIC_IF")) {
			// LOGIC_IF is tested before LOGIC_IF_AND_OR, but with exact equality the order does
			// not matter. Neither string can match the other's branch.
			new LogicIf(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.LOGIC_IF_AND_OR")) {
			new LogicIfAndOr(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.LOGIC_WHILE")) {
			new LogicWhile(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.LOGIC_FOR")) {
			new LogicFor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FILE_DIRECTORY_PROPERTIES")) {
			new FileDirProperties(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DIRECTORY_LISTING")) {
			new DirectoryListing(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.DIRECTORY_MAKE")) {
			new MakeDirectory(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP")) {
			new FileDirSetTimestamp(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS")) {
			new FileDirSetPermissions(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.CSV_LOOP")) {
			new CSVLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.CSV_READ")) {
			new CSVRead(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.CSV_WRITE")) {
			new CSVWrite(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ARRAY_LOOP")) {
			new ArrayLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ARRAY_READ")) {
			new ArrayRead(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ARRAY_TO_FILENAMES")) {
			new ArrayToFilenames(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.FILENAMES_TO_ARRAY")) {
			new FilenamesToArray(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.XML_VALIDATE")) {
			new XmlValidate(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.XML_XPATH")) {
			// XML_XPATH and XML_XPATH_LOOP are separate literals that open different classes,
			// XmlXPath and XmlXPathLoop.
			new XmlXPath(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.XML_LOOP")) {
			new XmlLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.XML_XPATH_LOOP")) {
			new XmlXPathLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.XML_MONITOR")) {
			new XmlMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.XSL_TRANSFORM")) {
			new XslTransform(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.ZIP_ENCRYPT")) {
			// ZipEncrypt and UnzipDecrypt receive the same two extra empty-string arguments as
			// Encrypt and Decrypt above.
			new ZipEncrypt(jf, taskFile, "", "");
		}

		else if(taskType.equals("TaskTypes.ZIP_DECRYPT")) {
			new UnzipDecrypt(jf, taskFile, "", "");
		}

		else if(taskType.equals("TaskTypes.JSON_LOOP")) {
			// The JSON types are LOOP, MONITOR, and one CHANGE type each for arrays, objects and
			// fields. Each maps to exactly one class.
			new JsonLoop(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.JSON_MONITOR")) {
			new JsonMonitor(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.JSON_ARRAY_CHANGE")) {
			new JsonArrayChange(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.JSON_OBJECT_CHANGE")) {
			new JsonObjectChange(jf, taskFile);
		}

		else if(taskType.equals("TaskTypes.JSON_FIELD_CHANGE")) {
			new JsonFieldChange(jf, taskFile);
		}
		else if(taskType.equals("TaskTypes.WEB_ROBOT")) {
			// This is the last branch. A taskType that has passed every test above without a match
			// ends the method here with nothing constructed.
			new WebRobotFrame(jf, taskFile);
		}
	}
}
