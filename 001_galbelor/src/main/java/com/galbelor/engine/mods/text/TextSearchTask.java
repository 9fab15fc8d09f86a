/*
 * Searches the files under a source folder for one or more terms split by a separator. Each file's
 * parent folder must pass one filter and its name another. Each matching line, with optional
 * surrounding lines, is written to a results file that is created fresh, and the source file can
 * optionally be rewritten with regex replacements. run() hands the parameter array to
 * textSearchTask, which loads it through loadTaskData; then TextSearchFiles creates the results
 * file and, for each file and term, rereads the file with getTextLines and passes it to
 * outputSearchData. Counters and exitCode are fields shared by these methods, and the totals end
 * up in the log and in dynamic variables prefixed with the task title.
 */
package com.galbelor.engine.mods.text;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs on its own thread, and callers read the public exitCode after run() ends: 100 bad
 * parameters, 1 exception, 2 results folder missing, 3 source folder missing, 4 unreadable file, 5
 * results or rewrite failure, -100 at least one hit, 0 no hit.
 */
public class TextSearchTask extends Thread {

	String header;
	String taskTitle;
	String taskType;
	String sourceDir;
	String resultsDir;
	String fileFilter;
	String folderFilter;
	String sep;
	String searchTerm;
	String replaceTerm;
	String resultsOutputFile;
	String foundFiles;
	String resultsFile;
	String appendToFilename = "AppendFilenameCode.APPEND_NONE";
	String caseSensitive;
	String includeDirs;
	String replace;
	File taskLogFile;

	File[] fileList;

	int numSurround;
	int filesSearched;
	int totalFound;
	/**
	 * Counts files whose parent folder passes folderFilter, before the name filter is applied.
	 */
	int passFolderFilter = 0;
	int totalFilesFoundIn;
	int totalTermsFound;
	int lastLineNum;

	boolean searchTermFound;
	boolean foundInFile;
	/**
	 * Positional task parameters: 0 title, 1 source folder, 2 file filter, 3 search terms, 4 term
	 * separator, 5 surrounding-line count, 6 case flag, 7 results folder, 8 results file name, 9
	 * filename append code, 10 replace flag, 11 replace terms, 12 include-dirs flag, 13 folder
	 * filter.
	 */
	String[] par;
	public int exitCode = 0;

	public void run() {
		textSearchTask(par);

	}

	public TextSearchTask(String[] par) {
		this.par = par;
	}

	/**
	 * Runs the text search task
	 * 
	 * @param par
	 */
	int textSearchTask(String[] par) {
		exitCode = 0;
		numSurround = 0;
		caseSensitive = "false";
		replace = "false";
		includeDirs = "false";
		foundFiles = "";
		taskType = "TaskTypes.TEXT_SEARCH";
		taskTitle = par[0];
		
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		// create task log file
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
		
		// loadTaskData returns only 0 or 100, so any other value goes on to the search.
		if((exitCode = loadTaskData(par)) == 100) {
			return exitCode;
		}
		exitCode = TextSearchFiles();
		return exitCode;
	}

