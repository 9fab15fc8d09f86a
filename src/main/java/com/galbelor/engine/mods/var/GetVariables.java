/*
 * Expands $%name%$ placeholders in text into values: date and time formats, facts and lines from
 * files, CSV array cells, system properties, host details and values from property files.
 * parseVariables splits the input and passes each name to getValue, which picks a handler by
 * prefix. The date forms build a GregorianCalendar and share the token replacement in
 * getDateValue, which FILE::DATE and FILEMILLIS also use. Names that match no prefix are looked up
 * in system properties merged with the user variables file, then in a per-task properties file
 * under the variables folder. Every method is static and keeps no state between calls, and most
 * failures are caught, logged and returned as message text.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;

public class GetVariables {
	
	/**
	 * Template forms of the supported variables, with placeholder text where options go; nothing
	 * in this class reads it.
	 */
	public static String[] automizeVariables = {
		"DATE::enter format here",
		"DATES::enter format here",
		"DATEADD::enter format here",
		"DATEADDX::enter format here",
		"DATEMONTH::enter format here",
		"FILE::enter::all::options::here",
		"ARRAY::enter::all::options",
		"USERHOME",
		"USERNAME",
		"TEMPDIR",
		"OSNAME",
		"OSVERSION",
		"IPADDRESS",
		"SYSNAME"
	};
	


	/**
	 * Expands each $%name%$ in field and copies text outside the markers unchanged; a field
	 * without "$%" comes back as it is. Example: "log_$%USERNAME%$.txt" is expected to split into
	 * "log_" and "USERNAME%$.txt", and the second piece becomes the user name followed by ".txt".
	 */
	public static String parseVariables(String field){
		String result = "";
		String parsedVariable = "";
		String inputVariable = "";
		String token = "";
		String remainingPart = "";
		try{
			ArrayList dataArray = UtilityMethods.getTokens(field,"$%");
			// One piece or none means no marker was found, so the original string is returned
			// without logging.
			if (dataArray.size() <= 1) return field;
			String msg = Messages.getString("GetVariables.parseVarMsg") + " = " + field;
			if (Log.isVarDebug()) Log.log(Log.debug,msg);
			for (int i = 0; i < dataArray.size(); i++){
				token = dataArray.get(i).toString();
				int index = token.indexOf ("%$");
				// index > 0 requires a non-empty name before "%$"; a piece with no "%$", or one
				// that starts with it, is copied literally.
				if (index > 0){
					inputVariable = token.substring (0, index);
					// Text after "%$" and before the next "$%" is literal and is appended after
					// the value.
					if (token.length() > index + 2) remainingPart = token.substring (index + 2);
					else remainingPart = "";
					parsedVariable = getValue(inputVariable) + remainingPart;
				}
				else parsedVariable = token;
				result += parsedVariable;
			}			
			msg = Messages.getString("GetVariables.finParVarMsg") + " = " + result;
			if (Log.isVarDebug()) Log.log(Log.debug,msg);
			return result;
		}
		catch(Exception e){
			// On any failure the caller gets an error message holding the partly built result
			// instead of the expanded text.
			String err = Messages.getString("GetVariables.invVarForErrMsg") + " = " + result;
			Log.log(Log.out,err);
			Log.debug(e);
			return err;
		}
	}
	

	/**
	 * Resolves one variable name by testing prefixes in order, and the first match wins, so a new
	 * prefix must not be shadowed by an earlier one. Task variables that aren't found give an
	 * empty string, and a handler that throws gives an error message.
	 */
	public static String getValue(String inputVariable){
		String parsedVariable = "";
		try{
			// NEST- is searched for anywhere in the name, so it is handled before every other
			// form. Example: "FILE::SIZE::NEST-x-NESTEND" resolves "x", puts its value in place of
			// the inner name, strips both markers and resolves the result again.
			if (inputVariable.indexOf("NEST-") > -1)
			{
				int startIndex = inputVariable.indexOf("NEST-") + 5;
				int endIndex = inputVariable.indexOf("-NESTEND");
				// Without the closing marker the raw name is returned as the value.
				if (endIndex == -1)
				{
					Log.log(Log.out, "Syntax error for nested variable: should end with -NESTEND " );
					return inputVariable;
				}
				String nestedVariableInput = inputVariable.substring(startIndex, endIndex);
				String nestedVariableValue = getValue(nestedVariableInput);
				Log.log(Log.out, "Getting value of nested variable : " + nestedVariableInput + " , value = " + nestedVariableValue);
				inputVariable = UtilityMethods.replaceString(inputVariable, nestedVariableInput, nestedVariableValue);
				inputVariable = UtilityMethods.replaceString(inputVariable, "NEST-", "");
				inputVariable = UtilityMethods.replaceString(inputVariable, "-NESTEND", "");
				Log.log(Log.out, "Getting final value of variable : " + inputVariable);
				return getValue(inputVariable);
			}
			else if (inputVariable.startsWith("LOC::")){
				// The rest is resolved as a variable first, and its value is then used as a
				// message key.
				inputVariable = inputVariable.substring(5);
				parsedVariable = getValue(inputVariable);
				parsedVariable = Messages.getString(parsedVariable);
				return parsedVariable;
			}
			else if (inputVariable.startsWith("DATE::")){
				GregorianCalendar cal = new GregorianCalendar();
				// DATE::format fills the date tokens in the format from the current time through
				// getDateValue.
				ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::"); 
				String dateformat = tokens.get(1).toString();
				parsedVariable = getDateValue(dateformat, cal);
			}
			else if (inputVariable.startsWith("DATES::")){
				// DATES:: uses SimpleDateFormat patterns instead of this class's own tokens; a bad
				// pattern gives a fixed message rather than the usual error text.
				ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::"); 
				String dateformat = tokens.get(1).toString();
				SimpleDateFormat sdf = new SimpleDateFormat();
				try{
					sdf.applyPattern(dateformat);
					parsedVariable = sdf.format(new Date());
				}
				catch(Exception e){
					parsedVariable = "Invalid DATES format specified";
					Log.log(Log.debug, "Invalid DATES format specified: " + inputVariable);
				}
			}				
			else if (inputVariable.startsWith("DATEADD::")){
				// DATEADD::format::n formats the current time, which must come out as a plain
				// integer, then adds n as a number without consulting the calendar. Example: "dd"
				// on day 9 gives "09", and adding 5 gives 14, while day 28 plus 5 gives 33.
				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::"); 
				String dateformat = tokens.get(1).toString();
				String parsedDate = getDateValue(dateformat, cal);
				int dateValue = Integer.parseInt(parsedDate);
				String addString = tokens.get(2).toString();
				if (addString.length() > 0 && addString.charAt(0) == '+') 
					addString = addString.substring(1);
				int add = Integer.parseInt(addString);
				dateValue = dateValue + add;
				parsedVariable = Integer.toString(dateValue);
				// Integer.toString drops the leading zero, so single-digit results for these
				// two-letter formats are padded back to two digits.
				if ((dateformat.equals("pp")||dateformat.equals("dd")||dateformat.equals("HH")||dateformat.equals("hh")||dateformat.equals("mm")||dateformat.equals("ss")) && (parsedVariable.length()==1)) 
					parsedVariable = "0" + parsedVariable;
			}
			else if (inputVariable.startsWith("DATEADDX::")){
				// DATEADDX::format::field::n shifts the calendar itself, so days carry into months
				// and years; unknown field names shift by days. Example: in month 11, format "pp"
				// with field month and +2 gives "01".
				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::"); 
				String dateformat = tokens.get(1).toString();
				String field = tokens.get(2).toString();
				int addField = 5;//day
				if (field.equalsIgnoreCase("mm") || field.equalsIgnoreCase("min")) addField = 12; //minute
				if (field.equalsIgnoreCase("hh") || field.equalsIgnoreCase("hour")) addField = 10; //hour
				if (field.equalsIgnoreCase("pp") || field.equalsIgnoreCase("month")) addField = 2; //month
				if (field.equalsIgnoreCase("YY") || field.equalsIgnoreCase("year")) addField = 1; //year
				String addString = tokens.get(3).toString();
				// A leading plus sign is dropped before parsing; a minus sign is kept, so negative
				// shifts work.
				if (addString.startsWith("+")) addString = addString.substring(1);
				int addValue = Integer.parseInt(addString);				
				cal.add(addField,addValue);
				parsedVariable = getDateValue(dateformat, cal);
			}	
			else if (inputVariable.startsWith("DATEMONTH::")){
				// DATEMONTH::format::months::day::n first moves the current date by the given
				// number of months, then picks a day within that month.
				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::"); 
				String dateformat = tokens.get(1).toString();
				int monthAddValue = Integer.parseInt(tokens.get(2).toString());
				cal.add(Calendar.MONTH, monthAddValue);
				String dayField = tokens.get(3).toString();					
				int calField = getDayField(dayField);
				int fieldValue = Integer.parseInt(tokens.get(4).toString());
				// getDayField returns Calendar.THURSDAY for unknown names and for "thr", and
				// THURSDAY equals Calendar.DATE (both 5), so "thr" is kept out of this branch and
				// selects a weekday like the other day names.
				if (calField == Calendar.DATE && !dayField.equalsIgnoreCase("thr"))
				{
					// A value of -1 selects the last day of the month through getActualMaximum, so
					// it works for February and for 31-day months alike.
					if (fieldValue == -1){
						cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
					}
					else{
						cal.set(Calendar.DATE, fieldValue);
					}
				}
				else{							
					// Otherwise n selects the nth such weekday in the month. Example: day "mon"
					// with n 2 gives the second Monday.
					cal.set(Calendar.DAY_OF_WEEK, calField);
					cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, fieldValue);
				}
				parsedVariable = getDateValue(dateformat, cal);
			}					
			else if (inputVariable.startsWith("ARRAY--")){
				// Only names that start with "ARRAY--" reach the array handler.
				parsedVariable = getArrayValue(inputVariable);
			}
			else if (inputVariable.startsWith("FILE::")){
				parsedVariable = getFileValue(inputVariable);
			}
			else if (inputVariable.startsWith("FILEMILLIS::")){
				parsedVariable = getFileMillisValue(inputVariable);
			}
			else if (inputVariable.startsWith("USERHOME")){
				// startsWith also matches any longer name that begins with these fixed words.
				parsedVariable = System.getProperty("user.home");
			}
			else if (inputVariable.startsWith("USERNAME")){
				parsedVariable = System.getProperty("user.name");
			}
			else if (inputVariable.startsWith("TEMPDIR")){
				parsedVariable = System.getProperty("java.io.tmpdir");
			}
			else if (inputVariable.startsWith("OSNAME")){
				parsedVariable = System.getProperty("os.name");
			}
			else if (inputVariable.startsWith("OSVERSION")){
				parsedVariable = System.getProperty("os.version");
			}
			else if (inputVariable.startsWith("IPADDRESS")){
				// The local host lookup can throw, and the outer catch turns that into the error
				// message.
				InetAddress addr = InetAddress.getLocalHost();
				parsedVariable = addr.getHostAddress();
			}
			else if (inputVariable.startsWith("SYSNAME")){
				InetAddress addr = InetAddress.getLocalHost();
				parsedVariable = addr.getHostName();
			}
			else if (isValidUserOrJavaVariable(inputVariable)){
				parsedVariable = getUserOrJavaVariableValue(inputVariable);
			}
			else if ((parsedVariable = getTaskVariableValue(inputVariable)) == null){
				Log.log(Log.out, Messages.getString("GetVariables.varMsg") + inputVariable + Messages.getString("GetVariables.notExistErrMsg"));
			}
	        return parsedVariable;		
		}
		catch(Exception e){
			Log.debug(e);
			return Messages.getString("GetVariables.invVarErrMsg") + " - " + inputVariable;
		}
	}

	
	/**
	 * True only when the name is a key in system properties merged with the user variables file.
	 * Both are read again on every call, and any load failure gives false.
	 */
	public static boolean isValidUserOrJavaVariable (String variable){
		try{
			Properties sysProps = System.getProperties();
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			Properties props = UtilityMethods.addProperties(sysProps, userProps);
			Enumeration enumer = props.propertyNames();
			String key;
			while (enumer.hasMoreElements()){
				key = (String) enumer.nextElement();
				if (key.equals(variable)) return true;
			}	
			return false;
		}
		catch(Exception e){
			Log.debug(e);
			return false;
		}
	}


	/**
	 * Reads the same merged properties as the check above, so a name accepted there resolves here;
	 * returns null on failure.
	 */
	public static String getUserOrJavaVariableValue (String variable){
		try{
			Properties sysProps = System.getProperties();
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			Properties props = UtilityMethods.addProperties(sysProps, userProps);
			return props.getProperty(variable);
		}
		catch(Exception e){
			Log.debug(e);
			return null;
		}
	}


	/**
	 * The text before the first "::" names a properties file in the variables folder, and the
	 * whole variable string, prefix included, is the key. Example: "build::version" looks up key
	 * "build::version" in file "build". Missing keys and failures give an empty string.
	 */
	public static String getTaskVariableValue (String variable){
		try{
			ArrayList al = UtilityMethods.getTokens(variable,"::");
			String taskTitle = al.get(0).toString();		
			String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
			Properties props = UtilityMethods.loadProperties(variableFile);
			return props.getProperty(variable, "");
		}
		catch(Exception e){
			Log.debug(e);
			return "";
		}
	}


	/**
	 * Replaces date tokens inside a format string with fields from cal and lets other characters
	 * pass through. Example: "YY-pp-dd hh:mm" gives a four-digit year, a two-digit month and day,
	 * and 24-hour time.
	 */
	private static String getDateValue(String inputVariable, GregorianCalendar cal)
	{
		try
		{
	        String YY = Integer.toString(cal.get(Calendar.YEAR));
	        // Keeps the last two digits of a four-digit year.
	        String yy = YY.substring(2);

			// Calendar months count from zero, hence the +1.
			int ipp = cal.get(Calendar.MONTH);
	        String ppx = Integer.toString(ipp + 1);
	        String pp = ppx;
	        if (pp.length()==1) pp = "0" + pp;
			String qqq = getTextMonth(pp);
	        String QQQ = qqq.toUpperCase();
	        String Qqq = QQQ.substring(0,1) + qqq.substring(1);
	        
	        String ddx = Integer.toString(cal.get(Calendar.DATE));
	        String dd = ddx;
	        if (dd.length()==1) dd = "0" + dd;
	        
	        // HH uses the 12-hour clock and hh the 24-hour clock, the opposite of the
	        // SimpleDateFormat letters.
	        String HHx = Integer.toString(cal.get(Calendar.HOUR));
	        String HH = HHx;
	        if (HH.length()==1) HH = "0" + HH;
	
	        String hhx = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
	        String hh = hhx;
	        if (hh.length()==1) hh = "0" + hh;
	
	        String mmx =Integer.toString(cal.get(Calendar.MINUTE));
	        String mm = mmx;
	        if (mm.length()==1) mm = "0" + mm;
	
	        String ss = Integer.toString(cal.get(Calendar.SECOND));
	        if (ss.length()==1) ss = "0" + ss;
	        
	        
			String am_pm = "AM";
	        if (cal.get(Calendar.AM_PM) == Calendar.PM) am_pm = "PM";
	        
	        String wyx = Integer.toString(cal.get(Calendar.WEEK_OF_YEAR));
	        String wy = wyx;
	        if (wy.length()==1) wy = "0" + wy;
	        
	        String dyx = Integer.toString(cal.get(Calendar.DAY_OF_YEAR));
	        String dy = dyx;
	        // Day of year is padded to three digits, so 7 becomes "007" and 45 becomes "045".
	        if (dy.length()==1) dy = "00" + dy;
	        if (dy.length()==2) dy = "0" + dy;
	        
	        
	        String dwm = Integer.toString(cal.get(Calendar.DAY_OF_WEEK_IN_MONTH));
	        String dw = Integer.toString(cal.get(Calendar.DAY_OF_WEEK));
	        String wm = Integer.toString(cal.get(Calendar.WEEK_OF_MONTH));

			// Replacement runs in sequence on the same string, so each unpadded "x" form must run
			// before its shorter padded form, or "ppx" would become a month followed by "x". For
			// the same reason dwm runs before dw and wm.
			inputVariable = UtilityMethods.replaceString(inputVariable,"YY",YY);
			inputVariable = UtilityMethods.replaceString(inputVariable,"yy",yy);
			inputVariable = UtilityMethods.replaceString(inputVariable,"ppx",ppx);	
			inputVariable = UtilityMethods.replaceString(inputVariable,"pp",pp);
			inputVariable = UtilityMethods.replaceString(inputVariable,"qqq",qqq);
			inputVariable = UtilityMethods.replaceString(inputVariable,"QQQ",QQQ);	
			inputVariable = UtilityMethods.replaceString(inputVariable,"Qqq",Qqq);
			inputVariable = UtilityMethods.replaceString(inputVariable,"ddx",ddx);
			inputVariable = UtilityMethods.replaceString(inputVariable,"dd",dd);
			inputVariable = UtilityMethods.replaceString(inputVariable,"HHx",HHx);	
			inputVariable = UtilityMethods.replaceString(inputVariable,"HH",HH);
			inputVariable = UtilityMethods.replaceString(inputVariable,"hhx",hhx);
			inputVariable = UtilityMethods.replaceString(inputVariable,"hh",hh);
			inputVariable = UtilityMethods.replaceString(inputVariable,"mmx",mmx);
			inputVariable = UtilityMethods.replaceString(inputVariable,"mm",mm);	
			inputVariable = UtilityMethods.replaceString(inputVariable,"ss",ss);
			inputVariable = UtilityMethods.replaceString(inputVariable,"am_pm",am_pm);
			inputVariable = UtilityMethods.replaceString(inputVariable,"wyx",wyx);
			inputVariable = UtilityMethods.replaceString(inputVariable,"wy",wy);	
			inputVariable = UtilityMethods.replaceString(inputVariable,"dyx",dyx);
			inputVariable = UtilityMethods.replaceString(inputVariable,"dy",dy);
			inputVariable = UtilityMethods.replaceString(inputVariable,"dwm",dwm);
			inputVariable = UtilityMethods.replaceString(inputVariable,"dw",dw);
			inputVariable = UtilityMethods.replaceString(inputVariable,"wm",wm);
			return inputVariable;
		}
		catch(Exception e)
		{
			Log.debug(e);
			// Errors give the message text, which callers then treat as the value.
			return Messages.getString("GetVariables.invVarErrMsg");
		}
	}


	/**
	 * Maps a two-digit month to a lowercase abbreviation; any input other than "02" to "12" gives
	 * "jan".
	 */
	private static String getTextMonth(String pp)
	{
        String qqq = "jan";
        if (pp.equals("02")) qqq = "feb";
        if (pp.equals("03")) qqq = "mar";
        if (pp.equals("04")) qqq = "apr";
        if (pp.equals("05")) qqq = "may";
        if (pp.equals("06")) qqq = "jun";
        if (pp.equals("07")) qqq = "jul";
        if (pp.equals("08")) qqq = "aug";
        if (pp.equals("09")) qqq = "sep";
        if (pp.equals("10")) qqq = "oct";
        if (pp.equals("11")) qqq = "nov";
        if (pp.equals("12")) qqq = "dec";
        return qqq;
	}


	
	/**
	 * Answers a FILE:: query about a local file whose path is the last "::" token. A missing file
	 * or a failure gives the error message, and an unknown option or a search with no match gives
	 * an empty string.
	 */
	private static String getFileValue(String inputVariable)
	{
		String err = Messages.getString("GetVariables.invVarErrMsg");
		String parsedVariable = "";
		
		try
		{
			// The option follows FILE:: and the file path is always the last token:
			//FILE::SIZE::path
			//FILE::DATE::format::path
			//FILE::LINE::FIRST::path
			//FILE::LINE::LAST::path
			//FILE::LINE::MID::startLine::endLine::path
			//FILE::LINECONTAINS::FIRST|LAST|ALL::search::path
			//FILE::LINENUMCONTAINS::FIRST|LAST::search::path
			//FILE::LINESAFTER::FIRST|LAST::search::offset::path
			//FILE::LINESBEFORE::FIRST|LAST::search::offset::path
			ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::");
			int numOfOptions = tokens.size();
			String filepath = tokens.get(numOfOptions - 1).toString();
			File file = new File(filepath);
			// Directories and missing paths are rejected here.
			if (file.isFile() == false){
				err = Messages.getString("GetVariables.invLocFileErrMsg") + filepath;
				Log.log(Log.out,err);
				return err;
			}
			if (tokens.get(1).toString().equals("SIZE")){
				// Size in bytes, from File.length.
				parsedVariable = Long.toString(file.length());
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("DATE"))
			{
				// The last-modified time is formatted with the same tokens as DATE::.
				Date fileDate = new Date(file.lastModified());
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(fileDate);
				String dateFormat = tokens.get(2).toString();
				parsedVariable = getDateValue(dateFormat, cal);
				return parsedVariable;
			}
			// Every remaining option first reads the whole file into memory.
			BufferedReader br = new BufferedReader(new FileReader(file));
			ArrayList<String> list = new ArrayList<String>();
			String line = "";
			while ((line = br.readLine()) != null) list.add(line); 
			br.close();
			int totalLines = list.size();	
			if (tokens.get(1).toString().equals("LINE")){
				if (tokens.get(2).toString().equals("FIRST")){
					// An empty file makes these lookups throw, and the catch turns that into the
					// error message.
					parsedVariable = list.get(0).toString();
					return parsedVariable;
				}
				else if (tokens.get(2).toString().equals("LAST")){
					parsedVariable = list.get(totalLines-1).toString();
					return parsedVariable;
				}
				else if (tokens.get(2).toString().equals("MID"))
				{
					// MID line numbers are 1-based and inclusive: start is raised to at least 1,
					// end is lowered to at most the line count, and both are then made 0-based.
					// Example: MID::2::4 on a 10-line file joins indices 1 to 3 with Paths.line
					// between them.
					int startLine = Integer.parseInt(tokens.get(3).toString());
					if (startLine < 1) startLine = 1;
					int endLine = Integer.parseInt(tokens.get(4).toString());
					if (endLine > totalLines) endLine = totalLines;
					startLine = startLine - 1;
					endLine = endLine - 1;
					StringBuffer sb = new StringBuffer();
					for (int i=startLine; i<=endLine; i++){
						sb.append(list.get(i).toString());
						if (i != endLine) sb.append(Paths.line);
					}
					parsedVariable = new String(sb.toString());
					return parsedVariable;                            
				}
			}
			else if (tokens.get(1).toString().equals("LINECONTAINS")){
				String searchString = tokens.get(3).toString();
				if (tokens.get(2).toString().equals("FIRST"))
				{
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						if (line.indexOf(searchString) > -1)
						{
							parsedVariable = line;
							return parsedVariable;
						}
					}
				}
				else if (tokens.get(2).toString().equals("LAST"))
				{
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						// LAST scans every line and keeps the final match; with no match the
						// result stays empty.
						if (line.indexOf(searchString) > -1) parsedVariable = line;
					}
				}
				else if (tokens.get(2).toString().equals("ALL"))
				{
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						if (line.indexOf(searchString) > -1)
						{
							sb.append(line);
							// A separator follows each match except the file's last line, so the
							// result ends with one when the last match comes earlier.
							if (i < totalLines-1) sb.append(Paths.line);
						}
					}
					parsedVariable = new String(sb.toString());
					return parsedVariable;   
				}
			}
			else if (tokens.get(1).toString().equals("LINENUMCONTAINS")){
				String searchString = tokens.get(3).toString();
				if (tokens.get(2).toString().equals("FIRST"))
				{
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						if (line.indexOf(searchString) > -1)
						{
							// Line numbers are reported 1-based.
							parsedVariable = Integer.toString(i+1);
							return parsedVariable;
						}
					}
				}
				else if (tokens.get(2).toString().equals("LAST"))
				{
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						if (line.indexOf(searchString) > -1) parsedVariable = Integer.toString(i+1);
					}
				}
			}
			else if (tokens.get(1).toString().equals("LINESAFTER") || tokens.get(1).toString().equals("LINESBEFORE") )
			{                        
				String searchString = tokens.get(3).toString();
				// With no matching line, cutoffLine stays 0, which is the first line.
				int cutoffLine = 0;
				int offset = Integer.parseInt(tokens.get(4).toString());
				if (tokens.get(2).toString().equals("FIRST"))
				{
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						if (line.indexOf(searchString) > -1)
						{
							cutoffLine = i;
							break;
						}
					}
				}
				else if (tokens.get(2).toString().equals("LAST"))
				{
					for (int i = 0; i < totalLines; i++)
					{
						line = list.get(i).toString();
						if (line.indexOf(searchString) > -1) cutoffLine = i;
					}
				}
				if (tokens.get(1).toString().equals("LINESAFTER"))
				{
					// The offset counts from the matching line, so offset 0 includes the match
					// itself. Example: a match at index 3 with offset 1 returns the lines from
					// index 4 to the end.
					cutoffLine = cutoffLine + offset;
					StringBuffer sb = new StringBuffer();
					for (int i=cutoffLine; i<totalLines; i++){
						line = list.get(i).toString();
						sb.append(line);
						if (i < totalLines-1) sb.append(Paths.line);
					}
					parsedVariable = new String(sb.toString());
					return parsedVariable;
				}
				else if (tokens.get(1).toString().equals("LINESBEFORE"))
				{
					// Lines before cutoff minus offset are returned, so offset 0 leaves out the
					// match. Example: a match at index 5 with offset 1 returns indices 0 to 3,
					// each followed by a separator.
					cutoffLine = cutoffLine - offset;
					StringBuffer sb = new StringBuffer();
					for (int i=0; i<cutoffLine; i++)
					{
						line = list.get(i).toString();
						sb.append(line);
						if (i < totalLines-1) sb.append(Paths.line);
					}
					parsedVariable = new String(sb.toString());
					return parsedVariable;
				}
			}
			return parsedVariable;
		}
		catch(Exception e)
		{
			Log.debug(e);
			return err;
		}
	}

	

	/**
	 * Formats a time given in epoch milliseconds with the DATE:: tokens; a number that fails to
	 * parse gives the error message.
	 */
	private static String getFileMillisValue(String inputVariable)
	{
		String err = Messages.getString("GetVariables.invVarErrMsg");
		String parsedVariable = "";
		try
		{
			// The date format is the third token and the time in milliseconds the last one
			ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::");
			int numOfOptions = tokens.size();
			String timeMillis = tokens.get(numOfOptions - 1).toString();
			long modTime = Long.parseLong(timeMillis);
			Date fileDate = new Date(modTime);
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(fileDate);
			String dateFormat = tokens.get(2).toString();			
			parsedVariable = getDateValue(dateFormat, cal);
			return parsedVariable;
		}
		catch(Exception e)
		{
			Log.debug(e);
			return err;
		}
	}





	// Unknown names fall back to Calendar.THURSDAY, which equals Calendar.DATE and selects a day of the month
	static int getDayField(String field)
	{
		// Matching is case-insensitive.
		int dayOfWeek = Calendar.THURSDAY;
		if (field.equalsIgnoreCase("sun")) dayOfWeek = Calendar.SUNDAY;
		if (field.equalsIgnoreCase("mon")) dayOfWeek = Calendar.MONDAY;
		if (field.equalsIgnoreCase("tue")) dayOfWeek = Calendar.TUESDAY;
		if (field.equalsIgnoreCase("wed")) dayOfWeek = Calendar.WEDNESDAY;
		if (field.equalsIgnoreCase("thr")) dayOfWeek = Calendar.THURSDAY;
		if (field.equalsIgnoreCase("fri")) dayOfWeek = Calendar.FRIDAY;
		if (field.equalsIgnoreCase("sat")) dayOfWeek = Calendar.SATURDAY;
		return dayOfWeek;
	}
	

	/**
	 * ARRAY--name::option reads a CSV file from the variables folder, and the whole first token,
	 * "ARRAY--" included, is the file name. Rows and columns are addressed from 1, as FIRSTROW and
	 * LASTROW show.
	 */
	private static String getArrayValue(String inputVariable)
	{
		String err = Messages.getString("GetVariables.invVarErrMsg");
		String parsedVariable = "";
		try
		{
			ArrayList tokens = UtilityMethods.getTokens(inputVariable,"::");
			String arrayname = tokens.get(0).toString();
			File file = new File (Paths.VARIABLES_FOLDER + File.separator + arrayname);
			if (file.isFile() == false)
			{
				err = "Array file does not exist:" + arrayname;
				Log.log(Log.out,err);
				return err;
			}
			CSVApi av = new CSVApi(file);			
			if (tokens.get(1).toString().equals("FIRSTROW"))
			{
				parsedVariable = av.getRowString(1);
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("LASTROW"))
			{
				parsedVariable = av.getRowString(av.getRowCount());
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("ALLROWS"))
			{
				for (int i=1; i<=av.getRowCount(); i++)
				{
					// Each row is followed by the line end.
					parsedVariable += av.getRowString(i) + av.getLineEnd();
				}
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("NUMROWS"))
			{
				parsedVariable = Integer.toString(av.getRowCount());
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("NUMCOLS"))
			{
				parsedVariable = Integer.toString(av.getColumnCount());
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("FIRSTCELL"))
			{
				parsedVariable = av.getValueAt(1, 1);
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("LASTCELL"))
			{
				int rows = av.getRowCount();
				int cols = av.getColumnCount();
				parsedVariable = av.getValueAt(rows, cols);
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("ROW"))
			{
				int row = 0;
				try
				{
					// A bad number leaves row at 0, and the lookup still runs with that value.
					row = Integer.parseInt(tokens.get(2).toString());
				}
				catch(Exception e)
				{
					Log.log(Log.debug,"Invalid row number specified");
				}
				parsedVariable = av.getRowString(row);
				return parsedVariable;
			}
			if (tokens.get(1).toString().equals("CELL"))
			{
				int row = 0;
				int col = 0;
				try
				{
					// If the column fails to parse after the row succeeded, row keeps its parsed
					// value and col stays 0.
					row = Integer.parseInt(tokens.get(2).toString());
					col = Integer.parseInt(tokens.get(3).toString());
				}
				catch(Exception e)
				{
					Log.log(Log.debug,"Invalid cell specified");
				}
				parsedVariable = av.getValueAt(row, col);
				return parsedVariable;
			}
			// Unknown options give an empty string.
			return parsedVariable;
		}
		catch(Exception e)
		{
			Log.debug(e);
			return err;
		}
	}

	
	
	
}
