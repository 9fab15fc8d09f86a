package com.galbelor.gui.utils;

import java.util.List;

/**
 * Sorts a list in place with the program's Comparator. Insertion sort: stable, so equal values
 * keep their order.
 */
public class Sorter {

	public static void sort(List list, Comparator comparator) {
		for (int i = 1; i < list.size(); i++) {
			Object o = list.get(i);
			int j = i - 1;
			while (j >= 0 && comparator.compare(list.get(j), o) > 0) {
				list.set(j + 1, list.get(j));
				j--;
			}
			list.set(j + 1, o);
		}
	}
}
