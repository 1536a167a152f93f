/*
 * Shows a full-screen guide screen with the app name, version and calling activity title, speaks a
 * guide text through SessionManager, and closes when the speech callback runs or, unless forced,
 * on any touch. Every guideForFirstUsage overload funnels into the String-and-listener version,
 * which compares the version stored in default SharedPreferences under the activity identity with
 * the given one and, if newer, registers the listener and launches this activity 200 ms later.
 * guideForUsage launches it with no identity or version. On resume the activity stores the
 * version, calls the registered listener when speech ends, and drops the listener in onDestroy.
 */
package com.elvator.common.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvator.common.R;
import com.elvator.common.SessionManager;

import java.util.HashMap;

public class CommonGuideActivity extends Activity {
    private static final String PARAM_APP_NAME = "paramAppName";
    private static final String PARAM_APP_VERSION = "paramAppVer";
    private static final String PARAM_ACT_NAME = "paramActName";
    private static final String PARAM_GUIDE_STRING = "paramGuide";
    private static final String PARAM_IS_FORCED = "paramIsForced";
    private static final String PARAM_IS_FOR_FIRST_TIME = "paramIsForFirTime";
    private static final String PARAM_ACT_IDENTITY = "paramActIden";
    private static final String PARAM_ACT_VERSION = "paramActVer";
    
    
    /**
     * Static so a listener registered by the caller is still reachable from the guide activity
     * instance; keyed by activity identity, so a second registration for the same identity
     * replaces the first.
     */
    private static final HashMap<String, OnFirstTimeGuideFinishedListner> mFinishListeners =
            new HashMap<String, OnFirstTimeGuideFinishedListner>();
    
    private String mActIdentity;
    private int mActVersion;
    private String mGuideString;
    private boolean mIsForced;
    private boolean mIsForFirTime;
    
    private static final String getActivityName(Activity activity) {
        CharSequence selfActivityTitle = activity.getTitle();
        return (selfActivityTitle == null ? "" : selfActivityTitle.toString());
    }

    private static final String getAppName(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        CharSequence label = packageManager.getApplicationLabel(activity.getApplicationInfo());
        
        return (label == null ? "" : label.toString());
    }
    
    /**
     * Prefixes the version name with "v", so versionName "1.2" gives "v1.2"; a null version name
     * or a missing package gives "".
     */
    private static final String getAppVersion(Activity activity) {
        String ver = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            ver = packageInfo.versionName;
            if (ver == null) {
                return "";
            }
            ver = "v" + ver;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到本应用的包信息时返回空字符串
        }
        
