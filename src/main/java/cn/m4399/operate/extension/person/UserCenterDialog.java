/*
 * The user-center settings panel: a nav bar plus rows for phone binding, password change, identity
 * card, protocol, logout and account cancellation. Most rows take their label, prompt, visibility
 * and behaviour from a SettingItem in the caller's Settings. Its uiType selects opening a web
 * page, showing a toast or being disabled. The phone and identity-card rows reload the settings
 * when their flow completes and rebuild only their own row, while logout closes the whole user
 * center through the shared close broadcast.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.account.AuthService;
import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.extension.index.UserCenterWebDialog;
import cn.m4399.operate.ui.base.LoadingDialog;
import cn.m4399.operate.ui.base.MessageDialog;
import cn.m4399.operate.ui.base.NavBar;

public class UserCenterDialog extends BaseUserCenterDialog {
    /**
     * Not final because the phone and identity-card flows replace it after reloading.
     */
    private SettingsProvider.Settings settings;

    public UserCenterDialog(Activity activity, SettingsProvider.Settings settings) {
        super(activity, new DialogBuilder().layout(Res.layout("m4399_ope_uc_setting_dialog")));
        setOwnerActivity(activity);
        this.settings = settings;
    }

    /**
     * Overridden with an empty body, so this dialog does no window setup of its own.
     */
    @Override
    protected void initWindow() {
    }

    @Override
    protected void initView() {
        super.initView();

        // Back dismisses only this panel, while the tool sends the close broadcast, which
        // dismisses this and any other open user-center dialog.
        new NavBar(findViewById(Res.id("m4399_ope_id_ll_container")))
                .setTitle(Res.getString(Res.string("m4399_ope_uc_title")))
                .setOnBack(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UserCenterDialog.this.dismiss();
                    }
                })
                .addTool(Res.layout("m4399_ope_extension_nav_tools_single_text"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeUserCenter();
                            }
                        });

        // Each row setup reads settings, so it must be non-null before initView runs.
        setupBindPhoneRow();
        setupChangePwdRow();
        setupIdCardRow();
        setupProtocolRow();
        setupLogoutRow();
        setupCancelAccountRow();

        ((TextView) findViewById(Res.id("m4399_ope_id_tv_version")))
                .setText(Res.format(Res.string("m4399_ope_vip_info_version"),
                        SdkManager.getVersion()));
    }

    private void setupLogoutRow() {
        setOnClick(Res.id("m4399_ope_id_btn_logout_account"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.report(24);
                        // 点击退出按钮后，弹出提示框，用户确认退出
                        new MessageDialog(getOwnerActivity(), new DialogBuilder()
                                .setPositiveButton(Res.string("m4399_ope_uc_action_logout"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Confirming closes the prompt, closes the user
                                                // center through the broadcast, then logs out;
                                                // cancelling only closes the prompt.
                                                dialog.dismiss();
                                                closeUserCenter();
                                                AuthService.logout(true);
                                            }
                                        })
                                .setMessage(Res.string("m4399_ope_uc_logout_warning_msg"))
                                .negative(Res.string("m4399_action_cancel"),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        })).show();

                    }
                });
    }

    private void setupProtocolRow() {
        final ViewGroup llProtocol = (ViewGroup) findViewById(Res.id("m4399_ope_id_ll_protocol"));
        final SettingsProvider.SettingItem item = settings.protocol;
        bindSettingItem(llProtocol, item);
        llProtocol.setVisibility(settings.hideProtocol ? View.GONE : View.VISIBLE);
        llProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report(40);
                // Only "url" and "toast" act on a tap; "disable" or any other uiType does nothing
                // here, and a disabled row is also set not enabled.
                if ("url".equals(item.uiType)) {
                    new UserCenterWebDialog(getOwnerActivity(), item.title, item.url).show();
                } else if ("toast".equals(item.uiType)) {
                    Toaster.show(item.toastMessage);
                }
            }
        });
    }

    /**
     * Fills a row from a SettingItem: the label is always set, and the prompt is parsed as HTML
     * and shown only when non-empty. Only the exact value "disable" hides the arrow and disables
     * the row; any other uiType, including null, keeps it enabled.
     */
    private void bindSettingItem(ViewGroup parentLayout, final SettingsProvider.SettingItem item) {
        TextView tvLabel = (TextView) parentLayout.findViewById(Res.id("m4399_ope_id_user_center_setting"));
        tvLabel.setText(item.label);

        TextView tvPrompt = (TextView) parentLayout.findViewById(Res.id("m4399_ope_id_user_setting_prompt"));
        tvPrompt.setVisibility(TextUtils.isEmpty(item.prompt) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.prompt)) {
            tvPrompt.setText(Html.fromHtml(item.prompt));
        }

        boolean enabled = !"disable".equals(item.uiType);
        parentLayout.findViewById(Res.id("m4399_ope_id_user_arrow")).setVisibility(enabled ? View.VISIBLE : View.GONE);
        parentLayout.setEnabled(enabled);
    }

    /**
     * Used for the password row, which has no SettingItem: it sets only the label from a string
     * resource id and returns the row.
     */
    private ViewGroup findSettingRow(int wrapId, int label) {
        ViewGroup llSettingRow = (ViewGroup) findViewById(wrapId);
        TextView tvLabel = (TextView) llSettingRow.findViewById(Res.id("m4399_ope_id_user_center_setting"));
        tvLabel.setText(label);
        return llSettingRow;
    }

    private void setupIdCardRow() {
        final ViewGroup llIdCard = (ViewGroup) findViewById(Res.id("m4399_ope_id_ll_id_card"));
        final SettingsProvider.SettingItem item = settings.idCard;
        bindSettingItem(llIdCard, item);
        llIdCard.setVisibility(settings.hideIdCard ? View.GONE : View.VISIBLE);
        llIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report(25);
                if ("url".equals(item.uiType)) {
                    // Starts from the configured orientation; a marker in the URL overrides it and
                    // is removed. Example: "...?a=1&bindIdCardFragmentOrientation=landscape"
                    // launches landscape with "...?a=1". Landscape is checked first, so a URL with
                    // both markers goes landscape and keeps the portrait marker.
                    int orientation = SdkManager.getInstance().getConfig().getOrientation();
                    String url = item.url;
                    if (url.contains("&bindIdCardFragmentOrientation=landscape")) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        url = item.url.replace("&bindIdCardFragmentOrientation=landscape", "");
                    } else if (url.contains("&bindIdCardFragmentOrientation=portrait")) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        url = item.url.replace("&bindIdCardFragmentOrientation=portrait", "");
                    }

                    // false selects the non-translucent mode. After a successful bind the settings
                    // are fetched again and the identity-card row is rebuilt, which also replaces
                    // its click listener.
                    BindIdCardFragment.launch(getOwnerActivity(), false, orientation, item.title, url,
                            new Callback<Void>() {
                                @Override
                                public void onResult(Result<Void> result) {
                                    SettingsProvider.load(getOwnerActivity(), new Callback<SettingsProvider.Settings>() {
                                        @Override
                                        public void onResult(Result<SettingsProvider.Settings> result) {
                                            settings = result.getData();
                                            setupIdCardRow();
                                        }
                                    });
                                }
                            });
                } else if ("toast".equals(item.uiType)) {
                    Toaster.show(item.toastMessage);
                }
            }
        });
    }

    private void setupBindPhoneRow() {
        final ViewGroup llPhone = (ViewGroup) findViewById(Res.id("m4399_ope_id_ll_bind_phone"));
        final SettingsProvider.SettingItem item = settings.bindPhone;
        bindSettingItem(llPhone, item);
        llPhone.setVisibility(settings.hideBindPhone ? View.GONE : View.VISIBLE);
        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report(22);
                if ("url".equals(item.uiType)) {
                    // A loading dialog covers the login check and is dismissed first in the
                    // callback, whatever the outcome.
                    final LoadingDialog loading = new LoadingDialog(getOwnerActivity(),
                            Res.string("m4399_ope_loading"));
                    loading.show();
                    LoginChecker.check(new Callback<LoginData>() {
                                @Override
                                public void onResult(Result<LoginData> result) {
                                    loading.dismiss();
                                    LoginData loginData = result.getData();
                                    // Continues only for a logged-in or authorized user; otherwise
                                    // the error code and message go to the shared handler.
                                    if (loginData == null || !loginData.isLoggedIn() && !loginData.isAuthorized()) {
                                        AuthService.handleErrorCode(SdkManager.getInstance().getActivity(),
                                                result.getCode(), result.getMessage());
                                    } else {
                                        // BindPhoneDialog calls back only when the page reports
                                        // code 2, so only then are the settings reloaded and this
                                        // row rebuilt.
                                        new BindPhoneDialog(getOwnerActivity(), item.url,
                                                new Callback<Void>() {
                                                    @Override
                                                    public void onResult(Result<Void> result) {
                                                        SettingsProvider.load(getOwnerActivity(), new Callback<SettingsProvider.Settings>() {
                                                            @Override
                                                            public void onResult(Result<SettingsProvider.Settings> result) {
                                                                settings = result.getData();
                                                                setupBindPhoneRow();
                                                            }
                                                        });
                                                    }
                                                }).show();
                                    }
                                }
                            }
                    );
                } else if ("toast".equals(item.uiType)) {
                    Toaster.show(item.toastMessage);
                }
            }
        });
    }

    private void setupCancelAccountRow() {
        final ViewGroup llCancel = (ViewGroup) findViewById(Res.id("m4399_ope_id_ll_cancel_account"));
        final SettingsProvider.SettingItem item = settings.cancelAccount;
        bindSettingItem(llCancel, item);
        llCancel.setVisibility(settings.hideCancelAccount ? View.GONE : View.VISIBLE);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report(63);

                // Unlike the phone row, no loading dialog is shown, and the login check runs
                // before uiType is looked at, so even a toast row needs a logged-in or authorized
                // user.
                LoginChecker.check(new Callback<LoginData>() {
                    @Override
                    public void onResult(Result<LoginData> result) {
                        LoginData loginData = result.getData();
                        if (loginData == null || !loginData.isLoggedIn() && !loginData.isAuthorized()) {
                            AuthService.handleErrorCode(SdkManager.getInstance().getActivity(), result.getCode(),
                                    result.getMessage());
                        } else {
                            if ("url".equals(item.uiType)) {
                                new CancelAccountHtmlDialog(getOwnerActivity(), item.url).show();
                            } else if ("toast".equals(item.uiType)) {
                                Toaster.show(item.toastMessage);
                            }
                        }
                    }
                });
            }
        });
    }

    private void setupChangePwdRow() {
        // The password row has no settings item: its label comes from a string resource and its
        // visibility is not changed here.
        findSettingRow(Res.id("m4399_ope_id_ll_center_pwd"),
                Res.string("m4399_ope_uc_action_change_pwd"));
        setOnClick(Res.id("m4399_ope_id_ll_center_pwd"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report(23);
                ChangePwdLauncher.launch(getOwnerActivity());
            }
        });
    }
}
