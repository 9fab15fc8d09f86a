package com.galbelor.engine.mods.zipkrypt;

import com.chilkatsoft.CkZip;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.encrypt.gpg.EncryptLogger;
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

/**
	 * This class implements encryption and compression recursively for a source directory tree.
	 * The archive destination can be common to all of the files processed during the run.
     * It is intended to be used only internally of ZipEncryptTask.
     * It uses the Chilkat Zip library to encrypt and compress the files and correct names and paths to the archive files.
	 * 
	 */
public class ZipEncryptDirTree implements Observer{
    
    /** The location of the source directory. */
	 String dirText;
	 
	 /** The location of the target directory. */
	 String targetDirText;
	 
	 /** The location of the source file types to include. */
	 String fileFilterText;
	 
	 /** The folders filter specification variable. */
	 String folderFilter;
	 
     /** The password used to encrypt zip files. */
	 String passwordText;
	 
	 /** The backup source text. */
	 String backupSrcText;
     
     /** The single zip filename to create if zip all active */
    		 String oneZipFilenameText;
	 
	 /** The option to determine if and where to create one or more subdirectories in the destination directory. */
	 String subdirectoryBox = "none";
	 
	 /** The option for file type to append to the encrypted output files. */
	 String appendBox = ".enc";
	 
	 /** The option for comparing source file dates to the specified date value. */
	 String comparisonBox;
	 
	 /** The date value field used in make isTrue? decision for including sources in the archive. */
	 String timeValueText;
	 
	 /** The time period type option to determine the time period for including source files in the archive. */
	 String periodTypeBox;
     
     /** The Zip creation mode select menu value. */
     String zipModeBox;
     
     /** The path type select menu value. */
     String pathTypeBox;
		
	 /** The flag determining to check source file date against include/exclude rules. */
	 boolean dateCheck = false;
	 
	 /** The flag determining to include directories in the walk. */
	 boolean includeDirCheck = false;
	 
	 /** The flag determining to backup source files after encryption. */
	 boolean backupSrcCheck = false;
	 
	 /** The task log file for reporting sucessful and failed processes. */
	 File taskLogFile;
	 	
	 String line = Paths.line;
	 public int totalFiles = 0;
	 public int passFileFilter = 0;
	 public int passFolderFilter = 0;
	 public int passDateCheck = 0;
	 public int filesEncrypted = 0;
	 public int filesFailed = 0;
	 public int srcBackup = 0;
	 public int srcFailBackup = 0;
	 public int tarBackup = 0;
	 public int tarFailBackup = 0;
	 public int sourceDeleted = 0;
	 public int sourceFailDeleted = 0;
	 boolean debug = false;
     boolean initializedOneZipFile = false;
	 int exitCode = 0;
	 
	 private TaskStopper taskStopper;
	 private FileWalker fw;
     private CkZip zip;
			   
	static {
		try {
		    // load the native library of Chilkat.
	        System.loadLibrary("chilkat"); 	 		 		        
		} catch (UnsatisfiedLinkError e) {
		    Log.log(Log.debug, "Native code library failed to load.\n" + e.getMessage());
		}
	}
	 
    /**
     * 
     * Instantiates a new zip dir tree.
     * 
     * @param passwordText the password to encrypt the files with using AES256
     * @param dirText the source directory
     * @param targetDirText the target directory for the archive(s)
     * @param fileFilterText the file filter specification
     * @param appendBox the append box action type
     * @param subdirectoryBox the subdirectory box action type
     * @param includeDirCheck the flag for including subdirectories
     * @param dateCheck the flag for testing filenames against the include or exclude time period
     * @param comparisonBox the comparison between file date and criteria date to include or exclude
     * @param timeValueText the numerical time period value
     * @param periodTypeBox the time period type flag
     * @param backupSrcCheck the backup source files flag
     * @param backupSrcText the backup source files target directory
     * @param taskLogFile the task log file
     */
	public ZipEncryptDirTree(String passwordText, String dirText, String targetDirText, 
				String fileFilterText, String appendBox, String subdirectoryBox, boolean includeDirCheck,
				boolean dateCheck, String comparisonBox, String timeValueText, String periodTypeBox,
				boolean backupSrcCheck, String backupSrcText, File taskLogFile	) 
	{
		this.dirText = dirText;
		this.fileFilterText = fileFilterText;
		this.dateCheck = dateCheck;
		this.comparisonBox = comparisonBox;
		this.timeValueText = timeValueText;
		this.periodTypeBox = periodTypeBox;
		this.includeDirCheck = includeDirCheck;
		this.appendBox = appendBox;
		this.targetDirText = targetDirText;
		this.subdirectoryBox = subdirectoryBox;
		this.passwordText = passwordText;
		this.taskLogFile = taskLogFile;
		this.backupSrcCheck = backupSrcCheck;
		this.backupSrcText = backupSrcText;
		this.folderFilter = "";
        this.zipModeBox = "One Zip archive for all files";
        this.oneZipFilenameText = "";

	}
		
