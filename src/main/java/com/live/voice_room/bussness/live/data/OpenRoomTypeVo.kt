package com.live.voice_room.bussness.live.data

/**
 * How a room is opened: [roomMode] 1 open, 2 with [password]; [paymentMode] 0 free, 1 a ticket of
 * [ticketPrice] diamonds, 2 [ticketPrice] diamonds per [deductTime] minutes; friends who enter free.
 */
class OpenRoomTypeVo : java.io.Serializable {
    var roomId: Long = 0
    var roomMode: Int = 1
    var password: String = ""
    var paymentMode: Int = 0
    var ticketPrice: Long = 0
    var deductTime: Int = defTimeModeData15

    /** The key of the free friends' list, 0 none. */
    var freeUserKey: Long = 0
    var freeFriendList: MutableList<Long> = ArrayList()

    companion object {
        /** Per-minute charging every 15 minutes. */
        const val defTimeModeData15 = 15

        /** Per-minute charging every 30 minutes. */
        const val defTimeModeData30 = 30
    }
}
