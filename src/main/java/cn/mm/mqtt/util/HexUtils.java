package cn.mm.mqtt.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HexUtils {

    public static String byte2hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * Decodes UTF-8 text from hex, digitsPerByte hex digits a byte. The text ends at the first zero
     * byte, so a received buffer's unused tail is left out.
     */
    public static String hexStringToString(String hex, int digitsPerByte) {
        byte[] bytes = new byte[hex.length() / digitsPerByte];
        int length = 0;
        for (int i = 0; i + digitsPerByte <= hex.length(); i += digitsPerByte) {
            byte b = (byte) Integer.parseInt(hex.substring(i, i + digitsPerByte), 16);
            if (b == 0) {
                break;
            }
            bytes[length++] = b;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * An id made from the device's build properties: the same on every launch and install on one
     * device, and needing no permission.
     */
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }
}
