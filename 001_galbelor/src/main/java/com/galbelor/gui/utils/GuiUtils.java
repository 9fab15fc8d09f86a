package com.galbelor.gui.utils;

import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.var.VariablesHelp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class is a set of useful utility functions for the graphical user interface.
 */
public class GuiUtils 
{

	/**
	 * Generates a "$" sign that triggers variables help when clicked over it.
	 * 
	 * @return a JLabel that contains a "$" sign that when clicked it shows
	 * help about the variables that the application supports.
	 */
	public static JLabel getVariableLabel()
	{
		// If building the icon label throws, the error is logged and a plain "$" text label
		// without click help is returned instead.
		try
		{
			JLabel dollarLabel = new JLabel(Images.DOLLAR24);				
			dollarLabel.setForeground(Color.blue);
			dollarLabel.setFont(new Font(null, Font.PLAIN, 20));
			dollarLabel.setToolTipText(MessagesGui.getString("All.variablesTooltip"));
	        dollarLabel.addMouseListener(new MouseListener()
			{
		        // Each click opens a new help window. The other four handlers are empty because
		        // MouseListener requires all of them.
		        public void mouseClicked(MouseEvent e) 
		        {
		            new VariablesHelp();
		        }
		        public void mouseEntered(MouseEvent e){}
		        public void mouseExited(MouseEvent e){}
		        public void mousePressed(MouseEvent e){}
		        public void mouseReleased(MouseEvent e){}		        
			});
			return dollarLabel;
		}
		catch(Exception e){Log.debug(e);}
		return new JLabel("$");
	}
	
	/**
	 * Centers a JFrame in the middle of the screen.
	 * 
	 * @param f the JFrame to be centered.
	 */
	public static void centerMe(JFrame f)
	{
		try
		{		
	        Toolkit toolkit = Toolkit.getDefaultToolkit();
	        Dimension scrnSize = toolkit.getScreenSize();
	        // The frame must already have its size (pack or setSize). Otherwise the size is 0 and
	        // the top-left corner lands at the screen centre. Example: on a 1920x1080 screen an
	        // 800x600 frame goes to (560, 240).
	        Dimension frameSize = f.getSize();
	        int frameWidth =(int) frameSize.width;
	        int frameHeight =(int) frameSize.height;
	        f.setLocation(scrnSize.width / 2 - frameWidth / 2,
	           scrnSize.height / 2 - frameHeight / 2);
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Centers a JDialog in the middle of the screen.
	 * 
	 * @param f the JDialog to be centered.
	 */
	public static void centerMe(JDialog f)
	{
		try
		{		
	        Toolkit toolkit = Toolkit.getDefaultToolkit();
	        Dimension scrnSize = toolkit.getScreenSize();
	        // The same size rule applies to the dialog as to the JFrame overload.
	        Dimension frameSize = f.getSize();
	        int frameWidth =(int) frameSize.width;
	        int frameHeight =(int) frameSize.height;
	        f.setLocation(scrnSize.width / 2 - frameWidth / 2,
	           scrnSize.height / 2 - frameHeight / 2);
		}
		catch(Exception e){Log.debug(e);}
	}	
	

	/**
	 * Creates a JComboBox that contains the titles of the tasks read from the task files.
	 * 
	 * @return an editable JComboBox that contains a "none" entry followed by the task titles.
	 */
	public static JComboBox createTaskListComboBox() 
	{
		JComboBox taskCombo=new JComboBox();
		// Index 0 is always "none", so task file i appears at combo index i+1. With no task files
		// the box holds only "none".
		taskCombo.addItem(MessagesGui.getString("All.none"));
		Vector taskList = ReadData.getTaskFiles();
		for(int i=0; i<taskList.size(); i++)
		{
			File file =(File) taskList.get(i);
			// One entry is added per file, so files with the same title give duplicate entries.
			String taskTitle =ReadData.getPar(file.getPath(), "Task.TASK_TITLE");
			taskCombo.addItem(taskTitle);
		}
		// The box is editable, so a title that is not in the list can be typed.
		taskCombo.setEditable(true);
		return taskCombo;
	}	
	
	/**
	 * Applies the look and feel chosen in the settings to the given frame.
	 * The default look leaves the current look and feel unchanged.
	 * 
	 * @param f the JFrame to be updated.
	 */
	public static void setLookAndFeel(JFrame f) 
	{
		// Metal is used for any setting value that is not recognized. The default look returns
		// before anything changes.
		String plaf ="javax.swing.plaf.metal.MetalLookAndFeel";
		if(SettingsWindow.getLookFeel().equals("SettingsWindow.windowsLook"))
			plaf ="com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
		else if(SettingsWindow.getLookFeel().equals("SettingsWindow.motifLook"))
			plaf ="com.sun.java.swing.plaf.motif.MotifLookAndFeel";
		else if(SettingsWindow.getLookFeel().equals("SettingsWindow.metalLook"))
			plaf ="javax.swing.plaf.metal.MetalLookAndFeel";
		else if(SettingsWindow.getLookFeel().equals("SettingsWindow.defaultLook"))
			return;
		try
		{
			UIManager.setLookAndFeel(plaf);
			// Setting the look and feel only affects new components, so the tree of the existing
			// frame is refreshed here. If the look cannot be loaded, the error is logged and the
			// current look stays.
			SwingUtilities.updateComponentTreeUI(f);			
		}
		catch(Exception e){Log.debug(e);}
		
	}
}
