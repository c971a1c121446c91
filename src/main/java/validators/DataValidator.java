/*
 * Compares the rows returned by a source query and a target query, run over two database
 * connections, and writes the result to an Excel workbook. process drives the run: it opens a
 * fresh embedded Derby repository in the temp directory, builds source and target connection
 * pools, recreates the EXTRACTED_DATA_VALUES table, hands extraction to DBExtractor, writes the
 * report and then tears down pools and repository. extractData splits each fetched row into key
 * and data columns named by keyColumns and stores both as '~'-joined text tagged with an
 * environment name. writeReportDetail reads each source key back, fetches the matching target
 * entry and compares the two token by token. The environment names come from each connection's
 * Oracle DB_NAME, with -SRC/-TRG added when both sides report the same name, so extraction and
 * report must agree on these fields.
 */
package validators;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.swing.JTable;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import utils.DBConnectionManager;
import utils.DBExtractor;
import utils.ExcelHandler;
import utils.ExecutionService;

public final class DataValidator {

    /**
     * Every message, routine tracing included, is logged at error level.
     */
    static final Logger logger = Logger.getLogger(DataValidator.class);
    private ConfigData config;
    private javax.swing.JTextArea executionLog;
    private javax.swing.JProgressBar progressBar;
    private ProbeITProgressBar probeITProgressBar;
    private JTable table;
    /**
     * Folder name of the Derby repository under java.io.tmpdir, built in initialize from config
     * ID, module and report name with spaces removed.
     */
    private String embeddedDBName;
    private String derbyDriver;
    private String oracleDriver;
    /**
     * Holds the configured source server string until initializeDBNames replaces it with the
     * database's DB_NAME; from then on it is the environment tag stored with extracted rows, and
     * writeReportDetail may add -SRC to it.
     */
    private String sourceDBName;

    private String sourceConnStr;
    private String sourceDBUsr;
    private String sourceDBPwd;
    private String sourceQuery;

    /**
     * Same life cycle as sourceDBName, for the target side, with -TRG as the possible suffix.
     */
    private String targetDBName;
    private String targetConnStr;
    private String targetDBUsr;
    private String targetDBPwd;
    private String targetQuery;
    /**
     * Comma-separated key column names; spaces around commas are dropped by the split, and
     * matching against result-set column names is exact and case-sensitive.
     */
    private String keyColumns;
    /**
     * Compared with "N" in writeReportDetail; any other value keeps only mismatching keys in the
     * report.
     */
    private String exceptionOnly;
    private Boolean isOracleApps;
    /**
     * Single connection to the Derby repository, opened by startEmbeddedDB with auto-commit off
     * and used by the extraction and report methods.
     */
    private Connection embeddedDB;
    private Connection sourceDB;
    private Connection targetDB;
    private DBConnectionManager srcConnMgr;
    private DBConnectionManager trgConnMgr;
    /**
     * Full path of the workbook, output/<config>/<category>/<module>/<report>.xlsx, set in
     * initialize.
     */
    private String comparisonReport;
    private ExcelHandler excel;

    /**
     * Builds an instance with no configuration and does not call initialize, so query, key and
     * connection fields stay null.
     */
    public DataValidator() {
    }

    /**
     * Each configuring constructor stores its UI targets first and then calls initialize, which
     * reads config and prepares the report path.
     */
    public DataValidator(ConfigData config) {
        this.config = config;
        initialize();
    }

    public DataValidator(ConfigData config, javax.swing.JProgressBar progressBar) {
        this.config = config;
        this.progressBar = progressBar;
        initialize();
    }

    public DataValidator(ConfigData config, javax.swing.JTextArea executionLog, javax.swing.JProgressBar progressBar) {
        this.config = config;
        this.executionLog = executionLog;
        this.progressBar = progressBar;
        initialize();
    }

    public ProbeITProgressBar getProgressBar() {
        return this.probeITProgressBar;
    }

    public JTable getTable() {
        return this.table;
    }

    /**
     * Sets probeITProgressBar and table together; updateProgress repaints table whenever that bar
     * is present, so both must be given.
     */
    public DataValidator(ConfigData config, javax.swing.JTextArea executionLog, ProbeITProgressBar probeITProgressBar, JTable table) {
        this.config = config;
        this.executionLog = executionLog;
        this.probeITProgressBar = probeITProgressBar;
        this.table = table;
        initialize();
    }

    /**
     *
     * @return
     */
    public ConfigData getConfiguration() {
        return config;
    }

    public DBConnectionManager getSrcConManager() {
        return this.srcConnMgr;
    }

    public DBConnectionManager getTrgConManager() {
        return this.trgConnMgr;
    }

    public Connection getEmbeddedDB() {
        return this.embeddedDB;
    }

    public void setSourceDBName(String sourceDBName) {
        this.sourceDBName = sourceDBName;
    }

    public void setTargetDBName(String targetDBName) {
        this.targetDBName = targetDBName;
    }

