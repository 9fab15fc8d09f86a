package com.galbelor.gui.utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A toolbar button with a small arrow beside it that opens a menu. When runFirstMenuOption is on,
 * a click on the main button also runs the first item of the menu.
 */
public class DropDownButton extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton mainButton;
	private JButton arrowButton = new BasicArrowButton(BasicArrowButton.SOUTH);
	private JMenu menu = new JMenu();
	private boolean runFirstMenuOption = true;

	public DropDownButton(JButton mainButton) {
		super(new BorderLayout(0, 0));
		this.mainButton = mainButton;
		setOpaque(false);
		add(mainButton, BorderLayout.CENTER);
		add(arrowButton, BorderLayout.EAST);
		arrowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menu.getPopupMenu().show(DropDownButton.this.mainButton, 0, DropDownButton.this.mainButton.getHeight());
			}
		});
		mainButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (runFirstMenuOption && menu.getItemCount() > 0) {
					JMenuItem first = menu.getItem(0);
					if (first != null) first.doClick();
				}
			}
		});
	}

	public JMenu getMenu() {
		return menu;
	}

	public void setRunFirstMenuOption(boolean runFirstMenuOption) {
		this.runFirstMenuOption = runFirstMenuOption;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mainButton.setEnabled(enabled);
		arrowButton.setEnabled(enabled);
	}
}
