/*
 * Sorts an FTPFile array in place by modification date, size or name. The order is ascending
 * unless the order string equals VariablesTask.DESCENDING_ORDER. The three-argument constructor
 * sorts at once, choosing date or size by exact key match and name for any other sort type. The
 * methods can also be called directly.
 */
package com.galbelor.engine.mods.ftp.commons;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFileListSorter 
{
	public static final String SORT_BY_SIZE="FileListSorter.SORT_BY_SIZE";
	public static final String SORT_BY_NAME="FileListSorter.SORT_BY_NAME";
	public static final String SORT_BY_DATE="FileListSorter.SORT_BY_DATE";
	
	public FtpFileListSorter()
	{
		
	}
	
	public FtpFileListSorter(FTPFile[] files,String sortType, final String sortOrder)
	{
			if(sortType.equals(SORT_BY_DATE))
				sortFilesByModDate(files,sortOrder);
			else
				if(sortType.equals(SORT_BY_SIZE))
					sortFilesBySize(files,sortOrder);
				else
					sortFilesByName(files,sortOrder);
		
	}
	
	public void sortFilesByModDate(FTPFile[] files, final String sortOrder)
	{
		Arrays.sort(files, new Comparator<Object>()
		{
			public int compare(Object o1, Object o2)
			{
					// Timestamps are compared to the whole second: the millisecond difference is
					// divided by 1000, so files 500 ms apart compare equal and keep their order,
					// since Arrays.sort on objects is stable.
					int result= (int) ((((FTPFile) o1).getTimestamp().getTime().getTime() - ((FTPFile) o2).getTimestamp().getTime().getTime()) / 1000);
					if (sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
					{
						return -result;
					}
					return result;
			}
		});
	}
	
	public void sortFilesBySize(FTPFile[] files, final String sortOrder)
	{
		Arrays.sort(files, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				
				// The long difference is reduced to its sign so it fits the int return, e.g. sizes
				// 10 and 3 give 7 and then 1.
				long result= ((FTPFile) o1).getSize() - ((FTPFile) o2).getSize();
				//in FTPFile getSize returns long 
				int retVal=0;
				if(result>0)
					retVal=1;
				else
					if(result<0)
						retVal=-1;
				
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
				{
					return -retVal;
				}
				return retVal;
			}
		});
	}
	
	public void sortFilesByName(FTPFile[] files, final String sortOrder)
	{
		Arrays.sort(files,new Comparator<Object>()
		{
			public int compare(Object o1, Object o2) {
				
				// Uses case-sensitive String order, so uppercase names sort before lowercase ones.
				int result= ((FTPFile) o1).getName().compareTo(((FTPFile) o2).getName());
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
				{
					return -result;
				}
				return result;
			}
		});
	}

}
