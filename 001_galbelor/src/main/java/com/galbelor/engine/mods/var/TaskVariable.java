/*
 * Command-line entry for task variables. "set NAME VALUE..." stores a value through
 * VariableUtilities. "get NAME [FILE]" prints the stored value, optionally writes it to FILE, and
 * exits with that value as the process status.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class TaskVariable {
	
	public static void main(String[] args) {
		try  {
			if (args[0].equals("set")) {
				String name = args[1];
				String value = args[2];
				int len = args.length;
				// The words after the name are joined with single spaces, so an unquoted
				// multi-word value is kept whole.
				if (len > 3){
					for (int i = 3; i < len; i++) {
						value += " " + args[i];
					}
				}
				VariableUtilities.setDynamicVariable(name, value);
			} else if (args[0].equals("get")) {
				int exitCode = getVariable(args);
				System.exit(exitCode);
			} else {
				Log.log(Log.out, MessagesGui.getString("TaskVariable.firstParMsg"));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	public static int getVariable(String[] args) {
		int exitCode = 0;
		try {
			String value = GetVariables.getTaskVariableValue(args[1]);
			System.out.println(value);
			
			if (args.length > 2) {
				File file = new File(args[2]);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
				bw.write(value);
				bw.close();
			}
			
			try {
				// A non-numeric value gives the exit code -1001; if an earlier step throws, the
				// code stays 0.
				exitCode = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				exitCode = -1001;
			}
			
		} catch (Exception e) {
			Log.debug(e);
		}
		return exitCode;
	}
	

}
