/*
 * Gives 1-based row and column access to one CSV file through opencsv, reading the file again on
 * every call instead of caching it. Each read builds a new CSVReader from the separator, quote,
 * escape, skip-count, strict-quote and whitespace fields, so a setter takes effect on the next
 * call. Appends go straight onto the file. setRowString and setValueAt copy the skipped lines and
 * every row into a temp file beside it, then put that file in the original's place. I/O failures
 * are logged through Log and reported as empty or error strings, false or 0 rather than thrown.
 * The row and cell methods are synchronized on the instance; getRowCount, getColumnCount and the
 * accessors are not.
 */
package com.galbelor.engine.mods.csv;

import com.galbelor.engine.utils.Log;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

public class CSVApi {

	/**
	 * Separator, quote and escape are passed to every reader, writer and parser built here, so one
	 * setting both splits incoming text and quotes what is written.
	 */
	private char seperatorCharacter = ',';
	private char quoteCharacter = '"';
	private char escapeCharacter = '\\';
	/**
	 * strictQuotes and ignoreLeadingWhitespace reach only the CSVReader instances; the CSVParser
	 * used on incoming row text is built from the three characters alone.
	 */
	private boolean strictQuotes = false;
	private boolean ignoreLeadingWhitespace = true;
	/**
	 * Used only when copySkippedLines writes the skipped lines back; each CSVWriter here is built
	 * without it and uses opencsv's own line end.
	 */
	private String lineEnd = "\n";
	/**
	 * Leading physical lines that every reader skips; they are not rows, so row 1 is the first
	 * record after them.
	 */
	private int linesSkipped = 0;
	private File csvFile=null;
	
	/**
	 * Creates an empty file when none exists; a failed create is only logged, and later reads of
	 * the missing file then yield "", 0 or an error row.
	 */
	public CSVApi(File csvFile)
	{
		this.csvFile=csvFile;
		if(!this.csvFile.exists()){
			try {
				this.csvFile.createNewFile();
			} catch (IOException e) {			
				Log.log(Log.debug, "Failed to create CSV File: "+this.csvFile.getAbsolutePath());
			}
		}
	}
	
	
	/**
	 * Row and col are 1-based, and each bounds check rescans the file; an out-of-range index
	 * returns an explanatory message in place of cell text. Columns are judged against the first
	 * record only, so for a two-field row col 3 passes the check and the length test below returns
	 * "", while col 2 reads index 1.
	 */
	synchronized public String getValueAt(int row, int col)
	{
		if(row>getRowCount())
			return "Invalid row. Total rows = " + Integer.toString(getRowCount());
		if(col>getColumnCount())
			return "Invalid column. Total columns = " + Integer.toString(getColumnCount());
		
		CSVReader reader=null;
		try {

		    reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,
		    						quoteCharacter,escapeCharacter,linesSkipped,
		    						strictQuotes,ignoreLeadingWhitespace);			
		

			String [] nextLine;
		    int currentRow=0;
		    
		    while ((nextLine = reader.readNext()) != null) {
		    	currentRow++;
		    	if(currentRow==row){
		    		
		    		if(nextLine.length<col)
		    			return "";
		    		
		    		String output=nextLine[col-1];
		    		reader.close();
		    		return output;
		    		
		    	}
		    }
		    
		    
		    // Reached when row is 0 or less, since currentRow is already 1 at the first
		    // comparison, or when no record matches.
		    return "";
		    
		}
		catch (FileNotFoundException e) {
			Log.debug(e);
			return "";			
		}
		catch (IOException e) {
			Log.debug(e);
			return "";
		}finally{
		    try {
		    	if(reader != null)
		    		reader.close();
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	
	}
	
	/**
	 * Re-serializes the row with this file's separator, quote and escape characters and no line
	 * end; every field is quoted.
	 */
	synchronized public String getRowString(int row) 
	{
		try {
			// Error results from getRowArray are one-element arrays, so they come back as one
			// quoted field; with default settings the row a,b becomes "a","b".
			String[] s = getRowArray(row);
			StringWriter sw = new StringWriter();
			CSVWriter csvw = new CSVWriter(sw,seperatorCharacter,quoteCharacter,escapeCharacter,"");
			csvw.writeNext(s);
			csvw.close();
			return sw.toString();
		} catch (RuntimeException e) {
			Log.debug(e);
			return "";
		} catch (IOException e) {
			Log.debug(e);
			return "";
		}
	}
	
	/**
	 * Returns the row's fields, or a one-element array: {""} when no record matches, as for row 0
	 * or less, and an ERROR text when the row is past the end or reading fails.
	 */
	synchronized public String[] getRowArray(int row){
		String[] out = {""};

		int rowCount=getRowCount();
		if(row>rowCount){
			String[] err= {"ERROR:Maximum rows="+Integer.toString(rowCount)};
			return err;
		}
		
		
		CSVReader reader=null;
		try {

		    reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,
		    						quoteCharacter,escapeCharacter,linesSkipped,
		    						strictQuotes,ignoreLeadingWhitespace);			

		    String [] nextLine, li;
		    
		    li = out;
		    int currentRow=0;
		    
		    while ((nextLine = reader.readNext()) != null) {
		    	currentRow++;
		    	if(currentRow==row){
		    		li=nextLine;
		    		break;
		    	}
		    }
		    reader.close();
		    
		    return li;
		    
		}
		catch (FileNotFoundException e) {
			Log.debug(e);
			out = new String[] {"ERROR: File not found"};
		}catch (Exception e) {
				Log.debug(e);
				out = new String[] {"ERROR: IO error"};
		}
		finally{
		    try {
		    	if(reader != null)
		    		reader.close();
			} catch (Exception e) {
				Log.debug(e);
			}
		}
		
		try {
	    	if(reader != null)
	    		reader.close();
		} catch (IOException e) {
			//nothing we can do here just ignore it
		}
	
		return out;
	}
	
