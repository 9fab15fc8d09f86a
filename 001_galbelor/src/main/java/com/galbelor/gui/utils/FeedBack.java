package com.galbelor.gui.utils;

import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.email.EmailSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/** Creates a simple JButton and opens the feedback option when clicked.
 *  Call in this way:
 *    JButton feedBackButton= new FeedBack(this.getClass().getName()).getButton();
 */
public class  FeedBack  implements ActionListener
{
  private static final long serialVersionUID = 1L;
  
  private JButton feedBackButton= new JButton(Images.SPEAKER24);
  private String classname;

  public FeedBack(String classname)
  {
  	// These two names get the larger icon; the substring test matches any class name containing
  	// them.
  	if (classname.indexOf("GlobalsGui")>-1 || classname.indexOf("EncryptFavorites")>-1)
  	  feedBackButton= new JButton(Images.SPEAKER32);
  	
    feedBackButton.setToolTipText(MessagesGui.getString("FeedBack.feedTit"));
    feedBackButton.setBorderPainted(false);
    feedBackButton.addActionListener(this);

    // Strips the package, e.g. "com.galbelor.gui.utils.FindReplace" becomes "FindReplace"; a name
    // with no dot, or only a leading dot, is kept whole.
    int len= classname.lastIndexOf('.');
    if (len>0)
      classname= classname.substring(len+1);
    
    this.classname=classname;
  }

  public JButton getButton()
  {
    return(feedBackButton);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource()== feedBackButton)
    {
      // The dialog is modal, so this returns only after it closes; option 0 means cancelled or
      // closed.
      FeedBackOption fb= new FeedBackOption();
      if (fb.option==0) return;
      if (fb.option==1) new Suggestions(classname);
      else if (fb.option==2) new ReportTranslationErrors(classname);
      else if (fb.option==3) new EmailSupport(null);
    }
  }
}
