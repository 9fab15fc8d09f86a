package com.galbelor.engine.mods.sftp.jscape;

import com.chilkatsoft.CkSFtpFile;

import java.util.Arrays;
import java.util.Comparator;

public class SFtpFileListSorter_jscape {

	// Sort Criteria
	public static final String SORT_BY_SIZE	= "FileListSorter.SORT_BY_SIZE";
	public static final String SORT_BY_NAME	= "FileListSorter.SORT_BY_NAME";
	public static final String SORT_BY_DATE	= "FileListSorter.SORT_BY_DATE";


	public SFtpFileListSorter_jscape()
	{

	}

	/**
	 * Sorts the given array in place.
	 *
	 * @param aFileArray - sftp file entries
	 * @param sortBy - one of the SORT_BY_* criteria; anything else sorts by name
	 * @param sortOrder - sort order
	 */
	public SFtpFileListSorter_jscape(CkSFtpFile[] aFileArray, String sortBy, String sortOrder)
	{
		// Calling sortBy.equals means a null sortBy throws a NullPointerException, and the array
		// is sorted in place by the constructor itself.
		if (sortBy.equals(SORT_BY_DATE)) {
			sortFilesByModDate(aFileArray, sortOrder);
		} else if (sortBy.equals(SORT_BY_SIZE)) {
			sortFilesBySize(aFileArray, sortOrder);
		} else {
			sortFilesByName(aFileArray, sortOrder);
		}
	}


	/**
	 * Sort files by modification date; the comparator treats all entries as equal,
	 * so the order is left unchanged.
	 */
	public void sortFilesByModDate(CkSFtpFile[] aFileArray, final String sortOrder)
	{
		Arrays.sort(aFileArray, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1)
			{
				int result = 0;
				// With result fixed at 0, negating it changes nothing, so both orders keep the
				// input order, because Arrays.sort on objects is stable.
				return (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) ? -result : result;
			}
		});
	}

	/**
	 * Sort files by Size
	 */
	public void sortFilesBySize(CkSFtpFile[] aFileArray, final String sortOrder)
	{
		// ------ sort the file listing by file size
		Arrays.sort(aFileArray, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1)
			{
				

				// Only the 32-bit sizes are compared; the difference is reduced to -1, 0 or 1
				// rather than cast, so a value such as 3 - 10 = -7 becomes -1.
				long lResult = (((CkSFtpFile) arg0).get_Size32() - ((CkSFtpFile) arg1).get_Size32());
			
				int retVal = 0;
				
				if (lResult > 0) {
					retVal = 1;
				} else if (lResult < 0) {
					retVal = -1;
				}
				
				// Only the exact string "VariablesTask.DESCENDING_ORDER" reverses the order; any
				// other value sorts ascending.
				return (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) ? -retVal : retVal;
			}
		});
	}

	/**
	 * Sort files by file name
	 */
	public void sortFilesByName(CkSFtpFile[] aFileArray, final String sortOrder)
	{

		// ---- Sort the file listing by name -----
		Arrays.sort(aFileArray, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1)
			{
				int retVal = 0;
				int lResult = 0;
				try {
					// compareTo is case-sensitive, so "B" sorts before "a".
					lResult = ((CkSFtpFile) arg0).filename().compareTo(((CkSFtpFile) arg1).filename());
					retVal = (lResult == 0) ? 0 : lResult;
					retVal = (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) ? retVal *= -1 : retVal;
					return retVal;
				} catch (Exception e) {
					// If reading a name throws, the pair is reported as equal.
					return retVal;
				}
			}
		});

	}
}
