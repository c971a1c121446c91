/*
 * Runs Oracle DBO and DATA comparisons end to end through the main window and checks the Excel
 * reports they write. fillDatabases resets SOURCE and TARGET over JDBC once for the class and
 * loads catalog rows and tables that differ in chosen ways: a column length, a package body line,
 * a synonym target, a view query and single data values. Each test then calls run, which saves a
 * configuration through WindowDriver, presses Execute, waits on the execution table's progress
 * bars and reads each report's first sheet into rows of strings. run sets the static folder that
 * read resolves against, so read only works after run in the same test.
 */
package ElroTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Config.ConfigData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DBO and DATA compare on Oracle from the main window's Execute, against the Oracle stand-in's
 * databases SOURCE and TARGET (stubs/oracle), filled here through its JDBC driver.
 */
public class OracleCompareTest {

    /**
     * Runs once before all tests of the class, so every test reads the same state of both
     * databases.
     */
    @BeforeClass
    public static void fillDatabases() throws Exception {
        // SOURCE side: NAME length 30, package body returning 1, HR_DEPT_SYN pointing at HR_DEPT,
        // second EMP_NAMES row (2, 'Bob'), a view selecting id only, and EMP_IDS with ID 1.
        fill("SOURCE", 30, "RETURN 1;", "HR_DEPT", "(2, 'Bob')", "id", 1);
        // TARGET differs in each of these: length 40, RETURN 2, synonym to HR_DEPT_V2, (2, 'Rob'),
        // a view selecting id and name, and ID 2; these are the differences the tests assert.
        fill("TARGET", 40, "RETURN 2;", "HR_DEPT_V2", "(2, 'Rob')", "id, name", 2);
        // Only SOURCE gets the HR_DEPT table and its column, so the objects report lists it as not
        // existing in TARGET.
        try (Connection source = open("SOURCE"); Statement stmt = source.createStatement()) {
            stmt.execute("INSERT INTO DBA_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES ('HR', 'HR_DEPT', 'TABLE')");
            stmt.execute("INSERT INTO DBA_TAB_COLUMNS VALUES ('HR', 'HR_DEPT', 'ID', 'NUMBER', 22, 1)");
        }
    }

