/*
 * A Swing window that shows a local folder and a remote FTP or FTPS server side by side and moves
 * files between them through the JScape FileTransfer library. Connect reads a named profile from a
 * properties file, opens the connection on a SwingWorker, then lists both sides. Each later remote
 * action first checks that a connection and profile exist and reconnects if the session dropped,
 * then runs its network work on a SwingWorker whose done() refreshes a listing on the event
 * thread. The shared fileTransfer connection keeps a current remote directory, and listings,
 * lookups by name and link following all depend on it. Uploads and downloads share the worker and
 * taskStopper fields so Stop Transfer can reach them, and messages go to a size-bounded log area
 * through output and the OutputUpdater listener.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.jscape.FtpConnect_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpDirectoryListParser_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpGetDirTree_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpPutDirTree_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpTask_jscape;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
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
import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftps.Ftps;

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
 * Frame holding a toolbar, a split between the local table on the left and the remote table on the
 * right, and a log tab below. Its state lives in the fields below and is read and written from
 * button handlers, mouse listeners and SwingWorker callbacks.
 */
public class FtpBrowser2_jscape extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel contentPane;
	private JTable localDirTable;
	private JTable remoteDirTable;
	/**
	 * Created at declaration rather than in the constructor, so output() and the OutputUpdater
	 * handed to each connect can always write to it; both trim it once it passes 200000
	 * characters.
	 */
	private JTextArea loggingTextArea = new JTextArea();
	private JTextField localDirText;
	private JTextField remoteDirText;
	private JLabel hostLabel;

	/**
	 * Editable, so a name can also be typed; its items come from the profile_ keys of the profiles
	 * file, and its selection is written back as last_profile.
	 */
	private JComboBox profileBox;

	/**
	 * Holds the listed local directory; the table reads names from column 1 of this model.
	 */
	private LocalDirectoryTableModel localDirTableModel;
	/**
	 * Has no connection until connect or reconnect calls setFileTransfer; closeConnection swaps in
	 * a fresh instance.
	 */
	private FtpDirectoryTableModel_jscape ftpDirTableModel;

	/**
	 * Null until the first connect and again after a failed one; assigned from background threads
	 * in connect and reconnect. After closeConnection it stays non-null but disconnected, which
	 * makes later remote actions reconnect.
	 */
	private FileTransfer fileTransfer;

	/**
	 * Set by connect from the combo box; while it is empty every remote action refuses to run, and
	 * reconnect always uses this value rather than the current combo selection.
	 */
	private String profile = "";		// the ftp profile name and not the file path
	/**
	 * The remote working directory read right after connecting; the Home button lists it and
	 * connect falls back to it when the profile has no remote directory.
	 */
	String ftpHomeDirectory = "";
	/**
	 * Only the most recent upload or download worker; stopTransfer cancels this one, while the
	 * other workers in this class are locals that shadow the name.
	 */
	private SwingWorker<Void,Vector> worker;
	/**
	 * Replaced for every selected row inside a transfer, so stopTransfer reaches the walker that
	 * is currently running.
	 */
	private TaskStopper taskStopper;

	public TaskStopper getTaskStopper() {
		return taskStopper;
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {

		// Builds and shows the frame on the event dispatch thread, passing true so the profiles
		// window opens at start.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					FtpBrowser2_jscape frame = new FtpBrowser2_jscape(true);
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
	public FtpBrowser2_jscape(Boolean launchProfilesWindow) {
		// Closing this window ends its whole JVM; newBrowser starts further browsers as separate
		// processes, so each closes on its own.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Window is 75% of screen width and 70% of height; for a 1920 x 1080 screen that is 1920 *
		// 15 / 20 = 1440 by 1080 * 7 / 10 = 756 pixels.
		int frameWidth = scrnSize.width * 15 / 20;
		int frameHeight = scrnSize.height * 7 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		setIconImage(MainToolbar.getApplicationImage());		// image used in task bar
		setTitle("FTP Browser (JScape Library)");

		GuiUtils.centerMe(this);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		// toolbar at the top
		JToolBar toolBar = new JToolBar();
		
		// Opens the profiles editor; the combo box is reloaded only if that window is not showing
		// when its constructor returns, while Refresh Profiles reloads without that check.
		JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
		profilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FtpProfiles2_jscape ftpj = new FtpProfiles2_jscape();
				if (!ftpj.isShowing()) {
					loadProfileNames();
				}
			}
		});
		profilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		profilesButton.setBorderPainted(false);
		profilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		toolBar.add(profilesButton);
		
		JButton refreshProfilesButton = new JButton("Refresh Profiles", Images.REFRESH24);
		refreshProfilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadProfileNames();
			}
		});
		refreshProfilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		refreshProfilesButton.setBorderPainted(false);
		refreshProfilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		toolBar.add(refreshProfilesButton);
		
		// The maximum size stops the combo box from stretching across the whole toolbar.
		profileBox = new JComboBox();
		profileBox.setMaximumSize(new Dimension(200, 48));
		profileBox.setEditable(true);
		profileBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Returns while the box is empty, as during the removeAllItems in
				// loadProfileNames, because getSelectedItem() is null then and would be
				// dereferenced below.
				if (profileBox.getItemCount() == 0) {
					return;
				}
				// Every selection change, including those fired while loadProfileNames adds items,
				// rewrites last_profile in the profiles file, so the next start preselects the
				// last chosen name.
				String profile = (String) profileBox.getSelectedItem().toString();
				// save the selected profile as the last loaded profile
				Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
				props.put("last_profile", profile);
				UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
			}
		});
		toolBar.add(profileBox);
		// Called only after profileBox exists and its listener is attached, so the restored
		// last_profile selection is saved again straight away.
		loadProfileNames();		// remember that the profile names are of jscape versions
		
		toolBar.addSeparator();
		
		JButton connectButton = new JButton("Connect", Images.CONNECT24);
		connectButton.addActionListener(new ActionListener() {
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
			public void actionPerformed(ActionEvent e) {
				help();
			}
		});
		helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		helpButton.setBorderPainted(false);
		helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		toolBar.add(helpButton);
		
		contentPane.add(toolBar, BorderLayout.NORTH);
		
		// parent splitpane
		JSplitPane mainSplitPane = new JSplitPane();
		// Vertical split with the directory panes on top and the log below; a resize weight of 0.7
		// gives the top 70% of any extra height.
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setOneTouchExpandable(true);
		mainSplitPane.setResizeWeight(0.7);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(mainSplitPane, BorderLayout.CENTER);
		
		JSplitPane directorySplitPane = new JSplitPane();
		// Local and remote panes share extra width equally.
		directorySplitPane.setResizeWeight(0.5);
		mainSplitPane.setTopComponent(directorySplitPane);
		
		JPanel localDirPanel = new JPanel();
		directorySplitPane.setLeftComponent(localDirPanel);
		localDirPanel.setLayout(new BorderLayout(0, 0));
		
		// Read-only and kept in step with the local table; most local actions build paths from
		// this text, not from the model.
		localDirText = new JTextField(15);
		localDirText.setEditable(false);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		localDirText.setText(System.getProperty("user.home"));
		localDirPanel.add(localDirText, BorderLayout.NORTH);
		
		// local panel toolbar on EAST
		JToolBar localToolBar = new JToolBar();
		// A zero minimum size lets the split divider squeeze the pane past the toolbar's width.
		localToolBar.setMinimumSize(new Dimension(0, 0));
		JPopupMenu localPopupMenu = new JPopupMenu();
		localToolBar.setOrientation(SwingConstants.VERTICAL);
		localDirPanel.add(localToolBar, BorderLayout.EAST);
		
		JButton localParentDirButton = new JButton(Images.MOVEUP24);
		localParentDirButton.setToolTipText("Go UP to Parent Directory");
		localParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localParentDir();
			}
		});
		localToolBar.add(localParentDirButton);
		
		JButton localHomeDirButton = new JButton(Images.HOUSE24);
		localHomeDirButton.setToolTipText("Home Directory");
		localHomeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localHomeDir();
			}
		});
		localToolBar.add(localHomeDirButton);
		
		JButton localChangeDirButton = new JButton(Images.DIR24);
		localChangeDirButton.setToolTipText("Change Directory");
		localChangeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localChangeDir();
			}
		});
		localToolBar.add(localChangeDirButton);
		
		JButton localMakeDirButton = new JButton(Images.NEWDIR24);
		localMakeDirButton.setToolTipText("Make Directory");
		localMakeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localMakeDir();
			}
		});
		localToolBar.add(localMakeDirButton);
		
		JButton localTransferButton = new JButton(Images.FORWARD24);
		localTransferButton.setToolTipText("Upload Files or Folders");
		localTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localTransfer();
			}
		});
		// Fixed gaps set the transfer button apart from the navigation and edit buttons.
		localToolBar.addSeparator(new Dimension(24, 24));
		localToolBar.add(localTransferButton);

		localToolBar.addSeparator(new Dimension(24, 24));
		JMenuItem localTransferMenuItem = new JMenuItem("Upload", Images.FORWARD24);
		localTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localTransfer();
			}
		});
		localPopupMenu.add(localTransferMenuItem);
		
		JButton localDeleteButton = new JButton(Images.CUT24);
		localDeleteButton.setToolTipText("Delete");
		localDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localDelete();
			}
		});
		localToolBar.add(localDeleteButton);
		
		JMenuItem menuItem = new JMenuItem("Delete", Images.CUT24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localDelete();
			}
		});
		localPopupMenu.add(menuItem);
		
		JButton localRenameButton = new JButton(Images.EDIT24);
		localRenameButton.setToolTipText("Rename");
		localRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localRename();
			}
		});
		localToolBar.add(localRenameButton);
		
		menuItem = new JMenuItem("Rename", Images.EDIT24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localRename();
			}
		});
		localPopupMenu.add(menuItem);
		
		JButton localRefreshButton = new JButton(Images.REFRESH24);
		localRefreshButton.setToolTipText("Refresh");
		localRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localRefresh();
			}
		});
		localToolBar.add(localRefreshButton);

		JButton localViewButton = new JButton(Images.VIEW24);
		localViewButton.setToolTipText("View");
		localViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localView();
			}
		});
		localToolBar.add(localViewButton);
		
		menuItem = new JMenuItem("View", Images.VIEW24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localView();
			}
		});
		localPopupMenu.add(menuItem);
		
		JScrollPane localDirScrollPane = new JScrollPane();
		
		localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);
		// Starts on the same home folder that the text field above shows.
		localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));	// home dir path
		localDirTable = new JTable(localDirTableModel);
		// No auto resize, so saved column widths are kept and wide tables scroll sideways.
		localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		localDirTable.getTableHeader().setReorderingAllowed(false);
		// Sorting makes view rows differ from model rows, which is why handlers pass selected rows
		// through convertRowIndexToModel before reading the model.
		localDirTable.setAutoCreateRowSorter(true);
		// Column 4 holds Date values, formatted by the shared renderer declared below.
		localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);		// change renderer
		localDirTable.setComponentPopupMenu(localPopupMenu);		// right click popup menu
		
		// Restores widths saved under the key localDirTable; the Width button writes them back
		// under the same key.
		ColumnWidths.setColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(),
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);

		localDirScrollPane.setViewportView(localDirTable);

		JPanel remoteDirPanel = new JPanel();
		directorySplitPane.setRightComponent(remoteDirPanel);
		remoteDirPanel.setLayout(new BorderLayout(0, 0));
		// Read-only; it is set only after a listing succeeds, and then from the connection's
		// reported directory.
		remoteDirText = new JTextField(15);
		remoteDirText.setEditable(false);
		remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
		hostLabel = new JLabel("", SwingConstants.RIGHT);
		
		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remoteDirText,BorderLayout.CENTER);
		remHostPanel.add(hostLabel,BorderLayout.EAST);
		
		remoteDirPanel.add(remHostPanel, BorderLayout.NORTH);
		
		// remote panel toolbar and popup menu
		JToolBar remoteToolBar = new JToolBar();
		remoteToolBar.setMinimumSize(new Dimension(0, 0));
		JPopupMenu remotePopupMenu = new JPopupMenu();
		remoteToolBar.setOrientation(SwingConstants.VERTICAL);
		remoteDirPanel.add(remoteToolBar, BorderLayout.WEST);
		
		JButton remoteParentDirButton = new JButton(Images.MOVEUP24);
		remoteParentDirButton.setToolTipText("Go UP to Parent Directory");
		remoteParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteParentDir();
			}
		});
		remoteToolBar.add(remoteParentDirButton);
		
		JButton remoteHomeDirButton = new JButton(Images.HOUSE24);
		remoteHomeDirButton.setToolTipText("Home Directory");
		remoteHomeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteHomeDir();
			}
		});
		remoteToolBar.add(remoteHomeDirButton);
		
		JButton remoteChangeDirButton = new JButton(Images.DIR24);
		remoteChangeDirButton.setToolTipText("Change Directory");
		remoteChangeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteChangeDir();
			}
		});
		remoteToolBar.add(remoteChangeDirButton);
		
		JButton remoteMakeDirButton = new JButton(Images.NEWDIR24);
		remoteMakeDirButton.setToolTipText("Make Directory");
		remoteMakeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteMakeDir();
			}
		});
		remoteToolBar.add(remoteMakeDirButton);
		
		JButton remoteTransferButton = new JButton(Images.BACK24);
		remoteTransferButton.setToolTipText("Get Files or Folders");
		remoteTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteTransfer();
			}
		});
		remoteToolBar.addSeparator(new Dimension(24, 24));

		remoteToolBar.add(remoteTransferButton);
		remoteToolBar.addSeparator(new Dimension(24, 24));
		JMenuItem remoteTransferMenuItem = new JMenuItem("Download", Images.BACK24);
		remoteTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteTransfer();
			}
		});
		remotePopupMenu.add(remoteTransferMenuItem);
		
		JButton remoteDeleteButton = new JButton(Images.CUT24);
		remoteDeleteButton.setToolTipText("Delete");
		remoteDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteDelete();
			}
		});
		remoteToolBar.add(remoteDeleteButton);

		menuItem = new JMenuItem("Delete", Images.CUT24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteDelete();
			}
		});
		remotePopupMenu.add(menuItem);

		JButton remoteRenameButton = new JButton(Images.EDIT24);
		remoteRenameButton.setToolTipText("Rename");
		remoteRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteRename();
			}
		});
		remoteToolBar.add(remoteRenameButton);
		
		menuItem = new JMenuItem("Rename", Images.EDIT24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteRename();
			}
		});
		remotePopupMenu.add(menuItem);
		
		JButton remoteRefreshButton = new JButton(Images.REFRESH24);
		remoteRefreshButton.setToolTipText("Refresh");
		remoteRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteRefresh();
			}
		});
		remoteToolBar.add(remoteRefreshButton);
		
		JButton remoteViewButton = new JButton(Images.VIEW24);
		remoteViewButton.setToolTipText("View");
		remoteViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteView();
			}
		});
		remoteToolBar.add(remoteViewButton);
		
		menuItem = new JMenuItem("View", Images.VIEW24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteView();
			}
		});
		remotePopupMenu.add(menuItem);
		
		menuItem = new JMenuItem("View/Set Permissions", Images.ENCRYPT_PROFILE24);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remotePermissions();
			}
		});
		remotePopupMenu.add(menuItem);
		
		JScrollPane remoteDirScrollPane = new JScrollPane();
		remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);
		// Remote column renderer and widths are applied in connect once the model has a
		// connection, not here.
		ftpDirTableModel = new FtpDirectoryTableModel_jscape();		// not connected to ftp site
		remoteDirTable = new JTable(ftpDirTableModel);
		remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remoteDirTable.getTableHeader().setReorderingAllowed(false);
		remoteDirTable.setAutoCreateRowSorter(true);
		remoteDirTable.setComponentPopupMenu(remotePopupMenu)	;		// right click popup menu

		remoteDirScrollPane.setViewportView(remoteDirTable);

		JTabbedPane bottomTabPane = new JTabbedPane();		// tabbed pane at bottom of split pane
		mainSplitPane.setBottomComponent(bottomTabPane);
		
		loggingTextArea.setRows(8);
		loggingTextArea.addMouseListener(new CopyPasteClipboard(loggingTextArea));
		JScrollPane loggingScrollpane = new JScrollPane();
		loggingScrollpane.setViewportView(loggingTextArea);
		bottomTabPane.add("Log", loggingScrollpane);
		
		// A double-click opens a file or lists a folder; a right press selects the row under the
		// pointer first, so the popup menu acts on that row instead of an earlier selection.
		localDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					localDirDblClk();
				}
			}
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = localDirTable.rowAtPoint(p);
					ListSelectionModel model = localDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);				
				}
			}
		});
		
		// Same pattern as the local table, for the remote side.
		remoteDirTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					remoteDirDblClk();
				}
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
		
		// Same handling as the Profiles button, run once at start when requested.
		if (launchProfilesWindow) {
			FtpProfiles2_jscape ftpj = new FtpProfiles2_jscape();
			if (!ftpj.isShowing()) {
				loadProfileNames();
			}
		}
	}

	/**
	 * Narrows the return type to JPanel so callers get the panel without a cast.
	 */
	@Override
	public JPanel getContentPane() {
		return contentPane;
	}
	
	// the following renderer allows us to format the dates
	TableCellRenderer tableDateCellRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;

		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			if (value instanceof Date) {
				value = f.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};
	
	/**
	 * Rebuilds the combo box from the profiles file: each key starting with profile_ contributes
	 * its value, the displayed name. Properties enumerates keys in no fixed order, so the list
	 * order can vary between loads. last_profile, if present and non-empty, becomes the selection;
	 * any failure is only logged, possibly leaving the box empty.
	 */
	void loadProfileNames() {
		try {
			profileBox.removeAllItems();
			// this method always loads from Paths.FTP_PROFILES_JSCAPE_FILEPATH
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				if (key.startsWith("profile_")) {
					profileBox.addItem(props.getProperty(key));
				}
			}
			String profile = props.getProperty("last_profile", "");
			if (profile.length() > 0) {
				profileBox.setSelectedItem(profile);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Starts a new session for the selected profile. It refuses when nothing is selected or a
	 * session is already open, reads the local folder from the key made of the profile name plus
	 * _locDir (profile site1 reads site1_locDir), uses the home folder when that value is blank,
	 * and stops if the result is not a directory. The connection itself runs on a SwingWorker.
	 */
	protected void connect() {
		try {
			profile = (String) profileBox.getSelectedItem().toString();
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please create profile");
				return;
			}
			if (fileTransfer != null && fileTransfer.isConnected()) {
				JOptionPane.showMessageDialog(this, "Please close current connection, before connecting again.");
				return;
			}
			// load ftp properties
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			String locDir = props.getProperty(profile + "_locDir");
			if (locDir.trim().equals("")) {
				locDir = System.getProperty("user.home");
			}
			// Final copy of the local folder for the anonymous worker to capture.
			String locDirFin = locDir;
			
			if (!new File(locDir).isDirectory()) {
				JOptionPane.showMessageDialog(this, "Invalid local directory entered in profile: " + locDir);
				return;
			}
			output("Please wait.  Connecting..");
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				FtpConnect_jscape c;
				@Override
				public Void doInBackground() {
					c = new FtpConnect_jscape();
					// Assigns the shared field from the background thread; done() runs after this
					// returns and reads it on the event thread.
					fileTransfer = c.connect(profile, null, null, new OutputUpdater(loggingTextArea), false);				
					return null;
				}
				@Override
				public void done() {
					// A null result means the connect failed; the reason comes from the
					// connector's message.
					if (fileTransfer == null) {
						output("Failed to Connect. " + c.getMessage());
						return;
					}
					
					hostLabel.setText(c.getHost());		// Host:
					try {
						// FTP home dir
						ftpHomeDirectory = fileTransfer.getDir();
					} catch (FileTransferException e) {
						output("Failed to get users FTP home folder.  Error message is: " + e.getMessage());
						return;
					}
					output("Connected:  Users FTP home folder = " + ftpHomeDirectory);
					// list local directory
					output("please wait.. listing local directory");
					listLocalDirInBackground(new File(locDirFin));
					
					// Key is the profile name plus _remDir; an absent or empty value means the
					// session's home directory is listed instead.
					String remDir = props.getProperty(profile + "_remDir", "");
					if (remDir.length() == 0) {
						remDir = ftpHomeDirectory;
					}
					// The model must hold the connection before any remote listing; the date
					// renderer and saved widths for the remote table are applied only now.
					ftpDirTableModel.setFileTransfer(fileTransfer);	// prepares ftpDirTableModel for ftp transfers
					remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);		// date cell renderer

					// used to manage columns order and width
					ColumnWidths.setColumnWidths("remoteDirTable", remoteDirTable, ftpDirTableModel.getColumnNames(),
							Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
					
					// list remote directory
					output("please wait.. listing remote directory");
					listFtpDirInBackground(remDir);
				}
			};
			// This worker is a local, so Stop Transfer does not cancel a connect in progress.
			worker.execute();

		} catch (Exception e) {
			output(e.getMessage());
			Log.log(Log.out, e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Disconnects if needed and clears the remote side by installing a fresh, unconnected model
	 * and blanking the host and directory fields. fileTransfer itself stays set, so later remote
	 * actions find it disconnected and reconnect with the stored profile.
	 */
	protected void closeConnection() {
		try {
			if (fileTransfer == null) {
				return;
			}
			if (fileTransfer.isConnected()) {
				fileTransfer.disconnect();
			}
			ftpDirTableModel = new FtpDirectoryTableModel_jscape();
			remoteDirTable.setModel(ftpDirTableModel);
			hostLabel.setText("");
			remoteDirText.setText("");
		} catch (FileTransferException e) {
			output(e.getMessage());
		}
	}

	/**
	 * Opens a task window prefilled with the two directories currently shown.
	 */
	protected void newTask() {
		Ftp_jscape fj = new Ftp_jscape(this, "");
		fj.getRemoteDirText().setText(remoteDirText.getText());
		fj.getLocalDirText().setText(localDirText.getText());
	}

	/**
	 * Starts another browser as a separate JVM process in the main folder; that process builds its
	 * own window and connection. A launch failure is logged and shown in a dialog.
	 */
	protected void newBrowser() {
		String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape", "");
		File workingDir = new File(Paths.MAIN_FOLDER);
		String[] commandArray = EngineLauncher.getArgumentArray(command);
		ProcessBuilder pb = new ProcessBuilder();
		
		pb.directory(workingDir);   // set the folder to launch from
		pb.command(commandArray);
		
		try {
			pb.start();		// launch the new process
		} catch (IOException e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(this, "ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
		}
	}

	/**
	 * Saves the current widths of both tables under the same keys the constructor and connect read
	 * them from.
	 */
	protected void columnWidths() {
		ColumnWidths.saveColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(), 
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, "", false);
		ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, ftpDirTableModel.getColumnNames(), 
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, "", false);

		JOptionPane.showMessageDialog(this, "Column Widths Saved");
	}

	protected void help() {
		new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));					// Tool:  FTP Browser
	}

	/**
	 * Works only after an upload or download has started. It first tells the current walker to
	 * stop through taskStopper, then cancels the worker with interruption, and the worker's loop
	 * skips the remaining rows.
	 */
	protected void stopTransfer() {
		try {
			if (worker != null) {
				taskStopper.stopTask();
				worker.cancel(true);
				output("Stopping pending file transfers");
			}
		} catch (Exception e) {
			output("Failed to stop transfer.  Error message is: " + e.getMessage());
		}
	}

	/**
	 * At a root folder getParentFile() is null and nothing happens.
	 */
	protected void localParentDir() {
		File currentDir = localDirTableModel.getDirectory();
		File parentDir = currentDir.getParentFile();
		if (parentDir == null) {
			return;
		}
		output("please wait.. changing directory");
		listLocalDirInBackground(parentDir);
	}

	protected void localHomeDir() {
		String home = System.getProperty("user.home");
		output("please wait.. changing directory");
		listLocalDirInBackground(new File(home));
	}

	/**
	 * Lets the user pick a folder; cancelling the chooser leaves the listing unchanged.
	 */
	protected void localChangeDir() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dir = chooser.getSelectedFile();
				output("please wait.. changing directory");
				listLocalDirInBackground(dir);
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Joins the shown folder and the typed name with the platform separator, for example /home/u
	 * plus reports gives /home/u/reports. mkdir creates one level only and returns false if the
	 * folder exists or the parent is missing; only success refreshes the listing, and any other
	 * result prints the permissions message.
	 */
	protected void localMakeDir() {
		try {
			JTextField tf = new JTextField(25);
			String parent = localDirText.getText();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null) {
				return;
			}
			String child = parent + File.separator + dirName;
			File f = new File(child);

			if (f.mkdir()) {
				output("please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(parent));
			} else {
				output(MessagesGui.getString("FtpPanel.chkPerMsg"));
			}

		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Deletes every selected local row after a YES confirmation, working from the last selected
	 * row to the first.
	 */
	protected void localDelete() {
		try {
			String dir = localDirText.getText();
			int[] rows = localDirTable.getSelectedRows();
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
				return;
			}
			// get confirmation to delete
			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), 
					MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
			// Only YES goes ahead; NO, or closing the dialog (-1), cancels the delete.
			if (del != JOptionPane.YES_OPTION) {
				return;
			}
			for (int i = rows.length - 1; i >= 0; i--) {
				// Column 1 of the model holds the name; the view row is converted first because
				// sorting may reorder rows.
				String file = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();		// row number, column index
				String filePath = dir + File.separator + file;
				File f = new File(filePath);

				// A failed file delete is reported and the loop goes on. Otherwise the entry is
				// treated as a folder, which File.delete removes only when empty; a failure there
				// reports an error and returns without refreshing the listing.
				if (f.isFile()) {
					if (!f.delete()) {
						output(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
					}
				} else if (!f.delete()) {
					output("ERROR: Failed to delete directory.");
					return;
				}
			}
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));

		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Renames the selected local entry within the shown folder; cancelling the input dialog does
	 * nothing.
	 */
	protected void localRename() {
		try {
			int sel = localDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
				return;
			}
			String dir = localDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));	// enter new name
			if (name == null) {
				return;
			}
			String oldName = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(sel), 1).toString();	// row number, column index
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			// The boolean from renameTo is not checked, and the listing is refreshed either way,
			// so the table shows whichever name is present afterwards.
			oldPath.renameTo(newPath);
			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Uploads the selected local rows into the shown remote folder. With no session or profile it
	 * asks the user to connect; with a dropped session it reconnects and returns, so the user has
	 * to start the upload again. The folders and selected rows are read on the event thread before
	 * the worker starts.
	 */
	protected void localTransfer() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = localDirTable.getSelectedRows();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
			return;
		}

		worker = new SwingWorker<Void, Vector>() {
			@Override
			public Void doInBackground() {
				for (int i = 0; i < rows.length; i++) {
					// Stop Transfer cancels this worker; the rows after the current one are skipped.
					if (isCancelled()) {
						break;
					}
					// Remote paths are joined with "/" and local ones with the platform separator.
					String name = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();		// row, column		index
					String localSubPath = localDir + File.separator + name;
					String remoteSubPath = remoteDir + "/" + name;
					// The following handles selected table rows that are files (single or multiple) and folders (single or multiple)
					FtpPutDirTree_jscape fpdt;
					File localFile = new File(localSubPath);
					// A plain file is sent by walking the current local folder into the current
					// remote folder with a filter of exactly its name and no recursion. For
					// example, a.txt in /home/u goes to /pub/a.txt.
					if (localFile.isFile()) {
						fpdt = new FtpPutDirTree_jscape(fileTransfer, localDir, remoteDir,
								false, FtpDirectoryListParser_jscape.FULL_LISTING);
						fpdt.setFileFilter(name);
						fpdt.setIncludeSubDirs(false);
					}
					else {
						// A folder is walked recursively from its own subpath into the matching
						// remote subpath, for example /home/u/docs to /pub/docs.
						fpdt = new FtpPutDirTree_jscape(fileTransfer, localSubPath, remoteSubPath,
								false, FtpDirectoryListParser_jscape.FULL_LISTING);
						fpdt.setIncludeSubDirs(true);		// recurse into directories
					}
					// A fresh stopper for each row is published through the field, so stopTransfer
					// reaches the walker currently running.
					taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");			
					fpdt.setTaskStopper(taskStopper);
					fpdt.setTransferMode(FtpTask_jscape.AUTO_MODE);
					fpdt.startFileWalker();
				}
				return null;
			}

			// Runs after normal completion or cancellation and lists the remote target folder so
			// the uploads appear.
			@Override
			public void done() {
				output("please wait.. refreshing directory listing");
				listFtpDirInBackground(remoteDir);
			}
		};
		worker.execute();

	} 

	/**
	 * Reloads the folder named in the text field.
	 */
	protected void localRefresh() {
		String dir = localDirText.getText();
		output("please wait.. refreshing directory listing");
		listLocalDirInBackground(new File(dir));
	}

	/**
	 * Opens the selected entry with the desktop's default program; if that fails, the containing
	 * folder is opened instead, and a second failure is shown in a dialog.
	 */
	protected void localView() {
		int sel = localDirTable.getSelectedRow();
		if (sel < 0) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
			return;
		}
		try {
			String dir = localDirText.getText();
			// JTable.getValueAt takes a view row, so no model conversion is needed here.
			String file = localDirTable.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;
			try {
				Desktop.getDesktop().open(new File(filePath));
			} catch (Exception e) {
				Desktop.getDesktop().open(new File(dir));			// failed to open the file ... trying folder next
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Double-click handler.  Handles file or folder double-clicks:
	 * is a directory if it should be listed, or
	 * is a file if it should be opened using the OS default application for that file
	 */
	protected void localDirDblClk() {
		// A folder is listed in place of the current one; anything else is handed to the desktop
		// to open.
		try {
			int sel = localDirTable.getSelectedRow();
			Object val = localDirTable.getValueAt(sel, 1);
			if (val == null) {
				return;
			}
			String fileName = val.toString();
			String dir = localDirText.getText();
			File currentDir = new File(dir);
			File fileObject = new File(currentDir, fileName);
			if (fileObject.isDirectory()){
				output("please wait.. getting directory listing");
				listLocalDirInBackground(fileObject);
			} else {
				Desktop.getDesktop().open(fileObject);				// open the file using current user preference for program
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Loads the folder into the model off the event thread. The text field changes only when
	 * setDirectory reports success, so after a failure it still names the last folder that loaded.
	 */
	private void listLocalDirInBackground(final File dir) {
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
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
	 * Moves the connection up one level in the background, then lists whatever directory the
	 * connection reports afterwards.
	 */
	protected void remoteParentDir() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
		}
		
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			boolean success;
			String errorMessage;
			@Override
			public Void doInBackground() {
				try {
					// Changes the server-side working directory; the listing in done() reads it
					// back with getDir.
					fileTransfer.setDirUp();
					success = true;
				} catch (FileTransferException e) {
					success = false;
					errorMessage = "ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage();
				}
				return null;
			}

			@Override
			public void done() {
				if (success) {
					output("please wait.. listing parent directory");
					try {
						listFtpDirInBackground(fileTransfer.getDir());
					} catch (FileTransferException e) {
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
	 * Lists the directory captured at connect time, not the profile's remote folder.
	 */
	protected void remoteHomeDir() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(ftpHomeDirectory);
		}
		
		output("please wait.. listing home directory");
		listFtpDirInBackground(ftpHomeDirectory);
	}

	/**
	 * Lists a full remote path typed by the user. The catch here covers only scheduling the
	 * listing; a failed listing is reported by its own done().
	 */
	protected void remoteChangeDir() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			JTextField tf = new JTextField(25);
			String dirPath =
					JOptionPane.showInputDialog(tf, "Change Directory:  Please enter full ftp directory path");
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
	 * Creates one remote folder under the connection's working directory, not the text field; for
	 * example /pub plus new gives /pub/new. Only success refreshes that parent, and any failure
	 * prints the permissions message.
	 */
	protected void remoteMakeDir() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			JTextField tf = new JTextField(25);
			final String parent = fileTransfer.getDir();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null) {
				return;
			}
			final String child = parent + "/" + dirName;
			
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				boolean success;
				String errorMessage;
				@Override
				public Void doInBackground() {
					try {
						fileTransfer.makeDir(child);
						success = true;
					} catch (FileTransferException e) {
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
					}	
					return null;
				}
				@Override
				public void done() {
					if (success) {
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(parent);
					}
					else {
						output(errorMessage);
					}
				}
			};
			worker.execute();

		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Deletes the selected remote rows after a YES confirmation that warns folders go recursively.
	 * Each name is looked up in the connection's current listing; names not found are skipped
	 * without a message.
	 */
	protected void remoteDelete() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			final String dir = remoteDirText.getText();	// remote panel
			final int[] rows = remoteDirTable.getSelectedRows();
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
				return;
			}
			// get confirmation to delete
			int del = JOptionPane.showConfirmDialog(null, "WARNING:  If you selected a directory, this will delete its content recursively." + Paths.line +
					"Please confirm to delete", "Please confirm to delete", JOptionPane.YES_NO_OPTION);
			// Only YES goes ahead; NO, or closing the dialog (-1), cancels the delete.
			if (del != JOptionPane.YES_OPTION) {
				return;
			}
			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				@Override
				public Void doInBackground() {
					for (int i = rows.length - 1; i >= 0; i--) {
						String name = ftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(rows[i]), 1).toString();	// row, col 1
						FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(name);
						if (remoteFile != null) {
							if (remoteFile.isDirectory()) {
								try {
									// The second argument asks for recursive removal, so the
									// folder's contents go too.
									fileTransfer.deleteDir(remoteFile.getFilename(), true);		// recursive
								} catch (FileTransferException e) {
									Vector v = new Vector();
									v.add("ERROR: failed to delete directory: " + name + " .  " +
											"Error message is: " + e.getMessage());
									// Errors are passed to process() on the event thread rather
									// than written from this background thread.
									publish(v);
								}
							}
							else {
								try {
									fileTransfer.deleteFile(remoteFile.getFilename());
								} catch (FileTransferException e) {
									Vector v = new Vector();
									v.add("ERROR: failed to delete file: " + name + " .  " +
											"Error message is: " + e.getMessage());
									publish(v);
								}
							}
						}
					}
					return null;
				}
				
				@Override
				protected void process(List<Vector> chunks) {
					// Publishes can arrive batched in one call; only the first message of the
					// batch is written.
					output(chunks.get(0).get(0).toString());
				}
				
				// Refreshes the folder captured before the worker started, even if some deletes
				// failed.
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
	 * Renames the selected remote entry within the shown folder. For example /pub with a.txt
	 * renamed to b.txt sends /pub/a.txt to /pub/b.txt. Only success refreshes the listing, and
	 * failure prints the permissions message.
	 */
	protected void remoteRename() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		try {
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
				return;
			}
			final String dir = remoteDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));	// enter new name
			if (name == null) {
				return;
			}
			String oldName = ftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(sel), 1).toString();	// row number, column index
			final String oldPath = dir + "/" + oldName;
			final String newPath = dir + "/" + name;

			SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
				boolean success;
				String errorMessage;
				@Override
				public Void doInBackground() {
					try {
						fileTransfer.renameFile(oldPath, newPath);
						success = true;
					} catch (FileTransferException e) {
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
					}		
					return null;
				}

				@Override
				public void done() {
					if (success) {
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(dir);
					}
					else {
						output(errorMessage);
					}
				}
			};
			worker.execute();

		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	/**
	 * Downloads the selected remote rows into the shown local folder, mirroring localTransfer with
	 * the same connect, reconnect and selection checks.
	 */
	protected void remoteTransfer() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
				
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = remoteDirTable.getSelectedRows();
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));	// please select row
			return;
		}

		worker = new SwingWorker<Void, Vector>() {
			@Override
			public Void doInBackground() {
				for (int i = 0; i < rows.length; i++) {
					// Stop Transfer cancels this worker; the rows after the current one are skipped.
					if (isCancelled()) {
						break;
					}
					// file or folder
					String name = ftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(rows[i]), 1).toString();	// row, col
					String remoteSubPath = remoteDir + "/" + name;
					String localSubPath = localDir + File.separator + name;
					// The lookup reads the connection's current listing, so it matches only while
					// the server's working directory is the folder shown in the text field.
					FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(name);
					if (remoteFile == null) {
						// A name missing from the listing is reported and the loop moves to the
						// next row.
						output("ERROR:  failed to process: " + name);
					} else {
						// The following handles selected table rows that are files (single or multiple) and folders (single or multiple)
						FtpGetDirTree_jscape fgdt;
						// A folder is walked recursively into a same-named local subfolder; a file
						// is taken from the current remote folder with a filter of exactly its
						// name and no recursion.
						if (remoteFile.isDirectory()) {
							fgdt = new FtpGetDirTree_jscape(fileTransfer, localSubPath, remoteSubPath,
									false, FtpDirectoryListParser_jscape.FULL_LISTING);
							fgdt.setIncludeSubDirs(true);
						}
						else {
							fgdt = new FtpGetDirTree_jscape(fileTransfer, localDir, remoteDir,
									false, FtpDirectoryListParser_jscape.FULL_LISTING);
							fgdt.setFileFilter(name);
							fgdt.setIncludeSubDirs(false);
						}
						// Same per-row stopper handoff as in uploads, so Stop Transfer reaches the
						// running walker.
						taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
						fgdt.setTaskStopper(taskStopper);						
						fgdt.setTransferMode(FtpTask_jscape.AUTO_MODE);
						fgdt.startFileWalker();
					}
				}
				return null;
			}
			// Runs after completion or cancellation and relists the local folder so the downloads
			// appear.
			@Override
			public void done() {
				output("please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(localDir));
			}
		};
		worker.execute();

	} 

	/**
	 * Lists the connection's own working directory rather than the text field, so the two are
	 * brought back in step.
	 */
	protected void remoteRefresh() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		output("please wait.. refreshing directory listing");
		String currentDir;
		try {
			currentDir = fileTransfer.getDir();
		} catch (FileTransferException e) {
			output("Error:  cannot refresh directory listing.  Reason: " + e.getMessage());
			return;
		}
		listFtpDirInBackground(currentDir);
	} 

	/**
	 * Viewing goes through the double-click path, which also handles folders and links.
	 */
	protected void remoteView() {
		// double click could include a directory
		remoteDirDblClk();
	}
	
	/**
	 * Shows the selected entry's permission string in a dialog and, if a numeric value comes back,
	 * sends it as a SITE CHMOD command, for example site chmod 755 a.txt, through the concrete Ftp
	 * or Ftps client. For any other implementation no command is sent, but the listing is still
	 * refreshed.
	 */
	protected void remotePermissions() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		int sel = remoteDirTable.getSelectedRow();
		Object val = remoteDirTable.getValueAt(sel, 1);
		if (val == null) {
			return;
		}
		String fileName = val.toString();
		FtpFile remoteFile = getFtpFile(fileName);
		if (remoteFile == null) {
			output("ERROR: Failed to get selected file/directory information");
			return;
		}
		String permissions = remoteFile.getPermission();
		SetPermissionsDialog spd = new SetPermissionsDialog();
		spd.setPermissionsString(permissions);
		spd.setVisible(true);
		// Read after setVisible returns; an empty string means no change is sent.
		String numericalValue = spd.getNumericValueString();
		if (numericalValue.length() > 0) {
			try {
				Object instance = fileTransfer.getImplementation();
				if (Ftp.class.isInstance(instance)) {
					Ftp ftp = (Ftp) instance;	// coerce
					ftp.issueCommand("site chmod " + numericalValue + " " + fileName);
				}
				else if (Ftps.class.isInstance(instance)) {
					Ftps ftps= (Ftps) instance;
					ftps.issueCommand("site chmod " + numericalValue + " " + fileName);
				}
				listFtpDirInBackground(remoteDirText.getText());
			} catch (Exception e) {
				output(e.getMessage());
			}
		}
	}

	/**
	 * Downloads the remote file into the local directory and opens it.
	 * 
	 * @param fileName	remote file name, in the connection's current directory
	 * @param localDir	local directory path
	 * @param resetDir	remote directory listed again after the download, or null
	 */
	private void downloadAndViewRemoteFile(final String fileName, final String localDir, final String resetDir) {
		output(MessagesGui.getString("FtpPanel.downWaitMsg"));

		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			boolean success;
			@Override
			public Void doInBackground() {
				try {
					// Auto mode lets the library pick the transfer type; the local folder is set
					// before the download so the file lands in localDir.
					fileTransfer.setAuto(true);
					fileTransfer.setLocalDir(new File(localDir));
					fileTransfer.download(fileName);
					success = true;
				} catch (FileTransferException e) {
					output("ERROR: Failed to download file to view.  Error message is: " + e.getMessage());
					success = false;
				}
				return null;
			}
			@Override
			public void done() {
				if (success) {
					Desktop d = Desktop.getDesktop();
					try {
						// Opens the downloaded file; if that fails the folder is opened, and a
						// failure of both is ignored.
						d.open(new File(localDir, fileName));
					} catch (Exception e) {
						try {
							d.open(new File(localDir));
						} catch (IOException e1) {
						}
					}
				}
				// A followed link moved the connection to the target's folder; it goes back only
				// now that the download is over.
				if (resetDir != null) {
					listFtpDirInBackground(resetDir);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * A folder is listed by its name relative to the working directory, a link is resolved by
	 * followLink, and any other entry is downloaded into the temp folder under the user's home,
	 * created there if missing, then opened.
	 */
	protected void remoteDirDblClk() {
		if (fileTransfer == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}
		if (!fileTransfer.isConnected()) {
			reconnect(remoteDirText.getText());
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
			FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(fileName);
			if (remoteFile == null) {
				output("ERROR: Failed to get selected file/directory information");
				return;
			}
			if (remoteFile.isDirectory()) {
				output("please wait.. getting directory listing");
				listFtpDirInBackground(remoteFile.getFilename());
			} else if (remoteFile.isLink()) {
				followLink(remoteFile);
			} else {
				String localDir = System.getProperty("user.home") + File.separator + "temp";
				File temp = new File(localDir);
				if (!temp.exists()) {
					temp.mkdir();							// this will save only in the logged in users home directory /temp
				}					 
				downloadAndViewRemoteFile(fileName, localDir, null);
			}
		} catch (Exception e) {
			output(e.getMessage());
			Log.debug(e);
		}
	}

	// remote.isLink() = true    remote.getLinkTarget()
	private void followLink(FileTransferRemoteFile remoteLink) {
		String linkTarget = remoteLink.getLinkTarget();			// could be relative path with ->
		// format:  fileName -> targetName
		if (!linkTarget.contains("->")) {
			return;
		}
		String[] splits = linkTarget.split("->");
		String path = splits[1].trim();	// could be relative path or full path
		// A relative target is resolved against the shown remote folder with URL rules; if that
		// cannot be parsed, the path is kept as written.
		if (!path.startsWith("/")) {
			// add current browser dir to construct full path
			String remoteDir = remoteDirText.getText();
			try {
				URL url = new URL(new URL(remoteDir), path);
				path = url.toString();
			} catch (MalformedURLException e) {
				// ignore
			} 
		}
		// strip path -> name
		int lastPathIndex = path.lastIndexOf("/");
		if (lastPathIndex < 1) {
			return;
		}
		String dir = path.substring(0, lastPathIndex);
		String fileName = path.substring(lastPathIndex + 1);
		String currentDir;
		try {
			currentDir = fileTransfer.getDir();
			// The connection's working directory is moved to the link's parent so that the listing
			// lookup below sees the target; each exit after this point restores it (the file branch
			// once its download is over), except the directory branch, which lists the target
			// instead.
			fileTransfer.setDir(dir);
		} catch (FileTransferException e) {
			return;
		}
		FileTransferRemoteFile remoteFile = getFileTransferRemoteFile(fileName);
		if (remoteFile == null) {
			try {
				fileTransfer.setDir(currentDir);
			} catch (FileTransferException e) {
			}
			return;
		}
		if (remoteFile.isDirectory()) {
			output("please wait.. getting directory listing");
			// The target is listed by its name relative to the link's parent, which is now the
			// working directory, so the browser moves into the target folder.
			listFtpDirInBackground(fileName);
		} else {
			String localDir = System.getProperty("user.home") + File.separator + "temp";
			// The original directory is passed as resetDir, so the listing returns there once the
			// download has finished.
			downloadAndViewRemoteFile(fileName, localDir, currentDir);
		}
	}

	/**
	 * The model lists ftpDir in the background. On success the text field is set from the
	 * directory the connection then reports rather than from ftpDir, so a relative argument is
	 * shown as a full path.
	 */
	private  void listFtpDirInBackground(final String ftpDir) {
		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
			boolean success;
			@Override
			public Void doInBackground() {
				success = ftpDirTableModel.setDirectory(ftpDir);
				return null;
			}
			
			@Override
			public void done() {
				if (success) {
					try {
						remoteDirText.setText(fileTransfer.getDir());
						output("Changed Ftp directory to: " + ftpDir);
					} catch (FileTransferException e) {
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
	 * Returns the FileTransferRemoteFile object of the given 'filename' or null if not found.
	 * 
	 * @param filename	the filename (NOT full path)
	 * @return	FileTransferRemoteFile object or null if not found
	 */
	public FileTransferRemoteFile getFileTransferRemoteFile(String filename) {
		// Scans the working directory's listing and returns the first entry that matches. A link
		// entry is compared by its getLinkTarget() text and any other entry by its filename. An
		// error is logged and written to the log area, and null is returned.
		try {
			Enumeration<FileTransferRemoteFile> enumer = fileTransfer.getDirListing();
			while (enumer.hasMoreElements()) {
				FileTransferRemoteFile remoteFile = enumer.nextElement();
				if (remoteFile.isLink()) {
					if (remoteFile.getLinkTarget().equals(filename)) {
						return remoteFile;
					}
				} else {
					if (remoteFile.getFilename().equals(filename)) {
						return remoteFile;
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getMessage();
			output("ERROR:  Failed to get remote file properties. " +
					"Error message is: " + error);
		}
		return null;
	}
	
	/**
	 * Returns the FtpFile object of the given 'filename' or null if not found.
	 * 
	 * @param filename	the filename (NOT full path)
	 * @return	FtpFile object or null if not found
	 */
	public FtpFile getFtpFile(String filename) {
		// Same matching as getFileTransferRemoteFile, run on the concrete client so the result is
		// an FtpFile that carries the permission string remotePermissions needs. Any
		// implementation that is not Ftp is cast to Ftps; a failure there ends in the catch, and
		// null is returned.
		try {
			Object fileTransferInstance = fileTransfer.getImplementation();			// is either Ftp or Ftps
			if (Ftp.class.isInstance(fileTransferInstance)) {			// avoid cast exceptions
				Enumeration<FtpFile> enumer = ((Ftp) fileTransferInstance).getDirListing();		// coerce
				while (enumer.hasMoreElements()) {
					FtpFile remoteFile = enumer.nextElement();
					if (remoteFile.isLink()) {
						if (remoteFile.getLinkTarget().equals(filename)) {
							return remoteFile;
						}
					} else {
						if (remoteFile.getFilename().equals(filename)) {
							return remoteFile;
						}
					}
				}
			}
			else {
				// Ftps
				Enumeration<FtpFile> enumer = ((Ftps) fileTransferInstance).getDirListing();		// coerce
				while (enumer.hasMoreElements()) {
					FtpFile remoteFile = enumer.nextElement();
					if (remoteFile.isLink()) {
						if (remoteFile.getLinkTarget().equals(filename)) {
							return remoteFile;
						}
					} else {
						if (remoteFile.getFilename().equals(filename)) {
							return remoteFile;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getMessage();
			output("ERROR:  Failed to get remote file properties. " +
					"Error message is: " + error);
		}
		return null;
	}
	
	/**
	 * Opens a new session for the stored profile, hands it to the remote model and lists
	 * remotepath. Unlike connect it does not reread the home directory, relist the local side or
	 * check the local folder.
	 */
	private void reconnect(final String remotepath) {
		output("Please wait.  Reconnecting..");

		SwingWorker<Void,Vector> worker = new SwingWorker<Void,Vector>() {
			FtpConnect_jscape c;
			@Override
			public Void doInBackground() {
				c = new FtpConnect_jscape();
				fileTransfer = c.connect(profile, null, null, new OutputUpdater(loggingTextArea), false);				
				return null;
			}
			@Override
			public void done() {
				if (fileTransfer == null) {
					output("Failed to Connect" + c.getMessage());
					return;
				}
				
				hostLabel.setText(c.getHost());		// Host 
				ftpDirTableModel.setFileTransfer(fileTransfer);	// prepares ftpDirTableModel for ftp transfers
				output("please wait.. listing remote directory");
				listFtpDirInBackground(remotepath);
			}
		};
		worker.execute();

	}

	/**
	 * Appends the message, logs it and keeps the area bounded. Once the text passes 200000
	 * characters the oldest 100000 are dropped; a 200001-character log keeps its last 100001. The
	 * caret then moves to the end so the view scrolls to the newest line.
	 */
	private void output(String message) {
		try {
			loggingTextArea.append(message + Paths.line);
			Log.log(Log.out, message);
			String text = loggingTextArea.getText();
			if (text.length() > 200000) {
				text = text.substring(100000);		// drop the oldest part of the log
				loggingTextArea.setText(text);
			}
			loggingTextArea.setCaretPosition(text.length() - 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}

	public String getProfile() {
		return profile;
	}

	/**
	 * Changes which profile the next reconnect uses; connect overwrites it from the combo box.
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}

	// writes ftp events to the log text area
	class OutputUpdater implements FileTransferListener {
	
		private JTextArea outputArea;
		/**
		 * Holds the last line written, so an immediate repeat is dropped.
		 */
		private String previousMessage = "";
	
		/**
		 * Constructs a OutputUpdater instance
		 * @param outputArea            the text area to output to
		 * */
		public OutputUpdater(JTextArea outputArea) {
			this.outputArea = outputArea;
		}
	
		private void output(String message) {
			try {
				// An identical consecutive message, such as repeated progress for the same byte
				// count, or an empty one is skipped.
				if (message.equals(previousMessage) || message.length() == 0) {	// too many repeated messages ...re: progress indicator 
					return;
				}
				previousMessage = message;
				// A message that already ends with a line separator is not given a second one.
				if (message.endsWith(Paths.line)) {
					outputArea.append(message);
				}
				else {
					outputArea.append(message + Paths.line);
				}
				Log.log(Log.out, message);
				String text = outputArea.getText();
				if (text.length() > 200000) {
					text = text.substring(100000);			// drop the oldest part of the log
					outputArea.setText(text);
				}
				outputArea.setCaretPosition(text.length() - 1);
			} catch (RuntimeException e) {
				Log.debug(e);
			}
		}
	
		/**
		 * Performs any actions associated with a successful connection.
		 *
		 * @param event         a handle to the FileTransferConnectedEvent object
		 * */
		public void connected(FileTransferConnectedEvent event) {
			output("FTP: Connected to : " + event.getHostname());
		}
	
		/**
		 * Performs any actions associated with a disconnect event
		 *
		 * @param event         a handle to the FileTransferDisconnectedEvent object
		 * */
		public void disconnected(FileTransferDisconnectedEvent event) {
			output("FTP: Disconnected from : " + event.getHostname());
		}
	
		/**
		 * Performs any actions associated with a file upload event
		 *
		 * @param event         a handle to the FileTransferUploadEvent object
		 * */
		public void upload(FileTransferUploadEvent event) {
			output("FTP: Uploaded : " + event.getFilename());
		}
	
		/**
		 * Performs any actions associated with a file download event
		 *
		 * @param event         a handle to the FileTranferDownloadEvent object
		 * */
		public void download(FileTransferDownloadEvent event) {
			output("FTP: Downloaded : " + event.getFilename());
		}
	
		/**
		 * Performs any actions associated with a generic file transfer event
		 *
		 * @param event         a handle to the FileTransferProgressEvent object
		 * */
		public void progress(FileTransferProgressEvent event) {
			// One line per progress event with bytes so far and total; only a repeat of the
			// previous line is dropped.
			output("FTP: File: " + event.getFilename() + " , Transferred = " + event.getBytes() + " . Total = " + event.getTotalBytes());
		}
	
		/**
		 * Performs any actions associated with an ftp command event.
		 *
		 * @param event         a handle to the FileTransferCommandEvent object
		 * */
		public void commandSent(FileTransferCommandEvent event) {
			// Any command containing the uppercase text PASS is logged as PASS *** so the password
			// argument is not written to the log.
			if (event.getCommand().indexOf("PASS") > -1) {
				output("FTP: Command : PASS ***");
			} else {
				output("FTP: Command : " + event.getCommand());
			}
		}
	
		/**
		 * Performs any actions associated with an ftp response.
		 *
		 * @param event         a handle to the FileTransferResponseEvent object
		 * */
		public void responseReceived(FileTransferResponseEvent event) {
			output("FTP: Response : " + event.getResponse());
		}
	
		/**
		 * Performs any actions associated with a directory delete event.
		 *
		 * @param event         a handle to the FileTransferDeleteDirEvent object
		 * */
		public void deleteDir(FileTransferDeleteDirEvent event) {
			output("FTP: Directory deleted : " + event.getDirectory());
		}
	
		/**
		 * Performs any actions associated with a  file delete
		 *
		 * @param event         a handle to the FileTransferDeleteFileEvent object
		 * */
		public void deleteFile(FileTransferDeleteFileEvent event) {
			output("FTP: File deleted : " + event.getFile());
		}
	
		/**
		 * Performs any actions associated with a  file rename
		 *
		 * @param event         a handle to the FileTransferRenameFileEvent object
		 * */
		public void renameFile(FileTransferRenameFileEvent event) {
			output("FTP: File renamed : " + event.getNewFile());
		}
	
		/**
		 * Performs any actions associated with a directory create
		 *
		 * @param event         a handle to the FileTransferCreateDirEvent object
		 * */
		public void createDir(FileTransferCreateDirEvent event) {
			output("FTP: Directory created : " + event.getDirectory());
		}
	
		/**
		 * Performs any actions associated with a directory change
		 *
		 * @param event         a handle to the FileTranferChangeDirEvent object
		 * */
		public void changeDir(FileTransferChangeDirEvent event) {
			output("FTP: Current directory : " + event.getDirectory());
		}
	
		/**
		 * Performs any actions associated with SSL handshake completion
		 *
		 * @param event         a handle to the FileTransferSslHandshakeEvent object
		 * */
		public void sslHandshakeCompleted(FileTransferSslHandshakeEvent event) {
			output("FTP: SSL handshake completed");
		}
	
	} // end inner-class OutputUpdater

}
