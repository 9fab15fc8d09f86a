package com.galbelor.gui.mods.file;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Non-modal editor dialog for a file/directory properties task, which reads the properties of one
 * file or directory into variables. It has the form of the directory listing wizard: a title and
 * one path. An empty path means a new task, a non-empty path means editing the task stored at
 * that path.
 */
public class FileDirProperties extends DirectoryListing{
private static final long serialVersionUID = 1L;

	public FileDirProperties(JFrame f,String path){
		super(f,path,"TaskTypes.FILE_DIRECTORY_PROPERTIES","File or Directory Path",JFileChooser.FILES_AND_DIRECTORIES, 3033335);
	}
}
