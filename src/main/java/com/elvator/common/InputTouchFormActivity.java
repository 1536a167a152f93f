/*
 * Shared base for input screens. Fields registered through registerEditText and a button
 * registered through registerButton all route completion to the subclass's onEditDone, whether it
 * comes from the button, an IME done, next or search action, or the right soft key; the left soft
 * key goes back. With more than one field, the button label switches between next step and ok,
 * depending on whether the focused field is the last one registered.
 */
package com.elvator.common;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有输入界面都应继承自这里，统一输入界面结束的事件监听
 */
public abstract class InputTouchFormActivity extends TouchFormActivity implements
		TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener {
	protected Button mButton;

	private final List<EditText> mEditTexts = new ArrayList<EditText>();

	@Override
	public void onClick(View v) {
		onEditDone();
	}

	/**
	 * 向后一个编辑框，如果没有则按“确定”
	 */
	protected abstract void onEditDone();

	/**
	 * 向前一个编辑框
	 */
	protected void onEditPrevious() {
		onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done on a multi-line text field returns false so the editor keeps the key; the other
		// listed actions are consumed.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			// 多行编辑框返回时不处理
			if (actionId == EditorInfo.IME_ACTION_DONE
					&& (v.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
						== (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
				return false;
			}
			onEditDone();
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && mEditTexts.size() > 1) {
			final int index = mEditTexts.indexOf(v);
			if (index >= 0 && index < mEditTexts.size() - 1) {
				mButton.setText(getString(R.string.nextstep));
			} else {
				mButton.setText(getString(R.string.ok));
			}
		}
	}

	/**
	 * 键码2确认输入，键码1回到上一步
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The key code is read from the event, and super.onKeyUp still runs after either action.
		if (KeyEvent.KEYCODE_SOFT_RIGHT == event.getKeyCode()) {
			onEditDone();
		} else if (KeyEvent.KEYCODE_SOFT_LEFT == event.getKeyCode()) {
			onEditPrevious();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the field that already has focus, or else the first registered one, refreshing
		// the button label and showing the soft keyboard.
		if (!mEditTexts.isEmpty()) {
			EditText target = mEditTexts.get(0);
			for (EditText editText : mEditTexts) {
				if (editText.hasFocus()) {
					target = editText;
					break;
				}
			}
			onFocusChange(target, true);
			EdittextUtil.showSoftInput(target);
		}
	}

	protected void registerButton(int buttonId) {
		mButton = findViewById(buttonId);
		if (null != mButton) {
			mButton.setOnClickListener(this);
		}
	}

	protected void registerEditText(EditText editText) {
		mEditTexts.add(editText);
		editText.setOnEditorActionListener(this);
		editText.setOnFocusChangeListener(this);
	}
}
