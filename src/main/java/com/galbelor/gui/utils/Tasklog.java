/*
 * Lists the file names found in the task log folder in a non-modal dialog. The view button opens
 * the selected file in LogViewer and then closes the dialog, and cancel only closes it. The list
 * is read once at construction and is not refreshed while the dialog is open.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Displays tasklogs
 */
public class Tasklog extends JDialog implements ActionListener {

  /**
   * serialVersionUID long
   */
  private static final long serialVersionUID = 1L;

  JButton cancelButton;

  JButton applyButton;

  JList fileList;

  DefaultListModel fileModel;

  JScrollPane filePane;

  /**
   * Tasklog constructor
   * 
   * @param f Frame to register this to
   */
  public Tasklog(Frame f) {
    super(f, MessagesGui.getString("Tasklog.tasLogTit"), false);
    this.setBounds(new Rectangle(0, 0, 450, 350));
    getContentPane().setLayout(new BorderLayout(10, 10));

    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    applyButton = new JButton(MessagesGui.getString("Tasklog.viewBut"));

    fileModel = new DefaultListModel();
    File dir = new File(Paths.TASKLOGS_FOLDER);
    // File.list returns null when the path is not a readable directory, leaving the list empty.
    // Names appear in the order the file system returns them, with no sorting.
    String[] listNames = dir.list();
    if (listNames != null) {
      for (int i = 0; i < listNames.length; i++) {
        fileModel.addElement(listNames[i]);
      }
    }
    fileList = new JList(fileModel);
    fileList.setVisibleRowCount(10);
    filePane = new JScrollPane(fileList);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(applyButton);
    p1.add(cancelButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);

    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p2.add(filePane);
    getContentPane().add(p2, BorderLayout.CENTER);

    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);

    this.pack();
    GuiUtils.centerMe(this);
    this.setVisible(true);
  }

  /**
   * Commands are the buttons' localized labels, so each comparison uses the same key the button
   * was created with.
   */
  public void actionPerformed(ActionEvent ae) {
    String cmd = ae.getActionCommand();
    if (cmd.equals(MessagesGui.getString("All.cancel")))
      cancel();
    else if (cmd.equals(MessagesGui.getString("Tasklog.viewBut")))
      launch();
  }

  void cancel() {
    this.dispose();
  }

  void launch() {
    // getSelectedValue returns null when nothing is selected, and then nothing happens.
    String filename = (String) fileList.getSelectedValue();
    if (filename == null)
      return;
    // Rebuilt from the folder and the bare name, because the list holds names only, not paths.
    File f = new File(Paths.TASKLOGS_FOLDER + File.separator + filename);
    new LogViewer(f, f.getAbsolutePath());
    // Closes the list once the viewer has been created, so only the viewer remains.
    cancel();
  }

}
