package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.utils.Log;

import java.util.Calendar;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Takes an FTP client, host directory, and listing style and
 * builds an array of FTPFile objects for the files contained in the
 * specified directory. In names-only mode the entries carry only the
 * file name and placeholder details.
 */
public class FtpDirectoryListParser 
{

	FTPFile [] fileList = null;
	
    public static String FULL_LISTING = "FtpDirectoryListParser.FULL_LISTING";
    public static String NAMES_ONLY_LISTING = "FtpDirectoryListParser.NAMES_ONLY_LISTING";



	
	/**
	 * The listing is built here in the constructor. If every listing attempt fails, fileList stays
	 * null and getFileList() returns null.
	 */
	public FtpDirectoryListParser(
		 FTPClient ftp, 
		 String dir,
		 String listStyle)
		 {
   		 	if (listStyle.equals(FULL_LISTING)) {
   		 		try {
            		if (!ftp.changeWorkingDirectory(dir)) {
            			return;
            		}
            		fileList = ftp.listFiles();
            		// Some servers return no parsable detailed listing. In that case the plain
            		// name list is used instead, so callers still get entries, but only
            		// placeholder details.
            		if (fileList == null) {
						fileList = parseNamesList(ftp.listNames());
            		}
            	}
            	catch (Exception e) {
            		Log.debug(e);
            		// A failed detailed listing also falls back to a name list. The working
            		// directory from the failed attempt may or may not have been changed.
            		try {
            			fileList = parseNamesList(ftp.listNames());
            		}
            		catch (Exception x) {
						Log.debug(x);
            		}
            	}
            }
            else {
            	try {
            		if (!ftp.changeWorkingDirectory(dir)) {
            			return;
            		}
    	        	String[] names = ftp.listNames();
    		        fileList = parseNamesList(names);
    		    }
    		    catch (Exception e) {
					Log.debug(e);
				}
            }
         }


	/*
	 * Builds FTPFile entries from a plain list of names, using the current
	 * time as timestamp and a placeholder size.
	 */
	private FTPFile [] parseNamesList(String [] names) {
		// If names is null, the length access throws. That exception is caught and logged, and the
		// method returns null.
		try {
			FTPFile [] nameListing = new FTPFile[names.length];
			for (int i = 0; i < names.length; i++) {
				FTPFile fileDetails = new FTPFile();
				// Every entry gets the current time and a size of 1. Date-based or size-based
				// decisions on these entries therefore do not reflect the real files.
				Calendar fileDate = Calendar.getInstance();
				fileDetails.setTimestamp(fileDate);
				fileDetails.setType(FTPFile.FILE_TYPE);
				fileDetails.setSize(1L);
				fileDetails.setName(names[i]);
				nameListing[i] = fileDetails;
			}
			return nameListing;
		}
		catch (Exception e) {
			Log.debug(e);
		}
		return null;
	}

	
	public FTPFile [] getFileList() {
		return fileList;
	}

}//end of FtpDirectoryListParser
