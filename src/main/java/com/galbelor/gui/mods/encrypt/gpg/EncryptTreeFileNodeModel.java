package com.galbelor.gui.mods.encrypt.gpg;

import java.io.File;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for one file or folder in the encryption and zip-encryption favourites trees. A
 * folder loads its children from the file system only when explore() is first called.
 */
public class EncryptTreeFileNodeModel extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	private boolean explored = false;

	public EncryptTreeFileNodeModel(File file) {
		setUserObject(file);
	}

	public File getFile() {
		return (File) getUserObject();
	}

	public boolean getAllowsChildren() {
		return getFile().isDirectory();
	}

	public boolean isLeaf() {
		return !getFile().isDirectory();
	}

	public boolean isExplored() {
		return explored;
	}

	/**
	 * Adds one child node for each entry of this folder, folders first, each group by name.
	 */
	public void explore() {
		if (!getFile().isDirectory()) {
			return;
		}
		if (!explored) {
			explored = true;
			File[] children = getFile().listFiles();
			if (children == null) {
				return;
			}
			Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
					? (a.isDirectory() ? -1 : 1)
					: a.getName().compareToIgnoreCase(b.getName()));
			for (File child : children) {
				add(new EncryptTreeFileNodeModel(child));
			}
		}
	}

	public String toString() {
		File file = getFile();
		return file.getName().length() > 0 ? file.getName() : file.getPath();
	}
}
