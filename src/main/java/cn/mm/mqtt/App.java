/*
 * Initializes preference storage at startup and sets the standalone flag when the app runs under
 * one specific package name.
 */
package cn.mm.mqtt;

import android.app.Application;

import cn.mm.mqtt.util.PrefUtils;

public class App extends Application {
    public static boolean standalone;

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.init(getApplicationContext());
        standalone = getPackageName().equals("com.elvator.phoneapp");
    }
}
