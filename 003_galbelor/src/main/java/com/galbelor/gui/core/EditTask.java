/*
 * Turns a task-type key string into the editor class for that kind of task and constructs it with
 * the caller's frame and the task's path. The single method compares the key against string
 * literals, each prefixed "TaskTypes.", with case-sensitive equals. The first matching branch
 * builds its object. Nothing is returned and the new object is not kept, so constructing it is the
 * whole effect. The class keeps no state, so any instance can serve any number of calls. The four
 * encrypt and zip-encrypt types call a constructor that takes two extra string arguments, here
 * both empty.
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
import com.galbelor.gui.mods.var.SetVariablesDialog;
import com.galbelor.gui.mods.var.Variables;
import com.galbelor.gui.mods.var.VariablesDate;
import com.galbelor.gui.mods.var.VariablesExtract;
import com.galbelor.gui.mods.var.VariablesManipulate;
import com.galbelor.gui.mods.var.VariablesMath;
import com.galbelor.gui.mods.var.VariablesOutput;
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
 * Has no fields, so calls do not affect one another. Keys ending in "-J" select the classes from
 * the jscape packages, while the same keys without the suffix select the commons or maverick ones.
 * For example, "TaskTypes.SFTP-J" builds SFtp_jscape and "TaskTypes.SFTP" builds SFtp.
 * "TaskTypes.VISUAL_SCRIPT" and "TaskTypes.TASK_SEQUENCE" both build TaskSequence. Adding a task
 * type means adding an import and an else-if branch with its exact key.
 */
