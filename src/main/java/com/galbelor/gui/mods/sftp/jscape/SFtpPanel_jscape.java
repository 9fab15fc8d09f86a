package com.galbelor.gui.mods.sftp.jscape;

import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.ftp.commons.FtpListLocDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.sftp.jscape.SFtpGetDirTree_jscape;
import com.galbelor.engine.mods.sftp.jscape.SFtpListRemDirTree_jscape;
import com.galbelor.engine.mods.sftp.jscape.SFtpPutDirTree_jscape;
import com.galbelor.engine.mods.sftp.jscape.SFtpUtilities_jscape;
import com.galbelor.engine.mods.sftp.jscape.SSH2Connect_jscape;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.mods.ftp.commons.AsciiBinary;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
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

import javax.swing.AbstractButton;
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
 * Swing panel for browsing a local and a remote SFTP directory side by side and moving files
 * between them. It is its own ActionListener, and every button is dispatched through
 * actionPerformed by its action command string.
 */
public class SFtpPanel_jscape implements ActionListener{
	private JSplitPane transferSplitPane;
	private JSplitPane verticalSplitPane;
	
	/**
	 * Set by the transfer loops and checked before each selected row. Setting it stops the loop at
	 * the next row and refreshes the listing, but never interrupts a file already in progress.
	 */
	private volatile boolean abortTransfer = false;
	
	/**
	 * Set by get() and put() and cleared when their timer task ends. Meanwhile the remote pane's
	 * actions and a second transfer are ignored, so that they neither replace fileList nor use the
	 * connection while the transfer uses it.
	 */
	volatile boolean transferRunning = false;
	
	/**
	 * Null means not connected. Most remote actions check this first and, if null, either open the
	 * profile chooser or reconnect with the last profile instead of doing their work.
	 */
	private CkSFtp fileTransfer;
	
	/**
	 * Listing of the remote directory currently shown. Table row r (r >= 1) maps to fileList[r -
	 * 1], because row 0 of the table is the "up a directory" row. It must be replaced whenever the
	 * remote table is rebuilt, or the indexes drift out of step.
	 */
	private CkSFtpFile[] fileList;
	
	private JPanel sftpPanel;
	
	private JFrame mainFrame;
	
	private String sftpLocTableName = "SFTP_LOC_TABLE";
	private String sftpRemTableName = "SFTP_REM_TABLE";
	private String propFileHeader = "FTP_PANEL_DATA";
	
	private JPanel locXferPanel; //Contains the local file tree and toolbar
	private JPanel remXferPanel; //Contains the remote file tree and toolbar
	
	private JScrollPane locXferTableScrollPane;
	private JScrollPane remXferTableScrollPane;
	
	private JTextField locDirText;
	private JTextField remDirText;
	private JLabel hostLabel;
	
	private JButton connectButton;
	private JButton taskButton;
	private JButton closeButton;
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
	
	private JTable locXferTable;
	private JTable remXferTable;
	
	private JButton binaryLocButton;
	private JButton binaryRemButton;
	
	private final ImageIcon autoIcon = Images.TOOLS24;
	private final ImageIcon asciiIcon = Images.ASCII24;
	private final ImageIcon binaryIcon = Images.BINARY24;
	
	/**
	 * Lower-cased once, so displayFile can test prefixes such as "win" and "mac" without caring
	 * about case.
	 */
	private String os = System.getProperty("os.name").toLowerCase();
	
	/**
	 * Passed through to the remote tree listing in getFiles. It is never assigned here, so it
	 * stays null unless set elsewhere.
	 */
	private String listStyle;
	
	/**
	 * Directory the server reported right after login. The remote home button returns here.
	 */
	private String remHomeDir;
	
	/**
	 * The session's current remote directory. CkSFtp keeps none, so the panel keeps it: set at
	 * login and by setRemDir.
	 */
	private String remCurDir;
	
	private DefaultTableModel locXferModel;
	private DefaultTableModel remXferModel;
	
	//Names of the table of remote files.
		private final Object [] remXferColumnNames = 
			{"   ", 
			 MessagesGui.getString("FtpPanel.nameCol"), 
			 MessagesGui.getString("FtpPanel.sizeCol"), 
			 MessagesGui.getString("FtpPanel.typeCol"), 
			 MessagesGui.getString("FtpPanel.modifiedCol"), 
			 	MessagesGui.getString("FtpPanel.attributesCol")};
	
	//Names of the table of local files.
	private final Object [] locXferColumnNames = 
		{"   ", 
		 MessagesGui.getString("FtpPanel.nameCol"), 
		 MessagesGui.getString("FtpPanel.sizeCol"), 
		 MessagesGui.getString("FtpPanel.typeCol"), 
	 MessagesGui.getString("FtpPanel.modifiedCol"), 
	 	MessagesGui.getString("FtpPanel.attributesCol")};
	
	/**
	 * Activity log shown under the file tables. output() trims it so it cannot grow without bound.
	 */
	private JTextArea outputArea = new JTextArea(10, 80); //For secondary message board.
	
	/**
	 * Name of the last profile used to connect. Actions that find no connection reconnect with it;
	 * while it is null they open the profile chooser instead.
	 */
	private String profile;
			
