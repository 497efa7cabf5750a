// Stand-in for the Pangle mediation native-ad manager (not served; ads are not rebuilt).
package com.bytedance.sdk.openadsdk.mediation.manager

interface MediationNativeManager {
    fun isExpress(): Boolean
}
