/*
 * Frame that hosts the SFTP panel, either inside the application or as a standalone program
 * started through main. Main sets the program name, starts logging and the locale, and builds the
 * frame. It then opens the profiles dialog on the panel that the constructor stored in the static
 * field. Window closing goes to cancel, which disconnects an open connection, disposes the frame,
 * and exits the JVM only in standalone mode.
 */
package com.galbelor.gui.mods.sftp.jscape;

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

public class SFtpBrowser_jscape extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Static so main can hand the panel built by the constructor to the profiles dialog; creating
	 * another frame overwrites it.
	 */
	static SFtpPanel_jscape sftpPanel_jscape;
	static boolean external = false;
	
	public static void main(String args[]) {
		try {
			Programs.setProgram("Automize");
			// Set before construction so cancel later calls System.exit; it is never reset, so it
			// stays true for the life of the JVM.
			external = true;
			Log.initialize();
			Engine.resetApplicationLocale();
			new SFtpBrowser_jscape();
			new SFtpProfiles_jscape(sftpPanel_jscape);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/*-----------------------------------------------*/
	/*		default constructor					 */
	/*-----------------------------------------------*/	
	public SFtpBrowser_jscape() {
		super(MessagesGui.getString("Automize.sftpBrowser") + "-J");

		Toolkit toolkit = Toolkit.getDefaultToolkit ();
		Dimension scrnSize = toolkit.getScreenSize();
		// Frame takes three quarters of the screen width and seven tenths of its height, e.g. a
		// 1920 x 1080 screen gives 1440 x 756.
		int w = (3 * scrnSize.width) / 4;
		int h = (7 * scrnSize.height) / 10;

		this.getContentPane().setLayout(new BorderLayout(10, 5));
		this.setBounds(new Rectangle(0, 0, w, h));
		this.setIconImage(MainToolbar.getApplicationImage());

		sftpPanel_jscape = new SFtpPanel_jscape(this);
		this.getContentPane().add(sftpPanel_jscape.getSFtpPane(), BorderLayout.CENTER);
		
		GuiUtils.centerMe(this);
		this.setVisible(true);		
		new HelpFile(this);
		// Set after setVisible, when the split pane has a real size; a proportional divider
		// location set before layout has no effect.
		sftpPanel_jscape.getTransferSplitPane().setDividerLocation(0.5);	
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { 
				cancel();
			}
		});		
	}

	/*-----------------------------------------------*/
	/*		cancel									 */
	/*-----------------------------------------------*/	
	void cancel() {
		try {
			// Disconnect is called only for an existing, connected transfer object; otherwise
			// cancel goes straight to dispose.
			if ((sftpPanel_jscape.getFileTransfer() != null)
					&& (sftpPanel_jscape.getFileTransfer().get_IsConnected())) {
				sftpPanel_jscape.getFileTransfer().Disconnect();
			}
			this.dispose();
			if (external) System.exit(0);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