    /**
     * Start encryption of source directory to target directory.
     */
    public void startFileWalker() {
           
		try{  
			fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(new File(dirText), new File(dirText), includeDirCheck);
		}
		catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);		
		}
	} 		
		
    
    /**
     * 
     * Evaluates filters (include and exclude rules) on the object passed to it, 
     * if it passes then encrypts the source file to the destination, then executes the backup option if selected in task. 
     * 
     * @param o the IS_A Observable object from the FileWalker
     * @param arg the object passed
     */
    public void update(Observable o, Object arg) {
	
	    File f = (File) arg;
	    try{						
	    	// The stop check runs before any filtering, so a stop request halts the walk at the
	    	// next visited entry, even a directory.
	    	if (taskStopper != null) {
				if(taskStopper.checkPoint() == taskStopper.SHOULD_STOP){
				    fw.stopWalking();
				    taskStopper.setTaskStopped(true);
				    return;
				}
	    	}
				// Directories are visited only to descend into them and are never counted or
				// archived.
				if(f.isDirectory()){
				    return;			
				}
				// Each counter below is incremented only after its own test passes. As a result
				// totalFiles >= passFolderFilter >= passFileFilter >= passDateCheck.
				totalFiles++;		
				File parent = f.getParentFile();	
				if(parent != null){
				    String path = parent.getPath();
				    if (!FilenameFilter.accept(path, folderFilter)){
				    	return;				    
				    }
				}    		
				passFolderFilter++;
				String filename = f.getName();
				if (!FilenameFilter.accept(filename, fileFilterText)){
				    return;
				}	
				passFileFilter++;
				if(dateCheck){			   
				    boolean add = UtilityMethods.acceptDate(f, comparisonBox, timeValueText, periodTypeBox);
				    if(!add) return;
				}	
				passDateCheck++;
		
				String sourceFilepath = f.getPath();
                String sourceFilename = f.getName();
				long sourceDate = f.lastModified();
				DateFormat df = DateFormat.getDateTimeInstance();
				// An empty target means the archives go beside the sources. The field is
				// overwritten here, so the substitution sticks for the rest of the walk.
				if(targetDirText.length() == 0) targetDirText = dirText;
                // Removes the source directory prefix so the file keeps its place below the
                // target. For example, source "/data" with file "/data/a/b.txt" gives "/a/b.txt"
                // and then "/out/a/b.txt". The prefix length comes from the normalized source
                // path, as the walker builds f.getPath() from it.
                String relname = sourceFilepath.substring(new File(dirText).getPath().length());
               	String targetFilepath = targetDirText + relname;               
                File tf = new File(targetFilepath);
                File parentDir = tf.getParentFile();
                // Only per-file mode writes into this directory, so only that mode creates it. In
                // one-zip mode the archive sits directly under targetDirText.
                if(zipModeBox.equals(ZipEncryptTask.zipEachFile)){
                    parentDir.mkdirs();
                }                

				String dirpath = parentDir.getPath();
				String targetFilename = tf.getName();
				targetFilename =  AppendFilenameCode.appendToFilename(targetFilename, appendBox);
				targetFilepath = dirpath + File.separator + targetFilename;
                // In one-zip mode every file gets the same archive path. Only the first one,
                // through initializedOneZipFile in zipEncrypt, actually creates the archive.
                if(zipModeBox.equals(ZipEncryptTask.oneZipFile)){
                	 // the first file's parent directory names the common archive when no name is set
                	 if(oneZipFilenameText.length() == 0){
                    	 // The name is fixed once and reused for all later files, even ones in
                    	 // other directories.
                    	 oneZipFilenameText = f.getParentFile().getName();
                     }
					 String zipfilename = AppendFilenameCode.appendToFilename(oneZipFilenameText, appendBox);
                    targetFilepath = targetDirText + File.separator + zipfilename;
                }

                outputData(Messages.getString("CopyDirTree.srcEqMsg") + " = " + sourceFilepath + Messages.getString("CopyDirTree.dateEqMsg") + " = " + df.format(new Date(sourceDate)) + " , added to archive: " + targetFilepath);				
	      	  			
				// exitCode holds only the latest file's result. The caller reads it after the
				// walk, so it reports the last file and not any earlier failure.
				exitCode = zipEncrypt(sourceFilepath, targetFilepath, taskLogFile);
	    		
				if(exitCode > 0){
						filesFailed++;											
				}
				else{
						filesEncrypted++;
											
				}
				// The "|*|"-separated record includes the per-file exit code. Three empty trailing
				// fields keep the column count fixed.
				String entry = "ZipEncrypt|*|" + sourceFilepath + "|*|" + targetFilepath + "|*|" + Integer.toString(exitCode) + "|*|" + "|*|" + "|*|";								
				if(taskLogFile == null) new EncryptLogger("").appendEncLog(entry);
				else new EncryptLogger(taskLogFile.getName()).appendEncLog(entry);
					
				if(backupSrcCheck){
                    // The backup keeps only the bare filename, so files with the same name from
                    // different subdirectories land on the same backup path.
                    String backupPath = backupSrcText + File.separator + sourceFilename;
	    					if(!new CopyFile().copyFile(sourceFilepath, backupPath, taskLogFile)){
	    						outputData(Messages.getString("EncryptDirTree.failBackSrcFileMsg"));
	    						srcFailBackup++;
	    					}
	    					else {
	    					  outputData(Messages.getString("EncryptDirTree.srcBackupMsg") + backupPath);	    					  
	    					  srcBackup++;
	    					}
				}											
		}
		catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);		
		}				
	}
    
    /**
     * Zip encrypt the file at the source filepath to the open zip archive file in the target filepath.
     * 
     * @param sourceFilepath the source filepath
     * @param targetFilepath the target filepath
     * @param taskLogFile optional task log file reference
     *
     * @return 0 on success, 1 on failure or if the source is already an AES256 encrypted zip
     */
    private int zipEncrypt(String sourceFilepath, String targetFilepath, File taskLogFile)
    {
        // A cheap name test runs before opening the file as an archive. Only AES-encrypted zips
        // are skipped; plain zips are archived like any other file.
        if(sourceFilepath.contains(".zip")){
                if(isAESEncryptedAlready(sourceFilepath)){
                    outputData("File skipped since it is an AES256 encrypted zip file: " + sourceFilepath);
                        return 1;
                }
                }      
        boolean success = false;
        if(zipModeBox.equals(ZipEncryptTask.zipEachFile)){
            initializeZip(targetFilepath);
        }
        else {
            // In one-zip mode the archive is created once, on the first file that reaches here.
            // Later files are appended to the same open CkZip.
            if(!initializedOneZipFile){
                initializeZip(targetFilepath);
                initializedOneZipFile = true;
            }
        }

        if(pathTypeBox.equals("ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR")){
            // Paths are stored relative to the parent of the source directory, so the source
            // directory's own name becomes the first path element. For example, "/data/src/a.txt"
            // with dirText "/data/src" is stored as "src/a.txt".
            String parentDir = new File(dirText).getParentFile().getAbsolutePath();
            zip.put_AppendFromDir(parentDir);
            String relativePath = sourceFilepath.substring(parentDir.length());
            // The leading separator is stripped so the stored name is relative to AppendFromDir
            // rather than absolute.
            if(relativePath.startsWith(System.getProperty("file.separator"))){
                relativePath = relativePath.substring(1);
            }       
            success = zip.AppendOneFileOrDir(relativePath,true);          
      
        }
        else if(pathTypeBox.equals("ZipDirTree.ABSOLUTE_PATH")){
            success = zip.AppendOneFileOrDir(sourceFilepath,true);            
        }
        else {  // relative path zip dir
                // Append relative to the user's selected source directory.
            zip.put_AppendFromDir(dirText); 
            String relativePath = sourceFilepath.substring(dirText.length());
            if(relativePath.startsWith(System.getProperty("file.separator"))){
                relativePath = relativePath.substring(1);
            }                       
            success = zip.AppendOneFileOrDir(relativePath,true);            
        }
                        
        if (!success) {
            outputData(zip.lastErrorText());
            return 1;
        }

        // Per-file mode writes and closes each archive straight away. One-zip mode leaves it open
        // until closeZipFile.
        if(zipModeBox.equals(ZipEncryptTask.zipEachFile)){
            success = zip.WriteZipAndClose();
            if (!success) {
                outputData(zip.lastErrorText());
                return 1;
            }
        } 
        
        return 0;
    }

      
    /**
     * Initialize zip.
     * 
     * @param targetFilepath the target filepath
     *
     * @return 0 on success, 1 on failure
     */
    public int initializeZip(String targetFilepath)
    {
          
        //  Create a new Zip
       zip = new CkZip();
    
        // The CkZip is replaced before the unlock check. If unlock or NewZip fails, the method
        // returns 1, but zipEncrypt ignores that result and still appends to this zip.
        boolean success = zip.UnlockComponent("CHILKAT_UNLOCK_CODE");
        if (success != true) {
            outputData(zip.lastErrorText());
            return 1;
        }
        
        success = zip.NewZip(targetFilepath);
        if (success == false) {
            outputData(zip.lastErrorText());
            return 1;
        }
    
          // Ensure we have an AES 256-bit encrypted zip
        zip.put_Encryption(4);
        zip.put_EncryptKeyLength(256);
        zip.put_EncryptPassword(passwordText);
    
         return 0;
           
    }

    
    /**
     * Checks if the zip archive specified by the filepath parameter is already an aes256 encrypted zip.
     * 
     * @param zipFilepath the filepath
     *
     * @return the flag true if true, false if not
     */
    public boolean isAESEncryptedAlready(String zipFilepath){

        //  Open the existing Zip
       CkZip zip = new CkZip();
    
        boolean success = zip.UnlockComponent("CHILKAT_UNLOCK_CODE");
        if (success != true) {
           outputData(zip.lastErrorText());
            return false;
        }
        
        success = zip.OpenZip(zipFilepath);
        if (success == false) {
           outputData(zip.lastErrorText());
            return false;
        }
    
        // The encryption setting is read before CloseZip. Failure to unlock or open counts as "not
        // encrypted", so such a file is archived normally.
        int encValue = zip.get_Encryption();
        zip.CloseZip();
        boolean is = false;
        if(encValue == 4){
            is = true;
        }
        return is;
    }
    
    /**
     * The message always goes to the general log, and to the task log only when one was given.
     * Logging failures are swallowed so they never stop the walk.
     */
    public void outputData(String out){
        try{
            Log.log(Log.out, out);	
            if(taskLogFile != null){
                Log.log(taskLogFile, out);
            }
        }
        catch(Exception e){
            Log.debug(e);			
        }
    }
    
    public void setFolderFilter(String folderFilter){
        this.folderFilter = folderFilter;
    }
    
    public void setTaskStopper(TaskStopper taskStopper){
        this.taskStopper = taskStopper;
    }
    
    public void setZipMode(String zipMode){
        this.zipModeBox = zipMode;
    }
    
    public void setOneZipFilenameText(String filename){
        this.oneZipFilenameText = filename;
    }
    public void setRelativePathType(String type){
        this.pathTypeBox = type;
    }
    
    /**
     * This is only meaningful in one-zip mode. If no file was ever archived, zip is null and there
     * is nothing to write, which counts as success.
     */
    public boolean closeZipFile(){        
        if(zip == null){            
            return true;     
        }            
        boolean success = zip.WriteZipAndClose();
        if (!success) {
            outputData(zip.lastErrorText());
            return false;
        }
        else{
                outputData("Zip file written and closed: " + zip.fileName());
        }
        return true;
    }    
}
