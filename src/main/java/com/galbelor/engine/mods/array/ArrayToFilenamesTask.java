/*
 * Collects one column of a delimited array file from the variables folder into a single string and
 * stores it in a named dynamic variable, running as a thread. runTask builds the log header and
 * log file, and loadTaskData reads the positional parameters. runLoop then opens the file with
 * CSVApi, publishes the row and column totals, and joins the column's values as "#value" entries
 * separated by "^". Exit codes are 0 for success, 1 for a file or read failure, and 100 for bad
 * parameters.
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
    private int linesSkipped = 60;
    private boolean ignoreLeadingWhitespace;
    private boolean useStrictQuotes;
    /**
     * 1-based column to collect; loadTaskData replaces it with par[3].
     */
    private int columnNumber = 1;
    File taskLogFile;
    String[] par;

    public void run() {
        this.runTask(par);
    }

    public ArrayToFilenamesTask(String[] par) {
        this.par = par;
    }

    /**
     * Expected par layout: 0 title, 1 array file name, 2 target variable name, 3 column number, 4
     * separator, 5 quote, 6 escape, 7 lines skipped, 8 ignore leading whitespace, 9 strict quotes.
     */
    int runTask(String[] par) {
        exitCode = 0;

        taskType = "TaskTypes.ARRAY_TO_FILENAMES";

        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";

        // The header and log file are set before loadTaskData runs, so its invalid-column message
        // carries the header and also goes to the task log.
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        exitCode = loadTaskData(par);
        if (exitCode == 100) {
            return exitCode;
        }

        // Run Loop
        exitCode = runLoop();

        return exitCode;
    }

    private int runLoop() {
        String arrayToFilenames;
        try {
            File arrayFile = new File(Paths.VARIABLES_FOLDER + File.separator + arrayName);
            if (!arrayFile.exists()) {
                logResponseData("Error: Array File does not exist in variables folder: " + arrayName);
                return 1;
            }

            CSVApi av = new CSVApi(arrayFile);
            // An empty parameter was given the default character when the task was loaded.
            av.setEscapeCharacter(escapeCharacter.charAt(0));
            av.setQuoteCharacter(quoteCharacter.charAt(0));
            av.setSeperatorCharacter(separatorCharacter.charAt(0));
            av.setLinesSkipped(linesSkipped);
            av.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
            av.setStrictQuotes(useStrictQuotes);

            try {
                VariableUtilities.setDynamicVariable(taskTitle + "::TotalRows", Integer.toString(av.getRowCount()));
                logResponseData("Total Rows = " + Integer.toString(av.getRowCount()));
            } catch (Exception ex) {
                Log.debug(ex);
                logResponseData("ERROR: Failed to get Row count.");
                return 1;
            }

            try {
                VariableUtilities.setDynamicVariable(taskTitle + "::TotalColumns", Integer.toString(av
                        .getColumnCount()));
            } catch (Exception ex) {
                Log.debug(ex);
                logResponseData("ERROR: Failed to get Column count.");
                // A failed column count always ends the task with 1, whatever the column number.
                return 1;
            }
            
            arrayToFilenames = "";
            // For example, column values "a.txt" and "b.txt" give "#a.txt^#b.txt". An array with
            // no rows leaves the string empty, and the variable is set to "".
            for (int rowCounter = 1; rowCounter <= av.getRowCount(); rowCounter++) {
                String filename = av.getValueAt(rowCounter, columnNumber).toString();
                if (arrayToFilenames.length() == 0) {
                    arrayToFilenames += "#" + filename;
                }
                else {
                    arrayToFilenames += "^#" + filename;
                }
            }
            
            logResponseData("Filename(s) = " + arrayToFilenames);
            
            // Set the variable
            VariableUtilities.setDynamicVariable(variableName, arrayToFilenames);
            
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            return 1;
        }
    }

    int loadTaskData(String[] par) {
        int rc = 0;
        try {
            arrayName = GetVariables.parseVariables(par[1]);

            // The variable name is used as given, without the substitution applied to the array
            // name.
            variableName = par[2];

            try {
                columnNumber = Integer.parseInt(par[3]);
            } catch (Exception e) {
                logResponseData("invalid column number specified: " + par[3]);
                // Returns the same code, 100, as other parameter failures, after logging the
                // rejected value.
                return 100;
            }
            
            // An empty separator, quote or escape becomes ',', '"' or '\'; runLoop passes only the
            // first character of each to CSVApi.
            separatorCharacter = "".equals(par[4]) ? "," : par[4];
            
            quoteCharacter = "".equals(par[5]) ? "\"" : par[5];
            
            escapeCharacter = "".equals(par[6]) ? "\\" : par[6];
            
            try {
                // Unlike the column number, a bad lines-skipped value silently falls back to 0.
                linesSkipped = Integer.parseInt(par[7]);
            } catch (RuntimeException e) {
                linesSkipped = 0;
            }
            try {
                // new Boolean is true only for "true" in any letter case, so the catch default of
                // true applies only when the entry is missing.
                ignoreLeadingWhitespace = (new Boolean(par[8])).booleanValue();
            } catch (Exception e) {
                ignoreLeadingWhitespace = true;
            }
            try {
                useStrictQuotes = (new Boolean(par[9])).booleanValue();
            } catch (Exception e) {
                useStrictQuotes = false;
            }

            rc = 0;
        } catch (Exception e) {
            Log.debug(e);
            rc = 100;
        }
        return rc;
    }

    /**
     * Prefixes the header and writes to the main log and, when it is set, to the task log file.
     */
    void logResponseData(String msg) {
        msg = header + msg;
        Log.log(Log.out, msg);
        if (taskLogFile != null) {
            Log.log(taskLogFile, msg);
        }
    }
}
