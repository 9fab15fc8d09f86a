/*
 * A Swing window for trying a regular-expression filename filter and a rename rule against one
 * sample filename. The constructor builds three labelled text fields, a results area and a button
 * row, shows the frame, and routes the four main buttons to actionPerformed, which dispatches to
 * cancel, find, rename or a help window. find compiles the filename field as a java.util.regex
 * pattern and tests it against the actual filename, while rename hands all three fields to
 * RenameCode and appends the outcome. Exceptions in these handlers go to Log.debug, so the results
 * area simply stays unchanged.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RenameCode;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class RegexTester extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	 private JButton					cancelButton, findButton, helpButton, renameButton;
	 private JLabel						actualFilenamesLabel, filenameFieldLabel, renameFieldLabel;
	 private JTextField	    			actualFilenamesText,  filenameFieldText, renameFieldText;
	 private JTextArea                  resultsArea;
	 
	 public static final String RegexTesterTitle = "Regular Expression Tester";
	 
	 public RegexTester()
	 {
		 setTitle(RegexTesterTitle);
	     setBounds(new Rectangle(0, 0, 350, 250));
	     
	     getContentPane().setLayout(new BorderLayout(5, 5));
	          
	     helpButton          = new JButton(MessagesGui.getString("All.help"));     
	     cancelButton        = new JButton(MessagesGui.getString("All.cancel"));
	     renameButton        = new JButton("Rename Test");
	     findButton          = new JButton("Find Test");
		
	     actualFilenamesLabel   = new JLabel("Actual Filename", JLabel.RIGHT);  
	     filenameFieldLabel     = new JLabel("Filename Field Entry", JLabel.RIGHT);
	     renameFieldLabel       = new JLabel("Rename Field Entry", JLabel.RIGHT);
	    
	     renameFieldText    	= new JTextField(40);
	     renameFieldText.addMouseListener(new CopyPasteClipboard(renameFieldText));	    
	     actualFilenamesText    = new JTextField(40);
	     actualFilenamesText.addMouseListener(new CopyPasteClipboard(actualFilenamesText));	    
	     filenameFieldText      = new JTextField(40);
	     filenameFieldText.addMouseListener(new CopyPasteClipboard(filenameFieldText));	    
	     
		 // Six rows by forty columns; it starts with usage instructions, which find replaces and
		 // rename appends to.
		 resultsArea            = new JTextArea(6,40);
		
		 String info = "Enter actual filename field" + Paths.line + 
		               "Enter Filename filter field and Click on 'Find Test' button" + Paths.line +
		               "For Rename option: Enter Rename field and Click on 'Rename Test' button" + Paths.line +
		               "For Rename option with partial string matching, use: FIND_STRING<REPLACE>REPLACE_STRING.  See help"; 
		 resultsArea.setText(info);
		 
		 JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));      
	     p1.add(findButton);
	     p1.add(renameButton);
	     p1.add(cancelButton);
	     p1.add(helpButton);
	     p1.add(new FeedBack(this.getClass().getName()).getButton());
	     getContentPane().add(p1, BorderLayout.NORTH);    
	     
	     int strut = 5;
	     
	     // The widest preferred label width drives the struts below so that all three text fields
	     // start at the same x position.
	     int biggestLabelSize = Math.max(renameFieldLabel.getPreferredSize().width, actualFilenamesLabel.getPreferredSize().width);
	     biggestLabelSize = Math.max(biggestLabelSize, filenameFieldLabel.getPreferredSize().width);
	     biggestLabelSize = Math.max(biggestLabelSize, actualFilenamesLabel.getPreferredSize().width);	     	     
	     	     	     
	     JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	     p2.add(renameFieldLabel);
	     // Strut width is 5 plus the gap to the widest label, e.g. labels of 90 and 120 pixels get
	     // struts of 35 and 5, both ending at 125.
	     p2.add(Box.createHorizontalStrut(strut - renameFieldLabel.getPreferredSize().width + biggestLabelSize));
	     p2.add(renameFieldText);

	     JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	     p3.add(filenameFieldLabel);
	     p3.add(Box.createHorizontalStrut(strut - filenameFieldLabel.getPreferredSize().width + biggestLabelSize));
	     p3.add(filenameFieldText);
	     
	     JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
	     p4.add(actualFilenamesLabel);
	     p4.add(Box.createHorizontalStrut(strut - actualFilenamesLabel.getPreferredSize().width + biggestLabelSize));
	     p4.add(actualFilenamesText);
	     
	     // Rows are added in the order p4, p3, p2, so the actual filename field sits on top and
	     // the rename field at the bottom.
	     JPanel p5 = new JPanel(new GridLayout(3,1,5,5));
	     p5.add(p4);
	     p5.add(p3);
	     p5.add(p2);
	     
	     getContentPane().add(p5, BorderLayout.CENTER);
	     
	     getContentPane().add(resultsArea, BorderLayout.SOUTH);
	      
	     helpButton.addActionListener(this);
	     findButton.addActionListener(this);
	     renameButton.addActionListener(this);
	     cancelButton.addActionListener(this);
	     
	     
	     // pack resizes the frame to its preferred size, replacing the 350 by 250 bounds set
	     // earlier, so centering is done afterwards on the final size.
	     pack(); 
	     GuiUtils.centerMe(this);   
	     
	     setIconImage(MainToolbar.getApplicationImage());	     	    
	     setVisible(true);	 
	     
	     new HelpFile(this);
	 }
	 
	 public void actionPerformed(ActionEvent ae)
	 {
		try
		{
		    String cmd = ae.getActionCommand();
		    Object evt = ae.getSource();
		    
		    // Cancel and help are recognised by their action command, which defaults to the
		    // localized button text, while find and rename are recognised by comparing the event
		    // source with the button fields.
		    if (cmd.equals(MessagesGui.getString("All.cancel")))
		    	cancel();
		    else if (evt == findButton) 
		    	find();  
		    else if (evt == renameButton)
		    	rename();	    
		    else if (cmd.equals(MessagesGui.getString("All.help")))
		    	new HelpFile(RegexTesterTitle);
		}
		catch (Exception e){Log.debug(e);}
	 }

	 void cancel(){dispose();}
	 
	 void find()
	 {
		 try
		 {
			 String actualFilename = actualFilenamesText.getText();
			 String findFilter     = filenameFieldText.getText();
			 
			 // Both inputs must be non-empty; an invalid pattern makes Pattern.compile throw,
			 // which is caught below and only logged.
			 if (actualFilename.length() == 0 || findFilter.length() == 0)
			 {
				 resultsArea.setText("Actual filename and filename field are required!");
				 return;
			 }
			 
			 Pattern p = Pattern.compile(findFilter);
			 Matcher m = p.matcher(actualFilename);
			 // find succeeds if the pattern occurs anywhere in the filename, e.g. "txt" against
			 // "notes.txt", without needing to cover the whole name.
			 if (m.find()) 				 
			     resultsArea.setText("Passed FIND mode filter.  In your filename field, Remember to use: REGEXF=" + findFilter);
			 else if (m.matches())
			 	resultsArea.setText("Passed MATCH mode filter  In your filename field, Remember to use: REGEXM=" + findFilter);			 
			 else
				 resultsArea.setText("Did not pass match or find mode");

		 }
		 catch (Exception e) { Log.debug(e); }
	 }
	 
	 void rename()
	 {
	      try
	      {
	          String actualFilename = actualFilenamesText.getText();
	          String findFilter     = filenameFieldText.getText();
	          String renameField    = renameFieldText.getText();
	           
	          // The filename filter may be left empty here; only the actual filename and the
	          // rename field are required before RenameCode is called.
	          if (actualFilename.length() == 0 || renameField.length() == 0)
	          {
	        	  resultsArea.setText("Actual filename and rename field are required!");
	        	  return;
	          }
	     	  
	      	  RenameCode rc = new RenameCode();	      	  
	          String finalFilename =  rc.getRenameFilename(actualFilename, findFilter, renameField);
	          // An unchanged result is reported as no rename; results are appended on a new line,
	          // so repeated tests build up in the area beneath the instructions.
	          if (finalFilename.equals(actualFilename))
	        	  resultsArea.append(Paths.line + "File is not be renamed. Final filename = " + finalFilename);
	          else
	        	  resultsArea.append(Paths.line + "Resulting filename = " + finalFilename);	          
	      }
	      catch (Exception e) {Log.debug(e);}
	 }

}
