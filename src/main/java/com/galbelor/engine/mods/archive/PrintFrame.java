/*
 * Sends every regular file in one folder whose name passes a filter to the desktop's print
 * service, showing a window while it works. The constructor does the whole run in order. It sets
 * the log header and task log file and parses the parameters with loadTaskData. It then sizes and
 * shows a text pane frame and calls PrintFiles before disposing the frame. All settings live in
 * static fields shared by the constructor and the static methods, so concurrent runs would
 * overwrite each other's state. When externalLaunch is set, log lines go only to outputLogFile.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTextPane;

class PrintFrame extends JFrame
{

	private static final long serialVersionUID = 1L;

	public static String header;
	public static String  sourceDir;
	public static String  targetDir;
	public static String  fileFilter;
	public static String  sourceFile;
	public static String  targetFile;
	public static String  appendToFilename = "AppendFilenameCode.APPEND_NONE";
	public static File  taskLogFile;
	public static File  [] fileList;
	public static int exitCode;
	public static long sourceDate;
	public static long targetDate;    
	public static int screenSize;
	public static JTextPane textPane;
	/**
	 * True from the start of the constructor until printing finishes.
	 */
	public static boolean printing = false;
	public static boolean externalLaunch = false;
	public static File outputLogFile;
	public static File debugLogFile;

	
	public PrintFrame( String [] par) {

		exitCode = 0;
		screenSize = 80;
		printing = true;
		int frameWidth = 0;
		int frameHeight = 0;
		String taskType = "TaskTypes.PRINT";  
	    String taskTitle = par[0];
	    
	   
	    
	    taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
	    header = Messages.getString(taskType) + " - " + taskTitle + " - ";
	
	    
		// On a parse failure the frame is never sized or shown, and exitCode stays 100.
		if((exitCode = loadTaskData(par)) == 100) return;
		
		textPane = new JTextPane();    
		getContentPane().add(textPane, BorderLayout.CENTER);
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes screenSize percent of each screen dimension; at 80 percent on a 1920 by
		// 1080 screen that is 1536 by 864.
		frameWidth = scrnSize.width * screenSize / 100;
		frameHeight = scrnSize.height * screenSize / 100 ;
		setSize(frameWidth, frameHeight);			
		setVisible(true);
			
		exitCode = PrintFiles();
		

		printing = false;
		
		this.dispose();
	 	
	}  
	

// ***********************************************************************
// *   
// *   Section for gathering task data
// *            
// ***********************************************************************

	public static int loadTaskData(String [] par) {
		
	    // Reads par[1] as the source folder, par[2] as the file filter and par[3] as the
	    // percentage; par[0], the title, is read by the constructor.
	    int paramIndex = 1;    
	     
	    try {
	      
			 // The source folder is used as given, while the filter has its variables expanded.
			 sourceDir = par[paramIndex];
			 paramIndex++;
			 fileFilter = par[paramIndex]; 
			 fileFilter = GetVariables.parseVariables(fileFilter);
			 paramIndex++;
			 String sScreen = par[paramIndex];
			 screenSize = Integer.parseInt(sScreen);
		    
 
		     return 0;         
		
			} 
		catch (Exception e) {

			// A missing entry or a non-numeric percentage both end here with 100.
			logResponseData("Failed to load data");
			return 100;
			
			}
	 
	}
	    
	 

// ***********************************************************************
// *
// *   Section for logging session response data
// *
// ***********************************************************************

	
	public static void logResponseData(String message) {

		// An external launch writes the bare message to outputLogFile only, without the task
		// header.
		if(externalLaunch) {

			Log.log(outputLogFile, message);
		

		}
		else {
		
			message = header + message;
			Log.log(Log.out, message);
			Log.log(taskLogFile, message);  
		
		}
	}
 

// ***********************************************************************
// *  
// *   Section for printing files
// *            
// ***********************************************************************

	public static int PrintFiles() {
	    
	    
		try {
		     
			File f = new File(sourceDir);
			
			if(!f.isDirectory()) {

				logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));
				return 2;
				
			}
			  
			fileList = f.listFiles();

			int filesPrinted = 0;
			
			// Only the top folder is scanned; subfolders are skipped, not descended into.
			for(int i=0; i<fileList.length; i++) {
			
			
				if(fileList[i].isFile()) {
					
					sourceFile = fileList[i].getName();
					if (FilenameFilter.accept(sourceFile, fileFilter)) {
						
						// Without desktop support each matching file is logged as a print failure,
						// and the count does not grow.
						if(Desktop.isDesktopSupported()) {

							Desktop d = Desktop.getDesktop();
							try {
								d.print(fileList[i]);
								filesPrinted++;
								logResponseData(Messages.getString("PrintTask.sentMsg") + sourceFile);
							}
							catch (Exception pe) {
								logResponseData(Messages.getString("PrintTask.printFailMsg") + sourceFile);
								Log.debug(pe);
							}
							
						}
						else {

							logResponseData(Messages.getString("PrintTask.printFailMsg") + sourceFile);
							
						}

					}
				}	
			}
			
			logResponseData(Messages.getString("PrintTask.numPrintMsg") + " = " + Integer.toString(filesPrinted));
			
			// Returns 0 even when some files failed to print; 2 means the source is not a folder
			// and 1 an unexpected exception.
			return 0;
	             
		}
		    
		catch (Exception e) {
		       
			logResponseData(e.getLocalizedMessage());
		    Log.debug(e);
		    		    
		    return 1;
		    
		}

		
	}
 
}
