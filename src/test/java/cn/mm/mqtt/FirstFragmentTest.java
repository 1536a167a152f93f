/*
 * Drives MainActivity's pairing screen under Robolectric, with connectivity, Wi-Fi and permissions
 * shadowed. Each test opens a fresh activity, clicks connect or register, and then checks dialogs,
 * toasts, PrefUtils values and what the reader binding and the speaker received. Pairing tests
 * poll by idling the main looper and sleeping 50 ms, up to 400 times (about 20 s), because the
 * work finishes on other threads. Registration tests start from a paired record, a shop server
 * with or without a recorded purchase, and a speaker that has joined the broker.
 */
package cn.mm.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.mm.mqtt.util.PrefUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;

import standin.ScreenReader;
import standin.ShopServer;
import standin.SpeakerDevice;

/** The Wi-Fi pairing screen: pairing a speaker by AirKiss and registering it with the shop. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound again before each test, so lastText and GString reflect only that test.
     */
    private ScreenReader reader;

    @Before
    public void setUp() {
        reader = ScreenReader.bind();
        // Coarse location is granted first, and wifi(true, 2437) then gives a connected 2.4 GHz
        // network by default; single tests override it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        wifi(true, 2437);
    }

    /**
     * Every case sets the same quoted SSID, as the platform reports it, and varies only the
     * connection state and the frequency. 2437 MHz lies in the 2.4 GHz band and 5180 MHz in the 5
     * GHz band.
     */
    private void wifi(boolean connected, int frequency) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"MyHome\"");
        shadowOf(info).setFrequency(frequency);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted while starting, such as filling in the SSID and
        // the log, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks register, checks the phone-number prompt by its title, types the number into the
     * dialog's view (which must be an EditText) and confirms.
     */
    private static void register(MainActivity activity, String mobile) {
        activity.findViewById(R.id.regiserButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入您在点明商城上购买时所用的手机号码", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(mobile);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void screenShowsTheNetworkAndThePairedSpeaker() {
        MainActivity activity = open();
        // The SSID must appear without the quotes the platform reports.
        assertEquals("MyHome", text(activity, R.id.ssidEditText));
        assertEquals("点击开始配网对音箱进行Wifi网络适配\n", text(activity, R.id.log));
        // After paired(), a newly opened activity must show the stored device id in the log
        // instead of the start hint.
        SettingsActivityTest.paired();
        assertEquals("已配对音箱设备:" + SettingsActivityTest.DEVICE_ID + "\n", text(open(), R.id.log));
    }

    @Test
    public void pairingStoresTheSpeakersRecordAndAsksForThePhoneNumber() throws Exception {
        try (SpeakerDevice speaker = new SpeakerDevice("202F00099999", "speakerpw")) {
            MainActivity activity = open();
            ((EditText) activity.findViewById(R.id.passwordEditText)).setText("密码secret");
            activity.findViewById(R.id.connectButton).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // Stops as soon as a deviceId is stored.
            for (int i = 0; i < 400 && PrefUtils.getString("deviceId").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The speaker must have received the unquoted SSID and the typed password, including
            // its non-ASCII characters.
            assertArrayEquals(new String[] {"MyHome", "密码secret"}, speaker.joined);
            assertEquals("202F00099999", PrefUtils.getString("deviceId"));
            assertEquals("speakerpw", PrefUtils.getString("password"));
            // Only the prefix of the progress text is fixed. By this point the dialog must be
            // closed and the latest alert must be the phone-number prompt.
            assertTrue(shadowOf(progress).getMessage().toString().startsWith("正在设置设备的WIFI:"));
            assertFalse(progress.isShowing());
            assertEquals("请输入您在点明商城上购买时所用的手机号码",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void pairingWithoutAReplyClosesTheProgress() throws Exception {
        // the reply port is taken, so no speaker's record can arrive
        try (DatagramSocket taken = new DatagramSocket(12476)) {
            MainActivity activity = open();
            activity.findViewById(R.id.connectButton).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The failure toast must arrive, and by then the progress dialog must be closed.
            SettingsActivityTest.awaitToast("无法和设备建立连接,请确认设备处于配网状态, 或者您可能需要重启一下路由器");
            assertFalse(progress.isShowing());
            // The progress message keeps changing after the failure. The test waits until it ends
            // in 99%, then sleeps 200 ms and idles again, so those updates have run before the
            // port is released.
            for (int i = 0; i < 400 && !shadowOf(progress).getMessage().toString().endsWith("99%"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pairingIsRefusedWithoutWifiOrOn5GHz() {
        // A disconnected network is refused with an alert, and a connected 5180 MHz network is
        // refused with a second, different message.
        wifi(false, 2437);
        open().findViewById(R.id.connectButton).performClick();
        assertEquals("WIFI还没连接，请先连接WIFI", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        wifi(true, 5180);
        open().findViewById(R.id.connectButton).performClick();
        assertEquals("不支持WIFI的5G频道，请连2.4G频道", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void registrationNeedsAPurchaseThenBindsTheSpeaker() throws Exception {
        try (ShopServer shop = new ShopServer();
                SpeakerDevice speaker = new SpeakerDevice(SettingsActivityTest.DEVICE_ID, SettingsActivityTest.DEVICE_PASSWORD)) {
            SettingsActivityTest.paired();
            speaker.joinBroker();
            MainActivity activity = open();
            // The first attempt has no purchase on record, so it fails and the register flag stays
            // false.
            register(activity, "13800138000");
            SettingsActivityTest.awaitToast("设备注册失败,请从点明商城进行设备购买");
            assertFalse(PrefUtils.getBoolean("register", false));

            // Once the purchase is recorded, the same number succeeds. The speaker gets an
            // announcement with this install's UUID, the flag turns true, and the reader receives
            // deviceId, password, UUID and a confirmation text.
            shop.registerPurchase("13800138000", SettingsActivityTest.DEVICE_ID);
            register(activity, "13800138000");
            SettingsActivityTest.awaitToast("设备注册成功");
            JSONObject bind = SettingsActivityTest.announcement(speaker);
            assertEquals(PrefUtils.getString("UUID"), bind.getString("uid"));
            assertTrue(PrefUtils.getBoolean("register", false));
            assertEquals(SettingsActivityTest.DEVICE_ID, reader.GString("deviceId", null));
            assertEquals(SettingsActivityTest.DEVICE_PASSWORD, reader.GString("password", null));
            assertEquals(PrefUtils.getString("UUID"), reader.GString("uuid", null));
            assertEquals("[dm5]设置成功", reader.lastText());

            // A further click once registered gives a different toast and announces the same UUID
            // to the speaker again.
            activity.findViewById(R.id.regiserButton).performClick();
            SettingsActivityTest.awaitToast("设备已成功注册");
            assertEquals(PrefUtils.getString("UUID"), SettingsActivityTest.announcement(speaker).getString("uid"));
        }
    }

    @Test
    public void registrationEndsAfterTheScreenIsLeft() throws Exception {
        try (ShopServer shop = new ShopServer();
                SpeakerDevice speaker = new SpeakerDevice(SettingsActivityTest.DEVICE_ID, SettingsActivityTest.DEVICE_PASSWORD)) {
            SettingsActivityTest.paired();
            speaker.joinBroker();
            shop.registerPurchase("13800138000", SettingsActivityTest.DEVICE_ID);
            MainActivity activity = open();
            register(activity, "13800138000");
            // Removing the fragment right after confirming must not stop the work already started:
            // the toast, the flag and the announcement still arrive.
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
            SettingsActivityTest.awaitToast("设备注册成功");
            assertTrue(PrefUtils.getBoolean("register", false));
            assertEquals(PrefUtils.getString("UUID"), SettingsActivityTest.announcement(speaker).getString("uid"));
        }
    }

    @Test
    public void registrationNeedsAPairedSpeaker() {
        // Without a paired record, register stops at a toast.
        open().findViewById(R.id.regiserButton).performClick();
        assertEquals("请先将对设备进行配网", ShadowToast.getTextOfLatestToast());
    }
}
