/*
 * Shows a non-modal dialog that creates or edits a telnet task made of a title, host, port, delay
 * and a multi-line command list. The constructor builds the layout, puts default port and delay
 * text in place, lets loadData overwrite them from the stored task when path is non-empty, then
 * packs and shows itself. Button clicks reach actionPerformed, which dispatches on the button
 * label. save checks the title, writes the fields into a Properties set under Task.PARAMETERS
 * slots 0 to 4, passes it to TaskPane.updateTaskTable and closes the dialog.
 */
package com.galbelor.gui.mods.net;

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
import com.galbelor.gui.utils.IntegerDocument;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Telnet extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	JButton 
		cancelButton, 
		applyButton,
		helpButton;
	
	JLabel 
		titleLabel,
		commandLabel,
		hostLabel,
		portLabel,
		delayLabel;

	JTextField 
		titleText,
		hostText,
		portText,
		delayText;

	JTextArea 
		commandArea;

	JScrollPane 
		commandPane;

	/**
	 * An empty string means a new task; any other value is the location of the task being edited,
	 * and loadData, save, the title check and the table update all read it.
	 */
	String
		path;

	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence window and add the
	 * saved task there as a step.
	 */
	JFrame
		parentFrame;

	public Telnet(JFrame frame, String path) {
		super(frame, Messages.getString("TaskTypes.TELNET"), false);
		
		parentFrame = frame;
		
		// Only a starting size: pack near the end of the constructor resizes the dialog to the
		// preferred size of its contents.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"), SwingConstants.RIGHT);
		portLabel = new JLabel(MessagesGui.getString("All.portLabel"), SwingConstants.RIGHT);
		delayLabel = new JLabel(MessagesGui.getString("Telnet.delayLabel"), SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("Telnet.commandsLabel"), SwingConstants.RIGHT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		hostText = new JTextField(25);
		hostText.addMouseListener(new CopyPasteClipboard(hostText));
		portText = new JTextField(5);
		portText.setDocument(new IntegerDocument());
		delayText = new JTextField(5);
		delayText.setDocument(new IntegerDocument());
	
		commandArea = new JTextArea(10, 30);
		commandArea.addMouseListener(new CopyPasteClipboard(commandArea));
		commandArea.setEditable(true);
		commandPane = new JScrollPane(commandArea);

		// ========= Actions panel ===========================
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		// ================ Title panel ============================= 
		int strut = 5;
		// Each left-column label is followed by a strut of 5 plus the widest label width minus its
		// own width, so the fields line up. For example, a widest width of 60 and a title width of
		// 40 give a strut of 25, and the widest label gets exactly 5. Only the host, title and
		// delay labels are measured.
		int biggestLabelSize = Math.max(hostLabel.getPreferredSize().width,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,delayLabel.getPreferredSize().width);
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(titleLabel);
		titlePanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- titleLabel.getPreferredSize().width));
		titlePanel.add(titleText);

		// ================ Top panel ============================= 
		JPanel topPanel = new JPanel(new GridLayout(2, 1, 10, 5));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);
		getContentPane().add(topPanel, BorderLayout.NORTH);

		// =================== Host and delay panels =================================
		JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel delayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		hostPanel.add(hostLabel);
		hostPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- hostLabel.getPreferredSize().width));
		hostPanel.add(hostText);
		hostPanel.add(GuiUtils.getVariableLabel());
		hostPanel.add(Box.createHorizontalStrut(5));
		hostPanel.add(portLabel);
		hostPanel.add(Box.createHorizontalStrut(5));
		hostPanel.add(portText);
		
		delayPanel.add(delayLabel);
		delayPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- delayLabel.getPreferredSize().width));
		delayPanel.add(delayText);
		
		// ================= Commands panel ===============================
		JPanel commandPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		commandPanel.add(commandLabel);
		commandPanel.add(GuiUtils.getVariableLabel());
		
		JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		centerPanel.add(hostPanel);
		centerPanel.add(delayPanel);
		centerPanel.add(commandPanel);

		// ================= Center and south panels ===============================
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		southPanel.add(commandPane);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// ================= Init ===============================
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// ================= Fill in fields if editing ===============================
		this.path = path;
		// put in default values
		portText.setText("23");
		delayText.setText("5");

		// fill in data
		loadData();

		// ================= Show it ===============================
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		
		new HelpFile(this);
	}

	/**
	 * Fills fields only when editing. The title comes from the Task.TASK_TITLE key and its field
	 * is disabled, so an existing task keeps its title. Host, port and delay come from parameter
	 * slots 1 to 3, matching the slots save writes.
	 */
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			hostText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			portText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			delayText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));

			// The command list is stored as one value with *EOL* markers, which save inserts with
			// the mirrored replaceString call; here the markers become line breaks again for the
			// text area.
			String commandString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[4]), "*EOL*", "\n");
			commandArea.setText(commandString);
		}
	}

	public void finalize() throws Throwable {
		dispose();
	}

	/**
	 * A JButton's default action command is its label, so each branch compares against the same
	 * MessagesGui string the button was created with. Any exception is only logged.
	 */
	public void actionPerformed(ActionEvent event) {
		try {
			String cmd = event.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.TELNET");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	/**
	 * On an early return or an exception the dialog stays open with its input; it is disposed only
	 * after the table update.
	 */
	public void save() {
		try {
			Properties props = new Properties();

			// When editing, the stored properties are loaded first, so keys this dialog does not
			// set survive and only the listed ones are overwritten.
			if (path.length() > 0) // editing
			{
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// An empty title stops the save with an error dialog; TaskTree.checkValidTitle can
			// also stop it, and path is passed along to it.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.TELNET"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is written twice, as Task.TASK_TITLE and as parameter slot 0.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], new String(hostText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(portText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(delayText.getText()));
			String commandString = UtilityMethods.replaceString(commandArea.getText(), "\n", "*EOL*");
			props.setProperty(Task.PARAMETERS[4], new String(commandString));
			
			// Does the updating of the table
			TaskPane.updateTaskTable(props, path);

			// The title is appended as a new step only when the owner frame is a TaskSequence.
			if(parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
