package com.elvatix.adunion.listener;

/**
 * The game's callback for a reward video; called on the main thread.
 */
public interface RewardCallback {
    void onLoad();

    void onShow();

    void onClick();

    void onClose();

    /**
     * The video played to the end: the player has earned the reward.
     */
    void onVideoAdComplete();

    void onError(String message);
}
