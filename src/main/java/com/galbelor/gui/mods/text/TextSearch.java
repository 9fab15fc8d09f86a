/*
 * Builds a non-modal dialog that edits the settings of a text search task and writes them back as
 * task properties. The constructor builds the widgets, lays them out in aligned rows, fills them
 * through loadData and then shows the dialog. Button clicks all arrive at actionPerformed, which
 * routes them to cancel, save, the help file or one of the two directory pickers. The path field
 * links loading and saving: when it is non-empty, loadData reads the stored values from it and
 * save starts from the properties already stored there. save checks its inputs, writes one
 * property per widget, updates the task table and closes the dialog.
 */
package com.galbelor.gui.mods.text;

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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The dialog listens to its own buttons, so every click goes through the single actionPerformed
 * method.
 */
public class TextSearch extends JDialog implements ActionListener
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * The help, cancel and save buttons are told apart by their label text, and the two browse
	 * buttons by explicit action commands.
	 */
	JButton						cancelButton, applyButton, helpButton, sourceDirButton, resultsDirButton;

	JLabel						titleLabel, resultsFileLabel, sourceDirLabel, searchTermLabel, replaceTermLabel,
			sepLabel, appendLabel, resultsDirLabel, surroundingLabel, fileFilterLabel, folderFilterLabel;

	public JTextField	titleText, resultsFileText, searchTermText, replaceTermText, sepText, sourceDirText,
			resultsDirText, fileFilterText, folderFilterText;

	JComboBox					surroundingBox, appendBox;

	JCheckBox					caseSensitiveCheck, replaceCheck, includeDirsCheck, saveLinesAsVariablesCheck;

	String						path;

	/**
	 * Localized labels for the filename-append options; save stores the message key of the chosen
	 * label rather than the label itself, and loadData turns that key back into a label.
	 */
	Object[]					appendItems		= {
			Messages.getString( "AppendFilenameCode.APPEND_NONE" ),
			Messages.getString( "AppendFilenameCode.APPEND_DATE" ),
			Messages.getString( "AppendFilenameCode.APPEND_DATE_TIME" ) };

	/**
	 * Choices for the number of surrounding lines, from 0 to 10, kept as strings so they match the
	 * stored property text when loadData selects one.
	 */
	public static Object[]		surroundingLines	= { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

	JFrame						parentFrame;

	/**
	 * Passing an empty path opens the dialog for a new task; a non-empty path names the property
	 * file of an existing task, which loadData then reads.
	 */
	public TextSearch( JFrame f, String path )
	{
			super( f, Messages.getString( "TaskTypes.TEXT_SEARCH" ), false );
			parentFrame = f;
			// Size window to 85% of screen width and 80% of screen height
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// Multiplying before dividing keeps integer precision; on a 1920 by 1080 screen this
			// gives 1632 by 864.
			int frameWidth = scrnSize.width * 17 / 20;
			int frameHeight = scrnSize.height * 8 / 10;
			this.setBounds( new Rectangle( 0, 0, frameWidth, frameHeight ) );

			this.getContentPane().setLayout( new BorderLayout( 10, 5 ) );

			helpButton = new JButton( MessagesGui.getString( "All.help" ) );
			cancelButton = new JButton( MessagesGui.getString( "All.cancel" ) );
			applyButton = new JButton( MessagesGui.getString( "All.save" ) );

			// The browse buttons show only an icon, so they get explicit action commands for
			// actionPerformed to match on.
			sourceDirButton = new JButton( Images.DIR24 );
			sourceDirButton.setActionCommand( "sourceBrowse" );
			sourceDirButton.setBorderPainted( false );

			resultsDirButton = new JButton( Images.DIR24 );
			resultsDirButton.setActionCommand( "resultsBrowse" );
			resultsDirButton.setBorderPainted( false );

			titleLabel = new JLabel( Messages.getString( "Task.TASK_TITLE" ), SwingConstants.RIGHT );
			sourceDirLabel = new JLabel( MessagesGui.getString( "Copy.sourceDirLabel" ), SwingConstants.RIGHT );
			searchTermLabel = new JLabel( MessagesGui.getString( "TextSearch.searchTermLabel" ), SwingConstants.RIGHT );
			replaceTermLabel = new JLabel(
					MessagesGui.getString( "TextSearch.replaceTermLabel" ),
					SwingConstants.RIGHT );
			sepLabel = new JLabel( MessagesGui.getString( "TextSearch.separatorLabel" ), SwingConstants.RIGHT );
			resultsDirLabel = new JLabel( MessagesGui.getString( "TextSearch.resultsDirLabel" ), SwingConstants.RIGHT );
			resultsFileLabel = new JLabel(
					MessagesGui.getString( "TextSearch.resultsFileLabel" ),
					SwingConstants.RIGHT );
			fileFilterLabel = new JLabel( MessagesGui.getString( "All.fileFilterLabel" ), SwingConstants.RIGHT );
			folderFilterLabel = new JLabel( MessagesGui.getString( "Synchronize.folderFilterLabel" ), SwingConstants.RIGHT );
			surroundingLabel = new JLabel(
					MessagesGui.getString( "TextSearch.surroundingLabel" ),
					SwingConstants.RIGHT );
			appendLabel = new JLabel( MessagesGui.getString( "All.appendFilenameLabel" ), SwingConstants.RIGHT );

			titleText = new JTextField( 20 );
			titleText.setToolTipText( MessagesGui.getString( "All.taskTitleToolTip" ) );
			sourceDirText = new JTextField( 25 );
			sourceDirText.addMouseListener( new CopyPasteClipboard( sourceDirText ) );
			searchTermText = new JTextField( 25 );
			searchTermText.addMouseListener( new CopyPasteClipboard( searchTermText ) );
			replaceTermText = new JTextField( 25 );
			replaceTermText.addMouseListener( new CopyPasteClipboard( replaceTermText ) );
			sepText = new JTextField( 3 );
			resultsDirText = new JTextField( 25 );
			resultsDirText.addMouseListener( new CopyPasteClipboard( resultsDirText ) );
			resultsFileText = new JTextField( 15 );
			resultsFileText.addMouseListener( new CopyPasteClipboard( resultsFileText ) );
			fileFilterText = new JTextField( 15 );
			fileFilterText.addMouseListener( new CopyPasteClipboard( fileFilterText ) );
			folderFilterText = new JTextField( 15 );
			folderFilterText.addMouseListener( new CopyPasteClipboard( folderFilterText ) );

			// The append box is editable, so the user can type text that is not one of the three
			// listed options.
			appendBox = new JComboBox( appendItems );
			appendBox.setEditable( true );
			appendBox.setToolTipText( MessagesGui.getString( "All.appendFilenameToolTip" ) );

			surroundingBox = new JComboBox( surroundingLines );
			caseSensitiveCheck = new JCheckBox(
					MessagesGui.getString( "TextSearch.caseSensitiveSearch" ),
					false );
			replaceCheck = new JCheckBox(
					MessagesGui.getString( "TextSearch.replaceSearch" ),
					false );

			includeDirsCheck = new JCheckBox( MessagesGui.getString( "All.includeDirs" ), false );

			saveLinesAsVariablesCheck = new JCheckBox( "Save lines as variables", false );

			// add buttons
			JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			p1.add( applyButton );
			p1.add( cancelButton );
			p1.add( helpButton );
			// The feedback button is created with this class's name and placed beside the standard
			// buttons.
			p1.add( new FeedBack( this.getClass().getName() ).getButton() );

			// calculate max label size
			JPanel p2;
			int strut = 5;
			// The widest of the listed labels sets a shared column width, so the text fields in
			// those rows start at the same x position.
			int biggestLabelSize = Math.max(
					resultsDirLabel.getPreferredSize().width,
					titleLabel.getPreferredSize().width );
			biggestLabelSize = Math.max( biggestLabelSize, sourceDirLabel.getPreferredSize().width );
			biggestLabelSize = Math.max( biggestLabelSize, fileFilterLabel.getPreferredSize().width );
			biggestLabelSize = Math.max( biggestLabelSize, appendLabel.getPreferredSize().width );
			biggestLabelSize = Math.max( biggestLabelSize, searchTermLabel.getPreferredSize().width );
			biggestLabelSize = Math.max( biggestLabelSize, replaceTermLabel.getPreferredSize().width );

			// p2
			p2 = new JPanel( new BorderLayout() );
			JPanel p14 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			p14.add( titleLabel );
			// The strut fills the gap between this label and the widest label: with a widest label
			// of 120 and this label at 80, the strut is 5 - 80 + 120 = 45, so label plus strut is
			// 125 in every aligned row.
			p14.add( Box.createHorizontalStrut( strut - titleLabel.getPreferredSize().width + biggestLabelSize ) );
			p14.add( titleText );
			p2.add( p14, BorderLayout.WEST );

			// p3
			JPanel p3 = new JPanel( new GridLayout( 2, 1, 5, 0 ) );
			p3.add( p1 );
			p3.add( p2 );
			this.getContentPane().add( p3, BorderLayout.NORTH );

			// p4
			JPanel p4 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p4.add( sourceDirLabel );
			p4.add( Box.createHorizontalStrut( strut - sourceDirLabel.getPreferredSize().width + biggestLabelSize ) );
			p4.add( sourceDirText );
			p4.add( sourceDirButton );
			p4.add( GuiUtils.getVariableLabel() );
			p4.add( includeDirsCheck );

			// p6
			JPanel p6 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p6.add( fileFilterLabel );
			p6.add( Box.createHorizontalStrut( strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize ) );
			p6.add( fileFilterText );
			p6.add( GuiUtils.getVariableLabel() );

			// p6c
			JPanel p6c = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p6c.add( folderFilterLabel );
			p6c.add( Box.createHorizontalStrut( strut
					- folderFilterLabel.getPreferredSize().width + biggestLabelSize ) );
			p6c.add( folderFilterText );
			p6c.add( HelpFile.addComponentHelp( "filenameFilter" ) );
			p6c.add( Box.createHorizontalStrut( 10 ) );
			p6c.add( GuiUtils.getVariableLabel() );

			// p6a
			JPanel p6a = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p6a.add( searchTermLabel );
			p6a.add( Box.createHorizontalStrut( strut - searchTermLabel.getPreferredSize().width + biggestLabelSize ) );
			p6a.add( searchTermText );
			p6a.add( GuiUtils.getVariableLabel() );
			p6a.add( Box.createHorizontalStrut( strut ) );
			p6a.add( sepLabel );
			p6a.add( sepText );

			// p6b
			JPanel p6b = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p6b.add( replaceTermLabel );
			p6b.add( Box.createHorizontalStrut( strut - replaceTermLabel.getPreferredSize().width + biggestLabelSize ) );
			p6b.add( replaceTermText );
			p6b.add( GuiUtils.getVariableLabel() );
			p6b.add( Box.createHorizontalStrut( strut ) );
			p6b.add( replaceCheck );

			// p5b
			JPanel p5b = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p5b.add( surroundingLabel );
			p5b.add( surroundingBox );
			p5b.add( Box.createHorizontalStrut( strut ) );
			p5b.add( caseSensitiveCheck );

			// p5
			JPanel p5 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p5.add( resultsDirLabel );
			p5.add( Box.createHorizontalStrut( strut - resultsDirLabel.getPreferredSize().width + biggestLabelSize ) );
			p5.add( resultsDirText );
			p5.add( resultsDirButton );

			// p7
			JPanel p7 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p7.add( resultsFileLabel );
			p7.add( Box.createHorizontalStrut( strut - resultsFileLabel.getPreferredSize().width + biggestLabelSize ) );
			p7.add( resultsFileText );
			p7.add( GuiUtils.getVariableLabel() );
			p7.add( Box.createHorizontalStrut( strut ) );
			p7.add( appendLabel );
			p7.add( appendBox );
			p7.add( GuiUtils.getVariableLabel() );

			// p8
			JPanel p8 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			p8.add( saveLinesAsVariablesCheck );

			// p11
			JPanel p11 = new JPanel( new GridLayout( 9, 1, 5, 0 ) );
			// The grid has nine rows of equal height, one for each row panel, added in this
			// top-to-bottom order.
			p11.add( p4 );
			p11.add( p6 );
			p11.add( p6c );
			p11.add( p6a );
			p11.add( p6b );
			p11.add( p5b );
			p11.add( p5 );
			p11.add( p7 );
			p11.add( p8 );

			this.getContentPane().add( p11, BorderLayout.CENTER );

			// add listeners
			applyButton.addActionListener( this );
			// The constructor attaches the listeners after every button exists, so a click can
			// never reach a handler while fields are still null.
			cancelButton.addActionListener( this );
			helpButton.addActionListener( this );
			sourceDirButton.addActionListener( this );
			resultsDirButton.addActionListener( this );

			// set default values
			sepText.setText( "^" );
			// The separator default "^" is set before loadData, so new tasks keep it and existing
			// tasks overwrite it with their stored separator.
			this.path = path;
			loadData();

			// pack sizes the dialog to fit the rows it now holds, and the dialog is then centred.
			pack();
			GuiUtils.centerMe( this );
			// Because the dialog is non-modal, setVisible returns at once and the lines below run
			// while the dialog is already showing.
			setVisible( true );

			// context sensitive help
			new HelpFile( this );

			// Closing the window through its frame control goes through cancel, just as the cancel
			// button does.
			addWindowListener( new WindowAdapter()
			{
					@Override
					public void windowClosing( WindowEvent e )
					{
							cancel();
					}
			} );

	}

	/**
	 * Reads each stored parameter by its index in Task.PARAMETERS, using the same index-to-widget
	 * mapping that save writes with.
	 */
	public void loadData()
	{
			// An empty path marks a new task, so the widgets keep their defaults.
			if ( path.length() > 0 )
			{
					titleText.setText( ReadData.getPar( path, "Task.TASK_TITLE" ) );
					// The title of an existing task is locked, so editing cannot rename it.
					titleText.setEnabled( false );
					// Index 0 is not read back; the title comes from the Task.TASK_TITLE key
					// instead.
					sourceDirText.setText( ReadData.getPar( path, Task.PARAMETERS[ 1 ] ) );
					fileFilterText.setText( ReadData.getPar( path, Task.PARAMETERS[ 2 ] ) );
					searchTermText.setText( ReadData.getPar( path, Task.PARAMETERS[ 3 ] ) );
					sepText.setText( ReadData.getPar( path, Task.PARAMETERS[ 4 ] ) );
					surroundingBox.setSelectedItem( ReadData.getPar( path, Task.PARAMETERS[ 5 ] ) );
					String caseSen = ReadData.getPar( path, Task.PARAMETERS[ 6 ] );
					// A check box is only switched on for the exact text "true", which is what
					// save writes through Boolean.toString; any other value leaves it cleared.
					if ( caseSen.equals( "true" ) ) caseSensitiveCheck.setSelected( true );
					resultsDirText.setText( ReadData.getPar( path, Task.PARAMETERS[ 7 ] ) );
					resultsFileText.setText( ReadData.getPar( path, Task.PARAMETERS[ 8 ] ) );
					// The stored value is a message key, which is turned back into the localized
					// label that the combo box lists.
					appendBox.setSelectedItem( Messages.getString( ReadData.getPar( path, Task.PARAMETERS[ 9 ] ) ) );
					String replace = ReadData.getPar( path, Task.PARAMETERS[ 10 ] );
					if ( replace.equals( "true" ) ) replaceCheck.setSelected( true );
					replaceTermText.setText( ReadData.getPar( path, Task.PARAMETERS[ 11 ] ) );
					String includeDirs = ReadData.getPar( path, Task.PARAMETERS[ 12 ] );
					if ( includeDirs.equals( "true" ) ) includeDirsCheck.setSelected( true );
					folderFilterText.setText( ReadData.getPar( path, Task.PARAMETERS[ 13 ] ) );
					String saveLinesAsVariables = ReadData.getPar( path, Task.PARAMETERS[ 14 ] );
					if ( saveLinesAsVariables.equals( "true" ) ) saveLinesAsVariablesCheck.setSelected( true );
			}
	}

	@Override
	public void actionPerformed( ActionEvent ae )
	{
			try
			{
					// A JButton with no action command set reports its label text, which is why
					// the first three branches compare against the same localized strings used to
					// label the buttons.
					String cmd = ae.getActionCommand();
					if ( cmd.equals( MessagesGui.getString( "All.cancel" ) ) )
					{
							cancel();
					}
					else if ( cmd.equals( MessagesGui.getString( "All.save" ) ) )
					{
							save();
					}
					else if ( cmd.equals( MessagesGui.getString( "All.help" ) ) )
					{
							new HelpFile( "TaskTypes.TEXT_SEARCH" );
					}
					else if ( cmd.equals( "sourceBrowse" ) )
					{
							sourceBrowse();
					}
					else if ( cmd.equals( "resultsBrowse" ) )
					{
							resultsBrowse();
					}
			}
			catch ( Exception e )
			{
					// Any exception raised while handling a click is logged and dropped, so the
					// dialog stays open.
					Log.debug( e );
			}
	}

	/**
	 * Closes the dialog without writing anything.
	 */
	public void cancel()
	{
			dispose();
	}

	public void sourceBrowse()
	{
			// The picker gets the text field to fill and is limited to directories.
			new FilePathSelector( sourceDirText, JFileChooser.DIRECTORIES_ONLY, 723194 );
	}

	public void resultsBrowse()
	{
			new FilePathSelector( resultsDirText, JFileChooser.DIRECTORIES_ONLY, 76894 );
	}

	/**
	 * Checks the inputs in a fixed order and stops at the first failure with an error dialog,
	 * leaving the dialog open for correction. Only after every check passes does it write the
	 * properties, update the task table and close.
	 */
	public void save()
	{
			try
			{
					Properties props = new Properties();
					// When editing, it starts from the properties already stored at path, so keys
					// this method does not set are passed on as they were loaded.
					if ( path.length() > 0 ) props = UtilityMethods.loadProperties( path );

					// error checking
					String titleSelected = titleText.getText();
					// Only an exactly empty title is caught here; TaskTree.checkValidTitle then
					// applies its own rules and returns false to stop the save.
					if ( titleSelected.equals( "" ) )
					{
							JOptionPane.showMessageDialog(
									null,
									MessagesGui.getString( "All.pleaseEnterTitle" ),
									MessagesGui.getString( "All.error" ),
									JOptionPane.ERROR_MESSAGE );
							return;
					}

					if ( TaskTree.checkValidTitle( titleSelected, path, true ) == false ) { return; }

					// check that results dir is not set to source dir
					String resultsDirPath = resultsDirText.getText().toLowerCase();
					// Both directories are lower-cased before comparing, so paths that differ only
					// in letter case count as the same directory and are rejected.
					String sourceDirPath = sourceDirText.getText().toLowerCase();
					if ( resultsDirPath.equals( sourceDirPath ) )
					{
							JOptionPane.showMessageDialog(
									null,
									MessagesGui.getString( "TextSearch.invalidCombSearchDir" ),
									MessagesGui.getString( "All.error" ),
									JOptionPane.ERROR_MESSAGE );
							return;
					}

					if ( searchTermText.getText().equals( "" ) )
					{
							JOptionPane.showMessageDialog(
									null,
									MessagesGui.getString( "TextSearch.searchTermRequired" ),
									MessagesGui.getString( "All.error" ),
									JOptionPane.ERROR_MESSAGE );
							return;
					}

					// With replace switched on, the search and replace fields are each split on
					// the separator, and the term counts must match so that each search term has a
					// replace term.
					if ( replaceCheck.isSelected() )
					{
							ArrayList<?> searchTerms = UtilityMethods.getTokens(
									searchTermText.getText(),
									sepText.getText() );
							ArrayList<?> replaceTerms = UtilityMethods.getTokens(
									replaceTermText.getText(),
									sepText.getText() );
							if ( searchTerms.size() != replaceTerms.size() )
							{
									JOptionPane.showMessageDialog(
											null,
											MessagesGui.getString( "TextSearch.srcTermsMsg" ),
											MessagesGui.getString( "All.error" ),
											JOptionPane.ERROR_MESSAGE );
									return;
							}
					}

					// default properties
					props.setProperty( "Task.COMMENT", TaskTree.getTaskComment( path ) );
					// The task type key tells the task tree which kind of task these properties
					// describe.
					props.setProperty( "Task.TASK_TYPE", new String( "TaskTypes.TEXT_SEARCH" ) );
					props.setProperty( "Task.TASK_TITLE", titleText.getText() );

					// set props
					props.setProperty( Task.PARAMETERS[ 0 ], titleText.getText() );
					// Each widget is written under its own index in Task.PARAMETERS; these indexes
					// must stay in step with the reads in loadData.
					props.setProperty( Task.PARAMETERS[ 1 ], sourceDirText.getText() );
					props.setProperty( Task.PARAMETERS[ 2 ], fileFilterText.getText() );
					props.setProperty( Task.PARAMETERS[ 3 ], searchTermText.getText() );
					props.setProperty( Task.PARAMETERS[ 4 ], sepText.getText() );
					props.setProperty( Task.PARAMETERS[ 5 ], surroundingBox.getSelectedItem().toString() );
					props.setProperty( Task.PARAMETERS[ 6 ], new Boolean( caseSensitiveCheck.isSelected() ).toString() );
					props.setProperty( Task.PARAMETERS[ 7 ], resultsDirText.getText() );
					props.setProperty( Task.PARAMETERS[ 8 ], resultsFileText.getText() );
					// The chosen label is turned back into its message key so the stored value
					// does not depend on the display language.
					props.setProperty( Task.PARAMETERS[ 9 ], Messages.getKey( appendBox.getSelectedItem().toString() ) );
					props.setProperty( Task.PARAMETERS[ 10 ], new Boolean( replaceCheck.isSelected() ).toString() );
					props.setProperty( Task.PARAMETERS[ 11 ], replaceTermText.getText() );
					props.setProperty(
							Task.PARAMETERS[ 12 ],
							new Boolean( includeDirsCheck.isSelected() ).toString() );
					props.setProperty( Task.PARAMETERS[ 13 ], folderFilterText.getText() );
					props.setProperty(
							Task.PARAMETERS[ 14 ],
							new Boolean( saveLinesAsVariablesCheck.isSelected() ).toString() );

					// update task table
					TaskPane.updateTaskTable( props, path );

					// When the dialog was opened from a task sequence editor, the newly saved task
					// is also added to that sequence as a step, using its title.
					if ( parentFrame instanceof TaskSequence )
					{
							TaskSequence vs = (TaskSequence) parentFrame;
							vs.addNewStepToScript( titleText.getText() );
					}

					// finish
					dispose();
			}
			catch ( Exception e )
			{
					// A failure anywhere in saving is only logged, and dispose is skipped, so the
					// dialog stays open.
					Log.debug( e );
			}

	}

}
