/*
 * Shows a two-pane FTP browser: the local file table sits on the left, the remote table on the
 * right over one CkFtp2 connection, with a toolbar above and a message area below. Every button
 * reports to actionPerformed, which dispatches on its action command to the local, remote and
 * transfer methods. Remote listings are parsed into fileList, and remote table row r shows
 * fileList[r - 1] because row 0 of both tables is an inserted "up" row. Uploads and downloads run
 * on Timer threads through get() and put(), and the volatile transferRunning and abortTransfer
 * flags pass state between those threads and the event thread. Remote actions need a live
 * connection from connectHost; without one they reconnect with the remembered profile or open the
 * profile chooser, and they skip the requested action.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.jscape.ChilkatFtpFile;
import com.galbelor.engine.mods.ftp.jscape.FtpConnect_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpDirectoryListParser_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpGetDirTree_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpListLocDirTree_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpListRemDirTree_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpPutDirTree_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpTask_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpUtilities_jscape;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The panel is its own ActionListener, and each button registers this instance, so actionPerformed
 * can tell clicks apart only by their action command strings; binaryLocButton and binaryRemButton
 * share "binaryToggle" and so act the same. The constructor adds nothing to this JPanel itself;
 * the visible layout is the inner ftpPanel returned by getFtpPane.
 */
