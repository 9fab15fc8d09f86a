/*
 * Builds a six-step Swing wizard that collects the settings for a new encryption task. If the user
 * saves, it writes them into a Properties object handed to TaskPane.updateTaskTable. All the main
 * work runs in the constructor: it reads the "Encrypt" profile names, builds one panel per step
 * and prefills fields from the first profile. It then shows the Wizard and reads the text fields
 * back once the Wizard constructor returns. The class also listens to the profile combo box, which
 * refills the title, description and suffix fields, and to two folder buttons, which open a
 * directory chooser. Before it is stored, the task title is made unique by appending "1" until
 * TaskTree accepts it.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.Wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts as its own item listener for the profile combo box and its own action listener for both
 * folder buttons, so one instance handles all events from the wizard it builds.
 */
public class EncryptWizardEncryptTask implements ItemListener, ActionListener {
    
    /**
     * Stays null when no "Encrypt" profiles exist, because the constructor returns before creating
     * it; itemStateChanged dereferences it.
     */
    JComboBox profile;
    /**
     * Text comes from the profiles file through fillFields; an empty label means the selected
     * profile has no description entry.
     */
    JLabel description = new JLabel();
    JTextField dirText = new JTextField(25);
    JTextField targetDirText = new JTextField(25);
    JTextField appendText = new JTextField(10);
    JTextField titleText = new JTextField(20);
        
    /**
     * The constructor calls isSaved straight after creating it, so the values saved are whatever
     * the fields hold when the Wizard constructor returns.
     */
    Wizard wizard;
            
    public EncryptWizardEncryptTask() {
        try {
            // STEP 1
            String title1 = MessagesGui.getString( "EncryptWizardEncryptTask.selProTit" );
            String instructions1 = MessagesGui.getString( "EncryptWizardEncryptTask.selProMsg" );
            JLabel lab1 = new JLabel(instructions1);
                        
            Vector names = EncryptionProfiles.getProfileNames("Encrypt");
            // With no profiles the user gets a message and the constructor stops here, so no
            // panels are built, no wizard is shown and no task is written.
            if (names.size() == 0) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString( "EncryptWizardEncryptTask.noProFndMsg" ), MessagesGui.getString( "All.error" ), JOptionPane.INFORMATION_MESSAGE );  
                return;
            }
            profile = new JComboBox(names);
            profile.addItemListener(this);
                        
            // Every step uses a five-row grid, with empty labels or blank strings filling the
            // unused rows, so all steps share the same layout.
            JPanel pp1 = new JPanel(new GridLayout(5, 1));
            pp1.add(new JLabel());  
            pp1.add(new JLabel());  
            JPanel pro = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pro.add(lab1);      
            pro.add(profile);   
            pp1.add(pro);   
            pp1.add(description);    
            pp1.add(new JLabel());
                        
            JPanel p1 = new JPanel(new BorderLayout());
            p1.add(pp1, BorderLayout.CENTER);
                        
            // STEP 2
            String title2 = MessagesGui.getString( "EncryptWizardDecryptTask.entSrcDirMsg" );
            String instructions21 = MessagesGui.getString( "EncryptWizardEncryptTask.entDirMsg" );
            // Blank instruction strings become empty labels that only take up grid rows.
            String instructions22 = "";
            String instructions23 = "";
            String instructions24 = "";
            JLabel lab21 = new JLabel(instructions21);
            JLabel lab22 = new JLabel(instructions22);
            JLabel lab23 = new JLabel(instructions23);
            JLabel lab24 = new JLabel(instructions24);
                        
            JButton dirButton = new JButton(Images.DIR24);
            // "browse" must match the command tested in actionPerformed, which routes it to the
            // source field.
            dirButton.setActionCommand( "browse" );
            dirButton.setBorderPainted(false);
            dirButton.addActionListener(this);
            JPanel dp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            dp1.add(dirText);
            dp1.add(dirButton);
                        
            JPanel dp = new JPanel(new GridLayout(5, 1));
            dp.add(lab22);  
            dp.add(lab21);  
            dp.add(dp1);
            dp.add(lab23);
            dp.add(lab24);
                        
            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(dp, BorderLayout.CENTER);
                        
            // STEP 3
            String title3 = MessagesGui.getString( "EncryptWizardDecryptTask.entFilenameMsg" );
            String instructions31 = MessagesGui.getString( "EncryptWizardDecryptTask.wildcardInfoMsg" );
            String instructions32 = MessagesGui.getString( "EncryptWizardEncryptTask.leaBlnkMsg" );
            String instructions33 = MessagesGui.getString( "EncryptWizardEncryptTask.ex1Msg" );
            String instructions34 = MessagesGui.getString( "EncryptWizardEncryptTask.ex2Msg" );
            JLabel lab31 = new JLabel(instructions31);
            JLabel lab32 = new JLabel(instructions32);
            JLabel lab33 = new JLabel(instructions33);
            JLabel lab34 = new JLabel(instructions34);
            JTextField fileFilterText = new JTextField(15);
            JPanel fp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            fp1.add(new JLabel( MessagesGui.getString( "EncryptWizardDecryptTask.filenameLabel" ) ));
            fp1.add(fileFilterText);
                        
