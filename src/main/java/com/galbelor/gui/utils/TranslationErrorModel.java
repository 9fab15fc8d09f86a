package com.galbelor.gui.utils;

import javax.swing.table.DefaultTableModel;

/**
 * Table of the translation report: key (hidden), English text, current text and the user's
 * correction. Only the correction column can be edited.
 */
public class TranslationErrorModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public TranslationErrorModel(Object[][] data, Object[] columns) {
		super(data, columns);
	}

	public boolean isCellEditable(int row, int col) {
		return col == 3;
	}
}
