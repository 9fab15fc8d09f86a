/*
 * Shows one log file at a time in a scrolling text area and reloads it whenever the file's
 * modification time moves past the time of the text on screen. The field filepath names the
 * current file and lastMod holds the modification time of the loaded text. Every way of switching
 * files zeroes lastMod, then refreshes, so the new file is read even if it is older. The ways are
 * the three toolbar log buttons, their drop down menus of matching names in the logs folder, and
 * the task log picker. A Swing timer calls refresh on each tick, with its period taken in seconds
 * from the combo box, and closing the window stops it. The toolbar can also save a copy of the
 * file, copy selected text to the clipboard, empty the file and open the settings dialog.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * This class is used to view log files.
 * It displays the contents of the selected log file and offers options to save, copy, refresh and clear it.
 * <p> </p>
 * A log can be chosen from the activity, output and debug buttons, their drop down menus, or the task logs list.
 * The displayed file is reloaded on a timer whenever it has been modified.
 */

public class LogViewer  extends JFrame implements ActionListener, ClipboardOwner, ItemListener  {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the whole content of the current file; refresh replaces it in one setText call.
	 */
	JTextArea ta;
	/**
	 * Set by the log buttons, menus and task picker, and read by refresh, save and clear.
	 */
	File filepath;
	JComboBox timerBox;
	/**
	 * Created at the end of the constructor, after the first refresh, so it is null until then.
	 */
	Timer timer;
	/**
	 * refresh reads the file only when its modification time is greater than this, so setting it
	 * to 0 forces the next refresh to load the file.
	 */
	long lastMod = 0;
	/**
	 * Builds the toolbar and the drop down menus listing the activity, output and debug
	 * log files found in the logs folder.
	 */


