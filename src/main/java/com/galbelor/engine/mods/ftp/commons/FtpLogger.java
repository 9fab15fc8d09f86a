/*
 * Records FTP transfers as lines in a text log and answers whether a source file has changed since
 * its last logged transfer. The constructor fixes the log path once, from the task title and the
 * separate-logging setting. appendFtpLog adds a line and rotates the file once it exceeds the
 * configured size. readFtpLog parses the whole file into a table of six columns, which
 * sourceModified scans from its last row. Settings are reloaded from the log settings file on
 * every call, so a saved change applies to the next write.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class FtpLogger
{
	/**
	 * Set once by the constructor; every read and write in this class uses this path.
	 */
	private String logFile;
	private String LOG_SEPARATELY_KEY = "FtpLogger.FTP_LOG_SEPARATELY";
	private String MAX_LOG_SIZE_KEY = "FtpLogger.MAX_FTP_LOG_SIZE";
	/**
	 * Column order matches the "|*|" line format, and the array length (six) is the token count
	 * each line must have.
	 */
	public static String [] FtpLogColumns = {Messages.getString("FtpLogger.ftpType"),
										   Messages.getString("FtpLogger.sourcePath"),
										   Messages.getString("FtpLogger.targetPath"),
										   Messages.getString("FtpLogger.ftpDateModified"),
										   Messages.getString("FtpLogger.ftpDateTransferred"),
										   Messages.getString("FtpLogger.ftpFilesize")};
	
	/**
	 * An empty title always uses the shared FtpLog.jsd, even when separate logging is enabled.
	 */
	public FtpLogger(String taskTitle)
	{
		//check if we should have a separate log for each task
		
		if(!taskTitle.equals("") && isLoggingSeparately())
			logFile = Paths.FTPLOGS_FOLDER + File.separator + taskTitle;
		else
			//log everything in one file
			logFile = Paths.FTPLOGS_FOLDER + File.separator + "FtpLog.jsd";
	}
	public void appendFtpLog(String line)
	{
		try
		{
			File log = new File(logFile);
		
			if(!log.exists())
				log.createNewFile();
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true));
			bw.write(line);
			bw.newLine();
			bw.close();
		
			// The size is taken after the writer is closed, so the new line counts toward the
			// limit.
			long len = log.length();
			long maxSize = getMaxFtpLogSize();
		
			// With the default 500000, a log that reaches 500120 bytes after this write is trimmed
			// and rotated.
			if(len > maxSize)
				//log grew beyond the limit, trim and rotate it
				Log.trimAndRotateLog(log, 50);
		}
		catch(Exception e)
		{Log.debug(e);}
	}
	public boolean sourceModified(String sourcePath, Date sourceDate)
	{
		try
		{
			String dateModified = "";
				
			//get the Data from the Ftp Log
			String [][]logData = readFtpLog();
			
			int totalRow = logData.length;
			
			if(totalRow == 0)
			return true;
			
			//check if the source file has been logged
			boolean fileEntryExists = false;
			
			//check the log file with bottom up approach, i.e. last backup dates come first 
			for(int i= totalRow - 1; i >= 0; i--)
			{
			String logSourcePath = logData[i][1];
			
			// Scanning runs from the end, so only the newest row for this path decides the result.
			if(logSourcePath.equals(sourcePath))
			{
			fileEntryExists = true;
			dateModified = logData[i][3];
		
			//get and check backup date from log
			DateFormat df = DateFormat.getDateTimeInstance();
			Date logDate = new Date();
			
			try
			{
			// A date that does not parse in the default-locale date-time format ends in a catch
			// that returns true.
			logDate = df.parse(dateModified);
			}
			catch(RuntimeException e)
			{Log.debug(e); return true;}
			
				// Allows just over one second of difference: logged 10:00:00 against a source time
				// of 10:00:01.000 gives false, while 10:00:01.002 gives true.
				if(sourceDate.getTime() > logDate.getTime() + 1001)
					return true;
				else
					return false;
				}			
			}
			
			if(!fileEntryExists)
				return true;
		}
		catch(Exception e)
		{
			Log.debug(e);
			// Any failure reports the file as modified.
			return true;
		}
		
		return false;
	}
	//format: ftptype|*|sourcePath|*|targetPath|*|datemodified|*|datetransferred|*|filesize
	public String [][] readFtpLog()
	{
	  //read entire ftp log and return data in row x col array fashion
	  String [][]logData = new String [1][FtpLogColumns.length];
	  try
	  {
		  //check if ftp log exists or not
		  File f = new File(logFile);
		  if(!f.exists())
			  f.createNewFile();
		  
		  BufferedReader br = new BufferedReader(new FileReader(logFile));
		  String temp = "";
		  int totalRow = 0;
		  
		  // The first pass only counts lines, to size the array; the file is read again below.
		  while((temp = br.readLine()) != null)
			  totalRow++;
		    
		  br.close();
		  
		  if(totalRow == 0)
		  {
			  //no log info found, return empty entry
			  String [][]emptyRow = new String[1][6];
			  emptyRow[0][0] = Messages.getString("FtpLogger.logInfoMsg");
			  emptyRow[0][1] = emptyRow[0][2] = emptyRow[0][3] = emptyRow[0][4] = emptyRow[0][5] = "";
			  
			  return emptyRow;
		  }
		  
		  logData = new String[totalRow][FtpLogColumns.length];
		  
		  String sep = "|*|";
		  br = new BufferedReader(new FileReader(logFile));
		  
		  //populate the logData array
		  for(int i= 0; i < totalRow; i++)
		  {
			temp = br.readLine();
			ArrayList<?> dataArray = UtilityMethods.getTokens(temp, sep);
			
			// A line without exactly six tokens becomes a row of empty strings, so row i still
			// matches line i of the file.
			if(dataArray.size() != FtpLogColumns.length)
			{
				for(int j=0; j < FtpLogColumns.length; j++)
					logData[i][j] = "";
			}
			else
			{
				for(int j=0; j < FtpLogColumns.length; j++)
					logData[i][j] = dataArray.get(j).toString();
			}
		  }
		  
	  	br.close();
	  }
	  catch(Exception e)
	  {Log.debug(e);}
	  
	  // If an exception occurs, the result may be the one-row initial array of nulls or a partly
	  // filled table.
	  return logData;
	}	
	public boolean isLoggingSeparately()
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// A missing key means true; any value other than "true", ignoring case, means false.
		return new Boolean(props.getProperty(LOG_SEPARATELY_KEY, "true")).booleanValue();
	}
	public void setLogSeparately(boolean log_separately)
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(LOG_SEPARATELY_KEY, new Boolean(log_separately).toString());
		// The whole properties file is loaded and saved back, so other keys are kept.
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, "LOG_SETTINGS");
	}
	public int getMaxFtpLogSize()
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// A non-numeric value throws here; appendFtpLog catches it only after its line has been
		// written.
		return Integer.parseInt(props.getProperty(MAX_LOG_SIZE_KEY, "500000"));
	}
	public void setMaxFtpLogSize(int max_log_size)
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(MAX_LOG_SIZE_KEY, Integer.toString(max_log_size));
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, "LOG_SETTINGS");
	}
}
