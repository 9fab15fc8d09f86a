/*
 * Shows a non-modal form for editing an alarm task's title, sound, duration and period, filled
 * from stored task data when a path is given. The constructor builds the layout, loads the data
 * and then shows the dialog. Save turns the fields into a Properties set keyed by the task
 * parameter names and passes it, with the tree path, to TaskPane.updateTaskTable. Cancel only
 * disposes the dialog. Choice values are kept as message keys: loadData maps stored keys to
 * display text, and save maps the selected display text back to keys.
 */
package com.galbelor.gui.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.misc.AlarmTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Displays the parameter screen for an ALARM task.
 */
public class Alarm extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;
  
  JButton       cancelButton, applyButton;
  JLabel        titleLabel;
  JTextField    titleText, durationText;
  JComboBox     alarms, period;
  /**
   * The task's path in the name tree. An empty string means loadData reads nothing and the form
   * keeps its defaults; the same value is passed on when saving.
   */
  String        path;
  /**
   * Create the alarm display form
   * @param f the parent frame
   * @param path the full path in the name tree of the task
   */
  public Alarm(Frame f, String path)
  {
	// The false flag makes the dialog non-modal, so the constructor returns right after showing it
	// and all later work happens in actionPerformed.
	super(f, Messages.getString("TaskTypes.ALARM"), false);
	
    setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(10, 10));

    //create the panes and their components
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    titleText = new JTextField(10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
	
    JLabel durLabel = new JLabel(MessagesGui.getString("Alarm.duration"));
    JLabel soundLabel = new JLabel(MessagesGui.getString("Alarm.sound"));
    durationText = new JTextField(3);
    // The integer document must be installed before the default text is set, because setDocument
    // swaps in a fresh, empty model and would drop any text set earlier.
    durationText.setDocument(new IntegerDocument());
	durationText.setText("1");
    alarms = new JComboBox(AlarmTask.alarmChoices);
    period = new JComboBox(AlarmTask.periodChoices);

    //create the buttons panel
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);

    int strut = 5;
    // The widest of the three labels sets a common indent: each row's strut is 5 minus its own
    // label width plus this value, so every field starts at the same offset. For labels 40, 60 and
    // 50 pixels wide this is 60, so the title strut is 5 - 40 + 60 = 25 and the title field starts
    // at 40 + 25 = 65, the same as 60 + 5 for the widest label.
    int biggestLabelSize = Math.max(durLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, soundLabel.getPreferredSize().width);
    //create the task's title panel
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(titleLabel);
    p2.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
    p2.add(titleText);

    //create the header panel
    JPanel p3 = new JPanel(new GridLayout(2, 1, 10, 10));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);

    //the dialog's center
    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(durLabel);
	p4.add(Box.createHorizontalStrut(strut - durLabel.getPreferredSize().width + biggestLabelSize));
    p4.add(durationText);
    p4.add(period);
    getContentPane().add(p4, BorderLayout.CENTER);
    //the dialog's south
    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(soundLabel);
	p5.add(Box.createHorizontalStrut(strut - soundLabel.getPreferredSize().width + biggestLabelSize));
    p5.add(alarms);
    getContentPane().add(p5, BorderLayout.SOUTH);

    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // loadData reads from this path, so it must be set before the call below.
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
    if (path.length() > 0)
    {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
	  // Stored parameters hold message keys, and Messages.getString turns each key into the
	  // display text used as a combo entry. On these non-editable combos, text that matches no
	  // entry leaves the current selection unchanged.
	  alarms.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[1])));
	  durationText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
	  period.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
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
   * Perform the two button actions - cancel or save
   */
  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();
    // A JButton's action command defaults to its label, so comparing it with the same localized
    // strings used to build the buttons tells which button was pressed.
    if (cmd.equals(MessagesGui.getString("All.cancel")))
    {
      cancel();
    } else
    {
      if (cmd.equals(MessagesGui.getString("All.save")))
      {
        save();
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
      Properties props = new Properties();
      String titleSelected = titleText.getText();
      // An empty title shows an error and returns with the dialog still open, so nothing is
      // written.
      if (titleSelected.equals(""))
      {
	      JOptionPane.showMessageDialog(null,
	                                    MessagesGui.getString("All.pleaseEnterTitle"),
	                                    MessagesGui.getString("All.error"),
	                                    JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (!TaskTree.checkValidTitle(titleSelected, path , true))
      {
        return;
      }
      
      props.setProperty("Task.TASK_TYPE", "TaskTypes.ALARM");
      props.setProperty("Task.TASK_TITLE", titleText.getText());
      
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      
      // Parameter 0 repeats the title, so the title is stored both under the title key and as the
      // first parameter.
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      
      // getKey reverses the display-text lookup done in loadData, so the stored value stays a
      // message key rather than localized text.
      props.setProperty(Task.PARAMETERS[1], Messages.getKey(alarms.getSelectedItem().toString()));
	  
	  props.setProperty(Task.PARAMETERS[2], new String(durationText.getText()));
	  
	  props.setProperty(Task.PARAMETERS[3], Messages.getKey(period.getSelectedItem().toString()));
	  
      // The dialog is disposed only after the table update returns. If anything before it throws,
      // the exception is logged and the dialog stays open with the user's input.
      TaskPane.updateTaskTable(props, path);
      
      dispose();
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
}
