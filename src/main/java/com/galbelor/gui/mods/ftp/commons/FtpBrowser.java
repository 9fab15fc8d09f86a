/*
 * Hosts the FtpPanel local and remote file browsers in a top-level window, either inside the
 * application or as a standalone program launched through main. main marks the program as
 * Automize, sets the external flag, starts logging and the locale, builds the window, and opens
 * FtpProfiles on it. The constructor adds the panel, a status label when the program is Automize,
 * and a toolbar filled by FtpPanel. The class relies on FtpPanel's static state: on close it logs
 * out of and disconnects FtpPanel.ftp, and it exits the JVM only in standalone mode.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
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
 * FTP file transfers. This class provides a dialog to the ftp local and remote browsers.
 */
public class FtpBrowser extends JFrame {

  private static final long serialVersionUID = 1L;
  private JToolBar toolBar;
  /**
   * This flag is set only by main, and cancel reads it to decide whether closing the window ends
   * the process.
   */
  static boolean external = false;

  /**
   * Entry point for running the browser as a standalone program.
   */
  public static void main(String[] args) {
    try {
      // Set Automize as the program
      Programs.setProgram("Automize");
      // The flag is set before the window exists, so a later close from this launch always calls
      // System.exit.
      external = true;
      // Init logging
      Log.initialize();
      // Read and set application locale
      Engine.resetApplicationLocale();
      // Show dialog
      FtpBrowser fb = new FtpBrowser();
      new FtpProfiles(fb);
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Constructor of the class.
   */
  public FtpBrowser() {
    super(MessagesGui.getString("Automize.utilFtpBrowser"));

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();

    // The window takes a share of the screen: for 1920x1080 this is 1920*15/20 = 1440 by 1080*7/10
    // = 756 pixels.
    int frameWidth = (scrnSize.width * 15) / 20;
    int frameHeight = (scrnSize.height * 7) / 10;

    getContentPane().setLayout(new BorderLayout(10, 5));

    this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
    this.setIconImage(MainToolbar.getApplicationImage());
    getContentPane().add(new FtpPanel(this).getFtpPane(), BorderLayout.CENTER);

    // In Automize mode a new status label is created for this window and stored in the shared
    // MainToolbar.statusLabel field.
    if (Programs.getProgram().equals("Automize")) {
      MainToolbar.statusLabel = new JLabel();
      getContentPane().add(MainToolbar.statusLabel, BorderLayout.SOUTH);
    }

    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    FtpPanel.addToolbarButtons(toolBar);
    toolBar.setBorderPainted(false);
    getContentPane().add(toolBar, BorderLayout.NORTH);
    GuiUtils.centerMe(this);
    setVisible(true);
    new HelpFile(this);

    // Swing applies a proportional divider location only once the split pane has been laid out, so
    // this call comes after setVisible.
    FtpPanel.transferSplitPane.setDividerLocation(0.5);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancel();
      }
    });
  }

  /**
   * Close and exit
   */
  void cancel() {
    try {
      // A failed logout is logged and disconnect is still attempted, so the connection is closed
      // either way.
      if (FtpPanel.ftp != null) {
        try {
          FtpPanel.ftp.logout();
        } catch (Exception ex) {
          Log.debug(ex);
        }
        FtpPanel.ftp.disconnect();
      }
   
      dispose();

      // The exit happens only when the browser was started through main, so closing it inside the
      // application leaves the host program running.
      if (external) {
        System.exit(0);
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }
}
