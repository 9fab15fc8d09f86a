/*
 * Edits two comma-separated lists of file extensions that are stored in the FTP profiles
 * properties file under the keys "_asciiExtensions" and "_binaryExtensions". loadData reads both
 * keys and falls back to built-in lists when a key is absent. save reloads the whole file from
 * disk, replaces only these two keys, and writes it back with the header "Host_Data", so profile
 * entries in the same file are kept. The window is a JFrame with the application icon rather than
 * a dialog tied to a parent, and actionPerformed routes the buttons by their localized labels.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AsciiBinary extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
  JButton cancelButton;
  JButton helpButton;
  JButton saveButton;
  JLabel asciiLabel;
  JLabel binaryLabel;
  JTextField asciiText;
  JTextField binaryText;

  /**
   * Constructor of the class.
   */
  public AsciiBinary() {
    setTitle("Transfer Mode");
    // These starting bounds come before pack, which is called later in the constructor.
    this.setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(5, 5));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
    saveButton = new JButton(MessagesGui.getString("All.save"));

    asciiLabel = new JLabel("Ascii Extensions", SwingConstants.RIGHT);
    binaryLabel = new JLabel("Binary Extensions", SwingConstants.RIGHT);

    asciiText = new JTextField(40);
    asciiText.addMouseListener(new CopyPasteClipboard(asciiText));
    binaryText = new JTextField(40);
    binaryText.addMouseListener(new CopyPasteClipboard(binaryText));

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(saveButton);
    p1.add(cancelButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);

    int strut = 5;
    int biggestLabelSize = Math.max(binaryLabel.getPreferredSize().width, asciiLabel.getPreferredSize().width);
    biggestLabelSize = Math.max(biggestLabelSize, binaryLabel.getPreferredSize().width);

    JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(binaryLabel);
    // The strut makes each label plus strut span the widest label width plus 5 pixels, so the two
    // text fields start at the same x position.
    p3.add(Box.createHorizontalStrut((strut - binaryLabel.getPreferredSize().width) + biggestLabelSize));
    p3.add(binaryText);
    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(asciiLabel);
    p4.add(Box.createHorizontalStrut((strut - asciiLabel.getPreferredSize().width) + biggestLabelSize));
    p4.add(asciiText);


    // The ASCII row is added first, so it shows above the binary row even though the binary row's
    // panel was built first.
    JPanel p5 = new JPanel(new GridLayout(2, 1, 5, 5));
    p5.add(p4);
    p5.add(p3);

    getContentPane().add(p5, BorderLayout.CENTER);

    helpButton.addActionListener(this);
    saveButton.addActionListener(this);
    cancelButton.addActionListener(this);

    loadData();
    pack();
    GuiUtils.centerMe(this);
    this.setIconImage(MainToolbar.getApplicationImage());
    setVisible(true);
    new HelpFile(this);
  }

  /**
   * Load fields with existing data.
   */
  private void loadData() {
    try {
      // The extension lists live in the same file as the FTP profiles, at
      // Paths.FTP_PROFILES_FILEPATH.
      Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

      // If the key is missing, the field shows ".txt,.htm,.html". The binary default below applies
      // the same way.
      String asciiExtensions = props.getProperty("_asciiExtensions",".txt,.htm,.html");
      asciiText.setText(asciiExtensions);

      String binaryExtensions = props.getProperty("_binaryExtensions",".gif,.jpg,.png,.tiff,.bmp,.doc,.xls,.mdb,.ppt");
      binaryText.setText(binaryExtensions);
    }
    catch (Exception e) {
      // If loading throws, the error is logged and any field not yet filled stays empty.
      Log.debug(e);
    }
  }
 /**
  * The button listener class.
  */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();

      if (cmd.equals(MessagesGui.getString("All.cancel"))) {
        cancel();
      }
      else if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      }
      else if (cmd.equals(MessagesGui.getString("All.help"))) {
        // Help is opened with the localized "Automize.setParameters" string as its key.
        new HelpFile(MessagesGui.getString("Automize.setParameters"));
      }
    }
    catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Close and exit dialog
   */
  void cancel() {
    dispose();
  }

  /**
   * Save changes in file.
   */
  void save() {
    try {
      // The file is reloaded just before writing, so entries changed elsewhere since the window
      // opened are kept and only the two extension keys are replaced.
      Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
      String key = "_asciiExtensions";
      String value = asciiText.getText();
      // The field text is stored exactly as typed, with no trimming and no check of the list
      // format.
      props.put(key,value);
      key = "_binaryExtensions";
      value = binaryText.getText();
      props.put(key,value);
      // Saving writes the file but does not close the window. Only Cancel disposes it.
      UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_Data");
    }
    catch (Exception e) {
      // A read or write failure is only logged, so the window gives the user no sign that saving
      // failed.
      Log.debug(e);
    }
  }
}
