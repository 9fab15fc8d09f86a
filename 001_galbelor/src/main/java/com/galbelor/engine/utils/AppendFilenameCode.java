package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;

import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utility to append filename with date or date-time stamp
 *
 */
public class AppendFilenameCode {

	public static final String APPEND_NONE = "AppendFilenameCode.APPEND_NONE";
	public static final String APPEND_DATE = "AppendFilenameCode.APPEND_DATE";
	public static final String APPEND_DATE_TIME = "AppendFilenameCode.APPEND_DATE_TIME";

	public static String DATE_FORMAT_KEY = "DATE_FORMAT";
	public static String YEAR_FORMAT_KEY = "YEAR_FORMAT";
	public static String DATE_TIME_SEP_KEY = "DATE_TIME_SEP";
	public static String DATE_COMP_SEP_KEY = "DATE_COMP_SEP";
	public static String TIME_COMP_SEP_KEY = "TIME_COMP_SEP";
	public static String INCLUDE_SECONDS_KEY = "INCLUDE_SECONDS";

	/**
	 * These values are static and shared by every caller, so overlapping calls from several
	 * threads can mix up each other's date parts.
	 */
	static String year;
	static String month;
	static String date;
	static String hour;
	static String min;
	static String sec;

	static String dateFormat;
	static String yearFormat;
	static String dateTimeSep;
	static String dateCompSep;
	static String timeCompSep;
	static String includeSeconds;

	static String dateString;
	static String timeString;

	/**
	 * Appends the given filename with date or date-time stamp
	 *
	 * @param filename		the filename to append
	 * @param append		set to specific flag to indicate type of appending,
	 *						and if none, it will return the passed filename
	 */
	public static String appendToFilename(String filename, String append) {
		try {

			// By pass if nothing is to be appended, or "append" is being used
			if (append.equalsIgnoreCase(APPEND_NONE) || append.equalsIgnoreCase("true")) return filename;

			// Determine if simple append or custom append
			if (!append.equals(APPEND_NONE) && !append.equals(APPEND_DATE) && !append.equals(APPEND_DATE_TIME))
				filename = appendCustomizedFilename(filename, append);

			// retrieve date settings from AppendFilenameSettings file
			getDateTimeAppendSettings();

			dateString = getDateString();

			if (append.equalsIgnoreCase(APPEND_DATE_TIME)) {
				timeString = getTimeString();
			}

			// determine if name has extension or not
			int pos = filename.lastIndexOf(".");
			// With no dot, the stamp goes at the end of the name. Otherwise it goes before the
			// last dot, so "foo.tar.gz" becomes "foo.tar" + stamp + ".gz".
			if (pos == -1) {

				// indicate only date has to be appended
				if (append.equalsIgnoreCase(APPEND_DATE)) filename += dateString;

				// indicate date-time has to be appended
				if (append.equalsIgnoreCase(APPEND_DATE_TIME)) filename += dateString + dateTimeSep + timeString;

			}

			// there should be extension
			else {

				// retrieve prefix (foo) and extension (.txt) from foo.txt
				String prefix = filename.substring(0, pos);
				// The extension keeps its leading dot.
				String extension = filename.substring(pos, filename.length());

				// indicate only date has to be appended
				if (append.equalsIgnoreCase(APPEND_DATE)) filename = prefix + dateString + extension;

				// indicate date-time has to be appended
				if (append.equalsIgnoreCase(APPEND_DATE_TIME)) filename = prefix + dateString + dateTimeSep + timeString + extension;
			}

			return filename;
		} catch (Exception e) {
			Log.debug(e);
		}

		return filename;
	}

