package com.galbelor.engine.mods.ftp.jscape;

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

public class FtpLogger_jscape
{
	private String logFile ;
	
	private String LOG_SEPARATELY_KEY = "FtpLogger.FTP_LOG_SEPARATELY" ;
	private String MAX_LOG_SIZE_KEY = "FtpLogger.MAX_FTP_LOG_SIZE" ;

	public static String[] FtpLogColumns = { 
											Messages.getString("FtpLogger.ftpType"),
											Messages.getString("FtpLogger.sourcePath"), 
											Messages.getString("FtpLogger.targetPath"), 
											Messages.getString("FtpLogger.ftpDateModified"),
											Messages.getString("FtpLogger.ftpDateTransferred"),
											Messages.getString("FtpLogger.ftpFilesize")
										 } ;

	public FtpLogger_jscape(String taskTitle)
	{
		// An empty task title falls back to the shared FtpLog.jsd file even when separate logging
		// is on.
		if(!taskTitle.equals("") && isLoggingSeparately())
			logFile = Paths.FTPLOGS_FOLDER + File.separator + taskTitle ;
		else 
			logFile = Paths.FTPLOGS_FOLDER + File.separator + "FtpLog.jsd" ;
	}
	
	/**
	 * Append data in ftpLog file.
	 * @param line Line of data that is required to be appended.
	 */
	public void appendFtpLog(String line)
	{
		try 
		{
			File log = new File(logFile) ;
			if(!log.exists())
				log.createNewFile() ;
			BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true)) ;
			bw.write(line) ;
			bw.newLine() ;
			bw.close() ;
			
			// The length is read after the writer is closed, so it counts the line just written.
			long len = log.length() ;
			long len1 = getMaxFtpLogSize() ;
			if(len>len1)
			{
				// Once the file passes the size limit it is trimmed and rotated; the 50 is passed
				// through unchanged and its meaning lies in Log.trimAndRotateLog.
				Log.trimAndRotateLog(log, 50) ;
			}
		} 
		catch (Exception e) { Log.debug(e) ; }
	}
	
	/**
	 * Check log file and return true if source modified after last transfer date . 
	 * @param sourcePath	Path of the source.
	 * @param sourceDate	Last modified date of the source.
	 * @return				True, if the source modified otherwise false.
	 */
	public boolean sourceModified(String sourcePath, Date sourceDate)
	{
		try 
		{
			String logData[][] = readFtpLog() ;
			int totalRow = logData.length ;
			// An empty array means nothing has been logged, so every source counts as modified.
			if(totalRow == 0)
				return true ;
			
			boolean fileEntryExists = false ;
			// Rows are scanned from the end so the most recent entry for this source path decides
			// the result.
			for(int i = totalRow-1; i >= 0; i--)
			{
				String logSourcePath = logData[i][1] ;
				if(logSourcePath.equals(sourcePath))
				{
					fileEntryExists = true ;
					String dateModified = logData[i][3] ;
					
					DateFormat df = DateFormat.getDateTimeInstance() ;
					Date logDate = new Date() ;
					try 
					{
						logDate = df.parse(dateModified) ;
					} 
					catch (RuntimeException e) { Log.debug(e) ; return true ; }
					long sourceDateMillis = sourceDate.getTime() ;
					long logDateMillis = logDate.getTime() ;
					// Dates are compared with 1001 ms of slack, so a source up to about one second
					// newer than the logged date is still counted as unchanged.
					if(sourceDateMillis > (logDateMillis+1001))
						return true ;
					else
						return false ;
				}
			}
			if(!fileEntryExists)
				return true ;				
		}
		catch (Exception e) {Log.debug(e) ;	}
		// Any failure while reading the log also reports the source as modified.
		return true ;
	}
	
	/**
	 *	Read data from ftplog file.
	 *  @return	String[][]	Array of data read from ftplog file.
	 */
	public String[][] readFtpLog() 
	{
		String logData[][] = new String[1][FtpLogColumns.length] ;
		try 
		{
			File f = new File(logFile) ;
			if(!f.exists())
				f.createNewFile() ;
			BufferedReader br = new BufferedReader(new FileReader(logFile)) ;
			int totalRow = 0 ;
			// The first pass only counts lines so the result array can be sized before the second
			// read.
			while(br.readLine() != null)
				totalRow++ ;
			br.close() ;
			
			if(totalRow == 0)
			{
				// An empty log yields a single placeholder row holding an info message rather than
				// a zero-length array.
				String emptyRow[][] = new String[1][6] ;
				emptyRow[0][0] = Messages.getString("FtpLogger.logInfoMsg") ;// FtpLog data
				emptyRow[0][1] = emptyRow[0][2] = emptyRow[0][3] = emptyRow[0][4] = emptyRow[0][5] = "" ;
				return emptyRow ;
			}
			
			logData = new String[totalRow][FtpLogColumns.length] ;
			String sep = "|*|" ;
			br = new BufferedReader(new FileReader(logFile)) ;
			for(int i = 0; i < totalRow; i++)
			{
				String temp = br.readLine() ;
				ArrayList dataArray = UtilityMethods.getTokens(temp, sep) ;
				// Lines that do not split into exactly one field per column become a row of empty
				// strings, so every row keeps the same width.
				if(dataArray.size() != FtpLogColumns.length)
				{
					for(int j = 0; j < FtpLogColumns.length; j++)
						logData[i][j] = "" ;
				}
				else // Add proper data into it. 
				{
					for(int j = 0; j < FtpLogColumns.length; j++)
						logData[i][j] = dataArray.get(j).toString() ;
				}
			}
			br.close() ;
			return logData ;
		}
		catch (Exception e) { Log.debug(e) ; }
		return logData ;
	}
	
	/**
	 * Check global log settings file. 
	 * Whether ftp logging to be done separately for each task or together.  
	 * @return	boolean		True, if ftp logging is to be done seperately for each task, otherwise false.
	 */
	public boolean isLoggingSeparately()
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH) ;
		// Separate per-task logging is on when the key is absent.
		return new Boolean(props.getProperty(LOG_SEPARATELY_KEY, "true")) ;
	}
	
	/**
	 * Set log_separately key in global settings file.
	 * @param log_separately Value of log_separately key to set.
	 */
	public void setLogSeparately(boolean log_separately)
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH) ;
		props.put(LOG_SEPARATELY_KEY, new Boolean(log_separately).toString()) ;
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, "LOG_SETTINGS") ; 
	}
	
	/**
	 * Get max_log_size key from global settings file.
	 * @return	int		Max_log_size from global settings file.
	 */
	public int getMaxFtpLogSize()
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH) ;
		// The size limit defaults to 500000 when unset; a value that is not an integer throws
		// NumberFormatException from here.
		return (Integer.parseInt(props.getProperty(MAX_LOG_SIZE_KEY, "500000"))) ;
	}
	
	/**
	 * Set max_log_size value in global settings file.
	 * @param max_log_size	It be of int type which is to be set as a value of max_log_size key.
	 */
	public void setMaxFtpLogSize(int max_log_size)
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH) ;
		props.put(MAX_LOG_SIZE_KEY, Integer.toString(max_log_size)) ;
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, "LOG_SETTINGS") ; 
	}
}
