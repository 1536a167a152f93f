package cn.mm.mqtt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (paired device, registration flag, UUID), kept in one SharedPreferences
 * file. init must run before any other call; App and NotifyService do it.
 */
public class PrefUtils {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * "" when unset, so callers can test length().
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String dft) {
        return sPreferences.getString(key, dft);
    }

    public static void setString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean dft) {
        return sPreferences.getBoolean(key, dft);
    }

    public static void setBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }
}
