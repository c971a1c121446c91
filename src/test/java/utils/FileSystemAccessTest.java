package utils;

import static org.junit.Assert.assertEquals;

import ElroTor.FileCompareTest;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** Lists a folder of this machine over sftp as the user .ci/run creates. */
public class FileSystemAccessTest {

    @Test
    public void listsTheFilesOfAFolderWithTheirAttributesAndMd5() throws Exception {
        File folder = new File("/tmp/probeit-list" + System.nanoTime());
        FileCompareTest.write(folder, "a.txt", "same\n");
        FileCompareTest.write(folder, "sub/b.txt", "in a sub folder\n");
        ArrayList<FileAttributes> listed = new ArrayList<>();
        AppenderSkeleton listing = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if (event.getMessage() instanceof FileAttributes) {
                    listed.add((FileAttributes) event.getMessage());
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(ObjectListParser.class).addAppender(listing);
        try {
            FileSystemAccess access = new FileSystemAccess("localhost", "probeit", "probeit-pw", folder.toString());
            access.printFilesAttributes(access.getFileObject());
        } finally {
            Logger.getLogger(ObjectListParser.class).removeAppender(listing);
        }

        assertEquals(1, listed.size());
        FileAttributes file = listed.get(0);
        assertEquals("localhost", file.getServerName());
        assertEquals(folder + "/", file.getAbsoluteDir());
        assertEquals("a.txt", file.getFileName());
        assertEquals("txt", file.getFileExtension());
        assertEquals("file", file.getFileType());
        assertEquals("Read", file.getPermission());
        assertEquals(5, file.getFileSize());
        assertEquals("847676261680bff61c72961c8198abc0", file.getMD5Checksum());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new File(folder, "a.txt").lastModified()),
                file.getLastModified());
    }
}
