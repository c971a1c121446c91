/*
 * A Swing window collects a product key in four fields, checks it against a remote license service
 * by HTTP POST, fills a License from the reply, and then opens the main ProbeIT frame. Each field
 * is uppercased as keys are released and passes focus on once it holds four characters; the last
 * field enables Submit. Submitting, by click or by a key press on the button, joins the fields
 * with dashes and runs validateKey, which writes the key, name, company and dates into the shared
 * license field. On success the license goes to AppLauncher for storage, the main frame is
 * launched and this window is disposed.
 */
package utils;

import ElroTor.ProbeITJFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class ProductKey extends JFrame {

    /**
     * One logger serves both the static helpers and the instance methods; it is categorized under
     * ObjectListParser's class rather than this one.
     */
    static final Logger logger = Logger.getLogger(ObjectListParser.class);
    /**
     * The License being activated. The no-argument constructor creates a fresh one and the other
     * constructor takes the caller's. validateKey fills it in, and a successful submit replaces it
     * with whatever storeLicenseData returns.
     */
    private License license;
    private String errorMsg = "";

    /**
     * Used for a first activation: it makes an empty License and sets the link label, but does not
     * call initialize, so nothing is prefilled.
     */
    public ProductKey() {
        initComponents();
        license = new License();
        String strURL = "http://www.vendor.example/probeit/";
        jLabelGetKey.setText("<html><font face=\"Serif\" >"
                + "<i><a href=\" " + strURL + "\">Get Key</a></i></font></html>");
    }

    /**
     * The license and its status must be non-null, because initialize calls getStatus().equals
     * directly.
     */
    public ProductKey(License license) {
        initComponents();
        this.license = license;
        initialize();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        keyLabel = new JLabel();
        keySegment1 = new JTextField();
        keySegment2 = new JTextField();
        keySegment3 = new JTextField();
        keySegment4 = new JTextField();
        jLabelSeparator1 = new JLabel();
        jLabelSeparator2 = new JLabel();
        jLabelSeparator3 = new JLabel();
        submitButton = new JButton();
        errorLabel = new JLabel();
        jLabelGetKey = new JLabel();

        // Closing this window ends the whole process, so the only way on to the main frame is a
        // successful submit.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Key Activation");
        setAlwaysOnTop(true);
        setName("productKey"); // NOI18N
        setResizable(false);

        keyLabel.setText("Enter Product Key");

        // Each segment gets a JTextFieldLimit document built with 4. This matches the
        // four-character threshold the release handlers use to move focus on.
        keySegment1.setDocument(new JTextFieldLimit(4));
        keySegment1.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        keySegment1.setName(""); // NOI18N
        keySegment1.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keySegment1KeyReleased(evt);
            }

            @Override
            public void keyTyped(KeyEvent evt) {
                keySegment1KeyTyped(evt);
            }
        });

        keySegment2.setDocument(new JTextFieldLimit(4));
        keySegment2.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        keySegment2.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keySegment2KeyReleased(evt);
            }
        });

        keySegment3.setDocument(new JTextFieldLimit(4));
        keySegment3.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        keySegment3.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keySegment3KeyReleased(evt);
            }
        });

        keySegment4.setDocument(new JTextFieldLimit(4));
        keySegment4.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        keySegment4.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keySegment4KeyReleased(evt);
            }
        });

        jLabelSeparator1.setText("-");

        jLabelSeparator2.setText("-");

        jLabelSeparator3.setText("-");

        submitButton.setText("Submit");
        // Submit starts disabled and only keySegment4KeyReleased enables it. Nothing here disables
        // it again.
        submitButton.setEnabled(false);
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                submitButtonActionPerformed(evt);
            }
        });
        // Any key pressed while the button has focus runs the same validation as a click.
        submitButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                submitButtonKeyPressed(evt);
            }
        });

        // The error label is red and starts empty. Its text is set either by validateKey when the
        // service rejects a key or by initialize for an expired license.
        errorLabel.setForeground(new Color(255, 0, 0));
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);

        jLabelGetKey.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelGetKey.setText("Get Key");
        jLabelGetKey.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabelGetKeyMouseClicked(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                jLabelGetKeyMouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                jLabelGetKeyMouseExited(evt);
            }
        });

        // Layout rows are the error label beside the link, then the prompt with the four fields
        // and dash separators, then Submit. Submit sits in a non-resizable parallel group with
        // segments two and three, so it stretches to their combined width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(keyLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(keySegment1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelSeparator1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(keySegment2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelSeparator2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(keySegment3, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                .addComponent(submitButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelSeparator3)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(keySegment4, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 74, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(errorLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelGetKey)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(errorLabel)
                .addComponent(jLabelGetKey))
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(keyLabel)
                .addComponent(keySegment1)
                .addComponent(keySegment2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(keySegment3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(keySegment4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelSeparator1)
                .addComponent(jLabelSeparator2)
                .addComponent(jLabelSeparator3))
                .addGap(18, 18, 18)
                .addComponent(submitButton)
                .addGap(13, 13, 13))
        );

        // pack sizes the window to its preferred layout, and setLocationRelativeTo(null) centers
        // it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The whole text is replaced with its uppercase form on every key release. Typing "ab1c"
     * leaves "AB1C" and moves focus to segment two when the fourth key is released.
     */
    private void keySegment1KeyReleased(KeyEvent evt) {
        keySegment1.setText(keySegment1.getText().toUpperCase());
        if (keySegment1.getText().length() >= 4) {
            keySegment2.requestFocus();
        }
    }

    private void keySegment2KeyReleased(KeyEvent evt) {
        keySegment2.setText(keySegment2.getText().toUpperCase());
        if (keySegment2.getText().length() >= 4) {
            keySegment3.requestFocus();
        }
    }

    private void keySegment3KeyReleased(KeyEvent evt) {
        keySegment3.setText(keySegment3.getText().toUpperCase());
        if (keySegment3.getText().length() >= 4) {
            keySegment4.requestFocus();
        }
    }

    /**
     * The last segment does not move to another field. Instead it enables Submit and gives it
     * focus, which is the only place the button becomes usable.
     */
    private void keySegment4KeyReleased(KeyEvent evt) {
        keySegment4.setText(keySegment4.getText().toUpperCase());
        if (keySegment4.getText().length() >= 4) {
            submitButton.setEnabled(true);
            submitButton.requestFocus();
        }
    }

    private void keySegment1KeyTyped(KeyEvent evt) {
        int len = this.keySegment1.getText().length();
        if (len == 3) {
            Cursor cursor = this.keySegment2.getCursor();
        }
    }

    /**
     * The joined key has the form "AAAA-BBBB-CCCC-DDDD", 19 characters, the same shape initialize
     * cuts apart. If validation fails, the error label is made visible. Its text is whatever
     * validateKey or initialize last set, and it stays unchanged if validation ended in an
     * exception.
     */
    private void submitButtonActionPerformed(ActionEvent evt) {
        AppLauncher launcher = new AppLauncher();
        String productKey = keySegment1.getText() + "-" + keySegment2.getText() + "-" + keySegment3.getText() + "-" + keySegment4.getText();

        if (validateKey(productKey)) {
            logger.error("Before license:" + license);
            license = launcher.storeLicenseData(license);
            logger.error("After license:" + license);
            launchProbeIT(license);
            dispose();
        } else {
            this.errorLabel.setVisible(true);
        }
    }

    /**
     * Same flow as a click, without the before and after license logging.
     */
    private void submitButtonKeyPressed(KeyEvent evt) {
        AppLauncher launcher = new AppLauncher();
        String productKey = keySegment1.getText() + "-" + keySegment2.getText() + "-" + keySegment3.getText() + "-" + keySegment4.getText();

        if (validateKey(productKey)) {
            license = launcher.storeLicenseData(license);
            launchProbeIT(license);
            dispose();
        } else {
            this.errorLabel.setVisible(true);
        }
    }

    /**
     * Opens the system browser on the key page. URI and I/O failures are swallowed, so the window
     * simply stays open.
     */
    private void jLabelGetKeyMouseClicked(MouseEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI("http://www.vendor.example/get-key/?product_name=ProbeIT"));
        } catch (URISyntaxException ex) {
        } catch (IOException ex) {
        }
    }

    /**
     * A hand cursor on hover makes the label behave like a link. JLabel only renders the anchor as
     * styled text, and clicking is handled by jLabelGetKeyMouseClicked.
     */
    private void jLabelGetKeyMouseEntered(MouseEvent evt) {
        jLabelGetKey.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    private void jLabelGetKeyMouseExited(MouseEvent evt) {
        jLabelGetKey.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Called only by the License constructor. For an "Expired" status it shows a renewal message,
     * relabels the link "Renew" and prefills the four fields from the stored key. The fixed
     * offsets assume dashes at positions 4, 9 and 14, so "AB12-CD34-EF56-GH78" yields "AB12",
     * "CD34", "EF56" and "GH78", while a key shorter than 19 characters throws
     * StringIndexOutOfBoundsException. Setting text fires no key release, so Submit stays disabled
     * until a key is released in the fourth field.
     */
    void initialize() {
        String strURL = "http://www.vendor.example/probeit/";
        logger.error("license=" + license);
        if (license.getStatus().equals("Expired")) {
            this.errorLabel.setText("Your product key is expired. please renew your key.");
            this.jLabelGetKey.setText("<html><font face=\"Serif\" >"
                    + "<i><a href=\" " + strURL + "\">Renew</a></i></font></html>");
            String productKey = license.getProductKey();
            String segment1 = productKey.substring(0, 4);
            String segment2 = productKey.substring(5, 9);
            String segment3 = productKey.substring(10, 14);
            String segment4 = productKey.substring(15, 19);

            keySegment1.setText(segment1);
            keySegment2.setText(segment2);
            keySegment3.setText(segment3);
            keySegment4.setText(segment4);
        } else {
            this.jLabelGetKey.setText("<html><font face=\"Serif\" >"
                    + "<i><a href=\" " + strURL + "\">Get Key</a></i></font></html>");
        }
    }

    /**
     * Returns true only for the exact placeholder key or a reply whose responseCode is "valid".
     * The key is stored on the license first, so a rejected key is still recorded. Any exception
     * from the network, date parsing or the reply ends in false, though fields already copied into
     * the license are kept.
     */
    public boolean validateKey(String productKey) {
        boolean retVal = false;
        String responseCode = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startDateStr = "";
        String endDateStr = "";
        // Defaults to the current time. It is the base for the 30-day end date when the reply has
        // no usable start_date before end_date.
        Date startDate = new Date();
        Date endDate = new Date();
        String company = "";

        try {
            license.setProductKey(productKey);
            // This exact key is accepted without contacting the service, and none of the license's
            // name, company or date fields are filled.
            if (productKey.equals("XXXX-XXXX-XXXX-XXXX")) {
                retVal = true;
            } else {

                // The body is form-encoded, with the key appended as typed.
                String requestString = "request=license&product_name=ProbeIT&license_key=" + productKey;

                String responseString = callWebService(requestString);

                logger.error("responseString=" + responseString);

                // The response is a comma-separated list of key=value pairs
                String[] results = responseString.split(",");

                // A pair matches a test when the text appears anywhere in it. replaceAll then
                // removes every occurrence of that text, so "responseCode=valid" becomes "valid",
                // but a space after the equals sign stays in the value and fails the "valid"
                // comparison.
                for (String result : results) {
                    logger.error(result);
                    if (result.contains("responseCode=")) {
                        responseCode = result.replaceAll("responseCode=", "");
                    }

                    if (result.contains("Name=")) {
                        String licenseeName = result.replaceAll("Name=", "");
                        license.setLicenseeName(licenseeName);
                    }
                    if (result.contains("Company=")) {
                        company = result.replaceAll("Company=", "");
                        license.setCompany(company);
                    }
                    // An empty start_date falls back to today in yyyy-MM-dd form. A non-empty but
                    // unparseable one throws ParseException, which the outer catch turns into
                    // false.
                    if (result.contains("start_date=")) {
                        startDateStr = result.replaceAll("start_date=", "");
                        if (!startDateStr.equals("")) {
                            startDate = dateFormat.parse(startDateStr);
                            license.setStartDate(startDateStr);
                        } else {
                            startDate = Calendar.getInstance().getTime();
                            startDateStr = toString(startDate);
                            license.setStartDate(startDateStr);
                        }
                    }
                    // An empty end_date becomes startDate plus 30 days. That uses the parsed start
                    // only if start_date came earlier in the reply; otherwise it counts from the
                    // time validateKey began.
                    if (result.contains("end_date=")) {
                        endDateStr = result.replaceAll("end_date=", "");
                        if (!endDateStr.equals("")) {
                            logger.error("endDateStr=" + endDateStr);
                            license.setEndDate(endDateStr);
                            logger.error("endDate 1=" + endDate);

                        } else {
                            endDateStr = addDays(startDate, 30);
                            logger.error("endDate 2=" + endDate);
                            license.setEndDate(endDateStr);
                        }
                    }

                }

                // Fallbacks for a reply that omits the pairs entirely: start becomes today and end
                // becomes start plus 30 days.
                if (startDateStr.equals("")) {
                    startDate = Calendar.getInstance().getTime();
                    license.setStartDate(toString(startDate));
                }
                if (endDateStr.equals("")) {
                    endDateStr = addDays(startDate, 30);
                    logger.error("endDate 3=" + endDate);
                    license.setEndDate(endDateStr);
                }

                if (responseCode.equals("valid")) {
                    retVal = true;
                }

                // The error text is set only for a service reply other than "valid". Exceptions
                // skip this, so the label keeps its previous text.
                if (!retVal) {
                    errorLabel.setText("You have entered invalid or expired key. Please enter a valid key.");
                }
            }
        } catch (Exception ex) {

        }
        logger.error("License=" + license);
        return retVal;
    }

    /**
     * Parses yyyy-MM-dd strings and throws ParseException for anything else.
     */
    public static synchronized Date toDate(String date) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.parse(date);
    }

    /**
     * Formats in the default time zone as yyyy-MM-dd, the same form validateKey stores on the
     * license.
     */
    public static String toString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = format.format(date);
        return dateString;
    }

    /**
     * Calendar.add rolls over months and years. The 15th of a 31-day month plus 30 days gives the
     * 14th of the next month, returned in yyyy-MM-dd form.
     */
    static String addDays(Date currentDate, int days) {
        String futureDate = null;

        logger.error("futureDate=" + futureDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, days);
        futureDate = toString(cal.getTime());
        logger.error("futureDate=" + futureDate);
        return futureDate;
    }

    /**
     * Sends paramString as the POST body and returns the reply lines joined without separators.
     * writeBytes sends only the low byte of each char. For an error status, HttpURLConnection's
     * getInputStream throws IOException, which propagates to the caller.
     */
    public static String callWebService(String paramString) throws Exception {
        String responseString = "";
        boolean retVal = false;
        String url = "http://www.vendor.example/download/";
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        String responseCode = "";
        con.setRequestMethod("POST");

        // Send post request
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(paramString);
        wr.flush();
        wr.close();

        // Reading the status code sends the request and waits for the reply headers before the
        // body is read.
        responseCode = Integer.toString(con.getResponseCode());

        logger.error("\nSending 'POST' request to URL : " + url);
        // The license key is masked so it does not end up in the log
        logger.error("Post parameters : " + paramString.replaceAll("license_key=[^&]*", "license_key=****"));
        logger.error("Response Code : " + responseCode);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        responseString = response.toString();

        return responseString;
    }

    /**
     * Switches to Nimbus if it is installed, logging any failure under ProbeITJFrame's name and
     * continuing with the current look. It then builds the main frame with the given license,
     * which shadows the field.
     */
    public void launchProbeIT(License license) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ProbeITJFrame.class
                    .getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        // From the submit handler this runs after the handler returns, so the main frame appears
        // after this window has been disposed. Its title gets "(Licensed for <name>)" appended,
        // and the icon path is resolved relative to the working directory.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProbeITJFrame probeIT = new ProbeITJFrame(license);
              ImageIcon img = new ImageIcon("resource/Favicon.jpg");
                license.getLicenseType();
                String title = probeIT.getTitle() + " (Licensed for "
                        + license.getLicenseetName() + ")";
                probeIT.setTitle(title);
                probeIT.setIconImage(img.getImage());
                probeIT.setVisible(true);
            }
        });
    }

    /**
     * Entry point: sets Nimbus when available, then shows an empty key window on the event thread.
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ProductKey.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ProductKey.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ProductKey.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ProductKey.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {

                // The no-argument constructor gives a fresh License, and initialize is not called,
                // so no expired-key prefill happens on this path.
                ProductKey key = new ProductKey();
               ImageIcon img = new ImageIcon("resource/Favicon.jpg");

                key.setIconImage(img.getImage());
                key.setVisible(true);
                key.setVisible(true);
            }
        });
    }
    // Variables declaration
    private JLabel errorLabel;
    private JLabel jLabelGetKey;
    private JLabel jLabelSeparator1;
    private JLabel jLabelSeparator2;
    private JLabel jLabelSeparator3;
    private JLabel keyLabel;
    private JTextField keySegment1;
    private JTextField keySegment2;
    private JTextField keySegment3;
    private JTextField keySegment4;
    private JButton submitButton;
    // End of variables declaration
}
