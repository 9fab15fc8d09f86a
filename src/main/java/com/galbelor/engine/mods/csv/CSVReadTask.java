package com.galbelor.engine.mods.csv;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import au.com.bytecode.opencsv.CSVParser;

import java.io.File;

/**
 * Reads a single row or a single cell from a CSV file and publishes it as dynamic variables
 * prefixed with the task title in par[0].
 */
public class CSVReadTask extends Thread
{
	public int exitCode = 0;
	String header;
	private String taskTitle,taskType;
	private String filepath;
	private String readOption;
	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	private int linesSkipped = 60;
	private int rowNumber = 1;
	private int columnNumber = 1;
	private boolean ignoreLeadingWhitespace;
	private boolean useStrictQuotes;
	
	File taskLogFile;
	String [] par;
	
	public static final String READ_ROW = "Read Row";
	public static final String READ_CELL = "Read Cell";
	
	
	@Override
	public void run()
	{
		runTask(par);
	}
	
	// Create new Thread
	public CSVReadTask(String[] par) {
		this.par = par;
	}
	
	int runTask(String [] par)
	{		
		exitCode=0;
		taskType = "TaskTypes.CSV_READ";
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
		
		if((exitCode = loadTaskData(par)) == 100){
			return exitCode;
		}
		
		// Loop runs here
		exitCode = runLoop();
		
		return exitCode;
	}

	//Reads in the CSV document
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
			 csvObject.setEscapeCharacter(escapeCharacter.charAt(0));
			 csvObject.setQuoteCharacter(quoteCharacter.charAt(0));
			 csvObject.setSeperatorCharacter(separatorCharacter.charAt(0));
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
			try{
				//set total columns
				VariableUtilities.setDynamicVariable(taskTitle+"::TotalColumns", Integer.toString(csvObject.getColumnCount()));
			}catch(Exception e){
				Log.debug(e);
				logResponseData("ERROR: Failed to get Column count.");
				// A failed column count stops the run only in cell mode; row mode reads the row
				// string without the column count.
				if(readOption.equals(READ_CELL)){
					return 1;
				}
			}
			
			
			//Loop file per row or column
			for(int i=1; i<=csvObject.getRowCount(); i++){
				// Any readOption other than READ_ROW is treated as cell mode.
				if(!readOption.equals(READ_ROW)){//read cell
					// Every row and column is still visited to reach the one requested cell; a row
					// or column number outside the file sets nothing and still returns 0.
					for(int j=1; j<=csvObject.getColumnCount(); j++){						
							if(i==rowNumber){
								if(j == columnNumber){
									//set current row for task variable
									VariableUtilities.setDynamicVariable(taskTitle+"::CurrentRow", Integer.toString(i));
									//set current column for task variable
									VariableUtilities.setDynamicVariable(taskTitle+"::CurrentColumn", Integer.toString(j));
									//set current cell value for task variable
									String value = csvObject.getValueAt(i, j).toString();
									VariableUtilities.setDynamicVariable(taskTitle+"::CurrentCellValue", value);
									
									logResponseData("Row: " +Integer.toString(i)+" , Column: " +Integer.toString(j)+" , Value: "+value);
								}
							}
					}
				}else{//read row
					
					// Unlike the loop task, the row string comes straight from the file instead of
					// being rebuilt from cell values.
					if(i==rowNumber){
						//set current row
						new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRow",Integer.toString(i));
						
						String rowString = csvObject.getRowString(i);
						
						//set current row string
						new VariableUtilities().setSyncDynamicVariable(taskTitle+"::CurrentRowString",rowString);
						
						logResponseData("Row: " +Integer.toString(i)+" , Value: "+rowString);
						
						CSVParser parser = new CSVParser(separatorCharacter.charAt(0),
										  quoteCharacter.charAt(0),
										  escapeCharacter.charAt(0),
										  useStrictQuotes,
										  ignoreLeadingWhitespace);
						
						// A row that fails to parse keeps the row string variables but sets no
						// Column variables, and the run still returns 0.
						try{
							String[] keyValuePairs = csvObject.getRowArray(i);
							for(int k=0; k<keyValuePairs.length; k++){
								// These keys are ColumnN, not CurrentRow-ColumnN, and are never
								// cleared, so a shorter row leaves higher-numbered columns from an
								// earlier run in place.
								new VariableUtilities().setSyncDynamicVariable(taskTitle+"::Column"+Integer.toString(k+1),keyValuePairs[k]);
							}
						}catch(Exception e){
							Log.debug(e);
						}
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
			// Row and column numbers are 1-based; an unparsable value selects 1.
			try{
				rowNumber = Integer.parseInt(par[2]);
			}catch (RuntimeException e){
				rowNumber = 1;
			}
			
			try{
				columnNumber = Integer.parseInt(par[3]);
			}catch (RuntimeException e){
				columnNumber = 1;
			}
			
			readOption = par[4];
			
			separatorCharacter = "".equals(par[5]) ? String.valueOf(CSVParser.DEFAULT_SEPARATOR) : par[5];
			quoteCharacter = "".equals(par[6]) ? String.valueOf(CSVParser.DEFAULT_QUOTE_CHARACTER) : par[6];
			escapeCharacter = "".equals(par[7]) ? String.valueOf(CSVParser.DEFAULT_ESCAPE_CHARACTER) : par[7];
			
			try{
				// An unparsable lines-skipped value falls back to 0, as in the loop task.
				linesSkipped = Integer.parseInt(par[8]);
			}catch (RuntimeException e){
				linesSkipped = 0;
			}
			
			try{
				ignoreLeadingWhitespace = new Boolean(par[9]);
			}catch(Exception e){
				ignoreLeadingWhitespace = true;
			}
			
			try{
				useStrictQuotes = new Boolean(par[10]);
			}catch(Exception e){
				useStrictQuotes = false;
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
	
	
}
