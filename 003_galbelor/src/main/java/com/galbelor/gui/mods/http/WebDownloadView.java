/*
 * Shows a window listing downloaded web files, read from a list file in the settings folder where
 * each line holds a task and a file path separated by "=". The constructor loads that list into
 * static table data, or into one empty placeholder row, and then builds a table with delete and
 * view buttons. It removes the placeholder row when no lines were counted. View opens the selected
 * path with the desktop browser. Delete removes the file from disk, its table row and its line in
 * the list file. The table, its model and its data are static, so they are shared between the
 * static loaders and every window.
 */
package com.galbelor.gui.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the list of downloaded web files on the screen
 *
 */
public class WebDownloadView extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    JButton deleteButton;
    JButton viewButton;
    JScrollPane FilePane;
    public static JTable FileTable;
    /**
     * Column 1 holds the file path that view and delete read back from the selected row.
     */
    public static Object[] TableColumns = {Messages.getString("Task.TASK_TITLE"), MessagesGui.getString("WebDownloadView.webFileCol")};
    /**
     * Count of lines in the list file; zero means the data holds only the placeholder row.
     */
    public static int totalFiles = 0;
    public static DefaultTableModel FileModel;
    public static Object[] dataRow = new Object[TableColumns.length];
    public static Object[][] FileData;
    
    public WebDownloadView(){
        super(MessagesGui.getString("WebDownloadView.viewWebDownTit"));
        
        // Seeding runs when zero lines were counted, for example for an existing empty list file.
        // The model then starts with one empty row, which is removed further down.
        readDownloadList();
        if (totalFiles == 0) {
            seedDownloadList();
        }
        
	int frameWidth;
	int frameHeight;
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension scrnSize = toolkit.getScreenSize();
	// Each side is 12/20 of the screen, so 1920x1080 gives 1152x648; the multiplication is done
	// before the integer division.
	frameWidth = scrnSize.width * 12/20;
	frameHeight = scrnSize.height * 12/20;
	setBounds(new Rectangle(0,0,frameWidth,frameHeight));
			
	getContentPane().setLayout(new BorderLayout(10,5));
	deleteButton = new JButton(MessagesGui.getString("WebDownloadView.delBut"));
	viewButton = new JButton(MessagesGui.getString("WebDownloadView.viewBut"));
	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(deleteButton);
	p1.add(viewButton);		
        p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1,BorderLayout.NORTH);
	
	// FileData must already be set by readDownloadList or seedDownloadList, which is why they run
	// first.
	FileModel = new SimpleTableModel(FileData, TableColumns);
	FileTable = new JTable(FileModel);
	// With auto-resize off, the widths set by ColumnWidths are kept and the pane scrolls
	// horizontally instead.
	FileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        FileTable.getTableHeader().setReorderingAllowed(false);
	ColumnWidths.setColumnWidths(FileTable, TableColumns);
	FileTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
	FilePane = new JScrollPane(FileTable);				
        // The placeholder row is removed only after the table and its column widths are set up.
        if (totalFiles == 0){
            FileModel.removeRow(0);
        }
        getContentPane().add(FilePane,BorderLayout.CENTER);
	
	deleteButton.addActionListener(this);
	viewButton.addActionListener(this);
	
	pack();
	GuiUtils.centerMe(this);
	this.setIconImage(MainToolbar.getApplicationImage());
        this.setVisible(true);
	new HelpFile(this);
    
	this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                selectedExit();
        }});
    }
    
    @Override
    public void finalize() throws Throwable	{
        try {
            dispose();
        } 
        finally {}
    }
    
    /**
     * Listen for events.
     * User selected action
     */
    public void actionPerformed(ActionEvent ae){
        try {
            String cmd = ae.getActionCommand();
            // Commands are compared with the button labels, because a JButton's action command
            // defaults to its text.
            if (cmd.equals(MessagesGui.getString("WebDownloadView.delBut"))){deleteFile();}
            if (cmd.equals(MessagesGui.getString("WebDownloadView.viewBut"))){selView();}		
        }
        catch(Exception e){Log.debug(e);}
    }
    
    /**
     * Assigned to closing button
     * Exit without changing the configuration
     */
    public void selectedExit() {
        dispose();
    }

    /**
     * Opens the selected file in the desktop browser
     */
    public void selView() {
        try {
            if (FileTable.getSelectedRow() == -1) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("WebDownloadView.plsSelFileMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            int task = FileTable.getSelectedRow();
            // The table has no sorter and header reordering is off, so the selected view row and
            // column 1 match the model's task and path.
            String file = FileTable.getValueAt(task, 1).toString();
            Desktop.getDesktop().browse(new File(file).toURI());
        }
        catch (Exception e) {Log.debug(e);}
    }
    
    /**
     * Deletes the selected file and removes it from the list
     */
    public void deleteFile() {
        try {
            if (FileTable.getSelectedRow() == -1) {
                JOptionPane.showMessageDialog(null, MessagesGui.getString("WebDownloadView.plsSelFileMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            int task = FileTable.getSelectedRow();
            String file = FileTable.getValueAt(task, 1).toString();
            File f = new File(file);
            // The result of delete is ignored, so the row and the list line are removed even if
            // the file was already gone.
            f.delete();
            FileModel.removeRow(task);
            deleteRowFromFile(file);
        }
        catch (Exception e) {Log.debug(e);}
    }

    /**
     * Rewrites the list file, keeping only lines whose second "=" token differs from the path, so
     * every line with that path is dropped. A line without "=" throws, which is logged, and the
     * file is left unchanged.
     */
    public void deleteRowFromFile(String file) {
        try {
            String listFile = Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd";
            BufferedReader br = new BufferedReader(new FileReader(listFile));
            String line;
            ArrayList<String> list = new ArrayList<String>();
            while ((line = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, "=");
                st.nextToken();
                String fileValue = st.nextToken();
                if (!fileValue.equals(file)) {
                    list.add(line);
                }
            }
            br.close();

            // FileWriter truncates, so the kept lines replace the whole file.
            BufferedWriter bw = new BufferedWriter(new FileWriter(listFile));
            for (int i = 0; i < list.size(); i++) {
                String row = list.get(i).toString();
                bw.write(row, 0, row.length());
                bw.newLine();
            }
            bw.close();
        }
        catch (Exception e) {Log.debug(e);}
    }

    /**
     * Reads the download list file into the table data
     */
    public static void readDownloadList() {
        try {
            String line;
            String listFile = Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd";
            File f = new File(listFile);
            // createNewFile makes an empty file and returns true only when none existed, so a
            // first run gets the placeholder row.
            if (f.createNewFile()) {
                // File did not exist, so probably the first time
                seedDownloadList();
                return;
            }

            BufferedReader br = new BufferedReader(new FileReader(listFile));
            // The file is read twice: the first pass counts lines to size the array, and the
            // second fills it.
            totalFiles = 0;
            while ((line = br.readLine()) != null) {
                totalFiles++;
            }
            FileData = new Object[totalFiles][TableColumns.length];
            br.close();
            br = new BufferedReader(new FileReader(listFile));
            int linesRead = 0;
            while ((line = br.readLine()) != null) {
                // A line "T1=page.html" gives task "T1" in column 0 and "page.html" in column 1. A
                // line without "=" throws, and the catch resets the data to the placeholder row.
                StringTokenizer st = new StringTokenizer(line, "=");
                FileData[linesRead][0] = st.nextToken();
                FileData[linesRead][1] = st.nextToken();
                linesRead++;
            }
            br.close();
        }
        catch (Exception e) {seedDownloadList();Log.debug(e);}
    }

    /**
     * Fills the table data with a single empty placeholder row
     */
    public static void seedDownloadList() {
        // Resetting the count to zero makes the constructor remove this placeholder row after
        // building the table.
        totalFiles = 0;
        FileData = new Object[1][TableColumns.length];
        FileData[0][0] = new String("");
        FileData[0][1] = new String("");
    }
}
