/*
 * Builds the main ftp browser window: a frame filled with the panel from FtpPanel, a toolbar whose
 * buttons FtpPanel supplies, and, when the current program is Automize, a status label. Much of
 * the state is static and shared with FtpPanel, such as the ftp connection and the transfer split
 * pane, so the frame must be built before the divider is set. Closing the window logs out of and
 * disconnects that shared connection, then exits the JVM only when started through main.
 */
package com.galbelor.gui.mods.ftp;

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

/**
 * Frame holding the ftp panel and its toolbar
 */
public class FtpBrowser extends JFrame
{
    private static final long serialVersionUID = 1L;

    private JToolBar toolBar;

    /**
     * Set only by main; it tells cancel to end the process instead of just closing the window.
     */
    static boolean external = false;

    public static void main(String[] args)
    {
        try
        {
            // The program name is set before the frame is built, because the constructor checks it
            // to decide whether to add the status label.
            Programs.setProgram("Automize");
            external = true;
            Log.initialize();
            Engine.resetApplicationLocale();
            FtpBrowser fb = new FtpBrowser();
            new com.galbelor.gui.mods.ftp.FtpProfiles(fb);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /**
     * Constructor
     */
    public FtpBrowser()
    {
        super(MessagesGui.getString("Automize.utilFtpBrowser"));
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The frame takes 75% of the screen width and 70% of its height, for example 1440 by 756
        // on a 1920 by 1080 screen.
        int frameWidth = scrnSize.width * 15 / 20;
        int frameHeight = scrnSize.height * 7 / 10;

        // Set up frame
        getContentPane().setLayout(new BorderLayout(10, 5));
        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

        setIconImage(GlobalsGui.getApplicationImage());

        // Add the ftp panel
        getContentPane().add(new FtpPanel(this).getFtpPane(), BorderLayout.CENTER);

        if (Programs.getProgram().equals("Automize"))
        {
            // The label is kept in a static GlobalsGui field, so it is shared beyond this frame.
            GlobalsGui.statusLabel = new JLabel();
            getContentPane().add(GlobalsGui.statusLabel, BorderLayout.SOUTH);
        }

        // Add the toolbar
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        FtpPanel.addToolbarButtons(toolBar);
        toolBar.setBorderPainted(false);
        getContentPane().add(toolBar, BorderLayout.NORTH);

        // Finish off
        GuiUtils.centerMe(this);

        // The frame is shown before the divider is set, because a proportional divider location is
        // computed from the split pane's current size and has no effect before layout.
        setVisible(true);

        new HelpFile(this);

        // Set divider location
        FtpPanel.transferSplitPane.setDividerLocation(0.5);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });
    }

    /*****************************************************************************
     * FUNCTION: cancel
     * PURPOSE: if window closed or cancel selected, logout, disconnect
     * PARAMTERS: None
     * RETURNS: N/A
     ****************************************************************************/
    void cancel()
    {
        try
        {
            if (FtpPanel.ftp != null)
            {
                // disconnect sits in finally so the connection is closed even when logout throws;
                // that exception then reaches the outer catch and is only logged.
                try
                {
                    FtpPanel.ftp.logout();
                }
                finally
                {
                    FtpPanel.ftp.disconnect();
                }
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
        // The frame is disposed whether or not logout or disconnect failed.
        dispose();
        if (external == true)
        {
            System.exit(0);
        }
    }
}
