package com.galbelor.engine.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.gui.mods.database.DBConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database Select Task.
 * Outputs a tab delimited text file that contains the rows of data returned.
 */
public class DBSelectTask extends Thread {

    /**
     * Status: 0 ok, 100 bad parameters, 1 no connection, 2 SQL error, 3 other execute error, 4
     * output file error, -100 select result differs from previous file.
     */
    public int exitCode = 0;
    // task parameters
    String sql, dir, file, append, className, url, username, password;
    boolean authorize;
    // task data
    String taskTitle, header, taskType;
    // database data
    Connection conn;
    // storage objects
    String report;
    /**
     * True when the last statement produced a result set; outputData compares against the old file
     * only then.
     */
    boolean type = false;
    int taskGlobal;
    File taskLogFile;
    String[] par;

    public void run() {
        dbSelectTask(par);
    }

    public DBSelectTask(String[] par) {
        this.par = par;
    }
    
    /*
     * Run the database select task.
     *
     * @param par task parameters.
     * @return int task status.
     */
    int dbSelectTask(String[] par) {
        exitCode = 0;
        taskType = "TaskTypes.DATABASE_SELECT";
        // load tasks data
        taskTitle = par[0];
        header = new StringBuffer(String.valueOf(Messages.getString(taskType)))
                .append(" - ")
                .append(taskTitle)
                .append(" - ")
                .toString();
        // log file for task
        taskLogFile = new File(new StringBuffer(String.valueOf(Paths.TASKLOGS_FOLDER))
                .append(File.separator)
                .append(taskTitle)
                .toString());

        // Only 100 stops the task before connecting.
        if ((exitCode = loadTaskData(par)) == 100) {
            return exitCode;
        }
        // Cleared so a failed execute writes an empty file instead of an earlier report.
        report = "";

        // connect to database
        conn = connectToDBServer();
        // if connected then execute the sql
        if (conn == null) {
            logResponseData(DBConnection.message);
            exitCode = 1;

        } else {
            // outputData runs only when executeSQL succeeds, so a failed query keeps the output
            // file; exitCode may change to -100 or 4.
            exitCode = executeSQL();
            if (exitCode == 0)
                outputData();
            // Connection is closed only on this branch; conn is null otherwise.
            DBConnection.closeConnection(conn);
        }
        return exitCode;
    }

