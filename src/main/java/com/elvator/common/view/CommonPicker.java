/*
 * A TextView that holds an integer value inside a set range, optionally shown as strings, and
 * speaks it after every change. Keys, gestures and typed digits all end in moveTo, which wraps or
 * clamps the target, updates the text, asks the value-changed and over-range listeners for
 * replacement speech and then speaks through SessionManager. Digits collect in mNumInput behind a
 * 3-second timeout runnable; star negates the number and pound confirms it. An action set by
 * delayDoingForCurValueAfterReport is attached to the next spoken value and is cancelled by a
 * later move or by confirmValue. Moves do nothing until a setValueSet overload has run.
 */
package com.elvator.common.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.SessionManager;
import com.elvator.common.Util2;
import com.elvator.common.Util2.EffectType;
import com.elvator.common.view.CommonViewKeyManager.OnKeyLongPressedListener;

/**
 * 一个通用的控件, 用于可进行选值的控件.<br/>
 * 自定义选值控件可实现该控件, 或作为内置控件使用. <br/>
 * 在这个选值控件中包含了:<br/>
 * 1.可以设置值的范围, 支持循环;<br/>
 * 2.当值超出范围时的回调接口;<br/>
 * 3.该控件内置了延迟执行的方法, 在新值播报后延迟指定时间执行;<br/>
 * 4.按键按下和松开的回调接口; 按键长按时的回调接口;<br/>
 * 5.支持触屏快速滑动时进行值的切换;<br/>
 * <br/>
 * <br/>
 * 
 * 使用该控件时一般需要设置:<br/>
 * 1.值设置是否是循环设置, 默认不循环;<br/>
 * 2.值集范围, 并设置触屏快速滑动时分别为单个轻扫和双指轻扫的偏移量;<br/>
 * 3.可以设置按键事件监听接口;<br/>
 * 4.可以设置长按事件的监听接口;<br/>
 * 5.可以设置值范围改变的监听接口;<br/>
 * 6.可以设置延迟执行的方法;<br/>
 * <br/>
 * 内置该控件的界面一般需要实现:<br/>
 * 1.按键事件处理回调接口;<br/>
 * 2.值范围改变监听接口;<br/>
 * 3.实现值越界的回调函数时, 可以返回希望的播放内容以取代原来的播放内容;<br/>
 */
public class CommonPicker extends TextView {
	
	/**
	 * Timeout action for typed digits. It applies the input only while it is still the current
	 * runnable, so a runnable that a later digit cancelled or replaced does nothing even if it has
	 * already been dequeued.
	 */
	private class NumInputRunnanle implements Runnable {

		@Override
		public void run() {
			synchronized (mNumInputLock) {
				if (mNumInputRunnable == this) {
					setValueFromInput();
					mNumInputRunnable = null;
				}
			}
		}
	}
	
	public static interface OnValueSetChangedListener {
		/**
		 * 值集发生了变化时的回调
		 * @param start		值集范围的起始值
		 * @param length 	值集范围的长度
		 * @param value		新值集中当前值
		 */
		public void onValueSetChanged(int start, int length, int value);
	}

	/**
	 * 值越界的监听接口;
	 */
	public static interface OnValueOverRangeListener {
		/**
		 * 当值超出了设置的范围时调用;
		 * @param beyondBound	超出范围的上界(max)或下界(min); 
		 * @param unbound		范围是否是无限循环的; 
		 * @return 	需要播放的超过范围时的语音, 这个返回值可以替代正常语音回调中返回的值;<br/>
		 * 			如果返回值是null, 则播放值改变回调返回的内容或当前值;
		 */
		public String onValueOverRange(boolean beyondBound, boolean unbound);
	}

	/****************** 常量 ******************/
	public static final int DEFALUT_MOVE_OFFSET_AT_DOUBLE_FLING = 25;
	public static final int DEFALUT_MOVE_OFFSET_AT_SINGLE_FLING = 10;
	/**
	 * Milliseconds after the last digit before the typed number is applied automatically.
	 */
	private static final int KEY_INPUT_INTERVAL_LIMIT = 3000;

