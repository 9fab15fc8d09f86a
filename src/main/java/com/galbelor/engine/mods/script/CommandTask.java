/*
 * Runs an external command as a child process on its own thread and records how it ended. The
 * command, working directory and environment text have variables resolved first, and the process
 * gets the system environment followed by the user's key=value entries. Two StreamPipe threads
 * drain the error and output streams while the main loop polls the process every pollingPeriod
 * seconds, ending it on a time limit or a stop request. Afterwards the captured stream buffers are
 * stored as dynamic variables named after the task title, and exitCode holds the result.
 */
package com.galbelor.engine.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class CommandTask extends Thread{

    /**
     * terminateTime is in minutes, with 0 meaning no limit; pollingPeriod is in seconds and sets
     * both the sleep between checks and how late a limit or stop request can be noticed.
     */
    int terminateTime, pollingPeriod;
    File taskLogFile;
    long startTime, currentTime;
    String header, taskTitle, taskType;
    String [] par;
    public int exitCode;
    private TaskStopper taskStopper;
    /**
     * When the command contains this marker it is split on it into separate arguments, rather than
     * letting exec split the string on whitespace.
     */
    private String argumentSeparator="<arg>";
    
    @Override
    public void run() {
        // running as a thread
        commandTask(par);
    }
    
    public CommandTask(String[] par, TaskStopper stopper){
        this.par = par;
        this.taskStopper = stopper;
    }


    /**
     * par holds title, command, working directory, limit minutes, polling seconds, environment
     * text and the environment entry separator, in that order. The result is the process exit
     * value, 200 after a timeout or stop request, or 101 if anything throws.
     */
    int commandTask(String [] par){
    	StreamPipe errorPipe=null;
    	StreamPipe outputPipe=null;
        try{
        	
            exitCode=0;
            taskType="TaskTypes.COMMAND";
            taskTitle=par[0];
            header = Messages.getString(taskType)+" - "+ taskTitle + " - ";
            taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
            String command = par[1];
            command=GetVariables.parseVariables(command);
            String [] commandArray=null;
            String directory = par[2];
            directory=GetVariables.parseVariables(directory);
            File workingDir = new File(directory);
            // An invalid directory is only logged here; the run continues and the failure, if any,
            // comes from exec.
            if(!workingDir.isDirectory())
                logResponseData(Messages.getString("CommandTask.notValidWorkingDir"));
            String temp = par[3];
            terminateTime = Integer.parseInt(temp);
            temp = par[4];
            pollingPeriod = Integer.parseInt(temp);
            String[] fullEnvArray = getFullEnvironment(par);
            // Both variables are cleared first so values from an earlier run of the same task
            // cannot survive a run that fails before output is captured.
            VariableUtilities.setDynamicVariable(taskTitle+"::OutputMsg", "");
            VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", "");

            //starts the new process
            Process prcs = null;
            // Taken just before launch, so the time limit counts from the start of the process.
            startTime=System.currentTimeMillis();
            if(command.contains(argumentSeparator)){
                commandArray = getArgumentArray(command);
                logCommandArray(commandArray);
                prcs = Runtime.getRuntime().exec(commandArray, fullEnvArray, workingDir);
            }else{
                try{
                prcs = Runtime.getRuntime().exec(command, fullEnvArray, workingDir);
                }catch(IllegalArgumentException e){
                    logResponseData("Java no longer supports embedded quotes within the command line (java 1.6.45 and later).  Attempting to split the arguments");
                    commandArray = EngineLauncher.getArgumentArray(command);
                    logCommandArray(commandArray);
                    prcs = Runtime.getRuntime().exec(commandArray, fullEnvArray, workingDir);
                    
                }
            }
            
           
            //the stream pipes need to be operated as a separate thread to prevent blocking problems when flooding the console/output buffer.
             errorPipe = new StreamPipe(prcs.getErrorStream(), "Error", taskTitle, taskLogFile);
             outputPipe = new StreamPipe(prcs.getInputStream(), "Output", taskTitle, taskLogFile);
            
             errorPipe.start();
             outputPipe.start();
            
            
            while(true){
            	// Sleeping before the first check means even an instant command takes at least one
            	// polling period to finish here.
            	Thread.sleep(pollingPeriod * 1000);
                currentTime=System.currentTimeMillis();
                try{

                    //if prcs is finished, exit...
                    exitCode = prcs.exitValue();
                    break; //need to handle exit code

                }
                catch(IllegalThreadStateException e){}

                //test for termination times
                if((currentTime - startTime) > 60000 * terminateTime && terminateTime!=0){
                    prcs.destroy();
                    exitCode = 200;// exit code of 200 due to time limit.
                    logResponseData(Messages.getString("CommandTask.terTimeExcMsg"));
                    break;
                }
                // A stop request uses the same code 200 as a timeout; only the log message and
                // setTaskStopped tell them apart.
                if(taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP){
                	 prcs.destroy();
                     exitCode = 200;// exit code of 200 due to user request.
                     logResponseData("Process has been terminated due to user request");
                     taskStopper.setTaskStopped(true);
                     break;
                }
            }
            // wait for the pipe threads to read the rest of the streams; bounded, as a child left
            // running in the background can keep the streams open
            errorPipe.join(5000);
            outputPipe.join(5000);
            

        }//if an exception is thrown, handle it
        catch(Exception err){      
            Log.debug(err);
            String error = err.getLocalizedMessage();
            // Any failure in setup, launch or polling ends here with 101 and stores the message as
            // ErrorMsg.
            exitCode = 101; // a non zero exit code due to error
            logResponseData(error);
            VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", error);
            
        }
        // Runs after the try/catch so output is recorded even on failure; a non-null error buffer
        // replaces the ErrorMsg set in the catch block.
        if(outputPipe != null && outputPipe.buffer != null)
        	VariableUtilities.setDynamicVariable(taskTitle+"::OutputMsg", new String(outputPipe.buffer));
        if(errorPipe != null && errorPipe.buffer != null)
        	VariableUtilities.setDynamicVariable(taskTitle+"::ErrorMsg", new String(errorPipe.buffer));
        
        
        return exitCode;

    }
    /**
     * Each argument is followed by a comma, so {"ls","-l"} logs as "ls,-l,".
     */
    public void logCommandArray(String[] commandArray){
    	if(commandArray != null){ 
    		String out = "";
            for(int j = 0; j < commandArray.length; j++){
            		out = out + commandArray[j] + ",";
            }
            logResponseData("Command Arguments = " + out);
        }
    }

    private String[] getArgumentArray(String command){
        try {
            // "prog<arg>a<arg><arg>b" splits into "prog","a","","b"; removing empty strings leaves
            // "prog","a","b", and a leading separator's empty first element is dropped the same
            // way.
            String[] args = command.split(argumentSeparator);
            List<String> args2 = new ArrayList<String>(Arrays.asList(args));
            args2.removeAll(Arrays.asList("", null)); //handles multiple separators
            String[] argArray = new String[args2.size()];
            argArray = args2.toArray(argArray);
            return argArray;
        } catch (Exception e) {
            Log.debug(e);
            return new String[0];
        }
        
    }

    /**
     * Returns null on any failure, which Runtime.exec treats as inheriting the current
     * environment.
     */
    private String[] getFullEnvironment(String[] par){
        try{
            
                String environment=par[5];
                environment=GetVariables.parseVariables(environment);
                String tokenizer = par[6];
                
                Map <String,String> systemEnv = System.getenv();
                String[] userEnvArray = UtilityMethods.parseParams(environment, tokenizer);
                if(userEnvArray==null) userEnvArray = new String[]{};
                // System entries fill the first j slots and user entries follow at i+j, so a key
                // set both ways appears twice.
                String [] fullEnvArray = new String[systemEnv.size() + userEnvArray.length];

               //Set the environment values from the system
                       Set<?> entries = systemEnv.entrySet();
                        Iterator<?> entriesIterator = entries.iterator();
                        int j=0;

                        while(entriesIterator.hasNext()){

                            Map.Entry mapping = (Map.Entry)entriesIterator.next();
                            fullEnvArray[j]=mapping.getKey()+"="+mapping.getValue();
                            j++;
                        }
                 //Set the user defined values
                         for(int i=0; i<userEnvArray.length; i++){
                             try{
                                // Splitting on the first "=" keeps the rest of the entry as the value;
                                // an entry without "=" is logged and leaves a null slot in the array.
                                int eq = userEnvArray[i].indexOf('=');
                                String key = userEnvArray[i].substring(0, eq);
                                String value = userEnvArray[i].substring(eq + 1);
                                fullEnvArray[i+j]=key+"="+value;
                             } catch(Exception e){
                                  logResponseData("Environment variables field is formatted incorrectly.  Please see help file.");
                                   Log.debug(e);
                             }

                      }
            return fullEnvArray;
        } catch (Exception e){
              Log.debug(e);
              return null;
        }
    }
    /**
     * Each message goes both to the shared output log and to the task's own log file named by its
     * title.
     */
    void logResponseData(String msg){
        Log.log(Log.out, msg);
        Log.log(taskLogFile, msg);
    }
}
