/*
 * Loads a JDBC driver by class name and opens a connection, with or without credentials, returning
 * null on failure. The text describing each call's outcome is left in the static message for
 * callers to read afterwards; one value is shared by every caller, so a later call replaces it.
 */
package com.galbelor.engine.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * <code>DBConnection</code> class for obtaining and closing a connection to a SQL database.
 **/
public class DBConnection {
	public static String message; 
	public static String line = Paths.line;
	
	public static Connection getConnection(String className,
			String url, boolean authorize, String username, String password) {

		/** Return value */
		Connection dbConn = null;
		
		/** Special class name to handle Access */
		String temp = className;
		
		try {
			// "access" in any letter case is swapped for the JDBC-ODBC bridge driver; only a
			// missing driver class is caught here.
			if (temp.toLowerCase().equals("access")) {
				className = "sun.jdbc.odbc.JdbcOdbcDriver";
			}
			Class.forName(className);
		} catch (ClassNotFoundException ce) {
			Log.debug(ce);
			message = Messages.getString("DBConnection.failLoadDrivMsg")
					+ line
					+ Messages.getString("DBConnection.driDebug1Msg")
					+ line
					+ Messages.getString("DBConnection.driDebug2Msg")
					+ line
					+ Messages.getString("DBConnection.driDebug3Msg")
					+ line
					+ Messages.getString("DBConnection.driDebug4Msg");
			return null;
		}

		try {
			// The trimmed username is passed only when authorize is true, and the password is used
			// as given.
			username = username.trim();
			if (!authorize) {
				dbConn = DriverManager.getConnection(url);
			} else {
				dbConn = DriverManager.getConnection(url, username,
						password);
			}
			message = Messages.getString("DBConnection.succMsg");
			return dbConn;
		} catch (SQLException e) {
			Log.debug(e);
			message = e.getMessage(); 
			return null;
		}
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A null connection counts as closed and returns true.
	 */
	public static boolean closeConnection(Connection conn) {
		try {
			if (conn != null) conn.close(); 
			message = Messages.getString("DBConnection.closeConnMsg");
			return true;
		} catch (SQLException e) {
			Log.debug(e);
			message = e.getMessage();
			return false;
		}
	}
}
