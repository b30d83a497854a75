/*
 * Loads one banner through MBBannerView and acts as its BannerAdListener. loadAd checks the
 * activity and the SDK class. createBannerView then builds the view on first use, initializes it
 * with the position's placement and unit ids, sets the listener and starts the load. Success hands
 * the view to the caller through a posted Runnable, failures and clicks are passed on, and a
 * banner close releases the view so the next load starts from a new one. Each load replaces the
 * callback field, so listener events go to the latest caller.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lib.common.android.util.ReflectUtils;
import lib.core.android.util.DensityUtils;
import lib.common.android.util.Logger;
import lib.core.android.util.ObjectUtils;
import lib.support.common.util.ThreadUtils;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.core.report.AdEventReporter;

public class MintegralBannerAd extends BaseBannerAd implements BannerAdListener {
    private static final String TAG = "b$e";
    /**
     * Null until the first load and again after onCloseBanner; otherwise the same instance is
     * reused across loads.
     */
    private MBBannerView bannerView;
    private Activity activity;
    private AdCallback callback;



    private void createBannerView() {
        // The view is created once and reused until a close releases it. Each load calls init()
        // again with the current position ids.
        if (bannerView == null) {
            bannerView = new MBBannerView(activity);
            // The layout size is 320 by 50 passed through DensityUtils.dp2px, the same 320 and 50
            // given to the BannerSize below.
            bannerView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtils.dp2px(activity, 320f), DensityUtils.dp2px(activity, 50f)));
        }
        Logger.debug(TAG, "unityId = " + position.unitId);
        bannerView.init(new BannerSize(4, 320, 50), position.placementId, position.unitId);

        // The listener and settings are applied on every load, before load(), so a reused view is
        // set up the same way as a new one.
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setRefreshTime(0);
        bannerView.setBannerAdListener(this);
        bannerView.load();
    }


    @Override
    protected void loadAd(AdCallback callback) {
        activity = getActivity();
        this.callback = callback;

        if (activity == null) {
            callback.onFailed(ErrorMessages.loadFailureMessage("Banner", "Activity is null"));
            return;
        }
        // Checks for the SDK class before any Mintegral view is built, so a missing SDK becomes a
        // failure callback.
        // 检查的类不存在，直接返回
        if (ReflectUtils.isClassMissing("com.mbridge.msdk.out.MBBannerView")) {
            // if not success, notify the client
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFailed(ErrorMessages.loadFailureMessage("Banner", ErrorMessages.missingSdkMessage("com.mbridge.msdk.out.MBBannerView")));
            }
            return;
        }

        // 开始加载
        createBannerView();
    }


    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
        // The SDK gives no numeric code here, so the no-code form is used: "Banner ad load failed,
        // message = " followed by the SDK's text.
        String msg = ErrorMessages.loadFailureMessage("Banner", errorMsg);
        Logger.info(TAG, msg);
        if (ObjectUtils.isNotNull(callback)) {
            callback.onFailed(msg);
        }
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        // bannerView is read when the Runnable runs, and the load report is sent only if a
        // callback is set.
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

    /**
     * Impressions are not reported; of the listener events, only load success and click reach
     * AdEventReporter.
     */
    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if (ObjectUtils.isNotNull(callback)) {
            callback.onClicked();
            AdEventReporter.reportClick(position, "1");
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {

    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {

    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {
        // The view is released and detached from its parent before onClosed, so the caller gets a
        // removed view. The next load creates a new view.
        bannerView.release();
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
        if (ObjectUtils.isNotNull(callback)) {
            callback.onClosed();
        }
    }
}
