/*
 * Sends heartbeat requests for the signed-in user, checks each reply's signature, and turns the
 * server's status code and instructions into calls on an AntiHandler: notices, prompts, hints,
 * countdowns, option popups and scenarios. requestHeartbeat stores the account, token mode and
 * callback, then posts the request. A reply that passes the signature check goes through
 * handleSignedResponse, then handleResponse and handleResult, and finally handleStatus, which
 * counts failures and may show a retry or exit dialog. A token returned by the server is kept and
 * sent on later heartbeats until the uid changes or the server answers 402. A scenario held back
 * behind a shown hint waits in pendingData until flush opens it.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.AppConfig;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.Scenario;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Crypto;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.LoginStatus;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.MessageDialog;

import java.util.Map;

import org.json.JSONObject;

/** Sends anti-addiction heartbeats and dispatches the server's instructions. */
public class AntiAddictionManager {
    /**
     * Receives every UI instruction; the public constructor uses AntiHandlerImpl, and the package
     * constructor lets another handler be injected.
     */
    private final AntiHandler listener;
    /**
     * Latest failure dialog only; handleStatus dismisses it before each status is evaluated.
     */
    private DelayDismissDialog dialog;
    /**
     * Scenario held back while a notice, prompt or hint is on screen; flush opens it and then
     * clears it.
     */
    private Scenario pendingData;
    /**
     * Set when a notice, prompt or hint is shown; only flush and reset clear it.
     */
    boolean handled;
    boolean dialogShowing;
    /**
     * Failure count, capped at the config's maxFailures and set back to 0 by any success code in
     * handleStatus.
     */
    private int failCount;
    /**
     * Non-blocking 202 replies are acted on only while this is false; reset clears it.
     */
    private boolean fetchedOnce;

    /**
     * The last arguments given to requestHeartbeat, kept so the dialog's retry action and
     * reportHeartbeat can reuse them.
     */
    private UserInfo account;
    private boolean withToken;
    private Callback<AuthResponse> resultCallback;

    /**
     * Heartbeat period: taken from the config in onLaunch, replaced by any positive value from the
     * server that differs, and restored from the config when the signature check fails.
     */
    int interval;
    /**
     * -1 until checkUidChanged parses the current user's uid, so getUidKey yields "-1" before any
     * user has been seen.
     */
    private long uid = -1;
    /**
     * An empty string means no token is held.
     */
    private String token = "";
    private boolean pendingActivation;

    /** Builds the manager with the handler of the SDK's own dialogs. */
    public AntiAddictionManager() {
        listener = new AntiHandlerImpl(this);
    }

    AntiAddictionManager(AntiHandler listener) {
        this.listener = listener;
    }

    /** The start succeeded: the heartbeat's interval comes from the loaded config. */
    public void onLaunch() {
        // Discards any interval the server sent earlier.
        interval = sdk().getConfig().anti.heartbeatInterval;
    }

    /** Stops the heartbeat and forgets the user's state. */
    public void release() {
        listener.clear();
        reset();
    }

    /** A user still to be activated is not checked by the heartbeat. */
    public void setPendingActivation(boolean pendingActivation) {
        this.pendingActivation = pendingActivation;
    }

    /**
     * Sends one extra heartbeat that carries a cached duration. Its reply is not signature-checked
     * or dispatched, and it does nothing while the config is unloaded. It reads the stored
     * account, so requestHeartbeat must have set that first.
     */
    private void reportHeartbeat(int time) {
        AppConfig config = SdkManager.getInstance().getConfig();
        if (config == null) {
            return;
        }

        HttpClient.create()
                .url("https://apps.platform.example/online/heartbeat")
                .param("token", token)
                .param("gid", config.gameInfo.id)
                .param("uid", account.uid)
                .param("duration", time + "")
                .param("version", "2")
                .param("sdk_version", SdkManager.getVersion())
                .param("ptid", sdk().getConfig().anti.ptid)
                .param("access_token", account.accessToken)
                .execute(
                        AuthResponse.class,
                        new Callback<AuthResponse>() {
                            @Override
                            public void onResult(Result<AuthResponse> result) {
                                // Runs on success and failure alike, so a cached duration is sent
                                // at most once.
                                AntiPrefs.setCount(getUidKey(), 0);
                            }
                        });
    }

