/*
 * Builds a window that generates a command line for reading or setting one user variable. This
 * mirrors the task-variable window, but the names come from a single user variables properties
 * file instead of a folder. Selecting a name or a set/get option, or pressing generate, rewrites
 * the command and working-directory fields through generateCode. Copy sends the text selected in
 * either field to the system clipboard.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class UserVariableDialog extends JFrame implements ActionListener, ClipboardOwner, ItemListener {
private static final long serialVersionUID=1L;
JButton cancelButton,copyButton,helpButton,codeButton;
JLabel commandLabel,dirLabel,variableNameLabel,optionLabel;
JTextField commandText,dirText;
JComboBox variablesCombo;
JComboBox optionCombo;

public UserVariableDialog()
{
	setTitle(MessagesGui.getString("Automize.variablesUser"));
	setBounds(new Rectangle(0,0,350,250));
	getContentPane().setLayout(new BorderLayout(5,5));
	helpButton=new JButton(MessagesGui.getString("All.help"));
	cancelButton=new JButton(MessagesGui.getString("All.cancel"));
	codeButton=new JButton(MessagesGui.getString("SetParametersDialog.generateCode"));
	copyButton=new JButton(MessagesGui.getString("SetParametersDialog.copyClipboard"));
	commandLabel=new JLabel(MessagesGui.getString("Command.commandLabel"),SwingConstants.RIGHT);
	dirLabel=new JLabel(MessagesGui.getString("Command.directoryLabel"),SwingConstants.RIGHT);
	optionLabel=new JLabel(MessagesGui.getString("TaskVariablesCommandline.getSetOptionLabel"),SwingConstants.RIGHT);
	variableNameLabel=new JLabel(MessagesGui.getString("TaskVariablesCommandline.varNameLab"),SwingConstants.RIGHT);
	// The combo is built once here from the user variables file and is not refreshed while the
	// window is open.
	variablesCombo=loadVariablesList();
	// Editable, so names missing from the file can still be entered.
	variablesCombo.setEditable(true);
	commandText=new JTextField(40);
	commandText.addMouseListener(new CopyPasteClipboard(commandText));
	dirText=new JTextField(40);
	dirText.addMouseListener(new CopyPasteClipboard(dirText));
	// Only "set" adds a value placeholder in generateCode; every other option yields the get form.
	optionCombo=new JComboBox();
	optionCombo.addItem("set");
	optionCombo.addItem("get");

	JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(copyButton);
	p1.add(codeButton);
	p1.add(cancelButton);
	p1.add(helpButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1,BorderLayout.NORTH);

	int strut=5;
	// Padding aligns the input fields. Each strut is 5 plus the gap between its own label and the
	// widest label, so a label 40 pixels narrower than the widest gets a 45-pixel strut.
	int biggestLabelSize=Math.max(variableNameLabel.getPreferredSize().width,commandLabel.getPreferredSize().width);
	biggestLabelSize=Math.max(biggestLabelSize,dirLabel.getPreferredSize().width);
	biggestLabelSize=Math.max(biggestLabelSize,optionLabel.getPreferredSize().width);
	JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
	p2.add(variableNameLabel);
	p2.add(Box.createHorizontalStrut(strut-variableNameLabel.getPreferredSize().width+biggestLabelSize));
	p2.add(variablesCombo);
	
	JPanel p2a=new JPanel(new FlowLayout(FlowLayout.LEFT));
	p2a.add(optionLabel);
	p2a.add(Box.createHorizontalStrut(strut-optionLabel.getPreferredSize().width+biggestLabelSize));
	p2a.add(optionCombo);

	JPanel p3=new JPanel(new FlowLayout(FlowLayout.LEFT));
	p3.add(dirLabel);
	p3.add(Box.createHorizontalStrut(strut-dirLabel.getPreferredSize().width+biggestLabelSize));
	p3.add(dirText);

	JPanel p4=new JPanel(new FlowLayout(FlowLayout.LEFT));
	p4.add(commandLabel);
	p4.add(Box.createHorizontalStrut(strut-commandLabel.getPreferredSize().width+biggestLabelSize));
	p4.add(commandText);

	JPanel p5=new JPanel(new GridLayout(4,1,5,5));
	p5.add(p2);
	p5.add(p2a);
	p5.add(p3);
	p5.add(p4);
	
	getContentPane().add(p5,BorderLayout.CENTER);
	helpButton.addActionListener(this);
	copyButton.addActionListener(this);
	codeButton.addActionListener(this);
	cancelButton.addActionListener(this);
	// Registering both combos makes every selection change regenerate the command text.
	variablesCombo.addItemListener(this);
	optionCombo.addItemListener(this);
	pack();
	GuiUtils.centerMe(this);

	setIconImage(GlobalsGui.getApplicationImage());
	setVisible(true);
	new HelpFile(this);
	// Skipped when the file gave no names, leaving both combos unselected for the name.
	if (variablesCombo.getItemCount() > 0)
		variablesCombo.setSelectedIndex(0);
}

/**
 * Buttons are told apart by comparing the action command, which defaults to the button text, with
 * the same localized strings used to label them.
 */
