package com.galbelor.engine.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <code>DBStoredProcedureTask</code> Provides a mechanism for running JDBC
 * Stored Procedures on a database.
 */
public class DBStoredProcedureTask extends Thread {
	/** The buffer in which to collect the SQL result set */
	String report;

	/** Log header */
	String header;

	/** The unique title of this task */
	String taskTitle;

	/** The task type */
	String taskType;

	/** Name of the stored procedure */
	private String procedureName;

	/** Optional data input parameters for the procedure */
	private String parameters;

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
	 * conn belongs to this task, so concurrent stored-procedure tasks each keep their own
	 * connection until it is closed.
	 */
	int taskGlobal;

	/** The exit code returned by the threaded process */
	public int exitCode = 0;

	/** Used in creating new database connections */
	Connection conn;

	String[] par;

	private String className, url, username, password, dir, file, append,
			columnSeparator;

	/**
	 * Runs the database Stored Procedure task in a thread
	 */
	@Override
	public void run() {
		dbStoredProcedureTask(par);
	}

	/**
	 * <code>DBStoredProcedureTask</code> constructor
	 * 
	 * @param p
	 *            - The task properties selected by the user
	 */
	public DBStoredProcedureTask(String[] p) {
		par = p;
	}

	/**
	 * 
	 * @param parms
	 *            - The task properties selected by the user to perform the
	 *            database query.
	 * @return int
	 */
	int dbStoredProcedureTask(String[] parms) {

		exitCode = 0;
		taskType = "TaskTypes.DATABASE_STORED_PROCEDURE";
		taskTitle = parms[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";

		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator
				+ taskTitle);
		// The exit codes follow DBSelectTask: 100, 1, 2, 3, 4 and -100.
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
			procedureName = parms[1];
			procedureName = GetVariables.parseVariables(procedureName);
			dir = parms[2];
			file = parms[3];
			file = GetVariables.parseVariables(file);
			append = parms[4];
			append = GetVariables.parseVariables(append);
			className = parms[5];
			url = parms[6];

			/**
			 * DBConnection authorize is either "true" or "false"; convert to
			 * boolean
			 */
			String authorizeText = parms[7];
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

			parameters = parms[10];
			// Parameters are a comma-separated list after variable substitution. Each item is
			// bound to the call as a string.
			parameters = GetVariables.parseVariables(parameters);
			columnSeparator = parms[11];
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
			if (file.equals("")) {
				file = taskTitle;
			}
			file = AppendFilenameCode.appendToFilename(file, append);

			String filePath = dir + File.separator + file;
			File tempFile = new File(filePath);

			// A result set is compared with the existing file after trimming. A mismatch sets
			// -100, but the file is still replaced.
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
			// With no parameters, the escape is "{call name}" with no parentheses.
			String statement = "{call " + procedureName + "}";
			ArrayList<?> tokens = new ArrayList<>();
			
			if (parameters.length() > 0) {
				tokens = UtilityMethods.getTokens(parameters, ",");

				// One placeholder is added per token. For example, "a,b,c" gives "{call
				// name(?,?,?)}".
				statement = "{call " + procedureName + "(?";
				for (int i = 1; i < tokens.size(); i++) {
					statement += ",?";
				} 
				statement += ")}";
			}
 
			/** Establishing the query statement */
			CallableStatement queryStatement = conn.prepareCall(statement);
			
			if (parameters.length() > 0) {
				int index;
				// JDBC parameter indexes start at 1, so token i is bound to index i+1.
				for (int i = 0; i < tokens.size(); i++) {
					index = i + 1;
					queryStatement.setString(index, tokens.get(i).toString());
				} 
			}
			
			type = queryStatement.execute();
			if (type) {
				ResultSet theResults = queryStatement.getResultSet();
				ResultSetMetaData rsmeta = theResults.getMetaData();
				final int numColumns = rsmeta.getColumnCount(), tabColumns = numColumns - 1;
				// The row cap and formatting match DBSelectTask: at most 1,000,000 rows, and the
				// count is off by one when the cap is hit.
				while (theResults.next() && ++numRows <= 1000000) { // Process a result set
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
				// The stored procedure's result count is logged under the select task's message
				// key.
				logResponseData(Messages.getString("DBSelectTask.maxRowsMsg")
						+ " = " + Integer.toString(numRows));
				report = bufferText.toString();
				VariableUtilities.setDynamicVariable(
						taskTitle + "::" + "Rows", Integer.toString(numRows));
				theResults.close();
			}
			// Only the first result is read. Any later result sets or update counts from the
			// procedure are ignored.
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