public class EditTask {
	/**
	 * Find the edit class specific to the task type and initiate it
	 * @param type - String
	 * @param path - String
	 * @param frame - JFrame
	 */
public void editTask(String type, String path, JFrame frame) {	
	// Stands as its own if statement rather than heading the else-if chain, so the chain below is
	// still evaluated after it. Because "TaskTypes.MESSAGE" equals none of the later literals,
	// only Message is built for that key. Any later branch given the same key would construct a
	// second object as well. A null type throws NullPointerException here, before any branch runs.
	if(type.equals("TaskTypes.MESSAGE")){new Message(frame,path);}
	// Begins the else-if chain, where only the first branch whose literal equals type runs and
	// every later comparison is skipped. A key that matches no literal in the chain, or in the if
	// above, builds nothing and raises no error. The call simply returns.
	if(type.equals("TaskTypes.ECHO")){new Echo(frame,path);}
	else if(type.equals("TaskTypes.ALARM")){new Alarm(frame,path);}			
	else if(type.equals("TaskTypes.WAKE_UP")){new Wakeup(frame,path);}
	else if(type.equals("TaskTypes.KEY_STROKES")){new KeyStrokes(frame,path);}
	else if(type.equals("TaskTypes.ECHO")){new Echo(frame,path);}		
	else if(type.equals("TaskTypes.DELAY")){new Delay(frame,path);}
	else if(type.equals("TaskTypes.COMMAND"))	{new Command(frame,path);}
	else if(type.equals("TaskTypes.WINCOMMAND"))	{new WinCommand(frame,path);}
	else if(type.equals("TaskTypes.OPEN_DOCUMENTS"))	{new OpenDocument(frame,path);}
	else if(type.equals("TaskTypes.SHUTDOWN"))	{new Shutdown(frame,path);}
	else if(type.equals("TaskTypes.MACRO")){new Macro(frame,path);}
	else if(type.equals("TaskTypes.ACCESS")){new MSAccess(frame,path);}
	else if(type.equals("TaskTypes.EXCEL")){new MSExcel(frame,path);}
	else if(type.equals("TaskTypes.WORD")){new MSWord(frame,path);}
	else if(type.equals("TaskTypes.POWERPOINT")){new MSPowerpoint(frame,path);}
	else if(type.equals("TaskTypes.MACLAUNCH"))	{new MacLaunch(frame,path);}
	else if(type.equals("TaskTypes.WEB"))	{new Web(frame,path);}
	else if(type.equals("TaskTypes.PING"))	{new Ping(frame,path);}
	else if(type.equals("TaskTypes.TELNET"))	{new Telnet(frame,path);}
	else if(type.equals("TaskTypes.TELNET_ADVANCED")){new TelnetAdv(frame,path);}
	else if(type.equals("TaskTypes.REMOTE_TASK")){new Remote(frame,path);}
	else if(type.equals("TaskTypes.URL_MONITOR")){new UrlMonitor(frame,path);}
	else if(type.equals("TaskTypes.EMAIL")){new Email(frame,path);}
	else if(type.equals("TaskTypes.EMAIL_BULK")){new EmailBulk(frame,path);}
	else if(type.equals("TaskTypes.EMAIL_CHECK")){new EmailCheck(frame,path);}
	else if(type.equals("TaskTypes.FTP"))	{new Ftp(frame,path);}
	else if(type.equals("TaskTypes.FTP_COMMAND"))	{new FtpCommand(frame,path);}
	else if(type.equals("TaskTypes.FTP_MONITOR"))	{new FtpMonitor(frame,path);}
	else if(type.equals("TaskTypes.FTP-J"))	{new Ftp_jscape(frame,path);}
	else if(type.equals("TaskTypes.FTP_COMMAND-J")){new FtpCommand_jscape(frame,path);}
	else if(type.equals("TaskTypes.FTP_MONITOR-J")){new FtpMonitor_jscape(frame,path);}
	else if(type.equals("TaskTypes.CHAIN"))	{new Chain(frame,path);}
	else if(type.equals("TaskTypes.SCRIPT"))	{new Scripts(frame,path);}
	else if(type.equals("TaskTypes.VISUAL_SCRIPT")){new TaskSequence(frame,path);}
	else if(type.equals("TaskTypes.TASK_SEQUENCE"))	{new TaskSequence(frame,path);}
	else if(type.equals("TaskTypes.SYNCHRONIZE"))	{new Synchronize(frame,path);}
	else if(type.equals("TaskTypes.BACKUP"))	{new Backup(frame,path);}
	else if(type.equals("TaskTypes.COPY"))	{new Copy(frame,path);}
	else if(type.equals("TaskTypes.TEXT_SEARCH"))	{new TextSearch(frame,path);}
	else if(type.equals("TaskTypes.SET_KEY_VALUE"))	{new SetKeyValue(frame,path);}
	else if(type.equals("TaskTypes.GET_KEY_VALUE"))	{new GetKeyValue(frame,path);}
	else if(type.equals("TaskTypes.ZIP"))	{new Zip(frame,path);}
	else if(type.equals("TaskTypes.UNZIP")) {new Unzip(frame,path);}
	else if(type.equals("TaskTypes.DELETE_FILE"))	{new Delete(frame,path);}
	else if(type.equals("TaskTypes.PRINT")) {new Print(frame,path);}
	else if(type.equals("TaskTypes.ENCRYPT"))	{new Encrypt(frame,path,"","");}
	else if(type.equals("TaskTypes.DECRYPT")){new Decrypt(frame,path,"","");}
	else if(type.equals("TaskTypes.DIRECTORY_CHANGE"))	{new DirChange(frame,path);}
	else if(type.equals("TaskTypes.FILE_MONITOR")){new FileMonitor(frame,path);}		
	else if(type.equals("TaskTypes.DIRECTORY_LOOP")){new DirectoryLoop(frame,path);}
	else if(type.equals("TaskTypes.SUBDIRECTORY_LOOP")){new SubdirectoryLoop(frame,path);}
	else if(type.equals("TaskTypes.LOG_MONITOR")){new LogMonitor(frame,path);}
	else if(type.equals("TaskTypes.DIRECTORY_MONITOR"))	{new DirMonitor(frame,path);}
	else if(type.equals("TaskTypes.SUBDIRECTORY_MONITOR"))	{new SubdirMonitor(frame,path);}
	else if(type.equals("TaskTypes.SCHEDULE"))	{new Sched(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES")) {new Variables(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES_OUTPUT")){new VariablesOutput(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES_MANIPULATE")){new VariablesManipulate(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES_EXTRACT")){new VariablesExtract(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES_MATH")) {new VariablesMath(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES_SET")) {new SetVariablesDialog(frame,path);}
	else if(type.equals("TaskTypes.VARIABLES_DATE")) {new VariablesDate(frame,path);}
	else if(type.equals("TaskTypes.SET_TASK_PARAMETER")) {new SetTaskParametersDialog(frame,path);}
	else if(type.equals("TaskTypes.DATABASE_SELECT")){new DBSelect(frame,path);}
	else if(type.equals("TaskTypes.DATABASE_STORED_PROCEDURE")){new DBStoredProcedure(frame,path);}
	else if(type.equals("TaskTypes.SSH2")) {new SSH2(frame,path);}
	else if(type.equals("TaskTypes.SFTP")) {new SFtp(frame,path);}
	else if(type.equals("TaskTypes.SFTP_MONITOR")) {new SFtpMonitor(frame,path);}
	else if(type.equals("TaskTypes.SFTP_SYNCHRONIZE")) {new SFtpSynchronize(frame,path);}
	else if(type.equals("TaskTypes.SSH2-J")) {new SSH2_jscape(frame,path);}
	else if(type.equals("TaskTypes.SFTP-J")) {new SFtp_jscape(frame,path);}
	else if(type.equals("TaskTypes.SFTP_MONITOR-J")) {new SFtpMonitor_jscape(frame,path);}
	else if(type.equals("TaskTypes.SFTP_SYNCHRONIZE-J")) {new SFtpSynchronize_jscape(frame,path);}
	//admin tasks
	else if(type.equals("TaskTypes.RESTART"))	{new Maintanance(frame,path);}
	else if(type.equals("TaskTypes.ARCHIVE_LOGS")){new ArchiveLogs(frame,path);}
	else if(type.equals("TaskTypes.AUTO_BACKUP")){new AutoBackup(frame,path);}
	else if(type.equals("TaskTypes.EMAIL_LOGS")){new EmailLogs(frame,path);}
	else if(type.equals("TaskTypes.TASK_ACCOUNT")){new TaskAccount(frame,path);}
	// logic tasks
	else if(type.equals("TaskTypes.LOGIC_IF")){new LogicIf(frame,path);}	
	else if(type.equals("TaskTypes.LOGIC_IF_AND_OR")){new LogicIfAndOr(frame,path);}
	else if(type.equals("TaskTypes.LOGIC_WHILE")){new LogicWhile(frame,path);}
	else if(type.equals("TaskTypes.LOGIC_FOR")){new LogicFor(frame,path);}
	//file and directory tasks
	else if(type.equals("TaskTypes.FILE_DIRECTORY_PROPERTIES")){new FileDirProperties(frame,path);}
	else if(type.equals("TaskTypes.DIRECTORY_LISTING")){new DirectoryListing(frame,path);}
	else if(type.equals("TaskTypes.DIRECTORY_MAKE")){new MakeDirectory(frame,path);}
	else if(type.equals("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP")){new FileDirSetTimestamp(frame,path);}
	else if(type.equals("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS")){new FileDirSetPermissions(frame,path);}
	// array and CSV tasks	
	else if(type.equals("TaskTypes.CSV_LOOP")){new CSVLoop(frame,path);}		
	else if(type.equals("TaskTypes.CSV_READ")){new CSVRead(frame,path);}		
	else if(type.equals("TaskTypes.CSV_WRITE")){new CSVWrite(frame,path);}
	else if(type.equals("TaskTypes.ARRAY_LOOP")){new ArrayLoop(frame,path);}	
	else if(type.equals("TaskTypes.ARRAY_READ")){new ArrayRead(frame,path);}
	else if(type.equals("TaskTypes.ARRAY_TO_FILENAMES")){new ArrayToFilenames(frame,path);}	
	else if(type.equals("TaskTypes.FILENAMES_TO_ARRAY")){new FilenamesToArray(frame,path);}	
	// xml tasks	
	else if(type.equals("TaskTypes.XML_VALIDATE")){new XmlValidate(frame,path);}
	else if(type.equals("TaskTypes.XML_XPATH")){new XmlXPath(frame,path);}
	else if(type.equals("TaskTypes.XML_LOOP")){new XmlLoop(frame,path);}
	else if(type.equals("TaskTypes.XML_XPATH_LOOP")){new XmlXPathLoop(frame,path);}		
	else if(type.equals("TaskTypes.XML_MONITOR")){new XmlMonitor(frame,path);}
	else if(type.equals("TaskTypes.XSL_TRANSFORM")){new XslTransform(frame,path);}
	else if(type.equals("TaskTypes.ZIP_ENCRYPT"))	{new ZipEncrypt(frame,path,"","");}
	else if(type.equals("TaskTypes.ZIP_DECRYPT")){new UnzipDecrypt(frame,path,"","");}
	else if(type.equals("TaskTypes.WEB_ROBOT")){new WebRobotFrame(frame,path);}
	}
}
