/*
 * Reads its entry url in onCreate and closes itself when there is none. onCreateView finds the
 * HtmlView, onViewCreated either hides the nav bar or sets its title and back button, and onStart
 * loads the url once. Back presses from the activity or the nav bar walk the web history until the
 * entry page. Subclasses hook init, onInit and onPageLoaded. Builder packs url, title, navigation
 * mode and fragment class into arguments and starts an AbsActivity holder with them.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.Res;
import cn.m4399.operate.component.AbsComponent;
import cn.m4399.operate.support.component.webview.HtmlView;
import cn.m4399.operate.support.component.webview.PageListener;
import cn.m4399.operate.ui.base.NavBar;

/**
 * A web page in the SDK's host activity: the entry url, title and navigation mode come from the
 * arguments its {@link Builder} fills; the page loads once the fragment starts.
 */
public class HtmlFragment extends AbsComponent {
    public static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    public static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    public static final String KEY_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";

    protected HtmlView webView;
    protected String pageUrl;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInit runs only after init found a url. Without one the fragment finishes before any
        // view is created.
        if (init()) {
            onInit();
        } else {
            finish();
        }
    }

    /**
     * Reads the arguments; false when there is no page to show.
     */
    protected boolean init() {
        // Missing arguments and a missing url key both give null, which makes init return false.
        pageUrl = getArguments() == null ? null : getArguments().getString(KEY_ENTRY_URL);
        return pageUrl != null;
    }

    protected void onInit() {
    }

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_support_fragment_html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView = (HtmlView) view.findViewById(Res.id("m4399_native_webview"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View navBar = findViewById(Res.id("m4399_ope_id_nav_bar"));
        // Any non-zero navigation value hides an existing nav bar. Otherwise NavBar shows the
        // title argument, which may be null, and its back button walks the page history, finishing
        // only when there is nothing to go back to.
        if (navBar != null && getArguments() != null && getArguments().getInt(KEY_NAVIGATION, 0) != 0) {
            navBar.setVisibility(View.GONE);
        } else {
            new NavBar(view).setTitle(getArguments() == null ? null : getArguments().getString(KEY_TITLE))
                    .setOnBack(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!onBackPressed()) {
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment returns to the foreground. The isLoaded check keeps
        // those later starts from reloading the entry page and discarding the history.
        if (webView != null && pageUrl != null && !webView.isLoaded()) {
            webView.load(pageUrl, new PageListener() {
                @Override
                public void onPageLoaded(String url, String title) {
                    HtmlFragment.this.onPageLoaded(url, title);
                }
            });
        }
    }

    /**
     * Without a title argument, the page's own title is shown.
     */
    protected void onPageLoaded(String url, String title) {
        // The page's title replaces the bar title only when the title argument is absent or empty.
        // A null view means the view is already gone.
        if (getView() != null && (getArguments() == null || TextUtils.isEmpty(getArguments().getString(KEY_TITLE)))) {
            new NavBar(getView()).setTitle(title);
        }
    }

    /**
     * Goes back in the page's history; false when there is nothing to go back to.
     */
    public boolean onBackPressed() {
        // HtmlView stops at the entry page. So a back press there returns false and lets the
        // activity or nav bar close the page.
        return webView != null && webView.goBack(pageUrl);
    }

    public void applyOrientation(int orientation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static class Builder {
        protected final Bundle bundle = new Bundle();
        /**
         * Defaults to HtmlFragment; fragment() accepts only HtmlFragment subclasses.
         */
        protected Class<? extends Fragment> fragmentClass = HtmlFragment.class;

        public Builder fragment(Class<? extends HtmlFragment> fragment) {
            fragmentClass = fragment;
            return this;
        }

        public Builder title(String title) {
            bundle.putString(KEY_TITLE, title);
            return this;
        }

        /**
         * Resolves the string resource id to text before storing it.
         */
        public Builder title(int title) {
            return title(Res.getString(title));
        }

        public Builder navigation(int navigation) {
            bundle.putInt(KEY_NAVIGATION, navigation);
            return this;
        }

        public Builder url(String url) {
            bundle.putString(KEY_ENTRY_URL, url);
            return this;
        }

        public void launch(Activity activity, Class<? extends AbsActivity> holder) {
            // Theme 0 means no theme extra is set, and the holder keeps its own theme.
            launch(activity, 0, holder);
        }

        public void launch(Activity activity, int theme, Class<? extends AbsActivity> holder) {
            AbsActivity.Launcher launcher = AbsActivity.with(activity, holder)
                    .setFragment(fragmentClass)
                    .setArguments(bundle);
            if (theme != 0) {
                launcher.theme(theme);
            }
            launcher.start();
        }
    }
}
