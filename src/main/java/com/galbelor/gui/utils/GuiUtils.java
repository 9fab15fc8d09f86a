package com.galbelor.gui.utils;

import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.var.VariablesHelp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static Gui methods that are often used in GUI code
 * 
 *
 */
public class GuiUtils {


	/** $ variable label button */
	public static JLabel getVariableLabel() {
		try {
			final JLabel dollarLabel = new JLabel(Images.DOLLAR24);
			dollarLabel.setForeground(Color.blue);
			// A null family name gives the default font. Only the size and style are set here.
			dollarLabel.setFont(new Font(null, Font.PLAIN, 20));
			dollarLabel.setToolTipText(MessagesGui.getString("All.variablesTooltip"));
			dollarLabel.addMouseListener(new MouseListener () {
				@Override
				public void mouseClicked(MouseEvent e) {
					new VariablesHelp();
				}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseReleased(MouseEvent e) {}
			});
			return dollarLabel;
		} catch (Exception e) {
			Log.debug(e); // output any error messages to log for unknown exceptions
			return new JLabel("$");
		}
	} // public static JLabel getVariableLabel() {

	/** Place frame in center of screen */
    public static void centerMe(JFrame f) {
    	try {
	        Toolkit toolkit = Toolkit.getDefaultToolkit();
	        // For example, on a 1920x1080 screen a 600x600 frame goes to (660, 240). The frame
	        // must be sized before this call.
	        Dimension scrnSize = toolkit.getScreenSize();
	        Dimension frameSize = f.getSize();
	        int frameWidth = frameSize.width;
	        int frameHeight = frameSize.height;
	        f.setLocation(
	        	(scrnSize.width / 2) - (frameWidth / 2),
	        	(scrnSize.height / 2) - (frameHeight / 2));
    	} catch (Exception e) {
    		Log.debug(e); // output any error messages to log for unknown exceptions
		}
    } // public static void centerMe(JFrame f) {

	/** Place dialog in center of screen */
    public static void centerMe(JDialog f) {
    	try {
	        Toolkit toolkit = Toolkit.getDefaultToolkit();
	        Dimension scrnSize = toolkit.getScreenSize();
	        Dimension frameSize = f.getSize();
	        int frameWidth = frameSize.width;
	        int frameHeight = frameSize.height;
	        f.setLocation(
	        	(scrnSize.width / 2) - (frameWidth / 2),
	        	(scrnSize.height / 2) - (frameHeight / 2));
    	} catch (Exception e) {
    		Log.debug(e); // output any error messages to log for unknown exceptions
		}
    } // public static void centerMe(JDialog f) {

    /** Create combobox from list of available tasks */
    public static JComboBox createTaskListComboBox() {
    	try {
			Vector<?> taskList = ReadData.getTaskFiles();
			Vector<String> list = new Vector<String>();
	
			// load task file to get task titles
			for(int i = 0; i < taskList.size(); i++) {
				File file = (File)taskList.get(i);
				String taskTitle = ReadData.getPar(file.getPath(),"Task.TASK_TITLE");
				// Tasks with an empty title are left out of the list.
				if (taskTitle.length()>0){ // only add where task tile is actually populated
					list.add(taskTitle);
				}  
			}
	
			// Sorting happens before "none" is inserted, so "none" always stays at index 0.
			Collections.sort(list);
			JComboBox taskCombo = new JComboBox(list);
			taskCombo.insertItemAt(MessagesGui.getString("All.none"),0);
			taskCombo.setEditable(true); // setting editable allows user to type in their own task names on-the-fly (instead of creating them before using them)
			return taskCombo;
    	} catch (RuntimeException e) {
    		Log.debug(e); // output any error messages to log for unknown exceptions
    		return new JComboBox(); // return blank combo box
    	}
    } // public static JComboBox createTaskListComboBox() {


    /**
 	 * Apply the look and feel selected in the settings window to the given frame
 	 */
    public static void setLookAndFeel(JFrame f) {
		// Metal is used when the stored setting matches none of the choices below.
		String plaf="javax.swing.plaf.metal.MetalLookAndFeel";
		if ( SettingsWindow.getLookFeel().equals("SettingsWindow.windowsLook") ){
		    plaf="com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
		} else if ( SettingsWindow.getLookFeel().equals("SettingsWindow.motifLook") ) { 
		    plaf="com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	    } else if ( SettingsWindow.getLookFeel().equals("SettingsWindow.metalLook") ) { 
		    plaf="javax.swing.plaf.metal.MetalLookAndFeel";
	    } else if ( SettingsWindow.getLookFeel().equals("SettingsWindow.nimbusLook") ) { 
	    	// Nimbus returns as soon as it is found, without updating the frame's components. If
	    	// Nimbus is not installed, the code falls through and uses Metal.
	    	for(UIManager.LookAndFeelInfo info: UIManager.getInstalledLookAndFeels()) {
	    	    if ("Nimbus".equals(info.getName())) {
	    	    	try {
	    	    		UIManager.setLookAndFeel(info.getClassName());
	    	    	} catch (Exception e) {
	    	    		Log.debug(e); // output any error messages to log for unknown exceptions
	    	    	}
	    	    	return;
	    	    }
	    	}
		} else if ( SettingsWindow.getLookFeel().equals("SettingsWindow.defaultLook") ) { 
			// do nothing for default look and feel
			return;
		}
		try {
		    UIManager.setLookAndFeel(plaf);
		    // Repaints existing components so the new look takes effect without rebuilding the
		    // frame.
		    SwingUtilities.updateComponentTreeUI(f);
		} catch (Exception e) {
    		Log.debug(e); // output any error messages to log for unknown exceptions
		}
    } // public static void setLookAndFeel(JFrame f) {

    /**
     * The Escape key closes the given frame or dialog as its close button does
     */
    public static void addEscapeListener(final RootPaneContainer w) {
    	w.getRootPane().registerKeyboardAction(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			Window win = (Window) w;
    			win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING));
    		}
    	}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    } // public static void addEscapeListener(RootPaneContainer w) {

} // public class GuiUtils
