/*
 * Reads rows from a source and a target MySQL database and splits each row into a key part and a
 * data part by the configured key columns. Each part is joined with "~" and stored in the embedded
 * table EXTRACTED_DATA_VALUES, tagged with the database name. The config constructor resolves both
 * database names with SELECT DATABASE() and reads the queries and key columns. extractData() then
 * submits two ExecutionService tasks on a two-thread pool, each carrying this object, the method
 * name, a connection manager and a tag plus query, and waits for both. getKeyValue reads one
 * stored row back.
 */
package validators.database.mysql;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

import utils.DBConnectionManager;
import utils.ExecutionService;

public final class DataExtractor {

    /**
     * Receives every row written by saveDataValues and is queried by getKeyValue; this class never
     * closes it.
     */
    private Connection embeddedDB;
    private DBConnectionManager srcConnMgr;
    private DBConnectionManager trgConnMgr;
    /**
     * Must be set by the config constructor or initializeDBNames before the three-argument
     * extractData runs, because that method calls equals on sourceDBName.
     */
    private String sourceDBName;
    private String targetDBName;
    private String sourceQuery;
    private String targetQuery;
    /**
     * Comma-separated column names; spaces around commas are ignored, and names must equal the
     * JDBC column names exactly, case included.
     */
    private String keyColumns;

    public DataExtractor(){}

