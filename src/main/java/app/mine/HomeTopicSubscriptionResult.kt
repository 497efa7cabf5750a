/*
 * Bundles a subscription status with an optional subscribed flag and message.
 */
package app.mine

data class HomeTopicSubscriptionResult(
    val status: SubscribeStatus,
    val isSubscribed: Boolean? = null,
    val message: String = "",
)
