/*
 * Command-line tool that sets one numbered parameter of a saved task, found by its title. It
 * writes the change through WriteData and reports it to the log and standard output. It exits with
 * 0 on success and 1 on bad usage, an unknown task or any exception.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

public class SetParameter {

	public static void main(String[] args) {

		try{
			// With fewer than three arguments it prints usage and exits with 1.
			if (args.length < 3){
				Log.log(Log.out,"usage = java SetParameter taskTitle parameter_number parameter_value");
				System.exit(1);
			}

			String taskTitle = args[0];
			String parameter = args[1];
			String value = args[2];
			
			// Extra arguments are joined with single spaces: "Backup 2 My Files" gives the value
			// "My Files".
			if (args.length>3)
				for (int i=3; i<args.length;i++)
					value += " " + args[i];

			String taskFilePath = ReadData.getTaskFilepath(taskTitle);

			// An empty path means no task has that title.
			if (taskFilePath.equals("")){
				String msg = Messages.getString("SetParameter.taskNotExistMsg")+ taskTitle;
				Log.log(Log.out, msg);
				System.out.println(msg);
				System.exit(1);
			}

			// The number is an index into Task.PARAMETERS; a non-numeric or out-of-range value
			// throws and the catch exits with 1.
			int par = Integer.parseInt(parameter);

			String parnum = Task.PARAMETERS[par];

			WriteData.writeTaskParameter(taskTitle, parnum, value);

			String msg = Messages.getString("SetParameter.taskParSetMsg")+ Messages.getString("SetParameter.taskTitleMsg")+ " = " + 
			                taskTitle + Messages.getString("SetParameter.parMsg")+ " = "+parameter
							+Messages.getString("SetParameter.newValMsg")+" = " + value;

			Log.log(Log.out, msg);
			System.out.println(msg);
			System.exit(0);
		}catch(Exception e){
			System.out.println(e.getLocalizedMessage());
			Log.debug(e);
			System.exit(1);
		}
	}
}
