/*
 * Expands $%NAME%$ placeholders in a text field into runtime values. parseVariables cuts the field
 * into tokens and passes each placeholder name to getValue. getValue first resolves NEST- parts
 * and LOC:: prefixes by calling itself, then picks a source by prefix: current or shifted calendar
 * dates, file contents or metadata, JVM and host properties, the merged system and user
 * properties, and finally a per-task properties file. Every date result is built by getDateValue,
 * which fills a format string from one Calendar. Failures are caught at each level and returned as
 * a localized error message rather than thrown.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;

public class GetVariables {
	
	/**
	 * Template strings for the built-in variable forms. The text after "::" is placeholder wording
	 * that must be replaced by a real format or by FILE options; it is not a usable value.
	 */
	public static String[] automizeVariables = {"DATE::enter format here",
												"DATEADD::enter format here",
												"DATEADDX::enter format here",
												"DATEMONTH::enter format here",
												"FILE::enter::all::options::here",
												"USERHOME",
												"USERNAME",
												"TEMPDIR",
												"OSNAME",
												"OSVERSION",
												"IPADDRESS",
												"SYSNAME"};
	
  /**
   * Each token from getTokens for the "$%" marker is either plain text, copied as is, or a
   * variable name followed by "%$" and trailing text. For example, the token "USERNAME%$.log"
   * becomes getValue("USERNAME") + ".log". A field with at most one token is returned untouched,
   * so text without placeholders skips both the logging and the lookups.
   */
  public static String parseVariables(String field) {
    String result = "";
    String parsedVariable = "";
    String inputVariable = "";
    String token = "";
    String remainingPart = "";
    try {
    	ArrayList dataArray = UtilityMethods.getTokens(field, "$%");
		if (dataArray.size() <= 1) 
			return field;
    	
      String msg = Messages.getString("GetVariables.parseVarMsg") + " = " + field;
      if (Log.isVarDebug())
        Log.log(Log.debug, msg);
      for (int i = 0; i < dataArray.size(); i++) {
        token = dataArray.get(i).toString();
        int index = token.indexOf("%$");
        // The index must be above zero, so a token that begins with "%$" has an empty name and is
        // kept as literal text.
        if (index > 0) {
          inputVariable = token.substring(0, index);
          if (token.length() > index + 2)
            remainingPart = token.substring(index + 2);
          else
            remainingPart = "";
          parsedVariable = getValue(inputVariable) + remainingPart;
        }
        else
          parsedVariable = token;
        result = result + parsedVariable;
      }
      msg = Messages.getString("GetVariables.finParVarMsg") + " = " + result;
      if (Log.isVarDebug())
        Log.log(Log.debug, msg);
      return result;
    }
    catch (Exception e) {
      // On any failure the caller gets the error message plus the text built so far, not the
      // original field.
      String err = Messages.getString("GetVariables.invVarForErrMsg") + " = " + result;
      Log.log(Log.out, err);
	  Log.debug(e);
      return err;
    }
  }
  
  	/**
  	 * Resolves one variable name given without the $% %$ wrappers. Branch order matters: the
  	 * built-in names are matched with startsWith before the property lookups. So any name that
  	 * begins with, for example, OSNAME yields os.name, and a user property of that name is never
  	 * reached.
  	 */
  	public static String getValue(String inputVariable) {
		String parsedVariable = "";
		try {
			
			// check for nested variable
			if (inputVariable.indexOf("NEST-")>-1){
				// A NEST-name-NESTEND part is resolved first and its value is spliced into the
				// outer name, which is then resolved again. For example,
				// "LOC::NEST-USERNAME-NESTEND" resolves USERNAME, say to "bob", and then resolves
				// "LOC::bob".
				int startIndex = inputVariable.indexOf("NEST-") + 5;
				int endIndex = inputVariable.indexOf("-NESTEND");
				if (endIndex == -1) {
					Log.log(Log.out, "Syntax error for nested variable: should end with -NESTEND ");
					return inputVariable;
				}
				
				String nestedVariableInput = inputVariable.substring(startIndex, endIndex);
				String nestedVariableValue = getValue(nestedVariableInput);
				
				Log.log(Log.out, "Getting value of nested variable : " + nestedVariableInput 
								+ " , value = " + nestedVariableValue);
				
				inputVariable = UtilityMethods.replaceString(inputVariable, nestedVariableInput, nestedVariableValue);
				inputVariable = UtilityMethods.replaceString(inputVariable, "NEST-", "");
				inputVariable = UtilityMethods.replaceString(inputVariable, "-NESTEND", "");
				
				Log.log(Log.out, "Getting final value of variable : " + inputVariable);
				
				return getValue(inputVariable);
			}
			
			// localization
			if (inputVariable.startsWith("LOC::")) {
				// The text after LOC:: is itself resolved as a variable, and that value is used as
				// a message key, so which localized text comes back depends on a runtime value.
				inputVariable = inputVariable.substring(5);
				parsedVariable = getValue(inputVariable);
				parsedVariable = Messages.getString(parsedVariable);
				return parsedVariable;
				
			} else if (inputVariable.startsWith("DATE::")) {
				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable, "::");
				// Only the second "::" token is used as the format; any further tokens are
				// ignored.
				String dateformat = tokens.get(1).toString();
				parsedVariable = getDateValue(dateformat, cal);
			} 
			else if (inputVariable.startsWith("DATEADD::")) {
				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable, "::");
				String dateformat = tokens.get(1).toString();
				String parsedDate = getDateValue(dateformat, cal);
				// The formatted date is added to as a plain integer, with no calendar rollover: on
				// day 28, "DATEADD::dd::+5" gives 33. A format that yields non-digits, such as
				// "qqq", makes parseInt throw, and the error message is returned.
				int dateValue = Integer.parseInt(parsedDate);
				String addString = tokens.get(2).toString();
				if (addString.startsWith("+")) {
					addString = addString.substring(1);
				}
				int add = Integer.parseInt(addString);
				dateValue += add;
				parsedVariable = Integer.toString(dateValue);
				// pad single-digit results of two-digit fields
				if ((dateformat.equals("pp") ||
					 dateformat.equals("dd") ||
					 dateformat.equals("HH") ||
					 dateformat.equals("hh") ||
					 dateformat.equals("mm") ||
					 dateformat.equals("ss")) && parsedVariable.length() == 1) {
						// On day 3, "DATEADD::dd::+4" gives 7, which is padded here to "07" to
						// match the width of the dd field itself.
						parsedVariable = "0" + parsedVariable;
				}
			} else if (inputVariable.startsWith("DATEADDX::")) {
				// Unlike DATEADD, this branch moves the calendar itself, so overflow carries into
				// larger fields: "DATEADDX::dd::day::+1" on the last day of a month gives "01".
				// Any field word other than min, hour or month adds days, and a leading "+" is
				// stripped before parsing.
				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable, "::");
				String dateformat = tokens.get(1).toString();
				String field = tokens.get(2).toString();
				int addField = Calendar.DATE; // default is date = day
				if (field.equalsIgnoreCase("min"))
					addField = Calendar.MINUTE;
				if (field.equalsIgnoreCase("hour"))
					addField = Calendar.HOUR;
				if (field.equalsIgnoreCase("month"))
					addField = Calendar.MONTH;
				String addString = tokens.get(3).toString();
				if (addString.startsWith("+")) {
					addString = addString.substring(1);
				}
				int addValue = Integer.parseInt(addString);
				cal.add(addField, addValue);
				parsedVariable = getDateValue(dateformat, cal);
			} else if (inputVariable.startsWith("DATEMONTH::")) {
				// DATEMONTH::FORMAT::NUM-OF-MONTHS-TO-ADD::DAY::VALUE
				// DAY is sun, mon, tue, wed, thr, fri or sat: VALUE selects that weekday's
				// occurrence within the month. Any other DAY sets the day of the month
				// to VALUE, where -1 means the last day of the month.

				GregorianCalendar cal = new GregorianCalendar();
				ArrayList tokens = UtilityMethods.getTokens(inputVariable, "::");
				String dateformat = tokens.get(1).toString();
				int monthAddValue = Integer.parseInt(tokens.get(2).toString());
				// The months are added before the day is set, so the day rule applies within the
				// shifted month.
				cal.add(Calendar.MONTH, monthAddValue);
				
				String dayField	= tokens.get(3).toString();
				int calField = getDayField(dayField);

				int fieldValue = Integer.parseInt(tokens.get(4).toString());
				// The "thr" test is needed because Calendar.THURSDAY and Calendar.DATE are both 5,
				// so getDayField's result alone cannot tell Thursday apart from an unknown day
				// word.
				if (calField == Calendar.DATE && !dayField.equalsIgnoreCase("thr")) {
					// A value of -1 picks the month's actual last day, so
					// "DATEMONTH::dd::0::x::-1" in February gives 28 or 29. Other values go
					// straight to the lenient calendar, so 31 in a 30-day month rolls over to the
					// 1st of the next month.
					if (fieldValue == -1)
						cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
					else 
						cal.set(Calendar.DATE, fieldValue);
				}
				else {
					// Setting DAY_OF_WEEK together with DAY_OF_WEEK_IN_MONTH picks the nth such
					// weekday of the shifted month. For example, "DATEMONTH::dd::1::mon::1" is the
					// first Monday of next month, and -1 selects the last such weekday.
					cal.set(Calendar.DAY_OF_WEEK, calField);
					cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, fieldValue);
				}
				
				parsedVariable = getDateValue(dateformat, cal);
			} else if (inputVariable.startsWith("FILE::")) {
				parsedVariable = getFileValue(inputVariable);
			} else if (inputVariable.startsWith("FILEMILLIS::")) {
				parsedVariable = getFileMillisValue(inputVariable);
			} else if (inputVariable.startsWith("USERHOME")) {
				parsedVariable = System.getProperty("user.home");
			} else if (inputVariable.startsWith("USERNAME")) {
				parsedVariable = System.getProperty("user.name");
			} else if (inputVariable.startsWith("TEMPDIR")) {
				parsedVariable = System.getProperty("java.io.tmpdir");
			} else if (inputVariable.startsWith("OSNAME")) {
				parsedVariable = System.getProperty("os.name");
			} else if (inputVariable.startsWith("OSVERSION")) {
				parsedVariable = System.getProperty("os.version");
			} else if (inputVariable.startsWith("IPADDRESS")) {
				parsedVariable = InetAddress.getLocalHost().getHostAddress();
			} else if (inputVariable.startsWith("SYSNAME")) {
				parsedVariable = InetAddress.getLocalHost().getHostName();
			} else if (isValidUserOrJavaVariable(inputVariable)){
				// user-defined and java system variables are looked up together
				parsedVariable = getUserOrJavaVariableValue(inputVariable);
			} else if ((parsedVariable = getTaskVariableValue(inputVariable)) == null) {
			    // This is reached only when the task file lacks the key, and parsedVariable is
			    // then null. getTaskVariableValue returns "" rather than null when it fails, so a
			    // failure is not logged here.
			    Log.log(Log.out, Messages.getString("GetVariables.varMsg") + inputVariable + Messages.getString("GetVariables.notExistErrMsg"));
			} 
			return parsedVariable;
		} catch (Exception e) {
			// Any exception in a branch, such as a missing "::" part or a non-numeric offset, is
			// turned into the generic error message.
			Log.debug(e);
			String err = Messages.getString("GetVariables.invVarErrMsg");
			return err;
		}
	}
	
	/**
	 * Returns true when the name is a key of the JVM system properties merged with the user
	 * variables file. The file is reloaded on every call, and any load failure is logged and
	 * answered with false.
	 */
	public static boolean isValidUserOrJavaVariable(String variable) {
		try {
			Properties sysProps = System.getProperties();
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			Properties props = UtilityMethods.addProperties(sysProps, userProps);
			Enumeration enumer = props.propertyNames();
			while(enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				if (key.equals(variable)) return true;
			}
		} catch (Exception e) {
			Log.debug(e);
			
		}
		return false;
	}
	
	/**
	 * Loads the same merged set again, so a lookup through isValidUserOrJavaVariable and then this
	 * method reads the file twice. Returns null on failure.
	 */
	public static String getUserOrJavaVariableValue(String variable) {
		try {
			Properties sysProps = System.getProperties();
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			Properties props = UtilityMethods.addProperties(sysProps, userProps);
			return props.getProperty(variable);
		} catch (Exception e) {
			Log.debug(e);
			return null;
		}
	}
	
	/**
	 * Task variables are kept in one properties file per task under Paths.VARIABLES_FOLDER. The
	 * file is named by the first "::" token, and the key is the full name, so "Backup::count" is
	 * the key "Backup::count" in the file Backup. Returns null for an absent key but "" on any
	 * failure.
	 */
	public static String getTaskVariableValue(String variable) {
		try {
			ArrayList al = UtilityMethods.getTokens(variable, "::");
			String taskTitle = al.get(0).toString();
			String variableFile = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
			Properties props = UtilityMethods.loadProperties(variableFile);
			return props.getProperty(variable);
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}
	}
  
  	/**
  	 * Builds every supported field from cal, then replaces each token in the format string with
  	 * its value. Unlike SimpleDateFormat, pp is the month, mm is the minute, HH is the 12-hour
  	 * clock from Calendar.HOUR (0 to 11) and hh is the 24-hour clock. An x suffix drops the zero
  	 * padding.
  	 */
  	private static String getDateValue(String inputVariable, GregorianCalendar cal) {
		try {
			String YY = Integer.toString(cal.get(Calendar.YEAR));
			String yy = YY.substring(2);
			int ipp = cal.get(Calendar.MONTH);
			// Calendar.MONTH counts from zero, hence the +1: March gives ppx "3" and pp "03".
			String ppx = Integer.toString(ipp + 1);
			String pp = ppx;
			if (pp.length() == 1)
				pp = "0" + pp;
			String qqq = getTextMonth(pp);
			String QQQ = qqq.toUpperCase();
			String Qqq = QQQ.substring(0, 1) + qqq.substring(1);
			String ddx = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			String dd = ddx;
			if (dd.length() == 1)
				dd = "0" + dd;
			String HHx = Integer.toString(cal.get(Calendar.HOUR));
			String HH = HHx;
			if (HH.length() == 1)
				HH = "0" + HH;
			String hhx = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			String hh = hhx;
			if (hh.length() == 1)
				hh = "0" + hh;
			String mmx = Integer.toString(cal.get(Calendar.MINUTE));
			String mm = mmx;
			if (mm.length() == 1)
				mm = "0" + mm;
			String ss = Integer.toString(cal.get(Calendar.SECOND));
			if (ss.length() == 1)
				ss = "0" + ss;

			// getValue("DATE::am_pm")
			String am_pm = "AM";
			// The AM/PM field is compared with Calendar.PM, so the value is "PM" for afternoon
			// hours and "AM" otherwise.
			int ampm = cal.get(Calendar.AM_PM);
			int PM = Calendar.PM;
			if (ampm == PM)
				am_pm = "PM";

			// getValue("DATE::wyx") - week of year
			String wyx = Integer.toString(cal.get(Calendar.WEEK_OF_YEAR));
			String wy = wyx;
			if (wy.length() == 1)
				wy = "0" + wy;

			// getValue("DATE::dyx") - day of year
			String dyx = Integer.toString(cal.get(Calendar.DAY_OF_YEAR));
			String dy = dyx;
			// The day of year is padded to three digits: 7 becomes "007" and 45 becomes "045".
			if (dy.length() == 1)
				dy = "00" + dy;
			if (dy.length() == 2)
				dy = "0" + dy;

			// getValue("DATE::dwm") - day of week in month
			String dwm = Integer.toString(cal.get(Calendar.DAY_OF_WEEK_IN_MONTH));

			// getValue("DATE::dw") - day of week
			String dw = Integer.toString(cal.get(Calendar.DAY_OF_WEEK));

			// getValue("DATE::wm") - week number within a month
			String wm = Integer.toString(cal.get(Calendar.WEEK_OF_MONTH));

			// A token that contains a shorter one is replaced first (ppx before pp, ddx before dd,
			// wyx before wy, dwm before dw). Otherwise "ddx" would become the padded day followed
			// by a literal x.
			inputVariable = UtilityMethods.replaceString(inputVariable, "YY", YY);
			inputVariable = UtilityMethods.replaceString(inputVariable, "yy", yy);
			inputVariable = UtilityMethods.replaceString(inputVariable, "ppx", ppx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "pp", pp);
			inputVariable = UtilityMethods.replaceString(inputVariable, "qqq", qqq);
			inputVariable = UtilityMethods.replaceString(inputVariable, "QQQ", QQQ);
			inputVariable = UtilityMethods.replaceString(inputVariable, "Qqq", Qqq);
			inputVariable = UtilityMethods.replaceString(inputVariable, "ddx", ddx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "dd", dd);
			inputVariable = UtilityMethods.replaceString(inputVariable, "HHx", HHx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "HH", HH);
			inputVariable = UtilityMethods.replaceString(inputVariable, "hhx", hhx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "hh", hh);
			inputVariable = UtilityMethods.replaceString(inputVariable, "mmx", mmx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "mm", mm);
			inputVariable = UtilityMethods.replaceString(inputVariable, "ss", ss);
			inputVariable = UtilityMethods.replaceString(inputVariable, "am_pm", am_pm);
			inputVariable = UtilityMethods.replaceString(inputVariable, "wyx", wyx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "wy", wy);
			inputVariable = UtilityMethods.replaceString(inputVariable, "dyx", dyx);
			inputVariable = UtilityMethods.replaceString(inputVariable, "dy", dy);
			inputVariable = UtilityMethods.replaceString(inputVariable, "dwm", dwm);
			inputVariable = UtilityMethods.replaceString(inputVariable, "dw", dw);
			inputVariable = UtilityMethods.replaceString(inputVariable, "wm", wm);

			return inputVariable;
		} catch (Exception e) {
			Log.debug(e);
			String err = Messages.getString("GetVariables.invVarErrMsg");
			return err;
		}
	}
  	
  	/**
  	 * Maps a two-digit month to a lowercase three-letter name. "01" and any unmatched text fall
  	 * through to "jan".
  	 */
  	private static String getTextMonth(String pp) {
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
  
  // The file path is always the last token:
  // FILE::SIZE::***filepath*** => file size in bytes
  // FILE::DATE::yymmdd::***filepath*** => modification date of the file
  // FILE::LINE::FIRST::***filepath*** => first line
  // FILE::LINE::LAST::***filepath*** => last line
  // FILE::LINE::MID::X::Y::***filepath*** => lines X to Y (numbering starting from one)
  // FILE::LINECONTAINS::FIRST::***text***::***filepath*** => first line containing text
  // FILE::LINECONTAINS::LAST::***text***::***filepath*** => last line containing text
  // FILE::LINECONTAINS::ALL::***text***::***filepath*** => all lines containing text
  // FILE::LINENUMCONTAINS::FIRST::***text***::***filepath*** => number of first line containing text (numbering starting from one)
  // FILE::LINENUMCONTAINS::LAST::***text***::***filepath*** => number of last line containing text
  // FILE::LINESAFTER::FIRST|LAST::***text***::***offset***::***filepath*** => lines from the first/last line containing text plus offset to the end
  // FILE::LINESBEFORE::FIRST|LAST::***text***::***offset***::***filepath*** => lines before the first/last line containing text minus offset
  private static String getFileValue(String inputVariable) {
  	// The whole file is read into the list before the option is checked, even for SIZE and DATE.
  	// On an empty file the FIRST and LAST lookups throw, and this error message is returned.
  	String err = Messages.getString("GetVariables.invVarErrMsg");
  	String parsedVariable = "";
	try {
	  ArrayList tokens = UtilityMethods.getTokens(inputVariable, "::");
	  int numOfOptions = tokens.size();
	  String filepath = tokens.get(numOfOptions-1).toString();
	  File file = new File(filepath);
	  // A path that is missing or names a directory returns an error message that includes the
	  // path, and no reading is attempted.
	  if (!file.isFile()) {
	  	err = Messages.getString("GetVariables.invLocFileErrMsg") + filepath;
	  	Log.log(Log.out, err);
	  	return err;
	  }
	  BufferedReader br = new BufferedReader(new FileReader(file));
	  ArrayList list = new ArrayList();
	  String line = "";
	  while((line = br.readLine()) != null) {
	  		list.add(line);
	  }
	  br.close();
	  int totalLines = list.size();
	  if (tokens.get(1).toString().equals("SIZE")) {
  			parsedVariable = Long.toString(file.length());
	  } 
	  else if (tokens.get(1).toString().equals("DATE")) {
		Date fileDate = new Date(file.lastModified());
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(fileDate);
		String dateFormat = tokens.get(2).toString();
		parsedVariable = getDateValue(dateFormat, cal);
	  }
	  else if (tokens.get(1).toString().equals("LINE")) {
		 if (tokens.get(2).toString().equals("FIRST")) {
	  		parsedVariable = list.get(0).toString();
		 } 
		 else if (tokens.get(2).toString().equals("LAST")) {
	  		parsedVariable = list.get(totalLines-1).toString();
		 } 
		 else if (tokens.get(2).toString().equals("MID")) {
		 	int startLine = Integer.parseInt(tokens.get(3).toString());
		 	if (startLine < 1) startLine = 1;
		 	int endLine = Integer.parseInt(tokens.get(4).toString());
		 	if (endLine > totalLines) endLine = totalLines;
		 	startLine--; endLine--; // start from zero
		 	
		 	StringBuffer sb = new StringBuffer();
			for (int i = startLine; i <= endLine; i++) {
		  		sb.append(list.get(i).toString());
		  		// do not append last newline
		  		if (i != endLine) {
		  			sb.append(Paths.line);
		  		}
		  	}
		  	parsedVariable = new String(sb.toString());
		  	return parsedVariable;
	  	} 
	  } 
	  else if (tokens.get(1).toString().equals("LINECONTAINS")) {
	  	// Matching is a case-sensitive substring test. FIRST stops at the first hit, while LAST
	  	// scans the whole list and keeps the latest hit; both give "" when nothing matches.
	  	String searchString = tokens.get(3).toString();
	  	 if (tokens.get(2).toString().equals("FIRST")) {
	  	 	for (int i = 0; i < totalLines; i++) {
	  			line = list.get(i).toString();
	  			if (line.indexOf(searchString) > -1) {
	  				parsedVariable = line;
	  				return parsedVariable;
	  			} 
	  		}
			return parsedVariable;
	  	 } 
	  	 else if (tokens.get(2).toString().equals("LAST")) {
	  	 	for (int i = 0; i < totalLines; i++) {
	  			line = list.get(i).toString();
	  			if (line.indexOf(searchString) > -1) {
	  				parsedVariable = line;
	  			} 
	  		}
			return parsedVariable;
	  	 } 
	  	 else if (tokens.get(2).toString().equals("ALL")) {
	  	 	// Every matching line is kept in file order, with Paths.line between them.
	  	 	StringBuffer sb = new StringBuffer();
	  		for (int i = 0; i < totalLines; i++) {
	  			line = list.get(i).toString();
	  			if (line.indexOf(searchString) > -1) {
	  				sb.append(line);
	  				// do not append last newline
		  			if (i < (totalLines - 1)) {
	  					sb.append(Paths.line);
		  			}
	  			} 
	  		}
	  		parsedVariable = new String(sb.toString());
	  		return parsedVariable;
	  	 }
	  } 
	  else if (tokens.get(1).toString().equals("LINENUMCONTAINS")) {
	  	// Line numbers count from one, so a match on the first line gives "1". No match gives "".
	  	String searchString = tokens.get(3).toString();
	  	 if (tokens.get(2).toString().equals("FIRST")) {
	  	 	for (int i = 0; i < totalLines; i++) {
	  			line = list.get(i).toString();
	  			if (line.indexOf(searchString) > -1) {
	  				parsedVariable = Integer.toString(i+1);
	  				return parsedVariable;
	  			} 
	  		}
			return parsedVariable;
	  	 }
  	 	 if (tokens.get(2).toString().equals("LAST")) {
  	 	 	for (int i = 0; i < totalLines; i++) {
	  			line = list.get(i).toString();
	  			if (line.indexOf(searchString) > -1) {
	  				parsedVariable = Integer.toString(i+1);
	  			} 
	  		}
			return parsedVariable;
  	 	}
	  } 
	  else if (tokens.get(1).toString().equals("LINESAFTER") || tokens.get(1).toString().equals("LINESBEFORE")) {
	  	String searchString = tokens.get(3).toString();
	  	// cutoffLine stays 0 when no line matches or the mode is neither FIRST nor LAST, so
	  	// LINESAFTER then counts its offset from the first line.
	  	int cutoffLine = 0; // zero-based
	  	int offset = Integer.parseInt(tokens.get(4).toString());
	  	if (tokens.get(2).toString().equals("FIRST")) {
		  	for (int i = 0; i < totalLines; i++) {
	  			line = list.get(i).toString();
	  			if (line.indexOf(searchString) > -1) {
	  				cutoffLine = i;
	  				break;
	  			} 
	  		}
	  	} else if (tokens.get(2).toString().equals("LAST")) {
  	 		for (int i = 0; i < totalLines; i++) {
  				line = list.get(i).toString();
  				if (line.indexOf(searchString) > -1) {
  				  cutoffLine = i;
  				}
  			}
	  	}
	  	
	  	if (tokens.get(1).toString().equals("LINESAFTER")) {
	  		// With a match at index 4 and an offset of 1, output starts at index 5, the sixth
	  		// line, and runs to the end. A negative start makes list.get throw, and the error
	  		// message is returned.
	  		cutoffLine = cutoffLine + offset;
	  		StringBuffer sb = new StringBuffer();
	  		for (int i = cutoffLine; i < totalLines; i++) {
  				line = list.get(i).toString();
  				sb.append(line);
				if (i < (totalLines - 1)) {
	  				sb.append(Paths.line);
				}
	  		}
	  		parsedVariable = new String(sb.toString());
	  		return parsedVariable;
	  	} else if (tokens.get(1).toString().equals("LINESBEFORE")) {
	  		// With a match at index 4 and an offset of 0, the first four lines are returned and
	  		// the matching line is left out.
	  		cutoffLine = cutoffLine - offset;
	  		StringBuffer sb = new StringBuffer();
	  		for (int i = 0; i < cutoffLine; i++) {
  				line = list.get(i).toString();
  				sb.append(line);
				if (i < (totalLines - 1)) {
	  				sb.append(Paths.line);
				}
	  		}
	  		parsedVariable = new String(sb.toString());
	  		return parsedVariable;
	  	}
	  }
	  // Unknown option words fall through to "".
	  return parsedVariable;
	  
	} catch (Exception e) {
		Log.debug(e);
		return err;
	}

  }
  
  /**
   * Formats an epoch-millisecond value given as the last token. The date format is read from the
   * third token; the second token is not read.
   */
  private static String getFileMillisValue(String inputVariable) {
	String err = Messages.getString("GetVariables.invVarErrMsg");  
	String parsedVariable = "";
	try {
		ArrayList tokens = UtilityMethods.getTokens(inputVariable, "::");
		int numOfOptions = tokens.size();
		String timeMillis = tokens.get(numOfOptions-1).toString();
		long modTime = Long.parseLong(timeMillis);
		Date fileDate = new Date(modTime);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(fileDate);
		String dateFormat = tokens.get(2).toString();
		parsedVariable = getDateValue(dateFormat, cal);
		return parsedVariable;
	} catch (Exception e) {
		Log.debug(e);
		return err;
		}
	}
  
  	/**
  	 * Returns the Calendar weekday for a three-letter day word, ignoring case, or Calendar.DATE
  	 * for anything else. Because Calendar.THURSDAY equals Calendar.DATE, callers must test for
  	 * "thr" themselves.
  	 */
  	static int getDayField(String field) {
  		int dayOfWeek = Calendar.DATE; // default is date = day
  		if (field.equalsIgnoreCase("sun"))
  			dayOfWeek = Calendar.SUNDAY;
  		if (field.equalsIgnoreCase("mon"))
  			dayOfWeek = Calendar.MONDAY;
  		if (field.equalsIgnoreCase("tue"))
  			dayOfWeek = Calendar.TUESDAY;
  		if (field.equalsIgnoreCase("wed"))
  			dayOfWeek = Calendar.WEDNESDAY;
  		if (field.equalsIgnoreCase("thr"))
  			dayOfWeek = Calendar.THURSDAY;
  		if (field.equalsIgnoreCase("fri"))
  			dayOfWeek = Calendar.FRIDAY;
  		if (field.equalsIgnoreCase("sat"))
  			dayOfWeek = Calendar.SATURDAY;
  		return dayOfWeek;
  	}
  

}
