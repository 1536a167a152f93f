/*
 * Dispatches touch gestures to a 20-row CommonGestureListView through its Activity window and
 * reads back selection, speech and clicks. rowY turns a visible position into a window y. touch
 * and twoFingers build events stamped at the current uptime, and wait advances the main looper so
 * the view's timers fire. The tests cover tap then tap-again, double tap, one-finger exploring,
 * two-finger scrolling, a short flick that moves the cursor, and a sideways swipe that finishes
 * the screen.
 */
package com.elvator.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.CmdListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ScreenReader;

/** Touch gestures on a CommonGestureListView, dispatched through its window. */
@RunWith(RobolectricTestRunner.class)
public class CommonGestureListViewTest {
	private ScreenReader reader;
	private Activity activity;
	private CommonGestureListView list;
	/**
	 * Collects the position of every item click in order; empty means no click fired.
	 */
	private final List<Integer> clicked = new ArrayList<Integer>();

	@Before
	public void setUp() {
		reader = ScreenReader.bind();
		reader.PBool("AllowReportOperateTipInfo", false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new CommonGestureListView(activity);
		List<CmdListItem> items = new ArrayList<CmdListItem>();
		for (int i = 0; i < 20; i++) {
			items.add(new CmdListItem(i, "项" + i));
		}
		list.setItemsData(items);
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		activity.setContentView(list);
		// Zero wait drains pending work so layout has run before rowY reads child rows.
		wait(0);
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The window y at the centre of a visible row; the position must be on screen, or getChildAt
	 * returns null.
	 */
	private float rowY(int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		int[] location = new int[2];
		row.getLocationInWindow(location);
		return location[1] + row.getHeight() / 2f;
	}

	private void touch(int action, long downTime, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Two pointers 120 pixels apart at the same height, with ids 0 and 1.
	 */
	private void twoFingers(int action, long downTime, float y) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 80 + 120 * i;
			coords[i].y = y;
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, pointers, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * A single tap held for 50 ms.
	 */
	private void tap(float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 100, y);
		wait(50);
		touch(MotionEvent.ACTION_UP, down, 100, y);
		wait(0);
	}

	@Test
	public void tapSelectsAndTapOnTheSelectedRowClicks() {
		tap(rowY(1));
		assertEquals(1, list.getSelectedPosition());
		assertEquals("[dm5][n0]项1", reader.lastText());
		assertTrue(clicked.isEmpty());
		wait(400);
		// After 400 ms the earlier tap no longer pairs as a double tap, so a tap on the row
		// already selected is what clicks.
		tap(rowY(1));
		wait(200);
		assertEquals(List.of(1), clicked);
	}

	@Test
	public void doubleTapClicks() {
		tap(rowY(2));
		wait(100);
		// Two taps 100 ms apart on an unselected row click it as a double tap.
		tap(rowY(2));
		wait(200);
		assertEquals(List.of(2), clicked);
	}

	@Test
	public void oneFingerExploresTheRowUnderIt() {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 100, rowY(0));
		wait(50);
		touch(MotionEvent.ACTION_MOVE, down, 100, rowY(0) + 20);
		touch(MotionEvent.ACTION_MOVE, down, 100, rowY(3));
		assertEquals(3, list.getSelectedPosition());
		assertEquals("[dm5][n0]项3", reader.lastText());
		// Holding 700 ms before lifting ends the touch as exploring, so the selection stays at row
		// 3 and nothing clicks.
		wait(700);
		touch(MotionEvent.ACTION_UP, down, 100, rowY(3));
		wait(0);
		assertEquals(3, list.getSelectedPosition());
		assertTrue(clicked.isEmpty());
	}

	@Test
	public void twoFingersScrollTheList() {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 80, 400);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 400);
		// From 400 up to 100 in 50-pixel steps, 100 ms apart, the fingers drag upward and the list
		// scrolls down at least three rows; the selection follows.
		for (int y = 350; y >= 100; y -= 50) {
			wait(100);
			twoFingers(MotionEvent.ACTION_MOVE, down, y);
		}
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 100);
		touch(MotionEvent.ACTION_UP, down, 80, 100);
		wait(0);
		assertTrue(list.getFirstVisiblePosition() >= 3);
		assertTrue(list.getSelectedPosition() >= 3);
		assertTrue(clicked.isEmpty());
	}

	@Test
	public void cursorGesturesMoveAndGoBack() {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 100, rowY(1));
		wait(30);
		// A 30 ms downward flick is taken as a cursor gesture, not exploring: once lifted, the
		// selection moves one past the row reached during the move.
		touch(MotionEvent.ACTION_MOVE, down, 100, rowY(3));
		int explored = list.getSelectedPosition();
		wait(30);
		touch(MotionEvent.ACTION_UP, down, 100, rowY(3));
		wait(0);
		assertEquals(explored + 1, list.getSelectedPosition());

		down = SystemClock.uptimeMillis();
		// A fast right-to-left swipe of 220 pixels finishes the Activity.
		touch(MotionEvent.ACTION_DOWN, down, 280, 300);
		wait(30);
		touch(MotionEvent.ACTION_MOVE, down, 200, 300);
		wait(30);
		touch(MotionEvent.ACTION_UP, down, 60, 300);
		assertTrue(activity.isFinishing());
	}
}
