/*
 * Shows a log file in a read-only text area inside a frame and reloads it on a Swing timer. The
 * constructor builds a toolbar whose buttons and drop-down menus pick which file is shown. All
 * refreshes go through refresh(), which rereads the file only when its modification time is newer
 * than lastMod. For that reason, every path that switches files resets lastMod to 0 before calling
 * refresh(). Find, copy, save and clear work on the text area or on the current logFile.
 */
package com.galbelor.gui.mods.log;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.DropDownButton;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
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
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * Displays the contents of a log file and refreshes it periodically.
 */
public class LogViewer extends JFrame implements ActionListener,//
		ClipboardOwner, //
		ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the whole displayed text; refresh() replaces it, and find() searches and selects
	 * within it.
	 */
	private JTextArea ta;
	/**
	 * The file currently shown; null makes refresh() a no-op and save() return at once.
	 */
	private File logFile;
	private JComboBox timerBox;
	private Timer timer;
	/**
	 * Modification time of the last loaded version; 0 forces the next refresh() to reload because
	 * any real timestamp is greater.
	 */
	private long lastMod = 0;
	private JPanel logViewerPanel;
	/**
	 * Character limit for the displayed text; -1 means no limit, and a larger file keeps only its
	 * tail.
	 */
	private int maxViewSize = -1;
	private JButton options, refresh, save;
	private JToolBar toolbar;
	private JButton copy;
	private JButton clear;
	private JButton find;
	private JTextField findText;
	private int lastFind = 0; // keeps the last location found after a find so
								// the next
								// find can start from there.

	public LogViewer(//
			File logfile,//
			String name, boolean showFrame, //
			boolean showLogButtons,//
			boolean showFeedbackButton, //
			boolean showTimerComboBox, //
			boolean showClearButton) {
		// The frame title starts as the given name; switching files later replaces it with the
		// file path.
		super(name);
		logFile = logfile;
		options = new JButton(Images.MESSAGE24);
		options.setActionCommand("Options");
		options.setToolTipText(MessagesGui.getString("LogViewer.logOptTip"));
		options.setBorderPainted(false);
		refresh = new JButton(Images.REFRESH24);
		refresh.setActionCommand("Refresh");
		refresh.setToolTipText(MessagesGui.getString("LogViewer.refLogTip"));
		refresh.setBorderPainted(false);
		save = new JButton(Images.SAVE24);
		save.setActionCommand("Save");
		save.setToolTipText(MessagesGui.getString("LogViewer.savFilTip"));
		save.setBorderPainted(false);
		copy = new JButton(Images.COPY24);
		copy.setActionCommand("Copy");
		copy.setToolTipText(MessagesGui.getString("LogViewer.copClipTip"));
		copy.setBorderPainted(false);

		clear = new JButton(Images.CUT24);
		clear.setActionCommand("Clear");
		clear.setToolTipText(MessagesGui.getString("LogViewer.clrLogTip"));
		clear.setBorderPainted(false);

		find = new JButton(Images.VIEW24);
		find.setActionCommand("Find");
		find.setToolTipText("find and find next");
		find.setBorderPainted(false);
		findText = new JTextField(10);
		findText.addMouseListener(new CopyPasteClipboard(findText));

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

		// Entries are refresh intervals in seconds, kept as strings; itemStateChanged parses them
		// back to int.
		timerBox = new JComboBox();
		timerBox.addItem("15"); // 15 sec
		timerBox.addItem("30"); // 30 sec
		timerBox.addItem("60"); // 1 min
		timerBox.addItem("120"); // 2 min
		timerBox.addItem("300"); // 5 min
		timerBox.addItem("3600"); // 60 min
		// Uses the string form so it can match one of the string entries added above.
		timerBox.setSelectedItem(Integer.toString(Log.getRefreshLogTime()));
		timerBox.setToolTipText(MessagesGui.getString("LogViewer.autRefMsg"));

		JLabel timerLabel = new JLabel(MessagesGui.getString("LogViewer.autRefLab"));

		DropDownButton actDropButton = new DropDownButton(activityLog);
		actDropButton.setRunFirstMenuOption(false);
		actDropButton.setEnabled(true);
		JMenu actLogMenu = actDropButton.getMenu();

		// Each menu lists LOGS_FOLDER and adds only names with its prefix. The item array is sized
		// to every file, so slots for other names stay null.
		File activityDir = new File(Paths.LOGS_FOLDER);
		File[] activityFiles = activityDir.listFiles();
		JMenuItem[] actMenuItem = new JMenuItem[activityFiles.length];
		for (int i = 0; i < activityFiles.length; i++) {
			final String logname = activityFiles[i].getName();
			final File file = activityFiles[i];
			if (logname.startsWith("activity")) {
				actMenuItem[i] = new JMenuItem(logname);
				actLogMenu.add(actMenuItem[i]);
				// Resets lastMod so the newly chosen file is loaded even when it is older than the
				// previous one; setLogFile alone does not reset it.
				actMenuItem[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						LogViewer.this.setLogFile(file);
						lastMod = 0;
						LogViewer.this.refresh();
					}
				});
			}
		}

		DropDownButton outDropButton = new DropDownButton(outputLog);
		outDropButton.setRunFirstMenuOption(false);
		outDropButton.setEnabled(true);
		JMenu outLogMenu = outDropButton.getMenu();

		File outputDir = new File(Paths.LOGS_FOLDER);
		File[] outputFiles = outputDir.listFiles();
		JMenuItem[] outMenuItem = new JMenuItem[outputFiles.length];
		for (int j = 0; j < outputFiles.length; j++) {
			final String logname = outputFiles[j].getName();
			final File file = outputFiles[j];
			if (logname.startsWith("output")) {
				outMenuItem[j] = new JMenuItem(logname);
				outLogMenu.add(outMenuItem[j]);
				outMenuItem[j].addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						LogViewer.this.setLogFile(file);
						lastMod = 0;
						LogViewer.this.refresh();
					}
				});
			}
		}

		DropDownButton debugDropButton = new DropDownButton(debugLog);
		debugDropButton.setRunFirstMenuOption(false);
		debugDropButton.setEnabled(true);
		JMenu debugLogMenu = debugDropButton.getMenu();

		File debugDir = new File(Paths.LOGS_FOLDER);
		File[] debugFiles = debugDir.listFiles();
		JMenuItem[] debugMenuItem = new JMenuItem[debugFiles.length];
		for (int k = 0; k < debugFiles.length; k++) {
			final String logname = debugFiles[k].getName();
			final File file = debugFiles[k];
			if (logname.startsWith("debug")) {
				debugMenuItem[k] = new JMenuItem(logname);
				debugLogMenu.add(debugMenuItem[k]);
				debugMenuItem[k].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						LogViewer.this.setLogFile(file);
						lastMod = 0;
						LogViewer.this.refresh();
					}
				});
			}
		}

		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(options);
		toolbar.add(copy);
		toolbar.add(save);
		toolbar.add(refresh);
		// The clear button is created and wired to this listener whatever the flags say; the flags
		// only decide whether it is placed on the toolbar.
		if (showClearButton)
			toolbar.add(clear);
		toolbar.addSeparator();
		// The find field and button are only added together with the log buttons.
		if (showLogButtons) {
			toolbar.add(taskLogs);
			toolbar.add(actDropButton);
			toolbar.add(outDropButton);
			toolbar.add(debugDropButton);
			toolbar.addSeparator();
			toolbar.add(findText);
			toolbar.add(find);
		}
		if (showFeedbackButton) {
			toolbar.add(new FeedBack(getClass().getName()).getButton());
		}
		JPanel timerPanel = new JPanel();
		timerPanel.add(timerLabel);
		timerPanel.add(timerBox);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(toolbar, BorderLayout.WEST);
		if (showTimerComboBox)
			topPanel.add(timerPanel, BorderLayout.EAST);

		ta = new JTextArea();
		ta.addMouseListener(new CopyPasteClipboard(ta));
		ta.setCaretColor(Color.BLACK);
		JScrollPane scrollPane = new JScrollPane(ta);

		logViewerPanel = new JPanel(new BorderLayout());
		logViewerPanel.add(topPanel, BorderLayout.NORTH);
		logViewerPanel.add(scrollPane, BorderLayout.CENTER);

		this.getContentPane().add(logViewerPanel, BorderLayout.CENTER);

		options.addActionListener(this);
		refresh.addActionListener(this);
		save.addActionListener(this);
		copy.addActionListener(this);
		clear.addActionListener(this);
		find.addActionListener(this);
		activityLog.addActionListener(this);
		outputLog.addActionListener(this);
		debugLog.addActionListener(this);
		taskLogs.addActionListener(this);
		timerBox.addItemListener(this);

		// Stops the timer before disposing, so its refresh() calls end when the window closes.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				timer.stop();
				dispose();
			}
		});

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes 17/20 of each screen dimension; for example, 1920x1080 gives 1632x918.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 17) / 20;
		setSize(frameWidth, frameHeight);
		setIconImage(MainToolbar.getApplicationImage());
		GuiUtils.centerMe(this);
		if (showFrame)
			setVisible(true);
		// Loads the file once straight away; the timer below only fires after its first delay.
		refresh();
		// Converts the refresh time from seconds to milliseconds; for example, 60 gives a 60000 ms
		// delay. Swing Timer runs its action on the event dispatch thread.
		timer = new Timer((Log.getRefreshLogTime()) * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				refresh();
			}
		});
		timer.start();
	}

	/**
	 * Required by ClipboardOwner because copy() passes this frame as the clipboard owner; losing
	 * ownership needs no action.
	 */
	public void lostOwnership(Clipboard parClipboard, Transferable parTransferable) {
	}

	/** Method to change the refresh rate of the display interface. */
	public void itemStateChanged(ItemEvent ie) {
		try {
			// Parses the chosen entry, such as "120", and stores it through Log; the timer delay
			// is then read back from there.
			Log.setRefreshLogTime(Integer.parseInt(timerBox.getSelectedItem().toString()));
			timer.stop();
			timer.start();
			// Sets the delay from the stored value, so 120 becomes 120000 ms between later
			// refreshes.
			timer.setDelay((Log.getRefreshLogTime()) * 1000);
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Dispatches on the action command strings set in the constructor; any exception is sent to
	 * the debug log.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("Refresh"))
				refresh();
			else if (cmd.equals("Options"))
				new LogfileDialog();
			else if (cmd.equals("Save"))
				save(logFile);
			else if (cmd.equals("Copy"))
				copy();
			else if (cmd.equals("Clear"))
				clear();
			else if (cmd.equals("Activity")) {
				// The three fixed log buttons take their files from Log, reset lastMod to force a
				// reload and show the path as the title.
				logFile = Log.act;
				lastMod = 0;
				refresh();
				setTitle(logFile.getPath());
			}
			else if (cmd.equals("Output")) {
				logFile = Log.out;
				lastMod = 0;
				refresh();
				setTitle(logFile.getPath());
			}
			else if (cmd.equals("Debug")) {
				logFile = Log.debug;
				lastMod = 0;
				refresh();
				setTitle(logFile.getPath());
			}
			else if (cmd.equals("Tasks")) {
				// Reset here because showTaskLog() assigns logFile directly and then relies on
				// refresh() reloading.
				lastMod = 0;
				showTaskLog();
			} else if (cmd.equals("Find"))
				find();
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Does a find and find next on the text area.
	 */
	private void find() {
		// The area is made editable and focused while the match is selected. It is set read-only
		// again at the end, so after the first find it stays non-editable.
		ta.setEditable(true);
		ta.grabFocus();
		try {
			String term = findText.getText();
			String allText = ta.getText();
			// Searches from the end of the previous match. For "abcab" and term "ab", the first
			// call selects 0..2 and the second selects 3..5; the third finds nothing from 5 and
			// wraps.
			int currentFind = allText.indexOf(term, lastFind);
			if (currentFind > -1) {
				lastFind = currentFind + term.length();
				ta.select(currentFind, currentFind + term.length());
			}
			else {
				// Wraps to the start of the text so the search cycles through the matches; if the
				// term is absent, nothing is selected and lastFind stays 0.
				lastFind = 0; // don't find the last find, search from beginning
								// again
				currentFind = allText.indexOf(term, lastFind);
				if (currentFind > -1) {
					lastFind = currentFind + term.length();
					ta.select(currentFind, currentFind + term.length());
				}
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		ta.setEditable(false);
	}

	/**
	 * Refresh the contents of the main text area.
	 */
	public void refresh() {
		try {

			if (logFile == null) {
				return;
			}
			// Only a newer timestamp triggers a reload; an unchanged file returns at once, which
			// keeps the periodic timer calls cheap.
			long mod = logFile.lastModified();
			if (mod > lastMod) {
				lastMod = mod;
			}
			else {
				return;
			}

			String line = "";
			// Lines are rejoined with Paths.line, so the original line endings are normalised.
			String lineSep = Paths.line;
			StringBuffer bufferText = new StringBuffer("");

			BufferedReader br = new BufferedReader(new FileReader(logFile));
			while ((line = br.readLine()) != null) {
				bufferText = bufferText.append(line);
				bufferText = bufferText.append(lineSep);
			}
			br.close();
			// Trims from the front to keep the newest text; for example, 1200 characters with a
			// limit of 1000 deletes the first 200.
			if (maxViewSize > -1) {
				int actualSize = bufferText.length();
				if (actualSize > maxViewSize) {
					int diff = actualSize - maxViewSize;
					bufferText.delete(0, diff);
				}
			}
			line = bufferText.toString();

			ta.setText(line);
			br = null;
			line = null;
			lineSep = null;
			bufferText = null;
		}
		catch (FileNotFoundException fe) {
			// An unreadable or missing file blanks the area instead of showing stale text.
			ta.setText(""); // clear all text
			return;
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Moves the caret to offset 0 so the scroll pane shows the start of the text.
	 */
	public void scrollToTop() {
		ta.setCaretPosition(0);
	}

	/**
	 * Lets the user save a copy of the given log file by selecting the name
	 * of the target file.
	 * 
	 * @param filepath
	 *            name of the file to be saved.
	 */
	void save(File filepath) {
		try {
			if (filepath == null) {
				return;
			}
			JFileChooser chooser = new JFileChooser();
			String targetFile;
			// A cancelled or closed dialog returns without copying.
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				targetFile = chooser.getSelectedFile().getPath();
			}
			else {
				return;
			}
			// Copies the current log file on disk, not the possibly trimmed text shown in the
			// area, to the chosen path; the boolean result selects which message appears.
			if (new CopyFile().copyFile(filepath.getPath(), targetFile, null)) {
				JOptionPane//
						.showMessageDialog(
								null, //
								MessagesGui.getString("LogViewer.filSavMsg"), //
								MessagesGui.getString("LogViewer.filSavMsg"), //
								JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(null, //
						MessagesGui.getString("LogViewer.failSaveMsg"), //
						MessagesGui.getString("All.error"), //
						JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		catch (HeadlessException e) {
			Log.debug(e);
		}
	}

	/**
	 * Method to select and display a task log.
	 */
	void showTaskLog() {
		try {
			File dir = new File(Paths.TASKLOGS_FOLDER);
			// Lists entry names only; the chosen name is joined back onto TASKLOGS_FOLDER below.
			String[] logs = dir.list();
			if (logs.length == 0) {
				JOptionPane//
						.showMessageDialog(null, //
								MessagesGui.getString("LogViewer.noTaskLogMsg"), //
								MessagesGui.getString("LogViewer.noTaskLogMsg"), //
								JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			Object selectedValue = JOptionPane//
					.showInputDialog(null, //
							MessagesGui.getString("LogViewer.selLogMsg"), //
							MessagesGui.getString("LogViewer.selLogMsg"), //
							JOptionPane.PLAIN_MESSAGE, null, logs, logs[0]);
			if (selectedValue == null) {
				return;
			}
			logFile = new File(Paths.TASKLOGS_FOLDER + File.separator + selectedValue.toString());
			refresh();
			setTitle(logFile.getPath());
		}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Copy the contents of the selected text to the system clipboard.
	 */
	public void copy() {
		// A null result means nothing is selected, which is reported as an error instead of
		// copying.
		String sel = ta.getSelectedText();
		if (sel == null) {
			JOptionPane.showMessageDialog(null, //
					MessagesGui.getString("LogViewer.notSelMsg"), //
					MessagesGui.getString("All.error"), //
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		StringSelection fieldContent = new StringSelection(sel);
		Clipboard clipboard = getToolkit().getSystemClipboard();
		// Passing this frame makes it the clipboard owner, so lostOwnership is called when other
		// content replaces it.
		clipboard.setContents(fieldContent, this);
	}

	/**
	 * Clear the contents of the selected log file after asking the user to
	 * confirm the operation.
	 */
	public void clear() {
		// Only YES clears the file; NO, CANCEL or closing the dialog leave it untouched.
		int confirm = JOptionPane//
				.showConfirmDialog(null, //
						MessagesGui.getString("LogViewer.clrLogMsg"));
		if (confirm == JOptionPane.YES_OPTION) {
			try {
				// Truncates by deleting and recreating the file, which leaves an empty file at the
				// same path.
				logFile.delete();
				logFile.createNewFile();
			}
			catch (IOException e) {
			}
			// Reloads only if the recreated file has a newer modification time than lastMod.
			refresh();
		}
	}

	/**
	 * Assign the selected logfile.
	 * 
	 * @param filepath
	 */
	public void setLogFile(File filepath) {
		logFile = filepath;
		setTitle(filepath.getPath());
	}

	/**
	 * @return the logViewerPanel
	 */
	public JPanel getLogViewerPanel() {
		return logViewerPanel;
	}

	/**
	 * Returns the int limit widened to long; -1 still means no limit.
	 */
	public long getMaxViewSize() {
		return maxViewSize;
	}

	/**
	 * Limits the displayed text to its last maxViewSize characters; -1 shows
	 * the whole file.
	 * 
	 * @param maxViewSize
	 *            the maxViewSize to set
	 */
	public void setMaxViewSize(int maxViewSize) {
		this.maxViewSize = maxViewSize;
	}

	/**
	 * @return the timer
	 */
	public Timer getTimer() {
		return timer;
	}

	/**
	 * @param timer
	 *            the timer to set
	 */
	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * @return the timerBox
	 */
	public JComboBox getTimerBox() {
		return timerBox;
	}

	/**
	 * @param timerBox
	 *            the timerBox to set
	 */
	public void setTimerBox(JComboBox timerBox) {
		this.timerBox = timerBox;
	}

	/**
	 * @return the toolbar
	 */
	public JToolBar getToolbar() {
		return toolbar;
	}

	/**
	 * This sets the text wrap on word boundaries in the text area.
	 */
	public void setWrap() {
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setMargin(new Insets(10, 10, 10, 10)); // give a margin to the text
		refresh(); // set the wrap by refreshing display
	}

	/**
	 * Set the font size in the text area.
	 * 
	 * @param size
	 *            new font size
	 */
	public void setFontSize(final float size) {
		Font font = ta.getFont();
		ta.setFont(font.deriveFont(size));
		refresh();
	}

}
