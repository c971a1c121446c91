package ElroTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Config.ConfigData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs MySQL configurations from the main window against the two MariaDB servers .ci/mariadb
 * starts: the source database on 127.0.0.1, the target on 127.0.0.2, both named probeit.
 */
public class MySQLRunTest {

    static final String SOURCE = "//127.0.0.1/probeit", TARGET = "//127.0.0.2/probeit", USER = "probeit";

    @BeforeClass
    public static void fillDatabases() throws Exception {
        fill(SOURCE, "CREATE TABLE PIT_EMP (ID INT, NAME VARCHAR(30))", "INSERT INTO DATA_A VALUES (1, 'a'), (2, 'b')",
                "CREATE PROCEDURE PIT_GONE() SELECT 2", "INSERT INTO DATA_B VALUES (0, 's')", "CREATE PROCEDURE PIT_BODY() SELECT 3");
        fill(TARGET, "CREATE TABLE PIT_EMP (ID INT, NAME VARCHAR(40))", "INSERT INTO DATA_A VALUES (1, 'a'), (2, 'x')",
                "INSERT INTO DATA_B VALUES (0, 't')", "CREATE PROCEDURE PIT_BODY() SELECT 4");
    }

    /** Creates the database probeit on the server anew with the objects both sides share, then runs its own statements. */
    private static void fill(String server, String... own) throws Exception {
        List<String> sqls = new ArrayList<>(Arrays.asList("DROP DATABASE IF EXISTS probeit", "CREATE DATABASE probeit", "USE probeit",
                "CREATE TABLE PIT_DEPT (ID INT, NAME VARCHAR(30))", "CREATE INDEX PIT_DEPT_IX ON PIT_DEPT (NAME)",
                "CREATE VIEW PIT_DEPT_V AS SELECT ID, NAME FROM PIT_DEPT", "CREATE PROCEDURE PIT_PROC() SELECT 1",
                "CREATE TABLE DATA_A (K INT, V VARCHAR(10))", "CREATE TABLE DATA_B (WK INT, W VARCHAR(10))",
                "INSERT INTO DATA_B VALUES (1, 'p'), (2, 'q')"));
        sqls.addAll(Arrays.asList(own));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql:" + server.replace("probeit", ""), USER, USER);
                Statement st = conn.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    /** Starts a new configuration in the window with its header on the two databases. */
    private static void header(WindowDriver window, String name) throws Exception {
        window.press("jButtonNew");
        window.header(name, "APP", "MYSQL", SOURCE, USER, USER, TARGET, USER, USER);
    }

    /** The report's rows that have cells, each as the texts of the given columns joined by spaces, sorted. */
    private static List<String> report(String config, String category, String module, String name, int... columns)
            throws Exception {
        List<String> rows = new ArrayList<>();
        try (Workbook book = WorkbookFactory.create(new File("output/" + config + "/" + category + "/" + module + "/" + name + ".xlsx"))) {
            for (Row row : book.getSheet("Report")) {
                if (row.getLastCellNum() > 0) {
                    List<String> cells = new ArrayList<>();
                    for (int column : columns) {
                        cells.add(row.getCell(column).getStringCellValue());
                    }
                    rows.add(String.join(" ", cells));
                }
            }
        }
        Collections.sort(rows);
        return rows;
    }

    private static boolean finished(JTable table) throws Exception {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (!"View Report".equals(((ProbeITProgressBar) table.getValueAt(row, 4)).getString())) {
                return false;
            }
        }
        return true;
    }

    /** Runs a DBO configuration with filter type PATTERN on the probe filter ^PIT_ and the given object type. */
    private static String dboRun(String objectType) throws Exception {
        WindowDriver window = new WindowDriver();
        String name = "dbo" + System.nanoTime();
        header(window, name);
        window.choose("jComboBoxCategory", "DBO");
        window.type("jTextFieldModule", "HR", "jTextFieldReportName", "Objects", "jTextFieldProbeFilter", "^PIT_",
                "jTextFieldObjectType", objectType, "jTextFieldDaysLastModified", "30");
        window.choose("jComboBoxFilterType", "PATTERN");
        window.press("jButtonSave");
        JTable table = window.execute(new ConfigData().getConfigID(name, "APP", "MYSQL"), 60000);
        assertTrue(finished(table));
        return name;
    }

