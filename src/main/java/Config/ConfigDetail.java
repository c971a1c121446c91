package Config;

/**
 * A row of CONFIG_DETAIL for one category (DBO or AOL) of a configuration. The probe filter is
 * null until one is set or read, which tells getConfiguration that no row was found.
 */
public class ConfigDetail {

    public ConfigDetail(int configID, String category) {
        this.configID = configID;
        this.category = category;
    }

    /**
     * getConfigID
     *
     * @return
     */
    public int getConfigID() {
        return configID;
    }

    /**
     * setConfigID
     *
     * @param configID
     */
    public void setConfigID(int configID) {
        this.configID = configID;
    }

    /**
     * getCategory
     *
     * @return
     */
    public String getCategory() {
        return category;
    }

    /**
     * setCategory
     *
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * getModule
     *
     * @return
     */
    public String getModule() {
        return module;
    }

    /**
     * setModule
     *
     * @param module
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * getReportName
     *
     * @return
     */
    public String getReportName() {
        return reportName;
    }

    /**
     * setReportName
     *
     * @param reportName
     */
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * getProbeFilter
     *
     * @return
     */
    public String getProbeFilter() {
        return probeFilter;
    }

    /**
     * setProbeFilter
     *
     * @param probeFilter
     */
    public void setProbeFilter(String probeFilter) {
        this.probeFilter = probeFilter;
    }

    /**
     * getFilterType
     *
     * @return
     */
    public String getFilterType() {
        return filterType;
    }

    /**
     * setFilterType
     *
     * @param filterType
     */
    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * getInputFile
     *
     * @return
     */
    public String getInputFile() {
        return inputFile;
    }

    /**
     * setInputFile
     *
     * @param inputFile
     */
    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * getObjectType
     *
     * @return
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * setObjectType
     *
     * @param objectType
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * getDaysLastModified
     *
     * @return
     */
    public int getDaysLastModified() {
        return daysLastModified;
    }

    /**
     * setDaysLastModified
     *
     * @param daysLastModified
     */
    public void setDaysLastModified(int daysLastModified) {
        this.daysLastModified = daysLastModified;
    }

    /**
     * getModifiedBy
     *
     * @return
     */
    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * setModifiedBy
     *
     * @param modifiedBy
     */
    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    private int configID;
    private String category = "";
    private String module = "";
    private String reportName = "";
    private String probeFilter;
    private String filterType = "";
    private String inputFile = "";
    private String objectType = "";
    private int daysLastModified = 99999;
    private String modifiedBy = "";
}
