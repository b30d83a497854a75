package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * A stand-in of the GDT SDK's banner, a real view: no network; loading answers on the main looper
 * (received for a non-empty posId, the error for an empty one), a tap on the view is a click and
 * a long press is the banner's close. It never refreshes by itself; after destroy it answers
 * nothing.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UnifiedBannerView.this.listener != null) {
                    UnifiedBannerView.this.listener.onADClicked();
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (UnifiedBannerView.this.listener != null) {
                    UnifiedBannerView.this.listener.onADClosed();
                }
                return true;
            }
        });
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(4001, "posId is empty"));
                } else {
                    listener.onADReceive();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
