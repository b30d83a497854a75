package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A stand-in of the Pangle SDK's express (banner) ad: rendering answers on the main looper with a
 * real view of the requested size, a tap on that view is a click and a long press is the user's
 * dislike (close) with its first reason. It opens pages, never downloads, and is one ad, so there
 * is nothing to slide. After destroy it answers nothing.
 */
public class TTNativeExpressAd {

    /**
     * The ad opens a page in the browser.
     */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final View expressView;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        expressView = new View(context);
        expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, getInteractionType());
                }
            }
        });
        expressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dislike != null) {
                    dislike.onShow();
                    dislike.onSelected(0, "Not interested", false);
                }
                return true;
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void destroy() {
        listener = null;
        dislike = null;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(expressView, width, height);
                }
            }
        });
    }
}
