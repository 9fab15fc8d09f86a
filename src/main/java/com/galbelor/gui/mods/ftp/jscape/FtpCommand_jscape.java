/*
 * Edits one FTP command task in a non-modal dialog: the constructor builds the form, fills the
 * profile combo from the jscape FTP profiles file, then, if a task path was given, loads that
 * task's stored values and shows the dialog. Save merges the form into the task's existing
 * properties, encodes the command text's newlines as *EOL*, and passes the result to
 * TaskPane.updateTaskTable. When the parent frame is a TaskSequence, the saved title is also added
 * there as a step. An empty path means a new task; a non-empty one means editing an existing task.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FtpCommand_jscape extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	// GUI part
	JButton cancelButton, applyButton, helpButton;
	JLabel titleLabel, commandLabel, profileLabel;
	JTextField titleText;
	JComboBox profileBox;
	JTextArea commandArea;
	JScrollPane commandPane;

	// VARIABLES part
	String path;
	JFrame parentFrame;

	/**
	 * Constructor
	 */
	public FtpCommand_jscape(JFrame frame, String path)
	{
		super(frame, Messages.getString("TaskTypes.FTP_COMMAND-J"), false);
		this.parentFrame = frame;
		// These starting bounds are replaced when pack() runs at the end of the constructor, so
		// the layout decides the final size.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 5));
		// Fields
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("FtpCommand.ftpCommandsLabel"), SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		profileBox = new JComboBox();
		// Editable, so a profile name that is not in the loaded list can still be typed, or
		// restored by loadData.
		profileBox.setEditable(true);
		commandArea = new JTextArea(15, 40);
		commandArea.setEditable(true);
		commandArea.addMouseListener(new CopyPasteClipboard(commandArea));
		commandPane = new JScrollPane(commandArea);

		// Panels
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		// Variable hstrut for
		// titleLabel/titleText/profileLabel/profileBox alignment
		int strut = 5;
		// Each row's strut is strut minus its own label width plus the wider label, so every
		// label-plus-strut pair ends at the same x. With labels 40 and 60 wide, the title strut is
		// 5-40+60=25 and the profile strut is 5; both rows total 65.
		int biggestLabelSize = Math.max(profileLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);

		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(titleLabel);
		titlePanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePanel.add(titleText);

		JPanel northPanel = new JPanel(new GridLayout(2, 1, 10, 5));
		northPanel.add(buttonPanel);
		northPanel.add(titlePanel);
		getContentPane().add(northPanel, BorderLayout.NORTH);

		JPanel profilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		profilePanel.add(profileLabel);
		profilePanel.add(Box.createHorizontalStrut(strut - profileLabel.getPreferredSize().width + biggestLabelSize));
		profilePanel.add(profileBox);
		profilePanel.add(GuiUtils.getVariableLabel());

		JPanel commandLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		commandLabelPanel.add(commandLabel);
		commandLabelPanel.add(GuiUtils.getVariableLabel());

		JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		centerPanel.add(profilePanel);
		centerPanel.add(commandLabelPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		southPanel.add(commandPane);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Listener
		helpButton.addActionListener(this);
		// No action command is set, so each button reports its label text, and actionPerformed
		// tells the buttons apart by those localized strings.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Variables set
		this.path = path;

		// Profiles load first so the saved profile chosen in loadData overrides the last_profile
		// preselection.
		loadProfileNames();
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	/**
	 * Loads data from properties file
	 */
	public void loadData()
	{
		// For an existing task, the title is shown but disabled, so this dialog cannot rename the
		// task.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			profileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));

			// Reverses the encoding done in save; a stored value "CWD /a*EOL*PWD" becomes two
			// lines in the text area.
			String commandString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[2]), "*EOL*",
					"\n");
			commandArea.setText(commandString);
		}
	}

	public void finalize() throws Throwable
	{
		dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			// These strings must stay identical to the keys used for the button labels, or no
			// branch matches and the click does nothing.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				new HelpFile("TaskTypes.FTP_COMMAND-J");
			}
		} catch (Exception e)
		{
			// Any failure is only logged and the dialog stays open.
			Log.debug(e);
		}
	}

	/*
	 * Cancel switch
	 */
	void cancel()
	{
		dispose();
	}

	/*
	 * Save switch
	 */
	void save()
	{
		try
		{
			Properties props = new Properties();

			// Starting from the stored properties keeps any keys this dialog does not set.
			if (path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// Check the title
			if (titleSelected.equals(""))
			{
				// An empty title stops the save with a message; the dialog remains open for
				// correction.
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// When the title check fails, save returns without writing anything.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
			{
				return;
			}
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.FTP_COMMAND-J"));
			// If the combo has no selection and no typed text, this yields null; the exception is
			// logged by the catch below and nothing is saved.
			props.setProperty(Task.PARAMETERS[1], profileBox.getSelectedItem().toString());

			// Newlines become *EOL* so the multi-line command list fits in one property value;
			// loadData turns them back.
			String commandString = UtilityMethods.replaceString(commandArea.getText(), "\n", "*EOL*");
			props.setProperty(Task.PARAMETERS[2], new String(commandString));
			// Saves the changes
			TaskPane.updateTaskTable(props, path);
			// Only a TaskSequence parent gets the new step, and it receives the title as entered.
			if (parentFrame instanceof TaskSequence)
			{
				TaskSequence taskSequence = (TaskSequence) parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			// Reached only after every property was set and the table updated, so any failure
			// leaves the dialog open.
			dispose();
		} catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Loads profile names into combo box.
	 */
	void loadProfileNames()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while (enumer.hasMoreElements())
			{
				String key = (String) enumer.nextElement();
				// Only keys starting with profile_ become items, and their order follows the
				// Properties enumeration, not the order in the file.
				if (key.startsWith("profile_"))
				{
					profileBox.addItem(props.getProperty(key));
				}
			}
			String profile = props.getProperty("last_profile", "");
			if (profile.length() > 0)
			{
				profileBox.setSelectedItem(profile);
			}
			// With no profiles, the user is told to create one, but the dialog is still built and
			// shown.
			if (profileBox.getItemCount() == 0)
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.plsCrtProfileMsg"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e)
		{
			Log.debug(e);
		}
	}

}
