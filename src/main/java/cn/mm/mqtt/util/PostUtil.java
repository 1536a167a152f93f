package cn.mm.mqtt.util;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The shop's purchase check.
 */
public class PostUtil {
    private static final String CHECK_URL = "http://shop.example/shop/checkValid";

    /**
     * Blocks on the network, so it must run off the main thread.
     *
     * @return true only when the shop answers that the device was bought with this phone number
     */
    public static boolean checkValid(String mobile, String deviceId) {
        try {
            String reply = post(CHECK_URL, "mobile=" + encode(mobile) + "&deviceId=" + encode(deviceId));
            return reply != null && JSON.parseObject(reply).getBooleanValue("valid");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Posts a form and returns the reply's body, or null when the server does not answer 200.
     */
    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
