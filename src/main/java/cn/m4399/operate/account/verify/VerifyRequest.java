/*
 * Shows one captcha dialog for each call to start, with the prompt and picture taken from the
 * verify object. Each button closes the dialog and calls the callback once. Submit gives a
 * Result.OK that holds the trimmed text. Cancel gives a failure with code 18.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.ui.base.BaseDialog;

import org.json.JSONObject;

/**
 * Asks the user for the captcha a login answer requires: the answer's "verify" object gives the
 * prompt ("message") and the captcha picture ("image", a base64 PNG). Cancelling gives a failure
 * whose message is m4399_ope_verify_cancelled.
 */
public class VerifyRequest {

    public void start(Activity activity, JSONObject verifyInfo, String uid, Callback<VerifyResult> callback) {
        // Nothing comes back from this call; the result arrives through the callback when one of
        // the two buttons is pressed.
        new CaptchaDialog(activity, verifyInfo, callback).show();
    }

    private static class CaptchaDialog extends BaseDialog {
        private final JSONObject info;

        CaptchaDialog(Activity activity, JSONObject info, final Callback<VerifyResult> callback) {
            // Because the dialog cannot be cancelled, the back key and outside taps do not close
            // it without a result.
            super(activity, new BaseDialog.DialogBuilder()
                    .layout(Res.layout("m4399_ope_verify_dialog"))
                    .cancelable(false)
                    .setMessage(info.optString("message"))
                    .setPositiveButton(Res.string("m4399_ope_verify_submit"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The field is read before the dialog is dismissed. An empty field
                            // still gives Result.OK, holding an empty captcha.
                            EditText input = ((BaseDialog) dialog).findViewById(Res.id("m4399_ope_id_et_captcha"));
                            dialog.dismiss();
                            callback.onResult(new Result<>(Result.OK,
                                    new VerifyResult(input.getText().toString().trim())));
                        }
                    })
                    .negative(Res.string("m4399_ope_verify_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.onResult(new Result<VerifyResult>(18, false,
                                    Res.string("m4399_ope_verify_cancelled")));
                        }
                    }));
            // The JSON is kept so that initView can decode the captcha picture from it.
            this.info = info;
        }

        @Override
        protected void initView() {
            // A missing "image" decodes to an empty array. decodeByteArray then returns null, and
            // the view shows no picture.
            byte[] image = Base64.decode(info.optString("image"), Base64.DEFAULT);
            ImageView captcha = findViewById(Res.id("m4399_ope_id_iv_captcha"));
            captcha.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }
}
