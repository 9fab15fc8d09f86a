/*
 * Builds and shows the window that hosts the XML panel when run. The frame is sized to 75% of the
 * screen width and 70% of its height, for example 1440 by 756 on a 1920 by 1080 screen. It is then
 * centred, given the application icon, and ends the JVM when closed.
 */
package com.galbelor.gui.mods.xml;

import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

class XMLPanelLauncher implements Runnable {

	@Override
	public void run()
	{
		JFrame frame=new JFrame();
        frame.addWindowListener(new ExitOnCloseListener(this));

        // size us
        Toolkit toolkit =  java.awt.Toolkit.getDefaultToolkit ();
        Dimension scrnSize = toolkit.getScreenSize();
        int frameWidth = scrnSize.width * 15/20;
        int frameHeight = scrnSize.height * 7/10;

        frame.getContentPane().setLayout(new BorderLayout(10, 5));
        frame.setBounds(new Rectangle(0,0,frameWidth,frameHeight));

        // set the icon image
		frame.setIconImage(MainToolbar.getApplicationImage());
		
        frame.getContentPane().add(new XMLPanel(frame));
        GuiUtils.centerMe(frame);
        frame.setVisible(true);
	}
}
