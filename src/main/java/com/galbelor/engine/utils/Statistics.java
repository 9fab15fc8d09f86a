/*
 * Keeps engine-wide counters in one properties file under the variables folder, and derives run
 * totals from the per-task property files stored beside it. addValue reads a counter from that
 * file, increments it and rewrites the file; getTotalFilesProcessed sums the seven file counters
 * from it. getTotalTaskInstancesRun and getTaskTitleRuns both scan each variables file whose name
 * lacks "ARRAY--" and treat the values of keys containing "::Instance" as run counts. Every method
 * is static synchronized on the class, so their read-modify-write cycles do not interleave within
 * one JVM.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Statistics {

	private static final String statisticsFile = Paths.VARIABLES_FOLDER + File.separator + "engine_statistics";

	/**
	 * Key names stored in the counter file; getTotalFilesProcessed sums exactly these seven and
	 * ignores any other key.
	 */
	public static final String totalFilesCopied = "TOTAL_FILES_COPIED";
	public static final String totalFilesDeleted = "TOTAL_FILES_DELETED";
	public static final String totalFilesTransferred = "TOTAL_FILES_TRANSFERRED";
	public static final String totalFilesZipped = "TOTAL_FILES_ZIPPED";
	public static final String totalFilesExtracted = "TOTAL_FILES_EXTRACTED";
	public static final String totalFilesEncrypted = "TOTAL_FILES_ENCRYPTED";
	public static final String totalFilesDecrypted = "TOTAL_FILES_DECRYPTED";

	public static synchronized int getTotalTaskInstancesRun() {
		int totalTasksRun = 0;
		try {
			File dir = new File(Paths.VARIABLES_FOLDER);

			FilenameFilter arrayVariablesFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Names containing ARRAY-- are rejected, so those files are never parsed as
					// task counters.
					if (name.contains("ARRAY--")) {
						return false;
					} else {
						return true;
					}
				}
			};

			String[] names = dir.list(arrayVariablesFilter);

			Properties taskProps;

			// A file that fails to load, or holds a non-numeric instance value, is abandoned by
			// the inner catch; values already added from that file stay in the total.
			for (int i = 0; i < names.length; i++) {
				try {
					taskProps = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + names[i]);
					if (taskProps != null) {
						Enumeration<?> enumer = taskProps.propertyNames();

						while (enumer.hasMoreElements()) {
							String key = (String) enumer.nextElement();

							// Every key containing ::Instance counts, so a file with two such keys
							// holding 3 and 4 adds 7.
							if (key.indexOf("::Instance") > -1) {
								String val = taskProps.getProperty(key, "0");
								int ival = Integer.parseInt(val);
								totalTasksRun += ival;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

		return totalTasksRun;
	}

	public static synchronized int getTotalFilesProcessed() {
		int totalFilesProcessed = 0;
		try {
			Properties props = UtilityMethods.loadProperties(statisticsFile);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();

				if (key.equals(totalFilesCopied) || key.equals(totalFilesDeleted) || key.equals(totalFilesZipped)
						|| key.equals(totalFilesExtracted) || key.equals(totalFilesEncrypted)
						|| key.equals(totalFilesDecrypted) || key.equals(totalFilesTransferred)) {
					String value = props.getProperty(key, "0");

					// A non-numeric value drops only that counter; the remaining counters still
					// add up.
					try {
						int ival = Integer.parseInt(value);
						totalFilesProcessed += ival;
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}

		return totalFilesProcessed;
	}

	public static synchronized void addValue(String variable, int val) {
		try {
			boolean exists = false;
			Properties props = UtilityMethods.loadProperties(statisticsFile);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				// A parsable stored value is summed with val and written back, e.g. stored 10 plus
				// 5 stores 15; an unparsable one still sets exists, so the old text is kept and
				// val is not added.
				if (key.equals(variable)) {
					exists = true;
					String value = props.getProperty(key, "0");
					try {
						int ival = Integer.parseInt(value);
						val = ival + val;
						props.put(key, Integer.toString(val));
					} catch (Exception e) {
					}
				}
			}
			// A key not yet in the file starts at val itself.
			if (!exists) {
				props.put(variable, Integer.toString(val));
			}

			// The whole counter file is rewritten on every call.
			UtilityMethods.saveProperties(props, statisticsFile, "engine_stats");
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Returns up to 25 entries of the form type=title=runs, each followed by a comma, ordered from
	 * the highest run count, and truncated to 800 characters.
	 */
	public static synchronized String getTaskTitleRuns() {
		String output = "";
		try {
			File dir = new File(Paths.VARIABLES_FOLDER);

			FilenameFilter arrayVariablesFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.contains("ARRAY--")) {
						return false;
					} else {
						return true;
					}
				}
			};

			String[] names = dir.list(arrayVariablesFilter);

			Vector<Vector<String>> runsTaskTitlesTaskTypes = new Vector<Vector<String>>();

			Properties taskProps;

			Vector<Integer> runs = new Vector<Integer>();

			int tokenLength = "TaskTypes.".length();

			for (int i = 0; i < names.length; i++) {
				try {
					taskProps = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + names[i]);
					if (taskProps != null) {
						String taskTitle = names[i];
						// Tasks whose file path comes back empty are skipped entirely; a found
						// task whose TASK_TYPE is empty is labelled [task deleted].
						String filepath = ReadData.getTaskFilepath(taskTitle);
						if (filepath.length() != 0) {
							String taskType = ReadData.getPar(filepath, "Task.TASK_TYPE");
							if (taskType.length() == 0) {
								taskType = "[task deleted]";
							} else {
								// Strips the prefix by its length, e.g. TaskTypes.Copy becomes
								// Copy.
								taskType = taskType.substring(tokenLength, taskType.length());
							}

							Enumeration<?> enumer = taskProps.propertyNames();

							while (enumer.hasMoreElements()) {
								String key = (String) enumer.nextElement();

								if (key.indexOf("::Instance") > -1) {
									String val = taskProps.getProperty(key, "0");

									// Each instance key yields one row pairing its raw run text
									// with type=title, and its count is also collected separately
									// so the counts can be sorted.
									Vector<String> row = new Vector<String>();
									row.add(val);
									row.add(taskType + "=" + taskTitle);
									runsTaskTitlesTaskTypes.add(row);

									runs.add(new Integer(val));
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			// Sorting the counts alone loses which task each came from; the matching loop below
			// recovers that.
			Collections.sort(runs, Collections.reverseOrder());
			int max = runs.size();
			if (runs.size() > 25) {
				max = 25;
			}

			for (int i = 0; i < max; i++) {
				String taskruns = runs.get(i).toString();
				// The first row whose count text matches is emitted and then removed, so equal
				// counts go to different tasks: counts 5, 3, 5 sort to 5, 5, 3, giving the first
				// 5-row, then the second 5-row, then the 3-row.
				for (int j = 0; j < runsTaskTitlesTaskTypes.size(); j++) {
					Vector<?> row = runsTaskTitlesTaskTypes.get(j);
					if (taskruns.equals(row.get(0).toString())) {
						output += row.get(1).toString() + "=" + row.get(0).toString() + ",";
						runsTaskTitlesTaskTypes.remove(j);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}

		// cap output at 800 characters
		if (output.length() > 800) {
			try {
				output = output.substring(0, 800);
			} catch (Exception e) {
			}
		}

		return output;
	}

}
