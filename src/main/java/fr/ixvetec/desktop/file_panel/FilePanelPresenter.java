/*
 * Relays the file panel's actions to the desktop presenter and drives the panel's backup icons and
 * toggle button. Most methods forward a single call, either to the view or to the desktop
 * presenter. The view creates this object and owns it. The automatic-saving task is held here, and
 * whether it exists decides if the toggle starts or stops saving.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.model.equipe.CsvEquipeHelper;
import fr.ixvetec.utils.FileUtils;

/**
 * Presenter class for the file panel - a bridge between the file panel and the rest of the application (i.e. the
 * {@link fr.ixvetec.desktop.DesktopPresenter} class).
 */
final class FilePanelPresenter {
    private final FilePanelView _filePanelView;
    private final DesktopPresenter _desktopPresenter;
    /**
     * Null while no automatic saving runs; a non-null value marks the running task and is what
     * startOrStopBackup tests.
     */
    private AutomaticSavingThread _backupTask;

    FilePanelPresenter(FilePanelView filePanelView, DesktopPresenter desktopPresenter) {
        _filePanelView = filePanelView;
        _desktopPresenter = desktopPresenter;
    }

    public void backupCurrentRaid() {
        _desktopPresenter.backupCurrentRaid();
    }

    boolean backupFolderExists() {
        return _desktopPresenter.backupFolderExists();
    }

    long getBackupFrequency() {
        return _filePanelView.getBackupFrequencyInMn();
    }

    void setBackUpStateOk() {
        _filePanelView.setBackupOkState();
    }

    void setBackupStateNotOk() {
        _filePanelView.setBackupNotOkState();
    }

    void setBackupStateNormal() {
        _filePanelView.setBackupNormalState();
    }

    void backup() {
        _desktopPresenter.backup();
    }

    void createNewRaidFile() {
        _desktopPresenter.createNewRaidWithSavingConfirmation();
    }

    void openRaidFile() {
        _desktopPresenter.openRaidFile();
    }

    void saveCurrentRaid() {
        _desktopPresenter.saveCurrentRaid();
    }

    String getRaidFolderPath() {
        return _desktopPresenter.getRaidFolderPath();
    }

    void exportToCsv(String absolutePath) {
        // The raw path goes through FileUtils.checkExtension with ".csv", and the name it returns,
        // not the raw path, receives the exported teams of the current raid.
        String fileName = FileUtils.checkExtension(absolutePath, ".csv");
        CsvEquipeHelper.exportEquipes(_desktopPresenter.getRaid(), fileName);
    }

    void startOrStopBackup() {
        // A running task is stopped and cleared first, so the next click takes the start branch;
        // the button then gets its start look back.
        if (_backupTask != null) {
            _backupTask.stop();
            _backupTask = null;
            _filePanelView.stopBackupButton();
        } else {
            // The dialog also stores the chosen interval in the view; on cancel it returns false,
            // so no task is created and the button keeps its start look.
            boolean start = _filePanelView.chooseFrequencyDialog();
            if (start) {
                _backupTask = new AutomaticSavingThread(this);
                _backupTask.execute();
                _filePanelView.startBackupButton();
            }
        }
    }
}
