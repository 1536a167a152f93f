/*
 * Checks the list screen base through the two-level menu example. Setup binds the ScreenReader and
 * turns one setting off. Each test then presses keys or dispatches touches and drains the main
 * looper so posted speech lands before it reads the last spoken text. The tests cover entering a
 * level and coming back to the old selection, per-level help and its fallback, and the plain list
 * used when the sighted-user setting is on.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import example.TwoLevelMenu;
import standin.ScreenReader;

/** The list screen base, through the library's two-level menu example. */
@RunWith(RobolectricTestRunner.class)
public class ListTouchFormActivityTest {
	private ScreenReader reader;

	@Before
	public void setUp() {
		// Operate-tip reporting is switched off before each test, so the asserted speech strings
		// carry only titles and item text.
		reader = ScreenReader.bind();
		reader.PBool("AllowReportOperateTipInfo", false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a full down/up pair and idles, as a hardware key press would.
	 */
	private static void press(TwoLevelMenu menu, int keyCode) {
		menu.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		menu.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	@Test
	public void levelsEnterAndComeBackToTheSelection() {
		TwoLevelMenu menu = Robolectric.buildActivity(TwoLevelMenu.class).setup().get();
		idle();
		// On start, the screen title goes out as the speakNow extra of the first broadcast.
		assertEquals("[dm5]主菜单", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(0).getStringExtra("speakNow"));

		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		// After two Down presses the selection is Paste, at position 1, as the back check later
		// confirms.
		assertEquals("[dm5][n0]Paste", reader.lastText());
		press(menu, KeyEvent.KEYCODE_ENTER);
		assertEquals(2, menu.mCurrentLevel);
		assertEquals("[dm5]子菜单", reader.lastText());
		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		press(menu, KeyEvent.KEYCODE_ENTER);
		assertEquals("[dm5]已选择OK", reader.lastText());

		// Back returns to level 1 and restores the earlier selection. It speaks the title joined
		// with the item and records the back-to-previous-level effect.
		menu.onBackPressed();
		assertEquals(1, menu.mCurrentLevel);
		assertEquals(1, menu.mListView.getSelectedPosition());
		assertEquals("[dm5]主菜单[n0]Paste", reader.lastText());
		assertTrue(reader.effects.contains(Util2.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL.mIndexValue));
	}

	@Test
	public void helpFallsBackFromLevelToScreen() {
		TwoLevelMenu menu = Robolectric.buildActivity(TwoLevelMenu.class).setup().get();
		assertEquals("示例菜单，上下键选择，确认键进入", menu.getContextHelpString());
		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		press(menu, KeyEvent.KEYCODE_ENTER);
		assertEquals("子菜单，选择确定或取消", menu.getContextHelpString());

		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[3];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
		for (int i = 0; i < 3; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 50 + 60 * i;
			coords[i].y = 100;
		}
		// Builds a three-pointer event in which the pointer at index 2 goes down; this touch makes
		// the screen speak its current help text.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				3, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("[dm5]子菜单，选择确定或取消", reader.lastText());

		menu.onBackPressed();
		// With the help field cleared, the getter returns its default message.
		menu.mContextHelpString = null;
		assertEquals("此界面尚未提供帮助信息", menu.getContextHelpString());
	}

	@Test
	public void sightedUserGetsAPlainList() {
		reader.PBool("ForNormalUser", true);
		// The setting is written and an empty speak call is drained before the activity is built,
		// so the activity starts in sighted-user mode.
		reader.speak(0, "", 0, null);
		idle();
		TwoLevelMenu menu = Robolectric.buildActivity(TwoLevelMenu.class).setup().get();
		idle();
		// In this mode the gesture list is never created; the plain ListView shows three level-1
		// rows, and a click on row 0 opens level 2 with two rows.
		assertNull(menu.mListView);
		assertEquals(3, menu.mNormalListView.getAdapter().getCount());
		assertEquals("", menu.getContextHelpString());
		menu.mNormalListView.performItemClick(null, 0, 0);
		assertEquals(2, menu.mCurrentLevel);
		assertEquals(2, menu.mNormalListView.getAdapter().getCount());
	}
}
