/*
 * Builds a non-modal dialog for editing one command task: a title, a command, a working directory,
 * an environment string with its one-character delimiter, a termination time and a polling choice.
 * The constructor lays out the fields and fills in defaults. It then calls loadData, which
 * overwrites them with the stored values when path is non-empty. Every button click goes to
 * actionPerformed, which routes to the file choosers, help, cancel or save. save checks the fields
 * in order and stops at the first failure with an error box; otherwise it writes a Properties set
 * through TaskPane.updateTaskTable and closes the dialog.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WinCommand extends JDialog implements ActionListener {

	/**
	 * Constant serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Save, cancel and help are matched in actionPerformed by their localized captions; the two
	 * icon buttons carry the fixed commands browseFile and browseDir instead.
	 */
	JButton cancelButton, applyButton, helpButton, directoryButton, commandButton;

	JLabel titleLabel, terminateLabel, commandLabel, environmentLabel, envDelimiterLabel, directoryLabel, minuteLabel, pollingLabel;

	JTextField titleText, commandText, environmentText, envDelimiterText, directoryText, terminateTimeText;

	/**
	 * Static, so it holds the last box built. Each dialog reads and writes its own pollingCombo.
	 */
	public static JComboBox pollingBox;

	/**
	 * This instance's combo; loadData and save use it rather than the shared static field, so a
	 * later dialog replacing pollingBox does not change what this one saves.
	 */
	private JComboBox pollingCombo;

	/**
	 * Key of the stored task being edited; an empty string makes loadData skip every read, so the
	 * defaults stay in place.
	 */
	String path;

	/**
	 * Polling choices shared by every dialog; save stores the selected string exactly as listed
	 * here.
	 */
	public static Object[] pollingItems = { "60", "30", "15", "5", "2", "1" };

	public WinCommand(Frame f, String path) {

		// false makes the dialog non-modal, so setVisible below returns at once and the
		// constructor carries on to HelpFile.
		super(f, Messages.getString("TaskTypes.WINCOMMAND"), false);

		// pack() near the end resizes the dialog to its preferred size, replacing this 350 by 250.
		this.setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 10));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		commandButton = new JButton(Images.DIR24);
		commandButton.setActionCommand("browseFile");
		commandButton.setBorderPainted(false);
		directoryButton = new JButton(Images.DIR24);
		directoryButton.setActionCommand("browseDir");
		directoryButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT);
		environmentLabel = new JLabel(MessagesGui.getString("Command.environmentLabel"), SwingConstants.RIGHT);
		envDelimiterLabel = new JLabel(MessagesGui.getString("Command.envDelimiterLabel"), SwingConstants.RIGHT);
		directoryLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), SwingConstants.RIGHT);
		minuteLabel = new JLabel(Messages.getString("Schedule.MINUTE"), SwingConstants.LEFT);
		pollingLabel = new JLabel(MessagesGui.getString("Command.pollingLabel"), SwingConstants.LEFT);
		terminateLabel = new JLabel(MessagesGui.getString("Command.processTerminationTimeLabel"), SwingConstants.LEFT);

		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		commandText = new JTextField(30);
		commandText.addMouseListener(new CopyPasteClipboard(commandText));
		environmentText = new JTextField(25);
		envDelimiterText = new JTextField(3);
		envDelimiterText.addMouseListener(new CopyPasteClipboard(envDelimiterText));
		directoryText = new JTextField(30);
		directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
		terminateTimeText = new JTextField(3);
		terminateTimeText.setDocument(new IntegerDocument());
		pollingCombo = new JComboBox(pollingItems);
		pollingBox = pollingCombo;

		// Index 2 selects "15" as the default polling choice.
		pollingBox.setSelectedIndex(2);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER)); // Save, Cancel, Help, Feedback
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());

		// Calculate the biggest label size + 5. This will be used as spacer for the text fields.
		int strut = 5;
		// Example: with label widths 60, 90, 110 and 120, biggestLabelSize is 120, and the title
		// strut is 5 - 60 + 120 = 65. Label plus strut is then 125 on every row, so the text
		// fields line up. envDelimiterLabel is left out because it sits after its field, not
		// before one.
		int biggestLabelSize = Math.max(commandLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, directoryLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, environmentLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 10));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(commandLabel);
		p4.add(Box.createHorizontalStrut(strut - commandLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(commandText);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(commandButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(environmentLabel);
		p5.add(Box.createHorizontalStrut(strut - environmentLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(environmentText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(envDelimiterLabel);
		p5.add(envDelimiterText);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(directoryLabel);
		p6.add(Box.createHorizontalStrut(strut - directoryLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(directoryText);
		p6.add(GuiUtils.getVariableLabel());
		p6.add(directoryButton);

		JPanel p6b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6b.add(terminateLabel);
		p6b.add(terminateTimeText);
		p6b.add(minuteLabel);

		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(pollingLabel);
		p6c.add(pollingBox);

		// Rows run command, directory, environment, termination time, polling, which is not the
		// order the panels were built in.
		JPanel p7 = new JPanel(new GridLayout(5, 1, 10, 10));
		p7.add(p4);
		p7.add(p6);
		p7.add(p5);
		p7.add(p6b);
		p7.add(p6c);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		commandButton.addActionListener(this);

		//Default values
		terminateTimeText.setText("15");
		envDelimiterText.setText("^");

		// path must be set before loadData reads it. The defaults above are already in place, so
		// stored values replace them, and a new task keeps terminate time 15 and delimiter ^.
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

	} // end of constructor

	/**
	 * Fills the fields from the stored task named by path, reading the title key and PARAMETERS[1]
	 * to [6], the same keys save writes. An exception from any read skips the remaining reads,
	 * leaving later fields at their defaults, and is only logged.
	 */
	public void loadData() {
		try {
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				commandText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				directoryText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				terminateTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				// The combo is not editable, so a stored value that is not among pollingItems
				// leaves the current selection unchanged.
				pollingCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[4]));
				environmentText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
				envDelimiterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		dispose();
	}

	/**
	 * Buttons without an explicit action command report their caption text, which is why cancel,
	 * save and help are compared through the same MessagesGui keys used to label them.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.WINCOMMAND");
			} else if (cmd.equals("browseDir")) {
				browseDir();
			} else if (cmd.equals("browseFile")) {
				browseFile();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	public void browseDir() {
		// Create a file chooser
		final JFileChooser chooser = new JFileChooser();
		// Only directories can be picked; the chosen path replaces the working directory field,
		// and a cancelled chooser leaves it as is.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// In response to a button click:
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = (chooser.getSelectedFile()).getPath();
			directoryText.setText(dir);
		}
	}

	/**
	 * Lets the user pick the command file. If the directory field is empty, it is filled with the
	 * file's parent; for example, choosing C:\tools\run.bat sets the directory to C:\tools.
	 */
	public void browseFile() {
		// Create a file chooser
		final JFileChooser chooser = new JFileChooser();
		// In response to a button click:
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = (chooser.getSelectedFile()).getPath();
			commandText.setText(file);
			if (directoryText.getText().equals("")){
				File f = new File(file);
				String p = f.getParent();
				directoryText.setText(p);
			}
		}
	}

	/**
	 * Checks run in order: title, command and directory, title validity, termination time, then
	 * delimiter. Each failure returns at once, so the dialog stays open. Any exception, such as
	 * parseInt rejecting a number too large for an int, is logged and also leaves the dialog open.
	 */
	public void save() {
		try {
			Properties props = new Properties();
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (commandText.getText().equals("") || directoryText.getText().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("DirChange.entDirMsg"), MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// When TaskTree rejects the title, save returns without showing an error box of its
			// own.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}

			if (terminateTimeText.getText().length() == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"), MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Only negatives are rejected, so 0 is accepted.
			if (Integer.parseInt(terminateTimeText.getText()) < 0) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.terminateTimeGreater0"), MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// An empty delimiter passes; only two or more characters are refused.
			if (envDelimiterText.getText().length() > 1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Command.delimiterGreater1"), MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The comment is fetched for path through TaskTree rather than edited in this dialog.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WINCOMMAND"));

			props.setProperty("Task.TASK_TITLE", titleText.getText());

			// The title goes under both Task.TASK_TITLE and PARAMETERS[0]; loadData reads it back
			// from Task.TASK_TITLE.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(commandText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(directoryText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(terminateTimeText.getText()));
			props.setProperty(Task.PARAMETERS[4], pollingCombo.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[5], new String(environmentText.getText()));
			props.setProperty(Task.PARAMETERS[6], new String(envDelimiterText.getText()));

			// dispose runs only after updateTaskTable returns; if that call throws, the catch logs
			// it and the dialog stays open with the entered values.
			TaskPane.updateTaskTable(props, path);

			dispose();

		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
