/*
 * Presents one FTP server directory as a read-only six-column Swing table: icon, name, size, type,
 * modification date and a Unix-style permission string. Callers must pass a connected client
 * through setFTPClient before calling setDirectory. setDirectory moves the server's working
 * directory there, lists it, stores the entries with directories first and fires a data-changed
 * event. getValueAt then maps each stored FTPFile and column to a display value through getObject.
 * A null directory or a failed load drops the entries, so the table reports zero rows and zero
 * columns.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpDirectoryTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	private String directory;
	private FTPClient ftpClient;
	/**
	 * Entries of the loaded directory, directories first; null after a failed load or a null
	 * directory.
	 */
	private Vector<FTPFile> children;
	private int rowCount;

	/**
	 * The blank first header sits over the icon column; the other headers are localized messages.
	 */
	private final String columnNames[] = { "   "
			, MessagesGui.getString("FtpPanel.nameCol")
			, MessagesGui.getString("FtpPanel.sizeCol")
			, MessagesGui.getString("FtpPanel.typeCol")
			, MessagesGui.getString("FtpPanel.modifiedCol")
			, MessagesGui.getString("FtpPanel.attributesCol") };

	public FtpDirectoryTableModel() {
		try {
			rowCount = 0;
			children = new Vector<FTPFile>();
			directory = "";
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * Returns false, without firing an event, when the server refuses the directory or listing
	 * fails; a runtime error such as a missing client is logged and also gives false.
	 */
	public boolean setDirectory(String dir) {

		try {
			if (dir != null) {
				this.directory = dir;
				if (setChildren() == false) {
					rowCount = 0;
					children = null;
					return false;
				}
				rowCount = children.size();

			} else {
				directory = null;
				children = null;
				rowCount = 0;
			}
			fireTableDataChanged();
			return true;
		} catch (RuntimeException e) {
			Log.debug(e);
		}
		return false;
	}

	/**
	 * Fills children from two listings of the working directory: the first pass keeps only
	 * directories and the second keeps everything else, so directories always precede files. Any
	 * IOException returns false and leaves children partly filled, and setDirectory then discards
	 * it.
	 */
	private boolean setChildren() {
		children = new Vector<FTPFile>();
		try {
			String currDir = ftpClient.printWorkingDirectory();
			// Changes directory only when the server's working directory differs; a refused
			// change returns false.
			if (currDir.equals(directory) == false)
				if (ftpClient.changeWorkingDirectory(directory) == false)
					return false;
		} catch (IOException e) {
			return false;
		}

		FTPFile[] files;
		try {
			files = ftpClient.listFiles();
		} catch (IOException e) {
			return false;
		}

		for (int i = 0; i < files.length; i++) {
			FTPFile child = files[i];
			if (child.isDirectory()) {
				children.add(child);
			}
		}

		try {
			files = ftpClient.listFiles();
		} catch (IOException e) {
			return false;
		}

		for (int i = 0; i < files.length; i++) {
			FTPFile child = files[i];
			if (child.isDirectory() == false) {
				children.add(child);
			}
		}

		return true;
	}

	public int getRowCount() {
		return children != null ? rowCount : 0;
	}

	public int getColumnCount() {
		return children != null ? columnNames.length : 0;
	}

	/**
	 * A row outside children throws inside the try and yields null, as does an unloaded model.
	 */
	public Object getValueAt(int row, int column) {
		if (directory == null || children == null)
			return null;
		try {
			return getObject(children.elementAt(row), column);
		} catch (Exception e) {
			Log.debug(e);
			return null;
		}
	}

	/**
	 * Columns outside 0 to 5 fall through the switch and get an empty string; a thrown exception,
	 * such as from a null timestamp in column 4, yields null.
	 */
	public Object getObject(FTPFile file, int column) {
		try {
			switch (column) {
			case 0:
				if (file.isDirectory())
					return Images.DIR16;
				else if (file.isSymbolicLink())
					return Images.CHAIN16;
				else
					return Images.FILE16;
			// A symbolic link shows its target, so "lib" linking to "usr/lib" displays "lib ->
			// usr/lib".
			case 1:
				if (file.isDirectory())
					return file.getName();
				else if (file.isSymbolicLink())
					return file.getName() + " -> " + file.getLink();
				else
					return file.getName();
			case 2:
				return file.getSize();
			case 3:
				if (file.isDirectory())
					return "dir";
				else if (file.isSymbolicLink())
					return "link";
				else
					return "file";
			case 4:
				return file.getTimestamp().getTime();
			case 5:
				return getPermissions(file);

			}
		} catch (Exception e) {
			Log.debug(e);
			return null;
		}

		return "";
	}

	/**
	 * Builds a ten-character ls-style string: a type letter (d, l or -), then read, write and
	 * execute flags for owner, group and world. For example, a directory that everyone can read
	 * and enter but only its owner can write gives drwxr-xr-x.
	 */
	private String getPermissions(FTPFile file) {
		String permissions = "";
		if (file.isDirectory())
			permissions = "d";
		else if (file.isSymbolicLink())
			permissions = "l";
		else
			permissions = "-";
		// owner permissions
		if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION))
			permissions += "r";
		else
			permissions += "-";

		if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION))
			permissions += "w";
		else
			permissions += "-";

		if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION))
			permissions += "x";
		else
			permissions += "-";

		/* end of user access section */
		// group permissions
		if (file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION))
			permissions += "r";
		else
			permissions += "-";

		if (file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION))
			permissions += "w";
		else
			permissions += "-";

		if (file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION))
			permissions += "x";
		else
			permissions += "-";

		/* end of group access section */
		// other permissions

		if (file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION))
			permissions += "r";
		else
			permissions += "-";

		if (file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION))
			permissions += "w";
		else
			permissions += "-";

		if (file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION))
			permissions += "x";
		else
			permissions += "-";
		return permissions;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * The declared classes let JTable pick its renderers: icons for column 0, and numbers and
	 * dates for columns 2 and 4 instead of plain text.
	 */
	public Class getColumnClass(int column) {
		try {
			if (column == 0)
				return new javax.swing.ImageIcon().getClass();
			if (column == 1 || column == 3 || column == 5) {
				return new String().getClass();
			} else if (column == 2) {
				return new Long(1).getClass();

			} else if (column == 4) {
				return new Date().getClass();
			} else
				return super.getColumnClass(column);

		} catch (Exception e) {
			return super.getColumnClass(column);

		}
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public String getDirectory() {
		return directory;
	}

	public void setFTPClient(FTPClient client) {
		this.ftpClient = client;
	}

}
