/*
 * An empty Swing panel whose action handler does nothing with any event it receives.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class EncryptLocker extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {

	}

}
