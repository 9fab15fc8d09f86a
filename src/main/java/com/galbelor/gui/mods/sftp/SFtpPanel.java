/*
 * Builds a two-pane SFTP file browser, with a local directory table on the left and a remote one
 * on the right, each with its own vertical toolbar, and a top toolbar for connecting, closing and
 * settings. All widgets and connection objects live in static fields, so the static helpers always
 * act on the most recently constructed panel. connectHost opens the SSH connection, an SFTP client
 * and a second SFTP subsystem channel; the display methods then fill each table with an
 * up-directory row followed by one row per directory entry. Button commands arrive in
 * actionPerformed, which dispatches to the helpers. get and put schedule transfer tasks on a timer
 * thread, and getFiles and putFiles first total the selected items for a progress window and then
 * copy them one by one.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.ftp.FtpListLocDirTree;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.mods.sftp.SFtpGetDirTree;
import com.galbelor.engine.mods.sftp.SFtpListRemDirTree;
import com.galbelor.engine.mods.sftp.SFtpPutDirTree;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.galbelor.engine.mods.sftp.SSH2Connect;
import com.galbelor.engine.mods.sftp.SftpTransferProgress;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.mods.ftp.AsciiBinary;
import com.galbelor.gui.mods.sftp.maverick.SFtp;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.LogViewer;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.SftpClient;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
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
 * Swing GUI class for secure ftp panel in turlingo and automize.
 */
public class SFtpPanel implements ActionListener {

  /**
   * Static so that startupConfiguration and the static helpers can reach it; it also carries the
   * wait cursor shown during listings and transfers.
   */
  public static JSplitPane transferSplitPane;
  
  public static SftpTransferProgress TP;
  
  /**
   * getFiles and putFiles check it before each selected row, so an abort takes effect between
   * items, not in the middle of one. Both clear it when they start and again when they stop early
   * because of it.
   */
  public static volatile boolean abortTransfer = false;
  
  // Set by get() and put() and cleared when their timer task ends. Meanwhile the remote pane's
  // actions and a second transfer are ignored, so that they neither replace fileList nor use
  // sftpClient while the transfer uses it.
  public static volatile boolean transferRunning = false;
  
  /**
   * The connection opened by connectHost and disconnected by the close command.
   */
  protected static SshClient sshClient;
  
  /**
   * Null until connectHost succeeds and again after the close command. The remote handlers test it
   * and open the profiles dialog instead of acting when it is null.
   */
  protected static SftpClient sftpClient;
  
  /**
   * Main Panel for the turlingo and automize sftp client tab panel.
   */
  private static JPanel sftpPanel; 
  
  /**
   * Used for modal JDialogs.
   */
  private static JFrame mainFrame; 
  
  /**
   * Key under which the local table's column widths are read from and saved to the panel settings
   * file.
   */
  private static String sftpLocTableName = "SFTP_LOC_TABLE";
  
  /**
   * Key under which the remote table's column widths are read from and saved to the same settings
   * file.
   */
  private static String sftpRemTableName = "SFTP_REM_TABLE";
  
  /**
   * String used as the header of the panel properties in the sftp panel settings file.
   */
  private String propFileHeader = "FTP_PANEL_DATA";
  
  /**
   * Panel which contains the local JTable and toolbar buttons.
   */
  private JPanel locXferPanel;
  
  /**
   * Panel which contains the remote JTable and toolbar buttons.
   */
  private JPanel remXferPanel;
  
  /**
   * Scroll pane of the JTable used to display the local directory.
   */
  private JScrollPane locXferTableScrollPane;
  
  /**
   * Scroll pane of the JTable used to display the remote directory.
   */
  private JScrollPane remXferTableScrollPane;
  
  /**
   * JTextField label which displays the currently viewed local directory.
   */
  private static JTextField locDirText;
    
  /**
   * JTextField label which displays the currently viewed remote directory.
   */
  private static JTextField remDirText;
  
  /**
   * JLabel which displays the host after the sftp client has logged on.
   */
  private static JLabel hostLabel;
  
  /**
   * Opens the SFTP profiles dialog to open a connection.
   */
  private static JButton connectButton;
  
  /**
   * Opens the ftp browser in a turlingo task configuration mode.
   */
  private static JButton taskButton;
  
  /**
   * Closes any open SSH connection.
   */
  private static JButton closeButton;
  
  /**
   * Opens the ascii/binary mode settings.
   */
  private static JButton modeButton;
  
  /**
   * Opens up the help file in turlingo or automize.
   */
  private static JButton helpButton;
  
  /**
   * Opens up a new instance of the sftp browser.
   */
  private static JButton newBrowserButton;
  
  /**
   * Saves the current table column widths of the sftp panel.
   */
  private static JButton columnWidthButton;
  
  /**
   * Toolbar buttons of the remote panel.
   */
  private JButton homeRemButton, chdirRemButton, mkdirRemButton,
  							  viewRemButton, deleteRemButton, renameRemButton, xferRemButton, refreshRemButton;
  
  /**
   * Toolbar buttons of the local panel.
   */
  private JButton homeLocButton, chdirLocButton, mkdirLocButton,
  							  viewLocButton, deleteLocButton, renameLocButton, xferLocButton, refreshLocButton;
  
  /**
   * JTable which displays the local file listings.
   */
  private static JTable locXferTable;
  
  /**
   * JTable which displays the remote file listings.
   */
  private static JTable remXferTable; 
  
  /**
   * JButtons which cycle the transfer mode between automatic, binary and ascii.
   */
  private static JButton binaryLocButton, binaryRemButton;
  
  /**
   * ImageIcon used in turning ftp transfer mode to automatic.
   */
  private static final ImageIcon 
  								autoIcon = com.galbelor.gui.utils.Images.TOOLS24;
  
  /**
   * ImageIcon used in turning ftp transfer mode to ascii.
   */
  private static final ImageIcon 
  								asciiIcon = com.galbelor.gui.utils.Images.ASCII24;
  
  /**
   * ImageIcon used in turning ftp transfer mode to binary.
   */
  private static final ImageIcon 
   								binaryIcon = com.galbelor.gui.utils.Images.BINARY24;
  
  /**
   * Lower case name of the operating system the client is running on.
   */
  private static String os = System.getProperty("os.name").toLowerCase();
  
  /**
   * A second SFTP channel, started by connectHost on its own session channel. putFiles passes it
   * to SFtpUtilities.newRemFile and SFtpPutDirTree alongside sftpClient.
   */
  private static SftpSubsystemChannel sftpChannel;
  
  private static String listStyle;
  
  /**
   * Working directory the server reports right after login, read before any cd to the profile's
   * start directory. The home button therefore returns to the login directory rather than to the
   * profile's directory.
   */
  private static String remHomeDir;
  
  /**
   * Listing behind the remote table, replaced by every displayRemoteDir call. Row 0 is the
   * up-directory row and no row sorter is set, so table row r (r ≥ 1) is fileList[r-1]. The
   * transfer, delete and double-click code depends on this mapping.
   */
  private static SftpFile[] fileList;
  
  /** Table model of the local file listing.
   */
  private static DefaultTableModel locXferModel;
  
  /** Table model of the remote file listing.
   */
  private static DefaultTableModel remXferModel;
  
  /**
   * The first header is blank because that column holds only icons. The order (icon, name, size,
   * type, modified, attributes) matches the six slots that displayRemoteDir fills for each row.
   */
  private static final Object[] remXferColumnNames = {"   ",
    																 MessagesGui.getString("FtpPanel.nameCol"), 
  																	 MessagesGui.getString("FtpPanel.sizeCol"), 
  																	 MessagesGui.getString("FtpPanel.typeCol"),
  																	 MessagesGui.getString("FtpPanel.modifiedCol"),
  																	 MessagesGui.getString("FtpPanel.attributesCol")};
 
  /**
   * Same six columns as the remote table, kept as a separate array so each table's widths are set
   * and saved under its own key.
   */
  private static final Object[] locXferColumnNames =   {"   ", 
	   MessagesGui.getString("FtpPanel.nameCol"), 
	MessagesGui.getString("FtpPanel.sizeCol"), 
	MessagesGui.getString("FtpPanel.typeCol"),
	MessagesGui.getString("FtpPanel.modifiedCol"),
	MessagesGui.getString("FtpPanel.attributesCol")};
  
