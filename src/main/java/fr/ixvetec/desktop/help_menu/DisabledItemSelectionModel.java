package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection model of a list whose items can never be selected.
 */
@ExcludeFromJacocoGeneratedReport
class DisabledItemSelectionModel extends DefaultListSelectionModel {

    DisabledItemSelectionModel() {
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
    }
}
