/*
 * Shows a small window with a Stop button and loops an alarm sound until a timed deadline passes
 * or Stop is pressed, then disposes itself. All the work runs in the constructor, which parses the
 * parameters, builds and shows the frame, starts the clip and waits on stopLock. actionPerformed,
 * called on the Swing event thread, sets stopped under the same lock to end that wait early.
 * exitCode is 1 if any step throws, otherwise 0.
 */
package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.GuiUtils;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

class AlarmFrame extends JFrame implements ActionListener {

  private static final long serialVersionUID = 1L;
  AudioClip  audioClip;
  JButton stopButton;
  String  par[];
  int     exitCode;
  private final Object stopLock = new Object();
  private boolean stopped;


  public AlarmFrame(String[] par) {
    try
      {
      long      duration = 0;
      exitCode = 0;

      String alarm  = par[1];
      // Unrecognised sound keys, including "AlarmTask.laser", fall through to the laser sound.
      if      (alarm.equals("AlarmTask.beep"))   alarm = "beep";
      else if (alarm.equals("AlarmTask.gong"))   alarm = "gong";
      else if (alarm.equals("AlarmTask.rooster"))alarm = "rooster";
      else                                       alarm = "laser";
  
      duration = Long.parseLong(par[2]);
      String period = par[3];
      // Duration is kept in milliseconds: par[2]="5" with "AlarmTask.minute" gives 5*60*1000 =
      // 300000, and any other period value counts as seconds, giving 5000.
      if (period.equals("AlarmTask.minute"))  duration = duration * 60 * 1000;
      else                                    duration = duration * 1000;

      setTitle(Messages.getString("TaskTypes.ALARM"));
      this.setBounds(new Rectangle(0, 0, 250, 200));
      this.getContentPane().setLayout(new BorderLayout(10,10));
      JPanel buttonPanel = new JPanel(new GridLayout(1, 1, 10, 20));

      stopButton = new JButton(Messages.getString("AlarmTask.stop"));
      buttonPanel.add(stopButton); 
      stopButton.addActionListener(this);

      getContentPane().add(buttonPanel, BorderLayout.CENTER);
      GuiUtils.centerMe(this);
      this.setIconImage(GlobalsGui.getApplicationImage());
      this.setVisible(true);
  
      // A relative file URL such as "file:images/gong.wav" (with a '/' separator), resolved
      // against the current working directory.
      String url = "file:images" + File.separator + alarm + ".wav";
      URL audioUrl = new URL(url);
      audioClip = Applet.newAudioClip(audioUrl);
      audioClip.loop();

      addWindowListener(new WindowAdapter() 
        {
        // Closing the window only silences the clip; stopped stays false, so the constructor keeps
        // waiting until the deadline.
        public void windowClosing(WindowEvent e) {audioClip.stop();}
        }); 

      // Blocks the constructing thread for the full duration, or until Stop is pressed.
      long end = System.currentTimeMillis() + duration;
      synchronized (stopLock)
        {
        long left;
        while (!stopped && (left = end - System.currentTimeMillis()) > 0) stopLock.wait(left);
        }
      audioClip.stop();
      }
    catch(Exception e)
      { 
      Log.debug(e);
      exitCode = 1;
      }

    dispose();
  
    }


  public void actionPerformed(ActionEvent e) 
    {
    // Stop sets 0 and wakes the constructor's wait so it ends early; the constructor then
    // disposes the frame.
    audioClip.stop();
    exitCode = 0;
    synchronized (stopLock)
      {
      stopped = true;
      stopLock.notifyAll();
      }
    }


  }
