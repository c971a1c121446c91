/*
 * Compares database objects between a source and a target Oracle database and writes the results
 * to an Excel report. A Derby repository under java.io.tmpdir holds the working state. Objects are
 * listed from the source into OBJECT_COMPARISON_DETAIL with status NEW, each with a companion
 * GRANT row. The listing works either from a name regex plus a comma-separated type list, or from
 * rows of an Excel sheet. compareDefinition() spreads those rows over a thread pool, runs the
 * type-specific check and the grant check on pooled source and target connections, and writes each
 * row's status and text back. The repository, both pools and tblPrefix must be set before listing
 * or comparing.
 */
package validators;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;
import difflib.myers.MyersDiff;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import utils.DBConnectionManager;
import utils.DBExtractor;
import utils.ExcelHandler;
import utils.ExecutionService;

/**
 * Every constructor ends in initialize(), so settings are read from the ConfigData once, when the
 * object is built. The Swing widgets are optional: logMessage() and updateProgress() check their
 * widget for null before using it.
 */
public final class ObjectsValidator{

    static final org.apache.log4j.Logger logger =  org.apache.log4j.Logger.getLogger(ObjectsValidator.class);
    /**
     * Source of every setting copied in initialize(); later changes to it are not picked up unless
     * initialize() runs again.
     */
    private ConfigData config;
    private JTextArea logTextArea ;
    private JProgressBar progressBar;
    /**
     * Set only by the four-argument constructor, together with table. updateProgress() repaints
     * table whenever this is non-null, so the two must be supplied together.
     */
    private ElroTor.ProbeITProgressBar progressBarObj;
    private JTable table;
    private String embeddedDBName;
    /**
     * Driver class names read from resource/Config.properties. derbyDriver is loaded with
     * Class.forName before each Derby connect or shutdown.
     */
    private String derbyDriver;
    private String oracleDriver;
    /**
     * Starts as the source server from the config, and is used that way to build the pool.
     * initializeDBNames() then replaces it with the name the database reports. That name is
     * written to every repository row and used as a folder name for saved definition files.
     */
    private String sourceDBName;
    private String sourceDBUsr;
    private String sourceDBPwd;
    /**
     * Same life cycle as sourceDBName, but for the target side. It also appears in the "is not
     * existing in" message.
     */
    private String targetDBName;
    private String targetDBUsr;
    private String targetDBPwd;
    /**
     * Derby repository connection with auto-commit off. It is set by startEmbeddedDB() and stays
     * null until then, or if connecting fails. Every repository write commits explicitly.
     */
    private Connection embeddedDB;
    private DBConnectionManager srcConnMgr;
    private DBConnectionManager trgConnMgr;
    /**
     * Either "DBA_" or "USER_", chosen by extractObjects() from the source's access to
     * DBA_OBJECTS. It is pasted in front of every dictionary view name, so it must be set before
     * any extract or compare method runs. The value found on the source is also used unchanged for
     * target queries.
     */
    private String tblPrefix;
    /**
     * Regular expression matched against object names with REGEXP_LIKE in PATTERN mode. Before use
     * it is upper-cased, except for its backslash escapes.
     */
    private String searchPattern;
    /**
     * The exact value "PATTERN" selects regex listing with the last-DDL-date filter. Any other
     * value reads objects from the Excel file at objectListFileName and matches names exactly.
     */
    private String filterType;
    /**
     * Path of the workbook listing objects by name and type, used when filterType is not PATTERN.
     */
    private String objectListFileName;
    /**
     * Comma-separated object types for PATTERN mode. Each token is used as a REGEXP_LIKE pattern
     * on OBJECT_TYPE.
     */
    private String objectTypes;
       /**
        * Full report path, <outputFolder>/<reportName>.xlsx, built in initialize() and bound to
        * the excel handler.
        */
       private String comparisonReport;
       /**
        * Root for the report and for saved .sql definitions:
        * output/<configName>/<category>/<module>, relative to the working directory.
        */
       private String outputFolder;
    /**
     * Age limit in days for PATTERN listing: only objects whose last_ddl_time falls within this
     * many days of SYSDATE are listed. For example, 7 keeps objects changed in the last week.
     */
    private int deploymentDays;    
    /**
     * Handler bound to comparisonReport. generateReport() writes through it, and the file-list
     * extraction also uses its helpers to read rows of the input workbook.
     */
    private ExcelHandler excel;
        
        

  public ObjectsValidator(ConfigData config) {
        this.config = config;
        initialize();
    }
  
  public ObjectsValidator(ConfigData config,JProgressBar progress) {
        this.config = config;
        this.progressBar = progress;
        initialize();
    }  

  public ObjectsValidator(ConfigData config, JTextArea log, JProgressBar progress) {
        this.config = config;
        this.logTextArea = log;
        this.progressBar = progress;
        initialize();
    }  

   /**
    * Only constructor that wires the ProbeITProgressBar and its JTable. The plain JProgressBar
    * stays null here, so only the ProbeITProgressBar branch of updateProgress() is active.
    */
   public ObjectsValidator(ConfigData config, JTextArea logTextArea, 
           ElroTor.ProbeITProgressBar progressBarObj, JTable table) {
       this.config = config;
       this.logTextArea = logTextArea;
       this.progressBarObj= progressBarObj;
       this.table= table;
       initialize();
   }
   
    /**
     * Moves an existing report aside instead of overwriting it. The file is renamed in the same
     * folder, with its own last-modified time inserted before the extension. For example,
     * Report.xlsx becomes Report_, then the formatted time, then .xlsx. Nothing happens when the
     * file does not exist.
     */
    void archiveFile(String filePath){
        File file = new File(filePath);
        if (file.exists()){
            SimpleDateFormat sdf = new SimpleDateFormat("YYYY-MM-dd HH-mm-ss");
            String timeStamp= sdf.format(file.lastModified());
            String archiveFilePath = filePath.replaceAll(".xlsx","");
            archiveFilePath = archiveFilePath+"_"+timeStamp+".xlsx";
            File archiveFile = new File(archiveFilePath);
            file.renameTo(archiveFile);
        }
    }
   
    /**
     * Builds its own ConfigData; main() creates the validator this way.
     */
    public ObjectsValidator()   {
        config = new ConfigData();
        initialize();
    }
    
    public ConfigData getConfiguration() {
        return config;
    }
    
    public DBConnectionManager getSrcConManager() {
        return srcConnMgr;
    }

    public DBConnectionManager getTrgConManager() {
        return trgConnMgr;
    }    
    
    /**
     * If called before startConnectionManager(), this is the server the target pool connects to.
     * initializeDBNames() overwrites it afterwards with the reported database name.
     */
    public void setTargetDBName(String name) {
        this.targetDBName = name;
    }
    
    /**
     * Null before startEmbeddedDB() and closed after stopEmbeddedDB().
     */
    public Connection getEmbeddedDB() {
        return embeddedDB;
    }    
    
     /**
      * Same timing rule as setTargetDBName(): before startConnectionManager() it picks the source
      * server, and afterwards it is replaced by the reported name.
      */
     public void setSourceDBName(String name) {
        this.sourceDBName = name;
    } 
     
     public ProbeITProgressBar getProgressBar(){
         return progressBarObj;
     }
     
     public JTable getTable(){
         return this.table;
     }
     
     public int getDeploymentDays(){
         return this.deploymentDays;
     }
     
     public String getObjectTypes(){
         return this.objectTypes;
     }     
     
     public String getObjectListFileName(){
         return this.objectListFileName;
     }    
     
     public String getFilterType(){
         return this.filterType;
     }     
     
     public String getSearchPattern(){
         return this.searchPattern;
     }      
    
