/*
 * Opens Apache Commons VFS file objects on a remote or local host and offers helpers for listing,
 * hashing and closing them. The host-based constructors probe TCP ports 22 and 21 right away and
 * keep the schemes that answered. The no-argument getFileObject then tries those schemes in order,
 * building a credentialed URI and scheme-specific options for each, and caches the first file
 * object that resolves. fileObject and fsManager are shared state: the getFileObject variants set
 * them and closeFileObject uses them, so a resolve must succeed before closing.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.zip.ZipFileProvider;
import org.apache.log4j.Logger;

public final class FileSystemAccess {

    static final Logger logger = Logger.getLogger(ObjectListParser.class);
    private String hostName;
    private String userName;
    private String userPassword;
    private String folderPath = "";
    /**
     * Stays "" unless the five-argument constructor sets it. createDefaultOptions() switches on
     * this value, so "" falls through to plain options.
     */
    private String uriScheme = "";
    /**
     * Candidate schemes, in the order getFileObject tries them. This is null after the no-argument
     * and FileObject constructors.
     */
    private ArrayList<String> uriSchemes = null;
    private FileSystemManager fsManager = null;
    private FileSystemOptions opts = null;
    /**
     * Cached result of the last successful resolve. getFileObject() returns it without
     * reconnecting.
     */
    private FileObject fileObject;
    private String urlString;

    public FileSystemAccess() {

    }

    /**
     * Opens test connections to ports 22 and 21 during construction, so creation blocks for as
     * long as those connects take.
     */
    public FileSystemAccess(String hostName, String userName, String userPassword) {

        this.hostName = hostName;
        this.userName = userName;
        this.userPassword = userPassword;
        this.folderPath = "";
        uriSchemes = getURISchemes(hostName);

    }

    public FileSystemAccess(String hostName, String userName, String userPassword, String folderPath) {

        this.hostName = hostName;
        this.userName = userName;
        this.userPassword = userPassword;
        this.folderPath = folderPath;
        uriSchemes = getURISchemes(hostName);

    }

    /**
     * Does not probe: the no-argument getFileObject() tries the given scheme only.
     */
    public FileSystemAccess(String hostName, String userName, String userPassword, String folderPath, String uriScheme) {

        this.hostName = hostName;
        this.userName = userName;
        this.userPassword = userPassword;
        this.folderPath = folderPath;
        this.uriScheme = uriScheme;
        uriSchemes = new ArrayList<>(Arrays.asList(uriScheme));

    }

    /**
     * Wraps an existing file object. uriSchemes and fsManager stay null here.
     */
    public FileSystemAccess(FileObject fileObject) {

        this.fileObject = fileObject;

    }

    public String getURIScheme() {

        return this.uriScheme;

    }

    /**
     * Resolves hostName and folderPath under one scheme and stores the result in fileObject and
     * fsManager. A null URI from getConnectString becomes a FileSystemException, which lets the
     * scheme loop move on to the next scheme.
     */
    private FileObject getFileObject(String uriScheme) throws FileSystemException {

        fsManager = VFS.getManager();

        StaticUserAuthenticator auth = new StaticUserAuthenticator(null, userName, userPassword);
        URI connectionURI = getConnectString(hostName, userName, userPassword, folderPath, uriScheme);
        if (connectionURI == null) {
            throw new FileSystemException("vfs.provider/invalid-absolute-uri.error", folderPath);
        }

        opts = createDefaultOptions(uriScheme);

        fileObject = fsManager.resolveFile(connectionURI.toString(), opts);
        logger.error("Connection established.");

        return fileObject;

    }

    /**
     * Resolves urlString relative to fileObj, for example a child name under a resolved folder;
     * uriScheme is only logged. The result replaces the cached fileObject, so a later
     * closeFileObject closes this object, not the base.
     */
    public FileObject getFileObject(String uriScheme, String urlString, FileObject fileObj) throws URISyntaxException, FileSystemException {

        logger.error("uriScheme=" + uriScheme);
        logger.error("urlString=" + urlString);

        fsManager = VFS.getManager();
        fileObject = fsManager.resolveFile(fileObj, urlString);
        logger.error("Connection established.");
        return fileObject;

    }

    /**
     * Returns the first scheme that resolves, so sftp wins over ftp when both ports answered. Each
     * failure is swallowed and the next scheme is tried. An empty list, or all schemes failing,
     * gives null.
     */
    private FileObject getFileObject(ArrayList<String> uriSchemes) {

        FileObject fileObject = null;
        for (String uriSch : uriSchemes) {
            try {
                fileObject = getFileObject(uriSch);
                return fileObject;
            } catch (FileSystemException e) {
            }
        }

        return fileObject;

    }

    public FileObject getFileObject() {

        if (fileObject == null) {

            // Needs uriSchemes, so on an object from the no-argument constructor this throws
            // NullPointerException.
            return getFileObject(uriSchemes);
        } else {

            return fileObject;
        }

    }

    /**
     * Returns null instead of throwing when listing fails.
     */
    private FileObject[] getChildren(FileObject fileObject) {

        FileObject[] children = null;
        try {

            children = fileObject.getChildren();
        } catch (FileSystemException e) {
        }

        return children;

    }

    /**
     * Logs attributes only for direct children that are regular files. Subfolders are not
     * descended into, and a listing error ends the method silently.
     */
    void printFilesAttributes(FileObject fileObject) {

        try {
            FileObject[] files = fileObject.getChildren();

            for (FileObject file : files) {

                if (file.getType().toString().equals("file")) {

                    FileAttributes attr = getFileAttribute(file);

                    logger.error(attr);
                }

            }

        } catch (FileSystemException e) {
        }

    }

    private FileAttributes getFileAttribute(FileObject fileObject) {

        return new FileAttributes(fileObject);

    }

    public URI getConnectString(String hostName, String username, String password, String folderPath, String uriScheme) {

        URI uri = null;
        try {

            String userInfo = username + ":" + password;
            uri = new URI(uriScheme, userInfo, hostName, -1, folderPath, null, null);

            // the password is left out of the logged connection string
            logger.error("connectionStr=" + new URI(uriScheme, username, hostName, -1, folderPath, null, null));

        } catch (URISyntaxException e) {
        }
        return uri;

    }

    public FileSystemOptions createDefaultOptions(String uriScheme) throws FileSystemException {

        FileSystemOptions opts = new FileSystemOptions();

        // A null uriScheme throws NullPointerException in this switch.
        switch (uriScheme) {
            case "ftp":
                opts = new FileSystemOptions();
                FtpFileSystemConfigBuilder builder = FtpFileSystemConfigBuilder.getInstance();
                // With UserDirIsRoot set to false, folderPath is taken from the server's root, not
                // from the login directory.
                builder.setUserDirIsRoot(opts, false);
                builder.setPassiveMode(opts, true);
                break;

            case "sftp":

                // Create default options for opening SFTP file objects
                opts = new FileSystemOptions();
                // Strict checking means the server's host key must already be known to the SSH
                // library, or connecting fails. The timeout is in milliseconds.
                SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(opts, "yes");
                SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts, false);
                SftpFileSystemConfigBuilder.getInstance().setTimeout(opts, 10000);

                break;

            case "zip":
                opts = new FileSystemOptions();
                ZipFileProvider zipProvider = new ZipFileProvider();
                break;

            // Other schemes, such as "file", get empty options.
            default:
                break;
        }
        return opts;

    }

    public FileSystemOptions createDefaultOptions() throws FileSystemException {

        return createDefaultOptions(uriScheme);

    }

    /**
     * Closes the file, then its file system. A null fileObject throws NullPointerException.
     * VFS.getManager() returns a process-wide instance, so the manager itself stays open for
     * every other user of it.
     */
    public void closeFileObject() {

        try {

            fileObject.close();

            // fsManager is set only by the getFileObject variants, so an object built from a
            // FileObject without a later resolve throws NullPointerException here.
            fsManager.closeFileSystem(fileObject.getFileSystem());

            logger.error("File & File System closed.");

        } catch (FileSystemException e) {

        }

    }

    /**
     * Strips the file name and then the configured folderPath, removing every occurrence of each.
     * For path "/public_html/img/a.png", name "a.png" and folderPath "/public_html", the result is
     * "/img/".
     */
    public String getSubDir(String absolutePath, String fileName) {

        String subDir = absolutePath.replace(fileName, "");
        subDir = subDir.replace(folderPath, "");

        return subDir;

    }

    /**
     * Computes the same digest as FileAttributes.getMD5Checksum, but a failure returns "" without
     * logging.
     */
    public String getMD5Checksum(InputStream inputStream) {

        String md5Value = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] dataBytes = new byte[1024];

            int nread = 0;
            while ((nread = inputStream.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }

            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                String hex = Integer.toHexString(0xff & mdbytes[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            md5Value = hexString.toString();
        } catch (NoSuchAlgorithmException | IOException ex) {

        }

        return md5Value;

    }

    /**
     * Port order decides scheme order, so sftp is listed before ftp. An unreachable host gives an
     * empty list.
     */
    private ArrayList getURISchemes(String hostName) {

        ArrayList<String> uriSchemes = new ArrayList<>();
        int sftpPort = 22;
        int ftpPort = 21;

        if (isListening(hostName, sftpPort)) {
            uriSchemes.add("sftp");
            logger.error("Listening =" + sftpPort);
        }
        if (isListening(hostName, ftpPort)) {
            uriSchemes.add("ftp");
            logger.error("Listening =" + ftpPort);
        }

        logger.error("uriScheme=" + uriScheme);

        return uriSchemes;

    }

    /**
     * Makes a plain connect with no timeout, so an unanswered port waits for the system connect
     * timeout. An unknown host also counts as not listening, because UnknownHostException is an
     * IOException.
     */
    private boolean isListening(String hostName, int portNumber) {

        boolean listening = true;

        try {
            Socket s = new Socket(hostName, portNumber);
            logger.error("Server is listening on port " + portNumber + " of " + hostName);
            listening = true;
            s.close();
        } catch (IOException ex) {
            listening = false;
        }

        return listening;

    }

    /**
     * Walks through the flow: probe at construction, log a file-scheme URI that is not resolved,
     * resolve through the probed schemes, then close. Closing throws NullPointerException if no
     * scheme resolved.
     */
    public static void main(String args[]) throws IOException {

        String hostName = "ftp.sample.example";
        String userName = "demo_user";
        String userPassword = "YOUR_PASSWORD";
        String folderPath = "/public_html";

        FileSystemAccess fileSystem = new FileSystemAccess(hostName, userName, userPassword, folderPath);

        URI uri = fileSystem.getConnectString(hostName, userName, userPassword, folderPath, "file");

        logger.error("URI=" + uri);

        fileSystem.getFileObject();

        fileSystem.closeFileObject();

    }
}
