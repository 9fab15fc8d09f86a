package com.galbelor.engine.mods.ftp;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Sorts arrays of FTPFile objects by various fields
 * in the elements. Uses anonymous inner classes to create
 * the Comparator objects for sorting.
 */
public class FtpFileListSorter 
{

	   public static final String SORT_BY_SIZE = "FileListSorter.SORT_BY_SIZE";
       public static final String SORT_BY_NAME = "FileListSorter.SORT_BY_NAME";
	   public static final String SORT_BY_DATE = "FileListSorter.SORT_BY_DATE";

	   public FtpFileListSorter() {
	   }

	   /**
	    * Any sortType other than SORT_BY_DATE or SORT_BY_SIZE, including unknown values, sorts by
	    * name. The array is sorted in place.
	    */
	   public FtpFileListSorter(FTPFile[] files, String sortType, String sortOrder) {
	   	   if (sortType.equals(SORT_BY_DATE)) {
	   	       sortFilesByModDate(files, sortOrder);
	   	   }
	   	   else if (sortType.equals(SORT_BY_SIZE)) {
	   	   	   sortFilesBySize(files, sortOrder);
	   	   }
	   	   else {
	   	   	   sortFilesByName(files, sortOrder);
	   	   }
	   }

	   /*
	    * Sorts an array of FTPFile by date object in ascending or descending
	    * order.
	    */
	   @SuppressWarnings("unchecked")
	public void sortFilesByModDate(FTPFile[] files, final String sortOrder) {
	   	   Arrays.sort(files, 
	   		new Comparator () {
	   			public int compare(Object o1, Object o2) {
	   				// The millisecond difference is divided by 1000, so files within the same
	   				// second compare equal. For example, 1500 ms apart gives 1 and 900 ms apart
	   				// gives 0.
	   				int result = (int)((((FTPFile)o1).getTimestamp().getTime().getTime()-((FTPFile)o2).getTimestamp().getTime().getTime())/1000L);
	   				// Only the exact string "VariablesTask.DESCENDING_ORDER" reverses the order.
	   				// Every other sortOrder value sorts ascending.
	   				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
	   					return -result;
	   				}
	   				else {
	   					return result;
	   				}
	   			}
		}
		);
	   }


	   /* Sorts by size in ascending or descending order. */
	   @SuppressWarnings("unchecked")
	public void sortFilesBySize(FTPFile[] files, final String sortOrder) {
	   	   Arrays.sort(files, 
	   		new Comparator () {
	   			public int compare(Object o1, Object o2) {
	   				// The long difference is reduced to -1, 0 or 1 instead of being cast to int,
	   				// so large size gaps keep their sign.
	   				long result = ((FTPFile)o1).getSize() - ((FTPFile)o2).getSize();
					int retVal = 0;
					if (result > 0) {
						retVal = 1;
					}
					else if (result < 0) {
						retVal = -1;
					}
	   				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
	   					return -retVal;
	   				}
	   				else {
	   					return retVal;
	   				}
	   			}
		}
		);
	   }


	   /*
	    * Sorts FTPFile array by each file's name in either
	    * ascending or descending order.
	    */
	   @SuppressWarnings("unchecked")
	public void sortFilesByName(FTPFile[] files, final String sortOrder) {
	   	   Arrays.sort(files, 
	   		new Comparator () {
	   			public int compare(Object o1, Object o2) {
	   				// This is String.compareTo, which is case-sensitive: every uppercase letter
	   				// sorts before every lowercase one.
	   				int result = ((FTPFile)o1).getName().compareTo(((FTPFile)o2).getName());
	   				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
	   					return -result;
	   				}
	   				else {
	   					return result;
	   				}
	   			}
		}
		);
	   }
}
