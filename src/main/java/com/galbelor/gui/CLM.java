/*
 * Command-line front end that turns one "::"-separated argument string into a single action on the
 * automation engine or on its data files. main checks the user interface password, joins the
 * arguments with spaces and hands the result to parseCommand, which splits it on "::" and
 * dispatches on the first token, ignoring case, to one static handler. Handlers send
 * caret-separated messages to a running engine through EngineLauncher, read and write the task,
 * schedule, settings, variable and log files through ReadData, WriteData and the UtilityMethods
 * properties helpers, or do both. Most handlers catch their own exceptions, log them with
 * Log.debug and print the exception text, and main ends the JVM with status 0 once parseCommand
 * returns.
 */
package com.galbelor.gui;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.mods.archive.DeleteDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.RegisterToWebsite;
import com.galbelor.engine.utils.Registration;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.SchedulerSynchronize;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.email.EmailNotify;
import com.galbelor.gui.mods.email.EmailProfiles;
import com.galbelor.gui.mods.ftp.commons.FtpProfiles2;
import com.galbelor.gui.utils.BackupRestore;
import com.galbelor.gui.utils.RegistrationWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Command line interface used to send commands to the automation engine.
 */
public class CLM {
	
	/**
	 * Command keywords; parseCommand compares the first "::" token with these, trimmed and
	 * ignoring case, so "LIST::x" and "list::x" reach the same handler.
	 */
	public static final String init = "init";
	public static final String start = "start";
	public static final String stop = "stop";
	public static final String status = "status";
	public static final String list = "list";
	public static final String add = "add";
	public static final String listx = "listx";
	public static final String addx = "addx";
	public static final String listtaskfiles = "listtaskfiles";
	public static final String listschedulefiles = "listschedulefiles";
	public static final String listsettingfiles = "listsettingfiles";
	public static final String addprop = "addprop";
	public static final String listprops = "listprops";
	public static final String run = "run";
	public static final String sch = "sch";
	public static final String sus = "sus";
	public static final String susAll = "susAll";
	public static final String resAll = "resAll";
	public static final String del = "del";
	public static final String delx = "delx";
	public static final String copy = "copy";
	public static final String out = "out";
	public static final String err = "err";
	public static final String act = "act";
	public static final String task = "task";
	public static final String user = "user";
	public static final String pars = "pars";
	public static final String type = "type";
	public static final String listUser = "listUser";
	public static final String getUser = "getUser";
	public static final String setUser = "setUser";
	public static final String listVar = "listVar";
	public static final String getVar = "getVar";
	public static final String setVar = "setVar";
	public static final String getTaskVar = "getTaskVar";
	public static final String emailNotifyList = "emailNotifyList";
	public static final String emailNotifyDis = "emailNotifyDis";
	public static final String emailNotifyAdd = "emailNotifyAdd";
	public static final String emailNotifyDel = "emailNotifyDel";
	public static final String emailList = "emailList";
	public static final String emailDis = "emailDis";
	public static final String emailAdd = "emailAdd";
	public static final String emailDel = "emailDel";
	public static final String syncList = "syncList";
	public static final String syncDis = "syncDis";
	public static final String syncAdd = "syncAdd";
	public static final String syncDel = "syncDel";
	public static final String ftpList = "ftpList";
	public static final String ftpDis = "ftpDis";
	public static final String ftpAdd = "ftpAdd";
	public static final String ftpDel = "ftpDel";
	public static final String ftpFireList = "ftpFireList";
	public static final String ftpFireDis = "ftpFireDis";
	public static final String ftpFireAdd = "ftpFireAdd";
	public static final String ftpFireDel = "ftpFireDel";
	public static final String backupDir = "backupDir";
	public static final String backup = "backup";
	public static final String restore = "restore";
	public static final String registerSched = "registerSched";
	public static final String registerCLM = "registerCLM";
	
	
	/**
	 * Property keys in the order listTasks prints them when it rebuilds an add command: the three
	 * literal task keys first, then Task.PARAMETERS entries 1 through 50. Task.PARAMETERS[0] is
	 * left out here because addTask and copyTask always set it from the title.
	 */
	public static String[] taskParameters = {"Task.TASK_TYPE", "Task.TASK_TITLE", "Task.COMMENT",
		Task.PARAMETERS[1], Task.PARAMETERS[2], Task.PARAMETERS[3], Task.PARAMETERS[4], 
		Task.PARAMETERS[5], Task.PARAMETERS[6], Task.PARAMETERS[7], Task.PARAMETERS[8], 
		Task.PARAMETERS[9], Task.PARAMETERS[10], Task.PARAMETERS[11], Task.PARAMETERS[12], 
		Task.PARAMETERS[13], Task.PARAMETERS[14], Task.PARAMETERS[15], Task.PARAMETERS[16], 
		Task.PARAMETERS[17], Task.PARAMETERS[18], Task.PARAMETERS[19], Task.PARAMETERS[20], 
		Task.PARAMETERS[21], Task.PARAMETERS[22], Task.PARAMETERS[23], Task.PARAMETERS[24], 
		Task.PARAMETERS[25], Task.PARAMETERS[26], Task.PARAMETERS[27], Task.PARAMETERS[28], 
		Task.PARAMETERS[29], Task.PARAMETERS[30], Task.PARAMETERS[31], Task.PARAMETERS[32], 
		Task.PARAMETERS[33], Task.PARAMETERS[34], Task.PARAMETERS[35], Task.PARAMETERS[36], 
		Task.PARAMETERS[37], Task.PARAMETERS[38], Task.PARAMETERS[39], Task.PARAMETERS[40], 
		Task.PARAMETERS[41], Task.PARAMETERS[42], Task.PARAMETERS[43], Task.PARAMETERS[44], 
		Task.PARAMETERS[45], Task.PARAMETERS[46], Task.PARAMETERS[47], Task.PARAMETERS[48], 
		Task.PARAMETERS[49], Task.PARAMETERS[50]};
	/**
	 * Schedule keys in the order listSchedules prints them for an addx command. listSchedules
	 * walks this array to its end and prints every entry, the empty ones included.
	 */
	public static String[] scheduleParameters = {"Schedule.RUN", "Task.TASK_TYPE", "Task.TASK_TITLE", "Task.COMMENT",
		"Schedule.FREQUENCY", "Schedule.PERIOD", "Schedule.HOUR", "Schedule.MINUTE", "Schedule.RUN_HOURS", "Schedule.RUN_DAYS", 
		"Schedule.RUN_MONTHS", "Schedule.RUN_DATES", "Schedule.RUN_WEEKS", "Schedule.START_DATE", "Schedule.END_DATE",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

	/**
	 * Entry point: checks the password, rejects an empty argument list, joins the arguments and
	 * runs exactly one command through parseCommand before calling System.exit(0).
	 */
	public static void main(String[] args) {
		try {
			// An ExceptionInInitializerError raised from here on is caught below and answered with
			// the hint to run init with a program name.
			Engine.getEnginePort();
			
			String pwd = Engine.getEncryptedAdminPassword();
			String err = "";
			// The password check applies only when the stored encrypted admin password is longer
			// than three characters; a shorter stored value skips it.
			if(pwd.length()>3){
				// The password comes from the "pass" JVM system property, not from the command
				// arguments, so both the missing and the wrong case print the same advice to set
				// it.
				String pass = System.getProperty("pass");
				if(pass == null || pass.length()==0){
					err = "Error: User Interface Password is required." + Paths.line;
					err = err + "Use the non CLM command once: set pass=user_interface_password";
					System.out.println(err);
					return;
				}
				// The stored value is decoded with PasswordEncDec and compared with the entered
				// text by exact, case-sensitive equals.
				if(!pass.equals(PasswordEncDec.decodePassword(pwd))){
					err = "Error: User Interface Password entered is incorrect." + Paths.line;
					err = err + "Use the non CLM command once: set pass=user_interface_password";
					System.out.println(err);
					return;
				}
			}
			
			
			// With no arguments at all nothing is parsed; the message points to "clm ?" for help.
			if (args.length == 0) {
				System.out.println(MessagesGui.getString("CLM.noCommandErr") + " clm ?");
				return;
			}
	
			// Each argument is prefixed with one space, so args ["list::a", "b"] become " list::a
			// b"; the leading space is removed later by trim, and a space inside the first token
			// lets parseCommand print the "::" hint.
			String command = "";
			for (int i = 0; i < args.length; i++) {
				command = command + " " + args[i];
			}
	
			// The init branch runs the same two calls as the general path below, so init goes
			// through parseCommand and the JVM exits the same way.
			if (command.trim().startsWith(init)) {
				CLM.parseCommand(command);
				System.exit(0);
			}
			
			CLM.parseCommand(command);
			System.exit(0);
		}		
		catch (ExceptionInInitializerError e) {
			// Printed when a class's static initialization fails; the message lists the accepted
			// program names for clm init::program_name.
			System.out.println(MessagesGui.getString("CLM.initErrMsg") + " clm init::program_name");
			System.out.println(MessagesGui.getString("CLM.pgmNameMsg") + "Automize" + MessagesGui.getString("CLM.orMsg") + "AbleFtp" + MessagesGui.getString("CLM.orMsg") + "JaSFtp" + MessagesGui.getString("CLM.orMsg") + "AutoKrypt");

		}
		catch (Exception e) {

			// Any other failure is logged and its text shown; no System.exit runs on this path.
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/***********************************************************************
	 * Parse Command methods begin below
	 *
	 *
	 */

	private static void parseCommand(String command) {
		// Splits the command on "::" and calls the handler named by token 0. Handlers that read
		// cmd.get(1) or cmd.get(2) directly throw IndexOutOfBoundsException when that token is
		// missing; the catch at the end turns this into the invalid-command message plus the
		// exception text.
		try {
			// break command line into sections
			ArrayList cmd = UtilityMethods.getTokens(command, "::");
			
			// parse command
			if (cmd.get(0).toString().trim().equalsIgnoreCase(init)) {
				// init must be the whole command; the program name is token 1, trimmed.
				CLM.initialize(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(start)) {
				CLM.startEngine();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(stop)) {
				CLM.stopEngine();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(status)) {
				CLM.checkStatus();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(list)) {
				// list and add receive the whole token list because they accept an optional title
				// or a value that may itself contain "::".
				CLM.listTasks(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(add)) {
				CLM.addTask(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(listx)) {
				CLM.listSchedules(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(addx)) {
				CLM.addSchedule(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(addprop)) {
				CLM.addProperty(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(listprops)) {
				CLM.listProperties(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(listtaskfiles)) {
				CLM.listTaskFiles();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(listschedulefiles)) {
				CLM.listScheduleFiles();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(listsettingfiles)) {
				CLM.listSettingFiles();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(run)) {
				// Only run trims the title here; sch, sus, del, delx and copy pass token 1
				// untrimmed, so spaces around the title reach the lookup.
				CLM.runTask(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(sch)) {
				CLM.scheduleTask(cmd.get(1).toString());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(sus)) {
				CLM.suspendTask(cmd.get(1).toString());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(susAll)) {
				CLM.suspendAll();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(resAll)) {
				CLM.resumeAll();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(del)) {
				CLM.deleteTask(cmd.get(1).toString());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(delx)) {
				CLM.deleteSchedule(cmd.get(1).toString());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(copy)) {
				CLM.copyTask(cmd.get(1).toString());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(out)) {
				// out, err and act all share listLog; the string chooses which Log file is
				// printed, with anything other than "debug" or "activity" meaning the output log.
				CLM.listLog("output");
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(err)) {
				CLM.listLog("debug");
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(act)) {
				CLM.listLog("activity");
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(task)) {
				CLM.listTaskLog(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(listVar)) {
				CLM.displayVars();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(getVar)) {
				CLM.getVar(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(setVar)) {
				CLM.setVar(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(getTaskVar)) {
				CLM.getTaskVar(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyAdd)) {
				CLM.addEmailNotifyProfile(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyList)) {
				CLM.displayEmailNotifyList();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyDis)) {
				CLM.displayEmailNotifyProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyDel)) {
				CLM.deleteEmailNotifyProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailAdd)) {
				CLM.addEmailProfile(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailList)) {
				CLM.displayEmailProfileList();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailDis)) {
				CLM.displayEmailProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(emailDel)) {
				CLM.deleteEmailProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(syncAdd)) {
				CLM.addSyncProfile(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(syncList)) {
				CLM.displaySyncProfileList();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(syncDis)) {
				CLM.displaySyncProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(syncDel)) {
				CLM.deleteSyncProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpAdd)) {
				CLM.addFtpProfile(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpList)) {
				CLM.displayFtpProfileList();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpDis)) {
				CLM.displayFtpProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpDel)) {
				CLM.deleteFtpProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpFireAdd)) {
				CLM.addFtpFireProfile(cmd);
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpFireList)) {
				CLM.displayFtpFireProfileList();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpFireDis)) {
				CLM.displayFtpFireProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(ftpFireDel)) {
				CLM.deleteFtpFireProfile(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(backupDir)) {
				CLM.displayBackupDir();
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(backup)) {
				CLM.backup(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(restore)) {
				CLM.restore(cmd.get(1).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase(registerSched)) {
				// registerSched needs three tokens: the keyword, the program name and the code,
				// for example registerSched::name::code.
				CLM.registerScheduler(cmd.get(1).toString().trim(), cmd.get(2).toString().trim());
			}
			else if (cmd.get(0).toString().trim().equalsIgnoreCase("?")) {
				// "?" alone prints the general command list; "?::add" selects a topic file for
				// listHelp.
				if(cmd.size()==1){
					CLM.listHelp("");
				}else{
					CLM.listHelp(cmd.get(1).toString().trim());
				}
			}	
			else if (cmd.get(0).toString().trim().indexOf(" ")>-1){
				// A space inside the first token means the user separated parameters with spaces,
				// as in "clm list test", which arrives here as "list test"; this branch adds a
				// hint to use "::" instead.
				System.out.println(MessagesGui.getString("CLM.invCmdErrMsg") +  " clm ?" + " . Command parameters should be separated by :: , example clm list::test");
			}
			else {
				System.out.println(MessagesGui.getString("CLM.invCmdErrMsg") + " clm ?");
			}
		}
		catch (Exception e) {
			// Exceptions from any handler that does not catch its own, including missing tokens,
			// end here with the generic invalid-command text followed by the exception message.
			Log.debug(e);
			System.out.println(MessagesGui.getString("CLM.invCmdErrMsg") + " clm ?");
			System.out.println(e.toString());
		}

	}
	
	/**
	 * Sets which program's properties files the later commands use, through Programs.setProgram,
	 * and confirms the name back to the user.
	 */
	public static void initialize(String program) {

		try {
			// set current program so correct properties file is used
			Programs.setProgram(program);

			// let user know command was executed
			System.out.println(MessagesGui.getString("CLM.initClmMsg") + program);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	
	/**
	 * Launches the engine, then polls isEngineRunning once per second. n counts sleeps and the
	 * loop breaks once n exceeds 61 after a sleep, so a silent engine gives up after about 63
	 * seconds; the final check decides which message is printed.
	 */
	public static void startEngine() {
		try {
			EngineLauncher.launchEngine();
			System.out.println(MessagesGui.getString("CLM.launchEngMsg"));

			// confirm engine running
			int n = 0;
			// Each isEngineRunning call sends a message to the engine, so this loop makes one
			// round trip per second until the engine answers.
			while (!CLM.isEngineRunning()) {
				Thread.sleep(1000);
				if (n > 61)
					break;
				n++;
			}
			if (CLM.isEngineRunning())
				System.out.println(MessagesGui.getString("CLM.engStartMsg"));
			else
				System.out.println(MessagesGui.getString("CLM.startEngErrMsg"));
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Sends SHUTDOWN_ENGINE and waits, with the same roughly 63-second budget as startEngine, for
	 * isEngineRunning to turn false before reporting success or failure.
	 */
	public static void stopEngine() {

		try {
			// send quit engine message
			EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
			System.out.println(MessagesGui.getString("CLM.stoppingEngMsg"));

			// confirm engine stopped
			int n = 0;
			// The engine counts as stopped once it no longer answers the CONFIRM_RUNNING_TO_CLM
			// message.
			while (CLM.isEngineRunning()) {
				Thread.sleep(1000);
				if (n > 61)
					break;
				n++;
			}
			if (!CLM.isEngineRunning())
				System.out.println(MessagesGui.getString("CLM.endShuReqMsg"));
			else
				System.out.println(MessagesGui.getString("CLM.failStopEngErrMsg"));
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Reports running or stopped from a single isEngineRunning round trip.
	 */
	public static void checkStatus() {

		try {
			// check if engine is running
			if (CLM.isEngineRunning())
				System.out.println(MessagesGui.getString("CLM.engRunningMsg"));
			else
				System.out.println(MessagesGui.getString("CLM.engIsStoppedMsg"));
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	
	/**
	 * Without a title, prints "type - title - path" for each task file and the total. With a
	 * title, loads that task's properties and prints them as a ready-to-paste add command line,
	 * followed by advice on editing it.
	 */
	public static void listTasks(ArrayList cmd) {

		try {
			// The total is taken before the loop, from the same Vector the loop walks, so it
			// always equals the number of printed lines.
			Vector taskList = ReadData.getTaskFiles();
			int totalTasks = taskList.size();
			
			if(cmd.size()==1){

				for (int i = 0; i < taskList.size(); i++) {
					String path = ((File)taskList.get(i)).getPath();
					String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
					String taskType = ReadData.getPar(path, "Task.TASK_TYPE");
					String data = taskType + " - " + taskTitle + " - " + path;
					System.out.println(data);
					
				}

				System.out.println(MessagesGui.getString("CLM.totTasksMsg") + totalTasks);
				System.out.println();
				System.out.println("Example: clm \"add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3\"");
				System.out.println();
	    		System.out.println(MessagesGui.getString("CLM.listHelpMsg") + " clm list::taskTitle");
	    		return;
			}
			
			// list single task details
			String taskTitle = cmd.get(1).toString();
			String taskFilepath = ReadData.getTaskFilepath(taskTitle);
			
			
			Properties props = UtilityMethods.loadProperties(taskFilepath);
			// clm "add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3"
			String key = taskParameters[0];
			String val = props.getProperty(key, "");
			String data = key + "=" + val;
			for(int j=1;j<taskParameters.length;j++){
				key = taskParameters[j];
				val = props.getProperty(key, "");
				if(val.length()>0){
					data = data + "|*|" + key + "=" + val;
				}
			}
			
			System.out.println("Example: clm \"add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3\"");
			System.out.println();
			System.out.println("You do not have to enter all 50 parameters.");
			System.out.println("If editing existing task, only enter modified parameters.");
			System.out.println("If adding new task, enter all required parameters.");
			System.out.println("Task.TASK_TITLE and Task.TASK_TYPE are required parameters.");
			System.out.println("Tip: commands cannot have Enter / Return in them.  Use a text editor to create your command in a single line.  Then paste it here.");
			System.out.println();
			System.out.println("\nclm \"add::" + data + "\"");
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}


	
	/**
	 * Creates or updates a task from "key=value" pairs separated by "|*|". It first finds the
	 * title, loads the existing task file for that title when there is one so that keys not given
	 * keep their stored values, then overlays the given pairs and writes the result with
	 * WriteData.writeTaskData.
	 */
	public static void addTask(ArrayList cmd) { 

		try {
			//clm "add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3"
			
			if(cmd.size()<2){
				System.out.println("Not enough parameters.  clm \"add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3\"");
				return;
			}
			
			String pars = cmd.get(1).toString();
			
			// if a command contains :: then we need to append the rest of the "::" strings to command
			if(cmd.size()>2){
				for(int k=2; k<cmd.size(); k++){
					pars = pars + "::" + cmd.get(k).toString();
				}
			}
			
			ArrayList tokens = new ArrayList(); 
			tokens = UtilityMethods.getTokens(pars, "|*|");
			
			// initialize properties object with values already stored for this task
			Properties props = new Properties();
			String path = "";
			String taskTitle = "";
			
			// First pass only looks for Task.TASK_TITLE, because the title decides which existing
			// file, if any, is loaded before any value is applied.
			for (int i = 0; i < tokens.size(); i++) {
				 ArrayList tokens2 = new ArrayList();
				 tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "="); 
				 String key = tokens2.get(0).toString();
				 String val = tokens2.get(1).toString();
				 if(key.equals("Task.TASK_TITLE")){
				  	taskTitle = val;
				  }
			}
			
		  // Without a title there is no file to look up or name, so nothing is written.
		  if(taskTitle.equals("")){
		  	 System.out.println("Task Title is required");
		  	 return;
		  }
		  	// An empty path means no file is known for this title; props then stay empty and the
		  	// empty path is handed to writeTaskData.
		  	path = ReadData.getTaskFilepath(taskTitle);
			if (!path.equals(""))
				props = UtilityMethods.loadProperties(path);
			
			

			// Second pass applies every pair on top of the loaded properties.
			for (int i = 0; i < tokens.size(); i++) {
				 ArrayList tokens2 = new ArrayList();
				 tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "="); 
				 String key = tokens2.get(0).toString();
				 String val = tokens2.get(1).toString();
				 // if value contains = sign then append remainder of tokens
				 if(tokens2.size()>2){
				 	for(int j=2;j<tokens2.size();j++){
				 		val = val + "=" + tokens2.get(j).toString();
				 	}
					
				 }
				 Log.log(Log.debug, key);
				 // An empty value is skipped, so "Task.COMMENT=" leaves any stored comment
				 // unchanged rather than clearing it.
				 if(val.length()>0){
					 props.put(key, val);
				 }
				  // The title is stored both under Task.TASK_TITLE and under Task.PARAMETERS[0],
				  // keeping the two keys equal.
				  if(key.equals("Task.TASK_TITLE")){
				  	taskTitle = val;
				  	props.put(Task.PARAMETERS[0], val);
				  }
			  	
			}

			WriteData.writeTaskData(path, props);
			
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " list::" +  taskTitle);

		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	
	
	/**
	 * Schedule counterpart of listTasks: without a title prints "type - title - Schedule.RUN -
	 * path" for each schedule file and the total; with a title prints the stored schedule as an
	 * addx command line.
	 */
	public static void listSchedules(ArrayList cmd) {

		try {
			Vector scheduleList = ReadData.getScheduleFiles();
			// Holds the number of schedule files even though the message key used to print it is
			// the one used for tasks.
			int totalTasks = scheduleList.size();
			
			if(cmd.size()==1){

				for (int i = 0; i < scheduleList.size(); i++) {
					String path = ((File)scheduleList.get(i)).getPath();
					String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
					String taskType = ReadData.getPar(path, "Task.TASK_TYPE");
					String scheduled = ReadData.getPar(path, "Schedule.RUN");
					String data = taskType + " - " + taskTitle + " - " + scheduled + " - " + path;
					
					System.out.println(data);
				}

				System.out.println(MessagesGui.getString("CLM.totTasksMsg") + totalTasks);
				System.out.println();
				
				System.out.println("To add a new schedule: clm \"addx::Schedule.RUN=true|*|Task.TASK_TYPE=TaskTypes.ALARM|*|Task.TASK_TITLE=alarm|*|Task.COMMENT=|*|Schedule.FREQUENCY=1|*|Schedule.PERIOD=1|*|Schedule.HOUR=12|*|Schedule.MINUTE=0|*|Schedule.RUN_HOURS=0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,|*|Schedule.RUN_DAYS=0,1,2,3,4,5,6,|*|Schedule.RUN_MONTHS=0,1,2,3,4,5,6,7,8,9,10,11,|*|Schedule.RUN_DATES=|*|Schedule.RUN_WEEKS=1,2,3,4,5|*|Schedule.START_DATE=|*|Schedule.END_DATE=\"");
				System.out.println();
	    		System.out.println(MessagesGui.getString("CLM.listxHelpMsg") + " clm listx::scheduleTitle");
	    		return;
			}
			
			// list single schedule details
			String scheduleTitle = cmd.get(1).toString();
			String scheduleFilepath = ReadData.getScheduleFilepath(scheduleTitle);
			
			Properties props = UtilityMethods.loadProperties(scheduleFilepath);
			String key = scheduleParameters[0];
			String val = props.getProperty(key, "");
			String data = key + "=" + val;
			// Unlike listTasks, every key is appended even when its value is empty, so the printed
			// line holds one segment per scheduleParameters entry.
			for(int j=1;j<scheduleParameters.length;j++){
				key = scheduleParameters[j];
				val = props.getProperty(key, "");
				
					data = data + "|*|" + key + "=" + val;
			}
			
			
			
			System.out.println("Example: clm \"addx::Schedule.RUN=true|*|Task.TASK_TYPE=TaskTypes.ALARM|*|Task.TASK_TITLE=alarm|*|Task.COMMENT=|*|Schedule.FREQUENCY=1|*|Schedule.PERIOD=1|*|Schedule.HOUR=12|*|Schedule.MINUTE=0|*|Schedule.RUN_HOURS=0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,|*|Schedule.RUN_DAYS=0,1,2,3,4,5,6,|*|Schedule.RUN_MONTHS=0,1,2,3,4,5,6,7,8,9,10,11,|*|Schedule.RUN_DATES=|*|Schedule.RUN_WEEKS=1,2,3,4,5|*|Schedule.START_DATE=|*|Schedule.END_DATE=\"");
			System.out.println();
			System.out.println("If editing existing schedule, only enter modified parameters.");
			System.out.println("If adding new schedule, " + "ALL parameters are required.");
			System.out.println("Schedule.RUN,Task.TASK_TITLE,Task.TASK_TYPE are always required.");
			System.out.println("Tip: commands cannot have Enter / Return in them.  Use a text editor to create your command in a single line.  Then paste it here.");
			System.out.println();
			System.out.println("\nclm \"addx::" + data + "\"");
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Creates or updates a schedule file from "|*|"-separated pairs in the same two-pass way as
	 * addTask: find the title, load the existing schedule for it, overlay the pairs, then write
	 * through WriteData.writeScheduleData.
	 */
	public static void addSchedule(ArrayList cmd) {

		try {
			// Exactly two "::" tokens are accepted, so no value here may contain "::", and there
			// is no rejoining step as in addTask.
			if(cmd.size() != 2){
				System.out.println("Not enough parameters.  " + "usage: " + addx + "::" + "Schedule.RUN=false|*|Task.TASK_TYPE=TaskTypes.ALARM|*|Task.TASK_TITLE=alarm|*|Task.COMMENT=|*|Schedule.FREQUENCY=1|*|Schedule.PERIOD=1|*|Schedule.HOUR=12|*|Schedule.MINUTE=0|*|Schedule.RUN_HOURS=0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,|*|Schedule.RUN_DAYS=0,1,2,3,4,5,6,|*|Schedule.RUN_MONTHS=0,1,2,3,4,5,6,7,8,9,10,11,|*|Schedule.RUN_DATES=|*|Schedule.RUN_WEEKS=1,2,3,4,5|*|Schedule.START_DATE=|*|Schedule.END_DATE=");
				return;
			}

			ArrayList tokens = new ArrayList();
			tokens = UtilityMethods.getTokens(cmd.get(1).toString(), "|*|");
			// initialize properties object with values already stored for this task
			Properties props = new Properties();
			String path = "";
			String taskTitle = "";
			
			for (int i = 0; i < tokens.size(); i++) {
				 ArrayList tokens2 = new ArrayList();
				 tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "="); 
				 String key = tokens2.get(0).toString();
				 String val = tokens2.get(1).toString();
				 if(key.equals("Task.TASK_TITLE")){
				  			taskTitle = val;
				  }
			}
			
		  if(taskTitle.equals("")){
		  	 System.out.println("Task Title is required");
		  	 return;
		  }
		  	path = ReadData.getScheduleFilepath(taskTitle);
			if (!path.equals(""))
				props = UtilityMethods.loadProperties(path);
			

			// Every pair is stored, empty values included, so "Schedule.RUN_DATES=" sets that key
			// to an empty string; values are not rejoined on "=" here.
			for (int i = 0; i < tokens.size(); i++) {
			    ArrayList tokens2 = new ArrayList();
			    tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "="); 
			    String key = tokens2.get(0).toString();
			    String val = tokens2.get(1).toString();
			    props.put(key, val);
			  	// The title is copied into Task.PARAMETERS[0] and the path is looked up again from
			  	// it, so the file written is the one belonging to the last title given.
			  	if(key.equals("Task.TASK_TITLE")){
			  		taskTitle = val;
			  		props.put(Task.PARAMETERS[0], val);
			  		path = ReadData.getScheduleFilepath(val);
			  	}
			}
			// The resolved path is echoed before writing so the user can see which file was used.
			System.out.println("Schedule path = " + path);

			WriteData.writeScheduleData(path, props);

			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm listx::" +  taskTitle);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Sets one key in any properties file under the data folder, from "filepath|*|key|*|value".
	 * The existing file is loaded first so all other keys are kept, then the file is saved with an
	 * empty header comment.
	 */
	private static void addProperty(ArrayList cmd){
		try{
			
			if(cmd.size()<2){
				System.out.println("Not enough parameters.  " + "clm \"addprop::filepath|*|key|*|value\"");
				System.out.println("Example: to add/modify a ftp profile property, use: "  + "  clm \"addprop::data/settings/ftpProfiles.jsd|*|profile|*|test\"");
				return;
			}
	
			String pars = cmd.get(1).toString();
			
			// if a command contains :: then we need to append the rest of the "::" strings to command
			if(cmd.size()>2){
				for(int k=2; k<cmd.size(); k++){
					pars = pars + "::" + cmd.get(k).toString();
				}
			}
			
			ArrayList tokens = new ArrayList(); 
			tokens = UtilityMethods.getTokens(pars, "|*|");
			
			// Exactly three "|*|" parts are used: path, key, value; any further parts are ignored.
			if(tokens.size()<3){
				System.out.println("Not enough parameters.  " + "clm \"addprop::filepath|*|key|*|value\"");
				System.out.println("Example: to add/modify a ftp profile property, use: "  + "  clm \"addprop::data/settings/ftpProfiles.jsd|*|profile|*|test\"");
				return;
			}
		
			String path = tokens.get(0).toString();
	    	// isInsideFolder compares canonical paths, so "data/../x" or a sibling folder such as
	    	// "data2" is refused even though the text starts with the data folder's name.
	    	if(!isInsideFolder(Paths.DATA_FOLDER, new File(path))){
	    		System.out.println("Settings file should be located within data folder.  Example:  clm \"addprop::data/settings/ftpProfiles.jsd\"");
	    		return;
	    	}
			String key = tokens.get(1).toString();
			String value = tokens.get(2).toString();
			
			// initialize properties object with values already stored
			Properties props = new Properties();
			props = UtilityMethods.loadProperties(path, props);

			props.setProperty(key, value);
			UtilityMethods.saveProperties(props, path, "");
			System.out.println("Key value pair added to settings file. Check using: " + "clm listprops::" + path );
		
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
			System.out.println("Not enough parameters?  " + "clm \"addprop::filepath|*|key|*|value\"");
			System.out.println("Example: to add/modify the ftp profile property, use: "  + "  clm \"addprop::data/settings/ftpProfiles.jsd|*|profile|*|test\"");
		}
	}

	/**
	 * Prints every key=value pair of a properties file under the data folder, then an addprop
	 * example for that same file.
	 */
	private static void listProperties(ArrayList cmd){
		
		try{
			if(cmd.size()<2){
				System.out.println("Not enough parameters.  " + "clm \"listprops::filepath\"");
				return;
			}
			
	    	String path = cmd.get(1).toString();
	    	
	    	// Same data-folder check as addProperty, so files outside it cannot be read through
	    	// this command.
	    	if(!isInsideFolder(Paths.DATA_FOLDER, new File(path))){
	    		System.out.println("Settings file should be located within data folder.  Example:  data/settings/ftpProfiles.jsd");
	    		return;
	    	}
	    	
			// initialize properties object with values already stored
			Properties props = new Properties();
			props = UtilityMethods.loadProperties(path, props);
			String key, value;
	    	// Keys come from the Properties hashtable, so they print in hash order, not in the
	    	// order they appear in the file.
	    	Enumeration enumer = props.keys();
	    	while (enumer.hasMoreElements()) {
	    	    key = enumer.nextElement().toString();
	    	    value = props.getProperty(key);
	    	    System.out.println(key + "=" + value);
	    	}
			System.out.println("Example: to add a new key or modify an existing key value, use: "  + "  clm \"addprop::" + path + "|*|key|*|value\"");
			
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
			System.out.println("Example: to add/modify a ftp profile property, use: "  + "  clm \"addprop::data/settings/ftpProfiles.jsd|*|profile|*|test\"");
		}

		
	}
	
	
	/**
	 * Sends "RUN_TASK^title" only if the engine answers; the task runs inside the engine and its
	 * output is viewed later with clm out.
	 */
	public static void runTask(String taskTitle) {

		try {
			String msg = "RUN_TASK^" + taskTitle; 
			
			if (CLM.isEngineRunning()) {
				// send run task message
				EngineLauncher.sendEngineServerMsg(msg);

				System.out.println(MessagesGui.getString("CLM.engRunTskMsg") + " clm out");
			}
			else {
				System.out.println(MessagesGui.getString("CLM.engIsStopMsg") + " clm start");
			}
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Writes Schedule.RUN=true into the schedule file first, so the change persists even when the
	 * engine is stopped, then asks a running engine to resume that schedule by path.
	 */
	public static void scheduleTask(String taskTitle) {

		try {
			
			// The path is printed and used in the engine message, while the parameter write itself
			// is keyed by the title.
			String path = ReadData.getScheduleFilepath(taskTitle);
			System.out.println(path);
			WriteData.writeScheduleParameter(taskTitle, "Schedule.RUN", "true");
			
			if (CLM.isEngineRunning()) {
				// send resume schedule message
				EngineLauncher.sendEngineServerMsg("RESUME_SCHEDULE^" + path);
			}
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Mirror of scheduleTask: writes Schedule.RUN=false, then sends SUSPEND_SCHEDULE with the path
	 * to a running engine.
	 */
	public static void suspendTask(String taskTitle) {

		try {
				String path = ReadData.getScheduleFilepath(taskTitle);
				System.out.println(path);
				WriteData.writeScheduleParameter(taskTitle, "Schedule.RUN", "false");
			

			if (CLM.isEngineRunning()) {
				// send suspend schedule message
				EngineLauncher.sendEngineServerMsg("SUSPEND_SCHEDULE^" + path);
			}
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Sends CREATE_ALL_SCHEDULES to a running engine; no schedule file is changed. There is no try
	 * block, so a thrown exception reaches parseCommand's catch.
	 */
	private static void resumeAll(){
		if(EngineLauncher.isEngineRunning()){
			String msg = "CREATE_ALL_SCHEDULES"; 
			EngineLauncher.sendEngineServerMsg(msg);
			System.out.println("Engine has been requested to resume all schedules");
		}else{
			System.out.println(com.galbelor.engine.Messages.getString("EngineLauncher.engShutdownMsg"));
		}
	}
	
	/**
	 * Sends SUSPEND_ALL_SCHEDULES to a running engine; like resumeAll it changes no files and
	 * relies on parseCommand's catch.
	 */
	private static void suspendAll(){
		if(EngineLauncher.isEngineRunning()){
			String msg = "SUSPEND_ALL_SCHEDULES"; 
			EngineLauncher.sendEngineServerMsg(msg);
			System.out.println("Engine has been requested to suspend all schedules");
		}else{
			System.out.println(com.galbelor.engine.Messages.getString("EngineLauncher.engShutdownMsg"));
		}
	}
	
	/**
	 * Deletes the task file for the title; File.delete returns false when the file is missing or
	 * cannot be removed, which prints the failure line instead of the done message.
	 */
	public static void deleteTask(String taskTitle) {
		try {
			
			String path = ReadData.getTaskFilepath(taskTitle);
			File f = new File(path);
			if(f.delete()){
				System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm list");
			}else{
				System.out.println("Failed to Delete task");
			}
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	
	// deletes the schedule file, then tells a running engine
	public static void deleteSchedule(String taskTitle) {

		try {
			
			String path = ReadData.getScheduleFilepath(taskTitle);
			
			File f = new File(path);
			if(f.delete()){
				if (CLM.isEngineRunning())
					// send delete schedule message
					EngineLauncher.sendEngineServerMsg("DELETE_SCHEDULE^" + path);
				System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm list");
			}else{
				System.out.println("Failed to Delete Schedule");
			}
			

		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	

	
	/**
	 * Copies a task to a new file in the same folder, named after the original file name with "1"
	 * appended until TaskTree.checkValidTitle accepts it: "backup" becomes "backup1", or
	 * "backup11" if "backup1" is already taken.
	 */
	public static void copyTask(String taskTitle) {

		try {
			String path = ReadData.getTaskFilepath(taskTitle);
			File file = new File(path);
			String name1 = file.getName();
			String path1 = file.getPath();
			
			String name2 = name1 + "1";
			while (TaskTree.checkValidTitle(name2, "", false)==false) {
				name2 = name2 + "1";
			}
			
			File file2 = new File(file.getParentFile(), name2);
			String path2 = file2.getPath();
			
			// The copy carries all properties of the original; only the title keys and DATA_FORMAT
			// are replaced, and the same format string is used as the saved file's header comment.
			Properties props = UtilityMethods.loadProperties(path1);
			props.setProperty("Task.TASK_TITLE", name2);
			props.setProperty(Task.PARAMETERS[0], name2);
			props.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
			UtilityMethods.saveProperties(props, path2, "TASK_DATA_FORMAT_7");
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm list");
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	
	/**
	 * Prints one of the three Log files line by line; a missing file is created empty and reported
	 * instead of read.
	 */
	public static void listLog(String file) {

		try {		
			String log = "";
			if(file.equals("debug"))
				log = Log.debug.getPath();
			else if(file.equals("activity"))
				log = Log.act.getPath();
			else
				// out
				log = Log.out.getPath();
			
			File f = new File(log);
			if(!f.exists()){
				// createNewFile leaves an empty log in place, so the next call reads it without
				// the "does not exist" message.
				f.createNewFile();
				System.out.println("log file does not exist");
			}else{
				BufferedReader br = new BufferedReader(new FileReader(log));
				String line;
				 while ((line = br.readLine()) != null) {
				    System.out.println(line);
				 }
				 br.close();
			}
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	
	
	/**
	 * Prints the log of one task from the task logs folder, where the argument is the file name
	 * inside that folder.
	 */
	public static void listTaskLog(String file) {

		try {	
			
			if(file!=null && !file.equals("")){
				String log = Paths.TASKLOGS_FOLDER + File.separator + file;
				File f = new File(log);
				// A name such as "../settings/x" resolves outside the task logs folder and gets
				// the usage message, so only files in that folder can be printed.
				if(!isInsideFolder(Paths.TASKLOGS_FOLDER, f)){
					System.out.println(MessagesGui.getString("CLM.usage") + "  clm task::tasktitle");
				}else if(!f.exists()){
					f.createNewFile();
					System.out.println(MessagesGui.getString("CLM.logErrMsg"));
				}else{

					BufferedReader br = new BufferedReader(new FileReader(log));
					String line;
					 while ((line = br.readLine()) != null) {
					    System.out.println(line);
					 }
					 br.close();
				}
			}else{
				System.out.println(MessagesGui.getString("CLM.usage") + "  clm task::tasktitle");
			}
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Lists user variables. createNewFile returns false when the file already exists, and only
	 * then are its contents printed; when the call has just created the file the no-variables
	 * message is shown instead. Exceptions are only logged, so whatever output was built so far,
	 * possibly empty, is still printed.
	 */
	public static void displayVars() {
		
		String output = "";
		try {
			// show user variables
			Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
			// the variables file already existed, so list its contents
			if (new File(Paths.USER_VARIABLES_FILEPATH).createNewFile() == false) {

				// The file is loaded again after the existence check, and its names come from
				// propertyNames in hash order.
				props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
    			for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {
    				String key = (String) enumer.nextElement();
    				String value = props.getProperty(key);
    				output = output + key + "=" + value + Paths.line;
    			}

    		}
    			
    		else{
    			output = MessagesGui.getString("CLM.noUsrVarErrMsg");
    		}

		}
		catch (Exception e) {
			Log.debug(e);
		}
		
		System.out.println(output);

	}

	/**
	 * Prints a variable's name and then its value from GetVariables.getUserOrJavaVariableValue.
	 */
	public static void getVar(ArrayList cmd) {

		try {
			
			if(cmd.size()<2){
				System.out.println("Not enough parameters.  " + "usage: clm getVar::variable_name");
				return;
			}
			
			String key = cmd.get(1).toString().trim();
			
			// if a command contains :: then we need to append the rest of the "::" strings to command
			if(cmd.size()>2){
				for(int i=2; i<cmd.size(); i++){
					key = key + "::" + cmd.get(i).toString().trim();
				}
			}
			
			System.out.println(key);
			String value = GetVariables.getUserOrJavaVariableValue(key);
			System.out.println(value);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}

	/**
	 * Sets a user variable. The order is value first, name second, so that the name, last, can
	 * absorb extra "::" pieces: "setVar::5::a::b" sets "a::b" to "5".
	 */
	public static void setVar(ArrayList cmd) {

		try {
			
			if(cmd.size()<3){
				System.out.println("Not enough parameters.  " + "usage: setVar::variable_value_to_set::variable_name");
				return;
			}
			String value = cmd.get(1).toString().trim();
			String key =cmd.get(2).toString().trim();
			
			// if a command contains :: then we need to append the rest of the "::" strings to command
			if(cmd.size()>3){
				for(int i=3; i<cmd.size(); i++){
					key = key + "::" + cmd.get(i).toString().trim();
				}
			}
			
			
			// A running engine is asked to set the variable and its reply is printed; otherwise
			// the variables file is edited here directly.
			if(isEngineRunning()){
				
				//send set variable message
				String reply = EngineLauncher.getEngineReply("SET_VARIABLE^" + value + "^" + key);
				System.out.println(reply);
			}else{
				// just do this here since engine is not running.
    			Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
				props.put(key, value);
				UtilityMethods.saveProperties(props, Paths.USER_VARIABLES_FILEPATH, "UserVariables");
				System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm getVar::" +  key);
			}
			
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}

	/**
	 * Same as getVar, but resolves the name through GetVariables.getTaskVariableValue.
	 */
	public static void getTaskVar(ArrayList cmd) {

		try {
			
			if(cmd.size()<2){
				System.out.println("Not enough parameters.  " + "usage: clm getTaskVar::variable_name");
				return;
			}
			
			String key = cmd.get(1).toString().trim();
			// if a command contains :: then we need to append the rest of the "::" strings to command
			if(cmd.size()>2){
				for(int i=2; i<cmd.size(); i++){
					key = key + "::" + cmd.get(i).toString().trim();
				}
			}
			
			System.out.println(key);
			String value = GetVariables.getTaskVariableValue(key);
			System.out.println(value);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}

	/**
	 * Prints the path of every entry in the settings folder; listFiles includes subfolders. There
	 * is no try block, so errors reach parseCommand's catch.
	 */
	private static void listSettingFiles() {
		File dir = new File(Paths.SETTINGS_FOLDER);
		File[] list = dir.listFiles();
		
		for(int i=0; i<list.length; i++){
			System.out.println(list[i].getPath());
		}
	}
	
	/**
	 * Prints the path of each schedule file from ReadData.getScheduleFiles.
	 */
	private static void listScheduleFiles(){
		try{
			Vector list = ReadData.getScheduleFiles();
			
			for(int i=0;i<list.size();i++){
				System.out.println(((File)list.get(i)).getPath());
			}	
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Prints the path of each task file from ReadData.getTaskFiles.
	 */
	private static void listTaskFiles(){
		try{
			Vector list = ReadData.getTaskFiles();
			
			for(int i=0;i<list.size();i++){
				System.out.println(((File)list.get(i)).getPath());
			}	
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Prints the header and then each sync profile name followed by ", ", so profiles "a" and "b"
	 * give "a, b, " after the header. With none, the no-profiles message and the syncAdd syntax
	 * are printed.
	 */
	public static void displaySyncProfileList() {
		try {

			String output = MessagesGui.getString("CLM.synProNamMsg");
			ArrayList list = SchedulerSynchronize.getSyncProfileList();

			if (list.size() == 0){
				output = MessagesGui.getString("CLM.noSynProMsg");
	    		output += Paths.line + "clm syncAdd::profile::fileList:option::waitTime::afterWait";
			}
			
			for (int i = 0; i < list.size(); i++)
				output = output + list.get(i).toString() + ", ";

			System.out.println(output);
		}
		catch (Exception e) {
		Log.debug(e);
		System.out.println(e.toString());
		}
	}
	
	/**
	 * Rebuilds a syncAdd command line from the four "profile_" keys; a missing key becomes the
	 * text "null" through string concatenation.
	 */
	public static void displaySyncProfile(String profile) {
		// clm syncAdd::profile::fileList:option::waitTime::afterWait"
		
		try {
			Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
	    	   		
    		String taskList = props.getProperty(profile + "_taskList");
    		String option = props.getProperty(profile + "_option");
    		String waitTime = props.getProperty(profile + "_waitTime");
    		String afterWait = props.getProperty(profile + "_afterWait");
			
	        String output = "clm syncAdd::" + profile + "::" + taskList + "::" + option + "::" + waitTime + "::" + afterWait;
	        System.out.println(output);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Needs at least seven tokens: the keyword and six values in fixed positions 1 to 6; tokens
	 * beyond these are ignored.
	 */
	public static void addSyncProfile(ArrayList cmd) {
		try {
			if(cmd.size() < 7) {
				System.out.println("Not enough parameters.  usage: syncAdd::profile::fileList:option::waitTime::afterWait::priority");
			return;
			}
			
			// clm syncAdd::profile::fileList:option::waitTime::afterWait::priority
			String profile = cmd.get(1).toString().trim();
			String taskList = cmd.get(2).toString().trim();
			String option = cmd.get(3).toString().trim();
			String waitTime = cmd.get(4).toString().trim();
			String afterWait = cmd.get(5).toString().trim();
			String priority = cmd.get(6).toString().trim();
				
			
			SchedulerSynchronize.addSyncProfile(profile, taskList, option, waitTime, afterWait, priority);
			
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm syncDis::" +  profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Delegates to SchedulerSynchronize.deleteSyncProfile and prints nothing on success.
	 */
	public static void deleteSyncProfile(String profile) {
		
		try {
			SchedulerSynchronize.deleteSyncProfile(profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Same listing pattern as displaySyncProfileList, reading names from EmailProfiles.
	 */
	public static void displayEmailProfileList() {

		try {

			String output = MessagesGui.getString("CLM.emaProNamMsg");
			ArrayList list = EmailProfiles.getEmailProfileList();

			if (list.size() == 0)
				output = MessagesGui.getString("CLM.noEmaProMsg");
			
			for (int i = 0; i < list.size(); i++)
				output = output + list.get(i).toString() + ", ";

			System.out.println(output);
		}
		catch (Exception e) {
		Log.debug(e);
		System.out.println(e.toString());
		}
	}
	
	/**
	 * Rebuilds an emailAdd command line from eight "profile_" keys of the email server profiles
	 * file; missing keys appear as "null".
	 */
	public static void displayEmailProfile(String profile) {
		
		try {
				Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
    			String host = props.getProperty(profile + "_host");
    			String port = props.getProperty(profile + "_port");
    			String sender = props.getProperty(profile + "_senderName");
    			String senderEmail = props.getProperty(profile + "_senderEmail");
    			String authenticate = props.getProperty(profile + "_authenticateType");
    			String popHost = props.getProperty(profile + "_popHostName");
    			String username = props.getProperty(profile + "_username");
    			String password = props.getProperty(profile + "_password");
 
	        String output = "clm emailAdd::" + profile + "::"+ host + "::" + port + "::" + sender + "::" + senderEmail + "::" + authenticate + "::" + popHost + "::" + username + "::" + password;
	        System.out.println(output);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Needs at least eleven tokens; positions 1 to 10 map in order to the
	 * EmailProfiles.addEmailProfile arguments, and later tokens are ignored.
	 */
	public static void addEmailProfile(ArrayList cmd) {
		try {
			if(cmd.size() < 11) {
			System.out.println("Not enough parameters.  usage: emailAdd::profile::host::port::senderName::senderEmail::authenticateType::popHost::username::password::encoding::ssl");
				return;
			}
			
			///clm emailAdd::profile::host::port::senderName::senderEmail::authenticateType::popHost::username::password::encoding
			String profile = cmd.get(1).toString().trim(); 
			String host = cmd.get(2).toString().trim(); 
			String port = cmd.get(3).toString().trim(); 
			String sender = cmd.get(4).toString().trim(); 
			String senderEmail = cmd.get(5).toString().trim(); 
			String authenticate = cmd.get(6).toString().trim(); 
			String popHost = cmd.get(7).toString().trim(); 
			String username = cmd.get(8).toString().trim();
			String password = cmd.get(9).toString().trim();
			String encoding = cmd.get(10).toString().trim();
			
			EmailProfiles.addEmailProfile(profile, host, port, sender, senderEmail, authenticate, popHost, username, password, encoding);
			
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm emailDis::" +  profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Delegates to EmailProfiles.deleteEmailProfile and prints nothing on success.
	 */
	public static void deleteEmailProfile(String profile) {

		try {
			EmailProfiles.deleteEmailProfile(profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	
	
	/**
	 * Same listing pattern, reading notify profile names from EmailNotify.
	 */
	public static void displayEmailNotifyList() {

		try {

			String output = MessagesGui.getString("CLM.emaNotProNamMsg");
			ArrayList list = EmailNotify.getEmailNotifyProfileList();

			if (list.size() == 0)
				output = MessagesGui.getString("CLM.noEmaNotProMsg");

			for (int i = 0; i < list.size(); i++)
				output = output + list.get(i).toString() + ", ";

			System.out.println(output);
		}
		catch (Exception e) {
		Log.debug(e);
		System.out.println(e.toString());
		}
	}
	
	/**
	 * Rebuilds an emailNotifyAdd line from the notify profile's keys and returns true, or false
	 * after an exception. The comparison is wrapped in double quotes because an unquoted ">" or
	 * "<" would be taken as redirection by the shell when the line is pasted back.
	 */
	public static boolean displayEmailNotifyProfile(String profile) {
		// clm emailNotifyAdd::profile::enable::">"::exitCodeValue::fileList::logList::recipients::subject::headers::message::emailServerProfile
		
		try {
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);  
    		String enableNotify = props.getProperty(profile + "_enableNotify");
    		String comparison = props.getProperty(profile + "_comparisonCrit");
    		String exitCode = props.getProperty(profile + "_comparisonVal");
    		String taskList = props.getProperty(profile + "_taskList");
    		String logList = props.getProperty(profile + "_logList");
    		String recipients = props.getProperty(profile + "_recipients");
    		String subject = props.getProperty(profile + "_subject");
    		String headers = props.getProperty(profile + "_headers");
    		String message = props.getProperty(profile + "_message");
    		String emailServerProfile = props.getProperty(profile + "_emailServerProfile");
			
	        String output = "clm emailNotifyAdd::" + profile + "::" + enableNotify + "::\"" + comparison + "\"::" + exitCode + "::" + taskList + "::" + logList + "::" +
	        				recipients + "::" + subject + "::" + headers + "::" + message + "::" + emailServerProfile;
	        System.out.println(output);
	        return true;
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());

	        return false;
		}
	}
	

	/**
	 * Needs at least fourteen tokens; positions 1 to 13 map in order to
	 * EmailNotify.addEmailNotifyProfile, and later tokens are ignored.
	 */
	public static void addEmailNotifyProfile(ArrayList cmd) {
		try {
			// clm emailNotifyAdd::profile::enable::">"::exitCodeValue::fileList::logList::recipients::subject::headers::message::emailServerProfile::priority::useHtml
			if(cmd.size() < 14) {
				System.out.println("Not enough parameters.  usage: emailNotifyAdd::profile::enable(true/false)::\">,<,+,!=\"::exitCodeValue::fileList::logList::recipients::subject::headers::message::emailServerProfile::priority::useHtml");
				return;
			}
			
			String profile = cmd.get(1).toString().trim(); 
			String enableNotify = cmd.get(2).toString().trim(); 
			String comparison = cmd.get(3).toString().trim(); 
			String exitCode = cmd.get(4).toString().trim(); 
			String taskList = cmd.get(5).toString().trim(); 
			String logList = cmd.get(6).toString().trim(); 
			String recipients = cmd.get(7).toString().trim(); 
			String subject = cmd.get(8).toString().trim();
			String headers = cmd.get(9).toString().trim();
			String message = cmd.get(10).toString().trim();
			String emailServerProfile = cmd.get(11).toString().trim();
			String priority = cmd.get(12).toString().trim();
			String useHtml = cmd.get(13).toString().trim();
			
			EmailNotify.addEmailNotifyProfile(profile, enableNotify, comparison, exitCode, taskList, logList, recipients, subject, headers, message, emailServerProfile, priority, useHtml);
			
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm emailNotifyDis::" +  profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Delegates to EmailNotify.deleteEmailNotifyProfile and prints nothing on success.
	 */
	public static void deleteEmailNotifyProfile(String profile) {

		try {
			EmailNotify.deleteEmailNotifyProfile(profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	
	
	
	

	/**
	 * Lists FTP profile names from FtpProfiles2, each followed by ", ", directly after the header
	 * text.
	 */
	public static void displayFtpProfileList() {

		try {

			String output = "Ftp profile names:";
			ArrayList list = FtpProfiles2.getFtpProfileList();

			if (list.size() == 0)
				output = "No Ftp profiles created";
			
			for (int i = 0; i < list.size(); i++)
				output = output + list.get(i).toString() + ", ";

			System.out.println(output);
		}
		catch (Exception e) {
		Log.debug(e);
		System.out.println(e.toString());
		}
	}
	
	/**
	 * Rebuilds an ftpAdd line from the FTP profiles file; every key has a default, so the printed
	 * line is always complete, for example port "21", passive "true", timeout "65" and firewall
	 * "All.none". Returns true on success and false after an exception.
	 */
	public static boolean displayFtpProfile(String profile) {
	    	  
    	try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
    		
    		//host
    		String host = props.getProperty(profile + "_host", "");
    		//port
    		String port = props.getProperty(profile + "_port", "21");
    		//username
    		String user = props.getProperty(profile + "_username", "");
    		//password
    		String pass = props.getProperty(profile + "_password", "");
    		//directory listing style
    		String listStyle = props.getProperty(profile + "_listStyle", Messages.getString(FtpDirectoryListParser.FULL_LISTING));
    		//directory listing server type
    		String serverType = props.getProperty(profile + "_serverType", "UNIX");
    		//encoding	
    		String encoding = props.getProperty(profile + "_encoding", "DEFAULT_ENCODING");
    		//account
    		String account = props.getProperty(profile + "_account", "");
    		
    		String passive = props.getProperty(profile + "_passive", "true");
    		String timeout = props.getProperty(profile + "_timeout", "65");
    		
    		//firewall 
    		String firewall = props.getProperty(profile + "_firewall", "All.none");
    	    	   		
	        String output = "clm ftpAdd::" + profile + "::"+ host + "::" + port + "::" + user + "::" + pass + "::" + listStyle + "::" + serverType + 
	        				"::" + encoding + "::" + account +  "::" + passive +  "::" + timeout + "::" + firewall;
	        System.out.println(output);
	        return true;
    	}
    	catch (Exception e) {
    		Log.debug(e);
    		System.out.println(e.toString());
    		return false;
    	}
	}

	/**
	 * Needs at least sixteen tokens, positions 1 to 15 in the order of the usage text. Local and
	 * remote folders are always passed empty, and startupCommand is passed in every trailing
	 * parameter slot of FtpProfiles2.addFtpProfile.
	 */
	public static void addFtpProfile(ArrayList cmd) {
		try {
			if(cmd.size() < 16) {
				System.out.println("Not enough parameters.  usage: ftpAdd::profile name::hostname or ip::port::username::password::FtpDirectoryListParser.FULL_LISTING/FtpDirectoryListParser.NAMES_ONLY_LISTING::UNIX/WINDOWS/VMS/MVS/OS2/OS400::encoding name or DEFAULT_ENCODING::account::passive true/false::timeout::firewall profile name or All.none::use ssl true/false::sslType EXPLICIT_SSL/IMPLICIT_SSL/EXPLICIT_TLS::startupCommand command");
				System.out.println("Example usage: ftpAdd::test_profile::203.0.113.1::21::john::clearpassword::FtpDirectoryListParser.FULL_LISTING::UNIX::DEFAULT_ENCODING:: ::true::65::All.none::true::EXPLICIT_TLS::command");
				return;
			}
			
			String profile = cmd.get(1).toString().trim(); //Ftp profile name
			String host = cmd.get(2).toString().trim(); 
			String port = cmd.get(3).toString().trim();
			String user = cmd.get(4).toString().trim(); 
			String pass = cmd.get(5).toString().trim(); 
			String listStyle = cmd.get(6).toString().trim(); 
			String serverType = cmd.get(7).toString().trim(); 
			String encoding = cmd.get(8).toString().trim();
			String account = cmd.get(9).toString().trim();
			String passive = cmd.get(10).toString().trim();
			String timeout = cmd.get(11).toString().trim();
			String localdir = "";
			String remotedir = "";
			String firewall = cmd.get(12).toString().trim();
    		String useSSL = cmd.get(13).toString().trim();
    		String sslType = cmd.get(14).toString().trim();
    		String startupCommand = cmd.get(15).toString().trim();
			
			FtpProfiles2.addFtpProfile(profile, host, port, user, pass, listStyle, serverType, encoding, 
										account, passive, timeout, localdir, remotedir, firewall, useSSL, sslType, startupCommand, 
										startupCommand, startupCommand, startupCommand,
										startupCommand, startupCommand, startupCommand, 
										startupCommand, startupCommand, startupCommand, startupCommand, startupCommand, startupCommand);
			
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm ftpDis::" +  profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Removes an FTP profile through FtpProfiles2.delProfileViaClm and prints nothing on success.
	 */
	public static void deleteFtpProfile(String profile) {
		try {
			FtpProfiles2.delProfileViaClm(profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	// Firewall profiles
	
	public static void displayFtpFireProfileList() {

		// Lists firewall profile names from FtpProfiles2.getFtpFireProfileList using the same
		// header texts as the FTP profile list.
		try {

			String output = "Ftp profile names:";
			ArrayList list = FtpProfiles2.getFtpFireProfileList();

			if (list.size() == 0)
				output = "No Ftp profiles created";
			
			for (int i = 0; i < list.size(); i++)
				output = output + list.get(i).toString() + ", ";

			System.out.println(output);
		}
		catch (Exception e) {
		Log.debug(e);
		System.out.println(e.toString());
		}
	}
	
	/**
	 * Rebuilds an ftpFireAdd line from the firewall profiles file with defaults for missing keys:
	 * port "21", type "USER" and empty text elsewhere.
	 */
	public static boolean displayFtpFireProfile(String profile) {
	    	  
    	try {
			Properties props = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
    		
    		//host
    		String host = props.getProperty(profile + "_host", "");
    		//port
    		String port = props.getProperty(profile + "_port", "21");
    		//username
    		String user = props.getProperty(profile + "_username", "");
    		//password
    		String pass = props.getProperty(profile + "_password", "");
    		
    		String firewallType = props.getProperty(profile + "_type", "USER");
    		
    		String customCommands = props.getProperty(profile + "_customCommands", "");
    		
	        String output = "clm ftpFireAdd::" + profile + "::"+ host + "::" + port + "::" + user + "::" + pass + "::" + firewallType + "::" + customCommands;
	        System.out.println(output);
	        return true;
    	}
    	catch (Exception e) {
    		Log.debug(e);
    		System.out.println(e.toString());
    		return false;
    	}
	}

	/**
	 * Needs at least eight tokens; positions 1 to 7 are profile, host, port, user, password,
	 * firewall type and custom commands, passed in that order to FtpProfiles2.addFireProfile.
	 */
	public static void addFtpFireProfile(ArrayList cmd) {
		try {
			if(cmd.size() < 8) {
				System.out.println("Not enough parameters.  usage: ftpProfileAdd::profile name::hostname or ip::port::username::password::FtpDirectoryListParser.FULL_LISTING/FtpDirectoryListParser.NAMES_ONLY_LISTING::UNIX/WINDOWS/VMS/MVS/OS2/OS400::encoding name or DEFAULT_ENCODING::account::passive true/false::timeout::firewall profile name or All.none");
				System.out.println("Example usage: ftpFireAdd::test_profile::203.0.113.1::21::john::clearpassword::FtpDirectoryListParser.FULL_LISTING::UNIX::DEFAULT_ENCODING:: ::true::65::All.none");
				return;
			}
			
			String profile = cmd.get(1).toString().trim(); //Ftp profile name
			String host = cmd.get(2).toString().trim(); 
			String port = cmd.get(3).toString().trim();
			String user = cmd.get(4).toString().trim(); 
			String pass = cmd.get(5).toString().trim();
			String firewallType = cmd.get(6).toString().trim();
			String customCommands = cmd.get(7).toString().trim();
			
			FtpProfiles2.addFireProfile(profile, host, port, user, pass, firewallType, customCommands);
			
			System.out.println(MessagesGui.getString("CLM.doneVerMsg") + " clm ftpFireDis::" +  profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Removes a firewall profile through FtpProfiles2.delFireProfile and prints nothing on
	 * success.
	 */
	public static void deleteFtpFireProfile(String profile) {
		try {
			FtpProfiles2.delFireProfile(profile);
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Registers the given program with the entered code.
	 */
	public static void registerScheduler(String program, String code) {

		// Only the four program names in the check below are accepted; any other name prints the
		// list of valid ones and changes nothing.
		try {
			// if entered correct product
			if(program.equals("Automize")||program.equals("AbleFtp")||program.equals("JaSFtp")||program.equals("AutoKrypt")){
		
			
				// set current program so correct properties file is used
				Programs.setProgram(program);

				// Programs.setProgram runs before validation so the key is checked against the
				// chosen program's properties files.
				boolean success = new Registration().isThisKeyEnteredByUserValid(program, code);
				
				if(success == true){
					// After a valid key the engine reloads its registration settings and then
					// rebuilds all schedules; the boolean results of both sends are not checked.
					EngineLauncher.sendEngineServerMsg("RELOAD_REG_SETTINGS");
					EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
					System.out.println(RegistrationWindow.congratMsg);
		    
		    		// thread to register this user so know who has been registered
					RegisterToWebsite webReg = new RegisterToWebsite(RegisterToWebsite.REGISTER); 
		    		webReg.start();
				}else{
					System.out.println(MessagesGui.getString("CLM.invCodeErrMsg") + " clm registerSched::code");
				}	
				
			}else{
				System.out.println(MessagesGui.getString("CLM.invPrgErrMsg") + "Automize" + "," + "AbleFtp" + "," + "JaSFtp" + "," + "AutoKrypt");
			}
			
		}
		
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}

	}
	
	/**
	 * Maps a help topic to a text file under help/<language>/CLM relative to the working folder.
	 * The topics are distinct, so at most one if matches; an empty or unknown topic keeps
	 * "commands.txt". For example "?::add" prints help/<language>/CLM/add.txt.
	 */
	public static void listHelp(String file) {

		try {
			String helpFile = "commands.txt";
			if(file.trim().equalsIgnoreCase("add")){
				helpFile = "add.txt";
			}
			if(file.trim().equalsIgnoreCase("addx")){
				helpFile = "addx.txt";
			}
			if(file.trim().equalsIgnoreCase("pars")){
				helpFile = "pars.txt";
			}
			if(file.trim().equalsIgnoreCase("type")){
				helpFile = "type.txt";
			}
			if(file.trim().equalsIgnoreCase("user")){
				helpFile = "user.txt";
			}
			helpFile = "help" + File.separator + Engine.getLanguage() + File.separator +  "CLM" + File.separator +  helpFile;
			BufferedReader br = new BufferedReader(new FileReader(helpFile));
			String line;
			 while ((line = br.readLine()) != null) {
			    System.out.println(line);
			 }
			 br.close();
		}
		catch (Exception e) {
			Log.debug(e);
			System.out.println(e.toString());
		}
	}


	/**
	 * Prints the backup folder that BackupRestore.getBackupDir reports.
	 */
	public static void displayBackupDir(){
		try{
			System.out.println(BackupRestore.getBackupDir());
		}	
		catch(Exception e){
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Copies the data folder into a backup folder. "default" means BackupRestore.getBackupDir; a
	 * missing target is created with File.mkdir, which makes only the last folder level, and the
	 * copy is abandoned if that fails.
	 */
	public static void backup(String backupDir){
		try{
			if(backupDir.equals("default"))
				backupDir = BackupRestore.getBackupDir();
			
			File f = new File(backupDir);
			if(!f.isDirectory()){
				System.out.println(MessagesGui.getString("BackupRestore.notValidDir"));
				if(!f.mkdir()){
					System.out.println(MessagesGui.getString("BackupRestore.cannotCreateDir"));
					return;
				}
				System.out.println(MessagesGui.getString("BackupRestore.backupDirCreated"));
			}else
				System.out.println(MessagesGui.getString("BackupRestore.backupDirExists"));
			
			// copy the data folders into the backup dir
			CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, Paths.DATA_FOLDER, backupDir, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, Log.out);

			// Only the caret-separated subfolders listed here are walked, so other content of the
			// data folder is not copied.
			cdt.setFolderFilter("tasks^schedules^settings^logs^tasklogs^encryptlogs^ftplogs^variables^scripts");
			cdt.setTaskStopper(null);
			cdt.startFileWalker();
			// filesCopied and copyFailed are read after startFileWalker returns, so the counts
			// cover the finished copy.
			System.out.println(Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
			if(cdt.copyFailed > 0) System.out.println(Messages.getString("CopyTask.numFailMsg") + " = " + cdt.copyFailed);
		}	
		catch(Exception e){
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Replaces the data folder's listed subfolders with those from a backup, then restarts the
	 * engine. stopEngine runs first, and the early returns below happen after it, so the engine
	 * stays stopped on those paths.
	 */
	public static void restore(String backupDir){
		try{

			// stop the engine while the data folder is replaced
			stopEngine();

			File f = new File(Paths.DATA_FOLDER);
			if(!f.isDirectory()){
				System.out.println(MessagesGui.getString("BackupRestore.illegalCurrentDir"));
				return;
			}
			
			if(backupDir.equals("default"))
				backupDir = BackupRestore.getBackupDir();
			
			f = new File(backupDir);
			if(!f.isDirectory()){
				System.out.println(MessagesGui.getString("BackupRestore.notValidDir"));
				return;
			}
			System.out.println(MessagesGui.getString("BackupRestore.backupDirExists"));

			File[] folders = f.listFiles();
			int found = 0;
			String name;
			// Counts top-level entries of the backup whose names match the settings, tasks,
			// schedules, variables or logs folder names.
			for(int i=0; i<folders.length; i++){
				name = folders[i].getName();
				if(name.equals(new File(Paths.SETTINGS_FOLDER).getName())||
						name.equals(new File(Paths.TASKS_FOLDER).getName())||
						name.equals(new File(Paths.SCHEDULES_FOLDER).getName())||
						name.equals(new File(Paths.VARIABLES_FOLDER).getName())||
						name.equals(new File(Paths.LOGS_FOLDER).getName())){
					System.out.println(MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				}
			}
			
			// 3 of the 5 folders need to be subfolders for us to assume these are valid backup folders.
			if(found < 3){
				System.out.println(MessagesGui.getString("BackupRestore.failVerMsg"));
				return;
			}
			
			System.out.println(MessagesGui.getString("BackupRestore.deletingDataFolderMsg"));
			// The matching subfolders of the current data folder are deleted first, using the same
			// folder filter as the copy below, so files missing from the backup do not survive the
			// restore.
			DeleteDirTree ddt = new DeleteDirTree(Paths.DATA_FOLDER, "", "false", "", "", "", "true", "false", null);
			ddt.setFolderFilter("tasks^schedules^settings^logs^tasklogs^encryptlogs^ftplogs^variables^scripts");
			ddt.startFileWalker();
			
			System.out.println(MessagesGui.getString("BackupRestore.copyingDataFolderMsg"));
			// The copy runs from the backup into the data folder, the reverse of backup.
			CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, backupDir, Paths.DATA_FOLDER, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, Log.out);

			 cdt.setFolderFilter("tasks^schedules^settings^logs^tasklogs^encryptlogs^ftplogs^variables^scripts");
			cdt.setTaskStopper(null);
			cdt.startFileWalker();
			System.out.println(Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
			if(cdt.copyFailed > 0) System.out.println(Messages.getString("CopyTask.numFailMsg") + " = " + cdt.copyFailed);
			if(cdt.filesCopied==0)
				System.out.println(MessagesGui.getString("BackupRestore.noDataFilesFound"));
			
			 // The engine is started again only when the whole restore ran without an exception.
			 startEngine();
		}	
		catch(Exception e){
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

   	/**
   	 * Returns whether the engine accepted the CONFIRM_RUNNING_TO_CLM message; every call is a
   	 * fresh round trip, so the polling loops above contact the engine each time.
   	 */
   	public static boolean isEngineRunning(){
		return EngineLauncher.sendEngineServerMsg("CONFIRM_RUNNING_TO_CLM");
	}

	private static boolean isInsideFolder(String folder, File f) throws IOException {
		// Both paths are made canonical, which resolves ".." and symbolic links before the
		// comparison.
		String base = new File(folder).getCanonicalPath();
		String target = f.getCanonicalPath();
		// The separator is appended so a prefix match needs a full folder boundary: with base
		// "/app/data", "/app/data/x" matches but "/app/data2/x" does not. The folder itself also
		// counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
}
