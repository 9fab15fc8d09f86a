/*
 * Modal dialog where the user picks the column and order used to sort a task or schedule directory
 * tree. It opens with the current settings from the matching directory model already selected.
 * Save turns the shown texts back into message keys and writes them to that table's settings file.
 * It then rebuilds the owning pane's tree, keeping which nodes were expanded and selected.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.GuiUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class DirectorySortWindow extends JDialog implements ActionListener{
  
  private static final long serialVersionUID = 1L;

  JButton saveButton;
  
  JComboBox columnBox;
  JComboBox sortBox;

  
  JLabel columnLabel;
  JLabel sortLabel;
  
  /**
   * Property names under which the chosen order and column keys are stored in the settings file.
   */
  static String sortOrderKey = "SORT_ORDER";
  static String sortColumnKey = "SORT_COLUMN_NAME";
  public static String taskTable = "TASK_TABLE";
  public static String scheduleTable = "SCHEDULE_TABLE";
  
  /**
   * Any value other than taskTable is treated as the schedule table throughout.
   */
  String table = DirectorySortWindow.taskTable;
  
  JTree tree;
  
  Object[] columnNames;
  
/**
 * Built once when the class loads, so these are the localized texts at that moment; saving maps
 * them back to keys with Messages.getKey.
 */
public static Object[] sortItems = new Object[]{Messages.getString("VariablesTask.ASCENDING_ORDER"),Messages.getString("VariablesTask.DESCENDING_ORDER")};
  
  /**
   * The table must not be null. Because the dialog is modal, setVisible at the end blocks until
   * the dialog is closed.
   */
  public DirectorySortWindow(JFrame f, Object[] columnNames, String table, JTree tree){
    super(f,MessagesGui.getString("ColumnSorter.sortTabTit"),true);
    
    this.setBounds(new Rectangle(0, 0, 500, 500));
    this.getContentPane().setLayout(new GridLayout(3,1,1,1));
    
    this.columnNames = columnNames;  
    
    this.table = table;
    this.tree = tree;
    
    saveButton = new JButton(MessagesGui.getString("All.save"));

    columnBox = new JComboBox(columnNames);  
    sortBox = new JComboBox(sortItems);
    
    columnLabel = new JLabel(MessagesGui.getString("ColumnSorter.selectColumnLabel"));
    sortLabel = new JLabel(MessagesGui.getString("ColumnSorter.sortLabel"));    
    
    int strut = 5;
    // Each label gets a strut of 5 plus the gap to the widest label, so both combo boxes start at
    // the same x. With a 80 px column label and a 120 px sort label, the struts are 45 and 5.
    int biggestLabelSize = Math.max(sortLabel.getPreferredSize().width, columnLabel.getPreferredSize().width);
     
    JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p3.add(columnLabel);
    p3.add(Box.createHorizontalStrut(strut+biggestLabelSize-columnLabel.getPreferredSize().width));
    p3.add(columnBox);
      
    JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p4.add(sortLabel);
    p4.add(Box.createHorizontalStrut(strut+biggestLabelSize-sortLabel.getPreferredSize().width));    
    p4.add(sortBox);
    
    JPanel p6 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p6.add(saveButton);

    // Added first, so the save button sits in the top row of the three-row grid.
    this.getContentPane().add(p6);
    this.getContentPane().add(p3);
    this.getContentPane().add(p4);
    
    saveButton.addActionListener(this);
    
    if (table.equals(taskTable)){

      String sortColumn = TaskTableDirectoryModel.getSortColumn();
      // Stored settings hold message keys, so they are translated into the shown text. For an
      // uneditable combo box, a text that is not in its list leaves the selection unchanged.
      columnBox.setSelectedItem(Messages.getString(sortColumn));
      
      String sortOrder = TaskTableDirectoryModel.getSortOrder();
      sortBox.setSelectedItem(Messages.getString(sortOrder));
    
    }else{

      String sortColumn = ScheduleTableDirectoryModel.getSortColumn();
      columnBox.setSelectedItem(Messages.getString(sortColumn));
      
      String sortOrder = ScheduleTableDirectoryModel.getSortOrder();
      sortBox.setSelectedItem(Messages.getString(sortOrder));      
    
    }
    
   
    this.pack();
    GuiUtils.centerMe(this);
    this.setVisible(true);
  }

  public void actionPerformed(ActionEvent ae) {
    String cmd = ae.getActionCommand();
    // A JButton's action command defaults to its label, so this matches the localized save text.
    if (cmd.equals(MessagesGui.getString("All.save"))){
      selectedSave();
    }
  }

  private void selectedSave(){
    try{ 

      String sortOrder = sortBox.getSelectedItem().toString();
      String sortColumn = columnBox.getSelectedItem().toString();  

      Properties props; 

      if (table.equals(taskTable)){
        props = UtilityMethods.loadProperties(Paths.TASK_PANE_SETTINGS_FILEPATH,null);
      }else{
        props = UtilityMethods.loadProperties(Paths.SCHEDULE_PANE_SETTINGS_FILEPATH,null);
      }

      if (props == null){
        props = new Properties();
      }

      // Stores keys rather than display text, so the settings do not depend on the current
      // language.
      props.put(sortOrderKey,Messages.getKey(sortOrder));
      props.put(sortColumnKey,Messages.getKey(sortColumn));

      if (table.equals(taskTable)){  

        UtilityMethods.saveProperties(props,Paths.TASK_PANE_SETTINGS_FILEPATH,"TASK_SETTINGS");  

        // Expanded paths and the selection are captured before the reload, so the rebuilt tree can
        // restore them.
        Enumeration e = tree.getExpandedDescendants(tree.getPathForRow(0));
        TreePath sp = tree.getSelectionPath();

        TaskPane.taskPane.reloadTree(e, sp);

      }else{

        UtilityMethods.saveProperties(props,Paths.SCHEDULE_PANE_SETTINGS_FILEPATH,"SCHEDULE_SETTINGS");

        Enumeration e = tree.getExpandedDescendants(tree.getPathForRow(0));
        TreePath sp = tree.getSelectionPath();

        SchedulePane.schedulePane.reloadTree(e, sp);
     }

      // Only reached if everything succeeded. On any exception the error is only logged and the
      // dialog stays open.
      this.dispose();
    }catch(Exception e){
      Log.debug(e);
    }
  }
}
