/*
 * Builds a non-modal dialog that creates or edits one Word task, with an optional macro name, and
 * stores its settings as properties. The constructor builds the layout and then calls loadData,
 * which copies stored values into the fields only when path is non-empty. actionPerformed sends
 * button events on to save, cancel, help or a file chooser for the program or the document. save
 * checks the title and program path, writes every field into the task's properties and passes them
 * to TaskPane.updateTaskTable. When the owner is a TaskSequence it also records the title as a new
 * step before disposing.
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
 * The widgets are fields so that loadData, save and the browse methods can reach them after
 * construction.
 */
public class MSWord extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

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

	/**
	 * The macro name is saved whether or not macroRadio is selected.
	 */
	JTextField macroNameText;

	JTextField terminateText;

	JRadioButton noneRadio;

	JRadioButton macroRadio;

	/**
	 * Groups the two action radios so that selecting one clears the other; noneRadio starts
	 * selected.
	 */
	ButtonGroup group;

	/**
	 * An empty value marks a new task: loading is skipped and save builds fresh Properties.
	 */
	String path;

	JFrame parentFrame;

	public MSWord(JFrame frame, String path) {
		// A non-modal dialog, so setVisible later does not block the constructor.
		super(frame, Messages.getString("TaskTypes.WORD"), false);
		parentFrame = frame;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Sizes the dialog to 85% by 80% of the screen, so 1280x1024 gives 1088x819, until pack()
		// resizes it to its preferred size.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 8 / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(5, 5));

		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		// The two browse buttons carry fixed commands; Save, Cancel and Help are matched by their
		// label text instead.
		wordPathButton = new JButton(Images.DIR24);
		wordPathButton.setActionCommand("wordPathBrowse");
		wordPathButton.setBorderPainted(false);

		docPathButton = new JButton(Images.DIR24);
		docPathButton.setActionCommand("docBrowse");
		docPathButton.setBorderPainted(false);

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
		wordPathLabel = new JLabel(MessagesGui.getString("MSWord.wordPath"), SwingConstants.RIGHT);
		docPathLabel = new JLabel(MessagesGui.getString("MSWord.docPath"), SwingConstants.RIGHT);
		terminateLabel = new JLabel(MessagesGui.getString("MSAccess.terminateLabel"), SwingConstants.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		wordPathText = new JTextField(40);
		wordPathText.addMouseListener(new CopyPasteClipboard(wordPathText));
		wordPathText.setText("c:\\program files\\microsoft office\\office\\winword.exe");
		docPathText = new JTextField(40);
		docPathText.addMouseListener(new CopyPasteClipboard(docPathText));
		macroNameText = new JTextField(12);
		macroNameText.addMouseListener(new CopyPasteClipboard(macroNameText));
		terminateText = new JTextField(5);
		// The document is swapped in before the default text is set, since setDocument discards
		// the field's earlier content.
		terminateText.setDocument(new IntegerDocument());
		terminateText.setText("5");
		
		noneRadio = new JRadioButton(MessagesGui.getString("MSAccess.noneRadio"));
		macroRadio = new JRadioButton(MessagesGui.getString("MSAccess.macroRadio"));

		group = new ButtonGroup();
		group.add(noneRadio);
		group.add(macroRadio);

		noneRadio.setSelected(true);

		/******************************* Add panels to taskDialog ************************/

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER)); // Buttons panel
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(helpButton);

		final int strut = 5;
		// The largest preferred label width; each row's strut fills the gap up to it plus 5 px, so
		// a 90 px label next to a 130 px widest label gets a 45 px strut.
		final int biggestLabelSize = Math
				.max(
						docPathLabel.getPreferredSize().width,
						Math
								.max(titleLabel.getPreferredSize().width,
										Math.max(wordPathLabel.getPreferredSize().width, terminateLabel
												.getPreferredSize().width)));

		JPanel p2 = new JPanel(new BorderLayout()); // Title panel
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER)); // Title
		p14.add(titleLabel);
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0)); // Buttons and title panel
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		/******************************* Paths panel ********************************/

		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(wordPathLabel);
		p4.add(Box.createHorizontalStrut(strut - wordPathLabel.getPreferredSize().width + biggestLabelSize));
		p4.add(wordPathText);
		p4.add(wordPathButton);

		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(docPathLabel);
		p5.add(Box.createHorizontalStrut(strut - docPathLabel.getPreferredSize().width + biggestLabelSize));
		p5.add(docPathText);
		p5.add(GuiUtils.getVariableLabel());
		p5.add(docPathButton);
		
		JPanel p6  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p6.add(terminateLabel);
		p6.add(Box.createHorizontalStrut(strut - terminateLabel.getPreferredSize().width + biggestLabelSize));
		p6.add(terminateText);

		JPanel p11 = new JPanel(new GridLayout(3, 1, 5, 0));
		p11.add(p4);
		p11.add(p5);
		p11.add(p6);
		getContentPane().add(p11, BorderLayout.CENTER);

		/***************************** Add options panel to taskDialog ***********************/

		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(noneRadio);
		JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(macroRadio);
		// The macro name field sits on the same row as macroRadio.
		p8b.add(macroNameText);

		JPanel p8 = new JPanel(new GridLayout(2, 1, 0, 0));
		p8.add(p8a);
		p8.add(p8b);
		p8.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("MSAccess.optionBorder")));
		getContentPane().add(p8, BorderLayout.SOUTH);

		/********************************* Set listeners ****************************************/

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		wordPathButton.addActionListener(this);
		docPathButton.addActionListener(this);

		// Assigned before loadData because loadData reads path to find the stored task.
		this.path = path;
		loadData();

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);

		new HelpFile(this);
		// The window close button runs the same cancel path as the Cancel button.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Does nothing for a new task. For an existing one it fills the fields and locks the title.
	 * Option code 1 selects macroRadio and 0 selects noneRadio; any other code leaves the
	 * constructor's choice of noneRadio.
	 */
	public void loadData() {
		if (path.length() > 0) {
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			titleText.setEnabled(false);
			wordPathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
			docPathText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
			macroNameText.setText(ReadData.getPar(path, Task.PARAMETERS[4]));
			terminateText.setText(ReadData.getPar(path, Task.PARAMETERS[5]));
			String temp = ReadData.getPar(path, Task.PARAMETERS[3]);
			if (temp.equals("0"))
				noneRadio.setSelected(true);
			if (temp.equals("1"))
				macroRadio.setSelected(true);
		}
	}

	//****************************Listeners*******************************************//
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Failures inside any handler are only logged; the dialog remains open.
		try {
			String cmd = ae.getActionCommand();
			// The text buttons' action command defaults to their localized label, so the
			// comparisons must use the same MessagesGui keys.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
				cancel();
			} else if (cmd.equals(MessagesGui.getString("All.save"))) {
				save();
			} else if (cmd.equals(MessagesGui.getString("All.help"))) {
				new HelpFile("TaskTypes.WORD");
			} else if (cmd.equals("wordPathBrowse")) {
				sourceBrowse();
			} else if (cmd.equals("docBrowse")) {
				targetBrowse();
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void cancel() {
		dispose();
	}

	/**
	 * Replaces the program path only when the user approves a file in the chooser.
	 */
	public void sourceBrowse() {

		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			wordPathText.setText(dir);
		}
	}

	/**
	 * Replaces the document path only on approval; the value is saved as typed, with no existence
	 * check.
	 */
	public void targetBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			docPathText.setText(dir);
		}
	}

	public void save() {
		try {
			Properties props = new Properties();
			// Loading the existing properties first keeps keys this dialog never sets when the
			// task is written back.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			String titleSelected = titleText.getText();
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			// If TaskTree rejects the title, save returns and the user can correct it.
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}

			// The program path must point to an existing regular file, or save shows an error and
			// stops.
			File file = new File(wordPathText.getText());
			if (!file.isFile()) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("MSWord.invalidWordPath"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.WORD"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title goes both under Task.TASK_TITLE and into the first parameter slot.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1], wordPathText.getText());
			props.setProperty(Task.PARAMETERS[2], docPathText.getText());
			props.setProperty(Task.PARAMETERS[4], macroNameText.getText());
			props.setProperty(Task.PARAMETERS[5], terminateText.getText());
			// The option code is 1 when macroRadio is selected and 0 otherwise; loadData reads it
			// back from PARAMETERS[3].
			String temp = "0";
			if (macroRadio.isSelected())
				temp = "1";

			props.setProperty(Task.PARAMETERS[3], temp);
			TaskPane.updateTaskTable(props, path);

			// When the owner is a TaskSequence, the saved title becomes a new step in its script.
			if (parentFrame instanceof TaskSequence) {
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}

			// The dialog closes only after a successful update; each validation failure above
			// returns with it still open.
			dispose();
		} catch (Exception e) {
			// An exception, for example from loading the properties or updating the table, is
			// logged and the dialog stays open.
			Log.debug(e);
		}
	}

}
