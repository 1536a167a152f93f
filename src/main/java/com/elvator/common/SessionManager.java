/*
 * Lazily created singleton that fronts a remote ISpeakService for speech, sound effects, shared
 * settings, device info and accessibility-node actions. It reaches the service through the
 * SpeakComponent it owns. Most instance methods fetch the service, call it, print and swallow
 * RemoteException, and fall back to a caller default or a fixed value when the service is null or
 * the call fails. The static startRead helpers speak on the normal independent voice and, when
 * speech ends, run a callback and stop the shared AudioTrack. The NoBindService methods skip the
 * binder and send an explicit intent to the speak-service package instead. setSpeakService wires
 * the binder, derives the app's speech prefix, registers a callback that reloads configuration,
 * and loads the local config flags.
 */
package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.RemoteException;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.elvator.phoneapp.IActionFinishedCallback;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ISpeakServiceCallback;

import java.lang.reflect.Method;

/**
 * 单例类，管理APP与点明辅助TTS服务的数据通讯
 *
 */
public class SessionManager {

    /**
     * Finish types handed to IDmSpeakEndListener.onFinished; the Runnable-based speak helpers
     * compare against FINISH_NORMAL to decide whether to run their follow-up.
     */
    public static final int FINISH_NORMAL = 0;// 正常播读完成
    public static final int FINISH_INTERRUPT_BY_QUEUE_TAG = 1;// 指定的内部ID被取消
    public static final int FINISH_INTERRUPT_BY_USER = 2;// 被用户按键取消
    public static final int FINISH_INTERRUPT_BY_PHONE_RING = 3;// 用户打入电话

    public static final int FINISH_INTERRUPT_BY_QUEUE_EXCEPTION = 10;    //传入了不合法的ID
    /**
     * Queue modes; the four-argument speak passes its queueMode argument straight through to
     * SpeakComponent.
     */
    public static final int QUEUE_FLUSH = 0;        //立即播读命令
    public static final int QUEUE_ADD = 1;            //加入队列尾的播读命令
    public static final int QUEUE_INTERRUPT = 2;    //中断当前的命令
    public static final int QUEUE_UNINTERRUPTIBLE = 3;    //不可中断的命令
    /**
     * Request codes, each a distinct int; the REQUEST_TOUCHEXPLORE_ENABLE/DISABLE pair further
     * down reuses the values 1 and 2 for a separate purpose, so codes must not be compared across
     * groups.
     */
    public static final int REQUEST_STOP_CURRENT = 1;// 停止当前语音播报命令
    public static final int REQUEST_STOP_ALL = 2;// 停止所有语音播报命令

    public static final int REQUEST_ACCEPT_PHONE_CALL = 3;
    // 调整屏幕亮度
    public static final int REQUEST_SCREEN_DIM = 4;
    public static final int REQUEST_SCREEN_BRIGHTNESS = 5;

    public static final int REQUEST_SCREEN_SWITCH = 6;
    public static final int REQUEST_REJECT_PHONE_CALL = 7;

    // 设置辅助功能服务 FLAG_RETRIEVE_INTERACTIVE_WINDOWS
    public static final int REQUEST_SET_FLAG_RETRIEVE_INTERACTIVE_WINDOWS = 8;
    public static final int REQUEST_CLEAR_FLAG_RETRIEVE_INTERACTIVE_WINDOWS = 9;

    public static final int REQUEST_TOUCHEXPLORE_SUSPEND = 10;
    public static final int REQUEST_TOUCHEXPLORE_RESUME = 11;

    /**
     * Used both as the intent action prefix and as the explicit target package in
     * getIntentOfSpeakService, so intents only resolve inside that package.
     */
    public static final String DMSPEAK_SERVICE_PKG_NAME = "com.elvator.phoneapp";

    public static final String DMSPEAK_SERVICE_ACTION = DMSPEAK_SERVICE_PKG_NAME + ".SpeakServiceForApp";
    public static final String TAG = SessionManager.class.getSimpleName();

    /**
     * Voice channels passed to the speak calls; VOICE_TYPE_NUM equals the count of the four types
     * 0..3, so any new type must bump it.
     */
    public static final int VOICE_TYPE_MAIN = 0;
    public static final int VOICE_TYPE_NORMAL_INDEPENDENT = 1;
    public static final int VOICE_TYPE_PRIORITY_INDEPENDENT = 2;
    public static final int VOICE_TYPE_SPECIAL = 3;
    public static final int VOICE_TYPE_NUM = 4;

    public static final int REQUEST_NOTIFY_CALL_BUTTON_PRESS = 12;
    public static final int REQUEST_NOTIFY_CALL_BUTTON_RELEASE = 13;

