/*
 * Holds rows of command, target and value for web robot steps, filled from a properties file by
 * loadTaskData or one row at a time through addRow. Both paths pass the data vector to
 * setDataVector. Cells cannot be edited in the table, so changes go through addRow, reorder or the
 * inherited row methods.
 */
package com.galbelor.gui.mods.webrobot;

import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class CommandStepsTableModel extends DefaultTableModel {

	
	private static final long serialVersionUID = 1L;
	
	private String taskSettingsFilepath;
	
	/**
	 * Column headers, which also fix the column count and the order of the values in each row
	 * vector.
	 */
	public static String[] tableColumns = { "Command",
		"Target",
		"Value"};
	
	private boolean reload = false;
	
	int rowCount;
	
	private Vector<Vector<String>> data; 
	
	public CommandStepsTableModel() {
	}
	
	public void loadTaskData(String path) {
		this.taskSettingsFilepath = path;
		File f = new File(path);
		// A missing file leaves the model unchanged, though the path is still recorded.
		if(!f.exists())
			return;
		data = new Vector<Vector<String>>();
		Properties props = UtilityMethods.loadProperties(taskSettingsFilepath, new Properties());
	    // Step count comes from the key Task.PARAMETERS[1] and defaults to 0 rows; a non-numeric
	    // value throws NumberFormatException out of this method.
	    int steps = Integer.parseInt(props.getProperty(Task.PARAMETERS[1], "0"));
		for(int i = 0; i < steps; i++) {
			Vector<String> rowData = new Vector<String>();
			// Row i comes from keys step_i_command, step_i_target and step_i_value, e.g.
			// step_0_command for the first row; a missing key gives an empty cell.
			rowData.add(props.getProperty("step_" + Integer.toString(i) + "_command", ""));
			rowData.add(props.getProperty("step_" + Integer.toString(i) + "_target", ""));
			rowData.add(props.getProperty("step_" + Integer.toString(i) + "_value", ""));
	  		data.add(rowData);
		}
		Vector<String> columns = new Vector<String>(Arrays.asList(tableColumns));
		this.setDataVector(data, columns);
	}
	
	@Override
	public void addRow(Vector rowData) {
		// Creates the vector lazily when no file was loaded first.
		if(data == null) 
			data = new Vector<Vector<String>>();
		data.add(rowData);
		Vector<String> columns = new Vector<String>(Arrays.asList(tableColumns));
		this.setDataVector(data, columns);
	}
	
	@Override
	public int getRowCount() {
		try {
			return getDataVector().size();
		} catch (RuntimeException e) {
			Log.debug(e);
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
		try {
			return tableColumns.length;
		} catch (RuntimeException e) {
			Log.debug(e);
			return 3;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			if(data == null)
				return "";
			Vector rowData = data.elementAt(row);
			return rowData.elementAt(column);
		} catch (RuntimeException e) {
			Log.debug(e);
			return null;
		}
	}

	public Vector<String> getRowData(int row) {
		Vector<String> rowData = new Vector<String>();
		try {
			rowData.add(getObject(row, 0).toString());
			rowData.add(getObject(row, 1).toString());
			rowData.add(getObject(row, 2).toString());
		} catch (RuntimeException e) {
			Log.debug(e);
		}
		return rowData;
	}

	public Object getObject(int row, int column) {
		return getValueAt(row, column);
	}

	@Override
	public String getColumnName(int column) {
		try {
			return tableColumns[column];
		} catch (RuntimeException e) {
			Log.debug(e);
			return "Error";
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		try {
			return super.getColumnClass(column);
		} catch (RuntimeException e) {
			Log.debug(e);
			return super.getColumnClass(column);
		}
	}

	@Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
	
	public void reorder(int fromIndex, int toIndex) {
		Vector rowData = getRowData(fromIndex);
		// toIndex counts positions after the removal: rows A, B, C with reorder(0, 2) become B, C,
		// then A is inserted at index 2, giving B, C, A.
		removeRow(fromIndex);
		insertRow(toIndex, rowData);
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}
}
