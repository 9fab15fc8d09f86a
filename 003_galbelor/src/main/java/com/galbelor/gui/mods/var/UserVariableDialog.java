/*
 * Shows a window for managing user variables kept as key/value pairs in the properties file at
 * Paths.USER_VARIABLES_FILEPATH, and for building a command line that sets or gets one of them.
 * Every create, edit, delete and value lookup reloads that file through UtilityMethods and changes
 * the Properties. Writes then save the whole set back. The variable drop-down is filled once from
 * the file's sorted keys and is then kept in step by queueing adds and removals on the event
 * thread. Selection changes in either drop-down rebuild the command and working-directory fields,
 * and the two copy buttons place those fields on the system clipboard.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.core.EngineLauncher;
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Acts as its own listener for every button and both drop-downs, so actionPerformed and
 * itemStateChanged decide what to do from the event itself.
 */
public class UserVariableDialog extends JFrame implements ActionListener,
		ClipboardOwner, ItemListener {

	/**
	 * GUI that allows user to store key/value pairs in a text properties file on disk
	 * Also allows the user to recall the key's value from the property file 
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Cancel and help are dispatched by their label text, and the other buttons by object identity
	 * in actionPerformed.
	 */
	JButton cancelButton, createButton, editButton, deleteButton, copyWorkingDirectoryButton,
			copyCommandlineButton, helpButton, codeButton;
	/**
	 * variableValueValueLabel shows the stored value of the selected variable; the other labels
	 * are captions.
	 */
	JLabel commandLabel, dirLabel, variableNameLabel, variableValueLabel,
			variableValueValueLabel, optionLabel;
	JTextField  commandText, dirText;
	/**
	 * variablesCombo is editable, so its selected item can be typed text that is not yet a key in
	 * the file; optionCombo holds only set and get.
	 */
	JComboBox variablesCombo, optionCombo;

	public UserVariableDialog() {
		setTitle(MessagesGui.getString("Automize.variablesUser"));
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(5, 5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		createButton = new JButton("Create New");
		editButton = new JButton("Edit Value");
		deleteButton = new JButton("Delete");
		codeButton = new JButton("Generate Commandline Code");
		
		copyWorkingDirectoryButton = new JButton(MessagesGui
				.getString("SetParametersDialog.copyClipboard"));
		copyCommandlineButton = new JButton(MessagesGui
				.getString("SetParametersDialog.copyClipboard"));


		commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT);
		dirLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), SwingConstants.RIGHT);
		optionLabel = new JLabel(MessagesGui.getString("TaskVariablesCommandline.getSetOptionLabel"), SwingConstants.RIGHT);
		variableNameLabel = new JLabel(MessagesGui.getString("TaskVariablesCommandline.varNameLab"), SwingConstants.RIGHT);
		variableValueLabel = new JLabel("Variable Value", SwingConstants.RIGHT);
		variableValueValueLabel = new JLabel("");
		// Keys are read once here; after that, the drop-down changes only through the add and
		// remove calls queued by the create and delete handlers.
		Vector<String> list = loadVariablesList();
		variablesCombo = new JComboBox(list);
		variablesCombo.setEditable(true);
		commandText = new JTextField(40);
		commandText.addMouseListener(new CopyPasteClipboard(commandText));
		dirText = new JTextField(40);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));
		optionCombo = new JComboBox();
		optionCombo.addItem("set");
		optionCombo.addItem("get");
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		int strut = 5;
		// The widest caption sets the column where every row's control starts.
		int biggestLabelSize = Math.max(variableNameLabel.getPreferredSize().width, commandLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, dirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(variableNameLabel);
		// Pads each row to the widest caption. With strut 5, a widest width of 120 and this label
		// at 80, the gap is 45, so the control starts at 125 like the other rows.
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


		// Six rows, one for each panel or separator label added below.
		JPanel p5 = new JPanel(new GridLayout(6, 1, 5, 5));

		p5.add(p2);
		p5.add(p2b);
		p5.add(new JLabel("---------------- SET / GET variable via commandline for use in scripts/batch files ----------------"));
		p5.add(p2a);
		p5.add(p3);
		p5.add(p4);
		getContentPane().add(p5, BorderLayout.CENTER);


		helpButton.addActionListener(this);
		createButton.addActionListener(this);
		editButton.addActionListener(this);
		deleteButton.addActionListener(this);
		copyWorkingDirectoryButton.addActionListener(this);
		copyCommandlineButton.addActionListener(this);
		codeButton.addActionListener(this);
		cancelButton.addActionListener(this);
		variablesCombo.addItemListener(this);
		optionCombo.addItemListener(this);
		pack();
		GuiUtils.centerMe(this);
		setIconImage(MainToolbar.getApplicationImage());
		setVisible(true);
		new HelpFile(this);
		// select first object as default
		if (variablesCombo.getItemCount() > 0) {
			variablesCombo.setSelectedIndex(0);
		}
		// Shows the stored value for the preselected variable once the window is up; nothing
		// changes if the list is empty.
		updateVariableValueLabel();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try
		{
			String cmd = ae.getActionCommand();
			Object evt = ae.getSource();
			// The two copy buttons share one label, so only the event source tells them apart;
			// cancel and help are matched on their localized label instead.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (evt.equals(this.codeButton)) {
				generateCode();
			} else if (evt.equals(copyWorkingDirectoryButton)) {
				copyWorkingDirectoryToClipBoard();
			} else if (evt.equals(copyCommandlineButton)) {
				copyCommandlineToClipBoard();
			} else if (evt.equals(this.createButton)) {
				createNewVariable();
			} else if (evt.equals(this.editButton)) {
				editVariableValue();
			} else if (evt.equals(this.deleteButton)) {
				deleteVariableValue();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile(MessagesGui.getString("Automize.variablesUser"));
			} // helpButton
		}
		catch (Exception e)
		{
			// Any failure in a handler is only logged, and no message reaches the user.
			Log.debug(e);
		}
	} // actionPerformed

	@Override
	public void itemStateChanged(ItemEvent ae)
	{
		// Runs for both drop-downs. A selection change sends a deselect and a select event, so
		// both calls run twice; each reads the current selection, so the result is the same.
		generateCode();
		updateVariableValueLabel();
	} // itemStateChanged

	
	/**
	 * Call this method to remove the value stored in the property file
	 */
	private void deleteVariableValue()
	{
		Object item = variablesCombo.getSelectedItem();
		String selectedVariable = "";
		if (item == null)
		{
			JOptionPane.showMessageDialog(this, "Error: nothing selected");
			return;
		}
		selectedVariable = item.toString();
		// The whole file is reloaded, the key is removed, and all remaining pairs are written
		// back; a key that is absent leaves the stored pairs unchanged.
		Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		userProps.remove(selectedVariable);
		UtilityMethods.saveProperties(userProps, Paths.USER_VARIABLES_FILEPATH, "");
		
		// Remove old entry from drop-down
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				variablesCombo.removeItem(item);

			}
		}); //invokeLater
	}

	private void editVariableValue()
	{
		Object item = variablesCombo.getSelectedItem();
		String selectedVariable = "";
		if (item == null)
		{
			JOptionPane.showMessageDialog(this, "Error: nothing selected");
			return;
		}
		selectedVariable = item.toString();		
		Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		
		JTextField varName = new JTextField(20);
		varName.setText(selectedVariable);
		JTextField varValue = new JTextField(20);
		// Prefills the current value, which is empty when the key is missing from the file.
		varValue.setText(userProps.getProperty(selectedVariable, ""));

		// With two rows and four components, GridLayout makes two columns, pairing each caption
		// with its field.
		JPanel myPanel = new JPanel(new GridLayout(2, 1));
		myPanel.add(new JLabel("Variable Name:"));
		myPanel.add(varName);
		myPanel.add(new JLabel("Variable Value:"));
		myPanel.add(varValue);

		int result = JOptionPane.showConfirmDialog(null, myPanel, 
				"Please Enter variable name and value", JOptionPane.OK_CANCEL_OPTION);
		//  Do nothing user cancelled
		if (result == JOptionPane.OK_OPTION) {
			String name = varName.getText();
			// Only the space character is rejected; an empty name passes this check.
			if (name.indexOf(" ") > -1)
			{
				JOptionPane.showMessageDialog(this, "Error:  variable name cannot have spaces");
				return;
			} 
			String value = varValue.getText();
			// The name field can be edited, so the value is stored under whatever name is entered.
			userProps.put(name, value);
			UtilityMethods.saveProperties(userProps, Paths.USER_VARIABLES_FILEPATH, "");

			// Refreshes the label from the file just saved.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateVariableValueLabel();
					
				}
			}); //invokeLater			
		}

		
	}

	private void createNewVariable()
	{
		JTextField varName = new JTextField(20);
		JTextField varValue = new JTextField(20);

		JPanel myPanel = new JPanel(new GridLayout(2, 1));
		myPanel.add(new JLabel("Variable Name:"));
		myPanel.add(varName);
		myPanel.add(new JLabel("Variable Value:"));
		myPanel.add(varValue);

		int result = JOptionPane.showConfirmDialog(null, myPanel, 
				"Please Enter variable name and value", JOptionPane.OK_CANCEL_OPTION);
		//  Do nothing user cancelled
		if (result == JOptionPane.OK_OPTION) {
			String name = varName.getText();
			if (name.indexOf(" ") > -1)
			{
				JOptionPane.showMessageDialog(this, "Error:  variable name cannot have spaces");
				return;
			} 
			String value = varValue.getText();
			// Loaded only after OK, so a cancelled dialog never reads or writes the file.
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			// An existing name gets its value replaced in the file, while addItem below still
			// appends another drop-down entry.
			userProps.put(name, value);
			UtilityMethods.saveProperties(userProps, Paths.USER_VARIABLES_FILEPATH, "");

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					variablesCombo.addItem(name);
				}
			}); //invokeLater

		}
	}

	private void updateVariableValueLabel()
	{
		// Returns quietly when nothing is selected, leaving the previous text in the label.
		Object item = variablesCombo.getSelectedItem();
		if (item == null)
		{
			return;
		}
		String variable = item.toString();
		// Reads the file on each call, so the label reflects the latest saved contents.
		Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		String val = userProps.getProperty(variable, "");
		variableValueValueLabel.setText(val);
	}


	void cancel() {
		this.dispose();
	} // cancel

	/**
	 * Required by ClipboardOwner. The copy methods pass this dialog as owner, and losing ownership
	 * needs no action.
	 */
	public void lostOwnership(Clipboard parClipboard, Transferable parTransferable) {
	} // lostOwnership

	/**
	 * Copies whatever text the field holds, including manual edits; failures from the system
	 * clipboard are only logged.
	 */
	void copyWorkingDirectoryToClipBoard() {
		try {
			String sel = dirText.getText();
			StringSelection fieldContent = new StringSelection(sel);
			Clipboard clipboard = getToolkit().getSystemClipboard();
			clipboard.setContents(fieldContent, this);
		} catch (Exception e) {
			Log.debug(e);
		}
	} // copyWorkingDirectoryToClipBoard

	void copyCommandlineToClipBoard() {
		try {
			String sel = commandText.getText();
			StringSelection fieldContent = new StringSelection(sel);
			Clipboard clipboard = getToolkit().getSystemClipboard();
			clipboard.setContents(fieldContent, this);
		} catch (Exception e) {
			Log.debug(e);
		}
	} // copyCommandlineToClipBoard

	/**
	 * Builds the command from the java.home runtime, the engine classpath and the UserVariable
	 * class with the chosen option, and fills the working-directory field from user.dir. Returns
	 * without changes when no variable is selected.
	 */
	void generateCode()
	{
		try     
		{
			Object item = variablesCombo.getSelectedItem();
			if (item == null)
			{
				return;
			}			
			String variable = variablesCombo.getSelectedItem().toString();
			String option = optionCombo.getSelectedItem().toString();
			String java_home = System.getProperty("java.home");
			// Get path to user's directory
			String user_dir = System.getProperty("user.dir");
			String file_sep = File.separator;
			String java_exec = "java";
			String os = System.getProperty("os.name").toLowerCase();
			// On Windows javaw.exe is used, so the generated command opens no console window.
			if (os.indexOf("win") > -1)
				java_exec = "javaw.exe";
			// Get path to java and javaw executable
			String java_exe = java_home + file_sep + "bin"
					+ file_sep + java_exec;
			// Quotes a Windows path that has spaces: a java.home of C:\Program Files\Java\jre
			// yields the quoted path C:\Program Files\Java\jre\bin\javaw.exe wrapped in double
			// quotes.
			if ((os.indexOf("win") > -1) && (java_exe.indexOf(" ") > -1))
			{
				java_exe = "\"" + java_exe + "\"";
			}
			// Appended directly after the executable, with no separator inserted here.
			String classpath = EngineLauncher.getEngineClasspath();
			String task_class = "";
			// set adds the literal placeholder variable_value for the user to replace, while get
			// passes only the name. With variable foo and get, the command ends in UserVariable
			// get foo.
			if (option.equals("set"))
			{
				task_class = " com.galbelor.engine.mods.var.UserVariable " + option + " " 
					+ variable + " variable_value";				
			}
			else
				task_class = " com.galbelor.engine.mods.var.UserVariable " + option + " " 
					+ variable;

			String code = java_exe + classpath + task_class;
			commandText.setText(code);
			dirText.setText(user_dir);
		}
		catch(Exception e) 
		{
			Log.debug(e);
		}
	}
	
	/**
	 * Loads property file and load the keys that are the variables set by the user
	 */
	static Vector<String> loadVariablesList()
	{
		// Stays empty if loading fails before any key is read; a later failure returns the keys
		// gathered so far.
		Vector<String> list = new Vector<String>();
		try
		{
			Properties userProps = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
			// propertyNames also lists keys from any defaults of the loaded Properties.
			Enumeration<?> enumer = userProps.propertyNames();
			while (enumer.hasMoreElements())
			{
				String key = (String)enumer.nextElement();				
				list.add(key);
			}
			// Sorted by String natural order, so names appear case-sensitively with uppercase
			// before lowercase.
			Collections.sort(list);
			return list;
		}
		catch ( Exception e)
		{
			Log.debug(e);
		}
		return list;
		
	}
	
} // class UserVariableDialog
