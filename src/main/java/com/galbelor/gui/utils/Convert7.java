/*
 * Imports data from an older installation's 'data' directory into the current data folder. The
 * constructor builds the frame, with buttons and a path field on top and a shared status area
 * below, and sends button clicks to actionPerformed, which calls importData or targetBrowse or
 * opens help. importData checks that the current settings folder and the chosen directory both
 * exist, and requires at least three known folder names in the chosen directory. It then copies
 * from that directory into Paths.DATA_FOLDER and reports the file count. If anything was copied,
 * it offers to shut down the engine and exit.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Convert7 extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	JButton importButton, helpButton, oldInputsDirButton;
 	JLabel  oldInputsDirLabel;
  
	private JTextField oldDataDir;
	/**
	 * Static, so every Convert7 frame shares one text area; each constructor call replaces it with
	 * the new frame's area, and importData writes its progress here.
	 */
	static JTextArea statusArea;
	
public Convert7() 
{   
	setTitle( "Convert 7.x/8.x/9.x/10.x data" );
   	Toolkit toolkit = Toolkit.getDefaultToolkit();
   	Dimension scrnSize = toolkit.getScreenSize();
   	
   	// Worked example: a 1920x1080 screen gives 1920*17/20 = 1632 wide and 1080*8/10 = 864 high;
   	// multiplying before dividing keeps integer truncation to the last step.
   	int frameWidth = scrnSize.width*17/20;
   	int frameHeight = scrnSize.height*8/10;

	setBounds(new Rectangle(0,0, frameWidth,frameHeight));

///////////////////////////////////////////////////
     getContentPane().setLayout(new BorderLayout(10,5));
   		helpButton = 	  new JButton( MessagesGui.getString("All.help"));
   	 	importButton = 	  new JButton( MessagesGui.getString("ImportExport.import"));
    	oldInputsDirButton =  new JButton(Images.DIR24);     
	    // The icon button has no text, so it gets an explicit action command that actionPerformed
	    // matches; the two text buttons keep their label as their command.
	    oldInputsDirButton.setActionCommand("targetBrowse");
	    oldInputsDirButton.setBorderPainted(false);
  		oldInputsDirLabel  =  new JLabel("7.x/8.x/9.x/10.x 'data' directory", SwingConstants.RIGHT); 
	    oldDataDir  =          new JTextField(25);
	    oldDataDir.setToolTipText("Enter full path to 7.x/8.x/9.x/10.x 'data' directory");
	    oldDataDir.addMouseListener(new CopyPasteClipboard(oldDataDir));
	    JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    	p1.add(  importButton );	    		
    	p1.add(  helpButton );	    		
    	p1.add( new FeedBack(this.getClass().getName()).getButton() );

	    JPanel p5 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
	    p5.add(  oldInputsDirLabel );
	    p5.add(  oldDataDir );
	    p5.add(  oldInputsDirButton );

	    JPanel p11 = new JPanel( new GridLayout( 3, 1, 5,0 ) );  
   	    p11.add(p1);
   	    p11.add(p5);
   	   
	    getContentPane().add(p11, BorderLayout.NORTH);

///////////////////////////////////////////////////
			statusArea = new JTextArea(20,48);
		    statusArea.addMouseListener(new CopyPasteClipboard(statusArea));
		    JScrollPane resultsPane = new JScrollPane( statusArea );
		    getContentPane().add(resultsPane, BorderLayout.CENTER);

    importButton.addActionListener(this);
   	helpButton.addActionListener(this);
   	oldInputsDirButton.addActionListener(this);
   	pack();
  	GuiUtils.centerMe(this);
   	setVisible( true );   
   	new HelpFile(this); //Instantiate helpfile for this frame
}//////////////////////////////////////////////////////////////////////////