public class FtpPanel_jscape extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	private JSplitPane transferSplitPane;
	private JSplitPane verticalSplitPane;
	/**
	 * The stop button writes this on the event thread and getFiles or putFiles read it on a timer
	 * thread, which is why it is volatile. Each transfer method checks it only at the top of its
	 * loop over selected rows, so a file or directory tree already under way finishes before the
	 * stop takes effect.
	 */
	private volatile boolean abortTransfer = false;
	/**
	 * Set by get() and put() and cleared when their timer task ends. Meanwhile the remote pane's
	 * actions and a second transfer are ignored, so that they neither replace fileList nor send
	 * commands on fileTransfer while the transfer uses them.
	 */
	volatile boolean transferRunning = false;
	/**
	 * The one connection used by every remote action and by both transfer directions; null means
	 * not connected. Its server-side current directory is shared as well, and several methods move
	 * it, so the transfers set it before each file and the remote mkdir and delete compare it with
	 * remDirText first.
	 */
	private CkFtp2 fileTransfer;
	/**
	 * Entries of the remote listing currently displayed, in table order, with an offset of one:
	 * selecting remote row 3 means fileList[2]. displayRemoteDir replaces it on every call, so a
	 * row index read from the table is valid only against the listing that is still on screen.
	 */
	private ChilkatFtpFile fileList[];
	private JPanel ftpPanel;
	private DefaultTableModel locXferModel;
	private DefaultTableModel remXferModel;
	public final Object[] remXferColumnNames = {
		"   ",
		MessagesGui.getString("FtpPanel.nameCol"),
		MessagesGui.getString("FtpPanel.sizeCol"),
		MessagesGui.getString("FtpPanel.typeCol"),
		MessagesGui.getString("FtpPanel.modifiedCol"),
		MessagesGui.getString("FtpPanel.attributesCol")};
	public final Object[] locXferColumnNames = {
		"   ",
		MessagesGui.getString("FtpPanel.nameCol"),
		MessagesGui.getString("FtpPanel.sizeCol"),
		MessagesGui.getString("FtpPanel.typeCol"),
		MessagesGui.getString("FtpPanel.modifiedCol"),
		MessagesGui.getString("FtpPanel.attributesCol")};
	private JFrame mainFrame;
	private JTable locXferTable;
	private JTable remXferTable;
	private JButton binaryLocButton;
	private JButton binaryRemButton;
	private String ftpLocTableName = "FTP_LOC_TABLE";
	private String ftpRemTableName = "FTP_REM_TABLE";
	private String propFileHeader = "FTP_PANEL_DATA";
	private JPanel locXferPanel;
	private JPanel remXferPanel;
	private JScrollPane locXferTableScrollPane;
	private JScrollPane remXferTableScrollPane;	
	/**
	 * Listing style reported by the connection at connect time. It is passed to every parser and
	 * tree walker, and when it equals NAMES_ONLY_LISTING the transfer code uses the bare file name
	 * as the remote path.
	 */
	private String listStyle;
	private JTextField locDirText;
	private JTextField remDirText;
	private JLabel hostLabel;
	private JButton connectButton;
	private JButton taskButton;
	private JButton closeButton;
	private JButton stopTransferButton;	
	private JButton modeButton;
	private JButton helpButton;
	private JButton newBrowserButton;
	private JButton columnWidthButton;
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
	/**
	 * The current mode is identified by which of these exact icon instances binaryLocButton holds,
	 * compared with ==. binaryRemButton is kept in step for display, but only binaryLocButton's
	 * icon is ever read.
	 */
	private final ImageIcon autoIcon = Images.TOOLS24;
	private final ImageIcon asciiIcon = Images.ASCII24;
	private final ImageIcon binaryIcon = Images.BINARY24;
	/**
	 * Server directory right after login, before the profile's start directory is applied; the
	 * remote home button lists this path.
	 */
	private String remHomeDir;
	/**
	 * Lowercased once, so the startsWith checks against "windows", "win" and "mac" ignore case.
	 */
	private String os = System.getProperty("os.name").toLowerCase();	
	private JTextArea outputArea = new JTextArea(10, 80);
	/**
	 * Profile name from the latest connectHost call. While the connection is null, remote actions
	 * call connectHost with it again; while it is still null, they open the profile chooser
	 * instead.
	 */
	private String profile;

	/**
	 * Builds every control, table, toolbar and split pane and registers the listeners, but opens
	 * no connection, so fileTransfer and profile stay null until connectHost runs.
	 */
	public FtpPanel_jscape(JFrame f) {		
		mainFrame = f;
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
		stopTransferButton = new JButton("Stop Transfer", Images.ENGINE_STOPPED24);
		stopTransferButton.setActionCommand("stopTransfer");
		stopTransferButton.setToolTipText("Stop transfers");
		stopTransferButton.setBorderPainted(false);
		stopTransferButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopTransferButton.setVerticalTextPosition(SwingConstants.BOTTOM);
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
		
		// Initialize column names and seed data for the transfer tables
		initializeTransferPanelData();
		
		// Create Local File Transfer panel data
		locXferTable = new JTable(locXferModel);	
		locXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		locXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		locXferTable.getTableHeader().setReorderingAllowed(false);
		// Widths are applied while the model still holds the one seed row from
		// initializeTransferPanelData; that row is removed on the next line, so the local table
		// starts empty.
		ColumnWidths.setColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
		locXferModel.removeRow(0);	
		locXferTableScrollPane = new JScrollPane(locXferTable);
		locXferTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		locXferTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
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
		// Both mode buttons start on the auto icon, and toggleBinary advances them together.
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
		// The view buttons are placed only on Windows, and viewLoc and viewRem are reached only
		// through these buttons, so on other systems the view commands cannot be triggered from
		// this panel.
		if (os.startsWith("windows"))
			locBar.add(viewLocButton);
		locBar.add(refreshLocButton);
		locBar.setFloatable(false);		
		locXferPanel.add(locDirText, BorderLayout.NORTH);		
		locXferPanel.add(locXferTableScrollPane, BorderLayout.CENTER);		
		locXferPanel.add(locBar, BorderLayout.EAST);
		
		// Create Remote File Transfer panel data
		remXferTable = new JTable(remXferModel);
		remXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remXferTable.getTableHeader().setReorderingAllowed(false);
		// As on the local side, the seed row is present while widths are set and is removed
		// immediately after.
		ColumnWidths.setColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
		remXferModel.removeRow(0);
		remXferTableScrollPane = new JScrollPane(remXferTable);
		remXferTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		remXferTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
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
		if (os.startsWith("windows"))
			remBar.add(viewRemButton);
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
		remXferPanel.add(remBar, BorderLayout.WEST);
			
		// File Transfer panel
		transferSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, locXferPanel, remXferPanel);
		transferSplitPane.setOneTouchExpandable(true);
		transferSplitPane.setDividerSize(10);
		// Initial divider at 45% of the screen width, computed in integer pixels: a
		// 1920-pixel-wide screen gives 1920 * 45 / 100 = 864.
		transferSplitPane.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width * 45 / 100);
		
		// Put FTP toolbar buttons into a JTool Bar
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);		
		toolBar.setBorderPainted(false);
		// addToolbarButtons is public, so the same buttons could be put on another toolbar; a
		// Swing component has only one parent, so adding them elsewhere moves them out of this
		// one.
		addToolbarButtons(toolBar);
		
		// Output area for FTP messages
		JScrollPane outputPane = new JScrollPane(outputArea);
		outputPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		outputPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// File transfer panels above, FTP output below
		verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, transferSplitPane, outputPane);
		verticalSplitPane.setOneTouchExpandable(true);
		verticalSplitPane.setDividerSize(10);
		
		// Assemble FTP panel
		ftpPanel = new JPanel(new BorderLayout());
		ftpPanel.add(toolBar, BorderLayout.NORTH);
		ftpPanel.add(verticalSplitPane, BorderLayout.CENTER);
		
		// Add button listeners
		taskButton.addActionListener(this);
		connectButton.addActionListener(this);
		closeButton.addActionListener(this);
		stopTransferButton.addActionListener(this);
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
				
		// Add table listeners
		locXferTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Local double-clicks are not blocked during a transfer, because local navigation
				// touches neither fileList nor the connection.
				if (e.getClickCount() == 2) {
					locXferDblClk();
				}
			}
		});
		remXferTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A remote double-click is dropped while a transfer runs, for the same reason
				// actionPerformed drops remote commands.
				if (e.getClickCount() == 2 && !transferRunning) {
					remXferDblClk();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * Get the FTP pane
	 */
	public JPanel getFtpPane() {
		return ftpPanel;
	}

	/**
	 * Set the JSplitPane divider location to 50%
	 */
	public void startupConfiguration() {
		// Deferred with invokeLater so it runs after the layout work already queued; the
		// proportional setDividerLocation works from the split pane's current size and has no
		// effect before the pane is realized.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				transferSplitPane.setDividerLocation(0.5);
			}
		});
	}

	/**
	 * Add the FTP buttons to a toolbar
	 * @param toolBar
	 */
	public void addToolbarButtons(JToolBar toolBar) {
		// Buttons appear left to right in this order, with the stop button set apart from the rest
		// by two separators.
		toolBar.add(connectButton);
		toolBar.add(closeButton);		
		toolBar.add(taskButton);
		toolBar.add(newBrowserButton);
		toolBar.add(columnWidthButton);
		toolBar.add(modeButton);
		toolBar.add(helpButton);    
		toolBar.addSeparator();
		toolBar.addSeparator();
		toolBar.add(stopTransferButton);
	}
	
	/* (non-Javadoc)
	 * Update the file transfer panel with information from a local directory
	 */
	private void displayLocalDir(String locDir) {
		// Rebuilds the local table from File.listFiles of locDir: it clears the rows, builds one
		// six-column row per entry, installs them, puts the "up" row on top and shows the absolute
		// path. Any exception is written to the output area and the log.
		try {		
			ImageIcon fileIcon = Images.FILE16;
			ImageIcon dirIcon = Images.DIR16;
			ImageIcon hiddenIcon = Images.HIDDEN16;
			ImageIcon upIcon = Images.GOUP16;
			// Rows are removed first, so if the listing below fails, the table is left empty
			// rather than showing the previous directory.
			for (int i = locXferModel.getRowCount() - 1; i >= 0; --i)
				locXferModel.removeRow(i);
			File f = new File(locDir);
			// If locDir does not name a readable directory, listFiles returns null and the length
			// access throws; the catch reports the message, the table stays empty and locDirText
			// keeps its old text.
			File fileList[] = f.listFiles();
			DateFormat df = DateFormat.getDateTimeInstance();
			Object data[][] = new Object[fileList.length][6];
			output(MessagesGui.getString("FtpPanel.locDirEqMsg") + locDir + MessagesGui.getString("FtpPanel.objEqMsg") + Integer.toString(fileList.length));
			for (int i = 0; i < fileList.length; ++i) {
				data[i][0] = fileIcon;  
				data[i][1] = fileList[i].getName();				
				// Size is shown in whole thousands of bytes by integer division: 2500 bytes gives
				// "2KB", and anything under 1000 bytes gives "0KB". Directories have the cell
				// replaced with an empty string.
				data[i][2] = Long.toString(fileList[i].length()/1000) + "KB";
				data[i][3] = "file";
				if (fileList[i].isDirectory()) {
					data[i][0] = dirIcon;
					data[i][3] = "dir";
					data[i][2] = "";				
				}
				data[i][4] = df.format(new Date(fileList[i].lastModified()));
				// The attribute string is "d" or "-", then "r" or "-", then "w" or "-", then "h"
				// only for hidden entries; a readable, writable, hidden directory gives "drwh",
				// and a visible read-only file gives "-r-".
				if (fileList[i].isDirectory())
					data[i][5] = "d";
				else
					data[i][5] = "-";
				if (fileList[i].canRead())
					data[i][5] += "r";
				else
					data[i][5] += "-";
				if (fileList[i].canWrite())
					data[i][5] += "w";
				else
					data[i][5] += "-";
				// The hidden icon replaces the file or directory icon; the type column keeps
				// "file" or "dir".
				if (fileList[i].isHidden()) {
					data[i][5] += "h";
					data[i][0] = hiddenIcon;
				}
			}
			// setDataVector installs all rows and the column identifiers together, and the table
			// rebuilds its columns from the model, so the saved widths are applied again
			// afterwards.
			locXferModel.setDataVector(data, locXferColumnNames);
			// Insert an "up" row at the top of the local panel, used to navigate up the directory tree
			Object row[] = new Object[6];
			row[0] = upIcon;
			row[1] = "";
			row[2] = "";
			row[3] = "";
			row[4] = "";
			row[5] = "";
			// The blank row 0 is what locXferDblClk reads as "go to parent" and what the transfer,
			// delete, rename and view methods skip or reject. Local names are read back from
			// column 1 of the model.
			locXferModel.insertRow(0, row);
			ColumnWidths.setColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
			// The field shows the absolute form, so a relative input such as "." appears as a full
			// path; later local operations build their paths from this field.
			locDir = new File(locDir).getAbsolutePath();
			locDirText.setText(locDir);
		}  catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Update the file transfer panel with information from a remote directory
	 */
	private void displayRemoteDir(String remDir) {
		// Lists remDir through FtpDirectoryListParser_jscape with the current listStyle, stores
		// the entries in fileList, and fills the remote table with name, size, type, timestamp and
		// the permissions from FtpUtilities_jscape. A failure anywhere outside the per-entry try
		// is logged and printed, and the table stays cleared.
		try {
			ImageIcon fileIcon = Images.FILE16;
			ImageIcon dirIcon = Images.DIR16;
			ImageIcon hiddenIcon = Images.HIDDEN16;
			ImageIcon upIcon = Images.GOUP16;			
			for (int i = remXferModel.getRowCount() - 1; i >= 0; --i)
				remXferModel.removeRow(i);
			// fileList is replaced here before the table is refilled; anything that indexes
			// fileList by a row number must read the table after this call, not before.
			fileList = new FtpDirectoryListParser_jscape(fileTransfer, remDir, listStyle).getFileList();
			if (fileList == null) {
				// No listing returned; treat as an empty remote directory
				fileList = new ChilkatFtpFile[0];
			}
			DateFormat df = DateFormat.getDateTimeInstance();
			Object data[][] = new Object[fileList.length][6];
			output(MessagesGui.getString("FtpPanel.remDirEqMsg") + remDir + MessagesGui.getString("FtpPanel.objEqMsg") + Integer.toString(fileList.length));
			for (int i = 0; i < fileList.length; ++i) {
				data[i][1] = fileList[i].getFilename(); 
				long size = 0;
				Date date = new Date();
				// Size, timestamp and permissions are read in one try, so if any of them throws,
				// all three cells become "-", even those already filled. For example, an entry
				// whose size reads as 4000 bytes but whose permissions throw shows "-" instead of
				// "4KB".
				try {
					size = fileList[i].getSize();
					data[i][2] = Long.toString(size/1000) + "KB";
					date = new Date(fileList[i].getTimestamp());
					data[i][4] = df.format(date);
					data[i][5] = (new FtpUtilities_jscape()).getPermissions(fileTransfer, fileList[i], remDir);
				} catch (Exception e) {
					// Size, date or permissions not available
					data[i][2] = "-";
					data[i][4] = "-";
					data[i][5] = "-";
				}
				// Icon and type are settled in order: a hidden icon with "unknown" first, then
				// directory or file from isDirectory, and the link check last, so a link shows the
				// link type and hidden icon whichever way isDirectory answered. For directories,
				// the size cell is blanked even after the "-" fallback.
				data[i][3] = "unknown";
				data[i][0] = hiddenIcon;
				if (fileList[i].isDirectory()) {
					data[i][3] = "dir";
					data[i][0] = dirIcon;
					data[i][2] = "";				
				}
				if (!fileList[i].isDirectory()) {
					data[i][3] = "file";
					data[i][0] = fileIcon;
				}
				if (fileList[i].isLink()) {
					data[i][3] = "link";
					// A CkFtp2 listing carries no link target, so only the arrow is shown.
					data[i][1] += "->";
					data[i][0] = hiddenIcon;					
				}
			}
			// As on the local side, the columns are rebuilt, so widths are set again after the
			// "up" row is inserted.
			remXferModel.setDataVector(data, remXferColumnNames);
			// Insert an "up" row at the top of the remote panel, used to navigate up the directory tree
			Object row[] = new Object[6];
			row[0] = upIcon;
			row[1] = "";
			row[2] = "";
			row[3] = "";
			row[4] = "";
			row[5] = "";
			remXferModel.insertRow(0, row);
			ColumnWidths.setColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
			// The field shows remDir as passed, not the server's normalized path; callers that
			// navigate pass getCurrentRemoteDir so the two agree, and makeRemoteDir and
			// deleteRemoteObject compare the field with the server's directory.
			remDirText.setText(remDir);
		}  catch (Exception e) {
			Log.debug(e);
			output(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * Cycle the transfer mode: auto, binary, ascii
	 */
	private void toggleBinary() {
		try {
			// Cycles auto to binary to ascii and back to auto, reading only binaryLocButton's icon
			// and setting both buttons. No command goes to the server here; transfers read the
			// icon before each file or tree. An icon other than these three leaves everything
			// unchanged.
			if (binaryLocButton.getIcon() == autoIcon) {
				binaryLocButton.setIcon(binaryIcon);
				binaryRemButton.setIcon(binaryIcon);
				output(MessagesGui.getString("FtpPanel.binModSetMsg"));
			} else if (binaryLocButton.getIcon() == binaryIcon) {
				binaryLocButton.setIcon(asciiIcon);
				binaryRemButton.setIcon(asciiIcon);
				output(MessagesGui.getString("FtpPanel.ascModSetMsg"));
			} else if (binaryLocButton.getIcon() == asciiIcon) {
				binaryLocButton.setIcon(autoIcon);
				binaryRemButton.setIcon(autoIcon);
				output("Automatic binary/acii mode");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Process an action from one of the FTP panel buttons
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Every command ending in "Rem", which covers all remote-pane buttons including the
			// download button ("putRem"), and the upload command "putLoc" are dropped without a
			// message while a transfer runs. Local commands and stopTransfer still go through, so
			// a stop can be requested mid-transfer.
			if (transferRunning && (cmd.endsWith("Rem") || cmd.equals("putLoc"))) {
				return;
			}
			// The profile dialog is given this panel; the panel itself does not connect here.
			if (cmd.equals("connect")) {
				// Show the list of FTP profiles
				new FtpProfiles_jscape(this);
			} else if (cmd.equals("closeConnection")) {
				// After Disconnect the field is set to null, so later remote actions go through
				// the reconnect path with the remembered profile instead of using a closed
				// connection.
				if (fileTransfer != null) {				
					fileTransfer.Disconnect();
					fileTransfer = null;
				}	
			} else if (cmd.equals("stopTransfer")) {
				// Only the flag is set; it takes effect at the next row boundary of getFiles or
				// putFiles.
				this.abortTransfer	= true;
				JOptionPane.showMessageDialog(null, "Transfers will be stopped after current file or directory is transferred"); 
			} else if (cmd.equals("ftpTaskButton")) {
				Ftp_jscape ftpTask = new Ftp_jscape(mainFrame, "");
				// Copies the current directories into the fields of the Ftp_jscape dialog, so it
				// has to be constructed first.
				ftpTask.remoteDirText.setText(remDirText.getText());
				ftpTask.localDirText.setText(locDirText.getText());					
			} else if (cmd.equals("help")) {
				new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
			} else if (cmd.equals("newBrowser")) {
				// Starts a separate process from the command line that EngineLauncher builds for
				// the browser class, with MAIN_FOLDER as its working directory; it shares no state
				// with this panel.
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
			} else if (cmd.equals("columnWidth")) {
				// Both tables' current widths go to the same settings file, each under its own
				// table name; setColumnWidths reads them back from that file whenever a listing is
				// redisplayed.
				ColumnWidths.saveColumnWidths(ftpLocTableName, locXferTable, locXferColumnNames, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, propFileHeader, false);
				ColumnWidths.saveColumnWidths(ftpRemTableName, remXferTable, remXferColumnNames, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, propFileHeader, true);
			} else if (cmd.equals("mode")) {
			    new AsciiBinary_jscape();
			} else if (cmd.equals("binaryToggle")) {
				toggleBinary();
			} else if (cmd.equals("homeLoc")) {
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
			} else if (cmd.equals("viewLoc")) {
				viewLoc();
			} else if (cmd.equals("putLoc")) {
				// The stop flag is cleared before the task is scheduled, so a stop pressed during
				// an earlier transfer cannot cancel this one before it starts.
				abortTransfer = false;
				put();
			} else if (cmd.equals("homeRem")) {
				// Lists remHomeDir without calling ChangeRemoteDir, so the server stays in its
				// previous directory while the field shows the home path; makeRemoteDir and
				// deleteRemoteObject detect that mismatch before acting.
				displayRemoteDir(remHomeDir);
			} else if (cmd.equals("chdirRem")) {
				loadRemoteDir();
			} else if (cmd.equals("mkdirRem")) {
				makeRemoteDir();
			} else if (cmd.equals("deleteRem")) {
				deleteRemote();
			} else if (cmd.equals("renameRem")) {
				renameRemoteObject();
			} else if (cmd.equals("refreshRem")) {
				refreshRemoteDir();
			} else if (cmd.equals("putRem")) {
				// "putRem" starts a download through get(), the reverse of "putLoc", which uploads
				// through put().
				abortTransfer = false;
				get();
			} else if (cmd.equals("viewRem")) {
				viewRem();
			} else
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			// Any exception thrown by a handler, including from Runtime.exec, is shown in an error
			// dialog with its full text and logged.
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
	}

	/**
    * Connects to the FTP site the user has selected
    * 
    */
    public void connectHost(String prof) {
        // Connects with the named profile: it reads that profile's local and remote start
        // directories from the profiles file, opens the connection with progress sent to
        // outputArea, records host, home directory and listing style, applies the start
        // directories and lists both sides. profile is stored first, so later reconnects retry it
        // even if this attempt fails.
        try {
            profile = prof;
            // Load the profile's local and remote directories
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
            String locDir = props.getProperty(profile + "_locDir");
            String remDir = props.getProperty(profile + "_remDir");            
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FtpConnect_jscape c = new FtpConnect_jscape();
            fileTransfer = c.connect(profile, null, null, new OutputUpdater(outputArea), false);
            if (fileTransfer == null) {
            	output("Failed to Connect: Please check logs for details");
            	c = null;
            	transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            	return;
            }            
            hostLabel.setText(c.getHost());
            // The home directory is read before the profile's remote directory is applied below,
            // so homeRem returns to the login directory, not to the profile's start directory.
            remHomeDir = fileTransfer.getCurrentRemoteDir();
            listStyle = c.getListStyle();
            c = null;
            // Only binary mode is pushed at connect time; with auto or ascii selected, the
            // connection keeps its current type until a transfer sets the type for each file.
            if (binaryLocButton.getIcon() == binaryIcon)
                fileTransfer.SetTypeBinary();
            // An empty remDir keeps the login directory. The field then shows wherever the server
            // actually is, so if ChangeRemoteDir fails, the login directory is shown.
            if (!remDir.equals(""))
                fileTransfer.ChangeRemoteDir(remDir);
            remDirText.setText(fileTransfer.getCurrentRemoteDir());
            // Blank or whitespace-only local directories fall back to the user's home directory.
            if (locDir.trim().equals("")) {
                locDir = System.getProperty("user.home");
                locDirText.setText(locDir);
            } else
                locDirText.setText(locDir);            
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            displayLocalDir(locDir);
            displayRemoteDir(fileTransfer.getCurrentRemoteDir());
        } catch (Exception e) {
            transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        	output(e.getMessage());
        	Log.log(Log.out, e.getMessage());
            Log.debug(e);
        } 
    }

	/* (non-Javadoc)
     * Download the selected remote files and directories to the local directory.
     * Transfer statistics are figured before the transfer.
	*/
	Runnable getFiles() {
		// Runs on the timer thread started by get(). Without a connection it connects or opens the
		// chooser and downloads nothing. Otherwise it reads both path fields once and makes two
		// passes over the selected remote rows: the first adds up files and bytes, walking
		// directories with FtpListRemDirTree_jscape; the second downloads each file or directory
		// tree.
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return null;
				} else {
					connectHost(profile);
					return null;
				}
			}			
			abortTransfer = false;
			String locDir = locDirText.getText();
			String remDir = remDirText.getText();		
			int files = 0;
			long size = 0;
			int rows[] = remXferTable.getSelectedRows();
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return null;
			}
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Get the selected files and directories and figure the transfer statistics
			for (int i = 0; i < rows.length; ++i) {
				// Row 0 is the "up" row and is skipped; any other row r is fileList[r - 1].
				if (rows[i] == 0) {				
				} else {	
					String file = fileList[rows[i] - 1].getFilename();
					// For example, with locDir "C:\data", remDir "/pub" and file "a.txt",
					// localPath is "C:\data\a.txt" and remotePath "/pub/a.txt"; with a names-only
					// listing, remotePath becomes just "a.txt".
					String localPath = locDir + File.separator + file;
					String remotePath = remDir + "/" + file;
					if (listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)) {
						output(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
						remotePath = file;
					}
					if (!fileList[rows[i] - 1].isDirectory()) {
						files += 1;
						size += fileList[rows[i] - 1].getSize();
					} else {
						FtpListRemDirTree_jscape flrdt = new FtpListRemDirTree_jscape(fileTransfer, localPath, remotePath, "", "", true, false, listStyle);
						files += flrdt.files;
						size += flrdt.size;
					}					
				}
			}
			// Transfer the selected files and directories
			for (int i = 0; i < rows.length; ++i) {
                // Checked once per selected row, before its work starts. On a stop it clears the
                // flag and refreshes the local listing so that what was already downloaded is
                // shown.
                if (abortTransfer) {
                	abortTransfer = false;
                	// Refresh the local directory listing
                	refreshLocalDir();
                	return null;
                }
				if (rows[i] == 0) {
				} else {	
					String file = fileList[rows[i] - 1].getFilename();
					String localPath = locDir + File.separator + file;
					String remotePath = remDir + "/" + file;
					if (listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)) {
						output(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
						remotePath = file;
					}
					if (!fileList[rows[i] - 1].isDirectory()) {
						// Transfer selected file
						FtpUtilities_jscape fu = new FtpUtilities_jscape();		
						// When FtpUtilities_jscape.newLocFile returns false for the remote
						// timestamp and this local path, the file is skipped with a message; when
						// it returns true, the file is downloaded.
						if (!fu.newLocFile(new Date(fileList[rows[i] - 1].getTimestamp()), localPath, 0, null)) {
							// Local file is newer
							output(localPath + MessagesGui.getString("FtpPanel.newFilExiMsg"));
						} else {
							// Mode is taken from binaryLocButton's icon before each file, so a
							// toggle during the run affects the following files.
							// Auto mode transfers as binary, as in the engine.
							if (binaryLocButton.getIcon() == autoIcon)
								fileTransfer.SetTypeBinary();
							else if (binaryLocButton.getIcon() == binaryIcon)
								fileTransfer.SetTypeBinary();
							else if (binaryLocButton.getIcon() == asciiIcon)
								fileTransfer.SetTypeAscii();
							// The remote directory is set before every download, and the local
							// path given in full, because other operations such as viewRem
							// change them.
							fileTransfer.ChangeRemoteDir(remDir);
							// GetFile takes the bare name, relative to the remote directory just
							// set, and the full local path; on failure the library's last error
							// text is printed and the loop goes on to the next row.
							if (!fileTransfer.GetFile(file, localPath))
								output(fileTransfer.lastErrorText());
						}
					} else {
						// Transfer selected directory
						FtpGetDirTree_jscape fgdt = new FtpGetDirTree_jscape(fileTransfer, localPath, remotePath, true, listStyle);
						// A whole directory tree goes to FtpGetDirTree_jscape with the mode mapped
						// from the icon; unlike single files, auto passes through as AUTO_MODE.
						// The stop flag is looked at again only after startFileWalker returns.
						if (binaryLocButton.getIcon() == autoIcon)
							fgdt.setTransferMode(FtpTask_jscape.AUTO_MODE);
						else if (binaryLocButton.getIcon() == binaryIcon)
							fgdt.setTransferMode(FtpTask_jscape.BINARY);
						else if (binaryLocButton.getIcon() == asciiIcon)
							fgdt.setTransferMode(FtpTask_jscape.ASCII);
						fgdt.setTaskStopper(null);
						fgdt.startFileWalker();
					}
				}
			}
			// Reached after every selected row is handled; the refresh then lists the downloaded
			// files. An exception anywhere resets the cursor and is only logged, with nothing
			// printed to the output area.
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Refresh the local directory listing
			refreshLocalDir();
			return null;
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			Log.debug(e);
			return null;
		}
	}
	
	/* (non-Javadoc)
	  * Upload the selected local files and directories to the remote directory.
	  * Transfer statistics are figured before the transfer.
	  */	
	Runnable putFiles() {
		// Runs on the timer thread started by put(), mirroring getFiles: with no connection it
		// connects or opens the chooser and uploads nothing; otherwise it makes one pass that adds
		// up files and bytes, then one that uploads. Names come from column 1 of the local model,
		// not from a stored listing.
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return null;
				} else {
					connectHost(profile);
					return null;
				}				
			}			
			abortTransfer = false;
			String locDir = locDirText.getText();
			String remDir = remDirText.getText();		
			int files = 0;
			long size = 0;
			int rows[] = locXferTable.getSelectedRows();
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return null;
			}
			// Get the transfer statistics a directory or file at a time
			for (int i = 0; i < rows.length; ++i) {
				if (rows[i] == 0) {
				} else {	
					String file = locXferModel.getValueAt(rows[i], 1).toString();
					String localPath = locDir + File.separator + file;
					String remotePath = remDir + "/" + file;
					if (listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)) {
						output(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
						remotePath = file;
					}
					File f = new File(localPath);
					// Whether an entry is a file is decided on disk at transfer time, so anything
					// that is not a regular file goes down the directory-tree path.
					if (f.isFile()) {
						files += 1;
						size += f.length();
					} else {
						FtpListLocDirTree_jscape flldt = new FtpListLocDirTree_jscape(localPath, remotePath, "", "", true, false);
						files += flldt.files;
						size += flldt.size;				
					}					
				}
			}
			// Transfer the selected files and directories
			for (int i = 0; i < rows.length; ++i) {
                // As in getFiles, the stop is honored only between selected rows, and the remote
                // listing is refreshed to show what has already arrived.
                if (abortTransfer) {
                	abortTransfer = false;
                	// Refresh the remote directory listing
                	refreshRemoteDir();
                	return null;
                }
				if (rows[i] == 0) {
				} else {	
					String file = locXferModel.getValueAt(rows[i], 1).toString();
					String localPath = locDir + File.separator + file;
					String remotePath = remDir + "/" + file;
					if (listStyle.equals(FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING)) {
						output(Messages.getString("FtpGetDirTree.nameOnlyModeMsg") + file);
						remotePath = file;
					}
					File f = new File(localPath);	
					// File or tree is decided again here from the disk, so a change between the
					// two passes is followed in the transfer pass.
					if (f.isFile()) {
						// Transfer selected file
						FtpUtilities_jscape fu = new FtpUtilities_jscape();		
						// When newRemFile returns false for this remote path and the local file's
						// modification time, the file is skipped with a message.
						if (!fu.newRemFile(fileTransfer, new Date(f.lastModified()), remDir, remotePath, listStyle, 0, null)) {
							// Remote server has a newer file
							output(remotePath + MessagesGui.getString("FtpPanel.newFilExiMsg"));
						} else {
							// Auto mode transfers as binary, as in the engine.
							if (binaryLocButton.getIcon() == autoIcon)
								fileTransfer.SetTypeBinary();
							else if (binaryLocButton.getIcon() == binaryIcon)
								fileTransfer.SetTypeBinary();
							else if (binaryLocButton.getIcon() == asciiIcon)
								fileTransfer.SetTypeAscii();
							// PutFile takes the full local path and the bare name, stored relative
							// to remDir, which is set here because other remote operations move
							// the server's current directory.
							fileTransfer.ChangeRemoteDir(remDir);
							if (!fileTransfer.PutFile(localPath, file))
								output(fileTransfer.lastErrorText());
						}
					} else {
						// Transfer selected directory
						FtpPutDirTree_jscape fpdt = new FtpPutDirTree_jscape(fileTransfer, localPath, remotePath, true, listStyle);
						// Directory trees get the same icon-to-mode mapping as downloads,
						// including AUTO_MODE for auto.
						if (binaryLocButton.getIcon() == autoIcon)
							fpdt.setTransferMode(FtpTask_jscape.AUTO_MODE);
						else if (binaryLocButton.getIcon() == binaryIcon)
							fpdt.setTransferMode(FtpTask_jscape.BINARY);
						else if (binaryLocButton.getIcon() == asciiIcon)
							fpdt.setTransferMode(FtpTask_jscape.ASCII);
						fpdt.setTaskStopper(null);
						fpdt.startFileWalker();
					}
				}
			}
			// Refresh the remote directory listing
			refreshRemoteDir();
			// Reached after every row is handled; the remote listing has been refreshed to show
			// the uploaded entries.
			return null;
		} catch (Exception e) {
			Log.debug(e);
			return null;
		}	
	}

	/**
	 * Start a timer to run the get files task
	 */
	boolean get() {
		// A fresh Timer per transfer runs the GetFiles task once, immediately, on that timer's own
		// thread, so the event thread stays free for the stop button. Any exception while creating
		// or scheduling it is logged and gives false.
		try {
			Timer timer = new Timer();
			GetFiles Task = new GetFiles(this);
			// transferRunning is raised before schedule, so no remote click can get in between
			// this handler returning and the task starting.
			transferRunning = true;
			timer.schedule(Task, 0);
			return true;
		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
	}
	
	/**
	  * Start a timer to run the put files task
	  */
	boolean put() {
		// Same as get(), with a PutFiles task for the upload direction.
		try {
			Timer timer = new Timer();
			PutFiles Task = new PutFiles(this);
			transferRunning = true;
			timer.schedule(Task, 0);		
			return true;
		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
	}

	/* (non-Javadoc)
	 * Initialize column names and seed data
	 */
	public void initializeTransferPanelData() {
		try {
			// Seed data
			Object[][] locXferSeedData = new Object[1][locXferColumnNames.length];
			locXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
			locXferSeedData[0][1] = new String("Really Really Really long name");
			locXferSeedData[0][2] = new String("256 Kb");
			locXferSeedData[0][3] = new String("file");
			locXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
			locXferSeedData[0][5] = new String("-rwx");
			locXferModel = new SimpleTableModel(locXferSeedData, locXferColumnNames);		
			
			// Seed data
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

	/* (non-Javadoc)
	 * Select a local directory to display in the local panel
	 */
	void loadLocalDir() {
		try {
			// Directory-only chooser; cancelling leaves the field and the table unchanged.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String dir = chooser.getSelectedFile().getPath();
				locDirText.setText(dir);
				displayLocalDir(dir);
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Refresh the local panel file listing
	 */
	void refreshLocalDir() {
		try {
			// Lists the path in locDirText again; getFiles also calls this from its timer thread
			// after downloads.
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			displayLocalDir(locDirText.getText());
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Select a remote directory to display in the remote panel
	 */
	void loadRemoteDir() {
		try {
			if (fileTransfer != null) {
				JTextField tf = new JTextField(25);
				// Cancelling the dialog returns null and changes nothing. The result of
				// ChangeRemoteDir is not checked; the listing below shows wherever the server
				// ended up.
				String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryPath"));
				if (dirName == null)
					return;
				// The table always shows getCurrentRemoteDir(), so the text field holds the server's
				// normalized path.
				fileTransfer.ChangeRemoteDir(dirName);
				displayRemoteDir(fileTransfer.getCurrentRemoteDir());
			} else {
				if (profile == null) {
					new FtpProfiles_jscape(this);
				} else {
					connectHost(profile);
				}
			}			
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Refresh the remote panel file listing
	 */
	void refreshRemoteDir() {
		try {
			if (fileTransfer != null) {
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Lists the path in remDirText, which may differ from the server's current
				// directory after a home-button listing.
				displayRemoteDir(remDirText.getText());
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				if (profile == null) {
					new FtpProfiles_jscape(this);
				} else {
					connectHost(profile);
				}
			}
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Double click in local file table - navigate to directory if selected
	 */
	void locXferDblClk() {
		try {
			int sel = locXferTable.getSelectedRow();
			String dir = locDirText.getText();
			// Row 0 moves to the parent directory: "/home/u/docs" becomes "/home/u". At a root
			// such as "/" getParentFile is null and nothing changes.
			if (sel == 0) {
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				File f = new File(dir);
				if (f.getParentFile() != null) {
					String parent = f.getParentFile().getPath();
					locDirText.setText(parent);
					displayLocalDir(parent);
				}
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				String file = locXferModel.getValueAt(sel, 1).toString();
				String filePath = dir + File.separator + file;
				File f = new File(filePath);
				// Only directories are opened; a double-click on a file does nothing.
				if (f.isDirectory()) {
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					locDirText.setText(filePath);
					displayLocalDir(filePath);
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Double click in remote file table - navigate to directory if selected
	 */
	void remXferDblClk() {
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return;
				} else {
				    connectHost(profile);
				    return;
				}
			}			
			int sel = remXferTable.getSelectedRow();
			String dir = remDirText.getText();
			if (sel == 0) {
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The parent is reached with ".." on the server, and the listing shows the
				// server's own normalized path, which keeps the field in step with the connection.
				if (fileTransfer.ChangeRemoteDir(".."))
					displayRemoteDir(fileTransfer.getCurrentRemoteDir());
				else
					output("Cannot browse to parent folder");
				transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));					
			} else {
				if (fileList[sel - 1].isDirectory()) {
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// For example, dir "/pub" and entry "docs" give "/pub/docs"; rows that are not
					// directories are ignored.
					String filePath = dir + "/" + fileList[sel - 1].getFilename();
					if (fileTransfer.ChangeRemoteDir(filePath))
						displayRemoteDir(fileTransfer.getCurrentRemoteDir());
					else
						output("Failed to set working directory to: " + filePath);
					transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		} catch (Exception e) {
			transferSplitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Make directory in the local directory
	 */
	void makeLocalDir() {
		try {
			JTextField tf = new JTextField(25);
			String parent = locDirText.getText();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null)
				return;
			String child = parent + File.separator + dirName;
			File f = new File(child);
			// mkdir creates a single level and returns false when the name already exists, the
			// parent is missing or permission is denied, which leads to the permissions message.
			if (f.mkdir())
				displayLocalDir(parent);
			else
				output(MessagesGui.getString("FtpPanel.chkPerMsg"));
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Make directory remotely
	 */
	void makeRemoteDir() {
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return;
				} else {
				    connectHost(profile);
				    return;
				}
			}			
			JTextField tf = new JTextField(25);
			String parent = fileTransfer.getCurrentRemoteDir();
			// If the server's directory differs from the field, only the field is updated and
			// nothing is created; the user repeats the action with the field now showing the real
			// location.
			if (!parent.equals(remDirText.getText())) {
				remDirText.setText(parent);
				return;
			}
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null)
				return;
			// The bare name is used, so it is created in the server's current directory, which was
			// just checked to equal the displayed one.
			if (fileTransfer.CreateRemoteDir(dirName))
				displayRemoteDir(parent);
			else
				output(MessagesGui.getString("FtpPanel.chkPerMsg"));
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Delete files or directory from the local file system
	 */
	void deleteLocalObject() {
		try {
			String dir = locDirText.getText();
			int sel[] = locXferTable.getSelectedRows();
			// One confirmation covers the whole selection. Row 0 is skipped, files are deleted,
			// directories only when empty, and the listing is redisplayed after each successful
			// delete.
			if (sel.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			if (del != JOptionPane.YES_OPTION)
				return;
			for (int i = sel.length - 1; i >= 0 ; --i) {
				if (sel[i] == 0) {
				} else {
					String file = locXferModel.getValueAt(sel[i], 1).toString();
					String filePath = dir + "/" + file;
					File f = new File(filePath);
					if (f.isFile()) {
						if (!f.delete())
							output(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
						else 
							displayLocalDir(dir);
					} else {
						// A directory with entries is not removed; a message is printed and the
						// loop continues with the next selected row.
						File list[] = f.listFiles();
						if (list.length == 0) {
							if (!f.delete())
								output(MessagesGui.getString("FtpPanel.cannotDelDirMsg"));
							else 
								displayLocalDir(dir);
						} else
							output(MessagesGui.getString("FtpPanel.dirNotEmpMsg"));
					}
				}
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

    /**
	 * Start a timer to run the remote delete
	 */
	boolean deleteRemote() {
		try {
			// Runs the DeleteRemoteFiles task once, immediately, on a new timer thread, given this
			// panel; transferRunning is not raised here.
			Timer timer = new Timer();
			DeleteRemoteFiles Task = new DeleteRemoteFiles(this);
			timer.schedule(Task, 0);
			return true;
		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
	}

	/* (non-Javadoc)
	 * Delete files or directory from the remote file system
	 */
	void deleteRemoteObject() {
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return;
				} else {
				    connectHost(profile);
				    return;
				}
			}			
			String dir = fileTransfer.getCurrentRemoteDir();
			// Files are deleted by bare name, relative to the server's current directory, and
			// directories by paths built from it, so that directory must be the one displayed. On
			// a mismatch the server's directory is listed and nothing is deleted; the user must
			// select again.
			if (!dir.equals(remDirText.getText())) {
				displayRemoteDir(fileTransfer.getCurrentRemoteDir());
				return;
			}
			int sel[] = remXferTable.getSelectedRows();
			if (sel.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			if (del != JOptionPane.YES_OPTION)
				return;
			// Rows are processed from the last selected one upward; row 0 is skipped.
			for (int i = sel.length - 1; i >= 0 ; --i) {
				if (sel[i] == 0) {
				} else {
					String name = fileList[sel[i] - 1].getFilename();
					if (fileList[sel[i] - 1].isDirectory()) {
						try {
							// A second, recursive warning is asked for each directory; answering
							// No abandons the remaining selected rows as well.
							del = JOptionPane.showConfirmDialog(null, "WARNING:  This will delete the directory and all its contents recursively", "Are you sure?", JOptionPane.YES_NO_OPTION);
							if (del == JOptionPane.NO_OPTION)
								return;
							if (del == JOptionPane.YES_OPTION && !deleteRemoteDirTree(dir + "/" + name))
								Log.log(Log.debug, fileTransfer.lastErrorText());
							else
								displayRemoteDir(fileTransfer.getCurrentRemoteDir());
						} catch (Exception fte) {
							Log.debug(fte);
						}						
					} else {
						try {
							if (fileTransfer.DeleteRemoteFile(name))
								displayRemoteDir(fileTransfer.getCurrentRemoteDir());
							else
								Log.log(Log.debug, fileTransfer.lastErrorText());
						} catch (Exception fte) {
							Log.debug(fte);
						}
					}
				}
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Delete a remote directory with all its contents; the server's current directory is left at
	 * its parent.
	 */
	private boolean deleteRemoteDirTree(String path) {
		// Deletes depth first: each entry of a full listing is removed by its full path,
		// subdirectories by recursion, and then the directory itself from its parent. For
		// "/pub/old" holding file "a" and directory "b", it deletes "/pub/old/a", empties and
		// removes "/pub/old/b", then removes "/pub/old". A null listing or the first failure
		// returns false, and whatever was already deleted stays deleted.
		ChilkatFtpFile list[] = new FtpDirectoryListParser_jscape(fileTransfer, path, FtpDirectoryListParser_jscape.FULL_LISTING).getFileList();
		if (list == null)
			return false;
		for (int i = 0; i < list.length; ++i) {
			String child = path + "/" + list[i].getFilename();
			// Files are deleted by full path, not bare name, so the result does not depend on
			// where the recursion has left the server's current directory.
			if (list[i].isDirectory() ? !deleteRemoteDirTree(child) : !fileTransfer.DeleteRemoteFile(child))
				return false;
		}
		// Leave the directory before removing it
		fileTransfer.ChangeRemoteDir("..");
		return fileTransfer.RemoveRemoteDir(path);
	}

	/* (non-Javadoc)
	 * Rename a file or directory in the local file system
	 */
	void renameLocalObject() {
		try {
			int sel = locXferTable.getSelectedRow();
			// Below 1 rejects both no selection (-1) and the "up" row (0); only the first selected
			// row is renamed.
			if (sel < 1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir = locDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
			if (name == null)
				return;
			String oldName = locXferModel.getValueAt(sel, 1).toString();
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			// The table is redisplayed whether or not renameTo succeeds, so a failed rename just
			// leaves the old name listed.
			oldPath.renameTo(newPath);
			displayLocalDir(dir);
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Rename a file or directory in the remote file system
	 */
	void renameRemoteObject() {
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return;
				} else {
				    connectHost(profile);
				    return;
				}
			}			
			int sel = remXferTable.getSelectedRow();
			if (sel < 1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir = fileTransfer.getCurrentRemoteDir();
			JTextField tf = new JTextField(25);
			String newName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
			if (newName == null)
				return;
			// Both the old name from column 1 and the new name as typed are relative to the
			// server's current directory, read above and listed again on success; on failure the
			// library's last error text is printed.
			String oldName = remXferModel.getValueAt(sel, 1).toString();
			if (fileTransfer.RenameRemoteFile(oldName, newName))
				displayRemoteDir(dir);
			else
				output(fileTransfer.lastErrorText());
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * View the selected local file
	 */
	void viewLoc() {
		try {
			int sel = locXferTable.getSelectedRow();
			// Below 1 rejects both no selection and the "up" row.
			if (sel < 1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir = locDirText.getText();
			String file = locXferModel.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;
			displayFile(filePath, file, dir);
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/* (non-Javadoc)
	 * View a remote file by transferring it to the local temp directory. Use Windows ShellExecute.exe or mac "open" to view depending on file extension
	 */
	void viewRem() {
		try {
			if (fileTransfer == null) {
				if (profile == null) {
					new FtpProfiles_jscape(this);
					return;
				} else {
				    connectHost(profile);
				    return;
				}
			}	
			int sel = remXferTable.getSelectedRow();
			if (sel < 1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir = fileTransfer.getCurrentRemoteDir();
			String file = remXferModel.getValueAt(sel, 1).toString();
			// Downloads go to a "temp" folder in the user's home directory; mkdir's result is not
			// checked, so a folder that already exists is simply reused.
			String localDir = System.getProperty("user.home") + File.separator + "temp";
			(new File(localDir)).mkdir();
			String localPath = localDir + File.separator + file;
			// The selected name is looked up in a fresh listing of the current directory so that
			// directories can be refused before any download.
			ChilkatFtpFile ftpFile = getFtpFile(dir, file);
			if (ftpFile.isDirectory()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.viewMsg"));
				return;
			} 			
			output(MessagesGui.getString("FtpPanel.downWaitMsg"));
			// Auto mode (binary, as in the engine) is left set on the connection afterwards. Later
			// transfers reapply the chosen mode before each file.
			fileTransfer.SetTypeBinary();
			if (fileTransfer.GetFile(file, localPath))
				displayFile(localPath, file, localDir);
			else
				output(fileTransfer.lastErrorText());
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/* (non-Javadoc)
	 * Find a file by name in a remote directory listing; null if not found
	 */
	ChilkatFtpFile getFtpFile(String dir, String filename) {
		try { 
			// Lists dir again with the current listStyle and returns the first entry whose name
			// equals filename exactly, case included. Not found, or any exception, gives null;
			// exceptions are also logged.
			ChilkatFtpFile dirContent[] = new FtpDirectoryListParser_jscape(fileTransfer, dir, listStyle).getFileList();
			for (int i = 0; i < dirContent.length; ++i) {				
				if (dirContent[i].getFilename().equals(filename))
					return dirContent[i];
			}
			return null;
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * Display a file: files without an extension open in LogViewer, others with ShellExecute.exe on Windows
	 * or the "open" command on mac.
	 */
	void displayFile(String filepath, String filename, String dir) {
		try {
			// Names without a dot open in LogViewer. On Windows, ShellExecute.exe from the working
			// directory gets the full path; on Mac, "open" gets the bare name, run in dir. On any
			// other system a name with a dot opens nothing.
			if (filename.indexOf(".") == -1) {
				new LogViewer(new File(filepath), filepath, true, true, true, true, false);
			} else {
				// Windows ShellExecute.exe parameter is the file name, program will determine the file type
				if (os.startsWith("win")) {
					String executable =	System.getProperty("user.dir") + File.separator + "ShellExecute.exe";
					// The array form of exec passes each element as one argument, so spaces in the
					// path do not split it.
					String[] commandline = {executable, "-FileName", filepath};
					Runtime.getRuntime().exec(commandline);
				}
				// Mac "open" parameter is the file name; let mac figure out the file type
				if (os.startsWith("mac")) {
					String[] command = {"open", filename};
					File workingDir = new File(dir);
					Runtime.getRuntime().exec(command, null, workingDir);
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	/* (non-Javadoc)
	 * Output a message to the output area and the log file.
	 */
	private void output(String message) {
		try {
			// Every message goes both to the text area and to the log; this is also called from
			// the transfer timer threads.
			outputArea.append(message + Paths.line);
			Log.log(Log.out, message);
			String text = outputArea.getText();
			// The text is capped by dropping the oldest half: at 200050 characters, the first
			// 100000 are cut and 100050 remain.
			if (text.length() > 200000) {
				text = text.substring(100000);
				outputArea.setText(text);
			}
			// The caret is moved to the end so the view scrolls to the newest message.
			outputArea.setCaretPosition(text.length() - 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	/**
	 * The live connection or null; a caller that holds it shares the server's current directory
	 * with this panel.
	 */
	public CkFtp2 getFileTransfer() {
		return this.fileTransfer;
	}

	/**
	 * The split pane holding both file panes; this panel sets the wait and default cursors on it
	 * during long operations.
	 */
	public JSplitPane getTransferSplitPane() {
		return this.transferSplitPane;
	}
}
