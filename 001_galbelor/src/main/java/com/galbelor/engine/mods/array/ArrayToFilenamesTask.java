/*
 * Reads one column of a CSV array file in the variables folder and joins its cells into one
 * variable value. runTask builds the log header and the task log file, then loadTaskData fills the
 * fields from the parameter array. Only when loading returns 0 does runLoop open the file through
 * CSVApi, publish its row and column counts as dynamic variables and build the joined string. Exit
 * code 100 marks a parameter failure, and 1 marks a failure while reading or storing.
 */
package com.galbelor.engine.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class ArrayToFilenamesTask extends Thread {
	
	public int exitCode = 0;
	String header;
	
	private String taskTitle;
	private String taskType;

	private String arrayName;
	private String variableName;
	private String separatorCharacter;
	private String quoteCharacter;
	private String escapeCharacter;
	private int linesSkipped=60;
	private int columnNumber=1;
	private boolean ignoreLeadingWhitespace;
	private boolean useStrictQuotes;
	File taskLogFile;
	String [] par;
	
	public void run(){
		runTask(par);
	}
	
	public ArrayToFilenamesTask(String[] par){
		this.par=par;
	}

	int runTask(String[] par){
		
		exitCode=0;
		taskType="TaskTypes.ARRAY_TO_FILENAMES";
		
		taskTitle=par[0];
		
		header=Messages.getString(taskType)+" - "+taskTitle+" - ";
		
		taskLogFile=new File(
				Paths.TASKLOGS_FOLDER + File.separator+taskTitle);
		
		if(
				(exitCode = loadTaskData(par))== 100
		)
			return exitCode;
		
		exitCode=runLoop();
		
		return exitCode;
	}
	
	
	private int runLoop(){
		String varvalue="";
		
		try {
			File arrayFile = new File(Paths.VARIABLES_FOLDER + File.separator + arrayName);
			if(!arrayFile.exists()){
				logResponseData("Error: Array File does not exist in variables folder: "+arrayName);
				return 1;
			}
			
			CSVApi av = new CSVApi(arrayFile);
			// Only the first character of each setting is used; an empty setting throws here and
			// the outer catch returns 1.
			av.setEscapeCharacter(escapeCharacter.charAt(0));
			av.setQuoteCharacter(quoteCharacter.charAt(0));
			av.setSeperatorCharacter(separatorCharacter.charAt(0));
			av.setLinesSkipped(linesSkipped);
			av.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
			av.setStrictQuotes(useStrictQuotes);

			// set Rows variable
			try{
				VariableUtilities.setDynamicVariable(taskTitle+"::"+"TotalRows", Integer.toString(av.getRowCount()));
			}catch(Exception e){
				Log.debug(e);
				logResponseData("ERROR: Failed to get Row count.");
				return 1;
			}

			// set Columns variable
			try{
				VariableUtilities.setDynamicVariable(taskTitle+"::"+"TotalColumns", Integer.toString(av.getColumnCount()));
			}catch(Exception e){
				Log.debug(e);
				logResponseData("ERROR: Failed to get Column count.");
				return 1;
			}

			// getRowCount and getValueAt each parse the file again from its start, and rows are
			// numbered from 1.
			for(int i=1;i<=av.getRowCount();i++){
				
				// each cell is read individually from its row
				
				String cell = av.getValueAt(i, columnNumber).toString();
				
				// Cells a, b and c give "#a^#b^#c", the form FilenamesToArrayTask splits back into
				// rows; an out-of-range cell contributes CSVApi's message text instead of a value.
				if(varvalue.length()==0)
					varvalue=varvalue+"#"+cell;
				else
					varvalue=varvalue+"^"+"#"+cell;

			}
			
			VariableUtilities.setDynamicVariable(variableName, varvalue);
		}catch(Exception e){
			Log.debug(e);
			return 1;
		}
		return 0;
	}
	
	/**
	 * par[1] is the array file name with variables resolved, par[2] the target variable, par[3]
	 * the column counted from 1, par[4] to par[6] the separator, quote and escape, and par[7] the
	 * skip count; a missing index up to par[6] returns 100.
	 */
	int loadTaskData(String[] par){
		try{
			arrayName=GetVariables.parseVariables(par[1]);
			variableName=par[2];
			try{
				columnNumber=Integer.parseInt(par[3]);
			}catch (Exception e1) {
				logResponseData("invalid column number specified: "+par[3]);
				return 100;
			}
			
			
			separatorCharacter=par[4];
			quoteCharacter=par[5];
			escapeCharacter=par[6];
			
			try{
				// A missing or non-numeric value falls back to skipping no lines.
				linesSkipped=Integer.parseInt(par[7]);
			}catch(RuntimeException e){
				linesSkipped=0;
			}
			
			try{
				// new Boolean yields true only for the text "true" in any case, and false for
				// null, so only a missing index reaches the default.
				ignoreLeadingWhitespace = new Boolean(par[8]);
			}catch(Exception e){
				// use default if not found
				ignoreLeadingWhitespace=true;
			}

			try{
				useStrictQuotes = new Boolean(par[9]);
			}catch(Exception e){
				// use default if not found
				useStrictQuotes=false;
			}
		}catch(Exception e){
			Log.debug(e);
			return 100;
		}

		return 0;
	}
	
	void logResponseData(String message){
		
		message=header+message;
		Log.log(Log.out, message);
		if(taskLogFile!=null)
			Log.log(taskLogFile, message);
	}
}
