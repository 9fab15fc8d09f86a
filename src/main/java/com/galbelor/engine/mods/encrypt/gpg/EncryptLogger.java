package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class services reading and appending to the encryption logs.
 * 
 * The logs are located in the ENCRYPTLOGS_FOLDER; the shared log is EncryptLog.jsd.
 */
public
class EncryptLogger {
	
	private String logFile;	
	
	private static String LOG_SEPARATELY_KEY = "EncryptLogger.ENC_LOG_SEPARATELY";
	private static String MAX_LOG_SIZE_KEY = "EncryptLogger.ENC_MAX_LOG_SIZE";
	
	//Names of the columns contained in the encryption logs
	public static String[] EncLogColumns = {
		Messages.getString("EncryptLogger.method"),
		Messages.getString("EncryptLogger.source"),
		Messages.getString("EncryptLogger.target"),
		Messages.getString("EncryptLogger.result"),
		Messages.getString("EncryptLogger.senderIdentity"),
		Messages.getString("EncryptLogger.recipientIdentity"),
		Messages.getString("EncryptLogger.profile")};
	
	
	/**
	 * @param taskTitle - If not blank, will be used to name the log if enabled in settings. 
	 */
	public EncryptLogger(String taskTitle) {
		super();
		// Only a non-blank title with separate logging enabled gets its own log. Otherwise all
		// entries share EncryptLog.jsd.
		if(!taskTitle.equals("") && isLoggingSeparately()) {
			logFile = new StringBuffer(String.valueOf(Paths.ENCRYPTLOGS_FOLDER)).append(File.separator).append(taskTitle).toString();
		}else{
			logFile = new StringBuffer(String.valueOf(Paths.ENCRYPTLOGS_FOLDER)).append(File.separator).append("EncryptLog.jsd").toString();
		}
	}
	
	/**
	 * Appends data to the Encryption Log
	 * 
	 * @param line
	 */
	public void appendEncLog(String line) {
		
		try {
			
			File log = new File(logFile);	
			// The file is created first, so the later length check has a real file to measure.
			if(!log.exists()) log.createNewFile();
			
			// The writer opens in append mode, so existing entries are never overwritten.
			BufferedWriter bw = new BufferedWriter(new FileWriter(logFile,true));
			
			bw.write(line);
			bw.newLine();	
			bw.close();
			
			//If log file exists and is greater than given size, then truncate
			long len = log.length();
			long len1 = getMaxEncLogSize();
			// Trimming only happens once the size is strictly greater than the limit; a log
			// exactly at the limit is kept whole.
			if(len > len1) Log.trimAndRotateLog(log,50);
			
		}catch(Exception e){
			Log.debug(e);
		}
		
	}
	
	/**
	 * Reads the Encryption Log and returns the 2d array that can be used
	 * to build a table.
	 * 
	 * As with all text files used in this app, you need to make sure that:
	 * 
	 * 1) Each line contains the same number of items to display in the table
	 * 2) If there is a problem with a log line that can't be parsed, it should supply empty
	 * strings to the array.
	 * 
	 * 'No information in log' - should return an empty row.
	 * 
	 * Saved lines are delimited by |*|
	 * 
	 */
	public String[][] readEncLog() {
		// If an exception occurs before the file is read, this single row of nulls is returned.
		String[][]logData = new String[1][EncLogColumns.length];
		try {
			
			File f = new File(logFile);	
			// A missing log is created empty, so a first read returns the single blank row instead
			// of failing.
			if(!f.exists()) f.createNewFile();
			
			//Need to peek through the file to determine how many rows
			//Will have to read in the entire set again into the array
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			
			int totalRow = 0;
			// The first pass only counts lines to size the array, and the second pass fills it.
			// Lines appended between the two passes are not read.
			while(br.readLine() != null) {
				totalRow++;
			}
			//Close the file
			br.close();
			
			//Nothing was in the file
			if(totalRow == 0) {
				
				//Fill out return logData array with empty strings
				String[][]emptyRow = new String[1][EncLogColumns.length];
				for(int i=0;i<EncLogColumns.length;i++) emptyRow[0][i]="";
				return emptyRow;
			}
			
			logData = new String[totalRow][EncLogColumns.length];
			
			//Custom separater used in logs
			String sep = "|*|";
			
			//Open again and read in the 2d array
			br = new BufferedReader(new FileReader(logFile));
			
			//Now read in the file - each line number will correspond
			//to the array row -1
			for(int i=0;i<totalRow;i++){
				String temp = br.readLine();
				ArrayList dataArray = UtilityMethods.getTokens(temp,sep);
				
				//If not the precise number of columns then need to discard and
				//return blank strings to create an empty row.
				if(dataArray.size() != EncLogColumns.length) {
					for(int j=0;j<EncLogColumns.length;j++) logData[i][j]="";
					
				}else for(int j=0;j<EncLogColumns.length;j++) logData[i][j] = dataArray.get(j).toString();
			}
			
			br.close();
			
		}catch(Exception e){
			Log.debug(e);
		}
		
		
		return logData;
	}	
	
	public static boolean isLoggingSeparately() {
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH); 
    	// Separate logging is on unless the setting says otherwise; the default is "true".
    	return new Boolean(props.getProperty(LOG_SEPARATELY_KEY,"true")).booleanValue();
    }
    
    public static void setLogSeparately(boolean log_separately) {
    	Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH); 
    	// Loads the settings, changes one key and saves them all, so the other log settings are
    	// kept.
    	props.put(LOG_SEPARATELY_KEY, new Boolean(log_separately).toString());
    	UtilityMethods.saveProperties(props,Paths.LOG_SETTINGS_FILEPATH,"LOG_SETTINGS");
    }
    
    public static int getMaxEncLogSize() {
    	
    	//Default is 500,000 bytes
    	Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH); 
    	// The size is in bytes. A setting that is not an integer throws NumberFormatException to
    	// the caller.
    	return Integer.parseInt(props.getProperty(MAX_LOG_SIZE_KEY,"500000"));
    }
    
    /**
     * Setter for Log Max Size
     * 
     * @param max_log_size
     */
    public static void setMaxEncLogSize(int max_log_size) {
    	Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH); 
    	props.put(MAX_LOG_SIZE_KEY, Integer.toString(max_log_size));
    	UtilityMethods.saveProperties(props,Paths.LOG_SETTINGS_FILEPATH,"LOG_SETTINGS");
    }
	

}
