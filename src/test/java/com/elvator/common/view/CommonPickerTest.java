package com.elvator.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.gesture.TouchActionObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ScreenReader;

/** The value picker: its range, typed digits, drag gestures and long-pressed keys. */
@RunWith(RobolectricTestRunner.class)
public class CommonPickerTest {
	private ScreenReader reader;
	private CommonPicker picker;

	@Before
	public void setUp() {
		// Bound before the picker is built, so the picker's announcements land in the recorder.
		reader = ScreenReader.bind();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		picker = new CommonPicker(activity);
		activity.setContentView(picker);
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks that come due; the 3000 ms digit
	 * delay and the 1200 ms long press are measured this way.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void type(int keyCode) {
		picker.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void valuesWrapOrStopAtTheEnds() {
		picker.setOnValueOverRangeListener((beyondBound, unbound) -> beyondBound ? "已到最大" : "已到最小");
		// Range 1 to 12, starting at 5, which the picker shows and speaks at once.
		picker.setValueSet(1, 12, 5);
		assertEquals("5", picker.getText().toString());
		assertEquals("[dm5]5", reader.lastText());
		picker.setCirculation(true);
		// 5 + 8 = 13 runs one past 12, so with circulation the value wraps to 1 and the listener's
		// over-range text is spoken.
		picker.move(8);
		assertEquals(1, picker.getValue());
		assertEquals("[dm5]已到最大", reader.lastText());
		picker.setCirculation(false);
		// Without circulation, 1 - 3 stops at 1 and the below-range text is spoken.
		picker.move(-3);
		assertEquals(1, picker.getValue());
		assertEquals("[dm5]已到最小", reader.lastText());
		// DPAD_DOWN raises the value by one, here from 1 to 2.
		picker.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(2, picker.getValue());
	}

	@Test
	public void typedDigitsApplyAfterThreeSecondsOrAtOnce() {
		picker.setValueSet(1, 12, 5);
		// A single 1 is spoken at once but applied only after 3000 ms: the value is still 5 at
		// 2999 ms and becomes 1 at 3000.
		type(KeyEvent.KEYCODE_1);
		assertEquals("[dm5]1", reader.lastText());
		wait(2999);
		assertEquals(5, picker.getValue());
		wait(1);
		assertEquals(1, picker.getValue());
		// A second digit completes 11 at once, and a 2 followed by # applies 2 without waiting.
		type(KeyEvent.KEYCODE_1);
		type(KeyEvent.KEYCODE_1);
		assertEquals(11, picker.getValue());
		type(KeyEvent.KEYCODE_2);
		type(KeyEvent.KEYCODE_POUND);
		assertEquals(2, picker.getValue());
	}

	@Test
	public void dragKeepsWhatIsLeftOfEachStep() {
		picker.setValueSet(0, 100, 50);
		// The observer gets the picker's drag actions from CommonPickerGestureDefiner before any
		// touch event is sent.
		TouchActionObserver observer = new TouchActionObserver(picker.getContext(), picker);
		new CommonPickerGestureDefiner(picker).registerAllDefinedTouchActions(observer);
		long down = SystemClock.uptimeMillis();
		// The finger moves up by 30, 200 and 75 px, 305 in all, and the value must fall by 3 to
		// 47. So the part of each move that falls short of a step must carry into the next move,
		// not be dropped.
		for (int y : new int[] {400, 370, 170, 95}) {
			picker.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		assertEquals(47, picker.getValue());
	}

	@Test
	public void aHeldKeyIsLongPressedOnce() {
		final List<Integer> longPressed = new ArrayList<Integer>();
		picker.setOnKeyLongPressedListener((keyCode, event) -> longPressed.add(keyCode));
		// DPAD_CENTER is held: nothing happens at 1199 ms, and the long press fires at 1200.
		picker.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		wait(1199);
		assertTrue(longPressed.isEmpty());
		wait(1);
		// A repeat down while the key is still held, followed by 2000 ms more, must not fire a
		// second long press.
		picker.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		wait(2000);
		picker.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// Key 0 is released after 600 ms, before 1200, and a further 1000 ms passes with no long
		// press for it.
		picker.onKeyDown(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
		wait(600);
		picker.onKeyUp(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		wait(1000);
		assertEquals(List.of(KeyEvent.KEYCODE_DPAD_CENTER), longPressed);
	}
}
