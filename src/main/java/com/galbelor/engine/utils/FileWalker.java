package com.galbelor.engine.utils;

import com.galbelor.engine.mods.monitor.FileListSorter;

import java.io.File;
import java.util.Observable;

public class FileWalker extends Observable {
	
	String sortOrder = "";
	String sortType = "";

	boolean stopWalking = false;

	public void walk(File dir, File root, boolean includeDirs) {
		
		if (stopWalking)
			return;
		
		if (dir.isDirectory()) {
			
			boolean isRootDir = false;
			boolean includeDirsFlag = includeDirs;
			
			// Determine if this is the root directory to force walking through it's
			// immediate sub-directories
			if (includeDirsFlag == false && root.getPath().equals(dir.getPath())) {
				
				isRootDir = true;
				
			}
			
			setChanged();
			// Observers are told about each directory before its entries, so parents always come
			// before their children.
			notifyObservers(dir);
			
			// Get the list of files and folders in this directory
			File[] fileList = dir.listFiles();
			
			// apply sort order
			if (sortType.length()>0 && sortOrder.length()>0 && fileList != null)
				new FileListSorter(fileList, sortType, sortOrder);

			// Walk through each item in the directory if sub-directories are included
			// or this is the root directory.
			if ((fileList != null) && (includeDirsFlag || isRootDir)) {
				
				for (int i=0; i<fileList.length; i++) {
					
					// Children are rebuilt from dir and the entry name, so each path stays under
					// the walked directory.
					walk(new File(dir, fileList[i].getName()), root, includeDirs);
					
				}
				
			}
			
		} else {
			
			setChanged();
			notifyObservers(dir);
			
		}
		
	}
	
	// Set the order to sort (i.e. "VariablesTask.DESCENDING_ORDER")
	public void setSortOrder(String sortOrder) {
		// Anything other than these two values turns sorting off, since walk() sorts only when
		// both order and type are set.
		if (sortOrder.equals("VariablesTask.ASCENDING_ORDER") || sortOrder.equals("VariablesTask.DESCENDING_ORDER")) {
			this.sortOrder = sortOrder;
		} else {
			Log.log(Log.debug, "Incorrect sort order set: " + sortOrder);
			this.sortOrder = "";
		}
	}
	
	// Set how to sort (i.e. "FileListSorter.SORT_BY_NAME")
	public void setSortType(String sortType) {
		if (sortType.equals("FileListSorter.SORT_BY_NAME") || sortType.equals("FileListSorter.SORT_BY_DATE") || sortType.equals("FileListSorter.SORT_BY_SIZE")) {
			this.sortType = sortType;
		} else {
			Log.log(Log.debug, "Incorrect sort type set: " + sortType);
			this.sortType = "";
		}
	}

	public void stopWalking() {
		this.stopWalking = true;
	}

}
