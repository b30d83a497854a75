/*
 * Gates the game behind an activation step. activate() reports "disabled" (0) or "already
 * activated" (2) from config and stored flags; otherwise tryActivate() chooses between an
 * open-game prompt and a CDKEY input dialog. The open-game path completes when the game counts as
 * installed or running, checked at once and again each time the host activity resumes. The input
 * path checks the key locally with isValidCdkey, then signs it with a timestamp and sends it to
 * the server. Both paths end in markActivated() and notifyResult(1), so later activate() calls
 * report 2 through the persisted flag.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import cn.m4399.operate.support.component.ActivityLifecycleAdapter;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.MessageDialog;

/**
 * Checking the CDKEY.
 */
public class CdkeyActivator {
    private final Activity activity;
    /**
     * May be null; notifyResult then returns without doing anything.
     */
    private final ActivationCallback listener;

    private CdkeyActivator(Activity activity, ActivationCallback callback) {
        this.activity = activity;
        this.listener = callback;
    }

    /**
     * Maps a state code to its message resource and hands both to the listener. Codes outside 0..2
     * are dropped without any call, so the listener never receives a failure code from this
     * method.
     */
    private void notifyResult(int errorCode) {
        if (listener == null) {
            return;
        }

        String msg;
        switch (errorCode) {
            case 0:
                msg = "m4399_ea_activation_disabled";
                break;
            case 1:
                msg = "m4399_ea_activation_success";
                break;
            case 2:
                msg = "m4399_ea_activation_activated";
                break;
            default:
                return;
        }

        listener.onResult(errorCode, Res.getString(Res.string(msg)));
    }

    /**
     * Builds a one-shot activator and runs the check. When activation is disabled or already done,
     * the result arrives synchronously; otherwise it arrives later, possibly after dialogs.
     */
    public static void start(Activity activity, ActivationCallback callback) {
        new CdkeyActivator(activity, callback).activate();
    }

    /**
     * Rejects the key with code 0 and success false, with no network call, when the string is
     * empty or fails the local checksum; otherwise the server decides. cdkey must not be null.
     */
    private void verifyCdkey(final String cdkey, final Callback<Void> callback) {
        if (cdkey.length() <= 0) {
            callback.onResult(new Result<Void>(0, false, Res.string("m4399_ea_activation_empty")));
            return;
        }

        if (!isValidCdkey(cdkey)) {
            callback.onResult(new Result<Void>(0, false, Res.string("m4399_ea_activation_invalid")));
            return;
        }

        // Millisecond timestamp as text, sent as a parameter and also included in the signed text,
        // so the signature covers both the key and the time.
        final String time = System.currentTimeMillis() + "";
        // Signs a fixed prefix followed by the cd_key and time pairs in query form, in that order.
        final String signature = Crypto.sign(
                "YOUR_CDKEY_SIGN_SECRET" +
                        "&cd_key=" + cdkey +
                        "&time=" + time);

        HttpClient.create()
                .url("https://sdk-api.example/openapi/cdkey-check.html")
                .param("device", SdkManager.getInstance().getDeviceModel())
                .param("cd_key", cdkey)
                .param("time", time)
                .param("sign", signature)
                .execute(CdkeyCheckResponse.class, new Callback<CdkeyCheckResponse>() {
                    @Override
                    public void onResult(Result<CdkeyCheckResponse> result) {
                        // Drops the response body and forwards only the code, the success flag and
                        // the message; success is decided by CdkeyCheckResponse.isSuccess.
                        callback.onResult(new Result<Void>(result.getCode(), result.isSuccess(), result.getMessage()));
                    }
                });
    }

    /**
     * Rejects null and keys under 10 characters before any signing, so the checksum step always
     * signs at least 9 characters. The method is public and static, so it needs no activator
     * instance.
     */
    public static boolean isValidCdkey(CharSequence cdkey) {
        if (cdkey == null || cdkey.length() < 10) {
            return false;
        }

        // Index of the check character and also the exclusive end of the signed prefix; a
        // 12-character key gives 11, so characters 0..10 are signed and compared against character
        // 11.
        final int verifyCodeOffs = cdkey.length() - 1;
        final String verifyCode = Crypto.sign(cdkey.subSequence(0, verifyCodeOffs).toString());
        // The last character must match the first character of the signature of the rest.
        return cdkey.charAt(verifyCodeOffs) == verifyCode.charAt(0);
    }

