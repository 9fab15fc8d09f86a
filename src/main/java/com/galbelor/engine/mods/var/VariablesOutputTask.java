/*
 * Writes a variable's value into a text file at a position chosen by a filing option. run passes
 * the parameters to variablesOutputTask, which reads them through loadTaskData and calls
 * outputVariable. That method expands the variable and asks getInsertLines for the row to write
 * at. It then passes the row to insertVariable, which rewrites the whole file. Results are -100
 * when the value was written, 0 when there was nothing to write, 1 on error, 2 when there is no
 * value and 100 when the parameters are unreadable.
 */
package com.galbelor.engine.mods.var;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class VariablesOutputTask extends Thread{

	public static final String CREATE_NEW_FILE = "VariablesOutputTask.CREATE_NEW_FILE";
	public static final String INSERT_START = "VariablesOutputTask.INSERT_START";
	public static final String APPEND_END = "VariablesOutputTask.APPEND_END";
	public static final String INSERT_LINE_NUM = "VariablesOutputTask.INSERT_LINE_NUM";
	public static final String BEFORE_FIRST_CONTAIN = "VariablesOutputTask.BEFORE_FIRST_CONTAIN";
	public static final String AFTER_FIRST_CONTAIN = "VariablesOutputTask.AFTER_FIRST_CONTAIN";
	public static final String BEFORE_LAST_CONTAIN = "VariablesOutputTask.BEFORE_LAST_CONTAIN";
	public static final String AFTER_LAST_CONTAIN = "VariablesOutputTask.AFTER_LAST_CONTAIN";
	public static final String BEFORE_FIRST_STRING = "VariablesOutputTask.BEFORE_FIRST_STRING";
	public static final String AFTER_FIRST_STRING = "VariablesOutputTask.AFTER_FIRST_STRING";
	public static final String BEFORE_LAST_STRING = "VariablesOutputTask.BEFORE_LAST_STRING";
	public static final String AFTER_LAST_STRING = "VariablesOutputTask.AFTER_LAST_STRING";
	
	String header;
	
	String taskTitle;
	String taskType;
	String optionValue;
	String variableName;
	String filePath;
	String filingOption;
	String addSepBefore;
	String addSepAfter;
	String addSepBeforeText;
	String addSepAfterText;
	File taskLogFile;
	
	String[] par;
	
	public int exitCode = 0;

	
	
	public void run(){
		
		variablesOutputTask(par);
		
	}
	
	public VariablesOutputTask(String[] par){

		this.par = par;
	
	} // public VariablesOutputTask
	
	int variablesOutputTask(String[] par){
		exitCode = 0;
		
		taskType =  "TaskTypes.VARIABLES_OUTPUT";

		// Store base task data
		taskTitle = par[0];
			
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

			
		if ((exitCode = loadTaskData(par)) == 100) return exitCode;
		
		exitCode = outputVariable();
		
		return exitCode;
		
	} // int variablesOutputTask
	


	/**
	 * Expects nine entries: title, variable name, file path, filing option, option value, the
	 * "true" flags for separators before and after, and the two separator texts. The path and
	 * option value have their variables expanded. The words line, space and tab become Paths.line,
	 * a space and a tab; other text is used as written.
	 */
	int loadTaskData(String[] par){
		
		try{
			variableName = par[1];
			filePath = GetVariables.parseVariables(par[2]);
			filingOption = par[3];
			optionValue = GetVariables.parseVariables(par[4]);
			addSepBefore = par[5];
			addSepAfter = par[6];
			addSepBeforeText = par[7];
			addSepAfterText = par[8];
			
			if (addSepBeforeText.equals("line")) addSepBeforeText = Paths.line;
			if (addSepBeforeText.equals("space")) addSepBeforeText = " ";
			if (addSepBeforeText.equals("tab")) addSepBeforeText = "\t";
			
			if (addSepAfterText.equals("line")) addSepAfterText = Paths.line;
			if (addSepAfterText.equals("space")) addSepAfterText = " ";
			if (addSepAfterText.equals("tab")) addSepAfterText = "\t";
			
			return 0;
		}
		catch (Exception e){
			Log.debug(e);
			
		}
		
    	return 100;

	} // int loadTaskData

	
	void logResponseData(String message){

		message = header + message;
		
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
		
	}	// void logResponseData
	
	int outputVariable(){
		
		try{
			
			// A bare name such as counter is wrapped as $%counter%$, so parseVariables treats it
			// as a variable reference.
			if (variableName.indexOf("$%") == -1) variableName = "$%" + variableName + "%$";
			
			String variableValue = GetVariables.parseVariables(variableName);
			

			logResponseData(Messages.getString("VariablesTask.varEqMsg") + " = " + variableName + Messages.getString("VariablesTask.valEqMsg") + variableValue);
			
			if (variableValue == null) return 2;
			
			
			File file = new File(filePath);
			
			// Holds at most one row index, stored as a string.
			ArrayList insertLocations = getInsertLines(file);

			
			// An empty list means the search text was not found or the option is not known;
			// nothing is written and 0 is returned.
			if (insertLocations.size() > 0){
				logResponseData(Messages.getString("VariablesOutputTask.numInsMsg") + " = " + Integer.toString(insertLocations.size()));
				
				return insertVariable(variableValue, insertLocations, file);
			}
			else{
				
				logResponseData(Messages.getString("VariablesOutputTask.srchStringNotFndMsg"));
				return 0;
				
			}
			
			
		}
		catch (Exception e){
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		
	} // int outputVariable

	/**
	 * Returns row indices into the file's line list: 0 for start, the line count for end, and the
	 * option value itself for a line number. For the search options, a line matches when it
	 * contains optionValue. BEFORE_* gives the matching row and AFTER_*_CONTAIN gives the row
	 * after it, so a new line follows the match. AFTER_*_STRING keeps the matching row, since the
	 * text is spliced into that line. With lines a, key=1, b and search text key,
	 * BEFORE_FIRST_CONTAIN gives 1 and AFTER_FIRST_CONTAIN gives 2.
	 */
	ArrayList getInsertLines(File file){
		
		ArrayList insertLines = new ArrayList();
		
		try{
			//---------------------------------------------------------------------
			// Create file first?
			//---------------------------------------------------------------------
			if (filingOption.equals(this.CREATE_NEW_FILE)){
			
				// Any existing content is discarded, so the value becomes the only line.
				if (file.exists()) file.delete();
				
				file.createNewFile();
				
				insertLines.add("0");
				
				return insertLines;
			}
			//---------------------------------------------------------------------
			// no file no point continuing
			//---------------------------------------------------------------------
			else{
				
				if (!file.isFile()){
					
					logResponseData(Messages.getString("VariablesOutputTask.invLocFileMsg") + filePath);
					return null;
				}

			}
			//---------------------------------------------------------------------
			// Initialise reader
			//---------------------------------------------------------------------
			BufferedReader br = new BufferedReader(new FileReader(file));
			
			ArrayList list = new ArrayList();
			
			
			String line = "";
			while((line = br.readLine()) != null){
				
				list.add(line);
				
			}
			
			br.close();
			
			int totalLines = list.size();
			//---------------------------------------------------------------------
			// Do insert line numbers
			//---------------------------------------------------------------------
			
			if (filingOption.equals(this.INSERT_START)){

				insertLines.add("0");
				
				return insertLines;
				
			}
			else if (filingOption.equals(this.APPEND_END)){

				insertLines.add(Integer.toString(totalLines));
				
				return insertLines;
				
			}
			else if (filingOption.equals(this.INSERT_LINE_NUM)){

				// The value is passed on unchecked; a non-numeric or out-of-range number fails in
				// insertVariable and yields 1.
				insertLines.add(optionValue);
				
				return insertLines;
				
			}
			else if ((filingOption.equals(this.BEFORE_FIRST_CONTAIN)) || (filingOption.equals(this.BEFORE_FIRST_STRING))){
				
				for (int i = 0; i < totalLines; i++){
					
					line = list.get(i).toString();
					
					if (line.indexOf(optionValue) > -1){
						
						insertLines.add(Integer.toString(i));
						
						break;
						
					}
					
				}
				
				return insertLines;
				
			}
			else if ((filingOption.equals(this.AFTER_FIRST_CONTAIN)) || (filingOption.equals(this.AFTER_FIRST_STRING))){
				
				int firstFound = -1;
				
				for (int i = 0; i < totalLines; i++){
					
					line = list.get(i).toString();
					
					if (line.indexOf(optionValue) > -1){
						
						firstFound = i;
						
						break;
						
					}
					
				}
				
				if (firstFound > -1){
					
					if (filingOption.equals(this.AFTER_FIRST_CONTAIN)) firstFound++;
					
					insertLines.add(Integer.toString(firstFound));
					
					return insertLines;
					
				}
				
				return insertLines;
				
			}
			else if ((filingOption.equals(this.BEFORE_LAST_CONTAIN)) || (filingOption.equals(this.BEFORE_LAST_STRING))){
				
				int lastFound = -1;
				
				// The loop does not stop at a match, so lastFound ends on the last matching row.
				for (int i = 0; i < totalLines; i++){
					
					line = list.get(i).toString();
					
					if (line.indexOf(optionValue) > -1){
						
						lastFound = i;
						
					}
					
				}
				
				if (lastFound > -1){
					
					insertLines.add(Integer.toString(lastFound));
					
					return insertLines;
					
				}
				
				return insertLines;
				
			}
			else if ((filingOption.equals(this.AFTER_LAST_CONTAIN)) || (filingOption.equals(this.AFTER_LAST_STRING))){
				
				int lastFound = -1;
				
				for (int i = 0; i < totalLines; i++){
					
					line = list.get(i).toString();
					
					if (line.indexOf(optionValue) > -1){
						
						lastFound = i;
						
					}
					
				}
				
				if (lastFound > -1){
					
					if (filingOption.equals(this.AFTER_LAST_CONTAIN)) lastFound++;
					
					insertLines.add(Integer.toString(lastFound));
					
					return insertLines;
					
				}
				
				return insertLines;
				
			}
			
			return insertLines;
			
		}
		catch (Exception e){
			
			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
			
			return insertLines;
			
		}
		
	} // ArrayList getInsertLines
	
	/**
	 * Reads the file into a list, changes it at each given row, and writes every line back.
	 */
	int insertVariable(String variableValue, ArrayList insertLocations, File file){
		
		try{
			
			BufferedReader br = new BufferedReader(new FileReader(file));
			
			ArrayList list = new ArrayList();
			
			
			String line = "";
			while((line = br.readLine()) != null){
				
				list.add(line);
				
			}
			
			br.close();
			
			
			for (int i = 0; i < insertLocations.size(); i++){
				
				// With a space before and a line after, X becomes " X" followed by Paths.line, so
				// the line separator is written as part of the value.
				if (addSepBefore.equals("true")) variableValue = addSepBeforeText + variableValue;
				if (addSepAfter.equals("true")) variableValue = variableValue + addSepAfterText;
				
				line = variableValue;
				
				int row = Integer.parseInt(insertLocations.get(i).toString());
				
				// For the *_STRING options, the value is spliced in at the first occurrence of
				// optionValue within the chosen line, even for the LAST options, which only choose
				// the last matching line. With line name=old, option value = and
				// AFTER_FIRST_STRING, value X gives start name and end old, and name=Xold replaces
				// the original.
				if ((filingOption.equals(this.BEFORE_LAST_STRING)) || 
						(filingOption.equals(this.BEFORE_FIRST_STRING)) ||
						(filingOption.equals(this.AFTER_FIRST_STRING)) ||
						(filingOption.equals(this.AFTER_LAST_STRING))){
					
					line = list.get(row).toString();
					
					int istart = line.indexOf(optionValue);
					
					int len = optionValue.length();
					
					int iend = istart + len;
					
					String start = line.substring(0, istart);
					String end = line.substring(iend);
					
					
					if ((filingOption.equals(this.BEFORE_LAST_STRING)) || (filingOption.equals(this.BEFORE_FIRST_STRING))){
						line = start + variableValue + optionValue + end;
					}
					else{
						line = start + optionValue + variableValue + end;
					}
					list.remove(row);
					
				}
				
				
				// For the other options this inserts the value as a new line, moving the line at
				// row and every line below it down by one; a row equal to the line count appends.
				list.add(row, line);

				
			}
			
			// The file is rebuilt from the list with each line ended by BufferedWriter.newLine.
			// The platform line separator replaces the original ones, and a last line without a
			// terminator gains one.
			if (file.exists()) file.delete();

			
			file.createNewFile();
			
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
			
			for (int i = 0; i < list.size(); i++){
				
				bw.write(list.get(i).toString());
				bw.newLine();
				
			}
			
			bw.close();
			
			
			return -100;
			
		}
		catch (Exception e){
			
			Log.debug(e);
			
			logResponseData(e.getLocalizedMessage());
			
			return 1;
			
		}
		
		
	} // int insertVariable
	
} // public class VariablesOutputTask
