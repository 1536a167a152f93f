/*
 * Keeps one shared MQTT client and, for every send, rebuilds and reconnects it from the deviceId
 * and password in preferences before publishing a Msg to that device's shadow update topic. The
 * public send methods are synchronized, so the close, reconnect and publish steps on the shared
 * client and publishTopic fields do not interleave between threads. Connect and publish block, so
 * callers run them off the UI thread.
 */
package cn.mm.mqtt;

import android.util.Log;

import cn.mm.mqtt.entity.Adv;
import cn.mm.mqtt.entity.Msg;
import cn.mm.mqtt.util.PrefUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttHelper {

    public static final String TAG = "MQTT";
    public static final String WXPAY = "0";
    public static final String ALIPAY = "1";

    /**
     * Only logs; the one instance is attached to every client initMQTT builds, so incoming
     * messages and delivery notices are not acted on.
     */
    private MqttCallback mqttCallback;
    private MqttClient client;
    /**
     * Replaced in initMQTT before any client is created, so every publish uses the topic of the
     * deviceId read during that call.
     */
    String publishTopic = "$baidu/iot/shadow/" + "202F00072710" + "/update";
    final String serverUri = "ssl://your-instance-id.mqtt.iot.example:1884";

    private static MqttHelper instance = new MqttHelper();

    public static MqttHelper getInstance() {
        return instance;
    }

    public MqttHelper() {
        mqttCallback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.d("MqttTask", "connectionLost: " + cause.getMessage());
            }

            @Override
            public void messageArrived(String topic, MqttMessage message)
                    throws Exception {
                // The payload bytes are decoded with the platform default charset.
                Log.d("MqttTask",
                        "messageArrived: " + new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.d("MqttTask",
                        "deliveryComplete " );
            }
        };
    }

    /**
     * Builds a new MqttClient on each call and assigns it to client, replacing the previous one,
     * which is disconnected and closed first. Returns false only when MqttException is thrown;
     * callers then skip publishing.
     */
    private boolean initMQTT() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        try {
            String deviceId = PrefUtils.getString("deviceId");
            String password = PrefUtils.getString("password");

            // Example: deviceId D1 gives a topic ending in /D1/update, client id app_D1 and a user
            // name ending in /D1.
            publishTopic = "$baidu/iot/shadow/" + deviceId + "/update";

            client = new MqttClient(
                    serverUri,
                    "app_" + deviceId,
                    new MemoryPersistence());

            MqttConnectOptions options = new MqttConnectOptions();

            options.setCleanSession(true);//清除会话
            options.setUserName("your-instance-id/" + deviceId);//用户名
            options.setPassword(password.toCharArray());//密码
            // The 20-second timeout bounds how long connect can block the calling thread.
            options.setConnectionTimeout(20);//超时时间，单位：秒
            options.setKeepAliveInterval(20);//心跳包发送间隔，单位：秒

            client.setCallback(mqttCallback);//回调函数对象

            // Blocks until connected; an MqttException from here or from client creation returns
            // false and nothing is published.
            client.connect(options);//按连接参数连接

            return true;

        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * False before the first initMQTT as well as after a failed connect or a dropped connection.
     */
    public boolean isConnect() {
        return client != null && client.isConnected();
    }
    /**
     * Sends a Msg built with the no-argument constructor to the current device's topic.
     *
     * @return false when the broker could not be reached or took no message
     */
    public synchronized boolean bind() {
        if (initMQTT()) {
            Log.d(TAG, "publishMessage: bind [1]");
            Msg msg = new Msg();
            Log.d(TAG, "publishMessage: bind " + com.alibaba.fastjson.JSON.toJSONString(msg));
            try {
                // True is returned only once publish returns without an exception; an
                // MqttException falls through to false.
                client.publish(publishTopic, msg.obtain());
                return true;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Builds an ad message from adv, whose data and length are comma-separated lists parsed into
     * separate int arrays; the two lists need not have the same number of entries.
     */
    public synchronized void publishAdv(Adv adv) {
        if (initMQTT()) {
            Msg msg = new Msg("31", "not money info");

            Adv.Ads ads = new Adv.Ads();

            //转换

            String[] dataStr = adv.getData().split(",");
            String[] lengthStr = adv.getLength().split(",");

            int[] data = new int[dataStr.length];
            int[] length = new int[lengthStr.length];

            // Each entry must be a plain decimal integer with no spaces, since Integer.parseInt
            // takes the whole entry; data 1,2,3 gives {1, 2, 3}.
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
            Log.d(TAG, "publishAdv: send " + com.alibaba.fastjson.JSON.toJSONString(msg));
            try {
                client.publish(publishTopic, msg.obtain());

            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a Msg built from type and amount; with no return value, a failed connect or publish
     * shows only in the log.
     */
    public synchronized void publishMessage(String type, String amount) {
        if (initMQTT()) {
            Msg msg = new Msg(type, amount);
            Log.d(TAG, "publishMessage: send " + com.alibaba.fastjson.JSON.toJSONString(msg));
            try {
                client.publish(publishTopic, msg.obtain());

            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

}
