package com.galbelor.engine.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;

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
 * <code>DBSelectTask</code> Provides a mechanism for running SQL queries
 * against a database.
 */
public class DBSelectTask extends Thread {
	/** The buffer in which to collect the SQL result set */
	String report;

	/** Log header */
	String header;

	/** The unique title of this task */
	String taskTitle;

	/** The task type */
	String taskType;

	/** The query that will be executed against the database */
	String sql;

	/** The log file for this task */
	File taskLogFile;

	/** The boolean semaphore that tells if a result set has been found */
	boolean type = false;

	/**
	 * Boolean determining whether or not the task is to use authorization or
	 * not to connect to a database
	 */
	boolean authorize;
	/**
	 * conn belongs to this task, so concurrent select tasks each keep their own connection
	 * between connect and close.
	 */
	int taskGlobal;

	/** The exit code returned by the threaded process */
	public int exitCode = 0;

	/** Used in creating new database connections */
	Connection conn;

	String[] par;

	String className, url, username, password, dir, file, append,
			columnSeparator;

	/**
	 * Runs the database select task in a thread
	 */
	@Override
	public void run() {
		dbSelectTask(par);
	}

	/**
	 * <code>DBSelectTask</code> constructor
	 * 
	 * @param p
	 *            - The task properties selected by the user
	 */
	public DBSelectTask(String[] p) {
		par = p;
	}

	/**
	 * 
	 * @param parms
	 *            - The task properties selected by the user to perform the
	 *            database query.
	 * @return int
	 */
	int dbSelectTask(String[] parms) {

		exitCode = 0;
		taskType = "TaskTypes.DATABASE_SELECT";
		taskTitle = parms[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		// Exit codes: 100 for bad parameters, 1 for a failed connection, 2 or 3 for a failed
		// statement, 4 for a failed output write, and -100 when a result set differs from the
		// existing output file.
		if ((exitCode = loadTaskData(parms)) == 100)
			return exitCode;

		report = ""; // Initialize the buffer to store query results to export

		/** Connect to the server */
		conn = connectToDBServer();
		if (conn == null) {
			logResponseData(DBConnection.message);
			exitCode = 1;
		} else {
			/** Execute the task's query */
			exitCode = executeSQL(); // Executes an SQL command statement to the
			// DB
			/** Store query and finish; a failed statement keeps the earlier output */
			if (exitCode == 0)
				outputData();
			DBConnection.closeConnection(conn);
		}
		return exitCode;
	}

	/**
	 * LoadTaskData
	 * 
	 * @param parms
	 *            -the task properties selected by the user
	 * @return int (0 = ok, 100 = exception)
	 */
	int loadTaskData(String[] parms) {
		try {
			sql = parms[1];
			sql = GetVariables.parseVariables(sql);
			dir = parms[2];
			file = parms[3];
			file = GetVariables.parseVariables(file);
			append = parms[4];
			append = GetVariables.parseVariables(append);
			className = parms[5];
			url = parms[6];

			/** DBConnection authorize is either "true" or "false"; convert to boolean */
			String authorizeText = parms[7];
			// Only the exact lowercase "true" turns authorization on.
			if (authorizeText.equals("true")) {
				authorize = true;
			} else {
				authorize = false;
			}
			username = parms[8];
			password = parms[9];

			// Decode database password if encoded
			if (password.startsWith("***")) {
				password = PasswordEncDec.decodePassword(password);
			}

			columnSeparator = parms[10];
			// An empty separator defaults to a tab between columns.
			if (columnSeparator.length() == 0) {
				columnSeparator = "\t";
			}
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	/**
	 * connectToDBServer
	 * 
	 * @return Connection
	 */
	Connection connectToDBServer() {
		try {
			conn = DBConnection.getConnection(className, url, authorize,
					username, password);
			return conn;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(DBConnection.message);
			return null;
		}
	}

	/**
	 * outputData
	 */
	void outputData() {
		try {
			// An empty file name falls back to the task title, and the append code is then added
			// to it.
			if (file.equals("")) {
				file = taskTitle;
			}
			file = AppendFilenameCode.appendToFilename(file, append);

			String filePath = dir + File.separator + file;
			File tempFile = new File(filePath);

			// The existing file is compared only for result sets. Lines are rejoined with
			// Paths.line and both sides are trimmed, so differences in trailing whitespace are
			// ignored.
			if (tempFile.isFile() && type) {
				String line = "";
				String report1 = "";

				// now convert the file to a string using readLine()
				BufferedReader br = new BufferedReader(new FileReader(tempFile));
				while ((line = br.readLine()) != null) {
					report1 = report1.concat(line);
					report1 = report1.concat(Paths.line);
				}
				br.close();

				String test1 = report1.trim();
				String test = report.trim();
				if (!test.equals(test1)) {
					// -100 marks a changed result and overrides the executeSQL code. The file is
					// still replaced afterwards.
					exitCode = -100;
				}
			}

			// delete the old file and write a new one
			tempFile.delete();
			BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
			bw.write(report, 0, report.length());
			bw.close();

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
			exitCode = 4;
		}
	}

	/**
	 * logResponseData
	 * 
	 * @param message
	 *            - String A message describing the action taken by this task
	 */
	void logResponseData(String message) {
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}

	/**
	 * executeSQL
	 * 
	 * @return int (0 = ok, 2 = SQL exception, 3 = exception)
	 */
	int executeSQL() {
		int numRows = 0;
		StringBuffer bufferText = new StringBuffer("");
		String temp;

		try {
			/** Establishing the query statement */
			Statement queryStatement = conn.createStatement();
			type = queryStatement.execute(sql);
			if (type) {
				ResultSet theResults = queryStatement.getResultSet();
				ResultSetMetaData rsmeta = theResults.getMetaData();
				final int numColumns = rsmeta.getColumnCount(), tabColumns = numColumns - 1;
				// Reading stops after 1,000,000 rows. Because the counter is pre-incremented, the
				// logged count is 1,000,001 when more rows exist.
				while (theResults.next() && ++numRows <= 1000000) { // Process a result set
					// Each row is joined with the separator, and the last column ends the line
					// instead. For example, "a", null and "c" with a tab become "a\tnull\tc" plus
					// Paths.line.
					for (int r = 1; r <= tabColumns; r++) {
						if ((temp = theResults.getString(r)) != null) {
							bufferText = bufferText.append(temp
									+ columnSeparator);
						} else {
							bufferText = bufferText.append("null"
									+ columnSeparator);
						}
					}
					if ((temp = theResults.getString(numColumns)) != null) {
						bufferText = bufferText.append(temp + Paths.line);
					} else {
						bufferText = bufferText.append("null" + Paths.line);
					}
				}
				theResults.close();
				logResponseData(Messages.getString("DBSelectTask.maxRowsMsg")
						+ " = " + Integer.toString(numRows));
				report = bufferText.toString();
				VariableUtilities.setDynamicVariable(
						taskTitle + "::" + "Rows", Integer.toString(numRows));
			}
			// For an update or DDL statement, the report and the Rows variable both hold the
			// update count instead of row data.
			if (!type) {
				int rowsUpdated = queryStatement.getUpdateCount();
				report = Messages.getString("DBSelectTask.rowsChangMsg")
						+ " = " + Integer.toString(rowsUpdated);
				logResponseData(report);
				VariableUtilities.setDynamicVariable(
						taskTitle + "::" + "Rows", Integer.toString(rowsUpdated));
			}
			queryStatement.close();
			return 0;
		} catch (SQLException e) {
			Log.debug(e);
			logResponseData(e.getMessage());
			return 2;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
			return 3;
		}
	}
}