	/**
	 * The text is split and written with the separator, quote and escape fields of this object.
	 */
	synchronized public boolean AddRow(String value){		 
		CSVWriter writer=null;
		try{
			 		  
			 // Opened in append mode, so existing rows stay and the new record goes after the
			 // file's last byte.
			 writer = new CSVWriter(new FileWriter(csvFile,true),seperatorCharacter,quoteCharacter,escapeCharacter);
			 
			 CSVParser parser=new CSVParser(seperatorCharacter,quoteCharacter,escapeCharacter);
			 // With default settings the text a,"b,c" splits into a and b,c, which the writer puts
			 // back as "a","b,c".
			 String[] line=parser.parseLine(value);			 
			 writer.writeNext(line);			 
		
			 // Closing here flushes the record before true is returned; the close in finally
			 // covers the paths where parsing or writing threw.
			 writer.close();
			 
		}catch (Exception e) {
			Log.debug(e);
			return false;
		}finally{
	        try {
		    	if(writer != null)
		    		writer.close();
			} catch (Exception e) {
				Log.debug(e);
			}
	    }
        return true;
             
	}
	
	/**
	 * Appends the array as one record exactly as given; no width check against existing rows is
	 * made.
	 */
	synchronized public boolean AddRow(String[] value){		 
		CSVWriter writer=null;
		try{
			 		  
			 writer = new CSVWriter(new FileWriter(csvFile,true),seperatorCharacter,quoteCharacter,escapeCharacter);
			 writer.writeNext(value);			 
			 writer.close();
			 
		}catch (Exception e) {
			Log.debug(e);
			return false;
		}finally{
	        try {
		    	if(writer != null)
		    		writer.close();
			} catch (Exception e) {
				Log.debug(e);
			}
	    }
        return true;
             
	}
	
