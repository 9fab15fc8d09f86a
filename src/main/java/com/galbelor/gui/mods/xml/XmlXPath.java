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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This dialog-screen collects the XPath task details
 */
public class XmlXPath extends JDialog implements ActionListener {
	 
	private static final long serialVersionUID = 1L;
	/** The cancel button */
	JButton cancelButton;
	/** The apply button */
	JButton applyButton;
	/** The help button */
	JButton helpButton;
	/** The input data filepath browse button */
	JButton dataFilepathButton;
	/** The output filepath browse button */
	JButton outputFilepathButton;
	/** The title-text label */
	JLabel titleLabel;
	/** The input data filepath label */
	JLabel dataFilepathLabel;
	/** The XPath EXpression label */
	JLabel xPathExpressionLabel;
	/** The title-text textfield */
	JTextField titleText;
	/** The input data filepath textfield */
	JTextField dataFilepathText;
	/** The XPath Expression textfield */
	JTextField xPathExpressionText;
	/** The output filepath textfield*/
	JTextField outputFilepathText;
	/** The output filepath label*/
	JLabel outputFilepathLabel;
	/** The path to the task entry */
	String path;
	/** The parent frame */
	JFrame parentFrame;

	/**
	 * Constructor
	 * @param f
	 *            the parent frame
	 * @param path
	 *            the filepath to the XML_XPATH task entry
	 */
	public XmlXPath(JFrame f, String path) {
		super(f, Messages.getString("TaskTypes.XML_XPATH"), false);
		// Get the parent frame passed in
		parentFrame = f;

		int frameWidth;
		int frameHeight;
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension scrnSize = toolkit.getScreenSize();
		// Size the dialog to 85% of the screen width and 80% of its height, for example 1632 x 864
		// on a 1920 x 1080 screen. The later pack() replaces this size with the preferred size of
		// the content.
		frameWidth = scrnSize.width * 17 / 20;
		frameHeight = scrnSize.height * 8 / 10;
		this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		// three standard buttons
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		// task title text box
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);

		// XML filepath data
		dataFilepathLabel = new JLabel("XML data File", SwingConstants.RIGHT);
		dataFilepathText = new JTextField(40);
		dataFilepathText.addMouseListener(new CopyPasteClipboard(dataFilepathText));
		dataFilepathButton = new JButton(Images.LOG_ACT24);
		dataFilepathButton.setActionCommand("datafile");

		dataFilepathButton.setBorderPainted(false);

		// XPath Expression
		xPathExpressionLabel = new JLabel("XPath Expression", SwingConstants.RIGHT);
		xPathExpressionText = new JTextField(40);
		xPathExpressionText.addMouseListener(new CopyPasteClipboard(xPathExpressionText));

		// Output filepath data
		outputFilepathText = new JTextField(40);
		outputFilepathText.addMouseListener(new CopyPasteClipboard(outputFilepathText));
	    outputFilepathLabel = new JLabel();
		outputFilepathLabel.setText("Output File");
		outputFilepathButton = new JButton(Images.LOG_ACT24);
		outputFilepathButton.setBorderPainted(false);
		outputFilepathButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				outputFilepathBrowseButtonFileBrowseActionPerformed(evt);
			}
		});

		// Construct Layout Step By Step . . .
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
		// Widest of the title, data and expression labels. The output label is left out, so a
		// longer output label pushes its text field out of line.
		int biggestLabelSize = Math.max(dataFilepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, xPathExpressionLabel.getPreferredSize().width);
		// 2. Task Title
		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);
		// Strut width is 5 plus the gap between this label and the widest one, so all text fields
		// start in the same column. With a title label of 60 and a widest label of 90, the strut
		// is 35.
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		// Add form elements in order of appearance
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(dataFilepathLabel);
		p4.add(Box.createHorizontalStrut(strut - dataFilepathLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(dataFilepathText);
		p4.add(GuiUtils.getVariableLabel());
		p4.add(dataFilepathButton);

		// XPath Expression
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(xPathExpressionLabel);
		p6.add(Box.createHorizontalStrut(strut - xPathExpressionLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(xPathExpressionText);
		p6.add(GuiUtils.getVariableLabel());

		// Output file where the xPath data is exported to
		JPanel p9 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p9.add(outputFilepathLabel);
		p9.add(Box.createHorizontalStrut(strut - outputFilepathLabel.getPreferredSize().width + biggestLabelSize));
		p9.add(outputFilepathText);
		p9.add(GuiUtils.getVariableLabel());
		p9.add(outputFilepathButton);
		
		// Add panels in display order
		JPanel p11 = new JPanel(new GridLayout(3, 1, 5, 0));
		p11.add(p4);
		p11.add(p6);
		p11.add(p9);
		getContentPane().add(p11, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		dataFilepathButton.addActionListener(this);

		this.path = path;
		// Fields are filled before pack() so the packed size takes loaded text into account.
		loadData();

		this.pack();
		GuiUtils.centerMe(this);
		// The dialog is not modal, so this returns at once and the constructor goes on while the
		// dialog stays open.
		this.setVisible(true);
		new HelpFile(this);
		// Closing from the window frame goes through selectedExit, which only disposes. Nothing is
		// saved.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
	}

	/***
	 * Load the XPath data from the file-path passed to the constructor
	 */
	public void loadData() {
		try {
			// An empty path means a new task, so the fields stay blank. A null path throws here
			// and is only logged.
			if (path.length() > 0) {
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				// The title of an existing task is locked. Its entry is keyed by that title.
				titleText.setEnabled(false);

				// PARAMETERS indexes 1 to 3 hold data file, expression and output file. save()
				// must write the same indexes or the values will not round-trip.
				dataFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				xPathExpressionText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				outputFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));				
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
			// Button actions are told apart by their labels. Changing a label message breaks this
			// dispatch unless the compare key changes with it.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				this.cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				this.save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.XML_XPATH");
			} else if (cmd.equals("datafile")) {
				this.datafileBrowse();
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
	 * Browse to select the input XML data filepath
	 */
	public void datafileBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {			
			String dir = chooser.getSelectedFile().getPath();
			dataFilepathText.setText(dir);
		}
	}

	
	/**
	 * Save the XML_XPATH task entry
	 */
	public void save() {
		try {
			Properties props = new Properties();
			if (path.length() > 0) {
				// For an existing task, its stored properties are loaded first so keys this dialog
				// does not edit are kept.
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// An empty title stops the save with a message and leaves the dialog open.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// The title check may show its own message. On failure nothing is written and the
			// dialog stays open.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.XML_XPATH");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// Parameter 0 repeats the task title.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], dataFilepathText.getText());
			props.setProperty(Task.PARAMETERS[2], xPathExpressionText.getText());
			props.setProperty(Task.PARAMETERS[3], outputFilepathText.getText());

			TaskPane.updateTaskTable(props, path);

			/** Task Save-As support
			 *  If this task has been created under a TaskSequence parent then Add it to the task sequence.
			 */
			if ( parentFrame instanceof TaskSequence ) {
				TaskSequence vs = (TaskSequence)parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// Only a completed save closes the dialog. Any exception before this point is logged
			// and the dialog remains.
			this.selectedExit();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	/**
	 * Browse to select an output data filepath
	 * Where the data from the XPath operation is saved to
	 */
	private void outputFilepathBrowseButtonFileBrowseActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// An open dialog is used even though the output file may not exist yet. Any typed path the
		// user approves is accepted.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {			
			outputFilepathText.setText(chooser.getSelectedFile().getPath());
		}
	}

}
