/*
 * Edits one URL-monitor task in a non-modal Swing dialog. The constructor builds an options tab
 * and a proxy tab, fills them first from the global WebTask proxy settings and then from the
 * task's stored parameters when path is non-empty, and sets the proxy fields' enabled state last.
 * Button and checkbox events go through actionPerformed, which matches each action command against
 * the localized labels. On save the fields are checked, stored as Properties keyed by
 * Task.PARAMETERS[1] to [12] and handed to the task table, optionally added as a step to a parent
 * task sequence, and copied into the global proxy settings.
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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
 * This module provides the functionality to monitor and download changes for a url site.
 */
public class UrlMonitor extends JDialog  implements ActionListener
{
	/**
	 * Default serial id
	 */
	private static final long serialVersionUID = 1L;
	
	
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton; 
	JButton dirButton;	
	JLabel titleLabel;
	JLabel UrlMonitorLabel;
	JLabel monitorDepthLabel;
	JLabel localDirLabel;
	JLabel fileFilterLabel;
	JLabel subdirectoryLabel;
	JLabel downloadOptionLabel;
	JLabel	serverLabel;
	JLabel	portLabel;
	JLabel	authenticateLabel;
	JLabel	userLabel;
	JLabel	passwordLabel;
	
	JTextField titleText;
	JTextField UrlText;
	JTextField localDirText;
	JTextField fileFilterText;
	JTextField serverText;
	JTextField portText;
	JTextField userText;
	JPasswordField passwordText;
	
	JComboBox subdirectoryBox;
	JComboBox downloadBox;
	JComboBox spiderBox;
	JCheckBox proxyCheck;
	JCheckBox timestampCheck;
	
	/**
	 * Path of the task's properties file; an empty string means a new task, which loadParms skips
	 * and save treats as having no earlier properties.
	 */
	String path;
	
	/**
	 * Texts shown for the subdirectory modes; loadParms turns a stored key into one of these with
	 * Messages.getString and save turns the selection back into a key with Messages.getKey, so
	 * these entries must stay in step with those keys.
	 */
	Object[] subdirectoryItems = {
		   Messages.getString("AppendFilenameCode.APPEND_NONE"),
		   Messages.getString("AppendFilenameCode.APPEND_DATE"), 
		   Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")
		} ;
	
	/**
	 * Monitor depth choices; the selected string is stored as is and reselected by equal string,
	 * so a stored value outside 1 to 9 leaves the first entry selected.
	 */
	public static Object[] spiderItems = { "1","2","3","4","5","6","7", "8", "9"} ;
	
	/**
	 * Download modes for downloadBox, mapped to and from message keys the same way as
	 * subdirectoryItems.
	 */
	public static Object[] downloadItems = {
		   Messages.getString("WebTask.DOWNLOAD_ALWAYS"),
		   Messages.getString("WebTask.DOWNLOAD_LOCAL_TIMESTAMP"), 
		   Messages.getString("WebTask.DOWNLOAD_REMOTE_TIMESTAMP")
		} ;
	
	/**
	 * The parent frame
	 */
	JFrame parentFrame;
	
