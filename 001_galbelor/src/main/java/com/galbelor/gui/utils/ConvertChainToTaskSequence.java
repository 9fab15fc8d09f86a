package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.script.TaskSequenceTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * USER CAN ELECT TO KEEP CHAIN and append _vs to new Task Sequence tasks -- Same Chain 
 * schedules are automatically created (but suspended) for the new Task Sequence schedules
 * 
 * OR 
 * 
 * USER CAN ELECT TO TO CONVERT CHAIN -- Original chain task titles are set to new Task Sequence 
 * AND  _old is appended to original task titles -- Same Chain schedules are automatically
 * maintained for new Task Sequence task schedules. -- Original chain schedules suspended.
 */
public class ConvertChainToTaskSequence extends JFrame implements ActionListener  
{
	private static final long serialVersionUID = 1L;
	JButton convertButton, 
	  	    helpButton;
	private JRadioButton radio1, radio2;
	ButtonGroup group; 
	
	String		   option1 = "Keep original chain tasks as they are, and append _vs to new Task Sequence tasks"+Paths.line+"Same Chain schedules are automatically created (but suspended) for the new Task Sequence schedules",
	               option2 = "Set new Task Sequence task titles as original chain task titles.  Append _old to Chain tasks"+Paths.line+"Same Chain schedules are automatically maintained for new Task Sequence task schedules.  Original chain schedules suspended.";
	
