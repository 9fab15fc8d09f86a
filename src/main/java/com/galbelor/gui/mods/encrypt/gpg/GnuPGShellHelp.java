/*
 * Opens a frame showing a command in a one-line text field at the top and the instruction list
 * below it in a text area, one item per line. The initial bounds are 85% of screen width and 80%
 * of height, but pack then resizes the frame to its components' preferred size before it is
 * centered and shown.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GnuPGShellHelp extends JFrame
{
	private static final long serialVersionUID = 1L;


	public GnuPGShellHelp(String title, String command, ArrayList<?> instructions)
	{
    	//Set Help Log title
        this.setTitle(title);

        // size the frame from the screen size
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        int frameWidth = scrnSize.width * 17/20;
        int frameHeight = scrnSize.height * 8/10;
        this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout( new BorderLayout(10, 5) );
        
        // Only the command field gets the CopyPasteClipboard mouse listener; the instruction area
        // below does not.
        JTextField tf = new JTextField(command, 40);
        
             
        tf.addMouseListener(new CopyPasteClipboard(tf));
        
        JTextArea helpArea = new JTextArea(5,40);

        for (int i=0;i < instructions.size();i++)
        {
        	// Each element's toString is appended with Paths.line, so an empty list leaves the
        	// area blank and its preferred height at five rows.
        	helpArea.append(instructions.get(i).toString() + Paths.line);
        }
        
	    // This replaces the layout set above with larger 30-pixel gaps before any component is
	    // added.
	    getContentPane().setLayout(new BorderLayout(30, 30));
	    getContentPane().add(tf,BorderLayout.NORTH);
	    getContentPane().add(helpArea,BorderLayout.CENTER);
	    this.setIconImage(MainToolbar.getApplicationImage());     
        this.pack();
        GuiUtils.centerMe(this);
        this.setVisible(true);
        
        GuiUtils.addEscapeListener(this);
        
	}	
}
