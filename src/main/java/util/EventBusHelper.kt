package util

import androidx.lifecycle.MutableLiveData

/** Named channels of live data: one poster sets a value, every observer of the channel gets it. */
class EventBusHelper private constructor() {

    private val channels = HashMap<String, MutableLiveData<Any>>()

    /** The channel [key]; [type] only names the values it carries. */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun <T> with(key: String, type: Class<T>? = null): MutableLiveData<T> =
        synchronized(channels) { channels.getOrPut(key) { MutableLiveData() } } as MutableLiveData<T>

    companion object {
        private val helper = EventBusHelper()

        @JvmStatic
        fun getInstance(): EventBusHelper = helper
    }
}