  /**
   * Constructs the Main GUI for this class.
   */
  public SFtpPanel(JFrame frame) {
  	
  	// Kept in a static field so the connect command can open the profiles dialog and the task
  	// command the SFtp dialog over this frame.
  	mainFrame = frame;
  	
  	// The action command strings set on each button are the exact values actionPerformed compares
  	// against, so renaming one means changing both places.
  	connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), 
  			com.galbelor.gui.utils.Images.CONNECT24);
  	connectButton.setActionCommand("connect");
  	connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
  	connectButton.setBorderPainted(false);
  	connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
  	connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
  	
  	closeButton = new JButton(MessagesGui.getString("FtpPanel.closeButton"), 
  			com.galbelor.gui.utils.Images.EXIT24);
  	closeButton.setActionCommand("closeConnection");
  	closeButton.setToolTipText(MessagesGui.getString("FtpPanel.closeConnection"));
  	closeButton.setBorderPainted(false);
  	closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
  	closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
  	
  	taskButton = new JButton(MessagesGui.getString("FtpPanel.taskButton"), 
  			com.galbelor.gui.utils.Images.TOOLS24);
  	taskButton.setActionCommand("sftpTaskButton");
  	taskButton.setToolTipText(MessagesGui.getString("FtpPanel.ftpTaskTooltip"));
  	taskButton.setBorderPainted(false);
  	taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
  	taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

  	modeButton = new JButton("Mode", com.galbelor.gui.utils.Images.BINARY24);
  	modeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		modeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		modeButton.setActionCommand("mode");
		modeButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
		modeButton.setBorderPainted(false);
  	
  	helpButton = new JButton(MessagesGui.getString("FtpPanel.helpButton"), 
  			com.galbelor.gui.utils.Images.HELP24);
  	helpButton.setActionCommand("help");
  	helpButton.setBorderPainted(false);
  	helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
  	helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
  	newBrowserButton = new JButton(MessagesGui.getString("FtpPanel.browserButton"), 
  			com.galbelor.gui.utils.Images.NEW24);
  	newBrowserButton.setActionCommand("newBrowser");
  	newBrowserButton.setToolTipText(MessagesGui.getString("FtpPanel.newBrowserTip"));
  	newBrowserButton.setBorderPainted(false);
  	newBrowserButton.setHorizontalTextPosition(SwingConstants.CENTER);
  	newBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
  	columnWidthButton = new JButton(MessagesGui.getString("FtpPanel.widthButton"), 
  			com.galbelor.gui.utils.Images.COL_WIDTH24);
  	columnWidthButton.setActionCommand("columnWidth");
  	columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
  	columnWidthButton.setBorderPainted(false);
  	columnWidthButton.setHorizontalTextPosition(SwingConstants.CENTER);
  	columnWidthButton.setVerticalTextPosition(SwingConstants.BOTTOM);
  	
  	//set up the transfer panel data
	  initializeTransferPanelData();
  	
		// The models must already exist here. initializeTransferPanelData creates each with one
		// sample row, which stays in place until the column widths have been applied and is then
		// removed.
		locXferTable = new JTable(locXferModel);
		locXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		locXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		locXferTable.getTableHeader().setReorderingAllowed(false);
		
		//set column widths
		com.galbelor.gui.utils.ColumnWidths.setColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames, 
																										 Paths.SFTP_PANEL_SETTINGS_FILEPATH);
		
		//remove the seed row of the local table
		locXferModel.removeRow(0);
		
		locXferTableScrollPane = new JScrollPane(locXferTable);
		locXferTableScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		locXferTableScrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		homeLocButton = new JButton(com.galbelor.gui.utils.Images.HOUSE24);
		homeLocButton.setToolTipText(MessagesGui.getString("FtpPanel.homeTooltip"));
		homeLocButton.setActionCommand("homeLoc");
		homeLocButton.setBorderPainted(false);
		chdirLocButton = new JButton(com.galbelor.gui.utils.Images.DIR24);
		chdirLocButton.setToolTipText(MessagesGui.getString("FtpPanel.chdirTooltip"));
		chdirLocButton.setActionCommand("chdirLoc");
		chdirLocButton.setBorderPainted(false);

		mkdirLocButton = new JButton(com.galbelor.gui.utils.Images.NEWDIR24);
		mkdirLocButton.setToolTipText(MessagesGui.getString("FtpPanel.mkdirTooltip"));
		mkdirLocButton.setActionCommand("mkdirLoc");
		mkdirLocButton.setBorderPainted(false);
		deleteLocButton = new JButton(com.galbelor.gui.utils.Images.CUT24);
		deleteLocButton.setToolTipText(MessagesGui.getString("FtpPanel.deleteTooltip"));
		deleteLocButton.setActionCommand("deleteLoc");
		deleteLocButton.setBorderPainted(false);
		renameLocButton = new JButton(com.galbelor.gui.utils.Images.EDIT24);
		renameLocButton.setToolTipText(MessagesGui.getString("FtpPanel.renameTooltip"));
		renameLocButton.setActionCommand("renameLoc");
		renameLocButton.setBorderPainted(false);
		xferLocButton = new JButton(com.galbelor.gui.utils.Images.FORWARD24);
		xferLocButton.setToolTipText(MessagesGui.getString("FtpPanel.locXferTooltip"));
		// "putLoc" uploads: actionPerformed answers it by clearing the abort flag and calling
		// put().
		xferLocButton.setActionCommand("putLoc");
		xferLocButton.setBorderPainted(false);
		// binaryLocButton and binaryRemButton share the "binaryToggle" command and always show the
		// same icon. That icon is the only record of the chosen transfer mode, and getFiles and
		// putFiles read it from binaryLocButton.
		binaryLocButton = new JButton(autoIcon);
		binaryLocButton.setActionCommand("binaryToggle");
		binaryLocButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
		binaryLocButton.setBorderPainted(false);  
		refreshLocButton = new JButton(com.galbelor.gui.utils.Images.REFRESH24);
		refreshLocButton.setToolTipText(MessagesGui.getString("FtpPanel.refreshTooltip"));
		refreshLocButton.setActionCommand("refreshLoc");
		refreshLocButton.setBorderPainted(false);
		viewLocButton = new JButton(com.galbelor.gui.utils.Images.VIEW24);
		viewLocButton.setToolTipText(MessagesGui.getString("FtpPanel.viewTooltip"));
		viewLocButton.setActionCommand("viewLoc");
		viewLocButton.setBorderPainted(false);
		
		// Read-only field whose text is the directory every local helper works in. displayLocalDir
		// sets it only after a successful listing.
		locDirText = new JTextField(15);
		locDirText.setEditable(false);
		locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
		
		locXferPanel = new JPanel(new BorderLayout());
		JToolBar locBar = new JToolBar(SwingConstants.VERTICAL);
		locBar.add(homeLocButton);locBar.add(chdirLocButton); 
		locBar.add(mkdirLocButton); locBar.add(deleteLocButton); locBar.addSeparator();
		locBar.add(xferLocButton); locBar.addSeparator();
		locBar.add(binaryLocButton);
		
		locBar.add(renameLocButton); locBar.add(viewLocButton);
		locBar.add(refreshLocButton);
		
		locBar.setFloatable(false);
		
		locXferPanel.add(locDirText, BorderLayout.NORTH);
		locXferPanel.add(locXferTableScrollPane, BorderLayout.CENTER);
		locXferPanel.add(locBar, BorderLayout.EAST);
		
		//prepare and configure the remote table
		remXferTable = new JTable(remXferModel);
		remXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remXferTable.getTableHeader().setReorderingAllowed(false);
		
		//set column widths
		com.galbelor.gui.utils.ColumnWidths.setColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames, 
																										 Paths.SFTP_PANEL_SETTINGS_FILEPATH);
		
		//remove the seed row of the rem table
		remXferModel.removeRow(0);
		
		remXferTableScrollPane = new JScrollPane(remXferTable);
		remXferTableScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		remXferTableScrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	  
		remXferPanel = new JPanel(new BorderLayout());
		
		homeRemButton = new JButton(com.galbelor.gui.utils.Images.HOUSE24);
		homeRemButton.setToolTipText(MessagesGui.getString("FtpPanel.homeTooltip"));
		homeRemButton.setActionCommand("homeRem");
		homeRemButton.setBorderPainted(false);
		chdirRemButton = new JButton(com.galbelor.gui.utils.Images.DIR24);
		chdirRemButton.setToolTipText(MessagesGui.getString("FtpPanel.chdirTooltip"));
		chdirRemButton.setActionCommand("chdirRem");
		chdirRemButton.setBorderPainted(false);

		mkdirRemButton = new JButton(com.galbelor.gui.utils.Images.NEWDIR24);
		mkdirRemButton.setToolTipText(MessagesGui.getString("FtpPanel.mkdirTooltip"));
		mkdirRemButton.setActionCommand("mkdirRem");
		mkdirRemButton.setBorderPainted(false);
		deleteRemButton = new JButton(com.galbelor.gui.utils.Images.CUT24);
		deleteRemButton.setToolTipText(MessagesGui.getString("FtpPanel.deleteTooltip"));
		deleteRemButton.setActionCommand("deleteRem");
		deleteRemButton.setBorderPainted(false);
		renameRemButton = new JButton(com.galbelor.gui.utils.Images.EDIT24);
		renameRemButton.setToolTipText(MessagesGui.getString("FtpPanel.renameTooltip"));
		renameRemButton.setActionCommand("renameRem");
		renameRemButton.setBorderPainted(false);
		xferRemButton = new JButton(com.galbelor.gui.utils.Images.BACK24);
		xferRemButton.setToolTipText(MessagesGui.getString("FtpPanel.remXferTooltip"));
		// Despite its name, "putRem" downloads: actionPerformed answers it by clearing the abort
		// flag and calling get().
		xferRemButton.setActionCommand("putRem");
		xferRemButton.setBorderPainted(false);
		
		binaryRemButton = new JButton(autoIcon);
		binaryRemButton.setActionCommand("binaryToggle");
		binaryRemButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
		binaryRemButton.setBorderPainted(false);
		
		refreshRemButton = new JButton(com.galbelor.gui.utils.Images.REFRESH24);
		refreshRemButton.setToolTipText(MessagesGui.getString("FtpPanel.refreshTooltip"));
		refreshRemButton.setActionCommand("refreshRem");
		refreshRemButton.setBorderPainted(false);
		viewRemButton = new JButton(com.galbelor.gui.utils.Images.VIEW24);
		viewRemButton.setToolTipText(MessagesGui.getString("FtpPanel.viewTooltip"));
		viewRemButton.setActionCommand("viewRem");
		viewRemButton.setBorderPainted(false);
		
		JToolBar remBar = new JToolBar(SwingConstants.VERTICAL);
		remBar.add(homeRemButton); remBar.add(chdirRemButton); 
		remBar.add(mkdirRemButton); remBar.add(deleteRemButton); remBar.addSeparator();
		remBar.add(xferRemButton); remBar.addSeparator();
		remBar.add(binaryRemButton);
		remBar.add(renameRemButton); remBar.add(viewRemButton);remBar.add(refreshRemButton); 
		remBar.setFloatable(false);
		
		// Its text is the remote directory used by getFiles, putFiles and refreshRemoteDir.
		// makeRemoteDir and deleteRemoteObject compare it with the client's working directory
		// before acting.
		remDirText = new JTextField(15);
		remDirText.setEditable(false);
		remDirText.addMouseListener(new 
				CopyPasteClipboard(remDirText));
		
		//set up the host label
		hostLabel = new JLabel("", SwingConstants.RIGHT);
		// The host label shares the north row with the remote path field, with the path taking the
		// remaining width.
		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);
		remXferPanel.add(remHostPanel, BorderLayout.NORTH);
		remXferPanel.add(remXferTableScrollPane, BorderLayout.CENTER);
		remXferPanel.add(remBar, BorderLayout.WEST);
		
		//now set up the transfer panel
		transferSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			true, locXferPanel, remXferPanel);
    transferSplitPane.setOneTouchExpandable(true);
    transferSplitPane.setDividerSize(10);
    
    //set up the toolbar
  	JToolBar toolBar = new JToolBar();
  	toolBar.setFloatable(false);

		// addToolbarButtons reads the static button fields, so it can only run after they are
		// created above.
		addToolbarButtons(toolBar);
    
  	toolBar.setBorderPainted(false);
    
  	sftpPanel = new JPanel(new BorderLayout());
  	sftpPanel.add(toolBar, BorderLayout.NORTH);
  	sftpPanel.add(transferSplitPane, BorderLayout.CENTER);
    
  	
  	//add action listeners to toolbar buttons
  	taskButton.addActionListener(this);
  	// Every button reports to this panel's actionPerformed, which tells them apart by action
  	// command.
  	connectButton.addActionListener(this);
  	closeButton.addActionListener(this);
  	modeButton.addActionListener(this);
  	helpButton.addActionListener(this);
  	newBrowserButton.addActionListener(this);
  	columnWidthButton.addActionListener(this);
  	
  	//add action listeners to local ftp panel buttons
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
		
		//add action listeners to remote ftp panel buttons
  	homeRemButton.addActionListener(this);
		chdirRemButton.addActionListener(this);
		mkdirRemButton.addActionListener(this);
		deleteRemButton.addActionListener(this);
		refreshRemButton.addActionListener(this);
		renameRemButton.addActionListener(this);
		xferRemButton.addActionListener(this);
		viewRemButton.addActionListener(this);
		
		//add mouse listeners to tables
		locXferTable.addMouseListener(new SFtpPanelClosure(this));
		
		// Each table gets its own mouse listener, built with a reference to this panel.
		remXferTable.addMouseListener(new SFtpPanelClosure2(this));
  }
  
  /**
   * Gets the JPanel for this class.
   */
  public JPanel getSFtpPane() {
  	// Returns the panel built by the latest constructor call, since the field is static.
  	return sftpPanel;
  }
  
  public static void startupConfiguration() {
		// setDividerLocation with a proportion only takes effect once the split pane has a size.
		// The call is therefore queued on the event thread to run after pending layout.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		   transferSplitPane.setDividerLocation(0.5);
			}
		});
	}
  
  /**
   * Adds toolbar buttons to the specified toolbar. The task button is only added for JaSFtp.
   */
	public static void addToolbarButtons(JToolBar toolBar) {
	 	// The add order sets the left-to-right order of the top toolbar.
	 	toolBar.add(connectButton);
	 	toolBar.add(closeButton);
	 	// The task button is created and listened to in every case but is only shown when the
	 	// running program reports that name.
	 	if (Programs.getProgram().equals("JaSFtp"))
	 		toolBar.add(taskButton);
	 	toolBar.add(newBrowserButton);
	 	toolBar.add(columnWidthButton);
	 	toolBar.add(modeButton);
	 	toolBar.add(helpButton);
	}
	
  /**
   * Clears the local model, lists locDir and rebuilds the table as an up-directory row followed by
   * the entries in the order listFiles returns them. On an exception the table stays empty and the
   * path field keeps its old text.
   */
  static void displayLocalDir(String locDir) {
    //display a file listing in the local JTable
    try {
	    
    	ImageIcon fileIcon = Images.FILE16;
	    ImageIcon dirIcon = Images.DIR16;
	    ImageIcon hiddenIcon = Images.HIDDEN16;
    	ImageIcon upIcon = Images.GOUP16;
    	
    	//clear the local table model
    	for (int i=locXferModel.getRowCount()-1; i>=0; i--)
    		locXferModel.removeRow(i);
    	
    	File f = new File(locDir);
    	// If locDir does not name a readable directory, listFiles returns null and reading its
    	// length below throws. The catch then shows the message on the status label.
    	File[] fileList = f.listFiles(); 	
    	DateFormat df = DateFormat.getDateTimeInstance();

      //table data for the listing
			int rowLength = fileList.length;
      Object[][] data = new Object[rowLength][6];
      
      //update status label
      GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.locDirEqMsg")+locDir+
      		MessagesGui.getString("FtpPanel.objEqMsg")+Integer.toString(fileList.length));

      for (int i = 0; i < fileList.length; i++) {
      	data[i][0] = fileIcon;
        data[i][1] = fileList[i].getName();
        // Size is shown in whole kilobytes of 1000 bytes, truncated: 2,500 bytes shows "2KB" and
        // 999 bytes shows "0KB".
        data[i][2] = Long.toString(fileList[i].length()/1000)+"KB";
        data[i][3] = "file";
        
        
        // Directories overwrite the file defaults with the directory icon, type "dir" and an empty
        // size.
        if (fileList[i].isDirectory()) {
          data[i][0] = dirIcon;
        	data[i][3] = "dir";
        	data[i][2] = "";
        }
        
        data[i][4] = df.format(new Date(fileList[i].lastModified()));

          // The attribute string is "d" or "-", then "r" or "-", then "w" or "-", then "h" if
          // hidden. A readable, writable, hidden directory gives "drwh". Hidden also switches the
          // icon, even for a directory.
          if (fileList[i].isDirectory()) 
        	data[i][5] = "d";
        else data[i][5] = "-";
        
        
        if (fileList[i].canRead()) data[i][5] += "r"; else data[i][5] += "-";
        
        if (fileList[i].canWrite()) data[i][5] += "w"; else data[i][5] += "-";
        
        if (fileList[i].isHidden()) {
        	data[i][5] += "h"; data[i][0] = hiddenIcon;
        }

      }

      //refresh the local JTable with the new data
      locXferModel.setDataVector(data, locXferColumnNames);
      	
      // The up-directory row is inserted after setDataVector, so it always sits at row 0 and
      // listing entries start at row 1.
      Object[] row = new Object[6];
      row[0] = upIcon;
      row[1] = "";
      row[2] = "";
      row[3] = "";
      row[4] = "";
      row[5] = "";
      locXferModel.insertRow(0, row);
      
      // setDataVector rebuilds the table's columns, which drops their widths, so the saved widths
      // are applied again after every listing.
      ColumnWidths.setColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames, 
      		Paths.SFTP_PANEL_SETTINGS_FILEPATH);
      
      locDirText.setText(locDir);
      
    } catch (Exception e) { GlobalsGui.statusLabel.setText(e.getMessage());   
    	Log.debug(e);
    }
    
  }
  
  /**
   * Remote counterpart of displayLocalDir. Without a connection it opens the profiles dialog and
   * leaves the table as it is.
   */
  static void displayRemoteDir(String remDir) {
    //display a file listing in the remote JTable
    
  	if (sftpClient == null) {
  		new SFtpProfiles(null);
  		return;
  	}
  
  	try {

    	ImageIcon fileIcon = Images.FILE16;
	    ImageIcon dirIcon = Images.DIR16;
	    ImageIcon hiddenIcon = Images.HIDDEN16;
    	ImageIcon upIcon = Images.GOUP16;
    	
    	//clear the remote table model
    	for (int i=remXferModel.getRowCount()-1; i>=0; i--)
    		remXferModel.removeRow(i);
   
    	// Replaces the shared fileList before rendering. A null result is treated as an empty
    	// directory, so the table still gets its up-directory row.
    	fileList = SFtpUtilities.getRemoteDirList(sftpClient, new SftpFile(remDir, null));
    	
    	if (fileList == null)
    		fileList = new SftpFile[0];
    	
    	DateFormat df = DateFormat.getDateTimeInstance();

      //table data for the listing
			int rowLength = fileList.length;
      Object[][] data = new Object[rowLength][6];
      
      //update status label
      GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.remDirEqMsg")+remDir+
      		MessagesGui.getString("FtpPanel.objEqMsg")+Integer.toString(fileList.length));

      for (int i = 0; i < fileList.length; i++) {
      	
      	SftpFileAttributes fa = fileList[i].getAttributes();
      	
      	// The attribute holds seconds, and multiplying by 1000 gives the milliseconds Date
      	// expects; for example, 60 becomes 60,000.
      	long modDate = fa.getModifiedTime().longValue()*1000;
        Date modified = new Date(modDate);

      	data[i][1] = fileList[i].getFilename();
      	
        // Uses the same truncated 1000-byte kilobyte rule as the local table.
        data[i][2] = Long.toString(fa.getSize().longValue()/1000)+"KB";
        
        // Entries that are neither a directory nor a regular file keep type "unknown", the hidden
        // icon and their size.
        data[i][3] = "unknown";
        
        data[i][0] = hiddenIcon;
        
        if (fileList[i].isDirectory()) {
          data[i][3] = "dir";
        	data[i][0] = dirIcon;
        	data[i][2] = "";
        }

        if (fileList[i].isFile()) {
          data[i][3] = "file";
        	data[i][0] = fileIcon;
        }
        
        data[i][4] = df.format(modified);
        
        // The attributes column shows the permission string as the library formats it from the
        // server's attributes.
        data[i][5] = fa.getPermissionsString();

      }

      //refresh the remote Table with the new data
      remXferModel.setDataVector(data, remXferColumnNames);

      Object[] row = new Object[6];
      row[0] = upIcon;
      row[1] = "";
      row[2] = "";
      row[3] = "";
      row[4] = "";
      row[5] = "";
      remXferModel.insertRow(0, row);
    	
      ColumnWidths.setColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames, 
      		Paths.SFTP_PANEL_SETTINGS_FILEPATH);
      
      // Set only after the listing succeeded, so the field names the directory whose entries
      // fileList now holds.
      remDirText.setText(remDir);
      
    } catch (Exception e) { 
    	Log.debug(e);
    	GlobalsGui.statusLabel.setText(e.getMessage());
    }
    
  }
  
  
  /**
   * Cycles auto → binary → ascii → auto and gives both panes' buttons the same new icon. The check
   * is by icon identity, so the buttons must hold exactly these shared constants, or no branch
   * matches.
   */
  void toggleBinary() {
  	
  	try {
  		if (binaryLocButton.getIcon() == autoIcon) {	  
  		 binaryLocButton.setIcon(binaryIcon);
  		 binaryRemButton.setIcon(binaryIcon);
  		 GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.binModSetMsg"));
  		} else if (binaryLocButton.getIcon() == binaryIcon) { 
  			binaryLocButton.setIcon(asciiIcon);
  			binaryRemButton.setIcon(asciiIcon);
  			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.ascModSetMsg"));
  		} else if (binaryLocButton.getIcon() == asciiIcon) {
  			binaryLocButton.setIcon(autoIcon);
  			binaryRemButton.setIcon(autoIcon);
  			GlobalsGui.statusLabel.setText("Automatic binary/acii mode");
  		}
  	} catch (Exception e) { Log.debug(e); } 
  	
  }
  
  /** Handles the commands of the toolbar and panel buttons.
   */
  public void actionPerformed(ActionEvent ae) {

  	try {

      String cmd = ae.getActionCommand();

      // While a transfer runs, every command ending in "Rem" and also "putLoc" is dropped. For
      // example, "refreshRem" returns here while "refreshLoc", the mode toggle and the top toolbar
      // still run.
      if (transferRunning && (cmd.endsWith("Rem") || cmd.equals("putLoc"))) {
        return;
      }

      if (cmd.equals("connect")) {
        new SFtpProfiles(mainFrame);
      }
      
      else if (cmd.equals("closeConnection")) {
      	if (sftpClient != null) {
      		// Only sftpClient is cleared. The remote handlers test that field, so after a close
      		// they fall back to the profiles dialog.
      		Log.log(Log.out, MessagesGui.getString("SFtpPanel.disconnectMsg")+SFtpProfiles.profile);
      		sshClient.disconnect();
      		GlobalsGui.statusLabel.setText(MessagesGui.getString("SFtpPanel.disconnect2Msg"));
      		sftpClient = null;
      	}
      }
      
      else if (cmd.equals("sftpTaskButton")) {
      	// The task dialog is opened first so its directory fields exist before they are
      	// filled from this panel.
      	SFtp sftpTask = new SFtp(mainFrame, "");
      	sftpTask.getRemoteDirText().setText(remDirText.getText());
        sftpTask.getLocalDirText().setText(locDirText.getText());
      }
      
      else if (cmd.equals("help")) {
      	new HelpFile(MessagesGui.getString("Automize.sftpBrowser"));
      }
      
      else if (cmd.equals("newBrowser")) {
        // The new browser runs as a separate process started in the main folder, so it has its own
        // static state and its own connection.
        String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.SFtpBrowser", "");
      	File workingDir = new File(Paths.MAIN_FOLDER);  
        Runtime.getRuntime().exec(command, null, workingDir);
      }
      
      else if (cmd.equals("columnWidth")) { 
      	
      	// Both tables' widths go to the same settings file under propFileHeader. The two calls
      	// differ only in their table key, columns and final flag.
      	ColumnWidths.saveColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames,
  				Paths.SFTP_PANEL_SETTINGS_FILEPATH, propFileHeader, false);
      	
      	ColumnWidths.saveColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames,
  				Paths.SFTP_PANEL_SETTINGS_FILEPATH, propFileHeader, true);
      }
      
      else if (cmd.equals("binaryToggle")) { 
      	toggleBinary();
      } 
      
      else if (cmd.equals("mode")) { 
      	new AsciiBinary();
      }
      
      else if (cmd.equals("homeLoc"))
      	displayLocalDir(System.getProperty("user.home"));
      else if (cmd.equals("chdirLoc"))
      	loadLocalDir();
      else if (cmd.equals("mkdirLoc")) 
      	makeLocalDir(); 
      else if (cmd.equals("deleteLoc")) 
      	deleteLocalObject();
      else if (cmd.equals("renameLoc")) 
      	renameLocalObject();
      else if (cmd.equals("refreshLoc")) 
      	refreshLocalDir();
      else if (cmd.equals("putLoc")) {
      	// Cleared before starting so that an abort left over from an earlier transfer does not
      	// stop this one at its first row.
      	abortTransfer = false;
      	put();
      }
      else if (cmd.equals("viewLoc")) 
      	viewLoc();
      else if (cmd.equals("homeRem")) {
      	// Without a connection the cd is skipped, and displayRemoteDir then opens the profiles
      	// dialog instead of listing.
      	if (sftpClient != null)
      		sftpClient.cd(remHomeDir);
      	displayRemoteDir(remHomeDir);
      }
      else if (cmd.equals("chdirRem")) 
      	loadRemoteDir();
      else if (cmd.equals("mkdirRem")) 
      	makeRemoteDir(); 
      else if (cmd.equals("deleteRem")) 
      	deleteRemoteObject();
      else if (cmd.equals("renameRem"))
      	renameRemoteObject();
      else if (cmd.equals("refreshRem")) 
      	refreshRemoteDir();
      else if (cmd.equals("putRem")) {
      	// Cleared for the same reason as before an upload.
      	abortTransfer = false;
      	get();
      }
      else if (cmd.equals("viewRem")) 
      	viewRem();
      else
      	JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"),
      			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

    } catch (Exception e) { 
    	// Any exception from a handler, including a failed process launch or an SFTP error, is
    	// shown in an error dialog and logged.
    	JOptionPane.showMessageDialog(null, e.toString(), 
    			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
    	Log.debug(e);
    } 
  }


	/**
	 * Connects with the named profile, then shows both start directories. Failures go to the
	 * status label and log, and the cursor is always reset.
	 */
	public static void connectHost(String profile) {
		
		try {
			
			// The library license is registered once per run, guarded by the utilities' flag.
			if (!SFtpUtilities.registeredLicense)
				SFtpUtilities.addMavSSHLicense();
	
			//get the selected SFTP profile
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			
			// Profile keys are the profile name followed by "_locDir" or "_remDir"; profile "work"
			// reads "work_locDir" and "work_remDir".
			String locDir = props.getProperty(profile+"_locDir");
			String remDir = props.getProperty(profile+"_remDir");
			
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
			SSH2Connect c = new SSH2Connect();
			// A null client means the connection failed. The method then resets the cursor and
			// returns before touching hostLabel or the SFTP objects.
			sshClient = c.connect(profile);
			
			if (sshClient == null) {
				GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.faiConnMsg"));
				c = null;
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
				
			hostLabel.setText(c.getHost());
			
			//open an SFTP Channel
			SshSession sshSession = sshClient.openSessionChannel();
			
			sftpClient = new SftpClient(sshClient);
			
			// SSH2 sessions start the "sftp" subsystem by name; any other session runs the server
			// program as a command instead.
			if (sshSession instanceof Ssh2Session)
				((Ssh2Session)sshSession).startSubsystem("sftp");
				else
				sshSession.executeCommand("/usr/sbin/sftp-SERVER");
	
			// This channel runs on the session opened above, apart from sftpClient. It is
			// initialized here, once per connection, before any helper receives it.
			sftpChannel = new SftpSubsystemChannel(sshSession);
			//then enable it
			sftpChannel.initialize();
			
			//get home directory
			remHomeDir = sftpClient.pwd();
			c = null;
			
			//if an initial remote directory is specified then do a cd to it
			if (!remDir.trim().equals(""))
				sftpClient.cd(remDir);
	
			// Shows the client's pwd, not the profile text, so the field holds the directory the
			// server reports after the optional cd.
			remDirText.setText(sftpClient.pwd());
	
			//get the current system directory
			if (locDir.trim().equals("")) {
		  	// An empty local directory in the profile falls back to the user's home directory.
		  	locDir = System.getProperty("user.home");
		  	locDirText.setText(locDir);
			} else
	  		locDirText.setText(locDir);
	  		
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			//display the initial SFTP and local directory in the file table
			displayLocalDir(locDir);
			// Passes pwd rather than remDir so the listing and the path field match the server's
			// working directory.
			displayRemoteDir(sftpClient.pwd());
	
		} catch (Exception e) {
			// A failure after sftpClient was assigned leaves it set, so later remote actions will
			// still try to use it.
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.log(Log.out, e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Downloads the rows selected in the remote table into the directory in the local path field.
	 * It returns false when there is no connection, no selection, an abort or an exception, and
	 * true otherwise.
	 */
	public static boolean getFiles() {
		
		int files = 0;
    long size = 0;
    
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return false;
			}
			
			abortTransfer = false;
				
			String locDir = locDirText.getText();
			String remDir = remDirText.getText();

			// Selected rows are view indices. With no sorter they equal model indices, and each
			// one minus one is a fileList index.
			int[] rows = remXferTable.getSelectedRows();
			
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return false;
			}
			
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// The first progress window is built with zero totals while the counting pass runs. It
			// is disposed below and replaced by one built with the totals.
			TP = new SftpTransferProgress(files, size, false);
    	TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));
			
			//first loop through and build counts
			for (int i=0; i<rows.length; i++) {
				
				//skip over the 0 row which is the up directory row
				if (rows[i] != 0) {
				
					String file = remXferModel.getValueAt(rows[i], 1).toString();
					// The local path uses the platform separator while the remote path always uses
					// "/", the SFTP path separator.
					String localPath = locDir+File.separator+file;
					String remotePath = remDir+"/"+file;
					
		    	// Names that resolve outside locDir are left out of the totals as well as the
		    	// transfer. With locDir /home/u/dl, a name "../x" resolves to /home/u/x and is
		    	// skipped.
		    	if (!isInsideDir(locDir, localPath))
		    		continue;
		    	
		    	// A plain file adds 1 to the count and its byte size to the total. A directory is
		    	// walked remotely by SFtpListRemDirTree, and its file and byte counts are added
		    	// instead.
		    	if (fileList[rows[i]-1].isFile()) {
		        files ++;
		        size = size + fileList[rows[i]-1].getAttributes().getSize().longValue();
		      } else {
		      	
		      	SFtpListRemDirTree flrdt = new SFtpListRemDirTree(sftpClient, localPath, remotePath, 
		      			"", "", true, false, listStyle);
		      	
      			files += flrdt.files;
      			size += flrdt.size;
		      	
		      }

		    }

			}
			
			TP.dispose();
			TP = null;

      TP = new SftpTransferProgress(files, size, true);
			
			//now get the files listed in the table 
			for (int i=0; i<rows.length; i++) {
				
				// Checked once per selected row, so an abort stops before the next item. The local
				// listing is refreshed so the files already copied appear.
				if (abortTransfer) {
					abortTransfer = false;
					refreshLocalDir();
					TP.dispose();
					TP = null;
					return false;
				}
				
				//skip over the 0 row which is the up directory row
				if (rows[i] != 0) {
				
					String file = remXferModel.getValueAt(rows[i], 1).toString();
					String localPath = locDir+File.separator+file;
					String remotePath = remDir+"/"+file;
					
		    	if (!isInsideDir(locDir, localPath)) {
		    		Log.log(Log.out, "Skipping invalid file name: " + file);
		    		continue;
		    	}
		    	
		    	if (fileList[rows[i]-1].isFile()) { //get individual files
		    		
		    		//skip the file unless it is new
		    		long modDate = fileList[rows[i]-1].getAttributes().getModifiedTime().longValue()*1000;
		        Date modified = new Date(modDate);
		    		// The file is fetched only when newLocFile reports it new against the remote
		    		// modification time. Otherwise the skip is logged and nothing is written.
		    		if (!SFtpUtilities.newLocFile(modified, localPath, 0, null))
		    			Log.log(Log.out, localPath+MessagesGui.getString("FtpPanel.newFilExiMsg"));
		    		else {
		    			//transfer modes: 1 = binary, 2 = ascii
		    			if (binaryLocButton.getIcon() == autoIcon)
		    				sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(file));
		    			else if (binaryLocButton.getIcon() == binaryIcon) 
			    			sftpClient.setTransferMode(1);
			    		else if (binaryLocButton.getIcon() == asciiIcon)
			    			sftpClient.setTransferMode(2);
			    		
		    			SFtpUtilities sftpUtilities = new SFtpUtilities();
		    			sftpUtilities.getFile(sftpClient, localPath, remotePath, null, TP);
		    		}
		    		
		      } else { //if dir then do a filewalker
		      	
		      	// Directories go to SFtpGetDirTree, which takes its mode as an FtpTask constant
		      	// rather than the 1/2 codes. The same three-way icon check chooses it.
		      	SFtpGetDirTree sgdt = new SFtpGetDirTree(sftpClient, localPath, remotePath);
		      	
		      	if (binaryLocButton.getIcon() == autoIcon)
		      		sgdt.setTransferMode(FtpTask.AUTO_MODE);
		    		else if (binaryLocButton.getIcon() == binaryIcon)
		    			sgdt.setTransferMode(FtpTask.BINARY);
		    		else if (binaryLocButton.getIcon() == asciiIcon)
		    			sgdt.setTransferMode(FtpTask.ASCII);
		    		
		      	sgdt.startFileWalker();
		      }
		      

		    }

			}
			
			// The progress window is disposed on normal completion and, in the catch, on an exception.
			TP.dispose(); TP = null;
			
			//refresh the local directory
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Re-lists the local directory so the downloaded entries appear.
			refreshLocalDir();
			
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// TP may already be null if the exception came after the normal dispose, hence the
			// check.
			if (TP != null) { TP.dispose(); TP = null; }
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Mirror of getFiles for uploads: it sends the rows selected in the local table to the
	 * directory in the remote path field, with the same counting pass, per-row abort check and
	 * return values.
	 */
	public static boolean putFiles() {
		
		int files = 0;
    long size = 0;
    
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return false;
			}
			
			abortTransfer = false;
			
			String locDir = locDirText.getText();
			String remDir = remDirText.getText();

			int[] rows = locXferTable.getSelectedRows();
			
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return false;
			}
			
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			TP = new SftpTransferProgress(files, size, false);
    	TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));
			
			//first loop through and build counts
			for (int i=0; i<rows.length; i++) {
				
				//skip over the 0 row which is the up directory row
				if (rows[i] != 0) {
				
					String file = locXferModel.getValueAt(rows[i], 1).toString();
					String localPath = locDir+File.separator+file;
					String remotePath = remDir+"/"+file;
					// File or directory is decided from the local file system at transfer time,
					// not from the table's type column.
					File f = new File(localPath);
					
		    	if (f.isFile()) {
		        files ++;
		        size = size + f.length();
		      } else {
		      	// Directories are totalled by walking the local tree with FtpListLocDirTree, whose
		      	// file and byte counts are added.
		      	FtpListLocDirTree flldt = new FtpListLocDirTree(localPath, remotePath, 
		      			"", "", true, false);
		      	
      			files += flldt.files;
      			size += flldt.size;
		      	
		      }

		    }

			}
			
			TP.dispose();
			TP = null;

      TP = new SftpTransferProgress(files, size, true);
			
			//now put the files listed in the table 
			for (int i=0; i<rows.length; i++) {
				
				// On abort the remote listing is refreshed so the files already uploaded appear.
				if (abortTransfer) {
					abortTransfer = false;
					refreshRemoteDir();
					TP.dispose();
					TP = null;
					return false;
				}
				
				//skip over the 0 row which is the up directory row
				if (rows[i] != 0) {
				
					String file = locXferModel.getValueAt(rows[i], 1).toString();
					String localPath = locDir+File.separator+file;
					String remotePath = remDir+"/"+file;
					File f = new File(localPath);
					
		    	if (f.isFile()) { //put individual files
		    		
		    		//skip the file unless it is new
		    		Date modified = new Date(f.lastModified());
		    		// newRemFile compares the local modification time with the remote file through
		    		// sftpChannel. A file not reported new is logged and skipped.
		    		if (!SFtpUtilities.newRemFile(sftpChannel, modified, remotePath, 0, null))
		    			Log.log(Log.out, remotePath+MessagesGui.getString("FtpPanel.newFilExiMsg"));
		    		else {
		    			//transfer modes: 1 = binary, 2 = ascii
		    			if (binaryLocButton.getIcon() == autoIcon)
		    				sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(file));
		    			else if (binaryLocButton.getIcon() == binaryIcon) 
			    			sftpClient.setTransferMode(1);
			    		else if (binaryLocButton.getIcon() == asciiIcon)
			    			sftpClient.setTransferMode(2);
			    		
		    			SFtpUtilities sftpUtilities = new SFtpUtilities();
		    			sftpUtilities.putFile(sftpClient, localPath, remotePath, null, TP);
		    		}
		    		
		      } else { //if dir then do a filewalker
		      	
		      	// Unlike the download walker, the upload walker is given the subsystem channel as
		      	// well as the client.
		      	SFtpPutDirTree spdt = new SFtpPutDirTree(sftpClient, sftpChannel, localPath, remotePath);
		      	
		      	if (binaryLocButton.getIcon() == autoIcon)
		      		spdt.setTransferMode(FtpTask.AUTO_MODE);
		    		else if (binaryLocButton.getIcon() == binaryIcon)
		    			spdt.setTransferMode(FtpTask.BINARY);
		    		else if (binaryLocButton.getIcon() == asciiIcon)
		    			spdt.setTransferMode(FtpTask.ASCII);
		    		
		      	spdt.startFileWalker();
		      }

		    }

			}
			
			TP.dispose(); TP = null;
			
			//refresh the remote directory
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			// Re-lists the remote directory so the uploaded entries appear.
			refreshRemoteDir();
			
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if (TP != null) { TP.dispose(); TP = null; }
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Schedules an SftpGetFiles task with zero delay on a new Timer thread and returns at once, so
	 * true only means it was scheduled. The flag is set before scheduling, so actionPerformed
	 * blocks remote commands from the moment the transfer is queued.
	 */
	public static boolean get() {
		try {
			java.util.Timer timer = new java.util.Timer(); 
			SftpGetFiles task = new SftpGetFiles();
			transferRunning = true;
			timer.schedule(task, 0);
			return true;
		} catch (Exception e) { Log.debug(e);
			return false;
		}
	}
	
	/**
	 * Same as get() but schedules an SftpPutFiles task.
	 */
	public static boolean put() {
		try {
			java.util.Timer timer = new java.util.Timer(); 
			SftpPutFiles task = new SftpPutFiles();
			transferRunning = true;
			timer.schedule(task, 0);
			return true;
		} catch (Exception e) { Log.debug(e);
			return false;
		}
	}
	
	/**
	 * Creates both models with one sample row of long values. The constructor calls it before
	 * building the tables and removes each sample row once the column widths have been applied.
	 */
	static void initializeTransferPanelData() {
		try {
			
			//set up the local transfer panel data
			Object[][] locXferSeedData = new Object[1][locXferColumnNames.length];
			// Each seed row fills all six columns, matching the column count of its header array.
			locXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
			locXferSeedData[0][1] = new String("Really Really Really long name");
	    locXferSeedData[0][2] = new String("256 Kb");
		  locXferSeedData[0][3] = new String("File");
		  locXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
		  locXferSeedData[0][5] = new String("drwh");
			
			locXferModel = new SimpleTableModel(locXferSeedData, locXferColumnNames);
			
			//set up the remote transfer panel data
			Object[][] remXferSeedData = new Object[1][remXferColumnNames.length];
			remXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
			remXferSeedData[0][1] = new String("Really Really Really long name");
	    remXferSeedData[0][2] = new String("Test");
		  remXferSeedData[0][3] = new String("test");
		  remXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
		  remXferSeedData[0][5] = new String("drwxrwxrwx");
			
			remXferModel = new SimpleTableModel(remXferSeedData, remXferColumnNames);
			
		} catch (Exception e) { Log.debug(e); } 
	}
	
	static void loadLocalDir() {
		
		try {
			 JFileChooser chooser = new JFileChooser();
			 chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			 
			 // Cancelling the chooser leaves the path field and the table unchanged.
			 int returnVal = chooser.showOpenDialog(null);
			 if (returnVal == JFileChooser.APPROVE_OPTION) {
				 String dir = chooser.getSelectedFile().getPath();
				 locDirText.setText(dir);
				 displayLocalDir(dir);
			 }
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void refreshLocalDir() {
		
		try {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Re-lists whatever directory the path field names, picking up changes made on disk by
			// any action.
			String dir = locDirText.getText();
			displayLocalDir(dir);
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception e) { 
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void loadRemoteDir() {
		
		try {
			
			if (sftpClient != null) {
				JTextField tf = new JTextField(25);
			  // A cancelled dialog returns null and changes nothing. Otherwise the client changes
			  // directory and the listing uses the resulting pwd.
			  String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryPath"));
			  if (dirName == null) return;
			  sftpClient.cd(dirName);
			  displayRemoteDir(sftpClient.pwd());
			} else
				new SFtpProfiles(null);
			
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void refreshRemoteDir() {
		
		try {
			
			if (sftpClient != null) {
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Re-lists the directory in the path field without a cd, so the client's working
				// directory is not changed here.
				String remDir = remDirText.getText();
				displayRemoteDir(remDir);
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else
				new SFtpProfiles(null);
			
		} catch (Exception e) { 
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void locXferDblClk() {
    
		try {
  		
  		//if up directory then move up one directory
  		int sel = locXferTable.getSelectedRow();
  	
  		// Only the lead selected row counts on a double-click.
  		String dir = locDirText.getText();
  		
  		// Row 0 goes up one level: /home/u becomes /home. At a file system root getParentFile is
  		// null and nothing changes.
  		if (sel == 0) {
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  			File f = new File(dir);
  			if (f.getParentFile() != null) {
  				String parent = f.getParentFile().getPath();
  				locDirText.setText(parent);
  				displayLocalDir(parent);
  			}
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  			return;
  		}
  	
  		String file = locXferModel.getValueAt(sel, 1).toString();
  		// Files are ignored on a double-click; only directories are entered.
  		String filePath =  dir+File.separator+file;
  		//move into the directory
  		if ((new File(filePath)).isDirectory()) {
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  			locDirText.setText(filePath);
  			displayLocalDir(filePath);
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  		}
  		
		} catch (Exception e) { 
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void remXferDblClk() {
    
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return;
			}
			
  		//if up directory then move up one directory
  		int sel = remXferTable.getSelectedRow();
  		
  		String dir = remDirText.getText();
  		
  		if (sel == 0) {
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  			// The parent is the text before the last "/": "/home/u/docs" gives "/home/u". The
  			// listing then uses the server's pwd after the cd.
  			String parent = dir.substring(0, dir.lastIndexOf("/"));
        sftpClient.cd(parent);
        displayRemoteDir(sftpClient.pwd());
        transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  			return;
  		}
  	
  		// The fileList index is the row minus one because of the up-directory row.
  		if (fileList[sel-1].isDirectory()) {
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  			String filePath =  dir+"/"+fileList[sel-1].getFilename();
  			//move into the directory
  			sftpClient.cd(filePath);
  			displayRemoteDir(sftpClient.pwd());
  			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  		}
  		
		} catch (Exception e) { 
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void makeLocalDir() {
		
		try {
	 		
			JTextField tf = new JTextField(25);
 		String parent = locDirText.getText();
 		String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
 		if (dirName == null) return;
 		String child = parent + File.separator + dirName;
 		File f = new File(child);
 		
 		// mkdir returns false both for an existing name and for missing permission, and both cases
 		// show the check-permissions message.
 		if (f.mkdir()) 
 			displayLocalDir(parent);
 		else  
 			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.chkPerMsg"));
 		
		} catch (Exception e) { 
 	 
	 	 GlobalsGui.statusLabel.setText(e.getMessage());
    Log.debug(e);
   }
	}
	
	static void makeRemoteDir() {
		
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return;
			}
			
			JTextField tf = new JTextField(25);
			String parent = sftpClient.pwd();
			// If the client's working directory differs from the path field, only the field is
			// updated and nothing is created. Running the command again then creates the directory
			// in the one the field now names.
			if (!parent.equals(remDirText.getText())) {
				remDirText.setText(parent);
				return;
			}
 		String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
 		if (dirName == null) return;
 		// The new directory is always created under the client's current directory, and that
 		// directory is re-listed.
 		String child = parent + "/" + dirName;
 		sftpClient.mkdir(child);
 		displayRemoteDir(parent);
		} catch (Exception e) { 

			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
		}
	}
	
	static void deleteLocalObject() {
		
		try {
			
  		String dir = locDirText.getText();
  		
  		//get selected row
  		int[] rows = locXferTable.getSelectedRows();
  		
  		if (rows.length == 0) {
  			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
  			return;
  		}
  		
  		//confirm deletion
  		int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
  				MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
    	// Only an explicit Yes goes ahead; No or closing the dialog (CLOSED_OPTION) cancels the
    	// delete.
    	if (del != JOptionPane.YES_OPTION) return;
  		
  		//count backwards up the rows
  		for (int i=rows.length-1; i>=0; i--) {
  			//skip over the up directory row
  			if (rows[i] != 0) {
  				// Each successful delete rebuilds the model. Walking the rows from last to first
  				// means a deletion only shifts entries after the remaining lower indices, so those
  				// still name the same items as long as the listing order is unchanged.
  				String file = locXferModel.getValueAt(rows[i], 1).toString();
		    	String filePath = dir+"/"+file;
		    	File f = new File(filePath);
		    	if (f.isFile()) { 
		    		if (!f.delete()) 
		    			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
		    		else 
		    			displayLocalDir(dir);
		    	  } else {
		    		// Directories are deleted only when empty; a non-empty one gets a status
		    		// message and the loop moves on.
		    		File[] list = f.listFiles();
		    		if (list.length == 0) {
		    			if (!f.delete()) 
		    				GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelDirMsg"));
		    			else 
		    				displayLocalDir(dir);
		    		} else 
		    			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmpMsg"));
		    		}
    	  }
  		}
  		
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void deleteRemoteObject() {
		
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return;
			}
			
  		String dir = sftpClient.pwd();
  		
			// Applies the same resync as makeRemoteDir: if the client's directory differs from the
			// field, the field is updated and nothing is deleted.
			if (!dir.equals(remDirText.getText())) {
				remDirText.setText(dir);
				return;
			}

  		//get selected row
  		int[] rows = remXferTable.getSelectedRows();
  		if (rows.length == 0) {
  			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
  			return;
  		}
  		
  		//confirm deletion
  		int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
  				MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
    	if (del != JOptionPane.YES_OPTION) return;
    	
    	//count backwards up the rows
  		for (int i=rows.length-1; i>=0; i--) {
  			//skip over the up directory row
  			if (rows[i] != 0) {
  				// displayRemoteDir replaces fileList after each successful rm. Going from the
  				// highest row down keeps the lower indices pointing at the same entries.
  				String name = fileList[rows[i]-1].getFilename();
  				if (fileList[rows[i]-1].isDirectory()) { 
		    		// Each removal has its own try, so one failure only sets a status message and
		    		// the loop continues. The message depends on whether the entry was a
		    		// directory.
		    		try {
		    			sftpClient.rm(dir+"/"+name);
		    			displayRemoteDir(sftpClient.pwd());
		    		} catch (Exception e) {
		    			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmp2Msg"));
		    		}
		    	  } else {
		    	  	try {
		    	  		
		    			sftpClient.rm(dir+"/"+name);
		    			displayRemoteDir(sftpClient.pwd());
		    		} catch (Exception e) {
		    			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.permMsg"));
		    		} 
		    	}
    	  }
  		}
  		
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void renameLocalObject() {
		
		try {
  		//get selected row
  		int sel = locXferTable.getSelectedRow();
  		// sel below 1 covers both no selection (-1) and the up-directory row (0).
  		if (sel < 1) {
  			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
  			return;
  		}
  		
  		String dir = locDirText.getText();
  		
  		JTextField tf = new JTextField(25);
  		
  		String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
  		if (name == null) return;
  		String oldName = locXferModel.getValueAt(sel, 1).toString();
  		File oldPath = new File(dir+File.separator+oldName);
  		File newPath = new File(dir+File.separator+name);
  		// The listing is shown again afterwards, so the table reflects whatever name the entry
  		// ends up with.
  		oldPath.renameTo(newPath);
  		displayLocalDir(dir);
  		
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void renameRemoteObject() {
		
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return;
			}
	  	
  		//get selected row
  		int sel = remXferTable.getSelectedRow();
  		if (sel < 1) {
  			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
  			return;
  		}
  		
  		String dir = sftpClient.pwd();
  		
  		JTextField tf = new JTextField(25);
  		
  		String newName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
  		if (newName == null) return;
  		// The old name is read from the model's name column and passed as it stands, with the new
  		// name, to the client's rename.
  		String oldName = remXferModel.getValueAt(sel, 1).toString();
  		sftpClient.rename(oldName, newName);
  		displayRemoteDir(dir);
  		
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
    }
		
	}
	
	static void viewLoc() {
		
		try {
  		//get selected row
  		int sel = locXferTable.getSelectedRow();
  		if (sel < 1) {
  			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
  			return;
  		}
  		
  		String dir = locDirText.getText();
  		
  		String file = locXferModel.getValueAt(sel, 1).toString();
  		
  		String filePath = dir + File.separator + file;
  		
  		// The directory is passed along as the working directory for the macOS opener.
  		displayFile(filePath, file, dir);
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);    
    }
		
	}
	
	static void viewRem() {
		
		try {
			
			if (sftpClient == null) {
				new SFtpProfiles(null);
				return;
			}
	  	
  		//get selected row
  		int sel = remXferTable.getSelectedRow();
  		if (sel < 1) {
  			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
  			return;
  		}
  		
  		String dir = sftpClient.pwd();
  		
  		String file = remXferModel.getValueAt(sel, 1).toString();
  		
  		String remotePath = dir + "/" + file;
  		
  		// Downloads go to a "temp" folder under the user's home, created if missing. mkdir
  		// returning false for an existing folder is ignored.
  		String localDir = System.getProperty("user.home")+File.separator+"temp";
  		
  		(new File(localDir)).mkdir();
  		
  		String localPath = localDir + File.separator + file;
  		
  		// Applies the same containment check as downloads, so a name resolving outside the temp
  		// folder aborts the view with an IOException.
  		if (!isInsideDir(localDir, localPath))
  			throw new IOException("Invalid file name: " + file);

      // Looks the entry up in a fresh listing of dir; a name not found there makes getFtpFile
      // return null.
      SftpFile sftpFile = getFtpFile(dir, file);

      if (!sftpFile.isFile()) {
      	JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.viewMsg"));
      	return;
      }
    
    	GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.downWaitMsg"));
    	
    	StringBuffer message = new StringBuffer();
    	
    	//get the auto transfer mode
  		sftpClient.setTransferMode(SFtpUtilities.getAutoTransferMode(file));
    	// The transfer mode is picked from the file name alone, independent of the toggle icons.
    	new SFtpUtilities().getFile(sftpClient, localPath, remotePath, null, TP);
    
    	GlobalsGui.statusLabel.setText(message.toString());
    	
  		displayFile(localPath, file, localDir);
  		
		} catch (Exception e) { 
			GlobalsGui.statusLabel.setText(e.getMessage());
			Log.debug(e);
 
  		}
		
	}
	
	/**
	 * Searches a fresh listing of dir linearly for an exact filename match. It returns null when
	 * nothing matches or when the listing fails, after logging the error.
	 */
	public static SftpFile getFtpFile(String dir, String filename) {
		
		try {
			
			SftpFile[] dirContent = sftpClient.ls(dir);
			
			for (int i=0; i<dirContent.length; i++) {
				
				if (dirContent[i].getFilename().equals(filename)) 
					return dirContent[i];

			}

		}  catch (Exception e) { Log.debug(e);
			String error = e.getLocalizedMessage();
	   Log.log(Log.out, error);
	}
		
		return null;

	}

  private static boolean isInsideDir(String dir, String path) throws IOException {
  	// Canonical paths resolve "." and ".." segments and symbolic links, so the comparison uses the
  	// real locations.
  	String base = new File(dir).getCanonicalPath();
  	String target = new File(path).getCanonicalPath();
  	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
  	// The separator suffix stops sibling names from matching: with dir /a/b, the path /a/bc/x does
  	// not start with "/a/b/" and returns false. A path equal to dir itself also returns false.
  	return target.startsWith(prefix);
  }

  /**
   * Opens a file for viewing. A name without a dot that is a regular file goes to the log viewer,
   * and anything else goes to the platform opener on Windows or macOS. On other systems such names
   * are not opened.
   */
  static void displayFile(String filepath, String filename, String dir) {
  	
  	try {
  		
			File f = new File(filepath);
			
			//files without an extension are shown in the log viewer
			if (filename.indexOf(".") == -1 && f.isFile()) {
				// "README" opens here, but ".profile" does not because it contains a dot.
				new LogViewer(new File(filepath), filepath);
			} else {
				
				// On Windows the helper ShellExecute.exe is run from the working directory and
				// given the full path.
				if (os.startsWith("win")) {
					String executable = System.getProperty("user.dir")+File.separator+"ShellExecute.exe";
					String[] commandline = {executable, "-FileName", filepath};

					Runtime.getRuntime().exec(commandline);
				}
  		
			// On macOS only the file name is passed, and the process's working directory is set to
			// dir so the name resolves there.
			if (os.startsWith("mac")) {
				String[] command = {"open", filename};
				File workingDir = new File(dir);  
				Runtime.getRuntime().exec(command, null, workingDir);
			}
			
		  }
			
			
			
		} catch (Exception e) { Log.debug(e); 
			String error = e.getLocalizedMessage();
	    Log.log(Log.out, error);
	  }
  	
  }

}
