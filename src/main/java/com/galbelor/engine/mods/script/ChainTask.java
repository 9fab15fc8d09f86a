package com.galbelor.engine.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs a chain of configured tasks in order, one step at a time, applying per-step wait, rerun,
 * skip and stop rules; exitCode is 0, 100 on bad chain data, 101 on a missing task, or the 1-based
 * step that stopped the chain.
 */
public class ChainTask extends Thread{

    //class variables
    String message, taskType, taskTitle, chainTaskType, chainTaskTitle;
    int totalTasks;
    File taskLogFile;
    String[][] chainData;
    /**
     * Step indexes here are 0-based; the numbers users enter and the log shows are 1-based, hence
     * the -1 on parse and +1 on output.
     */
    int currentTask, skipToStepECValue, skipToStepValue, rerunECValue, maxRerunCount, rerunCount, maxWaitTime, delayTime;
    String rerunCheck,  exitCheck, skipToStepCheck, skipToStepECBox, rerunECBox, enableStepCheck;
    DateFormat df;
    Date current;
    String [] par;
    boolean emailNotify, stopStepExitCode;
    public int exitCode;
    int startStep;
    private TaskStopper taskStopper;
    private Vector<?> taskList;
    
    //This is the header for the chain list table.
    public static Object[] chainListColumns = { 
    	Messages.getString("Task.TASK_TYPE"),Messages.getString("Task.TASK_TITLE"),Messages.getString("Chain.waitTimeCol"),
        Messages.getString("Chain.chkExitCodeCol"),Messages.getString("Chain.exitCodeCritCol"),Messages.getString("Chain.exitCodeValCol"),
        Messages.getString("Chain.skipStepCol"),Messages.getString("Chain.rerStepCol"),Messages.getString("Chain.rerCriCol"),
        Messages.getString("Chain.rerValCol"),Messages.getString("Chain.rerTimesCol"),Messages.getString("Chain.delCol"),
        Messages.getString("Chain.stopChainCol"),Messages.getString("Chain.stepEnbCol"),
        
        "","","","","","","","",""};

    
    @Override
    public void run() {
        // running as a thread
        chainTask(par);
    }
    
    /**
     * The task file list is read once here, so a task file added after construction is not found
     * by isValidTask.
     */
    public ChainTask(String[] par, TaskStopper stopper){
        this.par = par;
        this.taskStopper = stopper;
        taskList = ReadData.getTaskFiles();
    }

    /**
     * Resets every per-step setting to its default before loading, so one instance can be run more
     * than once without carrying over state.
     */
    int chainTask(String[] par){
        exitCode = 0;
        rerunCount = 0;
        maxRerunCount = 0;
        maxWaitTime=5;  //in minutes
        delayTime = 1;  //in minutes
        rerunCheck = "false";
        exitCheck = "false";
        skipToStepCheck = "false";
        enableStepCheck = "true";
        stopStepExitCode = true;

        df = DateFormat.getDateTimeInstance();
        current = new Date();
        taskType=Messages.getString("TaskTypes.CHAIN");
        taskTitle=par[0];
        message = Paths.line+df.format(current)+" - ";
        message += taskType+" - "+taskTitle;
        taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
        

        // Returns 100 without running any step when the parameters cannot be parsed.
        if (!loadChainData(par)) return exitCode = 100;
        runTasks();
        
        return exitCode;
    }