    /**
     * Equal table, view, procedure and index pass; a procedure missing in the target, a procedure
     * whose body differs and a column type that differs fail.
     */
    @Test
    public void dboRunMarksEqualObjectsSuccessAndMissingOrDifferingFailed() throws Exception {
        String name = dboRun("*");
        assertEquals(Arrays.asList("INDEX PIT_DEPT_IX SUCCESS", "Object Type Object Name Status", "PROCEDURE PIT_BODY FAILED",
                "PROCEDURE PIT_GONE FAILED", "PROCEDURE PIT_PROC SUCCESS", "TABLE PIT_DEPT SUCCESS", "TABLE PIT_EMP FAILED",
                "VIEW PIT_DEPT_V SUCCESS"), report(name, "DBO", "HR", "Objects", 3, 4, 5));
    }

    /** Object type PROCEDURE lists the procedures and nothing else. */
    @Test
    public void dboRunOfOneObjectTypeListsThatType() throws Exception {
        String name = dboRun("PROCEDURE");
        assertEquals(Arrays.asList("Object Type Object Name", "PROCEDURE PIT_BODY", "PROCEDURE PIT_GONE", "PROCEDURE PIT_PROC"),
                report(name, "DBO", "HR", "Objects", 3, 4));
    }

    /** A DBO run whose source login fails writes no report over the objects it could not list. */
    @Test
    public void dboRunWithAFailedSourceLoginWritesNoReport() throws Exception {
        WindowDriver window = new WindowDriver();
        String name = "dboerr" + System.nanoTime();
        window.press("jButtonNew");
        window.header(name, "APP", "MYSQL", SOURCE, USER, "wrong", TARGET, USER, USER);
        window.choose("jComboBoxCategory", "DBO");
        window.type("jTextFieldModule", "HR", "jTextFieldReportName", "Objects", "jTextFieldProbeFilter", "^PIT_",
                "jTextFieldObjectType", "*", "jTextFieldDaysLastModified", "30");
        window.choose("jComboBoxFilterType", "PATTERN");
        window.press("jButtonSave");
        window.executeToEnd(new ConfigData().getConfigID(name, "APP", "MYSQL"));
        assertFalse(new File("output/" + name + "/DBO/HR/Objects.xlsx").exists());
    }

    /**
     * Two data queries of one configuration: each row's report holds its own query's rows, and the
     * second, Exceptions Only, holds only its failed key, not its equal last key. The second's data
     * column W, whose name lies inside its key column's name WK, is data.
     */
    @Test
    public void dataRowsRunTheirOwnQueries() throws Exception {
        WindowDriver window = new WindowDriver();
        String name = "data" + System.nanoTime();
        header(window, name);
        window.choose("jComboBoxCategory", "DATA");
        window.tick("jCheckBoxExceptionOnly", false);
        window.type("jTextFieldModule", "M1", "jTextFieldReportName", "First", "jTextAreaSourceQuery", "SELECT K, V FROM DATA_A",
                "jTextAreaTargetQuery", "SELECT K, V FROM DATA_A", "jTextFieldColumnList", "K,V", "jTextFieldKeyColumns", "K");
        window.press("jButtonSave");
        window.tick("jCheckBoxExceptionOnly", true);
        window.type("jTextFieldModule", "M2", "jTextFieldReportName", "Second", "jTextAreaSourceQuery", "SELECT WK, W FROM DATA_B",
                "jTextAreaTargetQuery", "SELECT WK, W FROM DATA_B", "jTextFieldColumnList", "WK,W", "jTextFieldKeyColumns", "WK");
        window.press("jButtonSave");
        JTable table = window.execute(new ConfigData().getConfigID(name, "APP", "MYSQL"), 60000);
        assertEquals(2, table.getRowCount());
        assertTrue(finished(table));

        // Each key has a source row and a target row; the first query's key 2 differs
        assertEquals(Arrays.asList("ENVIRONMENT STATUS K V", "probeit-SRC FAILED 2 b", "probeit-SRC SUCCESS 1 a",
                "probeit-TRG FAILED 2 x", "probeit-TRG SUCCESS 1 a"), report(name, "DATA", "M1", "First", 0, 1, 2, 3));
        assertEquals(Arrays.asList("ENVIRONMENT STATUS WK W", "probeit-SRC FAILED 0 s", "probeit-TRG FAILED 0 t"),
                report(name, "DATA", "M2", "Second", 0, 1, 2, 3));
    }

