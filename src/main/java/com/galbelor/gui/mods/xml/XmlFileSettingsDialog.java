/*
 * A Swing dialog for editing per-file XML settings (line separator, encoding, validation method
 * and validation file) for files taken from a recent-files list. The constructor builds the
 * widgets, fills them from the recent list and a shared properties file, then shows itself. Every
 * setting lives in that one properties file under a key made of the XML path, "_" and a suffix
 * key; loadSettings and the file-selection listener read these keys, and Save writes all four back
 * for the selected path. Changing the validation choice turns the validation-file field and Browse
 * button on or off, and can clear the field.
 */
package com.galbelor.gui.mods.xml;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.RecentItemsList;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class XmlFileSettingsDialog extends javax.swing.JDialog {
  private static final long serialVersionUID = -5664193871882287763L;
  /**
   * Location of the recent XML files list; loadSettings is the only reader, and nothing here
   * writes to it.
   */
  String                    recentFilesSettingsPath = Paths.SETTINGS_FOLDER + File.separator + "xmlmotorRecentFiles.jsd";
  /**
   * Sentinel shown first in the line separator and encoding lists, and selected whenever no value
   * is stored for a file.
   */
  public static String      autodetect             = "autodetect";
  /**
   * One properties file shared by all XML files; entries for different files are told apart only
   * by the path prefix of their keys.
   */
  public static String      xmlFilesSettingsPath   = Paths.SETTINGS_FOLDER + File.separator + "xmlFilesSettings.jsd";
  /**
   * Suffixes joined to a file path with "_", e.g. "/data/a.xml" with encodingKey gives the
   * property key "/data/a.xml_Encoding".
   */
  public static String      lineSeparatorKey       = "LineSeparator";
  public static String      encodingKey            = "Encoding";
  public static String      validationMethodKey    = "ValidationMethod";
  public static String      validationFilepathKey  = "validationFilepath";

  private javax.swing.JButton               cancelButton;
  private javax.swing.JComboBox             encodingComboBox;
  private javax.swing.JLabel                encodingLabel;
  private javax.swing.JButton               helpButton;
  private javax.swing.JButton               validationFilepathBrowseButton;
  private javax.swing.JComboBox             lineSeparatorComboBox;
  private javax.swing.JLabel                lineSeparatorLabel;
  private javax.swing.JButton               saveButton;
  private javax.swing.JToolBar              topToolbar;
  private javax.swing.JComboBox             validationComboBox;
  private javax.swing.JLabel                validationLabel;
  private javax.swing.JComboBox             xmlFilepathComboBox;
  private javax.swing.JTextField            validationFileTextField;
  private javax.swing.JLabel                validationFilepathLabel;

  /**
   * initComponents must run before loadSettings, which fills the widgets it creates. pack comes
   * after loading so the size fits the loaded contents. setVisible is last; when the dialog is
   * modal, the call returns only once the dialog is closed.
   */
  public XmlFileSettingsDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    loadSettings();
    this.pack();
    GuiUtils.centerMe(this);
    this.setTitle("XML File Properties");
    this.setVisible(true);
  }

  private void initComponents() {
    topToolbar = new javax.swing.JToolBar();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    helpButton = new javax.swing.JButton();
    validationFilepathBrowseButton = new javax.swing.JButton();
    validationFileTextField = new javax.swing.JTextField();
    validationFilepathLabel = new javax.swing.JLabel();
    validationLabel = new javax.swing.JLabel();
    validationComboBox = new javax.swing.JComboBox();
    xmlFilepathComboBox = new javax.swing.JComboBox();
    lineSeparatorComboBox = new javax.swing.JComboBox();
    lineSeparatorLabel = new javax.swing.JLabel();
    encodingComboBox = new javax.swing.JComboBox();
    encodingLabel = new javax.swing.JLabel();

    // Closing the window disposes it without saving, the same as Cancel.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    topToolbar.setRollover(true);
    saveButton.setText("Save");
    saveButton.setFocusable(false);
    saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    // Save only disposes the dialog when validation passes and no exception occurs.
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveButtonActionPerformed(evt);
      }
    });

    topToolbar.add(saveButton);

    cancelButton.setText("Cancel");
    cancelButton.setFocusable(false);
    cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    topToolbar.add(cancelButton);

    helpButton.setText("Help");
    helpButton.setFocusable(false);
    helpButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    helpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    helpButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        helpButtonActionPerformed(evt);
      }
    });

    // This listener reloads the other fields for whichever file is now selected. A JComboBox fires
    // one event for the deselected item and one for the newly selected one. The handler ignores
    // the event type, so a single change loads the same settings twice.
    xmlFilepathComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        xmlFilepathComboBoxItemStateChanged(evt);
      }
    });

    validationFilepathBrowseButton.setText("Browse");
    validationFilepathBrowseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        validationFilepathBrowseButtonFileBrowseActionPerformed(evt);
      }
    });

    validationFilepathLabel.setText("Validation File");
    validationLabel.setText("Validation");
    // The handlers compare selections against these display strings, and the strings are also what
    // gets stored as the validation method.
    validationComboBox.addItem("Wellformed Only");
    validationComboBox.addItem("Internal DTD validation");
    validationComboBox.addItem("External XSD validation");
    validationComboBox.addItem("Validate Schema File");
    // This listener also fires when loadSettings or the file listener call setSelectedItem.
    // Choosing anything other than "External DTD validation" or "External XSD validation" clears
    // the validation file text.
    validationComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        validationComboBoxItemStateChanged(evt);
      }
    });

    // The separators are literal escape text: "\\n" is a backslash followed by n, not a newline
    // character. They are stored in exactly that form.
    lineSeparatorComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { XmlFileSettingsDialog.autodetect, "\\n", "\\r\\n", "\\r" }));
    lineSeparatorLabel.setText("Line Separator");
    encodingComboBox.setModel(new javax.swing.DefaultComboBoxModel(XmlFileSettingsDialog.getEncodingList()));
    // Because the box is editable, the user can type a charset name that is not in the list, and
    // getSelectedItem then returns the typed text unchecked.
    encodingComboBox.setEditable(true);
    encodingLabel.setText("Encoding");
    // The vertical layout uses fixed gaps (27 below the toolbar, 101 before the form rows) to keep
    // the file selector and the form rows in separate bands.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(topToolbar, javax.swing.GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(xmlFilepathComboBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addContainerGap()
      )
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(encodingLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(lineSeparatorLabel)
            .addComponent(validationLabel)
            .addComponent(validationFilepathLabel)
          )
          .addGap(18, 18, 18)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
            .addComponent(validationComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(lineSeparatorComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(encodingComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, 238, Short.MAX_VALUE)
            .addComponent(validationFileTextField)
          )
          .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
          .addComponent(validationFilepathBrowseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        )
      )
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(topToolbar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(27, 27, 27)
        .addComponent(xmlFilepathComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(0, 227, Short.MAX_VALUE)
      )
      .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addGap(101, 101, 101)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(encodingComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(encodingLabel)
          )
          .addGap(18, 18, 18)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(lineSeparatorComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(lineSeparatorLabel)
          )
          .addGap(18, 18, 18)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(validationLabel)
            .addComponent(validationComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          )
          .addGap(18, 18, 18)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addComponent(validationFilepathLabel)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(validationFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(validationFilepathBrowseButton)
            )
          )
          .addContainerGap(62, Short.MAX_VALUE)
        )
      )
    );
  }

  /**
   * Fills the file selector from the recent list. It then applies the stored settings of the first
   * listed file, with defaults where keys are missing.
   */
  private void loadSettings() {
    RecentItemsList recentXMLFiles = new RecentItemsList(recentFilesSettingsPath);
    ArrayList<String>    list           = recentXMLFiles.getList();
    // When the list is empty, the method returns before any settings are applied. The file
    // selector stays empty and the other boxes keep their first entries.
    if(list.size() == 0)
      return;
    for(String item : list) {
      xmlFilepathComboBox.addItem(item);
    }
    Properties props = UtilityMethods.loadProperties(xmlFilesSettingsPath);

    // Now load the values for the recently selected xmlFilepath
    String xmlFilepath = xmlFilepathComboBox.getItemAt(0).toString();

    // Item 0 is the first entry of the recent list, and it is the file the settings are applied
    // to.
    Object item = props.get(xmlFilepath + "_" + lineSeparatorKey);
    if(item == null)
      lineSeparatorComboBox.setSelectedItem(autodetect);
    else
      lineSeparatorComboBox.setSelectedItem(item.toString());

    item = props.get(xmlFilepath + "_" + encodingKey);
    if(item == null)
      encodingComboBox.setSelectedItem(autodetect);
    else
      encodingComboBox.setSelectedItem(item.toString());

    item = props.get(xmlFilepath + "_" + validationMethodKey);
    // Without a stored method, the file extension decides the default, ignoring case. "Schema.XSD"
    // gives "Validate Schema File" and "a.xml" gives "Wellformed Only"; both leave the validation
    // file controls disabled.
    if(item == null) {
      if(xmlFilepath.toLowerCase().endsWith(".xsd"))
        validationComboBox.setSelectedItem("Validate Schema File");
      else
        validationComboBox.setSelectedItem("Wellformed Only");
      validationFileTextField.setEnabled(false);
      validationFilepathBrowseButton.setEnabled(false);
    }
    else {
      validationComboBox.setSelectedItem(item.toString());
      // Only the two external methods need a separate validation file, so only they enable the
      // field and the Browse button.
      if(item.toString().equals("External DTD validation") || item.toString().equals("External XSD validation")) {
        validationFileTextField.setEnabled(true);
        validationFilepathBrowseButton.setEnabled(true);
      }
      else {
        validationFileTextField.setEnabled(false);
        validationFilepathBrowseButton.setEnabled(false);
      }
    }
    // The stored path is set after the validation method. Selecting a non-external method triggers
    // the listener, which clears the field, so setting the path earlier would lose it.
    Object path = props.get(xmlFilepath + "_" + validationFilepathKey);
    if(path != null)
      validationFileTextField.setText(path.toString());
  }

  /**
   * Validates the input, then merges this file's four settings into the shared properties file and
   * closes the dialog.
   */
  private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
    try {
      // An external method with an empty file path is rejected with a message. The dialog stays
      // open and nothing is written.
      if((validationComboBox.getSelectedItem().toString().equals("External DTD validation") || validationComboBox.getSelectedItem().toString().equals("External XSD validation")) && validationFileTextField.getText().length() == 0) {
        JOptionPane.showMessageDialog(this, "Validation file is needed for External validation");
        return;
      }
      // The file is reloaded from disk, so entries for other XML files survive the rewrite and
      // only this file's four keys are replaced.
      Properties props = UtilityMethods.loadProperties(xmlFilesSettingsPath);
      // Get the selected xmlFilepath
      String xmlFilepath = xmlFilepathComboBox.getSelectedItem().toString();

      // Store the settings
      props.put(xmlFilepath + "_" + lineSeparatorKey, lineSeparatorComboBox.getSelectedItem().toString());
      props.put(xmlFilepath + "_" + encodingKey, encodingComboBox.getSelectedItem().toString());
      props.put(xmlFilepath + "_" + validationMethodKey, validationComboBox.getSelectedItem().toString());
      // An empty text is stored as an empty value, not removed. On reload the key is then present
      // and sets the field to "".
      props.put(xmlFilepath + "_" + validationFilepathKey, validationFileTextField.getText());
      // The whole property set, including every other file's entries, is written back.
      UtilityMethods.saveProperties(props, xmlFilesSettingsPath, "");
      dispose();
    }
    catch (java.lang.RuntimeException e) {
      // A RuntimeException is logged and the dialog is left open. One source is calling toString
      // on a null selection when no file is listed.
      Log.debug(e);
    }
  }

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    dispose();
  }

  private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
  }

  /**
   * Opens a file chooser for the validation file and starts it in the folder of the selected XML
   * file when that folder exists.
   */
  private void validationFilepathBrowseButtonFileBrowseActionPerformed(java.awt.event.ActionEvent evt) {
    final JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    try {
      String lastXMLFile = "";
      lastXMLFile = xmlFilepathComboBox.getSelectedItem().toString();
      // For a bare file name, getParentFile returns null. exists then throws, and the empty catch
      // leaves the chooser at its default directory.
      java.io.File parentDir = new File(lastXMLFile).getParentFile();
      if(parentDir.exists())
        chooser.setCurrentDirectory(parentDir);
    }
    catch (Exception e) {}
    int returnVal = chooser.showOpenDialog(this);
    // If the user cancels or the chooser fails, the current text is kept.
    if(returnVal == JFileChooser.APPROVE_OPTION)
      validationFileTextField.setText((chooser.getSelectedFile()).getPath());
  }

  /**
   * Turns the validation file controls on for external methods and off for all others.
   */
  private void validationComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    if(validationComboBox == null)
      return;

    Object item = validationComboBox.getSelectedItem();
    if(item == null)
      return;

    if(item.toString().equals("External DTD validation") || item.toString().equals("External XSD validation")) {
      validationFileTextField.setEnabled(true);
      validationFilepathBrowseButton.setEnabled(true);
    }
    else {
      validationFileTextField.setEnabled(false);
      // Clearing the text here means a later Save stores an empty path for non-external methods.
      validationFileTextField.setText("");
      validationFilepathBrowseButton.setEnabled(false);
    }
  }

  /**
   * Applies the stored settings of the newly selected file. This listener has the same defaults as
   * loadSettings but sets no enabled state itself. The state comes from the validation listener,
   * which fires on setSelectedItem only when the selection actually changes.
   */
  private void xmlFilepathComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
    // Load the settings based on the selected xmlFilepath
    Properties props = UtilityMethods.loadProperties(xmlFilesSettingsPath);
    // If the box were empty with no selection, getSelectedItem would return null and this line
    // would throw.
    String xmlFilepath = xmlFilepathComboBox.getSelectedItem().toString();

		Object item = props.get(xmlFilepath + "_" + lineSeparatorKey);
		if(item == null)
			lineSeparatorComboBox.setSelectedItem(autodetect);
		else
			lineSeparatorComboBox.setSelectedItem(item.toString());

		item = props.get(xmlFilepath + "_" + encodingKey);
		if(item == null)
			encodingComboBox.setSelectedItem(autodetect);
		else
			encodingComboBox.setSelectedItem(item.toString());

		item = props.get(xmlFilepath + "_" + validationMethodKey);
		if(item == null) {
			if(xmlFilepath.toLowerCase().endsWith(".xsd"))
				validationComboBox.setSelectedItem("Validate Schema File");
			else
				validationComboBox.setSelectedItem("Wellformed Only");
		}
		else
			validationComboBox.setSelectedItem(item.toString());

    // If the file has no stored path, the field keeps its previous text, unless the validation
    // listener has just cleared it.
    Object path = props.get(xmlFilepath + "_" + validationFilepathKey);
    if(path != null)
      validationFileTextField.setText(path.toString());
  }

  /**
   * Returns the encoding choices: autodetect, UTF-8, then every available charset.
   * 
   * @return Vector
   */
  public static Vector<String> getEncodingList() {
    // A Vector suits the DefaultComboBoxModel constructor, which adds the elements in order.
    Vector<String> encodingList = new Vector<String>();
    // availableCharsets is a map sorted by canonical name, so every entry after the first two
    // comes in alphabetical order.
    java.util.SortedMap charsets = Charset.availableCharsets();
    java.util.Set names = charsets.keySet();

    encodingList.add(XmlFileSettingsDialog.autodetect);
    // UTF-8 is one of the standard charsets every Java platform supports, so it appears again in
    // the sorted part of the list.
    encodingList.add("UTF-8");

    for (Iterator e = names.iterator(); e.hasNext();) {
      String name = (String)e.next();
      encodingList.add(name);
    }
    return encodingList;
  }
}
