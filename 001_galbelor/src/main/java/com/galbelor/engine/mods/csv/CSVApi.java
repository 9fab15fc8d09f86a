/*
 * Treats a delimited text file as a table of rows and columns numbered from 1. The separator,
 * quote, escape, skipped-line and whitespace settings are held on the object and applied to every
 * read and write. Each read opens a fresh CSVReader and walks the file from its start, so counts
 * and lookups follow the file as it is on disk. Appends go straight to the end of the file, while
 * replacing a row or a cell copies the whole file into a temp file and swaps it in. The public
 * methods that read or change a single row or cell are synchronized on the instance.
 */
package com.galbelor.engine.mods.csv;

import com.galbelor.engine.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

public class CSVApi {

	/**
	 * These settings are passed to every reader, writer and parser this class creates, and a
	 * setter takes effect on the next call.
	 */
	private char seperatorCharacter = ',';
	private char quoteCharacter = '"';
	private char escapeCharacter = '\\';

	private boolean strictQuotes = false;
	private boolean ignoreLeadingWhitespace = true;
	private String lineEnd = "\n";
	/**
	 * Number of leading lines the readers pass over before the first row; those lines are never
	 * counted as rows.
	 */
	private int linesSkipped = 0;
	
	private File csvFile = null;
	
	/**
	 * Creates an empty file when none exists so that later readers can open it; a creation failure
	 * is only logged, and later reads fall back to their error results.
	 */
	public CSVApi(File csvfile){
		
		this.csvFile = csvfile;
		
		if(!csvFile.exists())
			try {
				csvFile.createNewFile();
			} catch (IOException e) {
				Log.log(Log.debug,"Failed to create CSV File: "+csvFile.getAbsolutePath());
			}

	}
	
	/**
	 * gets line element string
	 * takes a row number and column number as argument. the column number should start from 1 and not 0
	 * @param row
	 * @param col
	 * @return
	 */
	public synchronized String getValueAt(int row,int col){
		
		// Both bounds checks read the whole file. A row of 0 or less passes them but never matches
		// in the loop, so the method returns an empty string.
		if(row>getRowCount())
			return "Invalid row. Total rows = "+Integer.toString(getRowCount());
		
		// The column limit comes from the first row only. Shorter later rows are caught by the
		// length check inside the loop, and col must be at least 1.
		if(col >getColumnCount())
			return "Invalid column. Total columns = "+Integer.toString(getColumnCount());
		
		CSVReader reader  = null;
		
		try {
			
			reader = new CSVReader(new FileReader(csvFile),
					seperatorCharacter,
					quoteCharacter,
					escapeCharacter,
					linesSkipped,
					strictQuotes,
					ignoreLeadingWhitespace);

			int currentRow=0;
			while(true){

				String[] line = reader.readNext();
				
				if(line==null)
					break;
				else{
					currentRow++;
					if(currentRow == row){
						
						if(line.length < col)
							return "no column element found";

						return line[col-1].toString();
					}
				}
			}
			

		} catch (FileNotFoundException e) {
			Log.debug(e);
			return "";

		} catch (IOException e) {
			Log.debug(e);
			return "";
		}finally{
			try{
				reader.close();
			}catch(Exception e){
				Log.debug(e);
			}
		}
		
		return "";		
	}
	
	/**
	 * gets a row as a String 
	 * @param row
	 * @return
	 */
	public synchronized String getRowString(int row){
		// Rebuilds the row with this file's separator, quote and escape characters.
		try{
			// getRowArray reports a bad row as a one-element array holding its message, so that
			// message is written out as a single field.
			String [] s = getRowArray(row);
			StringWriter sw = new StringWriter();
			CSVWriter csvw = new CSVWriter(sw,seperatorCharacter,quoteCharacter,escapeCharacter);
			csvw.writeNext(s);
			return sw.toString();
		}catch (RuntimeException e){
			Log.debug(e);
			return "ERROR parsing String[] to String";
		}
	}
	
