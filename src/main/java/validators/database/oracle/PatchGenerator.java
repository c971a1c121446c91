/*
 * Lists Oracle objects in a source database, either by a name pattern with a recent-change window
 * or by names read from a spreadsheet, and records each one as a NEW row in the local
 * object_comparison_detail table. It then compares every recorded object with the target database
 * and writes a status code and message back to that row. extractObjects runs the steps in order:
 * it picks the dictionary view prefix (DBA_ or USER_), fills the table through extractObjectList,
 * then compareDefinition hands each row to a six-thread pool. Each task checks that the object
 * exists in the target and picks a comparison by object type: either a DDL text check or a check
 * against dictionary views. When DDL or materialized view queries differ, both texts are saved as
 * .sql files under the output folder and diffed to build the stored message. All tasks share the
 * tblPrefix, filterType, deploymentDays and database name fields, so tblPrefix must be set before
 * any extraction or comparison runs.
 */
package validators.database.oracle;

import Config.ConfigData;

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
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import utils.DBConnectionManager;
import utils.ExcelHandler;
import utils.ExecutionService;

/**
 * Compares Oracle object definitions between a source and a target database,
 * stores differing definitions in a local directory and records the results.
 */
public final class PatchGenerator {

    /**
     * Local database that holds object_comparison_detail; every insert and update goes through
     * executeSQLScript, which commits after each statement, and parallel comparison tasks all
     * write through this one connection.
     */
    private Connection embeddedDB;
    private DBConnectionManager srcConnMgr;
    private DBConnectionManager trgConnMgr;
    /**
     * Regular expression given to REGEXP_LIKE on object_name in PATTERN mode; it is uppercased
     * before binding.
     */
    private String searchPattern;
    /**
     * "PATTERN" selects the regular-expression and last-change filter; any other value selects
     * exact object names read from the spreadsheet in objectListFileName.
     */
    private String filterType;
    /**
     * Spreadsheet read from its first sheet, with the object name in column 0 and the object type
     * in column 1 of each row.
     */
    private String objectListFileName;
    /**
     * Comma-separated object types; each token is also used as a regular expression on
     * OBJECT_TYPE, so a token such as TABLE also matches TABLE PARTITION.
     */
    private String objectTypes;
    /**
     * Bound into last_ddl_time >= SYSDATE - ?, so a value of 7 keeps only objects whose DDL
     * changed in the last seven days; used only in PATTERN mode.
     */
    private int deploymentDays;

    /**
     * Written into every inserted row and used as a folder name for saved source definitions; the
     * target name plays the same role for the target side.
     */
    private String sourceDBName;
    private String targetDBName;

    /**
     * Either "DBA_" or "USER_", placed before dictionary view names such as objects, tab_columns
     * or source; extractObjects sets it from the source database, and the target queries use it
     * too.
     */
    private String tblPrefix;

    /**
     * Root folder for saved definitions, shaped as output/<config name>; files go below it as
     * <database name>/<object type>/<object name>.sql.
     */
    private String outputFolder;

    /**
     * Leaves every field at its default value, so the connections, filter settings and prefix must
     * be assigned before the object can do any work.
     */
    public PatchGenerator() {
    }

    /**
     * Sets only the three connections; the configuration fields and database names stay unset, and
     * initializeDBNames can fill in the names later.
     */
    public PatchGenerator(Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
    }

    /**
     * Copies the filter settings from the configuration, resolves both database names with one
     * short-lived connection each, and prepares the output folder named after the configuration.
     */
    public PatchGenerator(ConfigData config, Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr) {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        this.searchPattern = config.getProbeFilter();
        this.filterType = config.getFilterType();
        this.objectListFileName = config.getInputFile();
        this.objectTypes = config.getObjectType();
        this.deploymentDays = config.getDaysLastModified();
        // Any failure while reading a name leaves it as an empty string, which then shows up in
        // inserted rows and in file paths.
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);
        String probeName = config.getConfigName();
        // The path is relative to the process working directory.
        this.outputFolder = "output/" + probeName;
        // mkdir creates only the last folder level and its result is not checked; saveObjectFile
        // later creates any parent folders it still needs with mkdirs.
        File directory = new File(outputFolder);
        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    public String getSourceDBName() {
        return sourceDBName;
    }

    public String getTargetDBName() {
        return targetDBName;
    }

