/*
 * Runs SetupValidator as a separate JVM against two Oracle-mode H2 databases, SOURCE and TARGET,
 * then checks the comparison workbook it writes. fill rebuilds each database with the same catalog
 * rows but different table data. writeSetupTables writes the spreadsheet that names which tables
 * to compare. After the child process ends, the report is read with jxl: each table becomes a
 * sheet that holds a source row and a target row per key. The checks cover sheet names, headers,
 * statuses, cell text and background colours, with rows looked up through the rows map.
 */
package validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Setup-data compare: `java validators.SetupValidator` in a working folder of its own whose
 * resource/ holds the shipped Config.properties (SOURCE and TARGET of the Oracle stand-in) and a
 * setup-tables spreadsheet written here, against stand-in databases filled here.
 */
public class SetupValidatorTest {

    /** Empties a stand-in database and puts in an Oracle Applications database with two setup tables. */
    private static void fill(String service, String dueDays, String codes) throws Exception {
        try (Connection conn = open(service); Statement stmt = conn.createStatement()) {
            // The first connection drops every object and its files; the next connection finds no
            // V$DATABASE table, so OracleDriver reruns schema.sql and the catalog tables exist
            // again before the inserts.
            stmt.execute("DROP ALL OBJECTS DELETE FILES");
        }
        try (Connection conn = open(service); Statement stmt = conn.createStatement()) {
            stmt.execute("INSERT INTO ALL_USERS VALUES ('SYS'), ('APPS')");
            stmt.execute("INSERT INTO APPS.FND_USER VALUES (0, 'SYSADMIN'), (1001, 'XXADMIN')");
            stmt.execute("INSERT INTO DBA_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES ('APPS', 'XX_TERMS', 'TABLE')");
            stmt.execute("INSERT INTO DBA_TABLES VALUES ('APPS', 'XX_TERMS'), ('APPS', 'XX_CODES'), ('APPS', 'XX_OTHER')");
            // Column IDs put MEANING before CODE in XX_CODES, so its first column by ID is not the
            // key column the spreadsheet names.
            stmt.execute("INSERT INTO DBA_TAB_COLUMNS VALUES ('APPS', 'XX_TERMS', 'TERM_ID', 'NUMBER', 22, 1),"
                    + " ('APPS', 'XX_TERMS', 'NAME', 'VARCHAR2', 30, 2), ('APPS', 'XX_TERMS', 'DUE_DAYS', 'NUMBER', 22, 3),"
                    + " ('APPS', 'XX_TERMS', 'LAST_UPDATE_DATE', 'DATE', 7, 4), ('APPS', 'XX_CODES', 'CODE', 'VARCHAR2', 10, 2),"
                    + " ('APPS', 'XX_CODES', 'MEANING', 'VARCHAR2', 30, 1), ('APPS', 'XX_CODES', 'CREATED_BY', 'NUMBER', 22, 3)");
            // This unique index on TERM_ID is the only key information XX_TERMS has, since its
            // spreadsheet row leaves KEY_COLUMNS blank.
            stmt.execute("INSERT INTO DBA_INDEXES VALUES ('APPS', 'XX_TERMS_U1', 'APPS', 'XX_TERMS', 'UNIQUE')");
            stmt.execute("INSERT INTO DBA_IND_COLUMNS VALUES ('APPS', 'XX_TERMS_U1', 'APPS', 'XX_TERMS', 'TERM_ID', 1)");
            stmt.execute("CREATE TABLE APPS.XX_TERMS (TERM_ID NUMBER(15), NAME VARCHAR2(30), DUE_DAYS NUMBER(15), LAST_UPDATE_DATE DATE)");
            // Row 2 takes dueDays, so SOURCE with 60 and TARGET with 45 differ only in DUE_DAYS.
            stmt.execute("INSERT INTO APPS.XX_TERMS VALUES (1, 'Net 30', 30, SYSDATE), (2, 'Net 60', " + dueDays + ", SYSDATE)");
            stmt.execute("CREATE TABLE APPS.XX_CODES (CODE VARCHAR2(10), MEANING VARCHAR2(30), CREATED_BY NUMBER(15))");
            // codes is spliced in as literal VALUES tuples, such as ('A', 'Alpha', 1001).
            stmt.execute("INSERT INTO APPS.XX_CODES VALUES " + codes);
        }
    }

