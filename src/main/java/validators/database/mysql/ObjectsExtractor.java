/*
 * Finds MySQL tables, triggers, views, indexes, procedures and functions through
 * INFORMATION_SCHEMA on the source database. It records each one as a NEW row in
 * object_comparison_detail on the embeddedDB connection, then compares the definition of each
 * recorded object with the target database and writes a status code and message back to that row.
 * extractObjects drives the flow in two stages. First it selects objects, either by a name pattern
 * and comma-separated types or by the rows of a spreadsheet. Then compareDefinition() reads the
 * recorded rows and runs one comparison task per object on a six-thread pool. Each per-type
 * compare method returns a map with CODE and MESG keys built by setMsg. The source and target
 * database names are resolved once, in the constructors that take settings, and are written into
 * every inserted row.
 */
package validators.database.mysql;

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
import java.util.logging.Logger;

import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import utils.DBConnectionManager;
import utils.ExcelHandler;
import utils.ExecutionService;

import validators.ObjectsValidator;

public final class ObjectsExtractor {

    /**
     * Connection that receives the inserted NEW rows, is read back in compareDefinition(), and
     * takes every status update. All pool tasks write through this one connection.
     */
    private Connection embeddedDB;

    /**
     * Supplies connections both for listing objects and for the source side of each comparison.
     * Each method takes its own connection and returns it through closeConnection.
     */
    private DBConnectionManager srcConnMgr;
    /**
     * Supplies connections for the target side of each comparison and for resolving targetDBName.
     */
    private DBConnectionManager trgConnMgr;

    /**
     * Name filter. In PATTERN mode it is used as a MySQL REGEXP against upper-cased catalog names,
     * and "*" means no name filter. In other modes it is not read; names come from the
     * spreadsheet.
     */
    private String searchPattern;
    /**
     * "PATTERN" selects pattern matching. Any other value selects the spreadsheet with exact name
     * matches.
     */
    private String filterType;
    private String objectListFileName;
    /**
     * Comma-separated type list such as "TABLE,VIEW", or "*" for every type. It is read only in
     * PATTERN mode.
     */
    private String objectTypes;
    private int deploymentDays;
    /**
     * Result of SELECT DATABASE() on a source connection, or "" if that lookup failed. It is
     * stored in source_db of each inserted row.
     */
    private String sourceDBName;
    private String targetDBName;

    /**
     * Every field keeps its default value: null references and zero days.
     */
    public ObjectsExtractor() {
    }

    /**
     * Sets only the three connections. The filter settings and both database names stay null.
     */
    public ObjectsExtractor(Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
    }

