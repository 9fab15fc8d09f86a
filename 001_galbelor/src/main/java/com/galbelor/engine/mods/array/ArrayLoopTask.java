package com.galbelor.engine.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.csv.CSVParser;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * 
 * The ArrayLoopTask class is a thread.<BR>
 * It loops through an array file in the variables folder and runs a task for each cell or row.<BR>
 *
 */

 public class ArrayLoopTask extends Thread
{
	String header;
	private String taskTitle;
	private String taskType;
	private String arrayName;
	private String taskToRun;
	private String loopOption;
	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	/**
	 * 0 is used when par[7] is not a valid integer, so no rows are skipped.
	 */
	private int linesSkipped = 60;
	private int delay = 1;
	private boolean ignoreLeadingWhitespace;
	private boolean useStrictQuotes;
	public int exitCode=0;

	File taskLogFile;
	String par[];
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		runTask(par);
	}


	public ArrayLoopTask(String par[])
	{
		this.par = par;
 	}


	int runTask(String []par)
	{
       	taskType = "TaskTypes.ARRAY_LOOP";
		
		exitCode=0;
		
        this.taskTitle = par[0];
		
    	// set the header for logs
		header = Messages.getString(taskType)+  " - " + taskTitle + " - ";
    	
    	taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
    	
    	// set variables for the current row, column being processed
    	VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow", "0");
    	// Reset before loading parameters so a failed load still leaves the variables at zero or
    	// empty, not at the last run's values.
    	VariableUtilities.setDynamicVariable(taskTitle+"::CurrentColumn", "0");
   	
    	VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRowString", "");
    	VariableUtilities.setDynamicVariable(taskTitle+"::CurrentCellValue", "");
    	
    	VariableUtilities.setDynamicVariable(taskTitle+"::TotalRows", "0");
    	VariableUtilities.setDynamicVariable(taskTitle+"::TotalColumns", "0");
    	    	
    	// Load array task data
		// ///////////////////////////////////////////
		
		if((exitCode = loadTaskData(par))==100)
		{
				return exitCode;
		}
		
		// loop through the array
		exitCode = runLoop();
		
		return exitCode;
	}
		
		
		// loop through the table
    	private int runLoop()
    	{
			try
			{
				// open the array file and begin looping through task.
				File file = new File(Paths.VARIABLES_FOLDER + File.separator + arrayName);
				
				if(!file.exists())
				{
					logResponseData("Error: Array File does not exist in variables folder: " + arrayName);
					return 1;
				}

				CSVApi av = new CSVApi(file);
    			// charAt(0) throws on an empty parameter; the outer catch then returns 1 before
    			// any row is read.
    			av.setEscapeCharacter(escapeCharacter.charAt(0));
    			av.setQuoteCharacter(quoteCharacter.charAt(0));
    			av.setSeperatorCharacter(separatorCharacter.charAt(0));
    			av.setLinesSkipped(linesSkipped);
    			av.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
    			av.setStrictQuotes(useStrictQuotes);
    			
    			// get the rows and columns count
    			
    			try
    			{
    				VariableUtilities.setDynamicVariable(taskTitle+"::TotalRows", Integer.toString(av.getRowCount()));
    			}
    			catch(Exception e)
    			{
    				Log.debug(e);
    				logResponseData("ERROR: Failed to get Row count.");
    				// The row count is required in both modes, so failing to get it stops the
    				// task.
    				return 1;
    			}
    			try
    			{
    				VariableUtilities.setDynamicVariable(taskTitle+"::TotalColumns", Integer.toString(av.getColumnCount()));
    			}
    			catch(Exception e)
    			{
    				Log.debug(e);
    				logResponseData("ERROR: Failed to get Column count.");
    				// Only cell looping needs the column count; row looping goes on and reads
    				// cells by parsing each row.
    				if(loopOption.equals("Loop By Cell"))
    				{
    					return 1;
    				}
    			}
    			
    			// traverse the file; any option other than loop by row loops by cell
    			if(!loopOption.equals("Loop By Row"))
    				{
    					// Rows and columns count from 1; the counts are fetched again on each pass
    					// of the loop.
    					for(int i=1; i <= av.getRowCount(); i++)
        				{
        					for(int j=1; j <= av.getColumnCount(); j++)
            				{
            					// set variables
	        					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow", Integer.toString(i));
            					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentColumn", Integer.toString(j));
            					
            					String cell = av.getValueAt(i, j).toString();
            					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentCellValue", cell);
            					
            					logResponseData("Row: " + Integer.toString(i) + " , Column: " + Integer.toString(j) + " , Value: " + cell);
            					
            					// process task to run
            					new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
            					
            					// wait
            					Thread.sleep(delay*1000);
            				}
        				}
    				}
    			else
    			{
    				for(int i=1; i <= av.getRowCount(); i++)
    				{	
    					// set variables
    					
    					new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRow", Integer.toString(i));
    					
    					String row = av.getRowString(i);
    					new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRowString", row);
    					
    					// get each value in the row
    					CSVParser parser = new CSVParser(separatorCharacter.charAt(0), quoteCharacter.charAt(0), escapeCharacter.charAt(0), useStrictQuotes, ignoreLeadingWhitespace);
    					
        				try
        				{
        					String[] cells = parser.parseLine(row);
        					
        					int limit = cells.length;
        					
        					for(int k=0; k < limit; k++)
            				{
        						// Column numbers in the variable names start at 1, e.g. cells[0]
        						// goes to "::CurrentRow-Column1". Columns from a longer earlier
        						// row are not cleared.
        						new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRow-Column" + Integer.toString(k+1), cells[k]);
            				}
        				}
        				catch(Exception e)
        				{
        					// A row that fails to parse is only logged at debug level; the task
        					// still runs for that row with the whole row string set.
        					Log.debug(e);
        				}
        				
        				// send row value to log
        				logResponseData("Row: " + Integer.toString(i) + " , Value: " + row);
    					
    					// process task to run
    					new TaskToRun().monitoringTaskToRun(taskToRun, taskLogFile);
    					
    					// wait
    					Thread.sleep(delay*1000);
    				}
    			}
    			
			}
			catch(Exception e)
			{
				Log.debug(e);
				// An interrupted sleep or a failed read ends the whole loop with 1; rows that were
				// already run stay done.
				return 1;
			}
				
			return 0;
    	}

    	
    	/**
		 * loadTaskData method of ArrayLoopTask to load up the array of parameters
		 * @return 0 = ok 100 = exception
		 */
		int loadTaskData(String []par)
		{
				try
	  			{
					this.arrayName = GetVariables.parseVariables(par[1]);
					this.taskToRun = GetVariables.parseVariables(par[2]);
					this.loopOption=par[3];
					
					this.separatorCharacter=par[4];
					this.quoteCharacter=par[5];
					this.escapeCharacter=par[6];
					
					try
					{
						this.linesSkipped=Integer.parseInt(par[7]);
					}
					catch(RuntimeException e)
					{
						// default
						this.linesSkipped= 0;
					}
					
					try
					{
						// new Boolean gives true only for "true" in any case and gives false for
						// anything else, so the catch only sees a missing entry.
						this.ignoreLeadingWhitespace=new Boolean(par[8]);
					}
					catch(Exception e)
					{
						// default
						this.ignoreLeadingWhitespace= true;
					}
					
					try
					{
						this.useStrictQuotes=new Boolean(par[9]);
					}
					catch(Exception e)
					{
						// default
						this.useStrictQuotes= false;
					}
					
					try
					{
						this.delay=Integer.parseInt(par[10]);
					}
					catch(RuntimeException e)
					{
						// default
						this.delay= 1;
					}
					
				}
				catch(Exception e)
				{
					Log.debug(e);
					// Only a missing entry in par[0] to par[6] reaches here; entries 7 to 10 fall
					// back to their defaults on their own.
					return 100;
				}
				
				return 0;
		}


		/**
		 * logResponseData method of ArrayLoopTask to output logs.
		 */
		void logResponseData(String value)
		{
				value = header + value;
				Log.log(Log.out, value);
				// taskLogFile is set before any call, but a null log file is still skipped.
				if(taskLogFile!=null)
				{
					Log.log(taskLogFile,value);
				}
		}
		
}
