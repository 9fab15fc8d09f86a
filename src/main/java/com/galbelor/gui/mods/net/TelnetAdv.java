/*
 * Shows a non-modal dialog that creates or edits an advanced telnet task. The task holds a host
 * and port, a user and password, login and command timing values, a polling value, two prompt
 * strings, a character limit and a multi-line command list. The constructor builds aligned rows,
 * fills defaults, lets loadData replace them from the stored task when path is non-empty, then
 * packs and shows itself. save checks the title and the required prompt and timing fields, writes
 * everything under Task.PARAMETERS slots 0 to 11, encrypts the password depending on a setting,
 * hands the set to TaskPane.updateTaskTable, adds a step to a TaskSequence owner and closes.
 */
package com.galbelor.gui.mods.net;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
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
import com.galbelor.gui.utils.SettingsWindow;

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
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TelnetAdv extends JDialog implements ActionListener {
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
		maxLogLabel;

	JTextField 
		titleText,
		hostText,
		portText,
		maxLogText;

	JLabel 
		userLabel,
		passwordLabel,
		promptLabel,
		maxCommWaitLabel,
		pollingLabel,
		loginPromptLabel,
		maxCharsLabel;
	
	JTextField 
		userText,
		promptText,
		maxCommWaitText,
		pollingText,
		loginPromptText,
		maxCharsText;

	/**
	 * A JPasswordField holds its text as a char array, which save reads with getPassword.
	 */
	JPasswordField 
		passwordText;

	JTextArea 
		commandArea;
	
	JScrollPane 
		commandPane;

	/**
	 * An empty string marks a new task; otherwise it is the location of the task being edited,
	 * read by loadData and save and passed to the title check and the table update.
	 */
	String
		path;

	/**
	 * Checked in save: only a TaskSequence owner gets the saved task added as a step.
	 */
	JFrame
		parentFrame;
	
	public TelnetAdv(JFrame frame, String path) {
		super(frame, Messages.getString("TaskTypes.TELNET_ADVANCED"), false);
		
		parentFrame = frame;
		
		// Only a starting size; pack later resizes the dialog to its contents.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		hostLabel = new JLabel(MessagesGui.getString("All.hostLabel"), SwingConstants.RIGHT);
		portLabel = new JLabel(MessagesGui.getString("All.portLabel"), SwingConstants.RIGHT);
		maxLogLabel = new JLabel(MessagesGui.getString("Telnet.maxLoginTime"), SwingConstants.RIGHT);
		userLabel = new JLabel(MessagesGui.getString("All.userLabel"), SwingConstants.RIGHT);
		passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.RIGHT);
		promptLabel = new JLabel(MessagesGui.getString("Telnet.telnetPrompt"), SwingConstants.RIGHT);
		maxCommWaitLabel = new JLabel(MessagesGui.getString("Telnet.maxCommandTime"), SwingConstants.RIGHT);
		maxCharsLabel = new JLabel(MessagesGui.getString("Telnet.maxPromptCharacters"), SwingConstants.RIGHT);
		pollingLabel = new JLabel(MessagesGui.getString("Telnet.pollingPeriod"), SwingConstants.RIGHT);
		loginPromptLabel = new JLabel(MessagesGui.getString("Telnet.loginPrompt"), SwingConstants.RIGHT);
		commandLabel = new JLabel(MessagesGui.getString("Telnet.commandsLabel"), SwingConstants.RIGHT);

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		
		hostText = new JTextField(25);
		hostText.addMouseListener(new CopyPasteClipboard(hostText));

		portText = new JTextField(10);
		portText.setDocument(new IntegerDocument());
		
		maxLogText = new JTextField(10);
		maxLogText.setDocument(new IntegerDocument());
		
		userText = new JTextField(10);
		
		passwordText = new JPasswordField(10);
		
		promptText = new JTextField(10);
		
		maxCommWaitText = new JTextField(10);
		maxCommWaitText.setDocument(new IntegerDocument());
		
		pollingText = new JTextField(10);
		pollingText.setDocument(new IntegerDocument());
		
		loginPromptText = new JTextField(10);
		
		maxCharsText = new JTextField(10);
		maxCharsText.setDocument(new IntegerDocument());
		
		commandArea = new JTextArea(10, 40);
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
		// First alignment group: only the host and title labels are measured. The title and host
		// struts must be added before biggestLabelSize is reassigned for the second group below,
		// or they would use the wrong width.
		int biggestLabelSize = Math.max(hostLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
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

		// =================== Host panel =================================
		JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		hostPanel.add(hostLabel);
		hostPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- hostLabel.getPreferredSize().width));
		hostPanel.add(hostText);
		hostPanel.add(GuiUtils.getVariableLabel());
		hostPanel.add(Box.createHorizontalStrut(5));
		hostPanel.add(portLabel);
		hostPanel.add(Box.createHorizontalStrut(5));
		hostPanel.add(portText);

		JPanel loginPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel commandWaitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel pollingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// need to find max label
		biggestLabelSize = Math.max(userLabel.getPreferredSize().width,
				maxCommWaitLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(maxLogLabel.getPreferredSize().width,
				biggestLabelSize);
		biggestLabelSize = Math.max(pollingLabel.getPreferredSize().width,
				biggestLabelSize);
		
		userPanel.add(userLabel);
		userPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- userLabel.getPreferredSize().width));
		userPanel.add(userText);
		userPanel.add(GuiUtils.getVariableLabel());
		userPanel.add(Box.createHorizontalStrut(5));
		userPanel.add(passwordLabel);
		userPanel.add(passwordText);
		userPanel.add(GuiUtils.getVariableLabel());

		loginPanel.add(maxLogLabel);
		loginPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- maxLogLabel.getPreferredSize().width));
		loginPanel.add(maxLogText);
		loginPanel.add(Box.createHorizontalStrut(5));
		loginPanel.add(loginPromptLabel);
		loginPanel.add(loginPromptText);
		
		commandWaitPanel.add(maxCommWaitLabel);
		commandWaitPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
			- maxCommWaitLabel.getPreferredSize().width));
		commandWaitPanel.add(maxCommWaitText);
		commandWaitPanel.add(Box.createHorizontalStrut(5));
		commandWaitPanel.add(promptLabel);
		commandWaitPanel.add(promptText);

		pollingPanel.add(pollingLabel);
		pollingPanel.add(Box.createHorizontalStrut(strut + biggestLabelSize
				- pollingLabel.getPreferredSize().width));
		pollingPanel.add(pollingText);
		pollingPanel.add(Box.createHorizontalStrut(5));
		pollingPanel.add(maxCharsLabel);
		pollingPanel.add(maxCharsText);
		
		// ================= Commands panel ===============================
		JPanel commandPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		commandPanel.add(commandLabel);
		commandPanel.add(GuiUtils.getVariableLabel());
		
		// Six rows for the six panels added below. With the row count fixed at 6 and one column,
		// GridLayout would open a second column for a seventh panel, so change the count together
		// with the panels.
		JPanel centerPanel = new JPanel(new GridLayout(6, 1, 5, 5));
		centerPanel.add(hostPanel);
		centerPanel.add(userPanel);
		centerPanel.add(loginPanel);
		centerPanel.add(commandWaitPanel);
		centerPanel.add(pollingPanel);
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
		maxLogText.setText("30");
		maxCommWaitText.setText("5");
		pollingText.setText("15");
		promptText.setText("$");
		loginPromptText.setText(":");
		maxCharsText.setText("10");

		// fill in data
		loadData();

		// ================= Show it ===============================
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		
		new HelpFile(this);
	}

	/**
	 * Fills fields only when editing. The title comes from Task.TASK_TITLE and its field is
	 * disabled. Slots 1 to 10 hold host, port, user, password, max login time, login prompt, max
	 * command wait, polling, prompt and max prompt characters, and slot 11 holds the commands.
	 * This mapping must stay identical to the one in save.
	 */
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			hostText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			portText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			userText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
			maxLogText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
			loginPromptText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
			maxCommWaitText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
			pollingText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
			promptText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
			maxCharsText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));

			// The stored command list uses *EOL* markers in place of line breaks; the mirrored
			// replaceString call in save creates them, and this call turns them back into lines.
			String commandString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[11]), "*EOL*", "\n");
			commandArea.setText(commandString);
		}
	}

	/**
	 * A JButton's default action command is its label, so each branch compares against the string
	 * the button was created with. Exceptions are only logged and leave the dialog open.
	 */
	public void actionPerformed(ActionEvent event) {
		try {
			String cmd = event.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.TELNET_ADVANCED");
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	/**
	 * Each failed check shows a message and returns before anything is written, and the dialog
	 * stays open with its input. It is disposed only after the table update succeeds.
	 */
	public void save() {
		try {
			Properties props = new Properties();

			// When editing, the stored properties are loaded first, so keys not set below survive
			// and only the listed slots are overwritten.
			if (path.length() > 0) // editing
			{
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A title rejected by TaskTree.checkValidTitle ends the save with no further message
			// here; path and true are passed as given.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;
			// Both prompt fields must be non-empty, then all three timing fields; each group has
			// its own error text. Host, port, user and max characters are not part of these
			// checks.
			if (loginPromptText.getText().equals("") || promptText.getText().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("TelnetAdv.logProReq"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (maxLogText.getText().equals("") || maxCommWaitText.getText().equals("") || pollingText.getText().equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("TelnetAdv.logTimeReq"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.TELNET_ADVANCED"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is written twice, as Task.TASK_TITLE and as parameter slot 0.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());			
			props.setProperty(Task.PARAMETERS[1], new String(hostText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(portText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(userText.getText()));
			// The password is built from the char array and passed through
			// PasswordEncDec.encryptPassword only when SettingsWindow.encryptPasswords() returns
			// exactly the string "true". Any other value stores it as typed.
			String password = new String(passwordText.getPassword());
			if(SettingsWindow.encryptPasswords().equals("true")) {
				password = PasswordEncDec.encryptPassword(password);
			}
			props.setProperty(Task.PARAMETERS[4], password);
			props.setProperty(Task.PARAMETERS[5], new String(maxLogText.getText()));
			props.setProperty(Task.PARAMETERS[6], new String(loginPromptText.getText()));
			props.setProperty(Task.PARAMETERS[7], new String(maxCommWaitText.getText()));
			props.setProperty(Task.PARAMETERS[8], new String(pollingText.getText()));
			props.setProperty(Task.PARAMETERS[9], promptText.getText());
			props.setProperty(Task.PARAMETERS[10], maxCharsText.getText());
			// Line breaks become *EOL* so the whole command list fits one property value; loadData
			// reverses this.
			String commandString = UtilityMethods.replaceString(commandArea.getText(), "\n", "*EOL*");
			props.setProperty(Task.PARAMETERS[11], new String(commandString));
			
			// Does the updating of the table
			TaskPane.updateTaskTable(props, path);

			// Only a TaskSequence owner gets the saved title appended as a new step.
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
