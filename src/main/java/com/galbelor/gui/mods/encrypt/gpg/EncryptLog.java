/*
 * Shows encryption log records in a table inside a frame. The constructor first fills the table
 * from a logger built with an empty name and lists the files in the encrypt log folder in a combo
 * box. If that list has any files, it then reloads the table from the first one. Choosing a file
 * or pressing refresh calls updateTable, which swaps in a new table model and sets the frame title
 * to the file's path. The size box and separate-logs checkbox write their values straight to
 * EncryptLogger's static settings, and the save button writes the rows currently in the table to a
 * file the user picks.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.EncryptLogger;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class EncryptLog extends JFrame  implements ActionListener
{

	private static final long serialVersionUID = 1L;
    JButton applyButton;
    JButton saveFileButton;
    JScrollPane LogPane;
    
    JLabel dirLabel;    

    JComboBox sizeBox;
    JComboBox fileBox;
    
    JCheckBox separateLogCheck;
    /**
     * Shared by updateTable and selSaveFile: updateTable replaces its model, so saving always
     * writes whichever file was shown last.
     */
    JTable logTable;

    // maxbytes
    Object[] maxBytes = { "50000", "100000", "200000","500000"};
    
    //Constructor of main frame
   public EncryptLog()
   {
    	//Set Log title
        this.setTitle(MessagesGui.getString("Automize.encryptLogDialog"));
        
        // Get the size of the screen
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Multiplying before dividing keeps integer precision: the frame is 80% of screen width
        // and 70% of height, so a 1920x1080 screen gives 1920*16/20 = 1536 by 1080*14/20 = 756.
        int frameWidth = scrnSize.width *16/20;
        int frameHeight = scrnSize.height *14/20;
        this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));


        //Set layout manager
	    getContentPane().setLayout( new BorderLayout(10, 5) );
	    
	    saveFileButton = new JButton(Images.SAVE24);
	    // These action command strings must match the ones tested in actionPerformed, or the click
	    // is ignored.
	    saveFileButton.setActionCommand("saveFile");
	    saveFileButton.setBorderPainted(false);
	    
	    JButton refresh = new JButton(Images.REFRESH24);
	    refresh.setActionCommand("Refresh");
	    refresh.setToolTipText(MessagesGui.getString("LogViewer.refLogTip"));
	    refresh.setBorderPainted(false);
	
/***** Apply button to change some settings ****/    
        applyButton = new JButton( MessagesGui.getString("All.save") );
        JLabel maxSizeLabel = new JLabel(MessagesGui.getString("FtpLog.maxSizeLabel"), SwingConstants.TRAILING);


/****

  Setup the default Log formatted in arrays
   
        
****/          
		String[][] logData = new EncryptLogger("").readEncLog();                  
        // This first model is replaced as soon as a file from the log folder is shown at the end
        // of the constructor.
        DefaultTableModel LogModel = new SimpleTableModel(logData, EncryptLogger.EncLogColumns);

      
/****

   Initialize the Jcombo Boxes
   
****/           

        sizeBox = new JComboBox(maxBytes);
        // Editable so a size outside the list can be typed; the item listener parses it, and text
        // that is not an integer makes parseInt throw, which is only logged, leaving the stored
        // size unchanged.
        sizeBox.setEditable(true);
        
        File f = new File(Paths.ENCRYPTLOGS_FOLDER);
        String[] logFiles = f.list();
        // File.list returns null when the path is not a readable directory; substituting an empty
        // array gives an empty box instead of a constructor failure.
        fileBox = new JComboBox(logFiles != null ? logFiles : new String[0]); 
        
        // The checkbox starts from the logger's current separate-logging setting, so opening the
        // window does not change it.
        separateLogCheck = new JCheckBox(MessagesGui.getString("FtpLog.sepLogsLab"),EncryptLogger.isLoggingSeparately());
        
