package com.galbelor.engine.utils;

import java.io.File;
import java.util.Vector;

/**
 * Both lists build up across calls and nothing clears them, so walking the same root twice adds
 * duplicates.
 */
public class RecursiveList {

	private Vector fileList = new Vector();

	private Vector folderList = new Vector();

	/**
	 * Adds all files below a directory, recursively, to the file list
	 * 
	 * @param root
	 *            : The directory to walk
	 */

	public void listFiles(File root) {

		// If the root does not exist, or it is not a directory, return

		if (root == null || !root.isDirectory()) {

			return;

		}

		// Otherwise, loop through its files and add them to the list

		File[] contents = root.listFiles();

		for (int k = 0; k < contents.length; k++) {

			if (contents[k].isDirectory()) {

				// If it is a directory, descend into it

				listFiles(contents[k]);

			} else {

				// Only non-directory entries are added here. Directories are descended into but
				// not listed.
				fileList.add(contents[k]);

			}

		}

	}

	/**
	 * Adds all folders below a directory, recursively, to the folder list
	 * 
	 * @param root
	 *            : The directory to walk
	 */

	public void listFolders(File root) {

		// If the root does not exist, or it is not a directory, return

		if (root == null || !root.isDirectory()) {

			return;

		}

		// Otherwise, loop through its entries and add the folders to the list

		File[] contents = root.listFiles();

		for (int k = 0; k < contents.length; k++) {

			if (contents[k].isDirectory()) {

				// If it is a directory, add it and descend into it

				folderList.add(contents[k]);
				// Each folder is added before its subfolders.
				listFolders(contents[k]);

			}

		}

	}

	/**
	 * 
	 * @return: The list of files
	 */

	public Vector getFileList() {

		// Returns the live vector, so changes made by the caller affect this object.
		return fileList;

	}

	/**
	 * 
	 * @return: the list of folders
	 */

	public Vector getFolderList() {

		return folderList;

	}

}
