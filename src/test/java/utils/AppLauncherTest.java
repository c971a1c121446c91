/*
 * Starts the application through AppLauncher with no licence, with an expired licence and with no
 * published version, and checks which window shows and what it says. Before each test the licence
 * file is read into saved and deleted; after each, every showing window is disposed and the file
 * is rewritten from saved, so no test leaks windows or licence state into the next. Windows are
 * found by polling Window.getWindows for a showing instance of a type, and private fields of the
 * windows are read by reflection.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ElroTor.ProbeITJFrame;
import ElroTor.WindowDriver;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start behind the licence, against the licence-server stand-in that refuses every key and
 * publishes no version.
 */
public class AppLauncherTest {

    @Before
    public void setAsideLicence() throws Exception {
        // saved stays null when no licence existed, which restoreLicence takes as nothing to
        // rewrite.
        saved = Files.exists(LICENCE) ? Files.readAllBytes(LICENCE) : null;
        Files.deleteIfExists(LICENCE);
    }

    @After
    public void restoreLicence() throws Exception {
        // Disposes on the Swing thread every window still showing, including those opened by main.
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                WindowDriver.onEdt(() -> { window.dispose(); return null; });
            }
        }
        Files.deleteIfExists(LICENCE);
        if (saved != null) {
            Files.write(LICENCE, saved);
        }
    }

    @Test
    public void withoutLicenceTheKeyWindowOpensAndTheServiceRefusesTheKey() throws Exception {
        // With no licence file, main must open the key window, not the main one.
        AppLauncher.main(new String[0]);
        ProductKey key = showing(ProductKey.class);
        String[] segments = {"ABCD", "EFGH", "JKLM", "NPQR"};
        // Each segment gets lower-case text and then a KEY_RELEASED event dispatched to it, so the
        // window's key-release handling runs as if the user had typed.
        for (int i = 0; i < 4; i++) {
            JTextField segment = field(key, "keySegment" + (i + 1));
            String text = segments[i].toLowerCase();
            WindowDriver.onEdt(() -> {
                segment.setText(text);
                segment.dispatchEvent(new KeyEvent(segment, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_R, 'r'));
                return null;
            });
        }
        JButton submit = field(key, "submitButton");
        WindowDriver.onEdt(() -> { submit.doClick(); return null; });

        JLabel error = field(key, "errorLabel");
        // The key is refused: the window stays open with this error, no licence file is written
        // and the main window never opens.
        assertEquals("You have entered invalid or expired key. Please enter a valid key.", WindowDriver.onEdt(error::getText));
        assertTrue(key.isShowing());
        assertFalse(Files.exists(LICENCE));
        assertFalse(isShowing(ProbeITJFrame.class));
    }

    @Test
    public void expiredLicenceFailsTheCheckAndReopensTheKeyWindowWithItsKey() throws Exception {
        AppLauncher launcher = new AppLauncher();
        // Stores a licence whose end date is already past, so the validity check fails and the
        // status reads Expired.
        launcher.storeLicenseData("ABCD-EFGH-JKLM-NPQR", "Tester", "Testers", "2020-01-01", "2020-12-31");
        assertFalse(launcher.hasValidLicenseKey());
        assertEquals("Expired", AppLauncher.readLicenseData().getStatus());

        // On start the key window reopens with the expired message and the stored key spread over
        // the four segments without its dashes.
        AppLauncher.main(new String[0]);
        ProductKey key = showing(ProductKey.class);
        JLabel error = field(key, "errorLabel");
        assertEquals("Your product key is expired. please renew your key.", WindowDriver.onEdt(error::getText));
        String shown = "";
        for (int i = 1; i <= 4; i++) {
            JTextField segment = field(key, "keySegment" + i);
            shown += WindowDriver.onEdt(segment::getText);
        }
        assertEquals("ABCDEFGHJKLMNPQR", shown);
        assertFalse(isShowing(ProbeITJFrame.class));
    }

    @Test
    public void noPublishedVersionIsNoNewVersionAndTheNoticeOpensTheMainWindow() throws Exception {
        // Counts version requests to the licence server: the two calls together must add at least
        // two, and an empty latest version means no new version.
        long before = LicenceServerLog.count("version");
        assertEquals("", AppLauncher.getLatestVersion());
        assertFalse(AppLauncher.isNewVersionAvailable());
        assertTrue(LicenceServerLog.count("version") >= before + 2);

        // The main window's title names the licensee; the licence is an expired one, the check stays failing
        AppLauncher launcher = new AppLauncher();
        launcher.storeLicenseData("ABCD-EFGH-JKLM-NPQR", "Tester", "Testers", "2020-01-01", "2020-12-31");
        // The notice names the empty published version and the running 1.0.0; once it is closed,
        // the main window opens titled for the stored licensee.
        new UpdateManager(launcher).launchNewVersion();
        JDialog notice = showing(JDialog.class);
        // The dialog's first content component is the JOptionPane carrying the message.
        JOptionPane pane = (JOptionPane) notice.getContentPane().getComponent(0);
        assertEquals("Version  of ProbeIT is published. This is version 1.0.0.", pane.getMessage());
        WindowDriver.onEdt(() -> { notice.dispose(); return null; });

        ProbeITJFrame main = showing(ProbeITJFrame.class);
        assertEquals("ProbeIT (Licensed for Tester)", main.getTitle());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static boolean isShowing(Class<? extends Window> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 20 seconds for a window of the type to show. */
    private static <T extends Window> T showing(Class<T> type) throws Exception {
        // 200 tries 100 ms apart give the 20 seconds; assertNotNull on null always fails with the
        // type's name, so the return after it is never reached.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(type.getSimpleName() + " shown", null);
        return null;
    }

    /**
     * Resolved against the working directory.
     */
    static final Path LICENCE = Paths.get("resource/License.dat");
    private byte[] saved;
}
