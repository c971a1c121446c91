/*
 * Keeps configurations in an embedded Apache Derby database with three tables. One holds headers:
 * name, application, server type, and source and target server credentials. One holds per-category
 * module and report settings, and one holds source and target SQL as CLOBs. A constructor opens
 * one manual-commit connection, which every instance method shares, and creates any missing
 * tables. Save methods look up a natural key, then insert or update and commit each write. Read
 * methods return live ResultSets over that connection or fill model objects, and most errors
 * become 0, false, an empty string or null.
 */
package Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigData {
    /**
     * Forms the Derby URL in getDBConnection; as a relative name it resolves against Derby's
     * system home, or the working directory when that is not set.
     */
    private static String embeddedDBName = "configDB";
    /**
     * Loaded by name in getDBConnection so DriverManager can find the embedded driver; a missing
     * class is only printed, and the connection attempt still runs.
     */
    private static String derbyDriver = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * The one connection every instance method queries and writes through, opened with autocommit
     * off. If opening fails it stays null. Calls then throw inside their try blocks and return
     * their fallback values, or propagate out of methods that catch only SQLException, such as
     * commitDeletedRecords.
     */
    private Connection embeddedDB;
    /**
     * Zero means no configuration: CONFIG_ID values are generated starting at 1, and getConfigID
     * returns 0 when nothing matches.
     */
    private int configID = 0;
    /**
     * These fields are filled only by their setters and, for the header values, by the int
     * constructor. The save and query methods take their values from arguments or model objects,
     * never from these fields.
     */
    private String configName = "";
    private String module = "";
    private String reportName = "";
    private String application = "";
    private String serverType = "";
    private String sourceServer = "";
    private String sourceUser = "";
    private String sourcePassword = "";
    private String targetServer = "";
    private String targetUser = "";
    private String targetPassword = "";
    private String sourceDataQuery = "";
    private String targetDataQuery = "";
    private String dataKeyColumns = "";
    private String dataColumnList = "";
    private String dboSearchPattern = "";
    private String dbObjectTypes = "";
    private String dbObjectListFileName = "";
    private String category = "";
    private String probeFilter = "";
    private String filterType = "";
    private String inputFile = "";
    private String objectType = "";
    private int daysLastModified = 99999;
    private String modifiedBy = "";
    private String sourceDir = "";
    private String targetDir = "";
    /**
     * One-character defaults, matching the VARCHAR(1) width of the RECURSIVE_SEARCH and
     * EXCEPTION_ONLY columns.
     */
    private String recursiveSearch = "Y";
    private String exceptionOnly = "N";
    
    
  
   
    /**
     * @return the configID
     */
    public int getConfigID() {
        return configID;
    }

     /**
     * @param configID the configID to set
     */
    public void setConfigID(int configID) {
        this.configID = configID;
    }
    
    /**
     * @return the configName
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * @param configName the configName to set
     */
    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * @return the module
     */
    public String getModule() {
        return module;
    }

    /**
     * @param module the module to set
     */
    public void setModule(String module) {
        this.module = module;
    }
    
    /**
     * @return the reportName
     */
    public String getReportName() {
        return reportName;
    }

    /**
     * @param reportName the reportName to set
     */
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * @return the application
     */
    public String getApplication() {
        return application;
    }

    /**
     * @param application the application to set
     */
    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * @return the serverType
     */
    public String getServerType() {
        return serverType;
    }

    /**
     * @param serverType the serverType to set
     */
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /**
     * @return the sourceServer
     */
    public String getSourceServer() {
        return sourceServer;
    }

    /**
     * @param sourceServer the sourceServer to set
     */
    public void setSourceServer(String sourceServer) {
        this.sourceServer = sourceServer;
    }

    /**
     * @return the sourceUser
     */
    public String getSourceUser() {
        return sourceUser;
    }

    /**
     * @param sourceUser the sourceUser to set
     */
    public void setSourceUser(String sourceUser) {
        this.sourceUser = sourceUser;
    }

    /**
     * @return the sourcePassword
     */
    public String getSourcePassword() {
        return sourcePassword;
    }

    /**
     * @param sourcePassword the sourcePassword to set
     */
    public void setSourcePassword(String sourcePassword) {
        this.sourcePassword = sourcePassword;
    }

    /**
     * @return the targetServer
     */
    public String getTargetServer() {
        return targetServer;
    }

    /**
     * @param targetServer the targetServer to set
     */
    public void setTargetServer(String targetServer) {
        this.targetServer = targetServer;
    }

    /**
     * @return the targetUser
     */
    public String getTargetUser() {
        return targetUser;
    }

    /**
     * @param targetUser the targetUser to set
     */
    public void setTargetUser(String targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * @return the targetPassword
     */
    public String getTargetPassword() {
        return targetPassword;
    }

    /**
     * @param targetPassword the targetPassword to set
     */
    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    /**
     * @return the sourceDataQuery
     */
    public String getSourceDataQuery() {
        return sourceDataQuery;
    }

    /**
     * @param sourceDataQuery the sourceDataQuery to set
     */
    public void setSourceDataQuery(String sourceDataQuery) {
        this.sourceDataQuery = sourceDataQuery;
    }

    /**
     * @return the targetDataQuery
     */
    public String getTargetDataQuery() {
        return targetDataQuery;
    }

    /**
     * @param targetDataQuery the targetDataQuery to set
     */
    public void setTargetDataQuery(String targetDataQuery) {
        this.targetDataQuery = targetDataQuery;
    }

    /**
     * @return the dataKeyColumns
     */
    public String getDataKeyColumns() {
        return dataKeyColumns;
    }

    /**
     * @param dataKeyColumns the dataKeyColumns to set
     */
    public void setDataKeyColumns(String dataKeyColumns) {
        this.dataKeyColumns = dataKeyColumns;
    }

    /**
     * @return the dataColumnList
     */
    public String getDataColumnList() {
        return dataColumnList;
    }

    /**
     * @param dataColumnList the dataColumnList to set
     */
    public void setDataColumnList(String dataColumnList) {
        this.dataColumnList = dataColumnList;
    }

    /**
     * @return the dboSearchPattern
     */
    public String getDBOSearchPattern() {
        return dboSearchPattern;
    }

    /**
     * @param dboSearchPattern the dboSearchPattern to set
     */
    public void setDBOSearchPattern(String dboSearchPattern) {
        this.dboSearchPattern = dboSearchPattern;
    }
    
    /**
     * @return the dbObjectTypes
     */
    public String getDBObjectTypes() {
        return dbObjectTypes;
    }

    /**
     * @param dbObjectTypes the dbObjectTypes to set
     */
    public void setDBObjectTypes(String dbObjectTypes) {
        this.dbObjectTypes = dbObjectTypes;
    }
    
    /**
     * @return the dbObjectListFileName
     */
    public String getDBObjectListFileName() {
        return dbObjectListFileName;
    }

    /**
     * @param dbObjectListFileName the dbObjectListFileName to set
     */
    public void setDBObjectListFileName(String dbObjectListFileName) {
        this.dbObjectListFileName = dbObjectListFileName;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }
    /**
     * @return the probeFilter
     */
    public String getProbeFilter() {
        return probeFilter;
    }

    /**
     * @param probeFilter the probeFilter to set
     */
    public void setProbeFilter(String probeFilter) {
        this.probeFilter = probeFilter;
    }
    /**
     * @return the filterType
     */
    public String getFilterType() {
        return filterType;
    }

    /**
     * @param filterType the filterType to set
     */
    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * @return the inputFile
     */
    public String getInputFile() {
        return inputFile;
    }

    /**
     * @param inputFile the inputFile to set
     */
    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * @return the objectType
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * @param objectType the objectType to set
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * @return the daysLastModified
     */
    public int getDaysLastModified() {
        return daysLastModified;
    }

    /**
     * @param daysLastModified the daysLastModified to set
     */
    public void setDaysLastModified(int daysLastModified) {
        this.daysLastModified = daysLastModified;
    }
    
    /**
     * @return the modifiedBy
     */
    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * @param modifiedBy the modifiedBy to set
     */
    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
    
    /**
     * @return the sourceDir
     */
    public String getSourceDir() {
        return sourceDir;
    }

    /**
     * @param sourceDir the sourceDir to set
     */
    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
    
    /**
     * @return the targetDir
     */
    public String getTargetDir() {
        return targetDir;
    }

    /**
     * @param targetDir the targetDir to set
     */
    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }
    
    /**
     * @return the recursiveSearch
     */
    public String getRecursiveSearch() {
        return recursiveSearch;
    }

    /**
     * @param recursiveSearch the recursiveSearch to set
     */
    public void setRecursiveSearch(String recursiveSearch) {
        this.recursiveSearch = recursiveSearch;
    }
    
     /**
     * @return the exceptionOnly
     */
    public String getExceptionOnly() {
        return exceptionOnly;
    }

    /**
     * @param exceptionOnly the exceptionOnly to set
     */
    public void setExceptionOnly(String exceptionOnly) {
        this.exceptionOnly = exceptionOnly;
    }


    /**
     * The connection is opened before createRepository because the table checks and DDL run on it.
     * Both calls sit in one try, so if opening throws, the tables are not created and the failure
     * is swallowed, and embeddedDB may then be null.
     */
    public ConfigData() {
        try {
               openConnections();  
               createRepository(embeddedDB);
        } catch (Exception e) {
        }                                                          
    }                 
    
     /**
      * Reads the header row for configID into the fields before the tables are ensured. On a fresh
      * database that SELECT fails, the error is swallowed and the fields keep their defaults.
      * createRepository sits in a separate try, so it still runs after that failure and builds the
      * tables.
      */
     public ConfigData(int configID) {
         this.configID = configID;
        try {
           openConnections();              
           ResultSet rs = getConfigHeaders(configID);
           // Columns 2 to 10 follow the SELECT order of getConfigHeaders(int): name, application,
           // server type, then source server, user and password, then target server, user and
           // password. Column 1, the ID, is skipped because the field already holds it.
           while (rs.next()) {
              configName = rs.getString(2);
              application = rs.getString(3);
              serverType = rs.getString(4);
              sourceServer = rs.getString(5);
              sourceUser = rs.getString(6);
              sourcePassword = rs.getString(7);
              targetServer = rs.getString(8);
              targetUser = rs.getString(9);
              targetPassword = rs.getString(10);
           }
        } catch (Exception e) {
        }   
         try {
             createRepository(embeddedDB);
         } catch (SQLException ex) {
             Logger.getLogger(ConfigData.class.getName()).log(Level.SEVERE, null, ex);
         }

    }
       
    
    /**
     * Looks the name up in Derby's SYS.SYSTABLES catalog, which keeps unquoted identifiers in
     * upper case. Callers therefore pass names such as CONFIG_HEADER in capitals; config_header
     * would not be found. An error leaves the result false.
     */
    public boolean existsTable(Connection conn, String tableName) throws SQLException {
        boolean isExists = false;
        String sqlQry = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            sqlQry = " SELECT 'X' FROM SYS.SYSTABLES    " +
                    "WHERE TABLENAME = '" + escapeSql(tableName) + "' ";
            st = conn.createStatement();
            rs = st.executeQuery(sqlQry);
            // A single matching row is enough; the loop only records that one was seen.
            while (rs.next()) {
                isExists = true;
            }
        } catch (Exception e) {
        } finally {
           // Closing the statement also closes its result set. If createStatement failed, st is
           // null, and the exception this throws is absorbed by the empty catch.
           try {st.close();} catch (Exception e) {}
        }
       return isExists;     
    }  
    
    /**
     * Creates each of the three tables only when existsTable reports it missing, so it can run on
     * every start. Each table has its own try, so one failed CREATE does not stop the next.
     * Nothing is committed here; with autocommit off, the DDL stays in the open transaction until
     * a later commit on the connection.
     */
    public void createRepository(Connection conn) throws SQLException {
        Statement st = null;
        String tableName = "";
        String createTable = "";
        try {
             tableName = "CONFIG_HEADER";
             st = conn.createStatement();                          
             // CONFIG_ID is GENERATED ALWAYS with START WITH 1 and INCREMENT BY 1, so Derby
             // supplies every header ID (1, 2, 3 on a fresh table). An INSERT must leave the
             // column out, and 0 can stand for not found elsewhere.
             createTable  = " CREATE TABLE " + tableName  + "                           \n"  +
                      "   ( CONFIG_ID          INTEGER NOT NULL GENERATED ALWAYS     \n"  +
                      "                AS IDENTITY (START WITH 1, INCREMENT BY 1)    \n"  +
                      "   , CONFIG_NAME        VARCHAR(100)                          \n"  +
                      "   , PROBE_FILTER       VARCHAR(100)                          \n"  +
                      "   , APPLICATION        VARCHAR(30)                           \n"  +
                      "   , SERVER_TYPE        VARCHAR(30)                           \n"  +
                      "   , SOURCE_SERVER      VARCHAR(2000)                         \n"  +
                      "   , SOURCE_USER        VARCHAR(30)                           \n"  +
                      "   , SOURCE_PASSWORD    VARCHAR(30)                           \n"  +
                      "   , TARGET_SERVER      VARCHAR(2000)                         \n"  +
                      "   , TARGET_USER        VARCHAR(30)                           \n"  +
                      "   , TARGET_PASSWORD     VARCHAR(30))                         \n" ;
                // Checking first keeps CREATE from running against a table that already exists,
                // which Derby would reject with an error.
                if (!existsTable(conn, tableName)) {
                    st.execute(createTable);
            }
        } catch (Exception e) {
        } finally {
           try {st.close();} catch (Exception e) {}
        }
        
        try {
             tableName = "CONFIG_DETAIL";
             st = conn.createStatement();                          
             // Holds one row per configuration, category, module and report. CONFIG_ID here is a
             // plain INTEGER with no key or reference to CONFIG_HEADER, so detail rows can outlive
             // their header. RECURSIVE_SEARCH is VARCHAR(1), so it takes a single character such
             // as Y or N.
             createTable  = " CREATE TABLE " + tableName  + "                           \n"  +
                      "   ( CONFIG_ID          INTEGER                               \n"  +
                      "   , CATEGORY           VARCHAR(30)                           \n"  +   
                      "   , MODULE             VARCHAR(100)                          \n"  +
                      "   , REPORT_NAME        VARCHAR(100)                          \n"  +
                      "   , PROBE_FILTER       VARCHAR(100)                          \n"  +
                      "   , FILTER_TYPE        VARCHAR(30)                           \n"  +
                      "   , INPUT_FILE         VARCHAR(200)                          \n"  +
                      "   , OBJECT_TYPE        VARCHAR(200)                          \n"  +
                      "   , SOURCE_DIR         VARCHAR(200)                          \n"  +
                      "   , TARGET_DIR         VARCHAR(200)                          \n"  +
                      "   , RECURSIVE_SEARCH   VARCHAR(1)                            \n"  +
                      "   , DAYS_LAST_MODIFIED INT                                   \n"  +
                      "   , MODIFIED_BY        VARCHAR(30) )                         \n" ;
                if (!existsTable(conn, tableName)) {
                    st.execute(createTable);
            }
        } catch (Exception e) {
        } finally {
           try {st.close();} catch (Exception e) {}
        }
        try {
             tableName = "CONFIG_DATA_QUERIES";
             st = conn.createStatement();                          
             // SOURCE_QUERY and TARGET_QUERY are CLOBs so long query texts fit. They are written
             // through streams in saveDataQuery and read back with getClobContent. COLUMN_LIST
             // allows 4000 characters and KEY_COLUMNS 500.
             createTable  = " CREATE TABLE " + tableName  + "                  \n"  + 
                      "   ( CONFIG_ID          INT                          \n"  +                        
                      "   , MODULE             VARCHAR(100)                 \n"  + 
                      "   , REPORT_NAME        VARCHAR(100)                 \n"  + 
                      "   , SOURCE_QUERY       CLOB                         \n"  +  
                      "   , TARGET_QUERY       CLOB                         \n"  +  
                      "   , COLUMN_LIST        VARCHAR(4000)                \n"  + 
                      "   , KEY_COLUMNS        VARCHAR(500)                 \n"  +
                      "   , EXCEPTION_ONLY     VARCHAR(1))                  \n" ;
                if (!existsTable(conn, tableName)) {
                    st.execute(createTable);
            }
        } catch (Exception e) {
        } finally {
           try {st.close();} catch (Exception e) {}
        }
     }

    /**
     * Opens the shared connection and turns autocommit off, so every write stays pending until
     * some method calls commit. A SQLException is swallowed. A null connection from
     * getDBConnection instead makes setAutoCommit throw NullPointerException, which leaves this
     * method.
     */
    public void openConnections() throws IOException {
      try { 
         embeddedDB = getDBConnection(embeddedDBName);
         embeddedDB.setAutoCommit(false);    
      }
      catch (SQLException e) {
      } 
    }
    
    /**
     * Commits pending work before closing, so changes still open on the connection are kept and
     * the transaction is ended before close. Errors from commit or close are swallowed, and a null
     * or already closed connection is skipped.
     */
    public void closeConnections() throws SQLException {
      if (embeddedDB != null) {
        if (!embeddedDB.isClosed()) {
             try { 
               embeddedDB.commit();
               embeddedDB.close();    
           } catch (Exception e) {}          
        }            
      }
    }
        
    /**
     * A statement the database rejects throws its SQLException to the caller, which then skips its
     * commit. Runtime exceptions, such as a null connection, propagate as well.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException, SQLException {
        Statement stmt = null;
        try {
           stmt = conn.createStatement();
           stmt.execute(sqlScript);
           stmt.close ();  
        } catch (SQLException e) {
           throw e;
        } finally {
           // A second close after the one in the try has no effect on a closed statement. If
           // createStatement failed, stmt is null and the resulting exception is absorbed here.
           try { stmt.close();} catch (Exception e) {}
        }
     }

    // Doubles single quotes so a value can be placed inside a SQL string literal
    private static String escapeSql(String value) {
        // For example O'Brien becomes O''Brien. A null argument returns null, which string
        // concatenation then writes as the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns null rather than throwing when the driver cannot load or the connect fails. The
     * first is printed and the second logged, and callers see the result later as a
     * NullPointerException on the connection.
     */
    public Connection getDBConnection(String dbName) throws SQLException {
        String connectionURL = "";
        Connection conn = null;
        // create=true tells Derby to create the database on the first connect and simply open it
        // afterwards.
        connectionURL = "jdbc:derby:" + dbName + ";create=true"; 

        try {
           Class.forName(derbyDriver);
        }
        catch(ClassNotFoundException e) {
           System.err.print("DRIVER Class not found  " + e);
        }
        try{
          conn = DriverManager.getConnection(connectionURL); 
        }
       catch (Exception e) {
           Logger.getLogger(ConfigData.class.getName()).log(Level.SEVERE, null, e);
       }
       // Requests a garbage collection on every call, whether or not the connection opened.
       System.gc();
       return conn;    
    }
    
    /**
     * Uses the shared connection; see the Connection overload for how the ID is found.
     */
    public int getConfigID(String configName, String application, String serverType) {
         return getConfigID(embeddedDB, configName, application, serverType);
    }
    
    /**
     * Matches all three of name, application and server type, which together form the lookup key
     * saveConfigHeader uses to choose insert or update. If several rows match, the last one read
     * wins; no match or an error gives 0, which is never a generated ID.
     */
    public int getConfigID(Connection conn, String configName, String application, String serverType) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        int configID = 0;
        
       try {
          sqlScript = "      SELECT CONFIG_ID          \t\t       \n" + 
                      "       FROM CONFIG_HEADER                         \n" + 
                      "      WHERE CONFIG_NAME ='" + escapeSql(configName) + "'         \n" + 
                       "        AND APPLICATION ='" + escapeSql(application) + "'        \n" + 
                      "        AND SERVER_TYPE ='" + escapeSql(serverType) + "'         \n"  ;
          st = conn.createStatement();
          rs = st.executeQuery(sqlScript);
          // Leaves the passed connection in manual-commit mode, so later writes through it need an
          // explicit commit.
          conn.setAutoCommit(false);
          while (rs.next()) {
              configID = rs.getInt(1);
          }
       } catch (Exception e) {
       } 
       return configID;
    }
    
    /**
     * Reports whether any data query exists for the ID, across all modules and reports.
     * isDetailExists(int) and getCategories use it, and there a true result marks the DATA
     * category. An error counts as false.
     */
    public boolean isDataQueryExists(Connection conn, int configID) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        boolean retVal = false;
        
       try {
          sqlScript = "      SELECT CONFIG_ID                      \n" + 
                      "       FROM CONFIG_DATA_QUERIES             \n" + 
                      "      WHERE CONFIG_ID =" + configID + "         \n" ;
          st = conn.createStatement();
          rs = st.executeQuery(sqlScript);
          conn.setAutoCommit(false);
          while (rs.next()) {
              retVal = true;
          }
       } catch (Exception e) {
       } 
       return retVal;
    }    
    /**
     * Matches ID, module and report name exactly, and saveDataQuery uses it to pick INSERT or
     * UPDATE. A null module or report becomes the text null in the SQL, so it only matches rows
     * stored with that text. Errors are printed and give false.
     */
    public boolean isDataQueryExists(Connection conn, int configID, String module, String reportName) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        boolean retVal = false;
       try {
          sqlScript = "      SELECT CONFIG_ID                      \n" + 
                      "       FROM CONFIG_DATA_QUERIES             \n" + 
                      "      WHERE CONFIG_ID = "  + configID   + "        \n" + 
                      "        AND MODULE = '" + escapeSql(module) + "'           \n" +
                      "        AND REPORT_NAME ='"  + escapeSql(reportName) + "'   \n" ;
          st = conn.createStatement();
          rs = st.executeQuery(sqlScript);
          conn.setAutoCommit(false);
          while (rs.next()) {
              retVal = true;
          }
       } catch (Exception e) {
           System.out.println("isDataQueryExists Error : " + e);
       } 
       return retVal;
    }    
    
    /**
     * True when the ID has a detail row in any category, or otherwise a data query. Passing the
     * empty category makes the three-argument overload drop its category condition.
     */
    public boolean isDetailExists(int configID) {
        boolean retVal = false;
        
       try {
          String category = "";
          retVal  = isDetailExists(embeddedDB, configID, category);
          if (!retVal) { retVal  = isDataQueryExists( embeddedDB, configID); }
          
       } catch (Exception e) {
       } 
       return retVal;
    }
    
     /**
      * An empty category drops the category condition, so any detail row for the ID counts. A null
      * category throws on equals and gives false. For example, category DBO on an ID that has only
      * FILE rows returns false.
      */
     public boolean isDetailExists(Connection conn, int configID, String category) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        boolean retVal = false;
        
       try {
           if (category.equals("")) {
               sqlScript = "      SELECT CONFIG_ID                      \n" + 
                           "       FROM CONFIG_DETAIL                   \n" + 
                           "      WHERE CONFIG_ID =" + configID + "         \n" ;
           } else {
               sqlScript = "      SELECT CONFIG_ID                      \n" + 
                           "       FROM CONFIG_DETAIL                   \n" + 
                           "      WHERE CONFIG_ID =" + configID + "         \n" + 
                           "        AND CATEGORY ='" + escapeSql(category) + "'        \n" ;
           }
          
          st = conn.createStatement();
          rs = st.executeQuery(sqlScript);
          conn.setAutoCommit(false);
          while (rs.next()) {
              retVal = true;
          }
       } catch (Exception e) {
       } 
       return retVal;
    }
        
    /**
     * Matches all four keys exactly, the same ones saveConfigDetail's UPDATE uses in its WHERE
     * clause, so a true result means that UPDATE has at least one row to change. It prints the SQL
     * and the result to standard output.
     */
    public boolean isDetailExists(Connection conn, int configID, String category, String module, String reportName) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        boolean retVal = false;
        
       try {
          sqlScript = "      SELECT CONFIG_ID                     \n" + 
                      "       FROM CONFIG_DETAIL                      \n" + 
                      "      WHERE CONFIG_ID    =" + configID + "         \n" + 
                      "        AND CATEGORY    ='" + escapeSql(category) + "'        \n" +                     
                      "        AND MODULE      ='" + escapeSql(module) + "'          \n" +
                      "        AND REPORT_NAME ='" + escapeSql(reportName) + "'      \n" ;
          System.out.println("sqlScript  : " + sqlScript);
          st = conn.createStatement();
          rs = st.executeQuery(sqlScript);
          conn.setAutoCommit(false);
          while (rs.next()) {
              retVal = true;
          }
       } catch (Exception e) {
           System.out.println("isConfigDetailExists Error : " + e);
       } 
       System.out.println("retVal  :============>  " + retVal);
       return retVal;
    }
        
    /**
     * Returns every header row with ten columns: ID, name, application, server type, source
     * server, user and password, then target server, user and password. The statement is left open
     * because closing it would close the result set. The caller reads the rows while the
     * connection is open, and an error returns null.
     */
    public ResultSet getConfigHeaders() {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        try {
          sqlScript = "      SELECT CONFIG_ID                      \n" + 
                      "           , CONFIG_NAME                    \n" +                        
                      "           , APPLICATION                    \n" +
                      "           , SERVER_TYPE                    \n" +
                      "           , SOURCE_SERVER                  \n" +
                      "           , SOURCE_USER                    \n" +
                      "           , SOURCE_PASSWORD                \n" + 
                      "           , TARGET_SERVER                  \n" +                      
                      "           , TARGET_USER                    \n" +
                      "           , TARGET_PASSWORD                \n" + 
                      "       FROM CONFIG_HEADER                   \n" ;
                      
          st = embeddedDB.createStatement();
          rs = st.executeQuery(sqlScript);
       } catch (SQLException e) {}
       return rs;
    }
     
    /**
     * Same column order as the no-argument overload, limited to one ID. The int constructor reads
     * columns 2 to 10 by position, so this SELECT must keep that order.
     */
    public ResultSet getConfigHeaders(int configID) {
       ResultSet rs = null;
       Statement st = null;
       String sqlScript = "";
       try {
          sqlScript = "      SELECT CONFIG_ID                      \n" + 
                      "           , CONFIG_NAME                    \n" +                        
                      "           , APPLICATION                    \n" +
                      "           , SERVER_TYPE                    \n" +
                      "           , SOURCE_SERVER                  \n" +
                      "           , SOURCE_USER                    \n" +
                      "           , SOURCE_PASSWORD                \n" + 
                      "           , TARGET_SERVER                  \n" +                      
                      "           , TARGET_USER                    \n" +
                      "           , TARGET_PASSWORD                \n" + 
                      "       FROM CONFIG_HEADER                   \n" +
                      "      WHERE CONFIG_ID = " + configID + "        \n" ;                        
               
           st = embeddedDB.createStatement();
           rs = st.executeQuery(sqlScript);
       } catch (Exception e) {}
       return rs;
    } 
      
     /**
      * Writes the header first and returns its ID, then writes each category present in the map.
      * DBO and AOL go through saveConfigDetail, FILE goes with its directories, and DATA goes into
      * the query table. Each detail is saved under the ID it already carries, and the header's
      * returned ID is not copied into them. For a new configuration the details therefore land
      * under whatever ID the caller set.
      */
     public int saveConfiguration(Configuration config) { 
        int reVal = 0;
      
        int configurationID = saveConfigHeader(config.getConfigHeader());
        if (config.getConfigDetails().containsKey("DBO")) {
            reVal = saveConfigDetail(config.getConfigDetail("DBO"));
        }
        if (config.getConfigDetails().containsKey("AOL")) {
            reVal = saveConfigDetail(config.getConfigDetail("AOL"));
        }
        if (config.getConfigDetails().containsKey("FILE")) {
            reVal = saveFileConfigDetail(config.getFileConfigDetail());
        }
        if (config.getConfigDetails().containsKey("DATA")) {
            reVal = saveDataConfigDetail(config.getDataConfigDetail());
        }
        return configurationID;
    }
     
    /**
     * Rebuilds a Configuration by reading the header and then each category in turn. A category is
     * attached only when the value read into its probe filter, or for DATA its source query, is
     * not null. An exception stops the remaining categories, and the partly filled object is
     * returned.
     */
    public Configuration getConfiguration(int configID){
        Configuration  config = new Configuration();
        try {
           ConfigHeader configHeader = getConfigHeader(configID);
           config.setConfigHeader(configHeader);
           
           // DBO and AOL share one reader and differ only in the category value used as the
           // filter.
           ConfigDetail dboConfigDetail = getConfigDetail(configID, "DBO");
           if (dboConfigDetail.getProbeFilter() != null) {
                config.addConfigDetail("DBO", dboConfigDetail);
            }
           ConfigDetail aolConfigDetail = getConfigDetail(configID, "AOL");
           if (aolConfigDetail.getProbeFilter() != null) {
                config.addConfigDetail("AOL", aolConfigDetail);
            }
            FileConfigDetail fileConfigDetail = getFileConfigDetail(configID);
            if (fileConfigDetail.getProbeFilter() != null) {
                config.addFileConfigDetail(fileConfigDetail);
            }
            DataConfigDetail dataConfigDetail = getDataConfigDetail(configID);
            if (dataConfigDetail.getSourceDataQuery() != null) {
                 config.addDataConfigDetail(dataConfigDetail);
             }
       } catch (Exception e) {
       }
       return config; 
    }
    /**
     * Starts from an object holding the requested ID, so an ID with no row returns that object
     * with its other fields untouched. Column positions follow the SELECT below, one through ten.
     */
    public ConfigHeader getConfigHeader(int configID){
        ConfigHeader configHeader = new ConfigHeader(configID);
        try {
           String sqlScript = "      SELECT CONFIG_ID                       \n" + 
                              "           , CONFIG_NAME                      \n" +                        
                              "           , APPLICATION                      \n" +
                              "           , SERVER_TYPE                      \n" +
                              "           , SOURCE_SERVER                    \n" +
                              "           , SOURCE_USER                      \n" +
                              "           , SOURCE_PASSWORD                  \n" + 
                              "           , TARGET_SERVER                    \n" +                      
                              "           , TARGET_USER                      \n" +
                              "           , TARGET_PASSWORD                  \n" + 
                              "       FROM CONFIG_HEADER                     \n" +
                              "      WHERE CONFIG_ID = " + configID + "          \n" ;                        
        
            Statement st = embeddedDB.createStatement();
            ResultSet rs = st.executeQuery(sqlScript);
            while (rs.next()) {
                configHeader.setConfigID(rs.getInt(1));
                configHeader.setConfigName(rs.getString(2));
                configHeader.setApplication(rs.getString(3));
                configHeader.setServerType(rs.getString(4));
                configHeader.setSourceServer(rs.getString(5));
                configHeader.setSourceUser(rs.getString(6));
                configHeader.setSourcePassword(rs.getString(7));
                configHeader.setTargetServer(rs.getString(8));
                configHeader.setTargetUser(rs.getString(9));
                configHeader.setTargetPassword(rs.getString(10));
            }                        
       } catch (Exception e) {
       }
       return configHeader;
    }
     
    /**
     * Column indexes follow the SELECT order in getConfigDetails: 1 module, 2 report name, 3 probe
     * filter, 4 filter type, 5 input file, 6 object type, 7 days, 8 modified by. When several rows
     * match, the last one read wins.
     */
    public ConfigDetail getConfigDetail(int configID, String category){
        // A null ResultSet from getConfigDetails, returned after a query error, throws on next()
        // inside the try, so the object comes back as its constructor built it.
        ConfigDetail configDetail = new ConfigDetail(configID, category);
        try {
            ResultSet rs = getConfigDetails(configID, category);
             while (rs.next()) {
               configDetail.setModule(rs.getString(1));
               configDetail.setReportName(rs.getString(2));
               configDetail.setProbeFilter(rs.getString(3));
               configDetail.setFilterType(rs.getString(4));
               configDetail.setInputFile(rs.getString(5));
               configDetail.setObjectType(rs.getString(6)); 
               configDetail.setDaysLastModified(rs.getInt(7));
               configDetail.setModifiedBy(rs.getString(8));
            }
        } catch (Exception e) {
        }       
       return configDetail;     
    }
    
    /**
     * Reads the same SELECT as getConfigDetail plus columns 9 to 11: source directory, target
     * directory and recursion flag. The ID and the FILE category are set before the query, so they
     * hold even when no row exists.
     */
    public FileConfigDetail getFileConfigDetail(int configID){
        FileConfigDetail fileConfigDetail = new FileConfigDetail();
         try {
             fileConfigDetail.setConfigID(configID);
             fileConfigDetail.setCategory("FILE");
             ResultSet rs = getConfigDetails(configID, "FILE");
             while (rs.next()) {
                fileConfigDetail.setModule(rs.getString(1));
                fileConfigDetail.setReportName(rs.getString(2));
                fileConfigDetail.setProbeFilter(rs.getString(3));
                fileConfigDetail.setFilterType(rs.getString(4));
                fileConfigDetail.setInputFile(rs.getString(5));
                fileConfigDetail.setObjectType(rs.getString(6)); 
                fileConfigDetail.setDaysLastModified(rs.getInt(7));
                fileConfigDetail.setModifiedBy(rs.getString(8));
                fileConfigDetail.setSourceDir(rs.getString(9));
                fileConfigDetail.setTargetDir(rs.getString(10));
                fileConfigDetail.setRecursiveSearch(rs.getString(11));
             }
          } catch (Exception e) {
          }
          return fileConfigDetail;
    }
    
    /**
     * Reads by position from getDataConfigDetails: 1 module, 2 report, 3 and 4 the source and
     * target CLOBs, 5 column list, 6 key columns, 7 exception flag. Each row overwrites the
     * previous one, so with several module and report pairs for one ID only the final row remains.
     * A null CLOB makes getClobContent throw, which ends the loop silently.
     */
    public DataConfigDetail getDataConfigDetail(int configID){
        DataConfigDetail dataConfigDetail = new DataConfigDetail();       
        
        try {
           dataConfigDetail.setConfigID(configID);
           dataConfigDetail.setCategory("DATA");
           ResultSet rs = getDataConfigDetails(configID);
           while (rs.next()) {
              dataConfigDetail.setModule(rs.getString(1));
              dataConfigDetail.setReportName(rs.getString(2));
              dataConfigDetail.setSourceDataQuery(getClobContent(rs.getClob(3)));
              dataConfigDetail.setTargetDataQuery(getClobContent(rs.getClob(4)));
              dataConfigDetail.setDataColumnList(rs.getString(5));
              dataConfigDetail.setDataKeyColumns(rs.getString(6));   
              dataConfigDetail.setExceptionOnly(rs.getString(7));   
            }
        } catch (Exception e) {
        }
        return dataConfigDetail;
     }
    
    /**
     * Finds headers by name, application and both credentials, each given as user@server. For
     * example scott@db1 splits into user scott and server db1, and a@b@c gives server b, since
     * only the first two pieces are used. A credential without @ has no second piece, the index
     * throws, and null is returned. Server type is not part of the match.
     */
    public ResultSet getConfigHeaders(String configName,
                                        String application,
                                        String sourceCredential,
                                        String targetCredential) {
       ResultSet rs = null;
       Statement st = null;
       String sqlScript = "";
       String sourceUser = "";
       String sourceServer = "";
       String targetUser = "";
       String targetServer = "";
       
       try {
           sourceUser = sourceCredential.split("@")[0];
           sourceServer= sourceCredential.split("@")[1];
           targetUser = targetCredential.split("@")[0];
           targetServer= targetCredential.split("@")[1];
          sqlScript = "      SELECT CONFIG_ID                       \n" + 
                      "           , CONFIG_NAME                      \n" +                        
                      "           , APPLICATION                      \n" +
                      "           , SERVER_TYPE                      \n" +
                      "           , SOURCE_SERVER                    \n" +
                      "           , SOURCE_USER                      \n" +
                      "           , SOURCE_PASSWORD                  \n" + 
                      "           , TARGET_SERVER                    \n" +                      
                      "           , TARGET_USER                      \n" +
                      "           , TARGET_PASSWORD                  \n" + 
                      "       FROM CONFIG_HEADER                     \n" +
                      "      WHERE CONFIG_NAME = '" + escapeSql(configName) +  "'    \n" +                        
                      "        AND APPLICATION = '" + escapeSql(application) + "'   \n" +
                      "        AND SOURCE_USER = '" + escapeSql(sourceUser) + "'    \n" +
                      "        AND SOURCE_SERVER = '" + escapeSql(sourceServer) + "'\n" +
                      "        AND TARGET_USER = '" + escapeSql(targetUser) + "'    \n" +
                      "        AND TARGET_SERVER = '" + escapeSql(targetServer) + "'    \n" ;
          st = embeddedDB.createStatement();
          rs = st.executeQuery(sqlScript);
       } catch (Exception e) {}
       return rs;
    }
      
    /**
     * An empty module and report mean no filter on either, so all rows of the category for the ID
     * come back.
     */
    public ResultSet getConfigDetails(int configID, String category) {
        String module = "";
        String reportName = "";
        return getConfigDetails(configID, category, module, reportName);
    }
    /**
     * Filters on module but not on report name.
     */
    public ResultSet getConfigDetails(int configID, String category, String module) {
        String reportName = "";
        return getConfigDetails(configID, category, module, reportName);
    }
    
    
    /**
     * Starts from ID and category and appends the MODULE and REPORT_NAME conditions only when
     * those arguments are non-empty. getConfigDetail reads the first eight of the eleven columns
     * by position, and getFileConfigDetail reads all eleven. A null module or report throws on
     * equals; the error is printed and null is returned, as for any query error.
     */
    public ResultSet getConfigDetails(int configID, String category, String module, String reportName) {
         ResultSet rs = null;
         Statement st = null;
         String sqlScript = "";
         try {
            sqlScript = "      SELECT MODULE                          \n" + 
                        "           , REPORT_NAME                     \n" +  
                        "           , PROBE_FILTER                    \n" +
                        "           , FILTER_TYPE                     \n" +
                        "           , INPUT_FILE                      \n" +
                        "           , OBJECT_TYPE                     \n" +
                        "           , DAYS_LAST_MODIFIED              \n" +
                        "           , MODIFIED_BY                     \n" +
                        "           , SOURCE_DIR                      \n" +
                        "           , TARGET_DIR                      \n" +
                        "           , RECURSIVE_SEARCH                \n" +
                        "       FROM CONFIG_DETAIL                    \n" +
                        "      WHERE CONFIG_ID = "  + configID  + "         \n" +
                        "        AND CATEGORY = '" + escapeSql(category) + "'        \n"  ;
            
            if (!module.equals("")) {
                sqlScript = sqlScript + "  AND MODULE =     '" + escapeSql(module) + "'           \n" ;
            }
            if (!reportName.equals("")) {
                sqlScript = sqlScript + "  AND REPORT_NAME =     '" + escapeSql(reportName) + "'  \n" ;
            }
            
            System.out.println("sqlScript -->"  + sqlScript);
            st = embeddedDB.createStatement();
            rs = st.executeQuery(sqlScript);
         } catch (Exception e) {
             System.out.println("getConfigDetails error -->"  + e);
         }
         return rs;
    }
    
    /**
     * Collects the distinct categories found across the given IDs into one string that starts with
     * a comma. For example, if ID 1 has DBO and ID 2 has DBO and a data query, the result is
     * ,DBO,DATA. Each element is cast to Integer, so another type throws ClassCastException out of
     * the method, and an empty list returns the empty string.
     */
    public String getCategories(ArrayList configIDs) {
        String category = "";
        int configID = 0;
        
        Iterator<?> ci = configIDs.iterator();
        while (ci.hasNext()) {  
            configID = (Integer) ci.next();
            
            if (isDetailExists(embeddedDB, configID, "DBO")) {
                if (!category.contains("DBO")) { category = category + "," + "DBO";}
            }
            if (isDetailExists(embeddedDB, configID, "AOL")) {
                if (!category.contains("AOL")) { category = category + "," + "AOL";}
            }
            if (isDetailExists(embeddedDB, configID, "FILE")) {
                if (!category.contains("FILE")) { category = category + "," + "FILE";}
            }
            if (isDataQueryExists(embeddedDB, configID)) {
                if (!category.contains("DATA")) { category = category + "," + "DATA";}
            }
        }
        return category;
    }
    
    /**
     * Returns the rows to run for the given IDs and categories in one 23-column layout. Detail
     * rows supply their own settings. Data-query rows get category DATA, 9999 in column 18, empty
     * strings elsewhere, and EXCEPTION_ONLY in column 23, which detail rows leave empty. The
     * result set is scrollable, so callers can move back through it. An error, including an empty
     * ID list that leaves IN () empty, is printed and returns null.
     */
    public ResultSet getExecutionList(ArrayList configIDs, String categories) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        String dataClause = "";
        String configIDsStr = "";
        
        try {
            Iterator<?> ci = configIDs.iterator();
            int configID = 0;
            while (ci.hasNext()) {
               // Builds the IN list, so IDs 3, 7 and 9 become 3,7,9. An element that is not an
               // Integer throws ClassCastException, which the catch below prints.
               configID = (Integer) ci.next();
               if (configIDsStr.equals("")) {
                   configIDsStr = configID +"";
               } else {
                  configIDsStr = configIDsStr + "," + configID;
               }
            }
            // turns "A,B" into "A','B" for the IN list below
            categories = escapeSql(categories).replaceAll(",", "','");
            // the DATA half of the union is only returned when DATA was requested
            if (categories.contains("DATA")) {
                // 1=1 keeps the DATA half of the union. 1=2 makes that half return no rows while
                // the SQL keeps the same shape.
                dataClause = "1=1";
            } else  {
                dataClause = "1=2";
            }
            // With categories ,DBO,DATA from getCategories, the leading comma gives IN
            // ('','DBO','DATA'), and the empty entry matches only a stored empty category.
            // DTL.PROBE_FILTER is qualified because CONFIG_HEADER also has a PROBE_FILTER column.
            // UNION removes rows that are identical in every column.
            sqlScript =  "      SELECT HDR.CONFIG_ID                      \n" + 
                         "           , CONFIG_NAME                        \n" +  
                         "           , APPLICATION                        \n" +                        
                         "           , MODULE                             \n" +
                         "           , REPORT_NAME                        \n" +   
                         "           , SERVER_TYPE                        \n" + 
                         "           , SOURCE_SERVER                      \n" +
                         "           , SOURCE_USER                        \n" +
                         "           , SOURCE_PASSWORD                    \n" +
                         "           , TARGET_SERVER                      \n" +
                         "           , TARGET_USER                        \n" +
                         "           , TARGET_PASSWORD                    \n" +
                         "           , CATEGORY                           \n" +
                         "           , DTL.PROBE_FILTER                   \n" + 
                         "           , FILTER_TYPE                        \n" +
                         "           , INPUT_FILE                         \n" +
                         "           , OBJECT_TYPE                        \n" +
                         "           , DAYS_LAST_MODIFIED                 \n" +
                         "           , MODIFIED_BY                        \n" +
                         "           , SOURCE_DIR                         \n" +
                         "           , TARGET_DIR                         \n" +
                         "           , RECURSIVE_SEARCH                   \n" +
                         "           , ''                                 \n" +
                         "       FROM CONFIG_DETAIL DTL                   \n" +
                         "          , CONFIG_HEADER HDR                   \n" +
                         "      WHERE HDR.CONFIG_ID =  DTL.CONFIG_ID      \n" +
                         "        AND HDR.CONFIG_ID IN ("+  configIDsStr + ") \n" +
                         "        AND CATEGORY IN ('" + categories + "')      \n" +
                         "       UNION                                    \n" +
                         "      SELECT HDR.CONFIG_ID                      \n" + 
                         "           , CONFIG_NAME                        \n" +  
                         "           , APPLICATION                        \n" +                        
                         "           , MODULE                             \n" +
                         "           , REPORT_NAME                        \n" + 
                         "           , SERVER_TYPE                        \n" + 
                         "           , SOURCE_SERVER                      \n" +
                         "           , SOURCE_USER                        \n" +
                         "           , SOURCE_PASSWORD                    \n" +
                         "           , TARGET_SERVER                      \n" +
                         "           , TARGET_USER                        \n" +
                         "           , TARGET_PASSWORD                    \n" +
                         "           , 'DATA'                             \n" + 
                         "           , ''                                 \n" + 
                         "           , ''                                 \n" + 
                         "           , ''                                 \n" + 
                         "           , ''                                 \n" + 
                         "           , 9999                               \n" + 
                         "           , ''                                 \n" + 
                         "           , ''                                 \n" + 
                         "           , ''                                 \n" + 
                         "           , ''                                 \n" + 
                         "           , EXCEPTION_ONLY                     \n" +
                         "       FROM CONFIG_DATA_QUERIES CDQ             \n" +
                         "          , CONFIG_HEADER HDR                   \n" +
                         "      WHERE HDR.CONFIG_ID =  CDQ.CONFIG_ID      \n" +
                         "        AND " + dataClause + "                      \n" +
                         "        AND HDR.CONFIG_ID IN ("+  configIDsStr + ") \n" ; 
            st = embeddedDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            rs = st.executeQuery(sqlScript); 
           
         } catch (Exception e) {
             System.out.println("getExecutionList error -->"  + e);
         }
       return rs;
    }
        
     /**
      * Same union as the list overload for one ID, but its 21 columns omit SOURCE_DIR and
      * TARGET_DIR, so positions differ from column 20 on. RECURSIVE_SEARCH is column 20 here and
      * 22 there, and EXCEPTION_ONLY is 21 here and 23 there. The result set is forward-only, and
      * errors return null without a message.
      */
     public ResultSet getExecutionList(int configID, String categories) {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        String dataClause = "";
        
        try {
            // Same quoting as the list overload: DBO,FILE becomes DBO','FILE inside the IN
            // parentheses.
            categories = escapeSql(categories).replaceAll(",", "','");
            if (categories.contains("DATA")) {
                dataClause = "1=1";
            } else  {
                dataClause = "1=2";
            }
            sqlScript =  "      SELECT HDR.CONFIG_ID                    \n" + 
                         "           , CONFIG_NAME                      \n" +  
                         "           , APPLICATION                      \n" +                        
                         "           , MODULE                           \n" +
                         "           , REPORT_NAME                      \n" +   
                         "           , SERVER_TYPE                      \n" + 
                         "           , SOURCE_SERVER                    \n" +
                         "           , SOURCE_USER                      \n" +
                         "           , SOURCE_PASSWORD                  \n" +
                         "           , TARGET_SERVER                    \n" +
                         "           , TARGET_USER                      \n" +
                         "           , TARGET_PASSWORD                  \n" +
                         "           , CATEGORY                         \n" +
                         "           , DTL.PROBE_FILTER                 \n" + 
                         "           , FILTER_TYPE                      \n" +
                         "           , INPUT_FILE                       \n" +
                         "           , OBJECT_TYPE                      \n" +
                         "           , DAYS_LAST_MODIFIED               \n" +
                         "           , MODIFIED_BY                      \n" +  
                         "           , RECURSIVE_SEARCH                 \n" +
                         "           , ''                               \n" +
                         "       FROM CONFIG_DETAIL DTL                 \n" +
                         "          , CONFIG_HEADER HDR                 \n" +
                         "      WHERE HDR.CONFIG_ID =  DTL.CONFIG_ID    \n" +
                         "        AND HDR.CONFIG_ID = " + configID + "      \n" +
                         "        AND CATEGORY IN ('" + categories + "')    \n" +
                         "       UNION                                  \n" +
                         "      SELECT HDR.CONFIG_ID                    \n" + 
                         "           , CONFIG_NAME                      \n" +  
                         "           , APPLICATION                      \n" +                        
                         "           , MODULE                           \n" +
                         "           , REPORT_NAME                      \n" + 
                         "           , SERVER_TYPE                      \n" + 
                         "           , SOURCE_SERVER                    \n" +
                         "           , SOURCE_USER                      \n" +
                         "           , SOURCE_PASSWORD                  \n" +
                         "           , TARGET_SERVER                    \n" +
                         "           , TARGET_USER                      \n" +
                         "           , TARGET_PASSWORD                  \n" +
                         "           , 'DATA'                           \n" + 
                         "           , ''                               \n" + 
                         "           , ''                               \n" +
                         "           , ''                               \n" + 
                         "           , ''                               \n" + 
                         "           , 9999                             \n" + 
                         "           , ''                               \n" + 
                         "           , ''                               \n" + 
                         "           , EXCEPTION_ONLY                   \n" +  
                         "       FROM CONFIG_DATA_QUERIES CDQ           \n" +
                         "          , CONFIG_HEADER HDR                 \n" +
                         "      WHERE HDR.CONFIG_ID =  CDQ.CONFIG_ID    \n" +
                         "        AND " + dataClause + "                    \n" +
                         "        AND HDR.CONFIG_ID = " + configID + "      \n" ; 
            st = embeddedDB.createStatement();
            rs = st.executeQuery(sqlScript);
         } catch (Exception e) {
         }
        return rs;
     }
    /**
     * Saves a header and, when category is non-empty, one detail row under the ID the header save
     * returned, including 0 if that save failed. The configID argument is replaced by that result,
     * so it only reaches the header save, where it is overwritten again. Directories are stored as
     * empty strings. A null category throws on equals, and the header ID is returned without a
     * detail.
     */
    public int saveConfiguration(int configID,
                                 String configName,
                                 String module,
                                 String reportName,
                                 String application,
                                 String serverType,
                                 String sourceServer,
                                 String sourceUser,
                                 String sourcePassword,
                                 String targetServer,
                                 String targetUser,
                                 String targetPassword,
                                 String filterPattern,
                                 String category,
                                 String probeFilter,
                                 String filterType,
                                 String inputFile,
                                 String objectType,
                                 int daysModified,
                                 String modifiedBy,
                                 String recursiveSearch) {
        
        try {
            String sourceDir = "";
            String targetDir = "";
            configID = saveConfigHeader(embeddedDB, 
                                        configID,
                                        configName,
                                        application, 
                                        serverType,
                                        sourceServer,
                                        sourceUser,
                                        sourcePassword,
                                        targetServer,
                                        targetUser,
                                        targetPassword);              
            if (!category.equals("")) {
                saveConfigDetail(embeddedDB,
                                configID,
                                category,
                                module,
                                reportName,
                                probeFilter,
                                filterType,
                                inputFile,
                                objectType,
                                daysModified,
                                modifiedBy,
                                sourceDir,
                                targetDir,
                                recursiveSearch);
            }                                    
          } catch (Exception e) {
        }   
        return configID;
    }
    
    /**
     * Looks the ID up by name, application and server type before delegating. saveConfigHeader
     * repeats the same lookup itself, so the ID found here does not change which row is written.
     */
    public int saveConfiguration(String configName,
                                 String module,
                                 String reportName,
                                 String application,
                                 String serverType,
                                 String sourceServer,
                                 String sourceUser,
                                 String sourcePassword,
                                 String targetServer,
                                 String targetUser,
                                 String targetPassword,
                                 String filterPattern,
                                 String category,
                                 String probeFilter,
                                 String filterType,
                                 String inputFile,
                                 String objectType,
                                 int daysModified,
                                 String modifiedBy,
                                 String recursiveSearch) {
        
        int configID = 0;
        
       configID = getConfigID(embeddedDB, configName, application, serverType);
       configID = saveConfiguration(configID,
                                     configName,
                                     module,
                                     reportName,
                                     application,
                                     serverType,
                                     sourceServer,
                                     sourceUser,
                                     sourcePassword,
                                     targetServer,
                                     targetUser,
                                     targetPassword,
                                     filterPattern,
                                     category,
                                     probeFilter,
                                     filterType,
                                     inputFile,
                                     objectType,
                                     daysModified,
                                     modifiedBy,
                                     recursiveSearch);
        
        return configID;
    }
        
    /**
     * Deletes only the header row; detail and data-query rows for the ID stay, since their tables
     * hold no reference to CONFIG_HEADER. A rejected DELETE skips the commit and is logged. The
     * method returns 0 in every case.
     */
    public int deleteConfiguration(int configID) {                                             
        int retval = 0;
        String sqlScript = "";                                    
        try {
            sqlScript =  " DELETE FROM CONFIG_HEADER            \n" +
                         " WHERE  CONFIG_ID =  " + configID + "     \n" ;
                        
            executeSQLScript(sqlScript, embeddedDB);
            embeddedDB.commit();
        } catch (IOException | SQLException ex) {
            Logger.getLogger(ConfigData.class.getName()).log(Level.SEVERE, null, ex);
        } 
        return retval;
    }
    
    /**
     * Empty module and report make the four-argument overload delete every row of the category for
     * the ID.
     */
    public int deleteConfigDetail(int configID, String category) {                                             
        String module = "";
        String reportName = "";
        return deleteConfigDetail(configID, category, module, reportName); 
        
    }
    
    /**
     * Always restricts by ID and category and adds module and report conditions only when
     * non-empty. Deleting ID 5, category FILE, with empty module and report therefore removes
     * every FILE row of configuration 5. A failure or a null module or report is printed and
     * nothing is committed; the result is 0 either way.
     */
    public int deleteConfigDetail(int configID, String category, String module, String reportName) {                                             
        int retval = 0;
        String sqlScript = "";                                    
        try {
            sqlScript =  " DELETE FROM CONFIG_DETAIL          \n" +
                         " WHERE CONFIG_ID =  " + configID + "       \n" +
                         "   AND CATEGORY   = '" + escapeSql(category) + "'     \n" ;
            if (!module.equals("")) {
                sqlScript = sqlScript + "  AND MODULE   = '" + escapeSql(module) + "'          \n" ;
            }  
             if (!reportName.equals("")) {
                sqlScript = sqlScript + "  AND REPORT_NAME = '" + escapeSql(reportName) + "'  \n" ;
            }              
            System.out.println("sqlScript: " + sqlScript);
            executeSQLScript(sqlScript, embeddedDB);
            embeddedDB.commit();
        } catch (Exception ex) {
            System.out.println("deleteConfiguration Error: " + ex);
        } 
        return retval;
    }
    
    /**
     * Commits whatever is pending on the shared connection. The delete methods already commit
     * after each successful DELETE, so this and rollbackDeletedRecords only affect work still
     * uncommitted, not a delete that went through.
     */
    public void commitDeletedRecords() {
        try {
            embeddedDB.commit();
        } catch (SQLException ex) {
            Logger.getLogger(ConfigData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Rolls back pending work on the shared connection; see commitDeletedRecords for what can
     * still be pending.
     */
    public void rollbackDeletedRecords() {
        try {
            embeddedDB.rollback();
        } catch (SQLException ex) {
            Logger.getLogger(ConfigData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    
    /**
     * No category column applies here, so with empty module and report every data query for the ID
     * is deleted. Errors, including a null module or report, are swallowed without a message, and
     * the method returns 0.
     */
    public int deleteDataQuery(int configID, String module, String reportName) {                                             
        int retval = 0;
        String sqlScript = "";                                    
        try {
            sqlScript =  " DELETE FROM CONFIG_DATA_QUERIES    \n" +
                         " WHERE CONFIG_ID =  " + configID + "       \n" ;
            if (!module.equals("")) {
                sqlScript = sqlScript + "  AND MODULE   = '" + escapeSql(module) + "'          \n" ;
            }  
             if (!reportName.equals("")) {
                sqlScript = sqlScript + "  AND REPORT_NAME = '" + escapeSql(reportName) + "'  \n" ;
            }              
          
            executeSQLScript(sqlScript, embeddedDB);
            embeddedDB.commit();
        } catch (Exception e) {
        } 
        return retval;
    }    
    
    /**
     * The header's own ID is passed but does not pick the row. The Connection overload replaces it
     * with a lookup by name, application and server type and returns that result.
     */
    public int saveConfigHeader(ConfigHeader configHeader) {
         return saveConfigHeader(embeddedDB,
                                                configHeader.getConfigID(), 
                                                configHeader.getConfigName(),
                                                configHeader.getApplication(), 
                                                configHeader.getServerType(), 
                                                configHeader.getSourceServer(),
                                                configHeader.getSourceUser(),
                                                configHeader.getSourcePassword(),
                                                configHeader.getTargetServer(),
                                                configHeader.getTargetUser(),
                                                configHeader.getTargetPassword());
    }
    
    /**
     * Writes through the ID-based overload, so the detail's own config ID decides which header the
     * row belongs to, and the result is 0 whether or not the row was saved.
     */
    public int saveConfigDetail(ConfigDetail configDetail) {
         // Non-file details have no directories or recursion flag. These are stored as empty
         // strings, which fit RECURSIVE_SEARCH VARCHAR(1).
         return saveConfigDetail(configDetail.getConfigID(),
                                        configDetail.getCategory(), 
                                        configDetail.getModule(), 
                                        configDetail.getReportName(), 
                                        configDetail.getProbeFilter(),
                                        configDetail.getFilterType(),
                                        configDetail.getInputFile(),
                                        configDetail.getObjectType(),
                                        configDetail.getDaysLastModified(),
                                        configDetail.getModifiedBy(),
                                        "",
                                        "",
                                        "");
     }
    
    /**
     * Passes the file detail's directories and recursion flag, the three values
     * saveConfigDetail(ConfigDetail) stores as empty strings for DBO and AOL. The result is 0
     * regardless of outcome.
     */
    public int saveFileConfigDetail(FileConfigDetail  fileConfigDetail) {
      
         return saveConfigDetail(fileConfigDetail.getConfigID(),
                                        fileConfigDetail.getCategory(), 
                                        fileConfigDetail.getModule(), 
                                        fileConfigDetail.getReportName(), 
                                        fileConfigDetail.getProbeFilter(),
                                        fileConfigDetail.getFilterType(),
                                        fileConfigDetail.getInputFile(),
                                        fileConfigDetail.getObjectType(),
                                        fileConfigDetail.getDaysLastModified(),
                                        fileConfigDetail.getModifiedBy(),
                                        fileConfigDetail.getSourceDir(),
                                        fileConfigDetail.getTargetDir(),
                                        fileConfigDetail.getRecursiveSearch());
     }
    
    /**
     * Forwards to saveDataQuery and logs any exception instead of throwing, such as a null query
     * text that getAsciiStream cannot write. The result is 0 whether the write succeeded or not.
     */
    public int saveDataConfigDetail(DataConfigDetail dataConfigDetail) {
        int retVal = 0;
        try {
            retVal =  saveDataQuery(dataConfigDetail.getConfigID(),
                                    dataConfigDetail.getModule(), 
                                    dataConfigDetail.getReportName(), 
                                    dataConfigDetail.getSourceDataQuery(),
                                    dataConfigDetail.getTargetDataQuery(),
                                    dataConfigDetail.getDataColumnList(),
                                    dataConfigDetail.getDataKeyColumns(),
                                    dataConfigDetail.getExceptionOnly()); 
        } catch (Exception ex) {
            Logger.getLogger(ConfigData.class.getName()).log(Level.SEVERE, null, ex);
        }
        return retVal;
     }
     
    /**
     * This inserts or updates a row keyed by CONFIG_NAME, APPLICATION and SERVER_TYPE. The
     * configID argument is overwritten by that lookup, so passing an ID never selects which row is
     * updated. The method returns the ID re-read after commit, or 0 when nothing matches or an
     * error occurs. A statement the database rejects leaves the ID that lookup found.
     */
    public int saveConfigHeader(Connection conn, 
                                int configID,                             
                                String configName,
                                String application,
                                String serverType,
                                String sourceServer,
                                String sourceUser,
                                String sourcePassword,
                                String targetServer,
                                String targetUser,
                                String targetPassword)  {     
        String sqlScript = "";                      
        try {
            configID = getConfigID(conn, configName, application, serverType);
            if (configID == 0) {
                // CONFIG_ID is absent from the column list because the table generates it; on a
                // fresh table the first insert receives 1, which the lookup after the commit then
                // returns. A value longer than its column, such as a 31-character user against
                // VARCHAR(30), makes Derby reject the statement.
                sqlScript = " INSERT INTO CONFIG_HEADER                \n"  +
                            "       ( CONFIG_NAME                         \n" +
                            "       , APPLICATION                          \n" +
                            "       , SERVER_TYPE                          \n" +                            
                            "       , SOURCE_SERVER                        \n" +
                            "       , SOURCE_USER                          \n" + 
                            "       , SOURCE_PASSWORD                      \n" +                             
                            "       , TARGET_SERVER                        \n" +
                            "       , TARGET_USER                          \n" + 
                            "       , TARGET_PASSWORD  )                   \n" +
                            " VALUES( '" + escapeSql(configName) + "'                     \n" + 
                            "       , '" + escapeSql(application) + "'                    \n" + 
                            "       , '" + escapeSql(serverType) + "'                     \n" +  
                            "       , '" + escapeSql(sourceServer) + "'                   \n" + 
                            "       , '" + escapeSql(sourceUser) + "'                     \n" + 
                            "       , '" + escapeSql(sourcePassword) + "'                 \n" +                            
                            "       , '" + escapeSql(targetServer) + "'                   \n" +
                            "       , '" + escapeSql(targetUser) + "'                     \n" + 
                            "       , '" + escapeSql(targetPassword) + "')                \n" ;
            } else {
               // Sets the three key columns to the values they were just matched on, so they stay
               // the same, and overwrites the other seven. For example, saving name N, application
               // A and server type T a second time finds, say, ID 4 and updates row 4 in place.
               sqlScript =  " UPDATE CONFIG_HEADER                            \n"  + 
                            "    SET CONFIG_NAME     = '" + escapeSql(configName) + "'       \n" + 
                            "       , APPLICATION     = '" + escapeSql(application) + "'      \n" + 
                            "       , SERVER_TYPE     = '" + escapeSql(serverType) + "'       \n" +  
                            "       , SOURCE_SERVER   = '" + escapeSql(sourceServer) + "'     \n" + 
                            "       , SOURCE_USER     = '" + escapeSql(sourceUser) + "'       \n" + 
                            "       , SOURCE_PASSWORD = '" + escapeSql(sourcePassword) + "'   \n" +                            
                            "       , TARGET_SERVER   = '" + escapeSql(targetServer) + "'     \n" +
                            "       , TARGET_USER     = '" + escapeSql(targetUser) + "'       \n" + 
                            "       , TARGET_PASSWORD = '" + escapeSql(targetPassword) + "'   \n" +
                            "  WHERE CONFIG_ID = " + configID + "                   ";
            }                                
            
            // A rejected statement throws from executeSQLScript, so neither the commit nor the
            // lookup below runs: a rejected insert returns 0, a rejected update the ID found above.
            executeSQLScript(sqlScript, conn);
            conn.commit(); 
            configID = getConfigID(conn, configName, application, serverType);
        } catch (Exception e) {
        } 
        
        return configID;
    }
             
    /**
     * Delegates to the Connection overload on the shared connection; that call's result is
     * discarded and 0 is returned.
     */
    public int saveConfigDetail(int configID,
                                 String category, 
                                 String module, 
                                 String reportName,
                                 String probeFilter,
                                 String filterType,
                                 String inputFile,
                                 String objectType,
                                 int daysModified,
                                 String modifiedBy,
                                 String sourceDir,
                                 String targetDir,
                                 String recursiveSearch)  {
        
        int retVal = 0;
       saveConfigDetail(embeddedDB, 
                        configID,
                        category,
                        module,
                        reportName,
                        probeFilter,
                        filterType,
                        inputFile,
                        objectType,
                        daysModified,
                        modifiedBy,
                        sourceDir,
                        targetDir,
                        recursiveSearch);
       
       return retVal;
    }
    
    /**
     * This inserts or updates a row keyed by configID, category, module and report name. Null
     * arguments are stored as the text null. The method returns 0 whether or not the write
     * succeeded; a rejected write is printed and not committed.
     */
    public int saveConfigDetail(Connection conn, 
                                 int configID,
                                 String category, 
                                 String module, 
                                 String reportName,
                                 String probeFilter,
                                 String filterType,
                                 String inputFile,
                                 String objectType,
                                 int daysModified,
                                 String modifiedBy,
                                 String sourceDir,
                                 String targetDir,
                                 String recursiveSearch)  {     
        String sqlScript = ""; 
        int retval = 0; 
        try {
            // The same four keys decide both branches: with no exact match a new row is inserted,
            // otherwise the UPDATE rewrites every matched row. Saving with a different module or
            // report therefore always inserts a new row rather than renaming the old one.
            if (!isDetailExists(conn, configID, category, module, reportName)) {
               sqlScript = " INSERT INTO CONFIG_DETAIL              \n"  +
                            "       ( CONFIG_ID                          \n" +
                            "       , CATEGORY                           \n" +
                            "       , MODULE                             \n" + 
                            "       , REPORT_NAME                        \n" +
                            "       , PROBE_FILTER                       \n" + 
                            "       , FILTER_TYPE                        \n" +
                            "       , INPUT_FILE                         \n" +
                            "       , OBJECT_TYPE                        \n" + 
                            "       , SOURCE_DIR                         \n" +
                            "       , TARGET_DIR                         \n" + 
                            "       , RECURSIVE_SEARCH                   \n" +
                            "       , DAYS_LAST_MODIFIED                 \n" + 
                            "       , MODIFIED_BY  )                     \n" +
                            " VALUES(  " + configID + "                      \n" +                             
                            "       , '" + escapeSql(category) + "'                     \n" +
                            "       , '" + escapeSql(module) + "'                       \n" + 
                            "       , '" + escapeSql(reportName) + "'                   \n" +
                            "       , '" + escapeSql(probeFilter) + "'                  \n" + 
                            "       , '" + escapeSql(filterType) + "'                   \n" +
                            "       , '" + escapeSql(inputFile) + "'                    \n" + 
                            "       , '" + escapeSql(objectType) + "'                   \n" +
                            "       , '" + escapeSql(sourceDir) + "'                    \n" + 
                            "       , '" + escapeSql(targetDir) + "'                    \n" +
                            "       , '" + escapeSql(recursiveSearch) + "'              \n" +
                            "       ,  " + daysModified + "                  \n" +
                            "       , '" + escapeSql(modifiedBy) + "')                  \n" ; 
            } else {
                // MODULE and REPORT_NAME are set to the values matched in the WHERE clause, so
                // they do not change, and CATEGORY and CONFIG_ID are left as they are.
                sqlScript =  " UPDATE CONFIG_DETAIL                              \n"  + 
                             "    SET MODULE           = '" + escapeSql(module) + "'            \n" +
                             "       , REPORT_NAME     = '" + escapeSql(reportName) + "'        \n" +
                             "       , PROBE_FILTER    = '" + escapeSql(probeFilter) + "'       \n" +
                             "       , FILTER_TYPE     = '" + escapeSql(filterType) + "'        \n" +
                             "       , INPUT_FILE      = '" + escapeSql(inputFile) + "'         \n" +
                             "       , OBJECT_TYPE     = '" + escapeSql(objectType) + "'        \n" +  
                             "       , SOURCE_DIR      = '" + escapeSql(sourceDir) + "'         \n" +
                             "       , TARGET_DIR      = '" + escapeSql(targetDir) + "'         \n" +
                             "       , RECURSIVE_SEARCH = '" + escapeSql(recursiveSearch) + "'  \n" +
                             "       , DAYS_LAST_MODIFIED  = " + daysModified + "    \n" +
                             "       , MODIFIED_BY     = '" + escapeSql(modifiedBy) + "'        \n" +
                             "  WHERE CONFIG_ID        = " + configID + "            \n" +
                             "    AND CATEGORY         = '" + escapeSql(category) + "'          \n" +
                             "    AND MODULE           = '" + escapeSql(module) + "'            \n" +
                             "    AND REPORT_NAME      = '" + escapeSql(reportName) + "'        \n" ;
            }  
           // A Derby error from the statement throws from executeSQLScript, so the commit and the
           // printout below are skipped and the error is printed instead.
           executeSQLScript(sqlScript, conn);
           conn.commit();
            System.out.println("sqlScript: " + sqlScript);
        } catch (Exception ex) {
            System.out.println("saveConfigDetail Error: " + ex);
        } 
        
        return retval;
    }
    
      
    /**
     * Encodes the text as UTF-8 bytes and wraps them in an in-memory stream for setAsciiStream.
     * The writer must be closed before toByteArray so that its buffered characters reach b, and
     * the try-with-resources does that. A null content throws NullPointerException from write.
     */
    ByteArrayInputStream getAsciiStream(String content) throws Exception {     
         ByteArrayOutputStream b = new ByteArrayOutputStream();       
          try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(b, "UTF8"))) 
          {
              w.write(content);
          }

         return new ByteArrayInputStream(b.toByteArray());
    }
    
    /**
     * Chooses INSERT or UPDATE by the exact ID, module and report match from isDataQueryExists,
     * then binds every value as a parameter. The query texts go in as streams because their
     * columns are CLOBs. Any exception is rethrown after the statement is closed, and the commit
     * runs only after a successful execute. The result is 0.
     */
    public int saveDataQuery(int configID, 
                             String module, 
                             String reportName,
                             String sourceDataQuery, 
                             String targetDataQuery,
                             String columnList,
                             String keyColumns,
                             String exceptionOnly) 
                             throws SQLException, Exception {
        String sqlScript = "";   
        int retval = 0; 
        PreparedStatement ps = null;
        
        try {                             
            if (!isDataQueryExists(embeddedDB, configID, module, reportName)) {
                sqlScript = " INSERT INTO CONFIG_DATA_QUERIES        \n"  +
                            "       ( CONFIG_ID                          \n" +
                            "       , MODULE                             \n" + 
                            "       , REPORT_NAME                        \n" +
                            "       , SOURCE_QUERY                       \n" + 
                            "       , TARGET_QUERY                       \n" +
                            "       , COLUMN_LIST                        \n" +
                            "       , KEY_COLUMNS                        \n" + 
                            "       , EXCEPTION_ONLY  )                  \n" +
                            " VALUES( ?                                  \n" +                             
                            "       , ?                                  \n" +
                            "       , ?                                  \n" + 
                            "       , ?                                  \n" +
                            "       , ?                                  \n" + 
                            "       , ?                                  \n" +
                            "       , ?                                  \n" + 
                            "       , ?    )                             \n" ;
                // Every argument is bound through the eight placeholders; none is placed into the
                // SQL text itself.
                ps = embeddedDB.prepareStatement(sqlScript);
                // Pre-increment makes the first index 1. The INSERT binds 1 ID, 2 module, 3
                // report, 4 and 5 the two queries, 6 column list, 7 key columns and 8 exception
                // flag, matching the placeholder order.
                int position = 0;
                ps.setInt(++position, configID);
                ps.setString(++position, module);     
                ps.setString(++position, reportName);                
                ps.setAsciiStream(++position, getAsciiStream(sourceDataQuery));
                ps.setAsciiStream(++position, getAsciiStream(targetDataQuery));
                ps.setString(++position, columnList);
                ps.setString(++position, keyColumns);
                ps.setString(++position, exceptionOnly); 
            } else {
                sqlScript =  " UPDATE CONFIG_DATA_QUERIES                \n"  + 
                              "    SET  SOURCE_QUERY     = ?              \n" + 
                              "       , TARGET_QUERY     = ?              \n" +
                              "       , COLUMN_LIST      = ?              \n" + 
                              "       , KEY_COLUMNS      = ?              \n" +
                              "       , EXCEPTION_ONLY   = ?              \n" + 
                              "  WHERE CONFIG_ID         = ?              \n" +
                              "    AND MODULE            = ?              \n" +
                              "    AND REPORT_NAME       = ?              \n" ;     
                ps = embeddedDB.prepareStatement(sqlScript);
                // In the UPDATE the SET values come first, 1 to 5, then the WHERE keys: 6 ID, 7
                // module, 8 report. The binding order must follow the placeholders as written.
                int position = 0;
                ps.setAsciiStream(++position, getAsciiStream(sourceDataQuery));
                ps.setAsciiStream(++position, getAsciiStream(targetDataQuery));
                ps.setString(++position, columnList);
                ps.setString(++position, keyColumns);
                ps.setString(++position, exceptionOnly); 
                ps.setInt(++position, configID);
                ps.setString(++position, module);     
                ps.setString(++position, reportName);                
            }
            ps.execute();
            embeddedDB.commit();
        } catch (Exception ex) {
            throw ex;
        } finally {
             // Closes the prepared statement whether execute succeeded or not; ps stays null only
             // if prepareStatement failed, and then nothing is closed.
             if (ps != null) {ps.close();}
        }
        
        return retval;
    }
    
    /**
     * The attribute is a column of CONFIG_DATA_QUERIES such as SOURCE_QUERY; with empty module and
     * report, the first row for the ID is read.
     */
    public String getDataQuery(int configID, String attributeName) throws Exception {
        String module = "";
        String reportName = "";
        return getDataQuery(configID, attributeName, module, reportName);
    }   
    
    /**
     * Adds the module filter only.
     */
    public String getDataQuery(int configID, String attributeName, String module) throws Exception {
        String reportName = "";
        return getDataQuery(configID, attributeName, module, reportName);
    }     
    
    /**
     * Puts attributeName into the SQL as a column name, since placeholders can only carry values,
     * and binds ID, module and report. Only the first row is read. No row or any error gives the
     * empty string.
     */
    public String getDataQuery(int configID, String attributeName, String module, String reportName) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        String dataQuery = "";
        String sqlScript = "";
        
        try {
            
            sqlScript = " SELECT " + attributeName +"            \n" +
                        "   FROM CONFIG_DATA_QUERIES          \n" +
                        "  WHERE CONFIG_ID = ?                \n" ;
            // Placeholders for module and report are appended only when those filters are used, so
            // one to three parameters get bound.
            if (!module.equals("")) {
                sqlScript= sqlScript + "  AND MODULE      =    ?          \n" ;
            } 
             if (!reportName.equals("")) {
                sqlScript= sqlScript + "  AND REPORT_NAME =   ?           \n" ;
            } 
           System.out.println("sqlScript  -->" + sqlScript);
           ps = embeddedDB.prepareStatement(sqlScript);
           ps.setInt(1, configID);
           if (!module.equals("")) {
                ps.setString(2, module);     
            }
            if (!reportName.equals("")) {
                 // The report's index depends on whether a module placeholder was added. With
                 // module empty and report R, the SQL has two placeholders and R goes to 2; with
                 // both set, module is 2 and report 3.
                 ps.setString(module.equals("") ? 2 : 3, reportName);   
            }  
           rs = ps.executeQuery();
           if (rs.next()) {
                // The two query columns are CLOBs and are read as streams, and a null CLOB throws
                // and ends with the empty string. Every other column is read as a plain string,
                // which may be null.
                if (attributeName.equals("SOURCE_QUERY") || attributeName.equals("TARGET_QUERY")) {
                    dataQuery = getClobContent(rs.getClob(1));
                } else {
                    dataQuery = rs.getString(1);
                }
             }
         } catch (Exception e) {
             System.out.println("getDataQuery error -->" + e);
         } 
        return dataQuery;
     }
      
    /**
     * Copies the CLOB's ASCII stream into memory 4096 bytes at a time. Closing the buffered output
     * stream flushes its last bytes into bs before toString, which decodes them with the platform
     * default charset. A null CLOB throws NullPointerException to the caller.
     */
    String  getClobContent(Clob clobContent) throws Exception {  
      String stringContent = "";                   
        ByteArrayOutputStream bs;
        try (BufferedInputStream in = new BufferedInputStream(clobContent.getAsciiStream())) {    
            bs = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(bs);
            byte[] ioBuf = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(ioBuf)) != -1) {
                out.write(ioBuf, 0, bytesRead);
            }
            
            out.close();        
        }
        stringContent = bs.toString();
        return stringContent;
    }
            
    /**
     * The column order is module, report, source query, target query, column list, key columns and
     * exception flag, and getDataConfigDetail reads them by that position. SQL errors are caught
     * here and give null. The statement stays open so the result set remains readable.
     */
    public ResultSet getDataConfigDetails(int configID)  throws SQLException  {
        ResultSet rs = null;
       try {
           String sqlScript =  "      SELECT MODULE                            \n" +
                               "           , REPORT_NAME                       \n" +
                               "           , SOURCE_QUERY                      \n" +
                               "           , TARGET_QUERY                     \n" +
                               "           , COLUMN_LIST                      \n" +
                               "           , KEY_COLUMNS                      \n" +
                                "           , EXCEPTION_ONLY                   \n" +
                               "       FROM CONFIG_DATA_QUERIES               \n" +
                               "      WHERE CONFIG_ID = " + configID + "          \n" ;   
         
           Statement st = embeddedDB.createStatement();
           rs = st.executeQuery(sqlScript);
       } catch (SQLException e) {}
       return rs;
    }
    
    /**
     * Only creates a Date; it opens no connection and touches no table.
     */
    public static void main(String[] args) throws IOException  {
         Date date = new Date();
         date = new Date();
    }
  
}
