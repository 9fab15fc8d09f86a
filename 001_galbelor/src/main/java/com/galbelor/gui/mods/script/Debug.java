/*
 * Opens a window where a BeanShell script is typed, run and its printed output shown. The test
 * button writes the script pane's text to a fixed "testing_script" file in the scripts folder,
 * overwriting any earlier one. A new Interpreter then sources that file while System.out and
 * System.err both feed a RedirectDebugStream into the output area. Exceptions are appended to the
 * output area as a message and a stack trace, and the original streams are restored afterwards.
 * The close, test and help buttons all dispatch through the one actionPerformed.
 */
package com.galbelor.gui.mods.script;

import bsh.Interpreter;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.mods.script.syntax.Syntax.HighlightedDocument;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * 
 * <b>Script Debugger utility</b><br>
 * <i>Used to test script steps in a script File</i><br>
 * 
 */
public class Debug extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton closeButton;

	JButton testButton;

	JButton helpButton;

	/**
	 * Uses the HighlightedDocument set in the constructor; its whole text is written to disk on
	 * each test.
	 */
	JTextPane scriptText;

	/**
	 * Cleared at the start of each test, then receives the script's printed output, any error
	 * details and a closing line.
	 */
	JTextArea outputText;

	public Debug(Frame f) {

		System.out.println(f);

		this.setTitle(MessagesGui.getString("Automize.helpDebug"));

		this.setBounds(new Rectangle(0, 0, 640, 640));
		// The 10-pixel gaps separate the button panel at NORTH from the split pane at CENTER.
		this.getContentPane().setLayout(new BorderLayout(10, 10));
		closeButton = new JButton(MessagesGui.getString("All.close"));

		testButton = new JButton(MessagesGui.getString("Scripts.testButton"));
		helpButton = new JButton(MessagesGui.getString("All.help"));

		HighlightedDocument doc = new HighlightedDocument();

		scriptText = new JTextPane();
		scriptText.setDocument(doc);

		scriptText.addMouseListener(new CopyPasteClipboard(scriptText));

		scriptText.setSize(640, 480);
		JScrollPane scriptScroller = new JScrollPane(scriptText);
		// Both scroll bars always show, for the script pane here and for the output pane below.
		scriptScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scriptScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		// 8 rows by 50 columns is only the preferred size; the split pane decides the final
		// height.
		outputText = new JTextArea(8, 50);

		outputText.addMouseListener(new CopyPasteClipboard(outputText));

		JScrollPane outputScroller = new JScrollPane(outputText);

		outputScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		outputScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		JPanel buttonsPanel_Top = new JPanel(new FlowLayout());

		// First add some top level buttons
		buttonsPanel_Top.add(closeButton);
		buttonsPanel_Top.add(helpButton);
		// Only the button of this FeedBack is kept, built from this class's fully qualified name.
		buttonsPanel_Top.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel buttonsPanel_script = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Add some buttons for the top level script
		buttonsPanel_script.add(testButton);

		// Two rows: the general buttons above, the test button below.
		JPanel buttonsPanel = new JPanel(new GridLayout(2, 1, 10, 10));

		buttonsPanel.add(buttonsPanel_Top);
		buttonsPanel.add(buttonsPanel_script);

		this.getContentPane().add(buttonsPanel, BorderLayout.NORTH);
		JTabbedPane outputTab = new JTabbedPane();
		outputTab.add(outputScroller, "output");

		JTabbedPane scriptTab = new JTabbedPane();
		scriptTab.add(scriptScroller, "script");

		// Continuous layout is on, so both panes redraw while the divider is dragged.
		JSplitPane scriptSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		scriptSplitpane.setOneTouchExpandable(true);
		scriptSplitpane.add(scriptTab);
		scriptSplitpane.add(outputTab);

		this.getContentPane().add(scriptSplitpane, BorderLayout.CENTER);

		// This frame is the single listener for all three buttons; actionPerformed tells them
		// apart by source.
		closeButton.addActionListener(this);
		testButton.addActionListener(this);
		helpButton.addActionListener(this);

		GuiUtils.centerMe(this);
		this.setVisible(true);

		this.setIconImage(MainToolbar.getApplicationImage());

		new HelpFile(this);

		// Called after setVisible because a proportional divider location has no effect until the
		// split pane is on screen with a size; 0.7 gives the script pane 70 percent of the height.
		scriptSplitpane.setDividerLocation(0.7d);

	}

	public void finalize() throws Throwable {
		this.dispose();
	}

	/**
	 * Handles the button clicks
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();

		// Compares by identity against the stored button references.
		if (src == closeButton) {
			close();
		} else if (src == testButton) {
			test();
		} else if (src == helpButton) {
			new HelpFile(MessagesGui.getString("Automize.helpDebug"));
		}
	}

	private void test() {
		// The original streams are kept so the finally block can restore them even if writing the
		// file or running the script throws.
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		try {
			this.outputText.setText("");
			// create file to write script to...
			File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + "testing_script");
			// Passing false truncates the file, so each test replaces the previous script.
			BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
			// read the script from the text area
			String script = this.scriptText.getText();
			// use a buffered writter to write the file to disk
			bw.write(script);
			bw.close();

			// Each byte the script prints is appended to outputText as one character.
			PrintStream sysout = new PrintStream(new RedirectDebugStream(outputText)); // Print stream redirected to screen
			// Standard output and error point at the output area only while the test runs.
			System.setOut(sysout);
			System.setErr(sysout);

			// A fresh interpreter per test keeps variables from earlier runs out of this one.
			Interpreter interpreter = new Interpreter();
			// Evaluate the file
			interpreter.source(scriptFile.getAbsolutePath());
		} catch (Exception e) {
			// Paths.line frames each block; a null exception message prints as "null".
			outputText.append(Paths.line + "Error Message: " + e.getMessage() + Paths.line);
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			String error = stack.toString();

			outputText.append(Paths.line + "Error stack trace: " + error + Paths.line);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// Appended after the streams are restored, on both success and failure.
		outputText.append(Paths.line + "Finished Testing Scripts" + Paths.line);
	}

	/**
	 * Does the same as pressing the close button.
	 */
	public void close() {
		dispose();
	}

} // end of class
