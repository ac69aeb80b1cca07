package fr.ixvetec.desktop.help_menu;

import javax.swing.DefaultListSelectionModel;

class DisabledItemSelectionModel extends DefaultListSelectionModel {

    DisabledItemSelectionModel() {
    }
}
