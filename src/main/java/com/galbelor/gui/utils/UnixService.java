/*
 * On construction, writes a shell init script into the working directory and shows a dialog with
 * its path and a copy command the user can run or place on the clipboard. The script switches on
 * its first argument: start and stop each change to the working directory, make clm executable and
 * run it with that word, and any other argument falls through to exit 0. generateScriptFile must
 * run before the labels are built, because they read the path it sets.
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

public class UnixService extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;
	JLabel infoLabel1,infoLabel2;
	JButton helpButton,copyToClipboardButton;
	/**
	 * Full path of the written script; it is null until generateScriptFile sets it.
	 */
	String serviceFileFilepath;
	public UnixService(JFrame f)
	{
		super(f,"Unix Service",false);

		// Called first so that serviceFileFilepath is set before the labels and the copy command
		// use it.
		generateScriptFile();

		setBounds(new Rectangle(0,0,350,250));
		this.getContentPane().setLayout(new BorderLayout(10,10));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		copyToClipboardButton = new JButton("Copy to Clipboard");

		infoLabel1 = new JLabel("Service Script: " + serviceFileFilepath+" .  Copy this file to /etc/init.d or /etc/rc.d/init.d depending on your system",SwingConstants.LEFT);
		infoLabel2 = new JLabel("In a terminal, use:   " + getSudoCode(),SwingConstants.LEFT);

		JPanel clipboardPanel = new JPanel(new FlowLayout());
		clipboardPanel.add(infoLabel2);
		clipboardPanel.add(copyToClipboardButton);

		JPanel helpPanel = new JPanel(new FlowLayout());
		helpPanel.add(helpButton);

		this.getContentPane().add(helpPanel,BorderLayout.NORTH);
		this.getContentPane().add(infoLabel1,BorderLayout.CENTER);
		this.getContentPane().add(clipboardPanel,BorderLayout.SOUTH);

		helpButton.addActionListener(this);
		copyToClipboardButton.addActionListener(this);

		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
        new HelpFile(this);
	}
	private String getSudoCode()
	{
		// The second copy after || runs only when the first one fails, which covers systems that
		// have only /etc/rc.d/init.d.
		return "sudo cp "+serviceFileFilepath+" /etc/init.d/ || sudo cp "+serviceFileFilepath+" /etc/rc.d/init.d/";
	}
	void generateScriptFile()
	{
		String userDir = System.getProperty("user.dir");

		String program = Programs.getProgram().toLowerCase();
		// The file name is the lowercased program name plus "service". For example, a program
		// named "Foo" with user.dir /opt/app gives /opt/app/fooservice.
		String serviceFilename  = program+"service";

		serviceFileFilepath = userDir+"/"+serviceFilename;

		//Auto-Generate File
		String data   = "#! /bin/sh"+Paths.line;
		data+="case \"$1\" in"+Paths.line;
		data+="start)"+Paths.line;
		data+="cd "+userDir+Paths.line;
		data+="chmod +x clm "+Paths.line;
		data+="./clm start"+Paths.line;
		data+=";;"+Paths.line;
		data+="stop)"+Paths.line;
		data+="cd "+userDir+Paths.line;
		data+="chmod +x clm "+Paths.line;
		data+="./clm stop"+Paths.line;
		data+=";;"+Paths.line;
		data+="esac"+Paths.line;
		data+="exit 0";

		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new FileWriter(serviceFileFilepath));
			writer.write(data);
		}
		catch(IOException e)
		{
			// After this message the dialog still opens and shows the path, even though no file
			// was written there.
			JOptionPane.showMessageDialog(this,"Error: Failed to generate service script file. Please contact us at:  support@vendor.example");
		}
		finally
		{
			try
			{
				// Closing in finally releases the file handle even when the write fails; an error
				// while closing is ignored.
				if(writer!=null)writer.close();
			}
			catch(IOException e) {}
		}
	}
	//Listen For Events
    public void actionPerformed(ActionEvent ae)
    {
    	try
    	{
    		Object evt = ae.getSource();
    		// Dispatch compares the event source with each button, so it does not depend on the
    		// button labels.
    		if(evt==helpButton)
    			{new HelpFile(MessagesGui.getString("Automize.unixService"));}
    		else if(evt==copyToClipboardButton)
    		{
    			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
    		    // Puts on the clipboard the same command that infoLabel2 shows; the null owner
    		    // means no notice is given when another program later replaces the contents.
    		    clpbrd.setContents(new StringSelection(getSudoCode()),null);
    		}

    	}catch(Exception e){ Log.debug(e);}
    }
}
