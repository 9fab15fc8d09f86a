/*
 * Shows a modal dialog where the user types or browses to a network path; both constructors build
 * the same dialog through createDialog. Because the dialog is modal, setVisible blocks until it is
 * closed. When the constructor returns, the public path field holds the text confirmed with save,
 * or stays empty if the user cancelled.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AddNetworkPath extends JDialog implements ActionListener {
	/**
	 * Constant serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton;
	JButton directoryButton;

	JLabel networkLabel;
	JTextField networkText;
	JTextArea helpArea;
	/**
	 * Result read by the caller after construction; only updateRow sets it, so it stays empty
	 * unless save is pressed.
	 */
	public String path = "";

	public AddNetworkPath(JFrame f) {
		super(f, MessagesGui.getString("AddNetworkPath.addPathMsg"), true);
		createDialog();
	}

	public AddNetworkPath(JDialog f) {
		super(f, MessagesGui.getString("AddNetworkPath.addPathMsg"), true);
		createDialog();
	}
	
	private void createDialog(){
		//Get screen resolution
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Example: a 1920 by 1080 screen gives 1056 by 540. pack() below then resizes the dialog
		// to its preferred size, replacing these values.
		int frameWidth = scrnSize.width * 11/20;
		int frameHeight = scrnSize.height * 5/10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.getContentPane().setLayout(new BorderLayout(10, 5));

		applyButton = new JButton(MessagesGui.getString("All.save"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		directoryButton = new JButton(Images.DIR24);
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);

		JPanel p1b = new JPanel(new FlowLayout());
		p1b.add(applyButton);
		p1b.add(cancelButton);
		getContentPane().add(p1b, BorderLayout.NORTH);

		networkLabel = new JLabel(MessagesGui.getString("AddNetworkPath.uncPathMsg"), SwingConstants.RIGHT);
		networkText = new JTextField(30);
		networkText.addMouseListener(new CopyPasteClipboard(networkText));

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(networkLabel);
		p4.add(Box.createHorizontalStrut(10));
		p4.add(networkText);
		p4.add(directoryButton);
		getContentPane().add(p4, BorderLayout.CENTER);

		// Two sample UNC paths, each preceded by Paths.line, shown in the read-only area under the
		// input row.
		final String msg = Paths.line + "Example: \\\\SERVER\\share " + Paths.line + "Example: \\\\files.example\\data\\subfolder ";
		helpArea = new JTextArea(msg);
		helpArea.setEditable(false);
		getContentPane().add(helpArea, BorderLayout.SOUTH);

		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
		directoryButton.addActionListener(this);

		// setVisible on a modal dialog blocks here until dispose, so everything after it runs only
		// once the dialog has closed.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window acts like cancel
				cancel();
			}
		});		
	}
	
	/**
	 * Save and cancel match by their caption text, since those buttons set no action command; the
	 * folder button sends browse.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				dispose();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				updateRow();
			} else if (cmd.equals("browse")) {
				browse();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("uncFormat");
			}
		} catch (Exception e) {
			Log.debug(e);
		}

	}

	final void cancel() {
		dispose();
	}

	/**
	 * Copies the text as typed, without checks, so an empty field yields an empty path.
	 */
	private void updateRow() {
		try {			
			path = networkText.getText();
			dispose();

		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * The chosen folder's path replaces the field text; cancelling the chooser leaves the field
	 * unchanged.
	 */
	void browse() {
		// Create a file chooser
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// In response to a button click:
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = (chooser.getSelectedFile()).getPath();
			networkText.setText(dir);
		}
	}
}
