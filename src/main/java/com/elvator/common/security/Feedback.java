/*
 * Sends a crash report for the running app to a fixed HTTP endpoint on a background thread.
 * sendLogToService returns at once. The thread gathers a device key, the Android release, IMEI and
 * Wi-Fi MAC, puts them before the given stack trace, and posts the text with the app's package
 * name and version as a UTF-8 form. The JSON reply is only logged, and every exception is caught
 * and printed, so the caller never learns whether the report arrived.
 */
package com.elvator.common.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elvator.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Feedback {

	public static void sendLogToService(final Context context,
			final String stacktrace) {
		// Runs off the caller's thread because execute blocks on network I/O, which Android
		// forbids on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					Util.Log("Util_", "---------sendLogToService--------------");

					// 获取用户手机相关信息
					String phoneSN = Util.getBuildKey();

					String androidVersion = Build.VERSION.RELEASE;

					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					String imei = tm.getDeviceId();

					// Placeholder kept only when getConnectionInfo returns null.
					String macAddress = "macAddress";
					WifiManager wifiMgr = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiMgr.getConnectionInfo();
					if (null != info) {
						macAddress = info.getMacAddress();
					}

					// Report layout: "serial,version", then IMEI, then MAC, each on its own line,
					// followed by the stack trace.
					StringBuilder sb = new StringBuilder();
					sb.append(phoneSN);
					sb.append(",");
					sb.append(androidVersion);
					sb.append("\n");
					sb.append(imei);
					sb.append("\n");
					sb.append(macAddress);
					sb.append("\n");

					sb.append(stacktrace);

					Util.Log("Util_", "stacktrace:" + sb.toString());
					// 获取应用相关信息
					PackageManager pm = context.getPackageManager();
					// Looks up the app's own package; a NameNotFoundException here ends the report
					// before any request is sent.
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
							0);

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost request = new HttpPost(
							"https://feedback.example/market/crashlog/reportUserFeedbackFromPHP");
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("package_name",
							pi.packageName));
					parameters.add(new BasicNameValuePair("package_version",
							pi.versionName));
					parameters.add(new BasicNameValuePair("feedback", sb
							.toString()));

					request.setEntity(new UrlEncodedFormEntity(parameters,
							HTTP.UTF_8));

					HttpResponse response = httpClient.execute(request);
					Util.Log("Util_", "status code:"
							+ response.getStatusLine().getStatusCode());

					String responseString = EntityUtils.toString(response
							.getEntity());
					// Shut down only after the body is read, since EntityUtils.toString consumes
					// the response stream over this client's connection.
					httpClient.getConnectionManager().shutdown();

					JSONObject jo = new JSONObject(responseString);
					Util.Log("Util_", "jo:" + jo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
