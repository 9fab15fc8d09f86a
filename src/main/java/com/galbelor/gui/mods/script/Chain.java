/*
 * Provides a non-modal Swing dialog for building or editing a chain task, which is an ordered list
 * of steps picked from the existing task files. The constructor first builds the backing arrays (a
 * placeholder step row, then any saved steps when a path is given, then the list of available
 * tasks) and only then wraps them in table models. Button clicks, popup menu items and double
 * clicks all go to actionPerformed or call the private helpers directly, and those helpers edit
 * chainModel in place. save() flattens every step row into one delimited string and stores it with
 * the other options through TaskPane.updateTaskTable, then closes the dialog.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.script.ChainTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.ColumnSorter;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Allows creation and editing of chained tasks
 */

public class Chain extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

	/**
	 * The icon-only buttons are given explicit action commands because actionPerformed tells
	 * buttons apart by command string, while the text buttons use their label text, which Swing
	 * returns as the command when none is set.
	 */
	JButton cancelButton, applyButton, helpButton, addButton, updateButton, sortChainButton, sortTaskButton, deleteTaskButton, moveUpButton, moveDownButton;

    JTable taskTable;

    JTable chainTable;

    JScrollPane taskPane;

    JScrollPane chainPane;

    DefaultTableModel taskModel;

    DefaultTableModel chainModel;

    JTextField titleText;

    JTextField startStepText;

    JLabel helpLabel;

    JLabel titleLabel;

    JLabel startStepLabel;

    JCheckBox emailNotifyCheck;

    JCheckBox stopStepExitCodeCheck;

    /**
     * Column headers for the upper table of available tasks, shared statically; each task row
     * holds the localized task type and the task title, in that order.
     */
    public static Object[] taskListColumns = { Messages.getString("Task.TASK_TYPE"), Messages.getString("Task.TASK_TITLE") };

    Object[][] taskData;

    /**
     * Backing array for the step table; seedChainData fills it with one placeholder row, and
     * loadEditChainData replaces it with the saved steps when editing.
     */
    Object[][] chainData;

    /**
     * totalTasks is the number of task files found by loadTaskData; totalChains is the saved step
     * count when loading and the current row count when saving.
     */
    int totalTasks, totalChains, editRow;

    /**
     * Set to 1 while chainData holds only the placeholder row, so the constructor knows to remove
     * that row once the model exists.
     */
    int dummyTasks = 0;

    /**
     * Path of the task file being edited; an empty string means a new chain, which changes the
     * help text, keeps the title editable and skips loading saved steps.
     */
    String path;

    /**
     * Scratch row shared by addTask and updateTask: updateTask copies the selected row into it
     * before opening ChainOptions, and addTask replaces it with a new default row.
     */
    Object[] chainDataRow = new Object[ChainTask.chainListColumns.length];

    /**
     * Kept so save() can tell a TaskSequence owner to add the new chain as a step.
     */
    JFrame parentFrame;

    /**
     * Creates the window
     * @param parent owner frame
     * @param selectedPath path of the task being edited, empty for a new task
     */    
    public Chain(JFrame parent,String selectedPath)
    {
        super(parent,Messages.getString("TaskTypes.CHAIN"),false);
        this.parentFrame=parent;
        this.path=selectedPath;
        Toolkit toolkit=Toolkit.getDefaultToolkit();
        Dimension scrnSize=toolkit.getScreenSize();
        // The dialog takes 17/20 of each screen dimension, so a 1920x1080 screen gives a 1632x918
        // window.
        int frameWidth=(scrnSize.width * 17/20);
        int frameHeight=(scrnSize.height * 17/20);
        setBounds(new Rectangle(0,0,frameWidth,frameHeight));
        getContentPane().setLayout(new BorderLayout(10,5));

        /*** Create blank buttons ......................................***/

        applyButton=new JButton(MessagesGui.getString("All.save"));
        helpButton=new JButton(MessagesGui.getString("All.help"));
        cancelButton=new JButton(MessagesGui.getString("All.cancel"));
        addButton=new JButton(MessagesGui.getString("Chain.addTask"));
        updateButton=new JButton(Images.EDIT24);
        updateButton.setActionCommand(MessagesGui.getString("Chain.updateTask"));
        updateButton.setToolTipText(MessagesGui.getString("Chain.updateTask"));
        updateButton.setBorderPainted(false);
        deleteTaskButton=new JButton(Images.CUT24);
        deleteTaskButton.setActionCommand("deleteTask");
        deleteTaskButton.setBorderPainted(false);
        moveUpButton=new JButton(Images.MOVEUP24);
        moveUpButton.setActionCommand("moveTaskUp");
        moveUpButton.setBorderPainted(false);
        moveDownButton=new JButton(Images.MOVEDOWN24);
        moveDownButton.setActionCommand("moveTaskDown");
        moveDownButton.setBorderPainted(false);
        
        sortChainButton=new JButton(Images.COL_WIDTH24);
        sortChainButton.setActionCommand("sortChain");
        sortChainButton.setBorderPainted(false);    
        
        sortTaskButton=new JButton("Sort Tasks");
        sortTaskButton.setActionCommand("sortTask");

        titleLabel=new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
        titleText=new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));        
        
        // A new chain shows instructions on how to add steps; when editing, the label starts empty
        // and is later used for move-up and move-down warnings.
        if(path.length()==0)
        {
            helpLabel=new JLabel(MessagesGui.getString("Chain.addTaskInfoLab"));
        }
        else
        {
            helpLabel=new JLabel("");
        }

        emailNotifyCheck=new JCheckBox(MessagesGui.getString("Chain.chainEmailNotify"),false);
        startStepLabel=new JLabel(MessagesGui.getString("Chain.chainStartStep"));
        startStepText=new JTextField("1",10);
        // Stop-on-exit-code starts checked and the start step starts at 1; loadEditChainData
        // overrides both from the saved task.
        stopStepExitCodeCheck=new JCheckBox(MessagesGui.getString("Chain.0"),true);
                
        /*** Add the buttons to a panel ................................***/

        JPanel buttonPanel=new JPanel(new FlowLayout());
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
        
        JPanel titlePanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.add(titleLabel);
        titlePanel.add(titleText);   
        titlePanel.add(Box.createHorizontalStrut(25));
        titlePanel.add(addButton);
        titlePanel.add(sortTaskButton);
                
        JPanel topPanel = new JPanel(new GridLayout(2,1,0,0));
        topPanel.add(buttonPanel);
        topPanel.add(titlePanel);

        /*** Add the panel to the window ................................***/

        getContentPane().add(topPanel,BorderLayout.NORTH);

        /*** Add the table of tasks to the panel .......................***/

        chainDataRow = new Object[ChainTask.chainListColumns.length];
        
        // These three must run after the text fields and check boxes above exist, because
        // loadEditChainData writes into them, and before the models below, which are built from
        // taskData and chainData.
        seedChainData();
        loadEditChainData();
        loadTaskData();  

        taskModel = new SimpleTableModel(taskData,taskListColumns);
        taskTable = new JTable(taskModel);
        taskTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);   
        taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        taskTable.getTableHeader().setReorderingAllowed(false);
        ColumnWidths.setColumnWidths(taskTable,taskListColumns);
        taskTable.setPreferredScrollableViewportSize(new Dimension(250,75));
        taskPane = new JScrollPane(taskTable);
       
        // With no task files, loadTaskData leaves a single placeholder row in taskData; removing
        // it here leaves the task table empty.
        if(totalTasks==0)
        {
            taskModel.removeRow(0);
        }
        
        JPanel taskPanel = new JPanel(new GridLayout(1,1,5,0));
        taskPanel.add(taskPane);

        /********* Add the table of chain tasks to the panel **********/
        
        chainModel = new SimpleTableModel(chainData,ChainTask.chainListColumns);
        chainTable = new JTable(chainModel);
        chainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);	
        chainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        chainTable.getTableHeader().setReorderingAllowed(false);
        ColumnWidths.setColumnWidths(chainTable,ChainTask.chainListColumns);
        chainTable.setPreferredScrollableViewportSize(new Dimension(250,75));
        chainPane = new JScrollPane(chainTable);
        JToolBar chainToolBar=new JToolBar(JToolBar.VERTICAL);
        chainToolBar.setFloatable(false);
        chainToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        chainToolBar.add(updateButton);
        chainToolBar.add(deleteTaskButton);
        chainToolBar.add(moveUpButton);
        chainToolBar.add(moveDownButton);
        chainToolBar.add(sortChainButton);
                
        JPanel chainPanel = new JPanel(new BorderLayout(5,5));
        chainPanel.add(chainPane,BorderLayout.CENTER);
        chainPanel.add(chainToolBar,BorderLayout.EAST);
        
        JPanel chainOptionsPanel=new JPanel(new GridLayout(3,1,5,0));
        chainOptionsPanel.add(emailNotifyCheck);
        JPanel startStepPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        startStepPanel.add(startStepLabel);
        startStepPanel.add(startStepText);
        startStepPanel.add(stopStepExitCodeCheck);
        chainOptionsPanel.add(startStepPanel);
        chainOptionsPanel.add(helpLabel);
        chainPanel.add(chainOptionsPanel,BorderLayout.SOUTH);
        
        /*** Add a split window with a task list and chain elements ******/

        JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT,true,taskPanel,chainPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(10);
        getContentPane().add(splitPane,BorderLayout.CENTER);

        /*** Add listener to buttons ...................................***/

        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        deleteTaskButton.addActionListener(this);
        addButton.addActionListener(this);
        updateButton.addActionListener(this);
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        sortChainButton.addActionListener(this);
        sortTaskButton.addActionListener(this);

        // Still 1 only for a new chain, so the placeholder row of "test" cells is dropped and the
        // step table starts empty; when editing, loadEditChainData has already replaced the array
        // and reset the flag.
        if(dummyTasks==1)
        {
            chainModel.removeRow(0);
        }

        // If editing, select a row

        if(path.length()>0&&chainModel.getRowCount()>0)
        {
            chainTable.setRowSelectionInterval(0,0);
        }

        GuiUtils.centerMe(this);
        // The dialog is made visible before the divider is set, because a proportional divider
        // location has no effect until the split pane has been laid out on screen.
        setVisible(true);
        new HelpFile(this);
        splitPane.setDividerLocation(0.5);

        /*** Listen for right clicks on the table ......................***/

        chainTable.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                // The popup is opened only on the release event when the platform reports it as a
                // popup trigger.
                if(e.isPopupTrigger())
                {
                    displayChainTablePopupMenu(Chain.this,e);
                }
            }
            public void mouseClicked(MouseEvent e)
            {
		// A double click opens the options editor for the clicked step, the same as the edit
		// button.
		if(e.getClickCount()==2)		
                {
                    updateTask();
                }
	    }
        });

        this.addWindowListener(new WindowAdapter()
        {
            // Closing the window goes through cancel(), so nothing is saved.
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });

    }

    /**
     * In charge of all button functionality
     */    
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // Each branch matches either a localized button label or a fixed command string; the
            // "Enable" command comes from the popup menu item, not a button.
            String cmd=ae.getActionCommand();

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
                new HelpFile(Messages.getString("TaskTypes.CHAIN"));
            }
            else if(cmd.equals(MessagesGui.getString("Chain.addTask")))
            {
                addTask();
            }
            else if(cmd.equals(MessagesGui.getString("Chain.updateTask")))
            {
                updateTask();
            }
            else if(cmd.equals("deleteTask"))
            {
                deleteTask();
            }
            else if(cmd.equals("Enable"))
            {
                enableTask();
            }
            else if(cmd.equals("moveTaskUp"))
            {
                moveTaskUp();
            }
            else if(cmd.equals("moveTaskDown"))
            {
                moveTaskDown();
            }
            else if(cmd.equals("sortChain"))
            {
                sortChain();
            }            
            else if(cmd.equals("sortTask"))
            {
                sortTask();
            }                         
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     *
     * Used for enabling and disabling tasks
     */

    public void displayChainTablePopupMenu(ActionListener listener,MouseEvent e)
    {
        try
        {
            int sel, row;
            JPopupMenu jpop = new JPopupMenu();

            JCheckBoxMenuItem enableStep = new JCheckBoxMenuItem(MessagesGui.getString("Chain.enableStepCheck"));
            enableStep.setActionCommand("Enable");
            enableStep.addActionListener(listener);
            jpop.add(enableStep);

            // A click below the last row gives -1 from rowAtPoint, which makes the selection call
            // throw; the exception is logged and no menu appears.
            row=chainTable.rowAtPoint(e.getPoint());
            chainTable.setRowSelectionInterval(row,row);

            if((sel=chainTable.getSelectedRow())==-1)
            {
                return;
            }

            // Column 13 holds the enabled flag as text; any value other than "false", including
            // the empty string that addTask puts there, shows the item as checked.
            String val=chainModel.getValueAt(sel,13).toString();

            if(val.equals("false"))
            {
                enableStep.setSelected(false);
            }
            else
            {
                enableStep.setSelected(true);
            }

            jpop.show(chainTable,e.getX(),e.getY());
        }
        catch(Exception ex)
        {
            Log.debug(ex);
        }
    }

    /**
     * Enable step
     */    
    private void enableTask()
    {
        try
        {
            int sel;

            if((sel=chainTable.getSelectedRow())==-1)
            {
                return;
            }

            // Toggles the enabled flag between "true" and "false"; an empty flag becomes "false",
            // so the first toggle of a new step disables it.
            String val=chainModel.getValueAt(sel,13).toString();

            if(val.equals("false"))
            {
                chainModel.setValueAt("true",sel,13);
            }
            else
            {
                chainModel.setValueAt("false",sel,13);
            }
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Nothing saved if they cancel
     */    
    private void cancel()
    {
        dispose();
    }

    /**
     * Save chain
     */    
    private void save()
    {
        try
        {
            /**
             * Retrieve the information and set parameters ...........................
             */
            
            Properties props=new Properties();
            String titleSelected=titleText.getText();

            // An empty title stops the save with an error message before any properties are built.
            if(titleSelected.equals(""))
            {
                JOptionPane.showMessageDialog(null,
                    MessagesGui.getString("All.pleaseEnterTitle"),
                    MessagesGui.getString("All.error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            // TaskTree.checkValidTitle decides whether the title may be used for this path; a
            // false result aborts the save and leaves the dialog open.
            if (!TaskTree.checkValidTitle(titleSelected,path,true))
            {
            	return;
            }

            String data="";
            totalChains=chainTable.getRowCount();
            // The existing comment is read from the task tree and saved again, so editing a chain
            // keeps the comment.
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.CHAIN"));
            props.setProperty("Task.TASK_TITLE", titleText.getText());
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            // The step count saved here is what loadEditChainData later uses to size its array.
            props.setProperty(Task.PARAMETERS[1], Integer.toString(totalChains));

            // Each row becomes its cells joined by "|#|" and ended with "|@|", so two steps give
            // "typeKey|#|title|#|...|@|typeKey|#|title|#|...|@|"; loadEditChainData splits on the
            // same delimiters.
            for(int i=0;i<totalChains;i++)
            {
                for(int j=0;j<ChainTask.chainListColumns.length;j++)
                {
                    if(j==0)
                    {
                        // The first cell holds the localized type text, so it is turned back into
                        // its message key here; loading reverses this with Messages.getString.
                        data+=Messages.getKey(chainModel.getValueAt(i,j).toString());
                    }
                    else if(j==1)
                    {
                        String stepTitle=chainModel.getValueAt(i,j).toString();

                        // A step with the same title as the chain itself aborts the whole save
                        // with an error, and the partly built string is discarded.
                        if(stepTitle.equals(titleText.getText()))
                        {
                            JOptionPane.showMessageDialog(null,
                                MessagesGui.getString("Chain.cannotRunItselfMsg"),
                                MessagesGui.getString("All.error"),
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        data+="|#|"+chainModel.getValueAt(i,j);
                    }
                    else
                    {
                        data+="|#|"+chainModel.getValueAt(i,j);
                    }
                }

                data+="|@|";
            }

            props.setProperty(Task.PARAMETERS[2], data);
            // Parameters 3 to 5 store the email flag, the start step text as typed, and the
            // stop-on-exit-code flag, in the order loadEditChainData reads them back.
            props.setProperty(Task.PARAMETERS[3], new Boolean(emailNotifyCheck.isSelected()).toString());
            props.setProperty(Task.PARAMETERS[4], startStepText.getText());
            props.setProperty(Task.PARAMETERS[5], new Boolean(stopStepExitCodeCheck.isSelected()).toString());

            TaskPane.updateTaskTable(props, path);

            // When the owner is a TaskSequence window, the saved chain is also added to that
            // sequence as a step, by its title.
            if (parentFrame instanceof TaskSequence)
            {
                TaskSequence taskSequence = (TaskSequence)parentFrame;
		taskSequence.addNewStepToScript(titleText.getText());
            }

            dispose();
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Delete task.
     */    
    private void deleteTask()
    {
        try
        {
            int sel;
            
            if((sel=chainTable.getSelectedRow())==-1)
            {
                JOptionPane.showMessageDialog(null,
                    MessagesGui.getString("Chain.pleaseSelectChainDel"),
                    MessagesGui.getString("All.error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Removing a row shifts the rows below it up, and there is no undo until the dialog is
            // cancelled.
            chainModel.removeRow(sel);
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Update selected task
     */    
    private void updateTask()
    {
        try
        {
            int sel;
            
            if((sel=chainTable.getSelectedRow())==-1)
            {
                JOptionPane.showMessageDialog(null,
                    MessagesGui.getString("Chain.pleaseSelectChainDel"),
                    MessagesGui.getString("All.error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The selected row is copied into chainDataRow, ChainOptions is given that array, and
            // as soon as its constructor returns every column is written back from
            // options.chainDataRow, so edits must already be there by then.
            for(int i=0;i<ChainTask.chainListColumns.length;i++)
            {
                chainDataRow[i]=chainModel.getValueAt(sel,i);
            }
            
            ChainOptions options=new ChainOptions(this,chainDataRow);  
                    
            for(int i=0;i<ChainTask.chainListColumns.length;i++)
            {
                chainModel.setValueAt(options.chainDataRow[i],sel,i);
            }  
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Add a task along with its predefined values
     */    
    private void addTask()
    {
        try
        {
            int sel;
            
            if((sel=taskTable.getSelectedRow())==-1)
            {
                JOptionPane.showMessageDialog(null,
                    MessagesGui.getString("Chain.pleaseSelectTaskAdd"),
                    MessagesGui.getString("All.error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Only the type and title come from the chosen task; the rest of the new row is fixed
            // default values.
            String taskType=taskModel.getValueAt(sel,0).toString();
            String taskTitle=taskModel.getValueAt(sel,1).toString();
            
            Object[] data = 
            {   taskType, //Task Type
                taskTitle, //Task Title
                "5",
                "false",
                "=",
                "0",
                "100",
                "false",
                "=",  
                "0",
                "10",
                "5",
                "false",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            };

            // The new array also becomes the shared scratch row, and addRow appends it at the end
            // of the step table.
            chainDataRow = data;         
            
            chainModel.addRow(chainDataRow);
            chainTable.repaint();
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Move task up
     */    
    private void moveTaskUp()
    {
        try
        {
            int sel;
            
            if((sel=chainTable.getSelectedRow())==-1)
            {
                JOptionPane.showMessageDialog(null,
                    MessagesGui.getString("Chain.pleaseSelectChainMove"),
                    MessagesGui.getString("All.error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The top row cannot move up; a message goes to the help label instead of an error
            // dialog.
            if(sel==0)
            {
                helpLabel.setText(MessagesGui.getString("Chain.cannotMoveUp"));
                return;
            }
            
            // Moving one row up swaps it with its neighbour, for example row 2 goes to index 1,
            // and the selection follows it so repeated clicks keep moving the same step.
            chainModel.moveRow(sel,sel,sel-1);
            chainTable.setRowSelectionInterval(sel-1,sel-1);
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Move task down
     */
    private void moveTaskDown()
    {
        try
        {
            int sel;
            
            if((sel=chainTable.getSelectedRow())==-1)
            {
                JOptionPane.showMessageDialog(null,
                    MessagesGui.getString("Chain.pleaseSelectChainMove"),
                    MessagesGui.getString("All.error"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The last row cannot move down, which also covers a table with a single row.
            if(sel==(chainTable.getRowCount()-1))
            {
                helpLabel.setText(MessagesGui.getString("Chain.cannotMoveDown"));
                return;
            }
            
            chainModel.moveRow(sel,sel,sel+1);
            chainTable.setRowSelectionInterval(sel+1,sel+1);
        }
        catch(Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Sort the task table
     */    
    private void sortTask()
    {
        try
        {
            // The sorter works directly on taskModel, so rows are reordered in place using the
            // same column headers.
            new ColumnSorter (null,taskModel,taskListColumns);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Sort the step table
     */        
    private void sortChain()
    {
        try
        {
            // Sorting the step table changes the order in which steps are saved, since save()
            // writes rows in table order.
            new ColumnSorter (null,chainModel,ChainTask.chainListColumns);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * This becomes the model which we will then add to
     */    
    private void seedChainData()
    {
        // The model needs at least one row of the right width when it is built, so one row of
        // "test" cells is created and flagged for removal in the constructor.
        chainData=new Object[1][ChainTask.chainListColumns.length];

        for(int i=0;i<ChainTask.chainListColumns.length;i++)
        {
            chainData[0][i]="test";
        }

        dummyTasks=1;
    }

    /**
     *  If editing set the values here
     */
    private void loadEditChainData()
    {
        try
        {
            if(path.length() > 0)
            {
                titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
                // The title cannot be changed while editing, since the saved file is tied to that
                // title.
                titleText.setEnabled(false);
                String chains=ReadData.getPar(path,Task.PARAMETERS[1]);
                totalChains=Integer.parseInt(chains);
                // The array is sized from the saved step count, and each split row fills the
                // matching index; an empty token is skipped and its row is left as null cells.
                chainData=new Object[totalChains][ChainTask.chainListColumns.length];
                String data=ReadData.getPar(path,Task.PARAMETERS[2]);
                ArrayList<?> rowTokens=UtilityMethods.getTokens(data,"|@|");

                for(int i=0;i<rowTokens.size();i++)
                {
                    String row=rowTokens.get(i).toString();

                    if(!row.equals(""))
                    {
                        ArrayList<?> fieldTokens=UtilityMethods.getTokens(row,"|#|");

                        for(int k=0;k<fieldTokens.size();k++)
                        {
                            if(k==0)
                            {
                                // The saved type key is turned into its localized text, which is
                                // what addTask puts in column 0 and what save() turns back into a
                                // key.
                                chainData[i][k] = Messages.getString(fieldTokens.get(k).toString());
                            }
                            else
                            {
                                chainData[i][k]=fieldTokens.get(k);
                            }
                        }
                    }
                }

                // The saved steps replace the placeholder array, so the constructor must not
                // remove a row.
                dummyTasks=0;
                String temp=ReadData.getPar(path,Task.PARAMETERS[3]);
                
                // The email box stays unchecked unless the saved value is exactly "true", and the
                // stop box stays checked unless it is exactly "false".
                if(temp.equals("true"))
                {
                    emailNotifyCheck.setSelected(true);
                }
                
                startStepText.setText(ReadData.getPar(path,Task.PARAMETERS[4]));
                                
                temp=ReadData.getPar(path,Task.PARAMETERS[5]);
                
                if(temp.equals("false"))
                {
                    stopStepExitCodeCheck.setSelected(false);
                }                
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * This creates the list of tasks
     */    
    private void loadTaskData()
    {
        try
        {
            // Two passes over the same file list: the first counts files so the array can be
            // sized, the second fills it; every task file is included whatever its type, so the
            // chain being edited is listed too.
            totalTasks=0;
            Vector<?> taskList=ReadData.getTaskFiles();

            for(int i=0;i<taskList.size();i++)
            {
                File file=(File)taskList.get(i);
                String taskType=ReadData.getPar(file.getPath(),"Task.TASK_TYPE");

                taskType.equals("TaskTypes.CHAIN");

                totalTasks++;
            }

            // With no task files, a single placeholder row is kept so the model can be built, and
            // the constructor removes it again.
            if(totalTasks<=0)
            {
                taskData=new Object[1][2];
                taskData[0][0]=new String("taskType");
                taskData[0][1]=new String("taskTitle");
                return;
            }

            taskData=new Object[totalTasks][2];

            int rows=0;

            for(int i=0;i<taskList.size();i++)
            {
                File file=(File)taskList.get(i);
                String taskType=ReadData.getPar(file.getPath(), "Task.TASK_TYPE");

                taskType.equals("TaskTypes.CHAIN");

                // The type is shown as localized text, which addTask copies straight into the step
                // row.
                taskData[rows][0]=Messages.getString(taskType);
                taskData[rows][1]=ReadData.getPar(file.getPath(), "Task.TASK_TITLE");
                rows++;
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }
}
