/*
 * Builds a non-modal dialog that creates or edits a task which opens a document, with an optional
 * print flag. The constructor lays out the form, keeps the task path, fills the fields through
 * loadData and shows the window. Button clicks reach actionPerformed, which routes them to cancel,
 * save, the help window or the file chooser in targetBrowse. save checks the title, packs the
 * title, document path and print flag into Properties, and passes them to TaskPane.updateTaskTable
 * under the same path.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OpenDocument extends JDialog implements ActionListener 
{
	
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton, helpButton, documentButton;
	JLabel titleLabel, documentLabel;
	JTextField titleText, documentText;
	JCheckBox printCheck;
	/**
	 * Empty for a new task; otherwise the key that ReadData reads stored values from and that save
	 * writes back to. It must not be null, since loadData calls length on it.
	 */
	String path;
	
	public OpenDocument(Frame f, String path) 
	{
		// The false flag makes the dialog non-modal, so setVisible below returns at once and the
		// constructor keeps running.
		super(f, Messages.getString("TaskTypes.OPEN_DOCUMENTS"), false);

		//----------Take Care of the size-------------------------------------------
		Toolkit toolkit =  Toolkit.getDefaultToolkit ();
		Dimension scrnSize = toolkit.getScreenSize();
		int frameWidth = (scrnSize.width*17)/20;
		int frameHeight = (scrnSize.height*8)/10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		//----------Add componets to the Content Panel------------------------------
		getContentPane().setLayout(new BorderLayout(10,5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		documentButton = new JButton(Images.DIR24);
		// This button shows only an icon, so it gets an explicit command; the text buttons rely on
		// their label being their action command.
		documentButton.setActionCommand("targetBrowse");
		documentButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		documentLabel = new JLabel(MessagesGui.getString("OpenDocument.docToOpen"), JLabel.RIGHT);
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		documentText = new JTextField(25);
		documentText.addMouseListener(new CopyPasteClipboard(documentText));
		
		printCheck = new JCheckBox(MessagesGui.getString("OpenDocument.printCheck"));
		JLabel tipLabel = new JLabel(MessagesGui.getString("OpenDocument.openDocTip"), JLabel.LEFT);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		int strut = 5;
		// Each label gets a strut of 5 minus its own width plus the widest label, so both fields
		// start at the same x: with labels 80 and 120 wide, the struts are 45 and 5, and both end
		// at 125.
		int biggestLabelSize = Math.max(documentLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		
		
		JPanel titleRowPanel = new JPanel(new BorderLayout());
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titlePanel.add(titleLabel);
		titlePanel.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
		titlePanel.add(titleText);
		titleRowPanel.add(titlePanel, BorderLayout.WEST);
		
		
		JPanel northPanel = new JPanel(new GridLayout(2,1,5,0));
		northPanel.add(buttonPanel);
		northPanel.add(titleRowPanel);
		
		getContentPane().add(northPanel, BorderLayout.NORTH);		
	
		JPanel documentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		documentPanel.add(documentLabel);
		documentPanel.add(Box.createHorizontalStrut(strut-documentLabel.getPreferredSize().width+biggestLabelSize));
		documentPanel.add(documentText);
		documentPanel.add(GuiUtils.getVariableLabel());
		documentPanel.add(documentButton);
		
		JPanel centerPanel = new JPanel(new GridLayout(3,1,5,0));
		centerPanel.add(documentPanel);
		centerPanel.add(printCheck);
		centerPanel.add(tipLabel);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		//----------Add listeners----------------------------------------------------
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		documentButton.addActionListener(this);

		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
		
		// Closing the window from its frame goes through cancel, so edits are dropped just as with
		// the Cancel button.
		addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				cancel();
			}
		});
	}
	
  
	public void loadData() 
	{
		if(path.length()>0)
		{
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			documentText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			// Only the exact text true ticks the box, which matches what save writes via
			// Boolean.toString; any other text leaves it clear.
			if(ReadData.getPar(path, Task.PARAMETERS[2]).equals("true"))
				printCheck.setSelected(true);
		}		
	}
	
	
	public void actionPerformed(ActionEvent ae) 
	{
		try
		{
			String cmd = ae.getActionCommand();

			// A JButton's default action command is its label, so these branches compare against
			// the same localized strings the buttons were built with.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) 
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();	
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.OPEN_DOCUMENTS");
			else if (cmd.equals("targetBrowse"))
				targetBrowse();
		
		} 
		catch (Exception e) 
		{
			// Any exception from a handler is only logged, and the dialog stays open.
			Log.debug(e);
		}
	}
	
	
	public void cancel() 
	{
		this.dispose();
	}
	
	
	public void targetBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		
		int returnVal = chooser.showOpenDialog(this);
		// If the chooser is cancelled, the field keeps its text; otherwise it takes the full path
		// of the chosen file.
		if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
			String dir = chooser.getSelectedFile().getPath();
			documentText.setText(dir);
		} 
		
	}
	
	
	public void save() 
	{	
		try
		{
			Properties props = new Properties();	
			
			String titleSelected = titleText.getText();
			// Only an exactly empty title is stopped here, with the dialog left open; a title made
			// of spaces goes on to checkValidTitle.
			if(titleSelected.equals("")) 
			{
				JOptionPane.showMessageDialog (null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(!TaskTree.checkValidTitle(titleSelected, path, true))
			{
				return;
			}
			
			
			// The task comment is carried over from the existing entry at this path, since the
			// form has no field for it.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.OPEN_DOCUMENTS"));	
			
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is written twice, under the title key and as parameter 0; the document
			// path and print flag fill parameters 1 and 2.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], documentText.getText());
			props.setProperty(Task.PARAMETERS[2], (new Boolean(printCheck.isSelected())).toString());
					
			
			// dispose is reached only if this returns normally; an exception skips it and is
			// logged below, so the user can retry.
			TaskPane.updateTaskTable(props, path);
			
			//normal cancel
			this.dispose();
			
		} 
		catch (Exception e) 
		{
			Log.debug(e);
		} 
	
	}

}
