/*
 * Builds a non-modal Swing dialog for a schedule task: a title, a Suspend/Resume option, a target
 * schedule title (or ALL), and a repeat flag with a period in minutes. The constructor lays out
 * the form, fills it from the task's properties file through loadData when a path is given, then
 * shows the dialog. Save copies the fields into a Properties object under the Task.PARAMETERS keys
 * and passes it to TaskPane.updateTaskTable. When the parent frame is a TaskSequence, save also
 * adds the title as a script step.
 */
package com.galbelor.gui.mods.sched;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Sched extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	JButton cancelButton;

	JButton applyButton;

	JButton helpButton;

	JLabel titleLabel;

	JLabel optionLabel;

	JLabel scheduleLabel;

	JTextField titleText;

	JTextField checkPeriodText;

	JComboBox optionBox;
	
	JComboBox scheduleTitleBox;

	String path;

	JCheckBox keepAliveCheck;

	Object[] optionItems = { "Suspend", "Resume" };

	JFrame parentFrame;

	/**
	 * Constructor for the schedule task dialog
	 * 
	 * @param f
	 * @param path
	 */
	public Sched(JFrame f, String path) {
		// The last argument false makes the dialog non-modal, so the parent frame stays usable
		// while it is open.
		super(f, Messages.getString("TaskTypes.SCHEDULE"), false); //$NON-NLS-1$
		parentFrame = f;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		int frameWidth, frameHeight;
		// Initial bounds are 85% of the screen width and 80% of its height; on a 1920x1080 screen
		// that gives 1632x864.
		frameWidth = (scrnSize.width * 17) / 20;
		frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT); //$NON-NLS-1$
		optionLabel = new JLabel("Option", SwingConstants.RIGHT); //$NON-NLS-1$
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		scheduleLabel = new JLabel("Schedule Title", SwingConstants.RIGHT); //$NON-NLS-1$
		// Each stored schedule file contributes its file name as a choice; the box is editable, so
		// any other title can also be typed.
		scheduleTitleBox = new JComboBox(getScheduleTitles());
		scheduleTitleBox.setEditable(true);
		scheduleTitleBox.insertItemAt("ALL", 0);
		// A combo box built from a non-empty array already selects its first file, so ALL is
		// preselected only when no schedule files were found.
		if (scheduleTitleBox.getSelectedItem() == null) scheduleTitleBox.setSelectedIndex(0);
		optionBox = new JComboBox(optionItems);
		keepAliveCheck = new JCheckBox("Repeat every (minutes) : ");
		checkPeriodText = new JTextField("60", 5);
		JPanel p = null;
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());
		int strut = 5;
		int biggestLabelSize = Math.max(optionLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(scheduleLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);
		// The strut is 5 plus the gap between this label and the widest label, so the fields line
		// up; with a widest label of 90 and this label at 60, the strut is 35.
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);
		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);
		// central panel
		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(optionLabel);
		p7.add(Box.createHorizontalStrut(strut - optionLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(optionBox);
		getContentPane().add(p7, BorderLayout.CENTER);
		// schedule title row
		JPanel p8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8.add(scheduleLabel);
		p8.add(Box.createHorizontalStrut(strut - scheduleLabel.getPreferredSize().width + biggestLabelSize));
		p8.add(scheduleTitleBox);
		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(keepAliveCheck);
		p.add(checkPeriodText);
		JPanel p10 = new JPanel(new GridLayout(3, 1));
		p10.add(p7);
		p10.add(p8);
		p10.add(p);
		// Adding p10 to CENTER replaces whatever was there, and p7 was already moved into p10, so
		// p10's three rows form the dialog's center.
		getContentPane().add(p10, BorderLayout.CENTER);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		// Closing the window goes through cancel, which disposes the dialog without saving.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				Sched.this.cancel();
			}
		});
	}

	private String[] getScheduleTitles() {
		// Each entry's toString is treated as a file path, and only its last name element is kept.
		Vector v = ReadData.getScheduleFiles();
		String[] scheduleTitles = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			scheduleTitles[i] = new File(v.get(i).toString()).getName();
		}
		return scheduleTitles;
	}

	/**
	 * load data from properties into the gui
	 */
	public void loadData() {
		// An empty path means a new task, so the fields keep their defaults: the first option, 60
		// minutes, and the repeat box unchecked.
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			// An existing task's title cannot be edited here.
			titleText.setEnabled(false);
			String option = ReadData.getPar(path, Task.PARAMETERS[1]);
			// The option box is not editable, so a stored value that matches neither item leaves
			// the current selection unchanged.
			optionBox.setSelectedItem(option);
			scheduleTitleBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[2]));
			String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
			// Only the exact text "true" checks the box, which matches the Boolean text that save
			// writes.
			if (temp.equals("true")) keepAliveCheck.setSelected(true);
			checkPeriodText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
		}
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// A button's action command defaults to its text, so commands are matched against the
			// same localized strings used as button labels.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.SCHEDULE");
			}
		} catch (Exception e) {
			// Failures are only logged, and the dialog stays open.
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	/**
	 * Save the properties of the task and close the dialog
	 */
	public void save() {
		try {
			Properties props = new Properties();
			// For an existing task, the saved properties are loaded first, so keys this form does
			// not set are kept.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			String titleSelected = titleText.getText();
			// An empty title shows an error and returns while the dialog stays open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"),
						JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$		
				return;
			}
			// check if the title is unique
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) return;
			// title is valid so save properties
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SCHEDULE"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			String option = optionBox.getSelectedItem().toString();
			// translate from display language to default
			props.setProperty(Task.PARAMETERS[1], Messages.getKey(option));
			props.setProperty(Task.PARAMETERS[2], scheduleTitleBox.getSelectedItem().toString());
			// The repeat flag is stored as the text "true" or "false".
			props.setProperty(Task.PARAMETERS[3], new Boolean(keepAliveCheck.isSelected()).toString());
			// The period is stored exactly as typed.
			props.setProperty(Task.PARAMETERS[4], checkPeriodText.getText());
			TaskPane.updateTaskTable(props, path);
			// add also to script if called from a task sequence
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only when every step above succeeded; an exception skips dispose
			// and is just logged.
			dispose();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
