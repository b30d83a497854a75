package com.elvatix.adunion.listener;

import android.view.View;

/**
 * The game's callback for banners (onLoaded, onFailed, onClicked, onClosed) and interstitials
 * (onAdLoaded, onAdShow, onAdError, onAdClicked, onAdClosed). Every method does nothing unless
 * overridden, so a game overrides those of its ad kind.
 */
public interface AdCallback {
    /**
     * Banner loaded; the game adds the view to its layout.
     */
    default void onLoaded(View view) {
    }

    /**
     * Banner failure; interstitials report theirs through onAdError.
     */
    default void onFailed(String message) {
    }

    default void onClicked() {
    }

    default void onClosed() {
    }

    default void onAdLoaded() {
    }

    default void onAdShow() {
    }

    /**
     * Interstitial failure; banners report theirs through onFailed.
     */
    default void onAdError(String message) {
    }

    default void onAdClicked() {
    }

    default void onAdClosed() {
    }
}
