/*
 * Builds a non-modal dialog that edits a print task: a title, a directory, a file filter and one
 * value picked from a fixed list. The constructor lays out the widgets, fills them from the stored
 * task through loadData when a path is given, and then shows itself. Every button click arrives in
 * actionPerformed, which dispatches to cancel, save, browse or help by action command. save checks
 * the input, writes the fields into a Properties object under the same keys that loadData reads,
 * and passes it to TaskPane.updateTaskTable before closing.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own ActionListener, so every button registered in the constructor is routed through
 * the single actionPerformed below.
 */
public class Print extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton,
	directoryButton;
	JLabel titleLabel, dirLabel, fileFilterLabel, screenLabel;
	JComboBox screenBox;
	public JTextField titleText, dirText, fileFilterText;
	/**
	 * Identifies the stored task. An empty string means a new task, so loadData leaves the fields
	 * blank, and save passes the same value to the title check and to the table update.
	 */
	String path;
	Properties props = new Properties();
	/**
	 * Items are strings, so a value read back from the task selects an item by equals. A stored
	 * value that is not in this list leaves the current selection unchanged, because the combo is
	 * not editable.
	 */
	public static Object[] screenItems =
	{
	    "100", "90", "80", "70", "60", "50", "40", "30"
	};

	public Print(Frame owner, String path)
	{
		// The false argument makes the dialog non-modal, so the constructor returns as soon as it
		// has shown the dialog.
		super(owner, Messages.getString("TaskTypes.PRINT"), false);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The initial bounds are 85% of the screen width and 80% of its height, for example 1632
		// by 864 on a 1920 by 1080 screen. pack() later resizes the dialog to its preferred size
		// and replaces these bounds.
		int frameWidth = scrnSize.width*17/20;
		int frameHeight = scrnSize.height*8/10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.getContentPane().setLayout(new BorderLayout(10, 5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		directoryButton = new JButton(Images.DIR24);
		// The icon-only button gets an explicit command string. The text buttons are matched in
		// actionPerformed by their label, because a JButton's default action command is its text.
		directoryButton.setActionCommand("browse");
		directoryButton.setBorderPainted(false);
		titleLabel= new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		dirLabel=new JLabel(MessagesGui.getString("MacLaunch.macDirLabel"), SwingConstants.RIGHT);
		fileFilterLabel=new JLabel(MessagesGui.getString("All.fileFilterLabel"), SwingConstants.RIGHT);
		screenLabel=new JLabel(MessagesGui.getString("Print.screenLabel"), SwingConstants.RIGHT);
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		dirText = new JTextField(25);
		dirText.addMouseListener(new CopyPasteClipboard(dirText));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		screenBox= new JComboBox(screenItems);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add((new FeedBack(getClass().getName())).getButton());
		int fixSize = 5;
		// Takes the widest of the title, directory and filter labels, so each row's strut can push
		// its field to the same horizontal offset.
		int biggestLabelSize = Math.max(dirLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, fileFilterLabel.getPreferredSize().width);
		JPanel titleRowPanel = new JPanel(new BorderLayout());
		JPanel titleLeftPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleLeftPanel.add(titleLabel);
		// The strut width is fixSize + biggest - own width, so label plus strut always totals
		// biggest + 5. For example, with labels 50 and 80 pixels wide, the 50-pixel label gets a
		// 35-pixel strut and both fields start at 85.
		titleLeftPanel.add(Box.createHorizontalStrut(fixSize - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleLeftPanel.add(titleText);
		titleRowPanel.add(titleLeftPanel, BorderLayout.WEST);
		JPanel headerPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		headerPanel.add(buttonPanel);
		headerPanel.add(titleRowPanel);
		getContentPane().add(headerPanel, BorderLayout.NORTH);

		JPanel dirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dirPanel.add(dirLabel);
		dirPanel.add(Box.createHorizontalStrut(fixSize - dirLabel.getPreferredSize().width + biggestLabelSize));
		dirPanel.add(dirText);
		dirPanel.add(directoryButton);
		
		JPanel fileFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fileFilterPanel.add(fileFilterLabel);
		fileFilterPanel.add(Box.createHorizontalStrut(fixSize - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		fileFilterPanel.add(fileFilterText);
		fileFilterPanel.add(GuiUtils.getVariableLabel());
		
		JPanel screenPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		screenPanel.add(screenLabel);
		screenPanel.add(Box.createHorizontalStrut(fixSize - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		screenPanel.add(screenBox);

		JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 0));
		centerPanel.add(dirPanel);
		centerPanel.add(fileFilterPanel);
		centerPanel.add(screenPanel);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		directoryButton.addActionListener(this);

		this.path=path;
		// Sets the default selection. A new task keeps it, and loadData replaces it only when the
		// stored value is one of screenItems.
		screenBox.setSelectedItem("80");
    	loadData();
		pack();
		// Centering comes after pack so that it uses the final packed size.
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing from the title bar goes through cancel, so nothing is saved.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});
	}

 	public void loadData()
	{
	    // Reads parameter indices 1 to 3, which must match the indices that save writes.
	    if(path.length() > 0){
	        titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
	        dirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
	        fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
	        screenBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
	    }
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
			    new HelpFile("TaskTypes.PRINT");
			}
			else if (cmd.equals("browse"))
			{
				this.browse();
			}
		}
		catch  (Exception e)
		{
			// An exception in any handler is only logged, and the dialog stays open.
			Log.debug(e);
		}
	}
	public void cancel()
	{
		dispose();
	}

	public void browse()
	{
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);

		// The field changes only when the chooser is approved; cancelling it keeps the old text.
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			dirText.setText(dir);
		}
	}

	public void save(){
		try{
		    Properties props=new Properties();
		    String titleSelected = titleText.getText();
		    // Each check shows a message and returns early, so the dialog stays open for the user
		    // to correct the input.
		    if(titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		    if(!TaskTree.checkValidTitle(titleSelected, path, true)) return;
		    File f=new File(dirText.getText());
		    // isDirectory is false both for a missing path and for a plain file, so an empty
		    // directory field is refused as well.
		    if(!f.isDirectory())
		    {
		       JOptionPane.showMessageDialog(null, MessagesGui.getString("Ftp.notValidLocalDir"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		       return;
		    }

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.PRINT");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// Parameter index 0 repeats the title that is also stored under Task.TASK_TITLE.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
	        props.setProperty(Task.PARAMETERS[1], dirText.getText());
	        props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
	        // Stores the selected list item as its string, which is the form that loadData matches
	        // against screenItems.
	        props.setProperty(Task.PARAMETERS[3], screenBox.getSelectedItem().toString());
		    TaskPane.updateTaskTable(props, path);
		    // The dialog is disposed only after the table update returns normally. If anything
		    // throws, the exception is logged and the dialog stays open.
		    dispose();
		}catch(Exception e){
			Log.debug(e);
		}
	}
}
