/*
 * Builds a modeless dialog for creating or editing a bulk email task: a form of label-aligned rows
 * for profile, recipients, subject, attachments, filename suffix, delay and headers, with the
 * message body below. The constructor lays out the widgets, registers the dialog as listener for
 * its five buttons, fills the profile list and then any stored values, and shows itself.
 * actionPerformed sends each button press to cancel, save, help, addAttach or recipientFile. save
 * checks the title and profile, writes every field into a Properties set under the same
 * Task.PARAMETERS keys loadData reads, hands it to TaskPane.updateTaskTable and closes the dialog.
 */
package com.galbelor.gui.mods.email;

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
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class EmailBulk extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton addAttachButton;
	JButton recipientFileButton;

	JLabel titleLabel;
	JLabel subjectLabel;
	JLabel recipientLabel;
	JLabel appendLabel;
	JLabel attachLabel;
	JLabel emailServerProfileLabel;
	JLabel delayLabel;
	JLabel headersLabel;
	JTextField titleText;
	JTextField subjectText;
	JTextField recipientText;
	JTextField attachText;
	JTextField delayText;
	JTextField headersText;
	JTextArea messageArea;
	JComboBox appendBox;
	JComboBox emailServerProfileBox;
	JScrollPane messagePane;
	JScrollPane addressPane;
	static int totalAddresses;
	/**
	 * Empty string means a new task with nothing to load; a non-empty value is the stored task
	 * file, read by loadData and save. Must not be null, since both call length() on it.
	 */
	String path;
	/**
	 * The three localized suffix choices shown in appendBox; loadData and save convert between
	 * these display strings and their message keys.
	 */
	Object[] appendItems = {Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};
	/**
	 * Kept so save can add the saved task as a step when the dialog was opened from a
	 * TaskSequence.
	 */
	JFrame parentFrame;

	public EmailBulk(JFrame f, String path) {
		super(f, Messages.getString("TaskTypes.EMAIL_BULK"), false);
		parentFrame = f;

		// get screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Starts at 85% of the screen, e.g. a 1920x1080 screen gives 1632x918; pack() near the end
		// of the constructor later sets the size to the layout's preferred size.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 17) / 20;

		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		// init icons and buttons

		helpButton = new JButton(MessagesGui.getString("All.help"));

		cancelButton = new JButton(MessagesGui.getString("All.cancel"));

		applyButton = new JButton(MessagesGui.getString("All.save"));

		addAttachButton = new JButton(Images.DIR24);
		addAttachButton.setActionCommand("addAttach");
		addAttachButton.setBorderPainted(false);

		recipientFileButton = new JButton(Images.DIR24);
		recipientFileButton.setActionCommand("recipientFile");
		recipientFileButton.setBorderPainted(false);

		// initialize all the labels

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
				SwingConstants.RIGHT);

		subjectLabel = new JLabel(MessagesGui.getString("Email.subjectLabel"),
				SwingConstants.RIGHT);
		recipientLabel = new JLabel(
				MessagesGui.getString("EmailBulk.recipLabel"),
				SwingConstants.RIGHT);
		attachLabel = new JLabel(MessagesGui.getString("Email.attachLabel"),
				SwingConstants.RIGHT);
		appendLabel = new JLabel(
				MessagesGui.getString("All.appendFilenameLabel"),
				SwingConstants.RIGHT);
		emailServerProfileLabel = new JLabel(
				MessagesGui.getString("Email.emailProfileLabel"),
				SwingConstants.LEFT);
		delayLabel = new JLabel(MessagesGui.getString("EmailBulk.delayLabel"),
				SwingConstants.LEFT);
		headersLabel = new JLabel(MessagesGui.getString("Email.headersLabel"),
				SwingConstants.RIGHT);

		// then the text boxes

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		subjectText = new JTextField(35);
		subjectText.addMouseListener(new CopyPasteClipboard(subjectText));

		recipientText = new JTextField(35);
		recipientText.addMouseListener(new CopyPasteClipboard(recipientText));

		attachText = new JTextField(35);
		attachText.addMouseListener(new CopyPasteClipboard(attachText));

		delayText = new JTextField(3);
		delayText.setDocument(new IntegerDocument());

		headersText = new JTextField(35);
		headersText.addMouseListener(new CopyPasteClipboard(headersText));

		// then the combo boxes

		emailServerProfileBox = new JComboBox();
		appendBox = new JComboBox(appendItems);
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui
				.getString("All.appendFilenameToolTip"));

		// then the text area and scrollpane

		messageArea = new JTextArea(6, 22);
		messageArea.addMouseListener(new CopyPasteClipboard(messageArea));
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messagePane = new JScrollPane(messageArea);
		messagePane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		messagePane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// then the individual panels

		JPanel buttonPanel;
		JPanel titlePanel;
		JPanel titleRowPanel;
		JPanel subjectPanel;
		JPanel recipientPanel;
		JPanel attachPanel;
		JPanel headersPanel;
		JPanel appendPanel;
		JPanel centerPanel;
		JPanel profilePanel;
		JPanel topPanel;

		// initialize the button panel

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		// Each row puts a strut of x - labelWidth + biggestLabelSize after its label, so every
		// label plus strut spans biggestLabelSize + 5 and the fields line up. Example: widest
		// label 120, subject label 80, strut 45, total 125.
		int strut = 5;
		int x = strut;
		int biggestLabelSize = subjectLabel.getPreferredSize().width;
		biggestLabelSize = Math.max(biggestLabelSize,
				titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				attachLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				recipientLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				appendLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				emailServerProfileLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				headersLabel.getPreferredSize().width);
		// initialize the title panel

		titlePanel = new JPanel(new BorderLayout());
		titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		titleRowPanel.add(Box.createHorizontalStrut(x
				- titleLabel.getPreferredSize().width + biggestLabelSize));
		titleRowPanel.add(titleText);
		titlePanel.add(titleRowPanel, BorderLayout.WEST);

		// Two equal rows: the buttons above the title row.
		topPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);

		getContentPane().add(topPanel, BorderLayout.NORTH);

		// initialize the recipient panel

		recipientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		recipientPanel.add(recipientLabel);

		recipientPanel.add(Box.createHorizontalStrut(x
				- recipientLabel.getPreferredSize().width + biggestLabelSize));
		recipientPanel.add(recipientText);
		recipientPanel.add(GuiUtils.getVariableLabel());
		recipientPanel.add(recipientFileButton);

		// initialize the subject panel

		subjectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subjectPanel.add(subjectLabel);
		subjectPanel.add(Box.createHorizontalStrut(x
				- subjectLabel.getPreferredSize().width + biggestLabelSize));
		subjectPanel.add(subjectText);
		subjectPanel.add(GuiUtils.getVariableLabel());

		// initialize the attachments panel

		attachPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		attachPanel.add(attachLabel);
		attachPanel.add(Box.createHorizontalStrut(x
				- attachLabel.getPreferredSize().width + biggestLabelSize));
		attachPanel.add(attachText);
		attachPanel.add(GuiUtils.getVariableLabel());
		attachPanel.add(addAttachButton);

		// initialize the append panel

		appendPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		appendPanel.add(appendLabel);
		appendPanel.add(Box.createHorizontalStrut(x
				- appendLabel.getPreferredSize().width + biggestLabelSize));
		appendPanel.add(appendBox);
		appendPanel.add(Box.createHorizontalStrut(10));
		appendPanel.add(delayLabel);
		appendPanel.add(delayText);

		// initialize the headers panel

		headersPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headersPanel.add(headersLabel);
		headersPanel.add(Box.createHorizontalStrut(x
				- headersLabel.getPreferredSize().width + biggestLabelSize));
		headersPanel.add(headersText);

		// initialize the server profile panel

		profilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		profilePanel.add(emailServerProfileLabel);
		profilePanel.add(Box.createHorizontalStrut(x
				- emailServerProfileLabel.getPreferredSize().width
				+ biggestLabelSize));
		profilePanel.add(emailServerProfileBox);

		// initialize the center panel

		centerPanel = new JPanel(new GridLayout(6, 1, 0, 0));

		centerPanel.add(profilePanel);
		centerPanel.add(recipientPanel);
		centerPanel.add(subjectPanel);
		centerPanel.add(attachPanel);
		centerPanel.add(appendPanel);
		centerPanel.add(headersPanel);

		// add the entire center panel to the container

		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// add the message panel to the container

		getContentPane().add(messagePane, BorderLayout.SOUTH);

		// add the action listeners
		helpButton.addActionListener(this);
		// Help, save and cancel have no action command set, so Swing uses their label text;
		// actionPerformed compares against the same localized strings.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addAttachButton.addActionListener(this);
		recipientFileButton.addActionListener(this);

		// store filename argument in the path variable
		this.path = path;

		// Placeholder text for a new task; loadData overwrites it when a stored task is opened.
		messageArea.setText(MessagesGui.getString("Email.MsgAreaTipMsg"));
		delayText.setText("5");
		// Profiles must be in the box before loadData runs, because selecting a stored profile in
		// a non-editable JComboBox only works if that item is already listed.
		loadProfileList();
		loadData();

		pack();

		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);

		// Closing the window goes through cancel, which disposes the dialog without saving.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	private void loadProfileList() {
		Properties props;
		try {
			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			// if the file didn't exist it is created empty, so there is nothing to load
			if (new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile())
				return;

			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			// Every entry whose key begins with "profile_" adds its value as a choice; Properties
			// enumeration follows hash order, not file order. Any exception is logged and leaves
			// the box with whatever was added so far.
			Enumeration<?> enumer = props.propertyNames();

			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				
				if (key.startsWith("profile_"))
					emailServerProfileBox.addItem(props.getProperty(key));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false); 	// do not allow changing the title
			// Index mapping shared with save: 1 recipients, 2 subject, 3 attachments, 4 message, 5
			// profile, 6 suffix key, 7 delay, 8 headers.
			recipientText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			subjectText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			attachText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			// Stored messages keep line breaks as *EOL* markers, so "Hi*EOL*Bye" becomes two
			// lines; save does the reverse.
			String messageString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[4]), "*EOL*", "\n");
			messageArea.setText(messageString);
			emailServerProfileBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[5]));
			// The task file holds a message key, translated here to the display string that
			// matches an entry in appendItems.
			appendBox
					.setSelectedItem(Messages.getString(ReadData.getPar(path,
							Task.PARAMETERS[6])));
			delayText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
			// An empty stored delay falls back to the same default of 5 the constructor sets.
			if (delayText.getText().equals(""))
				delayText.setText("5");

			headersText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
		}
	}

	/**
	 * Any exception from a handler is logged and the dialog stays open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();

			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.EMAIL_BULK");
			} else if (cmd.equals("addAttach")) {
				addAttach();
			} else if (cmd.equals("recipientFile")) {
				recipientFile();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		this.dispose();
	}

	public void selectedExit() {
		this.dispose();
	}

	/**
	 * Returning early at any check below leaves the dialog open and writes nothing.
	 */
	public void save() {
		try {
			Properties props = new Properties();
			// For an existing task the stored properties are loaded first, so keys not set below
			// keep their values.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("All.pleaseEnterTitle"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// A false result from the title check stops the save; the third argument is passed as
			// true.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
				return;

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.EMAIL_BULK"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], recipientText.getText());
			props.setProperty(Task.PARAMETERS[2], subjectText.getText());
			props.setProperty(Task.PARAMETERS[3], attachText.getText());
			String messageString = UtilityMethods.replaceString(messageArea
					.getText(), "\n", "*EOL*");
			props.setProperty(Task.PARAMETERS[4], messageString);
			// No profile may be selected, for example when the profiles file was just created
			// empty; the user is told, the dialog stays open and nothing is saved.
			if (emailServerProfileBox.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(null, MessagesGui
						.getString("Email.emailProfileLabel"), MessagesGui
						.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			props.setProperty(Task.PARAMETERS[5], emailServerProfileBox.getSelectedItem().toString());
			// Reverses the mapping in loadData: the shown suffix text is stored as its message
			// key.
			props.setProperty(Task.PARAMETERS[6], Messages.getKey(appendBox
					.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[7], delayText.getText());
			props.setProperty(Task.PARAMETERS[8], headersText.getText());
			// Only after the table is updated is the step added to a parent TaskSequence and the
			// dialog closed; an exception at any point is logged and skips the remaining steps.
			TaskPane.updateTaskTable(props, path);

			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			selectedExit();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Each chosen file is appended with a trailing comma, e.g. "a.txt," then picking b.pdf gives
	 * "a.txt,b.pdf,". Cancelling the chooser leaves the field unchanged.
	 */
	public void addAttach() {
		String attach = attachText.getText();
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showDialog(this, MessagesGui
				.getString("Email.attMsg"));
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String file = chooser.getSelectedFile().getPath();
			attach += file + ",";
			attachText.setText(attach);
		}
	}

	/**
	 * Hands the recipient field to FilePathSelector, limited to plain files, which handles
	 * choosing the path.
	 */
	public void recipientFile() {
		new FilePathSelector(recipientText, JFileChooser.FILES_ONLY,
				2987697);

	}
}