    /**
     * Packs a result into a raw map under the keys CODE and MESG, which are the keys
     * updateComparisonResult reads back; every compare method ends by returning such a map.
     */
    public HashMap setMsg(String statusCode, String statusMessage) throws IOException {
        HashMap statusMap = new HashMap();
        try {
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage);
        } catch (Exception ex) {
        }
        return statusMap;
    }

    /**
     * Deletes a folder tree depth first, because File.delete removes only empty directories, so
     * children must go before their parent; folderName must name an existing directory, since
     * listFiles returns null for anything else.
     */
    public void deleteFolder(String folderName) {
        try {
            File path = new File(folderName);
            File[] files = path.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    String fileName = file.getCanonicalPath();
                    // Recurses on the subfolder's canonical path and then deletes it; the
                    // recursive call also deletes that subfolder itself, so the next delete
                    // returns false without harm.
                    deleteFolder(fileName);
                    file.delete();
                } else {
                    file.delete();
                }
            }
            path.delete();
        } catch (IOException ex) {
            Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Borrows one connection from each manager, reads the name through the static lookup and
     * returns the connection right away; the result overwrites any names set by the constructor.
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
            Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wraps the static lookup in its own connection; any exception, including a failed connection,
     * yields the empty string.
     */
    public String getDatabaseName(DBConnectionManager connMgr) {
        String databaseName = "";
        try {
            Connection conn = connMgr.getConnection();
            databaseName = getDatabaseName(conn);
            connMgr.closeConnection(conn);
        } catch (Exception ex) {

        }

        return databaseName;
    }

    /**
     * Reads the instance's database name from v$database; if the query loop sees several rows, the
     * last value read wins.
     */
    public static String getDatabaseName(Connection connDB) throws IOException {
        Statement stmt = null;
        ResultSet rs = null;
        String dbName = "";
        String sql = "";
        try {
            // v$database usually needs extra privileges; a SQLException here switches to the
            // GLOBAL_NAME view, which any session can read.
            sql = "SELECT name FROM v$database ";
            stmt = connDB.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                dbName = rs.getString(1);
            }
        } catch (SQLException ex) {
            // Fall back to the global name when v$database is not accessible
            try {
                // Keeps the part of the global name before the first dot, so SALES.DEV becomes
                // SALES; with no dot, INSTR returns 0, the length becomes -1, and Oracle's SUBSTR
                // returns NULL.
                sql = "SELECT SUBSTR(GLOBAL_NAME,1,INSTR(GLOBAL_NAME,'.')-1) from GLOBAL_NAME ";
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    dbName = rs.getString(1);
                }
            } catch (SQLException ex1) {

            }
        }
        return dbName;
    }

    /**
     * Opens a connection only for the privilege probe and returns it afterwards; the "USER_"
     * starting value is always replaced by the probe result.
     */
    public String getTblPrefix(DBConnectionManager connMgr) throws IOException {
        String tblPrefix = "USER_";
        Connection connDB = connMgr.getConnection();
        tblPrefix = getTblPrefix(connDB);
        connMgr.closeConnection(connDB);

        return tblPrefix;
    }

    /**
     * Decides whether the account can read DBA_ views: a readable, non-empty DBA_OBJECTS gives
     * "DBA_", and anything else gives "USER_".
     */
    public String getTblPrefix(Connection connDB) throws IOException {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String tblPrefix = "USER_";
        try {
            stmt = connDB.createStatement();

            // ROWNUM <= 5 stops the count after at most five rows, so the probe stays cheap; COUNT
            // always returns one row, from 0 to 5.
            sqlQuery
                    = " SELECT COUNT(1)               \n "
                    + "  FROM DBA_OBJECTS             \n "
                    + " WHERE ROWNUM <= 5             \n";

            rs = stmt.executeQuery(sqlQuery);
            while (rs.next()) {
                int objCount = rs.getInt(1);
                if (objCount > 0) {
                    tblPrefix = "DBA_";
                } else {
                    tblPrefix = "USER_";
                }
            }

        } catch (Exception ex) {
            // A query error, most often a missing privilege on DBA_OBJECTS, falls back to the
            // user's own views.
            tblPrefix = "USER_";
        }

        return tblPrefix;
    }

    /**
     * Runs extractObjectList once per comma-separated type, all on one connection, with the same
     * name pattern each time; any exception stops the loop and is ignored, so types after a
     * failing one are not extracted.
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

            // Object types are given as a comma-separated list.
            StringTokenizer st = new StringTokenizer(objectTypes, ",");

            while (st.hasMoreTokens()) {
                objectType = st.nextToken();
                extractObjectList(connDB, objectType, objectName);
            }
            connMgr.closeConnection(connDB);
        } catch (Exception ex) {
        }

    }

    /**
     * Reads the first sheet of the spreadsheet and runs an exact-name extraction for each row it
     * returns, using one connection for all rows.
     */
    public void extractObjectListFile(DBConnectionManager connMgr, String inputFile) throws IOException {
        File file = new File(inputFile);
        Connection connDB = null;

        try {
            ExcelHandler excel = new ExcelHandler(inputFile);
            excel.openBook();
            Sheet sheet = excel.openSheet(0);
            connDB = connMgr.getConnection();
            List<Row> rows = excel.getRows(sheet);

            for (Row row : rows) {
                // Column 0 holds the object name and column 1 the object type; both are uppercased
                // inside extractObjectList.
                String objectName = excel.getCellValue(row.getCell(0));
                String objectType = excel.getCellValue(row.getCell(1));
                extractObjectList(connDB, objectType, objectName);
            }
            connMgr.closeConnection(connDB);
        } catch (IOException ioe) {
        }
    }

    /**
     * Finds matching objects in the source dictionary and inserts one NEW row per distinct owner,
     * type and name into the local table. The query shape depends on tblPrefix and filterType, and
     * tblPrefix must already be set.
     */
    public void extractObjectList(Connection connDB, String objectType, String objectName) throws IOException {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";

        try {

            // Uppercasing the inputs matches Oracle's stored uppercase names, so emp_% style input
            // such as ^emp_ becomes ^EMP_ before it reaches REGEXP_LIKE.
            objectType = objectType.toUpperCase();
            objectName = objectName.toUpperCase();

            // DBA_ views span all schemas and carry an owner column; the USER_ branch below has no
            // owner column and selects the pseudo-column user, which gives the connected schema
            // name instead.
            if (tblPrefix.equals("DBA_")) {
                if (filterType.equals("PATTERN")) {
                    // PATTERN mode takes three parameters in order: the name regular expression,
                    // the day window, and the type regular expression.
                    sqlQuery
                            = " SELECT DISTINCT owner                                           \n "
                            + "      , object_type                                              \n "
                            + "      , object_name                                              \n "
                            + "  FROM " + tblPrefix + "objects                                  \n"
                            + "  WHERE REGEXP_LIKE(object_name, ?)                              \n"
                            + "    AND last_ddl_time >= SYSDATE - ?                             \n"
                            + "    AND REGEXP_LIKE(OBJECT_TYPE, ?)                              \n";
                } else {
                    // List mode matches the name exactly but still treats the type as a regular
                    // expression, so a spreadsheet type TABLE also returns that table's TABLE
                    // PARTITION rows.
                    sqlQuery
                            = " SELECT DISTINCT owner                                      \n "
                            + "      , object_type                                              \n "
                            + "      , object_name                                              \n "
                            + "  FROM " + tblPrefix + "objects                                  \n"
                            + "  WHERE object_name = ?                                          \n"
                            + "    AND REGEXP_LIKE(OBJECT_TYPE, ?)                              \n";
                }
            } else {
                if (filterType.equals("PATTERN")) {
                    sqlQuery
                            = " SELECT DISTINCT user                                            \n "
                            + "     , object_type                                              \n "
                            + "     , object_name                                              \n "
                            + "  FROM " + tblPrefix + "objects                                  \n"
                            + "  WHERE REGEXP_LIKE(object_name, ?)                              \n"
                            + "    AND last_ddl_time >= SYSDATE - ?                             \n"
                            + "    AND REGEXP_LIKE(OBJECT_TYPE, ?)                              \n";
                } else {
                    sqlQuery
                            = " SELECT DISTINCT user                                        \n "
                            + "     , object_type                                              \n "
                            + "     , object_name                                              \n "
                            + "  FROM " + tblPrefix + "objects                                  \n"
                            + "  WHERE object_name = ?                                          \n"
                            + "    AND REGEXP_LIKE(OBJECT_TYPE, ?)                              \n";
                }

            }

            // Assigning the prepared statement to stmt lets the finally block close it.
            PreparedStatement pstmt = connDB.prepareStatement(sqlQuery);
            stmt = pstmt;
            // The parameter order follows the query: for PATTERN, index 1 is the name, 2 the days
            // and 3 the type; otherwise 1 is the name and 2 the type.
            int paramIndex = 1;
            pstmt.setString(paramIndex++, objectName);
            if (filterType.equals("PATTERN")) {
                pstmt.setInt(paramIndex++, deploymentDays);
            }
            pstmt.setString(paramIndex++, objectType);
            rs = pstmt.executeQuery();
            while (rs.next()) {

                try {

                    String objectOwner = rs.getString(1);
                    // The input name and type are replaced with the real values from the
                    // dictionary, because the inputs may be patterns that matched several objects.
                    objectType = rs.getString(2);
                    objectName = rs.getString(3);

                    // DISTINCT in the query folds rows such as several partitions sharing one
                    // table name into a single row, so each owner, type and name is inserted once
                    // per run.
                    insertScript
                            = " INSERT INTO object_comparison_detail       \n "
                            + "        ( source_db                             \n "
                            + "        , target_db                             \n "
                            + "        , object_owner                          \n "
                            + "        , object_type                           \n "
                            + "        , object_name                           \n "
                            + "        , comparison_status  )                  \n "
                            + " VALUES ( '" + sourceDBName + "'                \n"
                            + "         , '" + targetDBName + "'                \n"
                            + "         , '" + objectOwner + "'                 \n"
                            + "         , '" + objectType + "'                  \n"
                            + "         , '" + objectName + "'                  \n"
                            + "         , 'NEW' )                          \n";

                    // Each insert is committed on its own, and any failure on one row is ignored
                    // so the remaining rows are still recorded.
                    executeSQLScript(insertScript, embeddedDB);
                } catch (SQLException | IOException ex) {
                }

            }

        } catch (SQLException ex) {
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Writes a comparison's CODE and MESG into every local row with the same type, name and owner;
     * source_db and target_db are not part of the match. The message from compareFile already has
     * its single quotes doubled for this SQL literal.
     */
    public void updateComparisonResult(String objectOwner, String objectType, String objectName, HashMap statusMap) throws IOException {

        String comparisonStatus = "";
        String comparisonText = "";
        String updateScript = "";

        try {
            comparisonStatus = (String) statusMap.get("CODE");
            comparisonText = (String) statusMap.get("MESG");
            // Auto-commit is switched off here, but executeSQLScript commits right after the
            // update, so each result is stored as soon as it is written.
            embeddedDB.setAutoCommit(false);

            updateScript
                    = " UPDATE object_comparison_detail                   \n "
                    + "   SET comparison_status = '" + comparisonStatus + "' \n"
                    + "      , comparison_text   = '" + comparisonText + "'   \n"
                    + "  WHERE object_type = '" + objectType + "'             \n"
                    + "    AND object_name = '" + objectName + "'             \n"
                    + "    AND object_owner = '" + objectOwner + "'           \n";

            executeSQLScript(updateScript, embeddedDB);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns "Y" when the given connection's object view has any object with this exact type and
     * name, and "N" when it has none or the query fails; no owner is checked, so under DBA_ an
     * object in any schema counts.
     */
    public String isObjectAvailable(Connection conn, String objectType, String objectName) throws IOException {
        Statement stmt = null;
        String migratedVersion = "NA";
        String migrationStatus = "SUCCESS";
        String StatusMessage = "-";
        String isAvailable = "N";
        String sqlQuery = " SELECT 'Y'                                         \n "
                + " FROM " + tblPrefix + "objects aob                    \n"
                + " WHERE aob.object_type = '" + objectType + "'          \n"
                + "   AND aob.object_name = '" + objectName + "'            ";

        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sqlQuery);
            while (rs.next()) {
                isAvailable = rs.getString(1);
            }
        } catch (SQLException ex) {
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }

        return isAvailable;
    }

    /**
     * Fetches an object's DDL through DBMS_METADATA.GET_DDL and normalises its whitespace, so the
     * two sides can be compared or saved.
     */
    public String extractObjectDefinition(Connection conn, String objectOwner, String objectType, String objectName) throws IOException {
        Statement stmt = null;
        String migrationStatus = "";
        String sqlQry = "";
        String objectDefinition = "";
        Clob clob = null;
        try {
            sqlQry = "  SELECT dbms_metadata.get_ddl('" + objectType + "','" + objectName + "','" + objectOwner + "')  \n"
                    + "    FROM DUAL                                                                          ";

            stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery(sqlQry);
            // GET_DDL returns one CLOB row; if no row comes back the clob stays null and
            // clobToString turns that into an empty definition.
            while (rs.next()) {
                clob = rs.getClob(1);
            }

            objectDefinition = clobToString(clob);

            // Worked example: "  CREATE VIEW V\n\n   AS SELECT 1  \n" is trimmed to "CREATE VIEW
            // V\n\n   AS SELECT 1", the blank line is then collapsed, and one leading space is
            // removed from each line, giving "CREATE VIEW V\n  AS SELECT 1".
            objectDefinition = objectDefinition.trim();

            // Normalise whitespace so that layout differences are ignored
            objectDefinition = objectDefinition.replaceAll(" *\n", "\n");
            // Collapses runs of newlines, so blank lines between statements disappear.
            objectDefinition = objectDefinition.replaceAll("\n{2,}", "\n");
            // Without multiline mode this matches only a whole text made of blanks and one
            // newline, turning it into an empty string.
            objectDefinition = objectDefinition.replaceAll("^[ |\t]*\n$", "");
            // In multiline mode this removes one whitespace character at the start of every line;
            // because \s also matches a newline, it can also remove an empty line.
            objectDefinition = objectDefinition.replaceAll("(?m)^\\s", "");
        } catch (SQLException exp) {
            // A definition that can't be read is no empty definition: the caller marks it FAILED.
            throw new IOException(exp);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }

        return objectDefinition;
    }

    /**
     * Reads the CLOB line by line and ends every line with "\n", so CRLF endings become "\n" and
     * non-empty text always ends with a newline; a null CLOB gives "".
     */
    public String clobToString(Clob clob) throws IOException, SQLException {
        if (clob == null) {
            return "";
        }

        StringBuffer text = new StringBuffer();
        String line = null;
        BufferedReader bufferRead = new BufferedReader(clob.getCharacterStream());
        while ((line = bufferRead.readLine()) != null) {
            text.append(line + "\n");
        }

        return text.toString();
    }

    /**
     * Runs the comparison phase over every row in the local table, whatever its current status.
     * Each row becomes a task on a six-thread pool, and the method waits for all tasks before it
     * returns.
     */
    public void compareDefinition() throws IOException {
        String sqlQuery = "";

        HashMap statusMap = new HashMap();

        String statusCode = "SUCCESS";
        String statusMessage = "-";

        String sourceText = "";
        String objectOwner = "";
        String objectType = "";
        String objectName = "";
        String comparisonStatus = "";
        String comparisonText = "";
        Statement rstmt = null;
        ResultSet rs = null;
        int totalRow = 0;
        int curRow = 0;
        int progress = 20;
        int initialProgress = 20;

        try {
            sqlQuery = " SELECT object_owner                            \n"
                    + "      , object_type                             \n"
                    + "      , object_name                             \n"
                    + "      , comparison_status                       \n"
                    + "   FROM object_comparison_detail                \n"
                    + " WHERE 1 = 1                                    \n";

            embeddedDB.setAutoCommit(false);

            // A scrollable cursor is needed so that last() and beforeFirst() can count the rows
            // before the loop walks them from the start.
            rstmt = embeddedDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);

            rs = rstmt.executeQuery(sqlQuery);

            // getRow on the last row gives the row count, for example 10; on an empty result
            // last() finds no row, getRow gives 0, and the loops below do nothing.
            rs.last();    // moves cursor to the last row
            totalRow = rs.getRow();
            rs.beforeFirst();

            ExecutorService executor = Executors.newFixedThreadPool(6);

            List<Future<String>> list = new ArrayList<Future<String>>();

            while (rs.next()) {

                objectOwner = rs.getString(1);
                objectType = rs.getString(2);
                objectName = rs.getString(3);
                comparisonStatus = rs.getString(4);

                // The method name and the owner, type and name values are handed to
                // ExecutionService; they match the three-string compareDefinition below.
                String methodName = "compareDefinition";
                String[] paramValues = new String[3];
                paramValues[0] = objectOwner;
                paramValues[1] = objectType;
                paramValues[2] = objectName;
                Callable<String> executeMethod = new ExecutionService(this, methodName, paramValues);
                Future<String> future = executor.submit(executeMethod);
                list.add(future);

            }

            // Futures are awaited in submission order, so the counter only moves forward once each
            // task in turn has finished, even if later tasks finish first.
            for (Future<String> ftr : list) {
                ftr.get();
                curRow++;
                // Progress runs from 20 to 90: with 3 of 10 rows done, 70 * 0.3 = 21, giving 41.
                double prg = 70 * ((double) curRow / totalRow);
                progress = initialProgress + (int)prg;
            }

            // Shutdown comes only after every future has returned, so no task is cut off.
            executor.shutdown();

        } catch (Exception ex) {

        } finally {
            try {
                rs.close();
                rstmt.close();
            } catch (Exception exp) {
            }
        }

    }

    /**
     * Task body for one object: it opens its own source and target connections, runs the
     * comparison, stores the result in the local table and hands the connections back.
     */
    public void compareDefinition(
            String objectOwner,
            String objectType,
            String objectName
    ) {
        try {

            Connection sourceDB = srcConnMgr.getConnection();
            Connection targetDB = trgConnMgr.getConnection();
            HashMap statusMap = new HashMap();

            statusMap = compareDefinition(sourceDB, targetDB, objectOwner, objectType, objectName);

            updateComparisonResult(objectOwner, objectType, objectName, statusMap);
            srcConnMgr.closeConnection(sourceDB);
            srcConnMgr.closeConnection(targetDB);

        } catch (IOException ex) {
            Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Chooses how to compare one object by its type, after first requiring that an object of that
     * type and name exists in the target. Types not listed in the switch leave the result map
     * empty.
     */
    public HashMap compareDefinition(Connection sourceDB,
            Connection targetDB,
            String objectOwner,
            String objectType,
            String objectName
    ) throws IOException {

        HashMap statusMap = new HashMap();
        String statusCode = "SUCCESS";
        String statusMessage = "-";
        String sourceText = "";
        String targetText = "";

        try {

            // A target without the object fails at once with a message naming the target database,
            // and no definitions are fetched.
            if (isObjectAvailable(targetDB, objectType, objectName).equals("Y") == false) {
                statusCode = "FAILED";
                statusMessage = objectType + " " + objectName + " is not existing in " + targetDBName;
                statusMap = setMsg(statusCode, statusMessage);
                return statusMap;

            }

            // Stored code, views and types are compared by their full DDL text; tables, indexes,
            // sequences, synonyms, materialized views and queues are compared through dictionary
            // views.
            switch (objectType) {
                case "PACKAGE":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                    break;
                case "TYPE":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                    break;
                case "PROCEDURE":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                    break;
                case "FUNCTION":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                    break;
                case "TRIGGER":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                    break;
                case "VIEW":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                    break;
                case "PACKAGE BODY":
                    // GET_DDL with type PACKAGE returns the specification together with the body,
                    // so a body row is checked against the full package DDL and saved under the
                    // PACKAGE folder.
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, "PACKAGE", objectName);
                    break;
                case "TYPE BODY":
                    statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, "TYPE", objectName);
                    break;
                case "TABLE":
                    statusMap = compareTable(sourceDB, targetDB, objectType, objectName);
                    break;
                case "INDEX":
                    statusMap = compareIndex(sourceDB, targetDB, objectType, objectName);
                    break;
                case "SEQUENCE":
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
                    statusMap = compareTable(sourceDB, targetDB, objectType, objectName);
                    break;
                case "QUEUE":
                    statusMap = compareQueue(sourceDB, targetDB, objectType, objectName);
                    break;

            }

        } catch (Exception ex) {
        }

        return statusMap;

    }

    /**
     * Writes text to a file, overwriting any existing one; mkdirs first creates all missing parent
     * folders such as output/<config>/<db>/<type>. Write errors are caught here and go no further.
     */
    public void saveObjectFile(String fileName, String objectText) throws Exception {

        try {

            File file = new File(fileName);
            File parentDir = file.getParentFile();
            if (null != parentDir) {
                parentDir.mkdirs();
            }

            BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
            out.write(objectText);
            out.close();

        } catch (Exception ex) {
        }
    }

    /**
     * Fetches the source and target DDL in parallel on a two-thread pool and compares them. Only
     * when they differ are both texts saved to files, with a line diff as the message.
     */
    public HashMap CompareStoredProgram(Connection sourceDB,
            Connection targetDB, String objectOwner,
            String objectType,
            String objectName) throws IOException {

        String StatusCode = "SUCCESS";
        String StatusMessage = "-";

        try {
            ExecutorService executor = Executors.newFixedThreadPool(2);

            String[] paramValues = new String[3];
            paramValues[0] = objectOwner;
            paramValues[1] = objectType;
            paramValues[2] = objectName;

            String methodName = "extractObjectDefinition";

            // Each ExecutionService call gets its own connection and the same owner, type and name
            // values, so the source and target fetches run at the same time.
            Callable<String> executeMethod = new ExecutionService(this, methodName, sourceDB, paramValues);
            Future<String> futureSrc = executor.submit(executeMethod);

            executeMethod = new ExecutionService(this, methodName, targetDB, paramValues);
            Future<String> futureTrg = executor.submit(executeMethod);
            // Shutdown after both submits still lets the two queued tasks finish; the get calls
            // below then block until each result is ready.
            executor.shutdown();

            String sourceText = futureSrc.get();
            String targetText = futureTrg.get();

            // Compare only word characters so that formatting differences are ignored
            String tmpSource = sourceText.replaceAll("\\W", "");
            // \W removes everything except letters, digits and underscores, so "SELECT a, b" and
            // "select a,b" both become SELECTab before the case-insensitive check and count as
            // equal.
            String tmpTarget = targetText.replaceAll("\\W", "");

            if (!tmpTarget.equalsIgnoreCase(tmpSource)) {
                StatusCode = "FAILED";
                // For example, output/nightly with source DEV, type PACKAGE and name PKG_A gives
                // output/nightly/DEV/PACKAGE/PKG_A.sql.
                String sourceFile = outputFolder + "/" + sourceDBName + "/" + objectType + "/" + objectName + ".sql";
                try {
                    saveObjectFile(sourceFile, sourceText);
                } catch (Exception ex) {
                    Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }

                String targetFile = outputFolder + "/" + targetDBName + "/" + objectType + "/" + objectName + ".sql";
                try {
                    saveObjectFile(targetFile, targetText);
                } catch (Exception ex) {
                    Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The diff message is built from the saved files rather than from the strings, so
                // it reflects exactly what was written to disk.
                StatusMessage = compareFile(sourceFile, targetFile);
            }

        } catch (InterruptedException ex) {
            Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
            StatusCode = "FAILED";
            StatusMessage = "Definition of " + objectType + " " + objectName + " could not be read.";
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks every source column of the table in the target: it must exist there with the same
     * data type and the same data length. Once a column fails, the status stays FAILED, and each
     * later failing column replaces the message, so only the last problem is reported.
     */
    public HashMap compareTable(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        try {
            // The table name is the only filter, so under DBA_ the columns of tables with this
            // name in every schema are visited.
            String srcQry
                    = " SELECT column_name                     \n"
                    + "\t   , data_type                   \n"
                    + "\t   , data_length                 \n"
                    + "   FROM " + tblPrefix + "tab_columns        \n"
                    + "  WHERE table_name  = '" + objectName + "'  ";

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcDataType = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);

                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";

                try {

                    // One target query per source column; columns that exist only in the target
                    // are never visited and do not affect the result.
                    String trgQry
                            = " SELECT column_name                       \n"
                            + "      , data_type                         \n"
                            + "\t   , data_length                       \n"
                            + "   FROM " + tblPrefix + "tab_columns                   \n"
                            + "  WHERE table_name  = '" + objectName + "'    \n"
                            + "    AND column_name = '" + srcColumnName + "' ";

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";

                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgDataType = trgResult.getString(2);
                        trgDataLength = trgResult.getString(3);
                    }

                    // trgColumnName still holds the empty literal set just above only when the
                    // target query returned no row.
                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    } else if (trgDataType.equals(srcDataType) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    } else if (trgDataLength.equals(srcDataLength) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data length in target environment.";
                    }

                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks that each column of the source index also appears in an index of the same name in the
     * target; column order and table are not compared.
     */
    public HashMap compareIndex(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        try {
            String srcQry
                    = " SELECT column_name                      \n"
                    + "\t   , table_name                       \n"
                    + "   FROM " + tblPrefix + "ind_columns                  \n"
                    + "  WHERE index_name  = '" + objectName + "'     ";

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcTableName = srcResult.getString(2);

                String trgColumnName = "";
                String trgTableName = "";

                try {

                    // This target query reads ALL_IND_COLUMNS whatever the prefix, so it sees
                    // every index the target account can access.
                    String trgQry
                            = " SELECT column_name                        \n"
                            + "      , table_name                         \n"
                            + "   FROM all_ind_columns                    \n"
                            + "  WHERE index_name  = '" + objectName + "'     \n"
                            + "    AND column_name = '" + srcColumnName + "'    ";

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    trgColumnName = "";
                    trgTableName = "";

                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgTableName = trgResult.getString(2);
                    }

                    // As in compareTable, the empty literal remains only when the target returned
                    // no matching row.
                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Index Column " + srcColumnName + " is missing in target environment.";
                    }

                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares who owns the sequence: under DBA_ it is the sequence owner, and under USER_ it is
     * the connected user name from each side, for example SRC_APP against TRG_APP, which fails
     * even when both sequences exist.
     */
    public HashMap compareSequence(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        String srcQry = "";
        String trgQry = "";

        try {
            if (tblPrefix.equals("DBA_")) {
                srcQry
                        = " SELECT sequence_owner                   \n"
                        + "   FROM " + tblPrefix + "sequences           \n"
                        + "  WHERE sequence_name  = '" + objectName + "'  ";
            } else {
                srcQry
                        = " SELECT user                              \n"
                        + "   FROM " + tblPrefix + "sequences            \n"
                        + "  WHERE sequence_name  = '" + objectName + "'  ";

            }

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcSequenceOwner = srcResult.getString(1);

                String trgSequenceOwner = "";

                try {
                    if (tblPrefix.equals("DBA_")) {
                        trgQry
                                = " SELECT sequence_owner                     \n"
                                + "   FROM " + tblPrefix + "sequences             \n"
                                + "  WHERE sequence_name  = '" + objectName + "'  \n";
                    } else {
                        trgQry
                                = " SELECT user                              \n"
                                + "   FROM " + tblPrefix + "sequences            \n"
                                + "  WHERE sequence_name  = '" + objectName + "'  \n";
                    }

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    // If several target rows come back, the last one wins; if there are none, the
                    // owner stays empty and fails against any source owner.
                    while (trgResult.next()) {
                        trgSequenceOwner = trgResult.getString(1);
                    }

                    if (trgSequenceOwner.equals(srcSequenceOwner) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Sequence " + objectName + " is not matching with source environment.";
                    }

                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks that each source synonym with this name has a target synonym pointing to the same
     * table owner and table name; under DBA_ the synonym owner must match as well.
     */
    public HashMap compareSynonym(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        String srcQry = "";
        String trgQry = "";

        try {
            if (tblPrefix.equals("DBA_")) {
                srcQry
                        = " SELECT owner                            \n"
                        + "      , table_owner                      \n"
                        + "      , table_name                       \n"
                        + "   FROM " + tblPrefix + "synonyms            \n"
                        + "  WHERE synonym_name  = '" + objectName + "'  ";
            } else {
                srcQry
                        = " SELECT user                         \n"
                        + "      , table_owner                      \n"
                        + "      , table_name                       \n"
                        + "   FROM " + tblPrefix + "synonyms            \n"
                        + "  WHERE synonym_name  = '" + objectName + "'  ";

            }

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcOwner = srcResult.getString(1);
                String srcTableOwner = srcResult.getString(2);
                String srcTableName = srcResult.getString(3);

                String trgTableName = "";

                try {
                    if (tblPrefix.equals("DBA_")) {
                        // The target query filters on the source values, so any returned row
                        // already matches; an empty result keeps trgTableName as "" and fails the
                        // check below.
                        trgQry
                                = " SELECT table_name                            \n"
                                + "   FROM " + tblPrefix + "synonyms                 \n"
                                + "  WHERE synonym_name   = '" + objectName + "'     \n"
                                + "    AND owner          = '" + srcOwner + "'       \n"
                                + "    AND table_owner    = '" + srcTableOwner + "'  \n"
                                + "    AND table_name     = '" + srcTableName + "'   \n";
                    } else {
                        trgQry
                                = " SELECT table_name                            \n"
                                + "   FROM " + tblPrefix + "synonyms                 \n"
                                + "  WHERE synonym_name   = '" + objectName + "'     \n"
                                + "    AND table_owner    = '" + srcTableOwner + "'  \n"
                                + "    AND table_name     = '" + srcTableName + "'   \n";
                    }

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    while (trgResult.next()) {
                        trgTableName = trgResult.getString(1);
                    }

                    if (trgTableName.equals(srcTableName) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Synonym " + objectName + " is not matching with source environment.";
                    }

                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares a type's attributes in the same way compareTable compares columns: each source
     * attribute must exist in the target with the same type name and length, and the last failing
     * attribute sets the message.
     */
    public HashMap compareType(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        try {
            String srcQry
                    = " SELECT attr_name                       \n"
                    + "\t   , attr_type_name                  \n"
                    + "\t   , length                          \n"
                    + "   FROM " + tblPrefix + "type_attrs                 \n"
                    + "  WHERE type_name  = '" + objectName + "'     ";

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcColumnName = srcResult.getString(1);
                String srcDataType = srcResult.getString(2);
                String srcDataLength = srcResult.getString(3);

                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";

                try {

                    String trgQry
                            = " SELECT attr_name                         \n"
                            + "      , attr_type_name                    \n"
                            + "      , length                            \n"
                            + "   FROM " + tblPrefix + "type_attrs           \n"
                            + "  WHERE type_name  = '" + objectName + "'     \n"
                            + "    AND attr_name = '" + srcColumnName + "'     ";

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";

                    // Attribute lengths are read as text and compared as strings, and the length
                    // is null for attribute types that have no length.
                    while (trgResult.next()) {
                        trgColumnName = trgResult.getString(1);
                        trgDataType = trgResult.getString(2);
                        trgDataLength = trgResult.getString(3);
                    }

                    if (trgColumnName == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    } else if (trgDataType.equals(srcDataType) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    } else if (trgDataLength.equals(srcDataLength) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Column " + srcColumnName + " has different data length in target environment.";
                    }

                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Checks each source queue with this name: a target queue must have the same queue table, and
     * the same owner under DBA_, and its queue type must match.
     */
    public HashMap compareQueue(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        String srcQry = "";
        String trgQry = "";

        try {
            if (tblPrefix.equals("DBA_")) {
                srcQry
                        = " SELECT owner                       \n"
                        + "\t   , queue_table                 \n"
                        + "\t   , queue_type                  \n"
                        + "   FROM " + tblPrefix + "queues         \n"
                        + "  WHERE name  = '" + objectName + "'      ";
            } else {
                srcQry = " SELECT user                        \n"
                        + "\t   , queue_table                 \n"
                        + "\t   , queue_type                  \n"
                        + "   FROM " + tblPrefix + "queues         \n"
                        + "  WHERE name  = '" + objectName + "'      ";

            }

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcOwner = srcResult.getString(1);
                String srcQueueTable = srcResult.getString(2);
                String srcQueueType = srcResult.getString(3);

                String trgOwner = "";
                String trgQueueTable = "";
                String trgQueueType = "";

                try {
                    if (tblPrefix.equals("DBA_")) {
                        trgQry
                                = " SELECT queue_type                        \n"
                                + "   FROM " + tblPrefix + "queues               \n"
                                + "  WHERE name        = '" + objectName + "'    \n"
                                + "    AND owner       = '" + srcOwner + "'      \n"
                                + "    AND queue_table = '" + srcQueueTable + "'   ";
                    } else {
                        trgQry
                                = " SELECT queue_type                     \n"
                                + "   FROM " + tblPrefix + "queues               \n"
                                + "  WHERE name        = '" + objectName + "'    \n"
                                + "    AND queue_table = '" + srcQueueTable + "'   ";

                    }

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    while (trgResult.next()) {
                        trgQueueType = trgResult.getString(1);
                    }

                    // trgQueueType keeps the empty literal it was set to only when no target queue
                    // matched the owner and queue table.
                    if (trgQueueType == "") {
                        StatusCode = "FAILED";
                        StatusMessage = "Queue " + srcQueueTable + " is missing in target environment.";
                    } else if (trgQueueType.equals(srcQueueType) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Queue " + srcQueueTable + " is not matching with target environment.";
                    }

                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares stored source line by line through the source dictionary view. It uses trimmed,
     * uppercased text, skips lines that contain $HEADER, and stops at the first line whose text
     * differs.
     */
    public HashMap comparePackage(
            Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        try {
            // The query has no ORDER BY, so the first mismatch reported is whichever line the
            // result returns first.
            String srcQry
                    = " SELECT line                                     \n"
                    + "       , UPPER(TRIM(text))                       \n"
                    + "   FROM " + tblPrefix + "source                      \n"
                    + "  WHERE name = '" + objectName + "'                  \n"
                    + "    AND type = '" + objectType + "'                  \n"
                    + "    AND UPPER(TRIM(text))  NOT  like '%$HEADER%'   ";

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                int srcLine = srcResult.getInt(1);
                String srcText = srcResult.getString(2);
                int trgLine = 0;
                String trgText = "";

                try {

                    // A line number absent from the target leaves trgText as "", which differs
                    // from any non-empty source line and fails.
                    String trgQry = " SELECT line                        \n"
                            + "      , UPPER(TRIM(text))           \n"
                            + "   FROM " + tblPrefix + "source         \n"
                            + "  WHERE name = '" + objectName + "'     \n"
                            + "    AND type = '" + objectType + "'     \n"
                            + "    AND line =  " + srcLine + "           ";

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    while (trgResult.next()) {
                        trgLine = trgResult.getInt(1);
                        trgText = trgResult.getString(2);
                    }
                    // Stop at the first mismatching line
                    if (trgText.equals(srcText) == false) {
                        StatusCode = "FAILED";
                        StatusMessage = "Mismatch at line# " + srcLine + " Source:" + srcText + " but Target:" + trgText;
                        break;
                    }
                } catch (SQLException ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Compares a materialized view's defining query text between the two sides, ignoring case;
     * when the texts differ, both are saved and diffed like stored programs.
     */
    public HashMap compareMView(Connection sourceDB,
            Connection targetDB,
            String objectType,
            String objectName) throws IOException {

        String sqlQry = "";
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        Statement srcStmt = null;
        Statement trgStmt = null;

        try {
            String srcQry
                    = " SELECT query mv_query                  \n"
                    + "   FROM " + tblPrefix + "mviews             \n"
                    + "  WHERE mview_name  = '" + objectName + "'    ";

            srcStmt = sourceDB.createStatement();

            ResultSet srcResult = srcStmt.executeQuery(srcQry);

            while (srcResult.next()) {
                String srcMVQuery = srcResult.getString(1);

                String trgMVQuery = "";

                try {
                    String trgQry
                            = " SELECT query mv_query                    \n"
                            + "   FROM " + tblPrefix + "mviews               \n"
                            + "  WHERE mview_name  = '" + objectName + "'      ";

                    trgStmt = targetDB.createStatement();

                    ResultSet trgResult = trgStmt.executeQuery(trgQry);

                    while (trgResult.next()) {
                        trgMVQuery = trgResult.getString(1);
                    }

                    // Unlike CompareStoredProgram, whitespace and punctuation count here, so a
                    // reformatted but otherwise identical query is reported as FAILED.
                    if (trgMVQuery.equalsIgnoreCase(srcMVQuery) == false) {
                        String sourceFile = outputFolder + "/" + sourceDBName + "/" + objectType + "/" + objectName + ".sql";
                        saveObjectFile(sourceFile, srcMVQuery);

                        String targetFile = outputFolder + "/" + targetDBName + "/" + objectType + "/" + objectName + ".sql";
                        saveObjectFile(targetFile, trgMVQuery);
                        StatusMessage = compareFile(sourceFile, targetFile);
                        StatusCode = "FAILED";
                    }

                } catch (Exception ex) {
                } finally {
                    try {
                        trgStmt.close();
                    } catch (Exception ex) {
                    }
                }

            }

        } catch (SQLException exp) {
        } finally {
            try {
                srcStmt.close();
            } catch (Exception ex) {
            }
        }

        return setMsg(StatusCode, StatusMessage);
    }

    /**
     * Runs one statement and commits at once, so every insert and update from the other methods is
     * stored on its own; SQL errors are not passed back to the caller.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        Statement stmt = null;

        try {

            stmt = conn.createStatement();

            stmt.execute(sqlScript);
            conn.commit();
            // Closing here and again in finally is harmless, because JDBC treats closing an
            // already closed statement as having no effect.
            stmt.close();

        } catch (SQLException ex) {
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads a file into a list of lines without line terminators; if reading fails, the stack
     * trace is printed and the lines read so far are returned, which may be none.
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
     * Diffs two saved files line by line with the Myers algorithm and joins the text of each
     * change, with single quotes doubled, for storage as the comparison message.
     */
    public String compareFile(String sourceFile, String targetFile) throws IOException {
        String diffText = "";
        try {
            List<String> sourceText = fileToLines(sourceFile);
            List<String> targetText = fileToLines(targetFile);

            Patch patch = DiffUtils.diff(sourceText, targetText, new MyersDiff());
            String tempText = "";
            // Keep the diff text below 4000 characters
            for (Delta delta : patch.getDeltas()) {
                tempText = diffText + delta;
                if (tempText.length() < 4000) {
                    diffText = diffText + delta;
                }
            }
            // Doubling single quotes lets the text sit inside the quoted literal in
            // updateComparisonResult's UPDATE statement.
            diffText = diffText.replaceAll("'", "''");
        } catch (Exception ex) {

        }

        return diffText;
    }

    /**
     * Runs the full flow: the prefix is set first because every extraction and comparison query
     * reads it, then the local table is filled, then all rows are compared.
     */
    public void extractObjects() {
        try {
            // The prefix comes from the source database only, and the same value is used for
            // queries against the target.
            tblPrefix = getTblPrefix(srcConnMgr);
            if (filterType.equals("PATTERN")) {
                extractObjectPattern(srcConnMgr, searchPattern, objectTypes);
            } else {
                extractObjectListFile(srcConnMgr, objectListFileName);
            }
            compareDefinition();
        } catch (IOException ex) {
            Logger.getLogger(PatchGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a default instance and runs the full flow, taking the current time before and after
     * the run.
     */
    public static void main(String[] args) throws IOException {

        Date date = new Date();

        PatchGenerator extractor = new PatchGenerator();

        extractor.extractObjects();

        date = new Date();

    }
}
