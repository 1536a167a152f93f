package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the library: gesture recognition, spoken forms of characters and sizes,
 * device checks, phone, SMS and install intents.
 */
public class Util {

	/**
	 * Gesture codes of getGesture.
	 */
	public static final int GESTURE_NONE = 0;
	public static final int GESTURE_SWIPE_RIGHT = 257;	// 前进
	public static final int GESTURE_SWIPE_LEFT = 258;	// 返回
	public static final int GESTURE_SWIPE_UP = 259;
	public static final int GESTURE_SWIPE_DOWN = 260;
	public static final int GESTURE_TAP = 261;	// 点取
	public static final int GESTURE_TWO_FINGER_TAP = 266;
	public static final int GESTURE_LONG_PRESS = 267;

	private static final int TOUCH_SLOP = 20;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final long SWIPE_MAX_TIME = 600;
	private static final long LONG_PRESS_TIME = 1000;

	/**
	 * The screen in the foreground, set by TouchFormActivity.
	 */
	public static Context currentContext;

	public interface OnGestureListener {
	}

	private static final String CHINESE_SYMBOLS = "，。！？：；、“”‘’（）《》…—";
	private static final String[] CHINESE_SYMBOL_NAMES = { "逗号", "句号", "感叹号", "问号", "冒号", "分号",
			"顿号", "左引号", "右引号", "左单引号", "右单引号", "左括号", "右括号", "左书名号", "右书名号", "省略号", "破折号" };
	private static final String ASCII_SYMBOLS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
	private static final String[] ASCII_SYMBOL_NAMES = { "感叹号", "双引号", "井号", "美元符号", "百分号", "和号",
			"单引号", "左括号", "右括号", "星号", "加号", "逗号", "减号", "点", "斜杠", "冒号", "分号", "小于号", "等于号",
			"大于号", "问号", "艾特", "左方括号", "反斜杠", "右方括号", "脱字符", "下划线", "反引号", "左花括号", "竖线",
			"右花括号", "波浪号" };
	private static final String BLANK_SYMBOLS = " \n\t\u3000";
	private static final String[] BLANK_SYMBOL_NAMES = { "空格", "换行", "制表符", "全角空格" };

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static String getBuildKey() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
	}

	/**
	 * True on a device with a physical 12-key digit keypad.
	 */
	public static boolean isElvatorKeyboardDevice() {
		return Resources.getSystem().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
	}

	/**
	 * Classifies a finger track (p2: the second finger's, or null). A track that stays within the
	 * touch slop is a tap, or a long press once held 1 s; a fast stroke of at least 100 px mostly
	 * along one axis is a swipe; two still fingers make a two-finger tap.
	 */
	public static int getGesture(List<TouchPoint> p1, List<TouchPoint> p2) {
		if (p1 == null || p1.isEmpty()) {
			return GESTURE_NONE;
		}
		TouchPoint first = p1.get(0);
		TouchPoint last = p1.get(p1.size() - 1);
		long duration = last.getTime() - first.getTime();
		boolean still = isStill(p1);
		if (p2 != null && !p2.isEmpty()) {
			return still && isStill(p2) && duration < LONG_PRESS_TIME ? GESTURE_TWO_FINGER_TAP : GESTURE_NONE;
		}
		if (still) {
			return duration >= LONG_PRESS_TIME ? GESTURE_LONG_PRESS : GESTURE_TAP;
		}
		if (duration > SWIPE_MAX_TIME) {
			return GESTURE_NONE;
		}
		int dx = last.getX() - first.getX();
		int dy = last.getY() - first.getY();
		if (Math.abs(dx) >= SWIPE_MIN_DISTANCE && Math.abs(dx) > 2 * Math.abs(dy)) {
			return dx > 0 ? GESTURE_SWIPE_RIGHT : GESTURE_SWIPE_LEFT;
		}
		if (Math.abs(dy) >= SWIPE_MIN_DISTANCE && Math.abs(dy) > 2 * Math.abs(dx)) {
			return dy > 0 ? GESTURE_SWIPE_DOWN : GESTURE_SWIPE_UP;
		}
		return GESTURE_NONE;
	}

	private static boolean isStill(List<TouchPoint> track) {
		TouchPoint first = track.get(0);
		for (TouchPoint p : track) {
			if (Math.abs(p.getX() - first.getX()) > TOUCH_SLOP || Math.abs(p.getY() - first.getY()) > TOUCH_SLOP) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A short tick, when the screen reader's "vibrate with voice" setting is on.
	 */
	public static void notifyVibrate(Context context) {
		if (context != null && SessionManager.getInstance().getConfigVibrate()) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
		}
	}

	/**
	 * @return the spoken name of a Chinese punctuation mark, an ASCII symbol or a blank, as far as
	 *         the flags allow, or null when c is none of those
	 */
	public static String getSymbolSpeakName(char c, boolean chinese, boolean ascii, boolean blank) {
		String name = null;
		if (chinese) {
			name = nameIn(c, CHINESE_SYMBOLS, CHINESE_SYMBOL_NAMES);
		}
		if (name == null && ascii) {
			name = nameIn(c, ASCII_SYMBOLS, ASCII_SYMBOL_NAMES);
		}
		if (name == null && blank) {
			name = nameIn(c, BLANK_SYMBOLS, BLANK_SYMBOL_NAMES);
		}
		return name;
	}

	private static String nameIn(char c, String symbols, String[] names) {
		int index = symbols.indexOf(c);
		return index < 0 ? null : names[index];
	}

	/**
	 * The reader speaks a symbol by its name and any other character as it is.
	 */
	public static String getCharacterSpeakStrInContentDetailView(char c) {
		String name = getSymbolSpeakName(c, true, true, true);
		return name != null ? name : String.valueOf(c);
	}

	/**
	 * A long text is shortened to its first and last ten characters.
	 */
	public static String getSimpleSentenceSpeakString(String text) {
		if (text == null || text.length() <= 20) {
			return text;
		}
		return text.substring(0, 10) + "……" + text.substring(text.length() - 10);
	}

	public static void makePhoneCall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (isAppInstalled(context, "com.elvator.phonepackage")) {
			intent.setPackage("com.elvator.phonepackage");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendSms(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * E.g. 1258291 bytes gives "1.2兆".
	 */
	public static String getFileSizeSpeakString(long bytes) {
		if (bytes < 1024) {
			return bytes + "字节";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1f千字节", bytes / 1024f);
		} else if (bytes < 1024 * 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1f兆", bytes / (1024f * 1024));
		}
		return String.format(Locale.CHINA, "%.1fG", bytes / (1024f * 1024 * 1024));
	}

	public static String getLongDateString(long millis) {
		return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(new Date(millis));
	}

	public static File getExternalStorageDirectory(Context context) {
		return Environment.getExternalStorageDirectory();
	}

	public static boolean isNetworkEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Asks to install the APK that AutoUpdate downloaded to "下载/fileName" on the external storage.
	 */
	public static void installThirdPartyApplication(Context context, String fileName) {
		File apk = new File(getExternalStorageDirectory(context), "下载/" + fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
