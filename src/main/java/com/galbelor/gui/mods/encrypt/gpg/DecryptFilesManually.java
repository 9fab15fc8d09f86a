/*
 * A modeless dialog that collects a decryption profile, source folder, filename filter, rename
 * text, optional date criteria and target folder, then hands them to a DecryptDirTree walk on a
 * background thread. The constructor builds the form and fills the profile list through
 * loadProfileNames. It then shows the first profile's description, and itemStateChanged refreshes
 * that description whenever the selection changes. Buttons reach actionPerformed, which matches
 * localized labels or the fixed "browse"/"targetBrowse" commands. selectedDecrypt validates the
 * folders, copies every field into final locals, starts the thread and disposes the dialog without
 * waiting, so the outcome appears in the log rather than in this window.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.DecryptDirTree;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FilePathSelector;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * In order to look like a task, it uses the greater part of the components of the task 
 * Decrypt.
 * 
 */
public class DecryptFilesManually extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	JButton	cancelButton, applyButton, helpButton, directoryButton, targetDirButton;
	JLabel	profileLabel, descriptionLabel, description, dirLabel, fileFilterLabel, renameLabel, targetDirLabel;
	JComboBox	profileBox, comparisonBox, periodTypeBox, encryption;
	JCheckBox dateCheck, includeDirCheck;
	JTextField	dirText, fileFilterText, timeValueText, targetDirText, renameText;
	Properties props = new Properties();
	/**
	 * Entry texts for the date comparison box; the selected text itself, not an index, is what
	 * selectedDecrypt passes on to DecryptDirTree, and periodTypeItems works the same way.
	 */
	Object[] comparisonItems = {Messages.getString("VariablesTask.OLDER_THAN"), Messages.getString("VariablesTask.NEWER_THAN"), Messages.getString("VariablesTask.BETWEEN")};
	Object[] periodTypeItems = {Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), Messages.getString("Schedule.DAY")};

	/**
	 * A Decrypt-Task Dialog
	 * 
	 * @param f the parent frame
	 * @param dir the source folder
	 * @param filename a file to pre-set the window. Or empty.
	 */
	public DecryptFilesManually( Frame f, String dir, String filename ) {
		// The false argument makes the dialog modeless, so setVisible later returns at once and
		// the parent frame stays usable.
		super( f, MessagesGui.getString("DecryptFilesManually.decFileTitle"), false );
		Toolkit toolkit =  Toolkit.getDefaultToolkit ();
		Dimension scrnSize = toolkit.getScreenSize ();
		// Initial size is 85% of the screen width and 80% of its height, e.g. 1920x1080 gives
		// 1632x864; pack() near the end of the constructor replaces this with the preferred size.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		this.setBounds( new Rectangle( 0, 0, frameWidth, frameHeight ) );
		this.getContentPane().setLayout(new BorderLayout( 10, 5 ));
		helpButton = new JButton(MessagesGui.getString("All.help") );
		cancelButton = new JButton(MessagesGui.getString("All.cancel") );
		applyButton = new JButton(MessagesGui.getString("DecryptFilesManually.decFilButton") );
		directoryButton = new JButton( Images.DIR24 );
		// The icon-only buttons have no label text, so they get explicit commands that
		// actionPerformed can tell apart from the text buttons.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted( false );
		profileLabel = new JLabel(MessagesGui.getString("All.profileLabel"), SwingConstants.RIGHT );
		descriptionLabel = new JLabel(MessagesGui.getString("Decrypt.profileDescription"), SwingConstants.RIGHT );
		dirLabel = new JLabel(MessagesGui.getString("All.dirLabel"), SwingConstants.RIGHT );
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT );
		profileBox = new JComboBox();
		description = new JLabel();
		dirText = new JTextField( dir, 25 );
		dirText.addMouseListener( new CopyPasteClipboard( dirText ) );
		fileFilterText = new JTextField( filename, 15 );
		fileFilterText.addMouseListener( new CopyPasteClipboard( fileFilterText ) );
		timeValueText = new JTextField(5);
		timeValueText.setText("1");
		comparisonBox = new JComboBox(comparisonItems);
		periodTypeBox = new JComboBox(periodTypeItems);
		dateCheck = new JCheckBox(MessagesGui.getString("Decrypt.decDateCheck"),false);
		includeDirCheck = new JCheckBox(MessagesGui.getString("All.includeDirs"),false);
		renameLabel = new JLabel(MessagesGui.getString("Decrypt.decRenameLabel"), SwingConstants.RIGHT );
		renameText = new JTextField(15);
		renameText.setEditable( true );
		renameText.setToolTipText( MessagesGui.getString("All.appendFilenameToolTip") );
		// A filename ending in .pgp or .gpg (any case) pre-fills the rename field with the name
		// minus its last four characters, e.g. "report.txt.gpg" gives "report.txt"; filename must
		// not be null here.
		if( filename.toLowerCase().endsWith(".pgp") || filename.toLowerCase().endsWith(".gpg") ){
			renameText.setText(filename.substring( 0, filename.length() - 4 ));
		}
		// With no file given, the filter defaults to ".pgp" and the rename field to
		// ".pgp<REPLACE>", overriding the empty values set above.
		if( filename.length() == 0 ){
			fileFilterText.setText( ".pgp" );
			renameText.setText( ".pgp<REPLACE>" );
		}
		targetDirLabel = new JLabel(MessagesGui.getString("Decrypt.decTargetDirLabel"), SwingConstants.RIGHT );
		targetDirText = new JTextField( 25 );
		targetDirText.addMouseListener( new CopyPasteClipboard( targetDirText ) );
		targetDirButton = new JButton( Images.DIR24 );
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted( false );
		JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		p1.add( applyButton);
		p1.add( cancelButton );
		p1.add( helpButton );
		this.getContentPane().add( p1,BorderLayout.NORTH );
		int strut = 5;
		// Widest label among the directory, description, filter, rename and target labels; each
		// row adds a strut of 5 minus its own label width plus this value, so label plus strut is
		// equal in every row and the fields line up. E.g. widest 120 and dirLabel 80 gives a strut
		// of 45, totalling 125.
		int biggestLabelSize = Math.max( dirLabel.getPreferredSize().width, descriptionLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, fileFilterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, renameLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, targetDirLabel.getPreferredSize().width );
		JPanel p4a = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p4a.add( profileLabel );
		p4a.add( Box.createHorizontalStrut( strut - profileLabel.getPreferredSize().width + biggestLabelSize ) );
		p4a.add( profileBox );
		JPanel descriptionPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		descriptionPanel.add( descriptionLabel);
		descriptionPanel.add( Box.createHorizontalStrut( strut - descriptionLabel.getPreferredSize().width + biggestLabelSize ) );
		descriptionPanel.add( description );
		JPanel p4 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p4.add( dirLabel );
		p4.add( Box.createHorizontalStrut( strut - dirLabel.getPreferredSize().width + biggestLabelSize ) );
		p4.add( dirText );
		p4.add( GuiUtils.getVariableLabel() );
		p4.add( directoryButton );
		JPanel p6 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p6.add( fileFilterLabel );
		p6.add( Box.createHorizontalStrut( strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize ) );
		p6.add( fileFilterText );
		p6.add( HelpFile.addComponentHelp("filenameFilter") );
		p6.add( Box.createHorizontalStrut( 10 ) );
		p6.add( GuiUtils.getVariableLabel() );
		JPanel p7 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p7.add( renameLabel );
		p7.add( Box.createHorizontalStrut( strut - renameLabel.getPreferredSize().width + biggestLabelSize ) );
		p7.add( renameText );
		p7.add( GuiUtils.getVariableLabel() );
		JPanel p8 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p8.add( dateCheck );
		p8.add( comparisonBox );
		p8.add( timeValueText );
		p8.add( periodTypeBox );
		JPanel p9 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p9.add( includeDirCheck );
		JPanel p5a = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p5a.add( targetDirLabel );
		p5a.add( Box.createHorizontalStrut( strut - targetDirLabel.getPreferredSize().width + biggestLabelSize )  );
		p5a.add( targetDirText );
		p5a.add( GuiUtils.getVariableLabel() );
		p5a.add( targetDirButton );
		// Eight rows of one column, matching the eight row panels added below in display order;
		// GridLayout gives every row the same height.
		JPanel p11 = new JPanel( new GridLayout( 8, 1, 5, 0 ) );
		p11.add( p4a );
		p11.add( descriptionPanel );
		p11.add( p4 );
		p11.add( p6 );
		p11.add( p7 );
		p11.add( p8 );
		p11.add( p9 );
		p11.add( p5a );
		this.getContentPane().add( p11, BorderLayout.CENTER );
		helpButton.addActionListener( this );
		applyButton.addActionListener( this );
		cancelButton.addActionListener( this );
		directoryButton.addActionListener(this);
		targetDirButton.addActionListener( this );
		// The profile list is filled before the item listener is registered, so the adds and the
		// initial selection fire no itemStateChanged; the first profile's description is therefore
		// loaded explicitly.
		loadProfileNames();
		if( profileBox.getItemCount() > 0 ){
			String profile = profileBox.getItemAt( 0 ).toString();
			loadProfileData( profile );
		}
		profileBox.addItemListener( this );
		this.pack();
		GuiUtils.centerMe( this );
		// Because the dialog is modeless this call returns immediately, and the window listener
		// added afterwards still takes effect for later close events.
		this.setVisible(true);
		new HelpFile( this );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				selectedExit();
			}
		} );
	}
	
	public void finalize() throws Throwable{
		dispose();
	}

	/**
	 * Button actions on this window
	 */
	public void actionPerformed( ActionEvent ae ) {
		try{
			// The three text buttons have no explicit action command, so their command is their
			// label; the comparisons use the same MessagesGui keys as the constructor, keeping
			// both in step.
			String cmd = ae.getActionCommand();
			if ( cmd.equals( MessagesGui.getString("All.cancel") ) ) {
				cancel();
			}else if ( cmd.equals( MessagesGui.getString("DecryptFilesManually.decFilButton") ) ) {
				selectedDecrypt();
			}else if ( cmd.equals( MessagesGui.getString("All.help") ) ) {
				@SuppressWarnings("unused")
				HelpFile help = new HelpFile( "TaskTypes.ENCRYPT" );
			}else if( cmd.equals("browse") ){
				browse();
			}else if( cmd.equals("targetBrowse") ){
				targetBrowse();
			}
		} catch( Exception e ){
			Log.debug( e );
		}
	}

	/**
	 * Both cancel and selectedExit just dispose the dialog; selectedExit also serves the
	 * window-close handler and the end of a started decryption.
	 */
	void cancel(){
		dispose();
	}

	void selectedExit(){
		dispose();
	}

	void loadProfileNames(){
		try{
			// Each key starting with "profile_" holds a profile name, and
			// "<name>_encryptionMethod" holds its method; e.g. profile_1=Work with
			// Work_encryptionMethod=Decrypt adds "Work". Properties enumeration order is
			// unspecified, so the list order need not match the file.
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,  null );
			Enumeration<?> enumer = props.propertyNames();
			while( enumer.hasMoreElements() ) {
				String key = (String)enumer.nextElement();
				if( key.startsWith( "profile_" ) ) {
					String profile = props.getProperty( key );
					String methodKey = profile + "_encryptionMethod";
					String method = props.getProperty( methodKey );
					if( method.equals("Decrypt") || method.equals("Verify") 
							|| method.equals("Decrypt and Verify") 
							|| method.equals("Password based decryption") ){
						profileBox.addItem( profile );
					}
				}
			}
			if( profileBox.getItemCount() > 0 ){
				profileBox.setSelectedIndex( 0 );
			}
			// With no matching profile the user is told to create one; message type 1 is
			// JOptionPane.INFORMATION_MESSAGE.
			if( profileBox.getItemCount() == 0 ){
				JOptionPane.showMessageDialog( null, MessagesGui.getString("Ftp.plsCrtProfileMsg"), MessagesGui.getString("All.error"), 1 );
			}
		}catch( Exception e ){
			Log.debug( e );
		}
	}

	private void loadProfileData(String profile) {
		try{
			// The profiles file is reread on every call, so the description reflects the file's
			// current contents; a missing "<name>_description" key sets the label text to null,
			// which shows nothing.
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,  null  );
			profileBox.setSelectedItem( profile );
			description.setText( props.getProperty(profile+"_description") );
		}catch( Exception e ){
			Log.debug( e );
		}
	}
	/**
	 * Reloads the profile data when a different profile is selected.
	 */
	public void itemStateChanged( ItemEvent e ) {
		// Swing sends one event for the deselected item and one for the selected item, and the
		// model already holds the new selection for both, so the description is simply loaded
		// twice with the same profile.
		if( profileBox.getItemCount() > 0 ){
			String profile = profileBox.getSelectedItem().toString();
			if( profile != null ){
				loadProfileData( profile );
			}
		}
	}

	/**
	 * Browse for a folder which contains files for Decryption
	 */
	void browse(){
		// The selector works on dirText directly, so a chosen path ends up in that field rather
		// than being returned here.
		@SuppressWarnings("unused")
		FilePathSelector fps = new FilePathSelector( dirText, 1, 2958767 );
	}
	
	/**
	 * Browse for the target folder.
	 */
	void targetBrowse(){
		// Same as browse, but writing into targetDirText.
		@SuppressWarnings("unused")
		FilePathSelector fps = new FilePathSelector( targetDirText, 1, 253417 );
	}

	/**
	 * Checks the input and starts the decryption in a background thread
	 */
	void selectedDecrypt(){
		try{
			File f = new File( dirText.getText() );
			// The check uses the raw text before variable expansion; getParentFile is null not
			// only for a root such as "/" but also for a bare relative name like "docs" or an
			// empty field, all of which prompt the warning.
			if( f.getParentFile() == null ){
				String warning = MessagesGui.getString("DecryptFilesManually.rootWarnMsg");
				int del = JOptionPane.showConfirmDialog( null, warning, MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION );
				if( del != JOptionPane.YES_OPTION ){
					return;
				}
			}
			// Source dir, filter and target dir have variables expanded; rename text is passed on
			// unexpanded.
			final String dirtext = GetVariables.parseVariables( dirText.getText() );
			final String filefiltertext = GetVariables.parseVariables( fileFilterText.getText() );
			final boolean datecheck = dateCheck.isSelected();
			final String comparisonbox = comparisonBox.getSelectedItem().toString();
			// An empty time value is reset to "1" and written back into the field before it is
			// read.
			if( timeValueText.getText().equals("") ){
				timeValueText.setText("1");
			}
			final String timevaluetext = timeValueText.getText();
			final String periodtypebox = periodTypeBox.getSelectedItem().toString();
			final boolean includedircheck = includeDirCheck.isSelected();
			final String renametext = renameText.getText();
			final String targetdirtext = GetVariables.parseVariables( targetDirText.getText() );
			final String profilebox = profileBox.getSelectedItem().toString();
			f = new File( targetdirtext );
			// An empty target is accepted and passed on as-is; a non-empty target must name an
			// existing directory.
			if( targetdirtext.length() > 0 && !f.isDirectory() ){
				JOptionPane.showMessageDialog( null, Messages.getString("EncryptTask.invTarDirMsg"), MessagesGui.getString("All.error"), 1 );
				return;
			}
			f = new File( dirtext );
			if( !f.isDirectory() ){
				JOptionPane.showMessageDialog( null, Messages.getString("EncryptTask.invSouDirMsg"), MessagesGui.getString("All.error"), 1 );
				return;
			}
			// The listing feeds only the optional debug output; f was just confirmed to be a
			// directory.
			final File[] fileList = f.listFiles();
			if( Log.isDirListingDebug() ){
				Log.log(Log.out, UtilityMethods.outputLocalDirList(fileList, dirtext) );
			}
			Log.log(Log.out, MessagesGui.getString("DecryptFilesManually.encProMsg") + profilebox );
			// This information dialog blocks until dismissed, so the background thread starts only
			// after the user acknowledges it.
			JOptionPane.showMessageDialog( null, MessagesGui.getString("DecryptFilesManually.decChkLogMsg") , MessagesGui.getString("All.info"), 1);
			// The thread works from the final locals captured above, so it never reads the Swing
			// components, which are disposed right after it starts.
			Thread t1 = new Thread() {
				public void run(){
					// The subdirectory handling is fixed to the append-none code, since this
					// dialog offers no control for it.
					String subdirectorybox = Messages.getString("AppendFilenameCode.APPEND_NONE");
					DecryptDirTree cdt = new DecryptDirTree( profilebox, dirtext, targetdirtext, filefiltertext, renametext, subdirectorybox, includedircheck, datecheck, comparisonbox, timevaluetext, periodtypebox, false, false, "", false, "", null );
					cdt.setFolderFilter("");
					cdt.startFileWalker();
					// The summary counters are read once startFileWalker has returned and go to
					// the standard log output.
					Log.log(Log.out, MessagesGui.getString("DecryptFilesManually.decSesSumMsg"));
					Log.log(Log.out, Messages.getString("EncryptTask.numFilesDirMsg") + " = " + Integer.toString( cdt.totalFiles ) );
					Log.log(Log.out, Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " + Integer.toString( cdt.passFileFilter ) );
					Log.log(Log.out, Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " + Integer.toString( cdt.passDateCheck ) );
					Log.log(Log.out, MessagesGui.getString("DecryptFilesManually.numDecMsg") + " = " + Integer.toString( cdt.filesDecrypted ) );
				}
			};
			t1.start();
			// The dialog closes immediately without waiting for the thread.
			selectedExit();
		}catch( Exception e ){
			Log.debug( e );
		}
	}

}
