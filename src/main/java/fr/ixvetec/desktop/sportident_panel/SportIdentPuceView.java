package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.model.ZeroHour;

import javax.swing.JPanel;

/**
 * Row above the equipe panel: serial port, zero hour and the start/stop button of the finish reader.
 */
@ExcludeFromJacocoGeneratedReport
public class SportIdentPuceView extends JPanel implements StatefulComponent {

    private final DesktopPresenter _presenter;

    public SportIdentPuceView(DesktopPresenter presenter) {
        _presenter = presenter;
    }

    @Override
    public void update(DesktopPresenter presenter) {
    }

    public String getSelectedPort() {
        return null;
    }

    public void setTime(ZeroHour zeroHour) {
    }

    public void setSportIdentReaderButtonEnabled(boolean value) {
    }

    public boolean isSportIdentReaderEnabled() {
        return false;
    }

    public void changeStateToWaitForInitialization() {
    }

    public void changeStateToStop() {
    }

    public void changeStateToStart() {
    }

    public void activateSportIdentButton() {
    }

    public void displayBadPortErrorMessage() {
    }

    public void displayNoPortErrorMessage() {
    }
}
