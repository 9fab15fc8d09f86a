/*
 * Moves task or schedule property files to and from one delimited text file. Export writes one
 * line per file: its path, then the value of each key in CLM.taskParameters or
 * CLM.scheduleParameters, in array order, joined by the chosen delimiter. Import reads each line
 * back, maps the tokens after the path to the same key array by position, and writes one property
 * file per line. It then reloads the matching tree, and for schedules it asks the engine to
 * recreate them. Both directions depend on the same key order, so reordering those arrays changes
 * how existing export files are read.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.CLM;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.SchedulePane;
import com.galbelor.gui.core.TaskPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * <p>
 * Title: ImportExport
 * </p>
 * <p>
 * Description: Dialog to import/export task and schedule data to a delimited file
 * </p>
 */

public class ImportExport extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    JButton exportButton;
    JButton importButton;
    JButton helpButton;
    JButton targetFileButton;

    JLabel delimiterLabel;
    JLabel targetFileLabel;
    JLabel treeLabel;

    JTextField targetFileText;

    JComboBox treeBox;
    JComboBox delimiterBox;

    /**
     * Multi-character presets; the combo box is made editable so the user can also type another
     * delimiter.
     */
    Object[] delimiterItems = { "@%%@", "%@@%", "@##@" };

    /**
     * These localized titles serve as the table choices and as the keys importData and exportData
     * compare against. A title must match exactly to select a branch.
     */
    String taskFiles = MessagesGui.getString("ImportExport.taskFilTit");
    String scheduleFiles = MessagesGui.getString("ImportExport.schFilTit");

    Object[] treeItems = { taskFiles, scheduleFiles };

    public ImportExport(final Frame f) {
        super(f, MessagesGui.getString("Automize.fileImportExport"), false);

        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension scrnSize = toolkit.getScreenSize();
        // The dialog starts at 85% of screen width and 80% of its height, for example 1632x864 on
        // a 1920x1080 screen. The later pack() resizes it to its preferred size.
        final int frameWidth = (scrnSize.width * 17) / 20;
        final int frameHeight = (scrnSize.height * 8) / 10;

        setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
        getContentPane().setLayout(new BorderLayout(10, 5));

        helpButton = new JButton(MessagesGui.getString("All.help"));
        exportButton = new JButton(MessagesGui
                .getString("ImportExport.export"));
        importButton = new JButton(MessagesGui
                .getString("ImportExport.import"));
        targetFileButton = new JButton(Images.DIR24);
        // A fixed command lets actionPerformed recognise this icon button. The other buttons keep
        // their label text as their command.
        targetFileButton.setActionCommand("targetBrowse");
        targetFileButton.setBorderPainted(false);

        targetFileLabel = new JLabel(MessagesGui
                .getString("ImportExport.filePath"), SwingConstants.RIGHT);
        treeLabel = new JLabel(MessagesGui
                .getString("ImportExport.tableLabel"), SwingConstants.RIGHT);
        delimiterLabel = new JLabel(MessagesGui
                .getString("ImportExport.dataDelimiterLabel"),
                SwingConstants.RIGHT);
        targetFileText = new JTextField(25);
        targetFileText.setToolTipText(MessagesGui
                .getString("ImportExport.filePath"));
        targetFileText.addMouseListener(new CopyPasteClipboard(
                targetFileText));
        delimiterBox = new JComboBox(delimiterItems);
        delimiterBox.setEditable(true);
        delimiterBox.setToolTipText(MessagesGui
                .getString("ImportExport.dataDelimiterLabel"));
        treeBox = new JComboBox(treeItems);

        final JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(importButton);
        p1.add(exportButton);
        p1.add(helpButton);
        p1.add(new FeedBack(getClass().getName()).getButton());
        getContentPane().add(p1, BorderLayout.NORTH);

        final int strut = 5;
        // Find max width of field labels
        int biggestLabelSize = Math.max(targetFileLabel.getPreferredSize().width,
                delimiterLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,
                treeLabel.getPreferredSize().width);

        final JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5.add(targetFileLabel);
        p5 // use an invisible strut to align name text boxes
                .add(Box.createHorizontalStrut(strut
                        - targetFileLabel.getPreferredSize().width
                        + biggestLabelSize));
        p5.add(targetFileText);
        p5.add(targetFileButton);

        final JPanel p5b = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5b.add(treeLabel);
        p5b // use an invisible strut to align name text boxes
                .add(Box.createHorizontalStrut(strut
                        - treeLabel.getPreferredSize().width
                        + biggestLabelSize));
        p5b.add(treeBox);

        final JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p7.add(delimiterLabel);
        p7 // use an invisible strut to align name text boxes
                .add(Box.createHorizontalStrut(strut
                        - delimiterLabel.getPreferredSize().width
                        + biggestLabelSize));
        p7.add(delimiterBox);

        // Four stacked rows: the warning text, then the table choice, the delimiter and the file
        // path.
        final JPanel p11 = new JPanel(new GridLayout(4, 1, 5, 0));
        p11.add(new JLabel(MessagesGui.getString("ImportExport.warnLab")));
        p11.add(p5b);
        p11.add(p7);
        p11.add(p5);

        getContentPane().add(p11, BorderLayout.CENTER);

        // Add listeners
        importButton.addActionListener(this);
        exportButton.addActionListener(this);
        helpButton.addActionListener(this);
        targetFileButton.addActionListener(this);

        pack();
        GuiUtils.centerMe(this);
        setVisible(true);
        new HelpFile(this);

    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        try {
            final String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("ImportExport.export"))) {
                exportData();
            } else if (cmd.equals(MessagesGui.getString("ImportExport.import"))) {
                importData();
            } else if (cmd.equals(MessagesGui.getString("All.help"))) {
                new HelpFile(MessagesGui.getString("Automize.fileImportExport"));
            } else if (cmd.equals("targetBrowse")) {
                targetBrowse();
            }
        } catch (final Exception e) {
            Log.debug(e);
        }
    }

    /**
     * Reads the file named in the text field and writes one task or schedule file per line. The
     * selected table decides which key array and folder apply.
     */
    private void importData() {
        try {
            String filesPath;
            String parKey;
            String val;
            int i;
            final String tree = treeBox.getSelectedItem().toString();
            final String delimiter = delimiterBox.getSelectedItem().toString();
            final String sourceFile = targetFileText.getText();
            final File f = new File(sourceFile);

            // isFile is false both for a missing path and for a directory, so either case stops
            // here with an error dialog.
            if (!f.isFile()) {
                JOptionPane.showMessageDialog(null, MessagesGui
                        .getString("ImportExport.filNotExistMsg"), MessagesGui
                        .getString("All.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (tree.equals(taskFiles)) {
                final BufferedReader br = new BufferedReader(new FileReader(
                        targetFileText.getText()));
                String rowData;
                // Each line gets a fresh Properties, so no values carry over from the previous
                // row.
                while ((rowData = br.readLine()) != null) {
                    final Properties props = new Properties();
                    final ArrayList ar = UtilityMethods.getTokens(rowData,
                            delimiter);

                    filesPath = ar.get(0).toString();

                    // Dropping the path token shifts the rest down, so token i lines up with
                    // CLM.taskParameters[i]. A row with more value tokens than keys makes the
                    // lookup throw, and that ends the import in the catch below.
                    ar.remove(0);
                    for (i = 0; i < ar.size(); i++) {
                        val = ar.get(i).toString();
                        parKey = CLM.taskParameters[i];
                        props.put(parKey, val);
                        // When the path token is empty, the file is named after the value of the
                        // Task.TASK_TITLE key inside the tasks folder. For example, title Backup
                        // gives TASKS_FOLDER/Backup.
                        if (parKey.equals("Task.TASK_TITLE")
                                && filesPath.equals("")) {
                            filesPath = Paths.TASKS_FOLDER + File.separator
                                    + val;
                        }
                    }
                    // Writes the row even when the title key never appears, in which case
                    // filesPath may still be the empty first token.
                    WriteData.writeTaskData(filesPath, props);
                }
                br.close();
                // Reloads the task tree so the imported files show without a restart.
                TaskPane.taskPane.reloadTree(null, null);
                JOptionPane.showMessageDialog(null, MessagesGui
                        .getString("ImportExport.tasksUpdMsg"), MessagesGui
                        .getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
            }
            if (tree.equals(scheduleFiles)) {
                final BufferedReader br = new BufferedReader(new FileReader(
                        targetFileText.getText()));
                String rowData;
                while ((rowData = br.readLine()) != null) {
                    final Properties props = new Properties();
                    final ArrayList ar = UtilityMethods.getTokens(rowData,
                            delimiter);

                    filesPath = ar.get(0).toString();

                    ar.remove(0);
                    for (i = 0; i < ar.size(); i++) {
                        val = ar.get(i).toString();
                        // Schedules use their own key array, but an empty path falls back the same
                        // way on the Task.TASK_TITLE key, this time under the schedules folder.
                        parKey = CLM.scheduleParameters[i];
                        props.put(parKey, val);
                        if (parKey.equals("Task.TASK_TITLE")
                                && filesPath.equals("")) {
                            filesPath = Paths.SCHEDULES_FOLDER + File.separator
                                    + val;
                        }
                    }
                    WriteData.writeScheduleData(filesPath, props);
                }
                br.close();
                SchedulePane.schedulePane.reloadTree(null, null);
                // Tells the engine server to rebuild schedules from the files just written, so
                // imported schedules take effect.
                EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
                JOptionPane.showMessageDialog(null, MessagesGui
                        .getString("ImportExport.schUpdMsg"), MessagesGui
                        .getString("All.info"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } catch (final Exception e) {
            // Any failure, such as a malformed row, lands here after the rows already processed
            // have been written. Those files stay on disk.
            Log.debug(e);
            final String msg = MessagesGui.getString("ImportExport.errImpDatMsg") + Paths.line
                    + MessagesGui.getString("ImportExport.errImpDat1Msg") + Paths.line
                    + MessagesGui.getString("ImportExport.errImpDat2Msg") + Paths.line
                    + MessagesGui.getString("ImportExport.errImpDat3Msg") + Paths.line
                    + MessagesGui.getString("ImportExport.errImpDat4Msg");
            JOptionPane.showMessageDialog(null, msg, MessagesGui
                    .getString("All.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void exportData() {
        try {
            final String tree = treeBox.getSelectedItem().toString();
            final String delimiter = delimiterBox.getSelectedItem().toString();
            final File f = new File(targetFileText.getText());
            if (!f.exists()) {
                // createNewFile throws if the parent folder does not exist, and the catch then
                // shows that exception's message.
                f.createNewFile();
            }
            if (tree.equals(taskFiles)) {
                // Get a filehandle
                final BufferedWriter bw = new BufferedWriter(new FileWriter(
                        targetFileText.getText()));
                final Vector taskList = ReadData.getTaskFiles();
                for (int i = 0; i < taskList.size(); i++) {
                    String val;
                    final String taskFilepath = ((File) taskList.get(i))
                            .getPath();
                    // The absolute path comes first so a later import writes each row back to the
                    // same file.
                    bw.write(taskFilepath); // First write path
                    bw.write(delimiter);
                    final Properties props = UtilityMethods
                            .loadProperties(taskFilepath);
                    for (int j = 0; j < CLM.taskParameters.length; j++) {
                        val = props.getProperty(CLM.taskParameters[j], "");
                        bw.write(val);
                        // The delimiter goes only between values, never after the last one. Import
                        // therefore sees exactly N value tokens after the path.
                        if (j < CLM.taskParameters.length - 1) {
                            bw.write(delimiter);
                        }
                    }
                    bw.newLine();
                }
                bw.close();
            }
            if (tree.equals(scheduleFiles)) {
                // Get a filehandle
                final BufferedWriter bw = new BufferedWriter(new FileWriter(
                        targetFileText.getText()));
                // Same layout as the task branch, but over the schedule files and the schedule key
                // array.
                final Vector schList = ReadData.getScheduleFiles();
                for (int i = 0; i < schList.size(); i++) {
                    String val;
                    final String schedFilepath = ((File) schList.get(i))
                            .getPath();
                    bw.write(schedFilepath); // First write path
                    bw.write(delimiter);
                    final Properties props = UtilityMethods
                            .loadProperties(schedFilepath);
                    for (int j = 0; j < CLM.scheduleParameters.length; j++) {
                        val = props.getProperty(CLM.scheduleParameters[j], "");
                        bw.write(val);
                        if (j < CLM.scheduleParameters.length - 1) {
                            bw.write(delimiter);
                        }
                    }
                    bw.newLine();
                }
                bw.close();
            }
            // Reached after either branch finishes without an exception and names the file
            // written.
            JOptionPane.showMessageDialog(
                    null,
                    MessagesGui.getString("ImportExport.filSavMsg")
                            + f.getPath(), MessagesGui.getString("All.info"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (final Exception e) {
            Log.debug(e);
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage(),
                    MessagesGui.getString("All.info"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Uses an open dialog for both import and export. It only fills the path field; cancelling
     * leaves the field unchanged.
     */
    private void targetBrowse() {
        final JFileChooser chooser = new JFileChooser();
        final int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final String file = chooser.getSelectedFile().getPath();
            targetFileText.setText(file);
        }
    }
}
