/*
 * Base for user-center dialogs: builds a cancelable, full-width dialog with its own animation and
 * theme, and ties it to the shared close broadcast. Each instance registers a receiver on its
 * owner activity when it is constructed and unregisters it on its first dismiss. A close
 * broadcast, including the one sent when the outer parent area is tapped, therefore dismisses each
 * instance not yet dismissed.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.m4399.operate.Res;
import cn.m4399.operate.extension.index.UserCenterUtils;
import cn.m4399.operate.ui.base.BaseDialog;

abstract class BaseUserCenterDialog extends BaseDialog {
    protected RelativeLayout parentLayout;
    private BroadcastReceiver closeReceiver;

    BaseUserCenterDialog(Activity activity, DialogBuilder builder) {
        super(activity, builder.cancelable(true)
                .animation(Res.style("m4399.Operate.Anim.UserCenterDialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .theme(Res.style("m4399.Operate.UserCenterDialog.Theme")));

        this.setOwnerActivity(activity);

        registerCloseReceiver(activity);
    }

    private void registerCloseReceiver(Activity activity) {
        closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Anything thrown by dismiss is printed and swallowed inside the receiver.
                try {
                    dismiss();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, UserCenterUtils.closeIntentFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the field makes a repeated dismiss skip unregistering the same receiver a
        // second time.
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    @Override
    protected void initView() {
        parentLayout = (RelativeLayout) findViewById(Res.id("m4399_ope_id_rl_parent"));
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeUserCenter();
            }
        });

        // false lets applyLayout keep rounded corners and add large-screen padding.
        UserCenterUtils.applyLayout(getOwnerActivity(), parentLayout, false);
    }

    protected void closeUserCenter() {
        UserCenterUtils.sendCloseBroadcast(getOwnerActivity());
    }
}
