package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.model.Raid;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import javax.swing.table.DefaultTableModel;

/**
 * Snapshot of the penalties of one etape of a parcours: bib, team, puce ids, then a points/time
 * pair per penalty. Every cell is a String; no cell is editable.
 */
class PenaliteTableModel extends DefaultTableModel {

    PenaliteTableModel(Raid raid, Parcours parcours, Etape etape) {
        // The headers are built first: the row width comes from the last header build. Without a
        // parcours the model stays empty.
        if (parcours != null) {
            String[] headers = raid.getResultColumnNameHeaders(etape);
            setDataVector(raid.getPenalitesIndividuellesAsTable(parcours, etape), headers);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Fields are joined with ';' and not quoted, since the puce ids may hold commas and the import
     * keeps quotes.
     */
    String getHeaderAsCsv() {
        String[] headers = new String[getColumnCount()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = getColumnName(i);
        }
        return String.join(";", headers);
    }

    String[] getDataCSV() {
        String[] lines = new String[getRowCount()];
        for (int row = 0; row < lines.length; row++) {
            String[] fields = new String[getColumnCount()];
            for (int column = 0; column < fields.length; column++) {
                fields[column] = (String) getValueAt(row, column);
            }
            lines[row] = String.join(";", fields);
        }
        return lines;
    }
}
