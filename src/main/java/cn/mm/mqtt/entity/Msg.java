package cn.mm.mqtt.entity;

import cn.mm.mqtt.util.PrefUtils;

import com.alibaba.fastjson.JSON;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;

/**
 * An update of the speaker's device shadow: {"desired": {...}}.
 */
public class Msg {
    private final Desired desired = new Desired();

    /**
     * The bind message: the speaker is bound to this phone's UUID.
     */
    public Msg() {
        desired.setUid(PrefUtils.getString("UUID", ""));
    }

    /**
     * An announcement, e.g. type MqttHelper.WXPAY with amount "12.50".
     */
    public Msg(String type, String amount) {
        desired.setType(type);
        desired.setAmount(amount);
    }

    public Desired getDesired() {
        return desired;
    }

    public MqttMessage obtain() {
        return new MqttMessage(JSON.toJSONString(this).getBytes(StandardCharsets.UTF_8));
    }

    public static class Desired {
        private String uid;
        private String type;
        private String amount;
        private Adv.Ads ad;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public Adv.Ads getAd() {
            return ad;
        }

        public void setAd(Adv.Ads ad) {
            this.ad = ad;
        }
    }
}
