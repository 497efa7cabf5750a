/*
 * Suspends to fetch the domain for an id through LiveRoomsSwitchUtils.getDomain.
 */
package com.norvovia.utils

suspend fun asyncDoMain(id: String): String? {
    return LiveRoomsSwitchUtils.getDomain(id)
}
