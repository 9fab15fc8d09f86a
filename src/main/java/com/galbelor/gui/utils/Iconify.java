/*
 * Puts an icon either in the system tray or in a small borderless desktop window, which brings the
 * given frame back when it is activated. The location string chooses the route:
 * "SettingsWindow.systemTray" uses the tray, and any other value places a desktop icon, with
 * setIconLocation reading the value as a screen position. Activating either icon runs the admin
 * password check, removes the icon and makes the frame visible again. All the work happens in the
 * constructor.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

public class Iconify extends JFrame {

	private static final long serialVersionUID = 1L;
	private JWindow window = new JWindow();
	
	/**
	 * Iconify main parent form
	 * @param f
	 * @param location
	 */
	public Iconify(final JFrame f, String location) {    
        if (location.equals("SettingsWindow.systemTray")) {
        	iconifyToSystemTray(f);
        } else {
        	iconifyToDesktop(f, location);
        }
	} // public Iconify() {
	
	private void iconifyToSystemTray(final JFrame f) {
        try {
            //Check the SystemTray is supported
            if (!SystemTray.isSupported()) {
                JOptionPane.showMessageDialog(f, "System Tray is not supported");
                return; 
            }
            final JFrame frame = f;
            final TrayIcon trayIcon =
                    new TrayIcon(MainToolbar.getApplicationSmallImage());

           final SystemTray tray = SystemTray.getSystemTray();

            // Any failure adding the icon is caught below and reported with a message instead.
            tray.add(trayIcon);  
            
            // A TrayIcon's action event is raised by a platform-specific gesture, often a double
            // click, not by every single click.
            trayIcon.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	AdminPassword.checkAdminPassword();
                    // The tray icon is removed before the frame is shown, so each iconify adds
                    // exactly one icon.
                    tray.remove(trayIcon);
                    frame.setVisible(true);
                }
            });   
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(f, "System Tray Icon could not be added.");
        	return;     
        }  
	} // private void iconifyToSystemTray() {
	
	private void iconifyToDesktop(final JFrame f, String location) {
		JLabel label = new JLabel(MainToolbar.getApplicationIcon());
		
		try {
			final JFrame frame = f;
			window.getContentPane().add(label,BorderLayout.CENTER);
			// The position is computed from the window's size before pack() runs, so on this first
			// call the width and height offsets come from the unpacked window.
			setIconLocation(location);
			window.setVisible(true);
			window.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					AdminPassword.checkAdminPassword();
					window.dispose();
					frame.setVisible(true);
				}
			});
		} catch (Exception e) {
    		Log.debug(e); // output any error messages to log for unknown exceptions
	    }
	} // private void iconifyToDesktop(JFrame f) {
	
	/** user can select where to centre icon on desktop for iconify */
    void setIconLocation(String location) { 
    	// "notSet" is treated as centre; an unrecognised value leaves the window at its current
    	// location.
    	if (location.equals("notSet")) {
    		location = "SettingsWindow.center";
    	}
        Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = window.getSize();
        int frameWidth = frameSize.width;
        int frameHeight = frameSize.height;
        
        // Example on a 1920x1080 screen with a 0x0 window: centre gives (960,540), topLeft gives
        // (192,108) and bottomRight gives (1728,972). Integer arithmetic runs left to right, so
        // width*9/10 multiplies before it divides.
        if (location.equals("SettingsWindow.center")){
        	window.setLocation(
        		(scrnSize.width / 2) - (frameWidth / 2),
        		(scrnSize.height / 2) - (frameHeight / 2));
        }
        if (location.equals("SettingsWindow.topLeft")){
        	window.setLocation(
        			(scrnSize.width / 10) - (frameWidth / 2),
        			(scrnSize.height / 10) - (frameHeight / 2));
        }
        if (location.equals("SettingsWindow.topRight")){
        	window.setLocation(
        			(scrnSize.width * 9/10) + (frameWidth / 2),
        			(scrnSize.height / 10) -  (frameHeight / 2));
        }
        if (location.equals("SettingsWindow.bottomLeft")){
        	window.setLocation(
        			(scrnSize.width / 10) -  (frameWidth / 2),
        			(scrnSize.height * 9/10) + (frameHeight / 2));
        }
        if (location.equals("SettingsWindow.bottomRight")){
        	window.setLocation(
        			(scrnSize.width * 9/10) + (frameWidth / 2),
        			(scrnSize.height * 9/10) +  (frameHeight / 2));
        }
        // pack sizes the window to the icon label and keeps the location already set.
        window.pack();
    } // void setIconLocation() {
} // public class Iconify extends JFrame
