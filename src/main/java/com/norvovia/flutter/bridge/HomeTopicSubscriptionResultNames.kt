/*
 * Exposes a subscription result's status, subscribed flag and message under other property names
 * for bridge code.
 */
package com.norvovia.flutter.bridge

import app.mine.HomeTopicSubscriptionResult

internal val HomeTopicSubscriptionResult.statusValue get() = status
internal val HomeTopicSubscriptionResult.subscribed get() = isSubscribed
internal val HomeTopicSubscriptionResult.messageText get() = message