public void actionPerformed(ActionEvent ae)
{
	try
	{
		String cmd=ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if (cmd.equals(MessagesGui.getString("SetParametersDialog.generateCode")))
			generateCode();
		else if (cmd.equals(MessagesGui.getString("SetParametersDialog.copyClipboard")))
			copy();
		else
		if (cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile(MessagesGui.getString("Automize.variablesUser"));
	}
	catch (Exception e)
	{
		Log.debug(e);
	}
}

/**
 * Called for deselection as well as selection. Both calls rewrite the same two fields, so only the
 * final state matters.
 */
public void itemStateChanged(ItemEvent ae)
{
	generateCode();
}

void cancel()
{
	dispose();
}

/**
 * Required by ClipboardOwner; there is nothing to release when another owner takes over.
 */
public void lostOwnership(Clipboard parClipboard,Transferable parTransferable)
{
}

/**
 * Only one selection is copied: the command field's if it has one, otherwise the directory
 * field's. An error dialog appears when neither has one.
 */
void copy()
{
	try
	{
		String sel=commandText.getSelectedText();
		if (sel==null)
		{
			sel=dirText.getSelectedText();
			if (sel==null)
			{
				JOptionPane.showMessageDialog(null,MessagesGui.getString("SetParametersDialog.nothinSelMsg"),
						MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		StringSelection fieldContent=new StringSelection(sel);
		Clipboard clipboard=getToolkit().getSystemClipboard();
		clipboard.setContents(fieldContent,this);
	}
	catch (Exception e)
	{
		Log.debug(e);
	}
}

/**
 * Exceptions are caught and logged, so a missing selection leaves the fields unchanged.
 */
void generateCode()
{
	try
	{
		String variable=variablesCombo.getSelectedItem().toString();
		String option=optionCombo.getSelectedItem().toString();

		//generate code
		String java_home=System.getProperty("java.home");
		String user_dir=System.getProperty("user.dir");
		String file_sep=File.separator;

		String java_exec="java";
		//use <os.name> system property to determine if on windows -
		String os=System.getProperty("os.name").toLowerCase();
		// A lowercase OS name containing "win" switches the launcher to javaw.exe, and only then
		// is a path with spaces quoted.
		if (os.indexOf("win")>-1)
			java_exec="javaw.exe";

		String java_exe=java_home+file_sep+"bin"+file_sep+java_exec;
		//if windows and space in path, add quotes -
		if ((os.indexOf("win")>-1)&&(java_exe.indexOf(" ")>-1))
			java_exe="\""+java_exe+"\"";

		String classpath=EngineLauncher.getEngineClasspath();

		String task_class="";
		// For option "set" and variable "path", this yields "
		// com.galbelor.engine.mods.var.UserVariable set path variable_value". The literal
		// variable_value is left for the user to replace.
		if (option.equals("set"))
			task_class=" com.galbelor.engine.mods.var.UserVariable "+option+" "+variable+" variable_value";
		else
			task_class=" com.galbelor.engine.mods.var.UserVariable "+option+" "+variable;

		String code=java_exe+classpath+task_class;
		commandText.setText(code);
		// The working directory offered is the GUI process's user.dir.
		dirText.setText(user_dir);
	}
	catch (Exception e)
	{
		Log.debug(e);
	}
}

/**
 * Loads only the keys of the user variables file, sorted alphabetically. Keys are unique within
 * one Properties object, so no name repeats.
 */
static JComboBox loadVariablesList()
{
	JComboBox variablesCombo=new JComboBox();
	try
	{
		Properties userProps=UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH);
		Enumeration enumer=userProps.propertyNames();
		ArrayList list=new ArrayList();
		while (enumer.hasMoreElements())
		{
			String key=(String) enumer.nextElement();
			list.add(key);
		}
		// Items are added only after sorting, so a read failure yields an empty combo.
		Collections.sort(list);
		for (int i=0 ; i<list.size() ; i++)
			variablesCombo.addItem((list.get(i)));
		return variablesCombo;
	}
	catch (Exception e)
	{
		Log.debug(e);
	}
	return variablesCombo;
}

}
