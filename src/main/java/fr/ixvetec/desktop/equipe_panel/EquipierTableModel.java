package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.model.equipe.EquipierVector;

import javax.swing.table.DefaultTableModel;

class EquipierTableModel extends DefaultTableModel {

    EquipierTableModel(EquipierVector equipiers) {
    }
}
