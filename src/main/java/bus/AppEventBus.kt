package bus

import org.greenrobot.eventbus.EventBus

/** Posts app events to the default EventBus, where the channels subscribe. */
object AppEventBus {
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
