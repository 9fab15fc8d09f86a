/*
 * Window for viewing and editing the logging settings held by the static Log class. The
 * constructor builds two tabs of widgets, and setSelected copies Log's current values into them
 * before the window is shown. Pressing the save button runs save. It checks the maximum size,
 * writes each widget's value back through Log's setters, sends the engine a reload message and
 * closes the window. The help button opens a help file instead. The widgets are the only state the
 * load and save steps share.
 */
package com.galbelor.gui.mods.log;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class LogfileDialog extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton  applyButton, helpButton;
	/**
	 * Combo box items are decimal strings. Values read from Log are converted with
	 * Integer.toString before selection and parsed back with Integer.parseInt on save.
	 */
	JComboBox  fontSize, fontType, maxSize, trimSize;
	JLabel fontSizeLabel, fontTypeLabel, maxSizeLabel, trimSizeLabel;
	JCheckBox  insertLineCheck, sameLineCheck, combineOutAct, combineOutErr,
			   combineActErr, combineAll, delTaskLog;
    JCheckBox  emailDebugCheck, dirListingDebugCheck, syncDebugCheck,
               varDebugCheck, schedDebugCheck;
    JTextField  dateFormatText;                              

	public LogfileDialog()
	{
		super();
		setTitle(MessagesGui.getString("Automize.logfileDialog"));
  	    // The frame is never packed, so this fixed size stays until the user resizes the window.
  	    setBounds(new Rectangle(0,0,700,600)); //size of dialog
		getContentPane().setLayout(new BorderLayout(10,10));
		
		helpButton        = new JButton(MessagesGui.getString("All.help"));
		applyButton       = new JButton(MessagesGui.getString("All.save"));
		
		fontSize = new JComboBox();
		// Offers sizes 10 through 15, since the upper bound is exclusive.
		for(int i=10;i<16;i++)
			fontSize.addItem(Integer.toString(i));
		
		fontType = new JComboBox();
		fontType.addItem(MessagesGui.getString("LogfileDialog.timesRoman"));
		fontType.addItem(MessagesGui.getString("LogfileDialog.courier"));
		fontType.addItem(MessagesGui.getString("LogfileDialog.arial"));
		
		maxSize=new JComboBox();
		// Editable so any size can be typed, which is why save parses it inside a try block. The
		// presets run from 200000 to 1000000 in steps of 200000.
		maxSize.setEditable(true);
		for(int i=1;i<6;i++)
			maxSize.addItem(Integer.toString(i*200000));
		
		trimSize=new JComboBox();
		// Presets 0, 25 and 50.
		for(int i=0;i<3;i++)
			trimSize.addItem(Integer.toString(i*25));
		
		fontSizeLabel = new JLabel(MessagesGui.getString("LogfileDialog.fontSize"));
		fontTypeLabel = new JLabel(MessagesGui.getString("LogfileDialog.fontType"));
		maxSizeLabel = new JLabel(MessagesGui.getString("LogfileDialog.maxSize"));
		trimSizeLabel = new JLabel(MessagesGui.getString("FtpLog.trimSize"));
		
		insertLineCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.insertLine"));
		sameLineCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.sameLine"));
		combineOutAct = new JCheckBox(MessagesGui.getString("LogfileDialog.combineOutAct"));
		combineOutErr = new JCheckBox(MessagesGui.getString("LogfileDialog.combineOutErr"));
		combineActErr = new JCheckBox(MessagesGui.getString("LogfileDialog.combineActErr"));
		combineAll    = new JCheckBox(MessagesGui.getString("LogfileDialog.combineAll"));
		delTaskLog    = new JCheckBox(MessagesGui.getString("LogfileDialog.delTaskLog"));
		emailDebugCheck    = new JCheckBox(MessagesGui.getString("LogfileDialog.emailDebug"));
		
        dirListingDebugCheck = new JCheckBox(MessagesGui.getString("LogfileDialog.dirListingDebug"));
        syncDebugCheck    = new JCheckBox(MessagesGui.getString("LogfileDialog.syncDebug"));
        varDebugCheck    = new JCheckBox(MessagesGui.getString("LogfileDialog.varDebug"));
        schedDebugCheck    = new JCheckBox(MessagesGui.getString("LogfileDialog.schedDebug"));
        
        // This initial text is replaced by setSelected with Log's stored date format.
        dateFormatText = new JTextField("default",20);
        JLabel dateFormatLabel = new JLabel("Logging Date Format");
 
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p4.add(applyButton);
		p4.add(helpButton);
		p4.add(new FeedBack(getClass().getName()).getButton());
		  
        //figure out biggest size
        int strut = 5;
        // Widest preferred label width, used below so every combo box and the text field start at
        // the same x position.
        int biggestLabelSize=Math.max(fontSizeLabel.getPreferredSize().width, fontTypeLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,maxSizeLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize,trimSizeLabel.getPreferredSize().width);
        biggestLabelSize=Math.max(biggestLabelSize, dateFormatLabel.getPreferredSize().width);
        
        //lay it out
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.add(fontSizeLabel);
        // Strut width is strut minus the label's own width plus the widest width, so label plus
        // strut always totals widest + 5. For example, labels of 60 and 90 pixels give struts of
        // 35 and 5. The strut is never below 5 because the widest width is at least the label's
        // own.
        p1.add(Box.createHorizontalStrut(strut-fontSizeLabel.getPreferredSize().width+biggestLabelSize));
        p1.add(fontSize);
        
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(fontTypeLabel);
        p2.add(Box.createHorizontalStrut(strut-fontTypeLabel.getPreferredSize().width+biggestLabelSize));
        p2.add(fontType);
       
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(maxSizeLabel);
        p3.add(Box.createHorizontalStrut(strut-maxSizeLabel.getPreferredSize().width+biggestLabelSize));
        p3.add(maxSize);
        
        JPanel p3a = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3a.add(trimSizeLabel);
        p3a.add(Box.createHorizontalStrut(strut-trimSizeLabel.getPreferredSize().width+biggestLabelSize));
        p3a.add(trimSize);
        
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p9.add(dateFormatLabel);
        p9.add(Box.createHorizontalStrut(strut-dateFormatLabel.getPreferredSize().width+biggestLabelSize));
        p9.add(dateFormatText);
        
		// Twelve rows for exactly twelve components. GridLayout would add a second column for a
		// thirteenth component unless the row count is raised.
		JPanel p7 = new JPanel(new GridLayout(12,1,10,10));
		p7.add(p1);
		p7.add(p2);
		p7.add(p3);
		p7.add(p3a);
  		p7.add(p9);
		p7.add(insertLineCheck);
		p7.add(sameLineCheck);
		p7.add(combineOutAct);
		p7.add(combineOutErr);
		p7.add(combineActErr);
		p7.add(combineAll);
		p7.add(delTaskLog);
        
        // Uses the same 12-row grid as the options tab, so the five debug boxes get the same row
        // height and fill only the top five rows.
        JPanel p8 = new JPanel(new GridLayout(12,1,10,10));
        p8.add(emailDebugCheck);
        p8.add(dirListingDebugCheck);
        p8.add(syncDebugCheck);
        p8.add(varDebugCheck);
        p8.add(schedDebugCheck);
        
        JTabbedPane tp = new JTabbedPane();
        tp.add(p7,MessagesGui.getString("LogfileDialog.optionsTab"));
        tp.add(p8,MessagesGui.getString("LogfileDialog.debugTab"));

		getContentPane().add(p4,"North");
		getContentPane().add(tp,"Center");
		
        applyButton.addActionListener(this);
        helpButton.addActionListener(this);
		
		GuiUtils.centerMe(this);
		// Runs after every widget exists and before the window becomes visible, so the user first
		// sees Log's current values.
		setSelected();
		this.setIconImage(MainToolbar.getApplicationImage());
		this.setVisible(true);
		
		new HelpFile(this);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		// A JButton's action command defaults to its text, so these comparisons match the
		// localized labels set in the constructor. Both places must use the same message keys.
		if(cmd.equals(MessagesGui.getString("All.save")))
			save();
        else if(cmd.equals(MessagesGui.getString("All.help")))
            new HelpFile(MessagesGui.getString("Automize.logfileDialog"));
	}
	
	void setSelected()
	{
        // setSelectedItem on a non-editable combo box leaves the selection unchanged when the
        // value is not in the list. A stored font size of 20, for example, keeps the first entry,
        // 10, shown, and a font name must match one of the localized entries exactly. The editable
        // maxSize shows any stored value.
        fontType.setSelectedItem(Log.getFontType());
        fontSize.setSelectedItem(Integer.toString(Log.getFontSize()));
        maxSize.setSelectedItem(Integer.toString(Log.getStoredMaxLogSize()));
        trimSize.setSelectedItem(Integer.toString(Log.getTrimLogSize()));
		insertLineCheck.setSelected(Log.isInsertLine());
		sameLineCheck.setSelected(Log.isSameLine());
		combineOutAct.setSelected(Log.isCombineOutAct());
		combineOutErr.setSelected(Log.isCombineOutErr());
		combineActErr.setSelected(Log.isCombineActErr());
		combineAll.setSelected(Log.isCombineAll());
		delTaskLog.setSelected(Log.isDelTaskLog());
		dateFormatText.setText( Log.getDateFormat() );
		//debug settings
        emailDebugCheck.setSelected(Log.isEmailDebug());
        dirListingDebugCheck.setSelected(Log.isDirListingDebug());	
        syncDebugCheck.setSelected(Log.isSyncDebug());	
        varDebugCheck.setSelected(Log.isVarDebug());	
        schedDebugCheck.setSelected(Log.isSchedDebug());	
	}
	
	void save()
	{
		int maxLogSize;
		try
		{
			// Parsed before any setter runs. A typed non-integer such as 1.5MB makes save return
			// with no setting changed and the window left open.
			maxLogSize = Integer.parseInt(maxSize.getSelectedItem().toString());
		}
		catch(NumberFormatException e)
		{
			return;
		}
		//set log vars
		Log.setFontSize(Integer.parseInt(fontSize.getSelectedItem().toString()));
		Log.setFontType(fontType.getSelectedItem().toString());
		Log.setMaxLogSize(maxLogSize);
		Log.setTrimLogSize(Integer.parseInt(trimSize.getSelectedItem().toString()) );
		Log.setInsertLine(insertLineCheck.isSelected());
		Log.setSameLine(sameLineCheck.isSelected());
		Log.setCombineOutAct(combineOutAct.isSelected());
		Log.setCombineOutErr(combineOutErr.isSelected());
		Log.setCombineActErr(combineActErr.isSelected());
		Log.setCombineAll(combineAll.isSelected());
		Log.setDelTaskLog(delTaskLog.isSelected());
		Log.setDateFormat(dateFormatText.getText());
		Log.setEmailDebug(emailDebugCheck.isSelected());
        Log.setDirListingDebug(dirListingDebugCheck.isSelected());
        Log.setSyncDebug(syncDebugCheck.isSelected());
        Log.setVarDebug(varDebugCheck.isSelected());
        Log.setSchedDebug(schedDebugCheck.isSelected());
        // Sent only after every setter has run, so the engine is notified once the whole new set
        // of values is in place. dispose then closes the window.
        EngineLauncher.sendEngineServerMsg( "RELOAD_LOG_SETTINGS" );
		dispose();
	}	
}
