package cn.mm.mqtt;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hears WeChat's and Alipay's notifications and has the speaker announce each payment received.
 */
public class AccessService extends AccessibilityService {
    static final String WECHAT = "com.tencent.mm";
    static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final Pattern AMOUNT = Pattern.compile("(\\d+(\\.\\d+)?)元");

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            onPayment(this, String.valueOf(event.getPackageName()), TextUtils.join("", event.getText()));
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * A notification of money received ("微信支付收款0.01元", "你已成功收款1.00元") starts
     * NotifyService with the payment's type and amount; any other text is ignored.
     */
    static void onPayment(Context context, String packageName, CharSequence text) {
        String type = WECHAT.equals(packageName) ? MqttHelper.WXPAY : ALIPAY.equals(packageName) ? MqttHelper.ALIPAY : null;
        if (type == null || text == null || !text.toString().contains("收款")) {
            return;
        }
        Matcher amount = AMOUNT.matcher(text);
        if (amount.find()) {
            Intent intent = new Intent(context, NotifyService.class);
            intent.putExtra("type", type);
            intent.putExtra("amount", amount.group(1));
            context.startService(intent);
        }
    }
}
