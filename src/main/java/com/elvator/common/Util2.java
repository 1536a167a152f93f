package com.elvator.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.ClipboardManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers grouped by area: sound effects forwarded to SessionManager, text clipboard
 * access, a default home app check, and HTTP download to a file.
 */
public class Util2 {

	// 音效管理部分开始
	
	/**
	 * 播放预定义的音效 
	 * @param effectType - 预定义的音效类型
	 */
	public static void speakEffect(EffectType effectType) {
		// The short form always interrupts by passing true.
		speakEffect(effectType, true);
	}
	
	/**
	 * 播放多音效列表的某个音效
	 * @param filePath - 音效文件路径
	 * @param index - 音效数组的下标
	 */
	public static void speakEffectByIndex(String filePath, int index) {
		// Forwards unchanged; index picks one entry inside the multi-effect file at filePath.
		SessionManager.getInstance().speakEffectByIndex(filePath, index);
	}
	
	/**
	 * 播放预定义的音效
	 * @param effectType - 预定义的音效类型
	 * @param bInterrupt - 是否立即插入音效
	 */
	public static void speakEffect(EffectType effectType, boolean bInterrupt) {
		SessionManager.getInstance().soundNow(effectType, bInterrupt);
	}
	
	/**
	 * 预加载所有音效，当前不做任何处理
	 * @param context - 上下文环境
	 */
	public static void preLoadAllEffects(Context context) {
	}
	
	/**
	 * 封装的音效类型 
	 */
	public static enum EffectType {
		/**
		 * 后退到上一个菜单
		 */
		EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL(0),
		/**
		 * 点击或双击事件
		 */
		EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK(1),
		/**
		 * 最后一分钟或最后5秒钟
		 */
		EFFECT_TYPE_LAST_5_AND_1_MIN(2),
		/**
		 * 移行音
		 */
		EFFECT_TYPE_LINE_SWITCH(3),
		/**
		 * 方向键向下
		 */
		EFFECT_TYPE_NAV_DOWN(4),
		/**
		 * 方向键向左
		 */
		EFFECT_TYPE_NAV_LEFT(5),
		/**
		 * 方向键向右
		 */
		EFFECT_TYPE_NAV_RIGHT(6),
		/**
		 * 方向键向上
		 */
		EFFECT_TYPE_NAV_UP(7),
		/**
		 * 定时提醒音
		 */
		EFFECT_TYPE_ON_INTERVAL_TIME(8),
		/**
		 * 到整点的提醒音
		 */
		EFFECT_TYPE_ON_TIME(9),
		/**
		 * 翻页音
		 */
		EFFECT_TYPE_PAGE_SWITCH(10),
		/**
		 * 到头边界效果音
		 */
		EFFECT_TYPE_REACH_HEADER_OR_END(11),
		/**
		 * 提示
		 */
		EFFECT_TYPE_SPEAK_PROMPT(12),
		
		/**
		 * 焦点下降效果音 <br />
		 * 辅助功能使用 
		 */
		EFFECT_TYPE_TB_CHIME_DOWN(13),
		/**
		 * 焦点上升效果音 <br />
		 * 辅助功能使用 
		 */
		EFFECT_TYPE_TB_CHIME_UP(14),
		/**
		 * 操作完成音效<br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_COMPLETE(15),
		/**
		 * 手势开始 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_GESTURE_BEGIN(16),
		/**
		 * 手势结束 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_GESTURE_END(17),
		
		/**
		 * 当系统发送 AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED 事件时播放 <br />
		 */
		EFFECT_TYPE_TB_NOTIFICATION_STATE_CHANGED(18),
		
