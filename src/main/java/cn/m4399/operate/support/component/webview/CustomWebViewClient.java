/*
 * Decides every navigation of an HtmlView. The first interceptor that matches the url decides, web
 * urls stay in the view, and other schemes go to the system as ACTION_VIEW intents. Each finished
 * page is reported with its title to the listener the HtmlView stored in load.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes an HtmlView's navigations through its UrlInterceptors, hands urls that are not web pages
 * to the system, and reports finished pages to its PageListener.
 */
public class CustomWebViewClient extends WebViewClient {
    private final Activity activity;
    private final HtmlView htmlView;

    public CustomWebViewClient(Activity activity, HtmlView htmlView) {
        this.activity = activity;
        this.htmlView = htmlView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Interceptors are null until HtmlView.load runs. Only the first matching interceptor is
        // asked; later ones are skipped.
        if (htmlView.interceptors != null) {
            for (UrlInterceptor interceptor : htmlView.interceptors) {
                if (interceptor != null && interceptor.matches(url)) {
                    return interceptor.intercept(view, url);
                }
            }
        }
        // Returning false lets the WebView load http and https pages itself.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        // Other schemes are opened by the system, and a failure such as no app for the scheme is
        // printed and ignored. True is returned either way, so the WebView never tries to load the
        // url.
        try {
            if (activity != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (htmlView.pageListener != null) {
            htmlView.pageListener.onPageLoaded(url, view.getTitle());
        }
    }
}
