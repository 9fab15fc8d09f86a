/*
 * Fetches a directory listing from an already connected FTPClient into an FTPFile array during
 * construction, and getFileList returns that array. A full listing uses listFiles and falls back
 * to a names-only listing when parsing gives null or throws. Any other style asks only for names.
 * Names-only entries are built as files of size 1 stamped with the current time. fileList stays
 * null when the directory cannot be entered or every attempt fails.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.utils.Log;

import java.util.Calendar;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpDirectoryListParser 
{
	FTPFile[] fileList=null;
	public static String FULL_LISTING="FtpDirectoryListParser.FULL_LISTING";
	public static String NAMES_ONLY_LISTING="FtpDirectoryListParser.NAMES_ONLY_LISTING";
	
	public FtpDirectoryListParser(FTPClient ftp, String dir, String listStyle)
	{
		if(listStyle.equals(FULL_LISTING))
		{
			try
			{
				
				if(!ftp.changeWorkingDirectory(dir))
					return;
				fileList=ftp.listFiles();
				if (fileList==null)
				{
					//Fall back to a names-only listing
					fileList=parseNamesList(ftp.listNames());
				}
			}
			catch (Exception e) 
			{
				Log.debug(e);
				try
				{
					
					//Fall back to a names-only listing
					fileList=parseNamesList(ftp.listNames());
				}
				catch(Exception ee)
				{
					Log.debug(ee);
				}
			}	
		}
		else
		{
			try
			{
				
				if(!ftp.changeWorkingDirectory(dir))
					return;
				String[] names=ftp.listNames();
				fileList=parseNamesList(names);
			}
			catch (Exception e) 
			{
				Log.debug(e);
			}	
		}
	}
	
	private FTPFile[] parseNamesList(String[] names)
	{
		try
		{
			// A null names array throws here and is caught, so the method returns null.
			FTPFile[] nameListing=new FTPFile[names.length];
			for(int i=0;i<names.length;i++){
				FTPFile fileDetails=new FTPFile();
				Calendar fileDate=Calendar.getInstance();
				fileDetails.setTimestamp(fileDate);
				fileDetails.setType(FTPFile.FILE_TYPE);
				fileDetails.setSize(1);
				fileDetails.setName(names[i]);
				nameListing[i]= fileDetails;
			}
			return nameListing;
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		return null;
	}
	
	public FTPFile[] getFileList() {
		return fileList;
	}

}
