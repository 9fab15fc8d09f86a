/*
 * Builds a window that composes a command line for running the engine's SetParameter class against
 * a chosen task title and a parameter number from 1 to 50. Changing either combo fires
 * itemStateChanged, which rebuilds the command through generateCode, and the generate button does
 * the same on demand. generateCode fills the command field and puts the JVM working directory in
 * the directory field. The copy button sends selected text from the command field, or else from
 * the directory field, to the system clipboard with this window as owner. Every handler logs
 * exceptions instead of propagating them.
 */
package com.galbelor.gui.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * @title SetParametersViaCommandlineDialog
 * @package com.galbelor.gui.mods.var
 * 
 * Generates the command line that sets a task parameter from outside the GUI.
 *
 */
public class SetParametersViaCommandlineDialog extends JFrame implements
		ActionListener,ClipboardOwner, ItemListener {
	
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
      JButton copyButton;
      JButton helpButton;
      JButton codeButton;
      JLabel commandLabel,dirLabel,taskLabel,parNumLabel;
      JTextField commandText,dirText;
      JComboBox taskCombo,parNumCombo;
      
      public SetParametersViaCommandlineDialog(){
            this.setTitle(MessagesGui.getString("Automize.setParameters"));                     
            this.setBounds(new Rectangle(0, 0, 350, 250));
      
            this.getContentPane().setLayout(new BorderLayout(5,5));
            
            this.helpButton=new JButton(MessagesGui.getString("All.help"));
            this.cancelButton=new JButton(MessagesGui.getString("All.cancel"));
            this.codeButton = new JButton(MessagesGui.getString("SetParametersDialog.generateCode"));
            this.copyButton = new JButton(MessagesGui.getString("SetParametersDialog.copyClipboard"));
            this.commandLabel = new JLabel(MessagesGui.getString("Command.commandLabel"), SwingConstants.RIGHT);
            this.dirLabel = new JLabel(MessagesGui.getString("Command.directoryLabel"), SwingConstants.RIGHT);
            this.parNumLabel = new JLabel(MessagesGui.getString("SetParametersDialog.parNumLabel"), SwingConstants.RIGHT);
            this.taskLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
            this.taskCombo=GuiUtils.createTaskListComboBox();
            // Drops the first entry of the list built by GuiUtils before any item listener is
            // attached, so the removal triggers no code generation.
            this.taskCombo.removeItemAt(0);
            this.commandText = new JTextField(40);
            this.commandText.addMouseListener(new CopyPasteClipboard(this.commandText));
            
            this.dirText = new JTextField(40);
            this.dirText.addMouseListener(new CopyPasteClipboard(this.dirText));
            
            this.parNumCombo = new JComboBox();
            // Fills the numbers 1 to 50 as strings; generateCode places the chosen string
            // unchanged in the command.
            for(int i=1;i<51;i++){
                  parNumCombo.addItem(Integer.toString(i));
            }
            
            
            JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
            p1.add(this.copyButton);
            p1.add(this.codeButton);
            p1.add(this.cancelButton);
            p1.add(this.helpButton);
            p1.add(new FeedBack(this.getClass().getName()).getButton());
            this.getContentPane().add(p1,BorderLayout.NORTH);
                                 
            int strut=5;
            // Widest of the four labels; each row's strut is 5 plus its label's shortfall from
            // this width, so all four fields start at the same x position.
            int biggestLabelSize=Math.max(this.taskLabel.getPreferredSize().width, commandLabel.getPreferredSize().width);
            biggestLabelSize=Math.max(biggestLabelSize, dirLabel.getPreferredSize().width);
            biggestLabelSize=Math.max(biggestLabelSize, parNumLabel.getPreferredSize().width);
            
            JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p2.add(this.taskLabel);
            p2.add(Box.createHorizontalStrut(strut-(this.taskLabel.getPreferredSize().width-biggestLabelSize)));
            p2.add(this.taskCombo);
            
            JPanel p2a=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p2a.add(this.parNumLabel);
            p2a.add(Box.createHorizontalStrut(strut-(this.parNumLabel.getPreferredSize().width-biggestLabelSize)));
            p2a.add(this.parNumCombo);
                  
            JPanel p3=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p3.add(this.dirLabel);
            p3.add(Box.createHorizontalStrut(strut-(this.dirLabel.getPreferredSize().width-biggestLabelSize)));
            p3.add(this.dirText);
            
            JPanel p4=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p4.add(this.commandLabel);
            p4.add(Box.createHorizontalStrut(strut-(this.commandLabel.getPreferredSize().width-biggestLabelSize)));
            p4.add(this.commandText);
            
            JPanel p5=new JPanel(new GridLayout(4,1,5,5));
            p5.add(p2);
            p5.add(p2a);
            p5.add(p3);
            p5.add(p4);
            this.getContentPane().add(p5,BorderLayout.CENTER);
                  
            this.helpButton.addActionListener(this);
            this.copyButton.addActionListener(this);
            this.codeButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.taskCombo.addItemListener(this);
            this.parNumCombo.addItemListener(this);
            
                                 
            this.pack();
            GuiUtils.centerMe(this);
            this.setIconImage(MainToolbar.getApplicationImage());
            this.setVisible(true);
            new HelpFile(this);
            
            // setSelectedIndex(0) throws on an empty combo, so the guard skips it when no task
            // remains after the removal; if the selection changes here, the item listener builds
            // the first command.
            if(this.taskCombo.getItemCount() > 0)
                  this.taskCombo.setSelectedIndex(0);
      }


      public void actionPerformed(ActionEvent ae) {
            try{
                String cmd = ae.getActionCommand();
                        
                // Matched against localized labels because each JButton's action command defaults
                // to its text; the help key is looked up once for the label and again as the help
                // topic.
                if (cmd.equals(MessagesGui.getString("All.cancel"))){
                      this.cancel();
                }else if (cmd.equals(MessagesGui.getString("SetParametersDialog.generateCode"))){
                      this.generateCode();
                }else if (cmd.equals(MessagesGui.getString("SetParametersDialog.copyClipboard"))){
                      this.copy();
                }else if (cmd.equals(MessagesGui.getString("All.help"))){
                      new HelpFile(MessagesGui.getString("Automize.setParameters"));
                }
            }catch(Exception e){Log.debug(e);}
      }
      
      /**
       * Runs on every item event, deselection as well as selection, so one change in a combo can
       * rebuild the command twice with the same result.
       */
      public void itemStateChanged(ItemEvent ae){
            this.generateCode();
      }

      void cancel(){
            this.dispose();
      }


      /**
       * Called by the clipboard when other content replaces the copied text.
       */
      public void lostOwnership(Clipboard parClipboard,
                  Transferable parTransferable) {
            // Required by ClipboardOwner; nothing to do.
      }

      void copy(){
            try{
                  // getSelectedText gives null when nothing is selected, so a selection in the
                  // command field wins and the directory field is the fallback.
                  String sel = this.commandText.getSelectedText(); 
                  
                  if(sel==null){
                        sel = this.dirText.getSelectedText();
                        if(sel==null){
                              javax.swing.JOptionPane.showMessageDialog(null,
                                        MessagesGui.getString("SetParametersDialog.nothinSelMsg"), MessagesGui.getString("All.error"),
                                        javax.swing.JOptionPane.ERROR_MESSAGE);
                              return;
                        }
                  }
                  
                  StringSelection fieldContent=new StringSelection(sel);
                              
                  // Passing this as owner is why the class implements ClipboardOwner.
                  Clipboard clipboard=this.getToolkit().getSystemClipboard();
                  
                  clipboard.setContents(fieldContent, this);
            }catch(Exception e){Log.debug(e);}
      }
      
      void generateCode(){
            try{
                  
                  // When the task combo is empty, getSelectedItem returns null, and the resulting
                  // exception is logged by the catch below with both fields left unchanged.
                  String task = this.taskCombo.getSelectedItem().toString();
                  String parNum = this.parNumCombo.getSelectedItem().toString();
                  String java_home = System.getProperty("java.home");
                  String user_dir = System.getProperty("user.dir");
                  String file_sep = File.separator;
                  String java_exec = "java";
                  // Any OS name containing "win" selects javaw.exe, the Windows launcher that
                  // opens no console; elsewhere plain java is used.
                  String os = System.getProperty("os.name").toLowerCase();
                  if(os.indexOf("win")>-1)
                        java_exec = "javaw.exe";
                  
                  // Built from the running JVM's home, so the command uses the same Java
                  // installation as this program.
                  String java_exe = java_home+file_sep+"bin"+file_sep+java_exec;
                  // Quoting is added only on Windows: a java.home of C:\Program Files\jre gives
                  // C:\Program Files\jre\bin\javaw.exe wrapped in double quotes, so the space does
                  // not split the executable path.
                  if(os.indexOf("win")>-1 && java_exe.indexOf(" ")>-1)
                        java_exe = "\""+java_exe+"\"";
                  
                  String classpath = EngineLauncher.getEngineClasspath();
                  
                  // The task title is quoted so a title with spaces stays a single argument.
                  String task_class = " com.galbelor.engine.utils.SetParameter \""+task+"\" "+parNum+" parameter_value";
                  
                  // No separator is inserted between the executable and the classpath, so any
                  // space between them has to come from the string getEngineClasspath returns;
                  // task_class brings its own leading space. With task My Job and number 3 the
                  // tail reads com.galbelor.engine.utils.SetParameter "My Job" 3 parameter_value.
                  String code = java_exe+classpath+task_class;
                  
                  this.commandText.setText(code);
                  
                  // The directory field gets this JVM's working directory, read again on each
                  // generation.
                  this.dirText.setText(user_dir);
            }catch(Exception e){Log.debug(e);}
      }
}
