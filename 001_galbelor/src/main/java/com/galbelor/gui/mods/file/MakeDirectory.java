/*
 * Edits a task of type TaskTypes.DIRECTORY_MAKE, which holds a title and a directory path that can
 * be typed in or picked with a directories-only file chooser. The constructor builds the layout,
 * stores the task path, and calls loadData to fill the fields when an existing task is being
 * edited, then shows the dialog. Every button goes through actionPerformed, which matches the
 * event's action command against the localized button labels or the "browse" command. save checks
 * the title and writes the fields as a Properties set through TaskPane.updateTaskTable. When the
 * parent frame is a TaskSequence, save also adds the new step to its script, then disposes the
 * dialog. The path passed in must not be null, because loadData calls length() on it.
 */
package com.galbelor.gui.mods.file;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.script.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  Make a directory.
 *
 */
public class MakeDirectory extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton applyButton;
  JButton helpButton;
  JButton directoryButton;
  JLabel titleLabel;
  JLabel filepathLabel;
  private JTextField titleText;
  private JTextField dirpathText;
  String path;
  Properties props = new Properties();
  JFrame parentFrame;

  /**
   * Constructor of the class.
   * @param f the parent frame.
   * @param path the path of the calling task if editing is involved.
   */
  public MakeDirectory(JFrame f, String path) {
    // The last argument is false, so the dialog is non-modal and the parent frame stays usable
    // while it is open.
    super(f, Messages.getString("TaskTypes.DIRECTORY_MAKE"), false);

    parentFrame = f;

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // The starting size is a fraction of the screen: for 1920x1080 this gives 1920*17/20 = 1632 by
    // 1080*8/10 = 864 pixels.
    int frameWidth = (scrnSize.width * 17) / 20;
    int frameHeight = (scrnSize.height * 8) / 10;

    this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    getContentPane().setLayout(new BorderLayout(10, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));

    directoryButton = new JButton(Images.DIR24);
    // The button shows only an icon and has no text, so it gets an explicit action command that
    // actionPerformed can match.
    directoryButton.setActionCommand("browse");
    directoryButton.setBorderPainted(false);

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
    filepathLabel = new JLabel("Directory Path", SwingConstants.RIGHT);
    titleText = new JTextField(10);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    dirpathText = new JTextField(25);
    dirpathText.addMouseListener(new CopyPasteClipboard(dirpathText));

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));

    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new FeedBack(getClass().getName()).getButton());

    int strut = 5;
    // Each label is followed by a strut of (5 - own width + widest width), so the text fields line
    // up. For example, with a widest label of 90 and a title label of 60, the strut is 35 and the
    // row spans 95 before the field.
    int biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);

    JPanel p2 = new JPanel(new BorderLayout());
    JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p14.add(titleLabel);
    p14.add(Box.createHorizontalStrut((strut - titleLabel.getPreferredSize().width) + biggestLabelSize));
    p14.add(titleText);
    p2.add(p14, BorderLayout.WEST);

    // The two grid rows stack the button bar above the title row in the NORTH area, and the path
    // row goes in CENTER.
    JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
    p3.add(p1);
    p3.add(p2);
    getContentPane().add(p3, BorderLayout.NORTH);

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(filepathLabel);
    p4.add(Box.createHorizontalStrut((strut - filepathLabel.getPreferredSize().width) + biggestLabelSize));
    p4.add(dirpathText);
    p4.add(directoryButton);
    p4.add(GuiUtils.getVariableLabel());

    getContentPane().add(p4, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    directoryButton.addActionListener(this);

    // The path must be stored before loadData runs, because loadData reads it.
    this.path = path;
    loadData();
    pack();
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this); // init help
    // Closing the window with the frame control takes the same route as the Cancel button.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancel();
      }
    });
  }

  /**
   * Load fields with existing data
   */
  public void loadData() {
    // An empty path means a new task, so the fields stay blank. Otherwise the title and
    // PARAMETERS[1] are read back under the same keys that save writes.
    if (path.length() > 0) {
      titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
      dirpathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
    }
  }

  /**
   * The button listener class.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();

      // A JButton's default action command is its text, so these comparisons only match while the
      // button labels and these lookups use the same message keys.
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.DIRECTORY_MAKE");
      } else if (cmd.equals("browse")) {
        browse();
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Close the window
   */
  public void cancel() {
    dispose();
  }

  /**
   * Bring up the dialog to select a directory.
   */
  public void browse() {
    // Create a file chooser
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);

    // If the chooser is cancelled or closed, the path field keeps its current text.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String dir = chooser.getSelectedFile().getPath();
      dirpathText.setText(dir);
    }
  }

  /**
   * Save the task.
   */
  public void save() {
    try {
      Properties props = new Properties();
      String titleSelected = titleText.getText();

      // Only an exactly empty title is rejected here, so a title of spaces passes on to
      // checkValidTitle.
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

        return;
      }

      // If TaskTree rejects the title for this task path, the method returns and nothing is saved.
      if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
        return;
      }

      // The comment is taken from the existing task through TaskTree.getTaskComment, so it is kept
      // when the task is edited.
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", "TaskTypes.DIRECTORY_MAKE");
      props.setProperty("Task.TASK_TITLE", titleText.getText());

      // Input
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      props.setProperty(Task.PARAMETERS[1], dirpathText.getText());
      TaskPane.updateTaskTable(props, path);

      // When the dialog was opened from a script editor, the saved title is appended there as a
      // new step.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence vs = (TaskSequence) parentFrame;
        vs.addNewStepToScript(titleText.getText());
      }

      // The dialog is disposed only when every step above has succeeded. A rejected title or an
      // exception leaves it open.
      dispose();
    } catch (Exception e) {
      Log.debug(e);
    }
  }
}
