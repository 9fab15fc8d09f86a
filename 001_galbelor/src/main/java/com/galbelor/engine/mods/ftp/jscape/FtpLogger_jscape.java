/*
 * Keeps a text log of FTP transfers, one record per line with six fields separated by "|*|", in
 * either a shared file or a per-task file depending on a setting. appendFtpLog adds a record and
 * trims the file once it passes a configurable size. readFtpLog parses the file into a six-column
 * table, and sourceModified uses that table to decide whether a file changed since it was last
 * logged. The separate-logging flag and the size limit are read from the log settings file on
 * every call, so the setters take effect at once.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.core.SimpleTableModel;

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
	private String logFile;
	private String LOG_SEPARATELY_KEY = "FtpLogger.FTP_LOG_SEPARATELY";
	private String MAX_LOG_SIZE_KEY = "FtpLogger.MAX_FTP_LOG_SIZE";
	
	public static String FtpLogColumns[] = {Messages.getString("FtpLogger.ftpType"),
									  Messages.getString("FtpLogger.ftpFilename"),
									  Messages.getString("FtpLogger.ftpFilepath"),
									  Messages.getString("FtpLogger.ftpDateModified"),
									  Messages.getString("FtpLogger.ftpDateTransferred"),
									  Messages.getString("FtpLogger.ftpFilesize")};
	
	public FtpLogger_jscape(String taskTitle)
	{
		// An empty task title, or separate logging turned off, selects the shared FtpLog.jsd;
		// otherwise the task title itself becomes the log file name.
		if(taskTitle.equals("") || !isLoggingSeparately()) //logging not separately
		{
			logFile = Paths.FTPLOGS_FOLDER + File.separator + "FtpLog.jsd";
		}
		else
			logFile = Paths.FTPLOGS_FOLDER + File.separator  + taskTitle;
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
			
			long len = log.length();
			long len1 = this.getMaxFtpLogSize();
			
			// The size check runs after each write, and once the file passes the limit (500000
			// bytes by default), trimAndRotateLog is asked to keep 50 percent of it.
			if(len > len1) 
			{
				int percentToKeep = 50;
				Log.trimAndRotateLog(log, percentToKeep);
			}
		}
		catch(Exception e)
		{
			// Any failure, including a non-numeric size setting, is only logged and never reaches
			// the caller.
			Log.debug(e);
		}
	}
	
	public boolean sourceModified(String sourcePath, Date sourceDate)
	{
		try
		{
			String logData[][] = this.readFtpLog();
			int totalRow = logData.length;
			
			if(totalRow == 0)
				return true;
			
			SimpleTableModel LogModel = new SimpleTableModel(logData, FtpLogColumns);
			
			boolean fileEntryExists = false;
			
			// Scanning from the last row backwards finds the newest record for the path first, and
			// only that record decides the result.
			for	( int i = (LogModel.getRowCount()) - 1; i >= 0; i-- )
			{
				// Column 1 is compared with sourcePath, and rows blanked by readFtpLog never match
				// a non-empty path.
				String logSourcePath = LogModel.getValueAt(i, 1).toString();
				if (logSourcePath.equals(sourcePath))
				{
					fileEntryExists = true;
					String dateModified = LogModel.getValueAt(i, 3).toString();
					
					DateFormat df = DateFormat.getDateTimeInstance();
					Date logDate = new Date();
					
					try
					{
						logDate = df.parse(dateModified);
					}
					catch(RuntimeException re)
					{
						Log.debug(re);
						return true;
					}
					
					// With a logged time of 10:00:00, a source time of 10:00:01.000 is 1000 ms
					// later and returns false, while 10:00:01.002 returns true.
					if(sourceDate.getTime() > (logDate.getTime() + 1001))
						return true;	
					else
						return false;
				}
			}
			if(!fileEntryExists)
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			// Any failure lands here, including an unparsable date from df.parse, and the file is
			// then reported as modified.
			Log.debug(e);
			return true;
		}
	}
	
	public String[][] readFtpLog()
	{
		// Returned unchanged, as a single row of nulls, if reading fails before the table is
		// built.
		String logData[][] = new String[1][FtpLogColumns.length];
		
		try
		{
			File f = new File(logFile);
			if (!f.exists())
				f.createNewFile();
			
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			// The first pass only counts lines so the table can be sized, and the file is then
			// read again from the start.
			int totalRow = 0;
			String temp;
			while((temp = br.readLine()) != null)
			{
				totalRow++;
			}
			br.close();
			
			if(totalRow == 0)
			{
				// An empty log yields one placeholder row with an info message in the first
				// column, so the table returned here never has zero rows.
				String emptyRow[][] = new String[1][6];
				
				emptyRow[0][0] = Messages.getString("FtpLogger.logInfoMsg");
				emptyRow[0][1] = "";
				emptyRow[0][2] = "";
				emptyRow[0][3] = "";
				emptyRow[0][4] = "";
				emptyRow[0][5] = "";
				
				return emptyRow;
			}
			else
			{
				logData = new String[totalRow][FtpLogColumns.length];
				String sep = "|*|";
				
				br = new BufferedReader(new FileReader(logFile));
				for(int i = 0; i < totalRow; i++)
				{
					temp = br.readLine();
					ArrayList dataArray = UtilityMethods.getTokens(temp, sep);

					if (dataArray.size() != FtpLogColumns.length) //it's an empty string or string without proper format
					{
						// Malformed lines are blanked rather than dropped, so row i still matches
						// line i of the file.
						for(int j = 0; j < FtpLogColumns.length; j++)
						{
							logData[i][j] = "";
						}
					}
					else
					{
						for(int j = 0; j < FtpLogColumns.length; j++)
						{
							logData[i][j] = dataArray.get(j).toString();
						}
					}
				}
				br.close();
				
				return logData;
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		return logData;
	}
	
	public boolean isLoggingSeparately()
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// A missing key defaults to true, so per-task logs are used unless turned off.
		return (new Boolean(props.getProperty(LOG_SEPARATELY_KEY, "true"))).booleanValue();
	}
	
	public void setLogSeparately(boolean log_separately)
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// The whole settings file is loaded and saved back, so its other keys are kept.
		props.put(LOG_SEPARATELY_KEY, (new Boolean(log_separately)).toString());
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, "LOG_SETTINGS");
	}
	
	public int getMaxFtpLogSize()
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		// Defaults to 500000, and a non-numeric value makes parseInt throw.
		return Integer.parseInt(props.getProperty(MAX_LOG_SIZE_KEY, "500000"));
	}
	
	public void setMaxFtpLogSize(int max_log_size)
	{
		Properties props = UtilityMethods.loadProperties(Paths.LOG_SETTINGS_FILEPATH);
		props.put(MAX_LOG_SIZE_KEY, (Integer.toString(max_log_size)));
		UtilityMethods.saveProperties(props, Paths.LOG_SETTINGS_FILEPATH, "LOG_SETTINGS");
	}
}
