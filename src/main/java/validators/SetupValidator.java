/*
 * Compares the rows of chosen configuration tables between a source and a target Oracle database
 * and writes the differences to an Excel workbook. Settings come from resource/Config.properties
 * through initialize. process then opens a Derby repository plus the two database connections and
 * recreates the repository tables. It loads the list of tables to compare from a spreadsheet,
 * extracts each table's rows from both databases into SETUP_DATA_DETAILS tagged by environment,
 * and writes a sheet per table found in SETUP_DATA_HEADERS. The static connections, tblPrefix,
 * isOracleApps and database names are shared state that process sets before the methods reading
 * them run. Each row is stored as a '~'-joined key string and value string whose token order
 * matches the saved header, which lets the report line cells up by position.
 */
package validators;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import jxl.CellView;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import oracle.jdbc.OracleDriver;

/**
 * All state is static, so every instance shares the same connections, names and cell formats; main
 * creates one instance and drives it through initialize and then process.
 */
public class  SetupValidator   {
	// Declaring global variables
	static private String embeddedDBName   	     	;
	/**
	 * Class name loaded with Class.forName just before the embedded Derby connection is opened.
	 */
	static private String derbyDriver        	 ;
	static private String oracleDriver       	 ;
    /**
     * Starts as the SOURCE_DB_SID setting, which getDBUrl hands to tnsping; initializeDBNames
     * later replaces it with the DB_NAME reported by the open source connection, so it matches the
     * environment values that saveDetailText stored.
     */
    static private String sourceDBName        	 ;
    static private String sourceDBUsr        	 ;
    static private String sourceDBPwd      		 ;
    static private String sourceInstance   		 ;
    /**
     * Follows the same life cycle as sourceDBName, for the target database.
     */
    static private String targetDBName 			 ;
    static private String targetDBUsr            ;
    static private String targetDBPwd      		 ;
    static private String targetInstance  		 ;
    /**
     * Set by process to "DBA_" or "USER_" and prepended to dictionary view names such as
     * tab_columns, ind_columns and indexes, so those queries read DBA_TAB_COLUMNS or
     * USER_TAB_COLUMNS.
     */
    static private String tblPrefix       		 ;
    /**
     * Set by process before loadSetupTables runs; getTableName and getDataQuery branch on it, the
     * latter qualifying the table with the APPS schema.
     */
    static private Boolean isOracleApps          ;
    /**
     * Only setup_data_tables rows whose application column equals this value are extracted or used
     * for filters.
     */
    static private String  appName        		 ;
    /**
     * Derby repository holding the three SETUP_DATA tables; it is opened with auto-commit off, so
     * what is written to it is committed only in closeConnections.
     */
    static private Connection embeddedDB         ;
    static private Connection sourceDB           ;
    static private Connection targetDB           ;
    static private String extensionIdentifier    ;
    /**
     * File name of the report workbook that process creates with openWorkbook.
     */
    static private String comparisonReport     	 ;
    static private String reportSummary        	 ;
    static private String reportDetail        	 ;
    /**
     * Path of the spreadsheet listing the tables to compare; initialize prefixes it with
     * resource/.
     */
    static private String setupTables            ;
    static private String deploymentDays         ;
    /**
     * The four formats are rebuilt by createCellFormat each time openSheet creates a sheet, and
     * are read by the add...Text helpers.
     */
    static private WritableCellFormat headerFormat   	;
    static private WritableCellFormat regularFormat 	;
    static private WritableCellFormat errorFormat   	;
    static private WritableCellFormat successFormat 	;
    
    /**
     * Reads settings from resource/Config.properties, resolved against the working directory. If
     * the file cannot be read, the IOException is swallowed and the fields stay null. A missing
     * key likewise yields null, except setupTables, which then becomes "resource/null".
     */
    public void initialize() {
        Properties prop=new Properties();
        try (FileInputStream in = new FileInputStream("resource/Config.properties")) {
            prop.load(in);
        	embeddedDBName   	   = prop.getProperty("EMBEDDED_DB");
        	derbyDriver        	   = prop.getProperty("DERBY_DRIVER");
        	oracleDriver       	   = prop.getProperty("ORACLE_DRIVER");
            sourceDBName      	   = prop.getProperty("SOURCE_DB_SID");
            sourceDBUsr        	   = prop.getProperty("SOURCE_DB_USR");
            sourceDBPwd        	   = prop.getProperty("SOURCE_DB_PWD");
            targetDBName 		   = prop.getProperty("TARGET_DB_SID");
            targetDBUsr            = prop.getProperty("TARGET_DB_USR");
            targetDBPwd      	   = prop.getProperty("TARGET_DB_PWD");
            extensionIdentifier    = prop.getProperty("EXTENSION_IDENTIFIER");
            comparisonReport       = prop.getProperty("COMPARISON_REPORT");
            reportSummary          = prop.getProperty("REPORT_SUMMARY");
            reportDetail 	       = prop.getProperty("REPORT_DETAIL");
            // The configured file name is joined to resource/, so the setup spreadsheet must sit
            // beside Config.properties.
            setupTables            = "resource/"+prop.getProperty("SETUP_TABLES");
            deploymentDays         = prop.getProperty("DEPLOYMENT_DAYS");
            appName                = prop.getProperty("APPLICATION_NAME");
         } catch(IOException ie){
         }
        
    }