    public DataExtractor(Connection embeddedDB,DBConnectionManager srcConnMgr,DBConnectionManager trgConnMgr)
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;

    }
    public DataExtractor(ConfigData config,Connection embeddedDB,DBConnectionManager srcConnMgr,DBConnectionManager trgConnMgr)
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        // Each call borrows a connection from its manager, runs SELECT DATABASE() and returns the
        // connection, so building this object contacts both databases.
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);
        this.sourceQuery = config.getSourceDataQuery();
        this.targetQuery = config.getTargetDataQuery();
        this.keyColumns = config.getDataKeyColumns();
    }

    public DataExtractor(ConfigData config,Connection embeddedDB,DBConnectionManager srcConnMgr,DBConnectionManager trgConnMgr,ProbeITProgressBar progressBar,JTable table)
    {
        this(config, embeddedDB, srcConnMgr, trgConnMgr);
    }

    public String getSourceDBName(){
        return sourceDBName;
    }

    public String getTargetDBName(){
        return targetDBName;
    }




  /**
   * Returns a raw map holding the two arguments under the keys CODE and MESG.
   */
  public HashMap setMsg(String statusCode,String statusMessage) throws IOException {
    HashMap statusMap = new HashMap();
    try
    {
      statusMap.put("CODE", statusCode);
      statusMap.put("MESG", statusMessage);

    }
    catch (Exception e)
    {
    }
    return statusMap;
  }



  /**
   * Runs the query on a source connection and joins the column names in query order, for example
   * "ID,NAME,AGE". It returns "" when the query yields no columns.
   */
  public String getColumnList(String sqlQuery) throws Exception {
        String columnList = "";
        Connection srcConn = null;
        try {
      srcConn = srcConnMgr.getConnection();
      Statement stmt = srcConn.createStatement();
      ResultSet rs = stmt.executeQuery(sqlQuery);
      ResultSetMetaData rsmd = rs.getMetaData();
      int cols = rsmd.getColumnCount();
      System.out.printf("The query fetched %d columns\n",cols);
      for(int i = 1; i <= cols ; i++){
          String colName = rsmd.getColumnName(i);
          String colType = rsmd.getColumnTypeName(i);
          if(columnList.equals("")){
              columnList = colName;
          }
          else {
              columnList = columnList + "," + colName;
          }
      }
      srcConnMgr.closeConnection(srcConn);
        }
        catch (SQLException ex) {
            // Logs the failure and rethrows it, so the caller still sees the SQLException.
            Logger.getLogger(DBConnectionManager.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        finally {
            srcConnMgr.closeConnection(srcConn);
        }
        return columnList;
  }

  /**
   * Returns key columns first, then data columns, each group in query order. A column counts as a
   * key when keyColumns, a comma-separated list, names it. Example: columns NAME, ID, AGE
   * with keyColumns "ID" give "ID,NAME,AGE". With no key match the result starts with a comma, and
   * with no data columns it ends with one.
   */
  public String getColumnList(String sqlQuery,String keyColumns) throws Exception {
        String columnList = "";
        Connection srcConn = null;
        try {
      srcConn = srcConnMgr.getConnection();
      Statement stmt = srcConn.createStatement();
      ResultSet rs = stmt.executeQuery(sqlQuery);
      ResultSetMetaData rsmd = rs.getMetaData();
      int cols = rsmd.getColumnCount();
      System.out.printf("The query fetched %d columns\n",cols);
      String keyColumnList="";
      String dataColumnList="";
      for(int i = 1; i <= cols ; i++){
          String colName = rsmd.getColumnName(i);
          String colType = rsmd.getColumnTypeName(i);
          // The key list is split on every column. For example, keyColumns " ID , CODE " becomes
          // [ID, CODE].
          if(Arrays.asList(keyColumns.trim().split("\\s*,\\s*")).contains(colName)){
            if(keyColumnList.equals("")){
              keyColumnList = colName;
            }
            else {
              keyColumnList = keyColumnList + "," + colName;
            }
          }
          else{
            if(dataColumnList.equals("")){
              dataColumnList = colName;
            }
            else {
              dataColumnList = dataColumnList + "," + colName;
            }
          }
      }
      columnList = keyColumnList + "," + dataColumnList;
      srcConnMgr.closeConnection(srcConn);
        }
      catch(Exception e){
        throw e;
      }
        finally {
            srcConnMgr.closeConnection(srcConn);
        }
        return columnList;
    }

  // Extracts source and target data in parallel
  public void extractData() throws InterruptedException, ExecutionException {
    // Passed to ExecutionService together with the tag and query; this matches the parameters of
    // the three-argument extractData below.
    String methodName = "extractData";
    ExecutorService executor = Executors.newFixedThreadPool(2);
    try {
        String[] srcParamValues = new String[2];
            // The "-SRC" and "-TRG" tags are appended to the stored database name when source and
            // target share a name, so their rows stay apart in the embedded table.
            srcParamValues[0] = "-SRC";
            srcParamValues[1] = sourceQuery;
        Callable<String> execMethodSrc = new ExecutionService(this,methodName,srcConnMgr,srcParamValues);
        Future<String> futureSrc = executor.submit(execMethodSrc);

        String[] trgParamValues = new String[2];
        trgParamValues[0] = "-TRG";
        trgParamValues[1] = targetQuery;
        Callable<String> execMethodTrg = new ExecutionService(this,methodName,trgConnMgr,trgParamValues);
        Future<String> futureTrg = executor.submit(execMethodTrg);
        // get() blocks on the source task first and then on the target task. A failure in either
        // task arrives as ExecutionException and is logged and rethrown.
        String resultSrc = futureSrc.get();
        String resultTrg = futureTrg.get();
     }
     catch(InterruptedException | ExecutionException ex){
         Logger.getLogger(DataExtractor.class.getName()).log(Level.SEVERE,null,ex);
         throw ex;
     }
     finally {
         // Shutting down in finally lets both pool threads end even when a task fails.
         executor.shutdown();
     }
  }


  public void extractData(DBConnectionManager connMgr,String environment,String sqlQuery) throws IOException, SQLException {
        Connection conn=null;
    try {
      conn = connMgr.getConnection();
      String dbName = getDatabaseName(conn);
      // For example, if both sides are named "shop", source rows are stored under "shop-SRC" and
      // target rows under "shop-TRG". With different names, each side's plain name is used.
      if(sourceDBName.equals(targetDBName)){
         dbName = dbName+environment;
      }
      // A scroll-insensitive cursor is needed so the result can jump to the last row and back.
      Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = stmt.executeQuery(sqlQuery);
      ResultSetMetaData rsmd = rs.getMetaData();
      int cols = rsmd.getColumnCount();
      // Moving to the last row gives the row count through getRow; beforeFirst then rewinds so the
      // while loop starts at the first row.
      rs.last();
      int numberOfRow = rs.getRow();
      rs.beforeFirst();
      int rownum = 0;
      List<String> keyColumnNames = Arrays.asList(keyColumns.trim().split("\\s*,\\s*"));
      while(rs.next()){
          rownum = rownum + 1;
          String keyValue="";
          String dataValue = "";
          for(int i = 1; i <= cols ; i++) {
               String colName = rsmd.getColumnName(i);
               String colValue = rs.getString(i);
               // Values are joined with "~" in column order. For a row ID=7, NAME=Ann, AGE=30 with
               // keyColumns "ID", the key is "7" and the data is "Ann~30". Because the "" test
               // restarts the join, a first value "" followed by "5" gives "5", not "~5". A null
               // first value is joined as the text "null".
               if (keyColumnNames.contains(colName)) {
                   if ("".equals(keyValue)) {
                     keyValue = colValue;
                   } else {
                     keyValue = keyValue + "~" + colValue;
                   }
              }
              else {
                if ("".equals(dataValue)) {
                     dataValue = colValue;
                 } else {
                    dataValue = dataValue + "~" + colValue;
                 }
              }
          } // End of row for loop
          // Each row is inserted and committed on its own.
          saveDataValues(embeddedDB,dbName,keyValue,dataValue);
      }
        }
        catch (IOException | SQLException e) {
            Logger.getLogger(DataExtractor.class.getName()).log(Level.SEVERE,null,e);
            throw e;
        }
        finally {
            // The connection is returned to its manager whether the loop finished or threw.
            connMgr.closeConnection(conn);
        }

  } // End of method extractData

  /**
   * Reads every cell the query returns but keeps none of them. Query and read errors are
   * swallowed, and the method returns 0 in every case.
   */
  public int getData(Connection conn,String sqlQuery){
      int retVal=0;
        ResultSet rs;
        try {
             rs = conn.createStatement().executeQuery(sqlQuery);
        } catch (SQLException ex) {
            return retVal;
        }
        ResultSetMetaData rsmd;
        try {
          rsmd = rs.getMetaData();
          int cols = rsmd.getColumnCount();
          while(rs.next()){
              for(int i = 1; i <= cols ; i++){
                  String colName = rsmd.getColumnName(i);
                  String colType = rsmd.getColumnTypeName(i);
                  String colValue = rs.getString(i);
              }
          }
        } catch (Exception ex) {

        }
      return retVal;
  }

   public String getDatabaseName(DBConnectionManager connMgr) {
      String databaseName = "";
      Connection conn = connMgr.getConnection();
      databaseName = getDatabaseName(conn);
      connMgr.closeConnection(conn);
      return databaseName;
    }
    /**
     * Returns the connection's current schema. If the query fails, the result stays "". If MySQL
     * has no default schema, DATABASE() yields NULL and the result is null.
     */
    public String getDatabaseName(Connection conn) {
      String databaseName = "";
      try {
        String sqlQuery ="SELECT DATABASE()";
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sqlQuery);
        while(rs.next()){
          databaseName = rs.getString(1);
        }
      }
      catch (SQLException ex) {
        Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE,null,ex);
      }
      return databaseName;
    }

