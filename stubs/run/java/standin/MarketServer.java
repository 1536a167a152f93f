package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's market and feedback servers (market.example, feedback.example), which
 * are not here; it answers over HTTPS. The market offers one APK: the update check answers with
 * that APK's version, size and MD5, read from the file as it is then, and the download serves the
 * file as it is then. The feedback server keeps every crash report it is sent.
 */
public class MarketServer extends HttpStandIn {
	private static final int APK_ID = 1;

	/** The forms of the update checks, in order. */
	public final List<Map<String, String>> checks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The forms of the crash reports, in order. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public MarketServer(final File apk) throws IOException {
		super(true);
		server.createContext("/market/checkupdate.do", exchange -> {
			checks.add(form(exchange));
			byte[] bytes = Files.readAllBytes(apk.toPath());
			String[] version = badging(apk);
			reply(exchange, 200, "{\"success\":true,\"version\":\"" + version[1] + "\",\"code\":" + version[0]
					+ ",\"desc\":\"新版本\",\"id\":" + APK_ID + ",\"size\":" + bytes.length + ",\"md5\":\"" + md5(bytes) + "\"}");
		});
		server.createContext("/market/dmapkupgrade.do", exchange -> {
			boolean known = ("id=" + APK_ID).equals(exchange.getRequestURI().getQuery());
			reply(exchange, known ? 200 : 404, known ? Files.readAllBytes(apk.toPath()) : new byte[0]);
		});
		server.createContext("/market/crashlog/reportUserFeedbackFromPHP", exchange -> {
			reports.add(form(exchange));
			reply(exchange, 200, "{\"success\":true}");
		});
		start();
	}

	/** The APK's versionCode and versionName, as aapt reads them. */
	private static String[] badging(File apk) throws IOException {
		Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).redirectErrorStream(true).start();
		String out = new String(aapt.getInputStream().readAllBytes());
		Matcher m = Pattern.compile("versionCode='(\\d+)' versionName='([^']*)'").matcher(out);
		if (!m.find()) {
			throw new IOException("not an APK: " + apk);
		}
		return new String[] {m.group(1), m.group(2)};
	}

	private static String md5(byte[] bytes) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
