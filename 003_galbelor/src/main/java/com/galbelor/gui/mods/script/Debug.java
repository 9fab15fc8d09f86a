package com.galbelor.gui.mods.script;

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
import javax.swing.JTextPane;

/**
 * Frame for quickly testing script code. The script entered in the script textarea is saved to a temporary
 * file called 'testing_script' in the scripts folder and evaluated; its standard output and error, as well as
 * any error message, are displayed in the output textarea.
 *
 */
public class Debug extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	JButton closeButton;
	JButton testButton;
	JButton helpButton;
	JTextPane scriptText;
	JTextArea outputText;

	/**
	 * Constructs and display the GUI. It displays a textarea for entering the Scripting code, a debugging
	 * textarea, and a button for testing the script.
	 */
	public Debug(Frame owner) {
		// Prints the owner frame to standard output; the owner is not otherwise used, so the frame
		// has no parent window.
		System.out.println(owner);
		
		setTitle(MessagesGui.getString("Automize.helpDebug"));
		setBounds(new Rectangle(0, 0, 640, 640));
		getContentPane().setLayout(new BorderLayout(10, 10));

		closeButton = new JButton(MessagesGui.getString("All.close"));
		testButton = new JButton(MessagesGui.getString("Scripts.testButton"));
		helpButton = new JButton(MessagesGui.getString("All.help"));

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
		topButtons.add(closeButton);
		topButtons.add(helpButton);
		topButtons.add(new FeedBack(this.getClass().getName()).getButton());

		JPanel scriptButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		scriptButtons.add(testButton);

		JPanel buttonsPanel = new JPanel(new GridLayout(2, 1, 10, 10));
		buttonsPanel.add(topButtons);
		buttonsPanel.add(scriptButtons);
		getContentPane().add(buttonsPanel, BorderLayout.NORTH);
		
		JTabbedPane outputTab = new JTabbedPane();
		outputTab.add(outputScroller, "output");
		
		JTabbedPane scriptTab = new JTabbedPane();
		scriptTab.add(scriptScroller, "script");
		
		JSplitPane scriptSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		scriptSplitpane.setOneTouchExpandable(true);
		scriptSplitpane.add(scriptTab);
		scriptSplitpane.add(outputTab);
		getContentPane().add(scriptSplitpane, BorderLayout.CENTER);

		closeButton.addActionListener(this);
		testButton.addActionListener(this);
		helpButton.addActionListener(this);

		GuiUtils.centerMe(this);
		setVisible(true);
		setIconImage(MainToolbar.getApplicationImage());
		new HelpFile(this);
		// The divider is set after setVisible so the split pane has a real height; a proportional
		// location of 0.7 gives the script pane 70% of it.
		scriptSplitpane.setDividerLocation(0.7);
	}

	/**
	 * Disposes the frame.
	 */
	public void finalize() throws Throwable {
		dispose();
	}
	
	/**
	 * Performs the following actions:
	 * <ul>
	 * <li>Invokes {@link #close()} if 'Close' button is pressed.</li>
	 * <li>Invokes {@link #test()} if 'Test Scripts' button is pressed</li>
	 * </ul>
	 * 
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();

		if (src == closeButton) {
			close();
		} else if (src == testButton) {
			test();
		} else if (src == helpButton) {
			new HelpFile(MessagesGui.getString("Automize.helpDebug"));
		}
	}

	
	/**
	 * Tests the script code in the script textarea. 
	 * The output is redirected to the textarea at the bottom of the GUI.
	 */
	private void test() {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		try {

			outputText.setText("");

			// Every test overwrites the same 'testing_script' file, so two test runs from any open
			// frames share one file and the last write wins.
			File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + "testing_script");
			BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
			String script = scriptText.getText();
			bw.write(script);
			bw.close();

			PrintStream sysout = new PrintStream(new RedirectStream(outputText));
			// Both standard output and error go to the same stream, so the two are interleaved in
			// the output area in the order they are written. The redirection is process-wide and
			// is restored when the test ends.
			System.setOut(sysout);
			System.setErr(sysout);


			ScriptEngineManager manager = new ScriptEngineManager();
			// The engine defaults to the "java" alias; a script whose very first characters are
			// "//groovy" or "//javascript" picks that engine instead. Leading whitespace before
			// the marker keeps the default.
			ScriptEngine engine = manager.getEngineByName("java");

			if (script.startsWith("//groovy"))
				engine = manager.getEngineByName("groovy");
			else if (script.startsWith("//javascript"))
				engine = manager.getEngineByName("javascript");

			Reader reader = new FileReader(scriptFile);

			// If no engine is installed for the chosen name, getEngineByName returns null and this
			// call throws; the catch block then reports it in the output area.
			engine.eval(reader);
			reader.close();

			// Closing the stream only happens on success; after an exception the redirected stream
			// stays open.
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

		// Appended on both success and failure, so the output area always ends with this marker.
		outputText.append(Paths.line + "Finished Testing Scripts"+ Paths.line);
	}

	/**
	 * Disposes the Debug JFrame, that will close the window.
	 */
	public void close() {
		dispose();
	}
}
