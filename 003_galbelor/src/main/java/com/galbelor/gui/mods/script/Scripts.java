/*
 * Edits and saves a script task: the frame shows a settings tab (title, language alias, redirect
 * flag, installed engines) and a script tab with an output pane. The constructor builds the
 * components, then calls loadData, which fills them from the task's properties file and its script
 * file when path is non-empty. The buttons route through actionPerformed: save writes the
 * properties and a script file named after the title, while test writes the editor text to a
 * scratch file and evaluates it with the JSR-223 engine chosen in the alias box. Both save and
 * isValidAliasEntered check aliases against the engines ScriptEngineManager discovers at call
 * time.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.script.syntax.Syntax.HighlightedDocument;
import com.galbelor.gui.mods.tasksequence.TaskSequence;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;
import java.util.Properties;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * From here the user can specify a script to run as a task. You can choose any language implementation that uses the
 * Java Scripting API (JSR-223). The installed languages are listed in the settings tab.
 *
 */
public class Scripts extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton closeButton;
	JButton applyButton;
	JButton testButton;
	JButton helpButton;
	JButton examplesButton;
	JButton reviewButton;

	/**
	 * Starts checked; its state is stored as "true" or "false" under Task.PARAMETERS[1], and
	 * loadData only unchecks it when the stored text is exactly "false".
	 */
	JCheckBox redirectCheck;

	JLabel titleLabel;
	JTextField titleText;
	/**
	 * Editable, so the user can type an alias that is not among the preset items; save accepts it
	 * only if some installed engine lists that exact name.
	 */
	JComboBox languageAliasBox;

	JTextPane scriptText;

	JTextArea outputText;

	/**
	 * An empty string marks a task that is not yet saved: loadData then loads nothing and save
	 * starts from empty properties instead of reading this file.
	 */
	String path;
	/**
	 * Only used by save, which registers the saved title as a new step when this frame was opened
	 * from a TaskSequence.
	 */
	JFrame parentFrame;

	/**
	 * Constructs the script task GUI.
	 * 
	 * @param f
	 * 			frame from where this constructor is called from
	 * @param path
	 * 			specifies where the task file is located (absolute path)
	 */
	public Scripts(JFrame f, String path) {
		parentFrame = f;
		setTitle(Messages.getString("TaskTypes.SCRIPT"));
		setBounds(new Rectangle(0, 0, 640, 640));
		getContentPane().setLayout(new BorderLayout(10, 10));

		closeButton = new JButton(MessagesGui.getString("All.close"));
		applyButton = new JButton(MessagesGui.getString("All.save"));
		testButton = new JButton(MessagesGui.getString("Scripts.testButton"));
		examplesButton = new JButton(MessagesGui.getString("Scripts.examplesButton"));
		reviewButton = new JButton("Getting Help");
		helpButton = new JButton(MessagesGui.getString("All.help"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		titleText = new JTextField(20);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

		redirectCheck = new JCheckBox(MessagesGui.getString("Scripts.redirectStdoutCheck"), true);

		languageAliasBox = new JComboBox();
		languageAliasBox.setEditable(true);
		languageAliasBox.addItem("java");
		languageAliasBox.addItem("javascript");
		languageAliasBox.setSelectedIndex(0);

		HighlightedDocument doc = new HighlightedDocument();
		scriptText = new JTextPane();
		scriptText.setDocument(doc);
		scriptText.addMouseListener(new CopyPasteClipboard(scriptText));
		scriptText.setSize(640, 480);
		JScrollPane scriptScroller = new JScrollPane(scriptText);
		scriptScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scriptScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		outputText = new JTextArea(8, 50);
		outputText.addMouseListener(new CopyPasteClipboard(outputText));
		JScrollPane outputScroller = new JScrollPane(outputText);
		outputScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		outputScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		JPanel topButtons = new JPanel(new FlowLayout());
		topButtons.add(applyButton);
		topButtons.add(closeButton);
		topButtons.add(helpButton);
		topButtons.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel scriptButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		scriptButtons.add(testButton);
		scriptButtons.add(examplesButton);
		scriptButtons.add(reviewButton);

		JPanel buttonsPanel = new JPanel(new GridLayout(2, 1, 10, 10));
		buttonsPanel.add(topButtons);
		buttonsPanel.add(scriptButtons);
		getContentPane().add(buttonsPanel, BorderLayout.NORTH);

		//all general settings for this task
		JPanel settingsPanel = new JPanel(new GridLayout(4, 1, 10, 10));
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel languageAliasLabel = new JLabel("Script Language");


		int strut = 5;

		//pad each label to the widest one so the input fields line up
		int biggestLabelSize = Math.max(languageAliasLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		titlePanel.add(titleLabel);
		// Each strut tops its label up to the widest label's width plus 5; with a 60 px title
		// label and a 100 px language label, the title strut is 5 - 60 + 100 = 45 and the language
		// strut is 5, so both fields start 105 px in.
		titlePanel.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		titlePanel.add(titleText);

		languagePanel.add(languageAliasLabel);
		languagePanel.add(Box.createHorizontalStrut(strut - languageAliasLabel.getPreferredSize().width + biggestLabelSize));
		languagePanel.add(languageAliasBox);

		// Blank first row of the four-row grid, used as a top spacer.
		settingsPanel.add(new JLabel(""));
		settingsPanel.add(titlePanel);
		settingsPanel.add(languagePanel);	
		settingsPanel.add(redirectCheck);

		JTextArea scriptEngineInfoTextArea = new JTextArea(8, 40);
		scriptEngineInfoTextArea.setEditable(false);
		scriptEngineInfoTextArea.setText(getScriptEngineInfo());

		JPanel scriptSettingsPanel = new JPanel(new BorderLayout(30,30));
		scriptSettingsPanel.add(settingsPanel, BorderLayout.NORTH);
		scriptSettingsPanel.add(scriptEngineInfoTextArea, BorderLayout.CENTER);

		JTabbedPane outputTab = new JTabbedPane();
		outputTab.add(outputScroller, "output");

		JSplitPane scriptSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		scriptSplitpane.setOneTouchExpandable(true);
		scriptSplitpane.add(scriptScroller);
		scriptSplitpane.add(outputTab);

		JTabbedPane mainTabpane = new JTabbedPane();

		mainTabpane.add(scriptSettingsPanel, "Settings");
		mainTabpane.add(scriptSplitpane, "Script");

		getContentPane().add(mainTabpane, BorderLayout.CENTER);

		applyButton.addActionListener(this);
		closeButton.addActionListener(this);

		testButton.addActionListener(this);
		examplesButton.addActionListener(this);
		reviewButton.addActionListener(this);
		helpButton.addActionListener(this);

		// Must be set before loadData, which reads the task properties from this path.
		this.path = path;
		loadData();

		GuiUtils.centerMe(this);
		setVisible(true);
		setIconImage(MainToolbar.getApplicationImage());
		new HelpFile(this);
		// A proportional divider position only takes effect once the split pane has a size, so
		// this comes after setVisible.
		scriptSplitpane.setDividerLocation(0.7);

	}

	/**
	 * Builds the text for the settings tab from the engines found at construction time; each name
	 * is followed by " , ", so a factory with names js and javascript gives "js , javascript , ".
	 */
	private String getScriptEngineInfo() {
		String info = "You can install any language that supports the Java Scripting Specification (JSR-223)  .\n" +
		"Examples are: groovy, ruby, python, Tcl, AWK etc.. \n\nFollowing script languages are currently installed.";
		ScriptEngineManager manager = new ScriptEngineManager();
		List<ScriptEngineFactory> factories = manager.getEngineFactories();
		for (ScriptEngineFactory factory : factories) {

			info += "\nLanguage = " + factory.getLanguageName();
			info += ", Valid Script Language Entries = ";

			List<String> names = factory.getNames();
			for (String name : names) {
				info += name + " , ";
			}
		}
		return info;
	}

	/**
	 * We obtain the title of this task, then get all it's properties from the {@code .prop} file. It is then loaded in the respective
	 * GUI components.
	 */
	public void loadData() {
		// An existing task's title is read first because it names the script file; the title field
		// is then disabled so a later save writes back to the same script file that was loaded.
		if (path.length() > 0) {
			try {
				String title = ReadData.getPar(path, "Task.TASK_TITLE");
				titleText.setText(title);
				titleText.setEnabled(false);

				File file = new File(Paths.SCRIPTS_FOLDER + File.separator + title);
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "", script = "";
				// readLine drops line terminators, so Paths.line is appended after every line,
				// including the last: a file holding "a" and "b" on two lines becomes "a",
				// separator, "b", separator.
				while ((line = br.readLine()) != null)
					script += line + Paths.line;
				br.close();

				scriptText.setText(script);

				String temp = ReadData.getPar(path, Task.PARAMETERS[1]);
				if (temp.equals("false"))
					redirectCheck.setSelected(false);

				String languageAlias = ReadData.getPar(path, Task.PARAMETERS[2]);
				if (languageAlias.length() > 0)
					languageAliasBox.setSelectedItem(languageAlias);

			} catch (Exception e) {
				// Any failure ends loading where it happened: if the script file is missing, the
				// title is already shown and disabled, but the script stays empty and the checkbox
				// and alias keep their defaults.
				Log.debug(e);

			}
		}
	}


	/**
	 * Disposes the {@link JFrame}.
	 */
	public void finalize() throws Throwable {
		dispose();
	}

	/**
	 * Performs the following actions:
	 * <ul>
	 * <li>Invokes {@link #close()} if 'Close' button is pressed.</li>
	 * <li>Invokes {@link #test()} if 'Test Scripts' button is pressed</li>
	 * <li>Invokes {@link #save()} if 'Save' button is pressed</li>
	 * </ul>
	 * 
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();

		// Buttons are matched by identity against the event source; an unmatched source does
		// nothing.
		if (src == closeButton) {
			close();
		} else if (src == applyButton) {
			save();
		} else if (src == testButton) {
			test();
		} else if (src == examplesButton) {
			examples();
		} else if (src == reviewButton) {
			review();
		}else if (src == helpButton) {
			new HelpFile("TaskTypes.SCRIPT");
		}
	}


	private void review() {
		// Shows a fixed text; the dialog has no parent frame.
		String msg = new StringBuilder("We do not provide any help for your scripts.").append(Paths.line).append("Study our example scripts, and also some tutorials online.").append(Paths.line).append("We recommend that you also join a relevent forum and post your issue there.").toString();
		JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);

	}


	private void examples() {

		try {
			String file = Paths.MAIN_FOLDER+File.separator+"example_scripts"+File.separator+"index.htm";

			// Opens the index with the desktop's default handler for the file type; only an
			// IOException is reported to the user here.
			Desktop.getDesktop().open((new File(file)));
		}
		catch(IOException e) {
			String msg = "Failed to launch browser. Example Scripts are located in the 'example_scripts' folder";
			JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);

		}

	}

	/**
	 * We use the Java Scripting API (JSR-223) to test the script with the selected script language. The script is
	 * saved to a temporary file, and standard output and error are redirected through a {@link PrintStream} to the
	 * output text area at the bottom of the frame.
	 */
	private void test() {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		try {

			// Output from the previous run is cleared before anything else.
			outputText.setText("");

			// Every test overwrites the same file in the scripts folder, and evaluation reads the
			// script back from that file rather than from the editor text.
			File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + "testing_script");
			BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
			String script = scriptText.getText();
			bw.write(script);
			bw.close();

			// Standard output and error are rerouted process-wide to this frame's output area
			// while the script runs, and restored when the test ends.
			PrintStream sysout = new PrintStream(new RedirectStream(outputText));
			System.setOut(sysout);
			System.setErr(sysout);


			ScriptEngineManager manager = new ScriptEngineManager();
			String languageAlias = languageAliasBox.getSelectedItem().toString();
			// The alias is taken as typed, without the installed-engine check that save applies.
			ScriptEngine engine = manager.getEngineByName(languageAlias);

			Reader reader = new FileReader(scriptFile);

			engine.eval(reader);
			reader.close();

			// Only reached when evaluation succeeds; on an exception the redirected stream remains
			// open.
			sysout.close();

		} catch (Exception e) {
			outputText.append(Paths.line + "Error Message: " + e.getMessage() + Paths.line);

			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			String error = stack.toString();
			outputText.append(Paths.line + "Error stack trace: "+error + Paths.line);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}

		// Appended after streams are restored, whether evaluation succeeded or failed.
		outputText.append(Paths.line + "Finished Testing Scripts"+ Paths.line);
	}

	/**
	 * Disposes the JFrame, that will close the window.
	 */
	public void close() {
		dispose();
	}

	/**
	 * Saves the properties and script set in this frame. The script is written to a file named after the task title
	 * in the scripts folder. The title and the script language are checked before saving.
	 */
	public void save() {
		try {
			Properties props = new Properties();

			// Loading the existing file keeps any keys this frame does not set; the keys below
			// then overwrite their own entries.
			if (path.length() > 0)
				props = UtilityMethods.loadProperties(path);

			String titleSelected = titleText.getText();
			// An empty title stops the save before anything is written.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// If this throws, the catch below logs it and shows its message, and no properties or
			// script file are written.
			TaskTree.checkValidTitle(titleSelected, path, false);

			String languageAlias = languageAliasBox.getSelectedItem().toString();

			// Validation happens before any property or file is written, so an unknown alias
			// leaves the stored task unchanged.
			if (!isValidAliasEntered(languageAlias)) {
				JOptionPane.showMessageDialog(null, "Invalid Script Language Entered", MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));

			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SCRIPT"));
			props.setProperty("Task.TASK_TITLE", titleText.getText());

			// The title is stored twice, as the task title and as Task.PARAMETERS[0]; loadData
			// uses the task title to find the script file.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			// Stored as "true" or "false", matching the "false" test in loadData.
			props.setProperty(Task.PARAMETERS[1],new Boolean(redirectCheck.isSelected()).toString());
			props.setProperty(Task.PARAMETERS[2], languageAlias);

			// The file name is the title itself, the same name loadData builds when the task is
			// reopened.
			File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + titleSelected);
			BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
			String script = scriptText.getText();
			bw.write(script);
			bw.close();

			// The script file is written before the task table is updated, so the table only
			// changes after the script is on disk.
			TaskPane.updateTaskTable(props, path);

			if (parentFrame instanceof TaskSequence) {
				TaskSequence taskSequence = (TaskSequence) parentFrame;
				taskSequence.addNewStepToScript(titleText.getText());
			}
		}
		catch (Exception e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(null, e.getMessage(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Compares the alias with every name of every discovered engine using exact, case-sensitive
	 * equality; an alias that differs only in letter case from a listed name is rejected, and an
	 * empty alias matches only if some engine lists an empty name.
	 */
	private boolean isValidAliasEntered(String languageAlias) {
		ScriptEngineManager manager = new ScriptEngineManager();
		List<ScriptEngineFactory> factories = manager.getEngineFactories();
		for (ScriptEngineFactory factory : factories) {
			List<String> names = factory.getNames();
			for (String name : names) {
				if (name.equals(languageAlias))
					return true;
			}
		}
		return false;
	}
}
