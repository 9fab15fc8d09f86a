/*
 * Runs a configured task repeatedly, once per row or once per cell of a delimited array file kept
 * in the variables folder, as a thread. runTask resets the task's dynamic variables and reads
 * settings from the positional par array through loadTaskData. runLoop then opens the file with
 * CSVApi, publishes the row and column totals, and for each row or cell sets the current position
 * and value variables, starts the configured task and sleeps. The result is an exit code: 0 on
 * success, 1 when the file or loop fails, and 100 when the parameters cannot be read. runTask also
 * stores that code in the public exitCode field.
 */
package com.galbelor.engine.mods.array;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.TaskToRun;
import com.galbelor.engine.mods.csv.CSVApi;
import com.galbelor.engine.mods.csv.CSVParser;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;

import java.io.File;

public class ArrayLoopTask extends Thread {
    /**
     * run() drops runTask's return value, so code that starts this as a thread reads the result
     * here.
     */
    public int exitCode = 0;
    String header;
    private String taskTitle;
    private String taskType;
    private String arrayName;
    private String taskToRun;
    private String loopOption;
    private String separatorCharacter;
    private String quoteCharacter;
    private String escapeCharacter;
    /**
     * loadTaskData overwrites this on each run with par[7], falling back to 0.
     */
    private int linesSkipped = 60;
    /**
     * Seconds to sleep after each iteration; runLoop multiplies it by 1000 for Thread.sleep.
     */
    private int delay = 1;
    private boolean ignoreLeadingWhitespace;
    private boolean useStrictQuotes;
    File taskLogFile;
    String[] par;

    public void run() {
        this.runTask(par);
    }

    public ArrayLoopTask(String[] par) {
        this.par = par;
    }

    /**
     * Expected par layout: 0 title, 1 array file name, 2 task to run, 3 loop option, 4 separator,
     * 5 quote, 6 escape, 7 lines skipped, 8 ignore leading whitespace, 9 strict quotes, 10 delay.
     */
    int runTask(String[] par) {
        exitCode = 0;

        taskType = "TaskTypes.ARRAY_LOOP";

        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + " - ";

        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // Set dynamic Variables
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentRow", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentColumn", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentRowString", "");
        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentCellValue", "");
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalRows", "0");
        VariableUtilities.setDynamicVariable(taskTitle + "::TotalColumns", "0");

        // The variables above are set before loading, so they keep their starting values even when
        // loadTaskData fails and 100 is returned.
        exitCode = loadTaskData(par);
        // loadTaskData returns only 0 or 100, so any other value means loading succeeded.
        if (exitCode == 100) {
            return exitCode;
        }

        // Run Loop
        exitCode = runLoop();

        return exitCode;
    }

