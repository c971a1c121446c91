package Config;

/**
 * A row of CONFIG_HEADER: the configuration's name, application, server type and the source and
 * target servers with their users and passwords.
 */
public class ConfigHeader {

    public ConfigHeader(int configID) {
        this.configID = configID;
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
     * getConfigName
     *
     * @return
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * setConfigName
     *
     * @param configName
     */
    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * getApplication
     *
     * @return
     */
    public String getApplication() {
        return application;
    }

    /**
     * setApplication
     *
     * @param application
     */
    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * getServerType
     *
     * @return
     */
    public String getServerType() {
        return serverType;
    }

    /**
     * setServerType
     *
     * @param serverType
     */
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /**
     * getSourceServer
     *
     * @return
     */
    public String getSourceServer() {
        return sourceServer;
    }

    /**
     * setSourceServer
     *
     * @param sourceServer
     */
    public void setSourceServer(String sourceServer) {
        this.sourceServer = sourceServer;
    }

    /**
     * getSourceUser
     *
     * @return
     */
    public String getSourceUser() {
        return sourceUser;
    }

    /**
     * setSourceUser
     *
     * @param sourceUser
     */
    public void setSourceUser(String sourceUser) {
        this.sourceUser = sourceUser;
    }

    /**
     * getSourcePassword
     *
     * @return
     */
    public String getSourcePassword() {
        return sourcePassword;
    }

    /**
     * setSourcePassword
     *
     * @param sourcePassword
     */
    public void setSourcePassword(String sourcePassword) {
        this.sourcePassword = sourcePassword;
    }

    /**
     * getTargetServer
     *
     * @return
     */
    public String getTargetServer() {
        return targetServer;
    }

    /**
     * setTargetServer
     *
     * @param targetServer
     */
    public void setTargetServer(String targetServer) {
        this.targetServer = targetServer;
    }

    /**
     * getTargetUser
     *
     * @return
     */
    public String getTargetUser() {
        return targetUser;
    }

    /**
     * setTargetUser
     *
     * @param targetUser
     */
    public void setTargetUser(String targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * getTargetPassword
     *
     * @return
     */
    public String getTargetPassword() {
        return targetPassword;
    }

    /**
     * setTargetPassword
     *
     * @param targetPassword
     */
    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    private int configID;
    private String configName = "";
    private String application = "";
    private String serverType = "";
    private String sourceServer = "";
    private String sourceUser = "";
    private String sourcePassword = "";
    private String targetServer = "";
    private String targetUser = "";
    private String targetPassword = "";
}
