package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shop's server (shop.example), which is not here. Its purchase check answers
 * "not bought" unless a purchase of that device with that phone number was registered here; its
 * advert service turns a text into the speaker's data (each character's UTF-8 bytes), the length
 * of each character and their count, for devices the shop has sold.
 */
public class ShopServer extends HttpStandIn {
	private final Map<String, String> mPurchases = Collections.synchronizedMap(new HashMap<String, String>());

	public ShopServer() throws IOException {
		server.createContext("/shop/checkValid", exchange -> {
			Map<String, String> form = form(exchange);
			boolean bought = form.get("deviceId") != null && form.get("deviceId").equals(mPurchases.get(form.get("mobile")));
			reply(exchange, 200, "{\"valid\":" + bought + "}");
		});
		server.createContext("/adv/convert", exchange -> {
			Map<String, String> form = form(exchange);
			String text = form.get("content");
			if (!mPurchases.containsValue(form.get("deviceId")) || text == null || text.isEmpty()) {
				reply(exchange, 403, new byte[0]);
				return;
			}
			StringBuilder data = new StringBuilder();
			StringBuilder length = new StringBuilder();
			int count = 0;
			for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
				byte[] bytes = new String(Character.toChars(text.codePointAt(i))).getBytes(StandardCharsets.UTF_8);
				for (byte b : bytes) {
					data.append(data.length() == 0 ? "" : ",").append(b & 0xFF);
				}
				length.append(count++ == 0 ? "" : ",").append(bytes.length);
			}
			reply(exchange, 200, "{\"data\":\"" + data + "\",\"length\":\"" + length + "\",\"count\":" + count + "}");
		});
		start();
	}

	/** Records that the device was bought with this phone number. */
	public void registerPurchase(String mobile, String deviceId) {
		mPurchases.put(mobile, deviceId);
	}
}
