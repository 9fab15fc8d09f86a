/*
 * Shows FTP log entries in a table inside a window, lets the user switch between the log files in
 * the FTP logs folder, adjust the maximum log size and separate-logging settings, and export the
 * shown rows as tab-separated text. The constructor builds the controls, fills the table from the
 * default logger, and then loads the first listed file if there is one. Every setting change goes
 * through a fresh `FtpLogger("")`. The table and the file combo box are shared between the
 * listeners, `updateTable` and `selSaveFile`. Exceptions in handlers are logged through
 * `Log.debug` and otherwise swallowed, so a failed action leaves the window as it was.
 */
package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.commons.FtpLogger;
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

public class FtpLog extends JFrame implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    JButton applyButton ;
    JButton saveFileButton ;
    JScrollPane LogPane;
    JLabel dirLabel;
    JComboBox sizeBox ;
    JComboBox fileBox ;
    JCheckBox separateLogCheck;
    JTable logTable;
    /**
     * Preset size choices for `sizeBox`. They are strings because the box is editable and its
     * value is parsed back to an int whenever the selection changes.
     */
    Object maxBytes[] = {"50000",  "100000", "200000","500000"};
       
	public FtpLog()
	{
        setTitle(MessagesGui.getString("Automize.ftpLogDialog"));
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension scrnSize = toolkit.getScreenSize();
        // The frame takes 16/20 of the screen width and 14/20 of its height, so a 1920x1080 screen
        // gives 1536x756.
        int frameWidth = scrnSize.width*16/20 ;
        int frameHeight = scrnSize.height*14/20;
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
        JLabel maxSizeLabel = new JLabel(MessagesGui.getString("FtpLog.maxSizeLabel"), SwingConstants.RIGHT);
        // This first table content comes from the unnamed logger. It stays on screen only when the
        // folder holds no files, since the end of the constructor otherwise replaces it.
        String[][] logData = new FtpLogger("").readFtpLog();
        DefaultTableModel LogModel = new SimpleTableModel(logData, FtpLogger.FtpLogColumns);
        sizeBox = new JComboBox<>(maxBytes);
        sizeBox.setEditable(true);
 
    	File f= new File(Paths.FTPLOGS_FOLDER);
    	// `list()` yields bare file names, so `updateTable` resolves each name against the same
    	// folder for the title.
    	fileBox = new JComboBox<>(f.list());
    	separateLogCheck=new JCheckBox(MessagesGui.getString("FtpLog.sepLogsLab"), new FtpLogger("").isLoggingSeparately());
    	JPanel p = new JPanel(new BorderLayout(5, 5));
    	JPanel p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
        	p1.add(new FeedBack(this.getClass().getName()).getButton());
        	p1.add(saveFileButton);
        	p1.add(fileBox);
        	p1.add(separateLogCheck);
        	p1.add(refresh);
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        	p2.add(maxSizeLabel); 
        	p2.add(sizeBox);
        p.add(p1,BorderLayout.WEST);
        p.add(p2,BorderLayout.EAST);
        getContentPane().add(p,BorderLayout.NORTH);
        
        logTable = new JTable(LogModel);
        // Auto-resize is turned off so the widths set by `ColumnWidths` are kept and the pane
        // scrolls horizontally instead.
        logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        logTable.getTableHeader().setReorderingAllowed(false);
        ColumnWidths.setColumnWidths(logTable, FtpLogger.FtpLogColumns);
        logTable.setPreferredScrollableViewportSize(new Dimension(frameWidth, frameHeight));
        
        LogPane = new JScrollPane(logTable);
        getContentPane().add(LogPane,BorderLayout.CENTER)  ;
        
        applyButton.addActionListener(this);
        saveFileButton.addActionListener(this);
        refresh.addActionListener(this);
   
        sizeBox.addItemListener(new ItemListener()
        {
        	public void itemStateChanged(ItemEvent ie)
        	{
           		try
        		{
           			// Non-numeric text typed into the editable box throws here, is logged, and
           			// leaves the stored size unchanged. Item listeners fire on both the deselect
           			// and the select event, so this can run twice for one change.
           			int maxSize= Integer.parseInt(sizeBox.getSelectedItem().toString());
           			new FtpLogger("").setMaxFtpLogSize(maxSize);
        		}
        		catch (Exception e)
          		{Log.debug(e);}
        	}
        });
        fileBox.addItemListener(new ItemListener()
        {
			@Override
			public void itemStateChanged(ItemEvent ie)
			{
				try
				{
					String name = fileBox.getSelectedItem().toString();
					// Like the size listener, this can reload the table for both the deselect and
					// the select event.
					updateTable(name);
				}
				catch (Exception e){Log.debug(e);}
			}
        });
        separateLogCheck.addChangeListener(new ChangeListener()
		{   
            @Override
			public void stateChanged(ChangeEvent e)
            {
            	try
            	{
            		// A checkbox `ChangeListener` also fires on rollover and press changes, so the
            		// current selection state may be written many times.
            		new FtpLogger("").setLogSeparately(separateLogCheck.isSelected());
            	}
            	catch (RuntimeException e1){Log.debug(e1);}
            }
        });  
        
        pack();
        GuiUtils.centerMe(this);
        setIconImage(GlobalsGui.getApplicationImage());
        // This runs after the item listener is attached, so selecting the stored size fires the
        // listener and writes the same value back.
        sizeBox.setSelectedItem(Integer.toString(new FtpLogger("").getMaxFtpLogSize()));
        setVisible(true);
        new HelpFile(this);
        addWindowListener(new WindowAdapter ()
        {
            public void windowClosing(WindowEvent e ) 
            {
            	selectedExit();
            }
        });
        // The first file is loaded after the window is shown. With an empty folder the table keeps
        // the default log.
        if (fileBox.getItemCount() > 0)
        {
            String name=fileBox.getItemAt(0).toString();
            updateTable(name);
        }
	}
    public void finalize() throws Throwable
    {
        dispose();
    }
	
	/**
	 * Reads the named log into a new model and swaps it into the existing table. It then sets the
	 * window title to the file's absolute path. If reading fails, the exception is logged and the
	 * previous table and title stay in place.
	 */
	public void updateTable (String name)
	{
		try
		{
			String[][] logData = new FtpLogger(name).readFtpLog();
			DefaultTableModel logModel = new SimpleTableModel(logData, FtpLogger.FtpLogColumns);
			logTable.setModel(logModel);
			// `setModel` rebuilds the table's columns, discarding their widths, so the widths must
			// be applied again after every swap.
			ColumnWidths.setColumnWidths(logTable, FtpLogger.FtpLogColumns);
			setTitle(new File(new File(Paths.FTPLOGS_FOLDER),name).getAbsolutePath());
		}
		catch (Exception e){Log.debug(e);}
	}

    public void actionPerformed(ActionEvent ae)  
    {  
       try
       {
    	   String cmd = ae.getActionCommand();
    	   if (cmd.equals("saveFile"))
    	   {
    		   selSaveFile();
    	   }
    	   else if (cmd.equals("Refresh"))
    	   {
    		   // With no file in the box, `getSelectedItem()` is null. The resulting exception is
    		   // logged and the table is not reloaded.
    		   updateTable(fileBox.getSelectedItem().toString());
    	   }
       } 
       catch (Exception e) 
       {Log.debug(e);}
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
    			File f= new File(path);
    			StringBuffer sb = new StringBuffer();
    			if (!f.exists())
    			{
    				f.createNewFile();		
    			}
    			// Each cell is written with a tab before it, so every line starts with a tab. For
    			// example, a row holding `a` and `b` is written as tab, `a`, tab, `b`, followed by
    			// `Paths.line`.
    			for (int i = 0; i < logTable.getRowCount(); i++)
    			{
    				for (int j =0; j < FtpLogger.FtpLogColumns.length; j++) 
    				{
    					sb.append("\t"+ logTable.getValueAt(i, j));
    				}
    				sb.append(Paths.line);
    			}
    			String data = new String(sb);
    			// `FileWriter` replaces any existing contents of the chosen file and uses the
    			// platform default charset.
    			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
    			bw.write(data, 0, data.length());
    			bw.close();
    			String message = MessagesGui.getString("FtpLog.savedFile") +" : " + path;
    			JOptionPane.showMessageDialog(null, message,	MessagesGui.getString("FtpLog.savedFile"), JOptionPane.INFORMATION_MESSAGE);
    		}
    	}
    	catch (Exception e)
    	{
    		Log.debug(e);
    		// Any failure, whether from I/O or from creating the file, is logged and also shown to
    		// the user with the exception's message.
    		JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), MessagesGui.getString("All.error"), JOptionPane.INFORMATION_MESSAGE);
    	}
    }
}
