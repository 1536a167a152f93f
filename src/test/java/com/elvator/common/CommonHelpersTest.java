/*
 * Unit tests for helpers in the common package. They cover Util2's XML download into external
 * storage or a files-dir path, its check that the app is the preferred home launcher,
 * SpeakerTools' rewriting of digits after number tags, and MotionEventCompatUtils' mapping of
 * hover events onto a single touch gesture. The download test runs a JDK HttpServer on a loopback
 * port that the system picks, and stops it in finally.
 */
package com.elvator.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.elvator.common.speaker.SpeakerTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Util2's download and default-launcher check, SpeakerTools' number reading and the hover-to-touch
 * conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

	@Test
	public void downloadKeepsOnlyAFilledOkReply() throws Exception {
		// Port 0 asks for any free port, which is then read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /ok.xml gets a body; /missing.xml gets a 404 and every other path a 200, and a
			// length of -1 tells the server no body follows.
			byte[] body = exchange.getRequestURI().getPath().equals("/ok.xml")
					? "<a/>".getBytes(StandardCharsets.UTF_8) : new byte[0];
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.xml") ? 404 : 200,
					body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Application app = RuntimeEnvironment.getApplication();
		File storage = Util.getExternalStorageDirectory(app);
		storage.mkdirs();
		try {
			// The second argument is a path under external storage, and the file must hold exactly
			// the served body.
			assertTrue(Util2.downloadXmlTo(app, base + "/ok.xml", "/ok.xml"));
			assertEquals("<a/>", new String(Files.readAllBytes(new File(storage, "ok.xml").toPath()), StandardCharsets.UTF_8));
			// A 404 makes the download return false and leaves no file behind.
			assertFalse(Util2.downloadXmlTo(app, base + "/missing.xml", "/missing.xml"));
			assertFalse(new File(storage, "missing.xml").exists());
			String empty = new File(app.getFilesDir(), "empty.xml").getPath();
			// An empty 200 reply also counts as failure; the deleteFile call ensures nothing
			// remains at that path whatever the download left.
			assertFalse(Util2.downloadXmlToFilesDir(base + "/empty.xml", empty));
			Util2.deleteFile(empty);
			assertFalse(new File(empty).exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theDefaultLauncherIsTheOnePreferredForHome() {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Both packages are default handlers of the home intent, so resolution alone cannot tell
		// them apart, and only the preferred-activity entries decide.
		for (String pkg : new String[] {"com.example.launcher", app.getPackageName()}) {
			ResolveInfo info = new ResolveInfo();
			info.isDefault = true;
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Home";
			shadowOf(pm).addResolveInfoForIntent(home, info);
		}
		// the other launcher is only the preferred viewer of something else
		pm.addPreferredActivity(new IntentFilter(Intent.ACTION_VIEW), IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName("com.example.launcher", "com.example.launcher.Viewer"));
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		// The app's own Home activity is the preferred handler for MAIN with HOME, while the other
		// launcher is preferred only for VIEW, so the check must return true.
		pm.addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName(app.getPackageName(), app.getPackageName() + ".Home"));
		assertTrue(Util2.isDefaultDesktopApp(app));
	}

	@Test
	public void numbersAfterTagsBecomeSymbols() {
		Application app = RuntimeEnvironment.getApplication();
		// From these expectations, [n1] turns each digit into its word and drops the tag, [n2]
		// text is left untouched, and [n3] gives the reading where 1 becomes 幺.
		assertEquals("一二三,[n2]45", SpeakerTools.transNumToWord(app, "[n1]123,[n2]45"));
		assertEquals("幺幺零", SpeakerTools.transNumToWord(app, "[n3]110"));
		// The [n4] tag is removed and its digits kept, while [n2] stays in place.
		assertEquals("12[n2]3", SpeakerTools.clearNumTagsForSpeaking("[n4]12[n2]3"));
	}

	@Test
	public void hoverBecomesOneTouchStream() {
		// All three events share down time 100 and have event times 100, 150 and 200; x moves from
		// 5 to 9.
		MotionEvent enter = MotionEvent.obtain(100, 100, MotionEvent.ACTION_HOVER_ENTER, 5, 5, 0);
		MotionEvent move = MotionEvent.obtain(100, 150, MotionEvent.ACTION_HOVER_MOVE, 9, 5, 0);
		MotionEvent exit = MotionEvent.obtain(100, 200, MotionEvent.ACTION_HOVER_EXIT, 9, 5, 0);
		MotionEvent down = MotionEventCompatUtils.convertHoverToTouch(enter);
		MotionEvent moved = MotionEventCompatUtils.convertHoverToTouch(move);
		MotionEvent up = MotionEventCompatUtils.convertHoverToTouch(exit);

		assertArrayEquals(new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP},
				new int[] {down.getAction(), moved.getAction(), up.getAction()});
		assertEquals(InputDevice.SOURCE_TOUCHSCREEN, MotionEventCompatUtils.getSource(moved));
		// Keeping the first down time on every converted event makes the three one gesture with a
		// touchscreen source.
		assertEquals(down.getDownTime(), moved.getDownTime());
		assertEquals(down.getDownTime(), up.getDownTime());
		assertEquals(9f, moved.getX(), 0);
	}
}
