/*
 * Compares the files under a source directory and a target directory, on two servers reached over
 * SSH, and writes the result to an Excel report. process() drives the work in a fixed order. It
 * opens a fresh embedded Derby database in the temp directory and creates the
 * APPLICATION_FILES_DETAIL table. It then lists both directories in parallel, storing one row per
 * file with its permissions, owner, size, time and MD5. Next it reads the rows back by
 * sub-directory, type and name, and writes paired source/target lines to the workbook. Last it
 * shuts the database down and deletes its folder. Settings are copied from ConfigData into fields
 * by initialize(), which every constructor calls, so every later method depends on it.
 */
package validators;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;

import utils.ExcelHandler;
import utils.ExecutionService;
import utils.FileAttributes;
import utils.FileSystemAccess;

public class FileValidator {

    static final Logger logger = Logger.getLogger(FileValidator.class);
    private ConfigData config;
    private JTextArea executionLog;
    private JProgressBar progressBar;
    private ProbeITProgressBar probeITProgressBar;
    private JTable table;
    private String embeddedDBName;
    private String derbyDriver;
    private Connection embeddedDB;
    private String basePath;
    private String sourceHost;
    private String sourceUser;
    private String sourcePswd;
    private String sourceSrvr;
    private String sourcePath;
    private String dirs;
    private String fileExt;
    private String targetHost;
    private String targetUser;
    private String targetPswd;
    private String targetSrvr;
    private String targetPath;
    private String currentPassword;
    private String searchPattern;
    private String filterType;
    private String objectListFileName;
    private String objectTypes;
    private String objectType;
    private String comparisonReport;
    private int deploymentDays;
    private String recursiveSearch;
    private ExcelHandler excel;

    /**
     * JSch callback that answers host-key questions with no and login prompts with yes.
     */
    public class MyUserInfo implements UserInfo {

        /**
         * Copied from the outer currentPassword when the instance is created, so later changes to
         * that field do not reach an existing instance.
         */
        String passwd = currentPassword;

        @Override
        public String getPassword() {
            return passwd;
        }

        @Override
        public boolean promptYesNo(String str) {
            // Returning false refuses any yes/no question, such as accepting an unknown host key.
            return false;
        }

        @Override
        public String getPassphrase() {
            return null;
        }

        @Override
        public boolean promptPassphrase(String message) {
            // Returning true tells JSch to go on and ask getPassphrase(), which supplies null.
            return true;
        }

        @Override
        public boolean promptPassword(String message) {
            // Returning true makes JSch read the password from getPassword().
            return true;
        }

        @Override
        public void showMessage(String message) {
        }
    }

    /**
     * Constructor for callers that report progress on a plain progress bar only; logMessage() then
     * does nothing because executionLog stays null.
     */
    public FileValidator(ConfigData config, JProgressBar progressBar) {
        this.config = config;
        this.progressBar = progressBar;
        initialize();
    }

    public FileValidator(ConfigData config, JTextArea executionLog, JProgressBar progressBar) {
        this.config = config;
        this.executionLog = executionLog;
        this.progressBar = progressBar;
        initialize();
    }

    /**
     * Constructor used when progress is drawn in a table cell; updateProgress() repaints the
     * table, so table must be non-null whenever probeITProgressBar is.
     */
    public FileValidator(ConfigData config, JTextArea executionLog, ProbeITProgressBar probeITProgressBar, JTable table) {
        this.config = config;
        this.executionLog = executionLog;
        this.probeITProgressBar = probeITProgressBar;
        this.table = table;
        initialize();
    }

