/*
 * Shows a table of stored configurations, a form for one configuration's header and the detail of
 * one category, and a table of runs with a progress bar in each row. Selecting exactly one table
 * row loads that configuration through ConfigData into the field configuration, and showDetail
 * fills the detail fields from its entry for the category chosen in the combo box, enabling the
 * FILE or DATA fields only for those categories. Save writes the header and then the chosen
 * category's detail, refills the table and reselects the saved row, which in turn reloads the
 * form. Execute asks ConfigData for one row per run of the selected configurations and starts a
 * Processor per row with its own progress bar; a click on a bar that reads View Report opens that
 * run's workbook.
 */
package ElroTor;

import Config.ConfigData;
import Config.ConfigDetail;
import Config.ConfigHeader;
import Config.Configuration;
import Config.DataConfigDetail;
import Config.FileConfigDetail;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import utils.BrowseDialog;
import utils.License;

/**
 * The main window: the stored configurations, a form to edit one configuration's header and the
 * detail of one category, and the runs of the selected configurations with a progress bar each.
 */
public class ProbeITJFrame extends JFrame {

    /**
     * Shared class logger; every handler here reports caught exceptions through it rather than a
     * dialog, so failures show up only in the log.
     */
    static final Logger logger = Logger.getLogger(ProbeITJFrame.class);
    private final License license;
    /**
     * One ConfigData serves every load, save and delete the form makes, and its connections are
     * closed when the window closes; each run started by the Execute handler gets a separate
     * instance instead.
     */
    private final ConfigData configData;
    /**
     * The configuration loaded from the selected row, or null at start and after New; showDetail
     * reads its details, and Delete Detail does nothing while it is null.
     */
    private Configuration configuration;

    /**
     * Order matters: initComponents must build the widgets before loadConfigHeaders fills the
     * table and showDetail fills the form. With configuration still null, showDetail shows the
     * defaults of the first category, DBO.
     */
    public ProbeITJFrame(License license) {
        this.license = license;
        initComponents();
        configData = new ConfigData();
        loadConfigHeaders();
        showDetail();
    }

