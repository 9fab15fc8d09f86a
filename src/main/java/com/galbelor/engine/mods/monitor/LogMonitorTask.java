package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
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

/***
 * Monitors a log file for alert terms and runs a task when new alerts are found.
 */
public class LogMonitorTask extends Thread {

	//  values for the direction parameter
	public static final String NEW_ENTRY_TOP = "LogMonitorTask.NEW_ENTRY_TOP";			// newest entries are at top of log file
	public static final String NEW_ENTRY_BOTTOM = "LogMonitorTask.NEW_ENTRY_BOTTOM";	// newest entries are at bottom of log file

	// instance variables
	String header;
	String taskTitle;	
	String taskType;
	String taskToRun;
	String logFile;
	String dateFormatField;
	String alertTerm;					// list of search terms
	String sepTerm;						// delimiter for alertTerm
	String direction;					// describes where newest entries are written
	File taskLogFile;					// used to write the task results
	boolean newAlertFound;
	StringBuffer debug=new StringBuffer();
	
	String formattype = "";				// general format (column or token format) 
	String tokens = "";					// tokens used when date format = format field
	String colsep = "";					// the output column separator for columnsformat
	String datecol = "";				// the column with Date info
	String timecol = "";				// the column with Time info
	String dateformat = "";				// the columns format for the date specified
	String timeformat = "";				// the columns format for the time specified
	
	// used to parse the Date format field
	//     Note: entries are separated by (-) and written as key=value
	
	// format definition keys
	String formattypeKey = "formattype";			// identifies the format, e.g., column
	String columnformatKey = "columnformat";		// column format type
	String tokenformatKey = "tokenformat";			// key word for tokens type, contains tokens
	
	String tokencolumnKey = "tokcol_";				// prepended to column for this format field
	String tokensKey = "tokens";					// holds the delimiter(s)
	String colsepKey = "colsep"; 					// holds the Column separator
	String datecolKey = "datecol";					// datecol holds the Column where the Date appears 
	String timecolKey = "timecol";					// timecol holds the Column where the Time appears 
	String dateformatKey = "dateformat";			// dateformat holds the column format for the date column 
	String timeformatKey = "timeformat";			// timeformat holds the column format for the time column 

	String par[] ;
	public void run(){
		logMonitorTask(par);
	}

	public LogMonitorTask(String par[]){
		this.par = par;
	}

