/*
 * Counts the local files under a source folder whose names pass a filter and totals their sizes.
 * The constructor runs the whole walk at once: a FileWalker notifies this observer with each File
 * it finds, and update adds to the public files and size fields, which callers read after
 * construction.
 */
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class FtpListLocDirTree implements Observer
	{	
		boolean updateStatus;

		String sourceDir, targetDir, fileFilter, appendToFilename;
	
		public int files;
		public long size;
		
		public FtpListLocDirTree(String sourceDir, String targetDir, String fileFilter,
			String appendToFilename, boolean subDirs, boolean updateStatus)
		{
			// Assigned before the walk starts, because update reads fileFilter for every file
			// reported.
			this.fileFilter = fileFilter;
			this.updateStatus = updateStatus;
			this.appendToFilename = appendToFilename;
			this.sourceDir = sourceDir;
			this.targetDir = targetDir;

			files = 0;
			size = 0;

			try
			{
				FileWalker fw = new FileWalker();
				fw.addObserver(this);
				// If the walk throws, the error is logged and the counts gathered so far remain in
				// files and size.
				fw.walk(new File(sourceDir), new File(sourceDir), subDirs);
			}
			catch(Exception e)
			{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
			}
		}
		
		/**
		 * Method that is called every time a file has been found; counts
		 * the matching files and their total size
		 * 
		 */
		
		public void update(Observable o, Object arg)
		{
			File f = (File)arg;
						
			try
			{				
				// Directories are skipped even when their names match. For example, matching files
				// of 100 and 250 bytes give files 2 and size 350.
				if (FilenameFilter.accept(f.getName(), fileFilter)
					&& !f.isDirectory())
				{
					files++;
					size += f.length();
				}				
			}
			catch(Exception e)
			{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
			}
		}	
	}
