package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs in a JVM of its own (pom.xml, execution mail-test) that resolves host names only from the
 * file named by jdk.net.hosts.file.
 */
public class MailerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Puts this machine in the domain probeit.test, whose mail host is 127.0.0.1. */
    @BeforeClass
    public static void writeHostsFile() throws Exception {
        String host = new String(new ProcessBuilder("hostname").start().getInputStream().readAllBytes()).trim();
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
                ("127.0.0.1 " + host + ".probeit.test " + host + " mail.probeit.test\n").getBytes());
    }

    /** mailMe sends the HTML body and the files to the user through mail. + the machine's domain, port 25. */
    @Test
    public void reportIsMailedThroughTheDomainsMailHost() throws Exception {
        File report = dir.newFile("Report.xlsx");
        File log = dir.newFile("run.log");
        Files.write(report.toPath(), new byte[]{1, 2, 3});
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            new Mailer().mailMe("ProbeIT Report", "<p>Please find attached ProbeIT report.</p>", new File[]{report, log});

            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            MimeMessage message = smtp.getReceivedMessages()[0];
            assertEquals(System.getProperty("user.name") + "@probeit.test", message.getAllRecipients()[0].toString());
            assertEquals("ProbeIT Report", message.getSubject());
            Multipart parts = (Multipart) message.getContent();
            assertEquals(3, parts.getCount());
            assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
            assertEquals("<p>Please find attached ProbeIT report.</p>", parts.getBodyPart(0).getContent());
            assertEquals("Report.xlsx", parts.getBodyPart(1).getFileName());
            assertEquals("run.log", parts.getBodyPart(2).getFileName());
        } finally {
            smtp.stop();
        }
    }
}
