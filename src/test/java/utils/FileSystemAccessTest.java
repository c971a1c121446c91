/*
 * Tests that FileSystemAccess lists a local folder over sftp and returns each file's attributes
 * and MD5. Each test writes files into a new folder under /tmp with FileCompareTest.write, then
 * opens that folder with FileSystemAccess. The list helper then collects the FileAttributes that
 * printFilesAttributes logs. It does this by hooking an appender onto the ObjectListParser logger
 * for the length of one call, so the listing is seen only through log4j events whose message
 * object is a FileAttributes.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // The nanoTime suffix gives every run a folder of its own, so files left by earlier runs
        // cannot change the counts asserted below.
        File folder = new File("/tmp/probeit-list" + System.nanoTime());
        FileCompareTest.write(folder, "a.txt", "same\n");
        FileCompareTest.write(folder, "sub/b.txt", "in a sub folder\n");
        ArrayList<FileAttributes> listed = list(new FileSystemAccess("localhost", "probeit", "probeit-pw", folder.toString()));

        // Only one entry is expected: sub/b.txt sits in a sub folder and is not listed with the
        // folder's own files.
        assertEquals(1, listed.size());
        FileAttributes file = listed.get(0);
        assertEquals("localhost", file.getServerName());
        assertEquals(folder + "/", file.getAbsoluteDir());
        assertEquals("a.txt", file.getFileName());
        assertEquals("txt", file.getFileExtension());
        assertEquals("file", file.getFileType());
        assertEquals("Read", file.getPermission());
        // The file holds the five characters "same" plus a newline, hence 5 bytes.
        assertEquals(5, file.getFileSize());
        assertEquals("847676261680bff61c72961c8198abc0", file.getMD5Checksum());
        // The expected value formats the local file's modification time in the JVM's default zone,
        // with hyphens in the time part as well as the date.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new File(folder, "a.txt").lastModified()),
                file.getLastModified());
    }

    /** More files than the server opens channels on one connection: each is read and let go. */
    @Test
    public void everyFileOfABiggerFolderHasItsMd5() throws Exception {
        File folder = new File("/tmp/probeit-list" + System.nanoTime());
        for (int i = 0; i < 12; i++) {
            FileCompareTest.write(folder, "f" + i + ".txt", "same\n");
        }
        ArrayList<FileAttributes> listed = list(new FileSystemAccess("localhost", "probeit", "probeit-pw", folder.toString()));
        assertEquals(12, listed.size());
        for (FileAttributes file : listed) {
            assertEquals(file.getFileName(), "847676261680bff61c72961c8198abc0", file.getMD5Checksum());
        }
    }

    @Test
    public void aFileNameWithBracketsLeavesItsFolder() throws Exception {
        File folder = new File("/tmp/probeit-list" + System.nanoTime());
        // The brackets in the name must not cut or change the directory that is reported for the
        // file.
        FileCompareTest.write(folder, "copy (1).txt", "same\n");
        assertEquals(folder + "/", list(new FileSystemAccess("localhost", "probeit", "probeit-pw", folder.toString())).get(0).getAbsoluteDir());
    }

    @Test
    public void aFolderListsAgainAfterAnotherIsClosed() throws Exception {
        File folder = new File("/tmp/probeit-list" + System.nanoTime());
        FileCompareTest.write(folder, "a.txt", "same\n");
        // A different user opens and then closes a file object first; the listing below must still
        // work after that close.
        FileSystemAccess first = new FileSystemAccess("localhost", "probeit2", "probeit2-pw", folder.toString());
        first.getFileObject();
        first.closeFileObject();
        assertEquals(1, list(new FileSystemAccess("localhost", "probeit", "probeit-pw", folder.toString())).size());
    }

    @Test
    public void theGivenSchemeOpensTheFolder() throws Exception {
        File folder = new File("/tmp/probeit-list" + System.nanoTime());
        FileCompareTest.write(folder, "a.txt", "same\n");
        // The fifth argument names the scheme explicitly rather than leaving it to the
        // four-argument constructor.
        assertEquals(1, list(new FileSystemAccess("localhost", "probeit", "probeit-pw", folder.toString(), "sftp")).size());
    }

    /** A folder that makes no URI fails as an unreachable host does. */
    @Test
    public void aRelativeFolderGivesNoFileObject() throws Exception {
        assertNull(new FileSystemAccess("localhost", "probeit", "probeit-pw", "tmp").getFileObject());
    }

    /** The attributes printFilesAttributes logs for the folder of access. */
    private static ArrayList<FileAttributes> list(FileSystemAccess access) {
        ArrayList<FileAttributes> listed = new ArrayList<>();
        // The appender keeps only events whose message object is a FileAttributes and ignores all
        // other log lines.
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

            // No layout is needed because append reads the message object itself, never formatted
            // text.
            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // The appender is removed in finally, even if printFilesAttributes throws, so later
        // listings do not also fill this list.
        Logger.getLogger(ObjectListParser.class).addAppender(listing);
        try {
            access.printFilesAttributes(access.getFileObject());
        } finally {
            Logger.getLogger(ObjectListParser.class).removeAppender(listing);
        }
        return listed;
    }
}
