package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakService;

/**
 * Owns the binding to the screen reader's speak service. Every speak call returns the id the
 * service gives it, or -1 when nothing could be spoken; the listener later gets onFinished(id,
 * finishedType). While disconnected nothing is spoken and a reconnect is started.
 */
public class SpeakComponent {
	private ISpeakService mSpeakService;
	private Context mContext;
	private ServiceConnection mConnection;

	public ISpeakService getSpeakService() {
		return mSpeakService;
	}

	public boolean isSpeakServiceConnected() {
		return mSpeakService != null;
	}

	/**
	 * Binds the speak service again with the stored context and connection, if both are known.
	 */
	public void retryConnect() {
		if (mContext != null && mConnection != null) {
			mContext.bindService(SessionManager.getIntentOfSpeakService(), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setSpeakService(ISpeakService service, Context context, ServiceConnection connection) {
		mSpeakService = service;
		mContext = context;
		mConnection = connection;
	}

	/**
	 * Queued behind what is being spoken.
	 */
	public int speak(int voiceType, String text, IDmSpeakEndListener l) {
		return speak(SessionManager.QUEUE_ADD, text, voiceType, toCallback(l));
	}

	/**
	 * Interrupts what is being spoken.
	 */
	public int speakNow(int voiceType, String text, IDmSpeakEndListener l) {
		return speak(SessionManager.QUEUE_INTERRUPT, text, voiceType, toCallback(l));
	}

	/**
	 * Spoken now and not interruptible, e.g. "返回" before a screen closes.
	 */
	public int speakNowToEnd(int voiceType, String text, IDmSpeakEndListener l) {
		return speak(SessionManager.QUEUE_UNINTERRUPTIBLE, text, voiceType, toCallback(l));
	}

	/**
	 * Drops everything queued and speaks now.
	 */
	public int speakFlush(int voiceType, String text, IDmSpeakEndListener l) {
		return speak(SessionManager.QUEUE_FLUSH, text, voiceType, toCallback(l));
	}

	public int speak(int queueMode, String text, int voiceType, ISpeakCallback callback) {
		if (mSpeakService == null) {
			retryConnect();
			return -1;
		}
		try {
			return mSpeakService.speak(queueMode, text, voiceType, callback);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void speakSample(int type, String content) {
		if (mSpeakService == null) {
			retryConnect();
			return;
		}
		try {
			mSpeakService.speakSample(type, content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void stopIndependent(int voiceType, int reason) {
		if (mSpeakService == null) {
			retryConnect();
			return;
		}
		try {
			mSpeakService.stopIndependent(voiceType, reason);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private static ISpeakCallback toCallback(final IDmSpeakEndListener l) {
		if (l == null) {
			return null;
		}
		return new ISpeakCallback.Stub() {
			@Override
			public void onFinished(int uniqueId, int finishedType) {
				l.onFinished(uniqueId, finishedType);
			}
		};
	}
}
