package com.live.voice_room.bussness.chat.data.bean

/**
 * The envelope of a custom IM message: its [type] (e.g. 511 an entrance, 560 a noble opened), who
 * sent it and for whom, and its payload [data] as JSON text.
 */
class BaseChat {
    var type: Int = 0
    var userType: Int = 0
    var userId: String? = null
    var notifyTitle: String? = null
    var data: String? = null

    /** Sent to a group (a room), [userId] then being the room's id. */
    var isGroupMessage: Boolean = false

    /** When the backend sent the notice (ms). */
    var notifyTime: Long = 0
}
