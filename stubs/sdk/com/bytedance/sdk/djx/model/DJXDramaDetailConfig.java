// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode mode;
    public final int freeSet;
    public final IDJXDramaUnlockListener unlockListener;
    public IDJXAdListener adListener;
    public IDJXDramaListener listener;
    /**
     * Only stored here, and the detail view built by this stub reads none of these flags or
     * margins, whereas the SDK hides the matching buttons, bottom info and reward dialog and
     * applies the offsets.
     */
    public boolean hideLikeButton, hideFavorButton, hideBottomInfo, hideRewardDialog;
    public int icpTipsBottomMargin, bottomOffset;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        this.mode = mode;
        this.freeSet = freeSet;
        this.unlockListener = unlockListener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        return new DJXDramaDetailConfig(mode, freeSet, unlockListener);
    }

    public DJXDramaDetailConfig adListener(IDJXAdListener l) { adListener = l; return this; }

    public DJXDramaDetailConfig listener(IDJXDramaListener l) { listener = l; return this; }

    public DJXDramaDetailConfig hideLikeButton(boolean hide) { hideLikeButton = hide; return this; }

    public DJXDramaDetailConfig hideFavorButton(boolean hide) { hideFavorButton = hide; return this; }

    public DJXDramaDetailConfig hideBottomInfo(boolean hide) { hideBottomInfo = hide; return this; }

    public DJXDramaDetailConfig hideRewardDialog(boolean hide) { hideRewardDialog = hide; return this; }

    public DJXDramaDetailConfig setIcpTipsBottomMargin(int margin) { icpTipsBottomMargin = margin; return this; }

    public DJXDramaDetailConfig setBottomOffset(int offset) { bottomOffset = offset; return this; }
}
