/*
 * Runs a dialog that steps through a sequence of panels, shown one at a time in a card layout,
 * beside a read-only text area listing the numbered step titles. The constructor builds the
 * buttons and layout, adds the panels through addPanels, and then makes the dialog visible. Each
 * button click moves the shared current index and the card together, updates which buttons are
 * enabled, and highlights the current step's line in the list. isSaved reports whether Finish
 * closed the dialog.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class Wizard extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JButton next = new JButton(MessagesGui.getString("Wizard.nextButton"));
	private JButton back = new JButton(MessagesGui.getString("Wizard.backButton"));
	private JButton finish = new JButton(MessagesGui.getString("Wizard.finishButton"));
	private JButton cancel = new JButton(MessagesGui.getString("Wizard.cancelButton"));
	/**
	 * current is the 1-based number of the card on screen; totalCards is counted up by addPanels.
	 */
	int current=1,totalCards=0;
	JPanel content = new JPanel();
	CardLayout cardLayout = new CardLayout();
	Vector<?> cards=new Vector<Object>();
	JTextArea instArea;
	/**
	 * Set only by Finish and read through isSaved.
	 */
	private boolean save = false;

	public Wizard(boolean modal, boolean centered, String title,Vector<?> steps,Vector<?> stepTitles,int width,int height,int rows,int cols)
	{
	  try
	  {
		 this.setModal(modal);
		 JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		 buttons.add(back);
		 buttons.add(next);
		 buttons.add(finish);
		 buttons.add(new JLabel("              "));
		 buttons.add(cancel);
		 back.setEnabled(false);
		 finish.setEnabled(false);
		 back.addActionListener(this);
		 next.addActionListener(this);
		 finish.addActionListener(this);
		 cancel.addActionListener(this);
		 Border raisedbevel=BorderFactory.createRaisedBevelBorder();
		 Border loweredbevel=BorderFactory.createLoweredBevelBorder();
		 Border compound=BorderFactory.createCompoundBorder(raisedbevel,loweredbevel);
		 // A zero for cols, rows, width or height means use the default: a 20 by 20 text area and
		 // a 600 by 440 dialog.
		 if(cols==0) cols=20;
		 if(rows==0) rows=20;
		 instArea=new JTextArea(MessagesGui.getString("Wizard.stepsLabel"),rows,cols);
		 instArea.setEditable(false);
		 instArea.setLineWrap(true);
		 instArea.setWrapStyleWord(true);
		 instArea.setBackground(Color.white);
		 instArea.setFont(new Font(null,Font.BOLD,12));
		 instArea.setBorder(compound);
		 content.setLayout(cardLayout);
		 content.setBorder(compound);
		 JPanel p1=new JPanel(new BorderLayout());
		 p1.add(instArea,BorderLayout.WEST);
		 p1.add(content,BorderLayout.CENTER);
		 p1.setBorder(compound);
		 // Must run after instArea exists, because addPanels appends each step title to it.
		 addPanels(steps,stepTitles);
		 if(totalCards==1)
		 {
			next.setEnabled(false);
			finish.setEnabled(true);
		 }
		 this.getContentPane().setLayout(new BorderLayout());
		 this.getContentPane().add(buttons,BorderLayout.SOUTH);
		 this.getContentPane().add(p1,BorderLayout.CENTER);
		 if(width==0) width=600;
		 if(height==0) height=440;
		 this.setSize(width,height);
		 if(centered) GuiUtils.centerMe(this);
		 this.setTitle(title);		
		 // For a modal dialog, setVisible blocks here until dispose, so isSaved can be read as
		 // soon as the constructor returns.
		 this.setVisible(true);
	   }
	   catch (RuntimeException e) { Log.debug(e); }
	}
	public void actionPerformed(ActionEvent evt)
	{
	  try
	  {
		if (evt.getSource()==next)
		{
		  // current and the card layout always move one step together. Disabling Next on the last
		  // card and Back on the first keeps current within 1..totalCards. For example, with 3
		  // cards, Next from card 2 gives 3, which disables Next and enables Finish.
		  current++;
		  // Finish is enabled only on the last card; with a single card, the constructor disables
		  // Next and enables Finish.
		  if (current==totalCards)
		  {
			next.setEnabled(false);
			back.setEnabled(true);
			finish.setEnabled(true);
		  }
		  else
		  {
			next.setEnabled(true);
			back.setEnabled(true);
			finish.setEnabled(false);
		  }
		  cardLayout.next(content);
		}
		else if (evt.getSource()==back)
		{
		  current--;
		  if (current==1)
		  {
			back.setEnabled(false);
			next.setEnabled(true);
			finish.setEnabled(false);
		  }
		  else
		  {
			back.setEnabled(true);
			next.setEnabled(true);
			finish.setEnabled(false);
		  }
		  cardLayout.previous(content);
		}
		else if (evt.getSource()==finish) { save=true; dispose(); }
		else if (evt.getSource()==cancel)
			dispose();

		// Also runs after Finish or Cancel has disposed the dialog.
		selectText();
	  }
	  catch (RuntimeException e) { Log.debug(e); }
	}

	void addPanels(Vector<?> panels,Vector<?> stepTitles) 
	{
	  try
	  {
		 // On a size mismatch only an error card is added and totalCards stays 0, so no steps are
		 // listed or counted.
		 if(panels.size()!=stepTitles.size())
		  {
			String msg="ERROR:: stepPanels and stepTitles vector should have same size";
			JPanel p=new JPanel();
			p.add(new JLabel(msg));
			content.add(p,"ERROR");
			return;	
		  } 
		for (int i = 0; i < panels.size(); i++)
		{
		  JPanel p=(JPanel)panels.get(i);
		  String stepTitle=(String)stepTitles.get(i);
		  totalCards++;
		  // Each title is preceded by two line separators and "n) ". For example, a second title
		  // "Options" becomes "2) Options", the prefix that selectText searches for.
		  String msg=Paths.line+Paths.line+Integer.toString(totalCards)+")"+" "+stepTitle;
		  instArea.append(msg);
		  content.add(p,stepTitle);
		}
	  }
	  catch (RuntimeException e) { Log.debug(e); }
	}

	void selectText()
	{
	 try
	 {
		String text=instArea.getText();
		String startString=Integer.toString(current)+")"+" ";
		int startIndex=text.indexOf(startString);
		int endIndex=startIndex;
		// The selection ends at the next line separator, or at the end of the text for the last
		// step, which has nothing after it.
		if(current!=totalCards) endIndex=text.indexOf(Paths.line,startIndex);
		else endIndex=text.length();
		instArea.select(startIndex,endIndex);
		instArea.setSelectedTextColor(Color.blue);
		instArea.requestFocus();
	 }
	 catch (RuntimeException e) { Log.debug(e); }
	}
	/**
	 * True only after Finish. Cancel leaves it false.
	 */
	public boolean isSaved()
	{ return save; }
}
