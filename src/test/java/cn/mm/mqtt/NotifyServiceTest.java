/*
 * Tests that a payment is announced on the speaker by two routes: an intent handled directly by
 * NotifyService, and a notification seen by AccessService or NotifyListenerService, which must
 * then start NotifyService with the parsed type and amount. The first test reuses
 * SettingsActivityTest's credentials, pairing and announcement helper, so the speaker joins the
 * broker after pairing and before the intent is handled. The second test only inspects the
 * service-start intents that Robolectric records on the application.
 */
package cn.mm.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.SpeakerDevice;

/** Payment announcements: from the NotifyService intent, and from WeChat's and Alipay's notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric records every startService call made on the application, so the last entry is
     * the most recent start, and null means nothing was started yet.
     */
    private Intent lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    @Test
    public void paymentIntentIsAnnouncedOnTheSpeaker() throws Exception {
        try (SpeakerDevice speaker = new SpeakerDevice(SettingsActivityTest.DEVICE_ID, SettingsActivityTest.DEVICE_PASSWORD)) {
            SettingsActivityTest.paired();
            speaker.joinBroker();
            Intent payment = new Intent(app, NotifyService.class).putExtra("type", MqttHelper.WXPAY).putExtra("amount", "12.50");
            // handleIntent drives onHandleIntent with the payment intent directly, without a real
            // service start.
            Robolectric.buildIntentService(NotifyService.class, payment).create().handleIntent();
            JSONObject desired = SettingsActivityTest.announcement(speaker);
            // The WXPAY kind must reach the speaker as type "0", and the amount must keep its
            // string form, trailing zero included.
            assertEquals("0", desired.getString("type"));
            assertEquals("12.50", desired.getString("amount"));
        }
    }

    @Test
    public void paymentNotificationsStartNotifyService() {
        AccessService access = Robolectric.buildService(AccessService.class).create().get();
        AccessibilityEvent chat = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        chat.setPackageName(AccessService.WECHAT);
        chat.getText().add("微信: 晚上一起吃饭");
        // Text without the payment wording must not start anything; this null check holds only
        // because nothing else was started earlier in this test.
        access.onAccessibilityEvent(chat);
        assertNull(lastStartedService());

        AccessibilityEvent wechat = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        wechat.setPackageName(AccessService.WECHAT);
        wechat.getText().add("微信支付收款12.50元(朋友到店)");
        access.onAccessibilityEvent(wechat);
        Intent started = lastStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        assertEquals(MqttHelper.WXPAY, started.getStringExtra("type"));
        // The amount is passed on as the string "12.50" taken from the notification text, not as a
        // parsed number.
        assertEquals("12.50", started.getStringExtra("amount"));

        NotifyListenerService listener = Robolectric.buildService(NotifyListenerService.class).create().get();
        Notification notification = new Notification.Builder(app, "pay").setContentText("你已成功收款1.00元").build();
        // Both package arguments are set to the ALIPAY constant, and only the content text carries
        // the amount; this goes through the notification listener rather than the accessibility
        // event path.
        listener.onNotificationPosted(new StatusBarNotification(AccessService.ALIPAY, AccessService.ALIPAY, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        assertEquals(MqttHelper.ALIPAY, lastStartedService().getStringExtra("type"));
        assertEquals("1.00", lastStartedService().getStringExtra("amount"));
    }
}