	/**
	 * 回调方法在提供值变化信息之后, 用于取代后续一般语音回调方法提供的语音字符串的接口;<br/>
	 * 即该接口的返回值会取消掉一般语音回调提供的字符串;
	 */
	public static interface OnValueChangedListener {
		/**
		 * 当值改变时调用;
		 * @param oldValue 原值
		 * @param newValue 新值
		 * @return 需要播放的字符串, 这个返回值可以替代正常语音回调中返回的值;<br/>
		 * 		   如果返回值是空, 将返回当前值的字符串作为绝对值播放;
		 */
		public String onValueChanged(int oldValue, int newValue);
	}

	/**
	 * Sentinel held in mSize until a value set is given; moveTo ignores every move while it holds.
	 */
	private static final int NO_RANGE_SETTED = -1;
	private int mCurValue;
	private boolean mIsCirculated;

	/**
	 * When non-null, value i is shown and spoken as mItems[i]. Only the string-array setValueSet
	 * fills it, and that overload always uses start 0.
	 */
	private String[] mItems;
	private CommonViewKeyManager mKeyManager;
	
	/**
	 * 处于直接接收数字输入时的时限运行处理器;
	 */
	private Handler mNumInputHandler;

	/**
	 * 时限处理器关联的运行方法;
	 */
	private Runnable mNumInputRunnable;

	/**
	 * 用于对数字输入时的时限运行处理器和运行方法赋值进行同步锁定;
	 */
	private Object mNumInputLock;

	/**
	 * 当进行了数字输入时, 暂时记录下该数字, 而不立刻设置值;
	 */
	private int mNumInput;

	/**
	 * 是否有数字输入;
	 */
	private boolean mHasNumInput;

	private OnValueChangedListener mValueListener;
	private OnValueOverRangeListener mOverRangeListener;
	private OnValueSetChangedListener mValueSetListener;

	/****************** 框架变量 ******************/
	/**
	 * 触发延迟执行的处理器;
	 */
	private Handler mDelayHandler;
	
	/**
	 * 保存延迟执行的运行方法;<br/>
	 * 如果该成员变量为null, 表示无延迟执行方法或已执行过;
	 */
	private Runnable mDelayRunnable;
	
	/**
	 * 同步延迟执行方法的设置、入队与运行;
	 */
	private Object mDelayLock;
	
	/**
	 * 记录了值改变后要延迟的毫秒数时长;
	 */
	private int mDelayTime;
	
	/**
	 * 记录是否已经把延迟执行的运行方法放入延迟执行队列了;
	 */
	private boolean mIsDelayRunnableUsed;
	/****************** 框架变量 ******************/

	private int mStart;
	/**
	 * Inclusive upper bound, derived as mStart + mSize - 1; for example start 1 and length 10 give
	 * 10.
	 */
	private int mEnd;
	private int mSize;
	/**
	 * Step sizes used by the moveUp/moveDown fling methods, in values rather than pixels.
	 */
	private int mMoveOffsetAtSingleFling;
	private int mMoveOffsetAtDoubleFling;

	public CommonPicker(Context context) {
		super(context);
		init();
	}
	
	public CommonPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CommonPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 接受数字输入; 若不可能再追加数字则立即尝试设置值, 
	 * 否则在时限后自动接受已输入的数字;<br/>
	 * @param addedInput 新添的数字输入; 范围为[0, 9]; 
	 */
	private synchronized void appendNumInput(int addedInput) {
		// If a timeout was still pending, the digit extends the number (1 then 2 gives 12) and the
		// old timeout is cancelled; otherwise a new number starts.
		if (breakLastNumInputRunnable()) {
			mNumInput = mNumInput * 10 + addedInput;
		} else {
			mNumInput = addedInput;
		}
		
		mHasNumInput = true;
		
		// Applies at once when one more digit would pass mEnd and a negative of it would stay at
		// or above mStart. For range 0..20, input 3 gives 30 > 20 and -3 < 0, so it is applied
		// now; input 1 gives 10, so it waits. If the immediate apply fails because the number is
		// out of range, no timeout is pending, so the next digit starts a fresh number.
		if ((mNumInput * 10) > mEnd && -mNumInput < mStart) {
			// 无继续输入的可能;
			setValueFromInput();
		} else {
			startNumInputRunnable();
		}
	}

