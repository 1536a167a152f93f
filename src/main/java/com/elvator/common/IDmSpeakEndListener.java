package com.elvator.common;

/**
 * Told when a speech request ends; finishedType is one of SessionManager.FINISH_*.
 */
public interface IDmSpeakEndListener {
	void onFinished(int uniqueId, int finishedType);
}
