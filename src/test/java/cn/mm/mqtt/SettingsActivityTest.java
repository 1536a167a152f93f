/*
 * Drives SettingsActivity under Robolectric and checks each preference item. The tests cover the
 * item list and title, the speak-service binding and the UUID kept across launches, the standalone
 * switches, the shortcut intents, and the advert, sound and test commands that must reach a paired
 * speaker over MQTT. Pairing is only the deviceId and password preferences written by paired, and
 * the static helpers and constants here are shared with NotifyServiceTest. setUp binds a
 * ScreenReader and builds a fresh activity for each test, and tearDown resets the static
 * App.standalone flag.
 */
package cn.mm.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import cn.mm.mqtt.util.PrefUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ScreenReader;
import standin.ShopServer;
import standin.SpeakerDevice;

/** The launcher screen: its items, the speak-service binding and what each item does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Shared with NotifyServiceTest, so the app and the speaker are always paired with the same
     * credentials.
     */
    static final String DEVICE_ID = "202F00072710";
    static final String DEVICE_PASSWORD = "devpw";

    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenReader reader;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // The reader is bound before the activity is set up, and the first test expects the
        // session's speak service to be present afterwards.
        reader = ScreenReader.bind();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // App.standalone is static and is set by one test, so without this reset every later test
        // would build the standalone screen.
        App.standalone = false;
    }

    static void paired() {
        PrefUtils.setString("deviceId", DEVICE_ID);
        PrefUtils.setString("password", DEVICE_PASSWORD);
    }

    /** The next message on the speaker's topic, letting the main thread run meanwhile. */
    static JSONObject announcement(SpeakerDevice speaker) throws InterruptedException {
        // Makes at most 200 rounds. Each round first runs pending main-thread work, so a publish
        // queued there can go out, and then waits briefly for a message on the speaker's topic.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = speaker.nextAnnouncement(50);
            if (message != null) {
                // Only the desired object is returned, and callers read type, amount or ad from
                // it.
                return JSON.parseObject(message).getJSONObject("desired");
            }
        }
        throw new AssertionError("the speaker got no message");
    }

    static void awaitToast(String text) throws InterruptedException {
        // Uses the same polling as announcement and stops as soon as the latest toast matches;
        // after 200 rounds of 50 ms, the final assertEquals reports whichever toast was last seen.
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        // The fragment is found through the R.id.settings container, so every helper here depends
        // on that id.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private void click(String key) {
        fragment(settings).findPreference(key).performClick();
        // Clicks can post work, and idling lets dialogs, toasts and started activities appear
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerAdvert(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void startsBoundToTheScreenReaderWithItsItems() {
        assertEquals("支付音箱-需要配合点明安卓使用", settings.getTitle().toString());
        PreferenceScreen screen = fragment(settings).getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        // List equality compares position by position, so this also fixes the order of the items.
        assertEquals(List.of("wifi", "back", "app", "adv", "snd", "test"), keys);
        assertNotNull(SessionManager.getInstance().getSpeakService());
        String uuid = PrefUtils.getString("UUID");
        // Thirty-six characters is the standard UUID string length; building a second activity
        // must reuse the stored value rather than replace it.
        assertEquals(36, uuid.length());
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(uuid, PrefUtils.getString("UUID"));
    }

    @Test
    public void withoutTheScreenReaderItAsksToInstallIt() {
        // Making the speak action unbindable simulates the screen reader being absent, and the new
        // activity must then show the install toast.
        shadowOf(app).declareActionUnbindable(SessionManager.DMSPEAK_SERVICE_ACTION);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("您需要安装点明安卓", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void standaloneScreenShowsTheServiceSwitches() {
        ContentResolver resolver = app.getContentResolver();
        // These secure settings list the app's listener and accessibility service as enabled,
        // which is why both switches are expected to start checked.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", "cn.mm.mqtt/cn.mm.mqtt.NotifyListenerService");
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "cn.mm.mqtt/cn.mm.mqtt.AccessService");
        // The flag must be set before building, so the new activity shows the standalone title and
        // switches.
        App.standalone = true;
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("支付音箱", settings.getTitle().toString());
        assertTrue(((SwitchPreferenceCompat) fragment(settings).findPreference("notify")).isChecked());
        assertTrue(((SwitchPreferenceCompat) fragment(settings).findPreference("access")).isChecked());
        click("notify");
        // Each switch click is expected to open the matching system settings screen.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        click("access");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void shortcutsOpenTheSystemScreensAndPairing() {
        click("back");
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen targets the app's own package through a package: URI.
        assertEquals("package:cn.mm.mqtt", details.getDataString());
        click("app");
        assertEquals(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click("wifi");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advertReachesThePairedSpeaker() throws Exception {
        try (ShopServer shop = new ShopServer(); SpeakerDevice speaker = new SpeakerDevice(DEVICE_ID, DEVICE_PASSWORD)) {
            paired();
            // The shop server must know this registration; without it the advert is refused, as
            // the next test shows.
            shop.registerPurchase("13800138000", DEVICE_ID);
            speaker.joinBroker();
            click("adv");
            answerAdvert("欢迎");
            JSONObject desired = announcement(speaker);
            assertEquals("31", desired.getString("type"));
            JSONObject ad = desired.getJSONObject("ad");
            assertEquals(2, ad.getIntValue("count"));
            // A count of 2 matches the two entries in length, and those lengths of 3 and 3 add up
            // to the six values in data.
            assertEquals(JSON.parseArray("[230,172,162,232,191,142]"), ad.getJSONArray("data"));
            assertEquals(JSON.parseArray("[3,3]"), ad.getJSONArray("length"));
        }
    }

    @Test
    public void advertIsRefusedWithoutAPairedKnownSpeaker() throws Exception {
        click("adv");
        // Without pairing, the advert is refused at once, before any dialog opens.
        assertEquals("请先将对设备进行配网", ShadowToast.getTextOfLatestToast());
        try (ShopServer shop = new ShopServer()) {
            paired();
            click("adv");
            answerAdvert("欢迎");
            // When paired but unregistered, the refusal arrives asynchronously after the text is
            // submitted, so awaitToast polls for it.
            awaitToast("请先将对设备进行配网和注册并确保网络连接");
        }
    }

    @Test
    public void soundCommandAndTestAnnouncement() throws Exception {
        try (SpeakerDevice speaker = new SpeakerDevice(DEVICE_ID, DEVICE_PASSWORD)) {
            paired();
            speaker.joinBroker();
            click("snd");
            // The sound command is type "13" and carries no amount.
            assertEquals("13", announcement(speaker).getString("type"));
            click("test");
            JSONObject desired = announcement(speaker);
            assertEquals("1", desired.getString("type"));
            assertEquals("6.66", desired.getString("amount"));
            // The test announcement also writes the pairing credentials to the screen reader's
            // store and speaks a success message.
            assertEquals(DEVICE_ID, reader.GString("deviceId", null));
            assertEquals(DEVICE_PASSWORD, reader.GString("password", null));
            assertEquals("[dm5]设置成功", reader.lastText());
        }
    }
}
