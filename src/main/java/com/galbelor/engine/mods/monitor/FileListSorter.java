package com.galbelor.engine.mods.monitor;

import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * This class is basically just a container for a comparator method that sorts
 * files in a file array based on the type of sort passed also. Has methods to
 * sort by name, size or date modified.
 */
public class FileListSorter {
    /** Indicates sort by size. */
    public static final String SORT_BY_SIZE    = "FileListSorter.SORT_BY_SIZE";    //$NON-NLS-1$

    /** Indicates sort by name. */
    public static final String SORT_BY_NAME    = "FileListSorter.SORT_BY_NAME";    //$NON-NLS-1$

    /** Indicates sort by date. */
    public static final String SORT_BY_DATE    = "FileListSorter.SORT_BY_DATE";    //$NON-NLS-1$

    /**
     * Constructor
     */
    public FileListSorter() {
    }

    /**
     * Constructor
     * 
     * @param files
     *                Array of files to be sorted
     * @param sortType
     *                The type of sort specified (SORT_BY_SIZE, SORT_BY_NAME,
     *                SORT_BY_DATE)
     * @param sortOrder
     *                Sort order to be used (ASCENDING_ORDER,
     *                DESCENDING_ORDER)
     */
    public FileListSorter( File[] files, String sortType, String sortOrder ) {
        // Any sortType other than date or size, null excepted, falls back to sorting by name. The
        // array passed in is sorted in place, so constructing the object is enough.
        if( sortType.equals( SORT_BY_DATE ) ) {
            sortFilesByModDate( files, sortOrder );
        } else if( sortType.equals( SORT_BY_SIZE ) ) {
            sortFilesBySize( files, sortOrder );
        } else {
            sortFilesByName( files, sortOrder );
        }
    }

    /**
     * Arranges files in a directory by modification date. Ascending (earliest
     * date to latest) or descending (latest date to earliest).
     * 
     * @param files
     *                Array of files to be sorted in place
     * @param sortOrder
     *                Sort order to be used (ASCENDING_ORDER,
     *                DESCENDING_ORDER)
     */
    public void sortFilesByModDate( File files[], final String sortOrder ) {
        Arrays.sort( files, new Comparator<Object>() {

            @Override
            public int compare( Object o1, Object o2 ) {
                int result;
                try {
                    // The millisecond times are compared directly, so only files with identical
                    // times compare equal. Arrays.sort is stable, so those keep their incoming
                    // order.
                    result = Long.compare( ( (File) o1 ).lastModified(), ( (File) o2 ).lastModified() );
                    if( result == 0 ) {
                        return 0;
                    } else if( sortOrder.equals( "VariablesTask.DESCENDING_ORDER" ) ) {
                        if( result == 0 ) {
                            return 0;
                        } else {
                            return -result;
                        }
                    } else {
                        return result;
                    }
                } catch( Exception e ) {
                    // An exception while comparing is logged and the pair is treated as equal.
                    Log.debug( e );
                }
                return 0;
            }
        } );
    }

    /**
     * Arranges files in a directory by file size. Ascending (smallest file size
     * to largest) or descending (largest file size to smallest).
     * 
     * @param files
     *                Array of files to be sorted in place
     * @param sortOrder
     *                Sort order to be used (ASCENDING_ORDER,
     *                DESCENDING_ORDER)
     */

    public void sortFilesBySize( File files[], final String sortOrder ) {
        Arrays.sort( files, new Comparator<Object>() {

            @Override
            public int compare( Object o1, Object o2 ) {
                // Each length difference is reduced to its sign, so large size differences can't
                // overflow an int the way a direct cast could.
                long result = ( (File) o1 ).length() - ( (File) o2 ).length();
                int retVal = 0;
                if( result > 0 ) {
                    retVal = 1;
                } else if( result < 0 ) {
                    retVal = -1;
                }
                if( sortOrder.equals( "VariablesTask.DESCENDING_ORDER" ) ) {
                    return -retVal;
                } else {
                    return retVal;
                }
            }
        } );
    }

    /** Sorts files by name */
    public void sortFilesByName( File files[], final String sortOrder ) {
        Arrays.sort( files, new Comparator<Object>() {

            @Override
            public int compare( Object o1, Object o2 ) {
                // Absolute paths are compared with case-sensitive String ordering, so uppercase
                // names come before lowercase ones.
                int result = ( (File) o1 ).getAbsolutePath().compareTo( ( (File) o2 ).getAbsolutePath() );
                if( sortOrder.equals( "VariablesTask.DESCENDING_ORDER" ) ) {
                    return -result;
                }
                return result;
            }
        } );
    }
}
