/*
 * Builds a two-pane Swing window that shows a local directory beside an FTP server directory,
 * using an Apache Commons Net FTPClient, with a log area below. Toolbar buttons, side toolbars and
 * right-click menus each call one method per action. Every slow step (connecting, listing,
 * transferring, deleting, renaming) runs in a SwingWorker whose done() runs on the event thread
 * and usually re-lists a directory. The FTPClient, the chosen profile, the home directory and the
 * two path text fields are shared state: each text field holds the directory its table shows and
 * is the base for the paths the actions build. Remote actions need a prior successful connect;
 * when they find the client disconnected they start a reconnect, and most of them then return
 * without acting.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.ftp.commons.FtpConnect;
import com.galbelor.engine.mods.ftp.commons.FtpDirectoryListParser;
import com.galbelor.engine.mods.ftp.commons.FtpGetDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpPutDirTree;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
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

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Implements ProtocolCommandListener so the connected client can report its traffic to this frame;
 * connect registers the frame with the client, and the two callbacks at the end write each command
 * and reply into the log area.
 */
public class FtpBrowser2 extends JFrame implements ProtocolCommandListener {
   private static final long serialVersionUID = 1L;

   /**
    * Set as the frame's content pane in the constructor and returned by the getContentPane
    * override below.
    */
   private JPanel contentPane;

   private JTable localDirTable;
   private JTable remoteDirTable;
   /**
    * Log area at the bottom of the window, created with the field so output() can append to it
    * from the start.
    */
   private JTextArea textArea = new JTextArea();
   /**
    * Shows the directory that localDirTableModel lists; it changes only after a listing succeeds,
    * and every local action builds its paths from this text.
    */
   private JTextField localDirText;
   /**
    * Set from the server's PWD reply after each successful remote listing and cleared by
    * closeConnection; remote delete, rename, transfer and reconnect use it as the current remote
    * directory.
    */
   private JTextField remoteDirText;
   private JLabel hostLabel;
   /**
    * Editable combo box of profile names read from the profiles file; its selection is written
    * back as last_profile whenever it changes.
    */
   private JComboBox profileBox ;
   private LocalDirectoryTableModel localDirTableModel;
   private FtpDirectoryTableModel ftpDirTableModel;
   private FTPClient ftpClient;
   /**
    * Profile of the current session, copied from the combo box in connect; the remote actions
    * treat an empty value as not connected.
    */
   private String profile = "";
   /**
    * Working directory reported right after login in connect; the Home button returns here, and
    * reconnect does not refresh it.
    */
   String ftpHomeDirectory = "";
   /**
    * Holds only the latest upload or download worker, so Stop Transfer can cancel it; the other
    * workers in this class are local variables that shadow this name.
    */
   private SwingWorker<Void, Vector> worker;
   /**
    * Replaced for each item that a transfer or view download starts, so stopping it reaches only
    * the item in progress.
    */
   private TaskStopper taskStopper;

   /**
    * Returns the stopper of the most recent transfer item, or null before any transfer has
    * started.
    */
   public TaskStopper getTaskStopper() {
      return taskStopper;
   }

