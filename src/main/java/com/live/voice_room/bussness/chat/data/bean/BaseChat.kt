package com.live.voice_room.bussness.chat.data.bean

/** The envelope of a system IM message (noble, square, official notices): its JSON [data]. */
class BaseChat {
    var type: Int = 0
    var data: String? = null

    /** When the backend sent the notice (ms). */
    var notifyTime: Long = 0
}