    /**
     *
     * @param filePath
     */
    void archiveFile(String filePath) {
        // Moves an existing report aside so the new workbook does not overwrite it: Report.xlsx
        // becomes Report_<stamp>.xlsx in the same folder, where stamp is the file's last-modified
        // time in the pattern below. When no file exists nothing happens.
        File file = new File(filePath);
        if (file.exists()) {
            SimpleDateFormat sdf = new SimpleDateFormat("YYYY-MM-dd HH-mm-ss");
            String timeStamp = sdf.format(file.lastModified());
            String archiveFilePath = filePath.replaceAll(".xlsx", "");
            archiveFilePath = archiveFilePath + "_" + timeStamp + ".xlsx";
            File archiveFile = new File(archiveFilePath);
            file.renameTo(archiveFile);
        }
    }

    public void initialize() {
        // Reads the Derby driver name from resource/Config.properties, resolved against the
        // working directory, then copies connection, query and key settings from config. Only
        // IOException is caught, so config must be non-null.
        Properties prop = new Properties();

        try {

            prop.load(new java.io.FileInputStream("resource/Config.properties"));
            this.derbyDriver = prop.getProperty("DERBY_DRIVER");
            // The server string fills both the name and the connection-string fields;
            // startConnectionManager passes the name field to DBConnectionManager.
            this.sourceDBName = config.getSourceServer();
            this.sourceConnStr = config.getSourceServer();
            this.sourceDBUsr = config.getSourceUser();
            this.sourceDBPwd = config.getSourcePassword();
            this.targetDBName = config.getTargetServer();
            this.targetConnStr = config.getTargetServer();
            this.targetDBUsr = config.getTargetUser();
            this.targetDBPwd = config.getTargetPassword();
            this.sourceQuery = config.getSourceDataQuery();
            this.targetQuery = config.getTargetDataQuery();
            this.keyColumns = config.getDataKeyColumns();
            this.exceptionOnly = config.getExceptionOnly();
            String configName = config.getConfigName();
            String category = config.getCategory();
            String module = config.getModule();

            // Example: config name C1, category Finance and module GL give output/C1/Finance/GL,
            // created with any missing parent folders.
            String outputFolder = "output/" + configName + "/" + category + "/" + module;
            File directory = new File(outputFolder);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            String reportFileName = config.getReportName() + ".xlsx";

            comparisonReport = outputFolder + "/" + reportFileName;
            System.out.println("comparisonReport DATA ======>" + comparisonReport);
            logger.error("comparisonReport=" + this.comparisonReport);
            // The old report is archived before ExcelHandler is given the same path.
            archiveFile(this.comparisonReport);
            logger.error("this.keyColumns=" + this.config.getDataKeyColumns());
            excel = new ExcelHandler(this.comparisonReport);
            // Example: config ID 3, module Sales Ops and report Daily Check give dbDATA3Sales
            // OpsDaily Check, then dbDATA3SalesOpsDailyCheck once spaces are removed; runs with
            // the same three values reuse one folder name.
            String dbNameStr = "dbDATA" + config.getConfigID() + module + config.getReportName();
            dbNameStr = dbNameStr.replaceAll(" ", "");
            this.embeddedDBName = dbNameStr;
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     *
     * @param textType
     * @param messageText
     */
    public void logMessage(String textType, String messageText) {
        if (executionLog != null) {
            if (textType.equals("E")) {
                executionLog.setForeground(Color.RED);
                executionLog.append(messageText);
                executionLog.append("\n");
                // Moving the caret to the end keeps the newest line in view.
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

    public void updateProgress(int value) {
        // The value is written as bar text, e.g. 70 shows 70%; at 100 the text becomes a prompt to
        // open the report.
        if (progressBar != null) {
            progressBar.setValue(value);
            progressBar.setString(value + "%");
            progressBar.setStringPainted(true);
            if (value == 100) {
                progressBar.setString("Click to view report");
                progressBar.setStringPainted(true);
            }
        }
        // This bar gets no percentage text; table is repainted after each change, so it must be
        // non-null whenever this bar is set.
        if (probeITProgressBar != null) {
            probeITProgressBar.setValue(value);
            probeITProgressBar.setStringPainted(true);
            table.repaint();
            if (value == 100) {
                probeITProgressBar.setString("View Report");
                probeITProgressBar.setStringPainted(true);
                table.repaint();
            }

        }
    }

    public HashMap setMsg(String statusCode, String statusMessage) throws IOException {
        // Returns a new map holding statusCode under CODE and statusMessage under MESG.
        HashMap statusMap = new HashMap();
        try {
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage);
        } catch (Exception e) {
            logger.error("setMsg Error: " + e);
        }
        return statusMap;
    }

    public boolean existsTable(Connection conn, String tableName) throws java.sql.SQLException {
        // Looks the name up in Derby's SYS.SYSTABLES catalog, which stores unquoted identifiers in
        // upper case, so the name must be passed in upper case to match. Any error is logged and
        // reported as false; if prepareStatement fails, st stays null and the close error is
        // logged too.
        boolean isExists = false;
        String sqlQry = "";
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            sqlQry = " SELECT 'X' FROM SYS.SYSTABLES    WHERE TABLENAME = ? ";
            st = conn.prepareStatement(sqlQry);
            st.setString(1, tableName);
            rs = st.executeQuery();
            while (rs.next()) {
                isExists = true;
            }
        } catch (Exception ex) {
            logger.error("existsTable Error " + ex);
        } finally {
            try {
                st.close();
            } catch (java.lang.Exception xe) {
                logger.error("existsTable Error: " + xe);
            }
        }
        return isExists;
    }

    /**
     *
     * @throws SQLException
     */
    public void createRepository() throws SQLException {
        // Drops and recreates EXTRACTED_DATA_VALUES so each run starts with an empty repository;
        // embeddedDB must already be open. data_key holds up to 4000 characters and data_value a
        // 32 K CLOB, so a longer joined value makes the insert in saveDataValues fail and that row
        // is only logged.
        Statement st = null;
        String tableName = "";
        String createTable = "";
        try {
            st = embeddedDB.createStatement();
            tableName = "EXTRACTED_DATA_VALUES";
            createTable = " CREATE TABLE " + tableName + "                    \n"
                    + " ( environment           VARCHAR(50)                   \n"
                    + " , data_key\t        VARCHAR(4000)                 \n"
                    + " , data_value            CLOB (32 K)                   \n"
                    + " )   ";

            if (existsTable(embeddedDB, tableName)) {
                logger.error(" . . . . Dropping table " + tableName);
                st.execute("DROP TABLE " + tableName);
            }
            logger.error(" . . . . creating table " + tableName);
            logger.error(createTable);
            st.execute(createTable);

        } catch (SQLException e) {
            logger.error("createRepository: Error while creating tables: \n" + tableName + e);
            e.printStackTrace();
        }
    }

    /**
     *
     * @param sqlQuery
     * @return
     * @throws Exception
     */
    public String getColumnList(String sqlQuery) throws Exception {
        // Opens fresh pools, reads only the result-set metadata of sqlQuery on the source side,
        // and returns the column names in query order joined by commas, e.g. ID,NAME,AMT. The
        // finally block destroys both pools, so later source or target queries need
        // startConnectionManager again.
        String columnList = "";
        String[] headerTokens = null;
        String colName = "", colType = "";
        int cols = 0;
        ResultSet rs = null;
        Connection srcConn = null;
        try {            
            // startConnectionManager replaces any existing pools and, through initializeDBNames,
            // rewrites sourceDBName and targetDBName.
            this.startConnectionManager();
            srcConn = this.srcConnMgr.getConnection();
            rs = srcConn.createStatement().executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            System.out.printf("The query fetched %d columns\n", cols);
            logger.error("These columns are: ");
            for (int i = 1; i <= cols; i++) {
                colName = rsmd.getColumnName(i);
                colType = rsmd.getColumnTypeName(i);
                if (columnList.equals("")) {
                    columnList = colName;
                } else {
                    columnList = columnList + "," + colName;
                }
                logger.error(colName + " of type " + colType);
            }
            logger.error("columnList : " + columnList);
            this.srcConnMgr.closeConnection(srcConn);
        } catch (SQLException ex) {
            logger.error("SQLException=" + ex);
            java.util.logging.Logger.getLogger(DBConnectionManager.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            this.srcConnMgr.closeConnection(srcConn);
            this.stopConnectionManager();
        }
        return columnList;
    }

    /**
     *
     * @param sqlQuery
     * @return
     * @throws Exception
     */
    public String getColumnList(String sqlQuery, String keyColumns) throws Exception {
        // Unlike the single-argument form, this uses the existing source pool without starting it,
        // yet destroys both pools in its finally block, so it must run after
        // startConnectionManager and after all other pool use. Key columns come first, then data
        // columns, each in query order: for SELECT ID, NAME, AMT with keys ID the result is
        // ID,NAME,AMT; with keys AMT it is AMT,ID,NAME. This is the order getKeyValue returns
        // values in, which lets writeReportDetail pair header and token positions.
        String columnList = "";
        String[] headerTokens = null;
        String colName = "", colType = "";
        String keyColumnList = "";
        String dataColumnList = "";

        Connection srcConn = null;

        try {
            srcConn = this.srcConnMgr.getConnection();
            ResultSet rs = srcConn.createStatement().executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();
            System.out.printf("The query fetched %d columns\n", cols);
            logger.error("These columns are: ");
            keyColumnList = "";
            dataColumnList = "";
            for (int i = 1; i <= cols; i++) {
                colName = rsmd.getColumnName(i);
                colType = rsmd.getColumnTypeName(i);
                // The key list is split again for every column; names must match exactly, case
                // included.
                if (Arrays.asList(keyColumns.trim().split("\\s*,\\s*")).contains(colName)) {
                    if (keyColumnList.equals("")) {
                        keyColumnList = colName;
                    } else {
                        keyColumnList = keyColumnList + "," + colName;
                    }
                } else {
                    if (dataColumnList.equals("")) {
                        dataColumnList = colName;
                    } else {
                        dataColumnList = dataColumnList + "," + colName;
                    }
                }
            }
            // With no key column the list starts with a comma, giving an empty header cell that
            // lines up with the empty leading token of a stored empty key; with no data column it
            // ends with a comma, whose empty token split drops.
            columnList = keyColumnList + "," + dataColumnList;
            logger.error("columnList : " + columnList);
            this.srcConnMgr.closeConnection(srcConn);
        } catch (Exception e) {
            logger.error("getColumnList Error(2): " + e);
            throw e;
        } finally {
            this.srcConnMgr.closeConnection(srcConn);
            this.stopConnectionManager();
        }
        return columnList;
    }

    /**
     * Runs source and target extraction at once on a two-thread pool, each as an ExecutionService
     * task given this instance, the name extractData, its own pool and a suffix/query pair; -SRC
     * and -TRG are the suffixes writeReportDetail also uses. Each get() blocks, so the method
     * returns only after both tasks end; a task failure arrives as ExecutionException and is
     * logged, not rethrown.
     */
    public void ExtractData() {
        String methodName = "extractData";
        try {
            ExecutorService executor = Executors.newFixedThreadPool(2);

            //Submitting Source DataExtraction Task
            String[] srcParamValues = new String[2];
            srcParamValues[0] = "-SRC";
            srcParamValues[1] = sourceQuery;
            Callable<String> execMethodSrc = new ExecutionService(this, methodName, srcConnMgr, srcParamValues);
            Future<String> futureSrc = executor.submit(execMethodSrc);

            //Submitting Target DataExtraction Task
            String[] trgParamValues = new String[2];
            trgParamValues[0] = "-TRG";
            trgParamValues[1] = targetQuery;
            Callable<String> execMethodTrg = new ExecutionService(this, methodName, trgConnMgr, trgParamValues);
            Future<String> futureTrg = executor.submit(execMethodTrg);

            futureSrc.get();
            futureTrg.get();

            executor.shutdown();
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     *
     * @param connMgr
     * @param sqlQuery
     */
    public void extractData(DBConnectionManager connMgr, String environment, String sqlQuery) {
        // Reads every row of sqlQuery through a connection from connMgr and saves one repository
        // row per result row, tagged with the database name (plus environment when both sides
        // share a name) and holding the '~'-joined key values and '~'-joined data values. For keys
        // ID and a row ID=7, NAME=Ann, AMT=10 it saves key 7 and data Ann~10. A SQL NULL is saved
        // as the text null, so NULL on both sides compares equal. Errors are logged, not thrown,
        // and stop extraction at the failing row.
        String colName = null;
        String colValue = null;
        String keyValue = "";
        String dataValue = "";
        int cols;
        int size = 0;
        int rownum = 0;
        Connection conn = null;

        String dbName = "";
        try {
            logger.error("Before Getting Connection  : ");
            conn = connMgr.getConnection();
            logger.error(" Connection  : " + conn);

            dbName = getDatabaseName(conn);

            logger.error("dbName : " + dbName);
            logger.error("sourceDBName : " + this.sourceDBName);
            logger.error("targetDBName : " + this.targetDBName);

            // Same database on both sides: tell the environments apart by suffix
            if (this.sourceDBName.equals(this.targetDBName)) {
                dbName = dbName + environment;
            }

            logger.error("dbName : " + dbName);
            logger.error("sqlQuery : " + sqlQuery);
            // A scrollable result set lets last() count the rows before beforeFirst() rewinds for
            // reading; the count is only logged.
            Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stmt.executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            logger.error("Metadata ");

            cols = rsmd.getColumnCount();
            rs.last();
            size = rs.getRow();
            logger.error("Row COunt : " + size);
            rs.beforeFirst();
            rownum = 0;
            logger.error("Column Count " + cols);
            // Split once per call; spaces around commas are removed, so "ID , CODE" gives ID and
            // CODE.
            List<String> keyColumnNames = Arrays.asList(keyColumns.trim().split("\\s*,\\s*"));
            while (rs.next()) {
                rownum++;

                logger.error("Current rownum=" + rownum);
                keyValue = "";
                dataValue = "";
                logger.error("keyValue " + keyValue);
                for (int i = 1; i <= cols; i++) {
                    colName = rsmd.getColumnName(i);
                    colValue = rs.getString(i);
                    // A column is a key when keyColumns, a comma-separated list, names it: the same
                    // test getColumnList uses, so keys and data split the same way in both places.
                    // Values are joined with "~", which writeReportDetail splits on. Tokens line
                    // up with header columns only while no value contains "~".
                    if (keyColumnNames.contains(colName)) {
                        if ("".equals(keyValue)) {
                            keyValue = colValue;
                        } else {
                            keyValue = keyValue + "~" + colValue;
                        }
                    } else {
                        if ("".equals(dataValue)) {
                            dataValue = colValue;
                        } else {
                            dataValue = dataValue + "~" + colValue;
                        }
                    }
                }
                logger.error("KeyValue=" + keyValue);
                logger.error("dataValue=" + dataValue);
                // Each row is inserted and committed on its own through the shared repository
                // connection.
                this.saveDataValues(embeddedDB, dbName, keyValue, dataValue);
            }
            connMgr.closeConnection(conn);
        } catch (IOException | SQLException e) {
            logger.error("extractData Error: " + e);
        }
    }

    /**
     * Logs the name, type and value of every column of every row of sqlQuery; it returns 0 in
     * every case and errors are only logged.
     */
    public int getData(Connection conn, String sqlQuery) {
        int retVal = 0;
        ResultSet rs = null;
        String colName = null;
        String colValue = null;
        String colType = null;

        try {
            logger.error("Before execute Query : " + this.sourceDB);
            rs = conn.createStatement().executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= cols; i++) {
                    colName = rsmd.getColumnName(i);
                    colType = rsmd.getColumnTypeName(i);
                    colValue = rs.getString(i);
                    logger.error(colName + " of type " + colType + " Value:" + colValue);
                }
            }
        } catch (Exception e) {
            logger.error("getData Error: " + e);
        }
        return retVal;
    }

    /**
     *
     * @param connDB
     * @throws IOException
     */
    public String getDatabaseName(Connection connDB) throws IOException {
        // Asks the connected Oracle session for its DB_NAME through sys_context on DUAL, so this
        // query works only on Oracle. The last row's value is returned, or an empty string when
        // the query fails.
        Statement stmt = null;
        ResultSet rs = null;
        String dbName = "";
        String sql = "";

        try {
            sql = "SELECT sys_context('USERENV','DB_NAME') FROM DUAL ";
            stmt = connDB.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                dbName = rs.getString(1);
            }

        } catch (SQLException ex) {
            logger.error("Error getDatabaseName:" + ex);

        }
        return dbName;
    }

    /**
     *
     * @throws IOException
     */
    public void initializeDBNames() throws IOException {

        // Replaces the configured server strings in sourceDBName and targetDBName with each side's
        // DB_NAME, which extractData and writeReportDetail use as environment tags. Both pools
        // must exist; when getting a connection fails the error is logged and the names not yet
        // reached stay unchanged, while a failed name query sets that name to empty text.
        try {
            Connection srcConn = this.srcConnMgr.getConnection();
            this.sourceDBName = this.getDatabaseName(srcConn);
            this.srcConnMgr.closeConnection(srcConn);

            Connection trgConn = this.trgConnMgr.getConnection();
            this.targetDBName = this.getDatabaseName(trgConn);
            this.trgConnMgr.closeConnection(trgConn);

        } catch (Exception ex) {
            logger.error("Error initializeDBNames:" + ex);

        }
    }

    /**
     *
     * @param sqlScript
     * @param conn
     * @throws IOException
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        // Runs one statement and commits, which matters for connections from getDBConnection since
        // their auto-commit is off. Failures are logged with the SQL text and not rethrown.
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sqlScript);
            conn.commit();
        } catch (SQLException e) {
            logger.error("Error: executeSQLScript \n" + e + sqlScript);
        } finally {
            try {
                stmt.close();
            } catch (java.lang.Exception xe) {
                logger.error("Error executeSQLScript: \n" + sqlScript);
            }
        }
    }

    /**
     *
     * @param sqlScripts
     * @param conn
     * @throws IOException
     */
    public void executeSQLScript(String sqlScripts[], Connection conn) throws IOException {
        // All statements go into one batch that runs and commits once; if any fails, this method
        // commits nothing.
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            for (String sqlScript : sqlScripts) {
                stmt.addBatch(sqlScript);
            }
            stmt.executeBatch();
            conn.commit();
            stmt.close();

        } catch (SQLException e) {
            logger.error("Error: \n" + e);
        } finally {
            try {
                stmt.close();
            } catch (java.lang.Exception xe) {
                logger.error("Error: \n" + xe);
            }
        }
    }

    /**
     *
     * @param sqlScripts
     * @param conn
     * @throws IOException
     */
    public void executeSQLScript(java.util.LinkedList sqlScripts, Connection conn) throws IOException {
        // Sends statements in batches of 100 and flushes the rest at the end: 250 statements run
        // as 100, 100 and 50. Unlike the other overloads it does not commit, so with auto-commit
        // off the caller must commit. Elements must be Strings; any other type throws
        // ClassCastException, which only passes through the finally block here.
        Statement stmt = null;
        int batchSize = 100, count = 0;
        try {
            Iterator it = sqlScripts.iterator();
            stmt = conn.createStatement();
            while (it.hasNext()) {
                String sql = (String) it.next();
                stmt.addBatch(sql);
                count++;
                if (count % batchSize == 0) {
                    stmt.executeBatch();
                    stmt.clearBatch();
                }
            }
            stmt.executeBatch();
            stmt.close();
        } catch (SQLException e) {
            logger.error("Error: \n" + e + "\n" + sqlScripts);
        } finally {
            try {
                stmt.close();
            } catch (java.lang.Exception xe) {
                logger.error("Error: \n" + xe);
            }
        }
    }

    /**
     *
     * @param dbName
     * @return
     */
    public Connection getDBConnection(String dbName) throws SQLException {
        // Opens an embedded Derby database in the JVM temp directory: tempDir /tmp and dbName
        // dbDATA3 give jdbc:derby:/tmp/dbDATA3;create=true. The folder is deleted first, so
        // create=true builds an empty database. Auto-commit is turned off, so writers must commit;
        // if connecting fails the error is logged and null is returned.
        String connectionURL = "";
        Connection conn = null;
        String tempDir = System.getProperty("java.io.tmpdir");
        System.out.println("tempDir ++++++++++>" + tempDir);
        connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";create=true";
        deleteFolder(tempDir + "/" + dbName);
        try {
            // Loading the class registers the driver with DriverManager; its name comes from
            // DERBY_DRIVER in Config.properties.
            Class.forName(derbyDriver);
            logger.error(derbyDriver + " loaded. ");
        } catch (ClassNotFoundException e) {
            System.err.print("DRIVER Class not found  " + e);
        }
        try {
            conn = DriverManager.getConnection(connectionURL);
            logger.error("Connected to database " + dbName);
            conn.setAutoCommit(false);
        } catch (Exception ex) {
            logger.error("openConnection error -->" + ex);
        }
        return conn;

    }

    /**
     * Deletes a folder named embeddedDBName relative to the working directory, besides the
     * temp-directory one getDBConnection removes, then opens the repository. If getDBConnection
     * returns null, setAutoCommit throws and the error is logged, leaving embeddedDB null for
     * later steps.
     */
    public void startEmbeddedDB() throws IOException {
        try {
            logger.error("Deleting existing Folder " + embeddedDBName);
            deleteFolder(embeddedDBName);
            logger.error("Connecting Repository DB (URL=" + embeddedDBName);
            embeddedDB = this.getDBConnection(embeddedDBName);
            embeddedDB.setAutoCommit(false);
        } catch (Exception ex) {
            logger.error("Error while startEmbeddedDB :" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Removes the folder and all its contents with Commons IO; I/O failures are logged and not
     * rethrown.
     */
    public void deleteFolder(String folderName) {
        try {
            File path = new File(folderName);
            FileUtils.deleteDirectory(path);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     *
     * @param dbName
     */
    void shutdownEmbeddedDB(String dbName) throws SQLException {
        // Shuts the named Derby database down by connecting with shutdown=true; Derby reports a
        // successful shutdown by throwing an SQLException, so the shutdown error logged below is
        // the normal outcome. With the database closed, its temp-directory folder is then deleted.
        String connectionURL = "";
        Connection conn = null;
        String tempDir = System.getProperty("java.io.tmpdir");
        System.out.println("tempDir ++++++++++>" + tempDir);
        connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";shutdown=true";
        try {
            Class.forName(derbyDriver);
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
        deleteFolder(tempDir + "/" + dbName);

    }

    /**
     *
     * @throws IOException
     */
    public void stopEmbeddedDB() throws IOException {
        // Commits and closes the repository connection, then shuts the database down and deletes
        // its folder; an exception at any step is logged and skips the steps after it.
        try {
            logger.error("Connecting Repository DB (URL=" + embeddedDBName);
            if (this.embeddedDB != null) {
                this.embeddedDB.commit();
                this.embeddedDB.close();
            }
            this.shutdownEmbeddedDB(this.embeddedDBName);
        } catch (Exception ex) {
            logger.error("Error in stopEmbeddedDB:" + ex);
        }

    }

    /**
     * Builds source and target pools from sourceDBName and targetDBName with the configured users
     * and passwords, then calls initializeDBNames, which overwrites those two fields with DB_NAME
     * values. A later call therefore hands database names, not configured server strings, to
     * DBConnectionManager. If the source side fails, the target pool is not rebuilt.
     */
    public void startConnectionManager() {
        try {

            logger.error("before cretaing srcConnMgr sourceDBName=" + this.sourceDBName + " sourceDBUsr=" + this.sourceDBUsr);
            this.srcConnMgr = new DBConnectionManager(this.sourceDBName, this.sourceDBUsr, this.sourceDBPwd);
            logger.error("before cretaing srcConnMgr pool");
            this.srcConnMgr.createPool();

            logger.error("before cretaing trgConnMgr ");
            logger.error("before cretaing srcConnMgr targetDBName=" + this.targetDBName + " targetDBUsr=" + this.targetDBUsr);
            this.trgConnMgr = new DBConnectionManager(this.targetDBName, this.targetDBUsr, this.targetDBPwd);
            logger.error("before cretaing trgConnMgr pool");
            this.trgConnMgr.createPool();

            this.initializeDBNames();

        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Destroys both pools; each must have been created by startConnectionManager, or the null
     * field throws NullPointerException.
     */
    public void stopConnectionManager() {
        this.srcConnMgr.destroyPool();
        this.trgConnMgr.destroyPool();

    }

    /**
     * Inserts one repository row into the embeddedDB parameter, not the field, and commits at
     * once. Failures, such as a value too long for its column, are logged and the row is skipped.
     */
    public void saveDataValues(Connection embeddedDB, String dbName, String dataKey, String dataValue) throws IOException {
        String insertScript = "";

        try {
            insertScript = " INSERT INTO EXTRACTED_DATA_VALUES        \n"
                    + "           ( environment                       \n"
                    + "           , data_key                          \n"
                    + "           , data_value )                      \n"
                    + "    VALUES (?, ?, ?)                ";
            logger.error("Insert Script=" + insertScript);
            try (PreparedStatement pstmt = embeddedDB.prepareStatement(insertScript)) {
                // String.valueOf gives the text null for a null argument, so no SQL NULL reaches
                // the table.
                pstmt.setString(1, String.valueOf(dbName));
                pstmt.setString(2, String.valueOf(dataKey));
                pstmt.setString(3, String.valueOf(dataValue));
                pstmt.executeUpdate();
                embeddedDB.commit();
            }
        } catch (Exception e) {
            logger.error("saveSetupData Error: \n" + e);
        }
    }

    /**
     * Returns the stored key and data joined by '~' for one environment and key, e.g. 7~Ann~10, so
     * its tokens follow the key-then-data header order. With no matching row it returns -, which
     * differs from any non-empty cell on the other side; with several rows for the key, the last
     * one read wins.
     */
    public String getKeyValue(String dbName, String dataKey) throws IOException {
        String sql = "";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String dataValue = "-";
        try {
            sql = " SELECT data_key                                    \n"
                    + "        ||'~'||data_value                       \n"
                    + "   FROM EXTRACTED_DATA_VALUES                    \n"
                    + "  WHERE environment= ?                \n"
                    + "    AND data_Key    = ?             \n";
            logger.error("sql :" + sql);
            stmt = this.embeddedDB.prepareStatement(sql);
            stmt.setString(1, dbName);
            stmt.setString(2, dataKey);
            rs = stmt.executeQuery();
            while (rs.next()) {
                dataValue = rs.getString(1);
                logger.error("srcData :" + dataValue);
            }
        } catch (SQLException ex) {
            logger.error("SQL Error getKeyValue : " + ex);

        }
        return dataValue;

    }

    /**
     * Creates the workbook, adds one sheet named Report, writes the header in row 0 and details
     * from row 1, then closes the workbook through ExcelHandler at comparisonReport. The header
     * step reads column names through the source pool and destroys both pools, so this must come
     * after extraction.
     */
    public void generateReport() {
        try {

            Workbook workBook = this.excel.createBook();

            int sheetNumber = 0;
            Sheet sheet = excel.createSheet("Report");
            String[] hdrTokens = writeReportHeader(this.embeddedDB, sheet);
            writeReportDetail(this.embeddedDB, sheet, hdrTokens);

            excel.closeWorkBook(workBook);

        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(DataValidator.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        }

    }

    /**
     * Header columns are ENVIRONMENT, STATUS, then the source query's key and data columns, e.g.
     * ENVIRONMENT,STATUS,ID,NAME,AMT. Only the source query is read, so the target query must
     * return the same columns in the same order for cells to line up. On error null is returned.
     */
    public String[] writeReportHeader(Connection embeddedDB, Sheet sheet) throws IOException {
        String sql = "";
        Statement stmt = null;
        ResultSet rs = null;
        int row = 0;
        String[] hdrTokens = null;
        try {
            String hdrText = "ENVIRONMENT,STATUS," + this.getColumnList(this.sourceQuery, this.keyColumns);
            logger.error("hdrText : " + hdrText);
            hdrTokens = hdrText.split(",");
            excel.createRow(row);
            for (int i = 0; i < hdrTokens.length; i++) {
                String hdrCellData = hdrTokens[i];
                excel.addHeaderText(row, i, hdrCellData);
            }

        } catch (Exception ex) {
            logger.error("SQL Error writeReportHeader : \n" + ex);
            ex.printStackTrace();
        }
        return hdrTokens;
    }

    /**
     * Writes a pair of rows per distinct key stored under the source environment name: source
     * values above, target values below, matching cells in regular style and differing ones in
     * error style. Keys stored only for the target never appear. For key 7 with source 7~Ann~10
     * and target 7~Anne~10, only the NAME column differs and both rows get FAILED.
     */
    public void writeReportDetail(Connection embeddedDB, Sheet sheet, String[] hdrTokens) throws IOException {
        String sql = "";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String dataKey = "";
        String srcCellData = "";
        String trgCellData = "";

        int row = 0;
        String srcData = "";
        String trgData = "";
        String[] srcTokens;
        String[] trgTokens;
        Boolean errorFlag = false;

        try {
            // Applies the same -SRC/-TRG suffixes extraction used so the names match the stored
            // environment tags; the fields keep the suffixes afterwards.
            if (sourceDBName.equals(targetDBName)) {
                sourceDBName = sourceDBName + "-SRC";
                targetDBName = targetDBName + "-TRG";
            }

            sql = " SELECT DISTINCT data_key                               \n"
                    + "   FROM EXTRACTED_DATA_VALUES                       \n"
                    + "  WHERE environment = ?            \n";

            logger.error("sql :" + sql);
            stmt = this.embeddedDB.prepareStatement(sql);
            stmt.setString(1, this.sourceDBName);
            rs = stmt.executeQuery();
            // Row 0 holds the header, so details start at row 1, and the first pair of rows is
            // created before the loop.
            row = row + 1;
            excel.createRow(row);
            excel.createRow(row + 1);
            while (rs.next()) {
                try {

                    dataKey = rs.getString(1);
                    srcData = getKeyValue(sourceDBName, dataKey);
                    trgData = getKeyValue(targetDBName, dataKey);
                    logger.error("srcData :" + srcData);
                    logger.error("trgData :" + trgData);
                    // String.split drops trailing empty tokens; missing positions in the shorter
                    // array become empty cells through the catches below.
                    srcTokens = srcData.split("~");
                    trgTokens = trgData.split("~");

                    excel.addRegularText(row, 0, sourceDBName);
                    excel.addRegularText(row + 1, 0, targetDBName);

                    // Columns 0 and 1 hold environment and status; the rest compare the data tokens
                    for (int i = 2; i < hdrTokens.length; i++) {
                        srcCellData = "";
                        trgCellData = "";

                        try {
                            srcCellData = srcTokens[i - 2];
                        } catch (Exception e) {
                            srcCellData = "";
                        }
                        try {
                            trgCellData = trgTokens[i - 2];
                        } catch (Exception e) {
                            trgCellData = "";
                        }

                        if (srcCellData.equals(trgCellData)) {
                            excel.addRegularText(row, i, srcCellData);
                            excel.addRegularText(row + 1, i, trgCellData);
                        } else {
                            excel.addErrorText(row, i, srcCellData);
                            excel.addErrorText(row + 1, i, trgCellData);
                            errorFlag = true;
                        }
                    }
                    if (errorFlag) {
                        excel.addErrorText(row, 1, "FAILED");
                        excel.addErrorText(row + 1, 1, "FAILED");
                    } else {
                        excel.addSuccessText(row, 1, "SUCCESS");
                        excel.addSuccessText(row + 1, 1, "SUCCESS");
                    }
                } catch (Exception e) {
                    logger.error("Error writeReportDetail : \n" + e);
                }
                // Rows advance only on a mismatch or when exceptionOnly is "N". Otherwise the pair
                // of rows is created anew, empty, and the next key writes into it.
                if (errorFlag || exceptionOnly.equals("N")) {
                    row = row + 2;
                }
                excel.createRow(row);
                excel.createRow(row + 1);
                errorFlag = false;
            }
        } catch (SQLException ex) {
            logger.error("SQL Error writeReportDetail : \n" + ex);

        }
    }

    /**
     * Order matters: the repository must be open before createRepository, the pools before
     * extraction, and extraction before the report. Progress goes to 5, 10, 70, 95 and 100 along
     * the way. Several steps catch and log their own errors, so a failure inside them neither
     * stops later steps nor reaches the catch below.
     */
    public void process() {
        Sheet sheet = null;
        int sheetNumber = 0;
        String[] hdrTokens = null;
        try {

            startEmbeddedDB();

            this.logMessage("S", "Creating Connections..");
            this.startConnectionManager();            
            this.updateProgress(5);

            this.logMessage("S", "Creating repository..");
            createRepository();            
            this.updateProgress(10);
            
            this.logMessage("S", "Extracting Source Data...");
            DBExtractor extractor = new DBExtractor(this);
            // DBExtractor gets this instance and the names DataExtractor and extractData; the
            // report then reads whatever the repository holds once this call returns.
            extractor.execute("DataExtractor", "extractData");
            
            this.updateProgress(70);
                 
            this.logMessage("S", "Generating Report...");
            this.generateReport();
            this.updateProgress(95);

            this.stopConnectionManager();
            this.stopEmbeddedDB();
            this.updateProgress(100);
            this.logMessage("S", "Report Generated.");

        } catch (Exception ex) {
            logger.error("process Error: \n" + ex);
            ex.printStackTrace();
            // A failed step still releases the pools and the embedded database
            try {
                this.stopConnectionManager();
                this.stopEmbeddedDB();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     *
     * @param args the command line arguments
     * @throws IOException
     */
    public static void main(String args[]) throws IOException {
        // Logs start and end timestamps around one initialize and process run of a SetupValidator.
        Date date = new Date();
        logger.error("Start Time:" + new Timestamp(date.getTime()));
        SetupValidator validator = new SetupValidator();
        validator.initialize();
        logger.error("Calling process");
        validator.process();

        date = new Date();
        logger.error("End Time:" + new Timestamp(date.getTime()));

    }
}
