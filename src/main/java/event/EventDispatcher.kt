package event

import org.greenrobot.eventbus.EventBus

/** The app's event bus for screen-to-screen events (the default EventBus). */
object EventDispatcher {

    @JvmStatic
    fun getDefault(): EventBus = EventBus.getDefault()
}
