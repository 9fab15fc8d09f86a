/*
 * Wraps a FileTransferRemoteFile together with a separately supplied name and a list style. When
 * listStyle equals FULL_LISTING, every getter delegates to the wrapped file. With any other style,
 * only the stored filename is real and the rest return fixed defaults: size 0, the current date,
 * an empty link target, and false for directory, hidden and link. Callers that depend on
 * isDirectory must therefore list with FULL_LISTING.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Date;

public class CustomFileTransferRemoteFile extends FileTransferRemoteFile{
	FileTransferRemoteFile file;
	String filename;
	String listStyle;
	
	public CustomFileTransferRemoteFile(FileTransferRemoteFile file, String filename, String listStyle){
		this.file = file;
		this.filename = filename;
		this.listStyle = listStyle;
	}
	
	public FileTransferRemoteFile getFileTransferRemoteFile() {
		return file;
	}
	
	public String getFilename() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.getFilename();
		}
		return filename;
	}
	
	public long getFilesize() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.getFilesize();
		}
		return 0;
	}
	
	public Date getFileDate() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.getFileDate();
		}
		// A new date is created on each call, so repeated calls can return different times.
		return new Date();
	}
	
	public String getLinkTarget() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.getLinkTarget();
		}
		return "";
	}
	
	public boolean isDirectory() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.isDirectory();
		}
		return false;
	}
	
	public boolean isHidden() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.isHidden();
		}
		return false;
	}
	
	public boolean isLink() {
		if (listStyle.equals(FtpDirectoryListParser_jscape.FULL_LISTING)){
			return file.isLink();
		}
		return false;
	}
	

}
