package fr.ixvetec.desktop;

import fr.ixvetec.model.categorie.CategorieVector;

import javax.swing.table.AbstractTableModel;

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
}
