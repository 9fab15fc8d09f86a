/*
 * Serves a small HTML control panel for the engine over HTTP. parseMessage trims a raw request to
 * its path and query with trimHttpMsg and checks the password with okToRun. It then builds either
 * a plain or a tabbed page of forms and appends the result of the command that getOutput picks.
 * Every form submits to getFormURL with a hidden command value, so the form builders and
 * getOutput's keyword checks must stay in step. Handlers read parameters by splitting the query on
 * ?, & and =, and the password settings are reread from the settings file on each call.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This class parses incoming http command requests and returns status and other relevant data.
 */

public class WebInterface
{
	/**
	 * Set only by okToRun when the password check fails; parseMessage returns it as the whole
	 * reply in that case.
	 */
	private String regStatusMessage;
	private String ip;
	private String port;
	/**
	 * Property keys looked up in the web interface settings file by getPassword and
	 * getUsingPassword.
	 */
	public static String passwordKey = "PASSWORD";
	public static String usePasswordKey = "USE_PASSWORD";
	
	public WebInterface ()
	{
		try 
		{
			// The host address and engine port are captured once here and reused by getFormURL in
			// every form action; if the host lookup throws, both fields stay null.
			ip = InetAddress.getLocalHost().getHostAddress();
			port = Integer.toString(Engine.getEnginePort());
		}
		// log error
		catch (UnknownHostException e) 
		{
			Log.debug(e);
		}
	}
	
	public String parseMessage (String msg)
	{	
		try
		{
			// After trimming, msg holds only the decoded path and query, for example
			// "prog?command=engineinfo", which every later keyword and parameter check works on.
			msg = trimHttpMsg (msg);			
			
			// test password 
			if (!okToRun(msg))
				return regStatusMessage;
			
			String start = "<html><body>";
			String end = "</body></html>";
			String gui = "";	
			
			
			gui = getSimpleUserInterface();
	
			// Any request containing "nottabs" gets the plain page wrapped in full html and body
			// tags; every other request gets the tabbed page.
			if (msg.indexOf("nottabs") > -1)
			{
				gui = getSimpleUserInterface();
			}
			else
			{
				// The body tag is left open here because getTabbedUserInterface's text begins with
				// the onload attribute and the closing ">"; end is emptied, so the tabbed reply
				// has no closing body or html tags.
				start = "<html><body ";
				gui = getTabbedUserInterface();
				end = "";
			}			
				
			// execute message and get results
			String output = getOutput (msg);	
			
			return start + gui + output + end; 	
		}
		catch (Exception e)
		{
			// Any exception thrown while handling the request, including from trimHttpMsg's
			// substring or a missing parameter value, ends up here and the reply is "ERROR".
			Log.debug(e);
		}
		
		return "ERROR";
	}	
	
	/**
	 * Builds the action URL that every form submits to. With a password, "&pwd=" is appended
	 * straight after the program with no "?", so a submitted form arrives as, for example,
	 * "prog&pwd=x?command=runtask", and hasPasswordParam accepts it because the match is preceded
	 * by "&" and followed by "?".
	 */
	private String getFormURL ()
	{
		// Create URL that HTML forms need to use
		String url = "http://" + ip + ":" + port + "/" + Programs.getProgram();
		
		// Adding password to url if password is being used
		if (getUsingPassword().equals("true"))
		{
			String pwd = getPassword();
			url = url + "&pwd=" + pwd;
		}
				
		return url;			
	}

	// test incoming http message to see if should be processed based on defined password
	private boolean okToRun (String msg)
	{		
		// Only the exact text "true" turns the check on; a missing settings file, a missing key or
		// any other value such as "TRUE" lets every request through.
		if (getUsingPassword().equals("true"))
		{
			String pwd = getPassword();
			
			if (hasPasswordParam(msg, pwd))
				return true;
			
			else
			{
				regStatusMessage = "Web Interface Module incorrect password entered";
				return false;
			}			
		}
		return true;
	}
	
