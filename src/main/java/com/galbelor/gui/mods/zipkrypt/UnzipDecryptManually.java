/*
 * A modeless Swing dialog collects a password, a folder of zip files, a target folder and name
 * filters, then unzips and decrypts them with ZipDecryptDirTree on a background thread. The
 * constructor builds, sizes and shows the form. actionPerformed sends each button click to cancel,
 * a folder chooser or save. save checks the folders, expands variables, starts the worker that
 * logs the session counts, and disposes the dialog at once, so the walk keeps running after the
 * window is gone. In simple mode only the password row is shown, so the other fields keep the
 * values passed to the constructor.
 */
package com.galbelor.gui.mods.zipkrypt;

import com.galbelor.engine.Messages;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.zipkrypt.ZipDecryptDirTree;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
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
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class UnzipDecryptManually extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton cancelButton, applyButton, directoryButton, targetDirButton;

	JLabel passwordLabel, dirLabel, fileFilterLabel, folderFilterLabel, targetDirLabel;

	JCheckBox includeDirCheck;

	JTextField dirText, fileFilterText, folderFilterText, targetDirText;

	JPasswordField passwordText;

	String path;

	Object[] subdirectoryItems = {Messages.getString("AppendFilenameCode.APPEND_NONE"),               //$NON-NLS-1$
			Messages.getString("AppendFilenameCode.APPEND_DATE"),                        //$NON-NLS-1$
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME") };                 //$NON-NLS-1$

	Object[] comparisonItems = { Messages.getString("VariablesTask.OLDER_THAN"),         //$NON-NLS-1$
			Messages.getString("VariablesTask.NEWER_THAN"),                      //$NON-NLS-1$
			Messages.getString("VariablesTask.BETWEEN") };                       //$NON-NLS-1$

	Object[] periodTypeItems = { Messages.getString("Schedule.MINUTE"),                  //$NON-NLS-1$
			Messages.getString("Schedule.HOUR"),                    //$NON-NLS-1$
			Messages.getString("Schedule.DAY") };                   //$NON-NLS-1$

	JFrame parentFrame;

	/**
	 * Construct dialog
	 * @param parent The parent frame
	 */
	public UnzipDecryptManually( JFrame parent, String sourceDir, String filename, boolean isFile, int mode) {

		// The false flag makes the dialog modeless, so the parent frame stays usable while it is
		// open.
		super( parent, Messages.getString("TaskTypes.ZIP_DECRYPT"), false);             //$NON-NLS-1$

		parentFrame=parent;

		/* set frame location and size */
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// The starting size is 85% of the screen width and 80% of its height: 1920x1080 gives
		// 1632x864. The pack() call near the end resizes to the preferred size, so these bounds
		// last only until then.
		int frameWidth=scrnSize.width*17/20;
		int frameHeight=scrnSize.height*8/10;

		setBounds( new Rectangle( 0, 0, frameWidth, frameHeight ) );


		getContentPane().setLayout(new BorderLayout( 10 , 5 ) );

		/* create GUI components */
		cancelButton=new JButton( MessagesGui.getString("All.cancel") );                //$NON-NLS-1$
		// The apply button is recognised in actionPerformed by its source object, not by this
		// text.
		applyButton=new JButton( "Unzip and Decrypt" );

		directoryButton = new JButton( Images.DIR24 );
		// The icon button has no text, so an explicit command is set, and actionPerformed matches
		// it.
		directoryButton.setActionCommand( "browse" );                  //$NON-NLS-1$
		directoryButton.setBorderPainted(false);

		passwordLabel = new JLabel( "Password", SwingConstants.RIGHT );
		dirLabel = new JLabel( "Directory containing zip file(s)", SwingConstants.RIGHT );
		fileFilterLabel = new JLabel( "Zip filename(s)", SwingConstants.RIGHT );                 //$NON-NLS-1$
		folderFilterLabel = new JLabel( MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT );

		dirText = new JTextField( sourceDir, 25 );
		dirText.addMouseListener( new CopyPasteClipboard( dirText ) );

		// When a single file was chosen, its name fills the filter so that only that zip matches.
		// Otherwise the filter starts empty.
		if(isFile) {
			fileFilterText = new JTextField(filename, 15);
		} else {
			fileFilterText = new JTextField( 15 );
		}
		fileFilterText.addMouseListener( new CopyPasteClipboard( fileFilterText ) );

		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener( new CopyPasteClipboard( folderFilterText ) );

		passwordText = new JPasswordField(25);

		includeDirCheck = new JCheckBox( MessagesGui.getString("All.includeDirs"), false );

		targetDirLabel = new JLabel( "Place unzipped files in", SwingConstants.RIGHT );
		// The target defaults to the source folder, so unzipped files land beside the archives
		// unless changed.
		targetDirText = new JTextField( sourceDir, 25 );
		targetDirText.addMouseListener( new CopyPasteClipboard( targetDirText ) );

		targetDirButton = new JButton( Images.DIR24 );
		targetDirButton.setActionCommand( "targetBrowse" );                  //$NON-NLS-1$
		targetDirButton.setBorderPainted(false);

		/* create GUI panels */
		JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER) );	// buttons

		p1.add( applyButton );
		p1.add( cancelButton );
		p1.add( (new FeedBack(this.getClass().getName())).getButton() );

		getContentPane().add( p1, BorderLayout.NORTH );

		final int strut = 5;
		// The width of the widest label among password, directory, zip filename and target. Each
		// row's strut is 5 minus its own label width plus this width, so the text fields line up.
		// With a widest label of 200 and a password label of 60, the strut is 145.
		int biggestLabelSize = Math.max( dirLabel.getPreferredSize().width, passwordLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, fileFilterLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, targetDirLabel.getPreferredSize().width );

		JPanel p4a = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p4a.add( passwordLabel );
		p4a.add(
				Box.createHorizontalStrut(
						strut - passwordLabel.getPreferredSize().width + biggestLabelSize
				)
		);
		p4a.add( passwordText );

		JPanel p4 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p4.add( dirLabel );
		p4.add(
				Box.createHorizontalStrut(
						strut - dirLabel.getPreferredSize().width + biggestLabelSize
				)
		);
		p4.add( dirText );
		p4.add( GuiUtils.getVariableLabel() );
		p4.add( directoryButton );

		JPanel p6 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p6.add( fileFilterLabel );
		p6.add(
				Box.createHorizontalStrut(
						strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize
				)
		);
		p6.add( fileFilterText );
		p6.add( HelpFile.addComponentHelp( "filenameFilter" ) );
		p6.add ( Box.createHorizontalStrut( 10 ) );
		p6.add( GuiUtils.getVariableLabel( ) );

		JPanel p6c = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p6c.add( folderFilterLabel );
		p6c.add(
				Box.createHorizontalStrut(
						strut - folderFilterLabel.getPreferredSize().width + biggestLabelSize
				)
		);
		p6c.add( folderFilterText );
		p6c.add( HelpFile.addComponentHelp( "filenameFilter" ) );
		p6c.add ( Box.createHorizontalStrut( 10 ) );
		p6c.add( GuiUtils.getVariableLabel( ) );

		JPanel p9 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p9.add( includeDirCheck );

		JPanel p5a = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p5a.add( targetDirLabel );
		p5a.add(
				Box.createHorizontalStrut(
						strut - targetDirLabel.getPreferredSize().width + biggestLabelSize
				)
		);
		p5a.add( targetDirText );
		p5a.add( GuiUtils.getVariableLabel( ) );
		p5a.add( targetDirButton );

		JPanel p11;

		// Advanced mode stacks six rows: password, source, target, zip filter, folder filter and
		// the include-directories box. In any other mode only the password row is added, yet save
		// still reads the hidden fields.
		if ( mode == ZipEncryptManually.advancedZip ) {

			p11 = new JPanel( new GridLayout( 6, 1, 5, 0 ) );
			p11.add( p4a );
			p11.add( p4 );
			p11.add( p5a );
			p11.add( p6 );
			p11.add( p6c);
			p11.add( p9 );
		}
		else {
			p11 = new JPanel( new GridLayout( 1, 1, 5, 0 ) );
			p11.add( p4a );
		}

		getContentPane().add( p11, BorderLayout.CENTER );

		applyButton.addActionListener( this );
		cancelButton.addActionListener( this );
		directoryButton.addActionListener( this );
		targetDirButton.addActionListener( this );

		// pack sizes the dialog to its content before it is centred and shown.
		pack();
		GuiUtils.centerMe(this);

		setVisible( true );
		new HelpFile( this );

		// Closing from the title bar disposes the dialog the same way Cancel does.
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				selectedExit();
			}
		});
	}

	public void finalize() throws Throwable {

		dispose();
	}

	public void actionPerformed( ActionEvent event ) {

		try {
			String cmd = event.getActionCommand();
			Object evt = event.getSource();



			// A JButton's action command defaults to its text, so Cancel is matched by its label.
			// Any exception from a handler is logged at debug level and otherwise swallowed.
			if ( cmd.equals( MessagesGui.getString("All.cancel") ) ) {        //$NON-NLS-1$
				cancel();
			}
			else if ( evt == applyButton ) {
				save();
			}
			else if ( cmd.equals( "browse" ) ) {                       //$NON-NLS-1$
				browse();
			}
			else if ( cmd.equals( "targetBrowse" ) ) {                 //$NON-NLS-1$
				selectedTargetBrowse();
			}

		}
		catch ( Exception e ) { Log.debug( e ); }

	}

	/**
	 * cancel
	 */
	void cancel() {
		dispose();
	}

	void selectedExit() {
		dispose();
	}

	/**
	 * Only directories can be picked. On approval the path replaces the source text, and
	 * cancelling the chooser leaves it unchanged.
	 */
	void browse() {


		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

		int returnVal = chooser.showOpenDialog( this );
		if( returnVal == JFileChooser.APPROVE_OPTION ) {

			String dir = chooser.getSelectedFile().getPath();
			dirText.setText( dir );
		}
	}

	/**
	 * Same as browse, but it fills the target folder field.
	 */
	void selectedTargetBrowse() {


		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

		int returnVal = chooser.showOpenDialog( this );
		if( returnVal == JFileChooser.APPROVE_OPTION ) {

			String dir = chooser.getSelectedFile().getPath();
			targetDirText.setText( dir );
		}
	}


	public void save() {

		try {
			File file = new File( dirText.getText() );

			// getParentFile is null for a filesystem root and also for a relative one-segment
			// path. Either case asks for confirmation, and any answer but Yes aborts. The raw text
			// is tested here, before variable expansion.
			if (file.getParentFile() == null) {
				String warning = MessagesGui.getString("DecryptFilesManually.rootWarnMsg");
				final int choice = JOptionPane.showConfirmDialog(null, warning, MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION);
				if ( choice != JOptionPane.YES_OPTION ) {
					return;
				}
			}

			// Source folder, file filter and target folder are expanded for variables. The folder
			// filter and password are used as typed.
			final String dirtext = GetVariables.parseVariables( dirText.getText());
			final String filefiltertext = GetVariables.parseVariables( fileFilterText.getText() );
			final boolean includedircheck = includeDirCheck.isSelected();
			final String targetdirtext = GetVariables.parseVariables( targetDirText.getText() );

			// The char array from the password field becomes a String that is captured by the
			// worker thread.
			final String  password = new String( passwordText.getPassword() );

			file = new File( targetdirtext );
			// An empty target is allowed. A non-empty target must be an existing directory, and it
			// is checked before the source.
			if (targetdirtext.length() > 0 && !file.isDirectory() ) {
				JOptionPane.showMessageDialog(null, Messages.getString("EncryptTask.invTarDirMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			file = new File( dirtext );
			// The expanded source path must be an existing directory, or save stops with an error.
			if ( !file.isDirectory() ) {
				JOptionPane.showMessageDialog(null, Messages.getString("EncryptTask.invSouDirMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// This notice is modal, so the work starts only after the user dismisses it.
			JOptionPane.showMessageDialog(null, MessagesGui.getString("DecryptFilesManually.decChkLogMsg"), MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);

			// The walk runs off the event thread so the GUI stays responsive. The final locals are
			// captured here because the dialog is disposed right after start.
			final Thread t1 = new Thread () {
				public void run() {

					// Password, source, target, file filter and the include flag come from the
					// form. The other arguments are fixed for manual decryption.
					ZipDecryptDirTree cdt = new ZipDecryptDirTree( password, dirtext, targetdirtext, filefiltertext, "", includedircheck, false, "", "", "", null );
					// The folder filter is read from the field when the thread runs and is passed
					// without variable expansion.
					cdt.setFolderFilter( folderFilterText.getText() );
					// The counters logged below are read after startFileWalker returns, so they
					// cover the whole walk.
					cdt.startFileWalker();

					Log.log( Log.out,  MessagesGui.getString("DecryptFilesManually.decSesSumMsg") );
					Log.log( Log.out, Messages.getString("EncryptTask.numFilesDirMsg") + " = " + Integer.toString( cdt.totalFiles ) );
					Log.log( Log.out, Messages.getString("EncryptTask.numFilesPassFileFilterMsg") + " = " +Integer.toString( cdt.passFileFilter ) );
					Log.log( Log.out, Messages.getString("EncryptTask.numFilesPassDateModCritMsg") + " = " +Integer.toString( cdt.passDateCheck ) );
					Log.log( Log.out, MessagesGui.getString("DecryptFilesManually.numDecMsg") + " = " +Integer.toString( cdt.filesDecrypted ) );

				}
			};
			t1.start();

			// The dialog closes without waiting for the thread. Progress and results appear only
			// in the log.
			selectedExit();

		}
		catch ( Exception e ) { Log.debug( e ); }
	}
}