    /**
     * Works in two modes. When the reply has a scenario, at least one hint and no token is held,
     * only the first of notice, prompt, hint and countdown is shown, and the scenario waits in
     * pendingData. Otherwise every hint present is shown. Example: notice and hint both set, a
     * scenario, an empty token: only the notice is shown, handled becomes true, and because
     * countdown is null the handler is told it is idle.
     */
    private void handleResult(final AuthResponse response) {
        if ((response.notice != null || response.prompt != null
                || response.hint != null || response.countdown != null)
                && response.scenario != null
                && token.isEmpty()) {
            pendingData = response.scenario;

            // Show only the first available hint
            if (response.notice != null) {
                handled = true;
                listener.showNotice(response.notice, response.params);
            } else if (response.prompt != null) {
                handled = true;
                listener.showPrompt(response.prompt, response.params);
            } else if (response.hint != null) {
                handled = true;
                listener.showHint(response.hint, response.params);
            } else {
                // A countdown alone leaves handled as it was.
                listener.showCountdown(response.countdown, response.params);
            }
            // Idle is signalled unless a countdown was started.
            if (response.countdown == null) {
                resetState();
            }
        } else {
            if (response.notice != null) {
                handled = true;
                listener.showNotice(response.notice, response.params);
            }
            if (response.prompt != null) {
                handled = true;
                listener.showPrompt(response.prompt, response.params);
            }
            if (response.hint != null) {
                handled = true;
                listener.showHint(response.hint, response.params);
            }
            // Countdown and idle exclude each other, as in the first branch.
            if (response.countdown != null) {
                listener.showCountdown(response.countdown, response.params);
            } else {
                resetState();
            }
            // Without corresponding hints, the scenario is opened at once
            if (handled) {
                // The flag also covers hints shown for earlier replies until flush or reset clears
                // it.
                pendingData = response.scenario;
            } else {
                if (response.scenario != null) {
                    listener.openScenario(response.scenario, response.params);
                }
                // complete is called here only when nothing waits for the user; otherwise flush
                // calls it.
                listener.complete();
            }
        }
    }

    /**
     * showDialog reaches maybeShowDialog as isHeartbeat only when the signature check fails. While
     * the config is unloaded it returns without calling the callback.
     */
    private void requestHeartbeat(
            final UserInfo account, boolean withToken, final boolean showDialog, Callback<AuthResponse> callback) {
        AppConfig config = SdkManager.getInstance().getConfig();
        if (config == null) {
            return;
        }

        this.account = account;
        this.withToken = withToken;
        resultCallback = callback;
        // Must run before the token parameter is read, so that a new user's request never carries
        // the previous user's token.
        checkUidChanged();

        // start requests send an empty token; heartbeats send the token held.
        HttpClient.create()
                .url("https://apps.platform.example/online/heartbeat")
                .param("token", withToken ? token : "")
                .param("gid", config.gameInfo.id)
                .param("uid", account.uid)
                .param("duration", listener.getDuration() + "")
                .param("version", "2")
                .param("sdk_version", SdkManager.getVersion())
                .param("ptid", sdk().getConfig().anti.ptid)
                .param("rich_text_tip", "1")
                .param("access_token", account.accessToken)
                .requestRaw(
                        new Callback<HttpResponse>() {
                            @Override
                            public void onResult(Result<HttpResponse> rawResult) {
                                HttpResponse raw = rawResult.getData();
                                // A reply without a body is treated like a failed signature, with
                                // failure code 3.
                                if (raw == null) {
                                    failValidation(showDialog);
                                    return;
                                }

                                JSONObject json = raw.json();
                                final String incomingSign = json.optString("sign");
                                // A missing sign passes unless the config requires one.
                                if (TextUtils.isEmpty(incomingSign)) {
                                    if (sdk().getConfig().anti.signRequired) {
                                        failValidation(showDialog);
                                        return;
                                    }
                                } else {
                                    // Newlines and tabs are removed before the sign entry is
                                    // located as text.
                                    final String res =
                                            raw.body().replaceAll("\n", "").replaceAll("\t", "");
                                    // The sign key must open the object or follow a comma in the
                                    // body text.
                                    if (!res.startsWith("{\"sign") && !res.contains(",\"sign")) {
                                        failValidation(showDialog);
                                        return;
                                    }
                                    // The signature is computed over the body without its `sign` entry.
                                    final int pos =
                                            res.startsWith("{\"sign") ? 0 : res.indexOf(",\"sign");
                                    // Example: for {"code":200,"sign":"abc"}, pos points at the
                                    // comma, signEntry is ,"sign":"abc", and the text left to hash
                                    // is {"code":200}.
                                    final String signEntry =
                                            res.substring(
                                                    pos,
                                                    res.indexOf(incomingSign + "\"")
                                                            + (incomingSign + "\"").length());
                                    // The config's signKey is appended to the stripped body before
                                    // hashing, and the result must equal the received sign
                                    // exactly.
                                    if (!incomingSign.equals(
                                            Crypto.sign(
                                                    res.replace(signEntry, "")
                                                            + sdk().getConfig().anti.signKey))) {
                                        failValidation(showDialog);
                                        return;
                                    }
                                }
                                // The transport's success flag is passed on together with the
                                // parsed JSON.
                                handleSignedResponse(rawResult.isSuccess(), json);
                            }
                        });
    }

