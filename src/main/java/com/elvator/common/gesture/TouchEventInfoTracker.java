package com.elvator.common.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Follows the touches of one gesture and describes each event: where the fingers' centre is, how
 * far it moved since the previous event (positive to the right and down), and its velocity in
 * px/s (positive down).
 */
public class TouchEventInfoTracker {

	public static class TouchEventInfo {
		private final float y;
		private final float distanceX;
		private final float distanceY;
		private final float velocityY;

		TouchEventInfo(float y, float distanceX, float distanceY, float velocityY) {
			this.y = y;
			this.distanceX = distanceX;
			this.distanceY = distanceY;
			this.velocityY = velocityY;
		}

		public float getY() {
			return y;
		}

		public float getDistanceX() {
			return distanceX;
		}

		public float getDistanceY() {
			return distanceY;
		}

		public float getVelocityY() {
			return velocityY;
		}
	}

	private VelocityTracker mVelocityTracker;
	private float mLastX;
	private float mLastY;
	private int mLastPointerCount;

	public TouchEventInfo track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || mVelocityTracker == null) {
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
			}
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		mVelocityTracker.computeCurrentVelocity(1000);

		float x = 0;
		float y = 0;
		int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += ev.getX(i);
			y += ev.getY(i);
		}
		x /= count;
		y /= count;
		// A finger coming or going moves the centre without any finger moving: no distance then.
		boolean sameFingers = count == mLastPointerCount && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
		TouchEventInfo info = new TouchEventInfo(y, sameFingers ? x - mLastX : 0,
				sameFingers ? y - mLastY : 0, mVelocityTracker.getYVelocity());
		mLastX = x;
		mLastY = y;
		mLastPointerCount = count;
		return info;
	}
}
