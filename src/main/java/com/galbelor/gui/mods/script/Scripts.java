/*
 * A Swing window that creates or edits a script task, where the user sets a title and a JSR-223
 * language alias and writes the script in a syntax-highlighting editor. The constructor builds the
 * layout and then calls loadData, which fills the form from the task's properties file when a path
 * is given. Save stores the task properties through TaskPane and writes the script text to a file
 * in the scripts folder named after the title. The title is the link between the two, because
 * loadData reads the stored title to find the script file. Test runs the editor's text through the
 * chosen engine and shows what it prints in the output tab.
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
import javax.swing.SwingConstants;

import org.fife.ui.rsyntaxtextarea.TextEditorPane;
import org.fife.ui.rtextarea.RTextScrollPane;

public class Scripts
    extends JFrame
    implements ActionListener {

  private static final long serialVersionUID = 1L;
  /**
   * Each of these buttons has this frame as its listener, so every click is routed through
   * actionPerformed.
   */
  JButton closeButton, applyButton, testButton, helpButton, examplesButton,
      reviewButton;
  JCheckBox redirectCheck;
  JLabel titleLabel;
  JTextField titleText;
  /**
   * The box is editable, so any alias can be typed, not just the two preset entries. The text is
   * later passed unchanged to ScriptEngineManager.getEngineByName.
   */
  JComboBox languageAliasBox;

  private TextEditorPane scriptEditor;
  private RTextScrollPane scriptEditorScrollpane;
  JTextArea outputText;

  /**
   * This is the properties file of the task being edited. An empty string means a new task, and
   * both loadData and save test for that with length().
   */
  String path;
  /**
   * Save checks this frame: when it is a TaskSequence, the saved title is added to it as a new
   * step.
   */
  JFrame parentFrame;

  public Scripts(JFrame f, String path) {
    this.parentFrame = f;
    setTitle(Messages.getString("TaskTypes.SCRIPT"));
    setBounds(new Rectangle(0, 0, 640, 640));
    getContentPane().setLayout(new BorderLayout(10, 10));
    closeButton = new JButton(MessagesGui.getString("All.close"));
    applyButton = new JButton(MessagesGui.getString("All.save"));
    testButton = new JButton(MessagesGui.getString("Scripts.testButton"));
    examplesButton = new JButton(MessagesGui
        .getString("Scripts.examplesButton"));
    reviewButton = new JButton("Getting Help");
    helpButton = new JButton(MessagesGui.getString("All.help"));

    titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"),
        SwingConstants.RIGHT);
    titleText = new JTextField(20);
    titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
    redirectCheck = new JCheckBox(MessagesGui
        .getString("Scripts.redirectStdoutCheck"), true);
    languageAliasBox = new JComboBox();
    languageAliasBox.setEditable(true);
    languageAliasBox.addItem("java");
    languageAliasBox.addItem("javascript");
    languageAliasBox.setSelectedIndex(0);

    scriptEditor = new TextEditorPane();
    // Java highlighting is applied whatever language alias is later selected.
    scriptEditor.setSyntaxEditingStyle("text/java");
    scriptEditor.setCodeFoldingEnabled(true);
    scriptEditorScrollpane = new RTextScrollPane(scriptEditor);
    scriptEditorScrollpane.setFoldIndicatorEnabled(true);

    outputText = new JTextArea(8, 50);
    outputText.addMouseListener(new CopyPasteClipboard(outputText));
    JScrollPane outputScroller = new JScrollPane(outputText);
    outputScroller.setVerticalScrollBarPolicy(JScrollPane.
                                              VERTICAL_SCROLLBAR_ALWAYS);
    outputScroller.setHorizontalScrollBarPolicy(JScrollPane.
                                                HORIZONTAL_SCROLLBAR_ALWAYS);

    JPanel topButtons = new JPanel(new FlowLayout());
    topButtons.add(applyButton);
    topButtons.add(closeButton);
    topButtons.add(helpButton);
    topButtons.add(new FeedBack(getClass().getName()).getButton());

    JPanel scriptButtons = new JPanel( new FlowLayout(FlowLayout.CENTER));
    scriptButtons.add(testButton);
    scriptButtons.add(examplesButton);
    scriptButtons.add(reviewButton);

    JPanel buttonsPanel = new JPanel( new GridLayout(2,1,10,10));
    buttonsPanel.add(topButtons);
    buttonsPanel.add(scriptButtons);
    getContentPane().add(buttonsPanel, BorderLayout.NORTH);

    JPanel settingsPanel = new JPanel( new GridLayout(4,1, 10, 10));
    JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel languageAliasLabel = new JLabel( "Script Language");

    int strut = 5;
    // Each label is followed by a strut of 5 plus its shortfall from the widest label, so both
    // input fields start at the same x. For example, with labels 80 and 60 wide, the struts are 5
    // and 25, and both fields begin at 85.
    int biggestLabelSize = Math.max( languageAliasLabel.getPreferredSize().width,
                                     titleLabel.getPreferredSize().width);

    titlePanel.add(titleLabel);
    titlePanel.add(Box.createHorizontalStrut( strut - titleLabel.getPreferredSize().width +
	      biggestLabelSize));
    titlePanel.add(titleText);
    languagePanel.add( languageAliasLabel);
    languagePanel.add(Box.createHorizontalStrut( strut - languageAliasLabel.getPreferredSize().width +
	      biggestLabelSize));
    languagePanel.add(languageAliasBox);

    // This empty label only fills the first grid row as spacing.
    settingsPanel.add(new JLabel(""));
    settingsPanel.add(titlePanel);
    settingsPanel.add(languagePanel);
    settingsPanel.add(redirectCheck);

    JTextArea scriptEngineInfoTextArea = new JTextArea( 8, 40);
    scriptEngineInfoTextArea.setEditable( false);
    // The engine list is built once here, so engines installed while the window is open appear
    // only after it is reopened.
    scriptEngineInfoTextArea.setText( getScriptEngineInfo());
    JPanel scriptSettingsPanel = new JPanel( new BorderLayout( 30, 30));
    scriptSettingsPanel.add( settingsPanel, BorderLayout.NORTH);
    scriptSettingsPanel.add( scriptEngineInfoTextArea, BorderLayout.CENTER);


    JTabbedPane outputTab = new JTabbedPane();
    outputTab.add( outputScroller, "output");

    JSplitPane scriptSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
    scriptSplitpane.setOneTouchExpandable( true);
    scriptSplitpane.add(scriptEditorScrollpane);
    scriptSplitpane.add( outputTab);

    JTabbedPane mainTabpane = new JTabbedPane();
    mainTabpane.add( scriptSettingsPanel, "Settings");
    mainTabpane.add( scriptSplitpane, "Script");
    getContentPane().add( mainTabpane, BorderLayout.CENTER);

    applyButton.addActionListener(this);
    closeButton.addActionListener(this);
    testButton.addActionListener(this);
    examplesButton.addActionListener(this);
    reviewButton.addActionListener(this);
    helpButton.addActionListener(this);

    this.path = path;
    // This runs after path is assigned, because loadData reads it.
    loadData();
    GuiUtils.centerMe(this);
    setVisible(true);
    setIconImage(MainToolbar.getApplicationImage());
    new HelpFile(this);
    // A proportional divider location depends on the split pane's actual size, so it is set after
    // the frame has been shown.
    scriptSplitpane.setDividerLocation( 0.7);
    GuiUtils.addEscapeListener(this);

  }

  /**
   * Find installed script engines and construct a string giving details about them.
   *
   * @return String
   */
  private String getScriptEngineInfo() {
    String info = "You can install any language that supports the Java Scripting Specification (JSR-223) " +
        " .\nExamples are: groovy, ruby, python, Tcl, AWK etc.. \n\nFollowing script languages are currently installed.";
    ScriptEngineManager manager = new ScriptEngineManager();
    List<ScriptEngineFactory> factories = manager.getEngineFactories();
    for (ScriptEngineFactory factory : factories) {
      info += "\nLanguage = " + factory.getLanguageName();
      info += ", Valid Script Language Entries = ";
      List<String> names = factory.getNames();
      for (String name : names) {
        // Every alias, including the last, is followed by " , ".
        info +=  name + " , ";
      }
    }
    return info;
  }

  /**
   * Pull data from file if available and fill form
   */
  public void loadData() {
    // A new task (empty path) leaves the form at its defaults.
    if (path.length() > 0) {
      try {
        String title = ReadData.getPar(path, "Task.TASK_TITLE");
        titleText.setText(title);
        // The title is locked when editing because the script file is found by title, and renaming
        // it would detach the stored script.
        titleText.setEnabled(false);
        File file = new File(Paths.SCRIPTS_FOLDER + File.separator + title);
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line = "";
        String script = "";
        while ( (line = br.readLine()) != null) {
          // Lines are rejoined with Paths.line, so the text ends with a separator and line endings
          // follow that constant rather than the file.
          script += line + Paths.line;
        }
        br.close();
        scriptEditor.setText( script);
        String temp = ReadData.getPar(path, Task.PARAMETERS[1]);
        // Only the exact text "false" clears the box. A missing value or any other text leaves the
        // default of checked.
        if( temp.equals( "false")) redirectCheck.setSelected( false);
        String languageAlias = ReadData.getPar(path, Task.PARAMETERS[2]);
        // Because the box is editable, a stored alias that is not among the preset items is still
        // shown as the selection.
        if( languageAlias.length() > 0) languageAliasBox.setSelectedItem(languageAlias);
      }
      catch (Exception e) {
        // Any failure, such as a missing script file, is only logged. Fields set before the
        // failure keep their new values.
        Log.debug(e);
      }
    }
  }

  public void finalize() throws Throwable {
    dispose();
  }

  /**
   * Events handling
   *
   * @param ae ActionEvent
   */
  public void actionPerformed(ActionEvent ae) {
    Object src = ae.getSource();
    // The event source is matched by identity against the button fields.
    if (src == closeButton) {
      close();
    }
    else if (src == applyButton) {
      save();
    }
    else if (src == testButton) {
      test();
    }
    else if (src == examplesButton) {
      examples();
    }
    else if (src == reviewButton) {
      review();
    }
    else if (src == helpButton) {
      new HelpFile("TaskTypes.SCRIPT");
    }
  }

  /**
   * Display information for the user to seek help.
   */
  private void review() {
    String msg =  "We do not provide any help for your scripts." + Paths.line +
      "Study our example scripts, and also some tutorials online.";
    msg += Paths.line + "We recommend that you also join a relevent forum and post your issue there.";
    JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Open the example scripts index with the desktop's default application.
   */
  private void examples() {
    try {
      String file = Paths.MAIN_FOLDER + File.separator + "example_scripts" +
          File.separator + "index.htm";
      Desktop.getDesktop().open(new File(file));
    }
    catch (IOException e) {
      String msg = "Failed to launch browser. Example Scripts are located in the 'example_scripts' folder";
      JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.error"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Test the script entered by the user.
   */
  private void test() {
    // These are restored in the finally block so later console output is not left going to the
    // text area.
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    try {
    	outputText.setText("");
      // The test always overwrites the fixed file "testing_script", so the saved script of the
      // task is not touched.
      File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + "testing_script");
      BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
      String script = scriptEditor.getText();
      bw.write(script);
      bw.close();

      // reset stdout to write onto the gui text area
      PrintStream sysout = new PrintStream(new RedirectStream(outputText));
      // Both streams share one RedirectStream, so errors and normal output are interleaved in the
      // same area.
      System.setOut(sysout);
      System.setErr(sysout);

      ScriptEngineManager manager = new ScriptEngineManager();
      // On an editable combo box this returns the typed text even if it matches no list item.
      String languageAlias = languageAliasBox.getSelectedItem().toString();
      ScriptEngine engine = manager.getEngineByName( languageAlias);
      // With no matching engine, the method returns early; the finally block still restores the
      // streams, but "Finished Testing Scripts" is not appended.
      if( engine == null){
    	  outputText.append( Paths.line + "Error: Cannot find script engine corresponding" +
    			  " to the Script Language entered." + Paths.line);
          sysout.close();
    	  return;
      }
      Reader reader = new FileReader( scriptFile);
      // This is called from actionPerformed, so the script runs on the event dispatch thread and
      // the window does not respond until eval returns.
      engine.eval( reader);
      reader.close();
      sysout.close();
    }
    catch (Exception e) {
      // Both the exception message and its full stack trace are appended, so script errors
      // reported by the engine appear in the output tab.
      outputText.append( Paths.line + "Error Message: " + e.getMessage() +
    		  Paths.line);
      StringWriter stack = new StringWriter();
      e.printStackTrace(new PrintWriter(stack));
      String error = stack.toString();
      outputText.append( Paths.line + "Error stack trace: " + error +
      Paths.line);
    }
    finally {
      // stdout and stderr point at the output area only while the script runs
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    outputText.append( Paths.line + "Finished Testing Scripts" +
        Paths.line);
  }

  /**
   * Closing only disposes of the window. Unsaved edits are discarded without a prompt.
   */
  public void close() {
    dispose();
  }

  /**
   * Fill parameters in the properties object, write the script file and update the task table.
   */
  public void save() {
    try {
      Properties props = new Properties();
      // Starting from the existing properties keeps any keys this form does not set.
      if (path.length() > 0) {
        props = UtilityMethods.loadProperties(path);
      }
      String titleSelected = titleText.getText();
      // An empty title stops the save before anything is written.
      if ( titleSelected.equals("")) {
        JOptionPane.showMessageDialog(null,
            MessagesGui.getString("All.pleaseEnterTitle"),
                                      MessagesGui.getString("All.error"),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      // If this check throws, the catch block below shows its message and nothing is saved.
      TaskTree.checkValidTitle(titleSelected, path, false);
      String languageAlias = languageAliasBox.getSelectedItem().toString();
      // An unknown alias only produces a warning. The save continues and stores the alias anyway.
      if( ! isValidAliasEntered( languageAlias)){
    	  JOptionPane.showMessageDialog(null, "Warning:  Invalid Script Language Entered",
    			  MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
      }

      props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
      props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SCRIPT"));
      props.setProperty("Task.TASK_TITLE", titleText.getText());
      // PARAMETERS[0] holds the title again, PARAMETERS[1] holds the redirect flag as "true" or
      // "false" (read back by loadData), and PARAMETERS[2] holds the alias.
      props.setProperty( Task.PARAMETERS[0], titleText.getText());
      props.setProperty( Task.PARAMETERS[1], new Boolean( redirectCheck.isSelected()).toString());
      props.setProperty( Task.PARAMETERS[2], languageAlias);

      // The title is used directly as the file name, so it is also the key loadData uses to find
      // this script again.
      File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + titleSelected);
      BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
      String script = scriptEditor.getText();
      bw.write(script);
      bw.close();

      // The properties are handed over only after the script file has been written. If the write
      // fails, the catch block shows the error and the table is not updated.
      TaskPane.updateTaskTable(props, path);
      if ( parentFrame instanceof TaskSequence) {
        TaskSequence vs = (TaskSequence) parentFrame;
        vs.addNewStepToScript( titleText.getText());
      }
    }
    catch (Exception e) {
      Log.debug(e);
      JOptionPane.showMessageDialog(null, e.getMessage(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Check if language alias entered by user corresponds to anything in
   * the installed script engines.
   *
   * @param languageAlias String
   * @return boolean
   */
  private boolean isValidAliasEntered( String languageAlias) {
    // An alias is valid only when it exactly matches, case included, one of the names some
    // installed factory reports. For example, "JavaScript" fails if a factory lists only
    // "javascript".
    ScriptEngineManager manager = new ScriptEngineManager();
    List<ScriptEngineFactory> factories = manager.getEngineFactories();
    for (ScriptEngineFactory factory : factories) {
          List<String> names = factory.getNames();
          for (String name : names) {
              if( name.equals( languageAlias)) return true;
          }
      }
      return false;
  }
}
