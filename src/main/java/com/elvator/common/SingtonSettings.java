package com.elvator.common;

/**
 * Settings of the screen reader that the library's screens follow: whether the user sees the
 * screen (plain lists and Android's own speech instead of gestures and the screen reader), and
 * which gestures move the cursor. They are read again on every configuration change.
 */
public class SingtonSettings {
	private static SingtonSettings sInstance;
	private static boolean sForNormalUser = false;

	private int mBackGesture = Util.GESTURE_SWIPE_LEFT;
	private int mCursorBackwardGesture = Util.GESTURE_SWIPE_UP;
	private int mCursorForwardGesture = Util.GESTURE_SWIPE_DOWN;

	public static SingtonSettings getInstance() {
		if (sInstance == null) {
			sInstance = new SingtonSettings();
		}
		return sInstance;
	}

	public static boolean isForNormalUser() {
		return sForNormalUser;
	}

	/**
	 * Reloads the user's choices from the screen reader; the defaults stand while it is not
	 * connected.
	 */
	public void initCursorMovementGestures() {
		SessionManager session = SessionManager.getInstance();
		sForNormalUser = session.GBool("ForNormalUser", false);
		mBackGesture = session.GInt("CursorBackGesture", Util.GESTURE_SWIPE_LEFT);
		mCursorBackwardGesture = session.GInt("CursorBackwardGesture", Util.GESTURE_SWIPE_UP);
		mCursorForwardGesture = session.GInt("CursorForwardGesture", Util.GESTURE_SWIPE_DOWN);
	}

	public boolean isBackGesture(int gesture) {
		return gesture == mBackGesture;
	}

	public boolean isCursorBackwardGesture(int gesture) {
		return gesture == mCursorBackwardGesture;
	}

	public boolean isCursorForwardGesture(int gesture) {
		return gesture == mCursorForwardGesture;
	}
}
