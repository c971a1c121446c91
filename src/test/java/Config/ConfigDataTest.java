/*
 * Checks against the database behind ConfigData that a detail saved with its header through
 * saveConfiguration comes back whole from getConfigDetail, and that saving it again after a change
 * updates its single row rather than adding a second.
 */
package Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

public class ConfigDataTest {

    @Test
    public void detailSavedThroughConfigurationLoadsWholeAndSavesInPlace() throws Exception {
        ConfigData configData = new ConfigData();
        ConfigHeader header = new ConfigHeader(0);
        // The nanoTime suffix gives each run its own configuration name, so rows left by an
        // earlier run do not clash with this one.
        header.setConfigName("detail" + System.nanoTime());
        header.setApplication("APP");
        header.setServerType("ORACLE");
        int configID = configData.saveConfigHeader(header);
        ConfigDetail detail = new ConfigDetail(configID, "AOL");
        detail.setModule("FND");
        detail.setReportName("Lookups");
        detail.setProbeFilter("XX%");
        detail.setFilterType("PATTERN");
        Configuration config = new Configuration();
        config.setConfigHeader(header);
        config.addConfigDetail("AOL", detail);
        configData.saveConfiguration(config);

        ConfigDetail loaded = configData.getConfigDetail(configID, "AOL");
        assertEquals("FND", loaded.getModule());
        assertEquals("Lookups", loaded.getReportName());
        assertEquals("PATTERN", loaded.getFilterType());

        loaded.setProbeFilter("YY%");
        config.addConfigDetail("AOL", loaded);
        configData.saveConfiguration(config);
        ResultSet rs = configData.getConfigDetails(configID, "AOL");
        // Exactly one row must come back for this ID and category, with the changed filter YY% in
        // its third column; a second row would mean the save inserted instead of updating.
        assertTrue(rs.next());
        assertEquals("YY%", rs.getString(3));
        assertFalse(rs.next());
    }
}
