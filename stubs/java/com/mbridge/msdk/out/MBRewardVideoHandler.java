package com.mbridge.msdk.out;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A stand-in of the Mintegral SDK's reward video: no network; loading answers on the main looper
 * (loaded for a non-empty unit id, the error for an empty one); showing a loaded ad opens a
 * full-screen dialog over the handler's activity, the video plays through at once (shown, complete),
 * a tap on it is a click, and closing the dialog closes the ad; showing with no ad loaded fails.
 */
public class MBRewardVideoHandler {

    private final Context context;
    private final String unitId;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unitId == null || unitId.isEmpty()) {
                    listener.onVideoLoadFail(ids, "unit id is empty");
                    return;
                }
                ready = true;
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    public void show(String rewardId) {
        if (!ready) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onShowFail(ids, "no ad ready to show");
                }
            });
            return;
        }
        ready = false;
        Dialog screen = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View video = new View(context);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoAdClicked(ids);
            }
        });
        screen.setContentView(video);
        screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing always reports a complete view, however soon the dialog is dismissed,
                // unlike the Mintegral SDK, which reports whether the video was watched to the
                // end.
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
        screen.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(ids);
                listener.onVideoComplete(ids);
            }
        });
    }
}
