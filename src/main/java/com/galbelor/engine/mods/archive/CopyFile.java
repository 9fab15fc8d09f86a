package com.galbelor.engine.mods.archive;

import com.galbelor.engine.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class can be used to copy files from one folder to another.
 * 
 */

public class CopyFile {

	/**
	 * The size in bytes of the buffer to use when copying files.
	 */
	public static final int BUFFER_SIZE = 4096;

	/**
	 * A helper method to copy the contents of an InputStream into an
	 * OutputStream. Both streams are closed when done.
	 * 
	 * @param input
	 * @param output
	 * @param buffer
	 * @return <code>true</code> if the contents were copied without error.
	 */
	private boolean copyStream(InputStream input, OutputStream output, byte[] buffer) {

		int bytesRead;

		try {

			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}

			return true;

		} catch (IOException e) {
			Log.debug(e);
		} finally {

			// Attempt to close the input stream.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.debug(e);
				}
			}

			// Attempt to close the output stream, flush then close.
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					Log.debug(e);
				}
			}

		}

		return false;
	}

	/**
	 * Messages go to the main and debug logs, and to the task log only when one is given.
	 */
	private void log(String msg, File tasklog) {

		Log.log(Log.out, msg);
		Log.log(Log.debug, msg);
		if (tasklog != null)
			Log.log(tasklog, msg);

	}

	/**
	 * Copies the contents of the source file to the target file.
	 * 
	 * @param sourcePath
	 *            The full filepath and filename of the original from which the
	 *            file should be copied.
	 * 
	 * @param targetPath
	 *            The full filepath and filename of the target to which the file
	 *            should be copied.
	 * 
	 * @param tasklog
	 *            Optional task log file to which messages are also written.
	 * 
	 * @return <code>true</code> if the file was successfully copied.
	 */
	public boolean copyFile(String sourcePath, String targetPath) {
		return copyFile(sourcePath, targetPath, null);
	}

	public boolean copyFile(String sourcePath, String targetPath, File tasklog) {

		// A temporary buffer to use in copying files such that we don't
		// have to keep allocating and de-allocating memory.
		byte[] buffer = new byte[BUFFER_SIZE];

		// The input and output file streams to and from which the file will be
		// copied
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {

			File source = new File(sourcePath);

			if (!source.exists()) {
				log("CopyFile Module:  Source file does not exist or is not accessable. Source Filepath = " + sourcePath, tasklog);				
				return false;
			}

			if (!source.isFile()) {
				log("CopyFile Module:  Source filepath is not recognized as a valid file. Source Filepath = " + sourcePath, tasklog);					
				return false;
			}

			if (!source.canRead()) {
				log("CopyFile Module:  Source file is not readable. Source Filepath = " + sourcePath, tasklog);					
				return false;
			}

			File target = new File(targetPath);

			// Comparison is by path as File.equals does, so two different paths to the same file
			// are not caught here.
			if (source.equals(target)) {
				log("CopyFile Module:  Source file and target file are the same. Source Filepath = " + sourcePath + 
					" , Target Filepath = " + targetPath, tasklog);					
				return false;
			}

			if (target.exists() && !target.canWrite()) {
				log("CopyFile Module:  Target file exists and is unwriteable , Target Filepath = " + targetPath, tasklog);					
				return false;
			}

			// Open BufferedInputStream to input file
			fis = new FileInputStream(sourcePath);
			input = new BufferedInputStream(fis);

			// Check to determine if there is data available to read from
			// the input file, if nothing then exit with an INFO statement.
			// Only condition is if the target file already exists and is not
			// an empty file. 
			
			int available = input.available();
			// An empty source never overwrites a non-empty target, so a truncated or half-written
			// source cannot wipe existing data; this returns false.
			if (available <= 0 && target.exists() && target.length() > 0) {
				log("CopyFile Module:  FOR SAFETY, File not copied since source file size = 0, and target file EXISTS and is NOT EMPTY. Source Filepath = " + sourcePath, tasklog);
				return false;
			}

			// If source file is empty, create targetFile and log an INFO
			// statement.

			if (available <= 0 && !target.exists()) {
				log("CopyFile Module:  Source file size = 0 and target file does not exist.  Target file will be created. Source Filepath = " + sourcePath, tasklog);
				if (!target.createNewFile())
					log("CopyFile Module:  Failed to create empty target file.  Target Filepath = " + targetPath, tasklog);
				return true;
			}


			// Got this far, so will copy source file to target file.
			
			// Open BufferedOutputStream to output file
			fos = new FileOutputStream(targetPath);
			output = new BufferedOutputStream(fos);

			// Copy contents of a stream
			if (!copyStream(input, output, buffer)) {
				log("CopyFile Module:  Failed to copy file to: " + targetPath, tasklog);
				output.close();
				input.close();
				
				return false;
			}

			// Set the target file to have the same last modified time as the
			// source file.
			target.setLastModified(source.lastModified());

			// Compare target file size with source file size
			long sourceSize = source.length();
			long targetSize = target.length();

			if (targetSize != sourceSize) {

				log("CopyFile Module:  Copied file size not same as source file size.  Copy FAILURE: " + targetPath, tasklog);

				output.close();
				input.close();

				return false;

			}

			// Close input and output streams.
			output.close();
			input.close();

		} catch (IOException e) {
			log(e.getMessage(), tasklog);
			Log.debug(e);
			return false;
		} finally {

			// Attempt to close the input and output streams, if they are
			// still open, ignore IOExceptions when do this as no action can
			// really be taken.
			// Attempt to close the input stream.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.debug(e);
				}
			}

			// Attempt to close the output stream, flush then close.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Log.debug(e);
				}
			}
			
			// Attempt to close the input stream.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.debug(e);
				}
			}

			// Attempt to close the output stream, flush then close.
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					Log.debug(e);
				}
			}

		}

		return true;

	}

}
