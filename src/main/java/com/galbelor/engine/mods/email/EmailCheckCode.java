/*
 * Connects to a POP3 or IMAP mail store, optionally over SSL or STARTTLS, opens a folder, and
 * fetches its messages. It filters them by sender, subject or sent date into lists of message
 * indexes, merges two such lists, and writes a chosen message's headers, body text and attachments
 * to files. All state is static: the constructor fills the connection settings, connectToStore
 * sets store, getFolder sets folder, and failures are recorded in outputMessage instead of being
 * thrown. connectToStore needs the constructor to have run first, since it dereferences usingSSL,
 * and getFolder needs the store it returns through getStore.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class EmailCheckCode {

	//conditions
	public static final String SENDER = "EmailCheckCode.SENDER";
	public static final String SUBJECT = "EmailCheckCode.SUBJECT";
	public static final String DATE = "EmailCheckCode.DATE";
	/**
	 * The six NEWER/OLDER keys are criteria read by doDateComparison, while SENDER, SUBJECT and
	 * DATE pick the message field in getConditionMessages.
	 */
	public static final String NEWER_DAY = "EmailCheckCode.NEWER_DAY";
	public static final String OLDER_DAY = "EmailCheckCode.OLDER_DAY";
	public static final String NEWER_HR = "EmailCheckCode.NEWER_HR";
	public static final String OLDER_HR = "EmailCheckCode.OLDER_HR";
	public static final String NEWER_MIN = "EmailCheckCode.NEWER_MIN";
	public static final String OLDER_MIN = "EmailCheckCode.OLDER_MIN";

	/**
	 * Connection settings, written only by the constructor; being static, they are shared by every
	 * instance and replaced by each new one.
	 */
	static String protocol = null;
	static String usingSSL = null;
	static String host = null;
	static String port = null;
	static String user = null;
	static String password = null;

	/**
	 * Name of the folder getFolder opens beneath the store's default folder.
	 */
	static String mbox = "INBOX";

	static String url = null;

	static boolean verbose = false;
	/**
	 * debug is handed to Session.setDebug; showStructure, when true, makes dumpPart skip
	 * collecting leaf text.
	 */
	static boolean debug = false;
	static boolean showStructure = false;

	static Store store = null;
	static Folder folder = null;

	/**
	 * Nesting depth of multipart and embedded-message parts, raised before and lowered after each
	 * recursive dumpPart call.
	 */
	static int level = 0;

	/**
	 * Text of the most recent failure; each failure overwrites it and success never clears it.
	 */
	static String outputMessage = "";

	EmailCheckCode(String prot, String ussl, String h, String p, String u, String pass){
		protocol = prot;
		usingSSL = ussl;
		host = h;
		port = p;
		user = u;
		password = pass;
	}

	public static boolean connectToStore(){
		try{
			Session session = null;
			Properties props = new Properties();
			// An empty option or exactly "NO" (case-sensitive) uses the shared default session and
			// the plain protocol name, so "no" falls through to the SSL/TLS checks and ends as an
			// invalid option.
			if(usingSSL.length() == 0 || usingSSL.equals("NO")){
				session = Session.getDefaultInstance(props, null);
				session.setDebug(debug);
				store = session.getStore(protocol);
				// A non-numeric port throws NumberFormatException, which the MessagingException
				// handler below does not catch.
				store.connect(host, Integer.parseInt(port), user, password);
				return store.isConnected();
			}
			// Encrypted branches build a URLName carrying the credentials and use a fresh Session
			// holding the per-protocol properties; protocol and option are compared
			// case-insensitively.
			if(protocol.equalsIgnoreCase("POP3") && usingSSL.equalsIgnoreCase("SSL")){
				props.setProperty("mail.pop3.socketFactory.port", port);
				props.setProperty("mail.pop3.ssl.enable", "true");
				URLName newurl = new URLName("pop3s", host, Integer.parseInt(port),"",user,password);
				session = Session.getInstance(props,null);
				session.setDebug(debug);
				store = session.getStore(newurl);
				store.connect();
				return store.isConnected();
			} else if(protocol.equalsIgnoreCase("POP3") && usingSSL.equalsIgnoreCase("TLS")){
				props.setProperty("mail.pop3.socketFactory.port", port);
				props.setProperty("mail.pop3.starttls.enable", "true");
				URLName newurl = new URLName("pop3s", host, Integer.parseInt(port),"",user,password);
				session = Session.getInstance(props,null);
				session.setDebug(debug);
				store = session.getStore(newurl);
				store.connect();
				return store.isConnected();
			}else if(protocol.equalsIgnoreCase("IMAP") && usingSSL.equalsIgnoreCase("SSL")){
				props.setProperty("mail.imap.socketFactory.port", port);
				props.setProperty("mail.imap.ssl.enable", "true");
				URLName newurl = new URLName("imaps", host, Integer.parseInt(port),"",user,password);
				session = Session.getInstance(props,null);
				session.setDebug(debug);
				store = session.getStore(newurl);
				store.connect();
				return store.isConnected();
			} else if(protocol.equalsIgnoreCase("IMAP") && usingSSL.equalsIgnoreCase("TLS")){
				props.setProperty("mail.imap.socketFactory.port", port);
				props.setProperty("mail.imap.starttls.enable", "true");
				URLName newurl = new URLName("imaps", host, Integer.parseInt(port),"",user,password);
				session = Session.getInstance(props,null);
				session.setDebug(debug);
				store = session.getStore(newurl);
				store.connect();
				return store.isConnected();
			} else{
				// Any other pairing, such as IMAP with "STARTTLS", returns false without
				// contacting the server.
				outputMessage = "Invalid SSL type option: " + usingSSL;
				return false;
			}
		} catch(MessagingException mex){
			Log.debug(mex);
			outputMessage = mex.getMessage();
			return false;
		}
	}

	public static Store getStore(){
		return store;
	}

	public static Folder getFolder(Store s){
		try{
			// Opens mbox read-write; on failure returns null and leaves the message in
			// outputMessage.
			folder = s.getDefaultFolder();
			folder = folder.getFolder(mbox);
			folder.open(Folder.READ_WRITE);
			return folder;
		}catch(MessagingException mex){
			Log.debug(mex);
			outputMessage = mex.getMessage();
			return null;
		}
	}

	public static int getMessageCount(Folder f){
		try{
			// Returns 0 on failure, so callers cannot tell an error from an empty folder.
			return f.getMessageCount();
		}catch(MessagingException mex){
			Log.debug(mex);
			outputMessage = mex.getMessage();
			return 0;
		}
	}

	public static int getNewMessageCount(Folder f){
		try{
			return f.getNewMessageCount();
		}catch(MessagingException mex){
			Log.debug(mex);
			outputMessage = mex.getMessage();
			return 0;
		}
	}

	/**
	 * Get all messages
	 */
	public static Message[] getAllMessages(Folder f){
		try{
			// Prefetching envelope, flags and the X-Mailer header in one batch lets the later
			// getFrom, getSubject and getSentDate calls read cached data.
			Message[] msgs = f.getMessages();
			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(FetchProfile.Item.FLAGS);
			fp.add("X-Mailer");
			f.fetch(msgs, fp);
			return msgs;
		}catch(MessagingException mex){
			Log.debug(mex);
			outputMessage = mex.getMessage();
			return null;
		}
	}

	/**
	 * Find messages matching conditions, returned as message indexes
	 */
	public static ArrayList<String> getConditionMessages(Message[] m, String parm, String value, String criteria){
		// Entries are zero-based positions in m, written as decimal strings; they are not the
		// server's message numbers.
		ArrayList<String> msgList = new ArrayList<String>();
		try{
			// A parm matching none of the three keys yields an empty list; after an exception the
			// matches found so far are returned.
			if(parm.equals(SENDER)){
				for(int i = 0; i < m.length; i++){
					Address[] from = null;
					if((from = m[i].getFrom()) != null){
						for(int j = 0; j < from.length; j++){
							String valueFound = from[j].toString();
							// Each matching From address adds the index, so a message with two
							// matching senders appears twice.
							if(doStringComparison(valueFound, value, criteria)) msgList.add(Integer.toString(i));
						}
					}
				}
			}
			if(parm.equals(SUBJECT)){
				for(int i = 0; i < m.length; i++){
					String valueFound = null;
					if((valueFound = m[i].getSubject()) != null){
						if(doStringComparison(valueFound, value, criteria)) msgList.add(Integer.toString(i));
					}
				}
			}
			if(parm.equals(DATE)){
				for(int i = 0; i < m.length; i++){
					Date valueFound = null;
					if((valueFound = m[i].getSentDate()) != null){
						if(doDateComparison(valueFound, value, criteria)) msgList.add(Integer.toString(i));
					}
				}
			}
		}catch(MessagingException mex){
			Log.debug(mex);
			outputMessage = mex.getMessage();
			return msgList;
		}catch(Exception ex){
			Log.debug(ex);
			outputMessage = ex.getMessage();
			return msgList;
		}
		return msgList;
	}


	  /*
	   * Checks string values against specific information
	   *
	   * @param valueFound			String representing the value obtained from the message
	   * @param valueEntered		String representing the value user entered in the Dialog
	   * @param crit				Criteria specified - equals, contains, starts with, ends with or regex
	   * @return	boolean true:false
	   */
	  public static boolean doStringComparison(String valueFound, String valueEntered, String crit){
		  try{
			  // Criteria are compared with the literal strings shown here, except regex, which
			  // uses VariablesTask.REGEX; a recognised criterion whose test fails falls through
			  // the chain to the final false.
			  if(crit.equals("VariablesTask.EQUALS") && valueFound.equals(valueEntered)){
		          return true;
		      }
			  else if(crit.equals("VariablesTask.CONTAINS") && valueFound.indexOf(valueEntered) > -1){
		          return true;
		      }
			  else if(crit.equals("VariablesTask.STARTS_WITH") && valueFound.startsWith(valueEntered)){
		          return true;
		      }
			  else if(crit.equals("VariablesTask.ENDS_WITH") && valueFound.endsWith(valueEntered)){
		          return true;
		      }
			  else if (crit.equals(VariablesTask.REGEX)) {
		            // find accepts a match anywhere, so "voice" matches "Invoice 42"; a bad
		            // pattern throws, is caught and gives false.
		            Pattern pattern = Pattern.compile(valueEntered);
		            Matcher matcher = pattern.matcher(valueFound);
		            return matcher.find();
		        }
		      else {
		    	  return false;
		      }
		  } catch (Exception e){
			  Log.debug(e);
			  outputMessage = e.getMessage();
			  return false;
		  }
	  }


	  public static boolean doDateComparison(Date valueFound, String valueEntered, String crit){
		 try{
			// Each unit criterion shifts the sent time forward by N units and compares it with
			// now: for NEWER_DAY "3", mail sent Monday 10:00 checked Wednesday 09:00 gives
			// Thursday 10:00, after now, so true. An exactly equal time is neither after nor
			// before, and a non-numeric N is caught and gives false.
			GregorianCalendar current = new GregorianCalendar();
			GregorianCalendar sent = new GregorianCalendar();
			sent.setTime(valueFound);
			if(crit.equals(NEWER_DAY)){
				sent.add(Calendar.DATE, Integer.parseInt(valueEntered));
				if(sent.after(current)) return true;
				else return false;
			}
			else if(crit.equals(OLDER_DAY)){
				sent.add(Calendar.DATE, Integer.parseInt(valueEntered));
				if(sent.before(current)) return true;
				else return false;
			}
			else if(crit.equals(NEWER_HR)){
				sent.add(Calendar.HOUR, Integer.parseInt(valueEntered));
				if(sent.after(current)) return true;
				else return false;
			}
			else if(crit.equals(OLDER_HR)){
				sent.add(Calendar.HOUR, Integer.parseInt(valueEntered));
				if(sent.before(current)) return true;
				else return false;
			}
			else if(crit.equals(NEWER_MIN)){
				sent.add(Calendar.MINUTE, Integer.parseInt(valueEntered));
				if(sent.after(current)) return true;
				else return false;
			}
			else if(crit.equals(OLDER_MIN)){
				sent.add(Calendar.MINUTE, Integer.parseInt(valueEntered));
				if(sent.before(current)) return true;
				else return false;
			}
			else if(crit.equals(VariablesTask.REGEX)){
				// The date is formatted with the JVM's default locale before matching, so a
				// pattern's success depends on that locale.
				DateFormat df = DateFormat.getDateTimeInstance();
				String dateString = df.format(valueFound);
				Pattern pattern = Pattern.compile(valueEntered);
				Matcher matcher = pattern.matcher(dateString);
				return matcher.find();
			}
			else return false;
		}catch(Exception e){
			Log.debug(e);
			outputMessage = e.getMessage();
			return false;
		}
	  }


	  /**
	   * Merges two index lists: "All.and" keeps con1 entries present in con2, "All.or" adds con1
	   * entries missing from con2. With con1 ["0","2","5"] and con2 ["2","3"], and gives ["2"], or
	   * gives ["2","3","0","5"]. Any other comb gives an empty list.
	   */
	  public static ArrayList messagesToDownload(ArrayList con1, ArrayList con2, String comb){
		  ArrayList downloadMsgs = new ArrayList();
		  // A null second list returns con1 itself, not a copy.
		  if(con2 == null) return con1;
		  if(comb.equals("All.and")){
			  for(int i = 0; i < con1.size(); i++){
				  for(int j = 0; j < con2.size(); j++){
					  if(con1.get(i).equals(con2.get(j))){
						  downloadMsgs.add(con1.get(i));
					  }
				  }
			  }
		  }
		  if(comb.equals("All.or")){
			  // In "All.or" mode the result is con2 itself, so entries are appended to the
			  // caller's list.
			  downloadMsgs = con2;
			  for(int i = 0; i < con1.size(); i++){
				  boolean isThere = false;
				  for(int j = 0; j < con2.size(); j++){
					  if(con1.get(i).equals(con2.get(j))) isThere = true;
				  }
				  if(!isThere) downloadMsgs.add(con1.get(i));
			  }
		  }

		  return downloadMsgs;
	  }


	  public static boolean downloadMessage(Message m, String dir, String title, String append, String taskTitle){
		 try{
			 // The header file is opened without append, replacing earlier contents; dumpPart then
			 // appends the body to the same path.
			 String  filename = AppendFilenameCode.appendToFilename(title, append);
			 String filepath = dir + File.separator + filename;
			 File f = new File(filepath);
			 if(!f.exists()) f.createNewFile();
			 BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			 String envelope = dumpEnvelope(m);
			 bw.write(envelope);
			 bw.close();
			 dumpPart(m, dir, filepath, append, taskTitle);
			 return true;
		 }catch(Exception ex){
			 Log.debug(ex);
			 outputMessage = ex.getMessage();
			 return false;
		 }
	  }

	  /*
	   * Reads the entire message envelop and returns it as a String
	   *
	   * @param Message		Message object containing the email message
	   * @return				String output of the message headers
	   */
	  public static String dumpEnvelope(Message m){
		  // Paths.line ends each header line and, once more, the whole block, leaving a blank line
		  // between headers and body.
		  String line = Paths.line;
		  String myLine = "";
		  try{
			java.lang.String envelope = myLine;
			Enumeration<?> enumer = m.getAllHeaders();
			while (enumer.hasMoreElements()) {
				javax.mail.Header myHead = (javax.mail.Header) enumer.nextElement();
				envelope = envelope.concat(myHead.getName() + ": " + myHead.getValue() + line);
			}
			envelope = envelope.concat(line);
			return envelope;
		  }catch(Exception e){
				Log.debug(e);
				// On failure a localized error line stands in for the headers, so the message file
				// is still written.
				String envelope =  Messages.getString("EmailCheckCode.envErrMsg") + line;
				outputMessage = e.getMessage();
				return envelope;
			}
	  }

	  /*
	   * Appends the message content to the file and saves attachments
	   *
	   * @param Part 			Part of the message being looks at
	   */
	public static void dumpPart(Part p, String dir, String file, String append, String taskTitle){
		String body = "";
		String line = Paths.line;
		  try{
			  String fileName;
			  // Any part with a filename counts as an attachment whatever its MIME type. Before
			  // saving, the counter shared in EmailCheckTask is raised and published, e.g.
			  // taskTitle "Fetch" sets variable "Fetch::CurrentAttachmentID".
			  if((fileName = p.getFileName()) != null){
				  EmailCheckTask.currentAttachmentId++;
				  VariableUtilities.setDynamicVariable(taskTitle + "::CurrentAttachmentID", Integer.toString(EmailCheckTask.currentAttachmentId));
				  downloadAttachment(p, fileName, dir, append);
			  }else if(p.isMimeType("multipart/*")){
				  // Each body part recurses with the same target file, so every part appends its
				  // own text in document order.
				  Multipart mp = (Multipart)p.getContent();
				  level++;
				  int count = mp.getCount();
				  for (int i = 0; i < count; i++) dumpPart(mp.getBodyPart(i), dir, file, append, taskTitle);
				  level--;
			  }else if(p.isMimeType("message/rfc822")){
				  level++;
				  dumpPart((Part)p.getContent(), dir, file, append, taskTitle);
				  level--;
			  }else{
				  if(!showStructure){
					  // Leaf content is taken as a String directly, or as an InputStream read
					  // fully in 4096-byte chunks and decoded with the platform default charset.
					  Object o = p.getContent();
					  if (o instanceof String) body = body.concat((String)o);
					  else if (o instanceof InputStream) {
						  InputStream is = (InputStream)o;
						  ByteArrayOutputStream bos = new ByteArrayOutputStream();
						  byte [] bytes = new byte[4096];
						  int count;
						  while((count = is.read(bytes)) != -1) bos.write(bytes, 0, count);
						  String out = new String(bos.toByteArray());
						  body = body.concat(out + line);
						  is.close();
					  }
					  else body = body.concat(o.toString() + line);
				  }
			  }
			  // This append runs for every part, including attachments and containers whose body
			  // stays empty, so each contributes at least one line separator.
			  BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			  bw.write(body + line);
			  bw.close();
		  }catch(Exception e){
			  outputMessage = e.getMessage();
			  Log.debug(e);
		  }
	}


	/*
	 * Saves attachment to file
	 *
	 * @param p				Part containing the attachment
	 * @param fname			Filename of the attachment found in part
	 * @param dir			Directory to save the attachment
	 * @return boolean		true download is successful, else false
	 */
	public static boolean downloadAttachment(Part p, String fname, String dir, String append){
		try{
			// getName drops any directory components from the attachment's name, so
			// "docs/report.pdf" is saved as report.pdf inside dir after the suffix is applied.
			File f = new File(fname);
			fname = f.getName();
			fname = AppendFilenameCode.appendToFilename(fname, append);
			String filePath = dir + File.separator + fname;
			f = new File(filePath);
			if(!f.exists()) f.createNewFile();
			// FileOutputStream truncates an existing file of the same name; the part's decoded
			// stream is then copied one byte at a time through the buffers.
			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			BufferedInputStream bis = new BufferedInputStream(p.getInputStream());
			int aByte;
			while((aByte = bis.read()) != -1) bos.write(aByte);
			bos.flush();bos.close();bis.close();fos.close();
			return true;
		}catch(Exception e){
			Log.debug(e);
			outputMessage = e.getMessage();
			return false;
		}
	}

}
