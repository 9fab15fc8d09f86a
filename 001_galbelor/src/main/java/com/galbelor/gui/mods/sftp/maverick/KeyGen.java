/*
 * Provides a window that either generates an SSH key pair or changes the passphrase of an existing
 * private key, taking every input from a KeyGenPanel. Button clicks go to actionPerformed, which
 * checks paths and the passphrase on the event thread using dialogs. It then runs changePassphrase
 * or generateKeyPair on a new thread while a progress monitor is shown. Both helpers wrap failures
 * in a RuntimeException, and the worker shows that exception in an error dialog. When the window
 * is started through main, the static external flag makes closing it end the JVM.
 */
package com.galbelor.gui.mods.sftp.maverick;

import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.publickey.SshKeyPairGenerator;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

public class KeyGen extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	JButton close;
	JButton generate;
	JButton help;
	KeyGenPanel keygen;
	/**
	 * Set to true only by main, so a KeyGen opened from inside the application just disposes on
	 * close, while a standalone one also exits the process.
	 */
	static boolean external = false;
	
	public static void main(String[] args) {
		try {
			// The stored program is set before the constructor runs, because the window, help file
			// and feedback button are built from shared program state.
			Programs.setStoredProgram("Automize");
			external = true;
			new KeyGen();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
		
	public KeyGen() {
		super(MessagesGui.getString("KeyGen.keyGenTitle"));
		
		setIconImage(MainToolbar.getApplicationImage());
		
		// Create the KeyGenPanel object
		keygen = new KeyGenPanel();
		
		// Generate, cancel and help buttons
		JPanel buttonPanel = new JPanel(new FlowLayout());
		generate = new JButton(MessagesGui.getString("KeyGen.genButton"));
		generate.addActionListener(this);
		generate.setMnemonic('g');
		// Make gen button the default button
        getRootPane().setDefaultButton(generate);
		close = new JButton(MessagesGui.getString("All.cancel"));
		close.addActionListener(this);
		help = new JButton(MessagesGui.getString("All.help"));
		help.addActionListener(this);;
		buttonPanel.add(generate);
		buttonPanel.add(close);
		buttonPanel.add(help);
		// The feedback button is keyed by this class's fully qualified name.
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		JPanel southPanel = new JPanel(new FlowLayout());
		southPanel.add(buttonPanel);
		    
		// Main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		mainPanel.add(keygen,  BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		
		// Layout contents
		getContentPane().setLayout(new GridLayout(1,1));
		getContentPane().add(mainPanel);

		// Add window listener
	    addWindowListener(new WindowAdapter() {			
			public void windowClosing(WindowEvent evt){
				dispose();
				if (external) System.exit(0);
			}
		});

		// Packing first gives the frame its preferred size, which centering needs in order to
		// compute the frame's position.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		return;
	}

	/**
	 * Handles the generate, cancel and help buttons. Anything that is not cancel or help continues
	 * into validation and the key work.
	 */
	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource() == close) {
			dispose();
			if (external) System.exit(0);
			return;
		}
		
		if(evt.getSource() == help) {
			new HelpFile(MessagesGui.getString("Automize.ssh2Keygen"));
			return;
		}
		
		// Trimming means a passphrase made only of spaces, such as "   ", counts as empty and
		// triggers the warning below. Leading and trailing spaces are also dropped from any
		// passphrase that gets stored.
		final String newPassphrase = new String(keygen.getNewPassphrase()).trim();
		String oldPassphrase = new String(keygen.getOldPassphrase()).trim();
		// Only YES continues with an empty passphrase; NO or a closed dialog aborts.
		if ((keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR || keygen.getAction() == KeyGenPanel.CHANGE_PASSPHRASE) && newPassphrase.length() == 0)
			if (JOptionPane.showConfirmDialog(this, "Passphrase is empty. Are you sure?", MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;

		final File inputFile = new File(keygen.getInputFilename());
		final File outputFile = new File(keygen.getOutputFilename());
		// The public key goes next to the private one with ".pub" added, so an output of "id_rsa"
		// also writes "id_rsa.pub".
		File publicFile = new File(keygen.getOutputFilename() + ".pub");
		// Output checks cover codes 0, 2 and 3. The passphrase change is left out because it
		// writes back over the input file instead of the output field.
		if ((keygen.getAction() == 2) || (keygen.getAction() == 3) || (keygen.getAction() == 0)) {
			if (keygen.getOutputFilename().length() == 0) {
				JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.noOutFileMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (outputFile.exists()) {
				// Declining the overwrite ends the click with nothing written; the write
				// permission is checked only after the user agrees.
				if (JOptionPane.showConfirmDialog(this, MessagesGui.getString("KeyGen.outfileExistsMsg")+outputFile.getName(), MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
				if (!outputFile.canWrite()) {
					JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.outfileWriteErrMsg")+outputFile.getName(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		if ((keygen.getAction() == KeyGenPanel.CONVERT_IETF_SECSH_TO_OPENSSH) || (keygen.getAction() == KeyGenPanel.CONVERT_OPENSSH_TO_IETF_SECSH)) {
			if (keygen.getInputFilename().length() == 0) {
				JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.noInpFilMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else if ((keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR) && publicFile.exists()) {
			if (!publicFile.canWrite()) {
				JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.pubKeyFileWriteErrMsg")+publicFile.getName(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// Copied into a final local so the anonymous Runnable below can read it.
		final String oPassphrase = oldPassphrase;
		// The range 0 to 100 is never advanced here; only the note text changes. Zero delays make
		// the monitor pop up at once.
		final ProgressMonitor monitor = new ProgressMonitor(this, MessagesGui.getString("KeyGen.genKeysMsg"), MessagesGui.getString("KeyGen.genKeysMsg"), 0, 100);
		monitor.setMillisToDecideToPopup(0);
		monitor.setMillisToPopup(0);
		
		Runnable r = new Runnable() {
			public void run() {
				try {
					if (keygen.getAction() == KeyGenPanel.CHANGE_PASSPHRASE) {
						// Change passphrase
						monitor.setNote(MessagesGui.getString("KeyGen.chaPwdMsg"));
						changePassphrase(inputFile, oPassphrase, newPassphrase, keygen.getFormat(), keygen.getType(), keygen.getBits());
						monitor.setNote(MessagesGui.getString("KeyGen.comMsg"));
						JOptionPane.showMessageDialog(KeyGen.this, MessagesGui.getString("KeyGen.pwdChaMsg"), MessagesGui.getString("KeyGen.pwdChaMsg"), JOptionPane.INFORMATION_MESSAGE);
					} else {
						monitor.setNote(MessagesGui.getString("KeyGen.genMsg"));
						generateKeyPair(keygen.getType(), keygen.getBits(), keygen.getFormat(), outputFile.getAbsolutePath(), newPassphrase);
						monitor.setNote(MessagesGui.getString("KeyGen.comMsg"));
						JOptionPane.showMessageDialog(KeyGen.this, MessagesGui.getString("KeyGen.keyGenMsg")+outputFile.getName(), MessagesGui.getString("KeyGen.comMsg"), JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (Exception e) {
					// Only exceptions that reach this point are shown. Both helpers log their own
					// failures and rethrow them.
					JOptionPane.showMessageDialog(KeyGen.this, e.getMessage(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				} finally {
					// Runs on success and on failure, so the monitor never stays open after the
					// work ends.
					monitor.close();
				}
			}
		};

		// The key work runs off the event thread so the window and monitor keep painting while a
		// large key is generated.
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Parses the key, changes its passphrase in memory, then writes the changed key back over
	 * the input path. Exceptions are logged here and passed on to the caller.
	 */
	void changePassphrase(File inputFile, String oldPassphrase, String newPassphrase, String format, String type, int bits) {
        try {
    		SshPrivateKeyFile pkfile = SshPrivateKeyFileFactory.parse(new FileInputStream(inputFile));
    		pkfile.changePassphrase(oldPassphrase, newPassphrase);
    		// The key is fully parsed before this stream opens. That order matters because opening
    		// the stream truncates the same file, which would destroy the key if it were still
    		// being read.
    		FileOutputStream fout = new FileOutputStream(inputFile);
    		fout.write(pkfile.getFormattedKey());
    		fout.close();
		} catch (Exception e) {
			Log.debug(e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	void generateKeyPair(String type, int bits, String format, String outputFile, String newPassphrase) {
		try {
			// Any type other than exactly "DSA" produces an RSA key.
			String TYPE = "ssh-rsa";
			if(type.equals("DSA")) TYPE = "ssh-dss";
			// Public key format codes: OpenSSH 0, SECSH 1, SSH1 2
			int PUB_FORMAT = 0;
			if(format.equals("SECSH")) PUB_FORMAT = 1;
			if(format.equals("SSH1")) PUB_FORMAT = 2;
			// Private key format codes: OpenSSH 0, SECSH 1, SSH1 3
			int PRV_FORMAT = 0;
			if(format.equals("SECSH")) PRV_FORMAT = 1;
			if(format.equals("SSH1")) PRV_FORMAT = 3;
			// Bits come from the panel's field; a value the library cannot use surfaces as the
			// exception that the worker shows.
			SshKeyPair pair = SshKeyPairGenerator.generateKeyPair(TYPE, bits);
			SshPublicKeyFile pubfile = SshPublicKeyFileFactory.create(pair.getPublicKey(), "Comment", PUB_FORMAT);
			// The public file is written before the private one, so a failure while building or
			// writing the private key can leave a new .pub beside an old or missing private file.
			FileOutputStream fout = new FileOutputStream(outputFile + ".pub");
			fout.write(pubfile.getFormattedKey());
			fout.close();
			// The private key is encrypted with the trimmed new passphrase; both files carry the
			// literal comment "Comment".
			SshPrivateKeyFile prvfile = SshPrivateKeyFileFactory.create(pair, newPassphrase, "Comment", PRV_FORMAT);
			fout = new FileOutputStream(outputFile);
			fout.write(prvfile.getFormattedKey());
			fout.close();
		} catch (Exception e) {
			Log.debug(e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
