package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The SelectItems class creates a popup list screen from which a user can select logs,
 * task logs or tasks.
 * 
 */
public class SelectItems extends JDialog implements ActionListener
{

	private static final long	serialVersionUID	= 1L;

	/** List with items to select */
	JList						itemsList;

	/** List model */
	DefaultListModel			fileModel;

	/** String containing the selected items, delimited by commas */
	public String				itemsString;

	/** Set once the user has saved the selection */
	public boolean				saveData;

	/**
	 * Set in the constructor before getData is called, because getData reads it to decide whether
	 * to add "All_Tasks".
	 */
	private boolean				includeAllTasks;

	/** Task code for all tasks */
	public static final String	allTasks			= "All_Tasks";

	/**
	 * Save button
	 */
	JButton						saveButton;

	/**
	 * The class Constructor
	 * 
	 * @param f
	 *            Owner dialog
	 * @param listType
	 *            Type of items list - "logs", "tasklogs" or tasks
	 */
	public SelectItems(JDialog f, String listType, ArrayList itemsSelected, boolean includeAllTasks)
	{

		// The dialog is modal, so the constructor blocks at setVisible until the dialog is
		// disposed. The caller reads saveData and itemsString afterwards.
		super(f, MessagesGui.getString("SelectItems.SelItmTit"), true);

		try
		{
			// Set the window size
			setBounds(new Rectangle(0, 0, 300, 600));

			getContentPane().setLayout(new BorderLayout(10, 10));

			this.includeAllTasks = includeAllTasks;

			// saveData stays false unless Save is pressed, so closing the dialog any other way
			// means "no change".
			saveData = false;

			// Get the data - depending on the type of list passed in
			fileModel = getData(listType);

			// Get the itemsList and set the model
			itemsList = new JList(fileModel);

			// Create the scroller
			JScrollPane scroller = new JScrollPane(itemsList);

			// Create the save button
			saveButton = new JButton(MessagesGui.getString("All.save"));

			// This section will highlight any items that have been selected --
			// the itemsSelected array contains the list of items selected
			ArrayList selectedIndices = new ArrayList();

			// Pre-selection matches by toString equality. An item listed twice in itemsSelected
			// adds the same index twice, which setSelectedIndices accepts.
			for (int i = 0; i < fileModel.getSize(); i++)
			{
				String item = fileModel.getElementAt(i).toString();

				for (int j = 0; j < itemsSelected.size(); j++)
				{
					// The item selected matches
					if (item.equals(itemsSelected.get(j).toString()))
						selectedIndices.add(Integer.toString(i));
				}
			}

			int[] selections = new int[selectedIndices.size()];

			for (int i = 0; i < selectedIndices.size(); i++)
			{
				String value = selectedIndices.get(i).toString();

				selections[i] = Integer.parseInt(value);
			}

			itemsList.setSelectedIndices(selections);

			getContentPane().add(saveButton, BorderLayout.NORTH);
			getContentPane().add(scroller, BorderLayout.CENTER);

			saveButton.addActionListener(this);

			pack();

			// Center the window
			GuiUtils.centerMe(this);

			// Show the window
			setVisible(true);

			new HelpFile(this);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Get the data based on the type of list passed in.
	 * 
	 * @param listType
	 *            "logs", "tasklogs" or anything else for tasks
	 * @return model containing the data
	 */
	DefaultListModel getData(String listType)
	{
		// Create the model
		DefaultListModel model = new DefaultListModel();

		if (listType.equals("logs"))
		{
			// Insert the logs...
			model.addElement("output");
			model.addElement("activity");
			model.addElement("debug");
			model.addElement("task");

			return model;
		}
		else if (listType.equals("tasklogs"))
		{
			// Get the files from the tasklogs folder ...
			File f = new File(Paths.TASKLOGS_FOLDER);

			String[] names = f.list();

			for (int i = 0; i < names.length; i++)
			{

				model.addElement(names[i]);
			}

			// "All_Tasks" is inserted at index 0 only when requested. It has the same value as the
			// allTasks constant.
			if (includeAllTasks)
				model.insertElementAt("All_Tasks", 0);

			return model;
		}
		// Any other type lists the tasks ...
		else
		{
			// Get the task files ...
			Vector taskList = ReadData.getTaskFiles();

			for (int i = 0; i < taskList.size(); i++)
			{
				File file = (File) taskList.get(i);

				// Get the task title ...
				String taskTitle = ReadData.getPar(file.getPath(), "Task.TASK_TITLE");

				model.addElement(taskTitle);
			}
			if (includeAllTasks)
				model.insertElementAt("All_Tasks", 0);

			return model;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae)
	{

		String cmd = ae.getActionCommand();

		// Save
		if (cmd.equals(MessagesGui.getString("All.save")))
		{
			// Create a list of the items that have been selected
			itemsString = "";

			Object[] selectedValues = itemsList.getSelectedValues();

			for (int i = 0; i < selectedValues.length; i++)
			{
				// Items are joined with commas and no spaces, e.g. "output,debug". The result is
				// an empty string when nothing is selected. A name that itself contains a comma
				// cannot be told apart when the string is split.
				itemsString = itemsString + selectedValues[i].toString();

				if (i != selectedValues.length - 1)
					itemsString = itemsString + ",";
			}

			saveData = true;

			dispose();

			return;
		}

	}
}
