/*
 * Finds text in the property values of every task file and, after the user reviews the matches,
 * writes the edited values back. find scans each file returned by ReadData.getTaskFiles and adds
 * one list row per matching property, packing path, key, original value and proposed value into a
 * single string. delete drops rows the user does not want changed, and replace parses each
 * remaining row and saves its proposed value into its file. The list model is the only state
 * carried from find to replace, so rows must come from find before replace runs.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** -- Find & Replace contents of task files.
 */
public class FindReplace extends JFrame implements ActionListener 
{
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton;
	JButton findButton;
	JButton replaceButton;
	JButton deleteButton;
	JLabel findLabel;
	JLabel replaceLabel;
	JLabel instructionsLabel;
	JTextField findText;
	JTextField replaceText;
	JList list;
	DefaultListModel model;
	
	/**
	 * These message strings label the fields of each list row and appear to the left of each =:=
	 * separator.
	 */
	final String originalString= MessagesGui.getString("FindReplace.origEq");
	final String replaceString= MessagesGui.getString("FindReplace.repWithEq");
	final String paramString= MessagesGui.getString("FindReplace.parEq");
	
	public FindReplace()
	{
		setTitle(MessagesGui.getString("Automize.findReplace"));
		setBounds(new Rectangle(0,0,600,500));
		getContentPane().setLayout(new BorderLayout(5,5));
		
		cancelButton= new JButton(MessagesGui.getString("All.cancel"));
		replaceButton= new JButton(MessagesGui.getString("FindReplace.replace"));
		findButton= new JButton(MessagesGui.getString("FindReplace.find"));
		deleteButton= new JButton(MessagesGui.getString("FindReplace.delete"));
	
		findLabel= new JLabel(MessagesGui.getString("FindReplace.findLabel"),JLabel.RIGHT);
		replaceLabel= new JLabel(MessagesGui.getString("FindReplace.replaceLabel"),JLabel.RIGHT);
		instructionsLabel= new JLabel(MessagesGui.getString("FindReplace.instrMsg"));
		
		findText= new JTextField(40);
		findText.addMouseListener(new CopyPasteClipboard(findText));
		replaceText= new JTextField(40);
		replaceText.addMouseListener(new CopyPasteClipboard(replaceText));
		
		model= new DefaultListModel();
		list= new JList(model);
		JScrollPane scroller= new JScrollPane(list);
		
		JPanel p1= new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(findButton);
		p1.add(replaceButton);
		p1.add(deleteButton);
		p1.add(cancelButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		
		getContentPane().add(p1,"North");
		
		int strut=5;
		// Each strut is widened by the difference between the longer label and its own label, so
		// both text fields start at the same x position; for example, labels 60 and 45 pixels wide
		// give struts of 5 and 20.
		int biggestLabelSize= Math.max(replaceLabel.getPreferredSize().width,findLabel.getPreferredSize().width);
		
		JPanel p3= new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(replaceLabel);
		p3.add(Box.createHorizontalStrut(strut+biggestLabelSize-replaceLabel.getPreferredSize().width));
		p3.add(replaceText);
		
		JPanel p4= new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(findLabel);
		p4.add(Box.createHorizontalStrut(strut+biggestLabelSize-findLabel.getPreferredSize().width));
		p4.add(findText);
		
		JPanel p5= new JPanel(new GridLayout(3,1,5,5));
		p5.add(instructionsLabel);
		p5.add(p4);
		p5.add(p3);
		
		getContentPane().add(p5, "Center");
		getContentPane().add(scroller,"South");
		
		findButton.addActionListener(this);
		replaceButton.addActionListener(this);
		deleteButton.addActionListener(this);
    cancelButton.addActionListener(this);
		
		pack();
		GuiUtils.centerMe(this);
		setIconImage(GlobalsGui.getApplicationImage());
		setVisible(true);
		
		new HelpFile(this);	   // load help file for global frames
	}
	
	
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd= ae.getActionCommand();
			// Buttons are matched by their message-string labels, which are also their default
			// action commands; exceptions from any action are only logged.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			  cancel();
			else if (cmd.equals(MessagesGui.getString("FindReplace.find")))
			  find();
			else if (cmd.equals(MessagesGui.getString("FindReplace.replace")))
			  replace();
			else if (cmd.equals(MessagesGui.getString("FindReplace.delete")))
			  delete();
		}
		catch (Exception e){Log.debug(e);}
	
	}
	
	void cancel()
	{
		dispose();
	}
	
	/** Searches all tasks for selected text and lists the results with .prp filepath, replacement type, & original data. */
	void find()
	{
		try
		{
			String find= findText.getText();
			
			if (find.length()==0) 
			{
				instructionsLabel.setText(MessagesGui.getString("FindReplace.entTxtMsg"));
				return;
			}
			
			// Both strings are required because the proposed value for each row is built during
			// the search itself.
			if (replaceText.getText().length()==0) 
			{
				instructionsLabel.setText("Replace string is also required");
				return;
			}

			// Rows from an earlier search are discarded before the new scan.
			model.clear();
			
			Vector taskList= ReadData.getTaskFiles();
			for (int i=0; i< taskList.size(); i++)
			{
				String taskFilepath= ((File)taskList.get(i)).getPath();
				Properties props= UtilityMethods.loadProperties(taskFilepath);

				Enumeration e= props.propertyNames();
				while (e.hasMoreElements())
				{
				  String key= e.nextElement().toString();
				  
				  // Title and type entries are never offered for replacement.
				  if (key.equals("Task.TASK_TITLE") || key.equals("Task.TASK_TYPE")) continue;
				  
				  String value= props.getProperty(key,"");
				  String result= replaceString(value);

				  if (value.indexOf(find)>-1)
				  {
				  	// Fields are joined with |:| and each labeled field puts =:= between label and
				  	// content, as in path|:|label=:=key|:|label=:=old|:|label=:=new; replace
				  	// splits on these same separators.
				  	String row= taskFilepath+"|:|"+paramString+"=:="+key+"|:|"+originalString+"=:="+value+"|:|"+replaceString+"=:="+result;
				  	model.addElement(row);	
				  }
				}
			}
			instructionsLabel.setText("Review listings & hit 'Replace'.  To avoid replacing, select line(s) & hit 'Delete' ");
		}
		catch (Exception  e){Log.debug(e);}
	}
	
	/** Removes the selected items from the list */
	void delete()
	{
		try
		{
			int[] sel= list.getSelectedIndices();
			if (sel.length==0) return;
		
		  // Removing from the highest selected index down keeps the lower indices valid; removing
		  // upward would shift later rows and remove the wrong ones.
		  for (int i=sel.length-1; i>=0; i--)
		    model.remove(sel[i]);  
		}
		catch (Exception e){Log.debug(e);}
	}


	
	/** Replaces the selected search data in all listings of the list */
	void replace()
	{
		try
		{
			for (int i=0; i< model.getSize(); i++)
			{
				String line= model.get(i).toString();
				
				// Token 0 is the file path, token 1 holds the key and token 3 holds the proposed
				// value; token 2, the original value, is not needed for writing.
				ArrayList ar= UtilityMethods.getTokens(line,"|:|");
				String taskFilepath= ar.get(0).toString();
				
				String temp= ar.get(1).toString();
				ArrayList ar1= UtilityMethods.getTokens(temp,"=:=");
				String key= ar1.get(1).toString();
		
				temp= ar.get(3).toString();
				ArrayList ar3= UtilityMethods.getTokens(temp,"=:=");
				String value= ar3.get(1).toString();

				Properties props= UtilityMethods.loadProperties(taskFilepath);
				// Each row reloads and resaves its file, so several rows for one file are applied
				// one after another without losing earlier changes.
				props.put(key,value);
				UtilityMethods.saveProperties(props, taskFilepath, "TASK_DATA_FORMAT_7");
			}
			instructionsLabel.setText(MessagesGui.getString("FindReplace.filModMsg"));
			model.clear();
		}
		catch (Exception e){Log.debug(e);}
	}
	
	/** Replaces the original find within replacement string with replacement and returns entire replace string */
	String replaceString(String origString)
	{
		try
		{
			String find= findText.getText();
			String replace= replaceText.getText();
				
			// Only the first occurrence is replaced: for "abcabc" with find "b" and replace "X",
			// startInd is 1, endInd is 2, and the result is "aXcabc".
			int startInd=origString.indexOf(find); 
	  	if (startInd==-1) startInd=0;
	  	int endInd= startInd+find.length();
		
	  	String start= origString.substring(0,startInd);
	  	String end="";
	  	// When the match ends the string, endInd equals its length and end stays empty.
	  	if (endInd< origString.length()) end= origString.substring(endInd);
	  	
	  	String result= start+replace+end;
			return(result);
		}
		catch(Exception e)
		{
		  // On any failure the value is returned unchanged.
		  Log.debug(e);
		  return(origString);
		}
	}
}
