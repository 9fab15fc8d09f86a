/*
 * Lets a user create, edit, delete and view named variables kept in a properties file at
 * Paths.USER_VARIABLES_FILEPATH, and builds a Java command line for reading or writing one of them
 * from scripts. Every create, edit, delete and label refresh reloads the whole file, changes it
 * and then saves it back, so the file is the only shared state and the combo box only mirrors its
 * keys. A key marked for encryption is stored with the prefix ENCRYPTED:: and a value produced by
 * a StringEncrypter built with "DESede". Selection changes in either combo regenerate the command
 * text and the working-directory field and refresh the value label.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.StringEncrypter;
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
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A single frame is its own listener for buttons and combos, and its own clipboard owner for the
 * two copy buttons.
 */
public class UserVariableDialog extends JFrame implements ActionListener, ClipboardOwner, ItemListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Buttons are told apart in actionPerformed by source, except cancel and help, which are
	 * matched by their label text.
	 */
	JButton cancelButton, createButton, editButton, deleteButton, copyWorkingDirectoryButton, copyCommandlineButton, helpButton, codeButton;
	/**
	 * variableValueValueLabel shows the stored text for the selected key, which for an encrypted
	 * key is the encrypted form.
	 */
	JLabel commandLabel, dirLabel, variableNameLabel, variableValueLabel, variableValueValueLabel, optionLabel;	
	JTextField commandText, dirText;
	/**
	 * variablesCombo lists the stored property keys, prefix included; optionCombo holds only "set"
	 * and "get".
	 */
	JComboBox variablesCombo, optionCombo;

	public UserVariableDialog() {

			setTitle(MessagesGui.getString("Automize.variablesUser"));
			setBounds(new Rectangle(0, 0, 350, 250));

			getContentPane().setLayout(new BorderLayout(5, 5));

			// buttons
			helpButton = new JButton(MessagesGui.getString("All.help"));
			cancelButton = new JButton(MessagesGui.getString("All.cancel"));			
			createButton = new JButton("Create New");
			editButton = new JButton("Edit Value");
			deleteButton = new JButton("Delete");
			codeButton = new JButton("Generate Commandline Code");
			copyWorkingDirectoryButton = new JButton(MessagesGui.getString("SetParametersDialog.copyClipboard"));
			copyCommandlineButton = new JButton(MessagesGui.getString("SetParametersDialog.copyClipboard"));
			
			// labels
			commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), JLabel.RIGHT);
			dirLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), JLabel.RIGHT);
			optionLabel = new JLabel(MessagesGui.getString("TaskVariablesCommandline.getSetOptionLabel"), JLabel.RIGHT);
			variableNameLabel = new JLabel(MessagesGui.getString("TaskVariablesCommandline.varNameLab"), JLabel.RIGHT);
			variableValueLabel = new JLabel("Variable Value", JLabel.RIGHT);
			variableValueValueLabel = new JLabel("");

			//combo boxes
			Vector<String> list = loadVariablesList();
			// The combo takes the sorted key list; when the list is not empty the Vector-backed
			// model starts with its first key selected.
			variablesCombo = new JComboBox<>(list);
			// Editable, so typed text can become the selected item even when no such key is
			// stored; lookups then fall back to an empty value.
			variablesCombo.setEditable(true);

			// text fields
			commandText = new JTextField(40);
			commandText.addMouseListener(new CopyPasteClipboard(commandText));
			dirText = new JTextField(40);
			dirText.addMouseListener(new CopyPasteClipboard(dirText));

			optionCombo = new  JComboBox<>();
			optionCombo.addItem("set");
			optionCombo.addItem("get");
						
			// top panel
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
				p1.add(cancelButton);	
				p1.add(helpButton);
				p1.add(new FeedBack(getClass().getName()).getButton());
				
			getContentPane().add(p1, BorderLayout.NORTH);
			
			int strut = 5;
			// The widest of the name, command, directory and option labels sets the column where
			// the fields start.
			int biggestLabelSize = Math.max(variableNameLabel.getPreferredSize().width, commandLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, dirLabel.getPreferredSize().width);
			biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
			

			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2.add(variableNameLabel);
			// Each strut is strut minus its own label width plus the widest width, so label plus
			// strut always spans widest plus 5; for example a widest of 120 and a label of 80 give
			// a strut of 45 and a total of 125.
			p2.add(Box.createHorizontalStrut(strut - variableNameLabel.getPreferredSize().width + biggestLabelSize));
			p2.add(variablesCombo);
			p2.add(createButton);
			p2.add(editButton);
			p2.add(deleteButton);
			
			JPanel p2b = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2b.add(variableValueLabel);
			p2b.add(Box.createHorizontalStrut(strut - variableValueLabel.getPreferredSize().width + biggestLabelSize));
			p2b.add(variableValueValueLabel);

			JPanel p2a = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2a.add(optionLabel);
			p2a.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
			p2a.add(optionCombo);
			p2a.add(codeButton);

			JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p3.add(dirLabel);
			p3.add(Box.createHorizontalStrut(strut - dirLabel.getPreferredSize().width + biggestLabelSize));
			p3.add(dirText);
			p3.add(copyWorkingDirectoryButton);

			JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(commandLabel);
			p4.add(Box.createHorizontalStrut(strut - commandLabel.getPreferredSize().width + biggestLabelSize));
			p4.add(commandText);
			p4.add(copyCommandlineButton);
		
			JPanel p5 = new JPanel(new GridLayout(6, 1, 5, 5));
			p5.add(p2);
			p5.add(p2b);
			// The grid has six rows and exactly six components are added, one per row.
			p5.add(new JLabel("---------------- SET / GET variable via commandline for use in scripts/batch files ----------------"));
			p5.add(p2a);
			p5.add(p3);
			p5.add(p4);

			// placing the dialog components
			getContentPane().add(p5, BorderLayout.CENTER);

			// set listeners
			helpButton.addActionListener(this);
			createButton.addActionListener(this);
			editButton.addActionListener(this);
			deleteButton.addActionListener(this);
			copyWorkingDirectoryButton.addActionListener(this);
			copyCommandlineButton.addActionListener(this);
			codeButton.addActionListener(this);
			cancelButton.addActionListener(this);
			// Both combos share itemStateChanged, so changing either one regenerates the command
			// and refreshes the value label.
			variablesCombo.addItemListener(this);
			optionCombo.addItemListener(this);
			
			
			//set size of the dialog
			pack();
			GuiUtils.centerMe(this);
			this.setIconImage(MainToolbar.getApplicationImage());
			this.setVisible(true);
			new HelpFile(this);
			
			// Choosing index 0 fires the item listener only if the selection actually changes, so
			// the label is refreshed explicitly on the next line.
			if (variablesCombo.getItemCount() > 0) {
				variablesCombo.setSelectedIndex(0);
			}
			updateVariableValueLabel();
			
		 	// add listener for ESCAPE key to close dialog
			GuiUtils.addEscapeListener(this);
			
			
		}

	  @Override
	public void actionPerformed(ActionEvent ae) {
		 try {
			 
			 String cmd = ae.getActionCommand();
			 Object evt = ae.getSource();
			 
			 // Cancel and help are recognised by their localized label text, while the two copy
			 // buttons share one label and can only be told apart by source.
			 if (cmd.equals(MessagesGui.getString("All.cancel"))) {
					cancel();
			 } else if ( evt.equals(codeButton)) {
				 generateCode();
			 } else if (evt.equals(copyWorkingDirectoryButton)) {
				 copyWorkingDirectoryToClipBoard();
			 } else if (evt.equals(copyCommandlineButton)) {
				 copyCommandlineToClipBoard();
			 } else if (evt.equals(createButton)) {
				 createNewVariable();
			 } else if (evt.equals(editButton)) {
				 editVariableValue();
			 } else if (evt.equals(deleteButton)) {
				 deleteVariableValue();
			 } else if (cmd.equals(MessagesGui.getString("All.help"))) {
				 new HelpFile(MessagesGui.getString("Automize.variablesUser"));
			 }
		 } catch (Exception e) {
			// Any exception from a handler is only logged, so a failed action leaves the dialog
			// open with no message.
			Log.debug(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ae) {
		generateCode();
		updateVariableValueLabel();
	}
	private void deleteVariableValue() {
		Object item = variablesCombo.getSelectedItem();
		String selectedVariable = "";
		if (item == null) {
			JOptionPane.showMessageDialog(this, "Error: nothing selected");
			return;
		}
		selectedVariable = item.toString();
		
		// The key is removed from a fresh load of the file, so entries added outside this dialog
		// since it opened are kept.
		Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		userProps.remove(selectedVariable);
		UtilityMethods.saveProperties(userProps, Paths.USER_VARIABLES_FILEPATH, "");
		 // The combo item is removed later on the event thread; removing it changes the selection,
		 // which fires the item listener for the new selection.
		 SwingUtilities.invokeLater(new Runnable() { public void run() {
			 variablesCombo.removeItem(item);
		 }});
	}

	private void editVariableValue() {
		Object item = variablesCombo.getSelectedItem();
		String selectedVariable = "";
		if (item == null) {
			JOptionPane.showMessageDialog(this, "Error: nothing selected");
			return;
		}
		selectedVariable = item.toString();
		
		// load the user variables from file
		Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		
		JTextField varName = new JTextField(20);
		varName.setText(selectedVariable);
		JTextField varValueText = new JTextField(20);
		String variableValue = userProps.getProperty(selectedVariable, "");
		varValueText.setText(variableValue);
		
		JPanel myPanel = new JPanel(new GridLayout(3,1));
		myPanel.add(new JLabel("Variable Name:"));
		myPanel.add(varName);
		myPanel.add(new JLabel("Variable Value:"));
		myPanel.add(varValueText);
		JCheckBox encryptCheckbox = new JCheckBox();
		// An encrypted key has its prefix stripped for display, and only such keys get the Encrypt
		// checkbox, shown already ticked.
		if (selectedVariable.startsWith("ENCRYPTED::") ) {
			varName.setText(selectedVariable.substring("ENCRYPTED::".length()));
			encryptCheckbox.setSelected(true);
			
			JPanel encPanel = new JPanel();
			encPanel.add(new JLabel("Encrypt"));
			encPanel.add(encryptCheckbox);
			myPanel.add(encPanel);
		}

		int result = JOptionPane.showConfirmDialog(null, myPanel, 
				"Please Enter variable name and value", JOptionPane.OK_CANCEL_OPTION);
		if (result == JOptionPane.OK_OPTION) {
			String name = varName.getText();
			// Only a literal space character is rejected; other whitespace and an empty name are
			// saved as typed.
			if (name.indexOf(" ")  > -1) {
				JOptionPane.showMessageDialog(this, "Error:  variable name cannot have spaces");
				return;
			}
			String value = varValueText.getText();
			// For an unencrypted key the checkbox is never shown and stays unticked, so the else
			// branch runs; unticking it for an encrypted key stores the field text under the bare
			// name.
			if (encryptCheckbox.isSelected()) {
				try {
					StringEncrypter encrypter = new StringEncrypter("DESede");
					// A value left as shown is the stored encrypted text and is kept as it is.
					String encryptedValue = value.equals(variableValue) ? value : encrypter.encrypt(value);
					userProps.put("ENCRYPTED::" + name, encryptedValue);
				} catch (StringEncrypter.EncryptionException e) {
					Log.debug(e);
					// On encryption failure nothing is put for this key, but the properties are
					// still saved below.
					JOptionPane.showMessageDialog(this, "Error:  Failed to encrypt variable");
				}
			} else {
				// put keys by the name typed in the dialog, so renaming a variable adds a new key
				// rather than changing the selected one.
				userProps.put(name, value);
			}
			
			// save the variables list back to the file
			UtilityMethods.saveProperties(userProps, Paths.USER_VARIABLES_FILEPATH, "");
		
			 // After saving, the label is refreshed from the file on the event thread.
			 SwingUtilities.invokeLater(new Runnable() { public void run() {
				updateVariableValueLabel();
			 }});
		} 
	}

	private void createNewVariable() {
			JTextField varName = new JTextField(20);
			JTextField varValue = new JTextField(20);
			// The grid is declared 3 by 2 but gets five components, so the layout fits them into
			// the rows it needs.
			JPanel myPanel = new JPanel(new GridLayout(3,2));
			myPanel.add(new JLabel("Variable Name:"));
			myPanel.add(varName);
			myPanel.add(new JLabel("Variable Value:"));
			myPanel.add(varValue);
			JCheckBox encryptCheckbox = new JCheckBox();
			JPanel encPanel = new JPanel();
			encPanel.add(new JLabel("Encrypt"));
			encPanel.add(encryptCheckbox);
			myPanel.add(encPanel);
			
			int result = JOptionPane.showConfirmDialog(null, myPanel, 
								"Please Enter variable name and value", JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
			    // The name is final because the Runnable below captures it through addedKey.
			    final String name = varName.getText();
			    if (name.indexOf(" ")  > -1) {
			    	JOptionPane.showMessageDialog(this, "Error:  variable name cannot have spaces");
			    	return;
			    }
			    String value = varValue.getText();
			    // load the user variables from file
				Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
				if (encryptCheckbox.isSelected() ) {
					try {
						StringEncrypter encrypter = new StringEncrypter("DESede");
						// Only the value is encrypted; the key keeps the typed name behind the
						// ENCRYPTED:: prefix.
						String encryptedValue = encrypter.encrypt(value);
						userProps.put("ENCRYPTED::" + name, encryptedValue);
					} catch (StringEncrypter.EncryptionException e) {
						Log.debug(e);
						JOptionPane.showMessageDialog(this, "Error:  Failed to encrypt variable");
					}
				} else {
					userProps.put(name, value);
				}
				
				// save the variables list back to the file
				UtilityMethods.saveProperties(userProps, Paths.USER_VARIABLES_FILEPATH, "");
				
				// the combo lists the stored property keys, including the encryption prefix
				final String addedKey = encryptCheckbox.isSelected() ? "ENCRYPTED::" + name : name;
				 // The new key is appended at the end of the combo, not in sorted position, and
				 // only on the event thread after the save.
				 SwingUtilities.invokeLater(new Runnable() { public void run() {
					variablesCombo.addItem(addedKey);
				 }});
			  
			}
	}

	private void updateVariableValueLabel() {
		// A null selection, for example an empty list, leaves the label's previous text in place.
		Object item = variablesCombo.getSelectedItem();
		if (item==null) {
			return;
		}
		String variable = item.toString();
		
		// The file is reloaded on every call, so the label reflects the latest saved value even
		// after edits made elsewhere.
		Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		// A key not in the file, such as text typed into the editable combo, shows as an empty
		// string.
		String val = userProps.getProperty(variable, "");
		
		variableValueValueLabel.setText(val);
	}


	/**
	   * Close this dialog.
	   */

	  void cancel() {
	    dispose();
	  }

	  /**
	   * Nothing is needed when another program takes the clipboard, since this frame keeps no copy
	   * of what it placed there.
	   */
	  @Override
		public void lostOwnership(Clipboard parClipboard, Transferable parTransferable) {
		}

	  /**
	   * Copy the value of the text field.
	   */

	  void copyWorkingDirectoryToClipBoard() {
	    try {

	      /* Get the String in the field (all of it).
	       * Create a StringSelection (a Transferable from java.awt.datatransfer)
	       * containing that String. */
	    	String sel = dirText.getText();
	      StringSelection fieldContent = new StringSelection(sel);

	      /* Get a Clipboard object. */
	      Clipboard clipboard = this.getToolkit ().getSystemClipboard ();

	      /* Place the contents (plus "owner") of the StringSelection object
	       * onto the main Clipboard. 'this' is the object which
	       * is relinquishing ownership of the clipboard contents,
	       * and provides a lostOwnership method. */
	      clipboard.setContents (fieldContent, this);
	    }

	    /* All exceptions. */
	    catch (Exception e) {
	      // Failures, for example a system clipboard that cannot be reached, are only logged.
	      Log.debug(e);
	    }
	  }
	  void copyCommandlineToClipBoard() {
		    try {

		      /* Get the String in the field (all of it).
		       * Create a StringSelection (a Transferable from java.awt.datatransfer)
		       * containing that String. */
		    	String sel = commandText.getText();
		      StringSelection fieldContent = new StringSelection(sel);

		      /* Get a Clipboard object. */
		      Clipboard clipboard = this.getToolkit ().getSystemClipboard ();

		      /* Place the contents (plus "owner") of the StringSelection object
		       * onto the main Clipboard. 'this' is the object which
		       * is relinquishing ownership of the clipboard contents,
		       * and provides a lostOwnership method. */
		      clipboard.setContents (fieldContent, this);
		    }

		    /* All exceptions. */
		    catch (Exception e) {
		      // As with the directory copy, any failure is only logged and the clipboard is left
		      // as it was.
		      Log.debug(e);
		    }
		  }
	  
	  void generateCode() {
		  try {
				Object item = variablesCombo.getSelectedItem();
				if (item == null) {
					return;
				}
			  // The variable name is the combo text as shown, so an encrypted key appears in the
			  // command with its ENCRYPTED:: prefix.
			  String variable = variablesCombo.getSelectedItem().toString();
			  String option = optionCombo.getSelectedItem().toString();
			  
			  String java_home = System.getProperty("java.home");
				String user_dir = System.getProperty("user.dir");
				String file_sep = File.separator;
				
				String java_exec = "java";
				// The OS name is lowercased so that the "win" test matches names such as "Windows
				// 10".
				String os = System.getProperty("os.name").toLowerCase();
				if (os.indexOf("win") > -1) {
					// On Windows the javaw.exe launcher is used, and elsewhere plain java.
					java_exec = "javaw.exe";
				}
				
				// The executable is built from the running JVM's own home, for example C:\Program
				// Files\Java\jre\bin\javaw.exe on Windows.
				String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;
				if (os.indexOf("win") > -1) {
					// Only on Windows is a path with a space wrapped in double quotes, so the
					// example above becomes "C:\Program Files\Java\jre\bin\javaw.exe".
					if (java_exe.indexOf(" ") > -1) {
						java_exe = "\"" + java_exe + "\"";
					}
				}
				
				String classpath = EngineLauncher.getEngineClasspath();
	
				String task_class = "";
				if (option.equals("set")) {
					// For set, the variable name and the literal word variable_value follow the
					// option; for example FOO gives " com.galbelor.engine.mods.var.UserVariable
					// set FOO variable_value".
					task_class = " com.galbelor.engine.mods.var.UserVariable " + option + " " + variable + " variable_value";
				} else {
					task_class = " com.galbelor.engine.mods.var.UserVariable " + option + " " + variable;
				}
			  
				// The three pieces are joined with no separator added here, so any spacing comes
				// from the pieces themselves.
				String code = java_exe + classpath + task_class;
				
				commandText.setText(code);
				// The working directory shown is this JVM's user.dir, the directory the command is
				// meant to run from.
				dirText.setText(user_dir);
			  					
		  } catch (Exception e) {
			  Log.debug(e);
		  }
	  }

	   /**
	    * Returns the keys of the variables file in sorted order for the combo box.
	    */
	   static Vector<String> loadVariablesList() {
		   Vector<String> list = new Vector<String>();
		   try {
			    Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			    // propertyNames also includes keys from any default Properties, and each key is
			    // cast to String.
			    Enumeration<?> enumer = userProps.propertyNames();
				  while (enumer.hasMoreElements()) {
					  String key = (String) enumer.nextElement();
					  list.add(key);
				  }
				  Collections.sort(list);
				  return list;
		   } catch (Exception e) {
			   // If loading or listing fails, the keys gathered so far are returned unsorted, and
			   // an empty list if none were read.
			   Log.debug(e);
		   }
		   return list;
	   }
}
