package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Properties;

public class EncryptTask extends Thread
{
	String header;
	String taskTitle;
	String taskType;

	String dirText;
	String targetDirText;
	String fileFilterText;
	String folderFilter;
	String profileBox;
	String backupSrcText;
	String backupTarText;
	String subdirectoryBox = "none";
	String appendBox = ".pgp";
	String comparisonBox;
	String timeValueText;
	String periodTypeBox;
	File taskLogFile;

	File[] fileList;

	boolean dateCheck = false;
	boolean includeDirCheck = false;
	boolean deleteCheck = false;
	boolean backupSrcCheck = false;
	boolean backupTarCheck = false;

	String[] par;
	public int exitCode;
	private TaskStopper taskStopper;

@Override
public void run()
{
	encryptTask(par);
}

/**
 * Constructor for an encryption task.
 */
public EncryptTask(String[] par, TaskStopper stopper)
{
	this.par = par;
	this.taskStopper = stopper;
}

/**
 * Logs the settings of an encryption profile to the output log and the task log. Returns false
 * when no profile of that name is stored.
 */
public static boolean displayProfileData(String profile, File taskLogFile)
{
	try
	{
		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		if( props == null || props.getProperty(EncryptProfiles.profileKey + profile) == null )
		{
			return false;
		}
		String data = "Profile = " + profile
				+ ", " + EncryptProfiles.encryptionMethodKey.substring(1) + " = " + props.getProperty(profile + EncryptProfiles.encryptionMethodKey, "")
				+ ", " + EncryptProfiles.recipientIdentityKey.substring(1) + " = " + props.getProperty(profile + EncryptProfiles.recipientIdentityKey, "")
				+ ", " + EncryptProfiles.senderIdentityKey.substring(1) + " = " + props.getProperty(profile + EncryptProfiles.senderIdentityKey, "")
				+ ", " + EncryptProfiles.armorKey.substring(1) + " = " + props.getProperty(profile + EncryptProfiles.armorKey, "");
		Log.log(Log.out, data);
		if( taskLogFile != null )
		{
			Log.log(taskLogFile, data);
		}
		return true;
	}
	catch(Exception e)
	{
		Log.debug(e);
		return false;
	}
}

/**
 * Loads the task data and encrypts the files.
 */
int encryptTask(String[] par)
{
	exitCode = 0;
	taskType = Messages.getString("TaskTypes.ENCRYPT");
	taskTitle = par[0];
	header = taskType + " - " + taskTitle + " - ";
	taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

	// Exit code 100 means the parameters could not be loaded or the profile no longer exists.
	if( (exitCode = loadTaskData(par)) == 100 )
	{
		return exitCode;
	}

	exitCode = EncryptFiles();
	return exitCode;
}

/**
 * Loads the task parameters (the same layout as the decryption task, with the text to append to
 * the encrypted file names in par[8]).
 */
int loadTaskData(String[] par)
{
	try
	{
		dirText = GetVariables.parseVariables(par[1]);
		fileFilterText = GetVariables.parseVariables(par[2]);
		dateCheck = par[3].equals("true");
		comparisonBox = par[4];
		timeValueText = par[5];
		periodTypeBox = par[6];
		includeDirCheck = par[7].equals("true");
		appendBox = GetVariables.parseVariables(par[8]);
		targetDirText = GetVariables.parseVariables(par[9]);
		subdirectoryBox = GetVariables.parseVariables(par[10]);
		profileBox = GetVariables.parseVariables(par[11]);

		if( displayProfileData(profileBox, taskLogFile) == false )
		{
			logResponseData("Profile does not exist!");
			return 100;
		}

		deleteCheck = par[12].equals("true");
		backupSrcCheck = par[13].equals("true");
		backupSrcText = GetVariables.parseVariables(par[14]);
		backupTarCheck = par[15].equals("true");
		backupTarText = GetVariables.parseVariables(par[16]);
		folderFilter = GetVariables.parseVariables(par[17]);
	}
	catch(Exception e)
	{
		Log.debug(e);
		return 100;
	}
	return 0;
}

/**
 * Makes a subfolder named with a date/time code in the target folder and uses it as the target.
 */
void makesubdirectory()
{
	if( targetDirText.length() == 0 ) return;
	try
	{
		String subdirname = AppendFilenameCode.appendToFilename("", subdirectoryBox);
		String tempDir = targetDirText + File.separator + subdirname;
		File f = new File(tempDir);
		f.mkdirs();
		if( f.isDirectory() == true )
		{
			targetDirText = tempDir;
		}
	}
	catch(Exception e)
	{
		Log.debug(e);
		logResponseData(e.getLocalizedMessage());
	}
}

/**
 * Log a message prefixed with the task header.
 */
	void logResponseData(String message)
	{
		try
		{
			message = header + message;
			Log.log(Log.out, message);
			Log.log(taskLogFile, message);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Encrypts the files of the source folder that pass the filters. Returns 2 for an invalid
	 * target folder, 3 for an invalid source folder, 1 on an unexpected error, else the exit code
	 * of the last file that failed (0 when none failed).
	 */
	int EncryptFiles()
	{
		try
		{
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesEncrypted", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(0));

			File f = new File(targetDirText);
			if( (targetDirText.length() > 0) && (f.isDirectory() == false) )
			{
				logResponseData(Messages.getString("EncryptTask.invTarDirMsg"));
				return 2;
			}

			f = new File(dirText);
			if( f.isDirectory() == false )
			{
				logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));
				return 3;
			}

			fileList = f.listFiles();
			if( Log.isDirListingDebug() == true )
			{
				logResponseData(UtilityMethods.outputLocalDirList(fileList, dirText));
			}

			if( (subdirectoryBox.equals("AppendFilenameCode.APPEND_NONE") == false) &&
				(subdirectoryBox.equalsIgnoreCase("") == false ) &&
				(subdirectoryBox.equalsIgnoreCase("none") == false ) &&
				(subdirectoryBox.equalsIgnoreCase("no") == false ))
			{
				makesubdirectory();
			}

			logResponseData(Messages.getString("EncryptTask.encProMsg") + " = " + profileBox);

			EncryptDirTree cdt = new EncryptDirTree(profileBox, dirText, targetDirText, fileFilterText, appendBox, subdirectoryBox, includeDirCheck, dateCheck, comparisonBox, timeValueText, periodTypeBox, deleteCheck, backupSrcCheck, backupSrcText, backupTarCheck, backupTarText, taskLogFile);
			cdt.setTaskStopper(taskStopper);
			cdt.setFolderFilter(folderFilter);
			cdt.startFileWalker();

			logResponseData(Messages.getString("EncryptTask.encSumMsg"));
			logResponseData(Messages.getString("EncryptTask.numFilesDirMsg") + " = " + cdt.totalFiles);
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + cdt.passFolderFilter);
			logResponseData(Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " + cdt.passFileFilter);
			logResponseData(Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " + cdt.passDateCheck);
			logResponseData(Messages.getString("EncryptTask.numFilesEncMsg") + " = " + cdt.filesEncrypted);
			logResponseData(Messages.getString("EncryptTask.numFailEncMsg") + " = " + cdt.filesFailed);

			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(cdt.totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassFilename", Integer.toString(cdt.passFileFilter));
			VariableUtilities.setDynamicVariable(taskTitle + "::PassDate", Integer.toString(cdt.passDateCheck));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesEncrypted", Integer.toString(cdt.filesEncrypted));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFailed", Integer.toString(cdt.filesFailed));

			Statistics.addValue("TOTAL_FILES_ENCRYPTED", cdt.filesEncrypted);

			// A file failure sets the task exit code, even if other files were encrypted.
			if( cdt.exitCode > 0 )
			{
				exitCode = cdt.exitCode;
			}
			return exitCode;
		}
		catch(Exception e)
		{
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
	}
}
