/*
 * Shows a small window where the user picks or types a variable name and, on pressing the check
 * button, sees that variable's current value as returned by GetVariables. The constructor builds
 * the layout, registers the frame as listener for its three text buttons and fills the shared
 * combo through loadVariablesList, then packs, centers and shows the frame. actionPerformed routes
 * each click by comparing the event's command with the same localized strings used as the button
 * labels.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class VariablesSyntax extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel variablesLabel;
	JLabel valueLabel;
	JTextField valueText;
	/**
	 * Static, so each new window replaces the combo that loadVariablesList fills;
	 * loadVariablesList may only run after the constructor has assigned it.
	 */
	static JComboBox variablesCombo; 
	
	public VariablesSyntax () {
		this.setBounds (new Rectangle (0, 0, 350, 250));
		getContentPane ().setLayout (new BorderLayout (5, 5));
		helpButton = new JButton (MessagesGui.getString ("All.help"));
		cancelButton = new JButton (MessagesGui.getString ("All.cancel"));
		applyButton = new JButton (MessagesGui.getString ("VariablesSyntax.chkSynBut"));
		variablesLabel = new JLabel (MessagesGui.getString ("Variables.variablesLabel"), SwingConstants.RIGHT);
		valueLabel = new JLabel (MessagesGui.getString ("Variables.valueLabel"), SwingConstants.LEFT);
		variablesCombo = new JComboBox ();
		variablesCombo.setEditable (true);
		valueText  = new JTextField (30);
	    valueText.addMouseListener (new CopyPasteClipboard (valueText));
		
		JPanel p1 = new JPanel (new FlowLayout (FlowLayout.CENTER));
	    p1.add (applyButton);
	    p1.add (cancelButton);
	    p1.add (helpButton);
		p1.add (new FeedBack (this.getClass ().getName ()).getButton ());
		    
		int strut = 5;
		int biggestLabelSize = Math.max (variablesLabel.getPreferredSize ().width, valueLabel.getPreferredSize ().width);
		
		JPanel p3 = new JPanel (new GridLayout (1, 1, 5, 5));
	    p3.add (p1);
	    getContentPane ().add (p3, "North");
		
		JPanel p4 = new JPanel (new FlowLayout (FlowLayout.LEFT));
		p4.add (variablesLabel);
		// The strut pads each label up to the widest label plus 5 pixels, so both inputs start at
		// the same x; e.g. labels 60 and 80 pixels wide get struts of 25 and 5, both ending at 85.
		p4.add (Box.createHorizontalStrut (strut - variablesLabel.getPreferredSize ().width + biggestLabelSize));
		p4.add (variablesCombo);
		
		JPanel p6b = new JPanel (new FlowLayout (FlowLayout.LEFT));
		p6b.add (valueLabel);
		p6b.add (Box.createHorizontalStrut (strut - valueLabel.getPreferredSize ().width + biggestLabelSize));
		p6b.add (valueText);
		
		JPanel p7 = new JPanel (new GridLayout (2, 1, 5, 5));
		p7.add (p4);
		p7.add (p6b);
		getContentPane ().add (p7, "Center");
		
		helpButton.addActionListener (this);
		applyButton.addActionListener (this);
        cancelButton.addActionListener (this);
        // Must come after the combo is created, because the static method writes through the
        // static field.
        loadVariablesList();
        this.pack();
		this.setTitle (MessagesGui.getString ("Automize.variablesSyntax"));
		this.setIconImage (GlobalsGui.getApplicationImage()); 
		GuiUtils.centerMe(this);
		this.setVisible (true);
		new HelpFile(this);
	}
		
	  public void actionPerformed (ActionEvent ae) {
		    try {
			    String cmd = ae.getActionCommand ();

			    // A JButton's action command defaults to its text, so these comparisons must use
			    // the same keys that labelled the buttons in the constructor.
			    if (cmd.equals (MessagesGui.getString ("All.cancel"))) {
			    	cancel ();
			    } 
			    
			    else
			
			    if (cmd.equals (MessagesGui.getString ("VariablesSyntax.chkSynBut"))) {
			    	getVariableValue();
			    } 
			    
			    else
			    
			    if (cmd.equals (MessagesGui.getString ("All.help"))) {
			        new HelpFile(MessagesGui.getString("Automize.variablesSyntax"));
			    }
			  
		    }
			catch (Exception e) {
				Log.debug (e);
			}  
	}
		  
	void cancel () {
	    this.dispose ();
	}
	 
	void getVariableValue() {
		try {
			// On an editable combo the selected item can be text the user typed rather than a
			// loaded entry, so names outside the list can be checked too.
			String variable = variablesCombo.getSelectedItem().toString();
			String variableValue = GetVariables.getValue(variable);
			// A null result is shown as a localized failure message, so the old value never stays
			// visible.
			if (variableValue == null) {
				variableValue = MessagesGui.getString("VariablesSyntax.failGetVarValMsg");
			} 
			valueText.setText(variableValue);
		} catch (Exception e) {
			Log.debug (e);
		}
	}
	
	
    static void loadVariablesList() {
   	 try {
   		// Items are appended without clearing, in list order; a failure is logged and leaves the
   		// combo with whatever was added before it.
   		ArrayList list = VariableUtilities.loadVariablesList();
   		 for (int i = 0; i < list.size (); i++) 
   	 	{
   	 		variablesCombo.addItem (list.get (i));
   	 	}
   	}
    catch (Exception e)
    {
   	Log.debug (e);
    }
   	
    }

}
