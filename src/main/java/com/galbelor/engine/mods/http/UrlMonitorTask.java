/*
 * Runs one URL-monitor job on its own thread: run passes the constructor's parameters to
 * urlMonitorTask, which parses them with readData, installs JVM-wide credentials and proxy
 * settings, lets UrlMonitorCode crawl the listed URLs and hands the collected links to
 * checkIfModified. Each link is filtered by name or path, kept inside rootLocalDir and optionally
 * compared by timestamp; a line goes to the results file and accepted links go to downloadURL,
 * which also fetches page images. The shared counters totalDownloaded and totalFails decide the
 * final exit code.
 */
package com.galbelor.engine.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * @description UrlMonitorTask is used by the Url Monitor scheduler task.
 * This will check to see if a url has been updated.
 * 
 *
 */
public class UrlMonitorTask extends Thread {
 
    //-------------------------------------------------------------------------
    // VARIABLE DECLARATIONS
    //-------------------------------------------------------------------------
    String final_Message, taskTitle, resultsFilename;    
    int MonitorDepth;
    String header;
    String rootLocalDir;
    String urlnames, fileFilter;
    String enableproxy, server, port;
    String username, password;
    String line;
    String downloadOption;
    String maintainTimestamp;
    public static final String urlsMonitorData = Paths.SETTINGS_FOLDER + 
                                        File.separator + "urlsMonitor.jsd";
    File taskLogFile;
    File resultsFile;
    int totalDownloaded;
    int totalFails;
    /**
     * Counts root pages (empty URL path) seen in a run, giving local names rootURL1.htm,
     * rootURL2.htm and so on; reset at the start of each run.
     */
    int urlNum = 0;
    String[] par;
    public int exitCode = 0;

    //-------------------------------------------------------------------------
    // METHOD: run / CONSTRUCTOR
    //-------------------------------------------------------------------------  
    public void run() {
	// The constructor only stores the parameters; all parsing and network work happens here once
	// the thread is started.
	urlMonitorTask(par);
    }

    public UrlMonitorTask(String[] par) {
	this.par = par;
    }
    
