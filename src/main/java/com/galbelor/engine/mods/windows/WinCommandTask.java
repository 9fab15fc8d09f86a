/*
 * Runs WinCommand.exe with the task title and a merged environment, after writing the command,
 * working directory and time limit to a per-task data file in the JVM's working directory. The
 * polling loop and error handling match the other task threads: ErrorMsg is cleared first and set
 * on failure, and exitCode ends as the child's exit value, 200 on timeout or 101 on error. par
 * supplies title, command, directory, limit in minutes, polling period in seconds, an environment
 * string and its separator, in that order.
 */
package com.galbelor.engine.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class WinCommandTask extends Thread {

	String taskType;
	String taskTitle;
	String command;	
	String header;
	String directory;
	String terminateTimeString;
	long startTime;
	long currentTime;
	int terminateTime;
	int pollingPeriod;
	File taskLogFile;
	String[] par;
	boolean terminateProcess;
	public int exitCode;
	
	@Override
	public void run() {
		winCommandTask(par);
	}
	
	public WinCommandTask(String[] par) {
		this.par = par;
	}
	
	int winCommandTask(String[] par) {
		try {
			exitCode = 0;
			taskType = "TaskTypes.WINCOMMAND";
			taskTitle = par[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
			VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", "");
			command = par[1];
			command=GetVariables.parseVariables(command);
			directory = par[2];
			directory=GetVariables.parseVariables(directory);
			File workingDir = new File(directory);
			// An invalid directory is only logged; the task still runs, because the executable
			// itself is started in user.dir and the directory just goes into the data file.
			if (!workingDir.isDirectory()) {
				Log.log(Log.out, Messages.getString("CommandTask.notValidWorkingDir"));
				Log.log(taskLogFile, Messages.getString("CommandTask.notValidWorkingDir"));
			}
			terminateTimeString = par[3];
			terminateTime = Integer.parseInt(terminateTimeString);
			String temp = par[4];
			pollingPeriod = Integer.parseInt(temp);	
			String[] fullEnvArray = getFullEnvironment(par);
			// Must run after command, directory and terminateTimeString are set, since
			// writeDataFile reads those fields.
			writeDataFile(taskTitle);
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
			Process prcs = null;
			startTime = System.currentTimeMillis();
										
			File automizeWorkingDir = new File(System.getProperty("user.dir"));  
			
			String[] commandArray = new String[] {"WinCommand.exe", "/t"+taskTitle};			
			// If getFullEnvironment returned null, exec is given no environment and the child
			// inherits the JVM's.
			prcs = Runtime.getRuntime().exec(commandArray, fullEnvArray, automizeWorkingDir);
			
			// The limit is the minutes plus one polling period plus 5 s; with 1 minute and a 10 s
			// period it is 75000 ms.
			long terminationTime = 1000*60*terminateTime + pollingPeriod*1000 + 5000;									
			for(;prcs!=null;) {
				Thread.sleep(pollingPeriod*1000);
				currentTime = System.currentTimeMillis();
				try {
					exitCode = prcs.exitValue();
					break;
				} catch(IllegalThreadStateException e) {
					if (((currentTime-startTime)>terminationTime) && terminateTime!=0) {
						prcs.destroy();
						exitCode = 200;
						break;
					}
				}
			}		
		} catch (Exception err) {
			Log.debug(err);
			String error = header + err.getLocalizedMessage();
			exitCode = 101;
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", error);
		}
		return exitCode;
	}
	
	/**
	 * Builds the child environment as every system variable followed by the user's key=value
	 * items, which come from par[5] with variables resolved and are split by
	 * UtilityMethods.parseParams using the separator in par[6]; any other failure returns null.
	 */
	private String[] getFullEnvironment(String[] par) {
		try{
			String environment = par[5];
			environment=GetVariables.parseVariables(environment);
			String tokenizer = par[6];							 
			Map<String, String> systemEnv = System.getenv();						
			String[] userEnvArray = UtilityMethods.parseParams(environment, tokenizer);
			if (userEnvArray == null)
				userEnvArray = new String[0];
			// User entries go after the system ones at index j+i, so j must hold the count of
			// system entries once the loop ends.
			String[] fullEnvArray = new String[systemEnv.size()+userEnvArray.length];
			Set entries = systemEnv.entrySet();
			Iterator entriesIterator = entries.iterator();
			int j=0;
			while(entriesIterator.hasNext()) {
				Map.Entry mapping = (Map.Entry)entriesIterator.next();
				fullEnvArray[j] = mapping.getKey()+"="+mapping.getValue();
				j++;
			}						
			for (int i=0; i<userEnvArray.length; i++) {
				try {
					// Splitting on "=" keeps only the first two tokens, so "A=b=c" becomes A=b; an
					// item with no value throws, and that error is logged to the task log.
					StringTokenizer st = new StringTokenizer(userEnvArray[i], "=");
					String key = st.nextToken();
					String value = st.nextToken();
					fullEnvArray[i+j] = key+"="+value;
				} catch (Exception e) {
					Log.log(taskLogFile, "Environment variables field is formatted incorrectly.  Please see help file.");
					Log.debug(e);
				}
			}
			return fullEnvArray;

		} catch (Exception e) {
			Log.debug(e);
		}
		return null;
	}
	
	public void writeDataFile(String taskTitle) {
		
		// Empty command or directory fields are overwritten with the text "null", so the data file
		// never holds an empty line for them.
		if (command.equals(""))
			command = "null";
		if (directory.equals(""))
			directory = "null";																
		
		try{
			// The relative name resolves against user.dir, the same directory WinCommand.exe is
			// started in.
			String dataFile = "WinCommand_" + taskTitle + ".txt";
			String s = command+Paths.line+directory+Paths.line+terminateTimeString+Paths.line;
			File f = new File(dataFile);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Passing false to FileWriter overwrites any data file left from an earlier run.
			BufferedWriter bw = new BufferedWriter(new FileWriter(dataFile, false));
			bw.write(s);
			bw.close();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
