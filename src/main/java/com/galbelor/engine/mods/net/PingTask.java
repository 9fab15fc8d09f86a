package com.galbelor.engine.mods.net;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

//code to ping a host on a particular port
public class PingTask extends Thread {

	// variables
	String taskTitle;
	String taskType;
	String propFile;
	File taskLogFile;
	Properties prop;
	String host;
	String port;
	long targetDate;
	long sourceDate;
	String header;
	public int exitCode = 0;
	String lastRunVal;
	String lastRunForHost;

	String[] par;

	// constructor
	public PingTask(String s[]) {
		par = s;

	}

	// thread run method
	public void run() {

		pingTask(par);

	}

	/**
	 * Returns 0 for success, 1 for failure, 5 when the last run was under 5 seconds ago, and 100
	 * for missing host or port.
	 */
	int pingTask(String s[]) {
		// exit code
		// 0 success
		// 1 failure
		// 5 do not run task

		exitCode = 0;
		taskType = "TaskTypes.PING";
		taskTitle = s[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// setup, parse and validate data

		if ((exitCode = loadTaskData(s)) == 100)
			return exitCode;
		// verify if task should run
		if ((exitCode = verifyRun()) == 5)
			return exitCode;

		// ping the host and port
		exitCode = ping();
		// update statistics in file
		updateStats();

		// return exit code
		return exitCode;
	}

	// get data from String array
	int loadTaskData(String[] s) {
		try {
			host = s[1];
			port = s[2];
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
		return 0;
	}

	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	// check when script was last run and if it is the right time to run it again.
	int verifyRun() {

		try {
			prop = getPingData();
			// get last run value for specific host
			lastRunForHost = host + "-" + port + "-Last_Run";
			// The key is built from host and port, so the same task file keeps a separate record
			// per host-port pair.
			lastRunVal = (String) prop.get(lastRunForHost);
			DateFormat df = DateFormat.getDateTimeInstance();
			Calendar now = Calendar.getInstance();

			// if no last time run saved, set it now
			if (lastRunVal == null) {
				// First run for this host-port: the time is only held here and written to the
				// statistics file by updateStats.
				lastRunVal = df.format(new Date());
				return 0;
			}
			// get string time value and convert it to date format
			Date lastRunTime = df.parse(lastRunVal);
			// get calendar values
			Calendar lastRunCal = Calendar.getInstance();
			lastRunCal.setTime(lastRunTime);
			// if last run time greater than now, that should not be the case, so reset
			// variable
			if (now.before(lastRunCal)) {
				logResponseData(Messages.getString("PingTask.incRunTimeErrMsg") + lastRunVal);
				lastRunVal = df.format(new Date());
				return 0;
			}
			// add 5 secs to last run date
			lastRunCal.add(Calendar.SECOND, 5);
			// check if now date is before the 5 secs added
			if (now.before(lastRunCal)) {
				logResponseData(Messages.getString("PingTask.minPerErrMsg") + lastRunVal);
				return 5;
			}
			// if you get here than the 5 secs have passed and the script can be rerun so
			// reset the last run date
			lastRunVal = df.format(new Date());
			return 0;

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			// A parse failure still returns 1 rather than 5, so the ping goes ahead and the
			// statistics are updated.
			return 1;
		}
	}

	// code to ping ip address
	int ping() {
		try {
			Socket pingSocket = null;

			// try socket connection
			try {
				// A successful TCP connect counts as "up"; no data is exchanged. A non-numeric
				// port throws here and reaches the outer catch.
				pingSocket = new Socket(host, Integer.parseInt(port));

			} catch (UnknownHostException e) {
				Log.debug(e);
				logResponseData(Messages.getString("PingTask.ipAddErrMsg") + e.getLocalizedMessage());
				return 1;
			} catch (IOException e) {
				Log.debug(e);
				logResponseData(e.getLocalizedMessage());
				return 1;
			}

			try {
				pingSocket.close();
			} catch (IOException e) {
				Log.debug(e);
				logResponseData(e.getLocalizedMessage());
				return 1;
			}

			logResponseData(host + "-" + port + Messages.getString("PingTask.isUpMsg"));
			return 0;
		}

		catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

	// get or set last runtime from properties file
	void updateStats() {

		try {
			String hostPort = host + "-" + port;
			String lastResult = hostPort + "-Last_Result";
			String count = hostPort + "-Number_Tests";
			String upCount = hostPort + "-Number_Connected";
			String upCountPercentage = hostPort + "-Percent_Connected";
			String lastResultValue = "";
			// get previous values
			int iCount = 0;
			int iPass = 0;
			String countVal = (String) prop.get(count);
			String upCountVal = (String) prop.get(upCount);
			if (countVal != null)
				iCount = Integer.parseInt(countVal);
			if (upCountVal != null)
				iPass = Integer.parseInt(upCountVal);
			// increment counters
			iCount = iCount + 1;
			// Only codes 0 and 1 set a result; any other code leaves an empty Last_Result but
			// still counts a test.
			if (exitCode == 0) {
				lastResultValue = "Connected";
				iPass = iPass + 1;
			}
			if (exitCode == 1) {
				lastResultValue = "No Connection";
			}
			// calculate percentage of successful connections
			float iPercentUp = ((iPass * 100.0F) / iCount);
			// set properties
			prop.put(lastResult, lastResultValue);
			prop.put(count, Integer.toString(iCount));
			prop.put(upCount, Integer.toString(iPass));
			prop.put(upCountPercentage, Float.toString(iPercentUp));

			// save time last run date in date/time format
			prop.put(lastRunForHost, lastRunVal);

			// save ping data to file
			savePingData(prop);

			// set dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle + "::LastResult", lastResultValue);
			VariableUtilities.setDynamicVariable(taskTitle + "::TestCount", Integer.toString(iCount));
			VariableUtilities.setDynamicVariable(taskTitle + "::UpCount", Integer.toString(iPass));
			VariableUtilities.setDynamicVariable(taskTitle + "::UpPercent", Float.toString(iPercentUp));
			VariableUtilities.setDynamicVariable(taskTitle + "::LastRuntime", lastRunVal);
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}

	}

	// get ping data from file and return as properties hash table
	Properties getPingData() {
		Properties prop = new Properties();
		try {
			File f = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle + "_statistics");
			// An empty file is created on first use so that load succeeds and returns empty
			// properties.
			if (!f.exists())
				f.createNewFile();
			FileInputStream fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
		} catch (Exception e) {
			// Any read failure yields empty properties, which resets the counts for every host on
			// this task.
			Log.debug(e);
		}
		return prop;
	}

	// save properties to file
	void savePingData(Properties prop) {
		FileOutputStream fos;
		File f = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle + "_statistics");
		try {
			String output = taskTitle + "-Ping_Statistics";
			// The whole file is rewritten from prop, so every host-port key read in verifyRun is
			// kept.
			fos = new FileOutputStream(f);
			prop.store(fos, output);
			fos.close();
		} catch (Exception e) {
			Log.debug(e);
		}

	}
}
