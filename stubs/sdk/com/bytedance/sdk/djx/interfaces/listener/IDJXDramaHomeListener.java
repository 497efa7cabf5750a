// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

public interface IDJXDramaHomeListener {
    default void onItemClick(DJXDrama drama, Map<String, Object> map) {
    }
}
