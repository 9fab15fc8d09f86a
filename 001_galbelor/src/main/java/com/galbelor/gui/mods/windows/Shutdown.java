/*
 * Builds a non-modal dialog that creates or edits a shutdown task, choosing one of four localized
 * actions and one of two Windows families from combo boxes. The constructor lays out the form,
 * keeps the task path, preselects stored values in loadData and shows the window. actionPerformed
 * routes button clicks to cancel or save. save validates the title, packs the title, action and
 * system into Properties and passes them to TaskPane.updateTaskTable under the same path.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Shutdown extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, applyButton, helpButton;
	JLabel titleLabel, optionLabel, systemLabel;
	JTextField titleText;
	JComboBox systemBox, optionBox;
	String path;
	/**
	 * The chosen entry's display text is what gets saved, so stored actions are localized strings
	 * that match again only under the same translations.
	 */
	Object[] optionItems = {  Messages.getString("ShutdownTask.logoff") ,
			                  Messages.getString("ShutdownTask.reboot") ,
							  Messages.getString("ShutdownTask.shutdown") ,
							  Messages.getString("ShutdownTask.poweroff")
							                  };
	/**
	 * These are saved verbatim as parameter 2; loadData must find one of these exact strings to
	 * preselect it.
	 */
	Object[] systemItems = {  "Win 95/98/ME" ,
			                  "Win NT/2000/XP" 
									         };

	public Shutdown(Frame f, String path) {
		super(f, Messages.getString("TaskTypes.SHUTDOWN"), false);

		//----------Take Care of the size-------------------------------------------
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The size is 17/20 of the screen width and 8/10 of its height with integer division, so
		// 1280x1024 gives 1088x819.
		int frameWidth = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		//----------Add componets to the Content Panel------------------------------
		getContentPane().setLayout(new BorderLayout(10, 5));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		applyButton = new JButton(MessagesGui.getString("All.save"));

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), JLabel.RIGHT);
		systemLabel = new JLabel(MessagesGui.getString("Shutdown.system"), JLabel.RIGHT);
		optionLabel = new JLabel(MessagesGui.getString("Shutdown.shutdownOption"), JLabel.RIGHT);
		
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip"));
		optionBox = new JComboBox(optionItems);
		systemBox = new JComboBox(systemItems);
		

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		int strut = 5;
		int biggestLabelSize = Math.max(systemLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);
		// The widest of the three labels sets the alignment. Each row's strut is 5 minus its label
		// width plus that maximum, so labels 60, 90 and 110 wide get struts of 55, 25 and 5, and
		// every field starts at 115.
		biggestLabelSize = Math.max(biggestLabelSize, optionLabel.getPreferredSize().width);

		JPanel titleRowPanel = new JPanel(new BorderLayout());
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titlePanel.add(titleLabel);
		titlePanel.add(Box.createHorizontalStrut(strut-titleLabel.getPreferredSize().width+biggestLabelSize));
		titlePanel.add(titleText);
		titleRowPanel.add(titlePanel, BorderLayout.WEST);
		
		JPanel northPanel = new JPanel(new GridLayout(2,1,5,0));
		northPanel.add(buttonPanel);
		northPanel.add(titleRowPanel);
		
		getContentPane().add(northPanel, BorderLayout.NORTH);
		
		// Build the combo box panels--------------------------------------------------
		JPanel systemPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		systemPanel.add(systemLabel);
		systemPanel.add(Box.createHorizontalStrut(strut-systemLabel.getPreferredSize().width+biggestLabelSize));
		systemPanel.add(systemBox);
		
		JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		optionPanel.add(optionLabel);
		optionPanel.add(Box.createHorizontalStrut(strut-optionLabel.getPreferredSize().width+biggestLabelSize));
		optionPanel.add(optionBox);


		JPanel centerPanel = new JPanel(new GridLayout(2,1,5,0));
		centerPanel.add(optionPanel);
		centerPanel.add(systemPanel);
		
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		// ----------Add listeners----------------------------------------------------
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		this.path = path;
		loadData();
		pack();
		GuiUtils.centerMe(this);
		this.setVisible(true);
		new HelpFile(this);

		// Closing the window from its frame routes through cancel, discarding edits like the
		// Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	public void loadData() 
	{
		// An empty path means a new task; both combos then keep their first item, which a
		// JComboBox built from an array selects by default.
		if (path.length() > 0) 
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE"));
			String option = ReadData.getPar(path, Task.PARAMETERS[1]);
			// On a non-editable combo, setSelectedItem ignores values not in its list, so unknown
			// stored text leaves the previous selection in place.
			optionBox.setSelectedItem(option);
			String system = ReadData.getPar(path, Task.PARAMETERS[2]);
			systemBox.setSelectedItem(system);
		}
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();

			// Buttons carry their label as action command, so each branch matches the localized
			// text its button was built with.
			if (cmd.equals(MessagesGui.getString("All.cancel")))
				cancel();
			else if (cmd.equals(MessagesGui.getString("All.save")))
				save();
			else if (cmd.equals(MessagesGui.getString("All.help")))
				new HelpFile("TaskTypes.SHUTDOWN");

		} catch (Exception e) {
			// Exceptions are only logged; the dialog stays open.
			Log.debug(e);
		}
	}

	public void cancel() {
		this.dispose();
	}

	public void save() {
		try {
			Properties props = new Properties();

			String titleSelected = titleText.getText();
			// Only an exactly empty title is refused here, and the dialog stays open for another
			// try.
			if (titleSelected.equals("")) {
				JOptionPane.showMessageDialog(null, MessagesGui.getString("All.pleaseEnterTitle"),
						MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!TaskTree.checkValidTitle(titleSelected, path, true)) {
				return;
			}
			// This keeps the comment already stored at this path, since the form has no field for
			// it.
			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path));
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.SHUTDOWN"));

			props.setProperty("Task.TASK_TITLE", titleText.getText());
			// The title goes under both the title key and parameter 0; the chosen action and
			// system follow as parameters 1 and 2.
			props.setProperty(Task.PARAMETERS[0], titleText.getText());
			// getSelectedItem is not null here because both combos start with their first item
			// selected and their lists are never emptied.
			String option = optionBox.getSelectedItem().toString();
			props.setProperty(Task.PARAMETERS[1], option);
			String system = systemBox.getSelectedItem().toString();
			props.setProperty(Task.PARAMETERS[2], system);

			// dispose is reached only if this returns normally, so a failing update keeps the form
			// open.
			TaskPane.updateTaskTable(props, path);

			//normal cancel
			this.dispose();
			
		} catch (Exception e) {
			Log.debug(e);
		}

	}
}
