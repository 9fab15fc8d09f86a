/*
 * Opens a window that shows FTP log entries in a table and lets the user pick which file in the
 * FTP logs folder to view. It can also write the displayed rows to a tab-separated text file. The
 * constructor builds the toolbar and table, and its listeners pass the max-size choice and the
 * separate-logging checkbox straight to FtpLogger settings. After showing the frame, it loads the
 * first file in the folder. updateTable reloads data for the startup load, file selection and the
 * refresh button, each time replacing the table model.
 */
package com.galbelor.gui.mods.ftp.commons;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.core.SimpleTableModel;
import com.galbelor.gui.utils.ColumnWidths;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Window used to view/save ftp logs
 */
public class FtpLog extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	JButton applyButton, saveFileButton;
	JScrollPane LogPane;
	JLabel dirLabel;
	JComboBox sizeBox, fileBox;
	JCheckBox separateLogCheck;
	JTable logTable;
	/**
	 * These are preset byte limits for the editable size box; a typed value is accepted only if it
	 * parses as an int.
	 */
	Object[] maxBytes = { "50000", "100000", "200000", "500000" };

	public FtpLog() {
		try {
			setTitle(MessagesGui.getString("Automize.ftpLogDialog"));
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// The window spans 80% of the screen width and 70% of its height, for example 1536 by
			// 756 on a 1920 by 1080 screen; the same size is requested for the table viewport
			// before pack().
			int frameWidth = scrnSize.width * 16 / 20;
			int frameHeight = scrnSize.height * 14 / 20;
			setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			getContentPane().setLayout(new BorderLayout(10, 5));
			saveFileButton = new JButton(Images.SAVE24);
			saveFileButton.setActionCommand("saveFile");
			saveFileButton.setBorderPainted(false);
			JButton refresh = new JButton(Images.REFRESH24);
			refresh.setActionCommand("Refresh");
			refresh.setToolTipText(MessagesGui.getString("LogViewer.refLogTip"));
			refresh.setBorderPainted(false);
			applyButton = new JButton(MessagesGui.getString("All.save"));
			JLabel maxSizeLabel = new JLabel(MessagesGui.getString("FtpLog.maxSizeLabel"), JLabel.RIGHT);
			// The logger built with an empty name supplies the first table content, until
			// updateTable loads a listed file at the end of the constructor.
			String[][] logData = new FtpLogger("").readFtpLog();
			DefaultTableModel LogModel = new SimpleTableModel(logData, FtpLogger.FtpLogColumns);
			sizeBox = new JComboBox(maxBytes);
			sizeBox.setEditable(true);
			File folder = new File(com.galbelor.engine.core.Paths.FTPLOGS_FOLDER);
			// Every entry name in the logs folder becomes a choice, and each is later passed to
			// FtpLogger as it stands.
			fileBox = new JComboBox(folder.list());
			separateLogCheck = new JCheckBox(MessagesGui.getString("FtpLog.sepLogsLab"),
					new FtpLogger("").isLoggingSeparately());
			JPanel buttonPanel = new JPanel(new BorderLayout(5, 5));
			JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			leftPanel.add(new FeedBack(getClass().getName()).getButton());
			leftPanel.add(saveFileButton);
			leftPanel.add(fileBox);
			leftPanel.add(separateLogCheck);
			leftPanel.add(refresh);
			JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			rightPanel.add(maxSizeLabel);
			rightPanel.add(sizeBox);
			buttonPanel.add(leftPanel, BorderLayout.WEST);
			buttonPanel.add(rightPanel, BorderLayout.EAST);
			getContentPane().add(buttonPanel, BorderLayout.NORTH);
			logTable = new JTable(LogModel);
			logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			logTable.getTableHeader().setReorderingAllowed(false);
			ColumnWidths.setColumnWidths(logTable, FtpLogger.FtpLogColumns);
			logTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
			LogPane = new JScrollPane(logTable);
			getContentPane().add(LogPane, BorderLayout.CENTER);
			applyButton.addActionListener(this);
			saveFileButton.addActionListener(this);
			refresh.addActionListener(this);
			// A non-numeric entry makes parseInt throw; the exception is logged and the stored
			// limit is left as it was.
			sizeBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ie) {
					try {
						int maxSize = Integer.parseInt(sizeBox.getSelectedItem().toString());
						new FtpLogger("").setMaxFtpLogSize(maxSize);
					} catch (Exception e) {
						Log.debug(e);
					}
				}
			});
			fileBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ie) {
					try {
						String name = fileBox.getSelectedItem().toString();
						updateTable(name);
					} catch (Exception e) {
						Log.debug(e);
					}
				}
			});
			// A ChangeListener fires on every button-model change, such as rollover or press, so
			// one click can write the same setting several times.
			separateLogCheck.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					try {
						new FtpLogger("").setLogSeparately(separateLogCheck.isSelected());
					} catch (RuntimeException e1) {
						Log.debug(e1);
					}
				}
			});
			pack();
			GuiUtils.centerMe(this);
			this.setIconImage(MainToolbar.getApplicationImage());
			// The size listener is already attached at this point, so this selection may fire it
			// and store back the value just read.
			sizeBox.setSelectedItem(Integer.toString(new FtpLogger("").getMaxFtpLogSize()));
			this.setVisible(true);
			@SuppressWarnings("unused")
			HelpFile help = new HelpFile(this);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					selectedExit();
				}
			});
			// With an empty folder, getItemAt returns null and the resulting exception is caught
			// and logged below.
			String name = fileBox.getItemAt(0).toString();
			updateTable(name);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		dispose();
	}

	/**
	 * A new model recreates the table's columns at default widths, so the widths are applied
	 * again; the title then shows the file's absolute path.
	 */
	public void updateTable(String name) {
		try {
			String[][] logData = new FtpLogger(name).readFtpLog();
			DefaultTableModel logModel = new SimpleTableModel(logData, FtpLogger.FtpLogColumns);
			logTable.setModel(logModel);
			ColumnWidths.setColumnWidths(logTable, FtpLogger.FtpLogColumns);
			setTitle(new File(new File(com.galbelor.engine.core.Paths.FTPLOGS_FOLDER), name).getAbsolutePath());
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Only the saveFile and Refresh commands act; Refresh rereads whichever file fileBox currently
	 * selects.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals("saveFile"))
				selSaveFile();
			else if (cmd.equals("Refresh"))
				updateTable(fileBox.getSelectedItem().toString());
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void selectedExit() {
		dispose();
	}

	public void selSaveFile() {
		try {
			JFileChooser chooser = new JFileChooser();
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String path = chooser.getSelectedFile().getPath();
				File f = new File(path);
				StringBuffer sb = new StringBuffer();
				if (!f.exists())
					f.createNewFile();
				// Each row is written as its cells, each preceded by a tab, ending with
				// Paths.line; cells a and b give tab, a, tab, b. FileWriter replaces any earlier
				// contents of the chosen file.
				for (int i = 0; i < logTable.getRowCount(); i++) {
					for (int j = 0; j < FtpLogger.FtpLogColumns.length; j++) {
						sb.append("\t" + logTable.getValueAt(i, j));
					}
					sb.append(Paths.line);
				}
				String data = new String(sb);
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				bw.write(data, 0, data.length());
				bw.close();
				String message = MessagesGui.getString("FtpLog.savedFile") + " : " + path;
				JOptionPane.showMessageDialog(null, message, MessagesGui.getString("FtpLog.savedFile"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			Log.debug(e);
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), MessagesGui.getString("All.error"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
