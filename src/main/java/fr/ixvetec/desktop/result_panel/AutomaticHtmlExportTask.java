package fr.ixvetec.desktop.result_panel;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Exports the shown result as HTML every publishing period until stopped. Each round shows the
 * success or failure icon for one second, then the normal icon.
 */
final class AutomaticHtmlExportTask extends SwingWorker<Void, Void> {

    private static final long STATUS_DISPLAY_IN_MS = 1000;

    private final ResultPresenter _presenter;

    AutomaticHtmlExportTask(final ResultPresenter presenter) {
        _presenter = presenter;
    }

    /**
     * The export reads the result table, so it runs on the EDT. The presenter exports only a
     * result that changed since the last export. stop interrupts the sleeps, which ends the loop.
     */
    @Override
    protected Void doInBackground() throws Exception {
        while (!isCancelled()) {
            final AtomicBoolean exported = new AtomicBoolean();
            SwingUtilities.invokeAndWait(
                    () -> exported.set(_presenter.existBackupDirectory() && _presenter.exportResultIntoHtmlFile()));
            if (exported.get()) {
                _presenter.setExportStatusSuccess();
            } else {
                _presenter.setExportStatusFailure();
            }
            Thread.sleep(STATUS_DISPLAY_IN_MS);
            _presenter.setExportStatusNormal();
            Thread.sleep(_presenter.getPublishingFrequencyInS() * 1000);
        }
        return null;
    }

    /**
     * Interrupts the thread running the task; a task not started yet never runs.
     */
    void stop() {
        cancel(true);
    }
}
