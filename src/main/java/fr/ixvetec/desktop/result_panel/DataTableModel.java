package fr.ixvetec.desktop.result_panel;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the result table models: fixed column headers and the CSV form of the table.
 */
public abstract class DataTableModel extends AbstractTableModel {

    private final String[] _headers;

    protected DataTableModel(final String[] columnHeaders) {
        _headers = columnHeaders;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public String getColumnName(final int column) {
        return null;
    }

    public String generateHeaderAsCsv() {
        return null;
    }

    public abstract String[] generateDataAsCsv();
}
