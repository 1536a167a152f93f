/*
 * Detects long presses and forwards key events to an external OnKeyListener. A key down for a new
 * code schedules a 1200 ms runnable; any key up, or a down for another code, cancels it. Repeated
 * downs for the same code do not restart the timer. Return values report only whether the external
 * listener consumed the event.
 */
package com.elvator.common.view;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * 对通用值控件中按键的管理类; <br/>
 * 该管理类管理的按键有: 长按事件, 一般的按下事件和松开事件;< br/>
 * 使用方法: <br/>
 * 框架的使用者只需保存该管理类的对象, 并在某一视图的相关处理方法中添加管理类相关方法的调用即可;<br/>
 * <br/>
 * 管理类是对长按时点的判定, 使用了Handler的延时消息来实现的;
 */
public class CommonViewKeyManager {
	
	public static interface OnKeyLongPressedListener {
		/**
		 * 长按键号的回调接口;
		 * @param keyCode 按下的键号;
		 * @param keyEvent 与该键号对应的事件对象;
		 */
		public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent);
	}
	
	/**
	 * Sentinel meaning no key is being timed.
	 */
	private static final int KEY_CODE_NO_KEY = -1;
	
	private OnKeyLongPressedListener mKeyLongPressListener;
	
	private Handler mKeyLongPressHandler;
	
	private Runnable mKeyLongPressRunnable;

	/**
	 * Code whose long-press timer is running; repeated downs for it are skipped so the delay
	 * counts from the first press.
	 */
	private int mSaveLongPressKeyCode;
	
	private OnKeyListener mKeyListener;

	/**
	 * Guards mKeyLongPressRunnable, which the timer runnable also reads and clears.
	 */
	private Object mKeyLongPressLock;
	
	public CommonViewKeyManager() {
		super();
		mSaveLongPressKeyCode = KEY_CODE_NO_KEY;
		mKeyLongPressListener = null;

		mKeyLongPressHandler = new Handler();
		mKeyLongPressRunnable = null;
		
		mKeyLongPressLock = new byte[0];
	}
	
	private void clearKeyLongPressState() {
		synchronized (mKeyLongPressLock) {
			if (mKeyLongPressRunnable != null) {
				mKeyLongPressHandler.removeCallbacks(mKeyLongPressRunnable);
				mKeyLongPressRunnable = null;
			}
		}
	}
	
	/**
	 * 控件进行按键事件处理时, 应在该方法面前先进行管理事件分析, 如果该方法返回false, 才进行自己的按键事件处理;
	 * @param keyCode 当前管理的按键的键号
	 * @param keyEvent 当前管理的按键的事件;
	 * @return 按键事件是否得到消费;
	 */
	public boolean onKeyDown(final View view, final int keyCode, final KeyEvent keyEvent) {
		if (mSaveLongPressKeyCode != keyCode) {
			clearKeyLongPressState();
			
			mSaveLongPressKeyCode = keyCode;
			
			if (mKeyLongPressListener != null) {
				mKeyLongPressRunnable = new Runnable() {
					@Override
					public void run() {
						synchronized (mKeyLongPressLock) {
							// A runnable that was cancelled or replaced does nothing even if it
							// was already dequeued.
							if (mKeyLongPressRunnable == this) {
								if (mKeyLongPressListener != null) {
									mKeyLongPressListener.onKeyLongPress(keyCode, keyEvent);
								}
								
								mKeyLongPressRunnable = null;
							}
						}
					}
				};
				
				// The listener is checked again when the timer fires, so clearing it in the
				// meantime skips the callback.
				mKeyLongPressHandler.postDelayed(mKeyLongPressRunnable, 1200L);
			}
		}
		
		// The external listener still sees every down event, including repeats of the code being
		// timed.
		if (mKeyListener != null && mKeyListener.onKey(view, keyCode, keyEvent)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 控件进行按键事件处理时, 应在该方法面前先进行管理事件分析, 如果该方法返回false, 才进行自己的按键事件处理;
	 * @param keyCode 当前管理的按键的键号
	 * @param keyEvent 当前管理的按键的事件;
	 * @return 按键事件是否得到消费;
	 */
	public boolean onKeyUp(View view, int keyCode, KeyEvent keyEvent) {
		// Any key up ends the timing, even for a different code than the one held.
		clearKeyLongPressState();
		mSaveLongPressKeyCode = KEY_CODE_NO_KEY;

		if (mKeyListener != null && mKeyListener.onKey(view, keyCode, keyEvent)) {
			return true;
		}
		
		return false;
	}

	/**
	 * 设置最终的按键事件监听;
	 * @param keyListener
	 */
	public void setOnKeyListener(OnKeyListener keyListener) {
		this.mKeyListener = keyListener;
	}

	public void setOnKeyLongPressedListener(OnKeyLongPressedListener listener) {
		this.mKeyLongPressListener = listener;
	}
}
