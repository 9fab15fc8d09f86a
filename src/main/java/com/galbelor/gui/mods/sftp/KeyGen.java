/*
 * Shows a window that either generates a new SSH key pair or changes the passphrase of an existing
 * private key, depending on the action chosen in the embedded KeyGenPanel. Pressing generate runs
 * actionPerformed, which reads the settings from the panel and validates file names and overwrite
 * conditions with dialogs on the event thread. It then hands the work to a background thread that
 * calls generateKeyPair or changePassphrase under a progress monitor. The static external flag,
 * set only by main, decides whether closing the window also ends the JVM.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.sshtools.publickey.SshKeyPair;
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

public class KeyGen
        extends JFrame
        implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Kept as fields because actionPerformed tells the buttons apart by comparing the event source
     * by identity; any source that is neither close nor help falls through to the generate path.
     */
    JButton close, generate, help;
    /**
     * Holds all user input; actionPerformed reads the action, file names, passphrases, type,
     * format and bits from it, some of them only inside the worker thread.
     */
    KeyGenPanel keygen;
    /**
     * True only when started through main; then closing by button or by the window's close box
     * exits the JVM, otherwise the frame is only disposed so a host application keeps running.
     */
    static boolean external = false;

    /* Core entry point */
    public static void main(String[] args) {
        try {

            Programs.setProgram("Automize");

            external = true;

            // The constructor makes the frame visible itself, so the instance need not be kept.
            new KeyGen();

        } catch (Exception e) {
            // Any failure during startup is only logged; main then returns without a visible
            // window and without calling System.exit.
            Log.debug(e);
        }
    }

    public KeyGen() {
        super(MessagesGui.getString("KeyGen.keyGenTitle")); //$NON-NLS-1$

        setIconImage(GlobalsGui.getApplicationImage());

        keygen = new KeyGenPanel();

        JPanel buttonPanel = new JPanel(new FlowLayout());
        generate = new JButton(MessagesGui.getString("KeyGen.genButton")); //$NON-NLS-1$
        generate.addActionListener(this);
        generate.setMnemonic('g');
        // Makes Enter in the frame press generate, and so start the full validate-and-run path in
        // actionPerformed.
        getRootPane().setDefaultButton(generate);
        close = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
        close.addActionListener(this);
        help = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$
        help.addActionListener(this);
        buttonPanel.add(generate);
        buttonPanel.add(close);
        buttonPanel.add(help);
        buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

        JPanel southPanel = new JPanel(new FlowLayout());
        southPanel.add(buttonPanel);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        mainPanel.add(keygen, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().add(mainPanel);

        // Closing from the title bar mirrors the close button: dispose first, then exit only for
        // the standalone launch.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                dispose();
                if (external) {
                    System.exit(0);
                }
            }
        });

        // pack sizes the frame from the panels' preferred sizes before centring, so the centring
        // uses the final size.
        pack();
        GuiUtils.centerMe(this);
        setVisible(true);

        new HelpFile(this);

    }



    /**
     * Close and help return at once. Every check below runs on the event thread, and each failing
     * check shows a dialog and returns before any file is touched. Only after all checks pass does
     * a new thread do the slow key work, so the window stays responsive.
     */
    public void actionPerformed(final ActionEvent evt) {

        if (evt.getSource() == close) {
            dispose();

            if (external) {
                System.exit(0);
            }
            return;
        }

        if (evt.getSource() == help) {
            new HelpFile(MessagesGui.getString("Automize.ssh2Keygen")); //$NON-NLS-1$
            return;
        }

        // Trimming drops leading and trailing spaces from the passphrase that is used, and a
        // passphrase of only spaces counts as empty; for example '  abc ' is used as 'abc'.
        final String newPassphrase = new String(keygen.getNewPassphrase())
                .trim();
        final String oldPassphrase = new String(keygen.getOldPassphrase())
                .trim();

        // An empty new passphrase is allowed only after the user confirms; answering No or closing
        // the dialog cancels the whole action.
        if ((keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR
                || keygen.getAction() == KeyGenPanel.CHANGE_PASSPHRASE)
                && newPassphrase.length() == 0) {

            if (JOptionPane.showConfirmDialog(this,
                    "Passphrase is empty. Are you sure?", //$NON-NLS-1$
                    MessagesGui.getString("All.warning"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // Built before validation and held in final locals, so the worker thread can capture them.
        final File inputFile = new File(keygen.getInputFilename());
        final File outputFile = new File(keygen.getOutputFilename());
        // The public key goes beside the private key with '.pub' appended; for example
        // 'keys/id_rsa' gives 'keys/id_rsa.pub'.
        final File publicFile = new File(
                keygen.getOutputFilename() + ".pub"); //$NON-NLS-1$

        if (keygen.getAction() == KeyGenPanel.CONVERT_IETF_SECSH_TO_OPENSSH
                || keygen.getAction() == KeyGenPanel.CONVERT_OPENSSH_TO_IETF_SECSH
                || keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR) {
            // A blank output name is rejected before the existence check.
            if (keygen.getOutputFilename().length() == 0) {
                JOptionPane.showMessageDialog(this,
                        MessagesGui.getString("KeyGen.noOutFileMsg"), //$NON-NLS-1$
                        MessagesGui.getString("All.error"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // An existing output file is overwritten only if the user agrees and the file is
            // writable; a missing file skips both checks.
            if (outputFile.exists()) {
                if (JOptionPane.showConfirmDialog(this,
                        MessagesGui.getString("KeyGen.outfileExistsMsg") //$NON-NLS-1$
                                + outputFile.getName(),
                        MessagesGui.getString("All.warning"), //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                else {
                    if (!outputFile.canWrite()) {
                        JOptionPane.showMessageDialog(this,
                                MessagesGui.getString(
                                        "KeyGen.outfileWriteErrMsg") //$NON-NLS-1$
                                        + outputFile.getName(),
                                MessagesGui.getString("All.error"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

            }
        }

        // Only the conversion actions need an input file here; the else branch covers generate and
        // change passphrase, and of those only generate gets the extra public-key check.
        if (keygen.getAction() == KeyGenPanel.CONVERT_IETF_SECSH_TO_OPENSSH
                || keygen
                        .getAction() == KeyGenPanel.CONVERT_OPENSSH_TO_IETF_SECSH) {
            if (keygen.getInputFilename().length() == 0) {
                JOptionPane.showMessageDialog(this,
                        MessagesGui.getString("KeyGen.noInpFilMsg"), //$NON-NLS-1$
                        MessagesGui.getString("All.error"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else {
            if (keygen.getAction() == KeyGenPanel.GENERATE_KEY_PAIR) {
                // A public key file that does not yet exist passes; an existing one must be
                // writable, since generateKeyPair writes it before the private key.
                if (publicFile.exists() && !publicFile.canWrite()) {
                    JOptionPane.showMessageDialog(this,
                            MessagesGui.getString(
                                    "KeyGen.pubKeyFileWriteErrMsg") //$NON-NLS-1$
                                    + publicFile.getName(),
                            MessagesGui.getString("All.error"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        // Only notes are set on this monitor below, not progress values; the zero delays ask it to
        // decide and pop up without waiting.
        final ProgressMonitor monitor = new ProgressMonitor(this,
                MessagesGui.getString("KeyGen.genKeysMsg"), //$NON-NLS-1$
                MessagesGui.getString("KeyGen.genKeysMsg"), //$NON-NLS-1$
                0, 100);
        monitor.setMillisToDecideToPopup(0);
        monitor.setMillisToPopup(0);

        // The panel getters for format, type and bits are called here, inside the try, so a bits
        // field that does not parse throws NumberFormatException that ends in the error dialog.
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    if (keygen
                            .getAction() == KeyGenPanel.CHANGE_PASSPHRASE) {
                        monitor.setNote(
                                MessagesGui.getString("KeyGen.chaPwdMsg")); //$NON-NLS-1$
                        // changePassphrase reads and rewrites inputFile itself, so the output file
                        // field plays no part in this branch.
                        changePassphrase(inputFile, oldPassphrase,
                                newPassphrase, keygen.getFormat(),
                                keygen.getType(), keygen.getBits());

                        monitor.setNote(
                                MessagesGui.getString("KeyGen.comMsg")); //$NON-NLS-1$

                        JOptionPane.showMessageDialog(KeyGen.this,
                                MessagesGui.getString(
                                        "KeyGen.pwdChaMsg"), //$NON-NLS-1$
                                MessagesGui.getString(
                                        "KeyGen.pwdChaMsg"), //$NON-NLS-1$
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                    else {
                        monitor.setNote(MessagesGui.getString("KeyGen.genMsg")); //$NON-NLS-1$

                        generateKeyPair(keygen.getType(), keygen.getBits(),
                                keygen.getFormat(), outputFile.getAbsolutePath(),
                                newPassphrase);

                        monitor.setNote(
                                MessagesGui.getString("KeyGen.comMsg")); //$NON-NLS-1$

                        JOptionPane.showMessageDialog(KeyGen.this,
                                MessagesGui.getString("KeyGen.keyGenMsg") //$NON-NLS-1$
                                        + outputFile.getName(),
                                MessagesGui.getString("KeyGen.comMsg"), //$NON-NLS-1$
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception e) {
                    // The helper methods wrap failures in RuntimeException(cause), whose message
                    // is the cause's toString, so the dialog shows the original exception class
                    // and message.
                    JOptionPane.showMessageDialog(KeyGen.this, e.getMessage(),
                            MessagesGui.getString("All.error"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);

                } finally {
                    // Closing in finally dismisses the monitor on success and on failure alike.
                    monitor.close();
                }
            }
        };

        // No reference to the thread is kept and nothing waits for it; the buttons stay enabled
        // while it runs.
        final Thread t = new Thread(r);
        t.start();

    } // actionPerformed

    /**
     * Parses the private key at inputFile and applies the passphrase change. It then writes the
     * same key back to inputFile; type, bits and format are not used. Errors are logged here and
     * rethrown unchecked.
     */
    void changePassphrase(final File inputFile, final String oldPassphrase,
            final String newPassphrase, final String format, final String type,
            final int bits) {
        try {
            // The key format is taken from the parsed file, not from the panel.
            final SshPrivateKeyFile pkfile = SshPrivateKeyFileFactory
                    .parse(new FileInputStream(inputFile));
            pkfile.changePassphrase(oldPassphrase, newPassphrase);

            // The file is reopened for writing only after parsing and the passphrase change
            // succeed, so a failure in those steps leaves the original file untouched.
            final FileOutputStream fout = new FileOutputStream(inputFile);
            fout.write(pkfile.getFormattedKey());
            fout.close();

        } catch (final Exception e) {
            Log.debug(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes the public key to outputFile + ".pub" and then the private key to outputFile. Any
     * failure is logged and rethrown unchecked.
     */
    void generateKeyPair(final String type, final int bits, final String format,
            final String outputFile, final String newPassphrase) {
        try {
            // Any type other than exactly 'DSA', including 'RSA', yields an ssh-rsa key.
            String TYPE = "ssh-rsa"; //$NON-NLS-1$
            if (type.equals("DSA")) { //$NON-NLS-1$
                TYPE = "ssh-dss"; //$NON-NLS-1$
            }

            // Format codes passed to the factories: OPENSSH gives 0 for both files, SECSH gives 1
            // for both, and SSH1 gives 2 for the public file and 3 for the private file; an
            // unrecognised format stays at 0.
            int PUB_FORMAT = 0;
            if (format.equals("SECSH")) { //$NON-NLS-1$
                PUB_FORMAT = 1;
            }
            if (format.equals("SSH1")) { //$NON-NLS-1$
                PUB_FORMAT = 2;
            }

            int PRV_FORMAT = 0;
            if (format.equals("SECSH")) { //$NON-NLS-1$
                PRV_FORMAT = 1;
            }
            if (format.equals("SSH1")) { //$NON-NLS-1$
                PRV_FORMAT = 3;
            }

            // bits comes straight from the panel; this generation step is the slow part the
            // progress monitor covers.
            final SshKeyPair pair = SshKeyPairGenerator.generateKeyPair(TYPE,
                    bits);

            // Both files carry the literal comment text 'Comment'.
            final SshPublicKeyFile pubfile = SshPublicKeyFileFactory.create(
                    pair.getPublicKey(), "Comment", PUB_FORMAT); //$NON-NLS-1$
            // The public file is written and closed first, so if the private key step then fails
            // the .pub file already exists on disk.
            FileOutputStream fout = new FileOutputStream(
                    outputFile + ".pub"); //$NON-NLS-1$
            fout.write(pubfile.getFormattedKey());
            fout.close();

            final SshPrivateKeyFile prvfile = SshPrivateKeyFileFactory.create(
                    pair, newPassphrase, "Comment", PRV_FORMAT); //$NON-NLS-1$
            // The private key file is created with newPassphrase, and an existing output file is
            // truncated and replaced.
            fout = new FileOutputStream(outputFile);
            fout.write(prvfile.getFormattedKey());
            fout.close();
        } catch (Exception e) {
            Log.debug(e);
            throw new RuntimeException(e);
        }

    }

}
