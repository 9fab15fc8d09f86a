/*
 * Builds and drives a two-pane file browser with a local directory on the left and a remote SFTP
 * directory on the right; every toolbar button routes through actionPerformed to static helpers.
 * Nearly all state is static, so the widgets, table models, connection objects and remote listing
 * are shared by all calls and are replaced whenever another instance is constructed. connectHost
 * opens the SSH session and SFTP client, then fills both tables. displayLocalDir and
 * displayRemoteDir rebuild a table with a parent row at index 0, so remote table row r matches
 * fileList entry r-1. get() and put() schedule transfers on a Timer thread, while getFiles and
 * putFiles first total the selection and then copy it row by row, checking abortTransfer before
 * each row.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.ftp.commons.FtpListLocDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.sftp.maverick.SFtpGetDirTree;
import com.galbelor.engine.mods.sftp.maverick.SFtpListRemDirTree;
import com.galbelor.engine.mods.sftp.maverick.SFtpPutDirTree;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.galbelor.engine.mods.sftp.maverick.SSH2Connect;
import com.galbelor.engine.mods.sftp.maverick.SftpTransferProgress;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.mods.ftp.commons.AsciiBinary;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.SftpClient;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Handles every button through one actionPerformed that dispatches on the action command string.
 * The instance keeps only the per-side toolbar buttons and sub-panels. Tables, models and
 * connection state are static, so static helpers such as connectHost can reach them without
 * holding an instance.
 */
public class SFtpPanel implements ActionListener {
   
   // combined split pane
   public static JSplitPane transferSplitPane;
                                                
   // transfer progress dialog
   public static SftpTransferProgress TP            = null;
   
   /**
    * Checked by getFiles and putFiles before each selected row; when it is true the loop clears
    * it, refreshes the receiving side's table and returns false. The putLoc and putRem commands
    * clear it before scheduling, and both transfer methods clear it again at start, so a true left
    * over from an earlier run cannot cancel a new one.
    */
   public static volatile boolean abortTransfer = false;
   /**
    * Set by get() and put() and cleared when their timer task ends. Meanwhile the remote pane's
    * actions and a second transfer are ignored, so that they neither replace fileList nor use
    * sftpClient while the transfer uses it.
    */
   public static volatile boolean transferRunning = false;
   
   // SSH client / sftp client
   protected static SshClient sshClient              = null;
   /**
    * A null value marks the panel as disconnected. closeConnection puts it back to null, and the
    * remote actions test it and open the profile dialog instead of contacting the server.
    */
   protected static SftpClient sftpClient            = null;
 
   // this is the main SFtPPanel 
   private static JPanel sftpPanel;
   /**
    * Owner frame for the profile dialog opened by the connect command and for the task tab;
    * message and input dialogs elsewhere use a null owner.
    */
   private static JFrame mainFrame;
 
   // unique names for persisting tables' column widths
   private static String sftpLocTableName        = "SFTP_LOC_TABLE";
   /**
    * Keys under which ColumnWidths reads and saves each table's widths in the panel settings file,
    * so the two tables keep separate entries.
    */
   private static String sftpRemTableName        = "SFTP_REM_TABLE";
   
   // generic panel stuff
   private String propFileHeader      = "FTP_PANEL_DATA";
   
   // sub-panels for local and remote DS
   private JPanel locXferPanel;
   private JPanel remXferPanel;

   // scrollpanes for ftp data tables
   private JScrollPane locXferTableScrollPane;
   private JScrollPane remXferTableScrollPane;

   // location text field
   private static JTextField locDirText;
   private static JTextField remDirText;

   // hostname
   private static JLabel hostLabel;

   // main toolbar buttons
   private static JButton connectButton;
   private static JButton taskButton;
   private static JButton ssh2KeygenButton;
   private static JButton closeButton;
   private static JButton modeButton;
   private static JButton helpButton;
   private static JButton newBrowserButton;
   private static JButton columnWidthButton;
   
   // buttons for remote data store table
   private JButton homeRemButton;
   private JButton chdirRemButton;
   private JButton mkdirRemButton;
   private JButton viewRemButton;
   private JButton deleteRemButton;
   private JButton renameRemButton;
   private JButton xferRemButton;
   private JButton refreshRemButton;
   
   // buttons for local data store table
   private JButton homeLocButton;
   private JButton chdirLocButton;
   private JButton mkdirLocButton;
   private JButton viewLocButton;
   private JButton deleteLocButton;
   private JButton renameLocButton;
   private JButton xferLocButton;
   private JButton refreshLocButton;
   
   // tables for local and remote stores
   private static JTable locXferTable;
   private static JTable remXferTable;
   
   // transfer mode buttons
   private static JButton binaryLocButton;
   /**
    * Both mode buttons share the binaryToggle command, and toggleBinary always gives them the same
    * icon; transfer code reads only the local button's icon as the current mode.
    */
   private static JButton binaryRemButton;
   
   // icons
   private static final ImageIcon autoIcon                  = Images.TOOLS24;
   /**
    * These three icon instances double as the transfer-mode state. Code compares a button's icon
    * with them by reference, so a mode button must hold one of these exact objects, not an equal
    * icon loaded some other way.
    */
   private static final ImageIcon asciiIcon                 = Images.ASCII24;
   private static final ImageIcon binaryIcon                = Images.BINARY24;
   
   /**
    * Lower-cased once so displayFile can test prefixes; for example an os.name of "Mac OS X"
    * becomes "mac os x" and matches startsWith("mac").
    */
   private static String os = System.getProperty("os.name").toLowerCase();  
   
   // the sftp channel
   private static SftpSubsystemChannel sftpChannel = null;
   
   // remote listing style
   private static String listStyle = null;
   
   // remote home directory
   private static String remHomeDir = null;
   
   // remote xfer file list
   private static SftpFile[] fileList = null;
   
   // data model for locXferTable and remXferTable
   private static DefaultTableModel locXferModel = null;
   /**
    * Both models start as SimpleTableModel instances holding one seed row from
    * initializeTransferPanelData. The display methods later replace their contents with
    * setDataVector instead of creating new models, so each table keeps the same model object.
    */
   private static DefaultTableModel remXferModel = null;
      
   // xferTable column names
   private static final Object[]    remXferColumnNames = {
                                                    "   ",
                                                    MessagesGui.getString("FtpPanel.nameCol"),
                                                    MessagesGui.getString("FtpPanel.sizeCol"),
                                                    MessagesGui.getString("FtpPanel.typeCol"),
                                                    MessagesGui.getString("FtpPanel.modifiedCol"),
                                                    MessagesGui.getString("FtpPanel.attributesCol")
                                                    };

   /**
    * Column positions are fixed in both tables: 0 icon, 1 name, 2 size, 3 type, 4 modified time, 5
    * attributes. Every lookup of an entry name reads column 1.
    */
   private static final Object[]    locXferColumnNames = {
                                                    "   ",
                                                    MessagesGui.getString("FtpPanel.nameCol"),
                                                    MessagesGui.getString("FtpPanel.sizeCol"),
                                                    MessagesGui.getString("FtpPanel.typeCol"),
                                                    MessagesGui.getString("FtpPanel.modifiedCol"),
                                                    MessagesGui.getString("FtpPanel.attributesCol")
                                                    };

