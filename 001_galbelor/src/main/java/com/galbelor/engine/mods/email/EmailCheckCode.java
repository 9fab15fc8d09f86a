/*
 * Connects to a POP or IMAP mailbox through JavaMail, picks messages by sender, subject or sent
 * date, and saves each chosen message's headers, text and attachments to files. The connection
 * details, the open Store and Folder, the nesting level and the last error text are all static
 * fields, so every caller shares one connection state. A caller first creates an instance to set
 * the credentials. It then calls connectToStore, getStore, getFolder, getAllMessages,
 * getConditionMessages for each condition, messagesToDownload and downloadMessage, in that order.
 * Failures are logged and reported through outputMessage and a false, null, zero or empty return
 * rather than thrown.
 */
package com.galbelor.engine.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

public class EmailCheckCode 
{

	/**
	 * Condition keys: SENDER, SUBJECT and DATE choose the message field in getConditionMessages,
	 * while the NEWER_ and OLDER_ keys are date criteria read by doDateComparison.
	 */
	public static final String SENDER = "EmailCheckCode.SENDER";
	public static final String SUBJECT = "EmailCheckCode.SUBJECT";
	public static final String DATE = "EmailCheckCode.DATE";
	public static final String NEWER_DAY = "EmailCheckCode.NEWER_DAY";
	public static final String OLDER_DAY = "EmailCheckCode.OLDER_DAY";
	public static final String NEWER_HR = "EmailCheckCode.NEWER_HR";
	public static final String OLDER_HR = "EmailCheckCode.OLDER_HR";
	public static final String NEWER_MIN = "EmailCheckCode.NEWER_MIN";
	public static final String OLDER_MIN = "EmailCheckCode.OLDER_MIN";

	
//	 ** pop server authentication **
	static String protocol=null,host=null,port=null,user=null,password=null;

    // folder
    static String mbox = "INBOX";
    
	static String url = null;
	static boolean verbose = false;
	/**
	 * Passed to session.setDebug in connectToStore.
	 */
	static boolean debug = false;
	/**
	 * When true, dumpPart reads no content from leaf parts that are not attachments, so those
	 * parts add only blank separator lines to the file.
	 */
	static boolean showStructure = false;
	
	static Store store = null;
	static Folder folder = null;
	/**
	 * MIME nesting depth during dumpPart, raised before each recursive descent into a multipart or
	 * nested message and lowered after it.
	 */
	static int level = 0;
	
	/**
	 * Text of the most recent exception; callers read it after a failed call to log the reason. It
	 * is not cleared on success, so it can still hold an earlier error.
	 */
	static String outputMessage = "";

	/**
	 * Stores the connection details in the static fields that connectToStore reads; the instance
	 * itself carries no state. The port stays a string until connectToStore parses it.
	 */
	EmailCheckCode(String prot, String hst, String prt, String usr, String pass)
	{
		protocol = prot;
		host = hst;
		port = prt;
		user = usr;
		password = pass;
	}

	// logic to connect to an IMAP or a POP mail server
	public static boolean connectToStore() 
	{
		try
		{
			// Uses the JVM system properties and the shared default Session, so any mail.* system
			// properties set elsewhere in the process apply here too.
			Properties props = System.getProperties();
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(debug);
			store = session.getStore(protocol);
			// A non-numeric port throws NumberFormatException, which this catch does not handle,
			// so it propagates to the caller; EmailCheckTask.getMessages turns it into exit code
			// 1.
			store.connect(host,Integer.parseInt(port), user, password);
			return store.isConnected();
		}
		catch (MessagingException e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return false;
		}
	}

	public static Store getStore()
	{
		return store;
	}
	
	public static Folder getFolder(Store store)
	{
		try
		{
			// Open mailbox
			folder = store.getDefaultFolder();
			// Resolves the folder named by mbox under the store root. It is opened READ_WRITE so
			// that messages flagged DELETED can be expunged when the folder is closed.
			folder = folder.getFolder(mbox);
			folder.open(Folder.READ_WRITE);
			return folder;
		}
		catch (MessagingException e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return null;
		}
	}

	public static int getMessageCount(Folder folder)
	{
		try
		{
			return folder.getMessageCount();
		}
		catch (MessagingException e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			// Zero is also the error value, so to callers a failed count looks like an empty
			// folder.
			return 0;
	    }
	}

	public static int getNewMessageCount(Folder folder)
	{
		try
		{
			return folder.getNewMessageCount();
		}
		catch (MessagingException e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return 0;
	    }
	}

