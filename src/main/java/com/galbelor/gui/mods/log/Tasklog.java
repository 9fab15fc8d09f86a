/*
 * Non-modal dialog that lists the file names found in the task log folder and opens the selected
 * one in a LogViewer. The constructor fills the list model once from the folder, so files created
 * later appear only in a newly made dialog. The view button resolves the chosen name against the
 * same folder, opens the viewer and disposes this dialog.
 */
package com.galbelor.gui.mods.log;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Tasklog extends JDialog implements ActionListener	
{
	private static final long serialVersionUID = 1L;
	JButton cancelButton, applyButton;
	JList fileList;
	DefaultListModel fileModel;
	JScrollPane filePane;
	
	public Tasklog(Frame f)
	{
		super(f,MessagesGui.getString("Tasklog.tasLogTit"),false);
		setBounds(new Rectangle(0,0,450,350)); //size of dialog
		getContentPane().setLayout(new BorderLayout(10,10));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("Tasklog.viewBut"));
		
		fileModel = new DefaultListModel();
		File dir = new File(Paths.TASKLOGS_FOLDER);
		// File.list returns null when the path is not a readable directory, and the list then
		// stays empty. Names appear in whatever order the file system returns them.
		String [] listNames = dir.list();
		if( listNames != null)
		{
			for(int i=0;i<listNames.length;i++)
				fileModel.addElement(listNames[i]);
		}
		fileList = new JList(fileModel);
		fileList.setVisibleRowCount(10);
		filePane=new JScrollPane(fileList);
				
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);
		p1.add(new FeedBack(getClass().getName()).getButton());
		
		getContentPane().add(p1,"North");
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(filePane);	
		
		getContentPane().add(p2,"Center");
		
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		// pack resizes the dialog to its components' preferred sizes, replacing the bounds set
		// above.
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);	
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		// Matches the localized button texts, which are the buttons' default action commands.
		if(cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if(cmd.equals(MessagesGui.getString("Tasklog.viewBut")))
			launch();
	
	}
	
	void cancel()
	{
		dispose();
	}
	
	void launch()
	{	
		String filename = (String)fileList.getSelectedValue();
		File f;
		// Rebuilds the full path from the folder and the bare name shown in the list.
		f = new File(Paths.TASKLOGS_FOLDER+File.separator+filename);
		new LogViewer(f,f.getAbsolutePath(), true, true, true, true, true);
		cancel();
	}
}
