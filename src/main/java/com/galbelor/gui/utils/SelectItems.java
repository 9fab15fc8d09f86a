/*
 * Shows a modal list of the given strings, preselects the entries equal to any string in
 * itemsSelected, and on Save records the chosen values, their indices and a comma-joined string
 * before closing. Because the dialog is modal, the constructor returns only after it closes, and
 * the caller then reads the getters. savedData tells whether Save was pressed; if it was not, the
 * other getters return null.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SelectItems extends JDialog implements ActionListener {

private static final long serialVersionUID = 1L;
JList itemsList;
DefaultListModel itemsModel;
private String itemsString;
private Object[] selectedItems;
private int[] selectedIndices;
private boolean saveData;
JButton saveButton;
public SelectItems(JFrame owner, Vector<String> listOfItems, Vector<String> itemsSelected, boolean multipleSelection,String dialogTitle){
	super(owner,dialogTitle,true);
	try {
		setBounds(new Rectangle(0, 0, 300, 600));
		getContentPane().setLayout(new BorderLayout(10, 10));
		saveData=false;
		setModelData(listOfItems);
		itemsList=new JList(itemsModel);
		if(multipleSelection)itemsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
		JScrollPane scroller=new JScrollPane(itemsList);

		saveButton = new JButton(MessagesGui.getString("All.save"));
		
		// Each list entry adds its index once for every equal string in itemsSelected, so
		// duplicates there repeat an index. The indices are kept as strings and parsed back into
		// the int array below.
		ArrayList<String> selectedIndices=new ArrayList<String>();
		
		for(int i=0;i<itemsModel.getSize();i++){
			String item=itemsModel.getElementAt(i).toString();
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
		// With no pack call, the dialog keeps the 300 by 600 bounds set above.
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	} catch (Exception e) { Log.debug(e);}
	
}
private void setModelData(Vector<String> listOfItems){
	itemsModel= new DefaultListModel();
	for(String item:listOfItems){
		itemsModel.addElement(item);
	}
}

@Override
public void actionPerformed(ActionEvent ae) {
	String cmd = ae.getActionCommand();
	if (cmd.equals(MessagesGui.getString("All.save"))) {

		 itemsString="";
		 selectedItems=itemsList.getSelectedValuesList().toArray();
		 selectedIndices=itemsList.getSelectedIndices();
		 // Values are joined in list order with commas and no spaces: selecting a and c gives a,c.
		 // An empty selection leaves an empty string.
		 for (int i=0; i<selectedItems.length; i++){
			itemsString=itemsString+selectedItems[i].toString();
			if(i!=selectedItems.length-1)itemsString=itemsString+",";
		 }
		
		saveData=true;
		dispose();
	}
}

public String getItemsSelectedString(){
	return itemsString;
}
public int[] getSelectedIndices(){
	return selectedIndices;
}
public Object[] getSelectedItems(){
	return selectedItems;
}
public boolean savedData(){
	return saveData;
}
}
