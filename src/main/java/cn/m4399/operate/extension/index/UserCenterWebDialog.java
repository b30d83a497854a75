/*
 * A rounded web dialog for user-center pages, with a nav bar whose back button goes through
 * onBackPressed and whose single tool exits the dialog. The information-center page is recognized
 * by comparing the title with a string resource; it is rendered in software and gets no URL
 * interceptors. Other pages, when the router action is supported, get one interceptor that turns
 * game-detail links into a launch of the game detail screen by the numeric id in the last path
 * segment.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.Res;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.ui.base.NavBar;

public class UserCenterWebDialog extends CornerDialog {
    private final String title;

    public UserCenterWebDialog(Activity context, String title, String url) {
        super(context, false, url, 0);
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The native web view is looked up after dismissing and destroyed so its resources are
        // released; if it is absent, nothing more happens.
        WebView nativeWebView = (WebView) webView.findViewById(Res.id("m4399_native_webview"));
        if (nativeWebView != null) {
            nativeWebView.destroy();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        View content = findViewById(Res.id("m4399_ope_id_ll_container"));

        if (title.equals(Res.getString(Res.string("m4399_ope_uc_information_center")))) {
            // 信息中心页面使用软件渲染
            content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        new NavBar(content).setTitle(title).setOnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterWebDialog.this.onBackPressed();
            }
        })
                .addTool(Res.layout("m4399_ope_extension_nav_tools_single_text"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                exitDialog();
                            }
                        });
    }

    @Override
    protected UrlInterceptor[] getUrlInterceptors() {
        if (title.equals(Res.getString(Res.string("m4399_ope_uc_information_center")))
                || !GameBoxLauncher.isActionSupported("com.m4399.gamecenter.action.ROUTER")) {
            return null;
        }

        return new UrlInterceptor[]{new UrlInterceptor() {
            @Override
            public boolean intercept(WebView view, String url) {
                String segment = Uri.parse(url).getLastPathSegment().replace(".html", "");
                new GameBoxLauncher().forGameDetail(Integer.parseInt(segment))
                        .startIntent(getOwnerActivity());
                return false;
            }

            @Override
            public boolean matches(String url) {
                // A URL matches only when the game box is installed, the URL contains the
                // game-center mobile prefix, and its last path segment without ".html" is all
                // digits with a value above zero. For example, ".../123.html" gives 123, which
                // intercept passes to the detail launch.
                if (ActivityUtils.isGameBoxInstalled()
                        && TextUtils.indexOf(url, "http://a.gamecenter.example/mobile") != -1) {
                    String segment = Uri.parse(url).getLastPathSegment().replace(".html", "");
                    return TextUtils.isDigitsOnly(segment) && Integer.parseInt(segment) > 0;
                }

                return false;
            }
        }};
    }
}
