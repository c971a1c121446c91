/*
 * Drives the main window end to end for the AOL category and checks the xlsx report it writes.
 * fillDatabases runs once before all tests and fills two Oracle databases, SOURCE and TARGET, with
 * APPS setup rows that differ in one lookup, one concurrent program and one menu. Each test then
 * builds its own uniquely named configuration through WindowDriver and executes it. The tests
 * check which sheets appear and which rows are FAILED, that pool threads end with the run, that a
 * list file limits selection, and that a failed run reports no usage.
 */
package ElroTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Config.ConfigData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import utils.LicenceServerLog;

/**
 * AOL compare from the main window's Execute, against the Oracle stand-in's databases SOURCE and
 * TARGET (stubs/oracle), whose APPS tables are filled here through its JDBC driver: lookups,
 * concurrent programs and menus, one of each differing.
 */
public class AOLCompareTest {

    @BeforeClass
    public static void fillDatabases() throws Exception {
        // The two sides share every row except three, the BLUE lookup meaning, XX_PROG_B's
        // ATTRIBUTE15 and XX_MENU_B's description, which are the rows the tests expect as FAILED.
        fill("SOURCE", "Blue", "1", "Menu B");
        fill("TARGET", "Navy", "2", "Menu B, changed");
    }

    /** Empties a stand-in database and puts in the APPS rows both sides hold, with the given differences. */
    private static void fill(String service, String blue, String attribute15, String menuDescription) throws Exception {
        try (Connection conn = open(service); Statement stmt = conn.createStatement()) {
            // Drops every object first, so rows from an earlier run cannot remain when the inserts
            // below run on a fresh connection.
            stmt.execute("DROP ALL OBJECTS DELETE FILES");
        }
        try (Connection conn = open(service); Statement stmt = conn.createStatement()) {
            stmt.execute("INSERT INTO APPS.FND_APPLICATION VALUES (1, 'XX')");
            stmt.execute("INSERT INTO APPS.FND_APPLICATION_VL VALUES (1, 'XX', 'Custom')");
            // Three lookup rows over two types; only BLUE's meaning takes the per-database value,
            // Blue on SOURCE and Navy on TARGET.
            stmt.execute("INSERT INTO APPS.FND_LOOKUP_VALUES_VL (VIEW_APPLICATION_ID, LOOKUP_TYPE, LOOKUP_CODE,"
                    + " MEANING, ENABLED_FLAG) VALUES (1, 'XX_COLOURS', 'RED', 'Red', 'Y'),"
                    + " (1, 'XX_COLOURS', 'BLUE', '" + blue + "', 'Y'), (1, 'XX_SIZES', 'S', 'Small', 'Y')");
            // The executable and request class that both programs point to through IDs 7 and 3.
            stmt.execute("INSERT INTO APPS.FND_EXECUTABLES (EXECUTABLE_ID, APPLICATION_ID, EXECUTABLE_NAME)"
                    + " VALUES (7, 1, 'XX_EXE')");
            stmt.execute("INSERT INTO APPS.FND_CONCURRENT_REQUEST_CLASS VALUES (3, 'XX_CLASS', 'Custom class')");
            // XX_PROG_A has ATTRIBUTE15 '1' on both sides; XX_PROG_B has '1' on SOURCE and '2' on
            // TARGET.
            stmt.execute("INSERT INTO APPS.FND_CONCURRENT_PROGRAMS (APPLICATION_ID, CONCURRENT_PROGRAM_NAME,"
                    + " EXECUTABLE_ID, CONCURRENT_CLASS_ID, ENABLED_FLAG, ATTRIBUTE15)"
                    + " VALUES (1, 'XX_PROG_A', 7, 3, 'Y', '1'), (1, 'XX_PROG_B', 7, 3, 'Y', '" + attribute15 + "')");
            // Both menus match in every column but the last, which for XX_MENU_B is Menu B on
            // SOURCE and Menu B, changed on TARGET.
            stmt.execute("INSERT INTO APPS.FND_MENUS_VL VALUES (1, 'XX_MENU_A', 'STANDARD', 'Menu A', 'Menu A'),"
                    + " (2, 'XX_MENU_B', 'STANDARD', 'Menu B', '" + menuDescription + "')");
        }
    }