    /**
     * First keeps the token and interval from the reply, then acts on the result code: 100 clears
     * the UI and completes, 200 completes, 201 dispatches hints, 202 handles a blocking notice or
     * the first non-blocking reply, 203 dispatches hints and signals the limit, and 402 drops the
     * token. At the end it zeroes the cached duration for the uid.
     */
    private void handleResponse(Result<AuthResponse> result) {
        final AuthResponse response = result.getData();
        if (response != null && !TextUtils.isEmpty(response.token)) {
            int lastTime = AntiPrefs.getCount(getUidKey());
            // Report the cached duration when no token was held yet
            if (TextUtils.isEmpty(token) && lastTime > 0) {
                reportHeartbeat(lastTime);
            }
            // The report above was built while token was still empty.
            token = response.token;
        }

        // Only a positive value that differs from the current one replaces it.
        if (response != null && response.interval > 0 && response.interval != interval) {
            Logger.debug("interval update =%s", interval);
            interval = response.interval;
        }

        switch (result.getCode()) {
            case 100:
                {
                    // Unlike 200, code 100 clears the handler's current UI before completing.
                    listener.clear();
                    listener.complete();
                    resetState();
                    break;
                }
            case 200:
                {
                    listener.complete();
                    resetState();
                    break;
                }
            case 201:
                {
                    if (response == null) {
                        listener.complete();
                        resetState();
                        // Returning here, as with 203 below, skips zeroing the cached duration at
                        // the end.
                        return;
                    }

                    handleResult(response);
                    break;
                }
            case 202:
                {
                    if (response == null) {
                        listener.complete();
                        resetState();
                        break;
                    }

                    // A blocking notice is acted on even after fetchedOnce is set, and it clears
                    // the UI first.
                    if (response.notice != null && response.notice.blocking) {
                        listener.clear();
                        listener.showNotice(response.notice, response.params);
                        handled = true;
                        resetState();
                    } else if (!fetchedOnce) {
                        // The option popup needs both popupNotice and option, and it is shown
                        // before the other hints.
                        if (response.popupNotice != null && response.option != null) {
                            listener.showOption(response.popupNotice, response.params,
                                    response.option, response.extra);
                        }
                        handleResult(response);
                        fetchedOnce = true;
                    }
                    break;
                }
            case 203:
                {
                    if (response == null) {
                        resetState();
                        return;
                    }

                    handleResult(response);
                    // The limit is signalled after the hints are dispatched.
                    listener.onLimit();
                    break;
                }
            case 402:
                {
                    // Also drops a token that was just set above from this same reply.
                    token = "";
                    break;
                }
            default:
                break;
        }

        // Reset the cached duration after the response has been handled.
        AntiPrefs.setCount(getUidKey(), 0);
    }