	/**
	 * Builds the whole panel. Order matters here: the table models must be seeded before the
	 * tables are created and their widths applied, and the seed row must be removed right after.
	 */
	public SFtpPanel_jscape(JFrame f){
		
		mainFrame = f; 
		
		//Top toolbar buttons
		connectButton = new JButton(MessagesGui.getString("FtpPanel.connectButton"), Images.CONNECT24);
		connectButton.setActionCommand("connect");
		connectButton.setToolTipText(MessagesGui.getString("FtpPanel.connectTooltip"));
		connectButton.setBorderPainted(false);
		connectButton.setHorizontalTextPosition(AbstractButton.CENTER);
		connectButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		closeButton = new JButton(MessagesGui.getString("FtpPanel.closeButton"), Images.EXIT24);
		closeButton.setActionCommand("closeConnection");
		closeButton.setToolTipText(MessagesGui.getString("FtpPanel.closeConnection"));
		closeButton.setBorderPainted(false);
		closeButton.setHorizontalTextPosition(AbstractButton.CENTER);
		closeButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		taskButton = new JButton(MessagesGui.getString("FtpPanel.taskButton"), Images.TOOLS24);
		taskButton.setActionCommand("sftpTaskButton");
		taskButton.setToolTipText(MessagesGui.getString("FtpPanel.ftpTaskTooltip"));
		taskButton.setBorderPainted(false);
		taskButton.setHorizontalTextPosition(AbstractButton.CENTER);
		taskButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		modeButton = new JButton("Mode", Images.BINARY24);
		modeButton.setHorizontalTextPosition(AbstractButton.CENTER);
		modeButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		modeButton.setActionCommand("mode");
		modeButton.setToolTipText(MessagesGui.getString("FtpPanel.binaryToggle"));
		modeButton.setBorderPainted(false);
		
		helpButton = new JButton(MessagesGui.getString("FtpPanel.helpButton"), Images.HELP24);
		helpButton.setActionCommand("help");
		helpButton.setBorderPainted(false);
		helpButton.setHorizontalTextPosition(AbstractButton.CENTER);
		helpButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		newBrowserButton = new JButton(MessagesGui.getString("FtpPanel.browserButton"), Images.NEW24);
		newBrowserButton.setActionCommand("newBrowser");
		newBrowserButton.setToolTipText(MessagesGui.getString("FtpPanel.newBrowserTip"));
		newBrowserButton.setBorderPainted(false);
		newBrowserButton.setHorizontalTextPosition(AbstractButton.CENTER);
		newBrowserButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		columnWidthButton = new JButton(MessagesGui.getString("FtpPanel.widthButton"), Images.COL_WIDTH24);
		columnWidthButton.setActionCommand("columnWidth");
		columnWidthButton.setToolTipText(MessagesGui.getString("SchedulePane.columnWidthToolTip"));
		columnWidthButton.setBorderPainted(false);
		columnWidthButton.setHorizontalTextPosition(AbstractButton.CENTER);
		columnWidthButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		
		//Seed the local and remote table models so the column widths can be set
		initializeTransferPanelData();
		
		//Create the local file table
		locXferTable = new JTable(locXferModel);
		locXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		locXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		locXferTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH);
		// Drops the dummy row once widths are applied, so the table starts empty.
		locXferModel.removeRow(0);
		
		//Format the local file table
		locXferTableScrollPane = new JScrollPane(locXferTable);
		locXferTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		locXferTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		//Local toolbar buttons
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
		
		//Format local directory text field
		locDirText = new JTextField(15);
		locDirText.setEditable(false);
		locDirText.addMouseListener(new CopyPasteClipboard(locDirText));
		//Put everything else in the panel
		locXferPanel = new JPanel(new BorderLayout());
		//Format the local file toolbar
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
		
