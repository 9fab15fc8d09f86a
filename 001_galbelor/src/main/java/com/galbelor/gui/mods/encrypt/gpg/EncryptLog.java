/*
 * Shows encryption log entries in a table. A combo box lists the files in the encryption logs
 * folder, and choosing one, or pressing refresh, reads that file through a new EncryptLogger and
 * replaces the table model. The size box and the separate-logs check box write their values
 * straight to EncryptLogger's static settings as they change. The save button exports the rows
 * currently in the table to a tab-separated text file. The constructor builds and shows the
 * window, then loads the first listed file if there is one.
 */
package com.galbelor.gui.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.encrypt.gpg.EncryptLogger;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * This class creates a log viewer for Encryption
 */
public class EncryptLog extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton applyButton;

	JButton saveFileButton;

	JScrollPane LogPane;

	JLabel dirLabel;

	JComboBox sizeBox;

	JComboBox fileBox; // List of files to view log in

	JCheckBox separateLogCheck; // view logs separately

	JTable logTable;

	/**
	 * Offered maximum log sizes; the box is editable, so other numbers can be typed, and the
	 * stored size is shown even when it is not in this list.
	 */
	Object maxBytes[] = { "50000", "100000", "200000", "500000" };

	/**
	 * This is the constructor method for the log viewer
	 */
	public EncryptLog() {
		setTitle(MessagesGui.getString("Automize.encryptLogDialog"));

		// get the user's screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();

		// Set the width of the frame to 16/20 of the screen width
		int frameWidth = (scrnSize.width) * 16 / 20;

		// Set frame height to 0.7 of the screen height
		int frameHeight = (scrnSize.height) * 14 / 20;

		// establish the frame bounds using the height and width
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

		JLabel maxSizeLabel = new JLabel(MessagesGui.getString("FtpLog.maxSizeLabel"),
				SwingConstants.RIGHT);

		// encryption log
		String[][] logData = new EncryptLogger("").readEncLog();

		// The initial rows come from an EncryptLogger with an empty name; the first listed file
		// replaces them at the end of the constructor.
		DefaultTableModel LogModel = new SimpleTableModel(logData, EncryptLogger.EncLogColumns);

		sizeBox = new JComboBox(maxBytes);
		sizeBox.setEditable(true);

		// now we create the file names box
		File f = new File(Paths.ENCRYPTLOGS_FOLDER);

		// Create the boxes to contain the files
		String[] logFiles = f.list();
		// File.list() returns null when the path is not a readable directory, which leaves the box
		// empty.
		fileBox = new JComboBox(logFiles != null ? logFiles : new String[0]);

		// add the check boxes
		separateLogCheck = new JCheckBox(MessagesGui.getString("FtpLog.sepLogsLab"),
				EncryptLogger.isLoggingSeparately());

		// *************************
		// Top row of the log viewer
		// *************************
		JPanel p = new JPanel(new BorderLayout(5, 5));
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(new FeedBack(this.getClass().getName()).getButton());
		p1.add(saveFileButton);
		p1.add(fileBox); // to view the log in the box
		p1.add(separateLogCheck); // to show this log separately
		p1.add(refresh);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(maxSizeLabel);
		p2.add(sizeBox);

		p.add(p1, BorderLayout.WEST);
		p.add(p2, BorderLayout.EAST);
		// the top row is now formatted
		getContentPane().add(p, BorderLayout.NORTH);

		// ************************************************
		// now the viewing area of the log viewer
		// ************************************************
		logTable = new JTable(LogModel);
		// With auto-resize off, the widths from ColumnWidths are kept, and a horizontal scroll bar
		// appears when the columns are wider than the viewport.
		logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		logTable.getTableHeader().setReorderingAllowed(false);
		ColumnWidths.setColumnWidths(logTable, EncryptLogger.EncLogColumns);

		// pack() sizes the frame around this viewport, so the screen-based width and height reach
		// the window through the table rather than through setBounds.
		logTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));

		LogPane = new JScrollPane(logTable);
		getContentPane().add(LogPane, BorderLayout.CENTER);

		// add listeners
		applyButton.addActionListener(this);
		saveFileButton.addActionListener(this);
		refresh.addActionListener(this);

		// Action listener for the size;
		sizeBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent ie) {
				try {

					// Item events arrive for both the deselected and the selected entry, and
					// getSelectedItem returns the new entry in each; typed text that is not an
					// integer throws, is only logged, and leaves the stored size unchanged.
					int maxSize = Integer.parseInt(sizeBox.getSelectedItem().toString());
					EncryptLogger.setMaxEncLogSize(maxSize);
				} catch (Exception e) {
					Log.debug(e);
				}
			}
		});

		fileBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent ie) {
				try {

					String name = fileBox.getSelectedItem().toString();
					// Reloads the table from the chosen file name inside the logs folder.
					updateTable(name);
				} catch (Exception e) {
					Log.debug(e);
				}
			}
		});

		separateLogCheck.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				try {
					// Change events also fire on rollover and press, so the same selection state
					// may be written several times.
					EncryptLogger.setLogSeparately(separateLogCheck.isSelected());
				} catch (RuntimeException e1) {

					Log.debug(e1);
				}
			}
		});

		pack();
		GuiUtils.centerMe(this);
		setIconImage(GlobalsGui.getApplicationImage());
		// The item listener is already attached, so this sends the stored size back through
		// setMaxEncLogSize. A stored 75000 appears as typed text because the box is editable,
		// while a value equal to the current "50000" fires no event.
		sizeBox.setSelectedItem(Integer.toString(EncryptLogger.getMaxEncLogSize()));

		setVisible(true);
		new HelpFile(this);

		// when the user selects the red x to close the window
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				selectedExit();
			}
		});

		// call update table to show log
		if (fileBox.getItemCount() > 0) {
			// Runs after setVisible, so the window first shows the empty-name log and then the
			// first file's rows.
			String name = fileBox.getItemAt(0).toString();
			updateTable(name);
		}
	}

	public void finalize() throws Throwable {
		this.dispose();
	}

	public void updateTable(String name) {
		try {
			// Update table name
			String[][] logData = new EncryptLogger(name).readEncLog();
			DefaultTableModel logModel = new SimpleTableModel(logData, EncryptLogger.EncLogColumns);

			// A fresh model is built for each load; setModel recreates the columns, so the widths
			// are applied again on the next line.
			logTable.setModel(logModel);

			ColumnWidths.setColumnWidths(logTable, EncryptLogger.EncLogColumns);

			// Replaces the localized title with the absolute path of the file being shown, which
			// is the logs folder joined with the selected name.
			this.setTitle(new File(new File(Paths.ENCRYPTLOGS_FOLDER), name).getAbsolutePath());
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			if (cmd.equals("saveFile")) {
				selSaveFile();
			} else if (cmd.equals("Refresh")) {
				// With no files listed the selection is null, and the resulting exception is only
				// logged.
				updateTable(fileBox.getSelectedItem().toString());
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public void selectedExit() {
		this.dispose();
	}

	/*
	 * Serializer for writing to file from JTable
	 */
	public void selSaveFile() {
		// Writes the rows currently in the table to the chosen file; cancelling the dialog writes
		// nothing.
		try {
			final JFileChooser chooser = new JFileChooser();
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String path = chooser.getSelectedFile().getPath();
				String data = null;
				File f = new File(path);

				StringBuffer sb = new StringBuffer();

				if (!f.exists()) {
					f.createNewFile();
				}

				// Each cell is preceded by a tab and each row ends with Paths.line, so a row of a
				// and b becomes tab, a, tab, b, newline; a null cell is written as the text null.
				for (int i = 0; i < logTable.getRowCount(); i++) {
					for (int j = 0; j < EncryptLogger.EncLogColumns.length; j++) {
						sb.append(new StringBuffer("\t").append(logTable.getValueAt(i, j))
								.toString());
					}

					sb.append(Paths.line);
				}

				data = new String(sb);

				// FileWriter replaces any existing content and uses the platform's default
				// character encoding.
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				bw.write(data, 0, data.length());
				bw.close();

				// message when file is saved
				String message = new StringBuffer(String.valueOf(MessagesGui
						.getString("FtpLog.savedFile"))).append(" : ").append(path).toString();

				// Confirms with the localized saved-file text, followed by the chosen path.
				JOptionPane.showMessageDialog(null, message, MessagesGui
						.getString("FtpLog.savedFile"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Failures, such as an unwritable path, are logged and also reported in a dialog
			// titled with the localized error text.
			Log.debug(e);
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), MessagesGui
					.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