	/**
	 * Concatenates the same sections the tabbed page uses, in one column: task list, schedule
	 * list, engine, task, schedule, log and variable forms.
	 */
	private String getSimpleUserInterface ()
	{
		// Build web interface
		String tasklistCode = getTasklistCode();
		String schedulelistCode = getSchedulelistCode();	
		String engineCode = getEngineCode();
		String taskCode = getTaskCode();
		String scheduleCode = getScheduleCode();
		String logButtonsCode = getLogButtonsCode();
		String variablesButtonsCode = getVariableButtonsCode();
	
		return (tasklistCode + schedulelistCode + engineCode + taskCode + scheduleCode + logButtonsCode +
			variablesButtonsCode);
	}
	
	/**
	 * The returned text begins with the rest of an opened body tag, so it is only valid after the
	 * "<html><body " prefix set in parseMessage. The tab anchors call showPane with pane ids that
	 * must match the div ids below.
	 */
	private String getTabbedUserInterface ()
	{
		// Build tabbed web interface
		
		String tabbedCode = "onload='setupPanes(\"container1\", \"tab1\");'>" +
		"<div class=\"tab-container\" id=\"container1\">" +
		  "  <ul class=\"tabs\">" +
		    "    <li><a href=\"#\" onClick=\"return showPane('pane1', this)\" id=\"tab1\">Engine</a></li>" +
		    "    <li><a href=\"#\" onClick=\"return showPane('pane2', this)\">Tasks</a></li>" +
		    "    <li><a href=\"#\" onClick=\"return showPane('pane3', this)\">Schedules</a></li> " +
		    "<li><a href=\"#\" onClick=\"return showPane('pane4', this)\">Logs</a></li> " +
		    "<li><a href=\"#\" onClick=\"return showPane('pane5', this)\">Variables</a></li> " +
		  "</ul>" + 
		  "  <div class=\"tab-panes\">" +  
		    "      <div id=\"pane1\">" + getEngineCode() + " </div>" +  
		    "        <div id=\"pane2\">" + getTasklistCode() +  getTaskCode() + "</div>" +  
		    "        <div id=\"pane3\">" + getSchedulelistCode() + getScheduleCode() + "</div>" + 
		    " <div id=\"pane4\">" + getLogButtonsCode() + "</div>" +
		    " <div id=\"pane5\">" + getVariableButtonsCode() + "</div>" +
		  "</div>" +
		"</div>";
		
		tabbedCode = tabbedCode + Paths.line + "<script language=\"JavaScript1.3\">"; 
		tabbedCode = tabbedCode + Paths.line + "var panes = new Array();";
		tabbedCode = tabbedCode + Paths.line + "function setupPanes(containerId, defaultTabId) {";
		tabbedCode = tabbedCode + Paths.line + "panes[containerId] = new Array();";
		tabbedCode = tabbedCode + Paths.line + "var maxHeight = 0; var maxWidth = 0;";
		tabbedCode = tabbedCode + Paths.line + "var container = document.getElementById(containerId);";
		// setupPanes takes the first div inside the container as the pane holder, so the tab-panes
		// div must remain the first div under container1 and the tab list must contain no div.
		tabbedCode = tabbedCode + Paths.line + "var paneContainer = container.getElementsByTagName(\"div\")[0];";
		tabbedCode = tabbedCode + Paths.line + "var paneList = paneContainer.childNodes;";
		tabbedCode = tabbedCode + Paths.line + "for (var i=0; i < paneList.length; i++ ) {";
		tabbedCode = tabbedCode + Paths.line + "var pane = paneList[i];";
		// Skips the whitespace text nodes between the pane divs, keeping only element nodes.
		tabbedCode = tabbedCode + Paths.line + "if (pane.nodeType != 1) continue;";
		tabbedCode = tabbedCode + Paths.line + "if (pane.offsetHeight > maxHeight) maxHeight = pane.offsetHeight;";
		tabbedCode = tabbedCode + Paths.line + "if (pane.offsetWidth > maxWidth ) maxWidth = pane.offsetWidth;";
		tabbedCode = tabbedCode + Paths.line + "panes[containerId][pane.id] = pane;";
		tabbedCode = tabbedCode + Paths.line + "pane.style.display = \"none\";";
		tabbedCode = tabbedCode + Paths.line + "}";
		// The holder is sized to the largest pane measured before all panes were hidden, so
		// switching tabs does not resize the page; then the default tab's click handler shows the
		// first pane.
		tabbedCode = tabbedCode + Paths.line + "paneContainer.style.height = maxHeight + \"px\";";
		tabbedCode = tabbedCode + Paths.line + "paneContainer.style.width = maxWidth + \"px\";";
		tabbedCode = tabbedCode + Paths.line + "document.getElementById(defaultTabId).onclick();";
		tabbedCode = tabbedCode + Paths.line + "}";
		// Marks the clicked tab active, shows the requested pane, marks every other tab disabled
		// and hides every other pane in the same container; returning false stops the "#" link
		// from navigating.
		tabbedCode = tabbedCode + Paths.line + "function showPane(paneId, activeTab) {";
		tabbedCode = tabbedCode + Paths.line + "for (var con in panes) {";
		tabbedCode = tabbedCode + Paths.line + "activeTab.blur();";
		tabbedCode = tabbedCode + Paths.line + "activeTab.className = \"tab-active\";";
		tabbedCode = tabbedCode + Paths.line + "if (panes[con][paneId] != null) { ";
		tabbedCode = tabbedCode + Paths.line + "var pane = document.getElementById(paneId);";
		tabbedCode = tabbedCode + Paths.line + "pane.style.display = \"block\";";
		tabbedCode = tabbedCode + Paths.line + "var container = document.getElementById(con);";
		tabbedCode = tabbedCode + Paths.line + "var tabs = container.getElementsByTagName(\"ul\")[0];";
		tabbedCode = tabbedCode + Paths.line + "var tabList = tabs.getElementsByTagName(\"a\")";
		tabbedCode = tabbedCode + Paths.line + "for (var i=0; i<tabList.length; i++ ) {";
		tabbedCode = tabbedCode + Paths.line + "var tab = tabList[i];";
		tabbedCode = tabbedCode + Paths.line + "if (tab != activeTab) tab.className = \"tab-disabled\";";
		tabbedCode = tabbedCode + Paths.line + "}";
		tabbedCode = tabbedCode + Paths.line + "for (var i in panes[con]) {";
		tabbedCode = tabbedCode + Paths.line + "var pane = panes[con][i];";
		tabbedCode = tabbedCode + Paths.line + "if (pane == undefined) continue;";
		tabbedCode = tabbedCode + Paths.line + "if (pane.id == paneId) continue;";
		tabbedCode = tabbedCode + Paths.line + "pane.style.display = \"none\"";
		tabbedCode = tabbedCode + Paths.line + "}";
		tabbedCode = tabbedCode + Paths.line + "}";
		tabbedCode = tabbedCode + Paths.line + "}";
		tabbedCode = tabbedCode + Paths.line + "return false; ";
		tabbedCode = tabbedCode + Paths.line + "}";
		tabbedCode = tabbedCode + Paths.line + "</script>";
		
		return tabbedCode;		
	}	
	
