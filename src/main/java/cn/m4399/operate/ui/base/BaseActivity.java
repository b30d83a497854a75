package cn.m4399.operate.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's activities: applies the theme its starter put in the intent extra
 * {@link #KEY_THEME}.
 */
public class BaseActivity extends FragmentActivity {
    public static final String KEY_THEME = "BaseActivity.KEY_THEME";

    /**
     * The theme is set before super.onCreate so that it is in force before any view is inflated.
     * An extra of 0, or none at all, keeps the activity's own theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
    }
}