   /*
    *  Constructor
    */
   public SFtpPanel(JFrame f) {
      // application frame
      mainFrame = f;

      // manage main toolbar
      connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
      connectButton.setActionCommand("connect");
      connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
      connectButton.setBorderPainted(false);
      connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
      connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      closeButton = new JButton(MessagesGui.getString("FtpPanel.closeButton"), Images.EXIT24);
      closeButton.setActionCommand("closeConnection");
      closeButton.setToolTipText(MessagesGui.getString("FtpPanel.closeConnection"));
      closeButton.setBorderPainted(false);
      closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
      closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      taskButton = new JButton(MessagesGui.getString("FtpPanel.taskButton"), Images.TOOLS24);
      taskButton.setActionCommand("sftpTaskButton");
      taskButton.setToolTipText(MessagesGui.getString("FtpPanel.ftpTaskTooltip"));
      taskButton.setBorderPainted(false);
      taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
      taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      // This button is given no explicit action command, so Swing uses its label text as the
      // command; actionPerformed therefore compares against the same message string.
      ssh2KeygenButton = new JButton(MessagesGui.getString("Automize.ssh2Keygen"), Images.ENCRYPT_KEYGEN24);
      ssh2KeygenButton.setToolTipText(MessagesGui.getString("FtpPanel.ftpTaskTooltip"));
      ssh2KeygenButton.setBorderPainted(false);
      ssh2KeygenButton.setHorizontalTextPosition(SwingConstants.CENTER);
      ssh2KeygenButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      
      // The mode command creates an AsciiBinary. It is separate from the two per-pane toggle
      // buttons, whose icons set the mode used by transfers.
      modeButton = new JButton("Mode", Images.BINARY24);
      modeButton.setHorizontalTextPosition(SwingConstants.CENTER);
      modeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      modeButton.setActionCommand("mode");
      modeButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
      modeButton.setBorderPainted(false);
      helpButton = new JButton(MessagesGui.getString("FtpPanel.helpButton"), Images.HELP24);
      helpButton.setActionCommand("help");
      helpButton.setBorderPainted(false);
      helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
      helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      newBrowserButton = new JButton(MessagesGui.getString("FtpPanel.browserButton"), Images.NEW24);
      newBrowserButton.setActionCommand("newBrowser");
      newBrowserButton.setToolTipText(MessagesGui.getString("FtpPanel.newBrowserTip"));
      newBrowserButton.setBorderPainted(false);
      newBrowserButton.setHorizontalTextPosition(SwingConstants.CENTER);
      newBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      columnWidthButton = new JButton(MessagesGui.getString("FtpPanel.widthButton"), Images.COL_WIDTH24);
      columnWidthButton.setActionCommand("columnWidth");
      columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
      columnWidthButton.setBorderPainted(false);
      columnWidthButton.setHorizontalTextPosition(SwingConstants.CENTER);
      columnWidthButton.setVerticalTextPosition(SwingConstants.BOTTOM);

      // table models
      initializeTransferPanelData();
      
      // configure local data store table -------------
      locXferTable = new JTable(locXferModel);
      // The models used here must already exist; initializeTransferPanelData, called just above,
      // creates them. Auto-resize is off so that stored column widths are kept, and the horizontal
      // scroll bar, forced on below, handles overflow.
      locXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      locXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      locXferTable.getTableHeader().setReorderingAllowed(false);
      
      // column widths
      ColumnWidths.setColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH);
      // The seed row is removed only after ColumnWidths.setColumnWidths has run with it present,
      // so the table starts empty until displayLocalDir fills it.
      locXferModel.removeRow(0);
      
      // add scroller to table
      locXferTableScrollPane = new JScrollPane(locXferTable);
      locXferTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      locXferTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

      // local directory toolbar
      homeLocButton = new JButton(Images.HOUSE24);
      homeLocButton.setToolTipText(MessagesGui.getString("FtpPanel.homeTooltip"));
      homeLocButton.setActionCommand("homeLoc");
      homeLocButton.setBorderPainted(false);
      chdirLocButton = new JButton(Images.DIR24);
      chdirLocButton.setToolTipText(MessagesGui.getString("FtpPanel.chdirTooltip"));
      chdirLocButton.setActionCommand("chdirLoc");
      chdirLocButton.setBorderPainted(false);
      mkdirLocButton = new JButton(Images.NEWDIR24);
      mkdirLocButton.setToolTipText(MessagesGui.getString("FtpPanel.mkdirTooltip"));
      mkdirLocButton.setActionCommand("mkdirLoc");
      mkdirLocButton.setBorderPainted(false);
      deleteLocButton = new JButton(Images.CUT24);
      deleteLocButton.setToolTipText(MessagesGui.getString("FtpPanel.deleteTooltip"));
      deleteLocButton.setActionCommand("deleteLoc");
      deleteLocButton.setBorderPainted(false);
      renameLocButton = new JButton(Images.EDIT24);
      renameLocButton.setToolTipText(MessagesGui.getString("FtpPanel.renameTooltip"));
      renameLocButton.setActionCommand("renameLoc");
      renameLocButton.setBorderPainted(false);
      xferLocButton = new JButton(Images.FORWARD24);
      xferLocButton.setToolTipText(MessagesGui.getString("FtpPanel.locXferTooltip"));
      xferLocButton.setActionCommand("putLoc");
      xferLocButton.setBorderPainted(false);
      binaryLocButton = new JButton(autoIcon);
      binaryLocButton.setActionCommand("binaryToggle");
      binaryLocButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
      binaryLocButton.setBorderPainted(false);
      refreshLocButton = new JButton(Images.REFRESH24);
      refreshLocButton.setToolTipText(MessagesGui.getString("FtpPanel.refreshTooltip"));
      refreshLocButton.setActionCommand("refreshLoc");
      refreshLocButton.setBorderPainted(false);
      viewLocButton = new JButton(Images.VIEW24);
      viewLocButton.setToolTipText(MessagesGui.getString("FtpPanel.viewTooltip"));
      viewLocButton.setActionCommand("viewLoc");
      viewLocButton.setBorderPainted(false);
      
      // assemble local panel data
      locDirText = new JTextField(15);
      // Not editable by the user. Every local action joins entry names onto this text, so only
      // navigation code changes it.
      locDirText.setEditable(false);
      locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
      locXferPanel = new JPanel(new BorderLayout());
      JToolBar locBar = new JToolBar(JToolBar.VERTICAL);
      locBar.add(homeLocButton);
      locBar.add(chdirLocButton);
      locBar.add(mkdirLocButton);
      locBar.add(deleteLocButton);
      locBar.addSeparator();
      locBar.add(xferLocButton);
      locBar.addSeparator();
      locBar.add(binaryLocButton);
      locBar.add(renameLocButton);
      locBar.add(viewLocButton);
      locBar.add(refreshLocButton);
      locBar.setFloatable(false);
      locXferPanel.add(locDirText, BorderLayout.NORTH);
      locXferPanel.add(locXferTableScrollPane, BorderLayout.CENTER);
      locXferPanel.add(locBar, BorderLayout.EAST);

      
      // configure remote data store table ------------
      remXferTable = new JTable(remXferModel);
      remXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      remXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      remXferTable.getTableHeader().setReorderingAllowed(false);
      
