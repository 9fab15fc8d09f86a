/*
 * Runs as a thread that scans a text log for lines containing any of a set of alert terms, reads a
 * timestamp from each matching line, and counts the lines newer than the alert time stored for
 * this task. run hands the parameter array to logMonitorTask, which loads the settings, runs
 * monitorLog and, when new alerts were found, starts the follow-up task. monitorLog reads the
 * lines and the stored LastAlertTime, then fills the format fields through parseDateFormatTokens;
 * those fields must be set before getAlertTime sends each line to column or token parsing. Results
 * go to dynamic variables prefixed with the task title (TotalAlerts, AlertLines, LastAlertTime)
 * and to the exitCode field.
 */
package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LogMonitorTask extends Thread
{
	//**** vars
	String header, taskTitle, taskType, taskToRun, logFile, dateFormatField;
	/**
	 * alertTerm holds several terms split on sepTerm; direction is compared with NEW_ENTRY_TOP to
	 * decide line order.
	 */
	String alertTerm, sepTerm, direction;
	File taskLogFile;
	/**
	 * Set when any matching line is newer than the stored alert time; only then are LastAlertTime
	 * and AlertLines written.
	 */
	boolean newAlertFound;
	/**
	 * Trace text from the parsing methods; the shown code only appends to it.
	 */
	StringBuffer debug = new StringBuffer();

	/**
	 * Date-format settings read from dateFormatField by parseDateFormatTokens; they stay empty
	 * until that runs, and an empty formattype makes every line fail to parse.
	 */
	String formattype = "";
	String tokens = "";
	String colsep = "";
	String datecol = "";
	String timecol = "";
	String dateformat = "";
	String timeformat = "";

	/**
	 * Keys recognised in the date-format spec, whose entries have the form key=value and are
	 * separated by "(-)"; tokcol_ is a prefix followed by a 1-based column number.
	 */
	String formattypeKey = "formattype"; 
	String columnformatKey = "columnformat"; 
	String tokenformatKey = "tokenformat"; 
	String tokencolumnKey = "tokcol_"; 
	String tokensKey = "tokens"; 
	String colsepKey = "colsep"; 
	String datecolKey = "datecol"; 
	String timecolKey = "timecol"; 
	String dateformatKey = "dateformat"; 
	String timeformatKey = "timeformat";
	String par[];

	/**
	 * Ends as 0 when no new alert is found, -100 when one is, and 100 when the parameters cannot
	 * be loaded.
	 */
	public int exitCode = 0;

	public void run() 
	{
		// The return value is dropped, so callers read the outcome from exitCode.
		logMonitorTask(par);
	}

	/**
	 * Only stores the array; all parsing happens later in run.
	 */
	public LogMonitorTask(String pars[])
	{ par = pars; }


	//*********************** Log Monitor Task Methods

	int logMonitorTask(String pars[])
	{
		try
		{
			exitCode = 0;
			// taskType is a message key; Messages.getString turns it into the text used in the
			// header.
			taskType = "TaskTypes.LOG_MONITOR";
			taskTitle = pars[0];
			header = Messages.getString(taskType) + " - " + taskTitle + " - ";
			// Each task logs to its own file, named after the task title, in the task logs folder.
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// A short array or a failed substitution gives 100, and monitoring is skipped.
			if ((exitCode = loadTaskData(pars)) == 100) { return exitCode; }

			// The return value is ignored; monitorLog sets exitCode to -100 itself when it finds a
			// new alert.
			monitorLog();

			// The follow-up task runs only after new alerts and only when its name is not
			// "All.none", compared ignoring case.
			if ((exitCode == -100) && (!(taskToRun.equalsIgnoreCase("All.none"))))
				VariablesTask.monitoringTaskToRun(taskToRun);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return 100;
		}
		return exitCode;
	}

	int loadTaskData(String pars[])
	{
		try
		{
			//**** get values using the GetVariables parse method
			logFile = GetVariables.parseVariables(pars[1]);
			// Parameter layout: [0] title, [1] log path, [2] date-format spec, [3] alert terms,
			// [4] term separator, [5] direction, [6] task to run; only [1] to [3] go through
			// variable substitution.
			dateFormatField = GetVariables.parseVariables(pars[2]);
			alertTerm = GetVariables.parseVariables(pars[3]);
			sepTerm = pars[4];
			direction = pars[5];
			taskToRun = pars[6];
		}
		catch (Exception e)
		{
			Log.debug(e);
			return 100;
		}
		return 0;
	}

	void logResponseData(String msg)
	{
		msg = header + msg;
		Log.log(Log.out, msg);
		Log.log(taskLogFile, msg);
	}

	int monitorLog()
	{
		try
		{
			// A missing file returns 3 before the variables are reset, so the previous TotalAlerts
			// and AlertLines stay as they were.
			File f = new File(logFile);
			if (f.isFile() == false)
			{
				return 3;
			}

			VariableUtilities.setDynamicVariable(taskTitle + "::TotalAlerts", "0");
			VariableUtilities.setDynamicVariable(taskTitle + "::AlertLines", "");
			int totalAlerts = 0;
			String alertLines = "";

			// getTextLines returns null on a read error; ar.size() then throws and the catch
			// returns 1.
			ArrayList ar = getTextLines(logFile);

			ArrayList alerts = UtilityMethods.getTokens( alertTerm, sepTerm);

			Calendar lastAlert = getLastAlert();
			// Moves the threshold two seconds past the stored time. Alert times keep the current
			// milliseconds from new GregorianCalendar, while the stored time is parsed from text.
			lastAlert.add(Calendar.SECOND,2);
			// Starts at the current time and keeps the last parsed time; it is stored as
			// LastAlertTime.
			GregorianCalendar alertTime = new GregorianCalendar();
			// Must run before the loop because getAlertTime reads the fields it fills.
			parseDateFormatTokens();

			for (int i = 0; i < ar.size(); i++)
			{
				String line = ar.get(i).toString();

				// Each term is tested on its own, so a line containing two terms is counted and
				// appended twice.
				for (int j = 0; j < alerts.size(); j++)
				{
					String term = alerts.get(j).toString();
					if (line.indexOf(term) > -1)
					{
						GregorianCalendar parsedTime = getAlertTime(line);
						// When parsing fails, alertTime keeps the time from the last line that
						// parsed.
						if (parsedTime != null) alertTime = parsedTime;
						DateFormat df = DateFormat.getDateTimeInstance();

						if (parsedTime == null)
							Log.log(Log.debug, taskTitle + Messages.getString("LogMonitorTask.failParDateMsg") + " = " + line);
						else
						{
							logResponseData(Messages.getString("LogMonitorTask.fndAlertLineMsg") + line);
							logResponseData(Messages.getString("LogMonitorTask.alertTimeParseMsg") + df.format(alertTime.getTime()));

							// Strictly later than the threshold counts as new; equal times are
							// old.
							if (alertTime.after(lastAlert))
							{
								logResponseData(Messages.getString("LogMonitorTask.newAlertFndMsg") + df.format(lastAlert.getTime()));
								alertLines = alertLines +  line + Paths.line;
								totalAlerts++;
								newAlertFound = true;
								exitCode = -100;
							}
							else
							{
								logResponseData(Messages.getString("LogMonitorTask.alertTimeOldMsg") + df.format(lastAlert.getTime()));
							}
						}
					}
				}
			}

			// With NEW_ENTRY_TOP the list was reversed, so the last matching line processed is the
			// one nearest the top of the file.
			if (newAlertFound)
			{
				DateFormat df = DateFormat.getDateTimeInstance();
				Date dt = alertTime.getTime();
				VariableUtilities.setDynamicVariable(taskTitle + "::LastAlertTime", df.format(dt));
				VariableUtilities.setDynamicVariable(taskTitle + "::AlertLines", alertLines);
			}

			// Written on every completed scan, so a scan with no new alerts sets it back to "0".
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalAlerts", Integer.toString(totalAlerts));

			return exitCode;
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}		
		// Reached only after an exception, so 1 marks a failed scan.
		return 1;
	}

	ArrayList getTextLines(String filepath)
	{
		ArrayList textLines = new ArrayList();
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(filepath));
			String line;

			while ((line = br.readLine()) != null)
			{ textLines.add(line); }

			br.close();

			// Reverses the lines so they are processed from the bottom of the file upward; any
			// other direction value keeps file order.
			if (direction.equals(LogMonitorTask.NEW_ENTRY_TOP))
			{
				ArrayList reverse = new ArrayList();

				int size = textLines.size();

				for (int i = size - 1; i > -1; i--)
				{ reverse.add(textLines.get(i)); }

				return reverse;
			}
			else
				return textLines;
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}		
		// null signals a read failure to monitorLog.
		return null;
	}

	GregorianCalendar getLastAlert()
	{
		GregorianCalendar gc = new GregorianCalendar();
		// Only the year is set, while the other fields come from the current time, so any
		// realistic parsed alert falls after this default.
		gc.set(Calendar.YEAR, 1980);

		try
		{
			String dateString = GetVariables.getValue(taskTitle + "::LastAlertTime");

			// An empty value means no alert has been recorded. A null value throws, and the catch
			// returns the same default.
			if (dateString.equals("") == true)
			{
				return gc;
			}

			DateFormat df = DateFormat.getDateTimeInstance();
			// Must use the same formatter as the one that writes LastAlertTime in monitorLog, or
			// the parse throws and the 1980 default is used.
			Date lastAlert = df.parse(dateString);
			gc.setTime(lastAlert);
			return gc;
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}		
		return gc;
	}

	GregorianCalendar getAlertTime(String line)
	{
		try
		{
			if (formattype.equals(""))
			{
				logResponseData(Messages.getString("LogMonitorTask.dateFmtErr1Msg"));
				return null;
			}

			// formattype selects between fixed columns with date and time formats and tokcol_
			// entries that map columns straight to fields.
			if (formattype.equals(columnformatKey))
				return getAlertTime_ColumnFormat(line);
			else if (formattype.equals(tokenformatKey))
				return getAlertTime_TokenFormat(line);
			else
			{
				logResponseData(Messages.getString("LogMonitorTask.dateFmtErr2Msg"));
				return null;
			}	
		}
		catch (Exception e)
		{
			Log.debug(e);
			return null;
		}
	}

	/**
	 * Splits the line on any character in tokens, then for each tokcol_N=name entry sets the
	 * calendar field for name from column N. For example, tokcol_2=mm with the second column "07"
	 * sets MINUTE to 7. Fields that are not named keep the current time.
	 */
	GregorianCalendar getAlertTime_TokenFormat(String line)
	{
		GregorianCalendar gc = new GregorianCalendar();
		try
		{
			//**** read the line into tokens
			StringTokenizer st = new StringTokenizer(line, tokens);
			ArrayList columns = new ArrayList();

			while (st.hasMoreTokens())
			{
				String col = st.nextToken().trim();
				debug.append("Column = " + col + Paths.line);
				columns.add(col);
			}

			ArrayList list = UtilityMethods.getTokens(dateFormatField, "(-)");
			
			for (int i=0; i < list.size(); i++)
			{
				if (list.get(i).toString().equals("")) continue;
				st = new StringTokenizer(list.get(i).toString(), "=");
				// An entry without "=" throws here, and the whole line gets null.
				String key = st.nextToken();
				String tok = st.nextToken();
				if (key.startsWith(tokencolumnKey))
				{
					String j = key.substring(tokencolumnKey.length());
					int col = Integer.parseInt(j);
					// Column numbers are 1-based; a number past the last column throws and the
					// line gets null.
					String tokVal = columns.get(col-1).toString();
					int field = getCalField(tok);
					int val = getFieldIntVal(tokVal, field);
					gc.set(field, val);
					debug.append("Setting " + key + " , Field = " + tok + " , Value = " + Integer.toString(val) + Paths.line);
				}
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			return null;
		}
		return gc;
	}

	GregorianCalendar getAlertTime_ColumnFormat(String line)
	{
		int idatecol = -1;
		int itimecol = -1;

		GregorianCalendar gc = new GregorianCalendar();
		try
		{
			//**** read the line into tokens
			StringTokenizer st = new StringTokenizer(line, colsep);
			ArrayList columns = new ArrayList();

			while (st.hasMoreTokens())
			{
				String col = st.nextToken().trim();
				debug.append("Column = " + col + Paths.line);
				columns.add(col);
			}

			//**** get date column piece
			idatecol = Integer.parseInt(datecol);
			String date = columns.get(idatecol-1).toString().trim();
			String format = dateformat;

			//**** get time column piece
			itimecol = Integer.parseInt(timecol);

			// When date and time share a column, only dateformat is applied and timeformat is
			// ignored.
			if (itimecol != idatecol)
			{
				String time = columns.get(itimecol-1).toString().trim();
				// With tokens "/:", date "03/07/21" and time "14:05" become "03/07/21 14:05" with
				// format "dd/pp/yy hh:mm". A space is added to tokens so the joined halves split
				// apart; this changes the shared field for every later line.
				if (tokens.length() > 0)
				{
					date = date + " " + time;
					format = dateformat + " " + timeformat;
					if (tokens.indexOf(" ") == -1) tokens = tokens + " ";
				}
				else
				{
					// Without tokens the halves are joined directly, because positions in the
					// format string are matched to character positions in the date.
					date = date + time;
					format = dateformat + timeformat;
				}
			}

			//**** now check for tokens, and convert the date
			if (tokens.length() > 0)
				gc = columnformat_getGregCalWithTokens(date, gc, format);
			else
				gc = columnformat_getGregCalWithoutTokens(date, gc, format);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return null;
		}
		return gc;
	}

	GregorianCalendar columnformat_getGregCalWithTokens(String date, GregorianCalendar gc, String format)
	{
		try
		{
			debug.append("Column format with tokens: format String = " + format + Paths.line);
			debug.append("tokens=" + tokens + Paths.line);

			//**** break the format into tokens
			ArrayList formatTokens = new ArrayList();
			// The format is split with the same delimiters as the date so that the nth format name
			// pairs with the nth date piece.
			StringTokenizer st1 = new StringTokenizer(format, tokens);

			while (st1.hasMoreTokens())
			{
				String val = st1.nextToken().trim();
				debug.append(val + Paths.line);
				formatTokens.add(val);
			}

			debug.append("Date String = " + date + Paths.line);
			//**** break the date into tokens
			ArrayList dateFoundTokens = new ArrayList();
			st1 = new StringTokenizer(date, tokens);

			while (st1.hasMoreTokens())
			{
				String val = st1.nextToken().trim();
				debug.append(val + Paths.line);
				dateFoundTokens.add(val);
			}

			//**** check that the number of tokens matches
			if (formatTokens.size() != dateFoundTokens.size())
			{
				logResponseData(Messages.getString("LogMonitorTask.fmtNoMatMsg"));
				return null;
			}

			for (int i = 0; i < formatTokens.size(); i++)
			{
				String tok = formatTokens.get(i).toString();
				String tokVal = dateFoundTokens.get(i).toString();
				int field = getCalField(tok);
				int val = getFieldIntVal(tokVal, field);
				gc.set(field, val);
				debug.append("Setting Field = " + tok + " , Value = " + Integer.toString(val) + Paths.line);
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		// An exception partway through still returns the partly set calendar, not null.
		return gc;
	}

	GregorianCalendar columnformat_getGregCalWithoutTokens(String date, GregorianCalendar gc, String format)
	{
		try
		{
			debug.append("Column format without tokens: format String = " + format + Paths.line);
			debug.append("Date/time String = " + date + Paths.line);

			// Each field name's position in the format string picks the substring of the date at
			// the same position.
			Hashtable formatFields = columnformat_getFormatFields(format, date);

			Enumeration e = formatFields.keys();
			while (e.hasMoreElements())
			{
				String tok = e.nextElement().toString();
				String tokVal = formatFields.get(tok).toString();
				int field = getCalField(tok);
				int val = getFieldIntVal(tokVal, field);
				gc.set(field, val);
				debug.append("Setting Field = " + tok + " , Value = " + Integer.toString(val) + Paths.line);
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		return gc;
	}

	Hashtable columnformat_getFormatFields(String format, String date)
	{
		Hashtable formatMap = new Hashtable();
		try
		{
			//**** change am_pm format to only 'am'
			format = UtilityMethods.replaceString(format, "am_pm", "am");

			//**** change YY format to YXYX to parse 'yy' and 'YYYY'
			format = UtilityMethods.replaceString(format, "YY", "YXYX");
			debug.append("resetting format string to match date string length: format String = " + format + Paths.line);

			// Only the first occurrence of each name is used; a date shorter than the format
			// throws inside substring and leaves the fields found so far.
			String fields[] = { "YXYX", "yy", "Qqq", "QQQ", "qqq", "pp", "dd", "HH", "hh", "mm", "ss", "am" };

			for (int i = 0; i < fields.length; i++)
			{
				int ind = format.indexOf(fields[i]);
				if (ind > -1)
				{
					debug.append("field=" + fields[i] + "   index=" + Integer.toString(ind) + Paths.line);
					String val = date.substring(ind, ind+fields[i].length());
					if (val != null)
					{
						//**** change YXYX format back to YY for reporting errors and variable replacement
						fields[i] = UtilityMethods.replaceString(fields[i], "YXYX", "YY");

						//**** change back to am_pm if found
						fields[i] = UtilityMethods.replaceString(fields[i], "am", "am_pm");
						formatMap.put(fields[i], val);
					}
					else
						logResponseData(Messages.getString("LogMonitorTask.invFmtMsg") + fields[i]);
				}
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		return formatMap;
	}

	void parseDateFormatTokens()
	{
		try
		{
			ArrayList list = UtilityMethods.getTokens(dateFormatField, "(-)");

			for (int i=0; i < list.size(); i++)
			{
				if (list.get(i).toString().equals("")) continue;

				StringTokenizer st = new StringTokenizer(list.get(i).toString(), "=");
				String key = st.nextToken();
				String value = "";
				// An entry with no "=" yields an empty value for its key.
				if (st.hasMoreTokens()) value = st.nextToken();

				if (key.equals(formattypeKey))
				{ formattype = value; }
				else if (key.equals(tokensKey))
				{ tokens = value; }
				else if (key.equals(colsepKey))
				{ colsep = value; }
				else if (key.equals(datecolKey))
				{ datecol = value; }
				else if (key.equals(timecolKey))
				{ timecol = value; }
				else if (key.equals(dateformatKey))
				{ dateformat = value; }
				else if (key.equals(timeformatKey))
				{ timeformat = value; }
				else if (!key.startsWith(tokencolumnKey))
					logResponseData(Messages.getString("LogMonitorTask.invFldFmtMsg") + list.get(i).toString());

				// Turns the words SPACE and TAB into the real characters so that a blank or a tab
				// can act as a delimiter.
				colsep = UtilityMethods.replaceString(colsep, "SPACE", " ");
				colsep = UtilityMethods.replaceString(colsep, "TAB", "\t");
				tokens = UtilityMethods.replaceString(tokens, "SPACE", " ");
				tokens = UtilityMethods.replaceString(tokens, "TAB", "\t");
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}

	int getCalField(String field)
	{
		// An unknown name falls back to HOUR. Here HH maps to the 12-hour HOUR and hh to the
		// 24-hour HOUR_OF_DAY.
		int fld = Calendar.HOUR;
		try
		{
			if (field.equals("YY")) fld = Calendar.YEAR;
			if (field.equals("yy")) fld = Calendar.YEAR;
			if (field.equals("pp")) fld = Calendar.MONTH;
			if (field.equals("ppx")) fld = Calendar.MONTH;
			if (field.equals("QQQ")) fld = Calendar.MONTH;
			if (field.equals("qqq")) fld = Calendar.MONTH;
			if (field.equals("Qqq")) fld = Calendar.MONTH;
			if (field.equals("dd")) fld = Calendar.DATE;
			if (field.equals("ddx")) fld = Calendar.DATE;
			if (field.equals("HH")) fld = Calendar.HOUR;
			if (field.equals("HHx")) fld = Calendar.HOUR;
			if (field.equals("hh")) fld = Calendar.HOUR_OF_DAY;
			if (field.equals("hhx")) fld = Calendar.HOUR_OF_DAY;
			if (field.equals("mm")) fld = Calendar.MINUTE;
			if (field.equals("mmx")) fld = Calendar.MINUTE;
			if (field.equals("ss")) fld = Calendar.SECOND;
			if (field.equals("ssx")) fld = Calendar.SECOND;
			if (field.equals("am_pm")) fld = Calendar.AM_PM;
		}
		catch (Exception e)
		{
			Log.log(Log.debug, "Field = " + field + ", Error = " + e.getLocalizedMessage());
			Log.debug(e);
		}
		return fld;
	}

	int getFieldIntVal(String field, int fld)
	{
		// -1 is returned when the text cannot be read as a number.
		int val = -1;
		try
		{
			if (fld == Calendar.MONTH)
			{
				// Month names return Calendar constants at once. A numeric month fails getMonth
				// and falls through to numeric parsing.
				int mnth = getMonth(field);
				if (mnth > -1) return mnth;
			}

			if (fld == Calendar.AM_PM)
			{
				if (field.equalsIgnoreCase("am")) return Calendar.AM;
				if (field.equalsIgnoreCase("pm")) return Calendar.PM;
			}

			try
			{
				Integer value = new Integer(field);
				val = value.intValue();
			}
			catch (Exception e)
			{
				// Fallback for text that is not a plain number: two characters keep the first,
				// four keep the first two, so "5x" gives 5.
				if (field.length() == 2) field = field.substring(0,1);
				if (field.length() == 4) field = field.substring(0,2);
				val = Integer.parseInt(field);
			}

			//**** correct for MONTH = 0 thru 11
			if (fld == Calendar.MONTH) val = val - 1;

			//**** correct 2 digit years
			if (fld == Calendar.YEAR)
			{
				// Two-digit years pivot at 50: 7 becomes 2007, 49 becomes 2049 and 50 becomes
				// 1950; four-digit years pass unchanged.
				if (val < 50) val += 2000;
				if ((val > 49) && (val < 100)) val += 1900;
			}
		}
		catch (Exception e)
		{
			Log.log(Log.debug, "Field = " + field + ", Field Type = " + Integer.toString(fld) + ", Error = " + e.getLocalizedMessage());
			Log.debug(e);
		}
		return val;
	}

	int getMonth(String month)
	{
		// Stays -1 when nothing matches or the text is shorter than three characters, because
		// substring then throws and the catch keeps -1.
		int mon = -1;
		try
		{
			month = month.toLowerCase();
			if (month.substring(0,3).equals("jan")) mon = Calendar.JANUARY;
			if (month.substring(0,3).equals("feb")) mon = Calendar.FEBRUARY;
			if (month.substring(0,3).equals("mar")) mon = Calendar.MARCH;
			if (month.substring(0,3).equals("apr")) mon = Calendar.APRIL;
			if (month.substring(0,3).equals("may")) mon = Calendar.MAY;
			if (month.substring(0,3).equals("jun")) mon = Calendar.JUNE;
			if (month.substring(0,3).equals("jul")) mon = Calendar.JULY;
			if (month.substring(0,3).equals("aug")) mon = Calendar.AUGUST;
			if (month.substring(0,3).equals("sep")) mon = Calendar.SEPTEMBER;
			if (month.substring(0,3).equals("oct")) mon = Calendar.OCTOBER;
			if (month.substring(0,3).equals("nov")) mon = Calendar.NOVEMBER;
			if (month.substring(0,3).equals("dec")) mon = Calendar.DECEMBER;
		}
		catch (Exception e)
		{
			Log.log(Log.debug, "Month = " + month + ", Error = " + e.getLocalizedMessage());
			Log.debug(e);
		}
		return mon;
	}

	/**
	 * Values expected for the direction parameter, pars[5].
	 */
	public static final String NEW_ENTRY_TOP = "LogMonitorTask.NEW_ENTRY_TOP";
	public static final String NEW_ENTRY_BOTTOM = "LogMonitorTask.NEW_ENTRY_BOTTOM";
}
