/*
 * Launcher collects a fragment class name, an arguments Bundle and an optional theme into an
 * Intent and starts the holder activity. onCreate instantiates the named fragment with those
 * arguments into the content view under a fixed tag. onBackPressed and finish later find it again
 * by that tag.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.m4399.operate.component.AbsComponent;
import cn.m4399.operate.ui.base.BaseActivity;

/**
 * Hosts one support Fragment, given by class with its arguments in the starting intent; back
 * presses go to an HtmlFragment first.
 */
public class AbsActivity extends BaseActivity {
    private static final String KEY_FRAGMENT = "AbsActivity.KEY_FRAGMENT";
    private static final String KEY_ARGUMENTS = "AbsActivity.KEY_ARGUMENTS";
    private static final String TAG_FRAGMENT = "AbsActivity.TAG_FRAGMENT";

    public static Launcher with(Activity activity, Class<? extends AbsActivity> holder) {
        return new Launcher(activity, holder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(KEY_FRAGMENT);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. An intent without a fragment name leaves the activity empty.
        if (savedInstanceState == null && name != null) {
            Fragment fragment = Fragment.instantiate(this, name, getIntent().getBundleExtra(KEY_ARGUMENTS));
            // commitNow attaches the fragment before onCreate returns, so findFragmentByTag can
            // see it right away.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, TAG_FRAGMENT).commitNow();
        }
    }

    private Fragment getFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment();
        // An HtmlFragment consumes the back press when its page went back in history. Otherwise
        // the default back handling closes the activity.
        if (fragment instanceof HtmlFragment && ((HtmlFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The hosted component is told after the activity has been asked to finish.
        super.finish();
        Fragment fragment = getFragment();
        if (fragment instanceof AbsComponent) {
            ((AbsComponent) fragment).onFinish();
        }
    }

    public static class Launcher {
        private final Activity activity;
        private final Intent intent;
        /**
         * Starts as an empty bundle so extra works without setArguments. setArguments replaces it,
         * so extras added before that call are dropped and extras added after go into the given
         * bundle.
         */
        private Bundle arguments = new Bundle();

        Launcher(Activity activity, Class<? extends AbsActivity> holder) {
            this.activity = activity;
            this.intent = new Intent(activity, holder);
        }

        public Launcher setFragment(Class<? extends Fragment> fragment) {
            intent.putExtra(KEY_FRAGMENT, fragment.getName());
            return this;
        }

        public Launcher setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public Launcher extra(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        public Launcher theme(int theme) {
            intent.putExtra(BaseActivity.KEY_THEME, theme);
            return this;
        }

        public void start() {
            // Arguments are attached only at start, so every extra added before start reaches the
            // fragment.
            intent.putExtra(KEY_ARGUMENTS, arguments);
            activity.startActivity(intent);
        }
    }
}
