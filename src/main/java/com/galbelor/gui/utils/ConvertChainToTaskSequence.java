/*
 * Converts every chain task into a task sequence task, in one of two ways chosen by radio button.
 * convert walks the task files from ReadData and picks those whose Task.TASK_TYPE is
 * TaskTypes.CHAIN. For each, a freshly loaded copy of its properties goes to convertProperties,
 * which retypes and retitles it and unpacks its step data into per-step keys. Schedules belong to
 * a task by sharing its file name, and the matching schedule files are copied or rewritten
 * alongside the task. The Convert button runs convert and reports success or the failure in a
 * dialog.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.tasksequence.TaskSequenceTask;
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

public class ConvertChainToTaskSequence extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	JButton convertButton, helpButton;
    
	private JRadioButton radio1, radio2;
	
	ButtonGroup group;
	/**
	 * These descriptions are only shown beside the radio buttons; convert decides by which radio
	 * button is selected, not by these strings.
	 */
	String option1 = "Keep original chain tasks as they are, and append _vs to new Task Sequence tasks"+Paths.line+
			         "Same Chain schedules are automatically created (but suspended) for the new Task Sequence schedules";
	
	 String option2 = "Set new Task Sequence task titles as original chain task titles.  Append _old to Chain tasks"+Paths.line+
    				  "Same Chain schedules are automatically maintained for new Task Sequence task schedules.  Original chain schedules suspended.";


public ConvertChainToTaskSequence() 
{   
	setTitle( "Convert Chain Tasks to Task Sequence Tasks. Please backup data first!" );
   	Toolkit toolkit = Toolkit.getDefaultToolkit();
   	Dimension scrnSize = toolkit.getScreenSize();
   	
   	int frameWidth = scrnSize.width*17/20;
   	int frameHeight = scrnSize.height*5/10;

	setBounds(new Rectangle(0,0, frameWidth,frameHeight));

///////////////////////////////////////////////////
    getContentPane().setLayout(new BorderLayout(10,5));
   		helpButton = 	  new JButton( MessagesGui.getString("All.help"));
   	 	convertButton = 	  new JButton( "Convert");
	    JPanel p1 = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    	p1.add(  convertButton );	    		
    	p1.add(  helpButton );	    		

    	radio1 = new JRadioButton("Option1"); 
        radio2 = new JRadioButton("Option2"); 
    	
    	// The group makes the two options exclusive and option 1 starts selected, so one of them
    	// is chosen when Convert is clicked.
    	group = new ButtonGroup();    	
	    group.add(radio1);
	    group.add(radio2);
	    radio1.setSelected(true);
	    
	    JPanel p8a = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
	    p8a.add( radio1 );
	    
    	p8a.add(new JTextArea(option1));
	    
    	JPanel p8b = new JPanel( new FlowLayout( FlowLayout.LEFT ) ); 
	    p8b.add(radio2);
	    p8b.add(new JTextArea(option2));
	 
	    // Because the row count is nonzero, GridLayout ignores the 10 columns and stacks the two
	    // option panels vertically.
	    JPanel p2 = new JPanel( new GridLayout( 2, 10 ) );
	    p2.add( p8a );
	    p2.add( p8b );
	    
	    getContentPane().add(p1, BorderLayout. NORTH);
	    getContentPane().add(p2, BorderLayout. CENTER);

///////////////////////////////////////////////////
    convertButton.addActionListener(this);
   	helpButton.addActionListener(this);
   	pack();
  	GuiUtils.centerMe(this);
   	setVisible( true );   
   	new HelpFile(this); //Instantiate helpfile for this frame
}//////////////////////////////////////////////////////////////////////////

