package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * Takes over the navigation to the urls it matches; intercept's result is what the web view is
 * told (true: the load is handled, false: the web view loads the url too).
 */
public interface UrlInterceptor {
    /**
     * Asked in array order; only the first match's intercept runs.
     */
    boolean matches(String url);

    boolean intercept(WebView view, String url);
}
