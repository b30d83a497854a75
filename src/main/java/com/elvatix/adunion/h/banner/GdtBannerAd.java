/*
 * Loads one banner through UnifiedBannerView and acts as that view's listener, turning its events
 * into AdCallback calls and report events. loadAd checks the activity and that the SDK class is
 * present, then builds a new view and calls loadAD. onADReceive hands that view to the caller,
 * onNoAD turns the AdError into a failure message, and clicks and closes are passed on. Each load
 * replaces the callback field, so events go to the latest caller.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;
import android.view.ViewGroup;

import lib.common.android.util.ReflectUtils;
import lib.common.android.util.Logger;
import lib.core.android.util.ObjectUtils;
import lib.support.common.util.ThreadUtils;

import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd extends BaseBannerAd implements UnifiedBannerADListener {

    private static final String TAG = "b$d";
    private Activity activity;
    private AdCallback callback;
    /**
     * The view handed to the caller on load; the next createBannerView detaches and destroys this
     * same object.
     */
    private UnifiedBannerView bannerView = null;

    private UnifiedBannerView createBannerView() {
        // The old view is detached from its parent if it still has one, and destroyed.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Built with the current position's unitId and this object as the listener, so all SDK
        // events arrive at the methods below.
        bannerView = new UnifiedBannerView(activity, position.unitId, this);
        bannerView.setRefresh(0);
        return bannerView;
    }


    @Override
    protected void loadAd(AdCallback callback) {
        activity = getActivity();
        this.callback = callback;

        if (activity == null) {
            callback.onFailed(ErrorMessages.loadFailureMessage("Banner", "Activity is null"));
            return;
        }

        // 检查gdt的类是否正常
        if (ReflectUtils.isClassMissing("com.qq.e.ads.banner2.UnifiedBannerView")) {
            // if not success, notify the client
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFailed(ErrorMessages.loadFailureMessage("Banner", ErrorMessages.missingSdkMessage("com.qq.e.ads.banner2.UnifiedBannerView")));
            }
            return;
        }

        // 开始发起请求
        createBannerView().loadAD();
    }


    @Override
    public void onADReceive() {
        // onLoaded and the load report run in a posted Runnable, not in the SDK callback itself;
        // the report is skipped when no callback is set.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onLoaded(bannerView);
                    AdEventReporter.reportLoadSuccess(position, "1");
                }
            }
        });
    }

    @Override
    public void onADClosed() {
        if (ObjectUtils.isNotNull(callback)) {
            callback.onClosed();
        }
    }

    @Override
    public void onADExposure() {
        Logger.debug("GDT", "onADExposure");
    }

    @Override
    public void onADClicked() {
        if (ObjectUtils.isNotNull(callback)) {
            callback.onClicked();
            AdEventReporter.reportClick(position, "1");
        }
    }

    /**
     * Leaving the app follows a click that onADClicked has already delivered and reported.
     */
    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adError == null) {
            return;
        }
        // For example, code 100 with message "x" gives "Banner ad load failed, error code = 100,
        // message = x".
        String errorMsg = ErrorMessages.loadFailureWithCodeMessage("Banner", adError.getErrorCode(), adError.getErrorMsg());
        Logger.info(TAG, errorMsg);

        if (ObjectUtils.isNotNull(callback)) {
            callback.onFailed(errorMsg);
        }
    }
}
