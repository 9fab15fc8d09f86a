/*
 * Runs a list of shell commands over one SSH session as a background thread and publishes the
 * results as dynamic variables. run passes the parameter array to runSSH2, which reads the task
 * settings, clears the task's earlier Status and StepData variables, connects through
 * SSH2Connect_jscape and feeds the commands one at a time to an SshScript. The jscape callbacks
 * run alongside that loop and share the step, stepData and output fields: taskStart opens a new
 * step, dataReceived stores output lines under it, and the other events only log. The exit code is
 * 0 on success, 1 on a run failure and 100 on bad parameters.
 */
package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.SshScript;
import com.jscape.inet.ssh.SshScriptListener;
import com.jscape.inet.ssh.SshTask;
import com.jscape.inet.ssh.SshTaskEndEvent;
import com.jscape.inet.ssh.SshTaskFailedEvent;
import com.jscape.inet.ssh.SshTaskStartEvent;
import com.jscape.inet.ssh.SshTaskTimeoutEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class SSH2Task_jscape extends Thread implements SshListener, SshScriptListener {

	private String header;

	private String profile;
	
	private String commands;
	private String sshPrompt;
	
	/**
	 * Minutes to wait for each command before moving on; see maxLoops.
	 */
	private int commandTime = 1;
	/**
	 * Seconds to pause after each command.
	 */
	private int delayTime;
	
	File taskLogFile;
	String taskTitle;
	public int exitCode;
	
	/**
	 * Task parameters: 0 title, 1 profile, 2 minutes per command, 3 delay seconds, 4 prompt regex,
	 * 6 commands; index 5 is not read here.
	 */
	String[] par;
		
	Ssh ssh;
	
	/**
	 * Collects received chunks until a bare line break arrives; step counts started commands and
	 * stepData counts the lines stored for the current step.
	 */
	StringBuffer output = new StringBuffer();
	private int stepData = 0;
	private int step = 0;
	//--------------------------------------------------------------------------------------------
	
	public void run() {
		runSSH2(par);
	}
	
	//-------------------------------------------------------------------------------
	public SSH2Task_jscape( String[] par)	{		
		this.par = par;		
	}
	//----------------------------------------------------------------------------
	int runSSH2(String[] par)	{
		exitCode = 0;
		String taskType = "TaskTypes.SSH2-J";
		
		taskTitle  = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + "  -  " ;
		taskLogFile = new File( Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
				
		// 100 marks unreadable parameters and skips connecting.
		if ( (exitCode = loadTaskData(par)) == 100 )
			return exitCode;
		
		clearVariables();		
		exitCode = runSSH2();
		return exitCode;
	}
	//------------------------------------------------------------------------------
	private void clearVariables()	{
		// Resets the connection status and drops each saved variable of this task whose key
		// contains "Status" or "StepData", so results of an earlier run don't remain; other keys
		// are saved back.
		VariableUtilities.setDynamicVariable( taskTitle + "::ConnectionStatus", "");
		
		Properties props = UtilityMethods.loadProperties( Paths.VARIABLES_FOLDER + File.separator + taskTitle);
		Enumeration<?> enumer = props.propertyNames();
		while ( enumer.hasMoreElements()) {
			String key = enumer.nextElement().toString();
			if ( key.indexOf("Status") > -1 || key.indexOf("StepData") > -1 )
				props.remove(key);											
		}
		UtilityMethods.saveProperties( props, Paths.VARIABLES_FOLDER + File.separator + taskTitle, "variables");
	}
  //---------------------------------------------------------------------------------------
	int loadTaskData(String[] par)	{	
		try {
			profile = par[1];
			commandTime 	= Integer.parseInt(par[2]);
			delayTime 		= Integer.parseInt(par[3]);
			sshPrompt 		= par[4];
			commands 	= par[6];			
			return 0;
									
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		return 100;
	}
	
	void logResponseData(String message)	{
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	
	int runSSH2()	{

		try {
			
			SSH2Connect_jscape con = new SSH2Connect_jscape();
			ssh = con.connectSsh(profile, taskLogFile, header);
			// The task registers for connect, disconnect and data events before connecting, so the
			// first output is captured.
			ssh.addSshListener(this);			
			
			// Commands are separated by "*EOL*"; a trailing separator leaves an empty last token,
			// which is dropped.
			ArrayList<?> al = UtilityMethods.getTokens(commands, "*EOL*");	
			if ( al.get(al.size() - 1).equals("") )
				al.remove(al.size() - 1);
			
			String line = null;
				
			SshScript script = new SshScript(ssh);
			script.addSshScriptListener(this);		
			
			// Indexed like the token list, so skipped blank lines leave null slots and Status
			// numbers follow the original line positions.
			SshTask[] task = new SshTask[al.size()];
			
			for(int i=0; i < al.size(); i++)	{
			
				line = al.get(i).toString();
				
				if ( line.length() == 0 )
					continue;   //blank line
				
				line = GetVariables.parseVariables(line);
				
				// Only the first command waits for the prompt regex before it is sent; each
				// command ends when the prompt regex matches again.
				if ( i == 0 )	{
					task[i] = new SshTask( sshPrompt, line, sshPrompt );
					task[i].setStartPromptRegex(true);
					task[i].setEndPromptRegex(true);
				}	else {
					task[i] = new SshTask( null, line, sshPrompt );
					task[i].setEndPromptRegex(true);
				}			
				
				script.addTask(task[i]);
				
				
				// The session is connected after the first task is queued; later passes find it
				// already connected.
				if ( !ssh.isConnected())
					ssh.connect();
				
				// wait for task to complete
				int maxLoops;
				// Polling every 100 ms, commandTime minutes allow commandTime * 600 checks:
				// commandTime 2 gives 1200 loops, about 120 seconds, after which the status is
				// read even if the command has not finished.
				maxLoops = commandTime * (10 * 60); // 10 * seconds per minute, i.e. 10 * 60)
				int loops = 0;
				while ( !task[i].isComplete() )	{
					Thread.sleep( 100);
					if ( ++loops > maxLoops)
						break;
				}		
				String status = task[i].getStatusString ( task[i].getStatus() );				
				
				//add dynamical variable
				VariableUtilities.setDynamicVariable(  taskTitle + "::Status" + Integer.toString(i), status);
				
				// Pause of 100 ms plus delayTime seconds; delayTime 3 gives 3100 ms.
				Thread.sleep( 100 + (delayTime * 1000 )); // pause between commands
			}
			
			exitCode = 0;
			return exitCode;
										
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(Messages.getString("SSH2Task.sshErrMsg"));
			logResponseData(e.getLocalizedMessage());
		} finally {
			// Disconnecting also fires disconnected, which sets ConnectionStatus to DISCONNECTED.
			try {
				if ( ssh.isConnected())
					ssh.disconnect();
			}	catch(Exception e) {
				Log.debug(e);
			}
		}
		
		exitCode = 1;
		return exitCode;
	}
	//------------------------------------------------------------------------------------------------------------
	// event handling
	public void connected(SshConnectedEvent ev) {
		logResponseData("Connected: " + ev.getHost());
		// store status to dynamical global variable		
		VariableUtilities.setDynamicVariable(taskTitle + "::ConnectionStatus", "CONNECTED");
	}
  //----------------------------------------------------------------------------------------------------------
	public void disconnected(SshDisconnectedEvent ev) {
		logResponseData("Disconnected: " + ev.getHost());
		// store status to dynamical global variable		
		VariableUtilities.setDynamicVariable( taskTitle + "::ConnectionStatus", "DISCONNECTED");
	}
  //----------------------------------------------------------------------------------------------------------
	public void dataReceived(SshDataReceivedEvent ev) {
		try	{
			
			String out = ev.getData();	
			
			// A chunk that is exactly a line break ends the current line; any other chunk, even
			// one with embedded line breaks, is appended as it is.
			if ( out.equals( System.getProperty("line.separator")) || out.equals("\n") || out.equals("\r") || out.equals("\r\n"))	{
				if ( output.length() > 0 ) {
					
					stepData++;
					
					// store data to dynamical global variable
					logResponseData(output.toString());
					// Example: the third line printed by the second started command is stored as
					// "<title>::StepData2-3".
					VariableUtilities.setDynamicVariable(  taskTitle + "::StepData" + Integer.toString(step) + "-" + Integer.toString(stepData), output.toString());
					// delete clamps the end index to the buffer length, so a line shorter than a
					// million characters is removed entirely.
					output.delete(0, 1000000); 
				}
			}	else {
				output.append( out );
			}
			
		}	catch(RuntimeException e) {
			Log.debug(e);
		}
	}
 //--------------------------------------------------------------------------------------------------------------
	public void taskStart(SshTaskStartEvent ev) {
		// Fires before the command's output arrives, so dataReceived stores that output under the
		// new step with line numbering restarted at 1.
		step++;
		stepData = 0;
		
		SshTask task = ev.getTask();
		logResponseData("Command started: " + task.getCommand() );
	}
 //----------------------------------------------------------------------------------------------------------------
	public void taskEnd(SshTaskEndEvent ev) {
		SshTask task = ev.getTask();
		logResponseData("Command ended: " + task.getCommand() );
	}
 //-----------------------------------------------------------------------------------------------------------------
	public void taskFailed(SshTaskFailedEvent ev) {
		SshTask task = ev.getTask();
		logResponseData("Command failed: " + task.getCommand());
		logResponseData("Command error message: " + ev.getException().getMessage());
	}
 //-----------------------------------------------------------------------------------------------------------------
	public void taskTimeout(SshTaskTimeoutEvent ev) {
		SshTask task = ev.getTask();
		logResponseData("Command timed out: " + task.getCommand());
	}
 //------------------------------------------------------------------------------------------------------------------
}
