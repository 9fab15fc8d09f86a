/*
 * Collects a support request in a modeless Swing dialog: task names, an email server profile,
 * reply-to and Cc addresses, a subject and a message. Building the archive first writes the system
 * properties and asks the engine for its properties. It then copies .jsd and install-log files
 * into the settings folder, writes password-stripped copies of profile files and expands task
 * sequences. Last, it zips the filtered files of the data folder into support.zip in the user's
 * home folder. The email action runs that zip step and sends the archive with the chosen profile's
 * server settings only when zipCreated shows the zip succeeded. Button work is deferred with
 * invokeLater, and the static tasks, username and password fields are overwritten on every run.
 */
package com.galbelor.gui.mods.email;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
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
import com.galbelor.gui.utils.SelectTasks;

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
import java.util.Calendar;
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
 * Supports sending support emails
 */
public class EmailSupport extends JDialog implements ActionListener
{    
    private static final long serialVersionUID = 1L;
	JButton emailButton;
    JButton zipButton;
    JButton helpButton;
    JButton taskListButton;
    JLabel infoLabel1;
    JLabel infoLabel2;
    JLabel taskLabel;
    JLabel subjectLabel;
    JLabel replyToLabel;
    JLabel ccLabel;
    JLabel messageLabel;
    JLabel profileLabel;
    JTextField titleText;
    JTextField subjectText;
    JTextField replyToText;
    JTextField ccText;
    JTextField attachText;
    JTextField taskListText;
    JTextArea messageArea;
    JComboBox profileBox;
    JCheckBox returnReceiptBox;
    JCheckBox attachProfilesBox;
    JScrollPane messagePane;
    /**
     * These labels are both the button texts and the action commands, because a JButton with no
     * explicit command reports its text; actionPerformed matches against these same strings.
     */
    final String zipAction = MessagesGui.getString("EmailSupport.createZipButton"); //$NON-NLS-1$
    final String emailAction = MessagesGui.getString("EmailSupport.sendEmailButton"); //$NON-NLS-1$
    /**
     * Records which button started the work, so selectedZip shows its "zip created" instructions
     * only when the user asked for the zip alone, not on the way to sending the email.
     */
    String selectedAction = zipAction;
    /** True only when the last call to selectedZip() finished writing support.zip. */
    private boolean zipCreated = false;
    /**
     * These static fields are shared by every instance: sendEmail overwrites username and password
     * with the chosen profile's values and selectedZip overwrites tasks.
     */
    public  static String username;
    public static String password;
    public static String tasks;  
    
