/*
 * A dialog version of BaseCornerFragment: a CustomDialog that shows the same general html layout,
 * reuses the accountAction bridge and reacts to the same close broadcast. The constructor
 * registers a receiver on the owner activity that dismisses the dialog, and dismiss unregisters
 * it, so the receiver lasts as long as the dialog. initView wires the background tap to
 * exitDialog, which only broadcasts, and applies the layout with the fixed animation flag;
 * subclasses add page behaviour on top of initView.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.m4399.operate.Res;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.CustomDialog;

public abstract class CornerDialog extends CustomDialog {
    /**
     * Fixed at construction and passed to applyLayout in initView.
     */
    private final boolean animEnabled;
    private BroadcastReceiver dismissReceiver;

    public CornerDialog(Activity ownerActivity, boolean animationEnabled, String url, int tag) {
        super(
                ownerActivity,
                url,
                tag,
                new BaseDialog.DialogBuilder()
                        .layout(Res.layout("m4399_ope_uc_general_html"))
                        .cancelable(true)
                        .animation(Res.style("m4399.Operate.Anim.UserCenterDialog"))
                        .width(-1)
                        .theme(Res.style("m4399.Operate.UserCenterDialog.Theme"))
        );
        // The owner is set before registering, so that dismiss can later unregister through
        // getOwnerActivity.
        setOwnerActivity(ownerActivity);
        registerDismissReceiver(ownerActivity);

        animEnabled = animationEnabled;
    }

    private void registerDismissReceiver(Activity ownerActivity) {
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // This goes through the override below, which also unregisters this receiver.
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        ownerActivity.registerReceiver(
                dismissReceiver, UserCenterUtils.closeIntentFilter()
        );
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check stops a second dismiss from unregistering twice.
        if (null != dismissReceiver) {
            getOwnerActivity().unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
    }

    @Override
    protected void initView() {
        super.initView();

        webView.addJsInterface(new BaseCornerFragment.AccountActionJsInterface(), "accountAction");
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(Res.id("m4399_ope_id_rl_parent"));
        relativeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap outside the content closes by broadcast, which reaches this
                        // dialog's own receiver and any other panel on the same filter.
                        exitDialog();
                    }
                }
        );

        UserCenterUtils.applyLayout(getOwnerActivity(), relativeLayout, animEnabled);
    }

    /**
     * Closing is indirect: this only broadcasts, and the dismissal happens in the receiver.
     */
    protected void exitDialog() {
        UserCenterUtils.sendCloseBroadcast(getOwnerActivity());
    }
}
