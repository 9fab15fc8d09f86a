/*
 * Decides whether a task type key may be used under the current program and edition by checking it
 * against a fixed deny list for each program. isValidTaskType reads Programs.getProgram, and for
 * Automize also Programs.getEdition, then scans the matching array with exact, case-sensitive
 * equality. A key is refused only when a listed program's array contains it; unknown programs,
 * editions without a list and any failure during the check all come out as allowed.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

/**
 * Limit task types that are accessible based on program and edition.
 * 
 */
public class ValidTaskTypes {
	// disallowed task types for Automize, Standard
	private static final String[] automize_standard_disallowed = new String[] {
			"TaskTypes.SFTP",
			"TaskTypes.SFTP_MONITOR",
			"TaskTypes.SFTP_SYNCHRONIZE",
			"TaskTypes.SSH2",
			"TaskTypes.XML_LOOP",
			"TaskTypes.XML_MONITOR",
			"TaskTypes.XML_VALIDATE",
			"TaskTypes.XML_TO_CSV",
			"TaskTypes.XML_FROM_CSV",
			"TaskTypes.ENCRYPT",
			"TaskTypes.DECRYPT",
			"TaskTypes.SCRIPT"
			};
	/**
	 * Deny list for AbleFtp; it differs from the JaSFtp list only by also refusing the SFTP family
	 * and SSH2, and neither list has FTP or FTP_COMMAND, so plain FTP stays allowed in both.
	 */
	private static final String[] ableftp_disallowed =  new String[] {
				"TaskTypes.ALARM",
				"TaskTypes.COMMAND",
				"TaskTypes.DATABASE_SELECT", 
				"TaskTypes.EMAIL_BULK", 
				"TaskTypes.EMAIL_CHECK",
				"TaskTypes.EMAIL",
				"TaskTypes.KEY_STROKES",
				"TaskTypes.LOG_MONITOR",
				"TaskTypes.MACLAUNCH",
				"TaskTypes.MACRO",
				"TaskTypes.MESSAGE",
				"TaskTypes.ACCESS",
				"TaskTypes.EXCEL",
				"TaskTypes.POWERPOINT",
				"TaskTypes.WORD",
				"TaskTypes.OPEN_DOCUMENTS", 
				"TaskTypes.PING",
				"TaskTypes.PRINT",
				"TaskTypes.SFTP", 
				"TaskTypes.SFTP_MONITOR", 
				"TaskTypes.SFTP_SYNCHRONIZE",
				"TaskTypes.SSH2",
				
				"TaskTypes.TELNET", 
				"TaskTypes.TELNET_ADVANCED",
				"TaskTypes.TEXT_SEARCH",
				"TaskTypes.URL_MONITOR",
				"TaskTypes.WAKE_UP",
				"TaskTypes.WINCOMMAND",
				"TaskTypes.XML_LOOP",
				"TaskTypes.XML_MONITOR",
				"TaskTypes.XML_VALIDATE",
				"TaskTypes.XML_TO_CSV",
				"TaskTypes.XML_FROM_CSV",
				"TaskTypes.ENCRYPT",
				"TaskTypes.DECRYPT",
				
				"TaskTypes.SCRIPT"
	};
	/**
	 * Deny list for JaSFtp: the AbleFtp entries minus SFTP, SFTP_MONITOR, SFTP_SYNCHRONIZE and
	 * SSH2, which therefore pass.
	 */
	private static final String[] jasftp_disallowed = new String[]{
		"TaskTypes.ALARM",
		"TaskTypes.COMMAND",
		"TaskTypes.DATABASE_SELECT", 
		"TaskTypes.EMAIL_BULK", 
		"TaskTypes.EMAIL_CHECK",
		"TaskTypes.EMAIL",
		"TaskTypes.KEY_STROKES",
		"TaskTypes.LOG_MONITOR",
		"TaskTypes.MACLAUNCH",
		"TaskTypes.MACRO",
		"TaskTypes.MESSAGE",
		"TaskTypes.ACCESS",
		"TaskTypes.EXCEL",
		"TaskTypes.POWERPOINT",
		"TaskTypes.WORD",
		"TaskTypes.OPEN_DOCUMENTS", 
		"TaskTypes.PING",
		"TaskTypes.PRINT",
		
		"TaskTypes.TELNET", 
		"TaskTypes.TELNET_ADVANCED",
		"TaskTypes.TEXT_SEARCH",
		"TaskTypes.URL_MONITOR",
		"TaskTypes.WAKE_UP",
		"TaskTypes.WINCOMMAND",
		"TaskTypes.XML_LOOP",
		"TaskTypes.XML_MONITOR",
		"TaskTypes.XML_VALIDATE",
		"TaskTypes.XML_TO_CSV",
		"TaskTypes.XML_FROM_CSV",
		"TaskTypes.ENCRYPT",
		"TaskTypes.DECRYPT",
							
		"TaskTypes.SCRIPT"
	};
	/**
	 * Deny list for AutoKrypt; unlike the ZipKrypt, WebxBot and JaBack lists it leaves out ENCRYPT
	 * and DECRYPT, so those two pass while FTP and FTP_COMMAND are refused.
	 */
	private static final String[] autokrypt_disallowed = new String[]{
		"TaskTypes.ALARM",
		"TaskTypes.COMMAND",
		"TaskTypes.DATABASE_SELECT", 
		"TaskTypes.EMAIL_BULK", 
		"TaskTypes.EMAIL_CHECK",
		"TaskTypes.EMAIL",
		"TaskTypes.FTP_COMMAND", 
		"TaskTypes.FTP",
		"TaskTypes.KEY_STROKES",
		"TaskTypes.LOG_MONITOR",
		"TaskTypes.MACLAUNCH",
		"TaskTypes.MACRO",
		"TaskTypes.MESSAGE",
		"TaskTypes.ACCESS",
		"TaskTypes.EXCEL",
		"TaskTypes.POWERPOINT",
		"TaskTypes.WORD",
		"TaskTypes.OPEN_DOCUMENTS", 
		"TaskTypes.PING",
		"TaskTypes.PRINT",
		"TaskTypes.SFTP", 
		"TaskTypes.SFTP_MONITOR", 
		"TaskTypes.SFTP_SYNCHRONIZE",
		"TaskTypes.SSH2",
		"TaskTypes.TELNET", 
		"TaskTypes.TELNET_ADVANCED",
		"TaskTypes.TEXT_SEARCH",
		"TaskTypes.URL_MONITOR",
		"TaskTypes.WAKE_UP",
		"TaskTypes.WINCOMMAND",
		"TaskTypes.XML_LOOP",
		"TaskTypes.XML_MONITOR",
		"TaskTypes.XML_VALIDATE",
		"TaskTypes.XML_TO_CSV",
		"TaskTypes.XML_FROM_CSV",
							
		"TaskTypes.SCRIPT"
	};
	/**
	 * Deny list for ZipKrypt; its entries match the WebxBot and JaBack lists one for one, so a
	 * change meant for all three must be made in each array.
	 */
	private static final String[] zipkrypt_disallowed = new String[]{
		"TaskTypes.ALARM",
		"TaskTypes.COMMAND",
		"TaskTypes.DATABASE_SELECT", 
		"TaskTypes.EMAIL_BULK", 
		"TaskTypes.EMAIL_CHECK",
		"TaskTypes.EMAIL",
		"TaskTypes.FTP_COMMAND", 
		"TaskTypes.FTP",
		"TaskTypes.KEY_STROKES",
		"TaskTypes.LOG_MONITOR",
		"TaskTypes.MACLAUNCH",
		"TaskTypes.MACRO",
		"TaskTypes.MESSAGE",
		"TaskTypes.ACCESS",
		"TaskTypes.EXCEL",
		"TaskTypes.POWERPOINT",
		"TaskTypes.WORD",
		"TaskTypes.OPEN_DOCUMENTS", 
		"TaskTypes.PING",
		"TaskTypes.PRINT",
		"TaskTypes.SFTP", 
		"TaskTypes.SFTP_MONITOR", 
		"TaskTypes.SFTP_SYNCHRONIZE",
		"TaskTypes.SSH2",
		"TaskTypes.TELNET", 
		"TaskTypes.TELNET_ADVANCED",
		"TaskTypes.TEXT_SEARCH",
		"TaskTypes.URL_MONITOR",
		"TaskTypes.WAKE_UP",
		"TaskTypes.WINCOMMAND",
		"TaskTypes.XML_LOOP",
		"TaskTypes.XML_MONITOR",
		"TaskTypes.XML_VALIDATE",
		"TaskTypes.XML_TO_CSV",
		"TaskTypes.XML_FROM_CSV",
		"TaskTypes.ENCRYPT",
		"TaskTypes.DECRYPT",
							
		"TaskTypes.SCRIPT"
	};
	/**
	 * Same entries as the ZipKrypt and JaBack lists.
	 */
	private static final String[] webxbot_disallowed = new String[]{
		"TaskTypes.ALARM",
		"TaskTypes.COMMAND",
		"TaskTypes.DATABASE_SELECT", 
		"TaskTypes.EMAIL_BULK", 
		"TaskTypes.EMAIL_CHECK",
		"TaskTypes.EMAIL",
		"TaskTypes.FTP_COMMAND", 
		"TaskTypes.FTP",
		"TaskTypes.KEY_STROKES",
		"TaskTypes.LOG_MONITOR",
		"TaskTypes.MACLAUNCH",
		"TaskTypes.MACRO",
		"TaskTypes.MESSAGE",
		"TaskTypes.ACCESS",
		"TaskTypes.EXCEL",
		"TaskTypes.POWERPOINT",
		"TaskTypes.WORD",
		"TaskTypes.OPEN_DOCUMENTS", 
		"TaskTypes.PING",
		"TaskTypes.PRINT",
		"TaskTypes.SFTP", 
		"TaskTypes.SFTP_MONITOR", 
		"TaskTypes.SFTP_SYNCHRONIZE",
		"TaskTypes.SSH2",
		"TaskTypes.TELNET", 
		"TaskTypes.TELNET_ADVANCED",
		"TaskTypes.TEXT_SEARCH",
		"TaskTypes.URL_MONITOR",
		"TaskTypes.WAKE_UP",
		"TaskTypes.WINCOMMAND",
		"TaskTypes.XML_LOOP",
		"TaskTypes.XML_MONITOR",
		"TaskTypes.XML_VALIDATE",
		"TaskTypes.XML_TO_CSV",
		"TaskTypes.XML_FROM_CSV",
		"TaskTypes.ENCRYPT",
		"TaskTypes.DECRYPT",
							
		"TaskTypes.SCRIPT"
	};
	/**
	 * Same entries as the ZipKrypt and WebxBot lists.
	 */
	private static final String[] jaback_disallowed = new String[]{
		"TaskTypes.ALARM",
		"TaskTypes.COMMAND",
		"TaskTypes.DATABASE_SELECT", 
		"TaskTypes.EMAIL_BULK", 
		"TaskTypes.EMAIL_CHECK",
		"TaskTypes.EMAIL",
		"TaskTypes.FTP_COMMAND", 
		"TaskTypes.FTP",
		"TaskTypes.KEY_STROKES",
		"TaskTypes.LOG_MONITOR",
		"TaskTypes.MACLAUNCH",
		"TaskTypes.MACRO",
		"TaskTypes.MESSAGE",
		"TaskTypes.ACCESS",
		"TaskTypes.EXCEL",
		"TaskTypes.POWERPOINT",
		"TaskTypes.WORD",
		"TaskTypes.OPEN_DOCUMENTS", 
		"TaskTypes.PING",
		"TaskTypes.PRINT",
		"TaskTypes.SFTP", 
		"TaskTypes.SFTP_MONITOR", 
		"TaskTypes.SFTP_SYNCHRONIZE",
		"TaskTypes.SSH2",
		"TaskTypes.TELNET", 
		"TaskTypes.TELNET_ADVANCED",
		"TaskTypes.TEXT_SEARCH",
		"TaskTypes.URL_MONITOR",
		"TaskTypes.WAKE_UP",
		"TaskTypes.WINCOMMAND",
		"TaskTypes.XML_LOOP",
		"TaskTypes.XML_MONITOR",
		"TaskTypes.XML_VALIDATE",
		"TaskTypes.XML_TO_CSV",
		"TaskTypes.XML_FROM_CSV",
		"TaskTypes.ENCRYPT",
		"TaskTypes.DECRYPT",
							
		"TaskTypes.SCRIPT"
	};
	
