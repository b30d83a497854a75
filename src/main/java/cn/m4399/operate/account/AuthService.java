package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.notice.PopupWindowManager;
import cn.m4399.operate.extension.index.UserCenterUtils;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.MessageDialog;

import org.json.JSONArray;

/**
 * Static entry points for login, account switching, logout and server-side error handling.
 */
public class AuthService {

    /**
     * Log out of current account.
     *
     * @param notify whether the pop-ups of the logged-in user are told of it
     */
    public static void logout(boolean notify) {
        // The account is cleared before the pop-ups are told, so they see the logged-out state.
        SdkManager.getInstance().clearAccount();
        if (notify) {
            PopupWindowManager.getInstance().onLoginChanged(false);
        }
    }

    /**
     * Fetches the agreement first; shows it if present, then logs in.
     *
     * @param activity Current activity.
     * @param flags    The mask of auth.
     * @param callback The callback is for auth.
     */
    public static void authenticate(Activity activity, int flags, Callback<UserInfo> callback) {
        // The agreement fetch decides the path. On success AgreementDialog is shown before login;
        // on failure login starts directly. flags is passed on as the login type.
        LoginManager.getInstance().fetchLabels(
                new PrimaryAuthCallback(activity, flags, callback));
    }

    /**
     * Like {@link AuthService#authenticate(Activity, int, Callback)}, but switches the account
     * after the agreement.
     *
     * @param activity Current activity.
     * @param flags    The mask of auth.
     * @param callback The callback of auth.
     */
    public static void authenticateWithDialog(Activity activity, int flags, Callback<UserInfo> callback) {
        LoginManager.getInstance().fetchLabels(
                new SecondaryAuthCallback(activity, flags, callback));
    }

    public static void setBusy(boolean busy) {
        TaskSwitch.setBusy(busy);
    }

    public static void verifyAccount(Activity activity, UserInfo user, int ageHint,
            Callback<UserInfo> callback) {
        LoginManager.getInstance().quickLogin(activity, user, ageHint, callback);
    }

    /**
     * To handle error code 606, 607, 608, 609.
     *
     * @param activity The activity to run on.
     * @param code     606, 607, 608, or 609.
     */
    public static void handleErrorCode(final Activity activity, int code, final String msg) {
        if (!SdkManager.getInstance().isAuthenticated()) {
            return;
        }

        switch (code) {
            case 606:
            case 607:
            case 608:
            case 609:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserCenterUtils.sendCloseBroadcast(activity);
                        AuthService.setBusy(false);
                        Toaster.show(msg);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless a user is authenticated. Code 104 closes the user center and then shows
     * a dialog whose only button exits the process. For code 104, button must hold an object at
     * index 0. Other codes go to handleErrorCode.
     */
    public static void handleServerError(final Activity activity, int code, String msg, JSONArray button) {
        if (SdkManager.getInstance().isAuthenticated()) {
            if (code == 104) {
                // Reuses the 606 path to close the user center and clear the busy flag. The toast
                // it shows has an empty message.
                handleErrorCode(activity, 606, "");

                new MessageDialog(
                        activity,
                        new BaseDialog.DialogBuilder()
                                .title(msg)
                                .setPositiveButton(button.optJSONObject(0).optString("name"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                AppUtils.exitProcess(activity);
                                            }
                                        }))
                        .show();
            } else {
                handleErrorCode(activity, code, msg);
            }
        }
    }
}
