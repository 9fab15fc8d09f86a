package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.Statistics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UnzipTask extends Thread {
	String[] par;
	/**
	 * These fields belong to each UnzipTask instance, so tasks running at the same time keep
	 * their own title, paths and log file.
	 */
	String taskType;
	String taskTitle;
	String header;
	String zipFileDir;
	String fileFilter;
	String extractDir;
	String subdirectory;
	String maintainTimestamp;
	File taskLogFile;
	int totalFiles;
	public int exitCode = 0;


	/*******************************************************
	Method Name : run
	Description : The run method is automatically invoked by
				  the call to start() when the Thread class is
				  extended. It executes the operation for this
				  file system task.
				  
				  Callers of this method must do so through the
				  start() method of this Thread.  This ensures that
				  the run() method will be executed asynchronously
				  in a seperate thread.
	Parameters  : 
	Returns     : void
	Notes       : 
	*******************************************************/
	public void run(){
		// exitCode is only meaningful after the thread finishes, so callers should join() before
		// reading it.
		exitCode = unzipTask(par);
	}
	
	
	/*******************************************************
	Method Name : UnzipTask
	Description : Create a new UnzipTask object.
	Parameters  : par - array of task paramters
	Notes       : 
	*******************************************************/
	public UnzipTask(String[] par){
		this.par = par;
	}
	
	
	/*******************************************************
	Method Name : unzipTask
	Description : Task to extract the contents of one or more 
				  zip files in a source directory to a 
				  defined directory.
	Parameters  : par - array of task paramters
	Returns     : int - exit code for success or failure
	Notes       : 
	*******************************************************/
	int unzipTask(String[] par){
		
		exitCode = 0;
		
		// initialize class data
		taskType = "TaskTypes.UNZIP";
		// par must hold at least 6 entries (title plus 5 parameters). A short array fails here or
		// in loadTaskData.
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// load parameter data
		if((exitCode = loadTaskData(par)) == 100) return exitCode;
		
		// perform the actual unzip operation
		exitCode = unzip();
		
		return exitCode;
	}


	/*******************************************************
	Method Name : loadTaskData
	Description : Load task parameter data
	Parameters  : par - array of task paramters
	Returns     : int - exit code for success or failure
	Notes       : 
	*******************************************************/
	int loadTaskData(String[] par){
		try{
		
			zipFileDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			extractDir = GetVariables.parseVariables(par[3]);
			subdirectory = GetVariables.parseVariables(par[4]);
			maintainTimestamp = GetVariables.parseVariables(par[5]);
			
		}catch(Exception e){Log.debug(e);return 100;}
		
		return 0;
	}
	
	
	/*******************************************************
	Method Name : unzip
	Description : Determine the list of files that match the 
				  filter consition in the source directory,
				  then call the unzipFileDir() method to
				  extract the files in each zip file
				  found.
	Parameters  : 
	Returns     : int - exit code for success or failure
	Notes       : 
	*******************************************************/
	int unzip(){
		try{
		
			// initialize counter variables
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalZips", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalSuccessUnzip", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFailUnzip", Integer.toString(0));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailZipnames", "none");
			VariableUtilities.setDynamicVariable(taskTitle + "::SuccessZipnames", "none");
		
			// verify that the path to the directory of files to unzip exists
			File zipDir = new File(zipFileDir);
			if(!zipDir.isDirectory()){
				logResponseData(Messages.getString("UnzipTask.invZipPathMsg") );
				// Exit code 2 means the source folder is invalid. Exit code 3 means the extract
				// folder is invalid.
				return 2;
			}
			
			// verify that the path to the extract directory exists
			File f = new File(extractDir);
			if(!f.isDirectory()){
				logResponseData(Messages.getString("UnzipTask.invExtDirMsg"));
				return 3;
			}
			
			// if appending the task code to the filename, then create a directory for the 
			// unzipped files based on the appendation code
			if(!subdirectory.equals("AppendFilenameCode.APPEND_NONE")
					&& !subdirectory.equalsIgnoreCase("") 
						&& !subdirectory.equalsIgnoreCase("none")
							&& !subdirectory.equalsIgnoreCase("no")) makeSubdirectory();
			
			// initialize counter variables and name variables
			totalFiles = 0;
			int totalZips = 0;
			int totalSuccessUnzip = 0;
			int totalFailUnzip = 0;
			String successZipnames = "";
			String failZipnames = "";
			
			// get a list of all files in the directory
			File[] list = zipDir.listFiles();
			
			// loop through all files given
			for (int i=0; i < list.length; i++) {
				if(list[i].isFile()){
					String name = list[i].getName();
					
					// determine if filename matches the filter condition
					if(FilenameFilter.accept(name, fileFilter)){
						totalZips++;
						
						// call the unzipFileDir() method to
						// extract the files in each zip file
						// found.
						logResponseData(Messages.getString("UnzipTask.unzMsg") + list[i].getPath());
						int code = unzipFileDir(list[i], extractDir);

						// determine if unzip operation was successfuly
						if(code != 0){
							totalFailUnzip++;
							// Names are joined as "#a.zip^#b.zip". The text "none" is replaced by
							// an empty string when every archive succeeds or every archive fails.
							if(failZipnames.length() == 0) failZipnames = "#" + name;
							else failZipnames = failZipnames + "^#" + name;
							// The code of the last failed archive wins. Archives processed after
							// it still run, and a later success does not reset it.
							exitCode = code;
						}else{
							totalSuccessUnzip++;
							if(successZipnames.length() == 0) successZipnames = "#" + name;
							else successZipnames= successZipnames + "^#" + name;
						}
					}
				}
			}
			
			// save unzip operation summary
			logResponseData(Messages.getString("UnzipTask.sesSumMsg"));
			logResponseData(Messages.getString("UnzipTask.fileExtMsg") + " = " + Integer.toString(totalFiles));
			logResponseData(Messages.getString("UnzipTask.zipSuccMsg") + " = " + Integer.toString(totalSuccessUnzip));
			logResponseData(Messages.getString("UnzipTask.zipFailMsg") + " = " + Integer.toString(totalFailUnzip));
			
			// set counter variables in internal variable storage
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFiles", Integer.toString(totalFiles));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalZips", Integer.toString(totalZips));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalSuccessUnzip", Integer.toString(totalSuccessUnzip));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFailUnzip", Integer.toString(totalFailUnzip));
			VariableUtilities.setDynamicVariable(taskTitle + "::FailZipnames", failZipnames);
			VariableUtilities.setDynamicVariable(taskTitle + "::SuccessZipnames", successZipnames);
			Statistics.addValue("TOTAL_FILES_EXTRACTED", totalFiles);

		
		}catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		
		// This returns 0 only if no archive failed.
		return exitCode;
	}
	

	/*******************************************************
	Method Name : unzipFileDir
	Description : Determine if file is ZIP format, then extract ZIP contents
				  to the destination folder.
	Parameters  : zipFileDir - the zip archive to extract
				  destinationDir - the destination folder for the extracted files
	Returns     : int - exit code for success or failure
	Notes       : 
	*******************************************************/  
	int unzipFileDir(File zipFileDir, String destinationDir) throws IOException {
	 
	    // A null or missing archive, or a null destination, returns 0, so it counts as a success.
	    if ((zipFileDir != null) && zipFileDir.exists() && destinationDir != null) {
	 
	      java.util.zip.ZipInputStream zis = null;
	      java.io.BufferedOutputStream bos = null;
	      int BUFFER = 2048;
	      String path = "";
	 
	      try {
	    	  
	      	// check to see if the file is in ZIP format
	        java.util.zip.ZipFile zipfile=new java.util.zip.ZipFile(zipFileDir.getAbsoluteFile());
	        zipfile.close();
	        
	        // entries must resolve inside the destination directory
	        String destRoot = new File(destinationDir).getCanonicalPath();
	        // A trailing separator makes the prefix check exact, so a sibling such as "out2"
	        // cannot pass as inside "out".
	        if(!destRoot.endsWith(File.separator)) destRoot = destRoot + File.separator;
	        
	        // open the zip input stream
	        zis = new java.util.zip.ZipInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(zipFileDir.getAbsoluteFile())));
	        java.util.zip.ZipEntry entry;
	 
	        // process each file found in the zip archive
	        while ((entry = zis.getNextEntry()) != null) {
	 
	          if (entry.isDirectory()) {
	            // handle directories that might be in the zip file
	            File dir = new File(destinationDir + File.separator + entry.getName());
	            // Entries whose canonical path escapes the destination root, for example through
	            // "../", are skipped silently rather than failing the whole archive.
	            if(!dir.getCanonicalPath().startsWith(destRoot)) continue;
	            if(!dir.isDirectory()) dir.mkdirs();
	            continue;
	          }
	 
	          // handle regular file entry
	          int count;
	          byte data[] = new byte[BUFFER];
	          // The path uses destinationDir as given, not destRoot. Only the check is done on the
	          // canonical form.
	          path = destinationDir + File.separator + entry.getName();
	          File file = new File(path);
	          // The same containment rule applies to file entries. A skipped entry is not counted
	          // in totalFiles and is not logged.
	          if(!file.getCanonicalPath().startsWith(destRoot)) continue;
	          File file2 = file.getParentFile();
	          // Some archives list files without a separate directory entry, so the parent folders
	          // are created here before the stream is opened.
	          if(!file2.isDirectory()) file2.mkdirs();
	          // An existing file at this path is overwritten without warning.
	          FileOutputStream fos = new FileOutputStream(path);
	          bos = new BufferedOutputStream(fos, BUFFER);
	          
	          // extract the file to the output stream
	          while ((count = zis.read(data, 0, BUFFER)) != -1) {
	            bos.write(data, 0, count);
	          }
	          bos.flush();
	          fos.close();
	          
	          // set the last modified file time
	          if(maintainTimestamp.equals("true")){
	        	  // The timestamp must be set after fos is closed, or the pending write would
	        	  // overwrite the modified time.
	        	  long time = entry.getTime();
	        	  file.setLastModified(time);	        	  
	          }
	          
	          // log the file in the output log
	          logResponseData(Messages.getString("UnzipTask.extMsg") + file.getPath());
	          // totalFiles belongs to this UnzipTask, so each task keeps its own count and summary.
	          totalFiles++;
	        }
	 
	        zis.close();
	 
	      } catch (Exception e) {
	      	Log.debug(e);
	    	logResponseData(e.getLocalizedMessage());
	    	return 1;
	      }finally {
	    	  // A close failure in finally returns 1, which overrides a normal return of 0 from
	    	  // the try block.
	    	  if(bos != null) try{bos.close();}catch (IOException ioe){Log.debug(ioe);logResponseData(ioe.getLocalizedMessage());return 1;}
	    	  if(zis != null) try{zis.close();}catch (IOException ioe){Log.debug(ioe);logResponseData(ioe.getLocalizedMessage());return 1;}
	      }
	    }
	  
	  return 0;
	}
	
	
	/*******************************************************
	Method Name : makeSubdirectory
	Description : Create a subdirectory for the unzipped files
	Parameters  : void
	Returns     : void
	Notes       : 
	*******************************************************/
	void makeSubdirectory(){
		try{
			// The subfolder name comes from appending the code to an empty base name.
			String subdirname = AppendFilenameCode.appendToFilename("", subdirectory);
			String tempDir = extractDir + File.separator + subdirname;
			File f = new File(tempDir);
			f.mkdirs();
			// extractDir changes only if the folder really exists afterwards. On failure, files go
			// into the original extractDir and the task still continues.
			if(f.isDirectory()) extractDir = tempDir;
		}catch(Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
		}
	}
	
	
	/*******************************************************
	Method Name : logResponseData
	Description : method to log and display data for this
				  operation.
	Parameters  : message - message to display
	Returns     : void
	Notes       : 
	*******************************************************/
	void logResponseData(String message){
		
		// append prefix header to message
		message = header + message;
		
		// display the message
		Log.log(Log.out, message);
		
		// save data to task log file
		Log.log(taskLogFile, message);
	}
}