/****  

   Setup the panels inside the superpanel 
   
****/         

      JPanel p = new JPanel(new BorderLayout(5,5));
      
      JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
  	  p1.add( new FeedBack(this.getClass().getName()).getButton() );
  	  p1.add(saveFileButton);
  	  p1.add(fileBox);
      p1.add(separateLogCheck);
  	  p1.add(refresh);
  	  
      JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      p2.add(maxSizeLabel);
      p2.add(sizeBox);
      
      p.add(p1, BorderLayout.WEST);
      p.add(p2, BorderLayout.EAST);
      this.getContentPane().add( p, BorderLayout.NORTH );
 
/****  

 Setup the widgets the user may see

****/         
        
        logTable = new JTable(LogModel);
        // With auto-resize off, the widths set by ColumnWidths are kept and the scroll pane
        // scrolls sideways instead of squeezing columns to fit.
        logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        logTable.getTableHeader().setReorderingAllowed(false);
        ColumnWidths.setColumnWidths(logTable, EncryptLogger.EncLogColumns);
        logTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
        LogPane = new JScrollPane(logTable);
	    getContentPane().add( LogPane, BorderLayout.CENTER );
 
/****  

 Add the listeners 

****/         

        // apply listener
        applyButton.addActionListener(this);
        saveFileButton.addActionListener(this);
        refresh.addActionListener(this);
       
        // save the max size when a new selection is made
        sizeBox.addItemListener
        (
            new ItemListener()
            {
               // Runs for both the deselect and select events of one change and reads the box's
               // current item each time, so the setter may run twice with the same value; setting
               // the initial selection later in the constructor also triggers it.
               public void itemStateChanged(ItemEvent ie)
               {
            	   try
                   {
            		   int maxSize = Integer.parseInt(sizeBox.getSelectedItem().toString());
            		   EncryptLogger.setMaxEncLogSize(maxSize);
                   }
                   catch(Exception e)
                   {
                    Log.debug(e);
                   }
               }
            }
        );
        
      // show the selected log file
      fileBox.addItemListener
      (
         new ItemListener()
         {
            public void itemStateChanged(ItemEvent ie)
            {
         	   try
                {
         		   // A change of file can run this twice, once per deselect and select event, each
         		   // time reloading the now-selected file.
         		   String name = fileBox.getSelectedItem().toString();
         		   updateTable(name);
                }
                catch(Exception e)
                {
                 Log.debug(e);
                }
            }
         }
      );
      
      separateLogCheck.addChangeListener
      (
    	new ChangeListener() 
    	{
            // A ChangeListener fires on press and rollover as well as on toggling, so the setter
            // can be called repeatedly with an unchanged value.
            public void stateChanged(ChangeEvent e) 
            {
               try
               {
            	EncryptLogger.setLogSeparately(separateLogCheck.isSelected());
               }
               catch(RuntimeException e1)
               {
                Log.debug(e1);
               }
            }       	   
    	}
      );
      
/****

    Show it! 

****/

	    //Lay out and position the frame
        this.pack();
        GuiUtils.centerMe(this);
        this.setIconImage(MainToolbar.getApplicationImage());
        
        //Initialize things right
        sizeBox.setSelectedItem(Integer.toString(EncryptLogger.getMaxEncLogSize()));
        
        //Show frame
        this.setVisible(true);
        new HelpFile(this);

        //Exit code
        this.addWindowListener
        ( 
         new WindowAdapter() 
         {
            // Closing only disposes this frame; the rest of the application keeps running.
            public void windowClosing(WindowEvent e) 
            {
               selectedExit();
            }       
         } 
        );  // WindowListener
         
        // fileBox is built from the folder listing; an empty log folder leaves no
        // item 0 and no table to show.
        if (fileBox.getItemCount() > 0)
        {
          String name = fileBox.getItemAt(0).toString();
          updateTable(name);
        }
        
        GuiUtils.addEscapeListener(this);

      }
		public void finalize() throws Throwable {
			dispose();
		}