		/**
		 * 被外部广播启动时的音效<br />
		 * 辅助功能使用<br />
		 */
		EFFECT_TYPE_TB_READY(19),
		/**
		 * View 被点击 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_VIEW_CLICKED(20),
		/**
		 * View 获得焦点 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_VIEW_FOCUSED(21),
		/**
		 * View 触屏到时的悬浮效果 <br />
		 * 辅助功能使用 
		 */
		EFFECT_TYPE_TB_VIEW_HOVER_ENTER(22),
		/**
		 * 进入可操作的控件 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_VIEW_ENTER_ACTIONABLE(23),
		/**
		 * View 被滚动 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_VIEW_SCROLLED_TONE(24),
		/**
		 * 文本框内文本发生变化 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_TB_VIEW_TEXT_CHANGED(25),
		/**
		 * QQ聊天窗口中的notification <br />
		 */
		EFFECT_TYPE_QQ_GLOBAL(26),
		/**
		 * QQ信息接收 <br />
		 */
		EFFECT_TYPE_QQ_MSG(27),
		/**
		 * QQ系统通知 <br />
		 */
		EFFECT_TYPE_QQ_SYSTEM(28),
		/**
		 * 错误提示音 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_ERROR(29),
		/**
		 * 锁定 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_LOCK(30),
		/**
		 * 解锁 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_UNLOCK(31),
		
		/**
		 * 滚动到边界并选择效果 <br />
		 * 辅助功能使用 <br />
		 */
		EFFECT_TYPE_SCROLL_TO_BORDER_SELECTION(32)
		;
		
		/**
		 * Each constant states its index explicitly, so reordering constants does not change
		 * mIndexValue; current values run 0 to 32 in declaration order.
		 */
		private EffectType(int intValue) {
			this.mIndexValue = intValue;
		}
		
		/**
		 * 播放音频文件的下标 
		 */
		public int mIndexValue;
	}
	
	// 音效管理部分结束
	
	///////////////////////////////////////////////////////////
	
	//剪切板管理部分开始
	
