package com.galbelor.gui.mods.sftp.jscape;

import com.chilkatsoft.CkSFtp;
import com.chilkatsoft.CkSFtpDir;
import com.chilkatsoft.CkSFtpFile;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.mods.sftp.jscape.SFtpGetDirTree_jscape;
import com.galbelor.engine.mods.sftp.jscape.SFtpPutDirTree_jscape;
import com.galbelor.engine.mods.sftp.jscape.SSH2Connect_jscape;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.mods.ftp.jscape.LocalDirectoryTableModel;
import com.galbelor.gui.mods.ftp.jscape.ProfileChangeListener;
import com.galbelor.gui.mods.ftp.jscape.SetPermissionsDialog;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * As a ProfileChangeListener this frame is passed to SFtpProfiles2_jscape, and refreshProfilesList
 * reloads the profile combo box from the profiles file.
 */
public class SFtpBrowser2_jscape extends JFrame implements ProfileChangeListener {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTable localDirTable;
	private JTable remoteDirTable;
	/**
	 * Receives the messages written by output(); debugTextArea below is instead overwritten by the
	 * timer with the contents of the debug log file.
	 */
	private JTextArea loggingTextArea = new JTextArea();
	private JTextArea debugTextArea = new JTextArea();
	private PrintStream printStream;
	/**
	 * Holds the current local directory; local actions join the selected names onto this text with
	 * File.separator, so it has to match what localDirTableModel is listing.
	 */
	private JTextField localDirText;
	/**
	 * Holds the current remote directory; remote actions join names onto it with "/". It is empty
	 * until the first remote listing succeeds and is cleared again by closeConnection.
	 */
	private JTextField remoteDirText;
	private JLabel hostLabel;
	private JComboBox profileBox;
	private LocalDirectoryTableModel localDirTableModel;
	private SFtpDirectoryTableModel_jscape sftpDirTableModel;
	/**
	 * Null until a connect or reconnect worker finishes; those workers assign it from a background
	 * thread. Remote actions treat null as not yet connected, and a non-null but disconnected
	 * client as the cue to reconnect.
	 */
	private CkSFtp sftp;
	/**
	 * Set from the combo box by connect() and reused by reconnect(); while it is empty the remote
	 * actions refuse to run.
	 */
	private String profile = "";
	/**
	 * Remote home path resolved with realPath(".") after each connect or reconnect; used by the
	 * home button and as the starting remote directory when a profile has no _remDir entry.
	 */
	String ftpHomeDirectory = "";
	/**
	 * Holds only the latest upload or download worker, so stopTransfer can cancel it; listing,
	 * delete and rename workers are local variables and cannot be stopped from here.
	 */
	private SwingWorker<Void,Vector> worker;
	/**
	 * Replaced with a fresh TaskStopper for each item the transfer loops send, so it refers to the
	 * item transferred most recently.
	 */
	private TaskStopper taskStopper;
	