	/**
	 * 中断上一次数字输入的处理方法;<br/>
	 * @return 上一次数字输入处理方法是否存在;
	 */
	private boolean breakLastNumInputRunnable() {
		// Locked because the timeout runnable reads and clears this same field.
		synchronized (mNumInputLock) {
			if (mNumInputRunnable == null) {
				return false;
			}
			
			mNumInputHandler.removeCallbacks(mNumInputRunnable);
			mNumInputRunnable = null;
			return true;
		}
	}
	
	private void init() {
		mKeyManager = new CommonViewKeyManager();
		mValueListener = null;
		mOverRangeListener = null;
		mValueSetListener = null;
		
		mNumInput = 0;
		mHasNumInput = false;
		mNumInputHandler = new Handler();
		mNumInputRunnable = null;
		// A zero-length array used only as a lock object.
		mNumInputLock = new byte[0];
		
		mDelayHandler = new Handler();
		mDelayRunnable = null;
		mDelayLock = new byte[0];
		mIsDelayRunnableUsed = false;
		
		mIsCirculated = false;
		mSize = NO_RANGE_SETTED;
		mMoveOffsetAtSingleFling = DEFALUT_MOVE_OFFSET_AT_SINGLE_FLING;
		mMoveOffsetAtDoubleFling = DEFALUT_MOVE_OFFSET_AT_DOUBLE_FLING;
	}

	private void moveTo(int to) {
		if (mSize == NO_RANGE_SETTED) {
			return;
		}
		
		// 移动了值, 所以需要消除之前的语音播放;
		removeDelayDoingCallback();
		
		// One-step moves play the line-switch effect here.
		if (Math.abs(to - mCurValue) == 1) {
			// 保证播放装饰音有效;
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
		}
		
		int from = mCurValue;
		
		int target = to;
		// Circular mode maps the target back into range. The second % mSize handles Java's
		// negative remainders. For range 1..10, to 0 gives ((−1 % 10) + 10) % 10 + 1 = 10, and to
		// 12 gives 2.
		if (to < mStart || to > mEnd) {
			if (mIsCirculated) {
				target = ((to - mStart) % mSize + mSize) % mSize + mStart;
			}
		}
		// Without circulation this clamps the target, for example 15 with mEnd 10 becomes 10.
		// After wrapping it changes nothing.
		mCurValue = Math.max(mStart, Math.min(target, mEnd));
		updateText();

		String changedSpeak = null;
		if (mValueListener != null) {
			// The listener gets the old value and the final wrapped or clamped value, not the raw
			// target.
			changedSpeak = mValueListener.onValueChanged(from, mCurValue);
		}
		
		// 越界判断使用移动前的原始目标值, 循环模式下同样回调;
		String overRangeSpeak = null;
		if (mOverRangeListener != null) {
			if (to < mStart) {
				overRangeSpeak = mOverRangeListener.onValueOverRange(false, mIsCirculated);
			} else if (to > mEnd) {
				overRangeSpeak = mOverRangeListener.onValueOverRange(true, mIsCirculated);
			}
		}

		// Over-range text takes precedence over the value-changed text. If both are null,
		// speakValueChange falls back to the current value string.
		speakValueChange(overRangeSpeak != null ? overRangeSpeak : changedSpeak);
	}

	/**
	 * 为了在语音播放前打断当前可能未处理完的播放动作;
	 */
	private void removeDelayDoingCallback() {
		// Pending speech is cleared as well as the delayed action.
		SessionManager.getInstance().clearRemainSpeakItems();
		
		synchronized (mDelayLock) {
			// The action is removed from the handler only once the speech callback has posted it.
			// Clearing mDelayRunnable also makes a callback that is still waiting see a mismatch
			// and skip posting.
			if (mIsDelayRunnableUsed) {
				mDelayHandler.removeCallbacks(mDelayRunnable);
			}
			
			mDelayRunnable = null;
			mIsDelayRunnableUsed = false;
		}
	}

	/**
	 * Star acts only while a digit timeout is pending. It cancels the timeout, negates the number
	 * and tries to apply it: 5 then star gives -5, which is set only if mStart <= -5.
	 */
	private void setNegtiveValue() {
		if (breakLastNumInputRunnable()) {
			mNumInput = -mNumInput;
			setValueFromInput();
		}
	}

