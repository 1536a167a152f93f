/*
 * Round-trip tests for Wi-Fi provisioning. The lengths AirKissEncoder produces for an SSID and
 * password must decode back to the same pair. A speaker's JSON reply, padded with zeros to 15000
 * bytes and hex-encoded, must decode back to text that fastjson maps onto MtDevice.
 */
package cn.mm.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.mm.mqtt.entity.MtDevice;
import cn.mm.mqtt.util.HexUtils;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.SpeakerDevice;

/** AirKiss as the speaker decodes it, and the speaker's reply as the phone decodes it. */
public class AirKissEncoderTest {

    @Test
    public void speakerDecodesWhatThePhoneEncodes() {
        // Covers ASCII, multi-byte UTF-8, an empty password, and a 32-character SSID with a
        // 64-character password.
        String[][] networks = {{"MyHome", "secret123"}, {"家里的WiFi", "密码1234"}, {"Cafe", ""},
                {"abcdefghijklmnopqrstuvwxyz012345", "p".repeat(64)}};
        for (String[] network : networks) {
            assertArrayEquals(network, SpeakerDevice.decode(new AirKissEncoder(network[0], network[1]).getEncodedData()));
        }
        int[] lengths = new AirKissEncoder("MyHome", "secret123").getEncodedData();
        // A sequence cut or zero-padded to 300 entries must decode to null rather than to a wrong
        // pair.
        assertNull(SpeakerDevice.decode(Arrays.copyOf(lengths, 300)));
    }

    @Test
    public void replyBufferDecodesToTheSpeakersRecord() {
        byte[] buffer = new byte[15000];
        byte[] reply = "{\"deviceInfo\":{\"deviceId\":\"202F00072710\"},\"password\":\"设备密码\"}".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(reply, 0, buffer, 0, reply.length);
        // The trailing zero bytes go through the same conversion, and the assertions require that
        // they do not stop fastjson from reading the record.
        String text = HexUtils.hexStringToString(HexUtils.byte2hex(buffer), 2);
        MtDevice device = JSON.parseObject(text, MtDevice.class);
        assertEquals("202F00072710", device.getDeviceInfo().getDeviceId());
        assertEquals("设备密码", device.getPassword());
    }
}