	public int exitCode = 0;
	/***
	 * This method sets up and runs the task
	 * @param par: the task parameters
	 * @return
	 */
	int logMonitorTask(String[] par){		

		try{
			// initialize task
			exitCode = 0;
			taskType = "TaskTypes.LOG_MONITOR";
			taskTitle = par[0];
			// Create the task header (for logging messages)
			header = Messages.getString(taskType) +" - "+taskTitle+" - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);				
			if((exitCode = loadTaskData(par)) == 100)
				return exitCode;
			
			// perform task 
			exitCode = monitorLog();

			if(exitCode == -100 && !taskToRun.equalsIgnoreCase("All.none") && !taskToRun.equalsIgnoreCase("none"))
				new TaskToRun().monitoringTaskToRun(taskToRun,taskLogFile);
							
			// task finished
			return exitCode;

		}
		catch(Exception e){
			Log.debug(e);
			return 100;
		}
	}
	/**
	 * Loads the task parameters into instance variables
	 * @param par
	 * @return
	 */
	int loadTaskData(String[] par){
		try{
			logFile = GetVariables.parseVariables(par[1]);
			dateFormatField = GetVariables.parseVariables(par[2]);
			alertTerm = GetVariables.parseVariables(par[3]);
			sepTerm = par[4];
			direction = par[5];
			taskToRun = par[6];	
		}
		catch(Exception e){
			Log.debug(e);
			return 100;
		}
		return 0;
	}
	/**
	 * writes the response data to the task log file and the output log
	 * @param data : data to write to the log
	 */
	void logResponseData(String data){
		data = header + data;
		Log.log(Log.out, data);
		Log.log(taskLogFile, data);
	}
	/**
	 * Monitors the given log file for the given search terms
	 * @return
	 */
	int monitorLog(){
		try{
			File f = new File(logFile);
			if(!f.isFile()){
				return 3;
			}
			
			VariableUtilities.setDynamicVariable(taskTitle+"::TotalAlerts", "0");
			VariableUtilities.setDynamicVariable(taskTitle+"::"+"AlertLines", "");
			int totalAlerts = 0;
			String alertLines = "";
			ArrayList<String> ar = getTextLines(logFile);
			ArrayList<?> alerts = UtilityMethods.getTokens(alertTerm,sepTerm);

			Calendar lastAlert = getLastAlert();
			lastAlert.add(Calendar.SECOND,2);				// set it two seconds larger
			
			GregorianCalendar alertTime = new GregorianCalendar();
			GregorianCalendar newAlertTime = new GregorianCalendar();
			parseDateFormatTokens();
			for(int i=0;i<ar.size();i++){

				String line = ar.get(i).toString();
							
				for(int j=0;j<alerts.size();j++){
					String term = alerts.get(j).toString();	
										
					if(line.indexOf(term)>-1){
						alertTime = getAlertTime(line);
						DateFormat df = DateFormat.getDateTimeInstance();
						if(alertTime == null){
							Log.log(Log.debug,taskTitle+Messages.getString("LogMonitorTask.failParDateMsg")+" = "+line);
							continue;
						}
						logResponseData(Messages.getString("LogMonitorTask.fndAlertLineMsg")+line);
						logResponseData(Messages.getString("LogMonitorTask.alertTimeParseMsg")+df.format(alertTime.getTime()));
						if(alertTime.after(lastAlert)){
							newAlertTime = alertTime;
							logResponseData(Messages.getString("LogMonitorTask.newAlertFndMsg")+df.format(lastAlert.getTime()));
							alertLines += line+Paths.line;
							totalAlerts++;
							newAlertFound = true;
							exitCode = -100;
						}
						else{
							logResponseData(Messages.getString("LogMonitorTask.alertTimeOldMsg")+df.format(lastAlert.getTime()));
						}
					}
				}
					
			}
			if(newAlertFound){
				DateFormat df = DateFormat.getDateTimeInstance();
				Date dt = newAlertTime.getTime();
				VariableUtilities.setDynamicVariable(taskTitle+"::LastAlertTime", df.format(dt));
				VariableUtilities.setDynamicVariable(taskTitle+"::"+"AlertLines", alertLines);	
			}
				VariableUtilities.setDynamicVariable(taskTitle+"::TotalAlerts", Integer.toString(totalAlerts));					
				return exitCode;

		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}	
	}
	/**
	 * Gets all text lines from the specified text file.
	 * @param filepath: the full path for the text file
	 * @return
	 */
	@SuppressWarnings("finally")
	ArrayList<String> getTextLines(String filepath){		

		ArrayList<String> textLines = new ArrayList<String>();	
		try{			
			
			String line;
			BufferedReader br = new BufferedReader(new FileReader(filepath));
			while((line = br.readLine()) != null){
				textLines.add(line);
			}
			br.close();
			// put entries in chronological order
			if(direction.equals(NEW_ENTRY_TOP)){
				ArrayList<String> reverse = new ArrayList<String>();
				int size = textLines.size();
				for(int i = size-1; i > -1; i--){
					reverse.add(textLines.get(i));
				}
				textLines = reverse;
			}
		}
		catch(Exception e1){
			Log.debug(e1);
			logResponseData(e1.getLocalizedMessage());
			textLines = null;
		}
		finally{			
			return textLines;
		}

	}
	/**
	 * gets the time of the last alert found
	 * @return
	 */
	@SuppressWarnings("finally")
	GregorianCalendar getLastAlert(){
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR,1980);
		try{
			String dateString = GetVariables.getValue(taskTitle+"::LastAlertTime");
			if(dateString.equals("")){
				return gc;
			}
			else{
				DateFormat df = DateFormat.getDateTimeInstance();
				Date lastAlert = df.parse(dateString);
				gc.setTime(lastAlert);
			}
		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		finally{
			return gc;
		}
		
	}
	/**
	 * parses the line of log file text into a date-time
	 * @param line : a line from the log file
	 * @return a GregorianCalendar for the line's date-time
	 */
	GregorianCalendar getAlertTime(String line){		
		try{
			if(formattype.equals("")){
				logResponseData(Messages.getString("LogMonitorTask.dateFmtErr1Msg"));
				return null;
			}		
			if(formattype.equals(columnformatKey)){
				return getAlertTime_ColumnFormat(line);
			}
			else if(formattype.equals(tokenformatKey)){
				return getAlertTime_TokenFormat(line);
			}
			else{
				logResponseData(Messages.getString("LogMonitorTask.dateFmtErr2Msg"));
				return null;
			}
		}
		catch(Exception e){
			Log.debug(e);
			return null;
		}
	}
	/**
	 * returns a date-time given a line from the log file, using a tokenized format
	 * @param line : the value of a line from the log file, 
	 * 				e.g., Unhandled Exception<Tue Apr 25 09:48:59 EDT 2006> <>...>
	 * @return the date-time as a GregorianCalendar object
	 */
	GregorianCalendar getAlertTime_TokenFormat(String line){
		GregorianCalendar gc = new GregorianCalendar();
		try{
			// get the field columns 
			StringTokenizer st = new StringTokenizer(line,tokens);
			ArrayList<String> columns = new ArrayList<String>();
			while(st.hasMoreTokens()){
				String col = st.nextToken().trim();
				debug.append("Column = "+col+Paths.line);
				columns.add(col);
			}
			
			// get the field-to-column pairs 
			ArrayList<?> list = UtilityMethods.getTokens(dateFormatField,"(-)");
			for(int i=0; i<list.size();i++){
				if(!list.get(i).toString().equals("")){
					st = new StringTokenizer(list.get(i).toString(),"=");
					// key = tokcol_ field (e.g., tokcol_1), tok = calfield (e.g., pp)
					String key = st.nextToken();
					String tok = st.nextToken();
					if(key.startsWith(tokencolumnKey)){
						// j = the 1-based column number, e.g., 1 for tokcol_1
						String j = key.substring(tokencolumnKey.length());
						int col = Integer.parseInt(j);
						String tokVal = columns.get(col-1).toString();
						int field = getCalField(tok);
						int val = getFieldIntVal(tokVal,field);
						gc.set(field,val);
						debug.append("Setting "+key+" , Field = "+tok+" , Value = "+Integer.toString(val)+Paths.line);
					}
				}
			}
			return gc;
		}
		catch(Exception e){
			Log.debug(e);
			return null;
		}
		
	}
	/**
	 * returns a date-time given a line from the log file, using a column format
	 * @param line : the value of a line from the log file, 
	 * 				e.g., 271349130293;09/30/2006 09:45:48;rest...
	 * @return the date-time as a GregorianCalendar object
	 */
	GregorianCalendar getAlertTime_ColumnFormat(String line){
		
		int idatecol = -1;
		int itimecol = -1;
		GregorianCalendar gc = new GregorianCalendar();
		try{
			// get the field columns 
			StringTokenizer st = new StringTokenizer(line,colsep);
			ArrayList<String> columns = new ArrayList<String>();
			while(st.hasMoreTokens()){
				String col = st.nextToken().trim();
				debug.append("Column = "+col+Paths.line);
				columns.add(col);
			}
							
			// get date column
			idatecol = Integer.parseInt(datecol);
			String date = columns.get(idatecol-1).toString().trim();
			String format = dateformat;
			// get time column and accumulate on date column
			itimecol = Integer.parseInt(timecol);
			if(itimecol != idatecol){
				String time = columns.get(itimecol-1).toString().trim();
				// 	 4/25/2006 11:22:23 (tokens = ":/ ")
				// 	 2006,02,01 15:40:28 (tokens -".:+")
				// 	 21 December, 1999 (if no tokens)
				// 	 21 December, 1999 16:54
				// 	 Sat Apr 29 03:10:53 2006 (tokens = ":" if timecol = datecol)
				// 	 22-Dec-2005 (tokens = -, time not included in the format)
				// If tokens, then date and Time must be concatenated
				if(tokens.length() > 0){
					// if tokens, then leave at least one delimiter for the tokenizer
					date = date + " " + time;
					format = format + " " + timeformat;
					if(tokens.indexOf(" ") == -1)
						tokens = tokens + " ";
				
				}
				else{
					date = date + time;
					format = format + timeformat;
				}
			}
			// get the GregCal with tokens
			if(tokens.length() > 0){
				gc = columnformat_getGregCalWithTokens(date,gc,format);
				return gc;
			}
			// get the GregCal with no tokens
			gc = columnformat_getGregCalWithoutTokens(date,gc,format);
			return gc;		
		}
		catch(Exception e){
			Log.debug(e);
			return null;
		}
				
	}

