/*
 * Registers, unregisters and posts on the default EventBus; register and unregister check
 * registration first, so a second call for the same subscriber does nothing.
 */
package common

import org.greenrobot.eventbus.EventBus

/** The app's one EventBus wrapper, over the default bus. */
object EventBusHelper {
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    fun post(event: Any) = EventBus.getDefault().post(event)

    fun getDefault(): EventBus = EventBus.getDefault()
}
