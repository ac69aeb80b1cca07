package fr.ixvetec.desktop.result_panel;

import javax.swing.SwingWorker;

/**
 * Exports the shown result as HTML every publishing period until stopped.
 */
final class AutomaticHtmlExportTask extends SwingWorker<Void, Void> {

    private final ResultPresenter _presenter;

    AutomaticHtmlExportTask(final ResultPresenter presenter) {
        _presenter = presenter;
    }

    @Override
    protected Void doInBackground() {
        return null;
    }

    void stop() {
    }
}
