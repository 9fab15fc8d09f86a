/*
 * Supplies a read-only Swing table of one local directory's non-hidden entries, directories first
 * and then plain files, with icon, name, size, type, modified date and a short permission string.
 * setChildren fills the entry list and rowCount caches its size. setDirectory swaps directories
 * and fires a data-changed event. Each cell is built from the File on every getValueAt call, so
 * size, date and permissions come from the disk when the cell is drawn.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class LocalDirectoryTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;
    protected File directory;
    protected Vector<File> children;
    /**
     * A cache of children.size() that must be updated each time children is replaced.
     */
    protected int rowCount;
    private final String columnNames[] = { "   ", MessagesGui.getString("FtpPanel.nameCol"), MessagesGui.getString("FtpPanel.sizeCol"), MessagesGui.getString("FtpPanel.typeCol"), MessagesGui.getString("FtpPanel.modifiedCol"),
	    MessagesGui.getString("FtpPanel.attributesCol") };

    public LocalDirectoryTableModel(File dir) {
	try {
	    this.directory = dir;
	    setChildren();
	    this.rowCount = this.children.size();
	} catch (RuntimeException e) {
	    Log.debug(e);
	}
    }

    /**
     * Returns false when listing fails: the table is emptied but no change event is fired. A null
     * dir clears the model and does fire one.
     */
    public boolean setDirectory(File dir) {
	try {
	    if (dir != null) {
		this.directory = dir;
		if (!setChildren()) {
		    this.rowCount = 0;
		    this.children = null;
		    return false;
		}
		this.rowCount = this.children.size();
	    } else {
		this.directory = null;
		this.children = null;
		this.rowCount = 0;
	    }
	    fireTableDataChanged();
	    return true;
	} catch (RuntimeException e) {
	    Log.debug(e);
	}
	return false;
    }

    /**
     * Returns false when listFiles gives null, meaning the path is not a readable directory;
     * children is then an empty vector.
     */
    private boolean setChildren() {
	this.children = new Vector<File>();

	FileFilter ff = new FileFilter() {
	    public boolean accept(File f) {
		if (f.isHidden()) {
		    return false;
		}
		return true;
	    }
	};
	File[] files = this.directory.listFiles(ff);

	if (files == null) {
	    return false;
	}
	// directories first, then plain files
	for (int i = 0; i < files.length; i++) {
	    boolean isDir = false;
	    try {
		isDir = files[i].isDirectory();
	    } catch (Exception e) {
	    }
	    if (isDir) {
		this.children.add(files[i]);
	    }
	}

	for (int i = 0; i < files.length; i++) {
	    boolean isFile = false;
	    try {
		isFile = files[i].isFile();
	    } catch (Exception e) {
	    }
	    if (isFile) {
		this.children.add(files[i]);
	    }
	}

	return true;
    }

    public int getRowCount() {
	// A null children, as after a failed setDirectory, reports no rows.
	return this.children != null ? this.rowCount : 0;
    }

    public int getColumnCount() {
	// With children null the table also reports no columns.
	return this.children != null ? this.columnNames.length : 0;
    }

    public Object getValueAt(int row, int column) {
	if ((this.directory == null) || (this.children == null)) {
	    return null;
	}
	return getObject(this.children.get(row), column);
    }

    public Object getObject(File file, int column) {
	switch (column) {
	case 0:
	    if (file.isFile())
		return Images.FILE16;
	    return Images.DIR16;
	case 1:
	    return file.getName();
	case 2:
	    return new Long(file.length());
	case 3:
	    if (file.isFile())
		return "file";
	    return "dir";
	case 4:
	    return new Date(file.lastModified());
	case 5:
	    return getPermissions(file);
	}
	return "";
    }

    /**
     * Builds type, read, write and hidden flags; a readable, writable plain file gives "-rw", and
     * a readable, read-only hidden directory gives "dr-h".
     */
    private String getPermissions(File file) {
	String permissions = "";
	if (file.isDirectory())
	    permissions = "d";
	else {
	    permissions = "-";
	}
	if (file.canRead())
	    permissions = permissions + "r";
	else {
	    permissions = permissions + "-";
	}
	if (file.canWrite())
	    permissions = permissions + "w";
	else {
	    permissions = permissions + "-";
	}
	if (file.isHidden())
	    permissions = permissions + "h";
	return permissions;
    }

    public String getColumnName(int column) {
	return this.columnNames[column];
    }

    /**
     * Matching column classes let JTable pick its icon, number and date renderers, so sizes align
     * as numbers and dates sort as dates.
     */
    public Class getColumnClass(int column) {
	try {
	    if (column == 0)
		return new ImageIcon().getClass();
	    if ((column == 1) || (column == 3) || (column == 5))
		return new String().getClass();
	    if (column == 2)
		return new Long(1L).getClass();
	    if (column == 4) {
		return new Date().getClass();
	    }
	    return super.getColumnClass(column);
	} catch (Exception e) {
	}
	return super.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int col) {
	return false;
    }

    public String[] getColumnNames() {
	return this.columnNames;
    }

    public File getDirectory() {
	return this.directory;
    }
}
