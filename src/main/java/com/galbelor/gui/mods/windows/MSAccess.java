/*
 * Non-modal dialog that creates or edits a task of type TaskTypes.ACCESS, collecting a title, an
 * executable path, a database path, a number in terminateText and one of four actions: none, run a
 * named macro, compact or repair. The constructor lays out the form, fills it from the task file
 * at path when path is not empty, and shows it. actionPerformed routes button clicks to save,
 * cancel, help or one of two file choosers. save checks the title and executable path, writes
 * every value as properties keyed by Task.PARAMETERS, passes them to TaskPane.updateTaskTable and,
 * for a TaskSequence owner, adds the title as a sequence step.
 */
package com.galbelor.gui.mods.windows;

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
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Its own listener for all five buttons; Save, Cancel and Help are recognised by their label text,
 * the two browse buttons by explicit action commands.
 */
public class MSAccess extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, accessPathButton, dbPathButton;
	JLabel titleLabel, accessPathLabel, dbPathLabel, terminateLabel;
	JTextField titleText, accessPathText, dbPathText, macroNameText, terminateText;
	JRadioButton noneRadio, macroRadio, compactRadio, repairRadio;
	ButtonGroup group;
	/**
	 * Saved task location, or an empty string for a new task; it must not be null, since loadData
	 * and save call length() on it.
	 */
	String path;
	/**
	 * Owner window; save adds a step to it only when it is a TaskSequence.
	 */
	JFrame parentFrame;
	
	public MSAccess(JFrame f, String path)
	{
		super(f, Messages.getString("TaskTypes.ACCESS"), false);
		parentFrame = f;
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Starting size is 17/20 of the screen width and 8/10 of its height in integer arithmetic,
		// e.g. 1280x1024 gives 1088x819.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.getContentPane().setLayout(new BorderLayout(5,5));
		
		this.helpButton = new JButton(MessagesGui.getString("All.help"));
		this.cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		this.applyButton = new JButton(MessagesGui.getString("All.save"));
		this.accessPathButton = new JButton(Images.DIR24);
		accessPathButton.setActionCommand("accessPathBrowse");
		this.accessPathButton.setBorderPainted(false);
		this.dbPathButton = new JButton(Images.DIR24);
		// Icon-only buttons need these explicit commands to be routed in actionPerformed.
		dbPathButton.setActionCommand("accessDBBrowse");
		this.dbPathButton.setBorderPainted(false);
		
		this.titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		this.accessPathLabel = new JLabel(MessagesGui.getString("MSAccess.accessPath"), SwingConstants.RIGHT);
		this.dbPathLabel = new JLabel(MessagesGui.getString("MSAccess.accessDBPath"), SwingConstants.RIGHT);
		this.terminateLabel = new JLabel(MessagesGui.getString("MSAccess.terminateLabel"), SwingConstants.RIGHT);
		
		this.titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		this.accessPathText = new JTextField(40);
		accessPathText.addMouseListener(new CopyPasteClipboard(accessPathText));
		// Default executable path for a new task, replaced by loadData for a saved one.
		this.accessPathText.setText("c:\\program files\\microsoft office\\office\\msaccess.exe");
		this.dbPathText = new JTextField(40);
		dbPathText.addMouseListener(new CopyPasteClipboard(dbPathText));
		this.macroNameText = new JTextField(12);
		macroNameText.addMouseListener(new CopyPasteClipboard(macroNameText));
		this.terminateText = new JTextField(5);
		// The document must be set before the text, because replacing the document discards text
		// put into the previous one.
		terminateText.setDocument(new IntegerDocument());
		terminateText.setText("5");
		
		this.noneRadio = new JRadioButton(MessagesGui.getString("MSAccess.noneRadio"));
		this.macroRadio = new JRadioButton(MessagesGui.getString("MSAccess.macroRadio"));
		this.compactRadio = new JRadioButton(MessagesGui.getString("MSAccess.compactRadio"));
		this.repairRadio = new JRadioButton(MessagesGui.getString("MSAccess.repairRadio"));
		group = new ButtonGroup();
		group.add(noneRadio);
		group.add(macroRadio);
		group.add(compactRadio);
		group.add(repairRadio);
		// None starts selected, so the group always has one choice and save always has a code to
		// write.
		noneRadio.setSelected(true);
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		
		int strut = 5;
		int biggestLabelSize = Math.max(dbPathLabel.getPreferredSize().width, this.titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, accessPathLabel.getPreferredSize().width);
		// The widest of all four labels sets the alignment, so the title, path, database and
		// terminate rows line up; each strut is 5 plus the widest width minus that label's own
		// width, e.g. 150 widest and a 90-wide label give 65.
		biggestLabelSize = Math.max(biggestLabelSize, terminateLabel.getPreferredSize().width);
		
		JPanel p2 = new JPanel(new BorderLayout());
		
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(this.titleLabel); 
		p14.add(Box.createHorizontalStrut((strut-this.titleLabel.getPreferredSize().width)+biggestLabelSize));
		p14.add(this.titleText);
		p2.add(p14, BorderLayout.WEST);
		
		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(accessPathLabel); 
		p4.add(Box.createHorizontalStrut((strut-accessPathLabel.getPreferredSize().width)+biggestLabelSize)); 
		p4.add(accessPathText);
		p4.add(accessPathButton);
		
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(dbPathLabel); 
		p5.add(Box.createHorizontalStrut((strut-dbPathLabel.getPreferredSize().width)+biggestLabelSize)); 
		p5.add(dbPathText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(dbPathButton);			

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(terminateLabel); 
		p6.add(Box.createHorizontalStrut((strut-terminateLabel.getPreferredSize().width)+biggestLabelSize));
		p6.add(terminateText);
		
		// Three rows: executable path, database path and the terminate value.
		JPanel p11 = new JPanel(new GridLayout(3, 1, 5, 0));
		p11.add(p4); p11.add(p5); p11.add(p6);
		getContentPane().add(p11, BorderLayout.CENTER);

		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(noneRadio);
		JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(macroRadio); p8b.add(macroNameText);
		JPanel p8c = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8c.add(compactRadio);
		JPanel p8d = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8d.add(repairRadio);
		
		// The options box lists none, macro with its name field, compact and repair, top to
		// bottom.
		JPanel p8 = new JPanel(new GridLayout(4, 1, 0, 0));
		p8.add(p8a);
		p8.add(p8b);
		p8.add(p8c);
		p8.add(p8d);
		p8.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("MSAccess.optionBorder")));
		getContentPane().add(p8, BorderLayout.SOUTH);
		
		this.applyButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.helpButton.addActionListener(this);
		this.accessPathButton.addActionListener(this);
		this.dbPathButton.addActionListener(this);
		// path is assigned just before loadData because loadData reads it.
		this.path = path;
		loadData();
		this.pack();
		GuiUtils.centerMe(this);
		// Since the dialog is non-modal, setVisible does not block; help and the close listener
		// are attached after it is shown.
		this.setVisible(true);
		new HelpFile(this);
		
		// The window's close control behaves like Cancel and discards edits.
		this.addWindowListener (new WindowAdapter()
		{
			public void windowClosing (WindowEvent e)
			{
				cancel();
			}
		} );
	} //end of constructor

	/**
	 * For a saved task, reads each stored value with ReadData.getPar into its field and disables
	 * the title field so the title cannot change; for a new task (empty path) nothing is read.
	 */
	public void loadData()
	{
		if (this.path.length() > 0)
		{
			this.titleText.setText(ReadData.getPar(this.path, "Task.TASK_TITLE"));
			this.titleText.setEnabled(false);
			this.accessPathText.setText(ReadData.getPar(this.path, Task.PARAMETERS[1]));
			this.dbPathText.setText(ReadData.getPar(this.path, Task.PARAMETERS[2]));
			this.macroNameText.setText(ReadData.getPar(this.path, Task.PARAMETERS[4]));
			this.terminateText.setText(ReadData.getPar(this.path, Task.PARAMETERS[5]));
			
			// Mode codes: 0 none, 1 macro, 2 compact, 3 repair; any other value keeps the default
			// none selection.
			String temp = ReadData.getPar(this.path, Task.PARAMETERS[3]);
			
			if (temp.equals("0"))
				noneRadio.setSelected(true);
			if (temp.equals("1"))
				macroRadio.setSelected(true);
			if (temp.equals("2"))
				compactRadio.setSelected(true);
			if (temp.equals("3"))
				repairRadio.setSelected(true);
		} //end of if
	} //end of method
	
	/**
	 * Exceptions from any routed action go to Log.debug and are not shown to the user.
	 */
	public void actionPerformed(ActionEvent ae)
	{	
		try {
		String cmd = ae.getActionCommand();

		// A text button's default action command is its label, so these match the localized
		// strings used to create the buttons.
		if (cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if (cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if (cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile("TaskTypes.ACCESS");
		else if (cmd.equals("accessPathBrowse"))
			this.sourceBrowse();
		else if (cmd.equals("accessDBBrowse"))
			this.targetBrowse();
		} catch (Exception e) { Log.debug(e); }
	
	} // end of method
	
	public void cancel()
	{
		dispose();
	} //end of method
	
	/**
	 * Fills the executable field with the chosen file's path; cancelling leaves it as it was.
	 */
	public void sourceBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			this.accessPathText.setText(dir);
		} //end of if
	} //end of method	
	
	/**
	 * Fills the database field with the chosen file's path; cancelling leaves it as it was.
	 */
	public void targetBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			this.dbPathText.setText(dir);
		} //end of if
	} //end of method	
	
	/**
	 * Validates, then stores the form as task properties; a failed check shows an error and
	 * returns with the dialog open, and only a finished save closes it.
	 */
	public void save()
	{
		try {
			Properties props = new Properties();
			//If the 'path' was not empty, then there was a saved task that we can load.
			if (this.path.length() > 0)
				props = UtilityMethods.loadProperties(this.path);
			
			String titleSelected = this.titleText.getText();
			
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// When TaskTree.checkValidTitle returns false, saving stops here.
			if (!TaskTree.checkValidTitle(titleSelected, this.path, true))
				return;
			
			// Only the executable path is checked as an existing file; the database path, macro
			// name and terminate value are saved as entered.
			File f = new File(accessPathText.getText());
			if (!f.isFile())
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("MSAccess.invalidAccessPath"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(this.path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.ACCESS");
			props.setProperty("Task.TASK_TITLE", this.titleText.getText());
			
			// The title goes both under Task.TASK_TITLE and under Task.PARAMETERS[0].
			props.setProperty(Task.PARAMETERS[0], this.titleText.getText());
			props.setProperty(Task.PARAMETERS[1], this.accessPathText.getText());
			props.setProperty(Task.PARAMETERS[2], this.dbPathText.getText());
			props.setProperty(Task.PARAMETERS[4], this.macroNameText.getText());
			// The terminate value is stored under Task.PARAMETERS[5], the key loadData reads it
			// from.
			props.setProperty(Task.PARAMETERS[5], this.terminateText.getText());
			
			// Later tests override earlier ones, but the ButtonGroup allows at most one selected
			// radio, so the result is that radio's code; e.g. repair selected gives 3, and no
			// selection leaves 0.
			String temp = "0";
			
			if (this.macroRadio.isSelected())
				temp = "1";
			if (this.compactRadio.isSelected())
				temp = "2";
			if (this.repairRadio.isSelected())
				temp = "3";
			
			props.setProperty(Task.PARAMETERS[3], temp);

			// Table update comes first, then the sequence step, then dispose.
			TaskPane.updateTaskTable(props, this.path);
	
			if (this.parentFrame instanceof TaskSequence)
			{
				TaskSequence vs = (TaskSequence) this.parentFrame;
				vs.addNewStepToScript(this.titleText.getText());
			} //end of if	
			
			this.dispose();
		} catch (Exception e) { Log.debug(e); }
	} //end of save method
} //end of class
