package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class performs an optionally recursive copy, move or rename of all the files in the
 * source path into the destination path.  In the case of name duplication, the file is only
 * overwritten if the source file is newer than the target file, unless dates are ignored.
 */

public class CopyDirTree implements Observer{

	String action;
	String sourceFile;
	String targetFile;
	String sourceDir;
	String targetDir;
	String fileFilter;
	String renameFileFilter;
	String folderFilter;
	String appendToFilename = "None";
	String fileDateCrit1;
	String fileDateCrit2;
	String tempExt;
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";

	boolean fileDateCheck;
	boolean ignoreDate;
	boolean tempFile;

	boolean includeDirs;

	String fileDateValue;

	//Statistics
	public int totalFiles = 0;
	public int passFileFilter = 0;
	public int passFolderFilter = 0;
	public int passDateCheck = 0;
	public int filesCopied = 0;
	public int sourceOlder = 0;
	public int forceCopied = 0;
	public int delFailed = 0;
	public int copyFailed = 0;
	public int tempFailRename = 0;
	StringBuffer failedFilenames;
	File taskLogFile;
	boolean debug = false;

	/**
	 * Holds the options for one walk; the object collects statistics and failed names across every
	 * file it is notified of.
	 */
	public CopyDirTree(String action,
					   String sourceDir,
					   String targetDir,
					   String fileFilter,
					   String renameFileFilter,
					   String appendToFilename,
					   boolean includeDirs,
					   boolean fileDateCheck,
					   String fileDateCrit1,
					   String fileDateValue,
					   String fileDateCrit2,
					   boolean ignoreDate,
					   File taskLogFile){
		this.action = action;
		this.fileFilter = fileFilter;
		this.renameFileFilter = renameFileFilter;
		this.appendToFilename = appendToFilename;
		this.includeDirs = includeDirs;
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		this.fileDateCrit1 = fileDateCrit1;
		this.fileDateCrit2 = fileDateCrit2;
		this.fileDateCheck = fileDateCheck;
		this.fileDateValue = fileDateValue;
		this.ignoreDate = ignoreDate;
		this.taskLogFile = taskLogFile;
		this.folderFilter = "";
		this.failedFilenames = new StringBuffer();
	}

