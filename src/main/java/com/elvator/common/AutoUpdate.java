/*
 * Checks a market server for a newer build of the running app at most once a day, asks the user
 * through DialogActivity whether to upgrade, and then downloads and verifies the new package.
 * upgrade records the installed version code and posts checkThread to mDownloadHanlder; a worker
 * thread then calls checkUpgrade, which fills the server fields from the reply. apkDownloader
 * relies on those fields. It hands the download to the market app's service or fetches the file
 * itself. mDownloadHanlder then checks size, MD5 and package name before installing, and speaks
 * progress and failures.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elvator.common.security.ApkPackageParser;
import com.elvator.common.security.Feedback;
import com.elvator.common.security.MD5;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AutoUpdate {
	
	public static final int UPGRADE_RESULT = 1000;
	
	private String packageName;
	private String serverVersionName;
	private int serverVersionCode;
	private String serverDesc;
	private int serverId;
	private long fileSize;
	private String fileMd5;
	/**
	 * Stays -1 until upgrade reads the installed version code. checkUpgrade reports an update only
	 * when the server code is greater, so with -1 any code of 0 or more counts as newer.
	 */
	private int verCode = -1;
	private Activity context;
	private String url = "https://market.example/market/checkupdate.do";
	private SharedPreferences mSharedPreferences;
	private Editor mEditor;
	
	/**
	 * Runs on the handler's thread and starts a new thread for the blocking network check. The
	 * prompt opens only when a newer version is found, but the expired user key is removed after
	 * every check.
	 */
	private Runnable checkThread = new Runnable() {
		public void run() {
			(new Thread() {
				public void run() {
					if (checkUpgrade()) {//有新的更新, 提示用户确认是否升级
						Intent i = new Intent(context, DialogActivity.class);
						i.putExtra("PromptString", "检测到新版本" + serverVersionName + ",\n" + serverDesc + "您确定要升级吗？");
						context.startActivityForResult(i, UPGRADE_RESULT);
					}
					SessionManager.getInstance().removeUserKeyIfExpired(context);
				}
			}).start();
		}
	};
	
	public AutoUpdate(String xmlFilename, String appName, Activity context) {
		this.packageName = context.getPackageName();
		this.mDownloadFileName = xmlFilename;		
		this.context = context;
		this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mSharedPreferences.edit();
	}
	
	/**
	 * Returns true only when the network is up, no check was saved in the last day, the reply is
	 * HTTP 200 with success true, and its code is above verCode. The check time is saved only
	 * after a successful reply, so failed requests are retried on the next call.
	 */
	private boolean checkUpgrade() {
		// 86,400,000 ms. An elapsed time exactly equal to this still returns false, so the next
		// check needs strictly more than one day.
		long durDays = 24*3600*1000;
		long currentMs = System.currentTimeMillis();
		String s = mSharedPreferences.getString(packageName + "LastCheck", null);
		long lastCheckMs = s == null ? 0 : Long.valueOf(s);
		// 一天最多检查一次
		if (!Util.isNetworkEnabled(context)) {
			return false;
		}
		if (currentMs - lastCheckMs <= durDays) {
			return false;
		}

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiService.getConnectionInfo();
		
		String deviceId = tm.getDeviceId();		
		String macAddr = wifiinfo != null ? wifiinfo.getMacAddress() : null;
		PackageInfo info = null;
		PackageManager pm = context.getPackageManager();
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			HttpClient httpClient = new DefaultHttpClient();			
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Only the last segment of the package name is sent, e.g. com.elvator.market gives
			// market.
			params.add(new BasicNameValuePair("name", packageName.substring(packageName.lastIndexOf(".")+1)));
			if (info != null) {
				params.add(new BasicNameValuePair("version", info.versionName));
				params.add(new BasicNameValuePair("buildkey", Util.getBuildKey()));
				params.add(new BasicNameValuePair("androidversion", Build.VERSION.RELEASE));
				params.add(new BasicNameValuePair("imei", deviceId));
				params.add(new BasicNameValuePair("mac", macAddr));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jobj = new JSONObject(result);

				boolean bSuccess = jobj.getBoolean("success");
				if (bSuccess) {					
					// A missing key makes these getters throw, which the catch turns into false
					// without saving the check time.
					serverVersionName = jobj.getString("version");
					serverVersionCode = jobj.getInt("code");
					serverDesc = jobj.getString("desc");
					serverId = jobj.getInt("id");
					fileSize = jobj.getLong("size");
					fileMd5 = jobj.getString("md5");
					
					mEditor.putString(packageName + "LastCheck", String.valueOf(currentMs));
					mEditor.commit();
					
					if (serverVersionCode > verCode) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	private String mDownloadFileName = null;
	private int mDownloadProgress = 0;
	private boolean mProgressSpeaking = false;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created this object. It handles message 1 (verify and install), 2 (progress percent in arg1)
	 * and 3 (failure text in obj), and it also runs checkThread.
	 */
	private Handler mDownloadHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {	//下载完毕
				String filePath = Util.getExternalStorageDirectory(context).getAbsolutePath() + "/下载/" + mDownloadFileName;
				final ApkPackageParser parser = ApkPackageParser.getInstance(context, filePath);
				String finalPkgName = parser.getPackageName();
				String downloadedMd5 = MD5.md5sum(filePath);
				long downloadedSize = parser.getSize();
				// Size may differ from the server value by up to 511 bytes, e.g. 1,000,000
				// expected and 1,000,300 found passes. MD5 and package name must match exactly, so
				// a file for another package is deleted rather than installed.
				if (Math.abs(fileSize - downloadedSize) < 512 && downloadedMd5.equals(fileMd5) && packageName.equals(finalPkgName)) {
					// 下载成功
					SessionManager.getInstance().speakNowToEnd("下载成功,开始安装...");
					Util.installThirdPartyApplication(context, mDownloadFileName);
				} else {
					// 文件校验失败，删除apk文件包
					SessionManager.getInstance().speakNow("下载失败，文件校验失败，请稍候再试！");
					parser.deleteFile();
					String message = MessageFormat.format(
							"检测到下载apk文件包名或MD5异常： targetPackageName = {0}, finalPackageName={1}; "
							+ "targetmd5={2}, fmd5={3}; targetSize={4}, fSize={5}", 
							packageName, finalPkgName, fileMd5, downloadedMd5, fileSize, downloadedSize);
					Feedback.sendLogToService(context, message);
				}
			}
				break;
			case 2:
				mDownloadProgress = msg.arg1;
				// Only one announcement plays at a time. Values that arrive meanwhile just update
				// mDownloadProgress, and the end-of-speech callback clears the flag.
				if (!mProgressSpeaking) {
					mProgressSpeaking = true;
					SessionManager.getInstance().speakNowToEndWithRunnable("已下载百分之" + mDownloadProgress, new Runnable() {
						public void run() {
							mProgressSpeaking = false;
						}
					});
				}
				break;
			case 3:
				String strMessage = (String) msg.obj;
				//下载失败，请稍候再试！
				SessionManager.getInstance().speakNow("下载失败，请稍候再试！");
				Toast.makeText(context, "Fail:" + strMessage, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Passes the package, title and file name to the market app's download service; the title is
	 * the file name with every .apk removed, e.g. nav.apk gives nav. Any exception, including the
	 * one thrown when the service does not resolve, falls back to a download on a new thread using
	 * serverId. That value comes from checkUpgrade, so a successful check must come first.
	 */
	public void apkDownloader() {
		try {
			Intent service = new Intent("com.elvator.providers.downloads.AddMessionService");
			service.setClassName("com.elvator.market", "com.elvator.providers.downloads.AddMessionService");
			service.putExtra("package", packageName);
			service.putExtra("title", mDownloadFileName.replace(".apk", ""));
			service.putExtra("filename", mDownloadFileName);
			// Without the market app startService returns null instead of throwing.
			if (context.getPackageManager().resolveService(service, 0) == null) {
				throw new IllegalStateException("download service unavailable");
			}
			context.startService(service);
		} catch (Exception e) { // 下载服务不可用时自行下载

			new Thread(new Runnable() {
				public void run() {
					String filePath = Util.getExternalStorageDirectory(context).getAbsolutePath() + "/下载/";
					String url = "https://market.example/market/dmapkupgrade.do?id="+serverId;
					UrlDownloader urlDownloader = new UrlDownloader(url, filePath, mDownloadFileName, mDownloadHanlder);
					SessionManager.getInstance().speakNowToEnd("开始下载");
					mDownloadProgress = 0;
					urlDownloader.run();
				}
			}).start();
			
		}
	}

	/**
	 * verCode must be set before the check runs, because checkUpgrade compares against it; the
	 * check starts two seconds later.
	 */
	public void upgrade() {

		verCode = getVerCode(context);
		mDownloadHanlder.postDelayed(checkThread, 2000);
	}

}
