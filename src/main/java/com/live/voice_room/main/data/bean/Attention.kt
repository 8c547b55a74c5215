package com.live.voice_room.main.data.bean

/** A followed anchor and their room. */
class Attention {
    var followUserId: Long = 0
    var nickname: String? = null
    var headimgUrl: String? = null
    var roomId: Long = 0
    var roomName: String? = null

    /** 1 live now. */
    var status: Int = 0
}
