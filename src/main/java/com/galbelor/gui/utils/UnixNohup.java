/*
 * A dialog for editing the shell command that starts the engine under nohup, and for either saving
 * it or restarting the engine with it. The constructor builds the layout, wires every control to
 * this one listener, fills the fields through loadData and then shows the window. The command text
 * and the override flag are kept in two static fields of EngineLauncher, which save, the checkbox
 * handler and the restart path all write. A restart first asks the running engine to shut down,
 * waits for it on a background thread, and only then stores the values and starts a new launcher
 * on the event thread.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class UnixNohup extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;
	JButton saveButton,launchButton,helpButton;
	JLabel infoLabel1,infoLabel2,infoLabel3,unixNohupLabel;
	JTextField unixNohupText;
	JCheckBox overideLaunchCodeCheck;
	/**
	 * The dialog is not modal, so the constructor returns as soon as the window is shown.
	 */
	public UnixNohup(JFrame f)
	{
		super(f,"Unix Nohup",false);

		// The size set here is replaced by pack() further down, which sizes the dialog to its
		// contents; centerMe then sets the position.
		setBounds(new Rectangle(0,0,350,250));
		this.getContentPane().setLayout(new BorderLayout(10,10));

		helpButton             = new JButton(MessagesGui.getString("All.help"));
		saveButton          = new JButton(MessagesGui.getString("All.save"));
		ImageIcon launchIcon   = Images.RUN24;
		launchButton        = new JButton(MessagesGui.getString("UnixService.unixLaunch"),launchIcon);
		infoLabel1          = new JLabel(MessagesGui.getString("UnixService.unixServiceInfo1"),SwingConstants.LEFT);
		infoLabel2          = new JLabel(MessagesGui.getString("UnixService.unixServiceInfo2"),SwingConstants.LEFT);
		infoLabel3          = new JLabel(MessagesGui.getString("UnixService.unixServiceInfo3"),SwingConstants.LEFT);
        unixNohupLabel      = new JLabel(MessagesGui.getString("UnixService.launchLabel"),SwingConstants.RIGHT);
        unixNohupText       = new JTextField(60);
        unixNohupText.addMouseListener(new CopyPasteClipboard(unixNohupText));
        overideLaunchCodeCheck = new JCheckBox(MessagesGui.getString("UnixService.overideLaunchCode"),false);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(saveButton);
		buttonPanel.add(helpButton);
		buttonPanel.add( new FeedBack(this.getClass().getName()).getButton());
		this.getContentPane().add(buttonPanel,BorderLayout.NORTH);

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(unixNohupLabel);
		labelPanel.add(unixNohupText);
		
		JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		checkPanel.add(overideLaunchCodeCheck);
		
		JPanel centerPanel = new JPanel(new GridLayout(2,1,0,0));
		centerPanel.add(labelPanel);
		centerPanel.add(checkPanel);
		this.getContentPane().add(centerPanel,BorderLayout.CENTER);

		JPanel launchPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		launchPanel.add(launchButton);
		this.getContentPane().add(launchPanel,BorderLayout.SOUTH);
        
		helpButton.addActionListener(this);
		launchButton.addActionListener(this);
		saveButton.addActionListener(this);
		overideLaunchCodeCheck.addActionListener(this);
		
		// Runs before the dialog is shown, so the first paint already has the stored or
		// recommended command.
		loadData();

		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
        new HelpFile(this);
	}

	void loadData()
	{
		// The stored command is shown only when it is non-null, non-empty and the override flag is
		// true. For example, a flag of true with an empty stored command falls to the else branch:
		// the recommended command is shown and the box is cleared.
		if((EngineLauncher.unixLaunchCode!=null)&&(!EngineLauncher.unixLaunchCode.equals(""))&&(EngineLauncher.overideUnixLaunchCode==true))
		{
			unixNohupText.setText(EngineLauncher.unixLaunchCode);
			overideLaunchCodeCheck.setSelected(EngineLauncher.overideUnixLaunchCode);
		}
		else
		{
			overideLaunchCodeCheck.setSelected(false);
			unixNohupText.setText(recommendedLaunchCode());
		}
	}
	//Listen For Events
    public void actionPerformed(ActionEvent ae)
    {
    	try{
    		String cmd = ae.getActionCommand();
    		// The action command of a button or checkbox defaults to its label, so each branch
    		// matches on the same localized string used to build that control. The checkbox branch
    		// writes both static values at once without closing the dialog.
    		if(cmd.equals(MessagesGui.getString("All.save"))) 			{save();}
    		else if(cmd.equals(MessagesGui.getString("UnixService.overideLaunchCode"))) 	{EngineLauncher.unixLaunchCode=unixNohupText.getText();EngineLauncher.overideUnixLaunchCode=overideLaunchCodeCheck.isSelected(); }
    		else if(cmd.equals(MessagesGui.getString("UnixService.unixLaunch"))) 		{launch();}
    		else if(cmd.equals(MessagesGui.getString("All.help")))                     {new HelpFile("UnixNohup");}
    	}
        catch(Exception e) {Log.debug(e);}
    }
	void save()
	{
		// The text is stored as typed, with no check for empty input; the dialog then closes.
		EngineLauncher.unixLaunchCode = unixNohupText.getText();
		EngineLauncher.overideUnixLaunchCode = overideLaunchCodeCheck.isSelected();
		this.dispose();
	}
	void launch()
	{
		try
		{
			String command = unixNohupText.getText();
			// An empty command stops here, before any shutdown request reaches the engine.
			if(command.equals("")){JOptionPane.showMessageDialog(null,MessagesGui.getString("UnixService.entCodMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);return;}

			// The shutdown request goes out first, so the polling loop below has something to wait
			// for.
			EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
			MainToolbar.setStatusText(MessagesGui.getString("UnixService.shutDownMsg"));
			// Polls once a second for the engine to stop, on a thread of its own so that the window
			// stays painted; the wait is capped at about 16 seconds, after which it gives up and
			// reports a failed shutdown. What follows the wait runs on the event thread again.
			new Thread() {
				public void run()
				{
					try
					{
						int waitCount = 0;
						while(EngineLauncher.isEngineRunning())
						{
							Thread.sleep(1000);
							// The counter goes up after each one-second sleep: with the engine
							// still running, the sixteenth sleep brings it to 16, which is above
							// 15, and the loop ends.
							if(++waitCount>15)break;
						}

						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								// The engine is checked again here, so an engine that stops just
								// after the last poll still counts as stopped.
								if(!EngineLauncher.isEngineRunning())
								{
									MainToolbar.setEngineButton("red");
									MainToolbar.setStatusText(MessagesGui.getString("UnixService.engStopMsg"));

									// The field and checkbox are read only now, so edits made
									// during the wait are the ones stored and used for the
									// relaunch.
									EngineLauncher.unixLaunchCode = unixNohupText.getText();
									EngineLauncher.overideUnixLaunchCode = overideLaunchCodeCheck.isSelected();
									MainToolbar.setStatusText(MessagesGui.getString("UnixService.relaunchMsg"));
									EngineLauncher launcher = new EngineLauncher();
									launcher.start();
									UnixNohup.this.dispose();
								}
								else
									JOptionPane.showMessageDialog(null,MessagesGui.getString("UnixService.shutdownFailMsg"),MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
					catch(Exception e){Log.debug(e);}
				}
			}.start();
		}
		catch(Exception e){Log.debug(e);}

	}
	static String recommendedLaunchCode()
	{
		try
		{
			// Builds the suggestion by putting "nohup " in front of the engine's own command line.
			// If building that line throws, the localized failure message is returned in its place
			// and is what loadData puts in the text field.
			return "nohup "+EngineLauncher.getEngineCommandline();
		}
		catch(Exception e){Log.debug(e);return MessagesGui.getString("UnixService.failGenCodeMsg");}

	}

}
