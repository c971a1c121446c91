/*
 * Compares configuration objects between a source and a target Oracle database and writes the
 * result to an Excel workbook. initialize reads driver names and settings, prepares the output
 * folder and names a Derby database in the temp directory. process then runs these steps in order:
 * open that embedded database, create a pool for each Oracle database, recreate two repository
 * tables, run the extract methods for both environments on worker threads, build one sheet per
 * object type, and release everything. Each extractor writes a tilde-separated header into
 * AOL_HEADERS and key/value rows into AOL_DETAILS over the one shared embeddedDB connection. The
 * report methods read those rows back and pair source and target values key by key.
 */
package validators;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import utils.DBConnectionManager;
import utils.ExcelHandler;
import utils.ExecutionService;

/**
 * Each instance holds the state of one comparison run: the settings copied from ConfigData, the
 * two connection pools, the embedded Derby connection and the ExcelHandler that builds the report.
 */
public final class    AOLValidator {

    /**
     * Source of every run setting. The constructors assign it before initialize runs, because
     * initialize reads all filter, connection and naming values from it.
     */
    private final ConfigData config;
    
    /**
     * Optional Swing targets for feedback. logMessage checks executionLog for null and
     * updateProgress checks both bars, so a constructor that leaves them unset simply turns that
     * output off.
     */
    private JTextArea         executionLog;
    private JProgressBar      progressBar;
    private ProbeITProgressBar probeITProgressBar;
    /**
     * updateProgress repaints this table whenever probeITProgressBar is set, so it is passed
     * together with that bar, as the five-argument constructor does.
     */
    private JTable            table;

    /**
     * Driver class names read from Config.properties. derbyDriver is loaded before each embedded
     * connection, and oracleDriver is handed to both pools.
     */
    private String derbyDriver,oracleDriver;
    /**
     * These start as the server names from ConfigData and are used to build the pools.
     * initializeDBNames later overwrites sourceDBName and targetDBName with the names each
     * database reports from v$database, which is the value the extractors store in the environment
     * column.
     */
    private String sourceDBName,sourceDBUsr,sourceDBPwd;
    private String targetDBName,targetDBUsr,targetDBPwd;
    private Connection sourceDB,targetDB;
    /**
     * One pool per environment. Every extractor and initializeDBNames borrow connections from
     * these, so startConnectionManager must have run first.
     */
    private DBConnectionManager srcConnMgr,trgConnMgr;
    private String extensionIdentifier;

    /**
     * Filled from ConfigData in initialize. In PATTERN mode, searchPattern is the regular
     * expression and objectTypes is its comma-separated list of types. In any other mode,
     * objectListFileName names the spreadsheet that is read. filterType chooses between the two.
     */
    public String         searchPattern,filterType,objectListFileName,objectTypes;
    /**
     * comparisonReport holds the full workbook path built in initialize, in the form
     * output/<config>/<category>/<module>/<report>.xlsx.
     */
    private String        comparisonReport, reportSummary, reportDetail;
    /**
     * Number of days back from SYSDATE that most extract queries accept through a last_update_date
     * condition. It is pasted into the SQL text as a number, not bound as a parameter.
     */
    private int           deploymentDays;
    private  String serviceURL;

    /**
     * Created in initialize with the report path. Every report method uses it to create sheets,
     * rows and styled cells.
     */
    private ExcelHandler excel;

    /**
     * Builds its own ConfigData instead of taking one, which is the form main uses. Like every
     * constructor, it calls initialize as its last step, after its own fields are set.
     */
    public AOLValidator() {
        this.config = new ConfigData();
        initialize();
    }

    /**
     * No Swing components are attached, so logMessage and updateProgress have no effect for this
     * instance.
     */
    public AOLValidator(ConfigData config) {
        this.config = config;
        initialize();
    }

    /**
     * Only the plain progress bar is attached. Log messages are dropped because executionLog stays
     * null.
     */
    public AOLValidator(ConfigData config, JProgressBar progressBar) {
        this.config = config;
        this.progressBar = progressBar;
        initialize();
    }

    /**
     * Attaches both the log area and the plain progress bar before initialize runs.
     */
    public AOLValidator(ConfigData config, JTextArea executionLog, JProgressBar progressBar) {
        this.config = config;
        this.executionLog = executionLog;
        this.progressBar = progressBar;
        initialize();
    }

    /**
     * Used when progress is shown through ProbeITProgressBar. The table is stored alongside it
     * because updateProgress repaints the table on every update.
     */
    public AOLValidator(ConfigData config, JTextArea executionLog, ProbeITProgressBar probeITProgressBar, JTable table) {
        this.config = config;
        this.executionLog = executionLog;
        this.probeITProgressBar = probeITProgressBar;
        this.table = table;
        initialize();
    }
    
    /**
     * Returns the plain bar. It is null for instances built without one, including the
     * ProbeITProgressBar constructor.
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Loads driver class names and the service URL from resource/Config.properties and copies
     * connection and filter settings from config. It then creates the output folder, moves any
     * earlier report aside and derives the embedded database name. All of this sits in one try
     * block, so an IOException while reading the properties file leaves every later field unset,
     * including comparisonReport, excel and embeddedDBName.
     */
    public void initialize() {

        Properties prop = new Properties();
        // The path is relative to the working directory, so the program has to be started from the
        // folder that contains resource.
        try (FileInputStream in = new FileInputStream("resource/Config.properties")) {
            prop.load(in);
            derbyDriver      = prop.getProperty("DERBY_DRIVER");
            oracleDriver     = prop.getProperty("ORACLE_DRIVER");
            serviceURL       = prop.getProperty("SERVICE_URL");

            sourceDBName     = config.getSourceServer();
            sourceDBUsr      = config.getSourceUser();
            sourceDBPwd      = config.getSourcePassword();

            targetDBName     = config.getTargetServer();
            targetDBUsr      = config.getTargetUser();
            targetDBPwd      = config.getTargetPassword();

            searchPattern    = config.getProbeFilter();
            filterType       = config.getFilterType();
            objectListFileName  = config.getInputFile();
            objectTypes      = config.getObjectType();

            // Only PATTERN mode uses the configured age limit. Any other filter type uses 99999
            // days, so in list-file mode each dated query looks back 99999 days from SYSDATE.
            if (filterType.equals("PATTERN")) {
                deploymentDays = config.getDaysLastModified();
            } else {
                deploymentDays = 99999;
            }

            // These three values only build the folder path below. The report name itself comes
            // from getReportName further down.
            String configName = config.getConfigName();
            String category   = config.getCategory();
            String module     = config.getModule();
            // For example, config name Prod, category AOL and module GL give output/Prod/AOL/GL.
            String outputFolder   = "output/"+configName+"/"+category+"/"+module;
            File directory = new File(outputFolder);
            // mkdirs also creates any parent folders that do not exist yet, so a first run for a
            // new configuration gets the whole path at once.
            if (!directory.exists()) {
                System.out.println("Creating directory<<<<<<<<<<<<<<.");
                directory.mkdirs();
            }
            // The file name is the configured report name plus .xlsx. archiveFile runs before the
            // ExcelHandler is created, so an earlier report with the same name is renamed aside
            // first.
            String reportFileName = config.getReportName() +".xlsx";
            comparisonReport = outputFolder+"/"+reportFileName;
            System.out.println("comparisonReport AOL ======>"+comparisonReport);
            archiveFile(comparisonReport);
            excel = new ExcelHandler(comparisonReport);
            // The config ID, module and report name form the embedded database name, and spaces
            // are stripped. For example, ID 7, module GL and report name Daily Run give
            // dbAOL7GLDailyRun, which becomes a folder of that name in the temp directory.
            String dbNameStr = "dbAOL" + config.getConfigID() +module+ config.getReportName();
            dbNameStr = dbNameStr.replaceAll(" ", "");
            embeddedDBName = dbNameStr;
        } catch (IOException e) {
           
        }

    }

    /**
     * Renames an existing report so its name carries the file's own last-modified time:
     * Report.xlsx becomes Report_ followed by that time in yyyy-MM-dd HH-mm-ss form, then .xlsx.
     * Nothing happens when the file does not exist yet.
     */
    void archiveFile(String filePath){
        File file = new File(filePath);

        if (file.exists()){
            // The time part uses hyphens rather than colons, which keeps the stamp usable in a
            // Windows file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            // The stamp is the time the old report was last written, not the current time, so each
            // archive name matches the run that produced it.
            String timeStamp = sdf.format(file.lastModified());
            String archiveFilePath = filePath.replaceAll(".xlsx", "");
            archiveFilePath = archiveFilePath + "_"+timeStamp +".xlsx";
            File archiveFile =  new File(archiveFilePath);
            // The renamed file stays in the same folder as the new report, because only the name
            // part changes.
            file.renameTo(archiveFile);
        }
    }

    public void logMessage(String textType, String messageText) {
        if (executionLog != null) {
            if (textType.equals("E")) {
                executionLog.setForeground(Color.RED);
                executionLog.append(messageText);
                executionLog.append("\n");
                // Moving the caret to the end of the document scrolls the area to the newest line.
                executionLog.setCaretPosition(executionLog.getDocument().getLength());
            }
            if (textType.equals("S")) {
                executionLog.setForeground(Color.DARK_GRAY);
                executionLog.append(messageText);
                executionLog.append("\n");
                executionLog.setCaretPosition(executionLog.getDocument().getLength());
            }
            if (textType.equals("I")) {
                executionLog.setForeground(Color.BLUE);
                executionLog.append(messageText);
                executionLog.append("\n");
                executionLog.setCaretPosition(executionLog.getDocument().getLength());
            }
        }
    }

    /**
     * Pushes a percentage to whichever bars are attached. process and the two extraction loops
     * call it with values from 5 up to 100.
     */
    public void updateProgress(int value) {
        if (progressBar != null) {
            progressBar.setValue(value);

            // Below 100 the bar shows the number itself, for example 45%.
            progressBar.setString(value + "%");
            progressBar.setStringPainted(true);
            // At 100 the run is complete, so the text becomes a prompt to open the report.
            if (value == 100) {
                progressBar.setString("Click to view report");
                progressBar.setStringPainted(true);
            }
        }
        // The ProbeITProgressBar branch sets only the value on each call. Its text changes only
        // when the value reaches 100.
        if (probeITProgressBar != null) {
            probeITProgressBar.setValue(value);
            probeITProgressBar.setStringPainted(true);
            // The table is repainted after each change so the new value shows. This branch relies
            // on the table having been passed together with the bar.
            table.repaint();
            if (value == 100) {
                probeITProgressBar.setString("View Report");
                probeITProgressBar.setStringPainted(true);
                 table.repaint();
            }
        }
    }

    /**
     * Wraps a status code and message in a new map under the keys CODE and MESG.
     */
    public HashMap setMsg(String statusCode, String statusMessage)throws IOException{
        HashMap statusMap = new HashMap();
        try {
             statusMap.put("CODE", statusCode);
             statusMap.put("MESG", statusMessage);
             }

        catch (Exception e) {
     }

        return statusMap;
    }
    
     /**
      * The Derby database name derived in initialize and the single embedded connection opened by
      * startEmbeddedDB. Every extractor thread and every report method share this one connection.
      */
     private String embeddedDBName;
     private Connection embeddedDB;
    
    /**
     * Checks Derby's system catalog for a table of the given name. It returns true as soon as any
     * row comes back; a failed query leaves the result false.
     */
    public boolean existsTable(Connection conn, String tableName) throws SQLException{
        
           boolean isExists = false;
           String sqlQry = "";
           Statement st = null;
           ResultSet rs = null;
           try{
               // Derby stores unquoted table names in upper case in SYS.SYSTABLES, so callers pass
               // names such as AOL_HEADERS in upper case for the match to succeed.
               sqlQry  = " SELECT 'X' FROM SYS.SYSTABLES    WHERE TABLENAME = '"+tableName+"' " ;
                 st    = conn.createStatement();
               rs    = st.executeQuery(sqlQry);
               while (rs.next()){
                         isExists = true;
                   }
              }
          catch(Exception e){
              
           }
           finally{
               // The statement is closed in finally whether or not the query succeeded, since a
               // new one is created on every call.
               try {
                   st.close();
               } catch (Exception e) {
               }
               
           }
 return isExists;
    }

