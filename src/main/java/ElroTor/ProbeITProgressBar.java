/*
 * A progress bar that doubles as a JTable cell renderer. For a cell whose value is itself a Swing
 * component, that component is returned and painted as the cell, so a column can hold live
 * progress bars. Its constructors pass straight through to JProgressBar's, except one that only
 * stores a table.
 */
package ElroTor;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProbeITProgressBar extends JProgressBar implements TableCellRenderer {

    JTable jTable;

    public ProbeITProgressBar() {
    }

    public ProbeITProgressBar(BoundedRangeModel newModel) {
        super(newModel);
    }

    public ProbeITProgressBar(int orient) {
        super(orient);
    }

    public ProbeITProgressBar(int min, int max) {
        super(min, max);
    }

    public ProbeITProgressBar(int orient, int min, int max) {
        super(orient, min, max);
    }

    public ProbeITProgressBar(JTable jTable) {
        this.jTable = jTable;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            // Any value that is not a JComponent, null included, makes this method return null.
            if (value instanceof JComponent) {
               return (JComponent)value;
            }
            return null;
    }
}
