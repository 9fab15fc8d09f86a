/*
 * A Swing dialog for entering or editing a web download task: URL, CGI parameters, local directory
 * and file name, filename suffix, download condition, date filter, and proxy settings. The
 * constructor builds two tabs, then calls loadProxySettings, loadData and selectedProxy in that
 * order. That way the global proxy defaults are replaced by a stored task's own values, and the
 * server and port fields end up enabled to match the checkbox. Button and checkbox events go
 * through actionPerformed, which dispatches on the action command text. A non-empty path means an
 * existing task is being edited and an empty one means a new task; save writes the fields as
 * Properties, passes them to the task table, and updates the global proxy settings in WebTask.
 */
package com.galbelor.gui.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.http.WebTask;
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
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Dialog for creating and editing a web download task.
 */

public class Web extends JDialog implements ActionListener {    
	
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, dirButton;
	JLabel  titleLabel, UrlLabel, parameterLabel, localDirLabel, localfileLabel, appendLabel,
	             downloadOptionLabel, serverLabel, portLabel, authenticateLabel, userLabel, passwordLabel;
	JTextField titleText, UrlText, parameterText, localDirText, localfileText, serverText,
	             portText, userText, timeValueText;
	public JPasswordField passwordText;
	JComboBox appendBox, comparisonBox, periodTypeBox, downloadBox;
	JCheckBox proxyCheck, imagesCheck, dateCheck, timestampCheck;
	String path;
	/**
	 * Items are localized display strings, not keys: loadData turns a stored key into display text
	 * with Messages.getString, and save turns the selected text back into a key with
	 * Messages.getKey, so both directions must use the same message keys.
	 */
	Object[] appendItems = { 
			Messages.getString("AppendFilenameCode.APPEND_NONE"), 
			Messages.getString("AppendFilenameCode.APPEND_DATE"), 
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };
	public static Object[] downloadItems = { 
			Messages.getString("WebTask.DOWNLOAD_ALWAYS"), 
			Messages.getString("WebTask.DOWNLOAD_LOCAL_TIMESTAMP"), 
			Messages.getString("WebTask.DOWNLOAD_REMOTE_TIMESTAMP") };
	Object[] comparisonItems = { 
			Messages.getString("VariablesTask.OLDER_THAN"), 
			Messages.getString("VariablesTask.NEWER_THAN"), 
			Messages.getString("VariablesTask.BETWEEN") };
	Object[] periodTypeItems = { 
			Messages.getString("Schedule.MINUTE"), 
			Messages.getString("Schedule.HOUR"), 
			Messages.getString("Schedule.DAY") };
	
	/**
	 * Kept so save can tell whether the dialog was opened from a TaskSequence and, if so, add the
	 * saved task as a new step there.
	 */
	JFrame parentFrame;
	
