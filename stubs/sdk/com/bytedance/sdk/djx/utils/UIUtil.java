// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.utils;

import android.content.res.Resources;

public final class UIUtil {
    private UIUtil() {
    }

    public static int px2dp(int px) {
        return px2dp((float) px);
    }

    public static int px2dp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