    private static Connection open(String service) throws Exception {
        // Loading the class runs its static block, which registers the driver with DriverManager.
        Class.forName("oracle.jdbc.OracleDriver");
        // The URL has no SERVICE_NAME or SID, so the driver takes the text after the last slash,
        // for example SOURCE, as the H2 database name; the user and password are not checked.
        return DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/" + service, "apps", "apps");
    }

    /** Writes the setup-tables spreadsheet: a header row, then one row a table. */
    private static void writeSetupTables(File file, String[]... rows) throws Exception {
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("SetupTables", 0);
        String[] header = {"SEQ_NO", "APPLICATION", "TABLE_NAME", "KEY_COLUMNS", "COLUMNS_EXCLUDED", "COLUMNS_INCLUDED",
            "ENABLED", "COMMENTS", "CREATED_AFTER", "CREATED_BEFORE", "UPDATED_AFTER", "UPDATED_BEFORE", "CREATED_BY", "UPDATED_BY"};
        for (int i = 0; i < header.length; i++) {
            sheet.addCell(new Label(i, 0, header[i]));
        }
        for (int j = 0; j < rows.length; j++) {
            for (int i = 0; i < header.length; i++) {
                // Rows shorter than the header are padded with empty cells; a seven-value row
                // leaves columns 7 to 13 (COMMENTS through UPDATED_BY) blank.
                sheet.addCell(new Label(i, j + 1, i < rows[j].length ? rows[j][i] : ""));
            }
        }
        book.write();
        book.close();
    }

    /** The rows of a report sheet, a source row and a target row a key, by environment and first key column. */
    private static Map<String, Cell[]> rows(Sheet sheet) {
        Map<String, Cell[]> rows = new HashMap<>();
        // Rows are read in pairs from row 1; the r + 1 guard skips a trailing row that has no
        // partner.
        for (int r = 1; r + 1 < sheet.getRows(); r += 2) {
            // Column 2 holds the first key value. When one side has "-" (no such row there), the
            // other row's key is used, so both rows map under a key such as "SOURCE B" and "TARGET
            // B".
            String key = sheet.getCell(2, r).getContents().equals("-") ? sheet.getCell(2, r + 1).getContents() : sheet.getCell(2, r).getContents();
            rows.put(sheet.getCell(0, r).getContents() + " " + key, sheet.getRow(r));
            rows.put(sheet.getCell(0, r + 1).getContents() + " " + key, sheet.getRow(r + 1));
        }
        return rows;
    }

    private static void assertCell(String contents, Colour colour, Cell cell) {
        assertEquals(contents, cell.getContents());
        assertEquals(colour, cell.getCellFormat().getBackgroundColour());
    }

    @Test
    public void comparesTheApplicationsSetupTablesRowByRow() throws Exception {
        // The data differs in three ways: XX_TERMS row 2 has DUE_DAYS 60 against 45; XX_CODES B
        // exists only in SOURCE; and Z differs in MEANING but was created by user 0.
        fill("SOURCE", "60", "('A', 'Alpha', 1001), ('B', 'Beta', 1001), ('Z', 'Zulu', 0)");
        fill("TARGET", "45", "('A', 'Alpha', 1001), ('Z', 'Zeta', 0)");
        File dir = folder.getRoot();
        File resource = new File(dir, "resource");
        resource.mkdir();
        // The child JVM reads this copy from its own working folder; the test reads the shipped
        // file directly to learn the application name and file names.
        Files.copy(new File("resource/Config.properties").toPath(), new File(resource, "Config.properties").toPath());
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("resource/Config.properties")) {
            config.load(in);
        }
        String app = config.getProperty("APPLICATION_NAME");
        // The third row's application is APPLICATION_NAME plus "X", so XX_OTHER must get no sheet,
        // as checked at 445. The second row's thirteenth value lands in CREATED_BY.
        writeSetupTables(new File(resource, config.getProperty("SETUP_TABLES")),
                new String[]{"10", app, "XX_TERMS", "", "", "", "Y"},
                new String[]{"20", app, "XX_CODES", "CODE", "", "", "Y", "", "", "", "", "", "XXADMIN"},
                new String[]{"30", app + "X", "XX_OTHER", "", "", "", "Y"});

