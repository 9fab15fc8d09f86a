/*
 * Walks a local directory tree and totals the number and byte size of the non-directory files
 * whose names pass a filter. The constructor registers itself with a FileWalker and starts the
 * walk from sourceDir. Each File the walker reports comes to update, which applies the filter and
 * adds to files and size.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class FtpListLocDirTree_jscape implements Observer {

	// variables required
	String sourceDir;
	String targetDir;
	String fileFilter;
	String appendToFilename;
	boolean updateStatus;

	// Totals of the matching files found during the walk
	public int files;
	public long size;
	
	public FtpListLocDirTree_jscape(String sourceDir, String targetDir,
			String fileFilter, String appendToFilename, boolean subDirs ,boolean updateStatus) {
		
		this.fileFilter = fileFilter;
		this.updateStatus = updateStatus;
		this.appendToFilename = appendToFilename;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		this.files = 0;
		this.size = 0;
		
		try{

			FileWalker fw = new FileWalker();
			fw.addObserver(this);
			// Failures during the walk are logged rather than thrown, leaving files and size with
			// whatever was counted before the error.
			fw.walk(new File(sourceDir), new File(sourceDir), subDirs);
			
		}catch(Exception e){
			Log.debug(e);
			
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}

	}

	public void update(Observable o, Object arg) {
		
		File f = (File) arg;
		
		try {
			// Filtering (filter by pattern)
			if ((FilenameFilter.accept(f.getName(), fileFilter)) && (!f.isDirectory())) {
				this.files++;
				this.size = this.size + f.length();
			}
		} catch (Exception e) {

			Log.debug(e);

			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

}
