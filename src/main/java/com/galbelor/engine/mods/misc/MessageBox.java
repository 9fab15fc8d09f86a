/*
 * Shows par[1] in a centered window, with each "*EOL*" token turned into a line break. The
 * constructor blocks its calling thread until the user closes the window. The window listener sets
 * exit, and the constructor polls that flag. Once the flag is set, or on any exception, the
 * constructor disposes the frame. exitCode is 0 on a normal close and 1 on an exception.
 */
package com.galbelor.engine.mods.misc;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class displays a message window frame with the specified message, which the user
 * can just close to dismiss this frame.
 * 
 */
class MessageBox extends Frame{
    private static final long serialVersionUID = 1L;
    
    TextArea MessageBoxText;
    int exitCode = 0;
    /**
     * Written by the window listener on the AWT event thread and read by the polling loop in the
     * constructor.
     */
    boolean exit = false;
    
    public MessageBox(String[] par) {
        try{
            exit = false;
            setTitle(Messages.getString("TaskTypes.MESSAGE"));
            setBounds(new Rectangle(0,0,350,250));       
            
            setLayout(new BorderLayout(10,10));
            MessageBoxText = new TextArea(5,10);
            MessageBoxText.setBackground(Color.lightGray);
            MessageBoxText.setFont(new Font("Dialog", Font.BOLD, 14));
            
            String message = par[1];
           
            String lineSep = Paths.line;
            
            // For example, "Done*EOL*Check logs" displays as two lines.
            message = UtilityMethods.replaceString(message,"*EOL*",lineSep);      
            
            MessageBoxText.setText(message);
            Panel p4 = new Panel(new GridLayout(1,1,10,20));
            p4.add(MessageBoxText);
            add(p4,BorderLayout.CENTER);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            // Before the frame is shown, this is the 350x250 size from setBounds. On a 1920x1080
            // screen, the frame is placed at (785, 415).
            Dimension frameSize = getSize();
            int frameWidth = frameSize.width;
            int frameHeight = frameSize.height;
            setLocation(scrnSize.width/2 - frameWidth/2, scrnSize.height/2 - frameHeight/2);
            toFront();
            setVisible(true);
            
            
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    exit = true;
                }
            });
            // Checks once a second, so the frame can stay on screen for up to a second after the
            // close click. An AWT Frame does not hide itself on close; it disappears only when
            // dispose() runs.
            while (exit == false){
                Thread.sleep(1000);
            }
            exitCode = 0;
        }
        catch (Exception e){
            Log.debug(e);
            exitCode = 1;
        }
        // Reached on both the normal and the error path, so the frame is always released before
        // the constructor returns.
        dispose();
    }
}