    private int runLoop() {
        try {
            // The array name has already had variable substitution applied in loadTaskData.
            File arrayFile = new File(Paths.VARIABLES_FOLDER + File.separator + arrayName);
            if (!arrayFile.exists()) {
                logResponseData("Error: Array File does not exist in variables folder: " + arrayName);
                return 1;
            }

            CSVApi av = new CSVApi(arrayFile);
            // loadTaskData replaces an empty separator, quote or escape with ',', '"' or '\', so
            // after a successful load these checks pass; only the first character of each string
            // is used.
            if (escapeCharacter.length() > 0) {
                av.setEscapeCharacter(escapeCharacter.charAt(0));
            }
            if (quoteCharacter.length() > 0) {
                av.setQuoteCharacter(quoteCharacter.charAt(0));
            }
            if (separatorCharacter.length() > 0) {
                av.setSeperatorCharacter(separatorCharacter.charAt(0));
            }

            av.setLinesSkipped(linesSkipped);
            av.setIgnoreLeadingWhitespace(ignoreLeadingWhitespace);
            av.setStrictQuotes(useStrictQuotes);

            try {
                // A failure to count rows ends the task with 1, because the loop bound depends on
                // that count.
                VariableUtilities.setDynamicVariable(taskTitle + "::TotalRows", Integer.toString(av.getRowCount()));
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
                // A failed column count is fatal only for the exact option "Loop By Cell"; any
                // other option logs the error and continues.
                if (loopOption.equals("Loop By Cell")) {
                    return 1;
                }
            }

            // getValueAt takes 1-based row and column numbers, so both loops run from 1 up to and
            // including the count.
            for (int rowCounter = 1; rowCounter <= av.getRowCount(); rowCounter++) {
                // Only the exact string "Loop By Row" takes this branch; every other option,
                // including an unknown one, loops by cell.
                if (loopOption.equals("Loop By Row")) {
                    new VariableUtilities().setSyncDynamicVariable(taskTitle + "::CurrentRow", Integer
                            .toString(rowCounter));
                    String rowString = "";
                    String[] cells = new String[av.getColumnCount()];
                    for (int columnCounter = 1; columnCounter <= av.getColumnCount(); columnCounter++) {
                        String cell = av.getValueAt(rowCounter, columnCounter).toString();
                        cells[columnCounter - 1] = cell;
                        rowString += cell + separatorCharacter;
                    }
                    // Drops the final character, which is the trailing separator when the
                    // separator is one character: cells "a" and "b" with "," build "a,b," and end
                    // as "a,b".
                    rowString = rowString.substring(0, rowString.length() - 1);
                    new VariableUtilities().setSyncDynamicVariable(taskTitle + "::CurrentRowString", rowString);

                    // Set the row's cell values as individual variables

                    CSVParser csvp = new CSVParser(separatorCharacter.charAt(0), quoteCharacter.charAt(0),
                            escapeCharacter.charAt(0), useStrictQuotes, ignoreLeadingWhitespace);
                    try {
                        String[] strings = cells;
                        for (int counter = 0; counter < strings.length; counter++) {
                            // Each cell becomes its own variable, numbered from 1: with title T
                            // and cells "a" and "b", T::CurrentRow-Column1 is "a" and
                            // T::CurrentRow-Column2 is "b".
                            new VariableUtilities()
                                    .setSyncDynamicVariable(taskTitle + "::CurrentRow-Column"
                                            + Integer.toString(counter + 1), strings[counter]);
                        }
                    } catch (Exception e) {
                        Log.debug(e);
                    }

                    logResponseData("Row: " + Integer.toString(rowCounter) + " , Value: " + rowString);

                    // Run the Task to Run
                    new TaskToRun().monitoringTaskToRun(taskToRun,taskLogFile);
                    
                    // Sleep between iteration as directed by delay parameter
                    Thread.sleep(delay * 1000);
                }
                else {
                    // Loop by cell
                    for (int columnCounter = 1; columnCounter <= av.getColumnCount(); columnCounter++) {
                        // Row and column are set for every cell so the started task sees the
                        // position of the current cell; this branch leaves CurrentRowString and
                        // the per-column variables unchanged.
                        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentRow", Integer.toString(rowCounter));
                        VariableUtilities
                                .setDynamicVariable(taskTitle + "::CurrentColumn", Integer.toString(columnCounter));
                        String value = av.getValueAt(rowCounter, columnCounter).toString();
                        VariableUtilities.setDynamicVariable(taskTitle + "::CurrentCellValue", value);
                        logResponseData("Row: " + Integer.toString(rowCounter) + " , Column: "
                                + Integer.toString(columnCounter) + " , Value: " + value);

                        // Run the Task to Run
                        logResponseData(Messages.getString("DirectoryLoopTask.runningTaskMsg") + taskToRun);
                        new TaskToRun().monitoringTaskToRun(taskToRun,taskLogFile);

                        // Sleep between iteration as directed by delay parameter
                        Thread.sleep(delay * 1000);
                    }
                }
            }
            // Reached only after every row has been processed; any exception inside the loop,
            // including an interrupted sleep, returns 1 instead.
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            return 1;
        }
    }

    /**
     * A missing entry among par[1] to par[6] throws and gives 100, while missing or bad entries
     * among par[7] to par[10] fall back to defaults. Only par[1] and par[2] go through variable
     * substitution.
     */
    int loadTaskData(String[] par) {
        int rc = 0;
        try {
            arrayName = GetVariables.parseVariables(par[1]);

            taskToRun = GetVariables.parseVariables(par[2]);

            loopOption = par[3];

            separatorCharacter = par[4];
            if (separatorCharacter.length() == 0) {
                separatorCharacter = String.valueOf(',');
            }
            quoteCharacter = par[5];
            if (quoteCharacter.length() == 0) {
                quoteCharacter = String.valueOf('\"');
            }
            escapeCharacter = par[6];
            if (escapeCharacter.length() == 0) {
                escapeCharacter = String.valueOf('\\');
            }
            try {
                // Any non-numeric or missing value falls back to 0, so no rows are skipped.
                linesSkipped = Integer.parseInt(par[7]);
            } catch (RuntimeException e) {
                linesSkipped = 0;
            }
            try {
                // new Boolean(String) is true only for "true" in any letter case, so other text
                // gives false; the default of true applies only when the entry is missing.
                ignoreLeadingWhitespace = (new Boolean(par[8])).booleanValue();
            } catch (Exception e) {
                ignoreLeadingWhitespace = true;
            }
            try {
                useStrictQuotes = (new Boolean(par[9])).booleanValue();
            } catch (Exception e) {
                useStrictQuotes = false;
            }
            try {
                // A non-numeric or missing delay falls back to 1 second.
                delay = Integer.parseInt(par[10]);
            } catch (RuntimeException e) {
                delay = 1;
            }

            rc = 0;
        } catch (Exception e) {
            Log.debug(e);
            rc = 100;
        }
        return rc;
    }

    /**
     * Prefixes the type and title header, then writes to the main log and, when it is set, to the
     * task's own log file.
     */
    void logResponseData(String msg) {
        msg = header + msg;
        Log.log(Log.out, msg);
        if (taskLogFile != null) {
            Log.log(taskLogFile, msg);
        }
    }
}
