package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's screens. It records the finger tracks of the gesture in progress for
 * Util.getGesture, gives the navigation key codes, and speaks the screen's help when three fingers
 * touch the screen.
 */
public abstract class TouchFormActivity extends Activity {
	/**
	 * True while the screen reader is a trial build; SessionManager sets it on connecting.
	 */
	public static boolean mStaticIsEvaluation = true;

	/**
	 * The first and the second finger's track, the first point being where the gesture began.
	 */
	public static List<TouchPoint> points = new ArrayList<TouchPoint>();
	public static List<TouchPoint> point2s = new ArrayList<TouchPoint>();

	protected Context mContext;
	protected String mEnterString;
	protected String mContextHelpString;

	private boolean mHelpGesture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Util.currentContext = this;
		SessionManager.getInstance().registerCurrentTouchFormActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.currentContext = this;
		SessionManager.getInstance().registerCurrentTouchFormActivity(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (commonMotionEventHandled(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Takes the events of a gesture that three fingers make, speaking the help once. Events of
	 * one- and two-finger gestures are left to the screen.
	 */
	protected boolean commonMotionEventHandled(MotionEvent ev) {
		if (!mHelpGesture && ev.getPointerCount() >= 3) {
			mHelpGesture = true;
			SessionManager.getInstance().speakNow(getContextHelpString());
		}
		boolean handled = mHelpGesture;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHelpGesture = false;
		}
		return handled;
	}

	protected String getContextHelpString() {
		return mContextHelpString;
	}

	protected void prepareForGesture(MotionEvent ev) {
		points.clear();
		point2s.clear();
		points.add(new TouchPoint((int) ev.getX(), (int) ev.getY(), ev.getEventTime()));
	}

	protected void addForGesture(MotionEvent ev, boolean isUp) {
		points.add(new TouchPoint((int) ev.getX(0), (int) ev.getY(0), ev.getEventTime()));
		if (ev.getPointerCount() > 1) {
			point2s.add(new TouchPoint((int) ev.getX(1), (int) ev.getY(1), ev.getEventTime()));
		}
	}

	public int getCenterKeyCode() {
		return getCenterKeyCodeStatic();
	}

	public int getEnterKeyCode() {
		return getEnterKeyCodeStatic();
	}

	public int getUpKeyCode() {
		return getUpKeyCodeStatic();
	}

	public int getDownKeyCode() {
		return getDownKeyCodeStatic();
	}

	public int getLeftKeyCode() {
		return getLeftKeyCodeStatic();
	}

	public int getRightKeyCode() {
		return getRightKeyCodeStatic();
	}

	public static int getCenterKeyCodeStatic() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public static int getEnterKeyCodeStatic() {
		return KeyEvent.KEYCODE_ENTER;
	}

	public static int getUpKeyCodeStatic() {
		return KeyEvent.KEYCODE_DPAD_UP;
	}

	public static int getDownKeyCodeStatic() {
		return KeyEvent.KEYCODE_DPAD_DOWN;
	}

	public static int getLeftKeyCodeStatic() {
		return KeyEvent.KEYCODE_DPAD_LEFT;
	}

	public static int getRightKeyCodeStatic() {
		return KeyEvent.KEYCODE_DPAD_RIGHT;
	}
}
