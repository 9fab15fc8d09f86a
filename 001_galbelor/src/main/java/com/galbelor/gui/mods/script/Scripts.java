package com.galbelor.gui.mods.script;

import bsh.Interpreter;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.mods.script.syntax.Syntax.HighlightedDocument;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.OpenBrowser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Script task editor using BeanShell.
 * 
 * This class implements a gui script editor that can test scripts
 * and saves them to the scripts folder
 */
public class Scripts extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    JButton closeButton;
    JButton applyButton;
    JButton testButton;
    JButton helpButton;
    JButton examplesButton;
    JButton reviewButton;
    JCheckBox redirectCheck;
    JLabel titleLabel;
    JTextField titleText;
    JTextPane scriptText;
    JTextArea outputText;
    String path;

    public Scripts(Frame f, String path) {
        // initialise the GUI
        System.out.println(f);
        setTitle(Messages.getString("TaskTypes.SCRIPT"));
        setBounds(new Rectangle(0, 0, 640, 640));
        getContentPane().setLayout(new BorderLayout(10, 10));

        // define the buttons
        closeButton = new JButton(MessagesGui.getString("All.close"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        testButton = new JButton(MessagesGui.getString("Scripts.testButton"));
        examplesButton = new JButton(MessagesGui.getString("Scripts.examplesButton"));
        reviewButton = new JButton(MessagesGui.getString("Scripts.reviewButton"));
        helpButton = new JButton(MessagesGui.getString("All.help"));

        // title for the task
        titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT);
        titleText = new JTextField(10);
        titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));

        // redirect output of script
        redirectCheck = new JCheckBox(MessagesGui.getString("Scripts.redirectStdoutCheck"), true);

        // the main script text area
        HighlightedDocument doc = new HighlightedDocument();
        scriptText = new JTextPane();
        scriptText.setDocument(doc);
        scriptText.addMouseListener(new CopyPasteClipboard(scriptText)); // adds edit menu options to the text field
        scriptText.setSize(640, 480);
        JScrollPane scriptScroller = new JScrollPane(scriptText);
        scriptScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scriptScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        // output of the testing Scripts
        outputText = new JTextArea(8, 50);
        outputText.addMouseListener(new CopyPasteClipboard(outputText)); // add edit menu options
        JScrollPane outputScroller = new JScrollPane(outputText);
        outputScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        outputScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        // and put it in a panel
        JPanel topButtons = new JPanel(new FlowLayout());
        topButtons.add(applyButton);
        topButtons.add(closeButton);
        topButtons.add(helpButton);
        topButtons.add((new FeedBack(this.getClass().getName())).getButton());
        JPanel scriptButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        scriptButtons.add(testButton);
        scriptButtons.add(examplesButton);
        scriptButtons.add(reviewButton);
        JPanel buttonsPanel = new JPanel(new GridLayout(2, 1, 10, 10));
        buttonsPanel.add(topButtons);
        buttonsPanel.add(scriptButtons);
        getContentPane().add(buttonsPanel, BorderLayout.NORTH);

        // put the controls to edit title and save as in another panel
        JPanel settingsPanel = new JPanel(new GridLayout(10, 1, 10, 10));
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePanel.add(titleLabel);
        titlePanel.add(titleText);
        settingsPanel.add(new JLabel(""));
        settingsPanel.add(titlePanel);
        settingsPanel.add(redirectCheck);

        // add the script text into a panel in a Tab Pane for the central area
        JTabbedPane outputTab = new JTabbedPane();
        outputTab.add(outputScroller, "output");
        JSplitPane scriptSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        scriptSplitpane.setOneTouchExpandable(true);
        scriptSplitpane.add(scriptScroller);
        scriptSplitpane.add(outputTab);
        JTabbedPane mainTabpane = new JTabbedPane();
        mainTabpane.add(settingsPanel, "Settings");
        mainTabpane.add(scriptSplitpane, "Script");
        getContentPane().add(mainTabpane, BorderLayout.CENTER);

        // add the Listeners
        applyButton.addActionListener(this);
        closeButton.addActionListener(this);
        testButton.addActionListener(this);
        examplesButton.addActionListener(this);
        reviewButton.addActionListener(this);
        helpButton.addActionListener(this);

        // load the script data
        this.path = path;
        loadData();

    // show the gui to the user
        GuiUtils.centerMe(this);
        this.setVisible(true);
        setIconImage(GlobalsGui.getApplicationImage());
        // The help hook needs the frame already shown, so it stays after setVisible.
        new HelpFile(this); // hint, need to put this after setvisible(true) as it requires an instance of the gui
        // The divider is set last because a proportional location only takes effect once the split
        // pane has been laid out, which happens when the frame is made visible.
        scriptSplitpane.setDividerLocation(0.7);
    }

    /**
     * Load the script data of the task at path
     */
    public void loadData() {
        // get the task title, script text and redirect setting
        if (path.length() > 0) {
            try {
                // The title read from the task file doubles as the script's file name in the
                // scripts folder, so renaming a task changes which file is loaded and saved.
                String title = ReadData.getPar(path, "Task.TASK_TITLE");
                titleText.setText(title);
                File file = new File(Paths.SCRIPTS_FOLDER + File.separator + title);
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = "";
                String script = "";
                // Each line is rejoined with Paths.line, so the editor gets the platform separator
                // even if the file used another; a missing trailing newline in the file still ends
                // with one here.
                while ((line = br.readLine()) != null)
                    script += line + Paths.line;
                br.close();
                scriptText.setText(script);
                String temp = ReadData.getPar(path, Task.PARAMETERS[1]);
                // Only the exact string "false" clears the box; any other value, or a missing
                // parameter, leaves redirect on, its default.
                if (temp.equals("false"))
                    redirectCheck.setSelected(false);
            } catch (Exception e) {
                // Any failure, such as a missing script file, is only logged; the fields keep
                // whatever was set before the failure, so the title may show with an empty script.
                Log.debug(e);
            }
        }
    }

    /**
     * safely kill the window
     */
    public void finalize() throws Throwable {
        // Disposes the frame if it is collected without being closed; disposing twice is harmless.
        dispose();
    }

    /**
     * Respond to button pushes
     */
    public void actionPerformed(ActionEvent ae) {
        Object src = ae.getSource();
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
        } else if (src == helpButton) {
            new HelpFile("TaskTypes.SCRIPT");
        }
    }

    /**
     * display what to do to have the script reviewed
     */
    private void review() {
        String msg = "You can send your script to Example Vendor for review" + Paths.line + "1) Send an email to support@vendor.example" + Paths.line + "2) Subject = Automize script review request" + Paths.line + "3) Explain what your script does." + Paths.line + "4) Copy and paste your script into the email message." + Paths.line
                + "5) Copy and paste any output from your Test into the email message." + Paths.line + "NOTE: This is a free service for licensed users ONLY, for small <30-50 line GENERIC scripts" + Paths.line + "NOTE: Larger customer specific scripts will require a separate contract.  See help file for details";
        JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Open browser on a file system URL
     */
    private void examples() {
        try {
            // The examples index is built as a file URL under the main folder; on Windows it is
            // turned back into a plain path because browsers launched there may not accept the
            // "file:" form.
            String url = "file:" + Paths.MAIN_FOLDER + File.separator + "example_scripts" + File.separator + "index.htm";
            if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                String path = (new URL(url)).getFile();
                File f = new File(path);
                url = f.getPath();
            }
            OpenBrowser.displayURL(url);
        } catch (MalformedURLException e) {
            String msg = "Failed to launch browser. Example Scripts are located in the 'example_scripts' folder";
            JOptionPane.showMessageDialog(null, msg, MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * User requested to Test a Script, so write the script text to the testing script file
     * then run BeanShell on that text file, and redirect all script output to the Output Text Area
     */
    private void test() {
        try {
            outputText.setText("");
            // Every test overwrites the same fixed file, so tests never touch the saved script
            // named after the task title.
            File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + "testing_script");
            BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
            String script = scriptText.getText();
            bw.write(script);
            bw.close();
            // now point all output and error streams to the output panel
            PrintStream oldOut = System.out;
            PrintStream oldErr = System.err;
            PrintStream sysout = new PrintStream(new RedirectStream(outputText));
            System.setOut(sysout);
            System.setErr(sysout);
            // run the script with BeanShell
            try {
                Interpreter I = new Interpreter();
                I.source(scriptFile.getAbsolutePath());
            } finally {
                System.setOut(oldOut);
                System.setErr(oldErr);
            }
        } catch (Exception e) {
            outputText.append(Paths.line + "Error Message: " + e.getMessage() + Paths.line);
            StringWriter stack = new StringWriter();
            e.printStackTrace(new PrintWriter(stack));
            String error = stack.toString();
            outputText.append(Paths.line + "Error stack trace: " + error + Paths.line);
        }
        // Printed whether the script succeeded or failed, marking the end of each run.
        outputText.append(Paths.line + "Finished Testing Scripts" + Paths.line);
    }

    /**
     * close the dialog
     */
    public void close() {
        dispose();
    }

    /**
     * Save Script text to file and also save Task Details
     */
    public void save() {
        try {
            Properties props = new Properties();
            String titleSelected = titleText.getText();
            // check for bad titles
            if (titleSelected.equals("")) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Validity checking is delegated; if it throws, the catch below reports it and nothing is
            // saved.
            TaskTree.checkValidTitle(titleSelected, path, false);
            // collect the task details
            props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
            props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SCRIPT"));
            props.setProperty("Task.TASK_TITLE", titleText.getText());
            // The first parameter holds the title, which is also the script file name that the
            // task later loads.
            props.setProperty(Task.PARAMETERS[0], titleText.getText());
            // Stored as "true" or "false", matching the exact "false" test in loadData.
            props.setProperty(Task.PARAMETERS[1], new Boolean(redirectCheck.isSelected()).toString());
            // save the script text
            File scriptFile = new File(Paths.SCRIPTS_FOLDER + File.separator + titleSelected);
            BufferedWriter bw = new BufferedWriter(new FileWriter(scriptFile, false));
            String script = scriptText.getText();
            bw.write(script);
            bw.close();

            // update the info into the GUI table
            TaskPane.updateTaskTable(props, path);
        } catch (Exception e) {
            Log.debug(e);
            JOptionPane.showMessageDialog(null, e.getMessage(), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
