/*
 * Builds a launchd property list that runs the engine's main class as a background service, writes
 * it into the working directory, and shows a non-modal dialog with the file's location and the
 * sudo command that installs it. The constructor must call generatePlistFile before building the
 * labels, because both labels and getSudoCode read plistFilepath. The copy button puts that same
 * command on the system clipboard.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MacService extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	JLabel	infoLabel1, infoLabel2;
	JButton	helpButton, copyToClipboardButton;
	/**
	 * Absolute path of the generated plist, set by generatePlistFile and read by the labels and
	 * getSudoCode.
	 */
	String plistFilepath;
	
	public MacService(JFrame frame) {
		super(frame, "Mac Service", false);	// false: mode not modal
		// Runs first so plistFilepath is set before the labels and the sudo command below are
		// built from it.
		generatePlistFile();
		
		// Only a starting size; pack() below resizes the dialog to its components' preferred size.
		setBounds(new Rectangle(0, 0, 350, 250));
		getContentPane().setLayout(new BorderLayout(10, 10));
		
		helpButton = new JButton(MessagesGui.getString("All.help"));
		copyToClipboardButton = new JButton("Copy to Clipboard");
		infoLabel1 = new JLabel( new StringBuilder().append("Service plist file: ")
				.append( plistFilepath )
				.append(" .  Copy this file to /Library/LaunchDaemons.").toString(),
				SwingConstants.LEFT );
		// Shows the same string the copy button places on the clipboard, since both come from
		// getSudoCode.
		infoLabel2 = new JLabel( new StringBuilder().append("In a terminal, use:   ")
				.append( getSudoCode() ).toString(), SwingConstants.LEFT );
		
		JPanel clipboardPanel = new JPanel( new FlowLayout() );
		clipboardPanel.add( infoLabel2 );
		clipboardPanel.add( copyToClipboardButton );
		
		JPanel helpPanel = new JPanel( new FlowLayout() );
		helpPanel.add( helpButton );
		
		getContentPane().add( helpPanel, BorderLayout.NORTH );
		getContentPane().add( infoLabel1, BorderLayout.CENTER );
		getContentPane().add( clipboardPanel, BorderLayout.SOUTH );

		helpButton.addActionListener(this);
		copyToClipboardButton.addActionListener(this);
	
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}
	
	/**
	 * Builds the install command, e.g. with plistFilepath /opt/app/com.galbelor.x.service.plist it
	 * returns sudo cp /opt/app/com.galbelor.x.service.plist /Library/LaunchDaemons.
	 */
	private String getSudoCode() {
		String sudo = new StringBuilder().append("sudo cp ")
				.append( plistFilepath )
				.append(" /Library/LaunchDaemons").toString();
		return sudo;
	}
	
	/**
	 * Writes a launchd property list into the current working directory and sets plistFilepath.
	 * The label and the file name both come from the lower-cased program name, so for a program
	 * "X" they are com.galbelor.x.service and com.galbelor.x.service.plist. Nothing is escaped, so a
	 * path holding XML special characters would end up in the file as it is.
	 */
	void generatePlistFile() {
		String userDir = System.getProperty("user.dir");
		String program = Programs.getProgram().toLowerCase();
		String plistFilename = new StringBuilder().append("com.galbelor.")
				.append( program )
				.append(".service.plist").toString();
		String serviceName = new StringBuilder().append("com.galbelor.")
				.append( program )
				.append(".service").toString();
		// Joined with a literal '/', the separator on the platform this service targets; e.g.
		// user.dir /opt/app gives /opt/app/com.galbelor.x.service.plist.
		plistFilepath = new StringBuilder().append( userDir )
				.append('/')
				.append( plistFilename ).toString();

		// Each step appends one line ended by Paths.line, so the whole XML text is built in memory
		// before anything is written.
		String data = new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<plist version=\"1.0\">")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<dict>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<key>Label</key>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<string>")
				.append( serviceName )
				.append("</string>")
				.append( Paths.line ).toString();
		// OnDemand false tells launchd to keep the job running rather than start it only on
		// demand.
		data = new StringBuilder().append( data )
				.append("<key>OnDemand</key>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<false/>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<key>Program</key>")
				.append( Paths.line ).toString();
		// The service runs the same Java installation as the running GUI, taken from java.home.
		data = new StringBuilder().append( data )
				.append("<string>")
				.append( System.getProperty("java.home") )
				.append("/bin/java</string>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<key>ProgramArguments</key>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<array>")
				.append( Paths.line ).toString();

		// -Xrs reduces the JVM's use of OS signals, and backgroundOnly marks the process as one
		// with no user interface.
		data = new StringBuilder().append( data )
				.append("<string>-Xrs</string>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<string>-Dcom.apple.backgroundOnly=true</string>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<string>-cp</string>")
				.append( Paths.line ).toString();

		// The class path entries are relative, so they resolve against the WorkingDirectory set
		// below; the service finds these jars only if they sit in the directory the GUI was
		// started from.
		data = new StringBuilder().append( data )
				.append("<string>.:help:jh.jar:mail.jar:net.jar:maverick-all.jar:sinetfactory.jar:bsh.jar:galbelor.jar</string>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<string>com.galbelor.engine.Engine</string>")
				.append( Paths.line ).toString();

		data = new StringBuilder().append( data )
				.append("</array>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("<key>WorkingDirectory</key>")
				.append( Paths.line ).toString();
		// The GUI's user.dir, which is the same directory the plist itself is written to.
		data = new StringBuilder().append( data )
				.append("<string>")
				.append( System.getProperty("user.dir") )
				.append("</string>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("</dict>")
				.append( Paths.line ).toString();
		data = new StringBuilder().append( data )
				.append("</plist>")
				.append( Paths.line ).toString();

		BufferedWriter writer = null;
		try {
			// FileWriter overwrites any plist already at this path; on failure the user gets a
			// message dialog, and plistFilepath still names the file that was not written.
			writer = new BufferedWriter(new FileWriter(plistFilepath));
			writer.write(data);
		} catch (IOException e) {
			JOptionPane.showMessageDialog( this,
				new StringBuilder().append( "Error: Failed to generate .plist service file. Please contact us at:  support@vendor.example" ).toString() );
		} finally {
			// Closing flushes the BufferedWriter, so without it the file could stay empty; errors
			// on close are ignored.
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Dispatches by source button; any exception, such as a clipboard that cannot be reached, is
	 * logged and the dialog stays open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			Object evt = ae.getSource();
			if (evt == helpButton) {
				new HelpFile("macService");
			} else if (evt == copyToClipboardButton) {
				// Get the system clipboard
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();

				// Set clipboard content to the sudo command
				clpbrd.setContents(new StringSelection(getSudoCode()), null);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

}
