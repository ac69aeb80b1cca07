// Stand-in for a SportIdent master station (BSM7/8 in read-out mode, extended protocol with
// handshake). It is NOT the device: it speaks the frame subset that IxveTec's SportIdent readers
// use, over a pseudo-terminal (one end of a socat pair), and reads out the cards described in a
// text file. Single-file Java program, no dependencies:
//
//   socat pty,raw,echo=0,link=/tmp/ttySI0 pty,raw,echo=0,link=/tmp/ttySI1 &
//   java stubs/sportident/StationStandIn.java /tmp/ttySI1 stubs/sportident/cards.txt
//
// and open /tmp/ttySI0 in the program. Card file: one card per line, '#' starts a comment:
//   <chip number> [start=hh:mm:ss] [finish=hh:mm:ss] [check=hh:mm:ss] [code@hh:mm:ss ...]
// Chip number ranges give the card family: < 500000 SI5, < 1000000 SI6, 1xxxxxx SI9, 2xxxxxx SI8,
// 7xxxxxx SI10, 8xxxxxx SIAC, 9xxxxxx SI11. After each start-up handshake the cards are read out
// once, in file order: card-detected frame, block reads, ACK from the program, card-removed frame.

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class StationStandIn {

    static final int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    static final int NO_TIME = -1;
    static final byte[] STATION = {0x00, 0x0A};

    record Card(int number, int start, int finish, int check, int[] codes, int[] times) {}

    static InputStream in;
    static OutputStream out;
    static byte[] memory;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java StationStandIn.java <pty> <cards.txt>");
            System.exit(2);
        }
        in = new FileInputStream(args[0]);
        out = new FileOutputStream(args[0]);
        System.out.println("StationStandIn: station on " + args[0]);
        Path cardFile = Path.of(args[1]);
        List<Card> cards = new ArrayList<>();
        int next = -1;
        try {
            while (true) {
                byte[] frame = readFrame();
                if (frame == null) {                       // ACK: the current card is read out
                    if (next >= 0 && next < cards.size()) {
                        System.out.println("card " + cards.get(next).number() + " read out");
                        send(0xE7, cat(STATION, card3(cards.get(next).number())));
                        next++;
                        sendDetected(cards, next);
                    }
                    continue;
                }
                int cmd = frame[0] & 0xFF;
                byte[] p = java.util.Arrays.copyOfRange(frame, 2, frame.length);
                switch (cmd) {
                    case 0xF0 -> send(0xF0, cat(STATION, new byte[] {0x4D}));
                    case 0x83 -> {
                        // 0x74: protocol configuration (extended protocol + handshake); 0x71: mode 05 (read-out)
                        send(0x83, cat(STATION, new byte[] {p[0], 0x05}));
                        if (p[0] == 0x74) {
                            cards = readCards(cardFile);
                            next = 0;
                            sendDetected(cards, next);
                        }
                    }
                    case 0xB1 -> send(0xB1, cat(STATION, block(0)));
                    case 0xE1, 0xEF -> send(cmd, cat(cat(STATION, new byte[] {p[0]}), block(p[0])));
                    default -> out.write(NAK);
                }
                out.flush();
            }
        } catch (IOException e) {
            // EOF or EIO: the other end of the pair is gone
            System.out.println("port closed");
        }
    }

    static void sendDetected(List<Card> cards, int index) throws IOException {
        if (index >= cards.size()) {
            return;
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Card card = cards.get(index);
        memory = memoryOf(card);
        int n = card.number();
        if (n < 500_000) {
            send(0xE5, cat(STATION, new byte[] {0, (byte) si5Series(n), (byte) (si5Low(n) >> 8), (byte) si5Low(n)}));
        } else if (n < 1_000_000) {
            send(0xE6, cat(STATION, new byte[] {0, (byte) (n >> 16), (byte) (n >> 8), (byte) n}));
        } else {
            send(0xE8, cat(STATION, card3(n)));
        }
        out.flush();
    }

    static byte[] card3(int n) {
        return new byte[] {(byte) series(n), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }

    static int series(int n) {
        return switch (n / 1_000_000) {
            case 1 -> 1;
            case 2 -> 2;
            default -> 15;
        };
    }

    static int si5Series(int n) {
        return n < 65_536 ? 1 : n / 100_000;
    }

    static int si5Low(int n) {
        return n < 65_536 ? n : n % 100_000;
    }

    static byte[] block(int b) {
        return java.util.Arrays.copyOfRange(memory, b * 128, b * 128 + 128);
    }

    /** The card's memory, 8 blocks of 128 bytes, in the layout of its family. */
    static byte[] memoryOf(Card c) {
        byte[] m = new byte[1024];
        java.util.Arrays.fill(m, (byte) 0xEE);
        int n = c.number();
        int count = c.codes().length;
        if (n < 500_000) {
            m[4] = (byte) (si5Low(n) >> 8);
            m[5] = (byte) si5Low(n);
            m[6] = (byte) si5Series(n);
            put2(m, 19, c.start());
            put2(m, 21, c.finish());
            m[23] = (byte) (count + 1);
            put2(m, 25, c.check());
            for (int i = 0; i < count; i++) {
                int at = 32 + i / 5 + 1 + i * 3;
                m[at] = (byte) c.codes()[i];
                put2(m, at + 1, c.times()[i]);
            }
            return m;
        }
        int punches;
        if (n < 1_000_000) {
            m[11] = (byte) (n >> 16);
            m[12] = (byte) (n >> 8);
            m[13] = (byte) n;
            m[18] = (byte) count;
            put4(m, 20, 0, c.finish());
            put4(m, 24, 0, c.start());
            put4(m, 28, 0, c.check());
            punches = 6 * 128;
        } else {
            put4(m, 8, 0, c.check());
            put4(m, 12, 0, c.start());
            put4(m, 16, 0, c.finish());
            m[22] = (byte) count;
            System.arraycopy(card3(n), 0, m, 24, 4);
            punches = n < 2_000_000 ? 56 : n < 3_000_000 ? 136 : 4 * 128;
        }
        for (int i = 0; i < count; i++) {
            put4(m, punches + 4 * i, c.codes()[i], c.times()[i]);
        }
        return m;
    }

    /** SI5 record: 12-hour seconds. */
    static void put2(byte[] m, int at, int secs) {
        int t = secs == NO_TIME ? 0xEEEE : secs % 43_200;
        m[at] = (byte) (t >> 8);
        m[at + 1] = (byte) t;
    }

    /** SI6+ record: TD (bit0 = PM, bits 6-7 = code bits 8-9), code low byte, 12-hour seconds. */
    static void put4(byte[] m, int at, int code, int secs) {
        if (secs == NO_TIME) {
            m[at] = m[at + 1] = m[at + 2] = m[at + 3] = (byte) 0xEE;
            return;
        }
        int day = secs % 86_400;
        m[at] = (byte) ((day >= 43_200 ? 1 : 0) | ((code >> 8) & 3) << 6);
        m[at + 1] = (byte) code;
        put2(m, at + 2, day);
    }

    static List<Card> readCards(Path file) throws IOException {
        List<Card> cards = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            int start = NO_TIME, finish = NO_TIME, check = NO_TIME;
            List<int[]> punches = new ArrayList<>();
            for (int i = 1; i < words.length; i++) {
                String[] kv = words[i].split("[=@]", 2);
                int secs = seconds(kv[1]);
                switch (kv[0]) {
                    case "start" -> start = secs;
                    case "finish" -> finish = secs;
                    case "check" -> check = secs;
                    default -> punches.add(new int[] {Integer.parseInt(kv[0]), secs});
                }
            }
            cards.add(new Card(Integer.parseInt(words[0]), start, finish, check,
                    punches.stream().mapToInt(p -> p[0]).toArray(), punches.stream().mapToInt(p -> p[1]).toArray()));
        }
        return cards;
    }

    static int seconds(String hms) {
        String[] f = hms.split(":");
        return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + (f.length > 2 ? Integer.parseInt(f[2]) : 0);
    }

    /** Next frame from the program as CMD LEN DATA, or null for a bare ACK. Other bytes are skipped. */
    static byte[] readFrame() throws IOException {
        int b;
        do {
            b = read();
            if (b == ACK) {
                return null;
            }
        } while (b != STX);
        int cmd = read();
        int len = read();
        byte[] frame = new byte[len + 2];
        frame[0] = (byte) cmd;
        frame[1] = (byte) len;
        for (int i = 0; i < len; i++) {
            frame[2 + i] = (byte) read();
        }
        int crc = read() << 8 | read();
        read(); // ETX
        if (crc != crc(frame)) {
            System.out.println("bad CRC on command " + Integer.toHexString(cmd));
        }
        return frame;
    }

    static int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    static void send(int cmd, byte[] data) throws IOException {
        byte[] frame = cat(new byte[] {(byte) cmd, (byte) data.length}, data);
        int crc = crc(frame);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(STX);
        bytes.write(frame);
        bytes.write(crc >> 8);
        bytes.write(crc);
        bytes.write(ETX);
        out.write(bytes.toByteArray());
        out.flush();
    }

    /** SportIdent CRC: polynomial 0x8005 over 16-bit words, zero-padded. */
    static int crc(byte[] d) {
        if (d.length < 2) {
            return 0;
        }
        int crc = (d[0] & 0xFF) << 8 | d[1] & 0xFF;
        for (int i = 2; i < d.length + 2 - (d.length & 1) && d.length > 2; i += 2) {
            int word = (i < d.length ? (d[i] & 0xFF) << 8 : 0) | (i + 1 < d.length ? d[i + 1] & 0xFF : 0);
            for (int bit = 0; bit < 16; bit++) {
                boolean high = (crc & 0x8000) != 0;
                crc = (crc << 1 | (word & 0x8000) >> 15) & 0xFFFF;
                if (high) {
                    crc ^= 0x8005;
                }
                word <<= 1;
            }
        }
        return crc;
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