     /**
      * Copies settings from the ConfigData into fields and derives the output folder and report
      * path. It then archives any report already at that path. Example: config name DEV, category
      * Core, module Billing and report Objects give output/DEV/Core/Billing/Objects.xlsx.
      */
     public void initialize()   {
      Properties prop = new Properties();
        try {
            // The driver names come from resource/Config.properties, relative to the working
            // directory. An IOException here skips to the catch, which leaves outputFolder and
            // comparisonReport unset before the ExcelHandler below is built.
            prop.load(new FileInputStream("resource/Config.properties"));
        
            prop.load(new FileInputStream("resource/Config.properties"));
            this.derbyDriver = prop.getProperty("DERBY_DRIVER");
            this.oracleDriver = prop.getProperty("ORACLE_DRIVER");
            sourceDBName = config.getSourceServer();
            sourceDBUsr =  config.getSourceUser();
            sourceDBPwd =  config.getSourcePassword();
            targetDBName = config.getTargetServer();
            targetDBUsr =  config.getTargetUser();
            targetDBPwd =  config.getTargetPassword();
            this.searchPattern =  config.getProbeFilter();
            this.filterType =  config.getFilterType();
            this.objectListFileName = config.getInputFile();
            this.objectTypes =  config.getObjectType();
            this.deploymentDays = config.getDaysLastModified();
            String configName = config.getConfigName();
            String category = config.getCategory();
            String module = config.getModule();
            String reportFileName;
            this.outputFolder = "output/"+configName+"/"+category+"/"+module;
            File directory = new File(this.outputFolder);
            // mkdirs creates every missing level of the nested output path in one call.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            reportFileName = config.getReportName()+".xlsx";
            this.comparisonReport = outputFolder+"/"+reportFileName;
            System.out.println("comparisonReport DBO ======>"+comparisonReport);
            // Runs before the ExcelHandler below is bound to the same path, so a previous report
            // has already been moved away by the time this run writes there.
            archiveFile(this.comparisonReport);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        excel = new ExcelHandler(this.comparisonReport);
        
        // Derby database name; spaces are removed and the name becomes a directory under
        // java.io.tmpdir and part of a JDBC URL. Example: ID 3, module "Core Billing", report
        // "Daily Check" give dbDBO3CoreBillingDailyCheck.
        String dbNameStr = "dbDBO"+config.getConfigID()+config.getModule()+config.getReportName();
        dbNameStr=dbNameStr.replaceAll(" ", "");
        this.embeddedDBName = dbNameStr;
    }
     
    /**
     * Appends a line to the attached text area, if there is one: "E" in red, "S" in dark gray, "I"
     * in blue; any other type is ignored. setForeground colours the whole JTextArea, so all
     * existing text takes the latest colour. Moving the caret to the end scrolls to the newest
     * line. messageType must be non-null whenever a text area is attached.
     */
    public void logMessage(String messageType,String message){
        
        if(logTextArea!=null){
            if (messageType.equals("E")){
                logTextArea.setForeground(Color.RED);
                logTextArea.append(message);
                logTextArea.append("\n");
                logTextArea.setCaretPosition(logTextArea.getDocument().getLength());                
                }
            if (messageType.equals("S")){
                logTextArea.setForeground(Color.DARK_GRAY);
                logTextArea.append(message);
                logTextArea.append("\n");
                logTextArea.setCaretPosition(logTextArea.getDocument().getLength());                
                }
            if (messageType.equals("I")){
                logTextArea.setForeground(Color.BLUE);
                logTextArea.append(message);
                logTextArea.append("\n");
                logTextArea.setCaretPosition(logTextArea.getDocument().getLength());                
                }
            }
        }
    
     /**
      * Pushes a percentage to whichever progress widgets are attached. process() uses 5, 10, 20,
      * 90 and 100, and compareDefinition() fills the range from 20 to 90. At exactly 100 the
      * JProgressBar text becomes "Click to view report" and the ProbeITProgressBar text becomes
      * "View Report".
      */
     public void updateProgress(int value) {
        if(progressBar!=null){
              progressBar.setValue(value);
              progressBar.setString(value+"%");
              progressBar.setStringPainted(true);
              if (value==100){
                 progressBar.setString("Click to view report");
                 progressBar.setStringPainted(true);
                }
            }
        
        if(progressBarObj!=null){
              progressBarObj.setValue(value);
              progressBarObj.setStringPainted(true);
              // The ProbeITProgressBar branch redraws table after each change, so table must be
              // non-null here.
              table.repaint();
              if (value==100){
                 progressBarObj.setString("View Report");
                 progressBarObj.setStringPainted(true);
                 table.repaint();
                }
            }  
        
    }
    
    /**
     * Packs a comparison result into the map that updateComparisonResult() reads: key CODE holds
     * SUCCESS or FAILED, and key MESG holds the detail text. Every compare method returns its
     * result through here.
     */
    public HashMap setMsg(String statusCode, String statusMessage) throws IOException {    
         HashMap statusMap = new HashMap();
        try{
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage);
        } catch (Exception e) {
          logger.error("setMsg Error: " + e);
        }
          return statusMap;
    }       

    /**
     * Looks up a table by exact name in Derby's SYS.SYSTABLES. Derby stores unquoted identifiers
     * in upper case, so callers pass upper-case names. Any error is logged and reported as false,
     * in which case createRepository() skips the drop and goes straight to the create.
     */
    public boolean existsTable(Connection conn, String tableName) throws SQLException {
        boolean isExists = false;
        String sqlQry;
        Statement st = null;
        ResultSet rs = null;

        try {
              sqlQry   = " SELECT 'X' FROM SYS.SYSTABLES    WHERE TABLENAME = '" + tableName + "' ";
              st = conn.createStatement();
              rs = st.executeQuery(sqlQry);
              while (rs.next()) {
                    isExists = true;
                }
        }catch (Exception ex) {
            logger.error("existsTable Error " + ex);
        }  finally{
          try{
              st.close();
            }  catch (Exception xe){
                  logger.error("existsTable Error: " + xe);
            }
          }
        return(isExists);
    }

    /**
     * Drops and recreates the two repository tables, so each run starts empty. COMPARISON_TEXT is
     * VARCHAR(4000), the limit that compareFile() keeps its diff text under. Each table has its
     * own try block, so a failure on the first table still lets the second be built. Errors are
     * logged rather than thrown, despite the throws clause.
     */
    public void createRepository()   throws SQLException {
        Statement st = null;
        String createTable;
        String tableName = "OBJECT_COMPARISON_DETAIL";
        try {
            logger.debug("Inside createSetupRepository ");
            st   = embeddedDB.createStatement();
            createTable  =  " CREATE TABLE "+ tableName+"             \n"
                          + "   ( SOURCE_DB          VARCHAR(100)                   \n"
                          + "   , TARGET_DB          VARCHAR(100)                   \n"
                          + "   , OBJECT_OWNER       VARCHAR(100)                   \n"
                          + "   , OBJECT_TYPE        VARCHAR(100)                   \n"
                          + "   , OBJECT_NAME        VARCHAR(100)                   \n"
                          + "   , COMPARISON_STATUS  VARCHAR(100)                   \n"
                          + "   , COMPARISON_TEXT    VARCHAR(4000))                 \n";
            // The drop comes first because CREATE TABLE fails when a table of that name already
            // exists.
            if (existsTable(embeddedDB,tableName)) {
                    logger.debug(" . . . . Dropping table "+ tableName);
                    st.execute("DROP TABLE "+ tableName);
            } 
            logger.debug(" . . . . creating table "+ tableName);
            st.execute(createTable);
        } catch (Exception ex) {
            logger.error("createSetupRepository Error while creating Table " + tableName+ "-->" + ex);
        }  finally{
          try{
              st.close();
            }  catch (Exception xe){
                logger.error("Finally createSetupRepository Error while creating Table " + tableName+ "-->" + xe);
            }
        }

        tableName = "GRANT_COMPARISON_DETAIL" ;
        try {
            logger.debug("Inside createSetupRepository ");
            st   = embeddedDB.createStatement();
            createTable  =  " CREATE TABLE "+ tableName+"             \n"
                          + "   ( SOURCE_DB          VARCHAR(100)                   \n"
                          + "   , TARGET_DB          VARCHAR(100)                   \n"
                          + "   , OBJECT_OWNER       VARCHAR(100)                   \n"
                          + "   , OBJECT_TYPE        VARCHAR(100)                   \n"
                          + "   , OBJECT_NAME        VARCHAR(100)                   \n"
                          + "   , COMPARISON_STATUS  VARCHAR(100)                   \n"
                          + "   , COMPARISON_TEXT    VARCHAR(4000))                 \n";
            if (existsTable(embeddedDB,tableName)) {
                    logger.debug(" . . . . Dropping table "+ tableName);
                    st.execute("DROP TABLE "+ tableName);
            } 
            logger.debug(" . . . . creating table "+ tableName);
            st.execute(createTable);
        } catch (Exception ex) {
            logger.error("createSetupRepository Error while creating Table " + tableName+ "-->" + ex);
        }  finally{
          try{
              st.close();
            }  catch (Exception xe){
                logger.error("Finally createSetupRepository Error while creating Table " + tableName+ "-->" + xe);
            }
        }
    }

    /**
     * Opens a fresh repository through getDBConnection(), which first deletes any leftover copy,
     * and turns auto-commit off. Repository writes therefore commit themselves. If the connection
     * comes back null, setAutoCommit throws, the error is only logged, and embeddedDB stays null
     * for later steps.
     */
    public void startEmbeddedDB()   throws  IOException {
     try {
       logger.error("Connecting Repository DB (URL=" + embeddedDBName);    
       embeddedDB = getDBConnection(embeddedDBName);
       embeddedDB.setAutoCommit(false);
    } catch (Exception ex) {
       logger.error("Error while startEmbeddedDB :" + ex);
    }
  }
    
