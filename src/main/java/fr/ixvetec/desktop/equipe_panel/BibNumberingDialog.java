package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.desktop.swing_ext.GDialog;

import java.util.function.Consumer;

import javax.swing.JFrame;

final class BibNumberingDialog extends GDialog {

    BibNumberingDialog(JFrame parent, Consumer<Object[]> updateCallback) {
        super(parent);
    }
}
