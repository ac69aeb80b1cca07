package fr.ixvetec.desktop.result_panel;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the result table models: fixed column headers and the CSV form of the table. No cell is
 * editable.
 */
public abstract class DataTableModel extends AbstractTableModel {

    private final String[] _headers;

    protected DataTableModel(final String[] columnHeaders) {
        _headers = columnHeaders;
    }

    @Override
    public int getColumnCount() {
        return _headers.length;
    }

    @Override
    public String getColumnName(final int column) {
        return _headers[column];
    }

    /**
     * Same shape as the rows of generateDataAsCsv: the first header bare, every later one preceded
     * by ';' and double-quoted.
     */
    public String generateHeaderAsCsv() {
        final StringBuilder csvHeader = new StringBuilder(_headers[0]);
        for (int i = 1; i < _headers.length; i++) {
            csvHeader.append(";\"").append(_headers[i]).append("\"");
        }
        return csvHeader.toString();
    }

    public abstract String[] generateDataAsCsv();

    /**
     * A CSV field of generateDataAsCsv: the value double-quoted, with each quote inside it doubled.
     */
    protected static String quoteCsvField(final Object value) {
        return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
    }
}
