/*
 * Shows a non-cancelable dialog built from the SDK's loading layout with the given message. The
 * int constructor resolves a string resource first, and show builds, shows and returns the dialog
 * so the caller can dismiss it later.
 */
package cn.m4399.operate.ui.base;

import android.app.Activity;

import cn.m4399.operate.Res;

/**
 * A progress view ({@code m4399_id_iv_cpb}) with a message; not cancelable.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity activity, CharSequence message) {
        super(activity, new DialogBuilder().layout(Res.layout("m4399_ope_dialog_loading"))
                .cancelable(false).setMessage(message));
    }

    public LoadingDialog(Activity activity, int message) {
        this(activity, Res.getString(message));
    }

    public static LoadingDialog show(Activity activity, int message) {
        LoadingDialog dialog = new LoadingDialog(activity, message);
        dialog.show();
        return dialog;
    }
}