    boolean loadChainData(String [] par){
        try{
            //load the chain data

            //total number of tasks (steps) in chain
            String steps = par[1];
            // Throws on a non-numeric count, which the catch below turns into a false return.
            totalTasks = Integer.parseInt(steps);


            //create data array
            chainData = new String[totalTasks][chainListColumns.length];

            String data = par[2];

            // Rows are split on "|@|" and columns on "|#|"; fewer tokens than totalTasks throws,
            // and an empty row leaves that step's cells null.
            ArrayList<?> al = UtilityMethods.getTokens(data, "|@|");
            for(int i=0; i < totalTasks; i++){
                String row = al.get(i).toString();
                if(!row.equals("")){
                    ArrayList<?> al1 = UtilityMethods.getTokens(row, "|#|");
                    for(int k=0; k < al1.size(); k++){
                        chainData[i][k] = al1.get(k).toString();
                    }
                }
            }

            //handle notify
            if(par[3].equals("true"))
                emailNotify = true;
            else
                emailNotify = false;

            //handle start step
            //assume that the starting step will not exceed 1000 tasks
            startStep = 1000;
            try{
                // A numeric start step is 1-based, so "3" starts at index 2; a non-number is
                // looked up as a step title, and the last matching title wins.
                startStep = Integer.parseInt(par[4])-1;
            }catch(Exception e){
                //search for the step in the task list
                for(int i=0; i < totalTasks; i++)
                    if(chainData[i][1].equals(par[4])) startStep=i;
            }


            //handle start step empty
            if(par[4].equals("")) startStep=0;

            //stop if the starting step was not found (still set at 1000) or is out of range
            if(startStep == 1000 || startStep < 0 || (startStep >= totalTasks && !par[4].equals(""))){
                logResponseData(Messages.getString("ChainTask.invStaStepMsg"));
                return false;
            }

            //handle stop step exit code
            if(par[5].equals("false"))
                stopStepExitCode = false;
            else
                stopStepExitCode = true;

        }
        catch(Exception e){
            Log.debug(e);
            logResponseData(e.toString());
            return false;
        }

        return true;
    }

    void logResponseData(String s){
        Log.log(Log.out, s);
        Log.log(taskLogFile, s);
    }

    void logActivityLog(String s){
        Log.log(Log.act, s);
    }

