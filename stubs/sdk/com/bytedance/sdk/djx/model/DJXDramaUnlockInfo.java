// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.model;

/** An unlock the app grants: [lockSet] episodes of the drama from the one asked for. */
public class DJXDramaUnlockInfo {
    public final long dramaId;
    public final int lockSet;

    public DJXDramaUnlockInfo(long dramaId, int lockSet) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
    }
}
