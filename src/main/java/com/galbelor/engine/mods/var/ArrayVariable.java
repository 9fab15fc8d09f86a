package com.galbelor.engine.mods.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.csv.CSVApi;
import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A two-dimensional array of strings, stored as a CSV file in the variables folder under the
 * array's name. Rows and columns are 1-based everywhere in this class.
 */
public class ArrayVariable 
{
	private String columnSeparator = ",";
	private File arrayFile = null;
	/**
	 * Specifies the array to use
	 * @param arrayName The array name
	 */
    public ArrayVariable( String arrayName)
      {
      // The array name is used as a file name as given, so two instances with the same name share
      // one file.
      this.arrayFile = new File( Paths.VARIABLES_FOLDER + File.separator + arrayName );
      // The file is created empty if absent, so row and column counts start at 0. A creation
      // failure is only logged, and later reads then return empty or zero results.
      if(!this.arrayFile.exists())
          {
          try
              {
              this.arrayFile.createNewFile();
              }
          catch(IOException ie)
              {Log.log(Log.debug,"Failed to create ArrayFile: " + this.arrayFile.getAbsolutePath());}
          }
     
      }
    
  
    
    /**
     * Returns the value in the specified array
     * @param row     The specific row in the array
     * @param col     The specific column in the array
     * @return The array String element at the specified row and column
     */
    public synchronized String getValueAt(int row, int col)
    	{
    	// The bounds checks only reject values above the count. Zero or a negative row matches no
    	// row and yields "", while a column of 0 or below makes line[col-1] throw, which is
    	// uncaught here.
    	if(row>this.getRowCount())
    		return "Invalid row. Total rows = " + Integer.toString(this.getRowCount());
    	// Column count comes from the first line only. A shorter later row is handled by the
    	// length test below.
    	if(col>this.getColumnCount())
    		return "Invalid column. Total columns = " + Integer.toString(this.getColumnCount());
    	String returnValue = "";
    	
    	CSVReader reader	= null;
    	try
    		{
    		reader = new CSVReader(new FileReader(arrayFile));
    		String[]	line;
    		int	currentRow = 0;
    		while((line = reader.readNext())!= null)
    			{
    			currentRow++;
    			if(currentRow==row)
    				{
    				// Reading continues past the matching row to the end of the file. The last
    				// assignment to returnValue wins, which is the matched row's value.
    				if(line.length < col)
    					{
    					returnValue = "no column element found";
    					continue;
    					}
    				// Example: col 2 reads line[1], the second field.
    				returnValue = line[col-1].toString();
    				}
    			}
    		reader.close();
    		}
    	catch( FileNotFoundException fne )
    		{
    		// On read failure the result is "" rather than an error message, so callers cannot
    		// tell a failure from an empty cell.
    		Log.debug( fne );
    		}
    	catch (IOException e)
    		{
    		Log.debug(e);
    		} 
    	finally
    		{
    		try
    			{
    			if(reader != null)
    				reader.close();
    			}
    		catch (Exception e)
    			{}
    		}
    	return returnValue;
    	}
    
    /**
     * Add row to the end of the array
     * @param rowData String array to add to the end of the array
     * @return the result of adding the row
     */
    public synchronized boolean addRow(String[] rowData)
    	{
    	CSVApi	csv = new CSVApi(this.arrayFile);
    	return csv.AddRow(rowData);
    	}
    
