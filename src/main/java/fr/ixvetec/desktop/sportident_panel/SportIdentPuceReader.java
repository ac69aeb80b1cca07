package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.result.puce.Puce;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Reads SportIdent cards from a station on a serial port.
 */
public abstract class SportIdentPuceReader {

    protected final DesktopPresenter _presenter;

    protected SportIdentPuceReader(DesktopPresenter presenter) {
        _presenter = presenter;
    }

    public void setPortName(String portName) {
    }

    public boolean start() {
        return false;
    }

    public void stop() {
    }

    protected abstract void puceRead(Puce puce);

    @VisibleForTesting
    static int _crc(byte[] data, int offset, int length) {
        return 0;
    }

    @VisibleForTesting
    static Puce _decodeCard(int cmd, byte[] blocks, long zeroTimeInMs) {
        return null;
    }
}