    /**
     * Keeps an earlier report by renaming it with its own last-modified time, so that the new
     * report can take the plain name. For example, Report.xlsx becomes Report_<yyyy-MM-dd
     * HH-mm-ss>.xlsx. A missing file is left alone.
     */
    void archiveFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            String timeStamp = sdf.format(file.lastModified());
            // The suffix is stripped before the timestamp is added, so the archived name still
            // ends in .xlsx.
            String archiveFilePath = filePath.replaceAll(".xlsx", "");
            archiveFilePath = archiveFilePath + "_" + timeStamp + ".xlsx";
            File archiveFile = new File(archiveFilePath);
            file.renameTo(archiveFile);
        }
    }

    public FileValidator(ConfigData config) {
        this.config = config;
        this.initialize();
    }

    /**
     * Uses a default-constructed ConfigData, as main() does.
     */
    public FileValidator() {
        this.config = new ConfigData();
        this.initialize();
    }

    /**
     * Copies every setting the other methods need into fields, prepares the output folder and
     * names the database. An IOException while reading resource/Config.properties is swallowed,
     * which leaves derbyDriver and all later fields null.
     */
    public final void initialize() {
        Properties prop = new Properties();
        try {
            // The path is relative to the process working directory.
            prop.load(new FileInputStream("resource/Config.properties"));
            derbyDriver = prop.getProperty("DERBY_DRIVER");
            sourceHost = config.getSourceServer();
            sourceSrvr = config.getSourceServer();
            sourceUser = config.getSourceUser();
            sourcePswd = config.getSourcePassword();
            targetHost = config.getTargetServer();
            targetSrvr = config.getTargetServer();
            targetUser = config.getTargetUser();
            targetPswd = config.getTargetPassword();
            searchPattern = config.getProbeFilter();
            // The probe filter acts both as the search pattern and as the file-name pattern that
            // generateReport() turns into a LIKE clause.
            fileExt = searchPattern;
            filterType = config.getFilterType();
            objectListFileName = config.getInputFile();
            objectTypes = config.getObjectType();
            deploymentDays = config.getDaysLastModified();
            recursiveSearch = config.getRecursiveSearch();
            String configName = config.getConfigName();
            String category = config.getCategory();
            String module = config.getModule();
            // The report goes under output/<configName>/<category>/<module>, created if missing.
            String outputFolder = "output/" + configName + "/" + category + "/" + module;

            File directory = new File(outputFolder);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            sourcePath = config.getSourceDir();
            targetPath = config.getTargetDir();
            String reportFileName = config.getReportName() + ".xlsx";
            comparisonReport = outputFolder + "/" + reportFileName;
            System.out.println("comparisonReport File ======>" + comparisonReport);
            // This must run before ExcelHandler is built on the same path, so that a report from
            // an earlier run is renamed rather than replaced.
            archiveFile(comparisonReport);
            excel = new ExcelHandler(comparisonReport);
            // Spaces are removed because the name becomes a folder in a Derby URL. For example,
            // config ID 7, module "Sales Ops" and report "Files Check" give
            // dbFILE7SalesOpsFilesCheck.
            String dbNameStr = "dbFILE" + config.getConfigID() + module + config.getReportName();
            dbNameStr = dbNameStr.replaceAll(" ", "");
            embeddedDBName = dbNameStr;
        } catch (IOException e) {

        }

    }

    /**
     * Appends a line to the log area when one was supplied. "E", "S" and "I" select red, dark grey
     * and blue, and any other code is ignored. JTextArea has one foreground colour, so each call
     * recolours all text already shown.
     */
    public void logMessage(String textType, String messageText) {
        if (executionLog != null) {
            if (textType.equals("E")) {
                executionLog.setForeground(Color.RED);
                executionLog.append(messageText);
                executionLog.append("\n");
                // Moving the caret to the end keeps the newest line scrolled into view.
                executionLog.setCaretPosition(executionLog.getDocument().getLength());
            }
            if (textType.equals("S")) {
                executionLog.setForeground(Color.DARK_GRAY);
                executionLog.append(messageText);
                executionLog.append("\n");
                executionLog.setCaretPosition(executionLog.getDocument().getLength());
            }
            if (textType.equals("I")) {
                executionLog.setForeground(Color.BLUE);
                executionLog.append(messageText);
                executionLog.append("\n");
                executionLog.setCaretPosition(executionLog.getDocument().getLength());
            }
        }
    }

    /**
     * Pushes a percentage to whichever progress widget is set. At 100 the percentage text is
     * replaced by a prompt to open the report.
     */
    public void updateProgress(int value) {
        if (progressBar != null) {
            progressBar.setValue(value);
            progressBar.setString(value + "%");
            progressBar.setStringPainted(true);
            if (value == 100) {
                progressBar.setString("Click to view report");
                progressBar.setStringPainted(true);
            }
        }
        if (probeITProgressBar != null) {
            probeITProgressBar.setValue(value);
            probeITProgressBar.setStringPainted(true);
            // The table-hosted bar is drawn by the table's renderer, so the table must be
            // repainted to show the change.
            table.repaint();
            if (value == 100) {
                probeITProgressBar.setString("View Report");
                probeITProgressBar.setStringPainted(true);
                table.repaint();
            }
        }
    }

    /**
     * Wraps a status code and message in a map under the keys CODE and MESG.
     */
    public HashMap setMsg(String statusCode, String statusMessage) throws IOException {
        HashMap statusMap = new HashMap();
        try {
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage);
        } catch (Exception e) {
            logger.error("setMsg Error: " + e);
        }
        return statusMap;
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien. Null is passed through unchanged and is then
        // concatenated into the SQL as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks the name up in Derby's SYS.SYSTABLES catalog. Derby stores unquoted identifiers in
     * upper case, so the caller must pass an upper-case name. Any query error is logged and
     * reported as false.
     */
    public boolean existsTable(Connection conn, String tableName) throws SQLException {
        boolean isExists = false;
        String sqlQry = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            sqlQry = " SELECT 'X' FROM SYS.SYSTABLES    WHERE TABLENAME = '" + tableName + "' ";
            st = conn.createStatement();
            rs = st.executeQuery(sqlQry);
            while (rs.next()) {
                isExists = true;
            }
        } catch (Exception ex) {
            logger.error("existsTable Error " + ex);
        } finally {
            try {
                st.close();
            } catch (Exception xe) {
                logger.error("existsTable Error: " + xe);
            }
        }
        return isExists;
    }

    /**
     * Drops and recreates the table so that each run starts with no rows. Every column is VARCHAR,
     * so sizes, counts and checksums are stored as text and compared later as strings. Errors are
     * logged, not thrown.
     */
    public void createRepository(Connection conn) throws SQLException {
        Statement st = null;
        String tableName = "APPLICATION_FILES_DETAIL";
        String createTable = "";
        try {
            st = conn.createStatement();
            createTable = " CREATE TABLE " + tableName + "                           \n"
                    + "   ( SERVER             VARCHAR(100)                          \n"
                    + "   , FILE_NAME          VARCHAR(100)                          \n"
                    + "   , FILE_TYPE          VARCHAR(100)                          \n"
                    + "   , PATH               VARCHAR(500)                          \n"
                    + "   , SUB_DIR            VARCHAR(500)                          \n"
                    + "   , PERMISSION         VARCHAR(100)                          \n"
                    + "   , FILE_COUNT         VARCHAR(100)                          \n"
                    + "   , OWNER              VARCHAR(100)                          \n"
                    + "   , OWNER_GROUP        VARCHAR(100)                          \n"
                    + "   , SIZE               VARCHAR(100)                          \n"
                    + "   , MODIFY_TIME        VARCHAR(100)                          \n"
                    + "   , MD5                VARCHAR(100))                         \n";

            if (existsTable(conn, tableName)) {
                st.execute("DROP TABLE " + tableName);
            }
            st.execute(createTable);
        } catch (Exception ex) {
            logger.error("createSetupRepository Error while creating Table " + tableName + "-->" + ex);
        } finally {
            try {
                st.close();
            } catch (Exception xe) {
                logger.error("Finally createSetupRepository Error while creating Table " + tableName + "-->" + xe);
            }
        }
    }

    public void openConnections() throws IOException {
        try {
            // The connection is stored in embeddedDB, which every later step reads; on failure the
            // field stays null.
            embeddedDB = getDBConnection(embeddedDBName);
        } catch (Exception ex) {
            logger.error("Cannot get connection:" + ex);
        }
    }

    /**
     * Removes the folder and its contents; commons-io treats a folder that does not exist as
     * nothing to do.
     */
    public void deleteFolder(String folderName) {
        try {
            File path = new File(folderName);
            FileUtils.deleteDirectory(path);

        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shuts down one Derby database by URL and then deletes its folder under java.io.tmpdir. Derby
     * reports a successful shutdown by throwing an SQLException, so the catch below is also the
     * normal path.
     */
    void shutdownEmbeddedDB(String dbName) throws SQLException {
        String connectionURL = "";
        Connection conn = null;
        String tempDir = System.getProperty("java.io.tmpdir");
        System.out.println("tempDir ++++++++++>" + tempDir);
        connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";shutdown=true";
        try {
            Class.forName(derbyDriver);

        } catch (ClassNotFoundException e) {
            System.err.print("DRIVER Class not found  " + e);
        }
        try {

            conn = DriverManager.getConnection(connectionURL);
            conn.setAutoCommit(false);
        } catch (Exception ex) {
            logger.error("shutdown error -->" + ex);
        }
        // The folder can only be deleted after Derby has released its files, hence this runs after
        // the shutdown attempt.
        deleteFolder(tempDir + "/" + dbName);
    }

    /**
     * Commits and closes the shared connection before shutting the database down; unlike
     * closeConnections() it still attempts the shutdown when the connection is null.
     */
    public void stopEmbeddedDB() throws IOException {
        try {
            if (embeddedDB != null) {
                embeddedDB.commit();
                embeddedDB.close();
            }
            shutdownEmbeddedDB(embeddedDBName);
        } catch (Exception ex) {
            logger.error("Error in stopEmbeddedDB:" + ex);
        }
    }

    /**
     * Runs only when the connection is still open, so a second call does nothing.
     */
    public void closeConnections() throws SQLException {
        if ((embeddedDB != null) && (!embeddedDB.isClosed())) {
            try {
                embeddedDB.commit();
                embeddedDB.close();
                shutdownEmbeddedDB(embeddedDBName);
            } catch (Exception e) {
                logger.error("Error while closing embeddedDB connection: " + e);
            }
        }
    }

    /**
     * Opens an SSH session on port 22. With StrictHostKeyChecking set to yes and keys read from
     * ~/.ssh/known_hosts, a host not already listed is refused. Failures are only printed: the
     * result is null if the session could not be made, or an unconnected session if connect()
     * failed.
     */
    public Session getConnection(String host, String user, String password) throws SQLException {
        Session session = null;
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
            session = jsch.getSession(user, host, 22);
            session.setConfig("StrictHostKeyChecking", "yes");
            // UserCredential receives the password and is given to JSch as its UserInfo.
            UserInfo ui = new UserCredential(password);
            session.setUserInfo(ui);
            session.connect();
        } catch (Exception e) {
            System.out.println(e);
        }
        return session;
    }

    public void extractFilesDetail(String uriScheme, String urlString, FileObject fileObj, String path) {
        try {
            FileSystemAccess fsa = new FileSystemAccess();
            urlString = uriScheme + ":" + urlString + "!";
            FileObject fileObject = fsa.getFileObject(uriScheme, urlString, fileObj);
            extractFilesDetail(fileObject, path);
            // The archive is closed only after the walk has finished reading its entries.
            fsa.closeFileObject();
        } catch (URISyntaxException | FileSystemException ex) {
            java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Takes its arguments in server, user, password, path order to match the arrays built in
     * parallelExtractFilesDetail(). It writes through the shared embeddedDB field.
     */
    public void extractFilesDetail(String server, String user, String password, String path) throws IOException {
        try {
            Session session = getConnection(server, user, password);
            extractFilesDetail(embeddedDB, session, server, path);
        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs one shell command over an exec channel and returns its standard output, one list entry
     * per line. Any failure, including a null or unconnected session, is printed and yields the
     * lines read so far, possibly none.
     */
    public LinkedList getFilesDetail(String command, Session session) throws IOException {
        LinkedList cmdResults = new LinkedList();
        InputStream in;
        try {
            System.out.println("command=" + command);
            // 3600000 ms is one hour, which allows long listings of large trees.
            session.setTimeout(3600000);
            Channel channel = session.openChannel("exec");

            ((ChannelExec) channel).setCommand(command);
            // A null input stream means the remote command gets no standard input.
            channel.setInputStream(null);
            ((ChannelExec) channel).setErrStream(System.err);

            in = channel.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            // The output stream is taken before connect() so that no output is lost; readLine()
            // then blocks until the remote command closes its output.
            channel.connect();

            int counter = 0;
            String line;
            while ((line = br.readLine()) != null) {
                counter++;
                cmdResults.add(line);
                System.out.println("line=" + counter + ":" + line);
            }

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            channel.disconnect();
        } catch (Exception e) {
            System.out.println("Error while getFilesDetail: \n" + e);
        }
        return cmdResults;
    }

    /**
     * Lists the files under path on the remote host and inserts one row per file. Each output line
     * is expected to hold 8 comma-separated fields: permission, link count, owner, group, size,
     * date and time, name, and MD5.
     */
    public void extractFilesDetail(Connection embeddedDB, Session session, String server, String path) {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";
        LinkedList cmdResults = new LinkedList();
        String delim = ",";
        // Non-recursive form: for each regular file in the directory it prints the ls -l line
        // followed by the md5sum hash.
        String plainCmd = " for ls_entry in `ls `;do [ -f $ls_entry ] && ls_out=`ls -l -lt --time-style=\"+%Y-%m-%d %H:%M:%S\" $ls_entry` && md5_out=`md5sum $ls_entry|awk '{print $1}'` && echo \"$ls_out $md5_out\"; done";
        // Recursive form: find visits every file below the directory and prints the ls -l line
        // followed by md5sum's output (hash and name). Names therefore start with ./ and may
        // include sub-directories.
        String recursiveCmd = "find . -type f -exec sh -c 'printf \"%s %s \\n\" \"$(ls -l -lt --time-style=\"+%Y-%m-%d %H:%M:%S\"  $1)\" \"$(md5sum $1)\"' '' '{}' '{}' \\; ";
        // Fields 6 and 7 (date and time) are joined by a space, so the output is one comma list.
        // For example, "-rw-r--r-- 1 app grp 1024 D T ./conf/a.xml HASH" becomes
        // "-rw-r--r--,1,app,grp,1024,D T,./conf/a.xml,HASH". In the recursive form the second name
        // from md5sum is field 10 and is dropped.
        String awkCmd = "| awk '{print $1\",\"$2\",\"$3\",\"$4\",\"$5\",\"$6\" \"$7\",\"$8\",\"$9}'";
        String fnlCmd = "";
        try {
            logger.debug("recursiveSearch===>" + recursiveSearch);
            // Any value other than "Y", including "y", selects the non-recursive listing; a null
            // setting throws and stops this server's extraction.
            if (recursiveSearch.equals("Y")) {
                // The && makes the listing run only when cd succeeded, so a bad path yields no
                // rows.
                fnlCmd = "cd " + path + " && " + recursiveCmd + " " + awkCmd;
            } else {
                fnlCmd = "cd " + path + " && " + plainCmd + "  " + awkCmd;
            }

            logger.debug("fnlCmd===>" + fnlCmd);
            cmdResults = getFilesDetail(fnlCmd, session);
            System.out.println("path==>" + path + " cmdResults Size <<<<<<<<" + cmdResults.size());
            Iterator it = cmdResults.iterator();
            int record = 0;
            while (it.hasNext()) {
                record++;
                System.out.println("Path ====>" + path + " Record :" + record);
                String resultLine = (String) it.next();
                String[] resultArr = resultLine.split(delim);
                System.out.println("resultLine=" + resultLine);
                String permission = resultArr[0];
                System.out.println("permission=" + permission);
                String fileCount = resultArr[1];
                System.out.println("fileCount=" + fileCount);
                String owner = resultArr[2];
                System.out.println("owner=" + owner);
                String group = resultArr[3];
                System.out.println("group=" + group);
                String fileSize = resultArr[4];
                System.out.println("size=" + fileSize);
                String modifyTime = resultArr[5];
                System.out.println("modifyTime=" + modifyTime);
                String fileName = resultArr[6];
                System.out.println("fileName=" + fileName);
                // The type is the text after the last dot, upper-cased. For example, a.b.xml gives
                // XML; a name with no dot gives an empty type.
                String[] fileArr = resultArr[6].split("\\.");
                String fileType = "";
                int size = fileArr.length;
                if (size > 1) {
                    fileType = fileArr[size - 1].toUpperCase();
                }

                String subDir = "";
                try {
                    String[] strArr = fileName.split("/");
                    if (strArr.length > 1) {
                        String origFile = fileName;
                        logger.debug("fileName==>" + origFile);
                        fileName = strArr[strArr.length - 1];
                        logger.debug("fileName==>" + fileName);
                        subDir = origFile.replace(fileName, "");
                        logger.debug("subDir==>" + subDir);
                    }
                } catch (Exception e) {
                }

                String md5 = "";
                // A line with only seven fields leaves md5 empty rather than failing.
                try {
                    md5 = resultArr[7];
                    System.out.println("md5=" + md5);
                } catch (Exception e) {
                }

                try {
                    insertScript = " INSERT INTO APPLICATION_FILES_DETAIL  \n"
                            + "         ( server                    \n"
                            + "         , file_name                 \n"
                            + "         , file_type                 \n"
                            + "         , path                      \n"
                            + "         , sub_dir                   \n"
                            + "         , permission                \n"
                            + "         , file_count                \n"
                            + "         , owner                     \n"
                            + "         , owner_group               \n"
                            + "         , size                      \n"
                            + "         , modify_time               \n"
                            + "         , md5  )                    \n"
                            + "  VALUES ( '" + escapeSql(server) + "'              \n"
                            + "         , '" + escapeSql(fileName) + "'            \n"
                            + "         , '" + escapeSql(fileType) + "'            \n"
                            + "         , '" + escapeSql(path) + "'                \n"
                            + "         , '" + escapeSql(subDir) + "'              \n"
                            + "         , '" + escapeSql(permission) + "'          \n"
                            + "         , '" + escapeSql(fileCount) + "'           \n"
                            + "         , '" + escapeSql(owner) + "'               \n"
                            + "         , '" + escapeSql(group) + "'               \n"
                            + "         , '" + escapeSql(fileSize) + "'            \n"
                            + "         , '" + escapeSql(modifyTime) + "'          \n"
                            + "         , '" + escapeSql(md5) + "'    )            \n";
                    System.out.println(insertScript);
                    this.executeSQLScript(insertScript, embeddedDB);
                    // Each row is committed on its own, so rows already stored survive if a later
                    // line fails.
                    embeddedDB.commit();
                } catch (Exception e) {
                    java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, e);
                }
            }

        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Walks a VFS directory and inserts one row per file. Folders are entered only when
     * recursiveSearch is "Y". Owner and group are stored empty and MD5 as a single space, so these
     * fields differ from rows written over SSH.
     */
    public void extractFilesDetail(FileObject fileObject, String basePath) throws IOException {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null;
        String insertScript = "";
        String fileAbsPath = "";
        FileObject[] children = null;
        FileAttributes fileAttributes = null;
        int recordCount = 0;
        logger.debug("Before Getting Children");
        // A file object that cannot list children makes getChildren() throw, which ends the walk
        // with an IOException.
        children = fileObject.getChildren();
        logger.debug("children Count =====>" + children.length);

        for (FileObject child : children) {
            recordCount++;
            // VFS FileType renders a directory as "folder".
            if (child.getType().toString().equals("folder")) {
                if (recursiveSearch.equals("Y")) {
                    extractFilesDetail(child, basePath);
                }
            } else {
                fileAttributes = new FileAttributes(child);
                logger.debug("Record Count ============>" + recordCount);
                String server = fileAttributes.getServerName();
                String fileType = fileAttributes.getFileExtension();
                String permission = fileAttributes.getPermission();
                String fileName = fileAttributes.getFileName();
                long fileSize = fileAttributes.getFileSize();
                String modifyTime = fileAttributes.getLastModified();
                String md5 = " ";
                String path = fileAttributes.getAbsoluteDir();
                // Assumes the file sits under basePath. For example, basePath /opt/app and
                // directory /opt/app/conf give ./conf.
                String subDir = "." + path.substring(basePath.length());
                int fileCount = 1;
                String owner = "";
                String group = "";

                try {
                    insertScript = " INSERT INTO APPLICATION_FILES_DETAIL  \n"
                            + "         ( server                    \n"
                            + "         , file_name                 \n"
                            + "         , file_type                 \n"
                            + "         , path                      \n"
                            + "         , sub_dir                   \n"
                            + "         , permission                \n"
                            + "         , file_count                \n"
                            + "         , owner                     \n"
                            + "         , owner_group               \n"
                            + "         , size                      \n"
                            + "         , modify_time               \n"
                            + "         , md5  )                    \n"
                            + "  VALUES ( '" + escapeSql(server) + "'              \n"
                            + "         , '" + escapeSql(fileName) + "'            \n"
                            + "         , '" + escapeSql(fileType) + "'            \n"
                            + "         , '" + escapeSql(basePath) + "'            \n"
                            + "         , '" + escapeSql(subDir) + "'              \n"
                            + "         , '" + escapeSql(permission) + "'          \n"
                            + "         , '" + fileCount + "'           \n"
                            + "         , '" + owner + "'               \n"
                            + "         , '" + group + "'               \n"
                            + "         , '" + fileSize + "'            \n"
                            + "         , '" + escapeSql(modifyTime) + "'          \n"
                            + "         , '" + md5 + "'    )            \n";

                    logger.debug(insertScript);
                    this.executeSQLScript(insertScript, embeddedDB);

                    // Archives are walked as well, so their entries are recorded with the same
                    // basePath.
                    if (fileType.equals("zip") || fileType.equals("jar")) {
                        String uriScheme = fileType;
                        String urlString = child.getURL().toString();
                        extractFilesDetail(uriScheme, urlString, child, basePath);
                    }
                } catch (Exception e1) {
                    logger.error("extractObjectsList Error while inserting APPLICATION_FILES_DETAIL:\n" + e1);
                }
            }
        }
    }

    /**
     * Lists the source and target directories at the same time, one pool thread each. Both tasks
     * write rows through the same embeddedDB connection. The two get() calls block until both have
     * finished, so the report never reads a half-filled table. A failure in either task is logged
     * and the method returns normally.
     */
    public void parallelExtractFilesDetail() {
        try {
            logger.debug("Inside parallelExtractFilesDetail");
            ExecutorService executor = Executors.newFixedThreadPool(2);
            String methodName = "extractFilesDetail";
            String[] srcParamValues = new String[]{sourceSrvr, sourceUser, sourcePswd, sourcePath};
            // ExecutionService is given this object, the method name and four string values, which
            // match the server/user/password/path overload.
            Callable<String> srcExecMethod = new ExecutionService(this, methodName, srcParamValues);
            Future<String> futureSrc = executor.submit(srcExecMethod);
            String[] trgParamValues = new String[]{targetSrvr, targetUser, targetPswd, targetPath};
            Callable<String> trgExecMethod = new ExecutionService(this, methodName, trgParamValues);
            Future<String> futureTrg = executor.submit(trgExecMethod);
            futureSrc.get();
            futureTrg.get();
            executor.shutdown();
        } catch (InterruptedException | ExecutionException ex) {
            java.util.logging.Logger.getLogger(FileValidator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the text to a file, creating missing parent folders and replacing any earlier
     * content. Errors are logged, not rethrown.
     */
    public void saveObjectFile(String fileName, String objectText) throws Exception {
        try {
            File file = new File(fileName);
            File parentDir = file.getParentFile();
            if (null != parentDir) {
                parentDir.mkdirs();
            }
            try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
                out.write(objectText);
            }
        } catch (Exception ex) {
            logger.error("saveObjectFile Error: " + ex);
        }
    }

    /**
     * Runs one SQL statement and always closes its statement. SQL errors are logged with the
     * script and not thrown, so a batch of inserts continues past a bad row.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sqlScript);
        } catch (SQLException e) {
            logger.error("Error: executeSQLScript \n" + e + sqlScript);
        } finally {
            try {
                stmt.close();
            } catch (Exception xe) {
                logger.error("Error executeSQLScript: \n" + sqlScript);
            }
        }
    }

    /**
     * Returns the stored rows for one file on one server and base path, matched on the
     * sub-directory, type and name. The Statement is left open because closing it would also close
     * the returned ResultSet. On error the result is null.
     */
    public ResultSet getFileDetail(String serverName, String serverPath, String subDir, String fileType, String fileName) throws IOException {
        ResultSet rs = null;
        Statement st = null;
        String sqlScript = "";
        try {
            sqlScript = " SELECT path                          \n"
                    + "      , permission                      \n"
                    + "      , owner                           \n"
                    + "      , modify_time                     \n"
                    + "      , size                            \n"
                    + "      , md5                             \n"
                    + "   FROM application_files_detail        \n"
                    + "  WHERE 1= 1                            \n"
                    + "    AND server = '" + escapeSql(serverName) + "'   \n"
                    + "    AND path = '" + escapeSql(serverPath) + "'     \n"
                    + "    AND sub_dir = '" + escapeSql(subDir) + "'      \n"
                    + "    AND file_type = '" + escapeSql(fileType) + "'  \n"
                    + "    AND file_name ='" + escapeSql(fileName) + "'   \n";
            System.out.println("sqlScript :" + sqlScript);
            st = embeddedDB.createStatement();
            rs = st.executeQuery(sqlScript);
        } catch (Exception e) {
            logger.error("getFileDetail Error : " + e);
        }
        return rs;
    }

   
    /**
     * Writes the comparison sheet. For every distinct sub-directory, type and name whose name
     * matches the filter, it fetches the source and target rows and writes two lines: source then
     * target. A file is SUCCESS only when both size and MD5 match as strings. A file present on
     * only one side compares a value against the empty default and so is FAILED. If several rows
     * match, the last one read wins.
     */
    public void generateReport(Connection embeddedDB, Workbook workBook) throws IOException {
        ResultSet rs = null;
        Statement st = null;
        ResultSet srcRS = null;
        ResultSet trgRS = null;
        String sqlScript = "";
        int col = 0;
        int row = 0;
        String status = "SUCCESS";
        String subDir = "";
        String fileType = "";
        String fileName = "";
        String srcPath = "";
        String trgPath = "";
        String srcPermission = "";
        String trgPermission = "";
        String srcOwner = "";
        String trgOwner = "";
        String srcSize = "";
        String trgSize = "";
        String srcMD5 = "";
        String trgMD5 = "";
        String srcModifyTime = "";
        String trgModifyTime = "";
        try {
            String sheetName = "Report";
            int sheetNumber = 0;

            logger.debug("Before openSheet :" + sheetName);
            excel.createSheet(sheetName);
            // Turns the shell-style pattern into a LIKE pattern. For example, *.xml becomes %.xml,
            // so only names ending in .xml are compared.
            String likeClause = fileExt.replaceAll("\\*", "%");
            sqlScript = " SELECT DISTINCT sub_dir                    \n"
                    + "      , file_type                             \n"
                    + "      , file_name                             \n"
                    + "   FROM application_files_detail              \n"
                    + "  WHERE 1= 1                                  \n"
                    + "    AND file_name like '" + escapeSql(likeClause) + "'    ";
            System.out.println("sqlScript :" + sqlScript);
            st = embeddedDB.createStatement();
            rs = st.executeQuery(sqlScript);
            embeddedDB.setAutoCommit(false);
            // Row 0 holds the headers, and data starts at row 1.
            excel.createRow(row);
            excel.addHeaderText(row, 0, "Server");
            excel.addHeaderText(row, 1, "Path");
            excel.addHeaderText(row, 2, "Status");
            excel.addHeaderText(row, 3, "Sub Dir");
            excel.addHeaderText(row, 4, "File Type");
            excel.addHeaderText(row, 5, "File Name");
            excel.addHeaderText(row, 6, "Path");
            excel.addHeaderText(row, 7, "Permission");
            excel.addHeaderText(row, 8, "File Owner");
            excel.addHeaderText(row, 9, "Last Modified");
            excel.addHeaderText(row, 10, "File Size");
            excel.addHeaderText(row,11, "MD5 CheckSum");
            excel.addHeaderText(row,12, "Comments");
            row++;
            excel.createRow(row);
            while (rs.next()) {
                subDir = rs.getString(1);
                fileType = rs.getString(2);
                fileName = rs.getString(3);
                // The side values are reset on every file so that values from the previous file
                // cannot carry over when one side has no row.
                srcPath = srcPermission = srcOwner = srcModifyTime = srcSize = srcMD5 = "";
                trgPath = trgPermission = trgOwner = trgModifyTime = trgSize = trgMD5 = "";
                srcRS = getFileDetail(sourceSrvr, sourcePath, subDir, fileType, fileName);
                while (srcRS.next()) {
                    srcPath = srcRS.getString(1);
                    srcPermission = srcRS.getString(2);
                    srcOwner = srcRS.getString(3);
                    srcModifyTime = srcRS.getString(4);
                    srcSize = srcRS.getString(5);
                    srcMD5 = srcRS.getString(6);
                }
                trgRS = getFileDetail(targetSrvr, targetPath, subDir, fileType, fileName);
                while (trgRS.next()) {
                    trgPath = trgRS.getString(1);
                    trgPermission = trgRS.getString(2);
                    trgOwner = trgRS.getString(3);
                    trgModifyTime = trgRS.getString(4);
                    trgSize = trgRS.getString(5);
                    trgMD5 = trgRS.getString(6);
                }
                excel.addRegularText(row,0,sourceSrvr);
                excel.addRegularText(row,1,sourcePath);
               if (srcSize.equals(trgSize) && srcMD5.equals(trgMD5)) {
                   excel.addSuccessText (row,2,"SUCCESS");
                } else {
                   excel.addErrorText (row,2,"FAILED");
                }
                excel.addRegularText(row, 3, subDir);
                excel.addRegularText(row, 4, fileType);
                excel.addRegularText(row, 5, fileName);

                excel.addRegularText(row,6,srcPath);
                excel.addRegularText(row,7,srcPermission);
                excel.addRegularText(row,8,srcOwner);
                excel.addRegularText(row,9,srcModifyTime);
                
                if (srcSize.equals(trgSize)) {
                    excel.addRegularText(row,10,srcSize);
                } else {
                    // A size that differs from the other side is written in error style on both
                    // lines, so a mismatch stands out in each pair.
                    excel.addErrorText(row,10,srcSize);
                }
               if (srcMD5.equals(trgMD5)) {
                   excel.addRegularText(row, 11, srcMD5);
                } else {
                   excel.addErrorText(row,11,srcMD5);
                }
                excel.addRegularText(row, 12, "");
                
                row++;
                // A new row is created after each line, so the sheet ends with one empty row after
                // the last pair.
                excel.createRow(row);
                
                excel.addRegularText(row,0,targetSrvr);
                excel.addRegularText(row,1,targetPath);
               if (srcSize.equals(trgSize) && srcMD5.equals(trgMD5)) {
                   excel.addSuccessText (row,2,"SUCCESS");
                } else {
                   excel.addErrorText (row,2,"FAILED");
                }
                excel.addRegularText(row, 3, subDir);
                excel.addRegularText(row, 4, fileType);
                excel.addRegularText(row, 5, fileName);

                excel.addRegularText(row,6,trgPath);
                excel.addRegularText(row,7,trgPermission);
                excel.addRegularText(row,8,trgOwner);
                excel.addRegularText(row,9,trgModifyTime);
                
                if (srcSize.equals(trgSize)) {
                    excel.addRegularText(row,10,trgSize);
                } else {
                    excel.addErrorText(row,10,trgSize);
                }
               if (srcMD5.equals(trgMD5)) {
                   excel.addRegularText(row, 11, trgMD5);
                } else {
                   excel.addErrorText(row,11,trgMD5);
                }
                excel.addRegularText(row, 12, "");
                
                row++;
                excel.createRow(row);
            }
        } catch (Exception e) {
            
           e.printStackTrace();
        }
    }

    /**
     * Opens a Derby database under java.io.tmpdir with create=true. Its folder is deleted first,
     * so every run starts from an empty database. Connection failures are printed and null is
     * returned.
     */
    public Connection getDBConnection(String dbName) throws SQLException {
        String connectionURL = "";
        Connection conn = null;
        String tempDir = System.getProperty("java.io.tmpdir");
        System.out.println("tempDir ++++++++++>" + tempDir);
        connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";create=true";
        deleteFolder(tempDir + "/" + dbName);
        try {
            Class.forName(derbyDriver);

        } catch (ClassNotFoundException e) {
            System.err.print("DRIVER Class not found  " + e);
        }
        try {
            conn = DriverManager.getConnection(connectionURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return conn;
    }

    /**
     * Commits and then shuts down first the named database and then the whole Derby system.
     */
    public void closeConnection(String dbName) throws SQLException {
        try {
            embeddedDB.commit();
            String tempDir = System.getProperty("java.io.tmpdir");
            System.out.println("tempDir ++++++++++>" + tempDir);
            String connectionURL = "jdbc:derby:" + tempDir + "/" + dbName + ";shutdown=true";
            try {
                DriverManager.getConnection(connectionURL);
            } catch (SQLException se) {
                // Derby signals a successful single-database shutdown with SQLState 08006, so only
                // other states are treated as errors.
                if (!se.getSQLState().equals("08006")) {
                    throw se;
                }
            }

            try {
                DriverManager.getConnection("jdbc:derby:;shutdown=true");
            } catch (SQLException se) {
                // A successful shutdown of the whole Derby system is reported as XJ015.
                if (!se.getSQLState().equals("XJ015")) {
                    throw se;
                }
            }
        } catch (SQLException e) {
        }
    }

    public String compareFile(String sourceFile, String targetFile) throws IOException {
        String diffText = "";
        String cmdText = "";
        Runtime runtime = null;
        InputStream is;
        InputStreamReader isr;
        BufferedReader br;
        Process process;
        int counter = 0;
        try {
            runtime = Runtime.getRuntime();
            cmdText = "fc.exe " + sourceFile + " " + targetFile + " /A /N /w ";
            process = runtime.exec(cmdText);
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (++counter < 2) {
                    continue;
                }
                if (counter > 10) {
                    continue;
                }
                diffText += line + "\n";
            }
            diffText = diffText.replaceAll("'", "''");
        } catch (Exception ex) {
            System.out.println("compareFile Error: " + ex);
        }
        return diffText;
    }

    /**
     * Runs the whole comparison in order. The database must be open before the table is created,
     * and both listings must finish before the report reads the table. Progress moves through 20,
     * 30, 70, 90 and 100.
     */
    public void process() {
        try {
            logMessage("S", "Opening Connection...");
            openConnections();
            updateProgress(20);
            logMessage("S", "Creating Repository...");
            createRepository(embeddedDB);
            updateProgress(30);
            logMessage("S", "Extracting Files...");
            parallelExtractFilesDetail();
            updateProgress(70);
            logMessage("S", "Opening WorkBook...");
            Workbook workBook = excel.createBook(comparisonReport);
            logMessage("S", "Generating Report...");
            generateReport (embeddedDB, workBook);
            updateProgress(90);
            logMessage("S", "Closing WorkBook...");
            // The workbook is closed before the database is shut down; the report depends only on
            // rows already read.
            excel.closeWorkBook(workBook);
            logMessage("S", "Closing Connections...");
            closeConnections();
            updateProgress(100);
        } catch (IOException | SQLException ex) {
            logMessage("E", "process Error: \n" + ex);
        }
    }

    /**
     * Runs a comparison with the default configuration and no user interface, so logging and
     * progress calls do nothing.
     */
    public static void main(String[] args) throws IOException {
        Date date = new Date();
        FileValidator validator = new FileValidator();
        validator.process();
        date = new Date();
       
    }
}
