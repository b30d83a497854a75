package cn.m4399.operate.component;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of the SDK: a support Fragment showing {@link #getLayoutId()}, set up in
 * {@link #initView()}, and closed with its hosting activity by {@link #finish()}.
 */
public abstract class AbsComponent extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is already set here, so initView() can use findViewById.
        initView();
    }

    protected View findViewById(int id) {
        // Gives null before the view exists and after it is destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void finish() {
        Activity activity = getActivity();
        // When the fragment is detached there is no activity, and finish() does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Called when the hosting activity finishes.
     */
    public void onFinish() {
    }
}