    /**
     * Status values; requestAction and requestJsonAction start from REQUEST_ACTION_ERROR and keep
     * it whenever the service is absent or the remote call throws.
     */
    public static final int REQUEST_ACTION_OK = 0;
    public static final int REQUEST_ACTION_ERROR = -1;
    public static final int REQUEST_ACTION_ACCEPTTED = 1;
    public static final int REQUEST_TOUCHEXPLORE_ENABLE = 1;
    public static final int REQUEST_TOUCHEXPLORE_DISABLE = 2;
    /**
     * Values for powerCheckCurrentStep, whose initial 0 matches CHECK_POWER_IDLE.
     */
    public static final int CHECK_POWER_IDLE = 0;
    public static final int CHECK_POWER_BUTTON = 1;
    public static final int CHECK_POWER_CONFIRM_DLG_BUTTON = 2;

    public static int DELAY_MILLIS = 5000;

    /**
     * Shared track created on the first startRead, startReadContent or startReadNow call; their
     * end listeners stop it only while it is playing.
     */
    public static AudioTrack mAudio = null;
    private static int mStreamType = AudioManager.STREAM_MUSIC;// 默认保存为music音频
    /**
     * Together with mono 16-bit PCM these fix the track format: 16000 samples of 2 bytes each is
     * 32000 bytes per second of audio.
     */
    private static int mSampleRate = 16000;                // 单位Hz
    /**
     * Starting buffer size; initAudioTrack raises it to the platform minimum when that minimum is
     * larger, and never lowers it.
     */
    private static int mBuffSize = 8192;    // 声音对象缓冲区大小

    /**
     * Set on the first getInstance call; both the static helpers and instance callers go through
     * that one object.
     */
    private static SessionManager mInstance;