      // column widths
      ColumnWidths.setColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames,
                                    Paths.SFTP_PANEL_SETTINGS_FILEPATH);
      // As on the local side, the seed row is removed right after widths are applied, leaving the
      // remote table empty until a connection lists a directory.
      remXferModel.removeRow(0);
      
      // add scroller to table
      remXferTableScrollPane = new JScrollPane(remXferTable);
      remXferTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      remXferTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

      // Remote data store Panel
      remXferPanel = new JPanel(new BorderLayout());

      // remote directory toolbar
      homeRemButton = new JButton(Images.HOUSE24);
      homeRemButton.setToolTipText(MessagesGui.getString("FtpPanel.homeTooltip"));
      homeRemButton.setActionCommand("homeRem");
      homeRemButton.setBorderPainted(false);
      chdirRemButton = new JButton(Images.DIR24);
      chdirRemButton.setToolTipText(MessagesGui.getString("FtpPanel.chdirTooltip"));
      chdirRemButton.setActionCommand("chdirRem");
      chdirRemButton.setBorderPainted(false);
      mkdirRemButton = new JButton(Images.NEWDIR24);
      mkdirRemButton.setToolTipText(MessagesGui.getString("FtpPanel.mkdirTooltip"));
      mkdirRemButton.setActionCommand("mkdirRem");
      mkdirRemButton.setBorderPainted(false);
      deleteRemButton = new JButton(Images.CUT24);
      deleteRemButton.setToolTipText(MessagesGui.getString("FtpPanel.deleteTooltip"));
      deleteRemButton.setActionCommand("deleteRem");
      deleteRemButton.setBorderPainted(false);
      renameRemButton = new JButton(Images.EDIT24);
      renameRemButton.setToolTipText(MessagesGui.getString("FtpPanel.renameTooltip"));
      renameRemButton.setActionCommand("renameRem");
      renameRemButton.setBorderPainted(false);
      xferRemButton = new JButton(Images.BACK24);
      xferRemButton.setToolTipText(MessagesGui.getString("FtpPanel.remXferTooltip"));
      // The remote pane's arrow sends putRem, which actionPerformed maps to get(), a download. The
      // local pane's putLoc maps to put(), an upload.
      xferRemButton.setActionCommand("putRem");
      xferRemButton.setBorderPainted(false);
      binaryRemButton = new JButton(autoIcon);
      binaryRemButton.setActionCommand("binaryToggle");
      binaryRemButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
      binaryRemButton.setBorderPainted(false);
      refreshRemButton = new JButton(Images.REFRESH24);
      refreshRemButton.setToolTipText(MessagesGui.getString("FtpPanel.refreshTooltip"));
      refreshRemButton.setActionCommand("refreshRem");
      refreshRemButton.setBorderPainted(false);
      viewRemButton = new JButton(Images.VIEW24);
      viewRemButton.setToolTipText(MessagesGui.getString("FtpPanel.viewTooltip"));
      viewRemButton.setActionCommand("viewRem");
      viewRemButton.setBorderPainted(false);
      JToolBar remBar = new JToolBar(JToolBar.VERTICAL);
      remBar.add(homeRemButton);
      remBar.add(chdirRemButton);
      remBar.add(mkdirRemButton);
      remBar.add(deleteRemButton);
      remBar.addSeparator();
      remBar.add(xferRemButton);
      remBar.addSeparator();
      remBar.add(binaryRemButton);
      remBar.add(renameRemButton);
      remBar.add(viewRemButton);
      remBar.add(refreshRemButton);
      remBar.setFloatable(false);

      // host and remote directory labels
      remDirText = new JTextField(15);
      remDirText.setEditable(false);
      remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
      // Empty until connectHost writes the connected host name into it.
      hostLabel = new JLabel("", SwingConstants.RIGHT);
      JPanel remHostPanel = new JPanel(new BorderLayout());
      remHostPanel.add(remDirText,                          BorderLayout.CENTER);
      remHostPanel.add(hostLabel,                           BorderLayout.EAST);
      remXferPanel.add(remHostPanel,                        BorderLayout.NORTH);
      remXferPanel.add(remXferTableScrollPane,              BorderLayout.CENTER);
      remXferPanel.add(remBar,                              BorderLayout.WEST);
      
      //create a split pane with the two scroll panes in it
      transferSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                                         locXferPanel, remXferPanel);  
      transferSplitPane.setOneTouchExpandable(true);
      transferSplitPane.setDividerSize(10);
      // Starts the divider at 45 percent of the screen width, for example 864 pixels on a
      // 1920-pixel-wide screen, until startupConfiguration moves it to the middle.
      transferSplitPane.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width*45/100);
      
      //create a global toolbar
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.setBorderPainted(false);
      addToolbarButtons(toolBar);
      
      // put toolBar and transfer split pane into SFtpPane
      sftpPanel = new JPanel(new BorderLayout());
      sftpPanel.add(toolBar,        BorderLayout.NORTH);
      sftpPanel.add(transferSplitPane,       BorderLayout.CENTER);
      
      // register interest in action events
      taskButton.addActionListener(this);
      connectButton.addActionListener(this);
      closeButton.addActionListener(this);
      ssh2KeygenButton.addActionListener(this);
      modeButton.addActionListener(this);
      helpButton.addActionListener(this);
      newBrowserButton.addActionListener(this);
      columnWidthButton.addActionListener(this);
      binaryLocButton.addActionListener(this);
      binaryRemButton.addActionListener(this);
      homeLocButton.addActionListener(this);
      chdirLocButton.addActionListener(this);
      mkdirLocButton.addActionListener(this);
      deleteLocButton.addActionListener(this);
      refreshLocButton.addActionListener(this);
      renameLocButton.addActionListener(this);
      xferLocButton.addActionListener(this);
      viewLocButton.addActionListener(this);
      homeRemButton.addActionListener(this);
      chdirRemButton.addActionListener(this);
      mkdirRemButton.addActionListener(this);
      deleteRemButton.addActionListener(this);
      refreshRemButton.addActionListener(this);
      renameRemButton.addActionListener(this);
      xferRemButton.addActionListener(this);
      viewRemButton.addActionListener(this);

      // mouse listeners for traversing directories
      locXferTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Only double clicks act. The first click of the pair has already set the table
            // selection that locXferDblClk reads.
            if (e.getClickCount() == 2) {
               locXferDblClk();
            }
         }
      });
      remXferTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Uses the same transferRunning check as actionPerformed, so neither mouse nor button
            // navigation of the remote pane runs while a transfer is in progress.
            if (e.getClickCount() == 2 && !transferRunning) {
               remXferDblClk();
            }
         }
      });
   }

   /**
    *  Method to return the panel for this instance
    */
   public JPanel getSFtpPane() {
      // Returns the static panel, which belongs to the most recently constructed instance.
      return sftpPanel;
   }

   /**
    * configuration for showing gui
    */
   public static void startupConfiguration() {
      // Deferred with invokeLater so that it runs after pending layout events: setDividerLocation
      // with a proportion has an effect only once the split pane has a size. It puts the divider
      // at half the width.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // set location of split bar
            transferSplitPane.setDividerLocation(0.50);
         }
      });
   }
   
   /**
    * add appropriate tool bar buttons based on program
    */
   public static void addToolbarButtons(JToolBar toolBar) {
      // Static and reads the static buttons, so it works only after a constructor has created
      // them. The constructor calls it for the panel's own toolbar.
      toolBar.add(connectButton);
      toolBar.add(closeButton);
      // The task button is added only when the running program's name equals the literal checked
      // here.
      if (Programs.getProgram().equals("JaSFtp")) {
         toolBar.add(taskButton);
      }
      
      toolBar.add(newBrowserButton);
      toolBar.add(columnWidthButton);
      toolBar.add(modeButton);
      toolBar.add(helpButton);
      toolBar.add(ssh2KeygenButton);
   }

   /**
    * display local directory
    */
   static void displayLocalDir(String locDir) {
      // Rebuilds the local table from scratch. It clears the rows, lists the directory, formats
      // one row per entry, then inserts a blank parent row at index 0. Any failure ends in the
      // catch, which shows the message and leaves the table already emptied; an example is a path
      // that is not a readable directory, where listFiles returns null.
      try {
         ImageIcon fileIcon = Images.FILE16;
         ImageIcon dirIcon = Images.DIR16;
         ImageIcon hiddenIcon = Images.HIDDEN16;
         ImageIcon upIcon = Images.GOUP16;
         
         // remove existing rows
         for (int i=locXferModel.getRowCount()-1; i>=0; i--) {
            locXferModel.removeRow(i);
         }

         // set new dir
         File f = new File(locDir);
        
         // get files for directory
         File[] fileList = f.listFiles();
         DateFormat df = DateFormat.getDateTimeInstance();
         // The fileList array in this method is separate from the static remote fileList and is
         // discarded on return. Each entry gets six cells in the order of locXferColumnNames. The
         // status bar count is the number of entries and excludes the parent row added later.
         Object[][] data = new Object[fileList.length][6];
         MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.locDirEqMsg")+locDir+MessagesGui.getString("FtpPanel.objEqMsg")+
                                          Integer.toString(fileList.length));
         for (int i = 0; i < fileList.length; i++) {
            // default variables
            data[i][0] = fileIcon;
            data[i][1] = fileList[i].getName();
            // Size is the length divided by 1000 with integer division, so 2500 bytes shows as 2KB
            // and anything under 1000 bytes as 0KB; directories have it blanked just below.
            data[i][2] = Long.toString(fileList[i].length()/1000)+"KB";
            data[i][3] = "file";
            
            // swap out for directory
            if (fileList[i].isDirectory()) {
               data[i][0] = dirIcon;
               data[i][3] = "dir";
               data[i][2] = "";
            }

            // final properties
            data[i][4] = df.format(new Date(fileList[i].lastModified()));
            
            // add permissions
            if (fileList[i].isDirectory()) {
               // The attributes text comes from four checks in order: d or -, then r or -, then w
               // or -, then h if hidden. A hidden, readable, writable file therefore reads -rwh.
               data[i][5] = "d";
            } else {
               data[i][5] = "-";
            }
            if (fileList[i].canRead()) {
               data[i][5] += "r";
            } else {
               data[i][5] += "-";
            }
            if (fileList[i].canWrite()) {
               data[i][5] += "w";
            } else {
               data[i][5] += "-";
            }
            
            // switch icon if hidden
            if (fileList[i].isHidden()) {
               data[i][5] += "h";
               // The hidden icon replaces the file or directory icon chosen above for any hidden
               // entry.
               data[i][0] = hiddenIcon;
            }
         }

         // load data into locXferTable
         locXferModel.setDataVector(data, locXferColumnNames);
         
         // insert row data for ..
         Object[] row = new Object[6];
         // The parent row carries only the up icon. locXferDblClk treats a double click on row 0
         // as a move to the parent, and the transfer and delete loops skip row 0.
         row[0] = upIcon;
         row[1] = "";
         row[2] = "";
         row[3] = "";
         row[4] = "";
         row[5] = "";
         // setDataVector above replaced the column set, and JTable rebuilds its columns from the
         // model at default widths. The stored widths are therefore applied again once the rows
         // are in place.
         locXferModel.insertRow(0, row);
         
         // sync up column widths one last time
         ColumnWidths.setColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames,
                                       Paths.SFTP_PANEL_SETTINGS_FILEPATH);

         // update current location directory
         locDirText.setText(locDir);
      } catch (Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * display remote directory 
    */
   static void displayRemoteDir(String remDir) {
      // Without a connection there is nothing to list, so the profile dialog opens and the table
      // is left as it was.
      if (sftpClient == null) {
         new SFtpProfiles(null);
         return;
      }
      try {
         ImageIcon fileIcon = Images.FILE16;
         ImageIcon dirIcon = Images.DIR16;
         ImageIcon hiddenIcon = Images.HIDDEN16;
         ImageIcon upIcon = Images.GOUP16;

         // remove existing rows
         for (int i=remXferModel.getRowCount()-1; i>=0; i--) {
            remXferModel.removeRow(i);
         }
         // load list of objects for remote directory
         fileList = SFtpUtilities.getRemoteDirList(sftpClient, new SftpFile(remDir, null));
         
         // an empty object indicates nothing in remote object
         if (fileList == null) {
            // The static fileList assigned above is what getFiles, remXferDblClk and
            // deleteRemoteObject index with row minus one, so it has to match the table row for
            // row. A null listing becomes an empty array, and the table then shows only the parent
            // row.
            fileList = new SftpFile[0];
         }
         DateFormat df = DateFormat.getDateTimeInstance();
         Object[][] data = new Object[fileList.length][6];
         MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.remDirEqMsg")+remDir+MessagesGui.getString("FtpPanel.objEqMsg")+
                                          Integer.toString(fileList.length));
         for (int i = 0; i < fileList.length; i++) {
            SftpFileAttributes fa = fileList[i].getAttributes();
            // The SFTP modified time is in seconds and Date takes milliseconds, hence the factor
            // 1000; 1,000,000 seconds becomes 1,000,000,000 ms.
            long modDate = (fa.getModifiedTime().longValue() * 1000);
            Date modified = new Date(modDate);
            data[i][1] = fileList[i].getFilename();
            // Size uses the same integer division by 1000 as the local table: 2500 bytes shows as
            // 2KB.
            data[i][2] = Long.toString(fa.getSize().longValue() / 1000)+"KB";
            data[i][3] = "unknown";
            // Each entry starts as type unknown with the hidden icon. The two checks below
            // override that for directories and regular files, so on this side the hidden icon
            // marks entries that are neither.
            data[i][0] = hiddenIcon;
            
            // swap out for local object types
            if (fileList[i].isDirectory()) {
               data[i][3] = "dir";
               data[i][0] = dirIcon;
               data[i][2] = "";
            }
            if (fileList[i].isFile()) {
               data[i][3] = "file";
               data[i][0] = fileIcon;
            }
            
            // final properties
            data[i][4] = df.format(modified);
            // Attributes come straight from the server's permission string instead of being built
            // from individual checks as on the local side.
            data[i][5] = fa.getPermissionsString();
         }
         // load data into remXferTable
         remXferModel.setDataVector(data, remXferColumnNames);
         
         // insert row data for ..
         Object[] row = new Object[6];
         row[0] = upIcon;
         row[1] = "";
         row[2] = "";
         row[3] = "";
         row[4] = "";
         row[5] = "";
         remXferModel.insertRow(0, row);
         
         // sync up column widths one last time
         ColumnWidths.setColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames,
                                       Paths.SFTP_PANEL_SETTINGS_FILEPATH);

         // update current location directory
         remDirText.setText(remDir);
      } catch(Exception e) {
         Log.debug(e);
         MainToolbar.statusLabel.setText(e.getMessage());
      }
   }


   /**
    * toggle binary transfer
    */
   void toggleBinary() {
      try {
         // The mode cycles one step per click: auto, then binary, then ascii, then back to auto.
         // Both buttons and the status bar follow each step.
         if (binaryLocButton.getIcon() == autoIcon) {
            binaryLocButton.setIcon(binaryIcon);
            binaryRemButton.setIcon(binaryIcon);
            MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.binModSetMsg"));
            
         } else if (binaryLocButton.getIcon() == binaryIcon) {
            binaryLocButton.setIcon(asciiIcon);
            binaryRemButton.setIcon(asciiIcon);
            MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.ascModSetMsg"));
         } else if (binaryLocButton.getIcon() == asciiIcon) {
            binaryLocButton.setIcon(autoIcon);
            binaryRemButton.setIcon(autoIcon);
            MainToolbar.statusLabel.setText("Automatic binary/acii mode");
         }
      } catch (Exception e) {
         Log.debug(e);
      }
   }

   /**
    * External events
    */
   public void actionPerformed(ActionEvent ae) {
      try {
         String cmd = ae.getActionCommand();

         // While a transfer runs, every command ending in Rem is dropped, which covers all remote
         // toolbar buttons including putRem, and putLoc is dropped too. For example chdirRem is
         // ignored but chdirLoc still runs.
         if (transferRunning && (cmd.endsWith("Rem") || cmd.equals("putLoc"))) {
            return;
         }
         if (cmd.equals("connect")) {
            new SFtpProfiles(mainFrame);
         } else if (cmd.equals("closeConnection")) {
            // Acts only when connected. Setting sftpClient to null after the disconnect is what
            // makes the other remote actions treat the panel as disconnected.
            if (sftpClient != null) {
               Log.log(Log.out,MessagesGui.getString("SFtpPanel.disconnectMsg")+SFtpProfiles.profile);
               sshClient.disconnect();
               MainToolbar.statusLabel.setText(MessagesGui.getString("SFtpPanel.disconnect2Msg"));
               sftpClient = null;
            }
         } else if (cmd.equals("sftpTaskButton")) {
            // open an sFtp tab
            SFtp sftpTask = new SFtp(mainFrame, "");
   
            // update auxiliary sFtp tab specific data
            sftpTask.getRemoteDirText().setText(remDirText.getText());
            // The new task tab starts with the panel's current remote and local directories copied
            // into its fields.
            sftpTask.getLocalDirText().setText(locDirText.getText());
         } else if (cmd.equals("help")) {
            new HelpFile(MessagesGui.getString("Automize.sftpBrowser"));
         } else if (cmd.equals("newBrowser")) {
            // open command line for new sftp browser
            String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.SFtpBrowser","");
            File workingDir = new File(Paths.MAIN_FOLDER);
            // The new browser runs as a separate process, started from the command line
            // EngineLauncher builds, with the main folder as its working directory.
            Runtime.getRuntime().exec(command, null, workingDir);
         } else if (cmd.equals("columnWidth")) {
            // save column widths
            ColumnWidths.saveColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames,
                                          Paths.SFTP_PANEL_SETTINGS_FILEPATH, propFileHeader, false);
            // Each table's widths are saved under its own name in the same settings file.
            ColumnWidths.saveColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames,
                                          Paths.SFTP_PANEL_SETTINGS_FILEPATH, propFileHeader, true);
         } else if (cmd.equals("binaryToggle")) {
            toggleBinary();
         } else if (cmd.equals("mode")) {
            new AsciiBinary();
         } else if (cmd.equals("homeLoc")) {
            // The local home is always the user's home directory, not the directory saved in the
            // profile.
            displayLocalDir(System.getProperty("user.home"));
         } else if (cmd.equals("chdirLoc")) {
            loadLocalDir();
         } else if (cmd.equals("mkdirLoc")) {
            makeLocalDir();
         } else if (cmd.equals("deleteLoc")) {
            deleteLocalObject();
         } else if (cmd.equals("renameLoc")) {
            renameLocalObject();
         } else if (cmd.equals("refreshLoc")) {
            refreshLocalDir();
         } else if (cmd.equals("putLoc")) {
            // putLoc uploads; clearing the abort flag before scheduling stops a leftover true from
            // cancelling the new run at its first row.
            abortTransfer = false;
            put();
         } else if (cmd.equals("viewLoc")) {
            viewLoc();
         } else if (cmd.equals("homeRem")) {
            // Moves the client back to the login directory recorded by connectHost.
            // displayRemoteDir then lists it, or opens the profile dialog when not connected.
            if (sftpClient != null) {
               sftpClient.cd(remHomeDir);
            }
            displayRemoteDir(remHomeDir);
         } else if (cmd.equals("chdirRem")) {
            loadRemoteDir();
         } else if (cmd.equals("mkdirRem")) {
            makeRemoteDir();
         } else if (cmd.equals("deleteRem")) {
            deleteRemoteObject();
         } else if (cmd.equals("renameRem")) {
            renameRemoteObject();
         } else if (cmd.equals("refreshRem")) {
            refreshRemoteDir();
         } else if (cmd.equals("putRem")) {
            // putRem, sent by the remote pane's arrow, downloads through get().
            abortTransfer = false;
            get();
         } else if (cmd.equals("viewRem")) {
            viewRem();
         } else if (cmd.equals(MessagesGui.getString("Automize.ssh2Keygen"))) {
            // open command line for Keygen Dialog
            String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.maverick.KeyGen","");
            // The key generator, like the new browser, runs as a separate process with the main
            // folder as its working directory.
            File workingDir = new File(Paths.MAIN_FOLDER);
            Runtime.getRuntime().exec(command, null, workingDir);
         } else {
            // Reached only for an action command that none of the branches above matches.
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"),
                                                MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
         }
      } catch (Exception e) {
         // Any exception from a command, such as a failed cd or a process that cannot start, is
         // shown in an error dialog and logged.
         JOptionPane.showMessageDialog(null, e.toString(),
                                             MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
         Log.debug(e);
      }
   }

   /**
    * authenticate and receive session information
    */
   public static void connectHost(String profile) {
      try {
         // initialize Mav libs if no registered license yet
         if (!SFtpUtilities.registeredLicense) {
            // Library initialisation runs only while the registered flag reads false.
            SFtpUtilities.initMav();
         }
         
         // get directory information 
         Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
         // Saved directories are keyed by profile name plus a suffix, so a profile named work
         // reads work_locDir and work_remDir. A missing key yields null, and the trim calls
         // further down then throw into the catch, which reports the message.
         String locDir = props.getProperty(profile+"_locDir");
         String remDir = props.getProperty(profile+"_remDir");
         
         // get connection information
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         SSH2Connect c = new SSH2Connect();
         sshClient = c.connect(profile, null);
         
         // handle connection failure
         if (sshClient == null) {
            // A null client from connect means the connection failed. The status bar says so, the
            // cursor is restored, and no other state changes.
            MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.faiConnMsg"));
            c = null;
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }
         
         // update host display
         hostLabel.setText(c.getHost());
         
         // open sftp session channel
         SshSession sshSession = sshClient.openSessionChannel();
         // The SftpClient is built on the SSH client. The session channel opened just above is
         // handled separately: its sftp subsystem is started and it is wrapped in sftpChannel,
         // which putFiles passes to newRemFile and SFtpPutDirTree.
         sftpClient = new SftpClient(sshClient);
         if (sshSession instanceof Ssh2Session) {
            ((Ssh2Session)sshSession).startSubsystem("sftp");
         } else {
            // no subsystem support, run the sftp server command directly
            sshSession.executeCommand("/usr/sbin/sftp-SERVER");
         }
         sftpChannel = new SftpSubsystemChannel(sshSession);
         sftpChannel.initialize();
         // The login directory is recorded before any cd, so the Home button returns here and not
         // to the saved directory.
         remHomeDir = sftpClient.pwd();
         c = null;
         
         // change to previously saved directories
         if (! remDir.trim().equals("")) {
            // An empty saved remote directory leaves the client in its login directory.
            sftpClient.cd(remDir);
         }
         remDirText.setText(sftpClient.pwd());
         // An empty saved local directory falls back to the user's home directory.
         if (locDir.trim().equals("")) {
            locDir = System.getProperty("user.home");
            locDirText.setText(locDir);
         } else {
            locDirText.setText(locDir);
         }
         // The cursor is reset before listing, and both display methods catch their own errors, so
         // a failed listing does not undo the connection.
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         
         // at this point, we are ready to do some SftpOperations on the GUI side
         displayLocalDir(locDir);
         // The remote table is listed from the client's working directory as the server reports
         // it, which may be written differently from the saved text.
         displayRemoteDir(sftpClient.pwd());
      } catch (Exception e) {
         // Any failure during connecting restores the cursor and reports the message. sftpClient
         // is set before several of the later steps, so it can be non-null even when setup stops
         // part way.
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.log(Log.out,e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * download files 
    */
   public static boolean getFiles() {
      // Runs two passes over the selected rows: the first adds up files and bytes, using tree
      // listings for directories, and the second copies each row. It returns true when the copy
      // loop finishes and false when not connected, when nothing is selected, on abort, or when an
      // exception is caught.
      try {
         // make sure we are connected
         if (sftpClient == null) {
            new SFtpProfiles(null);
            return false;
         }
         
         // abort flag for transfers
         abortTransfer = false;
         
         // directories where files will be downloaded to/from
         String locDir = locDirText.getText();
         // Both directories are read once from the text fields, so every path joined later uses
         // the directories shown when the download started.
         String remDir = remDirText.getText();
         
         int files=0;
         long size=0;
         
         // get list of selected rows, if zero selected, advise of rows to download
         int[] rows = remXferTable.getSelectedRows();
         // A selection holding only the parent row passes this check but then copies nothing,
         // because row 0 is skipped in both passes.
         if (rows.length == 0) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return false;
         }
         
         // get accumulated transfer info
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         
         // start dialog for combined count size stats->
         TP = new SftpTransferProgress(files, size, false);
         // This first dialog is created with zero totals and a false flag and only shows a message
         // during counting; it is disposed before copying starts.
         TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));
         
         // accumulated file transfer stats
         for (int i=0; i<rows.length; i++) {
            // skip the parent directory row
            if (rows[i] != 0) {
               // Row r of the table maps to fileList[r-1] because row 0 is the parent row; with
               // rows 1 and 3 selected, entries 0 and 2 are used.
               String file = remXferModel.getValueAt(rows[i], 1).toString();
               // Names that are empty, dot, or dot-dot, or that contain a slash or the local
               // separator, are skipped, so each joined local path names one entry directly inside
               // locDir. For example ../x is skipped because it contains a slash.
               if (! isPlainFileName(file)) {
                  continue;
               }
               // destination and source directories
               String localPath = locDir+File.separator+file;
               // Remote paths are always joined with a slash and local paths with the platform
               // separator.
               String remotePath = remDir+"/"+file;
               // file download, increment relevant counters
               if (fileList[rows[i]-1].isFile()) {
                  files++;
                  // A plain file adds its own size. Any other entry is counted through a remote
                  // tree listing that reports file and byte totals.
                  size += fileList[rows[i]-1].getAttributes().getSize().longValue();
               } else {
                  // get total for dir tree
                  SFtpListRemDirTree flrdt = new SFtpListRemDirTree(sftpClient, localPath, remotePath, "", "", true, false, listStyle);
                  files += flrdt.files;
                  size += flrdt.size;
               }
            }
         }
         
         // close the counting dialog
         TP.dispose();
         TP = null;
         
         // start dialog for combined count size stats->
         // the purpose is to allow user 
         // to abort transfers until operation complete
         TP = new SftpTransferProgress(files, size, true);
          
         // actual download loop
         for (int i=0; i<rows.length; i++) {
            
            // is transfer to be aborted?
            if (abortTransfer) {
               // don't abort them all next time around
               abortTransfer = false;
               
               // refresh local dir and dispose transfer progress dialog
               refreshLocalDir();
               // On abort the local table is relisted to show what was copied so far, then the
               // dialog closes. This loop tests the flag only before it starts each selected row.
               TP.dispose();
               TP = null;
               return false;
            }
            // skip the parent directory row
            if (rows[i] != 0) {
               String file = remXferModel.getValueAt(rows[i], 1).toString();
               if (! isPlainFileName(file)) {
                  // In the copy pass a skipped name is logged with its remote path, not dropped
                  // silently.
                  Log.log(Log.out,remDir+"/"+file);
                  continue;
               }
               // destination and source directories
               String localPath = locDir+File.separator+file;
               String remotePath = remDir+"/"+file;
               // file download
               if (fileList[rows[i]-1].isFile()) {
                  // Seconds from the server become milliseconds for Date, the same conversion as
                  // in displayRemoteDir.
                  long modDate = (fileList[rows[i]-1].getAttributes().getModifiedTime().longValue() * 1000);
                  Date modified = new Date(modDate);
                  // skip if a newer local file already exists
                  if (! SFtpUtilities.newLocFile(modified, localPath, 0, null)) {
                     // When newLocFile returns false, this file is skipped with a log line and the
                     // loop moves on to the next row.
                     Log.log(Log.out,localPath+MessagesGui.getString("FtpPanel.newFilExiMsg"));
                  } else {
                     // set user selected transfer
                     if (binaryLocButton.getIcon() == autoIcon) {
                         // In auto mode getAutoTransferMode chooses the mode from the file name.
                         // Otherwise the icon decides: the binary branch passes 1 and the ascii
                         // branch passes 2. The mode is set on the shared client before each file
                         // because an earlier file may have changed it.
                         sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(file));
                     } else if (binaryLocButton.getIcon() == binaryIcon) {
                        sftpClient.setTransferMode(1);
                     } else if (binaryLocButton.getIcon() == asciiIcon){
                        sftpClient.setTransferMode(2);
                     }
                     // Each single-file download receives the second, abortable progress dialog.
                     new SFtpUtilities().getFile(sftpClient, localPath, remotePath, null, TP);
                  }
               } else {
                  // recursive directory download
                  SFtpGetDirTree sgdt = new SFtpGetDirTree(sftpClient, localPath, remotePath);
                  // Directory trees get the FtpTask mode constants, chosen from the same icon,
                  // instead of the numbers used for single files.
                  if (binaryLocButton.getIcon() == autoIcon) {
                     sgdt.setTransferMode(FtpTask.AUTO_MODE);
                  } else if (binaryLocButton.getIcon() == binaryIcon) {
                     sgdt.setTransferMode(FtpTask.BINARY);
                  } else if (binaryLocButton.getIcon() == asciiIcon){
                     sgdt.setTransferMode(FtpTask.ASCII);
                  }
                  // The tree walker runs within this iteration, and this loop looks at
                  // abortTransfer again only when the next selected row begins.
                  sgdt.setTaskStopper(null);
                  sgdt.startFileWalker();
               }
            }
         }
         
         // dispose of transfer progress window
         TP.dispose();
         TP = null;
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

         // reflect local and remote transfers on GUI
         refreshLocalDir();
      } catch (Exception e) {
         // Any exception closes whichever dialog is open, shows the error and returns false. This
         // method does not remove files copied before the failure.
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         if (TP != null) {
            TP.dispose();
            TP = null;
         }
         JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
         Log.debug(e);
         return false;
      }
      return true;
   }

   /**
    * upload files 
    */
   public static boolean putFiles() {
      // Mirror of getFiles for uploads. It reads the local table's selection, decides file or
      // directory from the local file system instead of from fileList, and relists the remote
      // table at the end.
      try {
         // make sure we are connected
         if (sftpClient == null) {
            new SFtpProfiles(null);
            return false;
         }
         
         // abort flag for transfers
         abortTransfer = false;
         
         // directories where files will be uploaded to/from
         String locDir = locDirText.getText();
         // As in getFiles, both directories are read once so all joins use the paths shown when
         // the upload started.
         String remDir = remDirText.getText();
         
         int files=0;
         long size=0;
         
         // get list of selected rows, if zero selected, advise of rows to upload
         int[] rows = locXferTable.getSelectedRows();
         if (rows.length == 0) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return false;
         }
         
         // get accumulated transfer info
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     
         // start dialog for combined count size stats->
         TP = new SftpTransferProgress(files, size, false);
         TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));
        
         // accumulate file transfer stats
         for (int i=0; i<rows.length; i++) {
            // skip the parent directory row
            if (rows[i] != 0) {
               String file = locXferModel.getValueAt(rows[i], 1).toString();
               // destination and source directories
               String localPath = locDir+File.separator+file;
               String remotePath = remDir+"/"+file;
               // file upload, increment relevant counters
               File f = new File(localPath);
               // A selected path that is not a regular file, such as a directory, is counted
               // through a local tree listing of files and bytes.
               if (f.isFile()) {
                  files++;
                  // Local sizes add raw byte counts, the same unit as the remote sizes added in
                  // getFiles.
                  size += f.length();
               } else {
                  // get total for dir tree
                  FtpListLocDirTree flldt = new FtpListLocDirTree(localPath, remotePath, "", "", true, false);
                  files += flldt.files;
                  size += flldt.size;
               }
            }
         }
         // close the counting dialog
         TP.dispose();
         TP = null;
        
         // start dialog for combined count size stats->
         // the purpose is to allow user 
         // to abort transfers until operation complete
         TP = new SftpTransferProgress(files, size, true);
         
         // actual upload loop
         for (int i=0; i<rows.length; i++) {
            // is transfer to be aborted?
            if (abortTransfer) {
               // don't abort them all next time around
               abortTransfer = false;
               
               // refresh remote dir and dispose transfer progress dialog
               refreshRemoteDir();
               // On abort the remote table is relisted to show what was uploaded so far before the
               // dialog closes.
               TP.dispose();
               TP = null;
               return false;
            }
            // skip the parent directory row
            if (rows[i] != 0) {
               // destination and source directories
               String file = locXferModel.getValueAt(rows[i], 1).toString();
               String localPath = locDir+File.separator+file;
               String remotePath = remDir+"/"+file;
               // file upload
               File f = new File(localPath);
               if (f.isFile()) {
                  // skip if a newer remote file already exists
                  if (! SFtpUtilities.newRemFile(sftpChannel, new Date(f.lastModified()), remotePath, 0, null)) {
                     Log.log(Log.out,remotePath+MessagesGui.getString("FtpPanel.newFilExiMsg"));
                  } else {
                     // set user selected transfer     
                     if (binaryLocButton.getIcon() == autoIcon) {
                        // Uses the same icon-to-mode mapping as the download loop: auto by file
                        // name, 1 for binary, 2 for ascii.
                        sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(file));
                     } else if (binaryLocButton.getIcon() == binaryIcon) {
                        sftpClient.setTransferMode(1);
                     } else if (binaryLocButton.getIcon() == asciiIcon){
                        sftpClient.setTransferMode(2);
                     }
                     new SFtpUtilities().putFile(sftpClient, localPath, remotePath, null, TP);
                  }
               } else {
                  // recursive upload of dir tree
                  SFtpPutDirTree spdt = new SFtpPutDirTree(sftpClient, sftpChannel, localPath, remotePath);
                  // The tree upload gets both the client and sftpChannel, like the single-file
                  // path, which uses sftpChannel for its newer-file check.
                  if (binaryLocButton.getIcon() == autoIcon) {
                     spdt.setTransferMode(FtpTask.AUTO_MODE);
                  } else if (binaryLocButton.getIcon() == binaryIcon) {
                     spdt.setTransferMode(FtpTask.BINARY);
                  } else if (binaryLocButton.getIcon() == asciiIcon){
                     spdt.setTransferMode(FtpTask.ASCII);
                  }
                  spdt.setTaskStopper(null);
                  spdt.startFileWalker();
               }
            }
         }
         
         // dispose of transfer progress window
         TP.dispose();
         TP = null;
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         
         // reflect local and remote transfers on GUI
         refreshRemoteDir();
      } catch (Exception e) {
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         // As in getFiles, the catch closes whichever dialog is open before reporting the error.
         if (TP != null) {
            TP.dispose();
            TP = null;
         }
         JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
         Log.debug(e);
         return false;
      }
      return true;
   }

   /**
    * schedule download 
    */
   public static boolean get() {
      // Each call creates a new Timer and schedules the task with no delay, so the transfer runs
      // on the Timer's thread and the event thread returns at once. transferRunning is set before
      // scheduling, so the guards in actionPerformed and the remote mouse listener are active
      // before the task starts.
      try {
         Timer timer = new Timer();
         SftpGetFiles Task = new SftpGetFiles();
         transferRunning = true;
         timer.schedule(Task, 0);
      } catch (Exception e) {
         Log.debug(e);
         return false;
      }
      return true;
   }

   /**
    * schedule upload
    */
   public static boolean put() {
      // Same scheduling as get(): a new Timer, zero delay, and transferRunning set before the task
      // can start.
      try {
         Timer timer = new Timer();
         SftpPutFiles Task = new SftpPutFiles();
         transferRunning = true;
         timer.schedule(Task, 0);
         
      } catch (Exception e) {
         Log.debug(e);
         return false;
      }
      return true;
   }
   
   /**
    * Method to initialize transferPane's table model data
    */
   static void initializeTransferPanelData() {
      try {
         // Each model gets one placeholder row with a long name and sample values. The constructor
         // calls ColumnWidths.setColumnWidths while the row is present and removes it right after.
         // If this method fails, the models stay null.
         Object[][] locXferSeedData = new Object[1][locXferColumnNames.length];
         locXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
         locXferSeedData[0][1] = new String("Really Really Really long name");
         locXferSeedData[0][2] = new String("256 Kb");
         locXferSeedData[0][3] = new String("File");
         locXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
         locXferSeedData[0][5] = new String("drwh");
         locXferModel = new SimpleTableModel(locXferSeedData, locXferColumnNames);
         
         Object[][] remXferSeedData = new Object[1][remXferColumnNames.length];
         remXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
         remXferSeedData[0][1] = new String("Really Really Really long name");
         remXferSeedData[0][2] = new String("Test");
         remXferSeedData[0][3] = new String("test");
         remXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
         remXferSeedData[0][5] = new String("drwxrwxrwx");
         remXferModel = new SimpleTableModel(remXferSeedData, remXferColumnNames);
           
      } catch (Exception e) {
         Log.debug(e);
      }
   }

   /**
    * load local directory 
    */
   static void loadLocalDir() {
      try {
         JFileChooser chooser = new JFileChooser();
         // Only directories can be picked; cancelling the chooser leaves the current directory
         // unchanged.
         chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         
         // files where to load local data from
         int returnVal = chooser.showOpenDialog(null);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            String dir = chooser.getSelectedFile().getPath();
            
            // reflect on GUI
            locDirText.setText(dir);
            displayLocalDir(dir);
         }
      } catch(Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * refresh local directory 
    */
   static void refreshLocalDir() {
      try {
         // Relists whatever directory locDirText shows, under a wait cursor. The transfer and
         // navigation code call it to bring the table up to date.
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         displayLocalDir(locDirText.getText());
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      } catch(Exception e) {
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * load remote directory 
    */
   static void loadRemoteDir() {
      try {
         if (sftpClient != null) {
            JTextField tf = new JTextField(25);
            // The typed path is passed unchanged to cd, and the table then shows the server's
            // resulting pwd, not the typed text. Cancelling the prompt returns null and changes
            // nothing.
            String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryPath"));
            if (dirName == null) {
               return;
            }

            // Files where to load remote data from
            sftpClient.cd(dirName);
            displayRemoteDir(sftpClient.pwd());
         } else {
            // not connected, open profiles
            new SFtpProfiles(null);
         }
      } catch(Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * refresh remote directory 
    */
   static void refreshRemoteDir() {
      try {
         if (sftpClient != null) {
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Relists the path in remDirText, not the client's pwd. The two normally agree because
            // navigation sets the text from pwd.
            displayRemoteDir(remDirText.getText());
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         } else {
            // not connected, open profiles
            new SFtpProfiles(null);
         }
      } catch(Exception e) {
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * dispatcher for local table double click
    */
   static void locXferDblClk() {
      try {
         // default to parent directory
         int sel = locXferTable.getSelectedRow();
         String dir = locDirText.getText();
         if (sel == 0) {
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            File f = new File(dir);
            // At a filesystem root getParentFile is null and the click does nothing; for
            // /data/logs the parent is /data.
            if (f.getParentFile() != null) {
               String parent = f.getParentFile().getPath();
               
               // reflect on GUI
               locDirText.setText(parent);
               displayLocalDir(parent);
            }
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }
         
         // doubleClick on directory default to CD
         String file = locXferModel.getValueAt(sel, 1).toString();
         String filePath = dir + File.separator + file;
         File f = new File(filePath);
         // Double clicks on files are ignored; only directories are entered.
         if (f.isDirectory()) {
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // reflect on GUI
            locDirText.setText(filePath);
            displayLocalDir(filePath);
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      } catch (Exception e) {
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * dispatcher for remote table double click
    */
   static void remXferDblClk() {
      try {
         // make sure we're connected
         if (sftpClient == null) {
            // Unlike the local side, remote navigation needs a connection, so it opens the profile
            // dialog instead.
            new SFtpProfiles(null);
            return;
         }
         
         // default to parent directory
         int sel = remXferTable.getSelectedRow();
         String dir = remDirText.getText();
         if (sel == 0) {
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The parent is everything before the last slash, so /srv/data/logs becomes /srv/data.
            // After the cd the listing uses pwd, so the text shows the server's form of the path.
            String parent = dir.substring(0, dir.lastIndexOf("/"));
            
            // reflect on GUI
            sftpClient.cd(parent);
            displayRemoteDir(sftpClient.pwd());
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }
         
         // doubleClick on directory default to CD
         if (fileList[sel-1].isDirectory()) {
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Row sel maps to fileList[sel-1] because of the parent row. Only directory entries
            // are entered; other rows are ignored.
            String filePath = dir + "/" + fileList[sel-1].getFilename();
            
            // reflect on GUI
            sftpClient.cd(filePath);
            displayRemoteDir(sftpClient.pwd());
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      } catch (Exception e) {
         transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * make directory in local datastore 
    */
   static void makeLocalDir() {
      try {
         JTextField tf = new JTextField(25);
         String parent = locDirText.getText();
         String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
         if (dirName == null) {
            return;
         }
         // The directory is created directly under the shown directory. mkdir returns false if the
         // name already exists or cannot be created, and that false shows the permission message.
         String child = parent + File.separator + dirName;
         File f = new File(child);
         if (f.mkdir()) {
            
            // reflect on GUI
            displayLocalDir(parent);
         } else {
            MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.chkPerMsg"));
         }
      } catch(Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * make directory in remote datastore 
    */
   static void makeRemoteDir() {
      try {
         // make sure we are connected
         if (sftpClient == null) {
            new SFtpProfiles(null);
            return;
         }

         JTextField tf = new JTextField(25);
         // The client's pwd is compared with the shown path. If they differ, the text is corrected
         // and the method returns without creating anything, so the user repeats the action in the
         // directory now shown.
         String parent = sftpClient.pwd();

         // keep text box in synch with ftp client
         if (!parent.equals(remDirText.getText())) {
            remDirText.setText(parent);
            return;
         }
         String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
         if (dirName == null) {
            return;
         }
         String child = parent + "/" + dirName;
         
         // reflect on GUI
         sftpClient.mkdir(child);
         // The table is relisted from parent, the directory the new entry was created in.
         displayRemoteDir(parent);
      } catch(Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * delete object in local datastore
    */
   static void deleteLocalObject() {
      try {
         String dir = locDirText.getText();
         // get list of selected rows, if zero selected, advise to select rows
         int[] rows = locXferTable.getSelectedRows();
         if (rows.length == 0) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         
         // confirm delete operation
         int del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"),
                                                      MessagesGui.getString("EmailNotify.confirmDelete"),JOptionPane.YES_NO_OPTION);
         // abort if user does not confirm
         if (del != JOptionPane.YES_OPTION) {
            return;
         }
         
         // delete loop, reverse order
         for (int i=rows.length-1; i>=0; i--) {
            
            // skip the parent directory row
            if (rows[i] != 0) {
               // Rows are handled from the highest index down because each successful delete
               // relists the table. Lower rows keep their numbers as long as the listing order
               // does not change, so the saved indices still name the intended entries.
               String file = locXferModel.getValueAt(rows[i], 1).toString();
               String filePath = dir+"/"+file;
               // make sure that directory is empty, delete directory ONLY if empty
               File f = new File(filePath);
               // remove file
               if (f.isFile()) {
                  if (! f.delete()) {
                     MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
                  } else {
                     //reflect local dir on GUI
                     displayLocalDir(dir);
                  }
               } else {
                  // delete directory only if empty
                  File[] list = f.listFiles();
                  // Only empty directories are deleted; a non-empty one sets a status message and
                  // the loop continues. A path that is neither a file nor a listable directory
                  // makes listFiles return null, and the catch then ends the whole loop.
                  if (list.length == 0) {
                     if (! f.delete()) {
                        MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelDirMsg"));
                     } else {
                        //reflect local dir on GUI
                        displayLocalDir(dir);
                     }
                  } else {
                     MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmpMsg"));
                  }
               }
            }
         }
      } catch (Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * delete object in remote datastore
    */
   static void deleteRemoteObject() {
      try {
         // make sure we are connected
         if (sftpClient == null) {
            new SFtpProfiles(null);
            return;
         }

         // keep text box in synch with ftp client
         String dir = sftpClient.pwd();
         // Same pwd check as makeRemoteDir: on a mismatch it only corrects the text and returns.
         if (!dir.equals(remDirText.getText())) {
            remDirText.setText(dir);
            return;
         }
         
         // get list of selected rows
         int[] rows = remXferTable.getSelectedRows();
         if (rows.length == 0) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         
         // confirm delete operation
         int del = JOptionPane.showConfirmDialog(null,MessagesGui.getString("EmailNotify.confirmDelete"),
                                                      MessagesGui.getString("EmailNotify.confirmDelete"),JOptionPane.YES_NO_OPTION);
         // abort if user does not confirm
         if (del != JOptionPane.YES_OPTION) {
            return;
         }
         
         // delete loop, reverse order
         for(int i=rows.length-1; i >= 0; i--) {
            // skip the parent directory row
            if (rows[i] != 0) {
               // Row rows[i] maps to fileList[rows[i]-1], and each relisting replaces fileList.
               // Going in descending order keeps lower rows pointing at the same entries as long
               // as the order is unchanged.
               String name = fileList[rows[i]-1].getFilename();
               if (fileList[rows[i]-1].isDirectory()) {
                  // Files and directories are both removed with rm; only the status message on
                  // failure differs. A failure does not stop the remaining deletions.
                  try {
                     sftpClient.rm(dir+"/"+name);
                     displayRemoteDir(sftpClient.pwd());
                  } catch (Exception e) {
                     // directory could not be removed
                     MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmp2Msg"));
                  }
               } else {
                  try {
                     sftpClient.rm(dir+"/"+name);
                     displayRemoteDir(sftpClient.pwd());
                  } catch (Exception e) {
                     // permission to delete denied this file
                     MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.permMsg"));
                  }
               }
            }
         }
      } catch(Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * rename object in local datastore
    */
   static void renameLocalObject() {
      try {
         int sel = locXferTable.getSelectedRow();
         // A result below 1 means nothing is selected (-1) or the parent row is selected (0);
         // neither can be renamed.
         if (sel < 1) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         
         // old and new object names
         String dir = locDirText.getText();
         JTextField tf = new JTextField(25);
         String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
         if (name == null) {
            return;
         }
         String oldName = locXferModel.getValueAt(sel, 1).toString();
         
         // rename based on files' paths
         File oldPath = new File(dir + File.separator + oldName);
         File newPath = new File(dir + File.separator + name);
         // Both names are joined under the shown directory, so the rename stays inside it. The
         // table is relisted afterwards whether or not renameTo succeeded.
         oldPath.renameTo(newPath);
         
         // reflect results on GUI
         displayLocalDir(dir);
      } catch (Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * rename object in remote datastore 
    */
   static void renameRemoteObject() {
      try {
         // make sure we are connected
         if (sftpClient == null) {
            new SFtpProfiles(null);
            return;
         }

         // re-prompt if row 0 is selected
         int sel = remXferTable.getSelectedRow();
         // As on the local side, -1 (no selection) and 0 (the parent row) are both refused.
         if (sel < 1) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         
         // ftp client prompts
         String dir = sftpClient.pwd();
         JTextField tf = new JTextField(25);
         String newName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
         if (newName == null) {
            return;
         }
         // Old and new names are bare names, so the rename takes place in the client's working
         // directory, which is also the directory relisted afterwards.
         String oldName = remXferModel.getValueAt(sel, 1).toString();
         
         // rename based on old and new names
         sftpClient.rename(oldName, newName);
         
         // reflect results on GUI
         displayRemoteDir(dir);
      } catch (Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * view object in local datastore
    */
   static void viewLoc() {
      try {
         // re-prompt if row 0 is selected
         int sel = locXferTable.getSelectedRow();
         if (sel < 1) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         String dir = locDirText.getText();
         String file = locXferModel.getValueAt(sel, 1).toString();
         String filePath = dir + File.separator + file;
         // Joins with the platform separator and passes the directory so that displayFile can use
         // it as the working directory of an open command.
         displayFile(filePath, file, dir);
      } catch (Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * view object in remote datastore
    */
   static void viewRem() {
      try {
         // make sure we are connected
         if (sftpClient == null) {
            new SFtpProfiles(null);
            return;
         }
         
         // re-prompt if row 0 is selected
         int sel = remXferTable.getSelectedRow();
         if (sel < 1) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         String dir = sftpClient.pwd();
         String file = remXferModel.getValueAt(sel, 1).toString();
         // The name check runs before any path is joined, so the temporary copy lands directly
         // inside the temp folder.
         if (! isPlainFileName(file)) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.viewMsg"));
            return;
         }
         String remotePath = dir + "/" + file;
         
         // download to load file locally
         String localDir = System.getProperty("user.home") + File.separator + "temp";
         File dirFile = new File(localDir);
         // The temp folder under the user's home is created if missing; mkdir's false result when
         // it already exists is ignored.
         dirFile.mkdir();
         String localPath = localDir + File.separator + file;
         
         // make sure this is a file
         SftpFile sftpFile = getFtpFile(dir,file);
         // getFtpFile lists the directory again to fetch the entry's attributes, and only regular
         // files are downloaded for viewing. If no entry matches, the null result makes isFile
         // throw and the catch shows the message.
         if (! sftpFile.isFile()) {
            JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.viewMsg"));
            return;
         }
         
         // download with user message, avoid confusion
         MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.downWaitMsg"));
         StringBuffer message = new StringBuffer();
    
         
         // file download, automatic transfer mode
         sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(file));
         // The copy uses the mode chosen by getAutoTransferMode from the file name, whatever the
         // mode buttons show.
         new SFtpUtilities().getFile(sftpClient, localPath, remotePath, null, TP);
         
         // reflect message, then show file
         MainToolbar.statusLabel.setText(message.toString());
         // The downloaded copy is opened through displayFile, with the temp folder as its
         // directory.
         displayFile(localPath, file, localDir);
      } catch (Exception e) {
         MainToolbar.statusLabel.setText(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * a single path element that names an entry within its directory
    */
   private static boolean isPlainFileName(String name) {
      // Returns true only for a non-empty single name. Dot, dot-dot, and anything containing a
      // slash or the platform separator fail, so a.txt passes while dir/a.txt and .. do not.
      return name.length() > 0 && ! name.equals(".") && ! name.equals("..")
             && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
   }

   /**
    * look up the SftpFile with the given name in a remote directory
    */
   public static SftpFile getFtpFile(String dir, String filename) {
      try {
         // Lists the whole directory and returns the first entry whose name matches exactly. A
         // missing entry gives null, and so does a listing error, which is also logged.
         SftpFile[] dirContent = sftpClient.ls(dir);
         for (int i=0; i<dirContent.length; i++) {
            if (dirContent[i].getFilename().equals(filename)) {
               return dirContent[i];
            }
         }
         // no matching file found
         return null;
      } catch (Exception e) {
         Log.debug(e);
         String error = e.getLocalizedMessage();
         Log.log(Log.out,error);
         return null;
      }
   }

   /**
    * display file in local datastore 
    */
   static void displayFile(String filepath, String filename, String dir) {
      try {
         File f = new File(filepath);
         // Names containing a dot, and paths that are not regular files, go to the operating
         // system. On Windows that is ShellExecute.exe from user.dir with -FileName; on macOS it
         // is open run inside dir with the bare name; other systems do nothing in this branch.
         // Files without a dot, such as README, open in LogViewer instead.
         if (filename.indexOf(".") != -1 || ! f.isFile()) {
            if (os.startsWith("win")) {
               // open using ShellExecute 
               String executable = System.getProperty("user.dir")+File.separator+"ShellExecute.exe";
               String[] commandline = {executable, "-FileName", filepath};
               Runtime.getRuntime().exec(commandline);
            }
            if (os.startsWith("mac")) {
               // open using default mac 
               String[] command = {"open", filename};
               File workingDir = new File(dir);
               Runtime.getRuntime().exec(command, null, workingDir);
            }
         } else {
            // if this file had no extension, then edit it using the text editor
            LogViewer ledit = new LogViewer(new File(filepath), filepath, true, true, true, true, false);
         }
      } catch (Exception e) {
         Log.debug(e);
         String error = e.getLocalizedMessage();
         Log.log(Log.out,error);
         return;
      } 
   }
   
   /**
    * method access for managed split pane 
    */
   public JSplitPane getTransferSplitPane() {
      // Returns the static split pane built by the most recently constructed instance.
      return transferSplitPane;
   }
}
