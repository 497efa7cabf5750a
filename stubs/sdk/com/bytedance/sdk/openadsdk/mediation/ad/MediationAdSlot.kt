// Stand-in for the Pangle mediation ad slot (not served; ads are not rebuilt).
package com.bytedance.sdk.openadsdk.mediation.ad

class MediationAdSlot private constructor() {
    class Builder {
        fun setExtraObject(key: String, value: Any?) = this
        fun build() = MediationAdSlot()
    }
}
