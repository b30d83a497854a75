package cn.m4399.operate.ui.base;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.Res;
import cn.m4399.operate.support.component.webview.HtmlView;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

/**
 * A BaseDialog that, given a url, shows that page in the layout's {@code m4399_native_webview}
 * once the dialog starts. Navigation 0 shows the layout's navigation bar with the builder's title
 * and a back button; any other value hides it (as HtmlFragment's navigation argument).
 */
public class CustomDialog extends BaseDialog {
    protected HtmlView webView;
    private final String url;
    private final int navigation;

    public CustomDialog(Activity activity, DialogBuilder builder) {
        // With no url, nothing is loaded and the layout is shown as it is.
        this(activity, null, 0, builder);
    }

    public CustomDialog(Activity activity, String url, int navigation, DialogBuilder builder) {
        super(activity, builder);
        this.url = url;
        this.navigation = navigation;
    }

    @Override
    protected void initView() {
        webView = (HtmlView) findViewById(Res.id("m4399_native_webview"));
        View navBar = findViewById(Res.id("m4399_ope_id_nav_bar"));
        // The bar is set up only when navigation is 0 and the layout has one.
        if (navBar != null && navigation != 0) {
            navBar.setVisibility(View.GONE);
        } else if (navBar != null) {
            // NavBar takes a String, so the CharSequence title is converted here and a null title
            // stays null.
            new NavBar(navBar).setTitle(builder.title == null ? null : builder.title.toString())
                    .setOnBack(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the dialog is shown again. The isLoaded check keeps the page from
        // being loaded a second time, and onContentReady from being called again.
        if (webView != null && url != null && !webView.isLoaded()) {
            webView.load(url, null, getUrlInterceptors());
            onContentReady();
        }
    }

    /**
     * Called once the page has been handed to the web view.
     */
    protected void onContentReady() {
    }

    /**
     * null means no interceptors are passed to the web view.
     */
    protected UrlInterceptor[] getUrlInterceptors() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back first steps back in the page history. The dialog handles back itself only when
        // goBack(url) returns false or there is no web view.
        if (webView == null || !webView.goBack(url)) {
            super.onBackPressed();
        }
    }
}