	/**
	 * Returns false only when the current program has a deny list containing taskType. Example:
	 * with program "AbleFtp", "TaskTypes.SFTP" is found and false is returned; with "JaSFtp" the
	 * same key is absent, no later branch matches, and the final return gives true.
	 */
	public static boolean isValidTaskType(String taskType)
		{
		// Any exception raised while checking ends in the catch below, so the caller gets true
		// instead of an error.
		try
			{
			// This null test must come before the equals calls, which would otherwise throw and be
			// handled only through the catch.
			if (Programs.getProgram() == null) return true;
			if (Programs.getProgram().equals("")) return true;
			
			// Enterprise Automize has no deny list; because && short-circuits, getEdition is
			// consulted only when the program is Automize.
			if (Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Enterprise")) return true;
			// Other Automize editions match neither test and reach the final return true.
			if (Programs.getProgram().equals("Automize") && Programs.getEdition().equals("Standard"))
				{
				// A hit returns false at once; a miss falls through the remaining program tests,
				// none of which can match Automize.
				for (int i = 0; i < automize_standard_disallowed.length; i++) 
					if (taskType.equals (automize_standard_disallowed[i])) return false;
				}
			
			// Program names are compared exactly, so a differently cased name gets no list and is
			// allowed.
			if (Programs.getProgram().equals("AbleFtp"))
				{
				for (int i = 0; i < ableftp_disallowed.length; i++) 
					if (taskType.equals (ableftp_disallowed[i])) return false;
				}
			if (Programs.getProgram().equals("JaSFtp"))
				{
				for (int i = 0; i < jasftp_disallowed.length; i++) 
					if (taskType.equals (jasftp_disallowed[i])) return false;
				}
			if (Programs.getProgram().equals("AutoKrypt"))
				{
				for (int i = 0; i < autokrypt_disallowed.length; i++) 
					if (taskType.equals (autokrypt_disallowed[i])) return false;
				}
			if (Programs.getProgram().equals("ZipKrypt"))
				{
				for (int i = 0; i < zipkrypt_disallowed.length; i++) 
					if (taskType.equals (zipkrypt_disallowed[i])) return false;
				}
			if (Programs.getProgram().equals("WebxBot"))
				{
				for (int i = 0; i < webxbot_disallowed.length; i++) 
					if (taskType.equals (webxbot_disallowed[i])) return false;
				}
			
			// JaBack returns true itself after a miss, which gives the same result as falling
			// through.
			if (Programs.getProgram().equals("JaBack"))
				{
				for (int i = 0; i < jaback_disallowed.length; i++) 
					if (taskType.equals (jaback_disallowed[i])) return false;
				return true;
				}
			
			// Reached for unknown program names and for misses in the branches that fall through.
			return true;    // not disallowed for this program
			}
		catch (Exception e) 
			{
			// The failure goes only to the debug log, and the task type is then reported as
			// allowed.
			Log.debug(e);
			return true;
			}
		}

}
