// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx.interfaces.listener;

import java.util.Map;

/** Episode events; the map holds "drama_id", "index" and "title". */
public interface IDJXDramaListener {
    default void onDJXVideoPlay(Map<String, Object> map) {
    }

    default void onDramaGalleryShow(Map<String, Object> map) {
    }
}
