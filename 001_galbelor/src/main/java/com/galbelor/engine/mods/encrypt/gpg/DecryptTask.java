package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;

/**
 * Runs one decrypt task on its own thread. par holds 18 positional fields, indices 0 to 17, and
 * the result is left in exitCode for the caller to read after the thread ends.
 */
public class DecryptTask
        extends Thread
{
	int taskGlobal;
	File taskLogFile;
	File[] fileList;
	boolean dateCheck = false;
	boolean includeDirCheck = false;
	boolean deleteCheck = false;
	boolean backupSrcCheck = false;
	boolean backupTarCheck = false;
	String header;
	String taskType;
	String taskTitle;
	String dirText;
	String targetDirText;
	String subdirectoryBox = "none";
	String fileFilterText;
	String renameText = ".enc";
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	String backupSrcText;
	String backupTarText;
	String profileBox;
	String folderFilter;

	String[] par;
	public int exitCode;

	/**
	 * The return value of decryptTask is dropped here, so only exitCode carries the result.
	 */
	public void run()
	{
		decryptTask(this.par);
	}

	public DecryptTask(final String[] par)
	{
		this.par = par;
	}

	/**
	 * Runs the decrypt task.
	 * 
	 * @param par
	 *            parameters loaded from the task
	 * @return exit code (2 = invalid target directory, 3 = invalid source
	 *         directory, 100 = task data or profile could not be loaded)
	 *
	 */
	int decryptTask(final String[] par)
	{
		this.exitCode = 0;

		this.taskType = Messages.getString("TaskTypes.DECRYPT"); //$NON-NLS-1$
		this.taskTitle = par[0];
		this.header = this.taskType + " - " + this.taskTitle + " - "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + this.taskTitle);

		this.exitCode = loadTaskData(par);

		// Any code other than 100 goes on to DecryptFiles, which replaces exitCode with its own
		// result.
		if ( this.exitCode == 100 )
		{
			return this.exitCode;
		}
		else
		{
			this.exitCode = DecryptFiles();
			return this.exitCode;
		}
	}

	/**
	 * Needs at least 18 entries in par. A shorter array, or a null flag entry, throws and is
	 * turned into 100. A flag is true only for the exact lowercase text "true".
	 */
	int loadTaskData(final String[] par)
	{
		try
		{
			this.dirText = GetVariables.parseVariables(par[1]);
			this.fileFilterText = GetVariables.parseVariables(par[2]);

			if ( par[3].equals("true") ) { //$NON-NLS-1$
				this.dateCheck = true;
			}
			else
			{
				this.dateCheck = false;
			}
			this.comparisonBox = par[4];
			this.timeValueText = par[5];
			this.periodTypeBox = par[6];
			if ( par[7].equals("true") ) { //$NON-NLS-1$
				this.includeDirCheck = true;
			}
			else
			{
				this.includeDirCheck = false;
			}

			this.renameText = GetVariables.parseVariables(par[8]);
			this.targetDirText = GetVariables.parseVariables(par[9]);
			this.subdirectoryBox = GetVariables.parseVariables(par[10]);
			this.profileBox = GetVariables.parseVariables(par[11]);

			// Display the profile used to the task log
			boolean profileExists = EncryptTask.displayProfileData(this.profileBox, this.taskLogFile);

			// Exit if profile does not exist
			if ( !profileExists )
			{
				Log.log(Log.out, "Profile does not exist!"); //$NON-NLS-1$
				return 100;
			}

			if ( par[12].equals("true") ) { //$NON-NLS-1$
				this.deleteCheck = true;
			}
			else
			{
				this.deleteCheck = false;
			}
			if ( par[13].equals("true") ) { //$NON-NLS-1$
				this.backupSrcCheck = true;
			}
			else
			{
				this.backupSrcCheck = false;
			}
			this.backupSrcText = GetVariables.parseVariables(par[14]);
			if ( par[15].equals("true") ) { //$NON-NLS-1$
				this.backupTarCheck = true;
			}
			else
			{
				this.backupTarCheck = false;
			}
			this.backupTarText = GetVariables.parseVariables(par[16]);
			this.folderFilter = GetVariables.parseVariables(par[17]); // 17 is the folderfilter
		}
		catch ( Exception e )
		{
			Log.debug(e);
			return 100;
		}

		return 0;
	}

	/**
	 * Create subdirectory in target directory where files are decrypted to, if needed.
	 *
	 */
	void makesubdirectory()
	{
		try
		{
			String subdirname = AppendFilenameCode.appendToFilename("", this.subdirectoryBox); //$NON-NLS-1$
			String tempDir = this.targetDirText + File.separator + subdirname;
			File f = new File(tempDir);
			// The result of mkdirs is not used. The isDirectory check below accepts both a newly
			// created folder and one that already existed.
			f.mkdirs();
			if ( f.isDirectory() )
			{
				// The target is switched to the subfolder only when it exists, so on failure
				// decryption goes to the unchanged target.
				this.targetDirText = tempDir;
			}
		}
		catch ( Exception e )
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}

	/**
	 * Each message gets the "Decrypt - title - " header and goes to both the console and the task
	 * log. A logging failure is only debug-logged.
	 */
	void logResponseData(String message)
	{
		try
		{
			message = this.header + message;
			Log.log(Log.out, message);
			Log.log(this.taskLogFile, message);
		}
		catch ( Exception e )
		{
			Log.debug(e);
		}
	}

	/**
	 * Creates a DecryptDirTree object and calls its startFileWalker() method to
	 * decrypt files in the tree.
	 *
	 */
	int DecryptFiles()
	{
		try
		{
			// Initialize Dynamic Variables
			VariableUtilities.setDynamicVariable(this.taskTitle + "::TotalFiles", Integer.toString(0)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::PassFilename", Integer.toString(0)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::PassDate", Integer.toString(0)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FilesDecrypted", Integer.toString(0)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FilesFailed", Integer.toString(0)); //$NON-NLS-1$

			File f = new File(this.targetDirText);

			// Target directory specified and not found - EXIT
			if ( this.targetDirText.length() > 0 && !f.isDirectory() )
			{
				logResponseData(Messages.getString("EncryptTask.invTarDirMsg")); //$NON-NLS-1$
				return 2;
			}

			// Source directory not found - EXIT
			f = new File(this.dirText);

			if ( !f.isDirectory() )
			{
				logResponseData(Messages.getString("EncryptTask.invSouDirMsg")); //$NON-NLS-1$
				return 3;
			}

			// Source directory exists, populate the fileList array with contents
			this.fileList = f.listFiles();

			// Directory listing
			if ( Log.isDirListingDebug() )
			{
				logResponseData(UtilityMethods.outputLocalDirList(this.fileList, this.dirText));
			}

			// These values mean "no subfolder". The first is matched exactly as that literal text,
			// and the others ignore case. Any other value is passed to AppendFilenameCode to build
			// a folder name.
			if ( this.subdirectoryBox.equals("AppendFilenameCode.APPEND_NONE") || this.subdirectoryBox.equalsIgnoreCase("") //$NON-NLS-1$ //$NON-NLS-2$ 
					|| this.subdirectoryBox.equalsIgnoreCase("none") || this.subdirectoryBox.equalsIgnoreCase("no") ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ // Do not create subfolder
			}
			else
			{ // Create Subfolder(s)
				// Runs after both directory checks and before DecryptDirTree is built, so the tree
				// receives the possibly extended target path.
				makesubdirectory();
			}

			logResponseData(Messages.getString("DecryptTask.decProMsg") + " = " + this.profileBox); //$NON-NLS-1$ //$NON-NLS-2$

			DecryptDirTree cdt = new DecryptDirTree(this.profileBox, this.dirText,
					this.targetDirText, this.fileFilterText, this.renameText,
					this.subdirectoryBox, this.includeDirCheck, this.dateCheck,
					this.comparisonBox, this.timeValueText, this.periodTypeBox, this.deleteCheck,
					this.backupSrcCheck, this.backupSrcText, this.backupTarCheck,
					this.backupTarText, this.taskLogFile);
			cdt.setFolderFilter(this.folderFilter);
			cdt.startFileWalker();
			logResponseData(Messages.getString("DecryptTask.decSumMsg")); // Decryption Task Summary //$NON-NLS-1$
			logResponseData(Messages.getString("EncryptTask.numFilesDirMsg") + " = " + Integer.toString(cdt.totalFiles)); // Number
																															// of
																															// files
																															// loaded
																															// from
																															// directory
																															// //$NON-NLS-1$
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(cdt.passFolderFilter)); // Number
																																			// of
																																			// files
																																			// passing
																																			// folder
																																			// (directory)
																																			// filter
																																			// //$NON-NLS-1$
			logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " + Integer.toString(cdt.passFileFilter)); // Number
																																			// of
																																			// files
																																			// that
																																			// passed
																																			// filter
																																			// (filter
																																			// rules)
																																			// //$NON-NLS-1$
			logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " + Integer.toString(cdt.passDateCheck)); // Number
																																			// of
																																			// files
																																			// that
																																			// passed
																																			// date
																																			// modified
																																			// criteria
																																			// //$NON-NLS-1$

			logResponseData(Messages.getString("DecryptTask.numFilesDecMsg") + " = " + Integer.toString(cdt.filesDecrypted)); // Number
																														// of
																														// files
																														// decrypted
																														// //$NON-NLS-1$
			logResponseData(Messages.getString("DecryptTask.numFailDecMsg") + " = " +

					Integer.toString(cdt.filesFailed)); // Number of files
														// failed to decrypt
														// //$NON-NLS-1$
			// Set the Dynamic Variables
			VariableUtilities.setDynamicVariable(this.taskTitle + "::TotalFiles", Integer.toString(cdt.totalFiles)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::PassFilename", Integer.toString(cdt.passFileFilter)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::PassDate", Integer.toString(cdt.passDateCheck)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FilesDecrypted", Integer.toString(cdt.filesDecrypted)); //$NON-NLS-1$
			VariableUtilities.setDynamicVariable(this.taskTitle + "::FilesFailed", Integer.toString(cdt.filesFailed)); //$NON-NLS-1$

			// data to main statistics
			Statistics.addValue("TOTAL_FILES_DECRYPTED", cdt.filesDecrypted); //$NON-NLS-1$

			// Set exit code = 0 if no files were decrypted
			if ( cdt.filesDecrypted == 0 )
			{
				this.exitCode = 0;
			}

			// Set exit code if an error in the DecryptDirTree object
			if ( cdt.exitCode > 0 )
			{
				this.exitCode = cdt.exitCode;
			}

			cdt = null;
			return this.exitCode;
		} // try
		catch ( Exception e )
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}

		// Reached only when an exception escaped the walk or the logging.
		return 1;
	}
}
