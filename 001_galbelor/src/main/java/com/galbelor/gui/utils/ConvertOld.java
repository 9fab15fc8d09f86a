/*
 * Converts a 5.x or 6.x 'inputs' folder of .jsd data files into 7.x task, schedule, profile and
 * settings files, inside a Swing window that reports every step. The import button drives
 * importData, which stops the engine, checks the chosen folder and copies its .jsd files to a
 * backup folder. It then runs either the 6.x or the 5.x branch and saves the report text to
 * conversionLog.txt. The 6.x branch reads schedules and tasks as properties entries holding
 * '|*|'-separated fields; the 5.x branch reads one entry per line, then reopens every task file
 * through ReadData to reshape its parameters by task type and to build FTP, SSH and email server
 * profiles from them. All methods, static ones included, report through the static text area ta,
 * so the window must be constructed before any of them runs.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Converts data files from version 5.x or 6.x 
 */
public class ConvertOld extends JFrame implements ActionListener {

  private static final long serialVersionUID = 1L;

  /*** GUI COMPONENTS ***/
  JButton importButton, helpButton, oldInputsDirButton;

  JLabel oldInputsDirLabel;

  /**
   * Its selected item is compared with v6 and v5 in importData; a selection matching neither runs
   * no conversion, but the backup and the log file are still written.
   */
  JComboBox versionBox;

  private JTextField oldDataDir;

  /**
   * The same strings are both the combo box entries and the values importData matches against, so
   * changing a label here keeps both sides consistent.
   */
  private String v5 = "Version 5.x", v6 = "Version 6.x";

  /**
   * v6 comes first, so the combo box opens with Version 6.x selected.
   */
  private Object versions[] = new Object[] { v6, v5 };

  /**
   * Static so the static adjust and save helpers can write to it; it is only assigned in the
   * constructor, so calling those helpers before a window exists fails on null, and opening a
   * second window sends all later output to the newest area.
   */
  static JTextArea ta;

  /**
   * Builds the form (import, help and feedback buttons, folder field with browse button, version
   * selector) above a scrolling report area, shows the frame centred, then opens the help file for
   * this window.
   */
  public ConvertOld() {

    setTitle(MessagesGui.getString("Automize.fileConvert"));

    // set up dimensions
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // The initial size is a fraction of the screen: on a 1920x1080 screen the frame is 1920*17/20
    // = 1632 wide and 1080*8/10 = 864 high, with integer division dropping any remainder.
    int frameWidth = scrnSize.width * 17 / 20;
    int frameHeight = scrnSize.height * 8 / 10;

    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    importButton = new JButton(MessagesGui.getString("ImportExport.import"));

    // set up dir browse button
    oldInputsDirButton = new JButton(Images.DIR24);
    // Only this button gets an explicit action command; actionPerformed tells it apart by this
    // literal, while the text buttons are recognised by their labels.
    oldInputsDirButton.setActionCommand("targetBrowse");
    oldInputsDirButton.setBorderPainted(false);

    oldInputsDirLabel = new JLabel("6.x or 5.x 'inputs' directory", SwingConstants.RIGHT);
    oldDataDir = new JTextField(25);
    oldDataDir.setToolTipText("Enter full path to 6.x or 5.x 'inputs' directory");
    oldDataDir.addMouseListener(new CopyPasteClipboard(oldDataDir));

    JLabel versionLabel = new JLabel("Please indicate old version");
    versionBox = new JComboBox(versions);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(importButton);
    p1.add(helpButton);
    p1.add(new FeedBack(getClass().getName()).getButton());

    int strut = 5;
    // The wider of the two labels sets a common indent: each row adds a strut of 5 minus its own
    // label width plus the widest width, so both input components start at the same x. With labels
    // 180 and 150 pixels wide, the struts are 5 and 35, and both rows reach 185 before their
    // field.
    int biggestLabelSize = Math.max(oldInputsDirLabel.getPreferredSize().width, versionLabel
        .getPreferredSize().width);
    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(oldInputsDirLabel);
    p5.add(Box.createHorizontalStrut(strut - (oldInputsDirLabel.getPreferredSize().width)
        + biggestLabelSize));
    p5.add(oldDataDir);
    p5.add(oldInputsDirButton);

    JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p6.add(versionLabel);
    p6.add(Box.createHorizontalStrut(strut - (versionLabel.getPreferredSize().width)
        + biggestLabelSize));
    p6.add(versionBox);

    // Three equal-height rows: the buttons, the folder row and the version row, with a 5-pixel
    // horizontal gap and none vertically.
    JPanel p11 = new JPanel(new GridLayout(3, 1, 5, 0));
    p11.add(p1);
    p11.add(p5);
    p11.add(p6);

    getContentPane().add(p11, BorderLayout.NORTH);

    // Every conversion step appends to this area, and its full text at the end of the run becomes
    // conversionLog.txt.
    ta = new JTextArea(20, 48);
    ta.addMouseListener(new CopyPasteClipboard(ta));
    JScrollPane resultsPane = new JScrollPane(ta);
    getContentPane().add(resultsPane, BorderLayout.CENTER);

    // listeners
    importButton.addActionListener(this);
    helpButton.addActionListener(this);
    oldInputsDirButton.addActionListener(this);

    // display everything
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    
    // Display help file
    new HelpFile(this);

  }// End constructor

  /*** LISTENERS ***/
  // handle button pushes
  public void actionPerformed(ActionEvent ae) {

    try {
      // The import and help buttons carry no explicit action command, so Swing reports their label
      // text; that is why they are matched against the same MessagesGui strings used to label
      // them. Any exception from the chosen action is only passed to Log.debug, so the window
      // stays open.
      String cmd = ae.getActionCommand();
      if( cmd.equals(MessagesGui.getString("ImportExport.import")) ) importData();
      // AUTO_HELP
      else if( cmd.equals(MessagesGui.getString("All.help")) ) new HelpFile(MessagesGui
          .getString("Automize.fileConvert"));
      else if( cmd.equals("targetBrowse") ) targetBrowse();
    }
    catch( Exception e ) {
      Log.debug(e);
    }

  }// end actionlistener

  /*** MAJOR METHODS ***/
  // *** import data from version 5.x/6.x file
  @SuppressWarnings("deprecation")
  private void importData() {

    // Runs the whole conversion in order: stop the engine, print notices, validate the folder,
    // back up, convert for the chosen version, save the report, then append the key notices again.
    // The shutdown message is sent before the folder is checked, so an invalid folder still leaves
    // the engine stopped.
    try {

      // Shutdown engine
      EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
      
      // BEGIN CONVERSION
      ta.append(new StringBuffer("ENGINE STOPPED: Engine has been stopped. Please review converted data results").append(Paths.line).toString());
      // These notices are printed before any conversion work and again after the log file is
      // saved, so they appear at both ends of the report area.
      ta.append(new StringBuffer("RESTART USER INTERFACE: Restart user interface to reload converted data").append(Paths.line).toString());
      ta.append(new StringBuffer("Please report any conversion errors to support@software-vendor.example").append(Paths.line).toString());
      ta.append(new StringBuffer("Please use Email Subject = Conversion errors - ").append(Programs.getProgram()).append(Paths.line).toString());
      ta.append(new StringBuffer("TO DO:  Encyption Profiles format have changed: After restart, in Encryption Profiles tab, reload every encryption profile, correct the data, and Save the profile again").append(Paths.line).toString());
      ta.append(new StringBuffer("TO DO:  Import your Encryption keys from the 6.x keystore into the 7.x keystore manually").append(Paths.line).toString());
      
      // WRITE DATA
      // Check directory
      String inputsDir = oldDataDir.getText();
      // Anything other than an existing directory, a path to a plain file included, stops the
      // import here with an error dialog, before any backup or conversion.
      File f = new File(inputsDir);
      if( !f.isDirectory() ) {
        JOptionPane.showMessageDialog(null, "Directory does not exist", MessagesGui.getString("All.error"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      
      // BACKUP DATA IN inputs folder
      backupData(inputsDir);

      // Dispatch is by the selected label; the two checks are separate ifs, but the labels differ,
      // so at most one branch runs. convert6x and convert5x read the folder from the text field
      // again rather than receiving inputsDir.
      String version = versionBox.getSelectedItem().toString();

      if( version.equals(v6) ) convert6x();
      if( version.equals(v5) ) convert5x();

      //Save conversion information into temp folder
      File convertLog = new File(Paths.TEMP_FOLDER, "conversionLog.txt");
      // FileWriter without append replaces any earlier conversionLog.txt. The file receives the
      // area's text as it is at this point, so it holds the opening notices and all conversion
      // output but not the lines appended after the write, such as the saved-path line.
      BufferedWriter bw = new BufferedWriter(new FileWriter(convertLog));
      bw.write(ta.getText());
      bw.close();
      
      //Reprint important messages at end of Log
      ta.append(new StringBuffer("TO DO:  Encyption Profiles format have changed: After restart, in Encryption Profiles tab, reload every encryption profile, correct the data, and Save the profile again").append(Paths.line).toString());
      ta.append(new StringBuffer("TO DO:  Import your Encryption keys from the 6.x keystore into the 7.x keystore manually").append(Paths.line).toString());
      ta.append(new StringBuffer("ENGINE STOPPED: Engine has been stopped. Please review converted data results").append(Paths.line).toString());
      ta.append(new StringBuffer("RESTART USER INTERFACE: Restart user interface to reload converted data").append(Paths.line).toString());
      ta.append(new StringBuffer("Please report any conversion errors to support@software-vendor.example").append(Paths.line).toString());
      ta.append(new StringBuffer("Please use Email Subject = Conversion errors - ").append(Programs.getProgram()).append(Paths.line).toString());
      ta.append(new StringBuffer("Conversion results are saved to: ").append(convertLog.getAbsolutePath()).append(Paths.line).toString());
      

    }
    catch( Exception e ) {
      // Any exception in the steps above, a failed log write included, ends the import here: the
      // message goes to the debug log and to an information dialog, and the later steps do not
      // run.
      Log.debug(e);
      //Display generic message in Dialog
      JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), MessagesGui.getString("All.info"),
          JOptionPane.INFORMATION_MESSAGE);
      
    }

  }// end importData


  //Backup old data from the inputs folder
  public void backupData(String inputsDir) {

    // Copies every file in inputsDir whose name ends in .jsd, compared in lower case so
    // TASKDATA.JSD also counts, into TEMP_FOLDER/old_data, creating that folder when needed. The
    // originals stay in place. The first exception stops the loop, so files after it are not
    // backed up, and it is shown in the area as an ERROR line.
    try {
      String backupDir = new StringBuffer(String.valueOf(Paths.TEMP_FOLDER)).append(File.separator)
          .append("old_data").toString();

      ta.append(new StringBuffer("BACKING UP: backing up old data to: ").append(backupDir).append(Paths.line)
          .toString());

      File b = new File(backupDir);
      b.mkdirs();

      File f = new File(inputsDir);
      // list() gives bare names, so each one is joined to inputsDir again below; for a path that
      // is not a directory it returns null, and the loop then throws into the catch.
      String names[] = f.list();

      for( int i = 0; i < names.length; i++ ) {

        String temp = names[i].toLowerCase();
        if( (temp.endsWith(".jsd")) ) {

          String sourcePath = new StringBuffer(String.valueOf(inputsDir)).append(File.separator)
              .append(names[i]).toString();
          String targetPath = new StringBuffer(String.valueOf(backupDir)).append(File.separator)
              .append(names[i]).toString();
          new CopyFile().copyFile(sourcePath, targetPath);

        }// end if jsd file

      }// end for
    }
    catch( Exception e ) {
      ta.append(new StringBuffer("ERROR: ").append(e.toString()).append(Paths.line).toString());
      Log.debug(e);
    }

  }// end backupData

  /**
   * Limits the chooser to folders and writes the chosen path into the field only on approval;
   * cancelling or closing the dialog leaves the field as typed.
   */
  private void targetBrowse() {

    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);
    if( returnVal == JFileChooser.APPROVE_OPTION ) {
      String file = chooser.getSelectedFile().getPath();
      oldDataDir.setText(file);
    }

  }// end targetBrowse


