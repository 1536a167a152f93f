/*
 * Maps touch actions reported by TouchActionObserver onto a CommonListView, so the list can be
 * driven by taps, presses and scrolls instead of direct row touches. The listeners built in
 * getDefinedListeners share three fields: the last click time, the last show-press time and the
 * identifySingleScroll flag. A show-press selects the row under the finger and makes single taps
 * within 300 ms be ignored. A tap on the selected row clicks it at most once per second, and the
 * first single scroll over the selected row announces it once. Two-finger scrolls and flings move
 * the list, and perfromCursorMovement turns configured gestures into back, previous or next.
 */
package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.SingtonSettings;
import com.elvator.common.Util;
import com.elvator.common.Util2;
import com.elvator.common.gesture.TouchActionObserver;
import com.elvator.common.gesture.TouchActionObserver.OnTouchActionListener;
import com.elvator.common.gesture.TouchEventInfoTracker.TouchEventInfo;

public class CommonListGestureDefiner extends CommonViewGestureDefiner {

	/**
	 * Set only by the constructor, which rejects null, so the listeners can use it without checks.
	 */
	private CommonListView mListView = null;
	/**
	 * Shared by the single-tap and double-tap listeners, so together they click at most once per
	 * 1000 ms.
	 */
	private long lastTapExecuteTime = 0;
	/**
	 * Also written by the double-scroll listener, so a tap that ends a two-finger scroll is
	 * dropped as well.
	 */
	private long lastShowPressTime = 0;
	/**
	 * True means the next single scroll over the selected row announces it. It is cleared after
	 * that announcement or after selectItemFromTop changes the selection, and set again when the
	 * finger is over no row or a fling leaves.
	 */
	private boolean identifySingleScroll = true;

	public CommonListGestureDefiner(CommonListView listview) {
		if (listview == null) {
			throw new IllegalArgumentException(
					"A CommonListView is needed for CommonListGestureDefiner constructors.");
		} else {
			mListView = listview;
		}
	}

