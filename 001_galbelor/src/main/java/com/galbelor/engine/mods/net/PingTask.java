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

/**
 * Task type that pings a TCP port
 *
 */
public class PingTask extends Thread {

	/**
	 * lastRunForHost and lastRunVal are set in verifyRun and written back to the statistics file
	 * by updateStats, so verifyRun must run before updateStats.
	 */
	String header, host, port, propFile, taskTitle, taskType, lastRunForHost, lastRunVal;

	long sourceDate, targetDate;

	File taskLogFile;

	Properties prop;

	String par[];
	
	public int exitCode = 0;

	/**
	 * runs the ping task ( the thread)
	 */
	public void run() {
		pingTask(par);
	}
	
	/**
	 * Ping task constructor
	 * @param p:the task data
	 */
	public PingTask(String p[])
	{
		par=p;
	}

	/**
	 * Calls other methods to run the ping task. 
	 * @param par: the task paramaters
	 * @return: the exit code: 0: success, 1:ping failed, 5: task ran too frequently, 100: error
	 */
	int pingTask(String[] par) {
		// The field is reset because the same object may run more than once and callers read
		// exitCode after the thread ends.
		exitCode = 0;
		taskType = "TaskTypes.PING";

		taskTitle = par[0];
		header = new StringBuffer(String.valueOf(Messages.getString(taskType))).append(" - ").append(taskTitle).append(" - ").toString();

		taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).toString());

		//grab ping task data
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;
		//make sure the ping has not been run within the last 5 seconds
		if ((exitCode = verifyRun()) == 5)
			return exitCode;
		//ping the host
		exitCode = ping();
		//update statistics stored
		updateStats();

		return exitCode;
	}

	/**
	 * loads data contained in the task
	 * @param par: the task data paramaters
	 * @return: the exit code: 0: success, 100: error
	 */
	int loadTaskData(String par[]) {

		try {
			host = par[1];
			port = par[2];
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 100;
		}
		return 0;
	}

	/**
	 * Logs the response from the task to the application and the tasks' log file
	 * @param message: the task response
	 */
	void logResponseData(String message) {
		message = new StringBuffer(String.valueOf(header)).append(message).toString();
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * Verifies that the task has not run too frequently
	 * @return the exit code: 0: success, 1: error, 5: task ran too frequently
	 */
	int verifyRun() {

		try {

			// The loaded properties are kept in prop so that updateStats adds to the same set and
			// rewrites the file.
			prop = getPingData();
			// The key has the form "host-port-Last_Run". For example, "web1-80-Last_Run".
			lastRunForHost = new StringBuffer(String.valueOf(host)).append("-").append(port).append("-Last_Run").toString();
			lastRunVal = (String) prop.get(lastRunForHost);
			DateFormat df = DateFormat.getDateTimeInstance();
			Calendar now = Calendar.getInstance();

			// On the first run for this host and port there is no stored time, so the current time
			// is recorded and the ping goes ahead.
			if (lastRunVal == null) {
				lastRunVal = df.format(new Date());
				return 0;
			}

			// The stored value was written with the same default date-time format. If it cannot be
			// parsed, the catch returns 1, but pingTask still pings, because only 5 stops it.
			Date lastRunTime = df.parse(lastRunVal);
			Calendar lastRunCal = Calendar.getInstance();
			lastRunCal.setTime(lastRunTime);
			//Check to see if the current time is before the last time the task ran.
			if (now.before(lastRunCal)) {
				// The clock is behind the stored time, so the stored time is replaced with now and
				// the run is allowed.
				logResponseData(new StringBuffer(String.valueOf(Messages.getString("PingTask.incRunTimeErrMsg"))).append(lastRunVal).toString());
				lastRunVal = df.format(new Date());
				return 0;
			}
			//check to see if more than 5 seconds have elapsed since the last time the task ran.
			lastRunCal.add(Calendar.SECOND, 5);
			// For example, with a last run at 10:00:00 the cutoff is 10:00:05. A run at 10:00:03
			// returns 5, and no statistics or last run time are saved.
			if (now.before(lastRunCal)) {
				logResponseData(new StringBuffer(String.valueOf(Messages.getString("PingTask.minPerErrMsg"))).append(lastRunVal).toString());
				return 5;
			}
			// The new run time is recorded only when the run is allowed.
			lastRunVal = df.format(new Date());

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}

		return 0;
	}

	/**
	 * Ping the host:port
	 * @return the exit code: 0: success, 1: error
	 */
	int ping() {

		try {
			Socket pingSocket = null;

			try {
				// A completed TCP connect counts as up. The socket is closed at once and no data
				// is sent.
				pingSocket = new Socket(host, Integer.parseInt(port));
			} catch (UnknownHostException e) {
				Log.debug(e);
				logResponseData(new StringBuffer(String.valueOf(Messages.getString("PingTask.ipAddErrMsg"))).append(e.getLocalizedMessage()).toString());
				return 1;
			} catch (IOException e) {
				Log.debug(e);
				logResponseData(e.getLocalizedMessage());
				return 1;
			}

			if (pingSocket != null) {
				try {
					pingSocket.close();
				} catch (IOException e) {
					Log.debug(e);
					logResponseData(e.getLocalizedMessage());
					return 1;
				}
				logResponseData(new StringBuffer(String.valueOf(host)).append("-").append(port).append(Messages.getString("PingTask.isUpMsg")).toString());
				return 0;
			} else
				return 1;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}

	}

	/**
	 * Updates the ping task statistics - last result, number of tests, percent success 
	 */
	void updateStats() {

		try {

			String hostPort = new StringBuffer(String.valueOf(host)).append("-").append(port).toString();
			String lastResult = new StringBuffer(String.valueOf(hostPort)).append("-Last_Result").toString();
			String count = new StringBuffer(String.valueOf(hostPort)).append("-Number_Tests").toString();
			String upCount = new StringBuffer(String.valueOf(hostPort)).append("-Number_Connected").toString();
			String upCountPercentage = new StringBuffer(String.valueOf(hostPort)).append("-Percent_Connected").toString();
			String lastResultValue = "";
			// Missing counters start at 0, and a non-numeric stored value makes the catch skip all
			// updates.
			int iCount = 0;
			int iPass = 0;
			String countVal = (String) prop.get(count);
			String upCountVal = (String) prop.get(upCount);

			if (countVal != null)
				iCount = Integer.parseInt(countVal);

			if (upCountVal != null)
				iPass = Integer.parseInt(upCountVal);

			iCount += 1;

			if (exitCode == 0) {
				lastResultValue = "Connected";
				iPass += 1;
			}

			if (exitCode == 1)
				lastResultValue = "No Connection";

			// iCount was just incremented, so it is at least 1 and never divides by zero. For
			// example, 2 connected out of 3 earlier tests plus a success gives 3 * 100 / 4 = 75.0.
			float iPercentUp = iPass * 100.0F / iCount;

			//update and save the tracking statistics
			prop.put(lastResult, lastResultValue);
			prop.put(count, Integer.toString(iCount));
			prop.put(upCount, Integer.toString(iPass));
			prop.put(upCountPercentage, Float.toString(iPercentUp));
			prop.put(lastRunForHost, lastRunVal);

			// The whole statistics file is overwritten with every key in prop.
			savePingData(prop);

			// The dynamic variables are named "<taskTitle>::<stat>".
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::LastResult").toString(), lastResultValue);
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::TestCount").toString(), Integer.toString(iCount));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::UpCount").toString(), Integer.toString(iPass));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::UpPercent").toString(), Float.toString(iPercentUp));
			VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::LastRuntime").toString(), lastRunVal);

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}

	}

	/**
	 * Gets the the current ping statistics from file
	 * @return :the statistics
	 */
	Properties getPingData() {

		Properties prop = new Properties();
		try {
			// The file is "<taskTitle>_statistics" in the task log folder. If it cannot be read,
			// an empty set is returned, so the counters start again from zero.
			File f = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).append("_statistics").toString());
			if (!f.exists())
				f.createNewFile();

			FileInputStream fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
		} catch (Exception e) {
			Log.debug(e);
		}
		return prop;
	}

	/**
	 * Saves the ping statistics to a file
	 * @param prop: the statistics to be saved
	 */
	void savePingData(Properties prop) {
		// This must match the path in getPingData, or the statistics would not be read back.
		File f = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).append("_statistics").toString());
		try {
			String output = new StringBuffer(String.valueOf(taskTitle)).append("-Ping_Statistics").toString();
			FileOutputStream fos = new FileOutputStream(f);
			prop.store(fos, output);
			fos.close();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
