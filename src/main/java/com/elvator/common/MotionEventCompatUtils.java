/*
 * Converts hover events into touch events so that input arriving as hover during touch exploration
 * can be dispatched as ordinary touches. The source and down-time setters are looked up once
 * through CompatUtils when the class loads and invoked by reflection. A static down time ties each
 * converted gesture together from hover enter to hover exit.
 */
package com.elvator.common;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MotionEventCompatUtils {

	private static final Class<?> CLASS_MotionEvent = MotionEvent.class;

	private static final Method METHOD_getSource = CompatUtils.getMethod(
			MotionEvent.class, "getSource");

	private static final Method METHOD_setSource = CompatUtils.getMethod(
			CLASS_MotionEvent, "setSource", int.class);

	private static final Method METHOD_setDownTime = CompatUtils.getMethod(
			CLASS_MotionEvent, "setDownTime", long.class);

	private MotionEventCompatUtils() {

	}

	/**
	 * Down time of the gesture in progress, shared by every conversion; 0 after a hover exit.
	 */
	private static long sPreviousDownTime = 0;

	public static MotionEvent convertHoverToTouch(MotionEvent event) {

		// Works on a copy, so the caller owns the returned event and must recycle it.
		MotionEvent newEvent = MotionEvent.obtain(event);

		long newDownTime = sPreviousDownTime;
		// ENTER becomes DOWN with a fresh down time, MOVE reuses the stored one, EXIT becomes UP
		// with the stored time and then clears it, and any other action keeps its own down time.
		switch (newEvent.getAction()) {

		case ACTION_HOVER_ENTER:
			newEvent.setAction(MotionEvent.ACTION_DOWN);
			sPreviousDownTime = SystemClock.uptimeMillis();
			newDownTime = sPreviousDownTime;
			break;

		case ACTION_HOVER_MOVE:
			newEvent.setAction(MotionEvent.ACTION_MOVE);
			break;

		case ACTION_HOVER_EXIT:
			newEvent.setAction(MotionEvent.ACTION_UP);
			sPreviousDownTime = 0;
			break;

		default:
			newDownTime = newEvent.getDownTime();
		}

		// Every returned event is marked as coming from the touchscreen.
		MotionEventCompatUtils.setSource(newEvent, InputDevice.SOURCE_TOUCHSCREEN);
		MotionEventCompatUtils.setDownTime(newEvent, newDownTime);

		return newEvent;
	}

	public static final int ACTION_HOVER_MOVE = MotionEvent.ACTION_HOVER_MOVE;
	public static final int ACTION_HOVER_ENTER = MotionEvent.ACTION_HOVER_ENTER;
	public static final int ACTION_HOVER_EXIT = MotionEvent.ACTION_HOVER_EXIT;

	public static int getSource(MotionEvent event) {
		return (Integer) CompatUtils.invoke(event, 0, METHOD_getSource);
	}

	public static void setDownTime(MotionEvent event, long downTime) {
		CompatUtils.invoke(event, null, METHOD_setDownTime, downTime);
	}

	public static void setSource(MotionEvent event, int source) {
		CompatUtils.invoke(event, null, METHOD_setSource, source);
	}
}
