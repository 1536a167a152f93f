package com.elvator.phoneapp;

/**
 * The end of one speech request: its id (as speak returned it) and how it ended, one of
 * SessionManager.FINISH_*.
 */
interface ISpeakCallback {
    void onFinished(int uniqueId, int finishedType);
}
