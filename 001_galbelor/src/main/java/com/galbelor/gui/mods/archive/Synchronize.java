/*
 * Builds a non-modal dialog that edits a synchronization task: a title, source and target
 * directories, a mode chosen from three localized options, file and folder filters, and an
 * include-directories flag. The constructor lays out the form, fills it through loadData when a
 * task path is given, and shows itself; every button then routes through actionPerformed. save
 * rejects an empty or invalid title and any source and target that overlap. It then writes the
 * fields to a Properties object under Task.PARAMETERS indices 0 to 6 and passes it to
 * TaskPane.updateTaskTable. loadData reads the same indices, so the two methods must stay in step.
 */
package com.galbelor.gui.mods.archive;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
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
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Task Synchronize
 */
public class Synchronize extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton,
	sourceDirButton, targetDirButton;
	JLabel titleLabel, sourceDirLabel, targetDirLabel,
	synchronizeActionLabel, fileFilterLabel, folderFilterLabel;
	JTextField titleText, sourceDirText, targetDirText, fileFilterText, folderFilterText;
	JComboBox actionBox;
	JCheckBox includeDirCheck;
	/**
	 * An empty string means a new task and skips loading. The same value goes to the title check,
	 * the comment lookup and the table update in save.
	 */
	String path;
	/**
	 * Items are display strings. save turns the selected one back into its message key with
	 * Messages.getKey, and loadData turns a stored key into display text with Messages.getString.
	 */
	Object[] actionItems =
	{
	    Messages.getString("SynchronizeTask.BIDIRECTIONAL_MIRROR"),
	    Messages.getString("SynchronizeTask.UNIDIRECTIONAL_COPY"),
	    Messages.getString("SynchronizeTask.UNIDIRECTIONAL_MIRROR")
	};

	public Synchronize(Frame owner, String path)
	{
		// The false argument makes the dialog non-modal, so the constructor returns right after
		// showing it.
		super(owner, Messages.getString("TaskTypes.SYNCHRONIZE"), false);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The initial bounds are 85% by 80% of the screen. pack() later resizes the dialog to its
		// preferred size and replaces them.
		int frameWidth = scrnSize.width*17/20;
		int frameHeight = scrnSize.height*8/10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.getContentPane().setLayout(new BorderLayout(10, 5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		sourceDirButton = new JButton(Images.DIR24);
		// Each browse button gets its own command string, because the text buttons are identified
		// by their label, and both icon buttons would otherwise need telling apart.
		sourceDirButton.setActionCommand("sourceBrowse");
		sourceDirButton.setBorderPainted(false);
		targetDirButton = new JButton(Images.DIR24);
		targetDirButton.setActionCommand("targetBrowse");
		targetDirButton.setBorderPainted(false);
		titleLabel= new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		sourceDirLabel=new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), SwingConstants.RIGHT);
		targetDirLabel=new JLabel(MessagesGui.getString("Copy.targetDirLabel"), SwingConstants.RIGHT);
		fileFilterLabel=new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		folderFilterLabel=new JLabel(MessagesGui.getString("Synchronize.folderFilterLabel"), SwingConstants.RIGHT);
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		sourceDirText = new JTextField(25);
		sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));
		targetDirText = new JTextField(25);
		targetDirText.addMouseListener(new CopyPasteClipboard(targetDirText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		folderFilterText = new JTextField(15);
		folderFilterText.addMouseListener(new CopyPasteClipboard(folderFilterText));
		synchronizeActionLabel=new JLabel(MessagesGui.getString("Synchronize.actionLabel"), SwingConstants.RIGHT);
		actionBox= new JComboBox(actionItems);
		includeDirCheck=new JCheckBox(MessagesGui.getString("All.includeDirs"), false);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add((new FeedBack(getClass().getName())).getButton());
		int fixSize = 5;
		// Takes the widest of all six row labels, so that every row's strut aligns its field at
		// the same offset.
		int biggestLabelSize = Math.max(targetDirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sourceDirLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, folderFilterLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, synchronizeActionLabel.getPreferredSize().width);
		JPanel titleRowPanel = new JPanel(new BorderLayout());
		JPanel titleLeftPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleLeftPanel.add(titleLabel);
		// The strut is fixSize + biggest - own width, so label plus strut equals biggest + 5. For
		// example, with a 60-pixel label and a 100-pixel widest label, the strut is 45 pixels.
		titleLeftPanel.add(Box.createHorizontalStrut(fixSize - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleLeftPanel.add(titleText);
		titleRowPanel.add(titleLeftPanel, BorderLayout.WEST);
		JPanel headerPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		headerPanel.add(buttonPanel);
		headerPanel.add(titleRowPanel);
		getContentPane().add(headerPanel, BorderLayout.NORTH);

		JPanel sourcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sourcePanel.add(sourceDirLabel);
		sourcePanel.add(Box.createHorizontalStrut(fixSize - sourceDirLabel.getPreferredSize().width+biggestLabelSize));
		sourcePanel.add(sourceDirText);
		sourcePanel.add(GuiUtils.getVariableLabel());
		sourcePanel.add(sourceDirButton);

		JPanel targetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		targetPanel.add(targetDirLabel);
		targetPanel.add(Box.createHorizontalStrut(fixSize - targetDirLabel.getPreferredSize().width+biggestLabelSize));
		targetPanel.add(targetDirText);
		targetPanel.add(GuiUtils.getVariableLabel());
		targetPanel.add(targetDirButton);

		JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(fixSize - fileFilterLabel.getPreferredSize().width+biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		// Each filter row carries a help control for filename filters, followed after a 10-pixel
		// gap by the variable label.
		fileFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		fileFilterPanel.add(Box.createHorizontalStrut(10));
		fileFilterPanel.add(GuiUtils.getVariableLabel());
		fileFilterPanel.add(includeDirCheck);

		JPanel folderFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		folderFilterPanel.add(folderFilterLabel);
		folderFilterPanel.add(Box.createHorizontalStrut(fixSize - folderFilterLabel.getPreferredSize().width+biggestLabelSize));
		folderFilterPanel.add(folderFilterText);
		folderFilterPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		folderFilterPanel.add(Box.createHorizontalStrut(10));
		folderFilterPanel.add(GuiUtils.getVariableLabel());

		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		actionPanel.add(synchronizeActionLabel);
		actionPanel.add(Box.createHorizontalStrut(fixSize - synchronizeActionLabel.getPreferredSize().width+biggestLabelSize));
		actionPanel.add(actionBox);

		// Rows are placed as source, target, action, file filter and then folder filter, which is
		// not the parameter order used in save.
		JPanel centerPanel = new JPanel(new GridLayout(5, 1, 5, 0));
		centerPanel.add(sourcePanel);
		centerPanel.add(targetPanel);
		centerPanel.add(actionPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(folderFilterPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		sourceDirButton.addActionListener(this);
		targetDirButton.addActionListener(this);

		this.path=path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing from the title bar calls exit, so nothing is saved.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
	}

 	public void loadData()
	{
	    if(path.length() > 0){
	        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
	        sourceDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
	        targetDirText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
	        // The stored value is a message key, translated here for display. It is selected only
	        // if the translation equals one of actionItems.
	        actionBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[3])));
	        String temp = ReadData.getPar(path, Task.PARAMETERS[4]);
	        // Only the exact string "true" ticks the box; any other stored value leaves it at the
	        // unchecked state set in the constructor.
	        if((temp).equals("true")){
	            includeDirCheck.setSelected(true);
	        }
	        fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
	        folderFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[6]));
	    }
	}
	public void finalize() throws Throwable
	{
	  dispose();
	}

	public void actionPerformed(ActionEvent event)
	{
		try{
			String cmd = event.getActionCommand();

			// Compares against the same MessagesGui lookups used to label the buttons, so the
			// match holds in whatever language those strings are in.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				this.save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				new HelpFile("TaskTypes.SYNCHRONIZE");
			}
			else if (cmd.equals("sourceBrowse"))
			{
				this.sourceBrowse();
			}
			else if (cmd.equals("targetBrowse"))
			{
				this.targetBrowse();
			}
		}
		catch  (Exception e)
		{
			// An exception from any handler is only logged, and the dialog stays open.
			Log.debug(e);
		}
	}
	public void cancel()
	{
		dispose();
	}
	/**
	 * Does the same as cancel. Window closing and a successful save both go through exit.
	 */
	public void exit()
	{
		dispose();
	}

	public void sourceBrowse()
	{
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);

		// The field changes only when the chooser is approved.
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			sourceDirText.setText(dir);
		}
	}

	public void targetBrowse()
	{
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);

		// Cancelling the chooser keeps the existing target text.
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			targetDirText.setText(dir);
		}
	}

	public void save(){
		try{
		    Properties props=new Properties();
		    String titleSelected = titleText.getText();
		    if(titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		    if(!TaskTree.checkValidTitle(titleSelected, path, true)) return;
		    // Both paths are lowercased, so the checks below ignore case on every platform. The
		    // source gains a trailing separator, so source /home/a becomes /home/a/ and no longer
		    // matches a sibling such as /home/ab.
		    String targetDirPath = targetDirText.getText().toLowerCase();
			String sourceDirPath = sourceDirText.getText().toLowerCase();
			if (!sourceDirPath.endsWith(File.separator))
				sourceDirPath += File.separator;
			// When directories are included, a target whose text contains the source plus
			// separator anywhere is rejected. For example, source /home/a and target /home/a/b are
			// refused, while target /home/ab passes this check.
			if((targetDirPath.indexOf(sourceDirPath) > -1)&&(includeDirCheck.isSelected())){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidCombinationOfCopyDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				 return;
			}

			// target must not be the source, with or without a trailing separator
			if(targetDirPath.equals(sourceDirPath) || targetDirPath.equals(sourceDirText.getText().toLowerCase()))
			{
			JOptionPane.showMessageDialog(null, MessagesGui.getString("Copy.notValidCombinationOfCopyDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Reached only after every check passes, so nothing is stored for a rejected
			// combination.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SYNCHRONIZE"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
	        props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
	        props.setProperty(Task.PARAMETERS[2], targetDirText.getText());
	        // Stores the message key rather than the displayed text, so the saved value does not
	        // depend on the display language.
	        props.setProperty(Task.PARAMETERS[3], Messages.getKey(actionBox.getSelectedItem().toString()));
	        // Written as "true" or "false", the exact form that loadData tests for.
	        props.setProperty(Task.PARAMETERS[4], (new Boolean(includeDirCheck.isSelected())).toString());
	        props.setProperty(Task.PARAMETERS[5], fileFilterText.getText());
	        props.setProperty(Task.PARAMETERS[6], folderFilterText.getText());
		    TaskPane.updateTaskTable(props, path);
		    // exit runs only when the table update returns normally. An exception skips it, is
		    // logged, and leaves the dialog open.
		    exit();
		}catch(Exception e){
			Log.debug(e);
		}
	}
}
