/*
 * Compares Oracle schema objects between a source and a target database and records each result in
 * a local table, object_comparison_detail. extractObjects first picks a data-dictionary view
 * prefix. It then inserts a NEW row for every matching source object, found either by regex
 * pattern and last-DDL age or from a spreadsheet list. Finally compareDefinition reads those rows
 * back and runs one comparison per row on a six-thread pool. Each comparison dispatches on object
 * type to a checker that either queries both dictionaries or diffs DDL text, and
 * updateComparisonResult writes the status back while advancing the progress bar. tblPrefix, both
 * database names, outputFolder and the record counters are set before comparisons start and are
 * read by every worker thread.
 */
package validators.database.oracle;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;
import difflib.myers.MyersDiff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import utils.DBConnectionManager;
import utils.ExcelHandler;
import utils.ExecutionService;

public final class ObjectsExtractor {

    /**
     * Log4j logger used for progress traces and grant errors; several catch blocks log through
     * java.util.logging instead.
     */
    static final Logger logger = Logger.getLogger(ObjectsExtractor.class);

    /**
     * Connection to the local database that holds object_comparison_detail. Every insert and
     * update goes through this single connection, including updates from the worker threads of
     * compareDefinition.
     */
    private Connection embeddedDB;
    /**
     * Hands out source connections. Each use takes a connection with getConnection and returns it
     * with closeConnection.
     */
    private DBConnectionManager srcConnMgr;
    /**
     * Hands out target connections, used the same way as the source manager.
     */
    private DBConnectionManager trgConnMgr;
    /**
     * May be null; updateProgress and getProgress both check before touching it.
     */
    private ProbeITProgressBar progressBar;
    /**
     * Optional table repainted whenever the progress value changes; may be null.
     */
    private JTable table;

    /**
     * Regex matched with REGEXP_LIKE against object_name in PATTERN mode; it is uppercased before
     * use.
     */
    private String searchPattern;
    /**
     * "PATTERN" selects regex extraction plus the last_ddl_time filter; any other value reads
     * objects from the spreadsheet. It is compared with equals, so it must not be null when
     * extraction runs.
     */
    private String filterType;
    /**
     * Spreadsheet path; the first sheet is read, with the object name in column 0 and the type in
     * column 1.
     */
    private String objectListFileName;
    /**
     * Comma-separated list of object types. Each token is uppercased and used as a REGEXP_LIKE
     * pattern on OBJECT_TYPE; a token of "*" or "GRANT" also adds the grant branch of the query.
     */
    private String objectTypes;
    /**
     * Number of days back from SYSDATE. It is concatenated into the query text, so 7 gives
     * "last_ddl_time >= SYSDATE - 7".
     */
    private int deploymentDays;
    /**
     * Resolved from v$database or GLOBAL_NAME. Written into every inserted row and used in file
     * paths.
     */
    private String sourceDBName;
    /**
     * Target name, used in inserted rows, in "not existing" and grant messages, and in output file
     * paths.
     */
    private String targetDBName;
    /**
     * Dictionary view prefix, "DBA_" or "ALL_", set by extractObjects before any other query.
     * Every dictionary query concatenates it, so a null here yields queries against a view called
     * "nullobjects" and similar.
     */
    private String tblPrefix;
    /**
     * Root folder for definition files written when source and target text differ.
     */
    private String outputFolder;
    /**
     * Grows by two for each row returned by extractObjectList. It is the denominator of the
     * progress share computed in updateComparisonResult.
     */
    private int totalRecordCount;

    /**
     * Incremented once per result written by either updateComparisonResult overload.
     */
    private int currentRecordCount;
    /**
     * Progress bar value captured at the start of extractObjects; later progress is added on top
     * of it.
     */
    private int initialProgress;

    /**
     * Sets no fields, so connections, filter settings, tblPrefix and outputFolder all stay null.
     */
    public ObjectsExtractor() {
    }

