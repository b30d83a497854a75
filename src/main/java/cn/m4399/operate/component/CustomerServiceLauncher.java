/*
 * Opens customer-service web pages in OperateActivity through the HtmlFragment builder.
 * openCustomerService appends the kf JSON settings after a "?sdk_54kf" marker.
 * CustomerServiceBuilder.launch looks for that marker and splits the URL back into the page
 * address and its settings. It then picks CustomerServiceFragment54, unless the device is below
 * Android M and an alternate link exists; in that case the alternate link loads in the builder's
 * own fragment.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.m4399.operate.AndroidVersion;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomerServiceLauncher extends TranslucentFragment {

    /**
     * Reset to empty on every launch. It is set from the query only on the
     * CustomerServiceFragment54 path, and is null there if the query has no orientation.
     */
    public static String orientation;

    public static CustomerServiceBuilder builder() {
        return new CustomerServiceBuilder();
    }

    /**
     * Without kf, the default title, navigation 0 and the bare url are used. With kf, the
     * alternate link is URI-encoded so that its own query stays inside one parameter.
     */
    public void openCustomerService(Activity activity, String url, JSONObject kf) {
        int navigation = 0;
        String title = Res.getString(Res.string("m4399_ope_index_customer_service_web_title"));
        if (kf != null) {
            title = kf.optString("title");
            navigation = kf.optInt("navigation");
            url += "?sdk_54kf&orientation=" + kf.optString("orientation") +
                    "&alternate_link=" + Uri.encode(kf.optString("alternate_link"));
        }
        builder()
                .fragment(CustomerServiceFragment.class)
                .title(title)
                .navigation(navigation)
                .url(url)
                .launch(activity, OperateActivity.class);
    }

    public static class CustomerServiceBuilder extends HtmlFragment.Builder {

        /**
         * Splits a marked URL into its address and settings. For example,
         * "U?sdk_54kf&orientation=landscape&alternate_link=A" gives url "U", orientation
         * "landscape" and alternate_link "A".
         */
        private Map<String, String> parseQuery(String query) {
            Map<String, String> map = new HashMap<>();
            map.put("url", query.split("\\?sdk_54kf")[0]);

            Uri uri = Uri.parse(query);
            for (String key : uri.getQueryParameterNames()) {
                map.put(key, uri.getQueryParameter(key));
            }

            return map;
        }

        @Override
        public void launch(Activity activity, Class<? extends AbsActivity> holder) {
            boolean eligible = false;
            String entryUrl = bundle.getString("HtmlFragment.KEY_ENTRY_URL");
            orientation = "";
            if (entryUrl != null && entryUrl.contains("sdk_54kf")) {
                Map<String, String> query = parseQuery(entryUrl);
                // Old devices with an alternate link load that link and keep the fragment chosen
                // on the builder. Every other marked URL uses CustomerServiceFragment54.
                if (AndroidVersion.sdkInt < Build.VERSION_CODES.M &&
                        !TextUtils.isEmpty(query.get("alternate_link"))) {
                    bundle.putString("HtmlFragment.KEY_ENTRY_URL", query.get("alternate_link"));
                } else {
                    eligible = true;
                    bundle.putString("HtmlFragment.KEY_ENTRY_URL", query.get("url"));
                    // Navigation is applied only when it is an optional minus sign followed by
                    // digits, so parseInt does not get non-numeric text.
                    if (!TextUtils.isEmpty(query.get("navigation")) &&
                            query.get("navigation").matches("-?\\d+")) {
                        bundle.putInt("HtmlFragment.KEY_NAVIGATION",
                                Integer.parseInt(query.get("navigation")));
                    }
                    if (!TextUtils.isEmpty(query.get("title"))) {
                        // A non-empty title in the query replaces the title set on the builder.
                        bundle.putString("AbsFragment.KEY_FRAGMENT_TITLE", query.get("title"));
                    }
                    orientation = query.get("orientation");
                }
            }
            AbsActivity.with(activity, holder)
                    .setFragment(eligible ? CustomerServiceFragment54.class : fragmentClass)
                    .setArguments(bundle)
                    .start();
        }
    }
}
