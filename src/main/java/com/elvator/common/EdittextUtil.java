package com.elvator.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EdittextUtil {

	/**
	 * Focuses the field and opens the soft keyboard for it once the field is laid out.
	 */
	public static void showSoftInput(final EditText editText) {
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
}
