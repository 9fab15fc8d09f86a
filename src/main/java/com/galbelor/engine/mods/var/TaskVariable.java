/*
 * Runs as a command-line tool: "set" stores a task variable through
 * VariableUtilities.setDynamicVariable, and "get" prints one from GetVariables and ends the
 * process with it as the exit code. Any exception, including too few arguments, is only logged.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**************************************
 * TaskVariable Class
 *
 * Command line entry point to set or get task variables
 *
 *
 ****************************************/
public class TaskVariable
	{
	public static void main(String []args)
		{
		try
			{
			if( args[0].equals( "set" ))
				{
				String name = args[1];
				String value = args[2];
				int len = args.length;
				if (len > 3)
					{
					// Words after the value are joined with single spaces, so "set T::x a b"
					// stores "a b".
					for (int i =3; i < len; i++)
						{
						value += " " + args[i];
						}
					}
				VariableUtilities.setDynamicVariable( name, value );
				}
			else if( args[0].equals( "get" ))
				{
				int exitCode = getVariable(args);
				System.exit(exitCode);
				}
			else
				{
				Log.log(Log.out, "ERROR:  First commandline parameter should be set or get");
				}

			}
		catch( Exception e )
			{
			Log.debug( e );
			}
		
		}// end main
		
	public static int getVariable(String[] args )
		{
		int exitCode = 0;
		try
			{
			String value = GetVariables.getTaskVariableValue(args[1]);
			System.out.println(value);
			if (args.length > 2)
				{
				// An optional third argument names a file that is replaced with the value.
				File file = new File(args[2]);
				if (file.exists())
					{
					file.delete();
					}
				file.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
				bw.write(value);
				bw.close();
				}
			
			try
				{
				// A value of "42" exits with 42; a non-numeric value gives -1001, and an earlier
				// exception leaves 0.
				exitCode = Integer.parseInt(value);
				}
			catch (NumberFormatException nfe)
				{
				exitCode = -1001;
				}
			
			}
		catch( Exception e )
			{
			Log.debug( e );
			}

		return exitCode;
		
		}// getVariable

	}
