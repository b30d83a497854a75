/*
 * Web dialog for binding a phone. The page calls onResult through the bindPhoneCallback JavaScript
 * interface, which stores the code and dismisses, and dismiss fires the callback only for code 2.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.extension.index.CornerDialog;

class BindPhoneDialog extends CornerDialog {
    private final Callback<Void> callback;
    // 默认为无效值
    private int result = -2;

    BindPhoneDialog(Activity activity, String url, Callback<Void> cb) {
        super(activity, false, url, 2);
        this.callback = cb;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismiss checks this, not only the one triggered by the page; the initial -2 or any
        // code other than 2 closes without a callback.
        if (this.result == 2) {
            callback.onResult(Result.OK);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        webView.addJsInterface(this, "bindPhoneCallback");
    }

    @JavascriptInterface
    @Keep
    public void onResult(int result, String token) {
        this.result = result;
        // 结果返回后，关闭自身
        dismiss();
    }
}
