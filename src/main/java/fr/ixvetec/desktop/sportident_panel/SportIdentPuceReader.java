package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.utils.DateTimeUtils;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Reads SportIdent cards from a master station in read-out mode (extended protocol with
 * handshake) on a serial port. A daemon thread runs the start-up handshake, reports READY or
 * FAILED, then reads out each card put on the station and hands it to puceRead.
 * Frame: STX CMD LEN DATA CRC_hi CRC_lo ETX; station replies start DATA with the station code.
 */
public abstract class SportIdentPuceReader {

    private static final int STX = 0x02;
    private static final int ACK = 0x06;
    private static final int SI5_DETECTED = 0xE5;
    private static final int SI6_DETECTED = 0xE6;
    private static final int SI8_DETECTED = 0xE8;
    private static final int BLOCK_SIZE = 128;
    private static final int NO_TIME = 0xEEEE;
    private static final long HALF_DAY_IN_MS = 12 * 3600 * 1000L;
    private static final long TIMEOUT_IN_MS = 1000;

    protected final DesktopPresenter _presenter;

    /**
     * Zero hour of the raid: card times, which the station keeps on 12 or 24 hours, are placed after it.
     */
    protected long _zeroTimeInMs;

    private String _portName;
    private SerialPort _port;
    private Thread _thread;
    private volatile boolean _running;

    protected SportIdentPuceReader(DesktopPresenter presenter) {
        _presenter = presenter;
    }

    public void setPortName(String portName) {
        _portName = portName;
    }

    /**
     * Opens the port and starts the reading thread. The station's answer to the handshake comes
     * later, through stationStatusChanged.
     *
     * @return false if the port cannot be opened
     */
    public boolean start() {
        try {
            _port = SerialPort.getCommPort(_portName);
        } catch (SerialPortInvalidPortException e) {
            return false;
        }
        _port.setComPortParameters(38400, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        _port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!_port.openPort()) {
            return false;
        }
        _running = true;
        _thread = new Thread(this::_run, "SportIdent reader");
        _thread.setDaemon(true);
        _thread.start();
        return true;
    }

