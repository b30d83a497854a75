package com.bytedance.sdk.openadsdk;

/**
 * A stand-in of the Pangle SDK's constants.
 */
public interface TTAdConstant {

    int INTERACTION_TYPE_DOWNLOAD = 4;

    enum RitScenes {
        GAME_GIFT_BONUS
    }
}
