/*
 * Shows the shell command used to run the engine on Unix in a non-modal dialog, and can restart
 * the engine from it. The text field starts out as either the saved override or the recommended
 * command, which is "nohup " in front of the engine command line. The saved text and the override
 * flag are static fields shared by every instance and kept after the dialog closes: loadData reads
 * them, while save, a checkbox toggle and a successful relaunch write them. The relaunch path
 * sends a shutdown message, waits on a background thread for the engine to stop, and then returns
 * to the event thread to store the fields, start a new EngineLauncher and close the dialog.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class UnixService extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
JButton saveButton;

  JButton launchButton;

  JButton helpButton;

  JLabel infoLabel1;

  JLabel infoLabel2;

  JLabel infoLabel3;

  JLabel unixServiceLabel;

  JTextField unixServiceText;

  JCheckBox overideLaunchCodeCheck;
  
  /**
   * Static, so it outlives the dialog; loadData shows it only when it is non-empty and the
   * override flag is also true.
   */
  public static String launchCode;
  
  /**
   * Written together with launchCode on save, on each checkbox toggle and on a successful
   * relaunch.
   */
  public static boolean overideLaunchCode;

  /**
   * Unix service
   */
  public UnixService(Frame f) {
    // The last argument makes the dialog non-modal, so the constructor returns while the user is
    // still working in it.
    super(f, MessagesGui.getString("Automize.unixService"), false);
    this.setBounds(new Rectangle(0, 0, 350, 250));
    getContentPane().setLayout(new BorderLayout(10, 10));

    helpButton = new JButton(MessagesGui.getString("All.help"));
    saveButton = new JButton(MessagesGui.getString("All.save"));
    ImageIcon launchIcon = Images.RUN24;
    launchButton = new JButton(MessagesGui.getString("UnixService.unixLaunch"), launchIcon);

    infoLabel1 = new JLabel(MessagesGui.getString("UnixService.unixServiceInfo1"), SwingConstants.LEFT);
    infoLabel2 = new JLabel(MessagesGui.getString("UnixService.unixServiceInfo2"), SwingConstants.LEFT);
    infoLabel3 = new JLabel(MessagesGui.getString("UnixService.unixServiceInfo3"), SwingConstants.LEFT);
    unixServiceLabel = new JLabel(MessagesGui.getString("UnixService.launchLabel"), SwingConstants.RIGHT);
    unixServiceText = new JTextField(60);
    unixServiceText.addMouseListener(new CopyPasteClipboard(unixServiceText));
    overideLaunchCodeCheck = new JCheckBox(MessagesGui.getString("UnixService.overideLaunchCode"), false);

    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.add(saveButton);
    p1.add(helpButton);
    p1.add(new FeedBack(this.getClass().getName()).getButton());
    getContentPane().add(p1, BorderLayout.NORTH);

    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(unixServiceLabel);
    p4.add(unixServiceText);
    JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p5.add(overideLaunchCodeCheck);
    JPanel p4b = new JPanel(new GridLayout(2, 1, 0, 0));
    p4b.add(p4);
    p4b.add(p5);

    getContentPane().add(p4b, BorderLayout.CENTER);
    JPanel p6 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p6.add(launchButton);
    getContentPane().add(p6, BorderLayout.SOUTH);

    // set up listeners
    helpButton.addActionListener(this);
    launchButton.addActionListener(this);
    saveButton.addActionListener(this);
    overideLaunchCodeCheck.addActionListener(this);

    // The field and checkbox are filled before pack and setVisible, so the dialog first appears
    // with its final content.
    loadData();
    this.pack();
    GuiUtils.centerMe(this);
    this.setVisible(true);
    new HelpFile(this);
  }

  /**
   * Shows the stored text only if both conditions hold; otherwise it clears the checkbox and shows
   * the recommended command. For example, launchCode "x" with the flag false shows the recommended
   * command, not "x".
   */
  void loadData() {
    if (launchCode != null && !launchCode.equals("")) {
      if (overideLaunchCode == true) {
        unixServiceText.setText(launchCode);
        overideLaunchCodeCheck.setSelected(overideLaunchCode);
      } else {
        overideLaunchCodeCheck.setSelected(false);
        unixServiceText.setText(recommendedLaunchCode());
      }
    } else {
      overideLaunchCodeCheck.setSelected(false);
      unixServiceText.setText(recommendedLaunchCode());
    }

  }

  /**
   * Dispatches on the action command, which for these buttons and the checkbox is their localized
   * label, so each branch compares against the same message key used to build that control. Any
   * exception is logged, and the dialog stays open.
   */
  public void actionPerformed(ActionEvent ae) {
    try {
      String cmd = ae.getActionCommand();
      if (cmd.equals(MessagesGui.getString("All.save"))) {
        save();
      } else if (cmd.equals(MessagesGui.getString("UnixService.overideLaunchCode"))) {
        // A toggle stores the field text as it is at that moment, without closing the dialog.
        launchCode = unixServiceText.getText();
        overideLaunchCode = overideLaunchCodeCheck.isSelected();
      } else if (cmd.equals(MessagesGui.getString("UnixService.unixLaunch"))) {
        launch();
      } else if (cmd.equals(MessagesGui.getString("All.help"))) {
        new HelpFile(MessagesGui.getString("Automize.unixService"));
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * Stores the text and flag into the shared statics before disposing, so the next dialog's
   * loadData sees them.
   */
  void save() {
    launchCode = unixServiceText.getText();
    overideLaunchCode = overideLaunchCodeCheck.isSelected();
    this.dispose();
  }

  void launch() {
    try {
      String command = unixServiceText.getText();
      // An empty field shows a message and returns before any shutdown message is sent.
      if (command.equals("")) {
        JOptionPane.showMessageDialog(null, MessagesGui.getString("UnixService.entCodMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // shut down first
      EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
      GlobalsGui.setStatusText(MessagesGui.getString("UnixService.shutDownMsg"));
      // Polls once a second, on a thread of its own so that the window stays painted. The loop
      // breaks when n reaches 16, so it waits about 16 seconds at most. What follows the wait runs
      // on the event thread again.
      new Thread() {
        public void run() {
          try {
            int n = 0;
            while (EngineLauncher.isEngineRunning()) {
              Thread.sleep(1000L);
              n++;
              if (n > 15) // 1 second intervals
                break;
            }

            // Swing components may only be touched on the event thread, so the result check and
            // the updates after the wait are queued there.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                // Checks again after the wait. If the engine is still running after the roughly 16
                // seconds, an error is shown, the dialog stays open and the statics keep their old
                // values.
                if (EngineLauncher.isEngineRunning() == false) {
                  GlobalsGui.setEngineButton("red");
                  GlobalsGui.setStatusText(MessagesGui.getString("UnixService.engStopMsg"));

                  // now save the data but we don't want it being copied automatically
                  // so just do simply
                  launchCode = unixServiceText.getText();
                  overideLaunchCode = overideLaunchCodeCheck.isSelected();

                  // start up again
                  GlobalsGui.setStatusText(MessagesGui.getString("UnixService.relaunchMsg"));
                  EngineLauncher el = new EngineLauncher();
                  el.start();
                  // Refers to the outer dialog; a plain this here would mean the anonymous
                  // Runnable.
                  UnixService.this.dispose();
                } else {
                  JOptionPane.showMessageDialog(null, MessagesGui.getString("UnixService.shutdownFailMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                  return;
                }
              }
            });
          } catch (Exception e) {
            Log.debug(e);
          }
        }
      }.start();

    } catch (Exception e) {
      Log.debug(e);
    }
  }

  /**
   * nohup keeps the started process running after the terminal hangs up. If building the command
   * line throws, a localized failure message is returned instead, and loadData puts it into the
   * field.
   */
  static String recommendedLaunchCode() {
    try {
      String command = "nohup " + EngineLauncher.getEngineCommandline();
      return command;
    } catch (Exception e) {
      Log.debug(e);
      return MessagesGui.getString("UnixService.failGenCodeMsg");
    }
  }
}
