package com.galbelor.gui.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class ColumnSorter extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	JButton sortButton;
	JComboBox columnBox;
	JComboBox sortBox;
	JLabel columnLabel;
	JLabel sortLabel;
	DefaultTableModel tableModel;
	Object[] columnNames;
	
	/**
	 * Sort order is chosen by comparing against these localized strings, and they are read once
	 * when the class loads.
	 */
	public static Object[] sortItems = { Messages.getString("VariablesTask.ASCENDING_ORDER"),
		Messages.getString("VariablesTask.DESCENDING_ORDER") };
	// make members available
	String sortOrder;
	String sortColumn;
	
	/**
	 * constructor for sorting without showing the dialog
	 * @param tableModel
	 * @param columnNames
	 */
	public ColumnSorter(DefaultTableModel tableModel, Object[] columnNames) {
		// This constructor builds no components, so only sort and the getters may be used on an
		// instance made with it.
		this.tableModel = tableModel;
		this.columnNames = columnNames;
	}
	
	/**
	 * Constructor that shows the sort dialog
	 * @param f the frame
	 * @param tableModel the model containing the data to sort
	 * @param columnNames the names of all the columns that may be sorted
	 */
	public ColumnSorter(JFrame f, DefaultTableModel tableModel, Object[] columnNames) {
		super(f, MessagesGui.getString("ColumnSorter.sortTabTit"), true); 

		setBounds(new Rectangle(0, 0, 500, 500));
		getContentPane().setLayout(new GridLayout(3, 1, 1, 1));
		
		this.tableModel = tableModel;
		this.columnNames = columnNames;
		sortButton = new JButton(MessagesGui.getString("ColumnSorter.sortTabTit"));
		columnBox = new JComboBox(columnNames);
		sortBox = new JComboBox(sortItems);
		columnLabel = new JLabel(MessagesGui.getString("ColumnSorter.selectColumnLabel"));
		sortLabel = new JLabel(MessagesGui.getString("ColumnSorter.sortLabel"));
		
		/*
		 * Layout is arranged so left-most edges are aligned. Use strut to achieve
		 * the desired margin for each panel.
		 */
		// leading margin between components
		int strut = 5; 
		// width of largest component
		int biggestLabelSize = Math.max(sortLabel.getPreferredSize().width, 
				columnLabel.getPreferredSize().width);
		// panels for column and sort order selectors
		JPanel columnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel sortPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		columnPanel.add(columnLabel);
		columnPanel.add(Box.createHorizontalStrut(strut - columnLabel.getPreferredSize().width + 
				biggestLabelSize));
		columnPanel.add(columnBox);		
		sortPanel.add(sortLabel);
		sortPanel.add(Box.createHorizontalStrut(strut - sortLabel.getPreferredSize().width + 
				biggestLabelSize));
		sortPanel.add(sortBox);
		
		// panel containing buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(sortButton);
		getContentPane().add(buttonPanel); 
		getContentPane().add(columnPanel);
		getContentPane().add(sortPanel);

		sortButton.addActionListener(this);
		pack();

		GuiUtils.centerMe(this);
		setVisible(true);
	}

	
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("ColumnSorter.sortTabTit"))) {
			selectedSort();
			return;
		}
	}

	/**
	 * method: 	selectedSort
	 * description: sorting method that sorts a DefaultTableModel column
	 * based on the sort option (ascending or descending) and the column
	 * to sort.
	 */
	private void selectedSort() {
		try {
			// The chosen values are kept in fields so callers can read them after the modal dialog
			// closes.
			sortOrder = sortBox.getSelectedItem().toString();
			sortColumn = columnBox.getSelectedItem().toString();
			sort(sortColumn, sortOrder);
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * method: 		sort 
	 * description: sorts the table values for the indicated column based on
	 * 				the sort order
	 * @param columnName The column to be sorted
	 * @param sortOrder Either ascending or descending order
	 */
	public void sort(String columnName, String sortOrder) {
		// The sorted column values are reapplied to the rows one position at a time: for each
		// position i the first matching row at or after i is moved to i.
		try {
			Vector list = new Vector();
			int rows = tableModel.getRowCount();
			// An unknown column name gives -1, getValueAt then throws, and the table is left
			// unsorted.
			int col = getModelColumnIndex(columnName);
			// store sort column values in a vector
			for (int i = 0; i < rows ; i++) {
				list.add(tableModel.getValueAt(i, col));
			} 
			// sort the column
			Sorter.sort(list, new CompareColumn(sortOrder, tableModel, col));
			// swap rows in tablemodel
			for (int i = 0; i < list.size(); i++) {
				// Searching from i skips rows already placed, so duplicate values each land on a
				// different row; for values [b, a, a], after placing both a's the remaining b is
				// found at index 2.
				int row = getModelRow(tableModel, list.get(i), col, i);
				if (row > -1) {
					//	move row that should be in index position i to row index i 
					tableModel.moveRow(row, row, i);
				}
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * method: getModelRow
	 * description: this method helps when more than one row has the same value in 
	 * 				column col. Sometimes that will cause the swap to fail.
     * @param model
	 * @param value
	 * @param col
	 * @param startIndex index where to start looking for value
	 * @return int which is the row number of where the Value we're looking for is
	 */
	public static int getModelRow(DefaultTableModel model, Object value, int col, int startIndex) {
		try {
			for (int i = startIndex; i < model.getRowCount(); i++) {
				Object o = model.getValueAt(i,col);
				if (o.equals(value)) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			Log.debug(e);
		}
		return -1;
	}
	
	/**
	 * returns the model array index of the columns with title columnTitle
	 * @param columnTitle
	 * @return the column index, or -1 if no column has that title
	 */
	private int getModelColumnIndex(String columnTitle) {
		// If several columns share the same title, the last one wins.
		int columnIndex = -1;
		for (int i = 0; i < columnNames.length; i++) {
			if (columnTitle.equals(columnNames[i])) {
				columnIndex = i;
			}
		}
		return columnIndex;
	}
	
	
	/**
	 * @return the sortOrder
	 */
	public String getSortOrder() {
		return sortOrder;
	}


	/**
	 * @return the sortColumn
	 */
	public String getSortColumn() {
		return sortColumn;
	}

	 	          
}
