package com.galbelor.gui.core;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

// An extension of the default table model so that certain columns
// can be editable by the user and others are not based upon what
// is being displayed in the cell.
public class SimpleTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    static Class imageIconClass;
    static Class dateClass;
    static Class stringClass;

    public SimpleTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    public SimpleTableModel(Vector data, Vector columnNames) {
        super(data, columnNames);
    }

    public SimpleTableModel(Object[] columnNames, int rows) {
        super(columnNames, rows);
    }

    // The class of a column is taken from the value in its first row, when there is one
    public Class getColumnClass(int col) {
        if (dataVector.isEmpty()) {
            return super.getColumnClass(col);
        }
        Vector v = dataVector.elementAt(0);
        Object value = v.elementAt(col);
        return value == null ? super.getColumnClass(col) : value.getClass();
    }

    /**
     * Cells whose first-row value is an ImageIcon, Date or String are read-only, and every other
     * column is editable. The class objects are looked up once and cached in static fields, and
     * the comparison uses the exact class, not a subclass.
     */
    public boolean isCellEditable(int row, int col) {
        // Is the cell data a ImageIcon, Date or String?
        Class columnClass = getColumnClass(col);
        Class c = imageIconClass;
        if (c == null) {
            try {
                c = Class.forName("javax.swing.ImageIcon");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            imageIconClass = c;
        }
        if (columnClass != c) {
            c = dateClass;
            if (c == null) {
                try {
                    c = Class.forName("java.util.Date");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                dateClass = c;
            }
            if (columnClass != c) {
                c = stringClass;
                if (c == null) {
                    try {
                        c = Class.forName("java.lang.String");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    stringClass = c;
                }
                if (columnClass != c) {
                    return true;
                }
            }
        }
        return false;
    }
}
