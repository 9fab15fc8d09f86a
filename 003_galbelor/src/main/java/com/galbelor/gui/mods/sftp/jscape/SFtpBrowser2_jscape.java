/*
 * Presents a two-pane SFTP file manager window. The left table lists a local folder and the right
 * table lists a server folder through a JScape FileTransfer opened from a saved profile, while two
 * bottom tabs show the activity log and everything written to System.out and System.err. Toolbar
 * buttons, popup menus and double-clicks call small action methods, which check the connection and
 * then hand slow work such as listing, transfers, deletes and renames to SwingWorkers whose done
 * methods refresh a listing on the event thread. The two path text fields are set only after a
 * listing succeeds, and most actions build their paths from them, so they are the shared record of
 * where each pane is. Connect must succeed before remote actions run; when the connection has
 * dropped, those actions start a reconnect instead.
 */
package com.galbelor.gui.mods.sftp.jscape;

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
import com.galbelor.gui.mods.ftp.jscape.SetPermissionsDialog;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferChangeDirEvent;
import com.jscape.filetransfer.FileTransferCommandEvent;
import com.jscape.filetransfer.FileTransferConnectedEvent;
import com.jscape.filetransfer.FileTransferCreateDirEvent;
import com.jscape.filetransfer.FileTransferDeleteDirEvent;
import com.jscape.filetransfer.FileTransferDeleteFileEvent;
import com.jscape.filetransfer.FileTransferDisconnectedEvent;
import com.jscape.filetransfer.FileTransferDownloadEvent;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferListener;
import com.jscape.filetransfer.FileTransferProgressEvent;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.filetransfer.FileTransferRenameFileEvent;
import com.jscape.filetransfer.FileTransferResponseEvent;
import com.jscape.filetransfer.FileTransferSslHandshakeEvent;
import com.jscape.filetransfer.FileTransferUploadEvent;
import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;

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
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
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
 * SFTP file browser using the JScape library.
 */ 