public void actionPerformed(ActionEvent ae) 
{
	try
	{
		String cmd = ae.getActionCommand();
	
	   	// The Convert button keeps its label as its action command, so this literal must match the
	   	// text given to the button in the constructor.
	   	if ( cmd.equals( "Convert" ) )
	   	{
	   		convert();
	   		
	   	    // Shown only after a run that completes; convert() logs and rethrows its exceptions.
	   	    JOptionPane.showMessageDialog(this, "Chains Converted. Click on the REFRESH button to reload the data"); 
	   	}
	}
	catch (Exception e)	{Log.debug(e); JOptionPane.showMessageDialog(this, "Conversion failed: " + e, "Error", JOptionPane.ERROR_MESSAGE);}
}//////////////////////////////////////////////////////////////////////////

 public void convert()
{
	try {
		// Both file lists are read once, before any task or schedule file is written.
		Vector<?> taskFiles = ReadData.getTaskFiles();	
		Vector<?> scheduleFiles = ReadData.getScheduleFiles();
		
		for(int i=0; i< taskFiles.size(); i++)
		{
			File file = (File)taskFiles.get(i);
			String parentFolder = file.getParent();
			
			String name = file.getName();
			String filepath = file.getAbsolutePath();
			
			// If the type key is missing, getPar gives "", so the task is not a chain and is skipped.
			String taskType = ReadData.getPar(filepath, "Task.TASK_TYPE");
			
			// Only the exact type value TaskTypes.CHAIN is converted; every other task file is
			// left as it is.
			if(taskType.equals("TaskTypes.CHAIN"))
			{
			  	if(radio1.isSelected())
				{
					  // Option 1 keeps the chain file and writes the converted task beside it;
					  // e.g. task file backup gets a new sibling backup_vs whose title is also
					  // backup_vs.
					  String newName = name+"_vs";
					  String newFilepath = parentFolder+File.separator+newName;
					  
					  // Converted Chain to Visual Script task
					  Properties props = UtilityMethods.loadProperties(filepath);
					  Properties newProps = convertProperties(props, newName);
					
					  UtilityMethods.saveProperties(newProps, newFilepath, "Converted Chain to Visual Script task");
			
					  //Now look for schedules for this task and create new ones of those schedules too
					  for(int j=0; j< scheduleFiles.size(); j++)
					  {
						 File schedFile = (File)scheduleFiles.get(j);
					
						 // A schedule belongs to this task when its file name equals the task's
						 // file name, whatever folder it is in.
						 if(file.getName().equals(schedFile.getName()))
						  { //create new schedule file, with .TASK_TYPE = TASK_SEQUENCE and TITLE = aaa_vs, run=false
								
							  String schedParentFolder = schedFile.getParent();
							  String schedName = schedFile.getName();
							  
							  Properties schedProps = UtilityMethods.loadProperties(schedFile.getAbsolutePath());
							  // The copy takes the same _vs suffix, so its title matches the new
							  // task's title, and Schedule.RUN false keeps it from running until
							  // it is switched on.
							  String newSchedName = schedName+"_vs";    
							    
							  String newSchedFilepath = schedParentFolder+File.separator+newSchedName;
							  
							  //set new TASK_SEQUENCE task type replacing CHAIN
							  schedProps.setProperty("Task.TASK_TYPE", "TaskTypes.TASK_SEQUENCE");	
							  schedProps.setProperty("Task.TASK_TITLE", newSchedName);
							  schedProps.setProperty("Schedule.RUN","false");
							  
							  // Converted Chain to Visual Script schedule
							  UtilityMethods.saveProperties(schedProps, newSchedFilepath, "Converted Chain to Visual Script schedule");
						  }
					  }//end for j...scheduleFiles 
				}//end if option 1
				 
				else //option 2
				{
					 // Converted original Chain to Visual Script task. Renamed this chain task aaa_old
					 //append _old to name
					 String oldName = name+"_old";  
					 // Option 2 first saves an unchanged copy of the chain as name_old, with title
					 // and first parameter renamed. This must happen before the original path is
					 // overwritten below; otherwise the _old copy would be built from converted
					 // data.
					 String oldFilepath = parentFolder+File.separator+oldName;
					  
					 Properties oldProps = UtilityMethods.loadProperties(filepath);
					 oldProps.setProperty("Task.TASK_TITLE", oldName);
					 oldProps.setProperty(Task.PARAMETERS[0], oldName);
					 
					 UtilityMethods.saveProperties(oldProps, oldFilepath, "Converted original Chain to Visual Script task. Renamed this chain task aaa_old");

					 // Converted Chain to Visual Script task
					 Properties props = UtilityMethods.loadProperties(filepath);
					 Properties newProps = convertProperties(props, name);
					 // The converted task replaces the original file, so the new sequence keeps
					 // the original file name and title.
					 UtilityMethods.saveProperties(newProps, filepath, "Converted Chain to Visual Script task");
					 
					 for(int j=0; j< scheduleFiles.size(); j++)
					 {
						 File schedFile = (File)scheduleFiles.get(j);
					
						 if(file.getName().equals(schedFile.getName()))
						 { //because schedule with the same name as task has changed .TASK_TYPE = TASK_SEQUENCE 
							//need to rename this schedule with _old as well AND set run to false. Then change 
							//schedule with same name as the new renamed task to TASK_SEQUENCE task type
							
							 String schedParentFolder = schedFile.getParent();
							 String schedName = schedFile.getName();							 
							 
							  //copy original to schedName+"_old" and turn it off
							  Properties oldSchedProps = UtilityMethods.loadProperties(schedFile.getAbsolutePath());
							  String oldSchedName = schedName+"_old";
							  String oldSchedFilepath = schedParentFolder+File.separator+oldSchedName;
								 
							  // The _old schedule copy is only suspended; its task type and title
							  // are left as they were in the original schedule.
							  oldSchedProps.setProperty("Schedule.RUN","false");
								 
							  UtilityMethods.saveProperties(oldSchedProps, oldSchedFilepath, "Converted Chain to Visual Script schedule");
							  
							  //################## Now set schedName to be type TASK_SEQUENCE
							  Properties schedProps = UtilityMethods.loadProperties(schedFile.getAbsolutePath());
							  // The original schedule file is reloaded and switched to
							  // TASK_SEQUENCE with the original name as title; its RUN setting is
							  // not touched, so it keeps running the converted task.
							  schedProps.setProperty("Task.TASK_TYPE", "TaskTypes.TASK_SEQUENCE");	
							  schedProps.setProperty("Task.TASK_TITLE", schedName);
							  
							  UtilityMethods.saveProperties(schedProps, schedFile.getAbsolutePath(), "Converted Chain to Visual Script schedule");
							 } 
					 }//end for
					 
				 }//end else
			}//end if Chain
		}//end for i
	}//end try
	catch (Exception e)	{Log.debug(e); throw new RuntimeException(e);} 
}//////////////////////////////////////////////////////////////////////////
 
