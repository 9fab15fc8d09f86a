/*
 * Shows a non-modal dialog for the file-in-use options held by FileInUse: a writeable check, a
 * renameable check, and a property-change check with its test time. The constructor builds the
 * controls, fills them from a new FileInUse through load, and shows the dialog. Pressing Save
 * copies the controls back through another new FileInUse and closes the dialog. Help opens the
 * help file named by the dialog title.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.FileInUse;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileInUseSettings extends JDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;
  
  JButton applyButton;
  JButton helpButton;
  JCheckBox propertiesChangeCheck;
  JCheckBox writeableCheck;
  JCheckBox renameableCheck;
  
  JLabel propertiesChangeTestLabel;
  JTextField propertiesChangeTestTime;

  public FileInUseSettings(JFrame f)
  {
    super(f, MessagesGui.getString("FileInUseSettings.0"), false);
    setBounds(new Rectangle(0,0,500,500));
    getContentPane().setLayout(new GridLayout(7,1,1,1));
    
    applyButton= new JButton(MessagesGui.getString("All.save"));
    helpButton= new JButton(MessagesGui.getString("All.help"));
      
    writeableCheck= new JCheckBox(MessagesGui.getString("FileInUseSettings.1"));
    renameableCheck= new JCheckBox(MessagesGui.getString("FileInUseSettings.2"));
    
    propertiesChangeTestLabel= new JLabel(MessagesGui.getString("FileInUseSettings.4"));
    propertiesChangeCheck= new JCheckBox(MessagesGui.getString("FileInUseSettings.3"));
    propertiesChangeTestTime= new JTextField(5);
    propertiesChangeTestTime.setDocument(new IntegerDocument());
    
    JPanel p2= new JPanel(new FlowLayout(FlowLayout.LEFT));
    p2.add(writeableCheck);
    
    JPanel p1= new JPanel(new FlowLayout(FlowLayout.LEFT));
    p1.add(propertiesChangeCheck);
    p1.add(propertiesChangeTestLabel);
    p1.add(propertiesChangeTestTime);

    JPanel p3= new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(renameableCheck);

    JPanel p6= new JPanel(new FlowLayout(FlowLayout.CENTER));
    p6.add(applyButton);
    p6.add(helpButton);
    p6.add(new FeedBack(this.getClass().getName()).getButton());
    
    // Panels are added in this order, so the buttons sit in the top row, followed by the
    // writeable, property-change and renameable rows.
    getContentPane().add(p6);
    getContentPane().add(p2);
    getContentPane().add(p1);
    getContentPane().add(p3);
    
    applyButton.addActionListener(this);
    helpButton.addActionListener(this);
    
    pack();
    GuiUtils.centerMe(this);
    // Controls are filled before setVisible, so the dialog first appears with the stored values
    // already shown.
    load();
    
    setVisible(true);
    new HelpFile(this);    // load help file for global frames
  }

  public void actionPerformed(ActionEvent ae)
  {
        
    String cmd = ae.getActionCommand();
    // Buttons are told apart by their message-string labels, which are also their default action
    // commands.
    if (cmd.equals(MessagesGui.getString("All.save")))
        save();
    else if (cmd.equals(MessagesGui.getString("All.help")))
        new HelpFile(this.getTitle());
  }

  private void load()
  {
    try
    {
      FileInUse fiu= new FileInUse();
      
      writeableCheck.setSelected(fiu.isDoWriteableCheck());
      renameableCheck.setSelected(fiu.isDoRenameableCheck());
      propertiesChangeCheck.setSelected(fiu.isDoPropertyChangeCheck());
      propertiesChangeTestTime.setText(Integer.toString(fiu.getPropertyChangeTestTime()));
    }
    catch (RuntimeException e) { Log.debug(e); }
  }

  private void save()
  {
    try
    {
      FileInUse fiu= new FileInUse();
      
      fiu.setDoWriteableCheck(writeableCheck.isSelected());
  	  fiu.setDoRenameableCheck(renameableCheck.isSelected());
   	  fiu.setDoPropertyChangeCheck(propertiesChangeCheck.isSelected());
   	  // An empty or non-numeric time makes parseInt throw. The exception is logged, and because
   	  // dispose is skipped the dialog stays open; the three check settings above have already been
   	  // handed to FileInUse by then.
   	  fiu.setPropertyChangeTestTime(Integer.parseInt(propertiesChangeTestTime.getText()));
   	  
      dispose();
    }
    catch (RuntimeException  e) { Log.debug(e); }
  }
  
}
