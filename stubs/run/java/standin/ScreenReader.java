/*
 * Imitates the screen reader's speak service with no sound and no accessibility work. A speech
 * ends when the main looper next runs, and FINISH_NORMAL then goes to its callback and to the last
 * registered ISpeakServiceCallback. Every effect, sample, stop and node request is only recorded.
 * Settings and memory values live in two maps that start empty, so each getter gives its default
 * until the matching put. Node lookups report success from which arguments are non-null alone,
 * requestAction always accepts, and the version, device info, root node and tip are fixed values.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.mm.mqtt.SettingsActivity;

import com.elvator.common.SessionManager;
import com.elvator.phoneapp.IActionFinishedCallback;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ISpeakServiceCallback;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the screen reader com.elvator.phoneapp, a host program that is not here: its
 * speak service. It keeps the settings it is given and answers from them, records every speech
 * with its queue mode and voice type, every effect and every request, and ends each speech
 * normally when the main thread next runs, telling the speech's callback and its registered
 * ISpeakServiceCallback.
 */
public class ScreenReader extends ISpeakService.Stub {

	public static class Speech {
		public final int queueMode;
		public final String text;
		public final int voiceType;

		Speech(int queueMode, String text, int voiceType) {
			this.queueMode = queueMode;
			this.text = text;
			this.voiceType = voiceType;
		}
	}

	public final List<Speech> speeches = Collections.synchronizedList(new ArrayList<Speech>());
	public final List<Integer> effects = new ArrayList<Integer>();
	/** Samples, stops, commands and requests, as "name:argument". */
	public final List<String> requests = new ArrayList<String>();
	public int savedCount;

	private final Map<String, Object> mSettings = new HashMap<String, Object>();
	private final Map<String, Object> mMemory = new HashMap<String, Object>();
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private ISpeakServiceCallback mCallback;
	private int mNextId = 1;
	private int mSpeaking;

