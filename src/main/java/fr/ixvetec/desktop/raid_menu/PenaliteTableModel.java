package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.model.Raid;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import javax.swing.table.DefaultTableModel;

class PenaliteTableModel extends DefaultTableModel {

    PenaliteTableModel(Raid raid, Parcours parcours, Etape etape) {
    }

    String getHeaderAsCsv() {
        return "";
    }

    String[] getDataCSV() {
        return new String[0];
    }
}
