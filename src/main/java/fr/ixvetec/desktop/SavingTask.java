/*
 * Runs in the background to show a saving indicator: it switches the view's saving state to
 * running, waits one second, switches it back to normal, and then interrupts its own worker
 * thread.
 */
package fr.ixvetec.desktop;

import javax.swing.SwingWorker;

final class SavingTask extends SwingWorker<Void, Void> {

    private final DesktopView _desktopView;
    private Thread _currentThread  = null;

    SavingTask(DesktopView desktopView) {
        this._desktopView = desktopView;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // The thread is recorded so that stop() can interrupt it.
        _currentThread = Thread.currentThread();
        _desktopView.setSavingStateToRunning();
        Thread.sleep(1000L);
        _desktopView.setSavingStateToNormal();
        this.stop();
        return null;
    }

    private void stop() {
        if (_currentThread != null) {
            _currentThread.interrupt();
        }
    }

}
