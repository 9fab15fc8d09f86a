package com.galbelor.gui.mods.xml;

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
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Define an XML_XPATH loop
 */
public class XmlXPathLoop extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/** The cancel button */
	JButton cancelButton;
	/** The apply button */
	JButton applyButton;
	/** The help button */
	JButton helpButton;
	/** The XML filepath button */
	JButton xmlFilepathButton;
	/** The title-text label */
	JLabel titleLabel;
	/** The title-text textfield */
	JTextField titleText;
	/** The XML filepath Label */
	JLabel xmlFilepathLabel;
	/** The XML filepath text */
	JTextField xmlFilepathTextField;
	/** The XML filepath Browse button */
	JButton xmlFilepathBrowseButton;
	/** The XPath expression label */
	JLabel xPathExpressionLabel;
	/** The XPath expression text */
	JTextField xPathExpressionText;
	/** The task to run dropdown */
	JComboBox taskToRunComboBox;
	/** The task to run label */
	JLabel taskToRunLabel;

	/** The filepath to the task entry */
	String path;
	/** The parent frame */
	JFrame parentFrame;	

	/**
	 * Create the XPATH_LOOP task editor form
	 * 
	 * @param f
	 *            the parent frame
	 * @param path
	 *            the filepath to the XPATH_LOOP task entry
	 */
	public XmlXPathLoop(JFrame f, String path) {
		super(f, Messages.getString("TaskTypes.XML_XPATH_LOOP"), false);
		// Get the parent frame passed in
		parentFrame = f;

		int frameWidth;
		int frameHeight;
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension scrnSize = toolkit.getScreenSize();
		// Size the dialog to 85% of the screen width and 80% of its height, for example 1632 x 864
		// on a 1920 x 1080 screen. pack() later overrides this.
		frameWidth = scrnSize.width * 17 / 20;
		frameHeight = scrnSize.height * 8 / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		// three standard buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		xmlFilepathButton = new JButton(Images.DIR24);
		// The "browse" command is routed through actionPerformed to browse().
		xmlFilepathButton.setActionCommand("browse");
		xmlFilepathButton.setBorderPainted(false);

		// data fields
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		xmlFilepathLabel = new JLabel("XML filepath", SwingConstants.RIGHT);
		xPathExpressionLabel = new JLabel("XPath Expression", SwingConstants.RIGHT);		
		titleText = new JTextField(20);	
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		xmlFilepathTextField = new JTextField(40);		
		xPathExpressionText = new JTextField(40);	
		xPathExpressionText.addMouseListener(new CopyPasteClipboard(xPathExpressionText));	
		// This second browse button is never added to a panel. Only the one with the "browse"
		// command appears on screen.
		xmlFilepathBrowseButton = new JButton(Images.LOG_ACT24);
		xmlFilepathBrowseButton.setBorderPainted(false);
		
		// task to run
		taskToRunLabel = new JLabel("Task to Run", SwingConstants.RIGHT);
		taskToRunComboBox = GuiUtils.createTaskListComboBox();
		

		xmlFilepathBrowseButton.setText("Browse");
		xmlFilepathBrowseButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				browse();
			}
		});

		// Construct Layout step by step . . .
		// 1. Buttons
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);
		// "feed back" button
		FeedBack fb = new FeedBack(this.getClass().getName());
		JButton feedbackButton = fb.getButton();
		p1.add(feedbackButton);

		int strut = 5;
		// The task-to-run label is not in this maximum, so its combo box lines up only if that
		// label is no wider than the others.
		int biggestLabelSize = Math.max(xmlFilepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, xPathExpressionLabel.getPreferredSize().width);

		// 2. Title
		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);

		// Strut width is 5 plus the gap to the widest label, so fields start in the same column. A
		// label of 60 with a widest label of 90 gives 35.
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		// Add form elements in order of appearance
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(xmlFilepathLabel);
		p4.add(Box.createHorizontalStrut(strut - xmlFilepathLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(xmlFilepathTextField);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(xmlFilepathButton);

		// xpath expression
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(xPathExpressionLabel);
		p6.add(Box.createHorizontalStrut(strut - xPathExpressionLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(xPathExpressionText);
		p6.add(GuiUtils.getVariableLabel());	
		
		// task-to-run
		JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(taskToRunLabel);
		p8b.add(Box.createHorizontalStrut(strut - taskToRunLabel.getPreferredSize().width + biggestLabelSize));
		p8b.add(taskToRunComboBox);
		p8b.add(HelpFile.addComponentHelp("tasktorun"));

		// Add panels in display order
		JPanel p11 = new JPanel(new GridLayout(4, 1, 5, 0));
		p11.add(p4);
		p11.add(p6);
		p11.add(p8b);
		getContentPane().add(p11, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		xmlFilepathButton.addActionListener(this);

		this.path = path;
		// Fields are filled before pack() so the packed size fits loaded values.
		loadData();

		this.pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
	}

	/***
	 * Load the XPATH_LOOP data from the file-path passed to the constructor
	 */
	public void loadData() {
		try {
			// An empty path means a new task and leaves the fields blank.
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// The title of an existing task cannot be edited, because the entry is identified
				// by it.
				titleText.setEnabled(false);

				xmlFilepathTextField.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				xPathExpressionText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));	
				// parameter 3 is the task to run 
				taskToRunComboBox.setSelectedItem(ReadData.getPar(path, Task.PARAMETERS[3]));
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Dispose of this object
	 */
	@Override
	public void finalize() throws Throwable {
		this.dispose();
	}

	/**
	 * Override the actionPerformed method
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// Actions are matched by button label, except for the "browse" command.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				this.cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				this.save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.XML_XPATH_LOOP");
			} else if (cmd.equals("browse")) {
				this.browse();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * The cancel button has been pressed
	 */
	public void cancel() {
		this.dispose();
	}

	/**
	 * Selected exit . . .
	 */
	public void selectedExit() {
		this.dispose();
	}

	/**
	 * Browse to select the XML filepath
	 */
	public void browse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String dir = chooser.getSelectedFile().getPath();
			xmlFilepathTextField.setText(dir);
		}
	}

	/**
	 * Save the XPATH_LOOP task entry
	 */
	public void save() {
		try {
			Properties props = new Properties();
			// Existing properties are loaded so keys this form does not set are kept.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// An empty title stops the save and keeps the dialog open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// On a rejected title nothing is saved.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.XML_XPATH_LOOP");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], xmlFilepathTextField.getText());
			props.setProperty(Task.PARAMETERS[2], xPathExpressionText.getText());
			// With no item selected, this throws. The exception is logged and the task is not
			// saved.
			props.setProperty(Task.PARAMETERS[3], taskToRunComboBox.getSelectedItem().toString());

			TaskPane.updateTaskTable(props, path);

			/** Task Save-As support
			 *  If this task has been created under a TaskSequence parent then Add it to the task sequence.
			 */
			if ( parentFrame instanceof TaskSequence ) {
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only after a successful save.
			this.selectedExit();
		} catch (Exception e) {
			Log.debug(e);
		}

	}

}
