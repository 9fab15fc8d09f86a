/*
 * Sorts an array of SFTP files in place by modification time, size or name, ascending unless the
 * order is the descending key. The constructor picks one of the three sort methods and applies it
 * at once. Each comparator negates its result for descending order.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpStatusException;
import com.maverick.ssh.SshException;

import java.util.Arrays;
import java.util.Comparator;

public class SFtpFileListSorter
{
	public static final String SORT_BY_SIZE = "FileListSorter.SORT_BY_SIZE";
	public static final String SORT_BY_NAME = "FileListSorter.SORT_BY_NAME";
	public static final String SORT_BY_DATE = "FileListSorter.SORT_BY_DATE";

	public SFtpFileListSorter()
	{
	}

	/**
	 * Any sort type other than date or size falls back to sorting by name.
	 */
	public SFtpFileListSorter(SftpFile[] files, String sortType, String sortOrder)
	{
    	if(sortType.equals(SORT_BY_DATE))
    	{
    		sortFilesByModDate(files, sortOrder);
    	}
    	else if(sortType.equals(SORT_BY_SIZE))
    	{
    		sortFilesBySize(files, sortOrder);
    	}
    	else
    	{
    		sortFilesByName(files, sortOrder);
    	}
	}

	public void sortFilesByModDate(SftpFile[] files, final String sortOrder)
	{
		Arrays.sort(files,
			new Comparator()
			{
			    public int compare(Object o1, Object o2)
			    {
			    	int result = 0;

					try
					{
						// If the attributes cannot be read, an exception is logged and result
						// stays 0, so those two files compare as equal.
						result = (int)(((SftpFile)o1).getAttributes().getModifiedTime().longValue() - ((SftpFile)o2).getAttributes().getModifiedTime().longValue());
					}
					catch (SftpStatusException e)
					{
						Log.debug(e);
					}
					catch (SshException e)
					{
						Log.debug(e);
					}

					// Only the exact string "VariablesTask.DESCENDING_ORDER" reverses the order;
					// any other value sorts ascending.
					if(sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
					{
						return -result;
					}else{
						return result;
					}
			    }
			});
  	}

  	public void sortFilesBySize(SftpFile[] files, final String sortOrder)
  	{
		Arrays.sort(files,
				new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						long result = 0;

						try
						{
							result = ((SftpFile)o1).getAttributes().getSize().longValue() - ((SftpFile)o2).getAttributes().getSize().longValue();
						}
						catch (SftpStatusException e)
						{
							Log.debug(e);
						}
						catch (SshException e)
						{
							Log.debug(e);
						}

						// The long difference is reduced to -1, 0 or 1. For example, sizes 5000
						// and 3000 give 2000 and then 1, which becomes -1 when descending.
						int retVal = 0;

						if(result > 0)
						{
							retVal = 1;
						}
						else if(result < 0)
						{
							retVal = -1;
						}

						if(sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
						{
							return -retVal;
						}else{
							return retVal;
						}
				    }
				});
  	}

  	public void sortFilesByName(SftpFile[] files, final String sortOrder)
  	{
		Arrays.sort(files,
				new Comparator()
				{
				    public int compare(Object o1, Object o2)
				    {
				    	// Names are compared with String.compareTo, which is case-sensitive, so
				    	// "B" sorts before "a".
				    	int result = ((SftpFile)o1).getFilename().compareTo(((SftpFile)o2).getFilename());

						if(sortOrder.equals("VariablesTask.DESCENDING_ORDER"))
						{
							return -result;
						}else{
							return result;
						}
				    }
				});
  	}

}
