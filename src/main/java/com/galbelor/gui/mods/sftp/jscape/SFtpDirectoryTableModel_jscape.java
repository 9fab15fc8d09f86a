/*
 * Lists one remote SFTP directory as a read-only Swing table, using the Chilkat CkSFtp client.
 * setSftp must come before setDirectory, which opens the directory, downloads its listing, closes
 * the handle and keeps directories first, then regular files, before notifying listeners.
 * getValueAt turns each kept entry into six columns through getObject: icon, name, size, type
 * label, modification date and a Unix-style permission string. Errors are logged with Log.debug
 * and become false, null or an empty string instead of being thrown.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpDir;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;

import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class SFtpDirectoryTableModel_jscape extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	private String directory;
	private CkSFtp sftp;
	private Vector<CkSFtpFile> children;
	/**
	 * Cached size of children, set by setDirectory and reported only while children is non-null.
	 */
	private int rowCount;
	
	
	private final String[] columnNames = {"   ",
			MessagesGui.getString("FtpPanel.nameCol"),
			MessagesGui.getString("FtpPanel.sizeCol"),
			MessagesGui.getString("FtpPanel.typeCol"),
			MessagesGui.getString("FtpPanel.modifiedCol"),
			MessagesGui.getString("FtpPanel.attributesCol")};
	
	/**
	 * Starts with an empty, non-null list, so the table shows six columns and no rows until a
	 * directory is loaded.
	 */
	public SFtpDirectoryTableModel_jscape()
	{
		super();
		try{
			this.rowCount = 0;
			this.children = new Vector<CkSFtpFile>();
			this.directory = "";
		}
		catch(RuntimeException ex)
		{
			Log.debug(ex);
		}
     }
	
	public boolean setDirectory(String dir) {
		
		try{
			if (dir != null) {
				directory = dir;
				if(!setChildren())
				{
					rowCount = 0;
					// A null list makes getRowCount and getColumnCount both return 0; this path
					// returns before fireTableDataChanged.
					children = null;
					return false;
				}
				rowCount = children.size();
			} 
			else {
				// A null directory clears the listing, and listeners are still notified below.
				directory = null;
				children = null;
				rowCount = 0;
			}
			fireTableDataChanged();
		}
		catch(RuntimeException ex)
		{
			Log.debug(ex);
			return false;
		}
		return true;
	}

	/*It can throw a RuntimeException. Client should catch for it if necessary.*/
	private boolean setChildren() {
		
		// The list is replaced before the server is asked, so a failed read never leaves entries
		// from an earlier directory.
		children = new Vector<CkSFtpFile>();
		CkSFtpFile files[];
		try
		{
			// Open a directory on the server...
			String handle = sftp.openDir(directory);
			// Download the directory listing:
			CkSFtpDir dirList = sftp.ReadDir(handle);
			// The handle can be closed here because ReadDir has already downloaded the whole
			// listing into dirList.
			sftp.CloseHandle(handle);
			// Iterate over the files...
			int count = dirList.get_NumFilesAndDirs();
			files = new CkSFtpFile[count];
			for (int i = 0; i < count; i++) {
				files[i] = dirList.GetFileObject(i);
			}
		}
		catch(Exception ex)
		{
			Log.debug(ex);
			return false;
		}
		
		// Directories are listed before regular files
		for (int i=0; i<files.length; i++)
		{
			CkSFtpFile child = files[i];
			if (child.get_IsDirectory())
				children.add(child);
		}
		
		for (int i=0; i<files.length; i++)
		{
			CkSFtpFile child = files[i];
			if (child.get_IsRegular())
				children.add(child);
		}
		return true;
	}


	public int getRowCount(){
		return (children != null ? rowCount : 0 );
	}

	public int getColumnCount() {
		return (children != null ? columnNames.length : 0);
	}

	public Object getValueAt(int row, int column){
		
		if (directory == null || children == null) {
			return null;
		}
		
		try
		{
			// An out-of-range row makes elementAt throw; it is logged and the cell shows null.
			return getObject(children.elementAt(row), column);
		}
		catch(Exception ex)
		{
			Log.debug(ex);
		}
		return null;
	}
	
	public Object getObject(CkSFtpFile file, int column) {
		try{
			
			String permissions;
			switch (column) {
			case 0:
				if (file.get_IsDirectory()) {
					return Images.DIR16;
				} else {
					return Images.FILE16;
				}
			case 1:
				if (file.get_IsDirectory()) {
					return file.filename();
				} else {
					return file.filename();
				}
			case 2:
				return file.get_Size32();
			case 3:
				if (file.get_IsDirectory()) {
					return "dir";
				} else {
					return "file";
				}
			case 4:
				CkDateTime modified = file.GetLastModifiedDt();
				long timeInMilli = 10 * modified.GetAsDateTimeTicks(false);
				return new Date(timeInMilli);
			case 5:
				permissions = getPermissions(file);
				
				return (permissions);
			}
		}
		catch(Exception ex)
		{
			Log.debug(ex);
		}
		return "";
	}

	/*It can throw a RuntimeException. Client should catch for it if necessary.*/
	private String getPermissions(CkSFtpFile file) {
		/*
		 * Gives the permissions of the file in the UNIX/Linux system
		 */
		String unixFormatPermissionsString = "";
		
		int posixPermissions = file.get_Permissions();
		// Masking with 0777 keeps only the nine permission bits and %03o pads to three octal
		// digits, so low bits 755 give "755", then "rwxr-xr-x", and "drwxr-xr-x" for a directory.
		String octalPermissionsString = String.format("%03o", posixPermissions & 0777);
		
		unixFormatPermissionsString = getStringValueFromNumericValue(octalPermissionsString);
		
		if(file.get_IsDirectory())
		{
			unixFormatPermissionsString = "d" + unixFormatPermissionsString;
		}
		else
		{
			unixFormatPermissionsString = "-" + unixFormatPermissionsString;
		}
		return unixFormatPermissionsString;
	}

	/*It can throw a RuntimeException. Client should catch for it if necessary.*/
	private String getStringValueFromNumericValue(String numericValue) {
		// Expects three octal digits, owner first (getPermissions pads the value and drops the
		// file-type bits).
		String str_owner = numericValue.substring(0, 1);
		String ownerString = getStringFromNumber(str_owner);
		
		String str_group = numericValue.substring(1, 2);
		String groupString = getStringFromNumber(str_group);
		
		String str_world = numericValue.substring(2, 3);
		String worldString = getStringFromNumber(str_world);
		
		return ownerString + groupString + worldString;
	}

	/*It can throw a RuntimeException. Client should catch for it if necessary.*/
	private String getStringFromNumber(String ownerNumber) {
		// Example: "5" is 4+1, read and execute, so it maps to "r-x"; "6" is 4+2, giving "rw-".
		if(ownerNumber.equals("0")){
			return "---";
		}
		else if(ownerNumber.equals("1")){
			return "--x";
		}
		
		else if(ownerNumber.equals("2")){
			return "-w-";
		}
		
		else if(ownerNumber.equals("3")){
			return "-wx";
		}
		
		else if(ownerNumber.equals("4")){
			return "r--";
		}
		
		else if(ownerNumber.equals("5")){
			return "r-x";
		}
		
		else if(ownerNumber.equals("6")){
			return "rw-";
		}
		
		else if(ownerNumber.equals("7")){
			return "rwx";
		}
		
		else {
			return "---";
		}
	}
	
	public String getColumnName(int column){
		return columnNames[column];
	}
	/**
	 * JTable picks its default renderer from these classes, so column 0 draws as an icon and
	 * column 4 as a date.
	 */
	public Class getColumnClass(int column) {
		
		try {
			if (column == 0) {
				return new ImageIcon().getClass();
			} else if (column == 1 || column == 3 || column == 5) {
				return new String().getClass();
			} else if (column == 2) {
				return new Long(1).getClass();
			} else if (column == 4) {
				return new Date().getClass();
			} else {
				return super.getColumnClass(column);
			}
		} catch (Exception ex) {
			Log.debug(ex);
		}
		return super.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public String[] getColumnNames()
	{
		// Returns the internal array itself, so a caller that changes an element changes the
		// header text.
		return this.columnNames;
	}
    
    public String getDirectory(){
          return directory;
    }
    /**
     * Must be set before setDirectory; with no client, openDir throws, setChildren catches it and
     * setDirectory returns false.
     */
    public void setSftp(CkSFtp s)
    {
    	this.sftp = s;
    }
}