	/**
	 * 尝试根据已有数字输入设置当前值;<br/>
	 * @return 如果设置成功了则返回true, 否则返回false;
	 */
	private boolean setValueFromInput() {
		// An out-of-range number returns false and leaves mHasNumInput set; nothing is moved.
		if (mHasNumInput && mNumInput >= mStart && mNumInput <= mEnd) {
			moveTo(mNumInput);
			mHasNumInput = false;
			return true;
		} else {
			return false;
		}
	}

	private void speakValueChange(String toSpeak) {
		if (toSpeak == null) {
			toSpeak = getValueString();
		}
		
		// The action current at speech time is captured so the speech callback can tell whether it
		// was replaced or cancelled meanwhile. Only if it is unchanged is it posted after
		// mDelayTime and marked used, so removeDelayDoingCallback knows to pull it from the
		// handler.
		final Runnable savedRunnable = mDelayRunnable;
		if (savedRunnable != null) {
			SessionManager.getInstance().speakNowWithRunnable(toSpeak, new Runnable() {
				@Override
				public void run() {
					synchronized (mDelayLock) {
						if (mDelayRunnable == savedRunnable) {
							mDelayHandler.postDelayed(mDelayRunnable, mDelayTime);
							mIsDelayRunnableUsed = true;
						}						
					}
				}
			});
		} else {
			SessionManager.getInstance().speakNow(toSpeak);
		}
	}

	/**
	 * The previous runnable has already been cancelled by breakLastNumInputRunnable in
	 * appendNumInput.
	 */
	private void startNumInputRunnable() {
		mNumInputRunnable= new NumInputRunnanle();
		mNumInputHandler.postDelayed(mNumInputRunnable, KEY_INPUT_INTERVAL_LIMIT);
	}

	private void updateText() {
		if (mItems != null) {
			// The value is used directly as an array index, which matches string sets because they
			// start at 0.
			setText(mItems[mCurValue]);
		} else {
			setText(mCurValue + "");
		}
	}

	/****************** 成员方法 ******************/
	
	/**
	 * 按键事件先交由按键管理器(自定义的按键监听器)处理;<br/>
	 * 未被消费的按键再由本控件处理;
	 * @param keyCode 按键的键号;
	 * @param keyEvent 按键的事件对象;
	 * @return 按键事件的返回值;
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The key manager sees the event first for long-press tracking and the external key
		// listener; a consumed key skips the up/down handling.
		if (mKeyManager.onKeyDown(this, keyCode, keyEvent)) {
			return true;
		}
		
		switch (keyCode) {
		// Up steps toward smaller values and down toward larger, matching the moveUp/moveDown
		// fling methods.
		case KeyEvent.KEYCODE_DPAD_UP:
			move(-1);
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			move(1);
			Util2.speakEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
			return true;
		}
		
		return false;
	}

	/**
	 * 按键事件先交由按键管理器(自定义的按键监听器)处理;<br/>
	 * 未被消费的按键再由本控件处理: 数字键用于输入数值, *键取负, #键确认输入;
	 * @param keyCode 按键的键号;
	 * @param keyEvent 按键的事件对象;
	 * @return 按键事件的返回值;
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		if (mKeyManager.onKeyUp(this, keyCode, keyEvent)) {
			return true;
		}
		
		Log.d("xw", "keyCode:" + keyCode);
		
		// -1 marks a key that is not a digit.
		int numChar = -1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
			numChar = 0;
			break;
		case KeyEvent.KEYCODE_1:
			numChar = 1;
			break;
		case KeyEvent.KEYCODE_2:
			numChar = 2;
			break;
		case KeyEvent.KEYCODE_3:
			numChar = 3;
			break;
		case KeyEvent.KEYCODE_4:
			numChar = 4;
			break;
		case KeyEvent.KEYCODE_5:
			numChar = 5;
			break;
		case KeyEvent.KEYCODE_6:
			numChar = 6;
			break;
		case KeyEvent.KEYCODE_7:
			numChar = 7;
			break;
		case KeyEvent.KEYCODE_8:
			numChar = 8;
			break;
		case KeyEvent.KEYCODE_9:
			numChar = 9;
			break;
		
		// Star and pound are consumed even when no number is pending.
		case KeyEvent.KEYCODE_STAR:
			setNegtiveValue();
			return true;
		case KeyEvent.KEYCODE_POUND:
			confirmInputValue();
			return true;
		}

		if (numChar != -1) {
			// Each digit is echoed at once, so confirmInputValue does not need to speak it again.
			SessionManager.getInstance().speakNow(numChar + "");
			appendNumInput(numChar);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置本控件的按键监听器;<br/>
	 * @param keyListener 需要设置给控件内置视图的按键监听器;
	 */
	@Override
	public void setOnKeyListener(View.OnKeyListener keyListener) {
		// The listener is kept by the key manager instead of being passed to View; the manager
		// invokes it from onKeyDown and onKeyUp.
		mKeyManager.setOnKeyListener(keyListener);
	}
	
