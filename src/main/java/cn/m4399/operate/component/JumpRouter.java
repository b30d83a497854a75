/*
 * Turns a link string from a banner or dialog into an action. The action may copy to the
 * clipboard, open the feedback dialog, a customer-service page, a game-box dialog or the ID-card
 * binding page, or load any other link as a web page. dispatchUrl tests prefixes in a fixed order
 * and runs only the first branch that matches. Parameters are cut out by searching for marker text
 * such as "&title=", not by URI parsing. Number parsing errors in the game-box branches are caught
 * and printed, so such a link opens nothing.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;

import cn.m4399.operate.AndroidVersion;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.Result;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.support.app.HtmlFragment;

public class JumpRouter {

    /**
     * Links starting with "customonclick:" only report an OK result to the callback. Every other
     * link goes to dispatchUrl, and the callback is not called for it.
     */
    public static void dispatchClick(Activity activity, final BannerView target,
                                     String link, Callback<Void> callback) {
        if (link.startsWith("customonclick:")) {
            callback.onResult(new Result<>(Result.OK));
            return;
        }

        dispatchUrl(activity, target, link);
    }

    /**
     * 根据不同的 url，跳转到指定的功能
     *
     * @param target 认证页回调后需要关闭的对话框或 Banner
     */
    public static void dispatchUrl(final Activity activity, final Object target, String link) {
        // The rest of the link after "copy:" is copied, and a success toast is shown.
        if (link.startsWith("copy:")) {
            ClipboardUtils.copy(link.replace("copy:", ""));
            Toaster.show(Res.string("m4399_ope_auth_copy_success"));

        } else if (link.startsWith("jump-to-feedback")) {
            // The dialog opens full screen when the word "fullscreen" appears anywhere in the
            // link.
            FeedbackDialog.open(activity, link.contains("fullscreen"));

        } else if (link.startsWith("jump-to-server:") ||
                link.startsWith("jump-to-54-server:")) {
            boolean sdkServer = link.startsWith("jump-to-server:");
            String title = Res.getString(Res.string("m4399_ope_index_customer_service_web_title"));

            // For example, "jump-to-server:U&title=Help&x=1" gives the title "Help" and the url
            // "U&x=1". For the 54 server, the url keeps "&title=Help".
            String url = link.replace(sdkServer ? "jump-to-server:" : "jump-to-54-server:", "");
            if (link.contains("&title=")) {
                title = link.substring(link.indexOf("&title="))
                        .replace("&title=", "");
                // The title is cut at its next '&', so any later parameters are left out of it.
                if (title.indexOf("&") > 0) {
                    title = title.substring(0, title.indexOf("&"));
                }
                if (sdkServer) {
                    url = url.replace("&title=" + title, "");
                }
            }

            // CustomerServiceFragment54 is chosen only for the 54 server on Android M or later.
            // The launcher's own launch may still change the fragment if the url contains
            // "sdk_54kf".
            CustomerServiceLauncher.builder()
                    .fragment((AndroidVersion.sdkInt >= Build.VERSION_CODES.M && !sdkServer)
                            ? CustomerServiceFragment54.class : CustomerServiceFragment.class)
                    .title(title)
                    .url(url)
                    .launch(activity, OperateActivity.class);
        } else if (link.startsWith("jump-to-circle")) {
            new GameBoxLauncher().forForums()
                    .showDialog(activity);

        } else if (link.startsWith("jump-to-strategy")) {
            new GameBoxLauncher().forStrategy().showDialog(activity);

        } else if (link.startsWith("jump-to-dynamic")) {
            new GameBoxLauncher().forZoneTopic().showDialog(activity);

        } else if (link.startsWith("jump-to-gift")) {
            // The gift id comes from the SDK config's game info, not from the link.
            new GameBoxLauncher().forGift(SdkManager.getInstance()
                    .getConfig().gameInfo.giftId).showDialog(activity);
        } else if (link.startsWith("jump-to-website")) {
            new GameBoxLauncher().forWebsite().showDialog(activity);
        } else if (link.startsWith("jump-to-post-detail:")) {
            String postId = link.replace("jump-to-post-detail:", "");
            try {
                new GameBoxLauncher().forPostDetail(Integer.parseInt(postId),
                                                    SdkManager.getInstance().getConfig().gameInfo.forumId,
                                                    "extra_a_label_click").showDialog(activity);
            } catch (Exception e) {
                // A non-numeric post id opens nothing.
                e.printStackTrace();
            }
        } else if (link.startsWith("jump-to-post-coupon:")) {
            String couponId = link.replace("jump-to-post-coupon:", "");
            // The coupon id is passed on as text, without parsing.
            new GameBoxLauncher().forCoupon(couponId).showDialog(activity);
        } else if (link.startsWith("jump-to-game-box-activies:")) {
            String url = link.replace("jump-to-game-box-activies:", "");
            // The numeric id comes from the last path segment, e.g. ".../123.html" gives 123; a
            // URL without a numeric last segment opens nothing.
            try {
                int webId = Integer.parseInt(Uri.parse(url).getLastPathSegment()
                        .replace(".html", ""));
                new GameBoxLauncher().forActivity(webId, url).showDialog(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (link.startsWith("jump-to-game-box-tool:")) {
            // For example, "jump-to-game-box-tool:P&game-box-tool-id=7&game-box-tool-title=T"
            // gives url "P", id 7 and title "T". The 18 skips the length of "&game-box-tool-id=",
            // and the id text is cut at its next '&'.
            try {
                String toolPath = link.replace("jump-to-game-box-tool:", "");
                String webUrl = toolPath;
                String webTitle = null;
                int webId = -1;
                if (link.contains("&game-box-tool-id=")) {
                    webUrl = toolPath.substring(0, toolPath.indexOf("&game-box-tool-id="));
                    String webIdText = toolPath.substring(
                            toolPath.indexOf("&game-box-tool-id=") + 18);
                    if (webIdText.contains("&")) {
                        webIdText = webIdText.substring(0, webIdText.indexOf("&"));
                    }
                    webId = Integer.parseInt(webIdText);
                } else if (link.contains("&game-box-tool-title=")) {
                    webUrl = toolPath.substring(0, toolPath.indexOf("&game-box-tool-title="));
                }
                if (link.contains("&game-box-tool-title=")) {
                    // The title runs to the end of the link.
                    webTitle = toolPath.substring(toolPath.indexOf("&game-box-tool-title=") + "&game-box-tool-title=".length());
                }

                new GameBoxLauncher()
                        .setDialogTitle(webTitle)
                        .setDialogUrl(webUrl)
                        .forToolWebview(webId, webTitle, webUrl)
                        .showDialog(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (link.startsWith("jump-to-auth-H5:")) {
            String jumpUrl = link.replace("jump-to-auth-H5:", "");
            // 可以指定竖屏或者横屏
            int bindIdCardFragmentOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            // The orientation marker is removed from the url, and landscape is checked before
            // portrait.
            if (jumpUrl.contains("&bindIdCardFragmentOrientation=landscape")) {
                jumpUrl = jumpUrl.replace("&bindIdCardFragmentOrientation=landscape", "");
                bindIdCardFragmentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (jumpUrl.contains("&bindIdCardFragmentOrientation=portrait")) {
                jumpUrl = jumpUrl.replace("&bindIdCardFragmentOrientation=portrait", "");
                bindIdCardFragmentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            // 可以指定标题
            String jumpH5Title = null;
            // The title is everything after its marker. Both the marker and the title text are
            // then removed, so "U&jump-to-auth-H5-title=Bind" gives the title "Bind" and the url
            // "U".
            if (jumpUrl.contains("&jump-to-auth-H5-title=")) {
                jumpH5Title = jumpUrl.substring(jumpUrl.indexOf("&jump-to-auth-H5-title="))
                        .replace("&jump-to-auth-H5-title=", "");
                jumpUrl = jumpUrl.replace("&jump-to-auth-H5-title=", "");
                jumpUrl = jumpUrl.replace(jumpH5Title, "");
            }
            BindIdCardFragment.launch(activity, true, bindIdCardFragmentOrientation,
                    jumpH5Title, jumpUrl, new Callback<Void>() {
                        @Override
                        public void onResult(Result<Void> result) {
                            // When binding reports back, a Dialog target is dismissed and a
                            // BannerView target is removed with dismissNow. Any other target is
                            // left as it is.
                            if (target instanceof Dialog) {
                                ((Dialog) target).dismiss();
                            } else if (target instanceof BannerView) {
                                ((BannerView) target).dismissNow();
                            }
                        }
                    });
            // 解析定制化窗口的标题
        } else {
            // For example, "U&android-custom-title=News" opens "U" with the title "News" and
            // navigation 0. Without that marker, the link opens unchanged with navigation 1.
            String title = null;
            if (link.contains("&android-custom-title=")) {
                title = link.substring(link.indexOf("&android-custom-title="))
                        .replace("&android-custom-title=", "");
            }
            HtmlFragment.builder()
                    .fragment(TranslucentFragment.class)
                    .navigation(title == null ? 1 : 0)
                    .title(title)
                    .url(title != null ?
                            link.replace("&android-custom-title=" + title, "") : link)
                    .launch(activity, OperateActivity.class);
        }
    }
}
