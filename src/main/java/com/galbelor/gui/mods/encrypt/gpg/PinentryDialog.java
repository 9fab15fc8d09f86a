package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTextArea;

/**** 

Verifies that loopback pinentry is configured in gpg.conf and gpg-agent.conf,
adding the settings where they are missing

***/



public class PinentryDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	String storeFolder;
	StringBuffer info;
	
	public PinentryDialog(String storeFolder)
	{
		this.storeFolder = storeFolder;
		info = new StringBuffer();
		
		// The check runs and writes files at construction, before any UI; info holds the report
		// later shown by showUI or getInfo.
		isPinentryConfigured();
	}
	
	// the ui to show the results if this needs to be configured
	public void showUI()
	{
		// size the dialog from the screen size
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Dialog is 25% of screen width and 40% of height, e.g. 1920x1080 gives 480x432.
        int frameWidth = scrnSize.width *5/ 20;
        int frameHeight = scrnSize.height *4/ 10;
        this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout( new BorderLayout(10, 5) );
        
        JTextArea infoArea = new JTextArea();
        infoArea.setText(info.toString());

        getContentPane().add(infoArea);
	    
	    this.setVisible(true);
	}
	
	public boolean isPinentryConfigured()
	{
		// check for gpg.conf and gpg-agent.conf
		
		if (isGpgConfValid() && isGpgAgentConfValid())
		{
			info.append("\nPinentry is configured correctly.");
			return true;
		}
		else
		{
			info.append("\nPinentry is NOT configured correctly.");
			return false;
		}	
	}
	
	
	public String getInfo()
	{
		return info.toString();
	}
	
	
	// does gpg.conf Exist and is it valid ?
	private boolean isGpgConfValid()
	{
		
		File f = new File(storeFolder, "gpg.conf");
		
		// A missing file is created holding only the setting; the check at the end still rereads
		// it, so a write that goes wrong returns false.
		if (!f.exists())
		{
			// build the file and return
			info.append("gpg.conf does not exist.. Creating gpg.conf with pinentry setting\n");
			if (!createGpgConf())
			{
				info.append("ERROR:  Could not create gpg.conf\n");
				info.append("Please do the following: \n");
				info.append("1: In your gpg folder: " + storeFolder + " \n");
				info.append("2: Create a text file called 'gpg.conf'\n");
				info.append("3: Add the following to the file:  pinentry-mode loopback\n");
				info.append("4: Save the file and try your task again\n\n");
				return false;
			}
		}
		
		// gpg.conf exists -- check it
		else if (f.exists())
		{
			// go verify it.
			if (!verifyGpgConf())
			{
				// An existing file lacking the setting gets it appended on a new line; other
				// content is left unchanged.
				if (!appendPinentryToGpgConf())
				{
					info.append("ERROR:  Could not create gpg.conf\n");
					return false;
				}
			}	
		}
		
		 // we have to recheck to see if its ok after the writes above
		return verifyGpgConf() ? true : false;
	}
	
	
	
	// create the basic gpg.conf file with the pinentry setting
	private boolean createGpgConf()
	{
		File f = new File(storeFolder, "gpg.conf");
		
		try 
		{
			f.createNewFile();	
			// Written without a trailing newline, so a later append must begin with a line
			// separator, as appendPinentryToGpgConf does.
			Files.write(f.toPath(), "pinentry-mode loopback".getBytes(),StandardOpenOption.APPEND);
			return true;
		} 
		catch (IOException e) 
		{
			Log.debug(e);
			return false;
		}
	}
	
	
	// file exists, simple append the pinentry option 
	private boolean appendPinentryToGpgConf()
	{
		File f = new File(storeFolder, "gpg.conf");
		
		try 
		{
			// The leading separator keeps the setting off the end of a last line that has no
			// newline.
			String pineentry =  Paths.line + "pinentry-mode loopback";	
			Files.write(f.toPath(), pineentry.getBytes(),StandardOpenOption.APPEND);
			return true;
		} 
		catch (IOException e) 
		{
			Log.debug(e);
			return false;
		}
		
	}
	

	
	// verify the basic settings
	private boolean verifyGpgConf()
	{
		File f = new File(storeFolder, "gpg.conf");
		boolean found = false;
		
		String line = "";
		
		try 
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			
		    while ((line = br.readLine()) != null)
		    {
		    	// One or more spaces between the words are accepted; tabs are not. A commented-out
		    	// line still matches because find() searches anywhere in the line.
		    	Pattern pattern = Pattern.compile("pinentry-mode[ ]{1,}loopback");
		        Matcher matcher = pattern.matcher(line);

		    	if (matcher.find())
		    	{
		    		info.append("Pinentry found in gpg.conf : " + line + "\n");
		    		found = true;
		    	}
		    }
		    
			br.close();
			return found;
		} 
		catch (IOException e) 
		{
			// A read failure counts as not found, so the caller tries to append and then rereads.
			Log.debug(e);
		}
		
		return found;		
	}

	
	private boolean isGpgAgentConfValid()
	{
		
		File f = new File(storeFolder, "gpg-agent.conf");
		
		// Same create, append and recheck flow as gpg.conf, for the agent's
		// allow-loopback-pinentry setting.
		if (!f.exists())
		{
			// build the file and return
			info.append("gpg-agent.conf does not exist.. Creating gpg-agent.conf with pinentry setting\n");
			if (!createGpgAgentConf())
			{
				info.append("ERROR:  Could not create gpg-agent.conf\n\n");
				info.append("Please do the following: \n");
				info.append("1: In your gpg folder: " + storeFolder + " \n");
				info.append("2: Create a text file called 'gpg-agent.conf'\n");
				info.append("3: Add the following to the file:  allow-loopback-pinentry\n");
				info.append("4: Save the file and try your task again\n\n");
				return false;
			}
		}
		
		// gpg-agent.conf exists -- check it
		else if (f.exists())
		{
			// go verify it.
			if (!verifyGpgAgentConf())
			{
				// verify failed -- try adding it 
				if(!appendPinentryToGpgAgentConf())
				{
					info.append("ERROR:  Could not create pinentry in gpg-agent.conf\n");
					return false;
				}
			}	
		}
		
		 // we have to recheck to see if its ok after the writes above
		return verifyGpgAgentConf() ? true : false;
	}
	
	// create the gpg-agent.conf file and add the setting 
	private boolean createGpgAgentConf()
	{
		File f = new File(storeFolder, "gpg-agent.conf");
		
		try 
		{
			f.createNewFile();	
			Files.write(f.toPath(), "allow-loopback-pinentry".getBytes(),StandardOpenOption.APPEND);
			return true;
		} 
		catch (IOException e) 
		{
			Log.debug(e);
			return false;
		}
	}

	
	// file exists, simple append the pinentry option 
	private boolean appendPinentryToGpgAgentConf()
	{
		File f = new File(storeFolder, "gpg-agent.conf");
		
		try 
		{
			String pineentry =  Paths.line + "allow-loopback-pinentry";
			Files.write(f.toPath(), pineentry.getBytes(),StandardOpenOption.APPEND);
			return true;
		} 
		catch (IOException e) 
		{
			Log.debug(e);
			return false;
		}
		
	}

	// verify the pineentry setting of gpg-agent.conf
	private boolean verifyGpgAgentConf()
	{
		File f = new File(storeFolder, "gpg-agent.conf");
		boolean found = false;
		
		String line = "";
		
		try 
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			
		    while ((line = br.readLine()) != null)
		    {
		    	// Matches the text anywhere in a line, including a commented-out one.
		    	Pattern pattern = Pattern.compile("allow-loopback-pinentry");
		        Matcher matcher = pattern.matcher(line);

		    	if (matcher.find())
		    	{
		    		info.append("Pinentry found in gpg-agent.conf : " + line + "\n");
		    		found = true;
		    	}
		    }
		    
			br.close();
			return found;
		} 
		catch (IOException e) 
		{
			Log.debug(e);
		}
		
		return found;		
	}
}