        return ver;
    }
    
    /**
     * 对于某个activity，第一次使用时给出的语音提示<br />
     * 如果已经guide过，就不会再进行guide；guide之后更新PreferenceManager<br />
     * @param activity
     * @param activityIdentity
     * @param activityVersion
     * @param isForced
     * @param guideResId
     * @return true：已开始guide；false：参数无效或不需要guide。
     */
    public static final boolean guideForFirstUsage(Activity activity,
                                                       String activityIdentity,
                                                       int activityVersion,
                                                       boolean isForced,
                                                       int guideResId) {
        return guideForFirstUsage(activity, activityIdentity,
                                       activityVersion, isForced, guideResId, null);
    }
    
    /**
     * Always launches, without identity or version; with the first-time flag false, the
     * end-of-speech callback only finishes and nothing is written to preferences.
     */
    public static void guideForUsage(Activity activity, String guideString) {
        Intent intent = new Intent(activity, CommonGuideActivity.class);
        
        intent.putExtra(PARAM_APP_NAME, getAppName(activity));
        intent.putExtra(PARAM_APP_VERSION, getAppVersion(activity));
        intent.putExtra(PARAM_ACT_NAME, getActivityName(activity));
        intent.putExtra(PARAM_GUIDE_STRING, guideString);
        intent.putExtra(PARAM_IS_FORCED, false);
        intent.putExtra(PARAM_IS_FOR_FIRST_TIME, false);
        
        startGuiding(activity, intent);
    }
    
    /**
     * Fades the guide in here; the overridden finish() fades it out, so both directions use fade
     * animations.
     */
    private static final void startGuiding(Activity actFrom, Intent toCommonGuideActIntent) {
        actFrom.startActivity(toCommonGuideActIntent);
        actFrom.overridePendingTransition(android.R.anim.fade_in, 0);
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.setContentView(R.layout.common_guide_activity);
        
        TextView tvAppName = this.findViewById(R.id.tv_cg_app_name);
        TextView tvAppVer = this.findViewById(R.id.tv_cg_app_version);
        TextView tvActName = this.findViewById(R.id.tv_cg_act_name);
        
        Intent intentParams = this.getIntent();
        tvAppName.setText(intentParams.getStringExtra(PARAM_APP_NAME));
        tvAppVer.setText(intentParams.getStringExtra(PARAM_APP_VERSION));
        tvActName.setText(intentParams.getStringExtra(PARAM_ACT_NAME));
        mIsForced = intentParams.getBooleanExtra(PARAM_IS_FORCED, false);
        // The first-time flag defaults to true when absent, while a missing version reads as -1.
        mIsForFirTime = intentParams.getBooleanExtra(PARAM_IS_FOR_FIRST_TIME, true);
        mActIdentity = intentParams.getStringExtra(PARAM_ACT_IDENTITY);
        mActVersion = intentParams.getIntExtra(PARAM_ACT_VERSION, -1);
        mGuideString = intentParams.getStringExtra(PARAM_GUIDE_STRING);
    }
    
    @Override
    protected void onDestroy() {
        // For a guide started by guideForUsage the identity is null; HashMap accepts a null key,
        // so this is a no-op there.
        mFinishListeners.remove(mActIdentity);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Drops queued speech so leaving the screen stops the guide from talking on.
        SessionManager.getInstance().clearRemainSpeakItems();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // When not forced, the version is saved as soon as the screen shows, so a user who touches
        // to dismiss early still counts as guided; when forced, it is saved only in the speech
        // callback below.
        if (mIsForced == false && mIsForFirTime == true) {
            preferences.edit().putInt(mActIdentity, mActVersion).commit();
        }
        
        // The callback writes the version (again, in the unforced case), notifies the listener
        // registered for this identity, then closes the screen; only first-time guides do the
        // first two steps.
        SessionManager.getInstance().speakNowWithRunnable(mGuideString, new Runnable() {
            @Override
            public void run() {
                if (mIsForFirTime) {
                    preferences.edit().putInt(mActIdentity, mActVersion).commit();
                    OnFirstTimeGuideFinishedListner listner = mFinishListeners.get(mActIdentity);
                    if (listner != null) {
                        listner.onGuideFinished();
                    }
                }
                
                CommonGuideActivity.this.finish();
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch dismisses an unforced guide; a forced one ignores touches. Returning true
        // consumes every touch either way.
        if (mIsForced == false) {
            this.finish();
        }
        return true;
    }

    public static final boolean guideForFirstUsage(Activity activity,
            String activityIdentity,
            int activityVersion,
            boolean isForced,
            String guideString) {
            return guideForFirstUsage(activity, activityIdentity,
                           activityVersion, isForced, guideString, null);
    }
    
    /**
     * A null activity returns false before its getString is called; otherwise the resource text
     * goes to the String overload.
     */
    public static final boolean guideForFirstUsage(Activity activity,
                                                        String activityIdentity,
                                                        int activityVersion,
                                                        boolean isForced,
                                                        int guideResId,
                                                        OnFirstTimeGuideFinishedListner listener) {
        if (activity == null) {
            return false;
        }
        
        return guideForFirstUsage(activity, activityIdentity, activityVersion,
                                       isForced, activity.getString(guideResId), listener);
    }
    
    public static interface OnFirstTimeGuideFinishedListner {
        void onGuideFinished();
    }
    
    /**
     * Returns false for a null activity, a null identity or a negative version. The stored value
     * defaults to -1, so version 0 guides the first time; with 2 stored, version 2 returns false
     * and version 3 guides again.
     */
    public static final boolean guideForFirstUsage(final Activity act,
                                                        String activityIdentity,
                                                        int activityVersion,
                                                        boolean isForced,
                                                        String guideString,
                                                        OnFirstTimeGuideFinishedListner listener) {
        if (act == null
                || activityIdentity == null
                    || activityVersion < 0) {
            return false;
        }
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
        if (activityVersion > preferences.getInt(activityIdentity, -1)) {
            // The listener is registered only when a guide will actually start; a call that
            // returns false leaves the map untouched.
            if (listener != null) {
                mFinishListeners.put(activityIdentity, listener);
            }
            
            final Intent intent = new Intent(act, CommonGuideActivity.class);
            intent.putExtra(PARAM_APP_NAME, getAppName(act));
            intent.putExtra(PARAM_APP_VERSION, getAppVersion(act));
            intent.putExtra(PARAM_ACT_NAME, getActivityName(act));
            intent.putExtra(PARAM_IS_FORCED, isForced);
            intent.putExtra(PARAM_ACT_IDENTITY, activityIdentity);
            intent.putExtra(PARAM_ACT_VERSION, activityVersion);
            intent.putExtra(PARAM_GUIDE_STRING, guideString);
            intent.putExtra(PARAM_IS_FOR_FIRST_TIME, true);
            
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one. True means the launch is scheduled, not that the activity has
            // started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGuiding(act, intent);
                }
            }, 200);
            
            return true;
        }
        
        return false;
    }
}
