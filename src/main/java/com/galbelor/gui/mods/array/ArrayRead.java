/*
 * A non-modal Swing dialog creates or edits an array-read task. The array list comes from file
 * names starting with "ARRAY--" in the variables folder, and the dialog also holds a read option,
 * row and column numbers, separator, quote and escape characters, a skipped-line count and two
 * flags. When path is non-empty, loadParms fills the form from the stored task before the dialog
 * is shown. Saving checks the title and array, copies every field into Properties and passes them
 * to TaskPane.updateTaskTable. If the owner is a TaskSequence, the title is also added as a step.
 */
package com.galbelor.gui.mods.array;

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
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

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

public class ArrayRead extends JDialog implements ActionListener {
  private static final long serialVersionUID = 1L;

  private JButton cancelButton, applyButton, helpButton, filepathButton;

  private JLabel titleLabel, columnNumberLabel, arrayNamesLabel, separatorCharacterLabel,
      optionLabel, quoteCharacterLabel, escapeCharacterLabel, linesSkippedLabel, rowNumberLabel;

  private JTextField titleText, separatorCharacterText, quoteCharacterText, escapeCharacterText,
      linesSkippedText, columnNumberText, rowNumberText;

  private JCheckBox ignoreLeadingWhitespaceCheck, useStrickQuotesCheck;

  private JComboBox optionCombo, arrayNamesCombo;

  /**
   * An empty string means a new task; otherwise it is the stored task that loadParms reads from
   * and save reloads before overwriting.
   */
  String path;

  public static final String READ_CELL = "Read Cell";
  public static final String READ_ROW = "Read Row";
  
  /**
   * These two strings are saved as parameter 4, and loadParms reselects one by string equality, so
   * renaming a constant breaks matching with tasks already saved.
   */
  Object optionItems[] = {ArrayRead.READ_CELL, ArrayRead.READ_ROW};

  JFrame parentFrame;