    /**
     * Copies the filter settings from the config. Resolving the two names here opens and closes
     * one connection from each manager during construction.
     */
    public ObjectsExtractor(ConfigData config, Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr) {

        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;

        this.searchPattern = config.getProbeFilter();
        this.filterType = config.getFilterType();
        this.objectListFileName = config.getInputFile();
        this.objectTypes = config.getObjectType();
        this.deploymentDays = config.getDaysLastModified();
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);
    }

    /**
     * The progress bar and table are accepted but not stored, so this builds the same object as
     * the four-argument constructor.
     */
    public ObjectsExtractor(ConfigData config, Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr,
            ProbeITProgressBar progressBar, JTable table) {
        this(config, embeddedDB, srcConnMgr, trgConnMgr);
    }

    /**
     * Takes connections and settings from the validator. It then writes the resolved database
     * names back, so the validator reports the same names that go into the inserted rows.
     */
    public ObjectsExtractor(ObjectsValidator objectsValidator) {

        this.embeddedDB = objectsValidator.getEmbeddedDB();
        this.srcConnMgr = objectsValidator.getSrcConManager();
        this.trgConnMgr = objectsValidator.getTrgConManager();

        this.searchPattern = objectsValidator.getSearchPattern();
        this.filterType = objectsValidator.getFilterType();
        this.objectListFileName = objectsValidator.getObjectListFileName();
        this.objectTypes = objectsValidator.getObjectTypes();
        this.deploymentDays = objectsValidator.getDeploymentDays();
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);

        objectsValidator.setSourceDBName(sourceDBName);
        objectsValidator.setTargetDBName(targetDBName);

    }

    public String getSourceDBName() {
        return sourceDBName;
    }

    public String getTargetDBName() {
        return targetDBName;
    }

    /**
     * Builds the two-key map that updateComparisonResult reads: CODE holds a status such as
     * "SUCCESS" or "FAILED", and MESG holds the text. Every compare method returns its result
     * through this method.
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
     * Works depth first. The recursive call empties each subdirectory before that subdirectory is
     * deleted, and the folder itself is deleted last, because File.delete removes a directory only
     * when it is empty.
     */
    public void deleteFolder(String folderName) {

        try {
            File path = new File(folderName);

            File files[] = path.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    String fileName = file.getCanonicalPath();
                    deleteFolder(fileName);
                    file.delete();
                } else {
                    file.delete();
                }
            }
            path.delete();
        } catch (IOException ex) {
            Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Turns the "*" wildcards into "" and then runs extractObjectList once per requested type on
     * one shared connection. For example, objectTypes "TABLE,VIEW" with pattern "*" gives two
     * calls, ("TABLE", "") and ("VIEW", ""). The connection is returned in finally, and any
     * exception reaches the caller wrapped in an IOException.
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

            // An empty type makes every IF(?='',X,?) test in the pattern queries pass, so "*"
            // selects all five object kinds.
            if (objectTypes.equals("*")) {
                objectTypes = "";
            }

            // An empty name makes extractObjectList pick the pattern-less query instead of the
            // REGEXP one.
            if (objectName.equals("*")) {
                objectName = "";
            }

            if (objectTypes.equals("")) {
                String objectType = "";
                extractObjectList(connDB, objectType, objectName);
            } else {
                // A StringTokenizer skips empty tokens, so "TABLE,,VIEW" still yields only TABLE
                // and VIEW. Spaces are kept, so " VIEW" matches no branch.
                StringTokenizer st = new StringTokenizer(objectTypes, ",");
                while (st.hasMoreTokens()) {
                    String objectType = st.nextToken();
                    extractObjectList(connDB, objectType, objectName);
                }

            }

        } catch (Exception e) {
            Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, e);
            throw new IOException(e);
        } finally {
            connMgr.closeConnection(connDB);
        }
    }

    /**
     * Reads the first sheet of the workbook. Each row returned by getRows supplies the name from
     * column 0 and the type from column 1 and gives one extractObjectList call, all on one
     * connection. An IOException ends the loop and is not passed to the caller.
     */
    public void extractObjectListFile(DBConnectionManager connMgr, String inputFile) throws IOException {
        File file = new File(inputFile);
        Connection connDB = null;

        try {
            ExcelHandler handler = new ExcelHandler(inputFile);
            handler.openBook();
            Sheet sheet = handler.openSheet(0);
            connDB = connMgr.getConnection();

            List<Row> rows = handler.getRows(sheet);
            for (Row row : rows) {
                String objectName = handler.getCellValue(row.getCell(0));
                String objectType = handler.getCellValue(row.getCell(1));
                extractObjectList(connDB, objectType, objectName);
            }

            connMgr.closeConnection(connDB);
        } catch (IOException e) {

        }
    }

    /**
     * Returns "" when no connection can be obtained or the lookup throws, so the constructors
     * never fail on this step.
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
     * SELECT DATABASE() gives the connection's current default schema, which MySQL reports as NULL
     * when none is selected. The loop keeps the last row, and the query returns one row.
     */
    public String getDatabaseName(Connection conn) {

        String databaseName = "";
        try {
            String sqlQuery = "SELECT DATABASE()";
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sqlQuery);

            while (rs.next()) {
                databaseName = rs.getString(1);
            }

        } catch (SQLException ex) {
            Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return databaseName;
    }

    /**
     * Lists matching objects from the source catalog and inserts each result row into
     * object_comparison_detail with status NEW. filterType and the name choose one of three UNION
     * queries, and params is filled in the same order as that query's placeholders. The catalog
     * tables carry no TABLE_SCHEMA filter, so objects from every schema visible to the connection
     * can be returned. Because the branches use UNION, not UNION ALL, duplicate rows are removed:
     * an index spanning three columns has three STATISTICS rows but gives one row here.
     */
    public void extractObjectList(Connection connDB, String objectType, String objectName) throws IOException {
        String sqlQuery = "";

        try {

            // Upper-casing matches the UPPER(...) applied to catalog names in the queries. The
            // routine branch compares the type with ROUTINE_TYPE directly, which MySQL stores
            // upper-case, so input "procedure" still matches PROCEDURE.
            objectType = objectType.toUpperCase();
            objectName = objectName.toUpperCase();

            objectName = objectName.toUpperCase();
            objectType = objectType.toUpperCase();

            List<String> params = new ArrayList<String>();

            if (filterType.equals("PATTERN")) {

                if (objectName.equals("")) {
                    sqlQuery = " SELECT TAB.TABLE_NAME OBJECT_NAME                               \n"
                            + "\t     , 'TABLE' OBJECT_TYPE                                      \n"
                            + "   FROM INFORMATION_SCHEMA.TABLES TAB                            \n"
                            + "  WHERE TAB.TABLE_TYPE = 'BASE TABLE'                            \n"
                            + "  AND 'TABLE'  =  IF(?='','TABLE',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT TRG.TRIGGER_NAME OBJECT_NAME                             \n"
                            + "\t     , 'TRIGGER' OBJECT_TYPE                                    \n"
                            + "   FROM INFORMATION_SCHEMA.TRIGGERS TRG                          \n"
                            + "  WHERE 'TRIGGER'  =  IF(?='','TRIGGER',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT VEW.TABLE_NAME OBJECT_NAME                               \n"
                            + "\t     , 'VIEW' OBJECT_TYPE                                       \n"
                            + "   FROM INFORMATION_SCHEMA.VIEWS  VEW                            \n"
                            + "  WHERE 'VIEW'  =  IF(?='','VIEW',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT IDX.INDEX_NAME OBJECT_NAME                               \n"
                            + "\t     , 'INDEX' OBJECT_TYPE                                      \n"
                            + "   FROM INFORMATION_SCHEMA.STATISTICS IDX                        \n"
                            + "  WHERE 'INDEX'  =  IF(?='','INDEX',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT PRG.ROUTINE_NAME OBJECT_NAME                             \n"
                            + "\t     , PRG.ROUTINE_TYPE OBJECT_TYPE                             \n"
                            + "   FROM INFORMATION_SCHEMA.ROUTINES PRG                          \n"
                            + "  WHERE PRG.ROUTINE_TYPE  =  IF(?='',PRG.ROUTINE_TYPE,?) \n"
                            + "";
                    // The pattern-less query has five UNION branches, each with one IF(?='',X,?)
                    // test that takes two placeholders, so ten values are bound. Both values in
                    // each pair are the object type. An empty type passes every branch; otherwise
                    // only the branch whose literal (for routines, ROUTINE_TYPE) equals the type
                    // returns rows.
                    for (int i = 0; i < 5; i++) {
                        params.add(objectType);
                        params.add(objectType);
                    }
                } else {

                    // With a name present, every branch takes three placeholders in the order
                    // REGEXP name, type, type, giving fifteen bound values. For example, name
                    // "^ORD" with type "" returns every table, trigger, view, index and routine
                    // whose upper-cased name starts with ORD.
                    sqlQuery = " SELECT TAB.TABLE_NAME OBJECT_NAME                               \n"
                            + "\t     , 'TABLE' OBJECT_TYPE                                      \n"
                            + "   FROM INFORMATION_SCHEMA.TABLES TAB                            \n"
                            + "  WHERE TAB.TABLE_TYPE = 'BASE TABLE'                            \n"
                            + "  AND UPPER(TAB.TABLE_NAME) REGEXP ?           \n"
                            + "  AND 'TABLE'  =  IF(?='','TABLE',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT TRG.TRIGGER_NAME OBJECT_NAME                             \n"
                            + "\t     , 'TRIGGER' OBJECT_TYPE                                    \n"
                            + "   FROM INFORMATION_SCHEMA.TRIGGERS TRG                          \n"
                            + "  WHERE UPPER(TRIGGER_NAME) REGEXP ?           \n"
                            + "  AND 'TRIGGER'  =  IF(?='','TRIGGER',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT VEW.TABLE_NAME OBJECT_NAME                               \n"
                            + "\t     , 'VIEW' OBJECT_TYPE                                        \n"
                            + "   FROM INFORMATION_SCHEMA.VIEWS  VEW                            \n"
                            + "  WHERE UPPER(TABLE_NAME) REGEXP ?            \n"
                            + "  AND 'VIEW'  =  IF(?='','VIEW',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT IDX.INDEX_NAME OBJECT_NAME                               \n"
                            + "\t     , 'INDEX' OBJECT_TYPE                                      \n"
                            + "   FROM INFORMATION_SCHEMA.STATISTICS IDX                        \n"
                            + "  WHERE UPPER(INDEX_NAME) REGEXP ?            \n"
                            + "  AND 'INDEX'  =  IF(?='','INDEX',?) \n"
                            + "  UNION                                                          \n"
                            + " SELECT PRG.ROUTINE_NAME OBJECT_NAME                             \n"
                            + "\t     , PRG.ROUTINE_TYPE OBJECT_TYPE                             \n"
                            + "   FROM INFORMATION_SCHEMA.ROUTINES PRG                          \n"
                            + "  WHERE UPPER(ROUTINE_NAME) REGEXP ?           \n"
                            + "  AND PRG.ROUTINE_TYPE  =  IF(?='',PRG.ROUTINE_TYPE,?) \n"
                            + "";
                    // Each pass adds one branch's three values, so the list lines up with the
                    // placeholders from top to bottom.
                    for (int i = 0; i < 5; i++) {
                        params.add(objectName);
                        params.add(objectType);
                        params.add(objectType);
                    }
                }
            } else {
                // Exact mode needs both a name and a type. Each branch matches only when its
                // upper-cased name equals the name and its type literal, or UPPER(ROUTINE_TYPE),
                // equals the type, so an empty type returns nothing. Unlike the pattern queries,
                // the TABLES branch has no TABLE_TYPE filter, so a row for a view in
                // INFORMATION_SCHEMA.TABLES also matches when the type is TABLE.
                sqlQuery = " SELECT TAB.TABLE_NAME OBJECT_NAME                               \n"
                        + "\t     , 'TABLE' OBJECT_TYPE                                      \n"
                        + "   FROM INFORMATION_SCHEMA.TABLES TAB                            \n"
                        + "  WHERE UPPER(TAB.TABLE_NAME) = ?       \n"
                        + "    AND 'TABLE' =  ?        \n"
                        + "  UNION                                                          \n"
                        + " SELECT TRG.TRIGGER_NAME OBJECT_NAME                             \n"
                        + "\t     , 'TRIGGER' OBJECT_TYPE                                    \n"
                        + "   FROM INFORMATION_SCHEMA.TRIGGERS TRG                          \n"
                        + "  WHERE UPPER(TRIGGER_NAME)= ?   \n"
                        + "    AND 'TRIGGER' =  ?      \n"
                        + "  UNION                                                          \n"
                        + " SELECT VEW.TABLE_NAME OBJECT_NAME                               \n"
                        + "\t     , 'VIEW' OBJECT_TYPE                                        \n"
                        + "   FROM INFORMATION_SCHEMA.VIEWS  VEW                            \n"
                        + "  WHERE UPPER(TABLE_NAME)= ?     \n"
                        + "    AND 'VIEW' =  ?         \n"
                        + "  UNION                                                          \n"
                        + " SELECT IDX.INDEX_NAME OBJECT_NAME                               \n"
                        + "\t     , 'INDEX' OBJECT_TYPE                                      \n"
                        + "   FROM INFORMATION_SCHEMA.STATISTICS IDX                        \n"
                        + "  WHERE UPPER(INDEX_NAME)= ?     \n"
                        + "    AND 'INDEX' =  ?        \n"
                        + "  UNION                                                          \n"
                        + " SELECT PRG.ROUTINE_NAME OBJECT_NAME                             \n"
                        + "\t     , PRG.ROUTINE_TYPE OBJECT_TYPE                             \n"
                        + "   FROM INFORMATION_SCHEMA.ROUTINES PRG                          \n"
                        + "  WHERE UPPER(ROUTINE_NAME)= ?   \n"
                        + "    AND UPPER(ROUTINE_TYPE) = ?\n";
                // Two values per branch, name then type, give ten placeholders in total.
                for (int i = 0; i < 5; i++) {
                    params.add(objectName);
                    params.add(objectType);
                }
            }

            // JDBC placeholders are one-based, hence i + 1 for list index i.
            PreparedStatement stmt = connDB.prepareStatement(sqlQuery);
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {

                try {

                    // The loop variables are overwritten with the catalog's own name and type, so
                    // rows keep the catalog's spelling. Routines carry PROCEDURE or FUNCTION,
                    // which the compareDefinition switch dispatches on.
                    objectName = rs.getString(1);
                    objectType = rs.getString(2);
                    // object_owner and comparison_text are not supplied, so they take the table's
                    // defaults. compareDefinition() later reads object_owner back and passes it on
                    // to each task.
                    String insertScript = " INSERT INTO object_comparison_detail       \n"
                            + "         ( source_db                             \n"
                            + "         , target_db                             \n"
                            + "         , object_type                           \n"
                            + "         , object_name                           \n"
                            + "         , comparison_status  )                  \n"
                            + "  VALUES ( ?                \n"
                            + "         , ?                \n"
                            + "         , ?                  \n"
                            + "         , ?                  \n"
                            + "         , 'NEW' )                          \n";

                    // A failure on one row is printed and the loop goes on to the next row.
                    executeSQLUpdate(insertScript, embeddedDB, sourceDBName, targetDBName, objectType, objectName);

                } catch (SQLException | IOException e1) {
                    e1.printStackTrace();
                }

            }
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Writes the CODE and MESG values from statusMap onto the row. The WHERE clause matches on
     * type and name only, so all rows with that pair receive the same result, whatever their
     * source_db or target_db. An empty map binds null into both columns.
     */
    public void updateComparisonResult(String objectType, String objectName, HashMap statusMap) throws IOException {

        try {

            String comparisonStatus = (String) statusMap.get("CODE");
            String comparisonText = (String) statusMap.get("MESG");

            // executeSQLUpdate commits after each statement, and its documented precondition is
            // that auto-commit is off.
            embeddedDB.setAutoCommit(false);
            String updateScript = " UPDATE object_comparison_detail           \n"
                    + "    SET comparison_status = ? \n"
                    + "      , comparison_text   = ?   \n"
                    + "  WHERE object_type = ?             \n"
                    + "    AND object_name = ?             \n";

            executeSQLUpdate(updateScript, embeddedDB, comparisonStatus, comparisonText, objectType, objectName);

        } catch (SQLException | IOException e) {

        }

    }

    /**
     * Reads every row of object_comparison_detail, including rows left from earlier runs, and
     * submits one comparison task per row to a pool of six threads. It then waits on the futures
     * in submission order while computing progress, and shuts the pool down. Each task writes its
     * own result through updateComparisonResult, so this method returns nothing and swallows SQL,
     * interruption and task failures.
     */
    public void compareDefinition() throws IOException {
        HashMap statusMap = new HashMap();
        String statusCode = "SUCCESS";
        Statement stmt = null;
        ResultSet rs = null;
        int totalRow = 0;
        int curRow = 0;
        // Progress runs from 20 at the start to 90 after the last task, because the loop adds up
        // to 70.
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
            // A scroll-insensitive result set is needed for the last() and beforeFirst() calls
            // below; a forward-only result set does not allow them.
            stmt = embeddedDB.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);

            rs = stmt.executeQuery(sqlQuery);
            // last() followed by getRow() gives the row count, and beforeFirst() rewinds so the
            // while loop starts at row one. For example, ten rows give totalRow 10.
            rs.last();
            totalRow = rs.getRow();
            rs.beforeFirst();

            // Up to six objects are compared at once. Each task takes its own source and target
            // connections but writes through the shared embeddedDB.
            ExecutorService executor = Executors.newFixedThreadPool(6);
            List<Future<String>> list = new ArrayList<Future<String>>();

            while (rs.next()) {

                String objectOwner = rs.getString(1);
                String objectType = rs.getString(2);
                String objectName = rs.getString(3);

                String methodName = "compareDefinition";
                String[] paramValues = new String[3];
                paramValues[0] = objectOwner;
                paramValues[1] = objectType;
                paramValues[2] = objectName;

                // Each object is compared on the pool through a reflective call to compareDefinition(String, String, String)
                Callable<String> executeMethod = new ExecutionService(this, methodName, paramValues);
                Future<String> future = executor.submit(executeMethod);
                list.add(future);

            }

            for (Future<String> ftr : list) {
                // get() blocks until that task ends, so the loop finishes only after every task
                // has completed. A task that threw surfaces here as an ExecutionException and ends
                // the loop.
                Object result = ftr.get();

                curRow++;

                // Worked example: with totalRow 10, after the third future prg = 70 * 0.3 = 21, so
                // progress = 20 + 21 = 41.
                double prg = (70 * ((double) curRow / totalRow));
                progress = initialProgress + (int) prg;
            }

            executor.shutdown();

        } catch (SQLException | InterruptedException | ExecutionException e) {

        } finally {
            try {
                rs.close();
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This overload is the reflective target named by the methodName string in compareDefinition(). Renaming it or changing
     * its three String parameters breaks that lookup.
     */
    public void compareDefinition(final String objectOwner, final String objectType, final String objectName) {
        // Opens one connection from each manager, compares, and writes the result into the
        // embedded table. objectOwner is passed on but is not used by the dispatcher or the
        // per-type methods.
        try {

            Connection sourceDB = srcConnMgr.getConnection();
            Connection targetDB = trgConnMgr.getConnection();

            // If this call throws an IOException, the two close calls below are skipped, and the
            // exception is only logged.
            HashMap statusMap = compareDefinition(sourceDB, targetDB, objectOwner, objectType, objectName);
            updateComparisonResult(objectType, objectName, statusMap);

            srcConnMgr.closeConnection(sourceDB);
            trgConnMgr.closeConnection(targetDB);

        } catch (IOException ex) {
            Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Chooses the comparison by the stored object type. Any other type, such as a lower-case
     * value, returns the empty map, and so does any exception from a compare method.
     * updateComparisonResult then writes null status and text for that object.
     */
    public HashMap compareDefinition(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException {

        HashMap statusMap = new HashMap();

        try {
            switch (objectType) {
                case "PROCEDURE":
                case "FUNCTION":
                    statusMap = compareRoutine(sourceDB, targetDB, objectType, objectName);
                    break;
                case "TABLE":
                    statusMap = compareTable(sourceDB, targetDB, objectType, objectName);
                    break;
                case "INDEX":
                    statusMap = compareIndex(sourceDB, targetDB, objectType, objectName);
                    break;
                case "TRIGGER":
                    statusMap = compareTrigger(sourceDB, targetDB, objectType, objectName);
                    break;
                case "VIEW":
                    statusMap = compareView(sourceDB, targetDB, objectType, objectName);
                    break;
            }
        } catch (Exception e) {
        }

        return statusMap;
    }

    /**
     * Creates any missing parent directories, then writes the text with the platform default
     * charset, replacing existing content. try-with-resources closes the writer. Errors are not
     * passed to the caller.
     */
    public void saveObjectFile(String fileName, String objectText) throws Exception {

        try {
            File file = new File(fileName);
            File parentDir = file.getParentFile();
            if (null != parentDir) {
                parentDir.mkdirs();
            }

            try ( BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
                out.write(objectText);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Fetches the source and target definitions in parallel by running the method named
     * extractObjectDefinition reflectively, once with each connection. It then compares the two
     * definitions with formatting ignored. On a mismatch, MESG holds the part of the target text
     * after the first differing character. Interruption or a task failure is logged, and the
     * status stays SUCCESS.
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

            String methodName = "extractObjectDefinition";
            Callable<String> executeMethod = new ExecutionService(this, methodName, sourceDB, paramValues);
            Future<String> futureSrc = executor.submit(executeMethod);

            executeMethod = new ExecutionService(this, methodName, targetDB, paramValues);
            Future<String> futureTrg = executor.submit(executeMethod);

            // Each get() waits for its own task, so both texts are present before the executor is
            // shut down.
            String sourceText = futureSrc.get();
            String targetText = futureTrg.get();

            executor.shutdown();

            // Compare only word characters so formatting differences are ignored
            String tmpSource = sourceText.replaceAll("\\W", "");
            // For example, "BEGIN  SELECT 1; END" becomes "BEGINSELECT1END", so whitespace and
            // punctuation changes do not count as differences.
            String tmpTarget = targetText.replaceAll("\\W", "");

            // The case-insensitive check means changes of letter case alone leave the status at
            // SUCCESS.
            if (!tmpTarget.equalsIgnoreCase(tmpSource)) {
                StatusCode = "FAILED";
                // StringUtils.difference returns the second string from the first index where the
                // two differ. For example, "ABCD" and "ABXY" give "XY".
                StatusMessage = StringUtils.difference(tmpSource, tmpTarget);
            }

        } catch (InterruptedException | ExecutionException ex) {
            Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
        }

        return setMsg(StatusCode, StatusMessage);

    }

    /**
     * For each source routine with the upper-cased name, looks up the target routine with the same
     * name and type and compares the raw definitions exactly. The status is FAILED if any source
     * row fails, and the message comes from the last failing row. If no source row exists, the
     * result stays SUCCESS.
     */
    public HashMap compareRoutine(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null, trgStmt = null;
        Clob clob = null;

        try {

            String srcQry = " SELECT ROUTINE_TYPE                                           \n"
                    + "\t     , ROUTINE_DEFINITION                                     \n"
                    + "   FROM INFORMATION_SCHEMA.ROUTINES                            \n"
                    + "  WHERE UPPER(ROUTINE_NAME) = ? ";

            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName.toUpperCase());
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcRoutineType = srcResult.getString(1);
                String srcRoutineDefinition = srcResult.getString(2);

                String trgRoutineType = "", trgRoutineDefinition = "";

                try {
                    String trgQry = " SELECT ROUTINE_TYPE                                      \n"
                            + "      , ROUTINE_DEFINITION                                \n"
                            + "   FROM INFORMATION_SCHEMA.ROUTINES                       \n"
                            + "  WHERE UPPER(ROUTINE_NAME) = ?\n"
                            + "    AND ROUTINE_TYPE = ?            ";

                    // Matching on the source's ROUTINE_TYPE keeps a procedure and a function with
                    // the same name apart. If several target rows match, the last one wins.
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName.toUpperCase());
                    trgStmt.setString(2, srcRoutineType);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) {
                        trgRoutineType = trgResult.getString(1);
                        trgRoutineDefinition = trgResult.getString(2);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // An empty type means the target query returned no row, so the routine is
                    // reported as missing. A definition mismatch is checked only when the routine
                    // exists.
                    if (trgRoutineType.equals("")) {
                        StatusCode = "FAILED";
                        StatusMessage = srcRoutineType + " : " + objectName + " is missing in target environment.";
                    } else if (!StringUtils.equals(trgRoutineDefinition, srcRoutineDefinition)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Definition is different in source and target environment.";
                    }
                } catch (Exception e) {

                }

            }

        } catch (Exception e) {

        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks each source column of the table in the target by column name and compares its full
     * column_type text. Only source columns are checked, so extra target columns do not cause a
     * failure. For example, decimal(10,2) in the source against decimal(12,2) in the target
     * reports a different data type, and the last failing column names the message.
     */
    public HashMap compareTable(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null, trgStmt = null;

        try {

            String srcQry = " SELECT column_name                                           \n"
                    + "\t     , column_type                                           \n"
                    + "   FROM INFORMATION_SCHEMA.COLUMNS                            \n"
                    + "  WHERE UPPER(TABLE_NAME) = ? ";

            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName.toUpperCase());
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcColumnType = srcResult.getString(2);

                try {
                    String trgQry = " SELECT column_name                                      \n"
                            + "      , column_type                                      \n"
                            + "   FROM INFORMATION_SCHEMA.COLUMNS                       \n"
                            + "  WHERE UPPER(TABLE_NAME) = ? "
                            + "    AND column_name = ?            ";

                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName.toUpperCase());
                    trgStmt.setString(2, srcColumnName);

                    ResultSet trgResult = trgStmt.executeQuery();

                    // These values stay "" when the target has no such column, which is the
                    // missing test below.
                    String trgColumnName = "", trgColumnType = "";
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgColumnType = trgResult.getString(2);
                    }

                    // A missing column is checked before a type mismatch. String equality is
                    // exact, so "int" and "int(11)" count as different.
                    if (trgColumnName.equals("")) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    } else if (!trgColumnType.equals(srcColumnType)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    }

                } catch (SQLException e) {

                } finally {
                    try {
                        // Closes the target statement after each source column, because the next
                        // pass prepares a new one.
                        trgStmt.close();
                    } catch (Exception e) {
                    }
                }

            }

        } catch (SQLException e) {

        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * For each source trigger row, finds the target trigger with the same upper-cased name on the
     * same event table. The checks run in a fixed order: missing, orientation, timing, then
     * ACTION_STATEMENT. The first check that fails decides the message for that row, and a later
     * failing row overwrites it.
     */
    public HashMap compareTrigger(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null, trgStmt = null;

        try {

            String srcQry = " SELECT EVENT_OBJECT_TABLE                                    \n"
                    + "\t     , ACTION_ORIENTATION                                    \n"
                    + "\t     , ACTION_TIMING                                         \n"
                    + "\t     , ACTION_STATEMENT                                      \n"
                    + "   FROM INFORMATION_SCHEMA.TRIGGERS                           \n"
                    + "  WHERE UPPER(TRIGGER_NAME)= ? ";

            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName.toUpperCase());
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcTableName = srcResult.getString(1);
                String srcOrientation = srcResult.getString(2);
                String srcTiming = srcResult.getString(3);
                String srcStatement = srcResult.getString(4);

                try {
                    String trgQry = " SELECT EVENT_OBJECT_TABLE                                   \n"
                            + "\t , ACTION_ORIENTATION                                   \n"
                            + "      , ACTION_TIMING                                        \n"
                            + "      , ACTION_STATEMENT                                     \n"
                            + "   FROM INFORMATION_SCHEMA.TRIGGERS                           \n"
                            + "  WHERE UPPER(TRIGGER_NAME)= ?\n"
                            + "    AND EVENT_OBJECT_TABLE = ?           \n";

                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName.toUpperCase());
                    trgStmt.setString(2, srcTableName);
                    ResultSet trgResult = trgStmt.executeQuery();

                    String trgTableName = "", trgOrientation = "", trgTiming = "", trgStatement = "";
                    while (trgResult.next()) {
                        trgTableName = trgResult.getString(1);
                        trgOrientation = trgResult.getString(2);
                        trgTiming = trgResult.getString(3);
                        trgStatement = trgResult.getString(4);
                    }

                    // An empty table name means the target returned no row for this name on that
                    // table.
                    if (trgTableName.equals("")) {
                        StatusCode = "FAILED";
                        StatusMessage = "Trigger " + objectName + " missing "
                                + "  in target environment.";
                    } else if (!trgOrientation.equals(srcOrientation)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Orientation in source is " + srcOrientation + " but in target it is " + trgOrientation;
                    } else if (!trgTiming.equals(srcTiming)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Timing in source is " + srcTiming + " but in target it is " + trgTiming;
                    } else if (!trgStatement.equals(srcStatement)) {
                        StatusCode = "FAILED";
                        StatusMessage = "definition in source is different compare to  target.";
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

        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares the source view definition with the target view of the same upper-cased name, with
     * no extra matching column. The target's last row is used. An empty target definition, whether
     * from no row or an empty value, is reported as missing.
     */
    public HashMap compareView(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null, trgStmt = null;

        try {

            String srcQry = " SELECT VIEW_DEFINITION                                       \n"
                    + "   FROM INFORMATION_SCHEMA.VIEWS                              \n"
                    + "  WHERE UPPER(TABLE_NAME) = ? ";

            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName.toUpperCase());
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcViewDefinition = srcResult.getString(1);

                try {
                    String trgQry = " SELECT VIEW_DEFINITION                                     \n"
                            + "   FROM INFORMATION_SCHEMA.VIEWS                            \n"
                            + "  WHERE UPPER(TABLE_NAME)= ?\n";

                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName.toUpperCase());
                    ResultSet trgResult = trgStmt.executeQuery();

                    String trgViewDefinition = "";
                    while (trgResult.next()) {
                        trgViewDefinition = trgResult.getString(1);
                    }

                    if (trgViewDefinition.equals("")) {
                        StatusCode = "FAILED";
                        StatusMessage = "View " + objectName + " missing in "
                                + "target environment.";
                    } else if (!trgViewDefinition.equals(srcViewDefinition)) {
                        StatusCode = "FAILED";
                        StatusMessage = "Definition is different in source and target environment.";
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

        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks that each column of the source index appears in the target index of the same name.
     * Unlike the other comparisons, the name is matched exactly, not upper-cased. The table name
     * is fetched but not compared, and column order is not checked. Indexes named PRIMARY exist on
     * every table that has a primary key, so such a name gathers the key columns of all those
     * tables.
     */
    public HashMap compareIndex(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException {

        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        PreparedStatement srcStmt = null, trgStmt = null;

        try {

            String srcQry = " SELECT COLUMN_NAME                      \n"
                    + "      , TABLE_NAME                       \n"
                    + "   FROM INFORMATION_SCHEMA.STATISTICS    \n"
                    + "  WHERE INDEX_NAME  = ? ";

            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            ResultSet srcResult = srcStmt.executeQuery();
            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcTableName = srcResult.getString(2);

                try {
                    String trgQry = " SELECT COLUMN_NAME                        \n"
                            + "      , TABLE_NAME                         \n"
                            + "   FROM INFORMATION_SCHEMA.STATISTICS           \n"
                            + "  WHERE INDEX_NAME  = ?     \n"
                            + "    AND COLUMN_NAME = ?    ";

                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    trgStmt.setString(2, srcColumnName);

                    ResultSet trgResult = trgStmt.executeQuery();

                    String trgColumnName = "", trgTableName = "";
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgTableName = trgResult.getString(2);
                    }

                    // Only missing columns fail. A column found in the target always leaves the
                    // status unchanged.
                    if (trgColumnName.equals("")) {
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
     * Runs a raw SQL string through a plain Statement and commits. Nothing is bound, and SQL
     * errors are not passed to the caller.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        Statement stmt = null;

        try {

            stmt = conn.createStatement();
            stmt.execute(sqlScript);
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
     * Parameters are bound as strings in the order given and each call commits. The connection
     * must therefore have auto-commit off, which updateComparisonResult and compareDefinition arrange. SQL errors are not passed to
     * the caller.
     */
    private void executeSQLUpdate(String sqlScript, Connection conn, String... params) throws IOException {
        PreparedStatement stmt = null;

        try {

            stmt = conn.prepareStatement(sqlScript);
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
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
     * Returns the lines read before any IOException, so an unreadable file gives an empty list
     * rather than an error.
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

        }

        return lines;
    }

    /**
     * Diffs two text files line by line with the Myers algorithm and joins each delta's text form.
     * A delta is added only if the running text would stay under 4000 characters. A skipped delta
     * does not stop later, shorter ones from being added: for example, with 3900 characters a
     * 150-character delta is skipped but a following 50-character one is added. On any failure the
     * text built so far is returned.
     */
    public String compareFile(String sourceFile, String targetFile) throws IOException {
        String diffText = "";
        try {

            List<String> sourceText = fileToLines(sourceFile);
            List<String> targetText = fileToLines(targetFile);

            Patch patch = DiffUtils.diff(sourceText, targetText, new MyersDiff());
            for (Delta delta : patch.getDeltas()) {
                String tempText = diffText + delta;
                if (tempText.length() < 4000) {
                    diffText = diffText + delta;

                }
            }

            // Single quotes are doubled for use inside a SQL string literal. The 4000 limit is
            // checked before this step, so the returned text can be longer.
            diffText = diffText.replaceAll("'", "''");
        } catch (Exception e) {

        }

        return diffText;
    }

    /**
     * Runs the two stages in order: selection from the source, chosen by filterType, and then
     * comparison of every recorded row. Any IOException is logged and rethrown.
     */
    public void extractObjects() throws IOException {
        try {

            if (filterType.equals("PATTERN")) {
                extractObjectPattern(srcConnMgr, searchPattern, objectTypes);
            } else {
                extractObjectListFile(srcConnMgr, objectListFileName);
            }

            compareDefinition();

        } catch (IOException ex) {
            Logger.getLogger(ObjectsExtractor.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Reads the CLOB line by line and returns "" for null. readLine drops line endings and each
     * line gets "\n", so "a\r\nb" comes back as "a\nb\n", with CRLF normalized and a trailing
     * newline added.
     */
    public String clobToString(Clob clob) throws IOException, SQLException {
        if (clob == null) {
            return "";
        }
        StringBuffer str = new StringBuffer();
        String line;
        BufferedReader bufferRead = new BufferedReader(clob.getCharacterStream());

        while ((line = bufferRead.readLine()) != null) {
            str.append(line + "\n");
        }

        return str.toString();
    }

    /**
     * Runs the full flow on an extractor built with the no-argument constructor.
     */
    public static void main(String[] args) throws IOException {
        ObjectsExtractor extractor = new ObjectsExtractor();
        extractor.extractObjects();
    }

}
