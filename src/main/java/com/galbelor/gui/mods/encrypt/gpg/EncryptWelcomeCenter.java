/*
 * Builds a welcome window that shows how many PBE profiles, keys, tasks and schedules exist, with
 * buttons that open the matching wizards and a suggestion row chosen from those counts. The
 * constructor lays out the six rows, packs, centers and shows the frame, and only then attaches
 * the listeners; actionPerformed opens a wizard or the browser according to the button pressed.
 * Whether the window should appear again is a boolean kept in a settings properties file: the
 * static showWindow reads it, so callers can check before building the frame, and cancel, run when
 * the window closes, stores the checkbox state through setShowWindow before disposing.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.OpenBrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EncryptWelcomeCenter extends JFrame implements ActionListener {
   private static final long serialVersionUID = 1L;
   private JButton demoButton;
   private JButton pgpPbeProfileButton;
   private JButton newKeysButton;
   private JButton encryptTaskButton;
   private JButton decryptTaskButton;
   String encryptionTask = "EncryptionWizards.encryptionTask";
   String decryptionTask = "EncryptionWizards.decryptionTask";
   private JCheckBox showWindowCheck;
   /**
    * The settings-file key is itself looked up from the message resources, so changing that
    * resource text orphans any saved value, and showWindow then falls back to its "true" default.
    */
   private static String showWindowKey = MessagesGui.getString("EncryptWelcomeCenter.0");
   private static String demoUrl = "http://www.vendor.example/demo";

	 public EncryptWelcomeCenter() {
	    super(MessagesGui.getString("EncryptWelcomeCenter.title"));

		  Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension scrnSize = toolkit.getScreenSize();

      // Initial bounds are 85% of the screen width and 80% of its height, e.g. 1920x1080 gives
      // 1632x864; pack() below then resets the size to the components' preferred size.
      int frameWidth = (scrnSize.width * 17) / 20;
		  int frameHeight = (scrnSize.height * 8) / 10;

		  getContentPane().setLayout(new BorderLayout(10,5));

		  setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			setIconImage(GlobalsGui.getApplicationImage());

			// A read-only text field rather than a label, so the demo address can be selected, and
			// the clipboard helper is attached to it.
			JTextField demoLabel = new JTextField("View online demos at: "+demoUrl);
			demoLabel.addMouseListener(new CopyPasteClipboard(demoLabel));
			demoLabel.setEditable(false);

			demoButton = new JButton("View Demos", Images.DEMO32);
			demoButton.setHorizontalTextPosition(SwingConstants.CENTER);
			demoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			demoButton.setBorderPainted(false);

			JPanel demoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			demoPanel.add(demoLabel);
			demoPanel.add(demoButton);
			demoPanel.setBorder(BorderFactory.createEtchedBorder());

			// Number of PGP PBE profiles
			int totalProfiles = EncryptionProfiles.getTotalProfiles();
		  // Each count label is a localized prefix with the number appended; the counts are read
		  // once here and are not refreshed while the window stays open.
		  JLabel totalProfilesLabel = new JLabel(MessagesGui.getString("EncryptWelcomeCenter.1")+Integer.toString(totalProfiles));

			pgpPbeProfileButton = new JButton("Create profile", Images.ENCRYPT_WIZ_PASS32);
			pgpPbeProfileButton.setHorizontalTextPosition(SwingConstants.CENTER);
			pgpPbeProfileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			pgpPbeProfileButton.setBorderPainted(false);

			JPanel profilesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			profilesPanel.add(totalProfilesLabel);
			profilesPanel.add(pgpPbeProfileButton);
			profilesPanel.setBorder(BorderFactory.createEtchedBorder());

			// Number of keys in the key store
			int totalKeys = EncryptKeyStore.getTotalKeys();
		  JLabel totalKeysLabel = new JLabel(MessagesGui.getString("EncryptWelcomeCenter.2")+Integer.toString(totalKeys));

			newKeysButton = new JButton("Create new keys", Images.ENCRYPT_KEYGEN32);
			newKeysButton.setHorizontalTextPosition(SwingConstants.CENTER);
			newKeysButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			newKeysButton.setBorderPainted(false);

			JPanel keysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			keysPanel.add(totalKeysLabel);
			keysPanel.add(newKeysButton);
			keysPanel.setBorder(BorderFactory.createEtchedBorder());

			// Number of tasks
			int totalTasks = ReadData.getTaskFiles().size();
		  JLabel totalTasksLabel = new JLabel(MessagesGui.getString("EncryptWelcomeCenter.3")+Integer.toString(totalTasks));

			encryptTaskButton = new JButton(MessagesGui.getString(encryptionTask), Images.ENCRYPT_TASK32);
			encryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
			encryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			encryptTaskButton.setBorderPainted(false);
			decryptTaskButton = new JButton(MessagesGui.getString(decryptionTask), Images.DECRYPT_TASK32);
			decryptTaskButton.setHorizontalTextPosition(SwingConstants.CENTER);
			decryptTaskButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			decryptTaskButton.setBorderPainted(false);

			JPanel tasksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tasksPanel.add(totalTasksLabel);
			tasksPanel.add(encryptTaskButton);
			tasksPanel.add(decryptTaskButton);
			tasksPanel.setBorder(BorderFactory.createEtchedBorder());

			// Number of task schedules
			int totalSchedules = ReadData.getScheduleFiles().size();
		  JLabel totalSchedulesLabel = new JLabel(MessagesGui.getString("EncryptWelcomeCenter.4")+Integer.toString(totalSchedules));
		  // With tasks but no schedules, e.g. 3 tasks and 0 schedules, the "0" count label is
		  // replaced by a separate message.
		  if (totalTasks > 0 && totalSchedules == 0) {
		  	totalSchedulesLabel = new JLabel(MessagesGui.getString("EncryptWelcomeCenter.5"));
		  }

			JPanel schedulesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			schedulesPanel.add(totalSchedulesLabel);
			schedulesPanel.setBorder(BorderFactory.createEtchedBorder());

	    JLabel suggestionLabel = new JLabel();
	    // The first matching case wins: no profiles gives message 6 and tags the profile row with
	    // "START HERE"; otherwise no tasks gives 7; otherwise no keys gives 8; everything else
	    // gives 9. For example, 2 profiles, 0 tasks and 0 keys yields 7, because the key check is
	    // never reached.
	    if (totalProfiles == 0) {
	    	suggestionLabel.setText(MessagesGui.getString("EncryptWelcomeCenter.6"));
	    	totalProfilesLabel.setText(totalProfilesLabel.getText()+".  START HERE");
	    }
	    else if (totalProfiles > 0 && totalTasks == 0) {
	    	suggestionLabel.setText(MessagesGui.getString("EncryptWelcomeCenter.7"));
	    }
	    else if (totalKeys == 0 && (totalProfiles > 0 && totalTasks > 0)) {
	    	suggestionLabel.setText(MessagesGui.getString("EncryptWelcomeCenter.8"));
	    }
	    else {
	    	suggestionLabel.setText(MessagesGui.getString("EncryptWelcomeCenter.9"));
	    }

	    // 	Whether to show this window again
			showWindowCheck = new JCheckBox(MessagesGui.getString("EncryptWelcomeCenter.10"),showWindow());

			JPanel suggestionPanel = new JPanel(new GridLayout(2,1));
			suggestionPanel.add(suggestionLabel);
			// The checkbox starts from the stored setting via showWindow(), and its state is
			// written back only in cancel, when the window closes.
			suggestionPanel.add(showWindowCheck);
			suggestionPanel.setBorder(BorderFactory.createEtchedBorder());

			// Six rows, one per panel, shown top to bottom in the order they are added.
			JPanel center = new JPanel(new GridLayout(6,1));

			center.add(suggestionPanel);
			center.add(demoPanel);
			center.add(profilesPanel);
			center.add(keysPanel);
			center.add(tasksPanel);
			center.add(schedulesPanel);

			getContentPane().add(center,BorderLayout.CENTER);

      pack();
		  GuiUtils.centerMe(this);
      setVisible(true);

      // Closing from the title bar goes through cancel, so the checkbox choice is saved and the
      // frame is disposed rather than just hidden.
      addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e){
          	cancel();
          }
      });

      demoButton.addActionListener(this);
      pgpPbeProfileButton.addActionListener(this);
      newKeysButton.addActionListener(this);
      encryptTaskButton.addActionListener(this);
      decryptTaskButton.addActionListener(this);
	}

	/**
	 * Saves the checkbox state, then disposes; any exception is only logged at debug level, so the
	 * user sees no error.
	 */
	void cancel(){
		try {
			setShowWindow(showWindowCheck.isSelected());
  		dispose();
		}
	  catch (Exception e){
			Log.debug(e);
		}
	}

  /**
   * Sources are matched by component identity, and each wizard runs entirely inside its
   * constructor; this window stays open, and its counts do not update afterwards.
   */
  public void actionPerformed(ActionEvent ae) {
    Object ev = ae.getSource();

  	if (ev.equals(pgpPbeProfileButton)) {
  		new EncryptWizardPgpPBEProfile();
  	}
  	else if (ev.equals(newKeysButton)) {
			new EncryptKeyGen();
	  }
  	else if (ev.equals(encryptTaskButton)) {
			new EncryptWizardEncryptTask();
	  }
  	else if (ev.equals(decryptTaskButton)) {
			new EncryptWizardDecryptTask();
	  }
		else if (ev.equals(demoButton)) {
			OpenBrowser.displayURL(demoUrl);
		}
  }

  /**
   * If loading returns null, an empty settings file is created and false is returned for that
   * call; once a properties object is loaded, a missing key defaults to "true". Any exception also
   * yields false.
   */
  public static boolean showWindow(){
  	try {
  		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);

  		if (props == null) {
  	  	File myFile = new File(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH);
  			myFile.createNewFile();
  			return false;
  		}
	  	// new Boolean(String) is true only for "true" in any letter case, so every other stored
	  	// value reads as false.
	  	return new Boolean(props.getProperty(showWindowKey,"true")).booleanValue();
  	}
  	catch (Exception e) {
			Log.debug(e);
  		return false;
  	}
  }

  /**
   * Reloads the existing file first so that its other keys survive the save, starting an empty set
   * if nothing loads, and stores "true" or "false" under the same key that showWindow reads.
   */
  public void setShowWindow(boolean show) {
  	try {
  		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,null);
  		if (props == null) props = new Properties();
  		props.put(showWindowKey,new Boolean(show).toString());
			UtilityMethods.saveProperties(props,Paths.ENCRYPT_PANEL_SETTINGS_FILEPATH,"ENCRYPT_PANEL_SETTINGS");
  	}
  	catch (RuntimeException e) {
			Log.debug(e);
  	}
  }
}
