/*
 * The contract each platform banner class meets: load one banner for a position and report through
 * the callback.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;

import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.sdk.model.AdPosition;

public interface BannerLoader {
    void loadBanner(Activity activity, AdPosition position, AdCallback listener);
}
