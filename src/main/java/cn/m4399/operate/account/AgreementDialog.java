/*
 * Shows the fetched agreement in a dialog that cannot be cancelled and turns a button press into
 * one result for the Callback<Void> it was given. The constructor marks the agreement as pending
 * in Prefs. initView fills two text views and two buttons from AgreementInfo. Each button passes
 * its action string to onAgreementAction, which dismisses the dialog, updates Prefs and reports a
 * Result. Taps on labels inside the text come back through onResult and go to JumpRouter, using
 * the owner activity set in the constructor.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.ui.base.BaseDialog;

class AgreementDialog extends BaseDialog implements Callback<String> {
    private final Callback<Void> callback;
    private final AgreementInfo info;

    AgreementDialog(Activity activity, AgreementInfo info, Callback<Void> callback) {
        super(activity, new BaseDialog.DialogBuilder().layout(Res.layout("m4399_ope_account_agreement_dialog"))
                .cancelable(false)
                .width(Res.dimen("m4399_dialog_width_medium")));
        this.setCanceledOnTouchOutside(false);
        // onResult reads getOwnerActivity to dispatch label links, so the owner must be set here.
        setOwnerActivity(activity);
        this.info = info;
        this.callback = callback;

        // Agreement stays pending until the user accepts it.
        Prefs.putBoolean("key_need_agree", true);
    }

    /**
     * A null or empty name hides the button with GONE, so it takes no layout space. This covers a
     * missing btn_ok or btn_cancel object, where AgreementInfo leaves the name null.
     */
    private void setButtonText(Button button, String name) {
        if (TextUtils.isEmpty(name)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(name);
        }
    }

    /**
     * Any action string other than the three handled here leaves the dialog open and sends no
     * result.
     */
    private void onAgreementAction(String action) {
        // action from info
        switch (action) {
            case "kill_process":
                // Each branch dismisses first, so the dialog is already closed when the callback
                // runs.
                dismiss();
                // The after-agreement callbacks treat code 5 as a request to exit the process.
                callback.onResult(new Result<>(5,
                        false, Res.string("m4399_ope_quit_game")));
                break;
            case "cancel":
                dismiss();
                // Declining still stores the current login protocol, as accepting does, but the
                // pending flag from the constructor stays true.
                Prefs.putString("key_auth_agreement_protocol",
                        SdkManager.getInstance().getConfig().login.protocol);
                callback.onResult(new Result<>(1,
                        false, Res.string("m4399_ope_account_login_disagreement")));
                break;
            case "ok":
                dismiss();
                Prefs.putString("key_auth_agreement_protocol",
                        SdkManager.getInstance().getConfig().login.protocol);
                // Only accepting clears the pending flag set in the constructor.
                Prefs.putBoolean("key_need_agree", false);
                callback.onResult(Result.OK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(Result<String> result) {
        // The string carried by the label click is dispatched with this dialog passed along.
        JumpRouter.dispatchUrl(getOwnerActivity(), this, result.getData());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        AlignTextView title = findViewById(Res.id("m4399_ope_id_atv_title"));
        AlignTextView content = findViewById(Res.id("m4399_ope_id_atv_content"));
        Button ok = findViewById(Res.id("m4399_ope_id_btn_positive"));
        Button cancel = findViewById(Res.id("m4399_ope_id_btn_navigate"));

        // info.content goes to the title view and info.tips to the content view. The colours and
        // numbers are passed to AlignTextView as they stand.
        title.setContent(info.content, Res.color("m4399_ope_color_333333"), 4.5f, 16);
        content.setContent(info.tips, Res.color("m4399_ope_color_666666"), 2.0f, 14);

        title.setOnALabelClick(this);
        content.setOnALabelClick(this);

        setButtonText(ok, info.okName);
        setButtonText(cancel, info.cancelName);

        // The button runs the action that AgreementInfo names for it, so the response decides what
        // each button does.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreementAction(info.okFunc);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreementAction(info.cancelFunc);
            }
        });
    }
}
