/*
 * Implements a two-pane desktop browser that lists a local folder and a remote folder reached over
 * SFTP through the Maverick SSH library, with buttons and popup menus to navigate, create, rename,
 * delete, view and transfer entries on either side. The constructor builds every widget and wires
 * each button or menu item to a protected handler; handlers that touch disk or network hand the
 * slow part to a SwingWorker and refresh a table in done() on the event thread. connect() or
 * reconnect() must run first, since they fill the shared sshClient, sftpClient and sftpChannel
 * fields and pass them to the remote table model. Every remote handler checks those fields before
 * acting. Status text goes through output(), which writes to the Log tab, or to the debug tab for
 * SSH events, and to the log file.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.jscape.FtpTask_jscape;
import com.galbelor.engine.mods.sftp.maverick.SFtpGetDirTree;
import com.galbelor.engine.mods.sftp.maverick.SFtpPutDirTree;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.galbelor.engine.mods.sftp.maverick.SSH2Connect;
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
import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshSession;
import com.maverick.ssh2.Ssh2Session;
import com.sshtools.sftp.SftpClient;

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
 * Frame that is also registered with SshConnector as an event listener, so SSH connection events
 * reach processEvent and are dumped into the debug tab.
 */
public class SFtpBrowser2 extends JFrame implements EventListener {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTable localDirTable;
	private JTable remoteDirTable;
	/**
	 * Log tab text: user-facing status lines appended by output(), trimmed there once it grows
	 * past 200000 characters.
	 */
	private JTextArea loggingTextArea = new JTextArea();
	/**
	 * debug tab text: receives the attribute dump of each SSH event passed to processEvent.
	 */
	private JTextArea debugTextArea = new JTextArea();
	private JTextField localDirText;
	private JTextField remoteDirText;
	private JLabel hostLabel;
	/**
	 * Editable combo box of profile names; its selected text decides which profile connect()
	 * opens.
	 */
	private JComboBox profileBox;
	private LocalDirectoryTableModel localDirTableModel;
	/**
	 * Remote listing model; closeConnection swaps in a fresh, clientless instance, and
	 * connect/reconnect hand the live client and channel to it.
	 */
	private SFtpDirectoryTableModel sftpDirTableModel;
	/**
	 * Connection state written by the connect and reconnect background threads and read by every
	 * remote handler.
	 */
	private SshClient sshClient;
	private SftpClient sftpClient;
	private SftpSubsystemChannel sftpChannel;
	/**
	 * Profile name used for the current connection; it starts empty so the profile.length() guards
	 * in the remote handlers refuse to act before the first connect.
	 */
	private String profile = "";
	/**
	 * Remote working directory reported by pwd right after connecting; the Home button lists it,
	 * and some handlers reconnect and then return here.
	 */
	String ftpHomeDirectory = "";
	/**
	 * Only the upload and download workers are stored in this field, so stopTransfer cancels the
	 * most recent transfer; listing and other workers live in local variables.
	 */
	private SwingWorker<Void, Vector> worker;
	/**
	 * Replaced with a new TaskStopper for each entry a transfer worker handles, so stopTransfer
	 * signals the stopper of the entry being walked when it is called.
	 */
	private TaskStopper taskStopper;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the event dispatch thread, as Swing requires, and asks it to open
		// the profiles window as well.
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				try {
					SFtpBrowser2 frame = new SFtpBrowser2(Boolean.TRUE);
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
	public SFtpBrowser2(Boolean launchProfilesWindow) {
		// Closing the window ends the whole JVM; newBrowser starts further browsers as separate
		// processes, so closing one window leaves the others running.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes 15/20 (75%) of the screen width and 7/10 (70%) of its height; on a
		// 1920x1080 screen that is 1440x756, which centerMe then positions.
		int frameWidth = (scrnSize.width * 15) / 20;
		int frameHeight = (scrnSize.height * 7) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		setIconImage(MainToolbar.getApplicationImage());
		setTitle("SFTP Browser (Maverick Library)");
		GuiUtils.centerMe(this);
		
		// -----------------------------------
		// Content Pane
		// -----------------------------------
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		// -----------------------------------
		// Tool bar
		// -----------------------------------
		JToolBar toolBar = new JToolBar();
		
		JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
		profilesButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Opens the profile editor, then reloads the combo box when the new frame reports
				// that it is not showing.
				SFtpProfiles2 profilesFrame = new SFtpProfiles2(null);
				if (!profilesFrame.isShowing()) {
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
				// Re-reads profile names from disk, so profiles saved in the editor appear without
				// reopening the browser.
				loadProfileNames();
			}
		});
		refreshProfilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshProfilesButton.setBorderPainted(false);
        refreshProfilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(refreshProfilesButton);
		