	/**
	 * 获取剪切板中的内容
	 * @param context - 上下文环境
	 * @return 剪切板内容， 如果剪切版无内容，则返回空字符串
	 */
	public static String getClipboardContent(Context context) {
		// This is the text-only android.text ClipboardManager. A missing service and a clipboard
		// without text both give "".
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboardManager != null) {
			if (clipboardManager.getText() != null) {
				return clipboardManager.getText().toString();
			}
		}
		return "";
	}
	
	/**
	 * 向剪切板添加文本
	 * @param str - 添加的文本
	 * @param context - 上下文环境
	 */
	public static void appendClipboardContent(String str, Context context) {
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// A null str, or a clipboard holding no text, leaves the clipboard unchanged, so appending
		// never creates content on an empty clipboard.
		if (clipboardManager != null && str != null) {
			 CharSequence chars = clipboardManager.getText();
			 if (chars != null) {
				 // For example, clipboard "ab" with str "cd" becomes "abcd".
				 String charstr = chars.toString() + str;
				 clipboardManager.setText(charstr);
			 }
		}
	}
	
	/**
	 * 向剪切板设置文本
	 * @param str - 添加的文本
	 * @param context - 上下文环境
	 */
	public static void setClipboardContent(String str, Context context) {
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces any existing clipboard text with str.
		clipboardManager.setText(str);
	}
	
	//剪切板管理部分结束
	
	///////////////////////////////////////////////////////////
	
	//外部程序排除部分开始
	
	/**
	 * 本应用是否作为默认的desktop应用 
	 * @param context - 上下文环境
	 * @return true如果作为默认的desktop应用；否则false
	 */
	public static boolean isDefaultDesktopApp(Context context) {
		// Walks HOME handlers in query order and stops at the first one whose package has a
		// preferred activity for HOME. Only that package is compared with this app.
		boolean isDefault = false;
		PackageManager packageManager = context.getPackageManager();
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		List<ComponentName> activities = new ArrayList<ComponentName>();
	    Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	int size = resInfos.size();
    	String myPkgNameString = null;
    	for (int i = 0; i < size; i += 1) {
			ResolveInfo resolveInfo = resInfos.get(i);
			// Both lists are cleared first so entries from a previously checked package do not
			// count for this one.
			filters.clear();
			activities.clear();
			packageManager.getPreferredActivities(filters, activities, resolveInfo.activityInfo.packageName);
			// Only a preferred activity for HOME counts; one for another action does not.
			for (IntentFilter filter : filters) {
				if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_HOME)) {
					myPkgNameString = resolveInfo.activityInfo.packageName;
				}
			}
			if (myPkgNameString != null) {
				break;
			}
		}
    	// With no match myPkgNameString stays null, and equals(null) gives false.
    	if (context.getPackageName().equals(myPkgNameString)) {
    		isDefault = true;
    	}
		return isDefault;
	}
	
	//外部程序排除部分结束
	
	///////////////////////////////////////////////////////////
	
	//下载相关
	
	/***
	 * Download the xml file from internet.<br />
	 * Save this file into the external storage of the device.
	 * @param context
	 * @param urlStr - The url of the file to be downloaded. <br />
	 * @param savingFileName - 保存文件名，追加在外部存储目录路径之后 <br />
	 * @return true indicates download successful, and false otherwise.
	 */
	public static boolean downloadXmlTo(Context context, String urlStr, String savingFileName) {
		// 8 KiB is used both as the stream buffer size and as the read chunk.
		final int BUFFER_SIZE = 8 * 1024;
		boolean isSuccess = false;
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpURLConnection connection = null;
		
		try {
			connection = (HttpURLConnection)new URL(urlStr).openConnection();
			if (connection != null) {
				// Only the connect phase is limited, to 5000 ms; no read timeout is set here.
				connection.setConnectTimeout(5000);
				connection.setUseCaches(false);
				// Only HTTP 200 writes a file; any other status returns false.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bis = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
					// savingFileName is concatenated directly, so it needs its own leading
					// separator, e.g. "/a.xml" gives "<storage dir>/a.xml".
					String filePathString = Util.getExternalStorageDirectory(context).getAbsolutePath() + savingFileName;
					// FileOutputStream truncates an existing file at this path before writing.
					bos = new BufferedOutputStream(new FileOutputStream(new File(filePathString)));
					int totalNumberOfBytesWritten = 0;
					byte[] buffer = new byte[BUFFER_SIZE];
					int numberOfBytesRead = 0;
					while ((numberOfBytesRead = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, numberOfBytesRead);
						totalNumberOfBytesWritten += numberOfBytesRead;
					}
					// An empty body returns false, but the zero-byte file is left on disk.
					if (totalNumberOfBytesWritten > 0) {
						isSuccess = true;
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, including a failed transfer and a reply other than 200.
			close(bis);
			close(bos);
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return isSuccess;
	}

	/***
	 * Download the xml file from internet.<br />
	 * Save this file to the given path.
	 * @param urlStr - The url of the file to be downloaded. <br />
	 * @param path - 保存文件的完整路径 <br />
	 * @return true indicates download successful, and false otherwise.
	 */
	public static boolean downloadXmlToFilesDir(String urlStr, String path) {
		// Same steps as downloadXmlTo, except path is the complete target file path.
		final int BUFFER_SIZE = 8 * 1024;
		boolean isSuccess = false;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpURLConnection connection = null;
		
		try {
			connection = (HttpURLConnection)new URL(urlStr).openConnection();
			if (connection != null) {
				connection.setConnectTimeout(5000);
				connection.setUseCaches(false);
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bis = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
					bos = new BufferedOutputStream(new FileOutputStream(new File(path)));
					int totalNumberOfBytesWritten = 0;
					byte[] buffer = new byte[BUFFER_SIZE];
					int numberOfBytesRead = 0;
					while ((numberOfBytesRead = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, numberOfBytesRead);
						totalNumberOfBytesWritten += numberOfBytesRead;
					}
					if (totalNumberOfBytesWritten > 0) {
						isSuccess = true;
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, including a failed transfer and a reply other than 200.
			close(bis);
			close(bos);
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return isSuccess;
	}
	
	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//删除文件
	
	public static void deleteFile(String path) {
		// A null path and a nonexistent file are both ignored. The result of delete() is
		// discarded.
		if (path != null) {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}
}