   /**
    * Launch the application.
    */
   public static void main(String[] args) {
      // Builds the frame on the event dispatch thread, where Swing components must be created.
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            try {
               FtpBrowser2 frame = new FtpBrowser2(true); // true=launch FtpProfiles window as well
               frame.setVisible(true);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Create the frame and layout components
    */
   public FtpBrowser2(Boolean launchProfilesWindow) {

      // Closing this window exits the JVM; a browser started with newBrowser runs in its own
      // process, so closing one window does not close the others.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      // set frame size to 75% of screen width and 70% of screen height
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension scrnSize = toolkit.getScreenSize();
      // Integer math: on a 1920 x 1080 screen this gives 1920*15/20 = 1440 wide and 1080*7/10 =
      // 756 high.
      int frameWidth = (scrnSize.width * 15) / 20;
      int frameHeight = (scrnSize.height * 7) / 10;

      setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
      setIconImage(MainToolbar.getApplicationImage());
      setTitle("FTP Browser (Commons Library)");
      // Called after setBounds, so the final size is already known when the frame is placed.
      GuiUtils.centerMe(this);

      contentPane = new JPanel();
      contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      contentPane.setLayout(new BorderLayout(0, 0));
      setContentPane(contentPane);

      // option buttons panel
      JToolBar toolBar = new JToolBar();
      JButton profilesButton = new JButton("Profiles", Images.ENCRYPT_PROFILE24);
      profilesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Names are reloaded only if the dialog is no longer showing when its constructor
            // returns, so profiles saved there appear in the combo box.
            FtpProfiles2 profilesDialog = new FtpProfiles2(null);
            if (!profilesDialog.isShowing()) {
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
            // Rereads the profiles file, which picks up names added or changed outside this
            // window.
            loadProfileNames();
         }
      });
      refreshProfilesButton.setHorizontalTextPosition(SwingConstants.CENTER);
      refreshProfilesButton.setBorderPainted(false);
      refreshProfilesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
      toolBar.add(refreshProfilesButton);

      profileBox = new JComboBox();
      profileBox.setMaximumSize(new Dimension(200, 48));
      // Editable, so a name can be typed as well as picked; connect uses getSelectedItem, which
      // then holds the typed text.
      profileBox.setEditable(true);
      profileBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // loadProfileNames empties the box before refilling it; with no items left, the guard
            // returns before getSelectedItem is used.
            if (profileBox.getItemCount() == 0) { return; } // no error if no profile entered
            String profile = profileBox.getSelectedItem().toString();
            // save this profile as the last profile entered
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
            props.put("last_profile", profile);
            UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
         }
      });

      toolBar.add(profileBox);
      // Filled after the listener is attached, so adding names also fires it and writes
      // last_profile; loadProfileNames then selects the value it had read before the box was
      // filled.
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

      // main split pane contains top split pane [local dir and ftp dir table panels] and textarea at the bottom
      JSplitPane mainSplitPane = new JSplitPane();
      mainSplitPane.setContinuousLayout(true);
      mainSplitPane.setOneTouchExpandable(true);
      // 0.7 gives the directory tables most of any extra height and the log area the rest.
      mainSplitPane.setResizeWeight(0.7);
      mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      contentPane.add(mainSplitPane, BorderLayout.CENTER);

      // split pane that contains local dir and ftp dir table panels
      JSplitPane directorySplitPane = new JSplitPane();
      // Extra width is shared equally between the local and remote panels.
      directorySplitPane.setResizeWeight(0.5);
      mainSplitPane.setTopComponent(directorySplitPane);

      // local dir contents panel
      JPanel localDirPanel = new JPanel();
      directorySplitPane.setLeftComponent(localDirPanel);
      localDirPanel.setLayout(new BorderLayout(0, 0));
      localDirText = new JTextField(15);
      // Read-only, because the path may change only through the navigation actions, and every
      // local operation builds its paths from this text.
      localDirText.setEditable(false);
      localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
      localDirText.setText(System.getProperty("user.home"));
      localDirPanel.add(localDirText, BorderLayout.NORTH);

      JToolBar localToolBar = new JToolBar();
      localToolBar.setMinimumSize(new Dimension(0, 0));
      final JPopupMenu localPopupMenu = new JPopupMenu();
      localToolBar.setOrientation(SwingConstants.VERTICAL);
      // The toolbar sits on the local panel's east side and the remote one on the west, so both
      // button columns sit beside the split divider.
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

      // create local dir scroll pane and table
      JScrollPane localDirScrollPane = new JScrollPane();
      localDirPanel.add(localDirScrollPane, BorderLayout.CENTER);

      // Starts on the user's home directory, matching the text set above.
      localDirTableModel = new LocalDirectoryTableModel(new File(System.getProperty("user.home")));
      localDirTable = new JTable(localDirTableModel);
      localDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      localDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      localDirTable.getTableHeader().setReorderingAllowed(false);
      // Sorting is on, so view row indexes can differ from model indexes; actions that read the
      // model directly first convert with convertRowIndexToModel.
      localDirTable.setAutoCreateRowSorter(true);
      // Column 4 holds dates. The renderer field is declared below, but field initializers run
      // before this constructor body, so it is already set here.
      localDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
      localDirTable.setComponentPopupMenu(localPopupMenu);
      String[] cols = localDirTableModel.getColumnNames();
      // Loads stored widths under the key localDirTable; columnWidths saves widths under the same
      // key.
      ColumnWidths.setColumnWidths("localDirTable", localDirTable, cols, Paths.FTP_PANEL_SETTINGS_JSCAPE_FILEPATH);
      localDirScrollPane.setViewportView(localDirTable);

      // ftp remote dir contents panel
      JPanel remoteDirPanel = new JPanel();
      directorySplitPane.setRightComponent(remoteDirPanel);
      remoteDirPanel.setLayout(new BorderLayout(0, 0));
      remoteDirText = new JTextField(15);
      remoteDirText.setEditable(false);
      remoteDirText.addMouseListener(new CopyPasteClipboard(remoteDirText));
      // Shows the connected host; set by connect and reconnect, cleared by closeConnection.
      hostLabel = new JLabel("", SwingConstants.RIGHT);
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

      // create ftp remote dir scroll pane and table
      JScrollPane remoteDirScrollPane = new JScrollPane();
      remoteDirPanel.add(remoteDirScrollPane, BorderLayout.CENTER);
      // The model gets its client only when connect or reconnect calls setFTPClient.
      ftpDirTableModel = new FtpDirectoryTableModel();
      remoteDirTable = new JTable(ftpDirTableModel);
      remoteDirTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      remoteDirTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      remoteDirTable.getTableHeader().setReorderingAllowed(false);
      remoteDirTable.setAutoCreateRowSorter(true);
      remoteDirTable.setComponentPopupMenu(remotePopupMenu);
      remoteDirScrollPane.setViewportView(remoteDirTable);

      JScrollPane textAreaScrollPane = new JScrollPane();
      mainSplitPane.setBottomComponent(textAreaScrollPane);
      textArea.setRows(8);
      textArea.addMouseListener(new CopyPasteClipboard(textArea));
      textAreaScrollPane.setViewportView(textArea);

      localDirTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // The first click of a double-click has already selected the row, so the handlers read
            // getSelectedRow.
            if (e.getClickCount() == 2) {
               localDirDblClk();
            }
         }
         public void mousePressed(MouseEvent e) {
            // Right-pressing selects only the row under the pointer, so the popup menu items act
            // on that row and not on an earlier selection.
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
       }});

      // Opens the same profiles dialog as the Profiles button, once at start, when the caller asks
      // for it.
      if(launchProfilesWindow) {
         // show ftp profiles
         FtpProfiles2 profilesDialog = new FtpProfiles2(null);
         if (!profilesDialog.isShowing()) {
            loadProfileNames();
         }
      }
   }

   /**
    * Returns the panel set in the constructor; the override narrows JFrame's Container return type
    * to JPanel.
    */
   public JPanel getContentPane() {
      return contentPane;
   }

   /**
    * Shared by both tables for column 4. Date values are formatted with medium date and time style
    * in the default locale; any other value is drawn as it is.
    */
   TableCellRenderer tableDateCellRenderer = new DefaultTableCellRenderer() {
      private static final long serialVersionUID = 1L;
      DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

      @Override public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         if (value instanceof Date) {
            value = formatter.format(value);
         }
         return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
   };

   /**
    * Refills the combo box from keys that start with profile_, whose values are the names, so
    * profile_3=web adds web. Names come in the Properties enumeration order, not the file order.
    * Any error is only logged, which can leave the box empty.
    */
   @SuppressWarnings("unchecked")
   void loadProfileNames(){
      try {
         String key;
         profileBox.removeAllItems();
         Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
         Enumeration<?> keys = props.propertyNames();
         while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            if (key.startsWith("profile_")) {
               profileBox.addItem(props.getProperty(key));
            }
         }
         // if last created or connected to profile is available, then select it
         String profile = props.getProperty("last_profile", "");
         // An empty or missing last_profile keeps whatever selection the combo box made while
         // items were added.
         if (profile.length() > 0) {
            profileBox.setSelectedItem(profile);
         }
      } catch (Exception e) {
         Log.debug(e);
      }
   }

   /**
    * Reads the profile's settings on the event thread, logs in on a worker thread, and in done()
    * attaches the listener, records the home directory and lists both sides. Profile keys are the
    * name plus a suffix, so profile web uses web_locDir and web_remDir.
    */
   protected void connect() {
      try {
         profile = profileBox.getSelectedItem().toString();
         if (profile == null || profile.length() == 0) {
            JOptionPane.showMessageDialog(this, "Please create profile");
            return;
         }
         // A second connect while connected is refused, so an open client is never replaced.
         if (ftpClient != null && ftpClient.isConnected()) {
            JOptionPane.showMessageDialog(this, "Please close current connection, before connecting again.");
            return;
         }

         Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

         // get initial working directories
         String locDir = props.getProperty(profile + "_locDir");
         // A blank local directory means the user's home. A path that is not a directory stops
         // connect before any network work.
         if (locDir.trim().equals("")) {
            locDir = System.getProperty("user.home");
         }
         // Final copy so the worker's done() can use it.
         final String locDirFin = locDir;
         if (!new File(locDir).isDirectory()) {
            JOptionPane.showMessageDialog(this, "Invalid local directory entered in profile: " + locDir);
            return;
         }
         output("Please wait.  Connecting..");
         // A local variable, not the worker field, so Stop Transfer cannot cancel a connect.
         SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
            FtpConnect connection = new FtpConnect();
            @Override public Void doInBackground() {
               // Assigns the shared field on the worker thread; done() reads it afterwards on the
               // event thread.
               ftpClient = connection.connect(profile, null);
               return null;
            }

            @Override public void done() {
               // Both null and a client returned unconnected count as failure.
               if (ftpClient == null || !ftpClient.isConnected()) {
                  output("Failed to Connect. " + connection.getMessages().toString());
                  return;
               }
               output("Connected: " + connection.getMessages().toString());
               // Registering here makes every later command and reply appear in the log area.
               ftpClient.addProtocolCommandListener(FtpBrowser2.this);
               hostLabel.setText(connection.getHost());
               try {
                  // A PWD right after login gives the home directory; if it fails, connect stops
                  // before any listing.
                  ftpHomeDirectory = ftpClient.printWorkingDirectory();
               } catch (Exception e) {
                  output("Failed to get users FTP home folder.  Error message is: " + e.getMessage());
                  Log.debug(e);
                  return;
               }
               output("Connected:  Users FTP home folder = " + ftpHomeDirectory);

               // list local directory in background
               output("please wait.. listing local directory");
               // The local and remote listings run as two independent workers and can finish in
               // either order.
               listLocalDirInBackground(new File(locDirFin));

               // list ftp directory in background

               // get initial ftp working directory
               String remDir = props.getProperty(profile + "_remDir", "");
               // An empty or missing remDir falls back to the home directory.
               if (remDir.length() == 0) {
                  remDir = ftpHomeDirectory;
               }
               ftpDirTableModel.setFTPClient(ftpClient);
               // The renderer and widths are applied after the client is set on the model.
               // closeConnection swaps in a new model, which makes JTable rebuild its columns, so
               // this runs again on each connect.
               remoteDirTable.getColumnModel().getColumn(4).setCellRenderer(tableDateCellRenderer);
               ColumnWidths.setColumnWidths("remoteDirTable", remoteDirTable, ftpDirTableModel.getColumnNames(), Paths.FTP_PANEL_SETTINGS_FILEPATH);
               output("please wait.. listing remote directory");
               listFtpDirInBackground(remDir);
            }
         };
         worker.execute();

      } catch (Exception e) {
         output(e.getMessage());
         Log.log(Log.out, e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * Disconnects and swaps in a new table model so the old listing is gone. The client and profile
    * stay set, so later remote actions find the client disconnected and reconnect with the same
    * profile.
    */
   protected void closeConnection() {
      try {
         if (ftpClient == null) {
            return;
         }
         if (ftpClient.isConnected()) {
            try {
               // A disconnect error is reported, but the table and labels are still reset below.
               ftpClient.disconnect();
            } catch (IOException e) {
               output(e.getMessage());
            }
         }
         ftpDirTableModel = new FtpDirectoryTableModel();
         remoteDirTable.setModel(ftpDirTableModel);
         hostLabel.setText("");
         remoteDirText.setText("");
   
      } catch (Exception e) {
         output(e.getMessage());
      }
   }
   
   protected void newTask() {
      // Opens an Ftp task window and copies this browser's two current paths into its fields.
      Ftp task = new Ftp(this, "");
      task.getRemoteDirText().setText(remoteDirText.getText());
      task.getLocalDirText().setText(localDirText.getText());      
   }
   
   protected void newBrowser() {
      // Starts another browser as a separate process in the main folder, using the launcher's
      // command line for this class; that process's output is not read here.
      String command = EngineLauncher.getCommandline("com.galbelor.gui.mods.ftp.commons.FtpBrowser2", "");
      File workingDir = new File(Paths.MAIN_FOLDER);
      String[] commandArray = EngineLauncher.getArgumentArray(command);
      ProcessBuilder builder = new ProcessBuilder();
      builder.directory(workingDir);
      builder.command(commandArray);
      try {
         builder.start();
      } catch (IOException e) {
         Log.debug(e);
         JOptionPane.showMessageDialog(this, "ERROR:  failed to launch browser.  Error message is: " + e.getMessage());
      }
   }

   protected void columnWidths() {
      // Saves the current widths of both tables under the same keys used when loading them.
      String[] cols = localDirTableModel.getColumnNames();
      ColumnWidths.saveColumnWidths("localDirTable", localDirTable, cols, Paths.FTP_PANEL_SETTINGS_FILEPATH, "", false);

      cols = ftpDirTableModel.getColumnNames();
      ColumnWidths.saveColumnWidths("remoteDirTable", remoteDirTable, cols, Paths.FTP_PANEL_SETTINGS_FILEPATH, "", false);
      JOptionPane.showMessageDialog(this, "Column Widths Saved");
   }

   protected void help() {
      new HelpFile(MessagesGui.getString("Automize.utilFtpBrowser"));
   }

   /**
    * Cancels the SwingWorker task that is transferring ftp files. <br>
    * Used to stop all ftp transfers in the background, without doing a 'disconnect'.
    */
   protected void stopTransfer() {
      // Stops the walker of the item in progress through its stopper, then cancels the worker so
      // its loop skips the remaining rows; done() still re-lists. Both the worker field and
      // taskStopper belong only to the latest transfer or view download.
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

   protected void localParentDir() {
      File currentDir = localDirTableModel.getDirectory();
      // getParentFile is null at a root such as / or C:\, so Up does nothing there.
      File parentDir = currentDir.getParentFile();
      if (parentDir == null) { return; }
      output("please wait.. changing directory");
      listLocalDirInBackground(parentDir);
   }

   protected void localHomeDir() {
      String home = System.getProperty("user.home");
      output("please wait.. changing directory");
      listLocalDirInBackground(new File(home));
   }

   protected void localChangeDir() {
      try {
         JFileChooser chooser = new JFileChooser();
         // Only directories can be picked, and the listing changes only if the dialog is approved.
         chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         int returnVal = chooser.showOpenDialog(null);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            File dir = chooser.getSelectedFile();
            output("please wait.. changing directory");
            listLocalDirInBackground(dir);
         }
         return;
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
   }

   protected void localMakeDir() {
      try {
         // The text field serves only as the parent component of the input dialog; a cancelled
         // dialog returns null and nothing is made.
         JTextField tf = new JTextField(25);
         String parent = localDirText.getText();
         String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
         if (dirName == null) { return; }
         // Creates one level inside the shown directory, so /home/u plus docs gives /home/u/docs.
         // mkdir returns false if the name exists or cannot be made; an empty name names the
         // parent itself, which already exists. Both cases show the permission message.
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

   protected void localDelete() {
      try {
         String file, newPath;
         // Each path is the shown directory plus the name column of a selected row.
         String dir = localDirText.getText();
         int rows[] = localDirTable.getSelectedRows();
         if (rows.length == 0) {
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         // Only Yes confirms. Closing the dialog cancels.
         int del = JOptionPane.showConfirmDialog(null, MessagesGui.getString("EmailNotify.confirmDelete"), MessagesGui.getString("EmailNotify.confirmDelete"), JOptionPane.YES_NO_OPTION);
         if (del != JOptionPane.YES_OPTION) { return; }
         // delete starting from the bottom selected row
         for (int i = rows.length - 1; i >= 0; --i) {
            // Column 1 holds the entry name. The view row index is converted to the model.
            file = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(rows[i]), 1).toString();
            newPath = dir + File.separator + file;
            File f = new File(newPath);
            // File.delete removes a directory only when it is empty. A failed file delete is
            // reported and the loop goes on; a failed directory delete stops at once and skips the
            // refresh below.
            if (f.isFile()) {
               if (!f.delete()) { output(MessagesGui.getString("FtpPanel.cannotDelFilMsg")); }
            } else if (!f.delete()) {
               output("ERROR: Failed to delete directory."); return;
            }
         }
         output("please wait.. refreshing directory listing");
         listLocalDirInBackground(new File(dir));
         return;
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
   }

   protected void localRename() {
      try {
         // Uses only the lead selected row; a cancelled name dialog changes nothing.
         int sel = localDirTable.getSelectedRow();
         if (sel < 0) {
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         String dir = localDirText.getText();
         JTextField tf = new JTextField(25);
         String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
         if (name == null) { return; }
         String oldName = localDirTableModel.getValueAt(localDirTable.convertRowIndexToModel(sel), 1).toString();
         File oldPath = new File(dir + File.separator + oldName);
         File newPath = new File(dir + File.separator + name);
         // The listing below is refreshed whatever renameTo returns, so the table shows the
         // outcome.
         oldPath.renameTo(newPath);

         output("please wait.. refreshing directory listing");
         listLocalDirInBackground(new File(dir));
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
   }

   protected void localTransfer() {
      // An upload needs a prior connect. If the link has dropped, reconnect runs and this call
      // returns without uploading, so the user must click again.
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }
      final String localDir = localDirText.getText();
      final String remoteDir = remoteDirText.getText();
      final int rows[] = localDirTable.getSelectedRows();
      // Rows are converted to model indexes on the event thread before the worker starts, so a
      // sort during the upload cannot change which entries are sent.
      for (int i = 0; i < rows.length; i++) rows[i] = localDirTable.convertRowIndexToModel(rows[i]);

      if (rows.length == 0) {
         JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
         return;
      }

      worker = new SwingWorker<Void, Vector>() {
         @Override public Void doInBackground() {
            for (int i = 0; i < rows.length; i++) {
               // Stop Transfer cancels this worker; the rows after the current one are skipped.
               if (isCancelled()) {
                  break;
               }
               String name = localDirTableModel.getValueAt(rows[i], 1).toString();
               String localSubPath = localDir + File.separator + name;
               String remoteSubPath = remoteDir + "/" + name;

               // if local file selected, set the include and recurse dir tree variables
               FtpPutDirTree fpdt;
               File localFile = new File(localSubPath);
               if (localFile.isFile()) {
                  // For a file, the walker gets the two current directories, the file's name as
                  // filter, and no subfolders.
                  fpdt = new FtpPutDirTree(ftpClient, localDir, remoteDir, null, FtpDirectoryListParser.FULL_LISTING);
                  fpdt.setFileFilter(name);
                  fpdt.setIncludeSubDirs(false);

               // else local sub directory selected so set the local and remote paths properly to upload this sub directory
               } else {
                  // For example, with localDir /home/u, remoteDir /www and name site, the walker
                  // runs from /home/u/site to /www/site with subfolders.
                  fpdt = new FtpPutDirTree(ftpClient, localSubPath, remoteSubPath, null, FtpDirectoryListParser.FULL_LISTING);
                  fpdt.setIncludeSubDirs(true);
               }
               // A new stopper is made for each selected row, so the stopper reaches only the row
               // being transferred at that moment.
               taskStopper = new TaskStopper(null, "FTP_Browser", "0");
               fpdt.setTaskStopper(taskStopper);
               fpdt.setTransferMode(FtpTask.AUTO_MODE);
               fpdt.startFileWalker();
            }
            return null;
         }

         @Override public void done() {
            // Runs after completion or after Stop Transfer, and re-lists the remote directory that
            // was captured when the upload began.
            output("please wait.. refreshing directory listing");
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

   protected void localView() {
      int sel = localDirTable.getSelectedRow();
      if (sel < 0) {
         JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
         return;
      }
      try {
         String dir = localDirText.getText();
         // getValueAt on the table takes the view row, so no model conversion is needed here.
         String file = localDirTable.getValueAt(sel, 1).toString();
         String filePath = dir + File.separator + file;
         try {
            Desktop.getDesktop().open(new File(filePath));
         } catch (Exception e) {
            // If the entry cannot be opened, its containing directory is opened instead.
            Desktop.getDesktop().open(new File(dir));
         }
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, e.getMessage());
      }
   }

   /**
    * Displays the folders and files in the user selected (double-clicked) directory. <br>
    * This method uses the Desktop.getDesktop().open(path) to open the user selected file (jpg, exe, avi, mpg,
    * etc.)<br>
    * for viewing in the OS default application used to view these file formats.
    */
   protected void localDirDblClk() {
      // The clicked name is resolved against the shown directory text, not against the model's own
      // directory.
      try {
         int sel = localDirTable.getSelectedRow();
         Object val = localDirTable.getValueAt(sel, 1);
         if (val == null) {
            // empty row double-clicked, so just return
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
            // launch default desktop app to open local file
            Desktop.getDesktop().open(fileObject);
         }
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
   }

   /**
    * Uses SwingWorker to list directory contents on separate thread.<br>
    * Useful for large directory listings.
    * @param dir == the user selected local directory.
    */
   private void listLocalDirInBackground(final File dir) {
      // The model reads the directory on the worker thread. The text and message change only in
      // done(), on the event thread, and only on success, so localDirText keeps naming the last
      // directory listed.
      SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
         boolean success;

         @Override public Void doInBackground() {
            success = localDirTableModel.setDirectory(dir);
            return null;
         }

         @Override public void done() {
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

   protected void remoteParentDir() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
      }

      // CDUP runs on a worker; done() asks the server for the new path with PWD and lists that
      // absolute path.
      SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
         boolean success;
         String errorMessage;

         @Override public Void doInBackground() {
            try {
               success = ftpClient.changeToParentDirectory();
            } catch (IOException e) {
               success = false;
               errorMessage ="ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage();
            }
            return null;
         }

         @Override public void done() {
            if (success) {
               output("please wait.. listing parent directory");
               try {
                  listFtpDirInBackground(ftpClient.printWorkingDirectory());
               } catch (IOException e) {
                  output("ERROR:  Failed to change to parent directory.  Reason:  " + e.getMessage());
               }
            } else {
               output(errorMessage);
            }
         }
      };
      worker.execute();
   }

   protected void remoteHomeDir() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         // Lists the home directory recorded at connect, starting a relogin first if the link has
         // dropped.
         reconnect(ftpHomeDirectory);
      }
      output("please wait.. listing home directory");
      listFtpDirInBackground(ftpHomeDirectory);
   }

   protected void remoteChangeDir() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }
      try {
         JTextField tf = new JTextField(25);
         // The path is used as typed; a wrong path shows up as the listing worker's failure
         // message.
         String dirPath = JOptionPane.showInputDialog(tf, "Change Directory:  Please enter full ftp directory path");
         if (dirPath == null) { return; }

         try {
            output("please wait.. getting directory listing for: " + dirPath);
            listFtpDirInBackground(dirPath);
         } catch (Exception e) {
            output("ERROR:  could not change to : " + dirPath);
         }
         return;
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
   }

   protected void remoteMakeDir() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }

      try {
         JTextField tf = new JTextField(25);
         // The parent comes from the server's PWD, not from the text field. For /www and name img,
         // the new directory is /www/img, and /www is listed again on success.
         final String parent = ftpClient.printWorkingDirectory();
         String dirName = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterDirectoryName"));
         if (dirName == null) { return; }
         final String child = parent + "/" + dirName;
         SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
            boolean success;
            String errorMessage;

            @Override public Void doInBackground() {
               try {
                  success = ftpClient.makeDirectory(child);
               } catch (IOException e) {
                  success = false;
                  errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
               }
               return null;
            }

            @Override public void done() {
               if (success) {
                  output("please wait.. refreshing directory listing");
                  listFtpDirInBackground(parent);
               } else {
                  output(errorMessage);
               }
            }
         };
         worker.execute();
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
      return;
   }

   /************************************************************************************************************************************************
    * Deletes the selected remote files and directories
    */
   protected void remoteDelete() {
      // The confirm dialog appears before the selection is checked.
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }

      // confirm delete
      int del = JOptionPane.showConfirmDialog(null, "Please confirm to delete", "Please confirm to delete", JOptionPane.YES_NO_OPTION);
      // Only an explicit Yes goes ahead. Closing the dialog returns CLOSED_OPTION and aborts.
      if (del != JOptionPane.YES_OPTION) {
         return;
      }

      try {
         final String dir = remoteDirText.getText();
         final int rows[] = remoteDirTable.getSelectedRows();
         // Model indexes are fixed on the event thread before the worker reads the model.
         for (int i = 0; i < rows.length; i++) rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);
         if (rows.length == 0) {
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
            @Override public Void doInBackground() {
               // delete files from bottom of listing, so other files dont physically move their position
               // and therefore not get two files deleted (as would happen if deleting from top to bottom)
               for (int i = rows.length - 1; i >= 0; i--) {
                  String name = ftpDirTableModel.getValueAt(rows[i], 1).toString();
                  // getFtpFile runs a LIST of the server's working directory for each row; a name
                  // not found there gives null and is skipped.
                  FTPFile remoteFile = getFtpFile(name);
                  if (remoteFile != null) {
                     if (remoteFile.isDirectory()) {
                        try {
                           // The bare name is resolved by the server against its working
                           // directory. Only an IOException produces a message here.
                           ftpClient.removeDirectory(remoteFile.getName());
                        } catch (IOException e) {
                           Vector v = new Vector();
                           v.add("ERROR: failed to delete directory: " + name + " .  Error message is: " + e.getMessage());
                           publish(new Vector[] { v });
                        }
                     } else {
                        try {
                           ftpClient.deleteFile(remoteFile.getName());
                        } catch (IOException e) {
                           Vector v = new Vector();
                           v.add("ERROR: failed to delete file: " + name + " .  Error message is: " + e.getMessage());
                           publish(new Vector[] { v });
                        }
                     }
                  }
               }
               return null;
            }

            // Runs on the event thread, where output writes to the text area.
            @Override protected void process(List<Vector> chunks) {
               output(chunks.get(0).get(0).toString());
            }

            @Override public void done() {
               // Re-lists the directory that was shown when the delete began, whether or not every
               // delete worked.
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

   protected void remoteRename() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }

      try {
         // Old and new paths are both the shown directory plus a name, so the rename stays within
         // one directory: /www with a.txt and b.txt renames /www/a.txt to /www/b.txt.
         int sel = remoteDirTable.getSelectedRow();
         if (sel < 0) {
            JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
            return;
         }
         final String dir = remoteDirText.getText();
         JTextField tf = new JTextField(25);
         String name = JOptionPane.showInputDialog(tf, MessagesGui.getString("FtpPanel.enterNewName"));
         if (name == null) { return; }
         String oldName = ftpDirTableModel.getValueAt(remoteDirTable.convertRowIndexToModel(sel), 1).toString();
         final String oldPath = dir + "/" + oldName;
         final String newPath = dir + "/" + name;

         SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
            boolean success;
            String errorMessage;

            @Override public Void doInBackground() {
               try {
                  success = ftpClient.rename(oldPath, newPath);
               } catch (IOException e) {
                  success = false;
                  errorMessage = MessagesGui.getString("FtpPanel.chkPerMsg");
               }
               return null;
            }

            @Override public void done() {
               if (success) {
                  output("please wait.. refreshing directory listing");
                  listFtpDirInBackground(dir);
               } else {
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
    * Mirrors localTransfer. The server's listing decides whether each selected name is a
    * directory, which is downloaded with its subfolders into a local folder of the same name; a
    * file goes into the shown local directory. done() re-lists the local side.
    */
   protected void remoteTransfer() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }
      final String localDir = localDirText.getText();
      final String remoteDir = remoteDirText.getText();
      final int rows[] = remoteDirTable.getSelectedRows();
      for (int i = 0; i < rows.length; i++) rows[i] = remoteDirTable.convertRowIndexToModel(rows[i]);

      if (rows.length == 0) {
         JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpPanel.pleaseSelectRow"));
         return;
      }

      worker = new SwingWorker<Void, Vector>() {
         @Override public Void doInBackground() {
            for (int i = 0; i < rows.length; i++) {
               // Stop Transfer cancels this worker; the rows after the current one are skipped.
               if (isCancelled()) {
                  break;
               }
               // Reads the model with indexes converted before the worker started.
               String name = ftpDirTableModel.getValueAt(rows[i], 1).toString();
               String remoteSubPath = remoteDir + "/" + name;
               String localSubPath = localDir + File.separator + name;

               // get remote selected  directory or file information. Can be null if unable to get file info
               FTPFile remoteFile = getFtpFile(name);
               // A failed lookup is reported and that item is skipped; the loop goes on with the
               // next row.
               if (remoteFile == null) {
                  output("ERROR:  failed to process: " + name);

               } else {
                  // if remote directory selected, set the local and remote paths, and recurse the tree,
                  // so that all files in the sub dir are downloaded
                  FtpGetDirTree fgdt;
                  if (remoteFile.isDirectory()) {
                     // For example, remote /pub with name docs and localDir /home/u gives
                     // /pub/docs downloaded into /home/u/docs.
                     fgdt = new FtpGetDirTree(ftpClient, localSubPath, remoteSubPath, null, FtpDirectoryListParser.FULL_LISTING);
                     fgdt.setIncludeSubDirs(true);
   
                  // else remote file selected so set the include and recurse dir tree variables
                  } else {
                     fgdt = new FtpGetDirTree(ftpClient, localDir, remoteDir, null, FtpDirectoryListParser.FULL_LISTING);
                     fgdt.setFileFilter(name);
                     fgdt.setIncludeSubDirs(false);
                  }
                  // The stopper is replaced for each item, so it stops only the item in progress.
                  taskStopper = new TaskStopper(null, "FTP_Browser", "0");
                  fgdt.setTaskStopper(taskStopper);
                  fgdt.setTransferMode(FtpTask.AUTO_MODE);
                  fgdt.startFileWalker();
               }
            }
            return null;
         }

         @Override public void done() {
            output("please wait.. refreshing directory listing");
            listLocalDirInBackground(new File(localDir));
         }
      };
      worker.execute();
   }

   protected void remoteRefresh() {
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }
      output("please wait.. refreshing directory listing");
      // Re-lists the server's working directory as PWD reports it, not the text field.
      String currentDir = "";
      try {
         currentDir = ftpClient.printWorkingDirectory();
      } catch (IOException e) {
         output("Error:  cannot refresh directory listing.  Reason: " + e.getMessage());
         return;
      }
      listFtpDirInBackground(currentDir);
   }

   /**
    * Download selected remote file to temporary local directory and view it with OS desktop application that is used<br>
    * to view this file format. After opening the file, it then will re-list the given ftp directory, if any.
    * 
    * @param fileName is the remote file to display
    * @param remoteDir is the remote directory path that holds the file to be viewed
    * @param localDir is the local path used to store the downloaded file
    * @param resetDir is the remote path (used after the above file is viewed) to list in the ftp file table model.
    */
   private void downloadAndViewRemoteFile(final String fileName, final String remoteDir, final String localDir, final String resetDir) {
      // Downloads one file with the same walker settings used for a single-file download, then in
      // done() opens it from localDir with the desktop application.
      output(MessagesGui.getString("FtpPanel.downWaitMsg"));
      SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
         boolean success;

         @Override public Void doInBackground() {
            try {
               FtpGetDirTree fgdt = new FtpGetDirTree(ftpClient, localDir, remoteDir, null, FtpDirectoryListParser.FULL_LISTING);
               fgdt.setFileFilter(fileName);
               fgdt.setIncludeSubDirs(false);

               // get this tasks stopper object and set it in the above thread
               taskStopper = new TaskStopper(null, "FTP_Browser", "0");
               fgdt.setTaskStopper(taskStopper);
               fgdt.setTransferMode(FtpTask.AUTO_MODE);
               fgdt.startFileWalker();
               // Set only when the walker returns without throwing.
               success = true;
            } catch (Exception e) {
               output("ERROR: Failed to download file to view.  Error message is: " + e.getMessage());
               success = false;
            }
            return null;
         }

         public void done() {
            if (success) {
               Desktop d = Desktop.getDesktop();
               try {
                  // The file is opened by its bare name inside localDir; if that fails the folder
                  // is opened, and a failure there too is ignored.
                  d.open(new File(localDir, fileName));
               } catch (Exception e) {
                  try {
                     d.open(new File(localDir));
                  } catch (IOException ex) {
                  }
               }
            }

            // reposition ftp directory back to where it was before downloading the buffer and displaying it in user host app
            if (resetDir != null) {
               // resetDir is null when called from remoteDirDblClk and is the shown directory when
               // following a link.
               listFtpDirInBackground(resetDir);
            }
         }
      };
      worker.execute();
   }

   /**
    * Takes the permission text from column 5 of the selected row, lets SetPermissionsDialog turn
    * it into a numeric mode, and sends it as a SITE command; mode 755 on index.html sends chmod
    * 755 index.html. An empty result from the dialog means no change is sent.
    */
   protected void remotePermissions() {
      // check we have a ftp connection
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }
      int sel = remoteDirTable.getSelectedRow();
      Object val = remoteDirTable.getValueAt(sel, 1);
      if (val == null) {
         // empty row selected, so just return
         return;
      }
      final String fileName = val.toString();

      // get selected remote directory or file information. Can be null if unable to get file info
      FTPFile remoteFile = getFtpFile(fileName);
      if (remoteFile == null) {
         output("ERROR: Failed to get selected file/directory information"); return;
      }

      String permissions = remoteDirTable.getValueAt(sel, 5).toString();
      SetPermissionsDialog spd = new SetPermissionsDialog();
      spd.setPermissionsString(permissions);
      spd.setVisible(true);
      String numericValueString = spd.getNumericValueString();
      if (numericValueString.length() > 0) {
         try {
            // The file name is relative to the server's working directory; the shown directory is
            // re-listed afterwards so the new permissions appear.
            ftpClient.sendSiteCommand("chmod " + numericValueString + " " + remoteFile.getName());
            listFtpDirInBackground(remoteDirText.getText());
         } catch (Exception e) {
            output("Failed to set permission.  Error message is: " + e.getMessage());
         }
      }
   }

   protected void remoteView() {
      remoteDirDblClk(); // call doubleclick for now
   }

   /**
    * Lists the selected remote directory, follows a selected symbolic link, or downloads the selected remote file
    * to a temporary local directory and views it with the OS desktop application used to view this file format.
    */
   protected void remoteDirDblClk() {
      // check we have a ftp connection
      if (ftpClient == null || profile.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please select profile and click on the 'Connect' button");
         return;
      }
      if (!ftpClient.isConnected()) {
         reconnect(remoteDirText.getText());
         return;
      }
      // A directory is tested before a symbolic link, so an entry that reports both is listed as a
      // directory.
      try {
         int sel = remoteDirTable.getSelectedRow();
         if (sel < 0) {
            JOptionPane.showMessageDialog(this, "Please select a row");
            return;
         }
         Object val = remoteDirTable.getValueAt(sel, 1);
         if (val == null) {
            // empty row double-clicked, so just return
            return;
         }
         String fileName = val.toString();
         // Link rows look like name -> target; only the part before the arrow is looked up, so
         // current -> releases/v2 gives current.
         int linkIndex = fileName.indexOf(" -> ");
         if (linkIndex > -1) {
            fileName = fileName.substring(0, linkIndex).trim();
         }
         FTPFile remoteFile = getFtpFile(fileName); // get selected remote directory or file information. Can be null if unable to get file info
         if (remoteFile == null) {
            output("ERROR: Failed to get selected file/directory information"); return;
         }

         // if remote directory listing is selected, then get it
         if (remoteFile.isDirectory()) {
            output("please wait.. getting directory listing");
            // The bare name is resolved by the server against its working directory; the text
            // field is then set from PWD.
            listFtpDirInBackground(remoteFile.getName());

         } else if (remoteFile.isSymbolicLink()) {
            // followLink looks up the target's own listing entry to decide whether to list it or
            // download it.
            followLink(remoteFile);

         } else {
            // this is a remote file, so download to temporary folder and view it using OS default application that is registered for viewing this format of data.
            downloadAndViewRemoteFile(fileName, remoteDirText.getText(), Paths.TEMP_FOLDER, null);
         }
      } catch (Exception e) {
         output(e.getMessage());
         Log.debug(e);
      }
      return;
   }

   /**
    * A relative target is resolved against the shown directory with java.net.URL. If that text has
    * no URL protocol, the constructor throws and the target stays as it was.
    */
   private void followLink(FTPFile remoteLink) {
      
      String linkTarget = remoteLink.getLink();
      if (!linkTarget.startsWith("/")) {
         // determine url and append link target 
         String remoteDir = remoteDirText.getText();
         try {
            URL url = new URL(new URL(remoteDir), linkTarget);
           linkTarget = url.toString();
         } catch (MalformedURLException e) {
            // do nothing
         }
      }

      // parse link target directory path and filename
      int lastPathIndex = linkTarget.lastIndexOf("/");
      // Splits at the last slash: /var/www/site gives directory /var/www and name site. A target
      // with no slash, or whose only slash is the first character, such as /site, is left alone.
      if (lastPathIndex < 1) { return; }
      String dir = linkTarget.substring(0, lastPathIndex);
      String fileName = linkTarget.substring(lastPathIndex + 1);
      // The target's entry decides what happens: a directory is listed by the full target path;
      // anything else is downloaded and viewed, after which the shown directory is listed again.
      FTPFile remoteFile = getFtpinSpecifiedDirectory(dir, fileName); // get selected remote directory or file information. Can be null if unable to get file info
      if (remoteFile == null) { return; }

      // if remote directory listing is selected, then get it
      if (remoteFile.isDirectory()) {
         output("please wait.. getting directory listing");
         listFtpDirInBackground(linkTarget);

      } else {
         // this is a remote file, so download to temporary folder and view it using OS default application that is registered for viewing this format of data.
         downloadAndViewRemoteFile(fileName, dir, Paths.TEMP_FOLDER, remoteDirText.getText());
      }
   }

   /**
    * Uses SwingWorker to list directory contents on separate thread. <br>
    * Useful for large directory listings.
    * 
    * @param ftpDir == the directory path that is standardized for ftp transfers
    */
   private void listFtpDirInBackground(final String ftpDir) {
      // The model does the listing on a worker thread. On success the text field takes the
      // server's PWD reply, so a relative name such as docs appears as its full path, while the
      // message repeats the path as passed. On failure the text is left unchanged.
      SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
         boolean success;

         @Override public Void doInBackground() {
            success = ftpDirTableModel.setDirectory(ftpDir);
            return null;
         }

         @Override public void done() {
            if (success) {
               try {
                  remoteDirText.setText(ftpClient.printWorkingDirectory());
                  output("Changed Ftp directory to: " + ftpDir);
               } catch (IOException e) {
                  output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
               }
            } else {
               output("ERROR:  Failed to changed Ftp directory to: " + ftpDir);
            }
         }
      };
      worker.execute();
   }

   /************************************************************************************************************************************************
    * Gets the FTPFile object with the given name in the current remote working directory.
    * 
    * @return the FTPFile object, or null if none found.
    */
   public FTPFile getFtpFile(String filename) {
      // Scans a fresh LIST of the server's working directory for an exact, case-sensitive name
      // match and returns the first one. Null means not found or an error; an error is also logged
      // and written to the log area.
      try {
         // this returns a list of filenames in the remote directory
         FTPFile files[] = ftpClient.listFiles();
         for (int i = 0; i < files.length; i++) {
            FTPFile remoteFile = files[i];
            if (remoteFile.getName().equals(filename)) {
               return remoteFile;
            }
         }
      } catch (Exception e) {
         Log.debug(e);
         String error = e.getMessage();
         output("ERROR:  Failed to get remote file properties. Error message is: " + error);
      }
      return null;
   }

   /**
    * Same search, but it lists the given directory, which does not change the working directory.
    */
   public FTPFile getFtpinSpecifiedDirectory(String dir, String filename) {
      try {
         // this returns a list of filenames in the remote directory
         FTPFile files[] = ftpClient.listFiles(dir);
         for (int i = 0; i < files.length; i++) {
            FTPFile remoteFile = files[i];
            if (remoteFile.getName().equals(filename)) {
               return remoteFile;
            }
         }
      } catch (Exception e) {
         Log.debug(e);
         String error = e.getMessage();
         output("ERROR:  Failed to get remote file properties. Error message is: " + error);
      }
      return null;
   }

   /************************************************************************************************************************************************
    * Helper method used to reconnect the ftp client to an existing ftp host and path
    * 
    * @param remotepath [String] is the remotepath that will be set after reconnecting
    */
   private void reconnect(final String remotepath) {
      // Logs in again with the stored profile on a worker, replaces the shared client, then gives
      // the table model the new client and lists remotepath. Unlike connect, it adds no protocol
      // listener and keeps the recorded home directory. Most callers return right after calling
      // it, so the requested action must be repeated.
      output("Please wait.  Reconnecting..");
      SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
         FtpConnect connection;

         @Override public Void doInBackground() {
            connection = new FtpConnect();
            ftpClient = connection.connect(profile, null);
            return null;
         }

         @Override public void done() {
            if (ftpClient == null) {
               output("Failed to Connect" + connection.getMessages().toString());
               return;
            }
            hostLabel.setText(connection.getHost());

            // populate ftp file table model
            ftpDirTableModel.setFTPClient(ftpClient);
            output("please wait.. listing remote directory");
            listFtpDirInBackground(remotepath);
         }
      };
      worker.execute();
   }

   /**
    * Helper method used to append the message passed in to the textarea and log it.
    * @param message [String] is the message to append and log
    */
   private void output(String message) {
      // Trims the message, appends it with Paths.line to the text area, and writes it to the log.
      try {
         message = message.trim();
         textArea.append(message + Paths.line);
         Log.log(Log.out, message);
         String text = textArea.getText();
         // Keeps the area bounded: past 200000 characters the oldest 100000 are dropped, so 200050
         // characters leave the last 100050.
         if (text.length() > 200000) {
            text = text.substring(100000);
            textArea.setText(text);
         }
         textArea.setCaretPosition(text.length() - 1);  // do this to stop textarea rolling all the way to left
      } catch (RuntimeException e) {
         // A null message fails at trim and is only logged, so nothing is appended.
         Log.debug(e);
      }
      return;
   }

   /************************************************************************************************************************************************
    * Sets the profile used by this browser.
    * 
    * @param profile [String] is the profile to set.
    */
   public void setProfile(String profile) {
      // Sets the profile name that reconnect logs in with; connect replaces it with the combo box
      // selection.
      this.profile = profile;
   }

   /************************************************************************************************************************************************
    * Returns [String] the profile used by this browser.
    */
   public String getProfile() {
      // Returns the current profile name, which is empty before any connect or setProfile call.
      return profile;
   }

   /**
    * The client calls this for each command it sends once connect has registered this frame; the
    * command is echoed to the log area.
    */
   public void protocolCommandSent(ProtocolCommandEvent event) {
      if (event.isCommand()) {
         output("FTP Command Sent: " + event.getCommand());
      }
   }

   /**
    * Called for each server reply; getMessage carries the reply text, which is written to the log
    * area.
    */
   public void protocolReplyReceived(ProtocolCommandEvent event) {
      if (event.isReply()) {
         output("FTP Reply Received: " + event.getMessage());
      }
   }

}
