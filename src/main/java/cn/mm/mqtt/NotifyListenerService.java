package cn.mm.mqtt;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The app's notification access: posted payment notifications go the same way as AccessService's.
 */
public class NotifyListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        AccessService.onPayment(this, sbn.getPackageName(),
                sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