    /**
     * Gives the callback failure code 3 and restores the interval from the config. It then passes
     * code 3 to handleStatus, which is not a success code there, so it counts as a failure and may
     * show the dialog.
     */
    private void failValidation(boolean showDialog) {
        Result failure = new Result<>(3, false, Res.getString("m4399_ope_anti_sign_validate_failure"));
        if (resultCallback != null) {
            resultCallback.onResult(failure);
        }
        // Reset interval
        interval = sdk().getConfig().anti.heartbeatInterval;

        handleStatus(false, showDialog, failure.getCode());
    }

    /**
     * Actions come from the configured buttons. The dialog is not dismissed on retry; handleStatus
     * dismisses it once the new reply arrives. Unknown actions do nothing.
     */
    private void onDialogAction(boolean isHeartbeat, String action, DialogInterface dialog) {
        switch (action) {
            case "exit_popup":
                dialog.dismiss();
                break;
            case "kill_process":
                // Releases the manager held by SdkManager before the process exits.
                sdk().getAntiAddictionManager().release();
                AppUtils.exitProcess(sdk().getActivity());
                break;
            case "retry":
                // The stored account, token mode and callback are reused, and isHeartbeat is
                // passed on as showDialog.
                requestHeartbeat(account, withToken, isHeartbeat, resultCallback);
                break;
            default:
        }
    }

