/*
 * Base for gesture sets. A subclass supplies a map from action code to listener once at
 * construction, and the methods register all of them, or one chosen code, into a
 * TouchActionObserver, or register null for each code to disable them. The instance itself serves
 * as the cursor-movement listener.
 */
package com.elvator.common.view;

import android.util.SparseArray;

import com.elvator.common.gesture.TouchActionObserver;
import com.elvator.common.gesture.TouchActionObserver.OnTouchActionListener;

/**
 * 通用值控件的手势管理类;<br/>
 * 该管理类用于对某个视图轮流尝试注册和取消注册一套预设的手势监听;
 */
abstract class CommonViewGestureDefiner implements TouchActionObserver.onCursorMovementListener {
	
	/**
	 * Filled by the constructor from the subclass, before the subclass's own fields are assigned.
	 */
	private SparseArray<OnTouchActionListener> mActionListeners;

	public CommonViewGestureDefiner() {
		super();
		mActionListeners = getDefinedListeners();
	}

	public void disableAllDefinedTouchActions(TouchActionObserver observer) {
		int count = mActionListeners.size();
		
		for (int i = 0; i < count; i++) {
			// Codes that are not in this map are left untouched.
			observer.registerOnTouchActionListener(mActionListeners.keyAt(i), null);
		}
	}

	public void disableCursorMovementActions(TouchActionObserver observer) {
		observer.registerOnCursorMovementListener(null);
	}
	
	public void registerAllDefinedTouchActions(TouchActionObserver observer) {
		int count = mActionListeners.size();
		
		for (int i = 0; i < count; i++) {
			observer.registerOnTouchActionListener(
					mActionListeners.keyAt(i), mActionListeners.valueAt(i));
		}
	}
	
	public void registerCursorMovementActions(TouchActionObserver observer) {
		observer.registerOnCursorMovementListener(this);
	}
	
	public void registerDefinedTouchAction(TouchActionObserver observer, int action) {
		// Codes the subclass did not define are ignored.
		OnTouchActionListener listener = mActionListeners.get(action);
		if (listener != null) {
			observer.registerOnTouchActionListener(action, listener);
		}
	}

	/**
	 * Called from the base constructor, so an implementation cannot rely on its own instance
	 * fields being set yet.
	 */
	protected abstract SparseArray<OnTouchActionListener> getDefinedListeners();

}