        // The child JVM uses the same java binary and classpath. oracle.standin.dir is made
        // absolute because the child's working folder differs and would otherwise resolve a
        // relative path elsewhere.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.io.tmpdir=" + dir.getAbsolutePath(),
                "-Doracle.standin.dir=" + new File(System.getProperty("oracle.standin.dir")).getAbsolutePath(),
                "validators.SetupValidator").directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "run.log")).start();
        // waitFor returns false if the three minutes pass. The exit code is not checked; run.log
        // holds the child's output.
        assertTrue(run.waitFor(180, TimeUnit.SECONDS));

        Workbook report = Workbook.getWorkbook(new File(dir, config.getProperty("COMPARISON_REPORT")));
        assertEquals(new HashSet<>(Arrays.asList("XX_TERMS", "XX_CODES")),
                new HashSet<>(Arrays.asList(report.getSheetNames())));

        Sheet terms = report.getSheet("XX_TERMS");
        assertEquals("Environment Status TERM_ID NAME DUE_DAYS", String.join(" ", contents(terms.getRow(0))));
        Map<String, Cell[]> rows = rows(terms);
        // Four entries: keys 1 and 2, each with a SOURCE row and a TARGET row.
        assertEquals(4, rows.size());
        assertCell("SUCCESS", Colour.GREEN, rows.get("SOURCE 1")[1]);
        assertCell("SUCCESS", Colour.GREEN, rows.get("TARGET 1")[1]);
        assertCell("FAILED", Colour.RED, rows.get("SOURCE 2")[1]);
        assertCell("FAILED", Colour.RED, rows.get("TARGET 2")[1]);
        // NAME matches on both sides, so only the differing DUE_DAYS cells are red while this cell
        // keeps the default background.
        assertCell("Net 60", Colour.DEFAULT_BACKGROUND, rows.get("TARGET 2")[3]);
        assertCell("60", Colour.RED, rows.get("SOURCE 2")[4]);
        assertCell("45", Colour.RED, rows.get("TARGET 2")[4]);

        // XX_CODES: key column from the spreadsheet (not its first column) heading the key, only the rows XXADMIN created
        assertEquals("Environment Status CODE MEANING", String.join(" ", contents(report.getSheet("XX_CODES").getRow(0))));
        rows = rows(report.getSheet("XX_CODES"));
        assertCell("SUCCESS", Colour.GREEN, rows.get("TARGET A")[1]);
        assertCell("FAILED", Colour.RED, rows.get("SOURCE B")[1]);
        assertCell("Beta", Colour.RED, rows.get("SOURCE B")[3]);
        assertCell("FAILED", Colour.RED, rows.get("TARGET B")[1]);
        // Z was created by user 0 (SYSADMIN), not XXADMIN, so the CREATED_BY filter leaves it out
        // even though its MEANING differs.
        assertFalse(rows.containsKey("SOURCE Z"));
        report.close();
    }

    private static String[] contents(Cell[] cells) {
        String[] contents = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            contents[i] = cells[i].getContents();
        }
        return contents;
    }

    /**
     * A fresh folder per test serves as the child's working folder, resource folder and temp dir.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
}
