/*
 * Decides whether a task type may be used under the program name returned by Programs.getProgram.
 * Each of the four arrays is a deny list tied to one program name. isValidTaskType returns false
 * only when that program is active and the type is in its list, and true otherwise, including for
 * unknown names and after any exception.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

public class ValidTaskTypes
{
	/**
	 * Types refused for the first program checked; jasftp is this list without SSH2 and the three
	 * SFTP types, while autokrypt and jaback both add FTP and FTP_COMMAND and hold identical
	 * entries.
	 */
	private static final String [] ableftp = 
		{TaskTypes.ALARM, TaskTypes.COMMAND, TaskTypes.DATABASE_SELECT,
		TaskTypes.DIRECTORY_CHANGE, TaskTypes.EMAIL_BULK, TaskTypes.EMAIL_CHECK, TaskTypes.EMAIL,
		TaskTypes.KEY_STROKES, TaskTypes.LOG_MONITOR, 
		TaskTypes.MACLAUNCH, TaskTypes.MACRO, TaskTypes.MESSAGE, TaskTypes.ACCESS, TaskTypes.EXCEL, TaskTypes.POWERPOINT, TaskTypes.WORD,
		TaskTypes.OPEN_DOCUMENTS, TaskTypes.PING, TaskTypes.PRINT, TaskTypes.SFTP, TaskTypes.SFTP_MONITOR, TaskTypes.SFTP_SYNCHRONIZE, 
		TaskTypes.SSH2, TaskTypes.TELNET, TaskTypes.TELNET_ADVANCED, TaskTypes.TEXT_SEARCH,
		TaskTypes.URL_MONITOR, TaskTypes.WAKE_UP, TaskTypes.WINCOMMAND
		};

	private static final String [] jasftp = 
		{TaskTypes.ALARM, TaskTypes.COMMAND, TaskTypes.DATABASE_SELECT,
		TaskTypes.DIRECTORY_CHANGE, TaskTypes.EMAIL_BULK, TaskTypes.EMAIL_CHECK, TaskTypes.EMAIL,
		TaskTypes.KEY_STROKES, TaskTypes.LOG_MONITOR, 
		TaskTypes.MACLAUNCH, TaskTypes.MACRO, TaskTypes.MESSAGE, 
		TaskTypes.ACCESS, TaskTypes.EXCEL, TaskTypes.POWERPOINT, TaskTypes.WORD,
		TaskTypes.OPEN_DOCUMENTS, TaskTypes.PING, TaskTypes.PRINT, 
		TaskTypes.TELNET, TaskTypes.TELNET_ADVANCED, TaskTypes.TEXT_SEARCH,
		TaskTypes.URL_MONITOR, TaskTypes.WAKE_UP, TaskTypes.WINCOMMAND
		};

	private static final String [] autokrypt = 
		{TaskTypes.ALARM, TaskTypes.COMMAND, TaskTypes.DATABASE_SELECT,
		TaskTypes.DIRECTORY_CHANGE, TaskTypes.EMAIL_BULK, TaskTypes.EMAIL_CHECK, 
		TaskTypes.EMAIL, TaskTypes.FTP_COMMAND, TaskTypes.FTP,
		TaskTypes.KEY_STROKES, TaskTypes.LOG_MONITOR, TaskTypes.MACLAUNCH, TaskTypes.MACRO, TaskTypes.MESSAGE, 
		TaskTypes.ACCESS, TaskTypes.EXCEL, TaskTypes.POWERPOINT, TaskTypes.WORD,
		TaskTypes.OPEN_DOCUMENTS, TaskTypes.PING, TaskTypes.PRINT, 
		TaskTypes.SFTP, TaskTypes.SFTP_MONITOR, TaskTypes.SFTP_SYNCHRONIZE, 
		TaskTypes.SSH2, TaskTypes.TELNET, TaskTypes.TELNET_ADVANCED, TaskTypes.TEXT_SEARCH,
		TaskTypes.URL_MONITOR, TaskTypes.WAKE_UP, TaskTypes.WINCOMMAND
		};

	private static final String [] jaback = 
		{TaskTypes.ALARM, TaskTypes.COMMAND, TaskTypes.DATABASE_SELECT,
		TaskTypes.DIRECTORY_CHANGE, TaskTypes.EMAIL_BULK, TaskTypes.EMAIL_CHECK, 
		TaskTypes.EMAIL, 
		TaskTypes.FTP_COMMAND, TaskTypes.FTP,
		TaskTypes.KEY_STROKES, TaskTypes.LOG_MONITOR, TaskTypes.MACLAUNCH, TaskTypes.MACRO, TaskTypes.MESSAGE, 
		TaskTypes.ACCESS, TaskTypes.EXCEL, TaskTypes.POWERPOINT, TaskTypes.WORD,
		TaskTypes.OPEN_DOCUMENTS, TaskTypes.PING, TaskTypes.PRINT, 
		TaskTypes.SFTP, TaskTypes.SFTP_MONITOR, TaskTypes.SFTP_SYNCHRONIZE, 
		TaskTypes.SSH2, TaskTypes.TELNET, TaskTypes.TELNET_ADVANCED, TaskTypes.TEXT_SEARCH,
		TaskTypes.URL_MONITOR, TaskTypes.WAKE_UP, TaskTypes.WINCOMMAND
		};

	/**
	 * Example: TaskTypes.FTP gives false when the active program selects autokrypt or jaback, but
	 * true for ableftp or jasftp, since only the first two lists contain it; TaskTypes.ZIP is in
	 * no list and always gives true.
	 */
	public static boolean isValidTaskType(String type)
	{
		try
		{
			// The null check comes first so the equals calls after it are never made on a null
			// program name.
			if (Programs.getProgram() == null) return true;
			if (Programs.getProgram().equals("")) return true;
			if (Programs.getProgram().equals("Automize")) return true;
			
			// A match returns false at once; otherwise control falls through the remaining program
			// tests, none of which can match, to the final return true.
			if (Programs.getProgram().equals("AbleFtp"))
			{
				for (int i=0; i<ableftp.length; i++)
					if (type.equals(ableftp[i])) return false;
			}
			if (Programs.getProgram().equals("JaSFtp"))
			{
				for (int i=0; i<jasftp.length; i++)
					if (type.equals(jasftp[i])) return false;
			}
			if (Programs.getProgram().equals("AutoKrypt"))
			{
				for (int i=0; i<autokrypt.length; i++)
					if (type.equals(autokrypt[i])) return false;
			} 
			if (Programs.getProgram().equals("JaBack"))
			{
				for (int i=0; i<jaback.length; i++)
					if (type.equals(jaback[i])) return false;
				return true;
			}
		}
		catch (Exception e) { Log.debug(e); }
		// Reached for unknown program names, unmatched types and any caught exception, such as a
		// null type under one of the four programs, so every failure allows the type.
		return true;
	}
}
