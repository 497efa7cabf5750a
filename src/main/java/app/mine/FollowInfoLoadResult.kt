/*
 * Pairs a readiness flag with follow info that may be absent.
 */
package app.mine

import com.norvovia.bean.FollowInfoBean

data class FollowInfoLoadResult(
    val isReady: Boolean,
    val followInfo: FollowInfoBean?,
)