    /**
     * Opens the page where the player can get a key, chosen by activation.type: 1 opens game
     * detail, 2 a forum post, 3 the zone URL, 4 an activity, 5 a gift. Any other value only shows
     * a toast. Every page opens in a landscape dialog titled with the return string.
     */
    private void launchActivationAction() {
        final AppConfig.GameInfo game = SdkManager.getInstance().getConfig().gameInfo;
        final AppConfig.ActivationConfig act = SdkManager.getInstance().getConfig().activation;
        String title = Res.getString(Res.string("m4399_action_return"));
        // Integer.parseInt on config ids can throw NumberFormatException. The catch turns that, or
        // any launcher failure, into a log entry and an error toast, and the event report is then
        // skipped.
        try {
            switch (act.type) {
                case 1:
                    new GameBoxLauncher()
                            .forGameDetail(Integer.parseInt(game.id))
                            .setDialogUrl(game.url).setDialogTitle(title)
                            .setLandscape(true)
                            .showDialog(activity);
                    break;
                case 2:
                    new GameBoxLauncher()
                            .forPostDetail(Integer.parseInt(act.postId), Integer.parseInt(act.forumId), "")
                            .setDialogUrl(game.url).setDialogTitle(title)
                            .setLandscape(true)
                            .showDialog(activity);
                    break;
                case 3:
                    new GameBoxLauncher()
                            .setDialogUrl(act.zoneUrl).setDialogTitle(title)
                            .setLandscape(true)
                            .showDialog(activity);
                    break;
                case 4:
                    new GameBoxLauncher()
                            .forActivity(act.activityId, act.activityUrl)
                            .setDialogUrl(act.activityUrl).setDialogTitle(title)
                            .setLandscape(true)
                            .showDialog(activity);
                    break;
                case 5:
                    new GameBoxLauncher()
                            .forGift(act.giftId)
                            .setDialogUrl(act.giftUrl).setDialogTitle(title)
                            .setLandscape(true)
                            .showDialog(activity);
                    break;
                default:
                    Toaster.show(Res.string("m4399_ea_activation_type_unknown"));
            }

            // Reached after every switch branch, including the unknown-type toast.
            EventReporter.report("dujia-cdkey-yxh");
        } catch (Exception e) {
            Logger.error(e);
            Toaster.show(Res.string("m4399_ea_activation_launch_error"));
        }
    }

    /**
     * Counts as activated if either the flag written by markActivated or a flag in the separate
     * named store "ea_pref" is true.
     */
    private boolean isActivated() {
        return Prefs.getBoolean("ea_activated", false) ||
                Prefs.named("ea_pref").getBoolean("key_cdkey", false);
    }

    private boolean isActivationEnabled() {
        return SdkManager.getInstance().getConfig().activation.enabled;
    }

