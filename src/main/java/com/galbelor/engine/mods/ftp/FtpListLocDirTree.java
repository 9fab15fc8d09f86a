/*
 * Counts the files in a local directory tree whose names pass a filter, and adds up their sizes in
 * bytes. The constructor runs the whole walk by registering with a FileWalker, whose notifications
 * call update for each entry. Callers read the results from files and size once construction
 * returns.
 */
package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class FtpListLocDirTree implements Observer 
{

    String sourceDir, targetDir, fileFilter, appendToFilename;
    boolean updateStatus;
    /**
     * files and size start at zero and only grow during the walk in the constructor.
     */
    public int files;
    public long size;

	public FtpListLocDirTree(String sourceDir, String targetDir, String fileFilter,
			                 String appendToFilename, 
                             boolean subDirs, boolean updateStatus)
	{
		try {
            this.fileFilter = fileFilter;
           	this.updateStatus = updateStatus;
            this.appendToFilename = appendToFilename;
            this.sourceDir = sourceDir;
            this.targetDir = targetDir;
            files = 0;
            size = 0;

            FileWalker fw = new FileWalker();
            fw.addObserver(this);
            fw.walk(new File(sourceDir), new File(sourceDir), subDirs);
		}
		catch(Exception e) {
			Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
		}
	 }

	 public void update(Observable o, Object arg) 
	 {
		 File f = (File) arg;
  		 try {
	   		// Directories are never counted, even when their names match the filter.
	   		if (FilenameFilter.accept(f.getName(), fileFilter) && f.isDirectory() == false) {
	   			files++;
	   			size = size + f.length();
		   	}
		 }
		 catch (Exception e) {
			Log.debug(e);
            String error = e.getLocalizedMessage();
            Log.log(Log.out, error);
		 }
	 }

} // end of FtpListLocDirTree class