    /**
     * Recursively deletes a directory with commons-io FileUtils. An IOException is logged and the
     * caller carries on.
     */
    public void deleteFolder(String folderName) {
        try {
                File path = new File(folderName);
                FileUtils.deleteDirectory(path);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
      
    /**
     * Shuts one Derby database down through a ";shutdown=true" URL, then deletes its directory.
     * Derby reports a successful single-database shutdown by throwing an SQLException from
     * getConnection, so the "shutdown error" log line also appears on the normal path. The delete
     * runs after the shutdown, when Derby no longer has the files open.
     */
    void shutdownEmbeddedDB(String dbName) throws SQLException {
        String connectionURL = "";
        Connection conn = null;
        String tempDir = System.getProperty("java.io.tmpdir");
        System.out.println("tempDir ++++++++++>"+tempDir);
        connectionURL = "jdbc:derby:"+tempDir+"/"+dbName+";shutdown=true";
        try {
            Class.forName(this.derbyDriver);
            logger.error(derbyDriver + " loaded. ");
          } catch (ClassNotFoundException e) {
            System.err.print("DRIVER Class not found  " + e);
          }

        try {
            conn = DriverManager.getConnection(connectionURL);
            logger.error("Connected to database " + dbName);
            conn.setAutoCommit(false);
          } catch (Exception ex) {
            logger.error("shutdown error -->" + ex);
          }
        deleteFolder(tempDir+"/"+dbName);
    }  

    
    /**
     * Commits, closes and then shuts down and deletes the repository, in that order. All
     * comparison results are gone after this call, so generateReport() must run before it.
     */
    public void stopEmbeddedDB()   throws  IOException {
     try {
       logger.error("Connecting Repository DB (URL=" + embeddedDBName);
       if (embeddedDB != null){
         embeddedDB.commit();
         embeddedDB.close();
        }
       shutdownEmbeddedDB(embeddedDBName);
    } catch (Exception ex) {
       logger.error("Error in stopEmbeddedDB:" + ex);
    }
  }
    
   /**
    * Builds one connection pool for the source and one for the target from the server, user and
    * password fields, then calls initializeDBNames(), which swaps the server values for database
    * names. Any exception is only logged, and a manager that was not created stays null for later
    * callers.
    */
   public void startConnectionManager() {
        try {
            logger.error("before cretaing srcConnMgr");        
            srcConnMgr = new DBConnectionManager(this.sourceDBName,this.sourceDBUsr,this.sourceDBPwd);        
            logger.error("before cretaing srcConnMgr pool");
            srcConnMgr.createPool();
            logger.error("before cretaing trgConnMgr ");
            trgConnMgr = new DBConnectionManager(this.targetDBName,this.targetDBUsr,this.targetDBPwd);
            logger.error("before cretaing trgConnMgr pool");
            trgConnMgr.createPool();
            initializeDBNames();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
  }
   /**
    * Requires both managers to exist. Call it only after the last compare, once no worker still
    * borrows connections.
    */
   public void stopConnectionManager() {
       srcConnMgr.destroyPool();
       trgConnMgr.destroyPool();
  }  
   
   /**
    * Borrows one connection from each pool just long enough to ask the database for its name.
    * After this, sourceDBName and targetDBName are the labels written to SOURCE_DB and TARGET_DB
    * and used as folder names for saved definitions.
    */
   public void initializeDBNames(){
                try {
                    Connection srcConn =srcConnMgr.getConnection();
                    logger.error("srcConn:"+srcConn);
                    sourceDBName = getDatabaseName(srcConn);
                    logger.error("sourceDBName:"+sourceDBName);
                    srcConnMgr.closeConnection(srcConn);

                    Connection trgConn =trgConnMgr.getConnection();
                    logger.error("trgConn:"+trgConn);
                    targetDBName =getDatabaseName(trgConn);
                    logger.error("targetDBName:"+targetDBName);
                    trgConnMgr.closeConnection(trgConn);
                } catch (IOException ex) {
                    java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
                }     
   }
   
   /**
    * Reads NAME from v$database. If that query raises an SQLException, it falls back to
    * GLOBAL_NAME cut before its first dot; for example, SALES.CORP.LOCAL gives SALES. When several
    * rows come back, the last one wins. If both queries fail, the result is the empty string.
    */
   public static String getDatabaseName(Connection connDB) throws IOException {
       Statement stmt = null;
       ResultSet rs = null;
       String dbName = "";
       String sql = "";
       try {
           logger.error("connDB:"+connDB);
           sql = "SELECT name FROM v$database ";
           stmt = connDB.createStatement();
           rs = stmt.executeQuery(sql);
           while (rs.next()){
               dbName = rs.getString(1);
               logger.error("dbName:"+dbName);
           }
       } catch (SQLException ex1) {
           try{
               sql = "SELECT SUBSTR(GLOBAL_NAME,1,INSTR(GLOBAL_NAME,'.')-1) from GLOBAL_NAME ";
               stmt = connDB.createStatement();
               rs = stmt.executeQuery(sql);
               while (rs.next()){
                   dbName = rs.getString(1);
               }
           } catch (SQLException ex2) {
               logger.error("Error getDatabaseName:" + ex2);
           }
       }
       return(dbName);
   }   
   
    /**
     * Borrows a source connection for the probe below and returns it to the pool. The local
     * default is always replaced by the probe's result.
     */
    public String getTblPrefix(DBConnectionManager connMgr) throws IOException{
        String tblPrefix="USER_";
        Connection connDB =connMgr.getConnection();
        tblPrefix = getTblPrefix(connDB);
        connMgr.closeConnection(connDB);
        return tblPrefix;
    }
    
    /**
     * Chooses which dictionary views to query. If DBA_OBJECTS can be read and returns at least one
     * row, the prefix is DBA_; otherwise it is USER_. ROWNUM <= 5 caps the count so the probe
     * stays small. Any error from the query also falls back to USER_.
     */
    public String getTblPrefix(Connection connDB) throws IOException{
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String tblPrefix = "USER_";
        int objCount;
        try {
            stmt = connDB.createStatement();
            sqlQuery  =  " SELECT COUNT(1)               \n"
                       + "   FROM DBA_OBJECTS             \n" 
                       + "  WHERE ROWNUM <= 5             \n";
            logger.error("sqlQuery:\n"+sqlQuery);
            rs = stmt.executeQuery(sqlQuery);
            while (rs.next()) {
                objCount = rs.getInt(1);
                if(objCount > 0) tblPrefix ="DBA_";
                else tblPrefix ="USER_";
            }            
        } catch (Exception ex) {
            logger.error("getDataDictPrefix :\n" + ex);
            tblPrefix ="USER_";
        }
        return tblPrefix;
    }

  /**
   * Splits objectTypes on commas and lists the matching objects of each type, all on one borrowed
   * source connection. Example: "TABLE,VIEW" gives one call with TABLE and one with VIEW. Each
   * token is an unanchored regex, so TABLE also lists TABLE PARTITION rows. Tokens are not
   * trimmed, so "TABLE, VIEW" passes " VIEW" with its leading space.
   */
  public void extractObjectPattern(DBConnectionManager connMgr,
            String searchPattern, String objectTypes) throws IOException {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";
        Connection connDB = null;
        try {
            connDB = connMgr.getConnection();
            logger.error("Inside extractObjectsList Before executing Query.");
            logger.error("objectTypes="+objectTypes);
            String objectName =searchPattern;
            String objectType="";
            StringTokenizer st = new StringTokenizer(objectTypes,",");
            while (st.hasMoreTokens()) {
                objectType = st.nextToken();
                logger.error("objectType: "+objectType);
                extractObjectList(connDB,objectType,objectName);                
             } 
            connMgr.closeConnection(connDB);
        } catch (Exception e1) {
            logger.error("extractObjectPattern: " + e1);
        }
    } 
  
  /**
   * Reads the first sheet of the input workbook. Column A is the object name and column B the
   * object type, and each row is listed through extractObjectList() with an exact name match. The
   * workbook is opened with its own ExcelHandler, while row and cell access goes through the
   * report handler's helpers.
   */
  public void extractObjectListFile(DBConnectionManager connMgr, String inputFile) throws IOException {
      File file = new File(inputFile);
      Connection connDB = null;
      try {
          ExcelHandler handler = new ExcelHandler(inputFile);
          Workbook book = handler.openBook();
          Sheet sheet = handler.openSheet(0);
          connDB =connMgr.getConnection();
          List<Row> rows = excel.getRows(sheet);
          for (Row row : rows) {
              String objectName = excel.getCellValue(row.getCell(0));
              String objectType = excel.getCellValue(row.getCell(1));
              extractObjectList(connDB,objectType,objectName);
            }
          connMgr.closeConnection(connDB);

      } catch (IOException ex) {
          logger.error("extractObjectList Error: " + ex);
      }
  }    
    /**
     * Looks up matching objects in the source dictionary and inserts two NEW rows into
     * OBJECT_COMPARISON_DETAIL for each hit. One row carries the real type; the other carries type
     * GRANT, for the grant check. Type and name are upper-cased first, since the dictionary stores
     * unquoted names in upper case.
     */
    public void extractObjectList(Connection connDB,String objectType, String objectName) throws IOException{
        PreparedStatement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";
        try {
           logger.error("Inside extractObjectsList Before executing Query.");
            objectType=objectType.toUpperCase();
            // Upper-cases the name or pattern but not a pattern's escapes (\d must not become \D)
            objectName = Pattern.compile("\\\\.|[^\\\\]+").matcher(objectName)
                    .replaceAll(m -> Matcher.quoteReplacement(m.group().startsWith("\\") ? m.group() : m.group().toUpperCase()));
            // Four query shapes. The DBA_ views have an owner column; the USER_ views do not, so
            // the session's user pseudo-column stands in for it. PATTERN mode regex-matches the
            // name and keeps only objects with DDL in the last deploymentDays days. The other mode
            // matches the name exactly, with no date limit. Example: deploymentDays 30 adds
            // last_ddl_time >= SYSDATE - 30.
            if (tblPrefix.equals("DBA_")){
               if (filterType.equals("PATTERN")){
                    sqlQuery = " SELECT DISTINCT owner                                           \n" +
                               "       , object_type                                              \n" +
                               "       , object_name                                              \n" +
                               "   FROM "+tblPrefix+"objects                                  \n" +
                               "  WHERE REGEXP_LIKE(object_name,?)                            \n" +
                               "    AND last_ddl_time >= SYSDATE - "+deploymentDays+"         \n" +                        
                               "    AND REGEXP_LIKE(OBJECT_TYPE,?)                            \n";
                 }  else{
                    sqlQuery = " SELECT DISTINCT owner                                      \n" +
                               "       , object_type                                              \n" +
                               "       , object_name                                              \n" +
                               "   FROM "+tblPrefix+"objects                                  \n" +
                               "  WHERE object_name = ?                                       \n" +                        
                               "    AND REGEXP_LIKE(OBJECT_TYPE,?)                            \n";
                }      
            }else{
                if (filterType.equals("PATTERN")){
                   sqlQuery = " SELECT DISTINCT user                                            \n" +
                              "      , object_type                                              \n" +
                              "      , object_name                                              \n" +
                              "   FROM "+tblPrefix+"objects                                  \n" +
                              "  WHERE REGEXP_LIKE(object_name,?)                            \n" +
                              "    AND last_ddl_time >= SYSDATE - "+deploymentDays+"         \n" +                        
                              "    AND REGEXP_LIKE(OBJECT_TYPE,?)                            \n";
                 } else{
                   sqlQuery = " SELECT DISTINCT user                                        \n" +
                              "      , object_type                                              \n" +
                              "      , object_name                                              \n" +
                              "   FROM "+tblPrefix+"objects                                  \n" +
                              "  WHERE object_name = ?                                       \n" +                        
                              "    AND REGEXP_LIKE(OBJECT_TYPE,?)                            \n";
                 }
            }                
            logger.error("sqlQuery:\n"+sqlQuery);
            // In all four shapes the name or pattern binds to the first placeholder and the type
            // regex to the second. deploymentDays is an int and is written straight into the query
            // text.
            stmt = connDB.prepareStatement(sqlQuery);
            stmt.setString(1, objectName);
            stmt.setString(2, objectType);
            rs = stmt.executeQuery();
            while (rs.next()) {
                try {
                    String objectOwner = rs.getString(1);
                    // The parameters are reused to hold each row's actual type and name; the
                    // original arguments are not needed once the query has run.
                    objectType = rs.getString(2);
                    objectName = rs.getString(3);
                    insertScript = " INSERT INTO object_comparison_detail       \n" +
                                   "         ( source_db                             \n" +
                                   "         , target_db                             \n" +
                                   "         , object_owner                          \n" +
                                   "         , object_type                           \n" +
                                   "         , object_name                           \n" +
                                   "         , comparison_status  )                  \n" +
                                   "  VALUES ( ?                                     \n" +
                                   "         , ?                                     \n" +
                                   "         , ?                                     \n" +
                                   "         , ?                                     \n" +
                                   "         , ?                                     \n" +
                                   "         , 'NEW' )                          \n";
                    logger.error(insertScript);
                    this.insertComparisonRow(insertScript, objectOwner, objectType, objectName);
                    logger.debug(insertScript);
                    // The GRANT row shares owner and name with the object row.
                    // compareDefinition(owner, type, name) later updates it by type GRANT.
                    this.insertComparisonRow(insertScript, objectOwner, "GRANT", objectName);
                } catch (SQLException | IOException e1){
                    logger.error("extractObjectsList Error while inserting object_comparison_detail:\n" +e1);
                }
            }
        } catch (SQLException e2){
            logger.error("extractObjectsList Error while quering "+tblPrefix+"objects : \n" +e2);
        } finally{
            try{
                if (stmt != null) stmt.close();
               }  catch (Exception xe){
                   logger.error("extractObjectsList Error: \n" + xe);
               }
        }
        
    }

    /**
     * Binds the resolved database names and the object's owner, type and name into the five
     * placeholders of insertScript. Each row is committed at once, because the repository runs
     * without auto-commit. A failed insert is logged and the listing continues.
     */
    private void insertComparisonRow(String insertScript, String objectOwner, String objectType, String objectName) throws SQLException, IOException {
        PreparedStatement ps = null;
        try {
            ps = this.embeddedDB.prepareStatement(insertScript);
            ps.setString(1, sourceDBName);
            ps.setString(2, targetDBName);
            ps.setString(3, objectOwner);
            ps.setString(4, objectType);
            ps.setString(5, objectName);
            ps.execute();
            this.embeddedDB.commit();
        }  catch (SQLException e) {
            logger.error("Error: executeSQLScript \n" + e+insertScript);
        }  finally{
            try{
                ps.close();
               }  catch (Exception xe){
                   logger.error("Error executeSQLScript: \n" + xe+insertScript);
               }
        }
    }
    
    
    /**
     * Writes a compare result onto the matching repository row, found by type, name and owner.
     * Values are placed inside single-quoted literals; compareFile() doubles quotes in diff text
     * for this, so O'NEIL is sent as O''NEIL. A map without CODE or MESG, such as the empty map
     * returned for an unhandled type, writes the text null into those columns.
     */
    public void updateComparisonResult(String objectOwner,String objectType,String objectName, HashMap statusMap) throws IOException{    
        String comparisonStatus = "";
        String comparisonText = "";
        String updateScript = "";
        try{
            comparisonStatus = (String) statusMap.get("CODE");
            comparisonText = (String) statusMap.get("MESG");        
            embeddedDB.setAutoCommit(false);
            updateScript = " UPDATE object_comparison_detail                   \n" +
                               "    SET comparison_status = '"+comparisonStatus+"' \n" +
                               "      , comparison_text   = '"+comparisonText+"'   \n" +
                               "  WHERE object_type = '"+objectType+"'             \n" +
                               "    AND object_name = '"+objectName+"'             \n" +
                               "    AND object_owner = '"+objectOwner+"'           \n";
            logger.error("updateScript="+updateScript);
            executeSQLScript(updateScript, embeddedDB);
        } catch (Exception e){
            logger.error("updateComparisonResult Error: \n" +e);
        }
    }
    
    /**
     * Returns "Y" when the connection's objects view lists an object with this exact type and
     * name, and "N" otherwise; an SQL error also gives "N". Owner is not part of the filter, so
     * with the DBA_ prefix an object in any schema counts.
     */
    public String isObjectAvailable(Connection conn,String objectType, String objectName) throws IOException {
        Statement stmt = null;
        String migratedVersion = "NA";
        String migrationStatus = "SUCCESS";
        String StatusMessage = "-";
        ResultSet rs = null;
        String isAvailable = "N";
        String sqlQuery = " SELECT 'Y'                                         \n" +
                          "  FROM "+tblPrefix+"objects aob                    \n" +
                          " WHERE aob.object_type = '"+objectType+"'          \n" +
                          "   AND aob.object_name = '"+objectName+"'            ";
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlQuery);
            while (rs.next()) {
                isAvailable = rs.getString(1);
            }
        } catch (SQLException e) {
            logger.error("isObjectAvailable Error: \n" + e);
        } finally{
            try{
                stmt.close();
               }  catch (Exception xe){
                   logger.error("Error: \n" + xe);
               }
        }
        return (isAvailable);
    }
    
      /**
       * Fetches the object's DDL with DBMS_METADATA.GET_DDL on the given connection and normalises
       * its layout for the line diff. No row, or an SQL error, returns the empty string.
       */
      public String extractObjectDefinition(Connection conn, String objectOwner, String objectType, String objectName) throws IOException {
        Statement stmt = null;
        String migrationStatus = "";
        String sqlQry = "";
        String objectDefinition = "";
        Clob clob =null;
        try {
            sqlQry = "  SELECT dbms_metadata.get_ddl('"+objectType+"','"+objectName+"','"+objectOwner+"')  \n" +
                     "    FROM DUAL                                                                          ";    
            logger.error(sqlQry);
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sqlQry);
            while (rs.next()) {
               clob = rs.getClob(1);                
            }
            // The steps run in order: trim the ends, drop spaces before each line break, collapse
            // runs of line breaks, then remove one leading whitespace character from each line.
            // Example: "  A  \n\n\n   B" becomes "A  \n\n\n   B", then "A\n\n\n   B", then "A\n
            // B", and finally "A\n  B".
            objectDefinition = clobToString(clob);
            objectDefinition = objectDefinition.trim();
            objectDefinition = objectDefinition.replaceAll(" *\n", "\n");
            objectDefinition = objectDefinition.replaceAll("\n{2,}", "\n");
            objectDefinition = objectDefinition.replaceAll("^[ |\t]*\n$", "");
            objectDefinition = objectDefinition.replaceAll("(?m)^\\s", "");
        } catch (SQLException e) {
          logger.error("extractObjectDefinition Error: \n" + e);
        } finally{
            try{
                stmt.close();
               }  catch (Exception xe){
                   logger.error("Error: \n" + xe);
               }
        }
      return (objectDefinition);
  }
    
