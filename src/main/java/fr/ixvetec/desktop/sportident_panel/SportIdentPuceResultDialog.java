package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.puce.PuceResult;

/**
 * Shows the result of one chip as HTML, printable.
 */
@ExcludeFromJacocoGeneratedReport
public class SportIdentPuceResultDialog extends GDialog {

    public SportIdentPuceResultDialog(DesktopPresenter presenter, PuceResult result, boolean isSelectedEquipe,
                                      boolean isReadOnly, boolean isReducedResult) {
        super(presenter.getFrame());
    }
}
