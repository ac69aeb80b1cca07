package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.model.equipe.EquipierVector;

import javax.swing.table.DefaultTableModel;

/**
 * Snapshot of the equipiers of a team: last name in column 0, first name in column 1. A new model
 * is built after every change, and no cell is editable since a double click opens EquipierEditor.
 */
class EquipierTableModel extends DefaultTableModel {

    EquipierTableModel(EquipierVector equipiers) {
        super(equipiers.getData(), new Object[]{L10n.getString("lastname"), L10n.getString("firstname")});
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