    /** Empties a stand-in database and puts in what both sides hold, with the given differences. */
    private static void fill(String service, int nameLength, String body, String deptSynonymFor, String secondRow,
            String mviewColumns, int staffId) throws Exception {
        try (Connection conn = open(service); Statement stmt = conn.createStatement()) {
            // Wipes the service first, so rows from an earlier run cannot pile up beside the ones
            // inserted next.
            stmt.execute("DROP ALL OBJECTS DELETE FILES");
        }
        try (Connection conn = open(service); Statement stmt = conn.createStatement()) {
            // HR_EMP appears as both TABLE and TABLE PARTITION and HR_PKG as PACKAGE and PACKAGE
            // BODY. PAYROLL fails the ^HR_ filter and HR_EMP_U1 is an INDEX, outside the type
            // list, so the objects test does not see them. HR_PROC gets no DBA_SOURCE rows on
            // either side.
            stmt.execute("INSERT INTO DBA_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES ('HR', 'HR_EMP', 'TABLE'),"
                    + " ('HR', 'HR_PKG', 'PACKAGE'), ('HR', 'HR_PKG', 'PACKAGE BODY'), ('HR', 'HR_EMP_SEQ', 'SEQUENCE'),"
                    + " ('HR', 'HR_EMP_SYN', 'SYNONYM'), ('HR', 'HR_DEPT_SYN', 'SYNONYM'), ('HR', 'PAYROLL', 'TABLE'),"
                    + " ('HR', 'HR_EMP_U1', 'INDEX'), ('HR', 'HR_EMP', 'TABLE PARTITION'), ('HR', 'HR_EMP_MV', 'MATERIALIZED VIEW'),"
                    + " ('HR', 'HR_PROC', 'PROCEDURE')");
            // mviewColumns yields 'SELECT id FROM hr_emp' on SOURCE and 'SELECT id, name FROM
            // hr_emp' on TARGET.
            stmt.execute("INSERT INTO DBA_MVIEWS VALUES ('HR', 'HR_EMP_MV', 'SELECT " + mviewColumns + " FROM hr_emp')");
            // HR_OLD was last modified 400 days ago, past the 30-day limit the objects test sets,
            // so it must not be counted among its ten objects.
            stmt.execute("INSERT INTO DBA_OBJECTS VALUES ('HR', 'HR_OLD', 'TABLE', SYSDATE - 400)");
            // NAME gets length 30 on SOURCE and 40 on TARGET, the difference behind 'NAME has
            // different data length' for the table and for its partition.
            stmt.execute("INSERT INTO DBA_TAB_COLUMNS VALUES ('HR', 'HR_EMP', 'ID', 'NUMBER', 22, 1),"
                    + " ('HR', 'HR_EMP', 'NAME', 'VARCHAR2', " + nameLength + ", 2)");
            stmt.execute("INSERT INTO DBA_SOURCE VALUES ('HR', 'HR_PKG', 'PACKAGE', 1, 'PACKAGE hr_pkg AS'),"
                    + " ('HR', 'HR_PKG', 'PACKAGE', 2, '  FUNCTION f RETURN NUMBER;'), ('HR', 'HR_PKG', 'PACKAGE', 3, 'END;'),"
                    + " ('HR', 'HR_PKG', 'PACKAGE BODY', 1, 'PACKAGE BODY hr_pkg AS'),"
                    + " ('HR', 'HR_PKG', 'PACKAGE BODY', 2, '  FUNCTION f RETURN NUMBER IS BEGIN " + body + " END;'),"
                    + " ('HR', 'HR_PKG', 'PACKAGE BODY', 3, 'END;')");
            stmt.execute("INSERT INTO DBA_SEQUENCES VALUES ('HR', 'HR_EMP_SEQ')");
            // HR_EMP_SYN points at HR_EMP on both sides, so it matches; HR_DEPT_SYN differs
            // through deptSynonymFor.
            stmt.execute("INSERT INTO DBA_SYNONYMS VALUES ('HR', 'HR_EMP_SYN', 'HR', 'HR_EMP'),"
                    + " ('HR', 'HR_DEPT_SYN', 'HR', '" + deptSynonymFor + "')");
            stmt.execute("CREATE TABLE EMP_NAMES (ID NUMBER, NAME VARCHAR2(30))");
            // Row (1, 'Ann') matches on both sides; the second row differs only in NAME, so the
            // DATA test expects it FAILED on each side.
            stmt.execute("INSERT INTO EMP_NAMES VALUES (1, 'Ann'), " + secondRow);
            stmt.execute("CREATE TABLE EMP_IDS (ID NUMBER, EMP_ID NUMBER(10), NAME VARCHAR2(30))");
            // EMP_ID stays 10 while staffId gives ID 1 or 2, so rows keyed on EMP_ID pair up but
            // differ in ID.
            stmt.execute("INSERT INTO EMP_IDS VALUES (" + staffId + ", 10, 'Ann')");
            stmt.execute("CREATE TABLE EMP_CODES (ORG_ID NUMBER, CODE VARCHAR2(10), NAME VARCHAR2(30))");
            // Both sides get the same two rows, one with a NULL ORG_ID, so both are expected to
            // match despite the null key part.
            stmt.execute("INSERT INTO EMP_CODES VALUES (NULL, 'A', 'Ann'), (1, 'B', 'Bob')");
        }
    }

    private static Connection open(String service) throws Exception {
        // Each call opens a new connection as hr/hr on port 1521 of this host; every caller here
        // closes it with try-with-resources.
        Class.forName("oracle.jdbc.OracleDriver");
        return DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/" + service, "hr", "hr");
    }

