/*
 * Runs a five-step wizard that collects an encryption mode, a profile name, a description, a
 * password and whether to also make a reverse profile. It then stores password-based PGP profiles
 * through EncryptionProfiles. The whole flow happens in the constructor: it builds the panels and
 * titles, gives the name and description defaults based on the user name, and shows the Wizard.
 * Profiles are added and the list reloaded only when the wizard reports saved. The combo box, name
 * and description are fields because itemStateChanged rewrites the defaults whenever the mode
 * changes. Any exception shows a failure dialog and is logged.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.mods.encrypt.gpg.EncryptProfiles;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class EncryptWizardPgpPBEProfile implements ItemListener {
	
    /**
     * These are shared with itemStateChanged, so a mode change overwrites whatever the user typed
     * into profile and description.
     */
    JComboBox method;
    JTextField profile;
    JTextField description;
    
    public EncryptWizardPgpPBEProfile() {
		try {
	        //Step 1
	        String title1 = MessagesGui.getString("EncryptWizardPBEProfile.selEncModMsg");
	        String instructions1 = MessagesGui.getString("EncryptWizardPBEProfile.encDecQue");
	        JLabel lab1 = new JLabel(instructions1);
	        method = new JComboBox(EncryptProfiles.encryptionMethodItems);
	        method.addItemListener(this);
	        // Each step sits in a five-row grid, with blank labels as spacers that put the
	        // controls in the middle row.
	        JPanel modePanel = new JPanel(new GridLayout(5, 1));
	        modePanel.add(new JLabel());
	        modePanel.add(new JLabel());
	        JPanel mode2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	        mode2Panel.add(lab1);
	        mode2Panel.add(method);
	        modePanel.add(mode2Panel);
	        modePanel.add(new JLabel());
	        modePanel.add(new JLabel());
	        JPanel p1 = new JPanel(new BorderLayout());
	        p1.add(modePanel, BorderLayout.CENTER);
	
	        //Step 2
	        // Profile name
	        String title2 = MessagesGui.getString("EncryptWizardPBEProfile.proNameTit");
	        String instructions21 = MessagesGui.getString("EncryptWizardPBEProfile.proNameMsg");
	        String instructions22 = MessagesGui.getString("EncryptWizardPBEProfile.addEncMsg");
	        String instructions23 = MessagesGui.getString("EncryptWizardPBEProfile.addDecMsg");
	        String instructions24 = MessagesGui.getString("EncryptWizardPgpPBEProfile.ex1Msg");
	        JLabel lab21 = new JLabel(instructions21);
	        JLabel lab22 = new JLabel(instructions22);
	        JLabel lab23 = new JLabel(instructions23);
	        JLabel lab24 = new JLabel(instructions24);
	        profile = new JTextField("", 20);
	        JPanel profilePanel = new JPanel(new GridLayout(5, 1));
	        profilePanel.add(lab21);
	        profilePanel.add(lab22);
	        profilePanel.add(lab23);
	        profilePanel.add(lab24);
	        profilePanel.add(profile);
	        JPanel p2 = new JPanel(new BorderLayout());
	        p2.add(profilePanel, BorderLayout.CENTER);
	        
	        //Step 3
	        // Profile description
	        String title3 = MessagesGui.getString("EncryptWizardPBEProfile.entProDesTit");
	        String instructions31 = MessagesGui.getString("EncryptWizardPBEProfile.entProDesMsg");
	        String instructions32 = MessagesGui.getString("EncryptWizardPgpPBEProfile.ex2Msg");
	        // Empty labels fill the last two grid rows below the description field.
	        String instructions33 = "";
	        String instructions34 = "";
	        JLabel lab31 = new JLabel(instructions31);
	        JLabel lab32 = new JLabel(instructions32);
	        JLabel lab33 = new JLabel(instructions33);
	        JLabel lab34 = new JLabel(instructions34);
	        description = new JTextField("", 20);
	        JPanel descriptionPanel = new JPanel(new GridLayout(5, 1));
	        descriptionPanel.add(lab31);
	        descriptionPanel.add(lab32);
	        descriptionPanel.add(description);
	        descriptionPanel.add(lab33);
	        descriptionPanel.add(lab34);
	        JPanel p3 = new JPanel(new BorderLayout());
	        p3.add(descriptionPanel, BorderLayout.CENTER);
	        
	        //Step 4
	        // Set password
	        String title4 = MessagesGui.getString("EncryptWizardPBEProfile.entPwdTit");
	        String instructions4 = MessagesGui.getString("EncryptWizardPBEProfile.entPwdMsg");
	        // The password field is read only after the wizard is saved, and it is read a second
	        // time for the reverse profile.
	        JPasswordField pass = new JPasswordField("", 20);
	        JLabel lab4 = new JLabel(instructions4);
	        JPanel passPanel = new JPanel(new GridLayout(5, 1));
	        passPanel.add(new JLabel());
	        passPanel.add(new JLabel());
	        passPanel.add(lab4);
	        passPanel.add(pass);
	        passPanel.add(new JLabel());
	        JPanel p4 = new JPanel(new BorderLayout());
	        p4.add(passPanel, BorderLayout.CENTER);
	        
	        //Step 5
	        String title5 = MessagesGui.getString("EncryptWizardPBEProfile.revProTit");
	        String instructions5 = MessagesGui.getString("EncryptWizardPBEProfile.revProMsg");
	        JLabel lab5 = new JLabel(instructions5);
	        Object[] items = {
	        		MessagesGui.getString("All.yes"), 
	        		MessagesGui.getString("All.no")
	        };
	        JComboBox reverse = new JComboBox(items);
	        JPanel reversePanel = new JPanel(new GridLayout(5, 1));
	        reversePanel.add(new JLabel(MessagesGui.getString("EncryptWizardPBEProfile.revProDesMsg")));
	        reversePanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpPBEProfile.ex3Msg")));
	        reversePanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpPBEProfile.revProMsg")));
	        JPanel rev2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	        rev2Panel.add(lab5);
	        rev2Panel.add(reverse);
	        reversePanel.add(rev2Panel);        
	        reversePanel.add(new JLabel());
	        JPanel p5 = new JPanel(new BorderLayout());
	        p5.add(reversePanel, BorderLayout.CENTER);
	        
	        //Present the wizard
	        Vector<JPanel> stepPanels = new Vector<JPanel>();
	        stepPanels.add(p1);
	        stepPanels.add(p2);
	        stepPanels.add(p3);
	        stepPanels.add(p4);
	        stepPanels.add(p5);
	        Vector<String> stepTitles = new Vector<String>();
	        stepTitles.add(title1);
	        stepTitles.add(title2);
	        stepTitles.add(title3);
	        stepTitles.add(title4);
	        stepTitles.add(title5);
	        String user = System.getProperty("user.name");
	        // These initial defaults match the Encrypt branch of itemStateChanged; user alice gets
	        // alice_pgp_pass_enc. String.valueOf turns a missing user.name into "null".
	        profile.setText(new StringBuilder(String.valueOf(user)).append("_pgp_pass_enc").toString());
	        description.setText(new StringBuilder(String.valueOf(user)).append(MessagesGui.getString("EncryptWizardPgpPBEProfile.pgpPbeMsg")).toString());
			// Both flags stay false when the wizard is not saved, so neither tip dialog below
			// appears.
			boolean profileCreated = false;
			boolean reverseProfileCreated = false;
			String title = MessagesGui.getString("EncryptWizardPgpPBEProfile.pgpPgpTit");
	        Wizard wizard = new Wizard(true, true, title, stepPanels, stepTitles, 600, 340, 0, 0);
	        if (wizard.isSaved()){
		        //Save the variables
				String profileName = profile.getText();
				String desc = description.getText();
				// The first profile is always stored as password based encryption, whatever mode
				// was chosen in step one.
				String encryptionMethod = "Password based encryption";
				String password = new String(pass.getPassword());
				// addEncryptionProfile receives the result of PasswordEncDec.encryptPassword, not
				// the typed text.
				password = PasswordEncDec.encryptPassword(password);
				String recipientIdentity = ""; 
				String senderIdentity = "";
				String armor = new Boolean(false).toString();
				String textmode = new Boolean(false).toString();
			    // Armor and textmode are both "false", and the signing and cipher arguments are
			    // fixed literals, so the wizard offers no choice over them.
			    profileCreated = EncryptionProfiles.addEncryptionProfile(profileName, desc, encryptionMethod,
			    		recipientIdentity, senderIdentity, password, armor, textmode, 
			    		"Sign (default)", 
			    		"CAST5");
				if (profileCreated) {
					// The profile list is reloaded only when the add reports success.
					EncryptionProfiles.loadProfileList();
		            JOptionPane.showMessageDialog(null, 
		            		new StringBuilder(String.valueOf(MessagesGui.getString("EncryptWizardPBEProfile.newProCreMsg"))).append(" = ").append(  profileName).toString(), 
				            MessagesGui.getString("EncryptWizardPBEProfile.newProCreTit"), JOptionPane.INFORMATION_MESSAGE);
				}
				// The reverse profile is still made when the user picked yes, even if the first
				// profile was not created.
				String reverseProfile = reverse.getSelectedItem().toString();
				if (reverseProfile.equals(MessagesGui.getString("All.yes"))) {
					profileName = profile.getText();
					desc = description.getText();
					encryptionMethod = method.getSelectedItem().toString();
					if (encryptionMethod.equals("Encrypt")) {
						encryptionMethod = "Decrypt";
						// Only the name is lowercased, so the "enc" test on it ignores case while
						// the description replacement does not. For example, alice_PGP_pass_ENC
						// becomes alice_pgp_pass_enc and takes the replace path. backup contains
						// no enc, so it becomes backup_dec and decHeader is appended to the
						// description.
						profileName = profileName.toLowerCase();
						if (profileName.indexOf("enc") > -1) {
							profileName = UtilityMethods.replaceString(profileName, "enc", "dec");
							desc = UtilityMethods.replaceString(desc, "enc", "dec");
						} else {
							profileName = new StringBuilder(String.valueOf(profileName)).append("_dec").toString();
							desc = new StringBuilder(String.valueOf(desc)).append(MessagesGui.getString("EncryptWizardPBEProfile.decHeader")).toString();
						}
					} else if (encryptionMethod.equals("Decrypt")) {
						// This mirrors the Encrypt branch: a name containing dec goes through the
						// dec-to-enc replacement, otherwise _enc and encHeader are appended. A
						// mode other than Encrypt or Decrypt leaves the name and description
						// unchanged.
						encryptionMethod = "Encrypt";
						profileName = profileName.toLowerCase();
						if (profileName.indexOf("dec") > -1) {
							profileName = UtilityMethods.replaceString(profileName, "dec", "enc");
							desc = UtilityMethods.replaceString(desc, "dec", "enc");
						} else {
							profileName = new StringBuilder(String.valueOf(profileName)).append("_enc").toString();
							desc = new StringBuilder(String.valueOf(desc)).append(MessagesGui.getString("EncryptWizardPBEProfile.encHeader")).toString();
						}
					}
					// Whichever branch ran, the reverse profile is stored with the password based
					// decryption method, so the flipped mode value above is not used further.
					encryptionMethod = "Password based decryption";
					password = new String(pass.getPassword());
					password = PasswordEncDec.encryptPassword(password);
					recipientIdentity = ""; 
					senderIdentity = "";
					armor = new Boolean(false).toString();
					textmode = new Boolean(false).toString();
					// The reverse profile uses the same password, identities, flags, signing and
					// cipher literals as the first; only the name, description and method differ.
					reverseProfileCreated = EncryptionProfiles.addEncryptionProfile(profileName, 
							desc, encryptionMethod, recipientIdentity, senderIdentity, password, 
							armor, textmode, 
							"Sign (default)", 
							"CAST5");
					if (reverseProfileCreated) {
		            	JOptionPane.showMessageDialog(null, 
		            			new StringBuilder(String.valueOf(MessagesGui.getString("EncryptWizardPBEProfile.revProCreMsg"))).append(" = ").append(profileName).toString(), 
					            MessagesGui.getString("EncryptWizardPBEProfile.revProCreTit"), JOptionPane.INFORMATION_MESSAGE);
						// Here the list is reloaded after the dialog, the opposite order to the
						// first profile.
						EncryptionProfiles.loadProfileList();
					}
				}
	        }
	        // The tips come after all creation dialogs, one for each profile that was actually
	        // created.
	        if (profileCreated) {
	        	JOptionPane.showMessageDialog(null, 
	        			"You can create a new Encrypt task using the Encrypt Task Wizard in the Wizards Tab", 
	        			"TIP", JOptionPane.INFORMATION_MESSAGE);
	        }
	        if (reverseProfileCreated) {
	        	JOptionPane.showMessageDialog(null, 
	        			"You can create a new Decrypt task using the Decrypt Task Wizard in the Wizards Tab", 
	        			"TIP", JOptionPane.INFORMATION_MESSAGE);
	        }
	        
		} catch (Exception e) {
	        // Any exception, whether from the wizard or from profile storage, ends the flow here,
	        // and nothing added before it is undone.
	        JOptionPane.showMessageDialog(null, MessagesGui.getString("EncryptWizardPBEProfile.failCreProMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
	        Log.debug(e);
		}
    }
    
    /**
     * This method is called when an item in the encrypt method box item is changed.
     * @param ie - the item event.
     */
	@Override
	public void itemStateChanged(ItemEvent ie) {
        // Reads the combo's current selection rather than the event's state, so select and
        // deselect events set the same text. Any item other than Encrypt gets the decrypt
        // defaults, e.g. alice_pgp_pass_dec.
        String user = System.getProperty("user.name");
		String mo = method.getSelectedItem().toString();
		if (mo.equals("Encrypt")) {
	        profile.setText(new StringBuilder(String.valueOf(user)).append("_pgp_pass_enc").toString());
	        description.setText(new StringBuilder(String.valueOf(user)).append(MessagesGui.getString("EncryptWizardPgpPBEProfile.pgpPbeMsg")).toString());
		} else {
	        profile.setText(new StringBuilder(String.valueOf(user)).append("_pgp_pass_dec").toString());
	        description.setText(new StringBuilder(String.valueOf(user)).append(MessagesGui.getString("EncryptWizardPgpPBEProfile.pgpPbeDecMsg")).toString());
		}
	}
}
