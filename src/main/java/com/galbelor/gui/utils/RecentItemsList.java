package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** Use this class to work with a recent items list.
 * The recent items list can be serialized to disk.
 *
 */
public class RecentItemsList {

	int maxItems = 50;
	String listpath;
	ArrayList<String> list;

	//CONSTRUCTOR
	public RecentItemsList(String listpath){
		this.listpath = listpath;
		list = getList();
	}
	
	
	//set maximum number of items in list
	public void setMaxItems(int items){
		maxItems = items;
	}
	
	//ADD ITEM TO LIST
		public void addItemToList(String item) {
			try {

				// add the most recent item to the beginning of the list
				list.add(0, item); 
		
				// add the list to a set to remove any duplicates in the list
				Set<String> filteredList = new LinkedHashSet<>(list); 

				// transfer the non duplicated list
				list = new ArrayList<String>(filteredList); 

				// limit the recent list to a maximum size of maxItems
				while (list.size() > maxItems)
					list.remove(maxItems); 

				// save the list
				FileOutputStream fos = new FileOutputStream(listpath);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(list);
				oos.close();

			} catch (Exception e) {
				Log.debug(e);
			}
		}
		
		
		//GET THE LIST
		@SuppressWarnings("unchecked")
		public ArrayList<String> getList() {
			
			// A missing file or an unreadable one both give an empty list; the next save
			// overwrites the file.
			if(!new File(listpath).exists())
				return new ArrayList<String>();
			try {
				FileInputStream fis = new FileInputStream(listpath);
				ObjectInputStream ois = new ObjectInputStream(fis);
				ArrayList<String> list = (ArrayList<String>)ois.readObject();
				ois.close();
				return list;

			} catch (Exception e) {
				Log.debug(e);
			}
			return new ArrayList<String>();
		}
		
		//REMOVE AN ITEM
		public void removeItemFromList(String item) {
			try {
				// Removes the first equal entry only; the file is saved even if nothing was
				// removed.
				list.remove(item);
				FileOutputStream fos = new FileOutputStream(listpath);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(list);
				oos.close();
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	
}
