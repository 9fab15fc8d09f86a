/*
 * Command-line front end that checks an optional user-interface password, then a trial or
 * registration gate, and finally dispatches one "::"-separated command to a handler. The handlers
 * read and write task, schedule, variable, email and sync profile files, or send caret-separated
 * text messages to the running engine. main joins the arguments and parseCommand splits them, so
 * token 0 picks the handler and the later tokens are its arguments. Registration state (userCode
 * and the three dates) lives in static fields that readRegSettings loads from a serialized
 * settings file and writeRegSettings saves back. Most handlers catch their own exceptions, log
 * them and print the message instead of letting them propagate.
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
import com.galbelor.gui.utils.BackupRestore;
import com.galbelor.gui.utils.RegistrationWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds only static state and static methods and is never instantiated in the code shown; the
 * process runs one command and then exits.
 */
public class CLM
{
	/**
	 * Set to "no" by readRegSettings when it has to start a new trial period.
	 */
	public static String registered;
	/**
	 * Registration code that registerCLM compares the user's entry against; runPermit skips the
	 * expiry check whenever the stored userCode equals it.
	 */
	private static final String clmCode = "commandking";
	/**
	 * Serialized together with userCode in a fixed order; readRegSettings must read them back in
	 * exactly the order writeRegSettings writes them.
	 */
	private static Date installDate, expireDate, warningDate;
	/**
	 * Empty after a new trial starts, and set to the accepted code by registerCLM before it is
	 * persisted.
	 */
	private static String userCode;
	/**
	 * Added to the current date with the trialFreq field, so a new trial expires 30 days after the
	 * settings are first created.
	 */
	private static int trialPeriod = 30; //length of trial period, default 30 days.
	/**
	 * Added the same way as trialPeriod, so the warning date falls 20 days after install.
	 */
	private static int warningPeriod = 20; //warning period, default 20 days.
	/**
	 * Calendar field passed to GregorianCalendar.add; with DAY_OF_MONTH the trial and warning
	 * periods count in days and roll over month ends.
	 */
	private static int trialFreq = Calendar.DAY_OF_MONTH;

	/**
	 * Command keywords that parseCommand compares, ignoring case, against the first "::" token;
	 * "add", "addx", "pars", "type" and "user" also appear as help topics in listHelp.
	 */
	public static final String init = "init";
	public static final String start = "start";
	public static final String stop = "stop";
	public static final String status = "status";
	public static final String list = "list";
	public static final String add = "add";
	public static final String listx = "listx";
	public static final String modx = "modx";
	public static final String addx = "addx";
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
	
	public static final String backupDir = "backupDir";
	public static final String backup = "backup";
	public static final String restore = "restore";

	/**
	 * Takes two arguments, the program name and the registration key, e.g.
	 * registerSched::name::key.
	 */
	public static final String registerSched = "registerSched";
	/** Register the Command Line Manager */
	public static final String registerCLM = "registerCLM";
	
	/**
	 * Key order that listTasks uses to rebuild an add command: the type, title and comment first,
	 * then Task.PARAMETERS[1] to [50], 53 entries in all; Task.PARAMETERS[0] is left out because
	 * addTask and copyTask fill it from the title.
	 */
	public static String [] taskParameters = {"Task.TASK_TYPE", "Task.TASK_TITLE",	"Task.COMMENT",	Task.PARAMETERS[1],	Task.PARAMETERS[2],
			Task.PARAMETERS[3],	Task.PARAMETERS[4],	Task.PARAMETERS[5],	Task.PARAMETERS[6],	Task.PARAMETERS[7],
			Task.PARAMETERS[8],	Task.PARAMETERS[9],	Task.PARAMETERS[10], Task.PARAMETERS[11], Task.PARAMETERS[12],
			Task.PARAMETERS[13], Task.PARAMETERS[14], Task.PARAMETERS[15], Task.PARAMETERS[16], Task.PARAMETERS[17],
			Task.PARAMETERS[18], Task.PARAMETERS[19], Task.PARAMETERS[20], Task.PARAMETERS[21], Task.PARAMETERS[22],
			Task.PARAMETERS[23], Task.PARAMETERS[24], Task.PARAMETERS[25], Task.PARAMETERS[26], Task.PARAMETERS[27],
			Task.PARAMETERS[28], Task.PARAMETERS[29], Task.PARAMETERS[30], Task.PARAMETERS[31], Task.PARAMETERS[32],
			Task.PARAMETERS[33], Task.PARAMETERS[34], Task.PARAMETERS[35], Task.PARAMETERS[36], Task.PARAMETERS[37],
			Task.PARAMETERS[38], Task.PARAMETERS[39], Task.PARAMETERS[40], Task.PARAMETERS[41], Task.PARAMETERS[42],
			Task.PARAMETERS[43], Task.PARAMETERS[44], Task.PARAMETERS[45], Task.PARAMETERS[46], Task.PARAMETERS[47],
			Task.PARAMETERS[48], Task.PARAMETERS[49], Task.PARAMETERS[50]};

