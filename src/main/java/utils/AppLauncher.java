/*
 * Starts the desktop application and manages a license stored with Java serialization in
 * resource/License.dat. main first checks that the file holds a license registered to the current
 * user@host whose end date has not passed. If it does, main compares the built-in version string
 * with one fetched from a web service and either hands over to an update manager or opens the main
 * window on the event thread; if not, it opens the key activation window. Writing a license stamps
 * it with this machine's MAC address, host name and user name, and the read path checks the last
 * two. main and launchKeyActivation share the static license field.
 */
package utils;

import ElroTor.ProbeITJFrame;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

public class AppLauncher {

    /**
     * Compared by exact string equality with the fetched version, so any difference, higher or
     * lower, counts as a new version.
     */
    private static final String version = "1.0.0";
    /**
     * Assigned by main and launchKeyActivation; launchProbeIT uses its own parameter, which hides
     * this field.
     */
    private static License license;
    /**
     * Log4j logger filed under ObjectListParser's class name, so this class's messages appear
     * under that category.
     */
    final static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ObjectListParser.class);

    /**
     * getVersion
     * 
     * @return
     */
    public static String getVersion() {
        return version;
    }
    
    /**
     * getLatestVersion
     * 
     * @return
     */
    public static String getLatestVersion() {
        // Start Get Version
        
        String requestString = "request=version&product_name=ProbeIT";
        // Stays empty if the call throws; splitting "" gives one empty element, no "version=" is
        // found and the method returns "".
        String responseString = "";
        String version= "";
        // The same ProductKey class serves here only to make the web-service call.
        ProductKey product = new ProductKey();
        
        //Report Version Request
        try {
            responseString = product.callWebService(requestString);
        } catch (Exception ex) {
            logger.error(ex);
        }
        
        // Parse Response String
        String[] results = responseString.split(",");

        // Start Looping Response String
        for (String result : results) {

            logger.debug(result);
            // The response is read as comma-separated key=value pairs, and each match overwrites
            // the last, so the final one wins: "status=ok,version=1.0.1" gives "1.0.1".
            if (result.contains("version=")) {
                version = result.replaceAll("version=", "");
            }
        }
        return version;
    }

    /**
     * launchKeyActivation
     */
    public void launchKeyActivation() {
        // The body runs later on the event thread, so this method returns before the window
        // appears.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays an empty License when no file matches this user and host; otherwise
                    // the file's license replaces it and goes to the key window.
                    license = new License();
                    ProductKey key = null;

                    if (hasLicenseKey()) {
                        license = readLicenseData();
                        key = new ProductKey(license);
                    } else {
                        key = new ProductKey();
                    }
                    ImageIcon img = new ImageIcon("resource/Favicon.jpg");
                    key.setIconImage(img.getImage());
                    key.setVisible(true);
                    key.setVisible(true);
                } catch (SocketException ex) {
                    logger.error("Error in launchKeyActivation =>" + ex);
                }
            }
        });
    }
    
    /**
     * Makes a blocking web-service call; main calls it before any window opens.
     */
    public static boolean isNewVersionAvailable(){
                 
            boolean retVal= false;
            
            String currentVersion = AppLauncher.getVersion();
            String latestVersion = AppLauncher.getLatestVersion();
            
            // An empty latest version (none published, or the service not reached) is no new one
            if(!latestVersion.isEmpty() && !currentVersion.equals(latestVersion)){
                retVal= true;
            }
               
            return retVal;
    }
    
    /**
     * launchUpdateMgr
     */
    public void launchUpdateMgr(License license) {
    }
    /**
     * launchProbeIT
     */
    public void launchProbeIT(License license) {
        
        // Nimbus is chosen only if installed, otherwise the default look and feel stays; it is set
        // before the frame is built so the frame picks it up.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The frame is built and shown on the event thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProbeITJFrame probeIT = new ProbeITJFrame(license);
                ImageIcon img = new ImageIcon("resource/Favicon.jpg");
                
                license.getLicenseType();
                
                // Appends the licensee to the frame's own title, so a title T becomes "T (Licensed
                // for Name)".
                String title = probeIT.getTitle()+ " (Licensed for " + license.getLicenseetName()+ ")";
                probeIT.setTitle(title);
                probeIT.setIconImage(img.getImage());
                probeIT.setVisible(true);
            }
        });
    }

    /**
     * hasLicenseKey
     * 
     * @return
     * @throws SocketException
     */
    public boolean hasLicenseKey() throws SocketException {

        // True only when the file exists and its user@machine equals the current one, as in
        // "user@hostA" matching "user@hostA"; the end date is not checked, and any exception
        // leaves false.
        boolean retVal = false;

        License license = null;
        String currMachine = "";
        String currUser = "";
        String currCredential = "";

        String regCredential = "";

        try {
            license = readLicenseData();
            currMachine = getMachineName();
            currUser = getUserName();
            currCredential = currUser + "@" + currMachine;
            logger.debug("currUser@currMachine=" + currCredential);
            if (license == null) {
                retVal = false;
            } else {

                String regMachine = license.getMachineName();
                String reguser = license.getUserName();
                regCredential = reguser + "@" + regMachine;
                logger.debug("reguser@regMachine=" + regCredential);

                retVal = currCredential.equals(regCredential);
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * hasValidLicenseKey
     * 
     * @return
     * @throws SocketException
     */
    public boolean hasValidLicenseKey() throws SocketException {

        // Same credential match as hasLicenseKey, plus an end-date check that can write the
        // license back as expired.
        boolean retVal = false;

        License license = null;
        String currMachine = "";
        String currUser = "";
        String currCredential = "";


        String regCredential = "";

        try {
            logger.debug("Before reading License Data");
            license = readLicenseData();
            logger.debug("license=" + license);
            currMachine = getMachineName();
            currUser = getUserName();
            currCredential = currUser + "@" + currMachine;
            logger.debug("currUser@currMachine=" + currCredential);

            logger.debug("license=" + license);
            if (license == null) {
                retVal = false;
            } else {

                String regMachine = license.getMachineName();
                String reguser = license.getUserName();
                // Parsed before the credential test, so a malformed end date throws
                // ParseException, which is caught below and returns false.
                Date endDate = toDate(license.getEndDate());
                Date currDate = new Date();
              

                regCredential = reguser + "@" + regMachine;
                logger.debug("currCredential=" + currCredential);
                logger.debug("regCredential=" + regCredential);

                if (currCredential.equals(regCredential)) {

                    logger.debug("Jorin  1 endDate=" + endDate);
                    logger.debug("Jorin  1 currDate=" + currDate);
                    // The end date parses to local midnight at the start of that day, so a license
                    // expires as that day begins: any later time on it already compares greater.
                    if (endDate.compareTo(currDate) < 0) {
                        logger.debug("Jorin  2");
                        retVal = false;
                        license.setStatus("Expired");
                        license.setStatusMsg("Your License Key is expired.");
                        // Writing back also restamps MAC address, host and user from the current
                        // machine, then the file holds status "Expired".
                        storeLicenseData(license);
                    } else {
                        logger.debug("Jorin  3");
                        retVal = true;
                    }
                }
            }
        } catch (SocketException | ParseException e) {
        }

        return retVal;
    }

    /**
     * toDate
     * 
     * @param dateInString
     * @return
     */
    public static synchronized Date toDate(String dateInString) throws ParseException {
        // A new formatter on each call, and the method is synchronized; parsing is lenient by
        // default, so an out-of-range field such as month 13 rolls into the next year.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = (Date) formatter.parse(dateInString);
        return date;
    }

    /**
     * toString
     * 
     * @param date
     */
    public static String toString(Date date) {

        // Same pattern as toDate, so toDate(toString(d)) gives d's day at midnight.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String dateString = format.format(date);
        return dateString;

    }

    /**
     * getMacAddress
     * 
     * @return
     */
    public String getMacAddress() throws SocketException {

        String macAddress = "";
        try {

            InetAddress ip = InetAddress.getLocalHost();
            logger.debug("Current IP address : " + ip.getHostAddress());

            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            // Some local addresses have no interface or no hardware address
            byte[] mac = network == null ? null : network.getHardwareAddress();

            logger.debug("Current MAC address : ");
            StringBuilder sb = new StringBuilder();

            if (mac != null) {
                for (int i = 0; i < mac.length; i++) {
                    // Each byte becomes two upper-case hex digits joined by dashes, so bytes 0x0A
                    // and 0x1B give "0A-1B"; a signed byte still prints as two digits because %02X
                    // formats it unsigned.
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
            }
            logger.debug(sb.toString());
            macAddress = sb.toString();

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Empty when the lookup fails or no interface or hardware address is found.
        return macAddress;
    }

    /**
     * getMachineName
     * 
     * @return
     */
    public String getMachineName() throws SocketException {

        String hostname = "Unknown";

        try {
            InetAddress addr;
            addr = InetAddress.getLocalHost();
            // The canonical name may need a reverse name lookup; the result stays "Unknown" only
            // if the local host can't be resolved.
            hostname = addr.getCanonicalHostName();
        } catch (UnknownHostException ex) {
            logger.error("Hostname can not be resolved");
        }
        return hostname;
    }

    public String getUserName() throws SocketException {

        String username = "Unknown";

        try {
            // Standard JVM property naming the account that runs the process.
            username = System.getProperty("user.name");
        } catch (Exception ex) {
            logger.error("username can not be resolved");
        }

        return username;
    }

    /**
     * readLicenseData
     * 
     * @return
     */
    public static License readLicenseData() {

        // A relative path, resolved against the working directory, which is why the absolute path
        // is logged.
        String fileName = "resource/License.dat";

        License license = null;

        File file = new File(fileName);

        logger.debug("Absolute Path =" + file.getAbsolutePath());

        if (file.exists()) {
            logger.debug("File Exists =");
        }

        try {
            FileInputStream fis = new FileInputStream(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);

            // Returns null when the file is missing or unreadable, or when it holds something
            // other than a License; the error message goes to stderr and the log.
            license = (License) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            System.err.println(e.getMessage());

            logger.error(e.getMessage());
        }

        logger.debug("license =" + license);

        return license;
    }

    /**
     * storeLicenseData
     * 
     * @param productKey
     * @param licenseeName
     * @param company
     * @param startDate
     * @param endDate
     */
    public License storeLicenseData(String productKey, String licenseeName, String company, String startDate, String endDate) {
        
        
        // Opening the stream replaces any existing license file with this new one.
        String fileName = "resource/License.dat";

        License license = new License();
        String macAddress = "";
        String machineName = "";
        String userName = "";
        String licenseType = "";

        try {

            // Only this exact key sets the type to "Trial Version"; any other key leaves it empty.
            if (productKey.equals("CRUI-SEIT-TRIA-LKEY")) {
                licenseType = "Trial Version";
            }

            license.setLicenseType(licenseType);
            // The License is returned even if writing fails, holding only the fields set before
            // the failure.
            FileOutputStream fos = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            license.setProductKey(productKey);
            macAddress = getMacAddress();
            license.setMACAddress(macAddress);

            machineName = getMachineName();
            license.setMachineName(machineName);

            userName = getUserName();
            license.setUserName(userName);

            license.setLicenseeName(licenseeName);
            license.setCompany(company);
            logger.debug("startDate=" + startDate);
            logger.debug("endDate=" + endDate);

            license.setStartDate(startDate);
            license.setEndDate(endDate);

            oos.writeObject(license);
            oos.close();
            fos.close();

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        return (license);
    }

    /**
     * storeLicenseData
     * 
     * @param license
     */
    public License storeLicenseData(License license) {

        String fileName = "resource/License.dat";

        String macAddress = "";
        String machineName = "";
        String userName = "";

        try {

            logger.debug("Before writing into the file 1");

            // Only this key changes the type; for any other key the type already in the object is
            // kept.
            if (license.getProductKey().equals("PROB-EITT-RIAL-KEY1")) {
                license.setLicenseType("Trial Version");
            }
            
            logger.debug("Before writing into the file 2");

            FileOutputStream fos = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // Stamps are refreshed on every write, so the stored license always matches the host
            // and user that wrote it.
            macAddress = getMacAddress();
            license.setMACAddress(macAddress);

            machineName = getMachineName();
            license.setMachineName(machineName);

            userName = getUserName();
            license.setUserName(userName);

            oos.writeObject(license);
            fos.close();
            logger.debug(" After into the file");
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        return (license);
    }

    /**
     * @param args
     */
    public static void main(String[] args) throws SocketException {

        AppLauncher launcher = new AppLauncher();

        // A missing, mismatched or expired license, or an unparsable end date, all lead to key
        // activation instead.
        if (launcher.hasValidLicenseKey()) {
            license = new License();
            // Reads the file again, the same one hasValidLicenseKey just accepted.
            license = AppLauncher.readLicenseData();
            logger.debug("License End Date=" + license.getEndDate());
            boolean newVer = AppLauncher.isNewVersionAvailable();
            
            if (newVer) {
                // A latest version is known and differs from the current one: launch the update manager.
                UpdateManager updateManager = new UpdateManager(launcher);
                updateManager.launchNewVersion();
            }else {
                // Versions match, or no latest version is known: launch the main window.
                 System.out.print("Print License ");
                 logger.debug(license);
                 launcher.launchProbeIT(license);
            }
        } else {
            launcher.launchKeyActivation();
        }
    }

}