    /**
     * Builds the failure dialog from the config's title and message, with up to two buttons. Each
     * click carries isHeartbeat, so a retry keeps the same dialog mode.
     */
    private void showDialog(final boolean isHeartbeat, String msg1, String msg2, final String action1, final String action2) {
        AppConfig.ErrorDialog config = sdk().getConfig().failureDialog;
        // Only the newest dialog stays referenced for handleStatus to dismiss.
        dialog =
                new DelayDismissDialog(
                        sdk().getActivity(),
                        new BaseDialog.DialogBuilder()
                                .title(config.title)
                                .setPositiveButton(
                                        msg1,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onDialogAction(isHeartbeat, action1, dialog);
                                            }
                                        })
                                .negative(
                                        msg2,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onDialogAction(isHeartbeat, action2, dialog);
                                            }
                                        }),
                        config.message);
        dialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        dialogShowing = true;
                    }
                });
        dialog.show();
    }

    // Should cover all responses whose `sign` is valid; one without `result` carries no data.
    private void handleSignedResponse(boolean success, JSONObject json) {
        // Always non-null, so handleStatus can read logoutScene even when the reply has no result.
        AuthResponse response = new AuthResponse();
        JSONObject results = json.optJSONObject("result");

        int statusCode = json.optInt("code");
        String msg = json.optString("message", "success");

        if (results != null) {
            response.parse(results);
        }
        // Data is null when there is no result object, and handleResponse treats that as having no
        // reply.
        Result r = new Result<>(new Result(statusCode, success, msg), results == null ? null : response);

        if (resultCallback != null) {
            // The callback sees the result before handleResponse acts on it.
            resultCallback.onResult(r);
        }

        handleResponse(r);

        // Passes false, so from this path the dialog appears only once failCount reaches
        // maxFailures.
        handleStatus(response.logoutScene, false, statusCode);
    }

    /**
     * When the dialog is disabled it clears LoginStatus and stops. In a logout scene nothing is
     * counted. Example with maxFailures 3 and isHeartbeat false: the first two failures only
     * count, and the third and every later one shows the dialog, since the count stays at 3.
     */
    private void maybeShowDialog(boolean isLogoutScene, boolean isHeartbeat) {
        AppConfig.ErrorDialog config = sdk().getConfig().failureDialog;
        if (!config.enabled) {
            LoginStatus.clear();
            return;
        }

        // Suppress showing dialog in timed-logout scene
        if (isLogoutScene) {
            return;
        }

        if (failCount < sdk().getConfig().failureDialog.maxFailures) {
            failCount++;
        }

        if (isHeartbeat || failCount == config.maxFailures) {
            AppConfig.ErrorDialog.Button[] controllers = config.buttons;
            if (controllers != null) {
                String msg1 = null;
                String action1 = null;
                String msg2 = null;
                String action2 = null;
                // With two or more buttons, only the first two are used.
                if (controllers.length > 1) {
                    AppConfig.ErrorDialog.Button first = controllers[0];
                    AppConfig.ErrorDialog.Button second = controllers[1];
                    if (first != null) {
                        msg1 = first.text;
                        action1 = first.action;
                    }
                    if (second != null) {
                        msg2 = second.text;
                        action2 = second.action;
                    }
                } else if (controllers.length > 0) {
                    AppConfig.ErrorDialog.Button first = controllers[0];
                    if (first != null) {
                        msg1 = first.text;
                        action1 = first.action;
                    }
                } else {
                    // An empty button array shows no dialog, while a null array shows one without
                    // button texts.
                    return;
                }

                showDialog(isHeartbeat, msg1, msg2, action1, action2);
            } else {
                showDialog(isHeartbeat, null, null, null, null);
            }
        }
    }

    /**
     * Dismisses any open dialog, which takes effect after its delay. Codes 100 and 200 to 203
     * reset the failure count; every other code goes to maybeShowDialog.
     */
    private void handleStatus(boolean logoutScene, boolean showDialog, int statusCode) {
        if (dialog != null) {
            dialog.dismiss();
            dialogShowing = false;
        }

        switch (statusCode) {
            case 100:
            case 200:
            case 201:
            case 202:
            case 203:
                // When everything is ok, just remove the failed count.
                failCount = 0;
                break;
            default:
                maybeShowDialog(logoutScene, showDialog);
        }
    }

    /**
     * Only signals idle to the handler; no fields change.
     */
    private void resetState() {
        listener.onIdle();
    }

    private SdkManager sdk() {
        return SdkManager.getInstance();
    }

    /**
     * Postpones every dismiss by 800 ms, posted through a Handler bound to the calling thread's
     * looper.
     */
    private static class DelayDismissDialog extends MessageDialog {
        public DelayDismissDialog(
                Activity context, BaseDialog.DialogBuilder builder, CharSequence message) {
            super(context, builder, message);
        }

        @Override
        public void dismiss() {
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    DelayDismissDialog.super.dismiss();
                                }
                            },
                            500 + 300);
        }
    }

    /**
     * Heartbeat path: uses the SDK's current user, sends the held token, and is skipped while
     * activation is pending.
     */
    void startHeartbeat() {
        if (pendingActivation) {
            return;
        }
        requestHeartbeat(sdk().getUserInfo(), true, false, null);
    }

    /**
     * First request for an account: no token is sent, and isHeartbeat is true, so a failed
     * signature shows the dialog at once.
     */
    public void start(UserInfo account, Callback<AuthResponse> callback) {
        requestHeartbeat(account, false, true, callback);
    }

    /**
     * Opens the held-back scenario with the given data in place of the reply's params. It clears
     * both pendingData and handled, and calls complete even when no scenario was waiting.
     */
    void flush(Map<String, Object> data) {
        handled = false;

        if (pendingData != null) {
            listener.openScenario(pendingData, data);
        }
        pendingData = null;

        listener.complete();
    }

    public void startWith(UserInfo user, boolean withToken, boolean isHeartbeat, Callback<AuthResponse> callback) {
        requestHeartbeat(user, withToken, isHeartbeat, callback);
    }

    /** Clears the per-user state. */
    void reset() {
        token = "";
        uid = -1;
        handled = false;
        pendingData = null;
        fetchedOnce = false;
    }

    /**
     * The key under which AntiPrefs stores the cached duration for this uid.
     */
    String getUidKey() {
        return String.valueOf(uid);
    }

    /**
     * Reads the SDK's current user, not the account passed to requestHeartbeat. An empty uid keeps
     * the state and returns false. A non-numeric uid makes Long.parseLong throw
     * NumberFormatException. It returns true only when the parsed value differs, and then it
     * clears the token.
     */
    boolean checkUidChanged() {
        final String newUid = sdk().getUserInfo().uid;
        Logger.debug("olduid=%s,newUID=%s", uid, newUid);
        if (TextUtils.isEmpty(newUid)) {
            return false;
        }

        long current = Long.parseLong(newUid);
        if (uid != current) {
            uid = current;

            // A token of the previous user is not valid for the new one.
            token = "";

            return true;
        } else {
            return false;
        }
    }
}