	/**
	 * An empty path opens the dialog for a new task; any other value is read by loadData and
	 * reused by save to load and rewrite that task's properties.
	 */
	public Web(JFrame parent, String path) {
		// The last argument false makes the dialog non-modal, so the constructor returns once the
		// dialog is shown instead of waiting for it to close.
		super(parent, Messages.getString("TaskTypes.WEB"), false);
		parentFrame = parent;
		// pack() at the end of the constructor replaces this size with the preferred size of the
		// laid-out components.
		this.setBounds(new Rectangle(0, 0, 350, 250));
		this.getContentPane().setLayout(new BorderLayout(10, 5));
		
		helpButton    = new JButton(MessagesGui.getString("All.help"));
		cancelButton  = new JButton(MessagesGui.getString("All.cancel"));		
		applyButton   = new JButton(MessagesGui.getString("All.save"));	
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		UrlLabel = new JLabel(MessagesGui.getString("Web.urlLabel"), JLabel.RIGHT);
		parameterLabel = new JLabel(MessagesGui.getString("Web.cgiParameterLabel"), JLabel.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), JLabel.RIGHT);
		localDirLabel = new JLabel(MessagesGui.getString("Ftp.localDirLabel"), JLabel.RIGHT);
		dirButton = new JButton(Images.DIR24);
		// The icon button has no text, so it gets an explicit command; the other buttons and
		// proxyCheck keep their label text as the command, which actionPerformed compares against.
		dirButton.setActionCommand("browse");
		dirButton.setBorderPainted(false);
		localfileLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), JLabel.RIGHT);
		appendLabel = new JLabel(MessagesGui.getString("All.appendFilenameLabel"), JLabel.RIGHT);	 
		downloadOptionLabel = new JLabel(MessagesGui.getString("UrlMonitor.downloadOptionLab"),JLabel.RIGHT);
		serverLabel = new JLabel(MessagesGui.getString("Web.proxyServerLabel"), JLabel.RIGHT);
		portLabel = new JLabel(MessagesGui.getString("All.portLabel"), JLabel.RIGHT);		
		userLabel = new JLabel(MessagesGui.getString("All.userLabel"), JLabel.RIGHT);
		passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"), JLabel.RIGHT);
		authenticateLabel = new JLabel(MessagesGui.getString("Web.authenticateLabel"), JLabel.LEFT);
				
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		UrlText = new JTextField(30);
		UrlText.addMouseListener(new CopyPasteClipboard(UrlText));
		parameterText = new JTextField(30);
		parameterText.addMouseListener(new CopyPasteClipboard(parameterText));
		localDirText = new JTextField(30);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		localfileText = new JTextField(15);
		localfileText.addMouseListener(new CopyPasteClipboard(localfileText));	
		timeValueText = new JTextField(5);
		// Starts at 1 so the date filter has a usable amount even before a task is loaded; save
		// also restores 1 if the field is left empty.
		timeValueText.setText("1");
		appendBox = new JComboBox(appendItems);	
		// Editable, so the user can type a suffix that is not one of the three listed items; save
		// still passes whatever text is shown through Messages.getKey.
		appendBox.setEditable(true);
		appendBox.setToolTipText(MessagesGui.getString("All.appendFilenameToolTip"));
		comparisonBox = new JComboBox(comparisonItems); 
		periodTypeBox = new JComboBox(periodTypeItems);
		downloadBox = new JComboBox(downloadItems);		
		
		dateCheck = new JCheckBox(MessagesGui.getString("Web.webDateCheck"), false);	
		imagesCheck = new JCheckBox(MessagesGui.getString("Web.downloadImages"));
		proxyCheck = new JCheckBox(MessagesGui.getString("Web.useProxy"));
		timestampCheck = new JCheckBox(MessagesGui.getString("Web.maintainTimestamp"));		
		serverText = new JTextField(25);
		serverText.addMouseListener(new CopyPasteClipboard(serverText));
		portText = new JTextField(5); 
		userText = new JTextField(15);
		userText.addMouseListener(new CopyPasteClipboard(userText));
		passwordText = new JPasswordField(15);
		
		JPanel p0, p1, p2, p3, p5, p7, p8, p9, p10, p11, p00, p01, p02, p33, p44;
		
		p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));	
		p1.add(applyButton);	
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		
		// width becomes the widest label in the options tab. Each row then adds a strut of strut -
		// labelWidth + width, so every field starts at the same x. For example, a 60-pixel label
		// with a widest label of 100 gets a 45-pixel strut, and 60 + 45 = 105 = 100 + 5.
		int strut = 5, width;
		//calculate the biggest width label
		int localfileWidth = localfileLabel.getPreferredSize().width;
		int titleWidtht = titleLabel.getPreferredSize().width;
		width = Math.max(localfileWidth, titleWidtht);		
		width = Math.max(width,UrlLabel.getPreferredSize().width);
		width = Math.max(width,parameterLabel.getPreferredSize().width);
		width = Math.max(width,appendLabel.getPreferredSize().width);
		width = Math.max(width,serverLabel.getPreferredSize().width);
		width = Math.max(width,userLabel.getPreferredSize().width);
		width = Math.max(width,localDirLabel.getPreferredSize().width);
		width = Math.max(width,downloadOptionLabel.getPreferredSize().width);
		
		p0 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p0.add(titleLabel);		
		Component pos = Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + width);
		p0.add(pos);		
		p0.add(titleText);	
						
		// ****top panel contains buttons and task title ********** 
		JPanel p = new JPanel(new GridLayout(2, 1, 10, 5));		
		p.add(p1);
		p.add(p0);
		getContentPane().add(p, BorderLayout.NORTH);			
		
		//main panel contains text boxes to
		//enter informtion about webaddress etc	
				
		p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p2.add(UrlLabel);			
		pos = Box.createHorizontalStrut(strut - UrlLabel.getPreferredSize().width + width);	
		p2.add(pos);		
		p2.add(UrlText);
		// A new variable label is fetched for each row because a Swing component can sit in only
		// one parent container at a time.
		Component variableLabel = GuiUtils.getVariableLabel();
		p2.add(variableLabel);
				
		p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p3.add(parameterLabel);	
		pos = Box.createHorizontalStrut(strut - parameterLabel.getPreferredSize().width + width);	
		p3.add(pos);			
		p3.add(parameterText);
		variableLabel = GuiUtils.getVariableLabel();
		p3.add(variableLabel);
		
		p00 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p00.add(localDirLabel);
		pos = Box.createHorizontalStrut(strut - localDirLabel.getPreferredSize().width + width);	
		p00.add(pos);			
		p00.add(localDirText);
		variableLabel = GuiUtils.getVariableLabel();
		p00.add(variableLabel);
		p00.add(dirButton);		
						
		p01 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p01.add(localfileLabel);
		pos = Box.createHorizontalStrut(strut - localfileLabel.getPreferredSize().width + width);	
		p01.add(pos);			
		p01.add(localfileText);
		variableLabel = GuiUtils.getVariableLabel();
		p01.add(variableLabel);
		
		p02 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p02.add(appendLabel);	
		pos = Box.createHorizontalStrut(strut - appendLabel.getPreferredSize().width + width);	
		p02.add(pos);	
		p02.add(appendBox);
		variableLabel = GuiUtils.getVariableLabel();
		p02.add(variableLabel);
		
		p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(dateCheck);	
		p5.add(comparisonBox);
		p5.add(timeValueText);
		p5.add(periodTypeBox);
		
		p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		p9.add(timestampCheck);	
		
		p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p7.add(downloadOptionLabel);
		pos = Box.createHorizontalStrut(strut - downloadOptionLabel.getPreferredSize().width + width);	
		p7.add(pos);	
		p7.add(downloadBox);
		
		p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));			
		p8.add(imagesCheck);
						
		// Nine rows for the nine row panels added below; the order of the add calls is the
		// top-to-bottom order on screen.
		JPanel options = new JPanel(new GridLayout(9, 1, 0, 0));
		options.add(p2);	
		options.add(p3);	
		options.add(p00);
		options.add(p01);		
		options.add(p02);
		options.add(p7);
		options.add(p5);
		options.add(p9);
		options.add(p8);		
				
		//****proxy panel **************************
		width = Math.max(serverLabel.getPreferredSize().width, portLabel.getPreferredSize().width);
		width = Math.max(width,userLabel.getPreferredSize().width);
		width = Math.max(width,passwordLabel.getPreferredSize().width);
		
		p33 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p33.add(serverLabel);	
		pos = Box.createHorizontalStrut(strut - serverLabel.getPreferredSize().width + width);	
		p33.add(pos);	
		p33.add(serverText);
		
		p44 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p44.add(portLabel);
		pos = Box.createHorizontalStrut(strut - portLabel.getPreferredSize().width + width);	
		p44.add(pos);	
		p44.add(portText);
			
		p10 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p10.add(userLabel);
		pos = Box.createHorizontalStrut(strut - userLabel.getPreferredSize().width + width);	
		p10.add(pos);	
		p10.add(userText);
		
		p11 = new JPanel(new FlowLayout(FlowLayout.LEFT));					
		p11.add(passwordLabel);
		pos = Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + width);	
		p11.add(pos);			
		p11.add(passwordText);
		
		// GridLayout with nine rows but only six components, so the bottom three cells stay empty.
		JPanel proxy = new JPanel(new GridLayout(9, 1, 0, 0));
		proxy.add(proxyCheck);	
		proxy.add(p33);	
		proxy.add(p44);
		proxy.add(authenticateLabel);	
		proxy.add(p10);
		proxy.add(p11);		
		proxy.setBorder(BorderFactory.createEtchedBorder());	
			
		//tabs for options and proxy panels
		javax.swing.JTabbedPane tab = new JTabbedPane();
		tab.add(MessagesGui.getString("UrlMonitor.optionsTab"), options);
		tab.add(MessagesGui.getString("UrlMonitor.proxyTab"), proxy);		
		getContentPane().add(tab, BorderLayout.CENTER);			

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		proxyCheck.addActionListener(this);
		dirButton.addActionListener(this);
	
		// path must be set before loadData below, which reads it to decide whether to fill the
		// fields.
		this.path = path;
				
		// Order matters: global proxy values first, then loadData overrides them for an existing
		// task, then selectedProxy enables or disables the fields to match the final checkbox
		// state.
		loadProxySettings();
		loadData();
		selectedProxy();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}
	
	/**
	 * Fills the fields only when path is non-empty, reading each value by its Task.PARAMETERS
	 * index. Index 0 is not read, because the title comes from the Task.TASK_TITLE key. If any
	 * read throws, the catch logs it and every later field keeps its default.
	 */
	public void loadData() {
		try{			
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				
			
				// The title cannot be changed while editing an existing task; save still validates
				// it with checkValidTitle.
				titleText.setEnabled(false);
				UrlText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				localDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				localfileText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
				// The stored value is a message key, and it is converted to the localized text
				// that appendBox holds.
				appendBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
				
				// The checkbox follows the task's stored value, replacing whatever loadProxySettings
				// set.
				proxyCheck.setSelected(ReadData.getPar(path, Task.PARAMETERS[5]).equals("true"));				
				serverText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
				portText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
				userText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
				passwordText.setText(ReadData.getPar(path, Task.PARAMETERS[9]));	
				
				// Only the exact string "true" selects the box; any other stored value clears it.
				if (ReadData.getPar(path, Task.PARAMETERS[10]).equals("true")) imagesCheck.setSelected(true); 
				else imagesCheck.setSelected(false);
				
				parameterText.setText(ReadData.getPar(path, Task.PARAMETERS[11]));
											
				// Unlike the proxy flag, a stored "false" leaves the checkbox at its constructor
				// default rather than clearing it.
				if (ReadData.getPar(path, Task.PARAMETERS[12]).equals("true")) dateCheck.setSelected(true); 
				// Like appendBox, the stored key is turned into display text before selection; the
				// same applies to periodTypeBox and downloadBox below.
				comparisonBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[13])));
								
				timeValueText.setText(ReadData.getPar(path, Task.PARAMETERS[14]));
				periodTypeBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[15])));
				
				if (ReadData.getPar(path, Task.PARAMETERS[16]).equals("true")) timestampCheck.setSelected(true); 
				downloadBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[17])));				
			}			
		} catch (Exception e) {  Log.debug(e); }
	}
	
	public void finalize() throws Throwable {dispose();}
	
	/**
	 * Commands are compared with localized strings, so each branch matches only while the
	 * component's label comes from the same message key used here. Any exception from a handler is
	 * logged, and the dialog stays as it is.
	 */
	public void actionPerformed(ActionEvent ae) {		
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel(); 
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {		
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.WEB");
			} else if (cmd.equals(MessagesGui.getString("Web.useProxy"))){
				selectedProxy();
			} else if (cmd.equals("browse")) {
                browse();
            }			    
		} catch (Exception e) {  Log.debug(e); }
	}
	
	/**
	 * Only server and port follow the checkbox; the user and password fields stay editable either
	 * way. setOpaque is toggled along with the enabled state.
	 */
	void selectedProxy() {
		if (proxyCheck.isSelected()) {			
			serverText.setEnabled(true);
			serverText.setOpaque(true);
			portText.setEnabled(true);
			portText.setOpaque(true);			
		} else {			
			serverText.setEnabled(false);
			serverText.setOpaque(false);
			portText.setEnabled(false);
			portText.setOpaque(false);	
		}
	}	
	/**
	 * localDirText is handed to the selector so that it can place the chosen directory there; only
	 * directories are offered.
	 */
	void browse() {
		new FilePathSelector(localDirText, JFileChooser.DIRECTORIES_ONLY, 346794);
	}
			
	/**
	 * Loads the application-wide proxy settings from WebTask as defaults for a new task. The int
	 * port is shown as text.
	 */
	void loadProxySettings() {
		if (WebTask.isHttpProxyEnabled())
			proxyCheck.setSelected(true);
		else
			proxyCheck.setSelected(false);
		serverText.setText(WebTask.getHttpProxyHost());
		portText.setText(Integer.toString(WebTask.getHttpProxyPort()));
		userText.setText(WebTask.getHttpProxyUsername());
		passwordText.setText(WebTask.getHttpProxyPassword());
	}
	
	void cancel() {
		dispose();
	}
	
	/**
	 * When editing, it starts from the task's existing properties so that keys not written here
	 * are kept; a new task starts from an empty Properties.
	 */
	void save() {
		try{			
			Properties props = new Properties();
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			
			//title is not blank
			String titleSelected = new String(titleText.getText());
			// An empty title shows a message and returns before anything is written, leaving the
			// dialog open for correction.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			//title must be valid
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
			
			props.setProperty("Task.TASK_TITLE", titleSelected);
			// The comment is taken from the task tree for this path, not from any field in this
			// dialog.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WEB"));
			// The title is stored twice: under Task.TASK_TITLE and as parameter 0.
			props.setProperty(Task.PARAMETERS[0], titleSelected);
			props.setProperty(Task.PARAMETERS[1], new String(UrlText.getText()));
			props.setProperty(Task.PARAMETERS[2], new String(localDirText.getText()));
			props.setProperty(Task.PARAMETERS[3], new String(localfileText.getText()));
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(appendBox.getSelectedItem().toString()));
			// Booleans are written as "true" or "false", which is the form loadData checks with
			// equals("true").
			props.setProperty(Task.PARAMETERS[5], new Boolean(proxyCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[6], serverText.getText());
			props.setProperty(Task.PARAMETERS[7], portText.getText());
			props.setProperty(Task.PARAMETERS[8], userText.getText());	
			
			//encrypt password if encryption set in settings
			String password = new String(passwordText.getPassword());
			if (SettingsWindow.encryptPasswords().equals("true"))
				password = PasswordEncDec.encryptPassword(password);
			
			props.setProperty(Task.PARAMETERS[9], password);
			props.setProperty(Task.PARAMETERS[10], new Boolean(imagesCheck.isSelected()).toString());			
			props.setProperty(Task.PARAMETERS[11], parameterText.getText());
			props.setProperty(Task.PARAMETERS[12], new Boolean(dateCheck.isSelected()).toString());			
			props.setProperty(Task.PARAMETERS[13], Messages.getKey(comparisonBox.getSelectedItem().toString()));
			
			//sets value to 1 if no value given
			if (timeValueText.getText().equals("")) timeValueText.setText("1");			
			props.setProperty(Task.PARAMETERS[14], timeValueText.getText());
			props.setProperty(Task.PARAMETERS[15], Messages.getKey(periodTypeBox.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[16], new Boolean(timestampCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[17], Messages.getKey(downloadBox.getSelectedItem().toString()));					
			// The finished property set and the original path go to the task table, which stores
			// the task.
			TaskPane.updateTaskTable(props, path);	

			// When the parent window is a TaskSequence, the saved task is also appended to its
			// script by title.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// Saving also changes the global proxy settings in WebTask. Unchecking only turns the
			// proxy off and leaves the previous host, port and credentials unchanged. A
			// non-numeric port makes parseInt throw after the task has already been written; the
			// catch then logs it, and the dialog is not closed.
			if (proxyCheck.isSelected()) {
				WebTask.setHttpProxyEnabled(true);
				WebTask.setHttpProxyHost(serverText.getText());
				WebTask.setHttpProxyPort(Integer.parseInt(portText.getText()));
				WebTask.setHttpProxyUsername(userText.getText());
				WebTask.setHttpProxyPassword(password);
			} else {
				WebTask.setHttpProxyEnabled(false);
			}

			// Reached only when every step above succeeded, so any exception or early return
			// leaves the dialog open.
			dispose();

		} catch (Exception e) {Log.debug(e);}
	}
}
