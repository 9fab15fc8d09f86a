/*
 * Adds a right-click cut, copy and paste menu to one Swing text component. The instance is
 * registered as a mouse listener on that component and opens the popup at the click point. Menu
 * choices are routed back to actionPerformed, which calls the component's own clipboard
 * operations. Each constructor stores the component and then calls init, which builds the menu and
 * wires the items.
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

public class CopyPasteClipboard extends JFrame  implements ClipboardOwner,MouseListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	JPopupMenu popup=  new JPopupMenu();
	JTextComponent textComponent;
	/**
	 * Only paste reads this clipboard, to check that it holds text before the component pastes;
	 * cut and copy go through the component's own methods.
	 */
	Clipboard clipboard= getToolkit().getSystemClipboard();	
	
	JMenuItem cutItem = new JMenuItem(MessagesGui.getString("CopyPasteClipboard.cutMenu"));
	JMenuItem copyItem= new JMenuItem(MessagesGui.getString("CopyPasteClipboard.copyMenu"));
	JMenuItem pasteItem = new JMenuItem(MessagesGui.getString("CopyPasteClipboard.pasteMenu"));
	
	/** Constructor for editing a JTextField. */
	public CopyPasteClipboard(JTextField comp)
	{
		textComponent= comp;
		init();
	}
	
	/** Constructor for editing a JTextArea. */
	public CopyPasteClipboard(JTextArea comp)
	{
		textComponent= comp;
		init();
	}
	
	/** Constructor for editing a JTextPane. */
	public CopyPasteClipboard(JTextPane comp)
	{
		textComponent= comp;
		init();
	}
	
	/** Initializes common objects for 3 constructors. */
	private void init()
	{
		popup.add(copyItem);
		popup.add(pasteItem);
		popup.addSeparator();
		popup.add(cutItem);
		
		cutItem.addActionListener(this);
		pasteItem.addActionListener(this);
		copyItem.addActionListener(this);
	}
	
	/** Listener for right-mouse-clicked triggers menu */
	public void mousePressed(MouseEvent e)
	{
		// Some platforms raise the popup trigger on press and others on release, so all three
		// mouse handlers test isPopupTrigger.
		if (e.isPopupTrigger() ) 
		popup.show(e.getComponent(),e.getX(),e.getY());
	};
	public void mouseClicked(MouseEvent e)
	{
		if (e.isPopupTrigger() ) 
		popup.show(e.getComponent(),e.getX(),e.getY());
	};
	public void mouseReleased(MouseEvent e)
	{
		if( e.isPopupTrigger()) 
		popup.show(e.getComponent(),e.getX(),e.getY());
	};
	public void mouseEntered(MouseEvent e){};
	public void mouseExited(MouseEvent e){};
	
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd= ae.getActionCommand();
			// A menu item's action command defaults to its label, so the choice is matched against
			// the same message strings the items were built with; any exception is only logged.
			if (cmd.equals(MessagesGui.getString("CopyPasteClipboard.copyMenu")))
			copy();
			else if (cmd.equals(MessagesGui.getString("CopyPasteClipboard.pasteMenu")))
			paste();
			else if (cmd.equals(MessagesGui.getString("CopyPasteClipboard.cutMenu")))
			cut();
		}
    catch (Exception e) { Log.debug(e); }
	}
	
	public void lostOwnership(Clipboard clipboard, Transferable transferable){}
	
	/** cut, copy and paste methods */
	private void cut()
	{
		// With nothing selected, cut is skipped and the text is left unchanged.
		String selectedtext= textComponent.getSelectedText();
		if (selectedtext != null)
		  textComponent.cut();
	}
	
	void copy()
	{
		textComponent.copy();
	}
	
	void paste()
	{
		// Pasting happens only when the clipboard content can be read as a string; empty or
		// non-text content leaves the component unchanged.
		Transferable value= clipboard.getContents(this);
    if (value != null && value.isDataFlavorSupported(DataFlavor.stringFlavor))
    { 
      try
      {  
      	textComponent.paste();
      }
      catch (Exception e) {Log.debug(e);}
    } 
	}
	
}