	/**
	 * Keys that listSchedules prints, in this order, when it rebuilds an addx command; the first
	 * 15 are named schedule and task keys, and the remaining 20 entries are empty strings.
	 */
	public static String [] scheduleParameters = {"Schedule.RUN", "Task.TASK_TYPE", "Task.TASK_TITLE",	"Task.COMMENT",	"Schedule.FREQUENCY",	"Schedule.PERIOD", "Schedule.HOUR",
			"Schedule.MINUTE", "Schedule.RUN_HOURS", "Schedule.RUN_DAYS", "Schedule.RUN_MONTHS",
			"Schedule.RUN_DATES", "Schedule.RUN_WEEKS", "Schedule.START_DATE", "Schedule.END_DATE", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", ""};

	/**
	 * Entry point that runs a single command and then ends the JVM with System.exit, except on the
	 * paths that only print an error and return.
	 */
	public static void main (String[] args)
	{
		try
		{
			Engine.getEnginePort(); //sets the engine port value.
			// A stored value of 3 characters or fewer is treated as "no password set", so the pass
			// check below is skipped entirely.
			String encryptedPwd = Engine.getEncryptedAdminPassword();
			if(encryptedPwd.length() > 3)
			{
				// The password comes from the "pass" system property, not from the arguments, so
				// it must be supplied with the process (e.g. -Dpass=...); it is compared with the
				// decoded stored value.
				String pass = System.getProperty("pass");
				if(pass == null || pass.length() == 0)
				{
					String err = "Error: User Interface Password is required." + Paths.line +
								"Use the non CLM command once: set pass=user_interface_password";
					System.out.println(err);
					return;
				}
				if(!pass.equals(PasswordEncDec.decodePassword(encryptedPwd)))
				{
					String err = "Error: User Interface Password entered is incorrect." + Paths.line +
					"Use the non CLM command once: set pass=user_interface_password";
					System.out.println(err);
					return;
				}
			}
			// With no arguments, a hint pointing to the help command is printed.
			if(args.length == 0)
			{
			    System.out.println(MessagesGui.getString("CLM.noCommandErr")+" clm ?");
			    return;
			}
			String command = "";
			// Each argument is prefixed with a space, so ["run::daily", "x"] becomes " run::daily
			// x"; the leading space is why the dispatcher trims token 0 before comparing it.
			for(int i=0; i<args.length; i++) command += " " + args[i];
			
			//run the initialize command so engine settings can be
			//set.
			if(command.trim().startsWith(init))
			{
				// init is handled before runPermit, so the program can be set even when the trial
				// settings cannot yet be read or have expired.
				parseCommand(command);
				System.exit(0);
			}
			// runPermit runs first and always, so the settings file is read (or a new trial is
			// written) on every non-init command. After an expired trial, a command is still
			// allowed when its text contains "register" anywhere, so registerSched and registerCLM
			// keep working.
			if(!runPermit()&&command.indexOf("register")==-1)
			{
				System.out.println(MessagesGui.getString("CLM.trialExpErrMsg"));
				return;
			}
			else
			{
				parseCommand(command);
				System.exit(0);
			}
			
			
			return;
		}
		catch(ExceptionInInitializerError e)
		{
			System.out.println(MessagesGui.getString("CLM.initErrMsg")+" clm init::program_name");
			System.out.println(MessagesGui.getString("CLM.pgmNameMsg")+"Automize"+MessagesGui.getString("CLM.orMsg")+"AbleFtp"+MessagesGui.getString("CLM.orMsg")+"JaSFtp"+MessagesGui.getString("CLM.orMsg")+"AutoKrypt");
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/** This method will create an ArrayList for each command to be run, ex. "run::task_title".
	The first string in the ArrayList should always be the command to run: ex "run" */
	private static void parseCommand(String command)
	{
		try
		{
			// Token 0 is the command word, still carrying the leading space added by main;
			// handlers that need arguments read get(1) and later, so a missing argument throws an
			// index error that is caught below and printed as an invalid command.
			ArrayList cmd = UtilityMethods.getTokens(command, "::");
			if(cmd.get(0).toString().trim().equalsIgnoreCase(init))
			{
				initialize(cmd.get(1).toString().trim());
			}
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(start))
			{
				startEngine();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(stop))
			{
				stopEngine();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(status))
			{
				checkStatus();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(list))
			{
				listTasks(cmd);
			}		
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(add))
			{
				addTask(cmd);
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(listx))
			{
				listSchedules(cmd);
			}		
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(addx))
			{
				addSchedule(cmd);
			}
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(run))
			{
				// run trims its argument, but sch, sus, del, delx and copy pass get(1) untrimmed,
				// so surrounding spaces in those titles reach the lookup.
				runTask(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(sch))
			{
				scheduleTask(cmd.get(1).toString());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(sus))
			{
				suspendTask(cmd.get(1).toString());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(susAll))
			{
				suspendAll();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(resAll))
			{
				resumeAll();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(del))
			{
				deleteTask(cmd.get(1).toString());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(delx))
			{
				deleteSchedule(cmd.get(1).toString());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(copy))
			{
				copyTask(cmd.get(1).toString());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(out))
			{
				listLog("output");
			}
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(err))
			{
				listLog("debug");
			}
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(act))
			{
				listLog("activity");
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(task))
			{
				listTaskLog(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(listVar))
			{
				displayVars();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(getVar))
			{
				getVar(cmd);
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(setVar))
			{
				setVar(cmd);
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(getTaskVar))
			{
				getTaskVar(cmd);
			}
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyAdd))
			{
				addEmailNotifyProfile(cmd);
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyList))
			{
				displayEmailNotifyList();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyDis))
			{
				displayEmailNotifyProfile(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailNotifyDel))
			{
				deleteEmailNotifyProfile(cmd.get(1).toString().trim());
			}
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailAdd))
			{
				addEmailProfile(cmd);
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailList))
			{
				displayEmailProfileList();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailDis))
			{
				displayEmailProfile(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(emailDel))
			{
				deleteEmailProfile(cmd.get(1).toString().trim());
			}

			else if(cmd.get(0).toString().trim().equalsIgnoreCase(syncAdd))
			{
				addSyncProfile(cmd);
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(syncList))
			{
				displaySyncProfileList();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(syncDis))
			{
				displaySyncProfile(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(syncDel))
			{
				deleteSyncProfile(cmd.get(1).toString().trim());
			}
			
			
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(backupDir))
			{
				displayBackupDir();
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(backup))
			{
				backup(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(restore))
			{
				restore(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(registerSched))
			{
				// Both the program name and the code must be present; with only one argument,
				// get(2) throws and the invalid-command message is shown.
				registerScheduler(cmd.get(1).toString().trim(), cmd.get(2).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase(registerCLM))
			{
				registerCLM(cmd.get(1).toString().trim());
			}
			else if(cmd.get(0).toString().trim().equalsIgnoreCase("?"))
			{
				// A plain "?" prints the general command list, and "?::add" prints the help for
				// the add topic.
				if(cmd.size() ==1)
					listHelp("");
				else
					listHelp(cmd.get(1).toString().trim());
			}
			else
			{
				System.out.println(MessagesGui.getString("CLM.invCmdErrMsg")+" clm ?");
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(MessagesGui.getString("CLM.invCmdErrMsg")+" clm ?");
			System.out.println(e.toString());
		}
	}


	/**
	 * Stores the program choice through Programs.setProgram and echoes the name back to the user.
	 */
	public static void initialize(String program)
	{
		try
		{
			Programs.setProgram(program);
			System.out.println(MessagesGui.getString("CLM.initClmMsg")+program);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Launches the engine and then probes it once a second until it answers or about a minute has
	 * passed.
	 */
	public static void startEngine()
	{
		try
		{
			EngineLauncher.launchEngine();
			System.out.println(MessagesGui.getString("CLM.launchEngMsg"));
			
			int n = 0;
			
			// n counts probes; the break happens after the sleep once n reaches 62, so at most 63
			// one-second waits occur before the final check.
			while(!isEngineRunning())
			{
				Thread.sleep(1*1000);
				if(n>61) break;
				n++;
			}
			
			// Probed once more after the loop, because leaving by break does not mean the engine
			// failed to start.
			if(!isEngineRunning())
			{
				System.out.println(MessagesGui.getString("CLM.startEngErrMsg"));
				return;
			}
			
			System.out.println(MessagesGui.getString("CLM.engStartMsg"));
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Asks the engine to shut down and waits, with the same one-second polling and about 63-second
	 * limit used by startEngine.
	 */
	public static void stopEngine()
	{
		try
		{
			EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
			System.out.println(MessagesGui.getString("CLM.stoppingEngMsg"));
			
			int n = 0;
			
			while(isEngineRunning())
			{
				Thread.sleep(1000);
				if(n>61) break;
				n++;
			}
			
			// Success is judged by the engine no longer answering the confirm message, not by the
			// shutdown message being sent.
			if(!isEngineRunning())
			{
				System.out.println(MessagesGui.getString("CLM.endShuReqMsg"));
				return;
			}
			
			System.out.println(MessagesGui.getString("CLM.failStopEngErrMsg"));
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	public static void checkStatus()
	{
		try
		{
			if(isEngineRunning())
			{
				System.out.println(MessagesGui.getString("CLM.engRunningMsg"));
			}
			else
			{
				System.out.println(MessagesGui.getString("CLM.engIsStoppedMsg"));
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * With no title, lists every task file as "type - title - path"; with a title, prints that
	 * task rebuilt as a ready-to-paste add command.
	 */
	public static void listTasks(ArrayList cmd)
	{
		try
		{
			Vector taskList = ReadData.getTaskFiles();
			int totalTasks = taskList.size();
			//if listing all tasks
			if(cmd.size()==1)
			{
				for(int i=0; i<taskList.size(); i++)
				{
					String path = ((File)taskList.get(i)).getPath();
					// getPar reads one named value from a task file; the path comes from the File
					// objects returned by getTaskFiles.
					String taskTitle = ReadData.getPar(path, "Task.TASK_TITLE");
					String taskType = ReadData.getPar(path, "Task.TASK_TYPE");
					String data = taskType + " - " + taskTitle + " - " + path;
					System.out.println(data);
				}
				System.out.println(MessagesGui.getString("CLM.totTasksMsg") + totalTasks);
				System.out.println();
				System.out.println("Example: clm \"add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3\"");
				System.out.println();
				System.out.println(MessagesGui.getString("CLM.listHelpMsg")+" clm list::taskTitle");
				return;
			}

			//if listing a specific task
			
			String taskTitle = cmd.get(1).toString();
			String taskFilepath = ReadData.getTaskFilepath(taskTitle);

			Properties props = UtilityMethods.loadProperties(taskFilepath);
			
			// The type key is always printed, even if empty, so the rebuilt command never starts
			// with a separator.
			String key = taskParameters[0]; //"Task.TASK_TYPE" parameter is always first.
			String val = props.getProperty(key, "");
			String data = key + "=" + val;

			for(int j=1; j<taskParameters.length; j++)
			{
				key = taskParameters[j];
				val = props.getProperty(key, "");
				// Empty values are left out, e.g. type SSH2, title "ssh" and an empty comment give
				// "Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh".
				if(val.length()>0)
				data += "|*|" + key + "=" + val; //must include "|*|" separator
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
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Creates a task or updates an existing one from "key=value" pairs joined by "|*|", e.g.
	 * add::Task.TASK_TYPE=...|*|Task.TASK_TITLE=ssh.
	 */
	public static void addTask(ArrayList cmd)
	{
		try
		{
			// Exactly two "::" tokens are required, so a "::" inside any value makes the command
			// fail with the usage text.
			if(cmd.size()!=2)
			{
				System.out.println("Not enough parameters.  clm \"add::Task.TASK_TYPE=TaskTypes.SSH2|*|Task.TASK_TITLE=ssh|*|Task.COMMENT=it worked|*|Task.PARAMETERS1=mac|*|Task.PARAMETERS2=1|*|Task.PARAMETERS3=3\"");
				return;
			}
			
			//get all parameters delimited by "|*|"
			ArrayList tokens = UtilityMethods.getTokens(cmd.get(1).toString(), "|*|");
			Properties props = new Properties();
			String path = "";
			String taskTitle = "";
			
			//check for Task.TASK_TITLE
			for(int i=0; i<tokens.size(); i++)
			{
				// Only the first two "=" tokens of a pair are used; a pair with no value makes
				// get(1) fail, and the whole command is then reported as an error.
				ArrayList tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "=");
				String key = tokens2.get(0).toString();
				String val = tokens2.get(1).toString();
				
				if(key.equals("Task.TASK_TITLE"))
				{
					taskTitle = val;
				}
			}
			
			//Task.TASK_TITLE is required
			if(taskTitle.equals(""))
			{
				System.out.println("Task Title is required");
				return;
			}
			
			//If task already exists, load its properties
			path = ReadData.getTaskFilepath(taskTitle);
			if(!path.equals(""))
			props = UtilityMethods.loadProperties(path);
			
			for(int i=0; i<tokens.size(); i++)
			{
				
				ArrayList tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "=");

				String key = tokens2.get(0).toString();
				String val = tokens2.get(1).toString();
				
				// Empty values are skipped, so an existing key keeps its old value; add cannot
				// clear a parameter.
				if(val.length()>0)
				props.put(key, val);
				if(key.equals("Task.TASK_TITLE"))
				{
					taskTitle = val;
					// The title is also copied into Task.PARAMETERS[0], the same mirroring that
					// copyTask does.
					props.put(Task.PARAMETERS[0], val);
				}
			}
			WriteData.writeTaskData(path, props);
			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" list::"+taskTitle);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Schedule counterpart of listTasks; each line adds the Schedule.RUN flag, and a given title
	 * prints an addx command.
	 */
	public static void listSchedules(ArrayList cmd)
	{
		try
		{
			Vector scheduleList = ReadData.getScheduleFiles();
			// Counts schedule files even though the variable is named for tasks.
			int totalTasks = scheduleList.size();
			//if listing all schedules
			if(cmd.size()==1)
			{
				for(int i=0; i<scheduleList.size(); i++)
				{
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
				System.out.println(MessagesGui.getString("CLM.listxHelpMsg")+" clm listx::scheduleTitle");
				return;
			}
			
			String scheduleTitle = cmd.get(1).toString();
			String scheduleFilepath = ReadData.getScheduleFilepath(scheduleTitle);

			Properties props = UtilityMethods.loadProperties(scheduleFilepath);
			
			String key = scheduleParameters[0]; //"Schedule.RUN" parameter is always first.
			String val = props.getProperty(key, "");
			String data = key + "=" + val;

			// Unlike listTasks, every key is printed even when empty, matching the rule that a new
			// schedule needs all parameters.
			for(int j=1; j<scheduleParameters.length; j++)
			{
			key = scheduleParameters[j];
			val = props.getProperty(key, "");
			data += "|*|" + key + "=" + val; //must include "|*|" separator
			}
			System.out.println("Example: clm \"addx::Schedule.RUN=true|*|Task.TASK_TYPE=TaskTypes.ALARM|*|Task.TASK_TITLE=alarm|*|Task.COMMENT=|*|Schedule.FREQUENCY=1|*|Schedule.PERIOD=1|*|Schedule.HOUR=12|*|Schedule.MINUTE=0|*|Schedule.RUN_HOURS=0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,|*|Schedule.RUN_DAYS=0,1,2,3,4,5,6,|*|Schedule.RUN_MONTHS=0,1,2,3,4,5,6,7,8,9,10,11,|*|Schedule.RUN_DATES=|*|Schedule.RUN_WEEKS=1,2,3,4,5|*|Schedule.START_DATE=|*|Schedule.END_DATE=\"");
			System.out.println();
			System.out.println("If editing existing schedule, only enter modified parameters.");
			System.out.println("If adding new schedule, ALL parameters are required.");
			System.out.println("Schedule.RUN,Task.TASK_TITLE,Task.TASK_TYPE are always required.");
			System.out.println("Tip: commands cannot have Enter / Return in them.  Use a text editor to create your command in a single line.  Then paste it here.");
			System.out.println();
			System.out.println("\nclm \"addx::" + data + "\"");
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Creates or updates a schedule from "|*|"-separated pairs, using the same two-pass title
	 * lookup as addTask.
	 */
	public static void addSchedule(ArrayList cmd)
	{
		try
		{
			if(cmd.size()!=2)
			{
				System.out.println("Not enough parameters.  usage: addx::Schedule.RUN=false|*|Task.TASK_TYPE=TaskTypes.ALARM|*|Task.TASK_TITLE=alarm|*|Task.COMMENT=|*|Schedule.FREQUENCY=1|*|Schedule.PERIOD=1|*|Schedule.HOUR=12|*|Schedule.MINUTE=0|*|Schedule.RUN_HOURS=0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,|*|Schedule.RUN_DAYS=0,1,2,3,4,5,6,|*|Schedule.RUN_MONTHS=0,1,2,3,4,5,6,7,8,9,10,11,|*|Schedule.RUN_DATES=|*|Schedule.RUN_WEEKS=1,2,3,4,5|*|Schedule.START_DATE=|*|Schedule.END_DATE=");
				return;
			}
			
			//get all parameters delimited by "|*|"
			ArrayList tokens = UtilityMethods.getTokens(cmd.get(1).toString(), "|*|");
			Properties props = new Properties();
			String path = "";
			String taskTitle = "";
			
			//check for Task.TASK_TITLE
			for(int i=0; i<tokens.size(); i++)
			{
				ArrayList tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "=");
				String key = tokens2.get(0).toString();
				String val = tokens2.get(1).toString();
				
				if(key.equals("Task.TASK_TITLE"))
				{
					taskTitle = val;
				}
			}
			
			//Task.TASK_TITLE is required
			if(taskTitle.equals(""))
			{
				System.out.println("Task Title is required");
				return;
			}
			
			//If schedule already exists, load its properties
			path = ReadData.getScheduleFilepath(taskTitle);
			if(!path.equals(""))
			props = UtilityMethods.loadProperties(path);
			
			for(int i=0; i<tokens.size(); i++)
			{
				
				ArrayList tokens2 = UtilityMethods.getTokens(tokens.get(i).toString(), "=");

				String key = tokens2.get(0).toString();
				String val = tokens2.get(1).toString();
				
				// Empty values are stored as well, so addx can clear a schedule parameter, unlike
				// add.
				props.put(key, val);
				
				if(key.equals("Task.TASK_TITLE"))
				{
					taskTitle = val;
					props.put(Task.PARAMETERS[0], val);
					// The path is looked up again from the title just applied, so the write goes
					// to the file for the last title in the command.
					path = ReadData.getScheduleFilepath(val);
				}
			}
			System.out.println("Schedule path = " + path);
			WriteData.writeScheduleData(path, props);
			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm listx::"+taskTitle);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Sends "RUN_TASK^" plus the title only when the engine answers; otherwise it tells the user
	 * to start the engine first.
	 */
	public static void runTask(String taskTitle)
	{
		try
		{
			String msg = "RUN_TASK^" + taskTitle;
			if(isEngineRunning())
			{
				EngineLauncher.sendEngineServerMsg(msg);
				System.out.println(MessagesGui.getString("CLM.engRunTskMsg")+" clm out");
			}
			else
			{
				System.out.println(MessagesGui.getString("CLM.engIsStopMsg")+" clm start");
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Schedule.RUN is written to the file before the engine is told, so the schedule is marked to
	 * run even while the engine is stopped.
	 */
	public static void scheduleTask(String taskTitle)
	{
		try
		{
			// The path is printed and passed to the engine message, while the parameter write
			// itself is done by title.
			String path = ReadData.getScheduleFilepath(taskTitle);
			System.out.println(path);
			WriteData.writeScheduleParameter(taskTitle, "Schedule.RUN", "true");
			if(isEngineRunning())
			EngineLauncher.sendEngineServerMsg("RESUME_SCHEDULE^" + path);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Mirror of scheduleTask: it writes Schedule.RUN=false and sends SUSPEND_SCHEDULE with the
	 * file path when the engine is running.
	 */
	public static void suspendTask(String taskTitle)
	{
		try
		{
			String path = ReadData.getScheduleFilepath(taskTitle);
			System.out.println(path);
			WriteData.writeScheduleParameter(taskTitle, "Schedule.RUN", "false");
			if(isEngineRunning())
			EngineLauncher.sendEngineServerMsg("SUSPEND_SCHEDULE^" + path);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Has no try block, so an exception reaches the catch in parseCommand; it calls EngineLauncher
	 * directly instead of this class's isEngineRunning.
	 */
	private static void resumeAll()
	{
		if(EngineLauncher.isEngineRunning())
		{
			
			// Only the engine is asked to recreate its schedules; no schedule file is changed
			// here.
			EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
			
			System.out.println("Engine has been requested to resume all schedules");
			
		}
		else
		{
			System.out.println(Messages.getString("EngineLauncher.engShutdownMsg"));
		}
	}


	/**
	 * Like resumeAll, it only sends the engine a message and leaves each file's Schedule.RUN value
	 * as it is.
	 */
	private static void suspendAll()
	{
		if(EngineLauncher.isEngineRunning())
		{
			
			EngineLauncher.sendEngineServerMsg("SUSPEND_ALL_SCHEDULES");
			
			System.out.println("Engine has been requested to suspend all schedules");
			
		}
		else
		{
			System.out.println(Messages.getString("EngineLauncher.engShutdownMsg"));
		}
	}
	
	
	
	
	

	/**
	 * Deletes the task file for the title; the engine is not told, unlike deleteSchedule.
	 */
	public static void deleteTask(String taskTitle)
	{
		try
		{
			String path = ReadData.getTaskFilepath(taskTitle);
			File f = new File(path);
			// File.delete returns false when the file is missing or cannot be removed, and both
			// cases print the same failure text.
			if(f.delete())
			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm list");
			else
			System.out.println("Failed to Delete task");

		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	
	
	public static void deleteSchedule(String taskTitle)
	{
		try
		{
			String path = ReadData.getScheduleFilepath(taskTitle);
			File f = new File(path);
			// The engine is told to drop the schedule only after the file has actually been
			// deleted.
			if(f.delete())
			{
				if(isEngineRunning())
				EngineLauncher.sendEngineServerMsg("DELETE_SCHEDULE^" + path);
				System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm list");
			}
			else
			System.out.println("Failed to Delete Schedule");

		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Duplicates a task under a new title made by appending "1" to the source file name until
	 * TaskTree accepts it.
	 */
	public static void copyTask(String taskTitle)
	{
		try
		{
			String name1, name2, path, path1, path2;
			Properties props;
			path = ReadData.getTaskFilepath(taskTitle);
			File f = new File(path);
			name1 = f.getName();
			path1 = f.getPath();
			// The base is the file name, not the stored title, e.g. file "backup" gives "backup1",
			// then "backup11" if that name is taken.
			name2 = name1 + "1";
			while(!TaskTree.checkValidTitle(name2, "", false))
			{
				name2 = name2 + "1";
			}
			// The copy is written in the same folder as the source, with the new title as its file
			// name.
			File f2 = new File(f.getParentFile(), name2);
			path2 = f2.getPath();
			props = UtilityMethods.loadProperties(path1);
			props.setProperty("Task.TASK_TITLE", name2);
			props.setProperty(Task.PARAMETERS[0], name2);
			// The DATA_FORMAT marker is set both as a property and as the save header, so the copy
			// is stamped with that task data format.
			props.setProperty("DATA_FORMAT", "TASK_DATA_FORMAT_7");
			UtilityMethods.saveProperties(props, path2, "TASK_DATA_FORMAT_7");

			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm list");
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	
	/**
	 * Any word other than "debug" or "activity" selects the output log.
	 */
	public static void listLog(String file)
	{
		try
		{
			String log;
			
			if(file.equals("debug")) log = Log.debug.getPath();
			else if(file.equals("activity")) log = Log.act.getPath();
			else log = Log.out.getPath();
			
			File f = new File(log);
			// A missing log is created empty, so the message appears once and later calls print
			// nothing.
			if(!f.exists())
			{
				f.createNewFile();
				System.out.println("log file does not exist");
				return;
			}
			// List log file if it exist
			BufferedReader br = new BufferedReader(new FileReader(log));
			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
			br.close();
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	
	}
	
	/**
	 * Prints a task log from the task logs folder; the argument is used as a file name relative to
	 * that folder.
	 */
	public static void listTaskLog(String file)
	{
		try
		{
			if(file != null && file.length() > 0)
			{
				String log;

				log = Paths.TASKLOGS_FOLDER+ File.separator + file;
				
				File f = new File(log);
				if(!f.exists())
				{
					f.createNewFile();
					System.out.println(MessagesGui.getString("CLM.logErrMsg"));
					return;
				}
				// List log file if it exist
				BufferedReader br = new BufferedReader(new FileReader(log));
				String line;
				while ((line = br.readLine()) != null) {
					System.out.println(line);
				}
				br.close();
			}
			else
				System.out.println(MessagesGui.getString("CLM.usage")+"  clm task::tasktitle");
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	
	}
	
	/**
	 * Prints every user variable as key=value, or a no-variables message when the file had to be
	 * created.
	 */
	public static void displayVars()
	{
		String output = "";
		
		try
		{
			// This first load is discarded when the file already exists, because the branch below
			// loads it again.
			Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
			//create the user variables file if it does not exist
			File tmpFile = new File(Paths.USER_VARIABLES_FILEPATH);

			// createNewFile returns true only when it has just made the file, so true means there
			// are no variables to list yet.
			if(!tmpFile.createNewFile())
			{
				//file already existed, so list its variables
				props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
				// Properties is a hash table, so the keys come out in no particular order.
				Enumeration enumer = props.propertyNames();
				
				while(enumer.hasMoreElements())
				{
					String key = (String)enumer.nextElement();
					String value = (String)props.getProperty(key);
					output += key + "=" + value + Paths.line;
				}
			} else
			output = MessagesGui.getString("CLM.noUsrVarErrMsg");
			
		}
		catch(Exception e)
		{
			// Errors are only logged here, so a failure prints a blank line rather than the
			// exception text.
			Log.debug(e);
		}     

		System.out.println(output);
	}
	
	
	/**
	 * Looks a name up with GetVariables.getUserOrJavaVariableValue and prints the resolved name
	 * followed by its value.
	 */
	public static void getVar(ArrayList cmd)
	{
		try 
		{
			if(cmd.size()<2)
			{
				System.out.println("Not enough parameters.  usage: clm getVar::variable_name");
				return;
			}

			String key = cmd.get(1).toString().trim(); 

			// Tokens after the first are joined back with "::", because parseCommand split the
			// name apart, e.g. getVar::a::b looks up "a::b".
			if(cmd.size()>2) {
				for(int i=2;i<cmd.size();i++){
				   key += "::"+cmd.get(i).toString().trim();
				}
					
			}
			System.out.println(key);
			String value = GetVariables.getUserOrJavaVariableValue(key);

			System.out.println(value);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * The value comes first and the name second, e.g. setVar::42::count stores count=42.
	 */
	public static void setVar(ArrayList cmd)
	{
		try
		{
			if(cmd.size()<3)
			{
				System.out.println("Not enough parameters.  usage: setVar::variable_value_to_set::variable_name");
				return;
			}
			String value = cmd.get(1).toString().trim();
			String key = cmd.get(2).toString().trim();
			
			// Only the name can contain "::", since every token after the value is added back onto
			// the key.
			if(cmd.size()>3) {
				for(int i=3;i<cmd.size();i++){
				   key += "::"+cmd.get(i).toString().trim();
				}
					
			}
			
			// The whole file is loaded, changed and saved again, so any other keys in it are kept.
			Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
			props.put(key, value);
			UtilityMethods.saveProperties(props, Paths.USER_VARIABLES_FILEPATH, "UserVariables");
			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm getVar::"+key);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Same argument handling as getVar, but the lookup goes through
	 * GetVariables.getTaskVariableValue.
	 */
	public static void getTaskVar(ArrayList cmd)
	{
		try 
		{
			if(cmd.size()<2)
			{
				System.out.println("Not enough parameters.  usage: clm getTaskVar::variable_name");
				return;
			}
			
			String key = cmd.get(1).toString().trim(); 

			if(cmd.size()>2) {
				for(int i=2;i<cmd.size();i++){
				   key += "::"+cmd.get(i).toString().trim();
				}
					
			}
				
			System.out.println(key);
				
			String value = GetVariables.getTaskVariableValue(key);
		    
			System.out.println(value);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Prints a header followed by every profile name, each with a trailing ", "; an empty list
	 * replaces the header with a hint that shows the syncAdd layout.
	 */
	public static void displaySyncProfileList()
	{

		try
		{	
			String output = MessagesGui.getString("CLM.synProNamMsg"); 
			ArrayList list = SchedulerSynchronize.getSyncProfileList();
			if(list.size() == 0)
			{
				output = MessagesGui.getString("CLM.noSynProMsg");
				output += Paths.line+"clm syncAdd::profile::fileList:option::waitTime::afterWait";
			}
			for(int i=0; i<list.size(); i++)
			{
				output += list.get(i).toString() + ", ";
			}
			System.out.println(output);
			
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Reads the profile's keys, built as name plus suffix (e.g. "p_option"); a key that is absent
	 * prints as the text "null" through string concatenation.
	 */
	public static void displaySyncProfile(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.SYNCHRONIZE_PROFILES_FILEPATH, null);
			String taskList = props.getProperty(profile + "_taskList");
			String option = props.getProperty(profile + "_option");
			String waitTime = props.getProperty((profile + "_waitTime"));
			String afterWait = props.getProperty((profile + "_afterWait"));
			
			String output = 	"clm syncAdd::" + profile + "::" + 
				taskList + "::" +
				option + "::" +
				waitTime + "::" + 
				afterWait;
			
			
			System.out.println(output);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Needs seven tokens: the command word plus profile, task list, option, wait time, after-wait
	 * and priority.
	 */
	public static void addSyncProfile(ArrayList cmd)
	{
		
		try
		{
			if(cmd.size()<7)
			{
				System.out.println("Not enough parameters.  usage: syncAdd::profile::fileList:option::waitTime::afterWait::priority");
				return;
			}
			String profile = cmd.get(1).toString().trim(); 
			String taskList = cmd.get(2).toString().trim(); 
			String option = cmd.get(3).toString().trim(); 
			String waitTime = cmd.get(4).toString().trim(); 
			String afterWait = cmd.get(5).toString().trim();
			String priority = cmd.get(6).toString().trim();
			SchedulerSynchronize.addSyncProfile(profile,taskList,option,waitTime,afterWait,priority);
			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm syncDis::"+profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	
	}
	
	/**
	 * Deletion is left to SchedulerSynchronize, and nothing is printed on success.
	 */
	public static void deleteSyncProfile(String profile)
	{
		try
		{
			SchedulerSynchronize.deleteSyncProfile(profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	



	
	
	/**
	 * Same output pattern as the sync list: a header, then names each followed by ", ".
	 */
	public static void displayEmailProfileList()
	{

		try
		{	
			String output = MessagesGui.getString("CLM.emaProNamMsg"); 
			ArrayList list = EmailProfiles.getEmailProfileList();
			if(list.size() == 0)
			{
				output = MessagesGui.getString("CLM.noEmaProMsg");
			}
			for(int i=0; i<list.size(); i++)
			{
				output += list.get(i).toString() + ", ";
			}
			System.out.println(output);
			
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Prints the stored server settings laid out as an emailAdd command, with absent keys shown as
	 * "null".
	 */
	public static void displayEmailProfile(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			String host = props.getProperty(profile + "_host");
			String port = props.getProperty(profile + "_port");
			String sender = props.getProperty(profile + "_senderName");
			String senderEmail = props.getProperty((profile + "_senderEmail"));
			String authenticate = props.getProperty((profile + "_authenticateType"));
			String popHost = props.getProperty(profile + "_popHostName");
			String username = props.getProperty(profile + "_username");
			String password = props.getProperty(profile + "_password");
			
			String output = 	"clm emailAdd::" + profile + "::" + 
												host + "::" +
												port + "::" +
												sender + "::" +
												senderEmail + "::" +
												authenticate + "::" +
												popHost + "::" +
												username + "::" +
												password;
			
			
			System.out.println(output);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Needs ten tokens, the command word plus nine fields, in the order shown in the usage text.
	 */
	public static void addEmailProfile(ArrayList cmd)
	{
		
		try
		{
			if(cmd.size()<10)
			{
				System.out.println("Not enough parameters.  usage: emailAdd::profile::host::port::senderName::senderEmail::authenticateType::popHost::username::password");
				return;
			}
			String profile = cmd.get(1).toString().trim(); 
			String host = cmd.get(2).toString().trim(); 
			String port = cmd.get(3).toString().trim(); 
			String sender = cmd.get(4).toString().trim(); 
			String senderEmail = cmd.get(5).toString().trim();
			String authenticate = cmd.get(6).toString().trim();
			String popHost = cmd.get(7).toString().trim();
			String username = cmd.get(8).toString().trim();
			String password = cmd.get(9).toString().trim();
			
			
			EmailProfiles.addEmailProfile(profile,host,port,
									sender,senderEmail,authenticate,
									popHost,username,password);
			
			

			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm emailDis::"+profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	
	}

	public static void deleteEmailProfile(String profile)
	{
		try
		{
			EmailProfiles.deleteEmailProfile(profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	
	
	
	
	public static void displayEmailNotifyList()
	{

		try
		{	
			String output = MessagesGui.getString("CLM.emaNotProNamMsg"); 
			ArrayList list = EmailNotify.getEmailNotifyProfileList();
			if(list.size() == 0)
			{
				output = MessagesGui.getString("CLM.noEmaNotProMsg");
			}
			for(int i=0; i<list.size(); i++)
			{
				output += list.get(i).toString() + ", ";
			}
			System.out.println(output);
			
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Returns true once the rebuilt command has been printed and false if reading the profile file
	 * throws.
	 */
	public static boolean displayEmailNotifyProfile(String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);
			String enableNotify = props.getProperty(profile + "_enableNotify");
			String comparison = props.getProperty(profile + "_comparisonCrit");
			String exitCode = props.getProperty((profile + "_comparisonVal"));
			String taskList = props.getProperty((profile + "_taskList"));
			String logList = props.getProperty((profile + "_logList"));
			String recipients = props.getProperty(profile + "_recipients");
			String subject = props.getProperty(profile + "_subject");
			String headers = props.getProperty(profile + "_headers");
			String message = props.getProperty(profile + "_message");
			String emailServerProfile = props.getProperty(profile + "_emailServerProfile");
			
			// The comparison value is wrapped in double quotes, matching how the emailNotifyAdd
			// usage text quotes the comparison operators.
			String output ="clm emailNotifyAdd::" + profile + "::" + 
														enableNotify + "::\"" +
														comparison + "\"::" +
														exitCode + "::" +
														taskList + "::" +
														logList + "::" +
														recipients + "::" +
														subject + "::" +
														headers + "::" +
														message + "::" +
														emailServerProfile;
													
			System.out.println(output);
			return true;
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
		return false;
	}
	
	/**
	 * Needs thirteen tokens: the command word plus twelve fields ending with the priority.
	 */
	public static void addEmailNotifyProfile(ArrayList cmd)
	{
		
		try
		{
			if(cmd.size()<13)
			{
				System.out.println("Not enough parameters.  usage: emailNotifyAdd::profile::enable(true/false)::\">,<,+,!=\""+
									"::exitCodeValue::fileList::logList::recipients::subject::headers::message::emailServerProfile::priority");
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
			
			
			
			EmailNotify.addEmailNotifyProfile(profile,enableNotify,comparison,
									exitCode,taskList,logList,
									recipients,subject,headers,
									message,emailServerProfile,priority);
			
			

			System.out.println(MessagesGui.getString("CLM.doneVerMsg")+" clm emailNotifyDis::"+profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	
	}
	
	public static void deleteEmailNotifyProfile(String profile)
	{
		try
		{
			EmailNotify.deleteEmailNotifyProfile(profile);
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Validates a scheduler registration key for one of four fixed program names.
	 */
	public static void registerScheduler(String program, String code)
	{
		try
		{
			if(!program.equals("Automize") && !program.equals("AbleFtp") && !program.equals("JaSFtp") && !program.equals("AutoKrypt")) 
			{
				System.out.println(MessagesGui.getString("CLM.invPrgErrMsg")+"Automize"+","+"AbleFtp"+","+"JaSFtp"+","+"AutoKrypt");
				return;
			}
			// The program is set before the key is checked, since the check is made against that
			// program.
			Programs.setProgram(program);
			boolean success = new Registration().isThisKeyEnteredByUserValid(program,code);
			if(success)
			{
				// On success the engine is told to reload its registration settings and rebuild
				// all schedules; the website notice then runs on its own thread.
				EngineLauncher.sendEngineServerMsg("RELOAD_REG_SETTINGS");
				EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
				System.out.println(RegistrationWindow.congratMsg); 
				new RegisterToWebsite(RegisterToWebsite.REGISTER).start();
			}
			else System.out.println(MessagesGui.getString("CLM.invCodeErrMsg")+" clm registerSched::code");	
		} 
			
		catch(Exception e){
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * A matching code is stored in userCode and saved; any other input only prints an error.
	 */
	public static void registerCLM(String codeEntered) 
	{
		try
		{
			if(codeEntered.equals(clmCode)) 
			{
				String msg = MessagesGui.getString("CLM.regSuccMsg") + Paths.line + Paths.SETTINGS_FOLDER + File.separator + "clmSettings.jsd" + Paths.line + MessagesGui.getString("CLM.regWarnMsg");
				System.out.println(msg);
				userCode = codeEntered;
				// Saves the dates that runPermit already loaded when main checked the trial,
				// together with the new code.
				writeRegSettings();
			}
			else
			{
				System.out.println(MessagesGui.getString("CLM.invCodeErrMsg")+" clm registerCLM::code");
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Writes userCode, installDate, expireDate and warningDate as four serialized objects;
	 * readRegSettings depends on this exact order.
	 */
	public static void writeRegSettings() 
	{
		try 
		{
			String regFile = Paths.SETTINGS_FOLDER + File.separator + "clmSettings.jsd";
			File f = new File(regFile);
			if(!f.exists())
			f.createNewFile();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(regFile));
			out.writeObject(userCode);
			out.writeObject(installDate);
			out.writeObject(expireDate);
			out.writeObject(warningDate);
			out.close();
		}
		catch (Exception e) 
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Loads the four registration fields written by writeRegSettings.
	 */
	public static void readRegSettings() 
	{
		try 
		{
			String regFile = Paths.SETTINGS_FOLDER + File.separator + "clmSettings.jsd";
			File f = new File(regFile);
			// A file created here is empty and has no object stream header, so opening the stream
			// throws and control moves to the catch below.
			if(!f.exists())
			f.createNewFile();
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			userCode = (String)in.readObject();
			installDate = (Date)in.readObject();
			expireDate = (Date)in.readObject();
			warningDate = (Date)in.readObject();
			in.close();
		}
		catch (Exception e) 
		{
			//settings missing or unreadable: start a new trial period
			Log.debug(e);
			// A new trial is started from now; e.g. a first run on March 1 gets an expiry of March
			// 31 and a warning date of March 21 with the defaults.
			registered = "no";
			userCode = "";
			installDate = new Date();
			GregorianCalendar expDate = new GregorianCalendar();
			GregorianCalendar warnDate = new GregorianCalendar();
			expDate.add(trialFreq, trialPeriod);
			expireDate = expDate.getTime();
			warnDate.add(trialFreq, warningPeriod);
			warningDate = warnDate.getTime();
			// The defaults are written at once, so later runs read the same install and expiry
			// dates.
			writeRegSettings();
		}
	}
	
	/**
	 * Returns false only when the code does not match and the current time is after expireDate; a
	 * match returns true before any date is printed.
	 */
	public static boolean runPermit() 
	{
		try
		{
			readRegSettings();
			if(userCode.equals(clmCode))
				return true;
			
			// Every unregistered run prints the expiry date, even while the trial is still valid.
			System.out.println(MessagesGui.getString("CLM.trialExpMsg") + expireDate);
			
			GregorianCalendar current = new GregorianCalendar();
			GregorianCalendar expDate = new GregorianCalendar();
			expDate.setTime(expireDate);
			if(current.after(expDate))
				return false;
		}
		catch(Exception e)
		{
			// Any exception falls through to the final return, so a failure while checking counts
			// as permitted.
			System.out.println(e.toString());
			Log.debug(e);
		}
		return true;
	}
	
	/**
	 * Maps a help topic to a text file; topics not listed fall back to commands.txt.
	 */
	public static void listHelp(String file)
	{
		try
		{
			String helpFile = "commands.txt";
			
			if(file.trim().equalsIgnoreCase("add")) helpFile = "add.txt";
			if(file.trim().equalsIgnoreCase("addx")) helpFile = "addx.txt";
			if(file.trim().equalsIgnoreCase("pars")) helpFile = "pars.txt";
			if(file.trim().equalsIgnoreCase("type")) helpFile = "type.txt";
			if(file.trim().equalsIgnoreCase("user")) helpFile = "user.txt";
			
			helpFile = "help"+ File.separator + Engine.getLanguage() + File.separator + "CLM" + File.separator + helpFile;
			
			BufferedReader br = new BufferedReader(new FileReader(helpFile));
			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
			br.close();
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	
	}

	
	/**
	 * Prints the backup folder that BackupRestore reports as the default.
	 */
	public static void displayBackupDir()
	{
		try
		{
			System.out.println(BackupRestore.getBackupDir());
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	
	/**
	 * Replaces the contents of the backup folder with a copy of the data folder; the word
	 * "default" selects BackupRestore's folder.
	 */
	public static void backup(String backupDir)
	{
		try
		{
			if(backupDir.equals("default"))
				backupDir = BackupRestore.getBackupDir();
			File f = new File(backupDir);

			if (!f.isDirectory()) 
			{
				
				System.out.println(MessagesGui.getString("BackupRestore.notValidDir"));
				// File.mkdir creates only the last path element, so a backup path whose parent is
				// missing is rejected.
				if(f.mkdir()) {
					System.out.println(MessagesGui.getString("BackupRestore.backupDirCreated"));
				}
				else {
					System.out.println(MessagesGui.getString("BackupRestore.cannotCreateDir"));
					return;
				}
			} else {
				System.out.println(MessagesGui.getString("BackupRestore.backupDirExists"));
			}

			System.out.println(MessagesGui.getString("BackupRestore.deletingMsg"));

			// The old backup contents are deleted before the copy, so files no longer in the data
			// folder do not linger in the backup.
			DeleteDirTree ddt = new DeleteDirTree(backupDir, "", "false", "", "", "", "true", "false", null);
			ddt.setFolderFilter("");
			ddt.startFileWalker();
			

			CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, Paths.DATA_FOLDER, backupDir, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, null);
			cdt.setFolderFilter("");
			cdt.startFileWalker();
			// filesCopied is read after startFileWalker returns and reports how many files the
			// walk copied.
			System.out.println(Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}

	/**
	 * Replaces the data folder with a backup and restarts the engine; the engine is stopped first
	 * so it is not using the files while they are replaced.
	 */
	public static void restore(String backupDir)
	{
		try
		{
			File f;
			stopEngine();
			f = new File(Paths.DATA_FOLDER);
			//data exists already but is not a directory
			if (!f.isDirectory()) 
			{
				System.out.println(MessagesGui.getString("BackupRestore.illegalCurrentDir"));
				return;
			}
			//check if backup dir is valid
			if(backupDir.equals("default"))
				backupDir = BackupRestore.getBackupDir();
			f = new File(backupDir);
			if (!f.isDirectory()) 
			{
				System.out.println(MessagesGui.getString("BackupRestore.notValidDir"));
				return;
			}
			System.out.println(MessagesGui.getString("BackupRestore.backupDirExists"));
			//count the known data folders in the backup dir
			File [] folders = f.listFiles();
			int found = 0;
			for(int i=0; i<folders.length; i++)
			{
				String name = folders[i].getName();
				if(name.equals(new File(Paths.SETTINGS_FOLDER).getName()) ||
					name.equals(new File(Paths.TASKS_FOLDER).getName()) ||
					name.equals(new File(Paths.SCHEDULES_FOLDER).getName()) ||
					name.equals(new File(Paths.VARIABLES_FOLDER).getName()) ||
					name.equals(new File(Paths.LOGS_FOLDER).getName()) 
				  )
				{
					System.out.println(MessagesGui.getString("BackupRestore.foldVerMsg") + name);
					found++;
				}
			}
			//backup folder is invalid
			if(found<3)
			{
				System.out.println(MessagesGui.getString("BackupRestore.failVerMsg"));
				return;
			}

			//delete current data folder
			System.out.println(MessagesGui.getString("BackupRestore.deletingDataFolderMsg"));
			// The current data is deleted before copying, so the result holds only what the backup
			// contains.
			DeleteDirTree ddt = new DeleteDirTree(Paths.DATA_FOLDER, "", "false", "", "", "", "true", "false", null);
			ddt.setFolderFilter("");
			ddt.startFileWalker();
			//copy backup folder to data folder
			System.out.println(MessagesGui.getString("BackupRestore.copyingDataFolderMsg"));
			CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, backupDir, Paths.DATA_FOLDER, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, null);
			cdt.setFolderFilter("");
			cdt.startFileWalker();
			System.out.println(Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
			if(cdt.filesCopied == 0)
			{
				System.out.println(MessagesGui.getString("BackupRestore.noDataFilesFound"));
			}
			// The engine is restarted even when no files were copied.
			startEngine();
		}
		catch(Exception e)
		{
			Log.debug(e);
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Sends the confirm message and uses its boolean return as the engine's state; each call is a
	 * fresh round trip, so the polling loops probe the engine again every time.
	 */
	public static boolean isEngineRunning()
	{
		boolean isRunning = EngineLauncher.sendEngineServerMsg("CONFIRM_RUNNING_TO_CLM");
		return isRunning;
	}
	
	
	
	
	
	
	
	
	
}