/*******

	Update the Log Table based upon the Log File selected
	
******/		
      public void updateTable(String name)
      {
    	// Builds a logger for the named file and reads its rows. Any exception is logged, and the
    	// table keeps its previous model and title.
    	try 
 		{
            //Get the latest log and update the table  	  
      		   String[][] logData = new EncryptLogger(name).readEncLog();                  
               DefaultTableModel logModel = new SimpleTableModel(logData, EncryptLogger.EncLogColumns);
  		       logTable.setModel(logModel);
  		       // setModel rebuilds the table's columns from the new model, so the widths have to
  		       // be applied again after each swap.
  		       ColumnWidths.setColumnWidths(logTable, EncryptLogger.EncLogColumns);
  		       // Replaces the localized title with the absolute path of the shown file inside the
  		       // encrypt log folder.
  		       setTitle(new File(new File(Paths.ENCRYPTLOGS_FOLDER),name).getAbsolutePath());
  		    
  		} 
  		catch (Exception e) 
  		{
  			Log.debug(e);
  		} 
      }
      
/*******

	Selections / Exit code
	
******/
        public void actionPerformed(ActionEvent ae) 
        {
        	try 
        	{
        		// Only "saveFile" and "Refresh" are handled; any other command falls through with
        		// no effect.
        		String cmd = ae.getActionCommand();
        		if (cmd.equals("saveFile"))
        		{
        			selSaveFile(); 
        		}
        		
        		else if (cmd.equals("Refresh"))
        		{
        			// If the box is empty, getSelectedItem returns null and toString throws; the
        			// catch below only logs it.
        			updateTable(fileBox.getSelectedItem().toString());
        		}
			} 
        	catch (Exception e) 
        	{
        		Log.debug(e);
			} 
        }
        
        
        public void selectedExit()
        { 
    	    dispose();
        }
        
 /*******

	Save this selected log file

 ******/
         public void selSaveFile() 
         {
      		try 
      		{
      	
      	    	JFileChooser chooser = new JFileChooser();

      	    	// Nothing is written unless the user approves the dialog; cancelling or closing it
      	    	// just returns.
      	    	int returnVal = chooser.showSaveDialog(this);
      	    	if(returnVal == JFileChooser.APPROVE_OPTION) 
      	    	{

      	    		
                      String path = chooser.getSelectedFile().getPath();
                      File f = new File(path);
                      StringBuffer sb = new StringBuffer();
                      
                      if (!f.exists())
                      	f.createNewFile();
               
                      for (int i = 0; i < logTable.getRowCount(); i++)
                      {
                    	  // Each row becomes one line, with every cell preceded by a tab: a row of
                    	  // "a","b" is written as "\ta\tb" followed by Paths.line, and an empty
                    	  // cell becomes the text "null".
                    	  for (int j=0; j < EncryptLogger.EncLogColumns.length; j++)
                    	  {
                    		  sb.append("\t" + logTable.getValueAt(i, j));
                    	  } // cols
                    	  sb.append(Paths.line);
                      }
                     
                      String data = new String(sb);
                      // FileWriter overwrites any existing content of the chosen file and uses the
                      // platform default character set; close flushes the buffered text to disk.
                      BufferedWriter bw = new BufferedWriter(new FileWriter(f));
                      bw.write(data, 0, data.length());
                      bw.close();
                      
                      String message = MessagesGui.getString("FtpLog.savedFile") + " : " + path;
                      JOptionPane.showMessageDialog(null,message,MessagesGui.getString("FtpLog.savedFile"),JOptionPane.INFORMATION_MESSAGE);

      	    	}
      	    	
        	} 
      		catch (Exception e) 
      		{
      			Log.debug(e);
      			// Any failure, including an I/O error while writing, is logged and its message is
      			// shown to the user in a dialog.
      			JOptionPane.showMessageDialog(null,e.getLocalizedMessage(),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
      		}
         }

}