	/**
	 * Rows past the end are refused with false. A row of 0 or less matches nothing, so the file is
	 * rewritten unchanged and true is returned.
	 */
	synchronized public boolean setRowString(int row, String value){
		
		if(row>getRowCount()){
			Log.log(Log.out, "Cannot set row number:" + row + ", Total rows = " + Integer.toString(getRowCount()));
			Log.log(Log.debug, "Cannot set row number:" + row + ", Total rows = " + Integer.toString(getRowCount()));
			return false;
		}
		
		
		File tempFile;
		
		try {
			// The temp file is made beside the CSV file, so that it can be renamed in its place.
			tempFile = File.createTempFile(csvFile.getName(),".tmp",csvFile.getAbsoluteFile().getParentFile());
		} catch (IOException e1) {
			Log.debug(e1);
			Log.log(Log.out, "Cannot create tempFile for:" + csvFile.getName());
			Log.log(Log.debug, "Cannot create tempFile for:" + csvFile.getName());
			return false;
		}
		CSVWriter writer=null;
		CSVReader reader=null;		
		boolean done=false;
		try{
			 		  
			 FileWriter tempWriter=new FileWriter(tempFile,false);
			 writer = new CSVWriter(tempWriter,seperatorCharacter,quoteCharacter,escapeCharacter);
			 // the lines the reader skips are copied ahead of the rows
			 copySkippedLines(tempWriter);
			 
			 // The reader skips the same lines that were just copied, so currentRow counts rows as
			 // getRowCount does.
			 reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,
	    			quoteCharacter,escapeCharacter,linesSkipped,
	    			strictQuotes,ignoreLeadingWhitespace);
			 
			 String[] line;
			 int currentRow=0;
			 
			 while((line = reader.readNext())!=null) {
				 currentRow++;
				 
				 if(currentRow==row){
					 // The replacement text is split with this file's separator, quote and escape.
					 CSVParser parser = new CSVParser(seperatorCharacter,quoteCharacter,escapeCharacter);
					 String [] writeValue=parser.parseLine(value);
					 writer.writeNext(writeValue);
				 }else{
					 // Untouched rows are re-serialized rather than copied as text, so after any
					 // set every field in the file is quoted with quoteCharacter.
					 writer.writeNext(line);
				 }
			 }
			 
			 done=true;
			 // The swap in finally runs after this value is fixed, so a failed delete or rename is
			 // only logged and the caller still gets true.
			 return true;			 
			
		}catch (Exception e) {
			Log.debug(e);
		}finally{
			// the temp file must be flushed and closed before it replaces the original
			try {
		    	if(writer != null) 
		    		writer.close();
			} catch (Exception e) {
				Log.debug(e);
			}
	        try {
	        	if(reader != null)
	        		reader.close();
	        	// an incomplete copy is dropped and the original kept
	        	if(!done)
	        		tempFile.delete();
	        	// The original is deleted before the rename because File.renameTo need not
	        	// overwrite an existing file on every platform.
	        	if(done && !csvFile.delete())
	    			Log.log(Log.debug, "Failed to delete array file: " + csvFile.getName());
	    		if(done && !tempFile.renameTo(csvFile))
	    			Log.log(Log.debug, "Failed to create array file: " + csvFile.getName());
			} catch (Exception e) {
				Log.debug(e);
			}
	    }
        return false;
	}
	
	/**
	 * The col check uses the first record's width, so a shorter target row makes line[col-1]
	 * throw. The catch leaves done false, the temp file is deleted, the original stays and false
	 * is returned. With three fields in row 1 and two in row 2, setValueAt(2, 3, x) returns false.
	 */
	synchronized public boolean setValueAt(int row, int col, String value)
	{
		if(row>getRowCount()){
			Log.log(Log.out, "Cannot set row number:" + row + ", Total rows = " + Integer.toString(getRowCount()));
			Log.log(Log.debug, "Cannot set row number:" + row + ", Total rows = " + Integer.toString(getRowCount()));
			return false;
		}
		if(col>getColumnCount()){
			Log.log(Log.out, "Cannot set col number:" + col + ", Total cols = " + Integer.toString(getColumnCount()));
			Log.log(Log.debug, "Cannot set col number:" + col + ", Total cols = " + Integer.toString(getColumnCount()));
			return false;
		}
		
		
		File tempFile;
		
		try {
			tempFile = File.createTempFile(csvFile.getName(),".tmp",csvFile.getAbsoluteFile().getParentFile());
		} catch (IOException e1) {
			Log.debug(e1);
			Log.log(Log.out, "Cannot create tempFile for:" + csvFile.getName());
			Log.log(Log.debug, "Cannot create tempFile for:" + csvFile.getName());
			return false;
		}
		CSVWriter writer=null;
		CSVReader reader=null;
		boolean done=false;
		
		try{
			 		  
			 FileWriter tempWriter=new FileWriter(tempFile,false);
			 writer = new CSVWriter(tempWriter,seperatorCharacter,quoteCharacter,escapeCharacter);
			 // the lines the reader skips are copied ahead of the rows
			 copySkippedLines(tempWriter);
			 
			 reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,
	    			quoteCharacter,escapeCharacter,linesSkipped,
	    			strictQuotes,ignoreLeadingWhitespace);
			 
			 String[] line;
			 int currentRow=0;
			 
			 while((line = reader.readNext())!=null) {
				 currentRow++;
				 
				 if(currentRow==row){
					 // col-1 turns the 1-based column into an index; a col below 1 throws here and
					 // takes the same false path.
					 line[col-1]=value;
				 }
				 
				 writer.writeNext(line);
			 }
			 
			 done=true;
			 return true;			 
			
		}catch (Exception e) {
			Log.debug(e);
		}finally{
	        // Both streams are closed before the delete, so the original is released and the temp
	        // file is complete before it takes the original's name; an incomplete copy is dropped.
	        try {
	        	if(reader != null)
	        		reader.close();

		    	if(writer != null)
		    		writer.close();
		    	
	        	if(!done)
	        		tempFile.delete();
	        	if(done && !csvFile.delete())
	    			Log.log(Log.debug, "Failed to delete array file: " + csvFile.getName());
	    		if(done && !tempFile.renameTo(csvFile))
	    			Log.log(Log.debug, "Failed to create array file: " + csvFile.getName());	    		
		    	
			} catch (Exception e) {
				Log.debug(e);
			}
	    }
        return false;
       
	}
	
	/**
	 * Writes the lines that the readers skip to out, so that a rewrite keeps them.
	 */
	private void copySkippedLines(FileWriter out) throws IOException {
		// A separate plain reader is needed because CSVReader discards the lines it skips;
		// readLine strips their terminators.
		BufferedReader skipped = new BufferedReader(new FileReader(csvFile));
		try {
			for (int i = 0; i < linesSkipped; i++) {
				String text = skipped.readLine();
				if (text == null)
					break;
				// Each line gets lineEnd appended: with linesSkipped 2 and lines h1, h2, a,b the
				// output starts h1 and h2, each ended by lineEnd. A file shorter than linesSkipped
				// stops at its last line.
				out.write(text + lineEnd);
			}
		} finally {
			skipped.close();
		}
	}
	
	/**
	 * Counts records after the skipped lines, not physical lines, so a quoted field spanning two
	 * lines is one record. A read failure returns 0, the same as an empty file.
	 */
	public int getRowCount()
	{
		CSVReader reader=null;
		try {

		    reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,
		    						quoteCharacter,escapeCharacter,linesSkipped,
		    						strictQuotes,ignoreLeadingWhitespace);			
		

		    int currentRow=0;
		    
		    while (reader.readNext() != null) {
		    	currentRow++;
		    }
		    reader.close();
		    
		    return currentRow;
		    
		}
		catch (FileNotFoundException e) {
			Log.debug(e);
		}catch (IOException e) {
			Log.debug(e);
		}
		finally{
		    try {
		    	if(reader != null)
		    		reader.close();
			} catch (Exception e) {
				Log.debug(e);
			}
		}
		
	    return 0;
	}
	
	/**
	 * Reports the width of the first record only; later rows may have more or fewer fields.
	 */
	public int getColumnCount()
	{
		CSVReader reader=null;
		try {

		    reader = new CSVReader(new FileReader(csvFile),seperatorCharacter,
		    						quoteCharacter,escapeCharacter,linesSkipped,
		    						strictQuotes,ignoreLeadingWhitespace);			
		
		    String [] firstLine=reader.readNext();
		    // an empty file has no first line
		    int len=firstLine==null ? 0 : firstLine.length;
		    reader.close();
		    return len;	    
		}
		catch (FileNotFoundException e) {
			Log.debug(e);
		}catch (IOException e) {
			Log.debug(e);
		}
		finally{
		    try {
		    	if(reader != null)
		    		reader.close();
			} catch (Exception e) {
				Log.debug(e);
			}
		}
		
	    return 0;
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


	/**
	 * Rows already written are parsed with the new separator on the next call, since readers and
	 * writers are built per call.
	 */
	public void setSeperatorCharacter(char separator) {
		this.seperatorCharacter = separator;
	}


	public String getLineEnd() {
		return lineEnd;
	}


	/**
	 * Changes only the terminator written after copied skipped lines.
	 */
	public void setLineEnd(String defaultLineEnd) {
		this.lineEnd = defaultLineEnd;
	}


	public int getLinesSkipped() {
		return linesSkipped;
	}


	/**
	 * Renumbers rows: for a file of single-line records, setting 1 makes the old second line row 1
	 * and getRowCount drops by one.
	 */
	public void setLinesSkipped(int linesSkipped) {
		this.linesSkipped = linesSkipped;
	}
}
