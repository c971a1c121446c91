package Config;

/**
 * A CONFIG_DETAIL row of the FILE category, with the source and target folders it compares.
 */
public class FileConfigDetail extends ConfigDetail {

    public FileConfigDetail() {
        super(0, "FILE");
    }

    /**
     * getSourceDir
     *
     * @return
     */
    public String getSourceDir() {
        return sourceDir;
    }

    /**
     * setSourceDir
     *
     * @param sourceDir
     */
    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    /**
     * getTargetDir
     *
     * @return
     */
    public String getTargetDir() {
        return targetDir;
    }

    /**
     * setTargetDir
     *
     * @param targetDir
     */
    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    /**
     * getRecursiveSearch
     *
     * @return
     */
    public String getRecursiveSearch() {
        return recursiveSearch;
    }

    /**
     * setRecursiveSearch
     *
     * @param recursiveSearch
     */
    public void setRecursiveSearch(String recursiveSearch) {
        this.recursiveSearch = recursiveSearch;
    }

    private String sourceDir = "";
    private String targetDir = "";
    private String recursiveSearch = "Y";
}
