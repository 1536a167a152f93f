/*
 * Sends Wi-Fi credentials to a nearby device by UDP broadcast and waits for the device's JSON
 * reply, saving its id and password in preferences. Callers go through the singleton.
 * sendBroadcast stores the SSID and password in static fields and starts SendBroadcastTask, which
 * encodes them with AirKissEncoder and reports progress through onSending. recvData starts
 * ReceiveTask, which waits for one datagram and calls onReceiving when it ends. Static flags are
 * set on the main thread in onPreExecute and cleared in onPostExecute, so at most one task of each
 * kind is started at a time.
 */
package cn.mm.mqtt;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import cn.mm.mqtt.entity.MtDevice;
import cn.mm.mqtt.util.HexUtils;
import cn.mm.mqtt.util.PrefUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class AirKissHelper {
    public static final String TAG = "MQTT";
    private static AirKissHelper instance = new AirKissHelper();

    /**
     * Read by SendBroadcastTask when it builds its encoder, and written by every sendBroadcast
     * call, even one that starts no task.
     */
    private static String ssid;
    private static String password;
    /**
     * Set true before a task's work begins and false after it finishes; recvData and sendBroadcast
     * start no new task while their flag is true.
     */
    private static boolean recvRunning = false;
    private static boolean broadcastRunning = false;

    private static class ReceiveTask extends AsyncTask<String, Integer, String> {
        private IAirKissCallback finishHandler;

        public ReceiveTask(IAirKissCallback handler) {
            finishHandler = handler;
        }

        @Override
        protected void onPreExecute() {
            recvRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "doInBackground .............ReceiveTask");
            byte[] buffer = new byte[15000];
            DatagramSocket socket = null;
            Log.d(TAG, "running.............");
            try {
                // Listens on fixed UDP port 12476. If nothing arrives within 75 seconds, receive
                // throws, the catch runs, and the method returns an empty string.
                socket = new DatagramSocket(12476);
                socket.setSoTimeout(75000);

                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                Log.d(TAG, "waiting.............");
                socket.receive(packet);
                // Only the received length is copied, so unused buffer bytes are dropped. The
                // bytes go to hex and back through HexUtils to give the text that is parsed as
                // JSON.
                String content = HexUtils.byte2hex(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (!TextUtils.isEmpty(content)) {
                    Log.d("received:", content.length() + " chars");
                    content = HexUtils.hexStringToString(content, 2);
                }
                return content;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                    socket.disconnect();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute");
            // An empty result means a timeout or an error. The flag is cleared and the callback
            // fires without touching preferences.
            if (result.length() == 0) {
                recvRunning = false;
                if (finishHandler != null) {
                    finishHandler.onReceiving();
                }
                return;
            }
            // The reply is parsed as an MtDevice, and its deviceId and password are saved to
            // preferences under those keys.
            MtDevice device = JSON.parseObject(result, MtDevice.class);
            if (device != null) {
                PrefUtils.setString("deviceId", device.getDeviceInfo().getDeviceId());
                PrefUtils.setString("password", device.getPassword());
                Log.d(TAG, device.getDeviceInfo().getDeviceId());
            }

            if (finishHandler != null) {
                finishHandler.onReceiving();
            }
            recvRunning = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    private static class SendBroadcastTask extends AsyncTask<String, Integer, String> {
        private IAirKissCallback finishHandler;

        public SendBroadcastTask(IAirKissCallback handler) {
            finishHandler = handler;
        }

        @Override
        protected void onPreExecute() {
            broadcastRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "doInBackground .............SendBroadcastTask");
            byte[] buffer = new byte[1500];
            DatagramSocket socket = null;

            // The encoder is built from the static fields as they stand when the background work
            // begins.
            AirKissEncoder encoder = new AirKissEncoder(ssid, password);
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);

                // Each encoded value becomes one packet's length, and the buffer contents are
                // never filled, so the information travels in the lengths alone. Each value must
                // fit the 1500-byte buffer.
                int[] intData = encoder.getEncodedData();
                int count = intData.length;

                // Sends to the limited broadcast address unless the airkiss.broadcast system
                // property names another host; the port is 10000.
                InetAddress destAddr = InetAddress.getByName(System.getProperty("airkiss.broadcast", "255.255.255.255"));

                for (int i = 0; i < count; ++i) {
                    DatagramPacket packet = new DatagramPacket(buffer, intData[i], destAddr, 10000);
                    socket.send(packet);
                    // Pauses 1 ms after packets 0, 3, 6 and so on to pace the stream.
                    if (i % 3 == 0) {
                        Thread.sleep(1);
                    }
                    // Integer division truncates the percent. With 300 packets, i = 150 reports 50
                    // and the last packet reports 99, so 100 is never published.
                    publishProgress(100 * i / count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                    socket.disconnect();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            broadcastRunning = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (finishHandler != null) {
                finishHandler.onSending(values[0]);
            }
        }
    }

    public static AirKissHelper getInstance() {
        return instance;
    }

    public void recvData(IAirKissCallback handler) {
        if (!recvRunning) {
            // The thread-pool executor lets this task run alongside a broadcast instead of queuing
            // behind it on the default serial executor.
            new ReceiveTask(handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public void sendBroadcast(String _ssid, String _pass, IAirKissCallback handler) {
        ssid = _ssid;
        password = _pass;
        if (!broadcastRunning) {
            new SendBroadcastTask(handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * onSending gets the broadcast percent on the main thread. onReceiving is called once when the
     * receive task ends, whether or not a reply arrived.
     */
    public interface IAirKissCallback {
        public void onReceiving();

        public void onSending(int percent);
    }
}
