package com.galbelor.gui.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.database.DBConnection;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.log.LogViewer;

import java.awt.Label;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is a list of database meta-data results.
 *    -	Connect to database server.
 *    -	Execute SQL and report rows affected.
 *    -	Report driver name and version
 *    -	Report URL
 *    -	Report database name and version
 *    -	Report the maximum number of connections
 *    -	Report the maximum length of a row 
 *    -	Report the default transaction isolation level
 *    -	Report whether or not stored procedures are callable
 *    -	Report whether or not table is selectable
 *    -	Report the maximum length of a column name
 *    -	Report the maximum number of columns in a table
 *    -	Report the maximum number of columns in a SELECT clause
 *    -	Report the maximum number of columns in a GROUP BY clause
 *    -	Report the maximum number of columns in a ORDER BY clause
 *    -	Report the maximum length of an SQL statement
 *    -	Report the maximum number of tables used in a SELECT
 *    -	Report the system functions
 *    -	Report string functions
 *    -	Report numeric functions
 *    -	Report time-date functions
 *    -	Report the stored procedure name and type
 *    -	Report the table name and type
 *    -	Report table and column names
 * 
 */
public class DBMetadataResults
{
   Connection conn;
   static String driver;
   static String className;
   static String url;
   static String username;
   static String password;
   static String sql;
   static String report = "";
   static String line = Paths.line;
   static boolean authorize;
   Label status;


   /**
    * This public constructor calls all other methods.
    */
   public DBMetadataResults(int option, Label status)
   {
      this.status = status;
      // report is static and shared by all instances, so it is cleared here before each run. Two
      // runs at the same time would write into the same report.
      report = "";
      loadData();
      connectToDBServer();
      // conn stays null when the connection failed, and then both queries are skipped. The report
      // still holds the connection message or the error text, and it is shown anyway.
      if (conn != null)
      {
         if (option == 1)getDBMetaData();  // get the database meta-data
         if (option == 2)executeSQL();  // execute sql statements	
      }
      // The report is written and shown before the connection is closed, so a slow viewer keeps
      // the connection open until it returns.
      outputData();
      if (conn != null)DBConnection.closeConnection(conn);
   }


   /**
    * This method loads the connection settings from DBSelect.
    */
   private void loadData()
   {
      try
      {
         className = DBSelect.getDriverClass();
         url = DBSelect.getUrl();
         // This keeps the same boolean as DBSelect.isAuthorized().
         if (DBSelect.isAuthorized())
            authorize = true;
         else
            authorize = false;
         username = DBSelect.getUser();
         password = DBSelect.getPassword();
         // A stored password that starts with three asterisks is decoded before use. Any other
         // value is passed to the driver as it is.
         if (password.startsWith("***"))
            password = PasswordEncDec.decodePassword(password);
         sql = DBSelect.getSql();
      }
      catch (Exception e)
      {
         Log.debug(e);
         status.setText(e.toString());
         concatOutput(e.getMessage());
      }
   }	


   /**
    * This method connects to the database server.
    */
   private void connectToDBServer()
   {
      try 
      {
         // DBConnection.message is read right after the call and is assumed to describe this
         // attempt. If getConnection throws, it is not read.
         conn = DBConnection.getConnection(className,url,authorize,username,password);
         concatOutput(DBConnection.message);
         status.setText(DBConnection.message);
      }
      catch (Exception e)
      {
         Log.debug(e);
         status.setText(e.toString());
         concatOutput(e.getMessage());  
      }
   } 
   
   
   /**
    * This method calls LogViewer to display the report.
    */
   private void outputData()
   {	
      try
      {
         // A relative file name resolves against the working directory, so every run overwrites
         // the same file. The delete result is ignored, and FileWriter truncates the file anyway.
         File tempFile = new File("db_information");
         tempFile.delete();
         BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
         bw.write(report,0, report.length());    
         bw.close();
         // The file is handed to LogViewer only after the writer is closed, so the whole report
         // has been flushed to disk first.
         new LogViewer(tempFile,tempFile.getAbsolutePath(),true,true,true,true,false);   
      }
      catch (Exception e)
      {
         Log.debug(e);
         status.setText(e.toString());
         concatOutput(e.getMessage());   
      }
   }
   
   
   /**
    * This method appends the result of an operation to the report
    * that will be shown to the user.
    * @param newData A string containing information that the user should see.
    */
   private void concatOutput(String newData)
   {
      try
      {
         // A null newData is appended as the text "null". This happens when an exception has no
         // message.
         report = report.concat(newData);
         report = report.concat(line); 	
      }
      catch (Exception e)
      {
         Log.debug(e);
      }
   }   


