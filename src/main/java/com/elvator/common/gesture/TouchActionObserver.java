/*
 * Turns the raw touch stream of one view into named actions (tap, double tap, show press, long
 * press, scrolls, two-finger fling, leaving) and into a cursor gesture code. The constructor
 * installs a touch listener that consumes every event and passes it to onTouchEvent. Each event is
 * first measured by the TouchEventInfoTracker, and that info goes to whichever listener is
 * registered for the action. ACTION_DOWN resets the per-gesture state and posts the show-press and
 * long-press runnables on a Handler of the constructing thread. Moving past the slop, a second
 * finger, lifting or cancelling removes them again.
 */
package com.elvator.common.gesture;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elvator.common.TouchPoint;
import com.elvator.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes every touch of its view and turns it into touch actions, each handled by the one
 * listener registered for it. One-finger actions stop as soon as a second finger touches. When
 * the last finger leaves, the track is classified by Util.getGesture and handed to the cursor
 * movement listener.
 */
public class TouchActionObserver {
	public static final int TOUCH_ACTION_SINGLE_TAP = 20;
	public static final int TOUCH_ACTION_DOUBLE_TAP = 21;
	public static final int TOUCH_ACTION_SHOW_PRESS = 22;
	public static final int TOUCH_ACTION_LONG_PRESS = 23;
	public static final int TOUCH_ACTION_BREAK_LONG_PRESS = 24;
	public static final int TOUCH_ACTION_SINGLE_SCROLL = 25;
	public static final int TOUCH_ACTION_DOUBLE_SCROLL = 26;
	public static final int TOUCH_ACTION_FLING_LEAVING = 27;
	/**
	 * The two-finger flings use negative codes; any int works as a key because listeners sit in a
	 * SparseArray.
	 */
	public static final int TOUCH_ACTION_DOUBLE_FLING_DOWN = -10;
	public static final int TOUCH_ACTION_DOUBLE_FLING_UP = -11;

	public interface OnTouchActionListener {
		void onTouchActionPerformed(MotionEvent event, TouchEventInfoTracker.TouchEventInfo info);
	}

	/**
	 * Called only on the final lift, and only with a Util gesture code other than GESTURE_NONE;
	 * the observer ignores its result.
	 */
	public interface onCursorMovementListener {
		/**
		 * @return true when the gesture was used
		 */
		boolean perfromCursorMovement(int gesture);
	}

	/**
	 * Holds at most one listener per action code; perform silently drops an action that has none.
	 */
	private final SparseArray<OnTouchActionListener> mListeners = new SparseArray<OnTouchActionListener>();
	private onCursorMovementListener mCursorListener;
	private final TouchEventInfoTracker mTracker = new TouchEventInfoTracker();
	private final Handler mHandler = new Handler();
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private boolean mLongPressEnabled = true;
	/**
	 * Read each time ACTION_DOWN posts the long-press runnable, so a change takes effect from the
	 * next touch.
	 */
	private int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

	/**
	 * Track of pointer index 0 for the current gesture, passed to Util.getGesture on lift;
	 * mPoint2s collects pointer index 1 while two or more fingers are down.
	 */
	private final List<TouchPoint> mPoints = new ArrayList<TouchPoint>();
	private final List<TouchPoint> mPoint2s = new ArrayList<TouchPoint>();
	/**
	 * Kept as a copy because the platform reuses dispatched MotionEvents; the delayed runnables
	 * and the slop check read it.
	 */
	private MotionEvent mDownEvent;
	private TouchEventInfoTracker.TouchEventInfo mDownInfo;
	/**
	 * Lift time of the last single tap, reset to 0 once a double tap uses it so a third tap starts
	 * over.
	 */
	private long mLastTapUpTime;
	private boolean mIsDoubleTap;
	private boolean mMoved;
	private boolean mMultiTouch;
	private boolean mInLongPress;

