package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.penalite.Penalite;

import javax.swing.JDialog;

final class PenaltyEditor extends GDialog {

    PenaltyEditor(JDialog parent, RaidMenuPresenter presenter, Penalite penalty, Runnable updateCallback, boolean isCreation) {
        super(parent);
    }
}