   /**
    * This method obtains the SQL statement entered by the user and
    * sends it to the database server for processing. If any rows and/or   
    * columns are returned, they are written to the report.   
    */
   public void executeSQL()
   {
      int numRows = 0;
      StringBuffer bufferText = new StringBuffer("");
      try 
      {
         Statement queryStatement = conn.createStatement();
         // execute returns true when the first result is a ResultSet and false when it is an
         // update count or there is no result. Only that first result is read; further results of
         // a multi-statement batch are ignored.
         boolean type = queryStatement.execute(sql);
         if (type == true)  // if executeQuery
         {
            ResultSet theResults = queryStatement.getResultSet();
            ResultSetMetaData rsmeta = theResults.getMetaData();
            int numColumns = rsmeta.getColumnCount();
            // The last column is written separately so each row ends with a line break instead of
            // a trailing tab; columns 1 to numColumns-1 are tab-terminated. With 3 columns, r runs
            // 1..2 and column 3 closes the line.
            int tabColumns = numColumns - 1;
            while (theResults.next())
            {
               numRows++;
               status.setText(MessagesGui.getString("DBMetadataResults.rowEqMsg")
                                                   + " = " + Integer.toString(numRows));
               // Rows are counted before the check, so the loop stops when the counter reaches
               // 1,000,001 and that row is not written. The status label then shows 1000001, not
               // 1000000.
               if(numRows > 1000000)  //max 1 million rows
                  break;
               for (int r = 1; r  <= tabColumns; r++)
               {
                  String temp;
                  // A SQL NULL comes back from getString as Java null and is written as the word
                  // null so the columns stay aligned. Non-null values are trimmed, so leading and
                  // trailing blanks are lost.
                  if ((temp = theResults.getString(r)) != null) 
                  {
                     bufferText = bufferText.append(temp.trim() + "\t");
                  }
                  else
                  {
                     bufferText = bufferText.append("null" + "\t");
                  }   
   
               }                   
               String temp;
               if((temp = theResults.getString(numColumns)) != null) 
               {
                  bufferText = bufferText.append(temp.trim() + Paths.line);
               }
               else
               {
                  bufferText = bufferText.append("null" + Paths.line);
               }                      
            }
            status.setText(Messages.getString("DBSelectTask.maxRowsMsg")
                                   	                + " = " + Integer.toString(numRows));
            // The row text replaces the whole report, so any connection message added to it
            // earlier is discarded when a result set is returned.
            report = bufferText.toString();
            theResults.close();
         }
         if (type == false)    // else if executeUpdate
         {
            int rowsUpdated = queryStatement.getUpdateCount();
            // An update also replaces the report, leaving only the changed-row count.
            report = Messages.getString("DBSelectTask.rowsChangMsg")
                                          + " = " + Integer.toString(rowsUpdated);
            status.setText(report);
         } 
         queryStatement.close();
      }
      catch (SQLException e)
      {
         Log.debug(e);
         status.setText(e.toString());
         concatOutput(e.getMessage());
      }
      catch (Exception e)
      {
         Log.debug(e);
         status.setText(e.toString());
         concatOutput(e.getMessage());
      }
   } 


