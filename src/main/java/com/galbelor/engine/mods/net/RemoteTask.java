package com.galbelor.engine.mods.net;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Task type that runs task on another workstation  (cross system)
 *
 */
public class RemoteTask extends Thread {
	String header, host, port, waitTime, remoteTask,pwd;

	int iWait;

	File taskLogFile;

	String taskTitle;
	
	String par[];
	
	public int exitCode = 0;

	/** {@inheritDoc} */
	public void run() {
		remoteTask(par);
	}

	/**
	 * RemoteTask constructor
	 * @param p: the paramaters for the task
	 */
	public RemoteTask(String p[])
	{
		par=p;
	}

	/**
	 * Calls other methods to run the remote task
	 * @param par: the task parameters
	 * @return the exit code: the remote result, 1:error, 100: error loading task data
	 */
	int remoteTask(String[] par) {
		exitCode = 0;
		String taskType = "TaskTypes.REMOTE_TASK";
		taskTitle = par[0];
		header = new StringBuffer(String.valueOf(Messages.getString(taskType))).append(" - ").append(taskTitle).append(" - ").toString();
		taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).toString());
		//get parameters for the task
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		exitCode = runRemoteTask();

		return exitCode;
	}

	/**
	 * Loads task parameters
	 * @param par: the task paramaters
	 * @return: the exit code: 0: success, 100: error
	 */
	int loadTaskData(String par[]) {

		try {
			// Only the host is passed through variable expansion. The port, the task and the wait
			// time are used as given.
			host = GetVariables.parseVariables(par[1]);
			port = par[2];
			remoteTask = par[3];
			waitTime = par[4];
			// If par holds fewer than six entries, an exception is thrown and the method returns
			// 100.
			if (waitTime == null)
				waitTime = "5";
			
			// Minutes are converted to milliseconds. For example, 5 gives 300000. A value of 0
			// stays 0, which makes setSoTimeout wait without limit.
			iWait= Integer.parseInt(waitTime)*60000;
			//if invalid wait time, set to 1 minute
			if(iWait < 0)
				iWait=60000;
			
			pwd=par[5];
			
			
			
		}
		catch (Exception e) {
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
	 * Runs the task on another system
	 * @return: the exit code returned by the remote system, or 1 on error
	 */
	int runRemoteTask() {

		try {

			InputStream is = null;
			BufferedReader br = null;
			PrintStream ps = null;
			// The request is one line, "<password>^RUN_TASK_CROSS_SYSTEM^<task>".
			String msg = new StringBuffer("RUN_TASK_CROSS_SYSTEM^").append(remoteTask).toString();
			
			
			
	         // A pwd of 3 characters or fewer is treated as no password and sent as "***". A null
	         // pwd ends in the catch and returns 1.
	         if (pwd.length() > 3)
	         {
	        	 msg = new StringBuffer(String.valueOf(PasswordEncDec.decodePassword(pwd))).append("^").append(msg).toString();	
	         }
			
	         else
	         {
	        	msg = new StringBuffer("***^").append(msg).toString();
	     	
	         }

			Socket s = new Socket(host, Integer.parseInt(port));
			// The timeout applies to the readLine wait for the reply.
			s.setSoTimeout(iWait);
			ps = new PrintStream(s.getOutputStream());
			is = s.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));

			ps.println(msg);
			ps.flush();

			String reply = br.readLine();

			//close all connections
			is.close();
			br.close();
			s.close();
			
			// The reply line is the remote exit code. A closed connection with no reply, or a
			// non-numeric reply, throws and returns 1.
			return (Integer.parseInt(reply));

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}

}
