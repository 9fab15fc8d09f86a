/*
 * Replaces an application frame with a small borderless window that holds only the application
 * icon, placed at a screen position named by a settings key. The constructor stores the frame in a
 * static field, places and shows the icon window, and attaches a click handler that brings the
 * stored frame back. Any exception during construction is only logged.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Shows a small window with the application icon in place of the application window.
 * When the icon is clicked, the admin password is checked, the small window is
 * closed and the application window is displayed again.
 */
public class Iconify extends JFrame 
{
	private static final long serialVersionUID = 1L;
	Toolkit toolkit =Toolkit.getDefaultToolkit ();
	JWindow window =new JWindow();
	/**
	 * Static, so every instance shares it; a click on any icon window shows whichever frame was
	 * stored last.
	 */
	public static JFrame frame;
	JLabel label =new JLabel(GlobalsGui.getApplicationIcon());

	public Iconify(JFrame f, String location) 
	{
		try
		{
			frame = f;
	        window.getContentPane().add(label, BorderLayout.CENTER);
			setIconLocation(location);
	        window.setVisible(true);
	        window.addMouseListener(new MouseAdapter()
	        {
	          public void mouseClicked(MouseEvent e) 
	          {
	        	// The password routine runs first, then the icon window is disposed, and only then
	        	// is the stored frame made visible again.
	        	AdminPassword.checkAdminPassword();
	          	window.dispose();
	          	frame.setVisible(true);
	          }
	        });			
		}
		catch(Exception e){Log.debug(e);}
	}

	void setIconLocation(String location) 
	{
		// An unset position falls back to center; a key that matches none of the branches below
		// leaves the window at its default location.
		if(location.equals("notSet"))
			location ="SettingsWindow.center";
		Dimension scrnSize = toolkit.getScreenSize();
	    Dimension frameSize = window.getSize();
	    int frameWidth =(int) frameSize.width;
	    int frameHeight =(int) frameSize.height;
		if(location.equals("SettingsWindow.center"))
		    window.setLocation(
		        scrnSize.width / 2 - frameWidth / 2,
		        scrnSize.height / 2 - frameHeight / 2);		
		if(location.equals("SettingsWindow.topLeft"))
		    window.setLocation(
			        scrnSize.width / 10 - frameWidth / 2,
			        scrnSize.height / 10 - frameHeight / 2);
		// For example, a 1000-pixel-wide screen and a 40-pixel-wide window give x = 900 + 20 =
		// 920; the right and bottom positions add half the window size instead of subtracting it.
		if(location.equals("SettingsWindow.topRight"))
		    window.setLocation(
		        scrnSize.width *9/ 10 + frameWidth / 2,
		        scrnSize.height / 10 - frameHeight / 2);
		if(location.equals("SettingsWindow.bottomLeft"))
		    window.setLocation(
	        	scrnSize.width / 10 - frameWidth / 2,
	        	scrnSize.height *9/ 10 + frameHeight / 2);
		if(location.equals("SettingsWindow.bottomRight"))
		    window.setLocation(
	        	scrnSize.width *9/ 10 + frameWidth / 2,
	        	scrnSize.height *9/ 10 + frameHeight / 2);
		// Sizes the window to the icon label's preferred size; the location set above is kept.
		window.pack();
	}
	

}
