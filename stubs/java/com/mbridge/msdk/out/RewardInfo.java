package com.mbridge.msdk.out;

/**
 * A stand-in of the Mintegral SDK's reward info on close.
 */
public class RewardInfo {

    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    @Override
    public String toString() {
        return "RewardInfo{completeView=" + completeView + "}";
    }
}
