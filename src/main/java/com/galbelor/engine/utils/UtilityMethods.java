/*
 * Static helpers used across the engine: a padded listing of system properties, string splitting
 * and substring replacement, loading and saving properties files, date-window tests on
 * modification times, recursive file listing and a text directory listing. The properties helpers
 * form one path: loadProperties creates a missing file, reads it and passes the result to
 * fixProperties, which strips blank keys and rewrites the file through saveProperties. A malformed
 * unicode escape routes the file to deleteMalformedPropertyFile instead. The loading, saving,
 * merging and path-listing helpers are static synchronized, so they do not run concurrently with
 * each other.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UtilityMethods {

	public static void utilSysProperties(File outputFile) {
		try {
			Properties props = System.getProperties();
			String list = "";
			// The first pass finds the longest key so the second pass can align every "=" in one
			// column.
			int maxSize = 0;
			Enumeration<?> enumer = props.propertyNames();
			// get max length
			while (enumer.hasMoreElements()) {
				int len = ((String) enumer.nextElement()).length();
				if (len > maxSize)
					maxSize = len;
			}
			// write out system information
			enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				String spacing = "";
				// Padding is the gap to the longest key plus one space, e.g. longest 20 and
				// user.name (9) gives 12 spaces; a label longer than every key gets no padding.
				int len = maxSize - key.length();
				for (int i = 0; i <= len; i++) {
					spacing += " ";

				}

				list += key + spacing + "= " + (String) props.get(key)
						+ Paths.line;

			}
			// These three rows use the same column width as the system properties above them.
			String[] key = { "Computer Name", "Username", "Registration Key" };
			String[] val = { InetAddress.getLocalHost().getHostName(),
					System.getProperty("user.name"),
					(new Registration()).getRegistrationKey() };

			for (int i = 0; i < key.length; i++) {
				String spacing = "";
				int len = maxSize - key[i].length();
				for (int j = 0; j <= len; j++) {
					spacing += " ";

				}
				list += key[i] + spacing + "= " + val[i] + Paths.line;
			}

			BufferedWriter bw = new BufferedWriter(
					new FileWriter(outputFile));
			bw.write(list, 0, list.length());
			bw.close();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public static String[] parseParams(String params, String tokenizer) {
		String[] parArray = null;
		try {
			// split params string into tokens
			StringTokenizer st = new StringTokenizer(params, tokenizer);
			// StringTokenizer treats each character of tokenizer as a separate delimiter and
			// merges consecutive delimiters, so "a,,b" with "," gives two tokens.
			int totalParams = st.countTokens();
			parArray = new String[totalParams];
			int num = 0;
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				parArray[num] = t;
				num++;
			}

			// Input with no tokens returns null rather than an empty array, so callers must check
			// for null.
			if (totalParams == 0)
				parArray = null;

		} catch (Exception e) {
			Log.debug(e);
		}
		return parArray;
	}

	public static ArrayList<String> getTokens(String rowString,
			String sep) {
		ArrayList<String> dataRow = new ArrayList<String>();
		try {
			String token = "";
			int pos = 0;
			// Splits on the whole sep string and keeps empty tokens: "a,,b" with "," gives a,
			// empty, b, and an empty input gives one empty token.
			while ((pos = rowString.indexOf(sep, 0)) > -1) {
				token = rowString.substring(0, pos);
				rowString = rowString
						.substring(pos + sep.length());
				dataRow.add(token);
			}
			dataRow.add(rowString);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
		return dataRow;
	}

	public static Vector<String> getTokens2(String rowString, String sep) {
		Vector<String> dataRow = new Vector<String>();
		try {
			String token = "";
			int pos = 0;
			while ((pos = rowString.indexOf(sep, 0)) > -1) {
				token = rowString.substring(0, pos);
				rowString = rowString
						.substring(pos + sep.length());
				rowString.trim();
				// A token is kept only when text remains after its separator, so "a,b," with ","
				// yields just a, while "a,,b" still keeps the empty middle token.
				if (rowString.length() > 0) {
					dataRow.add(token);
				}
			}
			rowString.trim();
			if (rowString.length() > 0) {
				dataRow.add(rowString);
			}

		} catch (RuntimeException e) {
			Log.debug(e);
		}
		return dataRow;
	}

	/**
	 * Replaces each occurrence left to right, resuming after the inserted text so a replacement
	 * containing findString is not rescanned. Stops after as many passes as the original text
	 * has characters plus one, which every non-empty findString stays within.
	 */
	public static String replaceString(String originalText, String findString,
			String replaceString) {
		if (originalText.length() <= 0)
			return "";
		// Equal find and replace text returns the input unchanged without scanning.
		if (findString.equals(replaceString))
			return originalText;

		int index = 0, fromIndex = 0;
		String result = originalText, from, left, right, mid;

		int loops = 0;
		while (index != -1) {

			index = result.indexOf(findString, fromIndex);
			if (index != -1) {
				if (index == 0) {
					result = replaceString
							+ result.substring(findString.length());
					// Resuming after the inserted text means replacing "a" with "aa" in "aXa"
					// gives "aaXaa" in two hits instead of expanding forever.
					fromIndex = replaceString.length();
				} else {
					left = result.substring(0, index);
					mid = replaceString;
					right = result.substring(index + findString.length());
					result = left + mid + right;

					from = left + mid;
					fromIndex = from.length();
				}
			}
			loops++;
			if (loops > originalText.length()) {
				break;
			}
		}
		return result;
	}

	/**
	 * Loads Java property file.
	 * 
	 * @param filePath
	 *            Properties filename.
	 * @return Properties
	 */
	public static synchronized Properties loadProperties(String filePath) {
		return loadProperties(filePath, null);
	}

	/**
	 * Loads Java property file.
	 * 
	 * @param filePath
	 *            Properties filename.
	 * @param defaults
	 *            Default properties.
	 * @return Properties
	 */
	public static synchronized Properties loadProperties(String filePath,
			Properties defaults) {

		// The object created here is replaced inside the try so it can carry the given defaults.
		Properties prop = new Properties();

		File f = new File(filePath);
		FileInputStream fis = null;
		try {
			if (defaults == null)
				prop = new Properties();
			else
				prop = new Properties(defaults);

			// A missing file is created empty, so a first load returns empty properties and leaves
			// a file on disk.
			if (!f.exists())
				f.createNewFile();

			fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
			// Blank keys are stripped, and the file rewritten, on every successful load.
			prop = fixProperties(prop, filePath);
		} catch (IllegalArgumentException iae) {
			Log.debug(iae);
			// On a malformed escape the file is renamed or deleted, and the properties are
			// returned without fixProperties; the next load then finds no file and creates an
			// empty one.
			deleteMalformedPropertyFile(filePath, f, iae);
		} catch (Exception e) {
			Log.log(Log.debug,
					"Failed to read property file: " + new File(filePath).getName());
			Log.debug(e);

			// Other read failures still strip blank keys from whatever was loaded before returning
			// it.
			prop = fixProperties(prop, filePath);

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return prop;
	}

	public static Properties fixProperties(Properties prop, String filepath) {
		boolean error = false;
		try {
			Enumeration<?> e = prop.propertyNames();

			// loop through keys
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();

				// Whitespace-only keys count as blank, e.g. a line starting with "=" produces an
				// empty key that is removed here.
				if (key.trim().length() == 0) {
					prop.remove(key);
					error = true;
				}
			}

			// if blank keys were removed, re-save properties
			if (error) {
				// The rewrite uses an empty header and runs only when at least one key was
				// removed.
				saveProperties(prop, filepath, "");
			}
		} catch (Exception e) {
			Log.debug(e);
		}

		return prop;
	}

	/**
	 * Deletes the property file that has malformed \\uxxxx encoding exception
	 */
	private static void deleteMalformedPropertyFile(String filePath, File f,
			IllegalArgumentException iae) {
		// Only the malformed-escape message is acted on; other IllegalArgumentExceptions leave the
		// file in place.
		if (iae.getLocalizedMessage().contains("Malformed \\uxxxx encoding")) {
			// delete or rename malformed property file
			try {
				File f1 = new File(filePath);
				String renamed = Paths.TEMP_FOLDER + File.separator
						+ f1.getName() + "_malformed";
				Log.log(Log.debug,
						"Malformed \\uxxxx encoding in property file: "
								+ f1.getName());
				// Renaming into the temp folder is tried first so the content is kept; deletion is
				// the fallback.
				if (!f1.renameTo(new File(renamed))) {
					if (!f1.delete()) {
						Log.log(Log.debug,
								"Failed to delete/rename malformed property file: "
										+ f.getName());
						Log.log(Log.debug,
								"Please stop engine and user interface and delete the file: "
										+ f.getAbsolutePath());
					} else {
						Log.log(Log.debug,
								"Deleted malformed property file: "
										+ f.getName());
					}
				} else {
					Log.log(Log.debug,
							"Renamed malformed property file: "
									+ f.getName());
				}
			} catch (Exception e) {
				Log.log(Log.debug,
						"Failed to delete/rename malformed property file: "
								+ f.getName());
			}
		}
	}

	/**
	 * Save Java Properties into a properties file.
	 * 
	 * @param prop
	 *            values to be saved.
	 * @param filePath
	 *            Properties filename.
	 * @param header
	 *            File header comment.
	 * @return true if saved
	 */
	public static synchronized boolean saveProperties(Properties prop,
			String filePath, String header) {
		try {
			File f = new File(filePath);

			FileOutputStream fos = new FileOutputStream(f);
			// The file is overwritten entirely with the current contents of prop; any failure
			// returns false after logging.
			prop.store(fos, header);
			fos.close();
		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
		return true;
	}

	/**
	 * Adds two properties.
	 * 
	 * @param props1
	 * @param props2
	 * @return modified <b>props2</b> properties.
	 */
	public static synchronized Properties addProperties(Properties props1,
			Properties props2) {
		try {
			Enumeration<?> enumer = props1.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				// Keys from props1 overwrite same-named keys in props2, which is modified in place
				// and returned.
				props2.setProperty(key, props1.getProperty(key));
			}
		} catch (Exception e) {
			Log.debug(e);
		}

		return props2;
	}

	public static boolean acceptDate(File file, String fileDateCrit1,
			String fileDateValue, String fileDateCrit2) {

		Date modified = new Date();
		modified.setTime(file.lastModified());
		return acceptDate(modified, fileDateCrit1, fileDateValue, fileDateCrit2);

	}

	/**
	 * Returns boolean acceptable modified date. <br>
	 * 
	 * @param modified
	 * @param fileDateCrit1
	 *            Possible values: <br>
	 *            VariablesTask.NEWER_THAN <br>
	 *            VariablesTask.OLDER_THAN <br>
	 *            VariablesTask.BETWEEN <br>
	 * @param fileDateValue
	 *            Example: -1,1 <br>
	 * @param fileDateCrit2
	 *            Possible values: Schedule.MINUTE, HOUR, DAY <br>
	 * @return boolean
	 */
	public static boolean acceptDate(Date modified, String fileDateCrit1,
			String fileDateValue, String fileDateCrit2) {

		// An unrecognised unit leaves the window measured in days.
		int calendarField = Calendar.DATE;
		if (fileDateCrit2.equals("Schedule.MINUTE"))
			calendarField = Calendar.MINUTE;
		if (fileDateCrit2.equals("Schedule.HOUR"))
			calendarField = Calendar.HOUR;
		if (fileDateCrit2.equals("Schedule.DAY"))
			calendarField = Calendar.DATE;

		Calendar modifiedDate = Calendar.getInstance();
		modifiedDate.setTime(modified);
		Calendar now = Calendar.getInstance();

		if (fileDateCrit1.equals("VariablesTask.NEWER_THAN")) {
			// -1 means 1 day or 1 hour or 1 min ago
			// 1 means 1 day or 1 hour or 1 min later
			int val = Integer.parseInt(fileDateValue);
			// Accepts when modified time plus val units is still after now; with value 1 and unit
			// DAY, a file changed 12 hours ago passes and one changed two days ago fails.
			modifiedDate.add(calendarField, val);
			if (modifiedDate.after(now))
				return true;
		}

		if (fileDateCrit1.equals("VariablesTask.OLDER_THAN")) {
			int val = Integer.parseInt(fileDateValue);
			// Accepts when modified time plus val units is already before now, e.g. with value 1
			// and unit DAY, a file changed two days ago passes.
			modifiedDate.add(calendarField, val);
			if (modifiedDate.before(now))
				return true;
		}

		if (fileDateCrit1.equals("VariablesTask.BETWEEN")) {
			// Minus signs become separators, so "2,5" and "2-5" both read as start 2 and end 5,
			// and "-5,-2" reads as 5 and 2.
			fileDateValue = fileDateValue.replace('-', ',');
			StringTokenizer st = new StringTokenizer(fileDateValue, ",");

			int start = Integer.parseInt(st.nextToken());
			int end = Integer.parseInt(st.nextToken());
			// Accepts when modified plus start is past and modified plus end is future; with 2 and
			// 5 days, a file changed 3 days ago is inside the window.
			modifiedDate.add(calendarField, start);
			if (modifiedDate.before(now)) {
				modifiedDate.add(calendarField, end - start);
				if (modifiedDate.after(now))
					return true;
			}

		}

		return false;
	}

	/**
	 * Get list of all the files based on the root directory
	 * 
	 * @param root
	 * @param includeDirs
	 * @param filePaths
	 * @return ArrayList<String>
	 */
	public static synchronized ArrayList<String> listPaths(File root,
			boolean includeDirs, ArrayList<String> filePaths) {
		try {
			// Paths are appended depth first, with each directory listed before its contents;
			// includeDirs decides whether subdirectories are descended into, and their own paths
			// are added either way.
			if (root != null && root.isDirectory()) {
				File[] contents = root.listFiles();
				for (int k = 0; k < contents.length; k++) {
					filePaths.add(contents[k].getPath());
					if (contents[k].isDirectory() && includeDirs)
						listPaths(contents[k], includeDirs, filePaths);
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}

		return filePaths;
	}

	/**
	 * Get list of all the files recursive based on the root directory
	 * 
	 * @param root
	 * @param includeDirs
	 * @return File[]
	 */
	public static synchronized File[] listFiles(File root, boolean includeDirs) {
		// Paths are gathered first and then wrapped as File objects in the same order.
		ArrayList<String> filePaths = listPaths(root, includeDirs,
				new ArrayList<String>());
		File[] files = new File[filePaths.size()];

		try {
			for (int i = 0; i < filePaths.size(); i++)
				files[i] = new File(filePaths.get(i).toString());
		} catch (Exception e) {
			Log.debug(e);
		}
		return files;
	}

	public static String outputLocalDirList(File[] fileList, String localDir) {
		String listing = "";
		try {
			int displayListings = 0;
			String line = "";
			String dateString = "";

			DateFormat df = DateFormat.getDateTimeInstance();

			// More than 100 entries switch to the alternate header and show only the first 100.
			if (fileList.length > 100) {
				listing = Messages.getString("FtpTask.list50Msg")
						+ localDir;
				displayListings = 100;
			} else {
				listing = Messages.getString("FtpTask.dirListMsg")
						+ localDir;
				displayListings = fileList.length;
			}

			// An empty array returns only the no-files message with no listing lines.
			if (displayListings == 0) {
				listing = Messages.getString("FtpTask.noFilesMsg")
						+ localDir;
				return listing;
			}

			for (int i = 0; i < displayListings; i++) {
				Date date = new Date(fileList[i].lastModified());

				dateString = df.format(date);

				String permissions = "";
				if (fileList[i].canRead()) {
					permissions += "r";
				}
				if (fileList[i].canWrite()) {
					permissions += "w";
				}
				// Permissions are padded to two characters, giving rw, r-, w- (write only) or --.
				if (permissions.length() == 0)
					permissions = "--";
				if (permissions.length() == 1)
					permissions += "-";

				line = fileList[i].getName() + "     " + dateString;

				if (fileList[i].isDirectory()) {
					line += "     [DIR]";
				} else {
					line += "     " + fileList[i].length();
				}
				line += "     " + permissions;

				// Each entry starts on a new line after the header.
				listing += Paths.line + line;

			}

		} catch (Exception e) {
			Log.debug(e);
			// On failure the exception text replaces the whole listing.
			listing = e.toString();
		}

		return listing;
	}
}