    /**
     * Creates a new, empty workbook for the given path with an English locale; content reaches the
     * file only when closeWorkbook calls write. Any failure is swallowed and null is returned
     * instead of an exception.
     */
    public WritableWorkbook openWorkbook(String workBookName)
                                                               throws IOException,
                                                                      WriteException {
                WritableWorkbook workbook   = null;
                try {
                        File workBookFile = new File(workBookName);
                        WorkbookSettings wbSettings = new WorkbookSettings();
                        wbSettings.setLocale(new Locale("en", "EN"));
                        workbook = Workbook.createWorkbook(workBookFile, wbSettings);
                } catch (Exception e) {
                }
                return workbook;
    }
    /**
     * Adds a sheet at the given index, fetches it back by that same index and rebuilds the shared
     * cell formats. If this fails, the exception is swallowed and null is returned;
     * generateSetupReports passes that on, and its writes then throw inside its own catch.
     */
    public WritableSheet openSheet(WritableWorkbook workbook
                                         , String sheetName
                                         , int sheetNumber)
                                                              throws IOException,
                                                                     WriteException {
                WritableSheet excelSheet = null;
                try {    
                     workbook.createSheet(sheetName, sheetNumber);
                     excelSheet = workbook.getSheet(sheetNumber);
                     createCellFormat(excelSheet);
                } catch (Exception e) { 
                       }
                return excelSheet;
    }
    /**
     * write must come before close, because jxl only serialises the sheets to the file on write
     * and a closed workbook cannot be written.
     */
    public void closeWorkbook(WritableWorkbook workbook)
                                                          throws IOException,
                                                                 WriteException {
                workbook.write();
                workbook.close();
    }
    /**
     * Builds four bordered Arial 10 formats into the static fields: bold on grey for headers,
     * plain for matching cells, green for the SUCCESS status and red for differing cells and the
     * FAILED status. These formats are shared by whatever sheet is written next.
     */
    private void createCellFormat(WritableSheet sheet) throws WriteException {
              WritableFont headerFont =
                      new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false);
              headerFormat = new WritableCellFormat(headerFont);
              headerFormat.setBackground(Colour.GRAY_25);
              headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
              headerFormat.setWrap(false);
              //Regular text format
              WritableFont regularFont = new WritableFont(WritableFont.ARIAL, 10);
              regularFormat = new WritableCellFormat(regularFont);
              regularFormat.setWrap(false);
              regularFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
              //Success text format
              WritableFont successFont = new WritableFont(WritableFont.ARIAL, 10);
              successFormat = new WritableCellFormat(successFont);
              successFormat.setWrap(false);
              successFormat.setBackground(Colour.GREEN);
              successFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
              //Error text format
              WritableFont errorFont = new WritableFont(WritableFont.ARIAL, 10);
              errorFormat = new WritableCellFormat(errorFont);
              errorFormat.setWrap(false);
              errorFormat.setBackground(Colour.RED);
              errorFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
              CellView cv = new CellView();
              cv.setFormat(headerFormat);
              cv.setFormat(regularFormat);
              cv.setFormat(successFormat);
              cv.setFormat(errorFormat);
              cv.setAutosize(true);
       }
       /**
        * A jxl Label takes the column first and then the row; all four helpers share this order
        * and differ only in the format they apply.
        */
       private void addHeaderText(WritableSheet sheet
                                     , int column
                                     , int row
                                     , String s) throws RowsExceededException,
                                                                                 WriteException {
               Label label = new Label(column, row, s, headerFormat);
               sheet.addCell(label);
       }
       private void addRegularText(WritableSheet sheet
                                     , int column
                                     , int row
                                     , String s) throws WriteException,
                                                        RowsExceededException {
                Label label = new Label(column, row, s, regularFormat);
                sheet.addCell(label);
        }
    /**
     * Called by writeSetupReportDetail for the status column of a source/target pair whose cells
     * all match.
     */
    private void addSuccessText(WritableSheet sheet
                                   , int column
                                   , int row
                                   , String s) throws WriteException,
                                                      RowsExceededException {
                Label label = new Label(column, row, s, successFormat);
                sheet.addCell(label);
    }
    /**
     * Used for each cell of a differing pair and for the FAILED status.
     */
    private void addErrorText(WritableSheet sheet
                                 , int column
                                 , int row
                                 , String s) throws WriteException,
                                                    RowsExceededException {
              Label label = new Label(column, row, s, errorFormat);
              sheet.addCell(label);
    }
    /**
     * Wraps a status code and message in a raw HashMap under the keys "CODE" and "MESG".
     */
    public HashMap setMsg(String statusCode,   
                          String statusMessage) throws IOException {
        HashMap   statusMap      = new HashMap ();
        try  {
                statusMap.put("CODE",statusCode);
                statusMap.put("MESG",statusMessage);
        } catch (Exception e) {
        }
        return statusMap;
    }

   
    /**
     * Checks Derby's SYS.SYSTABLES catalog for the name. Derby stores unquoted identifiers in
     * upper case, so the name must be passed in upper case, as createRepository does. A failing
     * query returns false.
     */
    public boolean existsTable(Connection conn
                              , String tableName) throws SQLException {
        boolean isExists = false;
        String sqlQry    = "";
        Statement st     = null;
        ResultSet rs     = null;
        try {

              sqlQry = " SELECT 'X' FROM SYS.SYSTABLES "+
                       "    WHERE TABLENAME = '"+tableName+"' ";
              st = conn.createStatement();
              rs = st.executeQuery(sqlQry);
              // Any returned row means the table exists.
              while (rs.next()) {
                isExists = true;
              }
        }catch (Exception e) {
        } finally {
            try {
                  st.close();
            } catch (Exception e1) {
            }
        }
      return isExists;
    }
    
    /**
     * Drops and recreates the three repository tables on each run, so the repository holds only
     * the current run's data. Each table has its own try block, so a failure on one does not stop
     * the others; the same Statement serves all three.
     */
    public void createRepository(Connection conn) throws SQLException {
        Statement st     = null;
        String tableName = "";
        String  createTable = "";
        try {
             
               st = conn.createStatement();
               tableName = "SETUP_DATA_HEADERS"; 
               createTable = " CREATE TABLE "+tableName+"                      \n"
                            +" ( table_name\t      VARCHAR(100)              \n"
                            +" , header_text         VARCHAR(4000)             \n"
                            +" , last_DML_time       DATE                      \n"
                            +" , creation_date       DATE                      \n"
                            +" , created_by \t      VARCHAR(30)               \n"
                            +" )   ";
                // Dropping first lets CREATE TABLE succeed when an earlier run left the table in
                // the persistent Derby database.
                if (existsTable(conn,tableName)) {  
                        st.execute("DROP TABLE "+tableName);
                }
                st.execute(createTable);
        } catch (SQLException e) {
        }
        
        try {
                   
                   tableName = "SETUP_DATA_DETAILS"; 
                   // Each row holds one extracted source row: environment is the database's
                   // DB_NAME, data_key the '~'-joined key values and data_value the '~'-joined
                   // remaining columns.
                   createTable = " CREATE TABLE "+tableName+"                      \n"
                                +" ( environment        \t  VARCHAR(50)               \n"
                                +" , table_name\t      \t  VARCHAR(100)              \n"
                                +" , data_key\t      \t  VARCHAR(4000)             \n"
                                +" , data_value            CLOB (32 K)               \n"
                                +" , comments\t  \t      VARCHAR(100)              \n"
                                +" , last_DML_time         DATE                      \n"
                                +" , creation_date     \t  DATE                      \n"
                                +" , created_by \t      \t  VARCHAR(30)               \n"
                                +" )   ";
                    if (existsTable(conn,tableName)) {                      
                            st.execute("DROP TABLE "+tableName);
                    }
                    st.execute(createTable);
            } catch (SQLException e) {
            }

            try {
                       
                       tableName = "SETUP_DATA_TABLES"; 
                       // The columns mirror the fourteen spreadsheet columns read by
                       // loadSetupTables, in the same order. All of them are text, including
                       // seq_no and the date filters.
                       createTable = " CREATE TABLE "+tableName+"                  \n"
                                    +" ( seq_no   \t      \t  VARCHAR(10)               \n"
                                    +" , application    \t  VARCHAR(100)              \n"
                                    +" , table_name\t      \t  VARCHAR(100)              \n"
                                    +" , key_columns\t      \t  VARCHAR(1000)             \n"
                                    +" , columns_excluded   \t  VARCHAR(4000)             \n"
                                    +" , columns_included  \t  VARCHAR(4000)             \n"
                                    +" , enabled         \t  VARCHAR(1)                \n"
                                    +" , comments                VARCHAR(4000)             \n"
                                    +" , created_after   \t  VARCHAR(20)               \n"
                                    +" , created_before   \t  VARCHAR(20)               \n"
                                    +" , updated_after   \t  VARCHAR(20)               \n"
                                    +" , updated_before   \t  VARCHAR(20)               \n"
                                    +" , created_by   \t  VARCHAR(20)                       \n"
                                    +" , updated_by   \t  VARCHAR(20)                       \n"
                                    +" )   ";
                        if (existsTable(conn,tableName)) {                                        
                                st.execute("DROP TABLE "+tableName);
                        }
                        st.execute(createTable);
                } catch (SQLException e) {
                }
  }

    /**
     * Opens the Derby repository, then the source and target connections. Each open has its own
     * catch, so a failure leaves that field null while the others are still tried.
     */
    public void openConnections() throws IOException    {
      try {
          embeddedDB = getDBConnection(embeddedDBName);
      } catch (Exception e) {
      } 
      try {
              // Uses the SID settings, which getDBUrl resolves to JDBC URLs through tnsping; the
              // DB_NAME values replace these names only later, in initializeDBNames.
              sourceDB  = getDBConnection(sourceDBUsr
                                         ,sourceDBPwd
                                         ,sourceDBName);
       } catch (Exception e) {
       }
       try {
                targetDB  = getDBConnection(targetDBUsr
                                           ,targetDBPwd
                                           ,targetDBName);
        } catch (Exception e) {
        }
    }
    /**
     * The repository is committed before closing because it runs with auto-commit off; this commit
     * is what makes the run's inserts durable. Source and target are only read, so they are closed
     * without a commit.
     */
    public void closeConnections() throws SQLException    {
          if (embeddedDB    != null && !embeddedDB.isClosed()) {
              embeddedDB.commit();
              embeddedDB.close(); 
          }
          if (sourceDB != null && !sourceDB.isClosed()) {
              sourceDB.close();
          }
          if (targetDB != null && !targetDB.isClosed()) {
              targetDB.close();
          }
          
    }
    
    /**
     * Probes DBA_OBJECTS. If the query runs and returns a positive count, the session can read the
     * DBA_ views and "DBA_" is returned. If the view is not accessible, the query throws and the
     * catch falls back to "USER_". The ROWNUM <= 2 condition stops the scan after at most two
     * rows.
     */
    public String getTblPrefix(Connection connDB) throws IOException    {
        Statement stmt      = null;
        String sqlQuery     = "";
        ResultSet rs        = null;
        // This local shadows the static tblPrefix; process stores the returned value into the
        // field.
        String  tblPrefix   = "USER_"; 
        try {
                stmt = connDB.createStatement();
                sqlQuery = " SELECT COUNT(1)                    \n"
                          +"   FROM DBA_OBJECTS                        \n"
                          +"  WHERE ROWNUM <= 2            \n";
                rs = stmt.executeQuery(sqlQuery);
                while (rs.next()) {
                    int objCount = rs.getInt(1);
                    if (objCount > 0) {
                        tblPrefix = "DBA_";
                    } else {
                        tblPrefix = "USER_";
                    }
                }
        } catch ( Exception ex) {
            tblPrefix = "USER_";
        }
       return tblPrefix; 
    }
    /**
     * Returns true when all_users lists a user named APPS; a failed query leaves the result false.
     */
    public Boolean isOracleApps(Connection connDB) throws IOException    {
        Statement stmt      = null;
        String sqlQuery     = "";
        ResultSet rs        = null;
        Boolean isOracleApps = false;
        try {
                stmt = connDB.createStatement();
                sqlQuery = " SELECT COUNT (1)                  \n"
                          +"   FROM all_users                   \n"
                          +"  WHERE username ='APPS'            \n";
                rs = stmt.executeQuery(sqlQuery);
                while (rs.next()) {
                    int usrCount = rs.getInt(1);
                    if (usrCount > 0) {
                        isOracleApps = true;
                    } else {
                        isOracleApps = false;
                    }
                }
        } catch ( Exception e) {
        }
       return isOracleApps;
    }
    
    
    /**
     * Looks up the numeric user_id for a user name in fnd_user. It returns 0 when no row matches
     * or the query fails, and when several rows match the last one read wins. getWhereClause puts
     * the number straight into CREATED_BY or LAST_UPDATED_BY conditions.
     */
    public int getUserID(Connection connDB
                        , String userName) throws IOException    {
        PreparedStatement stmt = null;
        String sqlQuery     = "";
        ResultSet rs        = null;
        int userID          = 0;
        try {
                sqlQuery = " SELECT user_id                              \n"
                          +"   FROM fnd_user                             \n"
                          +"  WHERE user_name = ?            \n";
                stmt = connDB.prepareStatement(sqlQuery);
                stmt.setString(1, userName);
                rs = stmt.executeQuery();
                while (rs.next()) {
                     userID = rs.getInt(1);
                }
        } catch ( Exception e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
       return userID;
    }

  
    /**
     * Returns the DB_NAME of the connected database through sys_context. This value tags rows when
     * they are saved and is also used to read them back, so both sides must derive it from the
     * same connection. Returns "" when the query fails.
     */
    public  String getDatabaseName(Connection connDB) throws IOException    {
        Statement stmt       = null;
        ResultSet rs         = null; 
        String dbName        = ""; 
        String sql           = ""; 
       try {
               sql = "SELECT sys_context('USERENV','DB_NAME') FROM DUAL ";
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                        dbName = rs.getString(1);
               }
        } catch (SQLException e) {
            
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return dbName;
    }
    
    /**
     * Replaces the configured SIDs with the DB_NAME values reported by the live connections, so
     * that getKeyValue looks up the same environment strings that extractSetupData stored. It must
     * run after openConnections. If the source lookup throws, the catch also skips updating
     * targetDBName.
     */
    public void initializeDBNames() throws IOException    {
        try {
           sourceDBName  = getDatabaseName(sourceDB);
           targetDBName  = getDatabaseName(targetDB);
        } catch (Exception e) {
            
        }
    }
        
    /**
     * Runs one statement with execute. SQL errors are swallowed and nothing is committed here, so
     * on a connection with auto-commit off the caller must commit.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sqlScript);
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Sends all statements as one batch and commits once at the end; if any statement fails, the
     * SQLException skips the commit. On success the statement is closed twice, and under JDBC the
     * second close has no effect.
     */
    public void executeSQLScript(String[] sqlScripts, Connection conn) throws IOException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement(); 
            for (String sqlScript:sqlScripts) {
                stmt.addBatch(sqlScript);
            }
            stmt.executeBatch();
            conn.commit();
            stmt.close();
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Flushes the batch every 100 statements and once more at the end, so 250 statements run as
     * batches of 100, 100 and 50. Elements are cast to String, so the list must hold only strings.
     * No commit is issued here.
     */
    public void executeSQLScript(LinkedList sqlScripts, Connection conn) throws IOException {
        Statement stmt = null;
        int batchSize = 100;
        int count = 0;
        try {
            Iterator it = sqlScripts.iterator();
            stmt = conn.createStatement();
            while (it.hasNext()) {
                String sql =  (String)it.next();
                stmt.addBatch(sql);
                count++;
                // count reaches a multiple of batchSize at 100, 200 and so on; the final
                // executeBatch after the loop sends whatever remains.
                if (count % batchSize == 0) { 
                    stmt.executeBatch();
                    stmt.clearBatch();
                }
            }
            stmt.executeBatch();
            stmt.close();
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Opens an embedded Derby database under the JVM temp directory; ";create=true" creates it on
     * first use, and later runs reopen the same files. For a temp directory /tmp and name repo,
     * the URL is "jdbc:derby:/tmp/repo;create=true". Auto-commit is turned off, which is why
     * closeConnections commits. Returns null if the connection cannot be opened.
     */
    public Connection getDBConnection(String dbName)  throws SQLException{
    String connectionURL = "";
    Connection conn      = null;
    String tempDir       = System.getProperty("java.io.tmpdir"); 
    System.out.println("tempDir ++++++++++>"+tempDir);
    connectionURL  = "jdbc:derby:"+tempDir+"/"+dbName+";create=true";
    try {
         // A missing driver class is only printed; the connection attempt below still goes ahead.
         Class.forName(derbyDriver);
       } catch (ClassNotFoundException e) {
          System.err.print("DRIVER Class not found  "+e);
       }
        try {
            conn = DriverManager.getConnection(connectionURL);
            conn.setAutoCommit(false);
       } catch (Exception e) {
        }

        return conn;
    }
    
    /**
     * Connects with the Oracle thin driver using the URL that getDBUrl builds from tnsping output.
     * Any SQLException yields null. When tnsping gives no address the URL is empty, and the
     * connect attempt fails the same way.
     */
    public Connection getDBConnection(String userName
                                      , String password
                                      , String dbName)  throws IOException{
        String url = "";
        Connection conn = null;
        try {
                url = getDBUrl(dbName);
                DriverManager.registerDriver(new OracleDriver());
                conn = DriverManager.getConnection(url, userName, password);
        } catch (SQLException e) {
       }
        
     return conn;
    }

    // Resolves the JDBC URL from the address reported by tnsping
    public String getDBUrl(String dbName) throws IOException    {
        String dbUrl     = "";
        int  counter     = 0;
        try {
                Runtime runtime = Runtime.getRuntime();
                Process process = runtime.exec("tnsping.exe "+dbName);
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                        counter++;
                        if (line.contains("Attempting to contact "))  {
                              // replaceAll treats its first argument as a regular expression; this
                              // phrase has no special characters, so it is removed literally.
                              dbUrl = "jdbc:oracle:thin:@"+line.replaceAll("Attempting to contact ", "");
                        }
                    }
            } catch (Exception e) {
            }
        return dbUrl;
    }
    
    /**
     * Builds from the data dictionary a SELECT that returns two columns per row: the key columns
     * and the remaining columns, each joined with '~'. LISTAGG with the separator ||'~'|| produces
     * an SQL expression rather than a list. For key columns ORG_ID and CODE and one other column
     * NAME, the dictionary query returns "ORG_ID||'~'||CODE,NAME", which gives "SELECT
     * ORG_ID||'~'||CODE,NAME FROM <table>" followed by the where clause.
     */
    public String getDataQuery(Connection connDB
                              ,String tableName
                              ,String dataKeys
                              ,String columnsExcluded
                              ,String whereClause) throws IOException    {
        String dataQuery      = ""; 
        String sql            = ""; 
        Statement stmt        = null;
        ResultSet rs          = null;
       try {
               // dataKeys and columnsExcluded arrive in A','B form, so the quotes around them
               // yield IN ('A','B'). Only columns with a column_id of at most 150 are listed, and
               // a column that appears in both lists is left out of both parts.
               sql =   " SELECT data_keys||','|| data_value FROM                                                                 \n"
                      +"       (SELECT  LISTAGG(column_name,'||''~''||') WITHIN GROUP (ORDER BY column_id) AS data_keys      \n"
                      +"          FROM "+tblPrefix+"tab_columns                                                          \n"
                      +"         WHERE table_name = '"+tableName+"'                                                      \n"
                      +"           AND column_name NOT IN ('"+columnsExcluded+"')                                        \n"
                      +"           AND column_name  IN ('"+dataKeys+"')                                                  \n"
                      +"           AND column_id <= 150                                                                      \n"
                      +"         ORDER BY column_id ),                                                                       \n"     
                      +"       (SELECT  LISTAGG(column_name,'||''~''||') WITHIN GROUP (ORDER BY column_id) AS data_value     \n"
                      +"          FROM "+tblPrefix+"tab_columns                                                          \n"
                      +"         WHERE table_name = '"+tableName+"'                                                      \n"
                      +"           AND column_name NOT IN ('"+dataKeys+"')                                               \n"
                      +"           AND column_name NOT IN ('"+columnsExcluded+"')                                        \n"
                      +"           AND column_id <= 150                                                                      \n"
                      +"        ORDER BY column_id)                                                                          \n";
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                       dataQuery = rs.getString(1);
               }
               // When APPS is detected, the table is read through the APPS schema, which is also
               // where getTableName looked for synonyms.
               if (isOracleApps) {
                   dataQuery = "SELECT "+dataQuery+" FROM APPS."+tableName;
               } else {
                   dataQuery = "SELECT "+dataQuery+" FROM "+tableName;
               }
               
               // A clause from getWhereClause begins with " WHERE 1 = 1", so every filter can
               // start with AND; an empty clause leaves the query unfiltered.
               dataQuery = dataQuery + whereClause;
        } catch (Exception e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return dataQuery;
    }
    
    /**
     * Lists the table's non-excluded columns in column_id order, moves the key columns to the
     * front and prefixes Environment and Status. For example, columns ORG_ID, NAME and CODE with
     * keys "ORG_ID','CODE" become "Environment~Status~ORG_ID~CODE~NAME". This places token n of
     * data_key~data_value at header position n+2, which writeSetupReportDetail relies on.
     */
    public String getHeaderText(Connection connDB
                               ,String tableName
                               ,String dataKeys
                               ,String columnsExcluded) throws IOException    {
        Statement stmt = null;
        ResultSet rs   = null;
        String sql     = "";
        String headerText = ""; 
        try {
                sql = " SELECT LISTAGG(column_name,'~') WITHIN GROUP (ORDER BY column_id)   \n"
                     +"   FROM "+tblPrefix+"tab_columns                             \n"
                     +"  WHERE table_name = '"+tableName+"'                         \n"
                     +"    AND column_name NOT IN ('"+columnsExcluded+"')           \n"
                     +"    AND column_id <= 150                                         \n"
                     +"  ORDER BY column_id                                               ";
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                        headerText = rs.getString(1);
               }
               // key columns first, as the data query lists them
               List<String> keys = Arrays.asList(dataKeys.split("','"));
               List<String> columns = new ArrayList<>(Arrays.asList(headerText.split("~")));
               // List.sort is stable and false orders before true, so the key columns come first
               // while both groups keep their column_id order.
               columns.sort(Comparator.comparing(column -> !keys.contains(column)));
               headerText = String.join("~", columns);
        } catch (Exception e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        // This is added outside the try, so a failed dictionary query still yields
        // "Environment~Status~".
        headerText = "Environment~Status~"+headerText;
        return headerText;
    }
    
    /**
     * Adds one AND condition for each non-empty filter. Dates must use the DD-MON-YYYY mask given
     * to TO_DATE, and every bound is exclusive. User names are turned into ids with getUserID, so
     * an unknown name produces a condition on 0. A null filter throws at equals, and the clause
     * built up to that point is returned.
     */
    public String getWhereClause(Connection connDB
                                ,String createdAfter
                                ,String createdBefore
                                ,String updatedAfter
                                ,String updatedBefore
                                ,String createdBy
                                ,String updatedBy) throws IOException    {
       String whereClause = "";
        try {
                whereClause =  " WHERE 1 = 1    \n";
                if (!createdAfter.equals("")) {
                   whereClause  = whereClause
                                 +" AND CREATION_DATE >  TO_DATE('"+createdAfter+"','DD-MON-YYYY') \n ";
                }
                if (!createdBefore.equals("")) {
                   whereClause  = whereClause
                                 +" AND CREATION_DATE <  TO_DATE('"+createdBefore+"','DD-MON-YYYY') \n ";
                }
                if (!updatedAfter.equals("")) {
                   whereClause  = whereClause
                                 +" AND LAST_UPDATE_DATE >  TO_DATE('"+updatedAfter+"','DD-MON-YYYY') \n ";
                }
                if (!updatedBefore.equals("")) {
                   whereClause  = whereClause
                                 +" AND LAST_UPDATE_DATE < TO_DATE('"+updatedBefore+"','DD-MON-YYYY') \n ";
                }
                if (!createdBy.equals("")) {
                   // The user name is resolved on the same connection whose table is being
                   // filtered, so source and target each use their own ids.
                   int createdByID = getUserID(connDB, createdBy); 
                   whereClause  = whereClause
                                 +" AND CREATED_BY =  "+createdByID+" \n ";
                }
                if (!updatedBy.equals("")) {
                   int updatedByID = getUserID(connDB, updatedBy);
                   whereClause  = whereClause
                                 +" AND LAST_UPDATED_BY =  "+updatedByID+" \n ";
                }
        } catch (Exception e) {
        } 
        return whereClause;
    }

    /**
     * Reads the date and user filters for one table from setup_data_tables and passes them to the
     * seven-argument form. When several enabled rows match, the last in seq_no order wins; seq_no
     * is text, so '10' sorts before '9'. With no matching row the result is "", which means no
     * filter.
     */
    public String getWhereClause(Connection connDB
                                 , Connection embeddedDB
                                 , String tableName) throws IOException    {
       String whereClause = "";
       String sql = "";
       String dbName  = "";  
       Statement stmt = null;
        try {
               dbName          = getDatabaseName(connDB); 
               sql = " SELECT created_after                            \n"
                    +"      , created_before                       \n"
                    +"      , updated_after                        \n"
                    +"      , updated_before                       \n"
                    +"      , created_by                           \n"
                    +"      , updated_by                           \n"
                    +"   FROM setup_data_tables                    \n"
                    +"  WHERE enabled = 'Y'                        \n"
                    +"    AND application = '"+appName+"'       \n"
                    +"    AND table_name = '"+tableName+"'     \n"
                    +"  ORDER BY seq_no                            \n";
                stmt = embeddedDB.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                embeddedDB.setAutoCommit(false);
                while (rs.next()) {
                     String createdAfter       = rs.getString(1);
                     String createdBefore      = rs.getString(2);
                     String updatedAfter       = rs.getString(3);
                     String updatedBefore      = rs.getString(4);
                     String createdBy          = rs.getString(5);
                     String updatedBy          = rs.getString(6);
                     whereClause = getWhereClause(connDB, createdAfter, createdBefore, updatedAfter,updatedBefore, createdBy, updatedBy);
                }
        } catch (Exception e) {
        } 
        return whereClause;
    }
   
    /**
     * With APPS, resolves a name to a table through dba_tables or an APPS-owned synonym in
     * dba_synonyms and returns the underlying table name, the last row read if both match. It
     * returns "" when neither matches, and loadSetupTables then skips the row. Without APPS the
     * name is returned unchanged.
     */
    public String getTableName(Connection connDB
                               , String objectName) throws IOException    {
        String sql = ""; 
        String tableName = ""; 
        PreparedStatement stmt = null;
        if (isOracleApps) { 
            try {
                    sql =  "  SELECT table_name                    \n"
                          +"    FROM dba_tables                    \n"
                          +"   WHERE table_name= ?   \n"
                          +"   UNION                               \n"
                          +"  SELECT table_name                    \n"
                          +"    FROM dba_synonyms                  \n"
                          +"   WHERE synonym_name= ? \n"
                          +"     AND owner = 'APPS'                \n";
                    stmt = connDB.prepareStatement(sql);
                    stmt.setString(1, objectName);
                    stmt.setString(2, objectName);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                             tableName = rs.getString(1);
                    }
            } catch (Exception e) {
            } finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
         } else {
                tableName = objectName;
        }
        return tableName;
    }
    
    /**
     * Joins the columns of the table's unique indexes whose names end in U1 or PK, ordered by
     * column_position, with ',' between them. ORG_ID and CODE therefore become "ORG_ID','CODE",
     * ready to be placed inside IN ('...'). When both kinds of index exist, their columns are
     * merged into one list. Returns "" when none is found.
     */
    public String getKeyColumns(Connection connDB
                               ,String tableName) throws IOException    {
        Statement stmt      = null;
        ResultSet rs        = null;
        String sql          = ""; 
        String keyColumns   = ""; 
        try {
                sql = " SELECT LISTAGG(column_name,''',''') WITHIN GROUP (ORDER BY column_position)  \n"
                     +"   FROM "+tblPrefix+"ind_columns col                                  \n"
                     +"      , "+tblPrefix+"indexes ind                                      \n"
                     +"  WHERE ind.index_name = col.index_name                                   \n"
                     +"    AND ind.table_name = '"+tableName+"'                              \n"
                     +"    AND ind.uniqueness = 'UNIQUE'                                         \n"
                     +"    AND  (ind.index_name LIKE '%U1' OR  ind.index_name LIKE '%PK' )       \n";  
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                        keyColumns = rs.getString(1);
               }
         } catch (Exception e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return keyColumns;
    }

    /**
     * Returns a fixed list of audit columns in A','B form for any table. It is used when a row's
     * columns_excluded is blank, and on every call of the single-table extraction.
     */
    public String getColumnsExcluded(Connection connDB
                                    ,String tableName) throws IOException    {
        String columnsExcluded  = "";  
        try {
                columnsExcluded = "CREATION_DATE','CREATED_BY','LAST_UPDATE_DATE','LAST_UPDATED_BY','LAST_UPDATE_LOGIN','PROGRAM_APPLICATION_ID','PROGRAM_ID','PROGRAM_UPDATE_DATE','REQUEST_ID','ROW_ID','CREATE_DATETIME','CREATE_USERID','LAST_CHANGE_DATETIME','LAST_CHANGE_USERID";
        } catch (Exception e) {
        }
        return columnsExcluded;
    }
    

    /**
     * Inserts one extracted row. String.valueOf turns a null argument into the text "null".
     * Nothing is committed here; the repository commit happens in closeConnections.
     */
    public void saveDetailText(Connection embeddedDB
                              ,String dbName 
                              ,String tableName
                              ,String dataKey
                              ,String dataValue) throws IOException    {
        String insertScript      = ""; 
        PreparedStatement stmt   = null;
        try {
                insertScript = 
                       " INSERT INTO SETUP_DATA_DETAILS           \n"
                      +"           ( environment                       \n"
                      +"           , table_name                        \n"
                      +"           , data_key                          \n"
                      +"           , data_value )                      \n"
                      +"    VALUES ( ?                   \n"
                      +"           , ?                \n"
                      +"           , ?                  \n"
                      +"           , ? )                ";
                stmt = embeddedDB.prepareStatement(insertScript);
                stmt.setString(1, String.valueOf(dbName));
                stmt.setString(2, String.valueOf(tableName));
                stmt.setString(3, String.valueOf(dataKey));
                stmt.setString(4, String.valueOf(dataValue));
                stmt.executeUpdate();
       } catch (Exception e) { 
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    
    /**
     * Stores one header row per call. Because extraction runs once for the source and once for the
     * target, each table normally ends up with two header rows.
     */
    public void saveHeaderText(Connection embeddedDB
                              , String tableName
                              , String headerText) throws IOException    {
        String insertScript      = ""; 
        PreparedStatement stmt   = null;
        try {
                insertScript = 
                               " INSERT INTO setup_data_headers     \n"
                              +"           ( table_name                  \n"
                              +"           , header_text  )              \n"
                              +"    VALUES ( ?          \n"
                              +"           , ? )         ";
                stmt = embeddedDB.prepareStatement(insertScript);
                stmt.setString(1, String.valueOf(tableName));
                stmt.setString(2, String.valueOf(headerText));
                stmt.executeUpdate();
        } catch (Exception e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    
    /**
     * Copies one spreadsheet row into setup_data_tables; the fourteen placeholders follow the
     * column list order. Blank cells arrive as "" and stay "", which the extraction code treats as
     * not set.
     */
    public void saveSetupTables(Connection embeddedDB
                               ,String seqNo
                               ,String application
                               ,String tableName
                               ,String keyColumns
                               ,String columnsExcluded
                               ,String columnsIncluded
                               ,String enabled
                               ,String comments
                               ,String createdAfter
                               ,String createdBefore
                               ,String updatedAfter
                               ,String updatedBefore
                               ,String createdBy
                               ,String updatedBy) throws IOException    {
        String insertScript      = ""; 
        PreparedStatement stmt   = null;
        try {
                insertScript = " INSERT INTO setup_data_tables      \n"
                      +"           ( seq_no                      \n"
                      +"           , application                 \n"
                      +"           , table_name                  \n"
                      +"           , key_columns                 \n"
                      +"           , columns_Excluded            \n"
                      +"           , columns_Included            \n"
                      +"           , enabled                     \n"
                      +"           , comments                    \n"
                      +"           , created_after               \n"
                      +"           , created_before              \n"
                      +"           , updated_after               \n"
                      +"           , updated_before              \n"
                      +"           , created_by                  \n"
                      +"           , updated_by )                \n"
                      +"    VALUES ( ?              \n"
                      +"           , ?        \n"
                      +"           , ?          \n"
                      +"           , ?         \n"
                      +"           , ?    \n"
                      +"           , ?    \n"
                      +"           , ?            \n"
                      +"           , ?           \n"
                      +"           , ?       \n"
                      +"           , ?      \n"
                      +"           , ?       \n"
                      +"           , ?      \n"
                      +"           , ?          \n"
                      +"           , ? )        \n";
                stmt = embeddedDB.prepareStatement(insertScript);
                stmt.setString(1, String.valueOf(seqNo));
                stmt.setString(2, String.valueOf(application));
                stmt.setString(3, String.valueOf(tableName));
                stmt.setString(4, String.valueOf(keyColumns));
                stmt.setString(5, String.valueOf(columnsExcluded));
                stmt.setString(6, String.valueOf(columnsIncluded));
                stmt.setString(7, String.valueOf(enabled));
                stmt.setString(8, String.valueOf(comments));
                stmt.setString(9, String.valueOf(createdAfter));
                stmt.setString(10, String.valueOf(createdBefore));
                stmt.setString(11, String.valueOf(updatedAfter));
                stmt.setString(12, String.valueOf(updatedBefore));
                stmt.setString(13, String.valueOf(createdBy));
                stmt.setString(14, String.valueOf(updatedBy));
                stmt.executeUpdate();
            } catch (Exception e) {
            } finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    /**
     * Extracts one table from one database. It saves the header, builds the data query and stores
     * each returned row under the database's DB_NAME. Column 1 of the query is the '~'-joined key
     * and column 2 the '~'-joined values, in the header order from getHeaderText. A failing query
     * ends the loop, and rows saved up to that point stay.
     */
    public void extractSetupData(Connection embeddedDB
                                ,Connection connDB
                                ,String tableName
                                , String keyColumns
                                ,String columnsExcluded
                                , String whereClause) throws IOException    {
        Statement stmt   = null;
        String dbName    = "";
        try {
               dbName          = getDatabaseName(connDB);
               String hdrText    = getHeaderText(connDB
                                                ,tableName
                                                ,keyColumns
                                                ,columnsExcluded);

               saveHeaderText(embeddedDB
                             , tableName
                             , hdrText);
               
               String dataQuery = getDataQuery(connDB
                                              ,tableName
                                              ,keyColumns
                                              ,columnsExcluded
                                              ,whereClause);
               // The query runs on the database being extracted, while each row is written to the
               // repository through saveDetailText.
               stmt = connDB.createStatement();
               ResultSet rs = stmt.executeQuery(dataQuery);
               while (rs.next()) {
                   String dataKey = rs.getString(1);
                   String dataValue = rs.getString(2);
                   saveDetailText(embeddedDB
                                 , dbName
                                 , tableName
                                 , dataKey
                                 , dataValue);

                }
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
   }
    
    
    
    /**
     * Drives extraction for one database from the enabled setup_data_tables rows of appName, in
     * seq_no order. Blank key columns are derived from unique indexes, and a blank excluded list
     * is replaced by the fixed audit list. Lists given as "A,B" are rewritten to "A','B", so
     * "ORG_ID,CODE" becomes "ORG_ID','CODE".
     */
    public void extractSetupData(Connection embeddedDB, Connection connDB ) throws IOException    {
        Statement stmt = null;
        String sql     = "";
        String dbName  = "";
        String whereClause  = "";
        try {
               dbName = getDatabaseName(connDB);
               sql = " SELECT table_name                             \n"
                    +"      , key_columns                        \n"
                    +"      , columns_excluded                   \n"
                    +"      , created_after                      \n"
                    +"      , created_before                     \n"
                    +"      , updated_after                      \n"
                    +"      , updated_before                     \n"
                    +"      , created_by                         \n"
                    +"      , updated_by                         \n"
                    +"   FROM setup_data_tables                  \n"
                    +"  WHERE enabled = 'Y'                      \n"
                    +"    AND application = '"+appName+"'    \n"
                    +"  ORDER BY seq_no                          \n";
                // The repository result set stays open while the loop inserts through the same
                // connection, which Derby allows within one transaction.
                stmt = embeddedDB.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                embeddedDB.setAutoCommit(false);
                while (rs.next()) {
                     String tableName          = rs.getString(1);
                     String keyColumns         = rs.getString(2);
                     String columnsExcluded    = rs.getString(3);
                     String createdAfter       = rs.getString(4);
                     String createdBefore      = rs.getString(5);
                     String updatedAfter       = rs.getString(6);
                     String updatedBefore      = rs.getString(7);
                     String createdBy          = rs.getString(8);
                     String updatedBy          = rs.getString(9);
                     whereClause = getWhereClause(connDB, createdAfter, createdBefore, updatedAfter,updatedBefore, createdBy, updatedBy);
                     // equals throws on a null column value. Rows loaded from the spreadsheet
                     // store blanks as "", so for those rows the blank check applies.
                     if (keyColumns.equals("")) {
                        keyColumns = getKeyColumns(connDB,tableName); 
                     } else {
                        keyColumns = keyColumns.replaceAll(",", "','");  
                     } 
                     if (columnsExcluded.equals("")) {
                        columnsExcluded = getColumnsExcluded(connDB,tableName); 
                     } else {
                        columnsExcluded = columnsExcluded.replaceAll(",", "','");  
                     }
                     extractSetupData(embeddedDB, connDB, tableName, keyColumns ,columnsExcluded, whereClause); 
                }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts a single named table from one database. It resolves the real table name, always
     * derives key columns from unique indexes and uses the fixed excluded list. Date and user
     * filters come from setup_data_tables when the table is listed there for appName.
     */
    public void extractSetupData(Connection embeddedDB, Connection connDB,String tableName ) throws IOException    {
        Statement stmt = null;
        String sql     = "";
        String dbName  = "";
        String actualTable = "";
        try {
               dbName          = getDatabaseName(connDB);
               actualTable     = getTableName(connDB, tableName);
               
               String keyColumns = getKeyColumns(connDB
                                                ,actualTable);
               
               String columnsExcluded = getColumnsExcluded(connDB
                                                          ,actualTable);
               
               String whereClause = getWhereClause(connDB
                                                      ,embeddedDB
                                                      ,actualTable);
               
               extractSetupData(embeddedDB, 
                                connDB,
                                actualTable,
                                keyColumns ,
                                columnsExcluded, 
                                whereClause); 
                 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts all configured tables from the source and then from the target into the same
     * repository; the environment column tells their rows apart.
     */
    public void extractSetupData(Connection embeddedDB
                                 ,Connection sourceDB
                                 ,Connection targetDB) throws IOException    {
        try {
                extractSetupData(embeddedDB, sourceDB);
                extractSetupData(embeddedDB, targetDB);
        } catch ( Exception e) {
        }
          
    }


    /**
     * Performs the same two-pass extraction, limited to one table.
     */
    public void extractSetupData(Connection embeddedDB
                                 ,Connection sourceDB
                                 ,Connection targetDB, String tableName) throws IOException    {
        try {
                extractSetupData(embeddedDB, sourceDB,tableName);
                extractSetupData(embeddedDB, targetDB,tableName);
        } catch ( Exception e) {
        }
    }



    /**
     * Returns the key and value text rejoined with '~' for one environment, table and key, so
     * splitting it on '~' yields cells in header order from position 2 on. Returns "-" when that
     * environment has no such key. With duplicate keys, the last row read wins.
     */
    public String getKeyValue(String dbName, String tableName, String dataKey)throws IOException    {
        String sql = "";
        PreparedStatement stmt = null;
        ResultSet rs =  null;
        String dataValue = "-";
        try {
                sql =  " SELECT data_key                                    \n"
                      +"        ||'~'||data_value                       \n"
                      +"   FROM SETUP_DATA_DETAILS                      \n"
                      +"  WHERE environment= ?                \n"
                      +"    AND table_name   = ?          \n"
                      +"    AND data_Key    = ?             \n";
                      
                stmt = embeddedDB.prepareStatement(sql);
                stmt.setString(1, String.valueOf(dbName));
                stmt.setString(2, String.valueOf(tableName));
                stmt.setString(3, String.valueOf(dataKey));
                rs = stmt.executeQuery();
                while (rs.next()) {
                     dataValue = rs.getString(1);
                }
        } catch (SQLException e) {
        }
        return dataValue;
    }
    
    /**
     * Writes two rows per distinct key of the table, source first and target below, starting at
     * row 1 beneath the header. Column 0 holds the environment, column 1 the status and columns 2
     * onward the tokens. A differing cell pair is painted red on both rows and marks the pair
     * FAILED; otherwise the pair shows SUCCESS in green.
     */
    public void writeSetupReportDetail(Connection embeddedDB
                                     ,String tableName
                                     ,WritableSheet sheet
                                     ,String[] hdrTokens) throws IOException    {
        String sql      = "";
        Statement stmt  = null;
        ResultSet rs    =  null;
        int  row        = 0;
        String srcData  = "";
        String trgData  = "";
        Boolean errorFlag = false;
        try {
                // Called for each sheet, so the lookups use the DB_NAME values saved during
                // extraction rather than the configured SIDs.
                initializeDBNames();
                sql = " SELECT DISTINCT data_key                               \n"
                      +"   FROM SETUP_DATA_DETAILS                          \n"
                      +"  WHERE table_name='"+tableName+"'                  \n";
                stmt = embeddedDB.createStatement();
                rs = stmt.executeQuery(sql);
                // Row 0 belongs to the header, so data starts at row 1.
                row++;
                while (rs.next()) {
                    try {
                            String dataKey  = rs.getString(1);
                            // A key present in only one database gives "-" on the other side,
                            // which normally differs from the first token and marks the pair
                            // FAILED.
                            srcData         = getKeyValue(sourceDBName, tableName, dataKey);
                            trgData         = getKeyValue(targetDBName, tableName, dataKey);
                            // String.split drops trailing empty strings. Oracle concatenation
                            // turns a null column into an empty token, so a row whose last columns
                            // are empty yields fewer tokens than headers; the catches below treat
                            // a missing token as "".
                            String[] srcTokens = srcData.split("~");
                            String[] trgTokens = trgData.split("~");
                            addRegularText(sheet, 0, row, sourceDBName);
                            addRegularText(sheet, 0, row+1, targetDBName);
                            // Header positions 0 and 1 are Environment and Status, so header i
                            // maps to token i-2.
                            for (int i= 2;i < hdrTokens.length; i++) {                                  
                                String srcCellData = "";
                                String trgCellData = "";
                                try {
                                        srcCellData = srcTokens[i-2];
                                } catch (Exception e) {
                                    srcCellData = "";
                                }
                                try {
                                        trgCellData = trgTokens[i-2];
                                } catch (Exception e) {
                                    trgCellData = "";
                                }
                                // For example, source tokens [10, A, x] and target tokens [10, A,
                                // y] give plain cells in columns 2 and 3 and red cells in column
                                // 4, so both rows get FAILED.
                                if (srcCellData.equals(trgCellData)) {
                                    addRegularText(sheet, i, row, srcCellData);
                                    addRegularText(sheet, i, row+1, trgCellData);
                                } else {
                                    addErrorText(sheet, i, row, srcCellData);
                                    addErrorText(sheet, i, row+1, trgCellData);
                                    errorFlag = true;
                                }
                            }
                            if (errorFlag) {
                                addErrorText(sheet,1,row, "FAILED");
                                addErrorText(sheet,1,row+1, "FAILED");
                            } else {
                                addSuccessText(sheet,1,row, "SUCCESS");
                                addSuccessText(sheet,1,row+1, "SUCCESS");
                            }
                            // Reset here so that one key's mismatch does not mark the next key.
                            errorFlag = false;
                    } catch (Exception e) {
                    }
                    // Advanced even when a key fails inside the inner catch, so the next key
                    // starts on fresh rows.
                    row = row+2;
                }
        } catch (SQLException e) {
        }
    }


    /**
     * Writes the saved header text across row 0 and returns its tokens. A table usually has two
     * header rows, one from the source and one from the target. Both are written to row 0, so the
     * later row's cells overwrite the earlier ones and its tokens are returned. Returns null when
     * no header row exists.
     */
    public String[] writeSetupReportHeader(Connection embeddedDB, String tableName, WritableSheet sheet) throws IOException    {
        String sql      = "";
        Statement stmt  = null;
        ResultSet rs    =  null;
        int  row        = 0;
        String[] hdrTokens = null;
        try {
                sql = " SELECT header_text                           \n"
                      +"   FROM setup_data_headers                    \n" 
                      +"  WHERE table_name='"+tableName+"'            \n"; 
                stmt = embeddedDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    try {
                            String hdrText  = rs.getString(1);
                            hdrTokens = hdrText.split("~");
                            for (int i= 0;i < hdrTokens.length;i++ ) {                                  
                                String hdrCellData = hdrTokens[i];
                                addHeaderText(sheet
                                                ,i
                                                ,row
                                                ,hdrCellData);  
                            }
                    } catch (Exception e) {
                    }
                }
        } catch (SQLException e) {
        }
        return hdrTokens;
    }

    /**
     * Creates a sheet for each distinct table in setup_data_headers, named after the table, then
     * writes its header and detail rows. sheetNumber advances only after a table is fully written,
     * so a table that throws does not move the index on.
     */
    public void generateSetupReports(Connection embeddedDB, WritableWorkbook workBook) throws IOException    {
        String sql      = "";
        Statement stmt  = null;
        ResultSet rs    =  null;
        WritableSheet sheet = null;
        int sheetNumber =  0;
        String[] hdrTokens = null;
        try {
                sql = " SELECT DISTINCT table_name FROM setup_data_headers  \n"; 
                stmt = embeddedDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    try {
                            String tableName  = rs.getString(1);
                            sheet = openSheet(workBook, tableName, sheetNumber);
                            hdrTokens = writeSetupReportHeader(embeddedDB,tableName,sheet);
                            writeSetupReportDetail(embeddedDB,tableName,sheet,hdrTokens);
                            sheetNumber++;
                    } catch (Exception e) {
                    }
                }
        } catch (SQLException e) {
        }
    }

   /**
    * Does the same as the full report but for one table; the DISTINCT query returns at most one
    * row, so at most one sheet is made, at index 0.
    */
   public void generateSetupReports(Connection embeddedDB, WritableWorkbook workBook, String tableName) throws IOException    {
        String sql      = "";
        Statement stmt  = null;
        ResultSet rs    =  null;
        WritableSheet sheet = null;
        int sheetNumber =  0;
        String[] hdrTokens = null;
        try {
                sql = " SELECT DISTINCT table_name FROM setup_data_headers  \n"
                    + "  WHERE table_name  = '"+tableName+"'           \n";
                stmt = embeddedDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    try {
                           sheet = openSheet(workBook, tableName, sheetNumber);
                           hdrTokens = writeSetupReportHeader(embeddedDB,tableName,sheet);
                           writeSetupReportDetail(embeddedDB,tableName,sheet,hdrTokens);
                           sheetNumber++;
                    } catch (Exception e) {
                    }
                }
        } catch (SQLException e) {
        }
    }


    /**
     * Reads the first sheet of the setup spreadsheet, skips row 0 as its header and takes columns
     * 0 to 13 of each later row, in the order of setup_data_tables. Each table name is resolved
     * against the source database with getTableName, so sourceDB and isOracleApps must be set
     * first. Rows whose name does not resolve are skipped, and any exception abandons the
     * remaining rows.
     */
    public void loadSetupTables() throws IOException {
       File file = new File(setupTables);
       try {
               Workbook workBook = Workbook.getWorkbook(file);
               Sheet[] sheets = workBook.getSheets();
               Sheet sheet = sheets[0];
               for (int j = 1;j < sheet.getRows();j++) {
                   String seqNo              = sheet.getCell(0,j).getContents();
                   String application        = sheet.getCell(1,j).getContents();
                   String tableName          = sheet.getCell(2,j).getContents();
                   String keyColumns         = sheet.getCell(3,j).getContents();
                   String columnsExcluded    = sheet.getCell(4,j).getContents();
                   String columnsIncluded    = sheet.getCell(5,j).getContents();
                   String enabled            = sheet.getCell(6,j).getContents();
                   String comments           = sheet.getCell(7,j).getContents();
                   String createdAfter       = sheet.getCell(8,j).getContents();
                   String createdBefore      = sheet.getCell(9,j).getContents();
                   String updatedAfter       = sheet.getCell(10,j).getContents();
                   String updatedBefore      = sheet.getCell(11,j).getContents();
                   String createdBy          = sheet.getCell(12,j).getContents();
                   String updatedBy          = sheet.getCell(13,j).getContents();
                   // The resolved name, not the spreadsheet text, is stored, and it is the name
                   // under which both databases are later queried.
                   tableName = getTableName(sourceDB, tableName);
                   if (!tableName.equals("")) {
                        saveSetupTables(embeddedDB, seqNo, application, tableName, keyColumns, columnsExcluded , columnsIncluded , enabled, comments, createdAfter, createdBefore, updatedAfter, updatedBefore, createdBy, updatedBy);
                   }
               }
       } catch (Exception e) {
       }
    }

    /**
     * Runs the whole comparison in a fixed order. The repository tables must exist before loading,
     * and tblPrefix and isOracleApps must be set before loadSetupTables and extraction read them.
     * Extraction must finish before the report reads the repository. Any exception skips the
     * remaining steps, including closing the workbook and the connections.
     */
    public void process() {
        try {
                openConnections();
                createRepository(embeddedDB);
                // Both the prefix and the APPS check are taken from the source database, and the
                // target is assumed to share them.
                tblPrefix = getTblPrefix(sourceDB); 
                isOracleApps = isOracleApps(sourceDB);
                loadSetupTables();
                extractSetupData(embeddedDB, sourceDB, targetDB);
                WritableWorkbook   workBook = openWorkbook(comparisonReport);
                generateSetupReports(embeddedDB, workBook);
                closeWorkbook(workBook);
                closeConnections();
        } catch (Exception e) {
        }
    }
    /**
     * Loads settings, then runs the comparison. process returns nothing, so the outcome shows only
     * in the workbook and in printed output.
     */
    public static void main(String[] args) throws IOException  {
        Date date= new Date();
        SetupValidator validator = new SetupValidator();
        validator.initialize();
        validator.process();
        date= new Date();
    }
}