	public LogViewer(File filepath, String name) {

		super(name);
		this.filepath = filepath;

		JButton options = new JButton(Images.MESSAGE24);
		options.setActionCommand("Options");
		options.setToolTipText(MessagesGui.getString("LogViewer.logOptTip"));
		options.setBorderPainted(false);

		JButton refresh = new JButton(Images.REFRESH24);
		refresh.setActionCommand("Refresh");
		refresh.setToolTipText(MessagesGui.getString("LogViewer.refLogTip"));
		refresh.setBorderPainted(false);

		JButton save = new JButton(Images.SAVE24);
		save.setActionCommand("Save");
		save.setToolTipText(MessagesGui.getString("LogViewer.savFilTip"));
		save.setBorderPainted(false);

		JButton copy = new JButton(Images.COPY24);
		copy.setActionCommand("Copy");
		copy.setToolTipText(MessagesGui.getString("LogViewer.copClipTip"));
		copy.setBorderPainted(false);

		JButton clear = new JButton(Images.CUT24);
		clear.setActionCommand("Clear");
		clear.setToolTipText(MessagesGui.getString("LogViewer.clrLogTip"));
		clear.setBorderPainted(false);

		JButton activityLog = new JButton(Images.LOG_ACT24);
		activityLog.setActionCommand("Activity");
		activityLog.setToolTipText(MessagesGui.getString("LogViewer.actLogTip"));
		activityLog.setBorderPainted(false);	

		JButton outputLog = new JButton(Images.LOG_OUT24);
		outputLog.setActionCommand("Output");
		outputLog.setToolTipText(MessagesGui.getString("LogViewer.outLogTip"));
		outputLog.setBorderPainted(false);

		JButton taskLogs = new JButton(Images.LOG_TASK24);
		taskLogs.setActionCommand("Tasks");
		taskLogs.setToolTipText(MessagesGui.getString("LogViewer.taskLogTip"));
		taskLogs.setBorderPainted(false);

		JButton debugLog = new JButton(Images.LOG_DEBUG24);
		debugLog.setActionCommand("Debug");
		debugLog.setToolTipText(MessagesGui.getString("LogViewer.debLogTip"));
		debugLog.setBorderPainted(false);

		// Refresh periods in seconds.
		timerBox = new JComboBox();
		timerBox.addItem("15");
		timerBox.addItem("30");
		timerBox.addItem("60");
		timerBox.addItem("120");
		timerBox.addItem("300");
		timerBox.addItem("3600");
		// Runs before the item listener is added, so this selection does not restart the timer;
		// the box is not editable, so a stored time missing from the list leaves the first item,
		// 15, shown.
		timerBox.setSelectedItem(Integer.toString(Log.getRefreshLogTime()));
		timerBox.setToolTipText(MessagesGui.getString("LogViewer.autRefMsg"));

		JLabel timerLabel = new JLabel(MessagesGui.getString("LogViewer.autRefLab"));

		DropDownButton actDropButton = new DropDownButton(activityLog);
		actDropButton.setRunFirstMenuOption(false);
		actDropButton.setEnabled(true);
		JMenu actLogMenu = actDropButton.getMenu();
		// Each of the three menus lists the logs folder again and keeps only names with its own
		// prefix, here activity.
		File actDir = new File(Paths.LOGS_FOLDER);
		File[] actLogFiles = actDir.listFiles();
		// Sized for every file in the folder, but only names with the prefix get an item; the
		// other slots stay null.
		JMenuItem[] actMenuItem = new JMenuItem[actLogFiles.length];
		for (int i = 0; i < actLogFiles.length; i++) {
			String logname = actLogFiles[i].getName();
			// Make final so can be accessed by inner class.
			final File file = actLogFiles[i];
			if (logname.startsWith("activity")) {
				actMenuItem[i] = new JMenuItem(logname);
				actLogMenu.add(actMenuItem[i]);
				actMenuItem[i].addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								setFilepath(file);
								// Zeroed so refresh reads the chosen file even when it is older
								// than the one shown; a file modified at 1000 would otherwise be
								// skipped after one modified at 2000.
								lastMod = 0;
								refresh();
							}
						}    	  	
						);
			}
		}

		DropDownButton outDropButton = new DropDownButton(outputLog);
		outDropButton.setRunFirstMenuOption(false);
		outDropButton.setEnabled(true);
		JMenu outLogMenu = outDropButton.getMenu();
		File outDir = new File(Paths.LOGS_FOLDER);
		File[] outLogFiles = outDir.listFiles();
		JMenuItem[] outMenuItem = new JMenuItem[outLogFiles.length];
		for (int i = 0; i < outLogFiles.length; i++) {
			String logname = outLogFiles[i].getName();
			final File file = outLogFiles[i];
			if (logname.startsWith("output")) {
				outMenuItem[i] = new JMenuItem(logname);
				outLogMenu.add(outMenuItem[i]);
				outMenuItem[i].addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								setFilepath(file);
								// Same forced reload as the activity menu.
								lastMod = 0;
								refresh();
							}
						}    	  	
						);
			}
		}

		DropDownButton debugDropButton = new DropDownButton(debugLog);
		debugDropButton.setRunFirstMenuOption(false);
		debugDropButton.setEnabled(true);
		JMenu debugLogMenu = debugDropButton.getMenu();
		File debugDir = new File(Paths.LOGS_FOLDER);
		File[] debugLogFiles = debugDir.listFiles();
		JMenuItem[] debugMenuItem = new JMenuItem[debugLogFiles.length];
		for (int i = 0; i < debugLogFiles.length; i++) {
			String logname = debugLogFiles[i].getName();
			final File file = debugLogFiles[i];
			if (logname.startsWith("debug")) {
				debugMenuItem[i] = new JMenuItem(logname);
				debugLogMenu.add(debugMenuItem[i]);
				debugMenuItem[i].addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								setFilepath(file);
								lastMod = 0;
								refresh();
							}
						}    	  	
						);
			}
		}

		JToolBar p1 = new JToolBar();
		p1.setFloatable(false);
		p1.add(options);
		p1.add(copy);
		p1.add(save);
		p1.add(refresh);
		p1.add(clear);
		p1.addSeparator();
		p1.add(taskLogs);
		p1.add(actDropButton);
		p1.add(outDropButton);
		p1.add(debugDropButton);

		p1.addSeparator();
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel p2 = new JPanel();
		p2.add(timerLabel);
		p2.add(timerBox);

		JPanel p3 = new JPanel(new BorderLayout());
		p3.add(p1, BorderLayout.WEST);
		p3.add(p2, BorderLayout.EAST);

		//Create the text area for the log and configure it.
		ta = new JTextArea();
		//Added for basic clip functionality( cut,copy,paste,
		//select all).
		ta.addMouseListener(new CopyPasteClipboard (ta));

		//Create a scroll pane for the log text 
		JScrollPane sp = new JScrollPane(ta);

		getContentPane().add(p3, BorderLayout.NORTH);
		getContentPane().add(sp, BorderLayout.CENTER);

		options.addActionListener(this);
		refresh.addActionListener(this);
		save.addActionListener(this);
		copy.addActionListener(this);
		clear.addActionListener(this);
		activityLog.addActionListener(this);
		outputLog.addActionListener(this);
		debugLog.addActionListener(this);
		taskLogs.addActionListener(this);
		timerBox.addItemListener(this);

		//Stop the refresh timer when the window is closed.
		this.addWindowListener(  new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Without this the Swing timer would keep calling refresh after the frame is
				// disposed.
				timer.stop();
				dispose();
			}
		});

		//Get screen size and set to 17/20 width and height
		Toolkit  toolkit  = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Multiplies before dividing; a 1920 by 1080 screen gives a 1632 by 918 frame.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 17 / 20;
		setSize(frameWidth, frameHeight);

		setIconImage(GlobalsGui.getApplicationImage());
		//Center frame on screen
		GuiUtils.centerMe(this);

		setVisible(true);

		// lastMod is still 0, so any existing file passed in is read in full.
		refresh();

		// Period in milliseconds is seconds times 1000, e.g. 60 gives 60000; a tick only rereads
		// the file if it changed.
		timer = new Timer(Log.getRefreshLogTime() * 1000, new  ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				refresh();
			}
		});
		timer.start();
	}

	/**
	 * Needed because the viewer passes itself as owner in copy; nothing is done when another
	 * program takes the clipboard.
	 */
	public void lostOwnership(Clipboard parClipboard,
			Transferable parTransferable) {
	}

	/**
	 * A selection change fires a deselect and a select event, so this runs twice, each time
	 * reading the current selection. start schedules the first tick with the initial delay the
	 * timer got when created; setDelay changes only the gaps after it.
	 */
	public void itemStateChanged(ItemEvent ie) { 
		try {
			Log.setRefreshLogTime(Integer.parseInt(timerBox.getSelectedItem().toString()));
			timer.stop();
			timer.start();
			timer.setDelay(Log.getRefreshLogTime() * 1000);
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}


	/**
	 * Dispatches on the action commands set in the constructor; the three log buttons take the
	 * current file from Log, force a full read and title the window with its path. Any exception
	 * is only logged.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {

			String cmd = ae.getActionCommand();

			if (cmd.equals("Refresh")) {
				refresh();
			} else if (cmd.equals("Options")) {
				new LogfileDialog();
			} else if (cmd.equals("Save")) {
				save(filepath);
			} else if (cmd.equals("Copy")) {
				copy();
			} else if (cmd.equals("Clear")) {
				clear();
			} else if (cmd.equals("Activity")) {
				filepath = Log.act;
				lastMod = 0;
				refresh();
				setTitle(filepath.getPath());
			} else if (cmd.equals("Output")) {
				filepath = Log.out;
				lastMod = 0;
				refresh();
				setTitle(filepath.getPath());
			} else if (cmd.equals("Debug")) {
				filepath = Log.debug;
				lastMod = 0;
				refresh();
				setTitle(filepath.getPath());
			} else if (cmd.equals("Tasks")) {
				// Zeroed before the picker so the chosen task log is read; after a cancel the
				// current file is just reread on the next refresh.
				lastMod = 0;
				showTaskLog();
			}


		} catch (Exception e) { Log.debug(e); }

	}

	/**
	 * lastModified gives 0 for a missing file, which is never greater than lastMod, so the old
	 * text stays. lastMod is stored before reading, so a read that fails is not retried until the
	 * file changes again.
	 */
	void refresh() {
		long mod = filepath.lastModified();
		if (mod > lastMod) {
			lastMod = mod;
		} else {
			return;
		}

		String line = "";
		String lineSep = Paths.line;
		StringBuffer bufferText = new StringBuffer("");

		try {

			BufferedReader br = new BufferedReader(new FileReader(filepath));
			// readLine drops each line ending, so lines are rejoined with Paths.line and the text
			// ends with one separator after the last line.
			while ((line = br.readLine()) != null) {
				bufferText = bufferText.append(line);
				bufferText = bufferText.append(lineSep);
			}
			br.close();

			line = bufferText.toString();
			ta.setText(line);
			line = null;
			br = null;
			lineSep = null;
			bufferText = null;

		} catch (FileNotFoundException fe) {
			// The file vanished or could not be opened after its time was read, so the area is
			// emptied.
			ta.setText("");

		} catch (Exception e) {
			Log.debug(e);
		}
	}


	/**
	 * The parameter shadows the field and is the current file; the copy is taken from disk, not
	 * from the text area, so it includes lines written since the last refresh. A cancelled chooser
	 * does nothing.
	 */
	void save(File filepath) {

		JFileChooser chooser = new JFileChooser();

		int returnVal =  chooser.showSaveDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String path = chooser.getSelectedFile().getPath();

			CopyFile cf =new CopyFile();
			// The boolean from copyFile picks the success or error message.
			if(cf.copyFile(filepath.getPath(), path))
				JOptionPane.showMessageDialog(null,  MessagesGui.getString("LogViewer.filSavMsg"), MessagesGui.getString("LogViewer.filSavMsg"), JOptionPane.INFORMATION_MESSAGE);  
			else
				JOptionPane.showMessageDialog(null, MessagesGui.getString("LogViewer.failSaveMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

		}    
	}

	/**
	 * Offers the names in the task logs folder in a selection dialog with the first preselected;
	 * an empty folder shows a notice instead. Any exception, such as from a folder that cannot be
	 * listed, is only logged.
	 */
	void showTaskLog() {

		try {           

			File dir = new File(Paths.TASKLOGS_FOLDER);
			String[] logs = dir.list();

			if (logs.length == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("LogViewer.noTaskLogMsg"), MessagesGui.getString("LogViewer.noTaskLogMsg"), JOptionPane.INFORMATION_MESSAGE);	
				return;
			}

			Object selectedValue = JOptionPane.showInputDialog(null, MessagesGui.getString("LogViewer.selLogMsg"), MessagesGui.getString("LogViewer.selLogMsg"),
					JOptionPane.PLAIN_MESSAGE, null,	
					logs, logs[0]);

			//If a string was returned, the user has selected a log.
			if (selectedValue == null)
				return;

			// The dialog returns one of the listed names, so the path is rebuilt from the folder.
			filepath = new File(Paths.TASKLOGS_FOLDER + File.separator + selectedValue.toString());

			refresh();
			setTitle(filepath.getPath());


		} catch (Exception e) { Log.debug(e); }
	}

	/**
	 * Copies only highlighted text; getSelectedText gives null when nothing is selected, and an
	 * error is shown instead.
	 */
	void copy() {
		String sel = ta.getSelectedText();
		if (sel == null) {
			JOptionPane.showMessageDialog(null, MessagesGui.getString("LogViewer.notSelMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		StringSelection fieldContent = new StringSelection (sel);
		Clipboard clipboard = getToolkit().getSystemClipboard();
		clipboard.setContents (fieldContent, this);
	}

	void clear() {
		// The dialog offers Yes, No and Cancel; OK_OPTION has the same value as YES_OPTION, so
		// only Yes goes on.
		int confirm = JOptionPane.showConfirmDialog(null, MessagesGui.getString("LogViewer.clrLogMsg"));
		if (confirm != JOptionPane.OK_OPTION)
			return;
		try {
			// Empties the log by deleting and recreating it; an IOException is ignored, and
			// refresh then shows the empty file if its time is newer than lastMod.
			filepath.delete();
			filepath.createNewFile();
		} catch (IOException e) { }
		refresh();
	}
	
	/**
	 * Used by the drop down menu items, which zero lastMod themselves; also titles the window with
	 * the new path.
	 */
	private final void setFilepath(File filepath) {
		this.filepath = filepath;
		setTitle(filepath.getPath());
	}

}