  //Maps an old task type name to the 7.x task type
  private String getTaskType(String taskType) {
    // Maps a 5.x or 6.x task type label, ignoring case, to the name of a 7.x constant held as a
    // string; the first matching test returns. For example 'copy files' gives 'TaskTypes.COPY' and
    // 'Telnet(Adv)' gives 'TaskTypes.TELNET_ADVANCED'. convert6xTasks, convert5xTasks and
    // adjust5xTaskPars compare against these strings exactly, so their spelling must stay as
    // written here.
    if( taskType.equalsIgnoreCase("Chain") ) return "TaskTypes.CHAIN";
    if( taskType.equalsIgnoreCase("Backup") ) return "TaskTypes.BACKUP";
    if( taskType.equalsIgnoreCase("Copy Files") ) return "TaskTypes.COPY";
    if( taskType.equalsIgnoreCase("Synchronize folders") ) return "TaskTypes.SYNCHRONIZE";
    if( taskType.equalsIgnoreCase("Zip Directories") ) return "TaskTypes.ZIP";
    if( taskType.equalsIgnoreCase("Unzip Archive") ) return "TaskTypes.UNZIP";
    if( taskType.equalsIgnoreCase("Text Search") ) return "TaskTypes.TEXT_SEARCH";
    if( taskType.equalsIgnoreCase("Encrypt") ) return "TaskTypes.ENCRYPT";
    if( taskType.equalsIgnoreCase("Decrypt") ) return "TaskTypes.DECRYPT";
    if( taskType.equalsIgnoreCase("Ping") ) return "TaskTypes.PING";
    if( taskType.equalsIgnoreCase("Telnet") ) return "TaskTypes.TELNET";
    if( taskType.equalsIgnoreCase("Telnet(Adv)") ) return "TaskTypes.TELNET_ADVANCED";
    if( taskType.equalsIgnoreCase("Print Files") ) return "TaskTypes.PRINT";
    if( taskType.equalsIgnoreCase("Delete Files") ) return "TaskTypes.DELETE_FILE";
    if( taskType.equalsIgnoreCase("Command") ) return "TaskTypes.COMMAND";
    if( taskType.equalsIgnoreCase("Macintosh Launcher") ) return "TaskTypes.MACLAUNCH";
    if( taskType.equalsIgnoreCase("Windows Command") ) return "TaskTypes.WINCOMMAND";
    if( taskType.equalsIgnoreCase("Open Documents") ) return "TaskTypes.OPEN_DOCUMENTS";
    if( taskType.equalsIgnoreCase("Macro") ) return "TaskTypes.MACRO";
    if( taskType.equalsIgnoreCase("Shutdown") ) return "TaskTypes.SHUTDOWN";
    if( taskType.equalsIgnoreCase("MSAccess") ) return "TaskTypes.ACCESS";
    if( taskType.equalsIgnoreCase("MSExcel") ) return "TaskTypes.EXCEL";
    if( taskType.equalsIgnoreCase("MSPowerpoint") ) return "TaskTypes.POWERPOINT";
    if( taskType.equalsIgnoreCase("MSWord") ) return "TaskTypes.WORD";
    if( taskType.equalsIgnoreCase("Ftp") ) return "TaskTypes.FTP";
    if( taskType.equalsIgnoreCase("Ftp Commands") ) return "TaskTypes.FTP_COMMAND";
    if( taskType.equalsIgnoreCase("Ftp Monitor") ) return "TaskTypes.FTP_MONITOR";
    if( taskType.equalsIgnoreCase("NO_TASK") ) return "TaskTypes.FTP_SYNCHRONIZE";
    if( taskType.equalsIgnoreCase("Send Email") ) return "TaskTypes.EMAIL";
    if( taskType.equalsIgnoreCase("Check Email") ) return "TaskTypes.EMAIL_CHECK";
    if( taskType.equalsIgnoreCase("Bulk Email") ) return "TaskTypes.EMAIL_BULK";
    if( taskType.equalsIgnoreCase("Web") ) return "TaskTypes.WEB";
    if( taskType.equalsIgnoreCase("Url monitor") ) return "TaskTypes.URL_MONITOR";
    if( taskType.equalsIgnoreCase("Alarm") ) return "TaskTypes.ALARM";
    if( taskType.equalsIgnoreCase("Message") ) return "TaskTypes.MESSAGE";
    if( taskType.equalsIgnoreCase("Echo") ) return "TaskTypes.ECHO";
    if( taskType.equalsIgnoreCase("Delay") ) return "TaskTypes.DELAY";
    if( taskType.equalsIgnoreCase("Send Keystrokes") ) return "TaskTypes.KEY_STROKES";
    if( taskType.equalsIgnoreCase("Wake up") ) return "TaskTypes.WAKE_UP";
    if( taskType.equalsIgnoreCase("Dir Change") ) return "TaskTypes.DIRECTORY_CHANGE";
    if( taskType.equalsIgnoreCase("Dir Monitor") ) return "TaskTypes.DIRECTORY_MONITOR";
    if( taskType.equalsIgnoreCase("File Monitor") ) return "TaskTypes.FILE_MONITOR";
    if( taskType.equalsIgnoreCase("Log file monitor") ) return "TaskTypes.LOG_MONITOR";
    if( taskType.equalsIgnoreCase("NEW_7x_TASK") ) return "TaskTypes.DIRECTORY_LOOP";
    if( taskType.equalsIgnoreCase("Variable monitor") ) return "TaskTypes.VARIABLES";
    if( taskType.equalsIgnoreCase("File Variable") ) return "TaskTypes.VARIABLES_OUTPUT";
    if( taskType.equalsIgnoreCase("Database SQL") ) return "TaskTypes.DATABASE_SELECT";
    if( taskType.equalsIgnoreCase("SSH2") ) return "TaskTypes.SSH2";
    if( taskType.equalsIgnoreCase("SFTP") ) return "TaskTypes.SFTP";
    if( taskType.equalsIgnoreCase("SFTP monitor") ) return "TaskTypes.SFTP_MONITOR";
    if( taskType.equalsIgnoreCase("SFTP Synchronize") ) return "TaskTypes.SFTP_SYNCHRONIZE";
    if( taskType.equalsIgnoreCase("Maintenance") ) return "TaskTypes.RESTART";
    if( taskType.equalsIgnoreCase("Auto Backup") ) return "TaskTypes.AUTO_BACKUP";
    if( taskType.equalsIgnoreCase("Archive Logs") ) return "TaskTypes.ARCHIVE_LOGS";
    if( taskType.equalsIgnoreCase("Email Logs") ) return "TaskTypes.EMAIL_LOGS";
    if( taskType.equalsIgnoreCase("NEW_7x_TASK") ) return "TaskTypes.SCRIPT";

    // Further labels fold onto types already listed, so after conversion they cannot be told
    // apart: a 'Ftp(Threaded)' task becomes TaskTypes.FTP and is then reshaped by adjustFtp, and
    // 'Local Monitor' goes through adjustFileMonitor.
    if( taskType.equalsIgnoreCase("CGI") ) return "TaskTypes.WEB";
    if( taskType.equalsIgnoreCase("Url Spider") ) return "TaskTypes.URL_MONITOR";
    if( taskType.equalsIgnoreCase("Ftp(Threaded)") ) return "TaskTypes.FTP";
    if( taskType.equalsIgnoreCase("Local Monitor") ) return "TaskTypes.FILE_MONITOR";
    if( taskType.equalsIgnoreCase("Ftp Url") ) return "TaskTypes.WEB";
    if( taskType.equalsIgnoreCase("Remote Monitor") ) return "TaskTypes.FTP_MONITOR";

    //Unknown task type: report it to the user
    String err = new StringBuffer("Conversion Error - unknown task type: ").append(taskType).toString();
    ta.append(new StringBuffer(String.valueOf(err)).append(Paths.line).toString());
    return err;

  }

  //Maps an old parameter value to the 7.x parameter value
  private String getNewParameter(String oldPar) {

    // Returns the value unchanged unless it equals one of the listed old display labels, in which
    // case the 7.x constant name replaces it; every test runs, but the labels are distinct, so at
    // most one applies. Matching ignores case except for 'Date', so 'date' passes through while
    // 'DAY' becomes Schedule.DAY. Because the whole value is compared, any field that reads
    // exactly 'None' or 'hour' is converted, whatever its role in the task.
    String newPar = oldPar;

    if( oldPar.equalsIgnoreCase("None") ) newPar = "AppendFilenameCode.APPEND_NONE";
    if( oldPar.equals("Date") ) newPar = "AppendFilenameCode.APPEND_DATE";
    if( oldPar.equalsIgnoreCase("Date/Time") ) newPar = "AppendFilenameCode.APPEND_DATE_TIME";
    if( oldPar.equalsIgnoreCase("Binary") ) newPar = "FtpTask.BINARY";
    if( oldPar.equalsIgnoreCase("Ascill") ) newPar = "FtpTask.ASCII";
    if( oldPar.equalsIgnoreCase("Get File(s)") ) newPar = "FtpTask.GET_FILES";
    if( oldPar.equalsIgnoreCase("Put File(s)") ) newPar = "FtpTask.PUT_FILES";
    if( oldPar.equalsIgnoreCase("Delete File(s)") ) newPar = "FtpTask.DELETE_FILES";

    if( oldPar.equalsIgnoreCase("older than") ) newPar = "VariablesTask.OLDER_THAN";
    if( oldPar.equalsIgnoreCase("newer than") ) newPar = "VariablesTask.NEWER_THAN";

    if( oldPar.equalsIgnoreCase("minute") ) newPar = "Schedule.MINUTE";
    if( oldPar.equalsIgnoreCase("hour") ) newPar = "Schedule.HOUR";
    if( oldPar.equalsIgnoreCase("day") ) newPar = "Schedule.DAY";

    if( oldPar.equalsIgnoreCase("Download always") ) newPar = "WebTask.DOWNLOAD_ALWAYS";
    if( oldPar.equalsIgnoreCase("Download based on local file timestamp") ) newPar = "WebTask.DOWNLOAD_LOCAL_TIMESTAMP";
    if( oldPar.equalsIgnoreCase("Download based on archived url timestamp") ) newPar = "WebTask.DOWNLOAD_REMOTE_TIMESTAMP";

    if( oldPar.equalsIgnoreCase("Relative path including source directory name") ) newPar = "ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR";
    if( oldPar.equalsIgnoreCase("Relative path not including source directory name") ) newPar = "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR";
    if( oldPar.equalsIgnoreCase("Absolute path from root folder") ) newPar = "ZipDirTree.ABSOLUTE_PATH";

    // Only actual replacements are logged; convert6xTasks uses the result for every 6.x task
    // field, and rename5xTaskPars uses it for every 5.x task property.
    if( !newPar.equals(oldPar) ) {
      ta.append(new StringBuffer("Replacing old parameter: ").append(oldPar).append(" , new parameter: ")
          .append(newPar).append(Paths.line).toString());

    }

    return newPar;

  }

  /**--------------------------------------------------
   *  V 6.x
   *---------------------------------------------------*/

  private void convert6x() {

    //Find files
    String dir = oldDataDir.getText();
    // Requires at least one name containing '.jsd' (case-sensitive, anywhere in the name) before
    // converting; this count is separate from the backup's lower-case ending test. Schedules,
    // tasks and settings are then handled in that order, and each method reopens the folder and
    // reports its own missing files.
    File f = new File(dir);

    int n = 0;
    String names[] = f.list();
    for( int i = 0; i < names.length; i++ ) {
      if( names[i].indexOf(".jsd") > -1 ) n++;
    }//end for

    if( n == 0 ) {
      ta.append(new StringBuffer(
          "ERROR: Version 6 .jsd data files were not found in the selected folder").append(Paths.line)
          .toString());
      return;
    }//end if

    //Convert Tasks
    convert6xSchedules();
    convert6xTasks();

    //Copy Settings files
    copy6xSettings();

  }//end convert6x

  /**
   * Routes each 6.x file whose name contains '.jsd': FtpLog.jsd goes to the FTP logs folder,
   * userVariables.jsd to the variables folder, encryptionProfiles.jsd through
   * convert6xEncryptionProfiles, and any other file to the settings folder unchanged. Files
   * without '.jsd' in the name are ignored.
   */
  private void copy6xSettings() {

    //Find files
    String dir = oldDataDir.getText();
    File f = new File(dir);
    File files[] = f.listFiles();
    for( int i = 0; i < files.length; i++ ) {

      String name = files[i].getName();
      if( name.indexOf(".jsd") > -1 ) {

        //Copy FtpLog.jsd
        if( name.equals("FtpLog.jsd") ) {

          //Paths
          String sourcePath = files[i].getAbsolutePath();
          File targetFile = new File(Paths.FTPLOGS_FOLDER, name);
          String targetPath = targetFile.getAbsolutePath();

          //Copy
          boolean done = new CopyFile().copyFile(sourcePath, targetPath);
          // CopyFile reports success as a boolean; a failed copy prints nothing here.
          if( done ) ta.append(new StringBuffer("FtpLog file copied: ").append(name).append(Paths.line)
              .toString());
        }//end FtpLog.jsd

        //Copy userVariables.jsd
        if( name.equals("userVariables.jsd") ) {

          //Paths
          String sourcePath = files[i].getAbsolutePath();
          File targetFile = new File(Paths.VARIABLES_FOLDER, name);
          String targetPath = targetFile.getAbsolutePath();

          //Copy
          boolean done = new CopyFile().copyFile(sourcePath, targetPath);
          if( done ) ta.append(new StringBuffer("User variables file copied: ").append(name).append(
              Paths.line).toString());
        }//end userVariables.jsd

        //Encryption Profiles have to be converted
        if( name.equals("encryptionProfiles.jsd") ) {
          convert6xEncryptionProfiles(files[i]);
        }//end encryptionProfiles.jsd

        //Copy settings - copy directly
        if( (name.indexOf("Log") > -1) || (name.indexOf("taskData") > -1)
            || (name.indexOf("scheduleData") > -1) || (name.indexOf("userVariables") > -1)
            || (name.indexOf("encryptionProfiles") > -1) || (name.indexOf("system") > -1) ) continue;
        else {

          //Paths
          String sourcePath = files[i].getAbsolutePath();
          // Reached only for names that contain none of Log, taskData, scheduleData,
          // userVariables, encryptionProfiles or system. FtpLog.jsd, already copied above, is
          // therefore not copied a second time, and taskData.jsd and scheduleData.jsd, converted
          // elsewhere, stay out of the settings folder. A name containing 'system' is neither
          // copied nor converted, and the tests are case-sensitive.
          File targetFile = new File(Paths.SETTINGS_FOLDER, name);
          String targetPath = targetFile.getAbsolutePath();

          //Copy as is
          boolean done = new CopyFile().copyFile(sourcePath, targetPath);
          if( done ) ta.append(new StringBuffer("Version 6.x Settings file copied: ").append(name).append(
              Paths.line).toString());

        }//end copy file

      }//end copy file

    }//end for

  }//end copy6xSettings

