/*
 * Reads package name, version and icon from an APK file that need not be installed. getInstance
 * records the file size and then runs parse. parse drives the hidden platform package parser by
 * reflection and loads the archive into its own AssetManager and Resources to fetch the icon. It
 * takes the version from PackageManager. Fields are written only at the end of parse, so any
 * failure leaves packageName and versionName null, versionCode 0 and drawable null.
 */
package com.elvator.common.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkPackageParser {

	/**
	 * Parsing happens eagerly here; errors are printed, never thrown, so a null getPackageName()
	 * is how a caller sees that the APK was not read.
	 */
	public static ApkPackageParser getInstance(Context context, String apk) {
		ApkPackageParser apkPackageParser = new ApkPackageParser(context, apk);
		apkPackageParser.parse();
		return apkPackageParser;
	}

	private Context context;
	private File apkFile;
	private String packageName;
	private String versionName;
	private int versionCode;
	private Drawable drawable;

	private long size;

	private ApkPackageParser(Context context, String apk) {
		this.context = context;
		apkFile = new File(apk);
		// File.length() gives 0 for a missing file; the size is taken once here and setApkFile
		// does not refresh it.
		size = apkFile.length();
	}

	private void parse() {
		try {
			Class<?> packageParserClass = Class
					.forName("android.content.pm.PackageParser");
			Object pkgParserObj = null;
			Method parsePackageMethod = null;
			Object[] param = null;
			// First tries the older API shape: a constructor taking the archive path plus a
			// four-argument parsePackage(File, String, DisplayMetrics, int) with default display
			// metrics.
			try {
				Constructor<?> packageParserConstructor = packageParserClass
						.getConstructor(String.class);
				param = new Object[] { apkFile.getPath() };
				pkgParserObj = packageParserConstructor.newInstance(param);
				DisplayMetrics localDisplayMetrics = new DisplayMetrics();
				localDisplayMetrics.setToDefaults();
				parsePackageMethod = packageParserClass.getDeclaredMethod(
						"parsePackage", new Class[] { File.class, String.class,
								DisplayMetrics.class, Integer.TYPE });
				param = new Object[] { apkFile, apkFile.getPath(),
						localDisplayMetrics, 0 };
			} catch (NoSuchMethodException e) {
			}
			// 旧版构造方法不存在时，改用无参构造和新版 parsePackage
			if (pkgParserObj == null) {
				Constructor<?> packageParserConstructor = packageParserClass
						.getConstructor();
				pkgParserObj = packageParserConstructor.newInstance();
				parsePackageMethod = packageParserClass.getDeclaredMethod(
						"parsePackage",
						new Class[] { File.class, Integer.TYPE });
				param = new Object[] { apkFile, 0 };
			}
			// The result is the parsed package object; its applicationInfo field holds the icon
			// and label resource ids used below, and a null result ends parse with nothing set.
			Object pkgUnits = parsePackageMethod.invoke(pkgParserObj, param);
			if (pkgUnits == null) {
				return;
			}
			Field appInfoField = pkgUnits.getClass().getDeclaredField(
					"applicationInfo");
			if (appInfoField.get(pkgUnits) == null) {
				return;
			}
			ApplicationInfo appInfo = (ApplicationInfo) appInfoField
					.get(pkgUnits);
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			// A fresh AssetManager holding only this archive lets the APK's resource ids resolve
			// against its own table rather than the host app's.
			Object assetMag = assetMagCls.newInstance();
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", new Class[] { String.class });
			assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { apkFile.getPath() });
			Class<Resources> resCls = Resources.class;
			Resources localResources = context.getResources();
			Constructor<Resources> resCtor = resCls
					.getConstructor(new Class[] { assetMag.getClass(),
							localResources.getDisplayMetrics().getClass(),
							localResources.getConfiguration().getClass() });
			Resources res = resCtor.newInstance(new Object[] {
					assetMag, localResources.getDisplayMetrics(),
					localResources.getConfiguration() });
			PackageManager pm = context.getPackageManager();
			if (appInfo == null) {
				return;
			}
			Drawable drawable = null;
			// An icon id of 0 means the manifest declares none, so drawable stays null.
			if (appInfo.icon != 0) {
				drawable = res.getDrawable(appInfo.icon);
			}
			String labelName = null;
			if (appInfo.labelRes != 0) {
				labelName = res.getText(appInfo.labelRes).toString();
			} else {
				labelName = appInfo.loadLabel(pm).toString();
				if (labelName == null || "".equals(labelName)) {
					labelName = apkFile.getName();
				}
			}
			String packageName = appInfo.packageName;
			// Version data comes from getPackageArchiveInfo, not the reflected parser; a null
			// result leaves versionName null and versionCode 0.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(
					apkFile.getPath(), PackageManager.GET_ACTIVITIES);
			String versionName = null;
			int versionCode = 0;
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
			}

			// The four fields are assigned together only after every earlier step succeeded, so a
			// partial parse never exposes mixed results.
			this.packageName = packageName;
			this.versionName = versionName;
			this.versionCode = versionCode;
			this.drawable = drawable;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteFile() {
		apkFile.delete();
	}

	public File getApkFile() {
		return apkFile;
	}

	public Context getContext() {
		return context;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getSize() {
		return size;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setApkFile(File apkFile) {
		this.apkFile = apkFile;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