    /**
     * Load the select tasks data.
     *
     * @param par criteria for the task.
     * @return int 0 if values retrieved, otherwise 100.
     */
    int loadTaskData(String[] par) {
        try {
            sql = par[1];
            sql = GetVariables.parseVariables(sql);
            // dir is not expanded for variables, unlike file and append.
            dir = par[2];
            file = GetVariables.parseVariables(par[3]);
            append = GetVariables.parseVariables(par[4]);
            className = par[5];
            url = par[6];
            if (par[7].equals("true")) {
                authorize = true;
            } else {
                authorize = false;
            }
            username = par[8];
            password = par[9];
            // decode the password if it is encoded
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password);
            }
            return 0;
        } catch (Exception e) {
            Log.debug(e);
            return 100;
        }
    }
    
     /**
     * Connect to the database using the task's driver, url and credentials.
     *
     * @return Connection the connection, or null if not connected.
     */
    Connection connectToDBServer() {
        try {
             // Assigns this task's connection field as well as returning it.
             conn = DBConnection.getConnection(className, url, authorize, username, password);
             return conn;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(DBConnection.message);
            return null;
        }
    }

    /**
     * Output results data to a file.
     */
    void outputData() {

        try {
            // if no filename use the task's title
            if (file.equals("")) {
                // Without a name the output file is the bare task title, with no extension added.
                file = taskTitle;
            }
            // append to filename
            file = AppendFilenameCode.appendToFilename(file, append);

            String filePath = new StringBuffer(String.valueOf(dir)).append(File.separator).append(file).toString();
            File tempFile = new File(filePath);
            // for a select, compare with the existing file
            // and flag the exit code if different
            if (tempFile.isFile() && type) {
                String line = "";
                String report1 = "";
                BufferedReader br = new BufferedReader(new FileReader(tempFile));
                // Lines are rejoined with Paths.line and both sides trimmed, so line-ending and
                // trailing whitespace differences are ignored.
                while ((line = br.readLine()) != null) {
                    report1 = report1.concat(line);
                    report1 = report1.concat(Paths.line);
                }
                br.close();
                String test1 = report1.trim();
                String test = report.trim();
                if (!test.equals(test1)) {
                    // Overrides the 0 from executeSQL; a later write failure replaces it with 4.
                    exitCode = -100;
                }
            }
            // delete old file
            tempFile.delete();
            // save the report
            BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
            // For an update, the file holds only the rows-changed message.
            bw.write(report, 0, report.length());
            bw.close();
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getMessage());
            exitCode = 4;
        }

    }

    /**
     * Output response data to the log and the task log.
     *
     * @param message the response data
     */
    void logResponseData(String message) {
        message = new StringBuffer(String.valueOf(header))
               .append(message)
               .toString();
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }
    
      /**
     * Execute the supplied SQL command.
     * If a Select then retrieve resultset.
     * If a Insert, Update, Delete then message.
     *
     * @return int 0 if sql executed, 2 on a SQL error, otherwise 3.
     */
    int executeSQL() {
        int numRows = 0;
        StringBuffer bufferText = new StringBuffer("");

        try {
            Statement queryStatement = conn.createStatement();
            // type = true if sql is select, otherwise false
            type = queryStatement.execute(sql);
            // true - select query

            if (type) {

                // get the resultset
                // read at most 1,000,000 rows
                ResultSet theResults = queryStatement.getResultSet();
                ResultSetMetaData rsmeta = theResults.getMetaData();
                int numColumns = rsmeta.getColumnCount();
                // A query with one column has no tab fields; each row is just that value and a
                // line break.
                int tabColumns = numColumns - 1; // columns followed by a tab, the last one ends the line
                // read rows and columns
                while (theResults.next() && ++numRows <= 1000000) {
                    // get the row data columnsize-1 because last field has not tab
                    for (int r = 1; r <= tabColumns; r++) {
                        String temp;
                        // SQL NULL is written as the text "null", indistinguishable from a real
                        // "null" string.
                        if ((temp = theResults.getString(r)) != null) {
                            bufferText = bufferText.append(new StringBuffer(temp).append("\t").toString());
                        } else {
                            bufferText = bufferText.append("null\t");
                        }
                    }
                    // for this row last record add linefeed
                    String temp;
                    if ((temp = theResults.getString(numColumns)) != null) {
                        bufferText = bufferText.append(new StringBuffer(temp).append(Paths.line).toString());
                    } else {
                        bufferText = bufferText.append(new StringBuffer("null").append(Paths.line).toString());
                    }
                } // while rows

                logResponseData(new StringBuffer(String.valueOf(Messages.getString("DBSelectTask.maxRowsMsg"))).append(" = ").append(Integer.toString(numRows)).toString());
                report = bufferText.toString();
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Rows").toString(), Integer.toString(numRows));
            }

            // false - insert, update or delete
            if (!type) {
                // Update count is -1 if the statement returned neither results nor a count.
                int rowsUpdated = queryStatement.getUpdateCount();
                report = new StringBuffer(String.valueOf(Messages.getString("DBSelectTask.rowsChangMsg"))).append(" = ").append(Integer.toString(rowsUpdated)).toString();
                logResponseData(report);
                VariableUtilities.setDynamicVariable(new StringBuffer(String.valueOf(taskTitle)).append("::Rows").toString(), Integer.toString(rowsUpdated));

            }
            return 0;
        } catch (SQLException e) {
            Log.debug(e);
            logResponseData(e.getMessage());
            return 2;
        } catch (Exception e) {
            Log. debug(e);
            logResponseData(e.getMessage());
            return 3;
        }
    }
}