	public void startFileWalker(){
		try{
			FileWalker fw = new FileWalker();
			fw.addObserver(this);
			fw.setSortOrder(sortOrder);
			fw.setSortType(sortType);
			// The source folder is passed both as root and as starting point.
			fw.walk(new File(sourceDir), new File(sourceDir), includeDirs);
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	/**
	 * Called by a FileWalker observable and notifies it of the next available file in the source.
	 */
	public void update(Observable o, Object arg){
		// Directories reach this method too but are skipped; only files are counted in totalFiles.
		File f = (File)arg;

		try{
			if (f.isDirectory()){
				return;
			}

			totalFiles++;

			//Check the folder Filter.
			File parent = f.getParentFile();
			// A file at the top of the filesystem has no parent and skips the folder filter.
			if (parent != null && !FilenameFilter.accept(parent.getPath() , folderFilter)){
				return;
			}
			passFolderFilter++;

			//Check the file filter.
			if (!FilenameFilter.accept(f.getName(), fileFilter)){
				return;
			}
			passFileFilter++;

			//Check the date Filter.
			if (fileDateCheck){
				if (!UtilityMethods.acceptDate(f, fileDateCrit1, fileDateValue, fileDateCrit2)){
					return;
				}
			}
			passDateCheck++;

			sourceFile = f.getPath();

			//Keep note of the date cos it might change later.
			long sourceDate = f.lastModified();

			DateFormat df = DateFormat.getDateTimeInstance();
			outputData(Messages.getString("CopyDirTree.srcEqMsg") + " = "+ sourceFile + Messages.getString("CopyDirTree.dateEqMsg") + " = " + df.format(new Date(sourceDate)));

			//Construct the target directory and filename
			String relname = sourceFile.substring(sourceDir.length());
			relname = File.separator + relname;
			String doubleSeparator = File.separator + File.separator;
			// Repeats until no doubled separator remains, so a trailing separator on sourceDir
			// does not create an empty path part.
			while (relname.indexOf(doubleSeparator) > -1){
				relname = UtilityMethods.replaceString(relname, doubleSeparator, File.separator);
			}
			targetFile = targetDir + relname;

			//Create the directory structure in the target
			File tf = new File(targetFile);
			File parentDir = tf.getParentFile();
			// Parent folders are created even when the file is then skipped by the date check.
			parentDir.mkdirs();
			String dirpath = parentDir.getPath();
			String filename = tf.getName();

			//The rename action applies the regex replacement to the filename.
			if (action.equals(CopyTask.RENAME_ACTION)){
				filename = getRenameFilename(filename, fileFilter, renameFileFilter);
			}

			//Complete the filename for move or copy.
			filename = AppendFilenameCode.appendToFilename(filename, appendToFilename);
			targetFile = dirpath + File.separator + filename;


			//Get the target date (zero when the target doesn't exist).
			long targetDate = new File(targetFile).lastModified();
			// A missing target has date 0, so any real source date passes; equal dates are skipped
			// unless ignoreDate is set.
			if (sourceDate <= targetDate){
				if (!ignoreDate){
					//Never copy when the date is equal or target is newer.
					outputData(Messages.getString("CopyDirTree.notCopMsg") + ".  Target date =  " + df.format(new Date(targetDate)));
					sourceOlder++;
					return;
				}
				//Force copy
				else{
					outputData(Messages.getString("CopyDirTree.forceCopMsg") + ".  Target date =  " + df.format(new Date(targetDate)));
					forceCopied++;
				}
			}

			if (action.equals(CopyTask.COPY_ACTION) || action.equals(CopyTask.MOVE_ACTION)){

				String origPath = ""; //Only needed for temp file.
				//If there are any errors in this step, like the file being open elsewhere, these
				//will show in the failed list.
				if (tempFile){
					origPath = targetFile;
					// The copy goes to a name with tempExt added and is renamed into place only
					// after a full copy succeeds.
					targetFile = targetFile + tempExt;
				}

				boolean c= new CopyFile().copyFile(sourceFile, targetFile);
				if (c){
					++filesCopied;
					outputData(Messages.getString("CopyDirTree.copToMsg") + targetFile);

					//Delete it if it was a move command
					if (action.equals(CopyTask.MOVE_ACTION)){
						try{
							File fi = new File(sourceFile);
							if (!fi.delete()){
								// A move whose delete fails still counts as copied; the source
								// stays in place.
								++delFailed;
								outputData(Messages.getString("CopyDirTree.delFailMsg") + sourceFile);
							}
						}catch (Exception e){
							Log.debug(e);
							++delFailed;
							outputData(Messages.getString("CopyDirTree.delFailMsg") + sourceFile);
						}
					}

					if (tempFile){
						File tmp = new File(targetFile);
						File org = new File(origPath);
						if (org.exists()){
							// The existing target is removed first because renameTo may fail when
							// the destination exists.
							org.delete();
						}
						if (tmp.renameTo(new File(origPath))){
							outputData(Messages.getString("FtpGetDirTree.renamedMsg") + targetFile + Messages.getString("FtpGetDirTree.toMsg") + origPath);
							targetFile = origPath;
						}
						else{
							outputData(Messages.getString("FtpGetDirTree.failRenErrMsg") + targetFile + Messages.getString("FtpGetDirTree.toMsg") + origPath);
							tempFailRename++;
						}
					}
				}


				else{
					++copyFailed;
					outputData(Messages.getString("CopyDirTree.copFailMsg") + targetFile);
					String failname = new File(sourceFile).getName();
					if (failedFilenames.length() == 0){
						// Failed names are joined as "#a^#b", the same "#name" form used for file
						// filters.
						failedFilenames.append("#" + failname);
					}else{
						failedFilenames.append("^#" + failname);
					}
				}
				return;
			}

			//Swap rename action
			if (action.equals(CopyTask.RENAME_ACTION)){
				//The targetFile is already set.
				File target = new File(targetFile);
				File source = new File(sourceFile);
				// The timestamp keeps the temporary name unique when the same file name is renamed
				// more than once.
				File temp = new File(Paths.TEMP_FOLDER, target.getName() + "_" + Long.toString(System.currentTimeMillis()));
				boolean usingTemp = false;
				if (target.exists()){
					//Need to do it to temp first
					target.renameTo(temp);
					usingTemp = true;
				}
				//Now do the rename straight into target.
				if (source.renameTo(target)){
					filesCopied++;
					outputData(Messages.getString("CopyDirTree.copToMsg") + targetFile);
					//Delete the tempfile if we can now.
					if (usingTemp){
						temp.delete();
					}
				}
				//failed to create target so need to rename the temp back.
				else{
					copyFailed++;
					outputData(Messages.getString("CopyDirTree.copFailMsg") + targetFile);
					String failname = new File(sourceFile).getName();
					if (failedFilenames.length() == 0){
						failedFilenames.append("#" + failname);
					}else{
						failedFilenames.append("^#" + failname);
					}
					if (usingTemp){
						// Puts the old target back so a failed rename does not lose it.
						temp.renameTo(target);
					}
				}
			}

		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);

			//If any errors occur, it is presumed to be cos of the target so the failed files is from the source.
			String failname = new File(sourceFile).getName();

			if (failedFilenames.length() == 0){
				failedFilenames.append("#" + failname);
			}else{
				failedFilenames.append("^#" + failname);
			}
		}
	}

	void outputData(String out){
		try{
			Log.log(Log.out, out);

			if (taskLogFile != null){
				Log.log(taskLogFile, out);
			}
		}catch (Exception e){
			Log.debug(e);
		}
	}

	/**
	 * Method to return the rename string based on the fileFilter and the renameFileFilter
	 */
	public static String getRenameFilename(String filename, String fileFilter, String renameFileFilter){
		// On a bad pattern the error is logged and the filename is returned unchanged.
		try{
			if (fileFilter.startsWith("REGEXF=") || fileFilter.startsWith("REGEXM=")){
				// Strips the seven character "REGEXF=" or "REGEXM=" prefix to leave the plain
				// regex.
				fileFilter = fileFilter.substring(7);
			}
			Pattern pattern = Pattern.compile(fileFilter);
			Matcher matcher = pattern.matcher(filename);
			// Every match is replaced, and groups can be used in the replacement, for example
			// "$1".
			filename = matcher.replaceAll(renameFileFilter);
		}catch(Exception e){Log.debug(e);}
		return filename;
	}

	public void setTempExt(String tempExt){
		this.tempExt = tempExt;
	}

	public void setTempFile(boolean tempFile){
		this.tempFile = tempFile;
	}

	public void setFolderFilter(String folderFilter){
		this.folderFilter = folderFilter;
	}

	public void setSortOrder(String sortOrder){
		this.sortOrder = sortOrder;
	}

	public void setSortType(String sortType){
		this.sortType = sortType;
	}

}
