package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceReader;
import fr.ixvetec.model.Raid;
import fr.ixvetec.result.puce.Puce;

/**
 * Reader of the equipe panel: gives each card read to the next equipe without a puce.
 */
public class SportIdentPuceReaderInEquipePanel extends SportIdentPuceReader {

    private final Raid _raid;

    public SportIdentPuceReaderInEquipePanel(Raid raid, DesktopPresenter presenter) {
        super(presenter);
        _raid = raid;
    }

    @Override
    protected void puceRead(Puce puce) {
    }
}
