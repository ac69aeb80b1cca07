package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.result.puce.Puce;

/**
 * Finish-line reader: each card read becomes the PuceResult of the current etape.
 */
public class SportIdentPuceReaderInResultPanel extends SportIdentPuceReader {

    public SportIdentPuceReaderInResultPanel(DesktopPresenter presenter) {
        super(presenter);
    }

    public void setZeroTimeInMilliseconds(int hours, int minutes) {
    }

    @Override
    protected void puceRead(Puce puce) {
    }
}
