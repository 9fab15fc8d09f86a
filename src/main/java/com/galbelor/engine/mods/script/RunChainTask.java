/*
 * Runs a single chain step on its own thread so that ChainTask can bound the wait with join. It
 * reads the step's type and title from the ChainTask fields that isValidTask set, publishes them
 * as dynamic variables under both the chain type and the chain title, launches the task, and
 * leaves the result in exitCode.
 */
package com.galbelor.engine.mods.script;

import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.email.EmailNotifyCode;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

class RunChainTask extends Thread {
	int exitCode;
	boolean emailNotify;
	ChainTask chainTaskInstance;

	RunChainTask(ChainTask chainTaskInstance, boolean emailNotify) {
		this.chainTaskInstance = chainTaskInstance;
		this.emailNotify = emailNotify;
	}

	public void run() {
		// 102 stays in place if join times out before launchTask returns, or if an exception
		// occurs before it returns; ChainTask reports 102 as a step that did not complete.
		exitCode = 102;
		// run the chained task
		try {
			// Set current task variables
			VariableUtilities.setDynamicVariable(
					chainTaskInstance.taskType + "::LastRunStepTitle",
					chainTaskInstance.chainTaskTitle);
			VariableUtilities.setDynamicVariable(
					chainTaskInstance.taskType + "::LastRunStepType",
					chainTaskInstance.chainTaskType);

			VariableUtilities.setDynamicVariable(
					(chainTaskInstance.taskTitle + "::LastRunStepTitle"),
					chainTaskInstance.chainTaskTitle);
			VariableUtilities.setDynamicVariable(
					(chainTaskInstance.taskTitle + "::LastRunStepType"),
					chainTaskInstance.chainTaskType);

			String taskPath = ReadData
					.getTaskFilepath(chainTaskInstance.chainTaskTitle);
			exitCode = new Task().launchTask(taskPath,
					chainTaskInstance.chainTaskType,
					chainTaskInstance.chainTaskTitle);

			if (emailNotify) {
				EmailNotifyCode
						.emailNotify(chainTaskInstance.chainTaskType,
								chainTaskInstance.chainTaskTitle, exitCode);
			}
		} catch (Exception e) {
			Log.debug(e);
			chainTaskInstance.logResponseData(e.toString());
		}
	}
}