	public void setOnKeyLongPressedListener(OnKeyLongPressedListener listener) {
		mKeyManager.setOnKeyLongPressedListener(listener);
	}

	/**
	 * 设置值改变监听器;
	 * @param onValueChangeListener 设置的监听器;
	 */
	public void setOnValueChangedListener(OnValueChangedListener onValueChangeListener) {
		this.mValueListener = onValueChangeListener;
	}

	/**
	 * 设置值越界监听器;
	 * @param overRangeListener 用于设置的监听器;
	 */
	public void setOnValueOverRangeListener(OnValueOverRangeListener overRangeListener) {
		this.mOverRangeListener = overRangeListener;
	}
	
	public void setOnValueSetChangeListener(OnValueSetChangedListener valueSetListener) {
		this.mValueSetListener = valueSetListener;
	}
	
	/**
	 * 设置值范围, 快速滑动的偏移量使用默认值;
	 * @param start 值范围的起始值;
	 * @param length 值范围的长度, 长度应大于0;
	 * @param curValue 设置后的当前值;
	 */
	public void setValueSet(int start, int length, int curValue) {
		setValueSet(start, length, curValue, 
				DEFALUT_MOVE_OFFSET_AT_SINGLE_FLING, DEFALUT_MOVE_OFFSET_AT_DOUBLE_FLING);
	}
	
	/**
	 * 设置值范围, 同时设置直接在滑屏时快速移动的偏移量;<br/>
	 * @param start 值范围的起始值;
	 * @param length 值范围的长度, 长度应大于0;
	 * @param curValue 设置后的当前值;
	 * @param moveOffsetAtSingleFling 单指轻扫时移动的偏移量;
	 * @param moveOffsetAtDoubleFling 双指轻扫时移动的偏移量;
	 */
	public void setValueSet(int start, int length, int curValue,
			int moveOffsetAtSingleFling, int moveOffsetAtDoubleFling) {
		// The check is made here because the private overload does not validate its inputs.
		if (length <= 0) {
			throw new IllegalArgumentException("The size of picker must be larger than zero.");
		}
		
		// The private overload takes length before start.
		setValueSet(null, length, start, curValue, 
				moveOffsetAtSingleFling, moveOffsetAtDoubleFling);
	}
	
	/**
	 * 以字符串数组设置值集; 值范围为数组的下标范围;<br/>
	 * @param items 需要设置的值集合; 该字符串数组中的元素会作为控件使用的值; 
	 * 			  即0表示第0个元素的字符串, 1表示第1个元素的字符串...
	 * @param curValue 设置后的当前值(下标);
	 * @param moveOffsetAtSingleFling 设置单指轻扫时移动的偏移量;
	 * @param moveOffsetAtDoubleFling 设置双指轻扫时移动的偏移量;
	 */
	public void setValueSet(String[] items, int curValue,
			int moveOffsetAtSingleFling, int moveOffsetAtDoubleFling) {
		if (items == null || items.length == 0) {
			throw new IllegalArgumentException("The size of picker must be larger than zero.");
		}
		
		setValueSet(items, items.length, 0, curValue, 
				moveOffsetAtSingleFling, moveOffsetAtDoubleFling);
	}
	
	private void setValueSet(String[] items, 
			int length, int start, int curValue, int moveOffsetAtSingleFling, int moveOffsetAtDoubleFling) {
		// The range fields are replaced before moveTo, so curValue is wrapped or clamped against
		// the new range and spoken.
		this.mItems = items;
		this.mSize = length;
		this.mStart = start;
		this.mEnd = mStart + mSize - 1;
		
		this.mMoveOffsetAtSingleFling = moveOffsetAtSingleFling;
		this.mMoveOffsetAtDoubleFling = moveOffsetAtDoubleFling;

		moveTo(curValue);
		
		if (mValueSetListener != null) {
			// The listener gets the requested curValue, which may differ from the value moveTo
			// actually stored.
			mValueSetListener.onValueSetChanged(start, length, curValue);
		}
	}

