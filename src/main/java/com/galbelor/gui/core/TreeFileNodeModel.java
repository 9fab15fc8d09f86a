package com.galbelor.gui.core;

import com.galbelor.engine.core.ReadData;

import java.io.File;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node over a file or folder of the task and schedule trees. A folder is filled from the file
 * system on its first expansion (explore); the ".properties" files that hold folder data are not
 * shown.
 */
public class TreeFileNodeModel extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	private boolean explored = false;

	public TreeFileNodeModel(File file) {
		super();
		setUserObject(file);
	}

	/**
	 * Leaf status follows the file system, so empty folders still get an expand handle.
	 */
	public boolean getAllowsChildren() {
		return isDirectory();
	}

	public boolean isLeaf() {
		return !isDirectory();
	}

	public File getFile() {
		return (File)getUserObject();
	}

	public boolean isExplored() {
		return explored;
	}

	public boolean isDirectory() {
		return getFile().isDirectory();
	}

	/**
	 * TRUE if the file is a schedule whose Schedule.RUN is "true".
	 */
	public boolean isScheduled() {
		return getFile().isFile() && ReadData.getPar(getFile().getPath(), "Schedule.RUN").equals("true");
	}

	public String toString() {
		return getFile().getName();
	}

	/**
	 * Populate node with the folders and files under it, in name order.
	 */
	public void explore() {
		if (!isDirectory() || isExplored()) {
			return;
		}
		File[] children = getFile().listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (int i = 0; i < children.length; i++) {
				if (children[i].isFile() && children[i].getName().indexOf(".properties") > -1) {
					continue;
				}
				add(new TreeFileNodeModel(children[i]));
			}
		}
		explored = true;
	}
}
