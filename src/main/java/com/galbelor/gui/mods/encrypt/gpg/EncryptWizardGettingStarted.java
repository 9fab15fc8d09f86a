/*
 * Shows a six-page Swing wizard that displays only localized message text and collects no input.
 * The constructor builds every page the same way: a five-row grid of labels inside a BorderLayout
 * panel, with empty labels filling unused rows. It then passes the page panels and their titles,
 * in matching order, to a Wizard. Unlike the task wizard, it keeps no reference to the Wizard and
 * reads no result, so creating an instance is the whole effect.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Has no fields or listeners; all behaviour is in the constructor.
 */
public class EncryptWizardGettingStarted {
    
    /**
     * Any exception while loading messages or building panels is only logged. The wizard is then
     * never shown, since its creation is the last step.
     */
    public EncryptWizardGettingStarted() {
        try {
            // STEP 0
            String title0 = MessagesGui.getString( "EncryptionWizards.gettingStarted" );
            // Five rows match the other pages, so each page shows the same number of lines at the
            // same positions.
            JPanel panel0 = new JPanel(new GridLayout(5, 1));
            panel0.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.winOpenMsg" )));
            panel0.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.follStepMsg" )));
            // An empty label keeps a blank row between the first two messages and the last two.
            panel0.add(new JLabel());
            panel0.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.winNotMsg" )));
            panel0.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.hidBehindMsg" )));
            JPanel p0 = new JPanel(new BorderLayout());
            p0.add(panel0, BorderLayout.CENTER);
                        
            // STEP 1
            String title1 = MessagesGui.getString( "EncryptWizardGettingStarted.crePwdProMsg" );
            JPanel panel1 = new JPanel(new GridLayout(5, 1));
            panel1.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.usePwdWizMsg" )));
            panel1.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.encProMsg" )));
            panel1.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.revDecMsg" )));
            panel1.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.pwdWizMsg" )));
            // Pages with only four messages end with an empty label so the grid still has five
            // rows.
            panel1.add(new JLabel());
            JPanel p1 = new JPanel(new BorderLayout());
            p1.add(panel1, BorderLayout.CENTER);
                
            // STEP 2
            String title2 = MessagesGui.getString( "EncryptWizardGettingStarted.creEncTaskMsg" );
            JPanel panel2 = new JPanel(new GridLayout(5, 1));
            panel2.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.useEncWizMsg" )));
            panel2.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.encProAvaMsg" )));
            panel2.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.guiNewEncMsg" )));
            panel2.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.addEncTaskToTaskListMsg" )));
            panel2.add(new JLabel());
            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(panel2, BorderLayout.CENTER);
                
            // STEP 3
            String title3 = MessagesGui.getString( "EncryptWizardGettingStarted.creDecTasMsg" );
            JPanel panel3 = new JPanel(new GridLayout(5, 1));
            panel3.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.useDecWizMsg" )));
            panel3.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.decProAvaMsg" )));
            panel3.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.wizGuiDecMsg" )));
            panel3.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.addDecTaskListMsg" )));
            panel3.add(new JLabel());
            JPanel p3 = new JPanel(new BorderLayout());
            p3.add(panel3, BorderLayout.CENTER);
                
            // STEP 4
            String title4 = MessagesGui.getString( "EncryptWizardGettingStarted.runTaskMsg" );
            JPanel panel4 = new JPanel(new GridLayout(5, 1));
            panel4.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.hitRunMsg" )));
            panel4.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.outputMsg" )));
            panel4.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.viewLogsMsg" )));
            panel4.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.logsInToolMsg" )));
            panel4.add(new JLabel());
            JPanel p4 = new JPanel(new BorderLayout());
            p4.add(panel4, BorderLayout.CENTER);
                
            // STEP 5
            String title5 = MessagesGui.getString( "EncryptWizardGettingStarted.schTaskMsg" );
            JPanel panel5 = new JPanel(new GridLayout(5, 1));
            panel5.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.selTaskMsg" )));
            panel5.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.schButMsg" )));
            panel5.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.schOptMsg" )));
            panel5.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.saveSchMsg" )));
            panel5.add(new JLabel(MessagesGui.getString( "EncryptWizardGettingStarted.newSchDisMsg" )));
            JPanel p5 = new JPanel(new BorderLayout());
            p5.add(panel5, BorderLayout.CENTER); 
                            
            // Page order here decides the order the user steps through, and it must line up index
            // by index with stepTitles below.
            Vector stepPanels = new Vector();
            stepPanels.add( p0 );
            stepPanels.add( p1 );
            stepPanels.add( p2 );
            stepPanels.add( p3 );
            stepPanels.add( p4 );
            stepPanels.add( p5 );
                        
            Vector stepTitles = new Vector();
            stepTitles.add( title0 );
            stepTitles.add( title1 );
            stepTitles.add( title2 );
            stepTitles.add( title3 );
            stepTitles.add( title4 );
            stepTitles.add( title5 );
                        
            String title = MessagesGui.getString( "EncryptWizardGettingStarted.newUsrMsg" );
            // The first two flags are false here, while the task wizard passes true and then
            // checks isSaved. The returned object is discarded because nothing is read back.
            new Wizard( false, false, title, stepPanels, stepTitles, 600, 340, 0, 0 );
        } catch(Exception e) { Log.debug(e); }
    }
        
}
