package fr.ixvetec.desktop.file_panel;

import javax.swing.SwingWorker;

/**
 * Backs up the raid every N minutes (the presenter's frequency) until stopped, and shows the
 * backup state for one second each time.
 */
final class AutomaticSavingThread extends SwingWorker<Void, Void> {

    private final FilePanelPresenter _presenter;
    private volatile boolean _stopped = false;
    private Thread _currentThread = null;

    AutomaticSavingThread(FilePanelPresenter presenter) {
        _presenter = presenter;
    }

    @Override
    protected Void doInBackground() {
        _currentThread = Thread.currentThread();
        try {
            while (!_stopped) {
                Thread.sleep(_presenter.getBackupFrequency() * 60_000L);
                if (_presenter.backupFolderExists()) {
                    _presenter.backup();
                    _presenter.setBackUpStateOk();
                } else {
                    _presenter.setBackupStateNotOk();
                }
                Thread.sleep(1000L);
                _presenter.setBackupStateNormal();
            }
        } catch (InterruptedException ignored) {
            // stop() was called.
        }
        return null;
    }

    void stop() {
        _stopped = true;
        if (_currentThread != null) {
            _currentThread.interrupt();
        }
    }
}
