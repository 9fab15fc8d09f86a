/*
 * Gives a text field, area or pane a right-click menu with copy, paste, cut and select all. An
 * instance is registered as the component's mouse listener. A popup trigger on press, click or
 * release shows the menu at the pointer. Choosing an item returns to actionPerformed, which calls
 * the matching helper on the wrapped component.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

/**
 * creates a right-click menu to a JTextComponent
 * it uses copy, cut and paste Action-Listener that are JMenuItems
 */
public class CopyPasteClipboard 
					   extends JFrame
                       implements ClipboardOwner, MouseListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	JPopupMenu popup = new JPopupMenu();
	JTextComponent textComponent;
	/**
	 * The system clipboard is read only by paste to check that it holds text; copy and cut go
	 * through the component's own clipboard support.
	 */
	Clipboard clipboard = getToolkit().getSystemClipboard();

    JMenuItem cutItem = new JMenuItem(MessagesGui.getString("CopyPasteClipboard.cutMenu"));
    JMenuItem copyItem = new JMenuItem(MessagesGui.getString("CopyPasteClipboard.copyMenu"));
    JMenuItem pasteItem = new JMenuItem(MessagesGui.getString("CopyPasteClipboard.pasteMenu"));
    JMenuItem selectAllItem = new JMenuItem("Select All");
    
    public CopyPasteClipboard(JTextField textField) {
        this.textComponent = textField;
        init();
    }
    public CopyPasteClipboard(JTextArea textArea) 
    {
        this.textComponent = textArea;
        init();
    }
    public CopyPasteClipboard(JTextPane textPane) {
        this.textComponent = textPane;
        init();
    }

    private void init() {
        // add elements to right-clickpopup
        popup.add(copyItem);
        popup.add(pasteItem);
        popup.addSeparator();
        popup.add(cutItem);
        popup.addSeparator();
        popup.add(selectAllItem);

        // add action listeners
        cutItem.addActionListener(this);
        pasteItem.addActionListener(this);
        copyItem.addActionListener(this);
        selectAllItem.addActionListener(this);
    }
    
    /**
     * The trigger is checked on press, click and release because platforms differ in which mouse
     * event reports it.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    public void mouseClicked(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }

    
    public void actionPerformed(ActionEvent ae) {
 	try
 	{
 	    String cmd = ae.getActionCommand();
 	    Object obj = ae.getSource();
 	    
 	    // Menu items use their label as their action command, so the localized labels are matched
 	    // here; Select All is matched by its source instead.
 	    if ( cmd.equals( MessagesGui.getString("CopyPasteClipboard.copyMenu") ))
 	        copy();
 	    else if ( cmd.equals( MessagesGui.getString("CopyPasteClipboard.pasteMenu") )) 	       
 	    	paste();           
 	    else if ( cmd.equals( MessagesGui.getString("CopyPasteClipboard.cutMenu") ) )
 		   cut();
 	   else if (obj == selectAllItem)
		   selectAll();
 		
 	} catch (Exception e)	{Log.debug(e);}
	}   
	
	public void lostOwnership(Clipboard clipboard, Transferable transferable) {
	}

    // cut only when some text is selected
    private void cut() 
    {
    	// getSelectedText returns null when nothing is selected, and cut then does nothing.
    	String selectedtext = textComponent.getSelectedText();
 
    	if(selectedtext!=null)
    		textComponent.cut();
    }
    
    void copy()
    {
        textComponent.copy();
    }
    
    void paste() 
    {
        // Paste goes ahead only when the clipboard has contents that offer a string flavour;
        // anything else is ignored without a message.
        Transferable value = clipboard.getContents(this);
        if (value == null)
            return;
        if (value.isDataFlavorSupported(DataFlavor.stringFlavor)) 
        {
        	try
        	{
	                textComponent.paste();
        	}
        	 catch (Exception e)	{Log.debug(e);}
        }
    }
    
    private void selectAll() 
    {
    	// Focus is requested first so that the selection highlight shows in the component.
    	textComponent.requestFocus();
    	textComponent.selectAll();
	} 
}
