/*
 * Top-level frame that hosts an FtpPanel_jscape, either inside the application or started on its
 * own through main. The constructor stores the panel in a static field, so main must create the
 * browser before opening the profiles window that uses it. Closing the window disconnects any live
 * transfer, disposes the frame and, only when started on its own, exits the process.
 */
package com.galbelor.gui.mods.ftp.jscape;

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

public class FtpBrowser_jscape extends JFrame {

	private static final long serialVersionUID = 1L;
	// This variable indicates that the browser runs as a stand-alone
	// program. This info is needed in order to exit the program
	// when user leaves.
	static boolean external = false;
	/**
	 * Static, so main can pass the panel the constructor created to the profiles window.
	 */
	static FtpPanel_jscape ftpPanel_jscape;

	public static void main(String[] args) {
		try {
			Programs.setProgram("Automize");
			external = true;
			Log.initialize();
			Engine.resetApplicationLocale();
			new FtpBrowser_jscape();
			new FtpProfiles_jscape(ftpPanel_jscape);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public FtpBrowser_jscape() {

		// Constructor setup
		super(MessagesGui.getString("Automize.utilFtpBrowser_jscape"));

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Frame takes 75% of the screen width and 70% of its height; a 1920x1080 screen gives
		// 1440x756.
		int frameWidth = ((scrnSize.width * 15) / 20);
		int frameHeight = ((scrnSize.height * 7) / 10);

		getContentPane().setLayout(new BorderLayout(10, 5));
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.setIconImage(MainToolbar.getApplicationImage());
		ftpPanel_jscape = new FtpPanel_jscape(this);
		getContentPane().add(ftpPanel_jscape.getFtpPane(), BorderLayout.CENTER);
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Set after setVisible, because a proportional divider location only takes effect once the
		// split pane has a real size.
		ftpPanel_jscape.getTransferSplitPane().setDividerLocation(0.5);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancel();
			}
		});
	}

	void cancel() {
		try {
			// The null check covers closing before any connection object exists.
			if (ftpPanel_jscape.getFileTransfer() != null
					&& ftpPanel_jscape.getFileTransfer().get_IsConnected()) {
				ftpPanel_jscape.getFileTransfer().Disconnect();
			}
			this.dispose(); // Releases the window's system resources.
			if (external) {
				System.exit(0);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
