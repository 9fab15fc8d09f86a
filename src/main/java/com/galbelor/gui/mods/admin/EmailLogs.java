/*
 * Dialog that creates or edits an email-logs task: it gathers a title, recipients, a
 * comma-separated log list and an email server profile, and stores them as task properties. The
 * constructor builds the form, fills the profile combo from the profiles file and, when a task
 * path is given, loads the stored values before showing the dialog. Button clicks reach
 * actionPerformed, which dispatches on the action command to save, cancel, help or the log picker.
 * save checks the title and profile, writes the properties through TaskPane and, when the parent
 * is a task sequence, adds the step to it.
 */
package com.galbelor.gui.mods.admin;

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
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.SelectTasks;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EmailLogs extends JDialog  implements ActionListener 
{

	private static final long serialVersionUID = 1L;
	
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton logListButton;
	
	JLabel  infoLabel;
	JLabel  titleLabel;
	JLabel  logListLabel;
	JLabel  recipientLabel;
	JLabel  emailServerProfileLabel;
	
	JTextField  titleText;
	JTextField  recipientText;
	JTextField  logListText;

	/**
	 * Holds the values of profile keys whose names start with profile_; the selected item is saved
	 * as PARAMETERS[3].
	 */
	JComboBox emailServerProfileBox;

	/**
	 * An empty string means a new task; loadData and save branch on its length, so it must not be
	 * null.
	 */
	String path;
	JFrame parentFrame;
	
	/**
	 * Constructor method to display the dialog to select the Email Logs sent to
	 * a recipient.
	 * @param f		Object of the parent frame.
	 * @param path	Path of the task to edit, or empty for a new task.
	 */
	public EmailLogs(JFrame f, String path)
	{
		// Non-modal, so setVisible in this constructor returns while the dialog stays open.
		super(f,Messages.getString("TaskTypes.EMAIL_LOGS"),false);
		this.parentFrame = f;
	
		this.setBounds(new Rectangle(0, 0,300,200));
		this.getContentPane().setLayout(new BorderLayout(10,10));

		// Setup Buttons.
		cancelButton  = new JButton(MessagesGui.getString("All.cancel"));
		applyButton   = new JButton(MessagesGui.getString("All.save"));
		helpButton    = new JButton(MessagesGui.getString("All.help"));
		logListButton = new JButton(Images.MESSAGE24);
		// An icon-only button would otherwise have an empty action command; this fixed command is
		// what actionPerformed matches.
		logListButton.setActionCommand("notifyLogList");
		logListButton.setBorderPainted(false);

		
		// Setup labels.
		infoLabel           = new JLabel(MessagesGui.getString("EmailLogs.infoLabel"),SwingConstants.RIGHT);
		titleLabel          = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
		recipientLabel      = new JLabel(MessagesGui.getString("Email.recipientsLabel"),SwingConstants.RIGHT);
		logListLabel        = new JLabel(MessagesGui.getString("EmailLogs.LogList"),SwingConstants.RIGHT);
		emailServerProfileLabel = new JLabel(MessagesGui.getString("Email.emailProfileLabel"),SwingConstants.LEFT);

		// Setup text fields
		titleText           = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		logListText			= new JTextField(30);
		logListText.addMouseListener(new CopyPasteClipboard(logListText));
		emailServerProfileBox = new JComboBox();

		recipientText       = new JTextField(25);
		recipientText.addMouseListener(new CopyPasteClipboard(recipientText));


		// Setup buttons and place on panel (north).
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		this.getContentPane().add(p1, BorderLayout.NORTH);

		
		int strut = 5;
		int biggestLabelSize = Math.max(recipientLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, logListLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, emailServerProfileLabel.getPreferredSize().width);
		

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(infoLabel);
		
		JPanel p2a  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2a.add(titleLabel);
		// Strut width is 5 minus this label's width plus the widest label's width, so each label
		// and its strut span the same width. For example, a widest label of 120 px and this label
		// at 80 px give a 45 px strut, and every field starts 125 px in.
		p2a.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width + biggestLabelSize));
		p2a.add(titleText);
		
		JPanel p3  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(recipientLabel);
		p3.add(Box.createHorizontalStrut(strut-recipientLabel.getPreferredSize().width + biggestLabelSize));
		p3.add(recipientText);

		// Five equal-height rows, filled in the order added below: info, title, profile,
		// recipients, log list.
		JPanel p4  = new JPanel(new GridLayout(5, 1,5,5));
		
		JPanel p1b  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1b.add(logListLabel);
		p1b.add(Box.createHorizontalStrut(strut-logListLabel.getPreferredSize().width + biggestLabelSize));
		p1b.add(logListText);
		p1b.add(logListButton);

		JPanel p9b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9b.add(emailServerProfileLabel);
		p9b.add(Box.createHorizontalStrut(strut-emailServerProfileLabel.getPreferredSize().width + biggestLabelSize));
		p9b.add(emailServerProfileBox);

		p4.add(p2);
		p4.add(p2a);
		p4.add(p9b);
		p4.add(p3);
		p4.add(p1b);
		
		this.getContentPane().add(p4, BorderLayout.CENTER);

		// Add listeners.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		logListButton.addActionListener(this);
		
		this.path = path;

		// Default title for a new task; loadData replaces it when a path is given.
		titleText.setText("Email_Logs");		
		
		// pack resizes the dialog to its panels, replacing the 300x200 bounds set above.
		this.pack();
		GuiUtils.centerMe(this);   // Now center the form.
		
		// Load Profile list.
		this.loadProfileList();

		// Load data.
		this.loadData(); 
		// Make visible.
		this.setVisible(true); 
		
		new HelpFile(this);
	}
	
	private void loadProfileList()
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			// When the file did not exist it is created empty and the combo stays empty. Save then
			// reports the missing profile selection.
			if(new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH).createNewFile())
				// True is returned if it did not already exist and has been created, so leave the method.
				return;
			
			// Reached only when the file already existed. Properties enumerates keys in hash
			// order, so the combo order need not match the file.
			props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);
			Enumeration<?> enumer = props.propertyNames();
			while(enumer.hasMoreElements())
			{
				String key = (String) enumer.nextElement();
				
				if(key.startsWith("profile_"))
				{
					emailServerProfileBox.addItem(props.getProperty(key));
				}
			}
		}
		catch(Exception e)
		{
			// On failure the combo keeps whatever was added; if it is empty, save stops on the
			// missing selection.
			Log.debug(e);
		}
	}
	
	/**
	 * Method to execute an action based on the button pressed.
	 * @param ae	The action event of the pressed button.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Buttons created with text use that text as their action command, so save, cancel and
		// help are matched against the same localized strings.
		String cmd = ae.getActionCommand();
		if(cmd.equals(MessagesGui.getString("All.save")))
		{
			save();
		}
		else if(cmd.equals(MessagesGui.getString("All.cancel")))
		{	
			cancel();
		}
		else if(cmd.equals(MessagesGui.getString("All.help")))
		{	
			new HelpFile("TaskTypes.EMAIL_LOGS");
		}
		else if(cmd.equals("notifyLogList"))
		{
			logListButton();
		}
	}

	void cancel()
	{
		dispose();
	}
	
	void selectedExit()
	{
		dispose();
	}

	private void logListButton()
	{

		try
		{
			String logs = logListText.getText();
			// StringTokenizer skips empty tokens, so "a,,b," gives [a, b], while spaces stay
			// inside tokens.
			StringTokenizer st = new StringTokenizer(logs, ",");
			ArrayList<String> logList = new ArrayList<String>();
			while(st.hasMoreTokens())
			{
					logList.add(st.nextToken());	
			}
			
			SelectTasks si = new SelectTasks(this,"logs", logList, false);
			
			// The field is replaced only when saveData is set; otherwise the typed list is left as
			// it was.
			if(si.saveData)
			{
				logListText.setText(si.itemsString);
			}
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		
	
	}
	
	void loadData()
	{
		// For a new task the defaults stay and the title remains editable; an existing task's
		// title is shown disabled so it cannot be changed here.
		if(path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			recipientText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
			logListText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			
			// Works only because loadProfileList runs first: a non-editable JComboBox ignores
			// setSelectedItem for an item not in its list.
			emailServerProfileBox.setSelectedItem(ReadData.getPar(path,Task.PARAMETERS[3]));
		}

	}

	void save()
	{
		try
		{
			// A new task starts from empty properties; an existing one reloads its file so keys
			// not set below are kept.
			Properties props = new Properties();
			if(path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}
			
			String titleSelected = titleText.getText();
			if(titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				
				return;
			}
			
			if(!TaskTree.checkValidTitle(titleSelected, path, true))return;
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.EMAIL_LOGS"));
			props.setProperty("Task.TASK_TITLE",titleText.getText());
			// The title is stored twice, as Task.TASK_TITLE and as the first parameter.
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			props.setProperty(Task.PARAMETERS[1],recipientText.getText());
			props.setProperty(Task.PARAMETERS[2],logListText.getText());
			// This check comes after the other properties are set but before updateTaskTable, so
			// an empty combo aborts with nothing written; the message reuses the profile label
			// text.
			if(emailServerProfileBox.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("Email.emailProfileLabel"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			props.setProperty(Task.PARAMETERS[3],emailServerProfileBox.getSelectedItem().toString());


			TaskPane.updateTaskTable(props,path);
			// Only a TaskSequence parent gets the new step; the title passed must equal the stored
			// title.
			if(parentFrame instanceof TaskSequence)
			{
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText()); // Inserted title must match title within select code module list.
			}
			// Reached only on success; a failed check or an exception leaves the dialog open with
			// its entries.
			selectedExit();
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		
	}

}
