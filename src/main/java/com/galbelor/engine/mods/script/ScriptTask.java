/*
 * Runs a named script file through a javax.script engine on its own thread and records its output
 * and outcome in a per-task log. The caller passes the title, a redirect flag and a language in
 * par. run calls runTask, which sets this thread's header and log file, then parses par with
 * loadTaskData. runScript then evaluates the file, optionally capturing System.out and System.err
 * into a buffer that is logged afterwards. A user variable named after the title can override the
 * exit code, and logResponseData writes each message under the calling thread's header.
 */
package com.galbelor.engine.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptTask extends Thread {
    /**
     * Last header and log file set by any task; each task thread also keeps its own copy.
     */
    static String header;
    static File taskLogFile;
    private static final ThreadLocal<String> threadHeader = new ThreadLocal<String>();
    private static final ThreadLocal<File> threadLogFile = new ThreadLocal<File>();
    // Redirects of the script tasks now running, latest last, and the streams in place before the first
    private static final java.util.Vector<PrintStream> redirects = new java.util.Vector<PrintStream>();
    private static PrintStream baseOut, baseErr;
    String taskTitle;
    String scriptLanguage;
    String[] par;
    boolean redirect = true;
    public int exitCode = 0;

    @Override
    public void run() {
    	try {
    		runTask(par);
    	} finally {
    		// Clearing the thread-locals means no header or log file outlives the task on this
    		// thread.
    		threadHeader.remove();
    		threadLogFile.remove();
    	}
    }

    public ScriptTask ( String[] par) {
    	this.par=par;
    }


    int runTask (String [] par) {
    	this.exitCode=0;
    	String taskType = "TaskTypes.SCRIPT";
    	taskTitle = par[0];
    	threadHeader.set(Messages.getString(taskType) +" - "+ taskTitle +" - ");
    	header = threadHeader.get();

    	threadLogFile.set(new File (Paths.TASKLOGS_FOLDER +File.separator+taskTitle));
    	taskLogFile = threadLogFile.get();

    	// loadTaskData returns 100 when par lacks entries 1 or 2 or they throw on use, so no
    	// script runs in that case.
    	if ((this.exitCode=loadTaskData(par))==100){
    		return this.exitCode;
    	}

    	this.exitCode=runScript();
    	String userSetExitCode = GetVariables.getUserOrJavaVariableValue(taskTitle +"::UserSetExitCode");
    	if (userSetExitCode!=null && userSetExitCode.length() > 0){
    		try {
    			// For example, a variable value of "7" replaces runScript's result with 7, while
    			// "abc" yields 1000.
    			this.exitCode =Integer.parseInt(userSetExitCode);
    		}catch (NumberFormatException nfe){
    			this.exitCode = 1000;
    			logResponseData ("ERROR: Invalid exit code set by script.  Please set an integer value for the "+taskTitle+"::UserSetExitCode variable");

    		}
    	}

    	return this.exitCode;
    }



	private int runScript() {
		this.exitCode = 0;
		StringBuffer sb = new StringBuffer();
		Reader reader=null;
		PrintStream sysout=null;
		try {
			if (redirect) {
				sysout=new PrintStream(new RedirectStreamBuffer(sb));
				synchronized (redirects) {
					// The first task to redirect records the real streams, so the last task to
					// finish can restore them even when several tasks overlap.
					if (redirects.isEmpty()) { baseOut = System.out; baseErr = System.err; }
					redirects.add(sysout);
					System.setOut(sysout);
					System.setErr(sysout);
				}
			}

	        File scriptFile = new File (Paths.SCRIPTS_FOLDER+File.separator+taskTitle);

	        ScriptEngineManager manager = new ScriptEngineManager();

	        ScriptEngine engine = manager.getEngineByName(scriptLanguage);

	        reader = new FileReader(scriptFile);

	        engine.eval(reader);

		}catch (FileNotFoundException fnfe) {
			logResponseData("Error: Script file not found in the Scripts folder");
			this.exitCode= 1;
		} catch (ScriptException se) {
			logResponseData("Error: " +se.getMessage());
			Log.debug(se);
			this.exitCode= 1;
		} catch (Exception e) {
			logResponseData("Error: " +e.getMessage());
			Log.debug(e);
			this.exitCode= 1;
		}finally {
			if (reader!=null) try { reader.close(); }catch(IOException ioe){}
			if (sysout!=null) {
				// put back the redirect of a task still running, else the standard streams, before closing
				synchronized (redirects) {
					redirects.remove(sysout);
					// Say tasks A then B redirect: when A finishes, B's stream stays in place, and
					// when B finishes, the saved base streams return.
					System.setOut(redirects.isEmpty() ? baseOut : redirects.lastElement());
					System.setErr(redirects.isEmpty() ? baseErr : redirects.lastElement());
				}
				try { sysout.close(); }catch(Exception e){}
			}
		}
		// The captured output is logged once, after the streams are restored and the buffer's
		// stream is closed.
		if (sb.length()>0) logResponseData("Standard out/err: "+sb.toString());
		logResponseData("Finished Running Scripts");
		return this.exitCode;
	}

    int loadTaskData(String [] par) {
        try {
        	taskTitle = par[0];
        	// Any value other than exactly "true" turns redirection off.
        	if (par[1].equals("true")) redirect = true; else redirect = false;
        	// An empty language falls back to the engine name "java".
        	if (par[2].length()==0) this.scriptLanguage="java"; else this.scriptLanguage=par[2];
            return 0;
        }
        catch (Exception ex) {
            Log.debug(ex);
            logResponseData(ex.getLocalizedMessage());
            return 100;
        }

    }


	/**prepend header and log output to out and task log */
	public static void logResponseData(String message){
		String h = threadHeader.get();
		File f = threadLogFile.get();
		// A thread with no header of its own uses the header and log file last set by any task.
		if (h == null) { h = header; f = taskLogFile; }
		message = h + message;
		// Log the response data to output
		Log.log(Log.out, message);
		// Log the response data to the task log
		Log.log(f, message);
	}


}
