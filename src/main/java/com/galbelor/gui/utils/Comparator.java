package com.galbelor.gui.utils;

/**
 * Ordering contract used by Sorter and the column comparator. The result's sign gives the order.
 */
public interface Comparator {

	/**
	 * Compares two given Objects and maps them to an integer.
	 * 
	 * @param obj1		First object to compare.
	 * @param obj2		Second object to compare.
	 * 
	 * @return  -1 if obj1 < obj2
	 * 			 0 if obj1 = obj2
	 * 			 1 if obj1 > obj2
	 */
	public int compare(Object obj1, Object obj2);

}