	/**
	 * Launch the application 
	 */
	public static void main(String[] args) {
		// The frame is built on the event dispatch thread, and a launch from main also opens the
		// profiles window.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SFtpBrowser2_jscape frame = new SFtpBrowser2_jscape(true);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public SFtpBrowser2_jscape(Boolean launchProfilesWindow) {
		
		// Closing the window ends the whole JVM; extra browsers opened by newBrowser run in their
		// own processes, so they are not closed with it.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes 15/20 of the screen width and 7/10 of its height; on a 1920x1080 screen
		// that is 1440x756 with integer division.
		int frameWidth = scrnSize.width * 15 / 20;
		int frameHeight = scrnSize.height * 7 / 10;  
		
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		setIconImage(MainToolbar.getApplicationImage());
		setTitle("SFTP Browser (Chilkat Library)");
		
		// Centering comes after setBounds so the final size is already known.
		GuiUtils.centerMe(this);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		JToolBar toolBar = new JToolBar();

		JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
		profilesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The profiles window gets this frame as its listener. If it is not showing when
				// the call returns, the combo box is reloaded at once; otherwise reloading is left
				// to refreshProfilesList.
				SFtpProfiles2_jscape profilesWindow = new SFtpProfiles2_jscape(SFtpBrowser2_jscape.this);
				if (profilesWindow.isShowing() == false)
					loadProfileNames();
			}
		});
		profilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		profilesButton.setBorderPainted(false);
		profilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(profilesButton);
		
		profileBox = new JComboBox();
		profileBox.setMaximumSize(new Dimension(200, 48));
		// Editable, so a typed name can also be used; connect() reads whatever getSelectedItem
		// returns.
		profileBox.setEditable(true);
		profileBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				
				// loadProfileNames empties the box with removeAllItems, which can fire item events
				// while there is nothing left to read.
				if (profileBox.getItemCount() == 0) 
					return;				
				
				// Every selection change rewrites the whole profiles file with last_profile set to
				// the current item, so the next launch preselects it.
				String profile = profileBox.getSelectedItem().toString();
				Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);				
				props.put("last_profile", profile);				
				UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data");	
			}
		});
		toolBar.add(profileBox);
		// Filled before the rest of the window is built; the constructor may reload it again after
		// opening the profiles window.
		loadProfileNames();
		toolBar.addSeparator();
		
		JButton connectButton = new JButton("Connect", Images.CONNECT24);
		connectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});
		connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
		connectButton.setBorderPainted(false);
		connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(connectButton);
		
		JButton closeButton = new JButton("Close Connection", Images.EXIT24);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				closeConnection();
			}
		});
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setBorderPainted(false);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(closeButton);
		
		JButton stopTransferButton = new JButton("Stop Transfer", Images.ENGINE_STOPPED24);
		stopTransferButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopTransfer();
			}
		});
		stopTransferButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopTransferButton.setBorderPainted(false);
		stopTransferButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(stopTransferButton);
		toolBar.addSeparator();
			
		JButton taskButton = new JButton("Task", Images.TOOLS24);
		taskButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				newTask();
			}
		});
		taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		taskButton.setBorderPainted(false);
		taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(taskButton);
		
		JButton newBrowserButton = new JButton("Browser", Images.NEW24);
		newBrowserButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				newBrowser();
			}
		});
		newBrowserButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newBrowserButton.setBorderPainted(false);
		newBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(newBrowserButton);
		toolBar.addSeparator();
		
		JButton widthButton = new JButton("Width", Images.COL_WIDTH24);
		widthButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				columnWidths();
			}
		});
		widthButton.setHorizontalTextPosition(SwingConstants.CENTER);
		widthButton.setBorderPainted(false);
		widthButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(widthButton);
		
		JButton helpButton = new JButton("Help", Images.HELP24);
		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				help();
			}
		});
		helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		helpButton.setBorderPainted(false);
		helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(helpButton);
		
		contentPane.add(toolBar, BorderLayout.NORTH);
	
		JSplitPane mainSplitPane = new JSplitPane();
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setOneTouchExpandable(true);
		// Extra height goes 70% to the directory panes on top and 30% to the log tabs below.
		mainSplitPane.setResizeWeight(.7);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(mainSplitPane, BorderLayout.CENTER);

		JSplitPane directorySplitPane = new JSplitPane();
		// Extra width is shared equally between the local and remote panes.
		directorySplitPane.setResizeWeight(.5);
		mainSplitPane.setTopComponent(directorySplitPane);
		
		// ** Local directory panel ** //
		JPanel localDirPanel = new JPanel();
		directorySplitPane.setLeftComponent(localDirPanel);
		localDirPanel.setLayout(new BorderLayout(0, 0));
		
		localDirText = new JTextField(15);
		// Read-only, so the path changes only through the listing helpers; its start value matches
		// the directory the local model is created with.
		localDirText.setEditable(false);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		localDirText.setText(System.getProperty("user.home"));
		localDirPanel.add(localDirText, BorderLayout.NORTH);		
		
		JToolBar localToolBar = new JToolBar();
		localToolBar.setMinimumSize(new Dimension(0, 0));
		JPopupMenu localPopupMenu = new JPopupMenu();
		localToolBar.setOrientation(SwingConstants.VERTICAL);
		localDirPanel.add(localToolBar, BorderLayout.EAST);

		JButton localParentDirButton = new JButton(Images.MOVEUP24);
		localParentDirButton.setToolTipText("Go UP to Parent Directory");
		localParentDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localParentDir();
			}
		});
		localToolBar.add(localParentDirButton);

		JButton localHomeDirButton = new JButton(Images.HOUSE24);
		localHomeDirButton.setToolTipText("Home Directory");
		localHomeDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localHomeDir();
			}
		});
		localToolBar.add(localHomeDirButton);

		JButton localChangeDirButton = new JButton(Images.DIR24);
		localChangeDirButton.setToolTipText("Change Directory");
		localChangeDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localChangeDir();
			}
		});
		localToolBar.add(localChangeDirButton);

		JButton localMakeDirButton = new JButton(Images.NEWDIR24);
		localMakeDirButton.setToolTipText("Make Directory");
		localMakeDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localMakeDir();
			}
		});
		localToolBar.add(localMakeDirButton);

		JButton localTransferButton = new JButton(Images.FORWARD24);
		localTransferButton.setToolTipText("Upload Files or Folders");
		localTransferButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localTransfer();
			}
		});
		// Separators on both sides set the transfer button apart from the directory and edit
		// buttons.
		localToolBar.addSeparator(new Dimension(24,24));		
		localToolBar.add(localTransferButton);
		localToolBar.addSeparator(new Dimension(24,24));
		
		// Each popup item calls the same method as its toolbar button, so both routes share one
		// implementation.
		JMenuItem localTransferMenuItem = new JMenuItem("Upload", Images.FORWARD24);
		localTransferMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localTransfer();
			}
		});
		localPopupMenu.add(localTransferMenuItem);
		
		JButton localDeleteButton = new JButton(Images.CUT24);
		localDeleteButton.setToolTipText("Delete");
		localDeleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localDelete();
			}
		});
		localToolBar.add(localDeleteButton);
		
		JMenuItem localDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		localDeleteMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localDelete();
			}
		});
		localPopupMenu.add(localDeleteMenuItem);
		
		JButton localRenameButton = new JButton(Images.EDIT24);
		localRenameButton.setToolTipText("Rename");
		localRenameButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localRename();
			}
		});
		localToolBar.add(localRenameButton);

		JMenuItem localRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		localRenameMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localRename();
			}
		});
		localPopupMenu.add(localRenameMenuItem);
				
		JButton localRefreshButton = new JButton(Images.REFRESH24);
		localRefreshButton.setToolTipText("Refresh");
		localRefreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localRefresh();
			}
		});
		localToolBar.add(localRefreshButton);
		

		JButton localViewButton = new JButton(Images.VIEW24);
		localViewButton.setToolTipText("View");
		localViewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localView();
			}
		});
		localToolBar.add(localViewButton);	

		JMenuItem localViewMenuItem = new JMenuItem("View", Images.VIEW24);
		localViewMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				localView();
			}
		});
		localPopupMenu.add(localViewMenuItem);
		
		JScrollPane localDirScrollPane = new JScrollPane();
		localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);

		// The model starts at the user's home directory, in step with localDirText.
		localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));
		localDirTable = new JTable(localDirTableModel);
		localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		localDirTable.getTableHeader().setReorderingAllowed(false);
		// With a row sorter the view order can differ from the model order, so code that reads the
		// model by row converts view indices with convertRowIndexToModel first.
		localDirTable.setAutoCreateRowSorter(true);
		// Column 4 is expected to hold Date values; tableDateCellRenderer formats those and passes
		// anything else through unchanged.
		localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
		localDirTable.setComponentPopupMenu(localPopupMenu);
		// Saved widths are looked up under the key "localDirTable", the same key columnWidths()
		// writes.
		ColumnWidths.setColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
		localDirScrollPane.setViewportView(localDirTable);

		// **Ftp directory panel ** //
		JPanel remoteDirPanel = new JPanel();
		directorySplitPane.setRightComponent(remoteDirPanel);
		remoteDirPanel.setLayout(new BorderLayout(0, 0));
		
		remoteDirText = new JTextField(15);
		remoteDirText.setEditable(false);
		remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
		
		// Shows the connected host to the right of the remote path; closeConnection clears it.
		hostLabel = new JLabel("", JTextField.RIGHT);
		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remoteDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);
		remoteDirPanel.add(remHostPanel, BorderLayout.NORTH);		

		JToolBar remoteToolBar = new JToolBar();
		remoteToolBar.setMinimumSize(new Dimension(0, 0));
		JPopupMenu remotePopupMenu = new JPopupMenu();
		remoteToolBar.setOrientation(SwingConstants.VERTICAL);
		remoteDirPanel.add(remoteToolBar, BorderLayout.WEST);

		JButton remoteParentDirButton = new JButton(Images.MOVEUP24);
		remoteParentDirButton.setToolTipText("Go UP to Parent Directory");
		remoteParentDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteParentDir();
			}
		});
		remoteToolBar.add(remoteParentDirButton);

		JButton remoteHomeDirButton = new JButton(Images.HOUSE24);
		remoteHomeDirButton.setToolTipText("Home Directory");
		remoteHomeDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteHomeDir();
			}
		});
		remoteToolBar.add(remoteHomeDirButton);

		JButton remoteChangeDirButton = new JButton(Images.DIR24);
		remoteChangeDirButton.setToolTipText("Change Directory");
		remoteChangeDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteChangeDir();
			}
		});
		remoteToolBar.add(remoteChangeDirButton);

		JButton remoteMakeDirButton = new JButton(Images.NEWDIR24);
		remoteMakeDirButton.setToolTipText("Make Directory");
		remoteMakeDirButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteMakeDir();
			}
		});
		remoteToolBar.add(remoteMakeDirButton);

		JButton remoteTransferButton = new JButton(Images.BACK24);
		remoteTransferButton.setToolTipText("Get Files or Folders");
		remoteTransferButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteTransfer();
			}
		});
		remoteToolBar.addSeparator(new Dimension(24,24));		
		remoteToolBar.add(remoteTransferButton);
		remoteToolBar.addSeparator(new Dimension(24,24));
		
		JMenuItem remoteTransferMenuItem = new JMenuItem("Download", Images.BACK24);
		remoteTransferMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteTransfer();
			}
		});
		remotePopupMenu.add(remoteTransferMenuItem);
		
		JButton remoteDeleteButton = new JButton(Images.CUT24);
		remoteDeleteButton.setToolTipText("Delete");
		remoteDeleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteDelete();
			}
		});
		remoteToolBar.add(remoteDeleteButton);
		
		JMenuItem remoteDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		remoteDeleteMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteDelete();
			}
		});
		remotePopupMenu.add(remoteDeleteMenuItem);
		
		JButton remoteRenameButton = new JButton(Images.EDIT24);
		remoteRenameButton.setToolTipText("Rename");
		remoteRenameButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteRename();
			}
		});
		remoteToolBar.add(remoteRenameButton);
		
		JMenuItem remoteRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		remoteRenameMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteRename();
			}
		});
		remotePopupMenu.add(remoteRenameMenuItem);
		
		JButton remoteRefreshButton = new JButton(Images.REFRESH24);
		remoteRefreshButton.setToolTipText("Refresh");
		remoteRefreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteRefresh();
			}
		});
		remoteToolBar.add(remoteRefreshButton);
		
		JButton remoteViewButton = new JButton(Images.VIEW24);
		remoteViewButton.setToolTipText("View");
		remoteViewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteView();
			}
		});
		remoteToolBar.add(remoteViewButton);
		
		JMenuItem remoteViewMenuItem = new JMenuItem("View", Images.VIEW24);
		remoteViewMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remoteView();
			}
		});
		remotePopupMenu.add(remoteViewMenuItem);
		
		JMenuItem remotePermissionsMenuItem = new JMenuItem("View/Set Permissions", Images.ENCRYPT_PROFILE24);
		remotePermissionsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remotePermissions();
			}
		});
		remotePopupMenu.add(remotePermissionsMenuItem);
        

		JScrollPane remoteDirScrollPane = new JScrollPane();
		remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);
		
		// Created without a client; connect() hands it the CkSFtp and only then sets the date
		// renderer and saved widths for this table.
		sftpDirTableModel = new SFtpDirectoryTableModel_jscape();	
		remoteDirTable = new JTable(sftpDirTableModel);
		remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remoteDirTable.getTableHeader().setReorderingAllowed(false);
		remoteDirTable.setAutoCreateRowSorter(true);
		remoteDirTable.setComponentPopupMenu(remotePopupMenu);
		remoteDirScrollPane.setViewportView(remoteDirTable);
		
		// ** logging area ** //
		JTabbedPane bottomTabPane = new JTabbedPane();
		mainSplitPane.setBottomComponent(bottomTabPane);
		
		// Eight rows set the preferred height of each tab.
		loggingTextArea.setRows(8);
		loggingTextArea.addMouseListener(new CopyPasteClipboard(loggingTextArea));
		
		debugTextArea.setRows(8);
		debugTextArea.addMouseListener(new CopyPasteClipboard(debugTextArea));
		
		JScrollPane loggingScrollpane = new JScrollPane();
		loggingScrollpane.setViewportView(loggingTextArea);
		JScrollPane debugScrollpane = new JScrollPane();
		debugScrollpane.setViewportView(debugTextArea);
		
		bottomTabPane.add("Log", loggingScrollpane);
		// Both tabs sit in the bottom half of the vertical split.
		bottomTabPane.add("debug", debugScrollpane);
		
		// ** mouse listeners ** //
		localDirTable.addMouseListener(new MouseAdapter() {
			// A double click opens the clicked entry: directories are listed, files are handed to
			// the desktop.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					localDirDblClk();
			}
			public void mousePressed(MouseEvent e) {
			    // A right press selects just the row under the pointer before the popup shows, so
			    // popup actions work on that row rather than on an earlier multi-selection.
			    if (SwingUtilities.isRightMouseButton(e)) {
			        Point p = e.getPoint();
			        int rowNumber = localDirTable.rowAtPoint(p);
			        ListSelectionModel model = localDirTable.getSelectionModel();
			        model.setSelectionInterval(rowNumber, rowNumber);
			    }
			}
		});
		
		// Same double-click and right-press handling for the remote table.
		remoteDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) 
					remoteDirDblClk();
			}
			public void mousePressed(MouseEvent e) {
			    if (SwingUtilities.isRightMouseButton(e)) {
			        Point p = e.getPoint();
			        int rowNumber = remoteDirTable.rowAtPoint(p);
			        ListSelectionModel model = remoteDirTable.getSelectionModel();
			        model.setSelectionInterval(rowNumber, rowNumber);
			    }
			}
		});
		
		
		// main() passes true, so a launch from the command line opens the profiles window first;
		// this repeats the profiles-button logic.
		if (launchProfilesWindow == true) {
			
			SFtpProfiles2_jscape profilesWindow = new SFtpProfiles2_jscape(this);
			if (profilesWindow.isShowing() == false) 
				loadProfileNames();
		}
		
	    // The task runs on the Timer's own thread, first after 5 s and then every 5 s;
	    // updateDebugArea hands the Swing work over to the event thread.
	    final TimerTask task = new TimerTask() {
	      @Override
	      public void run() {
	    	  updateDebugArea();
	      }
	    };

	    final Timer timer = new Timer("Timer");
	    timer.schedule(task, 5000, 5000);
		
	}
	
	/**
	 * Returns the panel built in the constructor, typed as JPanel, which is what setContentPane
	 * was given.
	 */
	@Override
	public JPanel getContentPane() {
		
		return this.contentPane;
	}
	

	/**
	 * An instance field initializer runs before the constructor body, so this renderer already
	 * exists when the constructor attaches it to the local table. Dates are shown in the default
	 * locale's medium date and time style.
	 */
	TableCellRenderer tableDateCellRenderer = new DefaultTableCellRenderer() {
		
		private static final long serialVersionUID = 1L;
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if(value instanceof Date) {
				value = f.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};
	
	
	/**
	 * Listener callback; reloads the combo box from the profiles file.
	 */
	@Override
	public void refreshProfilesList() {
		
		loadProfileNames();
	}

	/**
	 * Rebuilds the profile list from every key starting with "profile_", using the values as names
	 * and sorting them alphabetically; for example profile_2=beta and profile_1=alpha give alpha,
	 * beta. Any exception is only written to the debug log, which can leave the box empty.
	 */
	void loadProfileNames() {
		
	  try {
	    profileBox.removeAllItems();
	    ArrayList<String> profilesList = new ArrayList<String>();
	    Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
	    Enumeration<?> enumer = props.propertyNames();
	    while (enumer.hasMoreElements()) {
	      String key = (String) enumer.nextElement();
	      if (key.startsWith("profile_")) {
	        profilesList.add(props.getProperty(key));
	      }
	    }
	    
	    // last_profile is read before items are added because adding the first item to an empty
	    // box selects it, and the item listener then saves that item as last_profile.
	    String profile = props.getProperty("last_profile", "");
	    
	    Collections.sort(profilesList);
	    
	    for (String item : profilesList) {
	      profileBox.addItem(item);
	    }
	    
	    // An empty last_profile leaves the first sorted name selected, as addItem chose it.
	    if (profile.length() > 0) {
	      profileBox.setSelectedItem(profile);
	    }
	    
	  } catch (Exception e) {
	    Log.debug(e);
	  }
	}

	/**
	 * Opens a separate SFtp_jscape task window seeded with this browser's current local and remote
	 * paths.
	 */
	protected void newTask() {
		
		SFtp_jscape browserTask = new SFtp_jscape(this, "");
		browserTask.getRemoteDirText().setText(remoteDirText.getText());
		browserTask.getLocalDirText().setText(localDirText.getText());		
	}

	/**
	 * Starts another browser as a separate process running this class's main from
	 * Paths.MAIN_FOLDER; that process has its own profile and connection. Only a failure to start
	 * is reported.
	 */
	protected void newBrowser() {
		
		String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape", "");
		
		File workingDir = new File(Paths.MAIN_FOLDER);
		String[] commandArray = EngineLauncher.getArgumentArray(command);
		
		ProcessBuilder pb = new ProcessBuilder();		
		pb.directory(workingDir);
		pb.command(commandArray);
		try {
			pb.start();
		} catch (IOException e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(this, "ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
		}			
	}
	
	/**
	 * Stores both tables' current column widths under the keys the constructor and connect() read
	 * back.
	 */
	protected void columnWidths() {
		
		ColumnWidths.saveColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, "", false);
		ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, sftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, "", false);
		JOptionPane.showMessageDialog(this, "Column Widths Saved");	
	}
	
	protected void help() {
		
		new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
	}
	
	/**
	 * Does nothing until an upload or download has been started. It signals the TaskStopper of the
	 * latest item and then cancels the worker with interruption; the worker's done() still runs
	 * and refreshes a listing.
	 */
	protected void stopTransfer() {
		
		try {
		  if (this.worker != null) {
		    this.taskStopper.stopTask();
			this.worker.cancel(true);
			this.output("Stopping pending file transfers");
		  }
		} catch (Exception  e) {
			this.output("Failed to stop transfer.  Error message is: " + e.getMessage());
		}	
	}
	
	/**
	 * At a filesystem root getParentFile returns null and the call does nothing.
	 */
	protected void localParentDir() {
		
		File currentDir = localDirTableModel.getDirectory();
		File parentDir = currentDir.getParentFile();
		
		if (parentDir == null) {
			return;
		}
		this.output("please wait.. changing directory");
		listLocalDirInBackground(parentDir);
	}
	
	/**
	 * Lists the directory named by the user.home property.
	 */
	protected void localHomeDir() {
		
		String home = System.getProperty("user.home");
		this.output("please wait.. changing directory");
		listLocalDirInBackground(new File(home));	
	}
	
	/**
	 * A cancelled chooser leaves the current directory unchanged.
	 */
	protected void localChangeDir() {
		
		try {			
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			
			if (returnVal == JFileChooser.APPROVE_OPTION) { 
				File dir = chooser.getSelectedFile();
				this.output("please wait.. changing directory");
				listLocalDirInBackground(dir);
			}
						
		} catch (Exception e) {
			this.output(e.getMessage());
			Log.debug(e);
		}		
	}
	
	/**
	 * Creates one directory level inside localDirText. mkdir fails when the name already exists or
	 * its parent is missing, and then the permission hint is logged instead; the listing is
	 * refreshed only on success.
	 */
	protected void localMakeDir() {
		
		try {
			JTextField tf = new JTextField(25);
			String parent = localDirText.getText();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName")); //$NON-NLS-1$
			// A cancelled dialog returns null and ends the action.
			if (dirName == null) {
				return;
			}
			String child = parent + File.separator + dirName;
			File f=new File(child);
			if(f.mkdir()){
				this.output("Directory created: " + child);			
				this.output("please wait.. refreshing directory listing");	
				listLocalDirInBackground(new File(parent));
			}
			else { 				
				this.output(MessagesGui.getString("FtpPanel.chkPerMsg")); //$NON-NLS-1$
			}

		} catch (Exception e) {
			this.output(e.getMessage());
			Log.debug(e);
		}		
	}
	
	/**
	 * Deletes each selected local entry after one confirmation, then refreshes the listing once at
	 * the end.
	 */
	protected void localDelete() {
		
		try {
			String dir = localDirText.getText();	
			int[] rows = localDirTable.getSelectedRows();
			
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$			
				return;
			}			
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			// Only YES goes on; NO or closing the dialog (-1) cancels.
			if (del != JOptionPane.YES_OPTION) {
				return;
			}	
			
			// Rows are processed from last to first. Each view index is converted to its model
			// index before the model is read, so row sorting does not change which file is used.
			for (int i=rows.length-1; i>=0; i--) {
				
				String file = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();
				String filePath = dir + File.separator + file;
				File f = new File(filePath);
				
				if (f.isFile()) {
					if (!f.delete()) {					
						output(MessagesGui.getString("FtpPanel.cannotDelFilMsg")); //$NON-NLS-1$
					} 
					else 
						output("File deleted: " + filePath);
				}	
				else {
					// File.delete removes a directory only when it is empty, so a non-empty
					// directory ends in the error line and stays in place.
					if (f.delete()) 
						output("Directory deleted: " + filePath);	
					else
						output("ERROR: Failed to delete directory.");
				}
			}
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));
		} catch (Exception e) {
			this.output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Renames the single selected entry within the current directory and refreshes the listing
	 * whether or not renameTo succeeded.
	 */
	protected void localRename() {
		
		try {			
			int sel = localDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
				return;
			}
			
			String dir = localDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName")); //$NON-NLS-1$
			if (name == null) {
				return;
			}			
			// The view row is converted to a model row because the table can be sorted.
			String oldName = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(sel), 1).toString();			
			File oldPath = new File(dir + File.separator + oldName);	
			File newPath = new File(dir + File.separator + name);
				
			if (oldPath.renameTo(newPath)) {
				output("Renamed: " + oldPath + " To: " + newPath);
			}
			else {
				output("ERROR: Failed to rename: " + oldPath + " To: " + newPath);
			}		
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));				
		}
		catch (Exception e) {
			this.output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Uploads the selected local entries into the current remote directory.
	 */
	protected void localTransfer() {
		
		// A missing client or profile stops here with a prompt to connect.
		if (this.sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		
	    // A dropped session only starts a reconnect to the current remote path; the upload must be
	    // started again afterwards.
	    if (sftp.get_IsConnected() == false) {
	         reconnect(remoteDirText.getText());
	         return;
	    }
	    
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		// The selection is read and converted to model rows on the event thread, before the worker
		// starts, so later clicks or re-sorting do not change which rows are sent.
		final int[] rows = localDirTable.getSelectedRows();
		for (int i=0; i<rows.length; i++) {
			rows[i] = localDirTable.convertRowIndexToModel(rows[i]);
		}
		
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
			return;
		}	
		
		worker = new SwingWorker<Void,Vector>() {
			
			@Override
			public Void doInBackground() {

				for (int i=0; i<rows.length; i++) {					

					String name = localDirTableModel.getValueAt(rows[i], 1).toString();		
					String localSubPath = localDir + File.separator + name;
					// Remote paths in this method are joined with "/" whatever the local
					// separator; localDir C:\data and name logs give C:\data\logs and remoteDir +
					// "/logs".
					String remoteSubPath = remoteDir + "/" + name;
					
					File localFile = new File(localSubPath);
					SFtpPutDirTree_jscape sfpdt;
					
					// A file is sent by walking its own directory with a file filter set to its
					// name and no subdirectories; a directory gets a recursive walk rooted at it,
					// into a remote directory of the same name.
					if (localFile.isFile()) {

						sfpdt = new SFtpPutDirTree_jscape(sftp, localDir, remoteDir);
						sfpdt.setFileFilter(name);
						sfpdt.setIncludeSubdirs(false);

					} else {
						sfpdt = new SFtpPutDirTree_jscape(sftp, localSubPath, remoteSubPath);
						sfpdt.setIncludeSubdirs(true);
					}		
					
					// Each item gets a new TaskStopper, stored in the field so stopTransfer
					// reaches the item in progress.
					taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
					
					sfpdt.setTaskStopper(taskStopper);
					sfpdt.setTransferMode(FtpTask.AUTO_MODE);
					sfpdt.startFileWalker();
				}	
				return null;
			}
			
			// done() runs after the loop finishes or after cancellation, and reloads the remote
			// listing so new entries appear.
			@Override
			public void done() {
				
				output("Transfers completed.. please wait.. refreshing directory listing");	
				listFtpDirInBackground(remoteDir);
			}
		};

		worker.execute();			
		
	}
	
	/**
	 * Reloads the directory named in localDirText.
	 */
	protected void localRefresh() {
		
		String dir = localDirText.getText();
		this.output("please wait.. refreshing directory listing");
		listLocalDirInBackground(new File(dir));
	}
	
	/**
	 * Opens the selected entry with the desktop's default application, falling back to opening the
	 * current directory when that fails.
	 */
	protected void localView() {
		
		int sel = localDirTable.getSelectedRow();
		if (sel < 0) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
			return;
		}
		
		try {			
			String dir = localDirText.getText();
			// JTable.getValueAt takes view indices, so no model conversion is needed; column 1
			// stays the name column because header reordering is disabled.
			String file = localDirTable.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;
			try {
				Desktop.getDesktop().open(new File(filePath));
		  } catch (Exception d) {
	      Desktop.getDesktop().open(new File(dir));		    
		  }
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * A directory is listed in place of the current one; anything else is opened through the
	 * desktop. Failures are written to the log.
	 */
	protected void localDirDblClk() {
		
	  try {
      // The double click has just selected the clicked row, so the selected row is the one to
      // open.
      int sel = localDirTable.getSelectedRow();
      
      Object val = localDirTable.getValueAt(sel, 1);
			if (val == null) {
				return;
			}
			
			String fileName = val.toString();
			
      String dir = localDirText.getText();
      File currentDir = new File(dir);
			File fileObject = new File(currentDir, fileName);			
			
			if (fileObject.isDirectory()) {
				this.output("please wait.. getting directory listing");
				listLocalDirInBackground(fileObject);
			} 
			else {
				Desktop.getDesktop().open(fileObject);				
			}
		}
		catch (Exception e){
			this.output(e.getMessage());
			Log.debug(e);
		}
	}
	
	
	/**
	 * Loads dir into the local model off the event thread. localDirText is updated only when the
	 * load succeeds, so on failure the path field keeps naming the previous directory.
	 */
	private void listLocalDirInBackground(final File dir) {
		
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			// Written in doInBackground and read in done(), which SwingWorker runs after
			// doInBackground has finished.
			boolean success;
			
			@Override
			public Void doInBackground() {

				success = localDirTableModel.setDirectory(dir);
				return null;
			}

			@Override
			public void done() {

				if (success) {
					localDirText.setText(dir.getAbsolutePath());
					output("Changed local directory to: " + dir.getAbsolutePath());	
				}
				else {
					output("ERROR: Failed to change local directory to: " + dir.getAbsolutePath());	
				}
			}
		};
		worker.execute();		
	}
	
	
	/**
	 * Opens a session for the selected profile and then lists both sides.
	 */
	protected void connect() {
		
		try {			
			profile = profileBox.getSelectedItem().toString();
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please create profile");
				return;
			}
			
			// A live session must be closed first; a disconnected client falls through and is
			// replaced.
			if (sftp != null && sftp.get_IsConnected()) {
				JOptionPane.showMessageDialog(this, "Please close current connection, before connecting again.");
				return;
			}
			
			// connect and list directories				
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			// The profile's local start directory, defaulting to user.home when blank; it must
			// exist as a directory or the connect is abandoned before any network work.
			String locDir = props.getProperty(profile + "_locDir", ""); //$NON-NLS-1$
			
			if (locDir.trim().equals("")) //$NON-NLS-1$
				locDir = System.getProperty("user.home"); //$NON-NLS-1$
			// Copied into a final variable so the worker's done() can capture it.
			final String locDirFin = locDir;				
			if (!new File(locDir).isDirectory()) {
				JOptionPane.showMessageDialog(this, "Invalid local directory entered in profile: " + locDir); //$NON-NLS-1$
				return;
			}
			
			output("Please wait.  Connecting..");
			
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				
				SSH2Connect_jscape connector;
				
				@Override
				public Void doInBackground() {
					connector = new SSH2Connect_jscape();
					// A null result is how done() detects a failed connect or login.
					sftp = connector.connect(profile, null, null, true);
					return null;
				}
				
				@Override
				public void done() {		
					
					// The connector's messages are logged whether or not the connect worked.
					output(connector.getMessages().toString());
					if (sftp == null) {
						output("Failed to Connect or Authenticate.");
						return;
					}	
					
					hostLabel.setText(connector.getHost());
					
					// The server resolves "." to the login directory, which becomes the home path.
					ftpHomeDirectory = sftp.realPath(".", "");
					
					listLocalDirInBackground(new File(locDirFin));
					String remDir = props.getProperty(profile + "_remDir", ""); //$NON-NLS-1$
					
					// A profile without a _remDir value starts in the home directory.
					if (remDir.length() == 0)
						remDir = ftpHomeDirectory;
						
					// The model must have the client before listFtpDirInBackground asks it to read
					// a directory.
					sftpDirTableModel.setSftp(sftp);			
					
					remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
					ColumnWidths.setColumnWidths("remoteDirTable", remoteDirTable, sftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
					output("please wait.. listing remote directory");	
					listFtpDirInBackground(remDir);
				}
			};

			worker.execute();
		}
		catch (Exception e) {
			output(e.getMessage());
			Log.log(Log.out, e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Disconnects in the background. The sftp field keeps the disconnected client, so later remote
	 * actions take their reconnect branch instead of the "please connect" prompt.
	 */
	protected void closeConnection() {
		
		if (sftp == null)
			return;
		
		if (sftp.get_IsConnected()) {
			
			output("Please wait.  Disconnecting..");
			
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {					
				
				@Override
				public Void doInBackground() {	
					try
					{
						sftp.Disconnect();
				    }
				    catch (Exception e) {
				    	output(e.getMessage());
				    }
					return null;
				}
				
				@Override
				public void done() {
					
					// A fresh, client-less model replaces the old one so the remote table shows
					// nothing; reconnect gives that new model its client. Clearing remoteDirText
					// makes a later refresh reconnect with an empty path, which lists the home
					// directory.
					sftpDirTableModel = new SFtpDirectoryTableModel_jscape();	
					remoteDirTable.setModel(sftpDirTableModel);	
					hostLabel.setText("");
					remoteDirText.setText("");									
				}
			};		
			
			worker.execute();
			
		}
	}
	
	protected void remoteParentDir() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
		}
		
	    SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
		
			boolean success;
			String parent = "";	
			String errorMessage;
			
			@Override
			public Void doInBackground() {				
				
				 try {
					 
					String remoteDir = remoteDirText.getText();	
					
					// A relative path gets a leading "/", so "home/user" is treated as
					// "/home/user" and its parent is "/home".
					if (!remoteDir.startsWith("/")) {
						remoteDir = "/" + remoteDir;					
					}
					
					File currentDir = new File(remoteDir);
					parent = currentDir.getParent();
					parent = parent.replace('\\', '/');
					parent = parent.replace("//", "/");
					
					if (parent == null) {
						output("ERROR:  Failed to change to parent directory");
					}
					else {
						success = true;
					}					
					
				} catch (Exception e) {
					success = false;
					errorMessage = "ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage();
				}
				return null;
			}

			// The listing reports its own success or failure; done() only starts it or logs the
			// error kept from doInBackground.
			@Override
			public void done() {
				
				if (success) {					
					output("please wait.. listing parent directory");
					try {
						listFtpDirInBackground(parent);
					} catch (Exception e) {
						output("ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage());
					}								
				}
				else {
					output(errorMessage);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * Lists the home path found at the last connect; if the session dropped, the reconnect started
	 * first lists the same path.
	 */
	protected void remoteHomeDir() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (sftp.get_IsConnected() == false) {
			reconnect(ftpHomeDirectory);
		}
		
	    output("please wait.. listing home directory");
	    listFtpDirInBackground(ftpHomeDirectory);
	}
	
	/**
	 * Lists a full remote path typed by the user. A bad path is reported by
	 * listFtpDirInBackground, since the catch here only sees errors from starting the worker.
	 */
	protected void remoteChangeDir() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		try {			
			JTextField tf = new JTextField(25);
			String dirPath = JOptionPane.showInputDialog(tf, "Change Directory:  Please enter full ftp directory path");
			if (dirPath == null) {
				return;
			}
			
			try {
				output("please wait.. getting directory listing for: " + dirPath);	
				listFtpDirInBackground(dirPath);
			} catch (Exception e) {
				output("ERROR:  could not change to : " + dirPath);
			}
			
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}								
	}
	
	/**
	 * Creates one remote directory under the current path, for example /home/u and "new" give
	 * /home/u/new, and refreshes the listing on success; failures show the client's lastErrorText.
	 */
	protected void remoteMakeDir() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		try {
			JTextField tf = new JTextField(25);
			final String parent = remoteDirText.getText();
			final String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName")); //$NON-NLS-1$
			if (dirName == null) {
				return;
			}
			
			final String child = parent + "/" + dirName;
			
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
			boolean success;	
				
				@Override
				public Void doInBackground() {	
					success = sftp.CreateDir(child);
					return null;
				}
				
				@Override
				public void done() {
				
					if (success) {					
						output("Directory created: " + child);			
						output("please wait.. refreshing directory listing");	
						listFtpDirInBackground(parent);						
					}
					else {
						output("ERROR: " + sftp.lastErrorText());					
					}
				}
			};
			
			worker.execute();

		}
		catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	
	/**
	 * Deletes the selected remote entries after a warning, then refreshes the remote listing once.
	 */
	protected void remoteDelete() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		// The confirmation comes before the selection is read, so with nothing selected the user
		// is asked first and then told to select a row.
		int del = JOptionPane.showConfirmDialog(null, "WARNING: " + " If you selected a directory, this will delete its content recursively." + Paths. line + "Please confirm to delete", "Please confirm to delete", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (del != JOptionPane.YES_OPTION) {
			return;
		}	
		
		try {
			final String dir = remoteDirText.getText();
			final int[] rows = remoteDirTable.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
			}
			
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$			
				return;
			}	
			
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				
				@Override
				public Void doInBackground() {
				
					// Rows are handled last to first. Each name is looked up again with
					// getSftpFile, which reads the whole current directory, so a name that no
					// longer exists returns null and is skipped without a message.
					for (int i=rows.length-1; i>=0; i--) {

						String name = sftpDirTableModel.getValueAt(rows[i], 1).toString();
						CkSFtpFile remoteFile = getSftpFile(name);
						
						if (remoteFile != null) {						

							// Directories go to RemoveDir and files to RemoveFile, using the name
							// exactly as the server listed it.
							if (remoteFile.get_IsDirectory()) {
								
								boolean success = sftp.RemoveDir(remoteFile.filename());
								
								Vector v = new Vector();

								if (!success) {
									v.add("ERROR: failed to delete directory: " + name + " .  Error message is: " + sftp.lastErrorText());
								}
								else {
									v.add("Deleted directory: " + name);
								}
								
								// Each result is published as a one-element Vector for process()
								// on the event thread.
								publish(v);
								
							} else {								
								
								boolean success = sftp.RemoveFile(remoteFile.filename());
								
								Vector v = new Vector();

								if (!success) {
									v.add("ERROR: failed to delete file: " + name + " .  Error message is: " + sftp.lastErrorText());
								}
								else {
									v.add("Deleted file: " + name);
								}
								
								publish(v);
							}
						}

					}
					return null;
				}
				
				@Override
				protected void process( List<Vector> chunks ) {
					Vector v = chunks.get(0);
					output(v.get(0).toString());
				}				
				
				// Runs once the loop is over and refreshes the directory that was current when the
				// delete started.
				@Override
				public void done() {
					
					output("please wait.. refreshing directory listing");
					listFtpDirInBackground(dir);
				}
			};		
				
			worker.execute();
	
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Renames the selected remote entry inside the current directory, for example /home/u/a.txt to
	 * /home/u/b.txt, and refreshes the listing only on success.
	 */
	protected void remoteRename() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		try {
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
				return;
			}
			
			final String dir = remoteDirText.getText();		
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName")); //$NON-NLS-1$
			
			if (name == null) {
				return;
			}
			
			String oldName = sftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(sel), 1).toString();
			final String oldPath = dir + "/" + oldName;
			final String newPath = dir + "/" + name;
			
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				
				boolean success;	
				String errorMessage;
				
				@Override
				public Void doInBackground() {
					success = sftp.RenameFileOrDir(oldPath, newPath);
					return null;
				}
				
				@Override
				public void done() {
					
					if (success) {
						output("Renamed: " + oldPath + " To: " + newPath);
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(dir);						
					}
					else {
						output("Failed to rename: " + sftp.lastErrorText());
					}
				}
			};				

			worker.execute();
		}
		catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	
	/**
	 * Downloads the selected remote entries into the current local directory.
	 */
	protected void remoteTransfer() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = remoteDirTable.getSelectedRows();
		for (int i=0; i<rows.length; i++) {
			rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
		}
		
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
			return;
		}	
		
		worker = new SwingWorker<Void,Vector>() {
			
				@Override
				public Void doInBackground() {
					
					for (int i=0; i<rows.length; i++) {

						String name = sftpDirTableModel.getValueAt(rows[i], 1).toString();
						String remoteSubPath = remoteDir + "/" + name;
						String localSubPath = localDir + File.separator + name;
						
						// A name is accepted only when localDir joined with it lands directly
						// inside localDir; names such as "../x", "a/b" or an absolute path are
						// logged as failures and skipped.
						if (!isDirectChild(localDir, name)) {
							output("ERROR:  failed to process: " + name);
							continue;
						}
						
						// The server listing is read again to learn whether the name is a file or
						// a directory.
						CkSFtpFile remoteFile = getSftpFile(name);
						
						if (remoteFile == null) {
							
							output("ERROR:  failed to process: " + name);
						}								
						else {							
							
							SFtpGetDirTree_jscape sfgdt;
							// A directory is copied recursively to localDir/name; a file is
							// fetched by walking remoteDir with a filter set to its name and no
							// subdirectories.
							if (remoteFile.get_IsDirectory()) {
								
								sfgdt = new SFtpGetDirTree_jscape(sftp, localSubPath, remoteSubPath);
								sfgdt.setIncludeSubdirs(true);								
							}

							else {							
								
								sfgdt = new SFtpGetDirTree_jscape(sftp, localDir, remoteDir);	
								sfgdt.setFileFilter(name);
								sfgdt.setIncludeSubdirs(false);								
							}		
							
							// Each item gets its own TaskStopper, kept in the field for
							// stopTransfer.
							taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
							
							sfgdt.setTaskStopper(taskStopper);							
							sfgdt.setTransferMode(FtpTask.AUTO_MODE);
							sfgdt.startFileWalker();
								
						}
					}			
					return null;
				}
			
			// After the loop or a cancel, the local listing is reloaded to show what arrived.
			@Override
			public void done() {
				
				output("Transfers done.. please wait.. refreshing directory listing");	
				listLocalDirInBackground(new File(localDir));	
			}
		};

		worker.execute();			
			
			
	}
	
	/**
	 * Reloads the current remote path, or reconnects to it first if the session dropped, in which
	 * case reconnect does the listing.
	 */
	protected void remoteRefresh() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		
		final String currentDir = remoteDirText.getText();
		
		if (sftp.get_IsConnected() == false) {
			reconnect(currentDir);
			return;
		}
		
		output("please wait.. refreshing directory listing");	
		listFtpDirInBackground(currentDir);
	}
	
	/**
	 * Uses the double-click logic: directories are entered, files are downloaded to a temp folder
	 * and opened.
	 */
	protected void remoteView() {
		
		remoteDirDblClk();
	}
	
	/**
	 * Shows the selected remote entry's permission bits in SetPermissionsDialog and applies a
	 * value the dialog returns.
	 */
	protected void remotePermissions() {
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDirText.getText());
			return;
		}				
		
		int sel = remoteDirTable.getSelectedRow();
		
		// JTable.getValueAt uses the view row, so the sorted order needs no conversion here.
		Object val = remoteDirTable.getValueAt(sel, 1);
		if (val == null) {
			return;
		}
		
		String fileName = val.toString();
		CkSFtpFile remoteFile = getSftpFile(fileName);
		
		if (remoteFile == null) {
			output("ERROR: Failed to get selected file/directory information");
			return;
		}
				
        int posixPermissions = 0;
        try {
            posixPermissions = remoteFile.get_Permissions();
        } catch (Exception e) {
            output("Failed to get file permissions");
        }
        // Permissions are shown as three octal digits, for example 420 decimal becomes "644". A
        // failed read leaves 0, which shows as "000".
        String octalPermissionsString = String.format("%03o", posixPermissions & 0777);
        SetPermissionsDialog spd = new SetPermissionsDialog();
        spd.setPermissionsInt(octalPermissionsString, remoteFile.get_IsDirectory());
        spd.setVisible(true);

        // An empty string from the dialog leaves the permissions unchanged; otherwise the value is
        // applied, the listing is reloaded, and any error is logged.
        String numericalValue = spd.getNumericValueString();
        if (numericalValue.length() > 0) {
            try {
                sftp.SetPermissions(remoteFile.filename(), false, Integer.parseInt(numericalValue));
                listFtpDirInBackground(remoteDirText.getText());                
            } catch (Exception e) {
                output(e.getMessage());
            }
        }	
	}
	
	/**
	 * Tells whether name, resolved against dir, lands directly inside dir. Both paths are made
	 * absolute and normalized first, then the target's parent must equal the base. With dir
	 * /tmp/dl, "a.txt" gives true; "sub/a.txt", "..", "../etc", "/etc/passwd" and "" give false,
	 * the empty name because it resolves to /tmp/dl itself, whose parent is /tmp. A path string
	 * the file system rejects throws a RuntimeException and also gives false.
	 */
	private static boolean isDirectChild(String dir, String name) {
		try {
			java.nio.file.Path base = new File(dir).getAbsoluteFile().toPath().normalize();
			java.nio.file.Path target = base.resolve(name).normalize();
			return target.getParent() != null && target.getParent().equals(base);
		} catch (RuntimeException e) {
			return false;
		}
	}
	
	/**
	 * Downloads one remote file from the current remote path into localDir and opens it with the
	 * desktop's default application.
	 */
	private void downloadAndViewRemoteFile(final String fileName, final String localDir) {	
		
		output(MessagesGui.getString("FtpPanel.downWaitMsg")); //$NON-NLS-1$
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
			
			boolean success;
			
			@Override
			public Void doInBackground() {

				// The remote path is read from remoteDirText on the worker thread, so it is the
				// path current when the worker runs.
				String remoteFile = remoteDirText.getText() + "/" + fileName;
				String localFile = localDir + File.separator + fileName;
				
				// The same direct-child check as remoteTransfer keeps the download inside
				// localDir.
				if (!isDirectChild(localDir, fileName)) {
					success = false;
					output("ERROR: Failed to download file to view: " + fileName);
					return null;
				}
				
				success = sftp.DownloadFileByName(remoteFile, localFile);
				// The download result decides whether the error below is reported and whether
				// done() tries to open the file.
				
				if (!success) {							
					output("ERROR: Failed to download file to view.  Error message is: " + sftp.lastErrorText());
				}
				return null;
			}
			
			@Override
			public void done() {
				
				if (success) {					
					Desktop desktop = Desktop.getDesktop();
					
					try {
						// If no application opens the file, the folder holding it is opened; a
						// failure there is ignored.
						desktop.open(new File(localDir, fileName));
					} catch (Exception e) {
						try {
							desktop.open(new File(localDir));
						} catch (IOException e1) { }
					}								
				}
			}
		};
		worker.execute();					
	}

	/**
	 * Enters a selected remote directory, or downloads and opens a selected file.
	 */
	protected void remoteDirDblClk() {
		
		String remoteDir = remoteDirText.getText();		
		if (!remoteDir.startsWith("/")) {
			remoteDir = "/" + remoteDir;					
		}				
		remoteDir = remoteDir.replace('\\', '/');
		remoteDir = remoteDir.replace("//", "/");
		
		if (sftp == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (sftp.get_IsConnected() == false) {
			reconnect(remoteDir);
			return;
		}
		
		try {
			
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(this, "Please select a row");
				return;
			}
			
			Object val = remoteDirTable.getValueAt(sel, 1);
			if (val == null) {
				return;
			}
			
			String fileName = val.toString();
			CkSFtpFile remoteFile = getSftpFile(fileName);
			
			if (remoteFile == null) {
				output("ERROR: Failed to get selected file/directory information");
				return;
			}
			
			if (remoteFile.get_IsDirectory()) {
				output("please wait.. getting directory listing");			
				// The entry's name is appended to the normalized path, so /home/u and docs give
				// /home/u/docs.
				listFtpDirInBackground(remoteDir + "/" + remoteFile.filename());
			} 				
			else {				
				// Files are viewed from a temp folder under user.home, created with a single mkdir
				// if it is missing.
				String localDir = System.getProperty("user.home") + File.separator + "temp";	
				File temp = new File(localDir);
				if (!temp.exists()) {
					temp.mkdir();
				}
					
				downloadAndViewRemoteFile(fileName, localDir);							
			}			
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Asks the remote model to read ftpDir off the event thread. A failed read leaves
	 * remoteDirText unchanged, so later actions keep building on the previous path.
	 */
	private void listFtpDirInBackground(final String ftpDir) {
		
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
			
			boolean success;
			
			@Override
			public Void doInBackground() {

				success = sftpDirTableModel.setDirectory(ftpDir);
				return null;
			}

			@Override
			public void done() {

				if (success) {
					
					try {							
						remoteDirText.setText(ftpDir);
						output("Changed Ftp directory to: " + ftpDir);
					} catch (Exception e) {
						output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
					}	
				}
				else {
					output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
				}
			}
		};
		worker.execute();	
	}
	
	
	/**
	 * Finds the listing entry for one name in the current remote directory. It opens the
	 * directory, adding a leading "/" if missing, reads the full listing, then compares names
	 * exactly and returns the first match, or null when nothing matches or an exception is logged.
	 * Each call reads the whole directory again.
	 */
	public CkSFtpFile getSftpFile(final String filename) {
		
		try {
		
			String remoteDir = remoteDirText.getText();		
			if (!remoteDir.startsWith("/")) {
				remoteDir = "/" + remoteDir;					
			}
	
			// The handle is closed right after ReadDir, before the entries are searched.
			String handle = sftp.openDir(remoteDir);
			CkSFtpDir dirList = sftp.ReadDir(handle);
			sftp.CloseHandle(handle);

			int count = dirList.get_NumFilesAndDirs();

			for (int i =0; i<count; i++) {
				CkSFtpFile file = dirList.GetFileObject(i);
				if (file.filename().equals(filename))
					return file;
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getMessage();
			output("ERROR:  Failed to get remote file properties. Error message is: " + error);
		}
		return null;
	}
		
	/**
	 * Opens a new session with the stored profile, replacing sftp, then lists remotepath, or the
	 * home directory when remotepath is empty.
	 */
	private void reconnect(final String remotepath) {
		
		output("Please wait.  Reconnecting..");
		
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
			
			SSH2Connect_jscape connector;
			
			@Override
			public Void doInBackground() {
				
				connector = new SSH2Connect_jscape();
				sftp = connector.connect(profile, null, null, true);
				return null;
			}
				
			@Override
			public void done() {				

				// On failure sftp is left null, so the next remote action shows the "please
				// connect" prompt.
				if (sftp == null) {
					output("Failed to Connect.  " + connector.getMessages().toString());
					return;
				}
					
				output(connector.getMessages().toString());
				hostLabel.setText(connector.getHost());
				// The current table model, which may be the fresh one made by closeConnection,
				// gets the new client.
				sftpDirTableModel.setSftp(sftp);
				ftpHomeDirectory = sftp.realPath(".", "");
				output("please wait.. listing remote directory");
				
				if (remotepath.length() == 0)
					listFtpDirInBackground(ftpHomeDirectory);
				else
					listFtpDirInBackground(remotepath);
			}	
		};
		
		worker.execute();			
	}
	
	/**
	 * The last message written, used to drop an immediate repeat.
	 */
	private String previousMessage = "";
	/**
	 * Appends a message to the log tab and to Log.out. A message equal to the one just written, or
	 * an empty one, is skipped, and a line ending is added only when missing.
	 */
	private void output(String message) {
		
		try {
			
			if (message.equals(previousMessage))
				return;
			
			if (message.length() == 0)
				return;
			
			previousMessage = message;
			
			if (message.endsWith(Paths.line))
				loggingTextArea.append(message);
			else
				loggingTextArea.append(message + Paths.line);
					
			Log.log(Log.out, message);
			
			String text = loggingTextArea.getText();	
			// keep the log area from growing without bound
			if (text.length() > 200000) {
				text = text.substring(100000);
				loggingTextArea.setText(text);
			}
			
			// Moving the caret to the last character scrolls the log to the newest line.
			loggingTextArea.setCaretPosition(text.length() - 1);	
			
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	private void updateDebugArea() {		
		
	   // Runs every 5 seconds from the java.util.Timer thread, so the Swing work is handed to the
	   // event thread. Each tick shows what the debug file holds; a missing file shows nothing.
	   SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			
			String content = "";
			try {
				// The whole file is read on each tick with the platform default charset; a read
				// error leaves the tab empty.
				if (Log.chilkatSftpDebugLog.exists())
					content = new String(Files.readAllBytes(java.nio.file.Paths.get(Log.chilkatSftpDebugLog.getAbsolutePath())));
			} catch (IOException e) {
				e.printStackTrace();
			}
			debugTextArea.setText(content);
			
			String text = debugTextArea.getText();	
			// The same 200000/100000 trim as the log area.
			if (text.length() > 200000) {
				text = text.substring(100000);
				debugTextArea.setText(text);
			}
			
			// The caret goes to the end so the newest debug lines are in view.
			debugTextArea.setCaretPosition(text.length());	
		}
	});
	}
	
	public String getProfile() {
		return profile;
	}

	/**
	 * connect() overwrites this value from the combo box.
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}
	
	/**
	 * The stopper of the most recently started transfer item, or null before any transfer.
	 */
	public TaskStopper getTaskStopper() {
		return taskStopper;
	}
}
