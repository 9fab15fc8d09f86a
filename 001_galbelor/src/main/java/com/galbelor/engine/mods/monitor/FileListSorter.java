/*
 * Sorts a File array in place by modification time, size or absolute path. The order is ascending
 * unless the order string is exactly "VariablesTask.DESCENDING_ORDER", in which case each
 * comparator negates its result. Constructing the class with a type and order performs the sort
 * immediately, and the instance keeps no state.
 */
package com.galbelor.engine.mods.monitor;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileListSorter
{

	public static final String SORT_BY_SIZE = "FileListSorter.SORT_BY_SIZE";
	public static final String SORT_BY_NAME = "FileListSorter.SORT_BY_NAME";
	public static final String SORT_BY_DATE = "FileListSorter.SORT_BY_DATE";

 	public FileListSorter() // empty constructor
    {
    }
 
    /**
     * Any type other than the date or size constants, including an unknown string, sorts by name.
     */
    public FileListSorter(File[] files, String sortType, String sortOrder)
    {
    	if (sortType.equals(FileListSorter.SORT_BY_DATE))
    	{
        	sortFilesByModDate(files, sortOrder);
    	}
    	else if (sortType.equals(FileListSorter.SORT_BY_SIZE))
    	{
    		sortFilesBySize(files, sortOrder);
    	}
    	else
    	{
    		sortFilesByName(files, sortOrder);
    	}
    }
 
    public void sortFilesByModDate(File[] files, String sortOrder)
    {
        Arrays.sort(files, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
            	// The millisecond modification times are compared directly, so only files with
            	// identical timestamps compare as equal.
            	int result = Long.compare(((File) o1).lastModified(), ((File) o2).lastModified());
            	
            	if (sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
            		result = -result;
                return result;
            }
        });
    }
 
    public void sortFilesBySize(File[] files, String sortOrder)
    {
        Arrays.sort(files, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                // The long difference is reduced to -1, 0 or 1 rather than cast to int, because a
                // cast of a difference outside the int range could change its sign.
                long result = ((File) o1).length() -((File) o2).length();
                
                int retVal = 0;
                
                if (result > 0)
                	retVal = 1;
                else if (result < 0)
                	retVal = -1;

            	if (sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
            		retVal = -retVal;
            	
            	return retVal;
            }
        });
    }
 
    public void sortFilesByName(File[] files, String sortOrder)
    {
        Arrays.sort(files, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
            	// Full paths are compared by character codes, so the comparison is case-sensitive
            	// and "B" sorts before "a".
            	int result = ((File) o1).getAbsolutePath().compareTo(((File) o2).getAbsolutePath());
            	if (sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
            		result = -result;
            	
            	return result;
            }
        });
    }
}
