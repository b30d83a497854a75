/*
 * Abstract component base that gives subclasses the SdkManager singleton through getController().
 */
package cn.m4399.operate.component;

import cn.m4399.operate.SdkManager;

public abstract class BaseFragment extends AbsComponent {

    protected final SdkManager getController() {
        return SdkManager.getInstance();
    }
}
