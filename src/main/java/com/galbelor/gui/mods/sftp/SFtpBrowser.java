/*
 * Opens the SFTP browser frame, either standalone through main or when created by other code. The
 * frame holds the pane built by SFtpPanel with its toolbar above and, when the program name
 * matches, a status label below. State is shared through SFtpPanel's static fields: the split pane
 * is centred after showing, and cancel disconnects the static SSH client before disposing.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/** SFTP browser window. */
public class SFtpBrowser extends JFrame {

    private static final long serialVersionUID = 1L;
    private JToolBar toolBar;
    /**
     * Set only by main; decides whether cancel also exits the JVM.
     */
    static boolean external = false;

    /** Entry point. */
    public static void main(String[] args) {
        try {
            Programs.setProgram("Automize");

            external = true;

            Log.initialize();
            Engine.resetApplicationLocale();

            SFtpBrowser fb = new SFtpBrowser();

            // Receives the browser already visible, since the constructor shows it.
            new SFtpProfiles(fb);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /** Constructor. */
    public SFtpBrowser() {

        super(MessagesGui.getString("Automize.sftpBrowser")); //$NON-NLS-1$

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Integer arithmetic gives 15/20 of screen width and 7/10 of height; a 1920 by 1080 screen
        // yields 1440 by 756.
        final int frameWidth = scrnSize.width * 15 / 20;
        final int frameHeight = scrnSize.height * 7 / 10;
        getContentPane().setLayout(new BorderLayout(10, 5));
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

        setIconImage(GlobalsGui.getApplicationImage());

        getContentPane().add(new SFtpPanel(this).getSFtpPane(),
                BorderLayout.CENTER);

        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        SFtpPanel.addToolbarButtons(toolBar);
        toolBar.setBorderPainted(false);
        getContentPane().add(toolBar, BorderLayout.NORTH);

        if (Programs.getProgram().equals("Automize")) {
            // The status label is stored in a shared static field so other code can update it.
            GlobalsGui.statusLabel = new JLabel();
            getContentPane().add(GlobalsGui.statusLabel, BorderLayout.SOUTH);
        }

        GuiUtils.centerMe(this);
        setVisible(true);

        new HelpFile(this);

        // Set after setVisible because a fractional divider location takes effect only once the
        // split pane has a size.
        SFtpPanel.transferSplitPane.setDividerLocation(0.5);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

    }

    void cancel() {
        try {
            // Disconnects only when an SFTP session exists, then clears sftpClient so later checks
            // see none. If disconnect throws, the catch only logs and the frame stays undisposed.
            if (SFtpPanel.sftpClient != null) {
                SFtpPanel.sshClient.disconnect();
                SFtpPanel.sftpClient = null;
            }

            dispose();

            if (external) {
                System.exit(0);
            }

        } catch (Exception e) {
            Log.debug(e);
        }
    }

}
