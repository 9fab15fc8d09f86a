/*
 * Writes a string to a file in a named character encoding. The constructor removes any existing
 * file first and prints a notice if the deletion fails. saveFile then creates the file, writes the
 * whole string through an encoder and closes it. On an IOException it returns false and leaves the
 * reason in errorMsg.
 */
package com.galbelor.gui.mods.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

public class FileSaver {
	File file;
	String fileString;
	String encoding;
	String errorMsg;
			 
	public FileSaver(File f, String filestring, String enc) {
		
		file = f;
		fileString = filestring;
		encoding = enc;
		
		if (f.exists()) {

			boolean deleted = f.delete();
			if (!deleted)
				System.out.println("Cannot Delete.  File is locked.");

		}
	}
	
	public boolean saveFile() {

		Writer writer = null;

	     try {
    	    	 FileOutputStream fos = null;
    	    	 try {
    	    		 fos = new FileOutputStream(file.getAbsolutePath());
    	    	 } catch (Exception ex) {
    	    		if (fos != null)
    	    			fos.close();
    	    		errorMsg = ex.getMessage();
    	    		return false;
    	         } 
    	    	 
    	    	 // With a bare encoder, a character the charset cannot represent raises a coding
    	    	 // exception, which is an IOException, during write. That sets errorMsg and
    	    	 // returns false; no replacement bytes are written.
    	    	 writer = new OutputStreamWriter(fos, Charset.forName(encoding).newEncoder());
 	    	 
	          writer.write(fileString);

	     } catch (FileNotFoundException e) {
	    	 errorMsg = e.getMessage();
	    	 return false;
		 } catch (UnsupportedEncodingException e) {
			errorMsg = e.getMessage();
			return false;
	     } catch (IOException e) {
	    	 errorMsg = e.getMessage();
	    	 return false;
	     } finally {
	          if (writer != null) {
				try {
					// Closing flushes the encoded text, so a failure here also makes the save
					// return false.
					writer.close();
				} catch (IOException e) {
					System.out.println("writer error: " + e.getMessage());
					errorMsg = e.getMessage();
					return false;
				}
	          }
	     }
		
		return true;
	}
	
	
	

}
