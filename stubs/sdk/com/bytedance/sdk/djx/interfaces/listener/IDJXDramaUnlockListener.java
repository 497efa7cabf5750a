// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;

import java.util.Map;

/** Asked when a locked episode is about to play; the app confirms an unlock or cancels. */
public interface IDJXDramaUnlockListener {
    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, Object> map);

    default void unlockFlowEnd(DJXDrama drama, boolean unlocked, Map<String, Object> map) {
    }

    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);

        void onCancel();
    }
}
