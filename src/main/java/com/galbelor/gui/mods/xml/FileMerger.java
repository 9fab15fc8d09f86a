package com.galbelor.gui.mods.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Appends the files in the list, in order, into one output file, one file per mergeNext call. The
 * list is consumed as it goes, so hasNext() turns false after the last merge.
 */
public class FileMerger {
	private File outputFile;
	private Vector<File> filesList;
	private FileOutputStream fos;
	
	public FileMerger(File outFile, Vector<File> list) throws FileNotFoundException {
		outputFile = outFile;
		filesList = list;
		// Opening here creates or truncates the output file before any merge starts.
		fos = new FileOutputStream(outputFile.getAbsolutePath());
	}
	
	public int getTotalFiles() {
		return filesList.size();
	}
	
	public boolean hasNext() {
		if (filesList.size() > 0)
			return true;
		else
			return false;	
	}
	
	public void mergeNext() throws IOException {
		
		// appends the next file in the list to the merged output file
		byte[] bytes = new byte[8192];
		// Always takes the head of the list; call only while hasNext() is true.
		FileInputStream fis = new FileInputStream(filesList.get(0).getAbsolutePath());
		BufferedInputStream bis = new BufferedInputStream(fis);
		int read = 0;
	
		// use our file outputstream instance to hold the next partial file
		while ((read = bis.read(bytes)) != -1) {
			fos.write(bytes, 0, read);
		}

		fis.close();
		bis.close();
		
		// remove the merged file from the list
		filesList.remove(0);
		
		// if this was the last file, then close the FileOutputStream
		if (filesList.size() == 0)
			fos.close();	
	}
}
