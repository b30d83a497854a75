/*
 * An HTML fragment that attaches Tracker to its activity when the view is created and updates it
 * on orientation changes. It finishes itself when a broadcast matching
 * UserCenterUtils.closeIntentFilter() reaches the host activity. The receiver is registered in
 * initView and unregistered in onDestroy.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.Tracker;
import cn.m4399.operate.extension.index.UserCenterUtils;
import cn.m4399.operate.support.app.HtmlFragment;

public class ReceiverFragment extends HtmlFragment {
    @Override
    public void applyOrientation(int i) {
        super.applyOrientation(i);
        Tracker.update(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Tracker.attach(getActivity());
    }

    @Override
    protected void initView() {
        super.initView();

        // With no activity, no receiver is registered, and onDestroy then has nothing to
        // unregister.
        if (getActivity() != null) {
            registerReceiver(getActivity());
        }
    }

    private BroadcastReceiver receiver;

    private void registerReceiver(final Activity activity) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Errors from finish() are caught and printed, so the broadcast callback never
                // throws.
                try {
                    finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(receiver, UserCenterUtils.closeIntentFilter());
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null && receiver != null) {
            // Clearing the field stops a second onDestroy from unregistering the same receiver
            // again.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

}