	/**
	 * Registers a new stand-in for the speak service's intent, so binding that intent reaches it.
	 */
	public static ScreenReader install() {
		ScreenReader reader = new ScreenReader();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				SessionManager.getIntentOfSpeakService(),
				new ComponentName(SessionManager.DMSPEAK_SERVICE_PKG_NAME, "com.elvator.phoneapp.SpeakService"), reader);
		return reader;
	}

	/**
	 * Installs a stand-in and starts the app's launcher screen, which binds it and hands it to
	 * SessionManager.
	 */
	public static ScreenReader bind() {
		ScreenReader reader = install();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	/** The texts spoken so far, in order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		synchronized (speeches) {
			for (Speech speech : speeches) {
				texts.add(speech.text);
			}
		}
		return texts;
	}

	public String lastText() {
		List<String> texts = texts();
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	@Override
	public int speak(int queueMode, String text, int voiceType, final ISpeakCallback callback) {
		speeches.add(new Speech(queueMode, text, voiceType));
		final int id = mNextId++;
		mSpeaking++;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mSpeaking--;
				try {
					if (callback != null) {
						callback.onFinished(id, SessionManager.FINISH_NORMAL);
					}
					if (mCallback != null) {
						mCallback.speakEnded();
					}
				} catch (RemoteException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return id;
	}

	@Override
	public void speakSample(int type, String content) {
		requests.add("sample:" + content);
	}

	@Override
	public void stopIndependent(int voiceType, int reason) {
		requests.add("stop:" + voiceType);
	}

	@Override
	public void clearRemainSpeakItems() {
		requests.add("clear:" + mSpeaking);
	}

	@Override
	public int getRemainSpeakItemCount() {
		return mSpeaking;
	}

	@Override
	public void SpeakEffect(int effectIndex, boolean playSound) {
		effects.add(effectIndex);
	}

	@Override
	public void SpeakEffectByIndex(String filePath, int effectIndex) {
		effects.add(effectIndex);
	}

	@Override
	public void SpeakEffectWithMoreParameters(int effectIndex, float leftVolume, float rightVolume, boolean playSound) {
		effects.add(effectIndex);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Map<String, Object> map, String key, T dft) {
		return map.containsKey(key) ? (T) map.get(key) : dft;
	}

	@Override
	public boolean GBool(String name, boolean dft) {
		return get(mSettings, name, dft);
	}

	@Override
	public int GInt(String name, int dft) {
		return get(mSettings, name, dft);
	}

	@Override
	public String GString(String name, String dft) {
		return get(mSettings, name, dft);
	}

	@Override
	public void PBool(String name, boolean value) {
		mSettings.put(name, value);
	}

	@Override
	public void PInt(String name, int value) {
		mSettings.put(name, value);
	}

	@Override
	public void PString(String name, String value) {
		mSettings.put(name, value);
	}

	@Override
	public boolean GMemBool(String key, boolean dft) {
		return get(mMemory, key, dft);
	}

	@Override
	public int GMemInt(String key, int dft) {
		return get(mMemory, key, dft);
	}

	@Override
	public String GMemString(String key, String dft) {
		return get(mMemory, key, dft);
	}

	@Override
	public void PMemBool(String key, boolean value) {
		mMemory.put(key, value);
	}

	@Override
	public void PMemInt(String key, int value) {
		mMemory.put(key, value);
	}

	@Override
	public void PMemString(String key, String value) {
		mMemory.put(key, value);
	}

	@Override
	public void saveToFile() {
		savedCount++;
	}

	@Override
	public void registerCallback(ISpeakServiceCallback callback) {
		mCallback = callback;
	}

	@Override
	public boolean findNodeAndPerformAction(String text, String contentDesc, String idStr, String classNameStr, int action) {
		requests.add("node:" + text + "/" + action);
		return text != null || contentDesc != null || idStr != null;
	}

	@Override
	public boolean findNodeByParentAndPerformAction(String classNameParent, int depthParent, String idStrParent,
			int childIndexParent, String textChild, String classNameChild, int depthChild, int action) {
		requests.add("child:" + textChild + "/" + action);
		return textChild != null || classNameChild != null;
	}

	/**
	 * Accepts the action and reports it done, with its number, when the main thread next runs.
	 */
	@Override
	public int requestAction(final int action, final IActionFinishedCallback callback) {
		requests.add("action:" + action);
		finishLater(callback, action);
		return SessionManager.REQUEST_ACTION_ACCEPTTED;
	}

	/**
	 * {"action": n} is accepted like requestAction; anything else is an error.
	 */
	@Override
	public int requestJsonAction(String json, IActionFinishedCallback callback) {
		requests.add("json:" + json);
		try {
			int action = new JSONObject(json).getInt("action");
			finishLater(callback, action);
			return SessionManager.REQUEST_ACTION_ACCEPTTED;
		} catch (Exception e) {
			return SessionManager.REQUEST_ACTION_ERROR;
		}
	}

	/**
	 * {"key": name} is answered with that setting's value, and the callback told REQUEST_ACTION_OK.
	 */
	@Override
	public String requestJsonQuery(String json, IActionFinishedCallback callback) {
		requests.add("query:" + json);
		try {
			Object value = mSettings.get(new JSONObject(json).getString("key"));
			finishLater(callback, SessionManager.REQUEST_ACTION_OK);
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	private void finishLater(final IActionFinishedCallback callback, final int status) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onFinished(status);
				} catch (RemoteException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Override
	public String getRootNode() {
		return "{\"className\":\"android.widget.FrameLayout\"}";
	}

	@Override
	public void notifyAccessibilityDataUpdated() {
		requests.add("updated:");
	}

	@Override
	public void onCommandBySettings(int action) {
		requests.add("command:" + action);
	}

	@Override
	public void setKey(int value) {
		requests.add("key:" + value);
	}

	@Override
	public String getBasePackageVersion() {
		return "2.0.0";
	}

	@Override
	public int getBasePackageVersionCode() {
		return 200;
	}

	@Override
	public String getDeviceInfo(int type) {
		return type == 1 ? "02:00:00:00:00:01" : "02:00:00:00:00:02";
	}

	@Override
	public String getTipString() {
		return "双击屏幕打开菜单";
	}
}
