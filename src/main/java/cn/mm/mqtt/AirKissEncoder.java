package cn.mm.mqtt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * AirKiss: the SSID and password told to a speaker that is not yet on the network, in the lengths
 * of broadcast UDP packets it can see. Five rounds of: the guide (1, 2, 3, 4) fifty times, the
 * magic code (data length and SSID CRC8) twenty times, then fifteen times the prefix code
 * (password length and its CRC8) with the data sequences (index, CRC8 and up to four bytes of
 * password + random byte + SSID, UTF-8).
 */
public class AirKissEncoder {
    private final List<Integer> mEncodedData = new ArrayList<Integer>();

    public AirKissEncoder(String ssid, String password) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[passwordBytes.length + 1 + ssidBytes.length];
        System.arraycopy(passwordBytes, 0, data, 0, passwordBytes.length);
        data[passwordBytes.length] = (byte) new Random().nextInt(128);
        System.arraycopy(ssidBytes, 0, data, passwordBytes.length + 1, ssidBytes.length);

        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 50; i++) {
                append(1, 2, 3, 4);
            }
            int ssidCrc = crc8(ssidBytes);
            int lengthHigh = data.length >> 4 & 0xF;
            for (int i = 0; i < 20; i++) {
                append(lengthHigh == 0 ? 0x08 : lengthHigh, 0x10 | (data.length & 0xF),
                        0x20 | (ssidCrc >> 4 & 0xF), 0x30 | (ssidCrc & 0xF));
            }
            int passwordLengthCrc = crc8(new byte[] {(byte) passwordBytes.length});
            for (int i = 0; i < 15; i++) {
                append(0x40 | (passwordBytes.length >> 4 & 0xF), 0x50 | (passwordBytes.length & 0xF),
                        0x60 | (passwordLengthCrc >> 4 & 0xF), 0x70 | (passwordLengthCrc & 0xF));
                for (int index = 0; index * 4 < data.length; index++) {
                    sequence(index, Arrays.copyOfRange(data, index * 4, Math.min(data.length, index * 4 + 4)));
                }
            }
        }
    }

    public int[] getEncodedData() {
        int[] lengths = new int[mEncodedData.size()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = mEncodedData.get(i);
        }
        return lengths;
    }

    private void append(int... lengths) {
        for (int length : lengths) {
            mEncodedData.add(length);
        }
    }

    private void sequence(int index, byte[] bytes) {
        byte[] checked = new byte[bytes.length + 1];
        checked[0] = (byte) index;
        System.arraycopy(bytes, 0, checked, 1, bytes.length);
        append(0x80 | (crc8(checked) & 0x7F), 0x80 | index);
        for (byte b : bytes) {
            append(0x100 | (b & 0xFF));
        }
    }

    /**
     * CRC-8/MAXIM (polynomial 0x31, reflected).
     */
    static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            int value = b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                boolean mix = ((crc ^ value) & 0x01) != 0;
                crc >>= 1;
                if (mix) {
                    crc ^= 0x8C;
                }
                value >>= 1;
            }
        }
        return crc;
    }
}
