package com.galbelor.gui.utils;

import javax.swing.table.DefaultTableModel;

/**
 * Compares two values of a table column in the sort order chosen in the ColumnSorter (the first
 * of ColumnSorter.sortItems is ascending). Values that both read as numbers compare as numbers,
 * the others by their text.
 */
public class CompareColumn implements Comparator {
	private boolean ascending;

	public CompareColumn(String sortOrder, DefaultTableModel tableModel, int col) {
		this.ascending = sortOrder.equals(ColumnSorter.sortItems[0].toString());
	}

	public int compare(Object obj1, Object obj2) {
		String s1 = obj1 == null ? "" : obj1.toString();
		String s2 = obj2 == null ? "" : obj2.toString();
		int result;
		try {
			result = Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
		} catch (NumberFormatException e) {
			result = s1.compareToIgnoreCase(s2);
		}
		return ascending ? result : -result;
	}
}
