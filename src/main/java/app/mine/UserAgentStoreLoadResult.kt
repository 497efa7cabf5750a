package app.mine

/** store 是否受保护与关注信息的加载结果。 */
data class UserAgentStoreLoadResult(
    val storeIsProtected: Boolean,
    val followInfoResult: FollowInfoLoadResult,
)
