package com.galbelor.gui.mods.archive;

import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A component to display a String as plain text in a window.
 */
class TextViewer
    extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
     * Constructor--creates a window to display the contents of a string.
     * The String is displayed as plain text in the window's text area.
     * @param text the String to display
     * @param name the window title
     */
    TextViewer(String text, String name) { 
        super(name);
        
        // construct the GUI elements with the text already loaded
        JTextArea ta = new JTextArea(text);
        JScrollPane sp = new JScrollPane(ta);
        
        // set up the JFrame
        this.getContentPane().add(sp, BorderLayout.CENTER);
        // JFrame only hides on close by default; this handler disposes the window instead, so it
        // is released.
        this.addWindowListener(new WindowEventHandler(this));
        this.setSize(500, 500);
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);
    }

    /**
     * The inner class to handle window closing events.
     */
    static class WindowEventHandler
        extends WindowAdapter {

        /**
         * Kept so the handler disposes the exact window it was attached to.
         */
        final TextViewer viewer;

        WindowEventHandler(TextViewer viewer) {
            this.viewer = viewer;
        }
        
        public void windowClosing(WindowEvent evt) {
            viewer.dispose();
        }
    }
}
