/*
 * A non-modal Swing dialog for creating or editing an unzip task's settings: source directory,
 * file filter, extraction directory, subdirectory naming choice and the maintainModTimeCheck flag.
 * The constructor builds the rows, fills them from the stored task when path is non-empty, and
 * then shows the dialog. Button clicks go through actionPerformed, which dispatches on the action
 * command. Save checks the title, gathers every field into a Properties set, hands it to
 * TaskPane.updateTaskTable with the same path, and then closes the dialog.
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

public class Unzip extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	   
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton extractDirButton;
	JButton sourceDirButton;

	JLabel titleLabel;
	JLabel sourceDirLabel;
	JLabel fileFilterLabel;
	JLabel extractDirLabel;
	JLabel subdirectoryLabel;
    
	JTextField titleText;
	JTextField extractDirText;
	JTextField sourceDirText;
	JTextField fileFilterText;
    
	JComboBox subdirectoryBox;
	JCheckBox maintainModTimeCheck;

	String path;
    
	/**
	 * Localized display strings for the subdirectory choice. Save turns the shown text back into
	 * its message key with Messages.getKey, and loadData turns a stored key into display text with
	 * Messages.getString, so the stored value stays language-independent.
	 */
	Object[] subdirectoryItems = {
			Messages.getString("AppendFilenameCode.APPEND_NONE"), 
			Messages.getString("AppendFilenameCode.APPEND_DATE"), 
			Messages.getString("AppendFilenameCode.APPEND_DATE_TIME")
	};
		
	/** Constructor */
	@SuppressWarnings("serial")
	public Unzip(Frame f, String path) {
		// The false argument makes the dialog non-modal, so setVisible in the constructor returns
		// at once and the code after it still runs.
		super(f, Messages.getString("TaskTypes.UNZIP"), false);
    
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Integer math multiplies before dividing. A 1920x1080 screen gives 1920*17/20 = 1632 by
		// 1080*8/10 = 864.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
        setBounds(new Rectangle(0,0,frameWidth,frameHeight));

		getContentPane().setLayout(new BorderLayout(10,5) );
        
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		sourceDirButton = new JButton(Images.DIR24);
		sourceDirButton.setActionCommand("sourceDirBrowse");
		sourceDirButton.setBorderPainted(false);
		extractDirButton = new JButton(Images.DIR24);
		extractDirButton.setActionCommand("extractDirBrowse");
		extractDirButton.setBorderPainted(false);
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		extractDirLabel = new JLabel(MessagesGui.getString("Unzip.extractDirLabel"), JLabel.RIGHT);
		fileFilterLabel = new JLabel(MessagesGui.getString("All.fileFilterLabel"), JLabel.RIGHT);
		subdirectoryLabel = new JLabel(MessagesGui.getString("All.subdirectoryLabel"), JLabel.RIGHT);
		sourceDirLabel = new JLabel(MessagesGui.getString("Copy.sourceDirLabel"), JLabel.RIGHT);
        
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		fileFilterText = new JTextField(15);
		fileFilterText.addMouseListener(new CopyPasteClipboard(fileFilterText));
		extractDirText = new JTextField(30);
		extractDirText.addMouseListener(new CopyPasteClipboard(extractDirText));
		sourceDirText = new JTextField(30);
		sourceDirText.addMouseListener(new CopyPasteClipboard(sourceDirText));
        
		maintainModTimeCheck = new JCheckBox(MessagesGui.getString("Unzip.0"), true);
		
		subdirectoryBox = new JComboBox(subdirectoryItems);
		subdirectoryBox.setEditable(true);
		subdirectoryBox.setToolTipText(MessagesGui.getString("All.subdirectoryToolTip"));
        
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add((new FeedBack(this.getClass().getName())).getButton());
		
		int strut = 5;
		// The widest of the three labels sets a shared column. Each row's strut is strut minus its
		// own label width plus that maximum, so label plus strut always equals biggestLabelSize +
		// 5. For example, with a widest label of 120 and a title label of 80, the strut is 45, and
		// every text field starts at the same offset.
		int biggestLabelSize = Math.max(extractDirLabel.getPreferredSize().width , titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, sourceDirLabel.getPreferredSize().width);
		
		JPanel titlePanel = new JPanel(new BorderLayout());
		JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize)); // same as value from second panel
		titleRowPanel.add(titleText);
		titlePanel.add(titleRowPanel, BorderLayout.WEST);

		// Two equal rows, the button bar above the title row.
		JPanel topPanel = new JPanel(new GridLayout(2,1,5,0));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);
		getContentPane().add(topPanel, BorderLayout.NORTH);
        
		JPanel sourceRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sourceRowPanel.add(sourceDirLabel);
		sourceRowPanel.add(Box.createHorizontalStrut(strut - sourceDirLabel.getPreferredSize().width + biggestLabelSize));
		sourceRowPanel.add(sourceDirText);
		sourceRowPanel.add(sourceDirButton);
        
		JPanel filterRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filterRowPanel.add(fileFilterLabel);
		filterRowPanel.add(Box.createHorizontalStrut(strut - fileFilterLabel.getPreferredSize().width + biggestLabelSize));
		filterRowPanel.add(fileFilterText);
		filterRowPanel.add(HelpFile.addComponentHelp("filenameFilter"));
		filterRowPanel.add(Box.createHorizontalStrut(10));
		filterRowPanel.add(GuiUtils.getVariableLabel());
        
		JPanel extractRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		extractRowPanel.add(extractDirLabel);
		extractRowPanel.add(Box.createHorizontalStrut(strut - extractDirLabel.getPreferredSize().width + biggestLabelSize));
		extractRowPanel.add(extractDirText);
		extractRowPanel.add(extractDirButton);
        
		JPanel subdirectoryRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		subdirectoryRowPanel.add(subdirectoryLabel);
		subdirectoryRowPanel.add(subdirectoryBox);
		subdirectoryRowPanel.add(Box.createHorizontalStrut(10));
		subdirectoryRowPanel.add(GuiUtils.getVariableLabel());

		JPanel maintainRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		maintainRowPanel.add(maintainModTimeCheck);
        
		// One grid row for each of the five setting rows, in display order.
		JPanel centerPanel = new JPanel(new GridLayout(5,1,5,0));
		centerPanel.add(sourceRowPanel);
		centerPanel.add(filterRowPanel);
		centerPanel.add(extractRowPanel);
		centerPanel.add(subdirectoryRowPanel);
		centerPanel.add(maintainRowPanel);
        
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		//register any event listeners
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		sourceDirButton.addActionListener(this);
		extractDirButton.addActionListener(this);

		// path has to be assigned before loadData, which reads it. It must not be null, because
		// loadData calls length() on it.
		this.path = path;    
		loadData();
        
		pack();
		GuiUtils.centerMe(this);
		setVisible( true );
        
		//add help file
		new HelpFile(this);
    
		// Closing the window through its frame control takes the same route as the Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Only a non-empty path loads stored values. Otherwise the fields keep their blanks and the
	 * checkbox keeps its default of checked. PARAMETERS indices 1 to 5 match the ones save writes.
	 */
	private void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			sourceDirText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			fileFilterText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			extractDirText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			subdirectoryBox.setSelectedItem(Messages.getString(ReadData.getPar(path, Task.PARAMETERS[4])));
			String temp =ReadData.getPar(path, Task.PARAMETERS[5]);
			// Only the exact string "true" checks the box. Any other stored value, including an
			// empty one, unchecks it and overrides the default.
			if (temp.equals("true")) maintainModTimeCheck.setSelected(true);
			else maintainModTimeCheck.setSelected(false);
		}
	}

	//---------------------------------------------------------------------
	// Handle events
	public void actionPerformed(ActionEvent ae) {
		// Any exception from a handler is only logged through Log.debug. The user sees nothing,
		// and the dialog stays open.
		try {
			String cmd = ae.getActionCommand();
			// The text buttons set no explicit action command, so Swing uses each button's label
			// text. That is why the command is compared with the same localized strings used to
			// build them. The Save button carries the "All.save" label.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) cancel();
			else if (cmd.equals(MessagesGui.getString("All.save"))) save();
			else if(cmd.equals(MessagesGui.getString("All.help"))) new HelpFile("TaskTypes.UNZIP");
			else if (cmd.equals("extractDirBrowse")) extractDirBrowse();
			else if (cmd.equals("sourceDirBrowse")) sourceDirBrowse();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	final void cancel() {
		dispose();
	}

	/** Call a file chooser */
	private void extractDirBrowse() {
		// The chooser allows directories only. If the user cancels, the text field keeps its
		// previous content.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			extractDirText.setText(dir);
		}
	}

	/** Call a file chooser */
	void sourceDirBrowse() {
		// Works the same way as extractDirBrowse, but fills the source directory field.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String file =  chooser.getSelectedFile().getPath();
			sourceDirText.setText(file);
		}
	}

	private void save() {
		try {
			Properties props = new Properties();
			String titleSelected = titleText.getText();
			// Only an exactly empty title is rejected here. The dialog stays open so the user can
			// enter one.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// A false result from the title check ends save with nothing written and the dialog
			// still open.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
			// The comment is read from the task at path, so editing a task keeps the comment it
			// already has.
			props.setProperty("Task.COMMENT",TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.UNZIP"));
			props.setProperty("Task.TASK_TITLE",titleText.getText());
			// The title is stored twice, under "Task.TASK_TITLE" and under PARAMETERS[0]. loadData
			// reads it back from "Task.TASK_TITLE".
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], sourceDirText.getText());
			props.setProperty(Task.PARAMETERS[2], fileFilterText.getText());
			props.setProperty(Task.PARAMETERS[3], extractDirText.getText());
			props.setProperty(Task.PARAMETERS[4], Messages.getKey(
					subdirectoryBox.getSelectedItem().toString()));
			// This writes "true" or "false", the form loadData compares against.
			props.setProperty(Task.PARAMETERS[5], new Boolean(
					maintainModTimeCheck.isSelected()).toString());
			// dispose runs only after the update returns. If it throws, the catch logs the error
			// and the dialog stays open.
			TaskPane.updateTaskTable(props, path);
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
