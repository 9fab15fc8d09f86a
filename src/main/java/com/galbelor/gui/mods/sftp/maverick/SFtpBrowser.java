/*
 * Builds the SFTP browser frame, sized to a share of the screen. SFtpPanel's pane sits in the
 * center and its toolbar buttons at the top. When the program is "Automize", a status label is
 * also placed at the bottom and stored in MainToolbar.statusLabel. Closing the window goes through
 * cancel, which disconnects the static SSH client held by SFtpPanel. main sets up program, logging
 * and locale before building the frame and passing it to SFtpProfiles.
 */
package com.galbelor.gui.mods.sftp.maverick;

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

public class SFtpBrowser extends JFrame{
	private static final long serialVersionUID = 1L;
	
	private JToolBar toolBar;
	/**
	 * Set only by main; when true, cancel also exits the JVM.
	 */
	static boolean external = false;
	
	public static void main(String[] args) {
		try {
			Programs.setProgram("Automize");
			external = true;
			Log.initialize();
			Engine.resetApplicationLocale();
			SFtpBrowser fb = new SFtpBrowser();
			new SFtpProfiles(fb);

		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/** Creates a new instance of SFtpBrowser */
	public SFtpBrowser() {
		super(MessagesGui.getString("Automize.sftpBrowser"));
		Toolkit toolkit = Toolkit.getDefaultToolkit();  
	    Dimension scrnSize = toolkit.getScreenSize();

	    // The multiplication runs before the division to keep integer precision: a 1920x1080
	    // screen gives 1440x756, that is 75 percent of the width and 70 percent of the height.
	    int frameWidth  = scrnSize.width * 15 / 20;
	    int frameHeight = scrnSize.height * 7 / 10;

		getContentPane().setLayout(new BorderLayout(10, 5));
		setBounds(new Rectangle(0,0,frameWidth,frameHeight));
		setIconImage(MainToolbar.getApplicationImage());
		
		/* ----- Create and add center panel to main frame -------- */
		getContentPane().add(new SFtpPanel(this).getSFtpPane(), BorderLayout.CENTER);
		
		/* ----- Create and add toolbar to main frame -------- */
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		SFtpPanel.addToolbarButtons(toolBar);
		toolBar.setBorderPainted(false);
		getContentPane().add(toolBar,BorderLayout.NORTH);
		
		/* ----- Create and add status bar to main frame -------- */
		if(Programs.getProgram().equals("Automize")) {
			MainToolbar.statusLabel = new JLabel();
			getContentPane().add(MainToolbar.statusLabel,BorderLayout.SOUTH);
		}	    
	    GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	    // A proportional divider location only takes effect once the split pane has been realized,
	    // so this call comes after setVisible.
	    SFtpPanel.transferSplitPane.setDividerLocation(.5);
	    /* ----- Add listeners to main frame -------- */
		addWindowListener(new WindowAdapter() {			
			public void windowClosing(WindowEvent e){
				cancel();
			}
		});
	}
	
	void cancel(){
		try {
			// A non-null SFTP client is taken to mean a live session. The shared SSH client is
			// then disconnected, and the SFTP reference is cleared so a later check sees no
			// connection.
			if(SFtpPanel.sftpClient != null) {
				SFtpPanel.sshClient.disconnect();
				SFtpPanel.sftpClient = null;
			}
			dispose();
			if (external) System.exit(0);
		} catch (Exception e) {
			// A failure during disconnect is logged and skips the dispose and exit that follow it.
			Log.debug(e);
		}
	}
}
