package com.galbelor.engine.mods.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***********************************************
* VariableUtilities
*
*****************************************/
public class VariableUtilities
	{

	/**
	 * loadVariablesList - load Variables into a list
	 */
	public static ArrayList<String> loadVariablesList()
		{
		/****************************************************************
		 *
		 * Build the list of variables
		 *
		 */
		
		ArrayList<String> al = new ArrayList<String>();
		// Lists are kept apart so each group is sorted separately. The final order is predefined,
		// then user, then Java system properties, then task variables.
		ArrayList<String> userAl = new ArrayList<String>();
		ArrayList<String> javaAl = new ArrayList<String>();
		ArrayList<String> taskAl = new ArrayList<String>();
		
		try
			{
			
			/****************************************************************
			 *
 			 * Write out the predefined dynamic variables
 			 *
			 */

			for( int i=0; i< GetVariables.automizeVariables.length; i++ )
				{
				al.add( GetVariables.automizeVariables[ i ]);
				}
			
			/****************************************************************
			 *
 			 * Get the user variables
 			 *
			 */
			Properties props = UtilityMethods.loadProperties( Paths.USER_VARIABLES_FILEPATH );
			Enumeration<?> enumer = props.propertyNames();
			while( enumer.hasMoreElements())
				{
				String key = (String) enumer.nextElement();
				userAl.add( key );
				}
			Collections.sort( userAl );

			/****************************************************************
			 *
 			 * Get the Java variables
 			 *
			 */
			
			props = System.getProperties();
			enumer = props.propertyNames();
			while( enumer.hasMoreElements())
				{
				String key = (String) enumer.nextElement();
				javaAl.add( key );
				}
			
			Collections.sort( javaAl );

			/****************************************************************
			 *
			 * Get the task variables
			 *
			 */
			
			File file = new File( Paths.VARIABLES_FOLDER );
			String filename = null;
			// list() returns null if the folder is missing. The resulting exception is caught
			// below, and the partly built list is still returned.
			String names[] = file.list();
			Properties tempProps;
			for( int i=0; i< names.length; i++ )
				{
				/***************************************
				 * Don't include temp array vars
				 */
				if( names[ i ].startsWith( "ARRAY--") )
					{
					continue;
					}

				filename = Paths.VARIABLES_FOLDER + File.separator + names[ i ];
				tempProps = UtilityMethods.loadProperties( filename );
				if( tempProps == null )
					continue;
				enumer = tempProps.propertyNames();
				while( enumer.hasMoreElements())
					{
					String key = (String) enumer.nextElement();
					taskAl.add( key );
					}
				}
				
			Collections.sort( taskAl );

			al.addAll( userAl );
			al.addAll( javaAl );
			al.addAll( taskAl );
			
			}
		catch( Exception e )
			{
			Log.debug( e );
			}
		
		return al;
		}

	/**
	 * Instance-level lock only. It does not serialize calls that go directly through the static
	 * setDynamicVariable.
	 */
	public synchronized boolean setSyncDynamicVariable( String key, String value )
		{
		return setDynamicVariable( key, value );
		}
	
	/**
	 * setDynamicVariable
 	 *
	 *
 	 * Set a key / value pair
	 *
	 *
	 *
	 *
	 ***********************************************************************/
	public static boolean setDynamicVariable( String key, String value )
		{
		// The text before the first "::" names the task, and that task's file in the variables
		// folder holds the whole key. For example, "Job1::count" is stored in file Job1 under key
		// "Job1::count". Tokenizing happens before the null check below.
		ArrayList al = UtilityMethods.getTokens( key, "::" );
		String taskTitle = al.get( 0 ).toString();
		
		String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
		
		try
			{
			if( value == null )
				{
				Log.log(Log.debug, "Null value.  Failed to set dynamic variable for: " + key );
				return false;
				}
			
			if( key == null )
				{
				Log.log(Log.debug, "Null key.  Failed to set dynamic variable");
				return false;
				}

			Properties props = UtilityMethods.loadProperties( variableFile );

			if( props != null )
				{
				props.put( key, value );
				UtilityMethods.saveProperties( props, variableFile, "TaskVariables" );
				}
			else
				{
				// When the task file cannot be loaded, it is copied to the user's home directory
				// with a name suffix from AppendFilenameCode. It is then overwritten with a new
				// set that holds only the value being set in this call.
				String archivePath = System.getProperty("user.home") + File.separator + taskTitle;
				archivePath = AppendFilenameCode.appendToFilename(archivePath, "AppendFilenameCode.APPEND_DATE_TIME");

				if( new CopyFile().copyFile( variableFile, archivePath, null ))
					{
					String msg = "Failed to read the task variable file.  File has been archived to: " + archivePath;
					Log.log(Log.debug, msg ); 
					
					}
				else
					{
					String msg = "Failed to read the task variable file: " + variableFile;
					Log.log(Log.debug, msg );
					}

				//************************************************
				// Save back a new variable properties file holding only this value
				//
				props = new Properties();
				props.put( key, value );
				if( UtilityMethods.saveProperties( props, variableFile, "TaskVariables" ))
					{
					String msg = "Deleted corrupted task variable file: " + variableFile;
					Log.log(Log.debug, msg );
					}

				}
			// True is returned also when the file was reset; the new file holds the value.
			return true;
			}// end try
		catch( Exception e )
			{
			Log.debug( e );
			}
		
		return false;
		}
	

	/**
	 * deleteVariable
 	 *
	 *
 	 * delete a key / value pair
	 *
	 *
	 *
	 *
	 ***********************************************************************/
	public static void deleteVariable( String var )
		{
		// A name with fewer than two tokens is ignored silently.
		ArrayList al = UtilityMethods.getTokens( var, "::" );
		if( al.size() < 2 )
			return;
		String taskTitle = al.get( 0 ).toString();
		// The full "task::name" string is removed as the key, matching setDynamicVariable, which
		// stores the full "task::name" string as the key.
		String key = var;
		
		if( key == null )
			{
			Log.log(Log.debug, "Null key.  Failed to delete dynamic variable");
			return;
			}

		String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
		
		try
			{
			Properties props = UtilityMethods.loadProperties( variableFile );
			
			if( props != null )
				{
				props.remove( key );
				UtilityMethods.saveProperties( props, variableFile, "TaskVariables" );
				}
			}// end try
		catch( Exception e )
			{
			Log.debug( e );
			}
		
		}/* deleteVariable */


	
	/**
	 * outputFilenamePartVariables - creates variables for filename parts A and B and for the name without extension
 	 *
	 *
 	 * @param variableName is the name of the original variable to parse
	 *
	 *
	 *
	 ***********************************************************************/
	public void outputFilenamePartVariables(String variableName)
		{
		String variableValue = GetVariables.getValue(variableName);
		// An empty value produces no derived variables, so old _partA, _partB and _NoExtension
		// values stay as they were.
		if (variableValue.length() == 0)
			{
			return;
			}

		// Output the alphanumeric portions of the filename
		Pattern p = Pattern.compile("[A-Za-z0-9]{1,}");
		Matcher m = p.matcher(variableValue);
		int group = 0;
		String key = null;
		while (m.find())
			{
			group++;
			key = variableName + "_partA" + Integer.toString(group);
			setDynamicVariable(key, m.group());
			}

		// Output the alphabetic and numeric portions of the filename separately
		p = Pattern.compile("[A-Za-z]{1,}|[0-9]{1,}");
		m = p.matcher(variableValue);
		group = 0;
		while (m.find())
			{
			group++;
			key = variableName + "_partB" + Integer.toString(group);
			setDynamicVariable(key, m.group());
			}

		// Output the filename without the extension
		int extIndex = variableValue.lastIndexOf(".");
		if (extIndex > -1)
			{
			setDynamicVariable(variableName + "_NoExtension", variableValue.substring(0, extIndex));
			}
		else
			{
			setDynamicVariable(variableName + "_NoExtension", variableValue);
			}

		}
	}