public class SFtpBrowser2_jscape extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTable localDirTable;
	private JTable remoteDirTable;
	/**
	 * Receives every output() message and, through OutputUpdater, the JScape transfer events.
	 */
	private JTextArea loggingTextArea = new JTextArea();
	/**
	 * Receives all text written to System.out and System.err once redirectSystemStreams has run.
	 */
	private JTextArea debugTextArea = new JTextArea();
	/**
	 * The stream installed as both System.out and System.err, kept here so it stays referenced by
	 * the frame.
	 */
	private PrintStream printStream;
	private JTextField localDirText;
	private JTextField remoteDirText;
	private JLabel hostLabel;
	private JComboBox profileBox;
	private LocalDirectoryTableModel localDirTableModel;
	private SFtpDirectoryTableModel_jscape sftpDirTableModel;
	/**
	 * Null until the first connect finishes, and null again whenever a connect or reconnect fails;
	 * the "Please select profile" checks in the remote actions rely on this. A reconnect replaces
	 * it with a new object rather than reusing it.
	 */
	private FileTransfer fileTransfer;
	/**
	 * Empty until connect reads the combo box; remote actions treat an empty name the same as
	 * having no connection.
	 */
	private String profile = "";
	/**
	 * The server's current directory read right after connecting; it is the default remote folder
	 * and the target of the home button.
	 */
	String ftpHomeDirectory = "";
	/**
	 * Holds only the latest upload or download worker, which Stop Transfer cancels; the listing,
	 * connect and delete workers are locals and cannot be reached through this field.
	 */
	private SwingWorker<Void,Vector> worker;
	/**
	 * Replaced for each selected item inside a transfer worker, so it refers to the walker running
	 * now, or the last one started.
	 */
	private TaskStopper taskStopper;

	public static void main(String[] args) 
	{
		// Builds and shows the window on the event dispatch thread; passing true makes the
		// constructor open the profiles window as well.
		EventQueue.invokeLater(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					SFtpBrowser2_jscape frame = new SFtpBrowser2_jscape(true);
					frame.setVisible(true);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
	}

	public SFtpBrowser2_jscape(Boolean launchProfilesWindow) 
	{
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes 75% of screen width and 70% of screen height, e.g. 1920x1080 gives
		// 1440x756, and is then centered.
		int frameWidth = (scrnSize.width * 15)/20;
		int frameHeight = (scrnSize.height * 7)/10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		setIconImage(MainToolbar.getApplicationImage());
		setTitle("SFTP Browser (JScape Library)");
		GuiUtils.centerMe(this);		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		JToolBar toolBar = new JToolBar();		
		
		JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
		profilesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Names are reloaded only if the profiles window is no longer showing when its
				// constructor returns, so profiles edited there appear in the box.
				SFtpProfiles2_jscape ftpj = new SFtpProfiles2_jscape();
				if (!ftpj.isShowing()) loadProfileNames();
			}
		});
		profilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		profilesButton.setBorderPainted(false);
		profilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(profilesButton);
		
		JButton refreshProfilesButton = new JButton("Refresh Profiles", Images.REFRESH24);
		refreshProfilesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				loadProfileNames();
			}
		});
		refreshProfilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		refreshProfilesButton.setBorderPainted(false);
		refreshProfilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(refreshProfilesButton);

		profileBox = new JComboBox();
		profileBox.setMaximumSize(new Dimension(200, 48));
		profileBox.setEditable(true);
		// Every selection change saves the chosen name as last_profile, so the next window
		// preselects it. The count guard skips events while the box is empty. Adding the first
		// item in loadProfileNames also selects it and fires this listener, which rewrites the
		// file.
		profileBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				if (profileBox.getItemCount() == 0) return;
				String profile = profileBox.getSelectedItem().toString();
				Properties props  = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
				props.put("last_profile",profile);
				UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data");
			}
		});
		toolBar.add(profileBox);
		loadProfileNames();
		toolBar.addSeparator();
		
		JButton connectButton = new JButton("Connect", Images.CONNECT24);
		connectButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				connect();
			}
		});
		connectButton.setHorizontalTextPosition(SwingConstants.CENTER);
		connectButton.setBorderPainted(false);
		connectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(connectButton);
		
		JButton closeButton = new JButton("Close Connection", Images.EXIT24);
		closeButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				closeConnection();
			}
		});
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setBorderPainted(false);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(closeButton);
		
		JButton stopTransferButton = new JButton("Stop Transfer", Images.ENGINE_STOPPED24);
		stopTransferButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopTransfer();
			}
		});
		stopTransferButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopTransferButton.setBorderPainted(false);
		stopTransferButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(stopTransferButton);
		
		toolBar.addSeparator();
		
		JButton taskButton = new JButton("Task", Images.TOOLS24);
		taskButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newTask();
			}
		});
		taskButton.setHorizontalTextPosition(SwingConstants.CENTER);
		taskButton.setBorderPainted(false);
		taskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(taskButton);
		
		JButton newBrowserButton = new JButton("Browser", Images.NEW24);
		newBrowserButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newBrowser();
			}
		});
		newBrowserButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newBrowserButton.setBorderPainted(false);
		newBrowserButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(newBrowserButton);
		
		toolBar.addSeparator();
		
		JButton widthButton = new JButton("Width", Images.COL_WIDTH24);
		widthButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				columnWidths();
			}
		});
		widthButton.setHorizontalTextPosition(SwingConstants.CENTER);
		widthButton.setBorderPainted(false);
		widthButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(widthButton);
		
		JButton helpButton = new JButton("Help", Images.HELP24);
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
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
		// When the frame grows, the directory panes get 70% of the extra height and the log tabs
		// the rest.
		mainSplitPane.setResizeWeight(0.7);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(mainSplitPane, BorderLayout.CENTER);
		
		JSplitPane directorySplitPane = new JSplitPane();
		directorySplitPane.setResizeWeight(0.5);
		mainSplitPane.setTopComponent(directorySplitPane);
		
		JPanel localDirPanel = new JPanel();
		directorySplitPane.setLeftComponent(localDirPanel);
		localDirPanel.setLayout(new BorderLayout(0, 0));
		
		localDirText = new JTextField(15);
		localDirText.setEditable(false);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		// The local pane starts at the user's home folder; a successful connect switches it to the
		// profile's local directory.
		localDirText.setText(System.getProperty("user.home"));
		localDirPanel.add(localDirText, BorderLayout.NORTH);
		JToolBar localToolBar = new JToolBar();
		localToolBar.setMinimumSize(new Dimension(0, 0));
		final JPopupMenu localPopupMenu = new JPopupMenu();
		localToolBar.setOrientation(SwingConstants.VERTICAL);
		localDirPanel.add(localToolBar, BorderLayout.EAST);
		
		JButton localParentDirButton = new JButton(Images.MOVEUP24);
		localParentDirButton.setToolTipText("Go UP to Parent Directory");
		localParentDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localParentDir();
			}
		});
		localToolBar.add(localParentDirButton);
		
		JButton localHomeDirButton = new JButton(Images.HOUSE24);
		localHomeDirButton.setToolTipText("Home Directory");
		localHomeDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localHomeDir();
			}
		});
		localToolBar.add(localHomeDirButton);
		
		JButton localChangeDirButton = new JButton(Images.DIR24);
		localChangeDirButton.setToolTipText("Change Directory");
		localChangeDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localChangeDir();
			}
		});
		localToolBar.add(localChangeDirButton);
		
		JButton localMakeDirButton = new JButton(Images.NEWDIR24);
		localMakeDirButton.setToolTipText("Make Directory");
		localMakeDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localMakeDir();
			}
		});
		localToolBar.add(localMakeDirButton);
		
		JButton localTransferButton = new JButton(Images.FORWARD24);
		localTransferButton.setToolTipText("Upload Files or Folders");
		localTransferButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localTransfer();
			}
		});
		localToolBar.addSeparator(new Dimension(24,24));
		localToolBar.add(localTransferButton);
		localToolBar.addSeparator(new Dimension(24,24));
		
		JMenuItem localTransferMenuItem = new JMenuItem("Upload", Images.FORWARD24);
		localTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				localTransfer();
			}
		});
		localPopupMenu.add(localTransferMenuItem);
		
		JButton localDeleteButton = new JButton(Images.CUT24);
		localDeleteButton.setToolTipText("Delete");
		localDeleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localDelete();
			}
		});
		localToolBar.add(localDeleteButton);

		JMenuItem localDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		localDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				localDelete();
			}
		});
		localPopupMenu.add(localDeleteMenuItem);

		JButton localRenameButton = new JButton(Images.EDIT24);
		localRenameButton.setToolTipText("Rename");
		localRenameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localRename();
			}
		});
		localToolBar.add(localRenameButton);

		JMenuItem localRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		localRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				localRename();
			}
		});
		localPopupMenu.add(localRenameMenuItem);

		JButton localRefreshButton = new JButton(Images.REFRESH24);
		localRefreshButton.setToolTipText("Refresh");
		localRefreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localRefresh();
			}
		});
		localToolBar.add(localRefreshButton);

		JButton localViewButton = new JButton(Images.VIEW24);
		localViewButton.setToolTipText("View");
		localViewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				localView();
			}
		});
		localToolBar.add(localViewButton);
		
		JMenuItem localViewMenuItem = new JMenuItem("View", Images.VIEW24);
		localViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				localView();
			}
		});
		localPopupMenu.add(localViewMenuItem);
		
		JScrollPane localDirScrollPane = new JScrollPane();
		localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);
		
		localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));
		localDirTable = new JTable(localDirTableModel);
		localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		localDirTable.getTableHeader().setReorderingAllowed(false);
		localDirTable.setAutoCreateRowSorter(true);
		// tableDateCellRenderer is an instance field initializer. Java runs it before the
		// constructor body even though it is declared further down, so it is already set here.
		localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
		localDirTable.setComponentPopupMenu(localPopupMenu);
		// Restores widths saved by the Width button under the key localDirTable.
		ColumnWidths.setColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
		localDirScrollPane.setViewportView(localDirTable);
		
		JPanel remoteDirPanel = new JPanel();
		directorySplitPane.setRightComponent(remoteDirPanel);
		remoteDirPanel.setLayout(new BorderLayout(0, 0));
		
		remoteDirText = new JTextField(15);
		remoteDirText.setEditable(false);
		remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));

		hostLabel = new JLabel("",SwingConstants.RIGHT);

		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remoteDirText,BorderLayout.CENTER);
		remHostPanel.add(hostLabel,BorderLayout.EAST);
		remoteDirPanel.add(remHostPanel, BorderLayout.NORTH);

		JToolBar remoteToolBar = new JToolBar();
		remoteToolBar.setMinimumSize(new Dimension(0, 0));
		final JPopupMenu remotePopupMenu = new JPopupMenu();
		remoteToolBar.setOrientation(SwingConstants.VERTICAL);
		remoteDirPanel.add(remoteToolBar, BorderLayout.WEST);
		
		JButton remoteParentDirButton = new JButton(Images.MOVEUP24);
		remoteParentDirButton.setToolTipText("Go UP to Parent Directory");
		remoteParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				remoteParentDir();
			}
		});
		remoteToolBar.add(remoteParentDirButton);
		
		JButton remoteHomeDirButton = new JButton(Images.HOUSE24);
		remoteHomeDirButton.setToolTipText("Home Directory");
		remoteHomeDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteHomeDir();
			}
		});
		remoteToolBar.add(remoteHomeDirButton);
		
		JButton remoteChangeDirButton = new JButton(Images.DIR24);
		remoteChangeDirButton.setToolTipText("Change Directory");
		remoteChangeDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteChangeDir();
			}
		});
		remoteToolBar.add(remoteChangeDirButton);

		JButton remoteMakeDirButton = new JButton(Images.NEWDIR24);
		remoteMakeDirButton.setToolTipText("Make Directory");
		remoteMakeDirButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteMakeDir();
			}
		});
		remoteToolBar.add(remoteMakeDirButton);
		
		JButton remoteTransferButton = new JButton(Images.BACK24);
		remoteTransferButton.setToolTipText("Get Files or Folders");
		remoteTransferButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteTransfer();
			}
		});
		remoteToolBar.addSeparator(new Dimension(24,24));
		remoteToolBar.add(remoteTransferButton);
		remoteToolBar.addSeparator(new Dimension(24,24));

		JMenuItem remoteTransferMenuItem = new JMenuItem("Download", Images.BACK24);
		remoteTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				remoteTransfer();
			}
		});
		remotePopupMenu.add(remoteTransferMenuItem);

		JButton remoteDeleteButton = new JButton(Images.CUT24);
		remoteDeleteButton.setToolTipText("Delete");
		remoteDeleteButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteDelete();
			}
		});
		remoteToolBar.add(remoteDeleteButton);

		JMenuItem remoteDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		remoteDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				remoteDelete();
			}
		});
		remotePopupMenu.add(remoteDeleteMenuItem);

		JButton remoteRenameButton = new JButton(Images.EDIT24);
		remoteRenameButton.setToolTipText("Rename");
		remoteRenameButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteRename();
			}
		});
		remoteToolBar.add(remoteRenameButton);

		JMenuItem remoteRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		remoteRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				remoteRename();
			}
		});
		remotePopupMenu.add(remoteRenameMenuItem);
		
		JButton remoteRefreshButton = new JButton(Images.REFRESH24);
		remoteRefreshButton.setToolTipText("Refresh");
		remoteRefreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteRefresh();
			}
		});
		remoteToolBar.add(remoteRefreshButton);
		
		JButton remoteViewButton = new JButton(Images.VIEW24);
		remoteViewButton.setToolTipText("View");
		remoteViewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				remoteView();
			}
		});
		remoteToolBar.add(remoteViewButton);
		
		JMenuItem remoteViewMenuItem = new JMenuItem("View", Images.VIEW24);
		remoteViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				remoteView();
			}
		});
		remotePopupMenu.add(remoteViewMenuItem);
		
		JMenuItem remotePermissionsMenuItem = new JMenuItem("View/Set Permissions", Images.ENCRYPT_PROFILE24);
		remotePermissionsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				remotePermissions();
			}
		});
		remotePopupMenu.add(remotePermissionsMenuItem);
		
		JScrollPane remoteDirScrollPane = new JScrollPane();
		remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);
		
		// The remote model starts without a connection. connect later gives it one through
		// setFileTransfer and applies the date renderer and saved widths at the same time.
		sftpDirTableModel = new SFtpDirectoryTableModel_jscape();
		remoteDirTable = new JTable(sftpDirTableModel);
		remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remoteDirTable.getTableHeader().setReorderingAllowed(false);
		remoteDirTable.setAutoCreateRowSorter(true);
		remoteDirTable.setComponentPopupMenu(remotePopupMenu);
		remoteDirScrollPane.setViewportView(remoteDirTable);

		JTabbedPane bottomTabPane = new JTabbedPane();
		mainSplitPane.setBottomComponent(bottomTabPane);

		loggingTextArea.setRows(8);
		loggingTextArea.addMouseListener(new CopyPasteClipboard(loggingTextArea));

		debugTextArea.setRows(8);
		debugTextArea.addMouseListener(new CopyPasteClipboard(debugTextArea));
		// From here on, System.out and System.err for the whole JVM go to the debug tab, including
		// output from library code running in this process.
		redirectSystemStreams();
		
		JScrollPane loggingScrollpane = new JScrollPane();
		loggingScrollpane.setViewportView(loggingTextArea);

		JScrollPane debugScrollpane = new JScrollPane();
		debugScrollpane.setViewportView(debugTextArea);

		bottomTabPane.add("Log",loggingScrollpane);
		bottomTabPane.add("debug",debugScrollpane);

		localDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2)localDirDblClk();
			}
			// A right-click first selects the row under the pointer, so the popup actions, which
			// read the table selection, act on the clicked row and not on an earlier selection.
			public void mousePressed(MouseEvent e) 
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					Point p = e.getPoint();
					int rowNumber = localDirTable.rowAtPoint(p);
					ListSelectionModel model = localDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}
		});

		remoteDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2) remoteDirDblClk();
			}
			// Same right-click selection as the local table, so Download, Delete, Rename, View and
			// Permissions apply to the clicked entry.
			public void mousePressed(MouseEvent e) 
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					Point p = e.getPoint();
					int rowNumber = remoteDirTable.rowAtPoint(p);
					ListSelectionModel model = remoteDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}
		});
		
		// Opens the profiles window at startup when asked, and refreshes the names once it is no
		// longer showing.
		if (launchProfilesWindow) 
		{
			SFtpProfiles2_jscape ftpj = new SFtpProfiles2_jscape();
			if (!ftpj.isShowing()) loadProfileNames();
		}
	}			

	/**
	 * Get Content Pane.
	 */
	@Override
    public JPanel getContentPane() 
	{
		return contentPane;
	}
	/**
	 * Format date in the Files table.
	 */
	TableCellRenderer tableDateCellRenderer = new DefaultTableCellRenderer() 
	{
		private static final long serialVersionUID = 1L;
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) 
		{
			// Date values become medium date-time text in the default locale before the normal
			// label rendering; any other value is drawn unchanged.
			if (value instanceof Date) 
			{
				value = f.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};
	/**
	 * Load SFTP Profile names from properties file into the combo box.
	 */
	void loadProfileNames()
	{
		try 
		{
			// Only keys starting with profile_ supply names, and the property value rather than
			// the key is shown. Properties enumeration has no fixed order, so the list order can
			// vary between loads.
			profileBox.removeAllItems();
			Properties props  = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) 
			{
				String key = (String)enumer.nextElement();
				if (key.startsWith("profile_")) profileBox.addItem(props.getProperty(key));	
			}
			// last_profile is read from the snapshot loaded above. That snapshot was taken before
			// the listener fired by the first addItem overwrote the value in the file, so the
			// previously used profile is restored.
			String profile = props.getProperty("last_profile", "");
			if (profile.length() > 0) profileBox.setSelectedItem(profile);
		} catch(Exception e)
		{
			Log.debug(e);
		}
	}
		
	protected void connect()
	{
		try 
		{
			// All checks run on the event thread before any network work: an empty profile, an
			// open connection or a local directory that does not exist each stop the method with a
			// dialog.
			profile = profileBox.getSelectedItem().toString();
			if (profile == null || profile.length() == 0)
			{
				JOptionPane.showMessageDialog(this,"Please create profile");
				return;
			}			
			if (fileTransfer != null && fileTransfer.isConnected())
			{
				JOptionPane.showMessageDialog(this,"Please close current connection, before connecting again.");
				return;
			}
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
			String locDir = props.getProperty(profile + "_locDir", ""); 
			// A blank _locDir entry falls back to the home folder; the resulting path must name an
			// existing directory.
			if (locDir.trim().equals("")) locDir = System.getProperty("user.home");
			final String locDirFin = locDir; 
			if (!new File(locDir).isDirectory())
			{
				JOptionPane.showMessageDialog(this,"Invalid local directory entered in profile: " + locDir);
				return;				
			}
			output("Please wait.  Connecting..");
			// A local worker that shadows the field, so Stop Transfer does not reach a connect in
			// progress. doInBackground runs the SSH connect off the event thread, and its result
			// goes straight into fileTransfer, where null signals failure.
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
			{
				SSH2Connect_jscape connector;
				@Override
				public Void doInBackground()
				{
					connector = new SSH2Connect_jscape();					
					fileTransfer = connector.connect(profile, 
							null, null, new OutputUpdater(loggingTextArea), true);
					return null;
				}
				
				@Override
				public void done()
				{
					// done runs on the event thread, so the labels, tables and later listings
					// below are updated safely from here.
					if (fileTransfer == null)
					{
						output("Failed to Connect or Authenticate. Please check debug tab for details.");
						return;
					}
					hostLabel.setText(connector.getHost());					
					try 
					{
						// The home directory is the server's current directory right after login;
						// if reading it fails, setup stops and neither pane is listed.
						ftpHomeDirectory = fileTransfer.getDir();
					} catch (FileTransferException e) 
					{
						output("Failed to get users FTP home folder.  Error message is: " + e.getMessage());
						return;
					}					
					output("Connected:  Users FTP home folder = " + ftpHomeDirectory);
					output("please wait.. listing local directory");
					listLocalDirInBackground(new File(locDirFin));
					// A profile's _remDir entry takes priority; an empty value starts in the home
					// directory. props is the snapshot loaded before the worker started.
					String remDir = props.getProperty(profile + "_remDir", "");							
					if (remDir.length() == 0) remDir = ftpHomeDirectory;	
					sftpDirTableModel.setFileTransfer(fileTransfer);
					// The renderer and widths are reapplied on every connect because
					// closeConnection installs a fresh model, and JTable.setModel rebuilds the
					// columns, dropping the earlier renderer and widths.
					remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
					ColumnWidths.setColumnWidths("remoteDirTable",remoteDirTable, sftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);							
					output("please wait.. listing remote directory");
					listFtpDirInBackground(remDir);
				}
			};
			worker.execute();
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.log(Log.out,e.getMessage());
			Log.debug(e);
		}				
	}
	protected void closeConnection()
	{
		try 
		{
			// Nothing happens before a first connect. The new empty model stops the table from
			// showing or using the closed connection. fileTransfer itself stays set, so later
			// remote actions find it disconnected and reconnect.
			if (fileTransfer == null) return;
			if (fileTransfer.isConnected()) fileTransfer.disconnect();
			sftpDirTableModel = new SFtpDirectoryTableModel_jscape();
			remoteDirTable.setModel(sftpDirTableModel);
			hostLabel.setText("");
			remoteDirText.setText("");
		} catch (FileTransferException e) 
		{
			output(e.getMessage());
		}		
	}
	protected void newTask()
	{
		// Opens a task editor owned by this frame and copies both current folders into it.
		SFtp_jscape fj = new SFtp_jscape(this,"");
		fj.getRemoteDirText().setText(remoteDirText.getText());
		fj.getLocalDirText().setText(localDirText.getText());
	}
	protected void newBrowser()
	{
		// Starts another JVM running this class from the main folder. As a separate process it has
		// its own stream redirection, and its EXIT_ON_CLOSE does not end this window. start
		// returns without waiting for the new process.
		String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.sftp.jscape.SFtpBrowser2_jscape", "");
		File workingDir = new File(Paths.MAIN_FOLDER);
		String[] commandArray = EngineLauncher.getArgumentArray(command);
		ProcessBuilder pb = new ProcessBuilder();
		pb.directory(workingDir);
		pb.command(commandArray);
		try
		{
			pb.start();
		} catch (IOException e) 
		{
			Log.debug(e);
			JOptionPane.showMessageDialog(this,"ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
		}						
	}
	protected void columnWidths()
	{
		// Stores the current widths of both tables under the keys the constructor and connect read
		// back.
		ColumnWidths.saveColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH,"",false);
		ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, sftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH,"",false);
		JOptionPane.showMessageDialog(this,"Column Widths Saved");
	}
	protected void help()
	{
		new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
	}
	protected void stopTransfer()
	{
		try 
		{
			// Only upload and download workers are stored in the field. stopTask signals the
			// walker through its stopper, and cancel(true) also interrupts the worker thread.
			if (worker != null) 
			{
				taskStopper.stopTask();
				worker.cancel(true);
				output("Stopping pending file transfers");
			}
		} catch (Exception e) 
		{
			output("Failed to stop transfer.  Error message is: " + e.getMessage());
		}		
	}
	protected void localParentDir()
	{
		File currentDir = localDirTableModel.getDirectory();
		File parentDir = currentDir.getParentFile();
		// At a filesystem root getParentFile returns null, and the call does nothing.
		if (parentDir == null) return;
		output("please wait.. changing directory");
		listLocalDirInBackground(parentDir);
	}
	protected void localHomeDir()
	{
		String home = System.getProperty("user.home"); 
		output("please wait.. changing directory");
		listLocalDirInBackground(new File(home));		
	}
	protected void localChangeDir()
	{
		try 
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				File dir = chooser.getSelectedFile();				
				output("please wait.. changing directory");
				listLocalDirInBackground(dir);
			}
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	protected void localMakeDir()
	{
		try 
		{
			JTextField tf = new JTextField(25);
			String parent = localDirText.getText();
			String dirName = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null) return;			
			// The name is joined with the platform separator, e.g. /home/u and reports gives
			// /home/u/reports. mkdir creates one level only and returns false if the folder exists
			// or the parent is missing; both cases show the permission message.
			String child = parent + File.separator + dirName;
			File f = new File(child);
			if (f.mkdir()) 
			{
				output("please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(parent));
			} else
			{
				output(MessagesGui.getString("FtpPanel.chkPerMsg"));
			}
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	protected void localDelete()
	{
		try 
		{
			String dir = localDirText.getText();
			int[] rows = localDirTable.getSelectedRows();
			if (rows.length == 0)
			{
				JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			int del = JOptionPane.showConfirmDialog(null,
					MessagesGui.getString("EmailNotify.confirmDelete"),
					MessagesGui.getString("EmailNotify.confirmDelete"),
					JOptionPane.YES_NO_OPTION);
			if (del != JOptionPane.YES_OPTION) return;
			// Each selected view row is converted to a model index, so sorting does not change
			// which entry is taken. File.delete removes a directory only when it is empty. A
			// failed file delete is reported and the loop goes on, but a failed directory delete
			// ends the method without refreshing.
			for (int i=rows.length-1; i>=0; i--) 
			{
				String file = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();
				String filePath = dir + File.separator + file;
				File f = new File(filePath);
				if (f.isFile())
				{
					if (!f.delete()) 
					{
						output(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
					}	
				} else
				{
					if (!f.delete()) 
					{
						output("ERROR: Failed to delete directory.");
						return;
					}
				}
			}
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	protected void localRename()
	{
		try 
		{
			int sel = localDirTable.getSelectedRow();
			if (sel < 0)
			{			
				JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			String dir = localDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpPanel.enterNewName"));
			if (name == null) return;
			// The old name comes from column 1 of the model after converting the view index; only
			// the first selected row is renamed.
			String oldName = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(sel),1).toString();
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			// renameTo returns false on failure; either way the refreshed listing shows the
			// outcome.
			oldPath.renameTo(newPath);
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}	
	protected void localTransfer()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		// When the connection has dropped, only a reconnect is started, and the upload must be
		// requested again.
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = localDirTable.getSelectedRows();
		// View indices are turned into model indices here, on the event thread, so the worker can
		// read the model directly.
		for (int i=0; i<rows.length; i++) rows[i] = localDirTable.convertRowIndexToModel(rows[i]);
		if (rows.length == 0)
		{
			JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}			
		worker = new SwingWorker<Void,Vector>()
		{
			@Override
			public Void doInBackground()
			{						
				for (int i=0; i<rows.length; i++) 
				{
					String name = localDirTableModel.getValueAt(rows[i], 1).toString();								
					String localSubPath = localDir + File.separator + name;
					String remoteSubPath = remoteDir + "/" + name;
					File localFile = new File(localSubPath);
					SFtpPutDirTree_jscape sfpdt;
					// A plain file is sent by walking its parent folder with its name as the file
					// filter and no subfolders, with remoteDir as the target. A folder is walked
					// with subfolders from localDir/name into remoteDir/name, so the tree lands
					// under a folder of the same name.
					if (localFile.isFile())
					{
						sfpdt = new SFtpPutDirTree_jscape(fileTransfer,localDir,remoteDir);
						sfpdt.setFileFilter(name);
						sfpdt.setIncludeSubdirs(false);							
					} else
					{								
						sfpdt = new SFtpPutDirTree_jscape(fileTransfer,localSubPath,remoteSubPath);	
						sfpdt.setIncludeSubdirs(true);
					}
					// A new stopper is made for each item and stored in the field, so stopTransfer
					// reaches the walker that is running now.
					taskStopper = new TaskStopper(null,"FTP_Browser_JScape","0");
					sfpdt.setTaskStopper(taskStopper);
					sfpdt.setTransferMode(FtpTask.AUTO_MODE);
					sfpdt.startFileWalker();
				}				
				return null;
			}
			@Override
			public void done()
			{
				// SwingWorker calls done after a cancel as well, so the remote listing is
				// refreshed whether the uploads finished, failed or were stopped.
				output("please wait.. refreshing directory listing");
				listFtpDirInBackground(remoteDir);
			}
		};
		worker.execute();				
	}
	protected void localRefresh()
	{
		String dir = localDirText.getText();
		output("please wait.. refreshing directory listing");
		listLocalDirInBackground(new File(dir));
	}
	protected void localView()
	{
		int sel = localDirTable.getSelectedRow();
		if (sel < 0) 
		{
			JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}
		try 
		{
			String dir = localDirText.getText();
			// JTable.getValueAt takes a view index, so a sorted table still yields the clicked
			// row's name.
			String file = localDirTable.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;
			try
			{
				// If the file cannot be opened, for example because no application is associated
				// with it, the containing folder is opened instead.
				Desktop.getDesktop().open(new File(filePath));
			} catch(Exception e)
			{
				Desktop.getDesktop().open(new File(dir));  
			}
		} catch (Exception e) 
		{ 
			JOptionPane.showMessageDialog(this,e.getMessage()); 
		}		
	}
	protected void localDirDblClk()
	{
		try 
		{
			int sel = localDirTable.getSelectedRow();		
			Object val = localDirTable.getValueAt(sel, 1);		
			if (val == null) return;
			String fileName = val.toString();			
			String dir = localDirText.getText();
			File currentDir = new File(dir);
			File fileObject = new File(currentDir, fileName);
			// Folders are entered and listed; files are opened with the desktop's default
			// application.
			if (fileObject.isDirectory())
			{
				output("please wait.. getting directory listing");
				listLocalDirInBackground(fileObject);
			} else
			{
				Desktop.getDesktop().open(fileObject);
			}
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	private void listLocalDirInBackground(File dir)
	{
		// setDirectory reads the folder off the event thread. The path field is updated in done
		// only when that succeeded, so localDirText keeps naming the folder the table shows, which
		// the other local actions depend on when building paths.
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
		{
			boolean success;				
			@Override
			public Void doInBackground()
			{
				success = localDirTableModel.setDirectory(dir);
				return null;
			}				
			@Override
			public void done()
			{
				if (success)
				{
					localDirText.setText(dir.getAbsolutePath());
					output("Changed local directory to: " + dir.getAbsolutePath());
				} else
				{
					output("ERROR: Failed to change local directory to: " + dir.getAbsolutePath());
				}						
			}
		};
		worker.execute();
	}
	protected void remoteParentDir()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
		}
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
		{
			boolean success;				
			String errorMessage;
			@Override
			public Void doInBackground() {
				try 
				{	
					// setDirUp moves the server's current directory up one level. done then lists
					// whatever getDir reports, so the path shown is the server's own resolved
					// parent.
					fileTransfer.setDirUp();
					success = true;
				} catch (FileTransferException e) 
				{
					success = false;
					errorMessage = "ERROR:  Failed to change to parent directory.  Reason:  "+e.getMessage();
				}					
				return null;
			}				
			@Override
			public void done()
			{
				if (success)
				{
					output("please wait.. listing parent directory");
					try 
					{
						listFtpDirInBackground(fileTransfer.getDir());
					} catch (FileTransferException e) 
					{
						output("ERROR:  Failed to change to parent directory.  Reason:  "+e.getMessage());
					}
				} else
				{	
					output(errorMessage);
				}						
			}
		};
		worker.execute();		
	}
	protected void remoteHomeDir()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(ftpHomeDirectory);
		}
		output("please wait.. listing home directory");
		// ftpHomeDirectory comes from the last successful connect.
		listFtpDirInBackground(ftpHomeDirectory);
	}
	protected void remoteChangeDir()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
		} else
		{
			try 
			{
				JTextField tf = new JTextField(25);
				// The path is passed as entered. A bad path is reported by the listing worker's
				// done, not by the catch here, which only covers starting that worker.
				String dirPath = JOptionPane.showInputDialog(tf,"Change Directory:  Please enter full ftp directory path");
				if (dirPath == null) return;
				try
				{
					output("please wait.. getting directory listing for: " + dirPath);
					listFtpDirInBackground(dirPath);
				} catch(Exception e)
				{
					output("ERROR:  could not change to : " + dirPath);
				}
			} catch (Exception e) 
			{
				output(e.getMessage());
				Log.debug(e);
			}
		}		
	}
	protected void remoteMakeDir()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		try 
		{
			JTextField tf = new JTextField(25);
			// The parent is the server's current directory, and the new path is joined with a
			// forward slash, e.g. /home/u and logs gives /home/u/logs. After a successful makeDir
			// that parent is listed again.
			String parent = fileTransfer.getDir();
			String dirName = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null) return;			
			final String child = parent + "/" + dirName;
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
			{
				boolean success;				
				String errorMessage;
				@Override
				public Void doInBackground() {
					try 
					{	
						fileTransfer.makeDir(child);
						success = true;
					} catch (FileTransferException e) 
					{
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
					}					
					return null;
				}				
				@Override
				public void done()
				{
					if (success)
					{
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(parent);
					} else
					{	
						output(errorMessage);
					}						
				}
			};
			worker.execute();			
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	protected void remoteDelete()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		// Confirmation comes before the selection check. A directory is removed by deleteDir with
		// its recursive flag set, so its whole tree is deleted.
		int del = JOptionPane.showConfirmDialog(null,
				"WARNING:  If you selected a directory, this will delete its content recursively."
				+ Paths.line + "Please confirm to delete",
				"Please confirm to delete",
				JOptionPane.YES_NO_OPTION);
		if (del != JOptionPane.YES_OPTION) return;
		try 
		{
			final String dir = remoteDirText.getText();
			final int[] rows = remoteDirTable.getSelectedRows();
			for (int i=0; i<rows.length; i++) rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
			if (rows.length == 0)
			{
				JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}		
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
			{	
				@Override
				public Void doInBackground()
				{
					for (int i=rows.length-1; i>=0; i--) 
					{
						String name = sftpDirTableModel.getValueAt(rows[i], 1).toString();
						// Each name is looked up in a fresh listing of the server's current
						// directory; names not found there are skipped.
						FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(name);
						if (remoteFile == null) continue;
						if (remoteFile.isDirectory())
						{
							try 
							{
								fileTransfer.deleteDir(remoteFile.getFilename(), true);
							} catch (FileTransferException e) 
							{
								// Each failure is published as a one-element Vector; process shows
								// it on the event thread, and the loop continues with the next
								// item.
								Vector messages = new Vector();
								messages.add("ERROR: failed to delete directory: "
										+ name + " .  Error message is: " + e.getMessage());
								publish(messages);
							}
						} else
						{
							try 
							{
								fileTransfer.deleteFile(remoteFile.getFilename());
							} catch (FileTransferException e) 
							{
								Vector messages = new Vector();
								messages.add("ERROR: failed to delete file: " + name + " .  Error message is: " + e.getMessage());
								publish(messages);
							}
						}
					}
					return null;
				}
				@Override protected void process(List<Vector> chunks) 
				{
					// Prints the first message of the batch handed over by publish.
					output(chunks.get(0).get(0).toString());
				}
				@Override
				public void done()
				{
					// Runs even when some deletes failed, so the listing reflects what was
					// actually removed.
					output("please wait.. refreshing directory listing");
					listFtpDirInBackground(dir);					
				}
			};
			worker.execute();						
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	protected void remoteRename()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		try 
		{
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0)
			{			
				JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}
			final String dir = remoteDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf,MessagesGui.getString("FtpPanel.enterNewName"));
			if (name == null) return;
			String oldName = sftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(sel),1).toString();
			final String oldPath = dir + "/" + oldName;
			final String newPath = dir + "/" + name;
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
			{		
				boolean success;				
				String errorMessage;
				@Override
				public Void doInBackground() {
					try 
					{	
						fileTransfer.renameFile(oldPath, newPath);
						success = true;
					} catch (FileTransferException e) 
					{
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
					}					
					return null;
				}				
				@Override
				public void done()
				{
					if (success)
					{
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(dir);
					} else
					{	
						output(errorMessage);
					}						
				}
			};
			worker.execute();			
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}
	}		
	protected void remoteTransfer()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = remoteDirTable.getSelectedRows();
		for (int i=0; i<rows.length; i++) rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
		if (rows.length == 0)
		{
			JOptionPane.showMessageDialog(null,MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}			
		worker = new SwingWorker<Void,Vector>()
		{
			@Override
			public Void doInBackground()
			{						
				for (int i=0; i<rows.length; i++) 
				{
					String name = sftpDirTableModel.getValueAt(rows[i], 1).toString();
					String remoteSubPath = remoteDir + "/" + name;
					String localSubPath = localDir + File.separator + name;
					// Each name is looked up in a fresh listing so folders and files can be told
					// apart. The branches mirror localTransfer: folders are copied with subfolders
					// into localDir/name, and files through a name filter on remoteDir.
					FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(name);
					if (remoteFile == null)
					{
						output("ERROR:  failed to process: " + name);
						continue;
					}
					SFtpGetDirTree_jscape sfgdt;
					if (remoteFile.isDirectory()) 
					{
						sfgdt = new SFtpGetDirTree_jscape(fileTransfer,localSubPath,remoteSubPath);	
						sfgdt.setIncludeSubdirs(true);
					} else
					{
						sfgdt = new SFtpGetDirTree_jscape(fileTransfer,localDir,remoteDir);
						sfgdt.setFileFilter(name);
						sfgdt.setIncludeSubdirs(false);
					}
					// A new stopper per item, kept in the field so stopTransfer can reach the
					// download walker running now.
					taskStopper = new TaskStopper(null,"FTP_Browser_JScape","0");
					sfgdt.setTaskStopper(taskStopper);
					sfgdt.setTransferMode(FtpTask.AUTO_MODE);
					sfgdt.startFileWalker();
				}
				return null;
			}
			@Override
			public void done()
			{
				output("please wait.. refreshing directory listing");
				// done refreshes the local pane, where downloads land, including after a stop.
				listLocalDirInBackground(new File(localDir));
			}
		};
		worker.execute();				
	}		
	protected void remoteRefresh()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		output("please wait.. refreshing directory listing");
		String currentDir;
		try 
		{
			// Lists the server's current directory rather than the displayed text, so the field
			// and the server are brought back in step.
			currentDir = fileTransfer.getDir();
		} catch (FileTransferException e) 
		{
			output("Error:  cannot refresh directory listing.  Reason: " + e.getMessage());
			return;
		}
		listFtpDirInBackground(currentDir);
	}
	protected void remoteView()
	{
		// Behaves like a double-click: it enters a folder, follows a link, or downloads and opens
		// a file.
		remoteDirDblClk();		
	}
	protected void remotePermissions()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		int sel = remoteDirTable.getSelectedRow();		
		// The value is read through the table, so sorting is accounted for. The SftpFile comes
		// from the Sftp implementation's own listing, because that type carries the permission
		// string.
		Object val = remoteDirTable.getValueAt(sel, 1);
		if (val == null) return;
		String fileName = val.toString();
        SftpFile remoteFile = getSftpFile(fileName);
        if (remoteFile == null) 
        {
        	output("ERROR: Failed to get selected file/directory information");
        	return;
        }
        String permissions = "";
		try 
		{
			// If reading the permissions fails, the dialog still opens, with an empty permission
			// string.
			permissions = remoteFile.getPermission();
		} catch (SftpException e) 
		{
			output("Failed to get file permissions");
		}
        SetPermissionsDialog spd = new SetPermissionsDialog();
        spd.setPermissionsString(permissions);
        spd.setVisible(true);
        String numericalValue = spd.getNumericValueString();
        // An empty numeric string changes nothing. Otherwise the string is parsed with
        // Integer.parseInt and applied to the entry, and the folder is listed again.
        if (numericalValue.length() > 0)
        {
			try 
			{
				Sftp sftp = (Sftp)fileTransfer.getImplementation();
				sftp.setFilePermissions(remoteFile.getFilename(), Integer.parseInt(numericalValue));
				listFtpDirInBackground(remoteDirText.getText());
			} catch (Exception e) 
			{
				output(e.getMessage());
			}
        }
	}
	/**
	 * Download a remote file to a local folder and open it.
	 */
	private void downloadAndViewRemoteFile(final String fileName, final String localDir)
	{
		output(MessagesGui.getString("FtpPanel.downWaitMsg"));
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
		{
			boolean success;
			@Override
			public Void doInBackground()
			{
				try 
				{
					// Auto mode is set and the local folder is pointed at localDir before the
					// download, so the file lands in localDir under its remote name; a relative
					// fileName refers to the server's current directory.
					fileTransfer.setAuto(true);
					fileTransfer.setLocalDir(new File(localDir));
					fileTransfer.download(fileName);
					success = true;
				} catch (FileTransferException e) 
				{
					output("ERROR: Failed to download file to view.  Error message is: " + e.getMessage());
					success = false;
				}
				return null;
			}
			@Override
			public void done()
			{
				if (success) 
				{
		            Desktop desktop = Desktop.getDesktop();
		            try 
		            {
						// Opens the downloaded copy. If no application can open it, the folder is
						// opened instead, and a failure there is dropped.
						desktop.open(new File(localDir,fileName));
					} catch (Exception e) 
					{
						try
						{
							desktop.open(new File(localDir));
						} catch(IOException ex)
						{ /* Ignore */ }
					}
				}
			}
		};
		worker.execute();
	}
	protected void remoteDirDblClk()
	{
		if (fileTransfer == null || profile.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Please select profile and click on the 'Connect' button");
			return;
		}			
		if (!fileTransfer.isConnected()) 
		{
			reconnect(remoteDirText.getText());
			return;
		}
		try 
		{
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) 
			{
				JOptionPane.showMessageDialog(this,"Please select a row");
				return;
			}
			Object val = remoteDirTable.getValueAt(sel, 1);		
			if (val == null) return;
			String fileName = val.toString();
	        FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(fileName);
            if (remoteFile == null) 
            {
            	output("ERROR: Failed to get selected file/directory information");
            	return;
            }            
			if (remoteFile.isDirectory())
			{
				output("please wait.. getting directory listing");
				// The matched entry's filename is passed, a name relative to the server's current
				// directory.
				listFtpDirInBackground(remoteFile.getFilename());
			} else if (remoteFile.isLink())
			{
				followLink(remoteFile);
			} else
			{
				// Files are viewed through a copy in a temp folder under home; mkdir creates only
				// that last level.
				final String localDir = System.getProperty("user.home") + File.separator + "temp";
				File temp = new File(localDir);
				if (!temp.exists()) temp.mkdir();
				downloadAndViewRemoteFile(fileName,localDir);
			}			
		} catch (Exception e) 
		{
			output(e.getMessage());
			Log.debug(e);
		}		
	}
	/**
     * Follow link by changing to parent directory and list from there.
     */
	private void followLink(FileTransferRemoteFile remoteLink)
	{
		// The link text has the form "name -> target"; without an arrow nothing happens. For
		// example, "docs -> /srv/share/docs" gives the path /srv/share/docs.
		String linkTarget = remoteLink.getLinkTarget();
		if (!linkTarget.contains("->")) return;
		String[] splits = linkTarget.split("->");
		String path = splits[1].trim();
		// A relative target is resolved against the displayed folder through java.net.URL; if
		// building the URL fails, the path is left as it was.
		if (!path.startsWith("/"))
		{
			String remoteDir = remoteDirText.getText();
			try
			{
				URL url = new URL(new URL(remoteDir), path);
				path = url.toString();
			} catch(MalformedURLException e) 
			{ 
				/* Ignore */ 
			}
		} 
		int lastPathIndex = path.lastIndexOf("/");
		// The path is split at the last slash: /srv/share/docs gives dir /srv/share and name docs.
		// An index below 1, meaning no slash at all or only a leading one as in /docs, ends the
		// method here.
		if (lastPathIndex < 1) return;
		String dir = path.substring(0, lastPathIndex);
		String fileName = path.substring(lastPathIndex+1);
		String currentDir;
		try 
		{
			// The current directory is saved before moving into the target's folder, so it can be
			// restored when the target is missing or is a file.
			currentDir = fileTransfer.getDir();
			fileTransfer.setDir(dir);
		} catch (FileTransferException e) 
		{
			return;
		}
		// This lookup lists the target's folder, which is now the server's current directory.
		FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(fileName);
        if (remoteFile == null) 
        {
			try 
			{
				fileTransfer.setDir(currentDir);
			} catch (FileTransferException e) 
			{ /* Ignore */ }
        	return;
        }
		if (remoteFile.isDirectory())
		{
			output("please wait.. getting directory listing");
			// A folder target is listed by its bare name, relative to the directory set above.
			listFtpDirInBackground(fileName);
		} else
		{
			final String localDir = System.getProperty("user.home") + File.separator + "temp";
			// A file target is downloaded by its full path into home/temp, and the server's
			// previous directory is then set back.
			downloadAndViewRemoteFile(path,localDir);
			try 
			{
				fileTransfer.setDir(currentDir);
			} catch (FileTransferException e) 
			{ /* ignore */ }
		}					
	}
	private void listFtpDirInBackground(final String ftpDir)
	{
		// The model's setDirectory loads the listing off the event thread. On success the field is
		// filled from getDir, the server's current directory, rather than from ftpDir as passed.
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>()
		{
			boolean success;				
			@Override
			public Void doInBackground()
			{
				success = sftpDirTableModel.setDirectory(ftpDir);
				return null;
			}				
			@Override
			public void done()
			{
				if (success)
				{
					try 
					{
						remoteDirText.setText(fileTransfer.getDir());
						output("Changed Ftp directory to: " + ftpDir);
					} catch (FileTransferException e) 
					{
						output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
					}
				} else
				{
					output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
				}						
			}
		};
		worker.execute();
	}	
	/**
	 * Get the remote file entry of the current directory whose filename is passed in.
	 */
	@SuppressWarnings("unchecked")
	public FileTransferRemoteFile getFileTransferRemoteFile(String filename)
	{
		try
		{
	        Enumeration<FileTransferRemoteFile> enumer = fileTransfer.getDirListing();
	        while (enumer.hasMoreElements())  
	        {
	        	FileTransferRemoteFile remoteFile = enumer.nextElement();
	            // A link entry matches on its link target text, not its filename, so callers must
	            // pass that text for links. The first match wins, and null means no match or a
	            // listing error, which is also logged and shown.
	            if (remoteFile.isLink())
	            {
	            	if (remoteFile.getLinkTarget().equals(filename)) return remoteFile;
	            } else
	            {
	            	if (remoteFile.getFilename().equals(filename)) return remoteFile;
	            }
	        }
		} catch(Exception e)
		{
			Log.debug(e);
			String error = e.getMessage();
			output("ERROR:  Failed to get remote file properties. Error message is: " + error);
		}
		return null;
	}	
	/**
	 * Get the SFTP file entry of the current directory whose filename is passed in.
	 */
	@SuppressWarnings("unchecked")
	public SftpFile getSftpFile(String filename)
	{
		try
		{
	        // The cast expects the FileTransfer to wrap a JScape Sftp object; any failure,
	        // including the cast, is caught and reported like a listing error. The first entry
	        // whose filename matches exactly is returned, otherwise null.
	        Sftp sftp = (Sftp)fileTransfer.getImplementation();
			Enumeration<SftpFile> enumer = sftp.getDirListing();
	        while (enumer.hasMoreElements())  
	        {
	        	SftpFile remoteFile = enumer.nextElement();
	        	if (!remoteFile.getFilename().equals(filename)) continue;
	            return remoteFile;
	        }
		} catch(Exception e)
		{
			Log.debug(e);
			String error = e.getMessage();
			output("ERROR:  Failed to get remote file properties. Error message is: " + error);
		}
		return null;
	}	
	/**
	 * Re-establish connection.
	 */
	private void reconnect(final String remotepath)
	{
		output("Please wait.  Reconnecting..");
		SwingWorker<Void, Vector> worker = new SwingWorker<Void,Vector>()
		{
			SSH2Connect_jscape connector;
			@Override
			public Void doInBackground()
			{
				// Opens a new connection with the stored profile and replaces fileTransfer. On
				// failure fileTransfer becomes null, so later actions ask the user to connect
				// again. On success the remote model is given the new connection and remotepath is
				// listed.
				connector = new SSH2Connect_jscape();					
				fileTransfer = connector.connect(profile, 
						null, null, new OutputUpdater(loggingTextArea), true);	
				return null;
			}	
			@Override
			public void done()
			{
				if (fileTransfer == null) 
				{
					output("Failed to Connect" + connector.getMessage());
					return;
				}
				hostLabel.setText(connector.getHost());					
				sftpDirTableModel.setFileTransfer(fileTransfer);
				output("please wait.. listing remote directory");
				listFtpDirInBackground(remotepath);
			}
		};
		worker.execute();		
	}			
	/**
	 * Write output.
	 */
	private void output(String message)
	{
		try 
		{
			// Each message is also copied to the application log.
			loggingTextArea.append(message + Paths.line);
			Log.log(Log.out, message);
			String text = loggingTextArea.getText();
			// Above 200,000 characters the oldest 100,000 are dropped, e.g. 200,050 characters
			// keep the newest 100,050. The caret then moves to the end so the view scrolls to the
			// latest line.
			if (text.length() > 200000)
			{
				text = text.substring(100000);
				loggingTextArea.setText(text);
			}
			loggingTextArea.setCaretPosition(text.length()-1);
		} catch(RuntimeException e)
		{
			Log.debug(e);
		}
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	/**
	 * This is an inner class that updates the output text area with progress information.
	 */
	class OutputUpdater implements FileTransferListener
	{
		private JTextArea outputArea;
		private String previousMessage = "";
		public OutputUpdater(JTextArea outputArea) 
		{
			this.outputArea = outputArea;
		}
		private void output(String message)
		{
			try 
			{
				// An empty message, or one identical to the one before it, such as a progress
				// event with unchanged byte counts, is skipped. A line separator is added only
				// when the message does not already end with one.
				if (message.equals(previousMessage) || message.length() == 0) return;
				previousMessage = message;
				if (message.endsWith(Paths.line))
					outputArea.append(message);
				else
					outputArea.append(message + Paths.line);
				Log.log(Log.out, message);
				String text = outputArea.getText();
				if (text.length() > 200000)
				{
					text = text.substring(100000);
					outputArea.setText(text);
				}
				outputArea.setCaretPosition(text.length()-1);
			} catch(RuntimeException e)
			{
				Log.debug(e);
			}
		}					
		public void connected(FileTransferConnectedEvent e)
		{
			output("SFTP: Connected to : " + e.getHostname());
		}
	    public void disconnected(FileTransferDisconnectedEvent e)
	    {
	    	output("SFTP: Disconnected from : " + e.getHostname());
	    }
	    public void upload(FileTransferUploadEvent e)
	    {
	    	output("SFTP: Uploaded : "  + e.getFilename());
	    }
	    public void download(FileTransferDownloadEvent e)
	    {
	    	output("SFTP: Downloaded : " + e.getFilename());
	    }
	    public void progress(FileTransferProgressEvent e)
	    {
	    	output("SFTP: File: " + e.getFilename() + " , Transferred = " + e.getBytes() + " . Total = " + e.getTotalBytes());
	    }
	    public void commandSent(FileTransferCommandEvent e)
	    {
	    	// Any command text containing PASS is logged in masked form.
	    	if (e.getCommand().indexOf("PASS") > -1)
	    	{
	    		output("SFTP: Command : PASS ***");
 	    	} else
	    	{
	    		output("SFTP: Command : " + e.getCommand());
	    	}
	    }
	    public void responseReceived(FileTransferResponseEvent e)
	    {
	    	output("SFTP: Response : " + e.getResponse());
	    }
	    public void deleteDir(FileTransferDeleteDirEvent e)
	    {
	    	output("SFTP: Directory deleted : " + e.getDirectory());
	    }
	    public void deleteFile(FileTransferDeleteFileEvent e)
	    {
	    	output("SFTP: File deleted : " + e.getFile());
	    }	
	    public void renameFile(FileTransferRenameFileEvent e)
	    {
	    	output("SFTP: File renamed : " + e.getNewFile());
	    }
	    public void createDir(FileTransferCreateDirEvent e)
	    {
	    	output("SFTP: Directory created : " + e.getDirectory());
	    }
	    public void changeDir(FileTransferChangeDirEvent e)
	    {
	    	output("SFTP: Current directory : " + e.getDirectory());
	    }
		public void sslHandshakeCompleted(FileTransferSslHandshakeEvent e)
		{
	    	output("SFTP: SSL handshake completed");
		}		
	}	
	private void updateTextArea(final String text) 
	{
		// This can be called from whatever thread writes to System.out. invokeLater moves the
		// append onto the event thread, and queued runnables run in order, so the text keeps its
		// sequence. The trimming matches output().
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() 
			{
		    	debugTextArea.append(text);
				String currentText = debugTextArea.getText();
				if (currentText.length() > 200000)
				{
					currentText = currentText.substring(100000);
					debugTextArea.setText(currentText);
				}
				debugTextArea.setCaretPosition(currentText.length()-1);
			}
		});
	}
	private void redirectSystemStreams() 
	{
		  OutputStream out = new OutputStream() 
		  {
		    @Override
			public void write(int b) throws IOException 
		    {
		      // A single byte is turned into one char; array writes are decoded with new
		      // String(bytes, off, len) in the platform default charset.
		      updateTextArea(String.valueOf((char) b));
		    }
		    @Override
			public void write(byte[] b, int off, int len) throws IOException 
		    {
		      updateTextArea(new String(b, off, len));
		    }
		    @Override
			public void write(byte[] b) throws IOException 
		    {
		      write(b, 0, b.length);
		    }
		  };
		  // Autoflush is on, and the same stream replaces both System.out and System.err, so both
		  // go to the debug tab.
		  printStream = new PrintStream(out,true);
		  System.setOut(printStream);
		  System.setErr(printStream);
    }
	/**
	 * Returns the stopper of the walker started last, or null before any transfer has run.
	 */
	public TaskStopper getTaskStopper() { return taskStopper; }
}