    /**
    Creates Repository of AOL Objects
    */
    public void createRepository() throws SQLException
    {
        // Drops and recreates AOL_HEADERS and then AOL_DETAILS, so each run starts from empty
        // repository tables. The extractors insert into both right afterwards.
        Statement st = null;
        String tableName = "";
        String createTable = "";
         try 
        {
            st = embeddedDB.createStatement();
            // The header table holds one tilde-separated column list per object type label. The
            // report turns that list into row 0 of the type's sheet.
            tableName = "AOL_HEADERS";
            createTable = " CREATE TABLE " + tableName + "              \n"
                        + " ( aol_name	      	  VARCHAR(100)          \n"
                        + " , header_text         VARCHAR(4000)             \n"
                        + " , last_DML_time       DATE                      \n"
                        + " , creation_date       DATE                      \n"
                        + " , created_by 	      VARCHAR(30)               \n"
                        + " )   ";
            // Derby's CREATE TABLE fails if the table already exists, so an existing copy is
            // dropped first.
            if (existsTable(embeddedDB, tableName))
            {
                st.execute("DROP TABLE " + tableName);
            }
            st.execute(createTable); 
            
        } catch (SQLException e) {
        }
        // The second block reuses the Statement created in the first, so it depends on that
        // createStatement call having succeeded.
        try 
        {
            tableName = "AOL_DETAILS";
            // Holds one row per extracted object and environment. environment holds the database
            // name, aol_name the type label, aol_key the tilde-joined key fields and aol_value the
            // tilde-joined data fields. aol_value is a CLOB so long text such as value-set where
            // clauses fits.
            createTable = " CREATE TABLE " + tableName + "                   \n"
                        + " ( environment        	  VARCHAR(50)                \n"
                        + " , aol_name	      	  VARCHAR(100)               \n"
                        + " , aol_key	          VARCHAR(4000)              \n"
                        + " , aol_value               CLOB (32 K)                \n"
                        + " , comments	          VARCHAR(100)               \n"
                        + " , last_DML_time           DATE                       \n"
                        + " , creation_date     	  DATE                       \n"
                        + " , created_by 	      	  VARCHAR(30)                \n"
                        + " )   ";
            if (existsTable(embeddedDB, tableName))
            {
                st.execute("DROP TABLE " + tableName);
            }
            st.execute(createTable); 
        } 
        catch (SQLException e) {
        }
        
      }
     
    /**
     * Opens the embedded database through getDBConnection, which deletes any folder of the same
     * name first, so the repository always starts as a new database. createRepository has to run
     * after this because it uses embeddedDB.
     */
    public void startEmbeddedDB() throws IOException{
        try{
           
           embeddedDB = getDBConnection(embeddedDBName);
           // With auto-commit off, every repository write stays pending until a commit.
           // executeSQLScript and the value-set insert each commit right after their statement.
           embeddedDB.setAutoCommit(false);
           
        }
        catch(Exception e){
           }
     }
    /**
     * Deletes a folder and everything under it through commons-io. If the folder does not exist,
     * deleteDirectory returns without error; any IOException is only printed.
     */
    public void deleteFolder(String folderName) 
    {
        try 
        {
             // Create a file object out of the folder name
             File path = new File(folderName);      
             FileUtils.deleteDirectory(path);
        } 
        catch(IOException ex)
        {
             System.out.println("ex===>" + ex);
        }
    }
    
     /**
      * Shuts the embedded database down and removes its files. It uses the same temp-directory
      * path that getDBConnection used to create them.
      */
     void shutdownEmbeddedDB(String dbName) throws SQLException{
         String  connectionURL = "";
         Connection conn = null;
         // Find the temp dir
       String tempDir = System.getProperty("java.io.tmpdir");
       System.out.println("tempDir ++++++++++>" + tempDir);
        // The shutdown=true attribute tells Derby to shut that database down on the connection
        // request instead of opening it.
        connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";shutdown=true";
        // The folder is deleted both before and after the shutdown request. The later delete also
        // runs after Derby has handled the shutdown.
        deleteFolder(tempDir + "/" + dbName);
       try {
            Class.forName(derbyDriver);
        } catch (ClassNotFoundException e) 
        {
            System.err.print("DRIVER Class not found  " + e);
        }
        try {
            // Derby reports a completed database shutdown by throwing an SQLException from
            // getConnection, so the catch below is the normal way out of this call.
            conn = DriverManager.getConnection(connectionURL);
            conn.setAutoCommit(false);
        }
        catch (Exception e) {
        }
       deleteFolder(tempDir + "/" + dbName);
    }

    /**
     * Commits and closes the shared embedded connection, then shuts the database down and deletes
     * its folder, which erases the repository. Report generation therefore has to be finished
     * before this runs.
     */
    public void stopEmbeddedDB() throws IOException{

        try{
            if(embeddedDB!=null){
               // The commit comes before close, so inserts still pending on the shared connection
               // are kept until the database is shut down.
               embeddedDB.commit();
               embeddedDB.close();
           }
            shutdownEmbeddedDB(embeddedDBName);
        }
        catch(Exception e){
           }

    }


