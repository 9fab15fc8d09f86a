/*
 * Shows a window for making and maintaining SSH key files with the sshtools/Maverick library: a
 * new key pair (a private file plus a ".pub" file), a new passphrase on an existing private key,
 * or format conversions chosen in a KeyGenPanel. actionPerformed is the single entry point for the
 * buttons; it reads the panel, checks passphrases and file names with dialogs, and stops at the
 * first failed check. Only then does it start a worker thread that calls changePassphrase or
 * generateKeyPair while a ProgressMonitor shows notes. Both helpers log failures and rethrow them
 * as RuntimeException, which the worker shows in an error dialog.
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

public class KeyGen extends JFrame implements ActionListener{

	private static final long serialVersionUID = 1L;
	JButton close;
	JButton generate;
	JButton help;
	KeyGenPanel keygen;
	/**
	 * Set only by main; when true, closing the window or pressing cancel also ends the JVM, so the
	 * class can run as a program of its own as well as inside the larger GUI.
	 */
	static boolean external = false;
	
	/**
	 * Main
	 */
	public static void main(String args[]){
	
		try{
			Programs.setProgram("Automize");
			external = true;
			new KeyGen();
		}catch (Exception ex){Log.debug(ex);}
	}	
	
	/**
	 * C'tor
	 */
	public KeyGen(){
		
		super(MessagesGui.getString("KeyGen.keyGenTitle"));
		setIconImage(MainToolbar.getApplicationImage());
		
		this.keygen = new KeyGenPanel();
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		
		generate = new JButton(MessagesGui.getString("KeyGen.genButton"));
		generate.addActionListener(this);
		generate.setMnemonic('g');
		// Makes Enter in any field of the frame press generate.
		this.getRootPane().setDefaultButton(generate);
		close = new JButton(MessagesGui.getString("All.cancel"));
		close.addActionListener(this);
		help = new JButton(MessagesGui.getString("All.help"));
		help.addActionListener(this);
		
		buttonPanel.add(generate);
		buttonPanel.add(close);
		buttonPanel.add(help);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		
		final JPanel southPanel = new JPanel(new FlowLayout());
		southPanel.add(buttonPanel);
		
	    JPanel mainPanel = new JPanel(new BorderLayout());
	    mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	    mainPanel.add(keygen, BorderLayout.CENTER);
	    mainPanel.add(southPanel, BorderLayout.SOUTH);
	    
	    // A 1x1 grid makes mainPanel fill the whole content pane when the frame is resized.
	    this.getContentPane().setLayout(new GridLayout(1, 1));
	    this.getContentPane().add(mainPanel);
	    
	    // Closing with the title bar behaves like the cancel button: dispose, and exit only when
	    // started from main.
	    this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent evt){
				dispose();
				if(external)System.exit(0);
			}
		});
	    
	    this.pack();
	    GuiUtils.centerMe(this);
	    this.setVisible(true);
 
	    new HelpFile(this);
	}

	/**
	 * Handle button presses
	 */
	public void actionPerformed(ActionEvent evt){
		
		if(evt.getSource() == close){
			
			this.dispose();
			if(external)System.exit(0);
			return;
		}
		
		if(evt.getSource()== help){
			
			new HelpFile(MessagesGui.getString("Automize.ssh2Keygen"));
			return;
		}
		
		// Trimming means a passphrase of only spaces counts as empty and triggers the confirmation
		// below; for the other actions the trimmed values are still passed on.
		final String newPassphrase = new String(keygen.getNewPassphrase()).trim();
		final String oldPassphrase = new String(keygen.getOldPassphrase()).trim();
		
		// actions 0 and 1 write a key protected by the new passphrase
		if(keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR || keygen.getAction() == KeyGenPanel.CHANGE_PASSPHRASE){
			
			if(newPassphrase.length() == 0){
				
				int ret = JOptionPane.showConfirmDialog(this, "Passphrase is empty. Are you sure?",
						MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION);
				
				// Only Yes carries on; No or a closed dialog stops here.
				if(ret != JOptionPane.YES_OPTION)return;
			}
		}
		
		final File inputFile = new File(keygen.getInputFilename());
		final File outputFile = new File(keygen.getOutputFilename());
		final File publicFile = new File(keygen.getOutputFilename() + ".pub");
		
		// The output checks apply only to the two conversions and to generation; CHANGE_PASSPHRASE
		// writes back to the input file and skips them.
		if((keygen.getAction() == KeyGenPanel.CONVERT_IETF_SECSH_TO_OPENSSH) || (keygen.getAction() == KeyGenPanel.CONVERT_OPENSSH_TO_IETF_SECSH) || (keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR)){
			
			if(keygen.getOutputFilename().length() == 0){
				
				JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.noOutFileMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Asking before the write-permission check means the user confirms overwriting first
			// and may then still get an error if the existing file is read-only.
			if(outputFile.exists() != false){
				
				int ret = JOptionPane.showConfirmDialog(this, MessagesGui.getString("KeyGen.outfileExistsMsg")+outputFile.getName(),
						MessagesGui.getString("All.warning"), JOptionPane.YES_NO_OPTION);
				
				if(ret != JOptionPane.YES_OPTION) return;
			}

			if((outputFile.exists() != false) && (outputFile.canWrite() != true)){
				
				JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.outfileWriteErrMsg")+outputFile.getName(),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// Only the conversions require an input file name here; for generation the else branch
		// instead checks that an existing "name.pub" can be overwritten.
		if((keygen.getAction() == KeyGenPanel.CONVERT_IETF_SECSH_TO_OPENSSH) || (keygen.getAction() == KeyGenPanel.CONVERT_OPENSSH_TO_IETF_SECSH)){
			
			if(keygen.getInputFilename().length() == 0){
				
				JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.noInpFilMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}else{
			
			if(keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR){
				
				if((publicFile.exists() != false) && (publicFile.canWrite() != true)){
	
					JOptionPane.showMessageDialog(this, MessagesGui.getString("KeyGen.pubKeyFileWriteErrMsg")+publicFile.getName(),
							MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		
		// Kept because inside the anonymous Runnable "this" refers to the Runnable, and the
		// dialogs need the frame as parent.
		final java.awt.Frame frame = this;
		final ProgressMonitor monitor = new ProgressMonitor(this, MessagesGui.getString("KeyGen.genKeysMsg"), MessagesGui.getString("KeyGen.genKeysMsg"), 0, 100);
		// Both delays at zero make the monitor pop up at once; its range of 0 to 100 is never
		// advanced, so it only carries the notes set in run.
		monitor.setMillisToDecideToPopup(0);
		monitor.setMillisToPopup(0);
		
		Runnable r = new Runnable(){
			
		    // Runs off the event thread so key generation does not freeze the window; the finally
		    // block closes the monitor on success, error and the early return alike.
		    public void run(){
		    	
		    	try{

		    		if(keygen.getAction() == KeyGenPanel.CHANGE_PASSPHRASE){

		    			monitor.setNote(MessagesGui.getString("KeyGen.chaPwdMsg"));
		    			changePassphrase(inputFile, oldPassphrase, newPassphrase,
		    					keygen.getFormat(),keygen.getType(),keygen.getBits());
		    			monitor.setNote(MessagesGui.getString("KeyGen.comMsg"));
		    			JOptionPane.showMessageDialog(frame, MessagesGui.getString("KeyGen.pwdChaMsg"),
		    					MessagesGui.getString("KeyGen.pwdChaMsg"), JOptionPane.INFORMATION_MESSAGE);
		    		}else{

		    			monitor.setNote(MessagesGui.getString("KeyGen.genMsg"));
		    			generateKeyPair(keygen.getType(),keygen.getBits(),keygen.getFormat(),outputFile.getAbsolutePath(),newPassphrase);
		    			monitor.setNote(MessagesGui.getString("KeyGen.comMsg"));
		    			JOptionPane.showMessageDialog(frame, MessagesGui.getString("KeyGen.keyGenMsg")+outputFile.getName(),
		    					MessagesGui.getString("KeyGen.comMsg"), JOptionPane.INFORMATION_MESSAGE);
		    		}
		    	}catch(Exception e){
		    		
		    		// Both helpers log their own exceptions and pass them on to be shown here.
		    		JOptionPane.showMessageDialog(frame, e.getMessage(),
		    				MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		    		return;
		    	}finally{
		    		monitor.close();
		    	}    	
		    }
		};
		
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Change the private key passphrase
	 */
	void changePassphrase(File inputFile, String oldPassphrase, String newPassphrase, String format, String type, int bits){
		
	    try{
	    	
	    	FileInputStream fis = new FileInputStream(inputFile);
	        SshPrivateKeyFile pkfile = SshPrivateKeyFileFactory.parse(fis);
	        pkfile.changePassphrase(oldPassphrase, newPassphrase);
	        fis.close();
	        FileOutputStream fout = new FileOutputStream(inputFile);
	        fout.write(pkfile.getFormattedKey());
	        fout.close();
	    }catch (Exception e){Log.debug(e); throw new RuntimeException(e.getMessage(), e);}
	}

	/**
	 * Generate a public/private keypair
	 */
	void generateKeyPair(String type, int bits, String format, String outputFile, String newPassphrase){
		
		try{
			
			// Any type other than exactly "DSA", including "RSA" or an unknown value, produces an
			// RSA key.
			String TYPE = "ssh-rsa";
			
            if(type.equals("DSA"))
                TYPE = "ssh-dss";

            // The public and private format codes come from the same format string; for example
            // "SSH1" gives 2 for the public file and 3 for the private file, "SECSH" gives 1 for
            // both, and anything else leaves both at 0.
            int PUB_FORMAT = 0;
            
            if(format.equals("SECSH"))
                PUB_FORMAT = 1;
            
            if(format.equals("SSH1"))
                PUB_FORMAT = 2;
            
            int PRV_FORMAT = 0;
            
            if(format.equals("SECSH"))
                PRV_FORMAT = 1;
            
            if(format.equals("SSH1"))
                PRV_FORMAT = 3;
            
            SshKeyPair pair = SshKeyPairGenerator.generateKeyPair(TYPE, bits);
            
            SshPublicKeyFile pubfile = SshPublicKeyFileFactory.create(pair.getPublicKey(),
                                                                      "Comment", PUB_FORMAT);
            // The public file is written first, so if creating the private file fails a ".pub"
            // file may already exist on disk.
            FileOutputStream fout = new FileOutputStream(outputFile + ".pub");
            fout.write(pubfile.getFormattedKey());
            fout.close();
            
            SshPrivateKeyFile prvfile = SshPrivateKeyFileFactory.create(pair,newPassphrase, "Comment", PRV_FORMAT);
            fout = new FileOutputStream(outputFile);
            fout.write(prvfile.getFormattedKey());
            fout.close();
		}catch(Exception e){Log.debug(e); throw new RuntimeException(e.getMessage(), e);}
	}
}
