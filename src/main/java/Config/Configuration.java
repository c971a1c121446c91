package Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration as the main window edits it: its header and its details, one per category,
 * keyed "DBO", "AOL", "FILE" and "DATA".
 */
public class Configuration {

    /**
     * getConfigHeader
     *
     * @return
     */
    public ConfigHeader getConfigHeader() {
        return configHeader;
    }

    /**
     * setConfigHeader
     *
     * @param configHeader
     */
    public void setConfigHeader(ConfigHeader configHeader) {
        this.configHeader = configHeader;
    }

    /**
     * getConfigDetails
     *
     * @return
     */
    public Map<String, ConfigDetail> getConfigDetails() {
        return configDetails;
    }

    /**
     * getConfigDetail
     *
     * @param category
     * @return
     */
    public ConfigDetail getConfigDetail(String category) {
        return configDetails.get(category);
    }

    /**
     * getFileConfigDetail
     *
     * @return
     */
    public FileConfigDetail getFileConfigDetail() {
        return (FileConfigDetail) configDetails.get("FILE");
    }

    /**
     * getDataConfigDetail
     *
     * @return
     */
    public DataConfigDetail getDataConfigDetail() {
        return (DataConfigDetail) configDetails.get("DATA");
    }

    /**
     * addConfigDetail
     *
     * @param category
     * @param configDetail
     */
    public void addConfigDetail(String category, ConfigDetail configDetail) {
        configDetails.put(category, configDetail);
    }

    /**
     * addFileConfigDetail
     *
     * @param fileConfigDetail
     */
    public void addFileConfigDetail(FileConfigDetail fileConfigDetail) {
        configDetails.put("FILE", fileConfigDetail);
    }

    /**
     * addDataConfigDetail
     *
     * @param dataConfigDetail
     */
    public void addDataConfigDetail(DataConfigDetail dataConfigDetail) {
        configDetails.put("DATA", dataConfigDetail);
    }

    private ConfigHeader configHeader;
    private final Map<String, ConfigDetail> configDetails = new LinkedHashMap<>();
}
