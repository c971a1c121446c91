/*
 * Runs one validation job on a SwingWorker thread. doInBackground calls process, which picks a
 * validator by the config's category (DBO, AOL, DATA or FILE), runs it, and reports start and end
 * times to a usage reporter. The constructor decides which validator constructor is used: one that
 * takes the table-style bar with the log and table, one that takes the plain bar, or one that
 * takes the config alone. Each constructor sets at most one of the two bars, so exactly one branch
 * runs per category. done runs afterwards on the event thread, re-enables the execute button and
 * shows either completion or "Stopped." on the bar.
 */
package ElroTor;

import Config.ConfigData;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import utils.UsageReporter;

import validators.AOLValidator;
import validators.DataValidator;
import validators.FileValidator;
import validators.ObjectsValidator;

/**
 * doInBackground always yields 0, so the get() call in done only surfaces an exception or a
 * cancellation.
 */
public class Processor extends SwingWorker<Integer, Integer> {

    /**
     * Shared with the validators; for DATA, executeDataValidator writes four fetched values into
     * it before any validator is built.
     */
    private final ConfigData config;
    /**
     * May be null; appendText skips every log line when it is, and validators still receive it as
     * passed.
     */
    private JTextArea executionLog;
    private JProgressBar progressBar;
    /**
     * Set only by the two table-style constructors, which leave progressBar null.
     */
    private ProbeITProgressBar probeITProgressBar;
    private JTable table;
    /**
     * Only the two constructors that take a button set it; done re-enables it if present.
     */
    private JButton jButtonExecute;

    /**
     * Processor
     * 
     * @param config
     */
    public Processor(ConfigData config) {
        super();
        this.config = config;
    }

    /**
     * Processor
     * 
     * @param config
     * @param progressBar
     */
    public Processor(ConfigData config, JProgressBar progressBar) {
        super();
        this.config = config;
        this.progressBar = progressBar;
    }

    /**
     * Processor
     * 
     * @param config
     * @param progressBar
     * @param jButtonExecute
     */
    public Processor(ConfigData config, JProgressBar progressBar, JButton jButtonExecute) {
        super();
        this.config = config;
        this.progressBar = progressBar;
        this.jButtonExecute = jButtonExecute;
    }

    /**
     * Processor
     * 
     * @param config
     * @param executionLog
     * @param progressBar
     */
    public Processor(ConfigData config, JTextArea executionLog, JProgressBar progressBar) {
        super();
        this.config = config;
        this.executionLog = executionLog;
        this.progressBar = progressBar;
    }

    /**
     * Processor
     * 
     * @param config
     * @param executionLog
     * @param probeITProgressBar
     * @param table
     */
    public Processor(ConfigData config, JTextArea executionLog, ProbeITProgressBar probeITProgressBar, JTable table) {
        // With probeITProgressBar set and progressBar null, each execute method takes only its
        // first branch, passing the log, bar and table.
        super();
        this.config = config;
        this.executionLog = executionLog;
        this.probeITProgressBar = probeITProgressBar;
        this.table = table;
    }

    /**
     * Processor
     * 
     * @param config
     * @param executionLog
     * @param probeITProgressBar
     * @param table
     * @param jButtonExecute
     */
    public Processor(ConfigData config, JTextArea executionLog, ProbeITProgressBar probeITProgressBar,
            JTable table, JButton jButtonExecute) {
        super();
        this.config = config;
        this.executionLog = executionLog;
        this.probeITProgressBar = probeITProgressBar;
        this.table = table;
        this.jButtonExecute = jButtonExecute;
    }

    /**
     * process catches every Exception itself, so a failed validator is logged there, this method
     * still returns 0, and done treats the run as finished.
     */
    @Override
    protected Integer doInBackground() throws Exception {

        try {
            
           process(this.config);
            
        } catch (CancellationException ce) {
            stopped();
        }
        
        return 0;
    }

    @Override
    protected void done() {
        // Re-enabling the button comes first, so it happens for success, cancellation and failure
        // alike.
        try {
            if (this.jButtonExecute != null) {
                this.jButtonExecute.setEnabled(true);
            }
            // A cancelled task shows "Stopped."; otherwise only the plain bar is filled to 100
            // here, and the table-style bar is not touched.
            if (isCancelled()) {
                stopped();
            } else if (progressBar != null) {
                progressBar.setValue(100);
                progressBar.setString("100%");
            }
            get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when the exception was thrown, so later
            // code can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Rethrows the worker's failure on the event thread, unwrapped from
            // ExecutionException.
            throw new RuntimeException(e.getCause());
        } catch (CancellationException ce) {
            // get() on a cancelled task throws this; calling stopped() again just writes the same
            // text a second time.
            stopped();
        }
    }

    /**
     * stopped
     */
    private void stopped() {
        // Prefers the plain bar, falls back to the table-style bar, and does nothing if neither is
        // set.
        JProgressBar bar = progressBar != null ? progressBar : probeITProgressBar;
        if (bar != null) {
            bar.setString("Stopped.");
        }
    }

