/*
 * Market reports history support only when the market app's history Activity resolves through the
 * package manager. The test registers that one component, so Q&A stays unsupported. It checks the
 * extras enterHistory sends, and that an unknown package's name falls back to the package name
 * itself.
 */
package com.elvator.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market app's history and Q&A entries, present or not. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	@Test
	public void entriesFollowTheMarketApp() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(Market.isHistorySupportted(app));
		ComponentName history = new ComponentName("com.elvator.market", "com.elvator.market.ApkHistoryActivity");
		// Registering this one component is enough to make history supported.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(history);
		assertTrue(Market.isHistorySupportted(app));
		assertFalse(Market.isQASupportted(app));

		Market.enterHistory(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(history, started.getComponent());
		// The launch carries this app's package name and label, so the market knows which app to
		// show.
		assertEquals("cn.mm.mqtt", started.getStringExtra("packageName"));
		assertEquals("支付音箱", started.getStringExtra("appName"));
		assertEquals("com.example.unknown", Market.getApplicationName(app, "com.example.unknown"));
	}
}
