package com.elvator.phoneapp;

/** Reports the result of an action the screen reader was asked to perform. */
interface IActionFinishedCallback {
    void onFinished(int status);
}
