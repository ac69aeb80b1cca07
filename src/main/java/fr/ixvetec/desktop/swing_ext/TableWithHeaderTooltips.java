package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Table whose header shows the tooltip of the column under the mouse when its model is a
 * TableModelWithHeaderTooltips; other models give no tooltip.
 */
@ExcludeFromJacocoGeneratedReport
public class TableWithHeaderTooltips extends JTable {

    public TableWithHeaderTooltips() {
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {
            @Override
            public String getToolTipText(MouseEvent event) {
                int column = columnAtPoint(event.getPoint());
                if (column < 0 || !(getModel() instanceof TableModelWithHeaderTooltips model)) {
                    return null;
                }
                return model.getColumnTooltips()[convertColumnIndexToModel(column)];
            }
        };
    }
}
