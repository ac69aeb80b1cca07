package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.model.Raid;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Finish-line reader: each card read becomes the PuceResult of the current etape of its equipe,
 * is stored in the raid and shown in the result dialog.
 */
public class SportIdentPuceReaderInResultPanel extends SportIdentPuceReader {

    public SportIdentPuceReaderInResultPanel(DesktopPresenter presenter) {
        super(presenter);
    }

    /**
     * Takes the zero hour as hours and minutes.
     */
    public void setZeroTime(int hours, int minutes) {
        _zeroTimeInMs = (hours * 3600L + minutes * 60L) * 1000L;
    }

    @Override
    protected void puceRead(Puce puce) {
        SwingUtilities.invokeLater(() -> {
            PuceResult result = _storePuceResult(_presenter.getRaid(), puce);
            if (result.getEquipe() != null) {
                _presenter.setModified(true);
                _presenter.refreshResultTable();
                _presenter.getEquipeList().repaint();
            }
            _presenter.showSportIdentResultDialog(result, result.getEquipe() != null, true);
        });
    }

    /**
     * Builds the result of the puce for the current etape of its equipe and stores it, replacing the
     * result of the same etape, equipe and puce. A puce that no equipe holds gives a result with no
     * equipe, which is not stored.
     */
    @VisibleForTesting
    static PuceResult _storePuceResult(Raid raid, Puce puce) {
        PuceResult result = raid.createPuceResultForCurrentEtape(puce.getId());
        Puce resultPuce = result.getPuce();
        resultPuce.setId(puce.getId());
        resultPuce.setStartTime(puce.getStartTime());
        resultPuce.setFinishTime(puce.getFinishTime());
        resultPuce.setCheckTime(puce.getCheckTime());
        resultPuce.setClearTime(puce.getClearTime());
        resultPuce.setReadTime(puce.getReadTime());
        resultPuce.setPartiels(puce.getPartiels());
        if (result.getEquipe() != null) {
            raid.addOrReplacePuceResult(result);
        }
        return result;
    }
}
