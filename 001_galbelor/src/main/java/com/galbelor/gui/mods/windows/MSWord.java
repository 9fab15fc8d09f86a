/*
 * Builds a non-modal dialog that creates or edits one task holding a title, an executable path, a
 * document path, a macro choice with a macro name, and a numeric terminate value. The constructor
 * lays out the fields and fills them from the stored task at path through loadData. It then shows
 * the dialog. Every button reports to actionPerformed, which dispatches on the action command.
 * save checks the title and both file paths, packs all fields into a Properties object and passes
 * it with path to TaskPane.updateTaskTable, then closes the dialog.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.IntegerDocument;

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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MSWord extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;		//default serialVersionUID

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton wordPathButton;
	JButton docPathButton;
	JLabel titleLabel;
	JLabel wordPathLabel;
	JLabel docPathLabel;
	JLabel terminateLabel;
	JTextField titleText;
	JTextField wordPathText;
	JTextField docPathText;
	JTextField macroNameText;
	JTextField terminateText;
	JRadioButton noneRadio;
	JRadioButton macroRadio;
	ButtonGroup group;
	/**
	 * Key of the stored task being edited; an empty string means a new task. loadData reads it,
	 * and save passes it to checkValidTitle, getTaskComment and updateTaskTable.
	 */
	String path;

	public MSWord(Frame f, String path)
	{
		super(f, Messages.getString("TaskTypes.WORD"), false);  //$NON-NLS-1$

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Starting size is 17/20 of the screen width and 8/10 of its height; on a 1920x1080 screen
		// that is 1632x864.
		int frameWidth  = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help")); 	//$NON-NLS-1$
		cancelButton = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
		applyButton = new JButton(MessagesGui.getString("All.save")); //$NON-NLS-1$

		wordPathButton = new JButton(Images.DIR24);
		// The browse buttons show only an icon, so actionPerformed matches them on this explicit
		// command. The text buttons above have no set command, so Swing uses their label text as
		// the command.
		wordPathButton.setActionCommand("wordPathBrowse"); //$NON-NLS-1$
		wordPathButton.setBorderPainted(false);
		docPathButton = new JButton(Images.DIR24);
		docPathButton.setActionCommand("docBrowse"); //$NON-NLS-1$
		docPathButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT); //$NON-NLS-1$
		wordPathLabel = new JLabel(MessagesGui.getString("MSWord.wordPath"), SwingConstants.RIGHT); //$NON-NLS-1$
		docPathLabel = new JLabel(MessagesGui.getString("MSWord.docPath"), SwingConstants.RIGHT); //$NON-NLS-1$
		terminateLabel =
			new JLabel(MessagesGui.getString("MSAccess.terminateLabel"), SwingConstants.RIGHT); //$NON-NLS-1$

		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); //$NON-NLS-1$
		wordPathText = new JTextField(40);
		wordPathText.addMouseListener(new CopyPasteClipboard(wordPathText));
		// Default executable path for a new task; loadData overwrites it when a stored task is
		// opened.
		wordPathText.setText("c:\\program files\\microsoft office\\office\\winword.exe"); //$NON-NLS-1$
		docPathText = new JTextField(40);
		docPathText.addMouseListener(new CopyPasteClipboard(docPathText));
		macroNameText = new JTextField(12);
		macroNameText.addMouseListener(new CopyPasteClipboard(macroNameText));
		terminateText = new JTextField(5);
		terminateText.setDocument(new IntegerDocument());
		// Initial terminate value of 5, which a new task keeps unless the user edits it.
		terminateText.setText("5"); //$NON-NLS-1$

		noneRadio = new JRadioButton(MessagesGui.getString("MSAccess.noneRadio")); //$NON-NLS-1$
		macroRadio = new JRadioButton(MessagesGui.getString("MSAccess.macroRadio")); //$NON-NLS-1$
		group = new ButtonGroup();
		group.add(noneRadio);
		group.add(macroRadio);
		// Starts on "none", so a stored flag that loadData does not recognise leaves this choice
		// in place.
		noneRadio.setSelected(true);

		// set up buttons
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);

		int strut = 5;
		// widest label, used to line up the input fields
		int biggestLabelSize = Math.max(docPathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, wordPathLabel.getPreferredSize().width);
		biggestLabelSize = Math.max(biggestLabelSize, terminateLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);
		// Pads each label out to the widest label plus 5 px so the fields line up. For example,
		// with a widest label of 120 and this label at 80, the strut is 5 - 80 + 120 = 45.
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		// word path, document path, terminate time
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(wordPathLabel);
		p4.add(Box.createHorizontalStrut(strut - wordPathLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(wordPathText);
		p4.add(wordPathButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(docPathLabel);
		p5.add(Box.createHorizontalStrut(strut - docPathLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(docPathText);
		p5.add(docPathButton);

		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(terminateLabel);
		p6.add(Box.createHorizontalStrut(strut - terminateLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(terminateText);

		JPanel p11 = new JPanel(new GridLayout(3, 1, 5, 0));
		p11.add(p4);
		p11.add(p5);
		p11.add(p6);
		getContentPane().add(p11, BorderLayout.CENTER);

		// macros
		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(noneRadio);

		JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(macroRadio);
		p8b.add(macroNameText);

		JPanel p8 = new JPanel(new GridLayout(2, 1, 0, 0));
		p8.add(p8a);
		p8.add(p8b);
		p8.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("MSAccess.optionBorder"))); //$NON-NLS-1$
		getContentPane().add(p8, BorderLayout.SOUTH);

		// All five buttons share this one listener; actionPerformed tells them apart by action
		// command.
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		wordPathButton.addActionListener(this);
		docPathButton.addActionListener(this);

		// path must be set before loadData, which reads from it.
		this.path = path;
		loadData();

		pack();
		GuiUtils.centerMe(this);
		// The dialog is non-modal, so setVisible returns at once and the constructor goes on to
		// register the close handler.
		setVisible(true);
		new HelpFile(this);
		addWindowListener(new WindowAdapter() {
		  public void windowClosing(WindowEvent e)
		  {
			  cancel();
		  }
		});
	}

	public void loadData()
	{
		// With an empty path (a new task), every field keeps its constructor default.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); //$NON-NLS-1$
			wordPathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			docPathText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			macroNameText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
			terminateText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));

			// Parameter 3 stores "0" for none and "1" for macro, matching what save writes; any
			// other value changes nothing.
			String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
			if (temp.equals(String.valueOf(0))) noneRadio.setSelected(true);
			if (temp.equals(String.valueOf(1))) macroRadio.setSelected(true);
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();

			// Compares against the same localized strings used as button labels, because those
			// labels are the action commands; a label key and its check here must change together.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) //$NON-NLS-1$
			{
				cancel();
			}

			else if (cmd.equals(MessagesGui.getString("All.save"))) //$NON-NLS-1$
			{
				save();
			}

			else if (cmd.equals(MessagesGui.getString("All.help"))) //$NON-NLS-1$
			{
				new HelpFile("TaskTypes.WORD"); //$NON-NLS-1$
			}

			else if (cmd.equals("wordPathBrowse")) //$NON-NLS-1$
			{
				sourceBrowse();
			}

			else if (cmd.equals("docBrowse")) //$NON-NLS-1$
			{
				targetBrowse();
			}

		}
		catch (Exception e)
		{
			// Any failure from a handler is only logged, and the dialog stays open.
			Log.debug(e);
		}
	}

	public void cancel()
	{
		dispose();
	}

	public void sourceBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// If the chooser is cancelled or closed, the field keeps its old text.
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			wordPathText.setText(dir);
		}
	}

	public void targetBrowse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String dir = chooser.getSelectedFile().getPath();
			docPathText.setText(dir);
		}
	}

	public void save()
	{
		try
		{
			Properties props = new Properties();

			String titleSelected = titleText.getText();
			// Only an exactly empty title is rejected here; a title of spaces passes on to
			// checkValidTitle.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(	null,
												MessagesGui.getString("All.pleaseEnterTitle"), //$NON-NLS-1$
												MessagesGui.getString("All.error"), //$NON-NLS-1$
												JOptionPane.ERROR_MESSAGE);
				return;
			}

			// When TaskTree.checkValidTitle rejects the title for this path, save stops; this
			// method shows no message of its own.
			if (!TaskTree.checkValidTitle(titleSelected, path, true))
			{
				return;
			}

			// The document path must name an existing regular file, so a directory or a missing
			// path fails. It is checked before the executable, so only the first failing path is
			// reported.
			File f = new File(docPathText.getText());
			if (!f.isFile())
			{
				JOptionPane.showMessageDialog(	null,
												MessagesGui.getString("MSWord.invalidDocPath"), //$NON-NLS-1$
												MessagesGui.getString("All.error"), //$NON-NLS-1$
												JOptionPane.ERROR_MESSAGE);
				return;
			}

			f = new File(wordPathText.getText());
			if (!f.isFile())
			{
				JOptionPane.showMessageDialog(	null,
												MessagesGui.getString("MSWord.invalidWordPath"), //$NON-NLS-1$
												MessagesGui.getString("All.error"), //$NON-NLS-1$
												JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Carries over the comment of the task at path, which the dialog cannot edit.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path)); //$NON-NLS-1$
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WORD")); //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty("Task.TASK_TITLE", titleText.getText()); //$NON-NLS-1$
			// The title is stored twice, under Task.TASK_TITLE and under parameter 0.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], wordPathText.getText());
			props.setProperty(Task.PARAMETERS[2], docPathText.getText());
			props.setProperty(Task.PARAMETERS[4], macroNameText.getText());
			props.setProperty(Task.PARAMETERS[5], terminateText.getText());

			// Writes the macro flag in the same "0"/"1" form that loadData reads back.
			String temp = "0"; //$NON-NLS-1$
			if (macroRadio.isSelected()) temp = "1"; //$NON-NLS-1$

			props.setProperty(Task.PARAMETERS[3], temp);

			// dispose is reached only after updateTaskTable returns. An exception skips it, is
			// logged, and leaves the dialog open with its input.
			TaskPane.updateTaskTable(props, path);

			dispose();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
