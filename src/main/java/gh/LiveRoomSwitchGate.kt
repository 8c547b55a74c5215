package gh

import utils.PreferenceStore

/**
 * Guards leaving a paid room: when on, a user who paid for the room is asked before switching
 * away (swipe or entering another room) and loses what they paid.
 */
class LiveRoomSwitchGate private constructor() {

    /** The gate is on (a feature switch, on unless turned off). */
    val isOn: Boolean
        get() = PreferenceStore.getInstance().getBoolean(KEY, true)

    /** Switching rooms is limited (asked first) in paid rooms. */
    fun isSwitchLimited(): Boolean = isOn

    companion object {
        const val KEY = "paid_room_switch_gate"

        @get:JvmName("instanceProperty")
        val instance = LiveRoomSwitchGate()

        @JvmStatic
        fun getInstance(): LiveRoomSwitchGate = instance
    }
}