	public static Message[] getAllMessages(Folder folder)
	{
		try
		{
			// Attributes & Flags for all messages ..
			Message[] msgs = folder.getMessages();
			
			// Use a suitable FetchProfile
			FetchProfile fp = new FetchProfile();
			// Prefetches envelope fields, flags and the X-Mailer header in one batch, so the later
			// getFrom, getSubject and getSentDate calls need not fetch each message separately.
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(FetchProfile.Item.FLAGS);
			fp.add("X-Mailer");
			folder.fetch(msgs, fp);
			return msgs;
		}
		catch (MessagingException e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return null;
	    }
	}
		
	/**
	 * Returns the indexes into msgs, as decimal strings, of messages whose chosen field (parm)
	 * meets criteria against value. A parm other than the three keys gives an empty list. An
	 * exception stops the scan, and the matches found so far are returned.
	 */
	public static ArrayList getConditionMessages (Message[] msgs, String parm, String value, String criteria)
	{
		ArrayList msgList = new ArrayList();
		try
		{
			if (parm.equals(SENDER)){
				for (int i = 0; i < msgs.length; i++){
					Address[] a;                
					if ((a= msgs[i].getFrom()) != null){
						for (int j = 0; j < a.length; j++){
							// Each matching From address adds the index again, so a message with
							// two matching senders appears twice, e.g. ["4","4"].
							String valueFound = a[j].toString();
							if (doStringComparison(valueFound, value, criteria)){
								msgList.add(Integer.toString(i));
							}
						}
					}
				}
			}
			
			if (parm.equals(SUBJECT)){
				for (int i = 0; i < msgs.length; i++){
					String valueFound;                
					if ((valueFound= msgs[i].getSubject()) != null){
						if (doStringComparison(valueFound, value, criteria)){
							msgList.add(Integer.toString(i));
						}
					}
				}
			}

			if (parm.equals(DATE)){
				for (int i = 0; i < msgs.length; i++){
					Date valueFound;                
					// Messages without a sent date are skipped rather than matched.
					if ((valueFound= msgs[i].getSentDate()) != null){
						if (doDateComparison(valueFound, value, criteria)){
							msgList.add(Integer.toString(i));
						}
					}
				}
			}
		}
		catch (MessagingException me)
		{
			Log.debug(me);
			outputMessage = me.getMessage();
		}
		catch (Exception e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
		}
		
		return msgList;
	}
	