	private static void getDateTimeAppendSettings() {
		try {
			Properties props = UtilityMethods.loadProperties(Paths.APPEND_FILENAME_SETTINGS_FILEPATH);
			dateFormat = props.getProperty(DATE_FORMAT_KEY, "0");
			yearFormat = props.getProperty(YEAR_FORMAT_KEY, "0");
			dateTimeSep = props.getProperty(DATE_TIME_SEP_KEY, "");
			dateCompSep = props.getProperty(DATE_COMP_SEP_KEY, "");
			timeCompSep = props.getProperty(TIME_COMP_SEP_KEY, "");
			includeSeconds = props.getProperty(INCLUDE_SECONDS_KEY, "false");

			// retrieve current system date 
			GregorianCalendar cal = new GregorianCalendar();
			year = Integer.toString(cal.get(GregorianCalendar.YEAR));

			// constant 1 is added because GregorianCalendar counts month from 0-11
			month = Integer.toString(cal.get(GregorianCalendar.MONTH)+1);
			// Single-digit values are padded to two digits, e.g. month 3 becomes "03", so the
			// stamps keep a fixed width.
			if (month.length() == 1) month = "0" + month;

			date = Integer.toString(cal.get(GregorianCalendar.DAY_OF_MONTH));
			if (date.length() == 1) date = "0" + date;

			hour = Integer.toString(cal.get(GregorianCalendar.HOUR_OF_DAY));
			if (hour.length() == 1) hour = "0" + hour;

			min = Integer.toString(cal.get(GregorianCalendar.MINUTE));
			if (min.length() == 1) min = "0" + min;

			sec = Integer.toString(cal.get(GregorianCalendar.SECOND));
			if (sec.length() == 1) sec = "0" + sec;

			// depending on year-short or year-long selection, adjust
			if (yearFormat.equals("0")) {
				// if user has selected not to include year, then year will be empty
				year = "";
			} else if (yearFormat.equals("1")) {
				// year only contains the last 2 digits of the year
				year = year.substring(2);
			}

			// get date-time separator
			if (dateTimeSep.equals("1")) {
				// underscore
				dateTimeSep = "_";
			} else if (dateTimeSep.equals("2")) {
				// dash
				dateTimeSep = "-";
			} else {
				// Any setting other than "1" or "2", including the empty default, means no
				// separator.
				dateTimeSep = "";
			}

			// get date component separator
			if (dateCompSep.equals("1")) {
				// underscore
				dateCompSep = "_";
			} else if (dateCompSep.equals("2")) {
				// dash
				dateCompSep = "-";
			} else {
				dateCompSep = "";
			}

			// get time component separator
			if (timeCompSep.equals("1")) {
				// underscore
				timeCompSep = "_";
			} else if (timeCompSep.equals("2")) {
				// dash
				timeCompSep = "-";
			} else {
				timeCompSep = "";
			}

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	private static String getDateString() {
		try {
			// The branches are exclusive because each checks a different value. A dateFormat
			// outside "0" to "5" leaves dateString as it was on the previous call.
			if (dateFormat.equals("0")) {
				// Month/Date/Year
				dateString = month + dateCompSep + date;

				if (!year.equals("")) dateString += dateCompSep + year;
			}
			if (dateFormat.equals("1")) {
				// Month/Year/Date
				dateString = month;

				if (!year.equals("")) dateString += dateCompSep + year;

				dateString  += dateCompSep + date;
			}
			if (dateFormat.equals("2")) {
				// Date/Year/Month
				dateString = date;

				if (!year.equals("")) dateString += dateCompSep + year;

				dateString  += dateCompSep + month;
			}
			if (dateFormat.equals("3")) {
				// Date/Month/Year
				dateString = date + dateCompSep + month;

				if (!year.equals("")) dateString += dateCompSep + year;
			}
			// Worked example: format "5" with a full year and "-" separators on 7 March gives
			// "2024-03-07".
			if (dateFormat.equals("4")) {
				// Year/Date/Month
				if (!year.equals("")) dateString = year + dateCompSep + date + dateCompSep + month;
				else dateString = date + dateCompSep + month;
			}
			if (dateFormat.equals("5")) {
				// Year/Month/Date
				if (!year.equals("")) dateString = year + dateCompSep + month + dateCompSep + date;
				else dateString = month + dateCompSep + date;
			}
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}

		return dateString;
	}

	private static String getTimeString() {
		try {
			// With "_" as separator and includeSeconds "true", 09:05:30 gives "09_05_30".
			timeString = hour + timeCompSep + min;

			// check if seconds has to be included
			if (includeSeconds.equals("true")) {
				timeString += timeCompSep + sec;
			}

		} catch (Exception e) {
			timeString = "";
			Log.debug(e);
		}

		return timeString;
	}

	/**
	 * Tokens are applied in the order given, and each one works on the result of the one before.
	 * P1 prepends, P2 inserts before the extension, P3 appends, and P4 and P5 add a date or
	 * date-time stamp. An unknown token is appended as it is.
	 */
	private static String appendCustomizedFilename(String filename, String append) {
		try {

			StringTokenizer st = new StringTokenizer(append, "+");
			while (st.hasMoreTokens()) {
				// For P1 to P3, the four-character marker is stripped. Variables are then parsed
				// over the whole filename, not only over the inserted text.
				String token = st.nextToken().trim();

				if (token.startsWith("P1::")) {
					// indicates beginning
					filename = token.substring(4, token.length()) + filename;

					// parse variables if has
					filename = GetVariables.parseVariables(filename);
				} else if (token.startsWith("P2::")) {
					// indicates before extension

					// determine if name has extension or not
					int pos = filename.lastIndexOf(".");
					if (pos == -1) 		filename += token.substring(4, token.length());
					else {
						// retrieve prefix (foo) and extension (.txt) from foo.txt
						String prefix = filename.substring(0, pos);
						String extension = filename.substring(pos, filename.length());
						filename = prefix + token.substring(4, token.length()) + extension;
					}

					// parse variables if has
					filename = GetVariables.parseVariables(filename);
				} else if (token.startsWith("P3::")) {
					// indicates end
					filename += token.substring(4, token.length());

					// parse variables if has
					filename = GetVariables.parseVariables(filename);
				} else if (token.startsWith("P4::")) {
					// indicates date

					// append with date
					filename = appendToFilename(filename, APPEND_DATE);
				} else if (token.startsWith("P5::")) {
					// indicates date-time

					// append with date-time
					filename = appendToFilename(filename, APPEND_DATE_TIME);
				} else {
					// default to the end
					filename += token;

					// parse variables if has
					filename = GetVariables.parseVariables(filename);
				}
			}

			return filename;
		} catch (Exception e) {
			Log.debug(e);
			return filename;
		}
	}
}
