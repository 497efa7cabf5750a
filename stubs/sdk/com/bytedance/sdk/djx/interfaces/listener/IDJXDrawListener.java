// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.interfaces.listener;

import java.util.Map;

public interface IDJXDrawListener {
    default void onDJXVideoPlay(Map<String, Object> map) {
    }
}
