package com.galbelor.engine.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collection of Utility methods used with the Engine.
 *
 */
public class UtilityMethods {

	/**
	 * Prints out the current Java system properties to file outputFile.
	 *
	 * @param outputFile File
	 */
	public static void utilSysProperties(java.io.File outputFile) {
		try {
			Properties props = System.getProperties();
			String list = new String("");
			int maxSize = 0;
			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				int len = ((String)enumer.nextElement()).length();
				if (len > maxSize) maxSize = len;
			}
			//iterate of list again and append whitespace after each key
			enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				String spacing = "";
				int len = maxSize - key.length();
				// Loop runs len+1 times, so even the longest key gets one space and every "="
				// lines up in one column.
				for (int i=0; i<=len; i++) {spacing = spacing + " ";}
				list = list + key + spacing + "= " + (String)props.get(key) + Paths.line;
			}
			
			//add in computer name, user name and registration key
			String[] key = {"Computer Name", "Username", "Registration Key"};
			// A failure resolving the host name ends the method in the catch before anything is
			// written, so no file is produced.
			String[] val = {java.net.InetAddress.getLocalHost().getHostName(), 
							System.getProperty("user.name"), 
							Registration.getRegistrationKey()};
			
			for (int i=0; i<key.length; i++) {
				String spacing = "";
				int len = maxSize - key[i].length();
				for (int j=0; j<=len; j++) {spacing = spacing + " ";}
				list = list + key[i] + spacing + "= " + val[i] + Paths.line;
			}
			
			
			java.io.BufferedWriter bw = new java.io.BufferedWriter(new java.io.FileWriter(outputFile));
			bw.write(list, 0, list.length()); // write property list
			bw.close();
		}	
		catch (Exception e) {Log.debug(e);}
	}

	/**
	 * Parses a String of Parameters delimted by the String delimiters.
	 * Returns an array of Strings.
	 *
	 * @param params java.lang.String
	 * @param delimiters java.lang.String
	 */
	public static String[] parseParams(String params, String delimiters) {
		
		String[] parArray = (String[])null;
		try {
			java.util.StringTokenizer st = new java.util.StringTokenizer(params, delimiters);
			int totalParams = st.countTokens();
			parArray = new String[totalParams];
			int num = 0;
			while (st.hasMoreTokens()) {
				parArray[num] = st.nextToken();
				num++;
			}
			// Callers get null, not an empty array, when params has no tokens; a null params also
			// ends with null after the logged exception.
			if (totalParams == 0) {
				parArray = (String[])null;
			}
		}
		catch (Exception e) {Log.debug(e);}
		return parArray;

	}

	/**
	 * Parse a String row with a delimiter and returns an ArrayList containing the separate String tokens.
	 *
	 * @param rowString java.lang.String
	 * @param sep java.lang.String
	 */
	public static java.util.ArrayList getTokens(String rowString, String sep) {
		java.util.ArrayList dataRow = new java.util.ArrayList();
		try {
			String token = "";
			int pos = 0;
			// Unlike StringTokenizer, consecutive separators give empty tokens and the tail is
			// always added, e.g. "a,,b" with "," gives [a, "", b] and "" gives [""]. An empty sep
			// matches at 0 without shrinking the string and never ends the loop.
			while ((pos = rowString.indexOf(sep, 0)) > -1) {
				token = rowString.substring(0, pos);
				rowString = rowString.substring(pos+sep.length());
				dataRow.add(token);
			}
			dataRow.add(rowString);
			return dataRow;
		}
		catch (RuntimeException e) {
			Log.debug(e);
			return dataRow;
		}
	}

	/**
	 * Parse a String row with a delimiter and returns a Vector containing the separate String tokens.
	 *
	 * @param rowString java.lang.String
	 * @param sep java.lang.String
	 */
	public static Vector getTokens2(String rowString, String sep) {
		Vector dataRow = new Vector();
		try {
			String token = "";
			int pos = 0;
			while ((pos = rowString.indexOf(sep, 0)) > -1) {
				token = rowString.substring(0, pos);
				rowString = rowString.substring(pos+sep.length());
				dataRow.add(token);
			}
			dataRow.add(rowString);
			return dataRow;
		}
		catch (RuntimeException e) {
			Log.debug(e);
			return dataRow;
		}
	}

	/**
	 * Searches a String for occurrences of a search String
	 * and replaces them with the replace String.
	 *
	 * @param originalText java.lang.String
	 * @param findString java.lang.String
	 * @param replaceString java.lang.String
	 */
	public static String replaceString(String originalText, String findString, String replaceString) {
		
		//if originalText is empty length or if the findString == replaceString return
		if (originalText.length() <= 0) 						return "";
		// Stops the loop from rescanning text it just inserted when the two strings are equal.
		if (findString.equals(replaceString)) 					return originalText;
		
		int index = 0;
		int fromIndex = 0;
		String left, mid, right;
		
		String result = originalText;

		int loops = 0;
		while (index != -1) {
			index = result.indexOf(findString, fromIndex);
			if (index != -1) {
				// Scanning resumes after the inserted text so a replacement containing findString
				// is not replaced again, e.g. "aa" to "aab" in "aa aa" gives "aab aab".
				if (index == 0) {
					result = replaceString + result.substring(findString.length());
					fromIndex = replaceString.length();
				}
				else {
					left = result.substring(0, index);
					mid = replaceString;
					right = result.substring(index+findString.length());
					result =  left + mid + right;
					left = left + mid;
					fromIndex = left.length();
				}
			}
			loops++;
			// No more searches than the original text has characters plus one, which every
			// non-empty findString stays within.
			if (loops > originalText.length()) break;
		}
		
		return result;
	}

	/**
	 * Load a properties file.
	 *
	 * @param filePath java.lang.String
	 */
	public static synchronized Properties loadProperties(String filePath) {
		try {
			Properties prop = new Properties();
			File f = new File(filePath);
			// A missing file is created empty so callers get empty Properties rather than an
			// error.
			if (!f.exists()) f.createNewFile();
			FileInputStream fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
			return prop;
		}
		catch (Exception e) {
			Log.log(Log.debug, "Failed to read property file: " + (new File(filePath)).getName());
			Log.debug(e);
			// Null is returned on any failure; callers that go straight to propertyNames throw.
			return null;
		}
	}

	/**
	 * Load a properties file, using another Properties object as defaults.
	 *
	 * @param filePath java.lang.String
	 * @param defaults java.util.Properties
	 */
	public static synchronized Properties loadProperties(String filePath, Properties defaults) {
		try {
			Properties prop;
			// With defaults, getProperty falls back to them, but propertyNames also lists default
			// keys.
			if (defaults == null) prop = new Properties();
			else prop = new Properties(defaults);
			
			File f = new File(filePath);
			if (!f.exists()) f.createNewFile();
			FileInputStream fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
			return prop;
		}
		catch (Exception e) {
			Log.log(Log.debug, "Failed to read property file: " + (new File(filePath)).getName());
			Log.debug(e);
			return null;
		}
	}

	/**
	 * Save a Properties object to file.
	 *
	 * @param prop java.util.Properties
	 * @param filePath java.lang.String
	 * @param header java.lang.String
	 */
	public static synchronized boolean saveProperties(Properties prop, String filePath, String header) {
		try {
			File f = new File(filePath);
			// Opening the stream truncates the file first, so a failed store leaves it partly
			// written.
			FileOutputStream fos = new FileOutputStream(f);
			prop.store(fos, header);
			fos.close();
		}
		catch (Exception e) {
			Log.debug(e);
			return false;
		}
		return true;
	}


	/**
	 * Transfers properties from one Properties object to another from props1 to props2.
	 *
	 * @param props1 java.util.Properties
	 * @param props2 java.util.Properties
	 */
	public static synchronized Properties addProperties(Properties props1, Properties props2) {
		try {
			Enumeration enumer = props1.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String)enumer.nextElement();
				// Existing keys in props2 are overwritten; props2 itself is changed and returned.
				props2.setProperty(key, (String)props1.getProperty(key));
			}
			return props2;
		}
		catch (Exception e) {Log.debug(e);}
		return props2;
	}

	/**
	 * Return true if the last modified date on file <code>file</code> is within 
	 * the range specified.
	 *
	 * @param file java.io.File
	 * @param fileDateCrit1 java.lang.String
	 * @param fileDateValue java.lang.String
	 * @param fileDateCrit2 java.lang.String
	 */
	public static boolean acceptDate(File file, String fileDateCrit1, String fileDateValue, String fileDateCrit2) {
		Date modified = new Date();
		modified.setTime(file.lastModified());
		return UtilityMethods.acceptDate(modified, fileDateCrit1, fileDateValue, fileDateCrit2);
	}

	/**
	 * Return true if the date <code>modified</code> is within 
	 * the range specified.
	 *
	 * @param modified java.util.Date
	 * @param fileDateCrit1 java.lang.String
	 * @param fileDateValue java.lang.String
	 * @param fileDateCrit2 java.lang.String
	 */
	public static boolean acceptDate(Date modified, String fileDateCrit1, String fileDateValue, String fileDateCrit2) {
		int calendarField = Calendar.DAY_OF_MONTH;
		// Any other unit string falls back to days; Calendar.HOUR is the 12-hour field, but add
		// still moves the time by whole hours.
		if (fileDateCrit2.equals("Schedule.MINUTE")) calendarField = Calendar.MINUTE;
		if (fileDateCrit2.equals("Schedule.HOUR")) calendarField = Calendar.HOUR;
		if (fileDateCrit2.equals("Schedule.DAY")) calendarField = Calendar.DAY_OF_MONTH;

			Calendar modifiedDate = Calendar.getInstance();
			modifiedDate.setTime(modified);
			Calendar now = Calendar.getInstance();
		
		if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) { // newer than
			int val = Integer.parseInt(fileDateValue);
			// modified plus N units after now means the file is younger than N units, e.g. changed
			// 2 days ago with N=3 lands 1 day ahead and is accepted.
			modifiedDate.add(calendarField, val); //added to last modified time
			if (modifiedDate.after(now)) return true;
		}
		
		if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) { // older than
			int val = Integer.parseInt(fileDateValue);
			modifiedDate.add(calendarField, val); //added to last modified time
			if (modifiedDate.before(now)) return true;
		}
	
		if (fileDateCrit1.equals("VariablesTask.BETWEEN")) {   // between
			// "2-5" and "2,5" are both read as start 2, end 5; fewer than two numbers throws
			// NoSuchElementException to the caller.
			fileDateValue = fileDateValue.replace('-',','); //support old option of '-' (Hyphen)
			StringTokenizer st = new StringTokenizer(fileDateValue, ","); //comma delimited list
			int start = Integer.parseInt(st.nextToken());
			int end = Integer.parseInt(st.nextToken());
			modifiedDate.add(calendarField, start); //added to last modified time
			if (modifiedDate.before(now)) {
				// Accepted when modified+start has passed but modified+end has not, i.e. the age
				// lies strictly between start and end units.
				modifiedDate.add(calendarField, (end-start));
				if (modifiedDate.after(now)) return true;
			}
		}
	
		return false;
	}


	/**
	 * Lists all paths under a directory in a String ArrayList
	 * If a SubDirectory is listed it is opened and its subfiles
	 * and directories are also put into the fileList list
	 *
	 * @param root java.io.File
	 * @param includeDirs boolean
	 * @param filePaths java.util.ArrayList
	 */
	public static synchronized ArrayList listPaths(File root, boolean includeDirs, ArrayList filePaths) {
		try {
			if ((root == null) || !root.isDirectory())  return filePaths;
			File[] contents = root.listFiles();
			for (int k = 0; k < contents.length; k++) {
				filePaths.add(contents[k].getPath());
				if (contents[k].isDirectory() && includeDirs) { // add all sub dirs
					// Recursion only happens when includeDirs is true, yet directory paths are
					// always added, so with false the result is the top level including its
					// subfolders.
					listPaths(contents[k], true, filePaths);
				}
			}
		}
		catch (Exception e) {										Log.debug(e);}
		return filePaths;
	}


	/**
	 * Returns a list of File objects in directory <code>root</code>
	 *
	 * @param root java.io.File
	 * @param includeDirs boolean
	 */
	public static synchronized File[] listFiles(File root, boolean includeDirs) {
		ArrayList filePaths = listPaths(root, includeDirs, new ArrayList());
		File[] files = new File[filePaths.size()];
		try {
			for (int i=0; i<filePaths.size(); i++) {files[i] = new File(filePaths.get(i).toString());}
		}
		catch (Exception e) {Log.debug(e);}
		return files;
	}
	
	/**
	 * Displays a list of files from local dir localDir.
	 *
	 * @param fileList java.io.File[]
	 * @param localDir java.lang.String
	 */
	public static String outputLocalDirList(File[] fileList, String localDir) {
		String listing = "";
		try {
			int displayListings = 0;
			String line = "";
			String dateString = "";
			java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance();
			// Listings are capped at 100 entries; the header message changes to say the list is
			// cut.
			if (fileList.length > 100) { // only display first 100 files of list.
				listing = Messages.getString("FtpTask.list50Msg") + localDir;
				displayListings = 100;
			}
			else {
				listing = Messages.getString("FtpTask.dirListMsg") + localDir;
				displayListings = fileList.length;
			}
			if (displayListings == 0) { //nofiles
				listing = Messages.getString("FtpTask.noFilesMsg") + localDir;
			}
			else {
				for (int i=0; i<displayListings; i++) {
					Date date = new Date(fileList[i].lastModified());
					dateString = df.format(date);
					String permissions = "";
					if (fileList[i].canRead()) 					permissions += "r";
					if (fileList[i].canWrite()) 				permissions += "w";
					// Permission column is always two characters, e.g. "r-", "rw" or "--".
					if (permissions.length() == 0) 				permissions = "--";
					if (permissions.length() == 1) 				permissions += "-";
					line = fileList[i].getName() + "     " + dateString;
					if (fileList[i].isDirectory()) 				line += "     [DIR]";
					else 										line += "     " + fileList[i].length();
					line += "     " + permissions;
					listing += Paths.line + line;
				}
			}
		}
		catch (Exception e) {Log.debug(e); return e.toString();}
		return listing;
	}


}