	/**
	 * For Column Format - returns a GregorianCalendar initialized from the date and time columns
	 * @param date : String with Date/Time where Date and time are composed or ColDate:ColTime
	 * @param gc : GregorianCalendar to initialize
	 * @param format : String date format, composed dateformat:timeformat or dateformat
	 */
	GregorianCalendar columnformat_getGregCalWithTokens(String date, GregorianCalendar gc, String format){
		try{			

			debug.append("Column format with tokens: format String = "+format+Paths.line);
			debug.append("tokens="+tokens+Paths.line);
									
			// get the field columns 
			ArrayList<String> formatTokens = new ArrayList<String>();
			StringTokenizer st1 = new StringTokenizer(format,tokens);
			while(st1.hasMoreTokens()){
				String val = st1.nextToken().trim();
				debug.append(val+Paths.line);
				formatTokens.add(val);
			}
			
			debug.append("Date String = "+date+Paths.line);
			
			// get the found tokens from the date string
			ArrayList<String> dateFoundTokens = new ArrayList<String>();
			st1 = new StringTokenizer(date,tokens);
			while(st1.hasMoreTokens()){
				String val = st1.nextToken().trim();
				debug.append(val+Paths.line);
				dateFoundTokens.add(val);
			}
			
			// match the tokens 
			if(formatTokens.size() != dateFoundTokens.size()){
				logResponseData(Messages.getString("LogMonitorTask.fmtNoMatMsg"));
				return null;
			}
			
			// fill the GregCal
			for(int i = 0; i<formatTokens.size();i++){
				String tok = formatTokens.get(i).toString();
				String tokVal = dateFoundTokens.get(i).toString();
				int field = getCalField(tok);
				int val = getFieldIntVal(tokVal,field);
				gc.set(field,val);
				debug.append("Setting Field = "+tok+" , Value = "+Integer.toString(val)+Paths.line);
			}
			
			return gc;
		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return gc;
		}
	}
	/**
	 * For Column Format - returns a GregorianCalendar initialized from the date and time columns
	 * @param date : String with Date/Time where Date and time are composed or ColDate:ColTime
	 * @param gc : GregorianCalendar to initialize
	 * @param format : String date format, composed dateformat:timeformat or dateformat
	 */
	GregorianCalendar columnformat_getGregCalWithoutTokens(String date, GregorianCalendar gc, String format){
		try{		
		
			debug.append("Column format without tokens: format String = "+format+Paths.line);
			debug.append("Date/time String = "+date+Paths.line);
								
			// get the field columns - date:time
			Hashtable<String,String> formatFields = columnformat_getFormatFields(format,date);
			
			Enumeration<String> e = formatFields.keys();
			while(e.hasMoreElements()){
				// tok = fmt field, e.g., pp, tokVal = value, e.g., 08
				String tok = e.nextElement().toString();
				String tokVal = formatFields.get(tok).toString();
				int field = getCalField(tok);
				int val = getFieldIntVal(tokVal,field);
				gc.set(field,val);
				debug.append("Setting Field = "+tok+" , Value = "+Integer.toString(val)+Paths.line);
			}	
			return gc;
		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return gc;
		}
	}
	/**
	 * parses a DateTime string with its format into a hashtable with format as the key and value
	 * @param format : the value of the datetime format
	 * @param date : the value of the datetime from the log column
	 * @return hashtable of key = format field, value = value at the field's position, e.g., YY = 2007
	 */
	Hashtable<String,String> columnformat_getFormatFields(String format, String date){
		
		Hashtable<String,String> formatMap = new Hashtable<String,String>();
		try{	
			// parse and initialize		
			format = UtilityMethods.replaceString(format,"am_pm","am");		// force am_pm to get only "am" for simplicity
			format = UtilityMethods.replaceString(format,"YY","YXYX");		// four character placeholder for a four digit year
			
			debug.append("resetting format string to match date string length: format String = "+format+Paths.line);
	
			// set the formats to retrieve
			String fields[] = {"YXYX","yy","Qqq","QQQ","qqq","pp","dd","HH","hh","mm","ss","am"};
			
			// fill in the hashtable with format=value
			for(int i = 0; i<fields.length;i++){
				int ind = format.indexOf(fields[i]);
				if(ind > -1){					
					debug.append("field="+fields[i]+"   index="+Integer.toString(ind)+Paths.line);
					String val = date.substring(ind,ind+fields[i].length());		// e.g., Qqq  "Feb"
					if(val != null){
						fields[i] = UtilityMethods.replaceString(fields[i],"YXYX","YY");
						fields[i] = UtilityMethods.replaceString(fields[i],"am","am_pm");
						formatMap.put(fields[i],val);
					}
					else{
						logResponseData(Messages.getString("LogMonitorTask.invFmtMsg")+fields[i]);
					}
				}
			}		
			return formatMap;
		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return formatMap;
		}
	}

