/*
 * Runs one step of a task sequence on its own thread: it publishes the step's title and type as
 * dynamic variables under both the sequence's type and title, launches the step's task file, keeps
 * the exit code, and optionally emails the result.
 */
package com.galbelor.engine.mods.script;

import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

class RunScriptTask extends Thread{
	int exitCode;
	boolean emailNotify;
	
	TaskSequenceTask scriptTaskInstance;
	
	RunScriptTask(TaskSequenceTask chainTaskInstance, boolean emailNotify) {
		scriptTaskInstance = chainTaskInstance;
		this.emailNotify = emailNotify;
	}

	public void run(){
		// Preset so that exitCode stays 102 if anything below throws before the launch returns.
		exitCode = 102;
		try {
			// write dynamic vars to allow user to retrieve type and title of the running step, keyed by task type and task title
			VariableUtilities.setDynamicVariable(scriptTaskInstance.getTaskType()+"::LastRunStepTitle", scriptTaskInstance.getStepTaskTitle());
			VariableUtilities.setDynamicVariable(scriptTaskInstance.getTaskType()+"::LastRunStepType", scriptTaskInstance.getStepTaskType());
			VariableUtilities.setDynamicVariable(scriptTaskInstance.getTaskTitle()+"::LastRunStepTitle", scriptTaskInstance.getStepTaskTitle());
			VariableUtilities.setDynamicVariable(scriptTaskInstance.getTaskTitle()+"::LastRunStepType", scriptTaskInstance.getStepTaskType());

			// launch selected task
			String taskPath = ReadData.getTaskFilepath(scriptTaskInstance.getStepTaskTitle());
			exitCode = new Task().launchTask(taskPath, scriptTaskInstance.getStepTaskType(), scriptTaskInstance.getStepTaskTitle());
			// Reached only when the launch returned normally, so a thrown exception sends no
			// email.
			if (emailNotify) {
				EmailNotifyCode.emailNotify(scriptTaskInstance.getStepTaskType(), scriptTaskInstance.getStepTaskTitle(), exitCode);
			}

		} catch (Exception e) {
			Log.debug(e);
			// Besides the debug log, the exception text is kept on the sequence task's response
			// data.
			scriptTaskInstance.logResponseData(e.toString());
		}
	}

}
