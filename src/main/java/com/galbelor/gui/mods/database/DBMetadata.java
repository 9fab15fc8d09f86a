/*
 * Shows a window that collects a JDBC driver class, URL, optional username and password, and an
 * SQL statement, preloaded from the settings stored in DBSelect. All buttons and the authorize
 * checkbox feed actionPerformed, which picks a handler by comparing the action command with
 * localized label strings. The metadata and SQL buttons each check their required fields, save
 * every field back to DBSelect, show a wait message and create DBMetadataResults with a mode
 * number and the status label. Closing the window also saves the fields, while Cancel discards
 * them. The checkbox turns the credential fields on or off.
 */
package com.galbelor.gui.mods.database;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.SettingsWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/*****************************************************************************************************
 * 
 * This class displays a GUI which will obtain a JDBC driver class, 
 * a database url, the authorize option (true or false), a username 
 * with an associated password and a SQL statement.
 * 
 * The entered settings are used to request either the database 
 * metadata or the results of the SQL statement, which are shown 
 * by DBMetadataResults.
 * 
 ****************************************************************************************************/
public class DBMetadata extends JFrame implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    JButton  cancelButton, metadataButton, helpButton, sqlButton;
    JLabel   classLabel, urlLabel, usernameLabel, passwordLabel, sqlLabel;
    /**
     * An AWT Label rather than a JLabel; it is handed to DBMetadataResults after the wait message
     * is set on it.
     */
    Label    statusLabel;
    JTextField titleText, urlText, classText, usernameText, sqlText;
    JCheckBox authorizeCheckBox;
    JPasswordField passwordText;
	
    //======================================================================
    // CONSTRUCTOR - define the swing Get DB Info GUI
    //======================================================================
	public DBMetadata() 
	{
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Starting size is 17/20 of the screen width and 8/10 of its height, e.g. 1920x1080 gives
        // 1632x864 with integer truncation; pack() below later replaces this size with the
        // preferred size.
        int frameWidth = (scrnSize.width * 17) / 20;
        int frameHeight = (scrnSize.height * 8) / 10;
	    
        JPanel p1, p5, p6, p8, p9, p10, p11, p13, p14, p17;
		// strut is the minimum gap in pixels between a label and its field.
		int biggestLabelSize, strut=5;

        // Sets the title
		setTitle(MessagesGui.getString("Automize.utilDBMetadata"));
		setBounds(new Rectangle(0,0,frameWidth,frameHeight));
		
        getContentPane().setLayout(new BorderLayout(10, 5));
       
        // Button to display the Get Metadata GUI / Query GUI
        helpButton     = new JButton(MessagesGui.getString("All.help"));
        cancelButton   = new JButton(MessagesGui.getString("All.cancel"));
        metadataButton = new JButton(MessagesGui.getString("DBMetadata.getDBMetadataLabel"));
        sqlButton = new JButton(MessagesGui.getString("DBMetadata.getSqlDataLabel"));
        
		// MetaData labels
		sqlLabel       = new JLabel(MessagesGui.getString("DBMetadata.sqlLabel"),4);
		classLabel     = new JLabel(MessagesGui.getString("DBMetadata.classLabel"), 4);
		urlLabel       = new JLabel(MessagesGui.getString("DBMetadata.dbUrlLabel"), 4);
   		usernameLabel  = new JLabel(MessagesGui.getString("All.userLabel"),4);
   		passwordLabel  = new JLabel(MessagesGui.getString("All.passwordLabel"),4);
   		statusLabel    = new Label("");

   		// input text
		urlText = new JTextField(35);
		urlText.addMouseListener(new CopyPasteClipboard(urlText));
		sqlText = new JTextField(40);
		sqlText.addMouseListener(new CopyPasteClipboard(sqlText));
		classText = new JTextField(35);
		classText.addMouseListener(new CopyPasteClipboard(classText));
		usernameText = new JTextField(25);
		usernameText.addMouseListener(new CopyPasteClipboard(usernameText));
		passwordText = new JPasswordField(25);
		
		authorizeCheckBox = new JCheckBox(MessagesGui.getString("EmailProfiles.authorizeLabel"),false);
		
		p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(cancelButton);
		p1.add(helpButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		
		getContentPane().add(p1,"North");

		// The widest of the class, URL and SQL labels sets the label column. With widths 100, 80
		// and 60, the class row gets a 5-pixel strut and the URL row 25, so both fields start at
		// the same x. The username and password labels are not measured.
		biggestLabelSize = Math.max(urlLabel.getPreferredSize().width,
				sqlLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,
				classLabel.getPreferredSize().width);
	
		p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(classLabel);
		p5.add(Box.createHorizontalStrut(strut - classLabel.getPreferredSize().width +
				biggestLabelSize));
		p5.add(classText);

		p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(urlLabel);
		p6.add(Box.createHorizontalStrut(strut - urlLabel.getPreferredSize().width + 
				biggestLabelSize));
		p6.add(urlText);

		p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(authorizeCheckBox);
		
		p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(usernameLabel);
		p9.add(Box.createHorizontalStrut(strut - usernameLabel.getPreferredSize().width + 
				biggestLabelSize));
		p9.add(usernameText);
		
		p10 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p10.add(passwordLabel);
		p10.add(Box.createHorizontalStrut(strut - passwordLabel.getPreferredSize().width + 
				biggestLabelSize));
		p10.add(passwordText);

		// One column of six equal-height rows: five field rows plus the status line.
		p11 = new JPanel(new GridLayout(6,1,5,0));
		p11.add(p5);
		p11.add(p6);
		p11.add(p8);
		p11.add(p9);
		p11.add(p10);
		p11.add(statusLabel);
		p11.setBorder(BorderFactory.createEtchedBorder());
		
        getContentPane().add(p11,"South");
        
		p13 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p13.add(sqlLabel);
		p13.add(sqlText);

		p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(metadataButton);
		p14.add(sqlButton);
		
		// Places the two action buttons above the SQL input row in the Center region.
		p17 = new JPanel(new GridLayout(2,1,5,0));
		p17.add(p14);
		p17.add(p13);
		
		getContentPane().add(p17,"Center");
		
		// The frame is the single listener for all five controls. Their action commands default to
		// their label text, which is what actionPerformed matches on.
		helpButton.addActionListener(this);
		metadataButton.addActionListener(this);
		cancelButton.addActionListener(this);
		authorizeCheckBox.addActionListener(this);
		sqlButton.addActionListener(this);
		
		//=======================================
		// Get stored database information 
		// and mark settings in GUI
		//=======================================
		readDBSettings();
		// Must follow readDBSettings so that the enabled state of the credential fields matches
		// the restored checkbox.
		authorizeOption();
		
		pack();
	    
        // Centering happens after pack(), so it uses the packed size rather than the starting
        // bounds.
        GuiUtils.centerMe(this);
     	
     	setIconImage(MainToolbar.getApplicationImage());
		setVisible(true);
		new HelpFile(this);
		// Closing from the window frame saves the fields through selectedExit, unlike the Cancel
		// button.
		addWindowListener(new WindowAdapter() { public void windowClosing( WindowEvent evt ) { selectedExit(); } } );
	}
	
	//==========================================================================
	public void finalize() throws Throwable
	{
		dispose();
	}
	
	//==========================================================================
	/*
	 * This actionpeformed will depend upon the object clicked in this GUI.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		try
		{			 
			// Commands are matched against the same MessagesGui strings used to build the
			// controls. If a label key and its matching key here differ, that control does
			// nothing.
			String cmd = ae.getActionCommand();
			
			if (cmd.equals(MessagesGui.getString("All.cancel"))) //$NON-NLS-1$
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("DBMetadata.getDBMetadataLabel")))
			{		
				getDBInfo();
			}	
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				new HelpFile(MessagesGui.getString("Automize.utilDBMetadata")); 
			}
			else if (cmd.equals(MessagesGui.getString("EmailProfiles.authorizeLabel")))
			{
				authorizeOption();
			}
			else if (cmd.equals(MessagesGui.getString("DBMetadata.getSqlDataLabel")))
			{
				getSQL();
			}
		}
		catch (Exception e)
		{
		    // Any exception from a handler is only logged; the user sees no dialog.
		    Log.debug(e);
		}
	}
	
	//==========================================================================
	/*
	 * getSQL will run the SQL statement - need to store current settings.
	 */
	public void getSQL()
	{
		// Only exact empty strings are rejected, so whitespace-only input passes. Username and
		// password are not checked even when authorize is selected.
		if (urlText.getText().equals("") || classText.getText().equals("") ||
				sqlText.getText().equals(""))
		{
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("DBMetadata.dbmeta_info2"), 
					MessagesGui.getString("All.error"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}	

	    // Store the current DB settings
	    writeDBSettings();
	    statusLabel.setText(MessagesGui.getString("DBMetadata.waitMsg"));
	    
	    // Process DB info
	    new DBMetadataResults(2, statusLabel);
	}	
	
	//==========================================================================
	/*
	 * getDBInfo will request the database metadata.
	 */
	public void getDBInfo()
	{
		// Same check as getSQL but without the SQL field, so metadata can be requested with no
		// statement entered.
		if (urlText.getText().equals("") || classText.getText().equals("")) 
		{
			JOptionPane.showMessageDialog(null,
					MessagesGui.getString("DBMetadata.dbmeta_info1"), 
					MessagesGui.getString("All.error"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}	

	    // Store the current DB settings
	    writeDBSettings();
	    statusLabel.setText(MessagesGui.getString("DBMetadata.waitMsg"));
	    
	    // Process DB info
    	new DBMetadataResults(1, statusLabel);
	}
	
	//==========================================================================
	/*
	 * cancel should exit this GUI without saving the information.
	 */
	public void cancel()
	{
		// Does not call writeDBSettings, so edits since the last button press are lost. Values
		// stored by an earlier metadata or SQL request remain.
		dispose();
	}
	
	//==========================================================================
	/*
	 * selectedExit will exit this GUI and save the information in 
	 * the text and password fields.
	 */
	public void selectedExit()
	{
	    writeDBSettings();
		dispose();
	}
	
	//==========================================================================
	/*
	 * readDBSettings will obtain the stored values set for each field.
	 */
	public void readDBSettings()
	{
		try
		{
		    // The stored values are copied into the fields in order. An exception from any getter
		    // is logged and leaves the remaining fields at their prior contents.
		    classText.setText(DBSelect.getDriverClass());	
		    urlText.setText(DBSelect.getUrl());
		    
		    // The checkbox is only ever set here, never cleared; it starts unselected from the
		    // constructor.
		    if ( DBSelect.isAuthorized() )
		        authorizeCheckBox.setSelected(true);
		    
	    	usernameText.setText(DBSelect.getUser());
	    	passwordText.setText(DBSelect.getPassword());
	    	sqlText.setText(DBSelect.getSql());
		}
		catch (Exception e)
		{
		    Log.debug(e);
		}
	}	
	
	//==========================================================================
	/*
	 * writeDBSettings will store the current values of each field.
	 */
	public void writeDBSettings()
	{
		try
		{		    
            // Every field is saved regardless of the authorize state, so text in disabled
            // credential fields is kept too.
            DBSelect.setDriverClass(classText.getText());
            DBSelect.setUrl(urlText.getText());
            
            if ( authorizeCheckBox.isSelected() )
		        DBSelect.setAuthorized(true);
            else
                DBSelect.setAuthorized(false);            
                
		    DBSelect.setUser(usernameText.getText());
		    
		    // Only the exact string "true" turns on encryption through PasswordEncDec; any other
		    // value stores the password as typed.
		    if ( SettingsWindow.encryptPasswords().equals("true") )
	    	    DBSelect.setPassword(PasswordEncDec.encryptPassword(new String(passwordText.getPassword())));
        	else
        	    DBSelect.setPassword(new String(passwordText.getPassword()));
		    
		    DBSelect.setSql(sqlText.getText());
		}
		catch (Exception e)
		{
		    Log.debug(e);
		}
	}
	
	//==========================================================================
	/*
	 * authorizeOption will allow the username and password 
	 * field to be changed based upon whether the checkbox is marked.
	 */
	public void authorizeOption()
	{
		// Disabled fields keep their text. Turning opacity off lets the panel background show
		// through, so inactive fields look different as well as refusing input.
		if (authorizeCheckBox.isSelected() == true)
		{
			usernameText.setEnabled(true);
			usernameText.setOpaque(true);		
			passwordText.setEnabled(true);
			passwordText.setOpaque(true);
		}
		else
		{
			usernameText.setEnabled(false);
			usernameText.setOpaque(false);		
			passwordText.setEnabled(false);
			passwordText.setOpaque(false);
		}
	}
}
