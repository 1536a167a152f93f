package com.elvator.phoneapp;

import com.elvator.phoneapp.IActionFinishedCallback;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakServiceCallback;

/**
 * The screen reader's speak service (action com.elvator.phoneapp.SpeakServiceForApp), with the
 * methods SessionManager and SpeakComponent call.
 */
interface ISpeakService {
    int speak(int queueMode, String text, int voiceType, ISpeakCallback callback);
    void speakSample(int type, String content);
    void stopIndependent(int voiceType, int reason);
    void clearRemainSpeakItems();
    int getRemainSpeakItemCount();
    void SpeakEffect(int effectIndex, boolean playSound);
    void SpeakEffectByIndex(String filePath, int effectIndex);
    void SpeakEffectWithMoreParameters(int effectIndex, float leftVolume, float rightVolume, boolean playSound);

    boolean GBool(String name, boolean dft);
    int GInt(String name, int dft);
    String GString(String name, String dft);
    void PBool(String name, boolean value);
    void PInt(String name, int value);
    void PString(String name, String value);
    boolean GMemBool(String key, boolean dft);
    int GMemInt(String key, int dft);
    String GMemString(String key, String dft);
    void PMemBool(String key, boolean value);
    void PMemInt(String key, int value);
    void PMemString(String key, String value);
    void saveToFile();
    void registerCallback(ISpeakServiceCallback callback);

    boolean findNodeAndPerformAction(String text, String contentDesc, String idStr, String classNameStr, int action);
    boolean findNodeByParentAndPerformAction(String classNameParent, int depthParent, String idStrParent,
            int childIndexParent, String textChild, String classNameChild, int depthChild, int action);
    int requestAction(int action, IActionFinishedCallback callback);
    int requestJsonAction(String json, IActionFinishedCallback callback);
    String requestJsonQuery(String json, IActionFinishedCallback callback);
    String getRootNode();
    void notifyAccessibilityDataUpdated();
    void onCommandBySettings(int action);
    void setKey(int value);

    String getBasePackageVersion();
    int getBasePackageVersionCode();
    String getDeviceInfo(int type);
    String getTipString();
}
