/*
 * Runs one step of a task sequence on its own thread. It reads the current step from the
 * TaskSequenceTask, publishes it as dynamic variables, launches the step's task file and, if
 * asked, sends an email with the result. The step's return code is left in exitCode, and any
 * exception is written to the sequence's own log instead of propagating.
 */
package com.galbelor.engine.mods.tasksequence;

import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

class RunScriptTask extends Thread {
    /**
     * Stays 102 when an exception stops run before launchTask returns.
     */
    int exitCode;
    boolean emailNotify;
    TaskSequenceTask scriptTaskInstance;
        
    RunScriptTask(TaskSequenceTask taskInstance, boolean emailNotify) {
        this.scriptTaskInstance = taskInstance;
        this.emailNotify = emailNotify;
    }   
        
    public void run() {
        this.exitCode = 102;
        try{  
            // The step title and type are stored twice, under the sequence's task type and under
            // its title, so either prefix reads them.
            VariableUtilities.setDynamicVariable((this.scriptTaskInstance.getTaskType() + "::" + "LastRunStepTitle"),
                                                    this.scriptTaskInstance.getStepTaskTitle());
            VariableUtilities.setDynamicVariable((this.scriptTaskInstance.getTaskType() + "::" + "LastRunStepType"),
                                                    this.scriptTaskInstance.getStepTaskType());
            VariableUtilities.setDynamicVariable((this.scriptTaskInstance.getTaskTitle() + "::" + "LastRunStepTitle"), 
                                        this.scriptTaskInstance.getStepTaskTitle());
            VariableUtilities.setDynamicVariable((this.scriptTaskInstance.getTaskTitle() + "::" + "LastRunStepType"), 
                                        this.scriptTaskInstance.getStepTaskType());
            // getCurrentStep is zero-based; adding one makes the first step show as 1.
            // CurrentStepNumber and LastStepNumberRun get the same value.
            VariableUtilities.setDynamicVariable((this.scriptTaskInstance.getTaskTitle() + "::" + "CurrentStepNumber"), 
                                                    Integer.toString(this.scriptTaskInstance.getCurrentStep() + 1));
            VariableUtilities.setDynamicVariable((this.scriptTaskInstance.getTaskTitle() + "::" + "LastStepNumberRun"), 
                                                    Integer.toString(this.scriptTaskInstance.getCurrentStep() + 1));
            String taskPath = this.scriptTaskInstance.getTaskFilepath(this.scriptTaskInstance.getStepTaskTitle());
            // Runs the step through a new Task instance, using the file path looked up from the
            // step title; its return code becomes exitCode.
            this.exitCode = new Task().launchTask(
                                                    taskPath,  
                                                    this.scriptTaskInstance.getStepTaskType(), 
                                                    this.scriptTaskInstance.getStepTaskTitle()
                                                  );
            // Email goes out only when launchTask returned normally, carrying the step type, title
            // and exit code.
            if(this.emailNotify) {
                EmailNotifyCode.emailNotify(
                                                this.scriptTaskInstance.getStepTaskType(), 
                                                this.scriptTaskInstance.getStepTaskTitle(), 
                                                this.exitCode
                                           );
            }
        } catch(Exception e) {
            Log.debug(e);
            this.scriptTaskInstance.logResponseData(e.toString());
        }
    }
}
