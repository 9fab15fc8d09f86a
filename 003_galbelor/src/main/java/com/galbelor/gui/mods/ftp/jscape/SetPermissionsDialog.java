package com.galbelor.gui.mods.ftp.jscape;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * This dialog allows the user to set the permissions on an
 * FTP file. The user can also view the string representation
 * of the permissions settings and the numeric representation of
 * the permissions settings.
 *
 */
public class SetPermissionsDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();
	private final JRadioButton ownerRead = new JRadioButton( "Read" );
	private final JRadioButton ownerWrite = new JRadioButton( "Write" );
	private final JRadioButton ownerExecute = new JRadioButton( "Execute" );
	private final JRadioButton groupRead = new JRadioButton( "Read" );
	private final JRadioButton groupWrite = new JRadioButton( "Write" );
	private final JRadioButton groupExecute = new JRadioButton( "Execute" );
	private final JRadioButton worldRead = new JRadioButton( "Read" );
	private final JRadioButton worldWrite = new JRadioButton( "Write" );
	private final JRadioButton worldExecute = new JRadioButton( "Execute" );
	private String permissionsString;
	private String numericValueString;
	private String firstLetter;
	private final JLabel numericValueLabel = new JLabel("");
	private final JLabel stringValueLabel = new JLabel("");

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		try
		{
			SetPermissionsDialog dialog = new SetPermissionsDialog();
			dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible( true );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public SetPermissionsDialog()
	{
		// Modal, so setVisible(true) blocks the caller until ok() or close() disposes the dialog;
		// the getters are meant to be read after that.
		setModal( true );
		setBounds( 100, 100, 532, 339 );
		getContentPane().setLayout( new BorderLayout() );
		contentPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		getContentPane().add( contentPanel, BorderLayout.CENTER );
		{
			// Four rows of four cells, filled in order: each class label followed by its three
			// boxes, then one empty cell, the numeric label, and the string label.
			contentPanel.setLayout( new GridLayout( 4, 4, 0, 0 ) );
			{
				///////////////////////////////
				// Add the label fields
				///////////////////////////////
				JLabel groupLabel = new JLabel( "Group Permissions" );
				JLabel ownerLabel = new JLabel( "Owner Permissions" );
				JLabel worldLabel = new JLabel( "World Permissions" );
				JLabel emptyLabel = new JLabel( "" );
				
				//////////////////////////////////
				// Add the component to the content panel
			    //////////////////////////////////
				contentPanel.add( ownerLabel );
				ownerRead.addActionListener( this );
				contentPanel.add( ownerRead );
				ownerWrite.addActionListener( this );
				contentPanel.add( ownerWrite );
				ownerExecute.addActionListener( this );
				contentPanel.add( ownerExecute );
				contentPanel.add( groupLabel );
				groupRead.addActionListener( this );
				contentPanel.add( groupRead );
				groupWrite.addActionListener( this );
				contentPanel.add( groupWrite );
				groupExecute.addActionListener( this );
				contentPanel.add( groupExecute );
				contentPanel.add( worldLabel );
				worldRead.addActionListener( this );
				contentPanel.add( worldRead );
				worldWrite.addActionListener( this );
				contentPanel.add( worldWrite );
				worldExecute.addActionListener( this );
				contentPanel.add( worldExecute );
				contentPanel.add( emptyLabel );
				contentPanel.add( numericValueLabel );
				contentPanel.add( stringValueLabel );
			}
		}
		{
			// Add the OK and cancel buttons
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
			getContentPane().add( buttonPane, BorderLayout.SOUTH );
			{
				JButton okButton = new JButton( "OK" );
				okButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent arg0 )
					{
						ok();
					}
				});
				okButton.setActionCommand( "OK" );
				buttonPane.add( okButton );
				// Pressing Enter in the dialog triggers OK.
				getRootPane().setDefaultButton( okButton );
			}
			{
				JButton cancelButton = new JButton( "Cancel" );
				cancelButton.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e )
					{
						close();
					}
				});
				cancelButton.setActionCommand( "Cancel" );
				buttonPane.add( cancelButton );
			}
		}
	}
	
	protected void ok()
	{
		// If no type letter was ever set, firstLetter is still null and the result starts with the
		// text "null". stringValueLabel is empty until a box is toggled or a string is parsed, so
		// OK on an untouched dialog yields only the letter.
		permissionsString = firstLetter + stringValueLabel.getText();
		numericValueString = numericValueLabel.getText();
		setVisible( false );
		dispose();
	}
	
	protected void close()
	{
		// Cancel leaves both values empty, which lets the caller tell it apart from OK; closing
		// with the window's close button runs neither method and leaves the values as they were.
		permissionsString = "";
		numericValueString = "";
		
		setVisible( false );
		dispose();
	}

	/**
	 * Called when a radio button has been pushed.  
	 */
	public void actionPerformed( ActionEvent e )
	{
		// Every box shares this handler, so any toggle recomputes both labels from all nine boxes
		// at once.
		setRadioButtons();
	}

	/**
	 * Sets the radio buttons based on which buttons have 
	 * been selected. Takes the setting and creates a numeric
	 * representation.
	 */
	private void setRadioButtons()
	{	
		int ownerNumber = 0;
		int groupNumber = 0;
		int worldNumber = 0;
		
		// Calculate the number for the owner
		if( ownerRead.isSelected() )
			ownerNumber += 4;
		
    	if( ownerWrite.isSelected() )
    		ownerNumber += 2;
    	
    	if( ownerExecute.isSelected() )
    		ownerNumber += 1;
    	
    	// Calculate the number for the group
    	if( groupRead.isSelected() )
    		groupNumber += 4;
    	
    	if( groupWrite.isSelected() )
    		groupNumber += 2;
    	
    	if( groupExecute.isSelected() )
    		groupNumber += 1;
    	
    	// Calculate the number for the world
    	if( worldRead.isSelected() )
    		worldNumber += 4;
    	
    	if( worldWrite.isSelected() )
    		worldNumber += 2;
    	
    	if( worldExecute.isSelected() )
    		worldNumber += 1;
    	
    	// Calculate the permission value
		int permissionsVal = (ownerNumber*100) + (groupNumber*10) + worldNumber;
		
		// Set the numeric value label, always three digits
		numericValueLabel.setText( String.format( "%03d", permissionsVal ) );
		
		// Set the string value label
		stringValueLabel.setText( getStringValueFromNumericValue() );
	}
	
	
	/**
	 * Reads the label just written rather than the numbers, so it must run after the numeric label
	 * is set. Digit 6 maps to "rw-", so 644 becomes "rw-r--r--".
	 */
	private String getStringValueFromNumericValue()
	{
		String num = numericValueLabel.getText();
		String ownerNumber = num.substring( 0, 1 );
		
		String ownerString = getStringFromNumber( ownerNumber );
		
		String groupNumber = num.substring( 1, 2 );
		String groupString = getStringFromNumber( groupNumber );
		
		String worldNumber = num.substring( 2, 3 );
		String worldString = getStringFromNumber( worldNumber );
		
		// This also overwrites the field without the type letter; ok() rebuilds the full string
		// from the label.
		permissionsString = ownerString + groupString + worldString;

		return permissionsString;
	}

	/**
	 * Any digit outside 0..7 falls through to "---", but the three-digit label only ever holds
	 * 0..7 per position.
	 */
	private String getStringFromNumber( String ownerNumber )
	{
		if( ownerNumber.equals( "0" ) )
		{
			return "---";
		}
		else if( ownerNumber.equals( "1" ) )
		{
			return "--x";
		}
		else if( ownerNumber.equals( "2" ) )
		{
			return "-w-";
		}
		else if( ownerNumber.equals( "3" ) )
		{
			return "-wx";
		}
		else if( ownerNumber.equals( "4" ) )
		{
			return "r--";
		}
		else if( ownerNumber.equals( "5" ) )
		{
			return "r-x";
		}
		else if( ownerNumber.equals( "6" ) )
		{
			return "rw-";
		}
		else if( ownerNumber.equals( "7" ) )
		{
			return "rwx";
		}
		
		return "---";
	}

	public String getPermissionsString()
	{
		return permissionsString;
	}
	
	public String getNumericValueString()
	{
		return numericValueString;
	}

	/**
	 * Set the permissions string. The string is of the
	 * form drwxrwxrwx or lrwxrwxrwx where
	 * 
	 * d refers to a directory
	 * l refers to a symbolic link
	 * 
	 * r refers to file readable
	 * w refers to file writable
	 * x refers to executable file
	 */
	public void setPermissionsString( String permString )
	{
		// The first character is the type letter (d, l or another) and is kept apart so ok() can
		// put it back in front unchanged. A null or empty string throws here.
		firstLetter = permString.substring( 0, 1 );
		permissionsString = permString.substring( 1 );
		parsePermissions();
	}

	/**
	 * Parse the permissions for the user to visually see them.
	 */
	public void parsePermissions()
	{	
    	// Expects at least nine characters in rwx order; a shorter string makes substring throw.
    	// Boxes are only ever selected here, never cleared, so a second call adds to what is
    	// already ticked.
    	if( permissionsString.substring( 0, 1 ).equals( "r" ) )
    		ownerRead.setSelected( true );
    	
    	if( permissionsString.substring( 1, 2 ).equals( "w" ) )
    		ownerWrite.setSelected( true );
    	
    	if( permissionsString.substring( 2, 3 ).equals( "x" ) )
    		ownerExecute.setSelected( true );
    	
    	if( permissionsString.substring( 3, 4 ).equals( "r" ) )
    		groupRead.setSelected( true );
    	
    	if( permissionsString.substring( 4, 5 ).equals( "w" ) )
    		groupWrite.setSelected( true );
    	
    	if( permissionsString.substring( 5, 6 ).equals( "x" ) )
    		groupExecute.setSelected( true );
    	
    	if( permissionsString.substring( 6, 7 ).equals( "r" ) )
    		worldRead.setSelected( true );
    	
    	if( permissionsString.substring( 7, 8 ).equals( "w" ) )
    		worldWrite.setSelected( true );
    	
    	if( permissionsString.substring( 8, 9 ).equals( "x" ) )
    		worldExecute.setSelected( true );
    	
    	// Selecting programmatically fires no action events, so refresh the labels
    	setRadioButtons();
	}
}
