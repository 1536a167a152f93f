/*
 * Exercises the SessionManager singleton against a ScreenReader bound as the app's speak service.
 * The tests cover speech with finish listeners, settings written and read back, and default values
 * while the service is disconnected. They also check that a save happens only after a persistent
 * change, that requests report results through callbacks, and that the no-bind calls send intents.
 * Results posted by the service reach callbacks only after the main looper is drained.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ScreenReader;

/** The screen reader's speak service as the app binds it and hands it to SessionManager. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
	/**
	 * One SessionManager instance is shared by every test; each test that uses the service calls
	 * ScreenReader.bind() first.
	 */
	private final SessionManager session = SessionManager.getInstance();
	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void speechEndsThroughItsListener() {
		ScreenReader reader = ScreenReader.bind();
		final List<String> ends = new ArrayList<String>();
		// speakNow returns an id; the listener later receives that id with the finish type.
		int id = session.speakNow(SessionManager.VOICE_TYPE_MAIN, "你好", (uniqueId, type) -> ends.add(uniqueId + ":" + type));
		// startRead is static and speaks with the independent voice type, as the second recorded
		// speech shows.
		SessionManager.startRead("独立朗读", () -> ends.add("read"));
		idle();

		assertEquals("[dm5]你好", reader.speeches.get(0).text);
		assertEquals(SessionManager.QUEUE_INTERRUPT, reader.speeches.get(0).queueMode);
		assertEquals(SessionManager.VOICE_TYPE_NORMAL_INDEPENDENT, reader.speeches.get(1).voiceType);
		// Both finish callbacks fire during one idle, in the order the speeches were made.
		assertEquals(List.of(id + ":" + SessionManager.FINISH_NORMAL, "read"), ends);
	}

	@Test
	public void settingsRoundTrip() {
		ScreenReader.bind();
		session.PBool("b", true);
		session.PInt("i", 7);
		session.PString("s", "x");
		session.PMemInt("m", 3);
		session.PMemString("ms", "y");
		assertTrue(session.GBool("b", false));
		assertEquals(7, session.GInt("i", 0));
		assertEquals("x", session.GString("s", null));
		assertEquals(3, session.GMemInt("m", 0));
		assertEquals("y", session.GMemString("ms", null));
		// Reading key i as a memory boolean gives the default false, so the persistent int stored
		// under i is not seen through the memory getter.
		assertFalse(session.GMemBool("i", false));
	}

	@Test
	public void gettersGiveDefaultsWhileDisconnected() {
		ScreenReader reader = ScreenReader.bind();
		session.PInt("i", 7);
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		// Disconnecting through the captured connection leaves the manager without a service.
		connection.onServiceDisconnected(new ComponentName("com.elvator.phoneapp", "x"));

		// Every getter now returns its fallback: the passed default, a fixed version and code, an
		// empty MAC, and a null root. speakNow returns -1 and nothing reaches the reader.
		assertEquals(1, session.GInt("i", 1));
		assertEquals("1.0.0", session.getBasePackageVersion());
		assertEquals(1, session.getBasePackageVersionCode());
		assertEquals("", session.getMacAddress());
		assertNull(session.getRoot());
		assertEquals(-1, session.speakNow("丢弃"));
		assertEquals(SessionManager.REQUEST_ACTION_ERROR, session.requestAction(1, null));
		assertTrue(reader.speeches.isEmpty());
	}

	@Test
	public void saveToFileOnlyAfterAChange() {
		ScreenReader reader = ScreenReader.bind();
		// The reset clears changes made by earlier tests, so only this test's writes count.
		session.resetRemoteSettings();
		session.PMemBool("m", true);
		session.saveToFile();
		// A memory-only write does not count as a change, so no save happens.
		assertEquals(0, reader.savedCount);
		session.PBool("b", true);
		session.saveToFile();
		session.saveToFile();
		// The persistent write triggers one save; the second call finds nothing changed.
		assertEquals(1, reader.savedCount);
	}

	@Test
	public void requestsReportTheirResult() {
		ScreenReader reader = ScreenReader.bind();
		reader.PInt("Volume", 9);
		final List<Integer> results = new ArrayList<Integer>();
		assertEquals(SessionManager.REQUEST_ACTION_ACCEPTTED, session.requestAction(SessionManager.REQUEST_SCREEN_DIM, results::add));
		assertEquals(SessionManager.REQUEST_ACTION_ACCEPTTED, session.requestJsonAction("{\"action\":6}", results::add));
		// Malformed JSON is rejected right away and never calls its callback, so four calls give
		// three results.
		assertEquals(SessionManager.REQUEST_ACTION_ERROR, session.requestJsonAction("oops", results::add));
		assertEquals("9", session.requestJsonQuery("{\"key\":\"Volume\"}", results::add));
		idle();
		// After idling, the callbacks have received the screen-dim action, action 6 from the JSON
		// and REQUEST_ACTION_OK for the query, in call order.
		assertEquals(List.of(SessionManager.REQUEST_SCREEN_DIM, 6, SessionManager.REQUEST_ACTION_OK), results);
		assertEquals("02:00:00:00:00:01", session.getMacAddress());
		assertEquals("02:00:00:00:00:02", session.getBtAddress());
	}

	@Test
	public void intentOnlyCallsReachTheScreenReader() {
		// These calls take the Context directly and work without binding, sending one broadcast
		// and then two service starts.
		session.speakNowNoBindService(app, "你好");
		session.setSpeakModeNoBindService(app, false);
		session.importTranslationData(app, "/sdcard/t.zip");

		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(SessionManager.DMSPEAK_SERVICE_ACTION, broadcast.getAction());
		assertEquals("com.elvator.phoneapp", broadcast.getPackage());
		assertEquals("[dm5]你好", broadcast.getStringExtra("speakNow"));
		// false is sent as SpeakMode 0.
		assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("SpeakMode", -1));
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals("ImportTranslationData", command.getStringExtra("ExtraCommand"));
		assertEquals("/sdcard/t.zip", command.getStringExtra("CommandParameter"));
	}

	@Test
	public void speechEndReloadsTheConfiguration() {
		ScreenReader reader = ScreenReader.bind();
		assertFalse(session.getConfigSerialPromptEnabled());
		// The reader's values change, but the manager only reloads them when a speech ends.
		reader.PBool("SerialNumberPromptEnabled", true);
		reader.PBool("VibrateWithVoice", true);
		reader.PInt("CursorBackGesture", Util.GESTURE_SWIPE_RIGHT);
		final int[] updates = {0};
		session.registerAdditionalUpdate(() -> updates[0]++);
		session.speakNow("刷新");
		idle();
		// Passing null removes the extra update hook from the shared singleton.
		session.registerAdditionalUpdate(null);

		assertTrue(session.getConfigSerialPromptEnabled());
		assertTrue(session.getConfigVibrate());
		assertTrue(SingtonSettings.getInstance().isBackGesture(Util.GESTURE_SWIPE_RIGHT));
		// One speech end ran the hook once and refreshed the serial prompt, vibration and
		// back-gesture settings.
		assertEquals(1, updates[0]);
	}
}
