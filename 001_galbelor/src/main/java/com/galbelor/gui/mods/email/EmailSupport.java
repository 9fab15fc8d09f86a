/*
 * Builds a non-modal dialog that packs diagnostic files into support.zip in the user's home folder
 * and can email that zip to a fixed support address. The constructor lays out the form and fills
 * in the subject with a timestamp ID, plus the reply-to and cc fields from the last selected email
 * profile. The button handlers queue selectedZip or selectedEmail on the event thread.
 * selectedEmail runs selectedZip directly and sends only if zipCreated is still true afterwards.
 * selectedAction, shared by both paths, decides whether selectedZip shows its own confirmation.
 */
package com.galbelor.gui.mods.email;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.archive.ZipDirTree;
import com.galbelor.engine.mods.email.EmailCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.Registration;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SelectItems;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipOutputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Serves as its own listener for all four buttons, so actionPerformed tells them apart only by
 * action command string.
 */
public class EmailSupport extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton emailButton,
	        zipButton,
	        helpButton,
	        taskListButton;
	
	JLabel  infoLabel1,
	        infoLabel2,
			taskLabel,
	        subjectLabel,
	        replyToLabel,
	        ccLabel,
	        messageLabel,
	        profileLabel;
	
	JTextField titleText,
	           subjectText,
	           replyToText,
	           ccText,
	           attachText,
	           taskListText;
	
	JTextArea  messageArea;
	
	JComboBox profileBox;
	
	JCheckBox returnReceiptBox,
	          attachProfilesBox;

	JScrollPane  messagePane;

	/**
	 * These localized labels also act as the buttons' action commands, and actionPerformed
	 * compares the command against them. selectedAction starts as the zip label, so a lone zip
	 * shows its confirmation dialog unless the email path has switched it.
	 */
	final String zipAction = MessagesGui.getString("EmailSupport.createZipButton");
	final String emailAction = MessagesGui.getString("EmailSupport.sendEmailButton");
	String selectedAction = zipAction;
	
	/**
	 * True only when the last call to selectedZip() finished writing support.zip.
	 */
	private boolean zipCreated = false;
	
	/**
	 * Static and shared by every instance: sendEmail overwrites username and password from the
	 * chosen profile, and selectedZip overwrites tasks with the '^'-joined task list.
	 */
	public static String  username;
	public static String  password;
	public static String  tasks;
	
	//----------------------------------------------------------------------------------------------
	public EmailSupport(JFrame f) {
		// The false flag makes the dialog non-modal. The empty title is replaced on the next line.
		super(f,"",false);
		
	    setTitle(MessagesGui.getString("Automize.helpEmail"));
	    
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		
		Dimension scrnSize = toolkit.getScreenSize();
		// Sizes the dialog to 17/20 of the screen, e.g. 1920x1080 gives 1632x918. pack() further
		// down resets the size to the preferred size, so only the origin set here outlasts it.
		int frameWidth  = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 17 / 20;
		setBounds(new Rectangle(0,0,frameWidth,frameHeight));
		
		getContentPane().setLayout(new BorderLayout(10,5));
		
		emailButton = new JButton(emailAction);
		
		zipButton = new JButton(zipAction);
		
		helpButton = new JButton(MessagesGui.getString("All.help"));

		// The icon button has no text, so it gets an explicit command; actionPerformed routes
		// "TASKLIST" to taskListButton.
		taskListButton = new JButton(Images.MESSAGE24);
		taskListButton.setBorderPainted(false);
		taskListButton.setActionCommand("TASKLIST");

		subjectLabel = new JLabel(MessagesGui.getString("Email.subjectLabel"),SwingConstants.RIGHT);
	    replyToLabel = new JLabel("Reply-To:",SwingConstants.RIGHT); 
	    ccLabel      = new JLabel("Cc:"      ,SwingConstants.RIGHT);
		taskLabel    = new JLabel(MessagesGui.getString("EmailSupport.logsLabel"));
	    profileLabel = new JLabel(MessagesGui.getString("Email.emailProfileLabel"),SwingConstants.LEFT);
	    
	    titleText    = new JTextField(10);
	    
	    subjectText = new JTextField(35);
	    subjectText.addMouseListener(new CopyPasteClipboard(subjectText));

	    replyToText = new JTextField(25);
	    replyToText.addMouseListener(new CopyPasteClipboard(replyToText));

	    ccText = new JTextField(35);
	    ccText.addMouseListener(new CopyPasteClipboard(ccText));

	    // The return-receipt box starts checked.
	    returnReceiptBox  = new JCheckBox(MessagesGui.getString("EmailSupport.returnReceiptLabel"),true);
	    attachProfilesBox = new JCheckBox(MessagesGui.getString("EmailSupport.0"));
	    
	    profileBox = new JComboBox();

		// The default message text is the eight localized instruction lines joined with
		// Paths.line. selectedEmail rejects the send only if this area is fully emptied.
		String instructions = new StringBuffer()
				.append(MessagesGui.getString("EmailSupport.instrLine1")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine2")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine3")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine4")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine5")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine6")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine7")).append(Paths.line)
				.append(MessagesGui.getString("EmailSupport.instrLine8")).toString();

		// 8 rows by 22 columns, wrapping at word boundaries. Both scroll bars below are always
		// shown.
		messageArea = new JTextArea(instructions,8,22);
	    messageArea.setLineWrap(true);
	    messageArea.setWrapStyleWord(true);
	      
	    messagePane = new JScrollPane(messageArea);
	    messagePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	    messagePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

	    taskListText = new JTextField(35);
	    
	    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    p1.add(zipButton);
	    p1.add(emailButton);
	    p1.add(helpButton);

	    JPanel p3 = new JPanel(new GridLayout(1,1,5,0));
	    p3.add(p1);
	    
	    getContentPane().add(p3,BorderLayout.NORTH);
	    
	    // Lines up the text fields in a column. Each row's strut is 5 minus its own label width
	    // plus the widest of the subject, reply-to and task labels. For example, with a widest
	    // label of 80 and a reply-to label of 60, the reply-to strut is 25.
	    int strut = 5;
	    int biggestLabelSize = Math.max(subjectLabel.getPreferredSize().width,
	    		                        replyToLabel.getPreferredSize().width);
	    biggestLabelSize = Math.max(taskLabel.getPreferredSize().width,biggestLabelSize);
	    
	    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p4.add(replyToLabel);
	    p4.add(Box.createHorizontalStrut(strut - replyToLabel.getPreferredSize().width + biggestLabelSize));
	    p4.add(replyToText);
	    p4.add(returnReceiptBox);
	    
	    JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p4a.add(ccLabel);
	    p4a.add(Box.createHorizontalStrut(strut - ccLabel.getPreferredSize().width + biggestLabelSize));
	    p4a.add(ccText);
	    
	    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p5.add(subjectLabel);
	    p5.add(Box.createHorizontalStrut(strut - subjectLabel.getPreferredSize().width + biggestLabelSize));
	    p5.add(subjectText);

	    JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p5b.add(taskLabel);
	    p5b.add(Box.createHorizontalStrut(strut - taskLabel.getPreferredSize().width + biggestLabelSize));
	    p5b.add(taskListText);
	    p5b.add(taskListButton);
	    
	    JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    p9b.add(profileLabel);
	    p9b.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
	    p9b.add(profileBox);

	    // Five stacked rows in this order: profile, subject, reply-to, cc, task logs.
	    JPanel p7 = new JPanel(new GridLayout(5,1,5,0));
	    p7.add(p9b);
	    p7.add(p5);
	    p7.add(p4);
	    p7.add(p4a);
	    p7.add(p5b);
	    
	    getContentPane().add(p7,BorderLayout.CENTER);
	    
	    getContentPane().add(messagePane,BorderLayout.SOUTH);
	    
	    zipButton.addActionListener(this);    
	    emailButton.addActionListener(this);
	    helpButton.addActionListener(this);
	    taskListButton.addActionListener(this);

	    // Builds a support request ID as month, day, four-digit year, hour, minute, with each part
	    // other than the year zero-padded to two digits. For example, month 3, day 5, hour 9 and
	    // minute 7 give 0305, then the year, then 0907.
	    GregorianCalendar  cal = new GregorianCalendar();
		String yr = Integer.toString(cal.get(java.util.Calendar.YEAR));
		
	    String dt = Integer.toString(cal.get(java.util.Calendar.DAY_OF_MONTH));
	    if (dt.length() == 1)
	      dt = new StringBuffer("0").append(dt).toString();
	    
	    // Calendar.MONTH is zero-based, hence the +1 before padding.
	    String mt = Integer.toString(cal.get(java.util.Calendar.MONTH)+1);
	    if (mt.length() == 1)
	      mt = new StringBuffer("0").append(mt).toString();
	    
	    String hr = Integer.toString(cal.get(java.util.Calendar.HOUR_OF_DAY));
	    if (hr.length() == 1)
	      hr = new StringBuffer("0").append(hr).toString();

	    String mn = Integer.toString(cal.get(java.util.Calendar.MINUTE));
	    if (mn.length() == 1)
	      mn = new StringBuffer("0").append(mn).toString();

	    String ID = new StringBuffer().append(mt).append(dt).append(yr).append(hr).append(mn).toString();
	    
	    // Subject is the program name, a localized separator label, then the timestamp ID; the
	    // user may edit it before sending.
	    subjectText.setText(new StringBuffer().append(Programs.getProgram()).append(MessagesGui.getString("EmailSupport.suppReqId")).append(ID).toString());
	    
	    // Must run before sendEmail, which treats an empty combo box as "no profiles" and opens
	    // the profile editor instead of sending.
	    loadProfileList();
	    
	    // Both fields get the sender email of the last selected profile, or "" when there is none.
	    // An empty field makes selectedEmail refuse to send until the user fills it.
	    replyToText.setText(getDefaultSenderEmail());
	    
	    ccText.setText(getDefaultSenderEmail());

	    // Sizes the dialog to its components' preferred sizes before centering it.
	    pack();
	    
		GuiUtils.centerMe(this);
	    
	    setVisible(true);
	    
	    new HelpFile(this);
	    
	    toFront();
	    
	    // Closing the window only disposes the dialog; nothing is sent or zipped.
	    addWindowListener(new WindowAdapter() {
	    	public void windowClosing(WindowEvent e) {
	    		selectedExit();
	    	}
	    });
	}
	//----------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ae)  {
		try {
		  String cmd = ae.getActionCommand();
		  // The help button has no explicit command, so its command is its label and matches the
		  // "All.help" string below.
		  if (cmd.equals(zipAction)) {
			  selectedAction = zipAction;
			  SwingUtilities.invokeLater(new Runnable() {
				  public void run() {
					  selectedZip();
				  }
			  });
		  }
		  else if (cmd.equals(emailAction)) {
			  selectedAction = emailAction;
			  SwingUtilities.invokeLater(new Runnable() {
				  public void run() {
					  selectedEmail();
				  }
			  });
		  }
		  else if (cmd.equals("TASKLIST"))
			  taskListButton();
		  else if (cmd.equals(MessagesGui.getString("All.help")))
			  new HelpFile(MessagesGui.getString("Automize.helpEmail"));
		}
		catch(Exception e) {
            // Any failure here is only logged; the dialog stays open.
            Log.debug(e);
		}
	}
	//----------------------------------------------------------------------------------------------
	private void loadProfileList() {
		try {
            Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH,null);
            File f = new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH);
            boolean wasListEmpty = f.createNewFile();
            if (wasListEmpty == true)
            	return;
            // Reloads after the existence check, so the values read are the ones in the file that
            // is known to exist.
            props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH,null);
            Enumeration enumer = props.propertyNames();
            while (enumer.hasMoreElements()) {
                String key = (String)enumer.nextElement();
                if (key.startsWith("profile_"))
                    profileBox.addItem(props.getProperty(key));
            }
		}
		catch(Exception e) {
            // Read errors are logged and leave whatever items were already added.
            Log.debug(e);
		}

	}
	//----------------------------------------------------------------------------------------------
	void selectedZip() {
		zipCreated = false;
		try {
		    if (taskListText.getText().length() == 0) {
		    	JOptionPane.showMessageDialog(null,
		    			MessagesGui.getString("EmailSupport.reqTasksErrMsg"),
		    			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
		    }
		    // first create a systemProps.jsd file to include in the zip file
		    sysProperties();
		    
		    // generate the system properties from the engine server
		    String enginePropsFile = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER)).append(File.separator)
		                                                                    .append("systemPropsEngine.jsd").toString();
		    // The engine server is asked by message to write its properties file. Nothing here
		    // waits for a reply, hence the fixed three-second sleep that follows, after which the
		    // zip proceeds whether or not the file exists.
		    EngineLauncher.sendEngineServerMsg(new StringBuffer("GENERATE_ENGINE_PROPERTIES^").append(enginePropsFile).toString());
		    
		    // give the engine server time to write the file, then continue on anyway
		    Thread.sleep(3000);
		    
		    copyJSDFilesFromMainFolder();
		    
		    processProfileFiles();
		    
	        // Commas become '^' because ZipDirTree's selection string uses '^' as its separator.
	        // For example, "a,b" becomes "a^b".
	        tasks = taskListText.getText();
		    // now replace all the comma's with ^'s which is the delimiter for selected files
		    // for the ZipDirTree
	        tasks = tasks.replace(',','^');
		    // now specify the file filter for the zip file
	        String filenames = new StringBuffer("!messag*.properties^")
	                                                .append("!.exe^!.jar^!.gif^!.jpg^!.png^!.htm^!.txt^!.properties^")
	                                                .append(tasks).append("^.jsd").toString();
	        
	        // add to the selectedFiles the profile files that we
	        // do NOT want to be included in the zip file
	        String ignoreFiles = new StringBuffer("!encryptionProfiles")
	                                      .append("^")
	                                      .append("!emailServerProfiles")
	                                      .append("^")
	                                      .append("!ftpProfiles")
	                                      .append("^")
	                                      .append("!ftpFirewallProfiles")
	                                      .append("^")
	                                      .append("!sshProfiles")
	                                      .append("^")
	                                      .append("!sshFirewallProfiles")
	                                      .append("^")
	                                      .append("!httpProxy")
	                                      .toString();

	        // The full selection string puts the profile exclusions first, then the other
	        // exclusions, then the tasks, then ".jsd". For tasks "a,b" it reads
	        // "!encryptionProfiles^…^!httpProxy^!messag*.properties^!.exe^…^!.properties^a^b^.jsd".
	        // The leading '!' marks excluded names. The Pro_NOPASSWORDS_files copies no longer
	        // contain "Profiles", so they do not match the profile exclusions.
	        filenames = new StringBuffer(ignoreFiles).append("^").append(filenames).toString();
	      
	        String zipFile = new StringBuffer(String.valueOf(System.getProperty("user.home")))
				.append(File.separator).append("support.zip").toString();
	        // The zip always goes to the same path, so each run overwrites the previous
	        // support.zip.
	        final ZipOutputStream  zos = new ZipOutputStream(new FileOutputStream(zipFile));
			final ZipDirTree cdt = new ZipDirTree(zos, Paths.DATA_FOLDER, 
					                              "ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR",
					                              filenames, true, false, "", "", "", null);
			// The empty folder filter is passed before the walk starts.
			cdt.setFolderFilter("");
			cdt.startFileWalker();
	        zos.close();
	        zipCreated = true;
	        // Only a standalone zip shows the location dialog; the email path stays quiet here and
	        // reports through sendEmail.
	        if (selectedAction.equals(zipAction))
		          JOptionPane.showMessageDialog(null,       
		        		new StringBuffer(String.valueOf(MessagesGui.getString("EmailSupport.zipFileInstr1"))).append(zipFile)
		        		.append(Paths.line).append(MessagesGui.getString("EmailSupport.zipFileInstr2"))
		        		.toString(), 
		        		MessagesGui.getString("EmailSupport.zipFileInstr3"),
		        		                 JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e) {
            // Any failure above, including an unlistable folder, leaves zipCreated false, which
            // stops selectedEmail from sending.
            JOptionPane.showMessageDialog(null,   
            		MessagesGui.getString("EmailSupport.zipErrMsg"),
            		                      MessagesGui.getString("All.error"), 
            		                      JOptionPane.ERROR_MESSAGE);
            Log.debug(e);
		}
	}
	//----------------------------------------------------------------------------------------------
	/**
	 * 
	 * Method processProfileFiles checks the settings folder for files that contain
	 * the string "Profiles" and then makes a duplicate of that file
	 * and names it with the string "Pro_NOPASSWORDS_files". Then it 
	 * edits the new file to remove properties whose keys contain "password". 
	 *
	 */
	private void processProfileFiles() {
		// The match on "Profiles" is case-sensitive. For example, emailServerProfiles.jsd is
		// copied to emailServerPro_NOPASSWORDS_files.jsd in the same folder.
		File f = new File(Paths.SETTINGS_FOLDER);
		File[] files = f.listFiles();
		// If the settings folder cannot be listed, listFiles returns null and this loop throws.
		// selectedZip catches that and shows its zip error.
		for (int i = 0; i < files.length; i++) {
			CopyFile cf = new CopyFile();
			String name = files[i].getName();
			if (files[i].isFile() &&
				name.indexOf("Profiles") > -1) {
				String source = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER))
				                        .append(File.separator).append(name).toString();
				String targetName = name.replaceFirst("Profiles", "Pro_NOPASSWORDS_files");
				String target = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER))
                                       .append(File.separator).append(targetName).toString();
				cf.copyFile(source, target);
				Properties props = UtilityMethods.loadProperties(target);
				Enumeration enumer = props.propertyNames();
				while (enumer.hasMoreElements()) {
					String key = (String)enumer.nextElement();
					// Keys are lowercased before matching, so "smtpPassword" and "PASSWORD_1" are
					// both removed from the copy. The original file is not edited.
					String lckey = key.toLowerCase();
					if (lckey.indexOf("password") > - 1) 
						props.remove(key);
				}
				UtilityMethods.saveProperties(props, target, "profiles file without passwords");
			}
		}
	}
	//----------------------------------------------------------------------------------------------
	/**
	 * 
	 * Method copyJSDFilesFromMainFolder checks the main folder for .jsd files
	 * and then makes a duplicate of each in the settings folder
	 * and names it with the string "_copy". 
	 *
	 */
	private void copyJSDFilesFromMainFolder() {
		// The copies land in SETTINGS_FOLDER, not next to the originals. For example, config.jsd
		// becomes config_copy.jsd there.
		File f = new File(Paths.MAIN_FOLDER);
		File[] files = f.listFiles();
		// As in processProfileFiles, an unlistable main folder makes listFiles return null, and
		// the exception surfaces in selectedZip's catch.
		for (int i = 0; i < files.length; i++) {
			CopyFile cf = new CopyFile();
			String name = files[i].getName();
			if (files[i].isFile() &&
				name.endsWith(".jsd")) {
				String source = new StringBuffer(String.valueOf(Paths.MAIN_FOLDER))
						                 .append(File.separator).append(name).toString();
				String targetName = name.replaceFirst(".jsd", "_copy.jsd");
				String target = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER))
                                          .append(File.separator).append(targetName).toString();
				cf.copyFile(source, target);
			}
		}
	}
	//----------------------------------------------------------------------------------------------
	void selectedExit() {
	    dispose();
	}
	
	//----------------------------------------------------------------------------------------------
	void selectedEmail() {
		// The three required fields are checked for exact emptiness, so text consisting only of
		// spaces passes. A failed check returns before any zip work begins.
		try {
            if (messageArea.getText().equals("") ||
                replyToText.getText().equals("") || 
                ccText.getText().equals("")) {
            	JOptionPane.showMessageDialog(null,
            			MessagesGui.getString("EmailSupport.reqFldsErrMsg"),
            			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

		    // The zip is built synchronously first so the attachment exists before sending.
		    // selectedZip() handles its own errors, so sendEmail() runs only if zipping succeeded.
		    selectedZip();
		    if (!zipCreated)
		    	return;
		    
		    sendEmail();
		}
		catch(Exception e) {
            Log.debug(e);
		}
	}

	//----------------------------------------------------------------------------------------------
	int sendEmail() {
        String supportFile = new StringBuffer(String.valueOf(System.getProperty("user.home")))
				.append(File.separator).append("support.zip").toString();
		try {
			if (profileBox.getItemCount() == 0) {
				new EmailProfiles(null);
				return 1;
			}
			// The selected combo item is the profile name; each setting is looked up by that name
			// plus a suffix such as "_host" or "_port".
			String  profile = profileBox.getSelectedItem().toString();
			String host = EmailProfiles.getProfileParameter(profile,"_host");
			String popHost  = EmailProfiles.getProfileParameter(profile,"_popHostName");
			String port = EmailProfiles.getProfileParameter(profile,"_port");
			String authenticateType = EmailProfiles.getProfileParameter(profile,"_authenticateType");
			username = EmailProfiles.getProfileParameter(profile,"_username");
			password = EmailProfiles.getProfileParameter(profile,"_password");
			
	        // A password that starts with "***" is treated as encoded and decoded; any other value
	        // is used as stored.
	        if (password.startsWith("***"))
	        	password = PasswordEncDec.decodePassword(password);

			String senderEmail = EmailProfiles.getProfileParameter(profile,"_senderEmail");
			String senderName = EmailProfiles.getProfileParameter(profile,"_senderName");
			// recipient and recipientType are parallel lists: the entry at each index of one is
			// typed by the same index of the other. The fixed support address always comes first
			// as "To:".
			ArrayList recipient = new ArrayList();
			ArrayList recipientType = new ArrayList();
			// always send mail to support
			recipient.add("support@helpdesk.example");
			recipientType.add("To:");
			String replyTo = replyToText.getText();
            // Values of two characters or fewer are skipped; for example, "a@" is not added as a
            // Reply-To.
            if (replyTo.length() > 2) {
              recipient.add(replyTo);
              recipientType.add("Reply-To:");
            }
            
            // The Disposition-Notification-To header asks for a read notification to the reply-to
            // text, and it is built even when that text was too short to be added as a recipient.
            String headers =new StringBuffer("Disposition-Notification-To=").append(replyTo).toString();
            String ccTo = ccText.getText();
            if (ccTo.length() > 2) {
              recipient.add(ccTo);
              recipientType.add("Cc:");
            }
            
            String append = "AppendFilenameCode.APPEND_NONE";
	        String subject  = subjectText.getText();
			// The body begins with the registration key on its own line, followed by the user's
			// message text.
			String message = new StringBuffer(String.valueOf(Registration.getRegistrationKey())).append(Paths.line).toString();
			message = new StringBuffer(message).append(messageArea.getText()).toString();
			ArrayList attachments = new ArrayList();
			attachments.add(supportFile);				
			Log.log(Log.out, MessagesGui.getString("EmailSupport.emailGenRunMsg"));
			
			int returnValue = EmailCode.emailCode(recipient,recipientType,subject,message,attachments,
					                                                 append,  headers,
					                                                 host,
					                                                 port,
				                                                     authenticateType,
				                                                     popHost,
				                                                     senderName,  senderEmail,
	                                                                 username,    password, null);
			// A return of 0 from EmailCode is the only value treated as success; any other value
			// leads to the manual-send instructions.
			if (returnValue == 0) {
			  Log.log(Log.out, MessagesGui.getString("EmailSupport.msgSentMsg"));
	          JOptionPane.showMessageDialog(null,        MessagesGui.getString("EmailSupport.msgSentMsg2"),
	                                        MessagesGui.getString("EmailSupport.msgSentMsg3"), 					                           JOptionPane.INFORMATION_MESSAGE);
			  
			}
			else {
				String error = new StringBuffer(String.valueOf(MessagesGui.getString("EmailSupport.emailSuppGen")))
				             .append(MessagesGui.getString("EmailSupport.plsEmailFileMsg"))
				             .append(supportFile)
				             .toString();
			
		        Log.log(Log.out, error);
		        
		        JOptionPane.showMessageDialog(null,          
		        		           new StringBuffer(String.valueOf(MessagesGui.getString("EmailSupport.plsEmailFileMsg")))
		                                              .append(Paths.line).append(supportFile).toString(),
		            					   MessagesGui.getString("EmailSupport.emailFailMsg"),        					   JOptionPane.ERROR_MESSAGE);
			}
			return 0;
		}
		catch(Exception e) { 
			// On an exception the zip is still on disk, so the user is pointed to its path.
			Log.debug(e);
			String error = new StringBuffer(String.valueOf(MessagesGui.getString("EmailSupport.plsEmailFileMsg")))
                        .append(" : ").append(supportFile).toString();
	
	        Log.log(Log.out, error);
	        
	        JOptionPane.showMessageDialog(null,error, MessagesGui.getString("All.error"),
			   				              JOptionPane.ERROR_MESSAGE);
			return 1;
		}
	}
	//----------------------------------------------------------------------------------------------
	static void sysProperties() {
		try {
			String file = new StringBuffer(String.valueOf(Paths.SETTINGS_FOLDER))
					                        .append(File.separator).append("systemProps.jsd").toString();
			File outputFile = new File(file);
			UtilityMethods.utilSysProperties(outputFile);
		}
		catch(Exception e) {
	        Log.debug(e);
		}
	}
	//----------------------------------------------------------------------------------------------
	private void taskListButton() {
		try {
            // This local variable hides the static tasks field, which keeps its last value.
            String tasks = taskListText.getText();
            StringTokenizer st = new StringTokenizer(tasks,",");
            ArrayList taskList = new ArrayList();
            while (st.hasMoreTokens()) {
                String str = st.nextToken();
                taskList.add(str);
            }
            SelectItems si = new SelectItems(this,"tasklogs",taskList, false);
            if (si.saveData == true)
                taskListText.setText(si.itemsString);
		}
		catch(Exception e) {
            Log.debug(e);
		}

	}
	//----------------------------------------------------------------------------------------------
	public static String getDefaultSenderEmail() {
		try {
			  String profile  = EmailProfiles.getLastSelectedProfile();
			  if (profile.equals(""))
				  return "";
			  else {
				  String email =  EmailProfiles.getProfileParameter(profile,"_senderEmail");
				  if (email == null)
					  return "";
				  return email;
			  }
		}
		catch(Exception e) {
            Log.debug(e);
            return "";
		}
	}
}