	/**
	 * 直接接受已经输入的数字设置值; 调用该方法不会重复播放该数字;
	 * @return 输入的数字是否可以用于成功设置;
	 */
	public synchronized boolean confirmInputValue() {
		// Returns true when no timeout is pending, so there is nothing to apply. Otherwise it
		// cancels the timeout and returns whether the typed number was in range.
		return !breakLastNumInputRunnable() || setValueFromInput();
	}

	/**
	 * 确定当前值; 并取消掉延迟执行的动作;<br/>
	 * @return 如果有数字输入, 则扫描输入的数字是否能够被设置;
	 */
	public synchronized boolean confirmValue() {
		// The input is applied first, and that move may attach the delayed action to its speech;
		// removeDelayDoingCallback then cancels the action so it does not run after confirmation.
		boolean result = confirmInputValue();
		removeDelayDoingCallback();
		return result;
	}
	
	/**
	 * 将一个方法设到延迟执行队列, 在一定条件下延后指定的毫秒数执行该方法, 
	 * 该方法执行时使用的是当前的值信息; 
	 * 当值发生变化或确认当前值时, 都会取消掉该延迟执行的方法;<br/>
	 * 延迟执行的方法默认在新值信息播报后才开始倒数指定时间;
	 * @param r 延迟执行的方法, 该方法将会被封装在其他方法的播报回调的延时队列中, 
	 * 		  请勿对其调用清除方法;
	 * @param delayTime 延迟的毫秒数;
	 */
	public void delayDoingForCurValueAfterReport(final Runnable r, int delayTime) {
		if (r == null) {
			return;
		}
		
		if (delayTime < 0) {
			return;
		}
		
		// Replaces any earlier action; an older one that was already posted finds mDelayRunnable
		// changed and does nothing. The new action is not posted until the next speakValueChange
		// callback.
		mDelayTime = delayTime;
		mIsDelayRunnableUsed = false;
		
		mDelayRunnable = new Runnable() {
			@Override
			public void run() {
				synchronized (mDelayLock) {
					// r runs once and only while this wrapper is still current; clearing the field
					// afterwards means later cancellations have nothing to remove.
					if (mDelayRunnable == this) {
						r.run();
						mDelayRunnable = null;
					}
				}
			}
		};
	}

	/**
	 * @return the mCurValue
	 */
	public int getValue() {
		return mCurValue;
	}

	/**
	 * 获取当前值映射的字符串;
	 */
	public String getValueString() {
		if (mItems != null) {
			return mItems[mCurValue];
		} else {
			return mCurValue + "";
		}
	}
	
	/**
	 * 获取当前是否是循环模式
	 * @return 是否是循环
	 */
	public boolean isCirculation() {
		return mIsCirculated;
	}

	/**
	 * 按偏移量向前或向后移动范围值;
	 * @param offset 需要偏移的量;
	 */
	public void move(int offset) {
		// No bounds check is needed here; moveTo wraps or clamps the result.
		moveTo(mCurValue+offset);
	}
	
	/**
	 * Down moves toward larger values by the double-fling offset.
	 */
	public void moveDownAtDoubleFling() {
		moveTo(mCurValue + mMoveOffsetAtDoubleFling);
	}

	public void moveDownAtSingleFling() {
		moveTo(mCurValue + mMoveOffsetAtSingleFling);
	}

	public void moveUpAtDoubleFling() {
		moveTo(mCurValue - mMoveOffsetAtDoubleFling);
	}

	public void moveUpAtSingleFling() {
		moveTo(mCurValue - mMoveOffsetAtSingleFling);
	}

	/**
	 * 设置是否是循环设置; 循环设置时如果设置结果超出范围, 会映射到范围内的某个值;
	 * @param isCirculated
	 */
	public void setCirculation(boolean isCirculated) {
		// Only later moves are affected; the current value is left as it is.
		this.mIsCirculated = isCirculated;
	}

	/****************** 成员方法 ******************/
}