    //=========================================================================
    // METHOD: urlMonitorTask
    //=========================================================================
    /**
     * Check to see if a url has been updated.
     */
    int urlMonitorTask(String[] par) {

        try {
	    final_Message = "";
            exitCode = 0;
            urlNum = 0;
            totalDownloaded = 0;
            totalFails = 0;
	    String taskType = Messages.getString("TaskTypes.URL_MONITOR");
	    //get the task configuration details
	    taskTitle = par[0];            
	    header = taskType + " - " + taskTitle + " - ";                 
            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + 
	    			   				taskTitle);
        
            // On a parse failure readData leaves exitCode at 100 and this returns it directly,
            // bypassing the counter-based mapping at the end.
            if (!readData(par))
               return exitCode;
	    // The default Authenticator is JVM-wide and reads username and password from this instance
	    // when a server requests credentials, so it must be installed after readData fills them.
	    Authenticator.setDefault(
                                    new UrlMonitorTaskAuth(this)
                                    );
	    if (enableproxy.equals("true")) {
		System.getProperties().put("proxySet", enableproxy);
		System.getProperties().put("http.proxyHost", server);
		System.getProperties().put("http.proxyPort", port);		    
	     } else {
	        // Only the host properties are removed; any proxy port properties set by an earlier
	        // run remain.
	        System.getProperties().remove("http.proxyHost");
	        System.getProperties().remove("https.proxyHost");
	     }
            String urlnameLC = urlnames.toLowerCase();
	    // The test looks only at the start of the whole comma-separated list, so it reflects the
	    // first URL; SetSecurity then changes the HTTPS defaults for the whole process.
	    if (urlnameLC.startsWith("https")) {
	        String warn = "WARNING:: https requires additional SSL files." + 
			      Paths.line + "Please make sure that you have correctly installed the required SSL files" +
			      " as indicated in our knowledge base." + 
			      Paths.line + "Failure to do so may " +
			      "stop all http download tasks and you will have to " + 
			      "restart the scheduler ENGINE.";
		Log.log(Log.out, warn);
	        new SetSecurity(enableproxy, server, port);
	    }

	    //create the result file
	    resultsFilename = rootLocalDir + File.separator + taskTitle + "_results";
	    resultsFile = new File(resultsFilename);
	    if (resultsFile.exists()) 
		resultsFile.delete();		
	    resultsFile.createNewFile();
	    
	    //Set the Variables
       	    VariableUtilities.setDynamicVariable(taskTitle + "::FilesDownloaded", "0");
            
            //Crawl the urls to collect their links
	    UrlMonitorCode umc = 
	        new UrlMonitorCode(urlnames, MonitorDepth);
            
            //check to see if the url has been modified
	    checkIfModified(umc);
            
            //Set the Variables
	    VariableUtilities.setDynamicVariable(taskTitle + "::FilesDownloaded", 
				Integer.toString(totalDownloaded));
                
            logResponseData(final_Message);
        } catch (Exception err) {
	    Log.debug(err);
	    exitCode = 1;
	    totalFails++;
        logResponseData(err.getLocalizedMessage());
        }
	//setup exit code
	if (totalDownloaded > 0 && totalFails == 0) {
	    // This mapping overrides any exitCode set earlier, such as 2 from a failed download: 3
	    // downloads and 0 failures give -100, 3 and 1 give -101, 0 and 2 give 1, 0 and 0 give 0.
	    exitCode = -100;
	} else if (totalDownloaded > 0 && totalFails > 0) {
	    exitCode = -101;
	} else if (totalDownloaded == 0 && totalFails > 0) {
	    exitCode = 1;
	} else {
	    exitCode = 0;
	}
	return exitCode;
    }

    //=========================================================================
    // METHOD: readData
    //=========================================================================
    /**
     * Reads and assigns all data from the paramaters.
     */
    boolean readData(String[] par) {
	try {

            // par[1] holds the comma-separated URL list after variable substitution.
            urlnames = GetVariables.parseVariables(par[1].trim());
	    // A non-numeric depth, or a par with fewer than 13 entries, throws and is reported below
	    // with exitCode 100.
	    MonitorDepth = Integer.parseInt(par[2]);

            rootLocalDir = par[3].trim();
            String append = par[4];
            enableproxy = par[5];
            server = par[6];
            port = par[7];
            username = par[8];
            password = par[9];
	    // A password beginning with three asterisks is treated as encoded and decoded before use.
	    if (password.startsWith("***")) {	
	        password = PasswordEncDec.decodePassword(password);
	    }
            fileFilter = par[10];
            downloadOption = par[11];
            maintainTimestamp = par[12];
            
            //create the sub-directory named by the append option
            if (!append.equals("AppendFilenameCode.APPEND_NONE")) {
                // The append option is applied to an empty name and the result is used as a
                // sub-directory of rootLocalDir.
                String subDirName = AppendFilenameCode.appendToFilename(new String(""), 
                                                                        append);
	        rootLocalDir += File.separator + subDirName;
	        File f = new File(rootLocalDir);
	        if(!f.isDirectory()) {
		    boolean success = f.mkdirs();
		    if (!success)  {
		        // A failed mkdirs is logged with exitCode 105, yet readData still returns true and
		        // the task goes on.
		        exitCode = 105;
                String error = Messages.getString("UrlMonitorTask.failSubErrMsg") + rootLocalDir;
		        logResponseData(error);
	        }
            }
            }        
	}
	catch (Exception e) {
	    Log.debug(e);
	    exitCode = 100;
        logResponseData(e.getLocalizedMessage());
	    return false;
	}

	return true;
    }

    //=========================================================================
    // Method: logResponseData
    //=========================================================================
    /** 
     * Method to log a response.
     * @param message The message to be logged.
     */
    void logResponseData(String message) {

	try {
	    message = header + message;
	    Log.log(Log.out, message);
	    Log.log(taskLogFile, message);
	} catch (Exception e) {
	    Log.debug(e);
	}
    }

    //=========================================================================
    // Method: resultsFile
    //=========================================================================
    /** 
     * Method to create results file.
     * @param sm_Message The message to be logged in the results file.
     */
    public void resultsFile(String sm_Message) {
	try {
	    // write url list to a file
	    BufferedWriter bw = new BufferedWriter(new FileWriter(resultsFilename, true));
	    bw.write(sm_Message + Paths.line);
	    bw.close();
	} catch (IOException e) {
	    Log.debug(e);
	}
    }

    //=========================================================================
    // METHOD: downloadURL
    //=========================================================================
    /**
     * Method to download the remote url.
     * @param url The url
     * @param filepath The file path
     */
    public void downloadURL(URL url, String filepath) {

        try {
	    							//get the file and directory name
	    File f = new File(filepath);
            String filename = f.getName();
	    File parentDir = f.getParentFile();
            //create directories if neccessary
            parentDir.mkdirs();              
                
	    //we could use openStream here but then we could not
	    //access header information.
	    URLConnection connection = url.openConnection();
	    // getLastModified returns 0 when the server sends no Last-Modified header; that value is
	    // also what setLastModified and downloadArchive receive.
	    long lastModifiedHeader = connection.getLastModified();

	    InputStream in = connection.getInputStream();
	    OutputStream out = new FileOutputStream(filepath);

	    // Do the work
	    byte[] buffer = new byte[1000000];
	    int bytes_read = 0;
	    int totalbytes = 0;
	    while ((bytes_read = in.read(buffer)) != -1) {
	    	totalbytes = totalbytes + bytes_read;
                out.write(buffer, 0, bytes_read);
	    }

	    // Clean up
	    out.close();
	    in.close();
	    // The option is compared as a literal string; with the remote-timestamp option the
	    // Last-Modified value is recorded through WebTask.downloadArchive.
	    if (downloadOption.equals("WebTask.DOWNLOAD_REMOTE_TIMESTAMP"))
		WebTask.downloadArchive(url, lastModifiedHeader);
	    
	    String msg = Messages.getString("UrlMonitorTask.dowFilMsg") + " = " + filepath + 
	                       Messages.getString("UrlMonitorTask.sizMsg") + " = " + 
			    Integer.toString(totalbytes);
            //set the last modified date of the file so that it is the same
            //as the file on the remote machine
	    if (maintainTimestamp.equals("true")) {
		File local = new File(filepath);
		// A false result only adds a warning to the message and does not count as a failure.
		if (!local.setLastModified(lastModifiedHeader)) {
			msg = msg + Paths.line +
                                  Messages.getString("UrlMonitorTask.faiTimErrMsg") +
					   filepath + Paths.line;
		}
	    }
	    
	    if (filename.equals("") && urlNum == 1) {
                WebTask.webDownloadList(taskTitle, filepath);
	    }

            final_Message = final_Message + msg + Paths.line;
            
            //download images contained by url list
            DownloadImages.downloadImages(url.toString(), parentDir.getPath());

            //increment count
            totalDownloaded++;
	}

	catch(Exception err) {
	    Log.debug(err);
            // A failed download sets exitCode 2 and counts one failure, but the loop in
            // checkIfModified carries on with the next link.
            exitCode = 2;
            totalFails++;
        logResponseData(err.getLocalizedMessage());
	}
    }

    //=========================================================================
    // Method: checkIfModified
    //=========================================================================
    /** 
     * Method to check if a url has been modified.
     * @param umc The crawl result holding the links to test.
     */
    public void checkIfModified(UrlMonitorCode umc) {
	try {
	   //loop through all the urls.
	   for (int i=0; i<umc.urlsLinks.size(); i++) {
	       String sm_Message = "";
	       boolean download = true;
               boolean passFile = false, passFolder = false;
	       URL url = (URL)umc.urlsLinks.elementAt(i);
	       URLConnection urlConn =  url.openConnection();
	       long lastModifiedHeader = urlConn.getLastModified();
               
	       //get the filename from the url
	       String urlpath = url.getPath();
	       // filename is the text after the last slash, so a path ending in '/' or an empty path
	       // gives an empty name.
	       String filename = urlpath.substring(urlpath.lastIndexOf("/") + 1);
               
               if(!filename.equals("./")) {
	              // fileFilter is split on '^'; a token containing '/' is matched against the full
	              // path, any other only against the filename, so 'a^b/c' tests 'a' on the name
	              // and 'b/c' on the path.
	              StringTokenizer st = new StringTokenizer(fileFilter, "^");
                  while (st.hasMoreTokens()) {
		      String name = st.nextToken();
                      if (name.indexOf("/") > -1) {
		             if (FilenameFilter.accept(urlpath, name)) {
                         		sm_Message = Messages.getString("UrlMonitorTask.pasPatMsg") + url.toString();
			        	passFolder = true;
                   	     }
	           } else {
		             if (FilenameFilter.accept(filename, name)) {
                 		sm_Message = Messages.getString("UrlMonitorTask.pasFilMsg") + url.toString();
	 	        	passFile = true;
                   	     }
               }
	       }
                  // A link matching no token is not downloaded, though it still reaches the
                  // results file as an empty line.
                  if (!passFile && !passFolder) {
                     download = false;
                  }
               
	       // Empty names become numbered root pages, e.g. the second one in a run is stored as
	       // /rootURL2.htm.
	       if (filename.equals("")) {
		   urlNum++;
		   urlpath = "/rootURL" + Integer.toString(urlNum) + ".htm";
	       }
	       String filepath = rootLocalDir + urlpath;
               filepath = UtilityMethods.replaceString(filepath, "/", File.separator);
               // Canonical paths keep the target inside rootLocalDir: with rootLocalDir /data, a
               // URL path /../etc/x resolves to /etc/x, fails the prefix test and is not
               // downloaded.
               if (!new File(filepath).getCanonicalPath().startsWith(
                       new File(rootLocalDir).getCanonicalPath() + File.separator)) {
                   download = false;
               }
               
	       //check if the file has been modified, and if desired, check local timestamp.
	       if (download) {
	           // With the local-timestamp option WebTask.downloadLocal decides from the local file
	           // and the header; with the remote option WebTask.remoteNewer decides. A false
	           // result keeps a reason message and cancels the download.
	           if (downloadOption.equals("WebTask.DOWNLOAD_LOCAL_TIMESTAMP")) {
		           if (!WebTask.downloadLocal(filepath, lastModifiedHeader)) {
		    	       sm_Message = Messages.getString("UrlMonitorTask.locNewTimMsg") + url.toString();	    	    
		    	       download = false;
		           }
	           }
		       if (downloadOption.equals("WebTask.DOWNLOAD_REMOTE_TIMESTAMP")) {
		           if (!WebTask.remoteNewer(url, lastModifiedHeader)) {
		        	  sm_Message = Messages.getString("UrlMonitorTask.remNewTimMsg") + url.toString();
                  download = false;
                      }
		        }
		}
	       
	       if (download) {
		      // An accepted link's message is replaced by one giving the Last-Modified date; a 0
		      // header shows as the epoch date.
		      sm_Message = Messages.getString("UrlMonitorTask.dowMsg") + url.toString() +
			           Messages.getString("UrlMonitorTask.lasModMsg") + new Date(lastModifiedHeader).toString();
	       }
	       if (!sm_Message.equals("")) {
		      final_Message = final_Message + sm_Message + Paths.line;
	       }
	    // Called for every link that passed the './' check, so links with no message add an empty
	    // line.
	    resultsFile(sm_Message);

	    if (download)  {
		   downloadURL(url, filepath);
	    }
	       }
	   }
	} catch (Exception e) {
	    // An exception outside downloadURL stops the remaining links and counts as one failure.
	    Log.debug(e);
            totalFails++;
	}
    }
}
