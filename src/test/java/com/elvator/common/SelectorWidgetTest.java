/*
 * Starts the number selector through an Intent, as another screen would, and drives it with
 * swipes, taps and key-ups. Speech lands in the ScreenReader, which the tests read back. One test
 * picks values on two selectors and checks both in the result Intent. Another changes the ring
 * volume live and expects a cancel to put it back. The last two cover TextToSpeech shutdown in
 * sighted-user mode and cancelling with Back.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import standin.ScreenReader;

/** The number selector, started for a result as another screen would. */
@RunWith(RobolectricTestRunner.class)
public class SelectorWidgetTest {
	private ScreenReader reader;

	@Before
	public void setUp() {
		reader = ScreenReader.bind();
	}

	/**
	 * Two selectors: the first has only a current value of 3 and a counter prompt, the second runs
	 * from 1 to 12 and starts at 6.
	 */
	private static SelectorWidget start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectorWidget.class)
				.putExtra("Selectors", 2)
				.putExtra("CurrentValue1", 3)
				.putExtra("CounterPrompt1", "小时")
				.putExtra("StartValue2", 1).putExtra("EndValue2", 12).putExtra("CurrentValue2", 6);
		return Robolectric.buildActivity(SelectorWidget.class, intent).setup().get();
	}

	/**
	 * Each touch is stamped with the current uptime and followed by 100 ms of looper time, so
	 * posted speech and handlers run before the next event.
	 */
	private static void touch(Activity activity, int action, long down, int x, int y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void key(Activity activity, int keyCode) {
		// Only the key-up is sent; the selector's Down and Enter handling is expected there.
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void picksTwoValuesBySwipeAndKeys() {
		SelectorWidget selector = start();
		long down = SystemClock.uptimeMillis();
		touch(selector, MotionEvent.ACTION_DOWN, down, 160, 100);
		touch(selector, MotionEvent.ACTION_MOVE, down, 160, 180);
		// Two 80-pixel downward moves on the first selector take it from 3 to 5, which is spoken
		// with the prompt omitted.
		touch(selector, MotionEvent.ACTION_MOVE, down, 160, 260);
		assertEquals("[dm5][n2]5", reader.lastText());
		touch(selector, MotionEvent.ACTION_UP, down, 160, 260);

		down = SystemClock.uptimeMillis();
		touch(selector, MotionEvent.ACTION_DOWN, down, 40, 300);
		// A left-to-right swipe of 220 pixels moves to the second selector, which speaks its
		// current value of 6.
		touch(selector, MotionEvent.ACTION_UP, down, 260, 300);
		assertEquals("[dm5][n2]6", reader.lastText());
		// Down raises the second value from 6 to 7, and Enter returns both values as SelectResult1
		// and SelectResult2.
		key(selector, KeyEvent.KEYCODE_DPAD_DOWN);
		key(selector, KeyEvent.KEYCODE_ENTER);

		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		Intent result = shadowOf(selector).getResultIntent();
		assertEquals(5, result.getIntExtra("SelectResult1", -1));
		assertEquals(7, result.getIntExtra("SelectResult2", -1));
	}

	@Test
	public void aCancelledVolumeSwipeRestoresTheVolume() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The ring stream starts at 3 so that both the live change and the later restore can be
		// seen.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectorWidget.class)
				.putExtra("SpecialForVoiceSize", true).putExtra("SpecialForStreamType", AudioManager.STREAM_RING)
				.putExtra("StartValue1", 0).putExtra("EndValue1", 7).putExtra("CurrentValue1", 3);
		SelectorWidget selector = Robolectric.buildActivity(SelectorWidget.class, intent).setup().get();
		long down = SystemClock.uptimeMillis();
		touch(selector, MotionEvent.ACTION_DOWN, down, 160, 100);
		touch(selector, MotionEvent.ACTION_MOVE, down, 160, 180);
		// In volume mode one 80-pixel downward move sets the stream at once, from 3 to 4.
		touch(selector, MotionEvent.ACTION_UP, down, 160, 180);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));

		down = SystemClock.uptimeMillis();
		touch(selector, MotionEvent.ACTION_DOWN, down, 260, 300);
		// A right-to-left swipe cancels, and the stream goes back to the 3 it had when the screen
		// opened.
		touch(selector, MotionEvent.ACTION_UP, down, 40, 300);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void aSightedUsersSpeechEngineIsShutDownWithTheScreen() {
		reader.PBool("ForNormalUser", true);
		// The sighted-user setting is pushed before the screen starts, so the selector creates a
		// TextToSpeech, which destroy must shut down.
		reader.speak(0, "", 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(SelectorWidget.class).setup().destroy();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void backCancels() {
		SelectorWidget selector = start();
		// On start the prompt and the first value are spoken together.
		assertEquals("[dm5]小时[n2]3", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(0).getStringExtra("speakNow"));
		selector.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
		assertTrue(selector.isFinishing());
	}
}
