/*
 * Asks which kind of feedback to give through a modal dialog and leaves the answer in option: 0
 * for cancel, 1 for a feature request, 2 for a translation error, 3 for a bug report. Because the
 * dialog is modal, the constructor returns only after the dialog is disposed, so callers read
 * option straight after construction.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Dialog for feedback options
 */
class FeedBackOption extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Stays 0 unless OK is pressed, including when the window is closed some other way.
   */
  public int option = 0;
  JButton ok;
  JButton cancel;
  
  JRadioButton feedback;
  JRadioButton translation;
  JRadioButton bug;

  public FeedBackOption()
  {
    try
    {
      setTitle(MessagesGui.getString("FeedBack.feedTit"));
      setModal(true);
      getContentPane().setLayout(new BorderLayout());

      ok = new JButton("OK");
      cancel = new JButton(MessagesGui.getString("All.cancel"));
      
      // The ButtonGroup below keeps a single option selected, and this one starts selected, so OK
      // always yields 1, 2 or 3.
      feedback= new JRadioButton(MessagesGui.getString("FeedBack.reqFeaOpt"),true);
      translation= new JRadioButton(MessagesGui.getString("FeedBack.repTraErrOpt"));
      bug= new JRadioButton(MessagesGui.getString("FeedBack.repBugOpt"));
      
      JPanel mainPanel= new JPanel(new GridLayout(3,1));
      
      mainPanel.add(feedback);
      mainPanel.add(translation);
      mainPanel.add(bug);
      
      ButtonGroup bg= new ButtonGroup();
      bg.add(feedback);
      bg.add(translation);
      bg.add(bug);

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(ok);
      buttonPanel.add(cancel);
      
      ok.addActionListener(this);
      cancel.addActionListener(this);
 
      getContentPane().add(mainPanel, "Center");
      getContentPane().add(buttonPanel,"South");
      
      pack();
      GuiUtils.centerMe(this);
      setVisible(true);
    }
    catch (RuntimeException e) { Log.debug(e); }
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == ok)
    {
    	if (feedback.isSelected()) option=1;
    	if (translation.isSelected()) option=2;
    	if (bug.isSelected()) option=3;
    	dispose();
    }
    if (e.getSource() == cancel)
    {
    	option=0;
    	dispose();
    }
  }
}
