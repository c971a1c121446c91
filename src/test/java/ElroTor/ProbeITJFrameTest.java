/*
 * Checks the main window's configuration editing and Execute by driving it through WindowDriver
 * and reading the stored result through ConfigData. saveThreeDetails saves one header with a DBO,
 * a FILE and a DATA detail and returns the ID found by name, application and server type. The save
 * test reads every field back, reloads the configuration into the form, deletes the FILE detail
 * and then the whole configuration; the execute test checks that Execute adds one progress row per
 * detail.
 */
package ElroTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Config.ConfigData;
import Config.ConfigDetail;
import Config.Configuration;
import Config.DataConfigDetail;
import Config.FileConfigDetail;

import java.sql.ResultSet;

import javax.swing.JTable;

import org.junit.Test;

public class ProbeITJFrameTest {

    /** Saves a header with a DBO, a FILE and a DATA detail through the window's own Save. */
    private int saveThreeDetails(WindowDriver window, String name) throws Exception {
        window.press("jButtonNew");
        window.header(name, "APP", "MYSQL", "//127.0.0.1/src", "su", "sp", "//127.0.0.1/trg", "tu", "tp");
        window.choose("jComboBoxCategory", "DBO");
        // Every DBO field gets a value, so each getter can be checked after reload.
        window.type("jTextFieldModule", "HR", "jTextFieldReportName", "Objects", "jTextFieldProbeFilter", "EMP%",
                "jTextFieldObjectType", "TABLE", "jTextFieldDaysLastModified", "30", "jTextFieldModifiedBy", "scott");
        window.choose("jComboBoxFilterType", "PATTERN");
        window.press("jButtonSave");
        window.choose("jComboBoxCategory", "FILE");
        window.type("jTextFieldModule", "BIN", "jTextFieldReportName", "Files", "jTextFieldProbeFilter", "*.sh",
                "jTextFieldSourceDir", "/opt/src", "jTextFieldTargetDir", "/opt/trg");
        window.choose("jComboBoxFilterType", "FILE");
        // Unticked Recursive is stored as "N", as the save test asserts.
        window.tick("jCheckBoxRecursive", false);
        window.press("jButtonSave");
        window.choose("jComboBoxCategory", "DATA");
        window.type("jTextFieldModule", "GL", "jTextFieldReportName", "Rows", "jTextAreaSourceQuery", "SELECT 1 A",
                "jTextAreaTargetQuery", "SELECT 2 A", "jTextFieldColumnList", "A", "jTextFieldKeyColumns", "A");
        // Ticked Exception Only is stored as "Y".
        window.tick("jCheckBoxExceptionOnly", true);
        window.press("jButtonSave");
        // The nanoTime-based name makes this lookup match the configuration just saved.
        return new ConfigData().getConfigID(name, "APP", "MYSQL");
    }

    @Test
    public void savedConfigurationLoadsBackAndDeletes() throws Exception {
        WindowDriver window = new WindowDriver();
        String name = "save" + System.nanoTime();
        int configID = saveThreeDetails(window, name);
        // A positive ID means the header was found; the delete check later expects 0 once it is
        // gone.
        assertTrue(configID > 0);

        ConfigData configData = new ConfigData();
        Configuration config = configData.getConfiguration(configID);
        assertEquals("//127.0.0.1/trg", config.getConfigHeader().getTargetServer());
        assertEquals("sp", config.getConfigHeader().getSourcePassword());
        ConfigDetail dbo = config.getConfigDetail("DBO");
        assertEquals("HR", dbo.getModule());
        assertEquals("Objects", dbo.getReportName());
        assertEquals("EMP%", dbo.getProbeFilter());
        assertEquals("PATTERN", dbo.getFilterType());
        assertEquals("TABLE", dbo.getObjectType());
        assertEquals(30, dbo.getDaysLastModified());
        assertEquals("scott", dbo.getModifiedBy());
        FileConfigDetail file = config.getFileConfigDetail();
        assertEquals("BIN", file.getModule());
        assertEquals("FILE", file.getFilterType());
        assertEquals("/opt/trg", file.getTargetDir());
        assertEquals("N", file.getRecursiveSearch());
        DataConfigDetail data = config.getDataConfigDetail();
        assertEquals("Rows", data.getReportName());
        assertEquals("SELECT 2 A", data.getTargetDataQuery());
        assertEquals("Y", data.getExceptionOnly());
        // Only the three saved categories are present; AOL has no detail.
        assertFalse(config.getConfigDetails().containsKey("AOL"));

        // Selecting the row loads it into the form, one category at a time
        window.press("jButtonNew");
        // New clears the form first, so the values read next must come from selecting the saved
        // row.
        window.select(configID);
        window.choose("jComboBoxCategory", "FILE");
        assertEquals(name, window.text("jTextFieldConfigName"));
        assertEquals("/opt/src", window.text("jTextFieldSourceDir"));
        window.choose("jComboBoxCategory", "DBO");
        assertEquals("EMP%", window.text("jTextFieldProbeFilter"));

        window.choose("jComboBoxCategory", "FILE");
        // With FILE showing, Delete Detail removes only that category's detail.
        window.press("jButtonDeleteDetail");
        assertFalse(configData.getConfiguration(configID).getConfigDetails().containsKey("FILE"));

        window.select(configID);
        // Deleting the header also removes its details and queries: the lookup returns 0, no DBO
        // rows remain and the source query reads empty.
        window.press("jButtonDelete");
        assertEquals(0, configData.getConfigID(name, "APP", "MYSQL"));
        ResultSet rs = configData.getConfigDetails(configID, "DBO");
        assertFalse(rs.next());
        assertEquals("", configData.getDataQuery(configID, "SOURCE_QUERY"));
    }

    @Test
    public void executeStartsOneRowPerDetail() throws Exception {
        WindowDriver window = new WindowDriver();
        int configID = saveThreeDetails(window, "run" + System.nanoTime());
        window.select(configID);
        // Rows are checked right after pressing, without waiting for the runs to end.
        window.press("jButtonExecute");
        JTable table = window.component("jTableExecution");
        // One row per category, each with a progress bar in column 4; the row order is not
        // asserted, so categories are gathered into a string and checked by containment.
        assertEquals(3, (int) WindowDriver.onEdt(table::getRowCount));
        String categories = "";
        for (int row = 0; row < 3; row++) {
            categories += table.getValueAt(row, 1) + ",";
            assertTrue(table.getValueAt(row, 4) instanceof ProbeITProgressBar);
        }
        assertTrue(categories.contains("DBO,") && categories.contains("FILE,") && categories.contains("DATA,"));
    }
}
