/*
 * Builds a two-pane file manager: a local directory listing on the left and an FTP server
 * directory listing on the right, with actions to navigate, create, delete, rename, view and copy
 * entries between them. All state lives in static fields, so the widgets made by the constructor
 * and the single shared FTPClient are what every static method acts on. Button clicks reach
 * actionPerformed, which picks a local or remote helper by action command; helpers change disk or
 * server state and then rebuild the affected table through displayLocalDir or displayRemoteDir. In
 * both tables row 0 is a synthetic parent-directory row, so table row n stands for listing entry
 * n-1. get() and put() hand transfers to timer tasks, while getFiles and putFiles count the
 * selected items first and then copy them.
 */
package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.FtpConnect;
import com.galbelor.engine.mods.ftp.FtpDirectoryListParser;
import com.galbelor.engine.mods.ftp.FtpGetDirTree;
import com.galbelor.engine.mods.ftp.FtpListLocDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpListRemDirTree;
import com.galbelor.engine.mods.ftp.FtpPutDirTree;
import com.galbelor.engine.mods.ftp.FtpTask;
import com.galbelor.engine.mods.ftp.FtpUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.mods.ftp.commons.Ftp;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.LogViewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Part of the Automize application.
 * 
 * Simple FTP Session manager.
 * Allows a user to connect to a server and perform basic FTP operations.
 */
public class FtpPanel implements ActionListener
{
    /**
     * Holds the local pane on the left and the remote pane on the right. getFiles, putFiles and
     * the navigation helpers set its cursor to wait while they work and back to default
     * afterwards, and startupConfiguration centres its divider.
     */
    public static JSplitPane transferSplitPane;
    /**
     * Volatile so that a write made on one thread is seen by a transfer running on another.
     * getFiles and putFiles clear it at their start and test it before each selected item; once it
     * is set they clear it, refresh the target listing, close the progress window and return
     * false.
     */
    public static volatile boolean abortTransfer = false;
    // Set by get() and put() and cleared when their timer task ends. Meanwhile the remote pane's
    // actions and a second transfer are ignored, so that they neither replace fileList nor send
    // commands on ftp while the transfer uses them.
    public static volatile boolean transferRunning = false;
    /**
     * The one connection shared by every remote action; null means not connected. Remote actions
     * that find it null construct FtpProfiles with no parent frame instead of doing their work,
     * and closeConnection logs out, disconnects and sets it back to null.
     */
    public static FTPClient ftp;
    /**
     * Progress window of the transfer in progress, or null. getFiles and putFiles replace it once
     * the totals are known and dispose it on each return path that follows its creation.
     */
    public static TransferProgress TP;
    private static JPanel ftpPanel;
    /**
     * Both start as SimpleTableModel instances holding one seed row, built by
     * initializeTransferPanelData; the display methods later replace their whole data vector on
     * each listing.
     */
    private static DefaultTableModel locXferModel, remXferModel;
    /**
     * Header labels for the remote table. They are passed to setDataVector on every relisting and,
     * together with ftpRemTableName, to ColumnWidths.
     */
    public static final Object[] remXferColumnNames =
    {"   ", MessagesGui.getString("FtpPanel.nameCol"),
	MessagesGui.getString("FtpPanel.sizeCol"),
	MessagesGui.getString("FtpPanel.typeCol"),
	MessagesGui.getString("FtpPanel.modifiedCol"),
	MessagesGui.getString("FtpPanel.attributesCol") };
    /**
     * The local table's header, with the same six labels as the remote one; displayLocalDir fills
     * the columns in order as icon, name, size, type, modification time and attributes.
     */
    public static final Object[] locXferColumnNames =
    {"   ", MessagesGui.getString("FtpPanel.nameCol"),
	MessagesGui.getString("FtpPanel.sizeCol"),
	MessagesGui.getString("FtpPanel.typeCol"),
	MessagesGui.getString("FtpPanel.modifiedCol"),
	MessagesGui.getString("FtpPanel.attributesCol") };
    private static JFrame mainFrame;
    private static JTable locXferTable, remXferTable;
    /**
     * In all code here the two mode buttons carry the same icon, and that icon object is the
     * transfer-mode state. toggleBinary compares it by identity against autoIcon, binaryIcon and
     * asciiIcon, and the transfer methods read binaryLocButton's icon to choose the FTP file type.
     */
    private static JButton binaryLocButton, binaryRemButton;
    /**
     * Passed with the settings file path to ColumnWidths whenever this table's widths are applied
     * or saved.
     */
    private static String ftpLocTableName = "FTP_LOC_TABLE";
    private static String ftpRemTableName = "FTP_REM_TABLE";
    /**
     * Passed with both save calls in the columnWidth action, so both tables are written to the
     * settings file with the same header.
     */
    private String propFileHeader = "FTP_PANEL_DATA";
    private JPanel locXferPanel, remXferPanel;
    private JScrollPane locXferTableScrollPane, remXferTableScrollPane;
    /**
     * Replaced from FtpConnect on each successful connect. It is handed to FtpDirectoryListParser
     * and the tree classes, and compared with NAMES_ONLY_LISTING, in which case transfers use the
     * bare entry name as the remote path.
     */
    private static String listStyle; // for remote file list parsing
    /**
     * Entry i describes remote table row i+1, because displayRemoteDir inserts the parent row at
     * index 0 after filling the model from this array. Remote actions read it as fileList[row -
     * 1], and each relisting replaces it.
     */
    private static FTPFile[] fileList; // for remote object operations
    private static JTextField locDirText, remDirText;
    private static JLabel hostLabel;
    private static JButton connectButton, taskButton, closeButton;
    private static JButton modeButton, helpButton, newBrowserButton;
    private static JButton columnWidthButton;
    private JButton homeRemButton, chdirRemButton, mkdirRemButton;
    private JButton viewRemButton, deleteRemButton, renameRemButton;
    private JButton xferRemButton, refreshRemButton;
    private JButton homeLocButton, chdirLocButton, mkdirLocButton;
    private JButton viewLocButton, deleteLocButton, renameLocButton;
    private JButton xferLocButton, refreshLocButton;
    private final static ImageIcon autoIcon = Images.TOOLS24; // to indicate auto-mode
    private final static ImageIcon asciiIcon = Images.ASCII24;
    private final static ImageIcon binaryIcon = Images.BINARY24;
    /**
     * Server working directory read right after login, before the profile's remote directory is
     * entered, so the home button returns to the directory the server started the session in.
     */
    private static String remHomeDir;

    // Used for determining what OS we are on for file dude button requirements
    private static String os = System.getProperty("os.name").toLowerCase();


