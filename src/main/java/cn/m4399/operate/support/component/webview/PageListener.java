package cn.m4399.operate.support.component.webview;

/**
 * Told when a page of an HtmlView has finished loading.
 */
public interface PageListener {
    /**
     * Called for every finished load, including pages reached by links or back.
     */
    void onPageLoaded(String url, String title);
}
