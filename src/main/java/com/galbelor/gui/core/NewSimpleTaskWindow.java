/*
 * Shows a window where the user picks a task type in a TaskTypeTree; GO hands over to the tree to
 * open the settings window, then closes this one.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NewSimpleTaskWindow extends JFrame implements ActionListener  {


	private static final long serialVersionUID = 1L;
	// buttons
	JButton goButton;
	private TaskTypeTree ttt;
	
	public NewSimpleTaskWindow() {
		// Any exception while building the window is only logged, leaving the window as far as it
		// got.
		try {
		setTitle("Create New Task");		
		
		//Size of the window	
		Toolkit toolkit = Toolkit.getDefaultToolkit ();
	    Dimension scrnSize = toolkit.getScreenSize();
	    // The starting size is 55% of screen width and 60% of height, e.g. 1056 by 648 on a 1920
	    // by 1080 screen; pack below then sets the size from the contents.
	    int frameWidth = scrnSize.width*11/20;
	    int frameHeight = scrnSize.height*6/10;
	    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
			
		(this.getContentPane()).setLayout(new BorderLayout(10,5));
		
		//buttons
		goButton=new JButton("GO");
					
			JPanel northPanel=new JPanel();			
			northPanel.add(goButton);			
			ttt=new TaskTypeTree();			
			JPanel centerPanel=new JPanel();
			JScrollPane scrollPane=new JScrollPane(ttt.getTree());
			// This preferred size of 300 by 500 is what pack uses to size the window.
			scrollPane.setPreferredSize(new Dimension(300,500));
			centerPanel.add(scrollPane);
			
		//adding panels
		getContentPane().add(northPanel,BorderLayout.NORTH);
		getContentPane().add(centerPanel,BorderLayout.CENTER);
		pack();
		// this window is centered
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		
		// listeners
		goButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
			
		}
		catch (Exception e ) { Log.debug(e); }	
		
	}
	protected void cancel() {
	    dispose();
	}
	/**
	 * Listens to the actions of its buttons
	 * 
	 * @param e -
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == goButton)        
			save();
	}
	
	private void save() {
		 // Passes null to the tree, then closes this window whatever the tree did.
		 ttt.openNewTaskSettingsWindow(null);
		 
		 dispose();
		 
	}

}
