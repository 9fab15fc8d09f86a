/*
 * Walks a source directory tree and, for each regular file the walker reports, applies folder,
 * name and optional date filters. It then maps the file to the same relative path under the target
 * directory and copies, moves, renames or atomically moves it there. startFileWalker registers
 * this object as the observer of a new FileWalker, so all per-file work happens in update, which
 * bumps the public counters stage by stage and appends failures to failedFilenames. The setters
 * for the temp extension, folder filter, sort settings and stopper only take effect if called
 * before startFileWalker.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * CopyDirTree class - Uses an Observer to process all the files in a directory
 * tree.
 */
public class CopyDirTree implements Observer {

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
	/**
	 * Passed unchanged to FileWalker unless setSortOrder or setSortType replaces them.
	 */
	String sortOrder = "VariablesTask.ASCENDING_ORDER";
	String sortType = "FileListSorter.SORT_BY_NAME";

	boolean fileDateCheck;
	boolean ignoreDate;
	boolean tempFile;
	boolean includeDirs;

	String fileDateValue;

	/**
	 * Stage counters filled by update: totalFiles counts every non-directory, then
	 * passFolderFilter, passFileFilter and passDateCheck count the files surviving each successive
	 * filter, so each is at most the one before it.
	 */
	public int totalFiles = 0;
	public int passFileFilter = 0;
	public int passFolderFilter = 0;
	public int passDateCheck = 0;
	public int filesCopied = 0;
	public int sourceOlder = 0;
	public int forceCopied = 0;
	public int delFailed = 0;
	public int copyFailed = 0;
	/**
	 * No initializer, but as an int field it still starts at 0; counts temp files whose final
	 * rename failed.
	 */
	public int tempFailRename;
	
	/**
	 * Failed source names joined as "#a.txt^#b.txt": the first entry gets only "#", later ones
	 * "^#".
	 */
	StringBuffer failedFilenames;
	StringBuffer copiedFilenames;

	File taskLogFile;

	boolean debug = false;

	private TaskStopper taskStopper;
	private FileWalker fw;

	public CopyDirTree(String action, String sourceDir, String targetDir,
			String fileFilter, String renameFileFilter,
			String appendToFilename, boolean includeDirs,
			boolean fileDateCheck, String fileDateCrit1, String fileDateValue,
			String fileDateCrit2, boolean ignoreDate, File taskLogFile) {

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

		// After this, taskLogFile is never null, which the CSV list name in update relies on; with
		// the fallback, outputData writes each message to Log.out twice.
		if (taskLogFile == null)
			this.taskLogFile = Log.out;
		else
			this.taskLogFile = taskLogFile;

		// Replaced through setFolderFilter; update tests it against each file's full parent path.
		this.folderFilter = "";

		failedFilenames = new StringBuffer();
		copiedFilenames = new StringBuffer();

	}