    /**
     * Creates the Email Support dialog
     */
    public EmailSupport (JFrame f)
    {
        // The last argument makes the dialog modeless, so the owner frame stays usable while it is
        // open.
        super(f,"",false); //$NON-NLS-1$
        setTitle(MessagesGui.getString("Automize.helpEmail")); //$NON-NLS-1$
        
        /* Set size of frame */
        Toolkit toolkit =  Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Starts at 17/20 of the screen in each direction, e.g. 1920x1080 gives 1632x918, but the
        // later pack() replaces this size with the preferred size.
        int frameWidth = (int)(((double)scrnSize.width)*17/20);
        int frameHeight = (int)(((double)scrnSize.height)*17/20);
        Rectangle bounds = new Rectangle(0,0,frameWidth,frameHeight);
        setBounds(bounds);
        getContentPane().setLayout(new BorderLayout(10, 5));
        
        emailButton = new JButton(emailAction);
        zipButton = new JButton(zipAction);
        helpButton = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$
        // This button shows only an icon and has no text, so it needs the explicit "TASKLIST"
        // command that actionPerformed looks for.
        taskListButton = new JButton(Images.MESSAGE24);
        taskListButton.setBorderPainted(false);
        taskListButton.setActionCommand("TASKLIST"); //$NON-NLS-1$
        
        // Create labels        
        subjectLabel = new JLabel(MessagesGui.getString("Email.subjectLabel"),SwingConstants.RIGHT); //$NON-NLS-1$
        replyToLabel    = new JLabel("Reply-To:",SwingConstants.RIGHT); //$NON-NLS-1$
        ccLabel = new JLabel("Cc:",SwingConstants.RIGHT); //$NON-NLS-1$
        taskLabel = new JLabel(MessagesGui.getString("EmailSupport.logsLabel")); //$NON-NLS-1$
        profileLabel = new JLabel(MessagesGui.getString("Email.emailProfileLabel"),SwingConstants.LEFT); //$NON-NLS-1$
        
        // Create text fields
        titleText = new JTextField(20);
        subjectText = new JTextField(35);
        subjectText.addMouseListener(new CopyPasteClipboard(subjectText));
        replyToText = new JTextField(25);
        replyToText.addMouseListener(new CopyPasteClipboard(replyToText));
        ccText = new JTextField(35);
        ccText.addMouseListener(new CopyPasteClipboard(ccText));
 
        // Make return receipt request the default, but do NOT attach profile files as  default
        returnReceiptBox = new JCheckBox( MessagesGui.getString("EmailSupport.returnReceiptLabel"),true); //$NON-NLS-1$
        attachProfilesBox = new JCheckBox( MessagesGui.getString("EmailSupport.0")); //$NON-NLS-1$
       
        // Create profile box
        profileBox = new JComboBox();
        
        //create message area and text
        String message = MessagesGui.getString("EmailSupport.instrLine1") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine2") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine3") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine4") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine5") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine6") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine7") + Paths.line //$NON-NLS-1$
        + MessagesGui.getString("EmailSupport.instrLine8"); //$NON-NLS-1$
        
        // Starts with the localized instruction lines joined by Paths.line, in an area 8 rows high
        // and 22 columns wide.
        messageArea = new JTextArea(message,8,22);
        Calendar eolDate = Calendar.getInstance();
        eolDate.set(2019,4,1);//May 1, 2019, End of Life date
        Calendar now = Calendar.getInstance();
        // Once the current time is past the end-of-life date set just above, the instructions are
        // replaced by the end-of-life notice; the user can still edit the text.
        if (now.after(eolDate))
        {
            messageArea.setText("NOTE: This version is past its End Of Life (EOL) period.  No technical support is provided past EOL.  Please upgrade to a current version.");
        }
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messagePane = new JScrollPane(messageArea);
        messagePane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        messagePane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
        taskListText = new JTextField(35);
        
        // create button panel      	
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));        
        p1.add(zipButton); 
        p1.add(emailButton);
        p1.add(helpButton);
        
        JPanel p3 = new JPanel(new GridLayout(1,1,5,0));

        p3.add(p1);
        getContentPane().add(p3,BorderLayout.NORTH);
        
        // put everything together
        int strut = 5;
        // Only the subject, reply-to and task label widths feed this maximum; each row then adds a
        // strut of 5 plus the gap to that width so the fields line up, e.g. widths 60 and 45 give
        // a 20-pixel strut for the narrower label.
        int biggestLabelSize = Math.max(subjectLabel.getPreferredSize().width,
                replyToLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(taskLabel.getPreferredSize().width,biggestLabelSize);
        
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(replyToLabel);
        p4.add(Box.createHorizontalStrut(strut +
                (biggestLabelSize - replyToLabel.getPreferredSize().width)));
        p4.add(replyToText);
        p4.add(returnReceiptBox);
        
        JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4a.add(ccLabel);
        p4a.add(Box.createHorizontalStrut(strut +
                (biggestLabelSize - ccLabel.getPreferredSize().width)));
        p4a.add(ccText);
        
        JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5.add(subjectLabel);
        p5.add(Box.createHorizontalStrut(strut +
                (biggestLabelSize - subjectLabel.getPreferredSize().width)));
        p5.add(subjectText);
 
        JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(taskLabel);
        p5b.add(Box.createHorizontalStrut(strut +
                (biggestLabelSize - taskLabel.getPreferredSize().width)));
        p5b.add(taskListText);
        p5b.add(taskListButton);
        
        JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9b.add(profileLabel);
        p9b.add(Box.createHorizontalStrut(strut +
                (biggestLabelSize - profileLabel.getPreferredSize().width)));
        p9b.add(profileBox);
        
        // Stacks the five rows in one column: profile, subject, reply-to, Cc, then the task list
        // with its picker button.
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
        
        // Builds a request ID from the current local time as month, day, year, hour and minute,
        // each zero-padded to two digits except the year; day 5 of month 3 at 9:07 gives 03, 05,
        // the four-digit year, 09, 07.
        GregorianCalendar cal = new GregorianCalendar();
        String yr = Integer.toString(cal.get(Calendar.YEAR));
        String dt = Integer.toString(cal.get(Calendar.DATE));
        if (dt.length()==1) dt = "0" + dt; //$NON-NLS-1$
        String mt = Integer.toString(cal.get(Calendar.MONTH) + 1);
        if (mt.length()==1) mt = "0" + mt; //$NON-NLS-1$
        String hr = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        if (hr.length()==1) hr = "0" + hr; //$NON-NLS-1$
        String mn = Integer.toString(cal.get(Calendar.MINUTE));
        if (mn.length()==1) mn = "0" + mn; //$NON-NLS-1$
        String ID = mt + dt + yr + hr + mn;
        subjectText.setText(Programs.getProgram() + " " + Engine.getVersion() + MessagesGui.getString("EmailSupport.suppReqId") + ID); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        
        // Fills the profile box before anything reads it; sendEmail later treats an empty box as
        // "no profile exists".
        loadProfileList();
        
        /* Put the default sender email in the reply-to and cc fields if available */
        String name = getDefaultSenderEmail();
        if (name.length() > 0)
        {
            replyToText.setText(name);
            ccText.setText(name);
        }
        
        // pack sizes the dialog to its contents, then it is centred and shown before the help
        // helper is attached and it is brought to the front.
        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
        toFront();
        
        // Closing the window goes through selectedExit, which disposes the dialog.
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                selectedExit();
            }
        });
        
    }
    
    /**
     * Implements ActionListener
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            String cmd = ae.getActionCommand();
              
            // The zip and email branches compare against the button labels, the picker against its
            // explicit command, and help against the localized help text that is that button's
            // label.
            if (cmd.equals(zipAction))
            {
                selectedAction = zipAction;
                /* Run later on the event dispatch thread */
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        selectedZip();
                    }
                });
            }
            
            else
            
                if (cmd.equals(emailAction))
                {
                    selectedAction = emailAction;
                    /* Run later on the event dispatch thread */
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            selectedEmail();
                        }
                    });
                }
                
                else
               
                    if (cmd.equals("TASKLIST"))
                    {
                        // The task picker runs at once, inside this event, instead of being
                        // deferred.
                        taskListButton();
                    }

            else

                if (cmd.equals(MessagesGui.getString("All.help"))) //$NON-NLS-1$
                {
                    new HelpFile(MessagesGui.getString("Automize.helpEmail")); //$NON-NLS-1$
                }
        }
        
        
        catch (Exception e)
        {
            // Failures here are only logged; the user sees no message from this handler.
            Log.debug(e);
           
        }
        
    }
    
    private void loadProfileList()
    {
        try
        {
            Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH,null);
            // create the profile file if missing; a newly created file holds no profiles
            File file = new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH);
            // createNewFile returns true only when the file did not exist and was just made; a new
            // file holds no profiles, so the box stays empty.
            boolean fileCreated = file.createNewFile();
            if (fileCreated)
            {               
                return;
            }

            props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH,null);
            Enumeration<?> enumer = props.propertyNames();
            while (enumer.hasMoreElements())
            {
                String key = (String) enumer.nextElement();
                // Only keys with the "profile_" prefix are entries, and their values are the
                // profile names; the order follows the Properties enumeration, not the order of
                // lines in the file.
                if (key.startsWith("profile_")) //$NON-NLS-1$
                {
                    String profile = props.getProperty(key);
                    profileBox.addItem(profile);
                }
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
           
        }
    }
    
    void selectedZip()
    {
        // Cleared first so that an early return or an exception leaves it false, which stops
        // selectedEmail from sending.
        zipCreated = false;
        try
        {            
            // At least one task name is required; with an empty field no files are written and no
            // zip is made.
            if (taskListText.getText().length() == 0)
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailSupport.reqTasksErrMsg"), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            
            /* Save system variables and startup parameters for later printout */
            sysProperties();
            // tell the engine to print out engine's properties to file
            String enginePropsFile = Paths.SETTINGS_FOLDER + File.separator + "systemPropsEngine.jsd"; //$NON-NLS-1$
            // Asks the engine to write its properties to systemPropsEngine.jsd; the fixed
            // three-second pause is the only wait before the files are gathered.
            EngineLauncher.sendEngineServerMsg("GENERATE_ENGINE_PROPERTIES^"+enginePropsFile); //$NON-NLS-1$
            Thread.sleep(3000);
            
            copyJSDFilesFromMainFolder();
            
            // Must run before the zip walk so the password-stripped profile copies exist when the
            // data folder is scanned.
            processProfileFiles();
            
            tasks = taskListText.getText();
            
            /* get the tasks referenced by any task sequences */
            tasks = getTaskSequenceTasks(tasks);
            
            // The filter handed to ZipDirTree is one caret-separated string, so task commas become
            // carets, e.g. "a,b" becomes "a^b" and the full filter ends
            // "...^a^b^.jsd^.installlog".
            tasks = tasks.replace(',','^');
            String filenames =
                "!messag*.properties^!.exe^!.jar^!.gif^!.jpg^!.png^!.htm^!.txt^!.properties^" //$NON-NLS-1$
                + tasks
                + "^.jsd^.installlog"; //$NON-NLS-1$
            
            /* Ignore these files*/
            String ignoreFiles =
                  "!encryptionProfiles^!emailServerProfiles^!ftpProfiles^!ftpFirewallProfiles^!sshProfiles^!sshFirewallProfiles^!httpProxy"; //$NON-NLS-1$
            
            /* List tasks and properties */
            filenames = ignoreFiles + "^" + filenames;   //$NON-NLS-1$
            // The same home-folder path is rebuilt in sendEmail, so both must stay equal; each run
            // overwrites the previous archive.
            String zipFile = System.getProperty("user.home") + File.separator + "support.zip";
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
            ZipDirTree cdt = new ZipDirTree(zos,Paths.DATA_FOLDER,"ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR",filenames,true,false,"","","",null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            cdt.setFolderFilter(""); //$NON-NLS-1$
            cdt.startFileWalker();
            zos.close();
            // Set only after the walk has finished and the stream is closed, so a partly written
            // archive never counts as created.
            zipCreated = true;
            // The instructions dialog is skipped on the email path, which reports its own result
            // after sending.
            if (selectedAction.equals(zipAction))
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailSupport.zipFileInstr1") + zipFile + Paths.line + MessagesGui.getString("EmailSupport.zipFileInstr2"),MessagesGui.getString("EmailSupport.zipFileInstr3"),JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
            }
        }
        
        catch (Exception e)
        {
            // Any failure while gathering or zipping shows the zip error and leaves zipCreated
            // false.
            JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailSupport.zipErrMsg"), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);    //$NON-NLS-1$ //$NON-NLS-2$
            Log.debug(e);
        }
    }
    
    /**
     * Some of the profile files contain passwords.  Create separate file without passwords for technical support use.
     */
    private void processProfileFiles()
    {
        // Every regular file in the settings folder whose name contains "Profiles" is copied with
        // its first "Profiles" replaced, e.g. "emailServerProfiles" becomes
        // "emailServerPro_NOPASSWORDS_files"; the new name no longer holds "Profiles", so a later
        // run does not copy the copy.
        File f = new File(Paths.SETTINGS_FOLDER);
        File[] files = f.listFiles();
        for (int i = 0 ; i < files.length ; i++)
        {
            CopyFile cf = new CopyFile();
            String name = files[i].getName();
            if (files[i].isFile() && name.indexOf("Profiles") > -1) //$NON-NLS-1$
            {
                String source = Paths.SETTINGS_FOLDER + File.separator + name;
                String targetName = name.replaceFirst("Profiles", "Pro_NOPASSWORDS_files"); //$NON-NLS-1$ //$NON-NLS-2$
                String target = Paths.SETTINGS_FOLDER + File.separator + targetName;
                cf.copyFile(source, target,null);
                /* Remove all password lines in file */
                Properties props = UtilityMethods.loadProperties(target);
                Enumeration<?> enumer = props.propertyNames();
                while (enumer.hasMoreElements())
                {
                    String key = (String) enumer.nextElement();
                    // Keys are lowercased before the test, so any key containing "password" in any
                    // case is removed, e.g. "smtp_Password".
                    String lckey = key.toLowerCase();
                    if (lckey.indexOf("password") > -1) //$NON-NLS-1$
                    {
                        props.remove(key);
                    }
                }
                // Overwrites the copy with the remaining keys; the source profile file itself is
                // left unchanged.
                UtilityMethods.saveProperties(props, target, "profiles file without passwords"); //$NON-NLS-1$
                
            }
        }
    }
    
    /**
     * Copy jsd files from main folder to settings folder
     */
    private void copyJSDFilesFromMainFolder()
    {
        // Copies each .jsd file of the main folder whose name lacks "encPwd" into the settings
        // folder with "_copy" inserted, e.g. "app.jsd" becomes "app_copy.jsd".
        File f = new File(Paths.MAIN_FOLDER);
        File[] files = f.listFiles();
        for (int i = 0 ; i < files.length ; i++)
        {
            CopyFile cf = new CopyFile();
            String name = files[i].getName();
            if (files[i].isFile() && name.endsWith(".jsd") && name.indexOf("encPwd") == -1) //$NON-NLS-1$  //$NON-NLS-2$
            {
                String source = Paths.MAIN_FOLDER + File.separator + name;
                String targetName = name.replaceFirst(".jsd", "_copy.jsd"); //$NON-NLS-1$ //$NON-NLS-2$
                String target = Paths.SETTINGS_FOLDER + File.separator + targetName;
                cf.copyFile(source, target,null);
            }
            // Install logs are copied under a lowercased name, so every copy ends exactly in
            // ".installlog" whatever the case of the source.
            if (files[i].isFile() && name.toLowerCase().endsWith(".installlog")) //$NON-NLS-1$
            {
                String source = Paths.MAIN_FOLDER + File.separator + name;
                String targetName = name.toLowerCase();
                String target = Paths.SETTINGS_FOLDER + File.separator + targetName;
                cf.copyFile(source, target,null);
            }
        }
    }
    
    /**
     * Cancel Email Support form
     */
    void selectedExit()
    {
        dispose();
    }
    
    /**
     * Check the required fields, create the support zip file and email it
     */
    void selectedEmail()
    {
        try
        {
            // The message, reply-to and Cc fields must all be non-empty before any files are
            // gathered.
            if 
            (messageArea.getText().equals("") || //$NON-NLS-1$
            replyToText.getText().equals("") ||  //$NON-NLS-1$  
            ccText.getText().equals("")) //$NON-NLS-1$
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailSupport.reqFldsErrMsg"), MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            
            /* Create zip file */
            selectedZip();
            if (!zipCreated)
                return;
            
            /* Send email */
            sendEmail();
        }
        
        
        catch (Exception e)
        {
            Log.debug(e);
           
        }
    }
    
    /**
     * @return 1 if no profile exists or an error occurred, otherwise 0
     */
    int sendEmail()
    {
        String supportFile = System.getProperty("user.home") + File.separator + "support.zip"; //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            // With no profile loaded, the profile editor is opened instead and nothing is sent.
            if (profileBox.getItemCount() == 0)
            {
                new EmailProfiles(null);
                return 1;
            }
            
            // The selected profile name is the prefix for each lookup, so "_host" reads that
            // profile's host entry.
            String profile = profileBox.getSelectedItem().toString();
           
           
            String host = EmailCode.getProfileParameter(profile,"_host"); //$NON-NLS-1$
            String popHost = EmailCode.getProfileParameter(profile,"_popHostName"); //$NON-NLS-1$
            String port = EmailCode.getProfileParameter(profile,"_port"); //$NON-NLS-1$
            String authenticateType = EmailCode.getProfileParameter(profile,"_authenticateType"); //$NON-NLS-1$
            username = EmailCode.getProfileParameter(profile,"_username"); //$NON-NLS-1$
            password = EmailCode.getProfileParameter(profile,"_password"); //$NON-NLS-1$
           
            // Stored passwords that carry the leading marker are decoded before use; any other
            // value is used as it stands.
            if (password.startsWith("***")) //$NON-NLS-1$
            {
                //decode password
               password = PasswordEncDec.decodePassword(password);
            }
            String senderEmail = EmailCode.getProfileParameter(profile,"_senderEmail"); //$NON-NLS-1$
            String senderName = EmailCode.getProfileParameter(profile,"_senderName"); //$NON-NLS-1$
            String encoding = EmailCode.getProfileParameter(profile,"_encoding"); //$NON-NLS-1$
            
            
            ArrayList<String> recipient = new ArrayList<>();
            ArrayList<String> recipientType = new ArrayList<>();
            // recipient and recipientType are parallel lists: entry i of one gives the header type
            // of entry i of the other, with the fixed support address first as "To:".
            recipient.add("support@vendor.example"); //$NON-NLS-1$
            recipientType.add("To:"); //$NON-NLS-1$
            String replyTo = replyToText.getText();
            // Values of two characters or fewer are skipped, so an address is added only from
            // three characters up; the same rule applies to Cc below.
            if (replyTo.length() > 2)
            {
                recipient.add(replyTo);
                recipientType.add("Reply-To:"); //$NON-NLS-1$
            }
            // The notification header is built from the reply-to text alone.
            String headers = "Disposition-Notification-To="+replyTo; //$NON-NLS-1$
            String ccTo = ccText.getText();
            if (ccTo.length() > 2)
            {
                recipient.add(ccTo);
                recipientType.add("Cc:"); //$NON-NLS-1$
            }
            String append = "AppendFilenameCode.APPEND_NONE"; //$NON-NLS-1$
            String subject = subjectText.getText();
            // The body starts with the registration key on its own line, followed by the user's
            // message.
            String message = new Registration().getRegistrationKey()+ Paths.line;
            message = message + messageArea.getText();
            ArrayList<String> attachments = new ArrayList<>();
            attachments.add(supportFile);
            
            Log.log(Log.out,MessagesGui.getString("EmailSupport.emailGenRunMsg")); //$NON-NLS-1$
            int returnValue = new EmailCode().emailCode(recipient,recipientType,subject,message,attachments,append,headers,host,port,authenticateType,popHost,senderName,senderEmail,username,password,encoding,false,null);
            // A return of 0 means the send worked; any other value leads the user to send
            // support.zip by hand.
            if (returnValue == 0)
            {
                Log.log(Log.out,MessagesGui.getString("EmailSupport.msgSentMsg")); //$NON-NLS-1$
                JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailSupport.msgSentMsg2"), MessagesGui.getString("EmailSupport.msgSentMsg3"),JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                Log.log(Log.out, MessagesGui.getString("EmailSupport.emailSuppGen")+MessagesGui.getString("EmailSupport.plsEmailFileMsg")+supportFile); //$NON-NLS-1$ //$NON-NLS-2$
                JOptionPane.showMessageDialog(null, MessagesGui.getString("EmailSupport.plsEmailFileMsg")+Paths.line+supportFile, MessagesGui.getString("EmailSupport.emailFailMsg"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        catch (Exception e)
        {
            Log.debug(e);
            String error= MessagesGui.getString("EmailSupport.plsEmailFileMsg")+" : "+supportFile; //$NON-NLS-1$ //$NON-NLS-2$
            Log.log(Log.out,error);
            JOptionPane.showMessageDialog(null, error, MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            // An exception also tells the user to send the file manually and reports failure as 1.
            return 1;
            
        }
        return 0;
    }
    
    /**
     * Set the default variables for this machine and write out to specified file
     */
    static void sysProperties()
    {
        try
        {
            // Writes the machine's system properties to systemProps.jsd in the settings folder
            // before the zip is built.
            String file = Paths.SETTINGS_FOLDER + File.separator + "systemProps.jsd"; //$NON-NLS-1$
            File outputFile = new File (file);
            UtilityMethods.utilSysProperties(outputFile);
        }
        catch (Exception e)
        {
            Log.debug(e);
           
        }
    }
    
    /**
     * Select which task logs to add
     */
    private void taskListButton()
    {
        try
        {
            String tasks = taskListText.getText();
            // StringTokenizer skips empty tokens, so "a,,b" preselects just "a" and "b" in the
            // picker.
            StringTokenizer st = new StringTokenizer(tasks,","); //$NON-NLS-1$
            ArrayList<String> taskList = new ArrayList<>();
            while (st.hasMoreTokens())
            {
                String task = st.nextToken();
                taskList.add(task);
            }
            
            /* Choose tasks */
            SelectTasks si = new SelectTasks(this,"tasklogs",taskList,false); //$NON-NLS-1$
            // The field changes only when the picker reports saveData; cancelling leaves the
            // current list.
            if (si.saveData)
            {
                taskListText.setText(si.itemsString);
            }
            
            
        }
        catch (Exception e)
        {
            Log.debug(e);
           
        }
    }
    
    /**
     * @return the email address of the last selected profile
     */
    public static String getDefaultSenderEmail()
    {
        try
        {
            String profile = EmailProfiles.getLastSelectedProfile();
            // Returns an empty string when no profile was last selected, when the profile has no
            // sender email, or on any exception.
            if (profile == null || profile.equals("")) //$NON-NLS-1$
            {
                return ""; //$NON-NLS-1$
            }
            String email = EmailCode.getProfileParameter(profile,"_senderEmail"); //$NON-NLS-1$
            if (email != null)
            {
                return email;
            }
            return ""; //$NON-NLS-1$
        }
        catch (Exception e)
        { 
             Log.debug(e);
            return ""; //$NON-NLS-1$
        }
        
    }
    /**
     * Change tasks to include all tasks referenced by a task sequence, etc.
     * @param taskText comma separated task names
     * @return the task names followed by the steps of any task sequences among them
     */
    private String getTaskSequenceTasks (String taskText)
    {
        String [] tasks;
        try
        {
            // split drops trailing empty strings, so text made only of commas such as ",," yields
            // an empty array and is returned unchanged.
            tasks = taskText.split(","); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            return taskText;
        }
        if (tasks.length == 0)
        {
            return taskText;
        }
        // The loop bound comes from the original names, so steps appended here are not examined
        // again and only one level of sequences is expanded.
        for (int i=0;i<tasks.length;i++) //other tasks such as task sequences could have been selected also
        {            
            String taskSettingsPath = ReadData.getTaskFilepath(tasks[i]);
            String taskType = ReadData.getPar(taskSettingsPath,"Task.TASK_TYPE"); //$NON-NLS-1$
            // Only task sequences and chains contribute; for them the steps parameter is appended
            // raw after a comma, e.g. "seqA,t1" with steps X becomes "seqA,t1,X".
            if (taskType.equals("TaskTypes.TASK_SEQUENCE") || taskType.equals("TaskTypes.CHAIN")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                // add task listed in steps
                String steps = ReadData.getPar(taskSettingsPath,Task.PARAMETERS[2]);
                taskText = taskText.concat(","+steps);   //$NON-NLS-1$
            }
        }
        return taskText;
    }
}
