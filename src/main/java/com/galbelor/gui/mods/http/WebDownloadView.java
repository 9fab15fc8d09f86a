/*
 * Shows downloaded web files in a table read from webDownloadList.jsd in the settings folder, and
 * lets the user open or delete the selected file. readDownloadList fills the static FileData array
 * that the constructor hands to the table model. When the list is empty or cannot be read,
 * seedDownloadList supplies a single blank placeholder row instead. Deleting removes the file from
 * disk, then its row from the model, then every record in the list file with the same path.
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
 * Window listing downloaded web files, one row per record in webDownloadList.jsd, each row holding
 * a task title and a file path. The table data is static, so opening a second window rebuilds it.
 */
public class WebDownloadView extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton deleteButton;
	JButton viewButton;

	JScrollPane FilePane;

	public JTable FileTable;

	/**
	 * Column 0 holds the task title and column 1 the file path; selView and deleteFile read the
	 * path from column 1.
	 */
	public static Object[] TableColumns = { Messages.getString("Task.TASK_TITLE"), MessagesGui.getString("WebDownloadView.webFileCol") };
	/**
	 * Number of records counted by the last readDownloadList; zero means FileData holds only the
	 * blank placeholder row.
	 */
	public static int totalFiles = 0;
	public DefaultTableModel FileModel;
	public static Object[] dataRow = new Object[TableColumns.length];
	/**
	 * Rows passed to the table model: one per record, or a single blank row when there are none.
	 */
	public static Object[][] FileData;

	public WebDownloadView() {
		super(MessagesGui.getString("WebDownloadView.viewWebDownTit"));
		readDownloadList();
		// An existing but empty list file leaves FileData with zero rows; seeding gives the model
		// one blank row so the removeRow(0) call below has a row to remove.
		if (totalFiles == 0)
			seedDownloadList();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Each side is 12/20 of the screen, e.g. a 1920x1080 screen gives 1152x648; pack() later
		// sizes the frame from the table's preferred viewport, which uses these same numbers.
		int frameWidth = ((scrnSize.width) * 12) / 20;
		int frameHeight = ((scrnSize.height) * 12) / 20;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		deleteButton = new JButton(MessagesGui.getString("WebDownloadView.delBut"));
		viewButton = new JButton(MessagesGui.getString("WebDownloadView.viewBut"));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(deleteButton);
		p1.add(viewButton);
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		getContentPane().add(p1, BorderLayout.NORTH);

		FileModel = new SimpleTableModel(FileData, TableColumns);
		FileTable = new JTable(FileModel);

		// With auto-resize off, columns keep the widths set below and the scroll pane scrolls
		// sideways instead of squeezing them.
		FileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		FileTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(FileTable, TableColumns);
		FileTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));

		FilePane = new JScrollPane(FileTable);
		// the seeded placeholder row is not shown
		if (totalFiles == 0)
			FileModel.removeRow(0);
		getContentPane().add(FilePane, BorderLayout.CENTER);
		deleteButton.addActionListener(this);
		viewButton.addActionListener(this);
		pack();
		GuiUtils.centerMe(this);
		this.setIconImage(MainToolbar.getApplicationImage());
		setVisible(true);
		new HelpFile(this);
		// Listen for windowClosing event
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});
		// listen to ESCAPE key
		GuiUtils.addEscapeListener(this);

	}

	public void finalize() throws Throwable {
		this.dispose();
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			// A JButton's default action command is its label text, so each button is recognised
			// by comparing against the same localized string it was created with.
			if (cmd.equals(MessagesGui.getString("WebDownloadView.delBut"))) {
				deleteFile();				
			}
			if (cmd.equals(MessagesGui.getString("WebDownloadView.viewBut"))) {
				selView();				
			}
		} catch (Exception e) {
			Log.debug(e);
		}

	}

	/**
	 * User has closed the window
	 * 
	 */
	public void selectedExit() {
		this.dispose();
	}

	public void selView() {
		try {
			// getSelectedRow returns -1 when no row is selected.
			if (FileTable.getSelectedRow() == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("WebDownloadView.plsSelFileMsg"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			int task = FileTable.getSelectedRow();
			String file = ((FileTable.getValueAt(task, 1))).toString();
			// The path is turned into a file URI and handed to the desktop's default handler; any
			// failure is only logged.
			Desktop.getDesktop().browse(new File(file).toURI());
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	public void deleteFile() {
		try {
			if (FileTable.getSelectedRow() == -1) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("WebDownloadView.plsSelFileMsg"),
						MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			int task = FileTable.getSelectedRow();
			// The path is read before removeRow, since the row index no longer refers to this
			// record afterwards.
			String file = ((FileTable.getValueAt(task, 1))).toString();
			File f=new File(file);
			f.delete();
			FileModel.removeRow(task);
			deleteRowFromFile(file);
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Rewrites the list file without every line whose second "="-separated token equals file,
	 * keeping the other lines in order. The whole file is read into memory first because opening
	 * the FileWriter empties it.
	 */
	public void deleteRowFromFile(String file) {
		try {
			String listFile = Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd";
			BufferedReader br = new BufferedReader(new FileReader(listFile));
			
			String line;
			StringTokenizer st;			
			String fileValue;
			ArrayList<String>list=new ArrayList<String>();
			while ((line = br.readLine()) != null) {
				st = new StringTokenizer(line, "=");
				st.nextToken();
				fileValue = st.nextToken();
				if(!fileValue.equals(file)){
					list.add(line);
				}
			}
			br.close();
			BufferedWriter bw = new BufferedWriter(new FileWriter(listFile));
			for(int i=0;i<list.size();i++) {
				String row=list.get(i).toString();
				bw.write(row, 0, row.length());
				bw.newLine();
			}
			bw.close();
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Reads the web download file list from the Web file list file
	 * 
	 */

	public static void readDownloadList() {
		try {
			String listFile = Paths.SETTINGS_FOLDER + File.separator + "webDownloadList.jsd";
			File f = new File(listFile);
			// createNewFile returns true only when the list did not exist and was just created, so
			// a first run goes straight to the blank placeholder.
			if (f.createNewFile()) {
				seedDownloadList();
				return;
			}
			BufferedReader br = new BufferedReader(new FileReader(listFile));
			String line;
			// count records
			totalFiles = 0;
			// The file is read twice: this pass counts lines to size FileData, the next one fills
			// it.
			while ((line = br.readLine()) != null) {
				totalFiles++;
			}
			FileData = new Object[totalFiles][TableColumns.length];
			br.close();
			br = new BufferedReader(new FileReader(listFile));
			int linesRead = 0;
			StringTokenizer st;			
			while ((line = br.readLine()) != null) {
				// Each line is expected as title=path; a line without both parts throws, and the
				// catch below falls back to the placeholder.
				st = new StringTokenizer(line, "=");
				FileData[linesRead][0] = st.nextToken();
				FileData[linesRead][1] = st.nextToken();
				linesRead++;
			}
			br.close();
		} catch (Exception e) {
			seedDownloadList();
			Log.debug(e);
		}
	}

	/**
	 * 
	 * seed the web download file list
	 * 
	 * 
	 */
	public static void seedDownloadList() {
		// Leaves one row of empty strings with totalFiles at zero, which the constructor takes as
		// the sign to remove that row after building the model.
		totalFiles = 0;
		FileData = new Object[1][TableColumns.length];
		FileData[0][0] = new String("");
		FileData[0][1] = new String("");
	}	
}
