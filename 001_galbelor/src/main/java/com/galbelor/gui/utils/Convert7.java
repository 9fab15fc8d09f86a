/*
 * Builds a Swing window for bringing an older 7.x/8.x data folder into the current data folder,
 * and runs the import on request. The constructor lays out import, help and feedback buttons, a
 * directory field with a browse button, and a status text area. It registers the frame itself as
 * the action listener for the import, help and browse buttons. actionPerformed sends each click,
 * by action command, to importData, a help window or targetBrowse. importData checks the current
 * settings folder and the chosen folder, copies the folder tree with CopyDirTree, reports the copy
 * count in the status area, and on success can stop the engine and exit the JVM.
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

public class Convert7 extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    
    JButton importButton;
    JButton helpButton;
    JButton oldInputsDirButton;
    JLabel oldInputsDirLabel;
    private JTextField oldDataDir;
    
    /**
     * Static, so every Convert7 instance shares one area; each constructor call replaces it, and
     * all later status output goes to the most recently built frame.
     */
    static JTextArea statusArea;
    
    /**
     * Constructor. Builds the GUI and shows it.
     *
     */
    public Convert7(){
        
        setTitle("Convert 7.x/8.x data");
        
        Toolkit    toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        
        // Takes 17/20 of the screen width and 8/10 of the height; on a 1920x1080 screen this gives
        // 1632x864.
        int frameWidth = (scrnSize.width * 17 )/20;
        int frameHeight =  (scrnSize.height * 8 ) / 10;
        setBounds(new Rectangle(0,0,frameWidth,frameHeight));
        
        getContentPane().setLayout(new BorderLayout(10,5));
        
        helpButton = new JButton(MessagesGui.getString("All.help"));
        
        importButton = new JButton(MessagesGui.getString("ImportExport.import"));
        
        oldInputsDirButton = new JButton(Images.DIR24);
        // actionPerformed matches this literal command to reach targetBrowse.
        oldInputsDirButton.setActionCommand("targetBrowse");
        oldInputsDirButton.setBorderPainted(false);
        
        oldInputsDirLabel = new JLabel("7.x/8.x 'data' directory", SwingConstants.RIGHT);
        oldDataDir = new JTextField(25);
        oldDataDir.setToolTipText("Enter full path to 7.x/8.x 'data' directory");
        oldDataDir.addMouseListener(new CopyPasteClipboard(oldDataDir));
        
        // Button PANEL
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(importButton);
        buttonPanel.add(helpButton);
        buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

        JPanel dirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dirPanel.add(oldInputsDirLabel);
        dirPanel.add(oldDataDir);
        dirPanel.add(oldInputsDirButton);
        
        JPanel topPanel = new JPanel(new GridLayout(3, 1,5,0));
        topPanel.add(buttonPanel);
        topPanel.add(dirPanel);
 
        getContentPane().add(topPanel,BorderLayout.NORTH);
        
        statusArea = new JTextArea(20,48);
        statusArea.addMouseListener(new CopyPasteClipboard(statusArea));
        JScrollPane resultsPane = new JScrollPane(statusArea);
        getContentPane().add(resultsPane,BorderLayout.CENTER);
                
        // LISTENERS
        importButton.addActionListener(this);
        helpButton.addActionListener(this);
        oldInputsDirButton.addActionListener(this);
 
        pack();
        
        // As default, the GUI is centered and visible
        GuiUtils.centerMe(this);
        setVisible(true);
        
        new HelpFile(this);
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae){
        
        try{
            String cmd = ae.getActionCommand();
            
            // The import and help buttons set no action command, so Swing uses their label text
            // instead; that is why these checks compare against the same localized strings used as
            // labels.
            if(cmd.equals(MessagesGui.getString("ImportExport.import"))){
                importData();
            }
            else if(cmd.equals(MessagesGui.getString("All.help"))){
            	new HelpFile(MessagesGui.getString("Automize.fileConvert"));
            }
            else if(cmd.equals("targetBrowse")){
                targetBrowse();
            }
        }
        catch(Exception e) {
        	// Any exception from a handler is only written to the debug log, so the user sees no
        	// error dialog.
        	Log.debug(e);
        }
    }
    
    /**
     * Imports data from a 7.x/8.x version backup.
     * 
     */
    private void importData(){
        
        try{
            File f = new File(Paths.SETTINGS_FOLDER); 
            
            // The import is refused unless the current install's settings folder already exists as
            // a directory.
            if(!f.isDirectory()){
                JOptionPane.showMessageDialog(null, 
                        MessagesGui.getString("BackupRestore.illegalCurrentDir") , 
                        MessagesGui.getString("All.error"), 
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            String backupDir = oldDataDir.getText();
            f = new File(backupDir);

            // An empty field or a path that is not an existing directory stops the import here,
            // with only a status message.
            if(!f.isDirectory()){
                statusArea.setText(MessagesGui.getString("BackupRestore.notValidDir"));
                return;
            }
    
            statusArea.setText(MessagesGui.getString("BackupRestore.backupDirExists"));
            // listFiles returns both files and directories, so a plain file with one of the
            // expected names also counts as a match below.
            File[] folders = f.listFiles();
            
            int found = 0;
            for(int i=0; i<folders.length; i++){
                
                String  name = folders[i].getName();
                
                // Only the last name part of each configured folder path is compared, so a match
                // depends on the entry name alone and not on its location.
                if(name.equals(new File(Paths.SETTINGS_FOLDER).getName()) ||
                        name.equals(new File(Paths.TASKS_FOLDER).getName()) ||
                        name.equals(new File(Paths.SCHEDULES_FOLDER).getName()) ||
                        name.equals(new File(Paths.VARIABLES_FOLDER).getName())||
                        name.equals(new File(Paths.LOGS_FOLDER).getName())){
                    
                    statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.foldVerMsg") + name);
                    found++;
                }
            }
            
            // At least three of the five expected names must be present. Entry names in one
            // directory are unique, so found is at most 5. For example, settings, tasks and logs
            // give 3 and pass, while settings and tasks alone give 2 and fail.
            if(found<3){
                // Not a valid data folder
                statusArea.append(Paths.line + MessagesGui.getString("BackupRestore.failVerMsg"));
                return;
            }

            Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingDataFolderMsg"));
            
            // Copies the chosen folder's tree into Paths.DATA_FOLDER using the copy action.
            CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, backupDir, 
                    Paths.DATA_FOLDER, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, null); 

            cdt.setTaskStopper(null);

            cdt.startFileWalker();

            // The count shown here is read from filesCopied after startFileWalker returns.
            statusArea.append(Paths.line + Messages.getString("CopyTask.numCopMsg") + Integer.toString(cdt.filesCopied));
            
            if(cdt.filesCopied>0){
                // Success - offer to shut down the engine and exit
                String confirmExit = 
                    MessagesGui.getString("BackupRestore.finishRestore1") + 
                    Paths.line +
                    MessagesGui.getString("BackupRestore.finishRestore2") + 
                    Paths.line +
                    MessagesGui.getString("BackupRestore.finishRestore3") ;
                
                // Shown only when at least one file was copied. Choosing No leaves the window open
                // with the status text.
                int del = JOptionPane.showConfirmDialog(null, confirmExit,
                        MessagesGui.getString("BackupRestore.finishRestoreTitle"), JOptionPane.YES_NO_OPTION);
                
                if (del == JOptionPane.YES_OPTION){
                    // The engine is told to shut down before System.exit ends this JVM.
                    EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
                    System.exit(0);
               }

            }

            if(cdt.filesCopied==0){
                // Concatenating onto getText has the same effect as append: it adds the no-data
                // message to the existing status.
                statusArea.setText(statusArea.getText() + Paths.line + MessagesGui.getString("BackupRestore.noDataFilesFound"));
            }
	    
	    }
	    catch(Exception e) {
	    	Log.debug(e);
	    }
    }
    
    /**
     * Specifies 7.x/8.x backup location.
     * 
     */
    private void targetBrowse(){
        
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        
        // If the user cancels or closes the chooser, the directory field keeps its earlier text.
        if(returnVal == JFileChooser.APPROVE_OPTION) {

            String file = chooser.getSelectedFile().getPath();
            oldDataDir.setText(file);
        }
    }
}
