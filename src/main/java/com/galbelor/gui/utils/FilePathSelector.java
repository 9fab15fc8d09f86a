package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Opens a file chooser for a text field and remembers the last path per caller ID across runs.
 */
public class FilePathSelector {
	//===================================================================
	// CONSTRUCTOR
    /**
     * Launch file chooser to select a path for the given text field
     * 
     * @param textField the JTextField to insert the selected path onto
     * @param chooseFileAndOrDirectory JFileChooser.FILES_AND_DIRECTORIES or FILES_ONLY or DIRECTORIES_ONLY
     * @param uniqueID unique ID of JTextField calling this form to remember past settings
     */
	public FilePathSelector(JTextField textField, int chooseFileAndOrDirectory, int uniqueID) {

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(chooseFileAndOrDirectory);
		String currentFilepath = textField.getText();
		// A path the user typed takes priority over the remembered one.
		if (currentFilepath.length()>0){
			chooser.setCurrentDirectory(new File (currentFilepath));		
		} else {
			chooser.setCurrentDirectory(getDirectory(uniqueID));
		}
		int returnVal = chooser.showOpenDialog(null);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			textField.setText(dir);
			// Remembers the chosen path, which may be a file rather than a folder, for the next
			// time this ID opens the chooser.
			storeDirectory(uniqueID, dir);
		}

	} // constructor
	
    /**
     * Store directory selected in globally accessible file
     *   
     * @param uniqueID unique ID of JTextField calling this form to remember past settings
     * @param dir
     */
	private void storeDirectory(int uniqueID, String dir) {
		Properties props = UtilityMethods.loadProperties(Paths.FILE_PATH_SELECTOR_FILEPATH);
		// The key is the decimal ID. For example, ID 42 is stored as "42".
		props.setProperty(Integer.toString(uniqueID), dir);
    	UtilityMethods.saveProperties(props, Paths.FILE_PATH_SELECTOR_FILEPATH, "");
	}
	
	/**
	 * @param uniqueID unique ID of JTextField calling this form to remember past settings
	 * @return directory previously selected by calling ID
	 */
	private File getDirectory(int uniqueID) {
		Properties props = UtilityMethods.loadProperties(Paths.FILE_PATH_SELECTOR_FILEPATH);
		// An ID with no stored entry starts in the user's home directory.
		String dir = props.getProperty(Integer.toString(uniqueID), Paths.USER_HOME_DIR);
	
		// if stored directory no longer exists, fall back to user home directory
		File currDir = new File (dir);
		if (currDir.exists()) return currDir;
		return new File (Paths.USER_HOME_DIR);
	}
}
