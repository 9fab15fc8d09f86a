/*
 * Shows a non-modal dialog that creates or edits a variables math task, collecting a title, a
 * variable name, an action from VariablesMathTask.actionItems, a value and a new variable name.
 * The constructor builds the layout and fills the variable list through the static
 * loadVariablesList. When path is not empty, loadData then fills the fields from the stored task.
 * The save, cancel and help buttons all route through actionPerformed by their label text. save
 * validates the input, writes the task properties through TaskPane.updateTaskTable and, inside a
 * TaskSequence, appends the step before closing.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.mods.var.VariablesMathTask;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for adding or editing a variables math task
 */
public class VariablesMath extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	
	JLabel titleLabel;
	JLabel variablesLabel;
	JLabel actionLabel;
	JLabel valueLabel;
	JLabel newVariableLabel;
	
	JTextField titleText;
	JTextField numberText;
	JTextField newVariableText;
	
	/**
	 * Static, so each new dialog replaces it for every instance; the static
	 * loadVariablesList fills whichever combo was created last. save reads this dialog's own.
	 */
	static JComboBox variablesCombo;
	/**
	 * Holds this dialog's own combo, so save keeps reading the list built by this constructor even
	 * after another dialog has replaced the static field.
	 */
	JComboBox ownVariablesCombo;
	JComboBox actionCombo;
	
	/**
	 * Stored task location; an empty string means a new task is being added, and any other value
	 * puts the dialog in edit mode.
	 */
	String path;
	JFrame parentFrame;
	
	/**
	 * The constructor builds the dialog which is the same for both add/edit
	 */
	public VariablesMath( JFrame f, String path )
	{
		// The final false makes the dialog non-modal, so the constructor returns right after
		// showing it and all later work happens in actionPerformed.
		super(f,Messages.getString("TaskTypes.VARIABLES_MATH"), false);
		parentFrame = f;
		setBounds(new Rectangle(0,0,350,250));
		getContentPane().setLayout(new BorderLayout(5,5));
			
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		variablesLabel = new JLabel(MessagesGui.getString("Variables.variablesLabel"),JLabel.RIGHT);
		actionLabel = new JLabel(MessagesGui.getString("VariablesMath.ActionLabel"),JLabel.LEFT);
		valueLabel = new JLabel(MessagesGui.getString("VariablesMath.valueLabel"),JLabel.LEFT);
		newVariableLabel = new JLabel(MessagesGui.getString("VariablesManipulate.newVariableLabel"),JLabel.LEFT);
		
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		variablesCombo = new JComboBox();
		variablesCombo.setEditable(true);
		ownVariablesCombo = variablesCombo;

		actionCombo = new JComboBox(VariablesMathTask.actionItems);
		
		numberText = new JTextField(30);
		numberText.addMouseListener( new CopyPasteClipboard( numberText ));
		
		newVariableText = new JTextField(30);
		newVariableText.addMouseListener( new CopyPasteClipboard( newVariableText ));
		
		JPanel p1 = new JPanel( new FlowLayout(FlowLayout.CENTER) );
		p1.add( applyButton );
		p1.add( cancelButton );
		p1.add( helpButton );
		p1.add( new FeedBack( this.getClass().getName()).getButton() );
		
		int strut = 5;
		
		// Takes the widest preferred width of the five labels; each row's strut is padded against
		// it so every input starts at the same x position.
		int biggestLabelSize = Math.max(variablesLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(actionLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(valueLabel.getPreferredSize().width, biggestLabelSize);
		biggestLabelSize = Math.max(newVariableLabel.getPreferredSize().width, biggestLabelSize);
		
		JPanel p2 = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p2.add( titleLabel );
		// The strut width is strut - labelWidth + biggest, so label plus strut is always biggest +
		// 5; with a widest label of 120 and this label at 60, the strut is 65 and the field starts
		// at 125.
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
		
		JPanel p6b = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p6b.add( actionLabel );
		p6b.add( Box.createHorizontalStrut( strut- actionLabel.getPreferredSize().width+biggestLabelSize ));
		p6b.add( actionCombo );
		
		JPanel p6c = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p6c.add( valueLabel );
		p6c.add( Box.createHorizontalStrut( strut- valueLabel.getPreferredSize().width+biggestLabelSize ));
		p6c.add( numberText );
		p6c.add( GuiUtils.getVariableLabel() );
		
		JPanel p6d = new JPanel( new FlowLayout(FlowLayout.LEFT));
		p6d.add( newVariableLabel );
		p6d.add( Box.createHorizontalStrut( strut- newVariableLabel.getPreferredSize().width+biggestLabelSize ));
		p6d.add( newVariableText );
		p6d.add( GuiUtils.getVariableLabel() );
		
		JPanel p7 = new JPanel( new GridLayout(4,1,5,5) );
		p7.add( p4 );
		p7.add( p6b );
		p7.add( p6c );
		p7.add( p6d );
		getContentPane().add(p7, BorderLayout.CENTER );
	
		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		this.path = path;
		// The list is filled before loadData, so the stored variable name is applied to the combo
		// after its items are in place.
		loadVariablesList();
		loadData();
	   // pack resizes the dialog to its preferred layout size, replacing the bounds set earlier;
	   // centerMe then positions the packed dialog.
	   pack();
	   GuiUtils.centerMe(this);
	   setVisible(true);
	   new HelpFile( this );
	}
	
	public void loadData()
	{	
		// Runs only in edit mode; Task.PARAMETERS 1 to 4 hold the variable, action, value and new
		// variable name, in the same order save writes them.
		if(path.length() > 0 )
		{
			titleText.setText( ReadData.getPar(path, "Task.TASK_TITLE" ) );
			// The title is read-only while editing, so save writes back the same title it loaded.
			titleText.setEnabled( false );
			variablesCombo.setSelectedItem( ReadData.getPar(path, Task.PARAMETERS[1] ) );
			actionCombo.setSelectedItem( ReadData.getPar(path, Task.PARAMETERS[2] ) );
			numberText.setText( ReadData.getPar(path, Task.PARAMETERS[3] ) );
			newVariableText.setText( ReadData.getPar(path, Task.PARAMETERS[4] ) );	
		}
	}
	
	public void finalize() throws Throwable
	{
		dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
		
			// A JButton's action command defaults to its text, so the command is matched against
			// the same localized strings used as the button labels.
			if( cmd.equals( MessagesGui.getString("All.cancel") ))
				cancel();
			else if( cmd.equals( MessagesGui.getString("All.save")  ))
				save();
			else if( cmd.equals( MessagesGui.getString("All.help")  ))
				new HelpFile( "TaskTypes.VARIABLES_MANIPULATE");
		}
		catch (Exception e)
		{
			// Any failure from the handlers is only logged, and the dialog stays open.
			Log.debug( e );
		}
	}

	/**
	 * Cancels the dialog and closes it
	 */
	public void cancel()
	{
		dispose();
	}
	
	/**
	 * Builds the properties and calls the updateTaskTable method
	 */
	public void save()
	{
		try
		{
			Properties props = new Properties();

			// When editing, the existing task properties are loaded first, so keys this dialog
			// doesn't set are kept and the ones it sets are overwritten.
			if(path.length() > 0 )
			{
				props = UtilityMethods.loadProperties( path );
			}
		
			// Validation runs in order: empty title, then empty variable name, then
			// checkValidTitle. Each failure returns without writing anything and leaves the dialog
			// open.
			String titleSelected = titleText.getText();
			if( titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else if( ownVariablesCombo.getSelectedItem().toString().equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), 
						MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if( TaskTree.checkValidTitle( titleSelected, path, true ) == false )
			   return;    

			props.setProperty("Task.TASK_TITLE", titleSelected );
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment( path ) );
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.VARIABLES_MATH"));
			
			// The title is stored again as parameter 0, alongside Task.TASK_TITLE.
			props.setProperty(Task.PARAMETERS[0], titleText.getText() );
			props.setProperty(Task.PARAMETERS[1], ownVariablesCombo.getSelectedItem().toString() );
			props.setProperty(Task.PARAMETERS[2], new String( actionCombo.getSelectedItem().toString() ));
			props.setProperty(Task.PARAMETERS[3], new String( numberText.getText() ));
			props.setProperty(Task.PARAMETERS[4], new String( newVariableText.getText() ));
						
			TaskPane.updateTaskTable( props, path );

			// When the dialog was opened from a TaskSequence window, the new step is also appended
			// to that sequence's script by its title.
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
	 * Loads the current variables into the combo box
	 */
	public static void loadVariablesList()
	{
		try
		{
			ArrayList list = VariableUtilities.loadVariablesList();
			String item = "";
			
			for (int i = 0; i < list.size(); i++)
			{
				item = list.get(i).toString();
				
				// Items longer than 75 characters are cut to their first 75, so an 80-character
				// name is listed without its last 5 characters.
				if( item.length() > 75 )
					item = item.substring(0, 75);
				
				// Items are appended to whatever the static combo already holds, without clearing
				// it first.
				variablesCombo.addItem( item );
			}
		}
		catch (Exception e)
		{
			Log.debug( e );
		}
	}
}
