package utils;

import java.io.Serializable;

/**
 * The licence stored in resource/License.dat: the key, who and where it is registered to, its
 * dates and its status.
 */
public class License implements Serializable {

    /**
     * getProductKey
     *
     * @return
     */
    public String getProductKey() {
        return productKey;
    }

    /**
     * setProductKey
     *
     * @param productKey
     */
    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * getLicenseType
     *
     * @return
     */
    public String getLicenseType() {
        return licenseType;
    }

    /**
     * setLicenseType
     *
     * @param licenseType
     */
    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * setMACAddress
     *
     * @param MACAddress
     */
    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    /**
     * getMachineName
     *
     * @return
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * setMachineName
     *
     * @param machineName
     */
    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    /**
     * getUserName
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * setUserName
     *
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getLicenseetName
     *
     * @return
     */
    public String getLicenseetName() {
        return licenseeName;
    }

    /**
     * setLicenseeName
     *
     * @param licenseeName
     */
    public void setLicenseeName(String licenseeName) {
        this.licenseeName = licenseeName;
    }

    /**
     * setCompany
     *
     * @param company
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * setStartDate
     *
     * @param startDate
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * getEndDate
     *
     * @return
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * setEndDate
     *
     * @param endDate
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * getStatus
     *
     * @return
     */
    public String getStatus() {
        return status;
    }

    /**
     * setStatus
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * setStatusMsg
     *
     * @param statusMsg
     */
    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    private static final long serialVersionUID = 1L;
    private String productKey;
    private String licenseType;
    private String MACAddress;
    private String machineName;
    private String userName;
    private String licenseeName;
    private String company;
    private String startDate;
    private String endDate;
    private String status = "";
    private String statusMsg;
}
