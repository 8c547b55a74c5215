package gh

import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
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

    /** The entry settings (password, paid mode, price) of the room the user is in, as last saved. */
    private var roomTypeVo: OpenRoomTypeVo? = null

    /** The entry settings of the room the user is in: as last saved, else as its room info says; null outside a room. */
    fun getRoomInfo(): OpenRoomTypeVo? {
        val info = LiveRoomManager.getInstance().roomInfo ?: return null
        roomTypeVo?.takeIf { it.roomId == info.roomId }?.let { return it }
        return OpenRoomTypeVo().apply {
            roomId = info.roomId
            roomMode = if (info.password.isEmpty()) 1 else 2
            password = info.password
            paymentMode = info.paymentMode
            ticketPrice = info.ticketPrice
        }.also { roomTypeVo = it }
    }

    /** Keeps [vo] as the entry settings of the room the user is in, and in its room info. */
    fun saveRoomInfo(vo: OpenRoomTypeVo) {
        val info = LiveRoomManager.getInstance().roomInfo ?: return
        vo.roomId = info.roomId
        roomTypeVo = vo
        info.roomMode = vo.roomMode
        info.password = if (vo.roomMode == 2) vo.password else ""
        info.paymentMode = vo.paymentMode
        info.ticketPrice = vo.ticketPrice
    }

    companion object {
        const val KEY = "paid_room_switch_gate"

        @get:JvmName("instanceProperty")
        val instance = LiveRoomSwitchGate()

        @JvmStatic
        fun getInstance(): LiveRoomSwitchGate = instance
    }
}
