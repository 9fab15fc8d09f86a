/*
 * Non-modal Swing dialog that edits one task's settings: a title, a workbook path, a code type, an
 * Excel program path that is shown only for the "Legacy" code type, and a choice between no action
 * and a named macro. The constructor builds the layout, wires every control to this object and
 * then calls loadData, which fills the fields from the stored task when a path was given.
 * actionPerformed routes button clicks to save, cancel, help or one of the two file choosers.
 * itemStateChanged hides or shows the Excel path row. save checks the input, writes every field
 * into a Properties object and passes it to TaskPane.updateTaskTable.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MSExcel extends JDialog implements ActionListener,ItemListener {
	private static final long serialVersionUID = 1L;
	// Instance data
	JButton cancelButton, applyButton, helpButton,excelPathButton,wkbkPathButton;
	JLabel titleLabel,excelPathLabel,wkbkPathLabel,codeTypeLabel;
	JTextField titleText,excelPathText,wkbkPathText,macroNameText;
	JRadioButton noneRadio,macroRadio;
	ButtonGroup group;
	JComboBox codeTypeBox;
	/**
	 * Location of the stored task being edited; an empty string means a new task, which loadData
	 * and save both check with length() > 0.
	 */
	String path;
	/**
	 * Kept so save can add the new step to the parent when it is a TaskSequence.
	 */
	JFrame parentFrame;
	/** Create an Excel dialog. */
	public MSExcel(JFrame parent,String p) {
		super(parent,  Messages.getString("TaskTypes.EXCEL"), false);// Not modal
		parentFrame = parent;
		// Figure out a size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Initial size is 17/20 of the screen width and 8/10 of its height, but pack() later in
		// the constructor replaces it with the preferred size.
		int frameWidth = ((scrnSize.width * 17) / 20);
		int frameHeight = ((scrnSize.height * 8) / 10);
		setBounds(new Rectangle(0,0,frameWidth,frameHeight));


		// Create the main panel
		getContentPane().setLayout( new BorderLayout(5,5));
		// Create all the buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		excelPathButton = new JButton(Images.DIR24);
		// Icon-only buttons get explicit action commands; the text buttons keep their label as the
		// command, which actionPerformed compares against the same localized strings.
		excelPathButton.setActionCommand("excelPathBrowse");
		excelPathButton.setBorderPainted(false);
		wkbkPathButton = new JButton(Images.DIR24);
		wkbkPathButton.setActionCommand("wkbkBrowse");
		wkbkPathButton.setBorderPainted(false);
		
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),SwingConstants.RIGHT);
		excelPathLabel = new JLabel(MessagesGui.getString("MSExcel.excelPath"),SwingConstants.RIGHT);
		wkbkPathLabel = new JLabel(MessagesGui.getString("MSExcel.excelWkbkPath"),SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		excelPathText =new JTextField(40);
		excelPathText.addMouseListener(new CopyPasteClipboard(excelPathText));
		// Default Excel location for new tasks; loadData overwrites it when an existing task is
		// opened.
		excelPathText.setText("c:\\program files\\microsoft office\\office\\excel.exe");
		wkbkPathText =new JTextField(40);
		wkbkPathText.addMouseListener(new CopyPasteClipboard(wkbkPathText));
		macroNameText =new JTextField(12);
		macroNameText.addMouseListener(new CopyPasteClipboard(macroNameText));
		
		
		noneRadio= new JRadioButton(MessagesGui.getString("MSAccess.noneRadio"));
		macroRadio= new JRadioButton(MessagesGui.getString("MSAccess.macroRadio"));
		group = new ButtonGroup();
		group.add(noneRadio);
		group.add(macroRadio);
		// No macro is the default, so a stored option other than "0" or "1" leaves this choice.
		noneRadio.setSelected(true);
		codeTypeLabel = new JLabel("Code Type");
		codeTypeBox =  new JComboBox();
		codeTypeBox.addItem(".Net");
		codeTypeBox.addItem("Legacy");
		codeTypeBox.setSelectedIndex(0);
		
		
		JPanel buttonPanel = new JPanel(new  FlowLayout(FlowLayout.CENTER));
		
		buttonPanel.add(applyButton);
		
		buttonPanel.add(cancelButton);
		
		buttonPanel.add(helpButton);
		int gap = 5;
		// Widest of the three row labels; the struts below pad each row so its text field starts
		// at the same x position.
		int biggestLabelSize = Math.max(wkbkPathLabel.getPreferredSize().width,titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize,excelPathLabel.getPreferredSize().width);

		JPanel titleBorderPanel = new JPanel(new BorderLayout());
		
		JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		
		// Strut width plus label width always equals gap plus the widest label. With a widest
		// label of 120 and this one at 80, the strut is 5 - 80 + 120 = 45, and 80 + 45 = 125.
		titleRowPanel.add(Box.createHorizontalStrut(gap - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleRowPanel.add(titleText);
		titleBorderPanel.add(titleRowPanel,BorderLayout.WEST);
		
		JPanel northPanel = new JPanel(new GridLayout(2,1,5,0));

		northPanel.add(buttonPanel);
		northPanel.add(titleBorderPanel);
		getContentPane().add( northPanel, BorderLayout.NORTH);
		// Assigned here before its first use; the field is declared at the end of the class.
		excelPathPanel = new JPanel( new FlowLayout(FlowLayout.LEFT));
		excelPathPanel.add(excelPathLabel);
		excelPathPanel.add(Box.createHorizontalStrut(gap - excelPathLabel.getPreferredSize().width + biggestLabelSize));
		excelPathPanel.add(excelPathText);
		excelPathPanel.add(excelPathButton);
		JPanel wkbkPathPanel = new JPanel( new FlowLayout(FlowLayout.LEFT));
		wkbkPathPanel.add(wkbkPathLabel);
		wkbkPathPanel.add(Box.createHorizontalStrut(gap - wkbkPathLabel.getPreferredSize().width + biggestLabelSize));
		wkbkPathPanel.add(wkbkPathText);
		wkbkPathPanel.add(GuiUtils.getVariableLabel());
		wkbkPathPanel.add(wkbkPathButton);
		
		JPanel codeTypePanel = new JPanel( new FlowLayout(FlowLayout.LEFT));
		codeTypePanel.add(codeTypeLabel);
		codeTypePanel.add(Box.createHorizontalStrut(gap - codeTypeLabel.getPreferredSize().width + biggestLabelSize));
		codeTypePanel.add(codeTypeBox);
		
		JPanel centerPanel = new JPanel(new GridLayout(3,1,5,0));
		centerPanel.add(codeTypePanel);
		centerPanel.add(wkbkPathPanel);
		centerPanel.add(excelPathPanel);
		// Hidden at first because ".Net" is the preselected code type, and only "Legacy" needs the
		// Excel program path.
		excelPathPanel.setVisible(false);
		getContentPane().add( centerPanel, BorderLayout.CENTER);
		
		
		JPanel noneRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		noneRadioPanel.add(noneRadio);
		
		JPanel macroRadioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		macroRadioPanel.add(macroRadio);
		macroRadioPanel.add(macroNameText);
		
		JPanel optionPanel = new JPanel(new GridLayout(2,1,0,0));
		optionPanel.add(noneRadioPanel);
		optionPanel.add(macroRadioPanel);
		optionPanel.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("MSAccess.optionBorder")));
		getContentPane().add( optionPanel, BorderLayout.SOUTH);
		
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		excelPathButton.addActionListener(this);
		wkbkPathButton.addActionListener(this);
		// Registered before loadData runs, so the setSelectedItem call there also fires
		// itemStateChanged.
		codeTypeBox.addItemListener(this);

		this.path = p;
		// Must run after every field exists and before pack(), so the layout is sized with any
		// loaded values and the correct row visibility.
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				MSExcel.this.cancel();
			}
		});
		GuiUtils.addEscapeListener(this);
}
	/**
	 * Does nothing for a new task (empty path). Otherwise it fills each field from the stored
	 * parameter with the same Task.PARAMETERS index that save writes. The title field is disabled,
	 * so an existing task cannot be renamed here.
	 */
	public void loadData(){
		if(path.length() > 0){
			titleText.setText(ReadData.getPar(path,"Task.TASK_TITLE"));
			titleText.setEnabled(false);
			excelPathText.setText(ReadData.getPar(path,Task.PARAMETERS[1]));
			wkbkPathText.setText(ReadData.getPar(path,Task.PARAMETERS[2]));
			macroNameText.setText(ReadData.getPar(path,Task.PARAMETERS[4]));
			String temp = ReadData.getPar(path,Task.PARAMETERS[3]);
			if(temp.equals("0")){
				noneRadio.setSelected(true);
			}
			if(temp.equals("1")){
				macroRadio.setSelected(true);
			}
			// The Excel path row is shown only when the stored code type is exactly "Legacy"; any
			// other value hides it.
			temp = ReadData.getPar(path,Task.PARAMETERS[5]);
			codeTypeBox.setSelectedItem(temp);
			if(temp.equals("Legacy")){
				excelPathPanel.setVisible(true);
			}
			else{
				excelPathPanel.setVisible(false);
			}
			
		}
	}
	/**
	 * @see java.lang.Object#finalize()
	 * Clean up code here, if needed.
	 */
	public void finalize() throws Throwable{ 
		dispose();
	}
	/**
	 * Every failure raised while handling a click is logged and swallowed, so the dialog stays
	 * open.
	 */
	public void actionPerformed(ActionEvent ae) {
		try{
			String cmd = ae.getActionCommand();
			
			
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.EXCEL");
			} else if (cmd.equals("excelPathBrowse")) {
				selectedSourceBrowse();
			} else if (cmd.equals("wkbkBrowse")) {
				selectedTargetBrowse();
			} 
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	/**
	 * Writes the chosen file's full path into the Excel program field; a cancelled chooser leaves
	 * the field unchanged.
	 */
	public void selectedSourceBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			excelPathText.setText(dir);
		}
	
	}
	/**
	 * Same as selectedSourceBrowse, but fills the workbook field.
	 */
	public void selectedTargetBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			wkbkPathText.setText(dir);
		}
	
	}

	/**
	 * For an existing task, the stored properties are loaded first, so keys this dialog does not
	 * set are written back unchanged. Each failed check returns before dispose, leaving the dialog
	 * open for correction.
	 */
	public void save() {
		try{
			Properties props = new Properties();
			if(path.length() > 0)
				props = UtilityMethods.loadProperties(path);
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			else if(!TaskTree.checkValidTitle(titleSelected,path,true))
				return;
			// The program path is checked only for "Legacy"; with ".Net" an invalid or empty path
			// is still saved.
			if(codeTypeBox.getSelectedItem().toString().equals("Legacy")){
				 File excelFile = new File(excelPathText.getText());
				 if(!excelFile.isFile()){
					JOptionPane.showMessageDialog(null,
							MessagesGui.getString("MSExcel.invalidExcelPath"),
							MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
	
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String(
					"TaskTypes.EXCEL"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title is stored twice: under the task title key and as parameter 0.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], excelPathText.getText());
			props.setProperty(Task.PARAMETERS[2], wkbkPathText.getText());
			props.setProperty(Task.PARAMETERS[4], macroNameText.getText());
			// Option code: "1" when the macro radio is selected, otherwise "0", matching the
			// values loadData reads back.
			String temp = "0";
			if(macroRadio.isSelected())
				temp = "1";
			props.setProperty(Task.PARAMETERS[3], temp);
			props.setProperty(Task.PARAMETERS[5], codeTypeBox.getSelectedItem().toString());
			TaskPane.updateTaskTable(props,path);
			// When the dialog was opened from a TaskSequence, the saved task is also appended to
			// it as a step, looked up by its title.
			if(parentFrame instanceof  TaskSequence){
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			dispose();

		}
		catch(Exception e){
			Log.debug(e);
		}
	}
	/**
	 * JComboBox fires a DESELECTED event for the old item and then a SELECTED event for the new
	 * one, and both reach this method. Switching from ".Net" to "Legacy" first hides the row (item
	 * ".Net") and then shows it (item "Legacy"), so the later event decides the final state.
	 */
	public void itemStateChanged(ItemEvent e){
		if(e.getItem().toString().equals(".Net")){
			excelPathPanel.setVisible(false);
		}
		else{
			excelPathPanel.setVisible(true);
		}
		
		
	}
	private javax.swing.JPanel excelPathPanel;

}