/**
 * Sets both database names the same way the config constructor does. Any exception is swallowed,
 * leaving the earlier values in place.
 */
public void initializeDBNames() throws IOException {
        try {
            Connection srcConn = srcConnMgr.getConnection();
            sourceDBName = getDatabaseName(srcConn);
            srcConnMgr.closeConnection(srcConn);

            Connection trgConn = trgConnMgr.getConnection();
            targetDBName = getDatabaseName(trgConn);
            trgConnMgr.closeConnection(trgConn);
        }
        catch (Exception e) {
        }
    }

   /**
    * Runs one statement and commits. An SQLException is swallowed, so the caller is not told the
    * statement failed.
    */
   public void executeSQLScript(String sqlScript,Connection conn) throws IOException {
      Statement stmt = null;
        try {
          stmt = conn.createStatement();
          stmt.execute(sqlScript);
          conn.commit();
        } catch (SQLException e)
        {
        }
        finally {
           // If createStatement threw, stmt is still null; the catch-all absorbs the resulting
           // exception from close.
           try { stmt.close(); } catch (Exception e) { /* ignored */ }
        }
    }

    /**
     * All statements go to the server in one executeBatch call followed by one commit. If the
     * batch throws, the commit is skipped and the error is swallowed.
     */
    public void executeSQLScript(String[] sqlScripts,Connection conn) throws IOException {
    Statement stmt = null;
      try {
        stmt = conn.createStatement();
        for(String sqlScript:sqlScripts){
          stmt.addBatch(sqlScript);
        }
        stmt.executeBatch();
        conn.commit();
        stmt.close();
      } catch (SQLException e)
      {
      }
      finally {
      // Runs after the close inside the try as well; a second close on the same statement is
      // absorbed by the catch-all.
      try { stmt.close(); } catch (Exception e) { /* ignored */ }
      }
    }
   /**
    * Deletes depth-first, because File.delete does not remove a directory that still has entries.
    * When the path is a plain file or cannot be listed, listFiles returns null and only
    * path.delete runs, which removes a plain file. The delete results are not checked.
    */
   public void deleteFolder(String folderName) {
    try {
        File path = new File(folderName);
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String fileName = file.getCanonicalPath();
                    deleteFolder(fileName);
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
        path.delete();
    } catch (IOException ex) {
        Logger.getLogger(DataExtractor.class.getName()).log(Level.SEVERE, null, ex);
    }
}


  /**
   * Stores one row as (environment, data_key, data_value). A new statement is prepared and
   * committed for each call. Any exception, including a failed insert or commit, is swallowed.
   */
  public void saveDataValues(Connection embeddedDB, String dbName, String dataKey, String dataValue) throws IOException {
    try {
        String insertScript = " INSERT INTO EXTRACTED_DATA_VALUES     \n"
        + "           ( environment                       \n"
        + "           , data_key                          \n"
        + "           , data_value )                      \n"
        + "    VALUES ( ?                   \n"
        + "           , ?                  \n"
        + "           , ? )                ";

        PreparedStatement stmt = embeddedDB.prepareStatement(insertScript);
        try {
            // null values are stored as the text "null"
            stmt.setString(1, String.valueOf(dbName));
            stmt.setString(2, String.valueOf(dataKey));
            stmt.setString(3, String.valueOf(dataValue));
            stmt.execute();
            embeddedDB.commit();
        }
        finally {
            try { stmt.close(); } catch (Exception e) { /* ignored */ }
        }
    }
    catch (Exception e)
    {
    }
  }
    /**
     * Returns data_key and data_value joined with '~' by the SQL || operator. For example, key "7"
     * and data "Ann~30" give "7~Ann~30". It returns "-" when no row matches or the query throws.
     */
    public String getKeyValue(String dbName,String dataKey) throws IOException {
		String dataValue = "-";
		try
		{
			String sql = " SELECT data_key                              \n" +
                                     "        ||'~'||data_value                       \n" +
					     "   FROM EXTRACTED_DATA_VALUES                   \n" +
					     "  WHERE environment = ?            \n" +
					     "    AND data_Key    = ?         \n";

			PreparedStatement stmt = embeddedDB.prepareStatement(sql);
			stmt.setString(1, String.valueOf(dbName));
			stmt.setString(2, String.valueOf(dataKey));
			ResultSet rs = stmt.executeQuery();
			while(rs.next())
			{
				dataValue = rs.getString(1);
			}
		}
    	catch(SQLException e)
		{
    	}
		return dataValue; // value of the last matching row
	}

    public static void main(String[] args)throws IOException, InterruptedException, ExecutionException {
    	// The no-argument constructor leaves the queries, key columns and connection managers null
    	// when extractData runs.
    	DataExtractor extractor = new DataExtractor();
    	extractor.extractData();
    }
}
