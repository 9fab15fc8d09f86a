package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes columns from header and cell content, or from widths stored in a properties file under
 * keys built by getKeyBase.
 */
public class ColumnWidths
{
  /** Method to set default column widths of a specified table.
   *  Applies the computed preferred width to each column and then sizes to fit.
   */
  public static void setColumnWidths(JTable table, Object[] columnNames)
  {
    try
    { 
      int num= table.getColumnCount();
      TableColumn[] column= new TableColumn[num];
      
      for (int i=0; i<num; i++)
      {
    	// Columns are looked up by identifier, so columnNames needs at least getColumnCount()
    	// entries; any exception is logged and columns handled so far keep their new widths.
    	column[i]= table.getColumn(columnNames[i]);
    	int width= getPreferredWidthForColumn(column[i],table);
    	column[i].setPreferredWidth(width);
      }
    // Runs once after every preferred width is set, so the table redistributes all columns
    // together.
    table.sizeColumnsToFit(0);
    }
    catch (Exception e){Log.debug(e);}
  }
  
  /** -- Method to get either the header width or the widest cell's width in a 
	 *    table's column, and then returns whichever is larger.
	 */
	static int getPreferredWidthForColumn(TableColumn col, JTable table)
	{
		int hw= columnHeaderWidth(col);
		int cw= widestCellInColumn(col,table);
		return(hw>cw ? hw : cw);
	}
  
  static int columnHeaderWidth(TableColumn col)
  {
	// The "header width" is the column's current preferred width, so the result never drops below
	// it.
	int width= col.getPreferredWidth();
	return(width);
  }
  
  /** Method to find the widest contents of cells in column
   *  col   = column of a table
   *  table = the table of this column
	 */
	static int widestCellInColumn(TableColumn col, JTable table)
	{
		// Returns 0 for a table with no rows, which lets the header width win.
		int c= col.getModelIndex();
		
		int width=0;
		int maxw= 0;
		
		for (int r=0; r< table.getRowCount(); r++)
		{
			TableCellRenderer renderer= table.getCellRenderer(r,c);
			// Every row is rendered unselected and unfocused just to measure it, so the cost grows
			// with row count.
			Component comp= renderer.getTableCellRendererComponent(table,table.getValueAt(r,c),false,false,r,c);
			width= comp.getPreferredSize().width;
			maxw= (width>maxw ? width : maxw);	
		}
		return(maxw);
	}

 /** Method to set column widths from properties */
	public static void setColumnWidths(String tableName, JTable table, Object[] columnNames, String propFilePath)
	{
		try
		{
			Properties props= UtilityMethods.loadProperties(propFilePath,null);
			String keyBase= getKeyBase(tableName);
				
			int num= table.getColumnCount();
			TableColumn[] column= new TableColumn[num];
				
			for (int i=0; i<num; i++)
			{
				column[i]= table.getColumn(columnNames[i]);
				String value= props.getProperty(keyBase+Integer.toString(i));
				// Stops at the first missing key: earlier columns keep their loaded widths and
				// later ones stay unchanged. A non-numeric value throws, is logged, and has the
				// same effect.
				if (value==null) return;
				int width= Integer.parseInt(value);
				column[i].setPreferredWidth(width);
			}
		}
		catch (Exception e){Log.debug(e);}
	}
	
	/** Method to save current column widths to properties */
	public static void saveColumnWidths(String tableName, JTable table, Object[] columnNames, 
							String propFilePath, String propFileHeader, boolean savedMsg)
	{
		try
		{
			// The existing file is loaded first so that unrelated keys survive the save.
			Properties props= UtilityMethods.loadProperties(propFilePath,null);
			String keyBase= getKeyBase(tableName);
				
			int num= table.getColumnCount();
			TableColumn[] column= new TableColumn[num];
				
			for (int i=0; i<num; i++)
			{
				column[i]= table.getColumn(columnNames[i]);
				// Stores the actual width rather than the preferred width, so widths the user
				// dragged are kept.
				int width= column[i].getWidth();
				String key= keyBase+Integer.toString(i);
				props.setProperty(key,Integer.toString(width));
			}
			UtilityMethods.saveProperties(props, propFilePath, propFileHeader);
			if (savedMsg) JOptionPane.showMessageDialog(null,MessagesGui.getString("ColumnWidths.widSavMsg"),
					MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e){Log.debug(e);}
	}
	
	private static String getKeyBase(String tableName)
	{
		// For example, table "tasks" and column 2 give the key "colWidth_tasks_col2".
		return("colWidth_"+tableName+"_"+"col");
	}

}
