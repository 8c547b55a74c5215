package com.live.voice_room.bussness.live.data.bean

/** A page of a room's black list (the same rows serve its admin list). */
class BlackListList {
    var totalCount: Int = 0
    var result: MutableList<BlackList>? = null

    /** One listed user. */
    class BlackList {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var wealthLevel: Int = 0
    }
}