    /**
     * Closing the port ends a pending read, so the thread stops. Does nothing when not started.
     */
    public void stop() {
        _running = false;
        if (_port != null) {
            _port.closePort();
        }
        if (_thread != null) {
            try {
                _thread.join(TIMEOUT_IN_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            _thread = null;
        }
    }

    /**
     * Called on the reading thread for each card read out and acknowledged.
     */
    protected abstract void puceRead(Puce puce);

    /**
     * Reports READY or FAILED to the presenter on the event dispatch thread.
     */
    protected void stationStatusChanged(SportIdentStationState status) {
        SwingUtilities.invokeLater(() -> _presenter.displayStationStatus(status));
    }

    private void _run() {
        try {
            boolean ready = _startUp();
            stationStatusChanged(ready ? SportIdentStationState.READY : SportIdentStationState.FAILED);
            while (ready && _running) {
                byte[] frame = _readFrame(System.currentTimeMillis() + TIMEOUT_IN_MS);
                if (frame != null) {
                    try {
                        _readCard(frame);
                    } catch (CardReadException e) {
                        // The card was removed during the read-out: it is read again when put back
                    }
                }
            }
        } catch (IOException e) {
            if (_running) {
                stationStatusChanged(SportIdentStationState.FAILED);
            }
        }
    }

    /**
     * Direct mode at 38400 baud, else at 4800 baud; then the protocol configuration must have the
     * extended protocol (bit 0) and handshake (bit 2) set.
     */
    private boolean _startUp() throws IOException {
        if (_command(0xF0, 0x4D) == null) {
            _port.setBaudRate(4800);
            if (_command(0xF0, 0x4D) == null) {
                return false;
            }
        }
        byte[] config = _command(0x83, 0x74, 0x01);
        return config != null && (config[config.length - 1] & 0x05) == 0x05;
    }

    /**
     * Reads out the card of a card-detected frame, acknowledges it and hands it over. Other frames,
     * card families the program does not read and cards removed during the read-out are skipped.
     */
    private void _readCard(byte[] frame) throws IOException, CardReadException {
        int cmd = frame[0] & 0xFF;
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        if (cmd == SI5_DETECTED) {
            blocks.write(_readBlock(0xB1));
        } else if (cmd == SI6_DETECTED) {
            for (int block : new int[] {0, 6, 7}) {
                blocks.write(_readBlock(0xE1, block));
            }
        } else if (cmd == SI8_DETECTED) {
            int number = (frame[5] & 0xFF) << 16 | (frame[6] & 0xFF) << 8 | frame[7] & 0xFF;
            if (number < 1_000_000 || (number >= 3_000_000 && number < 7_000_000) || number >= 10_000_000) {
                // pCard, tCard and other families are not read
                DesktopView.beep();
                return;
            }
            byte[] block0 = _readBlock(0xEF, 0);
            blocks.write(block0);
            if (number < 3_000_000) {
                blocks.write(_readBlock(0xEF, 1));
            } else {
                // SI10, SI11 and SIAC: 32 punches per block from block 4
                for (int block = 4; block < 4 + ((block0[22] & 0xFF) + 31) / 32; block++) {
                    blocks.write(_readBlock(0xEF, block));
                }
            }
        } else {
            return;
        }
        Puce puce = _decodeCard(cmd, blocks.toByteArray(), _zeroTimeInMs);
        puce.setReadTime(new Date(LocalTime.now(IxveTec.getLocaleTimeZone().toZoneId()).toSecondOfDay() * 1000L));
        _port.writeBytes(new byte[] {ACK}, 1);
        puceRead(puce);
    }

    /**
     * @return the last 128 bytes of the station's reply
     * @throws CardReadException when the station does not answer, e.g. the card was removed
     */
    private byte[] _readBlock(int cmd, int... params) throws IOException, CardReadException {
        byte[] reply = _command(cmd, params);
        if (reply == null || reply.length < BLOCK_SIZE + 4) {
            throw new CardReadException();
        }
        return Arrays.copyOfRange(reply, reply.length - BLOCK_SIZE, reply.length);
    }

    /**
     * Sends a command and waits for the station's reply with the same command code.
     *
     * @return the reply as CMD LEN DATA, or null after the timeout
     */
    private byte[] _command(int cmd, int... params) throws IOException {
        byte[] frame = new byte[params.length + 2];
        frame[0] = (byte) cmd;
        frame[1] = (byte) params.length;
        for (int i = 0; i < params.length; i++) {
            frame[i + 2] = (byte) params[i];
        }
        int crc = _crc(frame, 0, frame.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(0xFF);
        bytes.write(STX);
        bytes.write(frame);
        bytes.write(crc >> 8);
        bytes.write(crc);
        bytes.write(0x03);
        _port.writeBytes(bytes.toByteArray(), bytes.size());

        long deadline = System.currentTimeMillis() + TIMEOUT_IN_MS;
        while (System.currentTimeMillis() < deadline) {
            byte[] reply = _readFrame(deadline);
            if (reply != null && (reply[0] & 0xFF) == cmd) {
                return reply;
            }
        }
        return null;
    }

    /**
     * @return the next frame as CMD LEN DATA, or null on timeout or bad CRC. Bytes before STX are skipped.
     */
    private byte[] _readFrame(long deadline) throws IOException {
        int b;
        do {
            b = _readByte(deadline);
            if (b < 0) {
                return null;
            }
        } while (b != STX);
        int cmd = _readByte(deadline);
        int length = _readByte(deadline);
        if (length < 0) {
            return null;
        }
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) cmd;
        frame[1] = (byte) length;
        for (int i = 0; i < length; i++) {
            frame[i + 2] = (byte) _readByte(deadline);
        }
        int crc = _readByte(deadline) << 8 | _readByte(deadline);
        _readByte(deadline); // ETX
        return crc == _crc(frame, 0, frame.length) ? frame : null;
    }

    /**
     * @return the next byte, or -1 after the deadline
     * @throws IOException when the port is closed
     */
    private int _readByte(long deadline) throws IOException {
        byte[] b = new byte[1];
        while (System.currentTimeMillis() < deadline) {
            int n = _port.readBytes(b, 1);
            if (n < 0) {
                throw new IOException("port closed");
            }
            if (n == 1) {
                return b[0] & 0xFF;
            }
        }
        return -1;
    }

    /**
     * SportIdent's CRC (polynomial 0x8005) over CMD LEN DATA: the first two bytes form the start
     * value, then the following bytes are shifted in as 16-bit words, the last one zero-padded, plus
     * a zero word when the count is even.
     */
    @VisibleForTesting
    static int _crc(byte[] data, int offset, int length) {
        if (length < 2) {
            return 0;
        }
        int crc = (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
        if (length == 2) {
            return crc;
        }
        for (int i = 2; i < length + 2 - (length & 1); i += 2) {
            int word = (i < length ? (data[offset + i] & 0xFF) << 8 : 0)
                    | (i + 1 < length ? data[offset + i + 1] & 0xFF : 0);
            for (int bit = 0; bit < 16; bit++) {
                boolean carry = (crc & 0x8000) != 0;
                crc = (crc << 1 | (word >> 15) & 1) & 0xFFFF;
                if (carry) {
                    crc ^= 0x8005;
                }
                word <<= 1;
            }
        }
        return crc;
    }

    /**
     * Decodes the card's blocks, concatenated in reading order (SI5: the one block; SI6: blocks 0,
     * 6, 7; SI8 and SI9: blocks 0, 1; SI10, SI11, SIAC: block 0 then blocks 4 onward).
     *
     * @param cmd the card-detected command: E5 (SI5), E6 (SI6) or E8 (SI8 and later)
     */
    @VisibleForTesting
    static Puce _decodeCard(int cmd, byte[] blocks, long zeroTimeInMs) {
        Puce puce = new Puce();
        List<Partiel> partiels = new ArrayList<>();
        if (cmd == SI5_DETECTED) {
            int series = blocks[6] & 0xFF;
            int number = _word(blocks, 4);
            puce.setId(String.valueOf(series < 2 ? number : series * 100_000 + number));
            puce.setStartTime(_si5Time(blocks, 19, zeroTimeInMs));
            puce.setFinishTime(_si5Time(blocks, 21, zeroTimeInMs));
            puce.setCheckTime(_si5Time(blocks, 25, zeroTimeInMs));
            int count = Math.min((blocks[23] & 0xFF) - 1, 30);
            for (int i = 0; i < count; i++) {
                // 5 punches of 3 bytes per 16-byte row, after the row's first byte
                int at = 32 + i / 5 + 1 + i * 3;
                partiels.add(new Partiel(blocks[at] & 0xFF, _si5Time(blocks, at + 1, zeroTimeInMs)));
            }
        } else {
            int punchesAt;
            int count;
            if (cmd == SI6_DETECTED) {
                puce.setId(String.valueOf((blocks[11] & 0xFF) << 16 | _word(blocks, 12)));
                puce.setFinishTime(_time(blocks, 20, zeroTimeInMs));
                puce.setStartTime(_time(blocks, 24, zeroTimeInMs));
                puce.setCheckTime(_time(blocks, 28, zeroTimeInMs));
                puce.setClearTime(_time(blocks, 32, zeroTimeInMs));
                count = blocks[18] & 0xFF;
                punchesAt = BLOCK_SIZE;
            } else {
                int number = (blocks[25] & 0xFF) << 16 | _word(blocks, 26);
                puce.setId(String.valueOf(number));
                puce.setCheckTime(_time(blocks, 8, zeroTimeInMs));
                puce.setStartTime(_time(blocks, 12, zeroTimeInMs));
                puce.setFinishTime(_time(blocks, 16, zeroTimeInMs));
                count = blocks[22] & 0xFF;
                punchesAt = number < 2_000_000 ? 56 : number < 3_000_000 ? 136 : BLOCK_SIZE;
            }
            count = Math.min(count, (blocks.length - punchesAt) / 4);
            for (int i = 0; i < count; i++) {
                int at = punchesAt + 4 * i;
                int code = (blocks[at] & 0xC0) << 2 | blocks[at + 1] & 0xFF;
                partiels.add(new Partiel(code, _time(blocks, at, zeroTimeInMs)));
            }
        }
        puce.setPartiels(partiels);
        return puce;
    }

    /**
     * 4-byte record TD CN T_hi T_lo: bit 0 of TD is PM. The time is moved by a day when it falls before the zero hour.
     */
    private static Date _time(byte[] blocks, int at, long zeroTimeInMs) {
        int seconds = _word(blocks, at + 2);
        if (seconds == NO_TIME) {
            return DateTimeUtils.NO_TIME;
        }
        long time = (blocks[at] & 1) * HALF_DAY_IN_MS + seconds * 1000L;
        return new Date(time < zeroTimeInMs ? time + 2 * HALF_DAY_IN_MS : time);
    }

    /**
     * SI5 2-byte time, on 12 hours: moved by half days until it is after the zero hour.
     */
    private static Date _si5Time(byte[] blocks, int at, long zeroTimeInMs) {
        int seconds = _word(blocks, at);
        if (seconds == NO_TIME) {
            return DateTimeUtils.NO_TIME;
        }
        long time = seconds * 1000L;
        while (time < zeroTimeInMs) {
            time += HALF_DAY_IN_MS;
        }
        return new Date(time);
    }

    private static int _word(byte[] blocks, int at) {
        return (blocks[at] & 0xFF) << 8 | blocks[at + 1] & 0xFF;
    }

    /**
     * The station did not send a block, e.g. the card was removed during the read-out.
     */
    private static final class CardReadException extends Exception {
    }
}
