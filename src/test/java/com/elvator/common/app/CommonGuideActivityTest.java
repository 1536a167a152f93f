/*
 * Checks the first-use guide. guideForFirstUsage starts CommonGuideActivity from a host after a
 * short delay and answers whether the guide will show for a key and version. The guide screen
 * shows the app name and version and speaks the given text, then finishes and calls the listener.
 * Repeating the same key and version gives false, while a new version shows the guide again.
 */
package com.elvator.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elvator.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ScreenReader;

/** The first-use guide: shown once per version, then its listener is told. */
@RunWith(RobolectricTestRunner.class)
public class CommonGuideActivityTest {

	@Test
	public void guideShowsOncePerVersion() {
		ScreenReader reader = ScreenReader.bind();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] finished = {0};
		assertTrue(CommonGuideActivity.guideForFirstUsage(host, "main", 1, false, "欢迎使用", () -> finished[0]++));
		// The guide Activity is started only after a delay, so 200 ms of looper time runs before
		// the intent is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent guideIntent = shadowOf(host).getNextStartedActivity();

		// The captured intent is built into the guide screen itself, so the extras it carries
		// drive what it shows.
		CommonGuideActivity guide = Robolectric.buildActivity(CommonGuideActivity.class, guideIntent).setup().get();
		assertEquals("支付音箱", ((TextView) guide.findViewById(R.id.tv_cg_app_name)).getText().toString());
		assertEquals("v1.0", ((TextView) guide.findViewById(R.id.tv_cg_app_version)).getText().toString());
		assertEquals("[dm5]欢迎使用", reader.lastText());
		// Draining the looper lets the guide end: it finishes and calls the listener exactly once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, finished[0]);
		assertTrue(guide.isFinishing());

		// The same key and version were marked as shown, so the call returns false; a higher
		// version returns true.
		assertFalse(CommonGuideActivity.guideForFirstUsage(host, "main", 1, false, "欢迎使用"));
		assertTrue(CommonGuideActivity.guideForFirstUsage(host, "main", 2, false, "新版本说明"));
	}
}
