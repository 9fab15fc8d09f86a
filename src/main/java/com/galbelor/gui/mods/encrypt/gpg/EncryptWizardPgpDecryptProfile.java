/*
 * Runs a five-page wizard that collects a name, description, private-key identity and password for
 * a PGP decryption profile, then stores it with EncryptionProfiles.addEncryptionProfile and
 * reloads the profile list. The identity can be typed in, or filled by actionPerformed. The
 * identity page's button triggers actionPerformed, which offers the private identities held by
 * EncryptKeyStore. If the last page's combo box is left at yes, a matching encryption profile is
 * saved as well. Its name and description are derived from the first profile's by word
 * substitution. Any exception during building or saving ends in one generic error dialog.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.Wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class EncryptWizardPgpDecryptProfile implements ActionListener
{
  JComboBox mode;
  JTextField profile;
  JTextField description;
  /**
   * Created with the field rather than in the constructor, because actionPerformed writes into it
   * and the button that calls actionPerformed is wired up inside the constructor.
   */
  JTextField identityText = new JTextField(20);
  /**
   * The one password entered on the password page is stored in both the decryption profile and the
   * reverse encryption profile.
   */
  JPasswordField passText = new JPasswordField(20);

  public EncryptWizardPgpDecryptProfile()
  {
    try
    {  
      // Profile name page
      String proTit = MessagesGui.getString("EncryptWizardPBEProfile.proNameTit");
      String proMsg = MessagesGui.getString("EncryptWizardPBEProfile.proNameMsg");
      String proDesMsg = MessagesGui.getString("EncryptWizardPgpDecryptProfile.pgpPriKeyDesMsg");
      String exprMsg1 = MessagesGui.getString("EncryptWizardPgpEncryptProfile.ex1Msg");
      String exprMsg2 = "";
       
      JLabel profileNameDesc = new JLabel(proMsg);
      JLabel profileNameDesc2 = new JLabel(proDesMsg);
      JLabel profileNameDesc3 = new JLabel(exprMsg1);
      JLabel profileNameDesc4 = new JLabel(exprMsg2);
      profile = new JTextField("",20);
    
      JPanel questionPanel = new JPanel(new GridLayout(5,1));
      questionPanel.add(profileNameDesc);
      questionPanel.add(profileNameDesc2);
      questionPanel.add(profileNameDesc3);
      questionPanel.add(profile);
      questionPanel.add(profileNameDesc4);
    
      JPanel page1 = new JPanel(new BorderLayout());
      page1.add(questionPanel,BorderLayout.CENTER);
      
      // Profile description page
      String proDesTit = MessagesGui.getString("EncryptWizardPBEProfile.entProDesTit");
      String entProDesMsg = MessagesGui.getString("EncryptWizardPBEProfile.entProDesMsg");
      String exprMsg3 = MessagesGui.getString("EncryptWizardPgpEncryptProfile.ex2Msg");
      String exprMsg4 = "";
      String exprMsg5 = "";
       
      JLabel profileNameDesc7 = new JLabel(entProDesMsg);
      JLabel profileNameDesc8 = new JLabel(exprMsg3);
      JLabel profileNameDesc9 = new JLabel(exprMsg4);
      JLabel profileNameDesc10 = new JLabel(exprMsg5);
      description = new JTextField("",20);
    
      JPanel questionPanel2 = new JPanel(new GridLayout(5,1));
      questionPanel2.add(profileNameDesc7);
      questionPanel2.add(profileNameDesc8);
      questionPanel2.add(description);
      questionPanel2.add(profileNameDesc9);
      questionPanel2.add(profileNameDesc10);
    
      JPanel page2 = new JPanel(new BorderLayout());
      page2.add(questionPanel2,BorderLayout.CENTER);
         
      // Identity page
      String idenTit = MessagesGui.getString("EncryptWizardPgpEncryptProfile.idenTit");
      String idenMsg = MessagesGui.getString("EncryptWizardPgpEncryptProfile.idenMsg");
	 
	  JLabel identityDescription = new JLabel(idenMsg);
	  JButton identityButton = new JButton(Images.ENCRYPT_PROFILE24); 
      identityButton.setBorderPainted(false);
      // Clicking this button runs actionPerformed on this object, which replaces the identityText
      // contents with the identity picked from the key store.
      identityButton.addActionListener(this);
      
      JPanel iden1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      iden1.add(identityText);
      iden1.add(identityButton);
      
      JPanel identityPanel = new JPanel(new GridLayout(5,1));
      identityPanel.add(new JLabel());
      identityPanel.add(new JLabel());
      identityPanel.add(identityDescription);
      identityPanel.add(iden1);
      identityPanel.add(new JLabel());
      JPanel identityPage = new JPanel(new BorderLayout());
      identityPage.add(identityPanel,BorderLayout.CENTER);
      
      // Password page
      String recipDesTit = MessagesGui.getString("EncryptWizardPgpEncryptProfile.pwdTit");
      String recipDesMsg = MessagesGui.getString("EncryptWizardPgpEncryptProfile.pwdMsg");
	 
	  JLabel recipientDescription = new JLabel(recipDesMsg);
     
      JPanel passPanelA = new JPanel(new FlowLayout(FlowLayout.LEFT));
      passPanelA.add(passText);
       
      JPanel recipientPanel = new JPanel(new GridLayout(5,1));
      recipientPanel.add(new JLabel());
      recipientPanel.add(new JLabel());
      recipientPanel.add(recipientDescription);
      recipientPanel.add(passPanelA);
      recipientPanel.add(new JLabel());
      JPanel page4 = new JPanel(new BorderLayout());
      page4.add(recipientPanel,BorderLayout.CENTER);
      
      // Reverse profile page
      String serTit = MessagesGui.getString("EncryptWizardPBEProfile.revProTit");
      String serMsg = MessagesGui.getString("EncryptWizardPBEProfile.revProMsg");
      JLabel serDescription = new JLabel(serMsg);
      String[] options = {MessagesGui.getString("All.yes"), 
                        MessagesGui.getString("All.no")};
      // Yes is the first option, so the combo box starts on yes and the reverse profile is created
      // unless the user changes it.
      JComboBox reverse = new JComboBox(options);
      
      JPanel serverPanel = new JPanel(new GridLayout(5,1));
      serverPanel.add(new JLabel(MessagesGui.getString("EncryptWizardPBEProfile.revProDesMsg")));
      serverPanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpDecryptProfile.proDesMsg")));
      serverPanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpDecryptProfile.revProDesMsg")));
      JPanel revPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      revPanel.add(serDescription);
      revPanel.add(reverse);
      serverPanel.add(revPanel);
      serverPanel.add(new JLabel(""));
      
      JPanel page5 = new JPanel(new BorderLayout());
      page5.add(serverPanel,BorderLayout.CENTER);
      
      // Pages and titles are added in matching order, so the title at each index belongs to the
      // page at the same index; reorder both lists together.
      Vector <Object>panel = new Vector<Object>();
    
      panel.addElement(page1);
      panel.addElement(page2);
      panel.addElement(identityPage);
      panel.addElement(page4);
      panel.addElement(page5);
    
      Vector <Object>title = new Vector<Object>();
    
      title.addElement(proTit);
      title.addElement(proDesTit);
      title.addElement(idenTit);
      title.addElement(recipDesTit);
      title.addElement(serTit);
    
      String user = System.getProperty("user.name");
      // Defaults come from the user.name system property; for a user x the name is
      // x_pgp_priv_key_dec, which contains both pri and dec for the reverse step below to swap.
      profile.setText(user + "_pgp_priv_key_dec");
      description.setText(user + MessagesGui.getString("EncryptWizardPgpDecryptProfile.pgpPriDecMsg"));
    
      String wizardTitle = MessagesGui.getString("EncryptWizardPgpDecryptProfile.crePgpPriKeyDecMsg");
      Wizard wizard = new Wizard(true,true, wizardTitle,
                               panel,title,600,340,0,0);
      
      // Profiles are stored only when the wizard reports it was saved; otherwise the constructor
      // ends without storing anything.
      if(wizard.isSaved())
      {  
        String pro = profile.getText();
        String des = description.getText();
        String mod = "Decrypt";
        String pas = new String(passText.getPassword());      
        String use = identityText.getText();
        // The chosen identity is passed twice, once as the user argument and once as the author
        // argument.
        String aut = identityText.getText();
        String ass = (new Boolean(false)).toString();

        // The trailing literal arguments are the same ones used for the reverse profile below.
        boolean result = EncryptionProfiles.addEncryptionProfile(pro,des,mod,use,aut,pas,ass,"false","Sign (default)","CAST5");
      
        // A false result shows no message, and the reverse profile below is still attempted.
        if(result)
        { 
          EncryptionProfiles.loadProfileList();
          JOptionPane.showMessageDialog(null,
				                                  MessagesGui.getString("EncryptWizardPgpDecryptProfile.pgpPriKeyProMsg") + pro,
                                          MessagesGui.getString("EncryptWizardPBEProfile.newProCreTit"),JOptionPane.INFORMATION_MESSAGE);
        }
             
        // Create the matching public key encryption profile if requested
        String profile2 = reverse.getSelectedItem().toString();
        if(profile2.equals(MessagesGui.getString("All.yes")))
        {
          pro = profile.getText();
          des = description.getText(); 
          
          // Matching runs on the lowercased name, so PRIV also counts and the reverse name always
          // comes out lowercase, while the description substitutions stay case-sensitive.
          String pro2= pro.toLowerCase();
          if(pro2.indexOf("pri")>-1)
          { 
            // priv is swapped before pri so it becomes pub rather than pubv; x_pgp_priv_key_dec
            // becomes x_pgp_pub_key_dec here, and the dec step below turns it into
            // x_pgp_pub_key_enc.
            pro2 = UtilityMethods.replaceString(pro2,"priv","pub");
            pro2 = UtilityMethods.replaceString(pro2,"pri","pub");
            // private is swapped before pri for the same reason, so the word becomes public rather
            // than pubvate.
            des = UtilityMethods.replaceString(des,"private","public");
            des = UtilityMethods.replaceString(des,"pri","pub");
          }
          else
          {  
            // Names without pri get suffixes instead, so MyKey becomes mykey_pub here and
            // mykey_pub_enc after the next step.
            pro2 = pro2 + "_pub";
            des = des + "- public";
          }
          if(pro2.indexOf("dec")>-1)
          { 
            pro2 = UtilityMethods.replaceString(pro2,"dec","enc");
            // Runs whenever the name contains dec; a description without dec in this exact case
            // passes through unchanged.
            des = UtilityMethods.replaceString(des,"dec","enc");
          }
          else
          {  
            pro2 = pro2 + "_enc";
            des = des + MessagesGui.getString("EncryptWizardPBEProfile.encHeader"); 
          }
          mod = "Encrypt";
          // Password and identity are read again from the same fields, so the reverse profile gets
          // the same values as the first.
          pas = new String(passText.getPassword());
          use = identityText.getText();
          aut = identityText.getText();
          ass = (new Boolean(false)).toString();
           
          result = EncryptionProfiles.addEncryptionProfile(pro2,des,mod,use,aut,pas,ass,"false","Sign (default)","CAST5");
                
          if(result)
          { 
            EncryptionProfiles.loadProfileList();
            JOptionPane.showMessageDialog(null,
                                          "Reverse pgp public key encryption profile Created : " + pro2,
                                          MessagesGui.getString("EncryptWizardPBEProfile.revProCreTit"),JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    } 
    catch(Exception e)
    {
      // Any exception from building the pages through saving either profile lands here; if it
      // happens after the first save, that profile stays while the reverse one is not created.
      JOptionPane.showMessageDialog(null,
            MessagesGui.getString("EncryptWizardPBEProfile.failCreProMsg"),
            MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);

      Log.debug(e);
    }
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Only identities of the PRIVATE kind are offered here, whereas the encryption wizard lists
    // PUBLIC ones.
    Vector v = EncryptKeyStore.getIdentities(EncryptKeyStore.PRIVATE);
    
    // With no identities the button does nothing, which also keeps postSelection[0] below from
    // indexing an empty array.
    if(v.size() >0)
    {
	    Object[] postSelection = v.toArray();
      // Message type -1 is JOptionPane.PLAIN_MESSAGE, and the first identity starts out selected.
      Object tempSel = JOptionPane.showInputDialog(null,
                                                MessagesGui.getString("EncryptionProfiles.selIdentityMsg"),
                                                MessagesGui.getString("EncryptionProfiles.selIdentityMsg"),
                                                -1,
                                                Images.ENCRYPT_KEYGEN32,
                                                postSelection,
                                                postSelection[0]);       
                    
      // Cancelling or closing the dialog returns null and leaves any typed identity untouched.
      if(tempSel!=null) 
      {
        String temp = tempSel.toString();
        identityText.setText(temp);
      }
    }
  }
}
