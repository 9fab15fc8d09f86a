/*
 * Runs a sequence of named tasks one after another on its own thread, with each step's options
 * read from this sequence's properties file under the step title plus a key suffix. The
 * constructor lists the task files once; run calls scriptTask, which loads the properties, parses
 * par in loadChainData and then loops through the steps in runTasks. For each step,
 * getTaskTitleAndType finds the task file and type, and loadCurrentTaskData copies that step's
 * options into fields shared with parseSkipCrit and parseRerunCrit. A RunScriptTask thread is then
 * given this object and joined for a bounded time. Its exit code decides whether the step is
 * rerun, the sequence stops, or control jumps to another step.
 */
package com.galbelor.engine.mods.tasksequence;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RecursiveList;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The result of a whole run is left in the public exitCode field.
 */
public class TaskSequenceTask extends Thread{
    // Variable Declaration
    private String message, taskType, taskTitle, stepTaskType, stepTaskTitle;
    private int totalTasks;
    private File taskLogFile;
    /**
     * currentTask, startStep and skipToStepValue are zero-based step indexes; maxWaitTime and
     * delayTime are in minutes.
     */
    private int currentTask, skipToStepECValue, skipToStepValue, rerunECValue, maxRerunCount, rerunCount, maxWaitTime, delayTime;
    /**
     * These hold option text as read from the properties: the flags are compared with
     * "true"/"false", and the two Box fields hold an operator "=", "!=", ">" or "<".
     */
    private String rerunCheck, exitCheck, skipToStepCheck, skipToStepECBox, rerunECBox, enableStepCheck;
    private DateFormat df;
    private Date current;
    private String[] par;
    private boolean emailNotify, stopStepExitCode;
    /**
     * The value 1000 marks a start step given by title that matched no step.
     */
    private int startStep;
    private Vector<?> taskTitles;
    private Properties scriptTaskFileProps;
    private String previousStepTitle;
    // Public
    public int exitCode;
    /**
     * Each property key is a step title followed by one of these suffixes, e.g. step "Backup"
     * gives "Backup_enabled".
     */
    public static String stepEnabledKey="_enabled";
    public static String alwaysStopScriptAtThisStepKey="_alwaysStopScriptAtThisStep";
    public static String delayBetweenRerunsKey="_delayBetweenReruns";
    public static String numberOfRerunsKey="_numberOfReruns";
    public static String rerunExitCodeValueKey="_rerunExitCodeValue";
    public static String rerunExitCodeCriteriaKey="_rerunExitCodeCriteria";
    public static String rerunStepKey="_rerunStep";
    public static String skipToStepNumberOrTitleKey="_skipToStepNumberOrTitle";
    public static String skipToStepExitCodeValueKey="_skipToStepExitCodeValue";
    public static String skipToStepExitCodeCriteriaKey="_skipToStepExitCodeCriteria";
    public static String skipToStepKey="_skipToStep";
    public static String terminateTimeKey="_terminateTime";
    private TaskStopper taskStopper;
    private Vector<File> tasksFileList;
    
