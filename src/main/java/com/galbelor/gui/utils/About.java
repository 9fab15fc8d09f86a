package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Programs;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class About extends JDialog {

	/**
	 * Constant serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	JButton iconButton;

	JLabel versionLabel, copyrigthLabel, companyLabel, websiteLabel;

	public About(Frame f) {

		super(f, MessagesGui.getString("About.title"), true);

		this.setBounds(new Rectangle(0, 0, 350, 300));
		getContentPane().setLayout(new BorderLayout(10, 0));

		versionLabel = new JLabel(Programs.getProgramDisplayString() + " " + Engine.getVersion(), SwingConstants.RIGHT);
		copyrigthLabel = new JLabel(MessagesGui.getString("About.copyright"), SwingConstants.RIGHT);
		companyLabel = new JLabel(MessagesGui.getString("About.company"), SwingConstants.RIGHT);
		websiteLabel = new JLabel(MessagesGui.getString("About.website"), SwingConstants.RIGHT);

		// The icon sits in a borderless button so it shows as a plain image.
		iconButton = new JButton(GlobalsGui.getApplicationIcon());
		iconButton.setBorderPainted(false);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(iconButton);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(versionLabel);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p3.add(copyrigthLabel);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p4.add(companyLabel);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p5.add(websiteLabel);

		// Five rows, one per panel, with no vertical gap; the grid goes in NORTH, so any spare
		// height in the 350 by 300 window stays below it.
		JPanel p6 = new JPanel(new GridLayout(5, 1, 10, 0));
		p6.add(p1);
		p6.add(p2);
		p6.add(p3);
		p6.add(p4);
		p6.add(p5);

		getContentPane().add(p6, BorderLayout.NORTH);

		GuiUtils.centerMe(this);
		this.setVisible(true);

		// Runs only after the modal dialog has been closed, since setVisible blocks until then.
		new HelpFile(this);

	}
}
