// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.interfaces.listener;

import java.util.Map;

public interface IDJXAdListener {
    default void onDJXAdRequest(Map<String, Object> map) {
    }

    default void onDJXAdRequestFail(int code, String msg, Map<String, Object> map) {
    }

    default void onDJXAdShow(Map<String, Object> map) {
    }
}
