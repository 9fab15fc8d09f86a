/*
 * Builds a text report about the database chosen through DBSelect and opens it in a LogViewer
 * window. The constructor runs the steps in order: loadData copies the driver class, URL,
 * credentials and SQL into static fields, and connectToDBServer opens a connection. Then option 1
 * appends database metadata, or option 2 runs the SQL. Finally outputData writes the report to a
 * file and opens it. The static report string is the shared state: concatOutput appends to it, and
 * each step catches its own errors, logs them, appends the message to the report and shows it in
 * the status label instead of throwing.
 */
package com.galbelor.gui.mods.database;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.LogViewer;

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

public class DBMetadataResults {
  Connection conn;
  /**
   * Static, so they are shared by every instance; report collects all output and is cleared at the
   * start of each construction.
   */
  static String driver, className, url, username, password, sql, report = "";
  /**
   * Separator appended after every concatOutput entry and after each SQL result row.
   */
  static String line = Paths.line;
  static boolean authorize;
  Label status;

  /**
   * Option 1 gives metadata and 2 runs the SQL; any other value gives a report with only the
   * connection messages. outputData runs even when conn is null, so connection failures still
   * reach the viewer.
   */
  public DBMetadataResults(int option, Label status) {
    this.status = status;
    report = "";
    loadData();
    connectToDBServer();
    if(conn != null) {
      if(option == 1) getDBMetaData();
      if(option == 2) executeSQL();
    }
    outputData();
    // The connection is closed only after the report file has been written and the viewer opened.
    if(conn != null) DBConnection.closeConnection(conn);
  }
  //Load the parameters
  private void loadData() {
    try {
      className = DBSelect.getDriverClass();
      url = DBSelect.getUrl();
      if(DBSelect.isAuthorized()) authorize = true;
        else authorize = false;
      username = DBSelect.getUser();
      password = DBSelect.getPassword();
      // A password beginning with "***" is decoded before use; any other password is used as
      // given.
      if(password.startsWith("***")) password = PasswordEncDec.decodePassword(password); //Decode password if necessary
      sql = DBSelect.getSql();
    } catch (Exception e) {
      Log.debug(e);
      status.setText(e.toString());
      concatOutput(e.getMessage());
    }
  }
  //Instantiate connection to the database
  private void connectToDBServer() {
    try {
      conn = DBConnection.getConnection(className, url, authorize, username, password);
      // DBConnection.message is appended whether or not the connection succeeded, so the report
      // starts with the connection outcome.
      concatOutput(DBConnection.message);
      status.setText(DBConnection.message);
    } catch(Exception e) {
      Log.debug(e);
      status.setText(e.toString());
      concatOutput(e.getMessage());
    }
  }
  //Display the data
  private void outputData() {
    try {
      // The relative name puts the file in the process working directory, so each run replaces the
      // previous report.
      File tempFile = new File("db_information");
      tempFile.delete(); //delete old reports
      BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
      bw.write(report,0,report.length());
      bw.close();
      // The viewer is given both the file and its absolute path.
      new LogViewer(tempFile, tempFile.getAbsolutePath()); //Open log file
    } catch(Exception e) {
      Log.debug(e);
      status.setText(e.toString());
      concatOutput(e.getMessage());
    }
  }
  //Helper method for line breaks
  private void concatOutput(String s) {
    try {
      // If s is null, as e.getMessage() can be, concat throws NullPointerException; the catch
      // below logs it and the report is left unchanged.
      report = report.concat(s);
      report = report.concat(line);
    } catch(Exception e) {
      Log.debug(e);
    }
  }
  //Run the query
  public void executeSQL() {
    ResultSet theResults = null;
    int rowsUpdated, numRows = 0;
    Statement queryStatement = null; //create a Statement object to query the database
    StringBuffer bufferText = new StringBuffer("");
    try {
      queryStatement = conn.createStatement();
      // execute returns true when the first result is a ResultSet and false when it is an update
      // count or there is no result.
      boolean type = queryStatement.execute(sql);
      if(type == true) { //Output will be a result Set
        theResults = queryStatement.getResultSet();
        //Prepare new row
        ResultSetMetaData rsmeta = theResults.getMetaData();
        int numColumns = rsmeta.getColumnCount(); //Determine the number of columns from the resultset
        // Every column but the last is followed by a tab and the last by a line break; with 3
        // columns a row becomes "a\tb\tc" plus the separator.
        int tabColumns = numColumns - 1;
        //Loop through rows
        while(theResults.next()) {
          numRows++;
          // The label is rewritten on every row so the user sees progress on long queries.
          status.setText(MessagesGui.getString("DBMetadataResults.rowEqMsg") + " = " + Integer.toString(numRows));
          // The counter is incremented before the check, so the loop stops at row 1,000,001
          // without appending it, and the final count shows 1000001.
          if(numRows > 1000000) break;
          for(int r = 1; r <= tabColumns; r++) { //extract the data for this row
            String temp2;
            // Non-null values are trimmed; SQL NULL is written as the literal text "null" so the
            // columns stay aligned.
            if((temp2 = theResults.getString(r)) != null) bufferText = bufferText.append(temp2.trim() + "\t");
              else bufferText = bufferText.append("null\t");
          }
          String temp2;
          if((temp2 = theResults.getString(numColumns)) != null) bufferText = bufferText.append(temp2.trim() + Paths.line);
            else bufferText = bufferText.append("null" + Paths.line);
        }//end of main while
        status.setText(Messages.getString("DBSelectTask.maxRowsMsg") + " = " + Integer.toString(numRows));
        // This replaces the whole report, so the connection message appended earlier does not
        // appear in the output of a query that returns a result set.
        report = bufferText.toString();
      }//end of resultset processing
      if(type == false) { //Not a resultset
        // For a statement that returned no result, getUpdateCount gives -1.
        rowsUpdated = queryStatement.getUpdateCount();
        report = Messages.getString("DBSelectTask.rowsChangMsg") + " = " + Integer.toString(rowsUpdated);
        status.setText(report);
      }
    } catch (SQLException e) {
      Log.debug(e);
      status.setText(e.toString());
      concatOutput(e.getMessage());
    } catch (Exception e) {
      Log.debug(e);
      status.setText(e.toString());
      concatOutput(e.getMessage());
    }
  }
  //Obtain database metadata (like data dictionary)
  private void getDBMetaData() {
    DatabaseMetaData dbMetaData = null;
    try {
      dbMetaData = conn.getMetaData();
      conn.setAutoCommit(false);

      // Display general information about the database
      try { //get user name
        concatOutput(MessagesGui.getString("DBMetadataResults.userEqMsg") + " = " + dbMetaData.getUserName());
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get names
        concatOutput(MessagesGui.getString("DBMetadataResults.drivNameEqMsg") + " = " + dbMetaData.getDriverName());
        concatOutput(MessagesGui.getString("DBMetadataResults.drivVerEqMsg") + " = " + dbMetaData.getDriverVersion());
        concatOutput(MessagesGui.getString("DBMetadataResults.connUrlEqMsg") + " = " + dbMetaData.getURL());
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get names
        concatOutput(MessagesGui.getString("DBMetadataResults.dbNameEqMsg") + " = " + dbMetaData.getDatabaseProductName());
        concatOutput(MessagesGui.getString("DBMetadataResults.dbVerEqMsg") + " = " + dbMetaData.getDatabaseProductVersion());
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get numbers
        // The JDBC contract returns 0 when there is no limit or the limit is unknown, so 0 does
        // not mean no connections are allowed.
        int maxRows = dbMetaData.getMaxConnections();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxConnEqmsg") + " = " + Integer.toString(maxRows));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get numbers
        int maxRows = dbMetaData.getMaxRowSize();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxLenRowEqMsg") + " = " + Integer.toString(maxRows));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get transaction information
        int iso = dbMetaData.getDefaultTransactionIsolation();
        // The number is one of the JDBC Connection.TRANSACTION_* constants; for example, 2 is
        // TRANSACTION_READ_COMMITTED.
        concatOutput(MessagesGui.getString("DBMetadataResults.defIsoEqMsg") + " = " + Integer.toString(iso));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxColumnNameLength();
        concatOutput(MessagesGui.getString("DBMetadataResults.colNameEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxColumnsInTable();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxColEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxColumnsInSelect();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxColSqlStaEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxColumnsInGroupBy();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxColGroEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxColumnsInOrderBy();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxColOrdColEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxStatementLength();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxLenSqlEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get limits
        int temp2 = dbMetaData.getMaxTablesInSelect();
        concatOutput(MessagesGui.getString("DBMetadataResults.maxTabSqlEqMsg") + " = " + Integer.toString(temp2));
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get allows
        String temp1 = (new Boolean(dbMetaData.allProceduresAreCallable())).toString();
        String temp2 = (new Boolean(dbMetaData.allTablesAreSelectable())).toString();
        concatOutput(MessagesGui.getString("DBMetadataResults.allProcCallMsg") + " = " + temp1);
        concatOutput(MessagesGui.getString("DBMetadataResults.allTabSelMsg") + " = " + temp2);
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      try { //get functions
        // Each call returns a comma-separated list of function names as the driver reports them.
        String sysFns = dbMetaData.getSystemFunctions();
        String stringFns = dbMetaData.getStringFunctions();
        String numericFns = dbMetaData.getNumericFunctions();
        String datetimeFns = dbMetaData.getTimeDateFunctions();
        concatOutput(MessagesGui.getString("DBMetadataResults.sysFunEqMsg") + " = " + sysFns);
        concatOutput(MessagesGui.getString("DBMetadataResults.strFunEqMsg") + " = " + stringFns);
        concatOutput(MessagesGui.getString("DBMetadataResults.numFunEqMsg") + " = " + numericFns);
        concatOutput(MessagesGui.getString("DBMetadataResults.timDatFunEqMsg") + " = " + datetimeFns);
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      //Display procedures
      try {
        concatOutput("");
        concatOutput(MessagesGui.getString("DBMetadataResults.stoProInfMsg"));
        ResultSet procResults = dbMetaData.getProcedures(null, "", "");
        while(procResults.next()) {
          // Column 3 of getProcedures is PROCEDURE_NAME in the JDBC layout.
          String procName = procResults.getString(3);
          String procType = procResults.getString(4);
          concatOutput(MessagesGui.getString("DBMetadataResults.nameEqMsg") + " = " + procName + "\t" + MessagesGui.getString("DBMetadataResults.typeEqMsg") + " = " + procType);
        }
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      //Display tables
      try {
        concatOutput("");
        concatOutput(MessagesGui.getString("DBMetadataResults.tabInfMsg"));
        ResultSet tableResults = dbMetaData.getTables(null, "", "", null);
        while(tableResults.next()) {
          // In the getTables layout, column 3 is TABLE_NAME and column 4 is TABLE_TYPE, for
          // example "TABLE" or "VIEW".
          String tableName = tableResults.getString(3);
          String tableType = tableResults.getString(4);
          concatOutput(MessagesGui.getString("DBMetadataResults.nameEqMsg") + " = " + tableName + "\t" + MessagesGui.getString("DBMetadataResults.typeEqMsg") + " = " + tableType);
        }
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
      //Display columns
      try {
        concatOutput("");
        concatOutput(MessagesGui.getString("DBMetadataResults.colInfMsg"));
        ResultSet columnResults = dbMetaData.getColumns(null, "", "", null);
        while(columnResults.next()) {
          // In the getColumns layout, column 3 is TABLE_NAME and column 4 is COLUMN_NAME, so each
          // line pairs a table with one of its columns.
          String column3 = columnResults.getString(3);
          String column4 = columnResults.getString(4);
          concatOutput(column3 + "\t" + column4);
        }
      } catch(Exception e) {
        Log.debug(e);
        concatOutput(e.getMessage());
      }
    } catch(Exception e) {
      Log.debug(e);
      concatOutput(e.getMessage());
    }
  }
}
