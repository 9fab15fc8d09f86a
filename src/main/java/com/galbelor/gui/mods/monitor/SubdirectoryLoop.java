/*
 * A non-modal Swing dialog for creating or editing a subdirectory-loop task. It holds the
 * directory, a name filter, the sort order, the task to run, the loop limit and delay, and one run
 * condition picked by radio buttons. The constructor builds the form, calls loadParms to fill it
 * from the task file at path, then packs, centers and shows it. Button clicks reach
 * actionPerformed, which sends them to cancel, save, help or browse. save writes the fields back
 * under the same Task.PARAMETERS indexes that loadParms reads and passes the result to
 * TaskPane.updateTaskTable.
 */
package com.galbelor.gui.mods.monitor;

import com.galbelor.engine.Messages;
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
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.FloatDocument;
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
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SubdirectoryLoop extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton directoryButton;
	JLabel titleLabel;
	JLabel taskLabel;
	JLabel dirLabel;
	JLabel fileFilterLabel;
	JLabel sortLabel;
	JLabel maxLoopsLabel;
	JLabel delayLabel;
	JTextField titleText;
	JTextField dirText;
	JTextField fileFilterText;
	JTextField maxLoopsText;
	JTextField delayText;
	JTextField fileTotalsText;
	JTextField fileDateText;
	JTextField fileSizeTotalText;
	JRadioButton fileExistsRadio;
	JRadioButton fileTotalsRadio;
	JRadioButton fileSizeTotalRadio;
	JRadioButton fileDateRadio;
	JComboBox fileTotalsCombo;
	JComboBox fileSizeTotalCombo;
	JComboBox fileDateCombo1;
	JComboBox fileDateCombo2;
	JComboBox sortOrderCombo;
	JComboBox sortTypeCombo;
	JComboBox taskCombo;
	/**
	 * Location of the task being edited; an empty string means a new task, so loadParms reads
	 * nothing and save starts from an empty Properties. The same value goes to
	 * TaskTree.checkValidTitle, TaskTree.getTaskComment and TaskPane.updateTaskTable.
	 */
	String path;
	/**
	 * fileTotalsCombo and fileSizeTotalCombo share this array. The items are display strings: save
	 * turns the selected text back into its message key with Messages.getKey, and loadParms turns
	 * the stored key into text with Messages.getString, so the task file holds keys rather than
	 * display text.
	 */
	Object[] fileLengthItems = {Messages.getString( "VariablesTask.GREATER_THAN" ),
								Messages.getString( "VariablesTask.LESS_THAN" )};
	Object[] fileDateItems1 = { Messages.getString( "VariablesTask.NEWER_THAN" ),
								Messages.getString( "VariablesTask.OLDER_THAN" )};
	Object[] fileDateItems2 = { Messages.getString( "Schedule.MINUTE" ),
								Messages.getString( "Schedule.HOUR" ),
								Messages.getString( "Schedule.DAY" )};
	/**
	 * Being static, this array is filled once when the class loads, so its text is fixed from then
	 * on; the other item arrays are rebuilt for each dialog.
	 */
	public static Object[] sortOrderItems = {Messages.getString( "VariablesTask.ASCENDING_ORDER" ), 
								Messages.getString( "VariablesTask.DESCENDING_ORDER" )};
	Object[] sortTypeItems = {Messages.getString( "FileListSorter.SORT_BY_NAME" ), 
			Messages.getString( "FileListSorter.SORT_BY_DATE" )};
	/**
	 * Kept so that save can add a step to the parent when the parent is a TaskSequence.
	 */
	JFrame parentFrame;
	
	public SubdirectoryLoop( JFrame parent, final String path ) {
		// The false flag makes the dialog non-modal, so the constructor returns right after
		// setVisible without waiting for the user.
		super( parent, Messages.getString( "TaskTypes.SUBDIRECTORY_LOOP" ), false );
		parentFrame = parent;
		setBounds( new Rectangle( 0, 0, 550, 450 ));
		getContentPane().setLayout( new BorderLayout( 10, 10 ));
		helpButton = new JButton( MessagesGui.getString( "All.help" ));
		cancelButton = new JButton( MessagesGui.getString( "All.cancel" ));
		applyButton = new JButton( MessagesGui.getString( "All.save" ));
		directoryButton = new JButton( Images.DIR24 );
		// Only this button gets an explicit action command; the other buttons report their label
		// text, which is why actionPerformed compares commands against the MessagesGui strings.
		directoryButton.setActionCommand( "browse" );
		directoryButton.setBorderPainted( false );
		titleLabel = new JLabel ( Messages.getString( "Task.TASK_TITLE" ), JLabel.RIGHT );
		taskLabel = new JLabel( MessagesGui.getString( "Variables.taskLabel" ), JLabel.RIGHT );
		sortLabel = new JLabel( "Sort subdirectories");
		maxLoopsLabel = new JLabel( MessagesGui.getString( "DirectoryLoop.maxLoopsLabel" ));
		delayLabel = new JLabel( MessagesGui.getString( "DirectoryLoop.delayLabel" ));
		maxLoopsText = new JTextField( 5 );
		// The default of 60 only shows for a new task, because loadParms overwrites delayText
		// whenever path is non-empty.
		delayText = new JTextField( "60", 5 );
		sortOrderCombo = new JComboBox( sortOrderItems );
		sortTypeCombo = new JComboBox( sortTypeItems );
		dirLabel = new JLabel( MessagesGui.getString( "All.dirLabel" ), JLabel.RIGHT );
		titleText   = new JTextField( 20 );
		titleText.setToolTipText( MessagesGui.getString( "All.taskTitleToolTip" ));
		dirText = new JTextField( 30 );
		dirText.addMouseListener( new CopyPasteClipboard( dirText ));
		fileFilterLabel = new JLabel( "Subdirectory name filter", JLabel.RIGHT );
		fileFilterText = new JTextField( 15 );
		fileFilterText.addMouseListener( new CopyPasteClipboard( fileFilterText ));
		// Selected by default, so a new task falls back to the subdirectory-exists condition
		// unless the user picks another.
		fileExistsRadio = new JRadioButton( "Run task if subdirectory(s) exist", true );
		fileTotalsRadio = new JRadioButton( "Run task if the total number of files in the subdirectory is", false );
		fileSizeTotalRadio = new JRadioButton( "Run task if the total file size (kb) in the subdirectory is", false );
		fileDateRadio = new JRadioButton( "Run task if subdirectory date is", false  );
		// The group keeps the four conditions mutually exclusive, so save stores at most one of
		// PARAMETERS 3, 4, 7 and 16 as "true".
		ButtonGroup group = new ButtonGroup();
		group.add( fileExistsRadio );
		group.add( fileDateRadio );
		group.add( fileTotalsRadio );
		group.add( fileSizeTotalRadio );
		fileDateCombo1 = new JComboBox( fileDateItems1 );
		fileDateCombo2 = new JComboBox( fileDateItems2 );
		fileTotalsCombo = new JComboBox( fileLengthItems );
		fileSizeTotalCombo = new JComboBox( fileLengthItems );
		fileTotalsText = new JTextField( 7 );
		fileTotalsText.setDocument(new FloatDocument() );
		fileSizeTotalText = new JTextField( 7 );
		fileSizeTotalText.setDocument(new FloatDocument() );
		fileDateText = new JTextField( 3 );
		fileDateText.setDocument(new IntegerDocument() );
		taskCombo = GuiUtils.createTaskListComboBox();
		
		// ............... Buttons
		JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER ));
		p1.add( applyButton );
		p1.add( cancelButton );
		p1.add( helpButton );
		p1.add( new FeedBack( this.getClass().getName() ).getButton() );
		getContentPane().add( p1, BorderLayout.NORTH );
		int strut = 5;
		// biggestLabelSize is the widest preferred width among the seven row labels. Each row then
		// adds a strut of strut minus its own label width plus that maximum, so every label and
		// strut together measure biggest plus 5. For example, with widest 120 and title 80, the
		// strut is 45 and 80+45 = 125, which lines up all the text fields.
		int biggestLabelSize = Math.max( dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, fileFilterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, taskLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, sortLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, maxLoopsLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, delayLabel.getPreferredSize().width );
		
		// ............... Task Title
		JPanel p2 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p2.add( titleLabel );
		p2.add( Box.createHorizontalStrut( (strut - titleLabel.getPreferredSize().width) + biggestLabelSize ));
		p2.add( titleText );	
		
		// ............... Directory name
		JPanel p4 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p4.add( dirLabel );
		p4.add( Box.createHorizontalStrut( (strut - dirLabel.getPreferredSize().width) + biggestLabelSize ));
		p4.add( dirText );		
		p4.add ( GuiUtils.getVariableLabel() );
		p4.add( directoryButton );
		
		// ............... File name filter
		JPanel p5 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p5.add( fileFilterLabel );
		p5.add( Box.createHorizontalStrut( (strut - fileFilterLabel.getPreferredSize().width) + biggestLabelSize ));
		p5.add( fileFilterText );	
		p5.add( HelpFile.addComponentHelp( "filenameFilter" ));
		p5.add( Box.createHorizontalStrut( 10 ));
		p5.add ( GuiUtils.getVariableLabel() );
	
		// ............... File Exists 
		JPanel p6 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p6.add( fileExistsRadio );
		
		// ............... File Totals
		JPanel p7 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p7.add( fileTotalsRadio );
		p7.add( fileTotalsCombo );
		p7.add( fileTotalsText );
		
		// ............... File Size Totals
		JPanel p19a = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p19a.add( fileSizeTotalRadio );
		p19a.add( fileSizeTotalCombo );
		p19a.add( fileSizeTotalText );
				
		// ............... File date
		JPanel p8 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p8.add( fileDateRadio );
		p8.add( fileDateCombo1 );
		p8.add( fileDateText );
		p8.add( fileDateCombo2 );
		
		// ............... Task to run
		JPanel p5b = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p5b.add( taskLabel );
		p5b.add( Box.createHorizontalStrut( (strut - taskLabel.getPreferredSize().width) + biggestLabelSize ));
		p5b.add( taskCombo );
		p5b.add( HelpFile.addComponentHelp( "tasktorun" ));
		
		// ............... Max loops
		JPanel p9a = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p9a.add( maxLoopsLabel );
		p9a.add( Box.createHorizontalStrut( (strut - maxLoopsLabel.getPreferredSize().width) + biggestLabelSize ));
		p9a.add( maxLoopsText );	
		
		// ............... Delay
		JPanel p9b = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p9b.add( delayLabel );
		p9b.add( Box.createHorizontalStrut( (strut - delayLabel.getPreferredSize().width) + biggestLabelSize ));
		p9b.add( delayText );	
		
		// ............... Sorting
		JPanel p11 = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		p11.add( sortLabel );
		p11.add( Box.createHorizontalStrut( (strut - sortLabel.getPreferredSize().width) + biggestLabelSize ));
		p11.add( sortOrderCombo );
		p11.add( sortTypeCombo );

		// Exactly eleven rows are added to this one-column grid, so each row gets the same height.
		// The display order differs from the build order: sorting follows the filter, and the four
		// condition rows come last.
		JPanel p10 = new JPanel( new GridLayout(11,1,5,5) );
		p10.add( p2 );
		p10.add( p4 );
		p10.add( p5 );
		p10.add( p11 );
		p10.add( p5b );
		p10.add( p9a );
		p10.add( p9b );
		p10.add( p6 );
		p10.add( p8 );
		p10.add( p7 );
		p10.add( p19a );
		getContentPane().add( p10, BorderLayout.CENTER );

		helpButton.addActionListener( this );
		applyButton.addActionListener( this );
		directoryButton.addActionListener( this );
		cancelButton.addActionListener( this );
		this.path = path;
		// Runs only after every field exists and before pack, so the dialog is sized to the loaded
		// values.
		loadParms();
		pack();
		GuiUtils.centerMe( this );
		setVisible( true );
		new HelpFile(this );
	}

	/**
	 * Fills the form from the stored task using ReadData.getPar for each parameter index. Any
	 * exception is logged and stops the loading, so fields after the failing one keep their
	 * constructor defaults.
	 */
	public void loadParms() {
		try {
			if (path.length() > 0) {
				titleText.setText( ReadData.getPar( path, "Task.TASK_TITLE" ));
				// Editing an existing task locks the title, so save always checks and writes the
				// title it was loaded with.
				titleText.setEnabled(false);
				dirText.setText( ReadData.getPar( path, Task.PARAMETERS[1] ));
				fileFilterText.setText( ReadData.getPar( path, Task.PARAMETERS[2] ));	
				String temp = ReadData.getPar( path, Task.PARAMETERS[3] );
				// A radio is only ever selected here, never cleared; because of the button group,
				// selecting a stored "true" condition deselects the default fileExistsRadio. If no
				// stored flag is "true", the default remains.
				if ( temp.equals( "true" )) {
					fileExistsRadio.setSelected(true);
				}
				temp = ReadData.getPar( path, Task.PARAMETERS[4] );
				if ( temp.equals( "true" )) {
					fileTotalsRadio.setSelected(true);
				}
				// The stored key is translated before selection. If the translated text is not one
				// of the items, a non-editable JComboBox keeps its current selection.
				fileTotalsCombo.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[5] )));
				fileTotalsText.setText( ReadData.getPar( path, Task.PARAMETERS[6] ));
				temp = ReadData.getPar( path, Task.PARAMETERS[7] );
				if ( temp.equals( "true" )) {
					fileDateRadio.setSelected(true);
				}
				fileDateCombo1.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[8] )));
				fileDateText.setText( ReadData.getPar( path, Task.PARAMETERS[9] ));
				fileDateCombo2.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[10] )));
				String task = ReadData.getPar( path, Task.PARAMETERS[11] );
				// Only the none choice is stored as a message key and translated here; other task
				// names are stored and matched as plain text.
				if ( task.equals( "All.none" ) ) {
					task = Messages.getString( "All.none" );
				}
				taskCombo.setSelectedItem( task );
				maxLoopsText.setText( ReadData.getPar( path, Task.PARAMETERS[12] ));
				delayText.setText( ReadData.getPar( path, Task.PARAMETERS[13] ));
				sortOrderCombo.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[14] ))); 
				sortTypeCombo.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[15] )));
				temp = ReadData.getPar( path, Task.PARAMETERS[16] );
				if ( temp.equals( "true" )) {
					fileSizeTotalRadio.setSelected(true);
				}
				fileSizeTotalCombo.setSelectedItem( Messages.getString(ReadData.getPar( path, Task.PARAMETERS[17] )));
				fileSizeTotalText.setText( ReadData.getPar( path, Task.PARAMETERS[18] ));
			}
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/**
	 * Dispatches on the action command. Any exception from the handlers is logged and the dialog
	 * stays open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if ( cmd.equals( MessagesGui.getString( "All.cancel" ))) {
				cancel();
			}
			else if ( cmd.equals( MessagesGui.getString( "All.save" ))) {
				save();
			}
			else if ( cmd.equals( MessagesGui.getString( "All.help" ))) {
				new HelpFile( "TaskTypes.SUBDIRECTORY_LOOP" );
			}	
			else if ( cmd.equals( "browse" )) {
				browse();
			}
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}
	
	/**
	 * Closes the dialog without writing anything.
	 */
	void cancel() {
		this.dispose();		
	}
	
	void browse() {
		new FilePathSelector( dirText, JFileChooser.DIRECTORIES_ONLY, 33394 );					
	}

	/**
	 * Checks run in this order, and each failure returns with the dialog still open: empty title,
	 * empty directory, then TaskTree.checkValidTitle. Only after all three pass are the properties
	 * built, stored and the dialog disposed.
	 */
	void save() {
		try {
			Properties props = new Properties();
			// Starting from the existing properties keeps any keys this dialog does not overwrite.
			if ( path.length() > 0 ) {
				props = UtilityMethods.loadProperties( path );
			}
			String titleSelected = titleText.getText();
			if ( titleSelected.equals( "" )) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString( "All.pleaseEnterTitle" ),
						MessagesGui.getString( "All.error" ), JOptionPane.ERROR_MESSAGE );
				return;
			}	
			if ( dirText.getText().equals( "" ) ) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString( "DirChange.entDirMsg" ),
						MessagesGui.getString( "All.error" ), JOptionPane.ERROR_MESSAGE );
				return;
			}
			if ( ! TaskTree.checkValidTitle( titleSelected, path, true )) {
				return;
			}
			// A blank count or age is written back into its field as "0" so that the stored value
			// and the form agree. fileSizeTotalText, maxLoopsText and delayText are stored exactly
			// as typed.
			if (fileTotalsText.getText().equals("")) {
				fileTotalsText.setText("0");
			}
			if (fileDateText.getText().equals("")) {
				fileDateText.setText("0");
			}
			props.setProperty( "Task.TASK_TITLE", titleSelected );
			// The comment is taken from TaskTree rather than from this form, so editing here
			// leaves it unchanged.
			props.setProperty( "Task.COMMENT", TaskTree.getTaskComment( path ));
			props.setProperty( "Task.TASK_TYPE", new String( "TaskTypes.SUBDIRECTORY_LOOP" ));
			props.setProperty( Task.PARAMETERS[0], titleText.getText() );
			props.setProperty( Task.PARAMETERS[1], new String(dirText.getText()));
			props.setProperty( Task.PARAMETERS[2], new String(fileFilterText.getText()));
			props.setProperty( Task.PARAMETERS[3], new Boolean( fileExistsRadio.isSelected()).toString());
			props.setProperty( Task.PARAMETERS[4], new Boolean( fileTotalsRadio.isSelected()).toString());
			// Reverse of loadParms: for example, the text shown for VariablesTask.GREATER_THAN is
			// stored as the key VariablesTask.GREATER_THAN, which Messages.getString turns back
			// into text on the next load.
			props.setProperty( Task.PARAMETERS[5], Messages.getKey( fileTotalsCombo.getSelectedItem().toString()));
			props.setProperty( Task.PARAMETERS[6], fileTotalsText.getText() );
			props.setProperty( Task.PARAMETERS[7], new Boolean( fileDateRadio.isSelected()).toString());
			props.setProperty( Task.PARAMETERS[8], Messages.getKey( fileDateCombo1.getSelectedItem().toString()));
			props.setProperty( Task.PARAMETERS[9], fileDateText.getText() );
			props.setProperty( Task.PARAMETERS[10], Messages.getKey(fileDateCombo2.getSelectedItem().toString()));
			String task = taskCombo.getSelectedItem().toString();
			// Mirrors loadParms by storing the localized none choice as the key All.none, so that
			// it can be matched in any language.
			if ( task.equals(  Messages.getString( "All.none" ))) {
				task = "All.none";
			}
			props.setProperty( Task.PARAMETERS[11], task );
			props.setProperty(Task.PARAMETERS[12], maxLoopsText.getText() );
			props.setProperty(Task.PARAMETERS[13], delayText.getText() );
			props.setProperty(Task.PARAMETERS[14], Messages.getKey(sortOrderCombo.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[15], Messages.getKey(sortTypeCombo.getSelectedItem().toString()));
			props.setProperty(Task.PARAMETERS[16], new Boolean(fileSizeTotalRadio.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[17], Messages.getKey(fileSizeTotalCombo.getSelectedItem().toString())); 
			props.setProperty(Task.PARAMETERS[18], fileSizeTotalText.getText() );
			// Persists the task first; then, when the dialog was opened from a TaskSequence, the
			// title is appended as a new step. dispose comes last, so an exception in either step
			// leaves the dialog open and the error is only logged.
			TaskPane.updateTaskTable( props, path );
			if ( parentFrame instanceof TaskSequence )
			{
				TaskSequence vs = (TaskSequence ) parentFrame;
				vs.addNewStepToScript( titleText.getText());
			}
			this.dispose();
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}
}
