/*
 * Opens the encryption settings window: a frame sized from the screen, with the tabbed pane built
 * by EncryptPanel in the center, a non-floating toolbar at the top and, only when the running
 * program is Automize, a status label at the bottom. Closing the window goes through cancel, which
 * disposes the frame.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class EncryptBrowser extends JFrame {
  
	private static final long serialVersionUID = 1L;
	private JToolBar toolBar;
	
	public EncryptBrowser()
	{
	    super(MessagesGui.getString("Automize.encryptSettings"));
	    
	    // Create the frames main panel
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Dimension scrnSize = toolkit.getScreenSize();
	    // The frame takes 85% of the screen width and 80% of its height, e.g. a 1920x1080 screen
	    // gives 1632x864; the 0,0 position set below is later replaced by centerMe.
	    int frameWidth = (scrnSize.width*17)/20;
	    int frameHeight = (scrnSize.height*8)/10;
	    
	    getContentPane().setLayout(new BorderLayout(10,5));
	    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
	    setIconImage(GlobalsGui.getApplicationImage());
	    
	    // Create and add the tabbedPane to the main panel
	    JTabbedPane tp = new EncryptPanel(this).getEncryptPane();
	    getContentPane().add(tp,BorderLayout.CENTER);
	    
	    // Add Status panel
		if (Programs.getProgram().equals("Automize")) {
			// Create status panel
			GlobalsGui.statusLabel = new JLabel();
			// The label is published through the static GlobalsGui field so other code can write
			// status text into it; it replaces any label stored there before.
			getContentPane().add(GlobalsGui.statusLabel,BorderLayout.SOUTH);
		}
	    
	    // add Toolbar
	    toolBar = new JToolBar();
	    toolBar.setFloatable(false);
	    toolBar.setBorderPainted(false);
	    getContentPane().add(toolBar,BorderLayout.NORTH);
	    
	    GuiUtils.centerMe(this);
	    setVisible(true);
	    
	    addWindowListener( new WindowAdapter() {
		      public void windowClosing( WindowEvent e ) { cancel(); }
		    } );
	}
	
	void cancel() {
		try {
			dispose();
		}catch(Exception e) {Log.debug(e);}
	}

	
}
