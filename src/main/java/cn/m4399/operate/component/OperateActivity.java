package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * The SDK's host activity (declared in the manifest with the translucent theme): shows the one
 * fragment it is started with.
 */
public class OperateActivity extends AbsActivity {
}
