package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A stand-in of the Mintegral SDK's banner, a real view: no network; loading answers on the main
 * looper (loaded for a non-empty unit id, the error for an empty one), a tap on the view is a
 * click and, when the close button is allowed, a long press is that button. It never refreshes by
 * itself; after release it answers nothing.
 */
public class MBBannerView extends FrameLayout {

    private MBridgeIds ids;
    private String unitId;
    private BannerAdListener listener;
    private boolean closeButton;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ids);
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null && closeButton) {
                    listener.onCloseBanner(ids);
                }
                return closeButton;
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        closeButton = allow;
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || released) {
                    return;
                }
                if (unitId == null || unitId.isEmpty()) {
                    listener.onLoadFailed(ids, "unit id is empty");
                } else {
                    listener.onLoadSuccessed(ids);
                }
            }
        });
    }

    public void release() {
        released = true;
        listener = null;
    }
}
