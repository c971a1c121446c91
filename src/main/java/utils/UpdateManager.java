/*
 * Shows the user, on the Swing event thread, which version is published and which is running, then
 * has the launcher open the main window with the stored licence data.
 */
package utils;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Tells the user that another version is published, then goes on to the main window.
 */
public class UpdateManager {

    public UpdateManager(AppLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * launchNewVersion
     */
    public void launchNewVersion() {
        // Read once on the calling thread, so the queued dialog shows the same value that was
        // logged.
        final String latestVersion = AppLauncher.getLatestVersion();
        logger.debug("latestVersion=" + latestVersion);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(null, "Version " + latestVersion + " of ProbeIT is published. This is version "
                        + AppLauncher.getVersion() + ".", "New Version", JOptionPane.INFORMATION_MESSAGE);
                // Runs only once the user closes the dialog, because showMessageDialog blocks
                // until then.
                launcher.launchProbeIT(AppLauncher.readLicenseData());
            }
        });
    }

    static final Logger logger = Logger.getLogger(UpdateManager.class);
    private final AppLauncher launcher;
}
