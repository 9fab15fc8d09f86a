package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * This class is designed to provide the ability to determine if a file is in use and/or
 * not writeable by some other process.
 * 
 */
public class FileInUse {
	
	File file;
	
	static boolean doWriteableCheck = true;
	static boolean doPropertyChangeCheck = false;
	static int propertyChangeTestTime = 3;
	static boolean doRenameableCheck = false;


	/**
	 * This header is written when the settings file is saved.
	 */
	static String propFileHeader = "FileInUseSettings";
	static String propertiesChangeKey = "CHECK_FOR_PROPERTIES_CHANGE";
	static String propertiesChangeTestTimeKey = "PROPERTIES_CHANGE_TEST_TIME";
	static String writeableCheckKey = "CHECK_WRITEABLE";
	static String renameableCheckKey = "CHECK_RENAMEABLE";

	// Becomes true after the file in use settings have been loaded
	static boolean readFromFile = false;
	
	public FileInUse() {
			// Settings are read from the file only once per JVM. Later changes go through the
			// setters, which update both the file and these static fields.
			if (!readFromFile) {
			isDoWriteableCheck();
			isDoRenameableCheck();
			isDoPropertyChangeCheck();
			getPropertyChangeTestTime();
			
			readFromFile = true;
		}
	}
	
	public FileInUse(File file) {
		this.file = file;
		
		if (!readFromFile) {
			isDoWriteableCheck();
			isDoRenameableCheck();
			isDoPropertyChangeCheck();
			getPropertyChangeTestTime();
			
			readFromFile = true;
		}
	}
	
	public boolean isFileProcessable() {
		
			// A file that is missing, unreadable or read-only is never processable. The optional
			// checks run only after this one passes, cheapest first.
			if ((file.exists() && file.canRead() && file.canWrite())) {

				if (doWriteableCheck) {
					if (!isWriteable())
					return false;
				}

				if (doPropertyChangeCheck) {
					if (isPropertiesChanging(propertyChangeTestTime))
					return false;
				}

				if (doRenameableCheck) {
					if (!isRenameable())
					return false;
				}

		} else {

			return false;

		}
		
		return true;
		
	}
	
	
	// Tests files by opening a buffered writer to them and if they fail to open,
	// then they are in use and can't be written to (and possibly not renamed)
	public boolean isWriteable() {
		
		try {
			
			// Opening in append mode tests for write access without truncating the file's
			// contents.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			
			bw.close();
			
			Log.log(Log.out, "File is writeable");
			
		} catch (IOException e) {
			
			Log.log(Log.out, "File is not writeable");
			
			return false;
		}
		
		return true;
		
	}
	
	// This tests a file for changes in its size and timestamp.  Some processes
	// will change these values over a period of time while the file is being changed
	// within the process. 
	public boolean isPropertiesChanging(int monitorTime) {

                try {

					String name = file.getName();

					// Create a temp file
					File tempFile = new File(Paths.TEMP_FOLDER + File.separator + name);

					// Create a temp copy of the current file to get initial properties 
					boolean copied = new CopyFile().copyFile(file.getPath(), tempFile.getPath());
					
					if (!copied) {
						Log.log(Log.debug, "File cannot be copied to test for property changes..probably in use");
						// A copy that fails is treated as the file still changing, which marks it
						// as not processable.
						return true;
					}

					// Get test file size
					long size1 = tempFile.length();

					// Get test timestamp
					long time1 = file.lastModified();

					// Give the temp copy the original file's timestamp
                    tempFile.setLastModified(time1);

                    Log.log(Log.debug, "initial size = " + Long.toString(size1));
                    Log.log(Log.debug, "initial timestamp = " + Long.toString(time1));

					// Setup counter
					int i = 0;
					long size2 = 0;
					long time2 = 0;

					// Begin checking
					while (i<monitorTime) {

                        try {

                        Thread.sleep(500);

                        // Check the size of the file now
                        size2 = file.length();

                        Log.log(Log.debug, "current size = " + Long.toString(size2));

                        // Check the timestamp now
                        time2 = file.lastModified();

                        Log.log(Log.debug, "current time = " + Long.toString(time2));

                        // Compare the properties
                        if ((size2 != size1) || (time2 != time1)) {
                            // Any change in size or modified time between polls means another
                            // process is still writing the file.
                            return true;
                        }

						} catch (InterruptedException e) {
						Log.debug(e);
						}

					// Increment counter
					i++;

				}

                } catch (Exception e) {
				Log.debug(e);
                }
				
				// An exception outside the inner loop is logged and reported as no change.
				return false;

	}
	
