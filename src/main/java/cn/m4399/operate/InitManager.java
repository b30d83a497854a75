/*
 * Loads the app configuration at startup in two chained requests: first the config, then function
 * switches merged into it. The finished AppConfig goes to the caller's callback. A loading flag
 * drops calls made while a load is in progress. A network error shows a retry dialog with
 * shortcuts to Wi-Fi settings and a help page, or only a toast when that dialog is already open.
 * Other failures are reported as an event and shown in a quit dialog whose button hands the failed
 * result to the callback. The callback thus gets either the merged config or, once the user quits,
 * the failure.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.InitDialog;
import cn.m4399.operate.ui.base.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class InitManager {
    /**
     * Cleared on each loadConfig failure and after each loadFuncSwitch response; it stays set
     * while either request is in flight.
     */
    private boolean loading;
    /**
     * Holds the parsed config from the first request; loadFuncSwitch fills in this same object
     * before passing it on.
     */
    AppConfig config;

    /**
     * dialog is null on the first attempt and the retry dialog afterwards, which decides whether a
     * network error opens a new dialog or only shows a toast.
     */
    private void loadConfig(final Activity activity, final InitDialog dialog, final Callback<AppConfig> callback) {
        if (loading) {
            return;
        }
        loading = true;
        // The same map is reused for the function switch request and the error event, so both
        // carry the device model.
        final Map<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());

        HttpClient.create().url("https://api.sdk-host.example/openapiv2/conf.html")
                .params(params)
                .execute(AppConfig.class, new Callback<AppConfig>() {
                    @Override
                    public void onResult(Result<AppConfig> response) {
                        if (response.isSuccess()) {
                            config = response.getData();
                            loadFuncSwitch(activity, dialog, params, callback);
                        } else {
                            if (response.isNetworkError()) {
                                showNetworkError(activity, dialog, callback, response);
                            } else {
                                reportInitError(params, response);
                                showQuitDialog(activity, callback, response);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                            // Cleared only on failure here; on success loadFuncSwitch clears it
                            // after its own response.
                            loading = false;
                        }
                    }
                });
    }

    private void showNetworkError(final Activity activity, InitDialog dialog, final Callback<AppConfig> callback,
                                  final Result<?> response) {
        // The full dialog is built only once; while it is open, further network failures only show
        // a toast and leave its retry button for another attempt.
        if (dialog == null) {
            final BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder()
                    .width(Res.dimen("m4399_ope_dialog_width_304"))
                    .layout(Res.layout("m4399_ope_init_network_error_dialog"))
                    .cancelable(false)
                    .title(Res.string("m4399_ope_init_network_error_dialog_title"))
                    .setPositiveButton(Res.string("m4399_ope_retry"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The clicked dialog is passed back, so a further network failure
                            // reuses it and a later result dismisses it.
                            loadConfig(activity, (InitDialog) dialog, callback);
                        }
                    })
                    .negative(Res.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Quitting closes the dialog and reports the original failure to the caller.
                            dialog.dismiss();
                            callback.onResult(new Result<>(response));
                        }
                    });
            final Activity ownerActivity = activity;
            // The anonymous subclass wires the two shortcut buttons of this layout in initView.
            new InitDialog(activity, builder) {
                @Override
                protected void initView() {
                    setOnClick(Res.id("m4399_id_btn_check_network"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // A null from resolveActivity means no screen handles the intent, so
                            // it is logged instead of started.
                            if (intent.resolveActivity(ownerActivity.getPackageManager()) != null) {
                                ownerActivity.startActivity(intent);
                            } else {
                                Logger.warn("can not open wifi settings");
                            }
                        }
                    });
                    setOnClick(Res.id("m4399_id_btn_enable_permission"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri parse = Uri.parse(AndroidVersion.isMiui()
                                    ? "https://www.help-host.example/help/abox_guide_miui.html"
                                    : "https://www.help-host.example/help/abox_guide_common.html");
                            // Adds from=sdk and the app label as query parameters; for example a
                            // label Demo appends from=sdk&name=Demo.
                            Uri uri = parse.buildUpon().appendQueryParameter("from", "sdk")
                                    .appendQueryParameter("name", AppUtils.getAppName()).build();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                ownerActivity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Logger.warn("can not open webpage");
                            }
                        }
                    });
                }
            }.show();
        } else {
            Toaster.show(Res.string("m4399_ope_init_network_error"));
        }
    }

    private void loadFuncSwitch(final Activity activity, final InitDialog dialog, final Map<String, String> params, final Callback<AppConfig> callback) {
        HttpClient.create().url("https://api.sdk-host.example/openapiv2/func-switch.html")
                .params(params)
                .execute(PopupData.class, new Callback<PopupData>() {

                    @Override
                    public void onResult(Result<PopupData> response) {
                        if (response.isSuccess()) {
                            PopupData data = response.getData();
                            // The switch JSON is merged into the config from the first request, so
                            // the callback gets one combined object built from this response and
                            // config.
                            config.parseFuncSwitch(data.getJson());
                            callback.onResult(new Result<>(response, config));
                        } else {
                            if (response.isNetworkError()) {
                                showNetworkError(activity, dialog, callback, response);
                            } else {
                                reportInitError(params, response);
                                showQuitDialog(activity, callback, response);
                            }
                        }
                        // On a network error the dialog stays open for a retry; any other outcome
                        // closes it.
                        if (!response.isNetworkError()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        loading = false;
                    }
                });
    }

    /**
     * The callback is called only from the quit button, with a result built from the failed
     * response.
     */
    private void showQuitDialog(Activity activity, final Callback<AppConfig> callback, final Result<?> response) {
        MessageDialog dialog = new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .setMessage(response.getMessage())
                .setPositiveButton(Res.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onResult(new Result<>(response));
                    }
                }));
        dialog.show();
    }

    private void reportInitError(Map<String, String> params, Result<?> response) {
        new EventBuilder().name("init.config").setParams(params)
                .code(response.getCode()).message(response.getMessage())
                .report();
    }

    /**
     * Starts with no dialog, so the first network failure opens the retry dialog; a call made
     * while loading is ignored and its callback is never invoked.
     */
    public void init(Activity activity, Callback<AppConfig> callback) {
        loadConfig(activity, null, callback);
    }
}
