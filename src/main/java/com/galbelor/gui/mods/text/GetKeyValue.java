/*
 * Shows a non-modal dialog to create or edit a GET_KEY_VALUE task with a title, a file path and a
 * key. Given a non-empty path to an existing task file, loadData fills the fields and locks the
 * title; an empty path means a new task. Save checks the title and key and writes the task
 * properties through TaskPane.updateTaskTable. When the owner is a TaskSequence, save also adds
 * the task as a new step. The dialog closes on cancel or after a successful save, and a failed
 * save leaves it open.
 */
package com.galbelor.gui.mods.text;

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

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GetKeyValue extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JButton cancelButton;
	private JButton applyButton;
	private JButton helpButton;
	private JButton filePathButton;
	private JLabel titleLabel;
	private JLabel keyValueFileLabel;
	private JLabel keyLabel;
	private JTextField titleText;
	private JTextField keyValueFileText;
	private JTextField keyText;

	/**
	 * Task file being edited, empty for a new task. It must be non-null, since loadData and save
	 * call length() on it.
	 */
	String		path;
	JFrame		parentFrame;

	public GetKeyValue(JFrame parent, String path)
	{
		// false makes the dialog non-modal.
		super(parent, Messages.getString("TaskTypes.GET_KEY_VALUE"), false);
		parentFrame = parent;
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		keyValueFileLabel = new JLabel("File path", JLabel.RIGHT);
		keyLabel = new JLabel("Key", JLabel.RIGHT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		keyValueFileText = new JTextField(30);
		// Enable contextual menu
		keyValueFileText.addMouseListener(new CopyPasteClipboard(keyValueFileText));
		keyText = new JTextField(30);
		// Enable contextual menu
		keyText.addMouseListener(new CopyPasteClipboard(keyText));

		filePathButton = new JButton(Images.DIR24);
		filePathButton.setBorderPainted(false);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// Each row's strut is 5 minus its label width plus the widest label width, so all text
		// fields start at the same x. Label widths of 60, 50 and 30 give struts of 5, 15 and 35.
		int biggestLabelSize = Math.max(keyLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(keyValueFileLabel.getPreferredSize().width, biggestLabelSize);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(keyValueFileLabel);
		p4.add(Box.createHorizontalStrut(strut - keyValueFileLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(keyValueFileText);
		p4.add(GuiUtils.getVariableLabel());//add variable button

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(keyLabel);
		p5.add(Box.createHorizontalStrut(strut - keyLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(keyText);
		p5.add(GuiUtils.getVariableLabel());

		JPanel p7 = new JPanel(new GridLayout(2, 1, 5, 5));
		p7.add(p4);
		p7.add(p5);

		getContentPane().add(p7, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// path is assigned before loadData, which reads it.
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		// Show help file
		new HelpFile(this);
	}

	public void loadData()
	{
		// When editing, the title is disabled so an existing task keeps its title. The title comes
		// from the Task.TASK_TITLE key, and the file path and key come from PARAMETERS[1] and [2],
		// the same keys save writes.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			keyValueFileText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			keyText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		}
	}

	@Override
	public void finalize() throws Throwable
	{
		// Disposes the dialog when the object is finalized.
		dispose();

	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();

			// Buttons are matched by action command, which for these buttons is their label text.
			// That is why the same MessagesGui keys used for the labels are compared here.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				save();
			}
			else if (evt == filePathButton)
			{
				fileBrowse();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				// Opens the help for this task type by its message key.
				new HelpFile("TaskTypes.GET_KEY_VALUE");
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	private void fileBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		// note: browser choices: files_only, dirs_only or files_and_dirs
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String file = chooser.getSelectedFile().getPath();
			keyValueFileText.setText(file);
		}
	}

	public void cancel()
	{
		dispose();
	}

	public void save()
	{

		try
		{
			Properties props = new Properties();

			// Editing starts from the stored properties, so keys this dialog does not set are
			// kept.
			if (path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// An empty title or key shows a message and returns with the dialog open and nothing
			// written. The file path is not checked.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (keyText.getText().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A title rejected by checkValidTitle also leaves the dialog open with nothing
			// written.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The comment is carried over from the task at path via TaskTree.getTaskComment.
			props.setProperty("Task.COMMENT", com.galbelor.gui.core.TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(("TaskTypes.GET_KEY_VALUE")));

			// PARAMETERS[0] repeats the title. [1] and [2] hold the file path and key that
			// loadData reads back.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], keyValueFileText.getText());
			props.setProperty(Task.PARAMETERS[2], keyText.getText());

			TaskPane.updateTaskTable(props, path);

			// The task is appended to the owner as a step, by title, only when the owner is a
			// TaskSequence.
			if (parentFrame instanceof com.galbelor.gui.mods.tasksequence.TaskSequence)
			{
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// The dialog is disposed only after a successful write. An exception is logged and
			// leaves it open.
			dispose();

		}
		catch (Exception e)
		{
			Log.debug(e);
		}

	}
}