	// gets output from incoming http message
	private String getOutput (String msg)
	{		
		// Keywords are matched as substrings anywhere in the query, so the first one found in this
		// order wins; a parameter value that contains an earlier keyword also selects that
		// command. Unknown commands leave output empty, so only the page itself is returned.
		String output = "";
		
		// parse and run all http commands here
		if (msg.indexOf("engineinfo") > -1)
			output = engineInfo(msg);
		else if (msg.indexOf("restartengine") > -1)
			output = restartEngine();
		else if (msg.indexOf("runtask") > -1)
			output = runTask(msg);
		else if (msg.indexOf("edittask") > -1)
			output = editTask(msg);
		else if (msg.indexOf("stoptask") > -1)
			output = stopTask(msg);
		else if (msg.indexOf("suspendschedule") > -1)
			output = suspendSchedule(msg);
		else if (msg.indexOf("resumeschedule") > -1)
			output = resumeSchedule(msg);
		else if (msg.indexOf("editschedule") > -1)
			output = editSchedule(msg);
		else if (msg.indexOf("scheduleall") > -1)
			output = scheduleAll();	
		else if (msg.indexOf("suspendall") > -1)
			output = suspendAll();	
		else if (msg.indexOf("activitylog") > -1)
			output = outputLog(Log.act);
		else if (msg.indexOf("outputlog") > -1)
			output = outputLog(Log.out);	
		else if (msg.indexOf("debuglog") > -1)
			output = outputLog(Log.debug);	
		else if (msg.indexOf("tasklog") > -1)
			output = taskLog(msg);	
		else if (msg.indexOf("uservariables") > -1)
			output = userVariables(msg);	
		else if (msg.indexOf("taskvariables") > -1)
			output = taskVariables(msg);	
		
		return output;
	}

