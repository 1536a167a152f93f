package cn.mm.mqtt;

import android.util.Log;

import cn.mm.mqtt.entity.Adv;
import cn.mm.mqtt.entity.Msg;
import cn.mm.mqtt.util.PrefUtils;

import d.a.a.a.a.c_2;
import d.a.a.a.a.i;
import d.a.a.a.a.k;
import d.a.a.a.a.m;
import d.a.a.a.a.o;
import d.a.a.a.a.p;
import d.a.a.a.a.z.a_2;

/**
 * Single shared instance. Every publish path calls initMQTT first, so the topic, client id and
 * credentials always follow the deviceId and password currently stored.
 */
public class MqttHelper {

    public static final String TAG = "MQTT";
    public static final String WXPAY = "0";
    public static final String ALIPAY = "1";

    private i mqttCallback;
    private k client;
    /**
     * Replaced on every initMQTT, e.g. deviceId "ABC" gives "$baidu/iot/shadow/ABC/update".
     */
    String publishTopic = "$baidu/iot/shadow/" + "202F00072710" + "/update";
    final String serverUri = "tcp://your-instance-id.mqtt.iot.example:1883";

    private static MqttHelper instance = new MqttHelper();

    public static MqttHelper getInstance() {
        return instance;
    }

    public MqttHelper() {
        mqttCallback = new i() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.d("MqttTask", "connectionLost: " + cause.getMessage());
            }

            @Override
            public void messageArrived(String topic, p message)
                    throws Exception {
                Log.d("MqttTask",
                        "messageArrived: " + new String(message.b()));
            }

            @Override
            public void deliveryComplete(c_2 token) {
                Log.d("MqttTask",
                        "deliveryComplete " );
            }
        };
    }

    /**
     * Builds a new k on each call and assigns it to client, replacing the previous one. Returns
     * false only when o is thrown; callers then skip publishing.
     */
    private boolean initMQTT() {
        try {
            String deviceId = PrefUtils.getString("deviceId");
            String password = PrefUtils.getString("password");

            publishTopic = "$baidu/iot/shadow/" + deviceId + "/update";

            client = new k(
                    serverUri,
                    "app_" + deviceId,
                    new a_2());

            m options = new m();

            options.a(true);//清除会话
            options.a("your-instance-id/" + deviceId);//用户名
            options.a(password.toCharArray());//密码
            options.a(20);//超时时间，单位：秒
            options.b(20);//心跳包发送间隔，单位：秒

            client.a(mqttCallback);//回调函数对象

            client.a(options);//按连接参数连接

            return true;

        } catch (o e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * False until initMQTT has run at least once.
     */
    public boolean isConnect() {
        return client != null && client.b();
    }
    /**
     * Sends a Msg built with the no-argument constructor to the current device's topic.
     */
    public void bind() {
        if (initMQTT()) {
            Log.d(TAG, "publishMessage: bind [1]");
            Msg msg = new Msg();
            Log.d(TAG, "publishMessage: bind " + b.a.a.a_2.b(msg));
            try {
                client.a(publishTopic, msg.obtain());

            } catch (o e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Data and length arrive as comma-separated integers, e.g. "1,2,3" becomes {1, 2, 3}. An empty
     * string or a non-number entry makes parseInt throw NumberFormatException, which is not caught
     * here. The lengths of the two lists are not compared.
     */
    public void publishAdv(Adv adv) {
        if (initMQTT()) {
            Msg msg = new Msg("31", "not money info");

            Adv.Ads ads = new Adv.Ads();

            //转换

            String[] dataStr = adv.getData().split(",");
            String[] lengthStr = adv.getLength().split(",");

            int[] data = new int[dataStr.length];
            int[] length = new int[lengthStr.length];

            for (int i = 0; i < dataStr.length; i++) {
                data[i] = Integer.parseInt(dataStr[i]);
            }
            for (int i = 0; i < lengthStr.length; i++) {
                length[i] = Integer.parseInt(lengthStr[i]);
            }

            ads.setCount(adv.getCount());
            ads.setData(data);
            ads.setLength(length);


            msg.getDesired().setAd(ads);
            Log.d(TAG, "publishAdv: send " + b.a.a.a_2.b(msg));
            try {
                client.a(publishTopic, msg.obtain());

            } catch (o e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * type and amount pass straight into Msg. They may be null when NotifyService receives an
     * intent without those extras.
     */
    public void publishMessage(String type, String amount) {
        if (initMQTT()) {
            Msg msg = new Msg(type, amount);
            Log.d(TAG, "publishMessage: send " + b.a.a.a_2.b(msg));
            try {
                client.a(publishTopic, msg.obtain());

            } catch (o e) {
                e.printStackTrace();
            }
        }
    }

}
