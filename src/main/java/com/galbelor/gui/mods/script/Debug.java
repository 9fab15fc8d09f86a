/*
 * Frame for trying out a script, with a Java-highlighting editor with code folding above and an
 * output area below. Pressing Test saves the editor text to a fixed file in the scripts folder and
 * points System.out and System.err at the output area. It then picks a script engine from a marker
 * at the start of the text, evaluates the saved file and restores the original streams. The Close
 * button disposes the frame, and finalization disposes it as well.
 */
package com.galbelor.gui.mods.script;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.fife.ui.rsyntaxtextarea.TextEditorPane;
import org.fife.ui.rtextarea.RTextScrollPane;

public class Debug extends JFrame implements ActionListener {

  private static final long serialVersionUID = 1L;
  JButton                   closeButton, testButton, helpButton;

  JTextArea                 outputText;
  private TextEditorPane    scriptEditor;
  private RTextScrollPane   scriptEditorScrollpane;

  /**
   * Launch the application.
   */
  public static void main(String[] args) {
    // Builds the frame on the event dispatch thread, where Swing components are meant to be
    // created; the constructor already makes it visible.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          Debug debug = new Debug();
          debug.setVisible(true);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Create the frame.
   */
  public Debug() {
    setTitle(MessagesGui.getString("Automize.helpDebug")); //$NON-NLS-1$
    setBounds(new Rectangle(0, 0, 640, 640));
    getContentPane().setLayout(new BorderLayout(10, 10));

    closeButton = new JButton(MessagesGui.getString("All.close")); //$NON-NLS-1$
    testButton = new JButton(MessagesGui.getString("Scripts.testButton")); //$NON-NLS-1$
    helpButton = new JButton(MessagesGui.getString("All.help")); //$NON-NLS-1$

    scriptEditor = new TextEditorPane();
    scriptEditor.setSyntaxEditingStyle(TextEditorPane.SYNTAX_STYLE_JAVA);
    scriptEditor.setCodeFoldingEnabled(true);
    scriptEditorScrollpane = new RTextScrollPane(scriptEditor);
    scriptEditorScrollpane.setFoldIndicatorEnabled(true);

    outputText = new JTextArea(8, 50);
    outputText.addMouseListener(new CopyPasteClipboard(outputText));
    JScrollPane outputScroller = new JScrollPane(outputText);
    outputScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    outputScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

    JPanel topButtons = new JPanel(new FlowLayout());
    topButtons.add(closeButton);
    topButtons.add(helpButton);
    topButtons.add(new FeedBack(this.getClass().getName()).getButton());
    JPanel scriptButtons = new javax.swing.JPanel(new FlowLayout(FlowLayout.CENTER));
    scriptButtons.add(testButton);

    JPanel buttonsPanel = new javax.swing.JPanel(new GridLayout(2, 1, 10, 10));
    buttonsPanel.add(topButtons);
    buttonsPanel.add(scriptButtons);

    getContentPane().add(buttonsPanel, BorderLayout.NORTH);

    JTabbedPane outputTab = new JTabbedPane();
    outputTab.add(outputScroller, "output"); //$NON-NLS-1$
    JTabbedPane scriptTab = new JTabbedPane();
    scriptTab.add(scriptEditorScrollpane, "script"); //$NON-NLS-1$
    // Vertical split with the script tab above the output tab; continuous layout is on, so both
    // panes redraw while the divider moves.
    JSplitPane scriptSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
    scriptSplitpane.setOneTouchExpandable(true);
    scriptSplitpane.add(scriptTab);
    scriptSplitpane.add(outputTab);

    getContentPane().add(scriptSplitpane,BorderLayout.CENTER);

    closeButton.addActionListener(this);
    testButton.addActionListener(this);
    helpButton.addActionListener(this);

    GuiUtils.centerMe(this);
    setVisible(true);
    setIconImage(MainToolbar.getApplicationImage());

    new HelpFile(this);
    // A proportional divider location only takes effect once the split pane has been sized on
    // screen, so this comes after setVisible; it gives the script editor 70 percent of the height.
    scriptSplitpane.setDividerLocation(0.7);

    GuiUtils.addEscapeListener(this);
  }

  /**
   * Disposes the frame's native resources when the object is finalized.
   */
  @Override
  public void finalize() throws Throwable {

    this.dispose(); 

  }

  /**
   * Dispatches by comparing the event source with each button, so it does not depend on button
   * labels.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    Object src = ae.getSource();

    if (src == closeButton) {
      close();
    }
    else if (src == testButton) {
      test();
    }
    else if (src == helpButton) {
      new HelpFile(MessagesGui.getString("Automize.helpDebug")); //$NON-NLS-1$
    }
  }

  /**
   * Runs the script synchronously on the event dispatch thread, so the window cannot repaint until
   * eval returns.
   */
  private void test() {

    // The original streams are saved first so the finally block can put them back even when
    // writing the file or evaluating the script fails.
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    try {

      // clear text area
      outputText.setText(""); //$NON-NLS-1$
      // save script to a file
      File scriptFile = new File(Paths.SCRIPTS_FOLDER+File.separator+"testing_script"); //$NON-NLS-1$
      // Passing false overwrites the file, so each test replaces the previous testing_script
      // contents instead of appending to them.
      BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
      String script = scriptEditor.getText();
      bw.write(script);
      bw.close();
      // create a new system printstream and set it to the jtextarea in the ui
      PrintStream sysout = new PrintStream(new RedirectStream(outputText));
      System.setOut(sysout);
      System.setErr(sysout);
      // check the script to see if its java, groovy or javascript
      // and create a new scriptengine based on that
      ScriptEngineManager manager = new ScriptEngineManager();
      // The Java engine name is the default. A marker must be the very first characters of the
      // text, so "// groovy" with a space, or a marker after a blank line, still selects the Java
      // engine.
      ScriptEngine engine = manager.getEngineByName("java"); //$NON-NLS-1$
      if (script.startsWith("//groovy")) { //$NON-NLS-1$

        engine = manager.getEngineByName("groovy"); //$NON-NLS-1$
      }
      else if (script.startsWith("//javascript")) { //$NON-NLS-1$

        engine = manager.getEngineByName("javascript"); //$NON-NLS-1$
      }
      // execute
      Reader reader = new FileReader(scriptFile);
      // The script is read back from the saved file, not taken from the editor. If no engine is
      // registered under the chosen name, getEngineByName returns null, and this call ends in the
      // catch block, which prints its message and stack trace to the output area.
      engine.eval(reader);
      reader.close();
      sysout.close();
    }
    catch (Exception e) {
      // The error text goes directly into the output area, before finally restores the streams.
      outputText.append(Paths.line + "Error Message: " + e.getMessage() + Paths.line); //$NON-NLS-1$
      StringWriter stack = new StringWriter();
      e.printStackTrace(new PrintWriter(stack));
      String error = stack.toString();
      outputText.append(Paths.line + "Error stack trace: " + error + Paths.line); //$NON-NLS-1$
    }
    finally {
      // standard output and error point at the output area only while the script runs
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    // Appended after both success and failure, marking the end of the run.
    outputText.append(Paths.line + "Finished Testing Scripts" + Paths.line); //$NON-NLS-1$
  }

  
  
  private void test2() {

    try {

      // clear text area
      outputText.setText(""); //$NON-NLS-1$
      // save script to a file
      File scriptFile = new File(Paths.SCRIPTS_FOLDER+File.separator+"testing_script"); //$NON-NLS-1$
      BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
      String script = scriptEditor.getText();
      bw.write(script);
      bw.close();
      // create a new system printstream and set it to the jtextarea in the ui
      PrintStream sysout = new PrintStream(new RedirectStream(outputText));
      System.setOut(sysout);
      System.setErr(sysout);
      // check the script to see if its java, groovy or javascript
      // and create a new scriptengine based on that
      ScriptEngineManager manager = new ScriptEngineManager();
      ScriptEngine engine = manager.getEngineByName("java"); //$NON-NLS-1$
      if (script.startsWith("//groovy")) { //$NON-NLS-1$

        engine = manager.getEngineByName("groovy"); //$NON-NLS-1$
      }
      else if (script.startsWith("//javascript")) { //$NON-NLS-1$

        engine = manager.getEngineByName("javascript"); //$NON-NLS-1$
      }
      // execute in a background worker
      Reader reader = new FileReader(scriptFile);
      new ScriptRunner(engine, reader).execute();
      
      reader.close();
      sysout.close();
    }
    catch (Exception e) {
      outputText.append(Paths.line + "Error Message: " + e.getMessage() + Paths.line); //$NON-NLS-1$
      StringWriter stack = new StringWriter();
      e.printStackTrace(new PrintWriter(stack));
      String error = stack.toString();
      outputText.append(Paths.line + "Error stack trace: " + error + Paths.line); //$NON-NLS-1$
    }
    outputText.append(Paths.line + "Finished Testing Scripts" + Paths.line); //$NON-NLS-1$
  }


  
  
  
  /**
   * Disposes the frame; called when the Close button is pressed.
   */
  public void close() {
    dispose();
  }
}
