package com.galbelor.engine.mods.net;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Runs one telnet session on its own thread; par holds title, host, port, delay in seconds and the
 * commands separated by *EOL*.
 */
public class TelnetTask extends Thread {
	String header, host, port, delay, commands;
	int iDelay;
	File taskLogFile;
	String taskTitle;
	String[] par;// Array of task data
	public int exitCode = 0; // Holds exit code
	
	public void run(){
		telnetTask(par);
	}
	
	 /**
	  ** Task constructor
	  */
	public TelnetTask(String[] par) {
		this.par = par;
	}

	/**
 	 ** Initializes task logging and starts the TelnetTask process.
	 * @param par Contains all of the task parameters
	 * @return Returns the task exit code
	 */
	int telnetTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.TELNET";

		taskTitle = par[0];
		header = Messages.getString(taskType) + " - "
				+ taskTitle + " - ";
		// Determine the path to the task log file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);

		// Extract task data from par and start Telnet
		if ((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		// Run the telnet session
	    exitCode = telnet();
		return exitCode;

	}

	/**
	 ** Separates the Telnet components and extracts variables
	 ** contained in the commands 
	 * @param par Contains all of the task parameters
	 * @return Returns an error code
	 */
	int loadTaskData(String[] par) {
		try {
			host = par[1];
			host = GetVariables.parseVariables(host);
			port = par[2];
			delay = par[3];
			commands = par[4];
			commands = GetVariables.parseVariables(commands);
			// A non-numeric delay throws here and the whole load returns 100; a delay of 0 or less
			// is raised to 1 second.
			iDelay = Integer.parseInt(delay);
			//Delay must be at least 1 second
			if (iDelay < 1)
				iDelay = 1;
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			iDelay = 1;
			return 100;
		}
	}

	/**
	 ** Adds Telnet information and details to the task error log
	 * @param message The message that will be added to the tasks error log
	 */
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);

	}


	/**
	 * Executes the given Telnet commands and sets each response
	 * to a variable
	 * @return the exit code
	 */
	int telnet() {
		try {
			String lineSep=Paths.line;
			// Each token becomes one command step; its response is stored in Title::Response1,
			// Response2 and so on, numbered from 1.
			ArrayList al = UtilityMethods.getTokens(commands,"*EOL*");
			// Clear all data fields before updating them
			for (int i = 0; i < al.size(); i++) {
				// Clearing every slot first means a failed or short run never leaves an older
				// session's response behind.
				VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), "");
			}			
			TelnetClient telnet = new TelnetClient();
			telnet.connect(host, Integer.parseInt(port));
			InputStream remoteInput = telnet.getInputStream();
			OutputStream remoteOutput = telnet.getOutputStream();
			// Used for local execution variable delay
			int stepDelay = 5;
			// Used to determine if a local delay time is present
			String stepDelayToken = "STEPTIME=";
			// Set only when the previous command carried a STEPTIME prefix, so a step time delays
			// the read after that command, not the one before it.
			boolean overideGlobalDelay = false;
			
			// Process telnet commands
			for (int i = 0; i < al.size(); i++) {
				// Sleep for (delay * 1000) milliseconds
				if (overideGlobalDelay)
					Thread.sleep(stepDelay * 1000);
				else
					Thread.sleep(iDelay * 1000);
				// read available data
				int count = remoteInput.available();
				byte b[] = new byte[count];
				remoteInput.read(b, 0, count);
				// set the read data to a string
				String out = new String(b);
				// The first response holds whatever the server sent before any command, for
				// example a login banner.
				logResponseData(out);// added to log
				// Set the return message to a variable
				VariableUtilities.setDynamicVariable(taskTitle + "::Response"
						+ Integer.toString(i + 1), out);
				// Store the command string 
				String line = new StringBuffer(String.valueOf(al.get(i).toString())).append(lineSep).toString();
				/**
				 * Check for a local delay command. These add a local delay
				 * length for an execution step.
				 * e.g. STEPTIME=10^passwd
				 */
				// Parse local delay time if it is present
				if (line.startsWith(stepDelayToken)) {
					try {
						// Set before parsing, so a malformed STEPTIME still overrides the global
						// delay with the last stepDelay value, starting at 5 seconds.
						overideGlobalDelay = true;
						StringTokenizer st = new StringTokenizer(line, "^");
						StringTokenizer st1 = new StringTokenizer(st
								.nextToken(), "=");
						st1.nextToken();
						String delayTime = st1.nextToken();
						stepDelay = Integer.parseInt(delayTime);
						// For STEPTIME=10^passwd this leaves "passwd" plus the line separator as
						// the text to send.
						line = st.nextToken();
						logResponseData(new StringBuffer("Step time: ").append(delayTime).toString());
					}catch (RuntimeException e) {
						Log.debug(e);
						logResponseData("Incorrect step delay format. example use:  STEPTIME=15^pwd");
					}					
				}				
				else
					overideGlobalDelay=false;
				// Inform the user that the program is sending a message
				logResponseData(new StringBuffer(
						Messages.getString("TelnetAdvTask.inpEqMsg"))
						.append(line).toString());
				// The separator is appended before this check, so this only skips when the line
				// ended up empty.
				if (line.length()==0) continue;
				byte[] chars = line.getBytes();
				remoteOutput.write(chars);
				remoteOutput.flush();
			}
			// close telnet connection
			telnet.disconnect();
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}

	}

}
