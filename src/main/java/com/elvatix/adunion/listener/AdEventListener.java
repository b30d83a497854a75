package com.elvatix.adunion.listener;

/**
 * The game's listener for a full-screen video; called on the main thread.
 */
public interface AdEventListener {
    void onLoaded();

    void onShow();

    void onAdVideoBarClick();

    void onClose();

    /**
     * @param skipped true when the player skipped the video, false when it played to the end
     */
    void onComplete(boolean skipped);

    void onError(String message);
}
