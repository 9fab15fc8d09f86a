/*
 * Shows usage tips one at a time in a separate undecorated-by-this-class JFrame held in the window
 * field; the Splash frame itself is never shown. At construction, loadTips reads resource keys
 * such as "TaskPane.tip0" through "TaskPane.tip24" into a static array, and showNextTip cycles
 * through them. Closing through dispose copies the startup checkbox into the static startupTips
 * flag so other code can read it after the window is gone.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 *  Tip box
 */
public class Splash extends JFrame implements ActionListener {

private static final long serialVersionUID = 1L;

Toolkit toolkit = Toolkit.getDefaultToolkit();

  JFrame window = new JFrame();

  JLabel label = new JLabel(GlobalsGui.getApplicationIcon());

  JCheckBox startupBox = new JCheckBox(MessagesGui.getString("Splash.startupTipLabel"));

  JTextArea tipLabel;

  JButton nextTip = new JButton(MessagesGui.getString("Splash.nextTip"));

  JButton cancel = new JButton(MessagesGui.getString("All.close"));
  
  public static boolean startupTips = false;

  /**
   * Static, so a new tip window continues from the tip after the one last shown instead of
   * starting at the first.
   */
  private static int tipNum = 0;

  /**
   * Each load adds at most 50 entries: 2 prefixes times indexes 0 to 24.
   */
  static String[] tips = new String[1000]; // Get up to 1000 tips
  static int totalTips = 0; // Count we've received

  // Resource key prefixes to pull tips from (can handle more than 1)
  String[] resources = { "TaskPane.tip",
    "SchedulePane.tip"
  };

  /**
   * loadTips must run before showNextTip, which reads the filled array and totalTips.
   */
  public Splash() {

    Border raisedbevel = BorderFactory.createRaisedBevelBorder();
    Border loweredbevel = BorderFactory.createLoweredBevelBorder();
    Border compound = BorderFactory.createCompoundBorder(raisedbevel, loweredbevel);

    tipLabel = new JTextArea(6, 40);

    loadTips();
    showNextTip();

    tipLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    tipLabel.setLineWrap(true);
    tipLabel.setWrapStyleWord(true);
    tipLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
    tipLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    tipLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);

    JPanel p1 = new JPanel(new BorderLayout(0, 0));
    JPanel p2 = new JPanel(new FlowLayout());

    p2.add(startupBox);
    p2.add(nextTip);
    p2.add(cancel);
    p2.add(label);

    p1.add(tipLabel, BorderLayout.CENTER);
    p1.add(p2, BorderLayout.SOUTH);
    p1.setBorder(compound);

    window.getContentPane().add(p1, BorderLayout.CENTER);

    // Positions the window from the components' preferred sizes before packing; the window is not
    // re-centred after the final pack.
    centerWindow();
    window.pack();

    // Reflects the static flag, so the checkbox shows what the last closed window recorded.
    startupBox.setSelected(startupTips);

    // Listener
    cancel.addActionListener(this);
    nextTip.addActionListener(this); // for next tips button

    window.setVisible(true);
    window.toFront();
  } // constructor

  /**
   * Overrides JFrame.dispose so that closing records the checkbox state, then disposes the inner
   * window that is actually on screen.
   */
  public void dispose() {
    startupTips = startupBox.isSelected(); // to keep record of it now
    window.dispose();
  }

  public void actionPerformed(ActionEvent ae) {
    String cmd = ae.getActionCommand();

    // Both commands are the buttons' localized labels, compared against the same message keys used
    // to create them.
    if (cmd.equals(MessagesGui.getString("All.close"))) {
      dispose();
    }
    if (cmd.equals(MessagesGui.getString("Splash.nextTip"))) {
      showNextTip();
    }
  } // actionPerformed

  /**
   * Wraps before reading. With totalTips 3 and tipNum 3, tipNum becomes 0, tips[0] is shown and
   * tipNum becomes 1. With no tips loaded, tips[0] is null and setText(null) leaves the area
   * empty.
   */
  private void showNextTip() {

    if (tipNum >= totalTips) { // cycle back to zero
      tipNum = 0;
    }
    tipLabel.setText(tips[tipNum]);
    tipNum++;
  } // end of showNextTip

  /**
   * Uses the wider of the icon and the tip area, and their summed heights. For example, a
   * 1920x1080 screen with width 500 and height 200 gives location (710, 440).
   */
  private void centerWindow() {
    Dimension scrnSize = toolkit.getScreenSize();

    Dimension labelSize = label.getPreferredSize();
    Dimension tipLabelSize = tipLabel.getPreferredSize();
    int labelWidth;
    if (labelSize.width > tipLabelSize.width) {
      labelWidth = labelSize.width;
    } else {
      labelWidth = tipLabelSize.width;
    }
    int labelHeight = labelSize.height + tipLabelSize.height;
    // Place it center-screen
    window.setLocation(scrnSize.width / 2 - (labelWidth / 2), scrnSize.height / 2 - (labelHeight / 2));
    window.pack();
  }

  private void loadTips() {
    try {

      int j;
      int i;
      String resource;
      String tip;

      for (j = 0; j < resources.length; j++) {
        for (i = 0; i < 25; i++) {
          // Get tip from resource file
          resource = resources[j] + Integer.toString(i);
          tip = MessagesGui.getString(resource);
          // Keys that do not resolve are skipped, so the tip count is only the keys actually
          // present, with no gaps in the array.
          if (!tip.startsWith("!")) { // "!" marks an unresolved key
            tips[totalTips] = tip;
            totalTips++;
          }
        }
      }
    } catch (Exception e) {
      Log.debug(e);
    }
  }

}