		profileBox = new JComboBox();
		profileBox.setMaximumSize(new Dimension(200, 48));
		// Editable, so a profile name can also be typed rather than picked.
		profileBox.setEditable(true);
		// Stores the chosen name as last_profile so a later loadProfileNames can preselect it.
		// Swing fires this on user choices and also when the first item is added to an empty box,
		// so loading names triggers it too.
		profileBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Skips events fired while the box is empty, for example around removeAllItems,
				// when getSelectedItem has nothing to return.
				if (profileBox.getItemCount() == 0) {
					return;
				}
				String profile = profileBox.getSelectedItem().toString();
				// Loads the whole properties file at SSH_PROFILES_JSCAPE_FILEPATH, updates one key
				// and writes the file back, so every other key in it is kept.
				Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, null);
				props.put("last_profile", profile);
				UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data");
			}

		});
		toolBar.add(profileBox);
		// Fills the box now; the item listener is already attached, so selection events caused by
		// this load are handled too.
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
		
		// -----------------------------------
		// Top & Bottom Split Pane
		// -----------------------------------
		JSplitPane mainSplitPane = new JSplitPane();
		// Continuous layout redraws both panes while the divider is dragged, instead of only when
		// it is released.
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setOneTouchExpandable(true);
		// When the window grows, the directory panes get 70% of the extra height and the log tabs
		// 30%.
		mainSplitPane.setResizeWeight(0.7);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(mainSplitPane, BorderLayout.CENTER);
		
		// -----------------------------------
		// Local & Remote Split Pane
		// -----------------------------------
		JSplitPane directorySplitPane = new JSplitPane();
		// Local and remote panes share extra width equally.
		directorySplitPane.setResizeWeight(0.5);
		mainSplitPane.setTopComponent(directorySplitPane);

		// --------------------------
		// Local Directory JPanel
		// --------------------------
		// North Panel:  Text Field
		// East Bar:  Tool bar
		// Center ScrollPane:  table
		JPanel localDirPanel = new JPanel();
		directorySplitPane.setLeftComponent(localDirPanel);
		localDirPanel.setLayout(new BorderLayout(0, 0));
		
		// Top Bar
		localDirText = new JTextField(15);
		localDirText.setEditable(false);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		// The local side starts in the user's home directory; the table model below opens the same
		// folder, so the path field and table agree from the start.
		localDirText.setText(System.getProperty("user.home"));
		localDirPanel.add(localDirText, BorderLayout.NORTH);
		
		// East Bar
		// Tool bar
		JToolBar localToolBar = new JToolBar();
		localToolBar.setMinimumSize(new Dimension(0, 0));

		// Popup menu shared by the local table; its items call the same handlers as the matching
		// toolbar buttons.
		final JPopupMenu localPopupMenu = new JPopupMenu();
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
		// The 24x24 separators set the transfer button apart from the navigation buttons above and
		// the edit buttons below.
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
		
		JMenuItem localDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		localDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localDelete();
			}
		});
		localPopupMenu.add(localDeleteMenuItem);
		
		JButton localRenameButton = new JButton(Images.EDIT24);
		localRenameButton.setToolTipText("Rename");
		localRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localRename();
			}
		});
		localToolBar.add(localRenameButton);
		
		JMenuItem localRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		localRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localRename();
			}
		});
		localPopupMenu.add(localRenameMenuItem);
		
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
		
		JMenuItem localViewMenuItem = new JMenuItem("View", Images.VIEW24);
		localViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				localView();
			}
		});
		localPopupMenu.add(localViewMenuItem);

		// ScrollPane:  table
		JScrollPane localDirScrollPane = new JScrollPane();
		localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);
		
		// Lists the home folder while the frame is built, on the event thread; later listings go
		// through listLocalDirInBackground.
		localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));
		localDirTable = new JTable(localDirTableModel);
		localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		localDirTable.getTableHeader().setReorderingAllowed(false);
		// Header clicks sort the table, so view row numbers can differ from model rows; handlers
		// that read the model convert with convertRowIndexToModel first.
		localDirTable.setAutoCreateRowSorter(true);
		// Column 4 gets the date renderer; that renderer is an instance field initializer, so it
		// is already set when the constructor body runs.
		localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
		localDirTable.setComponentPopupMenu(localPopupMenu);
		// Restores column widths saved under the key localDirTable, matched to the model's column
		// names.
		ColumnWidths.setColumnWidths("localDirTable", localDirTable,
				localDirTableModel.getColumnNames(),
				Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
		localDirScrollPane.setViewportView(localDirTable);


		// -----------------------------------
		// Remote Directory JPanel
		// -----------------------------------
		// North Panel:  Text Field and host label
		// West Bar:  Tool bar
		// Center ScrollPane:  table
		JPanel remoteDirPanel = new JPanel();
		directorySplitPane.setRightComponent(remoteDirPanel);
		remoteDirPanel.setLayout(new BorderLayout(0, 0));
		
		// North Panel
		remoteDirText = new JTextField(15);
		remoteDirText.setEditable(false);
		remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
		// Right-aligned host label beside the remote path; connect and reconnect fill it,
		// closeConnection clears it.
		hostLabel = new JLabel("", SwingConstants.RIGHT);
		final JPanel remHostPanel = new JPanel(new BorderLayout());
		remHostPanel.add(remoteDirText, BorderLayout.CENTER);
		remHostPanel.add(hostLabel, BorderLayout.EAST);
		remoteDirPanel.add(remHostPanel, BorderLayout.NORTH);
		
		// West Bar
		// Tool bar
		JToolBar remoteToolBar = new JToolBar();
		remoteToolBar.setMinimumSize(new Dimension(0, 0));

		// Remote popup menu; besides the toolbar actions it offers View/Set Permissions, which has
		// no toolbar button.
		final JPopupMenu remotePopupMenu = new JPopupMenu();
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
		
		JMenuItem remoteDeleteMenuItem = new JMenuItem("Delete", Images.CUT24);
		remoteDeleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteDelete();
			}
		});
		remotePopupMenu.add(remoteDeleteMenuItem);
		
		JButton remoteRenameButton = new JButton(Images.EDIT24);
		remoteRenameButton.setToolTipText("Rename");
		remoteRenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteRename();
			}
		});
		remoteToolBar.add(remoteRenameButton);
		
		JMenuItem remoteRenameMenuItem = new JMenuItem("Rename", Images.EDIT24);
		remoteRenameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteRename();
			}
		});
		remotePopupMenu.add(remoteRenameMenuItem);
		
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
		
		JMenuItem remoteViewMenuItem = new JMenuItem("View", Images.VIEW24);
		remoteViewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remoteView();
			}
		});
		remotePopupMenu.add(remoteViewMenuItem);
		
		JMenuItem remotePermissionsMenuItem = new JMenuItem("View/Set Permissions", Images.ENCRYPT_PROFILE24);
		remotePermissionsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remotePermissions();
			}
		});
		remotePopupMenu.add(remotePermissionsMenuItem);

		// ScrollPane:  table
		JScrollPane remoteDirScrollPane = new JScrollPane();
		remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);
		
		// The remote model starts without a client; connect() gives it the SFTP client and channel
		// before the first listing and applies the remote date renderer and column widths there.
		sftpDirTableModel = new SFtpDirectoryTableModel();
		remoteDirTable = new JTable(sftpDirTableModel);
		remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		remoteDirTable.getTableHeader().setReorderingAllowed(false);
		remoteDirTable.setAutoCreateRowSorter(true);
		remoteDirTable.setComponentPopupMenu(remotePopupMenu);
		remoteDirScrollPane.setViewportView(remoteDirTable);


		// -----------------------------------
		// Bottom Tabbed Pane
		// -----------------------------------
		JTabbedPane bottomTabPane = new JTabbedPane();
		mainSplitPane.setBottomComponent(bottomTabPane);
		
		// Eight rows sets the preferred height of each log area before the split pane sizes it.
		loggingTextArea.setRows(8);
		loggingTextArea.addMouseListener(new CopyPasteClipboard(loggingTextArea));
		debugTextArea.setRows(8);
		debugTextArea.addMouseListener(new CopyPasteClipboard(debugTextArea));
		JScrollPane loggingScrollpane = new JScrollPane();
		loggingScrollpane.setViewportView(loggingTextArea);
		JScrollPane debugScrollpane = new JScrollPane();
		debugScrollpane.setViewportView(debugTextArea);
		bottomTabPane.add("Log", loggingScrollpane);
		bottomTabPane.add("debug", debugScrollpane);
		
		// -----------------------------------
		// Table Mouse Listeners
		// -----------------------------------
		localDirTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click opens a folder in the same pane or opens a file with the
				// desktop's default application.
				if (e.getClickCount() == 2) {
					localDirDblClk();
				}
			}
			@Override
			public void mousePressed(MouseEvent e) {
				// A right press first makes the row under the pointer the only selection, so popup
				// actions apply to the clicked row rather than an earlier selection.
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = localDirTable.rowAtPoint(p);
					ListSelectionModel model = localDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}
		});
		
		remoteDirTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click on the remote side changes folder, follows a link or downloads
				// and opens a file, through remoteDirDblClk.
				if (e.getClickCount() == 2) {
					remoteDirDblClk();
				}
			}
			public void mousePressed(MouseEvent e) {
				// Same right-press selection as the local table, so remote popup actions apply to
				// the row that was clicked.
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = remoteDirTable.rowAtPoint(p);
					ListSelectionModel model = remoteDirTable.getSelectionModel();
					model.setSelectionInterval(rowNumber, rowNumber);
				}
			}
		});
		
		// Only main passes TRUE here; it opens the profile editor next to the browser and reloads
		// names when that frame reports it is not showing.
		if (launchProfilesWindow) {
			SFtpProfiles2 profilesFrame = new SFtpProfiles2(null);
			if (!profilesFrame.isShowing()) {
				loadProfileNames();
			}
		}
	}
	
	/**
	 * Returns the panel set in the constructor, typed as JPanel rather than Container.
	 */
	@Override
	public JPanel getContentPane() {
		return contentPane;
	}

	/**
	 * Shared renderer for the date columns of both tables; Date values are formatted, anything
	 * else is drawn by the default renderer unchanged.
	 */
	TableCellRenderer tableDateCellRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		
		// Medium date and medium time style of the default locale, created once per renderer and
		// reused for every cell.
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		@Override
		public Component getTableCellRendererComponent( JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value instanceof Date) {
				value = f.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};
	
	/**
	 * Rebuilds the profile box from SSH_PROFILES_FILEPATH. Each key starting with profile_
	 * contributes its value as one item, in the order the Properties enumeration yields; for
	 * example profile_1=prod adds prod. Then the stored last_profile, if set, is selected. Any
	 * failure is only logged at debug level, leaving the box with whatever was added before it.
	 */
	void loadProfileNames() {
		try {
			profileBox.removeAllItems();
			Properties props = UtilityMethods.loadProperties(
					Paths.SSH_PROFILES_FILEPATH, null);
			Enumeration<?> keys = props.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (!key.startsWith("profile_")) {
					continue;
				}
				profileBox.addItem(props.getProperty(key));
			}
			String profile = props.getProperty("last_profile", "");
			// Because the box is editable, a stored name that is no longer among the items is
			// still shown as the selection.
			if (profile.length() > 0) {
				profileBox.setSelectedItem(profile);
			}
			return;
		} catch (Exception ex) {
			Log.debug(ex);
		}
	}
	
	/**
	 * Starts a new session for the chosen profile. Checks run on the event thread (a profile is
	 * chosen, no live connection, a valid local folder), the network work runs in a SwingWorker,
	 * and done() then fills the UI. The panes change only when the worker reported success and
	 * done() could read the remote home with pwd.
	 */
	protected void connect() {
		// Calls initMav whenever the library's registeredLicense flag is still false, before any
		// connection object is built.
		if (!SFtpUtilities.registeredLicense) {
			SFtpUtilities.initMav();
		}
		try {
			profile = profileBox.getSelectedItem().toString();
			if (profile == null || profile.length() == 0) {
				JOptionPane.showMessageDialog(this, "Please create profile");
				return;
			}
			// Refuses to open a second session over a live one; the user must press Close
			// Connection first.
			if (sshClient != null && sshClient.isConnected()) {
				JOptionPane.showMessageDialog(this,
						"Please close current connection, before connecting again.");
				return;
			}
			// Load the profile's local directory.
			Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
			// Per-profile keys are the profile name plus a suffix, e.g. profile prod reads
			// prod_locDir; a blank value falls back to the home folder.
			String locDir = props.getProperty(profile + "_locDir", "");
			if (locDir.trim().equals("")) {
				locDir = System.getProperty("user.home");
			}
			final String locDirFin = locDir;  // final for putting into worker.done()
			// An invalid folder stops the connect before any network work, so a bad profile never
			// leaves a half-open session.
			if (!new File(locDir).isDirectory()) {
				JOptionPane.showMessageDialog(this, "Invalid local directory entered in profile: " + locDir);
				return;
			}
			output(loggingTextArea, "Please wait.  Connecting..");
			// Registers this frame for SSH events before connecting, so handshake events reach the
			// debug tab.
			SshConnector.addEventListener(this);
			// as this may take awhile, do it in a backround swingworker thread.
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				SSH2Connect connect = new SSH2Connect();
				boolean success;
				public Void doInBackground() {
					try {
						// A null client from SSH2Connect means the connection itself failed;
						// success stays false so done() does nothing further.
						sshClient = connect.connect(profile, null);
						if (sshClient == null) {
							success = false;
							output(loggingTextArea, "Failed to connect.");
							return null;
						}
						// A connected but unauthenticated client is reported separately, pointing
						// the user at the credentials.
						if (!sshClient.isAuthenticated()) {
							success = false;
							output(loggingTextArea, "Failed to Authenticate.  Please verify username/password.");
							return null;
						}
						// Opens a session channel and starts the sftp subsystem when it is an
						// Ssh2Session; any other session type runs the command string instead.
						// SftpClient is built from the client on its own, while the subsystem
						// channel goes to the table model and to followLink for link targets.
						SshSession sshSession = sshClient.openSessionChannel();
						sftpClient = new SftpClient(sshClient);
						if (sshSession instanceof Ssh2Session) {
							((Ssh2Session) sshSession).startSubsystem("sftp");
						} else {
							sshSession.executeCommand("/usr/sbin/sftp-SERVER");
						}
						sftpChannel = new SftpSubsystemChannel(sshSession);
						sftpChannel.initialize();
						success = true;
					} catch (Exception e) {
						Log.debug(e);
						output(loggingTextArea, e.getMessage());
						success = false;
					}
					return null;
				}
				
				// Runs on the event thread once the worker ends; after any failure success is
				// false, so it returns at once, the reason having already been logged.
				public void done() {
					if (sshClient == null || !success) {return;}
					hostLabel.setText(connect.getHost());
					try {
						// pwd right after login gives the user's starting remote folder, kept as
						// ftpHomeDirectory for the Home button.
						ftpHomeDirectory = sftpClient.pwd();
					} catch (Exception e) {
						output(loggingTextArea, "Failed to get users FTP home folder."
								+ "  Error message is: " + e.getMessage());
						return;
					}
					output(loggingTextArea, "Connected:  Users FTP home folder = "+ ftpHomeDirectory);
					output(loggingTextArea, "please wait.. listing local directory");
					listLocalDirInBackground(new File(locDirFin));
					// The remote start folder comes from the profile's _remDir key, or the home
					// folder when that is empty.
					String remDir = props.getProperty(profile + "_remDir", "");
					if (remDir.length() == 0) {
						remDir = ftpHomeDirectory;
					}
					// The model receives the client and channel before the first remote listing is
					// requested.
					sftpDirTableModel.setSftpClient(sftpClient);
					sftpDirTableModel.setSftpChannel(sftpChannel);
					// Set on every connect because closeConnection's new model rebuilds the
					// columns, dropping the renderer.
					remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
					ColumnWidths.setColumnWidths("remoteDirTable", remoteDirTable,
							sftpDirTableModel.getColumnNames(),
							Paths.SFTP_PANEL_SETTINGS_FILEPATH);
					output(loggingTextArea, "please wait.. listing remote directory");
					listFtpDirInBackground(remDir);
				}
			};
			worker.execute();
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.log(Log.out, e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Disconnects when a client exists and resets the remote pane with an empty model. The client
	 * fields keep their old objects, so later remote actions see a disconnected client and go
	 * through reconnect.
	 */
	protected void closeConnection() {
			try {
				if (sshClient == null) {
					return;
				}
				if (sshClient.isConnected()) {
					sshClient.disconnect();
				}
				// A fresh model has no client and new columns, so connect() applies the date
				// renderer and widths again next time.
				sftpDirTableModel = new SFtpDirectoryTableModel();
				remoteDirTable.setModel(sftpDirTableModel);
				hostLabel.setText("");
				remoteDirText.setText("");
			} catch (Exception e) {
				output(loggingTextArea, e.getMessage());
			}			

	}
	
	/**
	 * Opens a task window and seeds its remote and local directory fields with the paths currently
	 * shown in the two panes.
	 */
	protected void newTask() {
		// launch the task window
		SFtp task = new SFtp(this, "");
		task.getRemoteDirText().setText(remoteDirText.getText());
		task.getLocalDirText().setText(localDirText.getText());
	}
	
	/**
	 * Launches another browser as a separate process, using a command line built by EngineLauncher
	 * for this class and run in MAIN_FOLDER.
	 */
	protected void newBrowser() {
		String command = EngineLauncher.getCommandline(
				"com.galbelor.gui.mods.sftp.maverick.SFtpBrowser2", ""); //$NON-NLS-1$ //$NON-NLS-2$
		File workingDir = new File(Paths.MAIN_FOLDER);
		String[] commandArray = EngineLauncher.getArgumentArray(command);
		ProcessBuilder pb = new ProcessBuilder();
		pb.directory(workingDir);
		pb.command(commandArray);

		try {
			// Only starting the process is checked; its exit status and output are not read.
			pb.start();
		} catch (IOException e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(this,
					"ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
		}
	}
	
	/**
	 * Saves both tables' current column widths, each under its own table key, into
	 * SFTP_PANEL_SETTINGS_FILEPATH; connect() reads the remote widths back from that file.
	 */
	protected void columnWidths() {
		ColumnWidths.saveColumnWidths("localDirTable", localDirTable, 
				localDirTableModel.getColumnNames(),
				Paths.SFTP_PANEL_SETTINGS_FILEPATH, "", false);
		ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, 
				sftpDirTableModel.getColumnNames(),
				Paths.SFTP_PANEL_SETTINGS_FILEPATH, "", false);
		JOptionPane.showMessageDialog(this, "Column Widths Saved");
	}
	
	protected void help() {
   		// Creating the HelpFile is all that is needed; the instance is not kept.
   		@SuppressWarnings("unused")
		HelpFile h = new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser")); //$NON-NLS-1$
	}
	
	/**
	 * Acts only once a transfer has been started. It signals the current TaskStopper, which the
	 * walkers were given, then cancels the worker with interruption; the worker's done() still
	 * runs and refreshes the listing.
	 */
	protected void stopTransfer() {
		try {
			if (worker != null) {
				taskStopper.stopTask();
				worker.cancel(true);
				output(loggingTextArea, "Stopping pending file transfers");
			}
		} catch (Exception e) {
			output(loggingTextArea,
					"Failed to stop transfer.  Error message is: " + e.getMessage());
		}
	}
	
	// -----------------------------------
	// LOCAL DIRECTORY BUTTON METHODS
	// -----------------------------------
	protected void localParentDir() {
		// The model's own directory is used here, not the path text field, to find the parent.
		File currentDir = localDirTableModel.getDirectory();
		File parentDir = currentDir.getParentFile();
		// getParentFile is null at a filesystem root such as /, so the button then does nothing.
		if (parentDir == null) {return;}
		output(loggingTextArea, "please wait.. changing directory");
		listLocalDirInBackground(parentDir);
	}
	
	protected void localHomeDir() {
		String home = System.getProperty("user.home");
		output(loggingTextArea, "please wait.. changing directory");
		listLocalDirInBackground(new File(home));
	}
	
	/**
	 * Folder picker limited to directories; cancelling leaves the listing alone.
	 */
	protected void localChangeDir() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dir = chooser.getSelectedFile();
				output(loggingTextArea, "please wait.. changing directory to: " + dir.getAbsolutePath());
				listLocalDirInBackground(dir);
			}
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Creates one folder inside the folder shown in the path field; for parent /home/u and name
	 * logs it makes /home/u/logs. File.mkdir creates a single level and returns false when the
	 * name exists or the parent is missing, which is reported with the permissions message.
	 */
	protected void localMakeDir() {
		try {
			final JTextField tf = new JTextField(25);
			final String parent = localDirText.getText();
			// The dialog is parented on an unattached text field and returns null on Cancel.
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			
			if (dirName == null) {return;}
			
			String child = parent + File.separator + dirName;
			File f = new File(child);
			if (f.mkdir()) {
				output(loggingTextArea, "Created directory.  please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(parent));
			} else {
				output(loggingTextArea, MessagesGui.getString("FtpPanel.chkPerMsg")); //$NON-NLS-1$
			}
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Deletes the selected local entries after one confirmation, then relists the folder.
	 */
	protected void localDelete() {
		try {
			final String dir = localDirText.getText();
			
			int[] rows = localDirTable.getSelectedRows();
			// An empty selection is rejected before the confirmation dialog is shown.
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
				return;
			}
			
			int del = JOptionPane.showConfirmDialog(null,
					MessagesGui.getString("EmailNotify.confirmDelete"), //$NON-NLS-1$
					MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
			// As in the remote delete, only Yes deletes; No or closing the dialog cancels.
			if (del != JOptionPane.YES_OPTION) {return;}
			
			// Walks the selection from the last row to the first, reading each name from model
			// column 1 after converting the view row.
			for (int i=rows.length-1; i>=0; i--) {
				String file = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();
				String filePath = dir + File.separator + file;
				File f = new File(filePath);
				// A file that fails to delete is reported and the loop moves on to the next row.
				if (f.isFile() ) {
					if (!f.delete()) {
						output(loggingTextArea, MessagesGui.getString("FtpPanel.cannotDelFilMsg")); //$NON-NLS-1$
					} else {
						output(loggingTextArea, "File deleted: " + f.getName());
					}
				} else {
					// Anything that is not a plain file goes through File.delete too, which
					// removes only an empty directory; a failure ends the method, so later rows
					// are skipped and the listing is not refreshed.
					if (!f.delete()) {
						output(loggingTextArea, "ERROR: Failed to delete directory.");
						return;
					}
					output(loggingTextArea, "Directory deleted: " + f.getName());
				}
			}
			output(loggingTextArea, "Deleted successfully.  please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));
			
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
		
	}
	
	/**
	 * Renames the row reported by getSelectedRow; with several rows selected, that is the first
	 * one in view order.
	 */
	protected void localRename() {
		try {
			int sel = localDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
				return;
			}
			
			final String dir = localDirText.getText();
			final JTextField tf = new JTextField(25);
			final String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
			
			if (name == null) {return;}
			
			String oldName = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(sel), 1).toString();
			File oldPath = new File(dir + File.separator + oldName);
			File newPath = new File(dir + File.separator + name);
			// renameTo reports failure by returning false rather than throwing; the listing is
			// refreshed either way so the table matches the disk.
			if (oldPath.renameTo(newPath)) {
				output(loggingTextArea, "Renamed Successfully to: " + name);
			} else {
				output(loggingTextArea, "ERROR:  Failed to rename.");
			}
			output(loggingTextArea, "please wait.. refreshing directory listing");
			listLocalDirInBackground(new File(dir));
			
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * Uploads the selected local entries into the remote folder shown, one after another inside a
	 * single background worker.
	 */
	protected void localTransfer() {
		// sftpClient stays null until a connect has got that far, and profile stays empty until a
		// connect was started.
		if (sftpClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		// A dropped session is reopened instead and no upload starts; the user clicks again once
		// reconnected.
		if (!sshClient.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		final String localDir = localDirText.getText();
		final String remoteDir = remoteDirText.getText();
		
		// The selected rows are view indexes, converted to model indexes so a sorted table
		// names the right entries.
		final int[] rows = localDirTable.getSelectedRows();
		for (int i=0; i<rows.length; i++) {
			rows[i] = localDirTable.convertRowIndexToModel(rows[i]);
		}
		if (rows.length == 0) {
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
			return;
		}  
		
		// Stored in the worker field so stopTransfer can cancel it.
		worker = new SwingWorker<Void, Vector>() {
			public Void doInBackground() {
				for (int i=0; i<rows.length; i++) {
					// Names are read in the worker from model rows captured on the event thread
					// before it started.
					String name = localDirTableModel.getValueAt(rows[i], 1).toString();
					String localSubPath = localDir + File.separator + name;
					String remoteSubPath = remoteDir + "/" + name;
					File localFile = new File(localSubPath);
					SFtpPutDirTree putTree;
					if (localFile.isFile()) {
						Vector v = new Vector();
						v.add("Uploading file: " + name);
						publish(v);
						// A single file is sent by walking the current folder pair with the file's
						// name as filter and no subdirectories, so it lands directly in remoteDir.
						putTree = new SFtpPutDirTree(sftpClient, null, localDir, remoteDir);
						putTree.setFileFilter(name);
						putTree.setIncludeSubdirs(false);
					} else {
						Vector v = new Vector();
						v.add("Uploading directory: " + name);
						publish(v);
						// A folder is walked from its own path pair with subdirectories included;
						// for localDir /home/u, remoteDir /data and name docs that is /home/u/docs
						// to /data/docs.
						putTree = new SFtpPutDirTree(sftpClient, null, localSubPath, remoteSubPath);
						putTree.setIncludeSubdirs(true);
					}
					// Each entry gets a new stopper stored in the shared field, so stopTransfer
					// reaches the entry being walked when it is called.
					taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
					putTree.setTaskStopper(taskStopper);
					// Uses the transfer-mode constant defined by the FTP task class.
					putTree.setTransferMode(FtpTask_jscape.AUTO_MODE);
					putTree.startFileWalker();
				}
				return null;
			}
			// Swing may merge several publish calls into one list; only the first message of each
			// batch is written to the log.
			protected void process(List<Vector> vec) {
				Vector v = vec.get(0);
				output(loggingTextArea, v.get(0).toString());
			}
			// Runs after the last entry or after a cancel, and relists the remote folder that was
			// the target.
			public void done() {
				output(loggingTextArea, "please wait.. refreshing directory listing");
				listFtpDirInBackground(remoteDir);
			}
		};
		worker.execute();
	}
	
	protected void localRefresh() {
		final String dir = localDirText.getText();
		output(loggingTextArea, "please wait.. refreshing directory listing");
		listLocalDirInBackground(new File(dir));
	}
	
	/**
	 * JTable.getValueAt takes a view row, so the sorted table needs no index conversion here.
	 */
	protected void localView() {
		int sel = localDirTable.getSelectedRow();
		if (sel < 0) {
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
			return;
		}
		
		try {
			final String dir = localDirText.getText();
			String file = localDirTable.getValueAt(sel, 1).toString();
			
			String filePath = dir + File.separator + file;
			try {
				// If the entry cannot be opened, for example a file with no associated
				// application, the containing folder is opened instead.
				Desktop.getDesktop().open(new File(filePath));
			} catch (Exception e) {
				Desktop.getDesktop().open(new File(dir));
			}
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
	}

	/**
	 * Opens a local folder in the pane, or a file with its default application, based on the row
	 * under the double click.
	 */
	protected void localDirDblClk() {
		// get the selected file or directory
		try {
			int sel = localDirTable.getSelectedRow();
			Object val = localDirTable.getValueAt(sel, 1);
			if (val == null) {
				return;
			}
			String fileName = val.toString();
			// get the local file name and parent directory
			String dir = localDirText.getText();
			File currentDir = new File(dir);
			// Resolves the name against the path field, which holds the folder last listed
			// successfully.
			File fileObject = new File(currentDir, fileName);
			// if a directory, change directory to it
			if (fileObject.isDirectory()) {
				output(loggingTextArea, "please wait.. getting directory listing");
				listLocalDirInBackground(fileObject);
			} else {
				// if a regular file, open it in a viewer
				Desktop.getDesktop().open(fileObject);
			}
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
	}
	
	/**
	 * setDirectory runs off the event thread and reports success; done() changes the path field
	 * only on success, so after a failure the field still names the previous folder.
	 */
	private void listLocalDirInBackground(final File dir) {
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			boolean success;
			
			public Void doInBackground() {
				success = localDirTableModel.setDirectory(dir);
				return null;
			}
			
			public void done() {
				if (success) {
					localDirText.setText(dir.getAbsolutePath());
					output(loggingTextArea, "Changed local directory to: "
							+ dir.getAbsolutePath());
				} else {
					output(loggingTextArea, "ERROR: Failed to change local directory to: "
							+ dir.getAbsolutePath());
				}
			}
		};
		worker.execute();
	}
	
	// -----------------------------------
	// REMOTE DIRECTORY BUTTON METHODS
	// -----------------------------------
	protected void remoteParentDir() {
		if (sshClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(ftpHomeDirectory);
			return;
		}
		
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			boolean success;
			String errorMessage;
			
			public Void doInBackground() {
				try {
					// cdup moves the client's working directory in the worker; the listing is
					// requested only once this succeeded.
					sftpClient.cdup();
					success = true;
				} catch (Exception e) {
					success = false;
					errorMessage = "ERROR:  Failed to change to parent directory.  Reason:  "
						+ e.getMessage();
				} 
				return null;
			}
			
			public void done() {
				if (success) {
					output(loggingTextArea, "please wait.. listing parent directory");
					try {
						// Lists the path the client reports with pwd after the cdup, read on the
						// event thread.
						listFtpDirInBackground(sftpClient.pwd());
					} catch (Exception e) {
						output(loggingTextArea, "ERROR:  Failed to change to parent directory.  Reason:  "
								+ e.getMessage());
					}
				} else {
					output(loggingTextArea, errorMessage);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * Unlike the other remote handlers it does not return after starting a reconnect, so a listing
	 * of ftpHomeDirectory is scheduled at once as well.
	 */
	protected void remoteHomeDir() {
		if (sshClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(ftpHomeDirectory);
		}
		output(loggingTextArea, "please wait.. listing home directory");
		listFtpDirInBackground(ftpHomeDirectory);
	}
	
	protected void remoteChangeDir() {
		if (sshClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		try {
			JTextField tf = new JTextField(25);
			// Expects a full remote path; a relative name is passed on as typed.
			String dirPath = JOptionPane.showInputDialog(tf, "Change Directory:  Please enter full ftp directory path");
			if (dirPath == null) {
				return;
			}
			// listFtpDirInBackground only schedules the work, so this catch covers scheduling; a
			// bad path is reported later by the worker's done().
			try {
				output(loggingTextArea, "please wait.. getting directory listing for: " + dirPath);
				listFtpDirInBackground(dirPath);
			} catch (Exception e) {
				output(loggingTextArea, "ERROR:  could not change to : " + dirPath);
			}
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
	}
	
	protected void remoteMakeDir() {
		if (sshClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		try {
			final JTextField tf = new JTextField(25);
			// pwd runs on the event thread before the name dialog, so the new folder goes under
			// the client's current remote directory, e.g. /home/u with reports gives
			// /home/u/reports.
			final String parent = sftpClient.pwd();
			
			String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
			if (dirName == null) {return;}
			
			final String child = parent + "/" + dirName;
			
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				
				boolean success;
				String errorMessage;
				
				public Void doInBackground() {
					try {
						// Any failure is shown as the generic permissions message; the exception's
						// own message is not logged.
						sftpClient.mkdir(child);
						success = true;
					} catch (Exception e) {
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg"); //$NON-NLS-1$
					} 
					return null;
				}
				
				public void done() {
					if (success) {
						output(loggingTextArea, "Made Directory: " + child);
						output(loggingTextArea, "please wait.. refreshing directory listing");
						listFtpDirInBackground(parent);
					} else {
						output(loggingTextArea, errorMessage);
					}
				}
			};
			worker.execute();
			
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		} 
		
	}
	
	/**
	 * Deletes the selected remote entries after a warning that directories go recursively; each
	 * result is published to the log and the folder is relisted at the end.
	 */
	protected void remoteDelete() {
		if (sshClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(ftpHomeDirectory);
			return;
		}
		
		// The confirmation is asked before the selection is checked, so it appears even when no
		// row is selected.
		int del = JOptionPane.showConfirmDialog(null,
				"WARNING:  If you selected a directory, this will delete its content recursively." +
				Paths.line + "Please confirm to delete",
				"Please confirm to delete", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
		// Only an explicit Yes deletes. No, or closing the dialog (-1), cancels.
		if (del != JOptionPane.YES_OPTION) {return;}
		
		try {
			// The displayed path is captured now and relisted in done(), whatever the client's
			// working directory is by then.
			final String dir = remoteDirText.getText();
			int[] rows = remoteDirTable.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
			}
			if (rows.length == 0) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
				return;
			}
			
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				
				public Void doInBackground() {
					
					// Each row is looked up again with getSftpFile, which lists the current remote
					// folder, so there is one listing call per selected row; names not found are
					// skipped without a message.
					for (int i=rows.length-1; i>=0; i--) {
						String name = sftpDirTableModel.getValueAt(rows[i], 1).toString();
						// detect if a file or directory
						SftpFile remoteFile = getSftpFile(name);
						if (remoteFile == null) {
							continue;
						}
						boolean isDir = false;
						try {
							// If the type check throws, the entry is treated as a file.
							isDir = remoteFile.isDirectory();
						} catch (Exception ex) {
							Log.debug(ex);
						}
						if (isDir) {
							try {
								// Directories go through rm with both flags set, which the
								// confirmation text describes as deleting their content
								// recursively; the absolute path is used.
								sftpClient.rm(remoteFile.getAbsolutePath(), true, true);
								Vector v = new Vector();
								v.add("Deleted directory: " + remoteFile.getAbsolutePath());
								publish(v);
							} catch (Exception e) {
								Vector v = new Vector();
								v.add("ERROR: failed to delete directory: "+name+" .  Error message is: "+e.getMessage());
								publish(v);
							}
						} else {
							try {
								// Files are removed by bare name, relative to the client's current
								// remote directory.
								sftpClient.rm(remoteFile.getFilename());
								Vector v = new Vector();
								v.add("Deleted File: " + remoteFile.getAbsolutePath());
								publish(v);
							} catch (Exception e) {
								Vector v = new Vector();
								v.add("ERROR: failed to delete file: "+name+" .  Error message is: "+e.getMessage());
								publish(v);
							}
						}
						
					}
					return null;
				}
				protected void process(List<Vector> vec) {
					Vector v = vec.get(0);
					output(loggingTextArea, v.get(0).toString());
				}
				// Runs after all rows are processed, relisting the folder that was shown when the
				// delete started.
				public void done() {
					output(loggingTextArea, "please wait.. refreshing directory listing");
					listFtpDirInBackground(dir);
				}
			};
			worker.execute();
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}
		
	}
	
	/**
	 * Renames one remote entry inside the displayed folder; both paths are built by joining that
	 * folder with a name.
	 */
	protected void remoteRename() {
		if (sftpClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		try {
			
			int sel = remoteDirTable.getSelectedRow();
			if (sel < 0) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
				return;
			}
			
			final String dir = remoteDirText.getText();
			final JTextField tf = new JTextField(25);
			String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
			if (name == null) {return;}
			// Converts the view row so a sorted table reads the right model entry.
			String oldName = sftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(sel), 1).toString();
			// For dir /data, old name a.txt and new name b.txt the rename goes from /data/a.txt to
			// /data/b.txt.
			final String oldPath = dir + "/" + oldName;
			final String newPath = dir + "/" + name;
			
			SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
				
				boolean success;
				String errorMessage;
				
				public Void doInBackground() {
					try {
						sftpClient.rename(oldPath, newPath);
						success = true;
					} catch (Exception e) {
						success = false;
						errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg"); //$NON-NLS-1$
					} 
					return null;
				}
				
				public void done() {
					if (success) {
						output(loggingTextArea, "Renamed to :" + newPath);
						output(loggingTextArea, "please wait.. refreshing directory listing");
						listFtpDirInBackground(dir);
					} else {
						output(loggingTextArea, errorMessage);
					}
				}
			};
			worker.execute();
			
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		} 
		
	}

	/**
	 * Downloads the selected remote entries into the local folder shown, one after another in a
	 * single background worker stored for stopTransfer.
	 */
	protected void remoteTransfer() {
		if (sftpClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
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
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("FtpPanel.pleaseSelectRow")); //$NON-NLS-1$
			return;
		}  
		
		worker = new SwingWorker<Void, Vector>() {
			public Void doInBackground() {
				for (int i=0; i<rows.length; i++) {
					// Each name is resolved to an SftpFile from the current remote listing to
					// decide between file and folder.
					String name = sftpDirTableModel.getValueAt(rows[i], 1).toString();
					String remoteSubPath = remoteDir + "/" + name;
					String localSubPath = localDir + File.separator + name;
					SftpFile remoteFile = getSftpFile(name);
					// An entry that cannot be found is logged and skipped; the remaining rows
					// still run.
					if (remoteFile == null) {
						output(loggingTextArea, "ERROR:  failed to process: " + name);
						continue;
					}
					boolean isDir = false;
					try {
						// If the type check throws, the entry is treated as a file.
						isDir = remoteFile.isDirectory();
					} catch (Exception ex) {
						Log.debug(ex);
					}
					SFtpGetDirTree getTree = null;
					if (isDir) {
						Vector v = new Vector();
						v.add("Uploading directory: " + name);
						publish(v);
						// A folder is fetched from its own path pair with subdirectories; remote
						// /data/docs with local /home/u gives /home/u/docs.
						getTree = new SFtpGetDirTree(sftpClient, localSubPath, remoteSubPath);
						getTree.setIncludeSubdirs(true);
					} else {
						Vector v = new Vector();
						v.add("Uploading file: " + name);
						publish(v);
						// A file is fetched by walking the current folder pair filtered to its
						// name, without subdirectories, so it lands directly in localDir.
						getTree = new SFtpGetDirTree(sftpClient, localDir, remoteDir);
						getTree.setFileFilter(name);
						getTree.setIncludeSubdirs(false);
					}
					// As with uploads, each entry gets a new stopper stored in the shared field.
					taskStopper = new TaskStopper(null, "FTP_Browser_JScape", "0");
					getTree.setTaskStopper(taskStopper);
					getTree.setTransferMode(FtpTask_jscape.AUTO_MODE);
					getTree.startFileWalker();

				}
				return null;
			}
			protected void process(List<Vector> vec) {
				Vector v = vec.get(0);
				output(loggingTextArea, v.get(0).toString());
			}
			// Runs after the last entry or a cancel and relists the local folder that received the
			// files.
			public void done() {
				output(loggingTextArea, "please wait.. refreshing directory listing");
				listLocalDirInBackground(new File(localDir));
			}
		};
		worker.execute();

	}
	
	protected void remoteRefresh() {
		if (sftpClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		output(loggingTextArea, "please wait.. refreshing directory listing");
		String currentDir;
		try {
			// The listing uses the path pwd reports rather than the text field.
			currentDir = sftpClient.pwd();
		} catch (Exception e) {
			output(loggingTextArea, 
					"Error:  cannot refresh directory listing.  Reason: " 
		+ e.getMessage());
			return;
		}
		listFtpDirInBackground(currentDir);
	}
	
	/**
	 * View shares the double-click path: folders are entered, links followed, files downloaded and
	 * opened.
	 */
	protected void remoteView() {
		remoteDirDblClk();
	}
	
	/**
	 * Shows the selected remote entry's permission string in a dialog and, when the dialog yields
	 * a numeric value, applies it with chmod and relists the folder.
	 */
	protected void remotePermissions() {
		if (sftpClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
			reconnect(remoteDirText.getText());
			return;
		}
		
		// get the selected file or directory
		int sel = remoteDirTable.getSelectedRow();
		Object val = remoteDirTable.getValueAt(sel, 1);
		if (val == null) {
			return;
		}
		String fileName = val.toString();
		
		// Look up the selected entry by name in the current listing
		SftpFile remoteFile = getSftpFile(fileName);
		if (remoteFile == null) {
			output(loggingTextArea, "ERROR: Failed to get selected file/directory information");
			return;
		}
		
		// Get the permissions of selected file
		String permissions = "";
		try {
			// If reading the attributes fails, the dialog opens with an empty string.
			permissions = remoteFile.getAttributes().getPermissionsString();
		} catch(Exception e) {
			output(loggingTextArea, "Failed to get file permissions");
		}
		SetPermissionsDialog permissionsDialog = new SetPermissionsDialog();
		permissionsDialog.setPermissionsString(permissions);
		// The dialog's result is read once setVisible returns.
		permissionsDialog.setVisible(true);
		
		String numericValueString = permissionsDialog.getNumericValueString();
		// An empty numeric string leaves permissions unchanged.
		if (numericValueString.length() > 0) {
			try {
				// The value is parsed as octal, so 755 becomes 493; chmod runs on the event thread
				// and the folder is then relisted.
				sftpClient.chmod(Integer.parseInt(numericValueString, 8), remoteFile.getAbsolutePath());
				listFtpDirInBackground(remoteDirText.getText());
			} catch(Exception e) {
				output(loggingTextArea, "Failed to set permission.  Error message is: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Downloads one remote file into localDir in the background, then opens it with the desktop's
	 * default application, or opens the folder if that fails.
	 */
	private void downloadAndViewRemoteFile(final String fileName, final String localDir) {
		output(loggingTextArea, MessagesGui.getString("FtpPanel.downWaitMsg"));
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			boolean success;
			
			public Void doInBackground() {
				try {
					// The mode set here stays on the shared client for any later call.
					sftpClient.setTransferMode(1);
					// lcd sets the local target folder, so get(fileName) saves into localDir under
					// the name's last part, resolved against the client's current remote
					// directory.
					sftpClient.lcd(localDir);
					sftpClient.get(fileName);
					success = true;
				} catch (Exception e) {
					output(loggingTextArea, "ERROR: Failed to download file to view.  Error message is: "
							+ e.getMessage());
					success = false;
				} 
				return null;
			}
			
			// Nothing opens after a failed download, the error having been logged by the worker.
			public void done() {
				if (success) {
					Desktop desktop = Desktop.getDesktop();
					try {
						desktop.open(new File(localDir, fileName));
					
					} catch (Exception e) {
						try {
							desktop.open(new File(localDir));
						} catch (IOException e1) {}
					}
				} 

			}
		};
		worker.execute();
	}
	
	/**
	 * Acts on the first selected remote row: folders are listed, links are followed, other entries
	 * are downloaded to the temp folder under home and opened.
	 */
	protected void remoteDirDblClk() {
		if (sftpClient == null || profile.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select profile and click on the 'Connect' button");
			return;
		}
		
		if (!sshClient.isConnected()) {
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
			
			// Strip the " -> " link target display value from the name
			int linkIndex = fileName.indexOf(" -> ");
			if (linkIndex > -1) {
				// For example, lib -> /usr/lib becomes lib, the name getSftpFile can match.
				fileName = fileName.substring(0, linkIndex).trim();
			}
			
			// Look up the selected entry by name in the current listing
			SftpFile remoteFile = getSftpFile(fileName);
			if (remoteFile == null) {
				output(loggingTextArea, "ERROR: Failed to get selected file/directory information");
				return;
			}
			
			// The directory check comes first, then the link check, so only entries that report
			// neither are downloaded as plain files.
			if (remoteFile.isDirectory()) {
				// change to selected directory
				output(loggingTextArea, "please wait.. getting directory listing");
				// Listed by bare name, relative to the client's current remote directory.
				listFtpDirInBackground(remoteFile.getFilename());
			} else if (remoteFile.isLink()) {
				// ---------------------------------------------
				// Follow the link.  In the case of a link to a 
				// file, it is downloaded and opened in default 
				// application
				// ---------------------------------------------
				followLink(remoteFile);
			} else {
				// Download and view selected remote file,
				// creating a temp directory in the user's
				// home directory if one doesn't exist
				String localDir = System.getProperty("user.home") + File.separator + "temp";
				File temp = new File(localDir);
				if (!temp.exists()) {temp.mkdir();}
				downloadAndViewRemoteFile(fileName, localDir);
			}
		} catch (Exception e) {
			output(loggingTextArea, e.getMessage());
			Log.debug(e);
		}

	}
	
	/**
	 * Resolves a remote symbolic link through the subsystem channel and either lists the folder it
	 * points to or downloads and opens the file.
	 */
	private void followLink(final SftpFile remoteLink) {
		String linkTarget;
		try {
			linkTarget = sftpChannel.getSymbolicLinkTarget(remoteLink.getAbsolutePath());
		} catch (Exception e) {
			output(loggingTextArea, "Error: Failed to get symbolic link target for: "
					+ remoteLink.getFilename());
			return;
		}
		// A relative target is joined to the displayed remote directory.
		if (!linkTarget.startsWith("/")) {
			String remoteDir = remoteDirText.getText();
			// For remote dir /home/u and target data/x the result is /home/u/data/x.
			linkTarget = remoteDir + "/" + linkTarget;
		}
		// Get directory and file/directory parts
		int lastPathIndex = linkTarget.lastIndexOf("/");
		// No slash (-1) or only a leading slash (0), as in /file, gives no usable parent, so
		// nothing happens.
		if (lastPathIndex < 1) {
			return;
		}
		// /var/log/app.log splits into folder /var/log and name app.log.
		String dir = linkTarget.substring(0, lastPathIndex);
		String fileName = linkTarget.substring(lastPathIndex + 1);	
		
		// Need to save current directory and change to the link target directory
		String currentDir; 
		// The client moves into the target's folder because getSftpFile looks only in the current
		// remote directory.
		try {
			currentDir = sftpClient.pwd();
			sftpClient.cd(dir);
		} catch (Exception e) {
			return;
		}
		// Get the selected remote linked entry
		final SftpFile remoteFile = getSftpFile(fileName);
		if (remoteFile == null) {
			try {
				// Moves the client back to where it was when the target name is not found there.
				sftpClient.cd(currentDir);
			} catch (Exception e) {}
			return;
		}
		boolean isDir = false;
		try {
			isDir = remoteFile.isDirectory();
		} catch (Exception e) {
			Log.debug(e);
		}
		if (isDir) {
			// Change to selected linked directory
			output(loggingTextArea, "please wait.. getting directory listing");
			// Listed by bare name while the client sits in the target's parent folder; the client
			// is not moved back here.
			listFtpDirInBackground(fileName);
		} else {
			// Download and view selected file, then revert back to directory
			// that listing is in.
			String localDir = System.getProperty("user.home") + File.separator + "temp";
			// The full target path is passed for the download, and the client is moved back to the
			// saved folder.
			downloadAndViewRemoteFile(linkTarget, localDir);
			try {
				sftpClient.cd(currentDir);
			} catch (Exception ex) { }
		}
	}
	
	/**
	 * Asks the remote model to show ftpDir off the event thread; done() then sets the path field
	 * from pwd rather than echoing ftpDir, so it shows the path the client reports.
	 */
	private void listFtpDirInBackground(final String ftpDir) {
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			boolean success;
			
			public Void doInBackground() {
				success = sftpDirTableModel.setDirectory(ftpDir);
				return null;
			}
			
			public void done() {
				if (success) {
					try {
						remoteDirText.setText(sftpClient.pwd());
						output(loggingTextArea, "Changed Ftp directory to: "
								+ ftpDir);
					} catch (Exception e) {
						output(loggingTextArea, "ERROR:  Failed to changed Ftp directory to: "
								+ ftpDir);
					}
				} else {
					output(loggingTextArea, "ERROR:  Failed to changed Ftp directory to: "
							+ ftpDir);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * Lists the client's current remote directory and returns the first entry whose filename
	 * equals the argument exactly, or null when none matches or the listing fails, the failure
	 * being logged.
	 */
	public SftpFile getSftpFile(String filename) {
		try {
			SftpFile[] files = sftpClient.ls();
			for (int i=0; i<files.length; i++) {
				SftpFile remoteFile = files[i];
				if (remoteFile.getFilename().equals(filename)) {
					return remoteFile;
				}
			}
		} catch (Exception e) {
			Log.debug(e);
			String error = e.getMessage();
			output(loggingTextArea, "ERROR:  Failed to get remote file properties. Error message is: "+error);
		}
		return null;
	}
	
	/**
	 * Opens a fresh session for the stored profile, like connect() but without its null and
	 * authentication checks; a null client throws at openSessionChannel and ends as failure. On
	 * success it lists the profile's remote folder or the home folder and leaves the local pane as
	 * it is.
	 */
	private void reconnect(final String remotepath) {
		SshConnector.addEventListener(this);
		output(loggingTextArea, "Please wait.  Reconnecting..");
		SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
			
			boolean success;
			SSH2Connect connect;

			public Void doInBackground() {
				try {
					connect = new SSH2Connect();
					// The new client, SftpClient and channel replace the shared fields, and done()
					// passes them to the table model.
					sshClient = connect.connect(profile, null);
					SshSession sshSession = sshClient.openSessionChannel();
					sftpClient = new SftpClient(sshClient);
					if (sshSession instanceof Ssh2Session) {
						((Ssh2Session) sshSession).startSubsystem("sftp");
					} else {
						sshSession.executeCommand("/usr/sbin/sftp-SERVER");
					}
					sftpChannel = new SftpSubsystemChannel(sshSession);
					sftpChannel.initialize();
					success = true;
				} catch (Exception e) {
					Log.debug(e);
					success = false;
				}
				return null;
			}
			
			public void done() {
				if (sftpClient == null || !success) {
					output(loggingTextArea, "Failed to Connect");
					// On failure the connector's collected messages are written to the log tab.
					output(loggingTextArea, connect.getMessages().toString());
					return;
				}
				hostLabel.setText(connect.getHost());
				try {
					ftpHomeDirectory = sftpClient.pwd();
				} catch (Exception e) {
					output(loggingTextArea, "Failed to get users FTP home folder."
							+ "  Error message is: " + e.getMessage());
					return;
				}
				output(loggingTextArea, "Connected:  Users FTP home folder = "+ ftpHomeDirectory);
				Properties props = UtilityMethods.loadProperties(Paths.SSH_PROFILES_FILEPATH, null);
				String remDir = props.getProperty(profile + "_remDir", "");
				if (remDir.length() == 0) {
					remDir = ftpHomeDirectory;
				}
				sftpDirTableModel.setSftpClient(sftpClient);
				sftpDirTableModel.setSftpChannel(sftpChannel);
				output(loggingTextArea, "please wait.. listing remote directory");
				listFtpDirInBackground(remDir);
			}
		};
		worker.execute();
	}
	
	/**
	 * Appends a message to the specified JTextArea and to the log.
	 * 
	 * @param textArea
	 * @param message
	 */
	private void output(JTextArea textArea, String message) {
		try {
			// log to text area
			textArea.append(message + Paths.line);
			// log to log file
			Log.log(Log.out, message);
			// Prevent memory overflow
			String text = textArea.getText();
			// Past 200000 characters the oldest 100000 are dropped; a text of 200010 characters
			// keeps its last 100010.
			if (text.length() > 200000) {
				text = text.substring(100000);
				textArea.setText(text);
			}
			// Move caret to new line
			textArea.setCaretPosition(text.length() - 1);
		} catch (RuntimeException e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Gets profile name.
	 * 
	 * @return profile String.
	 */
	public String getProfile() {
		return profile;
	}

	/**
	 *  Sets profile name.
	 * 
	 * @param profile
	 */
	public void setProfile(String profile) {
		// connect() overwrites this from the combo box, but reconnect() uses whatever is stored
		// here.
		this.profile = profile;
	}
	
	/**
	 * Gets the TaskStopper of the current transfer.
	 * @return TaskStopper object.
	 */
	public TaskStopper getTaskStopper() {
		return taskStopper;
	}

	@Override
	public void processEvent(Event evt) {
		
		// Called for each SSH event this frame was registered for in connect and reconnect; the
		// event's attributes go to the debug tab and the log file.
		output(debugTextArea, evt.getAllAttributes());
	}
	
	
}
