/*
 * Exercises AutoUpdate's check, prompt, download and install steps, and Feedback's crash report,
 * against a local MarketServer that records version checks and posted reports. confirmedUpdate
 * runs the shared first half: upgrade queries the market, a DialogActivity prompt is started for
 * result, and its positive button is pressed. Tests then call apkDownloader and watch the spoken
 * texts, the started intents and the file on external storage. The checks and downloads complete
 * asynchronously, so waitFor alternates idling the main looper with short sleeps.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.elvator.common.security.Feedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MarketServer;
import standin.ScreenReader;

/** Auto-update and crash feedback against the market and feedback servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ScreenReader reader;
	private Activity host;

	@Before
	public void setUp() {
		reader = ScreenReader.bind();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about ten seconds, running main-looper work each
	 * round; the final assertTrue fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Counts started services whose ExtraCommand is removeUserKeyIfExpired; the tests use that
	 * count as the signal that an upgrade run has finished.
	 */
	private boolean userKeyCheckSent(int times) {
		return shadowOf(app).getAllStartedServices().stream()
				.filter(i -> "removeUserKeyIfExpired".equals(i.getStringExtra("ExtraCommand"))).count() == times;
	}

	private Intent nextStarted(String action) {
		// Consumes queued started activities until one has the wanted action, discarding the
		// others, and returns null when the queue is empty.
		for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null;) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static File copyOf(String apk) throws Exception {
		// The market serves a temporary copy, so the corruption test can append bytes without
		// touching the build output.
		File copy = File.createTempFile("market", ".apk");
		Files.copy(new File(apk).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	private AutoUpdate confirmedUpdate(MarketServer market) throws Exception {
		AutoUpdate update = new AutoUpdate("mqtt.apk", "支付音箱", host);
		update.upgrade();
		// Advancing two seconds of looper time lets any delayed check work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		Intent prompt = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
		// The prompt must name version 1.1, and the check must request the name "mqtt", which is
		// the apk name without its extension.
		assertTrue(prompt.getStringExtra("PromptString").startsWith("检测到新版本1.1"));
		assertEquals("mqtt", market.checks.get(0).get("name"));

		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the positive button must finish the prompt with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
		return update;
	}

	@Test
	public void aNewerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		try (MarketServer market = new MarketServer(copyOf("target/market/update.apk"))) {
			confirmedUpdate(market).apkDownloader();
			waitFor(() -> reader.texts().contains("[dm5]下载成功,开始安装..."));
			Intent install = nextStarted(Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer is opened on the apk saved under the 下载 folder, with the
			// package-archive MIME type.
			assertTrue(new File(install.getData().getPath()).getPath().endsWith("下载/mqtt.apk"));
		}
	}

	@Test
	public void aCorruptedDownloadIsDeletedAndReported() throws Exception {
		File apk = copyOf("target/market/update.apk");
		try (MarketServer market = new MarketServer(apk)) {
			AutoUpdate update = confirmedUpdate(market);
			// The 16 bytes are appended after the version check, so the downloaded file no longer
			// matches what that check expects; the download must be reported with an MD5 message,
			// spoken as failed and deleted.
			try (FileOutputStream out = new FileOutputStream(apk, true)) {
				out.write(new byte[16]);
			}
			update.apkDownloader();
			waitFor(() -> market.reports.size() == 1);
			assertTrue(market.reports.get(0).get("feedback").contains("MD5异常"));
			assertEquals("[dm5]下载失败，文件校验失败，请稍候再试！", reader.lastText());
			assertFalse(new File(Util.getExternalStorageDirectory(app), "下载/mqtt.apk").exists());
		}
	}

	@Test
	public void noUpdateWhenNotNewerOrCheckedToday() throws Exception {
		// With this file served, no prompt ever appears; the second upgrade on the same day must
		// not query the market again.
		try (MarketServer market = new MarketServer(new File("target/resources.ap_"))) {
			new AutoUpdate("mqtt.apk", "支付音箱", host).upgrade();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// With no prompt to wait for, the user-key command sent at the end of each run marks
			// completion.
			waitFor(() -> userKeyCheckSent(1));
			assertEquals(1, market.checks.size());
			new AutoUpdate("mqtt.apk", "支付音箱", host).upgrade();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(() -> userKeyCheckSent(2));
			assertEquals(1, market.checks.size());
			assertNull(shadowOf(host).getNextStartedActivityForResult());
		}
	}

	@Test
	public void theMarketAppDownloadsWhenInstalled() {
		// A service from the market package that answers its own class name as the intent action
		// is registered; apkDownloader must start it with the app's package and the title "mqtt".
		ComponentName service = new ComponentName("com.elvator.market", "com.elvator.providers.downloads.AddMessionService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(service.getClassName()));
		new AutoUpdate("mqtt.apk", "支付音箱", host).apkDownloader();
		List<Intent> services = shadowOf(app).getAllStartedServices();
		Intent started = services.get(services.size() - 1);
		assertEquals(service, started.getComponent());
		assertEquals("cn.mm.mqtt", started.getStringExtra("package"));
		assertEquals("mqtt", started.getStringExtra("title"));
	}

	@Test
	public void feedbackPostsTheReport() throws Exception {
		try (MarketServer feedback = new MarketServer(new File("target/resources.ap_"))) {
			// The report goes to the same server; its text must start with the build key, the OS
			// release and a newline, and end with the given stack text.
			Feedback.sendLogToService(app, "java.lang.RuntimeException: boom");
			waitFor(() -> feedback.reports.size() == 1);
			assertEquals("cn.mm.mqtt", feedback.reports.get(0).get("package_name"));
			assertEquals("1.0", feedback.reports.get(0).get("package_version"));
			String report = feedback.reports.get(0).get("feedback");
			assertTrue(report.startsWith(Util.getBuildKey() + "," + Build.VERSION.RELEASE + "\n"));
			assertTrue(report.endsWith("\njava.lang.RuntimeException: boom"));
		}
	}
}
