/*
 * Prints every plain file in a source folder whose name passes a filter, showing each one in a
 * window sized as a percent of the screen. The constructor does all the work: it parses the task
 * parameters, builds and centres the frame, runs PrintFiles, then disposes the frame. State lives
 * in static fields, so PrintFiles reads the folder and filter set by loadTaskData, and createPane
 * reads the sourceFile and textPane set just before it. The result is left in exitCode: 0 done, 1
 * exception, 2 bad source folder, 100 bad parameters.
 */
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.Online;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JTextPane;

class PrintFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Raised by the constructor and lowered again once PrintFiles returns.
     */
    public static boolean printing = false;
    /**
     * When true, logResponseData writes only to outputLogFile, with no header and no status text.
     */
    public static boolean externalLaunch = false;    
    public static File debugLogFile;
    public static File outputLogFile;
    public static File taskLogFile;		
    public static String header;	
    public static String sourceDir;	
    public static String targetDir;		
    public static String fileFilter;
    
    public static String sourceFile;
    public static String targetFile;
    public static String appendToFilename = "AppendFilenameCode.APPEND_NONE";
    public static File[] fileList;
    
    public static int exitCode;
    /**
     * Percent of the screen's width and height used for the frame; it is 80 until par[3] is
     * parsed.
     */
    public static int screenSize;

    public static long sourceDate;
    public static long targetDate;
    
    public static JTextPane textPane;

    public PrintFrame(String[] par){
		exitCode = 0;
		screenSize = 80;
		printing = true;
		String taskType = "TaskTypes.PRINT";
		String taskTitle = par[0];
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		// get the parameter data
		if ((exitCode = loadTaskData(par)) == 100) return;
        
		textPane = new JTextPane();
		this.getContentPane().add(textPane, BorderLayout.CENTER);

		Toolkit toolkit =  Toolkit.getDefaultToolkit ();
		Dimension scrnSize = toolkit.getScreenSize();
		// Integer percent of the screen, e.g. 1920x1080 at 80 gives 1536x864.
		int frameWidth = (scrnSize.width * screenSize) / 100;
		int frameHeight = (scrnSize.height * screenSize) / 100;
		this.setSize(frameWidth, frameHeight);
		GuiUtils.centerMe(this);

		this.setVisible(true);
		
		// Printing runs on the calling thread inside the constructor, so the constructor returns
		// only after every matching file has been handled.
		exitCode = PrintFiles();
		
		printing = false;
		this.dispose();
    }

    /**
     * A missing or non-numeric parameter lands in the catch, which logs the failure and returns
     * 100.
     */
    public static int loadTaskData(String[] par){
    	
    	try {
    		sourceDir = par[1];
			fileFilter = par[2];
			fileFilter = GetVariables.parseVariables(fileFilter);
			
			String sScreen = par[3];
			screenSize = Integer.parseInt(sScreen);
			
			return 0;
    	}
    	catch (Exception e){
    		logResponseData("Failed to load data");
    		return 100;
    	}
    }
    
    public static void logResponseData(String message) {
    	
		if(externalLaunch){
			Log.log(outputLogFile, message);
		} else {
			message = header + message;
			GlobalsGui.setStatusText(message);
			Log.log(Log.out, message);
			Log.log(taskLogFile, message);
		}
		
	} // end of logResponseData

    public static int PrintFiles(){
    	
    	try {
    		
    		File f = new File(sourceDir);
        	// Also true for a path that does not exist.
        	if(!f.isDirectory()){
        		logResponseData(Messages.getString("EncryptTask.invSouDirMsg"));
        		return 2;
        	}
        	fileList = f.listFiles();
        	
        	int filesPrinted = 0;
        	// listFiles gives null if the folder cannot be read; the resulting exception is caught
        	// below and PrintFiles returns 1.
        	for (int i = 0; i < fileList.length; i++) {
    			// Subfolders are skipped, so the listing is not recursive.
    			if (fileList[i].isFile()) {
    				sourceFile = fileList[i].getName();
    				
    				if (FilenameFilter.accept(sourceFile, fileFilter)) {
    					
    					// createPane reads sourceFile, so it must be set first.
    					createPane();
    					
    					// send page to printer
    					if(Online.printPage(textPane, false)){
    						filesPrinted++;
    			    		logResponseData(Messages.getString("PrintTask.sentMsg") + sourceFile);
    					} else {
    						logResponseData(Messages.getString("PrintTask.printFailMsg") + sourceFile);
    					}
    				}
    			}
        	}
    		
    		logResponseData(Messages.getString("PrintTask.numPrintMsg") + " = " + Integer.toString(filesPrinted));
    		
    		return 0;
    		
    	} catch (Exception e) { 
    		logResponseData(e.getLocalizedMessage()); 
    		Log.debug(e);
    		return 1; 
    	}
    	
    }

   /**
    * Loads the current source file into the text pane
    */
    public static void createPane(){
    	
    	try {
        	File f = new File(sourceDir + File.separator + sourceFile);
        	try { 
        		// start from an empty document so earlier files are not printed again
        		textPane.setDocument(textPane.getEditorKit().createDefaultDocument());
        		FileReader reader = new FileReader(f);
        		try {
        			// Read failures are only written to the debug log, leaving the emptied pane,
        			// which PrintFiles still passes to printPage.
        			textPane.getEditorKit().read(reader, textPane.getDocument(), 0);
        		} finally {
        			reader.close();
        		}
        	}
            catch (FileNotFoundException e) {
            	Log.debug(e);
            }
            catch(IOException  e) {
            	Log.debug(e);
            }
            catch (Exception e) {
            	Log.debug(e);
            }
    	} catch (Exception e) {
    		logResponseData(e.getLocalizedMessage());
    		Log.debug(e);
    	}

    }
    
}
