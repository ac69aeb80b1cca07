/*
 * DataTableModel that also keeps an array of column header tooltips; the getter hands back that
 * same array, so changes made through it show here.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.desktop.result_panel.DataTableModel;

public abstract class TableModelWithHeaderTooltips extends DataTableModel {
    private final String[] _tableColumnTooltips;
    
    protected TableModelWithHeaderTooltips(String[] tableColumnHeaders, String[] tableColumnTooltips) {
        super(tableColumnHeaders);
        _tableColumnTooltips = tableColumnTooltips;
    }

    public String[] getColumnTooltips() {
        return _tableColumnTooltips;
    }
}
