/*
 * Builds a modeless Swing dialog that edits the settings of a JSON loop task: a JSON filepath or
 * URL, the name of an array in that JSON, and a task to run, stored under a task title. The
 * constructor lays out the form, fills it through loadData when path names an existing task file,
 * then packs and shows it. Button clicks go to actionPerformed, which dispatches on the action
 * command. save writes the fields into a Properties object for TaskPane.updateTaskTable and then
 * closes through selectedExit. listArrays reads the array names from the JSON source on a
 * SwingWorker thread and lets the user pick one into the array name box.
 */
package com.galbelor.gui.mods.json;

import com.fasterxml.jackson.core.JsonParser;
import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.json.JsonUtils;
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
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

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
import javax.swing.SwingWorker;

/**
 * Loop on all records in a Json file.
 */
public class JsonLoop extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    JButton cancelButton;
    JButton applyButton;
    JButton helpButton;
    JButton jsonFilepathButton;
    JButton jsonArraySearchButton;
    JLabel titleLabel;
    JTextField titleText;
    JLabel jsonFilepathLabel;
    JTextField jsonFilepathText;
    JButton jsonFilepathBrowseButton;
    JLabel arrayNameLabel;
    JTextField arrayNameText;
    /**
     * Holds task choices as display strings; the "none" entry is shown translated but saved as the
     * key "All.none".
     */
    JComboBox taskCombo;
    JLabel taskToRunLabel;
    /**
     * Task data file of the task being edited, or an empty string when a new task is being
     * created.
     */
    String path;
    /**
     * Kept so save can add the task as a step when the dialog was opened from a TaskSequence.
     */
    JFrame parentFrame;

    /**
     * Creates the dialog
     *
     * @param f JFrame
     * @param path String
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public JsonLoop(JFrame f, String path) {
        // The false argument makes the dialog modeless, so the constructor returns once the dialog
        // is visible.
        super(f, Messages.getString("TaskTypes.JSON_LOOP"), false);
        parentFrame = f;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // Starts the window at a share of the screen: on a 1920 by 1080 screen this gives 1920 *
        // 17 / 20 = 1632 by 1080 * 8 / 10 = 864; the later pack call resizes it to the preferred
        // size.
        int frameWidth = scrnSize.width * 17 / 20;
        int frameHeight = scrnSize.height * 8 / 10;
        this.setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        this.getContentPane().setLayout(new BorderLayout(10, 5));

        // Create buttons
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        jsonFilepathButton = new JButton(Images.DIR24);
        // The folder-icon button carries the "browse" command so actionPerformed can route it to
        // browse.
        jsonFilepathButton.setActionCommand("browse");
        jsonFilepathButton.setBorderPainted(false);
        jsonArraySearchButton = new JButton(Images.SEARCH24);
        jsonArraySearchButton.setBorderPainted(false);
        // Icon-only button, so the explicit command is what actionPerformed matches.
        jsonArraySearchButton.setActionCommand("listArrays");

        // Create labels
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
        jsonFilepathLabel = new JLabel("Filepath or URL", JLabel.RIGHT);
        arrayNameLabel = new JLabel("Array Name", JLabel.RIGHT);

        // Create entry fields
        titleText = new JTextField(20);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
        jsonFilepathText = new JTextField(30);
        arrayNameText = new JTextField(15);
        arrayNameText.addMouseListener(new CopyPasteClipboard(arrayNameText));
        jsonFilepathBrowseButton = new JButton(Images.LOG_ACT24);
        jsonFilepathBrowseButton.setBorderPainted(false);
        taskToRunLabel = new JLabel("Task to Run", JLabel.RIGHT);
        taskCombo = GuiUtils.createTaskListComboBox();
        jsonFilepathBrowseButton.setText("Browse");
        jsonFilepathBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browse();
            }
        });

        // Button panel
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p1.add(new FeedBack(this.getClass().getName()).getButton());

        // Adjust preferred size of labels, so they look better side by side
        int strut = 5;
        // The widest of the three field labels sets the column width that every row is padded to.
        int biggestLabelSize = Math.max(jsonFilepathLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, arrayNameLabel.getPreferredSize().width);

        JPanel p2 = new JPanel(new BorderLayout());
        JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p14.add(titleLabel);
        // Pads the label to the widest label plus 5 pixels: with widths 90 and 60, the strut is 5
        // - 60 + 90 = 35.
        p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
        p14.add(titleText);
        p2.add(p14, BorderLayout.WEST);

        JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
        p3.add(p1);
        p3.add(p2);

        this.getContentPane().add(p3, BorderLayout.NORTH);

        // Format jsonFilepathText
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(jsonFilepathLabel);
        p4.add(Box.createHorizontalStrut(strut - jsonFilepathLabel.getPreferredSize().width + biggestLabelSize));
        p4.add(jsonFilepathText);
        p4.add(GuiUtils.getVariableLabel());
        p4.add(jsonFilepathButton);

        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(arrayNameLabel);
        p6.add(Box.createHorizontalStrut(strut - arrayNameLabel.getPreferredSize().width + biggestLabelSize));
        p6.add(arrayNameText);
        p6.add(jsonArraySearchButton);

        JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p8b.add(taskToRunLabel);
        p8b.add(Box.createHorizontalStrut(strut - taskToRunLabel.getPreferredSize().width + biggestLabelSize));
        p8b.add(taskCombo);
        p8b.add(HelpFile.addComponentHelp("tasktorun"));

        JPanel p11 = new JPanel(new GridLayout(4, 1, 5, 0));
        p11.add(p4);
        p11.add(p6);
        p11.add(p8b);

        this.getContentPane().add(p11, BorderLayout.CENTER);

        helpButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        jsonFilepathButton.addActionListener(this);
        jsonArraySearchButton.addActionListener(this);

        // path must be set before loadData runs, since loadData decides from it whether to fill
        // the form.
        this.path = path;
        loadData();

        // Packing after loadData fits the window to its contents, overriding the screen-based size
        // chosen above.
        pack();

        GuiUtils.centerMe(this);
        this.setVisible(true);
        new HelpFile(this);
        // Closing with the window's close button goes through selectedExit, the same path save
        // uses after a successful write.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                selectedExit();
            }
        });
        GuiUtils.addEscapeListener(this);
    }

    /**
     * Load the text fields using the data file
     */
    public void loadData() {
        try {
            // A new task (empty path) leaves the form blank.
            if (path.length() > 0) {
                titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
                // The title is locked for an existing task, so saving overwrites that task rather
                // than creating one under a new name.
                titleText.setEnabled(false);
                jsonFilepathText.setText(ReadData.getPar(path, Task.PARAMETERS[1]));
                arrayNameText.setText(ReadData.getPar(path, Task.PARAMETERS[2]));
                String task = ReadData.getPar(path, Task.PARAMETERS[3]);
                // The stored key is turned into the localized text so setSelectedItem can match
                // the entry shown in the combo box.
                if (task.equals("All.none")) {
                    task = Messages.getString("All.none");
                }
                taskCombo.setSelectedItem(task);
			}

		} catch (Exception e) {
			// A failure while reading the file is logged and leaves whatever fields were already
			// filled.
			Log.debug(e);
		}
    }

    /**
     * Memory clean up method
     *
     * @throws Throwable Throwable
     */
    @Override
    public void finalize() throws Throwable {
        // Releases the window resources if the dialog object is finalized without having been
        // disposed.
        dispose();
    }

    /**
     * Event handler
     *
     * @param ae ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
			// Save, Cancel and Help have no explicit command, so their command is their label text
			// and is matched against the same localized strings.
			String cmd = ae.getActionCommand();
			if (cmd.equals(MessagesGui.getString("All.cancel"))) {
                cancel();
            } else if (cmd.equals(MessagesGui.getString("All.save"))) {
                save();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile("TaskTypes.JSON_LOOP");
            } else if (cmd.equals("browse")) {
                browse();
            } else if (cmd.equals("listArrays")) {
            	listArrays();
            }
		} catch (Exception e) {
			// Any exception from the selected action is logged and the dialog stays open.
			Log.debug(e);
		}
    }

    /**
     * Cancels entry
     */
    public void cancel() {
        this.dispose();
    }

    /**
     * Exit gracefully when window is closed by selecting [x] button on top
     * corner
     */
    public void selectedExit() {
        // Shared by the window-closing listener and save; it only disposes the dialog and writes
        // nothing.
        this.dispose();
    }

	/**
	 * Browse for a file to set filepath
	 */
	public void browse() {
		// Define JFileChooser
		JFileChooser chooser = new JFileChooser();

		// Set chooser properties
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Show file chooser
		int returnVal = chooser.showOpenDialog(this);

		// Only changes when "Accept" is clicked
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Only an accepted choice replaces the filepath text; cancelling keeps what was typed.
			String dir = chooser.getSelectedFile().getPath();
			jsonFilepathText.setText(dir);
		}
	}

	/**
	 * Saves task data
	 */
	public void save() {
		try {
			Properties props = new Properties();
			// Loading the existing properties first keeps keys this dialog does not set, then
			// overwrites the ones it does.
			if (path.length() > 0) {
				props = UtilityMethods.loadProperties(path);
			}
			// The title is checked first; if it is empty or rejected by TaskTree.checkValidTitle,
			// save returns and nothing is written.
			String titleSelected = titleText.getText();

			// Check title is filled in
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null,
						MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (TaskTree.checkValidTitle(titleSelected, path,
					true) == false) {
				return;
			}

			// The comment is fetched through TaskTree using path rather than entered on this form.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", "TaskTypes.JSON_LOOP");
			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// Parameter 0 repeats the title; parameters 1 to 3 hold the filepath, array name and
			// task to run, the slots loadData reads back.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			props.setProperty(Task.PARAMETERS[1],
					jsonFilepathText.getText());
			props.setProperty(Task.PARAMETERS[2],
					arrayNameText.getText());
			// Allow user to select none for the task, and convert back to
			// property value to maintain translations
			String task = taskCombo.getSelectedItem().toString();
			// The translated "none" entry is stored as "All.none", so the saved file does not
			// depend on the display language.
			if (task.equals(Messages.getString("All.none"))) {
				task = "All.none";
			}
			props.setProperty(Task.PARAMETERS[3], task);

			// The completed properties are handed over with path; for a new task path is still an
			// empty string.
			TaskPane.updateTaskTable(props, path);

			// If called from Task Sequence, need to add task to current
			// sequence
			if (parentFrame instanceof TaskSequence) {
				// Only a TaskSequence parent gets the new task added as a step, named by its
				// title.
				TaskSequence vs = (TaskSequence) parentFrame;
				vs.addNewStepToScript(titleText.getText());
			}
			// Closing happens only after the write succeeds; an exception above skips it and the
			// form stays open.
			selectedExit();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Reads the array names from the Json source in the background and lets the user pick one
	 */
	private void listArrays() {
		String filepath = jsonFilepathText.getText();
		// An empty filepath is rejected before any background work starts.
		if (filepath.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please enter JSON filepath or URL starting with http");
			return;
		}
        // Reading the JSON runs on a worker thread so a slow file or URL does not block the
        // dialog; doInBackground sets list and errorMessage, and done reads them on the event
        // thread.
        final SwingWorker<Void, Vector> worker = new SwingWorker<Void, Vector>() {
            String errorMessage = "";
            ArrayList<String> list = new ArrayList<>();

            @Override
            public Void doInBackground() {
                JsonUtils ju = new JsonUtils();
                // A null parser means the source could not be opened or parsed, so the list stays
                // empty and the parse error message is kept.
                JsonParser parser = ju.getJsonParser(filepath);
                if (parser == null) {
                    errorMessage = "ERROR:  failed to parse JSON file.  Please confirm that filepath or URL is correct, and points to a Valid JSON file.";
                    return null;
                }
                // Array names are collected instead of field names; an empty result sets a
                // message, since done treats an empty list as failure.
                list = ju.getArrayNames(parser);
                if (list.size() == 0) {
                    errorMessage = "No fields found in file.";
                    return null;
                }
				return null;
			}

            @Override
            public void done() {
                // A non-empty list opens a picker with the first array preselected; otherwise
                // errorMessage is shown.
                if (list.size() > 0) {
                    String[] arrays = list.toArray(new String[list.size()]);
                    String selectedArray = (String) JOptionPane.showInputDialog(JsonLoop.this, "Select Array", "Array", JOptionPane.QUESTION_MESSAGE, null, arrays, arrays[0]);
                    // A null result means the picker was cancelled, so the array name box is left
                    // unchanged.
                    if (selectedArray != null) {
                        arrayNameText.setText(selectedArray);
                    }
                } else {
                    JOptionPane.showMessageDialog(JsonLoop.this, errorMessage);
                }
            }
        };
        // execute the task
        worker.execute();
    }
}