    /**
     * Sets the value in the specified array
     * @param row     The specific row in the array
     * @param col     The specific column in the array
     * @param value   The value to store at the specified row and column
     * @return true if the array was rewritten with the new value
     */
    public synchronized boolean setValueAt( int row, int col, String value )
        {
    	// The same one-sided bounds check as getValueAt. If col is within the first line's width
    	// but beyond a shorter target row, line[col-1] throws and the catch returns false.
    	if(row>this.getRowCount())
    		{
    		Log.log(Log.out, "Cannot set row number:" + row + ", Total rows = " + Integer.toString(this.getRowCount()));
			Log.log(Log.debug, "Cannot set row number:" + row + ", Total rows = " + Integer.toString(this.getRowCount()));
    		return false;
    		}
    	if(col>this.getColumnCount())
    		{
    		Log.log(Log.out,"Cannot set col number:" + col + ", Total cols = " + Integer.toString(this.getColumnCount()));
			Log.log(Log.debug,"Cannot set col number:" + col + ", Total cols = " + Integer.toString(this.getColumnCount()));
    		return false;
    		}
    	File tempFile;
		try
			{
			// The temporary file is created beside the array file. It is moved over the array
			// file in the finally block below once the copy is complete.
			tempFile = File.createTempFile(this.arrayFile.getName(), ".tmp", this.arrayFile.getAbsoluteFile().getParentFile());
			}
		catch (IOException e1)
			{
			Log.debug(e1);
    		Log.log(Log.out,"Cannot create tempFile for:" + this.arrayFile.getName());
			Log.log(Log.debug,"Cannot create tempFile for:" + this.arrayFile.getName());
			return false;
			}
		CSVWriter writer = null;
    	CSVReader reader= null;
    	boolean done = false;
    	try
    		{
    		writer = new CSVWriter(new FileWriter(tempFile , false));
    		reader = new CSVReader(new FileReader(this.arrayFile));
    		String[]	line;
    		int	currentRow = 0;
    		while((line = reader.readNext())!= null)
    			{
    			currentRow++;
    			if(currentRow==row)
    				{
    				// Only the field at col-1 of the matching row changes. Every row, including
    				// that one, is copied out in order.
    				line[col-1] = value;
    				}
    			writer.writeNext(line);
    			}
    		writer.close();
			reader.close();
    		// The finally block still runs after this return, and the move happens there.
    		done = true;
    		return true;
    		}
		catch (Exception e2 )
			{
			Log.debug(e2);
			return false;
			}
    	finally
    		{
    		try
    			{
    			if(reader!= null)
    				reader.close();
    			if(writer!= null)
        			writer.close();
    			// An incomplete copy is dropped and the original kept.
    			if(done)
    				Files.move(tempFile.toPath(), this.arrayFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    			else
    				tempFile.delete();
    			
    			}
    		catch (Exception e)
    			{
    			Log.debug(e);
    			}
    		}
        }
	/**
	 * Counts CSV records, not text lines. Returns 0 if the file is missing, and also after an IO
	 * error partway through the file.
	 */
	public int getRowCount()
		{
    	CSVReader reader	= null;
    	int	currentRow = 0;
    	try
    		{
    		reader = new CSVReader(new FileReader(this.arrayFile));
    		while(reader.readNext()!= null)
    			{
    			currentRow++;
    			}
    		reader.close();
    		}
    	catch( FileNotFoundException fne )
    		{
    		Log.debug( fne );
    		}
    	catch (IOException e)
    		{
    		Log.debug(e);
    		currentRow = 0;
    		}
    	finally
    		{
    		try
    			{
    			if(reader!= null)
    				reader.close();
    			}
    		catch(Exception e)
    			{
    			Log.debug(e);
    			}
    		}
    	return currentRow;
	
		}
	
	
	/**
	 * Width is taken from the first record only. An empty file makes firstLine null, the inner
	 * catch logs it, and the count stays 0.
	 */
	public int getColumnCount()
		{
		int	cols = 0;
    	CSVReader reader	= null;
    	try
    		{
    		reader = new CSVReader(new FileReader(this.arrayFile));
    		try
    			{
    			String[]	firstLine = reader.readNext();
    			cols = firstLine.length;
    			}
    		catch (Exception e)
    			{
    			Log.debug(e);
    			}
    		reader.close();
    		}
    	catch( FileNotFoundException fne )
    		{
    		Log.debug( fne );
    		}
    	catch (IOException e)
    		{
    		Log.debug(e);
    		}
    	finally
    		{
    		try
    			{
    			if(reader != null)
    				reader.close();
    			}
    		catch (Exception e)
    			{Log.debug(e);}
    		}
    	return cols;
		}
	
	
	
	/**
	 * The stored separator is not passed to CSVReader or CSVWriter by any code in this class.
	 */
	public void setColumnSeparator(String sep)
		{
		this.columnSeparator = sep;
		}
	public String getColumnSeparator()
		{
		return this.columnSeparator;
		}
	
	/**
	 * Deletes the file instead of emptying it. The next constructor call for the same name
	 * recreates it. Returns true when the file was already absent.
	 */
	public boolean	clearArray()
		{
		boolean	returnValue = true;
		if(this.arrayFile.exists())
			try
				{
				returnValue = this.arrayFile.delete();
				
				}
			catch (Exception e)
				{
				Log.debug(e);
				returnValue = false;
				}
			
		return returnValue;
		}
        

}