    /**
     * Shows a non-cancelable dialog whose texts come from the activation config; one button opens
     * launchActivationAction, and the other submits the typed key.
     */
    private void showInputDialog() {
        final BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder()
                .layout(Res.layout("m4399_ea_activation_dialog"))
                .width(Res.dimen("m4399_ope_dialog_width_304"))
                .theme(Res.style("m4399.Theme.Dialog.Base"))
                .cancelable(false);

        final BaseDialog dialog = new BaseDialog(activity, builder) {
            @Override
            protected void initData() {
            }

            @Override
            protected void initView() {
                final AppConfig.ActivationConfig act = SdkManager.getInstance().getConfig().activation;
                setViewText(Res.id("m4399_ea_activation_id_tv_dialog_title"), act.dialogTitle);
                setViewText(Res.id("m4399_ea_activation_id_tv_dialog_get_cdk_text"), act.dialogGetCdkText);
                setViewText(Res.id("m4399_ea_activation_id_tv_dialog_confirm_text"), act.dialogConfirmText);

                setOnClick(Res.id("m4399_ea_activation_id_btn_dialog_get_cdk"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchActivationAction();
                            }
                        });
                final Dialog dialog = this;
                setOnClick(Res.id("m4399_ea_activation_id_btn_dialog_confirm"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the key at click time from the dialog's input field.
                                String cdkey = ((TextView) dialog.findViewById(
                                        Res.id("m4399_ea_activation_id_cdk_edt_dialog_input")))
                                        .getText().toString();

                                verifyCdkey(cdkey, new Callback<Void>() {
                                    @Override
                                    public void onResult(Result<Void> result) {
                                        // Only success persists the activation, notifies code 1
                                        // and closes the dialog; on failure the dialog stays open
                                        // for another try.
                                        if (result.isSuccess()) {
                                            markActivated();
                                            notifyResult(1);
                                            dialog.dismiss();
                                        }

                                        // Runs for both outcomes, so every submit shows the server
                                        // or local-check message and reports the event.
                                        Toaster.show(result.getMessage());
                                        EventReporter.report("dujia-cdkey-jh");
                                    }
                                });
                            }
                        });
            }
        };
        dialog.show();
    }


    /**
     * Non-cancelable prompt whose positive button opens act.openUrl. It does not finish on its
     * own; it waits for the host activity to resume with the game available.
     */
    private void showOpenGameDialog() {
        final AppConfig.ActivationConfig act = SdkManager.getInstance().getConfig().activation;
        final BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder()
                .setMessage(act.openGameMessage)
                .width(Res.dimen("m4399_ope_dialog_width_304"))
                .theme(Res.style("m4399.Theme.Dialog.Base"))
                .cancelable(false)
                .setPositiveButton(act.openGameTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String title = Res.getString(Res.string("m4399_action_return"));
                        // Concatenating with an empty string turns a null openUrl into the text
                        // "null" instead of passing null.
                        new GameBoxLauncher().setDialogUrl("" + act.openUrl)
                                .setDialogTitle(title)
                                .setLandscape(true)
                                .showDialog(activity);
                    }
                });

        final MessageDialog dialog = new MessageDialog(activity, builder) {
            @Override
            protected void initView() {
                // Registered when the dialog builds its view. The callback ignores other
                // activities and unregisters itself either when the host activity is destroyed or
                // after a successful resume check.
                activity.getApplication()
                        .registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                if (CdkeyActivator.this.activity == activity) {
                                    CdkeyActivator.this.activity.getApplication()
                                            .unregisterActivityLifecycleCallbacks(this);
                                }
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                                if (CdkeyActivator.this.activity != activity) {
                                    return;
                                }
                                // On each resume of the host activity, for example after returning
                                // from the opened page, availability is checked again; success
                                // completes activation the same way tryActivate does.
                                if (isAlreadyAvailable()) {
                                    markActivated();
                                    notifyResult(1);
                                    dismiss();
                                    CdkeyActivator.this.activity.getApplication()
                                            .unregisterActivityLifecycleCallbacks(this);
                                }
                            }
                        });
            }
        };
        dialog.show();
    }

    /**
     * Order matters: "disabled" wins over an existing activation, which wins over a new attempt.
     * Codes 0 and 2 are delivered synchronously.
     */
    public void activate() {
        if (!isActivationEnabled()) {
            notifyResult(0);
            return;
        }

        if (isActivated()) {
            notifyResult(2);
            return;
        }

        tryActivate();
    }

    /**
     * isActivatable() selects the open-game path; otherwise the CDKEY input path is used. When the
     * game is already available on the open-game path, activation completes without any UI. If the
     * activity is not alive on either UI path, the method only logs, and the listener gets no
     * result.
     */
    private void tryActivate() {
        if (SdkManager.getInstance().getConfig().activation.isActivatable()) {
            if (isAlreadyAvailable()) {
                markActivated();
                notifyResult(1);
                return;
            }

            if (ActivityUtils.isAlive(activity)) {
                showOpenGameDialog();
                return;
            }
        } else {
            if (ActivityUtils.isAlive(activity)) {
                showInputDialog();
                return;
            }
        }

        Logger.error("activity no valid");
    }

    /**
     * The game is available if it is installed, or if the config allows a running game to count
     * and the game is running.
     */
    private boolean isAlreadyAvailable() {
        return ActivityUtils.isGameInstalled()
                || (SdkManager.getInstance().getConfig().activation.gameRunning
                && ActivityUtils.isGameRunning());
    }

    /**
     * Writes only the default-store flag, then logs isActivated read back from storage.
     */
    private void markActivated() {
        Prefs.putBoolean("ea_activated", true);
        Logger.debug("is activated:%s", isActivated());
    }

    public interface ActivationCallback {
        /**
         * Called with the activation state code (0 disabled, 1 success, 2 already activated) and its message.
         */
        void onResult(int code, String msg);
    }

    /**
     * Server reply model: success means JsonCheck accepts the JSON with 100 expected in the code
     * field. No body data is used, so parse is empty.
     */
    private static class CdkeyCheckResponse implements JsonModel {
        @Override
        public boolean isSuccess(int code, JSONObject json) {
            return new JsonCheck()
                    .expect(100, "code")
                    .check(json);
        }

        @Override
        public void parse(JSONObject json) {
        }
    }
}
