package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the electric valve actuator (a device, so it is not rebuilt): it speaks the app's
 * serial protocol over the link ShadowActuatorDevice hands it.
 *
 * <p>The first 8 bytes are the PIN frame (0x5A, six PIN bytes, CRC-8): the PIN it was given lets
 * the app in, any other drops the link. Then each 14-byte command frame whose CRC checks is a read
 * (byte 3 = 0x40), answered with a 12-byte frame carrying the stored value, or a write (0x20),
 * stored so that a later read returns it. Values are kept per board command, item and item
 * number; the table starts from the values set in the constructor.
 */
public class Actuator {
    private static final Map<String, Actuator> IN_RANGE = new ConcurrentHashMap<>();
    /** Held by the tests' clock while the app's main thread runs: answers come between its steps. */
    public static final Object BETWEEN_STEPS = new Object();

    public final String name;
    public final String address;
    private final String pin;
    private final Map<Long, Integer> values = new ConcurrentHashMap<>();
    private volatile OutputStream link;
    /** Every command frame that arrived with a good CRC, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    public Actuator(String name, String address, String pin) {
        this.name = name;
        this.address = address;
        this.pin = pin;
        // Main board (command 6): firmware, serial, position, location, temperatures, heater,
        // humidity.
        setInt(6, 4120, 3, 168);
        setInt(6, 4120, 4, 1024001);
        setInt(6, 8455, 0, 10_000_000);
        set(6, 9765, 1, 42.5f);
        setInt(6, 9731, 0, 0x01);
        set(6, 9217, 2, 31.5f);
        set(6, 8965, 2, 36.0f);
        setInt(6, 11008, 0, 0x40000000);
        set(6, 9218, 2, 45.0f);
        // The other boards: software version and serial number; board 20 also the rail voltage,
        // which older protocols (version below 8) report under item number 3.
        int[] boards = {15, 20, 25, 30, 41};
        for (int i = 0; i < boards.length; i++) {
            setInt(boards[i], 4120, 3, i == 1 ? 8 : 10 + i);
            setInt(boards[i], 4120, 4, 2048001 + i);
        }
        set(20, 8964, 2, 24.1f);
        set(20, 8964, 3, 24.1f);
        // Parameters, items 16384 to 17667 (number 0 on the main board).
        float[][] parameters = {
                {16640, 2025}, {16641, 2000}, {16642, 50}, {16643, 50}, {16644, 50}, {16645, 50},
                {16646, 10}, {16647, 10}, {16896, 0}, {16897, 1}, {16898, 0.5f}, {16899, 0},
                {16900, 0}, {16901, 0}, {16902, 0}, {16903, 0}, {16904, 1}, {16928, 4}, {16929, 20},
                {16930, 4}, {16931, 20}, {16960, 0}, {16961, 0.5f}, {16962, 1}, {17152, 0},
                {17153, 0}, {17158, 40}, {17159, 40}, {17408, 0}, {17409, 1}, {17410, 0},
                {17411, 2}, {17412, 0}, {17413, 0}, {17414, 0}, {17415, 3}, {17416, 0},
                {17424, 50}, {17425, 50}, {17426, 50}, {17427, 50}, {17664, 1}, {17665, 1},
                {17666, 0}, {17667, 5}, {16407, 0}, {16384, 1}, {16385, 2}, {16386, 3}, {16387, 4},
                {16400, 2026}, {16401, 12}, {16402, 15}, {16403, 9}, {16404, 30}};
        for (float[] parameter : parameters) {
            set(6, (int) parameter[0], 0, parameter[1]);
        }
    }

    /** Puts the actuator in range of the phone under its address. */
    public Actuator switchOn() {
        IN_RANGE.put(address, this);
        return this;
    }

    public static Actuator inRange(String address) {
        return IN_RANGE.get(address);
    }

    /** Switches every actuator off: each drops its link and leaves the range. */
    public static void switchOffAll() {
        for (Actuator actuator : IN_RANGE.values()) {
            IN_RANGE.remove(actuator.address);
            try {
                if (actuator.link != null) {
                    actuator.link.close();
                }
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    private static long key(int command, int item, int number) {
        return ((long) command << 32) | ((long) (item & 0xFFFF) << 8) | (number & 0xFF);
    }

    public void setInt(int command, int item, int number, int raw) {
        values.put(key(command, item, number), raw);
    }

    public void set(int command, int item, int number, float value) {
        setInt(command, item, number, Float.floatToRawIntBits(value));
    }

    public int getInt(int command, int item, int number) {
        return values.getOrDefault(key(command, item, number), 0);
    }

    public float get(int command, int item, int number) {
        return Float.intBitsToFloat(getInt(command, item, number));
    }

    /** CRC-8, polynomial 0x1D, start 0, over bytes 0 to length - 1. */
    public static byte crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x1D) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    /** Answers on the link until either side closes it. */
    public void serve(final InputStream fromApp, final OutputStream toApp) {
        link = toApp;
        Thread thread = new Thread(() -> {
            try {
                byte[] pinFrame = new byte[8];
                if (readFully(fromApp, pinFrame) && pinAccepted(pinFrame)) {
                    byte[] frame = new byte[14];
                    while (readFully(fromApp, frame)) {
                        synchronized (BETWEEN_STEPS) {
                            answer(frame, toApp);
                        }
                    }
                }
            } catch (IOException ignored) {
                // The app ended the link.
            } finally {
                try {
                    toApp.close();
                } catch (IOException ignored) {
                    // Already closed.
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    private boolean pinAccepted(byte[] frame) {
        byte[] expected = pin.getBytes();
        if (frame[0] != 0x5A || frame[7] != crc8(frame, 7) || expected.length != 6) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (frame[1 + i] != expected[i]) {
                return false;
            }
        }
        return true;
    }

    private void answer(byte[] frame, OutputStream toApp) throws IOException {
        if (frame[0] != 0x5A || frame[11] != crc8(frame, 11)) {
            return;
        }
        received.add(frame.clone());
        int address = (frame[1] & 0xFF) << 3 | (frame[2] & 0xFF) >> 5;
        int item = (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
        int number = frame[6];
        int command = address - 1536;
        if (frame[3] == 0x20) {
            setInt(command, item, number, (frame[7] & 0xFF) | (frame[8] & 0xFF) << 8
                    | (frame[9] & 0xFF) << 16 | (frame[10] & 0xFF) << 24);
        } else if (frame[3] == 0x40) {
            int reply = address - 128;
            int value = getInt(command, item, number);
            byte[] out = {0x5A, (byte) (reply >> 3), (byte) (reply << 5), 0x40, frame[4], frame[5],
                    frame[6], (byte) value, (byte) (value >> 8), (byte) (value >> 16),
                    (byte) (value >> 24), 0};
            out[11] = crc8(out, 11);
            toApp.write(out);
            toApp.flush();
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        for (int n = 0; n < buffer.length; ) {
            int read = in.read(buffer, n, buffer.length - n);
            if (read < 0) {
                return false;
            }
            n += read;
        }
        return true;
    }

    /** The board command and the item a command frame addresses. */
    public static int command(byte[] frame) {
        return ((frame[1] & 0xFF) << 3 | (frame[2] & 0xFF) >> 5) - 1536;
    }

    public static int item(byte[] frame) {
        return (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8;
    }
}
