/*
 * Sorts an array of SftpFile in place by modified time, size or name, in ascending order unless
 * sortOrder equals "VariablesTask.DESCENDING_ORDER". The three-argument constructor sorts the
 * given array at once and falls back to name order for any unrecognized sortType. The sort methods
 * can also be called directly on an instance made with the no-argument constructor.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpStatusException;
import com.maverick.ssh.SshException;

import java.util.Arrays;
import java.util.Comparator;

//----------------------------------------------------------------------------------------------------------
public class SFtpFileListSorter {

	public static final String SORT_BY_SIZE = "FileListSorter.SORT_BY_SIZE";
	
	public static final String SORT_BY_NAME = "FileListSorter.SORT_BY_NAME";
	
	public static final String SORT_BY_DATE = "FileListSorter.SORT_BY_DATE";
	
	//------------------------------------------------------------------------------------------------------
	public SFtpFileListSorter() {
	}
	
	//------------------------------------------------------------------------------------------------------
	public SFtpFileListSorter(SftpFile[] fileTable, String sortType, String sortOrder) {
		
		// Any sortType other than the date or size constants, including a misspelled one, sorts by
		// name.
		if (sortType.equals(SORT_BY_DATE)) {
			this.sortFilesByModDate(fileTable, sortOrder);
		} else if(sortType.equals(SORT_BY_SIZE)) {
			this.sortFilesBySize(fileTable, sortOrder);
		} else {
			this.sortFilesByName(fileTable, sortOrder);
		}
		
	}
	
	
	//----------------------------------------------------------------------------------------------------------
	public void sortFilesByModDate(SftpFile[] fileTable, final String sortOrder) {
		
		Arrays.sort(fileTable, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				
				int result = 0;
				
				try {
				     // The difference in seconds is cast to int; if attributes cannot be read, the
				     // result stays 0 and the two files count as equal.
				     result = (int)(((SftpFile)o1).getAttributes().getModifiedTime().longValue() - 
								    ((SftpFile)o2).getAttributes().getModifiedTime().longValue());
				} catch (SftpStatusException e) {
					Log.debug(e);
				} catch (SshException e) {
					Log.debug(e);
				}	
				
				
				// Any sortOrder other than this exact string gives ascending order.
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
					return -result;
				} else {
					return result;
				}
        
			}
		});
	}

	//----------------------------------------------------------------------------------------------------------
	public void sortFilesBySize(SftpFile[] fileTable, final String sortOrder) {
		Arrays.sort(fileTable, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
		
				long result = 0;
				int retVal = 0;
				
				try {
				     result = ((SftpFile)o1).getAttributes().getSize().longValue() -
                              ((SftpFile)o2).getAttributes().getSize().longValue();
				} catch (SftpStatusException e) {
					Log.debug(e);
				} catch (SshException e) {
					Log.debug(e);
				}	
				
				// Reducing the long difference to its sign avoids an int overflow; 5 GB against 1
				// byte yields 1, not a truncated value.
				if(result > 0){
					retVal = 1;
				} else if(result < 0){
					retVal = -1;
				}
				
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
					return -retVal;
				} else {
					return retVal;
				}
			}
		});
	}

	
	//--------------------------------------------------------------------------------------------------------   
	public void sortFilesByName(SftpFile[] fileTable, final String sortOrder) {
		
		Arrays.sort(fileTable, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				
				// String.compareTo compares by UTF-16 code units, so the order is case-sensitive
				// and "B" sorts before "a".
				int result = (((SftpFile)o1).getFilename()).compareTo(((SftpFile)o2).getFilename());
				
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
					return -result;
				} else {
					return result;
				}	
			}
		});
		
	}
}
// end of class
