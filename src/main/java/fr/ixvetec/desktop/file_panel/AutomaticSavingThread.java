package fr.ixvetec.desktop.file_panel;

import javax.swing.SwingWorker;

final class AutomaticSavingThread extends SwingWorker<Void, Void> {

    private final FilePanelPresenter _presenter;

    AutomaticSavingThread(FilePanelPresenter presenter) {
        _presenter = presenter;
    }

    @Override
    protected Void doInBackground() {
        return null;
    }

    void stop() {
    }
}