            JPanel fp = new JPanel(new GridLayout(5, 1));
            fp.add(lab31);  
            fp.add(lab32);  
            fp.add(fp1);
            fp.add(lab33);
            fp.add(lab34);
                        
            JPanel p3 = new JPanel(new BorderLayout());
            p3.add(fp, BorderLayout.CENTER);
                        
            // STEP 4
            String title4 = MessagesGui.getString( "EncryptWizardEncryptTask.appMsg" );
            String instructions41 = MessagesGui.getString( "EncryptWizardEncryptTask.entTxtMsg" );
            String instructions42 = "";
            String instructions43 = MessagesGui.getString( "EncryptWizardEncryptTask.pgpAppMsg" );
            String instructions44 = MessagesGui.getString( "EncryptWizardEncryptTask.encAppMsg" );
            JLabel lab41 = new JLabel(instructions41);
            JLabel lab42 = new JLabel(instructions42);
            JLabel lab43 = new JLabel(instructions43);
            JLabel lab44 = new JLabel(instructions44);
                        
            JPanel ap1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            ap1.add(new JLabel( MessagesGui.getString( "All.appendFilenameLabel" ) ));
            ap1.add(appendText);
                        
            JPanel ap = new JPanel(new GridLayout(5, 1));
            ap.add(lab41);  
            ap.add(ap1);    
            ap.add(lab43);
            ap.add(lab44);
            ap.add(lab42);  
                        
            JPanel p4 = new JPanel(new BorderLayout());
            p4.add(ap, BorderLayout.CENTER);
                        
            // STEP 5
            String title5 = MessagesGui.getString( "EncryptWizardDecryptTask.entTarDirTit" );
            String instructions51 = MessagesGui.getString( "EncryptWizardDecryptTask.entDirENcMsg" );
            String instructions52 = MessagesGui.getString( "EncryptWizardDecryptTask.blankMsg" );
            String instructions53 = "";
            String instructions54 = "";
            JLabel lab51 = new JLabel(instructions51);
            JLabel lab52 = new JLabel(instructions52);
            JLabel lab53 = new JLabel(instructions53);
            JLabel lab54 = new JLabel(instructions54);
                        
            JButton targetDirButton = new JButton(Images.DIR24);
            // "browseTarget" routes the chooser result to the target field instead of the source
            // field.
            targetDirButton.setActionCommand( "browseTarget" );
            targetDirButton.setBorderPainted(false);
            targetDirButton.addActionListener(this);
            JPanel tdp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tdp1.add(targetDirText);
            tdp1.add(targetDirButton);
                        
            JPanel tdp = new JPanel(new GridLayout(5, 1));
            tdp.add(lab51);     
            tdp.add(lab52); 
            tdp.add(tdp1);
            tdp.add(lab53);
            tdp.add(lab54);
                        
            JPanel p5 = new JPanel(new BorderLayout());
            p5.add(tdp, BorderLayout.CENTER);
                        
            // STEP 6
            String title6 = MessagesGui.getString( "EncryptWizardDecryptTask.entTaskTitle" );
            String instructions61 = MessagesGui.getString( "EncryptWizardDecryptTask.entTitleMsg" );
            String instructions62 = MessagesGui.getString( "EncryptWizardDecryptTask.useAlpMsg" );
            String instructions63 = "";
            String instructions66 = "";
            JLabel lab61 = new JLabel(instructions61);
            JLabel lab62 = new JLabel(instructions62);
            JLabel lab63 = new JLabel(instructions63);
            JLabel lab66 = new JLabel(instructions66);
                        
            JPanel tp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tp1.add(new JLabel( Messages.getString( "Task.TASK_TITLE" ) ));
            tp1.add(titleText);
                        
            JPanel tp = new JPanel(new GridLayout(5, 1));
            tp.add(lab61);  
            tp.add(lab62);  
            tp.add(tp1);
            tp.add(lab63);
            tp.add(lab66);
                        
            JPanel p6 = new JPanel(new BorderLayout());
            p6.add(tp, BorderLayout.CENTER);
                        
            // Panels and titles are matched by position, so both vectors must list the steps in
            // the same order, indices 0 to 5.
            Vector stepPanels = new Vector();
            stepPanels.add( p1 );
            stepPanels.add( p2 );
            stepPanels.add( p3 );
            stepPanels.add( p4 );
            stepPanels.add( p5 );
            stepPanels.add( p6 );
                        
