/*
 * Edits the settings of an XSL-transform task in a non-modal Swing dialog: a title plus paths to
 * the XML data file, the stylesheet and the output file. The constructor builds the layout and,
 * when path is non-empty, calls loadData to fill the fields from that task's stored parameters.
 * save validates the title, writes every field into a Properties object, passes it with path to
 * TaskPane.updateTaskTable, and adds a step when the parent frame is a TaskSequence. Save, cancel,
 * help and the data-file button go through actionPerformed by action command; the stylesheet and
 * output browse buttons have their own anonymous listeners.
 */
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

public class XslTransform extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton dataFilepathButton;
	JButton xslFilepathButton;
	JButton outputFilepathButton;
	JLabel titleLabel;
	JLabel dataFilepathLabel;
	JLabel xslFilepathLabel;
	JTextField titleText;
	JTextField dataFilepathText;
	JTextField xslFilepathText;
	JTextField outputFilepathText;
	JLabel outputFilepathLabel;
	/**
	 * Location of the task's stored properties; an empty string makes loadData leave the fields
	 * blank and save start from empty Properties instead of loading this location.
	 */
	String path;
	/**
	 * Kept so save can check whether the dialog was opened from a TaskSequence.
	 */
	JFrame parentFrame;

	public XslTransform(JFrame f, String path)
	{
		super(f, Messages.getString("TaskTypes.XSL_TRANSFORM"), false);
		parentFrame = f;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Sized from the screen, e.g. 1920x1080 gives 1632x864; pack() further down then sets the
		// size to the preferred size of the contents.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);

		dataFilepathLabel = new JLabel("XML data File", SwingConstants.RIGHT);
		dataFilepathText = new JTextField(40);
		dataFilepathText.addMouseListener(new CopyPasteClipboard(dataFilepathText));
		dataFilepathButton = new JButton(Images.LOG_ACT24);
		// The button shows only an icon, so it gets an explicit command that actionPerformed
		// matches against the literal "datafile"; the text buttons are matched by their label.
		dataFilepathButton.setActionCommand("datafile");
		dataFilepathButton.setBorderPainted(false);

		xslFilepathLabel = new JLabel("XSL Stylesheet", SwingConstants.RIGHT);
		xslFilepathText = new JTextField(40);
		xslFilepathText.addMouseListener(new CopyPasteClipboard(xslFilepathText));
		xslFilepathButton = new JButton(Images.LOG_ACT24);
		xslFilepathButton.setBorderPainted(false);
		// Stylesheet and output browsing bypass actionPerformed and call their own browse methods
		// directly.
		xslFilepathButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				xslFilepathBrowseButtonFileBrowseActionPerformed(evt);
			}
		});

		outputFilepathText = new JTextField(40);
		outputFilepathText.addMouseListener(new CopyPasteClipboard(outputFilepathText));
		outputFilepathLabel = new JLabel();
		outputFilepathLabel.setText("Output File");
		outputFilepathButton = new JButton(Images.LOG_ACT24);
		outputFilepathButton.setBorderPainted(false);
		outputFilepathButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				outputFilepathBrowseButtonFileBrowseActionPerformed(evt);
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());

		int strut = 5;
		// The widest of the data, title and stylesheet labels; the output label is not part of
		// this maximum.
		int biggestLabelSize = Math.max(dataFilepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, xslFilepathLabel.getPreferredSize().width);

		JPanel titlePanel = new JPanel(new BorderLayout());
		JPanel titleRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleRowPanel.add(titleLabel);
		// Strut width is 5 minus this label's width plus the widest label, so every text field
		// starts at the same offset, e.g. labels 60 and 90 wide get struts of 35 and 5 and both
		// rows end at 95.
		titleRowPanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titleRowPanel.add(titleText);
		titlePanel.add(titleRowPanel, BorderLayout.WEST);

		JPanel topPanel = new JPanel(new GridLayout(2, 1, 5, 0));
		topPanel.add(buttonPanel);
		topPanel.add(titlePanel);

		getContentPane().add(topPanel, BorderLayout.NORTH);

		JPanel dataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dataPanel.add(dataFilepathLabel);
		dataPanel.add(Box.createHorizontalStrut(strut - dataFilepathLabel.getPreferredSize().width + biggestLabelSize));
		dataPanel.add(dataFilepathText);
		dataPanel.add(GuiUtils.getVariableLabel());
		dataPanel.add(dataFilepathButton);

		JPanel xslPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		xslPanel.add(xslFilepathLabel);
		xslPanel.add(Box.createHorizontalStrut(strut - xslFilepathLabel.getPreferredSize().width + biggestLabelSize));
		xslPanel.add(xslFilepathText);
		xslPanel.add(GuiUtils.getVariableLabel());
		xslPanel.add(xslFilepathButton);

		JPanel outputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		outputPanel.add(outputFilepathLabel);
		outputPanel.add(Box.createHorizontalStrut(strut - outputFilepathLabel.getPreferredSize().width + biggestLabelSize));
		outputPanel.add(outputFilepathText);
		outputPanel.add(GuiUtils.getVariableLabel());
		outputPanel.add(outputFilepathButton);

		JPanel centerPanel = new JPanel(new GridLayout(3, 1, 5, 0));
		centerPanel.add(dataPanel);
		centerPanel.add(xslPanel);
		centerPanel.add(outputPanel);

		getContentPane().add(centerPanel, BorderLayout.CENTER);

		helpButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		dataFilepathButton.addActionListener(this);

		this.path = path;

		// Fields are filled before pack and before the dialog is shown.
		loadData();

		pack();
		GuiUtils.centerMe(this);
		// The dialog was created non-modal, so this returns at once and the lines below run while
		// it is already on screen.
		setVisible(true);

		new HelpFile(this);

		// Closing the window disposes it like cancel, without saving.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				selectedExit();
			}
		});
	}

	public void loadData()
	{
		try
		{
			// In edit mode the title is loaded and disabled so it cannot be changed; parameters 1
			// to 3 are the data, stylesheet and output paths, the same indices save writes. An
			// exception is logged and leaves any fields already set in place.
			if (path.length() > 0)
			{
				titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
				titleText.setEnabled(false);
				dataFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
				xslFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
				outputFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[3]));
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Disposes the dialog if it is still alive when garbage collected.
	 */
	public void finalize() throws Throwable
	{
		dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// Text buttons are matched by comparing with the same MessagesGui strings used as
			// their labels, so a label and its key must stay in step.
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel")))
			{
				cancel();
			}
			else if (cmd.equals(MessagesGui.getString("All.save")))
			{
				save();
			}
			else if (cmd.equals(MessagesGui.getString("All.help")))
			{
				new HelpFile("TaskTypes.XSL_TRANSFORM");
			}
			else if (cmd.equals("datafile"))
			{
				datafileBrowse();
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void cancel()
	{
		dispose();
	}

	public void selectedExit()
	{
		dispose();
	}

	public void datafileBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Only an approved choice changes the field; cancelling keeps the current text.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			dataFilepathText.setText(dir);
		}
	}

	public void save()
	{
		try
		{
			// When editing, starting from the loaded properties keeps any keys this dialog does
			// not set.
			Properties props = new Properties();

			if (path.length() > 0)
			{
				props = UtilityMethods.loadProperties(path);
			}

			String titleSelected = titleText.getText();
			// An empty title shows a message and returns with the dialog still open; a title of
			// only spaces passes this check.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// If the title check fails, save stops here and nothing is written.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
			{
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.XSL_TRANSFORM");
			// The title goes under both Task.TASK_TITLE, which loadData reads back, and parameter
			// 0.
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], dataFilepathText.getText());
			props.setProperty(Task.PARAMETERS[2], xslFilepathText.getText());
			props.setProperty(Task.PARAMETERS[3], outputFilepathText.getText());

			// Both new and existing tasks are passed with path, which is empty for a new task.
			TaskPane.updateTaskTable(props, path);

			// Only a TaskSequence parent gets the saved title appended as a new script step.
			if (parentFrame instanceof TaskSequence)
			{
				TaskSequence taskSequence = (TaskSequence) parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
			// The dialog closes only after a successful save; an exception is logged and leaves it
			// open.
			selectedExit();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	private void outputFilepathBrowseButtonFileBrowseActionPerformed(ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			// The chooser's selected path replaces the output field only when the user approves.
			outputFilepathText.setText(chooser.getSelectedFile().getPath());
		}
	}

	private void xslFilepathBrowseButtonFileBrowseActionPerformed(ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			// Same flow as the output browser, writing into the stylesheet field.
			xslFilepathText.setText(chooser.getSelectedFile().getPath());
		}
	}
}