  /**
   * Reads scheduleData.jsd as a properties file: 'totalSchedules' gives the count, and keys
   * schedule_0 to schedule_(count-1) each hold one schedule as '|*|'-separated fields. The
   * positions used are 0 run flag, 2 task type, 3 title, 5 frequency, 6 period, 7 hour, 8 minute,
   * 9 run hours, 10 days, 11 months, 12 dates and 13 weeks; fields 1 and 4 are not read. Each
   * schedule is written to the schedules folder under its title.
   */
  private void convert6xSchedules() {

    ta.append(new StringBuffer("Converting 6.x schedules").append(Paths.line).toString());

    //Check for Schedule File
    String dir = oldDataDir.getText();
    File file = new File(dir, "scheduleData.jsd");
    if( !file.exists() ) {
      ta.append(new StringBuffer(
          "ERROR: Schedule data file scheduleData.jsd was not found in the selected folder")
          .append(Paths.line).toString());
      return;
    }

    Properties oldProps = UtilityMethods.loadProperties(file.getAbsolutePath());
    if( oldProps == null ) {
      ta.append(new StringBuffer("ERROR: Failed to read scheduleData.jsd.").append(Paths.line).toString());
      return;
    }

    //Get number of schedules
    String sched = oldProps.getProperty("totalSchedules");
    int total = 0;
    try {
      // A missing 'totalSchedules' reaches parseInt as null, which also throws
      // NumberFormatException, so a missing count and a non-numeric count both end the method with
      // the same error.
      total = Integer.parseInt(sched);
    }
    catch( NumberFormatException e ) {
      ta.append(new StringBuffer("ERROR: Failed to read 'totalSchedules'").append(Paths.line).toString());
      return;
    }
    ta.append(new StringBuffer("Total Schedules = ").append(Integer.toString(total)).append(Paths.line)
        .toString());

    /*-------------------------------------- 
     * CONVERT SCHEDULES
     *--------------------------------------*/
    for( int i = 0; i < total; i++ ) {

      // Each schedule is converted in its own try, so a bad one is reported by its index and the
      // loop moves on; an entry with fewer than 14 fields throws when a missing position is read,
      // and nothing is written for it.
      try {
        //Read line data
        Properties props = new Properties();
        String scheduleData = oldProps.getProperty(new StringBuffer("schedule_").append(
            Integer.toString(i)).toString());

        //Tokenize data string
        String sep = "|*|";
        ArrayList data = UtilityMethods.getTokens(scheduleData, sep);

        //Set Parameters
        props.put("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
        props.put("Task.TASK_TYPE", getTaskType(data.get(2).toString()));
        props.put("Task.TASK_TITLE", data.get(3).toString());
        props.put("Task.COMMENT", "6.x schedule");

        String run = data.get(0).toString();
        // Empty fields get defaults rather than being written blank: the run flag becomes 'false',
        // the frequency '1' and the run hours every hour from 0 to 23.
        if( run.equals("") ) run = "false";
        props.put("Schedule.RUN", run);

        String freq = data.get(5).toString();
        if( freq.equals("") ) freq = "1";
        props.put("Schedule.FREQUENCY", freq);

        // getPeriod turns the 6.x period word into a digit, so 'Hour' becomes '2'; an unrecognised
        // word becomes '3'.
        String period = getPeriod(data.get(6).toString());

        props.put("Schedule.PERIOD", period);
        props.put("Schedule.HOUR", data.get(7).toString());
        props.put("Schedule.MINUTE", data.get(8).toString());

        String hours = data.get(9).toString();
        // The all-hours default ends with a comma, the same comma-terminated list form that the
        // 5.x run-hour parser produces.
        if( hours.equals("") ) hours = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
        props.put("Schedule.RUN_HOURS", hours);

        String runDays = data.get(10).toString();
        runDays = get7xRunDays(runDays);
        props.put("Schedule.RUN_DAYS", runDays);

        String runMonths = data.get(11).toString();
        runMonths = get7xRunMonths(runMonths);
        props.put("Schedule.RUN_MONTHS", runMonths);
        props.put("Schedule.RUN_DATES", data.get(12).toString());
        props.put("Schedule.RUN_WEEKS", data.get(13).toString());

        //Write new schedule
        String path = new StringBuffer(String.valueOf(Paths.SCHEDULES_FOLDER)).append(File.separator)
            .append(data.get(3).toString()).toString();
        ta.append(new StringBuffer("Adding Schedule : ").append(data.get(3).toString()).append(Paths.line)
            .toString());
        WriteData.writeScheduleData(path, props);

      }
      catch( RuntimeException e ) {
        ta.append(new StringBuffer("ERROR: Failed to convert schedule data. Schedule number = ").append(
            Integer.toString(i)).append(Paths.line).toString());
      }

    }//end for
  }//end convert Schedules

  /**
   * Replaces 6.x day names with 7.x day numbers, Sunday 1 through Saturday 7, keeping the
   * separators as they are, so 'Monday,Friday,' becomes '2,6,'. If no name was replaced, an empty
   * field included, the result is every day, '1,2,3,4,5,6,7'.
   */
  private String get7xRunDays(String runDays) {
    String start = runDays;
    String v7runDays = "1,2,3,4,5,6,7";
    runDays = UtilityMethods.replaceString(runDays, "Sunday", "1");
    runDays = UtilityMethods.replaceString(runDays, "Monday", "2");
    runDays = UtilityMethods.replaceString(runDays, "Tuesday", "3");
    runDays = UtilityMethods.replaceString(runDays, "Wednesday", "4");
    runDays = UtilityMethods.replaceString(runDays, "Thursday", "5");
    runDays = UtilityMethods.replaceString(runDays, "Friday", "6");
    runDays = UtilityMethods.replaceString(runDays, "Saturday", "7");
    if( start.equals(runDays) ) return v7runDays;
    else
      return runDays;
  }

  /**
   * Same scheme for months, numbered from zero: January 0 to December 11, so 'March,December'
   * becomes '2,11'; an unchanged string, such as an empty field, yields all twelve months,
   * '0,...,11'.
   */
  private String get7xRunMonths(String runMonths) {
    String start = runMonths;
    String v7runMonths = "0,1,2,3,4,5,6,7,8,9,10,11";
    runMonths = UtilityMethods.replaceString(runMonths, "January", "0");
    runMonths = UtilityMethods.replaceString(runMonths, "February", "1");
    runMonths = UtilityMethods.replaceString(runMonths, "March", "2");
    runMonths = UtilityMethods.replaceString(runMonths, "April", "3");
    runMonths = UtilityMethods.replaceString(runMonths, "May", "4");
    runMonths = UtilityMethods.replaceString(runMonths, "June", "5");
    runMonths = UtilityMethods.replaceString(runMonths, "July", "6");
    runMonths = UtilityMethods.replaceString(runMonths, "August", "7");
    runMonths = UtilityMethods.replaceString(runMonths, "September", "8");
    runMonths = UtilityMethods.replaceString(runMonths, "October", "9");
    runMonths = UtilityMethods.replaceString(runMonths, "November", "10");
    runMonths = UtilityMethods.replaceString(runMonths, "December", "11");
    if( start.equals(runMonths) ) return v7runMonths;
    else
      return runMonths;
  }

  /**
   * Numbers the periods from Second 0 to Month 5, ignoring case; both the 6.x and the 5.x schedule
   * converters use it, and an empty or unknown word falls back to '3', Day.
   */
  private String getPeriod(String period6x) {

    if( period6x.equalsIgnoreCase("Second") ) return "0";
    if( period6x.equalsIgnoreCase("Minute") ) return "1";
    if( period6x.equalsIgnoreCase("Hour") ) return "2";
    if( period6x.equalsIgnoreCase("Day") ) return "3";
    if( period6x.equalsIgnoreCase("Week") ) return "4";
    if( period6x.equalsIgnoreCase("Month") ) return "5";
    return "3";

  }//end getPeriod

  /**
   * Reads taskData.jsd the same way as the schedules: 'totalTasks' gives the count, and entries
   * task_0 onward are each split on '|*|' into field 1 task type, field 2 title and fields 3 and
   * up as parameters. Every task is written to the tasks folder under its title, with DATA_FORMAT
   * marking the 7.x layout.
   */
  private void convert6xTasks() {

    ta.append(new StringBuffer("Converting 6.x tasks").append(Paths.line).toString());

    //Check for Task File
    String dir = oldDataDir.getText();
    File file = new File(dir, "taskData.jsd");
    if( !file.exists() ) {
      ta.append(new StringBuffer(
          "ERROR: task data file taskData.jsd was not found in the selected folder").append(Paths.line)
          .toString());
      return;
    }

    //Retrieve task Data into Properties Object
    Properties oldProps = UtilityMethods.loadProperties(file.getAbsolutePath());
    if( oldProps == null ) {
      ta.append(new StringBuffer("ERROR: Failed to read taskData.jsd.").append(Paths.line).toString());
      return;
    }

    //Get number of tasks
    String tasks = oldProps.getProperty("totalTasks");
    int total = 0;
    try {
      // As with schedules, a missing 'totalTasks' reaches parseInt as null and is reported as
      // unreadable.
      total = Integer.parseInt(tasks);
    }
    catch( NumberFormatException e ) {
      ta.append(new StringBuffer("ERROR: Failed to read 'totalTasks'").append(Paths.line).toString());
      return;
    }
    ta.append(new StringBuffer("Total Tasks = ").append(Integer.toString(total)).append(Paths.line)
        .toString());

    /*-------------------------------------- 
     * CONVERT TASKS
     *--------------------------------------*/
    for( int i = 0; i < total; i++ ) {

      // Declared outside the try so the catch can print the raw entry of a task that failed.
      String taskData = "";

      //Corrupted task data ends up as a RuntimeException and is reported to the user
      try {

        //Read line data
        Properties props = new Properties();
        // A missing entry becomes an empty string rather than null.
        taskData = oldProps.getProperty(new StringBuffer("task_").append(Integer.toString(i)).toString(),
            "");

        //Tokenize data string
        String sep = "|*|";
        ArrayList data = UtilityMethods.getTokens(taskData, sep);

        //Set Parameters corresponding to taskType/data
        props.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");
        String taskType = getTaskType(data.get(1).toString());
        props.put("Task.TASK_TYPE", taskType);
        props.put("Task.TASK_TITLE", data.get(2).toString());
        props.put("Task.COMMENT", "6.x task");

        //Now save the task parameters, there is one parameter for every indexed 3 and greater data point:
        props.put(Task.PARAMETERS[0], data.get(2).toString());//Set TASK TITLE as PAR1
        // The shift is two: PARAMETERS[0] holds the title and field j goes to PARAMETERS[j-2], so
        // field 3 lands in PARAMETERS[1] and field 5 in PARAMETERS[3]. Each value first passes
        // through getNewParameter, so a label such as 'Binary' is stored as FtpTask.BINARY. A task
        // with more fields than Task.PARAMETERS holds throws an index error, which the catch below
        // reports as a failed task.
        for( int j = 3; j < data.size(); j++ ) {

          String newPar = getNewParameter(data.get(j).toString());

          //Now save the task data

          props.put(Task.PARAMETERS[j - 2], newPar);//Note, we have already set TASK TITLE as PAR1

        }//end for

        //Need to adjust Chain data.
        if( taskType.equals("TaskTypes.CHAIN") ) {

          //Retrieve chain data to adjust
          String chainData = (String) props.getProperty(Task.PARAMETERS[2]);
          // 6.x chain steps sit in PARAMETERS[2] (field 4) as steps joined by '|@|', with each
          // step's fields joined by '|#|'. Only a step's first field, its task type, is remapped;
          // the rest are copied, and the separators are rebuilt without a trailing one. Example:
          // 'Copy Files|#|a|#|b|@|Ping|#|h' becomes 'TaskTypes.COPY|#|a|#|b|@|TaskTypes.PING|#|h'.
          String finalData = "";

          //getTokens( String data, String delimiter )
          ArrayList stepData = UtilityMethods.getTokens(chainData, "|@|");

          for( int k = 0; k < stepData.size(); k++ ) {
            String parString = stepData.get(k).toString();

            String stepString = "";

            //getTokens( String data, String delimiter )
            ArrayList parData = UtilityMethods.getTokens(parString, "|#|");

            //get step data
            for( int l = 0; l < parData.size(); l++ ) {

              //If task step data does not exist, just skip it (old version allowed for empty steps)
              if( parData.get(0).toString().equals("") ) continue;

              //Now get task type string and replace it.
              if( l == 0 ) {
                String v7xTaskType = getTaskType(parData.get(0).toString());
                stepString = new StringBuffer(String.valueOf(stepString)).append(v7xTaskType).append("|#|")
                    .toString();
              }
              else if( l == parData.size() - 1 ) stepString = new StringBuffer(String.valueOf(stepString))
                  .append(parData.get(l).toString()).toString();
              else {
                stepString = new StringBuffer(String.valueOf(stepString))
                    .append(parData.get(l).toString()).append("|#|").toString();
              }

            }//end for loop

            // The separator follows every step but the last, steps left empty because their type
            // field was blank included, so the chain keeps the same number of step slots.
            if( k == stepData.size() - 1 ) finalData = new StringBuffer(String.valueOf(finalData)).append(
                stepString).toString();
            else
              finalData = new StringBuffer(String.valueOf(finalData)).append(stepString).append("|@|")
                  .toString();

          }//end loop for chains

          //Re-save property
          props.put(Task.PARAMETERS[2], finalData);

        }//end if chain

        //Write new task
        String path = new StringBuffer(String.valueOf(Paths.TASKS_FOLDER)).append(File.separator).append(
            data.get(2).toString()).toString();
        ta.append(new StringBuffer("Adding Task : ").append(data.get(2).toString()).append(Paths.line)
            .toString());
        // The log line comes before the write, so a task whose write throws shows both the adding
        // line and the error line.
        WriteData.writeTaskData(path, props);

      }//end try/catch
      catch( RuntimeException e ) {
        // Any RuntimeException in this task, from a short field list to an index beyond
        // Task.PARAMETERS, skips the task and prints its raw entry.
        ta.append(new StringBuffer("ERROR: Failed to convert task data. Task details = ").append(taskData)
            .append(Paths.line).toString());
      }

    }//end for step i
  }//end convert 6x Step

  //6.x encryption profiles have to be converted
  private void convert6xEncryptionProfiles(File f) {

    // Merges 6.x encryption profiles into the current 7.x profiles file. Each 'profile_' key names
    // a profile, and for it the method writes profile_<name>, _encryptionMethod (from the old
    // _encryptionMode, default 'Encrypt'), _password, _description, the old _identity as both
    // recipient and sender identity, and fixed armor and sign-method values. last_profile ends up
    // as whichever profile the Properties enumeration visits last, an order Properties does not
    // define. Failures reach only the debug log, not the report area.
    String oldpath = f.getAbsolutePath();
    Properties newProperties = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);

    //Get properties
    try {
      Properties oldProperties = UtilityMethods.loadProperties(oldpath);
      Enumeration enumer = oldProperties.propertyNames();
      String key;
      while (enumer.hasMoreElements()) {
        key = (String) enumer.nextElement();
        if( key.startsWith("profile_") ) {
          String profile = oldProperties.getProperty(key);
          newProperties.setProperty(new StringBuffer("profile_").append(profile).toString(), profile);
          String method = oldProperties.getProperty(new StringBuffer(String.valueOf(profile)).append(
              "_encryptionMode").toString(), "Encrypt");
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_encryptionMethod")
              .toString(), method);
          // Save data
          String password = oldProperties.getProperty(new StringBuffer(String.valueOf(profile)).append(
              "_password").toString(), "");
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_password").toString(),
              password);
          String desc = oldProperties.getProperty(new StringBuffer(String.valueOf(profile)).append(
              "_description").toString(), "");
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_description")
              .toString(), desc);
          String identity = oldProperties.getProperty(new StringBuffer(String.valueOf(profile)).append(
              "_identity").toString(), "");
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_recipientIdentity")
              .toString(), identity);
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_senderIdentity")
              .toString(), identity);
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_armor").toString(),
              "true");
          newProperties.setProperty(new StringBuffer(String.valueOf(profile)).append("_signMethod")
              .toString(), "Sign (default)");
          newProperties.setProperty("last_profile", profile);
        }//endif profile

      }// end while have names to process

      // Write out to ini file
      UtilityMethods.saveProperties(newProperties, Paths.ENCRYPTION_PROFILES_FILEPATH,
          "Encryption_Profiles");

    }
    catch( Exception e ) {
      Log.debug(e);
    }

  }//end convert6xEncryptionProfiles

  /**--------------------------------------------------
   *  V 5.x
   *---------------------------------------------------*/

  private void convert5x() {

    //Find files
    String dir = oldDataDir.getText();
    // Same .jsd presence check as the 6.x branch, then a fixed order. Tasks must be written by
    // convert5xTasks before adjust5xTaskPars rereads them from disk. rename5xTaskPars runs after
    // the adjustments so that the labels they insert, such as 'older than' or 'Download always',
    // are also turned into constant names.
    File f = new File(dir);

    int n = 0;
    String names[] = f.list();
    for( int i = 0; i < names.length; i++ ) {
      if( names[i].indexOf(".jsd") > -1 ) n++;
    }//end for

    if( n == 0 ) {
      ta.append(new StringBuffer(
          "ERROR: Version 5 .jsd data files were not found in the selected folder").append(Paths.line)
          .toString());
      return;
    }//end if

    //Convert Tasks
    convert5xSchedules();
    convert5xTasks();

    /*-------------------------------------- 
     * ADJUST FOR SPECIFIC TASK VERSION 5 PARAMETER CHANGES
     *--------------------------------------*/
    adjust5xTaskPars();

    /*-------------------------------------- 
     * ADJUST FOR SPECIFIC TASK VERSION 7 SPECIFIC TASK PARAMETER NAMES
     *--------------------------------------*/
    rename5xTaskPars();

    /*-------------------------------------- 
     * COPY SETTINGS FILES
     *--------------------------------------*/
    copy5xSettings();
    
    /*-------------------------------------- 
     * Write EmailNotifyProfiles Profile because this is completely new.
     *--------------------------------------*/
    write5xEmailNotifyProfile();


  }//end convert5x()

  /**
   * Rewrites every task file returned by ReadData.getTaskFiles, passing each property value,
   * DATA_FORMAT and TASK_TYPE included, through getNewParameter while keeping the keys. Example:
   * the 'minute' that adjustWeb stores in PARAMETERS[15] is saved back as 'Schedule.MINUTE'.
   */
  private void rename5xTaskPars() {

    //Retrieve task files
    Vector files = ReadData.getTaskFiles();

    for( int i = 0; i < files.size(); i++ ) {

      String path = ((File) files.get(i)).getAbsolutePath();
      Properties props = UtilityMethods.loadProperties(path);

      //cycle through all parameters.  Sometimes there is no change in parameter name
      Enumeration enumer = props.propertyNames();
      while (enumer.hasMoreElements()) {
        String key = (String) enumer.nextElement();
        String value = props.get(key).toString();
        value = getNewParameter(value);
        props.put(key, value);
      }//end while

      //save task
      WriteData.writeTaskData(path, props);

    }//end for

  }//end rename 5x task pars

  
  /**
   * Adds a profile named 'default' to the email notification profiles file, starting from the
   * file's current contents so other profiles remain. The profile has notification off, the
   * comparison '> 0', all tasks, the activity, output and task logs, and empty recipients,
   * subject, headers, message and server profile, and it becomes last_profile. The notice goes to
   * the program log rather than the report area, and failures go only to the debug log.
   */
  private void write5xEmailNotifyProfile() {

    try {

      Log.log(Log.out,"Adding default Email notification profile.  TO DO: edit and save this profile");
      
      Properties props = UtilityMethods.loadProperties(Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, null);

      String profile = "default";
      String key = new StringBuffer("profile_").append(profile).toString();
      String value = profile;
      props.put(key, value);
      key = "last_profile";
      props.put(key, profile);
      key = new StringBuffer(String.valueOf(profile)).append("_enableNotify").toString();
      props.put(key, "false");
      key = new StringBuffer(String.valueOf(profile)).append("_comparisonCrit").toString();
      value = ">";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_comparisonVal").toString();
      value = Integer.toString(0);
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_taskList").toString();
      value = "All_Tasks";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_logList").toString();
      value = "activity,output,task";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_recipients").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_subject").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_headers").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_message").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_emailServerProfile").toString();
      value = "";
      props.put(key, value);

      UtilityMethods.saveProperties(props, Paths.EMAIL_NOTIFY_PROFILES_FILEPATH, "EmailNotify");

    }
    catch( Exception e ) {
      Log.debug(e);
    }

  }//end write5xEmailNotifyProfile
  
  
  private void copy5xSettings() {

    

  }//end copy5xSettings

  /**
   * Reads scheduleData.jsd as plain text, one schedule per line split on '|*|', in the order given
   * in the format comment below; field 2, the run time, is not read. Lines with fewer than five
   * fields, blank ones included, are skipped silently, while a line with five to eight fields
   * throws when a later position is read and is reported as an error. Each schedule is written to
   * the schedules folder under its title.
   */
  private void convert5xSchedules() {

    ta.append(new StringBuffer("Converting 5.x schedules").append(Paths.line).toString());

    //Open schedule file
    String dir = oldDataDir.getText();
    File file = new File(dir, "scheduleData.jsd");

    BufferedReader br;
    String line = "";

    try {
      // A missing file shows up here as a FileNotFoundException, rather than through an exists()
      // check as in the task converters.
      br = new BufferedReader(new FileReader(file));
    }
    catch( FileNotFoundException e1 ) {
      ta.append(new StringBuffer(
          "ERROR: Schedule data file scheduleData.jsd was not found in the selected folder").append(
          Paths.line).toString());
      return;
    }

    try {

      while ((line = br.readLine()) != null) {
        
        try {
          //Read line data
          Properties props = new Properties();

          //Tokenize data string
          //Format is type|*|title|*|runtime(always ignore)|*|Nth Run|*|period|*|hours|*|minutes|*|runTimes|*|active(true,false)
          String sep = "|*|";
          ArrayList data = UtilityMethods.getTokens(line, sep);
          if( data.size() < 5 ) continue;

          //Set Parameters
          props.put("DATA_FORMAT", "SCHEDULE_DATA_FORMAT_7");
          // The field order differs from 6.x: type and title come first and the run flag last.
          props.put("Task.TASK_TYPE", getTaskType(data.get(0).toString()));
          props.put("Task.TASK_TITLE", data.get(1).toString());
          props.put("Task.COMMENT", "5.x schedule");

          String freq = data.get(3).toString();
          if( freq.equals("") ) freq = "1";
          props.put("Schedule.FREQUENCY", freq);

          String period = getPeriod(data.get(4).toString());
          props.put("Schedule.PERIOD", period);
          props.put("Schedule.HOUR", data.get(5).toString());
          props.put("Schedule.MINUTE", data.get(6).toString());

          //Run hours, days, months and dates all come from the same run times list
          String hours = get5xRunHours(data.get(7).toString());
          // Each parser keeps only the tokens it recognises in the comma list. For
          // 'Monday,Friday,8,17,January' the hours become '8,17,', the days '2,6,' and the months
          // '0,', and the dates become '' because only the first token, 'Monday', is tested for
          // dates and it is longer than two characters.
          props.put("Schedule.RUN_HOURS", hours);
          String runDays = get5xRunDays(data.get(7).toString());
          props.put("Schedule.RUN_DAYS", runDays);
          String runMonths = get5xRunMonths(data.get(7).toString());
          props.put("Schedule.RUN_MONTHS", runMonths);
          String runDates = get5xRunDates(data.get(7).toString());
          props.put("Schedule.RUN_DATES", runDates);

          //Active
          String run = data.get(8).toString();
          if( run.equals("") ) run = "false";
          props.put("Schedule.RUN", run);

          //runWeeks
          props.put("Schedule.RUN_WEEKS", "1,2,3,4,5");

          //Write schedule
          String path = new StringBuffer(String.valueOf(Paths.SCHEDULES_FOLDER)).append(File.separator)
              .append(data.get(1).toString()).toString();
          ta.append(new StringBuffer("Adding Schedule : ").append(data.get(1).toString()).append(
              Paths.line).toString());
          WriteData.writeScheduleData(path, props);

        }
        catch( RuntimeException e ) {
          ta.append(new StringBuffer("ERROR: Failed to convert schedule data. Schedule line = ").append(
              Paths.line).toString());
        }
        
      }//end while
    }
    catch( IOException e ) {
      ta.append(new StringBuffer("ERROR: Failed to convert schedule data. Schedule line = ").append(
          Paths.line).toString());
    }

  }//end convert 5.x Schedules

  /**
   * Looks only at the first comma token and keeps it, with a trailing comma, when it is one or two
   * characters long: '15,Monday' gives '15,' and 'Monday,15' gives ''.
   */
  private String get5xRunDates(String string) {
    String date = "";

    StringTokenizer st = new StringTokenizer(string, ",");
    if( st.hasMoreTokens() ) {
      String test = st.nextToken();
      if( test.length() < 3 ) date = new StringBuffer(String.valueOf(date)).append(test).append(",")
          .toString();
    }

    return date;

  }//end get5xRunDates

  /**
   * Builds a zero-based month list, in token order, from the month names among the tokens,
   * ignoring case and skipping any other token: 'June,march,8' gives '5,2,'. Unlike the 6.x
   * conversion there is no all-months fallback, so a list without month names yields an empty
   * string.
   */
  private String get5xRunMonths(String string) {

    String runMonths = "";

    StringTokenizer st = new StringTokenizer(string, ",");
    while (st.hasMoreTokens()) {
      String month = st.nextToken();
      if( month.equalsIgnoreCase("January") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "0,").toString();
      if( month.equalsIgnoreCase("February") ) runMonths = new StringBuffer(String.valueOf(runMonths))
          .append("1,").toString();
      if( month.equalsIgnoreCase("March") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "2,").toString();
      if( month.equalsIgnoreCase("April") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "3,").toString();
      if( month.equalsIgnoreCase("May") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "4,").toString();
      if( month.equalsIgnoreCase("June") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "5,").toString();
      if( month.equalsIgnoreCase("July") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "6,").toString();
      if( month.equalsIgnoreCase("August") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "7,").toString();
      if( month.equalsIgnoreCase("September") ) runMonths = new StringBuffer(String.valueOf(runMonths))
          .append("8,").toString();
      if( month.equalsIgnoreCase("October") ) runMonths = new StringBuffer(String.valueOf(runMonths)).append(
          "9,").toString();
      if( month.equalsIgnoreCase("November") ) runMonths = new StringBuffer(String.valueOf(runMonths))
          .append("10,").toString();
      if( month.equalsIgnoreCase("December") ) runMonths = new StringBuffer(String.valueOf(runMonths))
          .append("11,").toString();

    }

    return runMonths;

  }//end get5xRunMonths

  /**
   * Keeps every token of one or two characters; day and month names are longer and drop out.
   * '0,12,Monday' gives '0,12,', and a list with no short tokens stays empty rather than becoming
   * all hours.
   */
  private String get5xRunHours(String string) {
    String runHours = "";

    StringTokenizer st = new StringTokenizer(string, ",");
    while (st.hasMoreTokens()) {
      String hour = st.nextToken();
      if( hour.length() < 3 ) runHours = new StringBuffer(String.valueOf(runHours)).append(hour).append(",")
          .toString();
    }

    return runHours;
  }//end get5xRunHours

  /**
   * Maps day names, ignoring case, to 1 for Sunday through 7 for Saturday in token order; other
   * tokens are ignored, so a list without day names gives an empty string.
   */
  private String get5xRunDays(String string) {
    String runDays = "";

    StringTokenizer st = new StringTokenizer(string, ",");
    while (st.hasMoreTokens()) {
      String day = st.nextToken();
      if( day.equalsIgnoreCase("Sunday") ) runDays = new StringBuffer(String.valueOf(runDays)).append("1,")
          .toString();
      if( day.equalsIgnoreCase("Monday") ) runDays = new StringBuffer(String.valueOf(runDays)).append("2,")
          .toString();
      if( day.equalsIgnoreCase("Tuesday") ) runDays = new StringBuffer(String.valueOf(runDays)).append("3,")
          .toString();
      if( day.equalsIgnoreCase("Wednesday") ) runDays = new StringBuffer(String.valueOf(runDays)).append(
          "4,").toString();
      if( day.equalsIgnoreCase("Thursday") ) runDays = new StringBuffer(String.valueOf(runDays)).append("5,")
          .toString();
      if( day.equalsIgnoreCase("Friday") ) runDays = new StringBuffer(String.valueOf(runDays)).append("6,")
          .toString();
      if( day.equalsIgnoreCase("Saturday") ) runDays = new StringBuffer(String.valueOf(runDays)).append("7,")
          .toString();

    }

    return runDays;
  }//end get5xRunDays

  /**
   * Reads taskData.jsd line by line, splitting each line on '|*|' into field 0 task type, field 1
   * title and fields 2 onward as parameters. Values are stored as read; translating labels is left
   * to rename5xTaskPars and reshaping by type to adjust5xTaskPars, both of which run afterwards on
   * the written files.
   */
  private void convert5xTasks() {

    ta.append(new StringBuffer("Converting 5.x tasks").append(Paths.line).toString());

    //Check for Task File
    String dir = oldDataDir.getText();
    File file = new File(dir, "taskData.jsd");
    if( !file.exists() ) {
      ta.append(new StringBuffer(
          "ERROR: task data file taskData.jsd was not found in the selected folder").append(Paths.line)
          .toString());
      return;
    }

    //Open Tasks file
    BufferedReader br;
    String line = "";
    try {
      br = new BufferedReader(new FileReader(file));
    }
    catch( FileNotFoundException e1 ) {
      ta.append(new StringBuffer("ERROR: Task data file taskData.jsd was not found in the selected folder")
          .append(Paths.line).toString());
      return;
    }

    try {

      /*-------------------------------------- 
       * CONVERT TASKS
       *--------------------------------------*/
      while ((line = br.readLine()) != null) {

        try {

          //Read line data
          Properties props = new Properties();

          //Tokenize data string
          String sep = "|*|";
          ArrayList data = UtilityMethods.getTokens(line, sep);

          //Set Parameters corresponding to taskType/data
          props.put("DATA_FORMAT", "TASK_DATA_FORMAT_7");
          // The type is remapped at once, so the chain test below and adjust5xTaskPars compare
          // against 7.x names.
          String taskType = getTaskType(data.get(0).toString());
          props.put("Task.TASK_TYPE", taskType);
          props.put("Task.TASK_TITLE", data.get(1).toString());
          props.put("Task.COMMENT", "5.x task");
          // The shift here is one, not two as in the 6.x reader: PARAMETERS[0] is the title and
          // field j goes to PARAMETERS[j-1], so field 2 lands in PARAMETERS[1]. Each PARAMETERS[n]
          // therefore holds 5.x field n+1, and the adjust methods' comments number pars the same
          // way.
          props.put(Task.PARAMETERS[0], data.get(1).toString());

          //Now save the task parameters, there is one parameter for every indexed 2 and greater data point:
          for( int j = 2; j < data.size(); j++ ) {
            props.put(Task.PARAMETERS[j - 1], data.get(j).toString());
          }//end for

          //Need to adjust Chain data.
          if( taskType.equals("TaskTypes.CHAIN") ) {

            //Retrieve chain data to adjust
            String chainData = (String) props.getProperty(Task.PARAMETERS[2]);

            // 5.x chain steps in PARAMETERS[2] (field 3) are separated by '@', and within a step
            // both '#' and ',' separate fields. Each non-empty step has its type label replaced by
            // the 7.x name, both separators turned into '|#|', ten empty '|#|' fields appended and
            // '|@|' added after it. Example: 'Ping#h' becomes 'TaskTypes.PING|#|h', then ten '|#|'
            // and a '|@|'.
            String finalData = "";

            //getTokens( String data, String delimiter )
            ArrayList stepData = UtilityMethods.getTokens(chainData, "@");

            for( int k = 0; k < stepData.size(); k++ ) {
              String parString = stepData.get(k).toString();

              StringTokenizer parData = new StringTokenizer(parString, "#,");
              String stepTaskType = "";
              // The type is the first token up to a '#' or ','; a step with no token at all, such
              // as an empty one between two '@', is dropped from the chain.
              if( parData.hasMoreTokens() ) stepTaskType = parData.nextToken();

              if( !stepTaskType.equals("") ) {
                String v7xTaskType = getTaskType(stepTaskType);
                String stepString = UtilityMethods.replaceString(parString, stepTaskType, v7xTaskType);

                // Both separators become '|#|', so any '#' or ',' inside a step value is converted
                // too.
                stepString = UtilityMethods.replaceString(stepString, "#", "|#|");
                stepString = UtilityMethods.replaceString(stepString, ",", "|#|");
                String newPars = "|#||#||#||#||#||#||#||#||#||#|";
                stepString = new StringBuffer(String.valueOf(stepString)).append(newPars).toString();

                finalData = new StringBuffer(String.valueOf(finalData)).append(stepString).append("|@|")
                    .toString();

              }

            }//end getTokens for loop

            finalData = UtilityMethods.replaceString(finalData, "|@||#|", "|@|");
            finalData = finalData.substring(3);

            //Re-save property
            props.put(Task.PARAMETERS[2], finalData);

          }//end if chain

          //Write new task
          String path = new StringBuffer(String.valueOf(Paths.TASKS_FOLDER)).append(File.separator).append(
              data.get(1).toString()).toString();
          ta.append(new StringBuffer("Adding Task : ").append(data.get(1).toString()).append(Paths.line)
              .toString());
          WriteData.writeTaskData(path, props);

        }//end try/catch
        catch( RuntimeException e ) {
          // A failed line is logged with its raw text, and reading continues with the next line.
          Log.debug(e);
          ta.append(new StringBuffer("ERROR: Failed to convert task data. Task details = ").append(line)
              .append(Paths.line).toString());
        }
      }//end while
    }
    catch( Exception e ) {}

  }//end convertTasks 5.x

  /**
   * Adjust Task Parameters for version 5 tasks 
   */
  private static boolean adjust5xTaskPars() {

    // Second pass over the written task files: each file's type decides which adjust method
    // reshapes its parameters, and each adjust method saves the file itself. props is the whole
    // loaded file, so slots an adjust method does not set keep what convert5xTasks wrote. Types
    // without an adjust method are left unchanged. An exception outside the adjust methods stops
    // the pass and returns false.
    try {

      //Read all Tasks
      Vector files = ReadData.getTaskFiles();

      for( int i = 0; i < files.size(); i++ ) {

        String path = ((File) files.get(i)).getAbsolutePath();
        Properties props = UtilityMethods.loadProperties(path);
        String taskType = ReadData.getPar(path, "Task.TASK_TYPE");

        //Retrieve all Task Parameters
        String pars[] = ReadData.getTaskParameters(path);
        // A file whose parameters cannot be read gives null and is passed over.
        if( pars == null ) continue;

        //------------------------------------------
        if( taskType.equals("TaskTypes.FTP") ) adjustFtp(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.SFTP") ) adjustSFtp(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.COPY") ) adjustCopy(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.WEB") ) adjustWeb(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.URL_MONITOR") ) adjustUrlSpider(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.ZIP") ) adjustZip(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.DELETE_FILE") ) adjustDelete(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.TELNET_ADVANCED") ) adjustTelnetAdv(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.SSH2") ) adjustSSH2(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.FTP_MONITOR") ) adjustFtpMonitor(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.SFTP_MONITOR") ) adjustSFtpMonitor(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.EMAIL") ) adjustEmail(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.EMAIL_BULK") ) adjustEmailBulk(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.EMAIL_CHECK") ) adjustEmailCheck(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.FILE_MONITOR") ) adjustFileMonitor(pars, props, path);

        //------------------------------------------
        if( taskType.equals("TaskTypes.CHAIN") ) {}

      }//end for, i < files.size

    }
    catch( Exception e ) {
      Log.debug(e);
      return false;
    }
    return true;

  }//end adjust5xTaskPars

  /**
   * Adjust 5x ftp task pars
   * 0: Task Title
   * 1: remDir
   * 2: locDir
   * 3: file filter
   * 4: Options: fileType, transferMode, appendToFilename, logTransfer, transferNew
   * 5: connection data: Ftp host, Ftp port
   * 6: Firewall: List Style, passive
   * 7: credentials: Ftp username, Ftp password
   * 8: send if changed: true, dateValue
   * 9: source files manipulation: delSource, tempFile, tempExt, backupLocal, locBackDir, backupRemote, remBackDir, subDirs
   * 10: user options: maintainTimestamp, transferNewLog, comparisonType, periodType
   */
  private static void adjustFtp(String[] pars, Properties props, String path) {

    /*--------------
     * new parameters
     *---------------*/
    String passive = "", fileType = "", transferMode = "";
    String username = "", password = "", dateValue = "", maintainTimestamp = "false";
    String periodType = "", comparisonType = "", appendToFilename = "None";
    String listStyle = "Auto Detect", host = "", port = "";
    String tempExt = "", locBackDir = "", remBackDir = "";
    String transferNew = "", logTransfer = "", transferNewLog = "";
    String dateBased = "", delSource = "", backupLocal = "", backupRemote = "", tempFile = "";

    try {

      /*--------------
       * v5 parameters
       *---------------*/
      String remoteDir = pars[1];
      String localDir = pars[2];
      String fileFilter = pars[3];

      /*--------------
       * Options
       *---------------*/
      String allOptions = pars[4];
      // StringTokenizer drops empty tokens, so the option tokens shift left when one is blank:
      // 'Binary,,Date' gives fileType 'Binary' and transferMode 'Date'. The groups read with
      // UtilityMethods.getTokens below are guarded by size checks instead.
      StringTokenizer st = new StringTokenizer(allOptions, ",");
      if( st.hasMoreTokens() ) fileType = st.nextToken().trim();
      if( st.hasMoreTokens() ) transferMode = st.nextToken().trim();
      if( st.hasMoreTokens() ) appendToFilename = st.nextToken().trim();
      if( st.hasMoreTokens() ) logTransfer = st.nextToken();
      if( st.hasMoreTokens() ) transferNew = st.nextToken();

      /*----------------------------------------
      * CONNECTION DATA
      --------------------------------------------*/
      String connData = pars[5];
      st = new StringTokenizer(connData, ",");
      if( st.hasMoreTokens() ) {
        host = st.nextToken().trim();
        // Host and user name are saved as GetVariables.parseVariables returns them; the password
        // is kept as read.
        host = GetVariables.parseVariables(host);
      }
      if( st.hasMoreTokens() ) port = st.nextToken().trim();

      /*--------------
       * Firewall
       *---------------*/
      String temp = pars[6];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) listStyle = st.nextToken();
      // A list-style token reading 'true' or 'false' is replaced by 'Unix Style'; any other value,
      // or the 'Auto Detect' default when the group is empty, is kept.
      if( listStyle.equals("false") || listStyle.equals("true") ) listStyle = "Unix Style";

      if( st.hasMoreTokens() ) {
        // Passive data connections
        if( (st.nextToken()).equals("true") ) passive = "true";
        else
          passive = "false";
      }

      /*--------------
       * credentials
       *---------------*/
      temp = pars[7];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        username = st.nextToken().trim();
        username = GetVariables.parseVariables(username);
      }
      if( st.hasMoreTokens() ) password = st.nextToken().trim();

      /*--------------
       * Send if Changed
       *---------------*/
      String daysString = pars[8];
      st = new StringTokenizer(daysString, ",");
      if( st.hasMoreTokens() ) {
        String userDaysBox = st.nextToken();
        // Only an explicit 'true' first token enables date-based sending and reads the date value;
        // otherwise dateBased and dateValue stay empty.
        if( userDaysBox.equals("true") ) {
          dateBased = "true";
          if( st.hasMoreTokens() ) dateValue = st.nextToken();

        }//end if userDays true
      }

      /*--------------
       * source files manipulation
       *---------------*/
      String userParms = pars[9];
      ArrayList al = UtilityMethods.getTokens(userParms, ",");
      // Positions in this group are fixed and checked by size: 'true,false,.tmp' gives delSource
      // 'true', tempFile 'false' and tempExt '.tmp', with both backups and subDirs 'false' and
      // empty backup folders. Only the remote backup folder goes through variable parsing.
      if( al.get(0).toString().equals("true") ) delSource = "true";
      else
        delSource = "false";
      if( (al.size() > 1) && (al.get(1).toString().equals("true")) ) tempFile = "true";
      else
        tempFile = "false";
      if( al.size() > 2 ) tempExt = al.get(2).toString();
      if( (al.size() > 3) && (al.get(3).toString().equals("true")) ) backupLocal = "true";
      else
        backupLocal = "false";
      if( al.size() > 4 ) locBackDir = al.get(4).toString();
      if( (al.size() > 5) && (al.get(5).toString().equals("true")) ) backupRemote = "true";
      else
        backupRemote = "false";
      if( al.size() > 6 ) remBackDir = al.get(6).toString();
      remBackDir = GetVariables.parseVariables(remBackDir);
      String subDirs;
      if( (al.size() > 7) && (al.get(7).toString().equals("true")) ) subDirs = "true";
      else
        subDirs = "false";

      /*--------------
       * user options
       *---------------*/
      userParms = pars[10];
      al = UtilityMethods.getTokens(userParms, ",");
      // maintainTimestamp is copied as given, without the true/false normalisation the other flags
      // get.
      maintainTimestamp = al.get(0).toString();
      if( (al.size() > 1) && (al.get(1).toString().equals("true")) ) transferNewLog = "true";
      else
        transferNewLog = "false";
      if( al.size() > 2 ) comparisonType = al.get(2).toString();
      if( al.size() > 3 ) periodType = al.get(3).toString();

      /*----------------------------------------
       * Save FTP PROFILE
      --------------------------------------------*/
      saveFtpProfile(host, host, port, username, password, listStyle, passive);

      /*--------------
       * set property
       *---------------*/
      props.setProperty(Task.PARAMETERS[1], remoteDir);
      props.setProperty(Task.PARAMETERS[2], localDir);
      props.setProperty(Task.PARAMETERS[3], fileFilter);
      props.setProperty(Task.PARAMETERS[4], fileType);
      props.setProperty(Task.PARAMETERS[5], transferMode);
      props.setProperty(Task.PARAMETERS[6], appendToFilename);

      props.setProperty(Task.PARAMETERS[7], logTransfer);
      props.setProperty(Task.PARAMETERS[8], transferNew);
      props.setProperty(Task.PARAMETERS[9], subDirs);
      props.setProperty(Task.PARAMETERS[10], host);

      props.setProperty(Task.PARAMETERS[11], dateBased);

      props.setProperty(Task.PARAMETERS[12], dateValue);
      props.setProperty(Task.PARAMETERS[13], delSource);
      props.setProperty(Task.PARAMETERS[14], tempFile);

      props.setProperty(Task.PARAMETERS[15], tempExt);
      props.setProperty(Task.PARAMETERS[16], backupLocal);
      props.setProperty(Task.PARAMETERS[17], locBackDir);
      props.setProperty(Task.PARAMETERS[18], backupRemote);
      props.setProperty(Task.PARAMETERS[19], remBackDir);

      props.setProperty(Task.PARAMETERS[20], maintainTimestamp);
      props.setProperty(Task.PARAMETERS[21], transferNewLog);
      props.setProperty(Task.PARAMETERS[22], comparisonType);
      props.setProperty(Task.PARAMETERS[23], periodType);
      props.setProperty(Task.PARAMETERS[24], "false"); //version 5 does not dynamically construct remote file
      props.setProperty(Task.PARAMETERS[25], "None"); //version 5 does not dynamically construct remote file
      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustFtp

  /**
   * Save an Ftp profile for the given connection data
   */
  private static void saveFtpProfile(final String profile, String host, String port, String username, String password, String listStyle, String passive) {

    // Stores one FTP profile, named after the host, in the FTP profiles file, keeping the other
    // profiles there and making this one last_profile; local and remote folders are blank and the
    // firewall is 'None'. The report line is written before the empty-host test, so a task with no
    // host shows 'Adding ftp profile = ' with nothing saved. A second task with the same host
    // overwrites the first one's port, credentials and settings.
    try {

      ta.append(new StringBuffer("Adding ftp profile = ").append(host).append(Paths.line).toString());
      if( host.equals("") ) return;

      //load ini file: Host, Port, Username, Password, Remote Directory
      Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

      String key = new StringBuffer("profile_").append(profile).toString();
      String value = profile;
      props.put(key, value);
      key = "last_profile";
      props.put(key, profile);
      key = new StringBuffer(String.valueOf(profile)).append("_host").toString();
      value = host;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_port").toString();
      value = port;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_username").toString();
      value = username;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_password").toString();
      value = password;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_locDir").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_remDir").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_listStyle").toString();
      value = listStyle;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_passive").toString();
      value = passive;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_firewall").toString();
      value = "None";
      props.put(key, value);

      //Save file
      UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Ftp_profiles");

    }
    catch( Exception e ) {
      Log.debug(e);
    }

  }

  /**
   * Adjust 5x sftp task pars
   * 0: Task Title
   * 1: remDir
   * 2: locDir
   * 3: file filter
   * 4: Options: fileType (ignored), transferMode, appendToFilename, logTransfer, transferNew
   * 5: connection data: host, port
   * 6: Key Data: UseKey, pvtKeyFile
   * 7: credentials: username, password
   * 8: send if changed: true, dateValue
   * 9: source files manipulation: delSource, tempFile, tempExt, backupLocal, locBackDir, backupRemote, remBackDir, subDirs
   * 10: user options: maintainTimestamp, transferNewLog, comparisonType, periodType
   */
  private static void adjustSFtp(String[] pars, Properties props, String path) {

    /*--------------
     * new parameters
     *---------------*/
    String ftpOption = "";
    String username = "", password = "", dateValue = "", maintainTimestamp = "false";
    String periodType = "", comparisonType = "", appendToFilename = "None";
    String host = "", port = "";
    String tempExt = "", locBackDir = "", remBackDir = "";
    String transferNew = "", logTransfer = "", transferNewLog = "";
    String dateBased = "", delSource = "", backupLocal = "", backupRemote = "", tempFile = "";

    try {

      /*--------------
       * v5 parameters
       *---------------*/
      String remoteDir = pars[1];
      String localDir = pars[2];
      String fileFilter = pars[3];

      /*--------------
       * Options
       *---------------*/
      String allOptions = pars[4];
      StringTokenizer st = new StringTokenizer(allOptions, ",");
      if( st.hasMoreTokens() ) {
        st.nextToken().trim();
      }
      if( st.hasMoreTokens() ) {
        ftpOption = st.nextToken().trim();
      }

      if( st.hasMoreTokens() ) appendToFilename = st.nextToken().trim();
      if( st.hasMoreTokens() ) logTransfer = st.nextToken().trim();
      if( st.hasMoreTokens() ) transferNew = st.nextToken().trim();

      /*----------------------------------------
       * CONNECTION DATA
      --------------------------------------------*/
      String connData = pars[5];
      st = new StringTokenizer(connData, ",");
      if( st.hasMoreTokens() ) {
        host = st.nextToken().trim();
        host = GetVariables.parseVariables(host);
      }
      if( st.hasMoreTokens() ) port = st.nextToken().trim();

      /*----------------------------------------
       * Key data UseKey,pvtKeyFile
      --------------------------------------------*/
      String keyData = pars[6];
      ArrayList al = UtilityMethods.getTokens(keyData, ",");
      String usePvtKey = (String) al.get(0).toString();
      String pvtKeyFile = (String) al.get(1).toString();

      /*--------------
       * credentials
       *---------------*/
      String temp = pars[7];
      st = new StringTokenizer(temp, ",");
      // Unlike in adjustFtp, the user name is kept without variable parsing.
      if( st.hasMoreTokens() ) username = st.nextToken().trim();
      if( st.hasMoreTokens() ) password = st.nextToken().trim();

      /*--------------
       * Send if Changed date checks
       *---------------*/
      String daysString = pars[8];
      st = new StringTokenizer(daysString, ",");
      if( st.hasMoreTokens() ) {
        String userDaysBox = st.nextToken();
        if( userDaysBox.equals("true") ) {
          dateBased = "true";
          if( st.hasMoreTokens() ) dateValue = st.nextToken();
        }
      }

      /*--------------
       * source files manipulation
       *---------------*/
      String userParms = pars[9];
      al = UtilityMethods.getTokens(userParms, ",");
      if( (al.get(0).toString().equals("true")) ) delSource = "true";
      else
        delSource = "false";
      if( (al.get(1).toString().equals("true")) ) tempFile = "true";
      else
        tempFile = "false";
      tempExt = (String) al.get(2).toString();
      if( (al.get(3).toString().equals("true")) ) backupLocal = "true";
      else
        backupLocal = "false";
      locBackDir = (String) al.get(4).toString();
      if( (al.get(5).toString().equals("true")) ) backupRemote = "true";
      else
        backupRemote = "false";
      remBackDir = (String) al.get(6).toString();
      remBackDir = GetVariables.parseVariables(remBackDir);
      String subDirs;
      if( (al.get(7).toString().equals("true")) ) subDirs = "true";
      else
        subDirs = "false";

      /*--------------
       * user options
       *---------------*/
      userParms = (String) pars[10];
      al = UtilityMethods.getTokens(userParms, ",");
      maintainTimestamp = (String) al.get(0).toString();
      if( (al.size() > 1) && (al.get(1).toString().equals("true")) ) transferNewLog = "true";
      else
        transferNewLog = "false";
      if( (al.size() > 2) ) comparisonType = (String) al.get(2).toString();
      if( (al.size() > 3) ) periodType = (String) al.get(3).toString();

      /*----------------------------------------
       * Save Profile
      --------------------------------------------*/
      saveSSHProfile(host, host, port, username, password, usePvtKey, pvtKeyFile);

      /*--------------
       * set property
       *---------------*/
      props.setProperty(Task.PARAMETERS[1], remoteDir);
      props.setProperty(Task.PARAMETERS[2], localDir);
      props.setProperty(Task.PARAMETERS[3], fileFilter);
      props.setProperty(Task.PARAMETERS[4], "None"); //File types
      props.setProperty(Task.PARAMETERS[5], ftpOption); //Transfer Mode

      props.setProperty(Task.PARAMETERS[6], appendToFilename);
      props.setProperty(Task.PARAMETERS[7], logTransfer);
      props.setProperty(Task.PARAMETERS[8], transferNew);
      props.setProperty(Task.PARAMETERS[9], subDirs);
      props.setProperty(Task.PARAMETERS[10], host);

      props.setProperty(Task.PARAMETERS[11], dateBased);
      props.setProperty(Task.PARAMETERS[12], dateValue);
      props.setProperty(Task.PARAMETERS[13], delSource);
      props.setProperty(Task.PARAMETERS[14], tempFile);

      props.setProperty(Task.PARAMETERS[15], tempExt);
      props.setProperty(Task.PARAMETERS[16], backupLocal);
      props.setProperty(Task.PARAMETERS[17], locBackDir);
      props.setProperty(Task.PARAMETERS[18], backupRemote);
      props.setProperty(Task.PARAMETERS[19], remBackDir);

      props.setProperty(Task.PARAMETERS[20], maintainTimestamp);
      props.setProperty(Task.PARAMETERS[21], transferNewLog);
      props.setProperty(Task.PARAMETERS[22], comparisonType);
      props.setProperty(Task.PARAMETERS[23], periodType);

      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustSFTP.

  /**
   * Save an SSH profile for the given connection data
   */
  private static void saveSSHProfile(
      final String profile,
      String host,
      String port,
      String username,
      String password,
      String usePvtKey,
      String pvtFileKey) {

    // SSH counterpart of saveFtpProfile: the same host-named profile, last_profile and empty-host
    // handling, but it stores whether a private key is used and its file instead of list style and
    // passive mode, and saves to the SSH profiles file.
    try {

      ta.append(new StringBuffer("Adding SSH profile = ").append(host).append(Paths.line).toString());
      if( host.equals("") ) return;

      //load ini file: Host, Port, Username, Password, Remote Directory
      Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);

      String key = new StringBuffer("profile_").append(profile).toString();
      String value = profile;
      props.put(key, value);
      key = "last_profile";
      props.put(key, profile);
      key = new StringBuffer(String.valueOf(profile)).append("_host").toString();
      value = host;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_port").toString();
      value = port;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_username").toString();
      value = username;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_password").toString();
      value = password;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_locDir").toString();
      value = "";
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_remDir").toString();
      value = "";
      props.put(key, value);

      key = new StringBuffer(String.valueOf(profile)).append("_usePvtKey").toString();
      value = usePvtKey;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_pvtKeyFile").toString();
      value = pvtFileKey;
      props.put(key, value);

      key = new StringBuffer(String.valueOf(profile)).append("_firewall").toString();
      value = "None";
      props.put(key, value);

      //Save file
      UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_FILEPATH, "Sftp");

    }
    catch( Exception e ) {
      Log.debug(e);
    }

  }

  /**
   * Adjust 5x Copy task pars
   * 0: Task Title
   * 7: file date comparison data: check, crit1, value, crit2
   * 8: ignore date
   */
  private static void adjustCopy(String[] pars, Properties props, String path) {

    // Splits the 5.x date-check group into PARAMETERS[7] to [10] and the ignore-date flag into
    // [11], then sets an empty root path and the 'copy' mode. When the group starts with 'true',
    // all three following tokens are required, so 'true,older than,5' throws and the task is
    // reported. 'true,older than,5,day' gives 'true', 'older than', '5' and 'day', which
    // rename5xTaskPars later stores as VariablesTask.OLDER_THAN and Schedule.DAY.
    String fileDateCrit1 = "", fileDateCrit2 = "", fileDateValue = "", fileDateCheck = "";
    String ignoreDate = "";
    try {

      String temp = pars[7];
      StringTokenizer st = new StringTokenizer(temp, ",");
      fileDateCheck = "false";
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileDateCheck = "true";
          fileDateCrit1 = st.nextToken();
          fileDateValue = st.nextToken();
          fileDateCrit2 = st.nextToken();
        }
      }

      temp = pars[8];
      // Only the exact text 'true' counts; anything else, an empty value included, becomes
      // 'false'.
      if( temp.equals("true") ) {
        ignoreDate = "true";
      }
      else {
        ignoreDate = "false";
      }

      //Set new parameters
      props.setProperty(Task.PARAMETERS[7], fileDateCheck);
      props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
      props.setProperty(Task.PARAMETERS[9], fileDateValue);
      props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
      props.setProperty(Task.PARAMETERS[11], ignoreDate);
      props.setProperty(Task.PARAMETERS[12], "");//root path
      props.setProperty(Task.PARAMETERS[13], "copy");

      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }

  /**
   * Adjust 5x Web task pars
   * 0: Task Title
   * 6: proxy server data: server, port, username, password
   * 8: download images
   */
  private static void adjustWeb(String[] pars, Properties props, String path) {

    // Expands the comma-separated proxy group (server, port, user, password, all four required)
    // into PARAMETERS[6] to [9] and the image flag into [10], then fills [11] to [17] with fixed
    // timestamp settings. Three of those defaults, 'older than', 'minute' and 'Download always',
    // are later renamed by rename5xTaskPars to VariablesTask.OLDER_THAN, Schedule.MINUTE and
    // WebTask.DOWNLOAD_ALWAYS.
    String server = "", port = "80", username = "", password = "", downloadImages = "false";

    try {

      //Proxy data
      String proxyParms = pars[6];
      ArrayList al = UtilityMethods.getTokens(proxyParms, ",");
      server = al.get(0).toString();
      port = al.get(1).toString();
      username = al.get(2).toString();
      password = al.get(3).toString();

      //Images
      if( ((pars[8]).equals("true")) ) downloadImages = "true";
      else
        downloadImages = "false";

      //Set new parameters
      props.setProperty(Task.PARAMETERS[6], server);
      props.setProperty(Task.PARAMETERS[7], port);
      props.setProperty(Task.PARAMETERS[8], username);
      props.setProperty(Task.PARAMETERS[9], password);
      props.setProperty(Task.PARAMETERS[10], downloadImages);
      props.setProperty(Task.PARAMETERS[11], ""); // root path

      //download timestamp scenarios
      props.setProperty(Task.PARAMETERS[12], "false");//bypass
      props.setProperty(Task.PARAMETERS[13], "older than");//comparison
      props.setProperty(Task.PARAMETERS[14], "1");//time 
      props.setProperty(Task.PARAMETERS[15], "minute");//time 
      props.setProperty(Task.PARAMETERS[16], "false");//always use original timestamp
      props.setProperty(Task.PARAMETERS[17], "Download always");

      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustWeb

  /**
   * Adjust 5x Url Spider
   * 0: Task Title
   * 6: proxy server data: server, port, username, password
   */
  private static void adjustUrlSpider(String[] pars, Properties props, String path) {

    // Same proxy expansion as adjustWeb into PARAMETERS[6] to [9], then an empty root path,
    // 'Download always' (later renamed to WebTask.DOWNLOAD_ALWAYS) and 'false' in [10] to [12].
    String server = "", port = "", username = "", password = "";

    try {

      String proxyParms = pars[6];
      ArrayList al = UtilityMethods.getTokens(proxyParms, ",");
      server = al.get(0).toString();
      port = al.get(1).toString();
      username = al.get(2).toString();
      password = al.get(3).toString();

      //Set new parameters
      props.setProperty(Task.PARAMETERS[6], server);
      props.setProperty(Task.PARAMETERS[7], port);
      props.setProperty(Task.PARAMETERS[8], username);
      props.setProperty(Task.PARAMETERS[9], password);
      props.setProperty(Task.PARAMETERS[10], "");//rootPath
      props.setProperty(Task.PARAMETERS[11], "Download always");

      //download timestamp scenarios
      props.setProperty(Task.PARAMETERS[12], "false");

      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustUrlSpider

  /**
   * Adjust 5x Zip task pars
   * 0: Task Title
   * 7: file date comparison data: check, crit1, value, crit2
   */
  private static void adjustZip(String[] pars, Properties props, String path) {

    // Same date-check split as adjustCopy into PARAMETERS[7] to [10], plus a path mode in [11]
    // that rename5xTaskPars turns into ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR.
    String fileDateCrit1 = "", fileDateCrit2 = "", fileDateValue = "", fileDateCheck = "";

    try {

      String temp = pars[7];
      StringTokenizer st = new StringTokenizer(temp, ",");
      fileDateCheck = "false";
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileDateCheck = "true";
          fileDateCrit1 = st.nextToken();
          fileDateValue = st.nextToken();
          fileDateCrit2 = st.nextToken();
        }
      }

      //Set new parameters
      props.setProperty(Task.PARAMETERS[7], fileDateCheck);
      props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
      props.setProperty(Task.PARAMETERS[9], fileDateValue);
      props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
      props.setProperty(Task.PARAMETERS[11], "Relative path including source directory name");

      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustZip

  /**
   * Adjust 5x Delete task pars
   * 0: Task Title
   * 1: Directory
   * 2: fileFilter
   * 3: file date data: check, crit1, value, crit2
   */
  private static void adjustDelete(String[] pars, Properties props, String path) {

    // Here the date-check group is field [3]; its four tokens fill PARAMETERS[3] to [6] under the
    // same all-or-nothing rule after a leading 'true', and [7] and [8] are set to 'false'.
    String fileDateCrit1 = "", fileDateCrit2 = "", fileDateValue = "", fileDateCheck = "";

    try {

      String temp = pars[3];
      StringTokenizer st = new StringTokenizer(temp, ",");
      fileDateCheck = "false";
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileDateCheck = "true";
          fileDateCrit1 = st.nextToken();
          fileDateValue = st.nextToken();
          fileDateCrit2 = st.nextToken();
        }
      }

      //Set new parameters
      props.setProperty(Task.PARAMETERS[3], fileDateCheck);
      props.setProperty(Task.PARAMETERS[4], fileDateCrit1);
      props.setProperty(Task.PARAMETERS[5], fileDateValue);
      props.setProperty(Task.PARAMETERS[6], fileDateCrit2);
      props.setProperty(Task.PARAMETERS[7], "false");
      props.setProperty(Task.PARAMETERS[8], "false");

      //Save task
      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustDelete

  /**
   * Adjust 5x Telnet Advanced
   * 0: Task Title
   * 9: prompt symbol, optionally followed by <FS> and max prompt chars
   * 10: commands to send
   */
  private static void adjustTelnetAdv(String[] pars, Properties props, String path) {

    // Splits the prompt field on '<FS>': '$<FS>20' gives the prompt '$' and a maximum of 20 prompt
    // characters, while '$' alone keeps the default of 10. The commands then move from
    // PARAMETERS[10] to [11], after variables in them are parsed, to make room for the maximum in
    // [10].
    try {

      String maxPromptChars = "10";

      String data = pars[9];
      ArrayList tokens = UtilityMethods.getTokens(data, "<FS>");
      String telnetPrompt = (String) tokens.get(0).toString();

      if( tokens.size() > 1 ) maxPromptChars = (String) tokens.get(1).toString();

      //Check for global variables in commands..
      String commands = pars[10];
      commands = GetVariables.parseVariables(commands);

      //Save task
      props.setProperty(Task.PARAMETERS[9], telnetPrompt);
      props.setProperty(Task.PARAMETERS[10], maxPromptChars);
      props.setProperty(Task.PARAMETERS[11], commands);

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustTelnetAdv

  /**
   * Adjust 5x SSH2
   * 0: Task Title
   * 1: host
   * 7: timeout
   * 8: pollingInterval
   * 9: prompt symbol, optionally followed by <FS> and max prompt chars
   * 10: commandsToSend
   */
  private static void adjustSSH2(String[] pars, Properties props, String path) {

    // Compacts the 5.x SSH2 fields into PARAMETERS[1] to [6]: host, timeout, polling interval,
    // prompt, maximum prompt characters (default 10, split on '<FS>' as in adjustTelnetAdv) and
    // commands. Slots [7] onward are not cleared, so they keep the 5.x values loaded with the
    // file, and the commands are not variable-parsed here.
    try {

      String maxPromptChars = "10";

      String host = pars[1];

      String commandTime = pars[7];
      String pollingTime = pars[8];

      String data = pars[9];
      ArrayList tokens = UtilityMethods.getTokens(data, "<FS>");
      String telnetPrompt = (String) tokens.get(0).toString();

      if( tokens.size() > 1 ) maxPromptChars = (String) tokens.get(1).toString();

      String commands = pars[10];

      //Save task
      props.setProperty(Task.PARAMETERS[1], host);
      props.setProperty(Task.PARAMETERS[2], commandTime);
      props.setProperty(Task.PARAMETERS[3], pollingTime);

      props.setProperty(Task.PARAMETERS[4], telnetPrompt);
      props.setProperty(Task.PARAMETERS[5], maxPromptChars);

      props.setProperty(Task.PARAMETERS[6], commands);

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustSSH2

  /**
   * Adjust 5x FTP Monitor
   * 0: Task Title
   * 3: fileExistsCheck
   * 4: fileLengthCheck: check, crit, value
   * 5: fileDateCheck: check, crit1, value, crit2
   * 6: fileTotalsCheck: check, crit, value
   * 7: dirChangeCheck
   * 8: taskToRun
   * 9: connection data: host, port, listStyle, username, password, passive
   */
  private static void adjustFtpMonitor(String[] pars, Properties props, String path) {

    // Each check group is 'true' followed by optional criteria tokens; any other first token
    // leaves the check 'false' and its criteria empty. The results fill PARAMETERS[3] to [15], and
    // the connection group (host, port, list style, user, password, passive) becomes an FTP
    // profile named after the host, whose name goes in [16]. Host, user name and password are
    // variable-parsed, and the list style is stored as read.
    String taskToRun = "", fileLengthCrit = "", fileDateCrit1 = "", fileDateCrit2 = "";
    String fileTotalsCrit = "", fileDateValue = "", fileTotalsValue = "";
    String host = "", port = "", username = "", password = "", listStyle = "", passive = "";
    String fileLengthValue = "";
    String dirChangeCheck = "false", fileExistsCheck = "false";
    String fileLengthCheck = "false", fileDateCheck = "false", fileTotalsCheck = "false";

    try {

      //File exists data ====================
      String temp = (String) pars[3];
      StringTokenizer st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) fileExistsCheck = "true";
      }

      //File Length data
      temp = (String) pars[4];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileLengthCheck = "true";
          if( st.hasMoreTokens() ) fileLengthCrit = st.nextToken();
          if( st.hasMoreTokens() ) fileLengthValue = st.nextToken();
        }
      }

      //File Date data ====================
      temp = (String) pars[5];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileDateCheck = "true";
          if( st.hasMoreTokens() ) fileDateCrit1 = st.nextToken();
          if( st.hasMoreTokens() ) fileDateValue = st.nextToken();
          if( st.hasMoreTokens() ) fileDateCrit2 = st.nextToken();
        }
      }

      //File Totals data ====================
      temp = (String) pars[6];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileTotalsCheck = "true";
          if( st.hasMoreTokens() ) fileTotalsCrit = st.nextToken();
          if( st.hasMoreTokens() ) fileTotalsValue = st.nextToken();
        }
      }

      //Check directory change data ==============
      temp = (String) pars[7];
      // Only the exact text 'true' enables the directory-change check.
      if( temp.equals("true") ) dirChangeCheck = "true";

      //TASK TO RUN
      taskToRun = (String) pars[8];

      //Connection data ====================
      String connData = (String) pars[9];
      st = new StringTokenizer(connData, ",");
      if( st.hasMoreTokens() ) {
        host = (String) st.nextToken();
        host = GetVariables.parseVariables(host);
      }
      if( st.hasMoreTokens() ) port = (String) st.nextToken();
      if( st.hasMoreTokens() ) listStyle = (String) st.nextToken();
      if( st.hasMoreTokens() ) {
        username = (String) st.nextToken();
        username = GetVariables.parseVariables(username);
      }
      if( st.hasMoreTokens() ) {
        password = st.nextToken();
        password = GetVariables.parseVariables(password);
      }

      if( st.hasMoreTokens() ) {
        if( st.nextToken().equals("true") ) passive = "true";
        else
          passive = "false";
      }

      /*----------------------------------------
       * Save FTP Profile for connection data
      --------------------------------------------*/
      saveFtpProfile(host, host, port, username, password, listStyle, passive);

      //Set new properties
      props.setProperty(Task.PARAMETERS[3], fileExistsCheck);
      props.setProperty(Task.PARAMETERS[4], fileLengthCheck);
      props.setProperty(Task.PARAMETERS[5], fileLengthCrit);
      props.setProperty(Task.PARAMETERS[6], fileLengthValue);
      props.setProperty(Task.PARAMETERS[7], fileDateCheck);
      props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
      props.setProperty(Task.PARAMETERS[9], fileDateValue);
      props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
      props.setProperty(Task.PARAMETERS[11], fileTotalsCheck);
      props.setProperty(Task.PARAMETERS[12], fileTotalsCrit);
      props.setProperty(Task.PARAMETERS[13], fileTotalsValue);
      props.setProperty(Task.PARAMETERS[14], dirChangeCheck);
      props.setProperty(Task.PARAMETERS[15], taskToRun);
      props.setProperty(Task.PARAMETERS[16], host);

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustFtpMonitor

  /**
   * Adjust 5x SFTP Monitor
   * 0: Task Title
   * 3: fileExistsCheck
   * 4: fileLengthCheck: check, crit, value
   * 5: fileDateCheck: check, crit1, value, crit2
   * 6: fileTotalsCheck: check, crit, value
   * 7: dirChangeCheck
   * 8: taskToRun
   * 9: connection data: host, port, username, password, usePvtKey, pvtKeyFile
   */
  private static void adjustSFtpMonitor(String[] pars, Properties props, String path) {

    // Same check parsing and slot layout as adjustFtpMonitor, except that the directory-change
    // value is copied as it is. The connection group is read by position, with six tokens required
    // (host, port, user, password, key flag, key file), and saved as an SSH profile; nothing is
    // variable-parsed.
    String taskToRun = "", fileLengthCrit = "", fileDateCrit1 = "", fileDateCrit2 = "";
    String fileTotalsCrit = "", fileDateValue = "", fileTotalsValue = "";
    String host = "", port = "", username = "", password = "";
    String pvtKeyFile = "", usePvtKey = "";
    String dirChangeCheck = "false", fileLengthValue = "";
    String fileExistsCheck = "false", fileLengthCheck = "false", fileDateCheck = "false", fileTotalsCheck = "false";
    try {

      //File exists data ====================
      String temp = (String) pars[3];
      StringTokenizer st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) fileExistsCheck = "true";
      }

      //File Length data
      temp = (String) pars[4];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileLengthCheck = "true";
          if( st.hasMoreTokens() ) fileLengthCrit = st.nextToken();
          if( st.hasMoreTokens() ) fileLengthValue = st.nextToken();
        }
      }

      //File Date data ====================
      temp = (String) pars[5];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileDateCheck = "true";
          if( st.hasMoreTokens() ) fileDateCrit1 = st.nextToken();
          if( st.hasMoreTokens() ) fileDateValue = st.nextToken();
          if( st.hasMoreTokens() ) fileDateCrit2 = st.nextToken();
        }
      }

      //File Totals data ====================
      temp = (String) pars[6];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileTotalsCheck = "true";
          if( st.hasMoreTokens() ) fileTotalsCrit = st.nextToken();
          if( st.hasMoreTokens() ) fileTotalsValue = st.nextToken();
        }
      }

      //Check directory change data ==============
      dirChangeCheck = (String) pars[7];

      //TASK TO RUN
      taskToRun = (String) pars[8];

      //Connection data ====================
      String connData = (String) pars[9];
      ArrayList al = UtilityMethods.getTokens(connData, ",");
      host = (String) al.get(0).toString();
      port = (String) al.get(1).toString();
      username = (String) al.get(2).toString();
      password = (String) al.get(3).toString();
      usePvtKey = (String) al.get(4).toString();
      pvtKeyFile = (String) al.get(5).toString();

      /*----------------------------------------
       * Save SFTP Profile for connection data
      --------------------------------------------*/
      saveSSHProfile(host, host, port, username, password, usePvtKey, pvtKeyFile);

      //Set new properties
      props.setProperty(Task.PARAMETERS[3], fileExistsCheck);
      props.setProperty(Task.PARAMETERS[4], fileLengthCheck);
      props.setProperty(Task.PARAMETERS[5], fileLengthCrit);
      props.setProperty(Task.PARAMETERS[6], fileLengthValue);
      props.setProperty(Task.PARAMETERS[7], fileDateCheck);
      props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
      props.setProperty(Task.PARAMETERS[9], fileDateValue);
      props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
      props.setProperty(Task.PARAMETERS[11], fileTotalsCheck);
      props.setProperty(Task.PARAMETERS[12], fileTotalsCrit);
      props.setProperty(Task.PARAMETERS[13], fileTotalsValue);
      props.setProperty(Task.PARAMETERS[14], dirChangeCheck);
      props.setProperty(Task.PARAMETERS[15], taskToRun);
      props.setProperty(Task.PARAMETERS[16], host);

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustSFtpMonitor

  /**
   * Adjust 5x Email Task
   * 0: Task Title
   * 5: mail server data: host, port, sender, sender email
   * 6: authentication data: authenticateType, POP host name
   * 7: credentials: username, password
   * 8: text
   */
  private static void adjustEmail(String[] pars, Properties props, String path) {

    // Moves the mail server, authentication and credential groups out of the task into an email
    // server profile through saveEmailProfile, leaving in PARAMETERS[5] only the host, which names
    // that profile. The message text moves from [8] to [6], and [7] is cleared.
    try {

      //Mail server data
      String userParms = pars[5];
      ArrayList sts = UtilityMethods.getTokens(userParms, ",");

      //check for host
      String host = (String) sts.get(0).toString().trim();

      //Email text
      String append = pars[8];

      //Save mail server profile
      saveEmailProfile(pars);

      //Save task
      props.setProperty(Task.PARAMETERS[5], host);
      props.setProperty(Task.PARAMETERS[6], append);
      props.setProperty(Task.PARAMETERS[7], ""); //errMsg

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustEmail

  /**
   * Adjust 5x Email Bulk Task
   * 0: Task Title
   * 5: mail server data: host, port, sender, sender email
   * 6: authentication data: authenticateType, POP host name
   * 7: credentials: username, password
   * 8: text
   * 9: delay
   */
  private static void adjustEmailBulk(String[] pars, Properties props, String path) {

    // Works as adjustEmail, with the send delay moving from [9] to [7] and the cleared
    // error-message slot shifting to [8].
    try {

      String userParms = pars[5];
      ArrayList sts = UtilityMethods.getTokens(userParms, ",");

      //check for host
      String host = (String) sts.get(0).toString().trim();

      //Email text
      String append = pars[8];

      //Email delay
      String delayString = pars[9];

      //Save mail server profile
      saveEmailProfile(pars);

      //Save task
      props.setProperty(Task.PARAMETERS[5], host);
      props.setProperty(Task.PARAMETERS[6], append);
      props.setProperty(Task.PARAMETERS[7], delayString);
      props.setProperty(Task.PARAMETERS[8], ""); //errMsg

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustEmailBulk

  /**
   * Adjust 5x Email Check Task
   * 0: Task Title
   * 1: criteria 1: parm, crit, value
   * 2: criteria 2: parm, crit, value
   * 3: combine search with AND
   * 4: directory
   * 5: append
   * 6: protocol
   * 7: connection data: host, port, user, password
   */
  private static void adjustEmailCheck(String[] pars, Properties props, String path) {

    // Spreads two criteria triples (parameter, test, value), the AND flag, folder, append setting,
    // protocol and the comma-separated connection group over PARAMETERS[1] to [14], and adds
    // 'false' for deleting messages in [15]. Every comma token is optional here, so a short group
    // leaves empty strings rather than failing, and no profile is created.
    try {

      String combine = "", dir = "", append = "", parm1 = "", parm2 = "", crit1 = "", crit2 = "", value1 = "", value2 = "";
      String protocol = "", host = "", port = "", user = "", password = "";

      //STRING DATA
      String crit1Data = pars[1];
      StringTokenizer st = new StringTokenizer(crit1Data, ",");
      if( st.hasMoreTokens() ) parm1 = st.nextToken();
      if( st.hasMoreTokens() ) crit1 = st.nextToken();
      if( st.hasMoreTokens() ) value1 = st.nextToken();

      String crit2Data = pars[2];
      st = new StringTokenizer(crit2Data, ",");
      if( st.hasMoreTokens() ) parm2 = st.nextToken();
      if( st.hasMoreTokens() ) crit2 = st.nextToken();

      if( st.hasMoreTokens() ) {
        value2 = st.nextToken();
      }
      else
        value2 = "";

      combine = pars[3];
      dir = pars[4];
      append = pars[5];
      protocol = pars[6];

      //CONNECTION DATA
      String userParms = pars[7];
      st = new StringTokenizer(userParms, ",");
      if( st.hasMoreTokens() ) host = st.nextToken();
      if( st.hasMoreTokens() ) port = st.nextToken();
      if( st.hasMoreTokens() ) user = st.nextToken();
      if( st.hasMoreTokens() ) password = st.nextToken();

      //Set new properties
      //parm1,crit1,value1,parm2,crit2,value2
      props.setProperty(Task.PARAMETERS[1], parm1);
      props.setProperty(Task.PARAMETERS[2], crit1);
      props.setProperty(Task.PARAMETERS[3], value1);

      props.setProperty(Task.PARAMETERS[4], parm2);
      props.setProperty(Task.PARAMETERS[5], crit2);
      props.setProperty(Task.PARAMETERS[6], value2);

      props.setProperty(Task.PARAMETERS[7], combine);
      props.setProperty(Task.PARAMETERS[8], dir);
      props.setProperty(Task.PARAMETERS[9], append);

      props.setProperty(Task.PARAMETERS[10], protocol);

      props.setProperty(Task.PARAMETERS[11], host);
      props.setProperty(Task.PARAMETERS[12], port);
      props.setProperty(Task.PARAMETERS[13], user);
      props.setProperty(Task.PARAMETERS[14], password);

      props.setProperty(Task.PARAMETERS[15], "false"); // Delete messages

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustEmailCheck

  /**
   * Save an email profile
   */
  private static void saveEmailProfile(String[] pars) {

    // Builds an email server profile named after the host from pars[5] (host, port, sender name,
    // sender email), pars[6] (authentication type, POP host) and pars[7] (user, password).
    // Credentials are read only when the authentication type is not 'none', ignoring case, so with
    // 'none' they are saved empty even when present. Like the other profile writers, it keeps
    // existing profiles, sets last_profile and saves nothing when the host is empty.
    try {

      //Mail server data
      String sender = "";
      String authenticateType = "none";
      String host = "", popHost = "", port = "";
      String username = "", password = "", senderEmail = "";

      String userParms = pars[5];
      ArrayList sts = UtilityMethods.getTokens(userParms, ",");

      //check for host
      host = (String) sts.get(0).toString().trim();

      if( sts.size() > 1 ) port = (String) sts.get(1).toString().trim();
      if( sts.size() > 2 ) sender = (String) sts.get(2).toString().trim();
      if( sts.size() > 3 ) senderEmail = (String) sts.get(3).toString().trim();

      //authentication data
      String temp = pars[6];
      StringTokenizer st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) authenticateType = st.nextToken();
      if( st.hasMoreTokens() ) popHost = st.nextToken();

      if( !authenticateType.equalsIgnoreCase("none") ) {
        temp = pars[7];
        st = new StringTokenizer(temp, ",");
        if( st.hasMoreTokens() ) username = (String) st.nextToken().trim();
        if( st.hasMoreTokens() ) password = (String) st.nextToken().trim();
      }

      /***************************
       * SAVE PROFILE
       ***************************/
      ta.append(new StringBuffer("Adding email profile = ").append(host).append(Paths.line).toString());
      if( host.equals("") ) return;

      final String profile = host;

      //load ini file: Host, Port, Username, Password, Remote Directory
      Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

      String key = new StringBuffer("profile_").append(profile).toString();
      String value = profile;
      props.put(key, value);
      key = "last_profile";
      props.put(key, profile);
      key = new StringBuffer(String.valueOf(profile)).append("_host").toString();
      value = host;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_port").toString();
      value = port;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_senderName").toString();
      value = sender;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_senderEmail").toString();
      value = senderEmail;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_popHostName").toString();
      value = popHost;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_authenticateType").toString();
      value = authenticateType;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_username").toString();
      value = username;
      props.put(key, value);
      key = new StringBuffer(String.valueOf(profile)).append("_password").toString();
      value = password;
      props.put(key, value);

      //Save file
      UtilityMethods.saveProperties(props, Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");

    }
    catch( Exception e ) {
      Log.debug(e);
    }

  }//end saveEmailProfile

  /**
   * Adjust 5x File Monitor Task
   * 0: Task Title
   * 3: file exists check
   * 4: file length check: check, crit, value
   * 5: file date check: check, crit1, value, crit2
   * 6: file totals check: check, crit, value
   * 7: task to run
   */
  private static void adjustFileMonitor(String[] pars, Properties props, String path) {

    // Same check parsing as adjustFtpMonitor, applied to a local file monitor: the results go to
    // PARAMETERS[3] to [13] and the task to run moves from [7] to [14]; there is no connection
    // group and no profile.
    try {

      String taskToRun = "", fileLengthValue = "";
      String fileExistsCheck = "", fileLengthCrit = "", fileDateCrit1 = "", fileDateCrit2 = "", fileTotalsCrit = "", fileDateValue = "", fileTotalsValue = "";

      //Find out which types of checks are included
      String fileLengthCheck = "false", fileDateCheck = "false", fileTotalsCheck = "false";

      //File exists data ====================
      String temp = (String) pars[3];
      StringTokenizer st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) fileExistsCheck = "true";
      }

      //File Length data
      temp = (String) pars[4];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileLengthCheck = "true";
          if( st.hasMoreTokens() ) fileLengthCrit = st.nextToken();
          if( st.hasMoreTokens() ) fileLengthValue = st.nextToken();
        }
      }

      //File Date data ====================
      temp = (String) pars[5];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileDateCheck = "true";
          if( st.hasMoreTokens() ) fileDateCrit1 = st.nextToken();
          if( st.hasMoreTokens() ) fileDateValue = st.nextToken();
          if( st.hasMoreTokens() ) fileDateCrit2 = st.nextToken();
        }
      }

      //File Totals data ====================
      temp = (String) pars[6];
      st = new StringTokenizer(temp, ",");
      if( st.hasMoreTokens() ) {
        if( (st.nextToken()).equals("true") ) {
          fileTotalsCheck = "true";
          if( st.hasMoreTokens() ) fileTotalsCrit = st.nextToken();
          if( st.hasMoreTokens() ) fileTotalsValue = st.nextToken();
        }
      }

      //TASK TO RUN
      taskToRun = (String) pars[7];

      //Set new properties
      props.setProperty(Task.PARAMETERS[3], fileExistsCheck);
      props.setProperty(Task.PARAMETERS[4], fileLengthCheck);
      props.setProperty(Task.PARAMETERS[5], fileLengthCrit);
      props.setProperty(Task.PARAMETERS[6], fileLengthValue);
      props.setProperty(Task.PARAMETERS[7], fileDateCheck);
      props.setProperty(Task.PARAMETERS[8], fileDateCrit1);
      props.setProperty(Task.PARAMETERS[9], fileDateValue);
      props.setProperty(Task.PARAMETERS[10], fileDateCrit2);
      props.setProperty(Task.PARAMETERS[11], fileTotalsCheck);
      props.setProperty(Task.PARAMETERS[12], fileTotalsCrit);
      props.setProperty(Task.PARAMETERS[13], fileTotalsValue);
      props.setProperty(Task.PARAMETERS[14], taskToRun);

      WriteData.writeTaskData(path, props);

    }
    catch( Exception e ) {
      String task = pars[0];
      ta.append(new StringBuffer(
          "Please re-edit and save the task.  Failed to convert task data correctly, task = ").append(
          task).append(Paths.line).toString());
      Log.debug(e);
    }

  }//end adjustFileMonitor


}// end class