    /**
     * Saves a configuration of a detail per report name, each with the given fields, on the net
     * service names SOURCE and TARGET, runs it, and reads the reports in the order named.
     */
    private static List<List<String[]>> run(String category, String[] reports, String... fields) throws Exception {
        WindowDriver window = new WindowDriver();
        // nanoTime makes the name unique per call, so each run gets a new configuration and a new
        // output folder.
        String name = "ora" + category + System.nanoTime();
        window.press("jButtonNew");
        // Both sides use the same user and password and differ only in service name.
        window.header(name, "APP", "ORACLE", "SOURCE", "hr", "hr", "TARGET", "hr", "hr");
        window.choose("jComboBoxCategory", category);
        for (String report : reports) {
            window.type("jTextFieldModule", "HR", "jTextFieldReportName", report);
            window.type(fields);
            // Every detail uses PATTERN filtering with Exception Only unticked, so the reports
            // list matching rows as well as differing ones, which the DATA tests count.
            window.choose("jComboBoxFilterType", "PATTERN");
            window.tick("jCheckBoxExceptionOnly", false);
            window.press("jButtonSave");
        }
        // Looks up the ID just saved by name, application and server type and selects its row, so
        // Execute runs this configuration.
        window.select(new ConfigData().getConfigID(name, "APP", "ORACLE"));
        window.press("jButtonExecute");
        JTable table = window.component("jTableExecution");
        // Set before any report is read, so read later in the same test resolves paths under this
        // run's output.
        folder = "output/" + name + "/" + category + "/HR/";
        // Each report's size when its row first reads "View Report": it must be written by then
        Map<String, Long> written = new ConcurrentHashMap<>();
        // Column 3 holds a row's report name and column 4 its progress bar. A listener per row
        // records the file length the first time the bar reads "View Report"; putIfAbsent keeps
        // that first length even if the string is set again.
        for (int row = 0; row < reports.length; row++) {
            // Copied because a lambda can only capture an effectively final variable.
            int index = row;
            ProbeITProgressBar bar = WindowDriver.onEdt(() -> (ProbeITProgressBar) table.getValueAt(index, 4));
            String report = WindowDriver.onEdt(() -> (String) table.getValueAt(index, 3));
            File file = new File(folder + report + ".xlsx");
            bar.addPropertyChangeListener("string", e -> {
                if ("View Report".equals(e.getNewValue())) {
                    written.putIfAbsent(report, file.length());
                }
            });
        }
        // Polls every 200 ms, at most 600 times, about 120 seconds, until every report has been
        // recorded.
        for (int wait = 0; wait < 600 && written.size() < reports.length; wait++) {
            Thread.sleep(200);
        }
        List<List<String[]>> books = new ArrayList<>();
        for (String report : reports) {
            // A report never recorded defaults to 0, as does an empty file, so either case fails
            // with the report's name.
            assertTrue(report, written.getOrDefault(report, 0L) > 0);
            List<String[]> rows = new ArrayList<>();
            try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(folder + report + ".xlsx"))) {
                DataFormatter format = new DataFormatter();
                for (Row row : book.getSheetAt(0)) {
                    // getLastCellNum is -1 for a row without cells, so Math.max keeps the array
                    // length at zero; cells are read as their formatted text.
                    String[] cells = new String[Math.max(row.getLastCellNum(), 0)];
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = format.formatCellValue(row.getCell(i));
                    }
                    rows.add(cells);
                }
            }
            books.add(rows);
        }
        return books;
    }

    private static String read(String path) throws Exception {
        // Reads a file under the last run's folder as a string in the platform charset.
        return new String(Files.readAllBytes(new File(folder + path).toPath()));
    }

    @Test
    public void objectsCompareMarksMissingAndDifferingObjects() throws Exception {
        // The ^HR_ filter drops PAYROLL, the type list drops the index, and the 30-day limit drops
        // HR_OLD.
        List<String[]> rows = run("DBO", new String[]{"Objects"}, "jTextFieldProbeFilter", "^HR_",
                "jTextFieldObjectType", "TABLE,PACKAGE,SEQUENCE,SYNONYM,MATERIALIZED VIEW,PROCEDURE", "jTextFieldDaysLastModified", "30").get(0);
        Map<String, String[]> objects = new HashMap<>();
        // Row 0 is the header. Columns 0 and 1 are the environments, 3 the type, 4 the name, 5 the
        // status and 6 the message; keying by name plus type keeps HR_EMP TABLE apart from HR_EMP
        // TABLE PARTITION.
        for (String[] row : rows.subList(1, rows.size())) {
            assertEquals("SOURCE", row[0]);
            assertEquals("TARGET", row[1]);
            objects.put(row[4] + " " + row[3], row);
        }
        // Nine objects present on both sides within filter and age, plus HR_DEPT from SOURCE
        // alone.
        assertEquals(10, objects.size());
        assertEquals("FAILED", objects.get("HR_EMP TABLE")[5]);
        assertTrue(objects.get("HR_EMP TABLE")[6].contains("NAME has different data length"));
        assertEquals("FAILED", objects.get("HR_DEPT TABLE")[5]);
        assertTrue(objects.get("HR_DEPT TABLE")[6].contains("not existing in TARGET"));
        assertEquals("FAILED", objects.get("HR_PKG PACKAGE")[5]);
        assertTrue(objects.get("HR_PKG PACKAGE")[6].contains("RETURN 2;"));
        assertEquals("FAILED", objects.get("HR_PKG PACKAGE BODY")[5]);
        assertEquals("SUCCESS", objects.get("HR_EMP_SEQ SEQUENCE")[5]);
        assertEquals("SUCCESS", objects.get("HR_EMP_SYN SYNONYM")[5]);
        assertEquals("FAILED", objects.get("HR_DEPT_SYN SYNONYM")[5]);
        assertEquals("Synonym HR_DEPT_SYN is not matching with source environment.", objects.get("HR_DEPT_SYN SYNONYM")[6]);
        // Each side's definition is saved as a .sql file under Objects/<side>/<type>/.
        assertTrue(read("Objects/SOURCE/PACKAGE/HR_PKG.sql").contains("RETURN 1;"));
        assertTrue(read("Objects/TARGET/PACKAGE/HR_PKG.sql").contains("RETURN 2;"));
        // A table partition is compared by its table's columns
        assertEquals("FAILED", objects.get("HR_EMP TABLE PARTITION")[5]);
        assertTrue(objects.get("HR_EMP TABLE PARTITION")[6].contains("NAME has different data length"));
        // A differing materialized view's queries are saved beside the other definitions
        assertEquals("FAILED", objects.get("HR_EMP_MV MATERIALIZED VIEW")[5]);
        // TARGET's saved view file holds exactly its query text.
        assertEquals("SELECT id, name FROM hr_emp", read("Objects/TARGET/MATERIALIZED VIEW/HR_EMP_MV.sql"));
        // A definition that can be read on neither side is no match
        assertEquals("FAILED", objects.get("HR_PROC PROCEDURE")[5]);
    }

    /** Four details run at once, each opening the closed databases: every report marks the differing row. */
    @Test
    public void dataCompareMarksTheDifferingRow() throws Exception {
        // Four identical details run concurrently on the same tables, and each report is checked
        // the same way.
        List<List<String[]>> books = run("DATA", new String[]{"Names", "Names2", "Names3", "Names4"},
                "jTextAreaSourceQuery", "SELECT id, name FROM emp_names", "jTextAreaTargetQuery",
                "SELECT id, name FROM emp_names", "jTextFieldColumnList", "ID,NAME", "jTextFieldKeyColumns", "ID");
        for (List<String[]> rows : books) {
            assertEquals("ENVIRONMENT,STATUS,ID,NAME", String.join(",", rows.get(0)));
            Map<String, String> status = new HashMap<>();
            for (String[] row : rows.subList(1, rows.size())) {
                // Rows of more than three cells carry values; shorter rows are skipped.
                if (row.length > 3) {
                    status.put(row[0] + " " + row[2] + " " + row[3], row[1]);
                }
            }
            // Two rows per side, keyed by environment, ID and name.
            assertEquals(4, status.size());
            assertEquals("SUCCESS", status.get("SOURCE 1 Ann"));
            assertEquals("SUCCESS", status.get("TARGET 1 Ann"));
            assertEquals("FAILED", status.get("SOURCE 2 Bob"));
            assertEquals("FAILED", status.get("TARGET 2 Rob"));
        }
    }

    /** Rows of a report's detail, each as ENVIRONMENT,STATUS and the values, joined with commas. */
    private static List<String> detail(List<String[]> rows) {
        List<String> detail = new ArrayList<>();
        // Skips the header row, then keeps only rows of more than three cells, those carrying
        // values.
        for (String[] row : rows.subList(1, rows.size())) {
            if (row.length > 3) {
                detail.add(String.join(",", row));
            }
        }
        return detail;
    }

    /** The key column EMP_ID holds the name of the data column ID: rows are matched on EMP_ID alone, which heads them. */
    @Test
    public void dataCompareKeysOnTheKeyColumnsOnly() throws Exception {
        // Keyed on EMP_ID 10 alone, the one row on each side pairs up and fails on ID 1 against 2;
        // the header places EMP_ID first.
        List<String[]> rows = run("DATA", new String[]{"Ids"}, "jTextAreaSourceQuery", "SELECT id, emp_id, name FROM emp_ids",
                "jTextAreaTargetQuery", "SELECT id, emp_id, name FROM emp_ids", "jTextFieldColumnList", "ID,EMP_ID,NAME",
                "jTextFieldKeyColumns", "EMP_ID").get(0);
        assertEquals("ENVIRONMENT,STATUS,EMP_ID,ID,NAME", String.join(",", rows.get(0)));
        assertEquals("[SOURCE,FAILED,10,1,Ann, TARGET,FAILED,10,2,Ann]", detail(rows).toString());
    }

    /** A null in the first of two key columns: every row is still compared. */
    @Test
    public void dataCompareKeepsRowsWithANullKeyValue() throws Exception {
        // Both sides hold identical rows, and the null ORG_ID shows up in the report as the text
        // null.
        List<String[]> rows = run("DATA", new String[]{"Codes"}, "jTextAreaSourceQuery", "SELECT org_id, code, name FROM emp_codes",
                "jTextAreaTargetQuery", "SELECT org_id, code, name FROM emp_codes", "jTextFieldColumnList", "ORG_ID,CODE,NAME",
                "jTextFieldKeyColumns", "ORG_ID,CODE").get(0);
        List<String> detail = detail(rows);
        // Two rows per side, so the row with a null key part was not dropped.
        assertEquals(4, detail.size());
        assertTrue(detail.toString(), detail.contains("TARGET,SUCCESS,null,A,Ann"));
        assertTrue(detail.toString(), detail.contains("TARGET,SUCCESS,1,B,Bob"));
    }

    /** A target query on a table the target lacks: no report is written over the source rows alone. */
    @Test
    public void dataCompareWithAFailedTargetQueryWritesNoReport() throws Exception {
        // Built by hand rather than through run, which would assert that a report was written.
        WindowDriver window = new WindowDriver();
        String name = "oraerr" + System.nanoTime();
        window.press("jButtonNew");
        window.header(name, "APP", "ORACLE", "SOURCE", "hr", "hr", "TARGET", "hr", "hr");
        window.choose("jComboBoxCategory", "DATA");
        // emp_gone does not exist in TARGET, so the target query fails while the source query
        // succeeds.
        window.type("jTextFieldModule", "HR", "jTextFieldReportName", "Gone", "jTextAreaSourceQuery", "SELECT id, name FROM emp_names",
                "jTextAreaTargetQuery", "SELECT id, name FROM emp_gone", "jTextFieldColumnList", "ID,NAME", "jTextFieldKeyColumns", "ID");
        window.press("jButtonSave");
        // Waits until Execute is enabled again, up to 60 seconds, since no bar may ever read "View
        // Report".
        window.executeToEnd(new ConfigData().getConfigID(name, "APP", "ORACLE"));
        // Checked at the path run would read: no Gone.xlsx exists.
        assertFalse(new File("output/" + name + "/DATA/HR/Gone.xlsx").exists());
    }

    /**
     * Output folder of the last run; run sets it and read resolves against it.
     */
    private static String folder;
}
