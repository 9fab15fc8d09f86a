/*
 * Static helpers the interface uses to query, stop and start the engine. infoScheduler asks the
 * engine for its details and splits the reply on "^" into seven fields. It then compares those
 * fields with the interface's own program, version, directory, port and user, logs the result and
 * can show it in a dialog. stopScheduler and startScheduler change the engine's state and report
 * it through MainToolbar's static button and status label. Each method catches every exception and
 * only logs it.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GuiEngineUtils{
	/** <code>infoScheduler</code>: Get information about the engine. */
	public static void infoScheduler(boolean showDialog){
		try{
			// A null reply is handled below as the engine not answering.
			String info = EngineLauncher.getEngineReply("INFORMATION");	
			
			// The engine did not reply.
			if(info == null){
				// The message includes the port the interface is configured to use, so the user
				// can check it against the engine's.
				String out = MessagesGui.getString("GuiEngineUtils.engSerNoRepMsg")+Paths.line+
				MessagesGui.getString("GuiEngineUtils.engSerFai1Msg")+Integer.toString(Engine.getEnginePort())+
				MessagesGui.getString("GuiEngineUtils.engSerFai2Msg");
				Log.log(Log.act, out);
				if(showDialog)
					JOptionPane.showMessageDialog(null, out, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
			}
			else{
				// A reply equal to the shutdown text means the engine is shutting down; nothing is
				// logged, and the method returns early.
				if(info.equals(Messages.getString("EngineLauncher.engShutdownMsg"))){
					if(showDialog)
						JOptionPane.showMessageDialog(null, Messages.getString("EngineLauncher.engShutdownMsg"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Expects program^version^dir^port^user^host^instance. Fewer tokens or a
				// non-numeric port throws, which the outer catch only logs.
				ArrayList pars = (ArrayList)UtilityMethods.getTokens(info, "^");
				String engProgram = pars.get(0).toString();
				String engVersion = pars.get(1).toString();			
				String engDir = pars.get(2).toString();
				File f_engDir = new File(engDir);
				int engPort = Integer.parseInt(pars.get(3).toString());
				String engUsername = pars.get(4).toString();
				String engHostname = pars.get(5).toString();
				String engInstance = pars.get(6).toString();

				String out = MessagesGui.getString("GuiEngineUtils.proEq")+" = "+engProgram+
				Paths.line+
				MessagesGui.getString("GuiEngineUtils.verEq")+" = "+engVersion+Paths.line+
				MessagesGui.getString("GuiEngineUtils.dirEq")+" = "+engDir+Paths.line+
				MessagesGui.getString("GuiEngineUtils.portEq")+" = "+Integer.toString(engPort)+Paths.line+
				MessagesGui.getString("GuiEngineUtils.userEq")+" = "+engUsername+Paths.line+
				MessagesGui.getString("GuiEngineUtils.compEq")+" = "+engHostname+Paths.line+
				MessagesGui.getString("GuiEngineUtils.insEq")+" = "+engInstance;

				// get user interface properties
				File f_userDir = new File(System.getProperty("user.dir"));
				// Built the same way as the engine's details so the two lists can be read side by
				// side in the log.
				String userOut = MessagesGui.getString("GuiEngineUtils.guiProEq")+" = "+Programs.getProgram()+Paths.line+
				MessagesGui.getString("GuiEngineUtils.guiVerEq")+" = "+Engine.getVersion()+Paths.line+
				MessagesGui.getString("GuiEngineUtils.guiDirEq")+" = "+System.getProperty("user.dir")+Paths.line+
				MessagesGui.getString("GuiEngineUtils.guiPortEq")+" = "+Integer.toString(Engine.getEnginePort())+
				Paths.line+MessagesGui.getString("GuiEngineUtils.guiUsrEq")+" = "+System.getProperty("user.name")+
				Paths.line+MessagesGui.getString("GuiEngineUtils.guiComEq")+" = "+InetAddress.getLocalHost().getHostName();

				// Perform some checks on the differences between the engine and user interface settings.
				String err = Paths.line;
				// A program mismatch shows its own dialog at once, and its text also stays in err
				// for the log and the final dialog.
				if(!engProgram.equals(Programs.getProgram())){
					err += 
					"ERROR: Failed to read correct engine settings."+Paths.line+
					"Please RESTART the engine."+Paths.line;
					JOptionPane.showMessageDialog(null, err, "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				if(!engVersion.equals(Engine.getVersion()))
					err+=MessagesGui.getString("GuiEngineUtils.noMatchVerMsg")+Paths.line;
				// File.compareTo compares path names as strings without resolving them, so the
				// same folder written in two ways counts as a mismatch.
				if(f_engDir.compareTo(f_userDir) != 0)
					err+=MessagesGui.getString("GuiEngineUtils.noMatchDirMsg")+Paths.line;
				if(engPort != Engine.getEnginePort())
					err+=MessagesGui.getString("GuiEngineUtils.noMatchPortMsg")+Paths.line;
				// User names are compared ignoring case.
				if(!engUsername.toLowerCase().equals(System.getProperty("user.name").toLowerCase())){
					// A null result is treated as a missing file. The file is created empty, and
					// no account warning is added on this call.
					Properties props = UtilityMethods.loadProperties(Paths.CONFIRM_MESSAGES_SETTINGS_FILEPATH, null);
					if(props == null){
						// Create the settings file
						File f = new File(Paths.CONFIRM_MESSAGES_SETTINGS_FILEPATH);
						if(!f.exists())
							f.createNewFile();

						props = new Properties();
					}
					else{ // Display the warning message
						// An absent key means the warning has not been turned off, so it is shown.
						String doNotShowAccountWarning = props.getProperty("doNotShowUserAccountWarning", "false");
						if(doNotShowAccountWarning.equals("false")){
							// Construct the warning message
							err +=
							"WARNING: Engine and User interface are started using different user accounts."+Paths.line+
							"We recommend starting engine and user interface using same user account."+Paths.line;
							
							// The checkbox is placed inside the message dialog, and its state is
							// read after the dialog closes.
							JCheckBox doNotShowAgain = new JCheckBox("Do not show this message again.");
							Object[] msgContent = {err, doNotShowAgain};
							JOptionPane.showMessageDialog(null, msgContent, "WARNING", JOptionPane.INFORMATION_MESSAGE);
							
							boolean remember = doNotShowAgain.isSelected();
							// Both choices are saved, so clearing the box keeps the warning on for
							// later calls.
							props.put("doNotShowUserAccountWarning", new Boolean(remember).toString());
							UtilityMethods.saveProperties(props, Paths.CONFIRM_MESSAGES_SETTINGS_FILEPATH, "Messages");
						}
					}
				}
								
				// err still holding only its leading separator means no mismatch was found.
				if(err.equals(Paths.line))
					err = "";
								
				// Replace the line endings in the message strings with commas.
				String logUserOut = UtilityMethods.replaceString(userOut, Paths.line, ", ");
				String logOut = UtilityMethods.replaceString(out, Paths.line, ", ");
				
				// Interface-side details are logged only when a mismatch is reported, to give the
				// log context for it.
				if(err.length() > 0)
					Log.log(Log.act, logUserOut);
				
				Log.log(Log.act, logOut+err);
				
				if(showDialog){
					JOptionPane.showMessageDialog(null, out+err, 
					"Engine Information", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	/** <code>stopScheduler</code>: Stop the automation scheduler. */
	public static void stopScheduler(){
		try{
			// Display a confirm dialog box
			int shutDown = JOptionPane.showConfirmDialog(null, MessagesGui.getString("GuiEngineUtils.stopTasksMsg"),
			MessagesGui.getString("GuiEngineUtils.shutSchMsg"), 
			JOptionPane.YES_NO_OPTION);
			
			// User has chosen no or closed the dialog, simply disregard this request.
			if(shutDown != JOptionPane.YES_OPTION)
				return;
			else{
				// Send the close message to the server.
				EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");			
				
				// Update the toolbar
				MainToolbar.setEngineButton("red");
				// The toolbar is switched to red and "stopped" right after sending, without
				// waiting for the engine to confirm.
				MainToolbar.statusLabel.setText(MessagesGui.getString("GuiEngineUtils.engStopMsg"));
			}
		}
		catch(Exception e){
			Log.debug(e);
		}	  
	}
	
	public static void startScheduler(){
		try{
			// The status is set to launching before the launcher thread starts.
			MainToolbar.statusLabel.setText(MessagesGui.getString("GuiEngineUtils.launEngMsg"));
			EngineLauncher el = new EngineLauncher();			
			el.start();
			// join waits on a thread of its own, not the calling event thread, so the interface
			// stays painted while the engine starts; the labels change back on the event thread.
			new Thread(){
				public void run(){
					try{
						el.join();
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								// el.status is read only after join returns, so it holds the
								// launcher's final status text.
								MainToolbar.setStatusText(el.status);
								// The button turns green only on a successful start; otherwise
								// only the status text changes.
								if(el.isStarted())
									MainToolbar.setEngineButton("green");
							}
						});
					}
					catch(Exception e){
						Log.debug(e);
					}
				}
			}.start();
		}
		catch(Exception e){
			Log.debug(e);
		}
	}
}