	/**
	 * Fires after the tap timeout unless movement or a second finger removed it first.
	 */
	private final Runnable mShowPress = new Runnable() {
		@Override
		public void run() {
			perform(TOUCH_ACTION_SHOW_PRESS, mDownEvent, mDownInfo);
		}
	};

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			// Set before the listener runs so that the later lift or cancel reports
			// BREAK_LONG_PRESS and moves no longer scroll.
			mInLongPress = true;
			perform(TOUCH_ACTION_LONG_PRESS, mDownEvent, mDownInfo);
		}
	};

	public TouchActionObserver(Context context, View view) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				// Returning true claims the whole gesture, so the view keeps receiving the moves
				// and the lift.
				return true;
			}
		});
	}

	/**
	 * One listener per action; a later one replaces it and null turns the action off.
	 */
	public void registerOnTouchActionListener(int touchAction, OnTouchActionListener listener) {
		if (listener == null) {
			mListeners.remove(touchAction);
		} else {
			mListeners.put(touchAction, listener);
		}
	}

	public void registerOnCursorMovementListener(onCursorMovementListener listener) {
		mCursorListener = listener;
	}

	public void setIsLongPressEnabled(boolean enabled) {
		mLongPressEnabled = enabled;
	}

	/**
	 * @param longPressUnit how long, in ms, a finger must be held for a long press; 0 or less
	 *            for the system's time
	 */
	public void setIsLongPressEnabled(boolean enabled, int longPressUnit) {
		mLongPressEnabled = enabled;
		// 800 gives an 800 ms long press; 0 or -1 falls back to the system timeout.
		mLongPressTimeout = longPressUnit > 0 ? longPressUnit : ViewConfiguration.getLongPressTimeout();
	}

	private void perform(int touchAction, MotionEvent event, TouchEventInfoTracker.TouchEventInfo info) {
		OnTouchActionListener listener = mListeners.get(touchAction);
		if (listener != null) {
			listener.onTouchActionPerformed(event, info);
		}
	}

	private void cancelPress() {
		mHandler.removeCallbacks(mShowPress);
		mHandler.removeCallbacks(mLongPress);
	}

	private void onTouchEvent(MotionEvent event) {
		// Tracked before the switch so the velocity tracker sees every event, including the down
		// that resets it.
		TouchEventInfoTracker.TouchEventInfo info = mTracker.track(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The previous copy is recycled before it is replaced, because obtained events come
			// from a pool.
			if (mDownEvent != null) {
				mDownEvent.recycle();
			}
			mDownEvent = MotionEvent.obtain(event);
			mDownInfo = info;
			// With a 300 ms timeout, a lift at 1000 ms followed by a down at 1200 ms makes this a
			// double tap; a first touch, with mLastTapUpTime still 0, never is.
			mIsDoubleTap = mLastTapUpTime > 0 && event.getEventTime() - mLastTapUpTime <= ViewConfiguration.getDoubleTapTimeout();
			mMoved = false;
			mMultiTouch = false;
			mInLongPress = false;
			mPoints.clear();
			mPoint2s.clear();
			mPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
			mHandler.postDelayed(mShowPress, ViewConfiguration.getTapTimeout());
			if (mLongPressEnabled) {
				mHandler.postDelayed(mLongPress, mLongPressTimeout);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Cancels any pending press and stays set until the next ACTION_DOWN, so neither a tap
			// nor a single scroll can follow, even after the second finger lifts.
			mMultiTouch = true;
			cancelPress();
			break;
		case MotionEvent.ACTION_MOVE:
			mPoints.add(new TouchPoint((int) event.getX(0), (int) event.getY(0), event.getEventTime()));
			if (event.getPointerCount() > 1) {
				mPoint2s.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), event.getEventTime()));
			}
			if (mMultiTouch) {
				if (event.getPointerCount() > 1) {
					perform(TOUCH_ACTION_DOUBLE_SCROLL, event, info);
				}
			} else if (!mInLongPress) {
				// The straight-line distance is taken from the down point. The first move beyond
				// the slop cancels the pending presses, and every move after it reports a single
				// scroll.
				if (!mMoved && Math.hypot(event.getX() - mDownEvent.getX(), event.getY() - mDownEvent.getY()) > mTouchSlop) {
					mMoved = true;
					cancelPress();
				}
				if (mMoved) {
					perform(TOUCH_ACTION_SINGLE_SCROLL, event, info);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The first of two fingers leaving ends a two-finger fling.
			if (event.getPointerCount() == 2 && Math.abs(info.getVelocityY()) > mMinFlingVelocity) {
				perform(info.getVelocityY() > 0 ? TOUCH_ACTION_DOUBLE_FLING_DOWN : TOUCH_ACTION_DOUBLE_FLING_UP, event, info);
			}
			break;
		case MotionEvent.ACTION_UP:
			cancelPress();
			// The lift point closes the track, so getGesture sees the full stroke length and
			// duration.
			mPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
			if (mInLongPress) {
				perform(TOUCH_ACTION_BREAK_LONG_PRESS, event, info);
			} else if (!mMultiTouch && !mMoved) {
				if (mIsDoubleTap) {
					mLastTapUpTime = 0;
					perform(TOUCH_ACTION_DOUBLE_TAP, event, info);
				} else {
					mLastTapUpTime = event.getEventTime();
					perform(TOUCH_ACTION_SINGLE_TAP, event, info);
				}
			}
			// The second track is passed only for multi-touch gestures, which lets getGesture
			// report a two-finger tap.
			int gesture = Util.getGesture(mPoints, mMultiTouch ? mPoint2s : null);
			if (mCursorListener != null && gesture != Util.GESTURE_NONE) {
				mCursorListener.perfromCursorMovement(gesture);
			}
			// Sent on every lift and cancel, after any tap or gesture, as the end of the gesture.
			perform(TOUCH_ACTION_FLING_LEAVING, event, info);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelPress();
			if (mInLongPress) {
				perform(TOUCH_ACTION_BREAK_LONG_PRESS, event, info);
			}
			perform(TOUCH_ACTION_FLING_LEAVING, event, info);
			break;
		}
	}
}
