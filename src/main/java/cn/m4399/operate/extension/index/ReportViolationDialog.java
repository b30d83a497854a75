/*
 * A corner dialog for filing a violation report. The page reads its parameters from arg and calls
 * onCommitSuccess when it is done; both are reached through this object, which is registered under
 * two script names. initView builds a nav bar with back, customer-service and back-to-game items,
 * hides the service item and starts loadServiceConfig. The callback shows the service item only
 * when the response has a customer section, and fills serviceUrl and serviceConfig from that
 * section. Closing always goes through exitDialog's broadcast.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.PopupData;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.CustomerServiceLauncher;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.ui.base.NavBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportViolationDialog extends CornerDialog {
    /**
     * Extra key-value pairs merged into arg's JSON; may be null, which is what UserCenterFragment
     * passes.
     */
    private final Map<String, String> extraParams;
    private final String title;
    /**
     * Set only by the config response, and null until it arrives.
     */
    private String serviceUrl;
    private JSONObject serviceConfig;

    public ReportViolationDialog(
            Activity ownerActivity, Map<String, String> extraParams, String title, String url
    ) {
        // Animation off and tag 0 are fixed for this dialog.
        super(ownerActivity, false, url, 0);
        this.extraParams = extraParams;
        this.title = title;
    }

    private void loadServiceConfig() {
        // The query sends the device model, the fixed func value customer and the current user's
        // state.
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("func", "customer");
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        HttpClient.create()
                .url("https://m.gameapi.example/openapiv2/conf.html")
                .params(params)
                .execute(PopupData.class, new Callback<PopupData>() {
                    @Override
                    public void onResult(Result<PopupData> result) {
                        // Needs both a successful result and code 200; anything else leaves the
                        // service item hidden and both fields null.
                        if (result.isSuccess() && result.getCode() == 200) {
                            JSONObject service = result.getData().getJson().optJSONObject("customer");
                            if (null != service) {
                                setViewVisible(Res.id("m4399_ope_id_iv_service"), true);
                                serviceUrl = service.optString("enter_url");
                                serviceConfig = service.optJSONObject("config");
                            }
                        }
                    }
                });
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String arg() {
        try {
            JSONStringer args = new JSONStringer().object();
            args.key("game_key").value(SdkManager.getInstance().getConfig().getGameKey());
            args.key("state").value(SdkManager.getInstance().getUserInfo().state);
            if (extraParams != null) {
                for (String k : extraParams.keySet()) {
                    args.key(k).value(extraParams.get(k));
                }
            }
            args.endObject();
            return args.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // The same object serves both names, so page script can call arg and onCommitSuccess under
        // either.
        webView.addJsInterface(this, "reportViolationNatives");
        webView.addJsInterface(this, "CommitComplaintsSuccess");

        loadServiceConfig();

        new NavBar(findViewById(Res.id("m4399_ope_id_ll_container")))
                .setOnBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back from the nav bar goes through onBackPressed, not through the close
                        // broadcast.
                        onBackPressed();
                    }
                })
                .setTitle(title)
                .setItems(
                        Res.layout("m4399_ope_extension_nav_tools_iv_text"),
                        new NavBar.NavItem(Res.id("m4399_ope_id_iv_service"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The service item acts only when the SDK config enables service,
                                // and it passes whatever the config response stored.
                                if (SdkManager.getInstance().getConfig().service.enabled) {
                                    new CustomerServiceLauncher()
                                            .openCustomerService(getOwnerActivity(), serviceUrl, serviceConfig);
                                }
                            }
                        }),
                        new NavBar.NavItem(Res.id("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitDialog();
                            }
                        })
                );
        // Hidden here; only loadServiceConfig's callback makes the item visible again.
        setViewVisible(Res.id("m4399_ope_id_iv_service"), false);
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onCommitSuccess() {
        // Closes through the broadcast, so the dialog's receiver performs the dismissal.
        exitDialog();
    }
}