	/**
	 * Uses sourceDir as both walk arguments; any exception is only logged, so the counters keep
	 * whatever partial totals were reached.
	 */
	public void startFileWalker() {

		try {

			// Create instance of the FileWalker Class and use it to process all
			// the files in the input directory

			fw = new FileWalker();
			fw.addObserver(this);

			fw.setSortOrder(sortOrder);
			fw.setSortType(sortType);

			fw.walk(new File(sourceDir), new File(sourceDir), includeDirs);

		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);

		}

	}

	/**
	 * Called by the walker once per entry; arg is cast to File without a check.
	 */
	@Override
	public void update(Observable o, Object arg) {

		File f = (File) arg;

		try {

			// Checked before every entry, so a stop request halts the walker and flags the task as
			// stopped without touching the current file.
			if (taskStopper != null) {
				if (taskStopper.checkPoint() == TaskStopper.SHOULD_STOP) {
					fw.stopWalking();
					taskStopper.setTaskStopped(true);
					return;
				}

			}

			// If arg sent to update is a directory then exit
			if (f.isDirectory())
				return;

			// Got here so is probably a file, increment the total files
			// processed
			totalFiles++;

			File parent = f.getParentFile();

			if (parent != null) {
				// A file with no parent skips the folder filter and still counts as passing it.
				if (!FilenameFilter.accept(parent.getPath(), folderFilter))
					return;
			}

			passFolderFilter++;

			if (!FilenameFilter.accept(f.getName(), fileFilter))
				return;

			passFileFilter++;

			if (fileDateCheck
					&& !UtilityMethods.acceptDate(f, fileDateCrit1,
							fileDateValue, fileDateCrit2))
				// Did not pass date check
				return;

			passDateCheck++;

			sourceFile = f.getPath();

			long sourceDate = f.lastModified();
			DateFormat df = DateFormat.getDateTimeInstance();

			outputData(Messages.getString("CopyDirTree.srcEqMsg") + " = "
					+ sourceFile + Messages.getString("CopyDirTree.dateEqMsg")
					+ " = " + (df.format(new Date(sourceDate))));

			// Get relative filepath/name from the input sourceDir
			String relname = sourceFile.substring(sourceDir.length());

			// Prefix with file separator
			relname = File.separator + relname;

			// Two consecutive file separators, as may result from the prefix
			// above
			String doubleSeparator = File.separator + File.separator;

			// Replace any occurrence of double file separators with a single
			// file separator
			while (relname.indexOf(doubleSeparator) > -1) {
				// Example: sourceDir "/src", file "/src/a/b.txt" gives "/a/b.txt", prefixed to
				// "//a/b.txt", then collapsed here to "/a/b.txt"; with sourceDir "/src/" the
				// result is the same. The loop repeats until no double separator is left.
				relname = UtilityMethods.replaceString(relname,
						doubleSeparator, File.separator);
			}

			// Build target filepath from the targetDir and the relative file
			// name
			targetFile = targetDir + relname;

			// Get parent directory of target filepath
			File tf = new File(targetFile);
			// The target directories are created here even when the file is later skipped by the
			// date comparison.
			File parentDir = tf.getParentFile();
			// Create directory path if it does not already exist
			parentDir.mkdirs();

			// Get filename from the targetFile
			String dirpath = parentDir.getPath();
			String filename = tf.getName();

			// Only the rename action rewrites the name; the append step below applies to every
			// action.
			if (action.equals(CopyTask.RENAME_ACTION)) {

				filename = (new RenameCode()).getRenameFilename(filename,
						fileFilter, renameFileFilter);

			}

			filename = AppendFilenameCode.appendToFilename(filename,
					appendToFilename);

			// Build targetFile from the original directory and the filename
			targetFile = dirpath + File.separator + filename;

			// Get date from target file, if it exists
			long targetDate = (new File(targetFile)).lastModified();

			// If the source is not newer than the target, skip the file unless
			// dates are to be ignored
			if (sourceDate <= targetDate) {

				// If the target does not exist, File.lastModified returns 0, so any source with a
				// positive timestamp reaches the copy.
				if (ignoreDate == false) {
					outputData(Messages.getString("CopyDirTree.notCopMsg")
							+ ".  Target date =  "
							+ (df.format(new Date(targetDate))));

					sourceOlder++;
					return;

				} else {
					outputData(Messages.getString("CopyDirTree.forceCopMsg")
							+ ".  Target date =  "
							+ (df.format(new Date(targetDate))));

					forceCopied++;

				}
			}

			// Do any copy related task

			if (action.equals(CopyTask.COPY_ACTION)
					|| action.equals(CopyTask.MOVE_ACTION)) {

				// With tempFile set, the copy goes to targetFile plus tempExt and is renamed to
				// origPath after the copy, so the final name only appears once the data is
				// complete.
				String origPath = "";
				if (tempFile == true) {
					origPath = targetFile;
					targetFile = targetFile + tempExt;
				}

				// CopyFile reports most problems by returning false, which lands in the failure
				// branch below.
				if ((new CopyFile()).copyFile(sourceFile, targetFile, taskLogFile)) {
					filesCopied++;

					outputData(Messages.getString("CopyDirTree.copToMsg")
							+ targetFile);

					// Get CSV api that writes to copied list files
					CSVApi csv = new CSVApi(new File(
							Paths.VARIABLES_FOLDER + File.separator
									+ "ARRAY--" + taskLogFile.getName()
									+ "--CopiedFiles"));
					// CSV row columns: source file name, absolute path, parent directory.
					String[] row = { (new File(sourceFile)).getName(),
							(new File(sourceFile)).getAbsolutePath(),
							(new File(sourceFile)).getParent() };

					// Append row to csv file
					csv.AddRow(row);

					// If a move operation then delete the source file
					if (action.equals(CopyTask.MOVE_ACTION)) {

						// The move is a copy followed by a delete; a failed delete is counted, but
						// the file still counts as copied and stays at the source.
						try {
							File fi = new File(sourceFile);
							if (!fi.delete()) {
								delFailed++;
								outputData(Messages
										.getString("CopyDirTree.delFailMsg")
										+ sourceFile);
							}

						} catch (Exception e) {
							Log.debug(e);
							delFailed++;
							outputData(Messages
									.getString("CopyDirTree.delFailMsg")
									+ sourceFile);
						}

					}

					if (tempFile) {

						File tmp = new File(targetFile);
						File org = new File(origPath);
						// The existing final file is removed first because File.renameTo does not
						// replace an existing file on every platform.
						if (org.exists())
							org.delete();

						if (tmp.renameTo(new File(origPath))) {

							outputData(Messages
									.getString("FtpGetDirTree.renamedMsg")
									+ targetFile
									+ Messages
											.getString("FtpGetDirTree.toMsg")
									+ origPath);

							// On success the targetFile field is reset to the final name; on
							// failure it keeps the temp name.
							targetFile = origPath;

						} else {

							outputData(Messages
									.getString("FtpGetDirTree.failRenErrMsg")
									+ targetFile
									+ Messages
											.getString("FtpGetDirTree.toMsg")
									+ origPath);

							tempFailRename++;

						}

					}

					// Returning here keeps the rename and atomic-move branches below from running
					// for copy or move actions.
					return;

				} else {
					copyFailed++;
					outputData(Messages.getString("CopyDirTree.copFailMsg")
							+ targetFile);

					String failname = (new File(sourceFile)).getName();

					if (failedFilenames.length() == 0)
						failedFilenames.append("#" + failname);
					else
						failedFilenames.append("^#" + failname);

					return;

				}

			}

			// Renaming bypasses CopyFile: any existing target is parked in TEMP_FOLDER under its
			// name plus "_" and the current milliseconds, then deleted on success or renamed back
			// on failure.
			if (action.equals(CopyTask.RENAME_ACTION)) {

				File target = new File(targetFile);
				File source = new File(sourceFile);

				File temp = new File(Paths.TEMP_FOLDER, target.getName()
						+ "_" + Long.toString(System.currentTimeMillis()));

				boolean usingTemp = false;
				if (target.exists()) {
					// The return value of this renameTo is not checked, so usingTemp is true even
					// if the backup rename failed.
					target.renameTo(temp);
					usingTemp = true;
				}

				if (source.renameTo(target)) {
					filesCopied++;

					outputData(Messages.getString("CopyDirTree.copToMsg")
							+ targetFile);

					// Delete temp, was used for backup purposes
					if (usingTemp) {
						temp.delete();
					}

					return;
				} else {
					copyFailed++;
					outputData(Messages.getString("CopyDirTree.copFailMsg")
							+ targetFile);

					String failname = (new File(sourceFile)).getName();

					if (failedFilenames.length() == 0)
						failedFilenames.append("#" + failname);
					else
						failedFilenames.append("^#" + failname);

					// Replace backup, if exists
					if (usingTemp) {
						temp.renameTo(target);
					}

					return;

				}

			}

			// Files.move with ATOMIC_MOVE throws when the move cannot be atomic, for example
			// across file stores; the catch counts that as a failed copy.
			if (action.equals(CopyTask.ATOMIC_MOVE_ACTION)) {
				try {

					File target = new File(targetFile);
					File source = new File(sourceFile);
					
					CopyOption[] options = new CopyOption[] { 
					  StandardCopyOption.REPLACE_EXISTING,
					  StandardCopyOption.ATOMIC_MOVE 
					};
					
					Files.move( source.toPath(), target.toPath(), options);

					filesCopied++;

					outputData(Messages.getString("CopyDirTree.copToMsg")
							+ targetFile);

					
				} catch (Exception e) { 
					copyFailed++;
					outputData(Messages.getString("CopyDirTree.copFailMsg")
							+ targetFile + " .  Error Message = " + e.getMessage());

					String failname = (new File(sourceFile)).getName();

					if (failedFilenames.length() == 0)
						failedFilenames.append("#" + failname);
					else
						failedFilenames.append("^#" + failname);

					return;

				}

			}


		} catch (Exception e) {

			// Catch-all for anything thrown above. The name comes from the sourceFile field; if
			// that field is still null, File's constructor throws NullPointerException, which is
			// swallowed, so nothing is recorded.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			
			String failname = "";
			try {
				failname = (new File(sourceFile)).getName();
			} catch (RuntimeException e2) {
			}
			if (failname.length() > 0) {
				if (failedFilenames.length() == 0)
					failedFilenames.append("#" + failname);
				else
					failedFilenames.append("^#" + failname);
			}
				

			
		}

	}

	/**
	 * Logging errors are only sent to the debug log, so a failed message never interrupts the file
	 * processing.
	 */
	void outputData(String out) {

		try {

			// Output information message
			Log.log(Log.out, out);

			// Optionally output copy message to task log file
			if (taskLogFile != null)
				Log.log(taskLogFile, out);

		} catch (Exception e) {
			Log.debug(e);
		}

	}

	/**
	 * Only read when tempFile is true.
	 */
	public void setTempExt(String tempExt) {
		this.tempExt = tempExt;
	}

	public void setTempFile(boolean tempFile) {
		this.tempFile = tempFile;
	}

	public void setFolderFilter(String folderFilter) {
		this.folderFilter = folderFilter;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	
	/**
	 * Optional; while it is null, update never checks for a stop request.
	 */
	public void setTaskStopper(TaskStopper taskStopper) {
		this.taskStopper = taskStopper;	
	}

}