    /**
     * Sets only the three connections. Filter settings, database names and outputFolder stay
     * unset; the names can be filled later by initializeDBNames.
     */
    public ObjectsExtractor(
            Connection embeddedDB,
            DBConnectionManager srcConnMgr,
            DBConnectionManager trgConnMgr
    ) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
    }

    /**
     * Copies the filter settings from config and resolves both database names by opening one
     * connection on each manager. The output folder is output/<config name>, created with mkdir.
     * mkdir creates only the last level, so output/ must already exist for the folder to appear.
     */
    public ObjectsExtractor(
            ConfigData config,
            Connection embeddedDB,
            DBConnectionManager srcConnMgr,
            DBConnectionManager trgConnMgr

    ) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;

        this.searchPattern = config.getProbeFilter();
        this.filterType = config.getFilterType();
        this.objectListFileName = config.getInputFile();
        this.objectTypes = config.getObjectType();
        this.deploymentDays = config.getDaysLastModified();

        // getDatabaseName swallows every exception, so an unreachable database leaves an empty
        // name here rather than failing construction.
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);

        String probeName = config.getConfigName();
        outputFolder = "output/" + probeName;
        File directory = new File(outputFolder);
        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    /**
     * Same setup as the config constructor above, with a progress bar added so comparisons can
     * report progress.
     */
    public ObjectsExtractor(
            ConfigData config,
            Connection embeddedDB,
            DBConnectionManager srcConnMgr,
            DBConnectionManager trgConnMgr,
            ProbeITProgressBar progressBar
    ) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        this.progressBar = progressBar;

        this.searchPattern = config.getProbeFilter();
        this.filterType = config.getFilterType();
        this.objectListFileName = config.getInputFile();
        this.objectTypes = config.getObjectType();
        this.deploymentDays = config.getDaysLastModified();

        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);

        String probeName = config.getConfigName();
        outputFolder = "output/" + probeName;
        File directory = new File(outputFolder);
        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    /**
     * Same setup, with a progress bar and a table to repaint. The folder is four levels deeper:
     * config "P1", category "DB", module "M" and report "R" give output/P1/DB/M/R. mkdirs creates
     * any missing parents.
     */
    public ObjectsExtractor(
            ConfigData config,
            Connection embeddedDB,
            DBConnectionManager srcConnMgr,
            DBConnectionManager trgConnMgr,
            ProbeITProgressBar progressBar,
            JTable table
    ) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        this.progressBar = progressBar;
        this.table = table;

        this.searchPattern = config.getProbeFilter();
        this.filterType = config.getFilterType();
        this.objectListFileName = config.getInputFile();
        this.objectTypes = config.getObjectType();
        this.deploymentDays = config.getDaysLastModified();

        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);
        String configName = config.getConfigName();
        String category = config.getCategory();
        String module = config.getModule();
        String reportName = config.getReportName();

        outputFolder = "output/" + configName + "/" + category + "/" + module + "/" + reportName;
        File directory = new File(outputFolder);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public String getSourceDBName() {
        return sourceDBName;
    }

    public String getTargetDBName() {
        return targetDBName;
    }

    /**
     * Builds the result map that every checker returns and updateComparisonResult reads: "CODE"
     * holds SUCCESS or FAILED, and "MESG" holds the message text.
     */
    public HashMap setMsg(String statusCode, String statusMessage) throws IOException {
        HashMap statusMap = new HashMap();
        try {
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage);
        } catch (Exception e) {
        }
        return statusMap;
    }

    /**
     * Sets the bar value and turns on its text, then repaints the table if one is attached. With
     * no bar the call does nothing at all, table included.
     */
    public void updateProgress(int value) {
        if (progressBar != null) {
            progressBar.setValue(value);
            progressBar.setStringPainted(true);
            if (table != null) {
                table.repaint();
            }
            // Only an exact 100 switches the bar text to "View Report"; values above 100 keep the
            // default text.
            if (value == 100) {
                progressBar.setString("View Report");
                progressBar.setStringPainted(true);
                if (table != null) {
                    table.repaint();
                }
            }
        }
    }

    /**
     * Returns 0 when no bar is attached. The "below 90" check in updateComparisonResult then
     * always passes, but updateProgress ignores the value.
     */
    public int getProgress() {
        int curValue = 0;
        if (progressBar != null) {
            curValue = progressBar.getValue();
        } else {
            logger.debug("progressBar is null");
        }
        return curValue;
    }

    /**
     * Deletes a folder tree depth first, because File.delete removes a directory only when it is
     * empty. IOException from getCanonicalPath is logged, and deletion stops at that point.
     */
    public void deleteFolder(String folderName) {
        try {
            File path = new File(folderName);
            File fileList[] = path.listFiles();
            for (File file : fileList) {
                if (file.isDirectory()) {
                    String fileName = file.getCanonicalPath();
                    // The recursive call empties the subdirectory and deletes it before the loop
                    // moves on.
                    deleteFolder(fileName);
                    file.delete();
                } else {
                    file.delete();
                }
            }
            // Removes the now-empty starting directory.
            path.delete();
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Re-reads both database names using one connection from each manager. If getting the source
     * connection throws IOException, the error is logged and the target name is left unchanged.
     */
    public void initializeDBNames() {
        try {
            Connection srcConn = srcConnMgr.getConnection();
            this.sourceDBName = getDatabaseName(srcConn);
            srcConnMgr.closeConnection(srcConn);

            Connection trgConn = trgConnMgr.getConnection();
            this.targetDBName = getDatabaseName(trgConn);
            trgConnMgr.closeConnection(trgConn);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Opens a connection, reads the name and returns the connection. Any exception yields an empty
     * string, which then appears in messages and file paths.
     */
    public String getDatabaseName(DBConnectionManager connMgr) {
        String databaseName = "";
        try {
            Connection conn = connMgr.getConnection();
            databaseName = getDatabaseName(conn);
            connMgr.closeConnection(conn);
        } catch (Exception e) {
        }
        return databaseName;
    }

    /**
     * Reads v$database first. If that query throws, for example without privilege on the dynamic
     * view, it falls back to GLOBAL_NAME cut at the first dot, so "SRC.EXAMPLE.COM" gives "SRC". A
     * global name with no dot makes INSTR return 0, and SUBSTR with length -1 returns NULL. An
     * empty string is returned only when both queries throw.
     */
    public static String getDatabaseName(Connection connDB) throws IOException {
        Statement stmt = null;
        ResultSet rs = null;
        String dbName = "";
        String sql = "";
        try {
            sql = "SELECT name FROM v$database ";
            stmt = connDB.createStatement();
            rs = stmt.executeQuery(sql);
            // v$database has one row; the loop keeps the last value read.
            while (rs.next()) {
                dbName = rs.getString(1);
            }
        } catch (SQLException ex1) {
            // Fall back to the global name when v$database is not accessible
            try {
                sql = "SELECT SUBSTR(GLOBAL_NAME,1,INSTR(GLOBAL_NAME,'.')-1) from GLOBAL_NAME ";
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    dbName = rs.getString(1);
                }
            } catch (SQLException e) {
            }
        }
        return dbName;
    }

    /**
     * Takes a connection, delegates to the connection overload and returns the connection. The
     * "USER_" start value is always replaced by the delegate's result.
     */
    public String getTblPrefix(DBConnectionManager connMgr) throws IOException {
        String tblPrefix = "USER_";
        Connection connDB = connMgr.getConnection();
        tblPrefix = getTblPrefix(connDB);
        connMgr.closeConnection(connDB);

        return tblPrefix;
    }

    /**
     * COUNT always yields exactly one row, so the result is "DBA_" or "ALL_"; "USER_" would
     * survive only if no row came back.
     */
    public String getTblPrefix(Connection connDB) throws IOException {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String tblPrefix = "USER_";
        try {
            stmt = connDB.createStatement();
            // ROWNUM <= 5 stops the count after five rows, so the probe stays cheap on large
            // dictionaries. A count of 5 gives DBA_, and a count of 0 gives ALL_. A query error,
            // such as no privilege on DBA_OBJECTS, lands in the catch below and also gives ALL_.
            sqlQuery = " SELECT COUNT(1)               \n"
                    + "   FROM DBA_OBJECTS             \n"
                    + "  WHERE ROWNUM <= 5             \n";
            rs = stmt.executeQuery(sqlQuery);
            while (rs.next()) {
                int objCount = rs.getInt(1);
                if (objCount > 0) {
                    tblPrefix = "DBA_";
                } else {
                    tblPrefix = "ALL_";
                }
            }
        } catch (Exception ex) {
            tblPrefix = "ALL_";
        }
        return tblPrefix;
    }

    /**
     * Splits objectTypes on commas and calls extractObjectList once per token, all on one shared
     * source connection; "TABLE,VIEW" gives two calls. Tokens are not trimmed, so "TABLE, VIEW"
     * passes " VIEW" with a leading space as the pattern. Any failure is wrapped in IOException,
     * and the connection is returned in finally.
     */
    public void extractObjectPattern(DBConnectionManager connMgr, String searchPattern, String objectTypes) throws IOException {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";
        Connection connDB = null;
        try {
            connDB = connMgr.getConnection();
            String objectName = searchPattern;
            String objectType = "";

            StringTokenizer st = new StringTokenizer(objectTypes, ",");
            while (st.hasMoreTokens()) {
                objectType = st.nextToken();
                extractObjectList(connDB, objectType, objectName);
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            connMgr.closeConnection(connDB);
        }
    }

    /**
     * Reads every row of the first sheet and runs extractObjectList with that row's name and type.
     * Both cell values act as regexes, just like pattern input. An IOException from the
     * spreadsheet is swallowed, so extraction continues with whatever rows were inserted before
     * the failure.
     */
    public void extractObjectListFile(DBConnectionManager connMgr, String inputFile) throws IOException {
        File objectListTmp = new File(inputFile);
        Connection connDB = null;
        try {
            ExcelHandler excel = new ExcelHandler(inputFile);
            excel.openBook();
            Sheet sheet = excel.openSheet(0);
            connDB = connMgr.getConnection();
            List<Row> rows = excel.getRows(sheet);
            for (Row row : rows) {
                String objectName = excel.getCellValue(row.getCell(0));
                String objectType = excel.getCellValue(row.getCell(1));
                extractObjectList(connDB, objectType, objectName);
            }
            connMgr.closeConnection(connDB);
        } catch (IOException e) {
        }
    }

    /**
     * Selects matching objects from the <prefix>objects view and inserts one NEW row per result
     * into object_comparison_detail. REGEXP_LIKE is unanchored, so name "EMP" also matches
     * "EMPLOYEES" and "TEMP". In PATTERN mode only objects whose DDL changed within deploymentDays
     * are kept. SQL errors are swallowed, so a bad regex inserts nothing and adds nothing to
     * totalRecordCount.
     */
    public void extractObjectList(Connection connDB, String objectType, String objectName) throws IOException {
        PreparedStatement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";
        int recordCount = 0;
        String lObjectType = "";
        try {
            // Unquoted Oracle identifiers are stored in upper case, so uppercasing lets lower-case
            // input match. It also lets "grant" select the grant branch below.
            objectType = objectType.toUpperCase();
            objectName = objectName.toUpperCase();
            sqlQuery = " SELECT DISTINCT owner                                            \n"
                    + "       , object_type                                              \n"
                    + "       , object_name                                              \n"
                    + "   FROM " + tblPrefix + "objects                                  \n"
                    + "  WHERE REGEXP_LIKE(object_name, ?)                               \n"
                    + "    AND REGEXP_LIKE(OBJECT_TYPE, ?)                               \n";
            // In PATTERN mode the day count is concatenated as a literal; with deploymentDays 30,
            // only objects whose last DDL is within 30 days match.
            if (filterType.equals("PATTERN")) {
                sqlQuery += "    AND last_ddl_time >= SYSDATE - " + deploymentDays + "   \n";
            }
            // Adds a second branch that returns the literal type 'GRANT' for every object matching
            // the name, except indexes and synonyms. UNION removes rows duplicated across the
            // branches.
            if (objectType.equals("*") || objectType.equals("GRANT")) {
                sqlQuery += " UNION                                                       \n"
                        + " SELECT DISTINCT owner                                       \n"
                        + "       , 'GRANT'                                             \n"
                        + "       , object_name                                         \n"
                        + "   FROM " + tblPrefix + "objects                             \n"
                        + "  WHERE REGEXP_LIKE(object_name, ?)                          \n"
                        + "    AND OBJECT_TYPE NOT IN ('INDEX','SYNONYM')                ";
                if (filterType.equals("PATTERN")) {
                    sqlQuery += "    AND last_ddl_time >= SYSDATE - " + deploymentDays + "   \n";
                }
            }
            System.out.println("sqlQuery:\n" + sqlQuery);
            // The number of bound values must match the placeholders. That is three when the grant
            // branch is present (name, type, name) and two otherwise (name, type).
            if (objectType.equals("*") || objectType.equals("GRANT")) {
                stmt = prepareQuery(connDB, sqlQuery, objectName, objectType, objectName);
            } else {
                stmt = prepareQuery(connDB, sqlQuery, objectName, objectType);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                try {
                    // Each row adds two to the count.
                    recordCount = recordCount + 2;
                    String objectOwner = rs.getString(1);
                    // The input type and name are overwritten with the row's actual values. The
                    // insert therefore records, for example, "TABLE" rather than the pattern
                    // "TAB.*".
                    objectType = rs.getString(2);
                    objectName = rs.getString(3);
                    insertScript = " INSERT INTO object_comparison_detail       \n"
                            + "         ( source_db                             \n"
                            + "         , target_db                             \n"
                            + "         , object_owner                          \n"
                            + "         , object_type                           \n"
                            + "         , object_name                           \n"
                            + "         , comparison_status  )                  \n"
                            + "  VALUES ( ?                                     \n"
                            + "         , ?                                     \n"
                            + "         , ?                                     \n"
                            + "         , ?                                     \n"
                            + "         , ?                                     \n"
                            + "         , 'NEW' )                          \n";
                    System.out.println(insertScript);
                    // executeSQLScript commits each insert on its own and swallows SQL errors, so
                    // a failed insert is silent.
                    executeSQLScript(insertScript, embeddedDB, sourceDBName, targetDBName, objectOwner, objectType, objectName);

                } catch (SQLException | IOException e) {
                }
            }//while loop

            // Added only after the loop completes. With 3 matching rows, totalRecordCount grows by
            // 6.
            totalRecordCount += recordCount;
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records one comparison result and advances progress. Progress becomes initialProgress +
     * currentRecordCount*90/totalRecordCount, in integer arithmetic. With initialProgress 10 and
     * 20 inserted rows, totalRecordCount is 40; after 8 updates that is 10 + 720/40 = 28, and
     * after all 20 it is 10 + 45 = 55. The method is synchronized, so concurrent worker threads
     * update the counter and embeddedDB one at a time.
     */
    public synchronized void updateComparisonResult(String objectOwner, String objectType, String objectName, HashMap statusMap) throws IOException {
        String comparisonStatus = "";
        String comparisonText = "";

        String updateScript = "";
        try {
            comparisonStatus = (String) statusMap.get("CODE");
            comparisonText = (String) statusMap.get("MESG");
            currentRecordCount++;
            logger.debug("currentRecordCount=" + currentRecordCount);
            logger.debug("totalRecordCount=" + totalRecordCount);
            logger.debug("CurrentValue=" + getProgress());

            int curProgress = getProgress();
            // Once the bar reaches 90 this method no longer moves it.
            if (curProgress < 90) {
                // Skips the progress step when nothing was counted, which avoids division by zero.
                if (totalRecordCount > 0) {
                    curProgress = initialProgress + (currentRecordCount * 90 / totalRecordCount);
                    updateProgress(curProgress);
                }
            }

            // Auto-commit is switched off; executeSQLScript commits explicitly after the update.
            embeddedDB.setAutoCommit(false);
            updateScript = " UPDATE object_comparison_detail                   \n"
                    + "    SET comparison_status = ?  \n"
                    + "      , comparison_text   = ?    \n"
                    + "  WHERE object_type = ?              \n"
                    + "    AND object_name = ?              \n"
                    + "    AND object_owner = ?                 ";
            // Parameter order follows the placeholders: status, text, type, name, owner. If no row
            // matches, the update changes nothing and no error is raised.
            executeSQLScript(updateScript, embeddedDB, comparisonStatus, comparisonText, objectType, objectName, objectOwner);

        } catch (Exception e) {
            logger.error("Error while updateComparisonResult =" + e);
            e.printStackTrace();
        }
    }

    /**
     * Same update without the owner condition: every row with this type and name is set, whatever
     * its owner. Unlike the overload above, this one is not synchronized.
     */
    public void updateComparisonResult(String objectType, String objectName, HashMap statusMap) throws IOException {
        String comparisonStatus = "";
        String comparisonText = "";

        String updateScript = "";
        try {
            comparisonStatus = (String) statusMap.get("CODE");
            comparisonText = (String) statusMap.get("MESG");
            currentRecordCount++;
            logger.debug("currentRecordCount=" + currentRecordCount);
            logger.debug("totalRecordCount=" + totalRecordCount);
            logger.debug("CurrentValue=" + getProgress());

            int curProgress = getProgress();
            if (curProgress < 90) {
                if (totalRecordCount > 0) {
                    curProgress = initialProgress + (currentRecordCount * 90 / totalRecordCount);
                    updateProgress(curProgress);
                }
            }

            embeddedDB.setAutoCommit(false);
            updateScript = " UPDATE object_comparison_detail                   \n"
                    + "    SET comparison_status = ? \n"
                    + "      , comparison_text   = ?   \n"
                    + "  WHERE object_type = ?             \n"
                    + "    AND object_name = ?             \n";
            executeSQLScript(updateScript, embeddedDB, comparisonStatus, comparisonText, objectType, objectName);
        } catch (Exception e) {
            logger.error("Error while updateComparisonResult =" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns "Y" when the given connection's <prefix>objects view has at least one matching
     * object, and "N" otherwise, including on SQL errors. No owner condition is used, so an object
     * of that name under any visible owner counts. For GRANT, any object of that name except a
     * synonym or index counts.
     */
    public String isObjectAvailable(Connection conn, String objectType, String objectName) throws IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String migratedVersion = "NA";
        String migrationStatus = "SUCCESS";
        String StatusMessage = "-";
        String isAvailable = "N";

        String sqlQuery = "";

        if (objectType.equals("GRANT")) {
            sqlQuery = " SELECT 'Y'                                          \n"
                    + "  FROM " + tblPrefix + "objects aob                     \n"
                    + " WHERE aob.object_type NOT IN ('SYNONYM','INDEX')       \n"
                    + "   AND aob.object_name = ?            ";
        } else {
            sqlQuery = " SELECT 'Y'                                            \n"
                    + "  FROM " + tblPrefix + "objects aob                    \n"
                    + " WHERE aob.object_type = ?          \n"
                    + "   AND aob.object_name = ?            ";
        }

        try {
            // A GRANT lookup binds only the name; other types bind the type and then the name,
            // matching the placeholders above.
            if (objectType.equals("GRANT")) {
                stmt = prepareQuery(conn, sqlQuery, objectName);
            } else {
                stmt = prepareQuery(conn, sqlQuery, objectType, objectName);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                isAvailable = rs.getString(1);
            }
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return isAvailable;
    }

    /**
     * Gets DDL via dbms_metadata.get_ddl(type, name, schema), so the bind order is type, name,
     * owner. It then normalizes whitespace: trim, drop spaces before newlines, collapse runs of
     * newlines, blank a string that is only spaces, tabs or bars plus a newline, and remove one
     * leading whitespace character per line. Example: "  CREATE\n\n\n  X  \n" becomes "CREATE\n
     * X". When no row is returned the CLOB stays null and the definition is empty.
     */
    public String extractObjectDefinition(Connection conn, String objectOwner, String objectType, String objectName) throws IOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String migrationStatus = "";
        String sqlQry = "";
        String objectDefinition = "";
        Clob clob = null;
        try {
            sqlQry = "  SELECT dbms_metadata.get_ddl(?, ?, ?)  \n"
                    + "    FROM DUAL                                                                          ";
            stmt = prepareQuery(conn, sqlQry, objectType, objectName, objectOwner);
            rs = stmt.executeQuery();
            while (rs.next()) {
                clob = rs.getClob(1);
            }
            objectDefinition = clobToString(clob);

            objectDefinition = objectDefinition.trim();
            objectDefinition = objectDefinition.replaceAll(" *\n", "\n");
            objectDefinition = objectDefinition.replaceAll("\n{2,}", "\n");
            objectDefinition = objectDefinition.replaceAll("^[ |\t]*\n$", "");
            // (?m) makes ^ match at each line start, so exactly one leading whitespace character
            // is removed from every line.
            objectDefinition = objectDefinition.replaceAll("(?m)^\\s", "");
        } catch (SQLException e) {
            // A definition that can't be read is no empty definition: the caller marks it FAILED.
            throw new IOException(e);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return objectDefinition;
    }

    /**
     * Reads the CLOB line by line and appends "\n" after each line. CRLF endings therefore become
     * LF, and any non-empty result ends with a newline. A null CLOB gives an empty string.
     */
    public String clobToString(Clob clob) throws IOException, SQLException {
        if (clob == null) {
            return "";
        }
        StringBuffer text = new StringBuffer();
        String line;
        BufferedReader bufferRead = new BufferedReader(clob.getCharacterStream());
        while ((line = bufferRead.readLine()) != null) {
            text.append(line + "\n");
        }
        return text.toString();
    }

    /**
     * Reads every row of object_comparison_detail, not only NEW ones, so rows left from earlier
     * runs are compared again. It submits one task per row to a six-thread pool, then waits for
     * each task in submission order. All exceptions are swallowed, including one thrown through
     * Future.get, which ends the wait loop early.
     */
    public void compareDefinition() throws IOException {
        HashMap statusMap = new HashMap();
        String statusCode = "SUCCESS";
        String statusMessage = "-";
        String sourceText = "";
        String objectOwner = "";
        String objectType = "";
        String objectName = "";
        String comparisonStatus = "";
        String comparisonText = "";
        Statement stmt = null;
        ResultSet rs = null;

        int totalRow = 0;
        int curRow = 0;
        double prg;
        int progress = 20;
        int initialProgress = 20;
        try {
            String sqlQuery = " SELECT object_owner                            \n"
                    + "      , object_type                             \n"
                    + "      , object_name                             \n"
                    + "      , comparison_status                       \n"
                    + "   FROM object_comparison_detail                \n"
                    + " WHERE 1 = 1                                    \n";
            embeddedDB.setAutoCommit(false);
            // A scroll-insensitive result set is needed for last() and beforeFirst(); a
            // forward-only set would reject them.
            stmt = embeddedDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(sqlQuery);
            // Moving to the last row makes getRow equal the row count; 12 rows give totalRow 12.
            // The cursor is then reset before the loop.
            rs.last();
            totalRow = rs.getRow();
            rs.beforeFirst();

            ExecutorService executor = Executors.newFixedThreadPool(6);
            List<Future<String>> list = new ArrayList<>();

            while (rs.next()) {
                objectOwner = rs.getString(1);
                objectType = rs.getString(2);
                objectName = rs.getString(3);
                comparisonStatus = rs.getString(4);

                String methodName = "compareDefinition";
                String[] paramValues = new String[3];
                paramValues[0] = objectOwner;
                paramValues[1] = objectType;
                paramValues[2] = objectName;

                // Each task carries this extractor, the method name and the owner, type and name,
                // so all tasks share this object's fields and embeddedDB.
                Callable<String> executeMethod = new ExecutionService(this, methodName, paramValues);
                Future<String> future = executor.submit(executeMethod);
                list.add(future);
            }//end of while

            for (Future<String> ftr : list) {
                // Blocks until that task finishes, so the method returns only after every
                // submitted task has ended, unless an exception breaks the loop first.
                ftr.get();
                curRow++;
                prg = 70 * ((double) curRow / totalRow);
                progress = initialProgress + (int) prg;
            }//for loop 
            // Called after all waits; without it the pool threads would stay alive.
            executor.shutdown();
        } catch (Exception e) {
        } finally {
            try {
                rs.close();
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Worker body for one row. It takes its own source and target connections, runs the type
     * dispatcher and writes the result through the synchronized update. An IOException is logged,
     * and the row then keeps its previous status.
     */
    public void compareDefinition(String objectOwner, String objectType, String objectName) {

        try {
            Connection sourceDB = srcConnMgr.getConnection();
            Connection targetDB = trgConnMgr.getConnection();

            HashMap statusMap = new HashMap();
            statusMap = compareDefinition(sourceDB, targetDB, objectOwner, objectType, objectName);
            updateComparisonResult(objectOwner, objectType, objectName, statusMap);

            srcConnMgr.closeConnection(sourceDB);
            srcConnMgr.closeConnection(targetDB);
            
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Checks existence in the target first and returns FAILED with a "not existing" message when
     * the object is missing. Otherwise it dispatches on type. PACKAGE BODY and TYPE BODY are
     * compared through their PACKAGE and TYPE DDL, which dbms_metadata returns together with the
     * body. A type with no case leaves the map empty, so CODE and MESG are written as null.
     * Exceptions are swallowed, and the map assigned so far is returned.
     */
    public HashMap compareDefinition(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {

        HashMap statusMap = new HashMap();
        String statusCode = "SUCCESS";
        String statusMessage = "-";
        String sourceText = "";
        String targetText = "";

        try {
            // The existence check uses the row's own type, so a PACKAGE BODY row requires a
            // PACKAGE BODY in the target.
            if (isObjectAvailable(targetDB, objectType, objectName).equals("Y")) {
                switch (objectType) {
                    case "PACKAGE":
                    case "TYPE":
                    case "PROCEDURE":
                    case "FUNCTION":
                    case "TRIGGER":
                        statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                        break;
                    case "PACKAGE BODY":
                        statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, "PACKAGE", objectName);
                        break;
                    case "VIEW":
                        statusMap = compareView(sourceDB, targetDB, objectOwner, objectType, objectName);
                        break;
                    case "TYPE BODY":
                        statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, "TYPE", objectName);
                        break;
                    case "TABLE":
                        statusMap = compareTable(sourceDB, targetDB, objectOwner, objectType, objectName);
                        break;
                    case "INDEX":
                        statusMap = compareIndex(sourceDB, targetDB, objectOwner, objectType, objectName);
                        break;
                    case "SEQUENCE":
                        // The sequence, synonym, materialized view and queue checkers search by
                        // name only and take no owner argument.
                        statusMap = compareSequence(sourceDB, targetDB, objectType, objectName);
                        break;
                    case "SYNONYM":
                        statusMap = compareSynonym(sourceDB, targetDB, objectType, objectName);
                        break;
                    case "MATERIALIZED VIEW":
                        statusMap = compareMView(sourceDB, targetDB, objectType, objectName);
                        break;
                    case "TABLE PARTITION":
                        // A partition's object name is its table's name, so the table is compared.
                        statusMap = compareTable(sourceDB, targetDB, objectOwner, objectType, objectName);
                        break;
                    case "QUEUE":
                        statusMap = compareQueue(sourceDB, targetDB, objectType, objectName);
                        break;
                    case "GRANT":
                        statusMap = compareGrants(sourceDB, targetDB, objectOwner, objectType, objectName);
                }
            } else {
                statusCode = "FAILED";
                // GRANT messages name only the object; others prefix the type, e.g. "TABLE EMP is
                // not existing in TRG".
                if (objectType.equals("GRANT")) {
                    statusMessage = objectName + " is not existing in " + targetDBName;
                } else {
                    statusMessage = objectType + " " + objectName + " is not existing in " + targetDBName;
                }
                statusMap = setMsg(statusCode, statusMessage);
            }
        } catch (Exception e) {
        }

        return statusMap;
    }

    /**
     * Creates missing parent folders and then writes the text, replacing any existing file, using
     * FileWriter's default charset. Every exception is swallowed inside, so callers' catch blocks
     * see nothing.
     */
    public void saveObjectFile(String fileName, String objectText) throws Exception {
        try {
            File file = new File(fileName);
            File parentDir = file.getParentFile();
            System.out.println("ParentDir Name getPath<<<===>" + parentDir);
            if (null != parentDir) {
                parentDir.mkdirs();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
            out.write(objectText);
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches both DDL texts in parallel on a two-thread pool. It compares them case-insensitively
     * after removing every non-word character (anything except letters, digits and underscore), so
     * layout, quotes and punctuation differences are ignored. Example: CREATE OR REPLACE PROCEDURE
     * "A"."P" IS reduces to CREATEORREPLACEPROCEDUREAPIS. On a mismatch both texts are saved and
     * their line diff becomes the message.
     */
    public HashMap CompareStoredProgram(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        try {
            ExecutorService executor = Executors.newFixedThreadPool(2);

            String[] paramValues = new String[3];
            paramValues[0] = objectOwner;
            paramValues[1] = objectType;
            paramValues[2] = objectName;

            // Extract source and target definitions in parallel
            String methodName = "extractObjectDefinition";
            Callable<String> executeMethod = new ExecutionService(this, methodName, sourceDB, paramValues);
            Future<String> futureSrc = executor.submit(executeMethod);

            executeMethod = new ExecutionService(this, methodName, targetDB, paramValues);
            Future<String> futureTrg = executor.submit(executeMethod);
            // shutdown accepts no new tasks but lets the two submitted ones finish, so the get
            // calls below still return.
            executor.shutdown();

            // get waits for each extraction. An IOException from extractObjectDefinition arrives
            // wrapped in ExecutionException.
            String sourceText = futureSrc.get();
            String targetText = futureTrg.get();

            String tmpSource = sourceText.replaceAll("\\W", "");
            String tmpTarget = targetText.replaceAll("\\W", "");

            if (!tmpTarget.equalsIgnoreCase(tmpSource)) {
                StatusCode = "FAILED";

                // Example path: output/P1/SRC/PROCEDURE/P.sql. For a PACKAGE BODY row the folder
                // is PACKAGE, because the dispatcher passes that type.
                String sourceFile = outputFolder + "/" + sourceDBName + "/" + objectType + "/" + objectName + ".sql";
                try {
                    saveObjectFile(sourceFile, sourceText);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
                }

                String targetFile = outputFolder + "/" + targetDBName + "/" + objectType + "/" + objectName + ".sql";
                try {
                    saveObjectFile(targetFile, targetText);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The diff re-reads the saved files. If a write failed, that side reads as an
                // empty line list, and the diff shows every line of the other side as added or
                // removed.
                StatusMessage = compareFile(sourceFile, targetFile);
            }
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
            StatusCode = "FAILED";
            StatusMessage = "Definition of " + objectType + " " + objectName + " could not be read.";
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * For each source column of the table, looks up the same table and column in the target. The
     * owner is added only in DBA_ mode. Existence, data type and data length are checked in that
     * order. Each mismatch overwrites the message, so only the last mismatching column is
     * reported. Without DBA_, same-named tables of several owners can match, and the last target
     * row read wins.
     */
    public HashMap compareTable(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        try {

            // The source query filters by table name and owner in both modes; the DBA_ branch
            // appends one more owner condition and binds the owner a second time.
            String srcQry = " SELECT column_name                     \n"
                    + "\t   , data_type                               \n"
                    + "\t   , data_length                             \n"
                    + "   FROM " + tblPrefix + "tab_columns          \n"
                    + "  WHERE table_name  = ?    \n"
                    + "    AND owner  = ?          ";

            if (tblPrefix.equalsIgnoreCase("DBA_")) {
                srcQry += " AND OWNER = ?  ";
                srcStmt = prepareQuery(sourceDB, srcQry, objectName, objectOwner, objectOwner);
            } else {
                srcStmt = prepareQuery(sourceDB, srcQry, objectName, objectOwner);
            }
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcDataType = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);
                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";
                try {
                    String trgQry = " SELECT column_name                             \n"
                            + "      , data_type                               \n"
                            + "\t     , data_length                             \n"
                            + "   FROM " + tblPrefix + "tab_columns            \n"
                            + "  WHERE table_name  = ?      \n"
                            + "    AND column_name = ?   \n";
                    if (tblPrefix.equalsIgnoreCase("DBA_")) {
                        trgQry += " AND OWNER = ?  ";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName, objectOwner);
                    } else {
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName);
                    }
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgDataType = trgResult.getString(2);
                        trgDataLength = trgResult.getString(3);
                    }
                    // The three target fields are reset to empty strings before each lookup, so an
                    // empty name here means no target row matched.
                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    } else if (!trgDataType.equals(srcDataType)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    } else if (!trgDataLength.equals(srcDataLength)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data length in target environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Same column-by-column check as tables, against <prefix>tab_columns. Here the owner is
     * filtered only in DBA_ mode, and messages accumulate after the initial "-". Two missing
     * columns A and B give "-Column A is missing in target environment.Column B is missing in
     * target environment."
     */
    public HashMap compareView(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";

        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        try {

            String srcQry = " SELECT column_name                     \n"
                    + "\t   , data_type                               \n"
                    + "\t   , data_length                             \n"
                    + "   FROM " + tblPrefix + "tab_columns          \n"
                    + "  WHERE table_name  = ?    \n";
            if (tblPrefix.equalsIgnoreCase("DBA_")) {
                srcQry += " AND OWNER = ?  ";
                srcStmt = prepareQuery(sourceDB, srcQry, objectName, objectOwner);
            } else {
                srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            }
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcDataType = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);
                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";
                try {
                    String trgQry = " SELECT column_name                       \n"
                            + "      , data_type                               \n"
                            + "\t   , data_length                               \n"
                            + "   FROM " + tblPrefix + "tab_columns            \n"
                            + "  WHERE table_name  = ?      \n"
                            + "    AND column_name = ?   \n";
                    if (tblPrefix.equalsIgnoreCase("DBA_")) {
                        trgQry += " AND OWNER = ?  ";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName, objectOwner);
                    } else {
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName);
                    }
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgDataType = trgResult.getString(2);
                        trgDataLength = trgResult.getString(3);
                    }
                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = StatusMessage + "Column " + srcColumnName + " is missing in target environment.";
                    } else if (!trgDataType.equals(srcDataType)) {
                        StatusCode = "FAILED";
                        StatusMessage = StatusMessage + "Column " + srcColumnName + " has different data type in target environment.";
                        System.out.println(objectOwner + " View Discrepan:" + StatusMessage);
                    } else if (!trgDataLength.equals(srcDataLength)) {
                        StatusCode = "FAILED";
                        StatusMessage = StatusMessage + "Column " + srcColumnName + " has different data length in target environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks only that each source index column also appears in a target index of the same name.
     * The owner is matched only in DBA_ mode, and column order and uniqueness are not compared.
     * Each missing column overwrites the message.
     */
    public HashMap compareIndex(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        try {
            String srcQry = " SELECT column_name                     \n"
                    + "\t   , table_name                              \n"
                    + "   FROM " + tblPrefix + "ind_columns          \n"
                    + "  WHERE index_name  = ?     ";

            if (tblPrefix.equalsIgnoreCase("DBA_")) {
                srcQry += " AND INDEX_OWNER = ?  ";
                srcStmt = prepareQuery(sourceDB, srcQry, objectName, objectOwner);
            } else {
                srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            }
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcTableName = srcResult.getString(2);
                String trgColumnName = "";
                String trgTableName = "";
                try {
                    String trgQry = " SELECT column_name                       \n"
                            + "      , table_name                              \n"
                            + "   FROM " + tblPrefix + "ind_columns            \n"
                            + "  WHERE index_name  = ?      \n"
                            + "    AND column_name = ?    ";

                    if (tblPrefix.equalsIgnoreCase("DBA_")) {
                        trgQry += " AND INDEX_OWNER = ?  ";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName, objectOwner);
                    } else {
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName);
                    }
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgTableName = "";
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgTableName = trgResult.getString(2);
                    }
                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Index Column " + srcColumnName + " is missing in target environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares the sequence owner by sequence name. Outside DBA_ mode both queries select the USER
     * function, so the check compares the two connected user names: APP on both sides matches, and
     * APP against APP2 fails. In DBA_ mode several owners with the same sequence name leave the
     * last target row read.
     */
    public HashMap compareSequence(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        String srcQry = "";
        String trgQry = "";
        try {
            if (tblPrefix.equals("DBA_")) {
                srcQry = " SELECT sequence_owner                   \n"
                        + "   FROM " + tblPrefix + "sequences           \n"
                        + "  WHERE sequence_name  = ?  ";
            } else {
                srcQry = " SELECT user                              \n"
                        + "   FROM " + tblPrefix + "sequences            \n"
                        + "  WHERE sequence_name  = ?  ";
            }

            srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcSequenceOwner = srcResult.getString(1);
                String trgSequenceOwner = "";
                try {
                    if (tblPrefix.equals("DBA_")) {
                        trgQry = " SELECT sequence_owner                     \n"
                                + "   FROM " + tblPrefix + "sequences             \n"
                                + "  WHERE sequence_name  = ?  \n";
                    } else {
                        trgQry = " SELECT user                              \n"
                                + "   FROM " + tblPrefix + "sequences            \n"
                                + "  WHERE sequence_name  = ?  \n";
                    }
                    trgStmt = prepareQuery(targetDB, trgQry, objectName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) {
                        trgSequenceOwner = trgResult.getString(1);
                    }
                    if (!trgSequenceOwner.equals(srcSequenceOwner)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Sequence " + objectName + " is not matching with source environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * For each source synonym row, looks for a target synonym with the same name pointing at the
     * same table_owner and table_name; in DBA_ mode the synonym owner must match too. No matching
     * target row leaves trgTableName empty, which fails the check, e.g. SRC points at HR.EMP but
     * TRG at HR.EMP2.
     */
    public HashMap compareSynonym(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        String srcQry = "";
        String trgQry = "";

        try {
            if (tblPrefix.equals("DBA_")) {
                srcQry = " SELECT owner                            \n"
                        + "      , table_owner                      \n"
                        + "      , table_name                       \n"
                        + "   FROM " + tblPrefix + "synonyms            \n"
                        + "  WHERE synonym_name  = ?  ";
            } else {
                srcQry = " SELECT user                         \n"
                        + "      , table_owner                      \n"
                        + "      , table_name                       \n"
                        + "   FROM " + tblPrefix + "synonyms            \n"
                        + "  WHERE synonym_name  = ?  ";
            }

            srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcOwner = srcResult.getString(1);
                String srcTableOwner = srcResult.getString(2);
                String srcTableName = srcResult.getString(3);
                String trgTableName = "";
                try {
                    if (tblPrefix.equals("DBA_")) {
                        trgQry = " SELECT table_name                            \n"
                                + "   FROM " + tblPrefix + "synonyms                 \n"
                                + "  WHERE synonym_name   = ?     \n"
                                + "    AND owner          = ?       \n"
                                + "    AND table_owner    = ?  \n"
                                + "    AND table_name     = ?   \n";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcOwner, srcTableOwner, srcTableName);
                    } else {
                        trgQry = " SELECT table_name                            \n"
                                + "   FROM " + tblPrefix + "synonyms                 \n"
                                + "  WHERE synonym_name   = ?     \n"
                                + "    AND table_owner    = ?  \n"
                                + "    AND table_name     = ?   \n";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcTableOwner, srcTableName);
                    }

                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) {
                        trgTableName = trgResult.getString(1);
                    }
                    if (!trgTableName.equals(srcTableName)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Synonym " + objectName + " is not matching with source environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares object type attributes the same way tables compare columns: existence, then
     * attribute type name, then length. The last mismatch found sets the message.
     */
    public HashMap compareType(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        try {
            String srcQry = " SELECT attr_name                       \n"
                    + "\t   , attr_type_name                  \n"
                    + "\t   , length                          \n"
                    + "   FROM " + tblPrefix + "type_attrs                 \n"
                    + "  WHERE type_name  = ?     ";

            srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcDataType = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);
                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";
                try {
                    String trgQry = " SELECT attr_name                         \n"
                            + "      , attr_type_name                    \n"
                            + "      , length                            \n"
                            + "   FROM " + tblPrefix + "type_attrs           \n"
                            + "  WHERE type_name  = ?     \n"
                            + "    AND attr_name = ?     ";
                    trgStmt = prepareQuery(targetDB, trgQry, objectName, srcColumnName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgDataType = trgResult.getString(2);
                        trgDataLength = trgResult.getString(3);
                    }
                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    } else if (!trgDataType.equals(srcDataType)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    } else if (!trgDataLength.equals(srcDataLength)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data length in target environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * For each source queue row, finds the target queue with the same name and queue table, plus
     * the same owner in DBA_ mode, and compares queue_type. No target row leaves the type empty
     * and reports the queue table as missing.
     */
    public HashMap compareQueue(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        String srcQry = "";
        String trgQry = "";

        try {

            if (tblPrefix.equals("DBA_")) {
                srcQry = " SELECT owner                       \n"
                        + "\t   , queue_table                 \n"
                        + "\t   , queue_type                  \n"
                        + "   FROM " + tblPrefix + "queues         \n"
                        + "  WHERE name  = ?      ";
            } else {
                srcQry = " SELECT user                        \n"
                        + "\t   , queue_table                 \n"
                        + "\t   , queue_type                  \n"
                        + "   FROM " + tblPrefix + "queues         \n"
                        + "  WHERE name  = ?      ";
            }

            srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcOwner = srcResult.getString(1);
                String srcQueueTable = srcResult.getString(2);
                String srcQueueType = srcResult.getString(3);
                String trgOwner = "";
                String trgQueueTable = "";
                String trgQueueType = "";
                try {
                    if (tblPrefix.equals("DBA_")) {
                        trgQry = " SELECT queue_type                        \n"
                                + "   FROM " + tblPrefix + "queues               \n"
                                + "  WHERE name        = ?    \n"
                                + "    AND owner       = ?      \n"
                                + "    AND queue_table = ?   ";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcOwner, srcQueueTable);
                    } else {
                        trgQry = " SELECT queue_type                     \n"
                                + "   FROM " + tblPrefix + "queues               \n"
                                + "  WHERE name        = ?    \n"
                                + "    AND queue_table = ?   ";
                        trgStmt = prepareQuery(targetDB, trgQry, objectName, srcQueueTable);
                    }

                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) {
                        trgQueueType = trgResult.getString(1);
                    }
                    if (trgQueueType == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Queue " + srcQueueTable + " is missing in target environment.";
                    } else if (!trgQueueType.equals(srcQueueType)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Queue " + srcQueueTable + " is not matching with target environment.";
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    public HashMap comparePackage(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";

        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        try {
            String srcQry = " SELECT line                                     \n"
                    + "       , UPPER(TRIM(text))                       \n"
                    + "   FROM " + tblPrefix + "source                      \n"
                    + "  WHERE name = ?                  \n"
                    + "    AND type = ?                  \n"
                    + "    AND UPPER(TRIM(text))  NOT  like '%$HEADER%'   ";
            srcStmt = prepareQuery(sourceDB, srcQry, objectName, objectType);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                int srcLine = srcResult.getInt(1);
                String srcText = srcResult.getString(2);
                int trgLine = 0;
                String trgText = "";
                try {
                    String trgQry = " SELECT line                        \n"
                            + "      , UPPER(TRIM(text))           \n"
                            + "   FROM " + tblPrefix + "source         \n"
                            + "  WHERE name = ?     \n"
                            + "    AND type = ?     \n"
                            + "    AND line =  " + srcLine + "           ";
                    trgStmt = prepareQuery(targetDB, trgQry, objectName, objectType);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) {
                        trgLine = trgResult.getInt(1);
                        trgText = trgResult.getString(2);
                    }
                    // Stop at the first mismatching line
                    if (!trgText.equals(srcText)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Mismatch at line# " + srcLine + " Source:" + srcText + " but Target:" + trgText;
                        break;
                    }
                } catch (SQLException e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares the stored materialized view query text case-insensitively. Unlike stored programs,
     * whitespace and punctuation count. On a mismatch both queries are saved under the output
     * folder and diffed. This catch covers Exception because saveObjectFile declares it.
     */
    public HashMap compareMView(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";

        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;

        try {
            String srcQry = " SELECT query mv_query                  \n"
                    + "   FROM " + tblPrefix + "mviews             \n"
                    + "  WHERE mview_name  = ?    ";
            srcStmt = prepareQuery(sourceDB, srcQry, objectName);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcMVQuery = srcResult.getString(1);
                String trgMVQuery = "";
                try {
                    String trgQry = " SELECT query mv_query                    \n"
                            + "   FROM " + tblPrefix + "mviews               \n"
                            + "  WHERE mview_name  = ?      ";
                    trgStmt = prepareQuery(targetDB, trgQry, objectName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) {
                        trgMVQuery = trgResult.getString(1);
                    }
                    if (!trgMVQuery.equalsIgnoreCase(srcMVQuery)) {
                        // Saved under outputFolder/<db name>/<type>/<name>.sql, as stored programs are.
                        String sourceFile = outputFolder + "/" + sourceDBName + "/" + objectType + "/" + objectName + ".sql";
                        saveObjectFile(sourceFile, srcMVQuery);
                        String targetFile = outputFolder + "/" + targetDBName + "/" + objectType + "/" + objectName + ".sql";
                        saveObjectFile(targetFile, trgMVQuery);
                        StatusMessage = compareFile(sourceFile, targetFile);
                        StatusCode = "FAILED";
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (SQLException e) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception e) {
            }
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * True when the target's privilege view joined to its objects view has at least one row for
     * this object, owner, grantee and privilege; synonyms and indexes are excluded. A SQLException
     * propagates to compareGrants, whose catch ends the whole grant scan.
     */
    private boolean isPrivilegeExists(Connection conn, String objectOwner, String objectName, String grantee, String privilege) throws SQLException {

        boolean privilegeExists = false;
        PreparedStatement stmt = null;
        ResultSet trgResult = null;
        String sql = " SELECT 'Y'                                                                \n"
                + "   FROM " + tblPrefix + "tab_privs prv                                        \n"
                + "      , " + tblPrefix + "objects dbo                                          \n"
                + "  WHERE dbo.owner = prv.owner                                                 \n"
                + "    AND dbo.object_name = prv.table_name                                      \n"
                + "    AND dbo.object_type NOT IN ('SYNONYM','INDEX')                            \n"
                + "    AND dbo.object_name = ?                                \n"
                + "    AND prv.owner = ?                                     \n"
                + "    AND prv.grantee = ?                                       \n"
                + "    AND prv.PRIVILEGE = ?                                   \n";
        System.out.println("sql===>" + sql);
        stmt = prepareQuery(conn, sql, objectName, objectOwner, grantee, privilege);
        trgResult = stmt.executeQuery();
        while (trgResult.next()) {
            String isExists = trgResult.getString(1);
            privilegeExists = true;
        }
        return privilegeExists;
    }

    /**
     * Lists every (grantee, privilege) pair on the source object owned by objectOwner, ordered by
     * grantee then privilege, and checks each in the target. Each missing pair appends one line to
     * the message. One missing SELECT for grantee R in TRG gives "--DB: TRG User: R Missing Grant:
     * SELECT\n"; a second one adds "-DB: ..." after the newline.
     */
    public HashMap compareGrants(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";

        PreparedStatement srcStmt = null;
        Statement trgStmt = null;

        try {
            String srcQry = " SELECT grantee                                                         \n"
                    + "            , PRIVILEGE                                                       \n"
                    + "   FROM " + tblPrefix + "tab_privs prv                                        \n"
                    + "      , " + tblPrefix + "objects dbo                                          \n"
                    + "  WHERE dbo.owner = prv.owner                                                 \n"
                    + "    AND dbo.object_name = prv.table_name                                      \n"
                    + "    AND dbo.object_type NOT IN ('SYNONYM','INDEX')                            \n"
                    + "    AND dbo.object_name = ?                                \n"
                    + "    AND prv.owner = ?                                     \n"
                    + "  ORDER BY 1,2 ";
            System.out.println("srcQry===>" + srcQry);
            srcStmt = prepareQuery(sourceDB, srcQry, objectName, objectOwner);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String grantee = srcResult.getString(1);
                String privilege = srcResult.getString(2);
                if (!isPrivilegeExists(targetDB, objectOwner, objectName, grantee, privilege)) {
                    StatusMessage = StatusMessage + "-" + "DB: " + targetDBName + " User: " + grantee + " Missing Grant: " + privilege + "" + "\n";
                    StatusCode = "FAILED";
                    System.out.println("StatusMessage : " + StatusMessage);
                }
            }
        } catch (SQLException e) {
            logger.error("compareGrants Error1: \n" + e);
        } finally {
            try {
                srcStmt.close();
            } catch (Exception xe) {
                logger.error("compareGrants Error2 : \n" + xe);
            }
        }
        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Binds each value as a string at positions 1 to n in the given order, so the count and order
     * must match the placeholders. Numeric values such as deploymentDays are concatenated into the
     * text rather than bound. The caller closes the statement.
     */
    private static PreparedStatement prepareQuery(Connection conn, String sql, String... params) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            stmt.setString(i + 1, params[i]);
        }
        return stmt;
    }

    /**
     * Runs one parameterized statement and commits. SQL errors are swallowed, so callers cannot
     * tell failure from success. In auto-commit mode JDBC's commit throws, and that error is
     * swallowed too, after the statement has already been committed automatically.
     */
    private void executeSQLScript(String sqlScript, Connection conn, String... params) throws IOException {
        PreparedStatement stmt = null;
        try {
            stmt = prepareQuery(conn, sqlScript, params);
            stmt.execute();
            conn.commit();
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as the parameterized version, for fixed SQL text with no placeholders.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sqlScript);
            conn.commit();
        } catch (SQLException e) {
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads a file into a list of lines without their line endings. A missing or unreadable file
     * prints a stack trace and returns the lines read so far, possibly none.
     */
    private static List<String> fileToLines(String filename) {
        List<String> lines = new LinkedList<>();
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
     * Runs a Myers line diff and appends each delta's string form. A delta that would bring the
     * text to 4000 characters or more is skipped, but later, shorter deltas can still be added: at
     * 3900 characters a 150-character delta is dropped, and a following 80-character delta is kept
     * (3980). Any exception returns the text built so far.
     */
    public String compareFile(String sourceFile, String targetFile) throws IOException {
        String diffText = "";
        try {
            List<String> sourceText = fileToLines(sourceFile);
            List<String> targetText = fileToLines(targetFile);
            Patch patch = DiffUtils.diff(sourceText, targetText, new MyersDiff());

            // Keep the diff text below 4000 characters
            for (Delta delta : patch.getDeltas()) {
                String tempText = diffText + delta;
                if (tempText.length() < 4000) {
                    diffText += delta;
                }
            }

        } catch (Exception e) {
        }

        return diffText;
    }

    /**
     * Entry point, and the order matters. It captures the starting progress, then sets tblPrefix,
     * which must happen before any dictionary query. Next it fills the comparison table by pattern
     * or from the spreadsheet, then compares every row. An IOException is logged and rethrown to
     * the caller.
     */
    public void extractObjects() throws IOException {
        try {
            this.initialProgress = getProgress();

            // The prefix is probed on the source only; the same prefix is then used for target
            // queries, so both connections must be able to read the same views.
            tblPrefix = getTblPrefix(srcConnMgr);

            if (filterType.equals("PATTERN")) {
                extractObjectPattern(srcConnMgr, searchPattern, objectTypes);
            } else {
                extractObjectListFile(srcConnMgr, objectListFileName);
            }
            compareDefinition();
            
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Runs extractObjects on an extractor created by the no-argument constructor.
     */
    public static void main(String[] args) throws IOException {
        Date date = new Date();
        ObjectsExtractor extractor = new ObjectsExtractor();
        extractor.extractObjects();
        date = new Date();
    }
}