/**
 * Edits and returns the same Properties object it receives. It sets the sequence type, the new
 * title and first parameter. It then replaces the chain's step data in PARAMETERS[2] with a
 * comma-separated list of step titles, and stores each step's settings under keys prefixed by that
 * step's title.
 */
private Properties convertProperties(Properties props, String newName)
 {
	 try {
		
		 	props.setProperty("Task.TASK_TYPE","TaskTypes.TASK_SEQUENCE");		 
		 	props.setProperty("Task.TASK_TITLE",newName);	
		 	props.setProperty(Task.PARAMETERS[0], newName);
		
		 //now further process info in PARAMETERS[2] of original task
		 String data = props.getProperty(Task.PARAMETERS[2]);
		 String taskTitleList = "";
		 
		 // Rows are split on |@| and each row's fields on |#|; empty rows are skipped entirely.
		 ArrayList<?> tokens = UtilityMethods.getTokens(data,"|@|");

		 for(int i=0;i<tokens.size();i++)
 	     { 
			 String row = tokens.get(i).toString();

		 	 if(!row.equals(""))
		 	 {
		 		String currentStepTitle="";
		 		
		 		ArrayList<?> stepTokens = UtilityMethods.getTokens(row,"|#|");
		 		
		 		// fields per step: 0 step number, 1 title, 2 terminate time, 3-13 skip/rerun/enabled settings
		 		  for(int k=0;k<stepTokens.size();k++)
		 		  {	  
		 			 // The field index selects the target key, and fields past index 13 match no
		 			 // branch and are dropped. Since keys are prefixed by step title, two steps
		 			 // with the same title write the same keys and the later row's values win.
		 			 if(k==0)
		 			 {
		 				 // step number is not carried over
		 			 }
		 			 else if(k==1)
		 			 {
		 				//-----------------------------------
		 				   currentStepTitle = stepTokens.get(k).toString();
		 				   
		 				   // The first row starts the title list and each later row appends with a
		 				   // comma. Example: rows tokenized as [1, A, 30] and [2, B, 0] give the
		 				   // list A,B and set A plus terminateTimeKey to 30 and B plus
		 				   // terminateTimeKey to 0.
		 				   if(i==0)
		 					   taskTitleList = currentStepTitle;
		 				   else
		 					   taskTitleList = taskTitleList+","+currentStepTitle;
		 			 }
		 			 else if(k==2)
		 			 {
		 				 //------------------------------
		 				props.setProperty(currentStepTitle+TaskSequenceTask.terminateTimeKey, stepTokens.get(k).toString());
		 			 }
		 			 else if(k==3)
		 			 {
		 				 props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepKey, 
		 						 			stepTokens.get(k).toString());
		 			 }
		 			 else if(k==4)
		 			 	{
		 				 	props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepExitCodeCriteriaKey, 
		 						 									stepTokens.get(k).toString());
		 			 	}
		 			 else if(k==5)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepExitCodeValueKey, 
									stepTokens.get(k).toString());
		 			 }
		 			 else if(k==6)
		 			 {
		 				 props.setProperty(currentStepTitle+TaskSequenceTask.skipToStepNumberOrTitleKey, 
		 						 									stepTokens.get(k).toString());
		 			 }		 			 
		 			 else if(k==7)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.rerunStepKey, 
										stepTokens.get(k).toString());
		 			 }
		 			 else if(k==8)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.rerunExitCodeCriteriaKey, 
										stepTokens.get(k).toString());
		 			 }
		 			 else if(k==9)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.rerunExitCodeValueKey, 
										stepTokens.get(k).toString());
		 			 }
		 			 else if(k==10)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.numberOfRerunsKey, 
										stepTokens.get(k).toString());
		 			 }
		 			 else if(k==11)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.delayBetweenRerunsKey, 
										stepTokens.get(k).toString());
		 			 }
		 			 else if(k==12)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.alwaysStopScriptAtThisStepKey, 
										stepTokens.get(k).toString());
		 			 }
		 			 else if(k==13)
		 			 {
		 				props.setProperty(currentStepTitle+TaskSequenceTask.stepEnabledKey, 
										 stepTokens.get(k).toString());
		 			 }
		 		  }//end for k
		 		 
		 		  // This is rewritten after each non-empty row, so when the loop ends
		 		  // PARAMETERS[2] holds the full title list in place of the original step data.
		 		  props.setProperty(Task.PARAMETERS[2], taskTitleList);
		  	 }//end if
	     } //end for i (process step data)
		 
		 return props;
	 }//end try
	 catch (RuntimeException e) {}
	 
	// A RuntimeException during step processing is swallowed, and the props come back with
	// whatever was set before it; type and title are already changed by then.
	return props;
 }//////////////////////////////////////////////////////////////////////////
}
