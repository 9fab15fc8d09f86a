package com.galbelor.engine.mods.ftp.jscape;

import java.util.Arrays;
import java.util.Comparator;

/**
 * @purpose: Sorts a directory listing
 * 
 * 
 */

public class FtpFileListSorter_jscape {

	// constants
	public static final String SORT_BY_SIZE = "FileListSorter.SORT_BY_SIZE";

	public static final String SORT_BY_NAME = "FileListSorter.SORT_BY_NAME";

	public static final String SORT_BY_DATE = "FileListSorter.SORT_BY_DATE";


	/**
	 * Default constructor
	 * 
	 */
	public FtpFileListSorter_jscape() {

	}

	/**
	 * Constructor, takes in fileList as well as sort information
	 * 
	 * @param fileList
	 * @param sortType
	 * @param sortOrder
	 */
	public FtpFileListSorter_jscape(final ChilkatFtpFile[] fileList,
			final String sortType, final String sortOrder) {
		// Any sortType other than the date and size constants falls through to a name sort. All
		// three sorts reorder the caller's array in place.
		if (sortType.equals(SORT_BY_DATE)) {
			sortFilesByModDate(fileList, sortOrder);
		} else if (sortType.equals(SORT_BY_SIZE)) {
			sortFilesBySize(fileList, sortOrder);
		} else {
			sortFilesByName(fileList, sortOrder);
		}
	}

	/**
	 * Sorts a passed array of files by last modified date. The comparator
	 * treats all entries as equal, so the existing order is kept.
	 * 
	 * @param fileList
	 *            The array of files that should be sorted.
	 * @param sortOrder
	 *            The direction of the order
	 * 
	 */
	public void sortFilesByModDate(ChilkatFtpFile[] fileList,
			final String sortOrder) {

		// Arrays.sort on an object array is stable, so a comparator that always returns 0 leaves
		// the listing in its current order in either direction.
		Arrays.sort(fileList, new Comparator<Object>() {
			public int compare(Object obj1, Object obj2) {
				int result = 0;
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
					return -result;
				} else {
					return result;
				}
			}
		});
	}

	/**
	 * Sorts a passed array of filenames by filesize.
	 * 
	 * @param fileList
	 *            The array of files that should be sorted.
	 * 
	 * @param sortOrder
	 *            The direction of the order
	 */
	public void sortFilesBySize(ChilkatFtpFile[] fileList,
			final String sortOrder) {

		Arrays.sort(fileList, new Comparator<Object>() {
			public int compare(Object obj1, Object obj2) {
				// The long difference is reduced to -1, 0 or 1 rather than cast to int. A cast
				// would truncate: 5000000000 - 0 cast to int is 705032704, and larger gaps can
				// flip the sign.
				long result = ((ChilkatFtpFile) obj1).getSize()
						- ((ChilkatFtpFile) obj2).getSize();
				int retVal = 0;
				if (result > 0) {
					retVal = 1;
				} else if (result < 0) {
					retVal = -1;
				}

				// Only this exact string gives descending order. Any other sortOrder value sorts
				// ascending.
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
					return -retVal;
				} else {
					return retVal;
				}
			}
		});
	}

	/**
	 * Sorts a passed array of filenames by filename.
	 * 
	 * @param fileList
	 *            The array of files that should be sorted.
	 * 
	 * @param sortOrder
	 *            The direction of the order
	 */
	public void sortFilesByName(ChilkatFtpFile[] fileList, final String sortOrder) {

		Arrays.sort(fileList, new Comparator<Object>() {
			public int compare(Object obj1, Object obj2) {
				// String.compareTo is case-sensitive and compares UTF-16 code units, so "B.txt"
				// sorts before "a.txt".
				int result = ((ChilkatFtpFile) obj1).getFilename()
						.compareTo(((ChilkatFtpFile) obj2).getFilename());
				if (sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
					return -result;
				} else {
					return result;
				}
			}
		});
	}

}
