/*
 * Dialog for creating or editing an FTP command task stored under the type
 * "TaskTypes.FTP_COMMAND-J", holding a title, an FTP profile name and a block of command text. The
 * constructor builds the layout, fills the profile list from the jscape profiles file, then
 * overlays any values already saved at the task path before showing the dialog. Saving checks the
 * title, turns the fields into task properties with newlines encoded as "*EOL*", hands them to the
 * task table and, when the owner is a script sequence, adds the task to it as a new step.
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
import com.galbelor.gui.mods.script.TaskSequence;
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

public class FtpCommand_jscape extends JDialog implements ActionListener {

	// GUI Components
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel titleLabel;
	JLabel commandLabel;
	JLabel profileLabel;
	JTextField titleText;
	/**
	 * Editable, so a profile name typed by hand or read from a saved task is kept even when it is
	 * not among the loaded entries.
	 */
	JComboBox profileBox;
	JTextArea commandArea;
	JScrollPane commandPane;
	
	// Class variables
	String path;
	/**
	 * Kept only so save can tell whether the owning frame is a TaskSequence.
	 */
	JFrame parentFrame;

	/**
	 * This is the only constructor of this class.
	 */
	public FtpCommand_jscape(JFrame f, String path) {

		// Constructor setup
		super(f, Messages.getString("TaskTypes.FTP_COMMAND-J"), false);
		parentFrame = f;
		
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"),
				SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui
				.getString("FtpCommand.ftpCommandsLabel"),
				SwingConstants.RIGHT);
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		profileBox = new JComboBox();
		profileBox.setEditable(true);

		commandArea = new JTextArea(15, 40);
		commandArea.setEditable(true);
		commandArea.addMouseListener(new CopyPasteClipboard(commandArea));
		commandPane = new JScrollPane(commandArea);

		// North-Panels
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// Each label row gets a strut of (strut - own label width + widest label), so label plus
		// strut is always widest + 5 and the fields line up; labels of 60 and 80 pixels get struts
		// of 25 and 5, and both fields start at 85.
		int biggestLabelSize = Math.max(profileLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		// Center-Panels
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(profileLabel);
		p8.add(Box.createHorizontalStrut(strut
				- profileLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(profileBox);
		p8.add(GuiUtils.getVariableLabel());

		JPanel p11 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p11.add(commandLabel);
		p11.add(GuiUtils.getVariableLabel());

		JPanel p10 = new JPanel(new GridLayout(3, 1, 5, 5));
		p10.add(p8);
		p10.add(p11);
		getContentPane().add(p10, BorderLayout.CENTER);

		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p7.add(commandPane);
		getContentPane().add(p7, BorderLayout.SOUTH);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		this.path = path;
		// Profiles load before the task data so a profile saved with the task replaces the
		// "last_profile" choice made during loading.
		loadProfileNames();
		loadData();
		pack();

		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}

	/**
	 * An empty path means a new task, so the fields keep their defaults; otherwise each saved
	 * value is read back, and "*EOL*" markers become real newlines again.
	 */
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			profileBox.setSelectedItem(ReadData.getPar(path,
					Task.PARAMETERS[1]));
			String commandString = UtilityMethods
					.replaceString(ReadData.getPar(path, Task.PARAMETERS[2]),
							"*EOL*", "\n");
			commandArea.setText(commandString);
		}
	}

	public void finalize() throws Throwable {
		dispose();
	}

	/**
	 * Buttons are told apart by their action command, which by default is the button text, so
	 * these keys must match the ones used to label the buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.FTP_COMMAND-J");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	void cancel() {
		dispose();
	}

	/**
	 * On an empty title, the user sees a message and the dialog stays open for correction; the
	 * same early return happens when TaskTree rejects the title for this path.
	 */
	void save() {
		try {
			Properties props = new Properties();
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}
			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The existing task comment is carried over, since this dialog has no field for it.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.FTP_COMMAND-J"));
			props.setProperty(Task.PARAMETERS[1], profileBox.getSelectedItem()
					.toString());
			// Newlines are written as "*EOL*" so the whole command block fits one property value;
			// loadData reverses this.
			String commandString = UtilityMethods.replaceString(commandArea
					.getText(), "\n", "*EOL*");
			props.setProperty(Task.PARAMETERS[2], new String(commandString));
			TaskPane.updateTaskTable(props, path);
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Every key starting with "profile_" adds its value to the list, in whatever order the
	 * Properties enumeration gives, which is not sorted. When no profile is found, a message is
	 * shown, but the dialog still opens.
	 */
	void loadProfileNames() {
		try {
			Properties props = UtilityMethods.loadProperties(
					Paths.FTP_PROFILES_JSCAPE_FILEPATH, null);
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
			if (profileBox.getItemCount() == 0) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Ftp.plsCrtProfileMsg"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
