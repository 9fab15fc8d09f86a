/*
 * Runs one configured stored-procedure call on its own thread and writes the result text to a
 * file. run passes the positional settings array to dbStoredProcedureTask, which loads the fields
 * through loadTaskData and then, under a lock on the class, connects, calls executeSQL, runs
 * outputData only if that returned 0, and closes the connection. executeSQL sets report and type,
 * which outputData then reads. exitCode ends as 100 for bad settings, 1 for no connection, 2 for
 * an SQL error, 3 for any other call error, 4 for a file error, or -100 when rows differ from the
 * existing file.
 */
package com.galbelor.engine.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.database.DBConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBStoredProcedureTask extends Thread {
	
	String		report, header, taskTitle, taskType;
	private String		procedureName, parameters, dir, file, append, className, 
		url, username, password;		
	File		taskLogFile;
	boolean 	authorize;
	/**
	 * Holds the result of execute: true when the call returned a result set, which is the only
	 * case where outputData compares against an existing file.
	 */
	boolean		type = false;
	int			taskGlobal;
	/**
	 * Held per task, so concurrent stored-procedure tasks each use their own connection.
	 */
	Connection conn;
	String[]	par;
	public int 	exitCode = 0;

	@Override
	public void run() {
		dbStoredProcedureTask(par);
	}

	public DBStoredProcedureTask(String[] par) {
		super();
		this.par = par;
	}

	int dbStoredProcedureTask(String[] par) {

		exitCode = 0;
		taskType = "TaskTypes.DATABASE_STORED_PROCEDURE";
		taskTitle = par[0];
		header = Messages.getString(taskType) + " - " + taskTitle + " - ";
		taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		// Any exception while reading settings, such as fewer than eleven entries in par, yields
		// 100 and stops before a connection is made.
		if ((exitCode = loadTaskData(par)) == 100)
			return exitCode;

		report = "";

		// The lock is on the class object, so connect, call and file write run for one instance at
		// a time across every task of this type.
		synchronized (DBStoredProcedureTask.class) {
		conn = connectToDBServer();
		if (conn == null) {
			logResponseData(DBConnection.message);
			exitCode = 1;
		} else {
			// As in the select task, a failed call keeps the earlier output, and a file error
			// sets the exit code to 4.
			exitCode = executeSQL();
			if (exitCode == 0)
				outputData();
			DBConnection.closeConnection(conn);
		}
		}
		return exitCode;
	}

	int loadTaskData(String[] par) {
		try {
			procedureName = par[1];
			procedureName = GetVariables.parseVariables(procedureName);
			dir = par[2];
			file = GetVariables.parseVariables(par[3]);
			append = GetVariables.parseVariables(par[4]);
			className = par[5];
			url = par[6];
			// Only the exact string "true" turns authorization on.
			if (par[7].equals("true"))
				authorize = true;
			else
				authorize = false;
			username = par[8];
			password = par[9];
			// A password that starts with "***" is decoded here; any other password is used as
			// given.
			if (password.startsWith("***"))
				password = PasswordEncDec.decodePassword(password);
			parameters = par[10];
			parameters = GetVariables.parseVariables(parameters);
			return 0;
		} catch (Exception e) {
			Log.debug(e);
			return 100;
		}
	}

	Connection connectToDBServer() {

		try {
			conn = DBConnection.getConnection(className, url, authorize, username, password);
			return conn;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(DBConnection.message);
			return null;
		}
	}

	void outputData() {
		try {
			// An empty file name falls back to the task title before the append code is added.
			if (file.equals(""))
				file = taskTitle;
			file = AppendFilenameCode.appendToFilename(file, append);
			String filePath = dir + File.separator + file;
			File tempFile = new File(filePath);
			// With rows returned and the file present, its lines are joined with Paths.line and
			// compared to report after both are trimmed; a mismatch sets -100, but the file is
			// still overwritten below.
			if (tempFile.isFile() && type == true) {
				String line = "";
				String report1 = "";
				BufferedReader br = new BufferedReader(new FileReader(tempFile));
				while ((line = br.readLine()) != null) {
					report1 = report1.concat(line);
					report1 = report1.concat(Paths.line);
				}
				br.close();
				String test1 = report1.trim();
				String test = report.trim();
				if (!test.equals(test1))
					exitCode = -100;
			}
			tempFile.delete();
			BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
			bw.write(report, 0, report.length());
			bw.close();

		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
			// Any read or write failure replaces the exit code with 4, including an earlier -100.
			exitCode = 4;
		}

	}

	void logResponseData(String message) {
		// Each message goes to the general log and to this task's own log file, prefixed with the
		// task type and title.
		message = header + message;
		Log.log(Log.out, message);
		Log.log(taskLogFile, message);
	}
	
	int executeSQL() {
		int numRows = 0;
		StringBuffer bufferText = new StringBuffer(""); 

		try {
			// For example, procedure p with two tokens from parameters gives "{call p(?,?)}", and
			// empty parameters give "{call p}".
			String statement = "{call " + procedureName + "}";
			ArrayList<?> tokens = new ArrayList<Object>();
			if (parameters.length() > 0) {
				tokens = UtilityMethods.getTokens(parameters, ",");
				statement = "{call " + procedureName + "(?";
				for (int i = 1; i < tokens.size(); i++) {
					statement += ",?";
				}
				statement += ")}";
			}
			CallableStatement queryStatement = conn.prepareCall(statement);
			if (parameters.length() > 0) {
				int index;
				for (int i = 0; i < tokens.size(); i++) {
					index = i + 1;
					// Every token is bound as a string, using 1-based indexes in token order.
					queryStatement.setString(index, tokens.get(i).toString());
				}
			}
			type = queryStatement.execute();
			
			if (type == true) {
				java.sql.ResultSet theResults = queryStatement.getResultSet();
				java.sql.ResultSetMetaData rsmeta = theResults.getMetaData();
				int numColumns = rsmeta.getColumnCount();
				int tabColumns = numColumns - 1;
				String temp;
				while (theResults.next()) {
					// The count rises before the check, so at most 1000000 rows are written, and
					// the logged count can then read 1000001.
					if (++numRows > 1000000)
						break;
					// Every column but the last ends with a tab and the last ends with Paths.line;
					// a null value is written as the text "null".
					for (int r = 1; r <= tabColumns; r++) {
						if ((temp = theResults.getString(r)) != null)
							bufferText = bufferText.append(temp + "\t");
						else
							bufferText = bufferText.append("null\t");
					}
					if ((temp = theResults.getString(numColumns)) != null)
						bufferText = bufferText.append(temp + Paths.line);
					else
						bufferText = bufferText.append("null" + Paths.line);

				}
				logResponseData(Messages.getString("DBSelectTask.maxRowsMsg") + " = " + Integer.toString(numRows));
				report = bufferText.toString();
				VariableUtilities.setDynamicVariable(taskTitle + "::Rows", Integer.toString(numRows));
			}
			if (type == false) {
				// With no result set, the report is just the update-count message, and that line
				// is what outputData writes.
				int rowsUpdated = queryStatement.getUpdateCount();
				report = Messages.getString("DBSelectTask.rowsChangMsg") + " = " + Integer.toString(rowsUpdated);
				logResponseData(report);
				VariableUtilities.setDynamicVariable(taskTitle + "::Rows", Integer.toString(rowsUpdated));
			}
		} catch (SQLException e) {
			Log.debug(e);
			logResponseData(e.getMessage());
			return 2;
		} catch (Exception e) {
			Log.debug(e);
			logResponseData(e.getMessage());
			return 3;
		}
		return 0;
	}
}
