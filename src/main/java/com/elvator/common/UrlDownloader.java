/*
 * Streams one HTTP download into a file and reports to a Handler, so the thread that owns the
 * Handler gets progress, completion and failure as messages. run checks for a 200 reply, creates
 * the folder, copies in 8 KB chunks and posts progress only when the whole percentage changes.
 */
package com.elvator.common;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to dirPath + fileName, creating the folder. It tells its handler the progress
 * (what 2, arg1 the percentage), the end (what 1) or the failure (what 3, obj the reason).
 */
public class UrlDownloader implements Runnable {
	private final String mUrl;
	private final String mDirPath;
	private final String mFileName;
	private final Handler mHandler;

	public UrlDownloader(String url, String dirPath, String fileName, Handler handler) {
		mUrl = url;
		mDirPath = dirPath;
		mFileName = fileName;
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(5000);
			// Any status but 200 becomes an IOException, which the catch turns into the failure
			// message with "HTTP" and the code as its reason.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			long total = connection.getContentLength();
			File dir = new File(mDirPath);
			dir.mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, mFileName));
			byte[] buffer = new byte[8 * 1024];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// An unknown length (0 or less) reports 0 for every chunk; 3000 of 12000 bytes
				// gives 25. Sending only on change limits a known length to at most 101 progress
				// messages.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					mHandler.obtainMessage(2, percent, 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			connection.disconnect();
			mHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			mHandler.obtainMessage(3, e.toString()).sendToTarget();
		}
	}
}
