/*
 * Shows and edits the GnuPG key store settings in a window. The constructor builds the form, fills
 * it through loadSettings from the key store settings properties file, and shows it. When that
 * file lacks a key, loadSettings falls back to defaults, including one based on the operating
 * system. actionPerformed routes button presses to save, cancel, the help file or the key-store
 * notice. Only the shell command, passphrase method and command time are editable and written back
 * by save; the gpg path and key store directory are shown in disabled fields. Saving, cancelling
 * and closing the window each end by disposing the frame.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.GnuPGBroker;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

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
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The encryption key store settings form. This form is used to see
 * settings whilst encrypting and decrypting files. To exit this
 * tool either cancel or apply.
 */
public class EncryptKeyStoreSettings extends JFrame
                                     implements ActionListener {
	private static final long serialVersionUID = 1L;

    /**
     * These buttons are package-private. Apply, cancel and help get no explicit action command, so
     * actionPerformed identifies them by their localized label text.
     */
    JButton cancelButton;
    JButton applyButton;
    JButton helpButton;
    JButton keyStoreDirButton;
    
    private JLabel gpgPathLabel;
	private JLabel keyStoreDirLabel;

	private JLabel shellCommandLabel;

	private JLabel passphraseMethodLabel;

	private JLabel commandTimeLabel;

	private JTextField gpgPathText;

	private JTextField keyStoreDirText;

	private JTextField shellCommandText;

	private JTextField commandTimeText;
 
    /**
     * The only passphrase method choices. save writes the selected one verbatim as
     * PASSPHRASE_METHOD, and loadSettings can only preselect a stored value that equals one of
     * these.
     */
    private Object[] passphraseItems = {
    		"PASSPHRASE_FILE",
    		"PASSPHRASE_SYSTEM_IN"
    };
	private JComboBox passphraseMethodBox;
    
	/**
	 * Create the encryption key store settings window
	 */
    public EncryptKeyStoreSettings() {
        super(MessagesGui.getString("EncryptKeyStoreSettings.keyStoTitle"));
        Toolkit toolkit =  Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The initial size is 17/20 of the screen width and 8/10 of its height, e.g. a 1920x1080
        // screen gives 1632x864; pack() further down replaces this size with the content's
        // preferred size.
        int frameWidth = (scrnSize.width * 17)/20;
        int frameHeight = (scrnSize.height * 8) /10;

        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        this.getContentPane().setLayout(new BorderLayout(10, 5));

        setIconImage(MainToolbar.getApplicationImage());

        helpButton = new JButton(MessagesGui.getString("All.help"));    	
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));

        keyStoreDirButton = new JButton(Images.DIR24);
        // This button shows only an icon, so it gets its own action command for actionPerformed to
        // match.
        keyStoreDirButton.setActionCommand("changeStore");
        keyStoreDirButton.setBorderPainted(false);

        gpgPathLabel = new JLabel(MessagesGui.getString("EncryptKeyStoreSettings.gpgPathLabel"), SwingConstants.RIGHT);
        keyStoreDirLabel = new JLabel(MessagesGui.getString("EncryptKeyStoreSettings.keyStoreDirLabel"), SwingConstants.RIGHT);
        shellCommandLabel = new JLabel(MessagesGui.getString("EncryptKeyStoreSettings.shellCommand"), SwingConstants.RIGHT);
        passphraseMethodLabel = new JLabel(MessagesGui.getString("EncryptKeyStoreSettings.passphraseMethod"), SwingConstants.RIGHT);
        commandTimeLabel = new JLabel(MessagesGui.getString("EncryptKeyStoreSettings.commandTime"), SwingConstants.RIGHT);
        
        gpgPathText = new JTextField(35);
        // Disabled because save never writes this value, so it is display only; the clipboard
        // mouse listener is still attached.
        gpgPathText.setEnabled(false);
        gpgPathText.addMouseListener(new CopyPasteClipboard(gpgPathText));

        keyStoreDirText = new JTextField(35);
        keyStoreDirText.setEnabled(false);
        keyStoreDirText.addMouseListener(new CopyPasteClipboard(keyStoreDirText));

        shellCommandText = new JTextField(10);
        shellCommandText.addMouseListener(new CopyPasteClipboard(shellCommandText));

        commandTimeText = new JTextField(10);
        commandTimeText.addMouseListener(new CopyPasteClipboard(commandTimeText));
        commandTimeText.setDocument(new IntegerDocument());

        passphraseMethodBox = new JComboBox(passphraseItems);
        
    	// Build a panel for buttons
    	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	p1.add(applyButton);
    	p1.add(cancelButton);
    	p1.add(helpButton);
    	p1.add((new FeedBack(this.getClass().getName())).getButton());
    	
    	int strut = 5;
    	// Each row pads its label with a strut of strut - labelWidth + biggestLabelSize, so label
    	// plus strut equals biggestLabelSize + 5 and the inputs line up. For example, a biggest
    	// width of 120 and a label of 80 give a 45 pixel strut. Only three labels feed the
    	// maximum.
    	int biggestLabelSize = Math.max(shellCommandLabel.getPreferredSize().width, keyStoreDirLabel.getPreferredSize().width);
    	biggestLabelSize = Math.max(biggestLabelSize, passphraseMethodLabel.getPreferredSize().width);
    	
    	getContentPane().add(p1, BorderLayout.NORTH);
    	
    	JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	p2.add(gpgPathLabel);
    	p2.add(Box.createHorizontalStrut(strut - gpgPathLabel.getPreferredSize().width + biggestLabelSize));
    	p2.add(gpgPathText);

    	JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	p4.add(keyStoreDirLabel);
    	p4.add(Box.createHorizontalStrut(strut - keyStoreDirLabel.getPreferredSize().width + biggestLabelSize));
    	p4.add(keyStoreDirText);
    	p4.add(keyStoreDirButton);

    	JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	p5.add(shellCommandLabel);
    	p5.add(Box.createHorizontalStrut(strut - shellCommandLabel.getPreferredSize().width + biggestLabelSize));
    	p5.add(shellCommandText);

    	JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	p6.add(passphraseMethodLabel);
    	p6.add(Box.createHorizontalStrut(strut - passphraseMethodLabel.getPreferredSize().width + biggestLabelSize));
    	p6.add(passphraseMethodBox);
    	
    	JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	p7.add(commandTimeLabel);
    	p7.add(Box.createHorizontalStrut(strut - commandTimeLabel.getPreferredSize().width + biggestLabelSize));
    	p7.add(commandTimeText);
    	
    	// Rows are stacked in a six-row grid; five rows are added, so the last grid cell stays
    	// empty.
    	JPanel p11 = new JPanel(new GridLayout(6, 1, 0, 0));
    	p11.add(p2);
    	p11.add(p4);
    	p11.add(p5);
    	p11.add(p6);
    	p11.add(p7);

        getContentPane().add(p11, BorderLayout.CENTER);

        //Add listeners
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        keyStoreDirButton.addActionListener(this);

        // Fields are filled before pack and setVisible, so the window opens showing the stored
        // values.
        loadSettings();

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);

        new HelpFile(this);

        //Dispose the window when it is closed
        addWindowListener(
                new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing the window goes through exit, which disposes the frame just as
                        // cancel does.
                        exit();
                    }
                }
        );

    }

    @Override
    public void finalize() throws Throwable {
        // Releases the window's native resources if the object is finalized without having been
        // disposed.
        dispose();
    }

    /**
     * This is the action performed method required to fire action events
     * @param ae The action event to fire
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // Each button's command equals its label text, so the comparison uses the same
            // MessagesGui keys that labelled them. Any other command is ignored, and exceptions
            // from the handlers are only logged.
            String cmd = ae.getActionCommand();

            if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile(MessagesGui.getString("EncryptKeyStoreSettings.keyStoTitle"));
            } else if (cmd.equals("changeStore")) {
                changeStore();
            } 
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /**
     * This method is called action performed when cancel button is pushed.
     * Closes the dialog without saving
     */
    public void cancel() {
        dispose();
    }

    /**
     * This method exits the screen after the close message
     */
    public void exit() {
        dispose();
    }

    /**
     * This method just displays a notice on how to change the gpg key store
     * location.
     */
    public void changeStore() {
    	// This only shows a notice; the key store directory itself is not changed here.
    	String msg = "Please visit our website online forum. Search for:" + Paths.line +
    	"How to change the default GnuPG home directory";
    	JOptionPane.showMessageDialog(this, msg);
    }
    
    /**
     * Save button was pushed
     */
    private void save() {
        try {
        	// The existing file is loaded first, so keys other than the three set below survive
        	// when it is written back.
        	Properties props = UtilityMethods.loadProperties(Paths.KEYSTORE_SETTINGS_FILEPATH, null);
        	props.setProperty("SHELL_COMMAND", shellCommandText.getText());
        	props.setProperty("PASSPHRASE_METHOD", passphraseMethodBox.getSelectedItem().toString());
        	props.setProperty("COMMAND_TIME", commandTimeText.getText());
        	UtilityMethods.saveProperties(props, Paths.KEYSTORE_SETTINGS_FILEPATH, EncryptKeyStore.propFileHeader);
            // The frame is disposed only after saveProperties returns. If anything throws, the
            // error is logged and the window stays open with the edits.
            dispose();
        } catch (Exception e) {
            Log.debug(e);
        }
    }    

    /**
     * Load the keystore settings into the form.
     */
    private void loadSettings() {
        try {
            // Determine shell command to use for gpg e.g. cmd /c or bash or sh -c
            String os = System.getProperty("os.name").toLowerCase();
            String shellCommand = "cmd /c";
            if (os.equals("windows 95") || os.equals("windows 98") || os.equals("windows me")) {
                shellCommand = "command.com /c";
            } else {
                if (os.startsWith("lin")) {
                    shellCommand = "bash";
                } else {
                    if (os.startsWith("mac")) {
                        shellCommand = "sh -c";
                    } else {
                        if (os.startsWith("windows")) {
                            shellCommand = "cmd /c";
                        } else if (!os.startsWith("windows")) {
                            shellCommand = "sh -c";
                        } else {
                            shellCommand = "cmd /c";
                        }
                    }
                }
            }

            keyStoreDirText.setText(EncryptKeyStore.getStore());
        	Properties props = UtilityMethods.loadProperties(Paths.KEYSTORE_SETTINGS_FILEPATH, null);
        	gpgPathText.setText(GnuPGBroker.getGpgPath());
        	// Stored values win. The OS-based shell, 300 for the command time and PASSPHRASE_FILE
        	// are used only when the key is missing.
        	shellCommandText.setText(props.getProperty("SHELL_COMMAND", shellCommand));
        	commandTimeText.setText(props.getProperty("COMMAND_TIME", "300"));
        	// The combo box is not editable, so a stored value that is not in passphraseItems
        	// leaves the current selection unchanged.
        	passphraseMethodBox.setSelectedItem(props.getProperty("PASSPHRASE_METHOD", "PASSPHRASE_FILE"));
        	
        } catch (Exception e) {
            // A failure is only logged, so fields set before it keep their values and later ones
            // stay empty.
            Log.debug(e);
        }
    }
}
