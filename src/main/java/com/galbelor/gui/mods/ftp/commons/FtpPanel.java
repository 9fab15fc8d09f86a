/*
 * Builds and drives a two-pane Swing file browser, with the local file system listed on the left
 * and an FTP server, reached through the shared static FTPClient in ftp, on the right. Every
 * toolbar and pane button reports an action command to actionPerformed, which dispatches it to
 * static helpers that list, create, delete, rename, view and transfer entries. In both tables row
 * 0 is a synthetic up-directory row, so remote row n maps to fileList[n - 1], and fileList must be
 * the array that last filled the remote table. Transfers go through get() and put(), which set
 * transferRunning and schedule a task on a background Timer; getFiles and putFiles first survey
 * the selection to total file counts and sizes, then move each entry in the mode shown by the
 * toggle button's icon. Remote operations need a connection made by connectHost; while ftp is null
 * most of them open an FtpProfiles dialog instead.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpConnect;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.mods.ftp.commons.FtpGetDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpListLocDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpListRemDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpPutDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.ftp.commons.FtpUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * One instance builds the components, but nearly all state is static, so a second instance would
 * replace the tables, buttons and connection seen by the first; the static helpers work on
 * whatever the most recent constructor stored.
 */
public class FtpPanel implements ActionListener
	{

	/**
	 * Frame passed to the FtpProfiles and Ftp dialogs opened from actionPerformed; the other
	 * helpers pass null as the dialog parent instead.
	 */
	private static JFrame mainFrame;
	/**
	 * The single FTP connection that every remote listing, change of directory and transfer uses;
	 * null means not connected, and closeConnection sets it back to null after disconnecting.
	 */
	public static FTPClient ftp;
	
	/**
	 * Created and disposed by getFiles and putFiles, once for the survey pass and again with the
	 * totals for the transfer pass; this class leaves it null once a transfer ends or fails.
	 */
	public static TransferProgress TP;
	/**
	 * Polled by getFiles and putFiles before each selected entry; when found true the loop stops,
	 * the flag is cleared and the affected pane is relisted. Volatile so that a write from one
	 * thread is seen by a loop running on another.
	 */
	public static volatile boolean abortTransfer = false;
	/**
	 * Set by get() and put() and cleared when their timer task ends. Meanwhile the remote pane's
	 * actions and a second transfer are ignored, so that they neither replace fileList nor send
	 * commands on ftp while the transfer uses them.
	 */
	public static volatile boolean transferRunning = false;
	
	/**
	 * Left-hand table of the local directory; its selected row indexes are read directly against
	 * locXferModel, where row 0 is the up-directory row.
	 */
	private static JTable locXferTable;
	private static JTable remXferTable;

	/**
	 * Both models are created by initializeTransferPanelData with one seed row and rebuilt by
	 * setDataVector on every listing.
	 */
	private static DefaultTableModel locXferModel;
	private static DefaultTableModel remXferModel;

	/**
	 * The icons on these two buttons hold the transfer mode; toggleBinary keeps them equal, and
	 * the transfer code reads binaryLocButton's icon only.
	 */
	private static JButton binaryLocButton;
	private static JButton binaryRemButton;
	
	/**
	 * Keys under which each table's column widths are saved to and restored from the shared
	 * settings file.
	 */
	private static String ftpLocTableName = "FTP_LOC_TABLE";
	private static String ftpRemTableName = "FTP_REM_TABLE";
	
	// Properties file header, for column widths, etc.
	// -------------------------------------------------
	private String propFileHeader = "FTP_PANEL_DATA";

	private JPanel locXferPanel;
	private JPanel remXferPanel;
	
	public static JSplitPane transferSplitPane; 
	
	private static JPanel ftpPanel;
	
	private JScrollPane locXferTableScrollPane;
	private JScrollPane remXferTableScrollPane;
	
	/**
	 * Listing style reported by the connection in connectHost; passed to every directory parser
	 * and tree walker, and when it equals NAMES_ONLY_LISTING transfers address remote entries by
	 * bare name.
	 */
	private static String listStyle;
	/**
	 * Entries behind the remote table as last listed by displayRemoteDir, without the up-directory
	 * row, so table row n is fileList[n - 1]; the remote actions look up names and types here.
	 */
	private static FTPFile [] fileList;
	
	/**
	 * Non-editable fields holding the current local and remote paths; the listing, transfer and
	 * double-click code read the paths back from them rather than keeping them elsewhere.
	 */
	private static JTextField locDirText;
	private static JTextField remDirText;
	
	/**
	 * Shows the connected host name, set in connectHost.
	 */
	private static JLabel hostLabel;
	
	private static JButton connectButton;
	private static JButton taskButton;
	private static JButton closeButton;
	private static JButton modeButton;
	private static JButton helpButton;
	private static JButton newBrowserButton;
	private static JButton columnWidthButton;
	
	private JButton homeRemButton;
	private JButton chdirRemButton;
	private JButton mkdirRemButton;
	private JButton viewRemButton;
	private JButton deleteRemButton;
	private JButton renameRemButton;
	private JButton xferRemButton;
	private JButton refreshRemButton;
	
	private JButton homeLocButton;
	private JButton chdirLocButton;
	private JButton mkdirLocButton;
	private JButton viewLocButton;
	private JButton deleteLocButton;
	private JButton renameLocButton;
	private JButton xferLocButton;
	private JButton refreshLocButton;

	// images for file transmission modes
	// -----------------------------------
	private static final ImageIcon autoIcon = Images.TOOLS24;
	/**
	 * The mode icons are compared by reference, so a mode is only recognised while a button holds
	 * one of these exact instances.
	 */
	private static final ImageIcon asciiIcon = Images.ASCII24;
	private static final ImageIcon binaryIcon = Images.BINARY24;

	/**
	 * Remote working directory read right after login, before any profile directory is entered;
	 * the home button on the remote pane lists it again.
	 */
	private static String remHomeDir;
	
	/**
	 * The icon column's header is blank spaces; the same arrays go to the models and to
	 * ColumnWidths, so their order fixes the column index each listing writes, name at 1 through
	 * attributes at 5.
	 */
	public static final Object remXferColumnNames[] = {
															"   ",
															MessagesGui.getString("FtpPanel.nameCol"),
															MessagesGui.getString("FtpPanel.sizeCol"),
															MessagesGui.getString("FtpPanel.typeCol"),
															MessagesGui.getString("FtpPanel.modifiedCol"),
															MessagesGui.getString("FtpPanel.attributesCol")
														};

	public static final Object locXferColumnNames[] = {
															"   ",
															MessagesGui.getString("FtpPanel.nameCol"),
															MessagesGui.getString("FtpPanel.sizeCol"),
															MessagesGui.getString("FtpPanel.typeCol"),
															MessagesGui.getString("FtpPanel.modifiedCol"),
															MessagesGui.getString("FtpPanel.attributesCol")
														 };

	// OS type for displayFile() and the view buttons
	// -------------------------------------------------
	private static String os = System.getProperty("os.name").toLowerCase();

	// -----------------------------------------------------------------------

	public FtpPanel(JFrame f)
		{
		// Stored statically so that the action handler can parent the dialogs it opens.
		mainFrame = f;
		
		// create toolbar buttons
		// -------------------------
		connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
		// Action commands are the dispatch keys in actionPerformed; a command ending in Rem is
		// blocked there during a transfer, so the suffix decides whether a new command is blocked.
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
		taskButton.setActionCommand("ftpTaskButton");
		taskButton.setToolTipText(MessagesGui.getString("FtpPanel.ftpTaskTooltip"));
		taskButton.setBorderPainted(false);
		taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		// This Mode button opens the AsciiBinary dialog; it is separate from the per-pane toggle
		// buttons that set the mode used by the transfers.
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

		// local tab
		// -----------
		initializeTransferPanelData();
		
		// Built on the seeded model so ColumnWidths can apply stored widths before the seed row is
		// dropped.
		locXferTable = new JTable(locXferModel);
		
		// With auto-resize off, columns keep their set widths and the horizontal scroll bar
		// handles any overflow.
		locXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		locXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		locXferTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames, Paths.FTP_PANEL_SETTINGS_FILEPATH);
		// Drops the seed row, leaving the table empty until the first displayLocalDir call.
		locXferModel.removeRow(0);
		
		locXferTableScrollPane = new JScrollPane(locXferTable);
		// Both scroll bars always showing keeps the table area the same size whether or not the
		// listing overflows.
		locXferTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		locXferTableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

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
		// putLoc uploads the local selection; although it sits in the local pane, it is blocked
		// while a transfer runs, like the remote commands.
		xferLocButton.setActionCommand("putLoc");
		xferLocButton.setBorderPainted(false);

		// Starts in automatic mode; toggleBinary moves it on from there.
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

		locDirText = new JTextField(15);
		locDirText.setEditable(false);
		locDirText.addMouseListener(new CopyPasteClipboard(locDirText));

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

		// seemlessly remove the OS-specific file viewer
		// from Unix and Mac OS clients
		// ------------------------------------------------
		if(os.startsWith("windows"))
			{
			// The view button is placed only on Windows; its listener is still registered below
			// but has no button to fire it elsewhere.
			locBar.add(viewLocButton);
			}
		locBar.add(refreshLocButton);
		locBar.setFloatable(false);

		locXferPanel.add(locDirText, BorderLayout.NORTH);
		locXferPanel.add(locXferTableScrollPane, BorderLayout.CENTER);
		locXferPanel.add(locBar, BorderLayout.EAST);

		// remote tab
		// -------------
		remXferTable = new JTable(remXferModel);
		
		remXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remXferTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames, Paths.FTP_PANEL_SETTINGS_FILEPATH);
		// As on the local side, the seed row goes once stored widths are applied.
		remXferModel.removeRow(0);
		
		remXferTableScrollPane = new JScrollPane(remXferTable);
		remXferTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		remXferTableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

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
		// putRem downloads the remote selection, through get().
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

		// seemlessly remove the OS-specific file viewer
		// from Unix and Mac OS clients
		// ------------------------------------------------
		if(os.startsWith("windows"))
			{
			remBar.add(viewRemButton);
			}
		remBar.add(refreshRemButton);
		remBar.setFloatable(false);

		remDirText = new JTextField(15);
		remDirText.setEditable(false);
		remDirText.addMouseListener(new CopyPasteClipboard(remDirText));

		// Right-aligned beside the remote path; empty until connectHost fills it.
		hostLabel = new JLabel("", SwingConstants.RIGHT);

		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);

		remXferPanel.add(remHostPanel, BorderLayout.NORTH);
		remXferPanel.add(remXferTableScrollPane, BorderLayout.CENTER);
		// Remote toolbar on the west edge, so the two button columns sit on either side of the
		// divider.
		remXferPanel.add(remBar, BorderLayout.WEST);

		// Continuous layout is on, so both panes repaint while the divider is dragged.
		transferSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, locXferPanel, remXferPanel);
		transferSplitPane.setOneTouchExpandable(true);
		transferSplitPane.setDividerSize(10);
		// Initial divider position in pixels at 45% of the screen width, e.g. 864 on a 1920-pixel
		// screen; startupConfiguration later replaces it with a half split.
		transferSplitPane.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width * 45 / 100);
		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);
		// The top toolbar reuses the static buttons; a Swing component has one parent, so calling
		// addToolbarButtons on another toolbar moves them there.
		addToolbarButtons(toolBar);
		
		ftpPanel = new JPanel(new BorderLayout());
		ftpPanel.add(toolBar, BorderLayout.NORTH);
		ftpPanel.add(FtpPanel.transferSplitPane, BorderLayout.CENTER);

		// button listeners
		// ------------------
		taskButton.addActionListener(this);
		// All buttons share this instance as listener; actionPerformed tells them apart by action
		// command, so the two toggle buttons sharing binaryToggle behave identically.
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
		// The view listeners are registered on all systems, though the buttons are placed only on
		// Windows.
		viewLocButton.addActionListener(this);

		homeRemButton.addActionListener(this);
		chdirRemButton.addActionListener(this);
		mkdirRemButton.addActionListener(this);
		deleteRemButton.addActionListener(this);
		refreshRemButton.addActionListener(this);
		renameRemButton.addActionListener(this);
		xferRemButton.addActionListener(this);
		viewRemButton.addActionListener(this);

		// mouse listeners for double-click events
		// -----------------------------------------
		locXferTable.addMouseListener(new MouseAdapter()
			{
			public void mouseClicked(MouseEvent e)
				{
				// A double-click opens a directory or, on row 0, the parent directory.
				if(e.getClickCount() == 2)
					{
					locXferDblClk();
					}
				}
			}
			);

		remXferTable.addMouseListener(new MouseAdapter()
			{
			public void mouseClicked(MouseEvent e)
				{
				// Remote double-clicks are dropped while a transfer runs, as the remote buttons
				// are, so the listing and fileList stay untouched during it.
				if(e.getClickCount() == 2 && !transferRunning)
					{
					remXferDblClk();
					}
				}
			}
			);
		}

	/**
	 * Returns the root panel, with the toolbar on top and the split pane in the centre.
	 */
	public JPanel getFtpPane()
	  {
		return this.ftpPanel;
	  }
	
	/**
	 * A proportional divider location has effect only once the split pane has a size, so the call
	 * is queued on the event thread to run after pending layout work.
	 */
	public static void startupConfiguration()
		{
		SwingUtilities.invokeLater(new Runnable ()
			{
			public void run()
				{
				transferSplitPane.setDividerLocation(0.5);
				}
			});
		}
	
	/**
	 * Adds the shared toolbar buttons in display order; it can be called on a toolbar other than
	 * the panel's own.
	 */
	public static void addToolbarButtons(JToolBar toolBar)
       {
	   toolBar.add(connectButton);
	   toolBar.add(closeButton);
	   toolBar.add(taskButton);
	   
	   toolBar.add(newBrowserButton);
	   toolBar.add(columnWidthButton);
	   
	   toolBar.add(modeButton);
	   toolBar.add(helpButton);
       }
	
	// display methods
	//-----------------
	private static void displayLocalDir(String locDir)
		{
		// Lists locDir into the local table: old rows go, one row per entry is built, and row 0 is
		// then inserted as the up-directory row. Any exception ends up in the status bar and debug
		// log; rows are cleared before listing, so a failure leaves the table empty.
		try
			{
			int i;

			ImageIcon fileIcon = Images.FILE16;
			ImageIcon dirIcon = Images.DIR16;
			ImageIcon hiddenIcon = Images.HIDDEN16;
			ImageIcon upIcon = Images.GOUP16;
			
			// Removing from the last row down keeps the remaining indexes valid while rows are
			// deleted.
			for(i = locXferModel.getRowCount() - 1; i >= 0; i--)
				{
				locXferModel.removeRow(i);
				}

			File f = new File(locDir);
			// listFiles gives null when locDir is not a readable directory, and the length access
			// below then throws into the catch.
			File [] fileList = f.listFiles();
			DateFormat df = DateFormat.getDateTimeInstance();
			// Six cells per entry, in the order of locXferColumnNames.
			Object [][] data = new Object[fileList.length][6]; 

			// status update for PG users
			// ----------------------------
			MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.locDirEqMsg") + locDir + MessagesGui.getString("FtpPanel.objEqMsg") + Integer.toString(fileList.length));

			for(i = 0; i < fileList.length; i++)
				{
				data[i][0] = fileIcon;
				data[i][1] = fileList[i].getName();
				// Integer division by 1000: 2500 bytes shows as 2KB and anything under 1000 bytes
				// as 0KB; directories overwrite this with an empty string.
				data[i][2] = Long.toString(fileList[i].length() / 1000) + "KB";

				data[i][3] = "file";
				if(fileList[i].isDirectory())
					{
					data[i][0] = dirIcon;
					data[i][3] = "dir";
					data[i][2] = "";
					}

				// Modified time in the platform's default date and time format.
				data[i][4] = df.format(new Date(fileList[i].lastModified()));

				// Attributes are built letter by letter: d or -, then r or -, w or -, and h when
				// hidden. A readable, writable hidden file gives -rwh; a readable directory that
				// cannot be written gives dr-.
				if(fileList[i].isDirectory())
					{
					data[i][5] = "d";
					}

				else
					{
					data[i][5] = "-";
					}

				if(fileList[i].canRead())
					{
					data[i][5] = (String)data[i][5] + "r";
					}

				else
					{
					data[i][5] = (String)data[i][5] + "-";
					}

				if(fileList[i].canWrite())
					{
					data[i][5] = (String)data[i][5] + "w";
					}

				else
					{
					data[i][5] = (String)data[i][5] + "-";
					}

				// Hidden entries also get the hidden icon, overriding the file or directory icon.
				if(fileList[i].isHidden())
					{
					data[i][5] = (String)data[i][5] + "h";
					data[i][0] = hiddenIcon;
					}
				}

			// Replaces all rows and re-sets the column identifiers, which makes the table rebuild
			// its columns and lose their widths; they are applied again below.
			locXferModel.setDataVector(data, locXferColumnNames);

			Object [] row = 
				{
				upIcon,
				"",
				"",
				"",
				"",
				""
				};

			// The up-directory row goes in at index 0 after the data, pushing entry i to row i +
			// 1.
			locXferModel.insertRow(0, row);

			// Stored widths are reapplied since setDataVector rebuilt the columns.
			ColumnWidths.setColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames, Paths.FTP_PANEL_SETTINGS_FILEPATH);
			locDirText.setText(locDir);
			}

		catch(Exception e)
			{
			// Shown on the status bar only; no dialog is raised for a failed local listing.
			MainToolbar.statusLabel.setText(e.getMessage());
			Log.debug(e);
			}
		}

	/**
	 * Lists remDir from the server into the remote table and stores the parsed entries in
	 * fileList, which the remote actions index by table row minus one; remDirText is set to remDir
	 * only once the listing has been built.
	 */
	private static void displayRemoteDir(String remDir)
		{
		try
			{
			int i;

			ImageIcon fileIcon = Images.FILE16;
			ImageIcon dirIcon = Images.DIR16;
			ImageIcon hiddenIcon = Images.HIDDEN16;
			ImageIcon upIcon = Images.GOUP16;
						
			// Rows are cleared last to first, before the server is asked for the listing.
			for(i = remXferModel.getRowCount() - 1; i >= 0; i--)
				{
				remXferModel.removeRow(i);
				}
			
			// A null result is turned below into an empty array, so the table then shows only the
			// up-directory row.
			fileList = new FtpDirectoryListParser(ftp, remDir, listStyle).getFileList();

			// no files returned, insert dummy zero-length array
			// ---------------------------------------------------
			if(fileList == null)
				{
				fileList = new FTPFile[0];
				}

			DateFormat df = DateFormat.getDateTimeInstance();
			Object [][] data = new Object[fileList.length][6]; 

			// status update for PG users
			// ----------------------------
			MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.remDirEqMsg") + remDir + MessagesGui.getString("FtpPanel.objEqMsg") + Integer.toString(fileList.length));

			for(i = 0; i < fileList.length; i++)
				{
				data[i][1] = fileList[i].getName();
				// Same integer kilobytes as the local side: a 1999-byte file shows 1KB.
				data[i][2] = Long.toString(fileList[i].getSize() / 1000) + "KB";
				data[i][3] = "unknown";
				// Defaults for an entry that is neither directory, file nor link: hidden icon and
				// type unknown; the checks below override in order, so the link check wins over
				// the earlier two.
				data[i][0] = hiddenIcon;
				
				if(fileList[i].isDirectory())
					{
					data[i][3] = "dir";
					data[i][0] = dirIcon;
					data[i][2] = "";
					}
				
				if(fileList[i].isFile())
					{
					data[i][3] = "file";
					data[i][0] = fileIcon;
					}
				if(fileList[i].isSymbolicLink())
					{
					data[i][3] = "link";
					// Links show as name->target in the name column, e.g. docs->/var/docs, while
					// fileList still holds the bare name.
					data[i][1] = (String)data[i][1] + "->" + fileList[i].getLink();
					data[i][0] = hiddenIcon;
					}

				// Timestamp formatted with the platform's default date and time style.
				data[i][4] = df.format(fileList[i].getTimestamp().getTime());
				
				// The permission string comes from FtpUtilities for each entry.
				data[i][5] = new FtpUtilities().getPermissions(fileList[i]);
				}

			remXferModel.setDataVector(data, remXferColumnNames);

			Object [] row = 
				{
				upIcon,
				"",
				"",
				"",
				"",
				""
				};

			// Inserting the up-directory row at 0 restores the rule that row n maps to fileList[n
			// - 1].
			remXferModel.insertRow(0, row);

			// Widths are reapplied after setDataVector rebuilt the columns.
			ColumnWidths.setColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames, Paths.FTP_PANEL_SETTINGS_FILEPATH);
			
			remDirText.setText(remDir);
			}

		catch(Exception e)
			{
			// Errors are logged and shown on the status bar; remDirText keeps its old path since
			// its setText is skipped.
			Log.debug(e);
			MainToolbar.statusLabel.setText(e.getMessage());
			}
		}

	// toggle between binary, ascii, and auto transfer modes
	// --------------------------------------------------------
	private void toggleBinary()
		{
		// Cycles the mode auto, binary, ascii, back to auto, reading the current state from
		// binaryLocButton's icon and setting both buttons so the two panes show the same mode. The
		// new mode applies to the next transfer; nothing is sent to the server here.
		try
			{
			if(binaryLocButton.getIcon() == autoIcon)
				{
				binaryLocButton.setIcon(binaryIcon);
				binaryRemButton.setIcon(binaryIcon);

				MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.binModSetMsg"));
				}

			else
				if(binaryLocButton.getIcon() == binaryIcon)
					{
					binaryLocButton.setIcon(asciiIcon);
					binaryRemButton.setIcon(asciiIcon);

					MainToolbar.statusLabel.setText((MessagesGui.getString("FtpPanel.ascModSetMsg")));
					}

		else
			if(binaryLocButton.getIcon() == asciiIcon)
				{
				binaryLocButton.setIcon(autoIcon);
				binaryRemButton.setIcon(autoIcon);

				MainToolbar.statusLabel.setText("Automatic binary/acii mode");
				}
			}

		catch(Exception e)
			{
			Log.debug(e);
			}
		}

	// main listener for all GUI actions
	// ------------------------------------
	public void actionPerformed(ActionEvent ae)
			{
			// Dispatches on the action command; any exception, including one from the server,
			// shows in an error dialog and goes to the debug log.
			try
				{
				String cmd = ae.getActionCommand();

				// Every remote-pane command ends in Rem, so this one test covers them all plus
				// putLoc; toolbar and local-pane commands still run mid-transfer.
				if(transferRunning && (cmd.endsWith("Rem") || cmd.equals("putLoc")))
					{
					return;
					}

				if(cmd.equals("connect"))
					{
					// Only opens the profile dialog; no connection is made in this branch.
					new FtpProfiles(mainFrame);
					}

				else
					if(cmd.equals("closeConnection"))
						{
						if(ftp != null)
							{
							// Logout comes first so its reply can be shown before the connection
							// closes; then disconnect and clear ftp so other methods see no
							// connection.
							ftp.logout();
				
							// status update for PG users
							// ----------------------------
							MainToolbar.statusLabel.setText(ftp.getReplyString());
							Log.log(Log.out, ftp.getReplyString());
				
							ftp.disconnect();
							ftp = null;
							}
						}

					else 
						if(cmd.equals("ftpTaskButton"))
							{
							Ftp ftpTask = new Ftp(mainFrame, "");
							// The new Ftp dialog's path fields are filled after it is
							// constructed and start from the browser's current directories.
							ftpTask.getRemoteDirText().setText(remDirText.getText());
                            ftpTask.getLocalDirText().setText(locDirText.getText());
							}

						else
							if(cmd.equals("help"))
								{
								// display help file
								// -------------------
								new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
								}

							else
								if(cmd.equals("newBrowser"))
									{
									// Starts a second browser as a separate process, built from
									// the engine's command line for FtpBrowser and run in the main
									// folder, so its static state is its own.
									String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser", "");
									File workingDir = new File(Paths.MAIN_FOLDER);
									Runtime.getRuntime().exec(command, null, workingDir);
									}


							else
								if(cmd.equals("columnWidth"))
									{
									// Saves the current widths of both tables into the same
									// settings file under their own table keys; every later
									// listing reads them back.
									ColumnWidths.saveColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames, Paths.FTP_PANEL_SETTINGS_FILEPATH, propFileHeader, false);
									ColumnWidths.saveColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames, Paths.FTP_PANEL_SETTINGS_FILEPATH, propFileHeader, true);
									}
							
								else
									if(cmd.equals("mode"))
										{
										// Opens the AsciiBinary dialog, separate from the pane
										// toggle icons.
										new AsciiBinary();
										}
						
									else
										if(cmd.equals("binaryToggle"))
											{
											// Both pane toggle buttons send binaryToggle and land
											// here.
											toggleBinary();
											}

										else
											if(cmd.equals("homeLoc"))
												{
												// Home on the local side is the user's home
												// directory from the system properties.
												displayLocalDir(System.getProperty("user.home"));
												}

											else
												if(cmd.equals("chdirLoc"))
													{
													loadLocalDir();
													}

												else
													if(cmd.equals("mkdirLoc"))
														{
														makeLocalDir();
														}

													else
														if(cmd.equals("deleteLoc"))
															{
															deleteLocalObject();
															}

														else
															if(cmd.equals("renameLoc"))
																{
																renameLocalObject();
																}

															else
																if(cmd.equals("refreshLoc"))
																	{
																	refreshLocalDir();
																	}

																else
																	if(cmd.equals("viewLoc"))
																		{
																		viewLoc();
																		}

																	else
																		if(cmd.equals("putLoc"))
																			{
																			// reset transfer abort flag, if checked
																			// last time a transfer was run...
																			// ------------------------------------------
																			FtpPanel.abortTransfer = false;
																			// put() returns as soon as the upload is scheduled,
																			// so this handler ends before the transfer starts.
																			FtpPanel.put();
																			}

																		else
																			if(cmd.equals("homeRem"))
																				{
																				// Lists the directory recorded at login, which can
																				// differ from the profile's starting directory.
																				displayRemoteDir(remHomeDir);
																				}

																			else
																				if(cmd.equals("chdirRem"))
																					{
																					// Asks for a path and changes the server's working
																					// directory to it.
																					loadRemoteDir();
																					}

																				else
																					if(cmd.equals("mkdirRem"))
                                                                                        {
                                                                                        // Creates a directory in the server's working
                                                                                        // directory after a prompt.
                                                                                        makeRemoteDir();
                                                                                        }

                                                                                    else
                                                                                        if(cmd.equals("deleteRem"))
                                                                                            {
                                                                                            // Deletes the selected remote rows after
                                                                                            // confirmation.
                                                                                            deleteRemoteObject();
                                                                                            }

                                                                                        else
                                                                                            if(cmd.equals("renameRem"))
                                                                                                {
                                                                                                // Renames the first selected remote row on the
                                                                                                // server.
                                                                                                renameRemoteObject();
                                                                                                }

                                                                                            else
                                                                                                if(cmd.equals("refreshRem"))
                                                                                                    {
                                                                                                    // Relists the path shown in remDirText.
                                                                                                    refreshRemoteDir();
                                                                                                    }

                                                                                                else
                                                                                                    if(cmd.equals("putRem"))
                                                                                                    {
                                                                                                    // reset transfer abort flag, if checked
                                                                                                    // last time a transfer was run...
                                                                                                    // ------------------------------------------
                                                                                                    FtpPanel.abortTransfer = false;
                                                                                                    // get() schedules the download on a timer thread and
                                                                                                    // returns at once.
                                                                                                    FtpPanel.get();
                                                                                                    }

                                                                                                    else
                                                                                                        if(cmd.equals("viewRem"))
                                                                                                            {
                                                                                                            // Downloads the selected file into a temp folder
                                                                                                            // under the user's home, then opens it.
                                                                                                            viewRem();
                                                                                                            }

                                                                                                        else
                                                                                                            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					}

				catch(Exception e)
					{
					// The dialog shows e.toString(), which includes the exception class name.
					javax.swing.JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					Log.debug(e);
					}
				}

			// connects to the host of the given profile and shows both directories
			// ----------------------------------------------------------------------
			static void connectHost(String profile)
				{
				// Loads the profile's start directories and connects; on success it fills the host
				// label, remHomeDir and listStyle before listing both panes, and a failed
				// connection only resets the cursor and reports on the status bar.
				try
					{
					// retrieve local and remote directory information
					// by pulling it from the FTP profiles .properties file
					// ----------------------------------------------------
					Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
					// Keys are the profile name plus _locDir or _remDir, e.g. office_locDir for a
					// profile named office.
					String locDir = props.getProperty(profile + "_locDir");
					String remDir = props.getProperty(profile + "_remDir");

					// Wait cursor while connecting; every exit path below sets it back.
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
					// establish connection
					// ----------------------
					FtpConnect c = new FtpConnect();
					// A null result is taken as a failed connection.
					ftp = c.connect(profile);

					if(ftp == null)
						{
						// status update for PG users
						// ----------------------------
						MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.faiConnMsg"));

						c = null;
						transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}

					// initialize session
					// --------------------
					else
						{
						hostLabel.setText(c.host);
						// Read before any change of directory, so it is the login directory,
						// listed again by the home button.
						remHomeDir = new FtpUtilities().getWorkingDirectory(ftp);
			
						// listStyle is taken from the connector and used by all later listings and
						// transfers.
						listStyle = c.listStyle;
				
						c = null;

						// The binary type is sent at connect time only when the toggle already
						// shows binary; otherwise the type is set per file during each transfer.
						if(binaryLocButton.getIcon() == binaryIcon)
							{
							ftp.setFileType(FTP.BINARY_FILE_TYPE);

							// Diagnostic code
							// -----------------
							MainToolbar.statusLabel.setText(ftp.getReplyString());
							}

						// An empty remote directory in the profile keeps the server's login
						// directory.
						if(!remDir.equals(""))
							{
							// change to specific remote directory set for profile
							ftp.changeWorkingDirectory(remDir);

							// Diagnostic code
							// -----------------
							MainToolbar.statusLabel.setText(ftp.getReplyString());
							}	

						// The field shows where the server actually is after the change, which is
						// still the login directory if the change was refused.
						remDirText.setText(new FtpUtilities().getWorkingDirectory(ftp));
			
						// trim makes a value of only spaces fall back to the user's home as well.
						if(locDir.trim().equals(""))
							{
							// set local directory to user's home if no preset
							// local HD directory is set for profile
							// -------------------------------------------------
							locDir = System.getProperty("user.home");
							locDirText.setText(locDir);
							}

						else
							{
							locDirText.setText(locDir);
							}

						// The cursor is reset before listing, so both listings run with the
						// default cursor.
						transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						displayLocalDir(locDir);
						// Lists the server's reported working directory rather than the profile
						// value, matching remDirText.
						displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
						}
					}

				catch(Exception e)
					{
					// Any exception, including from a change of directory or a listing, restores
					// the cursor and reports on the status bar and in the log.
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					// status update for PG users
					// ----------------------------
					MainToolbar.statusLabel.setText(e.getMessage());
		
					// send error message and stack trace to log file
					// ------------------------------------------------
					Log.log(Log.out, e.getMessage());
					Log.debug(e);
					}
				}

			// manual operating mode methods for stand-alone use
			// ---------------------------------------------------
			static boolean getFiles()
				{
				// Downloads the remote selection into the local directory in two passes: first it
				// totals files and bytes, walking selected directories with FtpListRemDirTree,
				// then it fetches files by FtpUtilities.getFile and directories by FtpGetDirTree.
				// Returns false when not connected, nothing is selected, the user aborts or an
				// exception occurs. message collects notes that are logged after a finished pass.
				StringBuffer message = new StringBuffer();
				
				try
					{
					// connect button not yet selected by user
					// ------------------------------------------
					if(ftp == null)
						{
						new FtpProfiles(null);
						return false;
						}

					// Cleared here too, so an abort flag left from a previous run cannot stop this
					// one before it starts.
					abortTransfer = false;
					// Paths come from the text fields, which hold the directories the panes last
					// listed.
					String locDir = locDirText.getText();
					String remDir = remDirText.getText();

					// intitialize counters to 0 for the progress monitor
					int files = 0;
					// size is a long so totals beyond 2 GB do not overflow.
					long size = 0;

					// Rows are table rows: 0 is the up-directory row and row r maps to fileList[r
					// - 1].
					int [] rows = remXferTable.getSelectedRows();

					// return code to indicate no work done...
					// -----------------------------------------
					if(rows.length == 0)
						{
						JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
						return false;
						}

					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// The first TP starts with zero totals while the survey runs; it is replaced
					// once the totals are known.
					TP = new TransferProgress(files, size, false);
			
					TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));

					// pre-survey the remote system to get total file count
					// and size, so a progress monitor can be displayed
					// -------------------------------------------------------
					for(int i = 0; i < rows.length; i++)
						{
						// ignore updir .. entry here
						// ----------------------------
						if(rows[i] == 0)
							{
							continue;
							}

						// Selecting rows 0, 2 and 3, for example, skips row 0 and reads
						// fileList[1] and fileList[2].
						String file = fileList[rows[i] - 1].getName();
						// The local target is joined with the platform separator, the remote one
						// always with a slash.
						String localPath = locDir + File.separator + file;
						String remotePath = remDir + "/" + file;

						// names-only listings use the bare file name as the remote path
						// ---------------------------------------------------------------
						if(listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
							{
							// A note per entry is appended to message for names-only servers.
							message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
							remotePath = file;
							}

						// skip names that would resolve outside the local directory
						// -----------------------------------------------------------
						if(!isInsideDir(locDir, localPath))
							{
							continue;
							}

						// increment number of files, and accumulate size
						// -------------------------------------------------
						if(fileList[rows[i] - 1].isFile())
							{
							// Plain files add one to the count and their listed size to the byte
							// total.
							files++;
							size += fileList[rows[i] - 1].getSize();
							}
						else
							{
							// Directories are walked on the server by FtpListRemDirTree, whose
							// files and size fields are added to the totals.
							FtpListRemDirTree flrdt = new FtpListRemDirTree(ftp, localPath, remotePath, "", "", true, false, listStyle);
							files += flrdt.files;
							size += flrdt.size;
							}
						}

					// The survey TP is disposed and a fresh one built with the totals for the
					// transfer pass.
					TP.dispose();
					TP = null;

					// select the files to download from the table
					// ---------------------------------------------
					TP = new TransferProgress(files, size, true);
			
					for(int i = 0; i < rows.length; i++)
						{
						// Checked before each selected entry only, so an abort takes effect
						// between entries; message is not logged on this path.
						if(abortTransfer == true)
							{
							abortTransfer = false;

							// The local pane is relisted so entries fetched before the abort show
							// up.
							refreshLocalDir();
							TP.dispose();
							TP = null;
							return false;
							}
				
						// ignore updir .. entry here
						// ----------------------------
						if(rows[i] == 0)
							{
							continue;
							}

						// Same path building and checks as the survey, so both passes count and
						// transfer the same entries.
						String file = fileList[rows[i] - 1].getName();
						String localPath = locDir + File.separator + file;
						String remotePath = remDir + "/" + file;

						// names-only listings use the bare file name as the remote path
						// ---------------------------------------------------------------
						if(listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
							{
							message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
							remotePath = file;
							}

						// skip names that would resolve outside the local directory
						// -----------------------------------------------------------
						if(!isInsideDir(locDir, localPath))
							{
							continue;
							}

						// download file
						// --------------
						if(fileList[rows[i] - 1].isFile())
							{
							// newLocFile decides from the remote timestamp and the local path
							// whether to fetch; false skips the file and notes it in message.
							if(new FtpUtilities().newLocFile(fileList[rows[i] - 1].getTimestamp().getTime(), localPath, 0, null) == false)
								{
								message.append(localPath + MessagesGui.getString("FtpPanel.newFilExiMsg"));
								}

							else
								{
								// The file type is set per file from the toggle icon: auto picks a
								// type from the file name through getAutoTransferMode, otherwise
								// binary or ascii as shown.
								if(binaryLocButton.getIcon() == autoIcon)
									{
									ftp.setFileType(FtpUtilities.getAutoTransferMode(file));
									}

								else
									if(binaryLocButton.getIcon() == binaryIcon)
										{
										ftp.setFileType(FTP.BINARY_FILE_TYPE);
										}

									else
										if(binaryLocButton.getIcon() == asciiIcon)
											{
											ftp.setFileType(FTP.ASCII_FILE_TYPE);
											}

								// actual get transfer...
								// ----------------------
								new FtpUtilities().getFile(ftp, localPath, remotePath, TP, 0, null);
								}
							}

						// download file tree
						// --------------------
						else
							{
							// update walker here...
							FtpGetDirTree fgdt = new FtpGetDirTree(ftp, localPath, remotePath, TP, listStyle);

							// Directory trees take the same choice, passed to the walker as an
							// FtpTask constant.
							if(binaryLocButton.getIcon() == autoIcon)
								{
								fgdt.setTransferMode(FtpTask.AUTO_MODE);
								}

							else
								if(binaryLocButton.getIcon() == binaryIcon)
									{
									fgdt.setTransferMode(FtpTask.BINARY);
									}

								else
									if(binaryLocButton.getIcon() == asciiIcon)
										{
										fgdt.setTransferMode(FtpTask.ASCII);
										}
				
							fgdt.setTaskStopper(null);
							fgdt.startFileWalker();
							}
						}
			
					// Notes gathered in both passes go to the log as one entry.
					String out = message.toString();
					Log.log(Log.out, out);

					TP.dispose();
					TP = null;

					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					// Refreshes the local pane so downloaded files appear. This is skipped on an
					// exception.
					refreshLocalDir();
					}

				catch(Exception e)
					{
					// Restores the cursor, disposes TP if either pass had created one, and reports
					// in a dialog.
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					if(TP != null) { TP.dispose(); TP = null; }
					JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					Log.debug(e);
					return false;
					}

				return true;
				}

			/**
			 * Uploads the local selection into the remote directory in the same
			 * survey-then-transfer shape as getFiles: FtpListLocDirTree totals local directories,
			 * then FtpUtilities.putFile sends files and FtpPutDirTree sends directories. Names
			 * come from the local table model, not fileList, and the remote pane is relisted at
			 * the end or on abort.
			 */
			static boolean putFiles()
				{
				StringBuffer message = new StringBuffer();
				
				try
					{
					// connect button not yet selected by user
					// ------------------------------------------
					if(ftp == null)
						{
						new FtpProfiles(null);
		    	    	return false;
						}

					abortTransfer = false;
					String locDir = locDirText.getText();
					String remDir = remDirText.getText();

					// intitialize counters to 0 for the progress monitor
					int files = 0;
					long size = 0;

					// Local selection: row 0 is the up-directory row and the other rows hold the
					// names displayLocalDir put in column 1.
					int [] rows = locXferTable.getSelectedRows();

					// return code to indicate no work done...
					// -----------------------------------------
					if(rows.length == 0)
						{
						JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
						return false;
						}
					
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Survey TP with zero totals, replaced once the survey is done.
					TP = new TransferProgress(files, size, false);
			
					TP.currentFile.setText(MessagesGui.getString("FtpPanel.getFilMsg"));

					// pre-survey the local system to get total file count
					// and size, so a progress monitor can be displayed
					// -------------------------------------------------------
					for(int i = 0; i < rows.length; i++)
						{
						// ignore updir .. entry here
						// ----------------------------
						if(rows[i] == 0)
							{
							continue;
							}

						// The name is read from the table's name column, so it is the name as
						// listed when the pane was last refreshed.
						String file = locXferModel.getValueAt(rows[i], 1).toString();
						String localPath = locDir + File.separator + file;
						String remotePath = remDir + "/" + file;

						// names-only listings use the bare file name as the remote path
						// ---------------------------------------------------------------
						if(listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
							{
							message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
							remotePath = file;
							}

						// increment number of files, and accumulate size
						// -------------------------------------------------
						File f = new File(localPath);

						// Anything that is not a plain file, including a name no longer present on
						// disk, is handed to FtpListLocDirTree.
						if(f.isFile())
							{
							files++;
							size += f.length();
							}
						else
							{
							// Local directory trees are counted by FtpListLocDirTree, whose files
							// and size fields add to the totals.
							FtpListLocDirTree flldt = new FtpListLocDirTree(localPath, remotePath, "", "", true, false);
							files += flldt.files;
							size += flldt.size;
							}
						}

					TP.dispose();
					TP = null;
						
					TP = new TransferProgress(files, size, true);
			
					for(int i = 0; i < rows.length; i++)
						{
						// Abort is seen only between selected entries; the remote pane is relisted
						// before returning false.
						if(abortTransfer == true)
							{
							abortTransfer = false;

							refreshRemoteDir();
							TP.dispose();
							TP = null;
							return false;
							}
				
						// ignore updir .. entry here
						// ----------------------------
						if(rows[i] == 0)
							{
							continue;
							}

						String file = locXferModel.getValueAt(rows[i], 1).toString();
						String localPath = locDir + File.separator + file;
						String remotePath = remDir + "/" + file;

						if(listStyle.equals(FtpDirectoryListParser.NAMES_ONLY_LISTING))
							{
							message.append(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
							remotePath = file;
							}

						File f = new File(localPath);

						if(f.isFile())
							{
							// newRemFile weighs the local modification time against the remote
							// entry; false skips the upload, which is then noted in message.
							if(new FtpUtilities().newRemFile(ftp, new Date(f.lastModified()), remDir, remotePath, listStyle, 0, null) == false)
								{
								message.append(remotePath + MessagesGui.getString("FtpPanel.newFilExiMsg"));
								}
				
							else
								{
								// Per-file type chosen from the toggle icon, as in getFiles.
								if(binaryLocButton.getIcon() == autoIcon)
									{
									ftp.setFileType(FtpUtilities.getAutoTransferMode(file));
									}

								else
									if(binaryLocButton.getIcon() == binaryIcon)
										{
										ftp.setFileType(FTP.BINARY_FILE_TYPE);
										}

									else
										if(binaryLocButton.getIcon() == asciiIcon)
											{
											ftp.setFileType(FTP.ASCII_FILE_TYPE);
											} 

								// actual put transfer...
								// ----------------------
								new FtpUtilities().putFile(ftp, localPath, remotePath, TP, f.length(), null);
								}
							}

						else
							{
							// Directory trees go to FtpPutDirTree, with the mode as an FtpTask
							// constant.
							FtpPutDirTree fpdt = new FtpPutDirTree(ftp, localPath, remotePath, TP, listStyle);

							if(binaryLocButton.getIcon() == autoIcon)
								{
								fpdt.setTransferMode(FtpTask.AUTO_MODE);
								}

							else
								if(binaryLocButton.getIcon() == binaryIcon)
									{
									fpdt.setTransferMode(FtpTask.BINARY);
									}

								else
									if(binaryLocButton.getIcon() == asciiIcon)
										{
										fpdt.setTransferMode(FtpTask.ASCII);
										}

							fpdt.setTaskStopper(null);
							fpdt.startFileWalker();
							}
						}
			
					String out = message.toString();
					Log.log(Log.out, out);

					TP.dispose();
					TP = null;

					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					// Relists the remote pane from remDirText so uploaded entries show; this also
					// replaces fileList.
					refreshRemoteDir();
					}

				catch(Exception e)
					{
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					if(TP != null) { TP.dispose(); TP = null; }
					JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

					Log.debug(e);
					return false;
					}

				return true;
				}

			/**
			 * Schedules a GetFiles task with no delay on a new java.util.Timer, whose background
			 * thread runs it, and returns at once; true means scheduled, not transferred.
			 */
			static boolean get()
				{
				try
					{
					Timer timer = new Timer();
					GetFiles Task = new GetFiles();
					// The flag is raised before scheduling, so a command arriving while the task
					// starts is already blocked.
					transferRunning = true;
					timer.schedule(Task, 0);
					}

				catch(Exception e)
					{
					Log.debug(e);
					return false;
					}

			return true;
			}

		/**
		 * Same as get(), with a PutFiles task for the upload.
		 */
		static boolean put()
			{
			try
				{
				Timer timer = new Timer();
				PutFiles Task = new PutFiles();
				transferRunning = true;
				timer.schedule(Task, 0);
				}

			catch(Exception e)
				{
				Log.debug(e);
				return false;
				}
			
			return true;
			}
			
		/**
		 * Builds both table models with one sample row holding a representative value in each
		 * column; the constructor applies stored column widths while that row exists, then removes
		 * it.
		 */
		public static void initializeTransferPanelData()
			{
		 	try
				{
				// The seed array is sized from the column name array, so the row has one cell per
				// column.
				Object [][] locXferSeedData = new Object[1][locXferColumnNames.length];

				locXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
				locXferSeedData[0][1] = new String("Really Really Really long name");
				locXferSeedData[0][2] = new String("256 Kb");
				locXferSeedData[0][3] = new String("file");
				locXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
				locXferSeedData[0][5] = new String("drwh");

				// The model holds the seed row until the constructor removes it.
				locXferModel = new SimpleTableModel(locXferSeedData, locXferColumnNames);

				Object [][] remXferSeedData = new Object[1][remXferColumnNames.length];

				remXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
				remXferSeedData[0][1] = new String("Really Really Really long name");
				remXferSeedData[0][2] = new String("Test");
				remXferSeedData[0][3] = new String("test");
				remXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
				remXferSeedData[0][5] = new String("drwxrwxrwx");

						remXferModel = new SimpleTableModel(remXferSeedData, remXferColumnNames);
				}

			catch(Exception e)
				{
				Log.debug(e);
				}
			}

		// various transfer panel support methods
		// ----------------------------------------
			  
		// STAND-ALONE UTILITY METHODS
		static void loadLocalDir()
					{
					// Lets the user pick a directory in a file chooser and lists it; cancelling or
					// closing the chooser changes nothing.
					try
						{
						// open file browser dialog
						// --------------------------
						JFileChooser chooser = new JFileChooser();
						chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						int returnVal = chooser.showOpenDialog(null);

						// check if user hit cancel from dialog
						// --------------------------------------
						if(returnVal == JFileChooser.APPROVE_OPTION)
						   {
						   // The text field is set before listing, so it holds the choice even if
						   // the listing fails.
						   String dir = chooser.getSelectedFile().getPath();
					   
						   locDirText.setText(dir);
						   displayLocalDir(dir);
						   }
						}

					catch(Exception e)
						{
						// status update for PG users
						// ----------------------------
						MainToolbar.statusLabel.setText(e.getMessage());
						Log.debug(e);
						}
					}
			  
		/**
		 * Relists the path in locDirText under a wait cursor; displayLocalDir catches its own
		 * errors, so this catch covers only the cursor calls.
		 */
		static void refreshLocalDir()
			{
			try
		           {
				   transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				   displayLocalDir(locDirText.getText());
				   transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				   }

			catch(Exception e)
	       		   {
				   transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	       		   // status update for PG users
	       		   // ----------------------------
	       		   MainToolbar.statusLabel.setText(e.getMessage());
	       		   Log.debug(e);
	       		   }
		       }

		/**
		 * Prompts for a remote path and makes it the server's working directory; without a
		 * connection it opens FtpProfiles.
		 */
		static void loadRemoteDir()
			{
			try
	       		   {
				   if(ftp != null)
					   {
					   // The text field only serves as the parent component of the input dialog.
					   JTextField tf = new JTextField(25);
		
					   // retrieve remote directory name
					   // --------------------------------
					   String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryPath"));

		 			   // check if user hit cancel from dialog
					   // --------------------------------------
					   if(dirName == null)
					   	  {
						  return;
						  }

					      // change remote directory to dirName
					      // ------------------------------------
					   	  ftp.changeWorkingDirectory(dirName);

					   	  // display the new remote working directory
					   	  // ------------------------------------------
					   	  displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));

					   	  // status update for PG users
					   	  // ----------------------------
					   	  MainToolbar.statusLabel.setText(ftp.getReplyString());
						  }

				    else
					    {
					    new FtpProfiles(null);
					    }
					}

				catch(Exception e)
	       			{
	       			// status update for PG users
	       			// ----------------------------
		    		MainToolbar.statusLabel.setText(e.getMessage());
		    		Log.debug(e);
		    		}
		       }

		/**
		 * Relists remDirText's path rather than asking the server where it is; without a
		 * connection it opens FtpProfiles.
		 */
		static void refreshRemoteDir()
			{
			try
	       		    {
	       			if(ftp != null)
		       			{
		       			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		       			// update remote directory
		       			// -------------------------
		       			displayRemoteDir(remDirText.getText());

				    	// status update for PG users
				    	// ----------------------------
				    	MainToolbar.statusLabel.setText(ftp.getReplyString());
	       				// The status shows the reply to the last command sent during the listing.
	       				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		       			}

		       		else
		       			{
			       		new FtpProfiles(null);
			       	}
		       	}

		  	catch(Exception e)
		       		{
	       			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		       		// status update for PG users
		       		// ----------------------------
		       		MainToolbar.statusLabel.setText(e.getMessage());
		       		Log.debug(e);
		       		}
			}

		/**
		 * Handles a double-click in the local table: row 0 moves to the parent directory, a
		 * directory row opens it, and a file row does nothing.
		 */
		static void locXferDblClk()
			{
			try
				{
				// Only the first selected row is used.
				int sel = locXferTable.getSelectedRow();
				String dir = locDirText.getText();

				// the up dir option has no file/dir object
				// associated with it, so handle it specially
				// --------------------------------------------
				if(sel == 0)
					{
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// A root path has no parent, so double-clicking row 0 there leaves the pane
					// where it is.
					File f = new File(dir);

					// is there a parent directory?
					// ------------------------------
					if(f.getParentFile() != null)
						{
						String parent = f.getParentFile().getPath();
						locDirText.setText(parent);
						displayLocalDir(parent);
						}
	
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
					}

				// double clicked on a file or directory
				// ---------------------------------------
				String file = locXferModel.getValueAt(sel, 1).toString();
				// The name cell is joined to the current path with the platform separator, e.g.
				// /home/u plus docs gives /home/u/docs.
				String filePath = dir + File.separator + file;

				// is the file a directory?
				// --------------------------
				if(new File(filePath).isDirectory())
					{
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					locDirText.setText(filePath);

					displayLocalDir(filePath);

					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}

			catch(Exception e)
				{
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				MainToolbar.statusLabel.setText(e.getMessage());
				Log.debug(e);
				}
			}

		/**
		 * Handles a double-click in the remote table: row 0 sends a change to the parent, a
		 * directory row changes into dir/name, and file or link rows do nothing. Each successful
		 * change relists what the server reports as its working directory.
		 */
		static void remXferDblClk()
			{
			try
				{
				if(ftp == null)
					{
					new FtpProfiles(null);
					return;
					}

				int sel = remXferTable.getSelectedRow();
				String dir = remDirText.getText();

				// the up dir option has no file/dir object
				// associated with it, so handle it specially
				// --------------------------------------------
				if(sel == 0)
					{
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// move up directory tree
					// ------------------------
					if(ftp.changeToParentDirectory())
						{
						displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
						}

					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
					}

				// is the file a directory?
				// --------------------------
				if(fileList[sel - 1].isDirectory())
					{
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// The bare name from fileList is joined to remDirText with a slash.
					String filePath = dir + "/" + fileList[sel - 1].getName();

					// move down directory tree
					// --------------------------
					if(ftp.changeWorkingDirectory(filePath))
						{
						displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));
						}
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}

			catch(Exception e)
				{
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				MainToolbar.statusLabel.setText(e.getMessage());
				Log.debug(e);
				}
			}

		/**
		 * Prompts for a name and creates one directory under the current local path with
		 * File.mkdir, so missing parents are not created and an existing name fails; success
		 * relists the pane, failure reports on the status bar.
		 */
		static void makeLocalDir()
			{
			try
				{
				// The text field only serves as the parent component of the input dialog.
				JTextField tf = new JTextField(25);

				String parent = locDirText.getText();

				// retrieve directory name
				// -------------------------
				String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));

				// check if user hit cancel from dialog
				// --------------------------------------
				if(dirName == null)
					{
					return;
					}

				// make child directory
				// ----------------------
				String child = parent + File.separator + dirName;
				File f = new File(child);

				if(f.mkdir())
					{
					displayLocalDir(parent);
					}

				else
					{
			    	// status update for PG users
			    	// ----------------------------
					MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.chkPerMsg"));
					}
				}

			catch(Exception e)
				{
				// status update for PG users
				// -----------------------------
				MainToolbar.statusLabel.setText(e.getMessage());
		Log.debug(e);		    	}
		    }
		    
		/**
		 * Creates a directory in the server's working directory. It first compares that directory
		 * with remDirText; if they differ it only updates the field and returns without prompting,
		 * and a second click then proceeds.
		 */
		static void makeRemoteDir()
			{
			try
				{
				if(ftp == null)
					{
					new FtpProfiles(null);
					return;
					}

				JTextField tf = new JTextField(25);
					  
				String parent = new FtpUtilities().getWorkingDirectory(ftp);

				if(parent.equals(remDirText.getText()) == false)
					{
					remDirText.setText(parent);
					return;
					}

				// retrieve directory name
				// -------------------------
				String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));

				// check if user hit cancel from dialog
				// --------------------------------------
				if(dirName == null)
					{
					return;
					}

				// make child directory
				// ----------------------
				if(ftp.makeDirectory(dirName))
					{
					// dirName is sent as given, so the server creates it relative to the working
					// directory unless it is absolute.
					displayRemoteDir(parent);
					}

				else
					{
					// status update for PG users
					// ----------------------------
					MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.chkPerMsg"));
					}
				}

			catch(Exception e)
	    		{
		   		// status update for PG users
		    	// ----------------------------
		    	MainToolbar.statusLabel.setText(e.getMessage());
		    	Log.debug(e);
		    	}
		    }

		/**
		 * Deletes the selected local rows after one confirmation: files are removed, directories
		 * only when empty, and row 0 is never touched. The pane is relisted after each successful
		 * delete, and each failure writes to the status bar, so the last message stays.
		 */
		static void deleteLocalObject()
			{
			try
				{
				String dir = locDirText.getText();

				int [] rows = locXferTable.getSelectedRows();

				if(rows.length == 0)
					{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
					return;
					}

				// Only an explicit Yes goes ahead. Closing the dialog returns CLOSED_OPTION and
				// cancels the deletion.
				int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);

				if(del != JOptionPane.YES_OPTION)
					{
					return;
					}

				for(int i = rows.length - 1; i >= 0; i--)
					{
					// do not delete the updir entry here, regardless
					// of whether Ctrl + A select all is used....
					// ----------------------------------------------
					if(rows[i] != 0)
						{
						// The name is read from the table model by the row index taken before any
						// delete, walking the selection from last to first.
						String file = locXferModel.getValueAt(rows[i], 1).toString();
						// Joined with a slash, which java.io.File also accepts on Windows.
						String filePath = dir + "/" + file;

						File f = new File(filePath);

						// is file a file or directory?
						// ------------------------------
						if(f.isFile())
							{
							if(f.delete() == false)
								{
			   		     		// status update for PG users
			   		     		// ----------------------------
	       		     			MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
			     				}

			   		 		else
			   		 			{
	       		     			displayLocalDir(dir);
		       		     		}
		       				}
	       				
		    			else
		     				{
			   		 		// is directory empty or does it contain items?
							// ---------------------------------------------
			   		 		File [] list = f.listFiles();
			   		 		
			      			// A directory holding any entry, hidden ones included, is left in
			      			// place with a message.
			      			if(list.length == 0)
			    		 		{
				   		 		if(f.delete() == false)
				   		 			{
			   	     				// status update for PG users
			   		     			// ----------------------------
			   	     				MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.cannotDelDirMsg"));
			   	     				}
				    		 	else
				    		 		{
	            					displayLocalDir(dir);	            					
	            					}
				    	     	}
		   		 			else
		   		 				{
			   					// status update for PG users
								// ----------------------------
			   					MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmpMsg"));
		   		 				}
		        			}
       		   			}
					}
    		   	}

    		catch(Exception e)
	    		{
		    	// status update for PG users
		    	// -----------------------------
		    	MainToolbar.statusLabel.setText(e.getMessage());
		    	Log.debug(e);
		    	}
		    }

		    /**
		     * Deletes the selected remote rows after one confirmation, using fileList for each
		     * row's name and type: directories through removeDirectory, everything else through
		     * deleteFile, both on dir/name. As in makeRemoteDir, a mismatch between the server's
		     * directory and remDirText only resyncs the field and returns.
		     */
		    static void deleteRemoteObject()
			    {
			    try
	    		    {
	        		if(ftp == null)
	        			{
	        			new FtpProfiles(null);
	        			return;
	        			}
	        		
	        		// use the absolute working directory; resync the path field if it differs
	        		// -------------------------------------------------------------------------
	    			String dir = new FtpUtilities().getWorkingDirectory(ftp);

	    			if(dir.equals(remDirText.getText()) == false)
	    				{
	    				remDirText.setText(dir);
	    				return;
	    				}

	    			int [] rows = remXferTable.getSelectedRows();

	    			// return if no rows selected
	    			// ----------------------------
					if(rows.length == 0)
						{
						JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
						return;
						}

					int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);

					if(del != JOptionPane.YES_OPTION)
						{
						return;
						}

					for(int i = rows.length - 1; i >= 0; i--)
						{
						// do not delete the updir entry here, regardless
						// of whether Ctrl + A select all is used....
						// ----------------------------------------------
						if(rows[i] != 0)
							{
							String name = fileList[rows[i] - 1].getName();
							
							// is the object a file or directory?
							// ------------------------------------
							if(fileList[rows[i] - 1].isDirectory())
								{
								if(ftp.removeDirectory(dir + "/" + name))
									{
									// A successful delete relists the pane, which rebuilds
									// fileList from the server.
									displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));

									// status update for PG users
									// ----------------------------
									MainToolbar.statusLabel.setText(ftp.getReplyString());
									}

								else
									{
									// status update for PG users
									// ----------------------------
									MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.dirNotEmp2Msg"));
									}
								}

				        	else
				        		{
				        		// Files and links both take this branch.
				        		if(ftp.deleteFile(dir + "/" + name))
				        			{
				        			displayRemoteDir(new FtpUtilities().getWorkingDirectory(ftp));

				        			// status update for PG users
				        			// ----------------------------
				        			MainToolbar.statusLabel.setText(ftp.getReplyString());
				        			}

			    	    		else
			        				{
			       					// status update for PG users
			        				// ----------------------------
			        				MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.permMsg"));
			        				}
				        		}
				        	}
						}
					}
    	    		
				catch(Exception e)
					{
					// status update for PG users
					// -----------------------------
					MainToolbar.statusLabel.setText(e.getMessage());
					Log.debug(e);
					}
				}

		/**
		 * Renames the first selected local row, inside the same directory, to a name typed by the
		 * user. The pane is relisted whatever renameTo returns, so a failed rename shows as an
		 * unchanged listing.
		 */
		static void renameLocalObject()
    		{
    		try
	    		{
	    		int sel = locXferTable.getSelectedRow();
	    		
	    		// no row selected, or "updir .." row selected
	    		// ---------------------------------------------
	    		if(sel < 1)
	    			{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
					return;
					}

	    		String dir = locDirText.getText();

	    		// get new name for file/directory object
	    		// -----------------------------------------------
	    		JTextField tf = new JTextField(25);
	   			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));

		  		// check if user hit cancel from dialog
				// --------------------------------------
				if(name == null)
	    			{
					return;
	    			}
 		
    			// The old name comes from the name cell of the selected row.
    			String oldName = locXferModel.getValueAt(sel, 1).toString();

    			File oldPath = new File(dir + File.separator + oldName);
    			File newPath = new File(dir + File.separator + name);

    			// do the rename operation
    			// --------------------------
	    		oldPath.renameTo(newPath);
	    					    		
	   			displayLocalDir(dir);
	    		}

    		catch(Exception e)
	    		{
		    	// status update for PG users
		    	// ----------------------------
		    	MainToolbar.statusLabel.setText(e.getMessage());
		    	Log.debug(e);
		    	}
		    }
		    
		/**
		 * Renames the first selected remote row through FTPClient.rename, which issues RNFR and
		 * RNTO, passing both names relative to the server's working directory, then relists that
		 * directory.
		 */
		static void renameRemoteObject()
    		{
    		try
	    		{
	    		if(ftp == null)
					{
					new FtpProfiles(null);
					return;
					}

		   		int sel = remXferTable.getSelectedRow();

	    		// no row selected, or "updir .." row selected
	    		// ---------------------------------------------
	    		if(sel < 1)
	    			{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
					return;
					}

	    		String dir = new FtpUtilities().getWorkingDirectory(ftp);

	    		// get new name for file/directory object
	    		// -----------------------------------------------
	    		JTextField tf = new JTextField(25);
	   			String newName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));

		  		// check if user hit cancel from dialog
				// --------------------------------------
				if(newName == null)
	    			{
					return;
	    			}
 		
    			// The old name is read from the name column of the selected row.
    			String oldName = remXferModel.getValueAt(sel, 1).toString();

    			// do the rename operation
    			// --------------------------
    			ftp.rename(oldName, newName);
    					    		
	   			// Relists dir, the working directory read before the prompt.
	   			displayRemoteDir(dir);
	    		}

    		catch(Exception e)
	    		{
		    	// status update for PG users
		    	// ----------------------------
		    	MainToolbar.statusLabel.setText(e.getMessage());
		    	Log.debug(e);
		    	}
		    }

		/**
		 * Opens the selected local file through displayFile; row 0 or no selection only brings a
		 * prompt to select a row.
		 */
		static void viewLoc()
    		{
    		try
	    		{
	    		int sel = locXferTable.getSelectedRow();
	    		
	    		// no row selected, or "updir .." row selected
	    		// ---------------------------------------------
	    		if(sel < 1)
	    			{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
					return;
					}

				String dir = locDirText.getText();

				String file = locXferModel.getValueAt(sel, 1).toString();
				String filePath = dir + File.separator + file;

				displayFile(filePath, file, dir);
	    		}

    		catch(Exception e)
	    		{
		    	// status update for PG users
		    	// ----------------------------
		    	MainToolbar.statusLabel.setText(e.getMessage());
		    	Log.debug(e);
		    	}
		    }

		/**
		 * Downloads the selected remote file into a temp folder under the user's home and opens
		 * that copy through displayFile. The download uses the automatic file type for the name,
		 * whatever the toggle shows, and passes no TransferProgress.
		 */
		static void viewRem()
			{
			try
			  	{
	    		if(ftp == null)
					{
					new FtpProfiles(null);
					return;
					}

	    		int sel = remXferTable.getSelectedRow();

	    		// no row selected, or "updir .." row selected
	    		// ---------------------------------------------
	    		if(sel < 1)
	    			{
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
					return;
					}

				String dir = new FtpUtilities().getWorkingDirectory(ftp);		
				String file = remXferModel.getValueAt(sel, 1).toString();
				String remotePath = dir + "/" + file;

				// e.g. /home/u/temp; mkdir returns false when the folder already exists, which is
				// fine since only its existence matters.
				String localDir = System.getProperty("user.home") + File.separator + "temp";
				new File(localDir).mkdir();
		
				String localPath = localDir + File.separator + file;

				// Names that resolve outside the temp folder, such as ../x, end the view without a
				// message.
				if(!isInsideDir(localDir, localPath))
					{
					return;
					}
		
				// The entry is looked up again through a fresh listing rather than fileList.
				FTPFile ftpFile = getFtpFile(dir, file);
				
				// Directories and links are refused with a message; only plain files are
				// downloaded.
				if(ftpFile.isFile() == false)
					{
					// just can't view directories...
					// --------------------------------
					JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.viewMsg"));
					return;
					}
					
				// status update before the download starts
				// -------------------------------------------
				MainToolbar.statusLabel.setText(MessagesGui.getString("FtpPanel.downWaitMsg"));
				
				// The type is chosen from the file name alone.
				ftp.setFileType(FtpUtilities.getAutoTransferMode(file));

				// actual "invisible" download...
				// --------------------------------
				new FtpUtilities().getFile(ftp, localPath, remotePath, null, ftpFile.getSize(), null);

				displayFile(localPath, file, localDir);
	    	   	}

	       	catch(Exception e)
             	{
	    		// status update for PG users
	    		// ----------------------------
	    		MainToolbar.statusLabel.setText(e.getMessage());
	    		Log.debug(e);
	    		}
			}

		/**
		 * Tells whether path lies strictly below dir once both are canonical, so .. segments and
		 * symbolic links are resolved. Example: dir /home/u/dl and path /home/u/dl/../x give
		 * /home/u/x, which lacks the prefix /home/u/dl/ and returns false; a path equal to dir
		 * itself also returns false.
		 */
		private static boolean isInsideDir(String dir, String path) throws IOException
			{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so a sibling such as /home/u/dl2 does not pass as inside
			// /home/u/dl; a root such as / already ends with it.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
			}

		/**
		 * Lists dir on the server and returns the entry whose name matches filename exactly, case
		 * included; returns null when none matches or the listing throws.
		 */
		static FTPFile getFtpFile(String dir, String filename)
			{
			try
		    	{
		    	// list the remote directory
		    	// ---------------------------
		    	FTPFile [] dirContent = new FtpDirectoryListParser(ftp, dir, listStyle).getFileList();

		    	// find the requested file and return its listing entry
		    	// ------------------------------------------------------
		    	for(int i = 0; i < dirContent.length; i++)
		    		{
		    		if(dirContent[i].getName().equals(filename))
		    			{
		    			return dirContent[i];
		    			}
		    		}
		    	}

			// protocol exceptions, return a null object
			// -------------------------------------------
			catch(Exception e)
				{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
				}

			return null;
			}
		
		/**
		 * Opens a file for viewing: names without a dot go to the in-program LogViewer, others to
		 * the operating system, on Windows through ShellExecute.exe from the working directory and
		 * on Mac OS through open. On any other system a file with an extension is not opened;
		 * errors go to the log only.
		 */
		static void displayFile(String filepath, String filename, String dir)
			{
		    try
		    	{
		    	// is viewing the file as text the default action?
		    	// -------------------------------------------------
		    	if(filename.indexOf(".") == -1)
			    	{
			    	// file has no extension, use the internal text viewer
			    	// -----------------------------------------------------
			    	new LogViewer(new File(filepath), filepath, true, true, true, true, false);		    	
			    	}

			    // view file with Windows ShellExecute.exe
				// -----------------------------------------
		    	else
				    {
				   	// Tests for win, a looser check than the windows test used when placing the
				   	// view buttons.
				   	if(os.startsWith("win"))
				     	{
					 	// build command line
				    	// --------------------
					 	String executable = System.getProperty("user.dir") + File.separator + "ShellExecute.exe";
					 	// Arguments are passed as an array so a path containing spaces stays one
					 	// argument.
					 	String [] commandline = {executable, "-FileName", filepath};
					 	Runtime.getRuntime().exec(commandline);
				     	}

			        // try open on Mac OS unix
			    	// -------------------------
			    	if(os.startsWith("mac"))
				    	{
				    	// open gets the bare name and runs in dir, so the name resolves against
				    	// that directory.
				    	String [] command = {"open", filename};
				    	File workingDir = new File(dir);
				    	Runtime.getRuntime().exec(command, null, workingDir);
				    	}
	         		}
		    	}
		
		    catch(Exception e)
				{
				Log.debug(e);
				String error = e.getLocalizedMessage();
				Log.log(Log.out, error);
				}
			}

		/**
		 * Reads the static split pane through this; every instance returns the same one.
		 */
		public JSplitPane getTransferSplitPane()
			{
			return this.transferSplitPane;
		}

	}
