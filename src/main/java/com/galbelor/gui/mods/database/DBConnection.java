/*
 * Opens a JDBC connection from a driver class name and URL, with or without credentials, and
 * closes it again. Outcomes are not thrown: each one is written as text into the shared static
 * message field. getConnection first loads the driver class by name, then asks DriverManager for a
 * connection. A failure at either step is logged, sets message and returns null. closeConnection
 * reports the same way, through message and a boolean.
 */
package com.galbelor.gui.mods.database;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*************************************************************************************
 * 
 * This class will ensure that a database connection can be made to 
 * a database specified by the user.  The code will also close the 
 * database connection.  
 * 
 ***********************************************************************************/
public class DBConnection 
{
    /**
     * Shared by all calls and instances; holds only the text of the most recent connect or close
     * outcome, and each call overwrites it.
     */
    public static String message;
    public static String line = Paths.line; 
    
    //.........................................................................
    /*
     * This will return a database connection object.
     */ 
	public static Connection getConnection(String className, String url, boolean authorize, String user, String password) 
	{
		Connection dbConn = null;
		String temp = className;
		
		try 
		{
			// The comparison ignores case, so "Access" or "ACCESS" also select the JDBC-ODBC
			// bridge driver; any other value is used as the driver class name itself.
			if ( temp.toLowerCase().equals("access") )
				className = "sun.jdbc.odbc.JdbcOdbcDriver";
			
			// Loading the class lets the driver register itself with DriverManager before the
			// connection is requested below.
			Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
		    Log.debug(e);
			message = MessagesGui.getString("DBConnection.failLoadDrivMsg") +
				line + MessagesGui.getString("DBConnection.driDebug1Msg") +
				line + MessagesGui.getString("DBConnection.driDebug2Msg") +
				line + MessagesGui.getString("DBConnection.driDebug3Msg") + 
				line + MessagesGui.getString("DBConnection.driDebug4Msg");
			
			// Null tells the caller the driver could not be loaded; the reason is left in message.
			return null;
		}
		
		try 
		{
            // The user name is trimmed before the authorize check, so it must be non-null even
            // when authorize is false.
            user = user.trim();
            
			// Without authorization no credentials are passed, so the URL alone must be enough to
			// connect.
			if (authorize == false)
				dbConn = DriverManager.getConnection(url);
			else
				dbConn = DriverManager.getConnection(url, user, password);
			
		      	message = MessagesGui.getString("DBConnection.succMsg");
			
		} 
		catch(SQLException e) 
		{
		    Log.debug(e);
			// The driver's own error text replaces any earlier message.
			message = e.getMessage();
				
			return null;
		}
		
		return dbConn;
	}
	
	//.........................................................................
	/*
	 * Return DB connect message.
	 */ 
	public String getMessage()
	{
		return message;
	}
	
	//.........................................................................
	/*
	 * This will close the DB connection.
	 */ 
	public static boolean closeConnection(Connection conn)
	{
		try
		{
		    // A null connection is accepted and still reported as closed successfully.
		    if (conn != null)
                conn.close();
        	
		    message = MessagesGui.getString("DBConnection.closeConnMsg");
          	
			return true;
		}
		catch (SQLException e)
		{
		    Log.debug(e);
		    message = e.getMessage();
			return false;
		}
	}	
}
