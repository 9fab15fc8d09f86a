/*
 * Shows FTP log files in a read-only table and edits FTP logging settings. The constructor first
 * fills the table from FtpLogger(""), lists the files in the FTP logs folder in a combo, then
 * loads the first listed file through updateTable, replacing that first content. Listeners write
 * the maximum log size and the separate-logging flag through new FtpLogger("") instances. The file
 * combo and the Refresh button reload the table. The save button exports the visible rows as
 * tab-separated text.
 */
package com.galbelor.gui.mods.ftp.jscape;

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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * FTP log.
 */

public class FtpLog_jscape extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JButton applyButton, saveFileButton;
	JScrollPane LogPane;
	JLabel dirLabel;
	JComboBox sizeBox, fileBox;
	JCheckBox separateLogCheck;
	JTable logTable;

	/**
	 * Sizes are strings; the size listener parses them, and the editable combo also accepts a
	 * typed number.
	 */
	Object[] maxBytes = new Object[] { "50000", "100000", "200000", "500000" };

	public FtpLog_jscape()
	{
		try
		{
			// Title
			setTitle(MessagesGui.getString("Automize.ftpLogDialog"));
			// Set the bounds, calculate the size
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// The frame takes 16/20 of the screen width and 14/20 of its height; a 1920x1080
			// screen gives 1536x756.
			int frameWidth = scrnSize.width * 16 / 20;
			int frameHeight = scrnSize.height * 14 / 20;
			setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			getContentPane().setLayout(new BorderLayout(10, 5));
			// Buttons
			saveFileButton = new JButton(Images.SAVE24);
			saveFileButton.setActionCommand("saveFile");
			saveFileButton.setBorderPainted(false);
			JButton refresh = new JButton(Images.REFRESH24);
			refresh.setActionCommand("Refresh");
			refresh.setToolTipText(MessagesGui.getString("LogViewer.refLogTip"));
			refresh.setBorderPainted(false);
			applyButton = new JButton(MessagesGui.getString("All.save"));
			// Panels
			JLabel maxSizeLabel = new JLabel(MessagesGui.getString("FtpLog.maxSizeLabel"), SwingConstants.RIGHT);
			String[][] logData = new FtpLogger("").readFtpLog();
			DefaultTableModel LogModel = new SimpleTableModel(logData, FtpLogger.FtpLogColumns);
			sizeBox = new JComboBox(maxBytes);
			sizeBox.setEditable(true);
			File logFolder = new File(Paths.FTPLOGS_FOLDER);
			// File names are listed relative to the logs folder; updateTable resolves each one
			// through FtpLogger(name).
			fileBox = new JComboBox(logFolder.list());
			separateLogCheck = new JCheckBox(MessagesGui.getString("FtpLog.sepLogsLab"), new FtpLogger("")
					.isLoggingSeparately());
			JPanel topPanel = new JPanel(new BorderLayout(5, 5));
			JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			leftPanel.add(new FeedBack(this.getClass().getName()).getButton());
			leftPanel.add(saveFileButton);
			leftPanel.add(fileBox);
			leftPanel.add(separateLogCheck);
			leftPanel.add(refresh);
			JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			rightPanel.add(maxSizeLabel);
			rightPanel.add(sizeBox);
			topPanel.add(leftPanel, BorderLayout.WEST);
			topPanel.add(rightPanel, BorderLayout.EAST);
			getContentPane().add(topPanel, BorderLayout.NORTH);
			logTable = new JTable(LogModel);
			// Auto-resize is off so the widths set by ColumnWidths are kept, and wide rows scroll
			// horizontally.
			logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Set columns can't be drag and drop
			logTable.getTableHeader().setReorderingAllowed(false);
			ColumnWidths.setColumnWidths(logTable, FtpLogger.FtpLogColumns);
			// A viewport preferred size equal to the computed frame size makes pack() keep the
			// frame near that size.
			logTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
			LogPane = new JScrollPane(logTable);
			getContentPane().add(LogPane, BorderLayout.CENTER);

			// Actions
			applyButton.addActionListener(this);
			saveFileButton.addActionListener(this);
			refresh.addActionListener(this);
			// ItemListener fires for both the deselected and the selected item, so the size may be
			// written twice per change. Typed text that is not a number is only logged and the
			// size stays as it was.
			sizeBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					try
					{
						int maxSize = Integer.parseInt(sizeBox.getSelectedItem().toString());
						new FtpLogger("").setMaxFtpLogSize(maxSize);
					} catch (Exception e)
					{
						Log.debug(e);
					}
				}
			});
			// Runs once per item event, so one selection can reload the table twice.
			fileBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					try
					{
						String name = fileBox.getSelectedItem().toString();
						updateTable(name);
					} catch (Exception e)
					{
						Log.debug(e);
					}
				}
			});
			// A ChangeListener on a checkbox also fires on press and rollover, so the flag is
			// written repeatedly with the current state.
			separateLogCheck.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					try
					{
						new FtpLogger("").setLogSeparately(separateLogCheck.isSelected());
					} catch (RuntimeException e1)
					{
						Log.debug(e1);
					}
				}
			});
			pack();
			GuiUtils.centerMe(this);
			setIconImage(MainToolbar.getApplicationImage());
			// The listener is already attached, so this selection also writes the current maximum
			// back through the size listener.
			sizeBox.setSelectedItem(Integer.toString(new FtpLogger("").getMaxFtpLogSize()));
			setVisible(true);
			new HelpFile(this);
			// Checks window closing
			addWindowListener(new WindowAdapter()
			{
				// Closing the window disposes the frame instead of only hiding it.
				public void windowClosing(WindowEvent e)
				{
					selectedExit();
				}
			});
			// If the logs folder is empty, there is no first item; the exception is logged and the
			// table keeps the default log.
			String name = fileBox.getItemAt(0).toString();
			updateTable(name);
		} catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void finalize() throws Throwable
	{
		dispose();
	}

	/**
	 * Loads the named FTP log file into the table.
	 * 
	 * @see com.galbelor.engine.mods.ftp.commons.FtpLogger
	 */
	public void updateTable(String name)
	{
		try
		{
			// The file name chooses which log FtpLogger reads; the settings calls elsewhere use
			// FtpLogger("").
			String[][] logData = new FtpLogger(name).readFtpLog();
			DefaultTableModel logModel = new SimpleTableModel(logData, FtpLogger.FtpLogColumns);
			logTable.setModel(logModel);
			// A new model rebuilds the table's columns, so the widths must be applied again here.
			ColumnWidths.setColumnWidths(logTable, FtpLogger.FtpLogColumns);
			// The frame title shows the absolute path of the file just loaded.
			setTitle(new File(new File(Paths.FTPLOGS_FOLDER), name).getAbsolutePath());
		} catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();
			// These commands were set explicitly on the two icon buttons in the constructor.
			if (cmd.equals("saveFile"))
			{
				selSaveFile();
			} else if (cmd.equals("Refresh"))
			{
				updateTable(fileBox.getSelectedItem().toString());
			}
		} catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void selectedExit()
	{
		dispose();
	}

	public void selSaveFile()
	{
		try
		{
			JFileChooser chooser = new JFileChooser();
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				String path = chooser.getSelectedFile().getPath();
				File f = new File(path);
				StringBuffer sb = new StringBuffer();
				// If the file doesn't exist, create it
				if (!f.exists())
				{
					f.createNewFile();
				}
				// Every cell is prefixed with a tab, so each line starts with a tab; a row of
				// "a","b" becomes "\ta\tb" followed by Paths.line.
				for (int i = 0; i < logTable.getRowCount(); i++)
				{
					for (int j = 0; j < FtpLogger.FtpLogColumns.length; j++)
					{
						sb.append("\t" + logTable.getValueAt(i, j));
					}
					sb.append(Paths.line);
				}
				String data = new String(sb);
				// FileWriter truncates an existing file, so the export replaces its contents.
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				bw.write(data, 0, data.length());
				bw.close();
				String message = String.valueOf(MessagesGui.getString("FtpLog.savedFile")) + " : " + path;
				JOptionPane.showMessageDialog(null, message, MessagesGui.getString("FtpLog.savedFile"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e)
		{
			Log.debug(e);
			// Save errors are logged and also shown to the user with the exception's message.
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), MessagesGui.getString("All.error"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
