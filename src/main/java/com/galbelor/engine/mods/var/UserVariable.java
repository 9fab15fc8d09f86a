package com.galbelor.engine.mods.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

/** The Automize user variables, stored in the user variables properties file
 * so that they persist between executions.
 * Also configurable by static methods of this class.
 */
public class UserVariable {

	public UserVariable () {
		
	}
			
	/** Command line entry point: 'set name value...' stores a user variable,
	 *  'get name [file]' prints a variable value and exits with it as the exit code.
	 * @param args  the action ('set' or 'get') followed by its arguments
	 */
	public static void main(String[] args) {
		try {
			// A missing action throws ArrayIndexOutOfBoundsException, which the catch below only
			// logs, so the program ends without an exit code.
			if (args[0].equals("set")) {
				String name = args [1];
				String value = args[2];
				int len = args.length;
				// Arguments after the name are joined with single spaces, so "set x a b" stores "a
				// b"; runs of spaces in the shell input are not kept.
				if (len > 3) {
					for (int i = 3; i < len; i++) {
						value = value + " " + args[i];
					}
				}
				setUserVariable(name, value);
			} else if (args[0].equals("get")) {
				int exitCode = getVariable(args);
				// The process exit code carries the value, so only numbers that fit the platform's
				// exit status range come through unchanged.
				System.exit(exitCode);
			} else {
				Log.log (Log.out, "first commandline parameter should be 'set' or 'get'");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		
	}
	
	/** Print the value of a user or Java variable, and optionally write it to a file
	 * @param args  args[1] is the variable name, args[2] (optional) the file to write the value to
	 * @return an integer - the value of the variable if it is a number  
	 * or else the special value -1001.  If an exception occurs during this method returns 1000.
	 */
	public static int  getVariable(String[] args) {
		int exitCode = 0;
		try {
			String value = GetVariables.getUserOrJavaVariableValue(args[1]);
			System.out.println(value);
			if (args.length > 2) {
				File file = new File(args[2]);
				// Any existing file is replaced rather than appended to, so the file holds only
				// the latest value.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
				bw.write(value);
				bw.close();
			}
			try {
				// A value of "42" gives exit code 42; a non-numeric or null value gives -1001, and
				// a failure while reading or writing gives 1000, so callers cannot tell those
				// codes from stored numbers of the same value.
				exitCode = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				exitCode = -1001;
			}
		} catch (Exception e) {
			Log.debug(e);
			exitCode = 1000; 
		}
		return exitCode;
	}
	
	
	/**
	 * Set the value of a property in the user variables file and save the file
	 * @param key  property key string
	 * @param value  string value to set
	 */
	public static synchronized void setUserVariable(String key, String value) {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			props.setProperty(key, value);
			UtilityMethods.saveProperties(props, Paths.USER_VARIABLES_FILEPATH, "UserVariables");
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
}
