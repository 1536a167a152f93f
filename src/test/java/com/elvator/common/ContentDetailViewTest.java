/*
 * Tests ContentDetailView, an activity that speaks the text passed in its intent and lets the user
 * move through it with D-pad keys, each position spoken through the bound ScreenReader. open
 * builds the activity and drains the main looper so the first announcement is spoken. key sends a
 * number of presses followed by one release to the view's linearLayout, so a held key is simulated
 * by repeating the down event. The tests check spoken texts, started services, the clipboard and
 * finishing.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.elvator.common.view.CommonGestureListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ScreenReader;

/** The text reader, opened by an Intent with its text. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailViewTest {
	private ScreenReader reader;

	@Before
	public void setUp() {
		reader = ScreenReader.bind();
	}

	private static ContentDetailView open(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailView.class)
				.putExtra(ContentDetailView.SET_INTENT_CONTENTDETAIL, text);
		ContentDetailView view = Robolectric.buildActivity(ContentDetailView.class, intent).setup().get();
		// Idling lets posted speech reach the reader before the test looks at its texts.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * Repeated ACTION_DOWN events stand for a held key: in copiesTheMarkedRange, ten downs on
	 * center set a copy mark, whereas a single press asks for an explanation.
	 */
	private static void key(ContentDetailView view, int keyCode, int presses) {
		for (int i = 0; i < presses; i++) {
			view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void readsTheTextThenMovesByCharacterAndLine() {
		ContentDetailView view = open("你好，世界\n第二行");
		// The count of 9 is five characters, the newline and three more, so the newline counts as
		// a character.
		assertEquals("[dm5]你好，世界\n第二行,共9个字符", reader.texts().get(0));
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		assertEquals("[dm5]你", reader.lastText());
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		// The third step lands on the full-width comma, which is spoken by its name.
		assertEquals("[dm5]逗号", reader.lastText());
		key(view, KeyEvent.KEYCODE_DPAD_DOWN, 1);
		assertEquals("[dm5]第二行", reader.lastText());
	}

	@Test
	public void aRepeatedAnnotatedCharacterIsReadWithItsPinyinOnce() {
		ContentDetailView view = open("你好\n行[=hang2]行");
		key(view, KeyEvent.KEYCODE_DPAD_DOWN, 1);
		// Both copies of the character are read with the [=hang2] annotation, and a fling right
		// repeats exactly the same text.
		assertEquals("[dm5]行[=hang2]行[=hang2]", reader.lastText());
		view.onFlingRight();
		assertEquals("[dm5]行[=hang2]行[=hang2]", reader.lastText());
	}

	@Test
	public void explainsASymbolOrAsksTheScreenReader() {
		ContentDetailView view = open("好，");
		key(view, KeyEvent.KEYCODE_DPAD_CENTER, 1);
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		Intent explain = started.get(started.size() - 1);
		// Center on a character starts a service with it under speakNowWithExplanation; on the
		// comma, the name is spoken instead.
		assertEquals("好", explain.getStringExtra("speakNowWithExplanation"));
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER, 1);
		assertEquals("[dm5]逗号", reader.lastText());
	}

	@Test
	public void findsSpacedPhoneNumbersAndUrls() {
		ContentDetailView view = open("电话138 0013 8000。见www.example.com");
		for (int i = 0; i < 3; i++) {
			key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		}
		// The spaced digits are read as one number rather than one character at a time, and
		// further steps reach the URL, which is also read whole.
		assertEquals("[dm5]138 0013 8000", reader.lastText());
		for (int i = 0; i < 15; i++) {
			key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		}
		assertEquals("[dm5]www.example.com", reader.lastText());
	}

	@Test
	public void copiesTheMarkedRange() {
		ContentDetailView view = open("甲乙丙丁");
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		// After one step the mark is set on 甲.
		key(view, KeyEvent.KEYCODE_DPAD_CENTER, 10);
		assertEquals("[dm5]设为复制起始点", reader.lastText());
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(view, KeyEvent.KEYCODE_DPAD_CENTER, 10);
		// The second mark is on 丙, and the first menu item copies the range with both ends
		// included, giving 3 characters.
		Dialog menu = ShadowDialog.getLatestDialog();
		((CommonGestureListView) menu.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals("甲乙丙", Util2.getClipboardContent(view));
		assertEquals("[dm5]已复制:甲乙丙 共3个字符", reader.lastText());
	}

	@Test
	public void anEmptyTextCloses() {
		ContentDetailView view = open("");
		// Empty content is announced and the activity finishes immediately.
		assertEquals("[dm5]内容为空", reader.lastText());
		assertTrue(view.isFinishing());
	}
}