    /**
     * Creates a connection pool for the source and one for the target, using the Oracle driver and
     * the credentials from ConfigData. A failure is logged and leaves the later pool fields as
     * they were.
     */
    public void startConnectionManager(){
        try {
                    srcConnMgr = new DBConnectionManager(oracleDriver,sourceDBName,sourceDBUsr,sourceDBPwd);
                    srcConnMgr.createPool();
                    trgConnMgr = new DBConnectionManager(oracleDriver,targetDBName,targetDBUsr,targetDBPwd);
                    trgConnMgr.createPool();

                } catch (Exception ex) {
                    Logger.getLogger(AOLValidator.class.getName()).log(Level.SEVERE, null, ex);
                }
    }
    /**
     * Destroys both pools. process calls this only after the report is built, because
     * writeAOLReportDetail still borrows connections through initializeDBNames.
     */
    public void stopConnectionManager(){

        srcConnMgr.destroyPool();
        trgConnMgr.destroyPool();

    }
    /**
     * Reads the name the connected database reports about itself. If several rows come back the
     * last one wins; on an SQL error the empty string is returned.
     */
    public String getDatabaseName(Connection connDB) throws IOException{
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String  sql = "";
                        try{
                           // v$database returns the database's own name, which the extractors
                           // store in the environment column and the report later matches on.
                           sql = "SELECT name FROM v$database ";
                           stmt = connDB.createStatement();
                           rs   = stmt.executeQuery(sql);
                           while (rs.next()) {
                               dbName = rs.getString(1);
                               }
                        }
                     catch (SQLException e) {}
                     finally {
                         try {
                             stmt.close();
                         } catch (Exception e) {
                         }
                     }
       return dbName;
    }
    /**
     * Runs one extract task per selected object type against one environment's pool, six at a
     * time, all with the same regular expression. It moves the progress bar from 10 to 80 as tasks
     * finish.
     */
    public void extractAOLPattern(DBConnectionManager connMgr, String searchPattern, String objectTypes)throws IOException{

        int totalRows = 0; int curRow = 0; int initialProgress = 10; int progress = 0;
        // Six worker threads per call. extractAOLObjects runs this for source and target at once,
        // so up to twelve extract tasks can use the shared embedded connection together.
        ExecutorService executor = Executors.newFixedThreadPool(6);
        try {

            List<Future<String>> list = new ArrayList<>();

            ArrayList<String> methodList = new ArrayList<>();

            // Object types are split on commas only, without trimming. Lookup,Profile selects two
            // types, but Lookup, Profile selects only lookups, because the second token starts
            // with a space and matches no type.
            StringTokenizer st = new StringTokenizer(objectTypes,",");
            while(st.hasMoreTokens()){
                    String objectType = st.nextToken();
                    // An asterisk adds all fifteen extract methods and skips the single-type
                    // checks for that token. Combining it with named types queues those types a
                    // second time.
                    if (objectType.equals("*")){
                         methodList.add("extractLookupTypes");
                         methodList.add("extractProfileOptions");
                         methodList.add("extractValueSets");
                         methodList.add("extractConcurrentPrograms");
                         methodList.add("extractRequestGroups");
                         methodList.add("extractDescriptiveFlexfields");
                         methodList.add("extractMenus");
                         methodList.add("extractMessages");
                         methodList.add("extractRequestSets");
                         methodList.add("extractResponsibilities");
                         methodList.add("extractFormFunctions");
                         methodList.add("extractFormPersonalization");
                         methodList.add("extractMenuEntries");
                         methodList.add("extractBusinessEvents");
                         methodList.add("extractConcProgramParameters");
                         continue;
                    }
                    // Matching ignores case but not spelling. An unknown type adds nothing, and a
                    // type listed twice is extracted twice, which stores its header and rows twice
                    // in the repository.
                    if(objectType.equalsIgnoreCase("Lookup"))  methodList.add("extractLookupTypes");
                    if(objectType.equalsIgnoreCase("Profile")) methodList.add("extractProfileOptions");
                    if(objectType.equalsIgnoreCase("Value Set")) methodList.add("extractValueSets");
                    if(objectType.equalsIgnoreCase("Concurrent Program")) methodList.add("extractConcurrentPrograms");
                    if(objectType.equalsIgnoreCase("Responsibility"))    methodList.add("extractResponsibilities");
                    if(objectType.equalsIgnoreCase("DFF"))               methodList.add("extractDescriptiveFlexfields");
                    if(objectType.equalsIgnoreCase("Request Group"))     methodList.add("extractRequestGroups");
                    if(objectType.equalsIgnoreCase("Menu"))              methodList.add("extractMenus");
                    if(objectType.equalsIgnoreCase("Message"))           methodList.add("extractMessages");
                    if(objectType.equalsIgnoreCase("Request Set"))       methodList.add("extractRequestSets");
                    if(objectType.equalsIgnoreCase("Form Function"))           methodList.add("extractFormFunctions");
                    if(objectType.equalsIgnoreCase("Form Personalization"))     methodList.add("extractFormPersonalization");
                    if(objectType.equalsIgnoreCase("Menu Entry"))              methodList.add("extractMenuEntries");
                    if(objectType.equalsIgnoreCase("Business Event"))          methodList.add("extractBusinessEvents");
                    if(objectType.equalsIgnoreCase("Conc. Program Params"))    methodList.add("extractConcProgramParameters");
            }


            // Each method name becomes one task. The names match this class's extract methods that
            // take a DBConnectionManager and a String, and the pattern goes in as that single
            // string parameter.
            for (String methodName : methodList) {

                // A new array is built for each task, so no two tasks share a parameter array.
                String[] paramValues = new String[1];

                paramValues[0] = searchPattern;

                // ExecutionService receives this instance, the method name, the pool and the
                // parameters; the task's result is only awaited below, never read.
                Callable<String> executeMethod = new ExecutionService(this, methodName, connMgr, paramValues);
                Future<String> future = executor.submit(executeMethod);
                list.add(future);
            }

            // The total counts queued tasks, not object types, so a type queued twice counts twice
            // toward progress.
            totalRows = list.size();

            // Futures are awaited in submission order, so the bar advances as each task in list
            // order completes rather than in finishing order.
            for (Future<String> ftr : list) {
                ftr.get();
                curRow = curRow + 1;
                // With four tasks the bar reads 27, 45, 62 and 80. For the first task, 70 times
                // 1/4 is 17.5, which is cut to 17 and added to the starting 10. An empty task list
                // never enters this loop, so the division by zero is never reached.
                double prg = ((70.00 *((double) curRow / (double) totalRows)));
                progress = initialProgress + (int) prg;
                updateProgress(progress);
            }

        } catch (InterruptedException | ExecutionException e) {

        } finally {
            // shutdown lets the executor's threads end. By then every future has been awaited,
            // unless an exception stopped the loop early.
            executor.shutdown();
        }

    }
/**
 * Reads object names and types from the first sheet of a spreadsheet and runs one extract task per
 * recognised row against one environment's pool, four at a time. It moves the progress bar from 20
 * to 90.
 */
public void extractAOLListFile(DBConnectionManager connMgr, String inputFile)throws IOException{
        File file = new File(inputFile);
        
        int totalRows = 0; 
        int curRow = 0; 
        int initialProgress = 20; 
        int progress = 0;
        
        ExecutorService executor = Executors.newFixedThreadPool(4);
        try {
           
            List<Future<String>> list = new ArrayList<>();
            String methodName ="";
            
            // A separate handler is used for reading the input, so the excel field that builds the
            // report is not touched here.
            ExcelHandler handler = new ExcelHandler();
            // Only sheet 0 is read; any other sheets in the workbook are ignored.
            Workbook workBook = handler.openBook(file);
            Sheet sheet = handler.openSheet(workBook, 0);
            List<Row> rows = handler.getRows(sheet);

            for (Row row : rows) {

               // Row 0 is the header row and is skipped. Data rows give the object name in column
               // A and its type in column B.
               if (row.getRowNum() > 0){
                String objectName = handler.getCellValue(row.getCell(0));
                String objectType = handler.getCellValue(row.getCell(1));
                methodName = "";
               // The recognised types match those of pattern mode, with one difference: parameters
               // are spelled Conc. Program Parameters here but Conc. Program Params there. A row
               // with any other type leaves methodName empty.
               if(objectType.equalsIgnoreCase("Lookup")) methodName="extractLookupTypes";
               if(objectType.equalsIgnoreCase("Profile")) methodName="extractProfileOptions";
               if(objectType.equalsIgnoreCase("Value Set")) methodName="extractValueSets";
               if(objectType.equalsIgnoreCase("Concurrent Program")) methodName="extractConcurrentPrograms";
               if(objectType.equalsIgnoreCase("Request Group")) methodName="extractRequestGroups";
               if(objectType.equalsIgnoreCase("DFF")) methodName="extractDescriptiveFlexfields";
               if(objectType.equalsIgnoreCase("Menu")) methodName="extractMenus";
               if(objectType.equalsIgnoreCase("Message")) methodName="extractMessages";
               if(objectType.equalsIgnoreCase("Request Set")) methodName="extractRequestSets";
               if(objectType.equalsIgnoreCase("Responsibility")) methodName="extractResponsibilities";
               if(objectType.equalsIgnoreCase("Form Function")) methodName="extractFormFunctions";
               if(objectType.equalsIgnoreCase("Form Personalization")) methodName="extractFormPersonalization";
               if(objectType.equalsIgnoreCase("Menu Entry")) methodName="extractMenuEntries";
               if(objectType.equalsIgnoreCase("Business Event")) methodName="extractBusinessEvents";
               if(objectType.equalsIgnoreCase("Conc. Program Parameters")) methodName="extractConcProgramParameters";

               // Rows whose type matched nothing are skipped, so they count toward neither the
               // tasks nor the progress.
               if(!methodName.equals("")){
                   
                   String[] paramValues = new String[1];
                   // The object name is passed as the pattern, and the queries that filter by
                   // pattern apply it with REGEXP_LIKE, which matches anywhere in the value. For
                   // example, the name XX_CODES also selects XX_CODES_V2.
                   paramValues[0] = objectName;
                   Callable<String> executeMethod = new ExecutionService(this, methodName, connMgr, paramValues);
                   Future<String> future = executor.submit(executeMethod);
                   list.add(future);
                  }
                }
            }

            // Each recognised row is one task, so a spreadsheet that names the same object twice
            // runs its extract twice.
            totalRows = list.size();

            for (Future<String> ftr : list) {
                ftr.get();
                curRow = curRow + 1;
                // With five tasks the bar reads 34, 48, 62, 76 and 90, since each step adds 70
                // times done/total to the starting 20.
                double prg = ((70.00 *((double) curRow / (double) totalRows)));
                progress = initialProgress + (int) prg;
                updateProgress(progress);
            }

        } catch (ExecutionException | InterruptedException ex) {
            // The failure is logged with its stack trace. Tasks after the failed one are not
            // awaited, but they still run until the executor has finished them.
            Logger.getLogger(AOLValidator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            executor.shutdown();
        }

    }   
    /**
     * Runs the environment-level extractAOLObjects for source and target in parallel on two
     * threads, giving each its own pool and filterType, and returns once both have finished.
     */
    public void extractAOLObjects()throws IOException{
      
                 try {

                    ExecutorService executor = Executors.newFixedThreadPool(2);

                    String[] paramValues = new String[1];
                    String methodName = "extractAOLObjects";
                    // filterType is the single string parameter here, so the second argument of
                    // the named method is the filter type, not a pattern.
                    paramValues[0] = filterType;

                    Callable<String> execMethodSrc = new ExecutionService(this, methodName, srcConnMgr, paramValues);
                    Future<String> futureSrc = executor.submit(execMethodSrc);

                    Callable<String> execMethodTrg = new ExecutionService(this, methodName, trgConnMgr, paramValues);
                    Future<String> futureTrg = executor.submit(execMethodTrg);

                    // Waiting on both futures keeps process from starting the report while either
                    // environment is still writing to the repository.
                    futureSrc.get();
                    futureTrg.get();

                    executor.shutdown();

                } catch (InterruptedException | ExecutionException ex) {
                    Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
                }

    }
    /**
     * Chooses the extraction mode for one environment. PATTERN uses searchPattern and objectTypes;
     * any other value reads the spreadsheet named in objectListFileName.
     */
    public void extractAOLObjects(DBConnectionManager connMgr,String filterType)throws IOException{
        try{
             if(filterType.equals("PATTERN"))
                extractAOLPattern(connMgr, searchPattern, objectTypes);
             else
                extractAOLListFile(connMgr, objectListFileName);

        }
    catch(Exception e){
        
       }
    }
     /**
      * Each extractor pair has the same shape: this form borrows a connection from the pool, runs
      * the Connection form and then returns the connection through closeConnection.
      */
     public void extractLookupTypes(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractLookupTypes(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Reads lookup values whose lookup type matches the pattern and that changed within
     * deploymentDays, and records them under the label Lookups. The key is application short name,
     * lookup type and lookup code. The value is meaning, description, tag, the active dates,
     * enabled flag, attribute category and fifteen attributes.
     */
    public void extractLookupTypes(Connection connDB, String searchPattern)throws IOException{

        String sql ="";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Lookups";
        String insertScript="";
        try{

            // The environment column gets the name the database reports. That is why
            // writeAOLReportDetail later looks rows up with names from getDatabaseName, not with
            // the configured server names.
            dbName = getDatabaseName(connDB);

            // Column 1 becomes aol_key and column 2 becomes aol_value. The header adds Environment
            // and Status in front, so the report lines up header token i with token i-2 of
            // key~value. For example, key XX~MY_TYPE~A puts XX in column 2, under application
            // name.
            sql = " SELECT fav.application_short_name                             \n"
                + "        || '~'|| flv.lookup_type                               \n"
                + "        || '~'|| flv.lookup_code KEY                           \n"
                + "        ,        flv.meaning                                   \n"
                + "        || '~'|| flv.description                               \n"
                + "        || '~'|| flv.tag                                       \n"
                + "        || '~'|| flv.start_date_active                         \n"
                + "        || '~'|| flv.end_date_active                           \n"
                + "        || '~'|| flv.enabled_flag                              \n"
                + "        || '~'|| flv.attribute_category                        \n"
                + "        || '~'|| flv.attribute1                                \n"
                + "        || '~'|| flv.attribute2                                \n"
                + "        || '~'|| flv.attribute3                                \n"
                + "        || '~'|| flv.attribute4                                \n"
                + "        || '~'|| flv.attribute5                                \n"
                + "        || '~'|| flv.attribute6                                \n"
                + "        || '~'|| flv.attribute7                                \n"
                + "        || '~'|| flv.attribute8                                \n"
                + "        || '~'|| flv.attribute9                                \n"
                + "        || '~'|| flv.attribute10                               \n"
                + "        || '~'|| flv.attribute11                               \n"
                + "        || '~'|| flv.attribute12                               \n"
                + "        || '~'|| flv.attribute13                               \n"
                + "        || '~'|| flv.attribute14                               \n"
                + "        || '~'|| flv.attribute15 DATA                          \n"
                + "   FROM apps.fnd_lookup_values_vl flv                          \n"
                + "      , apps.fnd_application_vl fav                            \n"
                + "  WHERE flv.view_application_id = fav.application_id           \n"
                + "    AND REGEXP_LIKE(flv.lookup_type, ?)   \n"
                + "    AND flv.last_update_date >=  SYSDATE - "+ deploymentDays +"\n"
                + "  ORDER BY 1, 2                                                \n";

        // The first two tokens head the environment-name and status columns written by
        // writeAOLReportDetail. The remaining tokens list the key fields and then the value
        // fields, in the order the query concatenates them.
        String hdrText = "Environment~Status~application name~lookup_type~lookup_code~meaning~description~tag~start_date_active~end_date_active~enabled_flag~attribute_category~attribute1~attribute2~attribute3~attribute4~attribute5~attribute6~attribute7~attribute8~attribute9~attribute10~attribute11~attribute12~attribute13~attribute14~attribute15";
        insertScript = " INSERT INTO AOL_HEADERS     \n"
                     + "           ( aol_name           \n"
                     + "           , header_text  )        \n"
                     + "    VALUES ('"+aolType+"'       \n"
                     + "           ,'"+hdrText+"')        ";
        // The source and target threads each insert this header, so AOL_HEADERS holds one copy per
        // environment. The report reads it through SELECT DISTINCT.
        executeSQLScript(insertScript, embeddedDB);

                    // Only the pattern is bound; deploymentDays is already part of the SQL text.
                    PreparedStatement queryStmt = connDB.prepareStatement(sql);
                    queryStmt.setString(1, searchPattern);
                    stmt = queryStmt;
                    rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                        String aolKey = rs.getString(1);
                        String aolData = rs.getString(2);
                        // The insert below builds string literals, so each single quote is
                        // doubled. A meaning of Cost's is written as Cost''s, and Derby stores the
                        // original text.
                        aolKey = aolKey.replaceAll("'", "''");
                        aolData = aolData.replaceAll("'", "''");
                        insertScript = " INSERT INTO AOL_DETAILS     \n"
                                     + "           ( environment        \n"
                                     + "           , aol_name           \n"
                                     + "           , aol_key            \n"
                                     + "           , aol_value )        \n"
                                     + "    VALUES ('"+dbName+"'        \n"
                                     + "           ,'"+aolType+"'       \n"
                                     + "           ,'"+aolKey+"'        \n"
                                     + "           ,'"+aolData+"')        ";
                            // Each row is its own insert and commit on the shared embedded
                            // connection, so rows from other extractor threads can be written
                            // between these.
                            executeSQLScript(insertScript, embeddedDB);
                           }
          }
            catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

    }

    public void extractProfileOptions(DBConnectionManager connMgr, String searchPattern)throws IOException{

        Connection connDB = connMgr.getConnection();
        extractProfileOptions(connDB,searchPattern);
        connMgr.closeConnection(connDB);

    }
    /**
     * Records profile option values under Profile Options. The key is application, profile option
     * name, level and level value, and the data is the stored option value. Options are matched by
     * name against the pattern and filtered by deploymentDays on the value's last update.
     */
    public void extractProfileOptions(Connection connDB, String searchPattern){

        String sql ="";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Profile Options";
        String insertScript="";
        try{

            dbName = getDatabaseName(connDB);

            // The first DECODE turns level_id into a level label. The second picks the name that
            // belongs to that level from the outer-joined user, application, responsibility or
            // operating-unit tables. For example, a value at level 10003 yields Responsibility
            // plus the responsibility's name. Any other level gives empty text for both.
            sql  = " SELECT fa.application_short_name                                        \n"
                 + "        ||'~'||fpo.profile_option_name                                   \n"
                 + "        ||'~'|| DECODE ( level_id                                        \n"
                 + "                       , 10001, 'Site'                                   \n"
                 + "                       , 10002, 'Application'                            \n"
                 + "                       , 10003, 'Responsibility'                         \n"
                 + "                       , 10004, 'User'                                   \n"
                 + "                       , 10006, 'Organization'                           \n"
                 + "                       , '')                                             \n"
                 + "        ||'~'||DECODE ( level_id                                         \n"
                 + "                      , 10001, 'Site'                                    \n"
                 + "                      , 10002, fa.application_name                       \n"
                 + "                      , 10003, fres.responsibility_name                  \n"
                 + "                      , 10004, fu.user_name                              \n"
                 + "                      , 10006, hr.name                                   \n"
                 + "                      , '' ) Key                                         \n"
                 + "        , fpov.profile_option_value value                                \n"
                 + "     FROM apps.fnd_user fu                                               \n"
                 + "        , apps.fnd_application_vl fa                                     \n"
                 + "        , apps.fnd_responsibility_vl fres                                \n"
                 + "        , apps.fnd_profile_option_values fpov                            \n"
                 + "        , apps.fnd_profile_options_vl fpo                                \n"
                 + "        , apps.hr_operating_units hr                                     \n"
                 + "    WHERE fpo.profile_option_id = fpov.profile_option_id                 \n"
                 + "      AND level_value = fu.user_id(+)                                    \n"
                 + "      AND level_value = fa.application_id(+)                             \n"
                 + "      AND level_value = fres.responsibility_id(+)                        \n"
                 + "      AND level_value = hr.organization_id(+)                            \n"
                 + "      AND fpov.last_update_date >=  SYSDATE - "+deploymentDays+"      \n"
                 + "      AND REGEXP_LIKE(fpo.profile_option_name, ?)   \n"
                 + "  ORDER BY 1, 2                                                          \n";
            // Prints the environment name and the full SQL to the console before the query runs.
            System.out.println("Profile Option sql="+dbName+" : "+sql);

            // The header has five fields after Environment and Status: application, option name,
            // level and level value from the key, then the option value.
            String hdrText = "Environment~Status~application_name~profile_option_name~level~lavel_value~profile_option_value";
            insertScript = " INSERT INTO AOL_HEADERS \n"
                         + "           ( aol_name           \n"
                         + "           , header_text  )        \n"
                         + "    VALUES ('"+aolType+"'       \n"
                         + "           ,'"+hdrText+"')        ";
            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();

            // rowCount only feeds the console trace below.
            int rowCount = 0;
                    while (rs.next()) {
                                    rowCount = rowCount+1;
                                    System.out.println(" Row Count"+ rowCount);
                                    String aolKey  = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    // Each column is quote-escaped only when it is not null, so a
                                    // row is processed even when one of its two columns is empty.
                                    if(aolKey!=null)
                                        aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null)
                                        aolData = aolData.replaceAll("'", "''");

                                    System.out.println("aolKey="+aolKey);
                                    System.out.println("aolData="+aolData);

                                    insertScript = " INSERT INTO AOL_DETAILS       \n"
                                                 + "           ( environment            \n"
                                                 + "           , aol_name               \n"
                                                 + "           , aol_key                \n"
                                                 + "           , aol_value )            \n"
                                                 + "    VALUES ('"+dbName+"'        \n"
                                                 + "           ,'"+aolType+"'       \n"
                                                 + "           ,'"+aolKey+"'        \n"
                                                 + "           ,'"+aolData+"')        ";
                                    executeSQLScript(insertScript, embeddedDB);
                                    System.out.println("insertScript="+insertScript);
                                     }
          }
            catch (SQLException ex) {
                System.out.println("error extractProfileOptions : \n" + ex);
                                     }
             catch (IOException ex) {
                   Logger.getLogger(AOLValidator.class.getName()).log(Level.SEVERE, null, ex);
                }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    public void extractValueSets(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractValueSets(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records flex values of value sets matching the pattern under Value Sets. The key is value
     * set name and flex value. The value is the set's description and validation type, the flex
     * value's flags and dates, the validation table columns and eleven attributes, followed by the
     * table's additional where clause.
     */
    public void extractValueSets(Connection connDB, String searchPattern)throws IOException{

        String sql ="";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Value Sets";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            // The query returns three columns; the third, additional_where_clause, is kept apart
            // and appended in Java below. The flex values are outer-joined, but the
            // last_update_date condition on ffv has no (+), so only sets with at least one value
            // updated within the window appear.
            sql  = " SELECT ffvs.flex_value_set_name                                      \n"
                 + "        ||'~'||ffv.flex_value                                         \n"
                 + "        ,  ffvs.description                                           \n"
                 + "        ||'~'||ffvs.validation_type                                   \n"
                 + "        ||'~'||ffv.enabled_flag                                       \n"
                 + "        ||'~'||ffv.summary_flag                                       \n"
                 + "        ||'~'||ffv.end_date_active                                    \n"
                 + "        ||'~'||ffv.parent_flex_value_low                              \n"
                 + "        ||'~'||ffv.parent_flex_value_high                             \n"
                 + "        ||'~'||fvt.application_table_name                             \n"
                 + "        ||'~'||fvt.value_column_name                                  \n"
                 + "        ||'~'||fvt.id_column_name                                     \n"
                 + "        ||'~'||ffv.value_category                                     \n"
                 + "        ||'~'||ffv.attribute1                                         \n"
                 + "        ||'~'||ffv.attribute2                                         \n"
                 + "        ||'~'||ffv.attribute3                                         \n"
                 + "        ||'~'||ffv.attribute4                                         \n"
                 + "        ||'~'||ffv.attribute5                                         \n"
                 + "        ||'~'||ffv.attribute6                                         \n"
                 + "        ||'~'||ffv.attribute7                                         \n"
                 + "        ||'~'||ffv.attribute8                                         \n"
                 + "        ||'~'||ffv.attribute9                                         \n"
                 + "        ||'~'||ffv.attribute10                                        \n"
                 + "        ||'~'||ffv.attribute11 value                                  \n"
                 + "        , fvt.additional_where_clause                                 \n"
                 + "   FROM apps.fnd_flex_value_sets ffvs                                 \n"
                 + "      , apps.fnd_flex_values ffv                                      \n"
                 + "      , apps.fnd_flex_validation_tables  fvt                          \n"
                 + "  WHERE ffvs.flex_value_set_id = ffv.flex_value_set_id(+)             \n"
                 + "    AND ffvs.flex_value_set_id = fvt.flex_value_set_id(+)             \n"
                 + "      AND ffv.last_update_date >=  SYSDATE - "+deploymentDays+"    \n"
                 + "    AND REGEXP_LIKE(flex_value_set_name, ?)      \n"
                 + "  ORDER BY 1, 2                                                       \n";

            // The header ends with additional_where_clause, matching the third column that is
            // appended after the tilde-joined value.
            String hdrText = "Environment~Status~flex_value_set_name~flex_value~description~validation_type~enabled_flag~summary_flag~end_date_active~parent_flex_value_low"
                           + "~parent_flex_value_high~application_table_name~value_column_name~id_column_name~value_category~attribute1~attribute2~attribute3~attribute4~attribute5~attribute6~attribute7~attribute8"
                           + "~attribute9~attribute10~attribute11~additional_where_clause";

            insertScript = " INSERT INTO AOL_HEADERS         \n"
                         + "           ( aol_name                 \n"
                         + "           , header_text  )           \n"
                         + "    VALUES ('"+aolType+"'         \n"
                         + "           ,'"+hdrText+"')          ";

            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();

            // recordCount only feeds the console trace.
            int recordCount = 0;
                    while (rs.next()) {
                                    recordCount = recordCount+1;                                                           
                                    System.out.println("recordCount="+recordCount);
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);

                                    // The where clause is read as its own column and joined to the
                                    // value with a tilde, so it becomes the last token, under
                                    // additional_where_clause.
                                    String longColumn  = rs.getString(3);
                                    if(aolData!=null) aolKey = aolKey.replaceAll("'", "''");
                                    aolData = aolData+"~"+longColumn;
                                    if(aolData!=null){
                                        aolData = aolData.replaceAll("'", "''");
                                        // Line breaks become spaces so the whole clause stays in
                                        // one report cell.
                                        aolData = aolData.replaceAll("\n", " ");
                                     }

                                    // This insert binds its values instead of building literals,
                                    // because aol_value is sent as a stream into the CLOB column.
                                    insertScript = " INSERT INTO AOL_DETAILS     \n"
                                                 + "           ( environment             \n"
                                                 + "           , aol_name                \n"
                                                 + "           , aol_key                 \n"
                                                 + "           , aol_value )             \n"
                                                 + "    VALUES (  ? , ? ,? ,?   )        ";
                                        try {
                                               PreparedStatement ps = embeddedDB.prepareStatement(insertScript);
                                               ps.setString(1, dbName);
                                               ps.setString(2, aolType);
                                               ps.setString(3, aolKey);
                                               // derbyAsciiStream converts the text to bytes for
                                               // setAsciiStream, so Derby fills the CLOB from a
                                               // stream.
                                               ps.setAsciiStream(4, derbyAsciiStream(aolData));
                                               ps.execute();
                                               // The commit is issued here because this path does
                                               // not go through executeSQLScript, which is where
                                               // the other extractors commit. An error on one row
                                               // is caught right here, and the loop continues with
                                               // the next row.
                                               embeddedDB.commit();
                                            
                                              }
                                              catch (Exception e) {
                                                                  }

                                  }

         }
            catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }
    /**
     * Encodes the string as UTF-8 into an in-memory buffer and returns a stream over those bytes.
     * Closing the writer first flushes the buffered text into the buffer; without that, the stream
     * could come back empty or short.
     */
    ByteArrayInputStream derbyAsciiStream(String content) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        BufferedWriter w = new BufferedWriter(
                                              new OutputStreamWriter(b, "UTF8"));
        w.write(content);
        w.close();
        return new ByteArrayInputStream(b.toByteArray());
    }


    public void extractConcurrentPrograms(DBConnectionManager connMgr, String searchPattern)throws IOException{

        Connection connDB = connMgr.getConnection();
        extractConcurrentPrograms(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records concurrent programs matching the pattern under Conc. Programs. The key is
     * application short name and program short name. The value is the program's options, its
     * executable details, its request class and fifteen attributes.
     */
    public void extractConcurrentPrograms(Connection connDB, String searchPattern)throws IOException{

        String sql ="";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Conc. Programs";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            // The inner joins require a request class and an executable from the same application
            // as the program. A program that fails either condition does not appear.
            sql  = " SELECT fap.application_short_name                                         \n"
                 + "        ||'~'|| fcp.concurrent_program_name Key                        \n"
                 + "      , fcp.argument_method_code                                       \n"
                 + "        ||'~'||fcp.queue_control_flag                                  \n"
                 + "        ||'~'|| fcp.queue_method_code                                  \n"
                 + "        ||'~'||fcp.request_set_flag                                    \n"
                 + "        ||'~'||fcp.enabled_flag                                        \n"
                 + "        ||'~'||fcp.print_flag                                          \n"
                 + "        ||'~'||fcp.run_alone_flag                                      \n"
                 + "        ||'~'||fcp.srs_flag                                            \n"
                 + "        ||'~'||fcp.execution_options                                   \n"
                 + "        ||'~'||fcp.output_file_type                                    \n"
                 + "        ||'~'||fcp.program_type                                        \n"
                 + "        ||'~'||fcp.multi_org_category                                  \n"
                 + "        ||'~'||fcp.printer_name                                        \n"
                 + "        ||'~'||fet.executable_name                                     \n"
                 + "        ||'~'||fet.execution_file_name                                 \n"
                 + "        ||'~'||fet.subroutine_name                                     \n"
                 + "        ||'~'||fet.execution_file_path                                 \n"
                 + "        ||'~'||fcrc.request_class_name                                 \n"
                 + "        ||'~'||fcrc.description                                        \n"
                 + "        ||'~'||fcp.attribute_category                                  \n"
                 + "        ||'~'||fcp.attribute1                                          \n"
                 + "        ||'~'||fcp.attribute2                                          \n"
                 + "        ||'~'||fcp.attribute3                                          \n"
                 + "        ||'~'||fcp.attribute4                                          \n"
                 + "        ||'~'||fcp.attribute5                                          \n"
                 + "        ||'~'||fcp.attribute6                                          \n"
                 + "        ||'~'||fcp.attribute7                                          \n"
                 + "        ||'~'||fcp.attribute8                                          \n"
                 + "        ||'~'||fcp.attribute9                                          \n"
                 + "        ||'~'||fcp.attribute10                                         \n"
                 + "        ||'~'||fcp.attribute11                                         \n"
                 + "        ||'~'||fcp.attribute12                                         \n"
                 + "        ||'~'||fcp.attribute13                                         \n"
                 + "        ||'~'||fcp.attribute14                                         \n"
                 + "        ||'~'||fcp.attribute15                                         \n"
                 + "   FROM apps.fnd_concurrent_programs fcp                               \n"
                 + "      , apps.fnd_executables   fet                                     \n"
                 + "      , apps.fnd_application  fap                                      \n"
                 + "      , apps.fnd_concurrent_request_class fcrc                         \n"
                 + "  WHERE fcp.executable_id = fet.executable_id                          \n"
                 + "    AND fcp.application_id= fap.application_id                         \n"
                 + "    AND fcp.concurrent_class_id = fcrc.request_class_id                \n"
                 + "    AND fet.application_id =  fap.application_id                       \n"
                 + "      AND fcp.last_update_date >=  SYSDATE - "+deploymentDays+"     \n"
                 + "    AND REGEXP_LIKE(concurrent_program_name, ?)   \n"
                 + "  ORDER BY 1, 2                                                        \n";

            // The header spells out request_class_description for the class description, which the
            // query selects simply as fcrc.description.
            String hdrText = "Environment~Status~application_name~concurrent_program_name~argument_method_code~queue_control_flag~queue_method_code~request_set_flag"
                         + "~enabled_flag~print_flag~run_alone_flag~srs_flag~execution_options~output_file_type~program_type~multi_org_category~printer_name~executable_name"
                         + "~execution_file_name~subroutine_name~execution_file_path~request_class_name~request_class_description~attribute_category~attribute1~attribute2"
                         + "~attribute3~attribute4~attribute5~attribute6~attribute7~attribute8~attribute9~attribute10~attribute11~attribute12~attribute13~attribute14~attribute15";

            insertScript = " INSERT INTO AOL_HEADERS      \n"
                         + "           ( aol_name              \n"
                         + "           , header_text  )        \n"
                         + "    VALUES ('"+aolType+"'      \n"
                         + "           ,'"+hdrText+"')       ";

            executeSQLScript(insertScript, embeddedDB);


            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null) aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");

                                    insertScript = " INSERT INTO AOL_DETAILS            \n"
                                                 + "           ( environment                 \n"
                                                 + "           , aol_name                    \n"
                                                 + "           , aol_key                     \n"
                                                 + "           , aol_value )                 \n"
                                                 + "    VALUES ('"+dbName+"'             \n"
                                                 + "           ,'"+aolType+"'            \n"
                                                 + "           ,'"+aolKey+"'             \n"
                                                 + "           ,'"+aolData+"')             ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

    }

    public void extractConcProgramParameters(DBConnectionManager connMgr, String searchPattern)throws IOException{

        Connection connDB = connMgr.getConnection();
        extractConcProgramParameters(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records the parameters of concurrent programs under Conc. Program Params. The key is user
     * program name, parameter flexfield name and parameter name. The value starts with the column
     * sequence number and continues with value set, flags, sizes, defaults and prompts.
     */
    public void extractConcProgramParameters(Connection connDB, String searchPattern)throws IOException{

        String sql ="";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Conc. Program Params";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            // Parameters are stored in a descriptive flexfield named $SRS$. plus the program's
            // short name, which is how the parameter rows are joined to their program here. The
            // inner join to value sets keeps only parameters that have a value set.
            sql  = " SELECT p.user_concurrent_program_name                        	\n"
                 + "        ||'~'||descriptive_flexfield_name                   		\n"
                 + "        ||'~'||end_user_column_name                        		\n"
                 + "      , column_seq_num                                                   \n"
                 + "        ||'~'||v.flex_value_set_name                        		\n"
                 + "        ||'~'||application_column_name                                   \n"
                 + "        ||'~'||descriptive_flex_context_code                        	\n"
                 + "        ||'~'||pr.enabled_flag                                           \n"
                 + "        ||'~'||required_flag                        			\n"
                 + "        ||'~'||pr.security_enabled_flag                                  \n"
                 + "        ||'~'||display_flag                        			\n"
                 + "        ||'~'||display_size                        			\n"
                 + "        ||'~'||maximum_description_len                                   \n"
                 + "        ||'~'||concatenation_description_len                        	\n"
                 + "        ||'~'||range_code                        			\n"
                 + "        ||'~'||default_type                        			\n"
                 + "        ||'~'||default_value                        			\n"
                 + "        ||'~'||srw_param                                                 \n"
                 + "        ||'~'||form_left_prompt                                          \n"
                 + "        ||'~'||form_left_prompt                                          \n"
                 + "        ||'~'||form_above_prompt                                         \n"
                 + "        ||'~'||pr.description                                            \n"
                 + "     FROM apps.fnd_concurrent_programs_vl p                                   \n"
                 + "         , apps.fnd_descr_flex_col_usage_vl pr                        	\n"
                 + "         , apps.fnd_flex_value_sets v                                         \n"
                 + "    WHERE     pr.DESCRIPTIVE_FLEXFIELD_NAME =                            \n"
                 + "                 '$SRS$.' || p.concurrent_program_name                   \n"
                 + "       AND pr.flex_value_set_id = v.flex_value_set_id                    \n"
                 + "      AND pr.last_update_date >=  SYSDATE - "+deploymentDays+"        \n"
                 + "       AND ( REGEXP_LIKE(concurrent_program_name, ?)         	\n"
                 + "       OR  REGEXP_LIKE(UPPER(user_concurrent_program_name), ?))    	\n"
                 + "       order by p.user_concurrent_program_name,descriptive_flexfield_name  \n"
                 + "                , column_seq_num                                           \n";

            // form_left_prompt appears twice in both the query and the header, so the token
            // positions stay aligned.
            String hdrText = "Environment~Status~user_concurrent_program_name~descriptive_flexfield_name~end_user_column_name~column_seq_num"
                         + "~flex_value_set_name~application_column_name~descriptive_flex_context_code~enabled_flag~required_flag~security_enabled_flag"
                         + "~display_flag~display_size~maximum_description_len~concatenation_description_len~range_code~default_type~default_value~srw_param"
                         + "~form_left_prompt~form_left_prompt~form_above_prompt~description";

            insertScript = " INSERT INTO AOL_HEADERS      \n"
                         + "           ( aol_name              \n"
                         + "           , header_text  )        \n"
                         + "    VALUES ('"+aolType+"'      \n"
                         + "           ,'"+hdrText+"')       ";

            executeSQLScript(insertScript, embeddedDB);

            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            // The pattern is bound twice. It is matched as given against the program short name,
            // and against the upper-cased user-facing name, so a pattern written in upper case can
            // match either name.
            queryStmt.setString(1, searchPattern);
            queryStmt.setString(2, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();

            while (rs.next()) {

                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null) aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS            \n"
                                                 + "           ( environment                 \n"
                                                 + "           , aol_name                    \n"
                                                 + "           , aol_key                     \n"
                                                 + "           , aol_value )                 \n"
                                                 + "    VALUES ('"+dbName+"'             \n"
                                                 + "           ,'"+aolType+"'            \n"
                                                 + "           ,'"+aolKey+"'             \n"
                                                 + "           ,'"+aolData+"')             ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                                     }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

    }

    public void extractRequestGroups(DBConnectionManager connMgr, String searchPattern)throws IOException{

        Connection connDB = connMgr.getConnection();
        extractRequestGroups(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records request groups matched by code under Request Groups. The key is application short
     * name and group code; the value is group name and description.
     */
    public void extractRequestGroups(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Request Groups";
        String insertScript="";
        try{

            dbName = getDatabaseName(connDB);

            sql = " SELECT fap.application_short_name                                         \n"
                + "        ||'~'||frg.request_group_code key                              \n"
                + "      ,frg.request_group_name                                          \n"
                + "        ||'~'||frg.description                                         \n"
                + "   FROM apps.fnd_request_groups  frg                                   \n"
                + "      , apps.fnd_application fap                                       \n"
                + "  WHERE fap.application_id = frg.application_id                        \n"
                + "    AND REGEXP_LIKE(frg.request_group_code, ?)    \n"
                + "    AND frg.last_update_date >=  SYSDATE - "+deploymentDays+"       \n"
                + "  ORDER BY 1, 2                                                        \n";

            String hdrText = "Environment~Status~application_name~request_group_code~request_group_name~description";

            insertScript = " INSERT INTO AOL_HEADERS               \n"
                         + "           ( aol_name                       \n"
                         + "           , header_text  )                 \n"
                         + "    VALUES ('"+aolType+"'               \n"
                         + "           ,'"+hdrText+"')               ";

            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();
            while (rs.next()) {
                                    String aolKey  = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment                \n"
                                                 + "           , aol_name                   \n"
                                                 + "           , aol_key                    \n"
                                                 + "           , aol_value )                \n"
                                                 + "    VALUES ('"+dbName+"'            \n"
                                                 + "           ,'"+aolType+"'           \n"
                                                 + "           ,'"+aolKey+"'            \n"
                                                 + "           ,'"+aolData+"')           ";
                                executeSQLScript(insertScript, embeddedDB);
                                  }
         }
            catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    public void extractDescriptiveFlexfields(DBConnectionManager connMgr, String searchPattern)throws IOException{

        Connection connDB = connMgr.getConnection();
        extractDescriptiveFlexfields(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records descriptive flexfield segments under DFF. The key is application, flexfield name,
     * table, column and context code. The value is the segment's prompt, value set, validation
     * type, flags and default.
     */
    public void extractDescriptiveFlexfields(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "DFF";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            // Flexfields whose names start with $SRS$. are excluded here; those carry concurrent
            // program parameters, which extractConcProgramParameters records. The inner join to
            // value sets keeps only segments that have one.
            sql = " SELECT fap.application_short_name                                                   \n"
                + "        ||'~'||fdf.descriptive_flexfield_name                                    \n"
                + "        ||'~'||fdf.application_table_name                                        \n"
                + "        ||'~'||flu.application_column_name                                       \n"
                + "        ||'~'||flu.descriptive_flex_context_code Key                             \n"
                + "        , flu.end_user_column_name                                               \n"
                + "        ||'~'||fvs.flex_value_set_name                                           \n"
                + "        ||'~'||fvs.validation_type                                               \n"
                + "        ||'~'||flu.enabled_flag                                                  \n"
                + "        ||'~'||flu.required_flag                                                 \n"
                + "        ||'~'||flu.security_enabled_flag                                         \n"
                + "        ||'~'||flu.display_flag                                                  \n"
                + "        ||'~'||flu.default_type                                                  \n"
                + "        ||'~'||flu.default_value value                                           \n"
                + "   FROM apps.fnd_descr_flex_column_usages flu                                    \n"
                + "      , apps.fnd_flex_value_sets fvs                                             \n"
                + "      , apps.fnd_application fap                                                 \n"
                + "      , apps.fnd_descriptive_flexs  fdf                                          \n"
                + "  WHERE flu.descriptive_flexfield_name NOT LIKE '$SRS$.%'                        \n"
                + "    AND flu.flex_value_set_id = fvs.flex_value_set_id                            \n"
                + "    AND flu.application_id = fap.application_id                                  \n"
                + "    AND fap.application_id = fdf.application_id                                  \n"
                + "    AND flu.descriptive_flexfield_name = fdf.descriptive_flexfield_name          \n"
                + "    AND flu.last_update_date >=  SYSDATE - "+deploymentDays+"                 \n"
                + "    AND REGEXP_LIKE(fdf.descriptive_flexfield_name, ?)      \n"
                + "  ORDER BY 1, 2                                                                  \n";

            String hdrText = "Environment~Status~application_name~descriptive_flexfield_name~application_table_name~application_column_name"
                           + "~descriptive_flex_context_code~end_user_column_name~flex_value_set_name~validation_type~enabled_flag~required_flag~security_enabled_flag"
                           + "~display_flag~default_type~default_value";
            insertScript = " INSERT INTO AOL_HEADERS       \n"
                         + "           ( aol_name               \n"
                         + "           , header_text  )         \n"
                         + "    VALUES ('"+aolType+"'       \n"
                         + "           ,'"+hdrText+"')        ";
            executeSQLScript(insertScript, embeddedDB);
            // Prints the full query text to the console before it runs.
            System.out.println("sql ="+sql);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();

            int rowCount = 0;
            while (rs.next()) {
                               rowCount = rowCount+1;                                                               
                               // The trace line carries the environment name because source and
                               // target threads print through here at the same time.
                               System.out.println(dbName+" : rowCount="+rowCount);
                               String aolKey = rs.getString(1);
                               String aolData = rs.getString(2);
                               if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                               if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                               insertScript = " INSERT INTO AOL_DETAILS           \n"
                                            + "           ( environment                \n"
                                            + "           , aol_name                   \n"
                                            + "           , aol_key                    \n"
                                            + "           , aol_value )                \n"
                                            + "    VALUES ('"+dbName+"'            \n"
                                            + "           ,'"+aolType+"'           \n"
                                            + "           ,'"+aolKey+"'            \n"
                                            + "           ,'"+aolData+"')           ";
                          executeSQLScript(insertScript, embeddedDB);

                             }
         }
            catch (SQLException ex) {
                                       System.out.println("error extractRequestGroups : \n" + ex);
                                     }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    public void extractMenus(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractMenus(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records menus matched by name under Menu. The key is the menu name alone, and the value is
     * its type, user name and description. This query has no deploymentDays condition, so every
     * matching menu is read whatever its update date.
     */
    public void extractMenus(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Menu";
        String insertScript="";

        try{
            dbName = getDatabaseName(connDB);

            sql = " SELECT menu_name key                                            \n"
                + "      , type                                                 \n"
                + "        ||'~'||user_menu_name                                \n"
                + "        ||'~'|| description value                            \n"
                + "   FROM apps.fnd_menus_vl fmv                                \n"
                + "  WHERE REGEXP_LIKE(menu_name, ?)     \n"
                + "  ORDER BY 1, 2                                              \n";

            String hdrText = "Environment~Status~menu_name~type~user_menu_name~description";
            insertScript = " INSERT INTO AOL_HEADERS       \n"
                         + "           ( aol_name               \n"
                         + "           , header_text  )         \n"
                         + "    VALUES ('"+aolType+"'       \n"
                         + "           ,'"+hdrText+"')        ";
            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment                \n"
                                                 + "           , aol_name                   \n"
                                                 + "           , aol_key                    \n"
                                                 + "           , aol_value )                \n"
                                                 + "    VALUES ('"+dbName+"'            \n"
                                                 + "           ,'"+aolType+"'           \n"
                                                 + "           ,'"+aolKey+"'            \n"
                                                 + "           ,'"+aolData+"')           ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {

                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    public void extractMessages(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractMessages(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
     /**
      * Records messages under Messages. The language code is part of the key, so each translation
      * of a message is compared as its own row.
      */
     public void extractMessages(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Messages";
        String insertScript="";

        try{
            dbName = getDatabaseName(connDB);

            // The value holds message text, description, type, category and both severities. A
            // tilde inside the message text would shift later tokens one column to the right in
            // the report.
            sql = " SELECT fap.application_short_name                               \n"
                + "        ||'~'||  fnm.language_code                               \n"
                + "        ||'~'||  fnm.message_name key                            \n"
                + "      , fnm.message_text                                         \n"
                + "        ||'~'||fnm.description                                   \n"
                + "        ||'~'||fnm.type                                          \n"
                + "        ||'~'||fnm.category                                      \n"
                + "        ||'~'||fnm.severity                                      \n"
                + "        ||'~'||fnm.fnd_log_severity value                        \n"
                + "   FROM apps.fnd_new_messages fnm                                \n"
                + "      , apps.fnd_application fap                                 \n"
                + "  WHERE fnm.application_id = fap.application_id                  \n"
                + "    AND REGEXP_LIKE(fnm.message_name, ?)    \n"
                + "    AND fnm.last_update_date >=  SYSDATE - "+deploymentDays+" \n"
                + "  ORDER BY 1, 2                                                  \n";

            String hdrText = "Environment~Status~application_short_name~language_code~message_name~message_text~description~type~category~severity~fnd_log_severity";
            insertScript = " INSERT INTO AOL_HEADERS     \n"
                         + "           ( aol_name           \n"
                         + "           , header_text  )        \n"
                         + "    VALUES ('"+aolType+"'       \n"
                         + "           ,'"+hdrText+"')        ";
            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment           \n"
                                                 + "           , aol_name              \n"
                                                 + "           , aol_key               \n"
                                                 + "           , aol_value )           \n"
                                                 + "    VALUES ('"+dbName+"'           \n"
                                                 + "           ,'"+aolType+"'          \n"
                                                 + "           ,'"+aolKey+"'           \n"
                                                 + "           ,'"+aolData+"')           ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                         }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
     }

    public void extractRequestSets(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractRequestSets(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records request sets under Request Sets, with application and set name as the key and the
     * print and date settings as the value. Here the query runs before the header insert, which
     * does not change what is stored.
     */
    public void extractRequestSets(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Request Sets";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            sql = " SELECT fap.application_short_name                                   \n"
                + "        ||'~'||  frs.request_set_name key                            \n"
                + "      , frs.allow_constraints_flag                                   \n"
                + "        ||'~'||frs.print_together_flag                               \n"
                + "        ||'~'||frs.start_date_active                                 \n"
                + "        ||'~'||frs.end_date_active                                   \n"
                + "        ||'~'||frs.printer                                           \n"
                + "        ||'~'||frs.print_style value                                 \n"
                + "   FROM apps.fnd_request_sets frs                                    \n"
                + "      , apps.fnd_application fap                                     \n"
                + "  WHERE frs.application_id = fap.application_id                      \n"
                + "    AND frs.last_update_date >=  SYSDATE - "+deploymentDays+"     \n"
                + "    AND REGEXP_LIKE(frs.request_set_name, ?)    \n"
                + "  ORDER BY 1, 2                                                      \n";

            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();

            String hdrText = "Environment~Status~application_short_name~request_set_name~allow_constraints_flag~print_together_flag~start_date_active~end_date_active~printer~print_style";
            insertScript = " INSERT INTO AOL_HEADERS \n"
                         + "           ( aol_name              \n"
                         + "           , header_text  )           \n"
                         + "    VALUES ('"+aolType+"'          \n"
                         + "           ,'"+hdrText+"')           ";
            executeSQLScript(insertScript, embeddedDB);
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment           \n"
                                                 + "           , aol_name              \n"
                                                 + "           , aol_key               \n"
                                                 + "           , aol_value )           \n"
                                                 + "    VALUES ('"+dbName+"'           \n"
                                                 + "           ,'"+aolType+"'          \n"
                                                 + "           ,'"+aolKey+"'           \n"
                                                 + "           ,'"+aolData+"')           ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                              }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    public void extractResponsibilities(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractResponsibilities(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records responsibilities under Responsibilities, with request group and menu names as the
     * value. All joins are inner, so a responsibility without a data group, request group or menu
     * is left out.
     */
    public void extractResponsibilities(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Responsibilities";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            sql = " SELECT fap.application_short_name                                     \n"
                + "        ||'~'||  frv.responsibility_key key                            \n"
                + "      , frv.responsibility_name                                        \n"
                + "        ||'~'||frg.request_group_name                                  \n"
                + "        ||'~'||fmv.menu_name  value                                    \n"
                + "   FROM apps.fnd_responsibility_vl frv                                 \n"
                + "      , apps.fnd_data_groups_standard_view fdgs                        \n"
                + "      , apps.fnd_request_groups frg                                    \n"
                + "      , apps.fnd_application_vl fap                                    \n"
                + "      , apps.fnd_menus_vl fmv                                          \n"
                + "  WHERE fdgs.data_group_id = frv.data_group_id                         \n"
                + "    AND frg.request_group_id = frv.request_group_id                    \n"
                + "    AND fap.application_id = frv.application_id                        \n"
                + "    AND fmv.menu_id = frv.menu_id                                      \n"
                + "    AND frv.last_update_date >=  SYSDATE - "+deploymentDays+"       \n"
                + "    AND REGEXP_LIKE(frv.responsibility_key, ?)    \n"
                + "  ORDER BY 1, 2                                                        \n";

            String hdrText = "Environment~Status~application_name~responsibility_key~responsibility_name~request_group_name~menu_name";
            insertScript = " INSERT INTO AOL_HEADERS \n"
                         + "           ( aol_name           \n"
                         + "           , header_text  )        \n"
                         + "    VALUES ('"+aolType+"'       \n"
                         + "           ,'"+hdrText+"')        ";
            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment           \n"
                                                 + "           , aol_name              \n"
                                                 + "           , aol_key               \n"
                                                 + "           , aol_value )           \n"
                                                 + "    VALUES ('"+dbName+"'           \n"
                                                 + "           ,'"+aolType+"'          \n"
                                                 + "           ,'"+aolKey+"'           \n"
                                                 + "           ,'"+aolData+"')          ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
           catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

    }

    public void extractFormFunctions(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractFormFunctions(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records form functions under Form Functions, keyed by application, form name and function
     * name. The inner join to fnd_form keeps only functions attached to a form. The header labels
     * the third key field function_namekey, and that label appears as-is in the report.
     */
    public void extractFormFunctions(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Form Functions";
        String insertScript="";

        try{

            dbName = getDatabaseName(connDB);

            sql = " SELECT fap.application_short_name                               \n"
              + "        ||'~'||  frm.form_name                                   \n"
              + "        ||'~'||  fff.function_name key                           \n"
              + "      , frm.audit_enabled_flag                                   \n"
              + "        ||'~'||fff.type                                          \n"
              + "        ||'~'||fff.web_host_name                                 \n"
              + "        ||'~'||fff.web_agent_name                                \n"
              + "        ||'~'||fff.web_html_call                                 \n"
              + "        ||'~'||fff.web_encrypt_parameters                        \n"
              + "        ||'~'||fff.web_secured                                   \n"
              + "        ||'~'||fff.web_icon                                      \n"
              + "        ||'~'||fff.region_code                                   \n"
              + "        ||'~'||fff.maintenance_mode_support                      \n"
              + "        ||'~'||fff.context_dependence                            \n"
              + "        ||'~'||fff.jrad_ref_path                                 \n"
              + "        ||'~'||fff.irep_method_name  value                       \n"
              + "   FROM apps.fnd_form_functions fff                              \n"
              + "      , apps.fnd_form frm                                        \n"
              + "      , apps.fnd_application fap                                 \n"
              + "  WHERE frm.form_id = fff.form_id                                \n"
              + "    AND fff.application_id = fap.application_id                  \n"
              + "    AND fff.last_update_date >=  SYSDATE - "+deploymentDays+" \n"
              + "    AND REGEXP_LIKE(fff.function_name, ?)   \n"
              + "  ORDER BY 1, 2                                                  \n";

            String hdrText = "Environment~Status~application_name~form_name~function_namekey~audit_enabled_flag~type~web_host_name~web_agent_name~web_html_call~web_encrypt_parameters"
                         + "~web_secured~web_icon~region_code~maintenance_mode_support~context_dependence~jrad_ref_path~irep_method_name";

            insertScript = " INSERT INTO AOL_HEADERS     \n"
                         + "           ( aol_name           \n"
                         + "           , header_text  )        \n"
                         + "    VALUES ('"+aolType+"'       \n"
                         + "           ,'"+hdrText+"')        ";

            executeSQLScript(insertScript, embeddedDB);
            PreparedStatement queryStmt = connDB.prepareStatement(sql);
            queryStmt.setString(1, searchPattern);
            stmt = queryStmt;
            rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment           \n"
                                                 + "           , aol_name              \n"
                                                 + "           , aol_key               \n"
                                                 + "           , aol_value )           \n"
                                                 + "    VALUES ('"+dbName+"'           \n"
                                                 + "           ,'"+aolType+"'          \n"
                                                 + "           ,'"+aolKey+"'           \n"
                                                 + "           ,'"+aolData+"')           ";
                                executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

    }

    public void extractFormPersonalization(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractFormPersonalization(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records form personalization rules under Form Personalizations, keyed by form, function and
     * formatted sequence. The query has no pattern condition, so searchPattern is not used and
     * every rule updated within deploymentDays is read. The statement is a plain Statement because
     * there is nothing to bind.
     */
    public void extractFormPersonalization(Connection connDB, String searchPattern)throws IOException{

        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Form Personalizations";
        String insertScript="";


            try
                 {

                   dbName = getDatabaseName(connDB);

                   // The sequence is multiplied by 100, left-padded to four digits and split into
                   // two two-digit halves. Sequence 5 gives 0500 and the text 05.00; sequence 12.5
                   // gives 1250 and 12.50.
                   sql = "  SELECT form_name                     \n"
                       + " ||'~'|| function_name                 \n"
                       + " ||'~'||  substr(lpad(sequence*100,4,'0'),1,2)||'.'||substr(lpad(sequence*100,4,'0'),3,2)                      \n"
                       + "       , description                   \n"
                       + " ||'~'|| trigger_event                 \n"
                       + " ||'~'|| trigger_object                \n"
                       + " ||'~'|| condition                     \n"
                       + " ||'~'|| enabled                       \n"
                       + " ||'~'|| fire_in_enter_query           \n"
                       + " ||'~'|| rule_key                      \n"
                       + " ||'~'|| rule_type                     \n"
                       + "    FROM apps.fnd_form_custom_rules    \n"
                       + "   WHERE 1=1                           \n"
                       + "    AND last_update_date >=  SYSDATE - "+deploymentDays+" \n"
                       + "  ORDER BY 1 ,2                        \n";

                    String hdrText = "Environment~Status~form_name~function_name~sequence~description~trigger_event~trigger_object~condition~enabled~fire_in_enter_query~rule_key~rule_type";

                    insertScript = " INSERT INTO AOL_HEADERS        \n"
                                + "           ( aol_name                \n"
                                + "           , header_text  )          \n"
                                + "    VALUES ('"+aolType+"'        \n"
                                + "           ,'"+hdrText+"')        ";
                    executeSQLScript(insertScript, embeddedDB);
                    // The query text already holds every condition, so a plain Statement runs it.
                    stmt = connDB.createStatement();
                    rs   = stmt.executeQuery(sql);
                    while (rs.next()) {
                                        String aolKey = rs.getString(1);
                                        String aolData = rs.getString(2);
                                        if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                        if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                        insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                     + "           ( environment                \n"
                                                     + "           , aol_name                   \n"
                                                     + "           , aol_key                    \n"
                                                     + "           , aol_value )                \n"
                                                     + "    VALUES ('"+dbName+"'            \n"
                                                     + "           ,'"+aolType+"'           \n"
                                                     + "           ,'"+aolKey+"'            \n"
                                                     + "           ,'"+aolData+"')            ";
                                        executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                                      }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

    }

    public void extractMenuEntries(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractMenuEntries(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records menu entries under Menu Entries, keyed by menu name and function name. The pattern
     * is matched against the function name, not the menu name, and the date filter uses the
     * function's update date.
     */
    public void extractMenuEntries(Connection connDB, String searchPattern)throws IOException{
        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Menu Entries";
        String insertScript="";

            try
                 {
                   dbName = getDatabaseName(connDB);

                    sql = " SELECT fm.menu_name                                               \n"
                        + "        ||'~'||  fff.function_name  key                            \n"
                        + "         , fff.type                                                \n"
                        + "        ||'~'|| fme.grant_flag                                     \n"
                        + "        ||'~'||fff.web_agent_name                                  \n"
                        + "        ||'~'||fff.web_html_call                                   \n"
                        + "        ||'~'||fff.web_encrypt_parameters                          \n"
                        + "        ||'~'||fff.web_secured                                     \n"
                        + "        ||'~'||fff.web_icon                                        \n"
                        + "        ||'~'||fff.region_code                                     \n"
                        + "        ||'~'||fff.maintenance_mode_support                        \n"
                        + "        ||'~'||fff.context_dependence                              \n"
                        + "        ||'~'||fff.jrad_ref_path                                   \n"
                        + "        ||'~'||fff.irep_method_name  value                         \n"
                        + "     FROM apps.fnd_menu_entries fme,                               \n"
                        + "        apps.fnd_menus fm,                                         \n"
                        + "        apps.fnd_form_functions fff                                \n"
                        + "  WHERE fm.menu_id = fme.menu_id                                   \n"
                        + "    AND fff.function_id = fme.function_id                          \n"
                        + "    AND fff.last_update_date >=  SYSDATE - "+deploymentDays+"   \n"
                        + "    AND REGEXP_LIKE(fff.function_name, ?)     \n"
                        + "  ORDER BY 1, 2                                                    \n";

                    String hdrText = "Environment~Status~menu_name~function_name~type~grant_flag~web_agent_name~web_html_call~web_encrypt_parameters~web_secured~web_icon"
                                   + "~region_code~maintenance_mode_support~context_dependence~jrad_ref_path~irep_method_name";

                    insertScript = " INSERT INTO AOL_HEADERS     \n"
                                 + "           ( aol_name             \n"
                                 + "           , header_text  )       \n"
                                 + "    VALUES ('"+aolType+"'     \n"
                                 + "           ,'"+hdrText+"')      ";

                    executeSQLScript(insertScript, embeddedDB);
                    PreparedStatement queryStmt = connDB.prepareStatement(sql);
                    queryStmt.setString(1, searchPattern);
                    stmt = queryStmt;
                    rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS           \n"
                                                 + "           ( environment           \n"
                                                 + "           , aol_name              \n"
                                                 + "           , aol_key               \n"
                                                 + "           , aol_value )           \n"
                                                 + "    VALUES ('"+dbName+"'           \n"
                                                 + "           ,'"+aolType+"'          \n"
                                                 + "           ,'"+aolKey+"'           \n"
                                                 + "           ,'"+aolData+"')           ";
                            executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                                    }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }

    public void extractBusinessEvents(DBConnectionManager connMgr, String searchPattern)throws IOException{
        Connection connDB = connMgr.getConnection();
        extractBusinessEvents(connDB,searchPattern);
        connMgr.closeConnection(connDB);
    }
    /**
     * Records business event subscriptions under Business Events, keyed by event name and
     * subscription rule function, with event and subscription attributes as the value. The join to
     * wf_event_subscriptions is inner, so events without subscriptions are not listed.
     */
    public void extractBusinessEvents(Connection connDB, String searchPattern)throws IOException{
        String sql = "";
        Statement stmt = null;
        ResultSet rs   = null;
        String dbName = "";
        String aolType = "Business Events";
        String insertScript="";

            try
                 {


                    dbName = getDatabaseName(connDB);


                    // Both REGEXP_LIKE conditions compare against upper-cased text and share the
                    // same bound pattern, so an upper-case pattern can match either the event name
                    // or the rule function. There is no deploymentDays condition and no ORDER BY.
                    sql = "\tSELECT evt.name                                                              \n"
                        + "\t\t   ||'~'|| sbs.rule_function                                             \n"
                        + "\t\t         , evt.type                                                      \n"
                        + "\t\t   ||'~'|| evt.status                                                    \n"
                        + "\t\t   ||'~'|| evt.owner_name                                                \n"
                        + "\t\t   ||'~'|| evt.owner_tag                                                 \n"
                        + "\t\t   ||'~'|| evt.customization_level                                       \n"
                        + "\t\t   ||'~'|| evt.licensed_flag                                             \n"
                        + "\t\t   ||'~'|| evt.java_generate_func                                        \n"
                        + "\t\t   ||'~'|| sbs.source_type                                               \n"
                        + "\t\t   ||'~'|| sbs.phase                                                     \n"
                        + "\t\t   ||'~'|| sbs.status                                                    \n"
                        + "\t\t   ||'~'|| sbs.rule_data                                                 \n"
                        + "\t\t   ||'~'|| sbs.priority                                                  \n"
                        + "\t\t   ||'~'|| sbs.owner_name                                                \n"
                        + "\t\t   ||'~'|| sbs.owner_tag                                                 \n"
                        + "\t\t   ||'~'|| sbs.customization_level                                       \n"
                        + "\t\t   ||'~'|| sbs.licensed_flag                                             \n"
                        + "\t\t   ||'~'|| sbs.on_error_code                                             \n"
                        + "\t\t   ||'~'|| sbs.action_code                                               \n"
                        + "\t\tFROM apps.wf_events evt                                                  \n"
                        + "        , apps.wf_event_subscriptions sbs                                         \n"
                        + "\t   WHERE evt.guid = sbs.event_filter_guid                                        \n"
                        + "\t     AND (REGEXP_LIKE (UPPER (evt.name), ?)                \n"
                        + "\t      OR REGEXP_LIKE (UPPER (sbs.rule_function), ?))       \n";


                    // The subscription columns carry a subs_ prefix in the header to tell them
                    // apart from the event columns of the same name.
                    String hdrText = "Environment~Status~Event_Name~Subs_Function~type~event_status~owner_name~owner_tag~customization_level~licensed_flag~java_generate_func"
                                   + "~source_type~phase~subscription_status~rule_data~priority~subs_owner_name~subs_owner_tag~subs_customization_level~subs_licensed_flag~on_error_code~action_code";

                    insertScript = " INSERT INTO AOL_HEADERS     \n"
                                 + "           ( aol_name             \n"
                                 + "           , header_text  )       \n"
                                 + "    VALUES ('"+aolType+"'     \n"
                                 + "           ,'"+hdrText+"')      ";

                    executeSQLScript(insertScript, embeddedDB);
                    PreparedStatement queryStmt = connDB.prepareStatement(sql);
                    queryStmt.setString(1, searchPattern);
                    queryStmt.setString(2, searchPattern);
                    stmt = queryStmt;
                    rs   = queryStmt.executeQuery();
                    while (rs.next()) {
                                    String aolKey = rs.getString(1);
                                    String aolData = rs.getString(2);
                                    if(aolKey!=null)  aolKey = aolKey.replaceAll("'", "''");
                                    if(aolData!=null) aolData = aolData.replaceAll("'", "''");
                                    insertScript = " INSERT INTO AOL_DETAILS      \n"
                                                 + "           ( environment           \n"
                                                 + "           , aol_name              \n"
                                                 + "           , aol_key               \n"
                                                 + "           , aol_value )           \n"
                                                 + "    VALUES ('"+dbName+"'       \n"
                                                 + "           ,'"+aolType+"'      \n"
                                                 + "           ,'"+aolKey+"'       \n"
                                                 + "           ,'"+aolData+"')       ";
                            executeSQLScript(insertScript, embeddedDB);

                                  }
         }
            catch (SQLException e) {
                                                    }
            finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
    }



    /**
     * Writes the stored header of one object type into row 0, one token per cell, and returns the
     * tokens so writeAOLReportDetail knows how many columns to fill. It returns null when no
     * header is stored. AOL_HEADERS holds a copy per environment, so row 0 is written once per
     * copy with the same text.
     */
    public String[] writeAOLReportHeader(String aolType,Sheet sheet)throws IOException{

        String sql ="";
        Statement stmt = null;
        ResultSet rs = null;
        int row = 0;
        String[] hdrTokens = null;
        try{
            
            sql = " SELECT header_text                                     \n"
                + "   FROM aol_headers                                 \n"
                + "  WHERE aol_name='"+aolType+"'                  \n";

            stmt = embeddedDB.createStatement();
            rs   = stmt.executeQuery(sql);
                    while (rs.next()){
                       try { 
                            String hdrText = rs.getString(1);
                                  // Splitting on the tilde turns the header text into column
                                  // titles; for example, Environment~Status~menu_name gives three
                                  // cells.
                                  hdrTokens        = hdrText.split("~");
                            excel.createRow(row);
                            for(int i =0;i< hdrTokens.length;i++){
                               String hdrCellData = hdrTokens[i];
                                  excel.addHeaderText(row, i,  hdrCellData);
                                     }
                            }
                           catch(Exception e){
                               
                                }
                      }
      }
        catch(SQLException e){
                    }
       return hdrTokens;
    }

       /**
        * Creates the workbook through the handler, fills one sheet per object type and then closes
        * it through the handler.
        */
       public void generateAOLReports() throws IOException{
        Workbook workBook = excel.createBook();
        generateAOLReports(workBook);
        excel.closeWorkBook(workBook);
        }
       /**
        * Builds one sheet for each object type that has a stored header: the header row first,
        * then the compared detail rows. A failure on one type is printed, and the loop moves on to
        * the next type.
        */
       public void generateAOLReports(Workbook workBook)throws IOException {

           String sql = "";
           Statement stmt = null;
           ResultSet rs   = null;
           Sheet sheet = null;
           int sheetNumber      = 0;
           String[] hdrTokens = null;
        try
            {
                            // DISTINCT reduces the header copies written by the source and target
                            // threads to one sheet per type.
                            sql = " SELECT DISTINCT aol_name FROM aol_headers  \n";

                            stmt = embeddedDB.createStatement();
                            rs   = stmt.executeQuery(sql);

                            while (rs.next())
                            {
                                   try {
                                       String aolType = rs.getString(1);
                                               sheet  = excel.createSheet(aolType);
                                               hdrTokens = writeAOLReportHeader(aolType,sheet);
                                               writeAOLReportDetail(aolType,sheet,hdrTokens);
                                               ++sheetNumber;
                                           }
                                          catch(Exception e){
                                                    e.printStackTrace();
                                              }

                            }
           }
        catch(SQLException e){

                            }
        }

        /**
         * Works like the workbook-wide variant but for one object type only. It produces one sheet
         * when that type has a stored header and none otherwise.
         */
        public void generateAOLReports(Workbook workBook,String aolType)throws IOException {

           String sql = "";
           Statement stmt = null;
           ResultSet rs   = null;
           Sheet sheet = null;
           int sheetNumber      = 0;
           String[] hdrTokens = null;
        try
            {
                            sql = new StringBuilder()                           
                                .append( " SELECT DISTINCT aol_name FROM aol_headers  \n" )
                                .append( "  WHERE aol_name  = '" + aolType + "'   \n" )
                                .append( "   ORDER BY 1                            " )
                                .toString();
                        
                             // Prints the query text to the console before it runs.
                             System.out.println("generateAOLReports sql: \n"+sql);
                             stmt = embeddedDB.createStatement();
                            rs   = stmt.executeQuery(sql);

                            while (rs.next()){
                                try {
                                               sheet       = excel.createSheet( aolType );
                                               hdrTokens   = writeAOLReportHeader(aolType,sheet);
                                               writeAOLReportDetail(aolType,sheet,hdrTokens);
                                               ++sheetNumber;
                                   }
                              catch(Exception e){
                                                   System.out.println("Error generateAOLReports 1: \n" + e);
                             }

                         }
      }
        catch(SQLException ex){
                             System.out.println("SQL Error generateAOLReports 2: \n" + ex);
                             }
  }

/**
 * Replaces the configured server names with the names the databases report about themselves,
 * borrowing one connection from each pool. Those names match the environment column the extractors
 * filled, which getKeyValue filters on.
 */
public    void initializeDBNames( )throws IOException{
          try{
                 Connection sourceDB = srcConnMgr.getConnection();
                 sourceDBName = getDatabaseName(sourceDB);
                 srcConnMgr.closeConnection(sourceDB);

                 Connection targetDB = trgConnMgr.getConnection();
                 targetDBName = getDatabaseName(targetDB);
                 trgConnMgr.closeConnection(targetDB);
         }
         catch(Exception e){
             
              }
     }
/**
 * Looks up one stored object and returns its key and value joined by a tilde. It returns - when
 * that environment has no row for the key; if several rows match, the last one read is returned.
 */
public String getKeyValue(String dbName,String aolName,String aolKey)throws IOException{

        String sql ="";
        Statement stmt = null;
        ResultSet rs = null;
        String dataValue = "-";

        try {
             // The key comes back in front of the value, so token 0 of the result lines up with
             // report column 2, as writeAOLReportDetail expects.
             sql = " SELECT aol_key                                     \n"
                 + "        ||'~'||aol_value                            \n"
                 + "   FROM AOL_DETAILS                                 \n"
                 + "  WHERE environment= ?                    \n"
                 + "    AND aol_name   = ?                  \n"
                 + "    AND aol_Key    = ?                   \n";

                      PreparedStatement queryStmt = embeddedDB.prepareStatement(sql);
                      queryStmt.setString(1, dbName);
                      queryStmt.setString(2, aolName);
                      queryStmt.setString(3, aolKey);
                      stmt = queryStmt;
                      rs   = queryStmt.executeQuery();
                    while (rs.next()){
                      dataValue = rs.getString(1);
                    }
            }
        catch(SQLException e){
             }
        return  dataValue;

}

    /**
     * Writes two rows per distinct key of an object type: the source row at an odd index and the
     * target row right below it. Each row has the environment name in column 0, SUCCESS or FAILED
     * in column 1, and the data tokens from column 2 on. Cells that differ are written in the
     * error style in both rows.
     */
    public void writeAOLReportDetail(String aolType,Sheet sheet,String[] hdrTokens)throws IOException{

       String sql ="";
       Statement stmt = null;
       ResultSet rs   = null;
       int row = 0;
       String srcData="";
       String trgData="";
       Boolean errorFlag = false;
       try{
                     // Database names are refreshed before the lookups, so getKeyValue searches
                     // with the names stored in the environment column.
                     initializeDBNames( );
                     // The keys come from both environments together, so a key present in only one
                     // of them still gets a pair of rows.
                     sql = new StringBuilder()                         
                               .append( " SELECT DISTINCT aol_key                     \n" )
                               .append( "   FROM AOL_DETAILS                      \n" )
                               .append( "  WHERE aol_name ='" + aolType + "'      \n" )
                               .append( "  ORDER BY 1                               " )
                               .toString();                         
                         
                              embeddedDB.setAutoCommit(false);
                              stmt = embeddedDB.createStatement();
                              rs   = stmt.executeQuery(sql);
                              // Row 0 holds the header, so the details start at row 1.
                              ++row;
                              int recordCount = 0;
                              while (rs.next()){
                                   recordCount = recordCount+1;                             
                                   System.out.println("recordCount="+recordCount);
                                 try { 
                                        String aolKey      = rs.getString(1);
                                         srcData      = getKeyValue(sourceDBName,aolType,aolKey);
                                         trgData      = getKeyValue(targetDBName,aolType,aolKey);
                                         System.out.println("aolKey :" + aolKey);
                                         System.out.println("srcData :" + srcData);
                                         System.out.println("trgData :" + trgData);
                                         // Java's split drops trailing empty strings, so a value
                                         // ending in empty fields yields fewer tokens; the index
                                         // guards below treat those positions as empty text. For a
                                         // key found only in the source, trgData is -, so the
                                         // target row shows - in column 2 and blanks after it, and
                                         // the pair is marked FAILED.
                                         String[] srcTokens = srcData.split("~");
                                         String[] trgTokens = trgData.split("~");

                                         excel.createRow(row);
                                         excel.addRegularText(row, 0, sourceDBName);

                                         excel.createRow(row+1);
                                         excel.addRegularText(row+1,0, targetDBName);

                                         // Column i pairs with token i-2, because the header
                                         // starts with Environment and Status, which have no token
                                         // in key~value.
                                         for(int i =2;i< hdrTokens.length;i++){
                                            String srcCellData="";
                                            String trgCellData="";

                                            try{
                                                     srcCellData = srcTokens[i - 2];
                                                }
                                            catch(Exception e){
                                                      srcCellData = "";
                                                }

                                            try{

                                                              trgCellData = trgTokens[i - 2];
                                                          }
                                            catch(Exception e){
                                                          trgCellData = "";
                                                             }

                                            // Equal cells are written in the regular style. A
                                            // single differing column is enough to mark both rows
                                            // FAILED.
                                            if(srcCellData.equals(trgCellData)){
                                                             excel.addRegularText(row, i, srcCellData);
                                                             excel.addRegularText(row + 1, i, trgCellData);

                                            }else{
                                                    excel.addErrorText(row , i, srcCellData);
                                                  excel.addErrorText(row + 1, i, trgCellData);
                                                  errorFlag = true;
                                                   }
                                            }

                                         if(errorFlag){
                                                    excel.addErrorText(row, 1,"FAILED");
                                                        excel.addErrorText(row+1, 1,"FAILED");
                                                        }
                                             else{
                                                    excel.addSuccessText(row, 1,"SUCCESS");
                                                  excel.addSuccessText(row+1, 1,"SUCCESS");
                                                  }
                                             // errorFlag is reset for each key, so one failed pair
                                             // does not mark later pairs as failed.
                                             errorFlag = false;
                                     }
                              catch(SQLException | IOException e){
                                           System.out.println("Error writeAOLReportDetail : \n"+  e);
                                       }

                                 // The row index moves on by two even when this key's lookups
                                 // failed, which keeps the source and target rows of later keys
                                 // paired.
                                 row = row + 2;
                          }
          }
       catch(SQLException ex){
                System.out.println("SQL Error writeAOLReportDetail : \n" + ex);
                             }

    }
  /**
   * Executes one statement on the given connection and commits at once. Repository connections run
   * with auto-commit off, so this commit is what makes each insert permanent. The statement is
   * closed in finally either way.
   */
  public void executeSQLScript(String sqlScript,Connection conn)throws IOException{
      Statement stmt = null;
         try
            {
              stmt = conn.createStatement();
              stmt.execute(sqlScript);
              conn.commit();
            }
         catch(SQLException e){

          }
         finally
          {
              try
               {
                 stmt.close();
               }
              catch (Exception e)
               {
               }
           }
  }

  /**
   * Creates the embedded Derby database in the JVM temp directory. With /tmp and dbAOL7GLDailyRun,
   * the URL is jdbc:derby:/tmp/dbAOL7GLDailyRun;create=true. Any old folder of that name is
   * deleted first, so create=true always makes a new, empty database. If the connection fails, the
   * error is printed and null is returned.
   */
  public Connection getDBConnection(String dbName)throws SQLException{
      String connectionURL ="";
      Connection conn = null;
      // Find the temp dir
      String tempDir = System.getProperty("java.io.tmpdir");
      System.out.println("tempDir ++++++++++>" + tempDir);
        connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";create=true";
        deleteFolder(tempDir + "/" + dbName);
      try {
            // Loading the driver class named in Config.properties registers it with DriverManager
            // before the connection request.
            Class.forName(derbyDriver);
        } catch (ClassNotFoundException e) {System.err.print("DRIVER Class not found  " + e);}
        try {
           conn = DriverManager.getConnection(connectionURL);
        }
        catch (Exception ex) {
                System.out.println("getDBConnection error -->" + ex);
        }
  return  conn;
    }
    /**
     * Opens an Oracle connection through OracleDataSource for a TNS alias resolved by getDBUrl. On
     * an SQL error the stack trace is printed and null is returned.
     */
    public Connection getDBConnection(String userName,String password,String dbName)throws IOException{
        String  url = "";
        Connection conn = null;
        try{

        url = getDBUrl(dbName);

        OracleDataSource  ods = new OracleDataSource();


        ods.setUser(userName);
        ods.setPassword(password);
        ods.setURL(url);
         conn = ods.getConnection();
    }
    catch(SQLException se)
    {
        se.printStackTrace();
    }
            return conn;

    }
   /**
    * Runs tnsping.exe for the alias and takes the connect descriptor from the output line that
    * contains Attempting to contact. For example, that text followed by (DESCRIPTION=...) becomes
    * jdbc:oracle:thin:@(DESCRIPTION=...). The last such line wins; if none appears, or the command
    * cannot run, the empty string is returned.
    */
   public String getDBUrl(String dbName)throws IOException{
    String  dbUrl = "";
    int counter = 0;
        try{
                Runtime runtime = Runtime.getRuntime();
                // tnsping.exe has to be found on the PATH of the running process.
                Process process = runtime.exec(new String[] {"tnsping.exe", dbName});
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {

                                counter++;
                                if(line.contains("Attempting to contact ")){
                                dbUrl = "jdbc:oracle:thin:@"+line.replaceAll("Attempting to contact ", "");
                            }
                        }
             }
             catch (Exception e) {
             }
        return  dbUrl;
    }

    /**
     * Runs a full comparison in a fixed order, logging each stage and moving the bar from 5 to
     * 100: embedded database, pools, repository tables, extraction, report, then release of pools
     * and embedded database. Each step uses what the one before it set up, and stopEmbeddedDB
     * deletes the repository the report reads, so the order cannot change.
     */
    public  void process() {

        try {
                	logMessage("S", "Creating Connections..");
                        updateProgress(5);
                    
                        // startEmbeddedDB needs embeddedDBName, which initialize set during
                        // construction.
                        this.startEmbeddedDB();
			this.startConnectionManager();
                                                
                        logMessage("S", "Creating repository..");
			updateProgress(10);
			// createRepository runs on embeddedDB, so it has to follow startEmbeddedDB.
			this.createRepository();
                                                            
                        logMessage("S", "Extracting AOl List..");
			updateProgress(20);
			// The extraction loops move the bar from 10 or 20 up to 80 or 90. The 90 set next
			// matches the top of the list-file range.
			this.extractAOLObjects();
                        							
                	updateProgress(90);
			logMessage("S", "Generating Report...");
                        // The report is read entirely from the repository filled by the
                        // extraction, plus the database names fetched through the still-open
                        // pools.
                        this.generateAOLReports();
                        
                        updateProgress(95);
                        logMessage("S", "Closing connection..");
                        // The report is finished at this point, so both pools can be released, and
                        // stopEmbeddedDB then deletes the database folder.
                        this.stopConnectionManager();
                        this.stopEmbeddedDB();
                                                
                        updateProgress(100);
                       
            }
         catch (IOException  | SQLException e) {
                    
               }
    }
        
      /**
       * Runs one comparison with a ConfigData built by its no-argument constructor and no Swing
       * components, so the progress and log calls have no effect.
       */
      public static void main(String[] args) throws IOException {

        Date date = new Date();
        AOLValidator compare = new AOLValidator();
        // initialize already ran inside the constructor. This second call reads the settings again
        // and builds a new ExcelHandler; archiveFile renames a report only if the file already
        // exists.
        compare.initialize();
        compare.process();
        date = new Date();
}

}
