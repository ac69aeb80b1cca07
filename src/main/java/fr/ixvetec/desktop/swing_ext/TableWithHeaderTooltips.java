package fr.ixvetec.desktop.swing_ext;

import javax.swing.JTable;

public class TableWithHeaderTooltips extends JTable {

    public TableWithHeaderTooltips() {
    }
}