	/**
	 * Compares crit with the literal names below or with the VariablesTask.REGEX constant; any
	 * other criterion yields false. All comparisons are case-sensitive.
	 */
	public static boolean doStringComparison(String valueFound, String valueEntered, String crit)
	{
		try 
		{
			if (crit.equals("VariablesTask.EQUALS"))
	        {
				if (valueFound.equals(valueEntered))
				{
				    return true;
				}
	        }
			if (crit.equals("VariablesTask.CONTAINS"))
	        {
				if (valueFound.indexOf(valueEntered) > -1)
				{
				    return true;
				}
	        }
			if (crit.equals("VariablesTask.STARTS_WITH"))
	        {
				if (valueFound.startsWith(valueEntered))
				{
				    return true;
				}
	        }
			if (crit.equals("VariablesTask.ENDS_WITH"))
	        {
				if (valueFound.endsWith(valueEntered))
				{
				    return true;
				}
	        }
			if (crit.equals(VariablesTask.REGEX))
			{
				// find() succeeds on a match anywhere in the text, e.g. pattern "invoice" matches
				// the subject "Re: invoice 12". An invalid pattern throws and is caught as false.
				Pattern pattern = Pattern.compile(valueEntered);
				Matcher matcher = pattern.matcher(valueFound);
				return matcher.find();
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return false;
		}
		return false;
	}

	/**
	 * Shifts the sent time forward by valueEntered units and compares it with now. NEWER_* is true
	 * when the message is younger than that span, OLDER_* when it is older. Example with "3" days:
	 * a message sent 2 days ago becomes 1 day ahead of now, so NEWER_DAY passes. One sent 5 days
	 * ago becomes 2 days ago, so NEWER_DAY fails and OLDER_DAY passes.
	 */
	public static boolean doDateComparison(Date valueFound, String valueEntered, String crit)
	{
		try
		{
	        // Both calendars use the default time zone; current is read once, at call time.
	        GregorianCalendar current = new GregorianCalendar();
	        GregorianCalendar sent = new GregorianCalendar();
	        sent.setTime(valueFound);

	        if (crit.equals(NEWER_DAY))
	        {
				sent.add(GregorianCalendar.DATE, Integer.parseInt(valueEntered));
				if (sent.after(current))
				{
				    return true;
				}
				else
				{
					return false;
				}
	        }

	        if (crit.equals(OLDER_DAY))
	        {
				sent.add(GregorianCalendar.DATE, Integer.parseInt(valueEntered));
				if (sent.before(current))
				{
				    return true;
				}
				else 
				{
					return false;
				}
	        }

	        if (crit.equals(NEWER_HR))
	        {
				// Although HOUR is the 12-hour field, add() carries into the day, so adding 30
				// moves the time by 30 hours.
				sent.add(GregorianCalendar.HOUR, Integer.parseInt(valueEntered));
				if (sent.after(current))
				{
				    return true;
				}
				else 
				{
					return false;
				}
	        }

	        if (crit.equals(OLDER_HR))
	        {
				sent.add(GregorianCalendar.HOUR, Integer.parseInt(valueEntered));
				if (sent.before(current))
				{
				    return true;
				}
			    else 
			    {
			    	return false;
			    }
	        }

	        if (crit.equals(NEWER_MIN))
	        {
				sent.add(GregorianCalendar.MINUTE, Integer.parseInt(valueEntered));
				if (sent.after(current))
				{
				    return true;
				}
			    else
			    {
			    	return false;
			    }
	        }

	        if (crit.equals(OLDER_MIN))
	        {
				sent.add(GregorianCalendar.MINUTE, Integer.parseInt(valueEntered));
				if (sent.before(current))
				{
				    return true;
				}
			    else 
			    {
			    	return false;
			    }
	        }
	        
			if (crit.equals(VariablesTask.REGEX)){
				// REGEX is matched against the date formatted in the default locale's medium
				// date-time style, so the pattern must fit that locale's format.
				DateFormat df = DateFormat.getDateTimeInstance();
				String dateString = df.format(valueFound);
				Pattern pattern = Pattern.compile(valueEntered);
				Matcher matcher = pattern.matcher(dateString);
				return matcher.find();
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return false;
		}
        return false;
	}
	
	/**
	 * Combines two lists of index strings; with condition2 null the first list is returned as it
	 * is. With "All.and", entries of condition1 that also occur in condition2 are kept once per
	 * matching pair, e.g. ["1","3"] and ["3","5"] give ["3"]. Any other combine value returns an
	 * empty list.
	 */
	public static ArrayList messagesToDownload(ArrayList condition1, ArrayList condition2, String combine)
	{
		ArrayList downloadMsgs = new ArrayList();
		if (condition2 == null)
		{
		    return condition1;
		}
		// check combine combination & add messages to downloadList
		if (combine.equals("All.and")){
		    for (int i=0; i<condition1.size(); i++){
		        for (int j=0; j<condition2.size(); j++){
		            if (condition1.get(i).equals(condition2.get(j))){
		                downloadMsgs.add(condition1.get(i));
		            }
		        }
		    }
		}
		if (combine.equals("All.or")){
		    // "All.or" returns condition2 itself with the condition1 entries it lacks appended,
		    // changing it in place: ["1","3"] with ["3","5"] gives ["3","5","1"].
		    downloadMsgs = condition2;
		    for (int i=0; i<condition1.size(); i++){
		        boolean isThere = false;
	            for (int j=0; j<condition2.size(); j++){
		            if (condition1.get(i).equals(condition2.get(j))){
		                isThere = true;
		            }
		        }
	            if (!isThere){
	                downloadMsgs.add(condition1.get(i));
	            }
		    }
		}
		return downloadMsgs;
	}
	
	// logic to download the content of a message & its attachments 
	public static boolean downloadMessage(Message msg, String dir, String title, String append, String taskTitle)
	{
		try 
		{
	        // The header file name is title plus the append suffix, placed in dir; the FileWriter
	        // overwrites an existing file.
	        String filename = AppendFilenameCode.appendToFilename(title, append);
	        String filepath = dir + File.separator + filename;
	        File file = new File(filepath);
	        if (!file.exists())
	        {
	            file.createNewFile(); 
	        }
	        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
	        String envelope = dumpEnvelope(msg);
	        bw.write(envelope);          
	        bw.close();       
			// Body text and attachments follow the headers, because dumpPart reopens filepath in
			// append mode.
			dumpPart(msg, dir, filepath, append, taskTitle);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
			outputMessage = e.getMessage();
			return false;
		}
	}

    /**
     * Print Headers
     *
     */
    public static String dumpEnvelope(Message msg)
    {
    	// Builds the header block as "Name : value" lines ending with a rule line and a blank
    	// line. On error, the localized error text is returned instead, so downloadMessage still
    	// writes something.
    	String line = Paths.line;
    	try
    	{
	        String envelope = "";
	        Enumeration enumer = msg.getAllHeaders(); 
	        while (enumer.hasMoreElements()) 
	        { 
	            Header myHead = (Header)enumer.nextElement();
	            envelope = envelope.concat(myHead.getName() + " : " + myHead.getValue() + line);
	        } 
	        envelope = envelope.concat("_______________________________________________" + line + line);
	        return envelope;
    	}
    	catch (Exception e)
    	{
    		Log.debug(e);
            String mess = Messages.getString("EmailCheckCode.envErrMsg") + line;
            outputMessage = e.getMessage();
            return mess;
        }
    }
	
    /* This method recursively examines a Message. If a Message is
     * found to contain other messages (seems to happen for MsgType:
     * multipart/*) then it recurses on itself. Otherwise it appends the
     * content of the Message to the given file.
     */
	public static void dumpPart(Part part, String dir, String file, String append, String taskTitle)
    {
    	// body holds only this part's own text. Every call, including calls for attachments and
    	// containers, appends body plus a line separator to file, so nested parts add blank lines.
    	String body = "";
    	String line = Paths.line;
    	try
    	{
	        String filename;
	        // Parts with a file name are saved as attachments
	        if ((filename = part.getFileName()) != null) 
	        {
	        	// The attachment counter is a static on EmailCheckTask, shared by all messages of
	        	// a run. It is incremented before saving, so the first attachment gets ID 1, and
	        	// it is published as the task's CurrentAttachmentID variable.
	        	EmailCheckTask.currentAttachmentId++;
	    		VariableUtilities.setDynamicVariable(taskTitle + "::" + "CurrentAttachmentID", 
	    				Integer.toString(EmailCheckTask.currentAttachmentId));
	        	downloadAttachment(part, filename, dir, append);
	        } 
	        else if (part.isMimeType("multipart/*")) 
	        {
	            // Body parts are dumped recursively and in order, all into the same file.
	            Multipart mp = (Multipart)part.getContent();
	            level++;
	            int count = mp.getCount();
	            for (int i = 0; i < count; i++)
	            {
	                dumpPart(mp.getBodyPart(i), dir, file, append, taskTitle);
	            }
	            level--;
	        } 
	        else if (part.isMimeType("message/rfc822")) 
	        {
	            level++;
	            // An embedded message/rfc822 part without a file name is walked like any other
	            // part, so its text lands in the same file.
	            dumpPart((Part)part.getContent(), dir, file, append, taskTitle);
	            level--;
	        } 
	        else 
	        {
	            if (!showStructure)
	            {
	                // Text parts come back as String, unknown types as InputStream, and other
	                // types are written through toString.
	                Object content = part.getContent();
	                if (content instanceof String)
	                {
	                	body = body.concat((String) content);
	                }
	                else if (content instanceof InputStream) 
	                {
	    				int count;
	                	InputStream is = (InputStream)content;
	    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    				byte[] b = new byte[4096];
	    				try
	    				{
	    					while ((count = is.read(b)) != -1)
	    					{
	    						baos.write(b, 0, count);
	    					}
	    				}
	    				finally
	    				{
	    					is.close();
	    				}
	    				// The bytes are decoded with the platform default charset.
	    				String out = new String(baos.toByteArray());
	    				body = body.concat(out + line);
	                } 
	                else 
	                {
	                	body = body.concat(content.toString() + line);
	                }
	            }
	        }
	        BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
	        bw.write(body + line);
	        bw.close();
    	}
    	catch (Exception e)
    	{
    		outputMessage = e.getMessage();
			Log.debug(e);
    	}
    }
    
    public static boolean downloadAttachment(Part part, String filename, String dir, String append)
    {
    	try
    	{
    		// getName keeps only the last path component of the attachment name, so the file is
    		// written directly inside dir. The append suffix is then added, and an existing file
    		// with that name is overwritten.
    		File f = new File(filename);
        	filename = f.getName();
    		filename = AppendFilenameCode.appendToFilename(filename, append);
    		String filepath = dir + File.separator + filename;
    		f = new File(filepath);
    		if (!f.exists())
    		{
	            f.createNewFile(); 
    		}
    		FileOutputStream fos = new FileOutputStream(f);
    		BufferedOutputStream bos = new BufferedOutputStream(fos);
    		// Copies byte by byte through buffered streams; part.getInputStream yields the decoded
    		// content rather than the transfer-encoded form.
    		BufferedInputStream bis = new BufferedInputStream(part.getInputStream());
    		int aByte;
    		while ( (aByte = bis.read()) != -1){
    			bos.write(aByte);
    		}
    		bos.flush();
    		bos.close();
    		bis.close();
    	}
    	catch (Exception e)
    	{
    		Log.debug(e);
			outputMessage = e.getMessage();
    		return false;
    	}
        return true;
    }
    
}
