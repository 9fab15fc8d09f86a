/*
 * Shows a modal list of log names, task-log file names or task titles, and preselects the entries
 * whose text matches an item in itemsSelected. On Save it stores the chosen entries as a
 * comma-joined string in the public itemsString and sets saveData. getData builds the list from
 * listType, optionally with an All_Tasks entry first. The constructor returns only after the
 * dialog closes, and the caller then reads the two public fields.
 */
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

public class SelectTasks extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	JList itemsList;
	DefaultListModel fileModel;
	public String itemsString;
	public boolean saveData;
	private boolean includeAllTasks;

	JButton saveButton;
	public SelectTasks(JDialog owner,String listType,ArrayList<?> itemsSelected, boolean includeAllTasks){
		super(owner,MessagesGui.getString("SelectItems.SelItmTit"),true);
		try {
			setBounds(new Rectangle(0, 0, 300, 600));
			getContentPane().setLayout(new BorderLayout(10, 10));
			// This must be set before getData runs, because getData reads it to decide whether to
			// add All_Tasks.
			this.includeAllTasks=includeAllTasks;
			saveData=false;
			fileModel=getData(listType);
			itemsList=new JList(fileModel);

			JScrollPane scroller=new JScrollPane(itemsList);

			saveButton = new JButton(MessagesGui.getString("All.save"));

			ArrayList<String> selectedIndices=new ArrayList<String>();

			// Matching uses toString, so itemsSelected may hold any objects whose text equals a
			// list entry.
			for(int i=0;i<fileModel.getSize();i++){
				String item=fileModel.getElementAt(i).toString();
				for(int j=0;j<itemsSelected.size();j++){
					if(item.equals(itemsSelected.get(j).toString())){
						selectedIndices.add(Integer.toString(i));
					}
				}
			}

			int[] selections=new int[selectedIndices.size()];
			for(int i=0;i<selectedIndices.size();i++){
				String value=selectedIndices.get(i).toString();
				selections[i]=Integer.parseInt(value);
			}
			itemsList.setSelectedIndices(selections);

			getContentPane().add(saveButton,BorderLayout.NORTH);
			getContentPane().add(scroller,BorderLayout.CENTER);
			saveButton.addActionListener(this);
			pack();
			GuiUtils.centerMe(this);
			setVisible(true);
			new HelpFile(this);
		} catch (Exception e) { Log.debug(e);}

	}

	DefaultListModel getData(String listType){
		DefaultListModel model= new  DefaultListModel();

		// The logs list is fixed and never gets the All_Tasks entry.
		if(listType.equals("logs")){
			model.addElement("output");
			model.addElement("activity");
			model.addElement("debug");
			model.addElement("task");
			
		} else if(listType.equals("tasklogs")){

			File folder=new File(Paths.TASKLOGS_FOLDER);
			// File.list returns null when the folder is missing or unreadable; the loop then
			// throws, and the constructor's catch logs the error without showing the dialog. The
			// names come in no guaranteed order.
			String[] names=folder.list();
			for(int i=0;i<names.length;i++){
				model.addElement(names[i]);
			}
			// The entry is inserted at index 0 after the file names are added, so All_Tasks always
			// comes first.
			if(includeAllTasks)model.insertElementAt("All_Tasks", 0);

		}
		else {
			// Any listType other than logs and tasklogs lands here, and each task file's
			// TASK_TITLE parameter becomes one entry.
			Vector<?> taskList=ReadData.getTaskFiles();
			for(int i=0;i<taskList.size();i++){
				File file=(File)taskList.get(i);
				String taskTitle=ReadData.getPar(file.getPath(),"Task.TASK_TITLE");
				model.addElement(taskTitle);
			}
			if(includeAllTasks)model.insertElementAt("All_Tasks", 0);

		}

		return model;
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.save"))) {

			itemsString="";
			Object[] selectedValues=itemsList.getSelectedValuesList().toArray();
			// Joined in list order with commas and no spaces: two selected titles x and y give
			// x,y, and an empty selection gives an empty string.
			for (int i=0; i<selectedValues.length; i++){
				itemsString=itemsString+selectedValues[i].toString();
				if(i!=selectedValues.length-1)itemsString=itemsString+",";
			}
			saveData=true;
			dispose();
		}
	}
}
