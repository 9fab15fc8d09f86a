package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * This program displays an "alarm" message window, which the user can cancel before the
 * alarm time completes.  
 */
class AlarmFrame extends Frame implements ActionListener {
    private static final long serialVersionUID = 1L;
    
    AudioClip audioClip;
    Button stopButton;
    String[] par;
    int exitCode;
    private final Object stopLock = new Object();
    private boolean stopped;

    /**
     * Everything runs inside the constructor, which blocks the calling thread until the alarm
     * period ends or Stop is pressed. par[1] picks the sound, par[2] the length, par[3] the unit.
     */
    public AlarmFrame(String[] par){
        try {
            long duration = 0;
            exitCode = 0;
            String alarm = par[1];
            // Any key other than beep, gong or rooster falls back to the laser sound.
            if (alarm.equals("AlarmTask.beep"))
                alarm = "beep";
            else
                if (alarm.equals("AlarmTask.gong"))
                    alarm = "gong";
                else
                    if (alarm.equals("AlarmTask.rooster"))
                        alarm = "rooster";
                    else
                        alarm = "laser"; 
            
            // A non-numeric length throws here, sets exitCode to 1 and disposes the frame before
            // it is shown.
            duration = Long.parseLong(par[2]);
            String period = par[3];
            // Any unit other than minutes counts as seconds: for example, 2 minutes gives 2 * 60 *
            // 1000 = 120000 ms and 2 seconds gives 2000 ms.
            if (period.equals("AlarmTask.minute"))
                duration = duration * 60 * 1000;
            else
                duration = duration * 1000;
            
            setTitle(Messages.getString("TaskTypes.ALARM"));
            setBounds(new Rectangle(0,0,250,200));       

            setLayout(new BorderLayout(10,10));
            
            Panel p4 = new Panel(new GridLayout(1,1,10,20));
            stopButton = new Button(Messages.getString("AlarmTask.stop"));
            p4.add(stopButton);
            stopButton.addActionListener(this);    
       
            add(p4,BorderLayout.CENTER);
   
            // center the frame on the screen
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            // Reads the size from setBounds above, 250 by 200, so the frame must be sized before
            // this centring.
            Dimension frameSize = getSize();
            int frameWidth = frameSize.width;
            int frameHeight = frameSize.height;
            setLocation(scrnSize.width/2 - frameWidth/2, scrnSize.height/2 - frameHeight/2);
            setVisible(true);
            // The sound file is looked up by name in the images folder, for example "gong.wav".
            String url = "file:" + Paths.IMAGES_FOLDER + File.separator + alarm + ".wav";
            URL Url = new URL(url);
            audioClip = Applet.newAudioClip(Url);
            audioClip.loop();
            // Closing the window only stops the sound; the constructor still sleeps out the full
            // duration before disposing.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    audioClip.stop();
                }
            });
            // Waits out the duration, or until Stop is pressed.
            long end = System.currentTimeMillis() + duration;
            synchronized (stopLock) {
                long left;
                while (!stopped && (left = end - System.currentTimeMillis()) > 0)
                    stopLock.wait(left);
            }
            audioClip.stop();
        }
        catch (Exception e) {
            Log.debug(e);
            exitCode = 1;
        }
        dispose();
    }

    /**
     * The Stop button stops the sound and ends the constructor's wait early; the constructor then
     * disposes the frame.
     */
    public void actionPerformed(ActionEvent e) {
        audioClip.stop();
        exitCode = 0;
        synchronized (stopLock) {
            stopped = true;
            stopLock.notifyAll();
        }
    }
}
