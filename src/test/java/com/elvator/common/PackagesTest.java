/*
 * Covers three package-related helpers against the Robolectric application. ApkPackageParser reads
 * the package name and version from an APK file. ClassLoadingManager loads classes by name and,
 * once its infrastructure state is on, remembers misses until that package is added.
 * BasePackageMonitor turns package broadcasts into callbacks only while registered. The broadcast
 * helper sends package intents and drains the looper so receivers run before the asserts.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elvator.common.security.ApkPackageParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reading an APK that is not installed, loading classes by name, and watching packages. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(String action, String packageName) {
		// Package broadcasts carry the name as a package: URI.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void apkIsReadWithoutInstalling() {
		// The expected name and versions come from the APK at this path.
		ApkPackageParser parser = ApkPackageParser.getInstance(app, "target/market/update.apk");
		assertEquals("cn.mm.mqtt", parser.getPackageName());
		assertEquals(20018, parser.getVersionCode());
		assertEquals("1.1", parser.getVersionName());
	}

	@Test
	public void classesLoadAndMissesAreCachedUntilThePackageComes() {
		ClassLoadingManager manager = ClassLoadingManager.getInstance();
		assertEquals(SessionManager.class, manager.loadOrGetCachedClass(app, "com.elvator.common.SessionManager", null));
		// With the infrastructure state on, a failed load is remembered: the second lookup returns
		// null without logging again, so the failure log count stays at one.
		manager.onInfrastructureStateChange(app, true);
		assertNull(manager.loadOrGetCachedClass(app, "com.example.other.Plugin", null));
		assertNull(manager.loadOrGetCachedClass(app, "com.example.other.Plugin", null));
		assertEquals(1, ShadowLog.getLogsForTag("UtilAccessibility").stream()
				.filter(log -> log.msg.startsWith("Failed to load class")).count());
		// A package-added broadcast for the class's package clears the remembered miss, so the
		// next lookup tries again and logs a second failure.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
		assertNull(manager.loadOrGetCachedClass(app, "com.example.other.Plugin", null));
		assertEquals(2, ShadowLog.getLogsForTag("UtilAccessibility").stream()
				.filter(log -> log.msg.startsWith("Failed to load class")).count());
		// Turned off again, because the manager is a shared singleton used by other tests.
		manager.onInfrastructureStateChange(app, false);
	}

	@Test
	public void monitorSeesPackagesComeAndGo() {
		final List<String> seen = new ArrayList<String>();
		BasePackageMonitor monitor = new BasePackageMonitor() {
			@Override
			protected void onPackageAdded(String packageName) {
				seen.add("+" + packageName);
			}

			@Override
			protected void onPackageRemoved(String packageName) {
				seen.add("-" + packageName);
			}

			@Override
			protected void onPackageChanged(String packageName) {
				seen.add("~" + packageName);
			}
		};
		monitor.register(app);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.a");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
		// After unregister, the later broadcast for com.example.b must not reach the callbacks, so
		// the list holds only the add and remove of com.example.a.
		monitor.unregister();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.b");
		assertEquals(List.of("+com.example.a", "-com.example.a"), seen);
	}
}
