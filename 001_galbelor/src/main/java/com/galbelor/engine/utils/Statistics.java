package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Basic statistical information is stored about the engine.
 *  
 */
public class Statistics {

	/**
	 * Counter file shared by getTotalFilesProcessed and addValue; it is created empty on first
	 * load, so a missing file reads as all counters at zero.
	 */
	private static final String statisticsFile = Paths.VARIABLES_FOLDER + File.separator + "engine_statistics";
	
	/**
	 * Keys in the statistics file. getTotalFilesProcessed sums exactly these seven, so a new
	 * counter key must also be added to its check to be counted.
	 */
	public static final String totalFilesCopied = "TOTAL_FILES_COPIED";
	public static final String totalFilesDeleted = "TOTAL_FILES_DELETED";
	public static final String totalFilesTransferred = "TOTAL_FILES_TRANSFERRED";
	public static final String totalFilesZipped = "TOTAL_FILES_ZIPPED";
	public static final String totalFilesExtracted = "TOTAL_FILES_EXTRACTED";
	public static final String totalFilesEncrypted = "TOTAL_FILES_ENCRYPTED";
	public static final String totalFilesDecrypted = "TOTAL_FILES_DECRYPTED";
	
	
	
	/**
	 * Returns the total number of times tasks have been run, i.e. the sum of all
	 * "::Instance" values in the property files of the variables folder.
	 *
	 * @return int
	 */
	public static int getTotalTaskInstancesRun() {
		try {
			int totalTasksRun = 0;
			File dir = new File(Paths.VARIABLES_FOLDER);
			// list() returns null when the folder is missing; the NPE on names.length then lands
			// in the outer catch and the method returns 0.
			String[] names = dir.list();
			for (int i=0; i<names.length; i++) {
				Properties taskProps = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + names[i]);
				Enumeration enumer = taskProps.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					// Substring match, so any key containing "::Instance" is summed, e.g.
					// "A::Instance"=3 and "B::Instance"=4 give 7. Non-numeric values are skipped.
					if (key.indexOf("::Instance") > -1) {
						String val = taskProps.getProperty(key, "0");
						try {
							int ival = Integer.parseInt(val);
							totalTasksRun += ival;
						}
						catch (Exception e) {}
					}
					
				}
			}
			return totalTasksRun;
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns a total number of files that have been processed by the engine.
	 *
	 * @return int
	 */
	public static int getTotalFilesProcessed() {
		
		int totalFilesProcessed = 0;
		
		try {
		
			// loadProperties returns null on a read failure; the NPE from propertyNames is
			// swallowed and the total stays 0.
			Properties props = UtilityMethods.loadProperties(statisticsFile);
			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (   key.equals(totalFilesCopied)
					|| key.equals(totalFilesDeleted)
					|| key.equals(totalFilesZipped)
					|| key.equals(totalFilesExtracted)
					|| key.equals(totalFilesEncrypted)
					|| key.equals(totalFilesDecrypted)
					|| key.equals(totalFilesTransferred)) {
					String value = props.getProperty(key, "0");
					try {
						int ival = Integer.parseInt(value);
						totalFilesProcessed += ival;
					}
					catch (Exception e) {}
					
				}
			}
		
		}
		catch (Exception e) {}
		
		return totalFilesProcessed;
		
	}
	
	/**
	 * Updates the value for variable by adding val onto its previous value.
	 *
	 * @param variable java.lang.String
	 * @param val int
	 */
	public static synchronized void addValue(String variable, int val) {
		try {
			boolean exists = false;
			Properties props = UtilityMethods.loadProperties(statisticsFile);
			Enumeration enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.equals(variable)) {
					exists = true;
					String value = props.getProperty(key, "0");
					try {
						int ival = Integer.parseInt(value);
						// val now holds the running sum, e.g. stored "5" plus 3 stores "8". If the
						// stored value is not a number the key is left as is, and because exists
						// is already true it is not reset.
						val = val + ival; //add to existing value
						props.put(key, Integer.toString(val));
					}
					catch (Exception e) {}
					
				}
			}
		
			// First use of a counter stores val itself as the starting value.
			if (!exists) props.put(variable, Integer.toString(val));
			// Rewrites the whole file; a failed save is only logged and the increment is lost.
			UtilityMethods.saveProperties(props, statisticsFile, "engine_stats");
			
		}
		catch (Exception e) {Log.debug(e);}
				
	}



}
