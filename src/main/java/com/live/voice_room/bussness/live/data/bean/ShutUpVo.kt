package com.live.voice_room.bussness.live.data.bean

/** A page of the users muted in a room. */
class ShutUpVo {
    var totalCount: Int = 0
    var result: MutableList<ShutUpItemVo>? = null

    /** One muted user. */
    class ShutUpItemVo {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var wealthLevel: Int = 0
    }
}
