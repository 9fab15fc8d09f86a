/*
 * Presents a two-pane file manager: the local file system on the left and a remote FTP server on
 * the right, reached through a single Chilkat CkFtp2 connection opened from a saved profile.
 * Toolbar buttons, popup menus and double-clicks call action methods. Each action that touches the
 * server, and each directory listing, hands the slow work to a SwingWorker whose done() updates
 * the tables, the path fields and the log on the event thread. The connection, the selected
 * profile, the home folder captured at connect time, the current transfer worker and its
 * TaskStopper are held in fields shared by these actions. Remote actions require connect() to have
 * succeeded first.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkFtp2Progress;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.jscape.ChilkatFtpFile;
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
 * Main FTP browser window; it also acts as the ProfileChangeListener that the profiles window
 * notifies so the profile combo box can be reloaded.
 */
public class FtpBrowser2_jscape extends JFrame implements ProfileChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Root panel; the getter below returns it typed as JPanel instead of the base class's
	 * Container.
	 */
	private JPanel contentPane;
	private JTable localDirTable;
	private JTable remoteDirTable;
	/**
	 * Log pane written by output() and by the OutputUpdater callbacks; it is created at field
	 * initialisation so output() works even while the constructor is still running.
	 */
	private JTextArea loggingTextArea = new JTextArea();
	private JTextField localDirText;
	private JTextField remoteDirText;
	private JLabel hostLabel;
	private JComboBox profileBox;
	/**
	 * Backs the local table; its directory changes only through listLocalDirInBackground.
	 */
	private LocalDirectoryTableModel localDirTableModel;
	/**
	 * Backs the remote table; closeConnection replaces it with an empty model so the old listing
	 * disappears.
	 */
	private FtpDirectoryTableModel_jscape ftpDirTableModel;
	/**
	 * Connection shared by every remote action; it stays null until connect() finishes, and
	 * remains non-null after a disconnect, which is why the actions test both null and
	 * get_IsConnected().
	 */
	private CkFtp2 ftp;
	/**
	 * Profile name taken from the combo box by connect(); reconnect() reuses it, and an empty
	 * value makes the remote actions refuse to run.
	 */
	private String profile = "";
	/**
	 * Server working directory right after login, used by the Home button and as the default when
	 * the profile names no remote directory.
	 */
	String ftpHomeDirectory = "";
	/**
	 * Holds only the most recent upload or download worker, so Stop Transfer can cancel it; other
	 * methods use local SwingWorker variables of the same name.
	 */
	private SwingWorker<Void, Vector> worker;
	/**
	 * Replaced for each directory upload and for each downloaded row, so Stop Transfer reaches
	 * only the walker created last.
	 */
	private TaskStopper taskStopper;

	public TaskStopper getTaskStopper() {
		return taskStopper;
	}

	/**
	 * Standalone entry point; it builds the window on the event thread and opens the profiles
	 * window straight away.
	 */
	public static void main(String[] args) {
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
	 * Builds the toolbar, the two directory panes with their side toolbars and popup menus, and
	 * the log tab; when launchProfilesWindow is true it also opens the profiles window.
	 */
	public FtpBrowser2_jscape(Boolean launchProfilesWindow) {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Frame takes 15/20 of the screen width and 7/10 of its height, e.g. a 1920x1080 screen
		// gives 1440x756, before it is centred.
		int frameWidth = (scrnSize.width * 15) / 20;
		int frameHeight = (scrnSize.height * 7) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		setIconImage(MainToolbar.getApplicationImage());
		setTitle("FTP Browser (Chilkat Library)");
		GuiUtils.centerMe(this);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		JToolBar toolBar = new JToolBar();

		JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
		profilesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// If the profiles window is no longer showing once its constructor returns, the
				// names are reloaded so edits appear in the box at once.
				FtpProfiles2_jscape ftpj = new FtpProfiles2_jscape(FtpBrowser2_jscape.this);
				if (!ftpj.isShowing()) {
					loadProfileNames();
				}

			}
		});
		profilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		profilesButton.setBorderPainted(false);
		profilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(profilesButton);

		profileBox = new JComboBox();
		profileBox.setMaximumSize(new Dimension(200, 48));
		profileBox.setEditable(true);
		// Each change of selection writes the chosen name back as last_profile, so
		// loadProfileNames can reselect it on the next start.
		profileBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {

				// loadProfileNames empties the box before refilling it; this check stops events
				// fired during that step from reading a missing selection.
				if (profileBox.getItemCount() == 0) {
					return;
				}

				String profile = profileBox.getSelectedItem().toString();

				Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
				props.put("last_profile", profile);

				// The whole profiles file is loaded, changed in this one key and saved again, so
				// other profile settings are kept.
				UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data");
			}

		});
		toolBar.add(profileBox);
		// Filled before the other controls exist; the listener above therefore runs once for the
		// reselected last profile, which only rewrites the same value.
		loadProfileNames();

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
			public void actionPerformed(ActionEvent arg0) {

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

		JSplitPane mainSplitPane = new JSplitPane();
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setOneTouchExpandable(true);
		// The top directory area gets 70% of any extra height and the log below gets 30%.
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
		// The field is read-only, so this listener is the only way to copy the path out of it.
		localDirText.addMouseListener(new com.galbelor.gui.utils.CopyPasteClipboard(localDirText));
		localDirText.setText(System.getProperty("user.home"));
		localDirPanel.add(localDirText, BorderLayout.NORTH);

		JToolBar localToolBar = new JToolBar();
		localToolBar.setMinimumSize(new Dimension(0, 0));
		final JPopupMenu localPopupMenu = new JPopupMenu();
		localToolBar.setOrientation(SwingConstants.VERTICAL);
		localDirPanel.add(localToolBar, BorderLayout.EAST);

		JButton localParentDirButton = new JButton(Images.MOVEUP24);
		localParentDirButton.setToolTipText("Go UP to Parent Directory");
		localParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localParentDir();
			}
		});
		localToolBar.add(localParentDirButton);

		JButton localHomeDirButton = new JButton(Images.HOUSE24);
		localHomeDirButton.setToolTipText("Home Directory");
		localHomeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localHomeDir();
			}
		});
		localToolBar.add(localHomeDirButton);

		JButton localChangeDirButton = new JButton(Images.DIR24);
		localChangeDirButton.setToolTipText("Change Directory");
		localChangeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localChangeDir();
			}
		});
		localToolBar.add(localChangeDirButton);

		JButton localMakeDirButton = new JButton(Images.NEWDIR24);
		localMakeDirButton.setToolTipText("Make Directory");
		localMakeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localMakeDir();
			}
		});
		localToolBar.add(localMakeDirButton);

		final JButton localTransferButton = new JButton(Images.FORWARD24);
		localTransferButton.setToolTipText("Upload Files or Folders");
		localTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localTransfer();
			}
		});
		localToolBar.addSeparator(new Dimension(24, 24));
		localToolBar.add(localTransferButton);

		localToolBar.addSeparator(new Dimension(24, 24));

		JMenuItem localTransferMenuItem = new JMenuItem("Upload", Images.FORWARD24);
		localTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localTransfer();
			}
		});
		localPopupMenu.add(localTransferMenuItem);

		JButton localDeleteButton = new JButton(Images.CUT24);
		localDeleteButton.setToolTipText("Delete");
		localDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localDelete();
			}
		});
		localToolBar.add(localDeleteButton);

		JMenuItem localDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		localDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localDelete();
			}
		});
		localPopupMenu.add(localDeleteMenuItem);

		JButton localRenameButton = new JButton(Images.EDIT24);
		localRenameButton.setToolTipText("Rename");
		localRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localRename();
			}
		});
		localToolBar.add(localRenameButton);

		JMenuItem localRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		localRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localRename();
			}
		});
		localPopupMenu.add(localRenameMenuItem);

		JButton localRefreshButton = new JButton(Images.REFRESH24);
		localRefreshButton.setToolTipText("Refresh");
		localRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localRefresh();
			}
		});
		localToolBar.add(localRefreshButton);

		JButton localViewButton = new JButton(Images.VIEW24);
		localViewButton.setToolTipText("View");
		localViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localView();
			}
		});
		localToolBar.add(localViewButton);

		JMenuItem localViewMenuItem = new JMenuItem("View", Images.VIEW24);
		localViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				localView();
			}
		});
		localPopupMenu.add(localViewMenuItem);

		JScrollPane localDirScrollPane = new JScrollPane();
		localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);

		// The table starts in the user's home directory, matching the text field set just above.
		localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));
		localDirTable = new JTable(localDirTableModel);
		localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		localDirTable.getTableHeader().setReorderingAllowed(false);
		// With sorting on, view rows differ from model rows; the actions below convert with
		// convertRowIndexToModel or read through the table's view-based getValueAt.
		localDirTable.setAutoCreateRowSorter(true);
		// Column 4 holds Date values; the renderer field is ready here because field initialisers
		// run before the constructor body.
		localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
		localDirTable.setComponentPopupMenu(localPopupMenu);

		// Restores widths saved earlier by the Width button under the key localDirTable.
		ColumnWidths.setColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(),
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
		localDirScrollPane.setViewportView(localDirTable);

		JPanel remoteDirPanel = new JPanel();
		directorySplitPane.setRightComponent(remoteDirPanel);
		remoteDirPanel.setLayout(new BorderLayout(0, 0));

		remoteDirText = new JTextField(15);
		remoteDirText.setEditable(false);
		remoteDirText.addMouseListener(new com.galbelor.gui.utils.CopyPasteClipboard(remoteDirText));
		// Right-aligned next to the remote path; connect and reconnect fill in the host name, and
		// closeConnection clears it.
		hostLabel = new JLabel("", JLabel.RIGHT);
		JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remoteDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);
		remoteDirPanel.add(remHostPanel, BorderLayout.NORTH);

		JToolBar remoteToolBar = new JToolBar();
		remoteToolBar.setMinimumSize(new Dimension(0, 0));
		final JPopupMenu remotePopupMenu = new JPopupMenu();
		remoteToolBar.setOrientation(SwingConstants.VERTICAL);
		remoteDirPanel.add(remoteToolBar, BorderLayout.WEST);

		JButton remoteParentDirButton = new JButton(Images.MOVEUP24);
		remoteParentDirButton.setToolTipText("Go UP to Parent Directory");
		remoteParentDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteParentDir();
			}
		});
		remoteToolBar.add(remoteParentDirButton);

		JButton remoteHomeDirButton = new JButton(Images.HOUSE24);
		remoteHomeDirButton.setToolTipText("Home Directory");
		remoteHomeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteHomeDir();
			}
		});
		remoteToolBar.add(remoteHomeDirButton);

		JButton remoteChangeDirButton = new JButton(Images.DIR24);
		remoteChangeDirButton.setToolTipText("Change Directory");
		remoteChangeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteChangeDir();
			}
		});
		remoteToolBar.add(remoteChangeDirButton);

		JButton remoteMakeDirButton = new JButton(Images.NEWDIR24);
		remoteMakeDirButton.setToolTipText("Make Directory");
		remoteMakeDirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteMakeDir();
			}
		});
		remoteToolBar.add(remoteMakeDirButton);

		final JButton remoteTransferButton = new JButton(Images.BACK24);
		remoteTransferButton.setToolTipText("Get Files or Folders");
		remoteTransferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteTransfer();
			}
		});
		remoteToolBar.addSeparator(new Dimension(24, 24));
		remoteToolBar.add(remoteTransferButton);

		remoteToolBar.addSeparator(new Dimension(24, 24));

		JMenuItem remoteTransferMenuItem = new JMenuItem("Download", Images.BACK24);
		remoteTransferMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteTransfer();
			}
		});
		remotePopupMenu.add(remoteTransferMenuItem);

		JButton remoteDeleteButton = new JButton(Images.CUT24);
		remoteDeleteButton.setToolTipText("Delete");
		remoteDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteDelete();
			}
		});
		remoteToolBar.add(remoteDeleteButton);

		JMenuItem remoteDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		remoteDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteDelete();
			}
		});
		remotePopupMenu.add(remoteDeleteMenuItem);

		JButton remoteRenameButton = new JButton(Images.EDIT24);
		remoteRenameButton.setToolTipText("Rename");
		remoteRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteRename();
			}
		});
		remoteToolBar.add(remoteRenameButton);

		JMenuItem remoteRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		remoteRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteRename();
			}
		});
		remotePopupMenu.add(remoteRenameMenuItem);

		JButton remoteRefreshButton = new JButton(Images.REFRESH24);
		remoteRefreshButton.setToolTipText("Refresh");
		remoteRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteRefresh();
			}
		});
		remoteToolBar.add(remoteRefreshButton);

		JButton remoteViewButton = new JButton(Images.VIEW24);
		remoteViewButton.setToolTipText("View");
		remoteViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteView();
			}
		});
		remoteToolBar.add(remoteViewButton);

		JMenuItem remoteViewMenuItem = new JMenuItem("View", Images.VIEW24);
		remoteViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				remoteView();
			}
		});
		remotePopupMenu.add(remoteViewMenuItem);

		JButton remoteCommandButton = new JButton(Images.SCRIPT24);
		remoteCommandButton.setToolTipText("Issue Command");
		remoteCommandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				issueCommand();
			}
		});
		remoteToolBar.add(remoteCommandButton);

		JScrollPane remoteDirScrollPane = new JScrollPane();
		remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);

		// The remote model gets no connection here; connect() supplies one through setFtpObject
		// before the first listing.
		ftpDirTableModel = new FtpDirectoryTableModel_jscape();
		remoteDirTable = new JTable(ftpDirTableModel);
		remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remoteDirTable.getTableHeader().setReorderingAllowed(false);
		remoteDirTable.setAutoCreateRowSorter(true);
		remoteDirTable.setComponentPopupMenu(remotePopupMenu);

		remoteDirScrollPane.setViewportView(remoteDirTable);

		JTabbedPane bottomTabPane = new JTabbedPane();
		mainSplitPane.setBottomComponent(bottomTabPane);

		loggingTextArea.setRows(8);
		loggingTextArea.addMouseListener(new com.galbelor.gui.utils.CopyPasteClipboard(loggingTextArea));

		JScrollPane loggingScrollpane = new JScrollPane();
		loggingScrollpane.setViewportView(loggingTextArea);
		bottomTabPane.add("Log", loggingScrollpane);

		localDirTable.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				// Double-click opens a directory in the same pane or hands a file to the desktop's
				// default application.
				if (e.getClickCount() == 2) {

					localDirDblClk();

				}
			}

			public void mousePressed(MouseEvent e) {

				// Right-click first selects the row under the pointer, so the popup menu acts on
				// that row and not on an earlier selection.
				if (SwingUtilities.isRightMouseButton(e)) {

					Point p = e.getPoint();
					int rowNumber = localDirTable.rowAtPoint(p);
					ListSelectionModel model = localDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}

		});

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

		if (launchProfilesWindow) {

			// Same reload of profile names as the Profiles button, for the first window opened
			// from main.
			FtpProfiles2_jscape ftpj = new FtpProfiles2_jscape(this);
			if (!ftpj.isShowing()) {
				loadProfileNames();
			}

		}

	}

	/**
	 * Called through ProfileChangeListener when profiles are edited elsewhere.
	 */
	public void refreshProfilesList() {

		loadProfileNames();

	}

	public JPanel getContentPane() {
		return contentPane;
	}

	/**
	 * Formats Date cells with the locale's medium date and time style; other values pass through
	 * unchanged to the default renderer.
	 */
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
	 * Rebuilds the combo box from the profiles file: every key that starts with profile_
	 * contributes its value as a name, the names are sorted alphabetically, and last_profile is
	 * selected if it is set.
	 */
	void loadProfileNames() {

		try {

			profileBox.removeAllItems();

			ArrayList<String> profilesList = new ArrayList<String>();
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);

			for (Enumeration<?> enumer = props.propertyNames(); enumer.hasMoreElements();) {

				String key = (String) enumer.nextElement();

				if (key.startsWith("profile_")) {
					profilesList.add(props.getProperty(key));
				}

			}

			// An empty default means no profile is preselected when the file has no last_profile
			// key.
			String profile = props.getProperty("last_profile", "");
			Collections.sort(profilesList);

			for (String item : profilesList) {
				profileBox.addItem(item);
			}

			if (profile.length() > 0) {
				profileBox.setSelectedItem(profile);
			}

		} catch (Exception e) {

			// Any failure while reading the file is logged; the box may then be left partly
			// filled.
			output(e.getMessage());
			output("Error loading profile data");
		}
	}

	protected void newTask() {

		// Opens a task window with both current directory paths filled in, so a scheduled task can
		// repeat what is being browsed.
		Ftp_jscape fj = new Ftp_jscape(this, "");
		fj.getRemoteDirText().setText(remoteDirText.getText());
		fj.getLocalDirText().setText(localDirText.getText());

	}

	protected void newBrowser() {

		// Starts a separate process that runs this class's main, so the new browser has its own
		// connection and state and survives this window being closed.
		String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.jscape.FtpBrowser2_jscape", "");
		File workingDir = new File(Paths.MAIN_FOLDER);
		String[] commandArray = EngineLauncher.getArgumentArray(command);
		ProcessBuilder pb = new ProcessBuilder();
		pb.directory(workingDir);
		pb.command(commandArray);

		try {
			pb.start();
		} catch (IOException e) {

			// Only a launch failure is reported; the new process is not watched after it starts.
			Log.debug(e);
			JOptionPane.showMessageDialog(this,
					"ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Stores the current column widths of both tables in the FTP panel settings file; the
	 * constructor and connect() read them back under the same keys.
	 */
	protected void columnWidths() {

		ColumnWidths.saveColumnWidths("localDirTable", localDirTable, localDirTableModel.getColumnNames(),
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, "", false);
		ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, ftpDirTableModel.getColumnNames(),
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH, "", false);
		JOptionPane.showMessageDialog(this, "Column Widths Saved");

	}

	protected void help() {

		@SuppressWarnings("unused")
		HelpFile h = new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));

	}

	/**
	 * Cancels the last upload or download worker and tells its directory walker to stop through
	 * the TaskStopper; with no transfer started there is nothing to do.
	 */
	protected void stopTransfer() {

		try {
			if (worker != null) {
				// single file transfers never create a task stopper
				if (taskStopper != null) {
					taskStopper.stopTask();
				}
				// Cancelling with interrupt makes the loop in the transfer worker stop before its
				// next selected row; a single file already being sent by PutFile is not
				// interrupted through the TaskStopper.
				worker.cancel(true);
				output("Stopping pending file transfers");
			}
		} catch (Exception e) {

			output("Failed to stop transfer.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Moves the local pane up one level; at a file system root getParentFile returns null and
	 * nothing changes.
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
	 * The chooser offers directories only, and cancelling it leaves the current listing as it is.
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

			output("Failed to change local dir.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Creates one subdirectory of the directory shown in the path field; File.mkdir makes a single
	 * level and returns false if the name exists or the parent cannot be written.
	 */
	protected void localMakeDir() {

		try {

			JTextField tf = new JTextField(25);
			String parent = localDirText.getText();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));

			// A null result means the dialog was cancelled; an empty name is not filtered out
			// here.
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

			output("Failed to create local directory.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Deletes every selected row after one confirmation, working from the last selected row to the
	 * first; plain File.delete removes only files and empty directories.
	 */
	protected void localDelete() {

		try {

			String dir = localDirText.getText();
			int[] rows = localDirTable.getSelectedRows();

			if (rows.length == 0) {

				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}

			int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"),
					MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);

			if (del != JOptionPane.YES_OPTION) {
				return;
			}

			for (int i = rows.length - 1; i >= 0; i--) {

				// Row indices are converted to model order because sorting may have reordered the
				// view; column 1 holds the file name.
				String file = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();
				String filePath = dir + File.separator + file;
				File f = new File(filePath);

				if (f.isFile()) {

					// A file that cannot be deleted is reported and the loop goes on to the next
					// row.
					if (!f.delete()) {
						output(MessagesGui.getString("FtpPanel.cannotDelFilMsg"));
					}

				} else {
					// A directory that cannot be deleted, for example because it still has
					// contents, stops the loop and skips the refresh below.
					if (!f.delete()) {
						output("ERROR: Failed to delete directory.");
						return;
					}
				}
			}

			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));

		} catch (Exception e) {

			output("Failed to delete.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Renames only the first selected row, in place in the current directory.
	 */
	protected void localRename() {

		try {

			int sel = localDirTable.getSelectedRow();
			if (sel < 0) {

				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}

			String dir = localDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));

			if (name == null) {
				return;
			}

			String oldName = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(sel), 1).toString();
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			// The return value of renameTo is not checked; the refresh below lets the table show
			// whether the name changed.
			oldPath.renameTo(newPath);

			output("please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));

		} catch (Exception e) {

			output("Failed to rename.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Uploads every selected local row into the current remote directory in the background: files
	 * go through a single PutFile, directories through a recursive FtpPutDirTree walker.
	 */
	protected void localTransfer() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		// A dropped connection is reopened and the upload is not started; the user has to click
		// again once the reconnect finishes.
		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		// Converted to model indices here on the event thread, since the worker must not query the
		// sorted view from its own thread.
		final int[] rows = localDirTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = localDirTable.convertRowIndexToModel(rows[i]);
		}

		if (rows.length == 0) {

			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}

		worker = new SwingWorker<Void, Vector>() {

			public Void doInBackground() {

				for (int i = 0; i < rows.length; i++) {

					// Stop Transfer cancels this worker; the rows after the current one are skipped.
					if (isCancelled()) {
						break;
					}
					String name = localDirTableModel.getValueAt(rows[i], 1).toString();
					String localSubPath = localDir + File.separator + name;
					// Remote paths always use a forward slash, while local paths use the platform
					// separator.
					String remoteSubPath = remoteDir + "/" + name;

					File localFile = new File(localSubPath);

					if (localFile.isFile()) {

						boolean success = ftp.PutFile(localSubPath, remoteSubPath);
						if (!success) {
							output(ftp.lastErrorText());
						}

					} else {

						// The walker gets the same connection object, so the upload runs through
						// the browser's own session.
						FtpPutDirTree_jscape fpdt = new FtpPutDirTree_jscape(ftp, localSubPath, remoteSubPath, false,
								FtpDirectoryListParser_jscape.FULL_LISTING);

						// Subdirectories are included so the whole folder tree is copied, not just
						// its top-level files.
						fpdt.setIncludeSubDirs(true);
						// A new stopper per directory lets Stop Transfer end the walker that is
						// running right now.
						taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
						fpdt.setTaskStopper(taskStopper);
						fpdt.setTransferMode(FtpTask_jscape.AUTO_MODE);
						fpdt.startFileWalker();

					}
				}

				return null;
			}

			// Can safely update the GUI from this method.
			public void done() {

				// Runs whether the loop finished, failed or was cancelled, and relists the remote
				// directory captured when the upload started.
				output("Transfer complete.  Please wait.. refreshing directory listing");
				listFtpDirInBackground(remoteDir);

			}
		};

		worker.execute();

	}

	protected void localRefresh() {

		String dir = localDirText.getText();
		output("please wait.. refreshing directory listing");
		listLocalDirInBackground(new File(dir));

	}

	/**
	 * Opens the selected item with the desktop's default application; if opening it throws, the
	 * containing folder is opened instead.
	 */
	protected void localView() {

		int sel = localDirTable.getSelectedRow();
		if (sel < 0) {

			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}

		try {

			String dir = localDirText.getText();
			// JTable.getValueAt takes view indices, so the sorted row and column are mapped to the
			// model by the table.
			String file = localDirTable.getValueAt(sel, 1).toString();
			String filePath = dir + File.separator + file;

			try {
				// open file
				Desktop.getDesktop().open(new File(filePath));
			} catch (Exception e) {

				// open folder
				Desktop.getDesktop().open(new File(dir));

			}

		} catch (Exception e) {

			JOptionPane.showMessageDialog(this, e.getMessage());
		}

	}

	/**
	 * Double-click handler: enters a directory or opens a file with its associated application.
	 */
	protected void localDirDblClk() {

		try {

			int sel = localDirTable.getSelectedRow();

			// Column 1 is the name column; a null value means there is no name to act on.
			final Object val = localDirTable.getValueAt(sel, 1);

			if (val == null) {
				return;
			}

			String fileName = val.toString();
			String dir = localDirText.getText();
			File currentDir = new File(dir);
			File fileObject = new File(currentDir, fileName);

			if (fileObject.isDirectory()) {

				output("please wait.. getting directory listing");
				listLocalDirInBackground(fileObject);

			} else {

				// open file which belongs to default app
				Desktop.getDesktop().open(fileObject);

			}

		} catch (Exception e) {

			output("Operation failed.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Reads the directory off the event thread; the path field and the log are updated in done()
	 * only after the model has been switched.
	 */
	private void listLocalDirInBackground(final File dir) {

		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

			boolean success;

			public Void doInBackground() {

				// The result is kept in a field because done() runs later on the event thread and
				// needs it to pick the message.
				success = localDirTableModel.setDirectory(dir);

				return null;

			}

			// Can safely update the GUI from this method.
			public void done() {

				if (success) {

					localDirText.setText(dir.getAbsolutePath());
					output("Changed local directory to: " + dir.getAbsolutePath());

				} else {

					output("ERROR: Failed to change local directory to: " + dir.getAbsolutePath());
				}

			}
		};

		worker.execute();

	}

	/**
	 * Opens a connection for the selected profile in the background, then lists the profile's
	 * local directory and its remote directory, falling back to the user's home and the server's
	 * login folder when the profile leaves them empty.
	 */
	protected void connect() {

		try {

			profile = profileBox.getSelectedItem().toString();
			if (profile == null || profile.length() == 0) {

				JOptionPane.showMessageDialog(this, "Please create profile");
				return;
			}

			// Only one session per window; a second connect is refused until Close Connection is
			// used.
			if (ftp != null && ftp.get_IsConnected()) {

				JOptionPane.showMessageDialog(this, "Please close current connection, before connecting again.");
				return;

			}

			// Profile settings are stored as <profile>_locDir and <profile>_remDir in the same
			// properties file that holds the profile names.
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			String locDir = props.getProperty(profile + "_locDir");

			if (locDir.trim().equals("")) {

				locDir = System.getProperty("user.home");
			}

			String locDirFin = locDir;

			// A local directory that does not exist stops the connect before any network work
			// starts.
			if (!new File(locDir).isDirectory()) {

				JOptionPane.showMessageDialog(this,
						"Invalid local directory entered in profile: " + locDir);
				return;
			}

			output("Please wait.  Connecting..");

			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

				FtpConnect_jscape c;

				public Void doInBackground() {

					c = new FtpConnect_jscape();
					// The connect call returns null on failure, and done() tests for that; the
					// error text then comes from the connector's getMessage().
					ftp = c.connect(profile, null, null, null, false);

					// Progress callbacks write finished uploads and downloads into the log; this
					// object is attached only on this path, not on reconnect.
					OutputUpdater ou = new OutputUpdater();
					ou.setTextArea(loggingTextArea);
					ftp.put_EventCallbackObject(ou);

					return null;
				}

				public void done() {

					if (ftp == null) {
						output("Failed to Connect. " + c.getMessage());
					} else {

						hostLabel.setText(c.getHost());
						// Captured once per connection so the Home button can go back to the login
						// folder later.
						ftpHomeDirectory = ftp.getCurrentRemoteDir();
						output("Connected:  Users FTP home folder = " + ftpHomeDirectory);

						output("please wait.. listing local directory");
						listLocalDirInBackground(new File(locDirFin));

						String remDir = props.getProperty(profile + "_remDir", "");
						if (remDir.length() == 0) {

							remDir = ftpHomeDirectory;
						}

						// The model needs the connection before listing; the date renderer and the
						// saved column widths for the remote table are applied after that.
						ftpDirTableModel.setFtpObject(ftp);
						remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
						ColumnWidths.setColumnWidths("remoteDirTable", remoteDirTable,
								ftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);

						output("please wait.. listing remote directory");
						listFtpDirInBackground(remDir);

					}
				}
			};

			worker.execute();

		} catch (Exception e) {

			output("Failed to connect.  Error message is: " + e.getMessage());
		}
	}

	/**
	 * Disconnects in the background, then swaps in an empty remote model and clears the host label
	 * and path; the ftp field stays set, so later actions see a closed session and reconnect.
	 */
	protected void closeConnection() {

		if (ftp == null) {
			return;
		}

		if (ftp.get_IsConnected()) {

			output("Please wait.  Disconnecting..");

			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

				public Void doInBackground() {

					ftp.Disconnect();
					return null;
				}

				public void done() {

					ftpDirTableModel = new FtpDirectoryTableModel_jscape();
					remoteDirTable.setModel(ftpDirTableModel);
					hostLabel.setText("");
					remoteDirText.setText("");
				}
			};

			worker.execute();

		}

	}

	/**
	 * Moves the remote pane up one level by changing directory on the server and listing the new
	 * current directory.
	 */
	protected void remoteParentDir() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		// Unlike most remote actions this one does not return after starting a reconnect; the
		// parent change below is queued straight away.
		if (!ftp.get_IsConnected()) {

			reconnect(remoteDirText.getText());
		}

		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

			boolean success;

			public Void doInBackground() {

				String currentDir = ftp.getCurrentRemoteDir();
				// The parent is derived from the server's reported current directory, not from the
				// path field.
				String parentPath = getParentFtpDirPath(currentDir);
				success = ftp.ChangeRemoteDir(parentPath);

				if (!success) {
					output("Error: Failed to change to parent directory: " + parentPath);
				}

				return null;
			}

			// Can safely update the GUI from this method.
			public void done() {

				if (success) {

					output("please wait.. listing parent directory");
					listFtpDirInBackground(ftp.getCurrentRemoteDir());

				} else {

					output(ftp.lastErrorText());
				}

			}
		};

		worker.execute();

	}

	/**
	 * Cuts the path at the last slash that is not a trailing one: /a/b/c gives /a/b, /a/b/ gives
	 * /a, and /a gives an empty string that is returned as /.
	 */
	private String getParentFtpDirPath(String fileOrDirPath) {

		// Paths of length 0 or 1, such as / itself, have no parent and are returned unchanged.
		if (fileOrDirPath.length() <= 1) {
			return fileOrDirPath;
		}

		boolean endsWithSlash = fileOrDirPath.endsWith("/");

		// Expects at least one slash; with none, lastIndexOf returns -1 and substring throws.
		String parent = fileOrDirPath.substring(0, fileOrDirPath.lastIndexOf("/",
				endsWithSlash ? fileOrDirPath.length() - 2 : fileOrDirPath.length() - 1));

		if (parent.length() == 0) {
			return "/";
		} else {
			return parent;
		}

	}

	/**
	 * Lists the folder recorded at connect time; like remoteParentDir, it goes on listing after
	 * starting a reconnect.
	 */
	protected void remoteHomeDir() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {

			reconnect(ftpHomeDirectory);
		}

		output("please wait.. listing home directory");
		listFtpDirInBackground(ftpHomeDirectory);

	}

	/**
	 * Lists any path the user types; the path is passed to the server unchanged, so it may also be
	 * relative to the current directory.
	 */
	protected void remoteChangeDir() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		try {

			JTextField tf = new JTextField(25);
			String dirPath = JOptionPane.showInputDialog(tf,
					"Change Directory:  Please enter full ftp directory path");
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

			output("Failed to change remote directory.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Creates one directory under the server's current working directory and relists that
	 * directory when the server reports success.
	 */
	protected void remoteMakeDir() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {

			reconnect(remoteDirText.getText());
			return;
		}

		try {

			JTextField tf = new JTextField(25);
			// Read before the dialog opens, so the new directory goes under the folder shown when
			// the action began.
			final String parent = ftp.getCurrentRemoteDir();
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));

			if (dirName == null) {
				return;
			}

			final String child = parent + "/" + dirName;

			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

				boolean success;

				public Void doInBackground() {

					success = ftp.CreateRemoteDir(child);
					return null;
				}

				public void done() {

					if (success) {
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(parent);
					} else {
						output(ftp.lastErrorText());
					}
				}
			};

			worker.execute();

		} catch (Exception e) {

			output("Failed to make remote directory.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Deletes every selected remote row after one confirmation that warns directories are removed
	 * with their contents.
	 */
	protected void remoteDelete() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		try {

			final String dir = remoteDirText.getText();
			final int[] rows = remoteDirTable.getSelectedRows();

			if (rows.length == 0) {

				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}

			int del = JOptionPane.showConfirmDialog(null, "WARNING:  If you selected a directory, this will delete its content recursively." +
					Paths.line + "Please confirm to delete", "Please confirm to delete",
                    JOptionPane.YES_NO_OPTION);

			if (del != JOptionPane.YES_OPTION) {
				return;
			}

			// Converted after the confirmation and before the worker starts, so the indices match
			// the model even if the view is sorted.
			for (int i = 0; i < rows.length; i++) {
				rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
			}

			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

				public Void doInBackground() {

					for (int i = rows.length - 1; i >= 0; i--) {

						// Each name is looked up in a fresh listing of the current directory to
						// learn whether it is a file or a directory; names that are no longer
						// there are skipped.
						String name = ftpDirTableModel.getValueAt(rows[i], 1).toString();
						ChilkatFtpFile remoteFile = getChilkatFtpFile(name);
						if (remoteFile == null) {
							continue;
						}

						if (remoteFile.isDirectory()) {

							// Directories are removed by a path built from the path field, while
							// files below are deleted by bare name relative to the server's
							// current directory.
							boolean success = ftp.RemoveRemoteDir(dir + "/" + remoteFile.getFilename());

							if (!success) {
								// Errors go through publish so they are written to the log on the
								// event thread.
								Vector v = new Vector();
								v.add("ERROR: failed to delete directory: " + name + " .  Error message is: " + ftp.lastErrorText());
								publish(v);
							}

						} else {
							boolean success = ftp.DeleteRemoteFile(remoteFile.getFilename());
							if (!success) {
								Vector v = new Vector();
								v.add("ERROR: failed to delete file: " + name + " .  Error message is: " + ftp.lastErrorText());
								publish(v);
							}
						}
					}

					return null;
				}

				// When several published vectors arrive in one batch, only the first message is
				// written to the log.
				protected void process(List<Vector> chunks) {

					output(chunks.get(0).get(0).toString());

				}

				// The listing is refreshed even after failed deletions, so the table reflects what
				// is left on the server.
				public void done() {

					output("please wait.. refreshing directory listing");
					listFtpDirInBackground(dir);
				}
			};

			worker.execute();

		} catch (Exception e) {

			output("Failed to delete remote file or directory.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Renames only the first selected remote row, keeping it in the directory shown in the path
	 * field.
	 */
	protected void remoteRename() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		try {

			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {

				JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
				return;
			}

			final String dir = remoteDirText.getText();
			JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));

			if (name == null) {
				return;
			}

			String oldName = ftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(sel), 1).toString();
			String oldPath = dir + "/" + oldName;
			String newPath = dir + "/" + name;

			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

				boolean success;

				public Void doInBackground() {

					// The new name is joined to the same directory, so this renames in place
					// rather than moving the item.
					success = ftp.RenameRemoteFile(oldPath, newPath);
					return null;
				}

				public void done() {

					if (success) {
						output("please wait.. refreshing directory listing");
						listFtpDirInBackground(dir);
					} else {
						output(ftp.lastErrorText());
					}
				}
			};

			worker.execute();

		} catch (Exception e) {

			output("Failed to rename remote file.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Downloads every selected remote row into the current local directory in the background,
	 * using a directory walker for both files and folders.
	 */
	protected void remoteTransfer() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		final int[] rows = remoteDirTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
		}

		if (rows.length == 0) {

			JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
			return;
		}

		worker = new SwingWorker<Void, Vector>() {

			public Void doInBackground() {

				for (int i = 0; i < rows.length; i++) {

					// Stop Transfer cancels this worker; the rows after the current one are skipped.
					if (isCancelled()) {
						break;
					}
					String name = ftpDirTableModel.getValueAt(rows[i], 1).toString();

					String remoteSubPath = remoteDir + "/" + name;
					String localSubPath = localDir + File.separator + name;

					// The lookup lists the server's current directory again for each row to decide
					// whether the name is a file or a directory.
					ChilkatFtpFile remoteFile = getChilkatFtpFile(name);

					if (remoteFile == null) {

						output("ERROR:  failed to process: " + name);
						continue;
					}

					FtpGetDirTree_jscape fgdt;

					if (remoteFile.isDirectory()) {

						fgdt = new FtpGetDirTree_jscape(ftp, localSubPath, remoteSubPath, false,
								FtpDirectoryListParser_jscape.FULL_LISTING);
						fgdt.setIncludeSubDirs(true);

					} else {

						// A single file is fetched by walking the current remote directory without
						// subdirectories and with a filter set to that one name.
						fgdt = new FtpGetDirTree_jscape(ftp, localDir, remoteDir, false,
								FtpDirectoryListParser_jscape.FULL_LISTING);

						fgdt.setFileFilter(name);
						fgdt.setIncludeSubDirs(false);
					}

					// One new stopper for each row, so Stop Transfer reaches the walker that is
					// running at that moment.
					taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
					fgdt.setTaskStopper(taskStopper);
					fgdt.setTransferMode(FtpTask_jscape.AUTO_MODE);
					fgdt.startFileWalker();

				}

				return null;
			}

			// Can safely update the GUI from this method.
			public void done() {

				// The local side is relisted because that is where the downloaded files appear.
				output("please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(localDir));

			}
		};

		worker.execute();
	}

	protected void remoteRefresh() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		output("please wait.. refreshing directory listing");
		String currentDir = ftp.getCurrentRemoteDir();
		listFtpDirInBackground(currentDir);

	}

	/**
	 * View on the remote side does the same as a double-click: enters directories and downloads
	 * and opens files.
	 */
	protected void remoteView() {

		remoteDirDblClk();

	}

	/**
	 * Copies one file from the server's current directory into localDir and then opens it with the
	 * desktop's default application.
	 */
	private void downloadAndViewRemoteFile(final String fileName, final String localDir) {

		output(MessagesGui.getString("FtpPanel.downWaitMsg"));

		// perform download in background process
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

			boolean success;

			public Void doInBackground() {

				// The remote path is built from the server's current directory at the time the
				// worker runs.
				String remotepath = ftp.getCurrentRemoteDir() + "/" + fileName;
				success = ftp.GetFile(remotepath, localDir + File.separator + fileName);

				return null;
			}

			// Can safely update the GUI from this method.
			public void done() {

				if (success) {

					// If the file cannot be opened, the folder it was saved to is opened instead;
					// failures in both steps are not reported.
					Desktop d = Desktop.getDesktop();
					try {
						d.open(new File(localDir, fileName));
					} catch (Exception e) {
						try {
							d.open(new File(localDir));
						} catch (IOException e1) {
							// nothing further
						}
					}

				}

			}
		};

		worker.execute();
	}

	/**
	 * Enters a remote directory, or downloads a file into a temp folder under the user's home and
	 * opens it.
	 */
	protected void remoteDirDblClk() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}

		try {

			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {

				JOptionPane.showMessageDialog(this, "Please select a row");
				return;
			}

			// View-based lookup, so the name matches the row that is visible after sorting.
			final Object val = remoteDirTable.getValueAt(sel, 1);

			if (val == null) {
				return;
			}

			String fileName = val.toString();

			ChilkatFtpFile remoteFile = getChilkatFtpFile(fileName);
			if (remoteFile == null) {

				output("ERROR: Failed to get selected file/directory information");
				return;
			}

			if (remoteFile.isDirectory()) {

				output("please wait.. getting directory listing");
				// The bare directory name is passed on, so the change is relative to the server's
				// current directory.
				listFtpDirInBackground(remoteFile.getFilename());

			} else {

				String localDir = System.getProperty("user.home") + File.separator + "temp";

				File temp = new File(localDir);
				// Only a single level is created; mkdir fails quietly if the home directory cannot
				// be written, and the download then reports nothing.
				if(!temp.exists()){

					temp.mkdir();
				}

				// download and open/view file
				downloadAndViewRemoteFile(fileName, localDir);

			}

		} catch (Exception e) {

			output("Operation failed.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Changes the server's working directory and reloads the remote model in the background, then
	 * shows the server's reported path in the field.
	 */
	private void listFtpDirInBackground(final String ftpDir) {

		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

			boolean success;

			public Void doInBackground() {

				success = ftp.ChangeRemoteDir(ftpDir);

				// The model is asked for the listing even when the directory change failed.
				ftpDirTableModel.setDirectory(ftpDir);

				return null;
			}

			// Can safely update the GUI from this method.
			public void done() {

				if (success) {

					// The server's own current path is shown rather than ftpDir, so relative names
					// and paths with trailing slashes appear in the form the server uses.
					remoteDirText.setText(ftp.getCurrentRemoteDir());
					output("Changed Ftp directory to: " + ftpDir);

				} else {

					output(ftp.lastErrorText());
					output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);

				}

			}
		};

		worker.execute();

	}

	/**
	 * Fetches a fresh full listing of the server's current directory and returns the first entry
	 * whose name equals filename exactly, case included, or null when none matches.
	 */
	public ChilkatFtpFile getChilkatFtpFile(String filename) {

		ChilkatFtpFile[] list = new FtpDirectoryListParser_jscape(ftp, ftp.getCurrentRemoteDir(), "").getFileList();

		for (int i = 0; i < list.length; i++) {

			if (list[i].getFilename().equals(filename)) {
				return list[i];
			}
		}

		return null;
	}

	/**
	 * Opens a new connection for the stored profile and, on success, lists remotepath; callers
	 * usually return after calling this, so the user repeats the action once the listing appears.
	 */
	private void reconnect(final String remotepath) {

		output("Please wait.  Reconnecting..");

		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

			FtpConnect_jscape c;

			public Void doInBackground() {

				c = new FtpConnect_jscape();
				// The new session replaces the field for every later action; the old object is not
				// disconnected here.
				ftp = c.connect(profile, null, null, null, false);

				return null;
			}

			public void done() {

				if (ftp == null) {
					output("Failed to Connect" + c.getMessage());
				} else {

					hostLabel.setText(c.getHost());

					ftpDirTableModel.setFtpObject(ftp);

					output("please wait.. listing remote directory");
					listFtpDirInBackground(remotepath);
				}
			}
		};

		worker.execute();

	}

	/**
	 * Sends a raw command typed by the user over the open connection and writes the server's reply
	 * to the log.
	 */
	protected void issueCommand() {

		if (ftp == null || profile.length() == 0) {

			JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
			return;
		}

		if (!ftp.get_IsConnected()) {

			reconnect(remoteDirText.getText());
			return;
		}

		try {

			JTextField tf = new JTextField(25);
			final String command = JOptionPane.showInputDialog(tf, "Enter FTP command");

			if (command == null) {
				return;
			}

			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {

				String reply = "";
				String errorMessage = "";

				public Void doInBackground() {

					// sendCommand runs off the event thread; the reply is kept in a field and
					// written out in done().
					reply = ftp.sendCommand(command);
					return null;
				}

				public void done() {

					output(reply);
					if (errorMessage.length() > 0) {
						output(errorMessage);
					}
				}
			};

			worker.execute();

		} catch (Exception e) {

			output("Command failed.  Error message is: " + e.getMessage());
		}

	}

	/**
	 * Appends a line to the log pane and to the application log, trimming the pane so it never
	 * keeps more than 200000 characters.
	 */
	private void output(String message) {

		try {

			loggingTextArea.append(message + Paths.line);
			Log.log(Log.out, message);

			String text = loggingTextArea.getText();
			// Once the text passes 200000 characters the first 100000 are dropped; a
			// 200010-character log is cut to its last 100010.
			if (text.length() > 200000) {

				text = text.substring(100000);
				loggingTextArea.setText(text);
			}

			// Moves the caret to the end so the pane scrolls to the newest line; the appended
			// separator keeps the text non-empty here.
			loggingTextArea.setCaretPosition(text.length() - 1);

		} catch (RuntimeException e) {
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
	 * Receives Chilkat progress events for the connection set up by connect() and writes finished
	 * uploads and downloads to the log pane.
	 */
	class OutputUpdater extends CkFtp2Progress {

		private JTextArea outputArea;
		/**
		 * Remembers the last line written, so a repeated event with the same text is logged once.
		 */
		private String previousMessage = "";

		public void EndDownloadFile(String pathUtf8, long numBytes) {

			String message = "Downloaded: " + pathUtf8 + " , Size: " + Long.toString(numBytes);
			output(message);

		}

		public void EndUploadFile(String pathUtf8, long numBytes) {

			String message = "uploaded: " + pathUtf8 + " , Size: " + Long.toString(numBytes);
			output(message);

		}

		/**
		 * Must be called before the object is attached to the connection, since every callback
		 * writes through outputArea.
		 */
		public void setTextArea(JTextArea outputArea) {
			this.outputArea = outputArea;
		}

		/**
		 * Skips empty messages and exact repeats of the previous one, avoids a doubled line
		 * separator, and trims the pane with the same limits as the frame's own output method.
		 */
		private void output(String message) {

			try {

				if (message.equals(previousMessage) || message.length() == 0) {
					return;
				}

				previousMessage = message;

				if (message.endsWith(Paths.line)) {
					outputArea.append(message);
				} else {
					outputArea.append(message + Paths.line);
				}

				Log.log(Log.out, message);

				String text = outputArea.getText();
				if (text.length() > 200000) {

					text = text.substring(100000);
					outputArea.setText(text);
				}

				outputArea.setCaretPosition(text.length() - 1);

			} catch (RuntimeException e) {
				Log.debug(e);
			}

		}

	}

}
