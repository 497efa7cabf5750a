// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaHomeParams {
    public final DJXDramaDetailConfig detailConfig;
    public IDJXDramaHomeListener listener;
    public boolean showBackBtn = true, showPageTitle = true;

    private DJXWidgetDramaHomeParams(DJXDramaDetailConfig config) {
        this.detailConfig = config;
    }

    public static DJXWidgetDramaHomeParams obtain(DJXDramaDetailConfig config) {
        return new DJXWidgetDramaHomeParams(config);
    }

    public DJXWidgetDramaHomeParams listener(IDJXDramaHomeListener l) { listener = l; return this; }

    public DJXWidgetDramaHomeParams showBackBtn(boolean show) { showBackBtn = show; return this; }

    public DJXWidgetDramaHomeParams showPageTitle(boolean show) { showPageTitle = show; return this; }
}