	/**
	 * Load task data
	 * 
	 */
	int loadTaskData(String[] par) {
		// An index past the array end or a non-numeric par[5] throws and yields 100; the flag
		// values are kept as raw strings and later compared with "true" or "false".
		try {
			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			searchTerm = GetVariables.parseVariables(par[3]);
			sep = par[4];
			numSurround = Integer.parseInt(par[5]);
			caseSensitive = par[6];
			resultsDir = par[7];
			resultsFile = GetVariables.parseVariables(par[8]);
			if (resultsFile.equals("")) {
				resultsFile = taskTitle;
			}
			appendToFilename = GetVariables.parseVariables(par[9]);
			replace = par[10];
			replaceTerm = par[11]; // not parsed
			includeDirs = par[12];
			folderFilter = GetVariables.parseVariables(par[13]);
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * Saves a message to the task log file
	 * 
	 * @param message
	 */
	void logResponseData(String message) {
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * 
	 * Looks for the search terms in the files under the source folder
	 * 
	 */
	int TextSearchFiles() {
		try {
			// create the results file
			if((exitCode = createResultsFile()) != 0) return exitCode;
			
			// The results file already exists, emptied, at this point, so a missing source folder
			// returns 3 after it has been created.
			File f = new File(sourceDir);

			if (!f.isDirectory()) {
				return 3;
			}
			
			//initialize	
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "");

			fileList = UtilityMethods.listFiles(f, new Boolean(includeDirs));

			filesSearched = 0;
			totalFound = 0;
			totalFilesFoundIn = 0;
			totalTermsFound = 0;
			// This value stays when no line matches; otherwise it is overwritten with the 1-based
			// number of the most recent matching line.
			lastLineNum = 1000000;
			
			for(int i = 0; i < fileList.length; i++) {
				if (fileList[i].isFile()) {
					//use immediate parent for folder filter
					File parent = fileList[i].getParentFile();
					// A file with no parent skips the folder filter and is always considered.
					if(parent == null || FilenameFilter.accept(parent.getPath(), folderFilter)) {
						passFolderFilter++;
						String sourceFile = fileList[i].getName();
						if(FilenameFilter.accept(sourceFile, fileFilter)) {
							filesSearched++;
							foundInFile = false;
							String sourceFilepath = fileList[i].getPath();

							logResponseData(Messages.getString("TextSearchTask.srcFileMsg") + sourceFilepath);
		
							// Both lists are split with the same separator; with replace on, the
							// term at index j needs a replace token at index j, otherwise get
							// throws and the task returns 1.
							ArrayList searchTerms = UtilityMethods.getTokens(searchTerm, sep);
		
							ArrayList replaceTerms = UtilityMethods.getTokens(replaceTerm, sep);
	
							for (int j = 0; j < searchTerms.size(); j++) {
	
								String currentSearchTerm = searchTerms.get(j).toString();
	
								String currentReplaceTerm = "";
	
								if (replace.equals("true")) {
									currentReplaceTerm = replaceTerms.get(j).toString();
								}
	
								// get the text in an arraylist
								ArrayList textLines = getTextLines(sourceFilepath);
	
								if (textLines == null) {
									return 4;
								}
	
								if ((outputSearchData(currentSearchTerm, replace, currentReplaceTerm, sourceFilepath, textLines)) == 5) {
									return 5;
								}
	
								if (searchTermFound) {
									foundInFile = true;
									totalTermsFound++;
	
									// Names are joined as "#a.txt^#b.txt", and a file matched by
									// two terms is added twice.
									if (foundFiles.length() == 0) {
										foundFiles = "#" + (new File(sourceFilepath)).getName();
									} else {
										foundFiles = foundFiles + "^" + "#" + (new File(sourceFilepath)).getName();
									}
								}
							}
	
							if (foundInFile) {
								totalFilesFoundIn++;
							}	
						}
					}
				}
			}
			
			logResponseData(Messages.getString("TextSearchTask.sesSumMsg"));
			logResponseData(Messages.getString("CopyTask.numFilesPassFolderFilterMsg") + " = " + Integer.toString(passFolderFilter));
			logResponseData(Messages.getString("TextSearchTask.totSrcMsg") + " = " + Integer.toString(filesSearched));
			logResponseData(Messages.getString("TextSearchTask.totTermFilFndMsg") + " = " + Integer.toString(totalFilesFoundIn));
			// totalFound counts matching lines over all terms, while totalTermsFound counts
			// file-and-term pairs with at least one match.
			logResponseData(Messages.getString("TextSearchTask.totTermFndMsg") + " = " + Integer.toString(totalFound));
			logResponseData(Messages.getString("TextSearchTask.totFndMsg") + " = " + Integer.toString(totalTermsFound));
			logResponseData(Messages.getString("TextSearchTask.lastLineMsg") + " = " + Integer.toString(lastLineNum));
					
			//set dynamic variables
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesSearched", Integer.toString(filesSearched));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFound", Integer.toString(totalFilesFoundIn));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalTermsFound", Integer.toString(totalTermsFound));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFound", Integer.toString(totalFound));
			VariableUtilities.setDynamicVariable(taskTitle + "::ResultsFile", resultsOutputFile);
			VariableUtilities.setDynamicVariable(taskTitle + "::LastLineNumber", Integer.toString(lastLineNum));
			// set the filenames
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", foundFiles);
			
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}

		return exitCode;
	}

