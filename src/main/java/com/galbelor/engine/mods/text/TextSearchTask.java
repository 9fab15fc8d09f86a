/*
 * Searches each file listed under a source folder that passes a folder filter and a file-name
 * filter for one or more search terms. Each match is written to a results file with up to ten
 * lines before it, and the file can optionally be rewritten with replacements. run passes the
 * parameter array to textSearchTask, which loads settings through loadTaskData and then calls
 * TextSearchFiles; that creates the results file, clears line variables left by an earlier run,
 * and calls outputSearchData once per term per file. Counters and the match flag are fields shared
 * by TextSearchFiles and outputSearchData, totals are published as dynamic variables named after
 * the task title, and the outcome code is left in exitCode.
 */
package com.galbelor.engine.mods.text;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskStopper;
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
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	String saveLinesAsVariables;
	File taskLogFile;
	File[] fileList;
	int numSurround;
	int filesSearched;
	int totalFound;
	int passFolderFilter = 0;
	int totalFilesFoundIn;
	int totalTermsFound;
	/**
	 * Line number of the most recent match in any file, in search order. TextSearchFiles starts it
	 * at 1000000, and that value is reported unchanged when nothing matches.
	 */
	int lastLineNum;
	/**
	 * Set by outputSearchData for the term it just scanned, and read by TextSearchFiles right
	 * after that call.
	 */
	boolean searchTermFound;
	boolean foundInFile;

	String[] par;
	public int exitCode = 0;
	private TaskStopper taskStopper;
	
	/**
	 * Thread entry point. run returns nothing, so callers read the outcome from exitCode after the
	 * thread ends.
	 */
	public void run() {
		textSearchTask(par);
	}

	public TextSearchTask(String[] par, TaskStopper stopper) {
		this.par = par;
		this.taskStopper = stopper;
	}

	int textSearchTask(String par[]) {
		exitCode = 0;
		numSurround = 0;
		caseSensitive = "false";
		replace = "false";
		includeDirs = "false";
		foundFiles = "";
		// taskType is used as a message key to build the header text.
		taskType = "TaskTypes.TEXT_SEARCH";
		taskTitle = par[0];
		header = (Messages.getString(taskType)) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);

		// Code 100 means par was too short or the surround count was not an integer. It is
		// returned before any file or directory is touched.
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		exitCode = TextSearchFiles();
		return exitCode;
	}

	/**
	 * Expected layout: title, source dir, file filter, search terms, separator, surround count,
	 * case flag, results dir, results name, append code, replace flag, replace terms, include-dirs
	 * flag, folder filter, save-lines flag. Variables are resolved only in some of these fields,
	 * and any exception yields 100.
	 */
	int loadTaskData(String[] par) {
		try {
			sourceDir = GetVariables.parseVariables(par[1]);
			fileFilter = GetVariables.parseVariables(par[2]);
			searchTerm = GetVariables.parseVariables(par[3]);
			sep = par[4];
			numSurround = Integer.parseInt(par[5]);
			caseSensitive = par[6];
			resultsDir = par[7];
			resultsFile = GetVariables.parseVariables(par[8]);
			if (resultsFile.equals(""))
				resultsFile = taskTitle;
			appendToFilename = GetVariables.parseVariables(par[9]);
			replace = par[10];
			replaceTerm = par[11];
			includeDirs = par[12];
			folderFilter = GetVariables.parseVariables(par[13]);
			saveLinesAsVariables = par[14];
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
		return 0;
	}

	void logResponseData(String message) {
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * Returns 2 for a bad results dir, 3 for a bad source dir, 99 when stopped, 1 on an unexpected
	 * exception, and otherwise the last code left by outputSearchData.
	 */
	int TextSearchFiles() {
		Properties props;
		try {
			// The results file is created before the source folder is checked, so a bad source dir
			// still leaves an empty results file.
			if ((exitCode = createResultsFile()) != 0)
				return exitCode;
			File f = new File(sourceDir);

			// Check source directory
			if (!f.isDirectory()) {
				logResponseData("ERROR:  Invalid source directory entered.");
				return 3;
			}

			// Clear previous task variables (if there were any from previous
			// run)
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames", "");
			String variableFile = Paths.VARIABLES_FOLDER + File.separator
					+ taskTitle;
			try {
				props = UtilityMethods.loadProperties(variableFile);
				if (props != null) {
					int i, count = 0;
					String oldFound = GetVariables.getValue(taskTitle
							+ "::TotalFound");
					// For example, if the previous run stored TotalFound 3, this removes ::line1,
					// ::line2 and ::line3 from the task's variable file.
					if (oldFound != null) {
						count = Integer.parseInt(oldFound);
						for (i = 0; i < count; ++i) {
							props.remove(taskTitle + "::line"
									+ Integer.toString(i + 1));
						}
					}
					UtilityMethods.saveProperties(props, variableFile,
							"TaskVariables");
				}
			} catch (Exception e) {
				Log.debug(e);
			}

			// Boolean parsing gives true only for the text "true", ignoring case.
			fileList = UtilityMethods.listFiles(f,
					new Boolean(includeDirs).booleanValue());
			filesSearched = 0;
			totalFound = 0;
			totalFilesFoundIn = 0;
			totalTermsFound = 0;
			lastLineNum = 1000000;
			for (int i = 0; i < fileList.length; i++) {
				// The stopper is polled before each listed entry. Returning 99 here skips the
				// summary and leaves the totals unpublished.
				if (taskStopper != null
						&& taskStopper.checkPoint() == taskStopper.SHOULD_STOP) {
					taskStopper.setTaskStopped(true);
					return 99;
				}

				if (fileList[i].isFile()) {

					File parent = fileList[i].getParentFile();
					// An entry with no parent folder skips the folder filter.
					if (parent == null
							|| FilenameFilter.accept(parent.getPath(),
									folderFilter)) {
						passFolderFilter++;
						String sourceFile = fileList[i].getName();

						if (FilenameFilter.accept(sourceFile, fileFilter)) {
							filesSearched++;
							foundInFile = false;
							String sourceFilepath = fileList[i].getPath();

							logResponseData(Messages
									.getString("TextSearchTask.srcFileMsg")
									+ sourceFilepath);

							ArrayList searchTerms = UtilityMethods.getTokens(
									searchTerm, sep);
							ArrayList replaceTerms = UtilityMethods.getTokens(
									replaceTerm, sep);

							for (int j = 0; j < searchTerms.size(); j++) {
								String currentSearchTerm = searchTerms.get(j)
										.toString(), currentReplaceTerm = "";

								// The replace list is indexed in step with the search list. If it
								// has fewer tokens, get throws, and the outer catch returns 1.
								if (replace.equals("true")) {
									currentReplaceTerm = replaceTerms.get(j)
											.toString();
								}

								// This is where the work gets done
								int errVal = outputSearchData(currentSearchTerm,
										replace, currentReplaceTerm,
										sourceFilepath);
								// A match inside outputSearchData sets exitCode to -100, and a
								// file error returned here overwrites it with 5. Whichever happens
								// last is what gets returned.
								if (errVal > 0)
									exitCode = errVal;

								if (searchTermFound) {
									foundInFile = true;
									totalTermsFound++;
									// Names are joined as "#a.txt^#b.txt". A file appears once for
									// each term found in it, so two terms found in a.txt give
									// "#a.txt^#a.txt".
									if (foundFiles.length() == 0)
										foundFiles = "#"
												+ new File(sourceFilepath)
														.getName();
									else
										foundFiles += "^#"
												+ new File(sourceFilepath)
														.getName();
								}
							}
							if (foundInFile)
								totalFilesFoundIn++;
						}
					}
				}

			}
			logResponseData(Messages.getString("TextSearchTask.sesSumMsg"));
			logResponseData(Messages
					.getString("CopyTask.numFilesPassFolderFilterMsg") + " = "
					+ Integer.toString(passFolderFilter));
			logResponseData(Messages.getString("TextSearchTask.totSrcMsg")
					+ " = " + Integer.toString(filesSearched));
			logResponseData(Messages.getString("TextSearchTask.totTermFilFndMsg")
					+ " = " + Integer.toString(totalFilesFoundIn));
			logResponseData(Messages.getString("TextSearchTask.totTermFndMsg")
					+ " = " + Integer.toString(totalFound));
			logResponseData(Messages.getString("TextSearchTask.totFndMsg")
					+ " = " + Integer.toString(totalTermsFound));
			logResponseData(Messages.getString("TextSearchTask.lastLineMsg")
					+ " = " + Integer.toString(lastLineNum));

			VariableUtilities.setDynamicVariable(taskTitle + "::FilesSearched",
					Integer.toString(filesSearched));
			VariableUtilities.setDynamicVariable(taskTitle + "::FilesFound",
					Integer.toString(totalFilesFoundIn));
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::TotalTermsFound", Integer.toString(totalTermsFound));
			VariableUtilities.setDynamicVariable(taskTitle + "::TotalFound",
					Integer.toString(totalFound));
			VariableUtilities.setDynamicVariable(taskTitle + "::ResultsFile",
					resultsOutputFile);
			VariableUtilities.setDynamicVariable(taskTitle
					+ "::LastLineNumber", Integer.toString(lastLineNum));
			VariableUtilities.setDynamicVariable(taskTitle + "::Filenames",
					foundFiles);

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		return exitCode;
	}

	int createResultsFile() {
		try {
			File f = new File(resultsDir);
			if (!f.isDirectory()) {
				logResponseData("ERROR:  Invalid results directory entered.");
				return 2;
			}
			resultsFile = AppendFilenameCode.appendToFilename(resultsFile,
					appendToFilename);

			resultsOutputFile = resultsDir + File.separator + resultsFile;
			f = new File(resultsOutputFile);
			// Each run starts from an empty results file, because outputSearchData only ever
			// appends to it.
			if (f.exists())
				f.delete();

			f.createNewFile();
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			return 1;
		}
		return 0;
	}

	/**
	 * Reads the source file line by line for one term, logging each matching line with its
	 * preceding context, and optionally writes every line, rewritten, to a temp file that then
	 * replaces the source. It returns 5 on a read or write failure, and 0 otherwise.
	 */
	int outputSearchData(String currentSearchTerm, String replace,
			String currentReplaceTerm, String sourceFilepath) {
		String lowerCaseLine = "", endLine = Paths.line;
		searchTermFound = false;
		BufferedWriter resultsWriter = null;
		BufferedWriter replaceWriter = null;
		BufferedReader sourceReader = null;
		File sourceFile = null;
		File tempFile = null;
		String line;
		
		boolean error = false;
		int errVal = 0;

		try {
			// The file is opened in append mode on each call, so results from all files and terms
			// accumulate in search order.
			resultsWriter = new BufferedWriter(new FileWriter(
					resultsOutputFile, true));

			sourceFile = new File(sourceFilepath);
			sourceReader = new BufferedReader(new FileReader(sourceFile));
			// createTempFile needs a prefix of at least three characters, so a shorter task title
			// throws here and the call returns 5.
			tempFile = File.createTempFile(taskTitle, GetVariables.getValue(taskTitle + "::Instance"));
			replaceWriter = new BufferedWriter(new FileWriter(tempFile));

			int i = 0;
			Vector previousLines = new Vector();
			// setSize fills the ten slots with null, so early matches have fewer real context
			// lines.
			previousLines.setSize(10);
			while (true) {
				i++;
				line = sourceReader.readLine();
				if (line == null)
					break;

				if (caseSensitive.equals("false")) {
					lowerCaseLine = line.toLowerCase();
					// The term is lowercased in place, so the found message shows it in lower
					// case.
					currentSearchTerm = currentSearchTerm.toLowerCase();
				}

				// The pattern is compiled again for every line. An invalid regular expression
				// throws, which ends the call with 5 and leaves the source unchanged.
				Pattern pattern = caseSensitive.equals("false") ? Pattern.compile(
						currentSearchTerm, Pattern.CASE_INSENSITIVE) : Pattern
						.compile(currentSearchTerm);
				Matcher matcher = pattern.matcher(line);
				
				// In case-insensitive mode a line counts when it contains the term literally or
				// when the regex finds it.
				if ((lowerCaseLine.indexOf(currentSearchTerm) > -1) || matcher.find()) {
					totalFound++;
					searchTermFound = true;
					lastLineNum = i;
					String head = Messages.getString("TextSearchTask.foundMsg")
							+ currentSearchTerm
							+ Messages.getString("TextSearchTask.atLineMsg")
							+ Integer.toString(i)
							+ Messages.getString("TextSearchTask.inMsg")
							+ sourceFilepath;
					resultsWriter.write(endLine
							+ "***********************************" + endLine
							+ head + endLine
							+ "***********************************" + endLine);
					logResponseData(head);
					// This writes up to numSurround earlier lines, oldest first. Lines that do not
					// exist yet are null, and their toString throws into the empty catch, so they
					// are skipped.
					if (numSurround > 0) {
						for (int j = Math.min(numSurround, previousLines.size()) - 1; j >= 0; j--) {
							try {
								if (previousLines.get(j).toString() != null
										|| !previousLines.get(j).toString()
												.equals(""))
									resultsWriter
											.write(previousLines.get(j)
													.toString()
													+ endLine);
							} catch (Exception e) {
							}
						}
					}
					resultsWriter.write(line + endLine);
					if (saveLinesAsVariables.equals("true")) {
						// The index comes from totalFound, which counts across all files and
						// terms, so the variables are numbered line1, line2 and so on in search
						// order.
						VariableUtilities
								.setDynamicVariable(taskTitle + "::line"
										+ Integer.toString(totalFound), line);
					}
					// -100 signals that at least one match occurred, unless a later error code
					// replaces it.
					exitCode = -100;
				}
				if (replace.equals("true")) {
					// The matcher was built on the line before any lowercasing; a case-insensitive
					// search matches it in any case. The rewritten line is also what later context
					// lines show.
					line = matcher.replaceAll(currentReplaceTerm);
					// Every line is copied, matched or not, and newLine ends each one with the
					// platform separator, including the last. replaceAll gives $ and backslash
					// their regex-replacement meaning.
					replaceWriter.write(line);
					replaceWriter.newLine();
				}
		
				// Keep only the last 10 lines, most recent first
				previousLines.add(0, line);
				if(previousLines.size() > 10) {
					previousLines.remove(10);
				}
			}

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getLocalizedMessage());
			logResponseData("An error has occurred.  Source file will not be changed even if replace option is selected");
			error = true;
			errVal = 5;
		} finally {
			// The writers are closed before the move so that all buffered output reaches the temp
			// file.
			try {
				if (resultsWriter != null)
					resultsWriter.close();
			} catch (IOException e) {
				Log.debug(e);
			}
			try {
				if (replaceWriter != null)
					replaceWriter.close();
			} catch (IOException e) {
				Log.debug(e);
			}
			try {
				if (sourceReader != null)
					sourceReader.close();
				// Because each call reads the source file afresh, later terms in the same file
				// scan text already changed by earlier replacements.
				if ((replace.equals("true")) && (!error)) {
					if (tempFile != null) {
						// The temp file replaces the source file, also across volumes; if that
						// fails the source file stays as it was and the temp file's path is logged.
						try {
							Files.move(tempFile.toPath(), sourceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						} catch (IOException e) {
							Log.debug(e);
							logResponseData("Failed to replace source file with temp file containing replaced strings: " + tempFile.getAbsolutePath());
						}
					}
				}
			} catch (IOException e) {
				Log.debug(e);
			}
		}
		return errVal;
	}
}
