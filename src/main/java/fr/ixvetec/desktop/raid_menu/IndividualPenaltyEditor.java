package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;

final class IndividualPenaltyEditor extends GDialog {

    IndividualPenaltyEditor(JDialog parent, PenaliteIndividuelle[] penalties,
            Consumer<List<PenaliteIndividuelle>> updateCallback, boolean isCreation) {
        super(parent);
    }
}