    void runTasks(){
        try{
            for(int i=startStep; i < totalTasks; i++){
            	
            	// The stop request is only checked between steps, so a running child task is not
            	// interrupted by it.
            	if(taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP){
            		taskStopper.setTaskStopped(true);
            		return;
            	}

                boolean rerun = false;
                boolean skipCrit = false;
                currentTask = i;

                //check for valid task
                if(!isValidTask(i)) break;

                //load task data for i
                loadCurrentTaskData(i);

                //log task
                //start chain task... current task... start number of task...
                logResponseData(Messages.getString("ChainTask.stepEqMsg") + " = " + Integer.toString((i+1)) + Messages.getString("ChainTask.runEqMsg") + " = " + Integer.toString((rerunCount+1)) + " : " + Messages.getString(chainTaskType) + " : " + chainTaskTitle);
                logActivityLog(taskType + " - " + taskTitle + " - " + Messages.getString("ChainTask.stepEqMsg") + " = " + Integer.toString((i+1)) + Messages.getString("ChainTask.runEqMsg") + " = " + Integer.toString((rerunCount+1)) + " : " + Messages.getString(chainTaskType) + " : " + chainTaskTitle);
                // A disabled step is skipped without running; only when it is the last step is
                // exitCode forced to 0.
                if(enableStepCheck.equals("false")){
                    logResponseData(Messages.getString("ChainTask.stepDisMsg"));
                    if(currentTask >= (totalTasks-1)){
                        logResponseData(Messages.getString("ChainTask.lastStepDisMsg"));
                        exitCode=0;
                        break;
                    }
                }

                else{
                    //run the task
                RunChainTask cTask = new RunChainTask(this, emailNotify);
                // join waits at most maxWaitTime minutes, e.g. 5 gives 300000 ms; the child thread
                // is not stopped, the chain just moves on with whatever exitCode it holds by then.
                cTask.start();
                try{

                    //kill the task after the maxWaitTime
                    cTask.join(maxWaitTime*60000);
                }
                catch(Exception e){
                    logResponseData(e.getLocalizedMessage());
                    Log.debug(e);
                }

                //log response data
                //current child task running ... childtask name ... exit code = ...
                logResponseData(Messages.getString(chainTaskType) + " : " + chainTaskTitle + Messages.getString("ChainTask.exitCodeEqMsg") +" = "+ cTask.exitCode);

                //thread exit code
                if(cTask.exitCode==102) {
                    message=Messages.getString("ChainTask.chainTaskNotComplete");
                    logResponseData(message);
                }

                //parse skip to step and rerun criteria here
                skipCrit = parseSkipCrit(cTask.exitCode);
                // Both criteria are evaluated on the same exit code; rerun takes priority over
                // skip and exit below.
                rerun = parseRerunCrit(cTask.exitCode);

                //wait for "delay time" before rerun
                if(rerun && rerunCount < maxRerunCount){
                    logResponseData(Messages.getString("ChainTask.chainDelayMessage") + " = " + Integer.toString(delayTime));
                    // The delay runs before the rerunCheck test below, but parseRerunCrit is false
                    // whenever rerunCheck is not "true", so it only sleeps for a real rerun.
                    try {  Thread.sleep(delayTime*60000); } catch (InterruptedException e) { Log.debug(e); logResponseData(e.toString());  }
                }

                //parse rerun task number here
                //run the same task again
                //rerun number out of bounds, set rerun to false.
                if(rerun && rerunCount < maxRerunCount && rerunCheck.equals("true")){
                    //rerun the task
                    logResponseData(Messages.getString("ChainTask.chainTaskFailedRerun") + " = " + Integer.toString(maxRerunCount));
                    rerun = true;
                    rerunCount++;
                    // Reruns stay on the same step; e.g. maxRerunCount 2 allows three runs in
                    // total before the chain-failed branch resets the counter.
                    i--; //subtract 1 from i because the loop will add one back to it
                }

                //rerun is greater than maxRerun, so reset to zero
                else if(rerun && rerunCount >= maxRerunCount && rerunCheck.equals("true")){
                    logResponseData(Messages.getString("ChainTask.chainTaskFailedMaxRuns"));
                    rerun = false;
                    rerunCount = 0; //set reruns to zero
                }
                else
                    rerunCount = 0; //step done, the next step gets its own reruns

                //parse exit and stop here
                if(exitCheck.equals("true") && !rerun){
                    logResponseData(Messages.getString("ChainTask.chainAlwaysStopHere"));
                    // With stopStepExitCode, the chain's exit code is the 1-based step that
                    // stopped it, e.g. step index 4 gives 5.
                    if(stopStepExitCode)
                        exitCode = currentTask+1;
                    else
                        exitCode=0;
                    break;
                }

                else if(skipCrit && !rerun && skipToStepCheck.equals("true")) {//check for skip step with non-zero exit code here. make sure rerun is still false
                    //skip to a step here
                    if(skipToStepValue==i || skipToStepValue >= totalTasks){ //stop if skip step crit is == current step, or greater than total steps
                        logResponseData(Messages.getString("ChainTask.chainFailedStopped"));
                        if(stopStepExitCode)
                            exitCode = currentTask+1;
                        else
                            exitCode=0;
                        break;
                    }

                    else{//skip number != current step
                        // A backward skip is still allowed and can repeat steps, so it is only
                        // warned about.
                        if(skipToStepValue < i){ //user's error give them a warning on invalid skip step selection
                            String warning = Messages.getString("ChainTask.warnSkipStepPrioMsg");
                            logResponseData(warning);
                        }
                        //otherwise setup the next step from the skip step value
                        logResponseData(Messages.getString("ChainTask.chainFailedSkipping")+Integer.toString(skipToStepValue+1) + Messages.getString("ChainTask.totTaskEqMsg") + " = " + totalTasks);

                        //start the skipToStep tasks as background tasks.
                        String skipToStepTitles = chainData[i][6].trim();
                        // Extra titles after the first "&" are launched without waiting; the first
                        // token is the skip target already resolved into skipToStepValue.
                        if(skipToStepTitles.indexOf("&") > 0){
                            StringTokenizer st = new StringTokenizer(skipToStepTitles,"&");
                            st.nextToken(); //skip over the first token, which is the skip step itself
                            while(st.hasMoreTokens()){
                                String title = st.nextToken();
                                logResponseData(Messages.getString("ChainTask.mulTaskMsg")+title);
                                RunTask run = new RunTask();
                                run.runTaskNoWait(title);
                            }
                        }


                        //subtract one because the for loop will add back to it
                        i = skipToStepValue-1;
                        rerunCount=0;
                        }
                    }
              }
           }

        }
        catch(Exception e) {
            Log.debug(e);
            logResponseData(e.toString());
        }
    } // run tasks


