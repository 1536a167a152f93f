package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ScreenReader;

/**
 * Runs TwoLevelMenu under Robolectric with the screen reader's stand-in bound, walks through both
 * levels with the keys and prints what the screen reader was asked to say. Not part of the test
 * run: mvn -B test -Dtest=TwoLevelMenuExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TwoLevelMenuExample {

	@Test
	public void walkThroughTheMenu() {
		ScreenReader reader = ScreenReader.bind();
		TwoLevelMenu menu = Robolectric.buildActivity(TwoLevelMenu.class).setup().get();
		int[] keys = { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER };
		for (int key : keys) {
			menu.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			menu.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
			shadowOf(Looper.getMainLooper()).idle();
		}
		menu.onBackPressed();
		for (String text : reader.texts()) {
			System.out.println("screen reader says: " + text);
		}
	}
}
