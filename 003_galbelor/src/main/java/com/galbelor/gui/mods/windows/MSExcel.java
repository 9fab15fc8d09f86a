/*
 * Non-modal dialog that creates or edits a task of type TaskTypes.EXCEL from a title, an
 * executable path, a workbook path and a choice between no action and running a named macro. The
 * constructor builds the form, fills it from the saved task at path through loadData when path is
 * not empty, and shows it. Button clicks reach actionPerformed, which routes them to save, cancel,
 * help or a file chooser. save checks the input, writes the values as properties keyed by
 * Task.PARAMETERS and hands them to TaskPane.updateTaskTable; when the owner is a TaskSequence it
 * also appends the title there as a new step.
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
import javax.swing.JCheckBox;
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
 * The dialog listens to its own five buttons: the three text buttons are told apart by their label
 * text, which Swing uses as the default action command, and the two icon buttons by the commands
 * set on them in the constructor.
 */
public class MSExcel extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton, helpButton, excelPathButton, wkbkPathButton;
	JLabel titleLabel, excelPathLabel, wkbkPathLabel;
	JTextField titleText, excelPathText, wkbkPathText, macroNameText;
	JRadioButton noneRadio, macroRadio;
	ButtonGroup group;
	/**
	 * Location of the saved task being edited, or an empty string for a new task; emptiness
	 * decides whether loadData reads anything and whether save starts from the stored properties
	 * or from none.
	 */
	String path;
	/**
	 * Owner window, kept so save can test whether it is a TaskSequence.
	 */
	JFrame parentFrame;
	/**
	 * Holds the flag stored under Task.PARAMETERS[5] as the text true or false; it is created
	 * without a label.
	 */
	JCheckBox useNetCodeCheckBox;
	
	public MSExcel(JFrame f, String path)
	{
		super(f, Messages.getString("TaskTypes.EXCEL"), false);
		parentFrame = f;
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial size is 85% of the screen width and 80% of its height with integer division,
		// e.g. a 1920x1080 screen gives 1632x864.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		this.getContentPane().setLayout(new BorderLayout(5,5));
		
		this.helpButton = new JButton(MessagesGui.getString("All.help"));
		this.cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		this.applyButton = new JButton(MessagesGui.getString("All.save"));
		this.excelPathButton = new JButton(Images.DIR24);
		// The browse buttons show only an icon, so they get fixed action commands that
		// actionPerformed can match.
		excelPathButton.setActionCommand("excelPathBrowse");
		this.excelPathButton.setBorderPainted(false);
		this.wkbkPathButton = new JButton(Images.DIR24);
		wkbkPathButton.setActionCommand("wkbkBrowse");
		this.wkbkPathButton.setBorderPainted(false);
		
		this.titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		this.excelPathLabel = new JLabel(MessagesGui.getString("MSExcel.excelPath"), SwingConstants.RIGHT);
		this.wkbkPathLabel = new JLabel(MessagesGui.getString("MSExcel.excelWkbkPath"), SwingConstants.RIGHT);
		
		this.titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		this.excelPathText = new JTextField(40);
		excelPathText.addMouseListener(new CopyPasteClipboard(excelPathText));
		// Default for a new task; loadData overwrites it when editing a saved one.
		this.excelPathText.setText("c:\\program files\\microsoft office\\office\\excel.exe");
		this.wkbkPathText = new JTextField(40);
		wkbkPathText.addMouseListener(new CopyPasteClipboard(wkbkPathText));
		this.macroNameText = new JTextField(12);
		macroNameText.addMouseListener(new CopyPasteClipboard(macroNameText));
		
		this.noneRadio = new JRadioButton(MessagesGui.getString("MSAccess.noneRadio"));
		this.macroRadio = new JRadioButton(MessagesGui.getString("MSAccess.macroRadio"));
		group = new ButtonGroup();
		group.add(noneRadio);
		group.add(macroRadio);
		// None is the default; a stored mode other than 0 or 1 leaves this selection in place.
		noneRadio.setSelected(true);
		
		this.useNetCodeCheckBox = new JCheckBox();
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		
		int strut = 5;
		// Each label's strut is sized so that label plus strut equals the widest label plus 5
		// pixels, which lines up the fields; e.g. widest 120 and a title label of 80 give a strut
		// of 45, and 80 + 45 = 125.
		int biggestLabelSize = Math.max(wkbkPathLabel.getPreferredSize().width, this.titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, excelPathLabel.getPreferredSize().width);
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
		p4.add(excelPathLabel); 
		p4.add(Box.createHorizontalStrut((strut-excelPathLabel.getPreferredSize().width)+biggestLabelSize)); 
		p4.add(excelPathText);
		p4.add(excelPathButton);
		
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(wkbkPathLabel); 
		p5.add(Box.createHorizontalStrut((strut-wkbkPathLabel.getPreferredSize().width)+biggestLabelSize)); 
		p5.add(wkbkPathText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(wkbkPathButton);		
		
		JPanel p11 = new JPanel(new GridLayout(2, 1, 5, 0));
		p11.add(p4); 
		p11.add(p5);
		
		getContentPane().add(p11, BorderLayout.CENTER);

		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(noneRadio);
		
		JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(macroRadio); p8b.add(macroNameText);
		
		JPanel p8 = new JPanel(new GridLayout(2, 1, 0, 0));
		p8.add(p8a);
		p8.add(p8b);
		p8.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("MSAccess.optionBorder")));
		getContentPane().add(p8, BorderLayout.SOUTH);
		
		this.applyButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.helpButton.addActionListener(this);
		this.excelPathButton.addActionListener(this);
		this.wkbkPathButton.addActionListener(this);
		// path must be set before loadData, which reads it; a null path would fail on length()
		// there.
		this.path = path;
		loadData();
		this.pack();
		GuiUtils.centerMe(this);
		// The dialog is non-modal, so setVisible returns at once and the constructor goes on to
		// attach help and the close listener.
		this.setVisible(true);
		new HelpFile(this);
		
		// Closing through the window frame goes through cancel, dropping unsaved edits just as the
		// Cancel button does.
		this.addWindowListener (new WindowAdapter()
		{
			public void windowClosing (WindowEvent e)
			{
				cancel();
			}
		} );
	} //end of constructor

	/**
	 * Copies a saved task's values into the form, reading each key from the file at path with
	 * ReadData.getPar; with an empty path the constructor's defaults stay. The title field is
	 * disabled so an edited task keeps its title.
	 */
	public void loadData()
	{
		
		if (this.path.length() > 0)
		{
			this.titleText.setText(ReadData.getPar(this.path, "Task.TASK_TITLE"));
			this.titleText.setEnabled(false);
			this.excelPathText.setText(ReadData.getPar(this.path, Task.PARAMETERS[1]));
			this.wkbkPathText.setText(ReadData.getPar(this.path, Task.PARAMETERS[2]));
			this.macroNameText.setText(ReadData.getPar(this.path, Task.PARAMETERS[4]));
			
			// Mode values are 0 for no action and 1 for run macro, the same codes save writes.
			String temp = ReadData.getPar(this.path, Task.PARAMETERS[3]);
			
			if (temp.equals("0"))
				noneRadio.setSelected(true);
			if (temp.equals("1"))
				macroRadio.setSelected(true);
			
			temp = ReadData.getPar(this.path, Task.PARAMETERS[5]);
			
			// Only the exact text true checks the box; any other value clears it.
			if (temp.equals("true"))
				useNetCodeCheckBox.setSelected(true);
			else
				useNetCodeCheckBox.setSelected(false);
		} //end of if
	} //end of method
	
	public void finalize() throws Throwable
	{
		this.dispose();
	}
	
	/**
	 * Any exception from the chosen action is caught and passed to Log.debug, so the dialog stays
	 * open and no error is shown.
	 */
	public void actionPerformed(ActionEvent ae)
	{	
		try {
		String cmd = ae.getActionCommand();

		// These compare against the same localized strings that labelled the buttons, since a text
		// button's default action command is its label.
		if (cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if (cmd.equals(MessagesGui.getString("All.save")))
			save();
		else if (cmd.equals(MessagesGui.getString("All.help")))
			new HelpFile("TaskTypes.EXCEL");
		else if (cmd.equals("excelPathBrowse"))
			this.selectedSourceBrowse();
		else if (cmd.equals("wkbkBrowse"))
			this.selectedTargetBrowse();
		} catch (Exception e) { Log.debug(e); }
	
	} // end of method
	
	public void cancel()
	{
		dispose();
	} //end of method
	
	/**
	 * Puts the chosen file's path into the executable field; cancelling the chooser leaves the
	 * field unchanged.
	 */
	public void selectedSourceBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			this.excelPathText.setText(dir);
		} //end of if
	} //end of method	
	
	/**
	 * Same as selectedSourceBrowse but fills the workbook field.
	 */
	public void selectedTargetBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			this.wkbkPathText.setText(dir);
		} //end of if
	} //end of method	
	
	/**
	 * Each failed check shows an error and returns with the dialog still open; only a complete
	 * save disposes it.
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
			
			// On false from TaskTree.checkValidTitle the method stops without saving.
			if (!TaskTree.checkValidTitle(titleSelected, this.path, true))
				return;
			
			// Only the executable path must name an existing file; the workbook path and macro
			// name are saved as typed.
			File f = new File(excelPathText.getText());
			if (!f.isFile())
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("MSExcel.invalidExcelPath"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			} //end of if
			
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(this.path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.EXCEL"));
			props.setProperty("Task.TASK_TITLE", this.titleText.getText());
			// The title is stored twice, as Task.TASK_TITLE and as Task.PARAMETERS[0].
			props.setProperty(Task.PARAMETERS[0], this.titleText.getText());
			props.setProperty(Task.PARAMETERS[1], this.excelPathText.getText());
			props.setProperty(Task.PARAMETERS[2], this.wkbkPathText.getText());
			props.setProperty(Task.PARAMETERS[4], this.macroNameText.getText());
			
			// The mode is 1 only when the macro radio is selected, otherwise 0, matching the
			// values loadData reads back.
			String temp = "0";
			
			if (this.macroRadio.isSelected())
				temp = "1";
			
			props.setProperty(Task.PARAMETERS[3], temp);
			// Boolean.toString gives true or false, the exact text loadData tests for.
			props.setProperty(Task.PARAMETERS[5], new Boolean(this.useNetCodeCheckBox.isSelected()).toString());

			// The task table is updated first, then the sequence step is added, and the dialog is
			// disposed last.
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
