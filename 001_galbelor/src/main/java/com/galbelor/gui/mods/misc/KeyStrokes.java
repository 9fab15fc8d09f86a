package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Display parameters form for a key strokes task
 */
public class KeyStrokes extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;

  JButton       cancelButton, applyButton, helpButton;
  JLabel        titleLabel;
  JTextField    titleText;
  JTextArea     commandsText;
  String        path;
  /**
   * Create the key strokes display form
   * @param f the parent frame
   * @param path the full path in the name tree of the task
   */
  public KeyStrokes(Frame f, String path)
  {
	super(f, Messages.getString("TaskTypes.KEY_STROKES"), false);

    setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(10, 10));

    //create the panes and their components
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    helpButton = new JButton(MessagesGui.getString("All.help"));
    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    titleText = new JTextField(10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    commandsText = new JTextArea(5, 10);
    JScrollPane commandPane = new JScrollPane(commandsText);

    //create the buttons panel
    JPanel p1 = new JPanel(new GridLayout(1, 3, 10, 10));
    p1.add(applyButton);
    p1.add(cancelButton);
	p1.add(helpButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());

    //create the task's title panel
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    p2.add(titleText);

    //create the header panel
    JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 10));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);

    //the dialog's center
    JPanel p4 = new JPanel(new GridLayout(1, 1, 10, 10));
    p4.add(commandPane);
    getContentPane().add(p4, BorderLayout.CENTER);

    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
	helpButton.addActionListener(this);
	
    this.path = path;
	loadData();
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
	new HelpFile(this);
  }

  /**
   * Load the task data from storage and display it
   */
  public void loadData()
  {
    // An empty path means a new task, and the form opens blank.
    if (path.length() > 0)
    {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
	  
	  // Stored line breaks are held as *EOL* markers, which are turned back into newlines for
	  // display, so the stored value is a single line.
	  String messageString = UtilityMethods.replaceString(ReadData.getPar(path, Task.PARAMETERS[1]), "*EOL*", "\n");
      commandsText.setText(messageString);
	  
    }
  }

  /**
   * Dispose of the dialog when finalized
   * @throws Throwable
   */
  public void finalize() throws Throwable
  {
    dispose();
  }

  /**
   * Perform the button actions - cancel, save or help
   */
  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();
    // The button is identified by its label text, so the key used here must match the one used to
    // create the button.
    if (cmd.equals(MessagesGui.getString("All.cancel")))
    {
      cancel();
	  }
	else if (cmd.equals(MessagesGui.getString("All.save")))
    {
      save();
    } else
    {
      if (cmd.equals(MessagesGui.getString("All.help")))
      {
		new HelpFile("TaskTypes.KEY_STROKES");
      }
    }
  }

  /**
   * Exit without saving
   */
  public void cancel()
  {
    dispose();
  }

  /**
   * Gather the entered data, validate it and pass it to TaskPane.updateTaskTable
   */
  public void save()
  {
    try
    {
      Properties    props = new Properties();
      String        titleSelected = titleText.getText();
      // A blank title shows an error and aborts the save, leaving the dialog open.
      if (titleSelected.equals(""))
      {
	      JOptionPane.showMessageDialog(null,MessagesGui.getString("All.pleaseEnterTitle"),
	    		  MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		return;
	  }
	  
      if (!TaskTree.checkValidTitle(titleSelected, path , true))
      {
        return;
      }
      
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      
      props.setProperty("Task.TASK_TYPE", "TaskTypes.KEY_STROKES");
      
      props.setProperty("Task.TASK_TITLE", titleSelected);
      
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      
      // line breaks are stored as *EOL* markers
      String commandString = UtilityMethods.replaceString(commandsText.getText(), "\n", "*EOL*");
      
      props.setProperty(Task.PARAMETERS[1], commandString);
      
      TaskPane.updateTaskTable(props, path);
      
      // Disposal follows a successful update only; on an exception the error is logged and the
      // dialog stays open.
      dispose();
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
}