    //parse skip criteria ...find a match or return false
    //skipCrit = parseSkipCrit(EC);
    boolean parseSkipCrit(int EC){
        try {
            boolean value = false;
            if(skipToStepCheck.equals("false")) return value;

            //equals condition
            if(skipToStepECBox.equals("=") && skipToStepECValue == EC) value = true;

            //not equals
            if(skipToStepECBox.equals("!=") && skipToStepECValue != EC) value=true;

            //greater than
            if(skipToStepECBox.equals(">") && EC > skipToStepECValue) value = true;

            //less than
            if(skipToStepECBox.equals("<") && EC < skipToStepECValue) value = true;

            return value;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.toString());
        }
        return false;
    }


    //parse rerun criteria
    //rerun = parseRerunCrit(EC);
    boolean parseRerunCrit(int EC){
        try{
            boolean value = false;
            if(rerunCheck.equals("false")) return value;

            //equals condition
            if(rerunECBox.equals("=") && rerunECValue == EC) value = true;

            //not equals condition
            if(rerunECBox.equals("!=") && rerunECValue != EC) value = true;

            //greater than
            if(rerunECBox.equals(">") && EC > rerunECValue) value = true;

            //less than
            if(rerunECBox.equals("<") && EC < rerunECValue) value = true;

            return value;

        }catch(Exception e){
            Log.debug(e);
            logResponseData(e.toString());
        }
        return false; // rerun is false
    }


    //valid only if the task exists and is same name and type
    boolean isValidTask(int taskNum){
        try{

            for(int i=0; i < taskList.size(); i++){
                File file = (File) taskList.get(i);

                //look in the file for the task title
                chainTaskType = ReadData.getPar(file.getPath(),"Task.TASK_TYPE");
                chainTaskTitle = ReadData.getPar(file.getPath(),"Task.TASK_TITLE");

                if(chainTaskType.equals(chainData[taskNum][0]) && chainTaskTitle.equals(chainData[taskNum][1]))
                    return true;
            }

            //not found ... print an error message
            chainTaskType = chainData[taskNum][0];
            chainTaskTitle = chainData[taskNum][1];

            message = Messages.getString("ChainTask.chainTaskNotFound") +" : " + chainTaskTitle;
            logResponseData(message);

            exitCode=101;
            return false;
        }catch(Exception e){
            Log.debug(e);
            logResponseData(e.toString());
            
            return false;
        }
    }

    /**
     * A bad number stops parsing at that field, keeping the earlier step's values for every later
     * field.
     */
    void loadCurrentTaskData(int task){
        //this one is loaded only at the last moment
        //when the task is started, so that when users
        //change parameters the changes take effect.
        try{
            maxWaitTime = Integer.parseInt(chainData[task][2]);

            //skip to step enabled
            skipToStepCheck = chainData[task][3].trim();

            //skip to step exit code criteria
            skipToStepECBox = chainData[task][4].trim();

            //skip to step exit code value
            skipToStepECValue = Integer.parseInt(chainData[task][5].trim());

            //handle multiples separated by an ampersand &
            //skip to step number or title
            try{
                //if a number
                skipToStepValue = Integer.parseInt(chainData[task][6].trim())-1;
            }
            catch(Exception e){
                // Not a number, so the value is taken as a step title; unmatched titles give 1000,
                // which the skip logic treats as past the end.
                skipToStepValue = getStepFromTitle(chainData[task][6].trim());
            }

            //rerun enabled
            rerunCheck = chainData[task][7].trim();

            //rerun exit code criteria
            rerunECBox = chainData[task][8].trim();

            //rerun exit code value
            rerunECValue = Integer.parseInt(chainData[task][9].trim());

            //maximum number of reruns
            maxRerunCount = Integer.parseInt(chainData[task][10].trim());

            //rerun delay
            delayTime = Integer.parseInt(chainData[task][11].trim());

            //this one is for the exit chain
            exitCheck = chainData[task][12].trim();

            //this one is for the enable step
            enableStepCheck = chainData[task][13].trim();


        }
        catch(Exception e){
            Log.debug(e);
            logResponseData(e.toString());
        }
    }


    int getStepFromTitle(String taskTitle){
        //handle multiple titles by skipping over all but the first one

        if(taskTitle.indexOf("&") > 0){
            StringTokenizer st = new StringTokenizer(taskTitle,"&");
            taskTitle = st.nextToken();
        }

        // 1000 marks not found and is returned as-is, which makes a skip end the chain; the last
        // matching title wins.
        int step = 1000; //set to 1000 to test
        //find the right step number for this task title
        for(int i=0; i < totalTasks; i++){
            if(chainData[i][1].equals(taskTitle)) step=i;
        }
        if(step==1000){

            //put up a warning that the skip task was not found.
            logResponseData(Messages.getString("ChainTask.skipTaskNotFndMsg") + " = " + taskTitle);
            if(skipToStepCheck.equals("true"))
                logResponseData(Messages.getString("ChainTask.skipAllTasksMsg"));
        }
        return step;
    }

        
}
