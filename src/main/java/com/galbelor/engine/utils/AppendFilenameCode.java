/*
 * Builds an output filename by inserting the current date, the date and time, or pieces from a
 * custom spec, either before the extension or at either end. appendToFilename is the entry point.
 * It returns the name unchanged for the none marker, "true" or an empty spec, and passes any other
 * unrecognised spec to appendCustomizedFilename. For the date markers it loads the settings file
 * and splices in the formatted date and time. getDateTimeAppendSettings must run before
 * getDateString and getTimeString, because it fills the static fields they read, and every caller
 * shares those fields.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

public class AppendFilenameCode
{
	public final static String APPEND_NONE = "AppendFilenameCode.APPEND_NONE";
	public final static String APPEND_DATE = "AppendFilenameCode.APPEND_DATE";	
	public final static String APPEND_DATE_TIME = "AppendFilenameCode.APPEND_DATE_TIME";
	
	/**
	 * Property names in the append-settings file; each value is a small numeric code that
	 * getDateTimeAppendSettings maps to a separator, a year length or an order.
	 */
	public static String DATE_FORMAT_KEY = "DATE_FORMAT";
	public static String YEAR_FORMAT_KEY = "YEAR_FORMAT";
	public static String DATE_TIME_SEP_KEY = "DATE_TIME_SEP";
	public static String DATE_COMP_SEP_KEY = "DATE_COMP_SEP";
	public static String TIME_COMP_SEP_KEY = "TIME_COMP_SEP";
	public static String INCLUDE_SECONDS_KEY = "INCLUDE_SECONDS";
	
	/**
	 * Static working values, overwritten on every call by getDateTimeAppendSettings and then read
	 * by the string builders.
	 */
	static String year,month,date,hour,min,sec;
	static String dateFormat,yearFormat,dateTimeSep,dateCompSep,timeCompSep,includeSeconds;
	static String dateString,timeString;
	
	public static String appendToFilename(String filename,String append)
	{
		try 
		{
			// do not append
			if (append.equalsIgnoreCase(APPEND_NONE) || append.equalsIgnoreCase("true") || append.length() == 0)
			{
				return filename;				
			}
			else
			{
				// Exact matching decides the custom path; afterwards the date branches below add
				// more only when the spec equals a date marker ignoring case.
				if (!append.equals(APPEND_NONE) && !append.equals(APPEND_DATE) && !append.equals(APPEND_DATE_TIME))
				{
					 filename = appendCustomizedFilename(filename,append);
				}
				
				// get default date and time settings
				getDateTimeAppendSettings();
				
				// get date as string
				dateString = getDateString();
				
				// get time as string
				if (append.equalsIgnoreCase(APPEND_DATE_TIME))
				{
					timeString = getTimeString();
				}			
				
				// find last occurrence of .
				int pos = filename.lastIndexOf(".");
				
				// no extension
				if (pos == -1)
				{				
					if (append.equalsIgnoreCase(APPEND_DATE))
					{
						filename = filename + dateString;
					}
					
					if (append.equalsIgnoreCase(APPEND_DATE_TIME))
					{
						// With dateString "03-07", dateTimeSep "_" and timeString "1405", "report"
						// becomes "report03-07_1405".
						filename = filename + dateString + dateTimeSep + timeString;
					}				
				}
				else
				{
					// Only the last dot counts and the extension keeps it, so "archive.tar.gz"
					// splits into "archive.tar" and ".gz".
					String prefix = filename.substring(0, pos);
					String extension = filename.substring(pos,filename.length());
					
					if (append.equalsIgnoreCase(APPEND_DATE))
					{
						filename = prefix + dateString + extension;
					}
					
					if (append.equalsIgnoreCase(APPEND_DATE_TIME))
					{
						filename = prefix + dateString + dateTimeSep + timeString + extension;
					}				
				}
			}
		} 
		catch (Exception e) 
		{
			// A null append fails at once and returns the filename unchanged; later failures
			// return the name as it stood when the exception was thrown.
			Log.debug(e);
		}	
		
		return filename;
	}

	// get date time settings
	private static void getDateTimeAppendSettings()
	{
		try 
		{
			// Missing keys fall back to codes that give no separators, no year, month-first order
			// and no seconds.
			Properties props = UtilityMethods.loadProperties(Paths.APPEND_FILENAME_SETTINGS_FILEPATH);
			dateFormat = props.getProperty(DATE_FORMAT_KEY,"0");
			yearFormat = props.getProperty(YEAR_FORMAT_KEY,"0");
			dateTimeSep = props.getProperty(DATE_TIME_SEP_KEY,"");
			dateCompSep = props.getProperty(DATE_COMP_SEP_KEY,""); 
			timeCompSep = props.getProperty(TIME_COMP_SEP_KEY,"");
			includeSeconds = props.getProperty(INCLUDE_SECONDS_KEY,"false");
			
			GregorianCalendar cal = new GregorianCalendar();
			
			// get values 
			year = Integer.toString(cal.get(Calendar.YEAR));
			// Calendar months are zero-based, hence the +1; every component is zero-padded, so
			// month 3 becomes "03" and minute 5 becomes "05".
			month = Integer.toString(cal.get(Calendar.MONTH) + 1);
			if (month.length() == 1) { month = "0" + month; }
			date = Integer.toString(cal.get(Calendar.DATE));
			if (date.length() == 1) { date = "0" + date; }
			hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hour.length() == 1) { hour = "0" + hour; }
			min = Integer.toString(cal.get(Calendar.MINUTE));
			if (min.length() == 1) { min = "0" + min; }
			sec = Integer.toString(cal.get(Calendar.SECOND));
			if (sec.length() == 1) { sec = "0" + sec; }
			
			// Code 0 drops the year, code 1 keeps the text after its first two digits (the last
			// two digits of a four-digit year), and any other code keeps the full year.
			if (yearFormat.equals("0"))
			{
				year = "";
			}
			else if (yearFormat.equals("1"))
			{
				year = year.substring(2);
			}
			
			// For each of the three separators, code 1 means underscore, code 2 means hyphen and
			// anything else means no separator.
			if (dateTimeSep.equals("1"))
			{
				dateTimeSep = "_";
			}
			else if (dateTimeSep.equals("2"))
			{
				dateTimeSep = "-";
			}
			else
			{
				dateTimeSep = "";
			}
			
			if (dateCompSep.equals("1"))
			{
				dateCompSep = "_";
			}
			else if (dateCompSep.equals("2"))
			{
				dateCompSep = "-";
			}
			else
			{
				dateCompSep = "";
			}

			if (timeCompSep.equals("1"))
			{
				timeCompSep = "_";
			}
			else if (timeCompSep.equals("2"))
			{
				timeCompSep = "-";
			}
			else
			{
				timeCompSep = "";
			}
		} 
		catch (Exception e) 
		{
			Log.debug(e);
		}
	}
	
	// get date as string
	private static String getDateString()
	{
		try 
		{				
			// Each code fixes an order; without a year only two parts are joined, so code 5 with
			// separator "-" gives "03-07" with no year, or "24-03-07" with a two-digit year.
			if (dateFormat.equals("0"))
			{
				// month Separator date Separator year
				dateString = month + dateCompSep + date;
				
				if (!year.equals(""))
				{
					dateString = dateString + dateCompSep + year;					
				}
			}
			
			if (dateFormat.equals("1"))
			{
				// month Separator year Separator date
				
				dateString = month;
				
				if (!year.equals(""))
				{
					dateString = dateString + dateCompSep + year;					
				}
				
				dateString = dateString + dateCompSep + date;
			}
			
			if (dateFormat.equals("2"))
			{
				// date Separator year Separator month
				
				dateString = date;
				
				if (!year.equals(""))
				{
					dateString = dateString + dateCompSep + year;					
				}
				
				dateString = dateString + dateCompSep + month;
			}
			
			if (dateFormat.equals("3"))
			{
				// date Separator month Separator year
				
				dateString = date + dateCompSep + month;
				
				if (!year.equals(""))
				{
					dateString = dateString + dateCompSep + year;					
				}
			}
			
			if (dateFormat.equals("4"))
			{
				// year Separator date Separator month								
				
				if (!year.equals(""))
				{
					dateString = year + dateCompSep + date + dateCompSep + month;
				}
				else
				{
					dateString = date + dateCompSep + month;
				}
			}
			
			if (dateFormat.equals("5"))
			{
				// year Separator month Separator date			
				
				if (!year.equals(""))
				{
					dateString = year + dateCompSep + month + dateCompSep + date;
				}
				else
				{
					dateString = month + dateCompSep + date;
				}
			}
		} 
		catch (Exception e) 
		{
			Log.debug(e);
			return "";
		}
		
		return dateString;
	}
	
	// time as string
	private static String getTimeString()
	{
		try 
		{
			// The hour comes from HOUR_OF_DAY, so 14:05 gives "14", the separator and "05";
			// seconds are added only when the setting is exactly lowercase "true".
			timeString = hour + timeCompSep + min;
		
			if (includeSeconds.equals("true"))
			{
				timeString = timeString + timeCompSep + sec;
			}
		} 
		catch (Exception e) 
		{
			timeString = "";			
			Log.debug(e);
		}
		
		return timeString;
	}
	
	private static String appendCustomizedFilename(String filename,String append)
	{
		try 
		{
			// Pieces are split on "+" and trimmed, and StringTokenizer skips empty pieces, so
			// "P1::a++P3::b" yields two tokens.
			StringTokenizer st = new StringTokenizer(append, "+");
			
			while (st.hasMoreTokens())
			{
				String token = st.nextToken().trim();
				
				// Tokens apply left to right to the growing name, and the whole name is run
				// through GetVariables.parseVariables after each text insertion; "P1::X_+P3::_end"
				// turns "a.txt" into "X_a.txt", then "X_a.txt_end".
				if (token.startsWith("P1::"))
				{
					// insert variable at beginning of filename
					filename = token.substring(4, token.length()) + filename;
					filename = GetVariables.parseVariables(filename);
				}
				else if (token.startsWith("P2::"))
				{
					// insert variable before extension
					int pos = filename.lastIndexOf(".");
					
					// no extension
					if (pos == -1)
					{
						// "P2::_v2" turns "a.txt" into "a_v2.txt" and turns "a" into "a_v2".
						filename = filename + token.substring(4, token.length());
					}
					else
					{
						String prefix = filename.substring(0, pos);
						String extension = filename.substring(pos,filename.length());
						filename = prefix + token.substring(4, token.length()) + extension;
					}
					
					filename = GetVariables.parseVariables(filename);
				}
				else if (token.startsWith("P3::"))
				{
					// insert variable at the end of the filename
					filename = filename + token.substring(4, token.length());
					filename = GetVariables.parseVariables(filename);
				}
				else if (token.startsWith("P4::"))
				{
					// Text after the P4:: or P5:: prefix is ignored; re-entering appendToFilename
					// reloads the settings and inserts the date before the extension.
					filename = appendToFilename(filename,APPEND_DATE);
				}
				else if (token.startsWith("P5::"))
				{
					filename = appendToFilename(filename,APPEND_DATE_TIME);
				}
				else
				{
					filename = filename + token;
					filename = GetVariables.parseVariables(filename);
				}
			}					
			
			return filename;
		} 
		catch (Exception e) 
		{
			// The name built so far is returned, including any tokens already applied.
			Log.debug(e);
			return filename;
		}
	}
}
