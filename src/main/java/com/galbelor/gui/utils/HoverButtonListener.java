package com.galbelor.gui.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Shows the border of a flat toolbar button while the mouse is over it.
 */
public class HoverButtonListener extends MouseAdapter {

	public void mouseEntered(MouseEvent e) {
		AbstractButton button = (AbstractButton)e.getSource();
		if (button.isEnabled()) button.setBorderPainted(true);
	}

	public void mouseExited(MouseEvent e) {
		((AbstractButton)e.getSource()).setBorderPainted(false);
	}
}
