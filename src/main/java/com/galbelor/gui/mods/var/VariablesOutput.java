/*
 * Shows a non-modal dialog that creates or edits a task writing a variable's contents to a file.
 * It collects the variable, a file path, a filing option with its value, and optional separators
 * before and after the output. The constructor builds a fresh variable combo from
 * loadVariablesList and lays out the rows; when path is not empty, loadData fills them from the
 * stored task. actionPerformed routes the save, cancel and help buttons by their label text. save
 * validates the input, converts the filing option back to its message key, writes parameters 1 to
 * 8 through TaskPane.updateTaskTable and, inside a TaskSequence, appends the step before closing.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.VariableUtilities;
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

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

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

/**
 * Simple dialog used to store the contents of some variable into a file
 */
public class VariablesOutput extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	
	JLabel titleLabel;
	JLabel filepathLabel;
	JLabel variablesLabel;
	JLabel filingOptionsLabel;
	JLabel optionValueLabel;
	
	JTextField titleText;
	JTextField optionValueText;
	JTextField filepathText;
	
	JComboBox filingOptionsBox;
	JComboBox variablesCombo;
	JComboBox beforeSepCombo;
	JComboBox afterSepCombo;
	
	JCheckBox addSepBefore;
	JCheckBox addSepAfter;
	
	String path;
	/**
	 * Display strings for the filing options, looked up once when the class loads. save maps the
	 * chosen label back to its key with Messages.getKey, and loadData maps a stored key back with
	 * Messages.getString, so the task stores keys rather than localized text.
	 */
	public static Object []fileOptionsItems = { 
		Messages.getString("VariablesOutputTask.CREATE_NEW_FILE"), 
		Messages.getString("VariablesOutputTask.INSERT_START"),
		Messages.getString("VariablesOutputTask.APPEND_END"),
		Messages.getString("VariablesOutputTask.INSERT_LINE_NUM"), 
		Messages.getString("VariablesOutputTask.BEFORE_FIRST_CONTAIN"), 
		Messages.getString("VariablesOutputTask.AFTER_FIRST_CONTAIN"), 
		Messages.getString("VariablesOutputTask.BEFORE_LAST_CONTAIN"), 
		Messages.getString("VariablesOutputTask.AFTER_LAST_CONTAIN"), 
		Messages.getString("VariablesOutputTask.BEFORE_FIRST_STRING"), 
		Messages.getString("VariablesOutputTask.AFTER_FIRST_STRING"), 
		Messages.getString("VariablesOutputTask.BEFORE_LAST_STRING"), 
		Messages.getString("VariablesOutputTask.AFTER_LAST_STRING") };
	
	/**
	 * Preset separators; both separator combos are editable, so any typed text is saved as well.
	 */
	public static Object []sepItems = { "line", "space", ",", "tab" };
			
	JFrame parentFrame;
	
	/**
	 * The constructor builds the dialog which is the same for both add/edit
	 */
	public VariablesOutput( JFrame f, String path )
	{
		// The final false makes the dialog non-modal, so the constructor returns after showing it
		// and the buttons drive everything else.
		super(f, Messages.getString("TaskTypes.VARIABLES_OUTPUT"), false);
		parentFrame = f;
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5,5));
			
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"),JLabel.RIGHT);
		filingOptionsLabel = new JLabel(MessagesGui.getString("VariablesOutput.filingOptions"),JLabel.LEFT);
		optionValueLabel = new JLabel(MessagesGui.getString("VariablesOutput.optionValueLabel"),JLabel.LEFT);
			
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		filepathLabel = new JLabel(MessagesGui.getString("VariablesOutput.variableFilepath"),JLabel.RIGHT);
		
		// Each dialog gets its own new combo, returned by the static loader, so separate dialogs
		// never share a variable list.
		variablesCombo = loadVariablesList();	
		variablesCombo.setEditable(true);
		
		optionValueText = new JTextField(20);
		optionValueText.addMouseListener( new CopyPasteClipboard( optionValueText ));
					
		filingOptionsBox = new JComboBox(fileOptionsItems);
				
		filepathText = new JTextField(30);
		filepathText.addMouseListener( new CopyPasteClipboard( filepathText ));
		
		addSepBefore= new JCheckBox(MessagesGui.getString("VariablesOutput.addSepBefore"));
		addSepAfter= new JCheckBox(MessagesGui.getString("VariablesOutput.addSepAfter"));
		
		beforeSepCombo = new JComboBox(sepItems);
		beforeSepCombo.setEditable( true );
		
		afterSepCombo = new JComboBox(sepItems);
		afterSepCombo.setEditable( true );
		
		JPanel p1 = new JPanel( new FlowLayout(FlowLayout.CENTER) );
		p1.add( applyButton );
		p1.add( cancelButton );
		p1.add( helpButton );
		p1.add( new FeedBack( this.getClass().getName()).getButton() );
		
		int strut = 5;
		
		// Takes the widest preferred width of the five labels so that every labelled row can be
		// padded to the same input start.
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(filingOptionsLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(optionValueLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(filepathLabel.getPreferredSize().width, biggestLabelSize);
		
		JPanel p2 = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p2.add( titleLabel );
		// Each strut is strut - labelWidth + biggest; with a widest label of 120 and a title label
		// of 70, the strut is 55 and label plus strut equals 125 on every row.
		p2.add( Box.createHorizontalStrut( strut- titleLabel.getPreferredSize().width+biggestLabelSize ));
		p2.add( titleText );
		
		JPanel p3 = new JPanel( new GridLayout(2,1,5,5) );
		p3.add( p1 );
		p3.add( p2 );
		getContentPane().add(p3, BorderLayout.NORTH );
		
		JPanel p4 = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p4.add( variablesLabel );
		p4.add( Box.createHorizontalStrut( strut- variablesLabel.getPreferredSize().width+biggestLabelSize ));
		p4.add( variablesCombo );
		
		JPanel p5b = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p5b.add( filepathLabel );
		p5b.add( Box.createHorizontalStrut( strut- filepathLabel.getPreferredSize().width+biggestLabelSize ));
		p5b.add( filepathText );
		p5b.add(GuiUtils.getVariableLabel());
		
		JPanel p6c = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p6c.add( filingOptionsLabel );
		p6c.add( Box.createHorizontalStrut( strut- filingOptionsLabel.getPreferredSize().width+biggestLabelSize ));
		p6c.add( filingOptionsBox );
		
		JPanel p6b = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p6b.add( optionValueLabel );
		p6b.add( Box.createHorizontalStrut( strut- optionValueLabel.getPreferredSize().width+biggestLabelSize ));
		p6b.add( optionValueText );
		p6b.add( GuiUtils.getVariableLabel() );
		
		JPanel p8a = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p8a.add( addSepBefore );
		p8a.add( beforeSepCombo );
		
		JPanel p8b = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p8b.add( addSepAfter );
		p8b.add( afterSepCombo );
				
		// Six equal-height rows stacked in order: variable, file path, filing option, option
		// value, and the two separator rows.
		JPanel p7 = new JPanel( new GridLayout(6,1,5,5) );
		p7.add( p4 );
		p7.add( p5b );
		p7.add( p6c );
		p7.add( p6b );
		p7.add( p8a );
		p7.add( p8b );
		getContentPane().add(p7, BorderLayout.CENTER );

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		this.path = path;
		// No separate list load is needed here, because the combo was already filled when it was
		// created.
		loadData();
	   pack();
	   GuiUtils.centerMe(this);
	   setVisible(true);
	   new HelpFile( this );
	}
	
	void loadData()
	{	
		if(path.length() > 0 )
		{
			titleText.setText( ReadData.getPar(path, "Task.TASK_TITLE" ) );
			titleText.setEnabled( false );
			variablesCombo.setSelectedItem( ReadData.getPar(path, Task.PARAMETERS[1] ) );
			filepathText.setText( ReadData.getPar(path, Task.PARAMETERS[2] ) );
			// The stored value is a message key; it is turned back into its display label so that
			// it matches an entry of fileOptionsItems.
			filingOptionsBox.setSelectedItem( Messages.getString( ReadData.getPar(path, Task.PARAMETERS[3]) ));
			optionValueText.setText( ReadData.getPar(path, Task.PARAMETERS[4] ) );
			
			// Only the exact text "true" ticks a box; any other stored value leaves it unticked,
			// which matches the Boolean strings save writes.
			String temp = ReadData.getPar(path, Task.PARAMETERS[5] );
			if( temp.equals( "true" ))
				addSepBefore.setSelected( true );
			temp = ReadData.getPar(path, Task.PARAMETERS[6] );
			if( temp.equals( "true" ))
				addSepAfter.setSelected( true );
			
			// Because the combos are editable, a stored separator that is not among sepItems is
			// still shown.
			beforeSepCombo.setSelectedItem( ReadData.getPar(path, Task.PARAMETERS[7] ) );
			afterSepCombo.setSelectedItem( ReadData.getPar(path, Task.PARAMETERS[8] ) );
		}
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
		
			// A JButton's action command defaults to its text, so the command is compared with the
			// same localized strings used as the button labels.
			if( cmd.equals( MessagesGui.getString("All.cancel") ))
				cancel();
			else if( cmd.equals( MessagesGui.getString("All.save")  ))
				save();
			else if( cmd.equals( MessagesGui.getString("All.help")  ))
				new HelpFile( "TaskTypes.VARIABLES_OUTPUT");
		}
		catch (Exception e)
		{
			// Failures from cancel, save or help are only logged, and the dialog stays open.
			Log.debug( e );
		}
	}

	void cancel()
	{
		dispose();
	}
	
	void save()
	{
		try
		{
			Properties props = new Properties();

			// In edit mode the stored properties are loaded first, so any keys not set below keep
			// their existing values.
			if(path.length() > 0 )
			{
				props = UtilityMethods.loadProperties( path );
			}
				
			// Validation runs in order: empty title, then empty variable name, then
			// checkValidTitle. Each failure returns before any property is written.
			String titleSelected = titleText.getText();
			if( titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else if( variablesCombo.getSelectedItem().toString().equals("") )
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("VariablesOutput.varNameReqMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if( TaskTree.checkValidTitle( titleSelected, path, true ) == false )
			   return;    

			props.setProperty("Task.TASK_TITLE", titleSelected );
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment( path ) );
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.VARIABLES_OUTPUT"));
			
			props.setProperty(Task.PARAMETERS[1], variablesCombo.getSelectedItem().toString() );
			props.setProperty(Task.PARAMETERS[2], filepathText.getText() );
			// Messages.getKey reverses the display lookup, so the key behind the chosen label is
			// stored instead of its localized text.
			props.setProperty(Task.PARAMETERS[3], Messages.getKey( filingOptionsBox.getSelectedItem().toString() ));
			props.setProperty(Task.PARAMETERS[4], optionValueText.getText() );
			// Checkbox states are stored as the strings true or false, which loadData compares
			// against "true".
			props.setProperty(Task.PARAMETERS[5], new Boolean( addSepBefore.isSelected() ).toString());
			props.setProperty(Task.PARAMETERS[6], new Boolean( addSepAfter.isSelected() ).toString());
			props.setProperty(Task.PARAMETERS[7], beforeSepCombo.getSelectedItem().toString() );
			props.setProperty(Task.PARAMETERS[8], afterSepCombo.getSelectedItem().toString() );
			
			TaskPane.updateTaskTable( props, path );
			
			// When the dialog was opened from a TaskSequence window, the saved step is also
			// appended to that sequence's script by its title.
			if( parentFrame instanceof TaskSequence )
			{
				TaskSequence vs = ((TaskSequence)((parentFrame)));
				vs.addNewStepToScript(titleText.getText());
			}

			dispose();
		}
		catch(Exception e)
		{
			Log.debug( e );
		}
	}

	/**
	 * Loads the current variables into a new combo box, each wrapped as $%name%$
	 */
	public static JComboBox loadVariablesList()
	{
		// A new combo is built on every call. If loading fails part way, the partly filled combo
		// is still returned.
		JComboBox variablesCombo = new JComboBox();
		
		try
		{
			ArrayList list = VariableUtilities.loadVariablesList();
			String item = "";
			
			for (int i = 0; i < list.size(); i++)
			{
				item =  list.get(i).toString();
				
				// Truncation happens before wrapping, so a 90-character name becomes 75 characters
				// plus the 4 marker characters, 79 in all.
				if( item.length() > 75 )
					item = item.substring(0, 75);
				
				// Names are listed with $% and %$ markers around them, so a selected entry is
				// saved as parameter 1 in that wrapped form.
				variablesCombo.addItem( "$%" +item + "%$" );
			}
			return variablesCombo;
		}
		catch (Exception e)
		{
			Log.debug( e );
		}
		
		return variablesCombo;
	}
}
