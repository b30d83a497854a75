package com.bytedance.sdk.openadsdk;

/**
 * A stand-in of the Pangle SDK's dislike (close) callback type.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