    /**
     * Class constructor
     * @param frame Frame panel is on
     */
    public FtpPanel(JFrame frame)
    {
	// Static, so the frame of the most recently built panel is the parent used by the connect and
	// task dialogs.
	mainFrame = frame;

	// Create FTP session buttons
	connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"),
		Images.CONNECT24);
	// actionPerformed compares against the action command strings set on these buttons; a command
	// with no matching branch leads to the unknown-command error dialog.
	connectButton.setActionCommand("connect");
	connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
	connectButton.setBorderPainted(false);
	connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
	connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);

	closeButton = new JButton(MessagesGui.getString("FtpPanel.closeButton"),
		Images.EXIT24);
	closeButton.setActionCommand("closeConnection");
	closeButton.setToolTipText(MessagesGui.getString("FtpPanel.closeConnection"));
	closeButton.setBorderPainted(false);
	closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
	closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);

	taskButton = new JButton(MessagesGui.getString("FtpPanel.taskButton"), Images.TOOLS24);
	taskButton.setActionCommand("ftpTaskButton");
	taskButton.setToolTipText(MessagesGui.getString("FtpPanel.ftpTaskTooltip"));
	taskButton.setBorderPainted(false);
	taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
	taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);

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

	newBrowserButton = new JButton(MessagesGui.getString("FtpPanel.browserButton"),
		Images.NEW24);
	newBrowserButton.setActionCommand("newBrowser");
	newBrowserButton.setToolTipText(MessagesGui.getString("FtpPanel.newBrowserTip"));
	newBrowserButton.setBorderPainted(false);
	newBrowserButton.setHorizontalTextPosition(SwingConstants.CENTER);
	newBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);

	columnWidthButton = new JButton(MessagesGui.getString("FtpPanel.widthButton"), 
		Images.COL_WIDTH24);
	columnWidthButton.setActionCommand("columnWidth");
	columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
	columnWidthButton.setBorderPainted(false);
	columnWidthButton.setHorizontalTextPosition(SwingConstants.CENTER);
	columnWidthButton.setVerticalTextPosition(SwingConstants.BOTTOM);

	// Create local transfer panel
	initializeTransferPanelData();
	locXferTable = new JTable(locXferModel);
	locXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	locXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	locXferTable.getTableHeader().setReorderingAllowed(false);
	// Widths are applied while the seed row is still in the model, and the seed row is removed on
	// the next line, so the table is empty until the first listing.
	ColumnWidths.setColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames,
		Paths.FTP_PANEL_SETTINGS_FILEPATH);
	locXferModel.removeRow(0); // removes initial seed data
	locXferTableScrollPane = new JScrollPane(locXferTable);
	locXferTableScrollPane.setHorizontalScrollBarPolicy(
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	locXferTableScrollPane.setVerticalScrollBarPolicy(
		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

	// Create local transfer panel's toolbar buttons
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
	// "putLoc" leads actionPerformed to put(), so this button uploads the selected local entries
	// into the remote directory.
	xferLocButton.setActionCommand("putLoc");
	xferLocButton.setBorderPainted(false);

	// Both mode buttons begin with autoIcon, which is the first state tested in toggleBinary, so
	// the panel starts in automatic mode.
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

	// Create local transfer panel's textfield for directory display
	locDirText = new JTextField(15);
	locDirText.setEditable(false);
	locDirText.addMouseListener(new CopyPasteClipboard(locDirText));

	// Construct local transfer panel
	locXferPanel = new JPanel(new BorderLayout());
	JToolBar locBar = new JToolBar(SwingConstants.VERTICAL);
	locBar.add(homeLocButton);
	locBar.add(chdirLocButton);
	locBar.add(mkdirLocButton);
	locBar.add(deleteLocButton);
	locBar.addSeparator();
	locBar.add(xferLocButton);
	locBar.addSeparator();
	locBar.add(binaryLocButton);
	locBar.add(renameLocButton);
	// Check to see if it's Windows, and add the file dude viewer
	if (os.startsWith("windows")){
		locBar.add(viewLocButton);
	}
	locBar.add(refreshLocButton);
	locBar.setFloatable(false);
	
	locXferPanel.add(locDirText, BorderLayout.NORTH);
	locXferPanel.add(locXferTableScrollPane, BorderLayout.CENTER);
	locXferPanel.add(locBar, BorderLayout.EAST);

	// Create remote transfer panel
	remXferTable = new JTable(remXferModel);
	remXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	remXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	remXferTable.getTableHeader().setReorderingAllowed(false);
	ColumnWidths.setColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames,
		Paths.FTP_PANEL_SETTINGS_FILEPATH);
	remXferModel.removeRow(0); // removes initial seed data
	remXferTableScrollPane = new JScrollPane(remXferTable);
	remXferTableScrollPane.setHorizontalScrollBarPolicy(
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	remXferTableScrollPane.setVerticalScrollBarPolicy(
		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

	// Construct remote transfer panel
	remXferPanel = new JPanel(new BorderLayout());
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
	// "putRem" is routed by actionPerformed to get(), so this button downloads the selected remote
	// entries into the local directory.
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

	JToolBar remBar = new JToolBar(SwingConstants.VERTICAL);
	remBar.add(homeRemButton);
	remBar.add(chdirRemButton);
	remBar.add(mkdirRemButton);
	remBar.add(deleteRemButton);
	remBar.addSeparator();
	remBar.add(xferRemButton);
	remBar.addSeparator();
	remBar.add(binaryRemButton);
	remBar.add(renameRemButton);
	// Check to see if it's Windows, and add the file dude viewer
	if (os.startsWith("windows")){
		remBar.add(viewRemButton);
	}
	remBar.add(refreshRemButton);
	remBar.setFloatable(false);

	remDirText = new JTextField(15);
	remDirText.setEditable(false);
	remDirText.addMouseListener(new CopyPasteClipboard(remDirText));

	hostLabel = new JLabel("", SwingConstants.RIGHT);
	JPanel remHostPanel = new JPanel(new BorderLayout());
	remHostPanel.add(remDirText, BorderLayout.CENTER);
	remHostPanel.add(hostLabel, BorderLayout.EAST);
	remXferPanel.add(remHostPanel, BorderLayout.NORTH);
	remXferPanel.add(remXferTableScrollPane, BorderLayout.CENTER);
	// The remote toolbar goes on the WEST side and the local one on the EAST side, so both
	// toolbars sit next to the divider.
	remXferPanel.add(remBar, BorderLayout.WEST);

	// Construct our transfer panel split pane
	transferSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
		locXferPanel, remXferPanel);
	transferSplitPane.setOneTouchExpandable(true);
	transferSplitPane.setDividerSize(10);

	// Construct our main toolbar
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);
	// addToolbarButtons reads the static session buttons, so it must run after they are created
	// above.
	addToolbarButtons(toolBar);
	toolBar.setBorderPainted(false);

	// Construct the main panel
	ftpPanel = new JPanel(new BorderLayout());
	ftpPanel.add(toolBar, BorderLayout.NORTH);
	ftpPanel.add(transferSplitPane, BorderLayout.CENTER);

	// Attach ActionListeners to buttons
	taskButton.addActionListener(this);
	connectButton.addActionListener(this);
	closeButton.addActionListener(this);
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

	// Listens for mouse events on local transfer table
	locXferTable.addMouseListener(new FtpPanelClosure(this));

	// Listens for mouse events on remote transfer table
	remXferTable.addMouseListener(new FtpPanelClosure2(this));
    }


    /* Returns ftp main panel
     * @return JPanel of main ftp window.
     */
    public JPanel getFtpPane()
    {
	return ftpPanel;
    }


    /*
     * Configure startup with the split pane divider
     * in the middle.
     */
    public static void startupConfiguration()
    {
	// A proportional divider location has no effect until the split pane is shown and sized.
	// Queuing the call on the event thread lets pending layout work run first, and 0.5 then puts
	// the divider at half the width.
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		transferSplitPane.setDividerLocation(0.5);
	    }
	});
    }


    /*
     * Add buttons to the toolbar.
     * @param JToolBar main toolbar
     */
    public static void addToolbarButtons(JToolBar toolBar)
    {
	// Works on the static buttons made by the constructor; before any FtpPanel exists they are
	// null, and adding a null component throws NullPointerException.
	toolBar.add(connectButton);
	toolBar.add(closeButton);
	toolBar.add(taskButton);
	toolBar.add(newBrowserButton);
	toolBar.add(columnWidthButton);
	toolBar.add(modeButton);
	toolBar.add(helpButton);
    }


    /*
     * Display files/folder of local directory.
     * Used for refreshing when content has changed.
     * @param locDir String
     */
    private static void displayLocalDir(String locDir)
    {
	try
	{
	    ImageIcon fileIcon = Images.FILE16;
	    ImageIcon dirIcon = Images.DIR16;
	    ImageIcon hiddenIcon = Images.HIDDEN16;
	    ImageIcon upIcon = Images.GOUP16;
	    // Clear old entries
	    for (int i = locXferModel.getRowCount() - 1; i >= 0; i--)
	    {
		locXferModel.removeRow(i);
	    }

	    File f = new File(locDir);
	    // listFiles returns null when locDir is not a readable directory. The length access below
	    // then throws, and the handler puts the exception message in the status label, leaving the
	    // table cleared and locDirText unchanged.
	    File[] fileList = f.listFiles();
	    DateFormat df = DateFormat.getDateTimeInstance();
	    Object[][] data = new Object[fileList.length][6];
	    GlobalsGui.statusLabel.setText(
		    MessagesGui.getString("FtpPanel.locDirEqMsg")+ locDir + 
		    MessagesGui.getString("FtpPanel.objEqMsg") + Integer.toString(fileList.length));
	    for (int i = 0; i < fileList.length; i++)
	    {
		data[i][0] = fileIcon;
		data[i][1] = fileList[i].getName();
		// Integer division by 1000 rounds down: 1999 bytes shows as "1KB", and anything under 1000
		// bytes shows as "0KB". For directories the cell is blanked just below.
		data[i][2] = Long.toString(fileList[i].length()/1000) + "KB";
		data[i][3] = "file";
		if (fileList[i].isDirectory())
		{
		    data[i][0] = dirIcon;
		    data[i][3] = "dir";
		    data[i][2] = "";
		}
		data[i][4] = df.format(new Date(fileList[i].lastModified()));
		// The attribute string is built one flag at a time: "d" or "-", then "r" or "-", then "w"
		// or "-", then "h" only when the entry is hidden. A readable, writable, hidden directory
		// gives "drwh"; a visible read-only file gives "-r-".
		if (fileList[i].isDirectory())
		{
		    data[i][5] = "d";
		}
		else
		{
		    data[i][5] = "-";
		}
		if (fileList[i].canRead())
		{
		    data[i][5] = data[i][5] + "r";
		}
		else
		{
		    data[i][5] = data[i][5] + "-";
		}
		if (fileList[i].canWrite())
		{
		    data[i][5] = data[i][5] + "w";
		}
		else
		{
		    data[i][5] = data[i][5] + "-";
		}
		if (fileList[i].isHidden())
		{
		    data[i][5] = data[i][5] + "h";
		    // The hidden icon replaces the file or directory icon, so hidden entries look alike
		    // whatever their type.
		    data[i][0] = hiddenIcon;
		}
	    }
	    // setDataVector also resets the column identifiers, after which the JTable rebuilds its
	    // columns at default widths; that is why ColumnWidths is applied again once the parent row
	    // has been inserted.
	    locXferModel.setDataVector(data, locXferColumnNames);
	    Object[] row = new Object[6];
	    row[0] = upIcon;
	    row[1] = "";
	    row[2] = "";
	    row[3] = "";
	    row[4] = "";
	    row[5] = "";
	    // The blank row with the up icon goes to index 0, so every listing row sits one below its
	    // array index. locXferDblClk treats row 0 as a move to the parent directory, and the other
	    // actions skip it.
	    locXferModel.insertRow(0, row);
	    ColumnWidths.setColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames,
		    Paths.FTP_PANEL_SETTINGS_FILEPATH);
	    
	    // The path field is updated only after a listing succeeds.
	    locDirText.setText(locDir);
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Display files/folder of remote directory.
     * Used for refreshing when content has changed.
     * @param remDir String
     */
    private static void displayRemoteDir(String remDir)
    {
	try
	{
	    ImageIcon fileIcon = Images.FILE16;
	    ImageIcon dirIcon = Images.DIR16;
	    ImageIcon hiddenIcon = Images.HIDDEN16;
	    ImageIcon upIcon = Images.GOUP16;
	    // Clear old entries
	    for (int i = remXferModel.getRowCount() - 1; i >= 0; i--)
	    {
		remXferModel.removeRow(i);
	    }
	    // this is done to get fileList
	    fileList = new FtpDirectoryListParser(ftp, remDir, listStyle).getFileList();
	    if (fileList == null)
	    {
		// An empty array keeps the loop and the row-minus-one lookups working when no listing came
		// back; the table then holds only the parent row.
		fileList = new FTPFile[0];
	    }
	    DateFormat df = DateFormat.getDateTimeInstance();
	    Object[][] data = new Object[fileList.length][6];
	    GlobalsGui.statusLabel.setText(
		    MessagesGui.getString("FtpPanel.remDirEqMsg") + remDir + 
		    MessagesGui.getString("FtpPanel.objEqMsg") + Integer.toString(fileList.length));
	    for (int i = 0; i < fileList.length; i++)
	    {
		data[i][1] = fileList[i].getName();
		data[i][2] = Long.toString(fileList[i].getSize()/1000) + "KB";
		// Each entry starts as "unknown" with the hidden icon, and the checks below override that
		// in order. The link check runs last, so a symbolic link is shown as "link" with "->" and
		// its target appended to the name, for example "docs->/srv/docs".
		data[i][3] = "unknown";
		data[i][0] = hiddenIcon;
		if (fileList[i].isDirectory())
		{
		    data[i][3] = "dir";
		    data[i][0] = dirIcon;
		    data[i][2] = "";
		}
		if (fileList[i].isFile())
		{
		    data[i][3] = "file";
		    data[i][0] = fileIcon;
		}
		if (fileList[i].isSymbolicLink())
		{
		    data[i][3] = "link";
		    data[i][1] = data[i][1] + "->" + fileList[i].getLink();
		    data[i][0] = hiddenIcon;
		}
		// Formatted with the default locale's date and time style, the same as the local listing.
		data[i][4] = df.format(fileList[i].getTimestamp().getTime());
		data[i][5] = new FtpUtilities().getPermissions(fileList[i]);
	    }
	    remXferModel.setDataVector(data, remXferColumnNames);
	    Object[] row = new Object[6];
	    row[0] = upIcon;
	    row[1] = "";
	    row[2] = "";
	    row[3] = "";
	    row[4] = "";
	    row[5] = "";
	    remXferModel.insertRow(0, row);
	    ColumnWidths.setColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames,
		    Paths.FTP_PANEL_SETTINGS_FILEPATH);
	    
	    remDirText.setText(remDir);
	}
	catch (Exception e)
	{
	    Log.debug(e);
	    GlobalsGui.statusLabel.setText(e.getMessage());
	}
    }


    /*
     * Toggles auto/binary/ascii transfer mode
     */
    private void toggleBinary()
    {
	try
	{
	    // The mode cycles from auto to binary to ascii and back to auto. Only binaryLocButton's
	    // icon is read, and both buttons are always set together so they stay equal; any other
	    // icon leaves both unchanged.
	    if (binaryLocButton.getIcon() == autoIcon)
	    {
		binaryLocButton.setIcon(binaryIcon);
		binaryRemButton.setIcon(binaryIcon);
		GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.binModSetMsg"));
	    }
	    else if (binaryLocButton.getIcon() == binaryIcon)
	    {
		binaryLocButton.setIcon(asciiIcon);
		binaryRemButton.setIcon(asciiIcon);
		GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.ascModSetMsg"));
	    }
	    else if (binaryLocButton.getIcon() == asciiIcon)
	    {
		binaryLocButton.setIcon(autoIcon);
		binaryRemButton.setIcon(autoIcon);
		GlobalsGui.statusLabel.setText("Automatic binary/acii mode");
	    }
	}
	catch (Exception e)
	{
	    Log.debug(e);
	}
    }


    /**
     * Provides main button action.
     */
    public void actionPerformed(ActionEvent ae)
    {
	try
	{
	    // All buttons route here, and each branch compares the exact command string set in the
	    // constructor.
	    String cmd = ae.getActionCommand();

	    // For example "chdirRem" ends with "Rem" and is dropped while a transfer runs, whereas
	    // "chdirLoc" and "homeLoc" still work. "putLoc" has to be named on its own because it does
	    // not end with "Rem".
	    if (transferRunning && (cmd.endsWith("Rem") || cmd.equals("putLoc")))
	    {
		return;
	    }
	    if (cmd.equals("connect"))
	    {
		new FtpProfiles(mainFrame);
	    }
	    else if (cmd.equals("closeConnection"))
	    {
		if (ftp != null)
		{
		    // Logout is sent before the disconnect, and its reply goes to the status label and the
		    // log. If either call throws, the outer handler shows the error and ftp keeps its old
		    // value.
		    ftp.logout();
		    GlobalsGui.statusLabel.setText(ftp.getReplyString());
		    Log.log(Log.out, ftp.getReplyString());
		    ftp.disconnect();
		    ftp = null;

		}
	    }
	    else if (cmd.equals("ftpTaskButton"))
	    {
		// The task dialog is built with the panel's frame, and the two directory fields are copied
		// from this panel so it opens on the directories the browser is showing.
		Ftp ftpTask = new Ftp(mainFrame, "");
		// sets Ftp task dirs to the ones displayed in this panel
		ftpTask.getRemoteDirText().setText(remDirText.getText());
		ftpTask.getLocalDirText().setText(locDirText.getText());
	    }
	    else if (cmd.equals("help"))
	    {
		new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
	    }
	    else if (cmd.equals("newBrowser"))
	    {
		// Another browser starts as a separate process: EngineLauncher supplies the command line
		// for the FtpBrowser class, and the process runs in MAIN_FOLDER with its own static state.
		String command = EngineLauncher.getCommandline(
			"com.galbelor.gui.mods.ftp.FtpBrowser", "");
		File workingDir = new File(Paths.MAIN_FOLDER);
		Runtime.getRuntime().exec(command, null, workingDir);
	    }
	    else if (cmd.equals("columnWidth"))
	    {
		// Update column widths to current settings
		ColumnWidths.saveColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames,
			Paths.FTP_PANEL_SETTINGS_FILEPATH, propFileHeader, false);
		ColumnWidths.saveColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames,
			Paths.FTP_PANEL_SETTINGS_FILEPATH, propFileHeader, true);
	    }
	    else if (cmd.equals("mode"))
	    {
		new AsciiBinary();
	    }
	    else if (cmd.equals("binaryToggle"))
	    {
		toggleBinary();
	    }
	    else if (cmd.equals("homeLoc"))
	    {
		displayLocalDir(System.getProperty("user.home"));
	    }
	    else if (cmd.equals("chdirLoc"))
	    {
		loadLocalDir();
	    }
	    else if (cmd.equals("mkdirLoc"))
	    {
		makeLocalDir();
	    }
	    else if (cmd.equals("deleteLoc"))
	    {
		deleteLocalObject();
	    }
	    else if (cmd.equals("renameLoc"))
	    {
		renameLocalObject();
	    }
	    else if (cmd.equals("refreshLoc"))
	    {
		refreshLocalDir();
	    }
	    else if (cmd.equals("viewLoc"))
	    {
		viewLoc();
	    }
	    else if (cmd.equals("putLoc"))
	    {
		// Cleared before scheduling so that a stop left over from an earlier transfer does not end
		// this one at once.
		abortTransfer = false;
		put();
	    }
	    else if (cmd.equals("homeRem"))
	    {
		displayRemoteDir(remHomeDir);
	    }
	    else if (cmd.equals("chdirRem"))
	    {
		loadRemoteDir();
	    }
	    else if (cmd.equals("mkdirRem"))
	    {
		makeRemoteDir();
	    }
	    else if (cmd.equals("deleteRem"))
	    {
		deleteRemoteObject();
	    }
	    else if (cmd.equals("renameRem"))
	    {
		renameRemoteObject();
	    }
	    else if (cmd.equals("refreshRem"))
	    {
		refreshRemoteDir();
	    }
	    else if (cmd.equals("putRem"))
	    {
		// Despite the command name, this starts a download: get() schedules the retrieval of the
		// selected remote entries.
		abortTransfer = false;
		get();
	    }
	    else if (cmd.equals("viewRem"))
	    {
		viewRem();
	    }
	    else
	    {
		// Reached only when a component carries a command string not listed above.
		JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"),
			MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
	    }
	}
	catch (Exception e)
	{
	    JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
		    JOptionPane.ERROR_MESSAGE);
	    Log.debug(e);
	}
    }


    /*
     * Connect to the host.
     * @param profile String
     */
    static void connectHost(String profile)
    {
	try
	{
	    // Load the ftp profile properties
	    Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
	    String locDir = props.getProperty(profile + "_locDir");
	    String remDir = props.getProperty(profile + "_remDir");
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    FtpConnect c = new FtpConnect();
	    // A null result means the connection failed. ftp is then null, so the panel behaves as
	    // disconnected; the cursor is restored and nothing else changes.
	    ftp = c.connect(profile);
	    if (ftp == null)
	    {
		GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.faiConnMsg"));
		c = null;
		transferSplitPane
		.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return;
	    }
	    hostLabel.setText(c.host);
	    // Read before the profile's remote directory is entered, so the home button goes back to
	    // the directory the server started in.
	    remHomeDir = new FtpUtilities().getWorkingDirectory(ftp);
	    listStyle = c.listStyle;
	    c = null;
	    // Only binary mode is applied at connect time. In auto and ascii modes the file type is
	    // left unchanged here, and transfers set it for each file.
	    if (binaryLocButton.getIcon() == binaryIcon)
	    {
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		GlobalsGui.statusLabel.setText(ftp.getReplyString());
	    }
	    // An empty setting keeps the login directory. The field below shows whatever the server
	    // reports after the change, so a refused change shows the login directory.
	    if (!remDir.equals(""))
	    {
		ftp.changeWorkingDirectory(remDir);
		GlobalsGui.statusLabel.setText(ftp.getReplyString());
	    }
	    remDirText.setText(new FtpUtilities().getWorkingDirectory(ftp));
	    // A blank local setting falls back to the user's home directory.
	    if (locDir.trim().equals(""))
	    {
		locDir = System.getProperty("user.home");
		locDirText.setText(locDir);
	    }
	    else
	    {
		locDirText.setText(locDir);
	    }
	    // The cursor is reset before the two listings, so both run with the default cursor.
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    displayLocalDir(locDir);
	    // this is done to get file listings for remote file manipulations
	    displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.log(Log.out, e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Downloads the objects selected in the remote file list into the local directory.
     * Local files are not overwritten when they are newer than the remote ones.
     * @returns true on success and false on error
     */
    static boolean getFiles()
    {
	// Collects notes on skipped files and names-only paths, written to the log once at the end.
	StringBuffer message = new StringBuffer();

	try
	{
	    // Check FTP connection
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return false;
	    }
	    abortTransfer = false;
	    // Get all GUI fields as string variables
	    String locDir = locDirText.getText();
	    String remDir = remDirText.getText();
	    // Determine total files and sizes for transfer progress
	    int files = 0; // total files
	    long size = 0; // total bytes
	    // Get selected items in GUI list
	    int[] rows = remXferTable.getSelectedRows();
	    if (rows.length == 0)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return false;
	    }
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // First pass: a progress window with zero totals is shown while files and bytes are
	    // counted, and it is replaced once the counts are known.
	    TP = new TransferProgress(files, size, false);
	    TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));

	    for (int i = 0; i < rows.length; i++)
	    {
		// Skip first row.
		if (rows[i] == 0) { continue; }
		// The name comes from fileList rather than the table cell, so link rows use the plain
		// entry name without the "->" suffix.
		String file = fileList[rows[i] - 1].getName();
		String localPath = locDir + File.separator + file;
		// Names that would leave locDir are skipped. For locDir "/home/u/dl", an entry ".."
		// resolves to "/home/u" and "." to the directory itself, and both fail isInDir in this
		// pass and the next.
		if (!isInDir(locDir, localPath)) { continue; }
		// treat selected items individually
		String remotePath = remDir + "/" + file;
		// NAMES ONLY fix
		if ((listStyle).equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
		{
		    message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
		    remotePath = file;
		}
		// A file adds 1 to the count and its size to the total, and a directory adds the files and
		// size fields of FtpListRemDirTree. One 2000-byte file plus a folder reported as 3 files
		// and 5000 bytes gives totals of 4 and 7000.
		if (fileList[rows[i] - 1].isFile())
		{
		    files = files + 1;
		    size = size + fileList[rows[i] - 1].getSize();
		}
		else
		{
		    FtpListRemDirTree flrdt = new FtpListRemDirTree(ftp, localPath, remotePath,
			    "", "", true, false, listStyle);
		    files = files + flrdt.files;
		    size = size + flrdt.size;
		}
	    }

	    TP.dispose();
	    TP = null;
	    // The replacement window gets the counted totals and true as its third argument, where the
	    // counting window got false.
	    TP = new TransferProgress(files, size, true);

	    for (int i = 0; i < rows.length; i++)
	    {
		// The flag is tested here before each selected item. On a stop, refreshLocalDir also
		// returns the cursor to default as it finishes.
		if (abortTransfer)
		{
		    abortTransfer = false;
		    refreshLocalDir(); // in case some stuff got through before canceling
		    TP.dispose();
		    TP = null;
		    return false;
		}
		// Skip first row.
		if (rows[i] == 0) { continue; }
		String file = fileList[rows[i] - 1].getName();
		String localPath = locDir + File.separator + file;
		if (!isInDir(locDir, localPath)) { continue; }
		// treat selected items individually
		String remotePath = remDir + "/" + file;

		if ((listStyle).equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
		{
		    message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
		    remotePath = file;
		}

		if (fileList[rows[i] - 1].isFile())
		{
		    // newLocFile receives the remote timestamp and the local path. A false result skips
		    // the download and records the path in the message; true goes on to fetch the file.
		    if (!new FtpUtilities().newLocFile(fileList[rows[i] - 1].getTimestamp().getTime(), localPath, 0, null))
		    {
			message.append(localPath + MessagesGui.getString("FtpPanel.newFilExiMsg"));
		    }
		    else
		    {
			// The file type is chosen per file from the mode buttons' icon: auto derives it from
			// the file name through getAutoTransferMode, and the other two force binary or ascii.
			if (binaryLocButton.getIcon() == autoIcon)
			{
			    ftp.setFileType(FtpUtilities.getAutoTransferMode(file));
			}
			else if (binaryLocButton.getIcon() == binaryIcon)
			{
			    ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
			else if (binaryLocButton.getIcon() == asciiIcon)
			{
			    ftp.setFileType(FTP.ASCII_FILE_TYPE);
			}
			new FtpUtilities().getFile(ftp, localPath, remotePath, true, 0, null);
		    }
		}
		else
		{
		    // Directories are copied by FtpGetDirTree, with the same mode mapped to the FtpTask
		    // constants; startFileWalker runs the copy.
		    FtpGetDirTree fgdt = new FtpGetDirTree(ftp, localPath, remotePath, true, listStyle);
		    if (binaryLocButton.getIcon() == autoIcon)
		    {
			fgdt.setTransferMode(FtpTask.AUTO_MODE);
		    }
		    else if (binaryLocButton.getIcon() == binaryIcon)
		    {
			fgdt.setTransferMode(FtpTask.BINARY);
		    }
		    else if (binaryLocButton.getIcon() == asciiIcon)
		    {
			fgdt.setTransferMode(FtpTask.ASCII);
		    }
		    fgdt.startFileWalker();
		}
	    }
	    String out = message.toString();
	    Log.log(Log.out, out);
	    TP.dispose();
	    TP = null;
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    // Relisting shows the downloaded entries, and it also leaves the cursor at default.
	    refreshLocalDir();
	    return true;
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    // TP is null if the failure came before the window was created or after it was released.
	    if (TP != null) { TP.dispose(); TP = null; }
	    JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
		    JOptionPane.ERROR_MESSAGE);
	    Log.debug(e);
	    return false;
	}
    }


    /**
     * Uploads the objects selected in the local file list into the remote directory.
     * Remote files are not overwritten when they are newer than the local ones.
     * @returns true on success and false on error
     */
    static boolean putFiles()
    {
	StringBuffer message = new StringBuffer();

	try
	{
	    // Check FTP connection
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return false;
	    }

	    abortTransfer = false;
	    // Get all GUI fields as string variables
	    String locDir = locDirText.getText();
	    String remDir = remDirText.getText();
	    // Determine total files and sizes for transfer progress
	    int files = 0; // total files
	    long size = 0; // total bytes
	    // Get selected items in GUI list
	    int[] rows = locXferTable.getSelectedRows();
	    if (rows.length == 0)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return false;
	    }
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    TP = new TransferProgress(files, size, false);
	    TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));

	    for (int i = 0; i < rows.length; i++)
	    {
		// Skip first row.
		if (rows[i] == 0) { continue; }
		// Local names are read from column 1 of the local table, so the table has to match the
		// directory in locDirText; the local side has no array like fileList.
		String file = locXferModel.getValueAt(rows[i], 1).toString();
		String localPath = locDir + File.separator + file;
		// treat selected items individually
		String remotePath = remDir + "/" + file;
		// NAMES ONLY fix
		if ((listStyle).equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
		{
		    message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
		    remotePath = file;
		}
		File f = new File(localPath);
		// Anything that is not a regular file is counted as a tree by FtpListLocDirTree, with its
		// files and size fields added to the totals.
		if (f.isFile())
		{
		    files = files + 1;
		    size = size + f.length();
		}
		else
		{
		    FtpListLocDirTree flldt = new FtpListLocDirTree(localPath, remotePath, "", "", true, false);
		    files = files + flldt.files;
		    size = size + flldt.size;
		}
	    }

	    TP.dispose();
	    TP = null;
	    TP = new TransferProgress(files, size, true);

	    for (int i = 0; i < rows.length; i++)
	    {
		// Tested before each selected item. On a stop, refreshRemoteDir relists the server
		// directory and leaves the cursor at default, since ftp is known to be connected here.
		if (abortTransfer)
		{
		    abortTransfer = false;
		    refreshRemoteDir(); 
		    TP.dispose();
		    TP = null;
		    return false;
		}
		// Skip first row.
		if (rows[i] == 0) { continue; }
		String file = locXferModel.getValueAt(rows[i], 1).toString();
		String localPath = locDir + File.separator + file;
		// treat selected items individually
		String remotePath = remDir + "/" + file;

		if ((listStyle).equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
		{
		    message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
		    remotePath = file;
		}

		File f = new File(localPath);
		if (f.isFile())
		{
		    // newRemFile compares the local modification time with the remote entry in remDir.
		    // False skips the upload and records remotePath in the message.
		    if (!new FtpUtilities().newRemFile(ftp, new Date(f.lastModified()), remDir, remotePath, listStyle, 0, null))
		    {
			message.append(remotePath + MessagesGui.getString("FtpPanel.newFilExiMsg"));
		    }
		    else
		    {
			if (binaryLocButton.getIcon() == autoIcon)
			{
			    ftp.setFileType(FtpUtilities.getAutoTransferMode(file));
			}
			else if (binaryLocButton.getIcon() == binaryIcon)
			{
			    ftp.setFileType(FTP.BINARY_FILE_TYPE);
			}
			else if (binaryLocButton.getIcon() == asciiIcon)
			{
			    ftp.setFileType(FTP.ASCII_FILE_TYPE);
			}
			// The file is uploaded with its local length passed alongside the two paths, after the
			// file type has been set just above.
			new FtpUtilities().putFile(ftp, localPath, remotePath, true, f.length(), null);
		    }
		}
		else
		{
		    // Non-file entries are uploaded as a tree by FtpPutDirTree, using the same mode
		    // mapping as the download path.
		    FtpPutDirTree fpdt = new FtpPutDirTree(ftp, localPath, remotePath, true, listStyle);
		    if (binaryLocButton.getIcon() == autoIcon)
		    {
			fpdt.setTransferMode(FtpTask.AUTO_MODE);
		    }
		    else if (binaryLocButton.getIcon() == binaryIcon)
		    {
			fpdt.setTransferMode(FtpTask.BINARY);
		    }
		    else if (binaryLocButton.getIcon() == asciiIcon)
		    {
			fpdt.setTransferMode(FtpTask.ASCII);
		    }
		    fpdt.startFileWalker();
		}
	    }
	    String out = message.toString();
	    Log.log(Log.out, out);
	    TP.dispose();
	    TP = null;
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    // Relisting the remote side shows the uploaded entries and leaves the cursor at default.
	    refreshRemoteDir();
	    return true;
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    if (TP != null) { TP.dispose(); TP = null; }
	    JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"),
		    JOptionPane.ERROR_MESSAGE);
	    Log.debug(e);
	    return false;
	}
    }


    /**
     * Background processing for file transfer. Allows display of progress bar
     * and cancels if necessary.
     * @return true if the task was scheduled
     */
     static boolean get()
     {
	try
	{
	    // A new Timer for each transfer; a delay of 0 runs the task at once on the Timer's own
	    // thread, so the event thread returns without waiting for the transfer.
	    Timer timer = new Timer();			// create new timer
	    GetFiles Task = new GetFiles();	// instantiate task
	    // Set before scheduling, so clicks that arrive before the task starts are already ignored.
	    transferRunning = true;
	    timer.schedule(Task, 0);			// run task
	    return true;
	}
	catch (Exception e)
	{
	    Log.debug(e);
	    return false;
	}
     }

    /**
     * Background processing for file transfer. Allows display of progress bar
     * and cancels if necessary.
     * @return true if the task was scheduled
     */
     static boolean put()
     {
	try
	{
	    Timer timer = new Timer();			// create new timer
	    PutFiles Task = new PutFiles();	// instantiate task
	    // Same order as in get(): the flag goes up before the task can start.
	    transferRunning = true;
	    timer.schedule(Task, 0);			// run task
	    return true;
	}
	catch (Exception e)
	{
	    Log.debug(e);
	    return false;
	}
     }


    /**
     * Initialize data for the two tables.
     */
    public static void initializeTransferPanelData()
    {
	try
	{
	    // The seed row has one cell per column name and exists only while the constructor applies
	    // the first column widths; it is removed right after.
	    Object[][] locXferSeedData = new Object[1][locXferColumnNames.length];
	    locXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
	    locXferSeedData[0][1] = new String("Really Really Really long name");
	    locXferSeedData[0][2] = new String("256 Kb");
	    locXferSeedData[0][3] = new String("file");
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
	}
	catch (Exception e)
	{
	    Log.debug(e);
	}
    }


    /*
     * Opens a dialog to load directory and then refreshes list. 
     */
    static void loadLocalDir()
    {
	try
	{
	    JFileChooser chooser = new JFileChooser();
	    // Only directories can be chosen; cancelling leaves the field and table unchanged.
	    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    int returnVal = chooser.showOpenDialog(null);
	    if (returnVal == JFileChooser.APPROVE_OPTION)
	    {
		String dir = chooser.getSelectedFile().getPath();
		locDirText.setText(dir);
		displayLocalDir(dir);
	    }
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Refreshes listing of local directory. 
     */
    static void refreshLocalDir()
    {
	try
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // Relists from the field's text, so it shows whatever directory the field names.
	    displayLocalDir(locDirText.getText());
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Opens a dialog to load directory and then refreshes list. 
     */
    static void loadRemoteDir()
    {
	try
	{
	    if (ftp != null)
	    {
		JTextField tf = new JTextField(25);
		// The dialog is parented to a new text field that is not in any window, and returns null
		// on cancel.
		String dirName = JOptionPane.showInputDialog(tf,
			MessagesGui.getString("FtpPanel.enterDirectoryPath"));
		if (dirName == null) { return; }
		// The boolean result is not checked here; the table shows the server's reported directory,
		// so a refused change relists the current one. The status label then shows the reply to
		// the last command sent.
		ftp.changeWorkingDirectory(dirName);
		displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
		GlobalsGui.statusLabel.setText(ftp.getReplyString());
	    }
	    else
	    {
		new FtpProfiles(null);
	    }
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Refreshes listing of remote connected directory. 
     */
    static void refreshRemoteDir()
    {
	try
	{
	    if (ftp != null)
	    {
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Relists the path shown in the field, then shows the server's last reply in the status
		// label.
		displayRemoteDir(remDirText.getText());
		GlobalsGui.statusLabel.setText(ftp.getReplyString());
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	    else
	    {
		new FtpProfiles(null);
	    }
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Handles double-click in local transfer panel
     */
    static void locXferDblClk()
    {
	try
	{
	    // getSelectedRow gives the lowest selected row, or -1 when none is selected; -1 makes
	    // getValueAt throw, and the handler reports it in the status label.
	    int sel = locXferTable.getSelectedRow();
	    String dir = locDirText.getText();
	    // double-click on up directory
	    if (sel == 0)
	    {
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		File f = new File(dir);
		// At a root such as "/" there is no parent and nothing changes; "/home/u" moves to
		// "/home".
		if (f.getParentFile() != null)
		{
		    String parent = f.getParentFile().getPath();
		    locDirText.setText(parent);
		    displayLocalDir(parent);
		}
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return;
	    }
	    String file = locXferModel.getValueAt(sel, 1).toString();
	    String filePath = dir + File.separator + file;
	    // Double-clicking a file row does nothing; only directories are entered.
	    if (new File(filePath).isDirectory())
	    {
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		locDirText.setText(filePath);
		displayLocalDir(filePath);
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Handles double-click in remote transfer panel
     */
    static void remXferDblClk()
    {
	try
	{
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return;
	    }
	    int sel = remXferTable.getSelectedRow();
	    String dir = remDirText.getText();
	    // double-click on up directory
	    if (sel == 0)
	    {
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The parent row sends changeToParentDirectory, and the table is relisted only if the
		// server accepts it.
		if (ftp.changeToParentDirectory())
		{
		    displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
		}
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return;
	    }

	    // fileList[sel - 1] matches table row sel because of the parent row at 0. Only entries the
	    // listing marks as directories are entered.
	    if (fileList[sel - 1].isDirectory())
	    {
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String filePath = dir + "/" + fileList[sel - 1].getName();
		// The path joins the field's directory and the entry name with "/", and the table is
		// relisted only if the server accepts the change.
		if (ftp.changeWorkingDirectory(filePath))
		{
		    displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
		}
		transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	}
	catch (Exception e)
	{
	    transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Makes a new local directory in current directory. 
     */
    static void makeLocalDir()
    {
	try
	{
	    JTextField tf = new JTextField(25);
	    String parent = locDirText.getText();
	    String dirName = JOptionPane.showInputDialog(tf, 
		    MessagesGui.getString("FtpPanel.enterDirectoryName"));
	    if (dirName == null) { return; }
	    String child = parent + File.separator + dirName;
	    File f = new File(child);
	    // mkdir creates a single level: entering "a/b" while "a" is missing fails and shows the
	    // permissions message, and so does a name that already exists.
	    if (f.mkdir())
	    {
		displayLocalDir(parent);
	    }
	    else
	    {
		GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.chkPerMsg"));
	    }
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Makes a new remote directory in current directory. 
     */
    static void makeRemoteDir()
    {
	try
	{
	    // Check that there is a connection to host.
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return;
	    }
	    JTextField tf = new JTextField(25);
	    String parent = new FtpUtilities().getWorkingDirectory(ftp);
	    // If the field and the server's working directory differ, the field is corrected and the
	    // method stops without prompting, so the user sees the real directory and must click
	    // again.
	    if (!parent.equals(remDirText.getText()))
	    {
		remDirText.setText(parent);
		return;
	    }
	    String dirName = JOptionPane.showInputDialog(tf,
		    MessagesGui.getString("FtpPanel.enterDirectoryName"));
	    if (dirName == null) { return; }
	    // The new name is resolved by the server against its current working directory.
	    if (ftp.makeDirectory(dirName))
	    {
		displayRemoteDir(parent);
	    }
	    else
	    {
		GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.chkPerMsg"));
	    }
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Deletes selected local file or empty directory in local directory. 
     */
    static void deleteLocalObject()
    {
	try
	{
	    String dir = locDirText.getText();
	    // Get selected items in GUI list
	    int[] rows = locXferTable.getSelectedRows();
	    if (rows.length == 0)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return;
	    }
	    // Confirm delete
	    int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
		    MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
	    if (del != JOptionPane.YES_OPTION) { return; }
	    // treat selected items individually
	    // cycle through all files selected from list
	    for (int i = rows.length - 1; i >= 0; i--)
	    {
		// Skip first row.
		if (rows[i] == 0) { continue; }
		String file = locXferModel.getValueAt(rows[i], 1).toString();
		// Joined with "/" rather than File.separator; java.io.File also accepts "/" on Windows.
		String filePath = dir + "/" + file;
		File f = new File(filePath);
		if (f.isFile())
		{
		    if (!f.delete())
		    {
			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
		    }
		    else
		    {
			displayLocalDir(dir);
		    }
		}
		else
		{
		    // Check to make sure dir is empty
		    File[] list = f.listFiles();
		    // Only empty directories are deleted; a non-empty one stays and a message goes to the
		    // status label.
		    if (list.length == 0)
		    {
			if (!f.delete())
			{
			    GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelDirMsg"));
			}
			else
			{
			    displayLocalDir(dir);
			}
		    }
		    else
		    {
			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmpMsg"));
		    }
		}
	    }

	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Deletes selected file or empty directory in remote directory. 
     */
    static void deleteRemoteObject()
    {
	try
	{
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return;
	    }
	    // checks that the remote field shows the current ftp working directory;
	    // if not, updates the field and stops
	    String dir = new FtpUtilities().getWorkingDirectory(ftp);
	    if (!dir.equals(remDirText.getText())) 
	    {
		remDirText.setText(dir);
		return;
	    }
	    
	    // Get selected items in GUI list
	    int[] rows = remXferTable.getSelectedRows();
	    if (rows.length == 0)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return;
	    }
	    // Confirm delete
	    int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
		    MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
	    if (del != JOptionPane.YES_OPTION) { return; }
	    // treat selected items individually
	    // cycle through all files selected from list
	    for (int i = rows.length - 1; i >= 0; i--)
	    {
		// Skip first row.
		if (rows[i] == 0) { continue; }
		String name = fileList[rows[i] - 1].getName();
		if (fileList[rows[i] - 1].isDirectory())
		{
		    // Any refusal makes removeDirectory return false, and it is reported with the same
		    // dirNotEmp2Msg text whatever the server's reason.
		    if (ftp.removeDirectory(dir + "/" + name))
		    {
			displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
			GlobalsGui.statusLabel.setText(ftp.getReplyString());
		    }
		    else
		    {
			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmp2Msg"));
		    }
		}
		else
		{
		    if (ftp.deleteFile(dir + "/" + name))
		    {
			displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
			GlobalsGui.statusLabel.setText(ftp.getReplyString());
		    }
		    else
		    {
			GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.permMsg"));
		    }
		}
	    }
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}

    }


    /*
     * Renames first selected object in local directory. 
     */
    static void renameLocalObject()
    {
	try
	{
	    int sel = locXferTable.getSelectedRow();
	    // sel < 1 rejects both no selection (-1) and the parent row (0); only the lowest selected
	    // row is renamed.
	    if (sel < 1)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return;
	    }
	    String dir = locDirText.getText();
	    JTextField tf = new JTextField(25);
	    String name = JOptionPane.showInputDialog(tf, 
		    MessagesGui.getString("FtpPanel.enterNewName"));
	    if (name == null) { return; }
	    String oldName = locXferModel.getValueAt(sel, 1).toString();
	    File oldPath = new File(dir + File.separator + oldName);
	    File newPath = new File(dir + File.separator + name);
	    // The boolean from renameTo is not examined. The directory is relisted either way, so a
	    // refused rename shows an unchanged list.
	    oldPath.renameTo(newPath);
	    displayLocalDir(dir);
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Renames first selected file in remote directory. 
     */
    static void renameRemoteObject()
    {
	try
	{
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return;
	    }
	    int sel = remXferTable.getSelectedRow();
	    if (sel < 1)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return;
	    }
	    String dir = new FtpUtilities().getWorkingDirectory(ftp);
	    JTextField tf = new JTextField(25);
	    String newName = JOptionPane.showInputDialog(tf,
		    MessagesGui.getString("FtpPanel.enterNewName"));
	    if (newName == null) { return; }
	    // The old name is read from column 1 of the table. Both names are resolved by the server
	    // against its working directory, which is relisted afterwards.
	    String oldName = remXferModel.getValueAt(sel, 1).toString();
	    ftp.rename(oldName, newName);
	    displayRemoteDir(dir);
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Views first selected file in local directory. 
     */
    static void viewLoc()
    {
	try
	{
	    int sel = locXferTable.getSelectedRow();
	    if (sel < 1)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return;
	    }
	    String dir = locDirText.getText();
	    String file = locXferModel.getValueAt(sel, 1).toString();
	    String filePath = dir + File.separator + file;
	    // The full path, bare name and directory are passed so that displayFile can choose how to
	    // open the file from its name.
	    displayFile(filePath, file, dir);
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Downloads first selected file (if selected) in current remote directory,
     * and displays in proper program depending on file extension.
     */
    static void viewRem()
    {
	try
	{
	    if (ftp == null)
	    {
		new FtpProfiles(null);
		return;
	    }
	    int sel = remXferTable.getSelectedRow();
	    if (sel < 1)
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.pleaseSelectRow"));
		return;
	    }
	    String dir = new FtpUtilities().getWorkingDirectory(ftp);
	    String file = remXferModel.getValueAt(sel, 1).toString();
	    String remotePath = dir + "/" + file;
	    // The download goes to a "temp" folder in the user's home directory; mkdir's result is
	    // ignored because an existing folder is fine.
	    String localDir = System.getProperty("user.home") + File.separator + "temp";
	    /*
	     * Creates local temp directory in user's home directory if it does
	     * not exist
	     */
	    new File(localDir).mkdir();
	    String localPath = localDir + File.separator + file;
	    // isInDir stops names such as ".." from pointing the download outside the temp folder.
	    if (!isInDir(localDir, localPath))
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.viewMsg"));
		return;
	    }
	    // The server directory is listed again to find the entry by exact name. A link row's cell
	    // holds "name->target", which matches no entry name, so links end at the message below, as
	    // do directories.
	    FTPFile ftpFile = getFtpFile(dir, file);
	    // Check that selected object is a file
	    if (ftpFile == null || !ftpFile.isFile())
	    {
		JOptionPane.showMessageDialog(null,
			MessagesGui.getString("FtpPanel.viewMsg"));
		return;
	    }
	    GlobalsGui.statusLabel.setText(MessagesGui.getString("FtpPanel.downWaitMsg"));

	    // The file type always comes from the file name here, whatever the mode buttons show.
	    ftp.setFileType(FtpUtilities.getAutoTransferMode(file));
	    new FtpUtilities().getFile(ftp, localPath, remotePath, false, ftpFile.getSize(), null);
	    displayFile(localPath, file, localDir);
	}
	catch (Exception e)
	{
	    GlobalsGui.statusLabel.setText(e.getMessage());
	    Log.debug(e);
	}
    }


    /*
     * Checks that a path lies below the given directory.
     * @param dir String directory path
     * @param path String path to check
     * @return true if path is inside dir
     */
    private static boolean isInDir(String dir, String path)
    {
	// Both paths are made absolute and normalized, so "." and ".." segments are resolved before
	// the comparison.
	Path base = new File(dir).toPath().toAbsolutePath().normalize();
	Path target = new File(path).toPath().toAbsolutePath().normalize();
	// Path.startsWith compares whole name elements: "/tmp/a/x" is inside "/tmp/a", but "/tmp/ab"
	// is not, and the directory itself returns false.
	return !target.equals(base) && target.startsWith(base);
    }


    /*
     * If extant, returns FTPFile representing remote object. 
     * @param dir String directory path
     * @param filename String object name
     * @return FTPFile
     */
    static FTPFile getFtpFile(String dir, String filename)
    {
	try
	{
	    // Takes a fresh listing on each call and does not touch the shared fileList.
	    FTPFile[] dirContent = new FtpDirectoryListParser(ftp, dir, listStyle).getFileList();
	    for (int i = 0; i < dirContent.length; i++)
	    {
		// Exact, case-sensitive comparison; the first matching entry is returned.
		if (dirContent[i].getName().equals(filename))
		{
		    return dirContent[i];
		}
	    }
	}
	catch (Exception e)
	{
	    Log.debug(e);
	    String error = e.getLocalizedMessage();
	    Log.log(Log.out, error);
	}
	// Reached when no entry matches or the listing failed.
	return null;
    }


    /*
     * Displays file in logviewer or shell execute depending on file extension.
     * @param filepath String file path
     * @param filename String filename with extension
     * @param dir String directory
     */
    static void displayFile(String filepath, String filename, String dir)
    {
	try
	{
	    // Any dot in the name counts as an extension, so ".profile" goes to the branch below;
	    // names with no dot open in LogViewer.
	    if (filename.indexOf(".") == -1) // no extension
	    {
		new LogViewer(new File(filepath), filepath);
	    }
	    else
	    {
		// Checks to see if the OS is Windows. If it is, it will use
		// ShellExecute to open the file using the OS default means.
		if (os.startsWith("win"))
		{
		    String executable = System.getProperty("user.dir") + File.separator
			+ "ShellExecute.exe";
		    // The executable is looked up in the process's working directory (user.dir). The array
		    // form passes the file path as a single argument, even if it contains spaces.
		    Runtime.getRuntime().exec(new String[] {executable, "-FileName", filepath});
		}

		// Checks to see if the OS is Mac. If it is, it will use
		// open to open the file using the OS default means.
		if (os.startsWith("mac"))
		{
		    File workingDir = new File(dir);
		    // "open" receives only the bare name, with the process working directory set to dir so
		    // the name resolves there. On systems that are neither Windows nor Mac, a name with a
		    // dot is not opened at all.
		    Runtime.getRuntime().exec(new String[] {"open", filename}, null, workingDir);
		}
	    }
	}
	catch (Exception e)
	{
	    Log.debug(e);
	    String error = e.getLocalizedMessage();
	    Log.log(Log.out, error);
	}
    }
}