    /** A DATA run whose target query names a table the target lacks writes no report over the source rows alone. */
    @Test
    public void failedTargetQueryWritesNoReport() throws Exception {
        WindowDriver window = new WindowDriver();
        String name = "dataerr" + System.nanoTime();
        header(window, name);
        window.choose("jComboBoxCategory", "DATA");
        window.type("jTextFieldModule", "M", "jTextFieldReportName", "R", "jTextAreaSourceQuery", "SELECT K, V FROM DATA_A",
                "jTextAreaTargetQuery", "SELECT K, V FROM DATA_GONE", "jTextFieldColumnList", "K,V", "jTextFieldKeyColumns", "K");
        window.press("jButtonSave");
        window.executeToEnd(new ConfigData().getConfigID(name, "APP", "MYSQL"));
        assertFalse(new File("output/" + name + "/DATA/M/R.xlsx").exists());
    }

    /** A DATA run on servers named without their database, whose extraction then fails, leaves no pool thread running. */
    @Test
    public void failedDataExtractionLeavesNoPoolThreads() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        WindowDriver window = new WindowDriver();
        String name = "nodb" + System.nanoTime();
        window.press("jButtonNew");
        window.header(name, "APP", "MYSQL", "//127.0.0.1/", USER, USER, "//127.0.0.2/", USER, USER);
        window.choose("jComboBoxCategory", "DATA");
        window.type("jTextFieldModule", "M", "jTextFieldReportName", "R", "jTextAreaSourceQuery", "SELECT K, V FROM probeit.DATA_A",
                "jTextAreaTargetQuery", "SELECT K, V FROM probeit.DATA_A", "jTextFieldColumnList", "K,V", "jTextFieldKeyColumns", "K");
        window.press("jButtonSave");
        window.select(new ConfigData().getConfigID(name, "APP", "MYSQL"));
        window.press("jButtonExecute");
        JButton execute = window.component("jButtonExecute");
        List<String> left = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            left.clear();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                    left.add(thread.getName());
                }
            }
            if (left.isEmpty() && WindowDriver.onEdt(execute::isEnabled)) {
                break;
            }
        }
        assertEquals(Collections.emptyList(), left);
    }

    /** Eleven runs started as the main window starts them all end and reach done(). */
    @Test
    public void elevenRunsAllFinishAndReachDone() throws Exception {
        String name = "eleven" + System.nanoTime();
        JTable table = new JTable();
        CountDownLatch done = new CountDownLatch(11);
        // SwingWorker runs ten workers at a time: a worker that waits for itself keeps its thread for ever
        for (int i = 0; i < 11; i++) {
            ConfigData config = new ConfigData();
            config.setConfigName(name);
            config.setCategory("DBO");
            config.setModule("R" + i);
            config.setReportName(name);
            config.setSourceServer(SOURCE);
            config.setSourceUser(USER);
            config.setSourcePassword(USER);
            config.setTargetServer(TARGET);
            config.setTargetUser(USER);
            config.setTargetPassword(USER);
            config.setProbeFilter("^PIT_DEPT$");
            config.setFilterType("PATTERN");
            config.setObjectType("*");
            new Processor(config, new JTextArea(), new ProbeITProgressBar(), table, new JButton()) {
                @Override
                protected void done() {
                    super.done();
                    done.countDown();
                }
            }.execute();
        }
        assertTrue("runs that reached done(): " + (11 - done.getCount()), done.await(120, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("Object Name Status", "PIT_DEPT SUCCESS"), report(name, "DBO", "R10", name, 4, 5));
    }
}
