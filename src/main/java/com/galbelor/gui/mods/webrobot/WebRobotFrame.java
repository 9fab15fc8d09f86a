/*
 * Opens a top-level window sized from the screen and centered, holding a WebRobotPanel for the
 * given task file. For one program name it also creates a new status label, stores it in the
 * shared MainToolbar.statusLabel and shows it along the bottom.
 */
package com.galbelor.gui.mods.webrobot;

import com.galbelor.engine.core.Programs;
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

public class WebRobotFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create a new WebRobotFrame object.
	 */
	public WebRobotFrame(JFrame parent, String taskFilepath) {
		super("WebRobotDeveloper");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Multiplying before dividing keeps integer precision: a 1920 x 1080 screen gives 1440 x
		// 756, three quarters of the width and seven tenths of the height.
		int frameWidth = scrnSize.width * 15/20;
		int frameHeight = scrnSize.height * 7/10;
		this.getContentPane().setLayout(new BorderLayout(10, 5));
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.setIconImage(MainToolbar.getApplicationImage());
		WebRobotPanel wrp = new WebRobotPanel(parent, taskFilepath);
		this.getContentPane().add(wrp, "Center");
		if(Programs.getProgram().equals("Automize")) {
			MainToolbar.statusLabel = new JLabel();
			this.getContentPane().add(MainToolbar.statusLabel, "South");
		}
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
		// Closing from the title bar goes through cancel().
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	void cancel() {
	}
}