            Vector stepTitles = new Vector();
            stepTitles.add( title1 );
            stepTitles.add( title2 );
            stepTitles.add( title3 );
            stepTitles.add( title4 );
            stepTitles.add( title5 );
            stepTitles.add( title6 );
                        
            // names is non-empty here, so element 0 is the profile the combo box shows first.
            fillFields( names.get(0).toString() );
                        
            String title = MessagesGui.getString( "EncryptWizardEncryptTask.newEncTaskMsg" );
            wizard = new Wizard( true, true, title, stepPanels, stepTitles, 600, 340, 0, 0 );
                        
            if (wizard.isSaved()) {
                Properties props = new Properties();
                props.setProperty( "Task.TASK_TYPE", "TaskTypes.ENCRYPT" );
                // If the typed title is already taken it gets "1" appended until unique, for
                // example "Backup" becoming "Backup1".
                props.setProperty( "Task.TASK_TITLE", getTaskTitle(titleText.getText()));
                props.setProperty( Task.PARAMETERS[1],  dirText.getText());
                props.setProperty( Task.PARAMETERS[2],  fileFilterText.getText());
                // Slots 3 to 7 get fixed values rather than anything entered in the wizard.
                props.setProperty( Task.PARAMETERS[3],  "false");   
                props.setProperty( Task.PARAMETERS[4],  "VariablesTask.OLDER_THAN");  
                props.setProperty( Task.PARAMETERS[5],  "1");   
                props.setProperty( Task.PARAMETERS[6],  "Schedule.MINUTE");   
                props.setProperty( Task.PARAMETERS[7],  "false");   
                props.setProperty( Task.PARAMETERS[8],  appendText.getText());
                props.setProperty( Task.PARAMETERS[9],  targetDirText.getText());
                props.setProperty( Task.PARAMETERS[10], Messages.getString( "AppendFilenameCode.APPEND_NONE" ));
                // Safe to read because the combo box was built from a non-empty list, so something
                // is always selected.
                props.setProperty( Task.PARAMETERS[11], profile.getSelectedItem().toString());
                TaskPane.updateTaskTable( props, "" );
                                
                JOptionPane.showMessageDialog(null, MessagesGui.getString( "EncryptWizardDecryptTask.newTaskCreMsg" ), MessagesGui.getString( "EncryptWizardDecryptTask.newTaskCreatedMsg" ), JOptionPane.INFORMATION_MESSAGE );    
            }
        } catch(Exception e) { Log.debug(e); }
    }
        
    /**
     * Runs on both the deselect and the select event of a change. Each run reads the current
     * selection, so both refill the fields with the same profile.
     */
    public void itemStateChanged(ItemEvent ie) {
        String sel = profile.getSelectedItem().toString();
        fillFields(sel);
    }
        
    /**
     * Sets the title to the profile name and loads the profiles file again on each call. It looks
     * up "<name>_description", so profile "Work" reads key "Work_description". It then resets the
     * suffix to ".pgp", overwriting any edit. A missing key gives null, which clears the label. If
     * loading fails, the title has already changed but the description and suffix keep their old
     * values.
     */
    void fillFields( String profile ) {
        try {
            titleText.setText(profile);
                
            Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
            String descKey = profile + "_description";
            description.setText(props.getProperty(descKey));
                                
            appendText.setText(".pgp");
        } catch(Exception e) { Log.debug(e); }
    }
        
    public void actionPerformed(ActionEvent ae) { 
        try {
            String cmd = ae.getActionCommand();
            // Only the two folder buttons register this listener; any other command is ignored.
            if (cmd.equals( "browse" )) {
                browse( "source" );
            } else if (cmd.equals( "browseTarget" )) {
                browse( "target" );
            }
        } catch(Exception e) { Log.debug(e); }
    }
        
    /**
     * Only an approved choice changes a field; cancelling leaves it as it was. Any value other
     * than "source" writes to the target field.
     */
    void browse( String folder ) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog( null );
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String dir = chooser.getSelectedFile().getPath();
            if (folder.equals( "source" )) {
                dirText.setText(dir);
            } else {
                targetDirText.setText(dir);
            }
        }
    }
        
    /**
     * Appends "1" each time the check fails, so if "Backup" and "Backup1" exist the result is
     * "Backup11". If the check throws, the title built so far is returned unchanged.
     */
    String getTaskTitle( String title ) {
        String newTitle = title;
        try {
            while (!TaskTree.checkValidTitle( newTitle, "", false )) {
                newTitle += "1";
            }
        } catch(Exception e) { Log.debug(e); }
        return newTitle;
    }
        
}