	/**
	 * 
	 * Create the results file
	 */
	int createResultsFile() {
		try {
			File f = new File(resultsDir);

			if (!f.isDirectory()) {
				return 2;
			}

			// append name to filename if requested
			resultsFile = AppendFilenameCode.appendToFilename(resultsFile, appendToFilename);

			resultsOutputFile = resultsDir + File.separator + resultsFile;

			f = new File(resultsOutputFile);

			// An older results file is removed and recreated empty so that each run starts fresh;
			// outputSearchData only appends to it.
			if (f.exists()) {
				f.delete();
			}

			f.createNewFile();
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		
		return 0;
	}

	/**
	 * Get the text of source file
	 */
	ArrayList getTextLines(String filepath) {
		// Lines are stored without their terminators; on any read error null is returned, which
		// TextSearchFiles turns into exit code 4.
		ArrayList textLines = new ArrayList<String>();

		try {

			BufferedReader br = new BufferedReader(new FileReader(filepath));
			String line;
			while ((line = br.readLine()) != null) {
				textLines.add(line);
			}
			br.close();
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return null;
		}

		return textLines;
	}

	/**
	 * Output the search and replace data
	 * 
	 * @param currentSearchTerm
	 * @param replace
	 * @param currentReplaceTerm
	 * @param sourceFilepath
	 * @param textLines
	 */
	int outputSearchData(String currentSearchTerm, String replace, String currentReplaceTerm, String sourceFilepath, ArrayList textLines) {
		String endLine = Paths.line;
		int max = textLines.size();
		searchTermFound = false;
		try {
			// The file is opened in append mode so that results from every file and term
			// accumulate in one results file.
			BufferedWriter bw = new BufferedWriter(new FileWriter(resultsOutputFile, true));

			for (int i = 0; i < textLines.size(); i++) {
				String line = (String) textLines.get(i);
				// Lowercasing both values makes the plain-text check case-insensitive, and the
				// lowered term is also what gets compiled below.
				if (caseSensitive.equals("false")) {
					line = line.toLowerCase();
					currentSearchTerm = currentSearchTerm.toLowerCase();
				}
				
				// The pattern is compiled for each line, so a term that is not a valid regex
				// throws here and the method returns 5; the matcher runs on the original,
				// unlowered line.
				Pattern pattern = Pattern.compile(currentSearchTerm);
			    Matcher matcher = pattern.matcher((String) textLines.get(i));

				// A line hits when it holds the term as plain text or the regex finds a match,
				// e.g. the term "a.c" hits "a.c" literally and "abc" through the regex.
				if ((line.indexOf(currentSearchTerm) > -1) || matcher.find()) {
															
					totalFound++;
					searchTermFound = true;

					lastLineNum = i+1;
					
					String head = Messages.getString("TextSearchTask.foundMsg") + currentSearchTerm + Messages.getString("TextSearchTask.atLineMsg") + Integer.toString(i) + Messages.getString("TextSearchTask.inMsg") + sourceFilepath;
					bw.write(endLine + "***********************************" + endLine + head + endLine + "***********************************" + endLine);
					logResponseData(head);
					// Marks that at least one hit occurred; the value is returned here and again
					// from TextSearchFiles.
					exitCode = -100;
					if (numSurround != 0) {
						int start = i - numSurround;
						int end = i + numSurround;

						if (start < 0) {
							start = 0;
						}
						if (end > max) {
							end = max;
						}

						for (int j = start; j < end; j++) {

							String writeLine = (String) textLines.get(j);

							bw.write(writeLine + endLine);
						}
					}

					else {
						String writeLine = (String) textLines.get(i);
						bw.write(writeLine + endLine);
					}

					if (replace.equals("true")) {
						// replaceAll resets the matcher and replaces every regex match; a line
						// that hit only on the plain-text check is left unchanged.
						String newValue = matcher.replaceAll(currentReplaceTerm);
						textLines.set(i, newValue);
					}
				}
			}

			bw.close();

			// write the replaced data back to file
			if (replace.equals("true")) {
				// With replace on, the source file is overwritten even when no line matched, and
				// each line, the last included, gets a Paths.line ending.
				bw = new BufferedWriter(new FileWriter(sourceFilepath, false));

				for (int i = 0; i < textLines.size(); i++) {
					String line = (String) textLines.get(i);
					bw.write(line + Paths.line);
				}

				bw.close();
			}
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 5;
		}

		return exitCode;
	}
}
