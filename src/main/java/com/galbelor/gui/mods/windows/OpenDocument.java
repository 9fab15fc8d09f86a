/*
 * Edits an "open document" task in a non-modal dialog: a title, a document path typed or picked
 * with a file chooser, and a print checkbox. The constructor lays out the fields. For an existing
 * task, loadData fills them from the task file and locks the title. actionPerformed routes each
 * button by its action command. save checks the title and writes the three parameters over the
 * file's existing properties. It passes them to TaskPane.updateTaskTable and, when the parent is a
 * TaskSequence, appends the title as a script step. The dialog is disposed after a successful save
 * or a cancel.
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
import com.galbelor.gui.utils.CopyPasteClipboard;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Open Documents
 */
public class OpenDocument extends JDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;
  JButton documentButton;
  JLabel titleLabel;
  JLabel documentLabel;
  JTextField titleText;
  JTextField documentText;
  JCheckBox printCheck;

  /**
   * An empty string means a new task. The value must not be null, since loadData and save call
   * length() on it.
   */
  String path;
  JFrame parentFrame;

  /**
   * Constructor for open documents gui
   *
   * @param f
   *          Parent frame
   * @param path
   *          Full path to task file
   */
  public OpenDocument(JFrame f, String path) {
    super(f, Messages.getString("TaskTypes.OPEN_DOCUMENTS"), false);
    // set instance of parent frame, used when we call save() to add a new task to taskPanel
    // and then later check if it's a taskSequence and that we can add it to the Sequence.
    parentFrame = f;

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();

    // For example, a 1280x1024 screen gives a starting size of 1280*17/20 = 1088 by 1024*8/10 =
    // 819.
    int frameWidth = (scrnSize.width * 17) / 20;
    int frameHeight = (scrnSize.height * 8) / 10;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    documentButton = new JButton(Images.DIR24);
    // This button shows only an icon and has no text to act as a default command, so it gets an
    // explicit command that actionPerformed matches.
    documentButton.setActionCommand("targetBrowse");
    documentButton.setBorderPainted(false);

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    documentLabel = new JLabel(MessagesGui.getString("OpenDocument.docToOpen"),
        SwingConstants.RIGHT);

    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    documentText = new JTextField(25);
    documentText.addMouseListener(new CopyPasteClipboard(documentText));
    printCheck = new JCheckBox(MessagesGui.getString("OpenDocument.printCheck"));

    JLabel tipLabel = new JLabel(MessagesGui.getString("OpenDocument.openDocTip"),
        SwingConstants.LEFT);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);

    int strut = 5;
    // Strut widths make each label plus its strut equal this width plus 5. For example, with a
    // 70-wide title label and a 110-wide document label, the struts are 45 and 5, so both fields
    // start at 115.
    int biggestLabelSize = Math.max(documentLabel.getPreferredSize().width, titleLabel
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

    JPanel documentRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    documentRowPanel.add(documentLabel);
    documentRowPanel.add(Box.createHorizontalStrut(strut - documentLabel.getPreferredSize().width
        + biggestLabelSize));
    documentRowPanel.add(documentText);
    documentRowPanel.add(GuiUtils.getVariableLabel());
    documentRowPanel.add(documentButton);

    // Three equal-height rows hold the document row, the print checkbox and the tip.
    JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 0));
    centerPanel.add(documentRowPanel);
    centerPanel.add(printCheck);
    centerPanel.add(tipLabel);
    getContentPane().add(centerPanel, BorderLayout.CENTER);

    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);
    // All four buttons share this listener.
    documentButton.addActionListener(this);

    // Assigned before loadData, which reads it.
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
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
      // An existing task's title cannot be edited, so save always writes back the title that was
      // loaded.
      titleText.setEnabled(false);
      documentText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
      // The flag is stored as "true" or "false" by save; any other value leaves the box unchecked.
      if (ReadData.getPar(path, Task.PARAMETERS[2]).equals("true")) {
        printCheck.setSelected(true);
      }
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
      // Save, Cancel and Help are matched by their localized label text, which is their default
      // action command.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.OPEN_DOCUMENTS");
      } else if (cmd.equals("targetBrowse")) {
        targetBrowse();
      }
    } catch (Exception e) {
      // Any exception from a handler is logged and the dialog stays open.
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
   * Selects file location
   */
  public void targetBrowse() {
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(this);
    // If the chooser is cancelled or closed, the current path text is left unchanged.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      documentText.setText(dir);
    }
  }

  /**
   * task save
   */
  public void save() {

    try {

      java.util.Properties props = new Properties();

      // load props if task exists
      if (path.length() > 0) {
        // Loading the existing file first keeps keys that this dialog does not set.
        props = UtilityMethods.loadProperties(path);
      }

      String titleSelected = titleText.getText();
      // An empty title shows an error and returns with nothing saved.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
       // When checkValidTitle returns false, save stops without writing.
       if(!com.galbelor.gui.core.TaskTree.checkValidTitle(titleSelected, path, true))
       {
       return;
       }

      // SAVE ALL TASKS DATA

      // COMMON TASK PARAMETERS
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.OPEN_DOCUMENTS"));
      props.setProperty("Task.TASK_TITLE", titleText.getText());

      // TASK PARAMETERS
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      props.setProperty(Task.PARAMETERS[1], documentText.getText());
      // Boolean.toString yields exactly "true" or "false", the form loadData compares against.
      props.setProperty(Task.PARAMETERS[2], new Boolean(printCheck.isSelected()).toString());

      // Save the properties
      TaskPane.updateTaskTable(props, path);

      // Add task to sequence ?
      if (parentFrame instanceof TaskSequence) {
        // Only a TaskSequence parent receives the new step.
        TaskSequence taskSequence = (TaskSequence) parentFrame;
        // adds task title to script
        taskSequence.addNewStepToScript(titleText.getText());
      }
      // Skipped when an exception is thrown above; the error is logged and the dialog stays open.
      dispose();
    } catch (Exception e) {
      Log.debug(e);
    }
  }
}
