package Config;

/**
 * A CONFIG_DATA_QUERIES row: the source and target queries of a DATA report, the columns it
 * compares and the key columns that pair the rows. The source query is null until one is set or
 * read, which tells getConfiguration that no row was found.
 */
public class DataConfigDetail extends ConfigDetail {

    public DataConfigDetail() {
        super(0, "DATA");
    }

    /**
     * getSourceDataQuery
     *
     * @return
     */
    public String getSourceDataQuery() {
        return sourceDataQuery;
    }

    /**
     * setSourceDataQuery
     *
     * @param sourceDataQuery
     */
    public void setSourceDataQuery(String sourceDataQuery) {
        this.sourceDataQuery = sourceDataQuery;
    }

    /**
     * getTargetDataQuery
     *
     * @return
     */
    public String getTargetDataQuery() {
        return targetDataQuery;
    }

    /**
     * setTargetDataQuery
     *
     * @param targetDataQuery
     */
    public void setTargetDataQuery(String targetDataQuery) {
        this.targetDataQuery = targetDataQuery;
    }

    /**
     * getDataColumnList
     *
     * @return
     */
    public String getDataColumnList() {
        return dataColumnList;
    }

    /**
     * setDataColumnList
     *
     * @param dataColumnList
     */
    public void setDataColumnList(String dataColumnList) {
        this.dataColumnList = dataColumnList;
    }

    /**
     * getDataKeyColumns
     *
     * @return
     */
    public String getDataKeyColumns() {
        return dataKeyColumns;
    }

    /**
     * setDataKeyColumns
     *
     * @param dataKeyColumns
     */
    public void setDataKeyColumns(String dataKeyColumns) {
        this.dataKeyColumns = dataKeyColumns;
    }

    /**
     * getExceptionOnly
     *
     * @return
     */
    public String getExceptionOnly() {
        return exceptionOnly;
    }

    /**
     * setExceptionOnly
     *
     * @param exceptionOnly
     */
    public void setExceptionOnly(String exceptionOnly) {
        this.exceptionOnly = exceptionOnly;
    }

    private String sourceDataQuery;
    private String targetDataQuery = "";
    private String dataColumnList = "";
    private String dataKeyColumns = "";
    private String exceptionOnly = "N";
}