  public ArrayRead(JFrame f, String path) {
    super(f, Messages.getString("TaskTypes.ARRAY_READ"), false);
    parentFrame = f;
    this.setBounds(new Rectangle(0, 0, 550, 450));
    this.getContentPane().setLayout(new BorderLayout(10, 10));
    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    
    filepathButton = new JButton(Images.DIR24);
    filepathButton.setActionCommand("browse");
    filepathButton.setBorderPainted(false);

    
    
    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
    columnNumberLabel = new JLabel("Column Number", JLabel.RIGHT);
    optionLabel = new JLabel("Read Option");
    quoteCharacterLabel = new JLabel("Quote Character");
    escapeCharacterLabel = new JLabel("Escape Character");
    linesSkippedLabel = new JLabel("Skipped Lines");
    rowNumberLabel = new JLabel("Row Number");
    // The quote and escape fields start as the one-character strings of a double quote and a
    // backslash.
    quoteCharacterText = new JTextField(new Character('"').toString(), 5);
    escapeCharacterText = new JTextField(new Character('\\').toString(), 5);
    optionCombo = new JComboBox(optionItems);
    arrayNamesLabel = new JLabel("Array Name", JLabel.RIGHT);

    // Form Fields
    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    arrayNamesCombo = new JComboBox(getArrayNamesList());

    
    separatorCharacterLabel = new JLabel("Separator Character", JLabel.RIGHT);
    separatorCharacterText = new JTextField(new Character(',').toString(), 5);
    separatorCharacterText.addMouseListener(new CopyPasteClipboard(separatorCharacterText));
    linesSkippedText = new JTextField("0", 5);
    // setDocument swaps in a fresh model in place of the one holding the constructor's "0", and no
    // text is set again here, so save writes "0" when this field is found blank.
    linesSkippedText.setDocument(new IntegerDocument());
    rowNumberText = new JTextField("1", 5);
    // The same holds here, so the default row number is set again after the new document.
    rowNumberText.setDocument(new IntegerDocument());
    rowNumberText.setText("1");

    ignoreLeadingWhitespaceCheck = new JCheckBox("Ignore Leading Whitespace", true);
    useStrickQuotesCheck = new JCheckBox("Use Strict Quotes", false);

    columnNumberText = new JTextField("1", 5);
    // The same holds here, so the default column number is set again after the new document.
    columnNumberText.setDocument(new IntegerDocument());
    columnNumberText.setText("1");

    // NORTH
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    this.getContentPane().add(p1, BorderLayout.NORTH);
    // CENTER
    JPanel p10;
    JPanel f0;

    final int strut = 5;
    // Each label is padded to the widest of the listed labels plus strut, so the fields line up;
    // for example, a 60-pixel label with biggest 110 gets a strut of 5 - 60 + 110 = 55, putting
    // its field at 115.
    int biggest = Math.max(arrayNamesLabel.getPreferredSize().width, titleLabel
        .getPreferredSize().width);
    biggest = Math.max(biggest, separatorCharacterLabel.getPreferredSize().width);
    biggest = Math.max(biggest, columnNumberLabel.getPreferredSize().width);
    biggest = Math.max(biggest, optionLabel.getPreferredSize().width);
    biggest = Math.max(biggest, quoteCharacterLabel.getPreferredSize().width);
    biggest = Math.max(biggest, escapeCharacterLabel.getPreferredSize().width);
    biggest = Math.max(biggest, linesSkippedLabel.getPreferredSize().width);

    f0 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f0.add(titleLabel);
    f0.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggest));
    f0.add(titleText);

    JPanel f1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f1.add(arrayNamesLabel);
    f1.add(Box.createHorizontalStrut(strut - arrayNamesLabel.getPreferredSize().width + biggest));
    f1.add(arrayNamesCombo);
    f1.add(GuiUtils.getVariableLabel());
    f1.add(filepathButton);
    
    JPanel f2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f2.add(separatorCharacterLabel);
    f2.add(Box.createHorizontalStrut(strut - separatorCharacterLabel.getPreferredSize().width
        + biggest));
    f2.add(separatorCharacterText);

    JPanel f6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f6.add(linesSkippedLabel);
    f6.add(Box.createHorizontalStrut(strut - linesSkippedLabel.getPreferredSize().width + biggest));
    f6.add(linesSkippedText);

    JPanel f7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f7.add(rowNumberLabel);
    f7.add(Box.createHorizontalStrut(strut - rowNumberLabel.getPreferredSize().width + biggest));
    f7.add(rowNumberText);

    JPanel f8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f8.add(columnNumberLabel);
    f8.add(Box.createHorizontalStrut(strut - columnNumberLabel.getPreferredSize().width + biggest));
    f8.add(columnNumberText);

    JPanel f3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f3.add(quoteCharacterLabel);
    f3.add(Box.createHorizontalStrut(strut - quoteCharacterLabel.getPreferredSize().width + biggest));
    f3.add(quoteCharacterText);

    JPanel f5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f5.add(escapeCharacterLabel);
    f5.add(Box.createHorizontalStrut(strut - escapeCharacterLabel.getPreferredSize().width + biggest));
    f5.add(escapeCharacterText);

    JPanel f9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    f9.add(optionLabel);
    f9.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggest));
    f9.add(optionCombo);

    // Eleven rows hold the nine label rows and the two check boxes, each row given equal height.
    p10 = new JPanel(new GridLayout(11, 1, 5, 5));

    // The rows appear in this order rather than in the order the panels were built, so the read
    // option sits directly under the array name.
    p10.add(f0);
    p10.add(f1);
    p10.add(f9);
    p10.add(f7);
    p10.add(f8);
    p10.add(f2);
    p10.add(f3);
    p10.add(f5);
    p10.add(f6);
    p10.add(ignoreLeadingWhitespaceCheck);
    p10.add(useStrickQuotesCheck);

    this.getContentPane().add(p10, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    applyButton.addActionListener(this);
    filepathButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // path must be assigned before loadParms, which reads it. The dialog is packed before it is
    // centred so that centring uses its final size. Because the dialog is non-modal, setVisible
    // returns at once and the constructor goes on to the help setup.
    this.path = path;
    loadParms();
    this.pack();
    GuiUtils.centerMe(this);
    this.setVisible(true);
    new HelpFile(this);
  }

  /**
   * The combo shows full file names, prefix included, and save stores the selected name unchanged.
   * The order is whatever listFiles returns.
   */
  private Object[] getArrayNamesList() {
    File f = new File(Paths.VARIABLES_FOLDER);
    File list[] = f.listFiles();
    Vector v = new Vector();
    // listFiles() returns null when the folder is missing or unreadable
    if (list == null) {
      return v.toArray();
    }
    for (int i = 0; i < list.length; i++) {
      if (list[i].getName().startsWith("ARRAY--")) {
        v.add(list[i].getName());
      }
    }
    return v.toArray();
  }

  /**
   * Runs only for an existing task. Each stored parameter is read back into its widget. The title
   * is locked so an edited task keeps its name. Any exception is logged, which can leave later
   * fields at their defaults.
   */
  public void loadParms() {
    try {
      if (path.length() > 0) {
        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
        titleText.setEnabled(false);
        // On a non-editable combo, a name that is not in the list is ignored, so the previous
        // selection stays.
        arrayNamesCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[1]));
        rowNumberText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
        columnNumberText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
        optionCombo.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[4]));
        separatorCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
        quoteCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
        escapeCharacterText.setText(ReadData.getPar(path, Task.PARAMETERS[7]));
        linesSkippedText.setText(ReadData.getPar(path, Task.PARAMETERS[8]));
        String temp = ReadData.getPar(path, Task.PARAMETERS[9]);
        // Any value other than "false" turns leading-whitespace ignoring on, matching the check
        // box default of true.
        if (temp.equals("true")) {
          ignoreLeadingWhitespaceCheck.setSelected(true);
        } else if (temp.equals("false")) {
          ignoreLeadingWhitespaceCheck.setSelected(false);
        } else {
          ignoreLeadingWhitespaceCheck.setSelected(true);
        }

        temp = ReadData.getPar(path, Task.PARAMETERS[10]);
        // Strict quotes is the opposite case: only "true" turns it on, and any other value leaves
        // it off.
        if (temp.equals("true")) {
          useStrickQuotesCheck.setSelected(true);
        } else if (temp.equals("false")) {
          useStrickQuotesCheck.setSelected(false);
        } else {
          useStrickQuotesCheck.setSelected(false);
        }
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ae) {

    try {
      String cmd = ae.getActionCommand();
      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      } else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile("TaskTypes.ARRAY_READ");
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  void cancel() {
    this.dispose();
  }

  /**
   * Exits early, leaving the dialog open, when the title is blank, no array is selected, or
   * TaskTree.checkValidTitle returns false. The dialog is disposed only after the task table
   * update and the optional step addition succeed.
   */
  void save() {
    try {
      Properties props = new Properties();
      if (path.length() > 0) {
        // Starting from the stored properties keeps any keys this form does not write.
        props = UtilityMethods.loadProperties(path);
      }
      String titleSelected = titleText.getText();
      if (titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The combo has no selection when the variables folder holds no matching files, so a task
      // without an array cannot be saved.
      if (arrayNamesCombo.getSelectedItem() == null || arrayNamesCombo.getSelectedItem().equals("")) {
        JOptionPane.showMessageDialog(null, "please select array",
            MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
        return;
      }
      if (linesSkippedText.getText().equals("")) // HANDLE BLANK TEXT IF THE
        // USER DELETES ALL CHARACTERS
        linesSkippedText.setText("0");

      props.setProperty("Task.TASK_TITLE", titleSelected);
      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.ARRAY_READ"));
      // Parameter 0 repeats the title already stored under Task.TASK_TITLE.
      props.setProperty(Task.PARAMETERS[0], titleText.getText());
      props.setProperty(Task.PARAMETERS[1], arrayNamesCombo.getSelectedItem().toString());
      // Row and column are written as typed, with no blank default like the one given to skipped
      // lines.
      props.setProperty(Task.PARAMETERS[2], rowNumberText.getText());
      props.setProperty(Task.PARAMETERS[3], columnNumberText.getText());
      props.setProperty(Task.PARAMETERS[4], optionCombo.getSelectedItem().toString());
      props.setProperty(Task.PARAMETERS[5], new String(separatorCharacterText.getText()));
      props.setProperty(Task.PARAMETERS[6], quoteCharacterText.getText());
      props.setProperty(Task.PARAMETERS[7], escapeCharacterText.getText());
      props.setProperty(Task.PARAMETERS[8], linesSkippedText.getText());

      // Booleans are stored as "true" or "false", the exact strings loadParms tests for.
      props.setProperty(Task.PARAMETERS[9], new Boolean(ignoreLeadingWhitespaceCheck.isSelected()).toString());
      props.setProperty(Task.PARAMETERS[10], new Boolean(useStrickQuotesCheck.isSelected()).toString());

      TaskPane.updateTaskTable(props, path);
      // Only a TaskSequence owner gets the new title appended as a script step; with any other
      // frame, saving just updates the task table.
      if (parentFrame instanceof TaskSequence) {
        TaskSequence vs = (TaskSequence) parentFrame;
        vs.addNewStepToScript(titleText.getText());
      }
      this.dispose();
    } catch (Exception e) {
      // Failures are only logged, so the user gets no message and the dialog stays open.
      Log.debug(e);
    }
  }
}
