/*
 * Walks a remote directory tree with SFtpFileWalker, counting the files accepted by the filter
 * into files and adding their sizes into size. The walk runs inside the constructor, so the totals
 * are ready once construction returns. The walker reports each entry to update as a "dir,fileName"
 * string. update resolves that string through getSFtpFile, which caches the most recent directory
 * listing so that consecutive entries from one directory need only one remote listing.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.SshClient;
import com.sshtools.sftp.SftpClient;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class SFtpListRemDirTree implements Observer {
	String localDir;
	String remoteDir;
	String fileFilter;
	String appendToFilename;
	String listStyle;
	boolean updateStatus;
	public int files;
	public long size;

	SshClient sshClient;
	SftpClient sftp;
	SftpSubsystemChannel sftpChannel;
	/**
	 * Holds the listing of the directory named by cacheDirName; its placeholder start value forces
	 * the first lookup to fetch a listing.
	 */
	SftpFile cacheDirListing[];
	String cacheDirName = "initialInvalidDirectoryName"; //$NON-NLS-1$
	
	public SFtpListRemDirTree ( SftpClient sftp, String localDir, String remoteDir, String fileFilter, String appendToFilename, boolean subDirs, boolean updateStatus, String listStyle ) {
		this.fileFilter=fileFilter;
		this.updateStatus=updateStatus;
		this.appendToFilename=appendToFilename;
		this.localDir=localDir;
		this.remoteDir=remoteDir;

		files=0;
		size=0;
		this.sftp = sftp;
		this.listStyle=listStyle;

        try {
            SFtpFileWalker fw=new SFtpFileWalker ( );
            fw.addObserver ( this );
            fw.walk ( remoteDir, subDirs, sftp);
        } catch (Exception e ) {
            Log.debug(e);
            String error=e.getLocalizedMessage();
            Log.log ( Log.out, error );
        }
	}
	
	public void update ( Observable o, Object arg ) {

        try {
			// Only the first two comma-separated tokens are used, as the directory and the file
			// name.
			StringTokenizer st=new StringTokenizer ( arg.toString(),"," );
			String dir=st.nextToken();
			String fileName=st.nextToken();
	        SftpFile sftpFile=getSFtpFile ( dir, fileName );
	        // Directories are skipped, and size accumulates the byte sizes taken from the entry's
	        // attributes.
	        if(!sftpFile.isDirectory() && FilenameFilter.accept(fileName, fileFilter)){
	        	files++;
	        	size+=sftpFile.getAttributes().getSize().longValue();
	        }
		} catch (Exception e) {
            Log.debug(e);
            String error=e.getLocalizedMessage();
            Log.log ( Log.out, error );
		}
	}
	
	/**
	 * Returns the entry in dir whose name equals filename exactly, replacing the cache whenever
	 * dir differs from the last one. When nothing matches or the listing fails, it logs and
	 * returns null.
	 */
	public SftpFile getSFtpFile ( String dir, String filename ) {

		try {
	        SftpFile dirContent[];
	        
	        if ( dir.equals ( cacheDirName ) ) {
	        	dirContent=cacheDirListing;
	        } else {
	        	SftpFile sdir=new SftpFile ( dir, null );
	        	dirContent=SFtpUtilities.getRemoteDirList(sftp,sdir);
	        	cacheDirListing=dirContent;
	        	cacheDirName=dir;
	        }
	        
			for ( int i=0; i < dirContent.length; i++ ) {
				if ( dirContent[i].getFilename().equals ( filename ) ) {
					return dirContent[i];
				}
			}
		} catch(Exception e){
            Log.debug(e);
            String error=e.getLocalizedMessage();
            Log.log ( Log.out, error );
		}
		Log.log ( Log.out, Messages.getString ( "FtpGetDirTree.noFileInfoMsg" ) + filename );
		return null;
	}

}