		//Format the table of remote files
		remXferTable = new JTable(remXferModel);
		remXferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remXferTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remXferTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH);
		// Same as the local table: remove the width seed row once the widths are set.
		remXferModel.removeRow(0);

		//Table for remote files
		remXferTableScrollPane = new JScrollPane(remXferTable);
		remXferTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		remXferTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		//Put everything else in this panel
		remXferPanel = new JPanel(new BorderLayout());
		
		//Remote toolbar buttons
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
		
		//Format remote file toolbar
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
		
		//Remote directory text field
		remDirText = new JTextField(15);
		remDirText.setEditable(false);
		remDirText.addMouseListener(new CopyPasteClipboard(remDirText));
		
		//Label for host
		hostLabel = new JLabel("", SwingConstants.RIGHT);
		
		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);
		remXferPanel.add(remHostPanel, BorderLayout.NORTH);
		remXferPanel.add(remXferTableScrollPane, BorderLayout.CENTER);
		remXferPanel.add(remBar, BorderLayout.WEST);
		
		//Split Pane for File Trees
		transferSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, locXferPanel, remXferPanel);
		transferSplitPane.setOneTouchExpandable(true);
		transferSplitPane.setDividerSize(10);
		// Starting divider at 45% of the screen width. For example, a 1920-pixel screen gives 864.
		// startupConfiguration later moves it to the middle.
		transferSplitPane.setDividerLocation((Toolkit.getDefaultToolkit().getScreenSize().width * 45) / 100 );
		
		//Toolbar
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);
		addToolbarButtons(toolBar);
		
		//Format message output
		JScrollPane outputPane = new JScrollPane(outputArea);
		outputPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		outputPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// Transfer tables on top, log below. Both dividers can be collapsed with one click.
		verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, transferSplitPane, outputPane);
		verticalSplitPane.setOneTouchExpandable(true);
		verticalSplitPane.setDividerSize(10);
		
		//Set up main window
		sftpPanel = new JPanel(new BorderLayout());
		sftpPanel.add(toolBar, BorderLayout.NORTH);
		sftpPanel.add(verticalSplitPane, BorderLayout.CENTER);
		
		//Add action listeners to all of the toolbar buttons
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
		
		//Action listeners for double click on file trees.
		locXferTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2){ //Double click
					locXferDblClk();
				}
			}
		});
		// A double click on a remote row does the same on the server, and connects first if
		// needed.
		remXferTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() == 2 && !transferRunning){ //Double click
					remXferDblClk();
				}
			}
		});
		// Registered separately from the other remote buttons. It must stay registered, or the
		// remote view button does nothing.
		viewRemButton.addActionListener(this);
		
	}
	
	public JPanel getSFtpPane(){
		return sftpPanel;
	}
	
	/**
	 * Queued on the event thread so it runs after the panel has been laid out. A proportional
	 * divider location only takes effect once the pane has a real size.
	 */
	public void startupConfiguration(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				//Split the transfer panes down the middle
				transferSplitPane.setDividerLocation(0.5);
			}
		});
	
	}
	
	/**
	 * The task button is added only when the running program is "JaSFtp". Its listener is still
	 * registered either way.
	 */
	public void addToolbarButtons(JToolBar toolBar){
		toolBar.add(connectButton);
		toolBar.add(closeButton);
		
		if(Programs.getProgram().equals("JaSFtp")){
			toolBar.add(taskButton);
		}
		
		toolBar.add(newBrowserButton);
		toolBar.add(columnWidthButton);
		toolBar.add(modeButton);
		toolBar.add(helpButton);
	}
	
	/**
	 * Rebuilds the local table from a directory listing. Any exception is caught and written to
	 * the log area, so a bad path leaves the table emptied but does not throw.
	 */
	void displayLocalDir(String locDir){
		try{
		
			ImageIcon fileIcon = Images.FILE16;
			ImageIcon dirIcon = Images.DIR16;
			ImageIcon hiddenIcon = Images.HIDDEN16;
			ImageIcon upIcon = Images.GOUP16;
			
			//Remove the existing rows
				for(int i = locXferModel.getRowCount() - 1; i >= 0; i--){
					locXferModel.removeRow(i);
				}
				
			
			//Get local directories and contents as array
				File f = new File(locDir);
				// listFiles returns null for a path that is not a readable directory.
				// fileList.length then throws, and the catch below reports it.
				File[] fileList = f.listFiles();
			
			//Format and display as table
				DateFormat df = DateFormat.getDateTimeInstance();
				
			
				//Convert directory listing to 2-dimension array of Strings and display
				Object [][]data = new Object[fileList.length][6];
				output(MessagesGui.getString("FtpPanel.locDirEqMsg")+locDir+MessagesGui.getString("FtpPanel.objEqMsg")+Integer.toString(fileList.length));
				for(int i = 0; i < fileList.length; i++){
					data[i][0] = fileIcon;
					data[i][1] = fileList[i].getName();
					// Size shown in units of 1000 bytes, truncated. For example, 2,500 bytes is
					// shown as "2KB" and 999 bytes as "0KB". Directories show blank instead.
					data[i][2] = Long.toString(fileList[i].length()/1000) + "KB";
					data[i][3] = "file";
					
					if(fileList[i].isDirectory()){ //If it's a directory, change some data elements
						data[i][0] = dirIcon;
						data[i][3] = "dir";
						data[i][2]= "";
					}
					// Formatted with the platform's default date-time style and locale.
					data[i][4] = df.format(new Date(fileList[i].lastModified()));
					
					// The attribute column is built as a type letter, then r/w flags, then h for
					// hidden. Hidden entries also switch to the hidden icon.
					if(fileList[i].isDirectory()) data[i][5] = "d"; else data[i][5] = "-";
					
					if(fileList[i].canRead()){
						data[i][5] = data[i][5] + "r";
					}else{
						data[i][5] = "-";
					}
					
					if(fileList[i].canWrite()){
						data[i][5] = data[i][5] + "w";
					}else{
						data[i][5] = data[i][5] + "-";
					}
					
					if(fileList[i].isHidden()){
						data[i][5] = data[i][5] + "h";
						data[i][0] = hiddenIcon;
					}
				}
				
				//Replace the table data and reformat columns
				locXferModel.setDataVector(data, locXferColumnNames);
				
				//Put in an up directory row
				Object [] row = new Object[6];
				row[0] = upIcon; row[1] = ""; row[2] = ""; row[3] = ""; row[4] = ""; row[5] = "";
				// The blank "up a directory" row is inserted at index 0. Every handler treats row
				// 0 as "go up" and skips it for file actions.
				locXferModel.insertRow(0, row);
				
				ColumnWidths.setColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH);
				//Display the title of the current directory
				locDirText.setText(locDir);
				
		}catch ( Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
		
	}
	
	/**
	 * Appends one line to the log area and to the program log. Once the text passes 200,000
	 * characters, the first 100,000 are dropped. For example, 200,050 characters are cut down to
	 * the last 100,050.
	 */
	private void output(String message){
		try{
			outputArea.append(message + Paths.line);
			Log.log(Log.out, message);
			String text = outputArea.getText();
			if(text.length() > 200000){
				text = text.substring(100000);
				outputArea.setText(text);
			}
			// Keeps the newest line in view. With empty text this would be -1, and the catch below
			// absorbs the resulting exception.
			outputArea.setCaretPosition(text.length()-1);
		}catch(RuntimeException e){
			//Something is wrong with the offset or caret position
			Log.debug(e);
		}
	}
	
	/**
	 * Rebuilds the remote table for remDir. With no connection, it starts a connect instead and
	 * returns without listing; after connecting, connectHost calls back here.
	 */
	void displayRemoteDir(String remDir){
		
		if(fileTransfer == null){
			if(profile == null){
				new SFtpProfiles_jscape(this);
			}else{
				connectHost(profile);
			}
			return;
		}
		
		 try{
		 	
		 	ImageIcon fileIcon = Images.FILE16;
		 	ImageIcon dirIcon = Images.DIR16;
		 	ImageIcon hiddenIcon = Images.HIDDEN16;
		 	ImageIcon upIcon = Images.GOUP16;
		 	
		 	//Remove the existing rows
		 	for(int i = remXferModel.getRowCount()-1; i >= 0; i--){
		 		remXferModel.removeRow(i);
		 	}
		 	
			//Get the remote directory  	
		 	fileList = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, remDir);
		 	
		 	// A null listing is shown as an empty directory rather than failing.
		 	if(fileList == null){ 
		 		fileList = new CkSFtpFile[0];
		 	}
			
		 	//Format the display 
		 	DateFormat df = DateFormat.getDateTimeInstance();
		 	
		 	//Convert directory listing to 2 dimension array of Strings
		 	Object [][]data = new Object[fileList.length][6];
		 	output(MessagesGui.getString("FtpPanel.remDirEqMsg")+remDir+MessagesGui.getString("FtpPanel.objEqMsg")+Integer.toString(fileList.length));
		 	for(int i = 0; i < fileList.length; i++){
		 		Date modified = new Date(fileList[i].GetLastModifiedDt().GetAsDateTimeTicks(false) * 10);
		 		data[i][1] = fileList[i].filename();
		 		// Size in units of 1000 bytes, truncated, the same as the local table. Blanked
		 		// below for directories.
		 		data[i][2] = Long.toString(fileList[i].get_Size32()/1000) + "KB";
		 		//Default type before it is known
		 			data[i][3] = "unknown";
		 			data[i][0] = hiddenIcon;
		 		
		 		if(fileList[i].get_IsDirectory()){
		 			data[i][3] = "dir";
		 			data[i][0] = dirIcon;
				 	data[i][2]= "";
		 		}
		 		if(!fileList[i].get_IsDirectory()){
		 			data[i][3] = "file";
		 			data[i][0] = fileIcon;
		 		}
				data[i][4] = df.format(modified);
				
				//List of attributes is not available
				data[i][5] = "";
		 	}
			
			//Put the data into the file table model
			remXferModel.setDataVector(data, remXferColumnNames);
			
			//Put in the up directory row at the top
			Object [] row = new Object[6];
			row[0] = upIcon; row[1] = ""; row[2] = ""; row[3] = ""; row[4] = ""; row[5] = ""; 
			// Row 0 is the "up" row, which keeps table row r matched to fileList[r - 1].
			remXferModel.insertRow(0, row);
			
			//Make changes to JTable columns
			ColumnWidths.setColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH);
			
			//Display the title of the current directory
			remDirText.setText(remDir);
			
		}catch (Exception e){
			Log.debug(e);
			output(e.getMessage());
		}
		
	}
	
	/**
	 * Cycles the transfer mode auto -> binary -> ascii -> auto. Both toolbar buttons always show
	 * the same icon, and transfers read the current mode from the local button's icon by identity.
	 */
	void toggleBinary(){
		try{
			if(binaryLocButton.getIcon() == autoIcon){
				binaryLocButton.setIcon(binaryIcon);
				binaryRemButton.setIcon(binaryIcon);
				output(MessagesGui.getString("FtpPanel.binModSetMsg"));
			}else if(binaryLocButton.getIcon() == binaryIcon){
				binaryLocButton.setIcon(asciiIcon);
				binaryRemButton.setIcon(asciiIcon);
				output(MessagesGui.getString("FtpPanel.ascModSetMsg"));
			}else if(binaryLocButton.getIcon() == asciiIcon){
				binaryLocButton.setIcon(autoIcon);
				binaryRemButton.setIcon(autoIcon);
				output("Automatic binary/acii mode");
			}
		} catch (Exception e){
			Log.debug(e);
		}
		
	}
	
	/**
	 * Dispatches every button by its action command. Any exception becomes an error dialog plus a
	 * debug log entry.
	 */
	public void actionPerformed(ActionEvent ae){
		try{
			String cmd = ae.getActionCommand();
			if(transferRunning && (cmd.endsWith("Rem") || cmd.equals("putLoc"))) return;
			//Top toolbar buttons
			if(cmd.equals("connect")){
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
				
			}else if(cmd.equals("closeConnection")){
				if(fileTransfer != null){
					// Clearing the field after disconnecting makes later actions take the
					// reconnect path.
					fileTransfer.Disconnect();
					fileTransfer = null;
				}
				
			}else if(cmd.equals("sftpTaskButton")){
				// Opens a new SFTP task dialog prefilled with the panel's current directories
				// through its text fields.
				SFtp_jscape sftpTask = new SFtp_jscape(mainFrame, "");
				sftpTask.getRemoteDirText().setText(remDirText.getText());
				sftpTask.getLocalDirText().setText(locDirText.getText());
				
			}else if(cmd.equals("help")){
				new HelpFile(MessagesGui.getString("Automize.sftpBrowser"));
			
			}else if(cmd.equals("newBrowser")){
				
				//Launch a new browser process
				String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.jscape.SFtpBrowser_jscape", "");
				File workingDir = new File(Paths.MAIN_FOLDER);
				Runtime.getRuntime().exec(command, null, workingDir);
				
			}else if(cmd.equals("columnWidth")){
				//Save the column widths
				ColumnWidths.saveColumnWidths(sftpLocTableName, locXferTable, locXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH, propFileHeader, false);
				ColumnWidths.saveColumnWidths(sftpRemTableName, remXferTable, remXferColumnNames, Paths.SFTP_PANEL_SETTINGS_FILEPATH, propFileHeader, true);
				
			}else if(cmd.equals("binaryToggle")){ 
				toggleBinary();
				
			}else if(cmd.equals("mode")){ 
				new AsciiBinary();
				
			}else if(cmd.equals("homeLoc")){ //Return to home dir
				displayLocalDir(System.getProperty("user.home"));

			}else if(cmd.equals("chdirLoc")){ //Change directory
				loadLocalDir();
				
			
			}else if(cmd.equals("mkdirLoc")){ //Create a local directory
				makeLocalDir();
				
				
			}else if(cmd.equals("deleteLoc")){ //Delete selected
				deleteLocalObject();
				
				
			}else if(cmd.equals("renameLoc")){ //Rename local
				renameLocalObject();
				
				
			}else if(cmd.equals("refreshLoc")){
				refreshLocalDir();
				
				
			}else if(cmd.equals("putLoc")){
				// Clears any earlier abort before the upload starts. put() runs on a timer thread,
				// while the flag is read inside putFiles.
				abortTransfer = false;
				
				put();
				
				
			}else if(cmd.equals("viewLoc")){
				viewLoc();
				
				
				//That's all for the local buttons
				
				
			}else if(cmd.equals("homeRem")){
				// Null before the first successful connect. In that case displayRemoteDir connects
				// instead of listing.
				if(remHomeDir != null) remCurDir = remHomeDir;
				displayRemoteDir(remHomeDir);
				
				
			}else if(cmd.equals("chdirRem")){
				loadRemoteDir();
				
				
			}else if(cmd.equals("mkdirRem")){
				makeRemoteDir();
				
				
			}else if(cmd.equals("deleteRem")){
				deleteRemote();
				
				
			}else if(cmd.equals("renameRem")){
				renameRemoteObject();
				
				
			}else if(cmd.equals("refreshRem")){
				refreshRemoteDir();
				
				
			}else if(cmd.equals("putRem")){
				// The remote transfer button downloads: get() runs getFiles on a timer thread.
				abortTransfer = false;
				
				get();
				
			
			}else if(cmd.equals("viewRem")){ //Remote view
				viewRem();
				
				
			}else{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.unkCommMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
										
		}catch (Exception e){
			JOptionPane.showMessageDialog(null, e.toString(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			Log.debug(e);
		}
		
	}   

	/**
	 * Connects using a saved profile and shows both directories. The profile is stored before
	 * connecting, so later actions can retry with it even if this attempt fails.
	 */
	public void connectHost(String prof){
		try{
			profile = prof;
			Properties p = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			
			// Keys are the profile name plus "_locDir" or "_remDir". If a key is missing,
			// getProperty returns null and trim() throws; the catch below logs it.
			String locDir = p.getProperty(profile+"_locDir");
			String remDir = p.getProperty(profile+"_remDir");

			SSH2Connect_jscape c = new SSH2Connect_jscape();
			// A null result means the connection failed. The error is reported and the panel stays
			// disconnected.
			fileTransfer = c.connect(profile, null, null, false);
			if(fileTransfer == null){
				output(MessagesGui.getString("FtpPanel.faiConnMsg"));
				c = null;
				return;
			}
			fileTransfer.put_EventCallbackObject(new OutputUpdater(outputArea));
			hostLabel.setText(c.getHost());
			// Captured before switching to the profile's directory, so home means the login
			// directory and not the saved one.
			remHomeDir = remCurDir = fileTransfer.realPath(".", "");
			c = null;
			
			// A blank saved remote directory keeps the server's login directory.
			if(!remDir.trim().equals("")) setRemDir(remDir);
			remDirText.setText(remCurDir);
			
			// A blank saved local directory falls back to the user's home.
			if(locDir.trim().equals("")){
				locDir = System.getProperty("user.home");
				locDirText.setText(locDir);
			} else locDirText.setText(locDir);
			displayLocalDir(locDir);

			displayRemoteDir(remCurDir);
						
		}catch (Exception e){
			output(e.getMessage());
			Log.log(Log.out, e.getMessage());
			Log.debug(e);
		}
		
	}
	
	
	/**
	 * Downloads the selected remote rows into the current local directory. Returns false on no
	 * connection, an empty selection, an abort or an exception.
	 */
	public boolean getFiles(){
		try{
			
			if(fileTransfer == null){
				 if(profile == null){
					 new SFtpProfiles_jscape(this);
					 return false;
				 }else{
					 connectHost(profile);
					 return false;
				 }
			 }
			 abortTransfer = false;
			 
			// Paths come from the directory text fields, not from the live session directory. They
			// are assumed to match the table that is shown.
			String locDir = locDirText.getText();
			String remDir = remDirText.getText();

			int files = 0;
			long size = 0;

			//Count the number of files and the total size of the selection
			int [] rows = remXferTable.getSelectedRows();
			// Selecting only row 0 passes this check, but every row is then skipped.
			if(rows.length == 0){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return false;
			}
			// First pass: totals the file count and byte size. Directories are counted by listing
			// their remote tree.
			for(int i = 0; i < rows.length; i++){
				//Skip the first row which contains nothing but the "Up a Directory" icon
				if(rows[i] == 0) continue;
				
				String file = remXferModel.getValueAt(rows[i], 1).toString(); 
				//Create the local and remote path
				String localPath = locDir + File.separator + file;
				String remotePath = remDir + "/" + file;
				
				// rows[i] - 1 because row 0 is the up row. This relies on fileList still holding
				// the listing the table was built from.
				if(!fileList[rows[i]-1].get_IsDirectory()){ //*** Plain file transfer ***
					files += 1;
					size += fileList[rows[i]-1].get_Size32();
				}else{ //*** Directory transfer ***
					
					SFtpListRemDirTree_jscape flrdt = new SFtpListRemDirTree_jscape(fileTransfer, localPath, remotePath,
							"", "", true, false, listStyle);
					
					files += flrdt.files;
					size += flrdt.size;
				}
			}
			// Second pass: does the transfers. The abort flag is checked before each row.
			for(int i = 0; i < rows.length; i++){
				if(abortTransfer){
					abortTransfer = false;
					refreshLocalDir();
					return false;
				}
				if(rows[i] == 0) continue;
				String file = remXferModel.getValueAt(rows[i], 1).toString(); 
				//Create the local and remote path
				String localPath = locDir + File.separator + file;
				String remotePath = remDir + "/" + file;
				
				//Skip names that would resolve outside the local directory
				if(!isInsideDir(locDir, localPath)){
					output("Invalid file name: " + file);
					continue;
				}
				
				if(!fileList[rows[i]-1].get_IsDirectory()){ //*** Plain file transfer ***
					//Skip the file if the local copy does not need updating
					Date modified = new Date(fileList[rows[i]-1].GetLastModifiedDt().GetAsDateTimeTicks(false) * 10);
					// Skips files whose local copy does not need replacing, as decided by
					// newLocFile from the remote modification date.
					if(!SFtpUtilities_jscape.newLocFile(modified, localPath, 0, null)){
						Log.log(Log.out, localPath+MessagesGui.getString("FtpPanel.newFilExiMsg"));
						continue;
					}
					// No transfer mode is set: CkSFtp moves every file unchanged, as the directory
					// tree classes do.
					//Do the get
					if(!fileTransfer.DownloadFileByName(remotePath, localPath)){
						output(fileTransfer.lastErrorText());
					}
					
				}else{ //*** Directory transfer ***
					SFtpGetDirTree_jscape sgdt = new SFtpGetDirTree_jscape(fileTransfer, localPath, remotePath);
					//Set the transfer mode
					if(binaryLocButton.getIcon() == autoIcon){
						sgdt.setTransferMode(FtpTask.AUTO_MODE);
					}else if(binaryLocButton.getIcon() == binaryIcon){
						sgdt.setTransferMode(FtpTask.BINARY);
					}else if(binaryLocButton.getIcon() == asciiIcon){
						sgdt.setTransferMode(FtpTask.ASCII);
					}
					// No stopper is given, so a directory tree transfer runs to completion once
					// started.
					sgdt.setTaskStopper(null);
					sgdt.startFileWalker();
				}
			}
			// Refreshes so the new local files appear in the table.
			refreshLocalDir();
			return true;
		}catch (Exception e){
			Log.debug(e);
			return false;
		}
		
	}
	
	
	/**
	 * Uploads the selected local rows into the remote directory shown. Mirrors getFiles, but the
	 * local filesystem decides whether each row is a file or a directory.
	 */
	public boolean putFiles(){
		try{
			
			if(fileTransfer == null){
				 if(profile == null){
					 new SFtpProfiles_jscape(this);
					 return false;
				 }else{
					 connectHost(profile);
					 return false;
				 }
			 }
			 abortTransfer = false;
			 
			String locDir = locDirText.getText();
			String remDir = remDirText.getText();

			int files = 0;
			long size = 0;

			//Count the number of files and the total size of the selection
			int [] rows = locXferTable.getSelectedRows();
			if(rows.length == 0){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return false;
			}
			for(int i = 0; i < rows.length; i++){
				//Skip the first row which contains nothing but the "Up a Directory" icon
				if(rows[i] == 0) continue;
				
				String file = locXferModel.getValueAt(rows[i], 1).toString(); 
				//Create the local and remote path
				String localPath = locDir + File.separator + file;
				String remotePath = remDir + "/" + file;
				
				//Check whether the object is a file or a directory
				File f = new File(localPath);
				// Anything that is not a plain file is treated as a directory, including a name
				// that no longer exists.
				if(f.isFile()){ //*** Plain file transfer ***
					files += 1;
					size += f.length();
				}else{ //*** Directory transfer ***
					
					FtpListLocDirTree flldt = new FtpListLocDirTree(localPath, remotePath, "", "", true, false);
					files += flldt.files;
					size += flldt.size;
				}
			}

			for(int i = 0; i < rows.length; i++){
				if(abortTransfer){
					abortTransfer = false;
					refreshRemoteDir();
					return false;
				}
				if(rows[i] == 0) continue;
				String file = locXferModel.getValueAt(rows[i], 1).toString(); 
				//Create the local and remote path
				String localPath = locDir + File.separator + file;
				String remotePath = remDir + "/" + file;
				
				//Check whether the object is a file or a directory
				File f = new File(localPath);
				if(f.isFile()){ //*** Plain file transfer ***
					//Skip the file if the remote copy does not need updating
					if(!SFtpUtilities_jscape.newRemFile(fileTransfer, new Date(f.lastModified()), remotePath, 0, null)){
						Log.log(Log.out, remotePath+MessagesGui.getString("FtpPanel.newFilExiMsg"));
						continue;
					}
					// No transfer mode is set: CkSFtp moves every file unchanged, as the directory
					// tree classes do.
					//Do the put
					if(!fileTransfer.UploadFileByName(remotePath, localPath)){
						output(fileTransfer.lastErrorText());
					}
					
				}else{ //*** Directory transfer ***
					SFtpPutDirTree_jscape spdt = new SFtpPutDirTree_jscape(fileTransfer, localPath, remotePath);
					if(binaryLocButton.getIcon() == autoIcon){
						spdt.setTransferMode(FtpTask.AUTO_MODE);
					}else if(binaryLocButton.getIcon() == binaryIcon){
						spdt.setTransferMode(FtpTask.BINARY);
					}else if(binaryLocButton.getIcon() == asciiIcon){
						spdt.setTransferMode(FtpTask.ASCII);
					}
					spdt.setTaskStopper(null);
					spdt.startFileWalker();
					
				}
			}
			refreshRemoteDir();
			return true;
		}catch (Exception e){
			Log.debug(e);
			return false;
		}
		
	}
	
	/**
	 * Runs the download off the event thread, so the interface stays responsive. Each call creates
	 * a new Timer, and with it a new thread.
	 */
	public boolean get(){
		try{
			Timer timer = new Timer();
			GetFiles Task = new GetFiles(this);
			transferRunning = true;
			timer.schedule(Task, 0);
			return true;
		}catch(Exception e){
			Log.debug(e);
			return false;
		}
	}
	
	/**
	 * Same as get(), but runs the upload on its own timer thread.
	 */
	public boolean put(){
		try{
			Timer timer = new Timer();
			PutFiles Task = new PutFiles(this);
			transferRunning = true;
			timer.schedule(Task, 0);
			return true;
		}catch(Exception e){
			Log.debug(e);
			return false;
		}
	}
	
	/**
	 * Creates both table models with one sample row, so column widths can be measured before any
	 * real data exists. The constructor removes the row afterwards.
	 */
	void initializeTransferPanelData(){
		try{
			//Create seeded table models for the local and remote transfer tables
			//local transfer table
			Object[][] locXferSeedData = new Object[1][locXferColumnNames.length]; //Seed row
			locXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
			locXferSeedData[0][1] = new String("Really Really Really long name");
			locXferSeedData[0][2] = new String("256 Kb");
			locXferSeedData[0][3] = new String("File");
			locXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
			locXferSeedData[0][5] = new String("drwh");
			locXferModel = new SimpleTableModel(locXferSeedData, locXferColumnNames);
			
			//Remote transfer table
			Object[][] remXferSeedData = new Object[1][remXferColumnNames.length]; //Seed row
			remXferSeedData[0][0] = Images.getImageIcon("TaskTypes.FTP");
			remXferSeedData[0][1] = new String("Really Really Really long name");
			remXferSeedData[0][2] = new String("Test");
			remXferSeedData[0][3] = new String("test");
			remXferSeedData[0][4] = new String("wed, dec 23, 2001, 12:24 pm");
			remXferSeedData[0][5] = new String("drwxrwxrwx");
			remXferModel = new SimpleTableModel(remXferSeedData, remXferColumnNames);
			
			
		} catch(Exception e){
			Log.debug(e);
		}
	}
	
	void loadLocalDir(){
		try{
			JFileChooser chooser = new JFileChooser();
			//Allow only directories to be selected
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			if(returnVal == JFileChooser.APPROVE_OPTION){
				String dir = chooser.getSelectedFile().getPath();
				locDirText.setText(dir);
				displayLocalDir(dir);
			}
		} catch (Exception e){
			Log.debug(e);
		}
	}
	
	/**
	 * Reloads from the path in the text field, so it reflects the directory the table is currently
	 * showing.
	 */
	void refreshLocalDir(){
		try{
			displayLocalDir(locDirText.getText());
		} catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	void loadRemoteDir(){
		try{
			if(fileTransfer != null){
				JTextField tf = new JTextField(25);
				// Cancel returns null and changes nothing. The path typed in is passed to the
				// server as entered.
				String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryPath"));
				if(dirName == null) return;
				setRemDir(dirName);
				// The table shows the directory the server reports back after the change, not the
				// text that was typed.
				displayRemoteDir(remCurDir);
			}else{
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
			}
		} catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	void refreshRemoteDir(){
		try{
			if(fileTransfer != null){
				displayRemoteDir(remDirText.getText());
			}else{
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
			}
		} catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Row 0 goes to the parent directory, and stays put at a filesystem root. A directory row
	 * opens that directory. A file row does nothing.
	 */
	void locXferDblClk(){
		try{
			//Get the selected row and change directory to the selected row file if it is a dir, or up a dir
			int sel = locXferTable.getSelectedRow();
			String dir = locDirText.getText();
			
			//Up a dir
			if(sel == 0){
				File f = new File(dir);
				if(f.getParentFile() != null){
					String parent = f.getParentFile().getPath();
					locDirText.setText(parent);
					displayLocalDir(parent);
				}
				
				return;
			}
			
			//If the selected object a directory
			String file = locXferModel.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;
			if(new File(filePath).isDirectory()){
				locDirText.setText(filePath);
				displayLocalDir(filePath);
			}
			
			//If not then... do nothing
			
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Row 0 goes up one level by cutting the displayed path at its last "/". For example,
	 * "/home/u/docs" becomes "/home/u".
	 */
	void remXferDblClk(){
		try{
			if(fileTransfer == null){
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
				
				return;
			}
			//Get the selected row and change directory to the selected row file if it is a dir, or up a dir
			int sel = remXferTable.getSelectedRow();
			
			String dir = remDirText.getText();
			
			//Up a dir
			if(sel == 0){
				// With no "/" in the path, lastIndexOf gives -1, substring throws, and the catch
				// below reports it. A path like "/home" becomes the empty string.
				String parent = dir.substring(0, dir.lastIndexOf("/"));
				setRemDir(parent);
				displayRemoteDir(remCurDir);
				return;
			}
			
			//If the selected object a directory
			if(fileList[sel -1].get_IsDirectory()){
				String filePath = dir + "/" + fileList[sel -1].filename();
				setRemDir(filePath);
				displayRemoteDir(remCurDir);
			}
			
			
			//If not then... do nothing
			
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Creates a single level in the current local directory and refreshes the table only if that
	 * succeeds. Cancel returns null and does nothing.
	 */
	void makeLocalDir(){
		try{
			JTextField tf = new JTextField(25);
			String parent = locDirText.getText();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			//if nothing was entered exit
			if(dirName == null) return;
			
			String child = parent + File.separator + dirName;
			File f = new File(child);
			if(f.mkdir()){
				displayLocalDir(parent);
			}else{
				output(MessagesGui.getString("FtpPanel.chkPerMsg"));
			}
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	void makeRemoteDir(){
		try{
			if(fileTransfer == null){
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
				return;
			}
			JTextField tf = new JTextField(25);
			String parent = remCurDir;
			// If the server's directory no longer matches the one displayed, the text is resynced
			// and nothing is created. The user has to run the action again.
			if(!parent.equals(remDirText.getText())){
				remDirText.setText(parent);
				return;
			}
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			//if nothing was entered exit
			if(dirName == null) return;
			
			String child = parent + "/" + dirName;
			// Creates any missing parent directories as well.
			for(int i = child.indexOf("/", parent.length() + 1); i > 0; i = child.indexOf("/", i + 1)){
				if(fileTransfer.FileExists(child.substring(0, i), true) == 0) fileTransfer.CreateDir(child.substring(0, i));
			}
			if(!fileTransfer.CreateDir(child)) output(fileTransfer.lastErrorText());
			displayRemoteDir(parent);
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Deletes the selected local files and only empty directories, after one confirmation. Row 0
	 * is skipped.
	 */
	void deleteLocalObject(){
		
		try{
			String dir = locDirText.getText();
			//Get row selected and exit if nothing selected
			int [] rows= locXferTable.getSelectedRows();
			if(rows.length == 0){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			//Confirm what the user wants.
			int del= JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			if(del != JOptionPane.YES_OPTION) return;
			
			// Rows are walked from the last selected to the first. The table is rebuilt after each
			// successful delete.
			for(int i = rows.length-1; i >= 0; i--){
				//Skip the first row which contains nothing but the "Up a Directory" icon
				if(rows[i] == 0) continue;
				
				String file = locXferModel.getValueAt(rows[i], 1).toString();
				String filePath = dir + "/" + file;
				
				//If this is a file, delete it
				File f = new File(filePath);
				if(f.isFile()){
					if(!f.delete()){
						output(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
					}else{
						displayLocalDir(dir);
					}
				}
				
				//If it is a directory and is empty, delete it
				else{
					// Reaching here also covers names that no longer exist. listFiles then returns
					// null, and the outer catch reports it.
					File [] list = f.listFiles();
					if(list.length == 0){
						if(!f.delete()){
							output(MessagesGui.getString("FtpPanel.cannotDelDirMsg"));
						}else{
							displayLocalDir(dir);
						}
					}
					
					//If it is a directory and not empty, don't delete it and tell the user why
					else{	
						//Notify the user that the directory wasn't empty
						output(MessagesGui.getString("FtpPanel.dirNotEmpMsg"));
					}		
				}
		}
						
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Runs the remote delete on a timer thread, outside the event thread.
	 */
	boolean deleteRemote(){
		try{
			Timer timer = new Timer();
			DeleteRemoteFiles Task = new DeleteRemoteFiles(this);
			timer.schedule(Task, 0);
			return true;
		}catch (Exception e){
			Log.debug(e);
			return false;
		}
	}
	
	/**
	 * Deletes the selected remote rows. Directories are removed recursively after a second
	 * confirmation for each one. If the displayed directory is stale, it refreshes instead and
	 * deletes nothing.
	 */
	void deleteRemoteObject(){
		
		try{
			if(fileTransfer == null){
				// Unlike the other remote actions, this has no profile-null branch, so it always
				// goes straight to connectHost.
				connectHost(profile);
				return;
			}
			
			String dir = remCurDir;
			if(!dir.equals(remDirText.getText())){
				displayRemoteDir(remCurDir);
				return;
			}
			
			//Get row selected and exit if nothing selected
			int [] rows= remXferTable.getSelectedRows();
			if(rows.length == 0){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			//Confirm what the user wants.
			int del= JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			if(del != JOptionPane.YES_OPTION) return;
			
			for(int i = rows.length-1; i >= 0; i--){
				//Skip the first row which contains nothing but the "Up a Directory" icon
				if(rows[i] == 0) continue;
				
				// Taken from fileList rather than the table, so it depends on fileList matching
				// what was listed.
				String name = fileList[rows[i]-1].filename();
				
				if(fileList[rows[i]-1].get_IsDirectory()){ //Delete a directory
					try{
						del= JOptionPane.showConfirmDialog(null, "WARNING:  This will delete the directory and all its contents recursively", "Are you sure?", JOptionPane.YES_NO_OPTION);
						// Answering no on a directory ends the whole loop, so the remaining
						// selected rows are left untouched.
						if(del == JOptionPane.NO_OPTION) return;
						if(del == JOptionPane.YES_OPTION){
							deleteRemDir(dir+"/"+name);
						}
						displayRemoteDir(remCurDir);
					}catch(IOException fte){
						Log.debug(fte);
					}
							
				}else{ //Delete a file
					try{
						// The name is joined to the session's current directory.
						if(!fileTransfer.RemoveFile(dir+"/"+name)) throw new IOException(fileTransfer.lastErrorText());
						displayRemoteDir(remCurDir);
					}catch(IOException fte){
						Log.debug(fte);
					}
				}
				
			}
						
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Renames one selected local entry within the current directory. Row 0 and no selection are
	 * rejected. The result of renameTo is not checked, and the table is redisplayed either way.
	 */
	void renameLocalObject(){
		try{
			//Return if no row is selected or an attempt is made to rename the .. directory
			int sel = locXferTable.getSelectedRow();
			if(sel < 1){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir = locDirText.getText();
			//Get new name from user
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
			//if nothing was entered exit
			if(name == null) return;
			
			String oldName = locXferModel.getValueAt(sel, 1).toString();
			
			//Create the two path names
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			
			oldPath.renameTo(newPath);
			
			//Redisplay disk after job
			displayLocalDir(dir);
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	void renameRemoteObject(){
		try{
			if(fileTransfer == null){
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
				return;
			}
			//Return if no row is selected or an attempt is made to rename the .. directory
			int sel = remXferTable.getSelectedRow();
			if(sel < 1){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			
			String dir = remCurDir;
			
			//Get new name from user
			JTextField tf = new JTextField(25);
			String newName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
			//if nothing was entered exit
			if(newName == null) return;
			String oldName = remXferModel.getValueAt(sel, 1).toString();
			// Both names are joined to the session's current directory.
			if(!fileTransfer.RenameFileOrDir(dir + "/" + oldName, dir + "/" + newName)) output(fileTransfer.lastErrorText());
			displayRemoteDir(dir);
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	
	void viewLoc(){
		try{
			//Return if no row is selected
			int sel = locXferTable.getSelectedRow();
			if(sel < 1){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			
			String dir = locDirText.getText();
			String file = locXferModel.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;
			
			displayFile(filePath, file, dir);
			
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Downloads the selected remote file into a "temp" folder under the user's home, then opens
	 * it. Names that would resolve outside that folder are refused.
	 */
	void viewRem(){
		try{
			if(fileTransfer == null){
				if(profile == null){
					new SFtpProfiles_jscape(this);
				}else{
					connectHost(profile);
				}
				return;
			}
			//Return if no row is selected
			int sel = remXferTable.getSelectedRow();
			if(sel < 1){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			
			//Get remote dir and file to view
			String dir = remCurDir;
			String file = remXferModel.getValueAt(sel, 1).toString();
			String remotePath = dir + "/" + file;
			
			//Create the local directory if it doesn't already exist and set the filepath
			String localDir = System.getProperty("user.home") + File.separator + "temp";
			new File(localDir).mkdir();
			String localPath = localDir + File.separator + file;
			if(!isInsideDir(localDir, localPath)){
				output("Invalid file name: " + file);
				return;
			}
			
			//Return if this is a directory (viewing a directory does not make sense)
			CkSFtpFile sftpFile = getFtpFile(dir, file);
			
			if(sftpFile.get_IsDirectory()){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.viewMsg"));
				return;
			}
			
			//Download the file
			output(MessagesGui.getString("FtpPanel.downWaitMsg"));
			StringBuffer message = new StringBuffer();
			if(!fileTransfer.DownloadFileByName(remotePath, localPath)) throw new IOException(fileTransfer.lastErrorText());
			output(message.toString());
			
			displayFile(localPath, file, localDir);
			
		}catch (Exception e){
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Finds an entry by its exact name in a fresh listing of dir. Returns null if there is no
	 * match or the listing fails.
	 */
	public CkSFtpFile getFtpFile(String dir, String filename){
		try{
			CkSFtpFile[] filelist = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, dir);
			for(int i =0; i < filelist.length; i++){
				if(filelist[i].filename().equals(filename)){
						return filelist[i];
				}
					
			}
			return null;
		}catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
			return null;
		}
	}
	
	
	/**
	 * Files without an extension open in the built-in viewer. Everything else is handed to the
	 * operating system: an external helper on Windows, "open" on macOS, and nothing on other
	 * systems.
	 */
	void displayFile(String filepath, String filename, String dir){
		try{
			File f = new File(filepath);
			//If the file doesn't have an extension and it is a file
			if((filename.indexOf(".") == -1) && (f.isFile())){
				new LogViewer(new File(filepath), filepath, true, true, true, true, false);
			
			//Otherwise open it with the system
			} else {
				if(os.startsWith("win")){
					//Launch the ShellExecute.exe file with the file to execute as an argument
					String executable = System.getProperty("user.dir") + File.separator + "ShellExecute.exe";
					Runtime.getRuntime().exec(new String[]{executable, "-FileName", filepath});
				}
				if(os.startsWith("mac")){
					//Use the Mac "open" command
					File workingDir = new File(dir);
					Runtime.getRuntime().exec(new String[]{"open", filename}, null, workingDir);
				}
			}
		} catch(Exception e){
			Log.debug(e);
			String error = e.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}
	
	/**
	 * True only if path resolves, after canonicalisation, strictly inside dir. The trailing
	 * separator stops "/a/bc" from matching base "/a/b", and dir itself does not count as inside.
	 */
	private boolean isInsideDir(String dir, String path) throws IOException{
		String basePath = new File(dir).getCanonicalFile().getPath();
		if(!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return new File(path).getCanonicalFile().getPath().startsWith(basePath);
	}
	
	/**
	 * Changes the session's remote directory: a relative path is taken from the current one, and
	 * the path the server resolves is kept only if it is a directory. Otherwise it throws and the
	 * current directory stays.
	 */
	private void setRemDir(String dir) throws IOException{
		if(!dir.startsWith("/")) dir = remCurDir + "/" + dir;
		String path = fileTransfer.realPath(dir, "");
		if(path == null || fileTransfer.openDir(path) == null) throw new IOException(fileTransfer.lastErrorText());
		remCurDir = path;
	}
	
	/**
	 * Deletes a remote directory with all its contents, depth first, since CkSFtp removes only
	 * empty directories.
	 */
	private void deleteRemDir(String path) throws IOException{
		CkSFtpFile[] list = SFtpUtilities_jscape.getRemoteDirList(fileTransfer, path);
		for(int i = 0; list != null && i < list.length; i++){
			String sub = path + "/" + list[i].filename();
			if(list[i].get_IsDirectory()) deleteRemDir(sub);
			else if(!fileTransfer.RemoveFile(sub)) throw new IOException(fileTransfer.lastErrorText());
		}
		if(!fileTransfer.RemoveDir(path)) throw new IOException(fileTransfer.lastErrorText());
	}
	
	public CkSFtp getFileTransfer(){
		return fileTransfer;
	}
	
	public JSplitPane getTransferSplitPane() {
		return transferSplitPane;
	}
}
