/*
 * A non-modal Swing dialog that creates or edits a task that calls a database stored procedure.
 * The constructor builds the form, fills the connection fields from the shared database settings,
 * and then overlays any values already stored in the task file named by path. Saving writes every
 * field into that task's properties, updates the task table, and copies the connection fields back
 * into the shared settings so the next dialog starts from them. The static getters and setters
 * each reload the database profiles properties file on every call, so they share no in-memory
 * state.
 */
package com.galbelor.gui.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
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
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SettingsWindow;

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
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DBStoredProcedure extends JDialog implements ActionListener {
	
	/**
	 * Keys in the shared database profiles file; each static accessor below reads or writes
	 * exactly one of them.
	 */
	private static final String SQL_KEY = "DBSelect.SQL";
	private static final String PASS_KEY = "DBSelect.PASS";
	private static final String USER_KEY = "DBSelect.USER";
	private static final String AUTHORIZE_KEY = "DBSelect.AUTHORIZE";
	private static final String URL_KEY = "DBSelect.URL";
	private static final String DRIVER_CLASS_KEY = "DBSelect.DRIVER_CLASS";
	private static final String propFileHeader = "DATABASE_SETTINGS";
	
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton, helpButton, dirButton; 
	
	/**
	 * These components belong to each dialog instance, so readDBSettings/writeDBSettings act on
	 * this dialog's own fields.
	 */
	private JLabel titleLabel, procedureNameLabel, parametersLabel, 
		classLabel, urlLabel, usernameLabel, passwordLabel, dirLabel, fileLabel, 
		appendLabel, columnSeparatorLabel;
	private JTextField titleText, urlText, procedureNameText, parametersText, classText, 
		usernameText, dirText, fileText, columnSeparatorText;
	private JPasswordField passwordText;
	
	JComboBox appendBox;
	/**
	 * Shown in the append box in this order: none, date, date and time. loadData selects an entry
	 * by matching its localized text, so these strings must match what Messages.getString returns
	 * for the stored key.
	 */
	Object appendItems[] = {
			Messages.getString("AppendFilenameCode.APPEND_NONE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE"),
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")};
	
	private JCheckBox authorizeCheckBox;
	
	/**
	 * An empty string marks a new task: loadData then does nothing and save starts from an empty
	 * Properties.
	 */
	String path; //table path
	JFrame parentFrame;
	
	/**
	 * The dialog is non-modal, so setVisible(true) returns at once and the constructor finishes
	 * while the form stays open.
	 */
	public DBStoredProcedure(JFrame f, String path) {
		super(f, Messages.getString("TaskTypes.DATABASE_STORED_PROCEDURE"), false);
		parentFrame = f;
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The product is taken before dividing, so the integer result is exact enough: a 1920x1080
		// screen gives 32640/20 = 1632 by 864. pack() later resizes the dialog to its preferred
		// size, so these bounds hold only until then.
		int frameWidth = scrnSize.width * 17/20 ;
		int frameHeight =  scrnSize.height *8 /10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10,5));
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		dirButton = new JButton(Images.DIR24);
		// An icon button has no text to serve as its default action command, so actionPerformed
		// needs this explicit command to recognise it.
		dirButton.setActionCommand("browse");
		dirButton.setBorderPainted(false);


		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.TRAILING);
		procedureNameLabel = new JLabel("Procedure name", SwingConstants.TRAILING);
		parametersLabel = new JLabel("Parameters", SwingConstants.TRAILING);
		classLabel = new JLabel(MessagesGui.getString("DBMetadata.classLabel"), SwingConstants.TRAILING);
		urlLabel = new JLabel(MessagesGui.getString("DBMetadata.dbUrlLabel"), SwingConstants.TRAILING);
		usernameLabel = new JLabel(MessagesGui.getString("All.userLabel"), SwingConstants.TRAILING);
		passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), SwingConstants.TRAILING);
		dirLabel = new JLabel(MessagesGui.getString("DBSelect.dirLabel"), SwingConstants.TRAILING);
		fileLabel = new JLabel(MessagesGui.getString("DBSelect.fileLabel"), SwingConstants.TRAILING);
		appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"),
				SwingConstants.TRAILING);
		columnSeparatorLabel = new JLabel("Column separator", SwingConstants.TRAILING);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		dirText = new JTextField(30);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));
		fileText = new JTextField(15);
		fileText.addMouseListener(new CopyPasteClipboard(fileText));
		urlText = new JTextField(30);
		urlText.addMouseListener(new CopyPasteClipboard(urlText));
		procedureNameText = new JTextField(30);
		procedureNameText.addMouseListener(new CopyPasteClipboard(procedureNameText));
		parametersText = new JTextField(30);
		parametersText.addMouseListener(new CopyPasteClipboard(parametersText));
		classText = new JTextField(30);
		classText.addMouseListener(new CopyPasteClipboard(classText));
		usernameText = new JTextField(25);
		usernameText.addMouseListener(new CopyPasteClipboard(usernameText));
		passwordText = new JPasswordField(25);
		
		appendBox = new JComboBox(appendItems);
		// Being editable, the box can hold typed text that is not among appendItems; save passes
		// whatever is selected through Messages.getKey.
		appendBox.setEditable(true);
		appendBox.setToolTipText(
				MessagesGui.getString("All.appendFilenameToolTip"));
		
		authorizeCheckBox = new JCheckBox(MessagesGui.getString("EmailProfiles.authorizeLabel"), false);
		
		columnSeparatorText = new JTextField(5);

		//----LAYOUT----//
		//buttons row
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);
		int strut = 5; //struts after labels
		//get max label size
		int biggestLabelSize = 
			Math.max(urlLabel.getPreferredSize().width, procedureNameLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,classLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(procedureNameLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(parametersLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(fileLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(columnSeparatorLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(biggestLabelSize, titleLabel.getPreferredSize().width);

		//driver class and url rows
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(classLabel);
		p5.add(Box.createHorizontalStrut(strut - classLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(classText);
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(urlLabel);
		p6.add(Box.createHorizontalStrut(strut - urlLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(urlText);
		

		//authorization, user and password rows
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(authorizeCheckBox);
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(usernameLabel);
		p9.add(Box.createHorizontalStrut(strut - usernameLabel.getPreferredSize().width + biggestLabelSize));
		p9.add(usernameText);
		JPanel p10 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p10.add(passwordLabel);
		p10.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + biggestLabelSize));
		p10.add(passwordText);
		//add all rows to panel
		JPanel p11 = new JPanel(new GridLayout(5,1,5,0));
		p11.add(p5);
		p11.add(p6);
		p11.add(p8);
		p11.add(p9);
		p11.add(p10);
		p11.setBorder(BorderFactory.createEtchedBorder());

		getContentPane().add(p11, BorderLayout.SOUTH);
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p2.add(titleText);
		JPanel p13 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p13.add(procedureNameLabel);
		p13.add(Box.createHorizontalStrut(strut - procedureNameLabel.getPreferredSize().width + biggestLabelSize));
		p13.add(procedureNameText);
		p13.add(GuiUtils.getVariableLabel());
		
		JPanel p13b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p13b.add(parametersLabel);
		p13b.add(Box.createHorizontalStrut(strut - parametersLabel.getPreferredSize().width + biggestLabelSize));
		p13b.add(parametersText);
		p13b.add(GuiUtils.getVariableLabel());
		
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p14.add(dirLabel);
		p14.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(dirText);
		p14.add(dirButton);
		JPanel p15 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p15.add(fileLabel);
		p15.add(Box.createHorizontalStrut(strut - fileLabel.getPreferredSize().width + biggestLabelSize));
		p15.add(fileText);
		p15.add(GuiUtils.getVariableLabel());
		p15.add(appendLabel);
		p15.add(appendBox);
		p15.add(GuiUtils.getVariableLabel());
		
		JPanel columnSeparatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		columnSeparatorPanel.add(columnSeparatorLabel);
		columnSeparatorPanel.add(Box.createHorizontalStrut(strut - columnSeparatorLabel.getPreferredSize().width + biggestLabelSize));
		columnSeparatorPanel.add(columnSeparatorText);
		
		JPanel p17 = new JPanel(new GridLayout(6,1,5,0));
		p17.add(p2);
		p17.add(p13);
		p17.add(p13b);
		p17.add(p14); 
		p17.add(p15); 
		p17.add(columnSeparatorPanel);
		getContentPane().add(p17, BorderLayout.CENTER);
		
		//Listeners
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		authorizeCheckBox.addActionListener(this);
		dirButton.addActionListener(this);

		// The order sets precedence. Shared connection settings go in first as defaults, and
		// loadData then overwrites them from the task file when editing. readDBSettings runs
		// before path is assigned and does not use it.
		readDBSettings();
		this.path = path;
		loadData();
		// This must follow both loads so that the user and password fields' enabled state matches
		// the checkbox's final value.
		authorizeOption();
		
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		
		new HelpFile(this);
		
		// Closing by the window frame takes the same exit path as a successful save, which is
		// dispose with nothing written.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
	}
	
	/**
	 * Disposes the dialog's native resources if the object is garbage-collected without having
	 * been closed.
	 */
	public void finalize() throws Throwable {
		this.dispose();
	}

	/**
	 * Buttons with no explicit command report their label text, so commands are compared with the
	 * same localized strings used to label them. The checkbox reports its label text too. Any
	 * exception from a handler is only logged, and the dialog stays open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.DATABASE_STORED_PROCEDURE");
			}
			else if (cmd.equals(MessagesGui.getString(
					"EmailProfiles.authorizeLabel"))) {
				authorizeOption();
			}
			else if (cmd.equals("browse")){
				browse();
			}
		} 
		catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	/**
	 * Loading the existing task file first keeps any keys this dialog does not set. If the title
	 * is empty, or TaskTree.checkValidTitle rejects it, the method returns before anything is
	 * written. The dialog closes only after the task table, any enclosing sequence and the shared
	 * settings have all been updated. If any step throws, the exception is logged and the dialog
	 * stays open with its values.
	 */
	public void save() {
		try {
			Properties props = new Properties();
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			
			String titleSelected = titleText.getText();
			
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
			
			props.setProperty("Task.TASK_TITLE", titleSelected);
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.DATABASE_STORED_PROCEDURE"));
			
			// The task file stores fields by position: 0 title, 1 procedure name, 2 directory, 3
			// file, 4 append key, 5 driver class, 6 URL, 7 authorize flag, 8 user, 9 password, 10
			// parameters, 11 column separator. loadData reads the same positions, so the two must
			// change together.
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], procedureNameText.getText());
			props.setProperty(Task.PARAMETERS[2], dirText.getText());
			props.setProperty(Task.PARAMETERS[3], fileText.getText());
			// This stores the message key rather than the displayed text, and loadData turns that
			// key back into text with Messages.getString.
			String temp = Messages.getKey(appendBox.getSelectedItem().toString());
			props.setProperty(Task.PARAMETERS[4], temp);
			props.setProperty(Task.PARAMETERS[5], classText.getText());
			props.setProperty(Task.PARAMETERS[6], urlText.getText());
			if (authorizeCheckBox.isSelected())
				props.setProperty(Task.PARAMETERS[7], "true");
			else props.setProperty(Task.PARAMETERS[7], "false");
			props.setProperty(Task.PARAMETERS[8], usernameText.getText());
			String password = new String(passwordText.getPassword());
			// Encryption applies only when the application setting is the string "true". Otherwise
			// the password is stored as typed.
			if(SettingsWindow.encryptPasswords().equals("true"))
				password = PasswordEncDec.encryptPassword(password);
			props.setProperty(Task.PARAMETERS[9], password);	
			props.setProperty(Task.PARAMETERS[10], parametersText.getText());
			props.setProperty(Task.PARAMETERS[11], columnSeparatorText.getText());
			
			TaskPane.updateTaskTable(props, path);
			// When the dialog was opened from a task sequence window, the new task title is also
			// added as a step of that sequence.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			writeDBSettings();
			selectedExit();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Runs only for an existing task. The title field is disabled, so an edit cannot rename the
	 * task. Values are placed into the fields as stored, and the authorize box is ticked only when
	 * the stored value is exactly "true".
	 */
	public void loadData() {
		if (path.length() > 0) {
		titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
		titleText.setEnabled(false);
		procedureNameText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
		dirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
		fileText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
		// Shows the localized text for the stored append key, which must equal one of appendItems
		// to select that entry.
		appendBox.setSelectedItem(
				Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
		classText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
		urlText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
		if (ReadData.getPar(path, Task.PARAMETERS[7]).equals("true"))
			authorizeCheckBox.setSelected(true);
		else authorizeCheckBox.setSelected(false);
		usernameText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
		passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));
		parametersText.setText(ReadData.getPar(path, Task.PARAMETERS[10]));
		columnSeparatorText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
		}
	}

	public void selectedExit() {
		dispose();
	}
	
	/** Fills the connection fields from the shared database settings. */
	public void readDBSettings() {
		try {
			classText.setText(DBSelect.getDriverClass());
			urlText.setText(DBSelect.getUrl());
			// This only ever ticks the box. A false setting leaves it at its constructor default
			// of unticked.
			if(DBSelect.isAuthorized())
				authorizeCheckBox.setSelected(true);			
			usernameText.setText(DBSelect.getUser());
			passwordText.setText(DBSelect.getPassword());
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/** Stores the connection fields in the shared database settings. */
	public void writeDBSettings() {
		try {
			DBSelect.setDriverClass(classText.getText());
			DBSelect.setUrl(urlText.getText());
			if(authorizeCheckBox.isSelected())
				DBSelect.setAuthorized(true);
			else DBSelect.setAuthorized(false);
			DBSelect.setUser(usernameText.getText());
			// Mirrors save: the shared password is encrypted under the same setting, so both
			// stores hold the same form of the password.
			if(SettingsWindow.encryptPasswords().equals("true")){
				DBSelect.setPassword(PasswordEncDec.encryptPassword(new String(passwordText.getPassword())));
			}
			else DBSelect.setPassword(new String(passwordText.getPassword()));
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * The user and password fields are enabled and made opaque together when authorization is
	 * ticked, and disabled and transparent otherwise. The state is re-applied on each checkbox
	 * click.
	 */
	public void authorizeOption() {
		if (authorizeCheckBox.isSelected()) {
			usernameText.setEnabled(true);
			usernameText.setOpaque(true);
			passwordText.setEnabled(true);
			passwordText.setOpaque(true);
		} else {
			usernameText.setEnabled(false);
			usernameText.setOpaque(false);
			passwordText.setEnabled(false);
			passwordText.setOpaque(false);
		}
	}
	
	/**
	 * Hands dirText to FilePathSelector in directories-only mode.
	 */
	public void browse() {
		new FilePathSelector(dirText, JFileChooser.DIRECTORIES_ONLY, 
				233097);
	}
	
	
	/**
	 * Reads the key with a default of "false", so a missing entry means not authorized. The
	 * Boolean(String) constructor yields true only for "true", ignoring case.
	 */
	public static boolean isAuthorized() {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);
		return new Boolean(props.getProperty(AUTHORIZE_KEY, "false")).
			booleanValue();
	}
	
	/**
	 * Each setter loads the whole profiles file, changes one key and saves it all back. Several
	 * setters called in a row therefore do one load and one save each, and each one sees the
	 * values written before it.
	 */
	public static void setAuthorized(boolean authorized) {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);	
		props.put(AUTHORIZE_KEY, new Boolean(authorized).toString());
		UtilityMethods.saveProperties(props, Paths.
				DATABASE_PROFILES_FILEPATH, propFileHeader);	
	}
	
	/**
	 * A missing key yields the empty string, as with the other string getters below.
	 */
	public static String getDriverClass() {
		Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
		return props.getProperty(DRIVER_CLASS_KEY, "");
	}
	
	public static void setDriverClass(String driver_class) {
		Properties props = UtilityMethods.loadProperties(Paths.DATABASE_PROFILES_FILEPATH);
		props.put(DRIVER_CLASS_KEY, driver_class);
		UtilityMethods.saveProperties(props, Paths.DATABASE_PROFILES_FILEPATH, propFileHeader);		
	}
	
	public static String getPassword() {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);
		return props.getProperty(PASS_KEY, "");
	}
	
	public static void setPassword(String pass) {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);	
		props.put(PASS_KEY, pass);
		UtilityMethods.saveProperties(props, Paths.
				DATABASE_PROFILES_FILEPATH, propFileHeader);	
	}
	
	public static String getSql() {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);
		return props.getProperty(SQL_KEY, "");
	}
	
	public static void setSql(String sql) {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);	
		props.put(SQL_KEY, sql);
		UtilityMethods.saveProperties(props, Paths.
				DATABASE_PROFILES_FILEPATH, propFileHeader);	
	}
	
	public static String getUrl() {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);
		return props.getProperty(URL_KEY, "");
	}
	
	public static void setUrl(String url) {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);	
		props.put(URL_KEY, url);
		UtilityMethods.saveProperties(props, Paths.
				DATABASE_PROFILES_FILEPATH, propFileHeader);	
	}
	
	public static String getUser() {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);
		return props.getProperty(USER_KEY, "");
	}
	
	public static void setUser(String user) {
		Properties props = UtilityMethods.loadProperties(Paths.
				DATABASE_PROFILES_FILEPATH);	
		props.put(USER_KEY, user);
		UtilityMethods.saveProperties(props, Paths.
				DATABASE_PROFILES_FILEPATH, propFileHeader);	
	}
	
}
