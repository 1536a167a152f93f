package com.elvator.phoneapp;

/** Registered by the app; the screen reader calls it when a speech ends. */
interface ISpeakServiceCallback {
    void speakEnded();
}
