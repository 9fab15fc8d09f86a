/*
 * Runs an email-sending task on its own thread, driven by a positional string array. run passes
 * the array to emailTask, which sets the task header and log file, then calls loadTaskData to fill
 * the instance fields from the array and from the named email server profile. emailTask then
 * passes those fields to EmailCode and stores its result in exitCode. The static helpers
 * getAttachments, getSubAttachments and parseMessageFile turn the attachment spec and a
 * message-file reference into file paths and text, logging problems to the task log instead of
 * throwing.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class EmailTask extends Thread
{
	int numRecipients;
	File taskLogFile;
	String recipients;
	String append;
	String sender;
	String authenticateType = "none";
	String host;
	String popHost;
	String port;
	String header;
	String headers;
	String username;
	String password;
	String subject;
	String senderEmail;
	String message;
	String encoding = "";
	ArrayList<String> recipient;
	/**
	 * Runs parallel to recipient: entry i holds the type prefix with its colon, such as "To:", for
	 * address i.
	 */
	ArrayList<String> recipientType;
	ArrayList<String> attachments;
	String[] par;
	boolean htmlMessage = false;

	/**
	 * Public so callers can read the outcome after the thread ends: 0 on success, 100 when loading
	 * the task data fails, 1 on an unexpected exception, and otherwise EmailCode's result.
	 */
	public int exitCode = 0;

	/**
	 * run discards emailTask's return value, so the result is available only through exitCode.
	 */
	public void run()
	{ // overides Thread's method
		emailTask(par);
	}

	public EmailTask(String[] par)
	{
		this.par = par;
	}

	int emailTask(String[] par)
	{
		try
		{
			exitCode = 0;
			// This default is overwritten by par[6] once loadTaskData gets that far.
			append = Messages.getString("AppendFilenameCode.APPEND_NONE");
			String taskType = Messages.getString("TaskTypes.EMAIL");
			String taskTitle = par[0];

			// header and taskLogFile must be set before loadTaskData runs, because its error paths
			// prefix messages with header and write them to taskLogFile.
			header = taskType + " - " + taskTitle + " - ";
			taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			// load the task data into variables
			if ( (exitCode = loadTaskData(par)) == 100)
			{ // loading the data failed
				// Only the value 100 stops here; on success loadTaskData returns 0.
				return exitCode;
			}

			EmailCode ec = new EmailCode();
			exitCode = ec.emailCode(recipient, recipientType, subject, message, attachments, append, headers, host, port, authenticateType, popHost, sender, senderEmail, username, password, encoding, this.htmlMessage, taskLogFile);

			if ( exitCode == 0 )
			{
				String sm_Message = header + Messages.getString("EmailTask.finSendMsg");
				Log.log(Log.out, sm_Message);
				Log.log(taskLogFile, sm_Message);
			} // if
		}
		catch (Exception mex)
		{
			Log.debug(mex);
			String error = this.header + mex.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			exitCode = 1;
			return 1;
		}

		return exitCode;
	} // emailTask

	/****************************************************************
	 * Loads the par array data into local variables.
	 *@param par	Object array that contain the data to be loaded.
	 *@return		100 on failure, 0 on success.
	 *************************************************************/

	int loadTaskData(String[] par)
	{
		try
		{
			// par must hold at least nine entries: 0 title, 1 recipients, 2 subject, 3 attachment
			// spec, 4 message, 5 server profile name, 6 append mode, 7 headers, 8 "true" for an
			// HTML body. A shorter array throws, and the catch returns 100.
			recipients = par[1];
		  	subject = GetVariables.parseVariables(par[2]);
		  	String attach = GetVariables.parseVariables(par[3]);
		  	attachments = this.getAttachments(attach, this.taskLogFile);
		  	message = GetVariables.parseVariables(par[4]);
		  	String profile = par[5];
		  	append = par[6];
		  	headers = par[7];
		  	String htmlMessageS = par[8];
		  	if ( htmlMessageS.equals("true"))
		  		this.htmlMessage= true;

		    String lineSep = Paths.line;
		    // Literal *EOL* markers in the message become the platform line separator, so a
		    // single-line setting can hold a multi-line body.
		    message = UtilityMethods.replaceString(message, "*EOL*", lineSep);

		    // A message beginning with $$$ names a file whose contents replace the message text.
		    if ( message.startsWith("$$$") )
				message = this.parseMessageFile(message, taskLogFile);

		    Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
		    // A blank host ends the load with 100 before any other server setting is read.
		    this.host = EmailCode.getProfileParameter(profile, "_host");
		    if (host.length() == 0)
		    {
		    	String error = "Email server profile not found or host field not set for profile: " + profile;
		    	Log.log(Log.out, error);
				Log.log(taskLogFile, error);
				exitCode = 100;
				return exitCode;
		    }
		    this.port = EmailCode.getProfileParameter(profile, "_port");
		    // The sender name and address are read directly from the properties file, while the
		    // other server settings go through EmailCode.getProfileParameter.
		    this.sender = props.getProperty(profile + "_senderName");
		    this.senderEmail = props.getProperty(profile + "_senderEmail");
		    this.authenticateType = EmailCode.getProfileParameter(profile, "_authenticateType");
		    this.encoding = EmailCode.getProfileParameter(profile, "_encoding");
		    this.username = EmailCode.getProfileParameter(profile, "_username");
		    this.password = EmailCode.getProfileParameter(profile, "_password");
		    if ( this.password.startsWith("***") )
				this.password = PasswordEncDec.decodePassword(this.password);
	  		this.popHost = EmailCode.getProfileParameter(profile, "_popHostName");

			// Each comma-separated entry must be type:address; for example "To: addr1" gives type
			// "To:" and address "addr1". An entry without a colon has no second token, so it
			// throws and the whole load returns 100.
			StringTokenizer st1 = new StringTokenizer(this.recipients, ",");
			this.numRecipients = st1.countTokens();

			this.recipient = new ArrayList<String>();
			this.recipientType = new ArrayList<String>();

	    	for(int i = 0; i < this.numRecipients; i++)
	    	{
	    		String temp = st1.nextToken();
	    		StringTokenizer st3 = new StringTokenizer(temp, ":");
	    		this.recipientType.add(st3.nextToken().trim() + ":");
	    		this.recipient.add(st3.nextToken().trim());
	    	}

		}
		catch (Exception e)
		{
			Log.debug(e);
			String error = this.header + e.getLocalizedMessage();
			this.exitCode = 100;
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
			return this.exitCode;
		}
		return 0;
	}

    /****************************************************************
	 * Extracts the attachments files from the string.
	 *@param input	String containing the attachment files.
	 *@return		array list containing the attachment files.
	 *************************************************************/

    public static ArrayList<String> getAttachments(String input, File taskLogFile)
    {
	    ArrayList<String> attachments = new ArrayList<String>();
	    try
	    {
			// An input of zero or one character yields an empty list.
			if ( input.length() > 1 )
			{
				// remove comma from the end
				if ( input.endsWith(",") )
					input = input.substring(0, input.length() - 1);

				// A spec starting with [DIR] names one folder plus a filter and is expanded into
				// that folder's files; anything else is treated as a comma-separated list of
				// paths, each trimmed.
				if ( input.startsWith("[DIR]") )
				{ // then extract the subattachments
					ArrayList<String> filepaths = EmailTask.getSubAttachments(input, taskLogFile);
					for(int i = 0; i<filepaths.size(); i++)
					{
						attachments.add(filepaths.get(i).toString());
					} // for i
				} // if
				else
				{ // just extract the paths from the list
					StringTokenizer st2 = new StringTokenizer(input, ",");
					while(st2.hasMoreTokens())
					{
						String path = st2.nextToken().trim();
						attachments.add(path);
					}
				} // else

			} // if

	    }
	    catch(Exception e)
	    {

			// On an exception the paths gathered so far are still returned.
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);

		}

		return attachments;
    } // getAttachments

    /****************************************************************
	 * Returns all the subattachments of a given directory optionally if given a filter
	 *@param input - String containing the [DIR] and [FILE] specifications.
	 *@return array list containing the files in the directory.
	 *************************************************************/

    static ArrayList<String> getSubAttachments(String input, File taskLogFile)
    {
    	ArrayList<String> filepaths = new ArrayList<String>();
    	try
    	{
    		// extract the dir and filter
    		String dir = input.substring(5, input.indexOf("[FILE]"));
    		// The offsets skip the tags, since [DIR] is 5 characters and [FILE] is 6, so
    		// "[DIR]/data/out[FILE]*.csv" gives folder "/data/out" and filter "*.csv". Without
    		// [FILE], indexOf returns -1, substring throws, and an empty list is returned.
    		String filter = input.substring(input.indexOf("[FILE]") + 6);
    		File f = new File(dir.trim());
    		// listFiles returns null when the folder does not exist or is not a directory; the
    		// loop then throws, and the catch returns the list as collected so far, which is
    		// empty.
    		File[] files = f.listFiles();
    		for(int i = 0; i<files.length; i++)
    		{
    			// Only plain files whose names pass FilenameFilter.accept are kept; subfolders are
    			// not searched.
    			if ( files[i].isFile() &&  FilenameFilter.accept(files[i].getName(), filter.trim()) )
    				filepaths.add(files[i].getPath());
    		}
		} // try
		catch(Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
		return filepaths;
    } // getSubAttachments

    /****************************************************************
	 * Extracts email message from a file.
	 *@param path - string containing a three-character prefix followed by the message file path.
	 *@return The email message.
	 *************************************************************/

    public static String parseMessageFile(String path, File taskLogFile)
    {
    	String messageBody = "";

    	try
    	{
    		path = path.trim();
			// substring(3) drops the three-character $$$ prefix left at the front after trimming.
			String messageFile = path.substring(3);
			String line = "";
			File f = new File(messageFile);

			// When the path is not an existing file, the error text itself is returned and becomes
			// the email body.
			if ( !f.isFile() )
			{
				String err = Messages.getString("EmailTask.invFileErrMsg") + messageFile;
				Log.log(Log.out, err);
				Log.log(taskLogFile, err);
				return err;
			}

			BufferedReader br = new BufferedReader(new FileReader(messageFile));
		    while ( (line = br.readLine()) != null )
		    {
		    	// Each line gets Paths.line appended, so the body ends with a trailing separator,
		    	// and an empty file gives an empty string.
		    	messageBody = messageBody + line + Paths.line;
		    }

            br.close();
            String msg = Messages.getString("EmailTask.addBodyMsg") + messageFile;
            Log.log(Log.out, msg);
            Log.log(taskLogFile, msg);
		}
		catch(Exception e)
		{
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			Log.log(taskLogFile, error);
		}
		return messageBody;
    } // parseMessageFile

}