	private String stopTask(String msg) {
		// For "prog?command=stoptask&tasktitle=backup" the tokens are prog, command, stoptask,
		// tasktitle, backup, so the token after "tasktitle" is the title.
		StringTokenizer st = new StringTokenizer(msg, "?&=");
		String taskTitle = "";
		// Keeps the last tasktitle value found; with none, the title stays empty and is passed on
		// as is.
		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals("tasktitle"))
				taskTitle = st.nextToken();
		}

		Vector<?> taskStoppers = TaskStopper.getTaskStoppers(taskTitle);
		if (taskStoppers.size() == 0)
			return "This task type is not supported by the TaskStopper Module";
		else
		{
			// Every stopper returned for the title is asked to stop, not only the first.
			for (int i = 0; i < taskStoppers.size(); i++)
			{
				TaskStopper ts = (TaskStopper)taskStoppers.get(i);
				ts.stopTask();
			}

			return "TaskStopper module requested to stop task: " + taskTitle;
		}		
	}

	private String restartEngine() {
		ShutdownEngine.restartEngine();
		return "<br> Engine requested to be restarted.  Please check activity log <br>";
	}

	private String suspendAll() {
		Schedule.cancelAll();
		return "<br> All schedules suspended <br>";
	}

	private String scheduleAll() {
		Schedule.scheduleAll();
		return "<br> All schedules resumed <br>";
	}

	private String editTask(String msg) 
	{
		return null;
	}

	private String editSchedule(String msg) 
	{
		return null;
	}

	private String resumeSchedule(String msg) 
	{
		// Only the first scheduletitle parameter is used; its value is turned into a schedule file
		// path by ReadData before the schedule is created again.
		StringTokenizer st = new StringTokenizer(msg, "?&=");		

		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals("scheduletitle"))
			{
				String taskTitle = st.nextToken();
				String schedulePath = ReadData.getScheduleFilepath(taskTitle);
				Schedule.createSchedule(schedulePath);
				return "<br> Schedule resumed <br>";
			}
		}
		// The echoed request is HTML-escaped because it is placed straight into the reply page.
		return "Unparseable message : " + escapeHtml(msg);
	}
	
	private String suspendSchedule(String msg) {
		
		// Mirrors resumeSchedule: the first scheduletitle value is mapped to its file path and
		// that schedule is cancelled.
		StringTokenizer st = new StringTokenizer(msg, "?&=");		

		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals("scheduletitle"))
			{
				String taskTitle = st.nextToken();
				String schedulePath = ReadData.getScheduleFilepath(taskTitle);
				Schedule.cancelSchedule(schedulePath);
				return "<br> Schedule suspended <br>";
			}
		}
		
		return "Unparseable message : " + escapeHtml(msg);
	}
	
	private String userVariables (String msg)
	{
		String output = "";
		try
		{	
			// Load variables	
			Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
			// createNewFile serves as the existence test: false means the file already existed and
			// its entries are listed one per line; true means an empty file has just been created
			// and the reply says none was found.
			if (!new File(Paths.USER_VARIABLES_FILEPATH).createNewFile())
			{
				props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
				
				Enumeration<?> enumer = props.propertyNames();

				while (enumer.hasMoreElements())
				{
					String key = (String) enumer.nextElement();
					String value = props.getProperty(key);

					output += "<br>" + key + "=" + value;
				}
			}
			else
				output = "No User Variables file found";
		}
		catch (Exception e)
		{
			Log.debug(e);
		}

		return output;
	}
	
	private String taskVariables (String msg)
	{
		String output = "";
		StringTokenizer st = new StringTokenizer(msg, "?&=");
		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals("tasktitle"))
			{
				String taskTitle = st.nextToken();
				String filepath = Paths.VARIABLES_FOLDER + File.separator + taskTitle;
				// The title is joined onto the variables folder and must resolve inside it; for
				// example a title of ".." resolves outside the folder and gets the not-found reply
				// without touching the file system further.
				if (!isInsideFolder(new File(Paths.VARIABLES_FOLDER + File.separator + "."), new File(filepath)))
					return "No User Variables file found";
				
				// load the task's variables
				Properties props = UtilityMethods.loadProperties(filepath, null);
				
				try 
				{
					// Same existence test as userVariables: an absent file is created empty and
					// reported as not found, an existing one is listed as key=value lines.
					if (!new File(filepath).createNewFile())
					{
						props = UtilityMethods.loadProperties(filepath, null);

						Enumeration<?> enumer = props.propertyNames();

						while (enumer.hasMoreElements())
						{
							String key = (String) enumer.nextElement();
							String value = props.getProperty(key);

							output += "<br>" + key + "=" + value;
						}
					}
					else
						output = "No User Variables file found";
				} 
				catch (IOException e) 
				{
					// An IOException from creating the file is returned as the reply text instead
					// of the listing.
					return e.getMessage();
				}	
				
				return output;
			}			
		}
		
		return "Unparseable message : " + msg;
	}

	private String runTask(String msg) 
	{
		StringTokenizer st = new StringTokenizer(msg, "?&=");		

		while (st.hasMoreTokens())
		{
			// Starts the first task named by a tasktitle parameter; the reply only asks the user
			// to check the logs and says nothing of the task's outcome.
			if (st.nextToken().equals("tasktitle"))
			{
				String taskTitle = st.nextToken();
				(new RunTask()).runTaskNoWait(taskTitle);
				return "Engine has been requested to run task. please check logs";
			}
		}

		return "Unparseable message : " + escapeHtml(msg);
	}

	private String engineInfo (String msg)
	{
		// Builds the reply from engine and JVM values alone; the request text is not used.
		String info = "<p> Engine program = " + Programs.getProgram() + "</p>" + 
		"<p> Engine Version = " + Engine.getVersion() + "</p>" +
		"<p> Working Directory = " + Paths.MAIN_FOLDER + "</p>" +
		"<p> User account = " + System.getProperty("user.name") + "</p>" +
		"<p> Engine Instance = " + Integer.toString(Engine.getInstance()) + "</p>";

		return info;
	}

	private String taskLog(String msg)
	{
		StringTokenizer st = new StringTokenizer(msg, "?&=");

		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals("tasktitle"))
			{
				// The title is trimmed and used as a file name under the task logs folder; the log
				// is only read when it resolves inside that folder and exists.
				String tasktitle = st.nextToken().trim();

				File log = new File (Paths.TASKLOGS_FOLDER, tasktitle);
				if (isInsideFolder(new File(Paths.TASKLOGS_FOLDER, "."), log) && log.exists())
					return outputLog(log);
				else
					return "Log file does not exist";
			}
		}

		return "Unparseable message : " + msg;
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
	 * separator is appended so a base of "/logs" does not accept "/logs2/x", and the base folder
	 * itself does not count as inside, so a title of "." is refused.
	 */
	private static boolean isInsideFolder (File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			Log.debug(e);
			return false;
		}
	}

	/**
	 * Accepts "pwd=" plus the password only as a whole parameter: the match must follow "?" or "&"
	 * and end at "?", "&" or the end of the message. With password "ab", "x?pwd=ab" and
	 * "a&pwd=ab?c" pass, while "x?pwd=abc" and "xpwd=ab" fail; later matches are tried when an
	 * earlier one is rejected.
	 */
	private static boolean hasPasswordParam (String msg, String pwd)
	{
		String param = "pwd=" + pwd;
		int i = msg.indexOf(param);
		while (i > -1)
		{
			int end = i + param.length();
			if (i > 0 && "?&".indexOf(msg.charAt(i - 1)) > -1 && (end == msg.length() || "?&".indexOf(msg.charAt(end)) > -1))
				return true;
			i = msg.indexOf(param, i + 1);
		}
		return false;
	}

	private static String escapeHtml (String s)
	{
		// "&" is replaced first so the entities added by later replacements are not escaped again;
		// for example "<a>" becomes "&lt;a&gt;", whereas replacing "&" last would turn it into
		// "&amp;lt;a&amp;gt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private String outputLog (File log)
	{
		String output = "";
		String line = "";		
		try 
		{	
			// Each line read is prefixed with "<br>", so an empty file yields an empty string.
			BufferedReader br = new BufferedReader(new FileReader(log.getPath()));			

			while ((line=br.readLine())!= null)
				output += "<br>" + line;

			br.close();
		}
		catch(Exception e) 
		{
			Log.debug(e);
			// On failure the exception message is appended after any lines already read, so a
			// partial log can be followed by the error text.
			output += e.getMessage();
		}

		return output;
	}

	private String getEngineCode ()
	{		
		// Each form submits a hidden command value that must match a keyword checked in getOutput,
		// here engineinfo and restartengine.
		String engineCode = "<FORM method=GET action=" + getFormURL() + ">";
		engineCode += "<INPUT TYPE=SUBMIT VALUE=\"Engine Information\">";
		engineCode += "<INPUT TYPE=HIDDEN name=command value=engineinfo>";
		engineCode += "</FORM>";
		engineCode += "<FORM method=GET action=" + getFormURL() + ">";
		engineCode += "<INPUT TYPE=SUBMIT VALUE=\"Restart Engine\">";
		engineCode += "<INPUT TYPE=HIDDEN name=command value=restartengine>";		
		engineCode += "</FORM>";
		engineCode += "<br>Refresh browser about 30 seconds after Restart Engine Command";
		
		return engineCode;
	}

	private String getTaskCode ()
	{
		// The tasktitle text field supplies the parameter that runTask and stopTask read from the
		// query.
		String taskCode = "<FORM method=GET action=" + getFormURL() + ">";
		taskCode += "<INPUT TYPE=SUBMIT VALUE=\"Run Task\">";
		taskCode += "<INPUT TYPE=HIDDEN name=command value=runtask>";
		taskCode += "<INPUT TYPE=TEXT name=tasktitle VALUE=\"Enter task title\">";
		taskCode += "</FORM>";
		
		taskCode += "<FORM method=GET action=" + getFormURL() + ">";
		taskCode += "<INPUT TYPE=SUBMIT VALUE=\"Stop Task\">";
		taskCode += "<INPUT TYPE=HIDDEN name=command value=stoptask>";
		taskCode += "<INPUT TYPE=TEXT name=tasktitle VALUE=\"Enter task title\">";
		taskCode += "</FORM>";

		return taskCode;
	}		

	private String getScheduleCode ()
	{
		// The suspend and resume forms send scheduletitle for suspendSchedule and resumeSchedule;
		// the two forms without a title field trigger scheduleAll and suspendAll.
		String taskCode = "<FORM method=GET action=" + getFormURL() + ">";
		taskCode += "<INPUT TYPE=SUBMIT VALUE=\"Suspend Schedule\">";
		taskCode += "<INPUT TYPE=HIDDEN name=command value=suspendschedule>";
		taskCode += "<INPUT TYPE=TEXT name=scheduletitle VALUE=\"Enter schedule title\">";
		taskCode += "</FORM>";
		
		taskCode += "<FORM method=GET action=" + getFormURL() + ">";
		taskCode += "<INPUT TYPE=SUBMIT VALUE=\"Resume Schedule\">";
		taskCode += "<INPUT TYPE=HIDDEN name=command value=resumeschedule>";
		taskCode += "<INPUT TYPE=TEXT name=scheduletitle VALUE=\"Enter schedule title\">";
		taskCode += "</FORM>";
		
		taskCode += "<FORM method=GET action=" + getFormURL() + ">";
		taskCode += "<INPUT TYPE=SUBMIT VALUE=\"Schedule All\">";
		taskCode += "<INPUT TYPE=HIDDEN name=command value=scheduleall>";
		taskCode += "</FORM>";
		
		taskCode += "<FORM method=GET action=" + getFormURL() + ">";
		taskCode += "<INPUT TYPE=SUBMIT VALUE=\"Suspend All\">";
		taskCode += "<INPUT TYPE=HIDDEN name=command value=suspendall>";
		taskCode += "</FORM>";
		
		return taskCode;
	}
	
	private String getLogButtonsCode ()
	{
		// Three forms name a fixed log through their command; the task log form adds a tasktitle
		// field that taskLog resolves under the task logs folder.
		String logButtonsCode = "<FORM method=GET action=" + getFormURL() + ">";
		logButtonsCode += "<INPUT TYPE=SUBMIT VALUE=\"Activity Log\">";
		logButtonsCode += "<INPUT TYPE=HIDDEN name=command value=activitylog>";
		logButtonsCode += "</FORM>";
		logButtonsCode += "<FORM method=GET action=" + getFormURL() + ">";
		logButtonsCode += "<INPUT TYPE=SUBMIT VALUE=\"Output Log\">";
		logButtonsCode += "<INPUT TYPE=HIDDEN name=command value=outputlog>";
		logButtonsCode += "</FORM>";
		logButtonsCode += "<FORM method=GET action=" + getFormURL() + ">";
		logButtonsCode += "<INPUT TYPE=SUBMIT VALUE=\"Debug Log\">";
		logButtonsCode += "<INPUT TYPE=HIDDEN name=command value=debuglog>";
		logButtonsCode += "</FORM>";
		logButtonsCode += "<FORM method=GET action=" + getFormURL() + ">";
		logButtonsCode += "<INPUT TYPE=SUBMIT VALUE=\"Task Log\">";
		logButtonsCode += "<INPUT TYPE=HIDDEN name=command value=tasklog>";
		logButtonsCode += "<INPUT TYPE=TEXT name=tasktitle VALUE=\"Enter task title\">";
		logButtonsCode += "</FORM>";
		return logButtonsCode;
	}
	
	private String getVariableButtonsCode ()
	{
		// Sends uservariables or taskvariables; only the latter carries a tasktitle, which
		// taskVariables uses as a file name in the variables folder.
		String logButtonsCode = "<FORM method=GET action=" + getFormURL() + ">";
		logButtonsCode += "<INPUT TYPE=SUBMIT VALUE=\"User Variables\">";
		logButtonsCode += "<INPUT TYPE=HIDDEN name=command value=uservariables>";
		logButtonsCode += "</FORM>";
		logButtonsCode += "<FORM method=GET action=" + getFormURL() + ">";
		logButtonsCode += "<INPUT TYPE=SUBMIT VALUE=\"Task Variables\">";
		logButtonsCode += "<INPUT TYPE=HIDDEN name=command value=taskvariables>";
		logButtonsCode += "<INPUT TYPE=TEXT name=tasktitle VALUE=\"Enter task title\">";
		logButtonsCode += "</FORM>";
		return logButtonsCode;
	}

	private String getSchedulelistCode ()
	{
		String schedulelistCode = "<p><bold>SCHEDULE LIST: </bold>";

		Vector<?> v = ReadData.getScheduleFiles();

		for (int i = 0; i < v.size(); i++)
		{
			File f = (File) v.get(i);
			// Each name is followed by " , ", so two files a and b render as "a , b , " with a
			// trailing separator.
			schedulelistCode += f.getName() + " , ";
		}

		schedulelistCode += "</p>";

		return schedulelistCode;
	}

	private String getTasklistCode ()
	{
		String tasklistCode = "<p><bold>Task LIST: </bold>";

		Vector<?> v = ReadData.getTaskFiles();

		for (int i = 0; i < v.size(); i++)
		{
			File f = (File) v.get(i);
			tasklistCode += f.getName() + " , ";
		}

		tasklistCode += "</p>";

		tasklistCode += "<p><bold>Currently running tasks: </bold>";
		Vector<?> running = Task.getTasksRunning();
		String runningTasks = "";
		// Running tasks are joined with "," and no trailing separator: two tasks x and y give
		// "x,y", and none gives an empty paragraph.
		for (int i = 0; i < running.size(); i++)
		{
			if (runningTasks.length() == 0)
				runningTasks = running.get(i).toString();
			else
				runningTasks += "," + running.get(i).toString();
		}
		tasklistCode += runningTasks;
		tasklistCode += "</p>";

		return tasklistCode;
	}

	private String trimHttpMsg (String msg)
	{
		//decode url
		try 
		{
			// Decoding happens before any parsing, so an encoded "&", "=" or "?" inside a value
			// becomes a real separator for the tokenizers in the command handlers.
			msg = URLDecoder.decode(msg, "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			Log.debug(e);
		}
		
		// For "GET /prog?command=runtask&tasktitle=a HTTP/1.1" the text between "GET /" and "HTTP"
		// is kept and trimmed, giving "prog?command=runtask&tasktitle=a". If neither spelling of
		// "get /" is found, start becomes 4.
		int start = msg.indexOf("GET /");
		// since get could be either upper or lower case, test for lower case if upper not found
		if (start == -1)
		{
			start = msg.toLowerCase().indexOf("get /");
		}
		start += 5;
		int end = msg.indexOf("HTTP"); 
		// since http could be either upper or lower case, test for lower case if upper not found
		if (end == -1)
		{
			end = msg.toLowerCase().indexOf("http");
		}
		msg = msg.substring(start, end);
		msg = msg.trim();
		
		return msg;
	}
	
	/**
	 * Returns whether the Web Interface uses a password
	 */
	public static String getUsingPassword()	
	{
		// Reread from disk on every call, so edits to the settings file take effect on the next
		// request; callers compare the result to "true".
		Properties props = UtilityMethods.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null)
			return "false";
		else
			return props.getProperty(usePasswordKey, "false");
	}
	
	/**
	 * Returns Web Interface Password
	 */
	public static String getPassword ()
	{
		// The stored value is passed through PasswordEncDec.decodePassword before use; with no
		// settings file an empty string is returned.
		Properties props = UtilityMethods.loadProperties(Paths.WEB_INTERFACE_SETTINGS_FILEPATH);
		if (props == null)
			return "";
		else
			return PasswordEncDec.decodePassword(props.getProperty(passwordKey, ""));		
	}
}
