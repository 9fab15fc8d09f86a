package com.galbelor.engine.mods.net;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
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

//connect to host by telnet
// optionally enter in command to get server telnet response 
//supports response delay
public class TelnetTask extends Thread {

	// variables;

	String header;

	String host;
	String port;
	String delay;
	String commands;
	int iDelay;
	File taskLogFile;
	public int exitCode = 0;
	String[] par;
	String taskTitle;

	// used for remote stop
	private TaskStopper taskStopper;

	// methods

	public void run() {
		telnetTask(par);
	}

	public TelnetTask(String[] parameters, TaskStopper t) {
		par = parameters;
		taskStopper = t;
	}

	// create private task method
	int telnetTask(String[] par) {
		// exit code
		// 0 success (default)
		// 1 failure
		// 99 stopped by user
		// 100 invalid task data
		exitCode = 0;
		String taskType = "TaskTypes.TELNET"; // get task type to create log file and view
		taskTitle = par[0]; // get task title
		header = Messages.getString(taskType) + " - " + taskTitle + " - "; // set header

		// set log file for this task
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// setup, parse and validate data
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;
		// run task
		exitCode = telnet();

		// return exit code
		return exitCode;
	}

	// get data from String array
	int loadTaskData(String[] a) {
		try {

			host = GetVariables.parseVariables(a[1]);
			port = a[2];
			delay = a[3];
			commands = GetVariables.parseVariables(a[4]);

			// A non-numeric delay fails the whole task with code 100; values below 1 are raised to
			// 1 second.
			iDelay = Integer.parseInt(delay);

			// if global delay is less then 1 then set it to 1
			if (iDelay < 1)
				iDelay = 1;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			iDelay = 1;
			return 100;
		}

		return 0;
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	// code to telnet to host and to telnet commands
	int telnet() {
		String line;
		String delayTime;
		TelnetClient telnet = new TelnetClient();

		try {
			// get line seperator
			String lineSep = Paths.line;

			// split commands into a list
			ArrayList<?> al = UtilityMethods.getTokens(commands, "*EOL*");
			// reset dynamic variable for each comm
			for (int i = 0; i < al.size(); i++) {
				// Clears one ResponseN variable per command first, so stale values from an earlier
				// run do not remain for steps that fail.
				VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), "");

			}
			// open telenet session to host on port
			telnet.connect(host, Integer.parseInt(port));

			// set input output stream
			InputStream remoteInput;
			remoteInput = telnet.getInputStream();
			OutputStream remoteOutput;
			remoteOutput = telnet.getOutputStream();
			// Used only for a step whose command starts with STEPTIME=; it sets the wait before
			// the next step, not the current one.
			int stepDelay = 5;// default to 5 seconds as step delay time
			String stepDelayToken = "STEPTIME=";
			boolean overideGlobalDelay = false;
			// loop through commmands
			for (int i = 0; i < al.size(); i++) {

				// if stop command is received, stop checking list and return with error 99 -
				// stopped by user
				if (taskStopper != null) {
					// The stop check runs once before each command, so a stop request waits for
					// the current sleep and send to finish.
					if (taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
						taskStopper.setTaskStopped(true);
						// On stop the streams are closed but telnet.disconnect is not called.
						remoteInput.close();
						remoteOutput.close();
						return 99;
					}

				}

				// check if step delay should be used instead of global

				if (overideGlobalDelay) {
					Thread.sleep(stepDelay * 1000);
				} else {
					Thread.sleep(iDelay * 1000);
				}

				// get and parse server response on input stream
				// read data to a string
				int count = remoteInput.available();
				byte[] b = new byte[count];
				remoteInput.read(b, 0, count);
				String out = new String(b);
				// write to log file
				logResponseData(out);
				// write to dynamic variable
				VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), out);
				// parse telnet command and send to server
				line = al.get(i).toString() + lineSep;

				// check if step delay should be used
				if (line.startsWith(stepDelayToken)) {
					try {
						overideGlobalDelay = true;
						// With no "^" the second nextToken throws; the step delay is still used,
						// and the whole line, including STEPTIME=, is sent.
						StringTokenizer st = new StringTokenizer(line, "^");
						StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
						st1.nextToken();
						delayTime = st1.nextToken();
						stepDelay = Integer.parseInt(delayTime);
						line = st.nextToken();
						logResponseData("Step time: " + delayTime);
					} catch (RuntimeException e) {
						Log.debug(e);
						logResponseData("Incorrect step delay format. example use:  STEPTIME=15^pwd");
					}
				} else {
					overideGlobalDelay = false;
				}

				logResponseData(Messages.getString("TelnetAdvTask.inpEqMsg") + line);
				// An empty command is logged but sends nothing, so the step only waits and reads.
				if (line.length() != 0) {
					byte[] chars = line.getBytes();
					remoteOutput.write(chars);
					remoteOutput.flush();
				}

			}

			// close i/o stream and disconnect from server
			remoteInput.close();
			remoteOutput.close();
			telnet.disconnect();

		} catch (Exception e) {
			// Any connect, I/O or interrupt failure ends the whole command list with code 1.
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			try {
				if (telnet.isConnected())
					telnet.disconnect();
			} catch (Exception e2) {
				Log.debug(e2);
			}
			return 1;
		}

		return 0;
	}
}
