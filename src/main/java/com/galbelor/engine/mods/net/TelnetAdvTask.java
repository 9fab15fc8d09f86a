package com.galbelor.engine.mods.net;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Telnet Task
 *
 */
public class TelnetAdvTask extends Thread {

    String header, host, port, user, password, commands,  telnetPrompt, loginPrompt;

    int loginTime, numLoginCommands, commandTime, pollingPeriod, maxPromptChars = 10;

    public int exitCode;

    File taskLogFile;

    String taskTitle;

    InputStream remoteInput;

    OutputStream remoteOutput;

    TelnetClient telnet;

    String par[];

    /**
	 * runs the task (the thread)
	 */
    public void run() {
        telnetAdvTask(par);
    }

    /**
     * The constructor for the task
     * @param p: the task data
     */
    public TelnetAdvTask(String p[]) {
        par = p;
    }

    /**
     * runs the Telnet task
     * @param par:the task parameters
     * @return: the exit code: 0: success, 1: failed, 100: error loading task data
     */
    int telnetAdvTask(String[] par) {
        exitCode = 0;
        String taskType = "TaskTypes.TELNET_ADVANCED";
        taskTitle = par[0];
        header = new StringBuffer(String.valueOf(Messages.getString(taskType))).append(" - ").append(taskTitle).append(" - ").toString();
        taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER)).append(File.separator).append(taskTitle).toString());
		//grab task data
        if ((exitCode = loadTaskData(par)) == 100)
            return exitCode;
		//check to see if this is a custom type login
        if  ( commands.startsWith("CUSTOMLOGIN") )
        	exitCode=telnetCustomLogin();
        //execute the telnet task
        else
        	 exitCode=telnet();

        return exitCode;
    }

    /**
     * Loads the task data
     * @param par: the task data
     * @return: the exit code: 0: success, 100: error
     */
    int loadTaskData(String par[]) {

        try {
            host = GetVariables.parseVariables(par[1]);
            port = par[2];
            user = GetVariables.parseVariables(par[3]);
            password = GetVariables.parseVariables(par[4]);

            if (password.startsWith("***"))
            	password = PasswordEncDec.decodePassword(password);
            loginTime = Integer.parseInt(par[5]);
            loginPrompt = par[6];
            commandTime = Integer.parseInt(par[7]);
            pollingPeriod = Integer.parseInt(par[8]);
            telnetPrompt = par[9];
            maxPromptChars = Integer.parseInt(par[10]);
            commands = GetVariables.parseVariables(par[11]);
            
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
     * Execute the Telnet task
     * @return the exit code: 0: success, 1: error
     */
    int telnet() {
        try {
            telnet = new TelnetClient();
            telnet.connect(host, Integer.parseInt(port));
            remoteInput = telnet.getInputStream();
            remoteOutput = telnet.getOutputStream();
            telnet.setSoTimeout(995);
            String out = "", command ="", response="";
            int responseNum = 0;
            //send user and password to login
            for ( int i = 0; i < 2; i++)
            {
            	 out= ""; response = "";
            	long startTime = System.currentTimeMillis();
                while (out.indexOf(loginPrompt) == -1) {
                    out =new String(getData());
                    if (out.length() > 0) {
                    	response = new StringBuffer(String.valueOf(response)).append(out).toString();
                        logResponseData(out);
                        out = response;
                    }
                    //Prevent prompt match problems for larger prompts. Truncate the received text for the comparison
                    //to allow matching of prompts that are sent back over multiple packets
                    
                    if ( out.length() > maxPromptChars)
                    	out =out.substring(out.length()-maxPromptChars);

                    if (System.currentTimeMillis() - startTime > (loginTime * 1000)) {
                        logResponseData(Messages.getString("TelnetAdvTask.logTimeExcMsg"));
                        break;
                    }
                    Thread.sleep(1000);
                }
                responseNum++;
               
                
                 VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Response").append(Integer.toString(responseNum)).toString(),
                 		response);
                 
                 if ( i == 0)
                 {
                	 command = user; logResponseData(new StringBuffer(String.valueOf(Messages.getString("TelnetAdvTask.usrEqMsg"))).append(" = ").append(command).toString());
                 }
                 
                 else
                 {
                	 command = password; logResponseData(Messages.getString("TelnetAdvTask.pwdEqMsg"));
                 }
                 
                 sendCommand(command);	
            }
            
            //send commands
            ArrayList al = UtilityMethods.getTokens(commands,"*EOL*");
            
            //remove last element if blank - in case comand line ended in newline
            if ( al.get(al.size()-1).equals("") ) 
    		al.remove(al.size()-1);
            
            
            
            //used for specifying step timeout at runtime
            int stepDelay = 5;
            String stepDelayToken="STEPTIME=";
            boolean overideGlobalDelay=false;
            
            for ( int i = 0; i < al.size(); i++)
            {
            	 out= ""; response = "";
            	long startTime = System.currentTimeMillis();
                while (out.indexOf(telnetPrompt) == -1) {
                    out = new String(getData());
                    if (out.length() > 0) {
                    	response = new StringBuffer(String.valueOf(response)).append(out).toString();
                        logResponseData(out);
                        out = response;
                    }
                    
                    if ( out.length() > maxPromptChars)
                    	out =out.substring(out.length()-maxPromptChars);
                    
                    
                    int currentStepTime=commandTime;
                    
                    if (overideGlobalDelay)
                    	currentStepTime=stepDelay;

                    if (System.currentTimeMillis() - startTime > (60 * currentStepTime * 1000)) {
                        logResponseData(Messages.getString("SSH2Task.commTimeExcMsg"));
                        break;
                    }
                    Thread.sleep(pollingPeriod * 1000);
                }
                responseNum++;
                
                
                 VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Response").append(Integer.toString(responseNum)).toString(),
                 		response);
                 
            	 command = al.get(i).toString().trim();
            	 
            	//check to see if a specific amount of time needs to be set for step delay
                if (command.startsWith(stepDelayToken))
                {
            		try
            		{
            			overideGlobalDelay=true;
            			StringTokenizer st = new StringTokenizer(command,"^");
            			StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
            			st1.nextToken();
            			String delayTime = st1.nextToken();
            			stepDelay=Integer.parseInt(delayTime);
            			command = st.nextToken();
            			logResponseData(new StringBuffer("Step time: ").append(delayTime).toString());
            		}
            		catch ( RuntimeException e)
            		{
            			Log.debug(e);     			
            			logResponseData("Incorrect step delay format. example use:  STEPTIME=15^pwd");
            		}

            	
            							
            	}
                else
                	overideGlobalDelay=false;
                
                	logResponseData(new StringBuffer(String.valueOf(Messages.getString("TelnetAdvTask.inpEqMsg"))).append(command).toString());
                	sendCommand(command);
            
            }
            
            telnet.disconnect();
            
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            try {
                if (telnet != null && telnet.isConnected())
                    telnet.disconnect();
            } catch (Exception e2) {
                Log.debug(e2);
            }
            return 1;
        }
        return 0;

    }  
    
 /**
 * custom telnet login - the first command line has the form CUSTOMLOGIN^n, where n is the
 * number of following lines that are sent as login commands (each after the login prompt).
 * The remaining lines are sent after the telnet prompt.
 * 
 * @return the exit code: 0: success, 1: error
 */
    int telnetCustomLogin() {
        try {
        	
        	logResponseData(Messages.getString("TelnetAdvTask.cusLogMsg"));
        	
            telnet = new TelnetClient();
            telnet.connect(host, Integer.parseInt(port));
            remoteInput = telnet.getInputStream();
            remoteOutput = telnet.getOutputStream();
            telnet.setSoTimeout(995);
            String out = "",  response="";
            int responseNum = 0;
            
            ArrayList al = UtilityMethods.getTokens(commands,"*EOL*");
            
            String firstLine = al.get(0).toString();
            
            ArrayList tokens = UtilityMethods.getTokens(firstLine, "^");
            
            
            //get the number of login commands
            numLoginCommands = Integer.parseInt(tokens.get(1).toString().trim());
            
            int commandNum=0;
           
            
            //remove last element if blank
            if ( al.get(al.size()-1).equals("") ) 
    		al.remove(al.size()-1);
            
            //used for specifying step timeout at runtime
            int stepDelay = 5;
            String stepDelayToken="STEPTIME=";
            boolean overideGlobalDelay=false;
            
            //send login commands, then the remaining commands
            //start from 1 to skip login info line
            for ( int i = 1; i < al.size(); i++)
            {
            	 out= ""; response = "";
            	commandNum++;
            	
            	//send login info
            	if ( commandNum <= numLoginCommands)
            	{
            	long startTime = System.currentTimeMillis();
                while (out.indexOf(loginPrompt) == -1) {
                    out = new String(getData());
                    if (out.length() > 0) {
                    	response = new StringBuffer(String.valueOf(response)).append(out).toString();
                        logResponseData(out);
                        out = response;
                    }
                    //Prevent prompt match problems for larger prompts. Truncate the received text for the comparison
                    //to allow matching of prompts that are sent back over multiple packets
                    if ( out.length() > maxPromptChars)
                    	out =out.substring(out.length()-maxPromptChars);

                    if (System.currentTimeMillis() - startTime > (loginTime * 1000)) {
                        logResponseData(Messages.getString("TelnetAdvTask.logTimeExcMsg"));
                        break;
                    }
                    Thread.sleep(1000);
                }
                responseNum++;
                
                
                 VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Response").append(Integer.toString(responseNum)).toString(),
                 		response);
            	
            	}
                
            	
            	//process standard commands - check for prompt
            	else
            	{
                out= ""; response = "";
            	long startTime = System.currentTimeMillis();
                while (out.indexOf(telnetPrompt) == -1) {
                    out = new String(getData());
                    if (out.length() > 0) {
                    	response = new StringBuffer(String.valueOf(response)).append(out).toString();
                        logResponseData(out);
                        out = response;
                    }
                    //Prevent prompt match problems for larger prompts. Truncate the received text for the comparison
                    //to allow matching of prompts that are sent back over multiple packets
                    if ( out.length() > maxPromptChars)
                    	out =out.substring(out.length()-maxPromptChars);
                    
                    int currentStepTime=commandTime;
                    
                    if (overideGlobalDelay)
                    	currentStepTime=stepDelay;

                    if (System.currentTimeMillis() - startTime > (60 * currentStepTime * 1000)) {
                        logResponseData(Messages.getString("SSH2Task.commTimeExcMsg"));
                        break;
                    }
                    Thread.sleep(pollingPeriod * 1000);
                }
                responseNum++;

                 VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Response").append(Integer.toString(responseNum)).toString(),
                 		response);
            	
            	}
            	
            	String command = al.get(i).toString().trim();
                
              //check to see if a specific amount of time needs to be set for step delay
               if (command.startsWith(stepDelayToken))
               {
           		try
           		{
           			overideGlobalDelay=true;
           			StringTokenizer st = new StringTokenizer(command,"^");
           			StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
           			st1.nextToken();
           			String delayTime = st1.nextToken();
           			stepDelay=Integer.parseInt(delayTime);
           			command = st.nextToken();
           			logResponseData(new StringBuffer("Step time: ").append(delayTime).toString());
           		}
           		catch ( RuntimeException e)
           		{
           			Log.debug(e);     			
           			logResponseData("Incorrect step delay format. example use:  STEPTIME=15^pwd");
           		}

           							
           	}
               else
               	overideGlobalDelay=false;
               
                
                logResponseData(new StringBuffer(String.valueOf(Messages.getString("TelnetAdvTask.inpEqMsg"))).append(commandNum <= numLoginCommands ? "********" : command).toString());
            	sendCommand(command);
            	
            }
            

            telnet.disconnect();
            
            
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            try {
                if (telnet != null && telnet.isConnected())
                    telnet.disconnect();
            } catch (Exception e2) {
                Log.debug(e2);
            }
            return 1;
        }
        return 0;
        
        
        
    }      


    /**
     * Send a command to the host
     * @param command: the command
     */
    void sendCommand(String command) {
        try {
            String line = new StringBuffer(String.valueOf(command)).append(Paths.line).toString();
            byte[] chars = line.getBytes();
            remoteOutput.write(chars);
            remoteOutput.flush();
        }
        catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
    }
    /**
     * gets the input from the host
     * @return the data read
     */
    StringBuffer getData() {
        StringBuffer sb = new StringBuffer();
        try {
            int read = 0, count =0;
            do {
            	  if  ( (read = remoteInput.read()) > -1 ) 
            	  {
            	   sb.append((char) read);
            	   count=remoteInput.available();
                
            	  }
            	  else
                	  break;
                  }
            	  
            while (count != 0);
        }
        catch (Exception e) {
        }
        return sb;
    }

}
