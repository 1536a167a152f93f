package cn.mm.mqtt.util;

import android.os.Handler;
import android.os.Looper;

import cn.mm.mqtt.entity.Adv;

import com.alibaba.fastjson.JSON;

/**
 * The advert server, which turns a text into the data the paired speaker shows.
 */
public class MqttUtil {
    private static final String ADV_URL = "http://shop.example/adv/convert";

    public interface AdvCallback {
        /**
         * On the main thread; adv is null when the server gave no result.
         */
        void onAdv(Adv adv);
    }

    public static void postDataWithParam(final String content, final AdvCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Adv adv = null;
                try {
                    String reply = PostUtil.post(ADV_URL, "deviceId=" + PostUtil.encode(PrefUtils.getString("deviceId"))
                            + "&content=" + PostUtil.encode(content));
                    if (reply != null) {
                        adv = JSON.parseObject(reply, Adv.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Adv result = adv;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdv(result);
                    }
                });
            }
        }).start();
    }
}
