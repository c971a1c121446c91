/*
 * Captures one file's metadata (name, host, type, extension, directory, read/write flags,
 * modification time, size and MD5 digest) as plain string and long fields. The VFS constructor
 * fills these in one pass from a FileObject, calling getServerName, getSubDir and getMD5Checksum
 * along the way. The other constructors and the setters let callers build or adjust a record by
 * hand. fileOwner is set only through the full constructor or its setter. toString gives a
 * one-line form used for logging.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.log4j.Logger;

public class FileAttributes {

    static final Logger logger = Logger.getLogger(FileAttributes.class);
    private String serverName;
    private String subDir;
    /**
     * Holds the VFS FileType text, such as "file" for a regular file, which is the value
     * FileSystemAccess.printFilesAttributes compares against.
     */
    private String fileType;
    private String fileName;
    private String fileExtension;
    private String absoluteDir;
    /**
     * Ends up as "Read", "Read,Write", ",Write" or "", depending on the two checks in the VFS
     * constructor.
     */
    private String permission;
    private String fileOwner;
    /**
     * Local-time text in the pattern yyyy-MM-dd HH-mm-ss, with hours, minutes and seconds joined
     * by hyphens rather than colons.
     */
    private String lastModified;
    private long fileSize;
    /**
     * Holds 32 lowercase hex digits. It stays null for zero-size files and becomes "" if hashing
     * fails.
     */
    private String md5Checksum;

    public FileAttributes() {

    }

    /**
     * Errors from VFS are logged, not thrown, so a failure partway keeps the fields set so far and
     * leaves the rest at their defaults. A name with no '/' after the host part makes
     * getServerName throw StringIndexOutOfBoundsException, which does escape.
     */
    public FileAttributes(FileObject fileObject) {

        try {

            fileName = fileObject.getName().getBaseName();
            // Passes the full URI text of the name, which carries the scheme and host, not just
            // the path.
            serverName = getServerName(fileObject.getName().toString());
            fileType = fileObject.getType().toString();
            fileExtension = fileObject.getName().getExtension();

            String absolutePath = fileObject.getName().getPath();
            String fileName = fileObject.getName().getBaseName().toString();

            logger.debug("fileName=" + fileName);

            // Removes the base name from the end of the path, so "/data/in/a.csv" minus "a.csv"
            // gives "/data/in/".
            String absoluteDir = absolutePath.substring(0, absolutePath.length() - fileName.length());
            this.absoluteDir = absoluteDir;

            // absoluteDir no longer ends with the name, so this changes it only where the name
            // also occurs inside a directory name.
            subDir = getSubDir(absoluteDir, fileName);

            String permission = "";

            // Read is checked first, so a readable and writable file gives "Read,Write", while a
            // write-only file gives ",Write".
            if (fileObject.isReadable()) {
                permission = "Read";
            }
            if (fileObject.isWriteable()) {
                permission += ",Write";
            }
            this.permission = permission;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            // getLastModifiedTime returns epoch milliseconds. SimpleDateFormat.format accepts the
            // boxed long and renders it in the default time zone.
            long lastModified = fileObject.getContent().getLastModifiedTime();
            this.lastModified = sdf.format(lastModified);

            this.fileSize = fileObject.getContent().getSize();
            logger.debug("fileSize===" + this.fileSize);

            // A zero-size file is never opened, so md5Checksum stays null rather than holding the
            // digest of empty content.
            if (this.fileSize > 0) {
                // Reads the whole content stream to compute the digest, then closes it.
                this.md5Checksum = getMD5Checksum(fileObject.getContent().getInputStream());
                fileObject.getContent().close();

            }

        } catch (FileSystemException ex) {
            logger.error("Error:" + ex);
        }
    }

    public FileAttributes(String serverName, String subDir, String fileType, String fileName, String fileExtension, String absoluteDir, String permission, String fileOwner, String lastModified, long fileSize, String md5Checksum) {

        this.serverName = serverName;
        this.subDir = subDir;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.absoluteDir = absoluteDir;
        this.permission = permission;
        this.fileOwner = fileOwner;
        this.lastModified = lastModified;
        this.fileSize = fileSize;
        this.md5Checksum = md5Checksum;

    }

    public String getServerName() {

        return serverName;

    }

    public String getSubDir() {

        return subDir;

    }

    public String getFileType() {

        return fileType;

    }

    public String getFileName() {

        return fileName;

    }

    public String getFileExtension() {

        return fileExtension;

    }

    public String getAbsoluteDir() {

        return absoluteDir;

    }

    public String getPermission() {

        return permission;

    }

    public String getFileOwner() {

        return fileOwner;

    }

    public String getLastModified() {

        return lastModified;

    }

    public long getFileSize() {

        return this.fileSize;

    }

    public String getMD5Checksum() {

        return this.md5Checksum;

    }

    public void setServerName(String serverName) {

        this.serverName = serverName;

    }

    public void setSubDir(String subDir) {

        this.subDir = subDir;

    }

    public void setFileType(String fileType) {

        this.fileType = fileType;

    }

    public void setFileName(String fileName) {

        this.fileName = fileName;

    }

    public void setFileExtension(String fileExtension) {

        this.fileExtension = fileExtension;

    }

    public void setAbsoluteDir(String absoluteDir) {

        this.absoluteDir = absoluteDir;

    }

    public void setPermission(String permission) {

        this.permission = permission;

    }

    public void setFileOwner(String fileOwner) {

        this.fileOwner = fileOwner;

    }

    public void setLastModified(String lastModified) {

        this.lastModified = lastModified;

    }

    public void setFileSize(long fileSize) {

        this.fileSize = fileSize;

    }

    public void setMD5Checksum(String md5Checksum) {

        this.md5Checksum = md5Checksum;

    }

    /**
     * Extracts the host from a VFS name string by cutting between a start marker and the next
     * slash.
     */
    String getServerName(String absolutePath) {

        String serverName = "";

        logger.debug("absolutePath=" + absolutePath);

        // Without a user part the host follows "//"; a local file has none and gives "".
        int startIndx = absolutePath.contains("@") ? absolutePath.indexOf("@") : absolutePath.indexOf("//") + 1;
        String tempStr = absolutePath.substring(startIndx);

        logger.debug("tempStr=" + tempStr);

        int stopIndx = tempStr.indexOf("/", 1);

        logger.debug("stopIndx=" + stopIndx);

        serverName = tempStr.substring(1, stopIndx);

        return serverName;

    }

    /**
     * Deletes every occurrence of fileName, taken as it is, anywhere in the path.
     */
    public String getSubDir(String absolutePath, String fileName) {

        return absolutePath.replace(fileName, "");

    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns the digest as 32 lowercase hex
     * digits. The stream is not closed here. A NoSuchAlgorithmException or IOException is logged
     * and yields "".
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
                // Masking with 0xff maps a negative byte into 0 to 255. A one-digit result is
                // padded, so byte 0x0a becomes "0a" and every byte takes two characters.
                String hex = Integer.toHexString(0xff & mdbytes[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            md5Value = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            logger.error("Error:" + ex);
        } catch (IOException ex) {
            logger.error("Error:" + ex);
        }

        return md5Value;

    }

    /**
     * absoluteDir appears under the label absolutePath in this output.
     */
    @Override
    public String toString() {
        return "FileAttributes [serverName=" + serverName + ", fileName=" + fileName + ", subDir=" + subDir
                + ", fileType=" + fileType + ", fileExtension=" + fileExtension + ", absolutePath=" + absoluteDir
                + ", permission=" + permission + ", fileOwner=" + fileOwner + ", lastModified=" + lastModified
                + ", fileSize=" + fileSize + ",md5Checksum=" + md5Checksum + "]";
    }

}