    /**
     * Builds every widget, installs the listeners that route events to the handler methods below,
     * and lays the window out. Both table models override isCellEditable to return false, so cells
     * cannot be edited in place and the values other methods read back stay as loaded.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPaneConfig = new JScrollPane();
        jTableConfig = new JTable();
        jLabelConfigName = new JLabel();
        jTextFieldConfigName = new JTextField();
        jLabelApplication = new JLabel();
        jTextFieldApplication = new JTextField();
        jLabelServerType = new JLabel();
        jTextFieldServerType = new JTextField();
        jLabelSourceServer = new JLabel();
        jTextFieldSourceServer = new JTextField();
        jLabelSourceUser = new JLabel();
        jTextFieldSourceUser = new JTextField();
        jLabelSourcePassword = new JLabel();
        jPasswordFieldSource = new JPasswordField();
        jLabelTargetServer = new JLabel();
        jTextFieldTargetServer = new JTextField();
        jLabelTargetUser = new JLabel();
        jTextFieldTargetUser = new JTextField();
        jLabelTargetPassword = new JLabel();
        jPasswordFieldTarget = new JPasswordField();
        jLabelCategory = new JLabel();
        jComboBoxCategory = new JComboBox<>();
        jLabelModule = new JLabel();
        jTextFieldModule = new JTextField();
        jLabelReportName = new JLabel();
        jTextFieldReportName = new JTextField();
        jLabelProbeFilter = new JLabel();
        jTextFieldProbeFilter = new JTextField();
        jLabelFilterType = new JLabel();
        jComboBoxFilterType = new JComboBox<>();
        jLabelInputFile = new JLabel();
        jTextFieldInputFile = new JTextField();
        jLabelObjectType = new JLabel();
        jTextFieldObjectType = new JTextField();
        jLabelDaysLastModified = new JLabel();
        jTextFieldDaysLastModified = new JTextField();
        jLabelModifiedBy = new JLabel();
        jTextFieldModifiedBy = new JTextField();
        jLabelSourceDir = new JLabel();
        jTextFieldSourceDir = new JTextField();
        jButtonBrowseSource = new JButton();
        jLabelTargetDir = new JLabel();
        jTextFieldTargetDir = new JTextField();
        jButtonBrowseTarget = new JButton();
        jCheckBoxRecursive = new JCheckBox();
        jLabelSourceQuery = new JLabel();
        jScrollPaneSourceQuery = new JScrollPane();
        jTextAreaSourceQuery = new JTextArea();
        jLabelTargetQuery = new JLabel();
        jScrollPaneTargetQuery = new JScrollPane();
        jTextAreaTargetQuery = new JTextArea();
        jLabelColumnList = new JLabel();
        jTextFieldColumnList = new JTextField();
        jLabelKeyColumns = new JLabel();
        jTextFieldKeyColumns = new JTextField();
        jCheckBoxExceptionOnly = new JCheckBox();
        jButtonNew = new JButton();
        jButtonSave = new JButton();
        jButtonDelete = new JButton();
        jButtonDeleteDetail = new JButton();
        jButtonExecute = new JButton();
        jScrollPaneExecution = new JScrollPane();
        jTableExecution = new JTable();
        jScrollPaneLog = new JScrollPane();
        jTextAreaLog = new JTextArea();

        // Closing the window runs formWindowClosing first, then exits the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ProbeIT");
        setName("probeIT"); // NOI18N
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTableConfig.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{"ID", "Configuration", "Application", "Server Type"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Multiple selection lets Delete and Execute work on several configurations at once; the
        // form itself loads only when exactly one row is selected.
        jTableConfig.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTableConfig.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                jTableConfigValueChanged(evt);
            }
        });
        jScrollPaneConfig.setViewportView(jTableConfig);

        jLabelConfigName.setText("Configuration");
        jLabelApplication.setText("Application");
        jLabelServerType.setText("Server Type");
        jLabelSourceServer.setText("Source Server");
        jLabelSourceUser.setText("Source User");
        jLabelSourcePassword.setText("Source Password");
        jLabelTargetServer.setText("Target Server");
        jLabelTargetUser.setText("Target User");
        jLabelTargetPassword.setText("Target Password");

        jLabelCategory.setText("Category");
        // These four strings are the keys under which a Configuration holds its details, so
        // lookups by the selected item depend on them matching.
        jComboBoxCategory.setModel(new DefaultComboBoxModel<>(new String[]{"DBO", "AOL", "FILE", "DATA"}));
        // Changing category redraws the detail fields from the loaded configuration, or from
        // defaults when it has no detail of that category.
        jComboBoxCategory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxCategoryActionPerformed(evt);
            }
        });

        jLabelModule.setText("Module");
        jLabelReportName.setText("Report Name");
        jLabelProbeFilter.setText("Probe Filter");
        jLabelFilterType.setText("Filter Type");
        // showDetail falls back to the first entry, PATTERN, when a detail's filter type is not
        // one of these two.
        jComboBoxFilterType.setModel(new DefaultComboBoxModel<>(new String[]{"PATTERN", "FILE"}));
        jLabelInputFile.setText("Input File");
        jLabelObjectType.setText("Object Type");
        jLabelDaysLastModified.setText("Days Last Modified");
        // Same value as the daysLastModified default in ConfigDetail, so the empty form matches
        // what a new detail holds.
        jTextFieldDaysLastModified.setText("99999");
        jLabelModifiedBy.setText("Modified By");

        jLabelSourceDir.setText("Source Dir");
        jButtonBrowseSource.setText("Browse");
        jButtonBrowseSource.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonBrowseSourceActionPerformed(evt);
            }
        });

        jLabelTargetDir.setText("Target Dir");
        jButtonBrowseTarget.setText("Browse");
        jButtonBrowseTarget.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonBrowseTargetActionPerformed(evt);
            }
        });

        // Checked by default, matching the "Y" default of recursiveSearch in FileConfigDetail.
        jCheckBoxRecursive.setSelected(true);
        jCheckBoxRecursive.setText("Recursive Search");

        jLabelSourceQuery.setText("Source Query");
        jTextAreaSourceQuery.setRows(3);
        jScrollPaneSourceQuery.setViewportView(jTextAreaSourceQuery);
        jLabelTargetQuery.setText("Target Query");
        jTextAreaTargetQuery.setRows(3);
        jScrollPaneTargetQuery.setViewportView(jTextAreaTargetQuery);
        jLabelColumnList.setText("Column List");
        jLabelKeyColumns.setText("Key Columns");
        jCheckBoxExceptionOnly.setText("Exceptions Only");

        jButtonNew.setText("New");
        jButtonNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonNewActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete Configuration");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonDeleteDetail.setText("Delete Detail");
        jButtonDeleteDetail.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteDetailActionPerformed(evt);
            }
        });

        jButtonExecute.setText("Execute");
        jButtonExecute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExecuteActionPerformed(evt);
            }
        });

        jTableExecution.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{"Configuration", "Category", "Module", "Report", "Progress"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Column 4 holds one ProbeITProgressBar object per row and is drawn by a
        // ProbeITProgressBar renderer; the click handler reads the same object back from the cell.
        jTableExecution.getColumnModel().getColumn(4).setCellRenderer(new ProbeITProgressBar());
        jTableExecution.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableExecutionMouseClicked(evt);
            }
        });
        jScrollPaneExecution.setViewportView(jTableExecution);

        // Read-only for the user; the Execute handler hands it to each Processor.
        jTextAreaLog.setEditable(false);
        jTextAreaLog.setRows(5);
        jScrollPaneLog.setViewportView(jTextAreaLog);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally: the configuration table at a preferred width of 360, then two stretching
        // label and field column pairs, with the buttons row, the run table and the log spanning
        // the full width below.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPaneConfig, GroupLayout.PREFERRED_SIZE, 360, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jLabelConfigName)
                .addComponent(jLabelApplication)
                .addComponent(jLabelServerType)
                .addComponent(jLabelSourceServer)
                .addComponent(jLabelSourceUser)
                .addComponent(jLabelSourcePassword)
                .addComponent(jLabelTargetServer)
                .addComponent(jLabelTargetUser)
                .addComponent(jLabelTargetPassword)
                .addComponent(jLabelCategory)
                .addComponent(jLabelModule)
                .addComponent(jLabelReportName))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jTextFieldConfigName, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addComponent(jTextFieldApplication)
                .addComponent(jTextFieldServerType)
                .addComponent(jTextFieldSourceServer)
                .addComponent(jTextFieldSourceUser)
                .addComponent(jPasswordFieldSource)
                .addComponent(jTextFieldTargetServer)
                .addComponent(jTextFieldTargetUser)
                .addComponent(jPasswordFieldTarget)
                .addComponent(jComboBoxCategory, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jTextFieldModule)
                .addComponent(jTextFieldReportName))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jLabelProbeFilter)
                .addComponent(jLabelFilterType)
                .addComponent(jLabelInputFile)
                .addComponent(jLabelObjectType)
                .addComponent(jLabelDaysLastModified)
                .addComponent(jLabelModifiedBy)
                .addComponent(jLabelSourceDir)
                .addComponent(jLabelTargetDir)
                .addComponent(jLabelSourceQuery)
                .addComponent(jLabelTargetQuery)
                .addComponent(jLabelColumnList)
                .addComponent(jLabelKeyColumns))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jTextFieldProbeFilter, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addComponent(jComboBoxFilterType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jTextFieldInputFile)
                .addComponent(jTextFieldObjectType)
                .addComponent(jTextFieldDaysLastModified)
                .addComponent(jTextFieldModifiedBy)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jTextFieldSourceDir)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonBrowseSource))
                .addGroup(layout.createSequentialGroup()
                .addComponent(jTextFieldTargetDir)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonBrowseTarget))
                .addComponent(jScrollPaneSourceQuery)
                .addComponent(jScrollPaneTargetQuery)
                .addComponent(jTextFieldColumnList)
                .addComponent(jTextFieldKeyColumns)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jCheckBoxRecursive)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxExceptionOnly))))
                .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonNew)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonSave)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonDelete)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonDeleteDetail)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButtonExecute))
                .addComponent(jScrollPaneExecution)
                .addComponent(jScrollPaneLog))
                .addContainerGap())
        );
        // Vertically: the configuration table beside the form rows, each label aligned on its
        // field's baseline; the run table (preferred 150) and the log (preferred 100) may grow
        // without limit, so they take any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jScrollPaneConfig, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelConfigName)
                .addComponent(jTextFieldConfigName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelProbeFilter)
                .addComponent(jTextFieldProbeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelApplication)
                .addComponent(jTextFieldApplication, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelFilterType)
                .addComponent(jComboBoxFilterType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelServerType)
                .addComponent(jTextFieldServerType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelInputFile)
                .addComponent(jTextFieldInputFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelSourceServer)
                .addComponent(jTextFieldSourceServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelObjectType)
                .addComponent(jTextFieldObjectType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelSourceUser)
                .addComponent(jTextFieldSourceUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelDaysLastModified)
                .addComponent(jTextFieldDaysLastModified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelSourcePassword)
                .addComponent(jPasswordFieldSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelModifiedBy)
                .addComponent(jTextFieldModifiedBy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelTargetServer)
                .addComponent(jTextFieldTargetServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelSourceDir)
                .addComponent(jTextFieldSourceDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButtonBrowseSource))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelTargetUser)
                .addComponent(jTextFieldTargetUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelTargetDir)
                .addComponent(jTextFieldTargetDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButtonBrowseTarget))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelTargetPassword)
                .addComponent(jPasswordFieldTarget, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelCategory)
                .addComponent(jComboBoxCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelModule)
                .addComponent(jTextFieldModule, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelReportName)
                .addComponent(jTextFieldReportName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabelSourceQuery)
                .addComponent(jScrollPaneSourceQuery, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabelTargetQuery)
                .addComponent(jScrollPaneTargetQuery, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelColumnList)
                .addComponent(jTextFieldColumnList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabelKeyColumns)
                .addComponent(jTextFieldKeyColumns, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jCheckBoxRecursive)
                .addComponent(jCheckBoxExceptionOnly))))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jButtonNew)
                .addComponent(jButtonSave)
                .addComponent(jButtonDelete)
                .addComponent(jButtonDeleteDetail)
                .addComponent(jButtonExecute))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPaneExecution, GroupLayout.PREFERRED_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPaneLog, GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the window to the layout's preferred sizes, and a null argument to
        // setLocationRelativeTo centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    private void formWindowClosing(WindowEvent evt) {
        try {
            // A failure here is only logged; closing and exit go ahead regardless.
            configData.closeConnections();
        } catch (SQLException ex) {
            logger.error("Error in formWindowClosing =>" + ex);
        }
    }

    private void jTableConfigValueChanged(ListSelectionEvent evt) {
        // Skips the intermediate events of a drag and any empty or multi-row selection, so
        // clearing the table or picking several rows leaves the form as it was. Column 0 holds the
        // Integer ID that loadConfigHeaders put there.
        if (!evt.getValueIsAdjusting() && jTableConfig.getSelectedRowCount() == 1) {
            loadConfiguration((Integer) jTableConfig.getValueAt(jTableConfig.getSelectedRow(), 0));
        }
    }

    private void jComboBoxCategoryActionPerformed(ActionEvent evt) {
        showDetail();
    }

    private void jButtonBrowseSourceActionPerformed(ActionEvent evt) {
        // The dialog connects with the source server, user and password as currently typed in the
        // form, not as saved; an empty returned path means nothing was chosen and the field keeps
        // its text.
        String path = new BrowseDialog(jTextFieldSourceServer.getText(), jTextFieldSourceUser.getText(),
                new String(jPasswordFieldSource.getPassword())).getSelectedPath();
        if (!path.equals("")) {
            jTextFieldSourceDir.setText(path);
        }
    }

    private void jButtonBrowseTargetActionPerformed(ActionEvent evt) {
        // Same as the source browser, but with the target server, user and password.
        String path = new BrowseDialog(jTextFieldTargetServer.getText(), jTextFieldTargetUser.getText(),
                new String(jPasswordFieldTarget.getPassword())).getSelectedPath();
        if (!path.equals("")) {
            jTextFieldTargetDir.setText(path);
        }
    }

    private void jButtonNewActionPerformed(ActionEvent evt) {
        // Clearing the selection fires an event with no rows, which jTableConfigValueChanged
        // ignores; setting configuration to null then makes showDetail show the defaults of the
        // current category.
        jTableConfig.clearSelection();
        configuration = null;
        jTextFieldConfigName.setText("");
        jTextFieldApplication.setText("");
        jTextFieldServerType.setText("");
        jTextFieldSourceServer.setText("");
        jTextFieldSourceUser.setText("");
        jPasswordFieldSource.setText("");
        jTextFieldTargetServer.setText("");
        jTextFieldTargetUser.setText("");
        jPasswordFieldTarget.setText("");
        showDetail();
    }

    private void jButtonSaveActionPerformed(ActionEvent evt) {
        // The header starts with ID 0 and takes the ID that saveConfigHeader returns; that ID is
        // then copied into the detail and used to reselect the row.
        ConfigHeader configHeader = new ConfigHeader(0);
        configHeader.setConfigName(jTextFieldConfigName.getText());
        configHeader.setApplication(jTextFieldApplication.getText());
        configHeader.setServerType(jTextFieldServerType.getText());
        configHeader.setSourceServer(jTextFieldSourceServer.getText());
        configHeader.setSourceUser(jTextFieldSourceUser.getText());
        configHeader.setSourcePassword(new String(jPasswordFieldSource.getPassword()));
        configHeader.setTargetServer(jTextFieldTargetServer.getText());
        configHeader.setTargetUser(jTextFieldTargetUser.getText());
        configHeader.setTargetPassword(new String(jPasswordFieldTarget.getPassword()));
        // The header is saved before readDetail runs, so a non-integer Days Last Modified makes
        // readDetail throw after the header has already been written.
        int configID = configData.saveConfigHeader(configHeader);
        configHeader.setConfigID(configID);

        // Only the detail of the category shown in the combo box is built and passed to
        // saveConfiguration; the configuration's other categories are not part of this object.
        String category = (String) jComboBoxCategory.getSelectedItem();
        Configuration config = new Configuration();
        config.setConfigHeader(configHeader);
        if (category.equals("FILE")) {
            FileConfigDetail fileConfigDetail = new FileConfigDetail();
            // readDetail fills the common fields and replaces the 0 ID the no-argument constructor
            // gives; the FILE-only fields are set after it.
            readDetail(fileConfigDetail, configID);
            fileConfigDetail.setSourceDir(jTextFieldSourceDir.getText());
            fileConfigDetail.setTargetDir(jTextFieldTargetDir.getText());
            fileConfigDetail.setRecursiveSearch(jCheckBoxRecursive.isSelected() ? "Y" : "N");
            // Stored under the FILE key, the same key the combo box item and getFileConfigDetail
            // use.
            config.addFileConfigDetail(fileConfigDetail);
        } else if (category.equals("DATA")) {
            DataConfigDetail dataConfigDetail = new DataConfigDetail();
            readDetail(dataConfigDetail, configID);
            dataConfigDetail.setSourceDataQuery(jTextAreaSourceQuery.getText());
            dataConfigDetail.setTargetDataQuery(jTextAreaTargetQuery.getText());
            dataConfigDetail.setDataColumnList(jTextFieldColumnList.getText());
            dataConfigDetail.setDataKeyColumns(jTextFieldKeyColumns.getText());
            // The check boxes become "Y" or "N", the values showDetail compares against when it
            // redraws them.
            dataConfigDetail.setExceptionOnly(jCheckBoxExceptionOnly.isSelected() ? "Y" : "N");
            config.addDataConfigDetail(dataConfigDetail);
        } else {
            // For DBO and AOL a plain ConfigDetail is added under the category name itself, the
            // key showDetail later looks it up by.
            ConfigDetail configDetail = new ConfigDetail(configID, category);
            readDetail(configDetail, configID);
            config.addConfigDetail(category, configDetail);
        }
        // After saving, the table is refilled, which drops the selection, and selectConfiguration
        // picks the saved row again; that selection fires jTableConfigValueChanged, which reloads
        // the form from the database.
        configData.saveConfiguration(config);
        loadConfigHeaders();
        selectConfiguration(configID);
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // The IDs are collected once before any deletion, so refilling the table afterwards cannot
        // affect the loop. For each ID the header, the DBO, AOL and FILE details and the data
        // queries are removed by separate calls.
        for (int configID : getSelectedConfigIDs()) {
            configData.deleteConfiguration(configID);
            configData.deleteConfigDetail(configID, "DBO");
            configData.deleteConfigDetail(configID, "AOL");
            configData.deleteConfigDetail(configID, "FILE");
            configData.deleteDataQuery(configID, "", "");
        }
        loadConfigHeaders();
        // Reuses the New handler to clear the form and drop the deleted configuration from
        // configuration.
        jButtonNewActionPerformed(evt);
    }

    private void jButtonDeleteDetailActionPerformed(ActionEvent evt) {
        // Needs a loaded configuration for its ID; after New nothing is loaded and the click does
        // nothing.
        if (configuration == null) {
            return;
        }
        int configID = configuration.getConfigHeader().getConfigID();
        String category = (String) jComboBoxCategory.getSelectedItem();
        // The row is picked by the module and report name in the form, not by the loaded detail,
        // so edits to those two fields change which row is targeted. DATA rows go through
        // deleteDataQuery, the other categories through deleteConfigDetail.
        if (category.equals("DATA")) {
            configData.deleteDataQuery(configID, jTextFieldModule.getText(), jTextFieldReportName.getText());
        } else {
            configData.deleteConfigDetail(configID, category, jTextFieldModule.getText(), jTextFieldReportName.getText());
        }
        // Reloading refreshes configuration and may switch the combo box to another category if
        // the chosen one has no detail left.
        loadConfiguration(configID);
    }

    private void jButtonExecuteActionPerformed(ActionEvent evt) {
        ArrayList<Integer> configIDs = getSelectedConfigIDs();
        // With nothing selected there are no runs, and the run table keeps its previous rows.
        if (configIDs.isEmpty()) {
            return;
        }
        DefaultTableModel model = (DefaultTableModel) jTableExecution.getModel();
        // Rows of the previous runs are cleared before the new list is added.
        model.setRowCount(0);
        try {
            // getCategories is asked first for the selected IDs and its result is passed on with
            // them to getExecutionList; each result row describes one run.
            ResultSet rs = configData.getExecutionList(configIDs, configData.getCategories(configIDs));
            while (rs.next()) {
                // Every run gets its own ConfigData filled from the 23 result columns by position,
                // so the reads here must stay in the order the execution-list query returns its
                // columns.
                ConfigData config = new ConfigData();
                config.setConfigID(rs.getInt(1));
                config.setConfigName(rs.getString(2));
                config.setApplication(rs.getString(3));
                config.setModule(rs.getString(4));
                config.setReportName(rs.getString(5));
                config.setServerType(rs.getString(6));
                config.setSourceServer(rs.getString(7));
                config.setSourceUser(rs.getString(8));
                config.setSourcePassword(rs.getString(9));
                config.setTargetServer(rs.getString(10));
                config.setTargetUser(rs.getString(11));
                config.setTargetPassword(rs.getString(12));
                config.setCategory(rs.getString(13));
                config.setProbeFilter(rs.getString(14));
                config.setFilterType(rs.getString(15));
                config.setInputFile(rs.getString(16));
                config.setObjectType(rs.getString(17));
                config.setDaysLastModified(rs.getInt(18));
                config.setModifiedBy(rs.getString(19));
                config.setSourceDir(rs.getString(20));
                config.setTargetDir(rs.getString(21));
                config.setRecursiveSearch(rs.getString(22));
                config.setExceptionOnly(rs.getString(23));

                // Each row owns its progress bar; setStringPainted lets the bar show text, which
                // the click handler checks for View Report.
                ProbeITProgressBar progressBar = new ProbeITProgressBar();
                progressBar.setStringPainted(true);
                // The first four cells are the values the click handler later joins into the
                // report path.
                model.addRow(new Object[]{config.getConfigName(), config.getCategory(), config.getModule(),
                    config.getReportName(), progressBar});
                // The button is disabled before each Processor starts; the Processor receives the
                // button, the run table, the log area and the bar of its own row.
                jButtonExecute.setEnabled(false);
                new Processor(config, jTextAreaLog, progressBar, jTableExecution, jButtonExecute).execute();
            }
        } catch (Exception ex) {
            // An exception ends the loop; rows and runs already started stay in the table.
            logger.error("Error in jButtonExecuteActionPerformed =>" + ex);
        }
    }

    private void jTableExecutionMouseClicked(MouseEvent evt) {
        // rowAtPoint gives -1 below the last row, so clicks there and clicks outside the Progress
        // column are ignored.
        int row = jTableExecution.rowAtPoint(evt.getPoint());
        if (row < 0 || jTableExecution.columnAtPoint(evt.getPoint()) != 4) {
            return;
        }
        ProbeITProgressBar progressBar = (ProbeITProgressBar) jTableExecution.getValueAt(row, 4);
        // Only a bar whose text reads View Report opens a file. The path is built from the row's
        // cells relative to the working directory; for example configuration Sales, category DBO,
        // module GL and report Daily give output/Sales/DBO/GL/Daily.xlsx.
        if ("View Report".equals(progressBar.getString())) {
            File report = new File("output/" + jTableExecution.getValueAt(row, 0) + "/" + jTableExecution.getValueAt(row, 1)
                    + "/" + jTableExecution.getValueAt(row, 2) + "/" + jTableExecution.getValueAt(row, 3) + ".xlsx");
            try {
                // Desktop.open throws when the file does not exist or opening is not supported;
                // either case is only logged.
                Desktop.getDesktop().open(report);
            } catch (Exception ex) {
                logger.error("Error in jTableExecutionMouseClicked =>" + ex);
            }
        }
    }

    /**
     * loadConfigHeaders
     */
    private void loadConfigHeaders() {
        // Clearing the rows also clears any selection, which fires an empty-selection event that
        // jTableConfigValueChanged ignores.
        DefaultTableModel model = (DefaultTableModel) jTableConfig.getModel();
        model.setRowCount(0);
        try {
            ResultSet rs = configData.getConfigHeaders();
            while (rs.next()) {
                // The ID goes in as an Integer, which the casts in jTableConfigValueChanged and
                // getSelectedConfigIDs and the equals in selectConfiguration rely on.
                model.addRow(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }
            rs.close();
        } catch (Exception ex) {
            // On failure the rows read so far stay in the table.
            logger.error("Error in loadConfigHeaders =>" + ex);
        }
    }

    /**
     * selectConfiguration
     *
     * @param configID
     */
    private void selectConfiguration(int configID) {
        // equals on the cell autoboxes configID to an Integer, so it matches the IDs
        // loadConfigHeaders stored. setRowSelectionInterval replaces the whole selection with that
        // one row, a single-row selection that loads the form; an unknown ID selects nothing.
        for (int row = 0; row < jTableConfig.getRowCount(); row++) {
            if (jTableConfig.getValueAt(row, 0).equals(configID)) {
                jTableConfig.setRowSelectionInterval(row, row);
            }
        }
    }

    /**
     * getSelectedConfigIDs
     *
     * @return
     */
    private ArrayList<Integer> getSelectedConfigIDs() {
        // IDs come in ascending view-row order; the list is empty when no row is selected.
        ArrayList<Integer> configIDs = new ArrayList<>();
        for (int row : jTableConfig.getSelectedRows()) {
            configIDs.add((Integer) jTableConfig.getValueAt(row, 0));
        }
        return configIDs;
    }

    /**
     * loadConfiguration
     *
     * @param configID
     */
    private void loadConfiguration(int configID) {
        // getConfiguration supplies the header and whichever details were found, keyed by
        // category.
        configuration = configData.getConfiguration(configID);
        ConfigHeader configHeader = configuration.getConfigHeader();
        jTextFieldConfigName.setText(configHeader.getConfigName());
        jTextFieldApplication.setText(configHeader.getApplication());
        jTextFieldServerType.setText(configHeader.getServerType());
        jTextFieldSourceServer.setText(configHeader.getSourceServer());
        jTextFieldSourceUser.setText(configHeader.getSourceUser());
        jPasswordFieldSource.setText(configHeader.getSourcePassword());
        jTextFieldTargetServer.setText(configHeader.getTargetServer());
        jTextFieldTargetUser.setText(configHeader.getTargetUser());
        jPasswordFieldTarget.setText(configHeader.getTargetPassword());
        // If the configuration has details but none for the category in the combo box, the first
        // key in the map's insertion order is selected instead, so a configuration with only a
        // FILE detail opens on FILE. With no details at all the combo box keeps its category and
        // defaults are shown.
        if (!configuration.getConfigDetails().isEmpty()
                && !configuration.getConfigDetails().containsKey(jComboBoxCategory.getSelectedItem())) {
            jComboBoxCategory.setSelectedItem(configuration.getConfigDetails().keySet().iterator().next());
        }
        // Setting the combo box already runs showDetail through its listener, but this call is
        // still needed when the category did not change.
        showDetail();
    }

    /**
     * showDetail: fills the detail fields from the loaded detail of the chosen category.
     */
    private void showDetail() {
        String category = (String) jComboBoxCategory.getSelectedItem();
        // With nothing loaded, or no detail of this category, a new object of the matching subtype
        // supplies defaults: empty text, 99999 days, recursive search on and exceptions only off.
        ConfigDetail configDetail = configuration == null ? null : configuration.getConfigDetail(category);
        if (configDetail == null) {
            configDetail = category.equals("FILE") ? new FileConfigDetail()
                    : category.equals("DATA") ? new DataConfigDetail() : new ConfigDetail(0, category);
        }
        jTextFieldModule.setText(configDetail.getModule());
        jTextFieldReportName.setText(configDetail.getReportName());
        // The null probe filter of a new detail clears the field, since setText treats null as
        // empty.
        jTextFieldProbeFilter.setText(configDetail.getProbeFilter());
        // Selecting index 0 first matters: setSelectedItem on this non-editable combo box ignores
        // a value not in its list, such as the empty default filter type, and without the reset
        // the previous detail's choice would remain. Example: a filter type of "" shows PATTERN.
        jComboBoxFilterType.setSelectedIndex(0);
        jComboBoxFilterType.setSelectedItem(configDetail.getFilterType());
        jTextFieldInputFile.setText(configDetail.getInputFile());
        jTextFieldObjectType.setText(configDetail.getObjectType());
        jTextFieldDaysLastModified.setText(String.valueOf(configDetail.getDaysLastModified()));
        jTextFieldModifiedBy.setText(configDetail.getModifiedBy());

        boolean isFile = configDetail instanceof FileConfigDetail;
        // For other categories a throwaway FileConfigDetail resets the FILE fields to defaults
        // before they are disabled, so nothing from a previous FILE detail stays visible.
        FileConfigDetail fileConfigDetail = isFile ? (FileConfigDetail) configDetail : new FileConfigDetail();
        jTextFieldSourceDir.setText(fileConfigDetail.getSourceDir());
        jTextFieldTargetDir.setText(fileConfigDetail.getTargetDir());
        jCheckBoxRecursive.setSelected("Y".equals(fileConfigDetail.getRecursiveSearch()));
        jTextFieldSourceDir.setEnabled(isFile);
        jTextFieldTargetDir.setEnabled(isFile);
        jButtonBrowseSource.setEnabled(isFile);
        jButtonBrowseTarget.setEnabled(isFile);
        jCheckBoxRecursive.setEnabled(isFile);

        boolean isData = configDetail instanceof DataConfigDetail;
        // Likewise for the DATA fields; the new object's null source query clears that text area.
        DataConfigDetail dataConfigDetail = isData ? (DataConfigDetail) configDetail : new DataConfigDetail();
        jTextAreaSourceQuery.setText(dataConfigDetail.getSourceDataQuery());
        jTextAreaTargetQuery.setText(dataConfigDetail.getTargetDataQuery());
        jTextFieldColumnList.setText(dataConfigDetail.getDataColumnList());
        jTextFieldKeyColumns.setText(dataConfigDetail.getDataKeyColumns());
        jCheckBoxExceptionOnly.setSelected("Y".equals(dataConfigDetail.getExceptionOnly()));
        jTextAreaSourceQuery.setEnabled(isData);
        jTextAreaTargetQuery.setEnabled(isData);
        jTextFieldColumnList.setEnabled(isData);
        jTextFieldKeyColumns.setEnabled(isData);
        jCheckBoxExceptionOnly.setEnabled(isData);
    }

    /**
     * readDetail: copies the detail fields that every category has from the form.
     *
     * @param configDetail
     * @param configID
     */
    private void readDetail(ConfigDetail configDetail, int configID) {
        // The caller's ID replaces whatever the detail held, so the subclass objects created with
        // ID 0 carry the saved header's ID.
        configDetail.setConfigID(configID);
        configDetail.setModule(jTextFieldModule.getText());
        configDetail.setReportName(jTextFieldReportName.getText());
        configDetail.setProbeFilter(jTextFieldProbeFilter.getText());
        configDetail.setFilterType((String) jComboBoxFilterType.getSelectedItem());
        configDetail.setInputFile(jTextFieldInputFile.getText());
        configDetail.setObjectType(jTextFieldObjectType.getText());
        // The text is trimmed and then parsed as an int, so " 30 " gives 30, while an empty or
        // non-numeric field throws NumberFormatException to the caller.
        configDetail.setDaysLastModified(Integer.parseInt(jTextFieldDaysLastModified.getText().trim()));
        configDetail.setModifiedBy(jTextFieldModifiedBy.getText());
    }

    // Variables declaration
    private JButton jButtonBrowseSource;
    private JButton jButtonBrowseTarget;
    private JButton jButtonDelete;
    private JButton jButtonDeleteDetail;
    private JButton jButtonExecute;
    private JButton jButtonNew;
    private JButton jButtonSave;
    private JCheckBox jCheckBoxExceptionOnly;
    private JCheckBox jCheckBoxRecursive;
    /**
     * Its selected item is the category key used for map lookups, saves and delete calls.
     */
    private JComboBox<String> jComboBoxCategory;
    private JComboBox<String> jComboBoxFilterType;
    private JLabel jLabelApplication;
    private JLabel jLabelCategory;
    private JLabel jLabelColumnList;
    private JLabel jLabelConfigName;
    private JLabel jLabelDaysLastModified;
    private JLabel jLabelFilterType;
    private JLabel jLabelInputFile;
    private JLabel jLabelKeyColumns;
    private JLabel jLabelModifiedBy;
    private JLabel jLabelModule;
    private JLabel jLabelObjectType;
    private JLabel jLabelProbeFilter;
    private JLabel jLabelReportName;
    private JLabel jLabelServerType;
    private JLabel jLabelSourceDir;
    private JLabel jLabelSourcePassword;
    private JLabel jLabelSourceQuery;
    private JLabel jLabelSourceServer;
    private JLabel jLabelSourceUser;
    private JLabel jLabelTargetDir;
    private JLabel jLabelTargetPassword;
    private JLabel jLabelTargetQuery;
    private JLabel jLabelTargetServer;
    private JLabel jLabelTargetUser;
    private JPasswordField jPasswordFieldSource;
    private JPasswordField jPasswordFieldTarget;
    private JScrollPane jScrollPaneConfig;
    private JScrollPane jScrollPaneExecution;
    private JScrollPane jScrollPaneLog;
    private JScrollPane jScrollPaneSourceQuery;
    private JScrollPane jScrollPaneTargetQuery;
    /**
     * Column 0 holds Integer configuration IDs; the other columns are display text.
     */
    private JTable jTableConfig;
    private JTable jTableExecution;
    private JTextArea jTextAreaLog;
    private JTextArea jTextAreaSourceQuery;
    private JTextArea jTextAreaTargetQuery;
    private JTextField jTextFieldApplication;
    private JTextField jTextFieldColumnList;
    private JTextField jTextFieldConfigName;
    private JTextField jTextFieldDaysLastModified;
    private JTextField jTextFieldInputFile;
    private JTextField jTextFieldKeyColumns;
    private JTextField jTextFieldModifiedBy;
    private JTextField jTextFieldModule;
    private JTextField jTextFieldObjectType;
    private JTextField jTextFieldProbeFilter;
    private JTextField jTextFieldReportName;
    private JTextField jTextFieldServerType;
    private JTextField jTextFieldSourceDir;
    private JTextField jTextFieldSourceServer;
    private JTextField jTextFieldSourceUser;
    private JTextField jTextFieldTargetDir;
    private JTextField jTextFieldTargetServer;
    private JTextField jTextFieldTargetUser;
    // End of variables declaration
}
