package com.galnotra.sdk;

/** A screen that shows a passing message, hidden again after the time given in milliseconds. */
public interface MessagePresenter {
    /**
     * waitingTime is an int count of milliseconds.
     */
    void showMessage(String message, int waitingTime);
}
