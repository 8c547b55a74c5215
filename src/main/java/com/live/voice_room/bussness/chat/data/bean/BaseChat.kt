package com.live.voice_room.bussness.chat.data.bean

/**
 * The envelope of a custom IM message: its [type] (e.g. 511 an entrance, 560 a noble opened), who
 * sent it and for whom, and its payload [data] as JSON text.
 */
class BaseChat {
    var type: Int = 0
    var userType: Int = 0
    var userId: Long = 0
    var notifyTitle: String? = null
    var data: String? = null
}