    private static Connection open(String service) throws Exception {
        // Loads the thin driver before DriverManager is asked for a connection to the given
        // service on localhost port 1521.
        Class.forName("oracle.jdbc.OracleDriver");
        return DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/" + service, "apps", "apps");
    }

    /**
     * Saves an AOL configuration on the net service names SOURCE and TARGET, runs it, and reads its
     * report: per sheet, the status of each row by environment and object (the given column).
     */
    private static Map<String, Map<String, String>> run(String filterType, String inputFile) throws Exception {
        WindowDriver window = new WindowDriver();
        // The name also names the output folder that the report is read from below.
        String name = "aol" + System.nanoTime();
        window.press("jButtonNew");
        window.header(name, "EBS", "ORACLE", "SOURCE", "apps", "apps", "TARGET", "apps", "apps");
        window.choose("jComboBoxCategory", "AOL");
        window.type("jTextFieldModule", "XX", "jTextFieldReportName", "Setups", "jTextFieldProbeFilter", "^XX_",
                "jTextFieldObjectType", "*", "jTextFieldDaysLastModified", "30", "jTextFieldInputFile", inputFile);
        window.choose("jComboBoxFilterType", filterType);
        window.press("jButtonSave");
        // The saved configuration's ID is looked up by name, application and server type, and
        // execute is given 120000 as its limit.
        window.execute(new ConfigData().getConfigID(name, "EBS", "ORACLE"), 120000);
        // Column holding the object's key on each checked sheet: lookup code on Lookups, program
        // name on Conc. Programs, menu name on Menu.
        Map<String, Integer> nameColumn = new TreeMap<>();
        nameColumn.put("Lookups", 4);
        nameColumn.put("Conc. Programs", 3);
        nameColumn.put("Menu", 2);
        // TreeMaps keep keys sorted, so the maps' toString is stable enough to compare as strings
        // in the tests.
        Map<String, Map<String, String>> report = new TreeMap<>();
        DataFormatter format = new DataFormatter();
        // Path follows output, configuration name, category, module and report name, here AOL, XX
        // and Setups as typed above.
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream("output/" + name + "/AOL/XX/Setups.xlsx"))) {
            for (Sheet sheet : book) {
                Map<String, String> status = new TreeMap<>();
                for (Row row : sheet) {
                    Integer column = nameColumn.get(sheet.getSheetName());
                    // Row 0 is the header; a sheet without a key column records no rows but still
                    // gets an empty map, so its name still counts in the sheet check.
                    if (row.getRowNum() > 0 && column != null) {
                        // Key is column 0, the environment, plus the object name, and the value is
                        // column 1, the status; a Lookups row SOURCE, FAILED, ..., BLUE gives
                        // SOURCE BLUE=FAILED.
                        status.put(format.formatCellValue(row.getCell(0)) + " "
                                + format.formatCellValue(row.getCell(column)), format.formatCellValue(row.getCell(1)));
                    }
                }
                report.put(sheet.getSheetName(), status);
            }
        }
        return report;
    }

    /** Every type gets a sheet; the differing lookup, program (attribute15) and menu (description) are FAILED. */
    @Test
    public void patternRunMarksTheDifferingSetups() throws Exception {
        // An empty input file leaves selection to the pattern ^XX_ and the object type *.
        Map<String, Map<String, String>> report = run("PATTERN", "");
        assertEquals(new HashSet<>(Arrays.asList("Lookups", "Profile Options", "Value Sets", "Conc. Programs",
                "Request Groups", "DFF", "Menu", "Messages", "Request Sets", "Responsibilities", "Form Functions",
                "Form Personalizations", "Menu Entries", "Business Events", "Conc. Program Params")), report.keySet());
        // Both environments mark the differing row FAILED, while the matching RED and S rows are
        // SUCCESS.
        assertEquals("{SOURCE BLUE=FAILED, SOURCE RED=SUCCESS, SOURCE S=SUCCESS,"
                + " TARGET BLUE=FAILED, TARGET RED=SUCCESS, TARGET S=SUCCESS}", report.get("Lookups").toString());
        assertEquals("{SOURCE XX_PROG_A=SUCCESS, SOURCE XX_PROG_B=FAILED,"
                + " TARGET XX_PROG_A=SUCCESS, TARGET XX_PROG_B=FAILED}", report.get("Conc. Programs").toString());
        assertEquals("{SOURCE XX_MENU_A=SUCCESS, SOURCE XX_MENU_B=FAILED,"
                + " TARGET XX_MENU_A=SUCCESS, TARGET XX_MENU_B=FAILED}", report.get("Menu").toString());
    }

    /** The worker threads of a pattern run's extractions end with it. */
    @Test
    public void patternRunLeavesNoWorkerThreads() throws Exception {
        // Counted before the run, so pool threads that already existed do not count against it.
        long before = workerThreads();
        run("PATTERN", "");
        // Polls every 200 ms for up to ten seconds, since the pools may finish shutting down after
        // the run returns.
        long end = System.currentTimeMillis() + 10000;
        while (workerThreads() > before && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(workerThreads() + " worker threads, " + before + " before the run", workerThreads() <= before);
    }

    /** Live threads of pools made by Executors' default thread factory. */
    private static long workerThreads() {
        // Executors' default thread factory names its threads pool-N-thread-M; threads named
        // otherwise are not counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getName().startsWith("pool-")).count();
    }

    /**
     * A list file (first sheet: name, type) selects only the listed objects, whatever the pattern and types say;
     * a row of a type it does not know selects nothing.
     */
    @Test
    public void listFileSelectsOnlyTheListedObjects() throws Exception {
        File list = new File("target/aol-objects.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(list)) {
            Sheet sheet = book.createSheet("Objects");
            // XX_MENU_B is listed with type Menus, which is not a known type, so it selects
            // nothing; XX_SIZES, XX_PROG_A and everything else are not listed.
            String[][] rows = {{"Name", "Type"}, {"XX_COLOURS", "Lookup"}, {"XX_PROG_B", "Concurrent Program"},
                {"XX_MENU_A", "Menu"}, {"XX_MENU_B", "Menus"}};
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                row.createCell(0).setCellValue(rows[i][0]);
                row.createCell(1).setCellValue(rows[i][1]);
            }
            book.write(out);
        }
        // Only the three sheets with listed objects appear, and the Lookup row selects every code
        // of XX_COLOURS, RED and BLUE, but not XX_SIZES's S.
        Map<String, Map<String, String>> report = run("FILE", list.getPath());
        assertEquals("{Conc. Programs={SOURCE XX_PROG_B=FAILED, TARGET XX_PROG_B=FAILED},"
                + " Lookups={SOURCE BLUE=FAILED, SOURCE RED=SUCCESS, TARGET BLUE=FAILED, TARGET RED=SUCCESS},"
                + " Menu={SOURCE XX_MENU_A=SUCCESS, TARGET XX_MENU_A=SUCCESS}}", report.toString());
    }

    /** A run whose validator fails (a source name tnsping does not know) reports no usage as SUCCESS. */
    @Test
    public void failedRunReportsNoSuccessfulUsage() throws Exception {
        WindowDriver window = new WindowDriver();
        String name = "aolfail" + System.nanoTime();
        window.press("jButtonNew");
        // NOSUCH is a source name unknown to tnsping, so the run's validator fails.
        window.header(name, "EBS", "ORACLE", "NOSUCH", "apps", "apps", "TARGET", "apps", "apps");
        window.choose("jComboBoxCategory", "AOL");
        window.type("jTextFieldModule", "XX", "jTextFieldReportName", "Setups", "jTextFieldProbeFilter", "^XX_",
                "jTextFieldObjectType", "*");
        window.choose("jComboBoxFilterType", "PATTERN");
        window.press("jButtonSave");
        // Usage entries in the licence server log are counted before and after the run; an equal
        // count means the failed run added none.
        long before = LicenceServerLog.count("usage");
        window.executeToEnd(new ConfigData().getConfigID(name, "EBS", "ORACLE"));
        assertEquals(before, LicenceServerLog.count("usage"));
    }
}