    /**
     * The value scriptTask returns is discarded here, so callers of run see only exitCode.
     */
    public void run(){
	scriptTask(par);
    }
    /**
     * The task folder is scanned once here, so task files added afterwards are not found by
     * getTaskFilepath.
     */
    public TaskSequenceTask(String[] par, TaskStopper stopper){
	this.par = par;
	this.taskStopper = stopper;
	loadTaskFileList();
    }
    /**
     * par holds: [0] sequence title, [1] step count, [2] comma-separated step titles, [3] email
     * flag, [4] start step as a number or title, [5] whether stopping reports the step number as
     * the exit code.
     */
    int scriptTask(String[] par){
	// Every field the loop reads is reset here, so state left by an earlier run is not reused.
	exitCode = 0;
	// Initialize Variables
        rerunCount = 0;
        maxRerunCount = 0;
        maxWaitTime = 5;
        delayTime = 1;
        rerunCheck = "false";
        exitCheck = "false";
        skipToStepCheck = "false";
        enableStepCheck = "true";
	stopStepExitCode = true;
	df = DateFormat.getDateTimeInstance();
	current = new Date();
	taskType = Messages.getString("TaskTypes.TASK_SEQUENCE");
	taskTitle = par[0];
	scriptTaskFileProps = UtilityMethods.loadProperties(ReadData.getTaskFilepath(taskTitle));
	message = Paths.line+df.format(current) + " - " + taskType + " - " + taskTitle;
	// This must be set before the first logResponseData call, which writes to it.
	taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
	if (loadChainData(par) == false)
            return 100; // invalid or no chain data
	runTasks();
	return this.exitCode;
    } // scriptTask
    boolean loadChainData(String[] par) {
       try { // read chain file info
            // The step count comes from par[1], not from the title list; if it is larger, the
            // out-of-range get in getTaskTitleAndType fails and ends the loop.
            String steps = (par)[1];
            totalTasks = Integer.parseInt(steps);
	    taskTitles = UtilityMethods.getTokens2 (par[2] ,","); // eliminate spaces and loads into array of steps
            if ((par[3]).equals("true"))
                this.emailNotify = true;
            else
                this.emailNotify = false;
            startStep = 1000;
            try {
                // A one-based number becomes an index, e.g. "3" gives 2; non-numeric text falls
                // through to the title search below.
                startStep = Integer.parseInt(par[4])-1;
            } // try
            catch (Exception e) {
		 // If titles repeat, the last matching step wins.
		 for (int i=0; i < totalTasks; i++) {
                    if (taskTitles.get(i).toString().equals(par[4]))
                            startStep = i;
                }
            }
            // An empty start step starts at the first step (index 0), as in the Chain task.
            if ((par[4]).equals(""))
		startStep = 0;
            // An invalid start is only logged: with 1000 the loop runs no step unless there are
            // more than 1000 steps, and a negative index fails at the first title lookup.
            if ((startStep == 1000) || (startStep < 0)) // title in chain doesn't match step or entered step < 0
                logResponseData(Messages.getString("ChainTask.invStaStepMsg"));
            // Any value other than "false" keeps the step number as the exit code on a stop.
            if ((par[5]).equals("false"))
		this.stopStepExitCode = false;
            else
                this.stopStepExitCode = true;
	} // try
        catch (Exception e){
            Log.debug(e);
	    logResponseData(e.toString());
	    return false;
	} // catch
        return true;
    } // loadChainData
   /**
    * Each message goes both to the shared output log and to this sequence's own log file.
    */
   void logResponseData(String s){
	Log.log(Log.out,s);
	Log.log(this.taskLogFile, s);
    }
    void logActivityLog(String s){
	Log.log(Log.act, s);
    }
/*==========================================================
        * run Tasks
         *=========================================================*/
    void runTasks(){
	try {
		// i is changed inside the body: decremented to rerun a step, or set to one before a skip
		// target, so that i++ lands on the intended step.
		for(int i=startStep; i<totalTasks; i++) {		//loop thru steps
                    // Check with the taskStopper to see if it's time to stop this task
                    if (taskStopper != null && taskStopper.checkPoint() == taskStopper.SHOULD_STOP)
                    {
                       taskStopper.setTaskStopped(true); // sets that the task has stopped
                       return; // exit completely
                    } // if checkPoint
                        boolean skipCrit = false;   // set if return code can skip a step
                        boolean rerun = false;  // set if return code can rerun a step
                        currentTask = i;
			
			// A missing task file sets exitCode to 101 and ends the sequence.
			if (!getTaskTitleAndType(i))
                            return;
                        // This overwrites the previous step's options, which the checks below rely
                        // on.
                        loadCurrentTaskData(i);
			logResponseData ((Messages.getString("ChainTask.stepEqMsg")) + " = " + Integer.toString(i + 1) + Messages.getString("ChainTask.runEqMsg") + " = "
                                + Integer.toString(rerunCount + 1) + " : " + Messages.getString(this.stepTaskType) + 
				    " : " + this.stepTaskTitle);
			logActivityLog(this.taskType + " - " + this.taskTitle + " - " + Messages.getString("ChainTask.stepEqMsg") + " = " + Integer.toString(i + 1)  + 
				    Messages.getString("ChainTask.runEqMsg") + " = " + Integer.toString(rerunCount + 1) + " : " +
                                    Messages.getString(this.stepTaskType) +" : " + this.stepTaskTitle);
                        // A disabled step is not run; if it is the last step the sequence ends
                        // with 0, otherwise the loop just moves on.
                        if (enableStepCheck.equals("false")){
                            logResponseData("This step has been disabled. Moving to next step in Script.");
                            if (currentTask >= (this.totalTasks - 1)){
                                logResponseData(Messages.getString("ChainTask.lastStepDisMsg"));
                                this.exitCode = 0;
                                return;
                            }
                        }else{
                            VariableUtilities.setDynamicVariable(this.taskTitle+"::CurrentStepTitle", this.stepTaskTitle);
                            // PreviousStepTitle is empty for the first enabled step and is the
                            // last enabled step's title after that.
                            if (this.previousStepTitle == null)
                                VariableUtilities.setDynamicVariable(this.taskTitle+"::PreviousStepTitle", "");
                            else if (i < this.totalTasks)
                                VariableUtilities.setDynamicVariable(this.taskTitle+"::PreviousStepTitle", this.previousStepTitle);	
                            if (i<this.totalTasks)
				this.previousStepTitle = stepTaskTitle;

                            // join waits at most maxWaitTime minutes, e.g. 5 gives 300000 ms;
                            // after a timeout the loop goes on and reads cTask.exitCode as it
                            // stands.
                            RunScriptTask cTask = new RunScriptTask(this,this.emailNotify);
                            cTask.start();
                            try{cTask.join(this.maxWaitTime*1000*60);}catch(Exception e){logResponseData(e.getLocalizedMessage());Log.debug(e);}
			    logResponseData(Messages.getString(this.stepTaskType) + 
				    " : " + this.stepTaskTitle + (Messages.getString("ChainTask.exitCodeEqMsg")) + " = " + cTask.exitCode);
                            // Exit code 102 is reported as an incomplete step but is otherwise
                            // judged like any other code.
                            if (cTask.exitCode == 102){
                                message = Messages.getString("ChainTask.chainTaskNotComplete"); // script step not complete
                                logResponseData(message);
                            }
                            skipCrit = parseSkipCrit(cTask.exitCode);
                            rerun =  parseRerunCrit(cTask.exitCode);
                            // The delay is in minutes, e.g. 1 sleeps 60000 ms, and happens before
                            // the rerun below.
                            if (rerun && (rerunCount < maxRerunCount)){
                                logResponseData((Messages.getString("ChainTask.chainDelayMessage")) + " = " + Integer.toString(this.delayTime));
                                try {Thread.sleep(this.delayTime*60000);} catch (InterruptedException e) {Log.debug(e);logResponseData(e.toString());}
                            }
                            // With maxRerunCount 1, a failing step runs at count 0, is repeated
                            // with count 1, and on a second failure takes the branch that logs the
                            // maximum runs.
                            if (rerun && (rerunCount < maxRerunCount) && rerunCheck.equals("true")){
                                logResponseData((Messages.getString("ChainTask.chainTaskFailedRerun")) + " = " + Integer.toString(this.maxRerunCount));
                                rerun = true;
                                rerunCount++;
                                i--;
                            }else{
                                if (rerun && (rerunCount >= maxRerunCount) && rerunCheck.equals("true")){
                                    logResponseData(Messages.getString("ChainTask.chainTaskFailedMaxRuns"));
                                    rerun = false;
                                    rerunCount = 0;
                                }
                                // The count is cleared so the next step starts with its own
                                // reruns.
                                rerunCount = 0;
                                // An always-stop step ends the sequence, with exitCode set to the
                                // one-based step number, e.g. index 2 gives 3, or to 0 when
                                // stopStepExitCode is false.
                                if (this.exitCheck.equals("true") && !rerun){
                                    logResponseData("Chain always stops at this step");
                                    if (this.stopStepExitCode){
										this.exitCode = this.currentTask + 1; //stop chain step's exitcode
										return;
                                    }else{
										this.exitCode = 0;
										return;
                                    }
				}
				// A skip target equal to the current step, or past the last step, stops the
				// sequence using the same exit code rule.
				if (skipCrit && !rerun && this.skipToStepCheck.equals("true")){
                                    if ((this.skipToStepValue == i) || (this.skipToStepValue >= this.totalTasks)){
					logResponseData("Task exit code met the skip criteria and met the rerun criteria. Skip step greater than total steps in chain. Script stopped.");
					if (this.stopStepExitCode){
                                            this.exitCode = this.currentTask + 1;
                                            return;
					}else{
                                            this.exitCode = 0;
                                            return;
					}
                                    }else{
                                        // A backward skip is allowed and only warned about.
                                        if (this.skipToStepValue<i){
					    String warning = "WARNING! skip step is prior to current step. This may lead to infinite looping in the script. Please ensure that your script can exit the loop under some conditions. You can only stop an infinite loop by shutting down the scheduler engine.";
					    logResponseData(warning);
                                        }
					logResponseData((Messages.getString("ChainTask.chainFailedSkipping")) + Integer.toString(this.skipToStepValue + 1) + 
					    (Messages.getString("ChainTask.totTaskEqMsg")) + " = " + this.totalTasks);
                                        // For a value such as "Load&Cleanup&Report", the jump goes
                                        // to step "Load" (resolved in getStepFromTitle), and
                                        // Cleanup and Report are started without waiting; a
                                        // leading "&" is not treated as a list.
                                        String skipToStepTitles = scriptTaskFileProps.getProperty(stepTaskTitle+skipToStepNumberOrTitleKey);
                                        if (skipToStepTitles.indexOf("&")>0){
                                            StringTokenizer st = new StringTokenizer(skipToStepTitles,"&");
                                            st.nextToken();
                                            while (st.hasMoreTokens()){
                                                String title = st.nextToken();
                                                logResponseData("Script task is running multiple tasks simultaneously: '&' option selected, task title:" + title);
                                                RunTask runTask = new RunTask();
                                                runTask.runTaskNoWait(title);
                                            }
                                        }	
                                        // Minus one because the loop's i++ runs before the next
                                        // step.
                                        i = this.skipToStepValue - 1;
                                        this.rerunCount = 0;
				    }
				}
		
                            }  // if rerun                           
			} // else
                } // for
	} // try
	catch (Exception e){
            Log.debug(e);
            logResponseData(e.toString());
        }
    } // runTasks
/*=============================================
         * Parse Skip Criteria
         *============================================*/
    boolean parseSkipCrit(int EC) {
	try {
            boolean value = false;
            if (this.skipToStepCheck.equals("false"))
                return false; // option not selected
            if (this.skipToStepECBox.equals("=") && (this.skipToStepECValue == EC))
                value = true;
            if (this.skipToStepECBox.equals("!=") && (this.skipToStepECValue != EC))
                value = true;
            if (this.skipToStepECBox.equals(">") && (EC > this.skipToStepECValue))
                value = true;
            if (this.skipToStepECBox.equals("<") && (EC < this.skipToStepECValue))
                value = true;
            return value;
	} 
	catch (Exception e){
            Log.debug(e);
            logResponseData(e.toString());
            return false;
	}
    }
/*=============================================
     * Parse Rerun Criteria
     *============================================*/
    boolean parseRerunCrit(int EC) {
	try {
            boolean value = false;
            if (this.rerunCheck.equals("false"))
                return false; // option not selected
            if (this.rerunECBox.equals("=") && (this.rerunECValue == EC))
                value = true;
            if (this.rerunECBox.equals("!=") && (this.rerunECValue != EC))
                value = true;
            if (this.rerunECBox.equals(">") && (EC > this.rerunECValue))
                value = true;
            if (this.rerunECBox.equals("<") && (EC < this.rerunECValue))
                value = true;
            return value;
	} // try
	catch (Exception e){
            Log.debug(e);
            logResponseData(e.toString());
            return false;
	}  // catch
    } // parseRerunCrit
 /*=========================================================
         * Get Step TaskTitle and TaskType
         *=========================================================*/
    boolean getTaskTitleAndType(int taskNum) {
	try {
            stepTaskTitle = (this.taskTitles.get(taskNum)).toString();
            String stepTaskFile = this.getTaskFilepath(stepTaskTitle);
            if (new File(stepTaskFile).exists()){
                stepTaskType = ReadData.getPar(stepTaskFile,"Task.TASK_TYPE");
                return true;
            }
            else{
            	message = (Messages.getString("ChainTask.chainTaskNotFound")) + " : " + this.stepTaskTitle;
            	logResponseData(message);
            	exitCode = 101;
            	return false;
            }
	}
	catch (Exception e){
            Log.debug(e);
            logResponseData(e.toString());
            return false;
	} // catch
    } // getTaskTitleAndType
 /*=====================================
       * load current task data to enable rerun criteria, skip criteria & termination criteria
       *====================================*/
   void loadCurrentTaskData(int task) {
	try {
                this.enableStepCheck = scriptTaskFileProps.getProperty(this.stepTaskTitle+stepEnabledKey, "true").trim();
                this.maxWaitTime = Integer.parseInt(scriptTaskFileProps.getProperty(this.stepTaskTitle+terminateTimeKey, "5"));
                this.skipToStepCheck = scriptTaskFileProps.getProperty(this.stepTaskTitle+skipToStepKey, "false");		// skip to step
                this.skipToStepECBox = scriptTaskFileProps.getProperty(this.stepTaskTitle+skipToStepExitCodeCriteriaKey, "=");	// skip ec criteria
                this.skipToStepECValue = Integer.parseInt(scriptTaskFileProps.getProperty(this.stepTaskTitle+skipToStepExitCodeValueKey, "0")); // skip ec value
		try {
                    // A non-numeric target, such as a title or an "&" list, makes parseInt fail,
                    // so the catch resolves it by title instead.
                    this.skipToStepValue =
                       Integer.parseInt(scriptTaskFileProps.getProperty(this.stepTaskTitle+skipToStepNumberOrTitleKey, "100")) - 1;
                } // try  
		catch (Exception e) {this.skipToStepValue = getStepFromTitle(scriptTaskFileProps.getProperty(this.stepTaskTitle+skipToStepNumberOrTitleKey, "100"));}
		this.rerunCheck = scriptTaskFileProps.getProperty(this.stepTaskTitle+rerunStepKey, "false");	// rerun step
                this.rerunECBox = scriptTaskFileProps.getProperty(this.stepTaskTitle+rerunExitCodeCriteriaKey, "=");		// rerun ec criteria
                this.rerunECValue = Integer.parseInt(scriptTaskFileProps.getProperty(this.stepTaskTitle+rerunExitCodeValueKey, "0"));	    // rerun ec value
                this.maxRerunCount = Integer.parseInt(scriptTaskFileProps.getProperty(this.stepTaskTitle+numberOfRerunsKey, "1"));
                this.delayTime = Integer.parseInt(scriptTaskFileProps.getProperty(this.stepTaskTitle+delayBetweenRerunsKey, "1"));
                this.exitCheck = scriptTaskFileProps.getProperty(this.stepTaskTitle+alwaysStopScriptAtThisStepKey,"false").trim();
         }catch (Exception e){
            Log.debug(e);
            logResponseData(e.toString());
	}
   }
/*==================================================
         * Get Step from Title
         *==================================================*/
    int getStepFromTitle(String taskTitle) {
	int step = 1000;
        // Only the text before the first "&" names the target step.
        if (taskTitle.indexOf("&")>0){
            StringTokenizer st = new StringTokenizer(taskTitle,"&");
            taskTitle = st.nextToken();
        }
	for (int i=0; i<totalTasks; i++) {
            if ((this.taskTitles.get(i)).toString().equals(taskTitle))
                step = i;
        }
	if (step == 1000){
            logResponseData((Messages.getString("ChainTask.skipTaskNotFndMsg")) + " = " + taskTitle);
            if (this.skipToStepCheck.equals("true"))
		logResponseData(Messages.getString("ChainTask.skipAllTasksMsg"));
	}
	return step;
    }
    /**
     * Matches the file name exactly against the title; the first listed match wins, and an
     * unmatched title gives an empty path.
     */
    public String getTaskFilepath(String taskTitle ){
    	try{
    		for (int i=0; i<=tasksFileList.size()-1; i++){
                    String name = tasksFileList.get(i).getName();
                    if (name.equals(taskTitle )){
                    	return tasksFileList.get(i).getPath();
                    }
                }
    		return "";
    	}catch (Exception e){
    		Log.debug(e);
    		return "";
    	}
    }	
	/**
	 * RecursiveList lists the files under the tasks folder, and that list is what getTaskFilepath
	 * searches.
	 */
	private void loadTaskFileList(){
		File dir = new File(Paths.TASKS_FOLDER);
		RecursiveList rl = new RecursiveList();
		rl.listFiles(dir);
		tasksFileList = rl.getFileList();
	}

    public String getTaskTitle(){
	return this.taskTitle;
    }
    public String getTaskType(){
	return this.taskType;
    }
    public String getStepTaskTitle(){
	return this.stepTaskTitle;
    }
    public String getStepTaskType(){
	return this.stepTaskType;
    }
    /**
     * Zero-based index of the step being run.
     */
    public int getCurrentStep(){
	return this.currentTask;
    }
}