public void actionPerformed(ActionEvent ae) 
{
	try
	{
		String cmd = ae.getActionCommand();
	
	   	// A JButton's default action command is its label, so these checks compare against the
	   	// same localized strings the buttons were built with; if the two ever differ, the click
	   	// matches no branch and does nothing.
	   	if ( cmd.equals( MessagesGui.getString("ImportExport.import") ) )
	   		importData();
	   	else if ( cmd.equals( MessagesGui.getString("All.help") ) )
	      	new HelpFile(MessagesGui.getString("Automize.fileConvert"));
	   	else if ( cmd.equals( "targetBrowse" ) )  			
	    		targetBrowse();
	}
	catch (Exception e)	{Log.debug(e);}
}//////////////////////////////////////////////////////////////////////////

 private void importData()
{
 	 try {
 	 
 	 	    // The current installation's settings folder must already exist; otherwise an error
 	 	    // dialog is shown and nothing is read or copied.
 	 	    File f = new File(Paths.SETTINGS_FOLDER); //See if settings directory exists
 	 	    if(!f.isDirectory()) 
	 	    {
	 	    	JOptionPane.showMessageDialog(null,  MessagesGui.getString("BackupRestore.illegalCurrentDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	 	    	return;
	 	    }

	 	 	String backupDir = oldDataDir.getText();
	 	 	f = new File(backupDir); //See if backup directory exists
	 	    // The typed path must name an existing directory; a plain file or a missing path stops
	 	    // here with a status message.
	 	    if(!f.isDirectory()) 
	 	    {
	 	    	statusArea.setText(MessagesGui.getString("BackupRestore.notValidDir")); 
	 	    	return;
	 	    }
	 	    statusArea.setText(MessagesGui.getString("BackupRestore.backupDirExists")); 
	 	    
	 	    //backup dir exists, so check the key dirs exist in it
	 	    String name;
	 	    int found=0;
	 	    File[] folders=f.listFiles();
	 	    // Each entry of the chosen directory is compared, by its last path element, with the
	 	    // names of the five known data folders; every match is reported and counted.
	 	    for(int i=0;i<folders.length;i++)
	   	    {
	 	    	name = folders[i].getName();
	 	    	
	 	    	if(name.equals( new File(Paths.SETTINGS_FOLDER).getName() ) || 
	 	    	   name.equals( new File(Paths.TASKS_FOLDER).getName() ) || 
	 	    	   name.equals( new File(Paths.SCHEDULES_FOLDER).getName() ) ||
	 	    	   name.equals( new File(Paths.VARIABLES_FOLDER).getName() ) ||
	 	    	   name.equals( new File(Paths.LOGS_FOLDER).getName() ) )
	 	    	{
	 	    		statusArea.append(Paths.line+MessagesGui.getString("BackupRestore.foldVerMsg")+name);
	 	    		found ++;
	 	    	}
	   	    }
	 	    // At least three of the five names must be present. Example: a directory holding
	 	    // settings, tasks and logs gives found = 3 and passes, while one with only tasks and
	 	    // schedules gives 2 and stops.
	 	    if(found < 3)
	 	    {
	 	    	statusArea.append(Paths.line+MessagesGui.getString("BackupRestore.failVerMsg")); //failed verification
	 	    	return;
	 	    }

	 	    Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingDataFolderMsg"));
	 	   //copy data folder files from backup based on above inputs
	 	    CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, backupDir, Paths.DATA_FOLDER, "", "", 
 					  "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, Log.out); 
	  	    // filesCopied is read only after startFileWalker returns, so the count reported below
	  	    // covers the whole walk.
	  	    cdt.setTaskStopper(null);
	  	    cdt.startFileWalker();
	  	  	
	  	    statusArea.append(Paths.line+Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
	  			 
	  	    if(cdt.filesCopied > 0) //something has been restored
	  	    {
		    	    //Ask whether to shut down and exit
		           
		    	  	String confirmExit =MessagesGui.getString("BackupRestore.finishRestore1")
		    	  					   +Paths.line+MessagesGui.getString("BackupRestore.finishRestore2")
		    	  					   +Paths.line+MessagesGui.getString("BackupRestore.finishRestore3");
	
		    	  	int del = JOptionPane.showConfirmDialog(null, confirmExit, MessagesGui.getString("BackupRestore.finishRestoreTitle"), JOptionPane.YES_NO_OPTION);
	  	    	  	if ( del == JOptionPane.YES_OPTION)  //means they want to exit
	  	         	{
	  	         		// The engine is asked to shut down before this process exits; answering No
	  	         		// leaves both running with the copied files in place.
	  	         		EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
	  	         		System.exit(0);
	  	         	}
	  	    }
	  	    // With nothing copied, the exit prompt is skipped and only this notice is appended to
	  	    // the status text.
	  	    if(cdt.filesCopied == 0)
	  	    	statusArea.setText(statusArea.getText()+Paths.line+MessagesGui.getString("BackupRestore.noDataFilesFound"));
 	}
    catch (Exception e)	{Log.debug(e);}
}//////////////////////////////////////////////////////////////////////////
 
 
 	private void targetBrowse()
    {
    	JFileChooser chooser = new JFileChooser();
       chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         
    	int returnVal = chooser.showOpenDialog(this);        

    	if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
           	// Only an approved choice fills the path field; cancelling keeps whatever was typed,
           	// since importData reads the field rather than the chooser.
           	String file = chooser.getSelectedFile().getPath();
        	oldDataDir.setText(file);
         }
    }//////////////////////////////////////////////////////////////////////////
}
