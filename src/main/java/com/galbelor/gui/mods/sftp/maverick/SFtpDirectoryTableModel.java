/*
 * Backs a read-only JTable listing one remote SFTP directory. setDirectory moves the SftpClient to
 * the directory and lists it, placing every subdirectory before the other entries; the client set
 * through setSftpClient must therefore be in place first. The table has six columns: icon, name,
 * size, kind, modification time and permissions. For symbolic links the name column asks the
 * separately set SftpSubsystemChannel for the link target. After a failed or null directory,
 * children is null, and the model reports zero rows and zero columns.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpSubsystemChannel;
import com.sshtools.sftp.SftpClient;

import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class SFtpDirectoryTableModel extends DefaultTableModel{
  
	private static final long serialVersionUID = 1L;
	private String directory;
	private SftpClient sftpClient;
	private SftpSubsystemChannel sftpChannel; //needed for sym link resolve
	private Vector<SftpFile> children;
	/**
	 * Holds children.size() from the last successful setDirectory; getRowCount uses it only while
	 * children is non-null.
	 */
	private int rowCount;
	
	private final String[] columnNames = {"   ", 
			MessagesGui.getString("FtpPanel.nameCol"),
			MessagesGui.getString("FtpPanel.sizeCol"),
			MessagesGui.getString("FtpPanel.typeCol"),
			MessagesGui.getString("FtpPanel.modifiedCol"),
			MessagesGui.getString("FtpPanel.attributesCol")};

	/**
	 * Starts with an empty listing and an empty directory string, so the table shows the headers
	 * and no rows until setDirectory is called.
	 */
	public SFtpDirectoryTableModel(){
		
    	try{
    		rowCount = 0;
    		children = new Vector<SftpFile>();
    		directory = "";
    	}catch (RuntimeException e){Log.debug(e);}
	}
	
	/**
	 * Changes to dir on the server and reloads the rows. A null dir clears the table. On failure
	 * the rows are cleared and a change event is fired.
	 */
	public boolean setDirectory(String dir){
    	
		try {
			if(dir != null){
				directory = dir;
				if(!setChildren()){
					rowCount = 0;
            		children = null;
            		fireTableDataChanged();
            		return false;
				}
				rowCount = children.size();
			} else{
				directory = null;
				children = null;
				rowCount = 0;
        	}
			fireTableDataChanged();
		} catch (RuntimeException e){
			Log.debug(e);
			return false;
		}
		return true;
	}
	
	/**
	 * Fills children in two passes over two separate ls calls, the first keeping directories and
	 * the second keeping everything else; for example a listing of a.txt, docs, b.txt becomes
	 * docs, a.txt, b.txt. Any exception returns false, and the caller then drops the partly filled
	 * vector.
	 */
	private boolean setChildren(){

        children = new Vector<SftpFile>();
        SftpFile[] files = null;
        SftpFile child = null;
        
        try {
        	String currDir = sftpClient.pwd();
        	// The cd is skipped when the client already sits in the requested directory.
        	if(!currDir.equals(directory)) sftpClient.cd(directory);
			files = sftpClient.ls();
		} catch (Exception e){
			Log.debug(e);
			return false;
		}
        
        for (int i = 0; i < files.length; i++){
        	
        	child = files[i];
            
            try {
            	
            	if(child.isDirectory()) children.add(child);
			} catch (Exception e){
				Log.debug(e);
				return false;
			}
        }
        
        try {
			files = sftpClient.ls();
		} catch (Exception e){
			Log.debug(e);
			return false;
		}
		
        for (int i = 0; i < files.length; i++) {
        	
        	child = files[i];
            
        	try {
        		
        		if(!child.isDirectory()) children.add(child);
			} catch (Exception e) {
				Log.debug(e);
				return false;
			}
        }
        
        return true;    
	}
  
	public int getRowCount() {return (children!=null ? rowCount : 0);}

	/**
	 * Returning zero columns when children is null makes the table drop its headers as well as its
	 * rows after a failed load.
	 */
	public int getColumnCount() {return (children!=null ? columnNames.length : 0);}
  
	public Object getValueAt(int row, int column) {
		
		try{
			if((directory == null) || (children == null))
				return null;
			SftpFile node = children.elementAt(row);
			return getObject(node, column);
		}catch(Exception e){
			Log.debug(e);
			return null;
		}
	}

	public Object getObject(SftpFile file, int column){
		
		try{
			switch(column){
			// isDirectory is tested before isLink, so an entry reported as both is shown as a
			// directory, without the link icon or target.
			case 0:return file.isDirectory()?Images.DIR16:(file.isLink()?Images.CHAIN16:Images.FILE16);
			// For a link the name reads like "lib -> /usr/lib"; if resolving the target throws,
			// the catch below turns the whole cell into an empty string.
			case 1:return file.isDirectory()?file.getFilename():(file.isLink()?file.getFilename()+" -> "+sftpChannel.getSymbolicLinkTarget(file.getAbsolutePath()):file.getFilename());
			case 2:return file.getAttributes().getSize();
			case 3:return file.isDirectory()?"dir":(file.isLink()?"link":"file");
			case 4:return file.getAttributes().getModifiedDateTime();
			case 5:return getPermissions(file);
			default:return "";
			}
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}	
	}
  
	private String getPermissions(SftpFile file){

		try {
			return file.getAttributes().getPermissionsString();
		} catch (Exception e) {
			Log.debug(e);
			return "";
		}
	}
	
	public String getColumnName(int column){return columnNames[column];}
	
	/**
	 * These classes match the values getObject returns per column, so JTable picks an icon, number
	 * or date renderer and sorts them by type.
	 */
	public Class getColumnClass(int column){
		
		try{
			if(column == 0)return new ImageIcon().getClass();
			if(column == 1 || column == 3 || column == 5)return new String().getClass();
			if(column == 2)return new Long(1L).getClass();
			if(column == 4)return new Date().getClass();
			return super.getColumnClass(column);
		}catch (Exception e){return super.getColumnClass(column);}
	}

	public boolean isCellEditable(int row, int col){return false;}

	public String[] getColumnNames() {return columnNames;}

	public String getDirectory() {return directory;}

	public void setSftpClient(SftpClient client) {sftpClient = client;}

	public void setSftpChannel(SftpSubsystemChannel sftpChannel) {this.sftpChannel = sftpChannel;}
}
