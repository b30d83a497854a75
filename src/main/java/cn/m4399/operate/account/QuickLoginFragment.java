/*
 * Shows the one-key login screen for the ConfirmTask.Page held in a static field, which it shares
 * with the login flow. The confirm button and both links mark the page handled before they act.
 * When the screen closes, onFinish reports a user cancellation to LoginManager only if nothing
 * marked the page. It then empties the static slot, but only while that slot still holds this
 * page.
 */
package cn.m4399.operate.account;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.LabelLoader;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.component.AbsComponent;

/**
 * The page of the quick one-key login (see {@link ConfirmTask}): the masked number, the carrier's
 * service and terms, the button that logs in with the number and the two links to the web login.
 * Leaving it otherwise cancels the login.
 */
public class QuickLoginFragment extends AbsComponent {
    private ConfirmTask.Page page;

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_quick_login_fragment");
    }

    @Override
    protected void initView() {
        // The page is read once and kept, so that onFinish can check whether the static slot still
        // holds the same page.
        page = ConfirmTask.page;
        if (page == null) {
            // Restored without its login flow.
            finish();
            return;
        }
        page.view = getView();
        ((TextView) findViewById(Res.id("m4399_ope_id_tv_number"))).setText(page.maskedNumber);
        ((TextView) findViewById(Res.id("m4399_ope_id_tv_carrier"))).setText(Res.getString(page.carrier.getSpResource()));
        ((TextView) findViewById(Res.id("m4399_ope_id_tv_protocol"))).setText(Res.getString(page.carrier.getPrivacyProtocolResource()));
        LabelLoader.Labels labels = LabelLoader.current();
        bindLink(Res.id("m4399_ope_id_tv_service"), labels.service, page.service);
        bindLink(Res.id("m4399_ope_id_tv_policy"), labels.policy, page.policy);
        findViewById(Res.id("m4399_ope_id_btn_positive")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is marked before confirm runs, so closing the screen afterwards does
                // not also report a cancellation. Disabling the button keeps a second tap from
                // running confirm twice.
                page.handled = true;
                v.setEnabled(false);
                page.confirm.run();
            }
        });
    }

    private void bindLink(int id, String text, final View.OnClickListener listener) {
        TextView link = (TextView) findViewById(id);
        link.setText(text);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following a link counts as handling the page, so leaving for the web login is
                // not reported as a cancelled login.
                page.handled = true;
                listener.onClick(v);
            }
        });
    }

    @Override
    public void onFinish() {
        // The cancellation is a failed result with code 18. Setting handled first makes sure that
        // a second onFinish does not report it again.
        if (page != null && !page.handled) {
            page.handled = true;
            LoginManager.getInstance().onLoginData(new Result<LoginData>(18, false,
                    Res.string("m4399_ope_account_login_user_cancelled")));
        }
        // A newer page may already have replaced this one in the slot; it is left in place.
        if (ConfirmTask.page == page) {
            ConfirmTask.page = null;
        }
    }
}