   /**
    * This method gets the database meta-data and sends a 
    * report to the user.
    * <p>
    *    -	Report driver name and version
    *    -	Report URL
    *    -	Report database name and version
    *    -	Report the maximum number of connections
    *    -	Report the maximum length of a row 
    *    -	Report the default transaction isolation level
    *    -	Report whether or not stored procedures are callable
    *    -	Report whether or not table is selectable
    *    -	Report the maximum length of a column name
    *    -	Report the maximum number of columns in a table
    *    -	Report the maximum number of columns in a SELECT clause
    *    -	Report the maximum number of columns in a GROUP BY clause
    *    -	Report the maximum number of columns in a ORDER BY clause
    *    -	Report the maximum length of an SQL statement
    *    -	Report the maximum number of tables used in a SELECT
    *    -	Report the system functions
    *    -	Report string functions
    *    -	Report numeric functions
    *    -	Report time-date functions
    *    -	Report the stored procedure name and type
    *    -	Report the table name and type
    *    -	Report table and column names
    * </p> 
    */	
   private void getDBMetaData()
   {
      // Each metadata item has its own try block, so a driver that throws for one item, such as an
      // unsupported feature, still reports all the others. The error text takes the place of that
      // item.
      try
      {
         DatabaseMetaData dbMetaData = conn.getMetaData();

         /** turn autocommit off */
         conn.setAutoCommit(false);
          
         /** get the current user */
         try
         {
            concatOutput(MessagesGui.getString("DBMetadataResults.userEqMsg")
                                                  + " = " + dbMetaData.getUserName());
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }

         /** get the driver name */
         try
         {
            concatOutput(MessagesGui.getString("DBMetadataResults.drivNameEqMsg")
                                                    + " = " + dbMetaData.getDriverName());

            /** get the driver version */
            concatOutput(MessagesGui.getString("DBMetadataResults.drivVerEqMsg")
                                                    + " = " + dbMetaData.getDriverVersion());

            /** get the connection url */
            concatOutput(MessagesGui.getString("DBMetadataResults.connUrlEqMsg")
                                                    + " = " + dbMetaData.getURL());
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                
         /** get the database name */
         try
         {
            concatOutput(MessagesGui.getString("DBMetadataResults.dbNameEqMsg")
                                                  + " = " + dbMetaData.getDatabaseProductName());

            /** get the database version */
            concatOutput(MessagesGui.getString("DBMetadataResults.dbVerEqMsg")
                                                  + " = " + dbMetaData.getDatabaseProductVersion());

         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum number of connections allowed */
         try
         {
            // Despite the variable name, this is the connection limit. JDBC uses 0 to mean no
            // limit or unknown, and the same holds for the other maximum values below.
            int maxRows = dbMetaData.getMaxConnections();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxConnEqmsg")
                                                    + " = " + Integer.toString(maxRows));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum length of a single row */
         try
         {
            int maxRows = dbMetaData.getMaxRowSize();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxLenRowEqMsg")
                                                    + " = " + Integer.toString(maxRows));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the default transaction isolation level */
         try
         {
            // The isolation level is printed as the raw java.sql.Connection constant, not as a
            // name.
            int iso = dbMetaData.getDefaultTransactionIsolation();
            concatOutput(MessagesGui.getString("DBMetadataResults.defIsoEqMsg")
                                                   + " = " + Integer.toString(iso));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum length of a column name */
         try
         {
            int temp = dbMetaData.getMaxColumnNameLength();
            concatOutput(MessagesGui.getString("DBMetadataResults.colNameEqMsg")
                                                 + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum number of columns in a table */
         try
         {
            int temp = dbMetaData.getMaxColumnsInTable();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxColEqMsg")
                                                 + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum number of columns in a SELECT clause */
         try
         {
            int temp = dbMetaData.getMaxColumnsInSelect();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxColSqlStaEqMsg")
                                                    + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum number of columns in a GROUP BY clause */
         try
         {
            int temp = dbMetaData.getMaxColumnsInGroupBy();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxColGroEqMsg")
                                                    + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum number of columns in a ORDER BY clause */
         try
         {
            int temp = dbMetaData.getMaxColumnsInOrderBy();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxColOrdColEqMsg")
                                                    + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
      
         /** get the maximum length of an SQL statement */
         try
         {
            int temp = dbMetaData.getMaxStatementLength();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxLenSqlEqMsg")
                                                    + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** get the maximum number of tables in a SELECT clause */
         try
         {
            int temp = dbMetaData.getMaxTablesInSelect();
            concatOutput(MessagesGui.getString("DBMetadataResults.maxTabSqlEqMsg")
                                                    + " = " + Integer.toString(temp));
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                                
         /** are all procedures callable and all tables selectable for this user */
         try
         {
            // These flags only state whether the current user can call every procedure or select
            // from every table. False does not mean access is denied to any particular one.
            String allProcsCallable = new Boolean
                                        (dbMetaData.allProceduresAreCallable()).toString();
            String allTablesSelectable = new Boolean
                                          (dbMetaData.allTablesAreSelectable()).toString();
            concatOutput(MessagesGui.getString("DBMetadataResults.allProcCallMsg")
                                                        + " = " + allProcsCallable);
            concatOutput(MessagesGui.getString("DBMetadataResults.allTabSelMsg")
                                                        + " = " + allTablesSelectable);
            
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                               
         /** list of system, string, numeric and time-date functions available */
         try
         {
            String sysFns = dbMetaData.getSystemFunctions();
            String stringFns = dbMetaData.getStringFunctions();
            String numericFns = dbMetaData.getNumericFunctions();
            String datetimeFns = dbMetaData.getTimeDateFunctions();  
            concatOutput(MessagesGui.getString("DBMetadataResults.sysFunEqMsg")
                                                     + " = " + sysFns);
            concatOutput(MessagesGui.getString("DBMetadataResults.strFunEqMsg")
                                                     + " = " + stringFns);
            concatOutput(MessagesGui.getString("DBMetadataResults.numFunEqMsg")
                                                     + " = " + numericFns);
            concatOutput(MessagesGui.getString("DBMetadataResults.timDatFunEqMsg")
                                                     + " = " + datetimeFns);
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }      
          
         /** list of stored procedures */
         try
         {
            // Passing an empty string adds a blank line before each listing section.
            concatOutput("");
            concatOutput(MessagesGui.getString("DBMetadataResults.stoProInfMsg"));
            // An empty schema pattern matches only objects without a schema, and an empty name
            // pattern only matches an empty name. Whatever the driver returns for "" is listed.
            // Columns 3 and 4 are PROCEDURE_NAME and the reserved column of getProcedures, not a
            // type.
            ResultSet procResults = dbMetaData.getProcedures(null, "","");
            while(procResults.next()) 
            {
               String procName = procResults.getString(3);
               String procType = procResults.getString(4);
               concatOutput(MessagesGui.getString("DBMetadataResults.nameEqMsg")
                                        + " = " + procName
                                         + "\t" 
                                            + MessagesGui.getString
                                              ("DBMetadataResults.typeEqMsg")
                                                  + " = " + procType);
            }
            procResults.close();
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
                                 
         /** list of tables in the current database */
         try
         {
             concatOutput(""); 
             concatOutput(MessagesGui.getString("DBMetadataResults.tabInfMsg"));
             // A null types array asks for all table types. Columns 3 and 4 are TABLE_NAME and
             // TABLE_TYPE.
             ResultSet tableResults = dbMetaData.getTables(null,"","",null);
             while(tableResults.next()) 
             {
                String tableName = tableResults.getString(3);
                String tableType = tableResults.getString(4);
                concatOutput(MessagesGui.getString("DBMetadataResults.nameEqMsg")
                                         + " = " + tableName
                                          + "\t" 
                                             + MessagesGui.getString
                                              ("DBMetadataResults.typeEqMsg") 
                                                  + " = " + tableType);
             }
             tableResults.close();
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }
         
         /** list of table and column names */
         try
         {
             concatOutput("");
             concatOutput(MessagesGui.getString("DBMetadataResults.colInfMsg"));
             // Columns 3 and 4 of getColumns are TABLE_NAME and COLUMN_NAME, so each line pairs a
             // table with one of its columns.
             ResultSet columnResults = dbMetaData.getColumns(null,"","",null);                            
             while(columnResults.next()) 
             {
                String s1 = columnResults.getString(3);
                String s2 = columnResults.getString(4);                           
                concatOutput(s1 + "\t" + s2);
             }
             columnResults.close();		  
         }
         catch (Exception e)
         {
            Log.debug(e);
            concatOutput(e.getMessage());
         }	
      }
      catch (Exception e)
      {
         Log.debug(e);
         concatOutput(e.getMessage());
      }
   }
 
}
