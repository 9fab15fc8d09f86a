/*
 * Non-modal Swing dialog that creates or edits one FTP monitor task: remote directory, filename
 * filter, FTP profile, trigger conditions (directory change, file exists, file size, file age,
 * file count), sort order and a follow-on task. The constructor builds the form, fills the profile
 * combo from the FTP profiles file, then calls loadData, which fills the widgets from an existing
 * task file when path is non-empty. save reads the widgets back into a Properties object under
 * Task.PARAMETERS indexes 0 to 18, storing combo choices as message keys through Messages.getKey
 * so that loadData can turn them back into display text with Messages.getString. The finished
 * properties go to TaskPane.updateTaskTable and, when the dialog was opened from a TaskSequence,
 * the task title is added there as a new step. Exceptions during construction, loading, event
 * handling and saving are caught and only passed to Log.debug.
 */
package com.galbelor.gui.mods.ftp.commons;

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
import com.galbelor.gui.utils.FloatDocument;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog is its own ActionListener for the save, cancel and help buttons, so actionPerformed
 * tells them apart by their action command.
 */
public class FtpMonitor extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    JButton        cancelButton;
    JButton        applyButton;
    JButton        helpButton;
    JLabel         titleLabel;
    JLabel         dirLabel;
    JLabel         fileFilterLabel;
    JLabel         taskLabel;
    JLabel         profileLabel;
    JLabel         sortLabel;
    JTextField     titleText;
    JTextField     dirText;
    JTextField     fileFilterText;
    JTextField     fileLengthText;
    JTextField     fileDateText;
    JTextField     fileTotalsText;
    JCheckBox      dirChangeCheck;
    JCheckBox      fileExistsCheck;
    JCheckBox      fileLengthCheck;
    JCheckBox      fileDateCheck;
    JCheckBox      fileTotalsCheck;
    JComboBox      profileCombo;
    JComboBox      taskCombo;
    JComboBox      fileLengthCombo;
    JComboBox      fileDateCombo1;
    JComboBox      fileDateCombo2;
    JComboBox      fileTotalsCombo;
    JComboBox      sortTypeCombo;  //This is actually sort CRITERION (nothing to do w/ file or search TYPE)
    JComboBox      sortOrderCombo;
    /**
     * Localized display strings shared by fileLengthCombo and fileTotalsCombo; save converts the
     * chosen string back to its key with Messages.getKey before storing it.
     */
    Object[]       fileLengthItems = {Messages.getString("VariablesTask.GREATER_THAN"), //$NON-NLS-1$
                                      Messages.getString("VariablesTask.LESS_THAN")}; //$NON-NLS-1$
    Object[]       fileDateItems1  = {Messages.getString("VariablesTask.NEWER_THAN"), //$NON-NLS-1$
                                      Messages.getString("VariablesTask.OLDER_THAN")}; //$NON-NLS-1$
    /**
     * Unit choices for the age number in fileDateText, used together with the newer/older choice
     * in fileDateCombo1.
     */
    Object[]       fileDateItems2  = {Messages.getString("Schedule.MINUTE"), //$NON-NLS-1$
                                      Messages.getString("Schedule.HOUR"), //$NON-NLS-1$
                                      Messages.getString("Schedule.DAY")}; //$NON-NLS-1$
    /**
     * Path of the task file being edited; an empty string means a new task, so loadData fills
     * nothing and save starts from an empty Properties object.
     */
    String         path;
    Object[]       sortTypeItems   = {Messages.getString("FileListSorter.SORT_BY_NAME"), //$NON-NLS-1$
                                      Messages.getString("FileListSorter.SORT_BY_DATE"), //$NON-NLS-1$
                                      Messages.getString("FileListSorter.SORT_BY_SIZE")}; //$NON-NLS-1$
    Object[]       sortOrderItems  = {Messages.getString("VariablesTask.ASCENDING_ORDER"), //$NON-NLS-1$
                                      Messages.getString("VariablesTask.DESCENDING_ORDER")}; //$NON-NLS-1$
    /**
     * Kept so that save can check whether the dialog was opened from a TaskSequence and add the
     * new step there.
     */
    JFrame         parentFrame;

    public FtpMonitor(JFrame f, String path)
    {
        // The false argument makes the dialog non-modal, so the parent window stays usable while
        // it is open.
        super(f, Messages.getString("TaskTypes.FTP_MONITOR"), false); //$NON-NLS-1$
        try
        {
            this.parentFrame = f;
            // These bounds are only a starting size, because pack() later resizes the dialog to
            // its preferred size.
            this.setBounds(new Rectangle(0, 0, 550, 450) );
            this.getContentPane().setLayout(new BorderLayout(10, 10) );

            // Declare components
            helpButton      = new JButton(MessagesGui.getString("All.help") ); //$NON-NLS-1$
            cancelButton    = new JButton(MessagesGui.getString("All.cancel") ); //$NON-NLS-1$
            applyButton      = new JButton(MessagesGui.getString("All.save") ); //$NON-NLS-1$
            titleLabel      = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT); //$NON-NLS-1$
            dirLabel        = new JLabel(MessagesGui.getString("All.dirLabel"), SwingConstants.RIGHT ); //$NON-NLS-1$
            taskLabel       = new JLabel(MessagesGui.getString("Variables.taskLabel"), SwingConstants.RIGHT ); //$NON-NLS-1$
            profileLabel    = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT ); //$NON-NLS-1$
            sortLabel       = new JLabel(MessagesGui.getString("FileMonitor.sortLabel") ); //$NON-NLS-1$
            titleText       = new JTextField(20);
            dirText         = new JTextField(30);
            dirText.addMouseListener(new CopyPasteClipboard(dirText));
            fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT); //$NON-NLS-1$
            fileFilterText  = new JTextField(15);
            fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
            dirChangeCheck  = new JCheckBox(MessagesGui.getString("FtpMonitor.dirChange"), false); //$NON-NLS-1$
            fileExistsCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileExists"), false ); //$NON-NLS-1$
            fileLengthCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileLengths"), false ); //$NON-NLS-1$
            fileDateCheck   = new JCheckBox(MessagesGui.getString("FtpMonitor.fileDates"), false ); //$NON-NLS-1$
            fileTotalsCheck = new JCheckBox(MessagesGui.getString("FtpMonitor.fileTotals"), false); //$NON-NLS-1$
            profileCombo   = new JComboBox();
            // Editable so the user can type a profile name that is not in the profiles file; save
            // stores whatever text is selected or typed.
            profileCombo.setEditable(true);
            taskCombo       = GuiUtils.createTaskListComboBox();
            fileDateCombo1  = new JComboBox(fileDateItems1);
            fileDateCombo2  = new JComboBox(fileDateItems2);
            fileLengthCombo = new JComboBox(fileLengthItems);
            // The totals combo reuses the greater/less items, so a file count is compared the same
            // way as a file size.
            fileTotalsCombo = new JComboBox(fileLengthItems);
            fileLengthText  = new JTextField(7);
            fileLengthText.setDocument(new FloatDocument());
            fileDateText    = new JTextField(3);
            fileDateText.setDocument(new IntegerDocument());
            fileTotalsText    = new JTextField(3);
            fileTotalsText.setDocument(new IntegerDocument());
            sortOrderCombo = new JComboBox(sortOrderItems);
            sortTypeCombo    = new JComboBox(sortTypeItems);

            // Build action & button screen
            JPanel    p1      = new JPanel(new FlowLayout(FlowLayout.CENTER) );
            p1.add(applyButton);
            p1.add(cancelButton);
            p1.add(helpButton);
            p1.add(new FeedBack(getClass().getName()).getButton());

            // Each labelled row gets a strut of strut minus its own label width plus the widest
            // label width, so all fields line up. Example: widest label 90 px and title label 40
            // px gives 5 - 40 + 90 = 55 px of strut after the title, and the title field starts 95
            // px in, the same as every other labelled row (FlowLayout gaps aside).
            int strut = 5;
            int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width,
            		titleLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, taskLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, profileLabel.getPreferredSize().width);
            biggestLabelSize = Math.max(biggestLabelSize, sortLabel.getPreferredSize().width);

            JPanel    p2      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p2.add(titleLabel);
            p2.add(Box.createHorizontalStrut(strut
            		- titleLabel.getPreferredSize().width
            		+ biggestLabelSize));
            p2.add(titleText);
            // Two equal rows in the NORTH area: the button row on top and the title row below it.
            JPanel    p3      = new JPanel(new GridLayout(2, 1, 0, 0) );
            p3.add(p1);
            p3.add(p2);

            getContentPane().add(p3, BorderLayout.NORTH);

            JPanel    p3b     = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p3b.add(profileLabel);
            p3b.add(Box.createHorizontalStrut(strut
            		- profileLabel.getPreferredSize().width
            		+ biggestLabelSize));
            p3b.add(profileCombo);
            p3b.add(GuiUtils.getVariableLabel());	//add variable label
            
            JPanel    p4      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p4.add(dirLabel);
            p4.add(Box.createHorizontalStrut(strut
            		- dirLabel.getPreferredSize().width
            		+ biggestLabelSize));
            p4.add(dirText);
            p4.add(GuiUtils.getVariableLabel());	//add variable label
            
            JPanel    p5      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p5.add(fileFilterLabel);
            p5.add(Box.createHorizontalStrut(strut
            		- fileFilterLabel.getPreferredSize().width
            		+ biggestLabelSize));
            p5.add(fileFilterText);
            p5.add(HelpFile.addComponentHelp("filenameFilter")); //$NON-NLS-1$
            p5.add(Box.createHorizontalStrut(10));
            p5.add(GuiUtils.getVariableLabel());
            
            JPanel    p5b     = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p5b.add(taskLabel);
            p5b.add(Box.createHorizontalStrut(strut
            		- taskLabel.getPreferredSize().width
            		+ biggestLabelSize));
            p5b.add(taskCombo);
            
            JPanel    p6a     = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p6a.add(dirChangeCheck);
            
            JPanel    p6      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p6.add(fileExistsCheck);
            JPanel    p7      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p7.add(fileLengthCheck);
            p7.add(fileLengthCombo);
            p7.add(fileLengthText);
            JPanel    p8      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p8.add(fileDateCheck);
            p8.add(fileDateCombo1);
            p8.add(fileDateText);
            p8.add(fileDateCombo2);
            
            JPanel    p9      = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p9.add(fileTotalsCheck);
            p9.add(fileTotalsCombo);
            p9.add(fileTotalsText);
            
            JPanel    p11     = new JPanel(new FlowLayout(FlowLayout.LEFT) );
            p11.add(sortLabel);
            p11.add(Box.createHorizontalStrut(strut
            		- sortLabel.getPreferredSize().width
            		+ biggestLabelSize));
            p11.add(sortOrderCombo);
            p11.add(sortTypeCombo);
            
            // Ten rows for the ten panels added below; GridLayout gives each row the same height,
            // and the order of the add calls sets the order on screen.
            JPanel    p10     = new JPanel(new GridLayout(10, 1, 0, 0) );
            p10.add(p3b);
            p10.add(p4);
            p10.add(p5);
            p10.add(p11);
            p10.add(p5b);
            p10.add(p6a);
            p10.add(p6);
            p10.add(p7);
            p10.add(p8);
            p10.add(p9);

            getContentPane().add(p10, BorderLayout.CENTER);

            // Link button to handler
            helpButton.addActionListener(this);
            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // path must be set before loadData, which reads it; the profile list is loaded first
            // so a saved profile name can match an entry already in the combo.
            this.path = path;
            loadProfileList();
            this.loadData();
            // Replaces the fixed bounds above with the size the layouts ask for, then the dialog
            // is centred and shown.
            pack();

            GuiUtils.centerMe(this);
            setVisible(true);
            new HelpFile(this);
        }

        catch (Exception e)
        {
            // A failure here is only logged, so the constructor still returns normally to the
            // caller.
            Log.debug(e);
        }
    }

    /**
     * Does nothing for a new task (empty path). For an existing task it reads each parameter from
     * the task file. The title field is disabled, so the title of a saved task cannot be changed
     * here. A check box is ticked only when its stored value is exactly "true"; any other value
     * leaves it at its default of unticked.
     */
    public void loadData()
    {
        try
        {
            if (path.length() > 0)
            {
                // The title is read from the Task.TASK_TITLE key, although save also writes it
                // under Task.PARAMETERS[0].
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); //$NON-NLS-1$
                titleText.setEnabled(false);
                dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]) );
                fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]) );

                String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
                if (temp.equals("true") ) //$NON-NLS-1$
                {
                    fileExistsCheck.setSelected(true);
                }

                temp = ReadData.getPar(path, Task.PARAMETERS[4]);
                if (temp.equals("true") ) //$NON-NLS-1$
                {
                    fileLengthCheck.setSelected(true);
                }

                // The stored value is a message key, so it is translated back to the displayed
                // text. If the translated text is not among the combo's items, the non-editable
                // combo keeps its current selection.
                fileLengthCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[5]) ) );
                fileLengthText.setText(ReadData.getPar(path, Task.PARAMETERS[6]) );

                temp = ReadData.getPar(path, Task.PARAMETERS[7]);
                if (temp.equals("true") ) //$NON-NLS-1$
                {
                    fileDateCheck.setSelected(true);
                }

                fileDateCombo1.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[8]) ) );
                fileDateText.setText(ReadData.getPar(path, Task.PARAMETERS[9]) );
                fileDateCombo2.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[10]) ) );

                temp = ReadData.getPar(path, Task.PARAMETERS[11]);
                if (temp.equals("true") ) //$NON-NLS-1$
                {
                    fileTotalsCheck.setSelected(true);
                }

                fileTotalsCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[12]) ) );
                fileTotalsText.setText(ReadData.getPar(path, Task.PARAMETERS[13]) );

                temp = ReadData.getPar(path, Task.PARAMETERS[14]);
                if (temp.equals("true") ) //$NON-NLS-1$
                {
                    dirChangeCheck.setSelected(true);
                }
                // "All.none" is stored as the raw key and shown as its localized text; save
                // reverses this mapping.
                String task = (ReadData.getPar(path, Task.PARAMETERS[15]) );
                if (task.equals("All.none") )
                { 
                	task = Messages.getString("All.none");
                }
                taskCombo.setSelectedItem(  task );
                // Profile names are stored as plain text with no key translation. Because the
                // combo is editable, a name missing from the profiles file is still shown.
                profileCombo .setSelectedItem( ReadData.getPar(path, Task.PARAMETERS[16]) );
                sortOrderCombo.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[17])));
                sortTypeCombo.setSelectedItem((Messages.getString(ReadData.getPar(path, Task.PARAMETERS[18])) ) );
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Disposes the dialog's native resources if the object is garbage collected without being
     * closed.
     */
    @SuppressWarnings("deprecation")
	public void finalize()
        throws Throwable
    {
        dispose();
    }

    /**
     * No button sets an action command, so each command equals the button's localized label and is
     * compared with the same MessagesGui strings used to create the buttons. Any other command is
     * ignored.
     */
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel") ) ) //$NON-NLS-1$
            {
                cancel();
            }
            else if (cmd.equals(MessagesGui.getString("All.save") ) ) //$NON-NLS-1$
            {
                save();
            }
            else if (cmd.equals(MessagesGui.getString("All.help") ) ) //$NON-NLS-1$
            {
                new HelpFile("TaskTypes.FTP_MONITOR"); //$NON-NLS-1$
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Closes the dialog without writing anything, so all edits are discarded.
     */
    public void cancel()
    {
        dispose();
    }

    @SuppressWarnings("unchecked")
	public void save()
    {
        try
        {
            Properties  props = new Properties();

            if (path.length() > 0)
            {
                props = UtilityMethods.loadProperties(path);
            }

            String titleSelected = titleText.getText();

            if (titleSelected.equals("") ) //$NON-NLS-1$
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), //$NON-NLS-1$
                    MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE );  //$NON-NLS-1$
                return;
            }
            if (dirText.getText().equals("") )
            {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("FtpMonitor.entDirMsg"), //$NON-NLS-1$
                    MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE );  //$NON-NLS-1$
                return;
            }
            if (!TaskTree.checkValidTitle(titleSelected, path, true) )
            {
                return;
            }
            props.setProperty("Task.TASK_TITLE", titleSelected);	//$NON-NLS-1$
            // Empty numeric fields are written back into the widgets as "0" before being read
            // below, so the stored size, age and count values are never empty.
            if (fileLengthText.getText().equals("") ) //$NON-NLS-1$
            {
                fileLengthText.setText("0");	//$NON-NLS-1$
            }
            if (fileDateText.getText().equals("") ) //$NON-NLS-1$
            {
                fileDateText.setText("0");	//$NON-NLS-1$
            }
            if (fileTotalsText.getText().equals("") ) //$NON-NLS-1$
            {
                fileTotalsText.setText("0");	//$NON-NLS-1$
            }
            // The existing comment is looked up for this path and written again, so editing here
            // does not lose it.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path) );	//$NON-NLS-1$
            // The task type is stored as a fixed key, not as localized text.
            props.setProperty("Task.TASK_TYPE", "TaskTypes.FTP_MONITOR");	//$NON-NLS-1$	//$NON-NLS-2$
            props.setProperty(Task.PARAMETERS[0], titleSelected);
            props.setProperty(Task.PARAMETERS[1], dirText.getText());
            props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
            // Check box states are stored as the strings "true" or "false", which is what loadData
            // compares against.
            props.setProperty(Task.PARAMETERS[3],
            		new Boolean(fileExistsCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[4],
            		new Boolean(fileLengthCheck.isSelected()).toString());
            // The displayed text is stored as its message key, so the saved file does not depend
            // on the display language; loadData turns it back into text with Messages.getString.
            props.setProperty(Task.PARAMETERS[5],
            		Messages.getKey(fileLengthCombo.getSelectedItem().toString() ) );
            props.setProperty(Task.PARAMETERS[6], fileLengthText.getText());
            props.setProperty(Task.PARAMETERS[7],
            		new Boolean(fileDateCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[8],
            		Messages.getKey(fileDateCombo1.getSelectedItem().toString() ) );
            props.setProperty(Task.PARAMETERS[9], fileDateText.getText());
            props.setProperty(Task.PARAMETERS[10],
            		Messages.getKey(fileDateCombo2.getSelectedItem().toString() ) );
            props.setProperty(Task.PARAMETERS[11],
            		new Boolean(fileTotalsCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[12],
            		Messages.getKey(fileTotalsCombo.getSelectedItem().toString() ) );
            props.setProperty(Task.PARAMETERS[13], fileTotalsText.getText());
            props.setProperty(Task.PARAMETERS[14],
            		new Boolean(dirChangeCheck.isSelected()).toString());
            // Reverses the mapping in loadData: the localized "none" text is stored as the raw key
            // "All.none".
            String task = taskCombo.getSelectedItem().toString();
            if (task.equals(Messages.getString("All.none") ) )
            { 
            	task = "All.none";
            }
            props.setProperty(Task.PARAMETERS[15], task );
            // The editable profile combo can have no selection, for example when the profiles file
            // has no entries, so a null selection is stored as an empty string.
            props.setProperty(Task.PARAMETERS[16], profileCombo.getSelectedItem() == null ? "" : profileCombo.getSelectedItem().toString() ); //$NON-NLS-1$
            props.setProperty(Task.PARAMETERS[17], Messages.getKey(sortOrderCombo.getSelectedItem().toString() ) );
            props.setProperty(Task.PARAMETERS[18], Messages.getKey(sortTypeCombo.getSelectedItem().toString() ) );

            // Hands the finished properties and the original path (empty for a new task) to the
            // task table, which receives the task.
            TaskPane.updateTaskTable(props, this.path);
            // When the parent window is a task sequence, the saved task is also appended to it as
            // a step, identified by its title.
            if (parentFrame instanceof TaskSequence)
            {
                TaskSequence vs = (TaskSequence) parentFrame;
                vs.addNewStepToScript(titleText.getText());
            }
            dispose();
        }

        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    @SuppressWarnings("resource")
	private void loadProfileList()
	{
		try
		{
			Properties props  = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
			//does file exist?  if not, create it
			if (!(new File(Paths.FTP_PROFILES_FILEPATH).createNewFile() ) )
			{
				props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

				String key;
				for (Enumeration<?> enumer =
					props.propertyNames(); enumer.hasMoreElements(); )
				{
					// The cast is safe because Properties.propertyNames enumerates the keys as
					// String names.
					key = (String) enumer.nextElement();
					if (key.startsWith("profile_") ) //$NON-NLS-1$
					{
						profileCombo.addItem(props.getProperty(key) );
					}
				}
			}
			else
			{
				// Writes the properties loaded at the start of this method to the newly created
				// file, with "Host_Data" passed as the save label.
				UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data"); //$NON-NLS-1$
			}
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
