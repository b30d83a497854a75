/*
 * Shows a message dialog for a string resource id with a single confirm button, labelled from the
 * m4399_action_confirm string, whose only effect is to close the dialog.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.MessageDialog;

/**
 * Tells the user something in a message dialog with one button that closes it.
 */
public class AlertHelper {

    public static void show(Activity activity, int message) {
        new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .setMessage(message)
                .setPositiveButton(Res.string("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })).show();
    }
}