    /**
     * process
     * 
     * @param config
     */
    public void process(ConfigData config) {

        // Start Get Date
        Date startDate = new Date();
        // A single M prints the month without a leading zero while the day is always two digits;
        // both times use this same formatter.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        String startTime = f.format(startDate);
        try {
            // A category matching none of the four cases runs no validator but still reaches the
            // usage report as SUCCESS; a null category makes the switch throw
            // NullPointerException, which the catch below logs.
            switch (config.getCategory()) {
                case "DBO":
                    executeDBOValidator(config);
                    break;
                case "AOL":
                    executeAOLValidator(config);
                    break;
                case "DATA":
                    executeDataValidator(config);
                    break;
                case "FILE":
                    executeFileValidator(config);
                    break;
            }

            // End Get Date
            Date endDate = new Date();
            String endTime = f.format(endDate);
            System.out.println("endTime: " + endTime);
            // Reached only when the validator returned without throwing, so a failure skips the
            // report.
            UsageReporter reporter = new UsageReporter();
            reporter.reportUsage(startTime, endTime, "SUCCESS");
        } catch (Exception ex) {
            // Swallows the exception after logging, so the worker ends normally.
            Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * executeDBOValidator
     * 
     * @param config
     */
    private void executeDBOValidator(ConfigData config) throws Exception {

        try {
            // The completion line is written only after the validator returns; if it throws, the
            // log ends at "Processing DB Objects...".
            this.appendText(executionLog, "S", "Processing DB Objects...");

            // Each of the three tests below is independent; which one holds depends only on the
            // constructor that built this object.
            if (probeITProgressBar != null) {
                ObjectsValidator objectValidator = new ObjectsValidator(config, executionLog, probeITProgressBar, table);
                objectValidator.process();
            }

            if (progressBar != null) {
                ObjectsValidator objectValidator = new ObjectsValidator(config, progressBar);
                objectValidator.process();
            }
            if (probeITProgressBar == null && progressBar == null) {
                ObjectsValidator objectValidator = new ObjectsValidator(config);
                objectValidator.process();
            }

            this.appendText(executionLog, "S", "DB Objects processing completed.");
        } catch (Exception ex) {
            Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, null, ex);
            // Rethrown after logging, so process logs the same exception a second time and skips
            // the usage report.
            throw ex;
        }

    }

    /**
     * executeAOLValidator
     * 
     * @param config
     */
    private void executeAOLValidator(ConfigData config) throws Exception {

        try {
            this.appendText(executionLog, "S", "Processing AOL...");

            // One validator variable serves all three branches, but only one branch runs for any
            // object built by these constructors.
            AOLValidator aolValidator;

            if (probeITProgressBar != null) {
                aolValidator = new AOLValidator(config, executionLog, this.probeITProgressBar, table);
                aolValidator.process();
            }
            if (progressBar != null) {
                aolValidator = new AOLValidator(config, progressBar);
                aolValidator.process();
            }
            if (this.probeITProgressBar == null && progressBar == null) {
                aolValidator = new AOLValidator(config);
                aolValidator.process();
            }
            appendText(executionLog, "S", "AOL processing completed.");
        } catch (Exception ex) {
            Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }

    }

    /**
     * executeDataValidator
     * 
     * @param config
     */
    private void executeDataValidator(ConfigData config) throws Exception {
        try {
            this.appendText(executionLog, "S", "Processing Data...");

            // Each value is looked up by the same config ID, module and report name under a
            // different key, then stored in config before the validator is constructed with that
            // config.
            String sourceQuery = config.getDataQuery(config.getConfigID(), "SOURCE_QUERY", config.getModule(), config.getReportName());
            config.setSourceDataQuery(sourceQuery);

            String targetQuery = config.getDataQuery(config.getConfigID(), "TARGET_QUERY", config.getModule(), config.getReportName());
            config.setTargetDataQuery(targetQuery);

            String columnList = config.getDataQuery(config.getConfigID(), "COLUMN_LIST", config.getModule(), config.getReportName());
            config.setDataColumnList(columnList);

            String keyColumns = config.getDataQuery(config.getConfigID(), "KEY_COLUMNS", config.getModule(), config.getReportName());
            config.setDataKeyColumns(keyColumns);

            // The same three-way choice as the other categories, made only after the four values
            // are set.
            DataValidator dataValidator;
            if (this.probeITProgressBar != null) {
                dataValidator = new DataValidator(config, executionLog, this.probeITProgressBar, table);

                dataValidator.process();
            }

            if (progressBar != null) {
                dataValidator = new DataValidator(config, progressBar);
                dataValidator.process();
            }

            if (this.probeITProgressBar == null && progressBar == null) {
                dataValidator = new DataValidator(config);
                dataValidator.process();
            }
            this.appendText(executionLog, "S", "Data processing completed.");
        } catch (Exception ex) {
            Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, null, ex);
            // Any failure in the four lookups also lands here, before a validator exists.
            throw ex;
        }
    }

    /**
     * executeFileValidator
     * 
     * @param config
     */
    private void executeFileValidator(ConfigData config) throws Exception {

        try {
            this.appendText(executionLog, "S", "Processing File...");
            // Same pattern as the other categories: start line, one validator chosen by which bar
            // is set, then completion line.
            FileValidator fileValidator;

            if (this.probeITProgressBar != null) {
                fileValidator = new FileValidator(config, executionLog, probeITProgressBar, table);
                fileValidator.process();
            }

            if (progressBar != null) {
                fileValidator = new FileValidator(config, progressBar);
                fileValidator.process();
            }

            if (probeITProgressBar == null && progressBar == null) {
                fileValidator = new FileValidator(config);
                fileValidator.process();
            }

            this.appendText(executionLog, "S", "File processing completed.");
        } catch (Exception ex) {
            Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * appendText
     * 
     * @param executionLog
     * @param textType
     * @param messageText
     */
    public void appendText(JTextArea executionLog, String textType, String messageText) {

        if (executionLog != null) {
            if (textType.equals("E")) {
                executionLog.setForeground(Color.RED);
                executionLog.append(messageText);
                executionLog.append("\n");

                // Moving the caret to the end of the document scrolls the area to the newest line.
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
}
