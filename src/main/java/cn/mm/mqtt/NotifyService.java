/*
 * Publishes the type and amount extras of each intent through MqttHelper on the IntentService
 * worker thread, where the blocking broker connect does not stall the main thread.
 */
package cn.mm.mqtt;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.mm.mqtt.util.PrefUtils;

public class NotifyService extends IntentService {
    private static final String TAG = NotifyService.class.getSimpleName();
    private int count = 0;

    public NotifyService() {
        super(NotifyService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set up first because MqttHelper reads deviceId and password through PrefUtils.
        PrefUtils.init(getApplicationContext());
        String type = intent.getStringExtra("type");
        String amount = intent.getStringExtra("amount");
        Log.w(TAG, "onHandleIntent::");
        MqttHelper.getInstance().publishMessage(type, amount);
    }
}