	/**
	 * Contructor may be passed to a Parent Frame object and pathname. If pathname exists
	 * then the parameters must be loaded. Otherwise it assumes a new task to be added.
	 * 
	 * @param f The parent frame of the window; a task sequence gets the new step added
	 * @param path String object with pathname to loade parameters or "" if nothing to load
	 */
	public UrlMonitor(JFrame f, String path)
	{
		// The false argument makes the dialog non-modal, so setVisible below returns at once
		// instead of waiting for the user.
		super(f, Messages.getString("TaskTypes.URL_MONITOR"), false);
		
		parentFrame = f;
		
		setBounds(new Rectangle(0,0,350,250));
		
		getContentPane().setLayout(new BorderLayout(10,5));
		
		// No setActionCommand is called on these three buttons, so their label text is the action
		// command; actionPerformed compares against the same MessagesGui strings, and changing a
		// label key here must be matched there.
		helpButton = new JButton(MessagesGui.getString("All.help"));
		
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));      
		applyButton = new JButton(MessagesGui.getString("All.save"));
        
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),JLabel.RIGHT);
		UrlMonitorLabel = new JLabel(MessagesGui.getString("UrlMonitor.urlMonitorLabel"),JLabel.RIGHT);
		monitorDepthLabel = new JLabel(MessagesGui.getString("UrlMonitor.monitorDepthLabel"),JLabel.RIGHT);
		
		spiderBox = new JComboBox(spiderItems);
				
		localDirLabel = new JLabel(MessagesGui.getString("UrlMonitor.urlMonitorDirLabel"),JLabel.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("UrlMonitor.urlMonFileFilterLabel"),JLabel.RIGHT);
		downloadOptionLabel= new JLabel(MessagesGui.getString("UrlMonitor.downloadOptionLab"),JLabel.RIGHT);
		dirButton = new JButton(Images.DIR24);
		
		// This button shows only an icon, so it gets an explicit command that actionPerformed
		// matches as browse.
		dirButton.setActionCommand("browse");		
		dirButton.setBorderPainted(false);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"),JLabel.RIGHT);
        serverLabel = new JLabel(MessagesGui.getString("Web.proxyServerLabel"),JLabel.RIGHT);
    	portLabel = new JLabel(MessagesGui.getString("All.portLabel"),JLabel.RIGHT);
    	userLabel = new JLabel(MessagesGui.getString("All.userLabel"),JLabel.RIGHT);
    	passwordLabel = new JLabel(MessagesGui.getString("All.passwordLabel"),JLabel.RIGHT);
    	authenticateLabel = new JLabel(MessagesGui.getString("Web.authenticateLabel"),JLabel.LEFT);
    	
    	
    	titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		UrlText = new JTextField(30);  
		UrlText.addMouseListener(new CopyPasteClipboard(UrlText));
		localDirText = new JTextField(30);
		localDirText.addMouseListener(new CopyPasteClipboard(localDirText));
		fileFilterText = new JTextField(30);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		
		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip")) ;
		
		proxyCheck = new JCheckBox(MessagesGui.getString("Web.useProxy"));		
		timestampCheck = new JCheckBox(
						MessagesGui.getString("Web.maintainTimestamp"));		
		downloadBox = new JComboBox(downloadItems);
		serverText = new JTextField(25);
		serverText.addMouseListener(new CopyPasteClipboard(serverText));		    	
    	portText = new JTextField(5);
    	userText = new JTextField(15);
    	userText.addMouseListener(new CopyPasteClipboard(userText));		    	
    	passwordText = new JPasswordField(15);
		
    	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER) );
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		
		int strut = 5;
		// Widest label, used to line up the text fields: each row adds a strut of strut minus its
		// own label width plus this value, so label and strut together span biggestLabelSize + 5.
		// With a widest label of 120 and a title label of 40, the strut is 85 and both rows reach
		// 125.
		int biggestLabelSize = Math.max(localDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,UrlMonitorLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, serverLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, userLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, downloadOptionLabel.getPreferredSize().width);
        
		JPanel p2 = new JPanel( new FlowLayout(FlowLayout.LEFT) );
		p2.add(titleLabel);
		p2.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize ));        
		p2.add(titleText);
		
		JPanel p3 = new JPanel(new GridLayout(2,1,10,5));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);
		 
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p4.add(UrlMonitorLabel);
		p4.add(Box.createHorizontalStrut(strut-UrlMonitorLabel.getPreferredSize().width+biggestLabelSize));
		p4.add(UrlText);
		p4.add(GuiUtils.getVariableLabel());
		
		JPanel p4a = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p4a.add(fileFilterLabel);
		p4a.add(Box.createHorizontalStrut(strut-fileFilterLabel.getPreferredSize().width+biggestLabelSize));
		p4a.add(fileFilterText);
		p4a.add(GuiUtils.getVariableLabel());
		
		JPanel p4b = new JPanel(new FlowLayout(FlowLayout.LEFT));			
		p4b.add(monitorDepthLabel);	
		p4b.add(spiderBox);
		
		JPanel p5 = new JPanel( new FlowLayout(FlowLayout.LEFT) );
		p5.add(localDirLabel);
		p5.add(Box.createHorizontalStrut(strut-localDirLabel.getPreferredSize().width+biggestLabelSize ));        
		p5.add(localDirText);
		p5.add(dirButton);
		
		JPanel p6 = new JPanel( new FlowLayout(FlowLayout.LEFT) );		
		p6.add(subdirectoryLabel);
		p6.add(subdirectoryBox);		
		
		JPanel p6c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6c.add(timestampCheck);
		
		JPanel p6d = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p6d.add(downloadOptionLabel);
		p6d.add(Box.createHorizontalStrut(strut-downloadOptionLabel.getPreferredSize().width+biggestLabelSize ));
		p6d.add(downloadBox);
		
		// Rows run URL, local directory, file filter, download option, depth, subdirectory,
		// timestamp; the depth and subdirectory rows have no strut, so their controls do not line
		// up with the others.
		JPanel p7 = new JPanel(new GridLayout(7,1,0,0));
		p7.add(p4);
		p7.add(p5);
		p7.add(p4a);
		p7.add(p6d);
		p7.add(p4b);
		p7.add(p6);
		p7.add(p6c);
				
		// Recomputed over the four proxy-tab labels only, so the proxy fields align among
		// themselves apart from the options tab.
		biggestLabelSize = Math.max(serverLabel.getPreferredSize().width, portLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, userLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, passwordLabel.getPreferredSize().width);
		
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p8.add(serverLabel);
		p8.add(Box.createHorizontalStrut(strut-serverLabel.getPreferredSize().width+biggestLabelSize ));
		p8.add(serverText);
		
		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p8a.add(portLabel);		
		p8a.add(Box.createHorizontalStrut(strut-portLabel.getPreferredSize().width+biggestLabelSize ));
		p8a.add(portText);
		
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p9.add(userLabel);
		p9.add(Box.createHorizontalStrut(strut-userLabel.getPreferredSize().width+biggestLabelSize ));
		p9.add(userText);
		
		JPanel p9a = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p9a.add(passwordLabel);		
		p9a.add(Box.createHorizontalStrut(strut-passwordLabel.getPreferredSize().width+biggestLabelSize ));
		p9a.add(passwordText);		
		
		JPanel p10 = new JPanel(new GridLayout(7,1,0,0));		
		p10.add(proxyCheck);
		p10.add(p8);
		p10.add(p8a);
		p10.add(authenticateLabel);
		p10.add(p9);
		p10.add(p9a);		
		p10.setBorder(BorderFactory.createEtchedBorder());		
		
		JTabbedPane tab = new JTabbedPane();
		tab.add(MessagesGui.getString("UrlMonitor.optionsTab"),p7);
		tab.add(MessagesGui.getString("UrlMonitor.proxyTab"),p10);
		
		getContentPane().add(tab,BorderLayout.CENTER);
		
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);	
		proxyCheck.addActionListener(this);
		dirButton.addActionListener(this);
		
		// Must be set before loadParms, which reads it.
		this.path = path;
		
		// Order matters: global proxy settings are the defaults, loadParms then overwrites them
		// with an existing task's values, and selectedProxy runs last so server and port follow
		// the final checkbox state.
		loadProxySettings();
		loadParms();
		selectedProxy();
		
		// pack sizes the dialog to its contents, replacing the bounds set above, before it is
		// centred and shown.
		pack();
		GuiUtils.centerMe(this);
    	setVisible(true);
    	
    	new HelpFile(this);
	}

	/**
	 * This method loads the fields for the exisiting task.
	 * 
	 */
	void loadParms()
	{
		try
		{
			// For a new task the fields keep the values from the constructor and
			// loadProxySettings.
			if ( path.length() > 0)
			{
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));

				UrlText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));

				spiderBox.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[2]));  
				localDirText.setText(ReadData.getPar(path,Task.PARAMETERS[3]));

				// The stored value is a message key; translating it gives the localized text that
				// matches an entry in subdirectoryItems.
				subdirectoryBox.setSelectedItem(
						Messages.getString(ReadData.getPar(path,Task.PARAMETERS[4])));

				// The checkbox follows the task's stored value and replaces the value from
				// loadProxySettings(). Only the exact string "true" selects it.
				proxyCheck.setSelected(ReadData.getPar(path,Task.PARAMETERS[5]).equals("true"));

				serverText.setText(ReadData.getPar(path,Task.PARAMETERS[6]));
				portText.setText(ReadData.getPar(path,Task.PARAMETERS[7]));
				userText.setText(ReadData.getPar(path,Task.PARAMETERS[8]));	
				passwordText.setText(ReadData.getPar(path,Task.PARAMETERS[9]));

				fileFilterText.setText(ReadData.getPar(path,Task.PARAMETERS[10]));

				downloadBox.setSelectedItem(
						Messages.getString(ReadData.getPar(path,Task.PARAMETERS[11])));

				// Only selects the checkbox; it starts unselected, so any other stored value
				// leaves it clear.
				if (ReadData.getPar(path,Task.PARAMETERS[12]).equals("true"))
					timestampCheck.setSelected(true);
			}
		}
		catch (Exception e)
		{
			// An exception stops loading at that field; later fields keep their earlier values and
			// the error is only logged.
			Log.debug(e);                               
		}
	}
	
	/**
	 * Releases the dialog's window resources when the object is finalized.
	 */
	public void finalize() throws Throwable
	{
		dispose();
	}

	/**
	 * This method processes the action event for buttons and menus.
	 * 
	 * @param ae object of the action event
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// For the three main buttons and the proxy checkbox this is their label text; the
			// icon-only directory button sends the fixed browse command.
			String cmd = ae.getActionCommand();

			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();

			else if ( cmd.equals(MessagesGui.getString("All.save"))) 
				save();

			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.URL_MONITOR") ;

			else if (cmd.equals(MessagesGui.getString("Web.useProxy")))
				selectedProxy();

			else if (cmd.equals("browse")) 
				browse();

		}
		catch (Exception e)
		{
			Log.debug(e);                              
		}    
	}

	/**
	 * Enable the proxy server and port fields if the proxy is selected, disable them otherwise.
	 */
	void selectedProxy()
	{
		// Only server and port follow the checkbox; user and password stay editable either way.
		// Opacity changes with the enabled state, so disabled fields show the panel background.
		if( proxyCheck.isSelected() == true)
		{
			serverText.setEnabled(true);
			serverText.setOpaque(true);
			portText.setEnabled(true);
			portText.setOpaque(true);
		}
		else 
		{
			serverText.setEnabled(false);              
			serverText.setOpaque(false);
			portText.setEnabled(false);
			portText.setOpaque(false);
		}
	}

	/**
	 * This method allows you to browse for files or directories. It restricts it so you must
	 * choose directories for the local downloads.
	 * 
	 */
	void browse()
	{
		JFileChooser chooser = new JFileChooser();

		// Only directories can be picked, since save rejects a local path that is not an existing
		// directory.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int returnVal = chooser.showOpenDialog(this);
		
		// Cancelling the chooser leaves the current text unchanged.
		if ( returnVal == JFileChooser.APPROVE_OPTION) 
		{
			String dir = chooser.getSelectedFile().getPath();

			localDirText.setText(dir);
		}
	}

	/**
	 * This method loads the default proxy settings.
	 * 
	 */
	void loadProxySettings()
	{
		try
		{
			// These global WebTask settings are the defaults for a new task; for an existing task
			// loadParms overwrites them.
			if ( WebTask.isHttpProxyEnabled() )
				proxyCheck.setSelected(true);
			else
				proxyCheck.setSelected(false);

			serverText.setText(WebTask.getHttpProxyHost());
			portText.setText(Integer.toString(WebTask.getHttpProxyPort()));
			userText.setText(WebTask.getHttpProxyUsername());
			passwordText.setText(WebTask.getHttpProxyPassword());

		}
		catch (Exception e)
		{
			// A failure here leaves the later proxy fields at their initial empty text and is only
			// logged.
			Log.debug(e);                               
		}
	}

	/**
	 * This method cancels the window without saves.
	 * 
	 */
	void cancel()
	{
		// Discards edits; nothing is written to the task table or the global proxy settings.
		dispose();
	} 

	/**
	 * This method takes the entered fields and saves it to the properties file and 
	 * loads the table with the task.
	 * 
	 */
	void save()
	{
		try
		{ 
			// For an existing task the stored properties are loaded first, so any key not set
			// below is kept; a new task starts from an empty set.
			Properties props = new Properties();
			if ( path.length() > 0) 
				props = UtilityMethods.loadProperties(path); 
			
			String titleSelected = titleText.getText();

			// Each check that returns keeps the dialog open for correction, and nothing has been
			// written yet.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, 
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			if( TaskTree.checkValidTitle(titleSelected, path,true) == false) 
				return;

			props.setProperty("Task.TASK_TITLE", titleSelected);

					// The local directory must already exist as a directory.
					File f = new File(localDirText.getText());
			if (f.isDirectory() == false)
			{
				JOptionPane.showMessageDialog(null, 
						MessagesGui.getString("Ftp.notValidLocalDir"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return; 
			}

			// The comment comes from the task tree for this path, not from a field of this dialog.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.URL_MONITOR"));

			props.setProperty(Task.PARAMETERS[1],  
					new String(UrlText.getText()));

			props.setProperty(Task.PARAMETERS[2], 
					new String(spiderBox.getSelectedItem().toString()));
				
					props.setProperty(Task.PARAMETERS[3],
					new String(localDirText.getText()));

			// Combo texts are localized, so they are turned back into message keys; loadParms
			// reverses this with Messages.getString.
			props.setProperty(Task.PARAMETERS[4], 
					Messages.getKey(subdirectoryBox.getSelectedItem().toString()));

			// Booleans are stored as the strings true or false, which loadParms compares with
			// equals("true").
			props.setProperty(Task.PARAMETERS[5], 
					new Boolean(proxyCheck.isSelected()).toString());

			props.setProperty(Task.PARAMETERS[6], 
					serverText.getText());

			props.setProperty(Task.PARAMETERS[7], 
					portText.getText());

			props.setProperty(Task.PARAMETERS[8], 
					userText.getText());			

			// Encrypt the password if the settings ask for it.
			String password = new String(passwordText.getPassword());

			// Only the exact string true turns encryption on; otherwise the password is stored as
			// typed.
			if (SettingsWindow.encryptPasswords().equals("true"))
				password = PasswordEncDec.encryptPassword(password);

			props.setProperty(Task.PARAMETERS[9], password);

			props.setProperty(Task.PARAMETERS[10],   
					fileFilterText.getText());

			props.setProperty(Task.PARAMETERS[11], 
					Messages.getKey(downloadBox.getSelectedItem().toString()));

			props.setProperty(Task.PARAMETERS[12],  
					new Boolean(timestampCheck.isSelected()).toString());

			TaskPane.updateTaskTable(props, path);
           
			// When opened from a task sequence, the saved task is also added there as a new step
			// under its title.
			if (parentFrame instanceof TaskSequence) 
			{
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			
			// The proxy tab also updates the global WebTask settings, which loadProxySettings
			// offers as defaults next time. Integer.parseInt throws on a non-numeric port; the
			// catch below logs it and the dialog stays open, although the task table was already
			// updated above.
			if (proxyCheck.isSelected()) 
			{
				WebTask.setHttpProxyEnabled(true);	
	            WebTask.setHttpProxyHost(serverText.getText());
				WebTask.setHttpProxyPort(Integer.parseInt(portText.getText()));
				WebTask.setHttpProxyUsername(userText.getText());
	            WebTask.setHttpProxyPassword(password);
			}
			else
			{
				// Unchecking only turns the global proxy off; the stored host, port and
				// credentials stay as they were.
				WebTask.setHttpProxyEnabled(false);	
			}

			// Reached only when every step above succeeded; any exception skips it.
			dispose();
		} 
		catch (Exception e)
		{
			Log.debug(e);                               
		}
	}
}
