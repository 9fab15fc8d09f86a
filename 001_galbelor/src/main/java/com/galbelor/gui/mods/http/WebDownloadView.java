/*
 * Shows the saved web download list in a table and lets the user delete an entry or open it in a
 * separate process. readDownloadList fills the static FileData array from the list file, one
 * title=path pair per line, and the constructor builds the table model from that array, so it must
 * run first. An empty list gets one blank placeholder row, which is removed again once the model
 * exists. Deleting removes the file on disk, the table row and the matching list lines; viewing
 * hands the path as a file: URL to a new process.
 */
package com.galbelor.gui.mods.http;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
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

/*
 * Frame to view the web download list.
*/
public class WebDownloadView extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;
    JButton deleteButton, viewButton;
    JScrollPane FilePane ;
    /**
     * Static, so every instance of this frame shares one table, model and data array, and they are
     * replaced each time a frame is built.
     */
    public static JTable FileTable ;
    public static Object[] TableColumns = { 
	Messages.getString("Task.TASK_TITLE"),
	MessagesGui.getString("WebDownloadView.webFileCol")};
    public static int totalFiles = 0 ;
    public static DefaultTableModel FileModel ;
    public static Object[] dataRow = new Object[TableColumns.length] ;
    public static Object[][] FileData;

    /*
     * Constructor creates the GUI
    */
    public WebDownloadView() { 
	super(MessagesGui.getString("WebDownloadView.viewWebDownTit"));
	readDownloadList();
	// An existing but empty list file leaves FileData with no rows, so the blank row is supplied
	// here too.
	if (totalFiles==0)
	    seedDownloadList();

	Toolkit toolkit = Toolkit.getDefaultToolkit ();
	Dimension scrnSize = toolkit.getScreenSize(); 
	// Sixty percent of the screen, multiplying first so integer division truncates only once: 1920
	// by 1080 gives 1152 by 648.
	int frameWidth = scrnSize.width * 12 / 20;
	int frameHeight = scrnSize.height * 12 / 20;

	setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
	getContentPane().setLayout (new BorderLayout(10, 5));

	deleteButton = new JButton(MessagesGui.getString("WebDownloadView.delBut"));
	viewButton = new JButton(MessagesGui.getString("WebDownloadView.viewBut"));
	
	JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER)); 
	p1.add(deleteButton); 
	p1.add(viewButton);
	p1.add(new FeedBack(this.getClass().getName()).getButton());
	getContentPane().add(p1, BorderLayout.NORTH) ;

	FileModel = new SimpleTableModel(FileData, TableColumns) ;
	FileTable = new JTable(FileModel);
	FileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	FileTable.getTableHeader().setReorderingAllowed(false);
	ColumnWidths.setColumnWidths(FileTable, TableColumns) ;
	
	FileTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
	FilePane = new JScrollPane(FileTable);
	// Drops the seed row so an empty list shows no rows.
	if (totalFiles==0) {
	    FileModel.removeRow(0);
	}
	getContentPane().add(FilePane, BorderLayout.CENTER) ;

	deleteButton.addActionListener (this) ;
	viewButton.addActionListener (this) ;

	pack();
	GuiUtils.centerMe(this);
	setIconImage(MainToolbar.getApplicationImage()) ;
	setVisible(true);
	new HelpFile(this) ;
	this.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
	        selectedExit();
	    }
	});
    }

    public void finalize() throws Throwable {
	this.dispose() ;
    }

    public void actionPerformed(ActionEvent ae) { 
	try {
	    String cmd = ae.getActionCommand () ;
	    // Button action commands default to their labels, so the same localized strings identify
	    // which button fired.
	    if (cmd.equals(MessagesGui.getString("WebDownloadView.delBut"))) { 
		deleteFile() ;
	    }
	    if (cmd.equals(MessagesGui.getString("WebDownloadView.viewBut"))) { 
		selView() ;
	    }
	} 
	catch (Exception e) {
	    Log.debug(e) ;
	}
    }

    public void selectedExit()
    {
	this.dispose() ;
    }
    
    public void selView() {
    	try {
    	    if (FileTable.getSelectedRow()==-1) {
    		JOptionPane.showMessageDialog(null, MessagesGui.getString("WebDownloadView.plsSelFileMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
    		return ;
    	    }
    	    int task = FileTable.getSelectedRow() ;
    	    String file = FileTable.getValueAt(task, 1).toString() ;
    	    // Quotes keep a URL with spaces as one argument when splitCommand parses the command
    	    // line.
    	    String url = "\"file:" + file + "\"" ;
    	    
    	    String user_dir = System.getProperty ("user.dir") ;
    	    String main_class = "Online" ;
    	    String command = EngineLauncher.getCommandline(main_class, url) ;
    	    File workingDir = new File(user_dir) ;
    	    Runtime.getRuntime().exec(splitCommand(command), null, workingDir);

    	} 
    	catch (Exception e) {
    	    Log.debug(e) ;
    	}
    }

    /**
     * Splits at unquoted whitespace and drops the quote characters: java -cp lib Online "file:/a
     * b" gives five arguments, the last being file:/a b. A quote counts as argument content, so an
     * empty pair yields an empty argument.
     */
    private static String[] splitCommand(String command) {
	ArrayList<String> args = new ArrayList<String>() ;
	StringBuilder cur = new StringBuilder() ;
	boolean inQuotes = false, hasArg = false ;
	for (char c : command.toCharArray()) {
	    if (c == '"') {
		inQuotes = !inQuotes ;
		hasArg = true ;
	    } else if (Character.isWhitespace(c) && !inQuotes) {
		if (hasArg) {
		    args.add(cur.toString()) ;
		    cur.setLength(0) ;
		    hasArg = false ;
		}
	    } else {
		cur.append(c) ;
		hasArg = true ;
	    }
	}
	if (hasArg)
	    args.add(cur.toString()) ;
	return args.toArray(new String[args.size()]) ;
    }

    public void deleteFile() {
	try {
	    if (FileTable.getSelectedRow()==-1) {
		JOptionPane.showMessageDialog(null, MessagesGui.getString("WebDownloadView.plsSelFileMsg"), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		return ;
	    }
	    int task = FileTable.getSelectedRow() ;
	    String file = FileTable.getValueAt(task, 1).toString() ;
	    
	    // The path, taken from the row before the row is removed, drives both the disk delete and
	    // the list rewrite.
	    File f = new File(file) ;
	    f.delete() ;
	    FileModel.removeRow(task);
	    deleteRowFromFile(file) ;

	} catch (Exception e) {
	    Log.debug(e) ;
	}
    }
    
    /**
     * Keeps only lines whose second =-separated token differs from the path, so duplicate entries
     * for that path go too. The whole file is read before FileWriter truncates it, and a line
     * without '=' throws first, which leaves the file unchanged.
     */
    public void deleteRowFromFile(String file) {
	try {
	    String listFile = Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd" ;
	    BufferedReader br = new BufferedReader(new FileReader(listFile));
	    ArrayList<String> list = new ArrayList<String>() ;
	    
	    String line = null ;
	    while ((line = br.readLine()) != null) {
		StringTokenizer st = new StringTokenizer(line, "=");
		st.nextToken() ;
		String fileValue = st.nextToken() ;
		if (!fileValue.equals(file))
		    list.add(line) ;
	    }
	    br.close() ;
	    
	    BufferedWriter bw = new BufferedWriter(new FileWriter(listFile));
	    for (int i=0; i<list.size(); i++) {
		String row = list.get(i).toString() ;
		bw.write(row, 0, row.length()) ;
		bw.newLine() ;
	    }
	    bw.close() ;

	} catch (Exception e) {
	    Log.debug(e) ;
	}
    }
        
    
    /**
     * Two passes: the first counts lines to size FileData, and the second splits each line on '='
     * into the two columns. createNewFile returns true only for a file that did not exist and is
     * therefore empty, so the seed row is used instead. Any exception, such as a line lacking '=',
     * replaces the partial load with the seed row.
     */
    public static void readDownloadList() {
	try {
	    String listFile = Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd" ;
	    File f = new File(listFile) ;
	    if (f.createNewFile()) {
		seedDownloadList() ;
		return ;
	    }
	    BufferedReader br = new BufferedReader(new FileReader(listFile));
	    totalFiles=0 ;
	    String line = null ;
	    while ((line = br.readLine()) != null) {
		totalFiles++ ;
	    }
	    FileData = new Object[totalFiles][TableColumns.length] ;

	    br.close();
	    br = new BufferedReader(new FileReader(listFile));
	    int linesRead = 0 ;
	    while ((line = br.readLine()) != null) {
		StringTokenizer st = new StringTokenizer(line, "=");
		FileData[linesRead][0] = st.nextToken() ;
		FileData[linesRead][1] = st.nextToken() ;
		linesRead++ ;
	    }
	    br.close();
	}
	catch (Exception e) {
	    seedDownloadList() ;
	    Log.debug(e) ;
	}
    }

    /**
     * The model is built from this array, so it needs at least this blank row; totalFiles stays
     * zero so the constructor removes the row again.
     */
    public static void seedDownloadList() {
	totalFiles=0 ;
	FileData = new Object[1][TableColumns.length] ;
	FileData[0][0] = new String("") ;
	FileData[0][1] = new String("") ;
    }
}
