/*
 * Builds a non-modal Swing dialog that creates or edits an email task: title, type-prefixed
 * recipients, subject, attachments, body, server profile, filename-append option, extra headers
 * and an HTML flag are collected and written as task properties through TaskPane.updateTaskTable.
 * A one-column address book is read from EmailBook.jsd in the settings folder into static arrays
 * before the side table's model is built. The book is edited in that table and written back only
 * after a save succeeds. The constructor fills the profile box before loadData so a stored profile
 * can be selected, and every button is routed through actionPerformed by its action command.
 */
package com.galbelor.gui.mods.email;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.ColumnWidths;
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
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog is its own listener for all nine buttons; the help, save and cancel buttons use their
 * label text as their action command, and the icon buttons use the explicit commands set in the
 * constructor.
 */
public class Email extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	// JButton Declarations
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton addAttachButton;
	JButton createAddressButton;
	JButton deleteAddressButton;
	JButton addToListButton;
	JButton addRecipientButton;
	JButton deleteRecipientButton;

	// JLabel Declarations
	JLabel titleLabel;
	JLabel recipientsLabel;
	JLabel subjectLabel;
	JLabel attachLabel;
	JLabel appendLabel;
	JLabel emailServerProfileLabel;
	JLabel headersLabel;

	// JTextField Declarations
	JTextField titleText;
	JTextField subjectText;
	JTextField attachText;
	JTextField headersText;

	// JComboBox Declarations
	JComboBox recipientTypeBox;
	JComboBox recipientBox;
	JComboBox appendBox;
	JComboBox emailServerProfileBox;
	/**
	 * Editor of the editable recipient box; addRecipient reads the typed, not yet added, text from
	 * it.
	 */
	private ComboBoxEditor editor;

	// JTextArea Declarations
	JTextArea messageArea;
	JScrollPane messagePane;
	JScrollPane addressPane;

	// JTable Declarations
	JTable addressTable;

	// JCheckBox Declarations
	JCheckBox htmlMessageCheck;

	// Address book
	static Object[] addressBookColumns = { MessagesGui.getString( "Email.emailAddress" ) };
	/**
	 * Number of lines read from the address book; shared by all dialogs because it is static. A
	 * value of 0 tells the constructor the model holds only the one blank placeholder row from
	 * seedEmailBook, which must be removed.
	 */
	static int totalAddresses;
	DefaultTableModel addressModel;

	String path;

	// Arrays of String
	static Object[] recipientTypeList = { "To:", "Cc:", "Bcc:", "Reply-To:" };

	/**
	 * Replaced wholesale by readEmailBook or seedEmailBook, with one row per file line and one
	 * column; the constructor copies it into addressModel.
	 */
	static Object[][] addressData;

	/**
	 * Localised display texts; save turns the selection back into a message key with
	 * Messages.getKey, and loadData does the reverse.
	 */
	Object[] appendItems = { 
		Messages.getString( "AppendFilenameCode.APPEND_NONE" ), 
		Messages.getString( "AppendFilenameCode.APPEND_DATE" ), 
		Messages.getString( "AppendFilenameCode.APPEND_DATE_TIME" ) 
	};

	// Other Variables
	JFrame parentFrame;

	public Email(JFrame f, String path)
	{
		super( f, Messages.getString( "TaskTypes.EMAIL" ), false );
		this.parentFrame = f;
		
		// Must run before addressModel is built, because the model is created from the static
		// addressData this call fills.
		readEmailBook();
		
		// An existing but empty file leaves addressData with zero rows; seeding gives it one blank
		// row, and that row is removed again once the model exists.
		if( totalAddresses == 0 ) {
			seedEmailBook();
		}

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Starts the dialog at 85% of the screen, e.g. 1920x1080 gives 1632x918, though pack()
		// later resizes it to the preferred size of its contents.
		int frameWidth = ( scrnSize.width * 17 ) / 20;
		int frameHeight = ( scrnSize.height * 17 ) / 20;

		setBounds( new Rectangle( 0, 0, frameWidth, frameHeight ) );
		getContentPane().setLayout( new BorderLayout( 10, 5 ) );

		// JButtons
		helpButton = new JButton( MessagesGui.getString( "All.help" ) );
		cancelButton = new JButton( MessagesGui.getString( "All.cancel" ) );
		applyButton = new JButton( MessagesGui.getString( "All.save" ) );
	
		addAttachButton = new JButton( Images.DIR24 );
		addAttachButton.setActionCommand( "addAttach" );
		addAttachButton.setBorderPainted( false );
		createAddressButton = new JButton( Images.NEW24 );
		createAddressButton.setToolTipText( MessagesGui.getString( "Email.createAddressTooltip" ) );
		createAddressButton.setActionCommand( "createAddress" );
		deleteAddressButton = new JButton( Images.CUT24 );
		deleteAddressButton.setToolTipText( MessagesGui.getString( "Email.deleteAddressTooltip" ) );
		deleteAddressButton.setActionCommand( "deleteAddress" );
		addToListButton = new JButton( Images.PASTE24 );
		addToListButton.setActionCommand( "addToList" );
		addToListButton.setToolTipText( MessagesGui.getString( "Email.addToListTooltip" ) );

		// JLabels
		titleLabel = new JLabel( Messages.getString( "Task.TASK_TITLE" ), SwingConstants.RIGHT );
		addRecipientButton = new JButton( Images.NEW24 );
		addRecipientButton.setToolTipText( MessagesGui.getString( "Email.addRecipientTooltip" ) );
		addRecipientButton.setActionCommand( "+" );
		addRecipientButton.setBorderPainted( false );
		deleteRecipientButton = new JButton( Images.CUT24 );
		deleteRecipientButton.setToolTipText( MessagesGui.getString( "Email.deleteRecipientTooltip" ) );
		deleteRecipientButton.setActionCommand( "-" );
		deleteRecipientButton.setBorderPainted( false );
		recipientsLabel = new JLabel( MessagesGui.getString( "Email.recipientsLabel" ), SwingConstants.RIGHT );
		subjectLabel = new JLabel( MessagesGui.getString( "Email.subjectLabel" ), SwingConstants.RIGHT );
		appendLabel = new JLabel( MessagesGui.getString( "All.appendFilenameLabel" ), SwingConstants.RIGHT );
		attachLabel = new JLabel( MessagesGui.getString( "Email.attachLabel" ), SwingConstants.RIGHT );
		headersLabel = new JLabel( MessagesGui.getString( "Email.headersLabel" ), SwingConstants.RIGHT );
	
		emailServerProfileLabel = new JLabel( MessagesGui.getString( "Email.emailProfileLabel" ), SwingConstants.LEFT );

		// JTextField
		titleText = new JTextField( 20 );
		titleText.setToolTipText( MessagesGui.getString( "All.taskTitleToolTip" ) );
		subjectText = new JTextField( 25 );
		subjectText.addMouseListener( new CopyPasteClipboard( subjectText ) );
		attachText = new JTextField( 25 );
		attachText.addMouseListener( new CopyPasteClipboard( attachText ) );
		headersText = new JTextField( 25 );
		headersText.addMouseListener( new CopyPasteClipboard( headersText ) );

		// JComboBox
		recipientBox = new JComboBox<>();
		editor = recipientBox.getEditor();
		recipientBox.setEditable( true );
		JTextField tf = ( JTextField ) recipientBox.getEditor().getEditorComponent();
		tf.addMouseListener( new CopyPasteClipboard( tf ) );
		recipientTypeBox = new JComboBox<>( recipientTypeList );
		emailServerProfileBox = new JComboBox<>();
		appendBox = new JComboBox<>( appendItems );
		appendBox.setEditable( true );
		appendBox.setToolTipText( MessagesGui.getString( "All.appendFilenameToolTip" ) );

		// JTextArea Declarations
		messageArea = new JTextArea( 6, 22 );
		messageArea.addMouseListener( new CopyPasteClipboard( messageArea ) );
		messagePane = new JScrollPane( messageArea );
		messagePane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
		messagePane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );

		// JCheckBox Declarations
		htmlMessageCheck = new JCheckBox( "Html Message", false );

		JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		p1.add( applyButton );
		p1.add( cancelButton );
		p1.add( helpButton );
		p1.add( new FeedBack( this.getClass().getName() ).getButton() );

		int strut = 5;
		// The widest label (the add-recipient button is included) sets the column where every
		// field starts.
		int biggestLabelSize = Math.max( subjectLabel.getPreferredSize().width, titleLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, attachLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, addRecipientButton.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, appendLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, emailServerProfileLabel.getPreferredSize().width );
		biggestLabelSize = Math.max( biggestLabelSize, headersLabel.getPreferredSize().width );

		JPanel p2 = new JPanel( new BorderLayout() );
		JPanel p14 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		p14.add( titleLabel );
		p14.add( Box.createHorizontalStrut( strut ) );
		p14.add( titleText );

		JToolBar p13 = new JToolBar();
		p13.setFloatable( false );
		p13.putClientProperty( "JToolBar.isRollover", Boolean.TRUE );
		p13.add( new JLabel( MessagesGui.getString( "Email.addressBook" ) ) );
		p13.add( createAddressButton );
		p13.add( deleteAddressButton );
		p13.add( addToListButton );

		p2.add( p14, BorderLayout.WEST );
		p2.add( p13, BorderLayout.EAST );
		JPanel p3 = new JPanel( new GridLayout( 2, 1, 0, 0 ) );
		p3.add( p1 );
		p3.add( p2 );

		getContentPane().add( p3, BorderLayout.NORTH );

		JToolBar p4a = new JToolBar();
		p4a.setFloatable( false );
		p4a.putClientProperty( "JToolBar.isRollover", Boolean.TRUE );
		p4a.add( recipientsLabel );
		p4a.add( deleteRecipientButton );
		p4a.add( addRecipientButton );

		JPanel p4e = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p4e.add( p4a );
		p4e.add( recipientTypeBox );

		JPanel p4b = new JPanel( new GridLayout( 1, 1, 0, 0 ) );
		p4b.add( recipientBox );

		JPanel p5 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p5.add( subjectLabel );
		// Each row's strut pads its label to that width: a 40-pixel label with a widest width of
		// 100 gets 5 - 40 + 100 = 65, so the field starts at 105 on every row.
		p5.add( Box.createHorizontalStrut( strut - subjectLabel.getPreferredSize().width + biggestLabelSize ) );
		p5.add( subjectText );
		p5.add( GuiUtils.getVariableLabel() );

		JPanel p6 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p6.add( attachLabel );
		p6.add( Box.createHorizontalStrut( strut - attachLabel.getPreferredSize().width + biggestLabelSize ) );
		p6.add( attachText );
		p6.add( GuiUtils.getVariableLabel() );
		p6.add( addAttachButton );

		JPanel p6b = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p6b.add( appendLabel );
		p6b.add( Box.createHorizontalStrut( strut - appendLabel.getPreferredSize().width + biggestLabelSize ) );
		p6b.add( appendBox );

		JPanel p6c = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p6c.add( headersLabel );
		p6c.add( Box.createHorizontalStrut( strut - headersLabel.getPreferredSize().width + biggestLabelSize ) );
		p6c.add( headersText );

		JPanel p9b = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		p9b.add( emailServerProfileLabel );
		p9b.add( Box.createHorizontalStrut( strut - emailServerProfileLabel.getPreferredSize().width + biggestLabelSize ) );
		p9b.add( emailServerProfileBox );

		JLabel emptyLabel = new JLabel( "" );

		// Nine rows: recipient type and buttons, recipient box, a blank spacer, then subject,
		// attachment, append option, headers, profile and the HTML check box.
		JPanel p7 = new JPanel( new GridLayout( 9, 1, 0, 0 ) );
		p7.add( p4e );
		p7.add( p4b );
		p7.add( emptyLabel );
		p7.add( p5 );
		p7.add( p6 );
		p7.add( p6b );
		p7.add( p6c );
		p7.add( p9b );
		p7.add( htmlMessageCheck );

		getContentPane().add( p7, BorderLayout.CENTER );

		addressModel = new DefaultTableModel( addressData, addressBookColumns );
		addressTable = new JTable( addressModel );
		addressTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		addressTable.getTableHeader().setReorderingAllowed( false );
		// Drops the placeholder row so an empty book shows an empty table; without the seed this
		// removeRow(0) would fail on a model with no rows.
		if( totalAddresses == 0 ) {
			addressModel.removeRow( 0 );
		}

		ColumnWidths.setColumnWidths( addressTable, addressBookColumns );
		addressTable.setPreferredScrollableViewportSize( new Dimension( 200, 100 ) );
		addressPane = new JScrollPane( addressTable );

		JPanel p12 = new JPanel( new GridLayout( 1, 1, 0, 0 ) );
		p12.add( addressPane );
		getContentPane().add( p12, BorderLayout.EAST );
		getContentPane().add( messagePane, BorderLayout.SOUTH );

		// Action Listener Registration
		helpButton.addActionListener( this );
		applyButton.addActionListener( this );
		cancelButton.addActionListener( this );
		addAttachButton.addActionListener( this );
		createAddressButton.addActionListener( this );
		deleteAddressButton.addActionListener( this );
		addToListButton.addActionListener( this );
		addRecipientButton.addActionListener( this );
		deleteRecipientButton.addActionListener( this );

		// An empty path means a new task; loadData and save both test its length.
		this.path = path;
		// Placeholder text for new tasks; loadData overwrites it when a stored task is opened.
		messageArea.setText( MessagesGui.getString( "Email.MsgAreaTipMsg" ) );

		// The profile list must be filled first, since setSelectedItem in loadData only takes
		// effect on a non-editable combo box when the value is already in its list.
		loadProfileList();
		loadData();

		pack();
		GuiUtils.centerMe( this );
		setVisible( true );
		new HelpFile( this );

		// Closing the window goes through cancel, so the task and any address book edits are
		// discarded.
		addWindowListener( new WindowAdapter() {
			@Override public void windowClosing( WindowEvent e ) {
				cancel();
			}
		} );
	}

	/*********************************************************************************************
	 * Fills the fields from the stored task when a task path is given.
	 ********************************************************************************************/
	public void loadData()
	{
		// Only a stored task has values to read; the title is locked because it identifies the
		// existing task.
		if( path.length() > 0 ) {
			titleText.setText( ReadData.getPar( path, "Task.TASK_TITLE" ) );
			titleText.setEnabled( false );

			String recipients = ReadData.getPar( path, Task.PARAMETERS[1] );
			// Recipients are stored comma-terminated, and StringTokenizer skips empty tokens, so
			// "To:a@x,Cc:b@y," yields exactly two items.
			StringTokenizer st = new StringTokenizer( recipients, "," );
			while( st.hasMoreTokens() ) {
				recipientBox.addItem( st.nextToken() );
			}

			subjectText.setText( ReadData.getPar( path, Task.PARAMETERS[2] ) );

			attachText.setText( ReadData.getPar( path, Task.PARAMETERS[3] ) );

			String s = ReadData.getPar( path, Task.PARAMETERS[4] );
			// Turns the *EOL* markers written by save back into line breaks.
			String messageString = UtilityMethods.replaceString( s, "*EOL*", "\n" );
			messageArea.setText( messageString );

			emailServerProfileBox.setSelectedItem( ReadData.getPar( path, Task.PARAMETERS[5] ) );

			// The stored value is a message key, translated here so it matches an entry of
			// appendItems.
			appendBox.setSelectedItem( Messages.getString( ReadData.getPar( path, Task.PARAMETERS[6] ) ) );

			headersText.setText( ReadData.getPar( path, Task.PARAMETERS[7] ) );

			String temp = ReadData.getPar( path, Task.PARAMETERS[8] );
			// Only the exact text "true" ticks the box; any other value leaves it cleared.
			if( temp.equals( "true" ) ) {
				htmlMessageCheck.setSelected( true );
			}
		}
	}
	
	/*********************************************************************************************
	 * Fills the server profile box from the email server profiles file.
	 ********************************************************************************************/
	private void loadProfileList()
	{
		try {
			Properties props = UtilityMethods.loadProperties( Paths.EMAIL_SERVER_PROFILES_FILEPATH, null );
			// createNewFile returns true only when the file did not exist, so a new file is empty
			// and the box is left without profiles.
			if( new File( Paths.EMAIL_SERVER_PROFILES_FILEPATH ).createNewFile() ) {
				return;
			}
			props = UtilityMethods.loadProperties( Paths.EMAIL_SERVER_PROFILES_FILEPATH, null );
			Enumeration<?> enumer = props.propertyNames();
			while( enumer.hasMoreElements() ) {
				String key = ( String ) enumer.nextElement();
				// Only keys prefixed "profile_" list a profile, and their values are shown;
				// Properties enumerates them in no guaranteed order.
				if( key.startsWith( "profile_" ) ) {
					emailServerProfileBox.addItem( props.getProperty( key ) );
				}
			}
		}
		catch( Exception e ) {
			Log.debug( e );
		}
	}

	/*********************************************************************************************
	 * Action Listener
	 ********************************************************************************************/
	@Override public void actionPerformed( ActionEvent ae )
	{
		try {
			String cmd = ae.getActionCommand();
			// Compared against the same localised strings used as button labels, because those
			// labels are the default action commands.
			if( cmd.equals( MessagesGui.getString( "All.cancel" ) ) ) {
				cancel();
			}
			else if( cmd.equals( MessagesGui.getString( "All.save" ) ) ) {
				save();
			}
			else if( cmd.equals( MessagesGui.getString( "All.help" ) ) ) {
				new HelpFile( "TaskTypes.EMAIL" );
			}
			else if( cmd.equals( "addAttach" ) ) {
				addAttach();
			}
			else if( cmd.equals( "createAddress" ) ) {
				createAddress();
			}
			else if( cmd.equals( "deleteAddress" ) ) {
				deleteAddress();
			}
			else if( cmd.equals( "addToList" ) ) {
				addToList();
			}
			else if( cmd.equals( "+" ) ) {
				addRecipient();
			}
			else if( cmd.equals( "-" ) ) {
				deleteRecipient();
			}
		}
		catch( Exception e ) {
			// Any failure in a handler is logged, and the dialog stays open with its current
			// contents.
			Log.debug( e );
		}
	}

	/**
	 * Leaves the address book file unchanged; only selectedExit writes it.
	 */
	public void cancel()
	{
		dispose();
	}

	/**
	 * Reached only after save has written the task, so address book edits persist only with a
	 * successful save.
	 */
	public void selectedExit()
	{
		writeEmailBook();
		dispose();
	}

	/*********************************************************************************************
	 * Do Save
	 ********************************************************************************************/
	public void save()
	{
		try {
			
			Properties props = new Properties();
			// Loading the existing task file keeps any keys this method does not set; a new task
			// starts from an empty set.
			if( path.length() > 0 ) {
				props = UtilityMethods.loadProperties( path );
			}

			String titleSelected = titleText.getText();
			
			if( titleSelected.equals( "" ) ) {
				JOptionPane.showMessageDialog( null, MessagesGui.getString( "All.pleaseEnterTitle" ), MessagesGui.getString( "All.error" ), JOptionPane.INFORMATION_MESSAGE );
				return;
			}
			
			// The title check returns false to stop the save.
			if( !TaskTree.checkValidTitle( titleSelected, path, true ) ) {
				return;
			}
			
			// With no listed recipient, whatever is typed in the box is added first; if that still
			// leaves the list empty, nothing is saved.
			if( recipientBox.getItemCount() == 0 ) {
				addRecipient();
				if( recipientBox.getItemCount() == 0 ) {
					JOptionPane.showMessageDialog( null, MessagesGui.getString( "Email.noRecipErrMsg" ), MessagesGui.getString( "All.error" ), JOptionPane.INFORMATION_MESSAGE );
					return;
				}
			}

			// Properties are only built up in memory here, so an early return at the profile check
			// below writes nothing.
			props.setProperty( "Task.COMMENT", TaskTree.getTaskComment( path ) );
			props.setProperty( "Task.TASK_TYPE", new String( "TaskTypes.EMAIL" ) );
			props.setProperty( "Task.TASK_TITLE", titleText.getText() );

			// Parameters
			props.setProperty( Task.PARAMETERS[0], titleText.getText() );

			String recipients = "";
			for( int i = 0; i < recipientBox.getItemCount(); i++ ) {
				// Every recipient is followed by a comma, e.g. "To:a@x,Cc:b@y,", the form loadData
				// splits again.
				recipients = new StringBuilder( String.valueOf( recipients ) ).append( recipientBox.getItemAt( i ) ).append( "," ).toString();
			}
			props.setProperty( Task.PARAMETERS[1], recipients );
			props.setProperty( Task.PARAMETERS[2], subjectText.getText() );
			props.setProperty( Task.PARAMETERS[3], attachText.getText() );
			// Line breaks become *EOL* so the whole body fits in one property value.
			String messageString = UtilityMethods.replaceString( messageArea.getText(), "\n", "*EOL*" );
			props.setProperty( Task.PARAMETERS[4], messageString );
			// When no profile exists or is selected, nothing is saved and the user is told which
			// field needs a value.
			if( emailServerProfileBox.getSelectedItem() == null ) {
				JOptionPane.showMessageDialog( null, emailServerProfileLabel.getText(), MessagesGui.getString( "All.error" ), JOptionPane.INFORMATION_MESSAGE );
				return;
			}
			props.setProperty( Task.PARAMETERS[5], emailServerProfileBox.getSelectedItem().toString() );
			// Maps the shown append text back to its message key, the form loadData expects.
			props.setProperty( Task.PARAMETERS[6], Messages.getKey( appendBox.getSelectedItem().toString() ) );
			props.setProperty( Task.PARAMETERS[7], headersText.getText() );
			props.setProperty( Task.PARAMETERS[8], ( new Boolean( htmlMessageCheck.isSelected() ) ).toString() );

			// The task is written first; a parent TaskSequence then gets a new step named by the
			// title.
			TaskPane.updateTaskTable( props, path );

			if( parentFrame instanceof TaskSequence ) {
				TaskSequence vs = ( ( TaskSequence ) parentFrame );
				vs.addNewStepToScript( titleText.getText() );
			}

			this.selectedExit();
		}
		catch( Exception e ) {
			Log.debug( e );
		}
	}

	public void addAttach()
	{
		String attach = attachText.getText();
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showDialog( this, MessagesGui.getString( "Email.attMsg" ) );
		if( returnVal == JFileChooser.APPROVE_OPTION ) {
			String file = chooser.getSelectedFile().getPath();
			// Each chosen file is appended with a trailing comma, so "a.txt," becomes
			// "a.txt,b.pdf,"; cancelling the chooser leaves the text unchanged.
			attach = new StringBuilder( String.valueOf( attach ) ).append( file ).append( "," ).toString();
			this.attachText.setText( attach );
		}
	}

	/*********************************************************************************************
	 * Adds the typed address as a recipient and to the address book if not yet there.
	 ********************************************************************************************/
	public void addRecipient()
	{
		// Takes the raw text from the combo box editor, which may not have been committed as an
		// item yet.
		String address = ( String ) editor.getItem();
		
		// Keep only the part after the last ':' (drops any type prefix)
		StringTokenizer st = new StringTokenizer( address, ":" );
		while( st.hasMoreTokens() ) {
			address = st.nextToken();
		}

		if( address.equals( "" ) ) {
			JOptionPane.showMessageDialog( null, MessagesGui.getString( "Email.enterEmailErrMsg" ), MessagesGui.getString( "All.warning" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}

		String type = recipientTypeBox.getSelectedItem().toString();
		// The type is prefixed with no separator beyond its own colon, e.g. "Cc:" plus "bob@x"
		// gives "Cc:bob@x".
		String recipient = new StringBuilder( String.valueOf( type ) ).append( address ).toString();
		// The recipient list is not checked for duplicates; adding the same address twice lists it
		// twice.
		recipientBox.addItem( recipient );
		recipientBox.setPopupVisible( true );

		boolean addToTable = true;
		// The bare address goes into the book only if no row holds exactly the same text; the
		// comparison is case-sensitive.
		for( int i = 0; i < addressModel.getRowCount(); i++ ) {
			String addressInBook = addressModel.getValueAt( i, 0 ).toString();
			if( address.equals( addressInBook ) ) {
				addToTable = false;
				break;
			}
		}
		
		if( addToTable ) {
			Object newRow[] = { address };
			addressModel.addRow( newRow );
		}
	}

	public void deleteRecipient()
	{
		// Removes the currently selected entry, then reopens the popup so the remaining recipients
		// are visible.
		recipientBox.removeItem( recipientBox.getSelectedItem() );
		recipientBox.setPopupVisible( true );
	}

	public void createAddress()
	{
		// Adds a blank row for the user to edit in place; when the table is empty the row gets a
		// prompt text instead.
		Object newRow[] = { "" };
		if( addressModel.getRowCount() == 0 ) {
			newRow[0] = new String( MessagesGui.getString( "Email.emailMsg" ) );
		}
		addressModel.addRow( newRow );
	}

	public void deleteAddress()
	{
		int sel;
		// getSelectedRow returns -1 when no row is selected, which is reported instead of removed.
		if( ( sel = addressTable.getSelectedRow() ) == -1 ) {
			JOptionPane.showMessageDialog( null, MessagesGui.getString( "Email.pleaseSelectAddressDel" ), MessagesGui.getString( "All.warning" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		addressModel.removeRow( sel );
	}

	public void addToList()
	{
		if( addressTable.getSelectedRow() == -1 ) {
			JOptionPane.showMessageDialog( null, MessagesGui.getString( "Email.pleaseSelectAddressAdd" ), MessagesGui.getString( "All.warning" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		String address = addressModel.getValueAt( addressTable.getSelectedRow(), 0 ).toString();

		// A freshly created, unedited row is blank and is rejected with a hint rather than added
		// as an empty recipient.
		if( address.equals( "" ) ) {
			JOptionPane.showMessageDialog( null, MessagesGui.getString( "Email.pleaseHitEnter" ), MessagesGui.getString( "All.info" ), JOptionPane.INFORMATION_MESSAGE );
			return;
		}

		String type = recipientTypeBox.getSelectedItem().toString();
		// Uses the same type prefix as addRecipient; no duplicate check is made against the
		// recipient list.
		String recipients = new StringBuilder( String.valueOf( type ) ).append( address ).toString();
		recipientBox.addItem( recipients );
		recipientBox.setPopupVisible( true );
	}

	/*********************************************************************************************
	 * Reads the address book file, one address per line.
	 ********************************************************************************************/
	public static void readEmailBook()
	{
		try {
			// Static so the constructor can fill the shared addressData before any instance field
			// exists.
			String emailBook = new StringBuilder( String.valueOf( Paths.SETTINGS_FOLDER ) ).append( File.separator ).append( "EmailBook.jsd" ).toString();
			File f = new File( emailBook );
			
			// A newly created file holds no addresses, so the placeholder is used and nothing is
			// read.
			if( f.createNewFile() ) {
				seedEmailBook();
				return;
			}
			
			BufferedReader br = new BufferedReader( new FileReader( emailBook ) );

			// Count Lines
			totalAddresses = 0;
			while( br.readLine() != null ) {
				totalAddresses++;
			}
			br.close();
			br = new BufferedReader( new FileReader( emailBook ) );

			// Read addresses
			addressData = new Object[totalAddresses][addressBookColumns.length];

			for( int i = 0; i < totalAddresses; i++ ) {
				for( int j = 0; j < addressBookColumns.length; j++ ) {
					addressData[i][j] = br.readLine();
					// A null here means the file got shorter between the two passes; the row
					// becomes blank instead of null.
					if( addressData[i][j] == null ) {
						addressData[i][j] = "";
					}
				}
			}
			br.close();
		}
		catch( Exception e ) {
			Log.debug( e );
			
			// Any read failure still leaves one placeholder row, so the constructor can build the
			// table.
			seedEmailBook();
		}
	}
	
	public static void seedEmailBook()
	{
		// A count of 0 makes the constructor remove this blank row right after the model is built.
		totalAddresses = 0;
		addressData = new Object[1][1];
		addressData[0][0] =new String("");
	}

	/*********************************************************************************************
	 * Writes the address book file, one address per line.
	 ********************************************************************************************/
	public void writeEmailBook()
	{
		try {
			String emailBook = new StringBuilder( String.valueOf( Paths.SETTINGS_FOLDER ) ).append( File.separator ).append( "EmailBook.jsd" ).toString();
			File f = new File( emailBook );
			f.createNewFile();
			// FileWriter replaces the whole file, so the book always mirrors the table, including
			// rows the user left blank.
			BufferedWriter bw = new BufferedWriter( new FileWriter( emailBook ) );
			// With the single column, each table row becomes exactly one line, which is the layout
			// readEmailBook counts and reads back.
			for( int i = 0; i < addressModel.getRowCount(); i++ ) {
				for( int j = 0; j < addressBookColumns.length; j++ ) {
					String email = addressModel.getValueAt( i, 0 ).toString();
					bw.write( email, 0, email.length() );
					bw.newLine();
				}
			}
			bw.close();
		}
		catch( Exception e ) {
			Log.debug( e );
		}
	}
}
