/*
 * Shows the contents of one remote directory in a read-only Swing table, using a FileTransfer
 * client supplied through setFileTransfer. setDirectory moves the client into the directory if it
 * is not already there and lists it twice, first keeping directories and then keeping other
 * entries. The result is cached in children and rowCount, and the table is told its data changed.
 * getValueAt then maps each cached entry to six columns: icon, name, size, type, date and a short
 * permission string. After a null directory or a failed listing, children is null and the table
 * reports no rows or columns.
 */
package com.galbelor.gui.mods.sftp.jscape;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class SFtpDirectoryTableModel_jscape extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;
	private String directory;
	private FileTransfer fileTransfer;  
  /**
   * Directories first, then other entries; null after a failed listing or a null directory, which
   * getRowCount, getColumnCount and getValueAt all check.
   */
  private Vector<FileTransferRemoteFile> children;
  /**
   * Set to children.size() after a successful listing, so it only matches the cached list when
   * children is not null.
   */
  private int rowCount;
  /**
   * The first header is blank because column 0 holds only an icon; the order must match the cases
   * in getObject and getColumnClass.
   */
  private final String[] columnNames =
                          {"   ",  MessagesGui.getString("FtpPanel.nameCol"), 
                           MessagesGui.getString("FtpPanel.sizeCol"),
                           MessagesGui.getString("FtpPanel.typeCol"),
                           MessagesGui.getString("FtpPanel.modifiedCol"),
                           MessagesGui.getString("FtpPanel.attributesCol")};

  public SFtpDirectoryTableModel_jscape() 
  {
  	try
		{
  		rowCount = 0;
  		children = new Vector<FileTransferRemoteFile>();
  	  directory = "";
		}
		catch(RuntimeException exc)
		{
			Log.debug(exc);
		}
  }

  /**
   * Returns true when the listing succeeded or when dir is null (which clears the table), and
   * false when the listing fails or a runtime exception is caught.
   */
  public boolean setDirectory(String dir) 
  {    
  	try
		{
  		if(dir!=null)
  		{
  	  	directory = dir;
  	  	// On failure the method returns before fireTableDataChanged, so an attached table is not
  	  	// told that its rows were cleared.
  	  	if(!setChildren())
  	  	{
  	  		rowCount = 0;
  	  		children = null;
  	  		return false;
  	  	}
    		rowCount = children.size();	 
  		}
  		else
  		{
  			directory = null;
  			children = null;
  			rowCount = 0;  			
  		}
  		// Reached on both the listing and the clearing path so the view redraws with the new rows.
  		fireTableDataChanged();
  		return true;
		}
		catch(RuntimeException exc)
		{				
			Log.debug(exc);
		}
		return false;
  }

  /**
   * Sets the children of the current directory. Directories are put first.
   * @return true if child files have been successfully obtained.
   */     
  private boolean setChildren()
  {
  	// Replaced on every call, so entries from an earlier directory never carry over.
  	children = new Vector<FileTransferRemoteFile>();
    FileTransferRemoteFile child;
    Enumeration files = null;
    
    try
    {
    	// setDir is skipped when the client is already in the requested directory, saving a round
    	// trip.
    	String currDir = fileTransfer.getDir();
    	if(!currDir.equals(directory))
    		fileTransfer.setDir(directory);
      files = fileTransfer.getDirListing();      
    }
    catch (FileTransferException exc)
    {
    	Log.debug(exc);
      return false;
    }
    // The first pass keeps only directories so that they head the list.
    while(files.hasMoreElements())
    {
      child = (FileTransferRemoteFile)files.nextElement();
      if(child.isDirectory())    	
      	children.add(child);      
    }     
    try
    {    	
      // The first enumeration is used up, so a second listing is fetched; adding non-directories
      // now gives, for entries [a.txt, docs, b.txt], the order [docs, a.txt, b.txt].
      files = fileTransfer.getDirListing();      
    }
    catch (FileTransferException exc)
    {
    	Log.debug(exc);
      return false;
    }   
    while(files.hasMoreElements())
    {
      child = (FileTransferRemoteFile)files.nextElement();
      if(!child.isDirectory())
    	  children.add(child);
    }
    return true;
  }

  public int getRowCount() 
  { 
    return children!=null?rowCount:0;
  }

  public int getColumnCount() 
  {
  	return children!=null?columnNames.length:0; 
  }

  public Object getValueAt(int row, int column) 
  {
  	if(directory!=null && children!=null)
  	{
      try
      {
      	// A row past the end makes elementAt throw, which is caught below and shows as an empty
      	// cell.
      	return getObject(children.elementAt(row),column);
      }
      catch(Exception exc)
      {
				Log.debug(exc);
      	return null;
      }
  	}
  	return null;
  }
    
  /**
   * Returns the value of one column for one entry; any exception from the entry's accessors is
   * logged and shown as an empty string.
   */
  public Object getObject(FileTransferRemoteFile file,int column) 
  {
  	try
		{
  		switch(column)
  		{
  			case 0: 
  				// Directories are tested before links, so an entry that is both shows as a
  				// directory.
  				if(file.isDirectory())
  					return Images.DIR16;
  				if(file.isLink())
  					return Images.CHAIN16;
  				return Images.FILE16;
        case 1: 
        	if(file.isDirectory())
        		return file.getFilename();
        	// For links the name column shows the link target rather than the link's own filename.
        	if(file.isLink())
        		return file.getLinkTarget();
        	return file.getFilename();
  			case 2: return file.getFilesize();
  			case 3:  				
 					if(file.isDirectory())
 						return "dir";
 					if(file.isLink())
 						return "link";
 					return "file";
  			case 4: return file.getFileDate();
  			case 5:
  				return getPermissions(file);  				
  			default:
  				return "";
  		}  		
		}
		catch(Exception exc)
		{
			Log.debug(exc);
			return "";
		}
  }    
  
  /**
   * Builds a type letter (d, l or -), then r and w or dashes, then h only for hidden entries; a
   * readable, non-writable, hidden plain file gives "-r-h".
   */
  private String getPermissions(FileTransferRemoteFile file)
  {
  	String permissions = "";
  	if(file.isDirectory())
  	  permissions = "d";  	
  	else if(file.isLink())
  	  permissions = "l";
  	else
  		permissions = "-";
  	if(file.isReadable())
  		permissions += "r";
  	else
  		permissions += "-";
  	if(file.isWritable())
  		permissions += "w";
  	else
  		permissions += "-";
  	if(file.isHidden())
  		permissions += "h";
  	return permissions;
  }

  public String getColumnName(int column) 
  {
    return columnNames[column];
  }

  /**
   * Returns the class of the values shown in the given column.
   * @param column The column number.
   * @return The class of the column's values.
   */     
  public Class getColumnClass(int column) 
  {
  	try
		{
    	// The classes must match what getObject returns for each column so the table can pick
    	// suitable renderers; columns above 5 fall back to the superclass.
    	if(column==0)
    		return new ImageIcon().getClass();
    	else if((column==1) || (column==3) || (column==5))
      	return new String().getClass();
    	else if(column==2)
    		return new Long(1).getClass();
    	else if(column==4)
        return new Date().getClass();
      return super.getColumnClass(column);
		}
		catch(Exception exc)
		{
			Log.debug(exc);
			return super.getColumnClass(column);
		}
  }
  public boolean isCellEditable(int row, int col) 
  { 
  	// Every cell is read-only.
  	return false; 
  }
  
  public String[] getColumnNames()
  {
  	// Returns the field's own array, so changes by a caller alter the headers.
  	return columnNames;
  }
  
  public String getDirectory()
  {
  	return directory;
  }

  /**
   * Set the file transfer client used for directory listings.
   * @param fileTransfer the file transfer client.
   */ 
	public void setFileTransfer(FileTransfer fileTransfer) 
	{
		this.fileTransfer = fileTransfer;		
	}

}
