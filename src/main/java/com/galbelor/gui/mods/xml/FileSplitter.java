package com.galbelor.gui.mods.xml;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.xmlbeans.impl.common.SniffedXmlInputStream;

/**
 * Splits a file into temp chunks of at least splitSize bytes. Each chunk is extended to end just
 * after a line break, so no line is spread over two chunks, and the first and last line numbers of
 * each chunk are tracked.
 */
public class FileSplitter {

	private BufferedInputStream bis; 
	private File file;
	private int fileNumber;
	private int splitSize; // the size, in bytes, to split the file
	private int lineNumber;
	private String encoding;
	private String lineSeparator;

	/**
	 * Constructor
	 * @param file The File to split
	 * @param splitSize The size, in bytes, that each file should be split.  
	 */
	public FileSplitter(File file, int splitSize) {
		this.file = file;
		this.splitSize = splitSize;
		this.fileNumber = 0;
		// Holds the last line of the previous chunk; 0 before the first chunk.
		this.lineNumber = 0; // line number pointer for previous temp file
		
		// detect the encoding
		this.encoding = detectFileEncoding(file);
		this.lineSeparator = detectFilesLineSeparator(file);
		
		FileInputStream fstream;
		try {
			fstream = new FileInputStream(file);
			this.bis = new BufferedInputStream(fstream);
		} catch (FileNotFoundException e) {
			Log.debug(e);
		}

	}

	/**
	 * getNextFile function will split the huge file into smaller temp
	 * files of size "splitSize". This will continue until there are 
	 * no more bytes to process from the large original file.
	 * @return A Vector of the new temp file path, first line, and last line
	 * @throws IOException
	 */
    public Vector getNextFile() throws IOException {
        
    	// we want to return a vector back from this function instead of the file
    	// path because we need the line number as well.

    	this.fileNumber++;
    	
    	// If the previous chunk ended at line 120, this chunk starts at line 121.
    	int startLine = this.lineNumber+1;
    	String name = file.getName() + "-" + Integer.toString(this.fileNumber);
     	String path = Paths.TEMP_FOLDER + File.separator + name ;
        File chunkFile = new File(path);
        // Chunk files are removed when the JVM exits.
        chunkFile.deleteOnExit();
        
        byte[] buf = new byte[this.splitSize];
        int tmp = 0;
        
        // read may return fewer than splitSize bytes; that chunk is simply smaller. A result of -1
        // means the input is used up.
        if ((tmp = bis.read(buf)) > 0) {
            FileOutputStream out = new FileOutputStream(path);
            
            // first read splitSize bytes into the outputstream
            out.write(buf, 0, tmp);
            
            // now continue (byte by byte) until we hit a newline character
            buf = new byte[1];
            while ((tmp = bis.read(buf)) > 0) {
            	
                // The one byte is decoded with the default charset and only compared against '\r'
                // and '\n'.
                Character testByte = new String(buf).toCharArray()[0];

	            if (testByte == '\r' ||  testByte == '\n') {
	        	   
	        	   // hit character return
	        	   // write the return to file and exit loop
	        	   // we have successfully split a large file into smaller files
	        	   // without breaking or losing any data
	               out.write(buf, 0, tmp);
	               
	               buf = new byte[1];
	               // peek at the next byte; if it is not a line break it is left for the next chunk
	               bis.mark(1);
	               if (((tmp = bis.read(buf)) > 0)) {
	            	   char nextByte = new String(buf).toCharArray()[0];
	            	   // detect if the next character is the linebreak character
	            	   if (nextByte == '\r' || nextByte == '\n')
	            		   // write this byte out to buffer (using tmp because bis.read() returns # of bytes read
	        	           out.write(buf, 0, tmp);
	            	   else
	            		   bis.reset();
	               }
	               
	               // The chunk now ends right after its line break.
	               break;
	            }
        	   
                // write this byte out to buffer (using tmp because bis.read() returns # of bytes read
        	   out.write(buf, 0, tmp);
            }
            
            out.close();
            
            // calculate the last line
            this.lineNumber = startLine + getTotalLines(path) -1;
            
            // Layout: [0] chunk path String, [1] first line Integer, [2] last line Integer.
            Vector v = new Vector();
            v.add(path);
            v.add(startLine);
            v.add(this.lineNumber);  
            
            return v;
        }
        
        // After the first null, the stream is closed and further calls throw IOException.
        bis.close();
        
        return null;
    }

	/**
	 * This function counts the number of lines in the specified file path
	 * @param filepath
	 * @return The number of lines inside the specified filepath.
	 * @throws IOException
	 */
	public int getTotalLines(String filepath) throws IOException {
	    // readLine treats "\n", "\r" and "\r\n" as line ends and counts a final unterminated line.
	    // The file is read with the default charset.
	    BufferedReader br = new BufferedReader(new FileReader(filepath));
	    int lines = 0;
	    while (br.readLine() != null) 
	    	lines++;
	    
	    br.close();
	    return lines;
	}
    
	/**
	 * Helper function to detect the encoding of the passed in file object
	 * @param file
	 * @return The String representation of the encoding found
	 */
	private String detectFileEncoding(File file) {
		// detect the encoding

		InputStream is = null;
		SniffedXmlInputStream sxis = null;
		// Falls back to UTF-8 when the file cannot be opened or sniffed.
		String enc = "UTF-8";
		try {
			is = new FileInputStream(file);
			sxis = new SniffedXmlInputStream(is);
			enc = sxis.getXmlEncoding();
		} catch (FileNotFoundException e) {
			Log.debug(e);
		} catch (IOException e) {
			Log.debug(e);
		} finally {
			// close up the streams
			try {
				if (sxis!=null) {
					sxis.close();
				}
			} catch (IOException e1) {
			}
			try {
				if (is!=null) {
					is.close();
				}
			} catch (IOException e1) {
			}
		}
		return enc;
	}
	

	/**
	 * This function will detect the type of line separator being used in 
	 * the passed in file.  
	 * @param file
	 * @return - The type of line separator being used in the passed in file
	 */
	private String detectFilesLineSeparator(File file) {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			String lineSeparator = "";
			int chars = 0;
			while (fis.available() > 0) {
				chars++;
				// give up after the first 10000 bytes and assume a line feed
				if (chars > 10000)
					return "\n";
				// Reads raw bytes; each byte is cast to a char only for comparison with '\r' and
				// '\n'.
				char cr = (char) fis.read();
				if (cr == '\n' || cr == '\r') {
					lineSeparator += cr;
					if (fis.available() > 0) {
						char newCr = (char) fis.read();
						// if this is a match, then use single separator
						if (newCr == cr) {
							return lineSeparator;
						}
						
						// if this is a combo of two different line break characters, then use both
						if (newCr == '\n' || newCr == '\r') {
							// Two different break characters form a pair such as "\r\n".
							lineSeparator += newCr;
							return lineSeparator;
						}

					}
					// A single break at end of file, or before an ordinary character.
					return lineSeparator;
				}
			}

		} catch (FileNotFoundException e) {
			return "\n";
		} catch (IOException e) {
			return "\n";
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}

		// Reached only when the file holds no line break, including an empty file.
		return null;	
	}
	
	public String getEncoding() {
		return this.encoding;
	}

	public String getLineSeparator() {
		return this.lineSeparator;
	}
}
