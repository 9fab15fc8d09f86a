/*
 * Edits a macro task in a non-modal dialog. The constructor builds a title field and a combo box
 * filled with names from the "macros" directory, then preloads both from the task file when path
 * is non-empty. Button clicks reach actionPerformed. On save, the title is checked, the values are
 * merged into the task's properties and passed to TaskPane.updateTaskTable. When the parent frame
 * is a TaskSequence, the title is also appended as a new step. The dialog closes on cancel, or on
 * a save that completes.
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
import java.io.File;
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
 * macro window
 */
public class Macro extends JDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;
  JLabel titleLabel;
  JLabel macroLabel;
  JLabel tipLabel;
  JTextField titleText;
  JComboBox macroBox;
  /**
   * Task file path. An empty string marks a new task, and it must not be null because loadData and
   * save call length() on it.
   */
  String path;
  JFrame parentFrame;

  /**
   * Macro Constructor
   *
   * @param f
   *          Parent frame
   * @param path
   *          Path to task file (if any)
   */
  public Macro(JFrame f, String path) {

    super(f, Messages.getString("TaskTypes.MACRO"), false);
    // set instance of parent frame, used when we call save() to add a new task to taskPanel
    // and then later check if it's a taskSequence and that we can add it to the Sequence.
    parentFrame = f;

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();

    // Starting size is a fraction of the screen, with integer division truncating. For example, a
    // 1920x1080 screen gives 1920*17/20 = 1632 by 1080*8/10 = 864.
    int frameWidth = (scrnSize.width * 17) / 20;
    int frameHeight = (scrnSize.height * 8) / 10;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    macroLabel = new JLabel(MessagesGui.getString("Macro.macroList"), SwingConstants.RIGHT);
    tipLabel = new JLabel(MessagesGui.getString("Macro.macroTip"), SwingConstants.RIGHT);

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    macroBox = new JComboBox();

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);

    int strut = 5;
    // Each row's strut makes label plus strut equal this width plus 5, so the input fields line
    // up. With labels 60 and 90 wide, the title strut is 5-60+90 = 35 and the macro strut 5, and
    // both rows reach 95.
    int biggestLabelSize = Math.max(macroLabel.getPreferredSize().width, titleLabel
        .getPreferredSize().width);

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

    JPanel macroRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    macroRowPanel.add(macroLabel);
    macroRowPanel.add(Box.createHorizontalStrut(strut - macroLabel.getPreferredSize().width
        + biggestLabelSize));
    macroRowPanel.add(macroBox);
    getContentPane().add(macroRowPanel, BorderLayout.CENTER);

    getContentPane().add(tipLabel, BorderLayout.SOUTH);

    // Buttons share this listener. actionPerformed tells them apart by their default action
    // command, which is the button text.
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);

    // insert list of macros into macroBox
    loadMacroList();

    // Set before loadData, which reads it. loadData must also run after loadMacroList, because
    // setSelectedItem on a non-editable JComboBox selects only a value already in the list.
    this.path = path;

    loadData();
    pack();
    GuiUtils.centerMe(this);
    // Because the dialog is non-modal, setVisible returns at once and the listeners below are
    // attached after it is shown.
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
    // A new task keeps an empty title and the combo box's first entry.
    if (path.length() > 0) {

      // title
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));

      // If the stored name is no longer in the directory, the combo box keeps its current
      // selection.
      String macro = ReadData.getPar(path, Task.PARAMETERS[1]);
      macroBox.setSelectedItem(macro);
    }
  }

  @Override
  public void finalize() throws Throwable {
    dispose();
  }

  /**
   * action listener for buttons
   *
   * @param ae
   *          button click
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();
      // These commands are compared with the localized button labels, so both must use the same
      // message keys.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.MACRO");
      }
    } catch (Exception e) {
      // Any exception from a handler is logged and swallowed, and the dialog stays open.
      Log.debug(e);
    }
  }

  /**
   * Insert list of macros found in the macros directory
   */
  public void loadMacroList() {
    try {
      // Enumerate all macros in Macros
      File f = new File("macros");
      String[] filelist = f.list();
      for (int i = 0; i < filelist.length; i++) {
        // Entries named debugfile and names ending in _settings are left out of the list.
        if (!filelist[i].equals("debugfile")) {
          if (!filelist[i].endsWith("_settings")) {
            macroBox.addItem(filelist[i]);
          }
        }
      }

    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * cancel, close this window
   */
  public void cancel() {
    dispose();
  }

  /**
   * task save
   */
  public void save() {
    try {
      Properties props = new Properties();

      // load props if task exists
      if (path.length() > 0) {
        // Starting from the existing file keeps any keys this dialog does not set.
        props = UtilityMethods.loadProperties(path);
      }

      String titleSelected = titleText.getText();
      // With an empty title, an error is shown and save returns without writing; the dialog stays
      // open.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
       // If checkValidTitle rejects the title, nothing is written.
       if(!com.galbelor.gui.core.TaskTree.checkValidTitle(titleSelected, path, true))
       {
       return;
       }

      // SAVE ALL TASKS DATA

      // COMMON TASK PARAMETERS
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.MACRO"));
      props.setProperty("Task.TASK_TITLE", titleText.getText());

      // TASK PARAMETERS
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      String macro = macroBox.getSelectedItem().toString();
      props.setProperty(Task.PARAMETERS[1], macro);

      // Save the properties
      TaskPane.updateTaskTable(props, path);

      // Add task to sequence ?
      if (parentFrame instanceof TaskSequence) {
        // Only a TaskSequence parent gets the new step.
        TaskSequence taskSequence = (TaskSequence) parentFrame;
        // adds task title to script
        taskSequence.addNewStepToScript(titleText.getText());
      }
      // Reached only when every step above succeeds; an exception skips it and is logged.
      dispose();
    } catch (Exception e) {
      Log.debug(e);
    }
  }
}
