package com.galbelor.gui.core;

import com.galbelor.gui.mods.script.TaskSequence;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Allow the user to create a task
 * 
 */
public class NewTaskWindow extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	// Diffrent Buttons
	JButton goButton;
	/**
	 * Selected by default, so pressing GO without choosing opens the task sequence editor.
	 */
	JRadioButton visualScript;
	JRadioButton simpleTask;

	public NewTaskWindow() {
		setTitle("Create New Task");
		setBounds(new Rectangle(0, 0, 550, 400));
		(this.getContentPane()).setLayout(new BorderLayout(10, 0));

		// buttons
		goButton = new JButton("GO");
		visualScript = new JRadioButton(
				"Script task containing sequence of tasks: Ftp + copy + email etc.",true);
		simpleTask = new JRadioButton(
				"Simple single task step: Ftp or copy only etc.");

		// button group
		ButtonGroup group = new ButtonGroup();
		// The group keeps exactly one button selected, so the else branch in save() always means
		// visualScript.
		group.add(visualScript);
		group.add(simpleTask);

		// button panel
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
		buttonPanel.add(visualScript);
		buttonPanel.add(simpleTask);

		// control panel
		JPanel p0 = new JPanel();
		p0.add(goButton);

		JPanel p1 = new JPanel(new GridLayout(2, 1));
		p1.add(new JLabel("What type of task do you need to create?"));
		p1.add(buttonPanel);

		// Listener
		goButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		getContentPane().add(p0, BorderLayout.NORTH);
		getContentPane().add(p1, BorderLayout.CENTER);

		// this window is centered
		GuiUtils.centerMe(this);

		// Size of the window and show
		pack();
		setVisible(true);
		
		new HelpFile(this);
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

	/**
	 * Opens the editor for the chosen kind of task and closes this window
	 */
	void save() {
      // The chosen editor opens as its own window before this one is disposed.
      if(simpleTask.isSelected()) {
    	  new NewSimpleTaskWindow();
      }
      else
    	  new TaskSequence(this,"");
      // This window is disposed in both branches, and only after the new editor has been created.
      dispose();
	}
	
	void cancel() {
	    dispose();
    }
}
