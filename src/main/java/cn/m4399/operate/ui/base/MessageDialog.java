package cn.m4399.operate.ui.base;

import android.app.Activity;

import cn.m4399.operate.Res;

/**
 * A title, a message and up to two buttons, in the builder's layout or the SDK's message layout.
 */
public class MessageDialog extends BaseDialog {

    public MessageDialog(Activity activity, DialogBuilder builder) {
        // When no layout is set, the message layout is written into the caller's builder itself,
        // not into a copy.
        super(activity, builder.layout != 0 ? builder : builder.layout(Res.layout("m4399_ope_dialog_message")));
    }

    public MessageDialog(Activity activity, DialogBuilder builder, CharSequence message) {
        // setMessage also changes the caller's builder.
        this(activity, builder.setMessage(message));
    }
}
