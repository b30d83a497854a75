/*
 * A fragment with no view that starts the game box OAuth login and receives its activity result.
 * When the SDK config exists and the controller is ready, onCreate starts the login with the
 * action string from the arguments. Otherwise it rebuilds the container setup from whatever config
 * exists, shows a broken-state toast, reports a failed login with code 5 to LoginManager and
 * finishes. onActivityResult passes every result to the same GameBoxLogin that started the
 * request.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.AppConfig;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.component.BaseFragment;

public class GameBoxFragment extends BaseFragment {
    /**
     * Created with the fragment, so the handler that launched the request also receives its
     * result.
     */
    private final GameBoxLogin oauthHandler = new GameBoxLogin();

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        // With layout id 0 and a null view, no UI is ever inflated.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oauthHandler.onGameBoxResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig config = SdkManager.getInstance().getConfig();
        try {
            // A null config falls into the recovery branch, where each config use is checked for
            // null again.
            if (config != null && getController().isReady()) {
                Bundle args = getArguments();
                if (args != null) {
                    oauthHandler.startGameBoxLogin(this,
                            args.getString("LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH"));
                    return;
                } else {
                    Logger.info("GameBoxFragment onCreate getArguments is null");
                }
            } else {
                if (getContext() != null) {
                    final int theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
                    ContainerLauncher.ContainerConfigBuilder builder = new ContainerLauncher.ContainerConfigBuilder(getContext().getApplicationContext());
                    // With no config, the game key is null and landscape is false.
                    builder.gameKey(config == null ? null : config.getGameKey())
                            .sdkName(SdkManager.NAME)
                            .sdkTitle(Res.getString(Res.string("m4399_ope_init_prompt_sdk_name")))
                            .sdkVersion(SdkManager.getVersion())
                            .buildType("release")
                            .module("operate")
                            .theme(theme)
                            .enterAnim(Res.anim("m4399_ope_support_slide_in_right"))
                            .exitAnim(Res.anim("m4399_ope_support_slide_out_left"))
                            .popEnterAnim(Res.anim("m4399_ope_support_slide_in_left"))
                            .popExitAnim(Res.anim("m4399_ope_support_slide_out_right"))
                            .animStyle(Res.style("m4399.Anim.Slide"))
                            .landscape(config != null && config.isLandscape())
                            .enabled(true);
                    ContainerLauncher.setup(builder);
                    Toaster.show(Res.string("m4399_error_broken_state"));
                    // The failure is reported before finish, so the login waiting in LoginManager
                    // gets a result even though no login was attempted.
                    LoginManager.getInstance().onLoginData(new Result<>(5, false, Res.string("m4399_error_broken_state")));
                    finish();
                } else {
                    Logger.info("GameBoxFragment onCreate getContext is null");
                }
            }

        } catch (Exception e) {
            // Any exception is printed and the fragment is left as it is; no login result is sent
            // in that case.
            e.printStackTrace();
        }
    }
}
