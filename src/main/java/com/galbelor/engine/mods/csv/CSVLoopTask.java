package com.galbelor.engine.mods.csv;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import au.com.bytecode.opencsv.CSVParser;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Runs one CSV loop task on its own thread; par holds the task settings by index, with par[0] as
 * the task title that prefixes every dynamic variable and names the task log file.
 */
public class CSVLoopTask extends Thread
{
	public int exitCode = 0;
	String header;
	private String taskTitle,taskType;
	private String filepath;
	private String taskToRun;
	private String loopOption;
	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	private int linesSkipped = 60;
	private int delay = 1;
	private boolean ignoreLeadingWhitespace;
	private boolean useStrictQuotes;
	
	File taskLogFile;
	String [] par;
	
	public static final String LOOP_BY_ROW = "Loop By Row";
	public static final String LOOP_BY_CELL = "Loop By Cell";
	
	
	@Override
	public void run()
	{
		runTask(par);
	}
	
	// Create new Thread
	public CSVLoopTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String [] par)
	{		
		exitCode=0;
		taskType = "TaskTypes.CSV_LOOP";
		taskTitle = par[0];
		header = Messages.getString(taskType)+" - "+taskTitle+" - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
		//Reset Current Row & Column to zero
		VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow","0");
		VariableUtilities.setDynamicVariable(taskTitle+"::CurrentColumn","0");
		VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRowString","");
		VariableUtilities.setDynamicVariable(taskTitle+"::CurrentCellValue","");
		//Also need to reset the total row/column count to zero otherwise its possible(is it?) that a new file processed
		//is shorter than the previous one and end up processing too many rows/columns (row/column count of previous file).
		//When started these will reset back to new values.
		VariableUtilities.setDynamicVariable(taskTitle+"::TotalRows","0");
		VariableUtilities.setDynamicVariable(taskTitle+"::TotalColumns","0");
		
		//Delete old CurrentRow-ColumnNumber_ values
		removeOldCurrentRowColumnVariables(taskTitle);
		
		// A result of 100 means par was too short or unreadable, so the loop is not started and
		// the reset variables stay at zero.
		if((exitCode = loadTaskData(par)) == 100){
			return exitCode;
		}
		
		// Loop runs here
		exitCode = runLoop();
		
		return exitCode;
	}

	//Creates file, object, loops through the CSV file
	private int runLoop(){
		
		try{
			File file = new File(filepath);
			if(!file.exists()){
				logResponseData("Error: File does not exist: " + filepath);
				return 1;
			}

			CSVApi csvObject = new CSVApi(file);
			
			//sets all the seperators, quotes, escape 
			if(escapeCharacter.length()>0){
				csvObject.setEscapeCharacter(escapeCharacter.charAt(0));
			}
			if(quoteCharacter.length()>0){
				csvObject.setQuoteCharacter(quoteCharacter.charAt(0));
			}
			if(separatorCharacter.length()>0){
				csvObject.setSeperatorCharacter(separatorCharacter.charAt(0));
			}
			csvObject.setLinesSkipped(linesSkipped);
			csvObject.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
			csvObject.setStrictQuotes(useStrictQuotes);
			
			//set total rows
			try{
				VariableUtilities.setDynamicVariable(taskTitle+"::TotalRows", Integer.toString(csvObject.getRowCount()));	
			}catch(Exception e){
				Log.debug(e);
				logResponseData("ERROR: Failed to get Row count.");
				return 1;
			}
			// A failed column count is fatal only when looping by cell; looping by row still goes
			// on, and TotalColumns keeps the zero set in runTask.
			try{
				//set total columns
				VariableUtilities.setDynamicVariable(taskTitle+"::TotalColumns", Integer.toString(csvObject.getColumnCount()));
			}catch(Exception e){
				Log.debug(e);
				logResponseData("ERROR: Failed to get Column count.");
				if(loopOption.equals(LOOP_BY_CELL)){
					return 1;
				}
			}
			
			
			//Loop file per row or column
			for(int i=1; i<=csvObject.getRowCount(); i++){
				if(loopOption.equals(LOOP_BY_ROW)){
					
					//set current row
					new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRow",Integer.toString(i));
					
					// Builds the row by joining cell values with only the first separator
					// character appended after each; with cells a, b and separator "," this gives
					// "a,b," before the trim. Cell values are not quoted; the column variables
					// below are taken from the parsed row, not from this string.
					String rowString = "";
					for(int j=1; j<=csvObject.getColumnCount(); j++){
						rowString += csvObject.getValueAt(i, j).toString()+separatorCharacter;
					}
					//remove final separator
					rowString = rowString.substring(0, rowString.length()-1);
					//set current row string
					new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRowString",rowString);
					
					CSVParser parser = new CSVParser(separatorCharacter.charAt(0),
									  quoteCharacter.charAt(0),
									  escapeCharacter.charAt(0),
									  useStrictQuotes,
									  ignoreLeadingWhitespace);
					
					// A row that fails to parse only loses its CurrentRow-ColumnN variables; the
					// loop goes on to log it and run the task.
					try{
						String[] keyValuePairs = csvObject.getRowArray(i);
						for(int k=0; k<keyValuePairs.length; k++){
							new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRow-Column"+Integer.toString(k+1),keyValuePairs[k]);
						}
					}catch(Exception e){
						Log.debug(e);
					}
					
					logResponseData("Row: " +Integer.toString(i)+" , Value: "+rowString);
					// "All.none" means no task is picked, so in row mode the row is only published
					// and logged.
					if(!taskToRun.equalsIgnoreCase("All.none")) {
						logResponseData(Integer.toString(i)+". "+Messages.getString( "DirectoryLoopTask.runningTaskMsg") + taskToRun);
						//Creates new TaskToRun object and uses the monitoring task run to run the taskToRun specified in the 3rd	@param:
						new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
					}
					// Pauses after each row for delay seconds; a delay of 0 gives no pause.
					Thread.sleep(delay*1000);
				}else{//loop by cell
					// Cell mode runs taskToRun for every cell with no "All.none" check, and pauses
					// after each cell.
					for(int j=1; j<=csvObject.getColumnCount(); j++){
						//set current row for task variable
						VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow", Integer.toString(i));
						//set current column for task variable
						VariableUtilities.setDynamicVariable(taskTitle+"::CurrentColumn", Integer.toString(j));
						//set current cell value for task variable
						String value = csvObject.getValueAt(i, j).toString();
						VariableUtilities.setDynamicVariable(taskTitle+"::CurrentCellValue", value);
						
						logResponseData("Row: " +Integer.toString(i)+" , Column: " +Integer.toString(j)+" , Value: "+value);
						logResponseData(Messages.getString( "DirectoryLoopTask.runningTaskMsg") + taskToRun);
						//Creates new TaskToRun object and uses the monitoring task run to run the taskToRun specified in the 3rd @param:
						new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
						Thread.sleep(delay*1000);
					}
				}
			}
		}catch(Exception e){
			Log.debug(e);
			return 1;
		}
		
		
		return 0;
	}
	
	//Load task data from the required data which is stored in the right indexes of the string array
	//par[] and return 100 if there's any error with the indexes.
	int loadTaskData(String [] par)
	{
		try{
			filepath = GetVariables.parseVariables(par[1]);
			taskToRun = GetVariables.parseVariables(par[2]);
			loopOption = par[3];
			separatorCharacter = par[4];
			if(separatorCharacter.length()==0){separatorCharacter = String.valueOf(',');}
			quoteCharacter = par[5];
			if(quoteCharacter.length()==0){quoteCharacter = String.valueOf('"');}
			escapeCharacter = par[6];
			if(escapeCharacter.length()==0){escapeCharacter = String.valueOf('\\');}
			
			// An unparsable lines-skipped value falls back to 0 here, not to the field default of
			// 60.
			try{
				linesSkipped = Integer.parseInt(par[7]);
			}catch (RuntimeException e){
				linesSkipped = 0;
			}
			
			try{
				// Any text other than "true" in any letter case gives false; the fallback to true
				// applies only when the Boolean construction itself throws, such as par being too
				// short.
				ignoreLeadingWhitespace = new Boolean(par[8]);
			}catch(Exception e){
				ignoreLeadingWhitespace = true;
			}
			
			try{
				useStrictQuotes = new Boolean(par[9]);
			}catch(Exception e){
				useStrictQuotes = false;
			}
			
			try{
				// Delay is in seconds and multiplied by 1000 before Thread.sleep; a negative value
				// makes sleep throw and ends the loop with exit code 1.
				delay = Integer.parseInt(par[10]);
			}catch(RuntimeException e){
				delay = 1;
			}
			 
		 }catch (Exception e){
				Log.debug(e);
				return 100;
		 }
		
		return 0;
	}
	
	void logResponseData(String str)
	{
		str = header+str;
		Log.log(Log.out, str);
		
		if(taskLogFile!=null)
			Log.log(taskLogFile, str);
	}
	
	/**
	 * When this task runs it stores the current CSV row as single variable and also each item in the row
	 * is stored in a variable named: taskTitle ::CurrentRow-ColumnNumber_
	 * If this task runs with files of different row length it will leave old values if they are not overwritten.
	 * We need to remove any of these variables that contain taskTitle ::CurrentRow-ColumnNumber that were put
	 * in there by this task. 
	 * If the same task is run twice without changing the name we would have to remove them at the beginning of the task. 
	 * @param title
	 */
	private void removeOldCurrentRowColumnVariables(String title){
		// Variables for a task are kept in a properties file named after the task title, so stale
		// CurrentRow-ColumnN entries from a wider earlier file are removed before a new run.
		String variableFilePath = Paths.VARIABLES_FOLDER+File.separator+title;
		Properties props = UtilityMethods.loadProperties(variableFilePath);
		Enumeration<?> pKeys = props.propertyNames();
		while(pKeys.hasMoreElements()){
			//get property
			String propName = (String)pKeys.nextElement();
			// Matches any key that contains this text, not only keys of this task's title.
			if(propName.contains("CurrentRow-Column")){
				props.remove(propName);
			}	
		}
		UtilityMethods.saveProperties(props, variableFilePath, "");
	}

}