    /**
     * Reads the CLOB line by line and appends \n after each line. CRLF endings therefore become
     * LF, and a non-empty result always ends in a line break, which the caller's trim removes.
     * Null gives the empty string, which is the case when GET_DDL returned no row.
     */
    public String clobToString(Clob clob) throws IOException, SQLException {
    if (clob == null)
        return "";
    StringBuffer str = new StringBuffer();
    String line;
    BufferedReader bufferRead = new BufferedReader(clob.getCharacterStream());
    while ((line=bufferRead.readLine())!=null)
        str.append(line+"\n");
    return str.toString();
}    
    /**
     * Runs the per-object comparison for every row of OBJECT_COMPARISON_DETAIL on six worker
     * threads and maps completion to progress from 20 to 90. Each row becomes an ExecutionService
     * Callable that calls compareDefinition(owner, type, name) on this object by method name. The
     * workers write their own results to the repository; the returned strings are only waited on.
     */
    public void compareDefinition() throws IOException{
        HashMap statusMap = new HashMap();
        String  statusCode="SUCCESS"
              , statusMessage="-"
              , sourceText = ""
              , objectOwner = ""
              , objectType  = ""
              , objectName  ="" 
              , comparisonStatus = "" 
              , comparisonText   = "" 
              ;
        Statement stmt = null;
        ResultSet rs = null;
        int totalRow = 0;
        int curRow = 0;
        int progress = 20;
        int initialProgress = 20;
        
        try {
            String sqlQuery = " SELECT object_owner                            \n"+
                          "      , object_type                             \n"+
                          "      , object_name                             \n"+
                          "      , comparison_status                       \n"+
                          "   FROM object_comparison_detail                \n"+
                          " WHERE 1 = 1                                    \n";
            logger.error(sqlQuery);
            embeddedDB.setAutoCommit(false);
            // The scrollable result set lets rs.last() and getRow() count the rows before
            // beforeFirst() rewinds for the real pass. With no rows, the wait loop never runs, so
            // no division by zero happens.
            stmt = embeddedDB.createStatement
                      (ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
            rs = stmt.executeQuery(sqlQuery);
            rs.last();    // moves cursor to the last row
            totalRow = rs.getRow(); // get row id
            rs.beforeFirst();
          ExecutorService executor = Executors.newFixedThreadPool(6);
          List<Future<String>> list = new ArrayList<>();
          while (rs.next()){
                objectOwner = rs.getString(1);                
                objectType = rs.getString(2);
                objectName = rs.getString(3);
                comparisonStatus= rs.getString(4); 
                String methodName="compareDefinition";
                String[] paramValues= new String[3];
                paramValues[0]=objectOwner;
                paramValues[1]=objectType;
                paramValues[2]=objectName;
                Callable<String> executeMethod = new ExecutionService(this, methodName, paramValues);
                Future<String> future = executor.submit(executeMethod);
                list.add(future);              
          }
          // Futures are awaited in submission order, so progress advances when the earliest
          // outstanding Callable finishes. Progress = 20 + (int)(70 × done / total). With total 8
          // and 3 done, 70 × 0.375 = 26.25, so progress is 46. An ExecutionException from one
          // Callable jumps to the catch and ends the waiting.
          for(Future<String> ftr:list){
             String result = ftr.get();
             logger.error("Getting = curRow"+curRow);
             curRow++;
             logger.error("curRow="+curRow);
             logger.error("totalRow="+totalRow);
             double prg = 70*((double)curRow/(double)totalRow); 
             progress = initialProgress+(int)prg;
             logger.error("progress="+progress);
             logger.error("prg="+prg);
             this.updateProgress(progress);             
          }
          executor.shutdown();
        } catch (Exception e) {
         logger.error("compareDefinition Error: \n" + e);
        } finally  {
          try { 
              rs.close();
              stmt.close();       
          } catch (Exception ignore) {
          }
        }
    }
    
   /**
    * Body run on the worker threads. It borrows one source and one target connection and compares
    * the definition, writing the result to the row with the object's own type. It then compares
    * grants and writes that result to the row of type GRANT. With six workers, up to six
    * connections per pool can be out at once.
    */
   public void compareDefinition(String objectOwner, String objectType, String objectName) {
            try {
            Connection sourceDB = srcConnMgr.getConnection();
            Connection targetDB = trgConnMgr.getConnection();
            HashMap statusMap = new HashMap();
            statusMap = compareDefinition(sourceDB, targetDB, objectOwner,objectType,objectName);    
            this.updateComparisonResult(objectOwner, objectType, objectName, statusMap); 
            statusMap = compareGrants(sourceDB, targetDB, objectOwner, objectType,objectName);
            this.updateComparisonResult(objectOwner, "GRANT", objectName, statusMap); 
            logger.error("Processed objectName : "+objectName);  
            srcConnMgr.closeConnection(sourceDB);
            trgConnMgr.closeConnection(targetDB);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
     /**
      * Chooses the check for one object. An object missing on the target gives FAILED with "<type>
      * <name> is not existing in <target database>". Otherwise the type selects a check; a type
      * with no case returns the empty map created at the start.
      */
     public HashMap compareDefinition(Connection sourceDB, Connection targetDB, String objectOwner, String objectType,String objectName) throws IOException {
        HashMap statusMap = new HashMap();
        String  statusCode="SUCCESS"
              , statusMessage="-"
              , sourceText = ""
              , targetText = "" 
              ;
        logger.error("Inside compareDBObject : \n"+objectType+":"+objectName);
        try {
            if (isObjectAvailable(targetDB,objectType,objectName).equals("Y"))
                {
                switch (objectType) {
                    case "PACKAGE":
                    case "TYPE":        
                    case "PROCEDURE":
                    case "FUNCTION":  
                    case "TRIGGER":
                    case "VIEW":
                        statusMap = this.CompareStoredProgram(sourceDB, targetDB, objectOwner,objectType,objectName);        
                        break;
                    // Body types are compared through the DDL of the matching spec type. GET_DDL
                    // for PACKAGE or TYPE returns the specification together with the body.
                    case "PACKAGE BODY":
                        statusMap = this.CompareStoredProgram(sourceDB, targetDB, objectOwner,"PACKAGE",objectName);
                        break;
                    case "TYPE BODY":
                        statusMap = this.CompareStoredProgram(sourceDB, targetDB, objectOwner,"TYPE",objectName);
                        break;                    
                    case "TABLE":
                        statusMap = this.compareTable(sourceDB, targetDB,objectType,objectName);
                        break;
                    case "INDEX":
                        statusMap = this.compareIndex(sourceDB, targetDB,objectType,objectName);
                        break;
                    case "SEQUENCE":
                        statusMap = this.compareSequence(sourceDB, targetDB,objectType,objectName);
                        break;
                    case "SYNONYM":
                        statusMap = this.compareSynonym(sourceDB, targetDB,objectType,objectName);
                        break;
                    case "MATERIALIZED VIEW":
                        statusMap = this.compareMView(sourceDB, targetDB,objectType,objectName);
                        break;
                    // For a partition row, the dictionary's object_name is the table's name, so
                    // the check compares that table's full DDL.
                    case "TABLE PARTITION":
                        statusMap = this.CompareStoredProgram(sourceDB, targetDB, objectOwner,"TABLE",objectName);
                        break;         
                    case "QUEUE":
                        statusMap = this.compareQueue(sourceDB, targetDB,objectType,objectName);
                        break;                        
                }
            } else {
                statusCode = "FAILED";
                statusMessage = objectType+" "+objectName+" is not existing in "+targetDBName;                
                statusMap = this.setMsg(statusCode, statusMessage);
                }
        } catch (Exception e) {
         logger.error("compareDBObject Error: \n" + e);
        } 
       return statusMap;
    }    


    /**
     * Writes text to a file, creating parent folders and replacing any earlier file of the same
     * name. Callers pass paths of the form <outputFolder>/<database name>/<type>/<name>.sql, so
     * source and target copies land in sibling folders. Errors are logged here, not thrown.
     */
    public void saveObjectFile(String fileName, String objectText) throws Exception {
        try {
            System.out.println("ParentDir Name <<<===>");
            File file = new File(fileName);
            File parentDir = file.getParentFile();
            System.out.println("ParentDir Name <<<===>" + parentDir.getCanonicalFile());
            if (null != parentDir) {
                parentDir.mkdirs();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
            out.write(objectText);
            out.close();
            logger.error(fileName + " File written.");
        }catch (Exception ex) {
            logger.error("saveObjectFile Error: " + ex);
        }
    }

    /**
     * Fetches both DDL texts at the same time on a two-thread pool. Each fetch goes through
     * ExecutionService, which calls extractObjectDefinition with its own connection. The texts are
     * then compared with every non-word character removed and case ignored. Example: "CREATE VIEW
     * V AS SELECT A, B" and "create view v as select a,b" both reduce to CREATEVIEWVASSELECTAB and
     * pass. Only a real difference saves both texts and stores their line diff as the message.
     */
    public HashMap CompareStoredProgram(Connection sourceDB, Connection targetDB, String objectOwner, String objectType,String objectName) throws IOException {
        String  StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        try {
            logger.error("Inside parallelCompareStoredProgram");
                      
            ExecutorService executor = Executors.newFixedThreadPool(2);
            String[] paramValues= new String[3];
                paramValues[0]=objectOwner;
                paramValues[1]=objectType;
                paramValues[2]=objectName;
            String methodName="extractObjectDefinition";
            Callable<String> executeMethod = new ExecutionService(this, methodName,sourceDB, paramValues);
            Future<String> futureSrc = executor.submit(executeMethod);

            executeMethod = new ExecutionService(this, methodName, targetDB, paramValues);
            Future<String> futureTrg = executor.submit(executeMethod);

            // get() blocks until each fetch ends. A failure in either fetch arrives as
            // ExecutionException, and the catch leaves the result at SUCCESS with message "-".
            String sourceText =futureSrc.get(); 
            String targetText =futureTrg.get();

            executor.shutdown();    
            String tmpSource = sourceText.replaceAll("\\W", "");
            String tmpTarget = targetText.replaceAll("\\W", "");
            if (!tmpTarget.equalsIgnoreCase(tmpSource)) {
                StatusCode= "FAILED";
                // Example: folder output/DEV/Core/Billing, source database SALES, type VIEW and
                // name V_ORDERS give output/DEV/Core/Billing/SALES/VIEW/V_ORDERS.sql. The target
                // copy differs only in the database folder.
                String sourceFile = outputFolder+"/"+sourceDBName+"/"+objectType+"/"+objectName+".sql";
                try {
                    this.saveObjectFile(sourceFile, sourceText);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
                }
                String targetFile = outputFolder+"/"+targetDBName+"/"+objectType+"/"+objectName+".sql";
                try {
                    this.saveObjectFile(targetFile, targetText);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
                }
                StatusMessage = compareFile(sourceFile, targetFile);
            }
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
     return setMsg(StatusCode, StatusMessage);
    }        
    
    
  /**
   * Walks the source table's columns from tab_columns and looks each one up by name on the target.
   * It compares data type first, then data length, both as strings. Each mismatch overwrites the
   * message, so only the last failing column is named. Columns present only on the target are
   * never looked at. Example: NAME VARCHAR2 length 50 against length 100 gives "Column NAME has
   * different data length in target environment."
   */
  public HashMap compareTable(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        try {
            String srcQry = " SELECT column_name                     \n" +
                            "	   , data_type                   \n" +
                            "	   , data_length                 \n" +
                            "   FROM "+tblPrefix+"tab_columns        \n" +
                            "  WHERE table_name  = '"+objectName+"'  " ;
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcColumnName = srcResult.getString(1);
                String srcDataType   = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);
                String trgColumnName = "";
                String trgDataType   = "";
                String trgDataLength = "";
                try {
                      String trgQry = " SELECT column_name                       \n" +
                                      "      , data_type                         \n" +
                                      "	   , data_length                       \n" +
                                      "   FROM "+tblPrefix+"tab_columns                   \n" +
                                      "  WHERE table_name  = '"+objectName+"'    \n" +
                                      "    AND column_name = '"+srcColumnName+"' " ;
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        trgColumnName = "";
                        trgDataType   = "";
                        trgDataLength = "";
                        while (trgResult.next()){
                            trgColumnName = trgResult.getString(1);
                            trgDataType   = trgResult.getString(2);
                            trgDataLength = trgResult.getString(3);
                        }
                        // trgColumnName was reset to the literal "" above and is replaced only
                        // when the target returns a row. A reference match with "" therefore means
                        // the column does not exist on the target.
                        if (trgColumnName==""){
                            StatusCode="FAILED";
                            StatusMessage="Column "+srcColumnName+" is missing in target environment.";
                        } else{
                            if (!trgDataType.equals(srcDataType)){
                                StatusCode="FAILED";
                                StatusMessage="Column "+srcColumnName+" has different data type in target environment.";                                   
                            } else if (!trgDataLength.equals(srcDataLength)){
                                StatusCode="FAILED";
                                StatusMessage="Column "+srcColumnName+" has different data length in target environment."; 
                            }
                        }

                } catch (SQLException e) {
                  logger.error("compareTable Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareTable Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareTable Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareTable Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }   
  
  /**
   * Checks that every column of the index on the source also appears in the target's
   * ALL_IND_COLUMNS under the same index name. The target side uses the ALL_ view whatever
   * tblPrefix is. Only absence is reported, and the last missing column is the one named in the
   * message.
   */
  public HashMap compareIndex(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        try {
            String srcQry = " SELECT column_name                      \n" +
                            "	   , table_name                       \n" +
                            "   FROM "+tblPrefix+"ind_columns                  \n" +
                            "  WHERE index_name  = '"+objectName+"'     " ;
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcColumnName = srcResult.getString(1);
                String srcTableName   = srcResult.getString(2);                
                String trgColumnName = "";
                String trgTableName   = "";                
                try {
                      String trgQry = " SELECT column_name                        \n" +
                                      "      , table_name                         \n" +
                                      "   FROM all_ind_columns                    \n" +
                                      "  WHERE index_name  = '"+objectName+"'     \n" +
                                      "    AND column_name = '"+srcColumnName+"'    " ;
                        logger.error(trgQry);
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        trgColumnName = "";
                        trgTableName   = "";
                        while (trgResult.next()){
                            trgColumnName = trgResult.getString(1);
                            trgTableName   = trgResult.getString(2);                            
                        }
                        if (trgColumnName==""){
                            StatusCode="FAILED";
                            StatusMessage="Index Column "+srcColumnName+" is missing in target environment.";
                        } 

                } catch (SQLException e) {
                  logger.error("compareIndex Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareIndex Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareIndex Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareIndex Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }    

  /**
   * Compares sequence ownership: for each source row, the target's owner of the same-named
   * sequence must match. A sequence missing on the target leaves the target owner empty, which
   * fails the check. With the USER_ prefix both queries select the session user, so the check
   * passes when the sequence exists on both sides and both sessions connect as the same user name.
   */
  public HashMap compareSequence(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        String srcQry="";
        String trgQry="";
        try {
            if (tblPrefix.equals("DBA_")){
                srcQry= " SELECT sequence_owner                   \n" +
                        "   FROM "+tblPrefix+"sequences           \n" +
                        "  WHERE sequence_name  = '"+objectName+"'  ";
            } else{
                srcQry = " SELECT user                              \n" +
                         "   FROM "+tblPrefix+"sequences            \n" +
                         "  WHERE sequence_name  = '"+objectName+"'  ";
            }
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcSequenceOwner = srcResult.getString(1);
                String trgSequenceOwner   = "";                
                try {
                    if (tblPrefix.equals("DBA_")){
                        trgQry=" SELECT sequence_owner                     \n" +
                               "   FROM "+tblPrefix+"sequences             \n" +
                               "  WHERE sequence_name  = '"+objectName+"'  \n";
                    } else{
                        trgQry=" SELECT user                              \n" +
                               "   FROM "+tblPrefix+"sequences            \n" +
                               "  WHERE sequence_name  = '"+objectName+"'  \n";
                    }            
                        logger.error(trgQry);
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        while (trgResult.next()){
                            // With several target rows only the last one read is kept for the
                            // comparison.
                            trgSequenceOwner = trgResult.getString(1);
                        }
                        if (!trgSequenceOwner.equals(srcSequenceOwner)){
                            StatusCode="FAILED";
                            StatusMessage="Sequence "+objectName+" is not matching with source environment.";                                   
                        } 

                } catch (SQLException e) {
                  logger.error("compareSequence Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareSequence Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareSequence Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareSequence Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }     
  
  /**
   * For each source synonym row, asks the target for a synonym with the same name that points at
   * the same table owner and table; under DBA_ the synonym owner must also match. A hit returns
   * that table name, which then equals the source's. No hit leaves the empty string, and the check
   * fails.
   */
  public HashMap compareSynonym(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        String srcQry="";
        String trgQry="";
        try {
            if (tblPrefix.equals("DBA_")){
                srcQry= " SELECT owner                            \n"+
                        "      , table_owner                      \n"+
                        "      , table_name                       \n"+
                        "   FROM "+tblPrefix+"synonyms            \n"+
                        "  WHERE synonym_name  = '"+objectName+"'  ";
            } else {
                srcQry= " SELECT user                         \n" +
                        "      , table_owner                      \n"+
                        "      , table_name                       \n"+
                        "   FROM "+tblPrefix+"synonyms            \n" +
                        "  WHERE synonym_name  = '"+objectName+"'  ";
            }
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcOwner               = srcResult.getString(1);
                String srcTableOwner          = srcResult.getString(2);                
                String srcTableName           = srcResult.getString(3);                
                String trgTableName   = "";                
                try {
                    if (tblPrefix.equals("DBA_")){
                        trgQry=" SELECT table_name                            \n" +
                               "   FROM "+tblPrefix+"synonyms                 \n" +
                               "  WHERE synonym_name   = '"+objectName+"'     \n" +
                               "    AND owner          = '"+srcOwner+"'       \n" +
                               "    AND table_owner    = '"+srcTableOwner+"'  \n" +
                               "    AND table_name     = '"+srcTableName+"'   \n"; 
                    } else { 
                        trgQry=" SELECT table_name                            \n" +
                               "   FROM "+tblPrefix+"synonyms                 \n" +
                               "  WHERE synonym_name   = '"+objectName+"'     \n" +
                               "    AND table_owner    = '"+srcTableOwner+"'  \n" +
                               "    AND table_name     = '"+srcTableName+"'   \n"; 
                    }
                    logger.error(trgQry);
                    trgStmt = targetDB.createStatement();
                    ResultSet trgResult = trgStmt.executeQuery(trgQry);
                    while (trgResult.next()){
                        trgTableName = trgResult.getString(1);
                    }
                    if (!trgTableName.equals(srcTableName)){
                        StatusCode="FAILED";
                        StatusMessage="Sequence "+objectName+" is not matching with source environment.";                                   
                    } 

                } catch (SQLException e) {
                  logger.error("compareSynonym Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareSynonym Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareSynonym Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareSynonym Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }      
    
  /**
   * Same column-by-column check as compareTable(), applied to object type attributes from
   * type_attrs: attribute name, attribute type name and length. The last mismatch is the one named
   * in the message.
   */
  public HashMap compareType(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        try {
            String srcQry = " SELECT attr_name                       \n" +
                            "	   , attr_type_name                  \n" +
                            "	   , length                          \n" +
                            "   FROM "+tblPrefix+"type_attrs                 \n" +
                            "  WHERE type_name  = '"+objectName+"'     " ;
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcColumnName = srcResult.getString(1);
                String srcDataType   = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);
                String trgColumnName = "";
                String trgDataType   = "";
                String trgDataLength = "";
                try {
                      String trgQry = " SELECT attr_name                         \n" +
                                      "      , attr_type_name                    \n" +
                                      "      , length                            \n" +
                                      "   FROM "+tblPrefix+"type_attrs           \n" +
                                      "  WHERE type_name  = '"+objectName+"'     \n" +
                                      "    AND attr_name = '"+srcColumnName+"'     " ;
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        trgColumnName = "";
                        trgDataType   = "";
                        trgDataLength = "";
                        while (trgResult.next()){
                            trgColumnName = trgResult.getString(1);
                            trgDataType   = trgResult.getString(2);
                            trgDataLength = trgResult.getString(3);
                        }
                        if (trgColumnName==""){
                            StatusCode="FAILED";
                            StatusMessage="Column "+srcColumnName+" is missing in target environment.";
                        } else{
                            if (!trgDataType.equals(srcDataType)){
                                StatusCode="FAILED";
                                StatusMessage="Column "+srcColumnName+" has different data type in target environment.";                                   
                            } else if (!trgDataLength.equals(srcDataLength)){
                                StatusCode="FAILED";
                                StatusMessage="Column "+srcColumnName+" has different data length in target environment."; 
                            }
                        }

                } catch (SQLException e) {
                  logger.error("compareTable Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareTable Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareTable Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareTable Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }         

  /**
   * For each source queue row, fetches the target queue_type for the same queue name and queue
   * table, plus the owner under DBA_. No target row leaves the type empty and reports the queue
   * table as missing. A different type reports it as not matching.
   */
  public HashMap compareQueue(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        String srcQry="";
        String trgQry="";        
        try {
            if (tblPrefix.equals("DBA_")){
                srcQry= " SELECT owner                       \n" +
                        "	   , queue_table                 \n" +
                        "	   , queue_type                  \n" +
                        "   FROM "+tblPrefix+"queues         \n" +
                        "  WHERE name  = '"+objectName+"'      " ;  
            } else {
                srcQry= " SELECT user                        \n" +
                        "	   , queue_table                 \n" +
                        "	   , queue_type                  \n" +
                        "   FROM "+tblPrefix+"queues         \n" +
                        "  WHERE name  = '"+objectName+"'      " ;
            }
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcOwner = srcResult.getString(1);
                String srcQueueTable = srcResult.getString(2);
                String srcQueueType = srcResult.getString(3);
                String trgOwner      = "";
                String trgQueueTable = "";
                String trgQueueType  = "";
                try {
                    if (tblPrefix.equals("DBA_")){
                        trgQry = " SELECT queue_type                        \n" +
                                 "   FROM "+tblPrefix+"queues               \n" +
                                 "  WHERE name        = '"+objectName+"'    \n" +
                                 "    AND owner       = '"+srcOwner+"'      \n" +
                                 "    AND queue_table = '"+srcQueueTable+"'   ";
                    } else {
                        trgQry = " SELECT queue_type                     \n" +
                                 "   FROM "+tblPrefix+"queues               \n" +
                                 "  WHERE name        = '"+objectName+"'    \n" +
                                 "    AND queue_table = '"+srcQueueTable+"'   ";
                    }
                    trgStmt = targetDB.createStatement();
                    ResultSet trgResult = trgStmt.executeQuery(trgQry);
                    while (trgResult.next()){
                        trgQueueType   = trgResult.getString(1);
                    }
                    if (trgQueueType==""){
                        StatusCode="FAILED";
                        StatusMessage="Queue "+srcQueueTable+" is missing in target environment.";
                    } else{
                        if (!trgQueueType.equals(srcQueueType)){
                            StatusCode="FAILED";
                            StatusMessage="Queue "+srcQueueTable+" is not matching with target environment.";                                   
                        }
                    }

                } catch (SQLException e) {
                  logger.error("compareQueue Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareQueue Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareQueue Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareQueue Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }        
    
    /**
     * Compares stored source line by line from the dictionary's source view. Each source line is
     * trimmed and upper-cased, lines containing $HEADER are skipped, and the rest are matched with
     * the target line of the same number. A target with no such line compares as the empty string.
     * The message quotes the line number and both texts, for example "Mismatch at line# 12
     * Source:BEGIN but Target:".
     */
    public HashMap comparePackage(Connection sourceDB, Connection targetDB,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        try {
            String srcQry = " SELECT line                                     \n" +
                            "      , UPPER(TRIM(text))                       \n" +
                            "   FROM "+tblPrefix+"source                      \n" +
                            "  WHERE name = '"+objectName+"'                  \n" +
                            "    AND type = '"+objectType+"'                  \n" +
                            "    AND UPPER(TRIM(text))  NOT  like '%$HEADER%'   " ;
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                int srcLine = srcResult.getInt(1);
                String srcText = srcResult.getString(2);
                int trgLine= 0;
                String trgText = "";
                try {
                      String trgQry = " SELECT line                        \n" +
                                      "      , UPPER(TRIM(text))           \n" +
                                      "   FROM "+tblPrefix+"source         \n" +
                                      "  WHERE name = '"+objectName+"'     \n" +
                                      "    AND type = '"+objectType+"'     \n" +
                                      "    AND line =  "+srcLine+"           " ;
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        while (trgResult.next()){
                            trgLine = trgResult.getInt(1);
                            trgText = trgResult.getString(2);
                        }
                        if (!trgText.equals(srcText)){
                            StatusCode="FAILED";
                            StatusMessage="Mismatch at line# "+srcLine+" Source:"+srcText+" but Target:"+trgText;                                   
                            // stop at the first mismatching line
                            break;
                        } 

                } catch (SQLException e) {
                  logger.error("comparePackage Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("comparePackage Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("comparePackage Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("comparePackage Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }     

    /**
     * Compares the stored defining query of a materialized view on both sides, ignoring case; the
     * target is looked up by view name only. On a difference both queries are saved as .sql files
     * under the output folder, and their line diff becomes the message.
     */
    public HashMap compareMView(Connection sourceDB, Connection targetDB
                                             ,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        try {
            String srcQry = " SELECT query mv_query                  \n" +
                            "   FROM "+tblPrefix+"mviews             \n" +
                            "  WHERE mview_name  = '"+objectName+"'    " ;
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String srcMVQuery = srcResult.getString(1);
                String trgMVQuery   = "";
                
                try {
                      String trgQry = " SELECT query mv_query                    \n" +
                                      "   FROM "+tblPrefix+"mviews               \n" +
                                      "  WHERE mview_name  = '"+objectName+"'      " ;
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        while (trgResult.next()){
                            trgMVQuery = trgResult.getString(1);
                        }
                        if (!trgMVQuery.equalsIgnoreCase(srcMVQuery)){
                            String sourceFile = outputFolder+"/"+sourceDBName+"/" + objectType+"/" + objectName+".sql";
                            this.saveObjectFile(sourceFile, srcMVQuery);
                            String targetFile = outputFolder+"/"+targetDBName+"/"+ objectType+"/" + objectName+".sql";       
                            this.saveObjectFile(targetFile, trgMVQuery);
                            StatusMessage = compareFile (sourceFile, targetFile);
                            StatusCode= "FAILED";
                        }
                } catch (Exception e) {
                  logger.error("compareMView Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareMView Error2 : \n" + xe);
                   }
                }                    
            }
          } catch (SQLException e) {
          logger.error("compareMView Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareMView Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }     
    
    
    /**
     * For each grantee holding privileges on this object in the source, LISTAGG builds one sorted,
     * comma-joined privilege list; the same list is built on the target for that grantee. The
     * lists must match ignoring case. Each differing grantee appends a sentence after the initial
     * "-". Example: INSERT,SELECT against SELECT for APP_RO gives "-Source DB has INSERT,SELECT to
     * APP_RO whereas  Traget DB has SELECT to APP_RO". Grantees that exist only on the target are
     * not checked.
     */
    public HashMap compareGrants(Connection sourceDB, Connection targetDB,String objectOwner,String objectType, String objectName) throws IOException {
        String sqlQry = "";
        String StatusCode="SUCCESS"
              , StatusMessage="-"
              ;
        Statement srcStmt = null;
        Statement trgStmt = null;
        try {
            String srcQry = " SELECT grantee                                                           \n" +
                            "      , LISTAGG (PRIVILEGE, ',') WITHIN GROUP (ORDER BY PRIVILEGE) grants \n" +
                            "   FROM "+tblPrefix+"tab_privs prv                                        \n" +
                            "      , "+tblPrefix+"objects dbo                                         \n" +
                            "  WHERE dbo.owner = prv.owner                                             \n" +
                            "    AND dbo.owner = '"+objectOwner+"'                                    \n" +
                            "    AND dbo.object_name = prv.table_name                                  \n" +
                            "    AND dbo.object_type = '"+objectType+"'                                \n" +
                            "    AND dbo.object_name = '"+objectName+"'                                \n" +
                            "  GROUP BY grantee                                                          " ;
            logger.error(srcQry);
            srcStmt = sourceDB.createStatement();
            ResultSet srcResult = srcStmt.executeQuery(srcQry);
            while (srcResult.next()){
                String   grantee = srcResult.getString(1);
                String  srcGrants = srcResult.getString(2);
                String  trgGrants ="";
                try {
                      String trgQry = " SELECT grantee                                                           \n" +
                                      "      , LISTAGG (PRIVILEGE, ',') WITHIN GROUP (ORDER BY PRIVILEGE) grants \n" +
                                      "   FROM "+tblPrefix+"tab_privs prv                                        \n" +
                                      "      , "+tblPrefix+"objects dbo                                         \n" +
                                      "  WHERE dbo.owner = prv.owner                                             \n" +
                                      "    AND dbo.owner = '"+objectOwner+"'                                    \n" +
                                      "    AND dbo.object_name = prv.table_name                                  \n" +
                                      "    AND dbo.object_type = '"+objectType+"'                                \n" +
                                      "    AND dbo.object_name = '"+objectName+"'                                \n" +
                                      "    AND prv.grantee = '"+grantee+"'                                      \n" +
                                      "  GROUP BY grantee                                                         " ;
                        trgStmt = targetDB.createStatement();
                        ResultSet trgResult = trgStmt.executeQuery(trgQry);
                        while (trgResult.next()){
                           trgGrants = trgResult.getString(2);
                        }
                        logger.debug(grantee+":"+srcGrants);
                        if (! trgGrants.equalsIgnoreCase(srcGrants)){
                            StatusMessage = StatusMessage+("Source DB has ") 
                                                         + srcGrants+(" to ") 
                                                         + grantee +(" whereas ")
                                                         + (" Traget DB has ")
                                                         + trgGrants +(" to ")
                                                         + grantee;
                            StatusCode= "FAILED";
                            logger.error("StatusMessage : "+ StatusMessage);
                        }
                } catch (Exception e) {
                  logger.error("compareGrants Error1: \n" + e);
                } finally{
                try{
                    trgStmt.close();
                   }  catch (Exception xe){
                       logger.error("compareGrants Error2 : \n" + xe);
                   }
                }                    
            } } catch (SQLException e) {
          logger.error("compareGrants Error1: \n" + e);
        } finally{
            try{
                srcStmt.close();
               }  catch (Exception xe){
                   logger.error("compareGrants Error2 : \n" + xe);
               }
        }
      return setMsg(StatusCode, StatusMessage);
    }         
    
    
    /**
     * Runs one statement on the given connection and commits it. Repository updates go through
     * here and need the explicit commit, because auto-commit is off. SQL errors are logged with
     * the script text and not rethrown.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sqlScript);
            conn.commit();
            stmt.close();
        }  catch (SQLException e) {
            logger.error("Error: executeSQLScript \n" + e+sqlScript);
        }  finally{
            try{
                stmt.close();
               }  catch (Exception xe){
                   logger.error("Error executeSQLScript: \n" + xe+sqlScript);
               }
        }
    } 
    
    /**
     * Creates a new workbook through the report handler, fills it from the repository and lets the
     * handler close it. The file lands at comparisonReport, as set in initialize().
     */
    public void generateReport() throws IOException {
        try {
            Workbook workBook = excel.createBook();
            this.generateReport(workBook);
            excel.closeWorkBook(workBook);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
    } 
    
    
    /**
     * Writes the sheet "Report": a header in row 0 with seven columns, then one row per repository
     * row, in the table's column order. FAILED and SUCCESS get their own cell styles. Any other
     * status, such as NEW for an object that was never compared, is plain text. GRANT rows appear
     * as well, since they are stored in the same table.
     */
    public void generateReport(Workbook workBook) throws IOException {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        int col=0,row = 0;
        try{
            String sheetName = "Report";
            excel.createSheet(sheetName);
            sqlScript = " SELECT source_db                        \n" +
                        "      , target_db                        \n" +
                        "      , object_owner                     \n" +
                        "      , object_type                      \n" +
                        "      , object_name                      \n" +
                        "      , comparison_status                \n" +
                        "      , comparison_text                  \n" +
                        "   FROM object_comparison_detail         \n" +
                        "  WHERE 1= 1                             \n" ;
            logger.error("sqlScript :" + sqlScript);
            st = embeddedDB.createStatement();
            rs = st.executeQuery(sqlScript);
            embeddedDB.setAutoCommit(false);
            excel.createRow(row);
            excel.addHeaderText(row, col++, "Source");
            excel.addHeaderText(row, col++, "Target");
            excel.addHeaderText(row, col++, "Owner");
            excel.addHeaderText(row, col++, "Object Type");
            excel.addHeaderText(row, col++, "Object Name");
            excel.addHeaderText(row, col++, "Status");
            excel.addHeaderText(row, col++, "Description");
            row++;     
            while (rs.next()) {
                col=0;
                String sourceDatabase = rs.getString(1);
                String targetDatabase = rs.getString(2);
                String objectOwner = rs.getString(3);
                String objectType = rs.getString(4) ;
                String objectName = rs.getString(5) ;
                String comparisonStatus = rs.getString(6) ;
                String comparisonText = rs.getString(7) ;
                excel.createRow(row);
                excel.addRegularText(row, col++, sourceDatabase);                
                excel.addRegularText(row, col++, targetDatabase);
                excel.addRegularText(row, col++, objectOwner);
                excel.addRegularText(row, col++, objectType);
                excel.addRegularText(row, col++, objectName);
                if (comparisonStatus.equals("FAILED")){
                    excel.addErrorText(row, col++, comparisonStatus);
                } else if (comparisonStatus.equals("SUCCESS")){
                    excel.addSuccessText(row, col++, comparisonStatus);
                } else{
                    excel.addRegularText(row, col++, comparisonStatus);
                }                
                excel.addRegularText(row, col++, comparisonText);
                row++;
            }
            } catch (Exception e) {
                  logger.error("generateReport Error : "+e);
                }finally{
                    try { 
                      rs.close();
                      st.close();                  
                    } catch (Exception ignore) {
                    }
                }
    }

    /**
     * Opens the Derby database <tmpdir>/<dbName> with create=true, after deleting any folder of
     * that name, so every run starts from an empty database. The driver class is loaded first. If
     * the driver or the connection fails, the error is logged and null is returned.
     */
    public Connection getDBConnection(String dbName) throws SQLException {
        String connectionURL = "";
        Connection conn = null;
        String tempDir = System.getProperty("java.io.tmpdir");
        System.out.println("tempDir ++++++++++>"+tempDir);
        connectionURL = "jdbc:derby:"+tempDir+"/"+dbName+";create=true";
        deleteFolder(tempDir+"/"+dbName);
        try {
            Class.forName(this.derbyDriver);
            logger.error(derbyDriver + " loaded. ");
          } catch (ClassNotFoundException e) {
            System.err.print("DRIVER Class not found  " + e);
          }

        try {
            conn = DriverManager.getConnection(connectionURL);
            logger.error("Connected to database " + dbName);
          } catch (Exception ex) {
            logger.error("openConnection error -->" + ex);
          }
        return (conn);
    }  
    
    
   /**
    * Reads a file into a list of lines without line terminators. On IOException the stack trace is
    * printed and the lines read so far are returned, which is an empty list if the file could not
    * be opened.
    */
   private static List<String> fileToLines(String filename) {
        List<String> lines = new LinkedList<String>();
        String line = "";
        try {
            BufferedReader in = new BufferedReader(new FileReader(filename));
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lines;
    }    
    
    /**
     * Diffs two saved definition files line by line with the Myers algorithm and joins the deltas'
     * text into the message stored in COMPARISON_TEXT. A delta is appended only if the running
     * text stays under 4000 characters; one that would overflow is skipped, while later shorter
     * ones can still fit. Example: at 3900 characters a 150-character delta is skipped and a
     * following 60-character one is added.
     */
    public String compareFile(String sourceFile, String targetFile) throws IOException{
        String diffText="";
        try {
            
            List<String> sourceText = fileToLines(sourceFile);
            List<String> targetText = fileToLines(targetFile);
            Patch patch = DiffUtils.diff(sourceText, targetText, new MyersDiff());
            for (Delta delta: patch.getDeltas()) {
                logger.error(delta);
                String tempText=diffText+delta;
               if (tempText.length()<4000){
                    diffText=diffText+delta;
               }
            } 
            // Doubles single quotes so the text can sit inside the quoted UPDATE built by
            // updateComparisonResult().
            diffText = diffText.replaceAll("'", "''");
        }  catch (Exception ex) {
            logger.error("compareFile Error: " + ex);
        }
        return diffText;
    } 

    /**
     * Entry point for listing objects. It fixes tblPrefix from the source connection first,
     * because the listing queries and every later comparison build their view names from it. It
     * then lists by pattern or from the input file, according to filterType.
     */
    public void extractObjects() {
        try {
            tblPrefix = this.getTblPrefix(srcConnMgr);
            if (filterType.equals("PATTERN")) {
                logger.error("extractObjectPattern");
                this.extractObjectPattern(srcConnMgr, this.searchPattern, this.objectTypes);
            } else{
                this.extractObjectListFile(srcConnMgr, this.objectListFileName);
            }
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs one validation in order: repository, pools, tables, listing through DBExtractor,
     * report, then shutdown of pools and repository, with progress set to 5, 10, 20, 90 and 100.
     * startEmbeddedDB, startConnectionManager and createRepository only log their own errors, so
     * later steps still run after a failure in them. An exception from the DBExtractor call ends
     * the run at the catch, and InvocationTargetException is reported by its cause.
     */
    public void process() {     
       try {
           startEmbeddedDB();
           logMessage("S","Connecting to servers...");
           startConnectionManager();
           this.updateProgress(5);
           logMessage("S","Creating Repository...");
           createRepository();
           this.updateProgress(10);
           logMessage("S","Getting Object list..");
           DBExtractor extractor = new DBExtractor(this);
           logger.error("Call Extract Objects");
           extractor.execute("ObjectsExtractor", "extractObjects");     
           logger.error("After Extract Objects");
           this.updateProgress(20); 
            logMessage("S","Comparing Definition...");

            this.updateProgress(90);
            logMessage("S","Generating Report...");
            // The report reads the repository, so it must be written before stopEmbeddedDB()
            // deletes that database.
            this.generateReport();
            logMessage("S","Closing connections...");
            stopConnectionManager();
            stopEmbeddedDB();
            this.updateProgress(100);
        } catch (IOException | SQLException ex) {
            logMessage("E","Error while processing:"+ex);
        } catch (InvocationTargetException ex) {
            logMessage("E","Error while processing:"+ex.getCause());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SecurityException | IllegalArgumentException ex) {
            java.util.logging.Logger.getLogger(ObjectsValidator.class.getName()).log(Level.SEVERE, null, ex);
        } finally{

        }
    }

    
   /**
    * Command-line run with a default ConfigData; the start and end times are logged around
    * process().
    */
   public static void main(String[] args) throws IOException {
        Date date = new Date();
        logger.error("Start Time:" + new Timestamp(date.getTime()));       
        ObjectsValidator validator = new ObjectsValidator();
        logger.error("Calling processTransition");
        validator.process();
        date = new Date();
        logger.error("End Time:" + new Timestamp(date.getTime()));
    }

}
