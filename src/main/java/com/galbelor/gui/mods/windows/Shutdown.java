/*
 * Edits a shutdown task in a non-modal dialog with a title, a shutdown option and a target system.
 * Option choices are shown as localized text but stored as message keys. Messages.getKey converts
 * on save, and Messages.getString converts back in loadData. actionPerformed dispatches Save,
 * Cancel and Help by button text. save checks the title, merges the values into the task file's
 * properties and passes them to TaskPane.updateTaskTable. When opened from a TaskSequence, it also
 * appends the title as a step before disposing. For an existing task the title field is filled and
 * locked.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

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

/**
 * Shutdown task window
 */
public class Shutdown extends JDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;
  JLabel titleLabel;
  JLabel optionLabel;
  JLabel systemLabel;
  JTextField titleText;

  JComboBox systemBox;
  JComboBox optionBox;
  /**
   * Empty for a new task. It must not be null, because loadData and save call length() on it.
   */
  String path;

  /**
   * The combo shows the localized strings, which are turned back into keys on save. Two keys
   * mapping to the same text would make that reverse lookup ambiguous.
   */
  Object[] optionItems = { Messages.getString("ShutdownTask.logoff"), Messages.getString("ShutdownTask.reboot"),
      Messages.getString("ShutdownTask.shutdown"), Messages.getString("ShutdownTask.poweroff") };
  /**
   * These labels are shown as written and saved as the selected text itself.
   */
  Object[] systemItems = { "Win 95/98/ME", "Win NT/2000/XP" };
  JFrame parentFrame;

  /**
   * Shut down
   *
   * @param f
   *          Parent frame
   * @param path
   *          Path to task file
   */
  public Shutdown(JFrame f, String path) {

    super(f, Messages.getString("TaskTypes.SHUTDOWN"), false);

    // set instance of parent frame, used when we call save() to add a new task to taskPanel
    // and then later check if it's a taskSequence and that we can add it to the Sequence.
    parentFrame = f;

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();

    // For example, a 1600x900 screen gives a starting size of 1600*17/20 = 1360 by 900*8/10 = 720.
    int frameWidth = (scrnSize.width * 17) / 20;
    int frameHeight = (scrnSize.height * 8) / 10;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    systemLabel = new JLabel(MessagesGui.getString("Shutdown.system"), SwingConstants.RIGHT);
    optionLabel = new JLabel(MessagesGui.getString("Shutdown.shutdownOption"), SwingConstants.RIGHT);

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    optionBox = new JComboBox(optionItems);
    systemBox = new JComboBox(systemItems);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);

    int strut = 5;
    int biggestLabelSize = Math.max(systemLabel.getPreferredSize().width, titleLabel
        .getPreferredSize().width);
    // Widest of the three labels. Each row's strut is 5 minus its own label width plus this value,
    // so the inputs align. For example, label widths of 50, 80 and 120 give struts of 75, 45 and
    // 5.
    biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);

    JPanel titlePanel = new JPanel(new BorderLayout());
    JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    titleRowPanel.add(titleLabel);
    titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width
        + biggestLabelSize));
    titleRowPanel.add(titleText);
    titlePanel.add(titleRowPanel, BorderLayout.WEST);

    JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 0));
    northPanel.add(buttonPanel);
    northPanel.add(titlePanel);
    getContentPane().add(northPanel, BorderLayout.NORTH);

    JPanel systemRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    systemRowPanel.add(systemLabel);
    systemRowPanel.add(Box.createHorizontalStrut(strut - systemLabel.getPreferredSize().width
        + biggestLabelSize));
    systemRowPanel.add(systemBox);

    JPanel optionRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    optionRowPanel.add(optionLabel);
    optionRowPanel.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width
        + biggestLabelSize));
    optionRowPanel.add(optionBox);

    // Two equal-height rows, with the shutdown option shown above the system choice.
    JPanel centerPanel = new JPanel(new GridLayout(2, 1, 5, 0));
    centerPanel.add(optionRowPanel);
    centerPanel.add(systemRowPanel);
    getContentPane().add(centerPanel, BorderLayout.CENTER);

    // All buttons share this listener, which tells them apart by their default action command, the
    // button text.
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);

    // Set before loadData, which reads it.
    this.path = path;

    loadData();

    pack();
    GuiUtils.centerMe(this);
    setVisible(true);

    // Register help listeners
    new HelpFile(this);

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {

        cancel();
      }
    });
  }

  /**
   * Load all item data
   */
  public void loadData() {
    if (path.length() > 0) {
      // title
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
      // Locked for an existing task, so save writes back the same title.
      titleText.setEnabled(false);

      // The stored value is a message key. Translating it gives the localized text that matches an
      // item in optionBox; text with no match leaves the selection unchanged.
      String option = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[1]));
      optionBox.setSelectedItem(option);
      String system = Messages.getString(ReadData.getPar(path, Task.PARAMETERS[2]));
      systemBox.setSelectedItem(system);
    }
  }

  /**
   * Action listener for buttons
   *
   * @param ae
   *          Action event submitted by the buttons
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();
      // The comparisons use the same localized strings that label the buttons.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.SHUTDOWN");
      }
    } catch (Exception e) {
      // Handler exceptions are logged and the dialog remains open.
      Log.debug(e);
    }
  }

  /**
   * Closes this window
   */
  public void cancel() {
    dispose();
  }

  /**
   * Save shutdown options
   */
  public void save() {
    try {
      java.util.Properties props = new Properties();

      // load props if task exists
      if (path.length() > 0) {
        // Starting from the existing properties keeps keys this dialog does not touch.
        props = UtilityMethods.loadProperties(path);
      }

      String titleSelected = titleText.getText();
      // An empty title shows an error and returns without saving.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
       // If checkValidTitle rejects the title, save stops with nothing written.
       if(!com.galbelor.gui.core.TaskTree.checkValidTitle(titleSelected, path, true))
       {
       return;
       }

      // SAVE ALL TASKS DATA

      // COMMON TASK PARAMETERS
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SHUTDOWN"));
      props.setProperty("Task.TASK_TITLE", titleText.getText());

      // TASK PARAMETERS
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      // The selected localized text is mapped back to its message key. For example, if the
      // "ShutdownTask.reboot" text is selected, that key is stored.
      String option = Messages.getKey(optionBox.getSelectedItem().toString());
      props.setProperty(Task.PARAMETERS[1], option);
      String system = systemBox.getSelectedItem().toString();
      props.setProperty(Task.PARAMETERS[2], system);

      // Save the properties
      TaskPane.updateTaskTable(props, path);

      // Add task to sequence ?
      if (parentFrame instanceof TaskSequence) {
        // A TaskSequence parent gets the title added as a new script step.
        TaskSequence taskSequence = (TaskSequence) parentFrame;
        // adds task title to script
        taskSequence.addNewStepToScript(titleText.getText());
      }
      // Reached only when every step above completes; otherwise the exception is logged and the
      // dialog stays open.
      dispose();
    } catch (Exception e) {
      Log.debug(e);
    }
  }
}
