package com.galbelor.engine.mods.sftp.jscape;

import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Observable;

/**
 * This class finds the full directory structure relative to a root directory on 
 * a SFTP server.
 *
 * The class is implemented using the Observable/Observer design pattern. This
 * is a traditional implementation of the Observer pattern where a class is
 * declared that is derived from the Observable class - here, this
 * walker class. The observer class defines a method that is
 * called from the observable class' notifyObservers method. The observer is
 * added to the observable via the addObserver call.
 * <P>
 * As the walker finds a file inside a directory, it calls
 * the notifyObservers method.  The notifyObservers will notify all attached 
 * observer objects.
 *
 */
class SFtpFileWalker_jscape extends Observable{

	// variable to store the FileTransfer object
	FileTransfer ft;
	
	// flag to stop walking. Can be set by an outside class to stop further walking on the remote filesystem
	boolean stopWalking = false;
	
	/**
	 * Recursive method that walks a remote filesystem. For each file found, 
	 * <I>notifyObservers</I> is called. If a subdirectory is found and the 
	 * <I>subDirs</I> argument is true, the walk method is called recursively.
	 *
	 * @param dir the root directory to start the walkthrough.
	 * @param subDirs whether to walk the subdirectories.
	 * @param astFileTransfer the initialized FileTransfer connection object
	 */
    public void walk(String dir, boolean subDirs, FileTransfer astFileTransfer){
    	// stop further walking on request
    	if(stopWalking)
    		return;

    	// store the FileTransfer connection
    	this.ft = astFileTransfer;

    	// Any exception while listing this directory is only logged, so one unreadable directory
    	// ends its own branch of the walk and the rest of the tree still gets visited.
    	try{
    		// get directory listing for specific directory
    		FileTransferRemoteFile[] dirContent = SFtpUtilities_jscape.getRemoteDirList(this.ft, dir);

			// iterate over the directory contents
    		for(int i=0; i<dirContent.length; i++){
				// retrieve the FileTransferRemoteFile object
    			FileTransferRemoteFile tF = dirContent[i];
    			
				// if a directory and the walker should proceed to the subdirectories
    			if(tF.isDirectory() && subDirs ){
					// traverse unless directory `.` or `..`
    				if(!tF.getFilename().equals(".") && !tF.getFilename().equals("..")){
						// go another level down
    					walk(dir+"/"+tF.getFilename(), subDirs, ft);
    				}
				// not a directory, must be a file
    			} else if(!tF.isDirectory()){
					// join the directory name and filename with a comma
    				String file = dir+","+tF.getFilename();
					// notify observer
    				setChanged();
    				// setChanged must come first, because Observable.notifyObservers does nothing
    				// while the changed flag is clear. The flag is cleared again on every notify,
    				// so it is set once per file.
    				notifyObservers(file);
    			}
    		}
		}catch(Exception e){
			// A failure partway through the loop skips the remaining entries of this directory
			// only; the recursive callers carry on with their siblings.
			Log.debug(e);
    	}
    }

    /**
	 * Stops further walking on the remote filesystem
	 */
    public void stopWalking(){
    	// The flag is only read at the start of walk, so the current directory listing keeps
    	// notifying observers until its loop ends. Nothing resets the flag, so a stopped walker
    	// cannot be reused.
    	stopWalking = true;
    }
}
