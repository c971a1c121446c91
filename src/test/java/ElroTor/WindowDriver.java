package ElroTor;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import utils.License;

/**
 * Drives a main window in tests as a user would: fills its fields, chooses, ticks and presses on
 * the Swing thread.
 */
public class WindowDriver {

    public final ProbeITJFrame frame;

    public WindowDriver() throws Exception {
        frame = onEdt(() -> new ProbeITJFrame(new License()));
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    @SuppressWarnings("unchecked")
    public <T> T component(String name) throws Exception {
        Field field = ProbeITJFrame.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(frame);
    }

    /** Fills the named fields with the values that follow each name. */
    public void type(String... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            JTextComponent text = component(namesAndValues[i]);
            String value = namesAndValues[i + 1];
            onEdt(() -> { text.setText(value); return null; });
        }
    }

    public void choose(String name, String item) throws Exception {
        JComboBox<?> combo = component(name);
        onEdt(() -> { combo.setSelectedItem(item); return null; });
    }

    public void tick(String name, boolean selected) throws Exception {
        AbstractButton box = component(name);
        onEdt(() -> { box.setSelected(selected); return null; });
    }

    public void press(String name) throws Exception {
        AbstractButton button = component(name);
        onEdt(() -> { button.doClick(); return null; });
    }

    public String text(String name) throws Exception {
        JTextComponent text = component(name);
        return onEdt(text::getText);
    }

    /** Selects the row of the configurations table that holds configID. */
    public void select(int configID) throws Exception {
        JTable table = component("jTableConfig");
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.getValueAt(row, 0).equals(configID)) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            return null;
        });
    }

    /** Fills the header fields: name, application, server type, then source and target server, user, password. */
    public void header(String... values) throws Exception {
        String[] names = {"jTextFieldConfigName", "jTextFieldApplication", "jTextFieldServerType",
            "jTextFieldSourceServer", "jTextFieldSourceUser", "jPasswordFieldSource",
            "jTextFieldTargetServer", "jTextFieldTargetUser", "jPasswordFieldTarget"};
        for (int i = 0; i < names.length; i++) {
            type(names[i], values[i]);
        }
    }

    /** Runs the selected configurations and waits until every row's bar reads "View Report". */
    public JTable execute(int configID, long timeoutMillis) throws Exception {
        select(configID);
        press("jButtonExecute");
        JTable table = component("jTableExecution");
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end && !onEdt(() -> allDone(table))) {
            Thread.sleep(200);
        }
        return table;
    }

    /** Runs the selected configuration and waits until Execute is enabled again, as it is when the run has ended. */
    public void executeToEnd(int configID) throws Exception {
        select(configID);
        press("jButtonExecute");
        JButton execute = component("jButtonExecute");
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !onEdt(execute::isEnabled); ) {
            Thread.sleep(200);
        }
    }

    private static boolean allDone(JTable table) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (!"View Report".equals(((ProbeITProgressBar) table.getValueAt(row, 4)).getString())) {
                return false;
            }
        }
        return table.getRowCount() > 0;
    }
}
