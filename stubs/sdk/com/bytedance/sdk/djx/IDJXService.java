// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx;

/** The SDK's data service; the app calls none of its requests. */
public interface IDJXService {
}