	/**
	 * show panel with 2 options
	 */
	public ConvertChainToTaskSequence()
	{
		setTitle("Convert Chain Tasks to Task Sequence Tasks. Please backup data first!");
		Toolkit toolkit = Toolkit.getDefaultToolkit ();
		Dimension scrnSize = toolkit.getScreenSize();	
		// The frame starts at a fraction of the screen: 17/20 of the width and half the height. On
		// a 1920x1080 screen that is 1632x540.
		int frameWidth  = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 5) / 10; 
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));
		// define help
		helpButton = new JButton(MessagesGui.getString("All.help"));
		// define buttons
		convertButton = new JButton("Convert");
		// define radio buttons
		radio1 = new JRadioButton("Option1");
		radio2 = new JRadioButton("Option2");
		group = new ButtonGroup();
		group.add(radio1);
		group.add(radio2);
		// Option 1 is preselected, so convert() takes the keep-original branch unless the user
		// picks option 2.
		radio1.setSelected(true);
		// convert panel
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(convertButton);
		p1.add(helpButton);
		// options panel
		JPanel p8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8a.add(radio1);
		p8a.add(new JTextArea(option1));
		JPanel p8b = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p8b.add(radio2);
		p8b.add(new JTextArea(option2));
		JPanel p2 = new JPanel(new GridLayout(2, 10));
		p2.add(p8a);
		p2.add(p8b);
		// add panels
		getContentPane().add(p1, "North");
		getContentPane().add(p2, "Center");
		// add action listeners
		convertButton.addActionListener(this);
		helpButton.addActionListener(this);
		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
	}	
	public void actionPerformed(ActionEvent ae)
	{		
		try 
		{
			String cmd = ae.getActionCommand(); 
			// The action command is the button label, so this test depends on the text "Convert"
			// given to the button in the constructor.
			if(cmd.equals("Convert"))
			{
				convert();
				// convert() logs and rethrows its exceptions, so this message follows only a run
				// that completes.
				JOptionPane.showMessageDialog(this,						
			              "Chains Converted. Click on the REFRESH button to reload the data");
			}			
		} catch (Exception e) 
		{
			  Log.debug(e);
			  JOptionPane.showMessageDialog(this, "Conversion failed: " + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * CONVERT ALL CHAIN TASKS TO TASK SEQUENCE TASKS
	 */
	public void convert()
	{
		try
		{
			 // Both lists are fetched once, before any file is written.
			 Vector taskFiles = ReadData.getTaskFiles(), scheduleFiles = ReadData.getScheduleFiles(); 
             for(int i = 0;i<taskFiles.size();i++)
             {
            	 File file = (File)taskFiles.get(i);
            	 String parentFolder = file.getParent();
            	 String name = file.getName();
            	 String filepath = file.getAbsolutePath();
            	 String taskType = ReadData.getPar(filepath, "Task.TASK_TYPE");
            	 if(taskType.equals("TaskTypes.CHAIN"))
            	 {
            		 /**
            		  * KEEP ORIGINAL TASKS AS THEY ARE AND APPEND _vs TO NEW TASK SEQUENCE TASKS
            		  */
                     if(radio1.isSelected())
                     {
                    	 // The new task file sits beside the original with the suffix added, e.g.
                    	 // "nightly" becomes "nightly_vs".
                    	 String newName = name+"_vs";
                    	 String newFilepath = parentFolder+File.separator+newName;
                         Properties props = UtilityMethods.loadProperties(filepath);
                         Properties newProps = convertProperties(props, newName);
                    	 UtilityMethods.saveProperties(newProps, newFilepath, "Converted Chain to Visual Script task");
                         for(int j = 0;j<scheduleFiles.size();j++)
                 		 {
                        	 File schedFile = (File)scheduleFiles.get(j);
                 			 // A schedule belongs to a task when the file names are identical;
                 			 // folders are not compared. Every matching schedule file gets a copy.
                 			 if(file.getName().equals(schedFile.getName()))
                 			 {
                 				String schedParentFolder = schedFile.getParent();
                        		String schedName = schedFile.getName();
                        		Properties schedProps = UtilityMethods.loadProperties(schedFile.getAbsolutePath());
                        		String newSchedName = schedName+"_vs";
                          		String newSchedFilepath = schedParentFolder+File.separator+newSchedName;
                          		schedProps.setProperty("Task.TASK_TYPE", "TaskTypes.VISUAL_SCRIPT");
                          		schedProps.setProperty("Task.TASK_TITLE", newSchedName);
                          		// The schedule copy is saved with RUN false, so it stays suspended
                          		// until it is enabled by hand.
                          		schedProps.setProperty("Schedule.RUN", "false");
                          		UtilityMethods.saveProperties(schedProps, newSchedFilepath, "Converted Chain to Visual Script schedule");
                 			 }
                 		 }
                     }
                     /**
                      * SET NEW TASK SEQUENCE TASK FILE AND TITLES AS ORIGINAL CHAIN TASKS.  AND APPEND _old TO ORIGINAL TASKS
                      */
                     else
                     {
                    	 /**
                    	  * APPEND _old TO AND SET _old PROPERTY IS ORIGINAL CHAIN TASK
                    	  */
                    	 String oldName = name+"_old";
                    	 // The _old copy is written from the unmodified chain file before line 181
                    	 // overwrites that file. Reversing the order would lose the chain data.
                    	 String oldFilepath = parentFolder+File.separator+oldName;
                    	 Properties oldProps = UtilityMethods.loadProperties(filepath);                    	 
                    	 oldProps.setProperty("Task.TASK_TITLE", oldName);
                    	 oldProps.setProperty(Task.PARAMETERS[0], oldName);
                    	 UtilityMethods.saveProperties(oldProps, oldFilepath, "Converted original Chain to Visual Script task. Renamed this chain task aaa_old");
                    	 /**
                    	  * OVERWRITE ORIGINAL CHAIN TASK FILE WITH CONVERTED TASK SEQUENCE PROPS
                    	  */
                    	 Properties props = UtilityMethods.loadProperties(filepath);
                    	 // The props are reloaded from disk rather than reusing oldProps, which
                    	 // already carries the _old title. convertProperties changes the object it
                    	 // is given.
                    	 Properties newProps = convertProperties(props, name);
                    	 UtilityMethods.saveProperties(newProps, filepath, "Converted Chain to Visual Script task");
                    	 for(int j = 0;j<scheduleFiles.size();j++)
                 		 {
                         	File schedFile = (File)scheduleFiles.get(j);
                 			if(file.getName().equals(schedFile.getName()))
                 			{
                 				String schedParentFolder = schedFile.getParent();
                        		String schedName = schedFile.getName(); 
                        		// The original schedule is first copied to an _old file and
                        		// disabled. It is then reloaded and converted in place, keeping
                        		// its own RUN setting.
                        		Properties oldSchedProps = UtilityMethods.loadProperties(schedFile.getAbsolutePath());
                        		String oldSchedName = schedName+"_old";
                          		String oldSchedFilepath = schedParentFolder+File.separator+oldSchedName;
                          		oldSchedProps.setProperty("Schedule.RUN", "false");
                          		UtilityMethods.saveProperties(oldSchedProps, oldSchedFilepath, "Converted Chain to Visual Script schedule");
                 				Properties schedProps = UtilityMethods.loadProperties(schedFile.getAbsolutePath());
                 				schedProps.setProperty("Task.TASK_TYPE", "TaskTypes.VISUAL_SCRIPT");
                 				schedProps.setProperty("Task.TASK_TITLE", schedName);
                          		UtilityMethods.saveProperties(schedProps, schedFile.getAbsolutePath(), "Converted Chain to Visual Script schedule");
                 			}
                 		}
                     }  
            	 }
             }
		} catch (Exception e) 
		{
			Log.debug(e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Changes the given props in place and returns that same object. Parameter 2 holds rows
	 * separated by "|@|", each with fields separated by "|#|". Field 0 is ignored, field 1 is the
	 * step title, and fields 2 to 13 are stored under the step title plus the matching
	 * TaskSequenceTask key.
	 */
	private Properties convertProperties(Properties props, String newName)
	{
		try
		{
			// Type, title and parameter 0 are overwritten before parsing, so even a failed parse
			// returns props with the new type and name.
			props.setProperty("Task.TASK_TYPE", "TaskTypes.TASK_SEQUENCE");
			props.setProperty("Task.TASK_TITLE", newName);
			props.setProperty(Task.PARAMETERS[0], newName);
			/**
			 * FOR EACH CHAIN TASK, PARSE OUT INFO AND LOAD INTO PROPERTIES 
			 */
			String data = props.getProperty(Task.PARAMETERS[2]);
			String currentStepTitle, taskTitleList = "";
			// Example: the row "x|#|Step A|#|30" adds "Step A" to the title list and sets "Step A"
			// plus terminateTimeKey to "30".
			ArrayList al = UtilityMethods.getTokens(data, "|@|"), al1;
			for(int i = 0;i<al.size();i++)
			{
				String row = al.get(i).toString();
				// Empty rows add no title and set no keys.
				if(!row.equals(""))
				{
					currentStepTitle = "";
					// Step titles prefix every key, so two rows with the same title overwrite each
					// other's settings.
					al1 = UtilityMethods.getTokens(row, "|#|");
					for(int k = 0;k<al1.size();k++)
					{	
						if(k==0)
						{
							// NOT USED
						}
						else if(k==1)
						{
							// STEP TITLE
							currentStepTitle = al1.get(k).toString();
							if(i==0)
							{
								taskTitleList = currentStepTitle;
							}
							else
							{
								// Titles are joined with commas in row order, e.g. "A,B,C".
								taskTitleList = taskTitleList+","+currentStepTitle;
							}
						}
						else if(k==2)
						{
							// TERMINATE TIME
							props.setProperty(currentStepTitle+TaskSequenceTask.terminateTimeKey, al1.get(k).toString());
						}
						else if(k==3)
						{
							// SKIP TO STEP
							props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepKey, al1.get(k).toString());							
						}
						else if(k==4)
						{
							// EXIT CODE SKIP CRITERIA
							props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepExitCodeCriteriaKey, al1.get(k).toString());							
						}
						else if(k==5)
						{
							// EXIT CODE VALUE FOR SKIP OPTION
							props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepExitCodeValueKey, al1.get(k).toString());							
						}
						else if(k==6)
						{
							// SKIP TO STEP NUMBER OR TITLE
							props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepNumberOrTitleKey, al1.get(k).toString());							
						}
						else if(k==7)
						{
							// RERUN STEP?
							props.setProperty(currentStepTitle+TaskSequenceTask.rerunStepKey, al1.get(k).toString());						
						}
						else if(k==8)
						{
							// RERUN STEP - EXIT CODE CRITERIA
							props.setProperty(currentStepTitle+TaskSequenceTask.rerunExitCodeCriteriaKey, al1.get(k).toString());	
						}
						else if(k==9)
						{
							// RERUN STEP EXIT CODE VALUE 
							props.setProperty(currentStepTitle+TaskSequenceTask.rerunExitCodeValueKey, al1.get(k).toString());	
						}
						else if(k==10)
						{
							// RERUN STEP MAX COUNT
							props.setProperty(currentStepTitle+TaskSequenceTask.numberOfRerunsKey, al1.get(k).toString());	
						}
						else if(k==11)
						{
							// DELAY BETWEEN RERUNS
							props.setProperty(currentStepTitle+TaskSequenceTask.delayBetweenRerunsKey, al1.get(k).toString());	
						}
						else if(k==12)
						{
							// ALWAYS STOP SCRIPT AT THIS STEP
							props.setProperty(currentStepTitle+TaskSequenceTask.alwaysStopScriptAtThisStepKey, al1.get(k).toString());	
						}
						else if(k==13)
						{
							// STEP ENABLED
							props.setProperty(currentStepTitle+TaskSequenceTask.stepEnabledKey, al1.get(k).toString());	
						}
					}
					// Parameter 2 is replaced by the comma-separated step title list, rewritten
					// after each non-empty row.
					props.setProperty(Task.PARAMETERS[2], taskTitleList);
				}
			}
			// On a RuntimeException the partly converted props are still returned, and the caller
			// saves them.
			return props;
		}catch(RuntimeException re){return props;}
	}
}