	/**
	 * gets a row as a String array
	 * @param row
	 * @return
	 */
	public synchronized String[] getRowArray(int row){

		// A row past the end returns an error message, while a row of 0 or less reads to the end
		// and returns one empty field.
		int rowCount = getRowCount();
		
		if(row> rowCount)
			return new String[]{"ERROR:Maximum rows="+Integer.toString(rowCount)};
		
		CSVReader reader = null;
		
		try {
						
			reader = new CSVReader(new FileReader(csvFile),
					seperatorCharacter,
					quoteCharacter,
					escapeCharacter,
					linesSkipped,
					strictQuotes,
					ignoreLeadingWhitespace);

			int currentRow=0;
			while(true){
				
				String[] line = reader.readNext();
				
				if(line==null)
					return new String[]{""};
				else{
					currentRow++;
					if(currentRow == row){
						return line;
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			
			Log.debug(e);
			
			return new String[]{"ERROR: File not found"};
			
		} catch (IOException e) {
			Log.debug(e);
			
			return new String[]{"ERROR: IO error"};
		}finally{
			try{
				reader.close();
			}catch(Exception e){
				Log.debug(e);
			}
			
		}
		
	}

	
	
	/**
	 * parses a String into a line and adds it within a single transaction
	 * @param value
	 * @return
	 */
	public synchronized boolean AddRow(String value){
		
		CSVWriter writer = null;
		
		try {
			// append
			writer = new CSVWriter(new FileWriter(csvFile,true),seperatorCharacter,quoteCharacter,escapeCharacter);
			// The separator, quote and escape settings on this object split the text.
			CSVParser parser = new CSVParser(seperatorCharacter,quoteCharacter,escapeCharacter);
			
			String[] line;
			// With ',' as the separator, the text a,b becomes two fields appended as one row; any
			// failure, including a parse error, returns false.
			line = parser.parseLine(value);
			writer.writeNext(line);

		} catch (Exception e){
			Log.debug(e);
			return false;
		}finally{
			try{
				writer.close();
			}catch(Exception e){
				Log.debug(e);
			}
		}
				
		return true;		
	}
	
	/**
	 * adds a String[] line within a single transaction
	 * @param value
	 * @return
	 */
	public synchronized boolean AddRow(String[] value){
		
		CSVWriter writer = null;
		
		try {
			// append
			writer = new CSVWriter(new FileWriter(csvFile,true),seperatorCharacter,quoteCharacter,escapeCharacter);

			// Unlike the String overload, the fields are written as given, without parsing.
			writer.writeNext(value);

		} catch (Exception e){
			Log.debug(e);
			return false;
		}finally{
			try{
				writer.close();
			}catch(Exception e){
				Log.debug(e);
			}
		}
				
		return true;		
	}
	
	/**
	 * Replaces one row with the parsed value. Like the other writes, this method is synchronized
	 * on the object.
	 */
	public synchronized boolean setRowString(int row,String value){
		
		// Row numbers past the end are refused before any file is touched.
		if(row> getRowCount()){
			Log.log(Log.out, "Cannot set row number:"+row+", Total rows = "+Integer.toString(getRowCount()));
			Log.log(Log.debug, "Cannot set row number:"+row+", Total rows = "+Integer.toString(getRowCount()));
			return false;
		}
		
		File tempFile;
		
		try {
			// The new content goes to a temp file in the same directory first and then replaces
			// the original file by rename.
			tempFile = File.createTempFile(csvFile.getName(), ".tmp", csvFile.getAbsoluteFile().getParentFile());
		} catch (IOException e1) {
			Log.debug(e1);
			Log.log(Log.out, "Cannot create tempFile for:"+csvFile.getName());
			Log.log(Log.debug, "Cannot create tempFile for:"+csvFile.getName());
			return false;
		}
		boolean done = false;
		CSVWriter writer  = null;
		CSVReader reader = null;
		
		try {
			// tempWriter is shared, so copySkippedLines writes the raw skipped lines before the
			// CSV writer emits any row, keeping them ahead of the data.
			FileWriter tempWriter = new FileWriter(tempFile,false);
			writer = new CSVWriter(tempWriter,seperatorCharacter,quoteCharacter,escapeCharacter);
			// the lines the reader skips are copied ahead of the rows
			copySkippedLines(tempWriter);
			
			reader = new CSVReader(new FileReader(csvFile),
					seperatorCharacter,
					quoteCharacter,
					escapeCharacter,
					linesSkipped,
					strictQuotes,
					ignoreLeadingWhitespace);

			// Every row is copied unchanged except the target, so the file keeps its row count.
			int currentRow=0;
			while(true){
				
				String[] line = reader.readNext();
				if(line==null)
					break;
				
				currentRow++;
				
				if(currentRow ==row){
					// With ',' as the separator, the value "x,y" replaces the target row with the
					// two fields x and y.
					CSVParser parser = new CSVParser(seperatorCharacter,quoteCharacter,escapeCharacter);
					// The new row is parsed with this file's separator, quote and escape.
					String[] writeValue = parser.parseLine(value);
					writer.writeNext(writeValue);
				}else
					writer.writeNext(line);
				
			}
			// This is set only after every row was copied, so anything thrown earlier leaves it
			// false.
			done = true;
			
		}catch(Exception e){
			Log.debug(e);
		}finally{
			try{
				reader.close();
				writer.close();
				// On an incomplete copy the temp file is removed and the thrown IOException is
				// caught below, so the original file stays as it was and the result is false.
				if(!done){
					tempFile.delete();
					throw new IOException("Incomplete copy of "+ csvFile.getName());
				}
				// A failed delete is only logged; the rename that follows decides the result.
				if(!csvFile.delete()){
					Log.log(Log.debug, "Failed to delete array file: "+ csvFile.getName());
				}
				
				// If the rename fails after the delete, the data stays only in the temp file and
				// the call returns false.
				if(!tempFile.renameTo(csvFile)){
					Log.log(Log.debug, "Failed to create array file: "+ csvFile.getName());
					done = false;
				}
				
			}catch(Exception e){
				Log.debug(e);
			}
			
		}
		

		return done;
	}
	
	/**
	 * Uses the same temp-file rewrite as setRowString, but the value is stored as given into one
	 * field instead of being parsed. A col beyond that row's own length throws inside the copy,
	 * which discards the temp file and returns false.
	 */
	public synchronized boolean setValueAt(int row,int col,String value){
		
		if(row> getRowCount()){
			Log.log(Log.out, "Cannot set row number:"+row+", Total rows = "+Integer.toString(getRowCount()));
			Log.log(Log.debug, "Cannot set row number:"+row+", Total rows = "+Integer.toString(getRowCount()));
			return false;
		}
		
		if(col> getColumnCount()){
			Log.log(Log.out, "Cannot set col number:"+col+", Total cols = "+Integer.toString(getColumnCount()));
			Log.log(Log.debug, "Cannot set col number:"+col+", Total cols = "+Integer.toString(getColumnCount()));
			return false;
		}
		
		File tempFile;
		
		try {
			tempFile = File.createTempFile(csvFile.getName(), ".tmp", csvFile.getAbsoluteFile().getParentFile());
		} catch (IOException e1) {
			Log.debug(e1);
			Log.log(Log.out, "Cannot create tempFile for:"+csvFile.getName());
			Log.log(Log.debug, "Cannot create tempFile for:"+csvFile.getName());
			return false;
		}
		boolean done = false;
		CSVWriter writer  = null;
		CSVReader reader = null;
		
		try {
			FileWriter tempWriter = new FileWriter(tempFile,false);
			writer = new CSVWriter(tempWriter,seperatorCharacter,quoteCharacter,escapeCharacter);
			// the lines the reader skips are copied ahead of the rows
			copySkippedLines(tempWriter);
			
			reader = new CSVReader(new FileReader(csvFile),
					seperatorCharacter,
					quoteCharacter,
					escapeCharacter,
					linesSkipped,
					strictQuotes,
					ignoreLeadingWhitespace);

			int currentRow=0;
			while(true){
				
				String[] line = reader.readNext();
				if(line==null)
					break;
				
				currentRow++;
				
				if(currentRow ==row){
					// col is 1-based, and the array changed here is the one just read, so only
					// this field differs in the output.
					line[col-1] = value;
				}
					
				
				writer.writeNext(line);
			}
			done = true;
			
		}catch(Exception e){
			Log.debug(e);
		}finally{
			try{
				reader.close();
				writer.close();
				if(!done){
					tempFile.delete();
					throw new IOException("Incomplete copy of "+ csvFile.getName());
				}
				if(!csvFile.delete()){
					Log.log(Log.debug, "Failed to delete array file: "+ csvFile.getName());
				}
				
				if(!tempFile.renameTo(csvFile)){
					Log.log(Log.debug, "Failed to create array file: "+ csvFile.getName());
				}
				
			}catch(Exception e){
				Log.debug(e);
			}
			
		}
		

		return done;
	}
	
	/**
	 * Writes the lines that the readers skip to out, so that a rewrite keeps them.
	 */
	private void copySkippedLines(FileWriter out) throws IOException {
		// Reads with a plain line reader rather than the CSV parser, so each skipped line is
		// copied word for word and ended with lineEnd; a file shorter than linesSkipped just stops
		// early.
		BufferedReader skipped = new BufferedReader(new FileReader(csvFile));
		try {
			for (int i = 0; i < linesSkipped; i++) {
				String text = skipped.readLine();
				if (text == null)
					break;
				out.write(text + lineEnd);
			}
		} finally {
			skipped.close();
		}
	}
	
	/**
	 * Counts the records the reader returns after the skipped lines, and an unreadable file counts
	 * as 0. It is not synchronized itself, but the synchronized methods call it while they hold
	 * the lock.
	 */
	public int getRowCount(){
		CSVReader reader = null;
		
		try {
			
			
				reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,quoteCharacter,escapeCharacter,linesSkipped,strictQuotes,ignoreLeadingWhitespace);

				// row count

				int currentRow=0;
				while(true){
					
					String[] line = reader.readNext();
					
					if(line==null){
						return currentRow;
					}
					else{
						currentRow++;
					}
				}

			
		} catch (FileNotFoundException e) {
			Log.debug(e);
			return 0;

		} catch (IOException e) {
			Log.debug(e);
			return 0;
		}finally{
			try{
				reader.close();
			}catch(Exception e){
				Log.debug(e);
			}
			
		}

	}
	
	/**
	 * The width is taken from the first record after the skipped lines; later rows may be shorter
	 * or longer.
	 */
	public int getColumnCount(){

		CSVReader reader = null;
		
		try {
			
			reader = new CSVReader(new FileReader(csvFile),
					seperatorCharacter,
					quoteCharacter,
					escapeCharacter,
					linesSkipped,
					strictQuotes,
					ignoreLeadingWhitespace);

			String[] firstLine = reader.readNext();
			return firstLine.length;

		} catch (FileNotFoundException e) {
			Log.debug(e);
			return 0;
		
		} catch (IOException e) {
			Log.debug(e);
			return 0;
		}finally{
			try{
				reader.close();
			}catch(Exception e){
				Log.debug(e);
			}
			
		}
		
		
	}
	
	
	public char getQuoteCharacter() {
		return quoteCharacter;
	}


	public void setQuoteCharacter(char quoteCharacter) {
		this.quoteCharacter = quoteCharacter;
	}


	public boolean isStrictQuotes() {
		return strictQuotes;
	}


	public void setStrictQuotes(boolean strictQuotes) {
		this.strictQuotes = strictQuotes;
	}


	public boolean isIgnoreLeadingWhitespace() {
		return ignoreLeadingWhitespace;
	}


	public void setIgnoreLeadingWhitespace(boolean ignoreLeadingWhitespace) {
		this.ignoreLeadingWhitespace = ignoreLeadingWhitespace;
	}


	public char getEscapeCharacter() {
		return escapeCharacter;
	}


	public void setEscapeCharacter(char escapeCharacter) {
		this.escapeCharacter = escapeCharacter;
	}


	public char getSeperatorCharacter() {
		return seperatorCharacter;
	}


	public void setSeperatorCharacter(char separator) {
		this.seperatorCharacter = separator;
	}


	public String getLineEnd() {
		return lineEnd;
	}


	/**
	 * Within this class, lineEnd only ends the skipped lines copied during a rewrite.
	 */
	public void setLineEnd(String defaultLineEnd) {
		this.lineEnd = defaultLineEnd;
	}


	public int getLinesSkipped() {
		return linesSkipped;
	}


	/**
	 * The skip count also decides how many raw lines a rewrite copies ahead of the rows.
	 */
	public void setLinesSkipped(int linesSkipped) {
		this.linesSkipped = linesSkipped;
	}

}
