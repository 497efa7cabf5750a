package app.mine

/** How a push subscription request for a room ended. */
enum class SubscribeStatus { SUBSCRIBED, SUBMITTED, CANCELLED, FAILED }
