/*
 * Subclasses the input form base with two edit fields and one registered button, then checks two
 * things. The shared button's label follows which field has focus. The ways of ending a field
 * reach onEditDone, while the soft-left key finishes the screen.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input form base: its next/ok button and the ways to end a field. */
@RunWith(RobolectricTestRunner.class)
public class InputTouchFormActivityTest {

	/**
	 * Minimal form: name is single-line, note is multi-line, and button id 1 becomes the base's
	 * mButton through registerButton; done counts onEditDone calls.
	 */
	public static class Form extends InputTouchFormActivity {
		EditText name;
		EditText note;
		int done;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(this);
			name = new EditText(this);
			note = new EditText(this);
			note.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			Button button = new Button(this);
			button.setId(1);
			layout.addView(name);
			layout.addView(note);
			layout.addView(button);
			setContentView(layout);
			// The test expects the first registered field to hold focus after setup.
			registerEditText(name);
			registerEditText(note);
			registerButton(1);
		}

		@Override
		protected void onEditDone() {
			done++;
		}
	}

	@Test
	public void buttonAndKeysEndTheField() {
		Form form = Robolectric.buildActivity(Form.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.name.hasFocus());
		// The label reads "下一步" (next) while the first field is focused and switches to "确定" (OK)
		// once the last field has focus.
		assertEquals("下一步", form.mButton.getText().toString());
		form.note.requestFocus();
		assertEquals("确定", form.mButton.getText().toString());

		form.mButton.performClick();
		form.name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		form.note.onEditorAction(EditorInfo.IME_ACTION_DONE);
		form.onKeyUp(KeyEvent.KEYCODE_SOFT_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_RIGHT));
		// Four end actions were sent (click, IME next, IME done, soft-right), but only three of
		// them reach onEditDone.
		assertEquals(3, form.done);
		form.onKeyUp(KeyEvent.KEYCODE_SOFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_LEFT));
		assertTrue(form.isFinishing());
	}
}