    private AccessibilityManager mAccessibilityManager = null;
    private AccessibilityManagerCompatWrapper mCompatManager = null;
    private boolean addedContactName = false;
    private boolean appInitialized = false;
    private boolean bootCompleted = false;
    /**
     * Catches every Exception rather than only RemoteException, so any failure in the remote call
     * is printed and ignored.
     */
    public void clearRemainSpeakItems() {
        try {
            ISpeakService service = getSpeakService();
            if (service != null) {
            	service.clearRemainSpeakItems();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Held only by registerRootView and returned by getRootView; SessionManager itself never reads
     * it.
     */
    private View mRootView = null;

    /**
     * Package-private state for a multi-step power-button check, read and written through the
     * package-private accessors.
     */
    private int powerCheckCurrentStep = 0;

    /**
     * Loaded from the "SerialNumberPromptEnabled" setting by initForFirstTime, default false.
     */
    private boolean serialPromptEnabled = false;

    /**
     * Loaded from "SerialNumberPromptAtFirst" by initForFirstTime; it keeps true until the service
     * supplies another value.
     */
    private boolean promptAtFirst = true;

    /**
     * Owns the binder connection; every remote call here ultimately goes through its
     * getSpeakService.
     */
    private final SpeakComponent mSpeakComponent = new SpeakComponent();

    /**
     * Creates the AudioTrack on first use, then speaks the prefixed text on the normal independent
     * voice. The runnable runs for every finish type, including user interruption, unlike
     * speakNowWithRunnable.
     */
    public static void startRead(String str, Runnable runnable) {
        if (mAudio == null)
            initAudioTrack();
        getInstance().mSpeakComponent.speak(VOICE_TYPE_NORMAL_INDEPENDENT, DMApkIds.getApkPrefix() + str, new IDmSpeakEndListener() {
            @Override
            public void onFinished(int uniqueId, int finishedType) {
                if (runnable != null) {
                    runnable.run();
                }
                // The play-state check keeps a track that never started, or was already stopped,
                // from being stopped again.
                if (mAudio != null && mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudio.stop();
                }
            }
        });
    }

    /**
     * VOICE_TYPE_NORMAL_INDEPENDENT is the type that startRead, startReadContent and startReadNow
     * speak with, so only those reads are stopped here.
     */
    public static void stopCurrentReading() {
        getInstance().stopIndependent(VOICE_TYPE_NORMAL_INDEPENDENT, FINISH_INTERRUPT_BY_USER);
        if (mAudio != null && mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mAudio.stop();
        }
    }


    private SessionManager() {
    }

    /**
     * Differs from startRead only by calling speakNowToEnd on the component; the end handling is
     * identical.
     */
    public static void startReadContent(String content, final Runnable runnable) {
        if (mAudio == null)
            initAudioTrack();
        getInstance().mSpeakComponent.speakNowToEnd(VOICE_TYPE_NORMAL_INDEPENDENT, DMApkIds.getApkPrefix()+content, new IDmSpeakEndListener() {
            @Override
            public void onFinished(int uniqueId, int finishedType) {
                if (runnable != null) {
                    runnable.run();
                }
                if (mAudio != null && mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudio.stop();
                }
            }
        });

    }

    /**
     * Same as startRead but issued through SpeakComponent.speakNow.
     */
    public static void startReadNow(String noticeTitle, final Runnable runnable) {
        if (mAudio == null)
            initAudioTrack();

        getInstance().mSpeakComponent.speakNow(VOICE_TYPE_NORMAL_INDEPENDENT, DMApkIds.getApkPrefix()+noticeTitle, new IDmSpeakEndListener() {
            @Override
            public void onFinished(int uniqueId, int finishedType) {
                if (runnable != null) {
                    runnable.run();
                }
                if (mAudio != null && mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudio.stop();
                }
            }
        });
    }

    /**
     * Returns dft both when no service is bound and when the remote call throws, so callers cannot
     * tell a stored value equal to dft from a failure.
     */
    public boolean GBool(String name, boolean dft) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                return service.GBool(name, dft);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }


    public int GInt(String name, int dft) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                return service.GInt(name, dft);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * The GMem/PMem family uses separate remote calls from the G/P family; neither its getters nor
     * its setters touch mSettingsChanged.
     */
    public boolean GMemBool(String key, boolean dft) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                return service.GMemBool(key, dft);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    public int GMemInt(String key, int dft) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                return service.GMemInt(key, dft);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    public String GMemString(String key, String dft) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                return service.GMemString(key, dft);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    public String GString(String name, String dft) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                return service.GString(name, dft);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * Marks settings dirty before the remote write and only when a service exists, so a write that
     * then throws still makes the next saveToFile ask the service to save. With no service bound,
     * nothing is marked or written.
     */
    public void PBool(String name, boolean value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            mSettingsChanged = true;

            try {
                service.PBool(name, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void PInt(String name, int value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            mSettingsChanged = true;

            try {
                service.PInt(name, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not set mSettingsChanged, so if only PMem values change, saveToFile returns without
     * calling the service.
     */
    public void PMemBool(String key, boolean value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                service.PMemBool(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void PMemInt(String key, int value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                service.PMemInt(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void PMemString(String key, String value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                service.PMemString(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like PBool and PInt, flags the settings dirty so saveToFile will persist the change.
     */
    public void PString(String name, String value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            mSettingsChanged = true;
            try {
                service.PString(name, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports only what setBootCompleted recorded; the flag never goes back to false.
     */
    public boolean bootCompleted() {
        return bootCompleted;
    }

    /**
     * Sent as a started-service intent with an "ExtraCommand" extra, so it works without the
     * binder; a null context silently does nothing.
     */
    public void cleanAllTranslationData(Context ctx) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        uiReqIntent.putExtra("ExtraCommand", "CleanTranslationData");
        ctx.startService(uiReqIntent);
    }


    /**
     * Only records the flag for isInQuitMode; no other behaviour in this class depends on it.
     */
    public void enterIntoQuitMode(boolean bEnter) {
        mEnterQuitMode = bEnter;
    }

    public void exportAllTranslationData(Context ctx) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        uiReqIntent.putExtra("ExtraCommand", "ExportTranslationData");
        ctx.startService(uiReqIntent);
    }

    /**
     * Returns false when no service is bound, the call throws, or the service reports failure; the
     * three cases look the same to the caller.
     */
    public boolean findNodeAndPerformAction(String text, String contentDesc, String idStr, String classNameStr,
                                            int action) {
        boolean retValue = false;
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                retValue = service.findNodeAndPerformAction(text, contentDesc, idStr, classNameStr, action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return retValue;
    }

    /**
     * Same fallback rules as findNodeAndPerformAction; the parent is located by class, depth, id
     * and child index, and the child by text, class and depth.
     */
    public boolean findNodeByParentAndPerformAction(String classNameParent, int depthParent, String idStrParent,
                                                    int childIndexParent, String textChild, String classNameChild, int depthChild, int action) {
        boolean retValue = false;
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                retValue = service.findNodeByParentAndPerformAction(classNameParent, depthParent, idStrParent,
                        childIndexParent, textChild, classNameChild, depthChild, action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }

    /**
     * Falls back to "1.0.0" when no service is bound or the call throws.
     */
    public String getBasePackageVersion() {
        String version = "1.0.0";

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                version = service.getBasePackageVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    /**
     * Falls back to 1 under the same conditions as getBasePackageVersion.
     */
    public int getBasePackageVersionCode() {
        int version = 1;

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                version = service.getBasePackageVersionCode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return version;
    }


    /**
     * Empty string when the service is missing or the call fails; the selector passed to
     * getDeviceInfo differs from the one getMacAddress uses.
     */
    public String getBtAddress() {
        String address = "";

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                address = service.getDeviceInfo(2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return address;
    }


    public boolean getConfigPromptAtFirst() {
        return promptAtFirst;
    }


    public boolean getConfigSerialPromptEnabled() {
        return serialPromptEnabled;
    }


    public boolean getConfigSpeakEffect() {
        return toSpeakEffect;
    }


    public boolean getConfigVibrate() {
        return toVibrate;
    }

    /**
     * Whatever registerCurrentTouchFormActivity last stored; null until then.
     */
    public TouchFormActivity getCurrentTouchFormActivity() {
        return mCurrentTouchFormActivity;
    }

    /**
     * getSpeakService delegates here, so the two accessors always return the same binder.
     */
    public ISpeakService getISpeakService() {
        return mSpeakComponent.getSpeakService();
    }


    /**
     * -1 until setListRowCountInPage is called, so callers must treat negative values as unset.
     */
    public int getListRowCountInPage() {
        return mRowCountInOnePage;
    }

    public String getMacAddress() {
        String address = "";

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                address = service.getDeviceInfo(1);// mac
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return address;
    }

    int getPowerCheckCurrentStep() {
        return powerCheckCurrentStep;
    }

    /**
     * Returns 0 both for an empty queue and when the service cannot be reached.
     */
    public int getRemainSpeakItemCount() {
        int count = 0;

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                count = service.getRemainSpeakItemCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return count;
    }


    public String getResourceFilePathname() {
        return mResourceIrfFilePathname;
    }

    /**
     * Checks the component's connected state rather than the binder for null; when disconnected it
     * starts a reconnect and returns null immediately, so callers must retry later. A
     * RemoteException also yields null.
     */
    public String getRoot() {
        if (mSpeakComponent.isSpeakServiceConnected()) {
            ISpeakService speakService = getSpeakService();
            try {
                return speakService.getRootNode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            mSpeakComponent.retryConnect();
        }
        return null;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Both dimensions are 0 until setScreenSize runs.
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }


    public boolean getScreenOnStatus() {
        return mScreenOnStatus;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public ISpeakService getSpeakService() {
        return getISpeakService();
    }


    public String getStokePath1() {
        return mStrokePath1;
    }


    public String getStokePath2() {
        return mStrokePath2;
    }

    /**
     * Returns null when no service is bound or the remote call fails.
     */
    public String getTipString() {
        String version = null;

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                version = service.getTipString();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return version;
    }


    public WebView getWebView() {
        return mWebView;
    }

    public boolean hasAddedContactName() {
        return addedContactName;
    }


    public boolean hasAppInitialized() {
        return appInitialized;
    }


    /**
     * Reports only what setGotRootPermission stored; default false.
     */
    public boolean hasRootPermission() {
        return mGotRootPermission;
    }


    /**
     * Passes the zip path in "CommandParameter" next to the command; a null context skips sending.
     */
    public void importTranslationData(Context ctx, String zipFile) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        uiReqIntent.putExtra("ExtraCommand", "ImportTranslationData");
        uiReqIntent.putExtra("CommandParameter", zipFile);
        ctx.startService(uiReqIntent);
    }


    /**
     * The context must be non-null here; isTouchExplorationEnabled rebuilds both managers lazily
     * if this was never called.
     */
    public void initialize(Context ctx) {
        mAccessibilityManager = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        mCompatManager = new AccessibilityManagerCompatWrapper(mAccessibilityManager);
    }

    public boolean isFirstTimeToUseVoiceInput() {
        return mFirstTimeToUseVoiceInput;
    }


    public boolean isInQuitMode() {
        return mEnterQuitMode;
    }

    /**
     * Falls back to Util.currentContext to obtain the manager, and returns false when no manager
     * can be built. Both accessibility and touch exploration must be on, so a device with
     * accessibility off reports false.
     */
    public boolean isTouchExplorationEnabled() {
        if (Util.currentContext != null && mAccessibilityManager == null) {
            mAccessibilityManager = (AccessibilityManager) Util.currentContext
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        if (mCompatManager == null && mAccessibilityManager != null) {
            mCompatManager = new AccessibilityManagerCompatWrapper(mAccessibilityManager);
        }

        if (mAccessibilityManager == null || mCompatManager == null) {
            return false;
        }

        return mAccessibilityManager.isEnabled() && mCompatManager.isTouchExplorationEnabled();
    }


    public boolean notToShowInputMethodForFirstTime() {
        return notToShowInputMethod;
    }

    /**
     * Fire-and-forget; a missing service or remote failure is ignored.
     */
    public void notifyAccessibilityDataUpdated() {

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                service.notifyAccessibilityDataUpdated();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Despite its name, runs on every notifyConfigChanged, so these four flags are reloaded on
     * each config change. The defaults apply when no service is connected.
     */
    private void initForFirstTime() {
        toVibrate = getInstance().GBool("VibrateWithVoice", false);
        toSpeakEffect = getInstance().GBool("EffectPromptOn", true);

        serialPromptEnabled = getInstance().GBool("SerialNumberPromptEnabled", false);
        promptAtFirst = getInstance().GBool("SerialNumberPromptAtFirst", true);
    }


    /**
     * Order matters: the local flags are reloaded first, then the cursor gestures, then the app
     * hook, so the hook sees the fresh values.
     */
    public void notifyConfigChanged() {
        initForFirstTime();

        SingtonSettings.getInstance().initCursorMovementGestures();

        if (mAdditionalUpdate != null)
            mAdditionalUpdate.doUpdate();
    }


    /**
     * Holds only one hook; registering another replaces the previous one, and null turns the hook
     * off.
     */
    public void registerAdditionalUpdate(additionalUpdate au) {
        mAdditionalUpdate = au;
    }

    public void registerCurrentTouchFormActivity(TouchFormActivity activity) {
        mCurrentTouchFormActivity = activity;
    }


    public void registerRootView(View root) {
        mRootView = root;
    }


    public void registerWebView(WebView webview) {
        mWebView = webview;
    }

    /**
     * Started-service intent like the translation commands; no binder needed.
     */
    public void removeUserKeyIfExpired(Context ctx) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        uiReqIntent.putExtra("ExtraCommand", "removeUserKeyIfExpired");
        ctx.startService(uiReqIntent);
    }


    /**
     * The listener is wrapped in a binder stub, so onFinished comes back through the service and
     * may run on a binder thread rather than the main thread. A null listener is allowed and
     * simply ignored.
     */
    public int requestAction(int action, final IRequestActionListener listener) {
        int status = REQUEST_ACTION_ERROR;

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                status = service.requestAction(action, new IActionFinishedCallback.Stub() {
                    public void onFinished(int actionId) throws RemoteException {
                        if (listener != null)
                            listener.onFinished(actionId);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Same contract as requestAction, with the request described by a JSON string.
     */
    public int requestJsonAction(String json, final IRequestActionListener listener) {
        int status = REQUEST_ACTION_ERROR;

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                status = service.requestJsonAction(json, new IActionFinishedCallback.Stub() {
                    public void onFinished(int actionId) throws RemoteException {
                        if (listener != null)
                            listener.onFinished(actionId);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns the service's answer, or null when unavailable or failed; the listener receives a
     * status int through the same stub pattern.
     */
    public String requestJsonQuery(String json, final IRequestActionListener listener) {
        String retValue = null;

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                retValue = service.requestJsonQuery(json, new IActionFinishedCallback.Stub() {
                    public void onFinished(int status) throws RemoteException {
                        if (listener != null)
                            listener.onFinished(status);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }


    /**
     * Clears the dirty flag without saving, so changes made since the last save will not be
     * persisted by the next saveToFile.
     */
    public void resetRemoteSettings() {
        mSettingsChanged = false;
    }


    public void retryConnect() {
        mSpeakComponent.retryConnect();
    }

    /**
     * Does nothing when no service is bound, leaving the flag set for a later call. Otherwise the
     * flag is cleared before the remote save, so a save that throws is not retried automatically.
     */
    public void saveToFile() {
        ISpeakService service = getSpeakService();
        if (service != null) {
            if (!mSettingsChanged)
                return;

            mSettingsChanged = false;

            try {
                service.saveToFile();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the action code to the service's onCommandBySettings; failures are printed only.
     */
    public void sendCommandBySettings(int action) {

        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                service.onCommandBySettings(action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reflects setServiceInitalized only; no connection state is checked.
     */
    public boolean serviceInitialized() {
        return serviceInitialized;
    }


    public void setAppInitialized(boolean initialized) {
        appInitialized = initialized;
    }


    public void setBootCompleted() {
        bootCompleted = true;
    }


    public void setContactNameAddedFlag() {
        addedContactName = true;
    }

    /**
     * Stores the flag read by hasRootPermission.
     */
    public void setGotRootPermission(boolean bGet) {
        mGotRootPermission = bGet;
    }

    public void setKeyValue(int value) {
        ISpeakService service = getSpeakService();
        if (service != null) {
            try {
                service.setKey(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A negative value restores the "unset" state that getListRowCountInPage starts with.
     */
    public void setListRowCountInPage(int rowCount) {
        mRowCountInOnePage = rowCount;
    }


    public void setNotToShowInputMethodForFirstTime(boolean value) {
        notToShowInputMethod = value;
    }

    /**
     * Package-private to pair with getPowerCheckCurrentStep; no range check on step.
     */
    void setPowerCheckCurrentStep(int step) {
        powerCheckCurrentStep = step;
    }


    public void setResourceFilePathname(String pathname) {
        mResourceIrfFilePathname = pathname;
    }


    public void setScreenOnStatus(boolean status) {
        mScreenOnStatus = status;
    }


    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }


    public void setServiceInitalized(boolean status) {
        serviceInitialized = status;
    }

    /**
     * Always uses startService, unlike the speak*NoBindService methods, which broadcast on Android
     * O and later.
     */
    public void setSpeakModeNoBindService(Context ctx, boolean bSpeak) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        uiReqIntent.putExtra("SpeakMode", bSpeak ? 1 : 0);
        ctx.startService(uiReqIntent);
    }


    /**
     * The evaluation flag is first forced to true and only replaced by the service's
     * "PhoneAppIsEvaluation" value when a service exists. The prefix is computed once per process;
     * an id of 7 gives "[dm7]". With a non-null service, the shared callback is registered and the
     * config reloaded, in that order.
     */
    public void setSpeakService(ISpeakService service, Context cxt, ServiceConnection connection) {
        mSpeakComponent.setSpeakService(service, cxt, connection);
        TouchFormActivity.mStaticIsEvaluation = true;

        if (cxt != null && DMApkIds.apkPrefix == null) {
            DMApkIds.apkId = DMApkIds.getApkId(cxt.getPackageName());
            DMApkIds.apkPrefix = "[dm" + DMApkIds.apkId + "]";
        }

        if (service != null) {
            try {
                TouchFormActivity.mStaticIsEvaluation = service.GBool("PhoneAppIsEvaluation", true);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }

            try {
                service.registerCallback(mISpeakServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            notifyConfigChanged();
        }
    }

    /**
     * Lets the component reconnect with a new context without rebinding now.
     */
    public void setSpeakServiceReconnectContext(Context cxt) {
        mSpeakComponent.setContext(cxt);
    }


    /**
     * Both paths are stored together; the getters return null until this runs.
     */
    public void setStrokeRscPath(String path1, String path2) {
        mStrokePath1 = path1;
        mStrokePath2 = path2;
    }


    public void setTtsInitialized() {
        mTtsInitialized = true;
    }

    public void setVoiceInputUsed() {
        mFirstTimeToUseVoiceInput = false;
    }

    /**
     * The enum's mIndexValue is what goes over the binder. When not connected, the effect is
     * dropped, not queued, and a reconnect is started.
     */
    public void soundNow(Util2.EffectType effect, boolean bPlaySound) {
        if (mSpeakComponent.isSpeakServiceConnected()) {
            ISpeakService service = getSpeakService();
            try {
                service.SpeakEffect(effect.mIndexValue, bPlaySound);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            mSpeakComponent.retryConnect();
        }
    }

    /**
     * Unlike the other speak wrappers, adds no app prefix; the text goes to the component exactly
     * as given.
     */
    public int speak(int queueMode, String text, int voiceType, final ISpeakCallback callback) {
        return mSpeakComponent.speak(queueMode, text, voiceType, callback);
    }

    /**
     * The caller supplies the prefix explicitly instead of using DMApkIds.getApkPrefix().
     */
    public void speakEffectByIndex(String apkPrefix, int effectIndex) {
        if (mSpeakComponent.isSpeakServiceConnected()) {
            ISpeakService service = getSpeakService();
            try {
                service.SpeakEffectByIndex(apkPrefix, effectIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            mSpeakComponent.retryConnect();
        }
    }

    /**
     * Prepends the app prefix before handing off to the component's flush call.
     */
    public int speakFlush(int voiceType, String text, final IDmSpeakEndListener l) {
        return mSpeakComponent.speakFlush(voiceType, DMApkIds.getApkPrefix()+text, l);
    }

    /**
     * Computes the prefix itself because setSpeakService may not have run in this process. On
     * Android O and later the intent is broadcast instead of starting a service.
     */
    public void speakIndependentNoBindService(Context ctx, String speakStr) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        if (DMApkIds.apkPrefix == null) {
            DMApkIds.apkId = DMApkIds.getApkId(ctx.getPackageName());
            DMApkIds.apkPrefix = "[dm" + DMApkIds.apkId + "]";
        }

        uiReqIntent.putExtra("speakIndependent", DMApkIds.getApkPrefix() + speakStr);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.sendBroadcast(uiReqIntent);
        } else {
            ctx.startService(uiReqIntent);
        }
    }

    /**
     * Main voice with no end listener; the return value is whatever id the component assigns.
     */
    public int speakNow(String text) {
        return speakNow(VOICE_TYPE_MAIN, text, null);
    }

    public void speakNowNoBindService(Context ctx, String speakStr) {
        if (ctx == null)
            return;

        Intent uiReqIntent = getIntentOfSpeakService();
        if (DMApkIds.apkPrefix == null) {
            DMApkIds.apkId = DMApkIds.getApkId(ctx.getPackageName());
            DMApkIds.apkPrefix = "[dm" + DMApkIds.apkId + "]";
        }

        uiReqIntent.putExtra("speakNow", DMApkIds.getApkPrefix() + speakStr);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.sendBroadcast(uiReqIntent);
        } else {
            ctx.startService(uiReqIntent);
        }
    }

    /**
     * Same path as speakUninterruptCurrent(text), both using the three-argument component speak.
     */
    public int speakNowNoInterruptCurrent(String text) {
        return speakUninterruptCurrent(VOICE_TYPE_MAIN, text, null);// 播放提示信息,自己要求不能被打断
    }

    public int speakNowToEnd(String text) {
        return speakNowToEnd(VOICE_TYPE_MAIN, text, null);
    }

    /**
     * Same delivery rules as speakNowNoBindService, with a "speakNowToEnd" extra.
     */
    public void speakNowToEndNoBindService(Context ctx, String speakStr) {
        if (ctx == null)
            return;

        if (DMApkIds.apkPrefix == null) {
            DMApkIds.apkId = DMApkIds.getApkId(ctx.getPackageName());
            DMApkIds.apkPrefix = "[dm" + DMApkIds.apkId + "]";
        }

        Intent uiReqIntent = getIntentOfSpeakService();
        uiReqIntent.putExtra("speakNowToEnd", DMApkIds.getApkPrefix() + speakStr);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.sendBroadcast(uiReqIntent);
        } else {
            ctx.startService(uiReqIntent);
        }
    }

    /**
     * The runnable runs only on FINISH_NORMAL; for example, a user interrupt reports 2 and the
     * runnable is skipped.
     */
    public int speakNowToEndWithRunnable(String text, final Runnable runnable) {

        return mSpeakComponent.speakNowToEnd(VOICE_TYPE_MAIN, DMApkIds.getApkPrefix()+text, new IDmSpeakEndListener() {
            @Override
            public void onFinished(int uniqueId, int finishedType) {
                if (finishedType == FINISH_NORMAL && runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Same rule as speakNowToEndWithRunnable: the runnable runs only when speech finished
     * normally.
     */
    public int speakNowWithRunnable(String text, final Runnable runnable) {

        return mSpeakComponent.speakNow(VOICE_TYPE_MAIN, DMApkIds.getApkPrefix()+text, new IDmSpeakEndListener() {
            @Override
            public void onFinished(int uniqueId, int finishedType) {
                if (finishedType == FINISH_NORMAL) {
                    if (runnable != null)
                        runnable.run();
                }
            }
        });


    }

    /**
     * Runs the runnable for any finish type, interrupted or not.
     */
    public int speakNowWithUninterruptRunnable(String text, final Runnable runnable) {//只要播就执行这个
        return mSpeakComponent.speakNow(VOICE_TYPE_MAIN, DMApkIds.getApkPrefix()+text, new IDmSpeakEndListener() {
            @Override
            public void onFinished(int uniqueId, int finishedType) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Passed straight to the component, with no app prefix added.
     */
    public void speakSample(int type, String content) {

        mSpeakComponent.speakSample(type, content);
    }


    public int speakUninterruptCurrent(String text) {
        return speakUninterruptCurrent(VOICE_TYPE_MAIN, text, null);
    }


    /**
     * value is the finish type reported to listeners on that voice; stopCurrentReading passes
     * FINISH_INTERRUPT_BY_USER.
     */
    public void stopIndependent(int voiceType, int value) {

        mSpeakComponent.stopIndependent(voiceType, value);
    }

    /**
     * True only after setTtsInitialized; never reset.
     */
    public boolean ttsInitialized() {
        return mTtsInitialized;
    }

    /**
     * These three wrappers each prepend the app prefix and forward the listener unchanged.
     */
    public int speakNow(int voiceType, String text, IDmSpeakEndListener l) {
        return mSpeakComponent.speakNow(voiceType, DMApkIds.getApkPrefix()+text, l);
    }

    public int speakNowToEnd(int voiceType, String text, IDmSpeakEndListener l) {
        return mSpeakComponent.speakNowToEnd(voiceType, DMApkIds.getApkPrefix()+text, l);
    }

    /**
     * Uses the component's three-argument speak, the same call startRead makes, on the caller's
     * voice type.
     */
    public int speakUninterruptCurrent(int voiceType, String text, IDmSpeakEndListener l) {
        return mSpeakComponent.speak(voiceType, DMApkIds.getApkPrefix()+text, l);
    }

    /**
     * Same connection handling as the two-argument soundNow, adding per-channel volumes.
     */
    public void soundNow(Util2.EffectType effect, float leftVolume, float rightVolume, boolean bPlaySound) {
        if (mSpeakComponent.isSpeakServiceConnected()) {
            ISpeakService service = getSpeakService();
            try {
                service.SpeakEffectWithMoreParameters(effect.mIndexValue, leftVolume, rightVolume, bPlaySound);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            mSpeakComponent.retryConnect();
        }
    }

    /**
     * Same logic as the no-argument overload, but it takes the manager from the caller's context
     * instead of Util.currentContext.
     */
    public boolean isTouchExplorationEnabled(Context cxt) {
        if (cxt != null && mAccessibilityManager == null) {
            mAccessibilityManager = (AccessibilityManager) cxt.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        if (mCompatManager == null && mAccessibilityManager != null) {
            mCompatManager = new AccessibilityManagerCompatWrapper(mAccessibilityManager);
        }

        if (mAccessibilityManager == null || mCompatManager == null) {
            return false;
        }

        return mAccessibilityManager.isEnabled() && mCompatManager.isTouchExplorationEnabled();
    }

    /**
     * One static stub shared by every setSpeakService call; each speakEnded notification makes the
     * singleton reload its configuration.
     */
    private static final ISpeakServiceCallback mISpeakServiceCallback = new ISpeakServiceCallback.Stub() {
        @Override
        public void speakEnded() throws RemoteException {
            getInstance().notifyConfigChanged();
        }
    };

    private boolean mEnterQuitMode = false;
    private boolean toVibrate = false;
    private boolean toSpeakEffect = true;
    private boolean notToShowInputMethod = false;
    private WebView mWebView = null;
    private boolean serviceInitialized = false;
    private boolean mGotRootPermission = false;
    private TouchFormActivity mCurrentTouchFormActivity = null;
    private String mResourceIrfFilePathname = null;
    private String mStrokePath1 = null;
    private String mStrokePath2 = null;
    private boolean mScreenOnStatus = false;
    /**
     * Cleared by setVoiceInputUsed and never set back to true.
     */
    private boolean mFirstTimeToUseVoiceInput = true;// APP启动以来是否已经使用过一次语音输入
    private boolean mTtsInitialized = false;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * -1 marks "not set yet"; see setListRowCountInPage.
     */
    private int mRowCountInOnePage = -1;
    /**
     * Dirty flag set by PBool, PInt and PString and consumed by saveToFile or resetRemoteSettings.
     */
    private boolean mSettingsChanged = false;
    private additionalUpdate mAdditionalUpdate = null;

    /**
     * Example: if the platform minimum for 16000 Hz mono 16-bit is 12288 bytes, the buffer becomes
     * 12288; if it is 4096, the buffer stays 8192. The track is created in streaming mode on the
     * music stream.
     */
    private static void initAudioTrack() {
        int currentMinSize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (currentMinSize > mBuffSize)
            mBuffSize = currentMinSize;
        mAudio = new AudioTrack(mStreamType, mSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, mBuffSize, AudioTrack.MODE_STREAM);
    }
    /**
     * A fresh Intent each call, so extras added by one command never leak into another.
     */
    public static Intent getIntentOfSpeakService() {
        Intent intent = new Intent();
        intent.setAction(DMSPEAK_SERVICE_ACTION);
        intent.setPackage(DMSPEAK_SERVICE_PKG_NAME);
        return intent;
    }
    /**
     * Hook called last in notifyConfigChanged; only one can be registered at a time.
     */
    public interface additionalUpdate {
        /**
         * 此函数在配置变更时被调用。可用于更新资源等。
         */
        public void doUpdate();
    }

    /**
     * Lazy creation with no locking; all static helpers and the service callback use this
     * instance.
     */
    public static SessionManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        mInstance = new SessionManager();

        return mInstance;
    }

    /**
     * Wraps the accessibility manager so touch-exploration state is read through a Method looked
     * up once, when the class loads, and shared by every wrapper.
     */
    public static class AccessibilityManagerCompatWrapper {
        private static final Method METHOD_isTouchExplorationEnabled =
                CompatUtils.getMethod(
                        AccessibilityManager.class, "isTouchExplorationEnabled");

        private final AccessibilityManager mManager;

        public AccessibilityManagerCompatWrapper(AccessibilityManager manager) {
            mManager = manager;
        }

        /**
         * The result of CompatUtils.invoke is cast and unboxed to boolean, with false supplied as
         * the extra argument.
         */
        public boolean isTouchExplorationEnabled() {
            return (Boolean) CompatUtils.invoke(mManager, false, METHOD_isTouchExplorationEnabled);
        }
    }
}