	/**
	 * Compares the raw screen Y with the selected view's on-screen top and bottom, both ends
	 * included. For example, top 400 and height 80 match 400 to 480. Returns false when nothing is
	 * selected.
	 */
	private boolean isSingleTagSelectItem(float rawY) {
		View selectView = mListView.getSelectedView();
		if (selectView != null) {
			int itemLoc[] = new int[2];
			selectView.getLocationOnScreen(itemLoc);
			if (rawY >= itemLoc[1]
					&& rawY <= itemLoc[1] + selectView.getHeight()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the visible children from the top and takes the first whose bottom edge is at or below
	 * rawY. The child index becomes an adapter position by adding the first visible position. For
	 * example, first visible 10, child bottoms 100, 180, 260 and rawY 150 give child 1, so
	 * position 11.
	 */
	private void selectItemFromTop(float rawY, boolean needConfirm) {
		boolean selected = false;
		int mLoc[] = new int[2];
		mListView.getLocationOnScreen(mLoc);
		// A Y outside the list returns here without changing identifySingleScroll.
		if (rawY < mLoc[1] || rawY > (mLoc[1] + mListView.getHeight())) {
			return;
		} else {
			for (int i = 0; i < mListView.getChildCount(); ++i) {
				View view = mListView.getChildAt(i);
				// Reuses mLoc, since the list's own location is no longer needed.
				view.getLocationOnScreen(mLoc);
				if (mLoc[1] + view.getHeight() >= rawY) {
					int sel = i + mListView.getFirstVisiblePosition();
					// Without needConfirm, only a different row is selected. Clearing the flag
					// sends a later single scroll over this row to the reselect branch instead of
					// the announcement.
					if (needConfirm || sel != mListView.getSelectedPosition()) {
						mListView.selectItemOnScreen(sel);
						this.identifySingleScroll = false;
					}
					selected = true;
					break;
				}
			}
		}
		// Reached when no child reaches down to rawY, such as empty space below the last row or no
		// children at all.
		if (!selected)
			this.identifySingleScroll = true;
	}

	@Override
	protected SparseArray<OnTouchActionListener> getDefinedListeners() {
		SparseArray<OnTouchActionListener> listeners = new SparseArray<OnTouchActionListener>();

		listeners.put(TouchActionObserver.TOUCH_ACTION_SINGLE_TAP, new OnSingleTapListener());
		listeners.put(TouchActionObserver.TOUCH_ACTION_DOUBLE_TAP, new OnDoubleTapListener());

		listeners.put(TouchActionObserver.TOUCH_ACTION_SHOW_PRESS, new OnShowPressListener());
		listeners.put(TouchActionObserver.TOUCH_ACTION_LONG_PRESS,
				new OnLongPressListener());
		listeners.put(TouchActionObserver.TOUCH_ACTION_BREAK_LONG_PRESS,
				new OnBreakLongPressListener());

		listeners.put(TouchActionObserver.TOUCH_ACTION_SINGLE_SCROLL,
				new OnSingleScrollListener());
		listeners.put(TouchActionObserver.TOUCH_ACTION_DOUBLE_SCROLL,
				new OnDoubleScrollListener());

		listeners.put(TouchActionObserver.TOUCH_ACTION_DOUBLE_FLING_DOWN, new OnDoubleFlingDListener());
		listeners.put(TouchActionObserver.TOUCH_ACTION_DOUBLE_FLING_UP, new OnDoubleFlingUListener());
		
		listeners.put(TouchActionObserver.TOUCH_ACTION_FLING_LEAVING,
				new OnFlingLeavingListener());

		return listeners;
	}

	private class OnSingleTapListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			// Taps within 300 ms of a show-press or a two-finger scroll are dropped, because the
			// show-press has already selected the row.
			if ((Math.abs(System.currentTimeMillis() - lastShowPressTime)) < 300) {
				return;
			}

			if (isSingleTagSelectItem(event.getRawY())) {
				// Math.abs compares only the size of the gap, so a clock that moves backward still
				// has to differ by more than a second.
				if (Math.abs(System.currentTimeMillis() - lastTapExecuteTime) > 1000) {
					lastTapExecuteTime = System.currentTimeMillis();
					mListView.clickItemOnScreen();
				}
			} else {
				// A tap away from the selected row only moves the selection there and does not
				// click.
				selectItemFromTop(event.getRawY(), false);
			}
		}
	}

	private class OnDoubleTapListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			 
			// A double tap clicks the selected item wherever the fingers are.
			if (Math.abs(System.currentTimeMillis() - lastTapExecuteTime) > 1000) {
				lastTapExecuteTime = System.currentTimeMillis();
				mListView.clickItemOnScreen();
			}
		}
	}
	
	private class OnShowPressListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			// Recorded before selecting, so the single tap that follows this press is ignored.
			lastShowPressTime = System.currentTimeMillis();
			selectItemFromTop(event.getRawY(), false);
		}
	}

	private class OnLongPressListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			mListView.longPressItemOnScreen();
		}
	}

	private class OnBreakLongPressListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			mListView.releaseItemOnScreen();
		}
	}

	private class OnSingleScrollListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			// Announces only while the finger stays on the selected row and the flag is still set:
			// vibration, a line-switch sound, then the item's text.
			if (isSingleTagSelectItem(event.getRawY()) && identifySingleScroll) {
				Util.notifyVibrate(mListView.getContext());
				Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
				mListView.readSelectedItem();
				// Cleared so that more scrolling over the same row does not repeat the
				// announcement.
				identifySingleScroll = false;
			} else {
				// Moving onto another row selects it, and that clears the flag too.
				selectItemFromTop(event.getRawY(), false);
			}
		}
	}

	private class OnDoubleScrollListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			// Suppress single taps right after a two-finger scroll
			lastShowPressTime = System.currentTimeMillis();
			// The float distances are cast to int, which drops fractions of a pixel.
			mListView.scrollOnScreen((int) eventInfo.getDistanceX(),
					(int) eventInfo.getDistanceY());
		}
	}

	private class OnDoubleFlingDListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			// Both fling directions use the same call. The sign of the Y velocity carries the
			// direction.
			mListView.flingOnScreen(eventInfo.getVelocityY());
		}
	}

	private class OnDoubleFlingUListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			mListView.flingOnScreen(eventInfo.getVelocityY());
		}
	}
	
	private class OnFlingLeavingListener implements OnTouchActionListener {
		@Override
		public void onTouchActionPerformed(MotionEvent event,
				TouchEventInfo eventInfo) {
			// Reset so the next single scroll over the selected row is announced again.
			identifySingleScroll = true;
		}
	}

	@Override
	public boolean perfromCursorMovement(int gesture) {
		if (SingtonSettings.getInstance().isBackGesture(gesture)) {
			Context context = mListView.getContext();
			if (context instanceof Activity) {
				((Activity) context).onBackPressed();
				return true;
			}
		} else if (SingtonSettings.getInstance().isCursorBackwardGesture(gesture)) {
			mListView.selectLastItemOnScreen();
			return true;
		} else if (SingtonSettings.getInstance().isCursorForwardGesture(gesture)) {
			mListView.selectNextItemOnScreen();
			return true;
		}
		return false;
	}
}
