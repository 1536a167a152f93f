/*
 * Detects short taps from paired onKeyDown and onKeyUp calls. The first down records key and time,
 * a repeat clears them, and the up counts only for the same key and within the timeout.
 */
package com.elvator.common2;

import android.view.KeyEvent;

/**
 * Tells its listener about short key presses: a key released without repeating and within
 * 1200 ms of its press.
 */
public class KeyEventObserver {
	private static final long LONG_PRESS_TIMEOUT = 1200;

	public interface OnKeyEventPressedListener {
		boolean onKeyTap(int keyCode);
	}

	private OnKeyEventPressedListener mListener;
	private int mDownKeyCode = KeyEvent.KEYCODE_UNKNOWN;
	private long mDownTime;

	public void setOnKeyLongPressedListener(OnKeyEventPressedListener listener) {
		mListener = listener;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			mDownKeyCode = keyCode;
			mDownTime = event.getEventTime();
		} else {
			mDownKeyCode = KeyEvent.KEYCODE_UNKNOWN;
		}
		// Always false, so the caller goes on handling the down itself.
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With the down at 5000 ms, an up at 6100 ms (1100 ms) is a tap, while an up at 6300 ms is
		// not.
		boolean tap = keyCode == mDownKeyCode && event.getEventTime() - mDownTime < LONG_PRESS_TIMEOUT;
		mDownKeyCode = KeyEvent.KEYCODE_UNKNOWN;
		return tap && mListener != null && mListener.onKeyTap(keyCode);
	}
}
