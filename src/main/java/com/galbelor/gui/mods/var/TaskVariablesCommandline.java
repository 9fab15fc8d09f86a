/*
 * Builds and displays a command line that reads or writes one task variable through the engine's
 * TaskVariable class from outside the GUI. The constructor fills an editable combo with every
 * property key found in the non-array files of the variables folder, and adds a set/get option
 * combo and two text fields. Any change in either combo, or the code button, calls generateCode,
 * which writes the full Java command into commandText and the working directory into dirText. The
 * copy button puts whichever of those two fields has selected text onto the system clipboard.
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

public class TaskVariablesCommandline extends JFrame implements ActionListener, ClipboardOwner, ItemListener
{
	private static final long serialVersionUID = 1L;
	
	// GUI items
	JButton cancelButton, copyButton, helpButton, codeButton;
	JLabel commandLabel, dirLabel, variableNameLabel, optionLabel;
	JTextField commandText, dirText;
	JComboBox variablesCombo, optionCombo;
		
	/**
	 * Constructor
	 */
	public TaskVariablesCommandline()
	{
		setTitle(MessagesGui.getString("TaskVariablesCommandline.getVarTit"));
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5,5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		codeButton = new JButton(MessagesGui.getString("SetParametersDialog.generateCode"));
		copyButton = new JButton(MessagesGui.getString("SetParametersDialog.copyClipboard"));
		commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT);
		dirLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), SwingConstants.RIGHT);
		optionLabel = new JLabel(MessagesGui.getString("TaskVariablesCommandline.getSetOptionLabel"), SwingConstants.RIGHT);
		variableNameLabel = new JLabel(MessagesGui.getString("TaskVariablesCommandline.varNameLab"), SwingConstants.RIGHT);
		variablesCombo = loadVariablesList();
		variablesCombo.setEditable(true);
		commandText = new JTextField(40); commandText.addMouseListener(new CopyPasteClipboard(commandText));
		dirText = new JTextField(40); dirText.addMouseListener(new CopyPasteClipboard(dirText));
		optionCombo = new JComboBox();
		optionCombo.addItem("set"); optionCombo.addItem("get");

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(copyButton); p1.add(codeButton); p1.add(cancelButton); p1.add(helpButton); p1.add(new FeedBack(getClass().getName()).getButton());
        getContentPane().add(p1,BorderLayout.NORTH);
        int strut = 5;
        // The widest of the four labels sets the column where every input starts.
        int biggestLabelSize = Math.max(variableNameLabel.getPreferredSize().width, commandLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, dirLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Strut width is 5 minus this label's width plus the widest label's width, so the label
        // plus strut always spans widest+5; e.g. widest 120 and label 80 give a 45 pixel strut,
        // 80+45 = 125.
        p2.add(variableNameLabel); p2.add(Box.createHorizontalStrut(strut-variableNameLabel.getPreferredSize().width+biggestLabelSize)); p2.add(variablesCombo);
        JPanel p2a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2a.add(optionLabel); p2a.add(Box.createHorizontalStrut(strut-optionLabel.getPreferredSize().width+biggestLabelSize)); p2a.add(optionCombo);
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(dirLabel); p3.add(Box.createHorizontalStrut(strut-dirLabel.getPreferredSize().width+biggestLabelSize)); p3.add(dirText);
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(commandLabel); p4.add(Box.createHorizontalStrut(strut-commandLabel.getPreferredSize().width+biggestLabelSize)); p4.add(commandText);
        JPanel p5 = new JPanel(new GridLayout(4,1,5,5));
        p5.add(p2); p5.add(p2a); p5.add(p3); p5.add(p4);
        getContentPane().add(p5, BorderLayout.CENTER);		
        
		helpButton.addActionListener(this);
		copyButton.addActionListener(this);
		codeButton.addActionListener(this);
		cancelButton.addActionListener(this);
		variablesCombo.addItemListener(this);
		optionCombo.addItemListener(this);

		pack();
		GuiUtils.centerMe(this);
		setIconImage(MainToolbar.getApplicationImage());
		setVisible(true);
		new HelpFile(this);
		// Selects the first loaded variable when the folder yielded any keys; an empty list leaves
		// the combo with no selection.
		if (variablesCombo.getItemCount()>0) variablesCombo.setSelectedIndex(0);
	}
	/**
	 * Action performed
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		try
		{
			String cmd = ae.getActionCommand();
			// A JButton with no explicit action command reports its text, so each branch matches
			// the same localized label the button was created with.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) cancel();
			else if (cmd.equals(MessagesGui.getString("SetParametersDialog.generateCode"))) generateCode();
			else if (cmd.equals(MessagesGui.getString("SetParametersDialog.copyClipboard"))) copy();
			else if (cmd.equals(MessagesGui.getString("All.help"))) new HelpFile("TaskVariablesCL");
		}
	    catch (Exception e){Log.debug(e);}
	}
	/**
	 * Item state changed
	 */
	@Override
	public void itemStateChanged( ItemEvent ae )
	{
		// Fires for any change in either combo, including deselection, so the command always
		// reflects the current variable and option.
		generateCode();
	}
	/**
	 * Cancel
	 */
	void cancel()
	{
		dispose();
	}
	/**
	 * Lost ownership
	 */
	public void lostOwnership(Clipboard parClipboard,Transferable parTransferable){}
    /**
     * Copy to clipboard
     */
	void copy()
	{
		try
		{
			// The command field's selection takes precedence; the directory field is checked only
			// when the command field has none.
			String sel = commandText.getSelectedText();
			if (sel==null)
			{
				sel = dirText.getSelectedText();
				if (sel==null)
				{
					// With nothing selected in either field, an error dialog is shown and the
					// clipboard is left untouched.
					JOptionPane.showMessageDialog(null, MessagesGui.getString("SetParametersDialog.nothinSelMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return;
				}				
			}
			StringSelection fieldContent = new StringSelection(sel);
			Clipboard clipboard = getToolkit().getSystemClipboard();
			// Passing this frame as owner routes ownership loss to the empty lostOwnership method.
			clipboard.setContents(fieldContent,this);
		}
	    catch (Exception e){Log.debug(e);}
	}
	/**
	 * Generate the code for command line usage of TaskVariable
	 */
	void generateCode()
	{
		try
		{
			// A null selection, as with an empty variables list, throws here; the exception is
			// logged and both fields keep their previous text.
			String variable = variablesCombo.getSelectedItem().toString();
			String option = optionCombo.getSelectedItem().toString();
			String java_home = System.getProperty("java.home");
			String user_dir = System.getProperty("user.dir");
			String file_sep = File.separator;
			String java_exec = "java";
			String os = System.getProperty("os.name").toLowerCase();
			// Any OS name containing "win" switches to javaw.exe; every other OS uses the plain
			// "java" launcher.
			if (os.indexOf("win")>-1) java_exec = "javaw.exe";
			String java_exe = java_home+file_sep+"bin"+file_sep+java_exec;
			// On Windows a launcher path containing a space is wrapped in double quotes so the
			// shell treats it as one token.
			if (os.indexOf("win")>-1 && java_exe.indexOf(" ")>-1) java_exe = "\""+java_exe+"\"";
			String classpath = EngineLauncher.getEngineClasspath();
			String task_class = "";
			// For "set" a literal variable_value placeholder follows the name for the user to
			// replace; for "get" the line ends at the name, e.g. "
			// com.galbelor.engine.mods.var.TaskVariable get count".
			if (option.equals("set")) task_class = " com.galbelor.engine.mods.var.TaskVariable "+option+" "+variable+" variable_value";
			else task_class = " com.galbelor.engine.mods.var.TaskVariable "+option+" "+variable;
			// The classpath text is placed between the executable and the class part with no
			// separator added here.
			String code = java_exe+classpath+task_class;
			commandText.setText(code);
			// The working directory shown is this GUI process's user.dir.
			dirText.setText(user_dir);
		}
	    catch (Exception e){Log.debug(e);}
	}
	
	/**
	 * Load the list of variables
	 */
	static JComboBox loadVariablesList()
	{
		// Built and returned even when loading fails, so the caller always gets a usable, possibly
		// empty, combo.
		JComboBox variablesCombo = new JComboBox();
		try
		{
			ArrayList<String> list = new ArrayList<String>();
			File dir = new File(Paths.VARIABLES_FOLDER);
			// If the folder cannot be listed, listFiles gives null, the loop throws and the outer
			// catch returns the empty combo.
			File[] files = dir.listFiles();
			for (int i=0; i<files.length; i++)
			{
				try
				{
					// Files prefixed ARRAY-- hold arrays rather than key/value pairs, so they
					// contribute no names.
					if (!files[i].getName().startsWith("ARRAY--")) // exclude array files
					{
						Properties taskProps = UtilityMethods.loadProperties(files[i].getPath());
				        Enumeration<?> enumer = taskProps.propertyNames();
				        while (enumer.hasMoreElements()) 
				        {
				        	String key = (String)enumer.nextElement();
				        	// Truncation comes before the empty check, so keys longer than 75
				        	// characters are shortened to 75 rather than dropped.
				        	if (key.length()>75) key = key.substring(0,75); // truncate
				        	if (key.isEmpty()) continue; // skip empty keys
				    		// Keys are not de-duplicated, so a key found in two files is listed
				    		// twice.
				    		list.add(key); 
				        }
					}
	    		}
			    catch (Exception e){Log.debug(e);}
			}
			Collections.sort(list);
			for (int i=0; i<list.size(); i++) variablesCombo.addItem(list.get(i));
		}
	    catch (Exception e){Log.debug(e);}
		return variablesCombo;
	}
}
