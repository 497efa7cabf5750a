// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.params;

import android.view.View;

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDrawParams {
    public int drawContentType, drawChannelType, bottomOffset;
    public DJXDramaDetailConfig detailConfig;
    public IDJXDrawListener listener;
    public IDJXAdListener adListener;
    public IDJXDramaListener dramaListener;
    public boolean hideClose, hideChannelName, hideLikeButton, hideFavorButton, hideDramaInfo, hideDramaEnter;

    public static DJXWidgetDrawParams obtain() {
        return new DJXWidgetDrawParams();
    }

    public DJXWidgetDrawParams drawContentType(int type) { drawContentType = type; return this; }

    public DJXWidgetDrawParams drawChannelType(int type) { drawChannelType = type; return this; }

    public DJXWidgetDrawParams detailConfig(DJXDramaDetailConfig config) { detailConfig = config; return this; }

    public DJXWidgetDrawParams listener(IDJXDrawListener l) { listener = l; return this; }

    public DJXWidgetDrawParams adListener(IDJXAdListener l) { adListener = l; return this; }

    public DJXWidgetDrawParams dramaListener(IDJXDramaListener l) { dramaListener = l; return this; }

    /**
     * The onClose listener is dropped here, so nothing keeps it; the SDK's params keep it for the
     * close button's click.
     */
    public DJXWidgetDrawParams hideClose(boolean hide, View.OnClickListener onClose) { hideClose = hide; return this; }

    public DJXWidgetDrawParams hideChannelName(boolean hide) { hideChannelName = hide; return this; }

    public DJXWidgetDrawParams hideLikeButton(boolean hide) { hideLikeButton = hide; return this; }

    public DJXWidgetDrawParams hideFavorButton(boolean hide) { hideFavorButton = hide; return this; }

    public DJXWidgetDrawParams hideDramaInfo(boolean hide) { hideDramaInfo = hide; return this; }

    public DJXWidgetDrawParams hideDramaEnter(boolean hide) { hideDramaEnter = hide; return this; }

    public DJXWidgetDrawParams bottomOffset(int offset) { bottomOffset = offset; return this; }
}
