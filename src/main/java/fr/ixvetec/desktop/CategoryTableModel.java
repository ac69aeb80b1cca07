/*
 * Presents categories to a Swing table through the String[][] that CategorieVector.getData()
 * returns at construction, reading row r, column c straight from that array; headers are localized
 * through L10n and cells stay uneditable by AbstractTableModel's default.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.model.categorie.CategorieVector;

import javax.swing.table.AbstractTableModel;

/**
 * Categories as a table: the long name in column 0, the short name in column 1.
 */
public final class CategoryTableModel extends AbstractTableModel {

    private final String[][] _data;

    public CategoryTableModel(CategorieVector categories) {
        _data = categories.getData();
    }

    @Override
    public int getRowCount() {
        return _data.length;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return _data[rowIndex][columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        // Any column other than 0 gets the short-name header.
        return L10n.getString(column == 0 ? "category_table.long_name" : "category_table.short_name");
    }
}
