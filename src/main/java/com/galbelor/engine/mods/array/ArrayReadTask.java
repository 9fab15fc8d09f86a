package com.galbelor.engine.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import au.com.bytecode.opencsv.CSVParser;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

/**
 * 
 * The ArrayReadTask class is a thread.<BR>
 * It reads a cell or row of an array file in the variables folder into dynamic variables.<BR>
 *
 */

 public class ArrayReadTask extends Thread
{
	String header;
	private String taskTitle;
	private String taskType;
	private String arrayName;
	private String readOption;
	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	/**
	 * 0 is used when par[8] is not a valid integer.
	 */
	private int linesSkipped = 60;
	private int rowNumber = 1;
	private int columnNumber = 1;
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


	public ArrayReadTask(String par[])
	{
		this.par = par;
 	}


	int runTask(String []par)
	{
       	taskType = "TaskTypes.ARRAY_READ";
		
		exitCode=0;
		
        this.taskTitle = par[0];
		
    	// set the header for logs
		header = Messages.getString(taskType)+  " - " + taskTitle + " - ";
    	
    	// Reset before loading so a failed load or missing file never leaves the previous run's
    	// values.
    	taskLogFile = new File(Paths.TASKLOGS_FOLDER+File.separator+taskTitle);
    	
    	// set variables for the current row, column being processed
    	VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow", "0");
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
		
		// read from the array
		exitCode = runLoop();
		
		return exitCode;
	}
		
		
		// loop through the table
    	private int runLoop()
    	{
			try
			{
				// open the array file.
				File file = new File(Paths.VARIABLES_FOLDER + File.separator + arrayName);
				
				if(!file.exists())
				{
					logResponseData("Error: Array File does not exist in variables folder: " + arrayName);
					return 1;
				}

				CSVApi av = new CSVApi(file);
    			// An empty separator, quote or escape parameter was given its default at load.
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
    				// Only "Read Cell" needs the column count; row reading goes on.
    				if(readOption.equals("Read Cell"))
    				{
    					return 1;
    				}
    			}
    			
    			// traverse the file; any option other than read row reads a cell
    			if(!readOption.equals("Read Row"))
    				{
    					for(int i=1; i <= av.getRowCount(); i++)
        				{
    						// iterate through columns to get column values for row & column specified
        					for(int j=1; j <= av.getColumnCount(); j++)
            				{
	        					// Only the cell at rowNumber, columnNumber is stored; if it is out
	        					// of range nothing is set or logged, and the task still returns 0.
	        					if((i==rowNumber)&&(j==columnNumber))
	        					{
	            					// set variables
		        					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow", Integer.toString(i));
	            					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentColumn", Integer.toString(j));
	            					
	            					String row = av.getRowString(i);
	            			    	// The row string of the chosen cell is stored as well, through
	            			    	// the synchronised setter.
	            			    	new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRowString", row);
	            			    	
	            					String cell = av.getValueAt(i, j).toString();
	            					VariableUtilities.setDynamicVariable(taskTitle+"::CurrentCellValue", cell);
	            					
	            					logResponseData("Row: " + Integer.toString(i) + " , Column: " + Integer.toString(j) + " , Value: " + cell);
	        					}
            				}
        				}
    				}
    				else
    				{
        				for(int i=1; i <= av.getRowCount(); i++)
        				{
        					if(i==rowNumber)
        					{
	        					// set variables
	        					
	            				new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRow", Integer.toString(i));
	            				
	        					String row = av.getRowString(i);
	        					
	        					new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRowString", row);
	        					
	        					// send row value to log
	        					logResponseData("Row: " + Integer.toString(i) + " , Value: " + row);
	        					
	        					// get each value in the row
	        					CSVParser parser = new CSVParser(separatorCharacter.charAt(0), quoteCharacter.charAt(0), escapeCharacter.charAt(0), useStrictQuotes, ignoreLeadingWhitespace);
	        					
	            				try
	            				{
	            					String[] cells = av.getRowArray(i);
	            					for(int k=0; k < cells.length; k++)
	            					{
	            						// Unlike the loop task, cells are stored as "::Column1",
	            						// "::Column2" and so on; columns from a longer earlier row
	            						// are left as they were.
	            						new VariableUtilities().setSyncDynamicVariable(taskTitle+"::Column" + Integer.toString(k+1), cells[k]);
	            					}
	            				}
	            				catch(Exception e)
	            				{
	            					// A parse failure is only logged at debug level; the row
	            					// string stays set and the task returns 0.
	            					Log.debug(e);
	            				}
        					}
        				}
    				}
    			
			}
			catch(Exception e)
			{
				Log.debug(e);
				return 1;
			}
				
			return 0;
    	}

    	
    	/**
		 * loadTaskData method of ArrayReadTask to load up the array of parameters
		 * @return 0 = ok 100 = exception
		 */
		int loadTaskData(String []par)
		{
				try
	  			{
					this.arrayName = GetVariables.parseVariables(par[1]);
					
					try
					{
						// Row and column fall back to 1 when not a valid integer, so a bad number
						// reads the first cell.
						this.rowNumber=Integer.parseInt(par[2]);
					}
					catch(RuntimeException e)
					{
						// default
						this.rowNumber= 1;
					}
					
					try
					{
						this.columnNumber=Integer.parseInt(par[3]);
					}
					catch(RuntimeException e)
					{
						// default
						this.columnNumber= 1;
					}
					
					this.readOption=par[4];
					
					this.separatorCharacter="".equals(par[5]) ? "," : par[5];
					this.quoteCharacter="".equals(par[6]) ? "\"" : par[6];
					this.escapeCharacter="".equals(par[7]) ? "\\" : par[7];
					
					try
					{
						this.linesSkipped=Integer.parseInt(par[8]);
					}
					catch(RuntimeException e)
					{
						// default
						this.linesSkipped= 0;
					}
					
					try
					{
						this.ignoreLeadingWhitespace=new Boolean(par[9]);
					}
					catch(Exception e)
					{
						// default
						this.ignoreLeadingWhitespace= true;
					}
					
					try
					{
						this.useStrictQuotes=new Boolean(par[10]);
					}
					catch(Exception e)
					{
						// default
						this.useStrictQuotes= false;
					}
					
				}
				catch(Exception e)
				{
					Log.debug(e);
					// Only a missing entry in par[1] or par[4] to par[7] reaches here; numbers and
					// flags fall back to defaults on their own.
					return 100;
				}
				
				return 0;
		}


		/**
		 * logResponseData method of ArrayReadTask to output logs.
		 */
		void logResponseData(String value)
		{
				value = header + value;
				Log.log(Log.out, value);
				if(taskLogFile!=null)
				{
					Log.log(taskLogFile,value);
				}
		}
		
}
