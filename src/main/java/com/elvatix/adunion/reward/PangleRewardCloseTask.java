/*
 * Posted after a reward ad closes, it requests a new ad for the same position through the ad
 * object that loaded the closed one and reports that request.
 */
package com.elvatix.adunion.reward;

import com.elvatix.adunion.core.report.AdEventReporter;

class PangleRewardCloseTask implements Runnable {

    final PangleRewardInteractionListener interactionListener;

    PangleRewardCloseTask(PangleRewardInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void run() {
        // The ad and position are reached through the chain from the interaction listener to the
        // load listener that attached it.
        PangleRewardLoadListener loadListener = interactionListener.loadListener;
        loadListener.rewardAd.requestAd(loadListener.adPosition);
        AdEventReporter.reportRequest(loadListener.adPosition, "5");
    }
}
