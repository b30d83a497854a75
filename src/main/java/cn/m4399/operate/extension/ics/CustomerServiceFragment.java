package cn.m4399.operate.extension.ics;

import cn.m4399.operate.component.TranslucentFragment;

/**
 * The customer-service web page (entry url, title and navigation from CustomerServiceLauncher).
 */
public class CustomerServiceFragment extends TranslucentFragment {
}
