/*
 * Builds a non-modal dialog for creating or editing a task of type TaskTypes.WINPROCESS: title,
 * command, arguments, working directory, termination time in minutes and a polling choice. The
 * constructor lays out the form, sets defaults, and calls loadData to fill the fields from the
 * stored task named by path before showing the dialog. Button presses go through actionPerformed
 * to save, cancel, help or one of the two browse methods. save checks the fields, writes them into
 * a Properties object keyed mostly by Task.PARAMETERS indexes 0 to 5, passes it to
 * TaskPane.updateTaskTable and, when the owner frame is a TaskSequence, adds the title as a new
 * step.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WinProcess extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, directoryButton, commandButton;
	JLabel titleLabel, terminateLabel, commandLabel, argumentsLabel, directoryLabel,
			minuteLabel, pollingLabel;
	JTextField titleText, commandText, argumentsText, directoryText, terminateTimeText;
	public JComboBox pollingBox;
	/**
	 * An empty path means a new task and leaves the defaults in place; otherwise it names the
	 * stored task that loadData reads and save reloads and updates.
	 */
	String path;
	/**
	 * The choices are strings because loadData selects the stored value as a string, and
	 * setSelectedItem only matches an equal item.
	 */
	public static Object[] pollingItems = { "60", "30", "15", "5", "2", "1"};

	/**
	 * Kept so save can tell whether the owner is a TaskSequence that needs the new step.
	 */
	JFrame parentFrame;

	public WinProcess(JFrame f, String path)
	{
		super(f, Messages.getString("TaskTypes.WINPROCESS"), false);
		parentFrame = f;
		this.setBounds(new Rectangle(0, 0, 350, 250));
		this.getContentPane().setLayout(new BorderLayout(10, 10));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		commandButton = new JButton(Images.DIR24);
		// Fixed action commands let actionPerformed recognise the two icon-only buttons, which
		// have no label text to compare.
		commandButton.setActionCommand("browseFile");
		commandButton.setBorderPainted(false);

		directoryButton = new JButton(Images.DIR24);
		directoryButton.setActionCommand("browseDir");
		directoryButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT);
		directoryLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), SwingConstants.RIGHT);
		minuteLabel = new JLabel(Messages.getString("Schedule.MINUTE"), SwingConstants.LEFT);
		pollingLabel = new JLabel(MessagesGui.getString("Command.pollingLabel"), SwingConstants.LEFT);
		terminateLabel = new JLabel(MessagesGui.getString("Command.processTerminationTimeLabel"), SwingConstants.LEFT);
		argumentsLabel = new JLabel("Arguments", SwingConstants.LEFT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		commandText = new JTextField(30);
		commandText.addMouseListener(new CopyPasteClipboard(commandText));
		directoryText = new JTextField(30);
		directoryText.addMouseListener(new CopyPasteClipboard(directoryText));
		argumentsText = new JTextField(30);
		argumentsText.addMouseListener(new CopyPasteClipboard(argumentsText));
		terminateTimeText = new JTextField(3);
		terminateTimeText.setDocument(new IntegerDocument());
		pollingBox = new JComboBox(pollingItems);
		// Index 2 is "15", the default when no stored value is loaded.
		pollingBox.setSelectedIndex(2);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
	    p1.add(new FeedBack(this.getClass().getName()).getButton());
		int strut = 5;
		// get biggest label.
		int biggestLabelSize = Math.max(commandLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, directoryLabel.getPreferredSize().width);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width
				+ biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 10));
		p3.add(p1);
		p3.add(p2);
		this.getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(commandLabel);
		p4.add(Box.createHorizontalStrut(strut - commandLabel.getPreferredSize().width
				+ biggestLabelSize));
		p4.add(commandText);
	    p4.add(GuiUtils.getVariableLabel());
		p4.add(commandButton);
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(argumentsLabel);
		p5.add(Box.createHorizontalStrut(strut - argumentsLabel.getPreferredSize().width
				+ biggestLabelSize));
		p5.add(argumentsText);
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(directoryLabel);
		p6.add(Box.createHorizontalStrut(strut - directoryLabel.getPreferredSize().width
				+ biggestLabelSize));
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

		JPanel p7 = new JPanel(new GridLayout(5, 1, 10, 10));
		p7.add(p4);
		p7.add(p5);
		p7.add(p6);
		p7.add(p6b);
		p7.add(p6c);
		this.getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);
		commandButton.addActionListener(this);

		// Set before loadData so a stored termination time replaces this default of 15.
		terminateTimeText.setText("15");

		this.path = path;
		// Runs before pack so the dialog is sized and shown with the stored values already in
		// place.
		loadData();

		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);
	}

	public void loadData()
	{
		try
		{
			// For an existing task the title field is disabled, so the title cannot be changed
			// here and save writes it back unchanged.
			if (path.length() > 0)
			{
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				titleText.setEnabled(false);
				commandText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				argumentsText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				directoryText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				terminateTimeText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
				// If the stored value is not one of pollingItems, the combo box keeps its default
				// selection of "15".
				pollingBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[5]));
			}
		}
		catch (Exception e)
		{
			// Any failure, including a null path, is only logged; the fields keep whatever was set
			// before the exception.
			Log.debug(e);
		}
	}

	public void finalize() throws Throwable
	{
		dispose();
	}

	//***************************************************************************
	// Name: actionPerformed
	// Desc: Performs appropriate action
	//***************************************************************************
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			// Save, cancel and help have no explicit action command, so they are matched by their
			// localized label text; a label and its key here must stay in step.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.WINPROCESS");
			else if (cmd.equals("browseDir"))
				browseDir();
			else if (cmd.equals("browseFile"))
				browseFile();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void cancel()
	{
		dispose();
	}

	public void browseDir()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		//Open the dialog.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			directoryText.setText(dir);
		}
	}

	public void browseFile()
	{
		JFileChooser chooser = new JFileChooser();
		//Open the dialog.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String file = chooser.getSelectedFile().getPath();
			commandText.setText(file);
			// The working directory is filled from the chosen file only when still empty; choosing
			// C:\tools\run.exe gives C:\tools, while a directory already typed is left alone.
			if (directoryText.getText().equals(""))
			{
				File f = new File(file);
				String p = f.getParent();
				directoryText.setText(p);
			}
		}
	}

	//***************************************************************************
	// Name: save
	// Desc: Save values on form
	//***************************************************************************
	public void save()
	{
		try
		{
			Properties props = new Properties();
			// Starting from the stored properties keeps any keys this form does not set when an
			// existing task is rewritten.
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);
			String titleSelected = titleText.getText();
			// The checks run in order (title, command and directory, title validity through
			// TaskTree.checkValidTitle, termination time); each failure shows an error and returns
			// with the dialog still open.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (commandText.getText().equals("") || directoryText.getText().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("DirChange.entDirMsg"), MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			if (terminateTimeText.getText().length() == 0)
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Command.terminateTimeGreater0"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Zero passes this check; text that does not parse throws, is logged by the catch
			// below, and leaves the dialog open.
			if (Integer.parseInt(terminateTimeText.getText()) < 0)
			{
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Command.terminateTimeGreater0"), MessagesGui
						.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WINPROCESS"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is stored under both Task.TASK_TITLE, which loadData reads back, and
			// Task.PARAMETERS[0].
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(commandText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(argumentsText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(directoryText.getText()));
			props.setProperty(Task.PARAMETERS[4], new String(terminateTimeText.getText()));
			props.setProperty(Task.PARAMETERS[5], pollingBox.getSelectedItem().toString());

			// The dialog is disposed only after the table update and the optional sequence step
			// succeed; an exception in either leaves it open.
			TaskPane.updateTaskTable(props, path);
			if (parentFrame instanceof TaskSequence)
			{
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			dispose();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
//-----------------------End of Class WinProcess -------------------------------
