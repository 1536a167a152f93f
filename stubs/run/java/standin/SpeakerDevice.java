package standin;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Wi-Fi payment speaker, a device that is not here. Not yet on a network, it
 * watches the lengths of the UDP packets sent to port 10000 (loopback here, in place of the air),
 * decodes AirKiss from them, and once it has the SSID and password answers the phone on UDP port
 * 12476 with its JSON record of deviceId and password. On the network it subscribes to its
 * device-shadow topic on the MQTT broker and shows each message it would announce.
 */
public class SpeakerDevice implements AutoCloseable {
	public final String deviceId;
	public final String password;
	/** The SSID and password it was given, once decoded. */
	public volatile String[] joined;

	private final BlockingQueue<String> mAnnouncements = new LinkedBlockingQueue<String>();
	private final DatagramSocket mAirKiss;
	private MqttClient mMqtt;

	public SpeakerDevice(String deviceId, String password) throws IOException {
		this.deviceId = deviceId;
		this.password = password;
		mAirKiss = new DatagramSocket(new InetSocketAddress("127.0.0.1", 10000));
		mAirKiss.setReceiveBufferSize(1 << 20);
		new Thread(this::listenForAirKiss, "speaker-airkiss").start();
	}

	private void listenForAirKiss() {
		List<Integer> lengths = new ArrayList<Integer>();
		byte[] buffer = new byte[1500];
		try {
			while (joined == null) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				mAirKiss.receive(packet);
				lengths.add(packet.getLength());
				if (lengths.size() % 100 == 0) {
					joined = decode(lengths.stream().mapToInt(Integer::intValue).toArray());
					if (joined != null) {
						answer(packet.getAddress());
						joinBroker();
					}
				}
			}
		} catch (IOException | MqttException e) {
			if (!mAirKiss.isClosed()) {
				e.printStackTrace();
			}
		}
	}

	private void answer(InetAddress phone) throws IOException {
		byte[] record = ("{\"deviceInfo\":{\"deviceId\":\"" + deviceId + "\"},\"password\":\"" + password + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(record, record.length, phone, 12476));
		}
	}

	/** Subscribes to the device's topic, as the speaker does once it is on the network. */
	public void joinBroker() throws MqttException {
		mMqtt = new MqttClient("ssl://your-instance-id.mqtt.iot.example:1884", "speaker_" + deviceId, new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		mMqtt.connect(options);
		mMqtt.subscribe("$baidu/iot/shadow/" + deviceId + "/update", 1, (topic, message) -> {
			String text = new String(message.getPayload(), StandardCharsets.UTF_8);
			System.out.println("speaker " + deviceId + " announces " + text);
			mAnnouncements.add(text);
		});
	}

	/** The next message it received, or null when none comes within the time. */
	public String nextAnnouncement(long millis) throws InterruptedException {
		return mAnnouncements.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() throws MqttException {
		mAirKiss.close();
		if (mMqtt != null && mMqtt.isConnected()) {
			mMqtt.disconnect();
			mMqtt.close();
		}
	}

	/**
	 * AirKiss from packet lengths: the magic code (0x0?-0x3?) gives the data length and the SSID's
	 * CRC8, the prefix code (0x4?-0x7?) the password length and its CRC8, and each sequence a
	 * header (0x80 | CRC8, 0x80 | index) and up to four data bytes (0x100 | byte). The data is
	 * password, one random byte, SSID.
	 *
	 * @return {ssid, password}, or null while something is missing or a CRC does not match
	 */
	public static String[] decode(int[] lengths) {
		int dataLength = -1;
		int ssidCrc = -1;
		int passwordLength = -1;
		byte[][] chunks = new byte[64][];
		for (int i = 0; i + 3 < lengths.length; i++) {
			int a = lengths[i];
			int b = lengths[i + 1];
			int c = lengths[i + 2];
			int d = lengths[i + 3];
			if (a < 0x10 && (b & 0x1F0) == 0x10 && (c & 0x1F0) == 0x20 && (d & 0x1F0) == 0x30) {
				dataLength = ((a == 0x08 ? 0 : a) << 4) | (b & 0xF);
				ssidCrc = ((c & 0xF) << 4) | (d & 0xF);
			} else if ((a & 0x1F0) == 0x40 && (b & 0x1F0) == 0x50 && (c & 0x1F0) == 0x60 && (d & 0x1F0) == 0x70) {
				int length = ((a & 0xF) << 4) | (b & 0xF);
				if (crc8(new byte[] {(byte) length}) == (((c & 0xF) << 4) | (d & 0xF))) {
					passwordLength = length;
				}
			} else if ((a & 0x180) == 0x80 && (b & 0x180) == 0x80 && dataLength > 0) {
				int index = b & 0x7F;
				int size = Math.min(4, dataLength - index * 4);
				if (size > 0 && i + 1 + size < lengths.length) {
					byte[] checked = new byte[size + 1];
					checked[0] = (byte) index;
					boolean data = true;
					for (int k = 0; k < size; k++) {
						int value = lengths[i + 2 + k];
						data &= (value & 0x100) != 0;
						checked[k + 1] = (byte) value;
					}
					if (data && (crc8(checked) & 0x7F) == (a & 0x7F)) {
						chunks[index] = Arrays.copyOfRange(checked, 1, checked.length);
					}
				}
			}
		}
		if (dataLength <= 0 || passwordLength < 0 || passwordLength >= dataLength) {
			return null;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int index = 0; index * 4 < dataLength; index++) {
			if (chunks[index] == null) {
				return null;
			}
			data.write(chunks[index], 0, chunks[index].length);
		}
		byte[] bytes = data.toByteArray();
		byte[] ssid = Arrays.copyOfRange(bytes, passwordLength + 1, bytes.length);
		if (crc8(ssid) != ssidCrc) {
			return null;
		}
		return new String[] {new String(ssid, StandardCharsets.UTF_8),
				new String(bytes, 0, passwordLength, StandardCharsets.UTF_8)};
	}

	/** CRC-8/MAXIM: polynomial 0x31, reflected (0x8C), initial 0. */
	private static int crc8(byte[] bytes) {
		int crc = 0;
		for (byte b : bytes) {
			crc ^= b & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
			}
		}
		return crc;
	}
}
