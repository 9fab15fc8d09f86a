/*
 * Runs a six-step wizard that gathers the settings for a new decryption task: profile, source
 * folder, file filter, rename pattern, target folder and title. The constructor builds one panel
 * per step, pre-fills the fields from the first "Decrypt" profile and constructs the Wizard; it
 * then reads wizard.isSaved() and, if true, writes the task's properties and passes them to
 * TaskPane. While the wizard is open, changing the profile goes through itemStateChanged and
 * fillFields, which overwrite the title, description and file filter, and the two browse buttons
 * fill the folder fields. getTaskTitle makes the saved title unique.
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

public class EncryptWizardDecryptTask implements ItemListener, ActionListener {
  /**
   * Created only when at least one decryption profile exists; it stays null if the constructor
   * returns early.
   */
  JComboBox profile;
  JLabel description = new JLabel();
	JTextField dirText = new JTextField(25);
	JTextField targetDirText = new JTextField(25);
	JTextField fileFilterText = new JTextField(15);
	JTextField renameText = new JTextField(10);
  JTextField titleText = new JTextField(20);
  Wizard wizard;

  public EncryptWizardDecryptTask(){
  	try {
			// 1. Select profile screen
			// ========================
			String title1 = MessagesGui.getString("EncryptWizardDecryptTask.selDecProTit");
			String instructions1 = MessagesGui.getString("EncryptWizardDecryptTask.selDecProMsg");
			JLabel lab1 = new JLabel(instructions1);

			// Only profiles listed under "Decrypt" are offered; with none, an information dialog
			// is shown and the constructor returns without building the wizard.
			Vector names = EncryptionProfiles.getProfileNames("Decrypt");
			if (names.size() == 0) {
  			JOptionPane.showMessageDialog(null,MessagesGui.getString("EncryptWizardDecryptTask.noDecProMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
  			return;
			}

			profile = new JComboBox(names);
			// Adding the listener does not fire for the initial selection, which is why fillFields
			// is called explicitly before the wizard opens.
			profile.addItemListener(this);

			// Every step uses a five-row grid, with empty labels as spacer rows that position the
			// real content.
			JPanel profilePanel = new JPanel(new GridLayout(5,1));
			profilePanel.add(new JLabel());
			profilePanel.add(new JLabel());
			JPanel profile2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			profile2Panel.add(lab1);
			profile2Panel.add(profile);
			profilePanel.add(profile2Panel);
			profilePanel.add(description);
			profilePanel.add(new JLabel());

			JPanel p1 = new JPanel(new BorderLayout());
			p1.add(profilePanel,BorderLayout.CENTER);

			// 2. Select directory screen
			// =========================
			String title2 = MessagesGui.getString("EncryptWizardDecryptTask.entSrcDirMsg");
			String instructions21 = MessagesGui.getString("EncryptWizardDecryptTask.entDirMsg");
			// Empty instruction strings give blank label rows that serve only as spacing.
			String instructions22 = "";
			String instructions23 = "";
			String instructions24 = "";
			JLabel lab21 = new JLabel(instructions21);
			JLabel lab22 = new JLabel(instructions22);
			JLabel lab23 = new JLabel(instructions23);
			JLabel lab24 = new JLabel(instructions24);

			// Source folder browse button
			JButton dirButton = new JButton(Images.DIR24);
			// Both browse buttons share this object as listener, so the action command tells
			// actionPerformed which field to fill.
			dirButton.setActionCommand("browse");
			dirButton.setBorderPainted(false);
			dirButton.addActionListener(this);

			JPanel dir1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			dir1Panel.add(dirText);
			dir1Panel.add(dirButton);

			JPanel dirPanel = new JPanel(new GridLayout(5,1));
			dirPanel.add(lab22);
			dirPanel.add(lab21);
			dirPanel.add(dir1Panel);
			dirPanel.add(lab23);
			dirPanel.add(lab24);

			JPanel p2 = new JPanel(new BorderLayout());
			p2.add(dirPanel,BorderLayout.CENTER);

			// 3. Specify file filter
			// ======================
			String title3 = MessagesGui.getString("EncryptWizardDecryptTask.entFilenameMsg");
			String instructions31 = MessagesGui.getString("EncryptWizardDecryptTask.wildcardInfoMsg");
			String instructions32 = MessagesGui.getString("EncryptWizardDecryptTask.entExtMsg");
			String instructions33 = MessagesGui.getString("EncryptWizardDecryptTask.entPgpExtMsg");
			String instructions34 = MessagesGui.getString("EncryptWizardDecryptTask.othEncMsg");
			JLabel lab31 = new JLabel(instructions31);
			JLabel lab32 = new JLabel(instructions32);
			JLabel lab33 = new JLabel(instructions33);
			JLabel lab34 = new JLabel(instructions34);

			JPanel filename1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			filename1Panel.add(new JLabel(MessagesGui.getString("EncryptWizardDecryptTask.filenameLabel")));
			filename1Panel.add(fileFilterText);

			JPanel filenamePanel = new JPanel(new GridLayout(5,1));
			filenamePanel.add(lab31);
			filenamePanel.add(lab32);
			filenamePanel.add(filename1Panel);
			filenamePanel.add(lab33);
			filenamePanel.add(lab34);

			JPanel p3 = new JPanel(new BorderLayout());
			p3.add(filenamePanel,BorderLayout.CENTER);

			// 4. Rename decrypted filename
			// ============================
			String title4 = MessagesGui.getString("EncryptWizardDecryptTask.renameFilenameLabel");
			String instructions41 = MessagesGui.getString("EncryptWizardDecryptTask.leaveBlankMsg");
			String instructions42 = MessagesGui.getString("EncryptWizardDecryptTask.exMsg");
			String instructions43 = MessagesGui.getString("EncryptWizardDecryptTask.preStepMsg");
			String instructions44 = MessagesGui.getString("EncryptWizardDecryptTask.decFilEqMsg");
			JLabel lab41 = new JLabel(instructions41);
			JLabel lab42 = new JLabel(instructions42);
			JLabel lab43 = new JLabel(instructions43);
			JLabel lab44 = new JLabel(instructions44);

			JPanel rename1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			rename1Panel.add(new JLabel(MessagesGui.getString("EncryptWizardDecryptTask.renameFilenameLabel")));
			rename1Panel.add(renameText);

			JPanel renamePanel = new JPanel(new GridLayout(5,1));
			renamePanel.add(lab41);
			renamePanel.add(rename1Panel);
			renamePanel.add(lab42);
			renamePanel.add(lab43);
			renamePanel.add(lab44);

			JPanel p4 = new JPanel(new BorderLayout());
			p4.add(renamePanel,BorderLayout.CENTER);

			// 5. Target directory for decrypted output files
			// ==============================================
			String title5 = MessagesGui.getString("EncryptWizardDecryptTask.entTarDirTit");
			String instructions51 = MessagesGui.getString("EncryptWizardDecryptTask.entDirENcMsg");
			String instructions52 = MessagesGui.getString("EncryptWizardDecryptTask.blankMsg");
			String instructions53 = "";
			String instructions54 = "";
			JLabel lab51 = new JLabel(instructions51);
			JLabel lab52 = new JLabel(instructions52);
			JLabel lab53 = new JLabel(instructions53);
			JLabel lab54 = new JLabel(instructions54);

			// Target folder browse button
			JButton targetDirButton = new JButton(Images.DIR24);
			targetDirButton.setActionCommand("browseTarget");
			targetDirButton.setBorderPainted(false);
			targetDirButton.addActionListener(this);

			JPanel targetDir1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			targetDir1Panel.add(targetDirText);
			targetDir1Panel.add(targetDirButton);

			JPanel targetDirPanel = new JPanel(new GridLayout(5,1));
			targetDirPanel.add(lab51);
			targetDirPanel.add(lab52);
			targetDirPanel.add(targetDir1Panel);
			targetDirPanel.add(lab53);
			targetDirPanel.add(lab54);

			JPanel p5 = new JPanel(new BorderLayout());
			p5.add(targetDirPanel,BorderLayout.CENTER);

      // 6. Enter task title
      // ===================
      String title6 = MessagesGui.getString("EncryptWizardDecryptTask.entTaskTitle");
			String instructions61 = MessagesGui.getString("EncryptWizardDecryptTask.entTitleMsg");
			String instructions62 = MessagesGui.getString("EncryptWizardDecryptTask.useAlpMsg");
			String instructions63 = "";
			String instructions66 = "";
			JLabel lab61 = new JLabel(instructions61);
			JLabel lab62 = new JLabel(instructions62);
			JLabel lab63 = new JLabel(instructions63);
			JLabel lab66 = new JLabel(instructions66);

			JPanel title1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			title1Panel.add(new JLabel(Messages.getString("Task.TASK_TITLE")));
			title1Panel.add(titleText);

			JPanel titlePanel = new JPanel(new GridLayout(5,1));
			titlePanel.add(lab61);
			titlePanel.add(lab62);
			titlePanel.add(title1Panel);
			titlePanel.add(lab63);
			titlePanel.add(lab66);

			JPanel p6 = new JPanel(new BorderLayout());
			p6.add(titlePanel,BorderLayout.CENTER);

			// Put all panels in Wizard
			// ========================
			Vector stepPanels = new Vector();
			stepPanels.add(p1);
			stepPanels.add(p2);
			stepPanels.add(p3);
			stepPanels.add(p4);
			stepPanels.add(p5);
			stepPanels.add(p6);

			Vector stepTitles = new Vector();
			stepTitles.add(title1);
			stepTitles.add(title2);
			stepTitles.add(title3);
			stepTitles.add(title4);
			stepTitles.add(title5);
			stepTitles.add(title6);

			// Fill parameters for default profile
			fillFields(names.get(0).toString());

			String title = MessagesGui.getString("EncryptWizardDecryptTask.newDecTaskMsg");
			wizard = new Wizard(true, true, title, stepPanels, stepTitles, 600, 340, 0, 0);

			// Nothing is written unless the wizard reports it was saved; cancelling leaves no task
			// behind.
			if (wizard.isSaved()) {
				Properties props = new Properties();
				props.setProperty("Task.TASK_TYPE","TaskTypes.DECRYPT");
				// The typed title is passed through getTaskTitle, so an existing name such as
				// "Backup" is stored as "Backup1".
				props.setProperty("Task.TASK_TITLE",getTaskTitle(titleText.getText()));

				// Parameter slots 1 to 11 are filled, but not slot 0; slots 3 to 7 get fixed
				// values that the wizard never asks for, while the rest come from the fields and
				// the chosen profile.
				props.setProperty(Task.PARAMETERS[1],dirText.getText());
				props.setProperty(Task.PARAMETERS[2],fileFilterText.getText());
				props.setProperty(Task.PARAMETERS[3],"false");
				props.setProperty(Task.PARAMETERS[4],"VariablesTask.OLDER_THAN");
				props.setProperty(Task.PARAMETERS[5],"1");
				props.setProperty(Task.PARAMETERS[6],"Schedule.MINUTE");

				props.setProperty(Task.PARAMETERS[7],"false");
				props.setProperty(Task.PARAMETERS[8],renameText.getText());
				props.setProperty(Task.PARAMETERS[9],targetDirText.getText());
				props.setProperty(Task.PARAMETERS[10],Messages.getString("AppendFilenameCode.APPEND_NONE"));
				// The profile name is read from the combo box at save time, so it is whatever was
				// selected when the wizard closed.
				props.setProperty(Task.PARAMETERS[11],profile.getSelectedItem().toString());

				TaskPane.updateTaskTable(props,"");
				JOptionPane.showMessageDialog(null,MessagesGui.getString("EncryptWizardDecryptTask.newTaskCreMsg"),MessagesGui.getString("EncryptWizardDecryptTask.newTaskCreatedMsg"),JOptionPane.INFORMATION_MESSAGE);
		  }
  	}
		catch (Exception e) {
			Log.debug(e);
		}
  }

  /**
   * An item change fires both a deselect and a select event, so fillFields may run twice; both
   * calls read the current selection, and the fields just get overwritten with the same values.
   */
  public void itemStateChanged(ItemEvent ie){	// Called when profile changed
  	String sel = profile.getSelectedItem().toString();
  	fillFields(sel);
	}

	// Fill parameters after changing profile
	void fillFields(String profile) {
		try {
	  	titleText.setText(profile);

	    Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,null);

	    String descKey = profile+"_description";
	    description.setText(props.getProperty(descKey));

	    // Set file filter
	    String methodKey = profile+"_encryptionMethod";
	    String encMethod = props.getProperty(methodKey);
	    if (encMethod.equals("Encrypt") || encMethod.equals("Password based encryption")) {
	    	fileFilterText.setText(".pgp");
	    }
	    else if (encMethod.equals("Encrypt and Sign")) {
	    	fileFilterText.setText(".asc");
	    }
	    else if (encMethod.equals("Sign")) {
	    	fileFilterText.setText(".sig");
	    }
		}
		catch (Exception e) {
  	  Log.debug(e);
	  }
	}

  /**
   * Routes by action command; other commands are ignored.
   */
  public void actionPerformed(ActionEvent ae) {	// browse button
  	try {
  		String cmd = ae.getActionCommand();

  		if (cmd.equals("browse")) {
  			browse("source");
  		}
  		else if (cmd.equals("browseTarget")) {
  			browse("target");
  		}
  	}
		catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Only directories can be picked; a cancelled dialog leaves both fields unchanged, and any
	 * folder value other than "source" writes to the target field.
	 */
	void browse(String folder) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
	    String dir = chooser.getSelectedFile().getPath();
	    if (folder.equals("source")) {
	    	dirText.setText(dir);
    	}
    	else {
    		targetDirText.setText(dir);
		  }
	  }
	}

	/**
	 * Appends "1" until TaskTree accepts the title, e.g. "Backup" and "Backup1" both taken gives
	 * "Backup11". If the check throws, the title built so far is returned.
	 */
	String getTaskTitle(String title) {
		try {
			while (true) {
				boolean goodSoFar = TaskTree.checkValidTitle(title,"",false);
				if (goodSoFar) return title;
				title = title+"1";
			}
		}
		catch (Exception e){
			Log.debug(e);
		}
		return title;
	}
}
