package com.elvator.common;

/**
 * The id under which the screen reader knows the calling app. Spoken texts are prefixed with
 * "[dm" + id + "]" so the screen reader can tell whose speech it is.
 */
public class DMApkIds {
	/**
	 * The maker's apps this library serves, in the order of their ids (1 for the first).
	 */
	private static final String[] APK_PACKAGES = { "com.elvator.phoneapp", "com.elvator.market",
			"com.elvator.browser", "com.elvator.phonepackage", "cn.mm.mqtt" };

	public static int apkId;

	/**
	 * null until SessionManager derives it from the first context it is given.
	 */
	public static String apkPrefix;

	/**
	 * @return the package's id, or 0 for a package the screen reader does not know
	 */
	public static int getApkId(String packageName) {
		for (int i = 0; i < APK_PACKAGES.length; i++) {
			if (APK_PACKAGES[i].equals(packageName)) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * "" while no prefix is set, so nothing but the text is spoken.
	 */
	public static String getApkPrefix() {
		return apkPrefix == null ? "" : apkPrefix;
	}
}