	// Tests ability to rename a file by renaming it to a new temporary file and
	// than renaming back to it's original name.  If it were unable to leave the
	// file with it's original name, then there is much more than just the file in
	// use error that the user needs to be concerned about.
	public boolean isRenameable() {

		// The name is based on the current time in milliseconds, so the rename check is unlikely
		// to clash with an existing temp file.
		String tmpName = Long.toString(System.currentTimeMillis()) + "_automize.tmp";
		File temp = new File(file.getAbsoluteFile().getParentFile(), tmpName);

		// Rename the file to a temp filename and if fails, then
		// file is in use or is unable to be renamed (flagged as read-only)
		if (!file.renameTo(temp)) 
                    return false;

		// Instantly rename back to the original name, if not and there is still
		// an error reported, then something else is wrong!
		if (!temp.renameTo(file)) { 
                    Log.log(Log.out, "ERROR: Failed to rename temp file to original during rename check: " + tmpName);
		}

		// Returns true even when the rename back fails. In that case the file is left under the
		// temp name and only the logged error records it.
		return true;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setDoWriteableCheck(boolean writeableCheck) {

	    Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
	    props.put(writeableCheckKey, new Boolean(writeableCheck).toString());
	    UtilityMethods.saveProperties(props, Paths.FILE_IN_USE_SETTINGS_FILEPATH, propFileHeader);

			// Set the global value to make it usable sooner
			doWriteableCheck = writeableCheck;
	}
	
	public boolean isDoWriteableCheck() {
		Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
		// Writeable is the only check on by default. The property and rename checks default to
		// off.
		doWriteableCheck = (new Boolean(props.getProperty(writeableCheckKey, "true"))).booleanValue();

		return doWriteableCheck;
	}
	
	public void setDoPropertyChangeCheck(boolean propertyChangeCheck) {

	    Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
	    props.put(propertiesChangeKey, new Boolean(propertyChangeCheck).toString());
	    UtilityMethods.saveProperties(props, Paths.FILE_IN_USE_SETTINGS_FILEPATH, propFileHeader);

		// Set the global value to make it usable sooner
		doPropertyChangeCheck = propertyChangeCheck;
	}
	
	public boolean isDoPropertyChangeCheck() {
		Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
		doPropertyChangeCheck = (new Boolean(props.getProperty(propertiesChangeKey, "false"))).booleanValue();

		return doPropertyChangeCheck;
	}
	
	public void setPropertyChangeTestTime(int time) {

	    Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
	    props.put(propertiesChangeTestTimeKey, Integer.toString(time));
	    UtilityMethods.saveProperties(props, Paths.FILE_IN_USE_SETTINGS_FILEPATH, propFileHeader);

		// Set the global value to make it usable sooner
		propertyChangeTestTime = time;
	}
	
	public int getPropertyChangeTestTime() {
		Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
		// A non-numeric stored value throws NumberFormatException here, and the constructors do
		// not catch it.
		propertyChangeTestTime = Integer.parseInt(props.getProperty(propertiesChangeTestTimeKey, "3"));

		return propertyChangeTestTime;
	}
	
	public void setDoRenameableCheck(boolean renameableCheck) {

	    Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
	    props.put(renameableCheckKey, new Boolean(renameableCheck).toString());
	    UtilityMethods.saveProperties(props, Paths.FILE_IN_USE_SETTINGS_FILEPATH, propFileHeader);

		// Set the global value to make it usable sooner
		doRenameableCheck = renameableCheck;
	}
	
	public boolean isDoRenameableCheck() {
		Properties props = UtilityMethods.loadProperties(Paths.FILE_IN_USE_SETTINGS_FILEPATH);
		doRenameableCheck = (new Boolean(props.getProperty(renameableCheckKey, "false"))).booleanValue();

		return doRenameableCheck;
	}
}
