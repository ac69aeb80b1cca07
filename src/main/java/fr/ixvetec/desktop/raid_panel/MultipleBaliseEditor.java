package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.desktop.swing_ext.GDialog;

import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JList;

final class MultipleBaliseEditor extends GDialog {

    MultipleBaliseEditor(JFrame parent, Consumer<JList<Integer>> updateCallback) {
        super(parent);
    }
}
