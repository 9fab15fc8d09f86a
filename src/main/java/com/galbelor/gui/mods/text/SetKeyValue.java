/*
 * Shows a non-modal Swing dialog that creates or edits a task which sets a key to a value in a
 * file given by path. The constructor builds the form, stores the task path, fills the fields
 * through loadData when that path is non-empty, and then shows the dialog. actionPerformed picks
 * an action by comparing the event's command with the localized button texts. save checks the
 * title and key, builds a Properties set, hands it to TaskPane.updateTaskTable, and adds the title
 * as a step when the parent frame is a TaskSequence.
 */
package com.galbelor.gui.mods.text;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SetKeyValue extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	  
	  private JButton cancelButton, applyButton, helpButton, filePathButton;
	  private JLabel titleLabel, keyValueFileLabel, keyLabel, valueLabel;
	  private JTextField titleText, keyValueFileText, valueText, keyText;
	  /**
	   * An empty string means a new task, otherwise it is the task's properties path read by
	   * ReadData and UtilityMethods; it must not be null because loadData and save call length()
	   * on it.
	   */
	  String path;
	  JFrame parentFrame;
	  
	  // path is empty when a new task is created, otherwise the existing task is loaded for editing
	  public SetKeyValue(JFrame frame, String path)
	  {
		    super(frame, Messages.getString("TaskTypes.SET_KEY_VALUE"), false);
		    parentFrame = frame;
		    // These bounds are only a starting size, because pack() later resizes the dialog to
		    // its preferred size.
		    this.setBounds(new Rectangle(0, 0, 350, 250));
		    
		    getContentPane().setLayout(new BorderLayout(5, 5));
				
		    // Buttons:
		    helpButton = new JButton(MessagesGui.getString("All.help"));
		    cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		    applyButton = new JButton(MessagesGui.getString("All.save"));
	
		    // Labels:
		    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		    keyValueFileLabel = new JLabel("File path", SwingConstants.RIGHT);
		    keyLabel = new JLabel("Key", SwingConstants.RIGHT);
		    valueLabel = new JLabel("Value", SwingConstants.LEFT);
	
		    // Text Fields:
		    titleText = new JTextField(20);
		    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		    keyValueFileText = new JTextField(30);
		    keyValueFileText.addMouseListener(new CopyPasteClipboard(keyValueFileText));
		    
		    keyText = new JTextField(30);
		    keyText.addMouseListener(new CopyPasteClipboard(keyText));
		    
		    valueText = new JTextField(30);
		    valueText.addMouseListener(new CopyPasteClipboard(valueText));
		    
		    // Browse button for the key/value file:
		    filePathButton = new JButton(Images.DIR24);
		    filePathButton.setBorderPainted(false) ;
		
		    // button panel:
		    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		    buttonPanel.add(applyButton);
		    buttonPanel.add(cancelButton);
		    buttonPanel.add(helpButton);
		    buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		
		    int horizontalStrutValue = 5;
		    // The widest preferred width among the four labels sets the alignment. Each row's
		    // strut is 5 minus its own label width plus this width, so every label plus strut
		    // spans the same distance. For example, with a widest label of 60 and a label of 30,
		    // the strut is 35 and the text field starts 65 pixels in.
		    int biggestLabelSize = Math.max(keyLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		    biggestLabelSize = Math.max(valueLabel.getPreferredSize().width, biggestLabelSize);
		    biggestLabelSize = Math.max(keyValueFileLabel.getPreferredSize().width, biggestLabelSize);
		    // 1°. Title Panel
		    JPanel tp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		    tp.add(titleLabel);
		    tp.add(Box.createHorizontalStrut(horizontalStrutValue - titleLabel.getPreferredSize().width
		        + biggestLabelSize));
		    tp.add(titleText);  
		
		    //2° North Panel
		    JPanel northPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		    northPanel.add(buttonPanel);
		    northPanel.add(tp);
		    getContentPane().add(northPanel, BorderLayout.NORTH);
		    
		    //3° File Panel
		    JPanel globVarFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		    globVarFilePanel.add(keyValueFileLabel);
		    globVarFilePanel.add(Box.createHorizontalStrut(horizontalStrutValue - keyValueFileLabel.getPreferredSize().width + biggestLabelSize));
		    globVarFilePanel.add(keyValueFileText);
		    globVarFilePanel.add(GuiUtils.getVariableLabel());

		    
		    //4° Key panel
		    JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		    keyPanel.add(keyLabel);
		    keyPanel.add(Box.createHorizontalStrut(horizontalStrutValue - keyLabel.getPreferredSize().width + biggestLabelSize));
		    keyPanel.add(keyText);
		    keyPanel.add(GuiUtils.getVariableLabel());
		    
		    //5° Value Panel
		    JPanel varValuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		    varValuePanel.add(valueLabel);
		    varValuePanel.add(Box.createHorizontalStrut(horizontalStrutValue - valueLabel.getPreferredSize().width + biggestLabelSize));
		    varValuePanel.add(valueText);  
		    varValuePanel.add(GuiUtils.getVariableLabel());
		    
		    // Center Panel layout
		    JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		    centerPanel.add(globVarFilePanel);
		    centerPanel.add(keyPanel);
		    centerPanel.add(varValuePanel);
		    getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		    // action listener
		    helpButton.addActionListener(this);
		    applyButton.addActionListener(this);
		    cancelButton.addActionListener(this);
		    // The path must be set before loadData, which reads it.
		    this.path = path;
		    
		    // load task data for editing:
		    loadData();
		    this.pack();
		    GuiUtils.centerMe(this);
		    this.setVisible(true);
		    new HelpFile(this);
	  }
	  
	  /**
	   * Does nothing for a new task. For an existing task it reads the title and parameters 1 to
	   * 3; parameter 0 is not read back because save writes the title into it.
	   */
	  public void loadData()
	  {
		    if (this.path.length() > 0)
		    {
			        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			        // The title is locked while editing, so save always reuses the stored title.
			        titleText.setEnabled(false) ;
			        keyValueFileText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			        keyText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			        valueText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
		    } 
	  }
	  
	  @Override
	  public void finalize() throws Throwable
	  {
	    this.dispose();
	  }
	  @Override
	  public void actionPerformed(ActionEvent evt)
	  {
		    try
		    { 
			      String cmd = evt.getActionCommand();
			      Object source = evt.getSource();
				    
			       // A JButton's default action command is its text, so the command is matched
			       // against the same localized strings used for the labels. Any exception is only
			       // passed to Log.debug, and the dialog stays as it is.
			       if (cmd.equals(MessagesGui.getString("All.cancel")))
			          cancel();
			       else if (cmd.equals(MessagesGui.getString("All.save")))
			          save();
			       else if (source == filePathButton)
			          fileBrowse();
			       else if (cmd.equals(MessagesGui.getString("All.help")))
			          new HelpFile("TaskTypes.SET_KEY_VALUE");
			    
		    }
		    catch (Exception e)
		    {
		      	Log.debug(e);
		    }
	  }
	  
	  private void fileBrowse()
	  {
		    // show the file chooser dialog Window.
		    JFileChooser chooser = new JFileChooser();
		    // Only files can be picked, not directories.
		    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		    int returnVal = chooser.showOpenDialog(this);
		    // A cancelled or closed chooser leaves the path field unchanged.
		    if (returnVal == JFileChooser.APPROVE_OPTION)
		    {
		      String file = chooser.getSelectedFile().getPath();
		      this.keyValueFileText.setText(file);
		    }
	  }
	  
	  public void cancel()
	  {
	    this.dispose();
	  }
	  
	  public void save()
	  {
	    try
	    {
	    	Properties props = new Properties();
	    	// When editing, the stored properties are the starting point, so keys this dialog does
	    	// not set are kept. A new task starts from an empty set.
	    	if (path.length() > 0)
	    		props = UtilityMethods.loadProperties(path) ;
	      
		      String titleSelected = titleText.getText();
		      // Only an exactly empty string is rejected, so a title made only of spaces passes
		      // this check.
		      if (titleSelected.equals(""))
		      {
		        JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui
		            .getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		        return;
		      }
		      
		      // a key must be given:
		      if (keyText.getText().equals(""))
		      {
		        JOptionPane.showMessageDialog(null, MessagesGui.getString("Variables.enterVarErrMsg"), MessagesGui
				            .getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		        return;
		      }
		      
		      // When the title check fails, save returns and the dialog stays open, so the user
		      // can correct the title.
		      if (!TaskTree.checkValidTitle(titleSelected, path, true))
		        return ;
		      
		      props.setProperty("Task.TASK_TITLE", titleSelected);
		      // The comment is taken from TaskTree by path rather than from this form.
		      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
		      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SET_KEY_VALUE"));
		      // Parameter 0 holds a second copy of the title, alongside the file path, key and
		      // value in parameters 1 to 3.
		      props.setProperty(Task.PARAMETERS[0], titleText.getText());
		      props.setProperty(Task.PARAMETERS[1], keyValueFileText.getText());
		      props.setProperty(Task.PARAMETERS[2], keyText.getText());
		      props.setProperty(Task.PARAMETERS[3], valueText.getText());
		      
		      
		      // The path is passed unchanged, so an empty path reaches updateTaskTable for a new
		      // task.
		      TaskPane.updateTaskTable(props, path);
		      // This only happens when the dialog was opened from a TaskSequence frame; it appends
		      // the new title as a script step.
		      if(parentFrame instanceof TaskSequence){
		    	  TaskSequence taskSequence = (TaskSequence) parentFrame;
		    	  taskSequence.addNewStepToScript(titleText.getText());
		      }

	      // This line is reached only after every check passes. Early returns and caught
	      // exceptions leave the dialog open with its contents intact.
	      dispose();
	      
	    } // end try
	    catch (Exception e)
	    {
	      Log.debug(e);
	    }
	    
	  }
}
