package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FileWalker;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileInputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipDirTree implements Observer {
	public static final String REL_PATH_INCLUDE_SOURCE_DIR = "ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR";
	public static final String REL_PATH_NOT_INCLUDE_SOURCE_DIR = "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR";
	public static final String ABSOLUTE_PATH = "ZipDirTree.ABSOLUTE_PATH";
	/**
	 * The caller owns zos: it is written to here but never finished or closed by this class.
	 */
	ZipOutputStream zos;
	String dirname;
	String pathType;
	String fileFilter;
	String folderFilter;
	String fileDateCrit1;
	String fileDateCrit2;
	boolean fileDateCheck;
	boolean includeDirs;
	String fileDateValue;
	File dir;
	File taskLogFile;
	String currentMessage = "";
	int totalFiles = 0;
	int passFileFilter = 0;
	int passFolderFilter = 0;
	int passDateCheck = 0;
    int filesZipped = 0;

	/*******************************************************
	Method Name : ZipDirTree
	Description : Create a new ZipDirTree object and initialize data.
	Parameters  : zos - zip output stream
				  dirname - complete directory pathname to zip
				  pathType - absolute or relative path
				  fileFilter - filename filter value
				  includeDirs - passed to the file walker
				  fileDateCheck - true to include file modified date criterion
				  fileDateCrit1 - file date criteria
				  fileDateValue - compare date
				  fileDateCrit2 - second file date criteria
				  taskLogFile - log file path
	Returns     : 
				  
	Notes       : 
	*******************************************************/
	public ZipDirTree(ZipOutputStream zos, String dirname, 
						String pathType, String fileFilter, boolean includeDirs,
							boolean fileDateCheck, String fileDateCrit1, String fileDateValue, 
								String fileDateCrit2, File taskLogFile){
		try{
		
			// set the directory base for relative path names
			dir = new File(dirname);

			// initailize the class variables
			this.zos = zos;
			this.dirname = dirname;
			this.pathType = pathType;
			this.fileFilter = fileFilter;
			this.fileDateCrit1 = fileDateCrit1;
			this.fileDateCrit2 = fileDateCrit2;
			this.fileDateCheck = fileDateCheck;
			this.fileDateValue = fileDateValue;
			this.taskLogFile = taskLogFile;
			this.includeDirs = includeDirs;
			// An empty folder filter is left as-is here. Whether it matches every folder depends
			// on FilenameFilter.
			this.folderFilter = "";
		
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}

	}
	
	
	/*******************************************************
	Method Name : startFileWalker
	Description : start the file walker on the complete contents of the given directory.
				  the update() method gets called for each item the walker
				  passes back.
	Parameters  : 
	Returns     : void
	Notes       : 
	*******************************************************/
	public void startFileWalker(){
		try{
			FileWalker fw = new FileWalker();
			fw.addObserver(this);
			fw.walk(new File(dirname), new File(dirname), includeDirs);
		
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	
	/*******************************************************
	Method Name : update
	Description : Method used by FileWalker to notify and pass back the files found
				  in a file search for all files in the given directory.  This method
				  gets called by the FileWalker object and the files found object is
				  sent across to this method where it then gets added to a ZIP archive
				  if it meets the filter conditions.
				  
				  The Observable class used by FileWalker can only pass back one argument
				  and it must be an Object.  In this case the Object passed back is the
				  File object found by the FileWalker.
	Parameters  : Observable obs - the observable that sent the notification
				  Object arg - the File object found by the file walker
	Returns     : void
	Notes       : 
	*******************************************************/
	public void update(Observable obs, Object arg){
		try{
			
			// get the file object representing the match returned by the file walker
			File f = (File)arg;
			
			// create a data buffer for the zip operation
			byte[] buf = new byte[1024];
			
			// check if file object passed back is a directory - if yes, return
			if(f.isDirectory()) return;
			totalFiles++;
			
			// check if folder that the file is in meets the folder filter condition
			File parent = f.getParentFile();
			if(parent != null){
				// The filter is tested against the whole parent path, not only the folder's own
				// name.
				if(!FilenameFilter.accept(parent.getPath(), folderFilter)) return;
			}
			passFolderFilter++;
			
			// check if filename meets the file filter condition
			if(!FilenameFilter.accept(f.getName(), fileFilter)) return;
			passFileFilter++;
			
			// check if last modified date meets the file date filter requirement
			if(fileDateCheck){
				if(!UtilityMethods.acceptDate(f, fileDateCrit1, fileDateValue, fileDateCrit2)) return;
			}
			passDateCheck++;
			
			// create a zip entry named according to the selected path type
			ZipEntry ze = new ZipEntry(convertToZIPName(f));
			FileInputStream is = new FileInputStream(f);
			ze.setTime(f.lastModified());
			// The deflate method lets the stream compute sizes and CRC, so none are set
			// beforehand.
			ze.setMethod(ZipEntry.DEFLATED);
			ze.setComment(f.getCanonicalPath());
			// An empty extra field is written to every entry.
			ze.setExtra(new byte[0]);
			
			// write the filename and data to the zip stream
			zos.putNextEntry(ze);
			int len;
			while ((len = is.read(buf)) >= 0) {
				zos.write(buf, 0, len);
			}
			zos.closeEntry();
			
			// notify user operation of the action that occurred
			currentMessage = ze.getName() + Messages.getString("ZipDirTree.sizeEqMsg") 
								+ " = " + ze.getCompressedSize() 
									+ Messages.getString("ZipDirTree.ratioEqMsg") 
										+ (ze.getCompressedSize()*100)/(ze.getSize()+1) + "%)";
			outputData(currentMessage);

			// increment counter and values
			is.close();
			filesZipped++;
			
		}catch(Exception e){
			// An error on one file is logged and the walk continues with the next file. If the
			// read fails, the input stream stays open.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	

	/*******************************************************
	Method Name : convertToZIPName
	Description : Convert the given file object to a properly formed ZIP filename
				  based on the user selected pathtype.
	Parameters  : f - file object
	Returns     : String - ZIP filename pathname
	Notes       : 
	*******************************************************/
	String convertToZIPName(File f){
		try{
		
			if(pathType.equals(ABSOLUTE_PATH)){
				String pname = f.getCanonicalPath();
				// With a Unix path like "/a/b", the root before the first separator is empty, so
				// only the leading "/" is removed, giving "a/b". With "C:\a\b", "C:" and its
				// separator are removed, giving "a/b".
				String rootname = pname.substring(0, pname.indexOf(File.separatorChar));
				if(rootname.length() > 0) pname = pname.substring(rootname.length() + 1);
				else															pname = pname.substring(rootname.length() + 1);
				pname = pname.replace(File.separatorChar, '/');
				return pname;
				
			}else{
				
				String root = dir.getCanonicalPath();
				String pname = f.getCanonicalPath();
				// rootname is the last folder of the source directory, for example "src" for
				// "/x/src". The file "/x/src/d/f" then becomes "d/f", or "src/d/f" when the source
				// folder is included.
				String rootname = root.substring(root.lastIndexOf(File.separatorChar) + 1);
				if(rootname.length() > 0) pname = pname.substring(root.length() + 1);
				else															pname = pname.substring(root.length());
				pname = pname.replace(File.separatorChar, '/');
				
				if(pathType.equals(REL_PATH_INCLUDE_SOURCE_DIR)) return rootname + "/" + pname;
				else																		return pname;
			}
		
		}catch(Exception e){Log.debug(e);}
		// If the canonical path cannot be resolved, the entry is given an empty name.
		return "";
	}
	
	
	/*******************************************************
	Method Name : outputData
	Description : Method to display information and send data to the log file
	Parameters  : out - message string
	Returns     : void
	Notes       : 
	*******************************************************/
	public void outputData(String out){
		try{
			Log.log(Log.out, out);
			if(taskLogFile != null) Log.log(taskLogFile, out);
		}catch(Exception e){Log.debug(e);}
	}
	
	
	/*******************************************************
	Method Name : setFolderFilter
	Description : Method to set the folder filter on the class object
	Parameters  : folderFilter - String folder filter value
	Returns     : void
	Notes       : 
	*******************************************************/
	public void setFolderFilter(String folderFilter){
		this.folderFilter = folderFilter;
	}
}
