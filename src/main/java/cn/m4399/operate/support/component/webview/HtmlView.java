/*
 * Configures a WebView with JavaScript and DOM storage on, and installs a CustomWebViewClient
 * bound to the Activity behind the given context. load stores the page listener and url
 * interceptors in package fields that the client reads on every navigation and finished page. It
 * also marks the view as loaded. goBack stops at the entry page, and setDownloader hands download
 * urls to an AppDownloader.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import cn.m4399.operate.AppDownloader;

/**
 * The SDK's web view: JavaScript on, loads a page with its listener and url interceptors (through
 * a CustomWebViewClient), and hands downloads to an AppDownloader.
 */
public class HtmlView extends WebView {
    UrlInterceptor[] interceptors;
    PageListener pageListener;
    private boolean loaded;

    public HtmlView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The client gets the Activity so that non-web urls can be started as intents; it may be
        // null when the context wraps no Activity.
        setWebViewClient(new CustomWebViewClient(activityOf(context), this));
    }

    private static Activity activityOf(Context context) {
        // Unwraps context wrappers until an Activity is found. Example: a ContextThemeWrapper
        // around an Activity yields that Activity, and an application context yields null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public void load(String url, PageListener listener, UrlInterceptor... interceptors) {
        this.pageListener = listener;
        this.interceptors = interceptors;
        // Set before loadUrl and regardless of the outcome, so isLoaded means a load was started,
        // not that it finished.
        loaded = true;
        loadUrl(url);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Goes back in the history unless the entry page is showing; false when it did not go back.
     */
    public boolean goBack(String entryUrl) {
        // Example: with history A then B and entry url B, nothing happens and false is returned.
        // Only a page other than the entry page goes back.
        if (canGoBack() && !TextUtils.equals(getUrl(), entryUrl)) {
            goBack();
            return true;
        }
        return false;
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    public void loadJs(String js) {
        // The string is passed to loadUrl unchanged; a javascript: url runs as script in the
        // current page.
        loadUrl(js);
    }

    public void setDownloader(final AppDownloader downloader) {
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only the url is passed on. The user agent, disposition, mime type and length are
                // not used.
                downloader.start(url);
            }
        });
    }
}
