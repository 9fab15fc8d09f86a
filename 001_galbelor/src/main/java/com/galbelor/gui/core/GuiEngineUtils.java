package com.galbelor.gui.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static helpers that drive the engine from the GUI and mirror its state on the toolbar and status
 * label.
 */
public class GuiEngineUtils {

	/**
	 * Starts or shuts down the engine after the correct confirmation dialog is shown.
	 */
	public static void engineStatus() {
		
		try  {
		    
			// if engine is running, ask if want to shutdown
			if (GlobalsGui.engineStatusButton.getIcon() == Images.ENGINE_RUNNING32) {
			    
			    int shutDown = JOptionPane.showConfirmDialog(null, MessagesGui.getString("GuiEngineUtils.engRunShutDowMsg"), MessagesGui.getString("GuiEngineUtils.shutDownMsg"), JOptionPane.YES_NO_OPTION);								
			    
			    // Closing the dialog returns CLOSED_OPTION, which is treated as no.
			    if (shutDown != JOptionPane.YES_OPTION) return;
	
			    EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
		    	// The icon and text change right after the message is sent, without waiting for
		    	// the engine to stop.
		    	GlobalsGui.engineStatusButton.setIcon(Images.ENGINE_STOPPED32);
		    	GlobalsGui.statusLabel.setText(MessagesGui.getString("GuiEngineUtils.shutInfo"));
			    
			}
			// if engine is stopped, ask if want to start
			else if (GlobalsGui.engineStatusButton.getIcon() == Images.ENGINE_STOPPED32) { 

			    int startup = JOptionPane.showConfirmDialog(null,MessagesGui.getString("GuiEngineUtils.engStopStaMsg"),MessagesGui.getString("GuiEngineUtils.engStaMsg") ,JOptionPane.YES_NO_OPTION);							
			    if (startup != JOptionPane.YES_OPTION) return;
			    
			    // launch engine and indicate the correct statusButton when done
				GlobalsGui.statusLabel.setText(MessagesGui.getString("GuiEngineUtils.lauEngMsg"));
				
				EngineLauncher el = new EngineLauncher();
				el.start();
				// Waits for the launcher on a thread of its own, so the UI stays painted while the
				// engine starts; the labels change back on the event thread.
				new Thread() {
					public void run() {
						try {
							el.join();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									GlobalsGui.setStatusText(el.status);
									
									// The button turns green only when the launcher reports a start; otherwise it
									// stays red with the launcher's status text.
									if (el.isStarted())
										GlobalsGui.setEngineButton("green");
								}
							});
						}
						catch (Exception e) {
							Log.debug(e);
						}
					}
				}.start();
			}
			
		}
	    catch (Exception e) {
	    	Log.debug(e);
	    } 
	}
	
	/**
	 * Logs and optionally displays the current engine information.
	 * Also compares it with the information of the GUI; any differences are listed after it.
	 **/
	public static void infoScheduler(boolean showDialog) {
		
		try {
			
		    // A null reply means the engine server did not answer at all; the message names the
		    // configured port.
		    String info = EngineLauncher.getEngineReply("INFORMATION");
		    
		    if (info == null) {
			    
		    	String out 	= MessagesGui.getString("GuiEngineUtils.engSerNoRepMsg") +
		    		Paths.line + MessagesGui.getString("GuiEngineUtils.engSerFai1Msg") + Integer.toString(Engine.getEnginePort())+ MessagesGui.getString("GuiEngineUtils.engSerFai2Msg");
				Log.log(Log.act, out);
				
				if (showDialog)
					JOptionPane.showMessageDialog(null, out, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);			

				return;
		    }
			// output correct info from engine
			if (info.equals(Messages.getString("EngineLauncher.engShutdownMsg"))) {
				
				if (showDialog)
					JOptionPane.showMessageDialog(null, Messages.getString("EngineLauncher.engShutdownMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			
			// split the engine reply into its fields
			
			ArrayList pars = UtilityMethods.getTokens(info, "^");
			
			// The reply must hold at least seven '^'-separated fields in this order; fewer throws
			// and ends in the debug log, and a non-numeric port fails parseInt.
			String engProgram 	= pars.get(0).toString();
			String engVersion 	= pars.get(1).toString();
			String engDir 		= pars.get(2).toString();
			File f_engDir		= new File(engDir);
			int engPort			= Integer.parseInt(pars.get(3).toString());
			String engUsername 	= pars.get(4).toString();
			String engHostname 	= pars.get(5).toString();
			String engInstance 	= pars.get(6).toString();
	
			// Engine Information
			String out = MessagesGui.getString("GuiEngineUtils.proEq") + " = " + engProgram 	+ Paths.line + 
			MessagesGui.getString("GuiEngineUtils.verEq")  + " = " + engVersion 	+ Paths.line + 
			MessagesGui.getString("GuiEngineUtils.dirEq") + " = " + engDir		+ Paths.line + 
			MessagesGui.getString("GuiEngineUtils.portEq") + " = " + Integer.toString(engPort) 	+ Paths.line +
			MessagesGui.getString("GuiEngineUtils.userEq")  + " = " + engUsername  + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.compEq") + " = " + engHostname + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.insEq") + " = " + engInstance;
			
	
			// Launcher Information, this is for comparison with the Engine Information
			File f_userDir		= new File(System.getProperty("user.dir"));
			
			String userOut = MessagesGui.getString("GuiEngineUtils.guiProEq")  + " = " + Programs.getProgram()   + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.guiVerEq") + " = " + Engine.getVersion()   + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.guiDirEq") + " = " + System.getProperty("user.dir") + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.guiPortEq") + " = " + Integer.toString(Engine.getEnginePort())  + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.guiUsrEq")  + " = " + System.getProperty("user.name")  + Paths.line + 
			MessagesGui.getString("GuiEngineUtils.guiComEq") + " = " + InetAddress.getLocalHost().getHostName();
			
			
			/* From here on checks the engine info against the GUI info.
			 * Differences are appended after the output.  If there are none, nothing is appended.
			 */ 
			String err = Paths.line;
	
			// software name different?
			if (!engProgram.equals(Programs.getProgram()))
				err = err + MessagesGui.getString("GuiEngineUtils.noMatchProMsg") + Paths.line;
	
			// version number
			if (!engVersion.equals(Engine.getVersion()))
				err = err + MessagesGui.getString("GuiEngineUtils.noMatchVerMsg") + Paths.line;
	
			// directory difference
			if (f_engDir.compareTo(f_userDir) != 0)
				err = err + MessagesGui.getString("GuiEngineUtils.noMatchDirMsg") + Paths.line;
	
			// port difference
			if (engPort != Engine.getEnginePort())
				err = err + MessagesGui.getString("GuiEngineUtils.noMatchPortMsg") + Paths.line;
	
			// user difference
			if (!(engUsername.equals(System.getProperty("user.name"))))
				err = err + MessagesGui.getString("GuiEngineUtils.noMatchUsrMsg")+ Programs.getProgram() + MessagesGui.getString("GuiEngineUtils.ntSerMsg") + Paths.line;
	
			// remove line ... if no errors are reported, line should be empty
			if (err.equals(Paths.line)) err = "";
	
			// flatten line breaks for the activity log
			String logUserOut	= UtilityMethods.replaceString(userOut, Paths.line, ", ");
			String logOut	 	= UtilityMethods.replaceString(out, Paths.line, ", ");
	
			// if error output launcher information
			if (err.length() > 0)
				Log.log(Log.act, logUserOut);
			
			// The launcher details are logged only when differences exist, ahead of the engine
			// line.
			Log.log(Log.act, logOut + err);
	
			if (showDialog)
				JOptionPane.showMessageDialog(null, out + err, "Engine Information", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)	 {
			Log.debug(e);
		}
		
	}	
	
	/**
	 * Stops the engine after confirmation
	 */
	public static void stopScheduler() {
		
		try {
			
			int shutDown = JOptionPane.showConfirmDialog(null, MessagesGui.getString("GuiEngineUtils.stopTasksMsg"), MessagesGui.getString("GuiEngineUtils.shutSchMsg"), JOptionPane.YES_NO_OPTION);																
			// As in engineStatus, closing the dialog cancels like No.
			if (shutDown != JOptionPane.YES_OPTION) return;																	

		    EngineLauncher.sendEngineServerMsg("SHUTDOWN_ENGINE");
		    GlobalsGui.setEngineButton("red");
		    GlobalsGui.statusLabel.setText(MessagesGui.getString("GuiEngineUtils.engStopMsg"));
	
		}
		catch (Exception e)	{
			Log.debug(e);
		}
		
	}	
	
	/**
	 * Starts the engine without confirming
	 */
	public static void startScheduler() {
		
		try {
			
			GlobalsGui.statusLabel.setText(MessagesGui.getString("GuiEngineUtils.launEngMsg"));
			
		    EngineLauncher el = new EngineLauncher();
			el.start();
			// Waits for the launcher on a thread of its own, not the calling event thread, so the UI
			// stays painted while the engine starts; the labels change back on the event thread.
			new Thread() {
				public void run() {
					try {
						el.join();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								GlobalsGui.setStatusText(el.status);
								
								if (el.isStarted())
									GlobalsGui.setEngineButton("green");
							}
						});
					}
					catch (Exception e) {
						Log.debug(e);
					}
				}
			}.start();
			
		}
		catch (Exception e) {
			Log.debug(e);
		}
		
	}	
	
}
