/*
 * Runs a four-page wizard that collects a name, description and public-key identity for a PGP
 * encryption profile, saves it with EncryptionProfiles.addEncryptionProfile and reloads the
 * profile list. The identity is typed in or picked in actionPerformed. The identity page's button
 * triggers actionPerformed, which lists the public identities held by EncryptKeyStore. The last
 * page holds both the yes/no choice for a matching decryption profile and the password field. If
 * yes stays selected, that profile is saved too, named by swapping pub for pri and enc for dec.
 * Any exception ends in a single generic error dialog.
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

public class EncryptWizardPgpEncryptProfile implements ActionListener
{
  JComboBox mode;
  JTextField profile;
  JTextField description;
  /**
   * Initialised with the field because actionPerformed writes into it when the identity button is
   * pressed.
   */
  JTextField identityText = new JTextField(20);
  /**
   * The only password field sits on the final page beside the reverse choice, yet its value is
   * stored in the encryption profile as well as the reverse one; left blank, both get an empty
   * string.
   */
  JPasswordField passText = new JPasswordField(20);

  public EncryptWizardPgpEncryptProfile()
  {
    try
    {  
      // Profile name page
      String proTit = MessagesGui.getString("EncryptWizardPBEProfile.proNameTit");
      String proMsg = MessagesGui.getString("EncryptWizardPBEProfile.proNameMsg");
      String proDesMsg = MessagesGui.getString("EncryptWizardPgpEncryptProfile.pgpEncMsg");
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
         
      // Public key identity page
      String idenTit = MessagesGui.getString("EncryptWizardPgpEncryptProfile.idenTit");
      String idenMsg = MessagesGui.getString("EncryptWizardPgpEncryptProfile.idenMsg");
	  JButton identityButton = new JButton(Images.ENCRYPT_PROFILE24); 
            identityButton.setBorderPainted(false);
            // Pressing the button calls actionPerformed on this object, replacing the identityText
            // contents with a chosen public identity.
            identityButton.addActionListener(this);
	 
	  JLabel identityDescription = new JLabel(idenMsg);
	  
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
      
      // Reverse profile page, with the password for the reverse profile
      String serTit = MessagesGui.getString("EncryptWizardPBEProfile.revProTit");
      String serMsg = MessagesGui.getString("EncryptWizardPBEProfile.revProMsg");
      JLabel serDescription = new JLabel(serMsg);
      String[] options = {MessagesGui.getString("All.yes"), 
                        MessagesGui.getString("All.no")};
      // Yes is the first item and so the initial selection; the decryption profile is created
      // unless the user switches to no.
      JComboBox reverse = new JComboBox(options);
      
      JPanel serverPanel = new JPanel(new GridLayout(5,1));
      JPanel revPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      revPanel.add(serDescription);
      revPanel.add(reverse);
      JPanel pass1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      pass1.add(passText);
      serverPanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpEncryptProfile.proDesMsg")));
      serverPanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpEncryptProfile.revProMsg")));
      serverPanel.add(revPanel);
      serverPanel.add(new JLabel(MessagesGui.getString("EncryptWizardPgpEncryptProfile.revProPwdMsg")));
      serverPanel.add(pass1);
      
      JPanel page5 = new JPanel(new BorderLayout());
      page5.add(serverPanel,BorderLayout.CENTER);
      
      // Four pages and four titles are added in the same order; the page at each index is shown
      // under the title at that index, so change both lists together.
      Vector <Object>panel = new Vector<Object>();
    
      panel.addElement(page1);
      panel.addElement(page2);
      panel.addElement(identityPage);
      panel.addElement(page5);
    
      Vector <Object>title = new Vector<Object>();
    
      title.addElement(proTit);
      title.addElement(proDesTit);
      title.addElement(idenTit);
      title.addElement(serTit);
    
      String user = System.getProperty("user.name");
      // For user x the default name is x_pgp_pub_key_enc, containing pub and enc, which the
      // reverse step turns into x_pgp_pri_key_dec.
      profile.setText(user + "_pgp_pub_key_enc");
      description.setText(user + MessagesGui.getString("EncryptWizardPgpEncryptProfile.pgpPubEncMsg"));
    
      String wizardTitle = MessagesGui.getString("EncryptWizardPgpEncryptProfile.creProMsg");
      Wizard wizard = new Wizard(true,true, wizardTitle,
                               panel,title,600,340,0,0);
      
      // Nothing is stored unless the wizard reports it was saved.
      if(wizard.isSaved())
      {    
        String pro = profile.getText();
        String des = description.getText();
        String mod = "Encrypt";
        String pas = new String(passText.getPassword());      
        String use = identityText.getText();
        String aut = identityText.getText();
        String ass = (new Boolean(false)).toString();
      
        // The same identity is passed as both user and author, and the trailing literals match
        // those of the reverse profile.
        boolean result = EncryptionProfiles.addEncryptionProfile(pro,des,mod,use,aut,pas,ass,"false","Sign (default)","CAST5");
      
        // A failed add shows nothing and does not stop the reverse profile below.
        if(result)
        { 
          EncryptionProfiles.loadProfileList();
          JOptionPane.showMessageDialog(null,
		    		                              MessagesGui.getString("EncryptWizardPgpEncryptProfile.newProCreMsg") + pro,
                                          MessagesGui.getString("EncryptWizardPBEProfile.newProCreTit"),JOptionPane.INFORMATION_MESSAGE);
        }
         
        // Create the matching private key decryption profile if requested
        String profile2 = reverse.getSelectedItem().toString();
        if(profile2.equals(MessagesGui.getString("All.yes")))
        {
          pro = profile.getText();
          des = description.getText(); 
          
          // Matching runs on the lowercased name, so a name typed as MyPUB matches and the reverse
          // name is always lowercase, while the description swaps remain case-sensitive.
          String pro2= pro.toLowerCase();
          if(pro2.indexOf("pub")>-1)
          { 
            pro2 = UtilityMethods.replaceString(pro2,"pub","pri");
            // public is swapped before pub so the whole word becomes private instead of prilic.
            des = UtilityMethods.replaceString(des,"public","private");
            des = UtilityMethods.replaceString(des,"pub","pri");
          }
          else
          {  
            // A name without pub, such as keys, becomes keys_pri here and keys_pri_dec after the
            // next step.
            pro2 = pro2 + "_pri";
            des = des + MessagesGui.getString("EncryptWizardPgpEncryptProfile.priHeader");
          }
          if(pro2.indexOf("enc")>-1)
          { 
            pro2 = UtilityMethods.replaceString(pro2,"enc","dec");
            // Runs whenever the name contains enc; a description without enc in this exact case
            // passes through unchanged.
            des = UtilityMethods.replaceString(des,"enc","dec");
          }
          else
          {  
            pro2 = pro2 + "_dec";
            des = des + MessagesGui.getString("EncryptWizardPBEProfile.decHeader"); 
          }
          
          mod = "Decrypt";
          // Identity and password are reread from the same fields, so both profiles share them.
          pas = new String(passText.getPassword());
          use = identityText.getText();
          aut = identityText.getText();
          ass = (new Boolean(false)).toString();
                
          result = EncryptionProfiles.addEncryptionProfile(pro2,des,mod,use,aut,pas,ass,"false","Sign (default)","CAST5");
                
          if(result)
          { 
            EncryptionProfiles.loadProfileList();
            JOptionPane.showMessageDialog(null,
		    		                              MessagesGui.getString("EncryptWizardPgpEncryptProfile.revDecProMsg") + pro2,
                                          MessagesGui.getString("EncryptWizardPBEProfile.revProCreTit"),JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    } 
    catch(Exception e)
    {
      // Catches any exception from page construction through both saves; if it occurs after the
      // first save, that profile remains while the reverse one is not created.
      JOptionPane.showMessageDialog(null,
            MessagesGui.getString("EncryptWizardPBEProfile.failCreProMsg"),
            MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
      Log.debug(e);
    }
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Only identities of the PUBLIC kind are offered here, whereas the decryption wizard lists
    // PRIVATE ones.
    Vector v = EncryptKeyStore.getIdentities(EncryptKeyStore.PUBLIC);
    
    // An empty list leaves the button without effect and keeps postSelection[0] from indexing an
    // empty array.
    if(v.size() >0)
    {
	    Object[] postSelection = v.toArray();
      // Type -1 is JOptionPane.PLAIN_MESSAGE, and the first identity starts out selected.
      Object tempSel = JOptionPane.showInputDialog(null,
                                                MessagesGui.getString("EncryptionProfiles.selIdentityMsg"),
                                                MessagesGui.getString("EncryptionProfiles.selIdentityMsg"),
                                                -1,
                                                Images.ENCRYPT_KEYGEN32,
                                                postSelection,
                                                postSelection[0]);       
                    
      // A cancelled dialog returns null, keeping whatever identity was typed.
      if(tempSel!=null) 
      {
        String temp = tempSel.toString();
        identityText.setText(temp);
      }
    }
  }
}
