/*
 * Dialog that creates or edits a restart task, whose only setting is its title. The constructor
 * builds a title field defaulting to restart and a read-only text area with three info messages.
 * It loads the stored title when a task path is given, then packs, centers and shows the dialog.
 * actionPerformed dispatches on button text to cancel, save or help. save checks the title, writes
 * comment, type and title through TaskPane and, if the parent is a task sequence, adds the step to
 * it.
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
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Maintanance extends JDialog  implements ActionListener 
{
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	
	JLabel  titleLabel;
	
	JTextField  titleText;
	JTextArea messageText;
	JFrame parentFrame;
	/**
	 * An empty string means a new task; loadData and save test its length, so it must not be null.
	 */
	String path;
	
	/**
	 * Constructor method to display the dialog to set up a restart task.
	 * @param f		Object of the parent frame.
	 * @param path	Path of the task to edit, or empty for a new task.
	 */
	public Maintanance(JFrame f, String path)
	{
		// Non-modal, so the constructor returns once the dialog is shown.
		super(f,Messages.getString("TaskTypes.RESTART"),false);
		this.parentFrame = f;
		this.setBounds(new Rectangle(0, 0,350,250));
		this.getContentPane().setLayout(new BorderLayout(10,10));

		helpButton   = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton  = new JButton(MessagesGui.getString("All.save"));
		
		titleLabel    = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
		titleText     = new JTextField(20);
		titleText.setText("restart");
		messageText = new JTextArea(5,30);
		messageText.setEditable(false);
		// Paths.line twice before the third message leaves a blank line above it.
		String info = MessagesGui.getString("Maintanance.info1")+
					Paths.line+
					MessagesGui.getString("Maintanance.info2")+
					Paths.line+
					Paths.line+
					MessagesGui.getString("Maintanance.info3");
		messageText.setText(info);
		
		JPanel p1 = new JPanel(new FlowLayout());
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());


		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(titleLabel);
		p2.add(titleText);
		
		// Two rows: the button bar above the title row, both in the north area.
		JPanel p3 = new JPanel(new GridLayout(2, 1,10,10));
		
		p3.add(p1);
		p3.add(p2);
		this.getContentPane().add(p3,BorderLayout.NORTH);

		
		JPanel p4 = new JPanel(new GridLayout(1, 1,10,10));
		p4.add(messageText);
		this.getContentPane().add(p4, BorderLayout.CENTER);
		
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		this.path = path;
		// Runs before pack so the stored title is in place when the dialog is sized and shown.
		loadData();
		this.pack();
		GuiUtils.centerMe(this);  // Must be AFTER we pack. 
		this.setVisible(true);

		new HelpFile(this);
		
		
	}
	
	
	
	
	public void loadData()
	{
		// Editing keeps the stored title and disables the field so it cannot be renamed.
		if(path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);

		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		// Action commands are the button texts, so they are compared with the same localized
		// strings.
		String cmd = ae.getActionCommand();
		if(cmd.equals(MessagesGui.getString("All.cancel")))
		{
			cancel();
		}
		else if(cmd.equals(MessagesGui.getString("All.save")))
		{	
			save();
		}
		else if(cmd.equals(MessagesGui.getString("All.help")))
		{	
			new HelpFile("TaskTypes.RESTART");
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
		
			String titleSelected = titleText.getText();
			// Checked before any file is read, so an empty title stops save without loading
			// properties.
			if(titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				
				return;
			}

			Properties props = new Properties();
			// For an existing task the file is reloaded so keys not set below survive.
			if(path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}
			
		if(!TaskTree.checkValidTitle(titleSelected, path, true))return;
		
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE",new String("TaskTypes.RESTART"));
			props.setProperty("Task.TASK_TITLE",titleText.getText());
			// The title is also the first and only parameter of a restart task.
			props.setProperty(Task.PARAMETERS[0],titleText.getText());
			TaskPane.updateTaskTable(props,path);
			if(parentFrame instanceof TaskSequence)
			{
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText()); // Inserted title must match title within select code module list
			}
			// Disposed only on success; on a failed check or exception the dialog stays open.
			dispose();
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
		
	}

}