	/**
	 * parses the dateFormatField into its key=value settings
	 */
	void parseDateFormatTokens(){

		try{
			ArrayList<?> list = UtilityMethods.getTokens(dateFormatField,"(-)");
			for(int i=0; i<list.size();i++){
				if(!list.get(i).toString().equals("")){
					StringTokenizer st = new StringTokenizer(list.get(i).toString(),"=");
					String key = st.nextToken();
					String value = "";
					if(st.hasMoreTokens())
						value = st.nextToken();
					if(key.equals(formattypeKey))
						formattype = value;
					else if(key.equals(tokensKey))
						tokens = value;
					else if(key.equals(colsepKey))
						colsep = value;
					else if(key.equals(datecolKey))
						datecol = value;
					else if(key.equals(timecolKey))
						timecol = value;
					else if(key.equals(dateformatKey))
						dateformat = value;
					else if(key.equals(timeformatKey))
						timeformat = value;
					else if(!key.startsWith(tokencolumnKey))
						logResponseData(Messages.getString("LogMonitorTask.invFldFmtMsg")+list.get(i).toString());
					// restore the col separator tokens if they are defined as TAB or SPACE
					colsep = UtilityMethods.replaceString(colsep,"SPACE"," ");
					colsep = UtilityMethods.replaceString(colsep,"TAB","\u0009");
					tokens = UtilityMethods.replaceString(tokens,"SPACE"," ");
					tokens = UtilityMethods.replaceString(tokens,"TAB","\u0009");
				}
				
			}
		}
		catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
		
	}
	/**
	 * gets the Calendar field from the entry
	 * YY yy = year, pp QQQ qqq Qqq = month, dd = day_of_mth, HH = hour_of_day, hh = hour, mm = min, ss = sec, am_pm = AM_PM
	 * @param field : the String value of the field, e.g., hh
	 * @return
	 */
	int getCalField(String field){
		// set default = hour of day.
		int fld = Calendar.HOUR_OF_DAY;
		try{
			if(field.equals("YY"))
				fld = Calendar.YEAR;
			if(field.equals("yy"))
					fld = Calendar.YEAR;
			if(field.equals("pp"))
				fld = Calendar.MONTH;
			if(field.equals("ppx"))
				fld = Calendar.MONTH;
			if(field.equals("QQQ"))
				fld = Calendar.MONTH;
			if(field.equals("qqq"))
				fld = Calendar.MONTH;
			if(field.equals("Qqq"))
				fld = Calendar.MONTH;
			if(field.equals("dd"))
				fld = Calendar.DAY_OF_MONTH;
			if(field.equals("ddx"))
				fld = Calendar.DAY_OF_MONTH;
			if(field.equals("HH"))
				fld = Calendar.HOUR_OF_DAY;
			if(field.equals("HHx"))
				fld = Calendar.HOUR_OF_DAY;
			if(field.equals("hh"))
				fld = Calendar.HOUR;
			if(field.equals("hhx"))
				fld = Calendar.HOUR;
			if(field.equals("mm"))
				fld = Calendar.MINUTE;	
			if(field.equals("mmx"))
				fld = Calendar.MINUTE;	
			if(field.equals("ss"))
				fld = Calendar.SECOND;	
			if(field.equals("ssx"))
				fld = Calendar.SECOND;
			if(field.equals("am_pm"))
				fld = Calendar.AM_PM;
		}
		catch(Exception e){
			Log.log(Log.debug,"Field = "+field+", Error = "+e.getLocalizedMessage());
			Log.debug(e);
		}
		return fld;
	}
	/**
	 *	gets the int value for a string representing a field value
	 * @param field : the value of the field
	 * @param fld: the field type (as int val)
	 * @return the value to enter in the field
	 */
	int getFieldIntVal(String field, int fld){
		int val = -1;

		try{
			if(fld == Calendar.MONTH){
				int mnth = getMonth(field);
				if(mnth > -1){
					return mnth;
				}
			}
			if(fld == Calendar.AM_PM){
				if(field.equalsIgnoreCase("am"))
					return 0;
				else if(field.equalsIgnoreCase("pm"))
					return 1;
			}
			try{
				Integer value = Integer.valueOf(field);
				val = value.intValue();
			}
			catch(Exception e){
				// try keeping only the first character of 2 or the first two of 4
				if(field.length() == 2)
					field = field.substring(0,1);
				if(field.length() == 4)
					field = field.substring(0,2);
				val = Integer.parseInt(field);
			}
			// reduce month value by 1 for Calendar ease of use
			if(fld == Calendar.MONTH)
				val--;
			// if years are two digits, then add 2000 if < than 50, and 1900 for all others
			if(fld == Calendar.YEAR){
				if(val < 50)
					val = val + 2000;
				if(val > 49 && val < 100)
					val = val + 1900;
			}
			// twelve-hour clock: hour 12 is stored as 0 in the Calendar HOUR field
			if(fld == Calendar.HOUR && val == 12)
				val = 0;
		}
		catch(Exception e){
			Log.log(Log.debug,"Field = "+field+", Field Type = "+Integer.toString(fld)+", Error = "+e.getLocalizedMessage());
			Log.debug(e);
		}
		return val;
	}
	/**
	 * gets the int value for a string representing a month
	 * @param month : month in string format, e.g., dec, January
	 * @return 0-11 (corresponds to the value of the Class Calendar.xxx, e.g., JANUARY), or -1 if not a month
	 */
	int getMonth(String month){
		
		int mon = -1;
		try{
			month = month.toLowerCase();
			if(month.substring(0,3).equals("jan"))
				mon = 0;
			if(month.substring(0,3).equals("feb"))
				mon = 1;
			if(month.substring(0,3).equals("mar"))
				mon = 2;
			if(month.substring(0,3).equals("apr"))
				mon = 3;
			if(month.substring(0,3).equals("may"))
				mon = 4;
			if(month.substring(0,3).equals("jun"))
				mon = 5;
			if(month.substring(0,3).equals("jul"))
				mon = 6;
			if(month.substring(0,3).equals("aug"))
				mon = 7;
			if(month.substring(0,3).equals("sep"))
				mon = 8;
			if(month.substring(0,3).equals("oct"))
				mon = 9;
			if(month.substring(0,3).equals("nov"))
				mon = 10;
			if(month.substring(0,3).equals("dec"))
				mon = 11;
		}
		catch(Exception e){
			Log.log(Log.debug,"Month = "+month+", Error = "+e.getLocalizedMessage());
			Log.debug(e);
		}
		return mon;
	}

}
