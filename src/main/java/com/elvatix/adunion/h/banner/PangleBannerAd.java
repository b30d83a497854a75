/*
 * Loads one express banner through TTAdNative. loadAd checks the activity and two SDK classes,
 * then creates a TTAdNative for the activity, and loadExpressAd requests a single ad. When it
 * arrives, the previous ad is destroyed, listeners are bound and the ad is rendered. Only a
 * successful render counts as loaded and hands its view to the caller. Errors, empty results and
 * render failures become failure messages, clicks are passed on with a report, and a dislike
 * choice is reported as a close. All listeners read the callback field, which each load replaces.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;
import android.view.View;

import lib.common.android.util.ReflectUtils;
import lib.common.android.util.Logger;
import lib.core.android.util.ObjectUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.core.report.AdEventReporter;

import java.util.List;

public class PangleBannerAd extends BaseBannerAd {
    private static final String TAG = "b$f";
    private TTAdNative adNative = null;
    private AdCallback callback;
    /**
     * Kept between loads; it is the ad whose listeners were bound most recently.
     */
    private TTNativeExpressAd expressAd;

    @Override
    protected void loadAd(final AdCallback adCallback) {
        callback = adCallback;
        final Activity activity = getActivity();

        if (activity == null) {
            adCallback.onFailed(ErrorMessages.loadFailureMessage("Banner", "Activity is null"));
            return;
        }
        // 检测是否有相关类
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            // if not success, notify the client
            String msg = ErrorMessages.loadFailureMessage("Banner", ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdManager"));
            // Only this missing-class case is logged before the callback.
            Logger.info(TAG, msg);
            if (ObjectUtils.isNotNull(adCallback)) {
                adCallback.onFailed(msg);
            }
            return;
        }

        // Checked after TTAdManager: both classes must exist before TTAdSdk.getAdManager() and
        // createAdNative are used below.
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            // if not success, notify the client
            if (ObjectUtils.isNotNull(adCallback)) {
                adCallback.onFailed(ErrorMessages.loadFailureMessage("Banner", ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
            }
            return;
        }

        // 开始请求广告
        // A new native loader is created for each load, bound to the current activity.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);

        // 开始加载广告
        loadExpressAd(position, activity);
    }



    private void loadExpressAd(AdPosition position, final Activity activity) {
        // Asks for one ad with a 320 by 50 express view and a 640 by 100 image size, which is the
        // same 32:5 shape at twice the size; the slot id is the position's unitId.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(position.unitId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(320, 50).setImageAcceptedSize(640, 100).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Keeps the SDK's code in the message unless the code is -1, which ErrorMessages
                // treats as having no code.
                String msg = ErrorMessages.loadFailureWithCodeMessage("Banner", code, message);
                Logger.info(TAG, msg);
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onFailed(msg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is no fill: it fails, so the rotation moves on.
                if (ads == null || ads.size() == 0) {
                    // Through onError and ErrorMessages, -1 drops the code part, giving "Banner ad
                    // load failed, message = no ad filling".
                    onError(-1, "no ad filling");
                    return;
                }
                // The previous express ad is replaced, so it is destroyed.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                // Only the first ad is used, matching the ad count of 1 set on the slot.
                expressAd = ads.get(0);
                // 30 * 1000 passes 30000 as the slide interval.
                expressAd.setSlideIntervalTime(30 * 1000);
                // Listeners are bound before render() so the render outcome reaches them; the
                // caller gets onLoaded only from onRenderSuccess.
                bindExpressAd(activity, expressAd);
                expressAd.render();
            }
        });
    }

    private void bindExpressAd(Activity activity, TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onClicked();
                    AdEventReporter.reportClick(position, "1");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                String errorMsg = ErrorMessages.loadFailureWithCodeMessage("Banner", code, msg);
                Logger.info(TAG, errorMsg);
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onFailed(errorMsg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (ObjectUtils.isNotNull(callback)) {
                    // Passes the rendered view, not the TTNativeExpressAd, to the caller.
                    callback.onLoaded(view);
                    AdEventReporter.reportLoadSuccess(position, "1");
                }
            }
        });
        // The dislike dialog is bound to the same activity the ad was loaded with.
        bindDislikeCallback(activity, expressAd);

        // The download listener is attached only to download-type ads; its methods are empty, so
        // download progress is not passed on.
        if (expressAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        expressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    private void bindDislikeCallback(Activity activity, TTNativeExpressAd ad) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Any dislike choice closes the banner for the caller; the chosen position and
                // value are not used.
                if (ObjectUtils.isNotNull(callback)) {
                    callback.onClosed();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

}
