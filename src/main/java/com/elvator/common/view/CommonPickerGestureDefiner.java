/*
 * Turns touch gestures into CommonPicker moves. Single and double scrolls step values by vertical
 * drag distance, double flings jump by the picker's double-fling offset, and cursor gestures from
 * SingtonSettings either go back or step by the single-fling offset. Scrolling keeps an anchor Y
 * and the time of the last scroll event across calls, so a drag is measured from the point of the
 * last step.
 */
package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.elvator.common.SingtonSettings;
import com.elvator.common.Util2;
import com.elvator.common.Util2.EffectType;
import com.elvator.common.gesture.TouchActionObserver;
import com.elvator.common.gesture.TouchActionObserver.OnTouchActionListener;
import com.elvator.common.gesture.TouchEventInfoTracker.TouchEventInfo;

/**
 * 通用值选择控件的手势管理类;<br/>
 * 该管理类用于对某个视图轮流尝试注册和取消注册一套预设的手势监听;
 */
public class CommonPickerGestureDefiner extends CommonViewGestureDefiner {

	/**
	 * Sentinel meaning no anchor yet; it is compared against the float anchor.
	 */
	private static final int HAS_NO_TRIGGER_POINT = Integer.MIN_VALUE;

	/**
	 * Pixels of vertical drag per value step.
	 */
	private static final int TRIGGER_DISTANCE_LIMIT = 90;
	
	/**
	 * A gap in milliseconds longer than this between scroll events starts a new anchor instead of
	 * moving.
	 */
	private static final int TRIGGER_TIME_INTERVAL_LIMIT = 250;
	
	private float mLastTriggerY = HAS_NO_TRIGGER_POINT;
	
	private long mLastTriggerTime = 0;
	
	private CommonPicker mPicker;
	
	/**
	 * Listeners built during super() read mPicker only when a gesture fires, which is after this
	 * assignment.
	 */
	public CommonPickerGestureDefiner(CommonPicker picker) {
		super();
		if (picker == null) {
			throw new IllegalArgumentException("You must provide a CommonPicker for gestures.");
		}
		
		this.mPicker = picker;
	}
	
	/**
	 * Single scroll moves one value per step.
	 */
	private void scrollValues(MotionEvent ev, TouchEventInfo info) {
		scrollValues(ev, info, 1);
	}
	
	@Override
	protected SparseArray<OnTouchActionListener> getDefinedListeners() {
		SparseArray<OnTouchActionListener> listeners = new SparseArray<OnTouchActionListener>();
		listeners.append(TouchActionObserver.TOUCH_ACTION_SINGLE_SCROLL, new OnSingleScrollListener());
		listeners.append(TouchActionObserver.TOUCH_ACTION_DOUBLE_SCROLL, new OnDoubleScrollListener());
		listeners.append(TouchActionObserver.TOUCH_ACTION_DOUBLE_FLING_DOWN, new OnDoubleFlingDListener());
		listeners.append(TouchActionObserver.TOUCH_ACTION_DOUBLE_FLING_UP, new OnDoubleFlingUListener());
		return listeners;
	}

	@Override
	public boolean perfromCursorMovement(int reason) {
		if (SingtonSettings.getInstance().isBackGesture(reason)) {
			Context context = mPicker.getContext();
			if (context instanceof Activity) {
				((Activity) context).onBackPressed();
				return true;
			}
		} else if (SingtonSettings.getInstance().isCursorBackwardGesture(reason)) {
			mPicker.moveUpAtSingleFling();
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
			return true;
		} else if (SingtonSettings.getInstance().isCursorForwardGesture(reason)) {
			mPicker.moveDownAtSingleFling();
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
			return true;
		}
		return false;
	}

	private void scrollValues(MotionEvent ev, TouchEventInfo info, int times) {
		long currentTimeMillis = System.currentTimeMillis();
				
		// The first event after a pause only sets the anchor and moves nothing.
		if (mLastTriggerY == HAS_NO_TRIGGER_POINT
				|| currentTimeMillis - mLastTriggerTime > TRIGGER_TIME_INTERVAL_LIMIT) {
			mLastTriggerY = info.getY();
		} else {
			int deltaY = (int) (mLastTriggerY - info.getY());
			if (Math.abs(deltaY) >= TRIGGER_DISTANCE_LIMIT) {
				// Division truncates toward zero for both signs. E.g. anchor 500, y 300: deltaY
				// 200, offset 2, remains 20, new anchor 320, so the 20 px not yet used count
				// towards the next step. For deltaY -200: offset -2, remains -20.
				int offset = deltaY / TRIGGER_DISTANCE_LIMIT;
				int remains = deltaY % TRIGGER_DISTANCE_LIMIT;
				mLastTriggerY = info.getY() + remains;

				// Dragging up gives a positive deltaY and moves toward smaller values. times
				// scales each step, so a double scroll of 180 px moves 10 values.
				mPicker.move(-offset * times);
			}
		}
		// Updated on every event, so a drag keeps its anchor as long as events arrive within 250
		// ms of each other.
		mLastTriggerTime = currentTimeMillis;
	}
	
	private class OnDoubleFlingDListener implements OnTouchActionListener {

		@Override
		public void onTouchActionPerformed(MotionEvent ev, TouchEventInfo info) {
			mPicker.moveDownAtDoubleFling();
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
		}
		
	}
	
	private class OnDoubleFlingUListener implements OnTouchActionListener {

		@Override
		public void onTouchActionPerformed(MotionEvent ev, TouchEventInfo info) {
			mPicker.moveUpAtDoubleFling();
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
		}
		
	}
	
	private class OnDoubleScrollListener implements OnTouchActionListener {

		@Override
		public void onTouchActionPerformed(MotionEvent ev, TouchEventInfo info) {
			// Double scroll moves five values per 90 px step.
			scrollValues(ev, info, 5);
		}
		
	}
	
	private class OnSingleScrollListener implements OnTouchActionListener {

		@Override
		public void onTouchActionPerformed(MotionEvent ev, TouchEventInfo info) {
			scrollValues(ev, info);
		}
		
	}

}
